/*
 * Labels only the axis positions listed in days, and formats the date stored at that position.
 */
package midedor.oms_swine.custom;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DateAxisValueFormatter implements IAxisValueFormatter {
    private List<Float> days;
    private List<Date> dates;
    private SimpleDateFormat sdf;


    public DateAxisValueFormatter(List<Float> days, List<Date> dates, SimpleDateFormat sdf) {
        this.days = days;
        this.dates = dates;
        this.sdf = sdf;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Each listed value is used as an index into dates, so days holding 0, 7 and 14 label
        // those three points with dates 0, 7 and 14.
        if(days.contains(new Float(value))){

            return sdf.format(dates.get((int) value));
        }else {
            return "";
        }
    }
}
