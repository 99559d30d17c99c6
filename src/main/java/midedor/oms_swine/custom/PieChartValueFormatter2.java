package midedor.oms_swine.custom;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * pie labels for the weight charts, which have percent values on: each slice's share with two
 * decimals, e.g. "72.73%"
 */
public class PieChartValueFormatter2 implements IValueFormatter {
    protected DecimalFormat mFormat;

    public PieChartValueFormatter2() {
        this.mFormat = new DecimalFormat("###,###,##0.00");
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return mFormat.format(value) + "%";
    }
}
