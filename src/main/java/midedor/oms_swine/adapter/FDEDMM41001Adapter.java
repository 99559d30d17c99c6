/*
 * Binds PurchaseEfficiency records to table rows grouped by their date string. A date row appears
 * only on the first record of each run of records with the same crpDateStr, and it carries the
 * date, that record's facWgh and the total amount of every record with that date. Each record row
 * shows a grade label taken from string resources, the detail weight, the percent and the amount.
 * Amounts are shown as magnitudes, and their sign is shown by colour: green above zero, red below,
 * and the layout's own colour at zero.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.PurchaseEfficiency;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM41001Adapter extends ArrayAdapter<PurchaseEfficiency> {

    private Context context;
    private int itemLayoutId;
    private SimpleDateFormat sdf;
    private Locale currentLocale;

    private ArrayList<PurchaseEfficiency> purchaseEfficiencies = null;

    /**
     * The context must be an Activity, because getView casts it to get the layout inflater.
     */
    public FDEDMM41001Adapter(Context context,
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
            holder.rowDate = row.findViewById(R.id.rowDate);
            holder.txtDate = row.findViewById(R.id.dateText);
            holder.titleFacWgh = row.findViewById(R.id.sumFacWgh);
            holder.txtChick = row.findViewById(R.id.chickText);
            holder.txtFac = row.findViewById(R.id.facWghText);
            holder.txtPer = row.findViewById(R.id.perText);
            holder.txtAmount = row.findViewById(R.id.amountText);
            holder.txtSumAmount = row.findViewById(R.id.amountSumText);
            // Default colours are read right after inflation, before any setTextColor call.
            // Reading them from a recycled row would capture an earlier green or red.
            holder.defaultAmountColor = holder.txtAmount.getTextColors();
            holder.defaultSumColor = holder.txtSumAmount.getTextColors();

            row.setTag(holder);
        } else {
            holder = (PurchaseEfficiencyHolder) row.getTag();
        }

        PurchaseEfficiency purchaseEfficiency = purchaseEfficiencies.get(position);

        // Example: dates d1, d1, d2 show the date row, hide it, then show it. Both branches set
        // visibility so recycled rows don't keep a stale state.
        if (position > 0) {
            String current = purchaseEfficiency.getCrpDateStr();
            String previous = purchaseEfficiencies.get(position - 1).getCrpDateStr();

            if (current.equals(previous)) {
                holder.rowDate.setVisibility(View.GONE);
            } else {
                holder.rowDate.setVisibility(View.VISIBLE);
            }
        } else {
            holder.rowDate.setVisibility(View.VISIBLE);
        }

        // This sums over the whole list, not just the adjacent run, so a date that appears in two
        // separate runs gets one combined total. Each call scans every record. Example: amounts 5
        // and -8 on one date give -3, shown as 3 in red.
        double sumAmount = purchaseEfficiencies.stream().filter(
                p -> p.getCrpDateStr().equals(purchaseEfficiency.getCrpDateStr())
        ).mapToDouble(PurchaseEfficiency::getAmount).sum();

        // Every row sets this, but it is seen only where the date row is visible, so each group
        // shows the facWgh of its first record.
        holder.titleFacWgh.setText(Helper.formatNumber(purchaseEfficiency.getFacWgh(), currentLocale));

        holder.txtDate.setText(purchaseEfficiency.getCrpDateStr());
        holder.txtSumAmount.setText(Helper.formatNumber(Math.abs(sumAmount), currentLocale));

        if (sumAmount > 0) {
            holder.txtSumAmount.setTextColor(getContext().getColor(R.color.green));
        } else if (sumAmount < 0){
            holder.txtSumAmount.setTextColor(getContext().getColor(R.color.red));
        } else {
            holder.txtSumAmount.setTextColor(holder.defaultSumColor);
        }

        // Grades other than A to D leave the label empty. A null grade makes the string switch
        // throw NullPointerException.
        String chick = "";
        switch (purchaseEfficiency.getGrade()) {
            case "A":
                chick = getContext().getString(R.string.purchase_01);
                break;
            case "B":
                chick = getContext().getString(R.string.purchase_02);
                break;
            case "C":
                chick = getContext().getString(R.string.purchase_03);
                break;
            case "D":
                chick = getContext().getString(R.string.purchase_04);
                break;
        }

        holder.txtChick.setText(chick);
        holder.txtFac.setText(Helper.formatNumber(purchaseEfficiency.getDetailFacWgh(), currentLocale));
        holder.txtPer.setText(Helper.formatNumber(purchaseEfficiency.getPercent(), currentLocale));
        holder.txtAmount.setText(Helper.formatNumber(Math.abs(purchaseEfficiency.getAmount()), currentLocale));

        // Uses the same sign-to-colour rule as the date total, and the default colour restores
        // rows that were recycled after showing green or red.
        if (purchaseEfficiency.getAmount() > 0) {
            holder.txtAmount.setTextColor(getContext().getColor(R.color.green));
        } else if (purchaseEfficiency.getAmount() < 0) {
            holder.txtAmount.setTextColor(getContext().getColor(R.color.red));
        } else {
            holder.txtAmount.setTextColor(holder.defaultAmountColor);
        }

        return row;
    }


    static class PurchaseEfficiencyHolder {
        TableRow rowDate;
        TextView txtDate, txtChick, txtFac, titleFacWgh, txtPer, txtAmount, txtSumAmount;
        ColorStateList defaultAmountColor, defaultSumColor;
    }
}
