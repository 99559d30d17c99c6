/*
 * Shows Cutting records as rows of a label, received quantity, received weight and yield
 * percentage. The constructor's page argument picks the label: on page 1 the row names the product
 * group, and on any other page the individual product. Rows are inflated once and their four
 * TextViews are cached in a SwineHolder kept in the view's tag. They are then refilled from the
 * list on every getView call.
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
import midedor.oms_swine.model.Cutting;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM04004Adapter extends ArrayAdapter<Cutting> {

    private Context context;
    private ArrayList<Cutting> cuttings = null;
    private int itemLayoutId;
    private Locale currentLocale;
    private SimpleDateFormat sdf;
    /**
     * Fixed for the adapter's life. Showing the other label kind needs a new adapter built with
     * the other page value.
     */
    private int page;

    public FDEDMM04004Adapter(Context context, int itemLayoutId, ArrayList<Cutting> cuttings, Locale currentLocale, int page) {
        super(context, itemLayoutId,cuttings);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.cuttings = cuttings;
        this.currentLocale = currentLocale;
        // Reading the language here means currentLocale must be non-null when the adapter is
        // built.
        this.sdf = Helper.getDateFormat(currentLocale.getLanguage());
        this.page = page;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        Cutting obj = null;
        SwineHolder swineHolder = null;

        if (convertView == null) {
            // In order to get the view we have to use the LayoutInflater
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            // The cast above needs an Activity context. Passing false leaves attaching the row to
            // the ListView.
            convertView = inflater.inflate(itemLayoutId, parent,false);

            swineHolder = new SwineHolder();
            swineHolder.txtProduct = (TextView)convertView.findViewById(R.id.productText);
            swineHolder.txtQuantity = (TextView)convertView.findViewById(R.id.quantityText);
            swineHolder.txtWeight = (TextView)convertView.findViewById(R.id.weightText);
            swineHolder.txtYield= (TextView)convertView.findViewById(R.id.yieldText);

            convertView.setTag(swineHolder);

        }else{
            swineHolder = (SwineHolder)convertView.getTag();
        }

        // Rows are read from the list given at construction rather than through getItem, so
        // position must be within that list's size.
        obj = cuttings.get(position);

        // With page 1 a row reads the product group name; with page 2 or 0 it reads the product
        // name. The quantity, weight and yield columns show the same received figures in both
        // cases, and the yield gets a percent sign after formatting.
        if(page == 1) {
            swineHolder.txtProduct.setText(obj.getProductGroupName());
            Helper.setFontThai(getContext(), swineHolder.txtProduct, obj.getProductGroupName(), R.dimen.text_5);
            swineHolder.txtQuantity.setText(Helper.formatNumber(obj.getRecStockQty(), currentLocale));
            swineHolder.txtWeight.setText(Helper.formatNumber(obj.getRecStockWgh(), currentLocale));
            swineHolder.txtYield.setText(Helper.formatNumber(obj.getYield(), currentLocale) + "%");
        }else{

            swineHolder.txtProduct.setText(obj.getProductName());
            Helper.setFontThai(getContext(), swineHolder.txtProduct, obj.getProductName(), R.dimen.text_5);
            swineHolder.txtQuantity.setText(Helper.formatNumber(obj.getRecStockQty(), currentLocale));
            swineHolder.txtWeight.setText(Helper.formatNumber(obj.getRecStockWgh(), currentLocale));
            swineHolder.txtYield.setText(Helper.formatNumber(obj.getYield(), currentLocale) + "%");
        }

        return convertView;

    }

    static class SwineHolder {
        TextView txtProduct;
        TextView txtQuantity;
        TextView txtWeight;
        TextView txtYield;
    }
}
