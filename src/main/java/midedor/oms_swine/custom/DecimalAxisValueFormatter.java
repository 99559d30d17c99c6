/*
 * Formats axis values with the locale's separators and a fixed number of decimals.
 */
package midedor.oms_swine.custom;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.NumberFormat;
import java.util.Locale;

public class DecimalAxisValueFormatter implements IAxisValueFormatter {
    NumberFormat numberFormatter;

    /**
     * Minimum and maximum are both set to digit, so with 2 and Locale.US the value 3 shows as
     * "3.00".
     */
    public DecimalAxisValueFormatter(int digit, Locale locale) {
        this.numberFormatter = NumberFormat.getNumberInstance(locale);
        this.numberFormatter.setMinimumFractionDigits(digit);
        this.numberFormatter.setMaximumFractionDigits(digit);
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return numberFormatter.format(value);
    }
}
