/*
 * Binds each StockBalanceInEx to a row showing its product group name, stock quantity and stock
 * weight. The two numbers are formatted by Helper.formatNumber with the locale given at
 * construction. Each row is inflated once and its three views are cached in a holder kept in the
 * row's tag. The context must be an Activity, because inflation casts it.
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
import midedor.oms_swine.model.StockBalanceInEx;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM14003Adapter extends ArrayAdapter<StockBalanceInEx> {

    private Context context;
    private int itemLayoutId;
    private ArrayList<StockBalanceInEx> balances = null;
    private Locale currentLocale;

    public FDEDMM14003Adapter(Context context, int itemLayoutId, ArrayList<StockBalanceInEx> balances, Locale currentLocale) {
        super(context, itemLayoutId, balances);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.balances = balances;
        this.currentLocale = currentLocale;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        StockBalanceInExHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new StockBalanceInExHolder();
            holder.txtProductGroup = row.findViewById(R.id.productGroupText);
            holder.txtQuantity = row.findViewById(R.id.quantityText);
            holder.txtWeight = row.findViewById(R.id.weightText);

            // A reused row takes its cached views from the tag, so every bind sets all three views
            // and no old values remain.
            row.setTag(holder);
        } else {
            holder = (StockBalanceInExHolder) row.getTag();
        }

        StockBalanceInEx balance = balances.get(position);

        holder.txtProductGroup.setText(balance.getProductGroupName());
        // The name is set first and then passed to Helper.setFontThai together with the text_5
        // dimension resource.
        Helper.setFontThai(getContext(), holder.txtProductGroup, balance.getProductGroupName(), R.dimen.text_5);

        // The quantity and weight use the same locale, so both figures follow one number format.
        holder.txtQuantity.setText(Helper.formatNumber(balance.getStockQty(), currentLocale));
        holder.txtWeight.setText(Helper.formatNumber(balance.getStockWgh(), currentLocale));

        return row;
    }

    static class StockBalanceInExHolder {
        TextView txtProductGroup;
        TextView txtQuantity, txtWeight;
    }
}
