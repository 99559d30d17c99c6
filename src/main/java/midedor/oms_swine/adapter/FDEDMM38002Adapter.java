/*
 * Lists Transfer records one per row, each showing a location name and stock weight. A header row
 * naming the document type appears only where the type changes from the previous row, so records
 * must be ordered by document type for each type to sit under a single header. getView recycles
 * rows through a TransHolder kept as the row's tag. Every bind therefore resets the header's
 * visibility and text.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Transfer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM38002Adapter extends ArrayAdapter<Transfer>{
    private int itemLayoutId;
    private Context context;
    private ArrayList<Transfer> transfers = null;
    private Locale currentLocale;
    private SimpleDateFormat sdf;
    private Typeface font;
    private Typeface font2;

    /**
     * The context must be an Activity, since getView casts it to reach its inflater. The date
     * format and both typefaces are prepared once here.
     */
    public FDEDMM38002Adapter(Context context, int layoutResourceId, ArrayList<Transfer> transfers,  Locale locale) {
        super(context, layoutResourceId, transfers);
        this.itemLayoutId = layoutResourceId;
        this.context = context;

        this.transfers = transfers;
        this.currentLocale = locale;
        this.sdf = Helper.getDateFormat(locale.getLanguage());
        this.font = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/PSL244pro.otf");
        this.font2 = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/PSL242pro.otf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        TransHolder holder = null;

        if(row == null) {
            LayoutInflater inflater = ((Activity)this.context).getLayoutInflater();
            row = inflater.inflate(this.itemLayoutId, parent, false);

            holder = new TransHolder();
            holder.rowHeader = row.findViewById(R.id.rowHeader);
            holder.txtHeader = row.findViewById(R.id.headerText);
            holder.txtLocation = row.findViewById(R.id.txt01);
            holder.txtWgh = row.findViewById(R.id.wghText);

            row.setTag(holder);
        } else {
            holder = (TransHolder) row.getTag();
        }

        Transfer input = this.transfers.get(position);
        //row header
        if(position > 0) {
            Transfer inputX = this.transfers.get(position - 1);
            if (input.getStkDocType().equals(inputX.getStkDocType())) {
                holder.rowHeader.setVisibility(View.GONE);
            } else {
                holder.rowHeader.setVisibility(View.VISIBLE);
            }
        }else {
            holder.rowHeader.setVisibility(View.VISIBLE);
        }
        String tons = getContext().getString(R.string.tons);
        // The date is written first, then replaced by the type label. The date stays only when the
        // type code matches none of the five cases below.
        holder.txtHeader.setText(this.sdf.format(input.getStkDocDate()));
        switch (input.getStkDocType()) {
            case "01_TRN_FURTHER"      : holder.txtHeader.setText(getContext().getString(R.string.stkdoctype_01));
                break;
            case "02_TRN_DEFROST"      : holder.txtHeader.setText(getContext().getString(R.string.stkdoctype_02));
                break;
            case "03_TRN_EX_WAREHOUSE" : holder.txtHeader.setText(getContext().getString(R.string.stkdoctype_03));
                break;
            case "04_ISS_DESTRUCTION"  : holder.txtHeader.setText(getContext().getString(R.string.stkdoctype_04));
                break;
            case "05_ISS_RD"           : holder.txtHeader.setText(getContext().getString(R.string.stkdoctype_05));
                break;
        }

        holder.txtLocation.setText(input.getLocationName());
        // The weight is formatted with the adapter's locale and, unlike the chart adapter's lines,
        // has no unit text appended.
        holder.txtWgh.setText(Helper.formatNumber(input.getStockWgh(), this.currentLocale));

        return row;
    }

    private static class TransHolder {
        LinearLayout rowHeader;

        TextView txtHeader;
        TextView txtLocation;
        TextView txtWgh;
    }

}
