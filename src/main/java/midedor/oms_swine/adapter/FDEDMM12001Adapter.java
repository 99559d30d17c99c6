/*
 * Draws each Freeze item as a card with its stock date, labelled quantity, weight and freezer
 * capacity, plus a two-slice donut chart of how full the freezer is. getView computes the fill
 * percent from stock quantity or stock weight against capacity, depending on the item's key
 * condition. It then picks a palette by whether the fill is at or over 100 percent. The date
 * format and the asset font are created once in the constructor and shared by all rows, while the
 * chart is set up again on every call because rows are recycled.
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
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Freeze;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class FDEDMM12001Adapter extends ArrayAdapter<Freeze> {

    /**
     * Palette for fill under 100 percent: the first color is for the used slice, the second for
     * the free slice.
     */
    private static final int[] colors1 = {
        ColorTemplate.rgb("#2ecc71"), ColorTemplate.rgb("#e1e1e1")
    };

    /**
     * Palette once fill reaches 100 percent or more; only the used-slice color differs from
     * colors1.
     */
    private static final int[] colors2 = {
        ColorTemplate.rgb("#e74c3c"), ColorTemplate.rgb("#e1e1e1")
    };

    private Context context;
    private int itemLayoutId;
    private ArrayList<Freeze> freezeList = null;

    private Locale currentLocale;
    private SimpleDateFormat sdf;

    private Typeface font;

    public FDEDMM12001Adapter(Context context, int itemLayoutId, ArrayList<Freeze> objects, Locale currentLocale) {
        super(context, itemLayoutId, objects);

        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.freezeList = objects;
        this.currentLocale = currentLocale;

        sdf = Helper.getDateFormat(currentLocale.getLanguage());

        // Loaded once from assets and used for the center text, the entry labels and, for some
        // languages, the values.
        font = Typeface.createFromAsset(getContext().getAssets(), "fonts/PSL244pro.otf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        FreezeHolder holder;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new FreezeHolder();
            holder.mChart = (PieChart) row.findViewById(R.id.chart1);
            holder.txtDate = (TextView) row.findViewById(R.id.dateText);
            holder.txtQuantity = (TextView) row.findViewById(R.id.quantityText);
            holder.txtWeight = (TextView) row.findViewById(R.id.weightText);
            holder.txtCapacity = (TextView) row.findViewById(R.id.capacityText);

            row.setTag(holder);
        }
        else {
            holder = (FreezeHolder) row.getTag();
        }

        Freeze fr = freezeList.get(position);
        holder.txtDate.setText(sdf.format(fr.getStkDocDate()));
        holder.txtQuantity.setText(getContext().getString(R.string.quantity_title) + " : " + Helper.formatNumber(fr.getStockQty(), currentLocale));
        holder.txtWeight.setText(getContext().getString(R.string.weight_title) + " : " + Helper.formatNumber(fr.getStockWgh(), currentLocale));
        holder.txtCapacity.setText(getContext().getString(R.string.capacity_freeze) + " : " + Helper.formatNumber(fr.getFreezeCapacity(), currentLocale));

        // The chart setup is repeated for each row, since a recycled PieChart keeps whatever the
        // previous position left on it.
        holder.mChart.setUsePercentValues(false);
        holder.mChart.getDescription().setEnabled(false);

        holder.mChart.setDrawHoleEnabled(true);
        holder.mChart.setDrawSlicesUnderHole(false);
        holder.mChart.setHoleRadius(54f);
        holder.mChart.setTransparentCircleRadius(51f);
        holder.mChart.setDrawCenterText(true);

        holder.mChart.setRotationEnabled(false);
        holder.mChart.setHighlightPerTapEnabled(true);

        ArrayList<PieEntry> yValues = new ArrayList<PieEntry>();

        double percent = 0;
        double value = 0;

        // usage in percent of the freezer capacity, by quantity or by weight
        if (fr.getFreezeCapacity() > 0) {
            // Key "Q" measures fill by stock quantity and "W" by stock weight; any other key, or a
            // capacity of 0 or less, leaves percent at 0. A null key throws NullPointerException
            // in the string switch. The double cast keeps the division from truncating, so
            // capacity 200 and quantity 150 under "Q" give 75.
            switch (fr.getKeyCondition()) {
                case "Q":
                    percent = (double) fr.getStockQty() / fr.getFreezeCapacity() * 100;
                    break;
                case "W":
                    percent = (double) fr.getStockWgh() / fr.getFreezeCapacity() * 100;
                    break;
            }
        }

        // The free slice is the remainder up to 100; at or above capacity it stays 0, so the used
        // slice fills the whole ring. With 75 percent the slices are 75 and 25; with 125 they are
        // 125 and 0.
        if (percent < 100) {
            value = 100 - percent;
        }

        yValues.add(new PieEntry((float) percent, ""));
        yValues.add(new PieEntry((float) value, ""));

        // The data set label is empty because the legend is turned off further down.
        PieDataSet dataSet = new PieDataSet(yValues, "");

        if (percent >= 100)
            dataSet.setColors(colors2);
        else
            dataSet.setColors(colors1);

        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(4f);

        // getDimension returns pixels; dividing by density converts back to dp, the unit
        // setCenterTextSize takes, and the result is truncated to int. For example, 24 px at
        // density 2 gives 12.
        int centerTextSize = (int) (getContext().getResources().getDimension(R.dimen.fix_size7) /
                getContext().getResources().getDisplayMetrics().density);

        // The center text shows the unclamped percent, so an overfull freezer reads above 100%.
        holder.mChart.setCenterText(Helper.formatNumber(percent, currentLocale) + "%");
        holder.mChart.setCenterTextSize(centerTextSize);
        holder.mChart.setCenterTextTypeface(font);

        holder.mChart.setEntryLabelTypeface(font);

        PieData data = new PieData(dataSet);
        data.setDrawValues(false);
        // The value typeface is set only when the locale's language is among those returned by
        // Helper.getLanguages().
        if (Arrays.asList(Helper.getLanguages()).contains(currentLocale.getLanguage()))
            data.setValueTypeface(font);

        holder.mChart.setData(data);

        holder.mChart.invalidate();
        holder.mChart.getLegend().setEnabled(false);
        holder.mChart.setDrawEntryLabels(false);

        return row;
    }

    private static class FreezeHolder {
        PieChart mChart;

        TextView txtDate;
        TextView txtQuantity;
        TextView txtWeight;
        TextView txtCapacity;
    }
}
