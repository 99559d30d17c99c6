/*
 * Binds Poultry records to list rows that show each truck by car license and factory arrival time.
 * Each row also shows farm, factory and good-chick figures, their differences, dead counts and
 * sick counts with standards, and the list can be filtered by license. performFiltering saves the
 * first full list in orig and builds a matching subset, and publishResults swaps poultries to that
 * subset. getCount, getItem and getView all read poultries, so after notifyDataSetChanged the list
 * shows only the current subset. Rows are reused through a PoultryHolder kept in each view's tag.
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
import android.widget.TextView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Poultry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM06004Adapter extends ArrayAdapter<Poultry>  implements Filterable{

    private int itemLayoutId;
    private Context context;
    /**
     * poultries is the list currently shown and orig the full list captured on the first filter
     * pass; orig stays null until filtering runs, and after that every filter searches orig rather
     * than the current subset.
     */
    private ArrayList<Poultry> poultries = null, orig = null;
    private Locale currentLocale;
    /**
     * Date-time format picked from the locale's language code, built once here and reused for
     * every row's arrival time.
     */
    private SimpleDateFormat sdf;

    public FDEDMM06004Adapter(Context context, int textViewResourceId, ArrayList<Poultry> poultries, Locale currentLocale) {
        super(context, textViewResourceId, poultries);
        this.itemLayoutId = textViewResourceId;
        this.context = context;
        this.poultries = poultries;
        this.currentLocale = currentLocale;
        sdf = Helper.getDateTimeFormat(currentLocale.getLanguage());
    }

    @Override
    public Filter getFilter() {
        // A new Filter is created on each call, but orig lives on the adapter, so all filters
        // share the same saved full list.
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Replaces the shown list with the filter result; the overridden getCount and
                // getItem read this field, which is what makes the subset visible after the
                // refresh.
                poultries = (ArrayList<Poultry>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<Poultry> FilteredArrayNames = new ArrayList<Poultry>();
                // On the first pass poultries still holds the constructor's list, so it is kept as
                // the unfiltered source; later passes leave orig alone even though publishResults
                // has replaced poultries.
                if (orig == null) // saves the original data in orig
                    orig = poultries;
                // Matching is a case-insensitive substring test on the car license, so constraint
                // "ab" matches license "XAB-12"; a null constraint restores the full list, while
                // an empty one keeps every item because every string contains the empty string.
                if (constraint != null) {
                    // If the saved list is null or empty, the result is an empty list rather than
                    // null.
                    if (orig != null && orig.size() > 0) {
                        for (Poultry p : orig) {
                            if (p.getCarLicense().toLowerCase().contains(constraint.toString().toLowerCase()))
                                FilteredArrayNames.add(p);
                        }
                    }
                    results.values = FilteredArrayNames;
                } else {
                    results.values = orig;
                }
                return results;
            }
        };
        return filter;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only delegates to the base class, so the refresh behaves as in ArrayAdapter.
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        PoultryHolder holder = null;

        if (row == null) {
            // Requires the context to be an Activity; any other Context makes this cast throw
            // ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);
            holder = new PoultryHolder();
            holder.txtLicense = row.findViewById(R.id.carLicenseText);
            holder.txtTime = row.findViewById(R.id.timeInText);
            holder.txtFarmQty = row.findViewById(R.id.farmQtyText);
            holder.txtFarmWgh = row.findViewById(R.id.farmWghText);
            holder.txtFarmAvg = row.findViewById(R.id.farmAvgText);
            holder.txtFacQty = row.findViewById(R.id.facQtyText);
            holder.txtFacWgh = row.findViewById(R.id.facWghText);
            holder.txtFacAvg = row.findViewById(R.id.facAvgText);
            holder.txtQuantity = row.findViewById(R.id.quantityText);
            holder.txtWeight = row.findViewById(R.id.weightText);
            holder.txtAvg = row.findViewById(R.id.avgText);
            holder.txtDiffQty = row.findViewById(R.id.diffQtyText);
            holder.txtDiffWgh = row.findViewById(R.id.diffWghText);
            holder.txtDiffAvg = row.findViewById(R.id.diffAvgText);
            holder.txtDead = row.findViewById(R.id.qtyDeadText);
            holder.txtPerDead = row.findViewById(R.id.perDeadText);
            holder.txtStdSick01 = row.findViewById(R.id.stdSick01Text);
            holder.txtStdSick05 = row.findViewById(R.id.stdSick05Text);
            holder.txtSick01 = row.findViewById(R.id.sick01Text);
            holder.txtSick05 = row.findViewById(R.id.sick05Text);
            holder.txtSick04 = row.findViewById(R.id.sick04Text);
            holder.txtStdSick04 = row.findViewById(R.id.stdSick04Text);
            // Saving the holder in the tag lets recycled rows skip the findViewById calls above.
            row.setTag(holder);
        } else {
            holder = (PoultryHolder)row.getTag();
        }

        // position indexes the filtered list, matching the size reported by getCount.
        Poultry poultry = this.poultries.get(position);
        // The factory average shown in txtFacAvg is computed here from factory weight and
        // good-chick quantity, while txtAvg shows the average stored in the record.
        double qty_fac_avg = (poultry.getFacWgh() / poultry.getGoodChickQty());
        // Differences are farm minus factory values; for example a farm weight of 2500 against a
        // factory weight of 2450 gives 50.
        int farm_qty = (poultry.getFarmQty() - poultry.getGoodChickQty());
        double farm_wgh = (poultry.getFarmWgh() - poultry.getCrpFacAmtWeight());
        double farm_avg = (poultry.getAvgWghFarm() - poultry.getAvgWghFac());

        holder.txtLicense.setText(poultry.getCarLicense());
        // Arrival time is rendered with the language-specific format built in the constructor.
        holder.txtTime.setText(sdf.format(poultry.getDateTimeFacIn()));
        holder.txtFarmQty.setText(Helper.formatNumber(poultry.getFarmQty(), currentLocale));
        holder.txtFarmWgh.setText(Helper.formatNumber2(poultry.getFarmWgh(), currentLocale));
        holder.txtFarmAvg.setText(Helper.formatNumber(poultry.getAvgWghFarm(), currentLocale));
        holder.txtFacQty.setText(Helper.formatNumber(poultry.getFacQty(), currentLocale));
        holder.txtFacWgh.setText(Helper.formatNumber2(poultry.getFacWgh(), currentLocale));
        holder.txtFacAvg.setText(Helper.formatNumber(qty_fac_avg, currentLocale));
        holder.txtQuantity.setText(Helper.formatNumber(poultry.getGoodChickQty(), currentLocale));
        holder.txtWeight.setText(Helper.formatNumber2(poultry.getCrpFacAmtWeight(), currentLocale));
        holder.txtAvg.setText(Helper.formatNumber(poultry.getAvgWghFac(), currentLocale));
        holder.txtDiffQty.setText(Helper.formatNumber(farm_qty, currentLocale));
        holder.txtDiffWgh.setText(Helper.formatNumber2(farm_wgh, currentLocale));
        holder.txtDiffAvg.setText(Helper.formatNumber(farm_avg, currentLocale));
        holder.txtDead.setText(Helper.formatNumber(poultry.getBadDeadQty(), currentLocale));
        // The dead percentage is shown as the record returns it, with no scaling in this method.
        holder.txtPerDead.setText(Helper.formatNumber(poultry.getPercenDead(), currentLocale));

        // Each standard label takes the form name(std value), using localized strings for the name
        // and the std word.
        String std_01 = getContext().getString(R.string.abscess) + "(" + getContext().getString(R.string.std) +" "+ Helper.formatNumber(poultry.getStdSick01(), currentLocale) + ")";
        String std_05 = getContext().getString(R.string.crd) + "(" + getContext().getString(R.string.std) +" "+ Helper.formatNumber(poultry.getStdSick05(), currentLocale) + ")";
        String std_04 = getContext().getString(R.string.sick04) + "(" + getContext().getString(R.string.std) +" "+ Helper.formatNumber(poultry.getStdSick04(), currentLocale) + ")";
        holder.txtStdSick01.setText(std_01);
        holder.txtStdSick05.setText(std_05);
        holder.txtSick01.setText(Helper.formatNumber(poultry.getSick01(), currentLocale));
        holder.txtSick05.setText(Helper.formatNumber(poultry.getSick05(), currentLocale));
        holder.txtSick04.setText(Helper.formatNumber(poultry.getSick04(), currentLocale));
        holder.txtStdSick04.setText(std_04);

        return row;
    }

    @Override
    public int getCount() {
        return poultries.size();
    }

    @Override
    public Poultry getItem(int position) {
        return poultries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's text views so each bind sets them directly instead of searching the view
     * tree.
     */
    static class PoultryHolder {
        TextView txtLicense;
        TextView txtTime;
        TextView txtFarmQty;
        TextView txtFarmWgh;
        TextView txtFarmAvg;
        TextView txtFacQty;
        TextView txtFacWgh;
        TextView txtFacAvg;
        TextView txtQuantity;
        TextView txtWeight;
        TextView txtAvg;
        TextView txtDiffQty;
        TextView txtDiffWgh;
        TextView txtDiffAvg;
        TextView txtDead;
        TextView txtPerDead;
        TextView txtStdSick01;
        TextView txtStdSick05;
        TextView txtSick01;
        TextView txtSick05;
        TextView txtSick04;
        TextView txtStdSick04;
    }
}
