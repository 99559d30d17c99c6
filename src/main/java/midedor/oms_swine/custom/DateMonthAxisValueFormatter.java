/*
 * Labels each axis position with the date at that index, shown either as year and month or as
 * month and day.
 */
package midedor.oms_swine.custom;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DateMonthAxisValueFormatter implements IAxisValueFormatter {
    private List<Date> salDocDate;
    private SimpleDateFormat sdf;

    public DateMonthAxisValueFormatter(List<Date> salDocDate, String type) {
        this.salDocDate = salDocDate;

        // Only "M" selects year/month; any other type gives month/day.
        if(type.equals("M")){
            this.sdf = new SimpleDateFormat("yyyy/MM");
        }else {
            this.sdf = new SimpleDateFormat("MM/dd");
        }
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        String formatDate ="";
        // The truncated value must be a valid index into the list, or the lookup throws.
        formatDate = sdf.format(salDocDate.get((int) value));

        return formatDate;
    }
}
