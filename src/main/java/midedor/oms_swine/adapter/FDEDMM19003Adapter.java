/*
 * Binds each Disease record to a list row showing a header, chick quantities, a defect percentage
 * and a small horizontal bar chart comparing the defect percent with the target percent. getView
 * inflates the row layout once per recycled view, caches its child views in a DiseaseHolder stored
 * as the view's tag, then fills them from the record at that position. The tab value given at
 * construction chooses which field the header shows, and the grade name chooses the color of the
 * defect bar. The context must be an Activity, because its layout inflater is used.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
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
import midedor.oms_swine.model.Disease;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM19003Adapter extends ArrayAdapter<Disease> {
    private Context mContext;
    private int itemLayoutId;
    private ArrayList<Disease> diseases;
    private Locale currentLocale;
    /**
     * Fixed for the adapter's life, so every row takes the same header branch in getView: 1 or 4
     * show the farm, 2 shows the vet license, and any other value shows the house.
     */
    private int tab;

    /**
     * Constructor
     */
    public FDEDMM19003Adapter(Context context, int textViewResourceId, ArrayList<Disease> diseases, Locale currentLocale, int tab) {
        super(context, textViewResourceId, diseases);
        this.itemLayoutId = textViewResourceId;
        this.mContext = context;
        this.diseases = diseases;
        this.currentLocale = currentLocale;
        this.tab = tab;
    }


    /**
     * Hold views of the ListView to improve its scrolling performance
     */
    private static class DiseaseHolder {
        HorizontalBarChart mChart;
        TextView txtHeader;
        TextView txtQuantity;
        TextView txtRecQty;
        TextView txtPercent;
        ImageView iconNext;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DiseaseHolder holder = null;

        /**
         * The ViewHolder allows us to avoid re-looking up view references
         * Since views are recycled, these references will never change
         */
        if (convertView == null) {
            LayoutInflater vi = ((Activity) mContext).getLayoutInflater();
            convertView = vi.inflate(itemLayoutId, parent,false);

            holder = new DiseaseHolder();
            holder.mChart = convertView.findViewById(R.id.chart1);
            holder.txtHeader = convertView.findViewById(R.id.headerText);
            holder.txtQuantity = convertView.findViewById(R.id.quantityText);
            holder.txtRecQty = convertView.findViewById(R.id.recQtyText);
            holder.txtPercent = convertView.findViewById(R.id.percentQtyText);
            holder.iconNext = convertView.findViewById(R.id.iconNext);

            convertView.setTag(holder);
        }
        else {
            // A recycled row already carries its holder from the inflate branch, so no view
            // lookups are repeated.
            holder = (DiseaseHolder) convertView.getTag();
        }

        Disease dis = diseases.get(position);

        /**
         * Set values from a record to views
         */
        if (tab == 1 || tab == 4) {
            holder.txtHeader.setText(getContext().getString(R.string.show_farm) + ": " + dis.getFarmName());
        } else if (tab == 2) {
            holder.txtHeader.setText(getContext().getString(R.string.caretaker) + ": "  + dis.getVetLicense());
        } else {
            holder.txtHeader.setText(getContext().getString(R.string.house) + ": "  + dis.getHouse());
            // The next icon is hidden only in this branch; since tab never changes, rows for the
            // other tabs keep the icon as inflated.
            holder.iconNext.setVisibility(View.GONE);
        }

        holder.txtQuantity.setText(Helper.formatNumber(dis.getChickQty(), currentLocale));
        holder.txtRecQty.setText(Helper.formatNumber(dis.getChickRecQty(), currentLocale));
        holder.txtPercent.setText(Helper.formatNumber3(dis.getPercentDefect(), currentLocale) + "%");

        holder.mChart.setDrawBarShadow(false);
        holder.mChart.setDrawValueAboveBar(true);

        holder.mChart.getDescription().setEnabled(false);

        // The target percent is cut to an int here, so a target of 7.8 gives a maximum visible
        // value count of 7.
        holder.mChart.setMaxVisibleValueCount((int) dis.getPercentTarget());

        // scaling can now only be done on x- and y-axis separately
        holder.mChart.setPinchZoom(false);

        holder.mChart.setDrawGridBackground(false);

        XAxis xl = holder.mChart.getXAxis();
        xl.setEnabled(false);
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawAxisLine(false);
        xl.setDrawGridLines(false);
        xl.setGranularity(10f);

        YAxis yl = holder.mChart.getAxisLeft();
        yl.setEnabled(false);
        yl.setDrawAxisLine(true);
        yl.setDrawGridLines(false);
        yl.setAxisMinimum(0f);
        if (dis.getGradeName() == "N") {
            yl.setAxisMaximum((float)  dis.getPercentDefect());
        } else {
            yl.setAxisMaximum((float)  dis.getPercentTarget());
        }

        YAxis yr = holder.mChart.getAxisRight();
        yr.setEnabled(false);
        yr.setDrawAxisLine(true);
        yr.setDrawGridLines(false);
        yr.setAxisMinimum(0f);
        // This second assignment to the left axis maximum runs after the grade-based one, so it is
        // the value in force: the target percent, or the defect percent when the target is zero or
        // negative.
        if (dis.getPercentTarget() <= 0.0) {
            yl.setAxisMaximum((float)  dis.getPercentDefect());
        } else {
            yl.setAxisMaximum((float)  dis.getPercentTarget());
        }

        // Both entries sit at x = 10, so the bars overlap: the first, gray, is the scale bar and
        // the second, in the grade color, is the defect bar drawn over it. Example: a target of
        // 5.0 and a defect of 2.0 give a gray bar to 5 and a colored bar to 2, covering two fifths
        // of it against a left axis from 0 to 5.
        ArrayList<BarEntry> yVals1 = new ArrayList<>();

        if (dis.getPercentTarget() <= 0.0) {
            // Without a target, the background bar uses the defect percentage.
            yVals1.add(new BarEntry(10, (float) dis.getPercentDefect()));
        } else {
            yVals1.add(new BarEntry(10, (float) dis.getPercentTarget()));
        }
        yVals1.add(new BarEntry(10, (float) dis.getPercentDefect()));

        int percentColor;
        // A switch on a String throws NullPointerException when the grade name is null; D and F
        // map to colors not named after them, and every other grade, including N, uses grade_f.
        switch (dis.getGradeName()) {
            case "A" :
                percentColor = mContext.getColor(R.color.grade_a);
                break;
            case "B" :
                percentColor = mContext.getColor(R.color.grade_b);
                break;
            case "C" :
                percentColor = mContext.getColor(R.color.grade_c);
                break;
            case "D" :
                percentColor = mContext.getColor(R.color.colorful_9);
                break;
            case "F" :
                percentColor = mContext.getColor(R.color.grade_d);
                break;
            default:
                percentColor = mContext.getColor(R.color.grade_f);
                break;
        }

        // Colors are applied to the entries in order, so gray goes to the scale bar and the grade
        // color to the defect bar.
        int[] colors = {
                ColorTemplate.rgb("#e1e1e1"), percentColor
        };

        BarDataSet set1;

        set1 = new BarDataSet(yVals1, "");
        // The bars carry no value labels; the percentage appears in txtPercent instead.
        set1.setDrawValues(false);
        set1.setColors(colors);
        holder.txtPercent.setTextColor(Color.BLACK);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);
        data.setBarWidth(10f);
        holder.mChart.setData(data);
        holder.mChart.animateY(0);

        Legend l = holder.mChart.getLegend();
        l.setEnabled(false);

        return convertView;

    }

}
