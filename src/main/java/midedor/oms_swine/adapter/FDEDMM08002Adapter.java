/*
 * Renders poultry plan records as list rows grouped by house, reusing inflated rows through a
 * cached view holder. getView compares each record's house code with the record before it. The
 * first record of a run shows only the house header row, with that record's house name, age,
 * weight and quantity. Later records in the run hide the header and show the detail row with queue
 * time, car license and figures. Runs are found only between neighbours, so records of one house
 * must sit next to each other for the house to get a single header.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.PoultryPlan;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM08002Adapter extends ArrayAdapter<PoultryPlan> {
    private int itemLayoutId;
    private Context context;
    private ArrayList<PoultryPlan> poultryPlen = null;

    private Locale currentLocale;

    /**
     * context must be an Activity, because getView casts it to get the layout inflater. The same
     * list goes to ArrayAdapter, so the row count follows it.
     */
    public FDEDMM08002Adapter(Context context, int itemLayoutId, ArrayList<PoultryPlan> poultryPlen, Locale currentLocale) {
        super(context, itemLayoutId, poultryPlen);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.poultryPlen = poultryPlen;

        this.currentLocale = currentLocale;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        PoultryHolder holder = null;

        // A row is inflated only when no recycled view is offered. The holder keeps every child
        // lookup and is stored as the row's tag, so a recycled row skips findViewById.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new PoultryHolder();

            holder.rowHouse = (TableRow) row.findViewById(R.id.rowHouse);
            holder.txtHouse = (TextView) row.findViewById(R.id.houseText);
            holder.txtSumAge = (TextView) row.findViewById(R.id.ageSumText);
            holder.txtSumWeight = (TextView) row.findViewById(R.id.weightSumText);
            holder.txtSumQuantity = (TextView) row.findViewById(R.id.quantitySumText);

            holder.rowTime = (TableRow) row.findViewById(R.id.rowTime);
            holder.txtTime = (TextView) row.findViewById(R.id.timeText);
            holder.txtCarLicense = (TextView) row.findViewById(R.id.carText);
            holder.txtAge = (TextView) row.findViewById(R.id.ageText);
            holder.txtWeight = (TextView) row.findViewById(R.id.weightText);
            holder.txtQuantity = (TextView) row.findViewById(R.id.quantityText);

            row.setTag(holder);
        } else {
            holder = (PoultryHolder) row.getTag();
        }

        PoultryPlan poultryPlan = poultryPlen.get(position);

        // Position 0 has no predecessor, so it always takes the header branch below.
        if(position > 0){
            // Only the immediate neighbour is compared. House codes must be non-null, or equals
            // throws.
            PoultryPlan poultryPlan1 = poultryPlen.get(position - 1);
            // 같을때
            if(poultryPlan.getHouseCode().equals(poultryPlan1.getHouseCode())){
                // Both rows get their visibility set on every call, because a recycled row may
                // still show the state from its earlier position. E.g. house codes A, A, B give
                // header, detail, header.
                holder.rowHouse.setVisibility(View.GONE);
                holder.rowTime.setVisibility(View.VISIBLE);

                // 내용
                holder.txtTime.setText(poultryPlan.getQueueTime());
                holder.txtCarLicense.setText(poultryPlan.getCarLicense());
                holder.txtAge.setText(Helper.formatNumber(poultryPlan.getChickAge(), currentLocale));
                holder.txtWeight.setText(Helper.formatNumber(poultryPlan.getChickWeight(), currentLocale));
                holder.txtQuantity.setText(Helper.formatNumber(poultryPlan.getChickQty(), currentLocale));
            } else {
                holder.rowHouse.setVisibility(View.VISIBLE);
                holder.rowTime.setVisibility(View.GONE);

                // 합계
                holder.txtHouse.setText(getContext().getString(R.string.house) + " : " + poultryPlan.getHouseName());
                // These are the first record's own values, not totals over the house.
                holder.txtSumAge.setText(Helper.formatNumber(poultryPlan.getChickAge(), currentLocale));
                holder.txtSumWeight.setText(Helper.formatNumber(poultryPlan.getChickWeight(), currentLocale));
                holder.txtSumQuantity.setText(Helper.formatNumber(poultryPlan.getChickQty(), currentLocale));
            }
        } else {
            // The first record always opens a group, with the same output as a change of house.
            holder.rowHouse.setVisibility(View.VISIBLE);
            holder.rowTime.setVisibility(View.GONE);

            // 합계
            holder.txtHouse.setText(getContext().getString(R.string.house) + " : " + poultryPlan.getHouseName());
            holder.txtSumAge.setText(Helper.formatNumber(poultryPlan.getChickAge(), currentLocale));
            holder.txtSumWeight.setText(Helper.formatNumber(poultryPlan.getChickWeight(), currentLocale));
            holder.txtSumQuantity.setText(Helper.formatNumber(poultryPlan.getChickQty(), currentLocale));
        }

        return row;
    }

    /**
     * Caches both the header and the detail widgets, since either row may be shown after a view is
     * recycled.
     */
    private static class PoultryHolder {
        TableRow rowHouse;
        TextView txtHouse;
        TextView txtSumAge;
        TextView txtSumWeight;
        TextView txtSumQuantity;

        TableRow rowTime;
        TextView txtTime;
        TextView txtCarLicense;
        TextView txtAge;
        TextView txtWeight;
        TextView txtQuantity;
    }
}
