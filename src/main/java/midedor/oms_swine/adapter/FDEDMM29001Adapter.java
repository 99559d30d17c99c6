/*
 * Shows sale entries in a list grouped by month. Each getView call first sorts the shared list so
 * that later getSalDoc values come first. A date header then appears on a row only when its month
 * differs from the previous row's month. The header carries totals of weight, master and inner
 * quantities and net amount over every entry in the same month. Each row also shows its own
 * figures, with the first entry's unit appended to both amount columns.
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
import midedor.oms_swine.model.SaleShrimp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class FDEDMM29001Adapter extends ArrayAdapter<SaleShrimp> {
    private int itemLayoutId;

    /**
     * This is the list given to the superclass; getView reorders it in place and reads the rows
     * and month totals from it.
     */
    private ArrayList<SaleShrimp> sale = null;
    private Context context;
    private Locale currentLocale;
    private SimpleDateFormat sdf;

    public FDEDMM29001Adapter(Context context, int layoutResourceId, ArrayList<SaleShrimp> projects, Locale currentLocale) {
        super(context, layoutResourceId, projects);
        this.itemLayoutId = layoutResourceId;
        this.context = context;
        this.sale = projects;
        this.currentLocale = currentLocale;
        this.sdf = Helper.getDateFormat(currentLocale.getLanguage());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ShrimpHolder holder;

        if (row == null) {
            // The inflater comes from the context cast to Activity, so this adapter needs an
            // Activity context.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new ShrimpHolder();

            holder.dateTitle = (TextView) row.findViewById(R.id.dateText);
            holder.txtMaster = (TextView) row.findViewById(R.id.masText);
            holder.txtInner = (TextView) row.findViewById(R.id.inText);
            holder.txtWgh = (TextView) row.findViewById(R.id.wghText);
            holder.txtAmount = (TextView) row.findViewById(R.id.mText);
            holder.txtSumMaster = (TextView) row.findViewById(R.id.sumMas);
            holder.txtSumInner = (TextView) row.findViewById(R.id.sumIn);
            holder.txtSumWgh = (TextView) row.findViewById(R.id.sumWgh);
            holder.txtSumAmount = (TextView) row.findViewById(R.id.sumM);
            holder.txtName = (TextView) row.findViewById(R.id.typeText);
            holder.rowDate = (TableRow) row.findViewById(R.id.rowDate);
            row.setTag(holder);
        } else {
            holder = (ShrimpHolder) row.getTag();
        }

        // The sort runs on every call and rearranges the list the adapter holds, so position
        // always indexes the newest-first order. The comparator compares its second argument with
        // its first to get the descending order.
        Collections.sort(sale, new Comparator<SaleShrimp>() {
            @Override
            public int compare(final SaleShrimp object1, final SaleShrimp object2) {
                return object2.getSalDoc().compareTo(object1.getSalDoc());
            }

        });
        SaleShrimp sales = sale.get(position);

        // Each row is compared with the one above it by getDateMonth. For months A, A, B, headers
        // show on rows 0 and 2 only, and row 0 always gets a header.
        if (position > 0) {
            if (sales.getDateMonth().equals(sale.get(position - 1).getDateMonth())) {
                holder.rowDate.setVisibility(View.GONE);
            } else {
                holder.rowDate.setVisibility(View.VISIBLE);
            }
        } else {
            holder.rowDate.setVisibility(View.VISIBLE);
        }

        // The month totals are recomputed by scanning the whole list for each row, including rows
        // whose header is hidden.
        double wgh = 0, master = 0, inner = 0, net = 0;
        for (SaleShrimp ls : sale) {
            if (ls.getDateMonth().equals(sales.getDateMonth())) {
                wgh += ls.getWgh();
                master += ls.getMasterQty();
                inner += ls.getInnerQty();
                net += ls.getNetAmount();
            }
        }

        holder.txtName.setText(sales.getDocTypeName());
        Helper.setFontThai(getContext(), holder.txtName, sales.getDocTypeName(), R.dimen.text_6);

        // The header date uses the language-dependent format built in the constructor.
        holder.dateTitle.setText(sdf.format(sales.getSalDoc()));
        holder.txtSumMaster.setText(Helper.formatNumber2(master, currentLocale));
        holder.txtSumInner.setText(Helper.formatNumber2(inner, currentLocale));
        holder.txtSumWgh.setText(Helper.formatNumber(wgh, currentLocale));
        // The unit string comes from the first entry in the list, not from the row's own entry,
        // and is appended directly after the number.
        holder.txtSumAmount.setText(Helper.formatNumber(net, currentLocale) + "" + sale.get(0).getUnit());

        holder.txtMaster.setText(Helper.formatNumber2(sales.getMasterQty(), currentLocale));
        holder.txtInner.setText(Helper.formatNumber2(sales.getInnerQty(), currentLocale));
        holder.txtWgh.setText(Helper.formatNumber(sales.getWgh(), currentLocale));
        holder.txtAmount.setText(Helper.formatNumber(sales.getNetAmount(), currentLocale) + "" + sale.get(0).getUnit());

        return row;
    }

    static class ShrimpHolder {
        ImageView img;
        TextView txtMaster, txtInner, txtWgh, txtAmount, txtName;
        TextView txtSumAmount, txtSumInner, txtSumWgh, txtSumMaster;
        TextView dateTitle;
        TableRow rowDate;
    }
}
