/*
 * Renders a Yield list in which each item is either a detail line or a subtotal line, depending on
 * whether its group yield equals "total". Both layouts live in one inflated row, and getView shows
 * one and hides the other, so a recycled row can switch between kinds. Total lines show the
 * localized total label with the main group name, the stock weight and the actual yield. Detail
 * lines show the name, stock weight, standard yield and actual yield.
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
import midedor.oms_swine.model.Yield;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM11003Adapter extends ArrayAdapter<Yield> {

    private Context context;
    private int itemLayoutId;
    private ArrayList<Yield> yields = null;

    private Locale currentLocale;

    public FDEDMM11003Adapter(Context context, int itemLayoutId, ArrayList<Yield> objects, Locale currentLocale) {
        super(context, itemLayoutId, objects);

        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.yields = objects;
        this.currentLocale = currentLocale;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        YieldHolder holder;

        // A new row is inflated only when none is recycled; both TableRows and all their cells are
        // looked up once and kept in the holder.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new YieldHolder();
            holder.rowDetail = (TableRow) row.findViewById(R.id.rowDetail);
            holder.txtProduct = (TextView) row.findViewById(R.id.productText);
            holder.txtWeight = (TextView) row.findViewById(R.id.weightText);
            holder.txtStdYield = (TextView) row.findViewById(R.id.stdYiedText);
            holder.txtYield = (TextView) row.findViewById(R.id.yieldText);

            holder.rowTotal = (TableRow) row.findViewById(R.id.rowTotal);
            holder.txtTotal = (TextView) row.findViewById(R.id.totalText);
            holder.txtSumWeight = (TextView) row.findViewById(R.id.weightSumText);
            holder.txtSumStd = (TextView) row.findViewById(R.id.stdSumText);
            holder.txtSumAct = (TextView) row.findViewById(R.id.actSumText);

            row.setTag(holder);
        }
        else {
            holder = (YieldHolder) row.getTag();
        }

        Yield y = yields.get(position);
        // The match is exact and case-sensitive, and getGroupYield must not be null; an item whose
        // group yield is "Total" would be drawn as a detail row.
        if (y.getGroupYield().equals("total")) {
            holder.rowDetail.setVisibility(View.GONE);
            holder.rowTotal.setVisibility(View.VISIBLE);

            // The label is the total string resource followed by a space and the main group name.
            holder.txtTotal.setText(getContext().getString(R.string.total) + " " + y.getMainGroupYieldName());

            holder.txtSumWeight.setText(Helper.formatNumber(y.getStockWgh(), currentLocale));
            // Total rows have no standard yield, so the cell is cleared rather than left holding
            // text from a recycled row.
            holder.txtSumStd.setText("");
            holder.txtSumAct.setText(Helper.formatNumber(y.getYield(), currentLocale));
        }
        else {
            // Both visibilities are set in each branch because the recycled row may last have been
            // the other kind.
            holder.rowDetail.setVisibility(View.VISIBLE);
            holder.rowTotal.setVisibility(View.GONE);

            holder.txtProduct.setText(y.getGroupYieldName());
            holder.txtWeight.setText(Helper.formatNumber(y.getStockWgh(), currentLocale));
            holder.txtStdYield.setText(Helper.formatNumber(y.getStdYield(), currentLocale));
            holder.txtYield.setText(Helper.formatNumber(y.getYield(), currentLocale));
        }

        return row;
    }

    /**
     * Holds both the detail and the total TableRow together with their cells.
     */
    static class YieldHolder {
        TableRow rowDetail;
        TextView txtProduct;
        TextView txtWeight;
        TextView txtStdYield;
        TextView txtYield;

        TableRow rowTotal;
        TextView txtTotal;
        TextView txtSumWeight;
        TextView txtSumStd;
        TextView txtSumAct;
    }
}
