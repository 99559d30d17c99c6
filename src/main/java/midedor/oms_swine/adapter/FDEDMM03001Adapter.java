/*
 * Binds each StockBalance to a list row that shows its location, quantity, weight and capacity
 * above a half-donut chart of usage against available space. getView reuses a recycled row through
 * the StockBalanceHolder kept in the view's tag; otherwise it inflates itemLayoutId and caches the
 * row's child views. The chart always gets two slices, usage first and available second. One of
 * two static two-colour palettes is chosen by usage, and its colours land on the matching slices
 * by index. The custom font is loaded once per adapter and applied only when the locale's language
 * is in Helper.getLanguages().
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.custom.PieChartValueFormatter3;
import midedor.oms_swine.model.StockBalance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class FDEDMM03001Adapter extends ArrayAdapter<StockBalance> {
    private int itemLayoutId;
    private Context context;
    private ArrayList<StockBalance> stockBalances = null;
    private Locale currentLocale;
    /**
     * Palette for usage below 100: yellow on the usage slice and green on the available slice,
     * matched to the entries by index.
     */
    private static final int[] colors1 = new int[] {
            ColorTemplate.rgb("#f1c40f"), ColorTemplate.rgb("#2ecc71")
    };
    /**
     * Palette once usage reaches 100: red on the usage slice and yellow on the available slice.
     */
    private static final int[] colors2 = new int[] {
            ColorTemplate.rgb("#e74c3c"), ColorTemplate.rgb("#f1c40f")
    };
    /**
     * Loaded once in the constructor and shared by every row's chart.
     */
    private Typeface font;

    public FDEDMM03001Adapter(Context context, int itemLayoutId,
                              ArrayList<StockBalance> stockBalances, Locale currentLocale) {
        super(context, itemLayoutId, stockBalances);

        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.stockBalances = stockBalances;
        this.currentLocale = currentLocale;
        this.font = Typeface.createFromAsset(getContext().getAssets(), "fonts/PSL244pro.otf");

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        StockBalanceHolder holder;
        if (null == convertView) {
            // The cast requires the adapter to be built with an Activity context; any other
            // Context throws ClassCastException here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(itemLayoutId, parent, false);

            holder = new StockBalanceHolder();
            holder.mChart = v.findViewById(R.id.chart1);
            holder.txtLocation = v.findViewById(R.id.locationText);
            holder.txtQuantity = v.findViewById(R.id.quantityText);
            holder.txtWeight = v.findViewById(R.id.weightText);
            holder.layoutQty = v.findViewById(R.id.qtyLayout);
            holder.txtCapacity = v.findViewById(R.id.capacityText);

            // Storing the holder lets recycled rows skip the findViewById lookups above.
            v.setTag(holder);
        } else {
            holder = (StockBalanceHolder) v.getTag();
        }

        StockBalance stockBalance = stockBalances.get(position);
        holder.txtLocation.setText(stockBalance.getLocationName());

        Helper.setFontThai(getContext(), holder.txtLocation, stockBalance.getLocationName(), R.dimen.text_5);

        holder.txtQuantity.setText(Helper.formatNumber(stockBalance.getStockQty(), currentLocale));
        holder.txtWeight.setText(Helper.formatNumber(stockBalance.getStockWgh(), currentLocale) + " " + stockBalance.getStockUnit());

        // A unit capacity of "W" hides the whole quantity row. Visibility is set in both branches
        // because a recycled row may still carry the other state. getUnitCapacity must not return
        // null, or equals throws.
        if(stockBalance.getUnitCapacity().equals("W")) {
            holder.layoutQty.setVisibility(View.GONE);
        }
        else {
            holder.layoutQty.setVisibility(View.VISIBLE);
        }
        // Capacity goes through Helper.formatNumber2 rather than formatNumber and is followed by
        // the tons label.
        holder.txtCapacity.setText(Helper.formatNumber2(stockBalance.getCapacity().doubleValue(), currentLocale) + " " + getContext().getString(R.string.tons));

        holder.mChart.setUsePercentValues(false);
        holder.mChart.getDescription().setEnabled(false);

        holder.mChart.setDrawHoleEnabled(true);
        holder.mChart.setDrawSlicesUnderHole(false);
        holder.mChart.setHoleRadius(48);
        holder.mChart.setTransparentCircleRadius(51);

        holder.mChart.setDrawCenterText(true);

        holder.mChart.setRotationEnabled(false);
        holder.mChart.setHighlightPerTapEnabled(true);

        // Drawing only 180 degrees from the 180-degree start (the left side, since the library
        // measures clockwise from the right) gives the upper half ring.
        holder.mChart.setMaxAngle(180f); // HALF CHART
        holder.mChart.setRotationAngle(180f);

        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

        // The third argument attaches the raw double usage as the entry's data object, next to the
        // float slice value.
        entries.add(new PieEntry((float) stockBalance.getUsage(), getContext().getString(R.string.usage), stockBalance.getUsage()));

        // When available is zero or negative, the slice is kept at size 0 with no label, so the
        // set still has two entries and the palette indices stay aligned. For example, usage 105
        // and available -5 give slices 105 and 0, coloured by colors2.
        if(stockBalance.getAvailable() <=0 ) {
            entries.add(new PieEntry((float) 0, "", stockBalance.getAvailable()));
        }
        else
        {
            entries.add(new PieEntry((float) stockBalance.getAvailable(), getContext().getString(R.string.available), stockBalance.getAvailable()));
        }

        PieDataSet dataSet = new PieDataSet(entries, "");

        // The threshold is inclusive: usage 100 already switches to the red palette, while 99.9
        // keeps the yellow one.
        if(stockBalance.getUsage() >= 100) {
            dataSet.setColors(colors2);
        }
        else {
            dataSet.setColors(colors1);
        }
        
        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(4f);

        // getDimension returns pixels, and dividing by density gives the dp figure the chart's
        // text-size setters expect, truncated by the int cast. For example, 36 px at density 3.0
        // gives 12.
        int textSize = (int) (getContext().getResources().getDimension(R.dimen.text_size3)
                / getContext().getResources().getDisplayMetrics().density);

        // Entry labels read the same dimension, so both sizes come out equal.
        int entryTextSize = (int) (getContext().getResources().getDimension(R.dimen.text_size3)
                / getContext().getResources().getDisplayMetrics().density);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PieChartValueFormatter3()); //USAGE CHARTS - VALUE
        data.setValueTextSize(textSize);
        data.setValueTextColor(Color.BLACK);

        if (Arrays.asList(Helper.getLanguages()).contains(currentLocale.getLanguage())) {
            data.setValueTypeface(this.font);
            holder.mChart.setEntryLabelTypeface(this.font);
        }

        // invalidate only schedules a redraw, so the legend and entry-label settings below still
        // take effect on that draw.
        holder.mChart.setData(data);

        holder.mChart.invalidate();

        holder.mChart.getLegend().setEnabled(false);

        holder.mChart.setEntryLabelColor(Color.BLACK);
        holder.mChart.setEntryLabelTextSize(entryTextSize);

        return v;
    }

    /**
     * Per-row cache of child views, attached to the row as its tag.
     */
    private static class StockBalanceHolder {
        TextView txtLocation;
        TextView txtWeight;
        TextView txtQuantity;
        TextView txtCapacity;
        PieChart mChart;
        LinearLayout layoutQty;
    }
}
