/*
 * Binds each freeze room record to a list row that shows its location, stock quantity, weight,
 * capacity, close and open dates, and a donut chart of how full the room is. The constructor
 * prepares the date format, the asset font and the screen density once, and getView reuses them
 * for every row. getView recycles row views through a holder stored in the view tag. It then fills
 * the text fields and rebuilds the chart data from a fill percentage computed for each record.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Freeze;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM12002Adapter extends ArrayAdapter<Freeze> {

    private Context context;
    private int itemLayoutId;
    private Typeface font;
    private float scale;
    private Locale currentLocale;
    private ArrayList<Freeze> freezeList = null;
    private SimpleDateFormat sdf;

    /**
     * Chart colours for a room below 100 percent full: the first colour paints the filled slice
     * and the second paints the remaining slice.
     */
    private static final int[] colors1 = {
            ColorTemplate.rgb("#2ecc71"), ColorTemplate.rgb("#e1e1e1")
    };
    /**
     * Colours used instead once the fill reaches or passes 100 percent, so the filled slice stands
     * out.
     */
    private static final int[] colors2 = {
            ColorTemplate.rgb("#e74c3c"), ColorTemplate.rgb("#e1e1e1")
    };

    /**
     * Caches the row's chart and text views so that a recycled row skips the findViewById lookups.
     */
    private static class FreezeHolder {
        PieChart mChart;

        TextView txtLocation;
        TextView txtQuantity;
        TextView txtWeight;
        TextView txtCapacity;
        TextView txtOpen;
        TextView txtClose;
    }

    /**
     * The context must be an Activity, because getView casts it to get the layout inflater. The
     * font and density are read here once rather than for each row.
     */
    public FDEDMM12002Adapter(Context context, int resource, ArrayList<Freeze> freezeList, Locale locale) {
        super(context, resource, freezeList);
        this.itemLayoutId = resource;
        this.context = context;
        this.freezeList = freezeList;
        this.currentLocale = locale;
        this.sdf = Helper.getDateTimeFormat(locale.getLanguage());
        font = Typeface.createFromAsset(getContext().getAssets(), "fonts/PSL244pro.otf");
        scale = getContext().getResources().getDisplayMetrics().density;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        FDEDMM12002Adapter.FreezeHolder holder;

        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder attached. Otherwise the holder saved earlier is read back from the tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new FreezeHolder();
            holder.mChart = row.findViewById(R.id.chart1);
            holder.txtLocation = row.findViewById(R.id.locationText);
            holder.txtQuantity = row.findViewById(R.id.quantityText);
            holder.txtWeight = row.findViewById(R.id.weightText);
            holder.txtCapacity = row.findViewById(R.id.capacityText);
            holder.txtOpen = row.findViewById(R.id.openText);
            holder.txtClose = row.findViewById(R.id.closeText);
            row.setTag(holder);
        } else {
            holder = (FreezeHolder) row.getTag();
        }

        Freeze freeze = freezeList.get(position);
        holder.txtLocation.setText(freeze.getLocationName());
        Helper.setFontThai(getContext(), holder.txtLocation, freeze.getLocationName(), R.dimen.text_6);
        holder.txtQuantity.setText(getContext().getString(R.string.quantity_title) + " : " + Helper.formatNumber(freeze.getStockQty(), currentLocale));
        holder.txtWeight.setText(getContext().getString(R.string.weight_title) + " : " + Helper.formatNumber(freeze.getStockWgh(), currentLocale));
        holder.txtCapacity.setText(getContext().getString(R.string.capacity_freeze) + " : " + Helper.formatNumber(freeze.getFreezeCapacity(), currentLocale));
        holder.txtClose.setText(getContext().getString(R.string.close_room) + " : " + sdf.format(freeze.getCloseRoomDate()));
        holder.txtOpen.setText(getContext().getString(R.string.open_room) + " : " + sdf.format(freeze.getOpenRoomDate()));

        holder.mChart.setUsePercentValues(false);
        holder.mChart.getDescription().setEnabled(false);

        holder.mChart.setDrawHoleEnabled(true);
        holder.mChart.setDrawSlicesUnderHole(false);
        holder.mChart.setHoleRadius(54f);
        holder.mChart.setTransparentCircleRadius(51f);

        holder.mChart.setDrawCenterText(true);
        holder.mChart.setRotationEnabled(false);
        holder.mChart.setHighlightPerTapEnabled(true);

        // Converts the dimension from pixels back to a density-independent size and truncates it
        // to an int. For example, 24 px on a density-2.0 screen gives 12, which is then set as the
        // centre text size.
        int capacity = (int) (getContext().getResources().getDimension(R.dimen.fix_size5) / scale);

        holder.mChart.setCenterTextTypeface(font);
        holder.mChart.setCenterTextSize(capacity);

        ArrayList<PieEntry> entriesArr = new ArrayList<>();

        // Fill level of the room in percent, by quantity or by weight depending on the key condition
        double p = 0;
        // A capacity of zero or less leaves p at 0, so no division by zero happens, and a key
        // condition other than Q or W also gives 0. Example: key Q, stock quantity 30 and capacity
        // 120 give p = 30 / 120 * 100 = 25.
        if (freeze.getFreezeCapacity() > 0) {
            switch (freeze.getKeyCondition()) {
                case "Q":
                    if (freeze.getFreezeCapacity() == 0) {
                        p = 0;
                    } else {
                        p = ((double) freeze.getStockQty() / (double) freeze.getFreezeCapacity()) * 100;
                    }
                    break;
                case "W":
                    p = (freeze.getStockWgh() / (double) freeze.getFreezeCapacity()) * 100;
                    break;
                default:
                    p = 0;
                    break;
            }
        }

        // The remaining slice fills the circle up to 100, and at or over full it stays 0. So p =
        // 25 gives slices of 25 and 75, while p = 130 draws only the filled slice.
        double p2 = 0;

        if (p < 100) {
            p2 = 100 - p;
        }

        entriesArr.add(new PieEntry((float) p, ""));
        entriesArr.add(new PieEntry((float) p2, ""));

        // The centre label shows p formatted for the current locale, such as 25%.
        holder.mChart.setCenterText(Helper.formatNumber(p, currentLocale) + "%");

        PieDataSet p3 = new PieDataSet(entriesArr, "");
        // The colour set is chosen with the same 100 threshold that decides the remaining slice.
        if (p >= 100) {
            p3.setColors(colors2);
        } else {
            p3.setColors(colors1);
        }

        p3.setSliceSpace(2);
        p3.setSelectionShift(4);

        PieData data = new PieData(p3);
        data.setDrawValues(false);

        // The data is replaced on every bind, because a recycled row's chart still holds the
        // previous record's slices.
        holder.mChart.setData(data);
        holder.mChart.invalidate();

        Legend legend = holder.mChart.getLegend();
        legend.setEnabled(false);
        holder.mChart.setDrawEntryLabels(false);
        return row;
    }
}
