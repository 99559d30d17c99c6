/*
 * Shows freeze stock per lot, grouped by product, with a product header row above the first lot of
 * each product and a total row below its last lot. getView compares each record's product code
 * with its neighbours in the list to decide which of those rows to show. Records of one product
 * must therefore sit next to each other to get a single header and a single total per product.
 * Totals are summed over every record in the whole list that shares the product code.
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
import midedor.oms_swine.model.Freeze;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM12004Adapter extends ArrayAdapter<Freeze> {

    private Context context;
    private int itemLayoutId;
    private ArrayList<Freeze> freezes = null;
    private Locale currentLocale;

    /**
     * Holds the lot line views plus the header row and total row, which are shown or hidden
     * depending on the position.
     */
    static class FreezeHolder {
        TextView txtLot;
        TextView txtProduct;
        TextView txtQuantity;
        TextView txtWeight;
        TextView txtBoxUsage;

        TableRow rowLot;
        TableRow rowTotal;

        TextView txtTotalQuantity;
        TextView txtTotalWeight;
        TextView txtTotalBoxUsage;
    }

    /**
     * The context must be an Activity, because getView casts it to inflate rows.
     */
    public FDEDMM12004Adapter(Context context, int resource, ArrayList<Freeze> freezes, Locale locale) {
        super(context, resource, freezes);
        this.itemLayoutId = resource;
        this.context = context;
        this.freezes = freezes;
        this.currentLocale = locale;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        FDEDMM12004Adapter.FreezeHolder holder;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new FDEDMM12004Adapter.FreezeHolder();
            holder.rowLot = row.findViewById(R.id.rowLot);
            holder.txtLot = row.findViewById(R.id.lotText);
            holder.txtProduct = row.findViewById(R.id.productText);
            holder.txtQuantity = row.findViewById(R.id.quantityText);
            holder.txtWeight = row.findViewById(R.id.weightText);
            holder.txtBoxUsage = row.findViewById(R.id.usageText);

            holder.rowTotal = row.findViewById(R.id.rowTotal);
            holder.txtTotalQuantity = row.findViewById(R.id.totalQuantityText);
            holder.txtTotalWeight = row.findViewById(R.id.totalWeightText);
            holder.txtTotalBoxUsage = row.findViewById(R.id.totalUsageText);
            row.setTag(holder);
        } else {
            holder = (FreezeHolder) row.getTag();
        }

        Freeze freeze = freezes.get(position);
        int prevIndex = position - 1;
        int nextIndex = position + 1;

        // The header row is hidden when the previous record has the same product code and shown
        // otherwise. Visibility is set on every bind because recycled rows keep their last state,
        // and the first position always shows the header.
        if (position > 0) {
            if (freeze.getProductCode().equals(freezes.get(prevIndex).getProductCode())) {
                holder.rowLot.setVisibility(View.GONE);
            } else {
                holder.rowLot.setVisibility(View.VISIBLE);
                holder.txtProduct.setText(freeze.getProductName());
                Helper.setFontThai(getContext(), holder.txtProduct, freeze.getProductName(), R.dimen.text_5);
            }
        } else {
            holder.rowLot.setVisibility(View.VISIBLE);
            // This GONE is overwritten below, since the next-index check always sets the total
            // row's visibility.
            holder.rowTotal.setVisibility(View.GONE);
            holder.txtProduct.setText(freeze.getProductName());
            Helper.setFontThai(getContext(), holder.txtProduct, freeze.getProductName(), R.dimen.text_5);
        }

        // The total row is shown only after the last record of a product or at the end of the
        // list. Example: product codes A, A, B show a total at positions 1 and 2, and position 1
        // sums both A records.
        if (nextIndex < freezes.size()) {
            if (freeze.getProductCode().equals(freezes.get(nextIndex).getProductCode())) {
                holder.rowTotal.setVisibility(View.GONE);
            } else {
                holder.rowTotal.setVisibility(View.VISIBLE);

                int totalQuantity = 0;
                double totalWeight = 0;
                int totalBoxUsage = 0;
                // The sum scans the full list, not only the adjacent run, so a product code that
                // appears in two separate runs gets the same combined total under each run.
                for (Freeze f : freezes) {
                    if (f.getProductCode().equals(freeze.getProductCode())) {
                        totalQuantity += f.getStockQty();
                        totalWeight += f.getStockWgh();
                        totalBoxUsage += f.getBoxUsage();
                    }
                }

                holder.txtTotalQuantity.setText(Helper.formatNumber(totalQuantity, currentLocale));
                holder.txtTotalWeight.setText(Helper.formatNumber(totalWeight, currentLocale));
                holder.txtTotalBoxUsage.setText(Helper.formatNumber(totalBoxUsage, currentLocale));
            }
        } else {
            // The last record always closes its group, so the total is computed here in the same
            // way as above.
            holder.rowTotal.setVisibility(View.VISIBLE);

            int totalQuantity = 0;
            double totalWeight = 0;
            int totalBoxUsage = 0;
            for (Freeze f : freezes) {
                if (f.getProductCode().equals(freeze.getProductCode())) {
                    totalQuantity += f.getStockQty();
                    totalWeight += f.getStockWgh();
                    totalBoxUsage += f.getBoxUsage();
                }
            }

            holder.txtTotalQuantity.setText(Helper.formatNumber(totalQuantity, currentLocale));
            holder.txtTotalWeight.setText(Helper.formatNumber(totalWeight, currentLocale));
            holder.txtTotalBoxUsage.setText(Helper.formatNumber(totalBoxUsage, currentLocale));
        }

        // The lot line itself is filled for every position, whichever group rows are visible.
        holder.txtLot.setText(freeze.getLotNo());
        Helper.setFontThai(getContext(), holder.txtLot, freeze.getLotNo(), R.dimen.text_5);
        holder.txtQuantity.setText(Helper.formatNumber(freeze.getStockQty(), currentLocale));
        holder.txtWeight.setText(Helper.formatNumber(freeze.getStockWgh(), currentLocale));
        holder.txtBoxUsage.setText(Helper.formatNumber(freeze.getBoxUsage(), currentLocale));
        return row;
    }
}
