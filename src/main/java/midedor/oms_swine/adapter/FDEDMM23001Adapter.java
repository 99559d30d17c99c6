/*
 * Binds Swine records to rows of a list grouped by document date, where each row shows a breeder's
 * quantity, weight and average weight plus that entry's share of the date's total quantity.
 * getView reuses recycled rows through a SwineHolder tag, shows the date row only at the start of
 * each date group, and recomputes the group totals by scanning the whole list for records with the
 * same date. The grouping relies on records with equal dates being adjacent in the list. The
 * context must be an Activity.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Swine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM23001Adapter extends ArrayAdapter<Swine> {
    private ArrayList<Swine> swines = null;
    private Context context;
    private int itemLayoutId;
    private Locale currentLocale;
    private SimpleDateFormat sdf;

    /**
     * Constructor
     */
    public FDEDMM23001Adapter(Context context, int textViewResourceId, ArrayList<Swine> swines, Locale currentLocale) {
        super(context, textViewResourceId, swines);
        this.itemLayoutId = textViewResourceId;
        this.context = context;
        this.swines = swines;
        this.currentLocale = currentLocale;
        // The date formatter follows the locale's language and is created once for the adapter,
        // not once per row.
        this.sdf = Helper.getDateFormat(currentLocale.getLanguage());
    }

    /**
     * Hold views of the ListView to improve its scrolling performance
     */
    static class SwineHolder {
        TableRow rowDate;
        TextView txtDate;
        TextView titleQuantity;
        TextView titleWeight;
        TextView titleAvg;
        TextView txtBreeder;
        TextView txtQuantity;
        TextView txtWeight;
        TextView txtAvg;
        TextView txtPer;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwineHolder holder;

        /**
         * The ViewHolder allows us to avoid re-looking up view references
         * Since views are recycled, these references will never change
         */
        if (convertView == null) {
            LayoutInflater vi = ((Activity)context).getLayoutInflater();
            convertView = vi.inflate(itemLayoutId, parent,false);

            holder = new SwineHolder();
            holder.rowDate = (TableRow) convertView.findViewById(R.id.rowDate);
            holder.txtDate = (TextView) convertView.findViewById(R.id.dateText);
            holder.titleQuantity = (TextView) convertView.findViewById(R.id.quantityTitle);
            holder.titleWeight = (TextView) convertView.findViewById(R.id.weightTitle);
            holder.titleAvg = (TextView) convertView.findViewById(R.id.avgTitle);
            holder.txtBreeder = (TextView) convertView.findViewById(R.id.breederText);
            holder.txtQuantity = (TextView) convertView.findViewById(R.id.quantityText);
            holder.txtWeight = (TextView) convertView.findViewById(R.id.weightText);
            holder.txtAvg = (TextView) convertView.findViewById(R.id.avgText);
            holder.txtPer = (TextView) convertView.findViewById(R.id.perText);

            convertView.setTag(holder);
        }
        else {
            holder = (SwineHolder) convertView.getTag();
        }

        /**
         * Retrieve data for each row of the view
         */
        Swine bs = swines.get(position);

        // Position 0 always starts a group; later rows compare with the previous record, so a date
        // that reappears after a different one gets a second date row.
        if (position > 0) {
            // Show the date row only for the first entry of each document date.
            if (bs.getDocumentDate().equals(swines.get(position - 1).getDocumentDate())) {
                holder.rowDate.setVisibility(View.GONE);
            } else {
                holder.rowDate.setVisibility(View.VISIBLE);
            }
        } else {
            holder.rowDate.setVisibility(View.VISIBLE);
        }

        double sumQty = 0.0;
        double sumWgh = 0.0;
        double percentQty;

        // Every call scans all records, so building one row costs time proportional to the list
        // size; the loop variable shadows the field of the same name.
        for (Swine swines : swines) {
            if (swines.getDocumentDate().equals(bs.getDocumentDate())) {
                sumQty += swines.getSwineQty();
                sumWgh += swines.getSwineWgh();
            }
        }

        // Example: three records on one date with quantities 10, 20 and 30 give sumQty 60, so the
        // row with 20 shows 20 × 100 / 60 ≈ 33.33 percent.
        percentQty = (bs.getSwineQty() * 100.0) / sumQty;

        /**
        * Set values from a swine record to views
        */

        holder.txtDate.setText(sdf.format(bs.getDocumentDate()));
        // The title views hold the group totals and the group average weight sumWgh / sumQty; for
        // example, 60 head weighing 6000 in total give an average of 100.
        holder.titleQuantity.setText(Helper.formatNumber2(sumQty, currentLocale));
        holder.titleWeight.setText(Helper.formatNumber2(sumWgh, currentLocale));
        holder.titleAvg.setText(Helper.formatNumber((sumWgh/sumQty), currentLocale));
        holder.txtBreeder.setText(bs.getBreederName());
        holder.txtQuantity.setText(Helper.formatNumber2(bs.getSwineQty(), currentLocale));
        holder.txtWeight.setText(Helper.formatNumber2(bs.getSwineWgh(), currentLocale));
        holder.txtAvg.setText(Helper.formatNumber(bs.getAvgWgh(), currentLocale));
        holder.txtPer.setText(Helper.formatNumber2(percentQty, currentLocale) + "%");

        return convertView;
    }

}
