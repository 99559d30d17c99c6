/*
 * Fetches daily summaries for the user's organisations from one or more web services, turns them
 * into a TODAY and a YESTERDAY section, and draws a chart row plus a summary table for each
 * business group within each program. onCreate builds the enabled menu list with setMyDayMenu and
 * then starts loadData, which posts one request per distinct service URL. Each reply is parsed on
 * the UI thread by setJson into the shared listDefault. When the DispatchGroup signals,
 * setBusinessGroup reshapes listDefault into the display-ordered listMyDay and setData inflates
 * the rows. Pull-to-refresh runs the same path through refreshData, and update() reloads only
 * while listMyDay is still empty.
 */
package midedor.oms_swine.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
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
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.MenuTabBarActivity;
import midedor.oms_swine.custom.AnalyticAxisValueFormatter;
import midedor.oms_swine.custom.AnalyticIValueFormatter;
import midedor.oms_swine.custom.DecimalValueFormatter;
import midedor.oms_swine.custom.DispatchGroup;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.dataHolder.MyDayMenuHolder;
import midedor.oms_swine.helper.Updateable;
import midedor.oms_swine.model.Ldap;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.MyDay;
import midedor.oms_swine.model.MyDayMenu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.ProgramCode;
import midedor.oms_swine.model.Sale;
import midedor.oms_swine.model.StockBalanceInEx;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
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

import static android.content.ContentValues.TAG;

/**
 * Rows are drawn into two containers: program_view holds every title, chart and summary row, and
 * title_view holds a second copy of each section title that acts as a bar pinned at the top while
 * scrolling.
 */
public class MyDay04Fragment extends Fragment implements Updateable {

    /**
     * Used by getYesterday to step a date back by exactly 24 hours.
     */
    private final long MILLIS_IN_A_DAY = TimeUnit.DAYS.toMillis(1);
    /**
     * Turns dates into yyyyMMdd day keys so that two timestamps on the same calendar day compare
     * equal. It is used from setJson, which runs inside runOnUiThread, so the formatter is not
     * shared across threads.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    /**
     * Reset to the current time each time setRowTitle builds a title, so the "data time" text
     * shows when the rows were last drawn, not when the reply arrived.
     */
    private Date now;

    private Ldap ldap;
    private String appCode;
    private NestedScrollView scroller;
    private String userId;
    private ProgressDialog progress;
    private Locale myLocale;

    private Typeface font;
    private Typeface font1;
    private Typeface font2;
    private Typeface fontDecimal;
    private ArrayList<Org> orgList;
    /**
     * Holds the parsed rows from every service for the current load. It is cleared before the
     * requests go out, and each reply appends to it, so rows from different services mix in
     * whatever order the replies land.
     */
    private ArrayList<MyDay> listDefault = new ArrayList<>();
    /**
     * Display-ordered rows built by setBusinessGroup: for each page type, a header row (viewType
     * 0), chart rows (viewType 1) and summary rows (viewType 2). setData draws from it, and
     * update() reloads while it is empty.
     */
    private ArrayList<MyDay> listMyDay = new ArrayList<>();
    /**
     * Enabled program and page-type pairs taken from MyDayMenuHolder. setBusinessGroup keeps only
     * the listDefault rows whose program code plus page type matches an entry here.
     */
    private ArrayList<MyDayMenu> listMenu;
    private SwipeRefreshLayout swipeContainer;
    private ArrayList<Menu> menus;
    /**
     * Screen density. Dimensions read in pixels are divided by it to get the dp-sized numbers the
     * chart library expects for text size.
     */
    private float scale = 0;

    /**
     * Formats the time shown in the TODAY section title.
     */
    private SimpleDateFormat timeFormat = Helper.getTimeSecFormat();
    private static final int[] colors1 = new int[]{ColorTemplate.rgb("#2ecc71"),
            ColorTemplate.rgb("#e1e1e1")};

    private static final int[] colors2 = new int[]{ColorTemplate.rgb("#e74c3c"),
            ColorTemplate.rgb("#e1e1e1")};
    /**
     * Records whether the TODAY copy of the pinned title is the one showing. It is a field, so the
     * value survives each redraw, and setData uses it to pick which title copy starts visible. The
     * scroll listener flips it.
     */
    final boolean isToday[] = new boolean[]{true};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host must be a MenuTabBarActivity, because the locale used for number formatting and
        // for picking sale document names comes from it.
        super.onCreate(savedInstanceState);
        MenuTabBarActivity activity = (MenuTabBarActivity) getActivity();
        myLocale = activity.getMyLocale();

        font = Typeface.createFromAsset(getContext().getAssets(), "fonts/PSL244pro.otf");
        Bundle arguments = getArguments();

        // The arguments bundle must carry these keys. orgList and appCode are used without null
        // checks in loadData and setJson.
        userId = arguments.getString("userId");
        menus = arguments.getParcelableArrayList("menus");
        orgList = arguments.getParcelableArrayList("orgList");
        ldap = arguments.getParcelable("ldap");
        appCode = arguments.getString("appCode");

        font1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL244pro.otf");
        font2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL242pro.otf");
        fontDecimal = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL096_ORI.TTF");
        // setMyDayMenu must run before loadData. The group callback in loadData calls
        // setBusinessGroup, which filters rows against listMenu.
        scale = getResources().getDisplayMetrics().density;
        setMyDayMenu();
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the fragment's existing view when getView returns one; otherwise it inflates a
        // fresh layout without attaching it, as Fragment requires.
        View rootView = getView();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_myday04, container, false);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // loadData starts in onCreate, before the view exists. If replies have already filled
        // listMyDay by the time the view is created, the rows are drawn here; otherwise the group
        // callback in loadData draws them.
        super.onViewCreated(view, savedInstanceState);
        swipeContainer = getView().findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Kept in a field so that setData can attach the scroll listener that swaps the pinned
        // title.
        scroller = getView().findViewById(R.id.scrollView);

        if (listMyDay.size() > 0) {
            setData();
        }

    }

    /**
     * Full load with a modal spinner. It blocks touches on the activity, groups the organisations
     * by service URL, and posts one request per URL. It then waits on a DispatchGroup before
     * building and drawing the rows. Touches are unblocked either in the group callback or when a
     * request fails.
     */
    private void loadData() {
        // FLAG_NOT_TOUCHABLE makes the activity window ignore touches, so the user cannot interact
        // with the page while the load is running. The flag is cleared again only in onFailure or
        // in the group callback.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        progress = new ProgressDialog(getActivity());
        progress.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
        String functionName = "GetMyDaySwineSummary";
        // The service method name depends on the app. For example, OMS_POULTRY calls
        // GetMyDayPoultrySummary, and the reply array is then read from
        // GetMyDayPoultrySummaryResult.
        if (appCode.equals("OMS_POULTRY")) {
            functionName = "GetMyDayPoultrySummary";
        }
        final String finalFunctionName = functionName;
        DispatchGroup group = new DispatchGroup();
        // Organisations that share a service URL are sent in one request. For example, three
        // plants on URL A and one on URL B give two requests, one carrying three codes and one
        // carrying one.
        Map<String, List<Org>> listUrl = orgList.stream().collect(Collectors.groupingBy(Org::getServiceUrl));
        // Cleared before any request is sent, because every reply appends to listDefault. Without
        // this, rows from the previous load would be counted twice.
        listDefault.clear();
        for (String key : listUrl.keySet()) {
            List<Org> org = listUrl.get(key);
            // One enter per URL. Each request path below calls leave when its reply is parsed or
            // when it fails, and the group callback waits for these calls.
            group.enter();

            // Every organisation in this group has the same URL, because it is the grouping key,
            // so the first one supplies it.
            final String url = org.get(0).getServiceUrl() + "/" + finalFunctionName;
            final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            // A new client with 120-second connect, write and read timeouts is built for each URL.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS).build();
            JSONObject json = null;
            String orgCodes = "";
            String comma = "";
            try {

                // Builds a comma-separated list of quoted codes. For the codes P1 and P2, the
                // first pass adds "'P1'", then comma becomes "," and the second pass adds ",'P2'",
                // giving 'P1','P2'.
                for (int i = 0; i < org.size(); i++) {
                    orgCodes += comma;
                    orgCodes += "'" + org.get(i).getOrgCode() + "'";
                    comma = ",";
                }
                // org.json accepts single-quoted strings when parsing, and toString below writes
                // the object back with double quotes. So {'ListOrgCode':['P1','P2']} is sent as
                // {"ListOrgCode":["P1","P2"]}.
                String str = "{'ListOrgCode':[" + orgCodes + "]}";
                json = new JSONObject(str);

            } catch (JSONException e) {
                e.printStackTrace();
                group.leave();
            }
            RequestBody body = RequestBody.create(JSON, json.toString());
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            // enqueue runs the request on OkHttp's own threads. Both callbacks therefore hop to
            // the UI thread before touching views or the shared lists.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    // getActivity returns null once the fragment is detached; in that case the
                    // callback drops out without touching the UI.
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // A failed request ends the spinner and restores touch at once, so the
                            // user is not stuck. The group still gets its leave.
                            progress.dismiss();
                            progress.getWindow().clearFlags(
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            activity.getWindow().clearFlags(
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            Helper.alert(activity, activity.getString(R.string.error1));
                            group.leave();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // Helper.body turns the response into its text. When it returns null, nothing
                    // further is done for this reply.
                    final String responseData = Helper.body(call, response, this);
                    if (responseData == null) {
                        return;
                    }
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final JSONObject json = new JSONObject(responseData);
                                // The rows sit under the method name plus "Result", for example
                                // GetMyDaySwineSummaryResult.
                                final JSONArray json1 = json.getJSONArray(finalFunctionName + "Result");
                                // Parsing happens inside runOnUiThread, so appends to listDefault
                                // from different replies happen one at a time on the main thread.
                                setJson(json1);
                                group.leave();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                group.leave();
                            } catch (ParseException e) {
                                e.printStackTrace();
                                group.leave();
                            }
                        }
                    });
                }
            });
        }
        // Once the group signals, the merged rows are filtered and ordered by setBusinessGroup,
        // drawn by setData, and then the spinner and the touch block are removed.
        group.notify(new Runnable() {
            @Override
            public void run() {
                setBusinessGroup();
                setData();
                progress.dismiss();
                progress.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                getActivity().getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
    }

    /**
     * Same request and parsing path as loadData, but with no spinner or touch block, because the
     * swipe layout shows its own indicator. That indicator is stopped in the group callback.
     */
    private void refreshData() {
        String functionName = "GetMyDaySwineSummary";
        if (appCode.equals("OMS_POULTRY")) {
            functionName = "GetMyDayPoultrySummary";
        }
        final String finalFunctionName = functionName;
        DispatchGroup group = new DispatchGroup();
        Map<String, List<Org>> listUrl = orgList.stream().collect(Collectors.groupingBy(Org::getServiceUrl));
        listDefault.clear();
        for (String key : listUrl.keySet()) {
            List<Org> org = listUrl.get(key);
            group.enter();

            final String url = org.get(0).getServiceUrl() + "/" + finalFunctionName;
            final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS).build();
            JSONObject json = null;
            String orgCodes = "";
            String comma = "";
            try {

                for (int i = 0; i < org.size(); i++) {
                    orgCodes += comma;
                    orgCodes += "'" + org.get(i).getOrgCode() + "'";
                    comma = ",";
                }
                String str = "{'ListOrgCode':[" + orgCodes + "]}";
                json = new JSONObject(str);

            } catch (JSONException e) {
                e.printStackTrace();
                group.leave();
            }
            RequestBody body = RequestBody.create(JSON, json.toString());
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Unlike loadData, a failure here only shows the alert, because there
                            // is no spinner or touch flag to undo.
                            Helper.alert(activity, activity.getString(R.string.error1));
                            group.leave();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    final String responseData = Helper.body(call, response, this);
                    if (responseData == null) {
                        return;
                    }
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final JSONObject json = new JSONObject(responseData);
                                final JSONArray json1 = json.getJSONArray(finalFunctionName + "Result");
                                setJson(json1);
                                group.leave();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                group.leave();
                                // A reply that cannot be parsed also alerts during a refresh. The
                                // leave still comes first, so the group keeps counting.
                                Helper.alert(activity, activity.getString(R.string.error1));
                            } catch (ParseException e) {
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
                setBusinessGroup();
                setData();
                // Stops the pull-to-refresh indicator after the redraw.
                swipeContainer.setRefreshing(false);
            }
        });
    }

    /**
     * Parses one service reply into MyDay rows. Poultry, receive and sale rows go straight into
     * listDefault. Stock rows are collected locally and merged per page type and plant by
     * setBalances before they are added. Rows whose PlantCode matches no organisation in orgList
     * are dropped. A missing key or a bad date throws, and the caller still calls leave on the
     * group.
     */
    private void setJson(JSONArray json) throws JSONException, ParseException {
        List<MyDay> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject jObj = json.getJSONObject(i);
            String programCode = jObj.getString("ProgramCode");
            String plantCode = jObj.getString("PlantCode");
            Date processDate = Helper.formatDate2(jObj.getString("ProcessDate"));
            Date documentDate = Helper.formatDate2(jObj.getString("DocumentDate"));
            String docDate = sdf.format(documentDate);
            // Days are compared as yyyyMMdd strings, as MyDay02 does, so the time of day is ignored.
            String pageType = sdf.format(processDate).equals(docDate) ? "TODAY" : "YESTERDAY";
            // Poultry rows carry plan, received, failed and received-weight figures. One MyDay is
            // made per reply row.
            if (programCode.equals(ProgramCode.Poultry.toString())) {

                int planQty = jObj.getInt("PlanQty");
                int receiveQty = jObj.getInt("ReceiveQty");
                int fail = jObj.getInt("Fail");
                double receiveWgh = jObj.getDouble("ReceiveWgh");
                // Looks up the organisation for the plant code. The first match supplies the
                // business group, short name and seq used later for grouping and chart order.
                List<Org> orgs = orgList.stream().filter(s -> s.getOrgCode().equals(plantCode)).collect(Collectors.toList());

                if (orgs.size() > 0) {
                    MyDay myDay = new MyDay(programCode, documentDate, planQty, receiveQty, receiveWgh, fail, pageType, orgs.get(0));
                    listDefault.add(myDay);
                }
            } else if (programCode.equals(ProgramCode.Receive.toString())) {

                int planQty = jObj.getInt("PlanQty");
                int swineQty = jObj.getInt("SwineQty");
                double planWgh = jObj.getDouble("PlanWgh");
                double swineWgh = jObj.getDouble("SwineWgh");
                List<Org> orgs = orgList.stream().filter(s -> s.getOrgCode().equals(plantCode)).collect(Collectors.toList());

                if (orgs.size() > 0) {
                    // Each receive row is stored twice, once as Receive and once as ReceiveTh.
                    // setMyDayMenu enables one of the two codes per page type, and the
                    // program-plus-page filter in setBusinessGroup keeps only the copy whose code
                    // is enabled.
                    MyDay myDay = new MyDay(programCode, documentDate, planQty, planWgh, swineQty, swineWgh, pageType, orgs.get(0));
                    listDefault.add(myDay);
                }
                if (orgs.size() > 0) {
                    MyDay myDay = new MyDay(ProgramCode.ReceiveTh.toString(), documentDate, planQty, planWgh, swineQty, swineWgh, pageType, orgs.get(0));
                    listDefault.add(myDay);
                }

            } else if (programCode.equals(ProgramCode.StockBalanceInEx.toString())) {
                // Stock rows describe one product category and warehouse type of a plant. They go
                // into the local list, not listDefault, because setBalances first folds them into
                // one row per page type and plant.
                int stockQty = jObj.getInt("StockQty");
                double stockWgh = jObj.getDouble("StockWgh");
                String productCategory = jObj.getString("ProductCategory");
                String productCategoryName = jObj.getString("ProductCategory_Name");
                double stockTarget = jObj.getDouble("StockTarget");
                String warehouseType = jObj.getString("WarehouseType");

                List<Org> orgs = orgList.stream().filter(s -> s.getOrgCode().equals(plantCode)).collect(Collectors.toList());
                if (orgs.size() > 0) {
                    StockBalanceInEx stock = new StockBalanceInEx(stockQty, stockWgh, productCategory, productCategoryName, stockTarget, warehouseType);
                    list.add(new MyDay(programCode, documentDate, stock, pageType, orgs.get(0)));
                }
            } else if (programCode.equals(ProgramCode.Sale.toString())) {
                double netAmount = jObj.getDouble("NetAmount");
                double saleWgh = jObj.getDouble("SaleWgh");
                String unitAmount = jObj.getString("UnitAmount");
                String salDocType = jObj.getString("SalDocType");
                String docTypeNameEng = jObj.getString("DocTypeNameEng");
                String docTypeNameLoc = jObj.getString("DocTypeNameLoc");
                String unitWgh = jObj.getString("UnitWgh");
                String currency = jObj.getString("SaleCurrency");
                // The sale document name follows the app language: the English name when the
                // locale language is "en", the local name otherwise.
                String docTypeName = myLocale.getLanguage().equals("en") ? docTypeNameEng : docTypeNameLoc;

                List<Org> orgs = orgList.stream().filter(s -> s.getOrgCode().equals(plantCode)).collect(Collectors.toList());
                if (orgs.size() > 0) {
                    Sale sale = new Sale(netAmount, saleWgh, unitAmount, salDocType, docTypeNameEng, docTypeNameLoc, docTypeName, unitWgh, currency);
                    MyDay day = new MyDay(programCode, documentDate, pageType, sale, orgs.get(0));
                    listDefault.add(day);
                }
            }


        }

        // Runs after every reply row has been read, so setBalances sees all the stock rows of this
        // reply together.
        List<MyDay> myDayList = setBalances(list);
        listDefault.addAll(myDayList);
    }

    /**
     * Subtracts 86,400,000 ms. For example, noon on one day becomes noon on the previous day.
     */
    private Date getYesterday(Date date) {

        long yesterday = date.getTime() - MILLIS_IN_A_DAY;
        return new Date(yesterday);
    }

    /**
     * Folds stock rows into one summary per page type and plant, grouping first by page type, then
     * by plant code, then by product category. Each grouping uses a TreeMap, so keys come out
     * sorted. Category "C" weights are kept apart from every other category, and IN warehouses
     * apart from the rest. Program code, date, page type and organisation are taken from the
     * plant's first row. An empty list returns an empty list.
     */
    private List<MyDay> setBalances(List<MyDay> list) {
        List<MyDay> newList = new ArrayList<>();
        Map<String, List<MyDay>> mapPageType = new TreeMap<>();
        for (int i = 0; i < list.size(); i++) {

            if (!mapPageType.containsKey(list.get(i).getPageType())) {
                List<MyDay> listItem = new ArrayList<>();
                listItem.add(list.get(i));
                mapPageType.put(list.get(i).getPageType(), listItem);
            } else {
                List<MyDay> listItem = mapPageType.get(list.get(i).getPageType());
                listItem.add(list.get(i));
            }
        }

        for (String key : mapPageType.keySet()) {
            List<MyDay> listItem = mapPageType.get(key);
            Map<String, List<MyDay>> mapPlantCode = new TreeMap<>();
            for (MyDay m : listItem) {
                if (!mapPlantCode.containsKey(m.getOrg().getOrgCode())) {
                    List<MyDay> listPlantCode = new ArrayList<>();
                    listPlantCode.add(m);
                    mapPlantCode.put(m.getOrg().getOrgCode(), listPlantCode);

                } else {
                    List<MyDay> listPlantCode = mapPlantCode.get(m.getOrg().getOrgCode());
                    listPlantCode.add(m);
                }
            }

            for (String key2 : mapPlantCode.keySet()) {

                List<MyDay> listItem2 = mapPlantCode.get(key2);
                Map<String, List<MyDay>> mapWarehouse = new TreeMap<>();

                for (MyDay m : listItem2) {
                    // Groups by the product category stored in the StockBalanceInEx that setJson
                    // built from ProductCategory.
                    if (!mapWarehouse.containsKey(m.getStockDetail().getProductCat())) {
                        List<MyDay> listWarehouse = new ArrayList<>();
                        listWarehouse.add(m);
                        mapWarehouse.put(m.getStockDetail().getProductCat(), listWarehouse);

                    } else {
                        List<MyDay> listPlantCode = mapWarehouse.get(m.getStockDetail().getProductCat());
                        listPlantCode.add(m);
                    }
                }
                double stockCWgh = 0;
                double stockOtherWgh = 0;
                double inCWgh = 0;
                double inOtherWgh = 0;
                double outCWgh = 0;
                double outOtherWgh = 0;
                double stockTarget = 0;
                double outStockTarget = 0;
                for (String key3 : mapWarehouse.keySet()) {
                    List<MyDay> listWarehouse = mapWarehouse.get(key3);
                    // Category "C" adds to the C totals. Every other category adds to the "other"
                    // totals, and there non-IN rows also add to outStockTarget. The target from
                    // every row adds to stockTarget.
                    switch (key3) {
                        case "C":
                            for (MyDay daily : listWarehouse) {
                                stockCWgh += daily.getStockDetail().getStockWgh();
                                stockTarget += daily.getStockDetail().getStockTarget();
                                if (daily.getStockDetail().getWarehouseType().equals("IN")) {
                                    inCWgh += daily.getStockDetail().getStockWgh();
                                } else {
                                    outCWgh += daily.getStockDetail().getStockWgh();
                                }
                            }
                            break;
                        default:
                            for (MyDay daily : listWarehouse) {
                                stockOtherWgh += daily.getStockDetail().getStockWgh();
                                stockTarget += daily.getStockDetail().getStockTarget();
                                if (daily.getStockDetail().getWarehouseType().equals("IN")) {
                                    inOtherWgh += daily.getStockDetail().getStockWgh();
                                } else {
                                    outOtherWgh += daily.getStockDetail().getStockWgh();
                                    outStockTarget += daily.getStockDetail().getStockTarget();
                                }
                            }
                            break;
                    }
                }
                // Weights are divided by 1000 before they are stored. For example, a plant with C
                // rows of 2000 (IN) and 500 (OUT) and an F row of 3000 (IN) gives C 2.5, other
                // 3.0, C-in 2.0, C-out 0.5 and other-in 3.0. The stock summary rows label these
                // figures as tons.
                StockBalanceInEx stockBalanceInEx = new StockBalanceInEx(stockTarget, stockCWgh / 1000, stockOtherWgh / 1000, inCWgh / 1000, inOtherWgh / 1000, outCWgh / 1000, outOtherWgh / 1000, outStockTarget);
                MyDay myDay = listItem2.get(0);
                newList.add(new MyDay(myDay.getProgramCode(), myDay.getDocumentDate(), stockBalanceInEx, myDay.getPageType(), myDay.getOrg()));
            }
        }
        return newList;
    }

    /**
     * Builds listMenu from the enabled ("ON") entries in MyDayMenuHolder, taking the first match
     * for each program and page type. For receive, Receive is checked first and ReceiveTh only
     * when no Receive entry is enabled, so at most one receive entry is kept per page type. Each
     * copied entry gets a fixed last constructor argument: 1 for receive and poultry, 2 for stock
     * and 3 for sale.
     */
    private void setMyDayMenu() {
        listMenu = new ArrayList<>();


        ArrayList<MyDayMenu> myDayMenuList = MyDayMenuHolder.getInstance().getMyDayMenus();
        // Receive takes precedence over ReceiveTh for TODAY. For example, with both enabled only
        // the Receive entry is added, so only the Receive copies made in setJson survive
        // filtering.
        List<MyDayMenu> myDayMenu = myDayMenuList.stream().filter(s -> s.getProgramCode().equals(ProgramCode.Receive.toString()) && s.getPageType().equals("TODAY") && s.getStatus().equals("ON")).collect(Collectors.toList());

        if (myDayMenu.size() > 0) {
            MyDayMenu m = myDayMenu.get(0);
            MyDayMenu day = new MyDayMenu(m.getPlantCode(), m.getProgramCode(), m.getDescEng(), m.getDescLoc(), m.getDescName(), m.getPageType(), m.getStatus(), 1);
            listMenu.add(day);
        } else {
            List<MyDayMenu> myDayMenu2 = myDayMenuList.stream().filter(s -> s.getProgramCode().equals(ProgramCode.ReceiveTh.toString()) && s.getPageType().equals("TODAY") && s.getStatus().equals("ON")).collect(Collectors.toList());
            if (myDayMenu2.size() > 0) {
                MyDayMenu m = myDayMenu2.get(0);
                MyDayMenu day = new MyDayMenu(m.getPlantCode(), m.getProgramCode(), m.getDescEng(), m.getDescLoc(), m.getDescName(), m.getPageType(), m.getStatus(), 1);
                listMenu.add(day);
            }
        }

        // Same Receive-over-ReceiveTh choice, made on its own for YESTERDAY, so the two page types
        // can use different receive codes.
        List<MyDayMenu> yesterday = myDayMenuList.stream().filter(s -> s.getProgramCode().equals(ProgramCode.Receive.toString()) && s.getPageType().equals("YESTERDAY") && s.getStatus().equals("ON")).collect(Collectors.toList());

        if (yesterday.size() > 0) {
            MyDayMenu m = yesterday.get(0);
            MyDayMenu day = new MyDayMenu(m.getPlantCode(), m.getProgramCode(), m.getDescEng(), m.getDescLoc(), m.getDescName(), m.getPageType(), m.getStatus(), 1);
            listMenu.add(day);
        } else {
            List<MyDayMenu> yesterday2 = myDayMenuList.stream().filter(s -> s.getProgramCode().equals(ProgramCode.ReceiveTh.toString()) && s.getPageType().equals("YESTERDAY") && s.getStatus().equals("ON")).collect(Collectors.toList());

            if (yesterday2.size() > 0) {
                MyDayMenu m = yesterday2.get(0);
                MyDayMenu day = new MyDayMenu(m.getPlantCode(), m.getProgramCode(), m.getDescEng(), m.getDescLoc(), m.getDescName(), m.getPageType(), m.getStatus(), 1);
                listMenu.add(day);
            }
        }

        // Poultry, stock and sale have no alternative code. Each is added for a page type only
        // when an enabled entry exists for it.
        List<MyDayMenu> myDayMenu1 = myDayMenuList.stream().filter(s -> s.getProgramCode().equals(ProgramCode.Poultry.toString()) && s.getPageType().equals("TODAY") && s.getStatus().equals("ON")).collect(Collectors.toList());
        if (myDayMenu1.size() > 0) {
            MyDayMenu menu = myDayMenu1.get(0);
            MyDayMenu day = new MyDayMenu(menu.getPlantCode(), menu.getProgramCode(), menu.getDescEng(), menu.getDescLoc(), menu.getDescName(), menu.getPageType(), menu.getStatus(), 1);
            listMenu.add(day);
        }

        List<MyDayMenu> poultryYesterday = myDayMenuList.stream().filter(s -> s.getProgramCode().equals(ProgramCode.Poultry.toString()) && s.getPageType().equals("YESTERDAY") && s.getStatus().equals("ON")).collect(Collectors.toList());
        if (poultryYesterday.size() > 0) {
            MyDayMenu menu = poultryYesterday.get(0);
            MyDayMenu day = new MyDayMenu(menu.getPlantCode(), menu.getProgramCode(), menu.getDescEng(), menu.getDescLoc(), menu.getDescName(), menu.getPageType(), menu.getStatus(), 1);
            listMenu.add(day);
        }

        List<MyDayMenu> myDayMenu2 = myDayMenuList.stream().filter(s -> s.getProgramCode().equals(ProgramCode.StockBalanceInEx.toString()) && s.getPageType().equals("TODAY") && s.getStatus().equals("ON")).collect(Collectors.toList());

        if (myDayMenu2.size() > 0) {
            MyDayMenu m = myDayMenu2.get(0);
            MyDayMenu day = new MyDayMenu(m.getPlantCode(), m.getProgramCode(), m.getDescEng(), m.getDescLoc(), m.getDescName(), m.getPageType(), m.getStatus(), 2);
            listMenu.add(day);
        }

        List<MyDayMenu> myDayMenu3 = myDayMenuList.stream().filter(s -> s.getProgramCode().equals(ProgramCode.StockBalanceInEx.toString()) && s.getPageType().equals("YESTERDAY") && s.getStatus().equals("ON")).collect(Collectors.toList());

        if (myDayMenu3.size() > 0) {
            MyDayMenu m = myDayMenu3.get(0);
            MyDayMenu day = new MyDayMenu(m.getPlantCode(), m.getProgramCode(), m.getDescEng(), m.getDescLoc(), m.getDescName(), m.getPageType(), m.getStatus(), 2);
            listMenu.add(day);
        }

        List<MyDayMenu> myDayMenu4 = myDayMenuList.stream().filter(s -> s.getProgramCode().equals(ProgramCode.Sale.toString()) && s.getPageType().equals("TODAY") && s.getStatus().equals("ON")).collect(Collectors.toList());

        if (myDayMenu4.size() > 0) {
            MyDayMenu m = myDayMenu4.get(0);
            MyDayMenu day = new MyDayMenu(m.getPlantCode(), m.getProgramCode(), m.getDescEng(), m.getDescLoc(), m.getDescName(), m.getPageType(), m.getStatus(), 3);
            listMenu.add(day);
        }

        List<MyDayMenu> myDayMenu5 = myDayMenuList.stream().filter(s -> s.getProgramCode().equals(ProgramCode.Sale.toString()) && s.getPageType().equals("YESTERDAY") && s.getStatus().equals("ON")).collect(Collectors.toList());

        if (myDayMenu5.size() > 0) {
            MyDayMenu m = myDayMenu5.get(0);
            MyDayMenu day = new MyDayMenu(m.getPlantCode(), m.getProgramCode(), m.getDescEng(), m.getDescLoc(), m.getDescName(), m.getPageType(), m.getStatus(), 3);
            listMenu.add(day);
        }
    }

    /**
     * Turns listDefault into listMyDay. It keeps rows enabled in listMenu, splits them by page
     * type, then by program, then by business group. For each program it emits a header row (seq
     * 0, viewType 0) and chart rows (viewType 1). For poultry and receive it also adds one summary
     * per group; for stock and sale it adds one summary for all groups (viewType 2). Sorting by
     * seq orders header, then charts, then summaries.
     */
    private void setBusinessGroup() {
        // Builds match keys by joining program code and page type. For example, Receive with TODAY
        // gives "ReceiveTODAY", which keeps only rows of that program and page.
        List<String> progList = listMenu.stream()
                .map(s -> s.getProgramCode() + s.getPageType())
                .collect(Collectors.toList());
        List<MyDay> newList = listDefault.stream()
                .filter(men -> progList.contains(men.getProgramCode() + men.getPageType()))
                .collect(Collectors.toList());

        HashMap<String, List<MyDay>> mapPageType = new HashMap<>();

        for (MyDay m : newList) {
            if (!mapPageType.containsKey(m.getPageType())) {
                List<MyDay> listPageType = new ArrayList<>();
                listPageType.add(m);
                mapPageType.put(m.getPageType(), listPageType);
            } else {
                List<MyDay> listPageType = mapPageType.get(m.getPageType());
                listPageType.add(m);
            }
        }

        // A TreeSet sorts the page types alphabetically, so "TODAY" comes before "YESTERDAY" and
        // the today section is drawn first. setData and the scroll listener rely on this order.
        SortedSet<String> keys = new TreeSet<>(mapPageType.keySet());
        listMyDay.clear();
        for (String key : keys) {
            List<MyDay> newList1 = mapPageType.get(key);
            // Orders rows by their own seq before splitting by program, so the rows inside each
            // business group keep that order.
            newList1.sort(Comparator.comparing(MyDay::getSeq));
            HashMap<String, List<MyDay>> map = new HashMap<>();
            for (MyDay m : newList1) {
                if (!map.containsKey(m.getProgramCode())) {
                    List<MyDay> list1 = new ArrayList<>();
                    list1.add(m);
                    map.put(m.getProgramCode(), list1);
                } else {
                    List<MyDay> list1 = map.get(m.getProgramCode());
                    list1.add(m);
                }
            }
            // Chart rows take seq 1..n per business group, summary rows follow after all of them.
            // POULTRY
            List<MyDay> poultryList = map.get(ProgramCode.Poultry.toString());
            if (poultryList != null && poultryList.size() > 0) {
                List<MyDay> poultryFinalList = new ArrayList<>();
                HashMap<String, List<MyDay>> map2 = new HashMap<>();
                for (MyDay m : poultryList) {
                    if (!map2.containsKey(m.getOrg().getBuGroup())) {
                        List<MyDay> map2List = new ArrayList<>();
                        map2List.add(m);
                        map2.put(m.getOrg().getBuGroup(), map2List);
                    } else {
                        List<MyDay> map2List = map2.get(m.getOrg().getBuGroup());
                        map2List.add(m);
                    }
                }

                // Sorted business-group keys fix the chart order. With groups A, B and C, the
                // chart rows get seq 1, 2 and 3.
                SortedSet<String> keys2 = new TreeSet<>(map2.keySet());
                MyDay day = poultryList.get(0);
                // A header row built from the first row's date and page type, with seq 0 so that
                // it sorts first. It is drawn by setRowTitle3.
                day = new MyDay(ProgramCode.Poultry.toString(), day.getDocumentDate(), 0, day.getPageType(), 0);
                poultryFinalList.add(day);
                int seq = 0;
                for (String key2 : keys2) {
                    List<MyDay> list2 = map2.get(key2);
                    if (list2.size() > 0) {
                        MyDay myDay = list2.get(0);
                        int planQty = list2.stream().mapToInt(s -> s.getPlanQty()).sum();
                        int receiveQty = list2.stream().mapToInt(s -> s.getReceiveQty()).sum();
                        double receiveWgh = list2.stream().mapToDouble(s -> s.getReceiveWgh()).sum();
                        int fail = list2.stream().mapToInt(s -> s.getFail()).sum();

                        int groupSeq = seq + 1;
                        // Chart row for one business group. It carries the group's raw rows as its
                        // sub-list, and viewType 1 makes setData draw it with setRowPoultry.
                        poultryFinalList.add(new MyDay(myDay.getProgramCode(), myDay.getDocumentDate(), groupSeq, myDay.getOrg().getBuGroupName(), myDay.getPageType(), list2, myDay.getOrg().getBuGroup(), 1));

                        List<MyDay> newList2 = new ArrayList<>();
                        for (MyDay m : list2) {
                            newList2.add(m);
                        }

                        // A synthetic "total" organisation. Its count argument is the number of
                        // plants in the group.
                        Org orgSum1 = new Org("total", this.getString(R.string.total), list2.size(), myDay.getBuGroup());
                        newList2.add(new MyDay(myDay.getProgramCode(), myDay.getDocumentDate(), planQty, receiveQty, receiveWgh, fail, myDay.getPageType(), orgSum1));
                        // The summary row is offset by the number of groups. For example, with 3
                        // groups, group A's summary gets seq 1 + 3 = 4, so all summaries sort
                        // after the chart rows 1 to 3. The group's total row is appended last to
                        // the sub-list, which setRowSumPoultry relies on.
                        poultryFinalList.add(new MyDay(myDay.getProgramCode(), myDay.getDocumentDate(), groupSeq + keys2.size(), myDay.getOrg().getBuGroupName(), myDay.getPageType(), newList2, myDay.getOrg().getBuGroup(), 2));
                    }

                    // seq advances even when a group list is empty, so seq numbers stay tied to
                    // the position of the key.
                    seq++;
                }
                // Puts the header first, then the charts, then the summaries, before they are
                // appended in that order.
                poultryFinalList.sort(Comparator.comparing(MyDay::getSeq));
                listMyDay.addAll(poultryFinalList);
            }

            // RECEIVE
            List<MyDay> list2 = map.get(ProgramCode.Receive.toString());
            // Same layout as poultry, using plan and swine quantities and weights. Only one of
            // Receive and ReceiveTh can have rows here, because setMyDayMenu enables only one of
            // them per page type.
            if (list2 != null && list2.size() > 0) {
                List<MyDay> receiveFinalList = new ArrayList<>();
                HashMap<String, List<MyDay>> map2 = new HashMap<>();
                for (MyDay m : list2) {
                    if (!map2.containsKey(m.getOrg().getBuGroup())) {
                        List<MyDay> map2List = new ArrayList<>();
                        map2List.add(m);
                        map2.put(m.getOrg().getBuGroup(), map2List);
                    } else {
                        List<MyDay> map2List = map2.get(m.getOrg().getBuGroup());
                        map2List.add(m);
                    }
                }

                SortedSet<String> keys2 = new TreeSet<>(map2.keySet());

                MyDay day = list2.get(0);
                day = new MyDay(ProgramCode.Receive.toString(), day.getDocumentDate(), 0, day.getPageType(), 0);
                receiveFinalList.add(day);
                int seq = 0;
                for (String key2 : keys2) {
                    List<MyDay> list33 = map2.get(key2);
                    if (list33.size() > 0) {
                        MyDay myDay = list33.get(0);

                        int planQty = list33.stream().mapToInt(s -> s.getPlanQty()).sum();
                        double planWgh = list33.stream().mapToDouble(s -> s.getPlanWgh()).sum();
                        int swineQty = list33.stream().mapToInt(s -> s.getSwineQty()).sum();
                        double swineWgh = list33.stream().mapToDouble(s -> s.getSwineWgh()).sum();

                        int groupSeq = seq + 1;
                        receiveFinalList.add(new MyDay(myDay.getProgramCode(), myDay.getDocumentDate(), groupSeq, myDay.getOrg().getBuGroupName(), myDay.getPageType(), list33, myDay.getOrg().getBuGroup(), 1));

                        List<MyDay> newList2 = new ArrayList<>();
                        for (MyDay m : list33) {
                            newList2.add(m);
                        }
                        Org orgSum1 = new Org("total", this.getString(R.string.total), list33.size(), myDay.getBuGroup());
                        newList2.add(new MyDay(myDay.getProgramCode(), myDay.getDocumentDate(), planQty, planWgh, swineQty, swineWgh, myDay.getPageType(), orgSum1));

                        receiveFinalList.add(new MyDay(myDay.getProgramCode(), myDay.getDocumentDate(), groupSeq + keys2.size(), myDay.getOrg().getBuGroupName(), myDay.getPageType(), newList2, myDay.getOrg().getBuGroup(), 2));
                    }

                    seq++;
                }

                receiveFinalList.sort(Comparator.comparing(MyDay::getSeq));
                listMyDay.addAll(receiveFinalList);
            } else {
                List<MyDay> list2a = map.get(ProgramCode.ReceiveTh.toString());
                if (list2a != null && list2a.size() > 0) {
                    List<MyDay> receiveFinalList = new ArrayList<>();
                    HashMap<String, List<MyDay>> map2 = new HashMap<>();
                    for (MyDay m : list2a) {
                        if (!map2.containsKey(m.getOrg().getBuGroup())) {
                            List<MyDay> map2List = new ArrayList<>();
                            map2List.add(m);
                            map2.put(m.getOrg().getBuGroup(), map2List);
                        } else {
                            List<MyDay> map2List = map2.get(m.getOrg().getBuGroup());
                            map2List.add(m);
                        }
                    }

                    SortedSet<String> keys2 = new TreeSet<>(map2.keySet());
                    MyDay day = list2a.get(0);
                    day = new MyDay(ProgramCode.ReceiveTh.toString(), day.getDocumentDate(), 0, day.getPageType(), 0);
                    receiveFinalList.add(day);
                    int seq = 0;
                    for (String key2 : keys2) {
                        List<MyDay> list33 = map2.get(key2);
                        if (list33.size() > 0) {
                            MyDay myDay = list33.get(0);

                            int planQty = list33.stream().mapToInt(s -> s.getPlanQty()).sum();
                            double planWgh = list33.stream().mapToDouble(s -> s.getPlanWgh()).sum();
                            int swineQty = list33.stream().mapToInt(s -> s.getSwineQty()).sum();
                            double swineWgh = list33.stream().mapToDouble(s -> s.getSwineWgh()).sum();

                            int groupSeq = seq + 1;
                            receiveFinalList.add(new MyDay(myDay.getProgramCode(), myDay.getDocumentDate(), groupSeq, myDay.getOrg().getBuGroupName(), myDay.getPageType(), list33, myDay.getOrg().getBuGroup(), 1));

                            List<MyDay> newList2 = new ArrayList<>();

                            for (MyDay m : list33) {
                                newList2.add(m);
                            }
                            Org orgSum1 = new Org("total", this.getString(R.string.total), list33.size(), myDay.getBuGroup());
                            newList2.add(new MyDay(myDay.getProgramCode(), myDay.getDocumentDate(), planQty, planWgh, swineQty, swineWgh, myDay.getPageType(), orgSum1));
                            receiveFinalList.add(new MyDay(myDay.getProgramCode(), myDay.getDocumentDate(), groupSeq + keys2.size(), myDay.getOrg().getBuGroupName(), myDay.getPageType(), newList2, myDay.getOrg().getBuGroup(), 2));
                        }

                        seq++;
                    }

                    receiveFinalList.sort(Comparator.comparing(MyDay::getSeq));
                    listMyDay.addAll(receiveFinalList);
                }
            }
            // STOCK BALANCE
            List<MyDay> list3 = map.get(ProgramCode.StockBalanceInEx.toString());
            // Stock differs from poultry and receive: each business group gets a chart row, but
            // all groups share one summary row that lists a line per group and a grand total.
            if (list3 != null && list3.size() > 0) {
                List<MyDay> stockFinalList = new ArrayList<>();
                HashMap<String, List<MyDay>> map2 = new HashMap<>();
                for (MyDay m : list3) {
                    if (!map2.containsKey(m.getOrg().getBuGroup())) {
                        List<MyDay> map2List = new ArrayList<>();
                        map2List.add(m);
                        map2.put(m.getOrg().getBuGroup(), map2List);
                    } else {
                        List<MyDay> map2List = map2.get(m.getOrg().getBuGroup());
                        map2List.add(m);
                    }
                }

                SortedSet<String> keys2 = new TreeSet<>(map2.keySet());
                MyDay day = list3.get(0);
                day = new MyDay(ProgramCode.StockBalanceInEx.toString(), day.getDocumentDate(), 0, day.getPageType(), 0);
                stockFinalList.add(day);
                // Collects one chill/frozen line per business group across the whole loop. These
                // lines become the sub-list of the single summary row.
                List<MyDay> newList2 = new ArrayList<>();
                int seq = 0;
                for (String key2 : keys2) {
                    List<MyDay> list33 = map2.get(key2);
                    if (list33.size() > 0) {
                        MyDay myDay = list33.get(0);
                        double stockChillWgh = list33.stream().mapToDouble(s -> s.getStockDetail().getWghChill()).sum();
                        double stockFrozenWgh = list33.stream().mapToDouble(s -> s.getStockDetail().getWghFrozen()).sum();

                        int groupSeq = seq + 1;
                        stockFinalList.add(new MyDay(myDay.getProgramCode(), myDay.getDocumentDate(), groupSeq, myDay.getOrg().getBuGroupName(), myDay.getPageType(), list33, myDay.getOrg().getBuGroup(), 1));
                        // The group line uses groupSeq as the organisation seq, so the lines in
                        // the summary keep the chart order.
                        Org org = new Org(groupSeq, myDay.getOrg().getBuGroup(), myDay.getOrg().getBuGroupName());
                        StockBalanceInEx stockInfo = new StockBalanceInEx(stockChillWgh, stockFrozenWgh);
                        newList2.add(new MyDay(myDay.getProgramCode(), myDay.getDocumentDate(), stockInfo, myDay.getPageType(), org));
                    }

                    seq++;
                }

                double planChillSum = newList2.stream().mapToDouble(s -> s.getStockDetail().getWghChill()).sum();
                double planFrozenSum = newList2.stream().mapToDouble(s -> s.getStockDetail().getWghFrozen()).sum();

                MyDay myDay = list3.get(0);
                Org org2 = new Org(0, "total", this.getString(R.string.total));
                StockBalanceInEx stockInfo2 = new StockBalanceInEx(planChillSum, planFrozenSum);
                newList2.add(new MyDay(myDay.getProgramCode(), myDay.getDocumentDate(), stockInfo2, myDay.getPageType(), org2));

                seq++;
                // After the loop seq equals the number of groups, and it is incremented once more.
                // For example, with 3 groups the summary gets seq 4 + 3 = 7, after the chart rows
                // 1 to 3.
                stockFinalList.add(new MyDay(myDay.getProgramCode(), myDay.getDocumentDate(), seq + keys2.size(), this.getString(R.string.total), myDay.getPageType(), newList2, "total", 2));

                stockFinalList.sort(Comparator.comparing(MyDay::getSeq));
                listMyDay.addAll(stockFinalList);
            }

            // SALE
            List<MyDay> list4 = map.get(ProgramCode.Sale.toString());
            // Sale follows the stock shape: chart rows per business group, then one summary
            // listing every group and a total.
            if (list4 != null && list4.size() > 0) {
                List<MyDay> saleFinalList = new ArrayList<>();
                HashMap<String, List<MyDay>> map2 = new HashMap<>();
                for (MyDay m : list4) {
                    if (!map2.containsKey(m.getOrg().getBuGroup())) {
                        List<MyDay> map2List = new ArrayList<>();
                        map2List.add(m);
                        map2.put(m.getOrg().getBuGroup(), map2List);
                    } else {
                        List<MyDay> map2List = map2.get(m.getOrg().getBuGroup());
                        map2List.add(m);
                    }
                }

                SortedSet<String> keys2 = new TreeSet<>(map2.keySet());
                MyDay day = list4.get(0);
                day = new MyDay(ProgramCode.Sale.toString(), day.getDocumentDate(), 0, day.getPageType(), 0);
                // The sale header goes straight into listMyDay rather than into saleFinalList.
                // Because it is added before the sorted sale rows, it still appears first.
                listMyDay.add(day);
                List<MyDay> newList2 = new ArrayList<>();
                int seq = 0;
                for (String key2 : keys2) {
                    List<MyDay> list33 = map2.get(key2);
                    if (list33.size() > 0) {
                        MyDay myDay = list33.get(0);

                        int groupSeq = seq + 1;
                        saleFinalList.add(new MyDay(myDay.getProgramCode(), myDay.getDocumentDate(), groupSeq, myDay.getOrg().getBuGroupName(), myDay.getPageType(), list33, myDay.getOrg().getBuGroup(), 1));

                        // Splits the group's sales by document type "220" and "320". Each type's
                        // net amount is summed separately, and sales of any other type are left
                        // out of the summary.
                        List<MyDay> newList220 = list33.stream().filter(s -> s.getSaleDetail().getSalDocType().equals("220")).collect(Collectors.toList());
                        List<MyDay> newList320 = list33.stream().filter(s -> s.getSaleDetail().getSalDocType().equals("320")).collect(Collectors.toList());
                        double netSum220 = newList220.stream().mapToDouble(s -> s.getSaleDetail().getNetAmount()).sum();
                        double netSum320 = newList320.stream().mapToDouble(s -> s.getSaleDetail().getNetAmount()).sum();

                        Org org = new Org(groupSeq, myDay.getOrg().getBuGroup(), myDay.getOrg().getBuGroupName());
                        Sale sale = new Sale(myDay.getSaleDetail().getUnitAmount(), myDay.getSaleDetail().getCurrency(), netSum220, netSum320);
                        newList2.add(new MyDay(myDay.getProgramCode(), myDay.getDocumentDate(), myDay.getPageType(), sale, org));
                    }

                    seq++;
                }

                // These two sums are the grand totals of the 220 and 320 amounts across all
                // groups, placed last in the summary sub-list.
                double planChillSum = newList2.stream().mapToDouble(s -> s.getSaleDetail().getNetAmount220()).sum();
                double planFrozenSum = newList2.stream().mapToDouble(s -> s.getSaleDetail().getNetAmount320()).sum();

                MyDay myDay = list4.get(0);
                Org org2 = new Org(0, "total", this.getString(R.string.total));
                Sale sale2 = new Sale(myDay.getSaleDetail().getUnitAmount(), myDay.getSaleDetail().getCurrency(), planChillSum, planFrozenSum);
                newList2.add(new MyDay(myDay.getProgramCode(), myDay.getDocumentDate(), myDay.getPageType(), sale2, org2));

                seq++;
                // As with stock: with 2 groups, seq ends at 2, is incremented to 3, and the
                // summary gets seq 3 + 2 = 5.
                saleFinalList.add(new MyDay(myDay.getProgramCode(), myDay.getDocumentDate(), seq + keys2.size(), this.getString(R.string.total), myDay.getPageType(), newList2, "total", 2));

                saleFinalList.sort(Comparator.comparing(MyDay::getSeq));
                listMyDay.addAll(saleFinalList);
            }

        }

    }

    /**
     * Rebuilds both containers from listMyDay. For each page type it inserts a section title into
     * program_view and a copy into title_view, and then adds one view per row chosen by program
     * code and viewType. It records the child index of each section title, so the scroll listener
     * can find the second section and swap which pinned copy is visible.
     */
    private void setData() {
        // A reply can land while the page is out of the pager's reach; onViewCreated draws the rows
        // when it comes back.
        if (getView() == null) {
            return;
        }
        LinearLayout root = getView().findViewById(R.id.program_view);
        LinearLayout root2 = getView().findViewById(R.id.title_view);
        // Both containers are cleared first, so calling setData again after a refresh replaces the
        // rows instead of adding to them.
        root.removeAllViews();
        root2.removeAllViews();
        List<Integer> ordinalList = new ArrayList<>();
        List<View> titleList = new ArrayList<>();
        // The empty message is hidden first and shown again only when listMyDay has no rows.
        getView().findViewById(R.id.empty).setVisibility(View.GONE);
        if (listMyDay.size() > 0) {

            String pageType = "";
            int currentOrdinal = 0;
            for (int i = 0; i < listMyDay.size(); i++) {
                MyDay day = listMyDay.get(i);
                // A title is inserted whenever the page type changes. Because setBusinessGroup
                // groups rows by page type, this happens once per section.
                if (!pageType.equals(day.getPageType())) {
                    final View title = setRowTitle(day);
                    root.addView(title);
                    // The pinned copy comes from a second inflate, because one view cannot sit in
                    // both containers.
                    final View title2 = setRowTitle(day);
                    // The first pinned title (i == 0) is TODAY. While isToday holds, only it
                    // shows; otherwise only the later copies show, so a redraw keeps the bar that
                    // matches the current scroll state.
                    if (isToday[0]) {
                        if (i == 0) title2.setVisibility(View.VISIBLE);
                        else title2.setVisibility(View.GONE);
                    } else {
                        if (i == 0) title2.setVisibility(View.GONE);
                        else title2.setVisibility(View.VISIBLE);
                    }

                    root2.addView(title2);
                    pageType = day.getPageType();
                    // currentOrdinal counts every view added to program_view, titles included. It
                    // therefore equals each title's child index. For example, with a TODAY section
                    // of 7 rows, the YESTERDAY title lands at index 8 (title 0, rows 1 to 7).
                    ordinalList.add(currentOrdinal);
                    titleList.add(title);
                    currentOrdinal++;
                }

                // The program code picks the row family and viewType picks the cell: 0 for the
                // section header, 1 for the per-group chart and anything else for the summary.
                // ReceiveTh shares the Receive cells.
                if (day.getProgramCode().equals(ProgramCode.Poultry.toString())) {
                    if (day.getViewType() == 0) {
                        root.addView(setRowTitle3(day));
                    } else if (day.getViewType() == 1) {
                        final View row01 = setRowPoultry(day);
                        root.addView(row01);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) row01.getLayoutParams();
                        // Reads the LayoutParams that addView attached and adds a 40-pixel bottom
                        // margin under each chart row.
                        params.setMargins(0, 0, 0, 40);
                        row01.setLayoutParams(params);
                    } else {
                        root.addView(setRowSumPoultry(day));
                    }

                } else if (day.getProgramCode().equals(ProgramCode.Receive.toString()) || day.getProgramCode().equals(ProgramCode.ReceiveTh.toString())) {
                    if (day.getViewType() == 0) {
                        root.addView(setRowTitle2(day));
                    } else if (day.getViewType() == 1) {
                        final View row01 = setRowReceive(day);
                        root.addView(row01);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) row01.getLayoutParams();
                        params.setMargins(0, 0, 0, 40);
                        row01.setLayoutParams(params);
                    } else {
                        root.addView(setRowSumReceive(day));
                    }
                } else if (day.getProgramCode().equals(ProgramCode.StockBalanceInEx.toString())) {
                    if (day.getViewType() == 0) {
                        root.addView(setRowTitle2(day));
                    } else if (day.getViewType() == 1) {
                        root.addView(setRowStock(day));
                    } else
                        root.addView(setRowSumStock(day));

                } else if (day.getProgramCode().equals(ProgramCode.Sale.toString())) {

                    if (day.getViewType() == 0) {
                        root.addView(setRowTitle2(day));
                    } else if (day.getViewType() == 1) {
                        root.addView(setRowSale(day));
                    } else
                        root.addView(setRowSumSale(day));
                }
                currentOrdinal++;
            }

            // With both sections present, this logs the screen position of the YESTERDAY title.
            if (ordinalList.size() > 1) {
                final View vw = root.getChildAt(ordinalList.get(1));
                int[] location = new int[2];
                vw.getLocationOnScreen(location);
                int scrollY = vw.getScrollY();
                Log.i(TAG, "Scroll DOWN" + location[0] + ", " + location[1]);
            }
            // setOnScrollChangeListener replaces any earlier listener, so each redraw attaches
            // exactly one that captures the new ordinalList and root2.
            if (scroller != null) {
                scroller.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // The scroll view's first child is taken to be the program_view container,
                        // and the second section title is read from it by index.
                        LinearLayout currentLayout = (LinearLayout) v.getChildAt(0);
                        if (ordinalList.size() > 1) {
                            // Position and height are read at scroll time, after layout, because
                            // they are not measured yet when setData adds the views.
                            View currentView = currentLayout.getChildAt(ordinalList.get(1));
                            int halfHeight = currentView.getMeasuredHeight();
                            int currentYEnd = currentView.getBottom();
                            // The bar flips in a band as tall as the second title. With its top at
                            // 800 and height 60 (bottom 860), the YESTERDAY bar appears once
                            // scrollY passes 860 and TODAY returns only when scrollY drops below
                            // 800. The 60-pixel gap keeps the bar from flickering at the boundary.
                            // Despite its name, halfHeight holds the full measured height.
                            int fixBelowYEnd = currentYEnd - halfHeight;
                            if (isToday[0]) {
                                if (scrollY > currentYEnd) {
                                    // root2 child 0 is the TODAY copy and child 1 the YESTERDAY
                                    // copy, following the section order set by setBusinessGroup.
                                    View currentBar = root2.getChildAt(0);
                                    View fixabbleBar = root2.getChildAt(1);
                                    currentBar.setVisibility(View.GONE);
                                    fixabbleBar.setVisibility(View.VISIBLE);
                                    isToday[0] = false;
                                }
                            } else {
                                if (scrollY < fixBelowYEnd) {
                                    View currentBar = root2.getChildAt(0);
                                    View fixabbleBar = root2.getChildAt(1);
                                    currentBar.setVisibility(View.VISIBLE);
                                    fixabbleBar.setVisibility(View.GONE);
                                    isToday[0] = true;
                                }
                            }
                        }
                    }
                });
            }
        } else
            getView().findViewById(R.id.empty).setVisibility(View.VISIBLE);
    }

    /**
     * Builds a section title. TODAY shows the "my day" label and the time of drawing; any other
     * page type shows the yesterday label with an empty second line. The edit button is always
     * hidden.
     */
    private View setRowTitle(MyDay myDay) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row01 = inflater.inflate(R.layout.myday02_title, null);

        MyDayHolder holder = new MyDayHolder();
        holder.txt01 = row01.findViewById(R.id.txt01);
        holder.txt02 = row01.findViewById(R.id.txt02);
        holder.btnEdit = row01.findViewById(R.id.btnEdit);
        now = new Date();
        holder.btnEdit.setVisibility(View.GONE);
        if (myDay.getPageType().equals("TODAY")) {
            holder.txt01.setText(this.getString(R.string.my_day) + ":");
            holder.txt02.setText(this.getString(R.string.data_time) + " " + timeFormat.format(now));
        } else {
            holder.txt01.setText(this.getString(R.string.my_yesterday));
            holder.txt02.setText("");
        }
        return row01;
    }

    /**
     * Builds the program header for receive, stock and sale sections. It uses the first listMenu
     * entry with the row's program code for the text and picks an icon by program. When no menu
     * entry matches, the layout's defaults are left as they are.
     */
    private View setRowTitle2(MyDay myDay) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row01 = inflater.inflate(R.layout.analytic_title_cell, null);

        TitleHolder holder = new TitleHolder();
        holder.txtProgramTitle = row01.findViewById(R.id.programTitle);
        holder.iconView = row01.findViewById(R.id.titleImage);

        List<MyDayMenu> myDayMenu1 = listMenu.stream().filter(m -> m.getProgramCode().equals(myDay.getProgramCode())).collect(Collectors.toList());
        if (myDayMenu1.size() > 0) {
            MyDayMenu menu = myDayMenu1.get(0);
            String descName = menu.getDescName();
            if (menu.getProgramCode().equals(ProgramCode.Receive.toString()) || menu.getProgramCode().equals(ProgramCode.ReceiveTh.toString())) {
                // Receive headers get a suffix from R.string.it in brackets after the menu name.
                descName = menu.getDescName() + "(" + getContext().getString(R.string.it) + ")";
                holder.iconView.setImageResource(R.drawable.ic_report1);
            } else if (menu.getProgramCode().equals(ProgramCode.StockBalanceInEx.toString())
            ) {
                holder.iconView.setImageResource(R.drawable.ic_report14);
            } else if (menu.getProgramCode().equals(ProgramCode.Sale.toString())
            ) {
                holder.iconView.setImageResource(R.drawable.ic_report5);
            } else {
                holder.iconView.setImageResource(R.mipmap.ic_report0);
            }


            holder.txtProgramTitle.setText(descName);
        }

        return row01;
    }

    /**
     * Poultry header. It uses a different layout with no icon, and adds the same bracketed suffix
     * as receive.
     */
    private View setRowTitle3(MyDay myDay) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row01 = inflater.inflate(R.layout.myday_title_cell, null);

        TitleHolder holder = new TitleHolder();
        holder.txtProgramTitle = row01.findViewById(R.id.programTitle);


        List<MyDayMenu> myDayMenu1 = listMenu.stream().filter(m -> m.getProgramCode().equals(myDay.getProgramCode())).collect(Collectors.toList());
        if (myDayMenu1.size() > 0) {
            MyDayMenu menu = myDayMenu1.get(0);
            String descName = menu.getDescName();
            if (menu.getProgramCode().equals(ProgramCode.Poultry.toString())) {
                descName = menu.getDescName() + "(" + getContext().getString(R.string.it) + ")";
            }


            holder.txtProgramTitle.setText(descName);
        }

        return row01;
    }

    /**
     * A poultry chart row: setCombindChart configures the axes and legend, then setPoultryChart
     * fills the data and the plan label row under the chart.
     */
    private View setRowPoultry(MyDay myDay) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row01 = inflater.inflate(R.layout.myday_sum_01_cell, null);

        MyDayHolder holder = new MyDayHolder();
        holder.txtProgramTitle = row01.findViewById(R.id.programTitle);
        holder.mChart1 = row01.findViewById(R.id.chart1);
        holder.rowTarget = row01.findViewById(R.id.rowTarget);
        holder.txtProgramTitle.setText(myDay.getDescName());
        Helper.setFontThai(getContext(), holder.txtProgramTitle, myDay.getDescName(), R.dimen.text_2);
        setCombindChart(myDay.getSubList(), holder.mChart1);
        setPoultryChart(myDay.getSubList(), holder.mChart1, holder.rowTarget);

        return row01;
    }

    /**
     * Summary table for one business group. Every sub-list entry except the last becomes a plant
     * line. The last entry, the total that setBusinessGroup appended, fills the header totals of
     * plan, received and failed.
     */
    private View setRowSumPoultry(MyDay myDay) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row01 = inflater.inflate(R.layout.myday_sum_08_cell, null);

        MyDayHolder holder = new MyDayHolder();
        holder.rowDetail = row01.findViewById(R.id.rowDetail);
        holder.txtProgramTitle = row01.findViewById(R.id.programTitle);
        holder.txt01 = row01.findViewById(R.id.txt01);
        holder.txt02 = row01.findViewById(R.id.txt02);
        holder.txt03 = row01.findViewById(R.id.txt03);

        holder.rowDetail.removeAllViews();

        // For a group of 3 plants, the sub-list holds 4 entries: plants 0 to 2 become lines and
        // index 3 supplies the totals.
        int lastIndex = myDay.getSubList().size() - 1;
        for (int i = 0; i < lastIndex; i++) {
            View view = setRowDetailPoultry(myDay.getSubList().get(i));
            holder.rowDetail.addView(view);
        }

        MyDay myDay1 = myDay.getSubList().get(lastIndex);

        holder.txtProgramTitle.setText(myDay.getDescName());
        Helper.setFontThai(getContext(), holder.txtProgramTitle, myDay.getDescName(), R.dimen.text_2);
        holder.txt01.setText(Helper.formatNumber(myDay1.getPlanQty(), myLocale));
        holder.txt02.setText(Helper.formatNumber(myDay1.getReceiveQty(), myLocale));
        holder.txt03.setText(Helper.formatNumber(myDay1.getFail(), myLocale));
        return row01;
    }

    /**
     * One plant line in the poultry summary: short name, plan, received and failed counts,
     * formatted for the locale.
     */
    private View setRowDetailPoultry(MyDay myDay) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row01 = inflater.inflate(R.layout.myday_sum_09_cell, null);

        MyDayHolder holder = new MyDayHolder();
        holder.txt01 = row01.findViewById(R.id.txt01);
        holder.txt02 = row01.findViewById(R.id.txt02);
        holder.txt03 = row01.findViewById(R.id.txt03);
        holder.txt04 = row01.findViewById(R.id.txt04);

        holder.txt01.setText(myDay.getOrg().getShortName());
        Helper.setFontThai(getContext(), holder.txt01, myDay.getOrg().getShortName(), R.dimen.text_6);
        holder.txt02.setText(Helper.formatNumber(myDay.getPlanQty(), myLocale));
        holder.txt03.setText(Helper.formatNumber(myDay.getReceiveQty(), myLocale));
        holder.txt04.setText(Helper.formatNumber(myDay.getFail(), myLocale));
        return row01;
    }

    /**
     * A receive chart row. It uses the same cell and axis setup as poultry, with swine quantities
     * as bars.
     */
    private View setRowReceive(MyDay myDay) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View row01 = inflater.inflate(R.layout.myday_sum_01_cell, null);

        MyDayHolder holder = new MyDayHolder();
        holder.txtProgramTitle = row01.findViewById(R.id.programTitle);
        holder.mChart1 = row01.findViewById(R.id.chart1);
        holder.rowTarget = row01.findViewById(R.id.rowTarget);
        holder.txtProgramTitle.setText(myDay.getDescName());
        Helper.setFontThai(getContext(), holder.txtProgramTitle, myDay.getDescName(), R.dimen.text_2);
        setCombindChart(myDay.getSubList(), holder.mChart1);
        setReceiveChart(myDay.getSubList(), holder.mChart1, holder.rowTarget);


        return row01;
    }

    /**
     * Receive summary: plant lines from every entry except the last, and the group totals of plan
     * and swine quantity from the last.
     */
    private View setRowSumReceive(MyDay myDay) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row01 = inflater.inflate(R.layout.myday_sum_02_cell, null);

        MyDayHolder holder = new MyDayHolder();
        holder.rowDetail = row01.findViewById(R.id.rowDetail);
        holder.txtProgramTitle = row01.findViewById(R.id.programTitle);
        holder.txt01 = row01.findViewById(R.id.txt01);
        holder.txt02 = row01.findViewById(R.id.txt02);

        holder.rowDetail.removeAllViews();

        int lastIndex = myDay.getSubList().size() - 1;
        for (int i = 0; i < lastIndex; i++) {
            View view = setRowDetailReceive(myDay.getSubList().get(i));
            holder.rowDetail.addView(view);
        }

        MyDay myDay1 = myDay.getSubList().get(lastIndex);

        holder.txtProgramTitle.setText(myDay.getDescName());
        Helper.setFontThai(getContext(), holder.txtProgramTitle, myDay.getDescName(), R.dimen.text_2);
        holder.txt01.setText(Helper.formatNumber(myDay1.getPlanQty(), myLocale));
        holder.txt02.setText(Helper.formatNumber(myDay1.getSwineQty(), myLocale));

        return row01;
    }

    /**
     * One plant line in the receive summary: short name, plan quantity and swine quantity.
     */
    private View setRowDetailReceive(MyDay myDay) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row01 = inflater.inflate(R.layout.myday_sum_03_cell, null);

        MyDayHolder holder = new MyDayHolder();
        holder.txt01 = row01.findViewById(R.id.txt01);
        holder.txt02 = row01.findViewById(R.id.txt02);
        holder.txt03 = row01.findViewById(R.id.txt03);
        holder.txt01.setText(myDay.getOrg().getShortName());
        Helper.setFontThai(getContext(), holder.txt01, myDay.getOrg().getShortName(), R.dimen.text_6);
        holder.txt02.setText(Helper.formatNumber(myDay.getPlanQty(), myLocale));
        holder.txt03.setText(Helper.formatNumber(myDay.getSwineQty(), myLocale));
        return row01;
    }

    /**
     * Stock chart row for one business group. The chill-and-frozen chart is always added. The
     * second chart is added only when the plants' combined WghExFrozen is above zero. For example,
     * if every plant reports 0, the row holds one chart.
     */
    private View setRowStock(MyDay myDay) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View row01 = inflater.inflate(R.layout.myday_sum_04_cell, null);

        MyDayHolder holder = new MyDayHolder();
        holder.txtProgramTitle = row01.findViewById(R.id.programTitle);
        holder.rowDetail = row01.findViewById(R.id.rowDetail);
        holder.txtProgramTitle.setText(myDay.getDescName());
        Helper.setFontThai(getContext(), holder.txtProgramTitle, myDay.getDescName(), R.dimen.text_2);

        holder.rowDetail.removeAllViews();

        View view1 = setRowDetailStock(myDay, 0);
        holder.rowDetail.addView(view1);
        double wghExFrozenSum = myDay.getSubList().stream().mapToDouble(s -> s.getStockDetail().getWghExFrozen()).sum();

        if (wghExFrozenSum > 0) {
            View view2 = setRowDetailStock(myDay, 1);
            holder.rowDetail.addView(view2);
        }

        return row01;
    }

    /**
     * Builds one stock chart cell. type 0 shows the chill and frozen bars against the target, with
     * three label rows. Any other type shows WghExFrozen against its own target and hides the
     * chill title and row.
     */
    private View setRowDetailStock(MyDay myDay, int type) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row01 = inflater.inflate(R.layout.myday_sum_10_cell, null);

        MyDayHolder holder = new MyDayHolder();
        holder.txtProgramTitle = row01.findViewById(R.id.programTitle);
        holder.mChart1 = row01.findViewById(R.id.chart1);
        holder.rowTarget = row01.findViewById(R.id.rowTarget);
        holder.rowFrozen = row01.findViewById(R.id.rowFrozen);
        holder.rowChill = row01.findViewById(R.id.rowChill);
        holder.txt05 = row01.findViewById(R.id.chillTitle);
        setCombindChart(myDay.getSubList(), holder.mChart1);
        // Overrides the bottom offset that setCombindChart has just set, leaving room for the
        // label rows. For 7 plants the angle term is 10 - 21 = -11, so the offset is 55 - 11 = 44.
        if (myDay.getSubList().size() > 5) {
            int rotationAngle = 10 - (myDay.getSubList().size() * 3);
            holder.mChart1.setExtraBottomOffset(55 + rotationAngle);
        } else {
            holder.mChart1.setExtraBottomOffset(55);
        }

        holder.mChart1.setExtraLeftOffset(30);
        String programTitle = "";
        if (type == 0) {
            programTitle = this.getString(R.string.analytic_03);
            setTargetChart(myDay.getSubList(), holder.mChart1, holder.rowTarget, holder.rowFrozen, holder.rowChill);
        } else {
            programTitle = this.getString(R.string.analytic_02);
            holder.txt05.setVisibility(View.GONE);
            holder.rowChill.setVisibility(View.GONE);
            setStockFrozenChart(myDay.getSubList(), holder.mChart1, holder.rowTarget, holder.rowFrozen, holder.rowChill);

        }
        holder.txtProgramTitle.setText(programTitle);
        Helper.setFontThai(getContext(), holder.txtProgramTitle, programTitle, R.dimen.text_5);


        return row01;
    }

    /**
     * Stock summary across business groups. Each entry except the last becomes a group line of
     * chill and frozen weights, and the last entry, the grand total, fills the header figures.
     */
    private View setRowSumStock(MyDay myDay) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row01 = inflater.inflate(R.layout.myday_sum_06_cell, null);

        MyDayHolder holder = new MyDayHolder();
        holder.rowDetail = row01.findViewById(R.id.rowDetail);
        holder.txt01 = row01.findViewById(R.id.txt01);
        holder.txt02 = row01.findViewById(R.id.txt02);
        holder.txt03 = row01.findViewById(R.id.txt03);
        holder.txt04 = row01.findViewById(R.id.txt04);

        holder.rowDetail.removeAllViews();

        int lastIndex = myDay.getSubList().size() - 1;
        for (int i = 0; i < lastIndex; i++) {
            View view = setRowDetailSumStock(myDay.getSubList().get(i));
            holder.rowDetail.addView(view);
        }

        MyDay myDay1 = myDay.getSubList().get(lastIndex);

        // Column headings name chill and frozen in tons, matching the division by 1000 in
        // setBalances.
        holder.txt01.setText(this.getString(R.string.chill) + "(" + this.getString(R.string.tons) + ")");
        holder.txt02.setText(this.getString(R.string.frozen) + "(" + this.getString(R.string.tons) + ")");
        holder.txt03.setText(Helper.formatNumber2(myDay1.getStockDetail().getWghChill(), myLocale));
        holder.txt04.setText(Helper.formatNumber2(myDay1.getStockDetail().getWghFrozen(), myLocale));
        return row01;
    }

    /**
     * One business-group line in a stock or chill/frozen summary, labelled with the group name
     * rather than a plant name.
     */
    private View setRowDetailSumStock(MyDay myDay) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row01 = inflater.inflate(R.layout.myday_sum_05_cell, null);

        MyDayHolder holder = new MyDayHolder();
        holder.txt01 = row01.findViewById(R.id.txt01);
        holder.txt02 = row01.findViewById(R.id.txt02);
        holder.txt03 = row01.findViewById(R.id.txt03);
        holder.txt01.setText(myDay.getOrg().getBuGroupName());
        Helper.setFontThai(getContext(), holder.txt01, myDay.getOrg().getBuGroupName(), R.dimen.text_6);
        holder.txt02.setText(Helper.formatNumber2(myDay.getStockDetail().getWghChill(), myLocale));
        holder.txt03.setText(Helper.formatNumber2(myDay.getStockDetail().getWghFrozen(), myLocale));
        return row01;
    }

    /**
     * Sale chart row. The title gets the currency of the first plant row, and the bars come from
     * setSaleChart's BarChart overload.
     */
    private View setRowSale(MyDay myDay) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View row01 = inflater.inflate(R.layout.myday_sum_07_cell, null);

        MyDayHolder holder = new MyDayHolder();
        holder.txtProgramTitle = row01.findViewById(R.id.programTitle);
        holder.mChart3 = row01.findViewById(R.id.chart1);
        final String titleDetail = myDay.getDescName() + " (" + myDay.getSubList().get(0).getSaleDetail().getCurrency() + ")";
        holder.txtProgramTitle.setText(titleDetail);
        Helper.setFontThai(getContext(), holder.txtProgramTitle, myDay.getDescName(), R.dimen.text_2);

        setBarChart(myDay.getSubList(), holder.mChart3);
        setSaleChart(myDay.getSubList(), holder.mChart3);

        return row01;
    }

    /**
     * Sale summary across business groups. It reuses the stock summary layout with the 220 and 320
     * document-type headings, and the last sub-list entry provides the grand totals.
     */
    private View setRowSumSale(MyDay myDay) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row01 = inflater.inflate(R.layout.myday_sum_06_cell, null);

        MyDayHolder holder = new MyDayHolder();
        holder.rowDetail = row01.findViewById(R.id.rowDetail);
        holder.txt01 = row01.findViewById(R.id.txt01);
        holder.txt02 = row01.findViewById(R.id.txt02);
        holder.txt03 = row01.findViewById(R.id.txt03);
        holder.txt04 = row01.findViewById(R.id.txt04);

        holder.rowDetail.removeAllViews();

        int lastIndex = myDay.getSubList().size() - 1;
        for (int i = 0; i < lastIndex; i++) {
            View view = setRowDetailSumSale(myDay.getSubList().get(i));
            holder.rowDetail.addView(view);
        }

        // The currency is read from the first group line for both column headings.
        String currency = myDay.getSubList().get(0).getSaleDetail().getCurrency();
        MyDay myDay1 = myDay.getSubList().get(lastIndex);

        holder.txt01.setText(this.getString(R.string.docType220) + "(" + currency + ")");
        holder.txt02.setText(this.getString(R.string.docType320) + "(" + currency + ")");
        holder.txt03.setText(Helper.formatNumber(myDay1.getSaleDetail().getNetAmount220(), myLocale) + myDay1.getSaleDetail().getUnitAmount());
        holder.txt04.setText(Helper.formatNumber(myDay1.getSaleDetail().getNetAmount320(), myLocale) + myDay1.getSaleDetail().getUnitAmount());
        return row01;
    }

    /**
     * One business-group line in the sale summary: group name, then the 220 and 320 net amounts,
     * each followed by the unit text.
     */
    private View setRowDetailSumSale(MyDay myDay) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row01 = inflater.inflate(R.layout.myday_sum_05_cell, null);

        MyDayHolder holder = new MyDayHolder();
        holder.txt01 = row01.findViewById(R.id.txt01);
        holder.txt02 = row01.findViewById(R.id.txt02);
        holder.txt03 = row01.findViewById(R.id.txt03);

        Sale s = myDay.getSaleDetail();
        holder.txt01.setText(myDay.getOrg().getBuGroupName());
        Helper.setFontThai(getContext(), holder.txt01, myDay.getOrg().getBuGroupName(), R.dimen.text_6);
        holder.txt02.setText(Helper.formatNumber(s.getNetAmount220(), myLocale) + s.getUnitAmount());
        holder.txt03.setText(Helper.formatNumber(s.getNetAmount320(), myLocale) + s.getUnitAmount());
        return row01;
    }

    /**
     * Called through Updateable. It reloads only while nothing has been loaded, so showing the
     * page again does not repeat a successful load.
     */
    @Override
    public void update() {
        if (listMyDay.size() == 0) {
            loadData();
        }
    }

    /**
     * Common setup for the combined charts: interaction off, one x slot per plant labelled with
     * short names in org-seq order, hidden y labels, and the legend at the bottom. The callers set
     * the data afterwards.
     */
    private void setCombindChart(List<MyDay> list, CombinedChart mChart2) {

        // Converts a pixel dimension back to a dp number. For example, 24 px at density 2.0 gives
        // 12.
        int fontSize = (int) (getResources().getDimension(R.dimen.text_size_ss) / scale);

        mChart2.getDescription().setEnabled(false);
        mChart2.setDrawGridBackground(false);
        mChart2.setDrawBarShadow(false);
        mChart2.setHighlightFullBarEnabled(false);
        mChart2.setHighlightPerTapEnabled(false);
        mChart2.setDoubleTapToZoomEnabled(false);
        mChart2.setPinchZoom(false);
        mChart2.setHighlightPerDragEnabled(false);
        mChart2.setBackgroundColor(Color.WHITE);
        mChart2.setExtraLeftOffset(12);

        // The labels are the distinct short names sorted by org seq, the same order the chart
        // methods sort their entries in, so label i sits under bar i.
        List<String> orgList = list.stream().sorted((s1, s2) -> s1.getOrg().getSeq() - s2.getOrg().getSeq()).map(s -> s.getOrg().getShortName()).distinct().collect(Collectors.toList());

        XAxis xAxis = mChart2.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // An axis from -0.5 to n - 0.5 centres n bars on the whole numbers 0 to n-1. For example,
        // 4 plants span -0.5 to 3.5.
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setAxisMaximum((float) (orgList.size() - 0.5));
        xAxis.setGranularity(1f);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize((float) fontSize);
        xAxis.setValueFormatter(new AnalyticAxisValueFormatter(orgList));
        xAxis.setLabelCount(list.size());
        // With more than 5 plants the labels tilt and the bottom offset shrinks. For 6 plants the
        // angle is 10 - 18 = -8 and the offset 15 - 8 = 7.
        if (list.size() > 5) {
            int rotationAngle = 10 - (list.size() * 3);
            mChart2.setExtraBottomOffset(15 + rotationAngle);
            xAxis.setLabelRotationAngle(rotationAngle);

        } else {
            mChart2.setExtraBottomOffset(15);
            xAxis.setLabelRotationAngle(0);
        }

        YAxis leftAxis = mChart2.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawLabels(false);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setAxisMinimum(0f);
        YAxis rightAxis = mChart2.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinimum(0f);

        // Fonts are swapped only for languages listed by Helper.getLanguages.
        if (Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage())) {
            xAxis.setTypeface(font2);
            rightAxis.setTypeface(font2);
        }

        Legend lagend = mChart2.getLegend();
        lagend.setEnabled(true);
        lagend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        lagend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        lagend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        lagend.setDrawInside(false);
        lagend.setForm(Legend.LegendForm.SQUARE);
        lagend.setFormSize(8f);
        lagend.setXEntrySpace(4f);
        lagend.setTextSize((float) fontSize);
        if (Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage())) {
            lagend.setTypeface(font1);
        }

        // Clears any highlighted value and tells the chart its data changed.
        mChart2.highlightValue(null);
        mChart2.notifyDataSetChanged();

    }

    /**
     * Line-chart counterpart of setCombindChart, with vertical grid lines and a line-shaped
     * legend. Its axis range is also one slot per distinct plant short name.
     */
    private void setLineChart(List<MyDay> list, LineChart mChart2) {
        int fontSize = (int) (getResources().getDimension(R.dimen.text_size_ss) / scale);
        mChart2.getDescription().setEnabled(false);
        mChart2.setDrawGridBackground(false);
        mChart2.setHighlightPerTapEnabled(false);
        mChart2.setDoubleTapToZoomEnabled(false);
        mChart2.setPinchZoom(false);
        mChart2.setHighlightPerDragEnabled(false);
        mChart2.setExtraBottomOffset(2);
        mChart2.setExtraTopOffset(15);
        mChart2.setExtraRightOffset(15);
        mChart2.setExtraLeftOffset(15);

        List<String> orgList = list.stream().sorted((s1, s2) -> s1.getOrg().getSeq() - s2.getOrg().getSeq()).map(s -> s.getOrg().getShortName()).distinct().collect(Collectors.toList());

        XAxis xAxis = mChart2.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setAxisMaximum((float) (orgList.size() - 0.5));
        xAxis.setGranularity(1f);
        xAxis.setDrawGridLines(true);
        xAxis.setValueFormatter(new AnalyticAxisValueFormatter(orgList));
        xAxis.setTextSize((float) fontSize);
        YAxis leftAxis = mChart2.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawLabels(false);

        leftAxis.setGranularityEnabled(true);
        leftAxis.setAxisMinimum(0f);
        YAxis rightAxis = mChart2.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinimum(0f);

        if (Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage())) {
            xAxis.setTypeface(font2);
            rightAxis.setTypeface(font2);
        }

        Legend lagend = mChart2.getLegend();
        lagend.setEnabled(true);
        lagend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        lagend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        lagend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        lagend.setDrawInside(false);
        lagend.setForm(Legend.LegendForm.LINE);
        lagend.setFormSize(8f);
        lagend.setXEntrySpace(4f);
        lagend.setTextSize((float) fontSize);
        if (Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage())) {
            lagend.setTypeface(font1);
        }
        mChart2.highlightValue(null);
        mChart2.notifyDataSetChanged();
    }

    /**
     * Setup for the sale bar chart. Unlike setCombindChart it leaves the x range and labels to
     * setSaleChart, which depends on how many document types there are.
     */
    private void setBarChart(List<MyDay> list, BarChart mChart2) {
        int fontSize = (int) (getResources().getDimension(R.dimen.text_size_ss) / scale);

        mChart2.getDescription().setEnabled(false);
        mChart2.setDrawGridBackground(false);
        mChart2.setDrawBarShadow(false);
        mChart2.setHighlightFullBarEnabled(false);
        mChart2.setHighlightPerTapEnabled(false);
        mChart2.setDoubleTapToZoomEnabled(false);
        mChart2.setPinchZoom(false);
        mChart2.setHighlightPerDragEnabled(false);
        mChart2.setExtraTopOffset(15);
        mChart2.setExtraRightOffset(15);
        mChart2.setExtraLeftOffset(15);

        XAxis xAxis = mChart2.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisMinimum(0f);
        xAxis.setGranularity(1f);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize((float) fontSize);
        xAxis.setLabelCount(list.size());

        // For 8 rows the angle is 10 - 24 = -14, and the same value is used as the extra bottom
        // offset.
        if (list.size() > 5) {
            float rotationAngle = 10 - (list.size() * 3);
            mChart2.setExtraBottomOffset(rotationAngle);
            xAxis.setLabelRotationAngle(rotationAngle);

        } else {
            mChart2.setExtraBottomOffset(0);
            xAxis.setLabelRotationAngle(0);
        }

        YAxis leftAxis = mChart2.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawLabels(false);

        leftAxis.setGranularityEnabled(true);
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = mChart2.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinimum(0f);

        if (Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage())) {
            xAxis.setTypeface(font2);
            rightAxis.setTypeface(font2);
        }


        Legend lagend = mChart2.getLegend();
        lagend.setEnabled(true);
        lagend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        lagend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        lagend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        lagend.setDrawInside(false);
        lagend.setForm(Legend.LegendForm.SQUARE);
        lagend.setFormSize(8f);
        lagend.setXEntrySpace(4f);
        lagend.setTextSize((float) fontSize);
        if (Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage())) {
            lagend.setTypeface(font1);
        }
        mChart2.highlightValue(null);
        mChart2.notifyDataSetChanged();
    }

    /**
     * Sorts the group's rows by plant seq in place, as the x labels are, then plots plan as a line
     * and received quantity as bars at x = 0 to n-1. It also adds one plan label per row under the chart.
     */
    private void setPoultryChart(List<MyDay> list, CombinedChart mChart, LinearLayout row) {
        list.sort(Comparator.comparing(s -> s.getOrg().getSeq()));
        ArrayList<Entry> planList = new ArrayList<>();
        ArrayList<BarEntry> receiveList = new ArrayList<>();
        // Weight sum equals the number of plants, and each label from getLabel has weight 1. So
        // the labels split the row into equal cells, one under each bar slot.
        row.setWeightSum((float) list.size());
        for (int i = 0; i < list.size(); i++) {
            MyDay cr = list.get(i);
            float index = (float) i;
            planList.add(new Entry(index, cr.getPlanQty()));
            receiveList.add(new BarEntry(index, (float) (cr.getReceiveQty())));
            row.addView(getLabel(Helper.formatNumber(cr.getPlanQty(), myLocale), this.getContext().getColor(R.color.red)));

        }
        CombinedData lineChartData = new CombinedData();
        BarData barData = generateBarData(receiveList, this.getString(R.string.receive_qty), this.getContext().getColor(R.color.green));
        // Bar width grows with the plant count: 4 plants give 0.4.
        barData.setBarWidth((float) (list.size() * 0.1));
        lineChartData.setData(generateLineData(planList, this.getString(R.string.receive_plan), this.getContext().getColor(R.color.red), -1));
        lineChartData.setData(barData);

        mChart.setData(lineChartData);
        MyDay myDay1 = list.stream().max(Comparator.comparing(MyDay::getReceiveQty)).get();
        MyDay myDay2 = list.stream().max(Comparator.comparing(MyDay::getPlanQty)).get();
        int maxY = myDay1.getReceiveQty() > myDay2.getPlanQty() ? myDay1.getReceiveQty() : myDay2.getPlanQty();
        // The y grid step is half of the larger of the highest received and highest plan count,
        // using integer division. For example, 25 gives a step of 12.
        mChart.getAxisLeft().setGranularity(Math.abs(maxY / 2));

    }

    /**
     * Receive version of setPoultryChart: plan as a line, swine quantity as bars, and plan labels
     * under the chart.
     */
    private void setReceiveChart(List<MyDay> list, CombinedChart mChart, LinearLayout row) {
        list.sort(Comparator.comparing(s -> s.getOrg().getSeq()));
        ArrayList<Entry> planList = new ArrayList<>();
        ArrayList<BarEntry> receiveList = new ArrayList<>();
        row.setWeightSum((float) list.size());
        for (int i = 0; i < list.size(); i++) {
            MyDay cr = list.get(i);
            float index = (float) i;
            planList.add(new Entry(index, cr.getPlanQty()));
            receiveList.add(new BarEntry(index, (float) (cr.getSwineQty())));
            row.addView(getLabel(Helper.formatNumber(cr.getPlanQty(), myLocale), this.getContext().getColor(R.color.red)));

        }
        CombinedData lineChartData = new CombinedData();
        BarData barData = generateBarData(receiveList, this.getString(R.string.pig_receive_qty), this.getContext().getColor(R.color.green));
        barData.setBarWidth((float) (list.size() * 0.1));
        lineChartData.setData(generateLineData(planList, this.getString(R.string.pig_receive_plan), this.getContext().getColor(R.color.red), -1));
        lineChartData.setData(barData);

        mChart.setData(lineChartData);
        MyDay myDay1 = list.stream().max(Comparator.comparing(MyDay::getSwineQty)).get();
        MyDay myDay2 = list.stream().max(Comparator.comparing(MyDay::getPlanQty)).get();
        int maxY = myDay1.getSwineQty() > myDay2.getPlanQty() ? myDay1.getSwineQty() : myDay2.getPlanQty();
        mChart.getAxisLeft().setGranularity(Math.abs(maxY / 2));

    }

    /**
     * Draws chill and frozen stock per plant against the target, and fills three label rows under
     * the chart: target, frozen and chill.
     */
    private void setTargetChart(List<MyDay> list, CombinedChart mChart, LinearLayout row, LinearLayout row2, LinearLayout row3) {

        list.sort(Comparator.comparing(s -> s.getOrg().getSeq()));
        ArrayList<Entry> targetList = new ArrayList<>();
        ArrayList<BarEntry> inList = new ArrayList<>();
        ArrayList<BarEntry> outList = new ArrayList<>();
        row.setWeightSum((float) list.size());

        for (int i = 0; i < list.size(); i++) {
            StockBalanceInEx cr = list.get(i).getStockDetail();
            float index = (float) i;

            inList.add(new BarEntry(index, (float) cr.getWghChill()));
            // The frozen set holds chill plus frozen, so its bar reaches the total. The chill bar,
            // added to the list after it and drawn at the same x, covers the lower part and makes
            // the pair read as stacked. For 3 t chill and 2 t frozen, the frozen bar is 5 and the
            // chill bar 3.
            outList.add(new BarEntry(index, (float) (cr.getWghFrozen() + cr.getWghChill()), cr));
            targetList.add(new Entry(index, (float) cr.getStockTarget()));
            row.addView(getLabel(Helper.formatNumber2(cr.getStockTarget(), myLocale), Helper.darker(this.getContext().getColor(R.color.colorful_2))));
            row2.addView(getLabel(Helper.formatNumber2(cr.getWghFrozen(), myLocale), Helper.darker(this.getContext().getColor(R.color.colorful_7))));

            row3.addView(getLabel(Helper.formatNumber2(cr.getWghChill(), myLocale), Helper.darker(this.getContext().getColor(R.color.colorful_5))));

        }
        ArrayList<IBarDataSet> barDatalList = new ArrayList<>();
        BarDataSet barDataSetOut = generateBarDataSet(outList, this.getString(R.string.frozen), this.getContext().getColor(R.color.colorful_7));
        BarDataSet barDataSetIn = generateBarDataSet(inList, this.getString(R.string.chill), this.getContext().getColor(R.color.colorful_5));
        barDataSetOut.setValueTextColor(this.getContext().getColor(R.color.colorPrimaryDark));
        barDataSetOut.setValueFormatter(new DecimalValueFormatter(2, true));
        barDataSetIn.setValueFormatter(new DecimalValueFormatter(-1, true));
        barDatalList.add(barDataSetOut);
        barDatalList.add(barDataSetIn);

        int fontSize = (int) (getResources().getDimension(R.dimen.text_2) / scale);
        BarData barData = new BarData(barDatalList);
        float barWidth = (float) (list.size() * 0.1);
        // Widths follow the plant count up to 8 plants. Above 8, for example 9 plants, the width
        // is 0.8 instead of 0.9.
        barData.setBarWidth(list.size() > 8 ? 0.8f : barWidth);
        barData.setValueTypeface(fontDecimal);
        barData.setValueTextSize(fontSize);
        CombinedData combinedData = new CombinedData();

        combinedData.setData(generateLineData(targetList, this.getString(R.string.target), this.getContext().getColor(R.color.colorful_2), -1));
        combinedData.setData(barData);
        mChart.setData(combinedData);

        // The grid step is half of the larger of the tallest total bar and the highest target.
        BarEntry myDay1 = outList.stream().max(Comparator.comparing(BarEntry::getY)).get();
        Entry myDay2 = targetList.stream().max(Comparator.comparing(Entry::getY)).get();
        float max1 = myDay1.getY();
        float maxValue = myDay2.getY() > max1 ? myDay2.getY() : max1;
        mChart.getAxisLeft().setGranularity(Math.abs(maxValue / 2));
    }

    /**
     * Chart for the WghExFrozen figures, with its own target line, filling the target and frozen
     * label rows. The chill row was hidden by the caller.
     */
    private void setStockFrozenChart(List<MyDay> list, CombinedChart mChart, LinearLayout row, LinearLayout row2, LinearLayout row3) {

        list.sort(Comparator.comparing(s -> s.getOrg().getSeq()));
        ArrayList<Entry> targetList = new ArrayList<>();

        ArrayList<BarEntry> outList = new ArrayList<>();
        row.setWeightSum((float) list.size());

        for (int i = 0; i < list.size(); i++) {
            StockBalanceInEx cr = list.get(i).getStockDetail();
            float index = (float) i;

            outList.add(new BarEntry(index, (float) cr.getWghExFrozen()));
            targetList.add(new Entry(index, (float) cr.getStockTargetExFrozen()));
            row.addView(getLabel(Helper.formatNumber2(cr.getStockTargetExFrozen(), myLocale), Helper.darker(this.getContext().getColor(R.color.colorful_2))));
            row2.addView(getLabel(Helper.formatNumber2(cr.getWghExFrozen(), myLocale), Helper.darker(this.getContext().getColor(R.color.colorful_7))));

        }

        BarDataSet barDataSetOut = generateBarDataSet(outList, this.getString(R.string.frozen), this.getContext().getColor(R.color.colorful_7));
        barDataSetOut.setValueTextColor(this.getContext().getColor(R.color.colorPrimaryDark));
        barDataSetOut.setValueFormatter(new DecimalValueFormatter(2, true));

        int fontSize = (int) (getResources().getDimension(R.dimen.text_2) / scale);
        BarData barData = new BarData(barDataSetOut);
        float barWidth = (float) (list.size() * 0.1);
        barData.setBarWidth(list.size() > 8 ? 0.8f : barWidth);
        barData.setValueTypeface(fontDecimal);
        barData.setValueTextSize(fontSize);
        CombinedData combinedData = new CombinedData();

        combinedData.setData(generateLineData(targetList, this.getString(R.string.target), this.getContext().getColor(R.color.colorful_2), -1));
        combinedData.setData(barData);
        mChart.setData(combinedData);

        BarEntry myDay1 = outList.stream().max(Comparator.comparing(c -> c.getY())).get();
        Entry myDay2 = targetList.stream().max(Comparator.comparing(c -> c.getY())).get();
        float maxValue = (float) (myDay1.getY() > myDay2.getY() ? myDay1.getY() : myDay2.getY());
        mChart.getAxisLeft().setGranularity(Math.abs(maxValue / 2));
    }

    /**
     * LineChart form of the sale chart: one line per document type, sorted by type code. Each line
     * has a point for every plant in org-seq order, with 0 where the plant has no sale of that
     * type.
     */
    private void setSaleChart(List<MyDay> list, LineChart mChart2) {

        Map<String, List<MyDay>> mapByOrg = new HashMap<>();
        for (MyDay m : list) {
            if (!mapByOrg.containsKey(m.getOrg().getOrgCode())) {
                List<MyDay> listByOrg = new ArrayList<>();
                listByOrg.add(m);
                mapByOrg.put(m.getOrg().getOrgCode(), listByOrg);
            } else {
                List<MyDay> listByOrg = mapByOrg.get(m.getOrg().getOrgCode());
                listByOrg.add(m);
            }
        }
        List<String> orgList = list.stream().sorted((s1, s2) -> s1.getOrg().getSeq() - s2.getOrg().getSeq()).map(s -> s.getOrg().getOrgCode()).distinct().collect(Collectors.toList());

        Map<String, List<MyDay>> mapByDocType = new HashMap<>();

        for (MyDay m : list) {
            if (!mapByDocType.containsKey(m.getSaleDetail().getSalDocType())) {
                List<MyDay> listDocType = new ArrayList<>();
                listDocType.add(m);
                mapByDocType.put(m.getSaleDetail().getSalDocType(), listDocType);
            } else {
                List<MyDay> listDocType = mapByDocType.get(m.getSaleDetail().getSalDocType());
                listDocType.add(m);
            }
        }

        SortedSet<String> keys = new TreeSet<>(mapByDocType.keySet());
        ArrayList<ILineDataSet> lineList = new ArrayList<>();
        double maxSum = 0;
        for (String k : keys) {
            ArrayList<Entry> lineList220 = new ArrayList<>();
            List<MyDay> listDocType = mapByDocType.get(k);

            // x follows the org order, so point i lines up with the i-th axis label. When a plant
            // has several rows of one type, only the first is plotted.
            int i = 0;
            for (String org : orgList) {
                List<MyDay> list220 = listDocType.stream().filter(s -> s.getOrg().getOrgCode().equals(org)).collect(Collectors.toList());
                if (list220.size() > 0) {
                    MyDay m = list220.get(0);
                    lineList220.add(new Entry(i, m.getSaleDetail().getNetAmount().floatValue(), m.getSaleDetail()));
                    if (m.getSaleDetail().getNetAmount() > maxSum) {
                        maxSum = m.getSaleDetail().getNetAmount();
                    }
                } else {
                    lineList220.add(new Entry(i, 0));
                }
                i++;
            }


            int color = this.getContext().getColor(R.color.color20);
            // Document type "320" gets its own colour; any other type uses the default.
            if (listDocType.get(0).getSaleDetail().getSalDocType().equals("320")) {
                color = this.getContext().getColor(R.color.color19);
            }

            lineList.add(generateLineDataSet(lineList220, listDocType.get(0).getSaleDetail().getDocTypeName(), color));
        }

        int fontSize = (int) (getResources().getDimension(R.dimen.text_2) / scale);
        LineData lineData = new LineData(lineList);
        lineData.setValueTypeface(fontDecimal);
        lineData.setValueTextSize(fontSize);
        mChart2.setData(lineData);
        // The grid step is set only when some amount is positive, so a day with no sales keeps the
        // chart's default step.
        if (maxSum > 0) {
            mChart2.getAxisLeft().setGranularity((float) Math.abs(maxSum / 2));
        }
    }

    /**
     * BarChart form of the sale chart: one bar set per document type, each with an entry for every
     * plant in org-seq order, 0 where missing. Because every set has the same entry count, the
     * sets can be grouped side by side.
     */
    private void setSaleChart(List<MyDay> list, BarChart mChart2) {

        Map<String, List<MyDay>> mapByOrg = new HashMap<>();
        for (MyDay m : list) {
            if (!mapByOrg.containsKey(m.getOrg().getOrgCode())) {
                List<MyDay> listByOrg = new ArrayList<>();
                listByOrg.add(m);
                mapByOrg.put(m.getOrg().getOrgCode(), listByOrg);
            } else {
                List<MyDay> listByOrg = mapByOrg.get(m.getOrg().getOrgCode());
                listByOrg.add(m);
            }
        }
        List<String> orgList = list.stream().sorted((s1, s2) -> s1.getOrg().getSeq() - s2.getOrg().getSeq()).map(s -> s.getOrg().getOrgCode()).distinct().collect(Collectors.toList());

        Map<String, List<MyDay>> mapByDocType = new HashMap<>();

        for (MyDay m : list) {
            if (!mapByDocType.containsKey(m.getSaleDetail().getSalDocType())) {
                List<MyDay> listDocType = new ArrayList<>();
                listDocType.add(m);
                mapByDocType.put(m.getSaleDetail().getSalDocType(), listDocType);
            } else {
                List<MyDay> listDocType = mapByDocType.get(m.getSaleDetail().getSalDocType());
                listDocType.add(m);
            }
        }

        SortedSet<String> keys = new TreeSet<>(mapByDocType.keySet());
        ArrayList<IBarDataSet> barList = new ArrayList<>();
        double maxSum = 0;
        for (String k : keys) {
            ArrayList<BarEntry> barList220 = new ArrayList<>();
            List<MyDay> listDocType = mapByDocType.get(k);

            int i = 0;
            for (String org : orgList) {
                List<MyDay> list220 = listDocType.stream().filter(s -> s.getOrg().getOrgCode().equals(org)).collect(Collectors.toList());
                if (list220.size() > 0) {
                    MyDay m = list220.get(0);
                    barList220.add(new BarEntry(i, m.getSaleDetail().getNetAmount().floatValue(), m.getSaleDetail()));
                    if (m.getSaleDetail().getNetAmount() > maxSum) {
                        maxSum = m.getSaleDetail().getNetAmount();
                    }
                } else {
                    barList220.add(new BarEntry(i, 0));
                }
                i++;
            }

            int color = this.getContext().getColor(R.color.colorful_4);
            if (listDocType.get(0).getSaleDetail().getSalDocType().equals("320")) {
                color = this.getContext().getColor(R.color.colorful_10);
            }

            BarDataSet set = generateBarDataSet(barList220, listDocType.get(0).getSaleDetail().getDocTypeName(), color);
            set.setValueFormatter(new DecimalValueFormatter(2));
            barList.add(set);
        }


        List<String> orgNameList = list.stream().sorted((s1, s2) -> s1.getOrg().getSeq() - s2.getOrg().getSeq()).map(s -> s.getOrg().getShortName()).distinct().collect(Collectors.toList());
        int fontSizeSmall = (int) (getResources().getDimension(R.dimen.text_6) / scale);

        XAxis xAxis = mChart2.getXAxis();

        // With two document types the bars are grouped so that each group fills exactly one x
        // unit, matching an axis from 0 to the plant count. With 4 plants the bar width is 0.32
        // and the space 1 - 0.64 = 0.36, so 2 × 0.32 + 0.36 = 1. From 6 plants up it is 2 × 0.4 +
        // 0.2 = 1.
        if (keys.size() > 1) {
            float groupSpace = 0.4f;
            float barSpace = 0.2f;

            if (orgNameList.size() < 6) {
                groupSpace = (float) (orgNameList.size() * 0.08);
                barSpace = (1f - (2 * groupSpace));
            }

            BarData barData = new BarData(barList);
            barData.setBarWidth(groupSpace);
            barData.setValueTypeface(fontDecimal);
            barData.setValueTextSize(fontSizeSmall);
            mChart2.setData(barData);
            // groupBars takes the start x, the space between groups and the space between bars.
            // Here barSpace is passed as the group space and 0 as the bar space, so the two bars
            // of a plant touch.
            mChart2.groupBars(0f, barSpace, 0f);
            xAxis.setAxisMinimum(0);
            xAxis.setAxisMaximum(orgNameList.size());
            xAxis.setCenterAxisLabels(true);
        } else {
            // A single document type is drawn like the other charts: bars at whole x values and an
            // axis from -0.5 to n - 0.5.
            BarData barData = new BarData(barList);
            barData.setBarWidth((float) (orgNameList.size() * 0.1));
            barData.setValueTypeface(fontDecimal);
            barData.setValueTextSize(fontSizeSmall);
            mChart2.setData(barData);
            xAxis.setAxisMinimum(-0.5f);
            xAxis.setAxisMaximum((float) (orgNameList.size() - 0.5));
            xAxis.setCenterAxisLabels(false);
        }
        xAxis.setValueFormatter(new AnalyticAxisValueFormatter(orgNameList));


        if (maxSum > 0) {
            mChart2.getAxisLeft().setGranularity((float) Math.abs(maxSum / 2));
        }
    }

    /**
     * Wraps one bar set in BarData. The 0.8 width set here is replaced by the callers in
     * setPoultryChart and setReceiveChart.
     */
    private BarData generateBarData(ArrayList<BarEntry> barDatalList, String label, int color) {
        int fontSize = (int) (getResources().getDimension(R.dimen.text_2) / scale);
        ArrayList<IBarDataSet> barDatalList2 = new ArrayList<>();
        barDatalList2.add(generateBarDataSet(barDatalList, label, color));
        BarData barData = new BarData(barDatalList2);
        barData.setBarWidth(0.8f);
        barData.setValueTypeface(fontDecimal);
        barData.setValueTextSize(fontSize);
        return barData;
    }

    /**
     * Value labels use a darker shade of the bar colour. Callers may replace the value formatter
     * set here.
     */
    private BarDataSet generateBarDataSet(ArrayList<BarEntry> barDatalList, String label, int color) {
        BarDataSet barDataSet = new BarDataSet(barDatalList, label);
        barDataSet.setValueTextColor(Helper.darker(color));
        barDataSet.setColor(color);
        barDataSet.setValueFormatter(new DecimalValueFormatter(2, true));
        return barDataSet;
    }

    /**
     * Single-set LineData used for plan and target lines: no fill, no highlight and solid dots.
     * The decimal argument goes to DecimalValueFormatter.
     */
    private LineData generateLineData(ArrayList<Entry> lineList, String label, int color, int decimal) {
        int fontSize = (int) (getResources().getDimension(R.dimen.text_2) / scale);
        LineDataSet lineDataSet = new LineDataSet(lineList, label);
        lineDataSet.setColor(color);
        lineDataSet.setCircleColor(color);
        lineDataSet.setLineWidth(2f);
        lineDataSet.setCircleRadius(3f);
        lineDataSet.setFillAlpha(0);
        lineDataSet.setFillColor(Color.WHITE);
        lineDataSet.setHighlightEnabled(false);
        lineDataSet.setValueFormatter(new DecimalValueFormatter(decimal));
        lineDataSet.setValueTextColor(Helper.darker(color));
        lineDataSet.setDrawCircleHole(false);
        LineData data = new LineData();
        data.addDataSet(lineDataSet);
        data.setValueTypeface(fontDecimal);
        data.setValueTextSize(fontSize);
        return data;
    }

    /**
     * Line set for the sale line chart. It is added to a shared LineData by the caller instead of
     * being wrapped on its own.
     */
    private LineDataSet generateLineDataSet(ArrayList<Entry> lineList, String label, int color) {
        LineDataSet lineDataSet = new LineDataSet(lineList, label);
        lineDataSet.setColor(color);
        lineDataSet.setCircleColor(color);
        lineDataSet.setLineWidth(2f);
        lineDataSet.setCircleRadius(3f);
        lineDataSet.setFillAlpha(0);
        lineDataSet.setFillColor(Color.WHITE);
        lineDataSet.setHighlightEnabled(false);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setValueFormatter(new AnalyticIValueFormatter(2));
        lineDataSet.setValueTextColor(Helper.darker(color));

        return lineDataSet;
    }

    /**
     * One value label for the rows under a chart, in the decimal font and a darker shade of the
     * series colour.
     */
    private TextView getLabel(String value, Integer color) {


        TextView textView = new TextView(getContext());

        textView.setText(value);
        textView.setTypeface(fontDecimal);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Helper.darker(color));

        // Weight 1 with MATCH_PARENT lets the parent's weight sum, set to the plant count, give
        // each label an equal share of the width.
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        return textView;
    }


    /**
     * Holds the views of one inflated cell while it is filled in. A new holder is made for each
     * cell and not kept or reused, and each cell method fills only the fields its layout has.
     */
    static class MyDayHolder {
        TextView txt01;
        TextView txt02;
        TextView txt03;
        TextView txt04;
        TextView txt05;
        TextView txt06;
        TextView txt07;
        TextView txt08;
        TextView txtProgramTitle;
        LinearLayout rowDetail;
        LinearLayout rowTarget;
        LinearLayout rowChill;
        LinearLayout rowFrozen;
        PieChart mChart;
        Button btnEdit;
        LineChart mChart2;
        BarChart mChart3;
        CombinedChart mChart1;

    }

    /**
     * View references for the program header cells. The icon is set only by setRowTitle2, because
     * the poultry header layout has none.
     */
    static class TitleHolder {
        TextView txtProgramTitle;
        ImageView iconView;
    }
}
