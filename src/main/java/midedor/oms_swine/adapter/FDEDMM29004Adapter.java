/*
 * Binds each SaleShrimp to a reusable row that shows its product group name, sale weight, net
 * amount with unit, and two quantity figures, formatted through Helper in the locale given at
 * construction. getView inflates a row and caches its child views in a SwineHolder tag only when
 * no recycled row is offered. The channelTitle view is looked up and held, but its text is never
 * set here, so it keeps whatever the layout defines.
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

public class FDEDMM29004Adapter extends ArrayAdapter<SaleShrimp>{

    private int itemLayoutId;
    private Context context;
    private ArrayList<SaleShrimp> sales = null;
    private Locale currentLocale;

    /**
     * getView casts the context to Activity to reach its inflater, so an Activity must be passed.
     */
    public FDEDMM29004Adapter(Context context, int layoutResourceId, ArrayList<SaleShrimp> sales, Locale locale) {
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

        if(row == null) {
            LayoutInflater inflater = ((Activity)this.context).getLayoutInflater();
            row = inflater.inflate(this.itemLayoutId, parent, false);

            holder = new SwineHolder();
            holder.txtChannel = row.findViewById(R.id.channelText);
            holder.txtWeight = row.findViewById(R.id.weightText);
            holder.txtNetAmount = row.findViewById(R.id.amountText);
            holder.txtMaster= row.findViewById(R.id.masterText);
            holder.txtInner = row.findViewById(R.id.innerText);
            holder.title = row.findViewById(R.id.channelTitle);

            row.setTag(holder);
        } else {
            holder = (SwineHolder)row.getTag();
        }


        SaleShrimp shrimp = this.sales.get(position);
        // In this adapter the channel text view carries the product group name.
        holder.txtChannel.setText(shrimp.getProductGroupName());
        Helper.setFontThai(this.getContext(), holder.txtChannel, shrimp.getProductGroupName(), R.dimen.text_6);
        holder.txtWeight.setText(Helper.formatNumber(shrimp.getSaleWgh().doubleValue(), this.currentLocale));
        // The unit is joined to the amount with no separator. As with the other figures, a null
        // numeric value from the model throws when doubleValue is called on it.
        holder.txtNetAmount.setText(Helper.formatNumber(shrimp.getNetAmount().doubleValue(), this.currentLocale) + shrimp.getUnitAmount());
        holder.txtMaster.setText(Helper.formatNumber2(shrimp.getMasterQty().doubleValue(), this.currentLocale));
        holder.txtInner.setText(Helper.formatNumber2(shrimp.getInnerQty().doubleValue(), this.currentLocale));

        return row;
    }

    static class SwineHolder {
        TextView txtChannel;
        TextView txtWeight;
        TextView txtNetAmount;
        TextView txtMaster;
        TextView txtInner;
        TextView title;
    }
}
