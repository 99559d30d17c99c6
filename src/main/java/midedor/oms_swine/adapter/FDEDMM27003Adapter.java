/*
 * Binds Shrimp records to rows showing master and inner quantity, weight and product number.
 * Consecutive records of the same product are grouped under a header row carrying the product
 * name. getView inflates new views with a cached ShrimpHolder and hides the header when the
 * product name equals the previous record's. It then fills the cells with locale-formatted
 * numbers.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Shrimp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM27003Adapter extends ArrayAdapter<Shrimp> {

    private ArrayList<Shrimp> shrimp = null;
    private Context context;
    private SimpleDateFormat sdf;
    private Locale currentLocale;
    private int itemLayoutId;
    private ListView listView;

    public FDEDMM27003Adapter(Context context, int itemLayoutId, ArrayList<Shrimp> shrimp, Locale currentLocale) {
        super(context, itemLayoutId, shrimp);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.shrimp = shrimp;
        this.currentLocale = currentLocale;
        this.sdf = Helper.getDateFormat(currentLocale.getLanguage());
    }

    /**
     * Caches the header row and the text views so recycled rows skip the findViewById lookups.
     */
    static class ShrimpHolder {
        TableRow rowSku;
        TextView txtMaster;
        TextView txtInner;
        TextView txtWgh;
        TextView txtLot;
        TextView productName;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View row = convertView;
        ShrimpHolder holder = null;
        if (row == null) {
            // The context must be an Activity for this cast to succeed.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new ShrimpHolder();
            // The header row, toggled per position to mark where each product group starts.
            holder.rowSku = row.findViewById(R.id.rowSku);
            holder.txtMaster = row.findViewById(R.id.masterWghText);
            holder.txtInner = row.findViewById(R.id.innerWghText);
            holder.txtWgh = row.findViewById(R.id.wghText);
            holder.productName = row.findViewById(R.id.productName);
            // The layout's typeText view is kept as the lot cell and receives the product number.
            holder.txtLot = row.findViewById(R.id.typeText);

            row.setTag(holder);
        } else {
            holder = (ShrimpHolder) row.getTag();
        }

        Shrimp shrimp = this.shrimp.get(position);
        // Show the product header only on the first row of each product
        if (position > 0) {
            Shrimp shrimp_pre = this.shrimp.get(position - 1);
            if (shrimp.getProductName().equals(shrimp_pre.getProductName())) {
                // Grouping compares only neighbours, so records must be sorted by product. For
                // products A, A, B, A, headers show at positions 0, 2 and 3. Visibility is set in
                // both branches because recycled rows keep their old state.
                holder.rowSku.setVisibility(View.GONE);
            } else {
                holder.rowSku.setVisibility(View.VISIBLE);
            }

        } else {
            holder.rowSku.setVisibility(View.VISIBLE);
        }

        // Quantities and the weight are unboxed with doubleValue, so each must be non-null.
        holder.txtMaster.setText(Helper.formatNumber2(shrimp.getMasterQty().doubleValue(), currentLocale));
        holder.txtInner.setText(Helper.formatNumber2(shrimp.getInnerQty().doubleValue(), currentLocale));
        holder.txtWgh.setText(Helper.formatNumber(shrimp.getWgh().doubleValue(), currentLocale));
        holder.txtLot.setText(shrimp.getProductNo());
        // The product name is shown with a ": " prefix, and it is set even when the header row is
        // hidden.
        holder.productName.setText(": " + shrimp.getProductName());

        return row;
    }
}
