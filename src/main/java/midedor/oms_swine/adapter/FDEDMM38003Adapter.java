/*
 * Binds a list of Transfer records to list rows and reuses row views through a holder kept in each
 * row's tag. Rows are grouped by product code. getView compares each record with the one before it
 * and shows the header strip with the product name only where the code changes, so each product
 * shows as one group only when the list is already ordered by product code. Each row then shows
 * the lot number, aging and stock weight, formatted for the locale passed to the constructor.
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

public class FDEDMM38003Adapter extends ArrayAdapter<Transfer> {
    private Context context;
    private int itemLayoutId;
    private Locale currentLocale;
    private SimpleDateFormat sdf;

    private Typeface font;
    private Typeface font2;

    private ArrayList<Transfer> transfers = null;

    /**
     * The context must be an Activity, because getView casts it to get the layout inflater.
     */
    public FDEDMM38003Adapter(Context context, int itemLayoutId, ArrayList<Transfer> transfers, Locale currentLocale) {

        super(context, itemLayoutId, transfers);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.transfers = transfers;
        this.currentLocale = currentLocale;
        sdf = Helper.getDateFormat(currentLocale.getLanguage());

        font = Typeface.createFromAsset(getContext().getAssets(), "fonts/PSL244pro.otf");
        font2 = Typeface.createFromAsset(getContext().getAssets(), "fonts/PSL242pro.otf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        TransHolder holder = null;

        // A row is inflated only when no recycled view is offered. The holder caches its child
        // views, so reused rows skip the findViewById lookups.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new TransHolder();
            holder.rowHeader = row.findViewById(R.id.rowHeader);
            holder.txtHeader = row.findViewById(R.id.productText);
            holder.txt01 = row.findViewById(R.id.txt01);
            holder.txt02 = row.findViewById(R.id.txt02);
            holder.txt03 = row.findViewById(R.id.txt03);
            holder.txt04 = row.findViewById(R.id.txt04);

            row.setTag(holder);
        } else {
            holder = (TransHolder) row.getTag();
        }

        Transfer transfer = transfers.get(position);

        // The product header is shown only on the first row of each product group
        if (position > 0) {
            // Visibility is set in every branch because a recycled row may still carry the header
            // state of an earlier position. Example: codes P1, P1, P2 give header visible, hidden,
            // visible.
            String productPre = transfers.get(position - 1).getProductCode();

            if (transfer.getProductCode().equals(productPre)) {
                holder.rowHeader.setVisibility(View.GONE);
            } else {
                holder.rowHeader.setVisibility(View.VISIBLE);
            }
        } else {
            holder.rowHeader.setVisibility(View.VISIBLE);
        }

        // The name is set even when the header is hidden, so the row is ready if it is later
        // reused at a position that shows the header.
        holder.txtHeader.setText(transfer.getProductName());

        holder.txt02.setText(transfer.getLotNo());
        // doubleValue unboxes aging, so a record whose aging is null fails here.
        holder.txt03.setText(Helper.formatNumber2(transfer.getAging().doubleValue(), currentLocale));
        holder.txt04.setText(Helper.formatNumber(transfer.getStockWgh(), currentLocale));

        return row;
    }

    private static class TransHolder {
        LinearLayout rowHeader;
        TextView txtHeader;

        TextView txt01, txt02, txt03, txt04;
    }
}
