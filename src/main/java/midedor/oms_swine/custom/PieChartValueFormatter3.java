package midedor.oms_swine.custom;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * pie labels for a chart with percent values off whose values already are percentages (usage and
 * available); a zero slice, kept only to hold its colour slot, gets no label
 */
public class PieChartValueFormatter3 implements IValueFormatter {
    protected DecimalFormat mFormat;

    public PieChartValueFormatter3() {
        this.mFormat = new DecimalFormat("###,###,##0.00");
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        if (value == 0) {
            return "";
        }

        return mFormat.format(value) + "%";
    }
}
