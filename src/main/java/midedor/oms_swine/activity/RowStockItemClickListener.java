/*
 * Forwards each item click on a row-stock list to the owning activity's rowStockItemClick,
 * together with eight objects captured when the listener was built: the warehouse and aging
 * adapters and lists, the stock map, holder and list. Keeping these references in final fields
 * lets the click handler reach them without the activity having to store them.
 */
package midedor.oms_swine.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;
import java.util.List;

final class RowStockItemClickListener implements AdapterView.OnItemClickListener {

    private final FDEDMM16002Activity activity;
    private final FDEDMM16002Activity.WarehouseAdapter warehouseAdapter;
    private final List warehouseList;
    private final HashMap stockMap;
    private final List agingList;
    private final FDEDMM16002Activity.AgingAdapter agingAdapter;
    private final FDEDMM16002Activity.StockHolder stockHolder;
    private final List stockList;

    RowStockItemClickListener(FDEDMM16002Activity activity, FDEDMM16002Activity.WarehouseAdapter warehouseAdapter, List warehouseList, HashMap stockMap, List agingList, FDEDMM16002Activity.AgingAdapter agingAdapter, FDEDMM16002Activity.StockHolder stockHolder, List stockList) {
        this.activity = activity;
        this.warehouseAdapter = warehouseAdapter;
        this.warehouseList = warehouseList;
        this.stockMap = stockMap;
        this.agingList = agingList;
        this.agingAdapter = agingAdapter;
        this.stockHolder = stockHolder;
        this.stockList = stockList;
    }

    @Override
    public void onItemClick(final AdapterView adapterView, final View view, final int n, final long l) {
        // Passes the captured references first and the four click arguments last, in the order the
        // activity method expects.
        activity.rowStockItemClick(warehouseAdapter, warehouseList, stockMap, agingList, agingAdapter, stockHolder, stockList, adapterView, view, n, l);
    }
}
