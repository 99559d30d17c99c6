/*
 * Binds Expire records to list rows grouped by location. Each row shows lot number, age with its
 * unit, stock quantity and weight, and a location header row above the first item of each run of
 * equal location codes. getView compares each item only with the one before it, so items with the
 * same location share one header only when they sit next to each other in the list. Rows are
 * reused through an ExpireHolder kept in the view tag.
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
import midedor.oms_swine.model.Expire;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM07002Adapter extends ArrayAdapter<Expire> {

    private int itemLayoutId;
    private Context context;
    private ArrayList<Expire> expires = null;
    private Locale currentLocale;


    public FDEDMM07002Adapter(Context context, int textViewResourceId, ArrayList<Expire> expires, Locale currentLocale) {
        super(context, textViewResourceId, expires);
        this.itemLayoutId = textViewResourceId;
        this.context = context;
        this.expires = expires;
        this.currentLocale = currentLocale;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExpireHolder holder;

        // Inflates and looks up views only when there is no row to recycle; otherwise the holder
        // saved in the tag is reused.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(itemLayoutId, parent, false);
            holder = new ExpireHolder();
            holder.rowLocation = convertView.findViewById(R.id.rowLocation);
            holder.txtLocation = convertView.findViewById(R.id.locationText);
            holder.txtLot = convertView.findViewById(R.id.lotText);
            holder.txtAge = convertView.findViewById(R.id.ageText);
            holder.txtQuantity = convertView.findViewById(R.id.quantityText);
            holder.txtWeight = convertView.findViewById(R.id.weightText);
            convertView.setTag(holder);
        } else holder = (ExpireHolder)convertView.getTag();

        Expire expire = this.expires.get(position);
        // The location header row is shown only when the location changes from the previous item
        if (position > 0) {
            // For location codes A, A, B the header shows on rows 0 and 2 and is hidden on row 1.
            String firstLocation = expires.get(position - 1).getLocationCode();
            if (expire.getLocationCode().equals(firstLocation)) {
                // GONE removes the header's space entirely; both branches must set visibility
                // because a recycled row may carry the previous item's header state.
                holder.rowLocation.setVisibility(View.GONE);
            } else {
                holder.txtLocation.setText(expire.getLocationCode() + "-" + expire.getLocationName());
                Helper.setFontThai(getContext(), holder.txtLocation, expire.getLocationName(), R.dimen.text_5);
                holder.rowLocation.setVisibility(View.VISIBLE);
            }
        } else {
            // The first row has no predecessor, so it always shows the header.
            holder.txtLocation.setText(expire.getLocationCode() + "-" + expire.getLocationName());
            Helper.setFontThai(getContext(), holder.txtLocation, expire.getLocationName(), R.dimen.text_5);
            holder.rowLocation.setVisibility(View.VISIBLE);
        }

        // Unit starts empty, so an aging condition other than Y, M or D shows the age followed
        // only by a space.
        String unit = "";
        switch (expire.getAgingCondition()) {
            case "Y":
                unit = getContext().getString(R.string.year);
                break;
            case "M":
                unit = getContext().getString(R.string.month);
                break;
            case "D":
                unit = getContext().getString(R.string.day);
                break;
        }
        holder.txtLot.setText(expire.getLotNo());
        // Passes the lot number and the text_6 size to Helper.setFontThai after the text is set.
        Helper.setFontThai(getContext(), holder.txtLot, expire.getLotNo(), R.dimen.text_6);
        // Age joins the formatted aging value with the unit, for example aging 3 with condition M
        // gives "3 " followed by the localized month word.
        holder.txtAge.setText(Helper.formatNumber(expire.getAging(), currentLocale) + " " + unit);
        holder.txtQuantity.setText(Helper.formatNumber(expire.getStockQty(), currentLocale));
        holder.txtWeight.setText(Helper.formatNumber(expire.getStockWgh(), currentLocale));
        return convertView;
    }

    /**
     * Holds the header row and the text views so each bind avoids repeated lookups.
     */
    private static class ExpireHolder {
        TableRow rowLocation;
        TextView txtLocation;
        TextView txtLot;
        TextView txtAge;
        TextView txtQuantity;
        TextView txtWeight;
    }
}
