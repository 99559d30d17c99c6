/*
 * Binds each Cutting record to one list row showing the work center as code and description, the
 * issued and received quantities and weights, and the yield followed by a percent sign. A ListView
 * calls getView for each visible position. The first call for a row inflates the item layout and
 * caches its six TextViews in a SwineHolder stored as the view's tag. Later calls on a recycled
 * view reuse that holder. Every number goes through Helper.formatNumber with the locale given at
 * construction.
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

public class FDEDMM04002Adapter extends ArrayAdapter<Cutting> {

    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

    private Context context;
    /**
     * This is the same list handed to the superclass. getView reads rows from it by position, so
     * it must hold at least as many items as the adapter reports.
     */
    private ArrayList<Cutting> cuttings = null;
    private int itemLayoutId;
    private Locale currentLocale;

    public FDEDMM04002Adapter(Context context, int itemLayoutId, ArrayList<Cutting> cuttings, Locale currentLocale) {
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

            // The cast above needs the context to be an Activity. Passing false keeps the inflater
            // from attaching the row, because the ListView adds it itself; the parent only
            // supplies layout parameters.
            convertView = inflater.inflate(itemLayoutId, parent,false);

            swineHolder = new SwineHolder();
            swineHolder.txtBelt = (TextView)convertView.findViewById(R.id.beltText);
            swineHolder.txtQuantity1 = (TextView)convertView.findViewById(R.id.quantity1Text);
            swineHolder.txtWeight1 = (TextView)convertView.findViewById(R.id.weight1Text);
            swineHolder.txtQuantity2 = (TextView)convertView.findViewById(R.id.quantity2Text);
            swineHolder.txtWeight2 = (TextView)convertView.findViewById(R.id.weight2Text);
            swineHolder.txtYield = (TextView)convertView.findViewById(R.id.yieldText);

            // Tagging lets a recycled row skip the findViewById lookups. The else branch relies on
            // every recycled view having come from this same layout.
            convertView.setTag(swineHolder);

        }else{
            swineHolder = (SwineHolder)convertView.getTag();
        }

        obj = cuttings.get(position);
        // The belt label joins code and description with a spaced hyphen. For example, code A01
        // and description Cutting Line give "A01 - Cutting Line". All six fields are rewritten on
        // each call, so no text from the row's previous item survives recycling.
        swineHolder.txtBelt.setText(obj.getWorkCenter()+" - "+obj.getWorkCenterDesc());
        Helper.setFontThai(getContext(), swineHolder.txtBelt, obj.getWorkCenterDesc(), R.dimen.text_5);
        swineHolder.txtQuantity1.setText(Helper.formatNumber(obj.getIssStockQty(), currentLocale));
        swineHolder.txtWeight1.setText(Helper.formatNumber(obj.getIssStockWgh(), currentLocale));
        swineHolder.txtQuantity2.setText(Helper.formatNumber(obj.getRecStockQty(), currentLocale));
        swineHolder.txtWeight2.setText(Helper.formatNumber(obj.getRecStockWgh(), currentLocale));
        // The percent sign is appended after locale formatting, so only the digits follow the
        // locale's separators.
        swineHolder.txtYield.setText(Helper.formatNumber(obj.getYield(), currentLocale)+"%");

        return convertView;

    }

    static class SwineHolder {
        TextView txtBelt;
        TextView txtQuantity1;
        TextView txtWeight1;
        TextView txtQuantity2;
        TextView txtWeight2;
        TextView txtYield;
    }
}
