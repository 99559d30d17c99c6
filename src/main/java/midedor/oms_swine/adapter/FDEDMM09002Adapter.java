/*
 * Binds a list of Transport records to table rows, grouping consecutive records that share a
 * transport length code under one header row. The header shows the group name and the summed round
 * and fail counts. getView reuses recycled rows through a TransportHolder kept in the view tag and
 * checks the previous record to decide whether this position shows the header. It always fills the
 * per-record farm, quantity and fail cells. The grouping reads correctly only when the list passed
 * in already keeps equal length codes next to each other.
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
import midedor.oms_swine.model.Transport;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM09002Adapter extends ArrayAdapter<Transport> {

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated;
     * rowLength is the group header row that is shown or hidden per position.
     */
    private static class TransportHolder {
        TableRow rowLength;
        TextView txtLength, txtSumQuantity, txtSumFail, txtFarm, txtQuantity, txtFail;
    }

    private Context context;
    private int itemLayoutId;
    private Locale currentLocale;
    /**
     * The same list handed to ArrayAdapter; getView indexes it directly and scans all of it for
     * group totals.
     */
    private ArrayList<Transport> transports = null;

    // Constructor
    public FDEDMM09002Adapter(Context context, int itemLayoutId, ArrayList<Transport> transports, Locale _currentLocale) {
        super(context, itemLayoutId, transports);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.transports = transports;
        this.currentLocale = _currentLocale;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        FDEDMM09002Adapter.TransportHolder holder;

        if (row == null) {
            // The context given to the constructor must be an Activity, otherwise this cast
            // throws.
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            row = layoutInflater.inflate(itemLayoutId, parent, false);

            holder = new FDEDMM09002Adapter.TransportHolder();
            holder.rowLength = (TableRow) row.findViewById(R.id.rowLength);
            holder.txtLength = (TextView) row.findViewById(R.id.lengthText);
            holder.txtSumQuantity = (TextView) row.findViewById(R.id.quantitySumText);
            holder.txtSumFail = (TextView) row.findViewById(R.id.failSumText);
            holder.txtFarm = (TextView) row.findViewById(R.id.farmText);
            holder.txtQuantity = (TextView) row.findViewById(R.id.quantityText);
            holder.txtFail = (TextView) row.findViewById(R.id.failText);

            row.setTag(holder);
        } else {
            holder = (FDEDMM09002Adapter.TransportHolder) row.getTag();
        }

        Transport transport = transports.get(position);
        // When the header is hidden the totals stay zero and the header cells keep their old text,
        // which does not show because the row is GONE.
        int sumQuantity = 0, sumFail = 0;
        if (position > 0) {
            // A header appears only where the length code changes from the previous record, for
            // example codes A, A, B give headers at positions 0 and 2 only. Codes are compared
            // with equals, so the current record's code must not be null.
            if (transport.getTransportLengthCode().equals(transports.get(position - 1).getTransportLengthCode())) {
                holder.rowLength.setVisibility(View.GONE);
            } else {
                holder.rowLength.setVisibility(View.VISIBLE);
                holder.txtLength.setText(transport.getTransportLengthName());

                // Totals cover every record in the list with this code, not just the adjacent run:
                // rounds 5, 3 and 4 under code A give 12.
                for (Transport item : transports) {
                    if (item.getTransportLengthCode().equals(transport.getTransportLengthCode())) {
                        sumQuantity += item.getRound();
                        sumFail += item.getFail();
                    }
                }
                holder.txtSumQuantity.setText(Helper.formatNumber(sumQuantity, currentLocale));
                holder.txtSumFail.setText(Helper.formatNumber(sumFail, currentLocale));
            }
        } else {
            // Position 0 has no predecessor, so it always starts a group.
            holder.rowLength.setVisibility(View.VISIBLE);
            holder.txtLength.setText(transport.getTransportLengthName());

            for (Transport item : transports) {
                if (item.getTransportLengthCode().equals(transport.getTransportLengthCode())) {
                    sumQuantity += item.getRound();
                    sumFail += item.getFail();
                }
            }
            holder.txtSumQuantity.setText(Helper.formatNumber(sumQuantity, currentLocale));
            holder.txtSumFail.setText(Helper.formatNumber(sumFail, currentLocale));
        }
        holder.txtFarm.setText(transport.getHouseName());
        holder.txtQuantity.setText(Helper.formatNumber(transport.getRound(), currentLocale));
        holder.txtFail.setText(Helper.formatNumber(transport.getFail(), currentLocale));

        return row;
    }
}
