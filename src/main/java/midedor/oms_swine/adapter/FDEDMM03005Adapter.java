/*
 * Binds each StockBalance to a row showing lot number, quantity, weight and aging, recycling rows
 * through a holder stored in the view's tag.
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

public class FDEDMM03005Adapter extends ArrayAdapter<StockBalance> {
    private int itemLayoutId;
    private Context context;
    private ArrayList<StockBalance> stockBalances = null;
    private Locale currentLocale;

    public FDEDMM03005Adapter(Context context, int itemLayoutId,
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
            holder.txtLot = v.findViewById(R.id.lotText);
            holder.txtQuantity = v.findViewById(R.id.quantityText);
            holder.txtWeight = v.findViewById(R.id.weightText);
            holder.txtAging = v.findViewById(R.id.agingText);

            v.setTag(holder);
        } else {
            holder = (StockBalanceHolder) v.getTag();
        }

        StockBalance stockBalance = stockBalances.get(position);

        holder.txtLot.setText(stockBalance.getLotNo());
        Helper.setFontThai(getContext(), holder.txtLot, stockBalance.getLotNo(), R.dimen.text_5);

        holder.txtQuantity.setText(Helper.formatNumber(stockBalance.getStockQty(), currentLocale));
        holder.txtWeight.setText(Helper.formatNumber(stockBalance.getStockWgh(), currentLocale));

        // Aging must be an integer string or parseInt throws. Positive values keep their original
        // text, while zero or negative ones show "0"; for example, "-3" becomes "0".
        if(Integer.parseInt(stockBalance.getAging()) > 0) {
            holder.txtAging.setText(stockBalance.getAging());
        }
        else {
            holder.txtAging.setText("0");
        }

        return v;
    }

    static class  StockBalanceHolder {
        TextView txtLot;
        TextView txtWeight;
        TextView txtQuantity;
        TextView txtAging;

    }
}
