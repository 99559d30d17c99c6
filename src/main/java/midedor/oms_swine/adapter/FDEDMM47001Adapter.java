/*
 * Renders each Estimate as a row with the group name and its stock, production and order weights,
 * plus an arrow icon. The icon is chosen from the percentage by which stock plus production is
 * above or below the order weight. Recycled rows keep their holder through the row tag, but the
 * views are looked up again on every call.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Estimate;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM47001Adapter extends ArrayAdapter<Estimate> {
    private int itemLayoutId;
    private Context context;
    private ArrayList<Estimate> estimateList = null;
    private Locale currentLocale;

    public FDEDMM47001Adapter(Context context, int layoutResourceId, ArrayList<Estimate> estimateList, Locale currentLocale) {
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

            // The new holder starts empty; its fields are filled below on every call, whether or
            // not the row was recycled.
            holder = new EstimateHolder();
            row.setTag(holder);
        } else {
            holder = (EstimateHolder) row.getTag();
        }

        Estimate data = estimateList.get(position);
        // These lookups run for both new and recycled rows, so the holder only carries the views
        // through this call.
        holder.txt01 = (TextView) row.findViewById(R.id.txt01);
        holder.txt02 = (TextView) row.findViewById(R.id.txt02);
        holder.txt03 = (TextView) row.findViewById(R.id.txt03);
        holder.txt04 = (TextView) row.findViewById(R.id.txt04);
        holder.arrowImg = (ImageView) row.findViewById(R.id.iconArrow);

        double stockWgh = data.getStockWgh();
        double orderWgh = data.getOrderWgh();
        double produceWgh = data.getProductionWgh();
        // Example: stock 40, production 70 and order 100 give (110 - 100) / 100 * 100 = 10
        // percent.
        double diffPercent = ((stockWgh + produceWgh) - orderWgh) / orderWgh * 100;

        holder.txt01.setText(data.getPG2Name());
        holder.txt02.setText(Helper.formatNumber(stockWgh, currentLocale));
        holder.txt03.setText(Helper.formatNumber(produceWgh, currentLocale));
        holder.txt04.setText(Helper.formatNumber(orderWgh, currentLocale));
        // Bands: above 5 gives up_red, 0 to 5 gives up_green, above -5 but below 0 gives
        // down_green, and -5 or lower gives down_red. So 10 gives up_red, -3 gives down_green and
        // exactly -5 gives down_red.
        if (diffPercent > 5) {
            holder.arrowImg.setImageResource(R.drawable.up_red);
        } else if (diffPercent >= 0) {
            holder.arrowImg.setImageResource(R.drawable.up_green);
        } else if (diffPercent > -5) {
            holder.arrowImg.setImageResource(R.drawable.down_green);
        } else {
            holder.arrowImg.setImageResource(R.drawable.down_red);
        }

        return row;
    }

    /**
     * getView assigns only txt01 to txt04 and arrowImg.
     */
    static class EstimateHolder {
        TextView txt01;
        TextView txt02;
        TextView txt03;
        TextView txt04;
        TextView txt05;
        TextView textGroup;
        TextView textStock;
        TextView textProduce;
        TextView textOrder;
        TextView textDiff;
        LinearLayout detailView;
        ImageView arrowImg;
    }
}
