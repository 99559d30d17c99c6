/*
 * Renders Shrimp stock rows grouped by their agin value. A header appears above the first item of
 * each run of equal agin values and shows the aging text with the sums of master quantity, inner
 * quantity and stock weight for every item in the list that shares that value. Each row's detail
 * line shows the group name and the item's own quantities. Rows are recycled through the holder
 * tag, and the header visibility is reset on every call.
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
import midedor.oms_swine.model.Shrimp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM50001Adapter extends ArrayAdapter<Shrimp> {
    private int itemLayoutId;
    private Context context;
    private ArrayList<Shrimp> shrimpArrayList = null;
    private Locale currentLocale;
    private SimpleDateFormat sdf;

    public FDEDMM50001Adapter(Context context, int layoutResourceId, ArrayList<Shrimp> shrimpArrayList, Locale currentLocale) {
        super(context, layoutResourceId, shrimpArrayList);
        this.itemLayoutId = layoutResourceId;
        this.context = context;
        this.shrimpArrayList = shrimpArrayList;
        this.currentLocale = currentLocale;
        sdf = Helper.getDateFormat(currentLocale.getLanguage());
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        WarehouseUtilHolder holder;
        // These stay 0 unless the header is shown for this position.
        double totalMasterQty = 0,
                totalInnerQty = 0,
                totalStockWgh = 0;
        boolean isShowTitle = false;

        if (row == null) {
            LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new WarehouseUtilHolder();
            holder.rowTitle = (TableRow) row.findViewById(R.id.rowTitle);
            holder.rowDetail = (TableRow) row.findViewById(R.id.rowDetail);
            holder.title01 = (TextView) row.findViewById(R.id.txt01Title);
            holder.title02 = (TextView) row.findViewById(R.id.txt02Title);
            holder.title03 = (TextView) row.findViewById(R.id.txt03Title);
            holder.title04 = (TextView) row.findViewById(R.id.txt04Title);
            holder.txt01 = (TextView) row.findViewById(R.id.txt01);
            holder.txt02 = (TextView) row.findViewById(R.id.txt02);
            holder.txt03 = (TextView) row.findViewById(R.id.txt03);
            holder.txt04 = (TextView) row.findViewById(R.id.txt04);

            row.setTag(holder);
        } else {
            holder = (WarehouseUtilHolder) row.getTag();
        }

        Shrimp data = shrimpArrayList.get(position);

        // Each branch sets visibility explicitly because a recycled row may have had the header
        // shown or hidden.
        if (position > 0) {
            // Example: agin values 1, 1, 2 show headers at positions 0 and 2 only.
            if (data.getAgin().equals(shrimpArrayList.get(position - 1).getAgin())) {
                isShowTitle = false;
                holder.rowTitle.setVisibility(View.GONE);
            } else {
                isShowTitle = true;
                holder.rowTitle.setVisibility(View.VISIBLE);
            }
        } else {
            isShowTitle = true;
            holder.rowTitle.setVisibility(View.VISIBLE);
        }

        if (isShowTitle) {
            // Three separate passes over the whole list, each filtered on this item's agin value,
            // so non-adjacent items with the same value are also counted.
            totalMasterQty = shrimpArrayList.stream()
                    .filter(item -> item.getAgin().equals(data.getAgin()))
                    .mapToDouble(item -> item.getMasterQty())
                    .sum();
            totalInnerQty = shrimpArrayList.stream()
                    .filter(item -> item.getAgin().equals(data.getAgin()))
                    .mapToDouble(item -> item.getInnerQty())
                    .sum();
            totalStockWgh = shrimpArrayList.stream()
                    .filter(item -> item.getAgin().equals(data.getAgin()))
                    .mapToDouble(item -> item.getStockWgh())
                    .sum();
            // The weight is scaled after summing; items of 1500 and 2500 give a header weight of
            // 4.
            totalStockWgh = (totalStockWgh / 1000);

            holder.title01.setText(data.getAgingStr());
            holder.title02.setText(Helper.formatNumber2(totalMasterQty, currentLocale));
            holder.title03.setText(Helper.formatNumber2(totalInnerQty, currentLocale));
            holder.title04.setText(Helper.formatNumber(totalStockWgh, currentLocale));
        }

        // totalStockWgh is reused for this item's own weight, also divided by 1000, after the
        // header has been filled.
        totalStockWgh = (data.getStockWgh() / 1000);
        holder.txt01.setText(data.getGroupName());
        holder.txt02.setText(Helper.formatNumber2(data.getMasterQty(), currentLocale));
        holder.txt03.setText(Helper.formatNumber2(data.getInnerQty(), currentLocale));
        holder.txt04.setText(Helper.formatNumber(totalStockWgh, currentLocale));

        return row;
    }

    /**
     * getView fills the title fields only for header rows, but fills the txt fields on every call.
     */
    static class WarehouseUtilHolder {
        TableRow rowTitle;
        TableRow rowDetail;
        TextView title01;
        TextView title02;
        TextView title03;
        TextView title04;
        TextView txt01;
        TextView txt02;
        TextView txt03;
        TextView txt04;
    }
}
