/*
 * Displays stock aging for one org as a bar chart and a list. onCreate reads the org and program
 * extras, sets the titles and calls loadData, which fetches the org's aging rows. setAdapter turns
 * each row into a Shrimp with a localized product name and aging label. It then groups rows by
 * aging to build one bar per group, ordered by aging sequence, and lists the individual rows in
 * that same order. Tapping a row opens FDEDMM50002Activity with that row. A screenshot observer
 * runs between onStart and onStop, and the locale read at creation is reapplied on configuration
 * changes.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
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

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM50001Adapter;
import midedor.oms_swine.custom.AnalyticAxisValueFormatter;
import midedor.oms_swine.custom.DecimalValueFormatter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Shrimp;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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

public class FDEDMM50001Activity extends AppCompatActivity {
    private Org org;
    private Menu program;
    protected Typeface font1;
    protected Typeface font2;
    private Locale myLocale;
    /**
     * Display density from onCreate; setBarChart divides pixel dimensions by it to get chart text
     * sizes.
     */
    float scale;
    private ProgressDialog progress;

    /**
     * Looked up and configured in setBarChart on each successful load that has rows.
     */
    private BarChart mChart2;
    private IValueFormatter customFormatter;
    /**
     * Registered from onStart to onStop; a change that resolves to a screenshot path is logged
     * with the menu code plus "_1".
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
            if(Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(getApplicationContext(), uri))){
                Helper.setLogScreenShot(FDEDMM50001Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode()+"_1");
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm50001);
        font1 = Typeface.createFromAsset(getAssets(), "fonts/PSL244pro.otf");
        font2 = Typeface.createFromAsset(getAssets(), "fonts/PSL242pro.otf");
        scale = getResources().getDisplayMetrics().density;
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        myLocale = configuration.locale;

        // The org and program extras must both be present, since later calls dereference them
        // without null checks.
        Bundle extras = getIntent().getExtras();
        org = extras.getParcelable("org");
        program = extras.getParcelable("program");

        TextView factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName(),R.dimen.text_5);

        setToolbar();
        loadData(org.getOrgCode());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri externalContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // notifyForDescendants is true, so changes to items under the image collection also reach
        // onChange.
        getContentResolver().registerContentObserver(externalContentUri,true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the locale captured in onCreate so a configuration change does not switch the
        // resources' language.
        settingLocale();
    }

    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Hides the built-in title so only the custom toolbar_title view shows the menu name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(program.getMenuName());

        Helper.setFontThai(this, toolbarTitle, program.getMenuName());
    }

    public void loadData(final String org_code){
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // Connect timeout is two minutes and read timeout 100 seconds; a timeout is reported
        // through onFailure.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .readTimeout(100,TimeUnit.SECONDS)
                .build();

        Request request;
        // Unlike a location-specific request, the path carries only the org code after the
        // FDEDMM50001StockAging endpoint name.
        request = new Request.Builder()
                .url(org.getServiceUrl() +"/FDEDMM50001StockAging/"+org_code)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // This callback runs on an OkHttp background thread, so the alert is posted to the
                // UI thread.
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM50001Activity.this,getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // A null body ends the callback here without touching the chart, the list or the
                // dialog.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Rows come from the FDEDMM50001StockAgingResult array; parsing stays
                            // on the UI thread because setAdapter builds views and the chart.
                            JSONArray FDEDMMService = new JSONObject(responseData).getJSONArray("FDEDMM50001StockAgingResult");
                            setAdapter(FDEDMMService);
                            progress.dismiss();
                        } catch (JSONException | ParseException e) {
                            progress.dismiss();
                            e.printStackTrace();

                            Helper.alert(FDEDMM50001Activity.this,getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Each row needs all ten keys; a missing key or a value that cannot convert throws to
     * loadData's catch, which shows the error alert before the chart or list is set.
     */
    public void setAdapter(JSONArray data) throws JSONException, ParseException {
        ListView listView = findViewById(R.id.lv50001);
        if (data.length() > 0) {
            ArrayList<Shrimp> stocks = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject stock = data.getJSONObject(i);
                String plantCode = stock.getString("PlantCode");
                double stockWgh = stock.getDouble("StockWgh");
                String productGroup = stock.getString("ProductGroup");
                String pg1NameEng = stock.getString("PG1NameEng");
                String pg1NameLoc = stock.getString("PG1NameLoc");
                double masterQty = stock.getDouble("MasterQty");
                double innerQty = stock.getDouble("InnerQty");
                String aging = stock.getString("Aging");
                Integer agingSeq = stock.getInt("Aging_Seq");
                String agingCondition = stock.getString("AgingCondition");


                // Shown as "> value" when the aging carries the "-999" marker
                String agingLabel = aging;
                // For example "12-999" becomes "> 12"; an aging without the marker is used
                // unchanged.
                if(aging.contains("-999")) agingLabel = "> " + aging.replace("-999", "");


                String agingStr = "";
                // EXPIRE rows take the fixed shrimpstockage_01 string and ignore AgingCondition.
                if(aging.equals("EXPIRE")){
                    agingStr = getString(R.string.shrimpstockage_01);
                }else {
                    // D, M and Y pick the day, month or year string, and any other condition falls
                    // back to month; aging "3" with "D" gives "3 " plus the day string.
                    switch (agingCondition) {
                        case "D":
                            agingStr = agingLabel + " " + getString(R.string.day);
                            break;
                        case "M":
                            agingStr = agingLabel + " " + getString(R.string.month);
                            break;
                        case "Y":
                            agingStr = agingLabel + " " + getString(R.string.year);
                            break;
                        default:
                            agingStr = agingLabel + " " + getString(R.string.month);
                            break;
                    }
                }

                // The Thai locale gets the local product name, and every other language gets the
                // English one.
                String productName = "th".equals(myLocale.getLanguage()) ? pg1NameLoc : pg1NameEng;
                stocks.add(new Shrimp(masterQty, innerQty, productGroup, productName, plantCode, stockWgh, aging,agingSeq, "", "", agingCondition, agingStr));

            }

            // Rows are grouped by their raw aging value, before the marker was stripped, so each
            // distinct Aging string becomes one bar.
            Map<String, List<Shrimp>> result = stocks.stream().collect(Collectors.groupingBy(Shrimp::getAgin));

            List<String> xAxisValues = new ArrayList<>();
            ArrayList<BarEntry> valueSet = new ArrayList<>();
            List<Shrimp> stocks_2 = new ArrayList<>();

            // The map's iteration order is not defined, so the bars are collected first and
            // ordered by sequence afterwards.
            for (String key : result.keySet()) {
                List<Shrimp> aging = result.get(key);
                // Sequence, condition and label come from the group's first row, so rows sharing
                // an aging are taken to share these too.
                Shrimp shrimp = aging.get(0);
                // Sums StockWgh over the group and divides by 1000; rows of 1500 and 2500 give 4.0
                // as the bar height.
                double stockTon = aging.stream().mapToDouble(x -> x.getStockWgh()).sum() / 1000;
                stocks_2.add(new Shrimp(0.0 , 0.0 , "", "", "", stockTon, shrimp.getAgin(), shrimp.getAgingSeq(), "", "", shrimp.getAgingCondition(), shrimp.getAgingStr()));
            }


            // Sorts ascending by aging sequence, so bar order follows Aging_Seq from the server
            // rather than the map order.
            Collections.sort(stocks_2, new Comparator<Shrimp>() {
                @Override
                public int compare(final Shrimp object1, final Shrimp object2) {
                    return object1.getAgingSeq() - object2.getAgingSeq();
                }
            });


            for (int i = 0; i < stocks_2.size(); i++) {
                Shrimp shrimp = stocks_2.get(i);

                Float value;
                // Bars sit at i + 0.5 so each is centered in the unit slot from i to i + 1; three
                // groups give 0.5, 1.5 and 2.5 on an axis that setBarChart ends at 3. A single
                // group also lands at 0.5.
                if(stocks_2.size() > 1){
                    value = (float) (i + 0.5);
                }
                else{
                    value = 0.5f;
                }
                valueSet.add(new BarEntry( value, (float) shrimp.getStockWgh().doubleValue()));
                // Expired groups are labeled with the literal EXPIRE instead of their localized
                // label.
                if(shrimp.getAgin().equals("EXPIRE")){
                    xAxisValues.add("EXPIRE");
                }else {
                    xAxisValues.add(shrimp.getAgingStr());
                }

            }

            int colour = getColor(R.color.colorful_3);
            setBarChart(valueSet, colour,xAxisValues);

            // The list is sorted by the same sequence so rows appear in bar order; this must come
            // before the adapter and the click handler, which both use this list.
            Collections.sort(stocks, new Comparator<Shrimp>() {
                @Override
                public int compare(final Shrimp object1, final Shrimp object2) {
                    return object1.getAgingSeq() - object2.getAgingSeq();
                }
            });

            listView.setAdapter(new FDEDMM50001Adapter(this, R.layout.lv50001_cell, stocks, myLocale));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    // The position indexes the sorted stocks list, and the chosen Shrimp travels
                    // with org and program to the detail screen.
                    Shrimp selectedFromList = (stocks.get(position));
                    Intent intent = new Intent(FDEDMM50001Activity.this, FDEDMM50002Activity.class);
                    intent.putExtra("org", org);
                    intent.putExtra("program", program);
                    intent.putExtra("objShrimp", selectedFromList);
                    startActivity(intent);
                }
            });

        } else {
            // With no rows, neither chart data nor an adapter is set, and the empty view stands in
            // for the list.
            listView.setEmptyView(findViewById(R.id.empty));
        }
    }

    /**
     * Builds a single-dataset bar chart with zoom and highlighting turned off and both value axes
     * hiding their labels; x labels come from xAxisValues through AnalyticAxisValueFormatter.
     */
    private void setBarChart(ArrayList<BarEntry> valueSet, int colour, List<String> xAxisValues) {


        ArrayList<IBarDataSet> dataSets = null;
        BarDataSet barDataSet1 = generateBarDataSet(valueSet, "", colour);
        IValueFormatter valueFormatter = new DecimalValueFormatter(2, false, false);
        // Replaces the formatter set in generateBarDataSet, so values are drawn with this
        // three-argument DecimalValueFormatter.
        barDataSet1.setValueFormatter(valueFormatter);

        dataSets = new ArrayList<>();

        dataSets.add(barDataSet1);
        // Divides a pixel dimension by density to get the chart text size, e.g. 24 px at density
        // 2.0 gives 12.
        int value = (int) (getResources().getDimension(R.dimen.text_2)/scale);


        BarData data = new BarData(dataSets);
        data.setValueTextSize(value);

        mChart2 = (BarChart) findViewById(R.id.chart);
        mChart2.setTouchEnabled(true);


        mChart2.getDescription().setEnabled(false);

        mChart2.setDrawGridBackground(false);



        mChart2.setDrawBarShadow(false);

        mChart2.setHighlightFullBarEnabled(false);

        mChart2.setHighlightPerTapEnabled(false);

        mChart2.setDoubleTapToZoomEnabled(false);

        mChart2.setPinchZoom(false);
        mChart2.setHighlightPerDragEnabled(false);

        mChart2.setExtraBottomOffset(15);
        mChart2.setExtraTopOffset(10);
        mChart2.setExtraRightOffset(15);
        mChart2.setExtraLeftOffset(15);

        int value1 = (int) (getResources().getDimension(R.dimen.text_size_ss)/scale);
        final XAxis xAxis = mChart2.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(value1);
        // Centered labels, together with an axis maximum equal to the bar count, put each label
        // under the bar in its unit slot.
        xAxis.setCenterAxisLabels(true);
        xAxis.setAxisMaximum(xAxisValues.size());

        final YAxis axisLeft = mChart2.getAxisLeft();
        axisLeft.setDrawAxisLine(false);
        axisLeft.setDrawGridLines(false);
        axisLeft.setDrawLabels(false);
        axisLeft.setGranularityEnabled(false);
        // The left axis starts at zero so bar heights are measured from the base of the chart.
        axisLeft.setAxisMinimum(0);

        YAxis rightAxis = mChart2.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinimum(0);
        // For languages listed by Helper.getLanguages, the axes switch to font2.
        if(Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage())){
            xAxis.setTypeface(font2);
            rightAxis.setTypeface(font2);
            axisLeft.setTypeface(font2);
        }
        Legend legend = mChart2.getLegend();
        legend.setEnabled(false);

        mChart2.highlightValue(null);

        mChart2.notifyDataSetChanged();

        // A bar width of 0.4 of each unit slot leaves a gap of 0.6 between neighbouring bars.
        data.setBarWidth(0.4f);

        data.setValueTypeface(font2);
        mChart2.setData(data);

        // With more than one bar, the label count equals the bar count without forcing it.
        if(valueSet.size() > 1) mChart2.getXAxis().setLabelCount(valueSet.size(), false);
        else mChart2.getXAxis().setLabelCount(valueSet.size() - 4, true);

        // Passes the labels built in setAdapter, which are in the same sequence order as the bars.
        xAxis.setValueFormatter(new AnalyticAxisValueFormatter(xAxisValues));

    }


    /**
     * Creates the dataset with the given colour for bars and a darker shade from Helper for value
     * text; setBarChart then overrides its value formatter.
     */
    private BarDataSet generateBarDataSet(ArrayList<BarEntry> valueSet, String s, int colour) {

        BarDataSet barDataSet1 = new BarDataSet(valueSet, s);
        barDataSet1.setValueTextColor(Helper.darker(colour));
        barDataSet1.setColor(colour);
        barDataSet1.setValueFormatter(new DecimalValueFormatter(2, true));
        return barDataSet1;
    }
}
