/*
 * Binds each StockBalance to a row showing an aging range, a quantity and a weight, recycling rows
 * through a holder kept in the view's tag. The form of the range is picked from the parsed start
 * and end aging, but the text shows the original strings.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.StockBalance;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM03003Adapter extends ArrayAdapter<StockBalance> {
    private int itemLayoutId;
    private Context context;
    private ArrayList<StockBalance> stockBalances = null;
    private Locale currentLocale;

    public FDEDMM03003Adapter(Context context, int itemLayoutId,
                              ArrayList<StockBalance> stockBalances, Locale currentLocale) {
        super(context, itemLayoutId, stockBalances);

        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.stockBalances = stockBalances;
        this.currentLocale = currentLocale;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        StockBalanceHolder holder;
        if (null == convertView) {
            // Requires an Activity context for this cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(itemLayoutId, parent, false);

            holder = new StockBalanceHolder();
            holder.txtAging = v.findViewById(R.id.agingText);
            holder.txtQuantity = v.findViewById(R.id.quantityText);
            holder.txtWeight = v.findViewById(R.id.weightText);

            v.setTag(holder);
        } else {
            holder = (StockBalanceHolder) v.getTag();
        }

        StockBalance stockBalance = stockBalances.get(position);

        // Both aging values must be integer strings; parseInt throws NumberFormatException
        // otherwise, including on null.
        int startAging = Integer.parseInt(stockBalance.getStartAging());
        int endAging = Integer.parseInt(stockBalance.getEndAging());
        String agingRange;
        // Start 0 is tested first, so 0 to 30 gives "<= 30" and 0 to 99999 gives "<= 99999". 91 to
        // 99999 gives ">= 91", and 31 to 60 gives "31 - 60".
        if(startAging == 0) {
            agingRange = "<= " + stockBalance.getEndAging();
        }
        // 99999 marks an open-ended upper bound
        else if(endAging == 99999) {
            agingRange = ">= " + stockBalance.getStartAging();
        }
        else {
            agingRange = stockBalance.getStartAging() + " - " + stockBalance.getEndAging();
        }

        holder.txtAging.setText(agingRange);
        holder.txtQuantity.setText(Helper.formatNumber(stockBalance.getStockQty(), currentLocale));
        // Weight is shown here without a unit.
        holder.txtWeight.setText(Helper.formatNumber(stockBalance.getStockWgh(), currentLocale));

        return v;
    }

    static class  StockBalanceHolder {
        TextView txtAging;
        TextView txtWeight;
        TextView txtQuantity;
    }
}
