/*
 * Draws one donut chart per Disease in a RecyclerView and labels it with the plant short name.
 * Each ring has two slices: the grade, and what remains of a scale of 5. The grade slice is
 * colored by grade name, and the grade name sits in the center. Holders are recycled across items,
 * so all chart styling and data are reapplied on every bind.
 */
package midedor.oms_swine.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import midedor.oms_swine.R;
import midedor.oms_swine.model.Disease;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM19001Adapter extends RecyclerView.Adapter<FDEDMM19001Adapter.ViewHolder> {

    private ArrayList<Disease> diseases = new ArrayList<>();
    private Typeface font;
    private Context mContext;
    private Locale currentLocale;
    private int layoutWidth;

    public FDEDMM19001Adapter(Context context, ArrayList<Disease> list, Locale currentLocale, int layoutWidth) {
        diseases = list;
        mContext = context;
        this.currentLocale = currentLocale;
        // The font is loaded from assets once per adapter and reused for the center, value and
        // entry-label text.
        font = Typeface.createFromAsset(context.getAssets(), "fonts/PSL244pro.otf");
        this.layoutWidth = layoutWidth;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.lv19001_cell, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        Disease disease = diseases.get(position);

        viewHolder.name.setText(disease.getPlantShortName());


        // Raw values are drawn rather than percentages, the large hole leaves only a thin ring,
        // rotation is off, and tapping still highlights a slice.
        viewHolder.mChart.setUsePercentValues(false);
        viewHolder.mChart.getDescription().setEnabled(false);
        viewHolder.mChart.setDrawHoleEnabled(true);
        viewHolder.mChart.setDrawSlicesUnderHole(false);

        viewHolder.mChart.setHoleRadius(70f);
        viewHolder.mChart.setTransparentCircleRadius(51f);

        viewHolder.mChart.setDrawCenterText(true);

        viewHolder.mChart.setRotationEnabled(false);
        viewHolder.mChart.setHighlightPerTapEnabled(true);

        // Donut of the grade out of 5: grade slice plus grey remainder
        ArrayList<PieEntry> yVals = new ArrayList<>();
        // For example, grade 3.5 gives slices 3.5 and 1.5, so the colored arc covers 70% of the
        // ring. Grade 5 gives a zero grey slice and a full colored ring.
        double otherValue = 5.0 - disease.getGrade();

        yVals.add(new PieEntry((float) disease.getGrade(),""));
        yVals.add(new PieEntry((float) otherValue,""));

        PieDataSet set = new PieDataSet(yVals, "");
        int color;
        // This uses the same grade-to-color mapping as FDEDMM190013Adapter: D takes colorful_9, F
        // takes grade_d, and unknown names take grade_f.
        switch (disease.getGradeName()) {
            case "A" :
                color = mContext.getColor(R.color.grade_a);
                break;
            case "B" :
                color = mContext.getColor(R.color.grade_b);
                break;
            case "C" :
                color = mContext.getColor(R.color.grade_c);
                break;
            case "D" :
                color = mContext.getColor(R.color.colorful_9);
                break;
            case "F" :
                color = mContext.getColor(R.color.grade_d);
                break;
            default:
                color = mContext.getColor(R.color.grade_f);
                break;
        }

        // Colors are applied in entry order: the grade color goes to the grade slice and light
        // grey goes to the remainder.
        set.setColors(color,ColorTemplate.rgb("#e1e1e1"));
        // Zero slice space and zero selection shift keep the ring seamless and stop a tapped slice
        // from popping outward.
        set.setSliceSpace(0f);
        set.setSelectionShift(0f);

        viewHolder.mChart.setCenterText(disease.getGradeName());
        viewHolder.mChart.setCenterTextSize(18f);
        viewHolder.mChart.setCenterTextTypeface(font);

        PieData data = new PieData(set);
        // Values are hidden here, and the legend and entry labels are turned off below, so only
        // the ring and the center grade show.
        data.setDrawValues(false);

        data.setValueTypeface(font);

        viewHolder.mChart.setEntryLabelTypeface(font);

        viewHolder.mChart.setData(data);
        // invalidate redraws the recycled chart with this item's data.
        viewHolder.mChart.invalidate();
        viewHolder.mChart.getLegend().setEnabled(false);
        viewHolder.mChart.setDrawEntryLabels(false);


    }

    @Override
    public int getItemCount() {
        return diseases.size();
    }

    /**
     * Looks up the chart, the name label and the container once for each inflated cell.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        PieChart mChart;
        TextView name;
        RelativeLayout layout;
        ImageView imgview;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            mChart = itemView.findViewById(R.id.chart1);
            layout = itemView.findViewById(R.id.layout);
        }
    }
}
