/*
 * Renders one flat row per Shrimp item, with the product name, master quantity, inner quantity and
 * stock weight divided by 1000. There is no grouping header. A holder stored as the row tag caches
 * the four text views so recycled rows skip the lookups.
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

public class FDEDMM50002Adapter extends ArrayAdapter<Shrimp> {
    private int itemLayoutId;
    private Context context;
    private ArrayList<Shrimp> shrimpArrayList = null;
    private Locale currentLocale;
    private SimpleDateFormat sdf;

    public FDEDMM50002Adapter(Context context, int layoutResourceId, ArrayList<Shrimp> shrimpArrayList, Locale currentLocale) {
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
        // Holds only the current item's weight, not a sum over several items.
        double totalStockWgh = 0;

        if (row == null) {
            LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new WarehouseUtilHolder();
            holder.rowDetail = (TableRow) row.findViewById(R.id.rowDetail);
            holder.txt01 = (TextView) row.findViewById(R.id.txt01);
            holder.txt02 = (TextView) row.findViewById(R.id.txt02);
            holder.txt03 = (TextView) row.findViewById(R.id.txt03);
            holder.txt04 = (TextView) row.findViewById(R.id.txt04);

            // Tagging the holder lets later calls for a recycled row reuse the found views.
            row.setTag(holder);
        } else {
            holder = (WarehouseUtilHolder) row.getTag();
        }

        Shrimp data = shrimpArrayList.get(position);
        // Example: a stock weight of 2500 is shown as 2.5.
        totalStockWgh = (data.getStockWgh() / 1000);
        holder.txt01.setText(data.getProductName());
        holder.txt02.setText(Helper.formatNumber2(data.getMasterQty(), currentLocale));
        holder.txt03.setText(Helper.formatNumber2(data.getInnerQty(), currentLocale));
        holder.txt04.setText(Helper.formatNumber(totalStockWgh, currentLocale));

        return row;
    }

    /**
     * Holds the detail row and its four text views for one list row.
     */
    static class WarehouseUtilHolder {
        TableRow rowDetail;
        TextView txt01;
        TextView txt02;
        TextView txt03;
        TextView txt04;
    }
}
