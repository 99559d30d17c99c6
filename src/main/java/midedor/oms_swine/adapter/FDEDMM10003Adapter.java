/*
 * Binds each Plan in the list to a table row. At the start of every run of consecutive items with
 * the same desc name, the row also shows a header with that name's quantity and weight totals.
 * getView reuses recycled rows through a PoultryHolder stored as the view tag, so it sets the
 * header's visibility on every call. The totals come from the whole list, not just the run: they
 * add up every item whose getCfDescName matches the current one.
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
import midedor.oms_swine.model.Plan;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM10003Adapter extends ArrayAdapter<Plan> {

    private Context context;
    private int itemLayoutId;
    /**
     * Same list passed to the super constructor; getView reads it directly for the current item,
     * its predecessor and the totals scan.
     */
    private ArrayList<Plan> plen = null;

    private Locale currentLocale;

    public FDEDMM10003Adapter(Context context, int itemLayoutId, ArrayList<Plan> objects, Locale currentLocale) {
        super(context, itemLayoutId, objects);

        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.plen = objects;
        this.currentLocale = currentLocale;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        PoultryHolder holder;
        int sumQuantity = 0;
        int sumWeight = 0;

        // A new row is inflated only when there is none to recycle; the context must be an
        // Activity or the cast throws ClassCastException.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new PoultryHolder();
            holder.rowDate = (TableRow) row.findViewById(R.id.rowDate);
            holder.txtDesc = (TextView) row.findViewById(R.id.descText);
            holder.txtSumQuantity = (TextView) row.findViewById(R.id.quantitySumText);
            holder.txtSumWeight = (TextView) row.findViewById(R.id.weightSumText);
            holder.txtFarm = (TextView) row.findViewById(R.id.farmText);
            holder.txtAge = (TextView) row.findViewById(R.id.ageText);
            holder.txtAvg = (TextView) row.findViewById(R.id.avgText);
            holder.txtQuantity = (TextView) row.findViewById(R.id.quantityText);
            holder.txtWeight = (TextView) row.findViewById(R.id.weightText);

            row.setTag(holder);
        }
        else {
            holder = (PoultryHolder) row.getTag();
        }

        Plan current = plen.get(position);

        // A header appears wherever the desc name differs from the previous item's. For names A,
        // A, B, A, positions 0, 2 and 3 show headers, and both A headers show the sum over all
        // three A items. The current item's getCfDescName must not be null, since equals is called
        // on it.
        if (position > 0) {
            Plan before = plen.get(position-1);
            if (!current.getCfDescName().equals(before.getCfDescName())) {
                holder.rowDate.setVisibility(View.VISIBLE);

                for (Plan p : plen) {
                    if (p.getCfDescName().equals(current.getCfDescName())) {
                        sumQuantity += p.getChickQty();
                        sumWeight += p.getChickWeight();
                    }
                }

                holder.txtSumQuantity.setText(Helper.formatNumber(sumQuantity, currentLocale));
                holder.txtSumWeight.setText(Helper.formatNumber(sumWeight, currentLocale));
            }
            else {
                // Hiding it here matters because a recycled row may still show the header from an
                // earlier position; its stale totals stay out of sight.
                holder.rowDate.setVisibility(View.GONE);
            }
        }
        else {
            // The first position always opens a group, so it gets the header with the same
            // list-wide totals as above.
            holder.rowDate.setVisibility(View.VISIBLE);

            for (Plan p : plen) {
                if (p.getCfDescName().equals(current.getCfDescName())) {
                    sumQuantity += p.getChickQty();
                    sumWeight += p.getChickWeight();
                }
            }

            holder.txtSumQuantity.setText(Helper.formatNumber(sumQuantity, currentLocale));
            holder.txtSumWeight.setText(Helper.formatNumber(sumWeight, currentLocale));
        }

        // Detail fields are filled on every call, whatever the header state, so no recycled values
        // remain.
        holder.txtDesc.setText(current.getCfDescName());
        holder.txtFarm.setText(current.getFarmName());
        holder.txtAge.setText(Helper.formatNumber(current.getChickAge(), currentLocale));
        holder.txtAvg.setText(Helper.formatNumber(current.getAvgWgh(), currentLocale));
        holder.txtQuantity.setText(Helper.formatNumber(current.getChickQty(), currentLocale));
        holder.txtWeight.setText(Helper.formatNumber(current.getChickWeight(), currentLocale));

        return row;
    }

    private static class PoultryHolder {
        TableRow rowDate;
        TextView txtDesc, txtSumQuantity, txtSumWeight;
        TextView txtFarm, txtAge, txtAvg, txtQuantity, txtWeight;
    }
}
