/*
 * Shows one list row per Transport as a truck icon, its licence plate and eight timestamps. The
 * timestamps use a date-time pattern that the constructor picks once from the locale's language.
 * getView reuses recycled rows through a TransportHolder kept in the view tag, then overwrites
 * every field for the current position so no stale value survives recycling.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Transport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM09003Adapter extends ArrayAdapter<Transport> {

    /**
     * Holds the icon, the licence cell and eight time cells. Layout ids time1Text to time8Text map
     * in order to farm in, start catch, end catch, out of farm, queue, factory in, start hang and
     * end hang.
     */
    private static class TransportHolder {
        ImageView imageCar;
        TextView txtCarLicense, txtFarmIn, txtStartCatch, txtEndCatch;
        TextView txtOutFarm, txtQueuetime, txtFacIn, txtStartHang, txtEndHang;
    }

    private Context context;
    private int itemLayoutId;
    private Locale currentLocale;
    private ArrayList<Transport> transports = null;
    /**
     * One formatter is shared by every row this adapter binds; SimpleDateFormat is not
     * thread-safe, so only the thread calling getView should use it.
     */
    private SimpleDateFormat sdf;

    // Constructor
    public FDEDMM09003Adapter(Context context, int itemLayoutId, ArrayList<Transport> transports, Locale _currentLocale) {
        super(context, itemLayoutId, transports);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.transports = transports;
        this.currentLocale = _currentLocale;
        this.sdf = Helper.getDateTimeFormat(currentLocale.getLanguage());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        FDEDMM09003Adapter.TransportHolder holder;

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are looked up once; otherwise the cached holder is reused.
        if (row == null) {
            // The constructor's context must be an Activity for this cast to succeed.
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            row = layoutInflater.inflate(itemLayoutId, parent, false);

            holder = new FDEDMM09003Adapter.TransportHolder();
            holder.imageCar = (ImageView) row.findViewById(R.id.carImage);
            holder.txtCarLicense = (TextView) row.findViewById(R.id.carLicenseText);
            holder.txtFarmIn = (TextView) row.findViewById(R.id.time1Text);
            holder.txtStartCatch = (TextView) row.findViewById(R.id.time2Text);
            holder.txtEndCatch = (TextView) row.findViewById(R.id.time3Text);
            holder.txtOutFarm = (TextView) row.findViewById(R.id.time4Text);
            holder.txtQueuetime = (TextView) row.findViewById(R.id.time5Text);
            holder.txtFacIn = (TextView) row.findViewById(R.id.time6Text);
            holder.txtStartHang = (TextView) row.findViewById(R.id.time7Text);
            holder.txtEndHang = (TextView) row.findViewById(R.id.time8Text);

            row.setTag(holder);
        } else {
            holder = (FDEDMM09003Adapter.TransportHolder) row.getTag();
        }

        Transport transport = transports.get(position);
        // Only a fail value of exactly 1 selects ic_truck2; zero and every other value show
        // ic_truck. Both branches set an image, so a recycled row never keeps the previous icon.
        if (transport.getFail() == 1) {
            holder.imageCar.setImageResource(R.mipmap.ic_truck2);
        } else {
            holder.imageCar.setImageResource(R.mipmap.ic_truck);
        }
        holder.txtCarLicense.setText(transport.getCarLicence());
        holder.txtFarmIn.setText(sdf.format(transport.getFarmIn()));
        holder.txtStartCatch.setText(sdf.format(transport.getStartCatch()));
        holder.txtEndCatch.setText(sdf.format(transport.getEndCatch()));
        holder.txtOutFarm.setText(sdf.format(transport.getOutFarm()));
        holder.txtQueuetime.setText(sdf.format(transport.getQueueTime()));
        holder.txtFacIn.setText(sdf.format(transport.getFacIn()));
        holder.txtStartHang.setText(sdf.format(transport.getStartHang()));
        holder.txtEndHang.setText(sdf.format(transport.getEndHang()));

        return row;
    }
}
