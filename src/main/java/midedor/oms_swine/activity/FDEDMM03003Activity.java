/*
 * Shows the aging breakdown for one stock location. The location chosen on the previous screen
 * arrives as an Intent extra, and its under- and over-standard-age weights are drawn as a
 * half-donut chart. A background HTTP request then loads the aging bands for that location into a
 * list. onCreate stores the extras in fields that every later step reads, builds the header and
 * chart, and then calls loadData. The JSON reply is parsed on the UI thread into StockBalance
 * rows, and tapping a row opens FDEDMM03004Activity with that row and the standard age added.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM03003Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.custom.PieChartValueFormatter4;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.StockBalance;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FDEDMM03003Activity extends AppCompatActivity {
    private ProgressDialog progress;
    private Typeface font;
    private Org org;
    private StockBalance stockBalance;
    private Menu program;
    private Locale myLocale;
    private ListView list;
    private PieChart mChart;
    /**
     * Rows parsed from the reply. The list adapter is built on this same list, so item clicks get
     * back these objects.
     */
    ArrayList<StockBalance> stockBalances = new ArrayList<>();

    /**
     * Registered in onStart and removed in onStop, so changes to the shared image store are seen
     * only while this screen is visible. A changed item whose resolved path passes
     * Helper.isScreenshotPath is logged against the org with this screen's menu code plus "_3". It
     * relies on program and org, which onCreate sets before onStart runs.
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

            if (Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(getApplicationContext(), uri))) {
                Helper.setLogScreenShot(FDEDMM03003Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_3");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm03003);
        // Captures the locale once, at creation. The chart typeface, the English-or-local name
        // choice and settingLocale all use this value rather than the current configuration.
        myLocale = getResources().getConfiguration().locale;

        // The launching Intent must carry "org", "stockBalance" and "program". These fields are
        // read throughout without null checks.
        Bundle extras = getIntent().getExtras();
        org = extras.getParcelable("org");
        stockBalance = extras.getParcelable("stockBalance");
        program = extras.getParcelable("program");
        // Used for the chart's value text when the language is "th" and always for its entry
        // labels.
        font = Typeface.createFromAsset(getAssets(), "fonts/PSL244pro.otf");

        setToolbar();

        TextView factoryTitle = findViewById(R.id.factoryTitle);
        TextView locationTitle = findViewById(R.id.locationTitle);

        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName());
        locationTitle.setText(stockBalance.getLocationName());
        Helper.setFontThai(this, locationTitle, stockBalance.getLocationName());

        // The chart uses only values already in the incoming stockBalance, so it is drawn before
        // the network request starts and does not depend on it.
        setGraph();

        loadData(org.getOrgCode(), stockBalance.getLocationCode());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri screenshotUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(screenshotUri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the locale captured at creation, so a configuration change does not switch the
        // strings this screen loads later.
        settingLocale();
    }

    /**
     * Pushes myLocale back into the application resources. A new Configuration is used with only
     * the locale set.
     */
    public void settingLocale() {
        Configuration configuration = new Configuration();
        configuration.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(configuration, null);
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView header = toolbar.findViewById(R.id.toolbar_title);
        header.setText(program.getMenuName());
        Helper.setFontThai(this, header, program.getMenuName());
    }

    /**
     * Builds the title "<stdAge> <n> <unit>", then a pie with at most two slices. The unit is day
     * for "D", month for "M" and year for any other condition. Example: stdAging 30 with condition
     * "D" gives "<stdAge> 30 <day>". getAgingCondition must not be null, because equals is called
     * on it.
     */
    private void setGraph() {
        TextView stdAgeTitle = findViewById(R.id.stdAgeTitle);
        String customStdAgingTitle = getString(R.string.stdAge) + " " + stockBalance.getStdAging() + " ";
        if (stockBalance.getAgingCondition().equals("D")) {
            stdAgeTitle.setText(customStdAgingTitle + getString(R.string.day));
        } else if (stockBalance.getAgingCondition().equals("M")) {
            stdAgeTitle.setText(customStdAgingTitle + getString(R.string.month));
        } else {
            stdAgeTitle.setText(customStdAgingTitle + getString(R.string.year));
        }

        ArrayList<PieEntry> yvalues = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();

        // A slice is added only for a positive weight, and its color is added in the same step, so
        // color i always matches slice i. If one weight is 0, that slice has no entry. If both are
        // 0, the data set is empty.
        if (stockBalance.getStockWghUnder() > 0) {
            yvalues.add(new PieEntry((float) stockBalance.getStockWghUnder(), getString(R.string.belowStdAge), stockBalance.getStockWghUnder()));
            colors.add((ColorTemplate.rgb("#2ecc71")));
        }

        if (stockBalance.getStockWghOver() > 0) {
            yvalues.add(new PieEntry((float) stockBalance.getStockWghOver(), getString(R.string.overStdAge), stockBalance.getStockWghOver()));
            colors.add((ColorTemplate.rgb("#e74c3c")));
        }

        mChart = findViewById(R.id.chart);
        // Percent mode turns values into shares of the total before PieChartValueFormatter4 sees
        // them. Example: under 300.0 and over 100.0 become 75 and 25.
        mChart.setUsePercentValues(true);
        mChart.getDescription().setEnabled(false);

        mChart.setDrawHoleEnabled(true);
        mChart.setHoleRadius(48f);
        mChart.setTransparentCircleRadius(51f);
        mChart.setDrawCenterText(true);
        mChart.setRotationEnabled(false);
        mChart.setHighlightPerTapEnabled(true);
        // A 180-degree sweep that starts at 180 degrees draws a half donut across the top,
        // beginning on the left. Rotation is turned off, so it stays there.
        mChart.setMaxAngle(180f);
        mChart.setRotationAngle(180f);

        PieDataSet dataSet = new PieDataSet(yvalues, "");
        dataSet.setColors(colors);
        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(4f);
        // Category names are drawn outside each slice and the numbers inside it.
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE);

        // getDimension returns pixels, but MPAndroidChart takes text sizes in dp, so the value is
        // divided by the screen density. Example: 21px at density 3.0 gives 7. The int cast
        // truncates, so 22px also gives 7.
        float px = getResources().getDimension(R.dimen.text_size7);
        int dp = (int) (px / getResources().getDisplayMetrics().density);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PieChartValueFormatter4());
        data.setValueTextSize(dp);
        data.setValueTextColor(Color.BLACK);
        if (myLocale.getLanguage().equals("th")) {
            data.setValueTypeface(font);
        }

        mChart.setData(data);

        mChart.invalidate();
        // Data is already set, so the slices grow in over 1400 ms.
        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        mChart.getLegend().setEnabled(false);

        mChart.setEntryLabelColor(Color.BLACK);
        // Computes the same dp size again for the slice name labels.
        px = getResources().getDimension(R.dimen.text_size7);
        dp = (int) (px / getResources().getDisplayMetrics().density);
        mChart.setEntryLabelTextSize(dp);
        mChart.setEntryLabelTypeface(font);
    }

    /**
     * Shows a spinner, then issues GET
     * {serviceUrl}/FDEDMM0300StockAging03/{orgCode}/{locationCode}/{stdAging}. The standard age
     * comes from the stockBalance field, not from a parameter. The Callback runs on an OkHttp
     * background thread, so all view work is posted through runOnUiThread.
     */
    public void loadData(String orgCode, String locationCode) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // Each call builds its own client, allowing up to 120 s to connect and 100 s between
        // reads.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS).build();

        Request request = new Request.Builder().url(org.getServiceUrl() + "/FDEDMM0300StockAging03/" + orgCode + "/" + locationCode + "/" + stockBalance.getStdAging()).build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM03003Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Helper.body gives the body text or null. On null this callback returns without
                // any further UI work of its own.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                FDEDMM03003Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final JSONObject jsonObject = new JSONObject(responseData);
                            // The reply must be an object holding this array. A missing key or a
                            // malformed field throws JSONException, which is caught below,
                            // dismisses the spinner and shows error1.
                            JSONArray resultData = jsonObject.getJSONArray("FDEDMM0300StockAging03Result");

                            list = findViewById(R.id.lv03003);

                            // With zero rows no adapter is set, and the title and click handling
                            // are skipped.
                            if (resultData.length() > 0) {
                                for (int i = 0; i < resultData.length(); i++) {
                                    JSONObject cell = resultData.getJSONObject(i);
                                    String locationCode = cell.getString("LocationCode");
                                    String locationNameEng = cell.getString("LocationNameEng");
                                    String locationNameLoc = cell.getString("LocationNameLoc");
                                    String startAging = cell.getString("StartAging");
                                    String endAging = cell.getString("EndAging");
                                    int stockQty = cell.getInt("StockQty");
                                    double stockWgh = cell.getDouble("StockWgh");

                                    // The "en" language uses the English name; every other
                                    // language uses the local one.
                                    String locationName = myLocale.getLanguage().equals("en") ? locationNameEng : locationNameLoc;

                                    // This local stockBalance shadows the field. The qualified
                                    // FDEDMM03003Activity.this.stockBalance is the location passed
                                    // in. Each band row takes its aging condition, so the next
                                    // screen can show the unit.
                                    StockBalance stockBalance = new StockBalance(locationCode, locationNameEng, locationNameLoc, locationName, startAging, endAging, stockQty, stockWgh);
                                    stockBalance.setAgingCondition(FDEDMM03003Activity.this.stockBalance.getAgingCondition());
                                    stockBalances.add(stockBalance);
                                }

                                FDEDMM03003Adapter lv03003Adapter = new FDEDMM03003Adapter(FDEDMM03003Activity.this, R.layout.lv03003_cell, stockBalances, myLocale);

                                list.setAdapter(lv03003Adapter);

                                list.setTextFilterEnabled(true);

                                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Rows built from the reply carry no standard age. It is
                                        // copied here because FDEDMM03004Activity puts it in its
                                        // request URL, next to the row's location code, StartAging
                                        // and EndAging.
                                        StockBalance stockBalance = (StockBalance) list.getAdapter().getItem(position);
                                        stockBalance.setStdAging(FDEDMM03003Activity.this.stockBalance.getStdAging());
                                        Intent intent = new Intent(FDEDMM03003Activity.this, FDEDMM03004Activity.class);
                                        intent.putExtra("org", org);
                                        intent.putExtra("stockBalance", stockBalance);
                                        intent.putExtra("program", program);
                                        startActivity(intent);
                                    }
                                });

                                // The header shows the AgingCondition of the first row only, e.g.
                                // "<aging> (D)".
                                String customAgingTitle = getString(R.string.aging) + " ("+ resultData.getJSONObject(0).getString("AgingCondition") +")";
                                TextView agingTitle = findViewById(R.id.agingTitle);
                                agingTitle.setText(customAgingTitle);
                            }

                            // ListView shows the empty view when it has no adapter or an empty
                            // one. That covers the zero-row case, where no adapter was set.
                            View empty = findViewById(R.id.empty);
                            list.setEmptyView(empty);
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM03003Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

}
