/*
 * Binds a list of Shrimp records to table rows, one record per row, grouping consecutive records
 * that share a document date under a header row. getView inflates the row layout only when no
 * recycled view is given, caches its child views in a ShrimpHolder stored as the view tag, and
 * then fills them from the record at the requested position. The header is shown only when a
 * record's document date differs from the previous record's. It carries farm, factory and
 * difference totals summed over every record with that date. The type string decides whether the
 * date cell shows a day or a month label.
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
import midedor.oms_swine.model.Shrimp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM26001Adapter extends ArrayAdapter<Shrimp> {

    /**
     * The same list handed to the superclass; getView reads positions from it and also scans it in
     * full to build the date totals.
     */
    private ArrayList<Shrimp> shrimp = null;
    private Context context;
    private SimpleDateFormat sdf;
    private Locale currentLocale;
    private int itemLayoutId;
    /**
     * Compared against "D" in getView: "D" shows the record's date string, and any other value
     * shows its month string.
     */
    private String type;

    public FDEDMM26001Adapter(Context context, int itemLayoutId, ArrayList<Shrimp> shrimp, Locale currentLocale,String type) {
        super(context, itemLayoutId, shrimp);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.shrimp = shrimp;
        this.currentLocale = currentLocale;
        this.sdf = Helper.getDateFormat(currentLocale.getLanguage());
        this.type = type;
    }

    /**
     * Holds the row's child views so a recycled row can be refilled without repeating the
     * findViewById lookups.
     */
    static class ShrimpHolder {
        TableRow rowDate;

        TextView txtDate;
        TextView titleFarmWgh, titleFacWgh, titleDiff;
        TextView txtChick;
        TextView txtFarm;
        TextView txtFac;
        TextView txtDiff;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View row = convertView;
        ShrimpHolder holder = null;
        if (row == null) {
            // The context is cast to Activity to get its inflater, so the adapter must be built
            // with an Activity context.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new ShrimpHolder();
            holder.rowDate = row.findViewById(R.id.rowDate);
            holder.txtDate = row.findViewById(R.id.dateText);
            holder.titleFarmWgh = row.findViewById(R.id.sumFarmWgh);
            holder.titleFacWgh = row.findViewById(R.id.sumFacWgh);
            holder.titleDiff = row.findViewById(R.id.sumDiffWgh);
            holder.txtChick = row.findViewById(R.id.chickText);
            holder.txtFarm = row.findViewById(R.id.farmWghText);
            holder.txtFac = row.findViewById(R.id.facWghText);
            holder.txtDiff = row.findViewById(R.id.diffWghText);
            // The tag is how the else branch gets the holder back when the list view hands in a
            // recycled row.
            row.setTag(holder);
        } else {
            holder = (ShrimpHolder) row.getTag();
        }

        Shrimp shrimp = this.shrimp.get(position);
        // Show the date header only on the first row of each document date
        if (position > 0) {
            Shrimp shrimp_pre = this.shrimp.get(position - 1);
            if (shrimp.getDocumentDate().equals(shrimp_pre.getDocumentDate())) {
                // Visibility is set in every branch because a recycled row keeps whatever state
                // its previous binding left.
                holder.rowDate.setVisibility(View.GONE);
            } else {
                holder.rowDate.setVisibility(View.VISIBLE);
            }

        } else {
            holder.rowDate.setVisibility(View.VISIBLE);
        }

        // The totals start at zero for each bound row and are recomputed even when the header is
        // hidden.
        double farmWgh = 0, facWgh = 0, diff = 0;

        // Totals over all rows sharing this row's document date
        for (Shrimp s : this.shrimp){
            // Dates match through equals, so only identical values group. For example, three
            // records on one date with farm weights 10, 20 and 30 give a header farm total of 60,
            // and every one of those rows recomputes it.
            if (s.getDocumentDate().equals(shrimp.getDocumentDate())){
                farmWgh += s.getFarmWgh();
                facWgh += s.getFacWgh();
            }
        }

        // The row's own difference comes from the record, while the header difference is derived
        // from the totals. Only a negative row difference turns red.
        double diffW = shrimp.getDiffWgh();
        if (diffW < 0)
            holder.txtDiff.setTextColor(getContext().getColor(R.color.red));
        else
            holder.txtDiff.setTextColor(getContext().getColor(R.color.colorPrimaryDark));

        // For example, a factory total of 55 and a farm total of 60 give a header difference of
        // -5.
        diff = facWgh - farmWgh;

        holder.titleFarmWgh.setText(Helper.formatNumber(farmWgh, currentLocale));
        holder.titleFacWgh.setText(Helper.formatNumber(facWgh, currentLocale));
        holder.titleDiff.setText(Helper.formatNumber(diff, currentLocale));

        if (type.equals("D")){
            holder.txtDate.setText(shrimp.getCrpDateStr());
        } else {
            holder.txtDate.setText(shrimp.getCrpMonth());
        }
        holder.txtChick.setText(shrimp.getChickName());
        Helper.setFontThai(getContext(), holder.txtChick, shrimp.getChickName(), R.dimen.text_6);
        holder.txtFarm.setText(Helper.formatNumber(shrimp.getFarmWgh(), currentLocale));
        holder.txtFac.setText(Helper.formatNumber(shrimp.getFacWgh(), currentLocale));
        holder.txtDiff.setText(Helper.formatNumber(diffW, currentLocale));


        return row;
    }
}
