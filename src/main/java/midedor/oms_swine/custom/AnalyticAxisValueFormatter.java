/*
 * Labels axis positions with channel names, using the axis value as an index into the list.
 */
package midedor.oms_swine.custom;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

public class AnalyticAxisValueFormatter implements IAxisValueFormatter {
    private List<String> channels;
    public AnalyticAxisValueFormatter(List<String> channels) {
        this.channels = channels;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The value is truncated, so 2.7 shows channel 2. Negative values and values at or past
        // the list size get no label.
        if (value >= 0 && value < channels.size()){
            return channels.get((int) value);
        }else {
            return "";
        }
    }
}
