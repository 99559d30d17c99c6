/*
 * Renders each Estimate as a row with product name, stock, production and order weights, and the
 * surplus or shortfall of stock plus production against the order. The difference is colored red
 * when negative and green otherwise. Rows are recycled through the holder tag, but the views are
 * looked up again on each call.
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
import midedor.oms_swine.model.Estimate;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM47002Adapter extends ArrayAdapter<Estimate> {
    private int itemLayoutId;
    private Context context;
    private ArrayList<Estimate> estimateList = null;
    private Locale currentLocale;

    public FDEDMM47002Adapter(Context context, int layoutResourceId, ArrayList<Estimate> estimateList, Locale currentLocale) {
        super(context, layoutResourceId, estimateList);
        this.itemLayoutId = layoutResourceId;
        this.context = context;
        this.estimateList = estimateList;
        this.currentLocale = currentLocale;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        EstimateHolder holder;

        if (row == null) {
            LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            // The holder is created empty and filled by the lookups below on every call.
            holder = new EstimateHolder();
            row.setTag(holder);
        } else {
            holder = (EstimateHolder) row.getTag();
        }

        Estimate data = estimateList.get(position);
        // Looking the views up on every call keeps new and recycled rows working the same way.
        holder.txt01 = (TextView) row.findViewById(R.id.txt01);
        holder.txt02 = (TextView) row.findViewById(R.id.txt02);
        holder.txt03 = (TextView) row.findViewById(R.id.txt03);
        holder.txt04 = (TextView) row.findViewById(R.id.txt04);
        holder.txt05 = (TextView) row.findViewById(R.id.txt05);

        double stockWgh = data.getStockWgh();
        double orderWgh = data.getOrderWgh();
        double produceWgh = data.getProductionWgh();
        // Example: stock 30, production 50 and order 100 give -20, which is shown in red.
        double diff = ((stockWgh + produceWgh) - orderWgh);

        holder.txt01.setText(data.getProductName());
        holder.txt02.setText(Helper.formatNumber(stockWgh, currentLocale));
        holder.txt03.setText(Helper.formatNumber(produceWgh, currentLocale));
        holder.txt04.setText(Helper.formatNumber(orderWgh, currentLocale));
        holder.txt05.setText(Helper.formatNumber(diff, currentLocale));
        // A difference of exactly 0 falls to the green branch.
        if (diff < 0) {
            holder.txt05.setTextColor(getContext().getColor(R.color.red));
        } else {
            holder.txt05.setTextColor(getContext().getColor(R.color.green));
        }

        return row;
    }

    /**
     * getView assigns only txt01 to txt05.
     */
    static class EstimateHolder {
        TextView textGroup;
        TextView textStock;
        TextView textProduce;
        TextView textOrder;
        TextView textDiff;
        TextView txt01;
        TextView txt02;
        TextView txt03;
        TextView txt04;
        TextView txt05;
    }
}
