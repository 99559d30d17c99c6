/*
 * Shows a stock summary for one organization, read from the intent extras together with a menu
 * entry. onCreate sets up the title and toolbar, then loadData fetches a JSON array from the
 * organization's service URL on an OkHttp background thread. setAdapter then runs on the UI thread
 * and builds two things from the rows: a pie chart of weight in tons per warehouse type, and
 * per-product-group totals shown in two tabs of a view pager. The raw rows, the group totals, org,
 * program, locale and three header TextViews are exposed through public getters. While the
 * activity is started, a MediaStore observer logs screenshots through Helper.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.android.material.tabs.TabLayout;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.CustomViewPager;
import midedor.oms_swine.custom.DecimalValueFormatter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.custom.ViewPagerAdapter;
import midedor.oms_swine.fragments.FDEDMM280011Fragment;
import midedor.oms_swine.fragments.FDEDMM280012Fragment;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Shrimp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FDEDMM28001Activity extends AppCompatActivity {

    /*
     *attribute
     */
    private Org org;
    /**
     * Menu entry from the intent extras; its name titles the toolbar, and its authen service and
     * menu code are passed to the screenshot log.
     */
    private Menu program;
    /**
     * Spinner created and shown by loadData, then dismissed in its callbacks; refreshData does not
     * use it.
     */
    private ProgressDialog progress;
    /**
     * Assigned only in setChart, so it stays null until the first response with at least one row.
     */
    private PieChart mChart;
    private CustomViewPager viewPager;
    private SwipeRefreshLayout swipeContainer;
    private TabLayout tabLayout;
    /**
     * stock holds one Shrimp per JSON row and is returned by getStockW; stocks holds one
     * aggregated Shrimp per product group and is returned by getStockQ.
     */
    private ArrayList<Shrimp> stock, stocks;
    private Shrimp shrimp;
    protected Typeface font;
    private IValueFormatter customFormatter;
    /**
     * Locale captured at creation; it chooses English or local product names, formats the chart
     * total and is reapplied by settingLocale.
     */
    private Locale myLocale;
    /**
     * Screen density, used in setChart to turn a pixel dimension into the chart's entry label text
     * size.
     */
    float scale;

    /*
     * Call on create
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm28001);

        // PSL font
        font = Typeface.createFromAsset(getAssets(), "fonts/PSL244pro.otf");

        // set scale from screen density
        scale = getResources().getDisplayMetrics().density;

        // set locale default
        myLocale = getResources().getConfiguration().locale;


        //display factory name
        Bundle bd = getIntent().getExtras();
        // Both the org and program parcelables must be in the extras, because their getters are
        // called without checks right after.
        org = bd.getParcelable("org");
        program = bd.getParcelable("program");
        TextView factoryTitle = findViewById(R.id.factoryTitle);
        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName(), R.dimen.text_5);

        // Must run after program is set, since the toolbar title comes from its menu name.
        setToolbar();
        // load data
        loadData(org.getOrgCode());

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so screenshot notifications arrive
        // only while the activity is started; true also watches descendant URIs of the images
        // collection.
        Uri EXTERNAL_CONTENT_URI;
        EXTERNAL_CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(EXTERNAL_CONTENT_URI, true, contentObserver);
    }


    /**
     * The Handler is created while the activity is being constructed, so onChange runs on the
     * looper of the constructing thread rather than on a binder thread.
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
            // Resolves the changed media URI to a file path, and logs only when Helper judges that
            // path to be a screenshot, tagging the log with the menu code plus "_1".
            String screenShotPath = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            if (Helper.isScreenshotPath(screenShotPath)) {
                Helper.setLogScreenShot(FDEDMM28001Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_1");
            }
        }
    };


    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart so the observer does not outlive the visible
        // period.
        getContentResolver().unregisterContentObserver(contentObserver);
    }



    /*
     * Change language
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Reapplies the locale captured in onCreate, so a configuration change does not switch the
        // app to the new system language.
        settingLocale();
    }

    /*
     * Inflate the activity layout
     */
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_fdedmm28001, container, false);
    }

    /*
     * Setting language
     */
    public void settingLocale() {
        // Sets both the JVM default locale and the application resources configuration; null keeps
        // the current display metrics.
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    /*
     * Load Data
     */
    public void loadData(String orgCode) {
        // Progress
        progress = new ProgressDialog(this);
        // Indeterminate spinner shown until the request's callback runs.
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // Load Complete Data
        OkHttpClient client;
        // A new client per request, allowing 120 s to connect and 100 s between reads.
        client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        // The endpoint is the service URL plus "/FDEDMM280001AquaStock/" plus the organization
        // code.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM280001AquaStock/" + orgCode)
                .build();
        // enqueue calls back on an OkHttp worker thread, which is why the alert and the view work
        // below go through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                progress.dismiss();
                e.printStackTrace();
                FDEDMM28001Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM28001Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Helper.body turns the response into a string; a null result ends the callback
                // with no UI change.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                FDEDMM28001Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            // The body must be an object holding the array under this key; a
                            // missing key or bad JSON goes to the catch and shows error1.
                            JSONArray jsonArray = json.getJSONArray("FDEDMM280001AquaStockResult");

                            // The chart and tabs are rebuilt before the spinner is dismissed.
                            setAdapter(jsonArray);

                            //hide dialog
                            progress.dismiss();

                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM28001Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Same request as loadData but meant for pull-to-refresh: there is no dialog, a network
     * failure is only printed, and success clears the swipe refresh indicator.
     */
    public void refreshData(String orgCode){
        // Load Complete Data
        OkHttpClient client;
        client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM280001AquaStock/" + orgCode)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                FDEDMM28001Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            JSONArray jsonArray = json.getJSONArray("FDEDMM280001AquaStockResult");

                            // Replaces stock, stocks, the chart and the tab adapter with the fresh
                            // response.
                            setAdapter(jsonArray);

                            //stop refreshing
                            swipeContainer.setRefreshing(false);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Helper.alert(FDEDMM28001Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }


    /*
     * Set adapter to ListView and show Graph View
     */
    public void setAdapter(JSONArray jsonArr) throws JSONException {

        // The ListView is used here only to attach the empty view when the array has no rows.
        ListView listView = findViewById(R.id.lv28001);
        stock = new ArrayList<>();

        ArrayList<PieEntry> entries = new ArrayList<>();
        // TreeMap keeps the warehouse-type keys in sorted order, which fixes the order of the pie
        // slices.
        Map<String, List<Shrimp>> map = new TreeMap<>();
        // With an empty array only the empty view is set; stock is now an empty list while stocks,
        // the chart and the tabs keep whatever earlier loads left.
        if(jsonArr.length()>0) {

            String warehouseType = null, productGroup = null ,productName = null, agingCondition = null;
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = jsonArr.getJSONObject(i);

                String plantCode = obj.getString("PlantCode");
                double stockWgh = obj.getDouble("StockWgh");
                double masterQty = obj.getDouble("MasterQty");
                double innerQty = obj.getDouble("InnerQty");
                warehouseType = obj.getString("WarehouseType");
                productGroup = obj.getString("ProductGroup");
                agingCondition = obj.getString("AgingCondition");
                // Only the language code is compared, so any "en" locale reads ProductNameEng and
                // every other locale reads ProductNameLoc.
                if(myLocale.getLanguage().equals("en")){
                    productName = obj.getString("ProductNameEng");
                }else{
                    productName = obj.getString("ProductNameLoc");
                }

                // save list
                Shrimp sh = new Shrimp(plantCode, stockWgh, masterQty, innerQty, warehouseType, productName, productGroup, agingCondition);

                stock.add(sh);

                // Create Map<key,list>
                if (!map.containsKey(stock.get(i).getWarehouseType())) {
                    List<Shrimp> list = new ArrayList<>();
                    list.add(stock.get(i));
                    map.put(stock.get(i).getWarehouseType(), list);
                } else {
                    map.get(stock.get(i).getWarehouseType()).add(stock.get(i));
                }

            }

            double totalStockWgh=0;
            // Per warehouse type, StockWgh is divided by 1000 and summed; for example IN rows of
            // 1500 and 2500 give a 4.0 slice, one EX row of 500 gives 0.5, and the total is 4.5.
            for(String key : map.keySet()) {
                List<Shrimp> list = map.get(key);
                double stockWgh=0;
                for(int i=0; i<list.size(); i++){
                    stockWgh+=(list.get(i).getStockWgh()/1000);
                }
                // Only the exact key "IN" gets the stock_in label; any other warehouse type is
                // labelled stock_ex.
                String label = key.equals("IN")? getString(R.string.stock_in):getString(R.string.stock_ex);

                totalStockWgh+=stockWgh;
                entries.add(new PieEntry((float) stockWgh, label));
            }
            // Show Graph Tab
            setChart(entries);
            // setChart must run first because it assigns mChart; the center shows the
            // locale-formatted total with the tons unit on a second line.
            mChart.setCenterText(generateCenterSpannableText(Helper.formatNumber(totalStockWgh,myLocale)+"\n"+getString(R.string.tons)));

            // sort by ProductGroup //แบบ Map<key,list>
            Map<String, List<Shrimp>> ProductGroup = new TreeMap<>();
            for(int i=0; i<stock.size(); i++){
                if (!ProductGroup.containsKey(stock.get(i).getProductGroup())) {
                    List<Shrimp> list = new ArrayList<>();
                    list.add(stock.get(i));
                    ProductGroup.put(stock.get(i).getProductGroup(), list);
                } else {
                    ProductGroup.get(stock.get(i).getProductGroup()).add(stock.get(i));
                }
            }

            //ข้อมูลจำนวนและน้ำหนัก
            stocks = new ArrayList<>();
            new ArrayList<>();
            double inStockWgh,inMasterQty,inInnerQty,exStockWgh,exMasterQty,exInnerQty;

            // sum weight and quantity per product group
            for(String key : ProductGroup.keySet()) {
                List<Shrimp> list = ProductGroup.get(key);
                inStockWgh=inMasterQty=inInnerQty = 0;
                exStockWgh=exMasterQty=exInnerQty = 0;
                // These stay null when the group has no row of that side, so the aggregate Shrimp
                // carries null for a missing warehouse type.
                String inWhT=null, exWhT=null;
                for(int i=0; i<list.size(); i++){

                    if(list.get(i).getWarehouseType().equals("IN")) {
                        inStockWgh+=(list.get(i).getStockWgh()/1000);
                        inMasterQty+=list.get(i).getMasterQty();
                        inInnerQty+=list.get(i).getInnerQty();
                        inWhT = list.get(i).getWarehouseType();
                    }else{
                        exStockWgh+=(list.get(i).getStockWgh()/1000);
                        exMasterQty+=list.get(i).getMasterQty();
                        exInnerQty+=list.get(i).getInnerQty();
                        exWhT = list.get(i).getWarehouseType();
                    }

                    // The group's aggregate takes the product group and name of its last row, so
                    // differing names within a group keep only the last one.
                    productGroup=list.get(i).getProductGroup();
                    productName=list.get(i).getProductName();
                }

                Shrimp sr = new Shrimp(inStockWgh,inMasterQty,inInnerQty,exStockWgh,exMasterQty,exInnerQty,productGroup,inWhT,exWhT,productName);
                stocks.add(sr);

            }

            // Set up view pager
            viewPager = (CustomViewPager) findViewById(R.id.viewpager);
            viewPager.setPagingEnabled(false);
            // A new adapter with new fragments is installed on every successful load.
            setupViewPager(viewPager);

            // Show tabLayout
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            // Tab titles come from the adapter's page titles, given in setupViewPager.
            tabLayout.setupWithViewPager(viewPager);

        }else{
            listView.setEmptyView(findViewById(R.id.empty));
        }
    }
    

    private void setChart(ArrayList<PieEntry> entries){
        // The chart view is looked up and made visible here, which means it is shown only once
        // data has arrived.
        mChart = (PieChart) findViewById(R.id.chart);
        mChart.setVisibility(View.VISIBLE);
        mChart.setUsePercentValues(false);
        mChart.getDescription().setEnabled(false);
        mChart.setCenterTextTypeface(font);
        mChart.setCenterTextSize(15);
        // Extra margins leave room for the value labels drawn outside the slices.
        mChart.setExtraOffsets(30, 20, 30, 20);
        mChart.setDrawHoleEnabled(true);
        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setDrawCenterText(true);
        mChart.setHoleRadius(65f);
        mChart.setHighlightPerTapEnabled(true);
        customFormatter = new DecimalValueFormatter(2);


        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        // add a lot of colors
        float font_size1 = getResources().getDimension(R.dimen.text_size7) / scale;
        ArrayList<Integer> colors = new ArrayList<>();
        // The slices use the VORDIPLOM color template.
        for (int c : ColorTemplate.VORDIPLOM_COLORS){
            colors.add(c);
        }
        dataSet.setColors(colors);
        // Value lines start at 80% of the slice radius, and both x labels and y values are placed
        // outside the slice at the end of the lines.
        dataSet.setValueLinePart1OffsetPercentage(80.f);
        dataSet.setValueLinePart1Length(0.4f);
        dataSet.setValueLinePart2Length(0.2f);
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        PieData data = new PieData(dataSet);
        data.setValueTextSize(17f);
        data.setValueTextColor(Color.BLACK);
        data.setValueTypeface(font);
        data.setDrawValues(true);
        // Each slice value is shown with at most two fraction digits in the default number locale,
        // then a tab and the tons unit; for example 4.5 becomes "4.5" followed by a tab and the
        // unit.
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                NumberFormat nf = NumberFormat.getNumberInstance();
                nf.setMaximumFractionDigits(2);
                String formatedValue = nf.format(value);
                return formatedValue+"\t"+getString(R.string.tons);
            }
        });
        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues(null);

        // Redraws with the new data, then animates along x for 1400 ms.
        mChart.invalidate();
        mChart.animateX(1400);
        mChart.getLegend().setEnabled(false);
        mChart.setEntryLabelColor(Color.BLACK);
        mChart.setEntryLabelTextSize(font_size1);
        mChart.setEntryLabelTypeface(font);

    }
    
    private SpannableString generateCenterSpannableText(String text) {

        SpannableString s = new SpannableString(text);
        // Enlarges the whole center text to 1.2 times the chart's center text size.
        s.setSpan(new RelativeSizeSpan(1.2f), 0, s.length(), 0);
        return s;
    }

    /*
    * Set up toolbar
    */
    private void setToolbar() {
        // Set Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The default title is hidden because the menu name goes into the toolbar's own title
        // view.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView programTitle = toolbar.findViewById(R.id.toolbar_title);
        programTitle.setText(program.getMenuName());
        Helper.setFontThai(this, programTitle,program.getMenuName());
    }

    /**
     * Add Fragments to Tabs
     */
    private void setupViewPager(CustomViewPager viewPager) {
        // The weight tab comes first and the quantity tab second; the titles come from string
        // resources.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FDEDMM280012Fragment(), getString(R.string.show_weight));
        adapter.addFragment(new FDEDMM280011Fragment(), getString(R.string.show_qty));
        viewPager.setAdapter(adapter);
    }

    public Org getOrg() {
        return org;
    }

    public Menu getProgram() {
        return program;
    }

    public Locale getMyLocale() {
        return myLocale;
    }

    /**
     * Per-product-group aggregates; null until a load returns at least one row.
     */
    public ArrayList<Shrimp> getStockQ() {
        return stocks;
    }

    /**
     * Raw rows, one per JSON object; null before the first response arrives.
     */
    public ArrayList<Shrimp> getStockW() {
        return stock;
    }

    /**
     * Looked up on each call, so the result depends on the activity's current layout.
     */
    public TextView getMasterTitle() {
        return findViewById(R.id.masterTitle);
    }

    public TextView getInnerTitle() {
        return findViewById(R.id.innerTitle);
    }
    public TextView getWghTitle() {
        return findViewById(R.id.wghTitle);
    }
}
