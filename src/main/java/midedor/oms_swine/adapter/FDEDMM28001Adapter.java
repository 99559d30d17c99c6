/*
 * Binds each Shrimp to a list row in one of two layouts, chosen by the tab value fixed at
 * construction. When tab is 1, the row shows the product name as a group title and two sub-rows,
 * one for the IN figures and one for the EX figures. Each sub-row is hidden when its three values
 * are all zero. For any other tab, the row hides the title and second sub-row and shows one line
 * with the product name, the IN weight, the EX weight and their sum. Row views are cached in a
 * ShrimpHolder kept in the row tag, so recycled rows skip the view lookups.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Shrimp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM28001Adapter extends ArrayAdapter<Shrimp> {
    /**
     * tab selects the row layout in getView: 1 gives the split IN/EX view, and any other value
     * gives the single-line summary.
     */
    private int itemLayoutId, tab;
    /**
     * This is the list handed to the ArrayAdapter superclass, and getView reads its items by
     * position.
     */
    private ArrayList<Shrimp> shrimp = null;
    private Context context;
    private Locale currentLocale;
    private SimpleDateFormat sdf;

    public FDEDMM28001Adapter(Context context, int layoutResourceId, ArrayList<Shrimp> projects, Locale currentLocale, int tab) {
        super(context, layoutResourceId, projects);
        this.itemLayoutId = layoutResourceId;
        this.context = context;
        this.shrimp = projects;
        this.currentLocale = currentLocale;
        this.sdf = Helper.getDateFormat(currentLocale.getLanguage());
        this.tab = tab;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ShrimpHolder holder;

        // Views are looked up only for a freshly inflated row; a recycled convertView already
        // carries the holder stored in its tag by this branch.
        if (row == null) {
            // The context must be an Activity, because the inflater is taken from it; any other
            // Context type fails this cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new ShrimpHolder();
            holder.txtMaster = (TextView) row.findViewById(R.id.masterWghText);
            holder.txtInner = (TextView) row.findViewById(R.id.innerWghText);
            holder.txtWgh = (TextView) row.findViewById(R.id.wghText);
            holder.titleType = (TextView) row.findViewById(R.id.productGroupTitle);
            holder.txtWarehouse = (TextView) row.findViewById(R.id.typeName);
            holder.txtMaster2 = (TextView) row.findViewById(R.id.masterWghText2);
            holder.txtInner2 = (TextView) row.findViewById(R.id.innerWghText2);
            holder.txtWgh2 = (TextView) row.findViewById(R.id.wghText2);
            holder.txtWarehouse2 = (TextView) row.findViewById(R.id.typeName);

            holder.rowProductGroup = (TableRow) row.findViewById(R.id.rowProductGroup);
            holder.row1 = (TableRow) row.findViewById(R.id.row1);
            holder.row2 = (TableRow) row.findViewById(R.id.row2);

            holder.img = (ImageView) row.findViewById(R.id.iconNext2);

            row.setTag(holder);
        } else {
            holder = (ShrimpHolder) row.getTag();
        }

        Shrimp sales = shrimp.get(position);
        if (tab == 1) {
            holder.titleType.setText(sales.getProductName());

            // The EX row is hidden only when all three EX values equal 0.0. The getters return
            // objects, so equals compares each against a boxed 0.0, and a nonzero value in any one
            // of them keeps the row shown.
            if (sales.getMasterEX().equals(0.0) && sales.getInnerEX().equals(0.0) && sales.getWghEX().equals(0.0)) {
                holder.row2.setVisibility(View.GONE);
            } else {
                holder.row2.setVisibility(View.VISIBLE);
                holder.txtMaster2.setText(Helper.formatNumber2(sales.getMasterEX(), currentLocale));
                holder.txtInner2.setText(Helper.formatNumber2(sales.getInnerEX(), currentLocale));
                holder.txtWgh2.setText(Helper.formatNumber(sales.getWghEX(), currentLocale));
                // When EX values are shown, the icon in that row appears only if the IN row will
                // be hidden below; for example, EX 5/2/10 with IN 0/0/0 gives a single row with
                // the icon.
                if (sales.getMasterIN().equals(0.0) && sales.getInnerIN().equals(0.0) && sales.getWghIN().equals(0.0)) {
                    holder.img.setVisibility(View.VISIBLE);
                } else {
                    holder.img.setVisibility(View.INVISIBLE);
                }
            }

            // This is the same all-zero test for the IN figures; when every value is zero, both
            // sub-rows end up hidden.
            if (sales.getMasterIN().equals(0.0) && sales.getInnerIN().equals(0.0) && sales.getWghIN().equals(0.0)) {
                holder.row1.setVisibility(View.GONE);

            } else {
                holder.row1.setVisibility(View.VISIBLE);
                // Master and inner counts go through formatNumber2 while the weight uses
                // formatNumber, the same split as in the EX row.
                holder.txtMaster.setText(Helper.formatNumber2(sales.getMasterIN(), currentLocale));
                holder.txtInner.setText(Helper.formatNumber2(sales.getInnerIN(), currentLocale));
                holder.txtWgh.setText(Helper.formatNumber(sales.getWghIN(), currentLocale));
            }

        } else {

            // The summary layout reuses row1 and its three text views, giving the row vertical
            // padding and indenting the name.
            holder.row1.setPadding(0, 30, 0, 30);
            holder.txtWarehouse.setPadding(40, 0, 0, 0);
            holder.rowProductGroup.setVisibility(View.GONE);
            holder.row2.setVisibility(View.GONE);

            holder.txtWarehouse.setText(sales.getProductName());
            // In this layout the master and inner columns hold the IN and EX weights rather than
            // counts.
            holder.txtMaster.setText(Helper.formatNumber2(sales.getWghIN(), currentLocale));
            holder.txtInner.setText(Helper.formatNumber2(sales.getWghEX(), currentLocale));
            // The third column is the EX plus IN weight; for example, 12.5 and 7.5 sum to 20.0
            // before formatting.
            holder.txtWgh.setText(Helper.formatNumber(sales.getWghEX() + sales.getWghIN(), currentLocale));
        }

        return row;
    }

    /**
     * This caches a row's views and is stored with setTag, so getView can find them again when the
     * row is reused.
     */
    static class ShrimpHolder {
        TextView txtMaster, txtInner, txtWgh, txtWarehouse, titleType;
        TextView txtMaster2, txtInner2, txtWgh2, txtWarehouse2, titleType2;
        ImageView img;
        TableRow rowProductGroup, row1, row2;
    }
}
