/*
 * Lists Yield items as rows of group yield name, stock weight and yield, formatting the two
 * numbers with Helper.formatNumber under the adapter's locale. Rows are recycled through a
 * YieldHolder kept as the view tag, and every field is rewritten on each getView call.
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
import midedor.oms_swine.model.Yield;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM11002Adapter extends ArrayAdapter<Yield> {

    private Context context;
    private int itemLayoutId;
    private ArrayList<Yield> yields = null;

    private Locale currentLocale;

    public FDEDMM11002Adapter(Context context, int itemLayoutId, ArrayList<Yield> objects, Locale currentLocale) {
        super(context, itemLayoutId, objects);

        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.yields = objects;
        this.currentLocale = currentLocale;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        YieldHolder holder;

        // Only fresh rows are inflated and looked up; the cast requires the context to be an
        // Activity.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new YieldHolder();
            holder.txtProduct = (TextView) row.findViewById(R.id.productText);
            holder.txtWeight = (TextView) row.findViewById(R.id.weightText);
            holder.txtYield = (TextView) row.findViewById(R.id.yieldText);

            row.setTag(holder);
        }
        else {
            holder = (YieldHolder) row.getTag();
        }

        // The position indexes the same list handed to the super constructor, so both stay in
        // step.
        Yield y = yields.get(position);
        holder.txtProduct.setText(y.getGroupYieldName());
        holder.txtWeight.setText(Helper.formatNumber(y.getStockWgh(), currentLocale));
        holder.txtYield.setText(Helper.formatNumber(y.getYield(), currentLocale));

        return row;
    }

    /**
     * Holds the three TextViews of a row so recycled rows skip findViewById.
     */
    static class YieldHolder {
        TextView txtProduct;
        TextView txtWeight;
        TextView txtYield;
    }
}
