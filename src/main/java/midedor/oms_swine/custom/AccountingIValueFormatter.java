/*
 * Formats chart value labels with grouped thousands and zero, one or two decimals, chosen when the
 * formatter is built. Any entry that carries a data object gets a blank label.
 */
package midedor.oms_swine.custom;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class AccountingIValueFormatter implements IValueFormatter {
    protected DecimalFormat mFormat;

    /**
     * Any digit other than 0 or 1, negatives included, gives two decimals. With 1, the value
     * 1234.5 prints as "1,234.5".
     */
    public AccountingIValueFormatter(int digit) {
        if (digit == 0) {
            this.mFormat = new DecimalFormat("###,###,##0");
        } else if (digit == 1) {
            this.mFormat = new DecimalFormat("###,###,##0.0");
        } else {
            this.mFormat = new DecimalFormat("###,###,##0.00");
        }
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // entries carrying a data object get no label
        if (entry.getData() != null) {
            return "";
        }

        return mFormat.format(value);
    }
}
