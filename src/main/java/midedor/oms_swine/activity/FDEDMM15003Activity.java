/*
 * Shows a stock aging screen: the analytic list passed in the launching intent becomes one title
 * row followed by one grouped bar chart per analytic, each comparing IN and EX stock weight across
 * plants. onCreate must read the extras and load the fonts and screen density before setToolbar
 * and setData run, because the row builders read the program, the list, the fonts and the scale.
 * The chart helpers share those fields and turn pixel dimensions into the dp sizes the chart
 * library expects. While the screen is started, a content observer on the media store logs
 * screenshots against the first analytic's plant.
 */
package midedor.oms_swine.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.AnalyticAxisValueFormatter;
import midedor.oms_swine.custom.DecimalValueFormatter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Analytic;
import midedor.oms_swine.model.Menu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * The row builders and chart helpers read the fields below, so those fields hold usable values
 * only after onCreate has filled them.
 */
public class FDEDMM15003Activity extends AppCompatActivity {

    private Toolbar mToolbar;
    /**
     * Menu entry from the intent; it supplies the toolbar name, and the service and menu code used
     * when a screenshot is logged.
     */
    private Menu program;
    /**
     * Locale captured at creation; settingLocale reapplies it, and the chart helpers compare its
     * language with Helper.getLanguages to pick fonts.
     */
    private Locale myLocale;
    /**
     * Replaced in onCreate by the listData extra; each element becomes one chart row and carries
     * its own per-plant sub-list.
     */
    private ArrayList<Analytic> analytics = new ArrayList<>();
    /**
     * Display density, used to turn pixel dimensions back into dp for chart text sizes, e.g. 24 px
     * at density 2.0 becomes 12.
     */
    private float scale = 0;
    private Typeface font1;
    private Typeface font2;
    /**
     * Typeface for the numbers drawn on bars and points.
     */
    private Typeface fontDecimal;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm15003);
        myLocale = getResources().getConfiguration().locale;
        Bundle bundle = getIntent().getExtras();
        program = bundle.getParcelable("program");
        userId = bundle.getString("user");
        // Overwrites the empty list set at the field; both setData and the screenshot observer
        // read this list.
        analytics = bundle.getParcelableArrayList("listData");

        font1 = Typeface.createFromAsset(getAssets(), "fonts/PSL244pro.otf");
        font2 = Typeface.createFromAsset(getAssets(), "fonts/PSL242pro.otf");
        fontDecimal = Typeface.createFromAsset(getAssets(), "fonts/PSL096_ORI.TTF");
        // Read before setData, because every chart row divides dimension values by it.
        scale = getResources().getDisplayMetrics().density;

        // The toolbar goes first, then the rows; both read program, and the rows also need the
        // fonts and scale loaded above.
        setToolbar();
        setData();
    }

    /**
     * Only the two-argument onChange does any work; the other overrides defer to the base class.
     * The Handler is made while the activity is constructed, so callbacks arrive on the main
     * thread.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // Resolves the changed uri to a file path and acts only when Helper judges that path
            // to be a screenshot.
            if (Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(getApplicationContext(), uri))) {
                // Without a first analytic there is no plant code to log, so a screenshot of the
                // empty screen logs nothing.
                if(analytics.size() > 0) {
                    // The tag is the menu code followed by _2, e.g. a menu code X is logged as
                    // X_2.
                    Helper.setLogScreenShot(FDEDMM15003Activity.this,program.getAuthenService(),analytics.get(0).getPlantCode(),program.getMenuCode()+"_" + 2);
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        Uri SCREENSHOT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Watches the whole external image collection, descendant uris included, only between
        // onStart and onStop, so screenshots are logged only while this screen is started.
        getContentResolver().registerContentObserver(SCREENSHOT_URI, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so the observer does not stay registered after
        // the screen stops.
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After any configuration change, such as a switch of system language, the app falls back
        // to the locale read in onCreate.
        settingLocale();
    }

    /**
     * Pushes the saved locale into the application context's resources, so string lookups made
     * through that context resolve in that locale.
     */
    public void settingLocale() {
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    private void setToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The built-in title is hidden because the layout's own toolbar_title view shows the text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView textView = mToolbar.findViewById(R.id.toolbar_title);
        textView.setText(getString(R.string.analytic_04));
        Helper.setFontThai(this, textView, program.getMenuName());
    }

    private void setData() {
        LinearLayout layout = findViewById(R.id.program_view);
        // Clearing first keeps the layout from holding rows left by an earlier call.
        layout.removeAllViews();
        if (analytics.size() > 0) {
            // Only the first analytic's category decides the title row.
            layout.addView(setRowTitle(analytics.get(0)));
            for (int i = 0; i < analytics.size(); i++) {
                layout.addView(setRowAging(analytics.get(i)));
            }
        } else {
            // In this case the empty view is only shown, and no rows are added.
            findViewById(R.id.empty).setVisibility(View.VISIBLE);
        }
    }

    private View setRowTitle(Analytic analytic) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = inflater.inflate(R.layout.analytic_title_cell, null);
        TitleHolder holder = new TitleHolder();
        holder.txtProgramTitle = (TextView) vi.findViewById(R.id.programTitle);
        holder.iconView = (ImageView) vi.findViewById(R.id.titleImage);
        // Category C picks one title string and any other value picks the other; both branches use
        // the same icon.
        if (analytic.getProductCategory().equals("C")) {
            holder.txtProgramTitle.setText(getString(R.string.analytic_09));
            holder.iconView.setImageResource(R.mipmap.analytic_04);
        } else {
            holder.txtProgramTitle.setText(getString(R.string.analytic_10));
            holder.iconView.setImageResource(R.mipmap.analytic_04);
        }
        return vi;
    }

    private View setRowAging(Analytic analytic) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = inflater.inflate(R.layout.analytic_03_cell, null);
        BarHolder holder = new BarHolder();
        holder.txtProgramTitle = (TextView) vi.findViewById(R.id.programTitle);
        holder.mChart = (BarChart) vi.findViewById(R.id.chart1);
        holder.txtMore = (TextView) vi.findViewById(R.id.txtMore);

        String startEndAging = "";
        // Range label: an end of 0 means open below, e.g. start 29 gives <30; an end of 99999
        // means open above, e.g. start 181 gives >180; otherwise start 30 and end 60 give 30-60.
        if (analytic.getEndAging() == 0) {
            startEndAging = "<" + (analytic.getStartAging() + 1);
        } else if (analytic.getEndAging() == 99999) {
            startEndAging = ">" + (analytic.getStartAging() - 1);
        } else {
            startEndAging = analytic.getStartAging() + "-" + analytic.getEndAging();
        }
        String title = "";
        // Aging unit: D means days, M means months, and any other value falls through to years.
        if (analytic.getAgingCondition().equals("D")) {
            title = startEndAging + " " + getString(R.string.day);
        } else if (analytic.getAgingCondition().equals("M")) {
            title = startEndAging + " " + getString(R.string.month);
        } else {
            title = startEndAging + " " + getString(R.string.year);
        }
        holder.txtProgramTitle.setText(title);
        holder.txtProgramTitle.setTextColor(Color.BLACK);
        // The row's more link is hidden on this screen.
        holder.txtMore.setVisibility(View.GONE);
        // Axis and legend styling is applied first, so the data step only needs to set values, bar
        // widths and the x range.
        setBarChart(holder.mChart);

        int colorIn = 0;
        int colorEx = 0;
        // Category C uses one pair of colours for IN and EX, and every other category uses another
        // pair.
        if (analytic.getProductCategory().equals("C")) {
            colorIn = getColor(R.color.colorful_7);
            colorEx = getColor(R.color.colorful_5);
        } else {
            colorIn = getColor(R.color.colorful_4);
            colorEx = getColor(R.color.colorful_10);
        }
        // The BarChart argument selects the bar overload of setAgingChart, which is fed this
        // analytic's per-plant sub-list.
        setAgingChart(analytic.getSubList(), holder.mChart, colorIn, colorEx);

        return vi;
    }

    /**
     * Line-chart counterpart of setBarChart: the same offsets, disabled gestures and hidden left
     * labels, but here the x labels come from plant names and the legend uses line forms.
     */
    private void setLineChart(List<Analytic> analytics, LineChart mChart) {
        // A dimension in pixels divided by density gives dp, the unit the chart library's text
        // sizes take.
        int text_size = (int) (getResources().getDimension(R.dimen.text_size_ss) / scale);
        mChart.getDescription().setEnabled(false);
        mChart.setDrawGridBackground(false);
        mChart.setHighlightPerTapEnabled(false);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setPinchZoom(false);
        mChart.setHighlightPerDragEnabled(false);
        mChart.setExtraBottomOffset(0);
        mChart.setExtraTopOffset(15);
        mChart.setExtraRightOffset(15);
        mChart.setExtraLeftOffset(15);

        // Plant names ordered by ascending seq, keeping each name's first occurrence; their
        // positions match the x indices of the points.
        List<String> labels = analytics.stream().sorted((c1, c2) -> (c1.getSeq() - c2.getSeq())).map(l -> l.getPlantName()).distinct().collect(Collectors.toList());

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // The axis spans -0.5 to n-0.5, so with 3 plants the points at 0, 1 and 2 sit centred in
        // the range -0.5 to 2.5.
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setAxisMaximum((float) (-0.5 + labels.size()));
        xAxis.setGranularity(1f);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(text_size);
        xAxis.setValueFormatter(new AnalyticAxisValueFormatter(labels));

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawLabels(false);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinimum(0f);

        // Custom fonts are applied only when the device language is one listed by
        // Helper.getLanguages; other languages keep the default typeface.
        if (Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage())) {
            xAxis.setTypeface(font2);
            rightAxis.setTypeface(font2);
        }

        Legend l = mChart.getLegend();
        l.setEnabled(true);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.LINE);
        l.setFormSize(8f);
        l.setXEntrySpace(4f);
        l.setTextSize(text_size);

        if (Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage())) {
            l.setTypeface(font1);
        }

        // Clears any highlight and makes the chart recompute from its current data.
        mChart.highlightValue(null);
        mChart.notifyDataSetChanged();
    }

    /**
     * Builds two line series, IN and EX stock weight, with one point per plant code in seq order;
     * a plant that lacks one type gets 0 for that type.
     */
    private void setAgingChart(List<Analytic> allInfo, LineChart mChart, int colorIn, int colorEx) {
        // Groups the sub-list by plant code so that each plant's rows can be filtered by warehouse
        // type.
        HashMap<String, List<Analytic>> map = new HashMap<>();
        for (Analytic item : allInfo) {
            if (!map.containsKey(item.getPlantCode())) {
                List<Analytic> list = new ArrayList<>();
                list.add(item);
                map.put(item.getPlantCode(), list);
            } else {
                map.get(item.getPlantCode()).add(item);
            }
        }

        List<String> plantCodes = allInfo.stream().sorted((c1, c2) -> (c1.getSeq() - c2.getSeq())).map(l -> l.getPlantCode()).distinct().collect(Collectors.toList());
        ArrayList<Entry> listDataIn = new ArrayList<>();
        ArrayList<Entry> listDataEx = new ArrayList<>();
        int index = 0;
        for (String plantCode : plantCodes) {
            List<Analytic> tempList = map.get(plantCode);

            List<Analytic> listIn = tempList.stream().filter(l -> l.getWarehouseType().equals("IN")).collect(Collectors.toList());
            List<Analytic> listEx = tempList.stream().filter(l -> l.getWarehouseType().equals("EX")).collect(Collectors.toList());

            // Only the first IN row of a plant counts; any further IN rows for the same plant are
            // ignored.
            if (listIn.size() > 0) {
                Analytic item = listIn.get(0);
                listDataIn.add(new Entry(index, (float) item.getStockWgh()));
            } else {
                listDataIn.add(new Entry(index, 0));
            }

            if (listEx.size() > 0) {
                Analytic item = listEx.get(0);
                listDataEx.add(new Entry(index, (float) item.getStockWgh()));
            } else {
                listDataEx.add(new Entry(index, 0));
            }

            index++;
        }
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        LineDataSet lineData1 = generateLineDataSet(listDataIn, getString(R.string.stock_in), colorIn);
        LineDataSet lineData2 = generateLineDataSet(listDataEx, getString(R.string.stock_ex), colorEx);

        dataSets.add(lineData1);
        dataSets.add(lineData2);

        int text_size = (int) (getResources().getDimension(R.dimen.text_2) / scale);
        LineData data = new LineData(dataSets);
        data.setValueTypeface(fontDecimal);
        data.setValueTextSize(text_size);
        mChart.setData(data);
        // The peak over both series sets the grid step: below 1 the step is 1, otherwise it is
        // half the peak, e.g. a peak of 8 gives 4.
        Entry maxEx = listDataEx.stream().max(Comparator.comparing(e -> e.getY())).get();
        Entry maxIn = listDataIn.stream().max(Comparator.comparing(e -> e.getY())).get();
        float max = maxIn.getY();
        if (maxEx.getY() > maxIn.getY())
            max = maxEx.getY();

        if (max < 1) {
            mChart.getAxisLeft().setGranularity(1f);
        } else {
            mChart.getAxisLeft().setGranularity(Math.abs(max / 2));
        }
    }

    /**
     * Styles a bar chart before any data is set: description, shadows, highlighting and zoom
     * gestures are off, left labels are hidden but gridlines start at 0, the right axis is off,
     * and the legend shows squares centred below.
     */
    private void setBarChart(BarChart mChart) {
        int mTextSize = (int) (getResources().getDimension(R.dimen.text_size_ss) / scale);
        mChart.getDescription().setEnabled(false);
        mChart.setDrawGridBackground(false);
        mChart.setDrawBarShadow(false);
        mChart.setHighlightFullBarEnabled(false);
        mChart.setHighlightPerTapEnabled(false);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setPinchZoom(false);
        mChart.setHighlightPerDragEnabled(false);
        mChart.setExtraBottomOffset(0);
        mChart.setExtraTopOffset(15);
        mChart.setExtraRightOffset(15);
        mChart.setExtraLeftOffset(15);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // x starts at 0 and labels are centred because groupBars places each plant's group within
        // one unit starting at 0.
        xAxis.setAxisMinimum(0f);
        xAxis.setGranularity(1f);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(mTextSize);
        xAxis.setCenterAxisLabels(true);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawLabels(false);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinimum(0f);

        if (Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage())) {
            xAxis.setTypeface(font2);
            rightAxis.setTypeface(font2);
        }

        Legend l = mChart.getLegend();
        l.setEnabled(true);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(8f);
        l.setXEntrySpace(4f);
        l.setTextSize(mTextSize);

        if (Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage())) {
            l.setTypeface(font1);
        }

        mChart.highlightValue(null);
        mChart.notifyDataSetChanged();
    }

    /**
     * Uses the same plant grouping as the line version, but builds two bar series grouped side by
     * side for each plant, and sets labels, bar widths and the x range here.
     */
    private void setAgingChart(List<Analytic> allInfo, BarChart mChart, int colorIn, int colorEx) {

        HashMap<String, List<Analytic>> map = new HashMap<>();
        for (Analytic item : allInfo) {
            if (!map.containsKey(item.getPlantCode())) {
                List<Analytic> list = new ArrayList<>();
                list.add(item);
                map.put(item.getPlantCode(), list);
            } else {
                map.get(item.getPlantCode()).add(item);
            }
        }

        // distinct keeps the first occurrence after sorting by seq, so plant order follows the
        // lowest seq of each code.
        List<String> plantCodes = allInfo.stream().sorted((c1, c2) -> (c1.getSeq() - c2.getSeq())).map(l -> l.getPlantCode()).distinct().collect(Collectors.toList());
        ArrayList<BarEntry> listDataIn = new ArrayList<>();
        ArrayList<BarEntry> listDataEx = new ArrayList<>();
        int index = 0;
        for (String plantCode : plantCodes) {
            List<Analytic> tempList = map.get(plantCode);

            List<Analytic> listIn = tempList.stream().filter(l -> l.getWarehouseType().equals("IN")).collect(Collectors.toList());
            List<Analytic> listEx = tempList.stream().filter(l -> l.getWarehouseType().equals("EX")).collect(Collectors.toList());

            // Only the first IN row of a plant is drawn; with none, a zero bar keeps both series
            // at one entry per plant index so the groups line up.
            if (listIn.size() > 0) {
                Analytic item = listIn.get(0);
                listDataIn.add(new BarEntry(index, (float) item.getStockWgh()));
            } else {
                listDataIn.add(new BarEntry(index, 0));
            }

            if (listEx.size() > 0) {
                Analytic item = listEx.get(0);
                listDataEx.add(new BarEntry(index, (float) item.getStockWgh()));
            } else {
                listDataEx.add(new BarEntry(index, 0));
            }

            index++;
        }
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();

        BarDataSet barData1 = generateBarDataSet(listDataIn, getString(R.string.stock_in), colorIn);
        BarDataSet barData2 = generateBarDataSet(listDataEx, getString(R.string.stock_ex), colorEx);

        dataSets.add(barData1);
        dataSets.add(barData2);

        // Labels are built the same way from plant names, and the formatter maps each x index to
        // this list.
        List<String> labels = allInfo.stream().sorted((c1, c2) -> (c1.getSeq() - c2.getSeq())).map(l -> l.getPlantName()).distinct().collect(Collectors.toList());

        // Group width is 2 × (barWidth + barSpace) + groupSpace, so 2 × 0.4 + 0.2 = 1 and each
        // plant's pair fills one x unit.
        float groupSpace = 0.2f;
        float barSpace = 0.00f; // x2 dataset
        float barWidth = 0.4f; // x2 dataset

        // With fewer than 6 plants the bars narrow with the count while the group width stays 1,
        // e.g. 3 plants give a bar width of 0.24 and a group space of 0.52.
        if (labels.size() < 6) {
            barWidth = (float) (0.08 * labels.size());
            groupSpace = 1 - (barWidth * 2);
        }

        int text_size = (int) (getResources().getDimension(R.dimen.text_2) / scale);
        BarData data = new BarData(dataSets);
        data.setBarWidth(barWidth);
        data.setValueTypeface(fontDecimal);
        data.setValueTextSize(text_size);
        // Data must be set before groupBars, which repositions the entries of the sets already on
        // the chart.
        mChart.setData(data);
        mChart.groupBars(0f, groupSpace, barSpace);

        XAxis xAxis = mChart.getXAxis();
        // The maximum equals the plant count, so n groups starting at 0 fill the axis exactly.
        xAxis.setAxisMaximum(labels.size());
        xAxis.setValueFormatter(new AnalyticAxisValueFormatter(labels));

        // With no plants in allInfo, max() is empty and a zero entry stands in for the peak.
        Entry maxEx = listDataEx.stream().max(Comparator.comparing(e -> e.getY())).orElse(new BarEntry(0, 0));
        Entry maxIn = listDataIn.stream().max(Comparator.comparing(e -> e.getY())).orElse(new BarEntry(0, 0));
        float max = maxIn.getY();
        if (maxEx.getY() > maxIn.getY())
            max = maxEx.getY();

        // Only peaks above 2 change the step, to half the peak, e.g. 10 gives 5; smaller peaks
        // keep whatever granularity the axis already has.
        if (max > 2) {
            mChart.getAxisLeft().setGranularity(Math.abs(max / 2));
        }
    }

    /**
     * Line series with solid circles and no fill or highlight; value labels use
     * DecimalValueFormatter(2), coloured by Helper.darker applied to the series colour.
     */
    private LineDataSet generateLineDataSet(ArrayList<Entry> list, String label, int color) {
        LineDataSet dataSet = new LineDataSet(list, label);
        dataSet.setColor(color);
        dataSet.setCircleColor(color);
        dataSet.setLineWidth(2f);
        dataSet.setCircleRadius(3f);
        dataSet.setFillAlpha(0);
        dataSet.setFillColor(Color.WHITE);
        dataSet.setHighlightEnabled(false);
        dataSet.setDrawCircleHole(false);
        dataSet.setValueFormatter(new DecimalValueFormatter(2));
        dataSet.setValueTextColor(Helper.darker(color));
        return dataSet;
    }

    /**
     * Bar series in the given colour; its value text colour comes from Helper.darker applied to
     * that colour.
     */
    private BarDataSet generateBarDataSet(ArrayList<BarEntry> list, String label, int color) {
        BarDataSet barData = new BarDataSet(list, label);
        barData.setValueTextColor(Helper.darker(color));
        barData.setColor(color);
        barData.setValueFormatter(new DecimalValueFormatter(2,true));
        return barData;
    }

    static class AgingHolder {
        TextView txtProgramTitle;
        LineChart mChart;
    }

    /**
     * Views looked up in one inflated title cell by setRowTitle.
     */
    static class TitleHolder {
        TextView txtProgramTitle;
        ImageView iconView;
    }

    /**
     * Views looked up in one inflated aging cell by setRowAging.
     */
    static class BarHolder {
        LinearLayout subViewLayout;
        TextView txtProgramTitle;
        TextView txtMore;
        BarChart mChart;
    }
}
