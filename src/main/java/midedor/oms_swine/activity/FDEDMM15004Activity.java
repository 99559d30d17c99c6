/*
 * Shows a one-day stock analytics dashboard for one organisation. It fetches stock rows from the
 * org's service for the selected date, groups them by report name, and draws one card per report,
 * either as text figures or as MPAndroidChart charts. onCreate reads the program, user, org and
 * date settings from the intent. loadData then issues an asynchronous OkHttp GET whose callback,
 * on the UI thread, rebuilds the analytics list and calls setData to redraw the scroll layout;
 * setData picks a row builder per report name, and each builder styles its chart before filling it
 * with data. dateSelected is shared state: the date picker rewrites it and reloads, and a tap on
 * the channel card posts it with the org code to a second endpoint whose rows are handed to
 * FDEDMM15005Activity.
 */
package midedor.oms_swine.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.AnalyticAxisValueFormatter;
import midedor.oms_swine.custom.AnalyticIValueFormatter;
import midedor.oms_swine.custom.DecimalAxisValueFormatter;
import midedor.oms_swine.custom.DecimalValueFormatter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.custom.PieChartValueFormatter2;
import midedor.oms_swine.model.Analytic;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.StockReport;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in fields that onCreate and the date picker write and that both network loads read.
 * All view work happens on the UI thread, and the OkHttp callbacks reach it through runOnUiThread.
 */
public class FDEDMM15004Activity extends AppCompatActivity {
    //xml application
    private Toolbar mToolbar;
    /**
     * Each load creates a fresh dialog here, and the callbacks of that load dismiss it through
     * this field.
     */
    private ProgressDialog progress;

    //DateTime
    private DatePickerDialog datePickerDialog;
    /**
     * dateFormatter comes from Helper per language and formats the date shown to the user. sdf
     * always gives the eight-digit year, month and day run together, the form that both service
     * requests send.
     */
    private SimpleDateFormat dateFormatter,sdf = new SimpleDateFormat("yyyyMMdd");
    /**
     * Holds the chosen day. setRDay sets it to today and onDateSet replaces it with the picked
     * day.
     */
    private Calendar c1;
    /**
     * Service form of the chosen date. loadData reads it to build the request path and
     * loadChannelDetail reads it for the stockDate field. When the picker is disabled it is the
     * "date" extra exactly as the caller passed it.
     */
    private String dateSelected;
    private EditText dateEtxt;
    /**
     * Read from the intent with getBoolean, so a missing extra gives false. True shows the date
     * row and picker; false hides them and uses the date the caller passed in.
     */
    private Boolean dateEnabled;

    //font path
    private Typeface font1;
    /**
     * font1 is used for chart legends and font2 for axis labels and the date field, both only when
     * the language is in Helper.getLanguages(). fontDecimal is applied to chart value labels in
     * every language.
     */
    private Typeface font2;
    private Typeface fontDecimal;
    /**
     * Captured once in onCreate. Its language code chooses between English and local names in the
     * JSON, decides font and padding choices, and settingLocale re-applies it after configuration
     * changes.
     */
    private Locale myLocale;
    /**
     * program, userId and org are passed through from the intent. program and org are read through
     * their getters without checks, so the caller must supply them.
     */
    private Menu program;
    private String userId;
    private Org org;
    /**
     * One entry per card, in the order setData draws them. Each successful parse of the GET
     * response replaces it.
     */
    private ArrayList<Analytic> analytics = new ArrayList<>();
    /**
     * Display density. Dimension sizes in pixels are divided by it to get the dp sizes that the
     * MPAndroidChart text setters take.
     */
    private float scale = 0;
    /**
     * Palette from colorful(): the app's colorful_0 to colorful_16 resources, then several library
     * templates. setProductGroupChart gives the bar at index i the color at entry i.
     */
    private List<Integer> colors = new ArrayList<>();
    /**
     * Darker shade of each entry of colors, at the same index, made by Helper.darker.
     */
    private List<Integer> colorsDarker = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The class looks up toolbar, tutorialView, rowDate, editDate, program_view and empty by
        // id in this layout, so the layout must provide all of them.
        setContentView(R.layout.activity_fdedmm15002);

        myLocale = getResources().getConfiguration().locale;

        //read intent extras
        Bundle extras = getIntent().getExtras();
        // getExtras() must not be null here. program and org are dereferenced later without
        // checks.
        program = extras.getParcelable("program");
        userId = extras.getString("user");
        dateEnabled = extras.getBoolean("dateEnabled");
        org = extras.getParcelable("org");

        //setting font
        font1 = Typeface.createFromAsset(getAssets(), "fonts/PSL244pro.otf");
        font2 = Typeface.createFromAsset(getAssets(), "fonts/PSL242pro.otf");
        fontDecimal = Typeface.createFromAsset(getAssets(), "fonts/PSL096_ORI.TTF");

        // The display format depends on the language code alone.
        dateFormatter = Helper.getDateFormat(myLocale.getLanguage());
        scale = getResources().getDisplayMetrics().density;

        // colorsDarker is derived from colors, so colors must be built first.
        colors = colorful();
        colorsDarker = colorfulDarker(colors);

        // setToolbar reads org, so it must run after the extras are read.
        setToolbar();

        RelativeLayout layout = this.findViewById(R.id.tutorialView);
        layout.setVisibility(View.GONE);

        LinearLayout dateLayout = this.findViewById(R.id.rowDate);
        // With the picker enabled, setRDay must run before setDateTimeField and loadData. It finds
        // dateEtxt, which onDateSet writes to, and sets dateSelected to today so that the first
        // load has a date.
        if(dateEnabled){
            setRDay();
            setDateTimeField();
            dateLayout.setVisibility(View.VISIBLE);
        } else {
            // Without the picker the date comes straight from the caller and goes into the request
            // path unchanged.
            dateSelected = extras.getString("date");
            dateLayout.setVisibility(View.GONE);
        }

        //load data
        loadData();
    }

    //log screenshots taken of this screen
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
            // Runs through a Handler made while the activity is constructed, so it runs on the
            // main thread. The changed image's URI is resolved to a file path. Only paths that
            // Helper treats as screenshots are logged, tagged with the program's menu code plus
            // "_3".
            String mPath = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            if (Helper.isScreenshotPath(mPath)){
                Helper.setLogScreenShot(FDEDMM15004Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_3");
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits screenshot logging to the time
        // the screen is visible. notifyForDescendants set to true also reports URIs of single
        // images under the external images collection.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration arg0) {
        super.onConfigurationChanged(arg0);
        // Re-applies the locale captured in onCreate, so a configuration change does not switch
        // the language this screen formats with.
        settingLocale();
    }

    public void settingLocale() {
        // Only the locale is set on a fresh Configuration, which is then applied to the
        // application context's resources without display metrics.
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    private void setToolbar(){
        mToolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(mToolbar);
        // The title text goes into the custom toolbar_title view, so the action bar's own title is
        // hidden.
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView txtTitle = mToolbar.findViewById(R.id.toolbar_title);
        txtTitle.setText(org.getOrgName());
        Helper.setFontThai(this, txtTitle, org.getOrgName());
    }

    //set research day
    private void setRDay(){
        // The screen starts on today's date.
        c1 = Calendar.getInstance();

        dateEtxt = this.findViewById(R.id.editDate);
        // font2 is set only for languages listed by Helper.getLanguages(); other languages keep
        // the layout's font.
        if(Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage()))
            dateEtxt.setTypeface(font2);
        // TYPE_NULL stops the soft keyboard from opening, so the date can change only through the
        // picker.
        dateEtxt.setInputType(InputType.TYPE_NULL);
        dateEtxt.setText(dateFormatter.format(c1.getTime()));
        // The shown text and dateSelected are formatted from the same Calendar, which keeps the
        // displayed day and the requested day the same.
        dateSelected = sdf.format(c1.getTime());
    }

    private void setDateTimeField() {
        // The dialog opens on today's date; the listener below handles the pick.
        Calendar newCalendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                c1 = Calendar.getInstance();
                // The picker's month is zero-based, the same convention Calendar.set uses, so it
                // is passed through unchanged. The time of day stays at the current time, and the
                // date-only formats drop it.
                c1.set(year,month,day);

                dateEtxt.setText(dateFormatter.format(c1.getTime()));
                dateSelected = sdf.format(c1.getTime());

                // Every pick starts a new load for that day.
                loadData();
            }

        },newCalendar.get(Calendar.YEAR),newCalendar.get(Calendar.MONTH),newCalendar.get(Calendar.DAY_OF_MONTH));

    }

    /**
     * Has the single View parameter that onClick handlers declared in layout XML use. Call it only
     * when dateEnabled was true, because datePickerDialog is created only then.
     */
    public void showDatePickerDialog(View v) {
        datePickerDialog.show();
    }

    //load data from web
    private void loadData(){
        // Blocks the screen with an indeterminate spinner until the callback dismisses it.
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        String serviceUrl = org.getServiceUrl();
        // Builds a new client for each call, with a 120-second connect timeout and a 100-second
        // read timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        // GET to serviceUrl/FDEDMM1500Analytic02/orgCode/dateSelected. Both values are used as
        // path segments exactly as held.
        Request request = new Request.Builder()
                .url(serviceUrl + "/FDEDMM1500Analytic02/" + org.getOrgCode() + "/" + dateSelected)
                .build();

        // enqueue runs the call on OkHttp worker threads, and both callbacks below run off the UI
        // thread. Every view change is therefore posted through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                FDEDMM15004Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM15004Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Helper.body returns the response text or null. On null this callback stops
                // without touching the views.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                FDEDMM15004Activity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try{
                            // Expects an object whose FDEDMM1500Analytic02Result array holds the
                            // rows. Any other shape throws JSONException, which the catch below
                            // handles.
                            JSONObject json = new JSONObject(responseData);
                            JSONArray jarr  = json.getJSONArray("FDEDMM1500Analytic02Result");

                            // The list is rebuilt on every load, and setData runs on every load, so
                            // a date with no rows shows the empty view, not the previous figures.
                            analytics = new ArrayList<>();
                            // With zero rows no grouping runs, and analytics stays as the empty
                            // list just created.
                            if(jarr.length() > 0){

                                // reports buckets the rows by ReportName and keeps each bucket's
                                // rows in response order.
                                HashMap<String, List<Analytic>> reports = new HashMap<>();
                                //add data into list
                                for(int i = 0; i < jarr.length(); i++){
                                    JSONObject jobj = jarr.getJSONObject(i);
                                    String PlantCode, ReportName, Channel, ChannelNameEng, ChannelNameLoc, ChannelName,
                                            WarehouseType, ProductCategory, ProductCategoryName, AgingCondition,
                                            PG1, PG1NameEng, PG1NameLoc, PG1Name, PG2, PG2NameEng, PG2NameLoc, PG2Name,
                                            LocationCode, LocationNameEng, LocationNameLoc, LocationName;
                                    int StartAging, EndAging, StockQty, StockTarget;
                                    double StockWgh;

                                    // Each key is read with a get method. A row missing any key,
                                    // or holding a non-number where an int or double is read,
                                    // throws JSONException; the catch then skips setData, and the
                                    // cards from the previous load stay on screen.
                                    PlantCode = jobj.getString("PlantCode");
                                    ReportName = jobj.getString("ReportName");
                                    Channel = jobj.getString("Channel");
                                    ChannelNameEng = jobj.getString("ChannelNameEng");
                                    ChannelNameLoc = jobj.getString("ChannelNameLoc");
                                    WarehouseType = jobj.getString("WarehouseType");
                                    ProductCategory = jobj.getString("ProductCategory");
                                    ProductCategoryName = jobj.getString("ProductCategory_Name");
                                    StartAging = jobj.getInt("StartAging");
                                    EndAging = jobj.getInt("EndAging");
                                    AgingCondition = jobj.getString("AgingCondition");
                                    PG1 = jobj.getString("PG1");
                                    PG1NameEng = jobj.getString("PG1NameEng");
                                    PG1NameLoc = jobj.getString("PG1NameLoc");
                                    PG2 = jobj.getString("PG2");
                                    PG2NameEng = jobj.getString("PG2NameEng");
                                    PG2NameLoc = jobj.getString("PG2NameLoc");
                                    StockQty = jobj.getInt("StockQty");
                                    StockWgh = jobj.getDouble("StockWgh");
                                    StockTarget = jobj.getInt("StockTarget");
                                    LocationCode = jobj.getString("LocationCode");
                                    LocationNameEng = jobj.getString("LocationNameEng");
                                    LocationNameLoc = jobj.getString("LocationNameLoc");

                                    // The language code "en" takes the English names and every
                                    // other language takes the local ones. The English and local
                                    // names are both still passed to Analytic alongside the chosen
                                    // one.
                                    if(myLocale.getLanguage().equals("en")){
                                        ChannelName = ChannelNameEng;
                                        PG1Name = PG1NameEng;
                                        PG2Name = PG2NameEng;
                                        LocationName = LocationNameEng;
                                    } else{
                                        ChannelName = ChannelNameLoc;
                                        PG1Name = PG1NameLoc;
                                        PG2Name = PG2NameLoc;
                                        LocationName = LocationNameLoc;
                                    }

                                    Analytic analytic = new Analytic(PlantCode, ReportName, Channel, ChannelNameEng,
                                            ChannelNameLoc, ChannelName, WarehouseType, ProductCategory,
                                            ProductCategoryName, StartAging, EndAging, AgingCondition, PG1,
                                            PG1NameEng, PG1NameLoc, PG1Name, PG2, PG2NameEng, PG2NameLoc, PG2Name,
                                            StockQty, StockWgh, StockTarget, LocationCode, LocationNameEng,
                                            LocationNameLoc, LocationName);

                                    // Get-or-create: the first row with a given name opens its
                                    // list and later rows append to it.
                                    if (!reports.containsKey(ReportName)){
                                        List<Analytic> jsonarr = new ArrayList<>();
                                        jsonarr.add(analytic);
                                        reports.put(ReportName, jsonarr);
                                    } else{
                                        List<Analytic> jsonarr;
                                        jsonarr = reports.get(ReportName);
                                        jsonarr.add(analytic);
                                    }
                                }

                                // The five report kinds are looked up by their StockReport names
                                // and appended in this fixed order, which is the top-to-bottom
                                // order of the cards. Rows whose ReportName matches none of them
                                // are dropped.
                                if(reports.size() > 0){
                                    //A1 Utility
                                    List<Analytic> utilities = reports.get(StockReport.Utility.toString());
                                    if(utilities != null && utilities.size() > 0){
                                        Analytic b = utilities.get(0);
                                        // The utility card keeps all its rows as its sub-list. The
                                        // plant and report fields come from the first row.
                                        Analytic analytic = new Analytic(b.getPlantCode(), b.getPlantName(), b.getReportName(), utilities, 0);
                                        analytics.add(analytic);
                                    }

                                    //A2 Channel
                                    List<Analytic> channels = reports.get(StockReport.Channel2.toString());
                                    if(channels != null && channels.size() > 0){
                                        // Channel rows are grouped by channel code, then collapsed
                                        // into one summary row per channel.
                                        HashMap<String, List<Analytic>> jChannels = new HashMap<>();
                                        for(Analytic channel : channels){
                                            if (!jChannels.containsKey(channel.getChannelCode())){
                                                List<Analytic> jsonarr = new ArrayList<>();
                                                jsonarr.add(channel);
                                                jChannels.put(channel.getChannelCode(), jsonarr);
                                            } else{
                                                List<Analytic> jsonarr;
                                                jsonarr = jChannels.get(channel.getChannelCode());
                                                jsonarr.add(channel);
                                            }
                                        }

                                        List<Analytic> tmpChannels = new ArrayList<>();
                                        for(String key : jChannels.keySet()){
                                            List<Analytic> value = jChannels.get(key);
                                            Analytic tmpChannel = value.get(0);
                                            // Each sum runs over all rows of the channel:
                                            // quantity, weight, and the weight of rows whose
                                            // StartAging is 0. Rows weighing 10 with StartAging 0
                                            // and 5 with StartAging 31 give stockWgh 15 and
                                            // stockWghNoAging 10. Target and seq come from the
                                            // channel's first row.
                                            int stockQty = value.stream().mapToInt(Analytic::getStockQty).sum();
                                            double stockWgh = value.stream().mapToDouble(Analytic::getStockWgh).sum();
                                            double stockWghNoAging = value.stream().filter(a -> a.getStartAging() == 0).mapToDouble(Analytic::getStockWgh).sum();

                                            Analytic analytic = new Analytic(tmpChannel.getPlantCode(), tmpChannel.getPlantName(), tmpChannel.getReportName(),
                                                    tmpChannel.getChannelCode(), tmpChannel.getChannelName(), stockQty, stockWgh, tmpChannel.getStockTarget(), tmpChannel.getSeq(), stockWghNoAging);

                                            tmpChannels.add(analytic);
                                        }

                                        List<Analytic> jChannels2;
                                        // HashMap keys have no fixed order, so the summaries are
                                        // sorted by channel code, descending (o2 compared to o1).
                                        // This also fixes the bar order in setChannelChart.
                                        jChannels2 = tmpChannels.stream().sorted((Analytic o1, Analytic o2) -> o2.getChannelCode().compareTo(o1.getChannelCode())).collect(Collectors.toList());

                                        // One channel card wraps all the sorted summaries, and
                                        // setData makes it taller for each one.
                                        Analytic b = channels.get(0);
                                        Analytic analytic = new Analytic(b.getPlantCode(), b.getPlantName(), b.getReportName(), jChannels2, 1);
                                        analytics.add(analytic);
                                    }

                                    //A3 External stock
                                    List<Analytic> externals = reports.get(StockReport.External.toString());
                                    if(externals != null && externals.size() > 0){
                                        // External rows are kept as they arrive. setExternalChart
                                        // groups them by location and product.
                                        Analytic b = externals.get(0);
                                        Analytic analytic = new Analytic(b.getPlantCode(), b.getPlantName(), b.getReportName(), externals, 2);
                                        analytics.add(analytic);
                                    }

                                    //A4 Aging
                                    List<Analytic> aging = reports.get(StockReport.Aging.toString());
                                    if(aging != null && aging.size() > 0){
                                        // Aging rows are grouped by product category, one card per
                                        // category.
                                        HashMap<String, List<Analytic>> jAging = new HashMap<>();
                                        for(Analytic age : aging){
                                            if (!jAging.containsKey(age.getProductCategory())){
                                                List<Analytic> jsonarr = new ArrayList<>();
                                                jsonarr.add(age);
                                                jAging.put(age.getProductCategory(), jsonarr);
                                            } else{
                                                List<Analytic> jsonarr;
                                                jsonarr = jAging.get(age.getProductCategory());
                                                jsonarr.add(age);
                                            }
                                        }

                                        // TreeSet visits the categories in ascending string order,
                                        // so the cards keep a stable order instead of following
                                        // HashMap order.
                                        for(String key : new TreeSet<>(jAging.keySet())){
                                            List<Analytic> jsonarr;
                                            jsonarr = jAging.get(key);

                                            Analytic b = jsonarr.get(0);
                                            // Each aging card carries its category, which
                                            // setRowAging compares with "C" to choose the title
                                            // and colors.
                                            Analytic analytic = new Analytic(b.getPlantCode(), b.getPlantName(), b.getReportName(), b.getProductCategory(), jsonarr);
                                            analytics.add(analytic);
                                        }
                                    }

                                    //A5 Product group
                                    List<Analytic> products = reports.get(StockReport.ProductGroup.toString());
                                    if(products != null && products.size() > 0){
                                        // Product rows are grouped by PG1, one card per group.
                                        HashMap<String, List<Analytic>> jProducts = new HashMap<>();
                                        for(Analytic product : products){
                                            if (!jProducts.containsKey(product.getProductGroup1())){
                                                List<Analytic> jsonarr = new ArrayList<>();
                                                jsonarr.add(product);
                                                jProducts.put(product.getProductGroup1(), jsonarr);
                                            } else{
                                                List<Analytic> jsonarr;
                                                jsonarr = jProducts.get(product.getProductGroup1());
                                                jsonarr.add(product);
                                            }
                                        }

                                        for(String key : new TreeSet<>(jProducts.keySet())){
                                            List<Analytic> jsonarr;
                                            jsonarr = jProducts.get(key);

                                            Analytic b = jsonarr.get(0);
                                            List<Analytic> jsonarr2;
                                            // Inside a group, rows are sorted by PG2 name in
                                            // ascending, case-sensitive String order.
                                            // setProductGroupChart later sorts them again by
                                            // weight.
                                            jsonarr2 = jsonarr.stream()
                                                    .sorted((Analytic o1, Analytic o2) -> o1.getProductGroup2Name().compareTo(o2.getProductGroup2Name()))
                                                    .collect(Collectors.toList());

                                            Analytic analytic = new Analytic(b.getPlantCode(), b.getPlantName(), b.getReportName(),
                                                    b.getProductGroup1(), b.getProductGroup1Name(), jsonarr2);
                                            analytics.add(analytic);
                                        }
                                    }
                                }
                            }
                            setData();

                            // The dialog is dismissed only after the new cards are built.
                            progress.dismiss();
                        } catch (JSONException e){
                            progress.dismiss();
                            e.printStackTrace();
                            // This runs on the UI thread, so the alert is shown directly.
                            Helper.alert(FDEDMM15004Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    private void setData(){
        LinearLayout scrollLayout = this.findViewById(R.id.program_view);
        // Old cards are removed and the empty view hidden first. A reload therefore replaces
        // everything, and the empty view shows only when this load produced no cards.
        scrollLayout.removeAllViews();
        findViewById(R.id.empty).setVisibility(View.GONE);

        if(analytics.size() > 0){
            for(int i = 0; i < analytics.size(); i++){
                Analytic row = analytics.get(i);
                View subView;
                // Each row is dispatched on its report name; a name that matches none of the five
                // branches adds nothing.
                if(row.getReportName().equals(StockReport.Utility.toString())){
                    // Only the utility report gets a separate title row above its card.
                    subView = setRowTitle(row);
                    scrollLayout.addView(subView);

                    subView = setRowUtility(row);
                    scrollLayout.addView(subView);

                    // The margin is set after addView because a view inflated with a null parent
                    // has no LayoutParams until the LinearLayout assigns its own. The cast to
                    // LinearLayout.LayoutParams relies on that.
                    LayoutParams _params = (LayoutParams) subView.getLayoutParams();
                    _params.setMargins(0, 0, 0, 10);
                    subView.setLayoutParams(_params);
                } else if(row.getReportName().equals(StockReport.Channel2.toString())){
                    subView = setRowChannel(row);
                    LinearLayout itemLayout = subView.findViewById(R.id.analytic_cell);
                    LayoutParams params = (LayoutParams) itemLayout.getLayoutParams();
                    // The inner cell grows with the number of channels: 250 plus 65 per channel,
                    // in pixels, so 4 channels give 510.
                    params.height = 250 + (65 * row.getSubList().size());
                    itemLayout.setLayoutParams(params);

                    scrollLayout.addView(subView);

                    LayoutParams _params = (LayoutParams) subView.getLayoutParams();
                    _params.setMargins(0, 0, 0, 10);
                    subView.setLayoutParams(_params);

                    // Only the channel card responds to taps. A tap fetches the per-channel detail
                    // for the current dateSelected.
                    itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadChannelDetail();
                        }
                    });
                }  else if(row.getReportName().equals(StockReport.External.toString())) {
                    subView = setRowExternal(row);
                    scrollLayout.addView(subView);

                    LayoutParams _params = (LayoutParams) subView.getLayoutParams();
                    _params.setMargins(0, 0, 0, 10);
                    subView.setLayoutParams(_params);
                } else if(row.getReportName().equals(StockReport.Aging.toString())) {
                    subView = setRowAging(row);
                    scrollLayout.addView(subView);

                    LayoutParams _params = (LayoutParams) subView.getLayoutParams();
                    _params.setMargins(0, 0, 0, 10);
                    subView.setLayoutParams(_params);
                } else if(row.getReportName().equals(StockReport.ProductGroup.toString())) {
                    subView = setRowProduct(row);
                    LinearLayout itemLayout = subView.findViewById(R.id.analytic_cell);
                    LayoutParams params = (LayoutParams) itemLayout.getLayoutParams();
                    // Product cards take 220 plus 65 pixels per PG2 bar, so a group with 3
                    // subgroups is 415 pixels tall.
                    params.height = 220 + (65 * row.getSubList().size());
                    itemLayout.setLayoutParams(params);

                    scrollLayout.addView(subView);

                    LayoutParams _params = (LayoutParams) subView.getLayoutParams();
                    _params.setMargins(0, 0, 0, 10);
                    subView.setLayoutParams(_params);
                }
            }
        } else{
            // Reached only when analytics is empty.
            View emptyView = this.findViewById(R.id.empty);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private View setRowTitle(Analytic m){
        // Inflated without a parent; the caller adds it to the scroll layout.
        View subView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.myday_title_cell, null);
        TitleHolder entry = new TitleHolder();

        entry.txtProgramTitle = subView.findViewById(R.id.programTitle);
        entry.iconView = subView.findViewById(R.id.titleImage);
        entry.blackView = subView.findViewById(R.id.textView6);
        entry.linearView = subView.findViewById(R.id.linearView);

        // Shows the icon, hides the textView6 view and sets a white background.
        entry.iconView.setVisibility(View.VISIBLE);
        entry.blackView.setVisibility(View.GONE);
        entry.linearView.setBackgroundColor(getColor(R.color.white));

        // Only the utility report sets a title and an icon here. For any other report the layout's
        // defaults stay.
        if(m.getReportName().equals(StockReport.Utility.toString())){
            entry.txtProgramTitle.setText(getString(R.string.analytic_06));
            entry.iconView.setImageResource(R.mipmap.analytic_01);
        }

        return subView;
    }

    private View setRowUtility(Analytic m){
        LayoutInflater inflater = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Fills nine text fields of analytic_06_cell from the utility rows. An empty sub-list
        // leaves the layout's own text.
        View subView = inflater.inflate(R.layout.analytic_06_cell, null);
        UtilityHolder entry = new UtilityHolder();
        entry.txt01 = subView.findViewById(R.id.txt01);
        entry.txt02 = subView.findViewById(R.id.txt02);
        entry.txt03 = subView.findViewById(R.id.txt03);
        entry.txt04 = subView.findViewById(R.id.txt04);
        entry.txt05 = subView.findViewById(R.id.txt05);
        entry.txt06 = subView.findViewById(R.id.txt06);
        entry.txt07 = subView.findViewById(R.id.txt07);
        entry.txt08 = subView.findViewById(R.id.txt08);
        entry.txt09 = subView.findViewById(R.id.txt09);

        List<Analytic> jSubList = m.getSubList();
        if(jSubList.size() > 0){
            Analytic m1 = jSubList.get(0);
            // The target is taken from the first row only.
            entry.txt01.setText(Helper.formatNumber(m1.getStockTarget(), myLocale));

            //select 2 warehouse type
            List<Analytic> pStock = jSubList.stream().filter(a -> a.getWarehouseType().equals("IN")).collect(Collectors.toList());
            List<Analytic> eStock = jSubList.stream().filter(a -> a.getWarehouseType().equals("EX")).collect(Collectors.toList());

            int target = m1.getStockTarget();
            double pStockQty = pStock.size() > 0 ? pStock.get(0).getStockWgh() : 0;
            double eStockQty = eStock.size() > 0 ? eStock.get(0).getStockWgh() : 0;
            double tStockQty = pStockQty + eStockQty;
            // The gap is the target minus the IN weight, never below 0: target 100 with IN 120
            // gives gap 0, not -20. EX weight does not reduce the gap.
            double gStockQty = target - pStockQty;
            gStockQty = gStockQty < 0 ? 0 : gStockQty;

            double pStockPercent = 0, eStockPercent = 0, pTargetPercent = 0, gTargetPercent = 0;
            // Shares of the total are computed only when the total is positive, so zero stock
            // shows 0% instead of dividing by zero. IN 80 with EX 30 gives a total of 110, an IN
            // share of 72.73% and an EX share of 27.27%.
            if(tStockQty > 0){
                pStockPercent = (100 * pStockQty) / tStockQty;
                eStockPercent = (100 * eStockQty) / tStockQty;
            }

            // Target percentages also need a positive target. With target 100 and IN 80, IN
            // reaches 80% of target and the gap of 20 is 20%. IN above the target gives more than
            // 100%.
            if(target > 0){
                gTargetPercent = (100 * gStockQty) / target;
                pTargetPercent = (100 * pStockQty) / target;
            }

            // Weights and percentages use Helper.formatNumber2 in the screen's locale; the target
            // above uses Helper.formatNumber.
            entry.txt02.setText(Helper.formatNumber2(pStockQty, myLocale));
            entry.txt03.setText(Helper.formatNumber2(pStockPercent, myLocale) + "%");
            entry.txt04.setText(Helper.formatNumber2(pTargetPercent, myLocale) + "%");
            entry.txt05.setText(Helper.formatNumber2(eStockQty, myLocale));
            entry.txt06.setText(Helper.formatNumber2(eStockPercent, myLocale) + "%");
            entry.txt07.setText(Helper.formatNumber2(tStockQty, myLocale));
            entry.txt08.setText(Helper.formatNumber2(gStockQty, myLocale));
            entry.txt09.setText(Helper.formatNumber2(gTargetPercent, myLocale) + "%");
        }

        return subView;
    }

    private View setRowChannel(Analytic m){
        LayoutInflater inflater = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View subView =  inflater.inflate(R.layout.analytic_01_cell, null);
        HorizontalBarHolder entry = new HorizontalBarHolder();

        entry.txtProgramTitle = subView.findViewById(R.id.programTitle);
        entry.mChart = subView.findViewById(R.id.chart1);
        entry.txtMore = subView.findViewById(R.id.txtMore);
        entry.subViewLayout = subView.findViewById(R.id.analytic_cell);

        entry.txtProgramTitle.setText(getString(R.string.analytic_07));
        Helper.setFontThai(this, entry.txtProgramTitle, getString(R.string.analytic_07), R.dimen.text_2);

        entry.txtProgramTitle.setBackground(getDrawable(R.drawable.analytic_bg_view2));
        entry.txtProgramTitle.setTextColor(getColor(R.color.white));
        entry.subViewLayout.setBackgroundColor(getColor(R.color.white));

        // Styling is applied first. setChannelChart then sets the labels, the axis range and the
        // data on the styled chart.
        setHorizontalBarChart(entry.mChart);

        List<Analytic> jSubList = m.getSubList();
        setChannelChart(jSubList, entry.mChart);

        return subView;
    }

    private View setRowExternal(Analytic m){
        LayoutInflater inflater = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View subView =  inflater.inflate(R.layout.analytic_03_cell, null);
        BarHolder entry = new BarHolder();

        entry.txtProgramTitle = subView.findViewById(R.id.programTitle);
        entry.mChart = subView.findViewById(R.id.chart1);
        entry.subViewLayout = subView.findViewById(R.id.analytic_cell);
        entry.txtMore = subView.findViewById(R.id.txtMore);

        entry.txtProgramTitle.setText(getString(R.string.analytic_08));
        Helper.setFontThai(this, entry.txtProgramTitle, getString(R.string.analytic_08), R.dimen.text_2);

        entry.txtProgramTitle.setBackground(getDrawable(R.drawable.analytic_bg_view2));
        entry.txtProgramTitle.setTextColor(getColor(R.color.white));
        entry.subViewLayout.setBackgroundColor(getColor(R.color.white));
        entry.txtMore.setVisibility(View.GONE);

        // The declared BarChart type selects the BarChart overload of setExternalChart.
        setBarChart(entry.mChart);

        List<Analytic> jSubList = m.getSubList();
        setExternalChart(jSubList, entry.mChart);

        return subView;
    }

    private View setRowAging(Analytic m){
        LayoutInflater inflater = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View subView =  inflater.inflate(R.layout.analytic_03_cell, null);
        BarHolder entry = new BarHolder();

        entry.txtProgramTitle = subView.findViewById(R.id.programTitle);
        entry.txtMore = subView.findViewById(R.id.txtMore);
        entry.mChart = subView.findViewById(R.id.chart1);
        entry.subViewLayout = subView.findViewById(R.id.analytic_cell);

        entry.txtProgramTitle.setBackground(getDrawable(R.drawable.analytic_bg_view2));
        entry.txtProgramTitle.setTextColor(getColor(R.color.white));
        entry.subViewLayout.setBackgroundColor(getColor(R.color.white));
        entry.txtMore.setVisibility(View.GONE);

        setBarChart(entry.mChart);

        List<Analytic> jSubList = m.getSubList();
        // Category "C" gets title analytic_09 with colorful_7 and colorful_5. Any other category
        // gets analytic_10 with colorful_4 and colorful_10. The first color is for IN stock and
        // the second for EX stock.
        if(m.getProductCategory().equals("C")){
            entry.txtProgramTitle.setText(getString(R.string.analytic_09));
            Helper.setFontThai(this, entry.txtProgramTitle, getString(R.string.analytic_09), R.dimen.text_2);

            setAgingChart(jSubList, entry.mChart, getColor(R.color.colorful_7), getColor(R.color.colorful_5));
        } else{
            entry.txtProgramTitle.setText(getString(R.string.analytic_10));
            Helper.setFontThai(this, entry.txtProgramTitle, getString(R.string.analytic_10), R.dimen.text_2);

            setAgingChart(jSubList, entry.mChart, getColor(R.color.colorful_4), getColor(R.color.colorful_10));
        }

        return subView;
    }

    private View setRowProduct(Analytic m){
        LayoutInflater inflater = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View subView =  inflater.inflate(R.layout.analytic_01_cell, null);
        HorizontalBarHolder entry = new HorizontalBarHolder();

        entry.txtProgramTitle = subView.findViewById(R.id.programTitle);
        entry.mChart = subView.findViewById(R.id.chart1);
        entry.txtMore = subView.findViewById(R.id.txtMore);
        entry.subViewLayout = subView.findViewById(R.id.analytic_cell);

        // The title is the PG1 name followed by the tons unit string in brackets.
        // Helper.setFontThai is passed the name without the unit.
        entry.txtProgramTitle.setText(m.getProductGroup1Name() + " (" + getString(R.string.tons) + ")");
        Helper.setFontThai(this, entry.txtProgramTitle, m.getProductGroup1Name(), R.dimen.text_2);
        entry.txtProgramTitle.setBackground(getDrawable(R.drawable.analytic_bg_view2));
        entry.txtProgramTitle.setTextColor(getColor(R.color.white));
        entry.subViewLayout.setBackgroundColor(getColor(R.color.white));
        entry.txtMore.setVisibility(View.GONE);

        setHorizontalBarChart(entry.mChart);

        List<Analytic> jSubList = m.getSubList();
        // The HorizontalBarChart overload draws one bar per PG2.
        setProductGroupChart(jSubList, entry.mChart);

        return subView;
    }

    private void setHorizontalBarChart(BarChart chart){
        // getDimension returns pixels, and dividing by density gives dp, the unit the library's
        // text size setters take. A 12dp size at density 2 is 24 px, which comes back as 12. The
        // int cast drops any fraction.
        int textSize = (int)(getResources().getDimension(R.dimen.text_size_ss) / scale);
        // Touch is off entirely, so the chart cannot be panned, zoomed or tapped.
        chart.setTouchEnabled(false);
        chart.getDescription().setEnabled(false);
        chart.setDrawBarShadow(false);
        // Values are drawn past the end of each bar, and the extra right offset of 35 leaves room
        // for the value of the longest bar.
        chart.setDrawValueAboveBar(true);

        chart.setHighlightPerTapEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setPinchZoom(false);
        chart.setDragEnabled(false);
        chart.setExtraRightOffset(35f);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setTextSize(textSize);
        // The x range starts at -0.5 and the data methods end it at count - 0.5. Each bar index
        // then has a full unit, with half a unit of margin at each end.
        xAxis.setAxisMinimum(-0.5f);

        YAxis leftAxis = chart.getAxisLeft();
        // The left value axis is hidden. Values are read from the right axis, which starts at 0
        // and uses DecimalAxisValueFormatter with the screen's locale.
        leftAxis.setEnabled(false);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(true);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(true);
        rightAxis.setAxisMinimum(0f);
        rightAxis.setValueFormatter(new DecimalAxisValueFormatter(0, myLocale));
        rightAxis.setTextSize(textSize);

        // For languages in Helper.getLanguages(), font2 goes on the axis labels and the bottom
        // offset is -10. Other languages keep an offset of 0.
        if(Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage())){
            xAxis.setTypeface(font2);
            rightAxis.setTypeface(font2);

            chart.setExtraBottomOffset(-10f);
        } else{
            chart.setExtraBottomOffset(0f);
        }

        // setFitBars makes the library pad the x range by half a bar width, so the edge bars are
        // not clipped.
        chart.setFitBars(true);

        Legend legend = chart.getLegend();
        legend.setEnabled(true);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setFormSize(8f);
        legend.setXEntrySpace(4f);
        legend.setYOffset(4f);
        // Legend text is one size larger than the axis text.
        legend.setTextSize(textSize + 1);

        if(Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage()))
            legend.setTypeface(font1);
    }

    private void setBarChart(BarChart chart){
        int textSize = (int)(getResources().getDimension(R.dimen.text_size_ss) / scale);
        chart.getDescription().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        chart.setHighlightFullBarEnabled(false);

        chart.setHighlightPerTapEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setPinchZoom(false);
        chart.setHighlightPerDragEnabled(false);

        chart.setExtraBottomOffset(5f);
        chart.setExtraTopOffset(15f);
        chart.setExtraRightOffset(15f);
        chart.setExtraLeftOffset(15f);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // x starts at 0 because groupBars lays out groups from x 0. Centred labels then sit in the
        // middle of each one-unit group.
        xAxis.setAxisMinimum(0);
        xAxis.setGranularity(1f);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(textSize);
        xAxis.setCenterAxisLabels(true);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        // The left axis keeps its grid lines but hides its labels. The data methods later set its
        // granularity to half the largest value, so grid lines are at least that far apart.
        leftAxis.setDrawLabels(false);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinimum(0f);

        if(Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage())){
            xAxis.setTypeface(font2);
            rightAxis.setTypeface(font2);
        }

        Legend legend = chart.getLegend();
        legend.setEnabled(true);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setFormSize(8f);
        legend.setXEntrySpace(4f);
        legend.setTextSize(textSize);

        if(Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage()))
            legend.setTypeface(font1);

        chart.highlightValue(null);
        chart.notifyDataSetChanged();
    }

    /**
     * Styles a pie chart for the PieChart overloads of setChannelChart and setProductGroupChart.
     */
    private void setPieChart(PieChart chart){
        int textSize = (int)(getResources().getDimension(R.dimen.text_size_ss) / scale);
        chart.getDescription().setEnabled(false);
        chart.setHighlightPerTapEnabled(false);

        chart.setExtraBottomOffset(10f);
        chart.setExtraTopOffset(10f);
        chart.setExtraRightOffset(50f);
        chart.setExtraLeftOffset(5f);

        // Slices are shown as percentages of the total, and names on the slices are hidden, so the
        // names appear only in the legend.
        chart.setUsePercentValues(true);
        chart.setEntryLabelColor(Color.BLACK);
        chart.setDrawEntryLabels(false);

        chart.highlightValue(null);
        chart.notifyDataSetChanged();

        Legend legend = chart.getLegend();
        legend.setEnabled(true);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        // The legend is drawn inside the chart area as a vertical list, placed by an x offset of
        // 250 and a y offset of -20. The extra right offset of 50 widens the area it sits in.
        legend.setDrawInside(true);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setXEntrySpace(3f);
        legend.setYEntrySpace(-3f);
        legend.setYOffset(-20f);
        legend.setXOffset(250f);
        legend.setTextSize(textSize);
        if(Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage()))
            legend.setTypeface(font1);
    }

    /**
     * Styles a line chart for the LineChart overload of setExternalChart.
     */
    private void setLineChart(LineChart chart){
        int textSize = (int)(getResources().getDimension(R.dimen.text_size_ss) / scale);

        chart.getDescription().setEnabled(false);
        chart.setDrawGridBackground(false);

        chart.setHighlightPerTapEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setPinchZoom(false);
        chart.setHighlightPerDragEnabled(false);

        // A negative bottom offset of -12 trims space under the axis, and the labels are rotated
        // by -10 degrees.
        chart.setExtraBottomOffset(-12f);
        chart.setExtraTopOffset(15f);
        chart.setExtraRightOffset(15f);
        chart.setExtraLeftOffset(15f);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // x starts at -0.5 so the point at index 0 is not on the edge. setExternalChart ends the
        // range at count - 0.5.
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setGranularity(1f);
        xAxis.setDrawGridLines(true);
        xAxis.setTextSize(textSize);
        xAxis.setLabelRotationAngle(-10);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawLabels(false);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinimum(0f);

        if(Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage())){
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
        legend.setTextSize(textSize);
        if(Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage()))
            legend.setTypeface(font1);

        chart.highlightValue(null);
        chart.notifyDataSetChanged();
    }

    /**
     * One slice per channel summary, with weight as the value and the channel name as the label.
     * generatePieData supplies the colors and the label placement.
     */
    private void setChannelChart(List<Analytic> data, PieChart chart){
        ArrayList<PieEntry> pieEntries = new ArrayList<>();
        for(Analytic a : data){
            PieEntry pieEntry = new PieEntry((float) a.getStockWgh(), a.getChannelName());
            pieEntries.add(pieEntry);
        }

        PieData pieData = generatePieData(pieEntries, "");
        chart.setData(pieData);
    }

    /**
     * For the channel at index i, two bars share position i: the value from getStockWgh0 goes into
     * set3 and the total weight into set2. The Analytic is attached to the total entry as its data
     * object.
     */
    private void setChannelChart(List<Analytic> data, HorizontalBarChart chart){
        ArrayList<BarEntry> yValues2 = new ArrayList<>();
        ArrayList<BarEntry> yValues3 = new ArrayList<>();
        for(int i = 0; i < data.size(); i++){
            Analytic a = data.get(i);
            BarEntry entry2 = new BarEntry(i, (float) a.getStockWgh0());
            yValues3.add(entry2);

            BarEntry entry3 = new BarEntry(i, (float) a.getStockWgh(), a);
            yValues2.add(entry3);
        }

        // Labels are built in the same order as the entries, so label i belongs to bar i.
        List<String> labels = data.stream().map(Analytic::getChannelName).collect(Collectors.toList());
        AnalyticAxisValueFormatter formatter = new AnalyticAxisValueFormatter(labels);
        XAxis xAxis = chart.getXAxis();
        xAxis.setValueFormatter(formatter);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        // set2 holds the totals, in red, labelled more_than_3. set3 is green and labelled
        // less_than_3. Both sit in one BarData without groupBars, so at each index the later set,
        // set3, is drawn over set2 at the same width.
        BarDataSet set2 = generateBarDataSet(yValues2, getString(R.string.more_than_3), getColor(R.color.red));
        set2.setValueTextColor(Color.BLACK);
        set2.setValueTypeface(fontDecimal);
        set2.setValueFormatter(new DecimalValueFormatter(0, false, true));
        BarDataSet set3 = generateBarDataSet(yValues3, getString(R.string.less_than_3), getColor(R.color.green));
        set3.setValueFormatter(new DecimalValueFormatter(-1));
        dataSets.add(set2);
        dataSets.add(set3);

        int textSize = (int)(getResources().getDimension(R.dimen.text_2) / scale);
        BarData barData = new BarData(dataSets);
        barData.setBarWidth(0.8f);
        barData.setValueTextSize(textSize);
        chart.setData(barData);

        // The label count equals the channel count, so every bar gets a label. The axis ends at
        // count - 0.5 to match the -0.5 start from setHorizontalBarChart; 4 channels give a range
        // of -0.5 to 3.5.
        chart.getXAxis().setLabelCount(data.size());
        chart.getXAxis().setAxisMaximum((float)(data.size() - 0.5));

        chart.highlightValue(null);
        chart.notifyDataSetChanged();
    }

    private void setExternalChart(List<Analytic> data, LineChart chart){
        // jlocations maps each location code to its rows and is used only to look up a display
        // name. jproducts groups the same rows by PG1, one line per group.
        HashMap<String, List<Analytic>> jlocations = new HashMap<>();
        for(Analytic location : data){
            if (!jlocations.containsKey(location.getLocationCode())){
                List<Analytic> jsonarr = new ArrayList<>();
                jsonarr.add(location);
                jlocations.put(location.getLocationCode(), jsonarr);
            } else{
                List<Analytic> jsonarr;
                jsonarr = jlocations.get(location.getLocationCode());
                jsonarr.add(location);
            }
        }

        HashMap<String, List<Analytic>> jproducts = new HashMap<>();
        for(Analytic product : data){
            if (!jproducts.containsKey(product.getProductGroup1())){
                List<Analytic> jsonarr = new ArrayList<>();
                jsonarr.add(product);
                jproducts.put(product.getProductGroup1(), jsonarr);
            } else{
                List<Analytic> jsonarr;
                jsonarr = jproducts.get(product.getProductGroup1());
                jsonarr.add(product);
            }
        }

        // Location order for the x axis: rows sorted by weight, heaviest first, with each code
        // kept at its first appearance. Rows A 10, B 50 and A 70 give A, placed by its 70, then B.
        List<String> jLocaKeys = data.stream()
                .sorted((o1, o2) -> Double.compare(o2.getStockWgh(), o1.getStockWgh()))
                .map(Analytic::getLocationCode).distinct().collect(Collectors.toList());

        List<String> xValues = new ArrayList<>();
        ArrayList<ILineDataSet> lineSets = new ArrayList<>();
        // Line colors are color20, then color19, then the library's VORDIPLOM template. The n-th
        // product group takes entry n.
        List<Integer> colorful2 = new ArrayList<>();
        colorful2.add(getColor(R.color.color20));
        colorful2.add(getColor(R.color.color19));
        for(int i : ColorTemplate.VORDIPLOM_COLORS)
            colorful2.add(i);

        int count = 0;
        // Product groups are visited in ascending PG1 order, so line order and colors stay the
        // same across loads.
        for(String productKey : new TreeSet<>(jproducts.keySet())){
            ArrayList<Entry> productValues = new ArrayList<>();

            List<Analytic> elements = jproducts.get(productKey);
            int key = 0;
            // Each group gets one point per location, in jLocaKeys order, with value 0 where the
            // group has no row there, so all lines share the same x positions. Only the first
            // matching row per location is used.
            for(String s : jLocaKeys){
                List<Analytic> subList = elements.stream().filter(r -> r.getLocationCode().equals(s)).collect(Collectors.toList());
                if(subList.size() > 0){
                    Analytic m = subList.get(0);
                    Entry localEntries = new Entry(key, (float) m.getStockWgh());
                    productValues.add(localEntries);
                } else{
                    Entry localEntries = new Entry(key, 0);
                    productValues.add(localEntries);
                }

                // Location names are collected only on the first group's pass. Every pass walks
                // the same keys, which gives one name per x index.
                if(count == 0)
                    xValues.add(jlocations.get(s).get(0).getLocationName());

                key++;
            }

            LineDataSet lineSet = generateLineDataSet(productValues, elements.get(0).getProductGroup1Name(), colorful2.get(count));
            lineSets.add(lineSet);
            count++;
        }

        int textSize = (int)(getResources().getDimension(R.dimen.text_2) / scale);
        LineData lineData = new LineData(lineSets);
        lineData.setValueTypeface(fontDecimal);
        lineData.setValueTextSize(textSize);
        chart.setData(lineData);

        // The left axis step is half the largest single weight: a maximum of 800 gives a step of
        // 400.
        Analytic maxStocks = data.stream().max(Comparator.comparing(Analytic::getStockWgh)).get();
        double step = Math.abs(maxStocks.getStockWgh() / 2);
        chart.getAxisLeft().setGranularity((float)step);

        XAxis xAxis = chart.getXAxis();
        // x ends at count - 0.5 to match the -0.5 start set by setLineChart.
        xAxis.setAxisMaximum((float) (xValues.size() - 0.5));
        xAxis.setValueFormatter(new AnalyticAxisValueFormatter(xValues));
    }

    private void setExternalChart(List<Analytic> data, BarChart chart){
        HashMap<String, List<Analytic>> jlocations = new HashMap<>();
        for(Analytic location : data){
            if (!jlocations.containsKey(location.getLocationCode())){
                List<Analytic> jsonarr = new ArrayList<>();
                jsonarr.add(location);
                jlocations.put(location.getLocationCode(), jsonarr);
            } else{
                List<Analytic> jsonarr;
                jsonarr = jlocations.get(location.getLocationCode());
                jsonarr.add(location);
            }
        }

        HashMap<String, List<Analytic>> jproducts = new HashMap<>();
        for(Analytic product : data){
            if (!jproducts.containsKey(product.getProductGroup1())){
                List<Analytic> jsonarr = new ArrayList<>();
                jsonarr.add(product);
                jproducts.put(product.getProductGroup1(), jsonarr);
            } else{
                List<Analytic> jsonarr;
                jsonarr = jproducts.get(product.getProductGroup1());
                jsonarr.add(product);
            }
        }

        // Same location order as the line version: heaviest row first, duplicates dropped.
        List<String> jLocaKeys = data.stream()
                .sorted((o1, o2) -> Double.compare(o2.getStockWgh(), o1.getStockWgh()))
                .map(Analytic::getLocationCode).distinct().collect(Collectors.toList());

        List<String> xValues = new ArrayList<>();
        ArrayList<IBarDataSet> barSets = new ArrayList<>();

        // Local palette of 16 colors, taken by product-group visit order. Inside this method it
        // hides the colors field.
        List<Integer> colors = new ArrayList<>();
        colors.add(getColor(R.color.pastel_4));
        colors.add(getColor(R.color.colorful_3));
        colors.add(getColor(R.color.colorful_1));
        colors.add(getColor(R.color.colorful_4));
        colors.add(getColor(R.color.colorful_5));
        colors.add(getColor(R.color.colorful_6));
        colors.add(getColor(R.color.colorful_7));
        colors.add(getColor(R.color.colorful_8));
        colors.add(getColor(R.color.colorful_9));
        colors.add(getColor(R.color.colorful_10));
        colors.add(getColor(R.color.colorful_11));
        colors.add(getColor(R.color.colorful_12));
        colors.add(getColor(R.color.colorful_13));
        colors.add(getColor(R.color.colorful_14));
        colors.add(getColor(R.color.colorful_15));
        colors.add(getColor(R.color.colorful_16));

        int productKey = 0;
        // Groups are visited in ascending PG1 order. Each becomes one bar data set with one entry
        // per location, 0 where the group has no row there.
        for(String k : new TreeSet<>(jproducts.keySet())){
            ArrayList<BarEntry> productValues = new ArrayList<>();

            List<Analytic> elements = jproducts.get(k);
            int key = 0;
            for(String s : jLocaKeys){
                List<Analytic> subList = elements.stream().filter(r -> r.getLocationCode().equals(s)).collect(Collectors.toList());
                if(subList.size() > 0){
                    Analytic m = subList.get(0);
                    BarEntry localEntries = new BarEntry(key, (float) m.getStockWgh());
                    productValues.add(localEntries);
                } else{
                    productValues.add(new BarEntry(key, 0));
                }

                // Names come from the first group's pass only, one per location index.
                if(productKey == 0)
                    xValues.add(jlocations.get(s).get(0).getLocationName());

                key++;
            }

            BarDataSet barSet = generateBarDataSet(productValues, elements.get(0).getProductGroup1Name(), colors.get(productKey));
            barSets.add(barSet);
            productKey++;
        }

        int textSize = (int)(getResources().getDimension(R.dimen.text_2) / scale);
        BarData barData = new BarData(barSets);

        XAxis xAxis = chart.getXAxis();
        // With more than one product group the bars are grouped per location. barWidth times the
        // product count plus groupSpace equals 1, so each group fills exactly one x unit. With fewer
        // than 6 locations the bars get thinner: for 3 locations and two products, barWidth = 0.24
        // and groupSpace = 0.52.
        if(jproducts.size() > 1){
            float groupSpace = 0.2f;
            // barSpace and barWidth here are per data set.
            float barSpace = 0f;
            // With 6 or more locations, the bars share 0.8 of each unit: 3 groups get about 0.267
            // each, plus 0.2 of space.
            float barWidth = 0.8f / jproducts.size();
            // (0.4 + 0) * 2 + 0.2 = 1.00 -> interval per "group" for two data sets

            if(xValues.size() < 6){
                barWidth = (float)(xValues.size() * 0.08 * 2 / jproducts.size());
                groupSpace = (1 - (barWidth * jproducts.size()));
            }

            barData.setBarWidth(barWidth);
            barData.setValueTypeface(fontDecimal);
            barData.setValueTextSize(textSize);
            chart.setData(barData);
            // groupBars moves the entries already in the chart, so it runs after setData. Group i
            // then covers x from i to i+1, and the axis ends at the location count.
            chart.groupBars(0f, groupSpace, barSpace);
            xAxis.setAxisMaximum(xValues.size());
        } else{
            // A single product group is not grouped. Bar width is 0.08 per location, so 5
            // locations give 0.4 and 10 give 0.8, and the bars sit on integer x values.
            barData.setBarWidth((float)(xValues.size() * 0.08));
            barData.setValueTypeface(fontDecimal);
            barData.setValueTextSize(textSize);
            chart.setData(barData);

            // Ungrouped bars are centred on integers, so the range becomes -0.5 to count - 0.5 and
            // the label centring from setBarChart is turned off.
            xAxis.setAxisMinimum(-0.5f);
            xAxis.setAxisMaximum((float) (xValues.size() - 0.5));
            xAxis.setCenterAxisLabels(false);
        }

        xAxis.setValueFormatter(new AnalyticAxisValueFormatter(xValues));

        // setRowExternal builds this card only from a non-empty list, so max() finds a row. The
        // left axis step is half the heaviest weight.
        Analytic maxStocks = data.stream().max(Comparator.comparing(Analytic::getStockWgh)).get();

        double step = Math.abs(maxStocks.getStockWgh() / 2);
        chart.getAxisLeft().setGranularity((float)step);

        // Labels tilt 3 more degrees per location: 5 locations give -15 degrees and an extra
        // bottom offset of -22.5.
        int labelRotation = 0 - (xValues.size() * 3);
        xAxis.setLabelRotationAngle(labelRotation);
        chart.setExtraBottomOffset((float) (labelRotation * 1.5));
    }

    private void setAgingChart(List<Analytic> data, BarChart chart, int color1, int color2){
        // Rows are grouped by StartAging. Each bucket becomes one x position, in ascending
        // StartAging order through the TreeSet.
        HashMap<Integer, List<Analytic>> jStartAge = new HashMap<>();
        for(Analytic age : data){
            if (!jStartAge.containsKey(age.getStartAging())){
                List<Analytic> jsonarr = new ArrayList<>();
                jsonarr.add(age);
                jStartAge.put(age.getStartAging(), jsonarr);
            } else{
                List<Analytic> jsonarr;
                jsonarr = jStartAge.get(age.getStartAging());
                jsonarr.add(age);
            }
        }

        //values
        ArrayList<BarEntry> yValues1 = new ArrayList<>();
        ArrayList<BarEntry> yValues2 = new ArrayList<>();
        List<String> xValues = new ArrayList<>();
        int key = 0;
        for(int i : new TreeSet<>(jStartAge.keySet())){
            List<Analytic> elements = jStartAge.get(i);

            // In each bucket the first IN row feeds the stock-in bar and the first EX row the
            // stock-ex bar. A missing kind gets 0, so both lists hold one entry per bucket and
            // stay aligned by index.
            List<Analytic> pStock = elements.stream().filter(a -> a.getWarehouseType().equals("IN")).collect(Collectors.toList());
            List<Analytic> eStock = elements.stream().filter(a -> a.getWarehouseType().equals("EX")).collect(Collectors.toList());
            if(pStock.size() > 0){
                Analytic a = pStock.get(0);
                BarEntry barEntryIn = new BarEntry(key, (float) a.getStockWgh());
                yValues1.add(barEntryIn);
            } else{
                BarEntry barEntryIn = new BarEntry(key, 0);
                yValues1.add(barEntryIn);
            }

            if(eStock.size() > 0){
                Analytic a = eStock.get(0);
                BarEntry barEntryIn = new BarEntry(key, (float) a.getStockWgh(), null);
                yValues2.add(barEntryIn);
            } else{
                BarEntry barEntryIn = new BarEntry(key, 0, null);
                yValues2.add(barEntryIn);
            }

            // The label comes from the bucket's first row. EndAging 0 marks an open lower range,
            // so StartAging 0 gives "<1". EndAging 99999 marks an open upper range, so StartAging
            // 181 gives ">180". Otherwise both bounds are joined, as in "31-60".
            Analytic label = elements.get(0);
            String l;
            if(label.getEndAging() == 0)
                l = "<" + (label.getStartAging() + 1);
            else if(label.getEndAging() == 99999)
                l = ">" + (label.getStartAging() - 1);
            else
                l = label.getStartAging() + "-" + label.getEndAging();

            // AgingCondition "D" appends the day string, "M" the month string, and any other value
            // the year string.
            if(label.getAgingCondition().equals("D"))
                xValues.add(l + " " + getString(R.string.day));
            else if(label.getAgingCondition().equals("M"))
                xValues.add(l + " " + getString(R.string.month));
            else
                xValues.add(l + " " + getString(R.string.year));
            key++;
        }

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        BarDataSet set1 = generateBarDataSet(yValues1, getString(R.string.stock_in), color1);
        BarDataSet set2 = generateBarDataSet(yValues2, getString(R.string.stock_ex), color2);
        set2.setValueFormatter(new AnalyticIValueFormatter(0));
        dataSets.add(set1);
        dataSets.add(set2);

        float groupSpace = 0.2f;
        float barSpace = 0f; // x2 dataset
        float barWidth = 0.4f; // x2 dataset
        // With fewer than 6 buckets each bar is 0.08 wide per bucket: 3 buckets give 0.24 each and
        // groupSpace 1 - 0.48 = 0.52, which keeps each group one unit wide.
        if(xValues.size() < 6){
            barWidth = (float)(xValues.size() * 0.08);
            groupSpace = (1 - (barWidth * 2));
        }
        // (0.4 + 0) * 2 + 0.2 = 1.00 -> interval per "group"

        int textSize = (int)(getResources().getDimension(R.dimen.text_2) / scale);
        BarData barData = new BarData(dataSets);
        barData.setBarWidth(barWidth);
        barData.setValueTypeface(fontDecimal);
        barData.setValueTextSize(textSize);
        chart.setData(barData);

        // Runs after setData and starts at x 0, so group i covers x from i to i+1 and the axis
        // ends at the bucket count.
        chart.groupBars(0, groupSpace, barSpace);

        XAxis xAxis = chart.getXAxis();
        xAxis.setAxisMaximum(xValues.size());
        xAxis.setValueFormatter(new AnalyticAxisValueFormatter(xValues));

        //auto step Y axis;
        Entry maxData1 = yValues2.stream().max(Comparator.comparing(Entry::getY)).get();
        // Both lists hold one entry per bucket, and the caller passes a non-empty list, so max()
        // finds a value. The larger of the two maxima sets the step: maxima of 300 and 500 give
        // 250. At 2 or below, the library's default granularity is kept.
        Entry maxData2 = yValues1.stream().max(Comparator.comparing(Entry::getY)).get();

        double maxValue = maxData1.getY() < maxData2.getY() ? maxData2.getY() : maxData1.getY();
        boolean gapTest = maxValue > 2;
        if(gapTest) {
            double step = Math.abs(maxValue / 2);
            chart.getAxisLeft().setGranularity((float) step);
        }
    }

    /**
     * One slice per PG2 row, with weight as the value and the PG2 name as the label.
     */
    private void setProductGroupChart(List<Analytic> data, PieChart chart){
        ArrayList<PieEntry> pieEntries = new ArrayList<>();
        for(Analytic a : data){
            PieEntry pieEntry = new PieEntry((float) a.getStockWgh(), a.getProductGroup2Name());
            pieEntries.add(pieEntry);
        }

        PieData pieData = generatePieData(pieEntries, "");
        chart.setData(pieData);
    }

    private void setProductGroupChart(List<Analytic> data, HorizontalBarChart chart){
        // Rows are sorted by weight in ascending order, so index 0 is the lightest PG2.
        List<Analytic> datas = data.stream().sorted(Comparator.comparingDouble(Analytic::getStockWgh)).collect(Collectors.toList());

        ArrayList<String> labels = new ArrayList<>();
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        // Each PG2 gets its own data set so it can take its own color from the colors field by
        // index. The legend is disabled at the end, so the empty set labels never show.
        for(int i = 0; i < datas.size(); i++){
            Analytic a = datas.get(i);
            ArrayList<BarEntry> pieEntries = new ArrayList<>();
            BarEntry pieEntry = new BarEntry(i, (float) a.getStockWgh());
            pieEntries.add(pieEntry);

            BarDataSet dataSet = new BarDataSet(pieEntries, "");
            dataSet.setValueTextColor(colors.get(i));
            dataSet.setColors(colors.get(i));
            dataSet.setValueFormatter(new DecimalValueFormatter(2));
            dataSets.add(dataSet);

            // Full-width commas are replaced with ASCII commas before the label is measured.
            String shortedName = a.getProductGroup2Name().replaceAll("，", ",");
            int len = Helper.getLengthString(shortedName);
            // Labels whose Helper.getLengthString measure is over 8 get cut. If the measure is
            // below the character count, the string is cut to length - measure + 8 characters,
            // measured again, cut the same way once more if still over 8, and ".." is appended. A
            // 12-character label measuring 10 is first cut to 10 characters. Otherwise the first 8
            // characters are kept, plus "..".
            if(len > 8){
                String name;
                if(len < shortedName.length()){
                    name = shortedName.substring(0, shortedName.length() - len + 8);
                    len = Helper.getLengthString(name);
                    if(len > 8){
                        name = name.substring(0, name.length() - len + 8);
                        name = name + "..";
                    } else{
                        name = name + "..";
                    }
                } else{
                    name = shortedName.substring(0, 8) + "..";
                }
                labels.add(name);
            } else{
                // Labels measuring 8 or less are left-padded with 10 - measure copies of space.
                // space is two blanks for languages in Helper.getLanguages() and empty otherwise,
                // so only those languages get padding; a measure of 6 gives 8 blanks.
                String spaces = "", space = "";
                if(Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage()))
                    space = "  ";

                int s = 10 - len;
                for(int n = 0; n < s; n++)
                    spaces = spaces + space;

                labels.add(spaces + shortedName);
            }
        }

        int textSize = (int)(getResources().getDimension(R.dimen.text_2) / scale);
        BarData barData = new BarData(dataSets);
        barData.setBarWidth(0.8f);
        barData.setValueTextSize(textSize);
        barData.setValueTypeface(fontDecimal);
        chart.setData(barData);

        AnalyticAxisValueFormatter formatter = new AnalyticAxisValueFormatter(labels);
        XAxis xAxis = chart.getXAxis();
        xAxis.setValueFormatter(formatter);

        // One label per bar, with the range ending at count - 0.5 to match the -0.5 start from
        // setHorizontalBarChart.
        chart.getXAxis().setLabelCount(labels.size());
        chart.getXAxis().setAxisMaximum((float)(labels.size() - 0.5));

        chart.setExtraBottomOffset(10f);
        // Listed languages get a wider left offset of 28, compared with 5, for the padded labels.
        if(Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage()))
            chart.setExtraLeftOffset(28f);
        else
            chart.setExtraLeftOffset(5f);


        chart.getLegend().setEnabled(false);
    }

    /**
     * Wraps a single data set in BarData with bar width 0.8, the decimal font and the text_2 size.
     */
    private BarData generateBarData(ArrayList<BarEntry> values, String name, int color){
        int textSize = (int)(getResources().getDimension(R.dimen.text_2) / scale);
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        BarDataSet d = generateBarDataSet(values, name, color);
        dataSets.add(d);

        BarData data = new BarData(dataSets);
        data.setBarWidth(0.8f);
        data.setValueTypeface(fontDecimal);
        data.setValueTextSize(textSize);
        return data;
    }

    /**
     * Value text is a darker shade of the bar color, from Helper.darker. Callers that need other
     * value formatting replace the formatter after this returns, as setChannelChart does.
     */
    private BarDataSet generateBarDataSet(ArrayList<BarEntry> values, String name, int color){
        BarDataSet d = new BarDataSet(values, name);
        d.setValueTextColor(Helper.darker(color));
        d.setColor(color);
        d.setValueFormatter(new DecimalValueFormatter(0));

        return d;
    }

    /**
     * Lines are 2 wide with solid dots of radius 3. Fill alpha is 0, so no fill shows, and
     * highlighting is off. Values use a darker shade of the line color.
     */
    private LineDataSet generateLineDataSet(ArrayList<Entry> values, String name, int color){
        LineDataSet d = new LineDataSet(values, name);
        d.setColor(color);
        d.setCircleColor(color);
        d.setLineWidth(2f);
        d.setCircleRadius(3f);
        d.setFillAlpha(0);
        d.setFillColor(Color.WHITE);
        d.setHighlightEnabled(false);
        d.setDrawCircleHole(false);
        d.setValueFormatter(new DecimalValueFormatter(0));
        d.setValueTextColor(Helper.darker(color));

        return d;
    }

    /**
     * The color list repeats the five library templates twice and ends with holo blue, and slices
     * take colors by index. Values and names sit outside the slices on leader lines.
     */
    private PieData generatePieData(ArrayList<PieEntry> values, String name){
        PieDataSet dataSet = new PieDataSet(values, name);
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        List<Integer> colorList = new ArrayList<>();
        for(int c : ColorTemplate.VORDIPLOM_COLORS)
            colorList.add(c);
        for(int c : ColorTemplate.JOYFUL_COLORS)
            colorList.add(c);
        for(int c : ColorTemplate.COLORFUL_COLORS)
            colorList.add(c);
        for(int c : ColorTemplate.PASTEL_COLORS)
            colorList.add(c);
        for(int c : ColorTemplate.LIBERTY_COLORS)
            colorList.add(c);
        for(int c : ColorTemplate.VORDIPLOM_COLORS)
            colorList.add(c);
        for(int c : ColorTemplate.JOYFUL_COLORS)
            colorList.add(c);
        for(int c : ColorTemplate.COLORFUL_COLORS)
            colorList.add(c);
        for(int c : ColorTemplate.PASTEL_COLORS)
            colorList.add(c);
        for(int c : ColorTemplate.LIBERTY_COLORS)
            colorList.add(c);
        colorList.add(ColorTemplate.getHoloBlue());
        dataSet.setColors(colorList);

        dataSet.setValueLinePart1OffsetPercentage(80.f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);

        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        int textSize = (int)(getResources().getDimension(R.dimen.text_2) / scale);
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PieChartValueFormatter2());
        data.setValueTextColor(Color.BLACK);
        data.setValueTypeface(fontDecimal);
        data.setValueTextSize(textSize);
        return data;
    }

    /**
     * Seventeen app colors, colorful_0 to colorful_16, then the library templates in order.
     */
    private List<Integer> colorful(){
        List<Integer> colorful2 = new ArrayList<>();
        colorful2.add(getColor(R.color.colorful_0));
        colorful2.add(getColor(R.color.colorful_1));
        colorful2.add(getColor(R.color.colorful_2));
        colorful2.add(getColor(R.color.colorful_3));
        colorful2.add(getColor(R.color.colorful_4));

        colorful2.add(getColor(R.color.colorful_5));
        colorful2.add(getColor(R.color.colorful_6));
        colorful2.add(getColor(R.color.colorful_7));
        colorful2.add(getColor(R.color.colorful_8));
        colorful2.add(getColor(R.color.colorful_9));

        colorful2.add(getColor(R.color.colorful_10));
        colorful2.add(getColor(R.color.colorful_11));
        colorful2.add(getColor(R.color.colorful_12));
        colorful2.add(getColor(R.color.colorful_13));
        colorful2.add(getColor(R.color.colorful_14));
        colorful2.add(getColor(R.color.colorful_15));
        colorful2.add(getColor(R.color.colorful_16));

        for(int i : ColorTemplate.VORDIPLOM_COLORS)
            colorful2.add(i);
        for(int i : ColorTemplate.JOYFUL_COLORS)
            colorful2.add(i);
        for(int i : ColorTemplate.COLORFUL_COLORS)
            colorful2.add(i);
        for(int i : ColorTemplate.PASTEL_COLORS)
            colorful2.add(i);
        for(int i : ColorTemplate.LIBERTY_COLORS)
            colorful2.add(i);

        return colorful2;
    }

    /**
     * Maps each color through Helper.darker, keeping order and size. Inside this method the local
     * c1 hides the Calendar field of the same name.
     */
    private List<Integer> colorfulDarker(List<Integer> colors){
        List<Integer> colorful = new ArrayList<>();

        for(Integer c : colors){
            int c1 = Helper.darker(c);
            colorful.add(c1);
        }

        return colorful;
    }

    private void loadChannelDetail(){
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        String serviceUrl = org.getServiceUrl();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();

        // The request body is {"ListOrgCode": [orgCode], "stockDate": dateSelected}, with the date
        // in the same eight-digit form as the GET path.
        JSONObject postDataParams = null;
        try {
            postDataParams = new JSONObject();
            postDataParams.put("ListOrgCode", new JSONArray().put(org.getOrgCode()));
            postDataParams.put("stockDate", dateSelected);
        }catch (JSONException e){
            e.printStackTrace();
            Helper.alert(this, getString(R.string.error1));
            postDataParams = null;
        }

        RequestBody body = RequestBody.create(JSON, postDataParams.toString());
        // POST to serviceUrl/FDEDMM1500Analytic03Channel, with 120-second connect, write and read
        // timeouts.
        Request request = new Request.Builder()
                .url(serviceUrl + "/FDEDMM1500Analytic03Channel")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                FDEDMM15004Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM15004Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                FDEDMM15004Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The dialog is dismissed before parsing here, while loadData
                            // dismisses it after drawing.
                            progress.dismiss();
                            JSONObject json = new JSONObject(responseData);
                            // Rows come from FDEDMM1500Analytic03ChannelResult. A missing key in
                            // any row throws JSONException, which the catch below handles.
                            JSONArray jarr = json.getJSONArray("FDEDMM1500Analytic03ChannelResult");

                            ArrayList<Analytic>channels = new ArrayList<>();
                            if(jarr.length() > 0){
                                //add data into list
                                for(int i = 0; i < jarr.length(); i++){
                                    JSONObject jobj = jarr.getJSONObject(i);
                                    String PlantCode, Channel, ChannelNameEng, ChannelNameLoc, ChannelName, AgingCondition,
                                            PG1, PG1NameEng, PG1NameLoc, PG1Name, PG2, PG2NameEng, PG2NameLoc, PG2Name;
                                    int StartAging, EndAging, StockQty;
                                    double StockWgh;

                                    PlantCode = jobj.getString("PlantCode");
                                    Channel = jobj.getString("Channel");
                                    ChannelNameEng = jobj.getString("ChannelNameEng");
                                    ChannelNameLoc = jobj.getString("ChannelNameLoc");
                                    StartAging = jobj.getInt("StartAging");
                                    EndAging = jobj.getInt("EndAging");
                                    AgingCondition = jobj.getString("AgingCondition");
                                    PG1 = jobj.getString("PG1");
                                    PG1NameEng = jobj.getString("PG1NameEng");
                                    PG1NameLoc = jobj.getString("PG1NameLoc");
                                    PG2 = jobj.getString("PG2");
                                    PG2NameEng = jobj.getString("PG2NameEng");
                                    PG2NameLoc = jobj.getString("PG2NameLoc");
                                    StockQty = jobj.getInt("StockQty");
                                    StockWgh = jobj.getDouble("StockWgh");

                                    // "en" takes the English names and any other language the
                                    // local ones, as in loadData. Location, report and target
                                    // fields are not read here.
                                    if(myLocale.getLanguage().equals("en")){
                                        ChannelName = ChannelNameEng;
                                        PG1Name = PG1NameEng;
                                        PG2Name = PG2NameEng;
                                    } else{
                                        ChannelName = ChannelNameLoc;
                                        PG1Name = PG1NameLoc;
                                        PG2Name = PG2NameLoc;
                                    }

                                    Analytic analytic = new Analytic(PlantCode, Channel, ChannelName, StartAging, EndAging,
                                            AgingCondition, PG1, PG1Name, PG2, PG2Name, StockQty, StockWgh);
                                    channels.add(analytic);
                                }

                                // The next screen opens only when at least one row came back; an
                                // empty result only closes the dialog. BuGroupName is cleared on
                                // this screen's own org object before it is put into the intent.
                                org.setBuGroupName("");
                                Intent undeliver = new Intent(FDEDMM15004Activity.this, FDEDMM15005Activity.class);
                                undeliver.putExtra("program", program);
                                undeliver.putExtra("user", userId);
                                undeliver.putExtra("org", org);
                                // The rows travel as a parcelable list, which
                                // putParcelableArrayListExtra requires, so Analytic must be
                                // Parcelable.
                                undeliver.putParcelableArrayListExtra("analytics", channels);
                                FDEDMM15004Activity.this.startActivity(undeliver);
                            }

                        } catch (JSONException e){
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM15004Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Plain holders that group the views of one inflated card. A new holder is made for each card
     * and is not kept.
     */
    static class TitleHolder {
        TextView txtProgramTitle;
        TextView blackView;
        ImageView iconView;
        LinearLayout linearView;
    }

    /**
     * setRowUtility fills these in order with target, IN weight, IN share, IN of target, EX
     * weight, EX share, total, gap, and gap of target.
     */
    static class UtilityHolder{
        TextView txt01, txt02, txt03, txt04, txt05, txt06, txt07, txt08, txt09;
    }

    /**
     * Views of a card with a pie chart title, chart and cell layout.
     */
    static class PieHolder{
        TextView txtProgramTitle;
        PieChart mChart;
        LinearLayout subViewLayout;
    }

    static class BarHolder{
        TextView txtProgramTitle, txtMore;
        BarChart mChart;
        LinearLayout subViewLayout;
    }

    static class HorizontalBarHolder{
        TextView txtProgramTitle, txtMore;
        HorizontalBarChart mChart;
        LinearLayout subViewLayout;
    }

    static class LineHolder{
        TextView txtProgramTitle;
        LineChart mChart;
        LinearLayout subViewLayout;
    }
}
