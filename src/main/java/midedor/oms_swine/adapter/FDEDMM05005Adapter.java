/*
 * Lists Sale records as rows of sub-product group name, sale quantity, sale weight, and net amount
 * with its unit. The first getView call for a row inflates the layout and caches the four
 * TextViews in a SwineHolder stored as the tag. Recycled rows reuse that holder, and every field
 * is rewritten from the list item at that position.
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
import midedor.oms_swine.model.Sale;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM05005Adapter extends ArrayAdapter<Sale> {

    private Context context;
    private ArrayList<Sale> sales = null;
    private int itemLayoutId;
    private Locale currentLocale;

    public FDEDMM05005Adapter(Context context, int itemLayoutId, ArrayList<Sale> sales, Locale currentLocale) {
        super(context, itemLayoutId,sales);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.sales = sales;
        this.currentLocale = currentLocale;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        Sale obj = null;
        SwineHolder swineHolder = null;

        if (convertView == null) {
            // In order to get the view we have to use the LayoutInflater
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            // The cast above requires an Activity context. The row is inflated without attaching,
            // leaving that to the ListView.
            convertView = inflater.inflate(itemLayoutId, parent,false);

            swineHolder = new SwineHolder();
            swineHolder.txtCustomer = (TextView)convertView.findViewById(R.id.customerText);
            swineHolder.txtQuantity = (TextView)convertView.findViewById(R.id.quantityText);
            swineHolder.txtWeight = (TextView)convertView.findViewById(R.id.weightText);
            swineHolder.txtNetAmount= (TextView)convertView.findViewById(R.id.amountText);

            convertView.setTag(swineHolder);

        }else{
            swineHolder = (SwineHolder)convertView.getTag();
        }

        // Read from the constructor's list by index, so position must be within its size.
        obj = sales.get(position);

        // The customerText view shows the sub-product group name here. Its size resource is
        // R.dimen.text_6, not the text_5 used by the other adapters.
        swineHolder.txtCustomer.setText(obj.getSubProductGroupName());
        Helper.setFontThai(getContext(),swineHolder.txtCustomer,obj.getSubProductGroupName(),R.dimen.text_6);
        swineHolder.txtQuantity.setText(Helper.formatNumber(obj.getSaleQty(),currentLocale));
        swineHolder.txtWeight.setText(Helper.formatNumber(obj.getSaleWgh(),currentLocale));
        // The unit text follows the formatted amount with no space.
        swineHolder.txtNetAmount.setText(Helper.formatNumber(obj.getNetAmount(),currentLocale)+obj.getUnitAmount());

        return convertView;

    }

    static class SwineHolder {
        TextView txtCustomer;
        TextView txtQuantity;
        TextView txtWeight;
        TextView txtNetAmount;
    }
}
