/*
 * Renders poultry plan records grouped by plan date, with a header row of per-date totals above
 * the first record of each date. When a record's date differs from the previous one, or it sits at
 * position 0, getView scans the whole list for records of that date. The header then shows the
 * largest chick age, the total quantity, and total weight divided by total quantity. Every row
 * also shows its own date, farm, age, quantity and average weight, plus either a waiting label or
 * a count, chosen by the queue time. The date format is built once in the constructor from the
 * locale's language.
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

public class FDEDMM08011Adapter extends ArrayAdapter<PoultryPlan> {
    private int itemLayoutId;
    private Context context;
    private ArrayList<PoultryPlan> poultryPlen = null;

    private Locale currentLocale;
    private SimpleDateFormat sdf;

    /**
     * context must be an Activity, because getView casts it for its inflater. currentLocale must
     * be non-null, since its language selects the date format here.
     */
    public FDEDMM08011Adapter(Context context, int itemLayoutId, ArrayList<PoultryPlan> poultryPlen, Locale currentLocale) {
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
        // later reuse skips the lookups.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new PoultryHolder();

            holder.rowDate = (TableRow) row.findViewById(R.id.rowDate);
            holder.txtDate = (TextView) row.findViewById(R.id.dateText);
            holder.txtSumAge = (TextView) row.findViewById(R.id.ageSumText);
            holder.txtSumQuantity = (TextView) row.findViewById(R.id.quantitySumText);
            holder.txtSumWeight = (TextView) row.findViewById(R.id.weightSumText);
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

        // Only the previous record is compared, so records of one date must be adjacent for the
        // totals row to appear once per date. Plan dates must be non-null.
        if(position > 0){
            PoultryPlan poultryPlan1 = poultryPlen.get(position - 1);
            // 같을때
            if(poultryPlan.getPlanDate().equals(poultryPlan1.getPlanDate())){
                // Only the visibility changes here. The totals texts are refreshed only when the
                // header is shown.
                holder.rowDate.setVisibility(View.GONE);
            } else {
                holder.rowDate.setVisibility(View.VISIBLE);

                int sumQty = 0;
                int sumAge = 0;
                double sumWgh = 0.0;

                // Each header costs one full pass over the list. It picks up every record with an
                // equal plan date, wherever it sits.
                for(PoultryPlan pp : poultryPlen){
                    if(pp.getPlanDate().equals(poultryPlan.getPlanDate())){
                        sumQty += pp.getChickQty();
                        sumWgh += pp.getChickWeight();

                        // sumAge ends as the largest age of the date, not a sum. E.g. ages 30, 35
                        // and 32 give 35.
                        if(pp.getChickAge() > sumAge){
                            sumAge = pp.getChickAge();
                        }
                    }
                }

                double avgWgh = 0;

                // A zero total quantity leaves the average at 0 instead of dividing by zero. E.g.
                // quantities 100 and 300 with weights 150 and 450 give 600 / 400 = 1.5.
                if(sumQty > 0){
                    avgWgh = sumWgh / sumQty;
                }

                // 합계
                holder.txtSumAge.setText(Helper.formatNumber(sumAge, currentLocale));
                holder.txtSumQuantity.setText(Helper.formatNumber(sumQty, currentLocale));
                holder.txtSumWeight.setText(Helper.formatNumber(avgWgh, currentLocale));
            }
        } else {
            // Position 0 always opens a group and repeats the same totals scan.
            holder.rowDate.setVisibility(View.VISIBLE);

            int sumQty = 0;
            int sumAge = 0;
            double sumWgh = 0.0;

            for(PoultryPlan pp : poultryPlen){
                if(pp.getPlanDate().equals(poultryPlan.getPlanDate())){
                    sumQty += pp.getChickQty();
                    sumWgh += pp.getChickWeight();

                    if(pp.getChickAge() > sumAge){
                        sumAge = pp.getChickAge();
                    }
                }
            }

            double avgWgh = 0;

            if(sumQty > 0){
                avgWgh = sumWgh / sumQty;
            }

            // 합계
            holder.txtSumAge.setText(Helper.formatNumber(sumAge, currentLocale));
            holder.txtSumQuantity.setText(Helper.formatNumber(sumQty, currentLocale));
            holder.txtSumWeight.setText(Helper.formatNumber(avgWgh, currentLocale));
        }

        // 내용
        holder.txtDate.setText(sdf.format(poultryPlan.getPlanDate()));
        holder.txtFarm.setText(poultryPlan.getFarmName());
        holder.txtAge.setText(Helper.formatNumber(poultryPlan.getChickAge(), currentLocale));
        holder.txtQuantity.setText(Helper.formatNumber(poultryPlan.getChickQty(), currentLocale));
        holder.txtWeight.setText(Helper.formatNumber(poultryPlan.getAvgWgh(), currentLocale));
        // getQueueTime must be non-null. Exactly "W" shows the waiting label and makes the next
        // icon INVISIBLE, which keeps its space. Any other value shows getCount and the icon.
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
     * Caches the header and detail widgets of one inflated row, so reuse needs no view lookups.
     */
    private static class PoultryHolder {
        TableRow rowDate;
        TextView txtDate;
        TextView txtSumAge;
        TextView txtSumWeight;
        TextView txtSumQuantity;
        TextView txtFarm;
        TextView txtAge;
        TextView txtWeight;
        TextView txtQuantity;
        TextView txtTime;
        ImageView imageNext;
    }
}
