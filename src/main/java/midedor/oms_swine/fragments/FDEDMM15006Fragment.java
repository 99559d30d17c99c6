/*
 * Draws one card per channel passed in the fragment arguments, each with a title and a horizontal
 * bar chart of its sub-items. onCreate loads the channel list, the locale, three fonts from assets
 * and the screen density. onViewCreated then calls setData, which inflates a card for each channel
 * through setRowChannel. Each card's chart is configured in setHorizontalBarChart and filled in
 * setChannelChart, which plots two weight series per sub-item and shortens or pads the axis
 * labels. Languages listed by Helper.getLanguages() get the custom fonts and different chart
 * offsets.
 */
package midedor.oms_swine.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.FDEDMM15005Activity;
import midedor.oms_swine.custom.AnalyticAxisValueFormatter;
import midedor.oms_swine.custom.DecimalAxisValueFormatter;
import midedor.oms_swine.custom.DecimalValueFormatter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Analytic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FDEDMM15006Fragment extends Fragment {
    private Locale myLocale;
    /**
     * font1 styles the legend and font2 the axis labels, both only for listed languages;
     * fontDecimal styles the value labels of the first series.
     */
    private Typeface font1, font2, fontDecimal;
    /**
     * Replaced in onCreate by the parcelable list stored under channels in the arguments.
     */
    ArrayList<Analytic> channels = new ArrayList<Analytic>();
    /**
     * Screen density, set in onCreate and used to turn pixel dimensions into the text sizes given
     * to the chart.
     */
    private float scale = 0;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myLocale = ((FDEDMM15005Activity)getActivity()).getMyLocale();
        // The arguments must contain a channels list, because setData calls size() on it.
        channels = getArguments().getParcelableArrayList("channels");
        font1 = Typeface.createFromAsset(getContext().getAssets(), "fonts/PSL244pro.otf");
        font2 = Typeface.createFromAsset(getContext().getAssets(), "fonts/PSL242pro.otf");
        fontDecimal = Typeface.createFromAsset(getContext().getAssets(), "fonts/PSL096_ORI.TTF");
        scale = getResources().getDisplayMetrics().density;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fdedmm15006, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setData();
    }

    private void setData() {
        LinearLayout programLayout = getView().findViewById(R.id.program_view);
        // Clears any earlier cards so that a repeated call does not stack duplicates.
        programLayout.removeAllViews();

        if (channels.size() > 0) {
            for (int i = 0; i < channels.size(); i++) {
                Analytic channel = channels.get(i);
                View view = setRowChannel(channel);
                View linearLayout = view.findViewById(R.id.analytic_cell);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                // Card height grows with the number of sub-items, at 65 pixels per bar plus a
                // fixed 260, so three sub-items give 455.
                lp.height = channel.getSubList().size() * 65 + 260;
                linearLayout.setLayoutParams(lp);
                programLayout.addView(view);

                // The card was inflated with a null parent and so has no layout params until
                // addView gives it LinearLayout params; that is why the margins are set after the
                // add.
                LinearLayout.LayoutParams lpView = (LinearLayout.LayoutParams) view.getLayoutParams();
                lpView.setMargins(32, 10, 32, 10);
                view.setLayoutParams(lpView);
            }
        } else {
            // With no channels, only the empty view is shown.
            getView().findViewById(R.id.empty).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates one card, sets its title text, font and colours, hides the more link and builds its
     * chart. The holder is created on each call and is not kept afterwards.
     */
    private View setRowChannel(Analytic channel) {
        View rowView = null;
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowView = vi.inflate(R.layout.analytic_01_cell, null);
        HorizontalBarHolder holder = new HorizontalBarHolder();
        holder.txtProgramTitle = (TextView) rowView.findViewById(R.id.programTitle);
        holder.mChart = (HorizontalBarChart) rowView.findViewById(R.id.chart1);
        holder.subViewLayout = (LinearLayout) rowView.findViewById(R.id.analytic_cell);
        holder.txtMore = (TextView) rowView.findViewById(R.id.txtMore);
        holder.txtProgramTitle.setText(channel.getProductGroup1Name());
        Helper.setFontThai(getContext(), holder.txtProgramTitle, channel.getProductGroup1Name(), R.dimen.text_2);
        holder.txtProgramTitle.setBackground(getContext().getDrawable(R.drawable.analytic_bg_view2));
        holder.txtProgramTitle.setTextColor(getContext().getColor(R.color.white));
        holder.subViewLayout.setBackgroundColor(getContext().getColor(R.color.white));
        holder.txtMore.setVisibility(View.GONE);
        setHorizontalBarChart(holder.mChart);
        setChannelChart(channel.getSubList(), holder.mChart);

        return rowView;
    }

    private void setHorizontalBarChart(BarChart barChart) {
        // Dimensions are in pixels and are divided by density to give the size passed to
        // setTextSize; a 24-pixel dimension on a density-2 screen gives 12. The int cast drops any
        // fraction.
        int text_size = (int)(getResources().getDimension(R.dimen.text_size_ss) / scale);
        // Touch, highlight, drag and zoom handling are all switched off, so the chart only
        // displays data.
        barChart.setTouchEnabled(false);
        barChart.getDescription().setEnabled(false);
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        barChart.setHighlightPerTapEnabled(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setHighlightPerDragEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setDragEnabled(false);
        // The extra right offset leaves room for the value labels, which setDrawValueAboveBar
        // places past the bar ends.
        barChart.setExtraRightOffset(60);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps one label per bar index. The -0.5 minimum, together with the maximum
        // set in setChannelChart, leaves half a slot beyond the first and last bars.
        xAxis.setGranularity(1f);
        xAxis.setTextSize(text_size);
        xAxis.setAxisMinimum(-0.5f);

        YAxis axisLeft = barChart.getAxisLeft();
        // The left value axis is hidden, and the right one starts at zero and is formatted by
        // DecimalAxisValueFormatter with the locale.
        axisLeft.setEnabled(false);
        axisLeft.setDrawAxisLine(true);
        axisLeft.setDrawGridLines(true);
        axisLeft.setAxisMinimum(0f);

        YAxis axisRight = barChart.getAxisRight();
        axisRight.setEnabled(true);
        axisRight.setDrawAxisLine(false);
        axisRight.setDrawGridLines(true);
        axisRight.setAxisMinimum(0f);
        axisRight.setValueFormatter(new DecimalAxisValueFormatter(0, myLocale));
        axisRight.setTextSize(text_size);

        // Listed languages get font2 on both axes and a bottom offset of -10; other languages get
        // no extra bottom offset.
        if (Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage())) {
            xAxis.setTypeface(font2);
            axisRight.setTypeface(font2);
            barChart.setExtraBottomOffset(-10f);
        } else {
            barChart.setExtraBottomOffset(0f);
        }

        barChart.setFitBars(true);
        Legend l = barChart.getLegend();
        l.setEnabled(true);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(8f);
        l.setXEntrySpace(4f);
        l.setYOffset(4f);
        l.setTextSize(text_size);

        if (Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage())) {
            l.setTypeface(font1);
        }
    }

    /**
     * Builds the two bar series and the axis labels from the sub-items, where entry i of each
     * series and label i all belong to sub-item i.
     */
    private void setChannelChart(List<Analytic> list, HorizontalBarChart barChart) {
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<BarEntry> yVals2 = new ArrayList<BarEntry>();
        ArrayList<String> labels = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            Analytic analytic = list.get(i);
            yVals2.add(new BarEntry(i, (float) analytic.getStockWgh0()));
            // The first series also attaches the Analytic as each entry's data object.
            yVals1.add(new BarEntry(i, (float) analytic.getStockWgh(), analytic));
            String label = analytic.getProductGroup2Name();
            // Full-width commas are changed to ASCII commas before the label's length is measured.
            label = label.replaceAll("，", ",");
            // A label whose measured length from Helper.getLengthString exceeds 8 is cut and ends
            // in "..", while a shorter one is padded. When that length is below label.length(),
            // the cut keeps label.length() - length + 8 characters: a 12-character label measured
            // as 10 keeps 10 characters, is measured again, and is trimmed the same way if still
            // over 8.
            int length_th = Helper.getLengthString(label);
            if (length_th > 8) {
                if (length_th < label.length()) {
                    String str = label.substring(0, label.length() - length_th + 8);
                    int n = Helper.getLengthString(str);
                    if (n > 8) {
                        str = str.substring(0, str.length() - n + 8);
                        label = str + "..";
                    } else {
                        label = str + "..";
                    }
                } else {
                    // When the measured length is not below the character count, the first 8
                    // characters are kept.
                    String str = label.substring(0, 8);
                    label = str + "..";
                }
            } else {
                // The padding repeats symbol 10 - length times. symbol is two spaces only for
                // listed languages, so there a label of length 6 gets 8 leading spaces, and
                // elsewhere it gets none.
                String space = "";
                String symbol = "";

                if (Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage())) {
                    symbol = "  ";
                }

                for (int j = 0; j < 10 - length_th; j++) {
                     space += symbol;
                }

                label = space + label;
            }

            labels.add(label);
        }

        ArrayList<IBarDataSet> dataSets = new ArrayList<> ();

        // generateBarDataSet sets the default colour and formatter, so the value colour, font and
        // formatter set here must come after it to take effect. The first series is red and the
        // second green.
        BarDataSet set1 = generateBarDataSet(yVals1, getString(R.string.more_than_3), getContext().getColor(R.color.red));
        set1.setValueTextColor(Color.BLACK);
        set1.setValueTypeface(fontDecimal);
        set1.setValueFormatter(new DecimalValueFormatter(2, false, true));
        BarDataSet set2 = generateBarDataSet(yVals2, getString(R.string.less_than_3), getContext().getColor(R.color.green));
        set2.setValueFormatter(new DecimalValueFormatter(-1));
        dataSets.add(set1);
        dataSets.add(set2);
        // Value labels use the text_2 dimension, divided by density in the same way as the axis
        // text.
        int text_size = (int)(getResources().getDimension(R.dimen.text_2) / scale);
        BarData data = new BarData(dataSets);
        // Both series use the same x positions and a bar width of 0.8.
        data.setBarWidth(0.8f);
        data.setValueTextSize(text_size);
        barChart.setData(data);
        final AnalyticAxisValueFormatter formatter = new AnalyticAxisValueFormatter(labels);
        XAxis xAxis = barChart.getXAxis();
        xAxis.setValueFormatter(formatter);
        // There is one label per sub-item. The size - 0.5 maximum pairs with the -0.5 minimum, so
        // 4 labels give an axis range of -0.5 to 3.5.
        xAxis.setLabelCount(labels.size());
        xAxis.setAxisMaximum((float) (labels.size() - 0.5));

        // Listed languages get a left offset of 28 instead of 5.
        if (Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage())) {
            barChart.setExtraLeftOffset(28f);
        } else {
            barChart.setExtraLeftOffset(5f);
        }
    }

    /**
     * Makes a series with the given legend label and bar colour. Its value text uses Helper.darker
     * of that colour, and it gets a default DecimalValueFormatter(0) that callers may replace.
     */
    private BarDataSet generateBarDataSet(ArrayList<BarEntry> entities, String label, int color) {
        BarDataSet set1;
        set1 = new BarDataSet(entities, label);
        set1.setValueTextColor(Helper.darker(color));
        set1.setColor(color);
        set1.setValueFormatter(new DecimalValueFormatter(0));

        return set1;
    }

    /**
     * Groups the views of one card while setRowChannel fills them; it is not stored on the view.
     */
    static class HorizontalBarHolder {
        TextView txtProgramTitle, txtMore;
        HorizontalBarChart mChart;
        LinearLayout subViewLayout;
    }
}
