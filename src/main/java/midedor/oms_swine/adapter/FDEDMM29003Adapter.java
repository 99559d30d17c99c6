/*
 * Binds each SaleShrimp in the list to a reusable row that shows a customer label with the channel
 * name, the sale weight, the net amount with its unit, and two quantity figures. getView inflates
 * the row layout only when the list view offers no row to reuse. It caches the looked-up child
 * views in a SwineHolder stored as the row's tag, so later binds skip the lookups. Numbers are
 * formatted through Helper with the locale given at construction.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.SaleShrimp;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM29003Adapter extends ArrayAdapter<SaleShrimp>{

    private int itemLayoutId;
    private Context context;
    private ArrayList<SaleShrimp> sales = null;
    private Locale currentLocale;

    /**
     * The context must be an Activity, because getView casts it to one to get the inflater. The
     * list is the same object passed to the superclass, so getView indexes the list that the
     * adapter counts.
     */
    public FDEDMM29003Adapter(Context context, int layoutResourceId, ArrayList<SaleShrimp> sales, Locale locale) {
        super(context, layoutResourceId, sales);
        this.itemLayoutId = layoutResourceId;
        this.context = context;
        this.sales = sales;
        this.currentLocale = locale;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        SwineHolder holder;

        // A null convertView means no row is free to reuse. Inflating with attachToRoot false lets
        // the list view attach the row itself.
        if(row == null) {
            LayoutInflater inflater = ((Activity)this.context).getLayoutInflater();
            row = inflater.inflate(this.itemLayoutId, parent, false);

            holder = new SwineHolder();
            holder.txtChannel = row.findViewById(R.id.channelText);
            holder.titleChannel = row.findViewById(R.id.channelTitle);
            holder.txtWeight = row.findViewById(R.id.weightText);
            holder.txtNetAmount = row.findViewById(R.id.amountText);
            holder.txtMaster= row.findViewById(R.id.masterText);
            holder.txtInner = row.findViewById(R.id.innerText);
            holder.img = row.findViewById(R.id.iconNext6);

            row.setTag(holder);
        } else {
            holder = (SwineHolder)row.getTag();
        }
        // The icon is hidden on every bind, whether the row is new or recycled.
        holder.img.setVisibility(View.INVISIBLE);

        SaleShrimp shrimp = this.sales.get(position);
        holder.titleChannel.setText(getContext().getString(R.string.customer) + " : ");
        holder.txtChannel.setText(shrimp.getChannelName());
        Helper.setFontThai(this.getContext(), holder.txtChannel, shrimp.getChannelName(), R.dimen.text_6);
        Helper.setFontThai(this.getContext(), holder.titleChannel, getContext().getString(R.string.customer) + " : ", R.dimen.text_6);
        // Each numeric getter must return a non-null value, because doubleValue is called on it
        // directly.
        holder.txtWeight.setText(Helper.formatNumber(shrimp.getSaleWgh().doubleValue(), this.currentLocale));
        // The unit string from the model is appended right after the formatted amount, with no
        // space between them.
        holder.txtNetAmount.setText(Helper.formatNumber(shrimp.getNetAmount().doubleValue(), this.currentLocale) + shrimp.getUnitAmount());
        holder.txtMaster.setText(Helper.formatNumber2(shrimp.getMasterQty().doubleValue(), this.currentLocale));
        holder.txtInner.setText(Helper.formatNumber2(shrimp.getInnerQty().doubleValue(), this.currentLocale));

        return row;
    }

    static class SwineHolder {
        TextView txtChannel;
        TextView titleChannel;
        TextView txtWeight;
        TextView txtNetAmount;
        TextView txtMaster;
        TextView txtInner;
        ImageView img;
    }
}
