/*
 * Shows stock analytics for a business-unit group on a chosen stock date. onCreate reads the menu,
 * user, group and org list from the intent extras, sets up the toolbar and date field, and calls
 * loadData. loadData posts one JSON request per distinct service URL. Its DispatchGroup notify
 * runnable folds the returned rows into one wrapper Analytic per report type in the analytics
 * field, and setData draws those as chart rows. c1 holds the selected date: picking a date
 * replaces it and reloads, and the detail screens opened from row taps receive it or data fetched
 * for it.
 */
package midedor.oms_swine.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.AnalyticAxisValueFormatter;
import midedor.oms_swine.custom.AnalyticIValueFormatter;
import midedor.oms_swine.custom.DecimalAxisValueFormatter;
import midedor.oms_swine.custom.DecimalValueFormatter;
import midedor.oms_swine.custom.DispatchGroup;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.custom.PieChartValueFormatter2;
import midedor.oms_swine.model.Analytic;
import midedor.oms_swine.model.BuGroup;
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
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FDEDMM15002Activity extends AppCompatActivity {

    /**
     * program, userId, buGroup and orgsBu come from the intent extras in onCreate and are
     * forwarded to the detail screens. orgsBu also decides how many requests loadData and
     * loadChannelDetail send, one per distinct service URL. It also supplies the plant name and
     * seq for each parsed row whose PlantCode matches an org.
     */
    private Menu program;
    private String userId;
    private BuGroup buGroup;
    private ArrayList<Org> orgsBu = new ArrayList<>();

    private Toolbar mToolbar;
    /**
     * Reset to an empty list at the start of every loadData. The notify runnable appends at most
     * one wrapper per report, in the order channel, freeze/ex, target, aging, product group, and
     * setData renders rows in this list order.
     */
    private ArrayList<Analytic> analytics = new ArrayList<>();
    /**
     * Selected stock date, set to now by setRDay and replaced on each date pick. loadData,
     * loadChannelDetail, the plant-row taps and the tutorial all format it, so it must be set
     * before loadData first runs.
     */
    private Calendar c1;
    private EditText dateEtxt;
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog datePickerDialog;
    private ProgressDialog progress;
    private Locale myLocale;
    /**
     * Screen density from onCreate. Chart text sizes divide a pixel dimension by it to get a
     * density-independent size, e.g. a 24 px dimension at density 2 gives 12.
     */
    private float scale = 0;
    private Typeface font1, font2, fontDecimal;
    /**
     * Read from this activity's preferences in onCreate. While it is false, setData uses the first
     * channel row's height to place the tutorial pointer.
     */
    private boolean launchedBefore;
    /**
     * Aging rows keyed by ProductCategory. Each successful response resets it to an empty map, the
     * notify runnable refills it from the aging rows, and setData reads it again to build the data
     * each aging row passes to its detail screen.
     */
    private HashMap<String, List<Analytic>> groupCate;

    /**
     * Filled in onCreate with seventeen palette colors, plus darker versions at the same indices
     * in colorsDarker. setProductGroupChart cycles bar colors through indices 0 to 16 and takes
     * the value text color from the darker list at the same index.
     */
    private List<Integer> colors = new ArrayList<>();
    private List<Integer> colorsDarker = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm15002);

        myLocale = getResources().getConfiguration().locale;

        // Extras are read without a null check, so the caller must supply program, user, buGroup
        // and orgsBu. orgsBu replaces the empty list the field starts with.
        Bundle bundle = getIntent().getExtras();
        program = bundle.getParcelable("program");
        userId = bundle.getString("user");
        buGroup = bundle.getParcelable("buGroup");
        orgsBu = bundle.getParcelableArrayList("orgsBu");

        font1 = Typeface.createFromAsset(this.getAssets(), "fonts/PSL244pro.otf");
        font2 = Typeface.createFromAsset(this.getAssets(), "fonts/PSL242pro.otf");
        fontDecimal = Typeface.createFromAsset(this.getAssets(), "fonts/PSL096_ORI.TTF");
        // The display format depends on the locale's language code. Requests and detail screens
        // use a fixed yyyyMMdd format instead.
        dateFormatter = Helper.getDateFormat(myLocale.getLanguage());
        scale = getResources().getDisplayMetrics().density;

        // Built once here, before any chart is drawn, because setProductGroupChart indexes into
        // both lists.
        colors = colorful();
        colorsDarker = colorfulDarker(colors);

        // Order matters: fonts, dateFormatter and the palette are ready before setRDay formats
        // today's date into c1. c1 must be set before loadData formats it for the request.
        setToolbar();
        setRDay();
        setDateTimeField();
        loadData();

        // getPreferences storage belongs to this activity, so the launchedFDEDMM15002 flag
        // committed by the tutorial's start button is read back here on later launches.
        SharedPreferences pref = this.getPreferences(Context.MODE_PRIVATE);
        launchedBefore = pref.getBoolean("launchedFDEDMM15002", false);
        if (!launchedBefore) setTutorial();

    }

    /**
     * Watches MediaStore image changes while the screen is started, since it is registered in
     * onStart and removed in onStop. When the changed item resolves to a screenshot path, one log
     * call is made with the first org's code and the menu code suffixed _1. Nothing is logged
     * while orgsBu is empty.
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
            //Get all the information about the file from external content
            String path = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            //Check whether the file is a screenshot. It will return true if it is a screenshot.
            if (Helper.isScreenshotPath(path) && orgsBu.size() > 0) {
                Helper.setLogScreenShot(FDEDMM15002Activity.this, program.getAuthenService(), orgsBu.get(0).getOrgCode(), program.getMenuCode() + "_1");
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        Uri uriExternal = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // notifyForDescendants is true, so a change to any single image under the external images
        // collection also reaches onChange with that item's URI.
        getContentResolver().registerContentObserver(uriExternal, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so each start and stop cycle adds and removes
        // the observer exactly once.
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * Reapplies the locale captured in onCreate after a configuration change, so application
     * resources keep the language the screen started with rather than the new configuration's
     * language.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    public void settingLocale() {
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    private void setToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        // The toolbar title shows the BU group description, and Helper.setFontThai is given the
        // same text.
        title.setText(buGroup.getDescName());
        Helper.setFontThai(this, title, buGroup.getDescName());
    }

    /**
     * TYPE_NULL keeps the soft keyboard from opening on the date field, so the shown date follows
     * c1 and changes only through the picker. The custom font is applied only when the locale's
     * language is in Helper.getLanguages().
     */
    private void setRDay() {
        c1 = Calendar.getInstance();
        dateEtxt = (EditText) findViewById(R.id.editDate);
        List<String> langs = Arrays.asList(Helper.getLanguages());
        if (langs.contains(myLocale.getLanguage())) dateEtxt.setTypeface(font2);
        dateEtxt.setInputType(InputType.TYPE_NULL);
        dateEtxt.setText(dateFormatter.format(c1.getTime()));
    }

    /**
     * The dialog always opens on today's date, not on c1.
     */
    private void setDateTimeField() {
        Calendar currentDate = Calendar.getInstance();
        // On a pick, c1 is rebuilt from the current time with year, month and day replaced. Month
        // is zero-based, as both DatePicker and Calendar.set use. The text field is refreshed and
        // loadData reloads every report for the new date.
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                c1 = Calendar.getInstance();
                c1.set(year, month, dayOfMonth);
                dateEtxt.setText(dateFormatter.format(c1.getTime()));
                loadData();
            }

        }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE));
    }

    /**
     * The public View-taking signature fits an android:onClick handler. It only shows the dialog
     * built in setDateTimeField.
     */
    public void showDatePickerDialog(View v) {
        datePickerDialog.show();
    }

    /**
     * Reloads every report for c1 and rebuilds the screen. analytics and result start empty. Each
     * service URL gets one DispatchGroup enter and one POST. Responses add their rows to result,
     * and the runnable given to group.notify turns result into wrapper Analytics and calls
     * setData.
     */
    private void loadData() {
        // The server receives the date as yyyyMMdd digits, whatever display format dateFormatter
        // uses.
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
        String stockDate = s.format(c1.getTime());

        // A new indeterminate spinner for each load. The notify runnable dismisses it after
        // setData.
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        analytics = new ArrayList<>();
        // Shared by every callback of this load and keyed by the ReportName field. All writes
        // happen inside runOnUiThread, so this HashMap is only touched from the main thread.
        HashMap<String, List<Analytic>> result = new HashMap<String, List<Analytic>>();

        DispatchGroup group = new DispatchGroup();
        // Orgs are grouped by service URL so that each backend gets a single request listing all
        // of its org codes. Example: three orgs on URL X and one on URL Y give two POSTs, the
        // first with three codes.
        Map<String, List<Org>> reGroppedByService = orgsBu.stream()
                .collect(Collectors.groupingBy(Org::getServiceUrl));
        for (String url : reGroppedByService.keySet()) {
            List<Org> orgs = reGroppedByService.get(url);
            group.enter();

            // Every org in this group shares the same service URL, so the first one stands for
            // all.
            String url2 = orgs.get(0).getServiceUrl();
            OkHttpClient client = null;
            MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
            String sb = "";
            String com = "";
            org.json.JSONObject json = null;

            try {
                client = new OkHttpClient.Builder()
                        .connectTimeout(120L, TimeUnit.SECONDS)
                        .writeTimeout(120L, TimeUnit.SECONDS)
                        .readTimeout(120L, TimeUnit.SECONDS)
                        .build();

                // Builds a comma-joined list of single-quoted codes. com is empty before the first
                // code and a comma after it, so codes A1 and B2 give 'A1','B2'.
                for (int i = 0; i < orgs.size(); i++) {
                    sb += com;
                    sb += "'" + orgs.get(i).getOrgCode() + "'";
                    com = ",";
                }
                // org.json accepts single-quoted strings, so this parses into an object with a
                // ListOrgCode array and a stockDate string.
                json = new JSONObject("{'ListOrgCode':[" + sb + "], 'stockDate':'" + stockDate + "'}");
            } catch (JSONException e) {
                e.printStackTrace();
                Helper.alert(this, getString(R.string.error1));
            }

            // The body is sent as UTF-8 JSON to the service URL plus /FDEDMM1500Analytic01. The
            // reply may mix rows of several reports, told apart by their ReportName field.
            RequestBody body = RequestBody.create(MEDIA_TYPE, json.toString());
            Request request = null;
            request = new Request.Builder()
                    .url(url2 + "/FDEDMM1500Analytic01")
                    .post(body)
                    .build();
            // enqueue runs the call on an OkHttp worker thread, and both callbacks run off the
            // main thread. UI work and writes to result are therefore posted with runOnUiThread.
            client.newCall(request).enqueue(new okhttp3.Callback () {

                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    e.printStackTrace();
                    group.leave();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Helper.alert(FDEDMM15002Activity.this, getString(R.string.error1));
                        }
                    });

                }

                @Override
                public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException {
                    // Helper.body turns the response into text. When it returns null, this
                    // callback ends here without adding anything to result.
                    final String responseData = Helper.body(call, response, this);
                    if (responseData == null) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // FDEDMM1500Analytic01Result holds the row array. A missing key or
                                // a field of the wrong type throws JSONException, which the catch
                                // below handles by leaving the group and showing an alert.
                                JSONObject jsonObject = new JSONObject(responseData);
                                JSONArray data = jsonObject.getJSONArray("FDEDMM1500Analytic01Result");

                                groupCate = new HashMap<>();
                                if( data.length() > 0) {
                                    // seq is declared outside the row loop. A row whose PlantCode
                                    // matches no org keeps plantName NA and reuses the seq of the
                                    // previous row, or 0 for the first row.
                                    int seq = 0;
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject obj = data.getJSONObject(i);
                                        String plantCode = obj.getString("PlantCode");
                                        String reportName = obj.getString("ReportName");
                                        String channel = obj.getString("Channel");
                                        String channelNameEng = obj.getString("ChannelNameEng");
                                        String channelNameLoc = obj.getString("ChannelNameLoc");
                                        String warehouseType = obj.getString("WarehouseType");
                                        String productCategory = obj.getString("ProductCategory");
                                        String productCategoryName = obj.getString("ProductCategory_Name");
                                        int startAging = obj.getInt("StartAging");
                                        int endAging = obj.getInt("EndAging");
                                        String agingCondition = obj.getString("AgingCondition");
                                        String pg1 = obj.getString("PG1");
                                        String pg1NameEng = obj.getString("PG1NameEng");
                                        String pg1NameLoc = obj.getString("PG1NameLoc");
                                        String pg2 = obj.getString("PG2");
                                        String pg2NameEng = obj.getString("PG2NameEng");
                                        String pg2NameLoc = obj.getString("PG2NameLoc");
                                        int StockQty = obj.getInt("StockQty");
                                        double StockWgh = obj.getDouble("StockWgh");
                                        int StockTarget = obj.getInt("StockTarget");

                                        String plantName = "NA";
                                        String channelName = channelNameEng;
                                        String pg1Name = pg1NameEng;
                                        String pg2Name = pg2NameEng;
                                        // Only the language code en selects the English channel
                                        // and product-group names; every other locale gets the
                                        // local names. Both language variants are still stored in
                                        // the model.
                                        if (myLocale.getLanguage().equals("en")) {
                                            channelName = channelNameEng;
                                            pg1Name = pg1NameEng;
                                            pg2Name = pg2NameEng;
                                        } else {
                                            channelName = channelNameLoc;
                                            pg1Name = pg1NameLoc;
                                            pg2Name = pg2NameLoc;
                                        }

                                        // plant name and seq come from the matching org in orgsBu
                                        List<Org> orgList = orgsBu.stream().filter(v -> v.getOrgCode().equals(plantCode)).collect(Collectors.toList());
                                        if (orgList.size() > 0) {
                                            Org org = orgList.get(0);
                                            // FreezeEx, Target and Aging rows get the org's short
                                            // name; every other report gets the full org name.
                                            if (reportName.equals(StockReport.FreezeEx.toString()) ||
                                                    reportName.equals(StockReport.Target.toString()) ||
                                                    reportName.equals(StockReport.Aging.toString()))
                                                plantName = org.getShortName();
                                            else
                                                plantName = org.getOrgName();
                                            seq = org.getSeq();
                                        }

                                        // Each model carries the raw codes, both language variants
                                        // and the chosen names, the aging band, quantity, weight,
                                        // target and the plant's seq, so later grouping can key on
                                        // any of them.
                                        Analytic model = new Analytic(plantCode, plantName, reportName, channel, channelNameEng, channelNameLoc, channelName
                                                , warehouseType, productCategory, productCategoryName, startAging, endAging, agingCondition,
                                                pg1, pg1NameEng, pg1NameLoc, pg1Name, pg2, pg2NameEng, pg2NameLoc, pg2Name, StockQty, StockWgh, StockTarget, seq);

                                        // Rows are bucketed by ReportName in arrival order. Within
                                        // one report, the rows of each service stay together, and
                                        // the services follow the order in which their callbacks
                                        // ran.
                                        if (!result.containsKey(reportName)) {
                                            List<Analytic> list = new ArrayList<>();
                                            list.add(model);
                                            result.put(reportName, list);
                                        } else {
                                            result.get(reportName).add(model);
                                        }
                                    }
                                }
                                group.leave();
                            }catch (JSONException e) {
                                e.printStackTrace();
                                group.leave();
                                Helper.alert(FDEDMM15002Activity.this, getString(R.string.error1));
                            }
                        }
                    });

                }
            });
        }

        // The runnable reads result in a fixed order, so analytics always gets channel first and
        // product group last. Any report with no rows is skipped. It then renders through setData
        // and closes the spinner.
        group.notify(new Runnable() {
            @Override
            public void run() {
                if(result.size() > 0) {
                    // Channel step one: one synthetic plant row coded total is appended per
                    // channel code, with channels visited in sorted order. Each carries the
                    // quantity and weight summed over all plants, the StartAging 0 weight as wgh0,
                    // seq 0 and the first row's target. Example: channel 10 with rows of 100
                    // (StartAging 0) and 40 (StartAging 30) gives a total of 140 and a wgh0 of
                    // 100.
                    List<Analytic> list = result.get(StockReport.Channel.toString());
                    if (list != null && list.size() > 0) {
                        HashMap<String, List<Analytic>> mapChannel = new HashMap<>();
                        for (Analytic model : list) {
                            if (!mapChannel.containsKey(model.getChannelCode())) {
                                List<Analytic> tmp = new ArrayList<>();
                                tmp.add(model);
                                mapChannel.put(model.getChannelCode(), tmp);
                            } else{
                                mapChannel.get(model.getChannelCode()).add(model);
                            }
                        }
                        for (String channel : new TreeSet<String>(mapChannel.keySet())) {
                            List<Analytic> modelChannels = mapChannel.get(channel);
                            Analytic tmp = modelChannels.get(0);
                            int qty = modelChannels.stream().mapToInt(Analytic::getStockQty).sum();
                            double wgh = modelChannels.stream().mapToDouble(Analytic::getStockWgh).sum();
                            double wgh0 = modelChannels.stream().filter(v -> v.getStartAging() == 0).mapToDouble(Analytic::getStockWgh).sum();
                            // The total row is added to the same list held in result, so the plant
                            // grouping below treats total as one more plant code.
                            list.add(new Analytic("total", getString(R.string.total), tmp.getReportName(), tmp.getChannelCode(), tmp.getChannelName(), qty, wgh, tmp.getStockTarget(), 0, wgh0));
                        }

                        // Channel step two: rows, the totals included, are grouped by plant code,
                        // then by channel code within each plant, and summed again, so each plant
                        // has one entry per channel.
                        HashMap<String, List<Analytic>> mapPlant = new HashMap<>();
                        for (Analytic model : list) {
                            if (!mapPlant.containsKey(model.getPlantCode())) {
                                List<Analytic> tmp = new ArrayList<>();
                                tmp.add(model);
                                mapPlant.put(model.getPlantCode(), tmp);
                            }else{
                                mapPlant.get(model.getPlantCode()).add(model);
                            }
                        }
                        List<Analytic> mapAnalytic = new ArrayList<>();
                        for (String plant: mapPlant.keySet()) {
                            List<Analytic> mapChannelCode = mapPlant.get(plant);
                            Analytic tmpChannelCode = mapChannelCode.get(0);

                            List<Analytic> tmpChannelDesc = new ArrayList<>();
                            HashMap<String, List<Analytic>> mapChannelResult = new HashMap<>();
                            for (Analytic model : mapChannelCode) {
                                if (!mapChannelResult.containsKey(model.getChannelCode())) {
                                    List<Analytic> items = new ArrayList<>();
                                    items.add(model);
                                    mapChannelResult.put(model.getChannelCode(), items);
                                }else{
                                    mapChannelResult.get(model.getChannelCode()).add(model);
                                }
                            }

                            for (String desc: mapChannelResult.keySet()) {
                                List<Analytic> mapChannelDesc = mapChannelResult.get(desc);
                                // Names, target and seq come from the first row in each group,
                                // while qty, wgh and wgh0 are sums. Example: plant P1 with two
                                // channel-10 rows weighing 30 and 20 becomes one entry of 50.
                                Analytic tmpDesc = mapChannelDesc.get(0);
                                int qty = mapChannelDesc.stream().mapToInt(Analytic::getStockQty).sum();
                                double wgh = mapChannelDesc.stream().mapToDouble(Analytic::getStockWgh).sum();
                                double wgh0 = mapChannelDesc.stream().filter(v->v.getStartAging() == 0).mapToDouble(Analytic::getStockWgh).sum();

                                // case report for plant = total (all plants)
                                if(tmpDesc.getPlantCode().equals("total"))
                                    wgh0 = tmpDesc.getStockWgh0();

                                tmpChannelDesc.add(new Analytic(tmpDesc.getPlantCode(), tmpDesc.getPlantName(), tmpDesc.getReportName(), tmpDesc.getChannelCode()
                                        , tmpDesc.getChannelName(), qty, wgh, tmpDesc.getStockTarget(), tmpDesc.getSeq(), wgh0));
                            }

                            // Within a plant, channel entries are ordered by channel code
                            // descending, and setRowChannel places bars at indexes in this order.
                            tmpChannelDesc.sort((o1, o2) -> o2.getChannelCode().compareTo(o1.getChannelCode()));


                            // One Analytic per plant, holding its per-channel entries. setData
                            // draws each as a separate chart row.
                            mapAnalytic.add(new Analytic(tmpChannelCode.getPlantCode(), tmpChannelCode.getPlantName()
                                    , tmpChannelCode.getReportName(), tmpChannelDesc, tmpChannelCode.getSeq()));
                        }

                        // Plants are sorted by ascending seq. The total pseudo-plant has seq 0, so
                        // it comes before any plant with a positive seq. The wrapper copies plant
                        // code and name from the first plant after sorting, and its trailing
                        // argument is 1. The other report wrappers use 2 to 5.
                        mapAnalytic.sort((o1, o2) -> o1.getSeq() - o2.getSeq());
                        Analytic modelAnalytic = mapAnalytic.get(0);
                        Analytic analytic = new Analytic(modelAnalytic.getPlantCode(), modelAnalytic.getPlantName(), modelAnalytic.getReportName(), mapAnalytic, 1);
                        analytics.add(analytic);
                    }

                    // freeze and ex
                    List<Analytic> listFreezeEx = result.get(StockReport.FreezeEx.toString());
                    // FreezeEx and Target rows are kept as received, one wrapper each holding the
                    // raw list. setFreezeExChart and setTargetChart aggregate them when drawing.
                    if(listFreezeEx != null && listFreezeEx.size() > 0){
                        Analytic model = listFreezeEx.get(0);
                        Analytic analytic = new Analytic(model.getPlantCode(), model.getPlantName(), model.getReportName(), listFreezeEx, 2);
                        analytics.add(analytic);
                    }

                    // target
                    List<Analytic> listTarget = result.get(StockReport.Target.toString());
                    if(listTarget != null && listTarget.size() > 0){
                        Analytic model = listTarget.get(0);
                        Analytic analytic = new Analytic(model.getPlantCode(), model.getPlantName(), model.getReportName(), listTarget, 3);
                        analytics.add(analytic);
                    }

                    // aging
                    List<Analytic> listAging = result.get(StockReport.Aging.toString());
                    // Aging rows are grouped by ProductCategory into groupCate. Categories are
                    // then visited in sorted order and split by WarehouseType, then by StartAging.
                    // Each StartAging bucket collapses into one total row with summed quantity and
                    // weight, so all plants are merged into one band.
                    if(listAging != null && listAging.size() > 0){
                        List<Analytic> mapCategoryResult = new ArrayList<>();

                        groupCate = new HashMap<>();
                        for (Analytic model : listAging) {
                            if (!groupCate.containsKey(model.getProductCategory())) {
                                List<Analytic> tmp = new ArrayList<>();
                                tmp.add(model);
                                groupCate.put(model.getProductCategory(), tmp);
                            }else{
                                groupCate.get(model.getProductCategory()).add(model);
                            }
                        }

                        // Example: category C, warehouse IN, StartAging 0, with rows of 50 and 70
                        // from two plants, becomes a single total band of 120.
                        for (String desc: new TreeSet<String>(groupCate.keySet())) {
                            List<Analytic> listCategoryDesc = groupCate.get(desc);
                            HashMap<String, List<Analytic>> mapCategoryDesc = new HashMap<>();
                            for (Analytic model : listCategoryDesc) {
                                if (!mapCategoryDesc.containsKey(model.getWarehouseType())) {
                                    List<Analytic> tmp = new ArrayList<>();
                                    tmp.add(model);
                                    mapCategoryDesc.put(model.getWarehouseType(), tmp);
                                }else{
                                    mapCategoryDesc.get(model.getWarehouseType()).add(model);
                                }
                            }

                            // newResult1 collects the bands of every warehouse type in the
                            // category, so one category entry holds IN and EX bands together.
                            // setAgingChart splits them by warehouse type again.
                            List<Analytic> newResult1 = new ArrayList<>();
                            for (String subDesc : mapCategoryDesc.keySet()) {
                                List<Analytic> mapCategorySubDesc = mapCategoryDesc.get(subDesc);
                                HashMap<Integer, List<Analytic>> mapCategorySubDescAging = new HashMap<>();
                                for (Analytic model : mapCategorySubDesc) {
                                    if (!mapCategorySubDescAging.containsKey(model.getStartAging())) {
                                        List<Analytic> tmp = new ArrayList<>();
                                        tmp.add(model);
                                        mapCategorySubDescAging.put(model.getStartAging(), tmp);
                                    }else{
                                        mapCategorySubDescAging.get(model.getStartAging()).add(model);
                                    }
                                }

                                List<Analytic> newResult2 = new ArrayList<>();
                                for (Integer startAging : mapCategorySubDescAging.keySet()) {
                                    List<Analytic> tmpAging = mapCategorySubDescAging.get(startAging);
                                    int qty = tmpAging.stream().mapToInt(Analytic::getStockQty).sum();
                                    double wgh = tmpAging.stream().mapToDouble(Analytic::getStockWgh).sum();
                                    Analytic tmp = tmpAging.get(0);
                                    newResult2.add(new Analytic(
                                            "total",
                                            getString(R.string.total),
                                            tmp.getReportName(),
                                            tmp.getWarehouseType(),
                                            tmp.getProductCategory(),
                                            tmp.getStartAging(),
                                            tmp.getEndAging(),
                                            tmp.getAgingCondition(),
                                            qty,
                                            wgh,
                                            0));
                                }
                                if (newResult2.size() > 0) newResult1.addAll(newResult2);
                            }

                            if (newResult1.size() > 0) {
                                Analytic tmp = newResult1.get(0);
                                // One entry per category that produced bands. It keeps the
                                // category code, which setRowAging uses to choose its title and
                                // colors and setData uses to look up groupCate.
                                mapCategoryResult.add(new Analytic(tmp.getPlantCode(), tmp.getPlantName(), tmp.getReportName(), tmp.getProductCategory(), newResult1));
                            }
                        }
                        // The wrapper copies plant code and name from the first category entry.
                        Analytic modelAnalytic = mapCategoryResult.get(0);
                        Analytic analytic = new Analytic(modelAnalytic.getPlantCode(), modelAnalytic.getPlantName(), modelAnalytic.getReportName(), mapCategoryResult, 4);
                        analytics.add(analytic);
                    }

                    // product group
                    List<Analytic> listProduct = result.get(StockReport.ProductGroup.toString());
                    // ProductGroup rows are grouped by PG1, visited in sorted order, then by PG2.
                    // Each PG2 bucket becomes one item with summed quantity and weight and a
                    // fitted label.
                    List<Analytic> listProductResult = new ArrayList<>();
                    if(listProduct != null && listProduct.size() > 0) {
                        HashMap<String, List<Analytic>> groupProduct = new HashMap<>();
                        for (Analytic model : listProduct) {
                            if (!groupProduct.containsKey(model.getProductGroup1())) {
                                List<Analytic> tmp = new ArrayList<>();
                                tmp.add(model);
                                groupProduct.put(model.getProductGroup1(), tmp);
                            }else{
                                groupProduct.get(model.getProductGroup1()).add(model);
                            }
                        }

                        for (String desc1 : new TreeSet<String>(groupProduct.keySet())) {
                            List<Analytic> groupProduct2 = groupProduct.get(desc1);
                            HashMap<String, List<Analytic>> groupProduct3 = new HashMap<>();
                            for (Analytic model : groupProduct2) {
                                if (!groupProduct3.containsKey(model.getProductGroup2())) {
                                    List<Analytic> tmp = new ArrayList<>();
                                    tmp.add(model);
                                    groupProduct3.put(model.getProductGroup2(), tmp);
                                }else{
                                    groupProduct3.get(model.getProductGroup2()).add(model);
                                }
                            }

                            List<Analytic> groupProductItems = new ArrayList<>();
                            for (String desc2 : groupProduct3.keySet()) {
                                List<Analytic> newResultItems = groupProduct3.get(desc2);
                                int qty = newResultItems.stream().mapToInt(Analytic::getStockQty).sum();
                                double wgh = newResultItems.stream().mapToDouble(Analytic::getStockWgh).sum();
                                Analytic tmp = newResultItems.get(0);

                                // Full-width commas in the PG2 name become ASCII commas before the
                                // label is measured.
                                String str = tmp.getProductGroup2Name().replaceAll("，", ",");
                                // Labels whose Helper.getLengthString measure is above 8 are
                                // shortened. When the measure is below the character count, the
                                // string is cut by the difference, re-measured, cut again if still
                                // above 8, and .. is appended. Example: 12 characters measuring 10
                                // keep 12 - 10 + 8 = 10 characters before re-measuring. Otherwise
                                // the first 8 characters plus .. are kept.
                                int len = Helper.getLengthString(str);
                                if (len > 8) {
                                    if (len < str.length()) {
                                        str = str.substring(0, str.length() - len + 8);
                                        int l = Helper.getLengthString(str);
                                        if(l > 8)
                                            str = str.substring(0, str.length() - l + 8) + "..";
                                        else
                                            str += "..";
                                    } else {
                                        str = str.substring(0, 8) + "..";
                                    }
                                } else {
                                    // Labels measuring 8 or less are left-padded with two spaces
                                    // for each unit short of 10. Example: a measure of 5 adds 10
                                    // spaces.
                                    int num = 10 - len;
                                    String space = "";
                                    for (int j = 0; j < num; j++) {
                                        space += "  ";
                                    }
                                    str = space + str;
                                }
                                groupProductItems.add(new Analytic(tmp.getProductGroup1(), tmp.getProductGroup2(), str, qty, wgh));
                            }

                            if (groupProductItems.size() > 0) {
                                Analytic tmp = groupProduct2.get(0);
                                // One entry per PG1 that has items, carrying the PG1 name for the
                                // row title and its PG2 items for the chart.
                                listProductResult.add(new Analytic(tmp.getPlantCode(), tmp.getPlantName(), tmp.getReportName(), tmp.getProductGroup1(), tmp.getProductGroup1Name(), groupProductItems));
                            }
                        }

                        Analytic modelAnalytic = listProductResult.get(0);
                        Analytic analytic = new Analytic(modelAnalytic.getPlantCode(), modelAnalytic.getPlantName(), modelAnalytic.getReportName(), listProductResult, 5);
                        analytics.add(analytic);
                    }
                }
                // setData runs whether or not a report came back, so no rows show the empty view.
                setData();

                // Dismissed only after setData has rebuilt the views, so the spinner covers the
                // whole redraw.
                progress.dismiss();
            }
        });
    }

    /**
     * Plain holders for the views of one inflated row. Each setRow method creates a fresh one and
     * drops it on return.
     */
    static class TitleHolder {
        TextView txtProgramTitle;
        ImageView iconView;
    }

    static class ChannelHolder {
        TextView txtProgramTitle, txtMore;
        HorizontalBarChart mChart;
    }

    /**
     * Shared by FreezeEx and Target rows. Both inflate analytic_02_cell, which holds a combined
     * chart and a row of target labels.
     */
    static class FreezeExHolder {
        CombinedChart mChart;
        LinearLayout rowTarget;
    }

    static class AgingHolder {
        TextView txtProgramTitle, txtMore;
        BarChart mChart;
    }

    static class ProductHolder {
        TextView txtProgramTitle;
        PieChart mChart;
    }

    /**
     * Rebuilds the dashboard from analytics: it clears program_view and hides the empty view, then
     * adds a title row and that report's rows for each wrapper. With no wrappers it shows the
     * empty view instead, for example when no report returned rows for the date.
     */
    private void setData() {
        LinearLayout groupProgram = (LinearLayout) this.findViewById(R.id.program_view);
        groupProgram.removeAllViews();
        findViewById(R.id.empty).setVisibility(View.GONE);

        if (analytics.size() > 0) {
            int padding = 0;
            for (Analytic model : analytics) {

                //Row title menu
                View rowTitle = setRowTitle(model);
                groupProgram.addView(rowTitle);

                if (model.getReportName().equals(StockReport.Channel.toString())) {

                    int j = 0;
                    // One chart row per plant, in seq order. The total row fetches channel detail
                    // for all orgs. A plant row opens FDEDMM15004 for its org with the date fixed
                    // to c1 and dateEnabled false. A plant code that matches no org gets no tap
                    // handler.
                    for (Analytic ana : model.getSubList()) {

                        View rowChannel= setRowChannel(ana);
                        View view = rowChannel.findViewById(R.id.analytic_cell);
                        if(ana.getPlantCode().equals("total")) {
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadChannelDetail();
                                }
                            });
                        }else {
                            List<Org> list = orgsBu.stream().filter(v -> v.getOrgCode().equals(ana.getPlantCode())).collect(Collectors.toList());
                            if (list.size() > 0) {
                                Org org = list.get(0);
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
                                        Intent intent = new Intent(FDEDMM15002Activity.this, FDEDMM15004Activity.class);
                                        intent.putExtra("program", program);
                                        intent.putExtra("user", userId);
                                        intent.putExtra("org", org);
                                        intent.putExtra("dateEnabled", false);
                                        intent.putExtra("date", s.format(c1.getTime()));
                                        startActivity(intent);
                                    }
                                });
                            }
                        }

                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                        // The height grows with the number of channels: 65 px each plus 250, so 3
                        // channels give 445 px. Layout param sizes are in pixels.
                        params.height = ana.getSubList().size() * 65 + 250;
                        view.setLayoutParams(params);

                        groupProgram.addView(rowChannel);

                        // Only the first channel row places the tutorial. The offset adds the
                        // row's height, the title row's vertical padding, 35 dp converted by
                        // scale, and the row's own vertical padding.
                        if(!launchedBefore && j == 0) {
                            padding = (int) (rowTitle.getPaddingTop() + rowTitle.getPaddingBottom() + (scale * 35));
                            setTutorialMargin(params.height + padding + rowChannel.getPaddingTop() + rowChannel.getPaddingBottom());
                        }
                        j++;
                    }
                }

                if (model.getReportName().equals(StockReport.FreezeEx.toString())) {
                    View rowFreezeEx= setRowFreezeEx(model);
                    groupProgram.addView(rowFreezeEx);
                }

                if (model.getReportName().equals(StockReport.Target.toString())) {
                    View rowTarget= setRowTarget(model);
                    groupProgram.addView(rowTarget);
                }

                if (model.getReportName().equals(StockReport.Aging.toString())) {
                    // One row per product category. The tap data comes from groupCate's raw
                    // per-plant rows, not the merged bands. They are regrouped by StartAging with
                    // the largest first, so FDEDMM15003 gets one entry per band holding every
                    // plant's rows for that band.
                    for (Analytic ana: model.getSubList()) {

                        View rowAging = setRowAging(ana);


                        List<Analytic> list = groupCate.get(ana.getProductCategory());
                        HashMap<Integer, List<Analytic>> groupAging = new HashMap<>();
                        for (Analytic model1 : list) {
                            if (!groupAging.containsKey(model1.getStartAging())) {
                                List<Analytic> tmp = new ArrayList<>();
                                tmp.add(model1);
                                groupAging.put(model1.getStartAging(), tmp);
                            }else{
                                groupAging.get(model1.getStartAging()).add(model1);
                            }
                        }

                        // Sorting descending and then applying distinct keeps the first
                        // occurrences, giving unique StartAging values largest first. Example: 0,
                        // 30, 0, 60 becomes 60, 30, 0.
                        List<Integer> startAging = list.stream().sorted((a,b) -> b.getStartAging() - a.getStartAging())
                                .map(Analytic::getStartAging)
                                .distinct()
                                .collect(Collectors.toList());

                        ArrayList<Analytic> listAging = new ArrayList<>();
                        for (Integer start: startAging) {
                            List<Analytic> tmpModels = groupAging.get(start);
                            Analytic tmpModel = tmpModels.get(0);
                            listAging.add(new Analytic(
                                    tmpModel.getPlantCode(),
                                    tmpModel.getProductCategory(),
                                    tmpModel.getStartAging(),
                                    tmpModel.getEndAging(),
                                    tmpModel.getAgingCondition(),
                                    tmpModels
                            ));
                        }

                        View view = rowAging.findViewById(R.id.analytic_cell);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(FDEDMM15002Activity.this, FDEDMM15003Activity.class);
                                intent.putExtra("program", program);
                                intent.putExtra("user", userId);
                                intent.putParcelableArrayListExtra("listData", listAging);
                                startActivity(intent);
                            }
                        });
                        groupProgram.addView(rowAging);
                    }
                }

                if (model.getReportName().equals(StockReport.ProductGroup.toString())) {
                    for (Analytic ana : model.getSubList()) {
                        View rowProduct = setRowProduct(ana);
                        View view = rowProduct.findViewById(R.id.analytic_cell);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                        // Product rows are sized by their PG2 item count: 65 px each plus 220, so
                        // 4 items give 480 px.
                        params.height = ana.getSubList().size() * 65 + 220;
                        view.setLayoutParams(params);
                        groupProgram.addView(rowProduct);
                    }
                }
            }
        }else{
            findViewById(R.id.empty).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the title text from the report name. A name matching none of the five report types
     * keeps the layout's default text.
     */
    private View setRowTitle(Analytic ana) {
        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = vi.inflate(R.layout.analytic_title_cell, null);
        TitleHolder holder = new TitleHolder();
        holder.txtProgramTitle = (TextView) rowView.findViewById(R.id.programTitle);
        if(ana.getReportName().equals(StockReport.Channel.toString()))
            holder.txtProgramTitle.setText(getString(R.string.analytic_01));
        else if(ana.getReportName().equals(StockReport.FreezeEx.toString())) {
            holder.txtProgramTitle.setText(getString(R.string.analytic_02));
        }
        else if(ana.getReportName().equals(StockReport.Target.toString())) {
            holder.txtProgramTitle.setText(getString(R.string.analytic_03));
        }
        else if(ana.getReportName().equals(StockReport.Aging.toString())) {
            holder.txtProgramTitle.setText(getString(R.string.analytic_04));
        }
        else if(ana.getReportName().equals(StockReport.ProductGroup.toString())) {
            holder.txtProgramTitle.setText(getString(R.string.analytic_05));
        }
        return rowView;
    }

    /**
     * Two bar sets share each channel index. One holds the total weight (red, legend more_than_3),
     * the other the StartAging 0 weight (green, legend less_than_3). With no groupBars call, both
     * bars for a channel are drawn at the same position. Each total entry carries its Analytic as
     * entry data.
     */
    private View setRowChannel(Analytic ana) {
        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = vi.inflate(R.layout.analytic_01_cell, null);
        ChannelHolder holder = new ChannelHolder();
        holder.txtProgramTitle = (TextView) rowView.findViewById(R.id.programTitle);
        holder.mChart = (HorizontalBarChart) rowView.findViewById(R.id.chart1);
        holder.txtMore = (TextView) rowView.findViewById(R.id.txtMore);

        holder.txtProgramTitle.setText(ana.getPlantName());
        Helper.setFontThai(this, holder.txtProgramTitle, ana.getPlantName(), R.dimen.text_2);

        setHorizontalBarChart(holder.mChart);

        // Axis labels are the channel names in sub-list order, so index i shows the name of the
        // i-th entry.
        AnalyticAxisValueFormatter formatter = new AnalyticAxisValueFormatter(ana.getSubList().stream().map(Analytic::getChannelName).collect(Collectors.toList()));
        holder.mChart.getXAxis().setValueFormatter(formatter);

        float barWidth = 0.8f;

        ArrayList<BarEntry> yValsWgh = new ArrayList<>();
        ArrayList<BarEntry> yValsWgh0 = new ArrayList<>();
        for (int i = 0; i < ana.getSubList().size(); i++) {
            Analytic model = ana.getSubList().get(i);
            float index = i;
            yValsWgh0.add(new BarEntry(index, (float) model.getStockWgh0()));
            yValsWgh.add(new BarEntry(index, (float) model.getStockWgh(), model));
        }

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();

        BarDataSet set2 = generateBarDataSet(yValsWgh, getString(R.string.more_than_3), getColor(R.color.red));
        set2.setValueTextColor(Color.BLACK);
        set2.setValueTypeface(fontDecimal);
        set2.setValueFormatter(new DecimalValueFormatter(0, false, true));

        BarDataSet set3 = generateBarDataSet(yValsWgh0, getString(R.string.less_than_3), getColor(R.color.green));
        set3.setValueFormatter(new DecimalValueFormatter(-1));

        dataSets.add(set2);
        dataSets.add(set3);

        // The value text size is the text_2 dimension divided by density, so it follows the
        // density-independent resource size.
        int text_axis = (int) (getResources().getDimension(R.dimen.text_2) / scale);

        BarData d = new BarData(dataSets);
        d.setBarWidth(barWidth);
        d.setValueTextSize(text_axis);
        holder.mChart.setData(d);
        holder.mChart.getXAxis().setLabelCount(ana.getSubList().size());
        // setHorizontalBarChart sets the axis minimum to -0.5, and the maximum here is count -
        // 0.5, so each channel index sits in the middle of its slot. Example: 3 channels span -0.5
        // to 2.5.
        holder.mChart.getXAxis().setAxisMaximum(ana.getSubList().size() - 0.5f);
        holder.mChart.setExtraRightOffset(50);

        int text_legend = (int) (getResources().getDimension(R.dimen.text_size_ss) / scale);
        Legend legend = holder.mChart.getLegend();
        legend.setEnabled(true);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setFormSize(8f);
        legend.setXEntrySpace(4f);
        legend.setYOffset(4f);
        legend.setTextSize(text_legend);
        List<String> langs = Arrays.asList(Helper.getLanguages());
        if (langs.contains(myLocale.getLanguage())) legend.setTypeface(font1);

        return rowView;
    }

    /**
     * Same base setup as setRowTarget. Only the data step differs: setFreezeExChart plots the raw
     * rows directly.
     */
    private View setRowFreezeEx(Analytic ana) {
        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = vi.inflate(R.layout.analytic_02_cell, null);
        FreezeExHolder holder = new FreezeExHolder();
        holder.mChart = (CombinedChart) rowView.findViewById(R.id.chart1);
        holder.rowTarget = (LinearLayout) rowView.findViewById(R.id.rowTarget);

        setCombindChart(ana.getSubList(), holder.mChart);
        setFreezeExChart(ana.getSubList(), holder.mChart, holder.rowTarget);

        return rowView;
    }

    private View setRowTarget(Analytic ana) {
        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = vi.inflate(R.layout.analytic_02_cell, null);
        FreezeExHolder holder = new FreezeExHolder();
        holder.mChart = (CombinedChart) rowView.findViewById(R.id.chart1);
        holder.rowTarget = (LinearLayout) rowView.findViewById(R.id.rowTarget);

        setCombindChart(ana.getSubList(), holder.mChart);
        setTargetChart(ana.getSubList(), holder.mChart, holder.rowTarget);

        return rowView;
    }

    /**
     * Category C gets the chill title and one color pair; any other category gets the frozen title
     * and a second pair.
     */
    private View setRowAging(Analytic ana) {
        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = vi.inflate(R.layout.analytic_03_cell, null);
        AgingHolder holder = new AgingHolder();
        holder.txtProgramTitle = (TextView) rowView.findViewById(R.id.programTitle);
        holder.mChart = (BarChart) rowView.findViewById(R.id.chart1);
        holder.txtMore = (TextView) rowView.findViewById(R.id.txtMore);

        holder.mChart.setTouchEnabled(false);
        setBarChart(holder.mChart);
        if(ana.getProductCategory().equals("C")) {
            holder.txtProgramTitle.setText(getString(R.string.chill));
            setAgingChart(ana.getSubList(), holder.mChart, getColor(R.color.colorful_7), getColor(R.color.colorful_5));
        }else {
            holder.txtProgramTitle.setText(getString(R.string.frozen));
            setAgingChart(ana.getSubList(), holder.mChart, getColor(R.color.colorful_4), getColor(R.color.colorful_10));
        }

        return rowView;
    }

    /**
     * Reuses the channel cell layout with the more text hidden. holder.mChart is declared as
     * HorizontalBarChart, so the bar-chart overload of setProductGroupChart is the one called.
     */
    private View setRowProduct(Analytic ana) {
        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = vi.inflate(R.layout.analytic_01_cell, null);
        ChannelHolder holder = new ChannelHolder();
        holder.txtProgramTitle = (TextView) rowView.findViewById(R.id.programTitle);
        holder.mChart = (HorizontalBarChart) rowView.findViewById(R.id.chart1);
        holder.txtMore = (TextView) rowView.findViewById(R.id.txtMore);

        holder.txtProgramTitle.setText(ana.getProductGroup1Name());
        Helper.setFontThai(this, holder.txtProgramTitle, ana.getProductGroup1Name(), R.dimen.text_2);

        holder.txtMore.setVisibility(View.GONE);
        holder.mChart.clear();
        setHorizontalBarChart(holder.mChart);
        setProductGroupChart(ana.getSubList(), holder.mChart);

        return rowView;
    }

    /**
     * Shared base setup for channel and product rows. Touch and highlight are off, values are
     * drawn past the bar ends, and only the right value axis shows, starting at 0 with
     * whole-number labels. Callers set the data, labels and axis maximum afterwards.
     */
    private void setHorizontalBarChart(BarChart mChart){
        int text_axis = (int) (getResources().getDimension(R.dimen.text_size_ss) / scale);
        mChart.setTouchEnabled(false);
        mChart.getDescription().setEnabled(false);
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);
        mChart.setHighlightPerTapEnabled(false);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setHighlightPerDragEnabled(false);
        mChart.setPinchZoom(false);
        mChart.setDragEnabled(false);
        mChart.setExtraBottomOffset(-10);
        mChart.setExtraRightOffset(25);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setTextSize(text_axis);
        xAxis.setAxisMinimum(-0.5f);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setEnabled(false);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(true);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(true);
        rightAxis.setAxisMinimum(0f);
        rightAxis.setValueFormatter(new DecimalAxisValueFormatter(0, myLocale));
        rightAxis.setTextSize(text_axis);

        List<String> langs = Arrays.asList(Helper.getLanguages());
        if (langs.contains(myLocale.getLanguage())) {
            xAxis.setTypeface(font2);
            rightAxis.setTypeface(font2);
        }

        mChart.setFitBars(true);
        mChart.getLegend().setEnabled(false);
        mChart.highlightValue(null);
        mChart.notifyDataSetChanged();
    }

    /**
     * Base setup for FreezeEx and Target charts. There is one x slot per distinct plant name in
     * list order, from -0.5 to count - 0.5, so plant names A, B, A give two slots. The left axis
     * draws grid lines without labels, and the right axis is off.
     */
    private void setCombindChart(List<Analytic> analytics, CombinedChart mChart){
        int text_axis = (int) (getResources().getDimension(R.dimen.text_size_ss) / scale);
        mChart.getDescription().setEnabled(false);
        mChart.setDrawGridBackground(false);
        mChart.setDrawBarShadow(false);
        mChart.setHighlightFullBarEnabled(false);
        mChart.setHighlightPerTapEnabled(false);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setPinchZoom(false);
        mChart.setHighlightPerDragEnabled(false);
        mChart.setBackgroundColor(getColor(R.color.white));
        mChart.setExtraBottomOffset(10);
        mChart.setExtraRightOffset(12);
        mChart.setExtraLeftOffset(12);

        // setTargetChart later replaces this formatter and axis maximum with its own seq-ordered
        // names.
        List<String> plants = analytics.stream().map(Analytic::getPlantName).distinct().collect(Collectors.toList());

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setAxisMaximum(plants.size() - 0.5f);
        xAxis.setGranularity(1f);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(text_axis);
        xAxis.setValueFormatter(new AnalyticAxisValueFormatter(plants));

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

        List<String> langs = Arrays.asList(Helper.getLanguages());
        if (langs.contains(myLocale.getLanguage())) {
            xAxis.setTypeface(font2);
            rightAxis.setTypeface(font2);
        }

        Legend legend = mChart.getLegend();
        legend.setEnabled(true);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setFormSize(8f);
        legend.setXEntrySpace(4f);
        legend.setTextSize(text_axis);
        if (langs.contains(myLocale.getLanguage())) legend.setTypeface(font1);

        mChart.highlightValue(null);
        mChart.notifyDataSetChanged();
    }

    /**
     * Base setup for aging charts. The x axis starts at 0 with centered labels, so the bar groups
     * laid out by setAgingChart each sit under one label.
     */
    private void setBarChart(BarChart mChart){
        int text_axis = (int) (getResources().getDimension(R.dimen.text_size_ss) / scale);
        mChart.getDescription().setEnabled(false);
        mChart.setDrawGridBackground(false);
        mChart.setDrawBarShadow(false);
        mChart.setHighlightFullBarEnabled(false);
        mChart.setHighlightPerTapEnabled(false);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setPinchZoom(false);
        mChart.setHighlightPerDragEnabled(false);
        mChart.setExtraBottomOffset(5);
        mChart.setExtraTopOffset(15);
        mChart.setExtraRightOffset(15);
        mChart.setExtraLeftOffset(15);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisMinimum(0.0f);
        xAxis.setGranularity(1f);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(text_axis);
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

        List<String> langs = Arrays.asList(Helper.getLanguages());
        if (langs.contains(myLocale.getLanguage())) {
            xAxis.setTypeface(font2);
            rightAxis.setTypeface(font2);
        }

        Legend legend = mChart.getLegend();
        legend.setEnabled(true);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setFormSize(8f);
        legend.setXEntrySpace(4f);
        legend.setTextSize(text_axis);
        if (langs.contains(myLocale.getLanguage())) legend.setTypeface(font1);

        mChart.highlightValue(null);
        mChart.notifyDataSetChanged();
    }

    /**
     * Pie setup with percentage values and a vertical legend drawn inside, offset to the right.
     * Entry labels on the slices are hidden, so slice names appear only in the legend.
     */
    private void setPieChart(PieChart mChart){
        int text_axis = (int) (getResources().getDimension(R.dimen.text_size_ss) / scale);
        mChart.getDescription().setEnabled(false);
        mChart.setHighlightPerTapEnabled(false);
        mChart.setExtraBottomOffset(10);
        mChart.setExtraTopOffset(10);
        mChart.setExtraRightOffset(50);
        mChart.setExtraLeftOffset(5);

        mChart.setUsePercentValues(true);
        mChart.setEntryLabelColor(Color.BLACK);
        mChart.setDrawEntryLabels(false);
        mChart.highlightValue(null);
        mChart.notifyDataSetChanged();

        Legend legend = mChart.getLegend();
        legend.setEnabled(true);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(true);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setXEntrySpace(3f);
        legend.setYEntrySpace(-3f);
        legend.setYOffset(-20f);
        legend.setXOffset(250f);
        legend.setTextSize(text_axis);
        List<String> langs = Arrays.asList(Helper.getLanguages());
        if (langs.contains(myLocale.getLanguage())) legend.setTypeface(font1);
    }

    /**
     * Each row in list order gets an index with a line point at its target and a bar at its
     * weight. It also adds a target label with weight 1 to rowTarget, whose weight sum equals the
     * row count, so the labels split the width evenly. Bar width is 0.1 per row, e.g. 0.3 for
     * three rows.
     */
    private void setFreezeExChart(List<Analytic> analytics, CombinedChart mChart, LinearLayout rowTarget) {
        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<BarEntry> bar = new ArrayList<>();

        rowTarget.setWeightSum(analytics.size());
        for (int i = 0; i < analytics.size(); i++) {
            Analytic model = analytics.get(i);
            float index = i;
            entries.add(new Entry(index, model.getStockTarget()));
            bar.add(new BarEntry(index, (float) model.getStockWgh()));
            rowTarget.addView(getLabel(Helper.formatNumber(model.getStockTarget(), myLocale), getColor(R.color.colorful_7)));
        }

        CombinedData data = new CombinedData();
        LineData lineData = generateLineData(entries, getColor(R.color.colorful_7));
        data.setData(lineData);
        BarData barData = generateBarData(bar, getString(R.string.frozen) + " " + getString(R.string.stock_ex), getColor(R.color.pastel_4));
        data.setData(barData);
        data.getBarData().setBarWidth((float) (analytics.size() * 0.1));
        mChart.setData(data);

        // When the largest weight exceeds 2, the left-axis granularity becomes half of it, so grid
        // steps are at least that far apart. Example: a maximum of 900 gives steps of at least
        // 450. The list is non-empty because the FreezeEx wrapper is only built from a non-empty
        // list.
        Analytic maxAnalytic = analytics.stream().max(Comparator.comparing(Analytic::getStockWgh)).get();
        if (maxAnalytic.getStockWgh() > 2) {
            mChart.getAxisLeft().setGranularity((float) Math.abs(maxAnalytic.getStockWgh() / 2));
        }
    }

    /**
     * Rows are grouped by plant code, and plants are ordered by ascending seq. For each plant, the
     * frozen bar holds the F weight plus the C weight, using the first row of each category, and
     * the chill bar holds the C weight alone. A line point and a label show the plant's target.
     * Example: F 300 and C 120 give a frozen bar of 420 and a chill bar of 120.
     */
    private void setTargetChart(List<Analytic> analytics, CombinedChart mChart, LinearLayout rowTarget) {
        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<BarEntry> frozen = new ArrayList<>();
        ArrayList<BarEntry> chill = new ArrayList<>();

        HashMap<String, List<Analytic>> analyticMap = new HashMap<>();
        for (Analytic model : analytics) {
            if(!analyticMap.containsKey(model.getPlantCode())) {
                List<Analytic> list = new ArrayList<>();
                list.add(model);
                analyticMap.put(model.getPlantCode(), list);
            }else{
                analyticMap.get(model.getPlantCode()).add(model);
            }
        }

        List<String> plants = analytics.stream().sorted((a,b) -> a.getSeq() - b.getSeq()).map(Analytic::getPlantCode).distinct().collect(Collectors.toList());
        List<String> plantNames = new ArrayList<>();

        rowTarget.setWeightSum(analyticMap.size());
        int index = 0;
        for (String plantCode: plants) {
            List<Analytic> listModels = analyticMap.get(plantCode);
            HashMap<String, List<Analytic>> mapModelCate = new HashMap<>();
            for (Analytic model : listModels) {
                if(!mapModelCate.containsKey(model.getProductCategory())) {
                    List<Analytic> tmp = new ArrayList<>();
                    tmp.add(model);
                    mapModelCate.put(model.getProductCategory(), tmp);
                }else{
                    mapModelCate.get(model.getProductCategory()).add(model);
                }
            }

            List<Analytic> modelCs = mapModelCate.get("C");
            List<Analytic> modelFs = mapModelCate.get("F");

            if(modelFs != null && modelFs.size() > 0){
                Analytic modelFF = modelFs.get(0);
                if(modelCs != null && modelCs.size() > 0) {
                    Analytic modelC = modelCs.get(0);
                    // A frozen entry carries the C model as entry data when a C row exists and
                    // null otherwise. The frozen set's AnalyticIValueFormatter receives these
                    // entries.
                    frozen.add(new BarEntry(index, (float) (modelFF.getStockWgh() + modelC.getStockWgh()), modelC));
                }else{
                    frozen.add(new BarEntry(index, (float) modelFF.getStockWgh(), null));
                }
            }else{
                if(modelCs != null && modelCs.size() > 0) {
                    Analytic modelC = modelCs.get(0);
                    frozen.add(new BarEntry(index, (float) modelC.getStockWgh(), modelC));
                }else{
                    // A plant with neither F nor C rows still gets a zero bar, so indexes stay
                    // aligned with plantNames and the target labels.
                    frozen.add(new BarEntry(index, (float) 0, null));
                }
            }

            if(modelCs != null && modelCs.size() > 0) {
                Analytic modelC = modelCs.get(0);
                chill.add(new BarEntry(index, (float) modelC.getStockWgh()));
            }else{
                chill.add(new BarEntry(index, (float) 0));
            }
            entries.add(new Entry(index, listModels.get(0).getStockTarget()));
            rowTarget.addView(getLabel(Helper.formatNumber(listModels.get(0).getStockTarget(), myLocale), getColor(R.color.colorful_2)));
            plantNames.add(listModels.get(0).getPlantName());
            index++;
        }

        // Both sets share each index with no groupBars call, so a plant's chill bar is drawn at
        // the same position as its frozen bar.
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        BarDataSet set2 = generateBarDataSet(frozen, getString(R.string.frozen), getColor(R.color.colorful_10));
        BarDataSet set3 = generateBarDataSet(chill, getString(R.string.chill), getColor(R.color.colorful_11));
        set2.setValueFormatter(new AnalyticIValueFormatter(2, true));
        dataSets.add(set2);
        dataSets.add(set3);

        int text_axis = (int) (getResources().getDimension(R.dimen.text_2) / scale);

        BarData barData = new BarData(dataSets);
        // Bar width is 0.1 per plant, matching the freeze/ex chart's scaling.
        barData.setBarWidth((float) (analyticMap.size() * 0.1));
        barData.setValueTypeface(fontDecimal);
        barData.setValueTextSize(text_axis);

        CombinedData combinedData = new CombinedData();
        LineData lineData = generateLineData(entries, getColor(R.color.colorful_2));
        combinedData.setData(lineData);
        combinedData.setData(barData);

        mChart.setData(combinedData);
        // Replaces the distinct-name labels from setCombindChart with names in seq order, so each
        // label matches the index used above.
        mChart.getXAxis().setValueFormatter(new AnalyticAxisValueFormatter(plantNames));
        mChart.getXAxis().setAxisMaximum(plantNames.size() - 0.5f);

        BarEntry maxFrozen = frozen.stream().max(Comparator.comparing(BarEntry::getY)).get();
        BarEntry maxChill = chill.stream().max(Comparator.comparing(BarEntry::getY)).get();
        float maxWgh = maxFrozen.getY();
        if(maxChill.getY() > maxWgh)
            maxWgh = maxChill.getY();

        if (maxWgh > 2) {
            mChart.getAxisLeft().setGranularity(Math.abs(maxWgh / 2));
        }
    }

    /**
     * Bands are keyed by StartAging and visited in ascending order. Each band becomes one group
     * with an IN bar and an EX bar, each taken from the first matching row's weight, or 0 when
     * that warehouse type is missing. The zero keeps both sets the same length for grouping.
     */
    private void setAgingChart(List<Analytic> analytics, BarChart mChart, int color1, int color2) {
        HashMap<Integer, List<Analytic>> map = new HashMap<>();

        for (Analytic model: analytics) {
            if(!map.containsKey(model.getStartAging())) {
                List<Analytic> tmp = new ArrayList<>();
                tmp.add(model);
                map.put(model.getStartAging(), tmp);
            }else{
                map.get(model.getStartAging()).add(model);
            }
        }

        SortedSet<Integer> keys = new TreeSet<>(map.keySet());

        ArrayList<BarEntry> stockIn = new ArrayList<>();
        ArrayList<BarEntry> stockEx = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        int index = 0;
        for (Integer key : keys) {
            List<Analytic> list = map.get(key);

            List<Analytic> listIn = list.stream().filter(v -> v.getWarehouseType().equals("IN")).collect(Collectors.toList());
            List<Analytic> listEx = list.stream().filter(v -> v.getWarehouseType().equals("EX")).collect(Collectors.toList());

            if(listIn.size() > 0)
                stockIn.add(new BarEntry(index, (float) listIn.get(0).getStockWgh()));
            else
                stockIn.add(new BarEntry(index, 0));

            if(listEx.size() > 0) {
                stockEx.add(new BarEntry(index, (float) listEx.get(0).getStockWgh(), null));
            }else
                stockEx.add(new BarEntry(index, (float) 0, null));

            Analytic model = list.get(0);
            String condition;
            // Band label: an end of 0 gives <start+1, an end of 99999 gives >start-1, and anything
            // else gives start-end. Examples: start 0 and end 0 give <1; start 91 and end 99999
            // give >90; start 31 and end 60 give 31-60.
            if (model.getEndAging() == 0) {
                condition = "<" + (model.getStartAging() + 1);
            } else if (model.getEndAging() == 99999) {
                condition = ">" + (model.getStartAging() - 1);
            } else {
                condition = model.getStartAging() + "-" + model.getEndAging();
            }
            // The unit suffix is day for condition D, month for M, and year for any other value.
            labels.add(model.getAgingCondition().equals("D") ? condition + " " + getString(R.string.day) :
                    model.getAgingCondition().equals("M") ? condition + " " + getString(R.string.month) :
                            condition + " " + getString(R.string.year));
            index += 1;
        }

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        BarDataSet set2 = generateBarDataSet(stockIn, getString(R.string.stock_in), color1);
        BarDataSet set3 = generateBarDataSet(stockEx, getString(R.string.stock_ex), color2);
        dataSets.add(set2);
        dataSets.add(set3);
        // Default grouping: two bars of 0.4 with no bar space plus a 0.2 group space fill exactly
        // 1.0, one x unit per label.
        float groupSpace = 1 - 0.8f;
        float barSpace = 0f;
        float barWidth = 0.4f;

        // fewer than 6 groups: narrower bars
        if(labels.size() < 6) {
            // Example: 4 labels give a bar width of 0.32 and a group space of 0.36. That still
            // adds up to 1.0 per group, but with thinner bars.
            barWidth = (float) (labels.size() * 0.08);
            groupSpace = 1 - barWidth * 2;
        }


        int text_axis = (int) (getResources().getDimension(R.dimen.text_2) / scale);

        BarData barData = new BarData(dataSets);
        barData.setBarWidth(barWidth);
        barData.setValueTypeface(fontDecimal);
        barData.setValueTextSize(text_axis);

        mChart.setData(barData);
        // groupBars repositions the entries of the data already on the chart, so it has to follow
        // setData. Starting from x 0, group i covers i to i+1. That matches an axis maximum equal
        // to the label count.
        mChart.groupBars(0f, groupSpace, barSpace);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setAxisMaximum(labels.size());
        AnalyticAxisValueFormatter formatter = new AnalyticAxisValueFormatter(labels);
        xAxis.setValueFormatter(formatter);

        // Both lists hold one entry per band and are never empty here, because the aging wrapper
        // only includes categories with bands. The granularity rule matches the freeze/ex chart:
        // half the larger maximum once it exceeds 2.
        BarEntry maxEx = stockEx.stream().max(Comparator.comparing(BarEntry::getY)).get();
        BarEntry maxIn = stockIn.stream().max(Comparator.comparing(BarEntry::getY)).get();
        float maxWgh = maxEx.getY();
        if(maxIn.getY() > maxWgh)
            maxWgh = maxIn.getY();

        if (maxWgh > 2) {
            mChart.getAxisLeft().setGranularity(Math.abs(maxWgh / 2));
        }
    }

    /**
     * Slices are sorted by PG2 name. Colors come from several ColorTemplate palettes plus holo
     * blue, used in sequence. Names and values are drawn outside the slices with leader lines.
     */
    private void setProductGroupChart(List<Analytic> analytics, PieChart mChart) {
        analytics = analytics.stream().sorted((a, b) -> a.getProductGroup2Name().compareTo(b.getProductGroup2Name())).collect(Collectors.toList());
        List<PieEntry> entries = new ArrayList<>();
        for (Analytic analytic : analytics) {
            entries.add(new PieEntry((float) analytic.getStockWgh(), analytic.getProductGroup2Name()));
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<Integer>();
        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);
        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);
        dataSet.setValueLinePart1OffsetPercentage(80.f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        int text_axis = (int) (getResources().getDimension(R.dimen.text_2) / scale);
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PieChartValueFormatter2());
        data.setValueTextColor(Color.BLACK);
        data.setValueTypeface(fontDecimal);
        data.setValueTextSize(text_axis);

        mChart.setData(data);
    }

    /**
     * Items are sorted by weight, ascending. Each item gets its own data set so it can have its
     * own color, and i cycles through the 17 palette colors. Example: the 18th item (index 17)
     * goes back to color 0.
     */
    private void setProductGroupChart(List<Analytic> analytics, HorizontalBarChart mChart) {
        analytics = analytics.stream().sorted(Comparator.comparingDouble(Analytic::getStockWgh)).collect(Collectors.toList());
        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();

        int i = 0;
        for (int index = 0; index < analytics.size(); index++) {
            Analytic model = analytics.get(index);
            ArrayList<BarEntry> yval = new ArrayList<BarEntry>();
            yval.add(new BarEntry(index, (float) model.getStockWgh()));
            labels.add(model.getProductGroup2Name());

            BarDataSet set = new BarDataSet(yval, "");

            if(i > 16) i = 0;

            set.setColor(colors.get(i));
            set.setValueTextColor(colorsDarker.get(i));
            set.setValueFormatter(new DecimalValueFormatter(2));
            dataSets.add(set);

            i++;
        }

        int text_axis = (int) (getResources().getDimension(R.dimen.text_2) / scale);
        BarData data = new BarData(dataSets);
        data.setBarWidth(0.8f);
        data.setValueTextSize(text_axis);
        data.setValueTypeface(fontDecimal);
        mChart.setData(data);

        AnalyticAxisValueFormatter formatter = new AnalyticAxisValueFormatter(labels);
        mChart.getXAxis().setValueFormatter(formatter);
        mChart.getXAxis().setLabelCount(labels.size());
        mChart.getXAxis().setAxisMaximum(labels.size() - 0.5f);
        mChart.setExtraBottomOffset(10);
        mChart.setExtraLeftOffset(28);
    }

    /**
     * Exactly seventeen entries, matching the reset bound in setProductGroupChart. A shorter list
     * would make that index go out of range.
     */
    private List<Integer> colorful(){
        List<Integer> list = new ArrayList<Integer>();
        list.add(getColor(R.color.colorful_0));
        list.add(getColor(R.color.colorful_1));
        list.add(getColor(R.color.colorful_2));
        list.add(getColor(R.color.colorful_3));
        list.add(getColor(R.color.colorful_4));
        list.add(getColor(R.color.colorful_5));
        list.add(getColor(R.color.colorful_6));
        list.add(getColor(R.color.colorful_7));
        list.add(getColor(R.color.colorful_8));
        list.add(getColor(R.color.colorful_9));
        list.add(getColor(R.color.colorful_10));
        list.add(getColor(R.color.colorful_11));
        list.add(getColor(R.color.colorful_12));
        list.add(getColor(R.color.colorful_13));
        list.add(getColor(R.color.colorful_14));
        list.add(getColor(R.color.colorful_15));
        list.add(getColor(R.color.colorful_16));
        return list;
    }

    /**
     * Maps each palette color through Helper.darker at the same index, so colorsDarker.get(i)
     * pairs with colors.get(i).
     */
    private List<Integer> colorfulDarker(List<Integer> list){
        List<Integer> listDarker = new ArrayList<Integer>();
        for (Integer i : list) {
            i = Helper.darker(i);
            listDarker.add(i);
        }
        return listDarker;
    }

    /**
     * Wraps one bar set in BarData with width 0.8 and decimal value text. setFreezeExChart
     * overrides the width afterwards.
     */
    private BarData generateBarData(ArrayList<BarEntry> entries, String label, int color) {
        int text_axis = (int) (getResources().getDimension(R.dimen.text_2) / scale);
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        BarDataSet set = generateBarDataSet(entries, label, color);
        dataSets.add(set);

        BarData d = new BarData(dataSets);
        d.setBarWidth(0.8f);
        d.setValueTypeface(fontDecimal);
        d.setValueTextSize(text_axis);

        return d;
    }

    /**
     * Value text uses a darker shade of the bar color. The default DecimalValueFormatter(2, true)
     * is replaced by callers that need other formatting, such as the channel sets and the target
     * chart's frozen set.
     */
    private BarDataSet generateBarDataSet(ArrayList<BarEntry> entries, String label, int color) {
        BarDataSet set2 = new BarDataSet(entries, label);
        set2.setValueTextColor(Helper.darker(color));
        set2.setColor(color);
        set2.setValueFormatter(new DecimalValueFormatter(2, true));
        return set2;
    }

    /**
     * A single line set labeled with the target string. It has no fill (alpha 0), solid circles
     * and highlighting off, and the same text size rules as the bar data.
     */
    private LineData generateLineData(ArrayList<Entry> entries, int color) {
        int text_axis = (int) (getResources().getDimension(R.dimen.text_2) / scale);

        LineData d = new LineData();

        LineDataSet set = new LineDataSet(entries, getString(R.string.target));
        set.setColor(color);
        set.setCircleColor(color);
        set.setLineWidth(2f);
        set.setCircleRadius(3f);
        set.setFillAlpha(0);
        set.setFillColor(getColor(R.color.white));
        set.setHighlightEnabled(false);
        set.setValueFormatter(new DecimalValueFormatter(-1));
        set.setDrawCircleHole(false);
        set.setValueTextColor(Helper.darker(color));
        d.addDataSet(set);

        d.setValueTypeface(fontDecimal);
        d.setValueTextSize(text_axis);

        return d;
    }

    /**
     * A centered label with weight 1 and a darker shade of the given color. Placed in a row whose
     * weight sum equals the label count, each label gets an equal share of the width.
     */
    private TextView getLabel(String value, Integer color) {
        TextView textView = new TextView(this);
        textView.setText(value);
        textView.setTypeface(fontDecimal);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Helper.darker(color));
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return textView;
    }

    /**
     * Shows the tutorial overlay. The touch listener returns true, so every touch is consumed
     * there and nothing beneath responds until the start button hides the overlay. The overlay's
     * date text shows c1.
     */
    private void setTutorial(){
        RelativeLayout tutorial = (RelativeLayout) this.findViewById(R.id.tutorialView);
        tutorial.setVisibility(View.VISIBLE);
        tutorial.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        ((TextView) findViewById(R.id.editTutorialDate)).setText(dateFormatter.format(c1.getTime()));
    }

    /**
     * Places tutorial01 below the first channel row using the computed top margin, with
     * padding_top as the right margin, and then shows the tutorial parts and the start button.
     */
    private void setTutorialMargin(int padding) {
        LinearLayout tutorial01 = (LinearLayout) this.findViewById(R.id.tutorial01Layout);
        int paddingDP = (int) getResources().getDimension(R.dimen.padding_top);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tutorial01.getLayoutParams();
        params.setMargins(0, padding, paddingDP, 0);
        tutorial01.requestLayout();

        tutorial01.setVisibility(View.VISIBLE);
        this.findViewById(R.id.lblTutorial03).setVisibility(View.VISIBLE);
        this.findViewById(R.id.imageView12).setVisibility(View.VISIBLE);
        Button start = (Button) this.findViewById(R.id.btnStart);
        start.setVisibility(View.VISIBLE);
        // The start button hides the overlay and commits the launchedFDEDMM15002 flag, so onCreate
        // skips setTutorial on later launches.
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout tutorial = (RelativeLayout) findViewById(R.id.tutorialView);
                tutorial.setVisibility(View.GONE);
                SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("launchedFDEDMM15002", true);
                editor.commit();
            }
        });
    }

    /**
     * Uses the same per-service fan-out as loadData, against FDEDMM1500Analytic03Channel. Rows
     * from every service collect into one list, and the notify runnable passes it to FDEDMM15005
     * with the first org. Here the spinner is dismissed inside each callback rather than after the
     * notify runnable.
     */
    private void loadChannelDetail(){
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
        String stockDate = s.format(c1.getTime());

        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        DispatchGroup group = new DispatchGroup();
        Map<String, List<Org>> reGroppedByService = orgsBu.stream()
                .collect(Collectors.groupingBy(Org::getServiceUrl));

        // Shared by all callbacks of this request round. Rows are appended only inside
        // runOnUiThread, in the order responses arrive.
        ArrayList<Analytic> listAnalytic = new ArrayList<>();
        for (String url : reGroppedByService.keySet()) {
            List<Org> orgs = reGroppedByService.get(url);
            group.enter();

            String url2 = orgs.get(0).getServiceUrl();
            OkHttpClient client = null;
            MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
            String sb = "";
            String com = "";
            org.json.JSONObject json = null;
            try {
                client = new OkHttpClient.Builder()
                        .connectTimeout(120L, TimeUnit.SECONDS)
                        .writeTimeout(120L, TimeUnit.SECONDS)
                        .readTimeout(120L, TimeUnit.SECONDS)
                        .build();
                for (int i = 0; i < orgs.size(); i++) {
                    sb += com;
                    sb += "'" + orgs.get(i).getOrgCode() + "'";
                    com = ",";
                }
                // Same body shape as in loadData: the quoted org codes of this service and the
                // yyyyMMdd date.
                json = new JSONObject("{'ListOrgCode':[" + sb + "], 'stockDate':'" + stockDate + "'}");
            } catch (JSONException e) {
                e.printStackTrace();
                Helper.alert(this, getString(R.string.error1));
            }

            RequestBody body = RequestBody.create(MEDIA_TYPE, json.toString());
            Request request = null;
            request = new Request.Builder()
                    .url(url2 + "/FDEDMM1500Analytic03Channel")
                    .post(body)
                    .build();
            client.newCall(request).enqueue(new okhttp3.Callback () {

                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    progress.dismiss();
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Helper.alert(FDEDMM15002Activity.this, getString(R.string.error1));
                            group.leave();
                        }
                    });

                }

                @Override
                public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException {
                    final String responseData = Helper.body(call, response, this);
                    if (responseData == null) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                progress.dismiss();
                                JSONObject jsonObject = new JSONObject(responseData);

                                JSONArray jsonArray = jsonObject.getJSONArray("FDEDMM1500Analytic03ChannelResult");

                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        String plantCode = obj.getString("PlantCode");
                                        String channel = obj.getString("Channel");
                                        String channelNameEng = obj.getString("ChannelNameEng");
                                        String channelNameLoc = obj.getString("ChannelNameLoc");
                                        int startAging = obj.getInt("StartAging");
                                        int endAging = obj.getInt("EndAging");
                                        String agingCondition = obj.getString("AgingCondition");
                                        String pg1 = obj.getString("PG1");
                                        String pg1NameEng = obj.getString("PG1NameEng");
                                        String pg1NameLoc = obj.getString("PG1NameLoc");
                                        String pg2 = obj.getString("PG2");
                                        String pg2NameEng = obj.getString("PG2NameEng");
                                        String pg2NameLoc = obj.getString("PG2NameLoc");
                                        int StockQty = obj.getInt("StockQty");
                                        double StockWgh = obj.getDouble("StockWgh");

                                        // After this swap, the constructor receives names in the
                                        // matching language. With en, pg1NameLoc holds the English
                                        // PG1 name, and pg2NameEng and channelNameEng stay
                                        // English. Otherwise pg2NameEng and channelNameEng hold
                                        // the local names, and pg1NameLoc stays local.
                                        if (myLocale.getLanguage().equals("en")) {
                                            pg1NameLoc = pg1NameEng;
                                        } else {
                                            pg2NameEng = pg2NameLoc;
                                            channelNameEng = channelNameLoc;
                                        }
                                        listAnalytic.add(new Analytic(plantCode, channel, channelNameEng, startAging, endAging, agingCondition
                                                , pg1, pg1NameLoc, pg2, pg2NameEng, StockQty, StockWgh));
                                    }
                                }
                                // Leaves the group once this service's rows are appended. A
                                // JSONException also leaves the group below, without an alert.
                                group.leave();
                            }catch (JSONException e) {
                                e.printStackTrace();
                                group.leave();
                            }
                        }
                    });

                }
            });
        }

        group.notify(new Runnable() {
            @Override
            public void run() {
                // first org carries the BU group name for the detail screen
                Org org = orgsBu.get(0);
                // The name is set on the Org object held in orgsBu, so it stays set for later taps
                // too.
                org.setBuGroupName(buGroup.getDescName());
                Intent intent = new Intent(FDEDMM15002Activity.this, FDEDMM15005Activity.class);
                intent.putExtra("program", program);
                intent.putExtra("user", userId);
                intent.putExtra("org", org);
                // listAnalytic holds the rows of every service that answered, concatenated in
                // response order, with the language-matched names chosen above.
                intent.putParcelableArrayListExtra("analytics", listAnalytic);
                startActivity(intent);
            }
        });
    }
}
