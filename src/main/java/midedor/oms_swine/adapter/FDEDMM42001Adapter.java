/*
 * Binds ShrimpCost records to rows, each holding a summary line and a nested detail list built
 * from the record's child list. The summary shows the date formatted with the caller's date
 * format, the expense amount divided by 1000, the expense per unit of farm weight, the sum of the
 * children's standard expense, and that standard minus the per-weight expense. setRowDetail
 * computes the same figures for each child from its own fields. A negative difference turns red,
 * and zero or more turns green.
 */
package midedor.oms_swine.adapter;

import android.annotation.SuppressLint;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FDEDMM42001Adapter extends ArrayAdapter<ShrimpCost> {

    private Context context;
    private int itemLayoutId;
    private SimpleDateFormat sdf;
    private Locale currentLocale;

    private ArrayList<ShrimpCost> shrimpCosts = null;

    /**
     * Unlike the other adapters, this one takes its date format from the caller, and it is used
     * for each row's date.
     */
    public FDEDMM42001Adapter(Context context,
                              int itemLayoutId,
                              ArrayList<ShrimpCost> shrimpCosts,
                              Locale currentLocale,
                              SimpleDateFormat sdf) {
        super(context, itemLayoutId, shrimpCosts);

        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.shrimpCosts = shrimpCosts;
        this.currentLocale = currentLocale;
        this.sdf = sdf;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ShrimpCostHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new ShrimpCostHolder();
            holder.txtDate = row.findViewById(R.id.dateText);
            holder.txtAmount1 = row.findViewById(R.id.amount1Text);
            holder.txtAmount2 = row.findViewById(R.id.amount2Text);
            holder.txtAmount3 = row.findViewById(R.id.amount3Text);
            holder.txtAmount4 = row.findViewById(R.id.amount4Text);
            holder.detailView = row.findViewById(R.id.detailView);

            row.setTag(holder);
        } else {
            holder = (ShrimpCostHolder) row.getTag();
        }

        ShrimpCost shrimpCost = shrimpCosts.get(position);

        holder.txtDate.setText(sdf.format(shrimpCost.getCrpDate()));

        // Example: expense 250000 and farmWgh 5000 give an amount of 250 and a per-weight expense
        // of 50.
        double expenseAmount = shrimpCost.getExpenseAmount() / 1000;
        double expensePerGram = 0;

        // When farmWgh is zero, the per-weight expense stays 0 and no division happens, so the
        // difference then equals the whole standard expense.
        if (shrimpCost.getFarmWgh() != 0) {
            expensePerGram = shrimpCost.getExpenseAmount() / shrimpCost.getFarmWgh();
        }

        // The standard side is summed from the children, but the actual per-weight side comes from
        // the parent's own expense and weight. Example: child standards 30 and 25 give 55, and
        // with 50 per weight the difference is 5 in green.
        double stdExpense = shrimpCost.getShrimpCostList().stream().mapToDouble(ShrimpCost::getStdExpense).sum();

        double diff = stdExpense - expensePerGram;

        holder.txtAmount1.setText(Helper.formatNumber(expenseAmount, currentLocale));
        holder.txtAmount2.setText(Helper.formatNumber(expensePerGram, currentLocale));
        holder.txtAmount3.setText(Helper.formatNumber(stdExpense, currentLocale));
        holder.txtAmount4.setText(Helper.formatNumber(diff, currentLocale));

        if (diff < 0) {
            holder.txtAmount4.setTextColor(getContext().getColor(R.color.red));
        } else {
            holder.txtAmount4.setTextColor(getContext().getColor(R.color.green));
        }

        List<ShrimpCost> shrimpCostList = shrimpCost.getShrimpCostList();

        // A recycled row still holds the detail views of its earlier position. Clearing them first
        // stops them from stacking up. New detail views are inflated on every call.
        holder.detailView.removeAllViews();
        for (int i = 0; i < shrimpCostList.size(); i++) {
            ShrimpCost costChild = shrimpCostList.get(i);

            View itemView = setRowDetail(costChild);
            holder.detailView.addView(itemView);
        }

        return row;
    }

    /**
     * Inflates one detail view for a child with no parent, so the XML root's layout params are
     * ignored until addView attaches it. Only the txt01 to txt05 fields of a fresh holder are
     * used, and the holder is not kept as a tag.
     */
    private View setRowDetail(final ShrimpCost shrimpCost) {

        LayoutInflater layoutInflater =
                (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @SuppressLint("InflateParams")
        View detailRow = layoutInflater.inflate(R.layout.lv42002_cell, null);

        ShrimpCostHolder costHolder = new ShrimpCostHolder();
        costHolder.txt01 = detailRow.findViewById(R.id.txt01);
        costHolder.txt02 = detailRow.findViewById(R.id.txt02);
        costHolder.txt03 = detailRow.findViewById(R.id.txt03);
        costHolder.txt04 = detailRow.findViewById(R.id.txt04);
        costHolder.txt05 = detailRow.findViewById(R.id.txt05);

        double costAmount = shrimpCost.getExpenseAmount() / 1000;
        double costPerGram = 0;

        if (shrimpCost.getFarmWgh() != 0) {
            costPerGram = shrimpCost.getExpenseAmount() / shrimpCost.getFarmWgh();
        }

        // Unlike the summary line, the child's own stdExpense is used directly. The same
        // zero-weight rule applies: costPerGram stays 0 and costDiff equals stdExpense.
        double costDiff = shrimpCost.getStdExpense() - costPerGram;

        costHolder.txt01.setText(shrimpCost.getChickName());
        costHolder.txt02.setText(Helper.formatNumber(costAmount, currentLocale));
        costHolder.txt03.setText(Helper.formatNumber(costPerGram, currentLocale));
        costHolder.txt04.setText(Helper.formatNumber(shrimpCost.getStdExpense(), currentLocale));
        costHolder.txt05.setText(Helper.formatNumber(costDiff, currentLocale));

        // Zero counts as green here, the same as in the summary line.
        if (costDiff < 0) {
            costHolder.txt05.setTextColor(getContext().getColor(R.color.red));
        } else {
            costHolder.txt05.setTextColor(getContext().getColor(R.color.green));
        }

        return detailRow;
    }


    static class ShrimpCostHolder {
        TextView txtDate, txtAmount1, txtAmount2, txtAmount3, txtAmount4;
        TextView txt01, txt02, txt03, txt04, txt05;
        LinearLayout detailView;
    }
}
