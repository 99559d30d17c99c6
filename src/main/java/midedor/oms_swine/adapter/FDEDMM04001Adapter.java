/*
 * Binds each Cutting to a row showing its document date, issued quantity and weight, received
 * quantity and weight, and yield as a percent. The date format comes from Helper for the locale's
 * language; it is built once in the constructor and reused for every row. Rows are recycled
 * through a SwineHolder kept in the view's tag.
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
import midedor.oms_swine.model.Cutting;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM04001Adapter  extends ArrayAdapter<Cutting> {
    private int itemLayoutId;
    private Context context;
    private ArrayList<Cutting> cuttings = null;
    private Locale currentLocale;
    /**
     * Shared by all rows and built from the language code alone.
     */
    private SimpleDateFormat sdf;

    public FDEDMM04001Adapter(Context context, int itemLayoutId,
                              ArrayList<Cutting> cuttings, Locale currentLocale) {
        super(context, itemLayoutId, cuttings);

        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.cuttings = cuttings;
        this.currentLocale = currentLocale;
        this.sdf = Helper.getDateFormat(currentLocale.getLanguage());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        SwineHolder holder;
        if (null == convertView) {
            // Requires an Activity context for this cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(itemLayoutId, parent, false);

            holder = new SwineHolder();
            holder.txtDate = v.findViewById(R.id.dateText);
            holder.txtQuantity1 = v.findViewById(R.id.quantity1Text);
            holder.txtWeight1 = v.findViewById(R.id.weight1Text);
            holder.txtQuantity2 = v.findViewById(R.id.quantity2Text);
            holder.txtWeight2 = v.findViewById(R.id.weight2Text);
            holder.txtYield = v.findViewById(R.id.yieldText);

            v.setTag(holder);
        } else {
            holder = (SwineHolder) v.getTag();
        }

        Cutting cutting = cuttings.get(position);

        // A null document date makes format throw here.
        holder.txtDate.setText(sdf.format(cutting.getStkDocDate()));

        // The "1" fields hold issued stock and the "2" fields hold received stock.
        holder.txtQuantity1.setText(Helper.formatNumber(cutting.getIssStockQty(), currentLocale));
        holder.txtWeight1.setText(Helper.formatNumber(cutting.getIssStockWgh(), currentLocale));

        holder.txtQuantity2.setText(Helper.formatNumber(cutting.getRecStockQty(), currentLocale));
        holder.txtWeight2.setText(Helper.formatNumber(cutting.getRecStockWgh(), currentLocale));

        // The yield is formatted like the other numbers, and a percent sign is appended.
        holder.txtYield.setText(Helper.formatNumber(cutting.getYield(), currentLocale) + "%");

        return v;
    }

    static class SwineHolder {
        TextView txtDate;
        TextView txtQuantity1;
        TextView txtQuantity2;
        TextView txtWeight1;
        TextView txtWeight2;
        TextView txtYield;
    }
}
