/*
 * Lists Sale records per customer with the name, sale weight, and net amount plus its unit. A
 * customer is marked with a star image when its code appears in the salesStar list given at
 * construction. Rows are inflated once and their views cached in a SwineHolder kept in the tag, so
 * every getView call must reset all fields, including the star's visibility.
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
import midedor.oms_swine.model.Sale;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM05004Adapter extends ArrayAdapter<Sale> {

    private Context context;
    private ArrayList<Sale> sales = null;
    /**
     * Codes of the customers to mark. It must be non-null, and matching uses the list's contains
     * on getCustomerCode.
     */
    private ArrayList<String> salesStar = null;
    private int itemLayoutId;
    private Locale currentLocale;

    public FDEDMM05004Adapter(Context context, int itemLayoutId, ArrayList<Sale> sales, Locale currentLocale, ArrayList<String> salesStar) {
        super(context, itemLayoutId,sales);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.sales = sales;
        this.currentLocale = currentLocale;
        this.salesStar = salesStar;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        Sale obj = null;
        SwineHolder swineHolder = null;

        if (convertView == null) {
            // In order to get the view we have to use the LayoutInflater
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            // An Activity context is required for the cast above. The ListView attaches the row
            // itself.
            convertView = inflater.inflate(itemLayoutId, parent,false);

            swineHolder = new SwineHolder();
            swineHolder.txtCustomer = (TextView)convertView.findViewById(R.id.customerText);
            swineHolder.txtWeight = (TextView)convertView.findViewById(R.id.weightText);
            swineHolder.txtNetAmount= (TextView)convertView.findViewById(R.id.amountText);
            swineHolder.imgStar= (ImageView) convertView.findViewById(R.id.starImage);

            convertView.setTag(swineHolder);

        }else{
            swineHolder = (SwineHolder)convertView.getTag();
        }

        obj = sales.get(position);

        swineHolder.txtCustomer.setText(obj.getCustomerName());
        Helper.setFontThai(getContext(),swineHolder.txtCustomer,obj.getCustomerName(),R.dimen.text_5);
        swineHolder.txtWeight.setText(Helper.formatNumber(obj.getSaleWgh(),currentLocale));
        // The unit text follows the formatted amount directly, with no space.
        swineHolder.txtNetAmount.setText(Helper.formatNumber(obj.getNetAmount(),currentLocale)+obj.getUnitAmount());

        // Both branches are needed because a recycled row keeps its last visibility. INVISIBLE,
        // not GONE, keeps the star's space so the text columns line up on every row. Each check is
        // a linear search of salesStar.
        if(salesStar.contains(obj.getCustomerCode())){
            swineHolder.imgStar.setVisibility(View.VISIBLE);
        }else{
            swineHolder.imgStar.setVisibility(View.INVISIBLE);
        }

        return convertView;

    }

    static class SwineHolder {
        TextView txtCustomer;
        TextView txtWeight;
        TextView txtNetAmount;
        ImageView imgStar;
    }
}
