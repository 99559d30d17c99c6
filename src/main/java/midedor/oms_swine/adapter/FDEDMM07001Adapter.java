/*
 * Binds Expire records to list rows showing product name, stock quantity and stock weight, with an
 * icon shown only for expired items. A row layout is inflated only when there is none to recycle,
 * and an ExpireHolder kept in the view tag holds its views for later binds.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Expire;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM07001Adapter extends ArrayAdapter<Expire> {

    private int itemLayoutId;
    private Context context;
    private ArrayList<Expire> expires = null;
    private Locale currentLocale;

    public FDEDMM07001Adapter(Context context, int textViewResourceId, ArrayList<Expire> expires, Locale currentLocale) {
        super(context, textViewResourceId, expires);
        this.itemLayoutId = textViewResourceId;
        this.context = context;
        this.expires = expires;
        this.currentLocale = currentLocale;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExpireHolder holder;

        // Inflates and looks up views only when there is no row to recycle; otherwise the holder
        // saved in the tag is reused.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(itemLayoutId, parent, false);
            holder = new ExpireHolder();
            holder.imgExpire = convertView.findViewById(R.id.expireImage);
            holder.txtProduct = convertView.findViewById(R.id.productText);
            holder.txtQuantity = convertView.findViewById(R.id.quantityText);
            holder.txtWeight = convertView.findViewById(R.id.weightText);
            convertView.setTag(holder);
        } else holder = (ExpireHolder)convertView.getTag();

        Expire expire = this.expires.get(position);
        // Both branches set visibility because a recycled row may still have the icon in the state
        // left by its previous item; INVISIBLE keeps the icon's space so the text columns stay
        // aligned.
        if (expire.isExpired()) {
            holder.imgExpire.setVisibility(View.VISIBLE);
        } else {
            holder.imgExpire.setVisibility(View.INVISIBLE);
        }
        holder.txtProduct.setText(expire.getProductName());
        // Passes the product name and the text_6 size to Helper.setFontThai after the text is set,
        // so the helper works on a view already holding that name.
        Helper.setFontThai(getContext(), holder.txtProduct, expire.getProductName(), R.dimen.text_6);
        holder.txtQuantity.setText(Helper.formatNumber(expire.getStockQty(), currentLocale));
        holder.txtWeight.setText(Helper.formatNumber(expire.getStockWgh(), currentLocale));

        return convertView;
    }

    /**
     * Holds the row's icon and text views so each bind avoids repeated lookups.
     */
    private static class ExpireHolder {
        ImageView imgExpire;
        TextView txtProduct;
        TextView txtQuantity;
        TextView txtWeight;
    }
}
