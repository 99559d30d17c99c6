/*
 * Renders one row per daily Plan with the plan date, chick quantity, weight and capacity. It also
 * shows quantity as a percentage of capacity and a horizontal bar chart comparing the two. getView
 * reuses recycled rows through a PlanHolder kept in the view tag and rebuilds chart styling, axes
 * and data on every bind. The percent text colour and the bar colour follow the same thresholds on
 * that percentage.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Plan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM10002Adapter extends ArrayAdapter<Plan> {

    /**
     * Caches the five text cells and the chart so view lookups happen only when a row is inflated.
     */
    private static class PlanHolder {
        TextView txtHeader, txtQuantity, txtWeight, txtCapacity, txtPercent;
        HorizontalBarChart mChart;
    }

    private Context context;
    private int itemLayoutId;
    private Locale currentLocale;
    private ArrayList<Plan> plen = null;
    private SimpleDateFormat sdf;
    /**
     * Entry order decides colour: index 0 is grey for the capacity bar and index 1 is the status
     * colour for the quantity bar, which is green, red or yellow in these three arrays.
     */
    private static final int[] colors1 = new int[] {ColorTemplate.rgb("#e1e1e1"), ColorTemplate.rgb("#2ecc71")};
    private static final int[] colors2 = new int[] {ColorTemplate.rgb("#e1e1e1"), ColorTemplate.rgb("#e74c3c")};
    private static final int[] colors3 = new int[] {ColorTemplate.rgb("#e1e1e1"), ColorTemplate.rgb("#ffd05b")};

    // Constructor
    public FDEDMM10002Adapter(Context context, int itemLayoutId, ArrayList<Plan> plen, Locale _currentLocale) {
        super(context, itemLayoutId, plen);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.plen = plen;
        this.currentLocale = _currentLocale;
        // Date-only format picked by language code and used for the row header.
        this.sdf = Helper.getDateFormat(_currentLocale.getLanguage());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        FDEDMM10002Adapter.PlanHolder holder;

        if (row == null) {
            // Requires the constructor's context to be an Activity.
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            row = layoutInflater.inflate(itemLayoutId, parent, false);

            holder = new FDEDMM10002Adapter.PlanHolder();
            holder.mChart = (HorizontalBarChart) row.findViewById(R.id.chart1);
            holder.txtHeader = (TextView) row.findViewById(R.id.headerText);
            holder.txtQuantity = (TextView) row.findViewById(R.id.quantityText);
            holder.txtWeight = (TextView) row.findViewById(R.id.weightText);
            holder.txtCapacity = (TextView) row.findViewById(R.id.capacityText);
            holder.txtPercent = (TextView) row.findViewById(R.id.percentQtyText);

            row.setTag(holder);
        } else {
            holder = (FDEDMM10002Adapter.PlanHolder) row.getTag();
        }

        Plan plan = plen.get(position);

        holder.txtHeader.setText(sdf.format(plan.getPlanDate()));
        holder.txtQuantity.setText(Helper.formatNumber(plan.getChickQty(), currentLocale));
        holder.txtWeight.setText(Helper.formatNumber(plan.getChickWeight(), currentLocale));
        holder.txtCapacity.setText(Helper.formatNumber(plan.getCapacity(), currentLocale));
        // Cleared back to black each bind, since this recycled row may still carry the white used
        // for plans at or above 110 percent.
        holder.txtPercent.setTextColor(Color.BLACK);

        // Skips the division when capacity is not positive and shows a fixed "0.00%". For example,
        // 450 chicks over a capacity of 500 gives 90.
        if (plan.getCapacity() > 0) {
            double value = ((double) plan.getChickQty() / (double) plan.getCapacity()) * 100;
            holder.txtPercent.setText(Helper.formatNumber(value, currentLocale) + "%");
        } else {
            holder.txtPercent.setText("0.00%");
        }

        // Chart appearance
        holder.mChart.setDrawBarShadow(false);
        holder.mChart.setDrawValueAboveBar(true);
        holder.mChart.getDescription().setEnabled(false);
        holder.mChart.setMaxVisibleValueCount(plan.getCapacity());
        holder.mChart.setPinchZoom(false);
        holder.mChart.setDrawGridBackground(false);

        // Axes
        XAxis xAxis = holder.mChart.getXAxis();
        xAxis.setEnabled(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(10f);

        YAxis yLeft = holder.mChart.getAxisLeft();
        yLeft.setEnabled(false);
        yLeft.setDrawAxisLine(true);
        yLeft.setDrawGridLines(false);
        yLeft.setAxisMinimum(0f);
        // The axis maximum is the capacity, so a full capacity bar fills the chart width.
        yLeft.setAxisMaximum(plan.getCapacity());

        YAxis yRight = holder.mChart.getAxisRight();
        yRight.setEnabled(false);
        yRight.setDrawAxisLine(true);
        yRight.setDrawGridLines(false);
        yRight.setAxisMinimum(0f);
        yRight.setAxisMaximum(plan.getCapacity());

        // Data
        ArrayList<BarEntry> yValues = new ArrayList<>();
        int standard = plan.getCapacity();
        // Both entries share x = 10, so the quantity bar, added second, overlays the capacity bar
        // in the same slot.
        yValues.add(new BarEntry(10f, standard));
        yValues.add(new BarEntry(10f, plan.getChickQty()));

        BarDataSet dataSet = new BarDataSet(yValues, "");
        dataSet.setDrawValues(false);

        // For example, 70 over 100 is 70, so yellow; 100 over 100 is 100, so green; 115 over 100
        // is 115, so red with white percent text. With zero capacity the default data set colour
        // stays.
        if (plan.getCapacity() > 0) {
            double value = ((double) plan.getChickQty() / (double) plan.getCapacity()) * 100;
            if (value < 80) {
                dataSet.setColors(colors3);
            } else if (value < 110) {
                dataSet.setColors(colors1);
            } else {
                dataSet.setColors(colors2);
                holder.txtPercent.setTextColor(Color.WHITE);
            }
        }

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);
        data.setBarWidth(10f);

        holder.mChart.setData(data);
        // Animation restarts whenever the row is bound again.
        holder.mChart.animateY(1000);

        // Legend
        Legend legend = holder.mChart.getLegend();
        // Hidden legend; the settings below matter only if it is enabled again.
        legend.setEnabled(false);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setFormSize(8f);
        legend.setXEntrySpace(4f);

        return row;
    }
}
