package midedor.oms_swine.custom;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * x axis labels for one point per month: the value is an index into months, shown as a short
 * month and year in the given locale
 */
public class MonthAxisValueFormatter implements IAxisValueFormatter {
    private List<String> months;
    private SimpleDateFormat sdf;

    public MonthAxisValueFormatter(List<String> months, Locale locale) {
        this.months = months;
        this.sdf = Helper.getMonthShortYearFormat(locale);
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // values outside the list's index range get no label; fractions truncate
        if (value >= 0 && value < months.size()) {
            String month = months.get((int) value);
            try {
                return sdf.format(Helper.getMonthDate(month));
            } catch (ParseException e) {
                // a month that fails to parse is shown as sent
                return month;
            }
        }

        return "";
    }
}
