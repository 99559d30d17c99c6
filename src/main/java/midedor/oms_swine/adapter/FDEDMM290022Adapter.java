/*
 * Lists sales one row per item, labelled by sales channel, showing the channel name, the sale
 * weight, the net amount followed by its unit, and the master and inner quantities. Views are
 * found once per inflated row and reused through a SwineHolder kept in the row tag.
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
import midedor.oms_swine.model.SaleShrimp;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM290022Adapter extends ArrayAdapter<SaleShrimp> {
    private int itemLayoutId;
    /**
     * This is the list passed to the superclass; getView reads it by position and never changes
     * it.
     */
    private ArrayList<SaleShrimp> sales = null;
    private Context context;
    private Locale currentLocale;

    public FDEDMM290022Adapter(Context context, int layoutResourceId, ArrayList<SaleShrimp> projects, Locale currentLocale) {
        super(context, layoutResourceId, projects);
        this.itemLayoutId = layoutResourceId;
        this.context = context;
        this.sales = projects;
        this.currentLocale = currentLocale;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        SwineHolder holder;

        if (row == null) {
            // The inflater comes from the context cast to Activity, so this adapter needs an
            // Activity context.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new SwineHolder();

            holder.txtChannel = (TextView) row.findViewById(R.id.channelText);
            holder.txtWeight = (TextView) row.findViewById(R.id.weightText);
            holder.txtNetAmount = (TextView) row.findViewById(R.id.amountText);
            holder.txtMaster = (TextView) row.findViewById(R.id.masterText);
            holder.txtInner = (TextView) row.findViewById(R.id.innerText);

            row.setTag(holder);
        } else {
            holder = (SwineHolder) row.getTag();
        }

        // This local variable shadows the field of the same name, so the list is reached through
        // this.sales.
        SaleShrimp sales = this.sales.get(position);
        holder.txtChannel.setText(sales.getChannelName());
        // The channel name is set as plain text first and then passed with the text_6 dimension to
        // setFontThai.
        Helper.setFontThai(getContext(), holder.txtChannel, sales.getChannelName(), R.dimen.text_6);
        holder.txtWeight.setText(Helper.formatNumber(sales.getSaleWgh(), currentLocale));
        // The unit from getUnitAmount is appended straight after the formatted amount, while the
        // quantities below use formatNumber2.
        holder.txtNetAmount.setText(Helper.formatNumber(sales.getNetAmount(), currentLocale) + sales.getUnitAmount());
        holder.txtMaster.setText(Helper.formatNumber2(sales.getMasterQty(), currentLocale));
        holder.txtInner.setText(Helper.formatNumber2(sales.getInnerQty(), currentLocale));

        return row;
    }

    static class SwineHolder {
        TextView txtChannel, txtWeight, txtNetAmount;
        TextView txtMaster, txtInner;
    }
}
