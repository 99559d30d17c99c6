/*
 * Renders warehouse utilisation rows, each row with a header that is shown only above the first
 * item of a run of items with the same room. The header totals pallet capacity and stock quantity
 * over every item in the list with that room, then derives the free space and fill percentage. The
 * detail part applies the same arithmetic to the item alone. The page value picks the labels: the
 * header names the room, zone or zone and lock, and the detail names the zone, lock or pallet one
 * level below. Items of one room have to be adjacent for each room to get a single header.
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
import midedor.oms_swine.model.WarehouseUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM49001Adapter extends ArrayAdapter<WarehouseUtil> {
    private int itemLayoutId;
    private Context context;
    private ArrayList<WarehouseUtil> warehouseUtils = null;
    private Locale currentLocale;
    private SimpleDateFormat sdf;
    /**
     * Expected to be 1, 2 or 3; any other value matches no case in getView, so neither
     * first-column text is set.
     */
    private int page = 0;

    public FDEDMM49001Adapter(Context context, int layoutResourceId,
                              ArrayList<WarehouseUtil> warehouseUtils,
                              Locale currentLocale,
                              int page) {
        super(context, layoutResourceId, warehouseUtils);
        this.itemLayoutId = layoutResourceId;
        this.context = context;
        this.warehouseUtils = warehouseUtils;
        this.currentLocale = currentLocale;
        sdf = Helper.getDateFormat(currentLocale.getLanguage());
        this.page = page;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        WarehouseUtilHolder holder;
        int palletCap, stockQty, free;
        double fill;
        // Set from comparing this item's room with the previous item's room.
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
            holder.title05 = (TextView) row.findViewById(R.id.txt05Title);
            holder.txt01 = (TextView) row.findViewById(R.id.txt01);
            holder.txt02 = (TextView) row.findViewById(R.id.txt02);
            holder.txt03 = (TextView) row.findViewById(R.id.txt03);
            holder.txt04 = (TextView) row.findViewById(R.id.txt04);
            holder.txt05 = (TextView) row.findViewById(R.id.txt05);

            row.setTag(holder);
        } else {
            holder = (WarehouseUtilHolder) row.getTag();
        }

        WarehouseUtil data = warehouseUtils.get(position);

        // Example: rooms A, A, B show the header at positions 0 and 2 and hide it at position 1.
        if (position > 0) {
            if (data.getRoom().equals(warehouseUtils.get(position - 1).getRoom())) {
                isShowTitle = false;
            } else {
                isShowTitle = true;
            }
        } else {
            isShowTitle = true;
        }

        if (isShowTitle) {
            // Visibility is set in both branches because a recycled row may still carry the other
            // state.
            holder.rowTitle.setVisibility(View.VISIBLE);
            // The filter runs over the whole list, so a room that appears in two separate runs
            // shows the combined total in both headers.
            palletCap = warehouseUtils.stream()
                    .filter(item -> item.getRoom().equals(data.getRoom()))
                    .mapToInt(item -> item.getPalletCapacity())
                    .sum();
            stockQty = warehouseUtils.stream()
                    .filter(item -> item.getRoom().equals(data.getRoom()))
                    .mapToInt(item -> item.getStockQty())
                    .sum();
            // Example: capacity 100 and stock 75 give free 25 and fill 75 percent.
            free = palletCap - stockQty;
            // Multiplying by 100.0 makes the division floating-point, so stock 2 of capacity 3
            // gives 66.67 rather than 66.
            fill = (stockQty * 100.0) / palletCap;

            // Page 1 shows the localized warehouse label followed by the room, page 2 shows the
            // zone, and page 3 shows zone and lock number joined by a dash.
            switch (page) {
                case 1:
                    holder.title01.setText(getContext().getString(R.string.warehouse_06) + " " + data.getRoom());
                    break;
                case 2:
                    holder.title01.setText(data.getZone());
                    break;
                case 3:
                    holder.title01.setText(data.getZone() + "-" + data.getLockNo());
                    break;
            }
            holder.title02.setText(Helper.formatNumber(palletCap, currentLocale));
            holder.title03.setText(Helper.formatNumber(stockQty, currentLocale));
            holder.title04.setText(Helper.formatNumber(free, currentLocale));
            holder.title05.setText(Helper.formatNumber2(fill, currentLocale) + "%");
        } else {
            holder.rowTitle.setVisibility(View.GONE);
        }

        // The header locals are reused for this item's own capacity, stock, free space and fill.
        palletCap = data.getPalletCapacity();
        stockQty = data.getStockQty();
        free = palletCap - stockQty;
        fill = (stockQty * 100.0) / palletCap;

        // The detail label sits one level below the header label: the zone on page 1, the lock
        // number on page 2 and the pallet number on page 3.
        switch (page) {
            case 1:
                holder.txt01.setText(data.getZone());
                break;
            case 2:
                holder.txt01.setText(data.getLockNo());
                break;
            case 3:
                holder.txt01.setText(data.getPalletNo());
                break;
        }

        holder.txt02.setText(Helper.formatNumber(palletCap, currentLocale));
        holder.txt03.setText(Helper.formatNumber(stockQty, currentLocale));
        holder.txt04.setText(Helper.formatNumber(free, currentLocale));
        holder.txt05.setText(Helper.formatNumber2(fill, currentLocale) + "%");
        return row;
    }

    /**
     * Caches the header and detail views of a row so a recycled row can be refilled without new
     * lookups.
     */
    static class WarehouseUtilHolder {
        TableRow rowTitle;
        TableRow rowDetail;
        TextView title01;
        TextView title02;
        TextView title03;
        TextView title04;
        TextView title05;
        TextView txt01;
        TextView txt02;
        TextView txt03;
        TextView txt04;
        TextView txt05;
    }
}
