/*
 * Binds Shrimp records to rows showing master quantity, inner quantity, weight and a group name,
 * one record per row. getView inflates the layout only when no recycled view is given and caches
 * the four text views in a ShrimpHolder kept as the view tag. It then fills them from the record
 * at the position, formatting numbers with the stored locale.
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
import midedor.oms_swine.model.Shrimp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM27002Adapter extends ArrayAdapter<Shrimp> {

    private ArrayList<Shrimp> shrimp = null;
    private Context context;
    private SimpleDateFormat sdf;
    private Locale currentLocale;
    private int itemLayoutId;

    public FDEDMM27002Adapter(Context context, int itemLayoutId, ArrayList<Shrimp> shrimp, Locale currentLocale) {
        super(context, itemLayoutId, shrimp);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.shrimp = shrimp;
        this.currentLocale = currentLocale;
        this.sdf = Helper.getDateFormat(currentLocale.getLanguage());
    }

    /**
     * Caches the four text views so a recycled row can be refilled without new lookups.
     */
    static class ShrimpHolder {

        TextView txtMaster;
        TextView txtInner;
        TextView txtWgh;
        TextView titleType;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View row = convertView;
        ShrimpHolder holder = null;
        if (row == null) {
            // The context is cast to Activity, so the adapter must be built from an Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new ShrimpHolder();

            holder.txtMaster = row.findViewById(R.id.masterWghText);
            holder.txtInner = row.findViewById(R.id.innerWghText);
            holder.txtWgh = row.findViewById(R.id.wghText);
            holder.titleType = row.findViewById(R.id.typeText);

            // The tag is how the else branch recovers the holder for a recycled row.
            row.setTag(holder);
        } else {
            holder = (ShrimpHolder) row.getTag();
        }

        Shrimp shrimp = this.shrimp.get(position);
        // Each quantity and the weight are unboxed with doubleValue, so none may be null.
        // Quantities go through formatNumber2 and the weight through formatNumber.
        holder.txtMaster.setText(Helper.formatNumber2(shrimp.getMasterQty().doubleValue(), currentLocale));
        holder.txtInner.setText(Helper.formatNumber2(shrimp.getInnerQty().doubleValue(), currentLocale));
        holder.txtWgh.setText(Helper.formatNumber(shrimp.getWgh().doubleValue(), currentLocale));
        // Unlike FDEDMM27001Adapter, the title cell is filled with the record's group name.
        holder.titleType.setText(shrimp.getGroupName());
        Helper.setFontThai(getContext(), holder.titleType, shrimp.getTypeName(), R.dimen.text_size4);

        return row;
    }
}
