/*
 * Shows each Yield as a row with its stock document date, chick receipt quantity and weight, stock
 * weight and yield. Each number goes through Helper.formatNumber with the adapter's locale. The
 * date format comes from Helper.getDateFormat for the locale's language; it is built once in the
 * constructor and reused by every getView call. Recycled rows keep their TextView lookups in a
 * YieldHolder stored as the view tag.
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
import midedor.oms_swine.model.Yield;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM11001Adapter extends ArrayAdapter<Yield> {

    private Context context;
    private int itemLayoutId;
    private ArrayList<Yield> yields = null;

    private Locale currentLocale;
    private SimpleDateFormat sdf;

    public FDEDMM11001Adapter(Context context, int itemLayoutId, ArrayList<Yield> objects, Locale currentLocale) {
        super(context, itemLayoutId, objects);

        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.yields = objects;
        this.currentLocale = currentLocale;

        // Created once here rather than per row; every row's date is formatted with this same
        // instance.
        sdf = Helper.getDateFormat(currentLocale.getLanguage());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        YieldHolder holder;

        // Inflation and findViewById run only for fresh rows; the context must be an Activity for
        // the cast to succeed.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new YieldHolder();
            holder.txtDate = (TextView) row.findViewById(R.id.dateText);
            holder.txtQuantity = (TextView) row.findViewById(R.id.quantityText);
            holder.txtWeight = (TextView) row.findViewById(R.id.weightText);
            holder.txtStockWgh = (TextView) row.findViewById(R.id.stockWghText);
            holder.txtYield = (TextView) row.findViewById(R.id.yieldText);

            row.setTag(holder);
        }
        else {
            holder = (YieldHolder) row.getTag();
        }

        Yield y = yields.get(position);
        // Every field is overwritten on each call, so a recycled row shows nothing left over from
        // its previous position.
        holder.txtDate.setText(sdf.format(y.getStkDocDate()));
        holder.txtQuantity.setText(Helper.formatNumber(y.getChickReceiptQuantity(), currentLocale));
        holder.txtWeight.setText(Helper.formatNumber(y.getChickReceiptWeight(), currentLocale));
        holder.txtStockWgh.setText(Helper.formatNumber(y.getStockWgh(), currentLocale));
        holder.txtYield.setText(Helper.formatNumber(y.getYield(), currentLocale));

        return row;
    }

    /**
     * Caches the five TextViews of a row so that reusing it skips the view lookups.
     */
    static class YieldHolder {
        TextView txtDate;
        TextView txtQuantity;
        TextView txtWeight;
        TextView txtStockWgh;
        TextView txtYield;
    }
}
