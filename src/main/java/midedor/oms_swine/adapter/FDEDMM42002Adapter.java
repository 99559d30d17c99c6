/*
 * Builds list rows for ShrimpCost entries that each carry their own list of cost lines. The header
 * shows farm name, house code and scaled weight, and a nested LinearLayout below it holds a total
 * line followed by one line per child cost. getView reuses recycled rows through the holder stored
 * as the row tag, fills the header, then empties and refills the nested layout. setRowDetail
 * inflates and fills each nested line, including the total, which is a synthesized ShrimpCost
 * built from the children's sums.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.ShrimpCost;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FDEDMM42002Adapter extends ArrayAdapter<ShrimpCost> {
    private int itemLayoutId;
    private Context context;
    /**
     * The same list handed to ArrayAdapter; getView reads the item for each position straight from
     * it.
     */
    private ArrayList<ShrimpCost> shrimpCosts = null;
    private Locale currentLocale;

    public FDEDMM42002Adapter(Context context, int layoutResourceId, ArrayList<ShrimpCost> shrimpCosts, Locale currentLocale) {
        super(context, layoutResourceId, shrimpCosts);
        this.itemLayoutId = layoutResourceId;
        this.context = context;
        this.shrimpCosts = shrimpCosts;
        this.currentLocale = currentLocale;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ShrimpCostHolder holder;

        if (row == null) {
            // The context given to the constructor has to be an Activity, because it is cast to
            // one here to reach its layout inflater.
            LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new ShrimpCostHolder();
            holder.txtFarm = (TextView) row.findViewById(R.id.farmText);
            holder.txtHouse = (TextView) row.findViewById(R.id.pondText);
            holder.txtWgh = (TextView) row.findViewById(R.id.wghText);
            holder.detailView = (LinearLayout) row.findViewById(R.id.detailView);

            // Storing the holder as the tag lets a recycled row skip the findViewById lookups on
            // later calls.
            row.setTag(holder);
        } else {
            holder = (ShrimpCostHolder) row.getTag();
        }

        ShrimpCost data = shrimpCosts.get(position);
        holder.txtFarm.setText(data.getFarmName());
        holder.txtHouse.setText(data.getHouseCode());
        // The weight is divided by 1000 before formatting, so 25000 is shown as 25.
        double farmWgh = (data.getFarmWgh() / 1000);
        holder.txtWgh.setText(Helper.formatNumber(farmWgh, currentLocale));

        List<ShrimpCost> shrimpCostList = data.getShrimpCostList();
        // A recycled row still holds the nested lines of the item it showed before, so they are
        // removed first; otherwise lines from several items would pile up in one row.
        holder.detailView.removeAllViews();

        // Total
        double total = shrimpCostList.stream().mapToDouble(item -> item.getExpenseAmount()).sum();
        double totalStd = shrimpCostList.stream().mapToDouble(item -> item.getStdExpense()).sum();
        // The total line uses the localized total label, the summed expense, the first child's
        // farm weight and the summed standard expense, so it is rendered by setRowDetail exactly
        // like a child line.
        ShrimpCost totalShrimpCost = new ShrimpCost(getContext().getString(R.string.total),
                total, shrimpCostList.get(0).getFarmWgh(), totalStd);
        View rowDetailTotal = setRowDetail(totalShrimpCost);
        holder.detailView.addView(rowDetailTotal);

        // Children are appended after the total line in list order.
        for (int i = 0; i < shrimpCostList.size(); i++) {
            // Reusing data here does not affect the header, which was filled before the loop.
            data = shrimpCostList.get(i);
            View rowDetail = setRowDetail(data);
            holder.detailView.addView(rowDetail);
        }

        return row;
    }

    /**
     * Inflates one lv42004_cell and fills five columns: name, expense divided by 1000, price as
     * expense over farm weight, standard expense, and standard minus price. Example: expense
     * 50000, weight 1000 and standard 45 show 50, 50, 45 and -5 in red.
     */
    private View setRowDetail(ShrimpCost data) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.lv42004_cell, null);

        // This holder is only a local grouping of the cell's views and is never set as a tag.
        ShrimpCostHolder detailHolder = new ShrimpCostHolder();
        detailHolder.txt01 = (TextView) rowView.findViewById(R.id.txt01);
        detailHolder.txt02 = (TextView) rowView.findViewById(R.id.txt02);
        detailHolder.txt03 = (TextView) rowView.findViewById(R.id.txt03);
        detailHolder.txt04 = (TextView) rowView.findViewById(R.id.txt04);
        detailHolder.txt05 = (TextView) rowView.findViewById(R.id.txt05);

        double expenseAmount = (data.getExpenseAmount() / 1000);
        double price = 0;
        // With a farm weight of 0 the price stays 0, so the difference equals the standard
        // expense.
        if (data.getFarmWgh() != 0) {
            price = (data.getExpenseAmount() / data.getFarmWgh());
        }
        double diff = (data.getStdExpense() - price);

        detailHolder.txt01.setText(data.getChickName());
        detailHolder.txt02.setText(Helper.formatNumber(expenseAmount, currentLocale));
        detailHolder.txt03.setText(Helper.formatNumber(price, currentLocale));
        detailHolder.txt04.setText(Helper.formatNumber(data.getStdExpense(), currentLocale));
        detailHolder.txt05.setText(Helper.formatNumber(diff, currentLocale));
        // A difference of exactly 0 is shown in green.
        if (diff < 0) {
            detailHolder.txt05.setTextColor(getContext().getColor(R.color.red));
        } else {
            detailHolder.txt05.setTextColor(getContext().getColor(R.color.green));
        }
        return rowView;
    }

    /**
     * getView uses the farm, house, weight and detail-layout fields, while setRowDetail uses only
     * txt01 to txt05.
     */
    static class ShrimpCostHolder {
        TextView txtFarm;
        TextView txtHouse;
        TextView txtWgh;
        LinearLayout detailView;
        TextView txt01;
        TextView txt02;
        TextView txt03;
        TextView txt04;
        TextView txt05;
    }
}
