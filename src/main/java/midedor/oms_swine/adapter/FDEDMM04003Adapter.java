/*
 * Binds each Cutting record to a row with the product name and the issued quantity and weight. It
 * uses the inflate-once, cache-in-tag holder pattern. A new row gets its three TextViews looked up
 * and stored in a SwineHolder. A recycled row reads that holder back from its tag.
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

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM04003Adapter extends ArrayAdapter<Cutting> {

    private Context context;
    private ArrayList<Cutting> cuttings = null;
    private int itemLayoutId;
    private Locale currentLocale;

    public FDEDMM04003Adapter(Context context, int itemLayoutId, ArrayList<Cutting> cuttings, Locale currentLocale) {
        super(context, itemLayoutId,cuttings);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.cuttings = cuttings;
        this.currentLocale = currentLocale;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        Cutting obj = null;
        SwineHolder swineHolder = null;

        if (convertView == null) {
            // In order to get the view we have to use the LayoutInflater
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            // An Activity context is required for the inflater cast above. attachToRoot is false
            // because the ListView attaches the row itself.
            convertView = inflater.inflate(itemLayoutId, parent,false);

            swineHolder = new SwineHolder();
            swineHolder.txtProduct = (TextView)convertView.findViewById(R.id.productText);
            swineHolder.txtQuantity = (TextView)convertView.findViewById(R.id.quantityText);
            swineHolder.txtWeight = (TextView)convertView.findViewById(R.id.weightText);

            convertView.setTag(swineHolder);

        }else{
            // This only works if every recycled view was inflated here, since only such views
            // carry a SwineHolder tag.
            swineHolder = (SwineHolder)convertView.getTag();
        }

        // Every field is set on each call, so nothing from the row's previous item is left behind.
        // Both numbers use the locale fixed at construction.
        obj = cuttings.get(position);
        swineHolder.txtProduct.setText(obj.getProductName());
        // Called after setText with the same string and the R.dimen.text_5 size resource.
        Helper.setFontThai(getContext(), swineHolder.txtProduct, obj.getProductName(), R.dimen.text_5);
        swineHolder.txtQuantity.setText(Helper.formatNumber(obj.getIssStockQty(), currentLocale));
        swineHolder.txtWeight.setText(Helper.formatNumber(obj.getIssStockWgh(), currentLocale));

        return convertView;

    }

    static class SwineHolder {
        TextView txtProduct;
        TextView txtQuantity;
        TextView txtWeight;
    }
}
