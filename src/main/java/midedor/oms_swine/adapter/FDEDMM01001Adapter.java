/*
 * Shows Swine records as rows of document date, quantity, weight and average weight per head, with
 * numbers formatted for the given locale. The date format is picked once in the constructor from
 * the locale's language and reused for every row. Row views are inflated once and cached in a
 * holder kept as the view tag.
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
import midedor.oms_swine.model.Swine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM01001Adapter extends ArrayAdapter<Swine> {

    private Context context;
    private int itemLayoutId;
    private ArrayList<Swine> swines = null;
    private Locale currentLocale;
    /**
     * Built once in the constructor and shared by every getView call.
     */
    private SimpleDateFormat sdf;

    public FDEDMM01001Adapter(Context context, int itemLayoutId, ArrayList<Swine> swines, Locale currentLocale) {
        super(context, itemLayoutId, swines);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.swines = swines;
        this.currentLocale = currentLocale;
        // Only the language part of the locale selects the date format.
        sdf = Helper.getDateFormat(currentLocale.getLanguage());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwineHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            convertView = inflater.inflate(itemLayoutId, parent, false);

            holder = new SwineHolder();
            holder.txtDate = convertView.findViewById(R.id.dateText);
            holder.txtQuantity = convertView.findViewById(R.id.quantityText);
            holder.txtWeight = convertView.findViewById(R.id.weightText);
            holder.txtAvg = convertView.findViewById(R.id.avgText);

            convertView.setTag(holder);
        } else {
            holder = (SwineHolder) convertView.getTag();
        }

        Swine swine = swines.get(position);

        // A null document date makes format throw, so every item needs one.
        holder.txtDate.setText(sdf.format(swine.getDocumentDate()));
        holder.txtQuantity.setText(Helper.formatNumber(swine.getSwineQty(), currentLocale));
        holder.txtWeight.setText(Helper.formatNumber2(swine.getSwineWgh(), currentLocale));

        // The average stays 0 unless the quantity is positive, so no division by zero reaches the
        // display; for example, a weight of 250 over 2 head gives 125.
        double avg = 0d;
        if (swine.getSwineQty() > 0) {
            avg = (swine.getSwineWgh() / swine.getSwineQty());
        }

        // The average goes through formatNumber, the same formatter used for the quantity, not
        // formatNumber2, which is used for the weight.
        holder.txtAvg.setText(Helper.formatNumber(avg, currentLocale));

        return convertView;
    }

    static class SwineHolder {
        TextView txtDate;
        TextView txtQuantity;
        TextView txtWeight;
        TextView txtAvg;
    }
}
