/*
 * Lists StockBalance rows of product name, quantity and weight, and filters them with a text
 * search over the product code and names. The filter replaces stockBalances with its result.
 * getCount, getItem and getView all read stockBalances, so the view shows the filtered list. The
 * first filtering run saves the list it finds in orig, and every later run searches orig, so one
 * filter never narrows the next. A null constraint restores orig.
 */
package midedor.oms_swine.adapter;

import android.annotation.SuppressLint;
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
import midedor.oms_swine.model.StockBalance;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM03004Adapter extends ArrayAdapter<StockBalance> implements Filterable {
    private int itemLayoutId;
    private Context context;
    private ArrayList<StockBalance> stockBalances = null;
    private Locale currentLocale;

    /**
     * Full list saved on the first filter run; null until then.
     */
    private ArrayList<StockBalance> orig;

    public FDEDMM03004Adapter(Context context, int itemLayoutId,
                              ArrayList<StockBalance> stockBalances, Locale currentLocale) {
        super(context, itemLayoutId, stockBalances);

        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.stockBalances = stockBalances;
        this.currentLocale = currentLocale;
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter, but every such Filter shares orig and stockBalances
        // through the enclosing adapter.
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {

                // Swaps the list the adapter reads from. ArrayAdapter's own stored list is left as
                // it was, which is why getCount and getItem below are overridden.
                stockBalances = (ArrayList<StockBalance>) results.values;
                notifyDataSetChanged();
            }

            @SuppressLint("DefaultLocale")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // The Filter framework runs performFiltering off the UI thread and publishResults
                // on it, so the list swap above happens on the UI thread.
                FilterResults results = new FilterResults();
                ArrayList<StockBalance> filteredArr = new ArrayList<StockBalance>();

                // keep the original values
                if (orig == null)
                    orig = stockBalances;

                // do we have a constraint to filter on ?
                if (constraint != null) {

                    // do we have something to scan for ?
                    if (orig != null && orig.size() > 0) {
                        // Matching is a case-insensitive substring test on the code, then the
                        // English name, then the local name; else-if adds each item at most once.
                        // For example, "ham" matches a code "HAM01" or a name "Pork Ham". An empty
                        // constraint matches every item. None of the three fields may be null.
                        for (StockBalance g : orig) {
                            // do the filtering
                            if (g.getProductCode().toLowerCase().contains(constraint.toString().toLowerCase()))
                                filteredArr.add(g); // add this item
                            else if(g.getProductNameEng().toLowerCase().contains(constraint.toString().toLowerCase()))
                                filteredArr.add(g); // add this item
                            else if(g.getProductNameLoc().toLowerCase().contains(constraint.toString().toLowerCase()))
                                filteredArr.add(g); // add this item
                        }
                    }

                    // set results
                    results.values = filteredArr;
                } else {
                    // A null constraint returns the full saved list.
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
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        StockBalanceHolder holder;
        if (null == convertView) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(itemLayoutId, parent, false);

            holder = new StockBalanceHolder();
            holder.txtProduct = v.findViewById(R.id.productText);
            holder.txtQuantity = v.findViewById(R.id.quantityText);
            holder.txtWeight = v.findViewById(R.id.weightText);

            v.setTag(holder);
        } else {
            holder = (StockBalanceHolder) v.getTag();
        }

        // Shows getProductName, which is not one of the three fields the filter searches.
        StockBalance stockBalance = stockBalances.get(position);
        holder.txtProduct.setText(stockBalance.getProductName());
        Helper.setFontThai(getContext(), holder.txtProduct, stockBalance.getProductName(), R.dimen.text_5);

        holder.txtQuantity.setText(Helper.formatNumber(stockBalance.getStockQty(), currentLocale));
        holder.txtWeight.setText(Helper.formatNumber(stockBalance.getStockWgh(), currentLocale));

        return v;
    }

    @Override
    public int getCount() {
        return stockBalances.size();
    }

    @Override
    public StockBalance getItem(int position) {
        return stockBalances.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids shift whenever the filter changes the list.
        return position;
    }

    static class  StockBalanceHolder {
        TextView txtProduct;
        TextView txtWeight;
        TextView txtQuantity;
    }
}
