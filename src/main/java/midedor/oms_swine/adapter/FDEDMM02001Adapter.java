/*
 * Binds each Swine record in the list to one row showing its date, quantities, weights and yield
 * percentages across several stages. The two flags set in the constructor decide which table rows
 * and which of the three arrow icons are visible, and every row gets the same choice. getView
 * inflates a row only when no recycled view is passed in, caches its views in a holder stored in
 * the view's tag, and then fills the holder from the record at that position.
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
import midedor.oms_swine.model.Swine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM02001Adapter extends ArrayAdapter<Swine> {

    /**
     * Layout inflated for each new row. It must contain every id looked up in getView, or
     * findViewById returns null and the later setVisibility or setText call throws.
     */
    private int itemLayoutId = 0;
    /**
     * Cast to Activity in getView to get its inflater, so a non-Activity context fails there with
     * ClassCastException.
     */
    private Context context = null;
    /**
     * The same list handed to the superclass; getView reads records from it by position.
     */
    private ArrayList<Swine> swines = null;
    private Locale currentLocale;
    /**
     * Built once from the locale's language code and reused for the date of every row.
     */
    private SimpleDateFormat sdf;
    /**
     * Unboxed in getView, so a null value throws NullPointerException when a row is drawn.
     */
    private Boolean isPurchase;
    private Boolean isHead;

    public FDEDMM02001Adapter(Context context, int itemLayoutId,
            ArrayList<Swine> swines, Locale currentLocale, Boolean isPurchase, Boolean isHead) {
        super(context, itemLayoutId, swines);

        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.swines = swines;
        this.currentLocale = currentLocale;
        this.sdf = Helper.getDateFormat(currentLocale.getLanguage());
        this.isPurchase = isPurchase;
        this.isHead = isHead;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        FDEDMM02001Adapter.SwineHolder swineHolder;

        // Only new rows are inflated. attachToRoot is false because the list attaches the row
        // itself, while parent still supplies layout params.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context)
                    .getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            swineHolder = new FDEDMM02001Adapter.SwineHolder();
            swineHolder.rowPurchase = (TableRow) row.findViewById(R.id.rowPurchase);
            swineHolder.rowHead = (TableRow) row.findViewById(R.id.rowHead);
            swineHolder.rowEntrails = (TableRow) row.findViewById(R.id.rowEntrails);
            swineHolder.iconNext1 = (ImageView) row.findViewById(R.id.iconNext1);
            swineHolder.iconNext2 = (ImageView) row.findViewById(R.id.iconNext2);
            swineHolder.iconNext3 = (ImageView) row.findViewById(R.id.iconNext3);
            swineHolder.txtDate = (TextView) row.findViewById(R.id.dateText);

            swineHolder.txtYieldSum = (TextView) row.findViewById(R.id.sumYieldText);

            swineHolder.txtQuantity1 = (TextView) row.findViewById(R.id.quantity1Text);
            swineHolder.txtWeight1 = (TextView) row.findViewById(R.id.weight1Text);

            swineHolder.txtQuantity2 = (TextView) row.findViewById(R.id.quantity2Text);
            swineHolder.txtWeight2 = (TextView) row.findViewById(R.id.weight2Text);
            swineHolder.txtYield = (TextView) row.findViewById(R.id.yieldText);

            swineHolder.txtQuantity3 = (TextView) row.findViewById(R.id.quantity3Text);
            swineHolder.txtWeight3 = (TextView) row.findViewById(R.id.weight3Text);
            swineHolder.txtYieldStock = (TextView) row.findViewById(R.id.yieldStockText);

            swineHolder.txtQuantity4 = (TextView) row.findViewById(R.id.quantity4Text);
            swineHolder.txtWeight4 = (TextView) row.findViewById(R.id.weight4Text);
            swineHolder.txtYield4 = (TextView) row.findViewById(R.id.yield4Text);

            swineHolder.txtQuantity5 = (TextView) row.findViewById(R.id.quantity5Text);
            swineHolder.txtWeight5 = (TextView) row.findViewById(R.id.weight5Text);
            swineHolder.txtYield5 = (TextView) row.findViewById(R.id.yield5Text);

            // Later calls that get this view back as convertView read the holder from the tag and
            // skip the findViewById lookups.
            row.setTag(swineHolder);
        } else {
            swineHolder = (FDEDMM02001Adapter.SwineHolder) row.getTag();
        }

        Swine swine = swines.get(position);

        // Each branch sets all three rows and all three icons explicitly. With isHead, the head
        // and entrails rows show, the purchase row follows isPurchase, and only icon 3 is visible.
        // Without isHead, those two rows are hidden, and either the purchase row and icon 2 show
        // (isPurchase) or only icon 1 does.
        if(isHead){
            swineHolder.rowHead.setVisibility(View.VISIBLE);
            swineHolder.rowEntrails.setVisibility(View.VISIBLE);

            if(isPurchase) {
                swineHolder.rowPurchase.setVisibility(View.VISIBLE);
            }else{
                swineHolder.rowPurchase.setVisibility(View.GONE);
            }

            swineHolder.iconNext1.setVisibility(View.INVISIBLE);
            swineHolder.iconNext2.setVisibility(View.INVISIBLE);
            swineHolder.iconNext3.setVisibility(View.VISIBLE);
        }else{
            swineHolder.rowHead.setVisibility(View.GONE);
            swineHolder.rowEntrails.setVisibility(View.GONE);

            if(isPurchase) {
                swineHolder.rowPurchase.setVisibility(View.VISIBLE);

                swineHolder.iconNext1.setVisibility(View.INVISIBLE);
                swineHolder.iconNext2.setVisibility(View.VISIBLE);
                swineHolder.iconNext3.setVisibility(View.INVISIBLE);
            }else{
                swineHolder.rowPurchase.setVisibility(View.GONE);

                swineHolder.iconNext1.setVisibility(View.VISIBLE);
                swineHolder.iconNext2.setVisibility(View.INVISIBLE);
                swineHolder.iconNext3.setVisibility(View.INVISIBLE);
            }
        }

        // Summed yield is the stock, head and entrails weights over the swine weight, times 100. A
        // zero swine weight short-circuits to 0 so the row never shows a division-by-zero result.
        double totalYield = swine.getSwineWgh() == 0 ? 0 : (swine.getStockWgh()+swine.getHeadWgh()+swine.getEntrailsWgh())/swine.getSwineWgh()*100;

        swineHolder.txtDate.setText(sdf.format(swine.getDocumentDate()));

        // The summed yield is written only in head mode, where the head and entrails weights that
        // feed it are also shown.
        if(isHead){
            swineHolder.txtYieldSum.setText(Helper.formatNumber(totalYield, currentLocale)+"%");
        }
        swineHolder.txtQuantity1.setText(Helper.formatNumber(swine.getSwineQty(), currentLocale));
        swineHolder.txtWeight1.setText(Helper.formatNumber(swine.getSwineWgh(), currentLocale));

        swineHolder.txtQuantity2.setText(Helper.formatNumber(swine.getChillQty(), currentLocale));
        swineHolder.txtWeight2.setText(Helper.formatNumber(swine.getChillWgh(), currentLocale));
        // Unlike the summed yield, the per-stage yields come already computed from the record and
        // are only formatted here.
        swineHolder.txtYield.setText(Helper.formatNumber(swine.getYield(), currentLocale)+"%");

        swineHolder.txtQuantity3.setText(Helper.formatNumber(swine.getStockQty(), currentLocale));
        swineHolder.txtWeight3.setText(Helper.formatNumber(swine.getStockWgh(), currentLocale));
        swineHolder.txtYieldStock.setText(Helper.formatNumber(swine.getYieldStock(), currentLocale)+"%");

        // The head and entrails rows get weight and yield only; no quantity is written for them.
        swineHolder.txtWeight4.setText(Helper.formatNumber(swine.getHeadWgh(), currentLocale));
        swineHolder.txtYield4.setText(Helper.formatNumber(swine.getYieldHead(), currentLocale)+"%");

        swineHolder.txtWeight5.setText(Helper.formatNumber(swine.getEntrailsWgh(), currentLocale));
        swineHolder.txtYield5.setText(Helper.formatNumber(swine.getYieldEntrails(), currentLocale)+"%");

        return row;
    }

    /**
     * Views of one inflated row, kept in the row's tag so they are looked up once per inflation
     * rather than once per bind.
     */
    static class SwineHolder {

        TableRow rowPurchase;
        TableRow rowHead;
        TableRow rowEntrails;
        ImageView iconNext1;
        ImageView iconNext2;
        ImageView iconNext3;
        TextView txtDate;
        TextView txtYieldSum;
        TextView txtQuantity1;
        TextView txtWeight1;
        TextView txtQuantity2;
        TextView txtWeight2;
        TextView txtYield;
        TextView txtQuantity3;
        TextView txtWeight3;
        TextView txtYieldStock;
        TextView txtQuantity4;
        TextView txtWeight4;
        TextView txtYield4;
        TextView txtQuantity5;
        TextView txtWeight5;
        TextView txtYield5;
    }

}
