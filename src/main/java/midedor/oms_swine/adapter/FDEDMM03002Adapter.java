/*
 * Binds each StockBalance to a row showing its standard aging period, its total weight and a
 * half-donut chart that splits that weight into below-standard and over-standard parts. Rows are
 * recycled through a StockBalanceHolder stored in the view's tag. Slices and their colours are
 * built together in two parallel lists, so a slice and its colour are added only when that weight
 * is positive. The chart shows each part as a percentage of the combined weight and ignores touch.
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
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.custom.PieChartValueFormatter4;
import midedor.oms_swine.model.StockBalance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class FDEDMM03002Adapter extends ArrayAdapter<StockBalance> {
    private int itemLayoutId;
    private Context context;
    private ArrayList<StockBalance> stockBalances = null;
    private Locale currentLocale;
    private Typeface font;

    public FDEDMM03002Adapter(Context context, int itemLayoutId,
                              ArrayList<StockBalance> stockBalances, Locale currentLocale) {
        super(context, itemLayoutId, stockBalances);

        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.stockBalances = stockBalances;
        this.currentLocale = currentLocale;
        // Font loaded once per adapter; applied to chart text only for languages listed by
        // Helper.getLanguages().
        this.font = Typeface.createFromAsset(getContext().getAssets(), "fonts/PSL244pro.otf");

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        StockBalanceHolder holder;
        if (null == convertView) {
            // Requires an Activity context; any other Context fails this cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(itemLayoutId, parent, false);

            holder = new StockBalanceHolder();
            holder.txtStdAge = v.findViewById(R.id.stdAgeTitle);
            holder.mChart = v.findViewById(R.id.chart1);
            holder.txtWeight = v.findViewById(R.id.weightSumText);

            v.setTag(holder);
        } else {
            holder = (StockBalanceHolder) v.getTag();
        }

        StockBalance stockBalance = stockBalances.get(position);

        // The label is built from the stdAge text, the aging number and then a unit. For example,
        // aging 30 with condition "D" yields the stdAge string, " 30 " and the day string.
        String stdAge = getContext().getString(R.string.stdAge) + " " + stockBalance.getStdAging() + " ";
        if(stockBalance.getAgingCondition().equals("D"))
        {
            stdAge = stdAge + getContext().getString(R.string.day);
        }
        else if(stockBalance.getAgingCondition().equals("M")){
            stdAge = stdAge + getContext().getString(R.string.month);
        }
        else {
            stdAge = stdAge + getContext().getString(R.string.year);
        }
        holder.txtStdAge.setText(stdAge);

        holder.txtWeight.setText(Helper.formatNumber(stockBalance.getStockWgh(), currentLocale) + " " + stockBalance.getStockUnit());

        // With percent values on, each slice's value is drawn as its share of the total. For
        // example, 300 under and 100 over show as 75 and 25 before PieChartValueFormatter4 formats
        // them.
        holder.mChart.setUsePercentValues(true);
        holder.mChart.getDescription().setEnabled(false);

        holder.mChart.setDrawHoleEnabled(true);
        holder.mChart.setDrawSlicesUnderHole(false);

        holder.mChart.setDrawCenterText(false);

        holder.mChart.setRotationEnabled(false);
        holder.mChart.setHighlightPerTapEnabled(true);

        holder.mChart.setMaxAngle(180f); // HALF CHART
        holder.mChart.setRotationAngle(180f);

        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
        // Colours are appended in step with the entries, so index i of each list belongs to the
        // same slice.
        final ArrayList <Integer> colours = new ArrayList<>();
        // A zero or negative weight adds no slice. If both weights are non-positive, the data set
        // is empty and no slice is drawn.
        if(stockBalance.getStockWghUnder() > 0) {
            entries.add(new PieEntry((float) stockBalance.getStockWghUnder(), getContext().getString(R.string.belowStdAge), stockBalance.getStockWghUnder()));
            colours.add(ColorTemplate.rgb("#2ecc71")); //GREEN
        }

        if(stockBalance.getStockWghOver() > 0) {
            entries.add(new PieEntry((float) stockBalance.getStockWghOver(), getContext().getString(R.string.overStdAge), stockBalance.getStockWghOver()));
            colours.add(ColorTemplate.rgb("#e74c3c")); //RED
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setColors(colours);
        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(4f);

        // Pixel dimensions divided by density give the dp sizes the chart setters take; values use
        // text_size7 and entry labels use text_size8.
        int textSize = (int) (getContext().getResources().getDimension(R.dimen.text_size7)
                / getContext().getResources().getDisplayMetrics().density);

        int entryTextSize = (int) (getContext().getResources().getDimension(R.dimen.text_size8)
                / getContext().getResources().getDisplayMetrics().density);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PieChartValueFormatter4());
        data.setValueTextSize(textSize);
        data.setValueTextColor(Color.BLACK);

        // data holds the data set by reference, so these positions still apply after PieData was
        // built: slice names go outside, values inside.
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE);

        if (Arrays.asList(Helper.getLanguages()).contains(currentLocale.getLanguage())) {
            data.setValueTypeface(this.font);
            holder.mChart.setEntryLabelTypeface(this.font);
        }

        holder.mChart.setData(data);

        holder.mChart.invalidate();

        holder.mChart.getLegend().setEnabled(false);

        holder.mChart.setEntryLabelColor(Color.BLACK);
        holder.mChart.setEntryLabelTextSize(entryTextSize);
        // Touch is switched off, so taps on this chart do not highlight slices.
        holder.mChart.setTouchEnabled(false);
        return v;
    }

    private static class StockBalanceHolder {
        TextView txtStdAge;
        TextView txtWeight;
        PieChart mChart;
    }
}
