/*
 * Binds StockBalanceInEx items to rows that each show a title, a target and three weight figures,
 * and adds a group heading at the start of each run of items. On page 0 the heading comes from the
 * warehouse type and the title from the product category. On any other page the two roles are
 * swapped. Numbers are formatted by Helper.formatNumber with the locale given at construction.
 * Views are cached per row in a holder, and the context must be an Activity, because inflation
 * casts it.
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
import midedor.oms_swine.model.StockBalanceInEx;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM14002Adapter extends ArrayAdapter<StockBalanceInEx> {

    private Context context;
    private int itemLayoutId, page;
    private Locale currentLocale;
    private ArrayList<StockBalanceInEx> balances = null;

    public FDEDMM14002Adapter(Context context, int itemLayoutId, ArrayList<StockBalanceInEx> balances, Locale currentLocale, int page) {
        super(context, itemLayoutId, balances);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.balances = balances;
        this.currentLocale = currentLocale;
        this.page = page;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        StockBalanceInExHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new StockBalanceInExHolder();
            holder.txtCategory = row.findViewById(R.id.categoryTitle);
            holder.txtTarget = row.findViewById(R.id.targetTitle);
            holder.txtChill = row.findViewById(R.id.chillText);
            holder.txtFrozen = row.findViewById(R.id.frozenText);
            holder.txtFreezing = row.findViewById(R.id.freezingText);

            holder.txtWareHouse = row.findViewById(R.id.warehouseTitle);

            row.setTag(holder);
        } else {
            holder = (StockBalanceInExHolder) row.getTag();
        }

        final StockBalanceInEx balance = balances.get(position);

        String tons = context.getString(R.string.tons);

        if (page == 0) {

            String txtCategory;

            // "C" maps to the chill label, "F" to frozen, and any other code to freezing. A switch
            // on a null String throws, so the category must be non-null.
            switch (balance.getProductCat()) {
                case "C":
                    txtCategory = context.getString(R.string.chill);
                    break;
                case "F":
                    txtCategory = context.getString(R.string.frozen);
                    break;
                default:
                    txtCategory = context.getString(R.string.freezing);
                    break;
            }

            // The title reads "<category> (<tons>)".
            holder.txtCategory.setText(txtCategory + " (" + tons + ")");

            // The target line reads "<target label> < <formatted target>".
            holder.txtTarget.setText(context.getString(R.string.target) + " < "
                    + Helper.formatNumber(balance.getStockTarget(), currentLocale));

            // The three views show getWghRM, getWghFG and getWghTotal, in that order.
            holder.txtChill.setText(Helper.formatNumber(balance.getWghRM(), currentLocale));
            holder.txtFrozen.setText(Helper.formatNumber(balance.getWghFG(), currentLocale));
            holder.txtFreezing.setText(Helper.formatNumber(balance.getWghTotal(), currentLocale));

            // Only an exact "IN" gets the stock-in label; every other value, including "in", gets
            // stock-ex.
            if (balance.getWarehouseType().equals("IN")){
                holder.txtWareHouse.setText(context.getString(R.string.stock_in));
            }else {
                holder.txtWareHouse.setText(context.getString(R.string.stock_ex));
            }

            // The heading shows at position 0 and wherever the warehouse type differs from the
            // previous item. Types IN, IN, EX show headings at rows 0 and 2. If items of one type
            // are not adjacent, the heading repeats at each new run. Visibility is set on every
            // path because rows are recycled.
            if (position > 0) {
                if (balance.getWarehouseType().equals(balances.get(position - 1).getWarehouseType())) {
                    holder.txtWareHouse.setVisibility(View.GONE);
                } else {
                    holder.txtWareHouse.setVisibility(View.VISIBLE);
                }
            } else {
                holder.txtWareHouse.setVisibility(View.VISIBLE);
            }
        } else {

            String txtCategory, warehouse;

            switch (balance.getProductCat()) {
                case "C":
                    txtCategory = context.getString(R.string.chill);
                    break;
                case "F":
                    txtCategory = context.getString(R.string.frozen);
                    break;
                default:
                    txtCategory = context.getString(R.string.freezing);
                    break;
            }

            if (balance.getWarehouseType().equals("IN")){
                warehouse = context.getString(R.string.stock_in);
            }else {
                warehouse = context.getString(R.string.stock_ex);
            }

            // On this page the title carries the warehouse label, and the category label moves to
            // the heading view set below.
            holder.txtCategory.setText(warehouse + " (" + tons + ")");

            holder.txtTarget.setText(context.getString(R.string.target) + " < "
                    + Helper.formatNumber(balance.getStockTarget(), currentLocale));

            holder.txtChill.setText(Helper.formatNumber(balance.getWghRM(), currentLocale));
            holder.txtFrozen.setText(Helper.formatNumber(balance.getWghFG(), currentLocale));
            holder.txtFreezing.setText(Helper.formatNumber(balance.getWghTotal(), currentLocale));

            holder.txtWareHouse.setText(txtCategory);

            // Grouping works as on page 0 but compares product category codes, so C, C, F shows
            // headings at rows 0 and 2.
            if (position > 0) {
                if (balance.getProductCat().equals(balances.get(position - 1).getProductCat())) {
                    holder.txtWareHouse.setVisibility(View.GONE);
                } else {
                    holder.txtWareHouse.setVisibility(View.VISIBLE);
                }
            } else {
                holder.txtWareHouse.setVisibility(View.VISIBLE);
            }
        }

        return row;
    }

    static class StockBalanceInExHolder {
        TextView txtCategory, txtTarget;
        TextView txtChill, txtFrozen, txtFreezing;
        TextView txtWareHouse;
    }
}
