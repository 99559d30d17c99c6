/*
 * Renders poultry plan records in two nested groups: by plan date, then by the getcForCode value
 * within that date. A date header row with per-date totals appears above the first record of each
 * date. A second header row, with totals for the date and code pair, appears above the first
 * record of each pair. Both groups are found only by comparing a record with its predecessor, so
 * records of one date, and within it of one code, must be adjacent. Totals come from a full scan
 * of the list each time a header shows, and every row also shows its own detail fields.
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
import midedor.oms_swine.model.PoultryPlan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM08012Adapter extends ArrayAdapter<PoultryPlan> {
    private int itemLayoutId;
    private Context context;
    private ArrayList<PoultryPlan> poultryPlen = null;

    private Locale currentLocale;
    private SimpleDateFormat sdf;

    /**
     * context must be an Activity, because getView casts it for its inflater. The date format is
     * built once from the locale's language.
     */
    public FDEDMM08012Adapter(Context context, int itemLayoutId, ArrayList<PoultryPlan> poultryPlen, Locale currentLocale) {
        super(context, itemLayoutId, poultryPlen);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.poultryPlen = poultryPlen;

        this.currentLocale = currentLocale;
        this.sdf = Helper.getDateFormat(currentLocale.getLanguage());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        PoultryHolder holder = null;

        // A new row is inflated only without a recycled view. Its holder is stored as the tag, so
        // reuse skips every findViewById.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new PoultryHolder();

            // rowDate and rowWeight are the two header rows. The views looked up after them form
            // the detail part set for every record.
            holder.rowDate = (TableRow) row.findViewById(R.id.rowDate);
            holder.txtDate = (TextView) row.findViewById(R.id.dateText);
            holder.txtSumAge = (TextView) row.findViewById(R.id.ageSumText);
            holder.txtSumQuantity = (TextView) row.findViewById(R.id.quantitySumText);
            holder.txtSumWeight = (TextView) row.findViewById(R.id.weightSumText);

            holder.rowWeight = (TableRow) row.findViewById(R.id.rowWeight);
            holder.txtC = (TextView) row.findViewById(R.id.cText);
            holder.txtCSumQuantity = (TextView) row.findViewById(R.id.cQuantitySumText);
            holder.txtCSumWeight = (TextView) row.findViewById(R.id.cWeightSumText);

            holder.txtFarm = (TextView) row.findViewById(R.id.farmText);
            holder.txtAge = (TextView) row.findViewById(R.id.ageText);
            holder.txtQuantity = (TextView) row.findViewById(R.id.quantityText);
            holder.txtWeight = (TextView) row.findViewById(R.id.weightText);
            holder.txtTime = (TextView) row.findViewById(R.id.timeText);
            holder.imageNext = (ImageView) row.findViewById(R.id.iconNext);

            row.setTag(holder);
        } else {
            holder = (PoultryHolder) row.getTag();
        }

        PoultryPlan poultryPlan = poultryPlen.get(position);

        // Position 0 has no predecessor, so it always opens both groups through the last branch.
        if(position > 0){
            PoultryPlan poultryPlan1 = poultryPlen.get(position - 1);
            // 같을때
            if(poultryPlan.getPlanDate().equals(poultryPlan1.getPlanDate())){
                // Same date: the date header hides. Whether the code header shows depends on the
                // code also repeating.
                holder.rowDate.setVisibility(View.GONE);

                // getcForCode must be non-null. E.g. pairs (D1,X), (D1,X), (D1,Y) show the code
                // header on the first and third rows only.
                if(poultryPlan.getcForCode().equals(poultryPlan1.getcForCode())){
                    holder.rowWeight.setVisibility(View.GONE);
                } else {
                    holder.rowWeight.setVisibility(View.VISIBLE);

                    // Only the code totals are needed here, since the date header stays hidden.
                    int cQuantity = 0;

                    double cWeight = 0.0;

                    // A record counts only when both date and code match, so the same code under
                    // another date is not added.
                    for(PoultryPlan pp : poultryPlen){
                        if(pp.getPlanDate().equals(poultryPlan.getPlanDate())
                                && pp.getcForCode().equals(poultryPlan.getcForCode())){
                            cQuantity += pp.getChickQty();
                            cWeight += pp.getChickWeight();
                        }
                    }

                    double cWgh = 0;

                    // A zero quantity total leaves the average at 0 rather than dividing by zero.
                    if(cQuantity > 0){
                        cWgh = cWeight / cQuantity;
                    }

                    // 합계
                    holder.txtCSumQuantity.setText(Helper.formatNumber(cQuantity, currentLocale));
                    holder.txtCSumWeight.setText(Helper.formatNumber(cWgh, currentLocale));
                }
            } else {
                // A new date always starts a new code group too. Both header rows show even when
                // the code equals the previous record's.
                holder.rowDate.setVisibility(View.VISIBLE);
                holder.rowWeight.setVisibility(View.VISIBLE);

                int sumQty = 0;
                int cQuantity = 0;
                int sumAge = 0;

                double sumWgh = 0.0;
                double cWeight = 0.0;

                double maxCWgh = 0.0;

                // One pass collects the date totals from every record of the date. Nested inside,
                // it collects the code totals from those records that also share the code.
                for(PoultryPlan pp : poultryPlen){
                    if(pp.getPlanDate().equals(poultryPlan.getPlanDate())){
                        sumQty += pp.getChickQty();
                        sumWgh += pp.getChickWeight();

                        // sumAge keeps the largest age among the date's records rather than adding
                        // them.
                        if(pp.getChickAge() > sumAge){
                            sumAge = pp.getChickAge();
                        }

                        if(pp.getcForCode().equals(poultryPlan.getcForCode())){
                            cQuantity += pp.getChickQty();
                            cWeight += pp.getChickWeight();

                            if(pp.getChickWeight() > maxCWgh){
                                maxCWgh = pp.getChickWeight();
                            }
                        }
                    }
                }

                double avgWgh = 0;
                double cWgh = 0;

                // Each average divides summed weight by summed quantity. E.g. code records with
                // quantities 200 and 200 and weights 300 and 500 give 800 / 400 = 2.0.
                if(sumQty > 0){
                    avgWgh = sumWgh / sumQty;
                }

                if(cQuantity > 0){
                    cWgh = cWeight / cQuantity;
                }

                // 합계
                holder.txtSumAge.setText(Helper.formatNumber(sumAge, currentLocale));
                holder.txtSumQuantity.setText(Helper.formatNumber(sumQty, currentLocale));
                holder.txtSumWeight.setText(Helper.formatNumber(avgWgh, currentLocale));
                holder.txtCSumQuantity.setText(Helper.formatNumber(cQuantity, currentLocale));
                holder.txtCSumWeight.setText(Helper.formatNumber(cWgh, currentLocale));
            }
        } else {
            // Same output as a date change: both headers shown, with totals from the same kind of
            // scan.
            holder.rowDate.setVisibility(View.VISIBLE);
            holder.rowWeight.setVisibility(View.VISIBLE);

            int sumQty = 0;
            int cQuantity = 0;
            int sumAge = 0;

            double sumWgh = 0.0;
            double cWeight = 0.0;

            double maxWgh = 0.0;
            double maxCWgh = 0.0;

            for(PoultryPlan pp : poultryPlen){
                if(pp.getPlanDate().equals(poultryPlan.getPlanDate())){
                    sumQty += pp.getChickQty();
                    sumWgh += pp.getChickWeight();

                    if(pp.getChickAge() > sumAge){
                        sumAge = pp.getChickAge();
                    }

                    if(pp.getChickWeight() > maxWgh){
                        maxWgh = pp.getChickWeight();
                    }

                    if(pp.getcForCode().equals(poultryPlan.getcForCode())){
                        cQuantity += pp.getChickQty();
                        cWeight += pp.getChickWeight();

                        if(pp.getChickWeight() > maxCWgh){
                            maxCWgh = pp.getChickWeight();
                        }
                    }
                }
            }

            double avgWgh = 0;
            double cWgh = 0;

            if(sumQty > 0){
                avgWgh = sumWgh / sumQty;
            }

            if(cQuantity > 0){
                cWgh = cWeight / cQuantity;
            }

            // 합계
            holder.txtSumAge.setText(Helper.formatNumber(sumAge, currentLocale));
            holder.txtSumQuantity.setText(Helper.formatNumber(sumQty, currentLocale));
            holder.txtSumWeight.setText(Helper.formatNumber(avgWgh, currentLocale));
            holder.txtCSumQuantity.setText(Helper.formatNumber(cQuantity, currentLocale));
            holder.txtCSumWeight.setText(Helper.formatNumber(cWgh, currentLocale));
        }

        // 내용
        holder.txtDate.setText(sdf.format(poultryPlan.getPlanDate()));
        holder.txtC.setText(poultryPlan.getcForName());
        holder.txtFarm.setText(poultryPlan.getFarmName());
        holder.txtAge.setText(Helper.formatNumber(poultryPlan.getChickAge(), currentLocale));
        holder.txtQuantity.setText(Helper.formatNumber(poultryPlan.getChickQty(), currentLocale));
        holder.txtWeight.setText(Helper.formatNumber(poultryPlan.getAvgWgh(), currentLocale));
        // getQueueTime must be non-null. Exactly "W" shows the waiting label and makes the next
        // icon INVISIBLE. Any other value shows getCount and the icon.
        if(poultryPlan.getQueueTime().equals("W")){
            holder.txtTime.setText(getContext().getString(R.string.waiting));
            holder.imageNext.setVisibility(View.INVISIBLE);
        } else {
            holder.txtTime.setText(Helper.formatNumber(poultryPlan.getCount(), currentLocale));
            holder.imageNext.setVisibility(View.VISIBLE);
        }

        return row;
    }

    /**
     * Caches the date header, code header and detail widgets of one inflated row.
     */
    private static class PoultryHolder {
        TableRow rowDate;
        TextView txtDate;
        TextView txtSumAge;
        TextView txtSumWeight;
        TextView txtSumQuantity;

        TableRow rowWeight;
        TextView txtC;
        TextView txtCSumQuantity;
        TextView txtCSumWeight;

        TextView txtFarm;
        TextView txtAge;
        TextView txtWeight;
        TextView txtQuantity;
        TextView txtTime;
        ImageView imageNext;
    }
}
