/*
 * Binds Swine records to a list grouped by document date, where each row shows a breeder with the
 * sex, quantity, weight and average weight of that entry and its share of the date's total
 * quantity. getView reuses recycled rows through a SwineHolder tag, shows the breeder row only for
 * the first record of each date, and recomputes the date totals by scanning the whole list.
 * Records of one date must be adjacent for the grouping to work, and the context must be an
 * Activity.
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

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM23002Adapter extends ArrayAdapter<Swine> {
    private ArrayList<Swine> swines = null;
    private Context context;
    private int itemLayoutId;
    private Locale currentLocale;

    /**
     * Constructor
     */
    public FDEDMM23002Adapter(Context context, int textViewResourceId, ArrayList<Swine> swines, Locale currentLocale) {
        super(context, textViewResourceId, swines);
        this.itemLayoutId = textViewResourceId;
        this.context = context;
        this.swines = swines;
        this.currentLocale = currentLocale;
    }

    /**
     * Hold views of the ListView to improve its scrolling performance
     */
    static class SwineHolder {
        TableRow rowBreeder;
        TextView titleQuantity;
        TextView titleWeight;
        TextView titleAvg;
        TextView txtBreeder;
        TextView txtSex;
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
            holder.rowBreeder = (TableRow) convertView.findViewById(R.id.rowBreeder);
            holder.txtBreeder = (TextView) convertView.findViewById(R.id.breederText);
            holder.titleQuantity = (TextView) convertView.findViewById(R.id.quantityTitle);
            holder.titleWeight = (TextView) convertView.findViewById(R.id.weightTitle);
            holder.titleAvg = (TextView) convertView.findViewById(R.id.avgTitle);
            holder.txtSex = (TextView) convertView.findViewById(R.id.sexText);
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

        // Position 0 always opens a group; any later record whose date differs from the previous
        // one opens a new group, even if that date appeared earlier.
        if (position > 0) {
            // Show the breeder row only for the first entry of each document date.
            if (bs.getDocumentDate().equals(swines.get(position - 1).getDocumentDate())) {
                holder.rowBreeder.setVisibility(View.GONE);
            } else {
                holder.rowBreeder.setVisibility(View.VISIBLE);
            }
        } else {
            // Visibility is set in every branch because a recycled row keeps whatever its previous
            // position set.
            holder.rowBreeder.setVisibility(View.VISIBLE);
        }

        double sumQty = 0.0;
        double sumWgh = 0.0;
        double avgWgh;
        double percentQty;

        // Each row scans the whole list, so the cost per row grows with the list size; the loop
        // variable shadows the field.
        for (Swine swines : swines) {
            if (swines.getDocumentDate().equals(bs.getDocumentDate())) {
                sumQty += swines.getSwineQty();
                sumWgh += swines.getSwineWgh();
            }
        }

        // The group average and the share both divide by the date's summed quantity. Example:
        // entries of 40 and 60 head weighing 4000 and 7200 give avgWgh 11200 / 100 = 112, and the
        // 40-head row shows 40 percent.
        avgWgh = sumWgh / sumQty;
        percentQty = (bs.getSwineQty() * 100.0) / sumQty;

        /**
        * Set values from a swine record to views
        */
        switch (bs.getSex()) {
            case "M" :
                holder.txtSex.setText(getContext().getString(R.string.male));
                break;
            case "F" :
                holder.txtSex.setText(getContext().getString(R.string.female));
                break;
            default :
                holder.txtSex.setText(getContext().getString(R.string.sex_x));
        }
        holder.txtBreeder.setText(bs.getBreederName());
        // The title views carry the group totals and average, recomputed identically on every row
        // of the group.
        holder.titleQuantity.setText(Helper.formatNumber2(sumQty, currentLocale));
        holder.titleWeight.setText(Helper.formatNumber2(sumWgh, currentLocale));
        holder.titleAvg.setText(Helper.formatNumber(avgWgh, currentLocale));
        holder.txtBreeder.setText(bs.getBreederName());
        holder.txtQuantity.setText(Helper.formatNumber2(bs.getSwineQty(), currentLocale));
        holder.txtWeight.setText(Helper.formatNumber2(bs.getSwineWgh(), currentLocale));
        holder.txtAvg.setText(Helper.formatNumber(bs.getAvgWgh(), currentLocale));
        holder.txtPer.setText(Helper.formatNumber2(percentQty, currentLocale) + "%");

        return convertView;
    }

}
