/*
 * Renders one card per parent Transfer. Each card has a header with the formatted document date, a
 * stacked line per child transfer giving its document type label and stock weight in tons, and a
 * donut pie chart of those weights with the total in the centre. getView recycles rows through a
 * TransHolder tag, clears and rebuilds the line container on each bind, then rebuilds the chart
 * data from the same child list. Only the five document type codes matched in the switches produce
 * lines and slices.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.icu.text.NumberFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Transfer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FDEDMM38001Adapter extends ArrayAdapter<Transfer> {

    private int itemLayoutId;
    private Context context;
    private ArrayList<Transfer> transfers = null;
    private Locale currentLocale;
    /**
     * The date pattern comes from Helper, chosen by the locale's language code.
     */
    private SimpleDateFormat sdf;
    /**
     * Typefaces are loaded from assets once per adapter rather than once per row. font is applied
     * to the chart's centre text, value labels and entry labels.
     */
    private Typeface font;
    private Typeface font2;

    public FDEDMM38001Adapter(Context context, int layoutResourceId, ArrayList<Transfer> transfers, Locale locale) {
        super(context, layoutResourceId, transfers);
        this.itemLayoutId = layoutResourceId;
        this.context = context;
        this.transfers = transfers;
        this.currentLocale = locale;
        this.sdf = Helper.getDateFormat(locale.getLanguage());
        this.font = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/PSL244pro.otf");
        this.font2 = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/PSL242pro.otf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        TransHolder holder = null;

        // Only the chart, header and line container are cached here. The txt01 and txt02 fields
        // are filled only by setRowDocType, for its own per-line holders.
        if(row == null) {
            LayoutInflater inflater = ((Activity)this.context).getLayoutInflater();
            row = inflater.inflate(this.itemLayoutId, parent, false);
            holder = new TransHolder();
            holder.mChart = row.findViewById(R.id.chart1);
            holder.txtHeader = row.findViewById(R.id.headerText);
            holder.row01 = row.findViewById(R.id.row01);
            row.setTag(holder);
        } else {
            holder = (TransHolder)row.getTag();
        }

        String tons = getContext().getString(R.string.tons);

        Transfer input = this.transfers.get(position);
        holder.txtHeader.setText(this.sdf.format(input.getStkDocDate()));
        // A recycled row still holds the line views added for an earlier position, so the
        // container is cleared first. Without this, lines would pile up on every rebind.
        holder.row01.removeAllViews();
        // The child list drives both the lines and the slices. Any child whose type code matches
        // none of the five cases gets no line.
        List<Transfer> trans = input.getTransferList();
        for (int i = 0; i < trans.size(); i++) {
            Transfer transfer = trans.get(i);
            switch (transfer.getStkDocType()) {
                case "01_TRN_FURTHER": {
                    String title = getContext().getString(R.string.stkdoctype_01);
                    View vxView = this.setRowDocType(title, transfer);
                    holder.row01.addView(vxView);
                }
                break;
                case "02_TRN_DEFROST": {
                    String title = getContext().getString(R.string.stkdoctype_02);
                    View vxView = this.setRowDocType(title, transfer);
                    holder.row01.addView(vxView);
                }
                break;
                case "03_TRN_EX_WAREHOUSE": {
                    String title = getContext().getString(R.string.stkdoctype_03);
                    View vxView = this.setRowDocType(title, transfer);
                    holder.row01.addView(vxView);
                }
                break;
                case "04_ISS_DESTRUCTION": {
                    String title = getContext().getString(R.string.stkdoctype_04);
                    View vxView = this.setRowDocType(title, transfer);
                    holder.row01.addView(vxView);
                }
                break;
                case "05_ISS_RD": {
                    String title = getContext().getString(R.string.stkdoctype_05);
                    View vxView = this.setRowDocType(title, transfer);
                    holder.row01.addView(vxView);
                }
                break;
            }
        }
        //setup chart
        holder.mChart.setUsePercentValues(true);
        // Percent mode makes each slice's value its share of the sum of all entry values rather
        // than its raw weight. Tapping highlights a slice, but rotation is off.
        holder.mChart.getDescription().setEnabled(false);
        holder.mChart.setDrawHoleEnabled(true);
        holder.mChart.setDrawSlicesUnderHole(false);
        holder.mChart.setHoleRadius(70f);
        holder.mChart.setTransparentCircleRadius(51f);
        holder.mChart.setDrawCenterText(true);
        holder.mChart.setRotationEnabled(false);
        holder.mChart.setHighlightPerTapEnabled(true);
        //setup color palet for data
        ArrayList<Integer> colors = new ArrayList<>();
        // Slices take colors from this list in entry order: the three app colors first, then the
        // library's template colors, cycling if there are more entries than colors.
        colors.add(getContext().getColor(R.color.trans_1));
        colors.add(getContext().getColor(R.color.trans_2));
        colors.add(getContext().getColor(R.color.trans_3));
        for (int color : ColorTemplate.VORDIPLOM_COLORS) colors.add(color);

        //setup data for chart
        ArrayList<PieEntry> entries = new ArrayList<>();
        // The sum starts at 0.0 and adds the stock weight of every child, including children whose
        // type matches no case below. For weights 1.5, 2.0 and 0.5, the centre text shows the
        // formatted 4.0 followed by the tons label. Double::sum serves only as the combiner for
        // parallel streams.
        double totSaleWgh = trans.stream().reduce(0.0, (subtotal, element) -> subtotal + element.getStockWgh(), Double::sum);

        // This pass repeats the type mapping of the line loop, so each slice carries the same
        // label as its line.
        for (int i = 0; i < trans.size(); i++) {
            Transfer transfer = trans.get(i);
            switch (transfer.getStkDocType()) {
                case "01_TRN_FURTHER" : {
                    String title = getContext().getString(R.string.stkdoctype_01);
                    entries.add(new PieEntry((float) transfer.getStockWgh(), title));
                }
                break;
                case "02_TRN_DEFROST" : {
                    String title = getContext().getString(R.string.stkdoctype_02);
                    entries.add(new PieEntry((float) transfer.getStockWgh(), title));
                }
                break;
                case "03_TRN_EX_WAREHOUSE" : {
                    String title = getContext().getString(R.string.stkdoctype_03);
                    entries.add(new PieEntry((float) transfer.getStockWgh(), title));
                }
                break;
                case "04_ISS_DESTRUCTION" : {
                    String title = getContext().getString(R.string.stkdoctype_04);
                    entries.add(new PieEntry((float) transfer.getStockWgh(), title));
                }
                break;
                case "05_ISS_RD": {
                    String title = getContext().getString(R.string.stkdoctype_05);
                    entries.add(new PieEntry((float) transfer.getStockWgh(), title));
                }
                break;
            }
        }

        //create data instance
        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(4f);
        dataSet.setColors(colors);
        // Both the type label and the percent are drawn outside the slices, and the extra offsets
        // set below leave room at the sides for them. The data set label is empty because the
        // legend is turned off.
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        //ส่วนบรรจเลขในวง
        holder.mChart.setCenterText(Helper.formatNumber(totSaleWgh, this.currentLocale) + "\n" + tons);
        holder.mChart.setCenterTextSize(16f);
        holder.mChart.setCenterTextTypeface(this.font);
        // set padding at chat object.
        holder.mChart.setExtraOffsets(34f, 10f, 34f, 10f);

        PieData data = new PieData(dataSet);
        data.setDrawValues(true);
        data.setValueTextSize(15f);
        data.setValueTypeface(this.font);
        data.setValueTextColor(getContext().getColor(R.color.colorPrimary));
        // With percent mode on, value arrives as a percentage. Two entries of 3 and 1 tons become
        // 75.00 and 25.00, each followed by a tab and a percent sign. The number instance follows
        // the default locale rather than currentLocale.
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                NumberFormat f = NumberFormat.getNumberInstance();
                f.setMinimumFractionDigits(2);
                f.setMaximumFractionDigits(2);
                return f.format(value) + "\t%";
            }
        });

        holder.mChart.setEntryLabelColor(getContext().getColor(R.color.dark_gray));
        holder.mChart.setEntryLabelTypeface(this.font);
        holder.mChart.setEntryLabelTextSize(13f);
        // invalidate after setData makes the chart redraw with the new entries, even on a recycled
        // row.
        holder.mChart.setData(data);
        holder.mChart.invalidate();

        Legend legend = holder.mChart.getLegend();
        legend.setEnabled(false);

        return row;
    }

    /**
     * Builds one detached line view per child transfer from the lv380011_cell layout, showing the
     * given title and then the weight followed by a space and the tons unit. A throwaway
     * TransHolder only carries the two looked-up text views. The caller adds the returned view to
     * the card's container.
     */
    private View setRowDocType(String vsTitle, Transfer transfer) {
        String unit = getContext().getString(R.string.tons);
        //add line
        LayoutInflater obLayoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vxLayoutView = obLayoutInflater.inflate(R.layout.lv380011_cell, null);
        TransHolder xLineHolder = new TransHolder();

        xLineHolder.txt01 = vxLayoutView.findViewById(R.id.title);
        xLineHolder.txt02 = vxLayoutView.findViewById(R.id.wghText);
        xLineHolder.txt01.setText(vsTitle);
        xLineHolder.txt02.setText(Helper.formatNumber(transfer.getStockWgh(), this.currentLocale) + " " + unit);
        return vxLayoutView;
    }

    /**
     * Serves both the row-level views and the per-line views, so each instance fills only some of
     * its fields.
     */
    private static class TransHolder {
        LinearLayout row01;
        TextView txt01;
        TextView txt02;
        TextView txtHeader;
        PieChart mChart;
    }
}
