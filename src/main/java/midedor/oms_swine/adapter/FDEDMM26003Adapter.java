/*
 * Binds Shrimp records to rows showing factory-in time, crop number, car license, and farm,
 * factory and difference weight and size, and lets the list be filtered by car license. getView
 * inflates rows with a cached ShrimpHolder. It shows the date header only where the factory-in
 * time changes from the previous record and colours the difference cells by sign. getFilter
 * searches orig, a snapshot of the list taken on the first filtering, and publishResults swaps the
 * shrimp field for the matches. getCount and getItem read that field, so the list view follows the
 * filter.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Shrimp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FDEDMM26003Adapter extends ArrayAdapter<Shrimp> implements Filterable {

    /**
     * The list currently shown. It is replaced by filter results, and getCount, getItem and
     * getView all read it instead of the superclass's storage.
     */
    private ArrayList<Shrimp> shrimp = null;
    private Context context;
    private SimpleDateFormat sdf;
    private Locale currentLocale;
    private int itemLayoutId;
    /**
     * Null until the first filtering runs. After that it keeps the list as it was before any
     * filter, so each new filter searches the full set instead of narrowing the previous result.
     */
    private List<Shrimp> orig;

    public FDEDMM26003Adapter(Context context, int itemLayoutId, ArrayList<Shrimp> shrimp, Locale currentLocale) {
        super(context, itemLayoutId, shrimp);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.shrimp = shrimp;
        this.currentLocale = currentLocale;
        // A date-time format with seconds, used to print the factory-in time in the header.
        this.sdf = Helper.getDateTimeFormatSec(currentLocale.getLanguage());
    }

    static class ShrimpHolder {
        TableLayout tbLase;
        TableRow rowDate;
        TextView txtDate, txtCrpQty;
        TextView txtCarLicense;
        TextView txtFarmWgh;
        TextView txtFacWgh;
        TextView txtDiffWgh;
        TextView txtFarmSize;
        TextView txtFacSize;
        TextView txtDiffSize;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View row = convertView;
        ShrimpHolder holder = null;
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new ShrimpHolder();
            holder.rowDate = row.findViewById(R.id.rowDate);
            holder.txtFarmWgh = row.findViewById(R.id.weight1Text);
            holder.txtFacWgh = row.findViewById(R.id.weight2Text);
            holder.txtDiffWgh = row.findViewById(R.id.weight3Text);
            holder.txtFarmSize = row.findViewById(R.id.size1Text);
            holder.txtFacSize = row.findViewById(R.id.size2Text);
            holder.txtDiffSize = row.findViewById(R.id.size3Text);
            holder.txtCarLicense = row.findViewById(R.id.carLicenseText);
            holder.txtDate = row.findViewById(R.id.dateText);
            holder.txtCrpQty = row.findViewById(R.id.crpQty);
            holder.tbLase = row.findViewById(R.id.tlCell);
            row.setTag(holder);
        } else {
            holder = (ShrimpHolder) row.getTag();
        }

        Shrimp shrimp = this.shrimp.get(position);
        // A record whose factory-in time differs from the previous record's shows its header over
        // a gray table background, and a repeated time hides the header over white.
        if (position > 0) {
            Shrimp shrimprPre = this.shrimp.get(position - 1);
            // equals requires the exact same date-time value, so records grouped by factory-in
            // time must match to the second or finer.
            if (shrimp.getDateTimeFacIn().equals(shrimprPre.getDateTimeFacIn())) {
                holder.rowDate.setVisibility(View.GONE);
                holder.tbLase.setBackgroundColor(getContext().getColor(R.color.white));
            } else {
                holder.rowDate.setVisibility(View.VISIBLE);
                holder.tbLase.setBackgroundColor(getContext().getColor(R.color.colorGray));
            }

        } else {
            // The first row always shows its header and, unlike later group starts, gets a white
            // background.
            holder.rowDate.setVisibility(View.VISIBLE);
            holder.tbLase.setBackgroundColor(getContext().getColor(R.color.white));
        }

        int red, green, gray, darkPrimary;

        red = getContext().getColor(R.color.red);
        green = getContext().getColor(R.color.green);
        gray = getContext().getColor(R.color.light_gray);
        darkPrimary = getContext().getColor(R.color.colorPrimaryDark);

        // These are starting values: the size colour is always replaced below, and the weight
        // colour changes only for a negative weight difference.
        int textColor1 = green, textColor2 = darkPrimary;

        // Negative size difference is red, positive is green and zero is light gray. For example,
        // -1 gives red and 0 gives gray.
        if (shrimp.getDiffSize() < 0)
            textColor1 = red;
        else if (shrimp.getDiffSize() > 0)
            textColor1 = green;
        else
            textColor1 = gray;

        if (shrimp.getDiffWgh() < 0)
            textColor2 = red;

        holder.txtFarmWgh.setText(Helper.formatNumber(shrimp.getFarmWgh(), currentLocale));
        holder.txtFacWgh.setText(Helper.formatNumber(shrimp.getFacWgh(), currentLocale));
        holder.txtDiffWgh.setText(Helper.formatNumber(shrimp.getDiffWgh(), currentLocale));
        holder.txtFarmSize.setText(Helper.formatNumber2(shrimp.getFarmSize(), currentLocale));
        holder.txtFacSize.setText(Helper.formatNumber2(shrimp.getFacSize(), currentLocale));
        holder.txtDiffSize.setText(Helper.formatNumber2(shrimp.getDiffSize(), currentLocale));
        // A tab separates the label from the formatted factory-in time.
        holder.txtDate.setText(getContext().getString(R.string.time_in) + "\t" +
                sdf.format(shrimp.getDateTimeFacIn()));
        // The crop number is unboxed with doubleValue, so it must be set on every record.
        holder.txtCrpQty.setText(getContext().getString(R.string.shrimpNo) + "\t" + Helper.formatNumber2(shrimp.getCrpNo().doubleValue(), currentLocale));
        holder.txtCarLicense.setText(shrimp.getCarLincense());
        // Colours are set on every bind so a recycled row does not keep the previous record's
        // colour.
        holder.txtDiffSize.setTextColor(textColor1);
        holder.txtDiffWgh.setTextColor(textColor2);

        return row;
    }

    // Filters rows by car license, case-insensitively
    @Override
    public Filter getFilter() {return new Filter() {
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      Filter.FilterResults results) {
            // Swapping the field changes what getCount and getItem return, and the notify call
            // makes the list view rebind against it.
            shrimp = (ArrayList<Shrimp>) results.values;
            FDEDMM26003Adapter.this.notifyDataSetChanged();
        }

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            FilterResults fResults = new FilterResults();
            ArrayList<Shrimp> lst = new ArrayList<>();

            // The first call captures the unfiltered list. Because publishResults later points
            // shrimp at result lists, orig still holds the full set.
            if (orig == null)
                orig = shrimp;
            if (orig != null)
                if (orig.size() > 0)
                    for (final Shrimp s : orig)
                        if (s.getCarLincense().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            lst.add(s);
                        }
            // The result is always a new list, and it is empty when nothing matches.
            fResults.values = lst;

            return fResults;
        }
    };
    }

    @Override
    public void notifyDataSetChanged() {
        // Only the superclass behaviour runs here.
        super.notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        // The count comes from the field, so it reflects the latest filter result rather than the
        // superclass's list.
        return shrimp.size();
    }

    @Override
    public Shrimp getItem(int position) {
        return shrimp.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids change whenever filtering reorders or drops rows.
        return position;
    }
}
