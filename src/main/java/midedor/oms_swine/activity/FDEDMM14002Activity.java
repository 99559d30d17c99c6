/*
 * Shows one organisation's stock balance, fetched from a web service, grouped either by warehouse
 * type or by product category according to the "tab" extra. onCreate reads the launch extras and
 * sets up titles, font and scale, then loadData sends an asynchronous GET and parses the result on
 * the UI thread. The parsed rows go to setTabWareHouse or setTabCategory. Both group the rows two
 * levels deep, turn summed weights into thousandths, and append one summary per group to the
 * listStock field, which backs the list and its clicks into FDEDMM14003Activity. Each tab method
 * then draws the pie chart through setChart and fills the summary text views, while a media
 * observer logs screenshots whenever the screen is started.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM14002Adapter;
import midedor.oms_swine.custom.DecimalValueFormatter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.StockBalanceInEx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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

public class FDEDMM14002Activity extends AppCompatActivity {

    /**
     * Captured once in onCreate and reapplied by settingLocale, so later configuration changes
     * keep this locale rather than the system one.
     */
    private Locale myLocale;
    private Menu program;
    private Org org;
    private String tab, docDate;
    private Typeface font;
    private float scale;
    /**
     * Receives the grouped summary rows built by the tab methods; the adapter displays this list,
     * and click positions index straight into it, so both stay aligned only while nothing else
     * reorders it.
     */
    private ArrayList<StockBalanceInEx> listStock = new ArrayList<>();
    /**
     * Holds the "stock" extra; the response handler and the tab methods declare locals of the same
     * name that shadow this field.
     */
    private StockBalanceInEx objStock;
    private ProgressDialog progress;
    private PieChart mChart;
    private IValueFormatter customFormatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm14002);
        myLocale = getResources().getConfiguration().locale;

        Bundle extras = getIntent().getExtras();
        // The extras are read without a null check, so this screen expects to be started with
        // "program", "org", "stock", "tab" and "date" all supplied.
        program = extras.getParcelable("program");
        org = extras.getParcelable("org");
        objStock = extras.getParcelable("stock");
        tab = extras.getString("tab");
        docDate = extras.getString("date");

        TextView factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName());

        TextView documentDateText = (TextView) findViewById(R.id.documentDateText);
        // An empty date string both hides the date label here and makes loadData leave the date
        // segment out of the request URL.
        if (docDate.equals("")) {
            documentDateText.setVisibility(View.GONE);
        } else {
            documentDateText.setText(Helper.getDateString(myLocale.getLanguage(), docDate));
        }

        // The font and the density scale must be set before loadData, because setChart reads both
        // when the response arrives.
        font = Typeface.createFromAsset(getAssets(), "fonts/PSL244pro.otf");
        //size of font
        this.scale = getResources().getDisplayMetrics().density;

        setToolbar();

        loadData();
    }

    /**
     * Watches the external images store; each change resolves the changed item to a file path, and
     * a path that Helper judges to be a screenshot is logged under the menu code with "_2"
     * appended.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(final boolean selfChange) {
            super.onChange(selfChange);
        }

        @Override
        public void onChange(final boolean selfChange, final Uri uri) {
            super.onChange(selfChange, uri);
            // The uri-carrying overload is used because the screenshot check needs the path of the
            // changed item.
            final String path = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            if (Helper.isScreenshotPath(path)) {
                Helper.setLogScreenShot(FDEDMM14002Activity.this
                        , program.getAuthenService()
                        , org.getOrgCode()
                        , program.getMenuCode() + "_2");
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Registered with descendants enabled, so changes to any item under the images collection
        // are reported, and only between onStart and onStop.
        getContentResolver().registerContentObserver(uri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering here mirrors onStart, so the observer never outlives the visible screen.
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    /**
     * Resets both the JVM default locale and the application resources to myLocale, undoing any
     * locale the new configuration brought in.
     */
    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);

    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The default title is turned off because the menu name is shown in the toolbar's own
        // TextView instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(program.getMenuName());
        Helper.setFontThai(this, toolbarTitle, program.getMenuName());
    }

    /**
     * Builds the pie chart from ready-made entries and a colour list, applied to slices in the
     * order of the entries. It must run before the caller sets the centre text, because it is what
     * assigns mChart.
     */
    private void setChart(ArrayList<PieEntry> yValues, ArrayList<Integer> colorStock) {
        mChart = (PieChart) findViewById(R.id.chart);
        mChart.setUsePercentValues(false);
        mChart.getDescription().setEnabled(false);

        mChart.setCenterTextTypeface(font);
        mChart.setCenterTextSize(15f);
        // Left and right offsets are larger than top and bottom to leave room for slice labels
        // drawn outside the slices.
        mChart.setExtraOffsets(15.0f, 2, 25.0f, 2);

        mChart.setDrawHoleEnabled(true);
        mChart.setTransparentCircleColor(Color.WHITE);

        mChart.setDrawCenterText(true);
        mChart.setHighlightPerTapEnabled(true);

        // Slice values are shown through DecimalValueFormatter, created with 2 as its argument.
        customFormatter = new DecimalValueFormatter(2);

        PieDataSet dataSet = new PieDataSet(yValues, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        // getDimension returns pixels; dividing by the display density turns that back into
        // density-independent units before it is used as the entry label size.
        float entryLableText = getResources().getDimension(R.dimen.text_size7) / this.scale;

        dataSet.setColors(colorStock);

        // Category names sit outside each slice while the numbers sit inside it, so the two never
        // overlap.
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(customFormatter);
        data.setValueTextSize(17f);
        data.setValueTextColor(Color.BLACK);
        data.setValueTypeface(font);

        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues(null);
        mChart.invalidate();
        mChart.animateX(1400);

        Legend l = mChart.getLegend();
        l.setEnabled(false);

        mChart.setEntryLabelColor(Color.BLACK);
        mChart.setEntryLabelTextSize(entryLableText);
        mChart.setEntryLabelTypeface(font);
    }

    /**
     * Enlarges the whole centre string by a factor of 1.2 relative to the chart's centre text
     * size; the caller supplies the total and unit separated by a newline.
     */
    private SpannableString generateCenterSpannableText(String stockStatus) {
        //Text in center
        SpannableString s = new SpannableString(stockStatus);
        s.setSpan(new RelativeSizeSpan(1.2f), 0, s.length(), 0);
        return s;
    }

    /**
     * Shows an indeterminate spinner, then requests the data asynchronously. Both outcomes dismiss
     * the spinner after a failure or after parsing, and a null body from Helper.body returns
     * before any UI work.
     */
    private void loadData() {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // For example, org code P01 and date 20200101 give serviceUrl +
        // "/FDEDMM1400StockBalance02/P01/20200101"; with an empty date the URL ends at the org
        // code.
        String url = org.getServiceUrl() + "/FDEDMM1400StockBalance02/" + org.getOrgCode();
        if (!docDate.equals("")) {
            url = url + "/" + docDate;
        }

        // Connect and read timeouts are set to 120 and 100 seconds.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).readTimeout(100, TimeUnit.SECONDS).build();
        Request request = new Request.Builder()
                .url(url)
                .build();

        // enqueue runs the call off the main thread, so every view change in both callbacks goes
        // through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call,IOException e) {
                // This callback runs on an OkHttp worker thread; the spinner is dismissed here
                // while the alert is posted to the UI thread.
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM14002Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call,final Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing happens inside the UI runnable so that a JSONException from a
                        // missing key or a wrong type lands in the catch below, which dismisses
                        // the spinner and shows the same error alert as a network failure.
                        try {
                            StockBalanceInEx objStock;
                            JSONObject jObject = new JSONObject(responseData);
                            JSONArray jArray = jObject.getJSONArray("FDEDMM1400StockBalance02Result");
                            ArrayList<StockBalanceInEx> listStockTemp = new ArrayList<StockBalanceInEx>();

                            // An empty result still runs the tab method, whose own branch shows
                            // the empty view.
                            if (jArray.length() > 0) {
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject collect = jArray.getJSONObject(i);

                                    String orgCode = collect.getString("PlantCode");
                                    double stockWgh = collect.getDouble("StockWgh");
                                    String processType = collect.getString("ProcessType");
                                    String productCat = collect.getString("ProductCategory");
                                    double stockTarget = collect.getDouble("StockTarget");
                                    String warehouseType = collect.getString("WarehouseType");

                                    // Each raw row keeps its own weight and process type, and the
                                    // last three constructor values stay 0; only the summary rows
                                    // built later fill them.
                                    objStock = new StockBalanceInEx(orgCode, stockWgh, productCat, stockTarget, warehouseType, processType, 0, 0, 0);
                                    listStockTemp.add(objStock);
                                }
                            }

                            // Any tab value other than "warehouse" falls through to the category
                            // view.
                            if (tab.equals("warehouse")) {
                                setTabWareHouse(listStockTemp);
                            } else {
                                setTabCategory(listStockTemp);
                            }
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM14002Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    //Show Data warehouse menu
    private void setTabWareHouse(ArrayList<StockBalanceInEx> listStock) {
        // Groups rows by warehouse type, then by product category within each warehouse, giving
        // one summary row per pair. The "IN" warehouse feeds stockIn and the per-category In
        // totals; every other warehouse type feeds stockEx.
        double totalWghCat = 0, stockIn = 0, stockEx = 0;
        double wghIn = 0, fwghIn = 0, gwghIn = 0;
        double wghEx = 0, fwghEx = 0;
        ListView lv = (ListView) findViewById(R.id.lv14002);

        if (listStock.size() > 0) {
            // TreeMap keeps warehouse types in ascending key order, which fixes the order in which
            // summary rows are appended.
            Map<String, List<StockBalanceInEx>> mapWarehouse = new TreeMap<String, List<StockBalanceInEx>>();
            for (int i = 0; i < listStock.size(); i++) {
                if (!mapWarehouse.containsKey(listStock.get(i).getWarehouseType())) {
                    List<StockBalanceInEx> temp = new ArrayList<StockBalanceInEx>();
                    temp.add(listStock.get(i));
                    mapWarehouse.put(listStock.get(i).getWarehouseType(), temp);
                } else {
                    mapWarehouse.get(listStock.get(i).getWarehouseType()).add(listStock.get(i));
                }
            }//EndFor

            for (String warehouse : mapWarehouse.keySet()) {
                Map<String, List<StockBalanceInEx>> mapCategory = new TreeMap<String, List<StockBalanceInEx>>();
                List<StockBalanceInEx> listCategory = mapWarehouse.get(warehouse);
                for (int i = 0; i < listCategory.size(); i++) {
                    if (!mapCategory.containsKey(listCategory.get(i).getProductCat())) {
                        List<StockBalanceInEx> temp = new ArrayList<StockBalanceInEx>();
                        temp.add(listCategory.get(i));
                        mapCategory.put(listCategory.get(i).getProductCat(), temp);
                    } else {
                        mapCategory.get(listCategory.get(i).getProductCat()).add(listCategory.get(i));
                    }
                }//EndFor

                for (String cateStock : mapCategory.keySet()) {
                    List<StockBalanceInEx> listProcessType = mapCategory.get(cateStock);

                    // Per category: totalWgh sums every row, while wghP1 and wghP4 are
                    // overwritten, so with several rows of one process type only the last one's
                    // weight is kept there. Any process type other than "1" goes to wghP4.
                    double totalWgh = 0, wghP1 = 0, wghP4 = 0;
                    for (int i = 0; i < listProcessType.size(); i++) {
                        StockBalanceInEx objStock = listProcessType.get(i);

                        totalWgh += objStock.getStockWgh();
                        if (objStock.getProcessType().equals("1")) {
                            wghP1 = objStock.getStockWgh();
                        } else {
                            wghP4 = objStock.getStockWgh();
                        }
                    }

                    // For example, rows of 2500 (type "1") and 1500 (type "4") give totalWgh 4000,
                    // so totalWghCat is 4.0, with 2.5 and 1.5 passed for the two process types.
                    totalWghCat = totalWgh / 1000;
                    // Org code and stock target come from the first row of the group, which is
                    // never empty because a group is only created when a row is added to it.
                    StockBalanceInEx objStock = new StockBalanceInEx(listProcessType.get(0).getOrgCode(), 0, cateStock
                            , listProcessType.get(0).getStockTarget(), warehouse, ""
                            , (wghP1 / 1000), (wghP4 / 1000), totalWghCat);

                    this.listStock.add(objStock);

                    if (warehouse.equals("IN")) {
                        stockIn += totalWghCat;

                        // Category "F" is frozen, "C" is chill, and any other category code counts
                        // as freezing for the In warehouse.
                        switch (cateStock) {
                            case "F":
                                fwghIn = totalWghCat;
                                break;
                            case "C":
                                wghIn = totalWghCat;
                                break;
                            default:
                                gwghIn = totalWghCat;
                                break;
                        }
                    } else {
                        stockEx += totalWghCat;

                        // Outside "IN", only "F" and "C" are kept for display; other categories
                        // still add to stockEx through the line above.
                        switch (cateStock) {
                            case "F":
                                fwghEx = totalWghCat;
                                break;
                            case "C":
                                wghEx = totalWghCat;
                                break;
                            default:
                                break;
                        }
                    }

                }//EndFor
            }//EndFor

            // Sorts by warehouse type in descending order, so "IN" rows come before "EX" rows.
            // Collections.sort is stable, so the ascending category order built above is kept
            // within each warehouse.
            Collections.sort(this.listStock, new Comparator<StockBalanceInEx>() {
                @Override
                public int compare(StockBalanceInEx lhs, StockBalanceInEx rhs) {
                    return rhs.getWarehouseType().compareTo(lhs.getWarehouseType());
                }
            });

            // The sort has to happen before the list is handed to the adapter, because click
            // positions are looked up in the same list. The warehouse tab passes 0 as the last
            // argument; the category tab passes 1.
            FDEDMM14002Adapter adapter = new FDEDMM14002Adapter(this, R.layout.lv14002_cell, this.listStock, myLocale, 0);
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    // The position maps directly onto this.listStock, the same list the adapter
                    // shows.
                    StockBalanceInEx objStock = FDEDMM14002Activity.this.listStock.get(position);

                    Intent in = new Intent(FDEDMM14002Activity.this, FDEDMM14003Activity.class);
                    in.putExtra("org", org);
                    in.putExtra("stock", objStock);
                    in.putExtra("program", program);
                    in.putExtra("tab", "warehouse");
                    in.putExtra("date", docDate);
                    startActivity(in);
                }//EndClick
            });

            //DrawChart
            ArrayList<PieEntry> yValues = new ArrayList<PieEntry>();
            // Two slices: the In total and the sum of all other warehouses, coloured by the two
            // colours below in this order.
            yValues.add(new PieEntry((float) stockIn, getString(R.string.stock_in)));
            yValues.add(new PieEntry((float) stockEx, getString(R.string.stock_ex)));

            ArrayList<Integer> colorStock = new ArrayList<Integer>();
            colorStock.add(Color.rgb(140, 234, 255));
            colorStock.add(Color.rgb(255, 208, 140));

            setChart(yValues, colorStock);

            // For example, 4.0 In plus 1.5 elsewhere puts 5.5 over the tons label in the centre of
            // the chart.
            double totalWgh = stockIn + stockEx;
            mChart.setCenterText(generateCenterSpannableText(Helper.formatNumber(totalWgh, myLocale) + "\n" + getString(R.string.tons)));

            //Show data
            String strTons = getString(R.string.tons);
            LinearLayout warehouseView = (LinearLayout) findViewById(R.id.warehouseView);
            LinearLayout categoryView = (LinearLayout) findViewById(R.id.categoryView);
            TextView chillInText = (TextView) findViewById(R.id.chillInText);
            TextView frozenInText = (TextView) findViewById(R.id.frozenInText);
            TextView freezingInText = (TextView) findViewById(R.id.freezingInText);
            TextView chillExText = (TextView) findViewById(R.id.chillExText);
            TextView frozenExText = (TextView) findViewById(R.id.frozenExText);

            // The warehouse tab shows warehouseView and hides categoryView; setTabCategory does
            // the reverse.
            warehouseView.setVisibility(View.VISIBLE);
            categoryView.setVisibility(View.GONE);

            chillInText.setText(getString(R.string.chill) + ": " + Helper.formatNumber(wghIn, myLocale) + " " + strTons);
            frozenInText.setText(getString(R.string.frozen) + ": " + Helper.formatNumber(fwghIn, myLocale) + " " + strTons);
            freezingInText.setText(getString(R.string.freezing) + ": " + Helper.formatNumber(gwghIn, myLocale) + " " + strTons);

            chillExText.setText(getString(R.string.chill) + ": " + Helper.formatNumber(wghEx, myLocale) + " " + strTons);
            frozenExText.setText(getString(R.string.frozen) + ": " + Helper.formatNumber(fwghEx, myLocale) + " " + strTons);

        } else {
            // With no rows, the list shows the empty view and the chart and summary texts are left
            // untouched.
            lv.setEmptyView(findViewById(R.id.empty));
        }
    }

    //Show data category menu
    private void setTabCategory(ArrayList<StockBalanceInEx> listStock) {
        // Mirror of setTabWareHouse with the grouping reversed: rows are grouped by category first
        // and warehouse type second. The chart has three slices for the chill, frozen and freezing
        // totals.
        double totalWghCat = 0, totalChill = 0, totalFrozen = 0, totalFreezing = 0;
        double wghIn = 0, fwghIn = 0, gwghIn = 0;
        double wghEx = 0, fwghEx = 0;
        ListView lv = (ListView) findViewById(R.id.lv14002);

        if (listStock.size() > 0) {
            Map<String, List<StockBalanceInEx>> mapCategory = new TreeMap<String, List<StockBalanceInEx>>();
            for (int i = 0; i < listStock.size(); i++) {
                if (!mapCategory.containsKey(listStock.get(i).getProductCat())) {
                    List<StockBalanceInEx> temp = new ArrayList<StockBalanceInEx>();
                    temp.add(listStock.get(i));
                    mapCategory.put(listStock.get(i).getProductCat(), temp);
                } else {
                    mapCategory.get(listStock.get(i).getProductCat()).add(listStock.get(i));
                }
            }//EndFor

            for (String category : mapCategory.keySet()) {
                // warehouse types in descending order
                Map<String, List<StockBalanceInEx>> mapWarehouse = new TreeMap<String, List<StockBalanceInEx>>(new Comparator<String>() {
                    @Override
                    public int compare(String s, String s1) {
                        return s1.compareTo(s);
                    }
                });
                List<StockBalanceInEx> listWarehouse = mapCategory.get(category);
                for (int i = 0; i < listWarehouse.size(); i++) {
                    if (!mapWarehouse.containsKey(listWarehouse.get(i).getWarehouseType())) {
                        List<StockBalanceInEx> temp = new ArrayList<StockBalanceInEx>();
                        temp.add(listWarehouse.get(i));
                        mapWarehouse.put(listWarehouse.get(i).getWarehouseType(), temp);
                    } else {
                        mapWarehouse.get(listWarehouse.get(i).getWarehouseType()).add(listWarehouse.get(i));
                    }
                }//EndFor

                for (String warehouse : mapWarehouse.keySet()) {
                    List<StockBalanceInEx> listProcessType = mapWarehouse.get(warehouse);

                    // Same summing as the warehouse tab: totalWgh adds every row, while wghP1 and
                    // wghP4 hold the last row seen of each process-type branch.
                    double totalWgh = 0, wghP1 = 0, wghP4 = 0;
                    for (int i = 0; i < listProcessType.size(); i++) {
                        StockBalanceInEx objStock = listProcessType.get(i);

                        totalWgh += objStock.getStockWgh();
                        if (objStock.getProcessType().equals("1")) {
                            wghP1 = objStock.getStockWgh();
                        } else {
                            wghP4 = objStock.getStockWgh();
                        }
                    }

                    totalWghCat = totalWgh / 1000;
                    // The first row again supplies org code and stock target, and the summary is
                    // appended in category-then-warehouse order, which is also the displayed
                    // order.
                    StockBalanceInEx objStock = new StockBalanceInEx(listProcessType.get(0).getOrgCode(), 0, category
                            , listProcessType.get(0).getStockTarget(), warehouse, ""
                            , (wghP1 / 1000), (wghP4 / 1000), totalWghCat);

                    this.listStock.add(objStock);

                    // Each category total gets both In and non-In weights. For a category other
                    // than "F" or "C", only the In weight is kept for display, but non-In weights
                    // still count toward totalFreezing and the chart.
                    switch (category) {
                        case "F":
                            totalFrozen += totalWghCat;

                            if(warehouse.equals("IN")) {
                                fwghIn = totalWghCat;
                            } else {
                                fwghEx = totalWghCat;
                            }

                            break;
                        case "C":
                            totalChill += totalWghCat;

                            if(warehouse.equals("IN")) {
                                wghIn = totalWghCat;
                            } else {
                                wghEx = totalWghCat;
                            }

                            break;
                        default:
                            totalFreezing += totalWghCat;

                            if(warehouse.equals("IN")) {
                                gwghIn = totalWghCat;
                            }

                            break;
                    }
                }//EndFor
            }//EndFor

            FDEDMM14002Adapter adapter = new FDEDMM14002Adapter(this, R.layout.lv14002_cell, this.listStock, myLocale, 1);
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    // The position indexes this.listStock directly, in the order it was built.
                    StockBalanceInEx objStock = FDEDMM14002Activity.this.listStock.get(position);

                    Intent in = new Intent(FDEDMM14002Activity.this, FDEDMM14003Activity.class);
                    in.putExtra("org", org);
                    in.putExtra("stock", objStock);
                    in.putExtra("program", program);
                    in.putExtra("tab", "category");
                    in.putExtra("date", docDate);
                    startActivity(in);
                }//EndClick
            });

            //DrawChart
            ArrayList<PieEntry> yValues = new ArrayList<PieEntry>();
            // Slice order is chill, frozen, freezing; the three colours below are applied in that
            // same order.
            yValues.add(new PieEntry((float) totalChill, getString(R.string.chill)));
            yValues.add(new PieEntry((float) totalFrozen, getString(R.string.frozen)));
            yValues.add(new PieEntry((float) totalFreezing, getString(R.string.freezing)));

            ArrayList<Integer> colorStock = new ArrayList<Integer>();
            colorStock.add(Color.rgb(192, 255, 140));
            colorStock.add(Color.rgb(140, 234, 255));
            colorStock.add(Color.rgb(255, 208, 140));

            setChart(yValues, colorStock);

            // The centre total is the sum of the three slices, which equals the sum of every
            // grouped row.
            double totalWgh = totalChill + totalFrozen + totalFreezing;
            mChart.setCenterText(generateCenterSpannableText(Helper.formatNumber(totalWgh, myLocale) + "\n" + getString(R.string.tons)));

            //Show data
            String strTons = getString(R.string.tons);
            LinearLayout warehouseView = (LinearLayout) findViewById(R.id.warehouseView);
            LinearLayout categoryView = (LinearLayout) findViewById(R.id.categoryView);
            // The category view uses its own set of text views, with ids ending in 2, so the two
            // layouts never share labels.
            TextView chillInText = (TextView) findViewById(R.id.chillInText2);
            TextView frozenInText = (TextView) findViewById(R.id.frozenInText2);
            TextView freezingInText = (TextView) findViewById(R.id.freezingInText2);
            TextView chillExText = (TextView) findViewById(R.id.chillExText2);
            TextView frozenExText = (TextView) findViewById(R.id.frozenExText2);

            warehouseView.setVisibility(View.GONE);
            categoryView.setVisibility(View.VISIBLE);

            // Each line is labelled with the In or non-In prefix, because the category is already
            // given by which text view it is in.
            chillInText.setText(getString(R.string.stock_in) + ": " + Helper.formatNumber(wghIn, myLocale) + " " + strTons);
            frozenInText.setText(getString(R.string.stock_in) + ": " + Helper.formatNumber(fwghIn, myLocale) + " " + strTons);
            freezingInText.setText(getString(R.string.stock_in) + ": " + Helper.formatNumber(gwghIn, myLocale) + " " + strTons);

            chillExText.setText(getString(R.string.stock_ex) + ": " + Helper.formatNumber(wghEx, myLocale) + " " + strTons);
            frozenExText.setText(getString(R.string.stock_ex) + ": " + Helper.formatNumber(fwghEx, myLocale) + " " + strTons);


        } else {
            // As in the warehouse tab, an empty result only attaches the empty view to the list.
            lv.setEmptyView(findViewById(R.id.empty));
        }
    }
}
