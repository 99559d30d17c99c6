/*
 * Builds chart value labels whose content depends on the object attached to the entry. For
 * Analytic it shows the value minus the stock weight, for StockBalanceInEx the frozen weight, and
 * for Sale the value followed by its unit text. In these three cases a zero result is left blank.
 * When isMyday is set, the pattern is chosen again on each call from the size of the amount, and
 * the chosen pattern stays in mFormat for later calls.
 */
package midedor.oms_swine.custom;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import midedor.oms_swine.model.Analytic;
import midedor.oms_swine.model.Sale;
import midedor.oms_swine.model.StockBalanceInEx;

import java.text.DecimalFormat;

public class AnalyticIValueFormatter implements IValueFormatter {
    protected DecimalFormat mFormat;
    protected boolean isMyday = false;
    protected int decimal = 0;

    public AnalyticIValueFormatter(int digit) {
        if (digit == 0) {
            this.mFormat = new DecimalFormat("###,###,##0");
        } else if (digit == 1) {
            this.mFormat = new DecimalFormat("###,###,##0.0");
        } else {
            this.mFormat = new DecimalFormat("###,###,##0.00");
        }

        decimal = digit;
    }

    public AnalyticIValueFormatter(int digit, boolean isMyday) {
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

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        if (entry.getData() != null) {
            if(entry.getData() instanceof Analytic){
                Analytic data = (Analytic) entry.getData();
                // For example, a bar value of 120 with a stock weight of 100 gives the label "20".
                float amount = value - (float) data.getStockWgh();
                if(amount == 0){
                    return "";
                }

                // Amounts above 1 print as whole numbers. Amounts of 1 or less, negatives
                // included, use the constructor's decimals, so with decimal 2, 3.6 prints "4" and
                // -250 prints "-250.00".
                if(isMyday){
                    if (amount>1 || amount==0){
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

                return mFormat.format(amount);
            }else if (entry.getData() instanceof StockBalanceInEx) {
                StockBalanceInEx data = (StockBalanceInEx) entry.getData();
                // This label ignores the bar value and reads the frozen weight from the attached
                // object.
                double amount = data.getWghFrozen();

                if(amount == 0){
                    return "";
                }

                if(isMyday){
                    if (amount>1 || amount==0){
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

                return mFormat.format(amount);
            }else if (entry.getData() instanceof Sale) {
                Sale data = (Sale) entry.getData();

                // Only a Sale label tests the raw bar value for zero, because it prints that
                // value.
                if(value == 0){
                    return "";
                }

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

                // The unit text is appended directly after the number, with no space between them.
                return mFormat.format(value) + data.getUnitAmount();
            }
        }

        // Reached when no data is attached or the type is not one of the three above. After an
        // isMyday call, this uses whatever pattern that call left in mFormat.
        return mFormat.format(value);
    }
}
