/*
 * Renders transport records grouped by allow date. A header row above the first record of each
 * date shows that date's total round and fail counts. getView finds a new date by comparing a
 * record with its predecessor, then scans the whole list for that date's totals. Each row also
 * shows its date, car name, round and fail. The constructor's type picks the date printing: "M"
 * uses the month format and any other value the date format, both built once from the locale's
 * language.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM09001Adapter extends ArrayAdapter<Transport> {
    private int itemLayoutId;
    private Context context;
    private ArrayList<Transport> transports = null;
    private String type;

    private Locale currentLocale;
    private SimpleDateFormat sdf1;
    private SimpleDateFormat sdf2;

    /**
     * context must be an Activity for the inflater cast in getView. type must be non-null, because
     * getView calls equals on it for every row.
     */
    public FDEDMM09001Adapter(Context context, int itemLayoutId, ArrayList<Transport> transports, Locale currentLocale, String type) {
        super(context, itemLayoutId, transports);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.transports = transports;

        this.currentLocale = currentLocale;
        this.type = type;
        this.sdf1 = Helper.getMonthFormat(currentLocale.getLanguage());
        this.sdf2 = Helper.getDateFormat(currentLocale.getLanguage());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        TransportHolder holder = null;

        // A new row is inflated only without a recycled view, and its holder is kept as the tag
        // for reuse.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new TransportHolder();

            holder.rowDate = (TableRow) row.findViewById(R.id.rowDate);
            holder.txtDate = (TextView) row.findViewById(R.id.dateText);
            holder.txtTruck = (TextView) row.findViewById(R.id.truckText);
            holder.txtQuantity = (TextView) row.findViewById(R.id.quantityText);
            holder.txtFail = (TextView) row.findViewById(R.id.failText);
            holder.txtSumQuantity = (TextView) row.findViewById(R.id.quantitySumText);
            holder.txtSumFail = (TextView) row.findViewById(R.id.failSumText);

            row.setTag(holder);
        } else {
            holder = (TransportHolder) row.getTag();
        }

        Transport transport = transports.get(position);

        // Allow dates must be non-null, and records of one date must be adjacent, or a date's
        // header repeats. Position 0 always shows the header.
        if(position > 0){
            Transport transport1 = transports.get(position - 1);
            // 같을때
            if(transport.getAllowDate().equals(transport1.getAllowDate())){
                holder.rowDate.setVisibility(View.GONE);
            } else {
                holder.rowDate.setVisibility(View.VISIBLE);

                int sumRound = 0;
                int sumFail = 0;

                // E.g. three records of one date with rounds 2, 3, 1 and fails 0, 1, 0 give header
                // totals 6 and 1.
                for(Transport tp : transports){
                    if(tp.getAllowDate().equals(transport.getAllowDate())){
                        sumRound += tp.getRound();
                        sumFail += tp.getFail();
                    }
                }

                // 합계
                holder.txtSumQuantity.setText(Helper.formatNumber(sumRound, currentLocale));
                holder.txtSumFail.setText(Helper.formatNumber(sumFail, currentLocale));
            }
        } else {
            holder.rowDate.setVisibility(View.VISIBLE);

            int sumRound = 0;
            int sumFail = 0;

            for(Transport tp : transports){
                if(tp.getAllowDate().equals(transport.getAllowDate())){
                    sumRound += tp.getRound();
                    sumFail += tp.getFail();
                }
            }

            // 합계
            holder.txtSumQuantity.setText(Helper.formatNumber(sumRound, currentLocale));
            holder.txtSumFail.setText(Helper.formatNumber(sumFail, currentLocale));
        }

        // 내용
        if(type.equals("M")){
            holder.txtDate.setText(sdf1.format(transport.getAllowDate()));
        } else {
            holder.txtDate.setText(sdf2.format(transport.getAllowDate()));
        }
        holder.txtTruck.setText(transport.getCarName());
        holder.txtQuantity.setText(Helper.formatNumber(transport.getRound(), currentLocale));
        holder.txtFail.setText(Helper.formatNumber(transport.getFail(), currentLocale));

        return row;
    }

    /**
     * Caches the header and detail widgets of one inflated row for reuse.
     */
    private static class TransportHolder {
        TableRow rowDate;
        TextView txtDate;
        TextView txtSumQuantity;
        TextView txtSumFail;
        TextView txtTruck;
        TextView txtQuantity;
        TextView txtFail;
    }
}
