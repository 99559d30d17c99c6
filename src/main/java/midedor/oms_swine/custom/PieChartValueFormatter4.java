package midedor.oms_swine.custom;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * pie labels for a half chart with percent values on: each slice's share as a whole number, e.g.
 * under 300 and over 100 give "75%" and "25%"
 */
public class PieChartValueFormatter4 implements IValueFormatter {
    protected DecimalFormat mFormat;

    public PieChartValueFormatter4() {
        this.mFormat = new DecimalFormat("###,###,##0");
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return mFormat.format(value) + "%";
    }
}
