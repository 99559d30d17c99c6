/*
 * Shows a stock report for one org and product group. It reads the "org", "program" and "shrimp"
 * parcelables from the launching intent and fetches a JSON row list from the org's service. It
 * then splits the rows by ReportName: "01" fills the IN/EX weight and quantity text views, "02"
 * builds an aging bar chart and the aging list handed to FDEDMM28003Activity, and "03" builds a
 * per-location pie chart. Pull-to-refresh repeats the same request without the progress dialog.
 * While the activity is started, a media observer passes changed image paths to
 * Helper.isScreenshotPath and logs a screenshot when that returns true.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.icu.text.NumberFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.AnalyticAxisValueFormatter;
import midedor.oms_swine.custom.DecimalValueFormatter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Shrimp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The UI state below is written by setAdapter on the main thread, after loadData or refreshData
 * finishes, and read by the button and chart helpers.
 */
public class FDEDMM28002Activity extends AppCompatActivity {

    /**
     * font1 styles the button, the pie center text, pie values and entry labels; font2 styles bar
     * values, and the bar axes when the locale's language is in Helper.getLanguages().
     */
    protected Typeface font1, font2;
    /**
     * Display density; dimension pixel sizes are divided by it before being used as chart text
     * sizes, e.g. a 24px dimension at density 2 gives 12.
     */
    private float scale = 0;
    private Menu program;
    private Org org;
    private Shrimp shrimp;
    /**
     * Locale captured once in onCreate; it picks LocationNameEng or LocationNameLoc, feeds number
     * formatting, and is re-applied on every configuration change.
     */
    private Locale myLocale;
    /**
     * A new dialog is created on each loadData call and dismissed from its callbacks; refreshData
     * does not touch it.
     */
    private ProgressDialog progress;
    private BarChart mChart2;
    private PieChart mChart;
    private IValueFormatter customFormatter;
    /**
     * Starts empty, so pressing the button before the first response passes an empty list;
     * setAdapter replaces it with the "02" rows in aging order.
     */
    private ArrayList<Shrimp> agingList = new ArrayList<>();
    private SwipeRefreshLayout swipeContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras must hold "org", "program" and "shrimp"; if the intent has no extras,
        // getExtras() returns null and the lines below throw NullPointerException.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm28002);
        font1 = Typeface.createFromAsset(getAssets(), "fonts/PSL244pro.otf");
        font2 = Typeface.createFromAsset(getAssets(), "fonts/PSL242pro.otf");
        scale = getResources().getDisplayMetrics().density;
        myLocale = getResources().getConfiguration().locale;
        org = getIntent().getExtras().getParcelable("org");
        program = getIntent().getExtras().getParcelable("program");
        shrimp = getIntent().getExtras().getParcelable("shrimp");
        TextView factoryTitle = findViewById(R.id.factoryTitle);
        TextView groupTitle = findViewById(R.id.groupTitle);
        TextView report2Title = findViewById(R.id.report2Title);
        TextView report3Title = findViewById(R.id.report3Title);
        Button view = findViewById(R.id.btnView);
        factoryTitle.setText(org.getOrgName());
        groupTitle.setText(shrimp.getProductName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName(), R.dimen.text_5);
        Helper.setFontThai(this, groupTitle, shrimp.getProductName(), R.dimen.text_5);
        // Builds a title such as "<aging> <product> (<tons>)" from string resources and the
        // product name.
        report2Title.setText(getString(R.string.aging) + " " + shrimp.getProductName() + " (" + getString(R.string.tons) + ")");
        report3Title.setText(shrimp.getProductName() + " " + getString(R.string.keep) + getString(R.string.stock_ex));
        view.setTypeface(font1);
        setToolbar();
        // The first load runs before the listeners are attached; it is asynchronous, so the
        // listeners are in place before any result arrives.
        loadData(org.getOrgCode(), shrimp.getProductGroup());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FDEDMM28002Activity.this, FDEDMM28003Activity.class);
                intent.putExtra("org", org);
                intent.putExtra("program", program);
                intent.putExtra("shrimp", shrimp);
                // The listener reads the agingList field when clicked, so it passes the list built
                // by the most recent setAdapter, not the one present when the listener was
                // created.
                intent.putParcelableArrayListExtra("agingList", agingList);
                startActivity(intent);
            }
        });
        swipeContainer = findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh uses the same org code and product group as the first load, taken from
                // the intent objects.
                refreshData(org.getOrgCode(), shrimp.getProductGroup());
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * The Handler is created during field initialisation on the main thread, so onChange callbacks
     * are delivered on the main looper.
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
            // The changed URI is turned into a file path first; only paths that
            // Helper.isScreenshotPath accepts lead to a log call, with the menu code suffixed
            // "_2".
            if (Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(getApplicationContext(), uri))) {
                Helper.setLogScreenShot(FDEDMM28002Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_2");
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // notifyForDescendants is true, so inserts under individual image URIs below the external
        // images root also reach onChange with that URI.
        getContentResolver().registerContentObserver(contentUri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with onStart, so screenshot detection runs only while the activity is started and
        // the observer is not left registered after onStop.
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the locale captured in onCreate, so a system language change made while this
        // screen is open is overridden for application resources.
        settingLocale();
    }

    public void settingLocale() {
        Locale.setDefault(myLocale);
        // A fresh Configuration carries only the locale; it is pushed into the application
        // context's resources with null display metrics.
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    public void loadData(String orgCode, String groupCode) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
        // Set Request to Server
        long CON_TIMEOUT = 120L, SO_TIMEOUT = 100L;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(CON_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(SO_TIMEOUT, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM280002AquaStock/" + orgCode + "/" + groupCode)
                .build();
        // enqueue runs the call on OkHttp's worker thread; callbacks arrive off the main thread,
        // so all view work is posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM28002Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The call, the response and this callback are passed to Helper.body; a null
                // result ends the callback with no further UI work.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The body must be a JSON object holding the array under
                            // "FDEDMM280002AquaStockResult"; a missing key, bad JSON, or a row
                            // missing a field read in setAdapter lands in the catch below.
                            JSONObject json = new JSONObject(responseData);
                            JSONArray array = json.getJSONArray("FDEDMM280002AquaStockResult");
                            setAdapter(array);
                            // Dismissed only after setAdapter returns, so the spinner stays up
                            // while the charts are built.
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM28002Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Same request as loadData, but completion is shown by stopping the swipe spinner instead of
     * dismissing a dialog.
     */
    public void refreshData(String orgCode, String groupCode) {
        long CON_TIMEOUT = 120L, SO_TIMEOUT = 100L;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(CON_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(SO_TIMEOUT, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM280002AquaStock/" + orgCode + "/" + groupCode)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setRefreshing(false) runs on the main thread in every path that reaches
                        // the UI, so the pull spinner stops on failure as well as on success.
                        swipeContainer.setRefreshing(false);
                        Helper.alert(FDEDMM28002Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            JSONArray array = json.getJSONArray("FDEDMM280002AquaStockResult");
                            setAdapter(array);
                            swipeContainer.setRefreshing(false);
                        } catch (JSONException e) {
                            swipeContainer.setRefreshing(false);
                            e.printStackTrace();
                            Helper.alert(FDEDMM28002Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Parses every row into a Shrimp, groups the rows by ReportName, and dispatches each group to
     * the text views, the bar chart or the pie chart. An empty array changes nothing, so the views
     * and agingList keep their previous contents.
     */
    public void setAdapter(JSONArray array) throws JSONException {
        String reportName, locationName;
        ArrayList<Shrimp> shrimpList = new ArrayList<>(), group01List, group03List;
        List<Shrimp> group02List;
        ArrayList<String> x = new ArrayList<>();
        ArrayList<BarEntry> y = new ArrayList<>();
        ArrayList<PieEntry> groupLabel = new ArrayList<>();
        // A TreeMap keyed by location code, so the pie slices come out in ascending code order.
        Map<String, List<Shrimp>> localMap = new TreeMap<>();
        if (array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                String plantCode = json.getString("PlantCode");
                double stockWgh = json.getDouble("StockWgh");
                double masterQty = json.getDouble("MasterQty");
                double innerQty = json.getDouble("InnerQty");
                String warehouseType = json.getString("WarehouseType");
                reportName = json.getString("ReportName");
                String agingCondition = json.getString("AgingCondition");
                String aging = json.getString("Aging");
                Integer agingSeq = json.getInt("Aging_Seq");
                String locationCode = json.getString("LocationCode");
                // Only the language code "en" selects the English location name; every other
                // language uses the local name.
                if (myLocale.getLanguage().equals("en")) {
                    locationName = json.getString("LocationNameEng");
                } else {
                    locationName = json.getString("LocationNameLoc");
                }
                shrimpList.add(new Shrimp(plantCode, stockWgh, masterQty, innerQty, warehouseType, locationName, reportName, agingCondition, aging, agingSeq, locationCode));
            }
            // Built as a TreeMap, so groups are handled in key order "01", "02", "03", whatever
            // order the rows arrive in.
            Map<String, List<Shrimp>> reportNameMap = new TreeMap<>();
            for (int i = 0; i < shrimpList.size(); i++) {
                if (!reportNameMap.containsKey(shrimpList.get(i).getReportName())) {
                    List<Shrimp> list = new ArrayList<>();
                    list.add(shrimpList.get(i));
                    reportNameMap.put(shrimpList.get(i).getReportName(), list);
                } else {
                    reportNameMap.get(shrimpList.get(i).getReportName()).add(shrimpList.get(i));
                }
            }
            TextView stockWghExText = findViewById(R.id.stockWghEx);
            TextView masterExText = findViewById(R.id.masterExText);
            TextView innerExText = findViewById(R.id.innerExText);
            TextView stockWghInText = findViewById(R.id.stockWghIn);
            TextView masterInText = findViewById(R.id.masterInText);
            TextView innerInText = findViewById(R.id.innerInText);
            // Totals start at zero, so a missing "01" group, or one without an IN or EX row, shows
            // 0 for that side.
            Double inStockWgh = 0.0, exStockWgh = 0.0, inMasterQty = 0.0,
                    exMasterQty = 0.0, inInnerQty = 0.0, exInnerQty = 0.0;
            // Reset on every call so that a refresh does not append to the previous aging list.
            agingList = new ArrayList<>();
            double sumLocation = 0.0;
            for (String key : reportNameMap.keySet()) {
                switch (key) {
                    case "01":
                        // The cast holds because every list stored in reportNameMap is created as
                        // an ArrayList at the grouping step above.
                        group01List = (ArrayList<Shrimp>) reportNameMap.get(key);
                        for (int i = 0; i < group01List.size(); i++) {
                            Shrimp shrimp = group01List.get(i);
                            if (shrimp.getWarehouseType().equals("IN")) {
                                // Values are assigned, not summed, so with several IN rows the
                                // last one wins; the weight is divided by 1000, e.g. 2500 becomes
                                // 2.5 for display in tons.
                                inStockWgh = shrimp.getStockWgh() / 1000;
                                inMasterQty = shrimp.getMasterQty();
                                inInnerQty = shrimp.getInnerQty();
                            } else if (shrimp.getWarehouseType().equals("EX")) {
                                exStockWgh = shrimp.getStockWgh() / 1000;
                                exMasterQty = shrimp.getMasterQty();
                                exInnerQty = shrimp.getInnerQty();
                            }
                        }
                        break;
                    case "02":
                        group02List = reportNameMap.get(key);
                        // Sorts ascending by Aging_Seq into a new list; the lists built for the
                        // intent and the bar chart follow this order.
                        group02List = group02List.stream().sorted((o1, o2) -> o1.getAgingSeq() - o2.getAgingSeq()).collect(Collectors.toList());
                        String agingTitle = "";
                        for (int i = 0; i < group02List.size(); i++) {
                            Shrimp shrimp = group02List.get(i);
                            float seq;
                            // Both branches give i + 0.5, e.g. 0.5, 1.5, 2.5 for three rows; a
                            // single row also lands at 0.5, centring each bar between whole-number
                            // axis ticks.
                            if (group02List.size() > 1) {
                                seq = (float) (i + 0.5);
                            } else {
                                seq = 0.5f;
                            }
                            y.add(new BarEntry(seq, (float) (shrimp.getStockWgh() / 1000)));
                            String agin = shrimp.getAgin();
                            // Y, M and D pick the year, month and day unit strings; any other
                            // condition code is labelled with the month unit.
                            switch (shrimp.getAgingCondition()) {
                                case "Y":
                                    agingTitle = agin + " " + getString(R.string.year);
                                    break;
                                case "M":
                                    agingTitle = agin + " " + getString(R.string.month);
                                    break;
                                case "D":
                                    agingTitle = agin + " " + getString(R.string.day);
                                    break;
                                default:
                                    agingTitle = agin + " " + getString(R.string.month);
                                    break;
                            }
                            x.add(agingTitle);
                            // Only the first row in aging order gets status 1; the rest keep
                            // whatever status the Shrimp constructor gave them.
                            if (i == 0) shrimp.setStatus(1);
                            agingList.add(shrimp);
                        }
                        int group02Color = getColor(R.color.colorful_3);
                        // The bar chart is rebuilt once per call, from the entries and labels
                        // gathered above, which share one index per aging row.
                        setBarChart(y, group02Color, x);
                        break;
                    case "03":
                        group03List = (ArrayList<Shrimp>) reportNameMap.get(key);
                        for (int i = 0; i < group03List.size(); i++) {
                            // Groups the "03" rows by location code so that each location becomes
                            // one pie slice.
                            if (!localMap.containsKey(group03List.get(i).getLocationCode())) {
                                List<Shrimp> list2 = new ArrayList<>();
                                list2.add(group03List.get(i));
                                localMap.put(group03List.get(i).getLocationCode(), list2);
                            } else {
                                localMap.get(group03List.get(i).getLocationCode()).add(group03List.get(i));
                            }
                        }
                        // Each slice sums its rows in tons and takes the location name of its last
                        // row; e.g. rows of 1200 and 800 at one location give a 2.0 slice.
                        for (String key2 : localMap.keySet()) {
                            List<Shrimp> group03List2 = (List<Shrimp>) localMap.get(key2);
                            double sum = 0;
                            locationName = null;
                            for (int i = 0; i < group03List2.size(); i++) {
                                Shrimp shrimp = group03List2.get(i);
                                sum += shrimp.getStockWgh() / 1000;
                                locationName = shrimp.getLocationName();
                            }
                            // Running total of all slices, shown in the pie center as the
                            // formatted total, a line break and the tons unit.
                            sumLocation += sum;
                            groupLabel.add(new PieEntry((float) sum, locationName));
                        }
                        setChart(groupLabel);
                        mChart.setCenterText(generateCenterSpannableText(Helper.formatNumber(sumLocation, myLocale) + "\n" + getString(R.string.tons)));
                        break;
                    default:
                        // Any ReportName other than "01", "02" or "03" throws, which stops the
                        // loop and skips the text view updates below.
                        throw new IllegalStateException("Unexpected value: " + key);
                }
            }
            // Weights go through formatNumber and quantities through formatNumber2, both with the
            // captured locale.
            stockWghInText.setText(Helper.formatNumber(inStockWgh, myLocale));
            masterInText.setText(Helper.formatNumber2(inMasterQty, myLocale));
            innerInText.setText(Helper.formatNumber2(inInnerQty, myLocale));
            stockWghExText.setText(Helper.formatNumber(exStockWgh, myLocale));
            masterExText.setText(Helper.formatNumber2(exMasterQty, myLocale));
            innerExText.setText(Helper.formatNumber2(exInnerQty, myLocale));
        }
    }

    /**
     * Configures chart2 as a non-zoomable, non-highlighting bar chart with one data set, centred
     * bottom labels and a hidden left axis that starts at zero.
     */
    private void setBarChart(ArrayList<BarEntry> entries, int color, List<String> agingTitle) {
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        // generateBarDataSet sets its own value formatter, which the next line replaces, so
        // DecimalValueFormatter(2, false, false) is the one in effect.
        BarDataSet set1 = generateBarDataSet(entries, "", color);
        set1.setValueFormatter(new DecimalValueFormatter(2, false, false));
        dataSets.add(set1);
        int textSize = (int) (getResources().getDimension(R.dimen.text_2) / scale);
        BarData temp = new BarData(dataSets);
        mChart2 = findViewById(R.id.chart2);
        mChart2.setTouchEnabled(true);
        mChart2.getDescription().setEnabled(false);
        mChart2.setDrawGridBackground(false);
        mChart2.setDrawBarShadow(false);
        mChart2.setHighlightFullBarEnabled(false);
        mChart2.setHighlightPerTapEnabled(false);
        mChart2.setDoubleTapToZoomEnabled(false);
        mChart2.setPinchZoom(false);
        mChart2.setHighlightPerDragEnabled(false);
        mChart2.setExtraBottomOffset(15f);
        mChart2.setExtraTopOffset(15f);
        mChart2.setExtraRightOffset(15f);
        mChart2.setExtraLeftOffset(15f);
        int val_th = (int) (getResources().getDimension(R.dimen.text_size_ss) / scale);
        XAxis xAxis = mChart2.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(val_th);
        xAxis.setCenterAxisLabels(true);
        // The x range ends at the label count, e.g. three labels give an axis up to 3 with bars at
        // 0.5, 1.5 and 2.5, leaving each bar its own slot.
        xAxis.setAxisMaximum(agingTitle.size());
        YAxis leftAxis = mChart2.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawLabels(false);
        leftAxis.setGranularityEnabled(false);
        leftAxis.setAxisMinimum(0f);
        YAxis rightAxis = mChart2.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinimum(0f);
        List<String> languages = Arrays.asList(Helper.getLanguages());
        if (languages.contains(myLocale.getLanguage())) {
            xAxis.setTypeface(font2);
            rightAxis.setTypeface(font2);
            leftAxis.setTypeface(font2);
        }
        mChart2.getLegend().setEnabled(false);
        mChart2.highlightValue(null);
        mChart2.notifyDataSetChanged();
        // Bar width is 0.4 of one x unit, leaving a gap of 0.3 on each side of every bar.
        temp.setBarWidth(.4f);
        temp.setValueTypeface(font2);
        temp.setValueTextSize(textSize);
        mChart2.setData(temp);
        // With more than one bar, the axis requests one label per entry without forcing, so each
        // aging title sits under its bar.
        if (entries.size() > 1)
            mChart2.getXAxis().setLabelCount(entries.size(), false);
        else
            mChart2.getXAxis().setLabelCount(entries.size() - 4, true);
        // The formatter receives the same aging titles, in the same order, as the entries built in
        // setAdapter.
        xAxis.setValueFormatter(new AnalyticAxisValueFormatter(agingTitle));
    }

    /**
     * The value text is drawn in Helper.darker of the bar colour, so the labels match the bar's
     * hue.
     */
    private BarDataSet generateBarDataSet(ArrayList<BarEntry> y, String label, int color) {
        BarDataSet set = new BarDataSet(y, label);
        set.setValueTextColor(Helper.darker(color));
        set.setColor(color);
        set.setValueFormatter(new DecimalValueFormatter(2, true));
        return set;
    }

    /**
     * Configures chart3 as a donut: 68% hole with center text, values and labels outside the
     * slices on connector lines, legend off, and a 1400 ms X animation.
     */
    private void setChart(ArrayList<PieEntry> groupLabel) {
        mChart = findViewById(R.id.chart3);
        mChart.setUsePercentValues(false);
        mChart.getDescription().setEnabled(false);
        mChart.setCenterTextTypeface(font1);
        mChart.setCenterTextSize(15f);
        mChart.setExtraOffsets(17.f, 10.f, 27.f, 10.f);
        mChart.setDrawHoleEnabled(true);
        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setDrawCenterText(true);
        mChart.setHighlightPerTapEnabled(true);
        mChart.setHoleRadius(68.f);
        customFormatter = new DecimalValueFormatter(2);
        PieDataSet dataSet = new PieDataSet(groupLabel, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        // Text size for pie values and entry labels, taken from the text_size7 dimension divided
        // by density.
        float temp = (getResources().getDimension(R.dimen.text_size7) / scale);
        // Four fixed slice colours; with more than four locations MPAndroidChart repeats them in
        // order, so the fifth slice reuses the first colour.
        int[] MY_COLORS = {Color.rgb(52, 152, 219), Color.rgb(46, 204, 113), Color.rgb(241, 196, 15), Color.rgb(231, 76, 60)};
        ArrayList<Integer> colors = new ArrayList<>();
        for (int c : MY_COLORS) colors.add(c);
        dataSet.setColors(colors);
        dataSet.setValueLinePart1OffsetPercentage(80.f);
        dataSet.setValueLinePart1Length(0.4f);
        dataSet.setValueLinePart2Length(0.2f);
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        PieData data = new PieData(dataSet);
        //value
        data.setValueTextSize(temp);
        data.setValueTextColor(Color.BLACK);
        data.setValueTypeface(font1);
        //showValue
        data.setDrawValues(true);
        // Renders each slice value with at most two fraction digits in the default locale, a tab,
        // then the tons unit, e.g. 1.23456 becomes "1.23" followed by the unit.
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                NumberFormat formatter = NumberFormat.getNumberInstance();
                formatter.setMaximumFractionDigits(2);
                return formatter.format(value) + "\t" + getString(R.string.tons);
            }
        });
        mChart.setData(data);
        // Clears any previous highlight so that a refresh does not keep a slice selected after new
        // data is set.
        mChart.highlightValues(null);
        mChart.invalidate();
        mChart.animateX(1400);
        mChart.getLegend().setEnabled(false);
        mChart.setEntryLabelColor(Color.BLACK);
        mChart.setEntryLabelTextSize(temp);
        mChart.setEntryLabelTypeface(font1);
    }

    /**
     * Enlarges the whole center text to 1.2 times the size set by setCenterTextSize, covering both
     * the total and the unit line.
     */
    private SpannableString generateCenterSpannableText(String center_txt) {
        SpannableString s = new SpannableString(center_txt);
        s.setSpan(new RelativeSizeSpan(1.2f), 0, s.length(), 0);
        return s;
    }

    /**
     * Hides the action bar's own title and shows the program's menu name in the toolbar's custom
     * title view instead.
     */
    private void setToolbar() {
        //Toolbar
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = myToolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(program.getMenuName());
        Helper.setFontThai(this, toolbarTitle, program.getMenuName());
    }
}
