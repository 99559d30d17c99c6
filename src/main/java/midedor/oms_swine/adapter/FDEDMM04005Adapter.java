/*
 * Lists Cutting records as rows of lot number, issued quantity and issued weight. Each row is
 * inflated once and its three TextViews are cached in a SwineHolder set as the view's tag. Later
 * getView calls on a recycled view reuse that holder and then refill the text from the list entry
 * at that position.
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

public class FDEDMM04005Adapter extends ArrayAdapter<Cutting> {

    private Context context;
    private ArrayList<Cutting> cuttings = null;
    private int itemLayoutId;
    private Locale currentLocale;
    private SimpleDateFormat sdf;
    /**
     * Stored from the constructor and tested in getView. Both the page 1 branch and the other
     * branch fill the lot number, issued quantity and issued weight.
     */
    private int page;

    public FDEDMM04005Adapter(Context context, int itemLayoutId, ArrayList<Cutting> cuttings, Locale currentLocale, int page) {
        super(context, itemLayoutId,cuttings);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.cuttings = cuttings;
        this.currentLocale = currentLocale;
        // currentLocale must be non-null here, because its language is read at construction.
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

            // Needs an Activity context for the cast above. The row is not attached, because the
            // ListView adds it itself.
            convertView = inflater.inflate(itemLayoutId, parent,false);

            swineHolder = new SwineHolder();
            swineHolder.txtLot = (TextView)convertView.findViewById(R.id.lotNoText);
            swineHolder.txtQuantity = (TextView)convertView.findViewById(R.id.quantityText);
            swineHolder.txtWeight = (TextView)convertView.findViewById(R.id.weightText);

            convertView.setTag(swineHolder);

        }else{
            swineHolder = (SwineHolder)convertView.getTag();
        }

        // Rows are read from the list handed in, not through getItem, so position must be within
        // that list's size.
        obj = cuttings.get(position);

        if(page == 1) {
            swineHolder.txtLot.setText(obj.getlotNo());
            // Same string as the setText call just before, with the R.dimen.text_5 size resource.
            Helper.setFontThai(getContext(),swineHolder.txtLot,obj.getlotNo(),R.dimen.text_5);
            swineHolder.txtQuantity.setText(Helper.formatNumber(obj.getIssStockQty(), currentLocale));
            swineHolder.txtWeight.setText(Helper.formatNumber(obj.getIssStockWgh(), currentLocale));
        }else{

            swineHolder.txtLot.setText(obj.getlotNo());
            Helper.setFontThai(getContext(),swineHolder.txtLot,obj.getlotNo(),R.dimen.text_5);
            swineHolder.txtQuantity.setText(Helper.formatNumber(obj.getIssStockQty(), currentLocale));
            swineHolder.txtWeight.setText(Helper.formatNumber(obj.getIssStockWgh(), currentLocale));
        }

        return convertView;

    }

    static class SwineHolder {
        TextView txtLot;
        TextView txtQuantity;
        TextView txtWeight;
        TextView txtYield;
    }
}
