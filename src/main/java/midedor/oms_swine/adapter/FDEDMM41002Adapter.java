/*
 * Binds each PurchaseEfficiency record to one row that splits a purchase into three money
 * components and their total. The first component is the price gap priceZ minus purPrice times
 * factory weight. The second is plantPrice minus priceZ times factory weight. The third is
 * plantPrice times factory weight minus farm weight. Each difference and amount is shown as a
 * magnitude, and only the amounts carry their sign as colour: green positive, red negative, and
 * the default colour captured at inflation for zero. Rows are not grouped, so each row depends
 * only on its own record.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.PurchaseEfficiency;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM41002Adapter extends ArrayAdapter<PurchaseEfficiency> {

    private Context context;
    private int itemLayoutId;
    private SimpleDateFormat sdf;
    private Locale currentLocale;

    private ArrayList<PurchaseEfficiency> purchaseEfficiencies = null;

    /**
     * The context must be an Activity, because getView casts it to get the layout inflater.
     */
    public FDEDMM41002Adapter(Context context,
                              int itemLayoutId,
                              ArrayList<PurchaseEfficiency> purchaseEfficiencies,
                              Locale currentLocale) {
        super(context, itemLayoutId, purchaseEfficiencies);

        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.purchaseEfficiencies = purchaseEfficiencies;
        this.currentLocale = currentLocale;

        sdf = Helper.getDateFormat(currentLocale.getLanguage());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        PurchaseEfficiencyHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new PurchaseEfficiencyHolder();
            holder.txtFarm = row.findViewById(R.id.farmText);
            holder.txtPond = row.findViewById(R.id.pondText);
            holder.txtSize = row.findViewById(R.id.sizeText);
            holder.txtType = row.findViewById(R.id.typeText);
            holder.txtWgh = row.findViewById(R.id.wghText);
            holder.txtPurPrice = row.findViewById(R.id.purPriceText);
            holder.txtPriceZ = row.findViewById(R.id.priceZText);
            holder.txtDiff1 = row.findViewById(R.id.dif1Text);
            holder.txtAmount1 = row.findViewById(R.id.amount1Text);
            holder.txtPurSize = row.findViewById(R.id.purSizeText);
            holder.txtFacSize = row.findViewById(R.id.facSizeText);
            holder.txtDiff2 = row.findViewById(R.id.dif2Text);
            holder.txtAmount2 = row.findViewById(R.id.amount2Text);
            holder.txtFarmWgh = row.findViewById(R.id.farmWghText);
            holder.txtFacWgh = row.findViewById(R.id.facWghText);
            holder.txtDiff3 = row.findViewById(R.id.dif3Text);
            holder.txtAmount3 = row.findViewById(R.id.amount3Text);
            holder.txtSum = row.findViewById(R.id.sumText);
            // All four default colours are taken from a freshly inflated row, so that zero values
            // can restore them after a recycled row was coloured green or red.
            holder.defaultColor1 = holder.txtAmount1.getTextColors();
            holder.defaultColor2 = holder.txtAmount2.getTextColors();
            holder.defaultColor3 = holder.txtAmount3.getTextColors();
            holder.defaultSumColor = holder.txtSum.getTextColors();

            row.setTag(holder);
        } else {
            holder = (PurchaseEfficiencyHolder) row.getTag();
        }

        PurchaseEfficiency purchaseEfficiency = purchaseEfficiencies.get(position);

        holder.txtFarm.setText(purchaseEfficiency.getFarmName());
        holder.txtPond.setText(purchaseEfficiency.getHouseCode());
        // txtSize and the later txtPurSize both show avgWghFarm.
        holder.txtSize.setText(Helper.formatNumber2(purchaseEfficiency.getAvgWghFarm(), currentLocale));
        holder.txtType.setText(purchaseEfficiency.getChickName());
        holder.txtWgh.setText(Helper.formatNumber(purchaseEfficiency.getFacWgh(), currentLocale));
        holder.txtPurPrice.setText(Helper.formatNumber2(purchaseEfficiency.getPurPrice(), currentLocale));
        holder.txtPriceZ.setText(Helper.formatNumber2(purchaseEfficiency.getPriceZ(), currentLocale));

        // Example: priceZ 52, purPrice 50, facWgh 1000 give diff1 2 and amount1 2000 in green. If
        // purPrice is 53 instead, diff1 is -1 and amount1 is -1000. They show as 1 and 1000 with
        // the amount in red, and that colour is the only sign the row shows.
        double diff1 = purchaseEfficiency.getPriceZ() - purchaseEfficiency.getPurPrice();
        double amount1 = purchaseEfficiency.getFacWgh() * diff1;

        holder.txtDiff1.setText(Helper.formatNumber2(Math.abs(diff1), currentLocale));
        holder.txtAmount1.setText(Helper.formatNumber(Math.abs(amount1), currentLocale));

        if (amount1 > 0) {
            holder.txtAmount1.setTextColor(getContext().getColor(R.color.green));
        } else if (amount1 < 0) {
            holder.txtAmount1.setTextColor(getContext().getColor(R.color.red));
        } else {
            holder.txtAmount1.setTextColor(holder.defaultColor1);
        }

        holder.txtPurSize.setText(Helper.formatNumber2(purchaseEfficiency.getAvgWghFarm(), currentLocale));
        holder.txtFacSize.setText(Helper.formatNumber2(purchaseEfficiency.getAvgWghFac(), currentLocale));

        // diff2 compares farm and factory average weight for display only. amount2 does not use
        // it: it is the plantPrice minus priceZ gap times factory weight, so the shown difference
        // and the amount's colour come from separate values. Example: plantPrice 55, priceZ 52,
        // facWgh 1000 give amount2 3000 in green.
        double diff2 = purchaseEfficiency.getAvgWghFarm() - purchaseEfficiency.getAvgWghFac();
        double amount2 = (purchaseEfficiency.getPlantPrice() - purchaseEfficiency.getPriceZ()) * purchaseEfficiency.getFacWgh();

        holder.txtDiff2.setText(Helper.formatNumber2(Math.abs(diff2), currentLocale));
        holder.txtAmount2.setText(Helper.formatNumber(Math.abs(amount2), currentLocale));

        if (amount2 > 0) {
            holder.txtAmount2.setTextColor(getContext().getColor(R.color.green));
        } else if (amount2 < 0) {
            holder.txtAmount2.setTextColor(getContext().getColor(R.color.red));
        } else {
            holder.txtAmount2.setTextColor(holder.defaultColor2);
        }

        holder.txtFarmWgh.setText(Helper.formatNumber(purchaseEfficiency.getFarmWgh(), currentLocale));
        holder.txtFacWgh.setText(Helper.formatNumber(purchaseEfficiency.getFacWgh(), currentLocale));

        // Example: farmWgh 1000 and facWgh 980 give diff3 -20. With plantPrice 55, amount3 is
        // -1100, shown as 20 and 1100 in red. This difference uses formatNumber where the other
        // two use formatNumber2.
        double diff3 = purchaseEfficiency.getFacWgh() - purchaseEfficiency.getFarmWgh();
        double amount3 = purchaseEfficiency.getPlantPrice() * diff3;

        holder.txtDiff3.setText(Helper.formatNumber(Math.abs(diff3), currentLocale));
        holder.txtAmount3.setText(Helper.formatNumber(Math.abs(amount3), currentLocale));

        if (amount3 > 0) {
            holder.txtAmount3.setTextColor(getContext().getColor(R.color.green));
        } else if (amount3 < 0) {
            holder.txtAmount3.setTextColor(getContext().getColor(R.color.red));
        } else {
            holder.txtAmount3.setTextColor(holder.defaultColor3);
        }

        // The signed amounts are added before taking the magnitude, so the components can offset
        // each other. With the three examples above, 2000 + 3000 - 1100 = 3900 shows in green.
        double sum = amount1 + amount2 + amount3;

        holder.txtSum.setText(Helper.formatNumber(Math.abs(sum), currentLocale));

        if (sum > 0) {
            holder.txtSum.setTextColor(getContext().getColor(R.color.green));
        } else if (sum < 0) {
            holder.txtSum.setTextColor(getContext().getColor(R.color.red));
        } else {
            holder.txtSum.setTextColor(holder.defaultSumColor);
        }

        return row;
    }


    static class PurchaseEfficiencyHolder {
        TextView txtFarm, txtPond, txtSize, txtType, txtWgh, txtPurPrice, txtPriceZ,
                txtDiff1, txtAmount1, txtPurSize, txtFacSize, txtDiff2, txtAmount2,
                txtFarmWgh, txtFacWgh, txtDiff3, txtAmount3, txtSum;
        ColorStateList defaultColor1, defaultColor2, defaultColor3, defaultSumColor;
    }
}
