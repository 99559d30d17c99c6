/*
 * Shows one organisation's stock documents over a date range, grouped by document type, as a list,
 * three totals and a pie chart of weight shares. Tapping a row opens a detail screen. onCreate
 * reads the org, dates and program from the launching intent, then starts loadData; both the
 * request URL and the callbacks depend on those fields. loadData and the swipe-driven refreshData
 * fetch the same JSON over HTTP, parse it on the UI thread and pass the array to setAdapter, which
 * fills the rows and totals and calls setChart. Between onStart and onStop a content observer
 * watches the image store and logs screenshots taken while this screen is visible.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM27001Adapter;
import midedor.oms_swine.custom.DecimalValueFormatter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Shrimp;

import java.io.IOException;
import java.text.SimpleDateFormat;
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

public class FDEDMM27001Activity extends AppCompatActivity {
    private PieChart mChart;
    protected Typeface mTfRegular;
    protected Typeface font;
    private Menu program;
    private SwipeRefreshLayout swipeContainer;
    private Locale myLocale;
    private Org org;
    private String strDate, endDate;
    private IValueFormatter customFormatter;
    private ProgressDialog progress;
    /**
     * Display density captured in onCreate; setChart divides a pixel dimension by it to get the
     * label size it passes to the chart.
     */
    float scale;
    /**
     * The Handler is built when the activity is constructed, so notifications arrive on that
     * thread's looper. Only the two-argument onChange does anything; the other overrides just
     * defer to the superclass.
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
            // The changed row's URI is resolved to a file path. Only paths Helper classifies as
            // screenshots are logged, tagged with the menu code plus "_1". This relies on program
            // and org, which onCreate sets before onStart registers the observer.
            if (Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(getApplicationContext(), uri))) {
                Helper.setLogScreenShot(FDEDMM27001Activity.this,program.getAuthenService(),org.getOrgCode(), program.getMenuCode()+ "_1");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm27001);

        //set font
        font = Typeface.createFromAsset(getAssets(), "fonts/PSL244pro.otf");
        //convert pixel to dp
        scale = FDEDMM27001Activity.this.getResources().getDisplayMetrics().density;

        //get locale
        myLocale = FDEDMM27001Activity.this.getResources().getConfiguration().locale;

        // getExtras returns null when the intent carries no extras, and the next line would then
        // throw; callers must supply org, startDate, endDate and program.
        Bundle extras = getIntent().getExtras();
        org = extras.getParcelable("org");
        strDate = extras.getString("startDate");
        endDate = extras.getString("endDate");
        program = extras.getParcelable("program");

        TextView txtFactoryTitle = (TextView) findViewById(R.id.factoryTitle);
        TextView txtDateTitle = (TextView) findViewById(R.id.dateTitle);
        TextView txtTypeTitle = (TextView) findViewById(R.id.typeTitle);
        //set Title String
        txtFactoryTitle.setText(org.getOrgName());
        Helper.setFontThai(FDEDMM27001Activity.this,txtFactoryTitle,org.getOrgName(),R.dimen.text_5);

        //convert date to local language
        String date1 = Helper.getDateString(myLocale.getLanguage(),strDate);
        String date2 = Helper.getDateString(myLocale.getLanguage(),endDate);
        txtDateTitle.setText(" : " + date1 +" - "+ date2);
        Helper.setFontThai(FDEDMM27001Activity.this,txtDateTitle," : " + date1 +" - "+ date2,R.dimen.text_5);
        txtTypeTitle.setText("");

        //setting tool bar
        setToolbar();

        //load data to listView
        loadData(org.getOrgCode(), strDate, endDate);

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reuses the range from the intent, so pulling down never changes the
                // dates queried.
                refreshData(org.getOrgCode(), strDate, endDate);
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The true flag also reports changes to individual image rows beneath the base URI, not
        // only to the URI itself. Pairing registration with unregistration in onStop keeps it
        // active only while the screen is visible.
        getContentResolver().registerContentObserver(uri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Restores the locale captured in onCreate as the JVM default and in the app resources.
        // This keeps labels and number formats in the language the screen opened with after, for
        // example, a rotation.
        settingLocale();
    }

    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    public void loadData(String factoryCode, String strDate, String endDate) {
        // Each call creates a new dialog and stores it in the field; refreshData later dismisses
        // whichever one this field holds.
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // A new client is built for every request, with a 120 s connect and a 100 s read timeout.
        final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        final Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM270001AquaProduction/" + factoryCode + "/" + strDate + "/" + endDate)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // onFailure runs on an OkHttp worker thread: the dialog is dismissed there, while
                // the alert is posted to the UI thread.
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM27001Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                // When Helper.body yields null, this callback returns without dismissing the
                // dialog or changing the list.
                if (responseData == null) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Parsing happens inside runOnUiThread because setAdapter touches
                            // views. Malformed text or a missing result key raises JSONException
                            // and shows the same error alert as a network failure.
                            JSONObject json = new JSONObject(responseData);
                            JSONArray array = json.getJSONArray("FDEDMM270001AquaProductionResult");
                            setAdapter(array);

                            // The dialog closes only after the list, totals and chart are filled.
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM27001Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Refresh shows no dialog of its own and dismisses the one created by loadData; success and
     * failure both stop the swipe spinner.
     */
    public void refreshData(String factoryCode, String strDate, String endDate) {
        final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        final Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM270001AquaProduction/" + factoryCode + "/" + strDate + "/" + endDate)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The swipe spinner must be stopped on the UI thread, so it is reset
                        // inside the posted runnable.
                        swipeContainer.setRefreshing(false);
                        Helper.alert(FDEDMM27001Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            JSONArray array = json.getJSONArray("FDEDMM270001AquaProductionResult");
                            setAdapter(array);


                            progress.dismiss();
                            swipeContainer.setRefreshing(false);
                        } catch (JSONException e) {
                            progress.dismiss();
                            swipeContainer.setRefreshing(false);
                            e.printStackTrace();
                            Helper.alert(FDEDMM27001Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Each array element becomes one list row and one pie slice and adds to the three totals. A
     * missing or non-numeric field throws JSONException, which aborts the whole load in the
     * caller's catch.
     */
    public void setAdapter(JSONArray array) throws JSONException {
        ListView listView = (ListView) findViewById(R.id.lv27001);

        // An empty result clears the list and zeroes the totals; the chart is left as it was.
        if (array.length() > 0) {
            final ArrayList<Shrimp> data = new ArrayList<Shrimp>();
            double masterQty = 0;
            double innerQty = 0;
            double wgh = 0;

            double totalMaster = 0;
            double totalInner = 0;
            double totalWgh = 0;

            ArrayList<PieEntry> pieEntries = new ArrayList<>();

            // Worked example: two items with StockWgh 3000 and 1000 become weights 3.0 and 1.0.
            // totalWgh is then 4.0, and the chart shows slices of 75 % and 25 %.
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                String stkDocType = obj.getString("StkDocType");
                masterQty = obj.getDouble("MasterQty");
                innerQty = obj.getDouble("InnerQty");
                // StockWgh is scaled by 1/1000 before it is summed. The same scaled value feeds
                // the row, the slice and the total shown with the tons string.
                wgh = obj.getDouble("StockWgh") / 1000;

                totalMaster += masterQty;
                totalInner += innerQty;
                totalWgh += wgh;

                String description = "";
                // A Thai UI language picks DocTypeNameLoc and every other language picks
                // DocTypeNameEng. That name labels both the row and its slice.
                if("th".equals(myLocale.getLanguage())) {
                    description = obj.getString("DocTypeNameLoc");
                } else {
                    description = obj.getString("DocTypeNameEng");
                }

                // Every row carries the screen's whole date range rather than a date of its own.
                // The tap handler reads these back through getStkDocDate and getEndDocDate for the
                // detail screen.
                Shrimp shrimp = new Shrimp(strDate, endDate, description, stkDocType, wgh, masterQty, innerQty);
                data.add(shrimp);

                pieEntries.add(new PieEntry((float) wgh, description));
            }

            setChart(pieEntries);
            // The centre text is the formatted weight total, a line break and the tons string,
            // enlarged by generateCenterSpannableText.
            mChart.setCenterText(generateCenterSpannableText(Helper.formatNumber(totalWgh, myLocale) + "\n" + getString(R.string.tons)));

            TextView txtTotalMaster = (TextView) findViewById(R.id.totalMaster);
            TextView txtTotalInner = (TextView) findViewById(R.id.totalInner);
            TextView txtTotalWgh = (TextView) findViewById(R.id.totalWgh);
            txtTotalMaster.setText(Helper.formatNumber2(totalMaster, myLocale));
            txtTotalInner.setText(Helper.formatNumber2(totalInner, myLocale));
            txtTotalWgh.setText(Helper.formatNumber(totalWgh, myLocale));

            // A fresh adapter on each load, so a refresh replaces the rows instead of appending to
            // them.
            listView.setAdapter(new FDEDMM27001Adapter(this, R.layout.lv27001_cell, data, myLocale));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

                    // The position indexes the same list the adapter was built from, so the tapped
                    // row and the Shrimp passed on always match.
                    Shrimp shrimp = data.get(position);
                    Intent go = new Intent(FDEDMM27001Activity.this, FDEDMM27002Activity.class);
                    go.putExtra("org", org);
                    go.putExtra("startDate", shrimp.getStkDocDate());
                    go.putExtra("endDate", shrimp.getEndDocDate());
                    go.putExtra("program", program);
                    go.putExtra("shrimp", shrimp);

                    startActivity(go);
                }
            });
        } else {
            listView.setAdapter(null);
            ((TextView) findViewById(R.id.totalMaster)).setText(Helper.formatNumber2(0, myLocale));
            ((TextView) findViewById(R.id.totalInner)).setText(Helper.formatNumber2(0, myLocale));
            ((TextView) findViewById(R.id.totalWgh)).setText(Helper.formatNumber(0, myLocale));
            // With the adapter cleared, the list shows the R.id.empty view in place of rows.
            listView.setEmptyView(findViewById(R.id.empty));
        }
    }

    private void setChart(ArrayList<PieEntry> pieEntries) {
        // The chart is looked up and fully reconfigured on every load, then made visible.
        mChart = (PieChart) findViewById(R.id.chart);
        mChart.setVisibility(View.VISIBLE);

        // With percent values on, each slice's drawn value is its share of the summed weights, not
        // the weight itself.
        mChart.setUsePercentValues(true);
        mChart.getDescription().setEnabled(false);
        mChart.setCenterTextTypeface(font);
        mChart.setCenterTextSize(15);

        // The extra left and right offsets leave room for the labels drawn outside the slices.
        mChart.setExtraOffsets(15.f, 10.f, 25.f, 10.f);
        mChart.setDrawHoleEnabled(true);
        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setDrawCenterText(true);
        mChart.setHighlightPerTapEnabled(true);
        mChart.setUsePercentValues(true);

        customFormatter = new DecimalValueFormatter(0);

        PieDataSet dataSet = new PieDataSet(pieEntries, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        //set label size
        float labelsize = getResources().getDimension(R.dimen.text_size7);
        // Converts the pixel dimension back to the density-independent size the chart's label
        // setter expects; for example, 24 px at density 2.0 gives 12.
        float labelsize1 = labelsize / (scale);


        // add a lot of colors
        ArrayList<Integer> colors = new ArrayList<Integer>();

        // MPAndroidChart reuses this palette cyclically when there are more slices than colors.
        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        dataSet.setColors(colors);

        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        PieData data = new PieData(dataSet);
        data.setValueTextSize(17f);
        data.setValueTextColor(Color.BLACK);
        data.setValueTypeface(font);
        data.setDrawValues(true);
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                NumberFormat formatter = NumberFormat.getNumberInstance();
                formatter.setMaximumFractionDigits(0);

                // The value arrives already as a percentage, so 75.4 renders as "75" followed by a
                // tab and a percent sign, using the default locale's digits.
                return formatter.format(value) + "\t%";
            }
        });


        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues(null);

        mChart.invalidate();
        // Slices animate in over 1400 ms each time data is loaded or refreshed.
        mChart.animateX(1400);

        mChart.getLegend().setEnabled(false);

        mChart.setEntryLabelColor(Color.BLACK);
        mChart.setEntryLabelTextSize(labelsize1);
        mChart.setEntryLabelTypeface(font);

    }

    private SpannableString generateCenterSpannableText(String type) {
        SpannableString s = new SpannableString(type);
        // The 1.2× span covers the whole string, so both the number and the unit line are
        // enlarged.
        s.setSpan(new RelativeSizeSpan(1.2f), 0, s.length(), 0);

        return s;
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's built-in title is hidden; the menu name is shown in the custom
        // toolbar_title view instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai(FDEDMM27001Activity.this,mTitle,program.getMenuName());
    }
}
