/*
 * Binds each freeze record to a list row that shows its product group name, with stock quantity
 * and weight formatted for the given locale, and recycles row views through a holder kept in the
 * view tag.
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
import midedor.oms_swine.model.Freeze;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM12003Adapter extends ArrayAdapter<Freeze> {

    private Context context;
    private int itemLayoutId;
    private ArrayList<Freeze> freezes = null;
    private Locale currentLocale;

    /**
     * Holds the row's three text views so that recycled rows skip the findViewById lookups.
     */
    static class FreezeHolder {
        TextView txtProductGroup;
        TextView txtQuantity;
        TextView txtWeight;
    }

    /**
     * The context must be an Activity, since getView casts it to get the layout inflater.
     */
    public FDEDMM12003Adapter(Context context, int resource, ArrayList<Freeze> freezes, Locale locale) {
        super(context, resource, freezes);
        this.itemLayoutId = resource;
        this.context = context;
        this.freezes = freezes;
        this.currentLocale = locale;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        FDEDMM12003Adapter.FreezeHolder holder;

        // A new row is inflated only when there is none to recycle; otherwise the holder saved in
        // its tag is reused.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new FDEDMM12003Adapter.FreezeHolder();
            holder.txtProductGroup = row.findViewById(R.id.productGroupText);
            holder.txtQuantity = row.findViewById(R.id.quantityText);
            holder.txtWeight = row.findViewById(R.id.weightText);
            row.setTag(holder);
        } else {
            holder = (FDEDMM12003Adapter.FreezeHolder) row.getTag();
        }

        Freeze freeze = freezes.get(position);
        holder.txtProductGroup.setText(freeze.getProductGroupName());
        Helper.setFontThai(getContext(), holder.txtProductGroup, freeze.getProductGroupName(), R.dimen.text_5);
        // Quantity and weight are formatted with the locale given to the constructor, and they are
        // set on every bind so that a recycled row never shows an earlier record's numbers.
        holder.txtQuantity.setText(Helper.formatNumber(freeze.getStockQty(), currentLocale));
        holder.txtWeight.setText(Helper.formatNumber(freeze.getStockWgh(), currentLocale));
        return row;
    }
}
