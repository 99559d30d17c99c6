/*
 * Renders ShrimpCost1 entries as rows with a name, a cost figure and a next arrow; the page number
 * given at construction decides which name and which figure each row shows. getView reuses
 * recycled rows through a holder kept in the view's tag. getFilter swaps the displayed list for
 * the entries whose product name or product code contains the query, ignoring case. It always
 * matches against a snapshot of the list taken on the first filtering pass. getCount and getItem
 * read the same swapped list, so the list view follows the filtered result.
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
import android.widget.ImageView;
import android.widget.TextView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.ShrimpCost1;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FDEDMM52001Adapter extends ArrayAdapter<ShrimpCost1>
        implements Filterable {
    private Context context;
    private int itemLayoutId;
    /**
     * Display mode read by getView, handled for values 1 to 4; any other value sets no text or
     * arrow state, so a recycled row keeps what it showed before.
     */
    private int page;
    /**
     * Current backing list for getView, getCount and getItem; publishResults replaces it with the
     * filtered list, so it can differ from the list the ArrayAdapter superclass holds.
     */
    private ArrayList<ShrimpCost1> shrimpCost1s = null;
    private Locale currentLocale;
    private SimpleDateFormat sdf;

    public FDEDMM52001Adapter(Context context, int itemLayoutId,
                              ArrayList<ShrimpCost1> dataList,
                              Locale currentLocale, int page) {
        super(context, itemLayoutId, dataList);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.shrimpCost1s = dataList;
        this.currentLocale = currentLocale;
        // The constructor needs a non-null locale, since its language is read here.
        sdf = Helper.getDateFormat(currentLocale.getLanguage());
        this.page = page;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ShrimpCost1Holder holder;

        // A row is inflated and its child views looked up only when no recycled view is supplied;
        // a recycled row brings its holder back through getTag. The cast to Activity means the
        // constructor must receive an Activity context.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new ShrimpCost1Holder();
            holder.txt01 = (TextView) row.findViewById(R.id.txt01);
            holder.txt02 = (TextView) row.findViewById(R.id.txt02);
            holder.iconNext = (ImageView) row.findViewById(R.id.iconNext);

            row.setTag(holder);
        } else {
            holder = (ShrimpCost1Holder) row.getTag();
        }

        ShrimpCost1 shrimpCost = shrimpCost1s.get(position);
        // Cost per net weight stays 0 when net weight is 0, so the row never shows infinity or
        // NaN; for example, a cost amount of 1200 over a net weight of 400 gives 3.
        double cost = 0;
        if (shrimpCost.getNetWeight() != 0)
            cost = shrimpCost.getCostAmount() / shrimpCost.getNetWeight();

        switch (page) {
            case 1:
                holder.txt01.setText(shrimpCost.getPgName());
                holder.txt02.setText(Helper.formatNumber(cost,currentLocale));
                holder.iconNext.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.txt01.setText(shrimpCost.getProductName());
                holder.txt02.setText(Helper.formatNumber(cost, currentLocale));
                holder.iconNext.setVisibility(View.VISIBLE);
                break;
            case 3:
                // Page 3 divides by getWeight instead of getNetWeight and guards zero the same
                // way.
                double costByWeight = 0;
                if (shrimpCost.getWeight() != 0)
                    costByWeight = shrimpCost.getCostAmount() / shrimpCost.getWeight();
                holder.txt01.setText(shrimpCost.getAbName());
                holder.txt02.setText(Helper.formatNumber(costByWeight, currentLocale));
                holder.iconNext.setVisibility(View.VISIBLE);
                break;
            // Page 4 shows the raw cost amount, and GONE removes the arrow's space from the row.
            case 4:
                holder.txt01.setText(shrimpCost.getProductName());
                holder.txt02.setText(Helper.formatNumber(shrimpCost.getCostAmount(),currentLocale));
                holder.iconNext.setVisibility(View.GONE);
                break;
        }
        return row;
    }

    static class ShrimpCost1Holder {
        TextView txt01;
        TextView txt02;
        ImageView iconNext;
    }

    /**
     * Snapshot of the unfiltered list, set on the first call to performFiltering and used as the
     * source of every later query.
     */
    private List<ShrimpCost1> orig;

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because performFiltering always stores an ArrayList of
                // ShrimpCost1 in results.values.
                shrimpCost1s = (ArrayList<ShrimpCost1>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<ShrimpCost1> filteredArrList = new ArrayList<>();

                    // The snapshot is taken only once, so each query filters the full starting set
                    // rather than the previous result; typing "ab" and then "a" widens the list
                    // again.
                    if (orig == null) {
                        orig = shrimpCost1s;
                    }

                    if (orig != null && orig.size() > 0) {
                        for (final ShrimpCost1 productL : orig) {
                            // The product code is checked only when the name misses, so a matching
                            // entry is added once, not twice.
                            if (productL.getProductName().toLowerCase()
                                    .contains(constraint.toString().toLowerCase())) {
                                filteredArrList.add(productL);
                            } else if (productL.getProductCode().toLowerCase()
                                    .contains(constraint.toString().toLowerCase())) {
                                filteredArrList.add(productL);
                            }
                        }
                }
                results.values = filteredArrList;
                return results;
            }
        };
        return filter;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.shrimpCost1s.size();
    }

    @Override
    public ShrimpCost1 getItem(int position) {
        return this.shrimpCost1s.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the same entry gets a different id after filtering.
        return position;
    }
}
