/*
 * Formats chart value labels. Three constructors add the isMyday and isStock switches on top of
 * the decimal count. A digit of -1 hides every label. Otherwise a Sale entry shows the value with
 * its unit text, an Analytic entry with isStock set shows the starting stock and the change, and
 * any other entry shows the value alone.
 */
package midedor.oms_swine.custom;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import midedor.oms_swine.model.Analytic;
import midedor.oms_swine.model.Sale;

import java.text.DecimalFormat;

public class DecimalValueFormatter implements IValueFormatter {
    protected DecimalFormat mFormat;
    protected int digit = 0;
    protected boolean isMyday = false;
    protected int decimal = 0;
    protected boolean isStock = false;


    public DecimalValueFormatter(int digit) {
        this.digit = digit;
        if (digit == 0) {
            this.mFormat = new DecimalFormat("###,###,##0");
        } else if (digit == 1) {
            this.mFormat = new DecimalFormat("###,###,##0.0");
        } else {
            this.mFormat = new DecimalFormat("###,###,##0.00");
        }

        decimal = digit;
    }

    public DecimalValueFormatter(int digit, boolean isMyday) {
        this.digit = digit;
        if (digit == 0) {
            this.mFormat = new DecimalFormat("###,###,##0");
        } else if (digit == 1) {
            this.mFormat = new DecimalFormat("###,###,##0.0");
        } else {
            this.mFormat = new DecimalFormat("###,###,##0.00");
        }

        this.isMyday = isMyday;
        decimal = digit;
    }

    public DecimalValueFormatter(int digit, boolean isMyday, boolean isStock) {
        this.digit = digit;
        if (digit == 0) {
            this.mFormat = new DecimalFormat("###,###,##0");
        } else if (digit == 1) {
            this.mFormat = new DecimalFormat("###,###,##0.0");
        } else {
            this.mFormat = new DecimalFormat("###,###,##0.00");
        }

        this.isMyday = isMyday;
        decimal = digit;

        this.isStock = isStock;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // With isMyday, values above 1 or exactly 0 print as whole numbers, and other values use
        // the constructor's decimals. The choice is stored in mFormat and made again on each call.
        if(isMyday){
            if (value>1 || value==0){
                mFormat = new DecimalFormat("###,###,##0");
            }else {
                if(decimal == 0){
                    this.mFormat = new DecimalFormat("###,###,##0");
                }else if(decimal == 1){
                    this.mFormat = new DecimalFormat("###,###,##0.0");
                }else {
                    this.mFormat = new DecimalFormat("###,###,##0.00");
                }
            }
        }

        // The constructors give -1 the two-decimal pattern, but no label is produced for it.
        if(digit == -1){
            return "";
        }else if (entry.getData() instanceof Sale) {
            Sale data = (Sale) entry.getData();
            return mFormat.format(value) + data.getUnitAmount();
        } else if (entry.getData() instanceof Analytic && isStock) {
            Analytic data = (Analytic) entry.getData();
            // For example, stock weights of 150 now and 100 before, with digit 0, give "100/50".
            // The bar value is not used.
            double diff = data.getStockWgh() - data.getStockWgh0();

            return mFormat.format(data.getStockWgh0()) + "/" + mFormat.format(diff);
        }

        return mFormat.format(value);
    }
}
