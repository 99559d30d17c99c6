/*
 * Fills list rows with one Shrimp each, showing the product name, the master and inner quantities,
 * and the stock weight scaled down by 1000. View references are looked up once per inflated row
 * and kept in a ShrimpHolder in the row tag for reuse.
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
import midedor.oms_swine.model.Shrimp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM28003Adapter extends ArrayAdapter<Shrimp> {
    private int itemLayoutId;

    private ArrayList<Shrimp> shrimpArrayList = null;
    private Context context;
    private Locale currentLocale;
    private SimpleDateFormat sdf;

    public FDEDMM28003Adapter(Context context, int layoutResourceId, ArrayList<Shrimp> projects, Locale currentLocale) {
        super(context, layoutResourceId, projects);
        this.itemLayoutId = layoutResourceId;
        this.context = context;
        this.shrimpArrayList = projects;
        this.currentLocale = currentLocale;
        this.sdf = Helper.getDateFormat(currentLocale.getLanguage());
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        ShrimpHolder holder;

        if (row == null) {
            // The inflater is taken from the context cast to Activity, so this adapter needs an
            // Activity context.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new ShrimpHolder();
            holder.txt01 = (TextView) row.findViewById(R.id.txt01);
            holder.txt02 = (TextView) row.findViewById(R.id.txt02);
            holder.txt03 = (TextView) row.findViewById(R.id.txt03);
            holder.txt04 = (TextView) row.findViewById(R.id.txt04);
            row.setTag(holder);
        } else {
            holder = (ShrimpHolder) row.getTag();
        }

        Shrimp sh = shrimpArrayList.get(position);
        // Dividing by 1000.0 keeps the fraction, so a stock weight of 2500 becomes 2.5. The result
        // is then formatted with formatNumber, while the quantities use formatNumber2.
        double weight = sh.getStockWgh() / 1000.0;
        holder.txt01.setText(sh.getProductName());
        holder.txt02.setText(Helper.formatNumber2(sh.getMasterQty(), currentLocale));
        holder.txt03.setText(Helper.formatNumber2(sh.getInnerQty(), currentLocale));
        holder.txt04.setText(Helper.formatNumber(weight, currentLocale));

        return row;
    }

    static class ShrimpHolder {
        TextView txt01, txt02, txt03, txt04;
    }
}
