/*
 * Shows pallet utilization for one organization. onCreate reads the org and menu from the intent
 * and fetches a JSON list of room and zone records over HTTP. It sums capacity and stock into
 * three number fields and a two-slice donut chart, then lists the records sorted by room. The
 * OkHttp callback hands the parsed result to the UI thread with runOnUiThread before any view is
 * touched. Tapping a row opens FDEDMM49002Activity with that record plus the same org and menu,
 * and while the screen is started a media-store observer logs new screenshots against this menu.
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
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM49001Adapter;
import midedor.oms_swine.custom.DecimalValueFormatter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.WarehouseUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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

public class FDEDMM49001Activity extends AppCompatActivity {

    /**
     * Screen density, used in setChart to turn pixel dimensions back into dp-sized values for the
     * chart's text sizes.
     */
    float scale;
    protected Typeface font;
    /**
     * Locale captured once in onCreate; it drives every number format on this screen and is
     * reapplied by settingLocale after configuration changes.
     */
    private Locale myLocale;
    private Org org;
    private Menu program;
    /**
     * Spinner shown by loadData and dismissed on request failure, after a successful parse, or
     * after a parse error.
     */
    private ProgressDialog progress;
    private PieChart mChart;
    private IValueFormatter customFormatter;
    /**
     * Registered in onStart and unregistered in onStop, so it only reacts while the screen is
     * started; it reads the outer activity's org and program fields when logging.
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

            // The changed content URI is resolved to a file path so Helper.isScreenshotPath can
            // decide whether the new image is a screenshot.
            String uriReal = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            boolean isScreenshot = Helper.isScreenshotPath(uriReal);

            if(isScreenshot)
            {
                // The menu code gets a _1 suffix, which separates log entries from this summary
                // screen from the _2 entries of the detail screen.
                Helper.setLogScreenShot(FDEDMM49001Activity.this,program.getAuthenService(),org.getOrgCode(),program.getMenuCode()+"_1");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm49001);

        // Font loaded from assets once and reused for the chart's center text and entry labels.
        font = Typeface.createFromAsset(getAssets(), "fonts/PSL244pro.otf");
        scale = this.getResources().getDisplayMetrics().density;

        this.myLocale = getResources().getConfiguration().locale;

        // The starting intent must carry Parcelable extras named org and program; with no extras
        // param is null and the next lines throw.
        Bundle param = getIntent().getExtras();
        org = param.getParcelable("org");
        program = param.getParcelable("program");

        TextView text_facname = (TextView) findViewById(R.id.factoryTitle);
        text_facname.setText(org.getOrgName());
        Helper.setFontThai(FDEDMM49001Activity.this, text_facname, org.getOrgName(), R.dimen.text_5);

        setToolbar();
        // The fetch starts last, after setContentView and the toolbar, because its callback looks
        // up views by id in this layout.
        loadData(org.getOrgCode());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // With descendants set to true, changes under any child URI of the external images
        // collection reach onChange.
        getContentResolver().registerContentObserver(uri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Restores the locale saved in onCreate so text and numbers keep the language the screen
        // opened with.
        settingLocale();
    }

    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    private void setToolbar() {
        Toolbar mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mTopToolbar);
        // The built-in title is hidden so the custom toolbar_title view can show the menu name in
        // the Thai font.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = (TextView) mTopToolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(program.getMenuName());
        Helper.setFontThai(FDEDMM49001Activity.this, toolbarTitle, program.getMenuName());
    }

    public void loadData(String orgCode) {

        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // A new client is built for each call, with a 120 s connect timeout and a 100 s read
        // timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS).build();

        // The endpoint is the org's service URL, the summary resource, then the org code as a path
        // segment, e.g. base/FDEDMM490001AquaWHUtilize/ORG1.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM490001AquaWHUtilize/" + orgCode)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM49001Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Helper.body yields the response text or null; on null the callback returns
                // without parsing.
                final String jsonMain = Helper.body(call, response, this);
                if (jsonMain == null) {
                    return;
                }

                // Parsing and view updates move to the UI thread because setAdapter changes views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jobj = new JSONObject(jsonMain);
                            // The response must be an object whose FDEDMM490001AquaWHUtilizeResult
                            // key holds an array; a missing key or bad element throws
                            // JSONException, which the catch turns into the generic error alert.
                            JSONArray jarray = jobj.getJSONArray("FDEDMM490001AquaWHUtilizeResult");
                            setAdapter(jarray);
                            progress.dismiss();

                        } catch (JSONException | ParseException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM49001Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds WarehouseUtil records from the array, then fills the totals, chart and list; an empty
     * array only sets the list's empty view, leaving the totals and chart untouched.
     */
    public void setAdapter(JSONArray jsonArr) throws JSONException, ParseException {
        final ListView lv = (ListView) findViewById(R.id.lv49001);
        if (jsonArr.length() > 0) {
            ArrayList<WarehouseUtil> warehouseUtils = new ArrayList<>();
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject joResult = jsonArr.getJSONObject(i);

                // Every element needs PalletCapacity, Room, StockQty and Zone; getInt throws
                // JSONException when a value is missing or not numeric.
                int PalletCapacity = joResult.getInt("PalletCapacity");
                String Room = joResult.getString("Room");
                int StockQty = joResult.getInt("StockQty");
                String Zone = joResult.getString("Zone");

                // The two unnamed string fields are passed empty because this response carries
                // only capacity, room, stock and zone.
                warehouseUtils.add(new WarehouseUtil("", PalletCapacity, "", Room, StockQty, Zone));
            }

            int StockQtyAll = warehouseUtils.stream().mapToInt(m -> m.getStockQty()).sum();
            int PalletCapacityAll = warehouseUtils.stream().mapToInt(m -> m.getPalletCapacity()).sum();
            int UnUseQtyAll = PalletCapacityAll - StockQtyAll;
            // Example: capacities summing to 400 and stock to 300 give 100 unused and UsePercent
            // 75.0; multiplying by 100.0 makes the division floating-point so the fraction is
            // kept.
            double UsePercent = (StockQtyAll * 100.0) / PalletCapacityAll;

            TextView txtPalletCapacity = (TextView) findViewById(R.id.txt01Title);
            TextView txtStockQty = (TextView) findViewById(R.id.txt02Title);
            TextView txtUnUseQty = (TextView) findViewById(R.id.txt03Title);

            txtPalletCapacity.setText(Helper.formatNumber(PalletCapacityAll, myLocale));
            txtStockQty.setText(Helper.formatNumber(StockQtyAll, myLocale));
            txtUnUseQty.setText(Helper.formatNumber(UnUseQtyAll, myLocale));

            ArrayList<PieEntry> entries = new ArrayList<>();
            // Two slices that add to 100: the used share first and the free share second, matching
            // the color order in setChart; 75.0 gives slices of 75 and 25.
            entries.add(new PieEntry((float) (UsePercent), ""));
            entries.add(new PieEntry((float) (100 - UsePercent), ""));
            setChart(entries, UsePercent);

            // Room names are compared with String.compareTo, which is lexicographic and
            // case-sensitive, so room 10 sorts before room 9. The click listener reads this same
            // sorted list, so positions refer to the sorted order.
            Collections.sort(warehouseUtils, new Comparator<WarehouseUtil>() {
                @Override
                public int compare(WarehouseUtil lhs, WarehouseUtil rhs) {
                    return lhs.getRoom().compareTo(rhs.getRoom());
                }
            });

            lv.setAdapter(new FDEDMM49001Adapter(this, R.layout.lv49001_cell, warehouseUtils, myLocale, 1));
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped record is sent as a Parcelable extra; the next screen uses its
                    // room and zone to build its own request.
                    WarehouseUtil wh = warehouseUtils.get(position);

                    Intent intent = new Intent(FDEDMM49001Activity.this, FDEDMM49002Activity.class);
                    intent.putExtra("org", org);
                    intent.putExtra("program", program);
                    intent.putExtra("objWarehouse", wh);
                    startActivity(intent);
                }
            });
        } else {
            lv.setEmptyView(findViewById(R.id.empty));
        }
    }

    /**
     * Sets up the donut: a 65 percent hole holds the utilization text, slice values are not drawn
     * and the legend is off, so the center text is the only number shown.
     */
    private void setChart(ArrayList<PieEntry> entries, double usepercent) {
        mChart = (PieChart) findViewById(R.id.chart);
        mChart.setVisibility(View.VISIBLE);
        mChart.setUsePercentValues(false);
        mChart.getDescription().setEnabled(false);
        mChart.setCenterTextTypeface(font);
        mChart.setCenterTextSize(15);

        mChart.setExtraOffsets(30f, 5f, 30f, 5f);

        mChart.setDrawHoleEnabled(true);
        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setDrawCenterText(true);

        mChart.setHoleRadius(65);
        mChart.setHighlightPerTapEnabled(true);

        customFormatter = new DecimalValueFormatter(2);

        PieDataSet set = new PieDataSet(entries, "");
        set.setSliceSpace(3f);
        set.setSelectionShift(5f);

        // getDimension returns pixels; dividing by density gives the dp value that the chart's
        // text-size setters expect, e.g. 24 px at density 2.0 gives 12.
        float entry_label = this.getResources().getDimension(R.dimen.text_size7) / scale;

        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(this.getColor(R.color.trans_3));
        colors.add(this.getColor(R.color.colorPrimaryLight));

        set.setColors(colors);
        set.setDrawValues(false);

        float labelOnChart = this.getResources().getDimension(R.dimen.text_size3) / scale;

        PieData data = new PieData(set);

        mChart.setData(data);
        mChart.setCenterText(generateCenterSpannableText(usepercent));
        mChart.setCenterTextTypeface(font);
        mChart.setCenterTextSize(labelOnChart);
        // Clears any highlighted slice so a redraw starts with no slice selected.
        mChart.highlightValues(null);
        mChart.invalidate();
        mChart.animateX(1400);
        mChart.getLegend().setEnabled(false);
        mChart.setEntryLabelColor(Color.BLACK);
        mChart.setEntryLabelTextSize(entry_label);
        mChart.setEntryLabelTypeface(font);
    }

    private SpannableString generateCenterSpannableText(double usepercent) {
        // The center text is the locale-formatted percent with a percent sign, a line break and
        // the utilization label; the span enlarges the whole string by a factor of 1.2 over the
        // center text size.
        String usepercent_display = Helper.formatNumber(usepercent, myLocale) + "%";
        SpannableString s = new SpannableString(usepercent_display + "\n" + getString(R.string.utilization));
        s.setSpan(new RelativeSizeSpan(1.2f), 0, s.length(), 0);
        return s;
    }
}
