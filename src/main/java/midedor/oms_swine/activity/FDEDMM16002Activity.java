/*
 * Shows a sales and stock analysis screen for one product of one organization, both taken from
 * parcelables in the launching intent. onCreate starts loadData, which fetches monthly sale,
 * price, special-price and cost rows and draws the sale chart row. loadData then chains into
 * loadStock, which fetches stock weights and adds the stock row, plus a first estimate row when a
 * price row exists. In the stock row, toggling warehouse types and aging buckets recomputes the
 * selected weight in stockWeight, and each such change rebuilds the estimate rows, which multiply
 * that weight by every price entered so far. A first-run tutorial overlay, a sliding price panel,
 * an add-price panel and a screenshot observer complete the screen.
 */
package midedor.oms_swine.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.AccountingIValueFormatter;
import midedor.oms_swine.custom.DecimalAxisValueFormatter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.custom.MonthAxisValueFormatter;
import midedor.oms_swine.custom.TypefaceTextView;
import midedor.oms_swine.model.Accounting;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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
 * Screen state lives in fields because the network callbacks, the grid listeners and the estimate
 * rows read and write it across calls; view work coming from the network callbacks is posted to
 * the UI thread.
 */
public class FDEDMM16002Activity extends AppCompatActivity {

    private LinearLayout bgView, mainView;
    private LinearLayout viewDetail, viewTouch, viewTouch2;
    private InputMethodManager imm;
    private EditText editText;
    private SimpleDateFormat dateFormatter;

    private Locale myLocale;
    private ProgressDialog progress;

    private Typeface font1, font2, fontDecimal;

    /**
     * Display density, set in onCreate; it turns dp into pixels for the tutorial image margin and
     * turns dimension pixels back into chart text sizes.
     */
    private float scale = 0;

    private Org org;
    private Menu program;
    Accounting product;

    /**
     * Screen height in pixels; the slide animations start or end this far down, and submit
     * compares the content height against it.
     */
    private int height;

    private RelativeLayout viewAdd;

    /**
     * Total weight of the selected aging buckets under the selected warehouse types; only
     * calculateWeight writes it and setRowEstimate reads it, so estimate rows must be built after
     * it is updated.
     */
    private double stockWeight = 0;

    /**
     * Cost rows from the last sale response; loadData replaces the list, and only its first entry
     * is read, for the cost price in the stock row and in the estimates.
     */
    private List<Accounting> listCost = new ArrayList<>();

    /**
     * Estimate views currently inside program_view, kept so resetListEstimate can remove exactly
     * these views and nothing else.
     */
    private List<View> viewEstimateList = new ArrayList<>();

    /**
     * Every price an estimate row was made for, in the order added; it outlives the views so the
     * rows can be rebuilt whenever stockWeight changes.
     */
    private List<Double> priceEstimateList = new ArrayList<>();

    /**
     * Sale currency plus the per-kg suffix, taken from the last SALE row; it stays empty when
     * there are none, which blanks the unit labels in the stock row.
     */
    private String unitCurrency = "";

    /**
     * Read from this activity's preferences in onCreate; false means the tutorial overlay is shown
     * and the network callbacks move and reveal its parts.
     */
    private boolean launchedBefore = false;

    /**
     * Watches the media store images collection; when a changed item's file path is judged a
     * screenshot, it logs one under the program's service, the org code and the menu code with
     * "_2" appended.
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
            // Only this overload inspects the URI; the one-argument overload just passes the
            // change on to super.
            if (Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(getApplicationContext(), uri))) {
                Helper.setLogScreenShot(FDEDMM16002Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_2");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm16002);

        // Captured once; it chooses the date format, number formatting, the product name language
        // and the chart fonts, and settingLocale reapplies it.
        myLocale = getResources().getConfiguration().locale;

        // The extras must carry "org", "program" and "accounting" parcelables; the titles and both
        // request URLs are built from them.
        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        program = bundle.getParcelable("program");
        product = bundle.getParcelable("accounting");

        TextView titleText = (TextView) findViewById(R.id.programTitle);
        titleText.setText(product.getProductName());
        Helper.setFontThai(this, titleText, product.getProductName(), R.dimen.text_2);

        setToolbar();

        font1 = Typeface.createFromAsset(getAssets(), "fonts/PSL244pro.otf");
        font2 = Typeface.createFromAsset(getAssets(), "fonts/PSL242pro.otf");
        fontDecimal = Typeface.createFromAsset(getAssets(), "fonts/PSL096_ORI.TTF");

        scale = getResources().getDisplayMetrics().density;

        dateFormatter = Helper.getDateFormat(myLocale.getLanguage());

        bgView = (LinearLayout) findViewById(R.id.bgView);
        mainView = (LinearLayout) findViewById(R.id.viewMain);

        viewDetail = (LinearLayout) findViewById(R.id.viewDetail);
        viewTouch = (LinearLayout) findViewById(R.id.viewTouch);

        viewAdd = (RelativeLayout) findViewById(R.id.viewAdd);

        viewTouch2 = (LinearLayout) findViewById(R.id.viewTouch2);

        editText = (EditText) findViewById(R.id.editText);

        // Height is taken from the default display's metrics in pixels, not from the layout, so it
        // is known before any view has been measured.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;

        imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        // loadData only enqueues the request; its callbacks post to the UI thread, so they run
        // after onCreate returns and see launchedBefore as read just below.
        loadData();

        SharedPreferences settings = getPreferences(MODE_PRIVATE);

        launchedBefore = settings.getBoolean("launchedFDEDMM16002", false);

        // On first launch the overlay goes up now with its children hidden, blocking touches;
        // setTutorialVisible reveals the children once the sale data arrives.
        if (!launchedBefore) {
            setTutorial();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits screenshot logging to the time the
        // screen is started; the true flag also reports changes on URIs below the images
        // collection.
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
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
        // Reapplies the locale from onCreate after any configuration change so resources keep that
        // language.
        settingLocale();
    }

    /*
     * Set locale
     */
    public void settingLocale() {
        // Builds a fresh configuration holding only myLocale and pushes it into the application
        // resources, replacing whatever locale the system change brought.
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(config,
                null);
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The default action bar title is hidden so only the custom toolbar_title view shows the
        // org name, set with the Thai font helper.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView titleText = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleText.setText(org.getOrgName());
        Helper.setFontThai(this, titleText, org.getOrgName());
    }

    private void loadData() {
        // URL shape: service base, the sale endpoint, then org code and product code as path
        // segments.
        final String url = org.getServiceUrl() + "/FDEDMM1600Analytic02Sale/" + org.getOrgCode() + "/" + product.getProductCode();

        // One dialog covers both requests: loadStock dismisses it on its own outcome, and the sale
        // error paths dismiss it early.
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // A new client is built per request with a 120-second connect timeout and a 100-second
        // read timeout.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .build();

        // OkHttp runs these callbacks on a background thread, which is why the view work below is
        // wrapped in runOnUiThread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure the user is alerted and the tutorial overlay is hidden so a first-run
                // user is not left behind it; the stock request is never started.
                progress.dismiss();
                e.printStackTrace();
                FDEDMM16002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM16002Activity.this, getString(R.string.error1));
                        hideTutorial();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null result from Helper.body ends the callback with no view change.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                FDEDMM16002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jResult = new JSONObject(responseData);
                            JSONArray jArray = jResult.getJSONArray("FDEDMM1600Analytic02SaleResult");

                            // Rows are split by ReportName: SALE feeds the chart, PRICE feeds the
                            // stock row and the first estimate, PRICE_Z feeds the special-price
                            // list, and any other name is treated as a cost row with CostMonth and
                            // CostPrice.
                            List<Accounting> salePriceList = new ArrayList<>(),
                                    priceList = new ArrayList<>(),
                                    priceZList = new ArrayList<>();

                            // Reset before parsing so a reload never mixes old cost rows with new
                            // ones.
                            listCost = new ArrayList<>();

                            if (jArray.length() > 0) {
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject json = jArray.getJSONObject(i);
                                    String reportName = json.getString("ReportName");
                                    if (reportName.equals("SALE")) {
                                        String dateMonth = json.getString("DateMonth");
                                        Double netAmount = json.getDouble("NetAmount"),
                                                maxUnitPrice = json.getDouble("MaxUnitPrice"),
                                                minUnitPrice = json.getDouble("MinUnitPrice"),
                                                costAmount = json.getDouble("CostAmount"),
                                                profitAmount = json.getDouble("ProfitAmount");
                                        String unitAmount = json.getString("UnitAmount");
                                        // Each SALE row overwrites unitCurrency, so the last SALE
                                        // row decides the unit shown.
                                        unitCurrency = json.getString("SaleCurrency") + getString(R.string.per_kg);

                                        salePriceList.add(new Accounting(reportName, netAmount, dateMonth, maxUnitPrice, minUnitPrice, unitAmount, costAmount, profitAmount));
                                    } else if (reportName.equals("PRICE")) {
                                        // Helper.formatDate2 can throw ParseException, which falls
                                        // through to the second catch below and aborts the whole
                                        // screen build.
                                        Date startDate = Helper.formatDate2(json.getString("StartDate")),
                                                endDate = Helper.formatDate2(json.getString("EndDate"));
                                        Double unitPrice = json.getDouble("UnitPrice");

                                        priceList.add(new Accounting(reportName, unitPrice, startDate, endDate));
                                    } else if (reportName.equals("PRICE_Z")) {
                                        Date startDate = Helper.formatDate2(json.getString("StartDate")),
                                                endDate = Helper.formatDate2(json.getString("EndDate"));
                                        Double unitPrice = json.getDouble("UnitPrice");

                                        priceZList.add(new Accounting(reportName, unitPrice, startDate, endDate));
                                    } else {
                                        String costMonth = json.getString("CostMonth");
                                        Double costPrice = json.getDouble("CostPrice");

                                        listCost.add(new Accounting(reportName, costMonth, costPrice));
                                    }
                                }

                                // With more than six sale months, the list is ordered newest first
                                // by plain string order of DateMonth and cut to six; for ten
                                // months, the six greatest DateMonth values stay, and setSaleChart
                                // later sorts them back oldest first.
                                if (salePriceList.size() > 6) {
                                    Collections.sort(salePriceList, new Comparator<Accounting>() {
                                        @Override
                                        public int compare(Accounting o1, Accounting o2) {
                                            return o2.getDateMonth().compareTo(o1.getDateMonth());
                                        }
                                    });
                                    // keep only the six latest months
                                    for (int i = 6; i < salePriceList.size(); ) {
                                        salePriceList.remove(i);
                                    }
                                }
                            }

                            // program_view is cleared and then holds, in order, the sale row, the
                            // stock row and the estimate rows.
                            LinearLayout layout = (LinearLayout) findViewById(R.id.program_view);
                            layout.removeAllViews();
                            // Without sale rows no chart row is added, but the stock request still
                            // runs.
                            if (salePriceList.size() > 0) {
                                layout.addView(setRowSale(salePriceList));
                                // On first run the tutorial image imageView13 is pushed down 242
                                // dp, converted to pixels with scale, to sit below the chart row.
                                if (!launchedBefore) {
                                    ImageView imageView = (ImageView) FDEDMM16002Activity.this.findViewById(R.id.imageView13);
                                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                                    lp.setMargins(0, (int) (242 * scale), 0, 0);
                                    imageView.requestLayout();
                                }
                            }

                            // The stock request starts only after the sale response is parsed, so
                            // the stock row lands after the sale row and sees the fresh listCost
                            // and unitCurrency.
                            loadStock(priceList, priceZList);
                            if (!launchedBefore) {
                                setTutorialVisible();
                            }
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM16002Activity.this, getString(R.string.error1));
                            hideTutorial();
                        } catch (ParseException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM16002Activity.this, getString(R.string.error1));
                            hideTutorial();
                        }
                    }
                });
            }
        });
    }

    private void loadStock(final List<Accounting> priceList, final List<Accounting> priceZList) {
        // Same URL shape as the sale request, with the stock endpoint.
        final String url = org.getServiceUrl() + "/FDEDMM1600Analytic02Stock/" + org.getOrgCode() + "/" + product.getProductCode();

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The overlay is not touched here; on a first run loadData has already revealed it
                // with its start button.
                progress.dismiss();
                e.printStackTrace();
                FDEDMM16002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM16002Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                FDEDMM16002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jResult = new JSONObject(responseData);
                            JSONArray jArray = jResult.getJSONArray("FDEDMM1600Analytic02StockResult");
                            // An empty stock array adds no stock row and no estimate row, but the
                            // dialog is still dismissed below.
                            if (jArray.length() > 0) {
                                List<Accounting> stockList = new ArrayList<>();

                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject json = jArray.getJSONObject(i);
                                    String plantCode = json.getString("PlantCode"),
                                            productCode = json.getString("ProductCode"),
                                            productNameEng = json.getString("ProductNameEng"),
                                            productNameLoc = json.getString("ProductNameLoc");
                                    Double stockWgh = json.getDouble("StockWgh");
                                    String agingCondition = json.getString("AgingCondition");
                                    int startAging = json.getInt("StartAging"),
                                            endAging = json.getInt("EndAging");
                                    String warehouseType = json.getString("WarehouseType");
                                    String productName;
                                    // The display name is the English name when the locale
                                    // language is "en" and the local name otherwise.
                                    if (myLocale.getLanguage().equals("en")) {
                                        productName = productNameEng;
                                    } else {
                                        productName = productNameLoc;
                                    }
                                    stockList.add(new Accounting(plantCode, productCode, productNameEng, productNameLoc, productName, stockWgh, warehouseType, agingCondition, startAging, endAging));
                                }

                                LinearLayout layout = (LinearLayout) FDEDMM16002Activity.this.findViewById(R.id.program_view);

                                layout.addView(setRowStock(stockList, priceList, priceZList));

                                // The first PRICE row's unit price seeds priceEstimateList and the
                                // first estimate row; setRowStock ran just before, so stockWeight
                                // already holds the default selection's weight.
                                if (priceList.size() > 0) {
                                    priceEstimateList.add(priceList.get(0).getUnitPrice());
                                    layout.addView(setRowEstimate(priceList.get(0).getUnitPrice()));
                                }
                            }
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM16002Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Holds the sale cell's views for one setup pass; the cell is built once per response, so the
     * holder is not stored on the view.
     */
    static class SaleHolder {
        LineChart mChart;
        LinearLayout rowProfit;
        TypefaceTextView minPriceText, maxPriceText;
    }

    /**
     * Inflates the sale cell, styles and fills its chart, and labels the lowest and highest unit
     * price across the months; the list must be non-empty because both stream lookups call get,
     * which loadData ensures by checking the size first.
     */
    private View setRowSale(List<Accounting> list) {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.fdedmm16002_01_cell, null);

        SaleHolder holder = new SaleHolder();

        holder.mChart = (LineChart) v.findViewById(R.id.chart1);
        holder.rowProfit = (LinearLayout) v.findViewById(R.id.rowProfit);
        holder.minPriceText = (TypefaceTextView) v.findViewById(R.id.minPriceText);
        holder.maxPriceText = (TypefaceTextView) v.findViewById(R.id.maxPriceText);

        setLineChart(holder.mChart);

        setSaleChart(list, holder.mChart, holder.rowProfit);
        // For months with max prices 82, 90, 85 and min prices 70, 68, 74, the max label shows 90
        // and the min label 68, each followed by unitCurrency.
        Accounting o1 = list.stream().max(Comparator.comparing(o -> o.getMaxUnitPrice())).get();
        Accounting o2 = list.stream().min(Comparator.comparing(o -> o.getMinUnitPrice())).get();

        String minText = getString(R.string.accounting_02) + " " + Helper.formatNumber(o2.getMinUnitPrice(), myLocale) + " " + unitCurrency,
                maxText = getString(R.string.accounting_03) + " " + Helper.formatNumber(o1.getMaxUnitPrice(), myLocale) + " " + unitCurrency;

        holder.minPriceText.setText(minText);
        holder.maxPriceText.setText(maxText);

        return v;
    }

    /**
     * Views of the stock cell, kept final so the grid listeners can update the weight text and
     * redraw the aging grid.
     */
    static class StockHolder {
        TextView txt01, txt02, txt03, txt04, txt05, txt06, txt07;
        GridView agingGrid, warehouseGrid;
    }

    /**
     * Builds the stock cell: cost and price headers, special-price list, warehouse and aging
     * grids, and the selected weight; list must be non-empty, which loadStock ensures.
     */
    private View setRowStock(final List<Accounting> list, final List<Accounting> priceList, List<Accounting> priceZList) {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.fdedmm16002_02_cell, null);

        final StockHolder holder = new StockHolder();

        holder.txt01 = (TextView) v.findViewById(R.id.txt01);
        holder.txt02 = (TextView) v.findViewById(R.id.txt02);
        holder.txt03 = (TextView) v.findViewById(R.id.txt03);
        holder.txt04 = (TextView) v.findViewById(R.id.txt04);
        holder.txt05 = (TextView) v.findViewById(R.id.txt05);
        holder.txt06 = (TextView) v.findViewById(R.id.txt06);
        holder.txt07 = (TextView) v.findViewById(R.id.txt07);
        holder.warehouseGrid = (GridView) v.findViewById(R.id.lvWarehouse);
        holder.agingGrid = (GridView) v.findViewById(R.id.lvAging);

        GridView warehouseGrid = (GridView) findViewById(R.id.lvWarehouse),
                agingGrid = (GridView) findViewById(R.id.lvAging);

        // The first cost row gives a short month-year label and a cost price; if the month fails
        // to parse, the label keeps its layout text while the price is still set.
        if (listCost.size() > 0) {
            try {
                SimpleDateFormat monthYear = Helper.getMonthShortYearFormat(myLocale);
                String text = monthYear.format(Helper.getMonthDate(listCost.get(0).getCostMonth()));
                holder.txt02.setText(getString(R.string.accounting_07) + " " + text);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.txt03.setText(Helper.formatNumber(listCost.get(0).getCostPrice(), myLocale));
        }

        // The first PRICE row gives the period as start-end in dateFormatter style and the unit
        // price.
        if (priceList.size() > 0) {
            Accounting price = priceList.get(0);
            String text1 = dateFormatter.format(price.getStartDate()),
                    text2 = dateFormatter.format(price.getEndDate());
            holder.txt04.setText(getString(R.string.accounting_08) + " " + text1 + "-" + text2);
            holder.txt05.setText(Helper.formatNumber(price.getUnitPrice(), myLocale));
        }

        // Both unit labels show unitCurrency, or are cleared when no SALE row set it.
        if (!unitCurrency.isEmpty()) {
            holder.txt06.setText(unitCurrency);
            holder.txt07.setText(unitCurrency);
        } else {
            holder.txt06.setText("");
            holder.txt07.setText("");
        }

        ListView productList = (ListView) findViewById(R.id.lv16002);
        // PRICE_Z rows fill the lv16002 list in the activity layout; with none, the list is given
        // the empty view instead.
        if (priceZList.size() > 0) {
            productList.setAdapter(new FDEDMM16002Adapter(
                    this, R.layout.lv16002_cell, priceZList
            ));
        } else {
            productList.setEmptyView(findViewById(R.id.empty));
        }

        // Groups stock rows by StartAging; rows starting at 0, 0 and 31 give {0: two rows, 31: one
        // row}.
        HashMap<Integer, List<Accounting>> map = new HashMap<>();
        for (Accounting a : list) {
            if (!map.containsKey(a.getStartAging())) {
                List<Accounting> listTmp = new ArrayList<>();
                listTmp.add(a);
                map.put(a.getStartAging(), listTmp);
            } else {
                map.get(a.getStartAging()).add(a);
            }
        }

        // Distinct start values, largest first: starts 0, 31, 0, 91 give [91, 31, 0], which fixes
        // the bucket order in the grid.
        List<Integer> agings = list.stream()
                .sorted((o1, o2) -> o2.getStartAging() - o1.getStartAging())
                .map(o -> o.getStartAging())
                .distinct()
                .collect(Collectors.toList());
        // Starts with both types in the same order as positions 0 and 1 selected in the warehouse
        // adapter; the list and those positions must stay parallel because the click handler
        // removes from both by the same index.
        List<String> selectWarehouseTypes = new ArrayList<>();

        selectWarehouseTypes.add("IN");
        selectWarehouseTypes.add("EX");

        // The initial bucket weights sum both warehouse types.
        List<Accounting> setAgingList = setAccountingList(map, agings, selectWarehouseTypes);

        final AgingAdapter agingAdapter = new AgingAdapter(this, R.layout.lv160022_cell, setAgingList);
        // The first bucket, the largest start value, is selected at the start; selectAgings and
        // selectAgingPos stay parallel, and get(0) throws if the stock list is empty.
        final List<Accounting> selectAgings = new ArrayList<>();
        List<Integer> selectAgingPos = new ArrayList<>();

        selectAgingPos.add(0);
        selectAgings.add(setAgingList.get(0));

        agingAdapter.setSelectedPositions(selectAgingPos);

        // The same adapter is set on the grid in the inflated cell and on the grid found in the
        // activity layout, with one column per bucket so the buckets sit in a single row; only the
        // cell's grid gets the tap handler.
        holder.agingGrid.setAdapter(agingAdapter);
        agingGrid.setAdapter(agingAdapter);

        agingGrid.setNumColumns(agings.size());
        holder.agingGrid.setNumColumns(agings.size());

        // The tapped position's index in the selected positions is also its index in selectAgings;
        // with [0, 2] selected, tapping 0 removes index 0 from both, leaving [2]. The weight is
        // then recomputed, which also rebuilds the estimate rows.
        holder.agingGrid.setOnItemClickListener((AdapterView<?> adapterView, View view, int position, long l) -> {
            int index = agingAdapter.getSelectedPositions().indexOf(position);
            if (index > -1) {
                agingAdapter.getSelectedPositions().remove(index);
                ((GridItemView2) view).display(false);
                selectAgings.remove(index);
            } else {
                agingAdapter.getSelectedPositions().add(position);
                ((GridItemView2) view).display(true);
                selectAgings.add((Accounting) adapterView.getItemAtPosition(position));
            }
            holder.txt01.setText(Helper.formatNumber(calculateWeight(agingAdapter.getAccountings(), selectAgings), myLocale));
        });

        // The warehouse grid shows IN and EX, both selected at the start to match
        // selectWarehouseTypes.
        List<String> warehouseTypes = new ArrayList<>();
        warehouseTypes.add("IN");
        warehouseTypes.add("EX");
        final WarehouseAdapter warehouseAdapter = new WarehouseAdapter(this, R.layout.lv160021_cell, warehouseTypes);
        List<Integer> selectWarehousePos = new ArrayList<>();
        selectWarehousePos.add(0);
        selectWarehousePos.add(1);
        warehouseAdapter.setSelectedPositions(selectWarehousePos);

        holder.warehouseGrid.setAdapter(warehouseAdapter);
        warehouseGrid.setAdapter(warehouseAdapter);

        // Taps go through RowStockItemClickListener to rowStockItemClick with the shared lists,
        // adapters and holder.
        holder.warehouseGrid.setOnItemClickListener(new RowStockItemClickListener(this, warehouseAdapter, selectWarehouseTypes, map, agings, agingAdapter, holder, selectAgings));

        // Initial weight is the first bucket under both types; calculateWeight also calls
        // resetListEstimate, which rebuilds any stored estimate rows at this point.
        holder.txt01.setText(Helper.formatNumber(calculateWeight(agingAdapter.getAccountings(), selectAgings), myLocale));

        return v;
    }

    /**
     * Warehouse grid tap, reached through RowStockItemClickListener: toggles the tapped type and
     * re-sums the aging buckets and the selected weight.
     */
    void rowStockItemClick(WarehouseAdapter warehouseAdapter, List<String> selectWarehouseTypes, HashMap<Integer, List<Accounting>> map, List<Integer> agings, AgingAdapter agingAdapter, StockHolder holder, List<Accounting> selectAgings, AdapterView<?> adapterView, View view, int position, long l) {
        // The position's index in the selected positions is also its index in
        // selectWarehouseTypes. Bucket sums are rebuilt for the remaining types; selectAgings
        // keeps its old objects, which still match because calculateWeight compares only
        // StartAging. Deselecting EX for a bucket holding IN 120 and EX 80 drops its weight from
        // 200 to 120; deselecting both types gives every bucket 0.
        int index = warehouseAdapter.getSelectedPositions().indexOf(position);
        if (index > -1) {
            warehouseAdapter.getSelectedPositions().remove(index);
            ((GridItemView) view).display(false);
            selectWarehouseTypes.remove(index);
            agingAdapter.setAccountings(setAccountingList(map, agings, selectWarehouseTypes));
            holder.agingGrid.invalidateViews();
        } else {
            warehouseAdapter.getSelectedPositions().add(position);
            ((GridItemView) view).display(true);
            selectWarehouseTypes.add((String) adapterView.getItemAtPosition(position));
            agingAdapter.setAccountings(setAccountingList(map, agings, selectWarehouseTypes));
            holder.agingGrid.invalidateViews();
        }
        holder.txt01.setText(Helper.formatNumber(calculateWeight(agingAdapter.getAccountings(), selectAgings), myLocale));
    }

    /**
     * Builds one summary per start value in agings order, taking the aging labels from the
     * bucket's first row; map.get never returns null here because agings and map come from the
     * same rows. A bucket with IN 120 and EX 80 sums to 200 for [IN, EX] and 120 for [IN].
     */
    private List<Accounting> setAccountingList(HashMap<Integer, List<Accounting>> map, List<Integer> agings, List<String> warehouseTypes) {
        List<Accounting> weightList = new ArrayList<>();
        for (Integer i : agings) {
            List<Accounting> list = map.get(i);
            Accounting aging = list.get(0);
            double weight = 0;
            for (String type : warehouseTypes) {
                weight += list.stream().filter(o -> o.getWarehouseType().equals(type)).mapToDouble(o -> o.getStockWgh()).sum();
            }
            weightList.add(new Accounting(weight, aging.getAgingCondition(), aging.getStartAging(), aging.getEndAging()));
        }
        return weightList;
    }

    /**
     * Sums the weights of the buckets whose StartAging is among the selected ones; with buckets
     * 91:500, 31:300, 0:200 and 91 and 0 selected the result is 700, and with nothing selected it
     * is 0. It also stores the result in stockWeight and rebuilds the estimate rows, so every
     * caller refreshes the estimates.
     */
    private double calculateWeight(List<Accounting> list, List<Accounting> select) {
        List<Integer> agings = select.stream().map(o -> o.getStartAging()).collect(Collectors.toList());

        double weight = 0;
        for (Accounting accounting : list) {
            if (agings.contains(accounting.getStartAging())) {
                weight += accounting.getStockWgh();
            }
        }

        stockWeight = weight;

        resetListEstimate();

        return weight;
    }

    /**
     * Holds the four text views of one estimate row while it is filled in.
     */
    static class EstimateHolder {
        TextView txt01, txt02, txt03, txt04;
    }

    /**
     * Stored as the row tag in FDEDMM16002Adapter so recycled rows skip the view lookups.
     */
    static class FDEDMM16002Holder {
        TextView txtDate, txtPrice;
    }

    private void setSaleChart(List<Accounting> list, LineChart chart, LinearLayout row) {
        // Sorts in place oldest first by DateMonth, reordering the caller's list too; x values are
        // indexes 0..n-1, so month labels are found in months by index.
        list.sort(Comparator.comparing(o -> o.getDateMonth()));
        List<String> months = new ArrayList<>();
        ArrayList<Entry> values1 = new ArrayList<>(), values2 = new ArrayList<>();
        List<String> profitList = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        Double profitAmount = 0.0;
        for (int i = 0; i < list.size(); i++) {
            Accounting a = list.get(i);
            months.add(a.getDateMonth());
            // Two lines per month: net amount and cost amount, each entry carrying its Accounting
            // as data.
            values1.add(new Entry(i, (float) a.getNetAmount(), a));
            values2.add(new Entry(i, (float) a.getCostAmount(), a));

            profitAmount = a.getProfitAmount();
            // A positive profit is shown plainly in color25; zero or negative is wrapped in
            // parentheses with every "-" stripped and drawn in color13, so a formatted "-1,500"
            // with unit "K" becomes "(1,500K)".
            if (profitAmount > 0) {
                profitList.add(Helper.formatNumber(a.getProfitAmount(), myLocale) + a.getUnitAmount());
                colors.add(getColor(R.color.color25));
            } else {
                profitList.add(("(" + Helper.formatNumber(a.getProfitAmount(), myLocale) + a.getUnitAmount() + ")").replaceAll("-", ""));
                colors.add(getColor(R.color.color13));
            }
        }

        // Dimension pixels divided by density give the dp-based size the chart's text sizes take.
        int size = (int) (getResources().getDimension(R.dimen.text_2) / scale);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        dataSets.add(generateLineDataSet(values1, getString(R.string.accounting_16), getColor(R.color.color20)));
        dataSets.add(generateLineDataSet(values2, getString(R.string.accounting_17), getColor(R.color.color19)));
        LineData data = new LineData(dataSets);
        data.setValueTypeface(fontDecimal);
        data.setValueTextSize(size);

        chart.setData(data);

        // Paired with the -0.5 minimum from setLineChart, six months give an axis of -0.5 to 5.5,
        // a half slot of padding on each side so edge points are not clipped.
        chart.getXAxis().setAxisMaximum((float) (months.size() - 0.5));
        MonthAxisValueFormatter xAxisFormatter = new MonthAxisValueFormatter(months, myLocale);
        chart.getXAxis().setValueFormatter(xAxisFormatter);

        // One equally weighted text per month, with weightSum equal to the count, so each profit
        // sits under its month.
        row.setWeightSum(profitList.size());
        for (int i = 0; i < profitList.size(); i++) {
            String text = profitList.get(i);
            TextView view = new TextView(this);
            view.setText(text);
            view.setTypeface(font2);
            view.setTextSize(15);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(colors.get(i));
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
            row.addView(view);
        }
    }

    /**
     * Styles the chart before data is set: no description, no tap highlight or double-tap zoom,
     * bottom x-axis, left y-axis from zero with grid lines, and a bottom centered line legend.
     */
    private void setLineChart(LineChart chart) {
        int size = (int) (getResources().getDimension(R.dimen.text_size_ss) / scale);

        chart.getDescription().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerTapEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);

        chart.setExtraBottomOffset(14);
        chart.setExtraTopOffset(8);
        chart.setExtraRightOffset(8);
        chart.setExtraLeftOffset(8);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Granularity 1 gives one x label per month index; the -0.5 minimum matches the maximum
        // set in setSaleChart.
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setGranularity(1f);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setTextSize(size);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawLabels(true);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setAxisMinimum(0f);

        DecimalAxisValueFormatter leftAxisFormatter = new DecimalAxisValueFormatter(1, myLocale);
        leftAxis.setValueFormatter(leftAxisFormatter);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinimum(0f);

        // Chart fonts are switched only for languages listed by Helper.getLanguages; others keep
        // the chart defaults.
        if (Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage())) {
            xAxis.setTypeface(font2);
            rightAxis.setTypeface(font2);
        }

        Legend legend = chart.getLegend();

        legend.setEnabled(true);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setForm(Legend.LegendForm.LINE);
        legend.setFormSize(8f);
        legend.setXEntrySpace(4f);
        legend.setTextSize(size);

        if (Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage())) {
            legend.setTypeface(font1);
        }

        // Clears any highlight and tells the chart its state changed.
        chart.highlightValue(null);
        chart.notifyDataSetChanged();
    }

    /**
     * Draws a 2-wide line with solid 3-radius circles in the given color, no fill and no
     * highlight, with value text in a darker shade of that color.
     */
    private LineDataSet generateLineDataSet(ArrayList<Entry> values, String name, int color) {
        LineDataSet set = new LineDataSet(values, name);
        set.setColor(color);
        set.setCircleColor(color);
        set.setLineWidth(2f);
        set.setCircleRadius(3f);
        set.setFillAlpha(0);
        set.setFillColor(Color.WHITE);
        set.setHighlightEnabled(false);
        set.setDrawCircleHole(false);
        set.setValueFormatter(new AccountingIValueFormatter(2));
        set.setValueTextColor(Helper.darker(color));
        return set;
    }

    /**
     * Tile for one warehouse type; it inflates the layout into itself and finds its children
     * through the root view.
     */
    public class GridItemView extends FrameLayout {

        private TextView txtProductGroupName;
        private RelativeLayout rowDetail;
        private ImageView checkImage;

        public GridItemView(Context context, int layoutId) {
            super(context);

            ((Activity) context).getLayoutInflater();

            LayoutInflater.from(context).inflate(layoutId, this);

            this.txtProductGroupName = (TextView) this.getRootView().findViewById(R.id.productText);
            this.rowDetail = (RelativeLayout) this.getRootView().findViewById(R.id.rowDetail);
            this.checkImage = (ImageView) this.getRootView().findViewById(R.id.checkImage);
        }

        /**
         * The Thai font is applied only for non-empty text.
         */
        public void display(String text, boolean status) {
            this.txtProductGroupName.setText(text);

            if (!text.isEmpty()) {
                Helper.setFontThai(getContext(), txtProductGroupName, text, R.dimen.text_6);
            }

            display(status);
        }

        /**
         * Selected tiles get filter2_bg, a visible check mark and color14; unselected ones get
         * filter1_bg, no check mark and color24. The click handler calls this directly, so the
         * tapped tile changes without redrawing the grid.
         */
        public void display(boolean status) {
            if (status) {
                this.rowDetail.setBackgroundResource(R.drawable.filter2_bg);
                checkImage.setVisibility(View.VISIBLE);
                this.txtProductGroupName.setTextColor(getColor(R.color.color14));
            } else {
                this.rowDetail.setBackgroundResource(R.drawable.filter1_bg);
                checkImage.setVisibility(View.GONE);
                this.txtProductGroupName.setTextColor(getColor(R.color.color24));
            }
        }
    }

    /**
     * Tile for one aging bucket, showing its weight and aging label.
     */
    public class GridItemView2 extends FrameLayout {

        private TextView txtWeight;
        private TextView txtAging;
        private RelativeLayout rowDetail;

        public GridItemView2(Context context, int layoutId) {
            super(context);

            ((Activity) context).getLayoutInflater();

            LayoutInflater.from(context).inflate(layoutId, this);

            this.txtWeight = (TextView) this.getRootView().findViewById(R.id.weightText);
            this.txtAging = (TextView) this.getRootView().findViewById(R.id.agingText);
            this.rowDetail = (RelativeLayout) this.getRootView().findViewById(R.id.rowDetail);
        }

        public void display(String text, String text2, boolean status) {
            this.txtWeight.setText(text);
            this.txtAging.setText(text2);

            display(status);
        }

        /**
         * Selected tiles get collection1_bg with black weight and color13 label; unselected ones
         * are greyed with collection2_bg and light_gray text.
         */
        public void display(boolean status) {
            if (status) {
                this.rowDetail.setBackgroundResource(R.drawable.collection1_bg);
                this.txtWeight.setTextColor(Color.BLACK);
                this.txtAging.setTextColor(getColor(R.color.color13));
            } else {
                this.rowDetail.setBackgroundResource(R.drawable.collection2_bg);
                this.txtWeight.setTextColor(getColor(R.color.light_gray));
                this.txtAging.setTextColor(getColor(R.color.light_gray));
            }
        }
    }

    /**
     * Serves bucket summaries to the aging grid. selectedPositions is a raw list of Integer
     * positions held by reference, so edits made through getSelectedPositions change what getView
     * draws; setAccountings swaps the summaries without notifying, so callers redraw the grid
     * themselves.
     */
    public class AgingAdapter extends BaseAdapter {

        private Context context;
        private int itemLayoutId;
        private List<Accounting> accountings = null;
        private List selectedPositions = null;

        public AgingAdapter(Context context, int itemLayoutId, List<Accounting> accountings) {
            this.itemLayoutId = itemLayoutId;
            this.context = context;
            this.accountings = accountings;
            this.selectedPositions = new ArrayList();
        }

        @Override
        public int getCount() {
            return this.accountings.size();
        }

        @Override
        public Accounting getItem(int position) {
            return this.accountings.get(position);
        }

        public List getSelectedPositions() {
            return selectedPositions;
        }

        public void setSelectedPositions(List selectedPositions) {
            this.selectedPositions = selectedPositions;
        }

        public void setAccountings(List<Accounting> accountings) {
            this.accountings = accountings;
        }

        public List<Accounting> getAccountings() {
            return accountings;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItemView2 itemView;

            if (convertView == null) {
                itemView = new GridItemView2(this.context, this.itemLayoutId);
            } else {
                itemView = (GridItemView2) convertView;
            }

            Accounting a = accountings.get(position);

            String aginLabel = "";

            // End 0 means "under": start 0 gives "<1". End 99999 means "over": start 181 gives
            // ">180". Otherwise the range reads like "31-60".
            if (a.getEndAging() == 0) {
                aginLabel = "<" + (a.getStartAging() + 1);
            } else if (a.getEndAging() == 99999) {
                aginLabel = ">" + (a.getStartAging() - 1);
            } else {
                aginLabel = a.getStartAging() + "-" + a.getEndAging();
            }
            aginLabel += " ";

            // Unit is day for "D", month for "M", and year for any other condition.
            if (a.getAgingCondition().equals("D")) {
                aginLabel += getString(R.string.day);
            } else if (a.getAgingCondition().equals("M")) {
                aginLabel += getString(R.string.month);
            } else {
                aginLabel += getString(R.string.year);
            }

            // Selection comes from selectedPositions for each position, so recycled tiles always
            // get the style of the position they now show.
            itemView.display(Helper.formatNumber(a.getStockWgh(), myLocale), aginLabel
                    , selectedPositions.contains(Integer.valueOf(position)));

            return itemView;
        }
    }

    /**
     * Serves the warehouse type codes to the warehouse grid, with the same shared
     * selected-positions list as AgingAdapter.
     */
    public class WarehouseAdapter extends BaseAdapter {

        private Context context;
        private int itemLayoutId;
        private List<String> accountings = null;
        private List selectedPositions = null;

        public WarehouseAdapter(Context context, int itemLayoutId, List<String> accountings) {
            this.itemLayoutId = itemLayoutId;
            this.context = context;
            this.accountings = accountings;
            this.selectedPositions = new ArrayList();
        }

        @Override
        public int getCount() {
            return this.accountings.size();
        }

        @Override
        public String getItem(int position) {
            return this.accountings.get(position);
        }

        public List getSelectedPositions() {
            return selectedPositions;
        }

        public void setSelectedPositions(List selectedPositions) {
            this.selectedPositions = selectedPositions;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItemView itemView;

            if (convertView == null) {
                itemView = new GridItemView(this.context, this.itemLayoutId);
            } else {
                itemView = (GridItemView) convertView;
            }

            String type = accountings.get(position), label;

            // "IN" shows the stock_in label; any other code shows stock_ex.
            if (type.equals("IN")) {
                label = getString(R.string.stock_in);
            } else {
                label = getString(R.string.stock_ex);
            }

            itemView.display(label, this.selectedPositions.contains(Integer.valueOf(position)));

            return itemView;
        }
    }

    /**
     * Lists PRICE_Z rows as a date range and a unit price, reusing row views through the tagged
     * holder.
     */
    private class FDEDMM16002Adapter extends ArrayAdapter<Accounting> {

        private Context context;
        private int itemLayoutId;
        private List<Accounting> accountings;

        public FDEDMM16002Adapter(Context context, int itemLayoutId, List<Accounting> accountings) {
            super(context, itemLayoutId, accountings);
            this.itemLayoutId = itemLayoutId;
            this.context = context;
            this.accountings = accountings;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            FDEDMM16002Activity.FDEDMM16002Holder holder = null;

            // New rows inflate against the parent without attaching and store the holder as tag;
            // recycled rows take it back from the tag.
            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(itemLayoutId, parent, false);

                holder = new FDEDMM16002Holder();
                holder.txtDate = (TextView) row.findViewById(R.id.dateText);
                holder.txtPrice = (TextView) row.findViewById(R.id.priceText);

                row.setTag(holder);
            } else {
                holder = (FDEDMM16002Holder) row.getTag();
            }

            Accounting data = accountings.get(position);

            holder.txtDate.setText(dateFormatter.format(data.getStartDate()) + " - " + dateFormatter.format(data.getEndDate()));
            holder.txtPrice.setText(Helper.formatNumber(data.getUnitPrice(), myLocale));

            return row;
        }
    }

    /**
     * Slides viewDetail up from a screen height below to its place over 400 ms, with fillAfter
     * keeping the end position, and shows the dim layer and touch layer. The touch listener
     * returns true for every event so nothing beneath reacts, and closes the panel when a finger
     * lifts.
     */
    public void viewPrice(View view) {
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                height,
                0);
        animate.setDuration(400);
        animate.setFillAfter(true);
        viewDetail.startAnimation(animate);
        viewDetail.setVisibility(View.VISIBLE);
        bgView.setVisibility(View.VISIBLE);
        mainView.setEnabled(false);
        viewTouch.setVisibility(View.VISIBLE);
        viewTouch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    hideDetail();
                }
                return true;
            }
        });
    }

    private void hideDetail() {
        // The running animation is cleared first so the slide down starts from the resting
        // position.
        viewDetail.clearAnimation();
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                0,
                height);
        animate.setDuration(400);
        animate.setFillAfter(true);
        viewDetail.startAnimation(animate);
        bgView.setVisibility(View.GONE);
        // Visibility changes immediately while the animation draws the panel moving off screen;
        // the end listener clears the animation afterwards.
        viewDetail.setVisibility(View.INVISIBLE);
        mainView.setEnabled(true);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewDetail.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void closePrice(View view) {
        hideDetail();
    }

    /**
     * Shows the add panel, focuses the input and asks for the soft keyboard; the touch layer
     * consumes every touch, so the panel closes only through closeAdd or submit.
     */
    public void viewAdd(View view) {
        viewAdd.setVisibility(View.VISIBLE);
        bgView.setVisibility(View.VISIBLE);
        mainView.setEnabled(false);
        viewTouch2.setVisibility(View.VISIBLE);
        editText.requestFocus();
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        viewTouch2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    private void hideAdd() {
        // Clearing the text makes the next open start empty; the keyboard is hidden through the
        // input's window token.
        editText.setText("");
        bgView.setVisibility(View.GONE);
        viewAdd.setVisibility(View.GONE);
        mainView.setEnabled(true);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void closeAdd(View view) {
        hideAdd();
    }

    public void submit(View view) {
        double price;
        try {
            price = Double.parseDouble(editText.getText().toString());
        } catch (NumberFormatException e) {
            // empty or malformed input adds no estimate row
            price = 0;
        }
        LinearLayout layout = (LinearLayout) findViewById(R.id.program_view);
        // Only positive prices are stored and shown: "72.5" adds a row at 72.5, while "0", "-3" or
        // empty input add nothing. Stored prices are rebuilt whenever the selected weight changes.
        if (price > 0) {
            priceEstimateList.add(price);
            layout.addView(setRowEstimate(price));
        }

        hideAdd();

        // Scrolls to the bottom when program_view, at its currently laid-out height, is taller
        // than the screen height minus 400 px; on a 1,920 px screen the threshold is 1,520.
        double addHeight = layout.getHeight();
        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.accounting_scroll);
        if (addHeight > height - 400) {
            scrollView.fullScroll(View.FOCUS_DOWN);
        }
    }

    /**
     * Builds one estimate row from stockWeight and a price: with 1,000 kg, price 80 and a first
     * cost price of 65, sale is 80,000, cost 65,000 and profit 15,000 in a darker green.
     */
    private View setRowEstimate(double price) {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.lv16003_cell, null);

        EstimateHolder holder = new EstimateHolder();

        holder.txt01 = (TextView) v.findViewById(R.id.txt01);
        holder.txt02 = (TextView) v.findViewById(R.id.txt02);
        holder.txt03 = (TextView) v.findViewById(R.id.txt03);
        holder.txt04 = (TextView) v.findViewById(R.id.txt04);

        double totalSale = stockWeight * price;

        holder.txt01.setText(Helper.formatNumber(price, myLocale));
        holder.txt02.setText(Helper.formatNumber(totalSale, myLocale));

        // Without cost rows the cost stays 0 and txt03 keeps its layout text, so profit equals
        // sale.
        double totalCost = 0;
        if (listCost.size() > 0) {
            totalCost = stockWeight * listCost.get(0).getCostPrice();
            holder.txt03.setText(Helper.formatNumber(totalCost, myLocale));
        }

        double totalProfit = totalSale - totalCost;
        holder.txt04.setText(Helper.formatNumber(totalProfit, myLocale));

        // A profit of exactly zero is drawn in the darker red, like a loss.
        if (totalProfit > 0) {
            holder.txt04.setTextColor(Helper.darker(Color.GREEN));
        } else {
            holder.txt04.setTextColor(Helper.darker(Color.RED));
        }

        // Registered so resetListEstimate can remove this view later.
        viewEstimateList.add(v);

        return v;
    }

    /**
     * Removes every current estimate row and re-adds one per stored price, so each row uses the
     * current stockWeight; rows end up at the end of program_view in the order the prices were
     * added.
     */
    private void resetListEstimate() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.program_view);
        for (View v : viewEstimateList) {
            layout.removeView(v);
        }

        viewEstimateList.clear();

        for (Double d : priceEstimateList) {
            layout.addView(setRowEstimate(d));
        }
    }

    /**
     * Shows the overlay and swallows all its touches, but hides its children until data arrives.
     */
    private void setTutorial() {
        RelativeLayout tutorial = (RelativeLayout) findViewById(R.id.tutorialView);
        tutorial.setVisibility(View.VISIBLE);
        tutorial.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        for (int i = 0; i < tutorial.getChildCount(); i++) {
            View v = tutorial.getChildAt(i);
            v.setVisibility(View.GONE);
        }
    }

    private void hideTutorial() {
        // Acts only when the first-run overlay was shown.
        if (!launchedBefore) {
            findViewById(R.id.tutorialView).setVisibility(View.GONE);
        }
    }

    /**
     * Reveals the overlay's children and the start button once the sale data is drawn.
     */
    private void setTutorialVisible() {
        RelativeLayout tutorial = (RelativeLayout) findViewById(R.id.tutorialView);
        for (int i = 0; i < tutorial.getChildCount(); i++) {
            View v = tutorial.getChildAt(i);
            v.setVisibility(View.VISIBLE);
        }
        Button btnStart = (Button) findViewById(R.id.btnStart);
        btnStart.setVisibility(View.VISIBLE);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout tutorial = (RelativeLayout) findViewById(R.id.tutorialView);
                tutorial.setVisibility(View.GONE);

                // The flag goes to this activity's preferences and commit writes it at once; the
                // next onCreate reads it and skips the overlay.
                SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
                editor.putBoolean("launchedFDEDMM16002", true);
                editor.commit();
            }
        });
    }
}
