/*
 * Works like FDEDMM16001Adapter: it binds Accounting rows with a Thai-font product name and a
 * locale-formatted stock weight, and filters them by text. getView, getCount and getItem all read
 * accountings, and publishResults replaces that field with each filter result. Queries always
 * search orig, the list saved on the first filter run. A null constraint publishes orig itself,
 * which brings back the full list.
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
import midedor.oms_swine.model.Accounting;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FDEDMM190021Adapter extends ArrayAdapter<Accounting> implements Filterable {

    /**
     * Rows currently shown. This starts as the constructor's list and is swapped on each published
     * filter result.
     */
    private ArrayList<Accounting> accountings = null;
    private Context context;
    private int itemLayoutId;

    private Locale currentLocale;

    /**
     * Stored in the row's tag so recycled rows skip findViewById.
     */
    private static class AccountingHolder {
        TextView txtProduct;
        TextView txtWeight;
    }

    public FDEDMM190021Adapter(Context context, int itemLayoutId, ArrayList<Accounting> accountings,
                               Locale currentLocale) {
        super(context, itemLayoutId, accountings);

        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.accountings = accountings;
        this.currentLocale = currentLocale;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        FDEDMM190021Adapter.AccountingHolder holder;
        if (convertView == null) {
            // The context is cast to Activity to reach its inflater, so it must be an Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(itemLayoutId, parent, false);

            holder = new FDEDMM190021Adapter.AccountingHolder();
            holder.txtProduct = view.findViewById(R.id.productText);
            holder.txtWeight = view.findViewById(R.id.weightText);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (FDEDMM190021Adapter.AccountingHolder) view.getTag();
        }

        // position indexes the current, possibly filtered, accountings list.
        Accounting listItem = accountings.get(position);
        holder.txtProduct.setText(listItem.getProductName());
        Helper.setFontThai(getContext(), holder.txtProduct, listItem.getProductName(), R.dimen.text_6,
                "fonts/PSL096_ORI.TTF");
        holder.txtWeight.setText(Helper.formatNumber(listItem.getStockWgh(), currentLocale));

        return view;
    }

    // Unfiltered list, captured on the first filter run
    private List<Accounting> orig;

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                accountings = (ArrayList<Accounting>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                final ArrayList<Accounting> filterAcc = new ArrayList<>();
                // This saves the unfiltered list once. Every later query, and the null-constraint
                // reset, read this same saved list.
                if (orig == null) {
                    orig = accountings;
                }
                if (constraint != null) {
                    if (orig != null && orig.size() > 0) {
                        // A row is matched case-insensitively by substring on its code, then its
                        // English name, then its local name, and is added at most once. An empty
                        // query keeps every row, since any string contains the empty string.
                        for (final Accounting g : orig) {
                            if (g.getProductCode().toLowerCase().contains(constraint.toString().toLowerCase()))
                                filterAcc.add(g);

                            else if (g.getProductNameEng().toLowerCase().contains(constraint.toString().toLowerCase()))
                                filterAcc.add(g);

                            else if (g.getProductNameLoc().toLowerCase().contains(constraint.toString().toLowerCase()))
                                filterAcc.add(g);
                        }
                    }
                    results.values = filterAcc;
                } else {
                    // A null constraint restores the saved full list.
                    results.values = orig;
                }
                return results;
            }
        };
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count follows the swapped field, so it matches the latest published result.
        return this.accountings.size();
    }

    @Override
    public Accounting getItem(int position) {
        return this.accountings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so ids change whenever the filtered list changes.
        return position;
    }
}
