/*
 * Builds a daily dashboard of plant figures for one organisation. It fetches a JSON array from the
 * organisation's service URL, through loadData on first show or refreshData on a swipe, and
 * setJson turns each record into MyDay, Sale, StockBalanceInEx, Freeze or Shrimp objects, merging
 * sales by month and stock and produce records by date. setPermission keeps only rows whose plant,
 * program code and page type match an enabled menu, and orders them into listMyDay; setData then
 * inflates one card per row under section headers. Tapping a card posts a usage log through
 * saveLogUser and, when the server accepts it, opens that program's detail screen for the card's
 * day. onResume repeats the filter-and-draw steps whenever the global menu holder reports a
 * change.
 */
package midedor.oms_swine.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.icu.text.NumberFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.FDEDMM01001Activity;
import midedor.oms_swine.activity.FDEDMM02001Activity;
import midedor.oms_swine.activity.FDEDMM04001Activity;
import midedor.oms_swine.activity.FDEDMM05001Activity;
import midedor.oms_swine.activity.FDEDMM06001Activity;
import midedor.oms_swine.activity.FDEDMM11001Activity;
import midedor.oms_swine.activity.FDEDMM12001Activity;
import midedor.oms_swine.activity.FDEDMM14001Activity;
import midedor.oms_swine.activity.FDEDMM23001Activity;
import midedor.oms_swine.activity.FDEDMM24001Activity;
import midedor.oms_swine.activity.FDEDMM26001Activity;
import midedor.oms_swine.activity.FDEDMM27001Activity;
import midedor.oms_swine.activity.FDEDMM28001Activity;
import midedor.oms_swine.activity.FDEDMM29001Activity;
import midedor.oms_swine.activity.MenuTabBarActivity;
import midedor.oms_swine.activity.Profile03Activity;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.dataHolder.MyDayMenuHolder;
import midedor.oms_swine.helper.Updateable;
import midedor.oms_swine.model.Freeze;
import midedor.oms_swine.model.Ldap;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.MyDay;
import midedor.oms_swine.model.MyDayMenu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.ProgramCode;
import midedor.oms_swine.model.Sale;
import midedor.oms_swine.model.Setting;
import midedor.oms_swine.model.Shrimp;
import midedor.oms_swine.model.StockBalanceInEx;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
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
import static android.content.Context.LAYOUT_INFLATER_SERVICE;

/**
 * All configuration comes from the fragment arguments read in onCreate ("userId", "org",
 * "myDayMenus", "menus", "orgList", "ldap", "position", "appCode"). The host activity supplies the
 * locale that drives number formats, label language and header date formats. Implementing
 * Updateable lets the host trigger a first load through update() for tabs that did not load in
 * onCreate.
 */
public class MyDay02Fragment extends Fragment implements Updateable {

    /**
     * Shared by loadData and saveLogUser: each call replaces it, and every callback dismisses
     * whatever dialog the field holds when the callback runs, which is not necessarily the one its
     * own call showed.
     */
    private ProgressDialog progress;
    /**
     * Bound in onViewCreated; refreshData's callbacks stop its spinner, so they rely on the view
     * having been created before a swipe can start a refresh.
     */
    private SwipeRefreshLayout swipeContainer;

    /**
     * Taken from the host activity. Its language chooses Sale and SaleShrimp document type names,
     * Produce unit labels and the header date format, and it is passed to every
     * Helper.formatNumber call.
     */
    private Locale myLocale;

    /**
     * Selects both the endpoint path and the JSON result key in loadData and refreshData; only
     * "OMS_SWINE", "OMS_SHRIMP" and "OMS_POULTRY" produce a URL, and any other value leaves it
     * empty.
     */
    private String appCode;
    /**
     * Tab index from the "position" argument; only tab 0 may load in onCreate, other tabs wait for
     * update().
     */
    private int positionTab = -1;
    /**
     * Loaded once in onCreate from the app assets and reused for chart centre text, entry labels
     * and values in both pie charts.
     */
    private Typeface font;

    /**
     * 86,400,000 milliseconds; getYesterday subtracts it from the process date so the result
     * formats as the previous day.
     */
    private final long MILLIS_IN_A_DAY = 24 * 60 * 60 * 1000;

    /**
     * Day-precision pattern used to compare dates as strings, to key stock groups, to turn those
     * keys back into dates with parse, and to build the startDate and endDate extras. Every use in
     * this class runs on the main thread, through lifecycle methods, click handlers or
     * runOnUiThread.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

    /**
     * Freezer chart palette below full capacity: the first colour paints the used slice and the
     * grey paints the free remainder.
     */
    private static final int[] colors1 = new int[]{
            ColorTemplate.rgb("#2ecc71"),
            ColorTemplate.rgb("#e1e1e1")
    };

    /**
     * Palette chosen once utilisation reaches 100 percent, so the used slice is drawn red instead
     * of green.
     */
    private static final int[] colors2 = new int[]{
            ColorTemplate.rgb("#e74c3c"),
            ColorTemplate.rgb("#e1e1e1")
    };

    /**
     * Organisation currently shown; its service URL and org code build every request, and its org
     * code is the plant part of each permission key in setPermission.
     */
    private Org org;
    /**
     * Full organisation list: its size decides whether non-shrimp apps load in onCreate, and it is
     * forwarded to Profile03Activity from the header's edit button.
     */
    private ArrayList<Org> orgList;
    private String userId;
    /**
     * Program menus; setData picks the Menu whose menu code equals a row's program code and hands
     * it to the click handlers, which read its service URL, module code and menu code.
     */
    private ArrayList<Menu> menus;
    /**
     * Every row parsed by setJson before permission filtering; setPermission reads it again
     * whenever menus change, so it must hold the latest response.
     */
    private ArrayList<MyDay> listDefault = new ArrayList<>();

    /**
     * Rows actually displayed, filtered and ordered by setPermission. Its emptiness decides
     * whether onViewCreated draws and whether update() fetches.
     */
    private ArrayList<MyDay> listMyDay = new ArrayList<>();

    /**
     * Per-plant dashboard menu settings (status, program code, page type, sequence, description).
     * The list object received in the arguments is kept, and onResume replaces its contents in
     * place.
     */
    private ArrayList<MyDayMenu> myDayMenus;

    /**
     * Not read here; only passed to Profile03Activity from the header's edit button.
     */
    private Ldap ldap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be MenuTabBarActivity; the cast throws ClassCastException otherwise, so
        // this fragment cannot be placed in another activity as is.
        myLocale = ((MenuTabBarActivity) getActivity()).getMyLocale();

        font = Typeface.createFromAsset(getContext().getAssets(), "fonts/PSL244pro.otf");

        // The arguments must be present and complete: appCode and orgList are dereferenced
        // immediately below, and a missing key would throw NullPointerException.
        Bundle arguments = getArguments();
        userId = arguments.getString("userId");
        org = arguments.getParcelable("org");
        myDayMenus = arguments.getParcelableArrayList("myDayMenus");
        menus = arguments.getParcelableArrayList("menus");
        orgList = arguments.getParcelableArrayList("orgList");
        ldap = arguments.getParcelable("ldap");
        positionTab = arguments.getInt("position");
        appCode = arguments.getString("appCode");

        // Shrimp apps fetch on the first tab however many organisations exist; the other apps
        // fetch on the first tab only with exactly one organisation, so with two organisations
        // nothing loads here and update() has to start the load. The reply can arrive before the
        // view exists, in which case setData returns early and onViewCreated draws the rows.
        if (appCode.equals("OMS_SHRIMP")) {
            if (positionTab == 0) {
                loadData();
            }
        } else {
            if (orgList.size() == 1 && positionTab == 0) {
                loadData();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the existing view keeps the already drawn cards instead of inflating an empty
        // layout when the view is requested again.
        if (getView() != null) {
            return getView();
        }

        return inflater.inflate(R.layout.fragment_myday02, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A swipe calls refreshData, which hits the same endpoint as loadData but shows progress
        // with the swipe spinner instead of a blocking dialog.
        swipeContainer = (SwipeRefreshLayout) getView().findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        Log.d(TAG, "onViewCreated");
        // Covers data that arrived before the view existed; with no rows yet nothing is drawn here
        // and the first completed load calls setData itself.
        if (listMyDay.size() > 0) {
            Log.d(TAG, "onViewCreated2");
            setData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");
        // The singleton's change flag is set outside this class when menus are edited. Only then
        // are the menus reread, narrowed to this organisation's plant code, and the rows
        // refiltered and redrawn from the cached listDefault without a new request.
        if (MyDayMenuHolder.getInstance().getChange()) {
            List<MyDayMenu> temp = MyDayMenuHolder.getInstance().getMyDayMenus();

            // For example, if the holder has menus for two plants, only the entries whose plant
            // code equals org.getOrgCode() are kept for this fragment.
            List<MyDayMenu> newList = temp.stream().filter(x -> x.getPlantCode().equals(org.getOrgCode()))
                    .collect(Collectors.toList());

            // Replacing contents in place keeps the same list object that came from the arguments,
            // so nothing else needs rebinding.
            myDayMenus.clear();
            myDayMenus.addAll(newList);

            Log.d(TAG, "onResume2");
            // setPermission must run before setData, because setData only draws what setPermission
            // left in listMyDay.
            setPermission();
            setData();
            // Clearing the flag after redrawing stops later resumes from repeating this work until
            // the menus change again.
            MyDayMenuHolder.getInstance().setChange(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Fetches the day's records behind a blocking progress dialog. OkHttp runs the callbacks on a
     * background thread, so every view change is posted with runOnUiThread, and each callback
     * first checks getActivity() because the fragment may have been detached while the request was
     * pending.
     */
    private void loadData() {

        Log.d(TAG, "loadData_Before");
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        String url = "";

        // The endpoint path depends on the app, with the org code appended as the last path
        // segment.
        switch (appCode) {
            case "OMS_SWINE":
                url = org.getServiceUrl() + "/GetMyDaySwine/" + org.getOrgCode();
                break;
            case "OMS_SHRIMP":
                url = org.getServiceUrl() + "/GetMyDayShrimp/" + org.getOrgCode();
                break;
            case "OMS_POULTRY":
                url = org.getServiceUrl() + "/GetMyDayPoultry/" + org.getOrgCode();
                break;
        }

        // A new client is built for each request, with a 120-second connect timeout and a
        // 100-second read timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        Request userRequest = new Request.Builder()
                .url(url)
                .build();

        client.newCall(userRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                // Dismissed before the activity check, so the dialog closes even when the fragment
                // has already been detached and no alert can be shown.
                progress.dismiss();
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(activity, activity.getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Helper.body reads the response text; when it returns null the callback returns
                // here without parsing.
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
                            JSONObject json = new JSONObject(responseData);
                            String resultKey = "";

                            Log.d(TAG, "loadData_After");
                            // The response wraps the array under a key named after the endpoint,
                            // so OMS_SWINE reads "GetMyDaySwineResult" and each other app reads
                            // its own key.
                            switch (appCode) {
                                case "OMS_SWINE":
                                    resultKey = "GetMyDaySwineResult";
                                    break;
                                case "OMS_SHRIMP":
                                    resultKey = "GetMyDayShrimpResult";
                                    break;
                                case "OMS_POULTRY":
                                    resultKey = "GetMyDayPoultryResult";
                                    break;
                            }

                            JSONArray jArray = json.getJSONArray(resultKey);

                            // Parsing, permission filtering and drawing all happen in this one
                            // call on the main thread.
                            setJson(jArray);

                            progress.dismiss();

                            // Clears the not-touchable window flag so the screen accepts touches
                            // again if that flag was set while waiting.
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        } catch (JSONException e) {
                            // Malformed JSON, a missing result key or a missing field inside
                            // setJson lands here with a generic error alert.
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(activity, activity.getString(R.string.error1));
                        } catch (ParseException e) {
                            // Thrown by sdf.parse when setJson turns stock day strings back into
                            // dates; it is only logged, with no alert to the user.
                            progress.dismiss();
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Same request, timeouts and parsing as loadData, used by pull-to-refresh; instead of a dialog
     * it stops the swipe spinner on every outcome.
     */
    private void refreshData() {
        String url = "";

        switch (appCode) {
            case "OMS_SWINE":
                url = org.getServiceUrl() + "/GetMyDaySwine/" + org.getOrgCode();
                break;
            case "OMS_SHRIMP":
                url = org.getServiceUrl() + "/GetMyDayShrimp/" + org.getOrgCode();
                break;
            case "OMS_POULTRY":
                url = org.getServiceUrl() + "/GetMyDayPoultry/" + org.getOrgCode();
                break;
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        Request userRequest = new Request.Builder()
                .url(url)
                .build();

        client.newCall(userRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner is stopped on the main thread before the error alert so the
                        // gesture does not stay stuck.
                        swipeContainer.setRefreshing(false);
                        Helper.alert(activity, activity.getString(R.string.error1));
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
                            JSONObject json = new JSONObject(responseData);

                            String resultKey = "";
                            switch (appCode) {
                                case "OMS_SWINE":
                                    resultKey = "GetMyDaySwineResult";
                                    break;
                                case "OMS_SHRIMP":
                                    resultKey = "GetMyDayShrimpResult";
                                    break;
                                case "OMS_POULTRY":
                                    resultKey = "GetMyDayPoultryResult";
                                    break;
                            }
                            JSONArray jArray = json.getJSONArray(resultKey);

                            setJson(jArray);

                            // The spinner is turned off only after setJson, so it stays visible
                            // while the cards are rebuilt.
                            swipeContainer.setRefreshing(false);
                        } catch (JSONException e) {
                            swipeContainer.setRefreshing(false);
                            e.printStackTrace();
                            Helper.alert(activity, activity.getString(R.string.error1));
                        } catch (ParseException e) {
                            swipeContainer.setRefreshing(false);
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Converts the result array into display rows. Each record's ProgramCode decides which fields
     * are read: most kinds become MyDay objects at once, while Sale, SaleShrimp, StockBalanceInEx,
     * StockBalanceShrimp and Produce records are collected first and merged by month or by date
     * further down. A missing or mistyped field throws JSONException and stops the whole parse,
     * leaving listDefault partly filled.
     */
    private void setJson(JSONArray jArray) throws JSONException, ParseException {
        String programCode;
        int planQty;
        int recQty;
        double planWgh;
        double recWgh;
        int stockQty;
        double stockWgh;
        Date documentDate;
        String documentType;

        MyDay myDay;
        MyDay myDay2;

        List<StockBalanceInEx> listStockInEx = new ArrayList<>();
        List<Sale> listSale = new ArrayList<>();
        List<Sale> listSaleShrimp = new ArrayList<>();
        ArrayList<Shrimp> listShrimp = new ArrayList<>();
        ArrayList<Shrimp> stockShrimps = new ArrayList<>();

        List<Shrimp> listProduceDocType;
        List<Shrimp> listStockShrimp;

        // Rebuilt from scratch on every load so a refresh does not duplicate rows.
        listDefault.clear();

        Shrimp shrimp = null;

        for (int i = 0; i < jArray.length(); i++) {
            JSONObject object = jArray.getJSONObject(i);

            programCode = object.getString("ProgramCode");

            // ProcessDate is the reference day sent with each record; the record's DocumentDate is
            // compared with it at day precision.
            Date processDate = Helper.formatDate2(object.getString("ProcessDate"));
            String processDateString = sdf.format(processDate);

            Date yesterday = getYesterday(processDate);
            String yesterdayString = sdf.format(yesterday);

            Date date = Helper.formatDate2(object.getString("DocumentDate"));
            String dateString = sdf.format(date);

            String pageType = "";
            // Classification by formatted day: the same day as ProcessDate gives TODAY, exactly
            // one day earlier gives YESTERDAY, and every other date, earlier or later, gives
            // TOMORROW. For example, a document dated two days before the process date is labelled
            // TOMORROW.
            if (dateString.equals(processDateString)) {
                pageType = "TODAY";
            } else if (dateString.equals(yesterdayString)) {
                pageType = "YESTERDAY";
            } else {
                pageType = "TOMORROW";
            }

            if (programCode.equals(ProgramCode.Receive.toString())) {
                planQty = object.getInt("PlanQty");
                recQty = object.getInt("SwineQty");
                planWgh = object.getDouble("PlanWgh");
                recWgh = object.getDouble("SwineWgh");

                myDay = new MyDay(programCode, date, planQty, planWgh, recQty, recWgh, pageType);
                listDefault.add(myDay);

                // Each Receive record is stored twice, as Receive and ReceiveTh, with identical
                // figures; setPermission keeps whichever variant the menus enable, so only one
                // copy reaches the screen.
                myDay2 = new MyDay(ProgramCode.ReceiveTh.toString(), date, planQty, planWgh, recQty, recWgh, pageType);
                listDefault.add(myDay2);
            } else if (programCode.equals(ProgramCode.Slaughter.toString())) {
                int swineQty = object.getInt("ChillQty");
                double swineWgh = object.getDouble("ChillWgh");
                int recvQty = object.getInt("SwineQty");
                double recvWgh = object.getDouble("SwineWgh");
                stockQty = object.getInt("StockQty");
                stockWgh = object.getDouble("StockWgh");
                // Yield is stock weight as a percentage of received live weight, for example 150
                // from 200 gives 75; it stays 0 when nothing was received, which avoids dividing
                // by zero.
                double yield = 0;
                if (recvWgh > 0) {
                    yield = stockWgh / recvWgh * 100;
                }

                myDay = new MyDay(programCode, swineQty, swineWgh, date, stockQty, stockWgh, recvQty, recvWgh, yield, pageType);
                listDefault.add(myDay);

                // Duplicated as SlaughterTh for the same reason as Receive: setPermission keeps
                // only one of the two.
                myDay2 = new MyDay(ProgramCode.SlaughterTh.toString(), swineQty, swineWgh, date, stockQty, stockWgh, recvQty, recvWgh, yield, pageType);
                listDefault.add(myDay2);
            } else if (programCode.equals(ProgramCode.Cutting.toString())) {
                int issStockQty = object.getInt("IssStockQty");
                double issStockWgh = object.getDouble("IssStockWgh");
                int recStockQty = object.getInt("RecStockQty");
                double recStockWgh = object.getDouble("RecStockWgh");
                // Cutting yield is received stock weight over issued stock weight, for example 300
                // received from 400 issued gives 75 percent; 0 when nothing was issued.
                double yield = 0;
                if (issStockWgh > 0)
                    yield = recStockWgh / issStockWgh * 100;

                myDay = new MyDay(programCode, date, issStockQty, issStockWgh, recStockQty, recStockWgh, yield, pageType);
                listDefault.add(myDay);
            } else if (programCode.equals(ProgramCode.StockBalanceInEx.toString())) {

                // The formatted day is stored in the org code slot; setBalances groups on it and
                // setJson later parses it back into the row's date.
                String orgCode = sdf.format(date);

                stockQty = object.getInt("StockQty");
                stockWgh = object.getDouble("StockWgh");
                String productCat = object.getString("ProductCategory");
                String orgName = object.getString("ProductCategory_Name");
                // StockTarget is multiplied by 1000 before it is stored.
                double stockTarget = object.getDouble("StockTarget") * 1000;
                String warehouseType = object.getString("WarehouseType");

                StockBalanceInEx stockBalanceInEx = new StockBalanceInEx(orgCode, pageType, stockQty, stockWgh, productCat, orgName, stockTarget, warehouseType, 0);
                listStockInEx.add(stockBalanceInEx);
            } else if (programCode.equals(ProgramCode.Sale.toString())) {
                double netAmount = object.getDouble("NetAmount");
                double saleWgh = object.getDouble("SaleWgh");
                String unitAmount = object.getString("UnitAmount");
                String salDocType = object.getString("SalDocType");
                String docTypeNameEng = object.getString("DocTypeNameEng");
                String docTypeNameLoc = object.getString("DocTypeNameLoc");
                String unitWgh = object.getString("UnitWgh");
                String saleCurrency = object.getString("SaleCurrency");

                String docTypeName;
                // Sale rows use the English document type name only for language "en" and the
                // local name for every other language.
                String locale = myLocale.getLanguage();
                if (locale.equals("en"))
                    docTypeName = docTypeNameEng;
                else
                    docTypeName = docTypeNameLoc;

                Sale sale = new Sale(netAmount, date, pageType, saleWgh, unitAmount, salDocType, docTypeNameEng, docTypeNameLoc, docTypeName, unitWgh, saleCurrency);
                listSale.add(sale);
            } else if (programCode.equals(ProgramCode.Freeze.toString())) {
                int freezeQty = object.getInt("FreezeQty");
                double freezeWgh = object.getDouble("FreezeWgh");
                int freezeCapacity = object.getInt("FreezeCapacity");
                // KeyCondition tells setRowFreeze whether utilisation is measured by weight ("W")
                // or by quantity ("Q").
                String keyCondition = object.getString("KeyCondition");

                Freeze freeze = new Freeze(date, freezeQty, freezeWgh, freezeCapacity, keyCondition);
                myDay = new MyDay(programCode, date, freeze, pageType);
                listDefault.add(myDay);
            } else if (programCode.equals(ProgramCode.Poultry.toString())) {
                planQty = object.getInt("PlanQty");
                recQty = object.getInt("ReceiveQty");
                int fail = object.getInt("Fail");
                recWgh = object.getDouble("ReceiveWgh");

                myDay = new MyDay(programCode, date, planQty, recQty, recWgh, fail, pageType);
                listDefault.add(myDay);
            } else if (programCode.equals(ProgramCode.Yield.toString())) {
                int chickQty = object.getInt("ChickReceiptQty");
                double chickWgh = object.getDouble("ChickReceiptWgh");
                stockWgh = object.getDouble("StockWgh");
                double yield = object.getDouble("Yield");

                myDay = new MyDay(programCode, date, stockWgh, chickQty, chickWgh, yield, pageType);
                listDefault.add(myDay);
            } else if (programCode.equals(ProgramCode.Shrimp.toString())) {
                double shrimpWghPlan = object.getDouble("PlanWgh");
                double shrimpWghRecei = object.getDouble("ReceiveWgh");

                myDay = new MyDay(programCode, date, shrimpWghPlan, shrimpWghRecei, pageType);
                listDefault.add(myDay);
            } else if (programCode.equals(ProgramCode.StockBalanceShrimp.toString())) {

                stockWgh = object.getDouble("StockWgh");
                String warehouseType = object.getString("WarehouseType");

                // Stock shrimp records are only collected here; setStockShrimp sums them per date
                // later.
                Shrimp stockShrimp = new Shrimp(date, stockWgh, warehouseType, 0.0, 0.0, pageType);
                stockShrimps.add(stockShrimp);
            } else if (programCode.equals(ProgramCode.SaleShrimp.toString())) {
                double netAmount = object.getDouble("NetAmount");
                // The shrimp sale weight is read from the StockWgh field rather than SaleWgh.
                double saleWgh = object.getDouble("StockWgh");
                String unitAmount = object.getString("UnitAmount");
                String docTypeNameEng = object.getString("DocTypeNameEng");
                String docTypeNameLoc = object.getString("DocTypeNameLoc");
                String unitWgh = object.getString("UnitWgh");
                String saleCurrency = object.getString("SaleCurrency");
                String docType = object.getString("DocumentType");

                String docTypeName;
                String locale = myLocale.getLanguage();
                // Unlike Sale, SaleShrimp uses the local name only for language "th" and the
                // English name for every other language.
                if (locale.equals("th"))
                    docTypeName = docTypeNameLoc;
                else
                    docTypeName = docTypeNameEng;

                Sale sale = new Sale(netAmount, date, pageType, saleWgh, unitAmount, docType, docTypeNameEng, docTypeNameLoc, docTypeName, unitWgh, saleCurrency);
                listSaleShrimp.add(sale);
            } else if (programCode.equals(ProgramCode.Produce.toString())) {
                object.getString("DocumentDate");
                documentType = object.getString("DocumentType");
                double stockWgh2 = object.getDouble("StockWgh");
                String unitWgh = object.getString("UnitWgh");

                String locale = myLocale.getLanguage();
                // Unit labels are replaced with localized labels only when the language is "th"
                // and the unit is one of the listed spellings; any other unit or language keeps
                // the server text.
                if (locale.equals("th")) {
                    switch (unitWgh) {
                        case "Ton":
                        case "Tons":
                            unitWgh = "ตัน";
                            break;
                        case "Kg":
                            unitWgh = "กก.";
                            break;
                    }
                }

                // Produce records are only collected here; setProduceDoctype merges them per date
                // later.
                shrimp = new Shrimp(date, stockWgh2, unitWgh, null, documentType, pageType);
                listShrimp.add(shrimp);
            }
        }

        // The TreeMap keeps month keys in ascending order, so the monthly Sale rows are added to
        // listDefault in that order.
        Map<String, List<Sale>> saleMonthly = new TreeMap<>();
        //SORT MONTH
        for (int i = 0; i < listSale.size(); i++) {
            if (!saleMonthly.containsKey(listSale.get(i).getDateMonth())) {
                List<Sale> newList = new ArrayList<>();
                newList.add(listSale.get(i));
                saleMonthly.put(listSale.get(i).getDateMonth(), newList);
            } else {
                saleMonthly.get(listSale.get(i).getDateMonth()).add(listSale.get(i));
            }
        }

        Iterator<String> iterator = saleMonthly.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            List<Sale> saleMonth = saleMonthly.get(key);

            // Month totals add weight and amount over every sale in the month, for example sales
            // of 10 and 5 weight worth 1000 and 500 give 15 and 1500. Units, currency and date
            // come from the month's first sale, and the whole list is kept so setRowSale can show
            // per-document-type figures.
            double totalWgh = 0;
            double totalAmount = 0;
            for (int i = 0; i < saleMonth.size(); i++) {
                totalWgh += saleMonth.get(i).getSaleWgh();
                totalAmount += saleMonth.get(i).getNetAmount();
            }

            Sale firstSale = saleMonth.get(0);
            MyDay mDaySale = new MyDay(ProgramCode.Sale.toString(),
                    firstSale.getSalDocDate(),
                    totalAmount,
                    totalWgh,
                    firstSale.getUnitAmount(),
                    firstSale.getUnitWgh(),
                    saleMonth,
                    firstSale.getCurrency(),
                    key);

            listDefault.add(mDaySale);
        }

        //SORT MONTH SHRIMP
        Map<String, List<Sale>> saleShrimpMonthly = new TreeMap<>();

        // Shrimp sales get the same monthly grouping and totals, stored under the SaleShrimp
        // program code.
        for (int i = 0; i < listSaleShrimp.size(); i++) {
            if (!saleShrimpMonthly.containsKey(listSaleShrimp.get(i).getDateMonth())) {
                List<Sale> newList = new ArrayList<>();
                newList.add(listSaleShrimp.get(i));
                saleShrimpMonthly.put(listSaleShrimp.get(i).getDateMonth(), newList);
            } else {
                saleShrimpMonthly.get(listSaleShrimp.get(i).getDateMonth()).add(listSaleShrimp.get(i));
            }
        }

        Iterator iter = saleShrimpMonthly.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            List<Sale> saleMonth = saleShrimpMonthly.get(key);

            double totalWgh = 0;
            double totalAmount = 0;
            for (int i = 0; i < saleMonth.size(); i++) {
                totalWgh += saleMonth.get(i).getSaleWgh();
                totalAmount += saleMonth.get(i).getNetAmount();
            }

            Sale firstSale = saleMonth.get(0);
            MyDay mDaySale = new MyDay(ProgramCode.SaleShrimp.toString(),
                    firstSale.getSalDocDate(),
                    totalAmount,
                    totalWgh,
                    firstSale.getUnitAmount(),
                    firstSale.getUnitWgh(),
                    saleMonth,
                    firstSale.getCurrency(),
                    key);

            listDefault.add(mDaySale);
        }

        //GROUP STOCK IN/EX BY DATE
        List<StockBalanceInEx> stockBalanceInExes = setBalances(listStockInEx);

        //LIST STOCK
        for (int i = 0; i < stockBalanceInExes.size(); i++) {
            // Each grouped balance becomes one row dated by parsing its day string back with sdf,
            // which is why setJson declares ParseException.
            MyDay mDayStock = new MyDay(ProgramCode.StockBalanceInEx.toString(),
                    sdf.parse(stockBalanceInExes.get(i).getOrgCode()),
                    stockBalanceInExes.get(i),
                    stockBalanceInExes.get(i).getOrgName());

            listDefault.add(mDayStock);
        }

        // One Shrimp summary per document date, with IN and EX weights summed separately.
        listStockShrimp = setStockShrimp(stockShrimps);

        for (int i = 0; i < listStockShrimp.size(); i++) {
            myDay2 = new MyDay(ProgramCode.StockBalanceShrimp.toString(),
                    listStockShrimp.get(i).getDocumentDate(),
                    listStockShrimp.get(i),
                    listStockShrimp.get(i).getProductName());

            listDefault.add(myDay2);
        }

        // One Shrimp summary per document date, with repack, reprocess and processed weights
        // summed separately.
        listProduceDocType = setProduceDoctype(listShrimp);

        for (int i = 0; i < listProduceDocType.size(); i++) {

            myDay2 = new MyDay(ProgramCode.Produce.toString(),
                    listProduceDocType.get(i).getDocumentDate(),
                    listProduceDocType.get(i),
                    listProduceDocType.get(i).getPage());

            listDefault.add(myDay2);
        }

        // Filtering and drawing always follow parsing, so the screen shows the latest response
        // under the current menus.
        setPermission();
        setData();
    }

    /**
     * Subtracts a fixed 24 hours; a process date at noon becomes noon of the previous day, which
     * sdf then formats as that previous day.
     */
    private Date getYesterday(Date d) {
        return new Date(d.getTime() - MILLIS_IN_A_DAY);
    }

    /**
     * Sums StockBalanceInEx records per day string. Within a day, categories "C" and "F" each get
     * their own totals and every other category goes into a third; each total is also split by
     * warehouse type, "IN" versus anything else. All sums are divided by 1000, so two "C" rows of
     * 1200 (IN) and 800 (EX) give 2.0 overall, 1.2 in and 0.8 out. The yyyyMMdd keys make the
     * TreeMap return days in chronological order.
     */
    private List<StockBalanceInEx> setBalances(List<StockBalanceInEx> list) {
        Map<String, List<StockBalanceInEx>> stockBalanceInEx = new TreeMap<>();

        for (int i = 0; i < list.size(); i++) {
            if (!stockBalanceInEx.containsKey(list.get(i).getOrgCode())) {
                List<StockBalanceInEx> newList = new ArrayList<>();
                newList.add(list.get(i));
                stockBalanceInEx.put(list.get(i).getOrgCode(), newList);

            } else {
                stockBalanceInEx.get(list.get(i).getOrgCode()).add(list.get(i));
            }
        }

        List<StockBalanceInEx> stockList = new ArrayList<>();
        Iterator<String> iter = stockBalanceInEx.keySet().iterator();

        while (iter.hasNext()) {

            String key = iter.next();

            List<StockBalanceInEx> list2 = stockBalanceInEx.get(key);

            double wghChill = 0;
            double wghFreeze = 0;
            double wghOther = 0;
            double wghChillIn = 0;
            double wghChillOut = 0;
            double wghFreezeIn = 0;
            double wghFreezeOut = 0;
            double wghOtherIn = 0;
            double wghOtherOut = 0;

            for (int i = 0; i < list2.size(); i++) {

                String productCat = list2.get(i).getProductCat();
                switch (productCat) {
                    case "C":
                        wghChill += list2.get(i).getStockWgh();

                        if (list2.get(i).getWarehouseType().equals("IN"))
                            wghChillIn += list2.get(i).getStockWgh();
                        else
                            wghChillOut += list2.get(i).getStockWgh();
                        break;
                    case "F":
                        wghFreeze += list2.get(i).getStockWgh();

                        if (list2.get(i).getWarehouseType().equals("IN"))
                            wghFreezeIn += list2.get(i).getStockWgh();
                        else
                            wghFreezeOut += list2.get(i).getStockWgh();
                        break;
                    default:
                        wghOther += list2.get(i).getStockWgh();

                        if (list2.get(i).getWarehouseType().equals("IN"))
                            wghOtherIn += list2.get(i).getStockWgh();
                        else
                            wghOtherOut += list2.get(i).getStockWgh();
                        break;
                }
            }

            // The name and plant sequence come from the first record of the day, and the boolean
            // flags all start false.
            stockList.add(new StockBalanceInEx(key,
                    list2.get(0).getOrgName(),
                    0,
                    0,
                    wghChill / 1000,
                    wghFreeze / 1000,
                    wghOther / 1000,
                    wghChillIn / 1000,
                    wghFreezeIn / 1000,
                    wghOtherIn / 1000,
                    wghChillOut / 1000,
                    wghFreezeOut / 1000,
                    wghOtherOut / 1000,
                    false,
                    false,
                    false,
                    false,
                    false,
                    list2.get(0).getSeqPlant()));
        }

        return stockList;
    }

    /**
     * Merges produce records per document date, in chronological order through the TreeMap.
     * Document type "153" counts as repack, "164" as reprocess and any other type as processed. A
     * title is set only when at least one record of that kind exists, so a date with 5 under "153"
     * and 3 under some other type gives repack 5, processed 3, reprocess 0, and a null reprocess
     * title.
     */
    private List<Shrimp> setProduceDoctype(ArrayList<Shrimp> produce) {

        Map<Date, List<Shrimp>> produceDocType = new TreeMap<>();

        for (int i = 0; i < produce.size(); i++) {
            if (!produceDocType.containsKey(produce.get(i).getDocumentDate())) {
                List<Shrimp> newList = new ArrayList<>();
                newList.add(produce.get(i));
                produceDocType.put(produce.get(i).getDocumentDate(), newList);

            } else {
                produceDocType.get(produce.get(i).getDocumentDate()).add(produce.get(i));
            }
        }

        List<Shrimp> listProduce = new ArrayList<>();
        Iterator<Date> iter = produceDocType.keySet().iterator();

        while (iter.hasNext()) {

            Date key = iter.next();

            List<Shrimp> list1 = produceDocType.get(key);

            // Boxed Doubles start at 0.0 so the += below can unbox them without null checks.
            Double wghProcessed = 0.0;
            Double wghRepack = 0.0;
            Double wghReprocess = 0.0;

            String titleRepack = null;
            String titleReprocess = null;
            String titleProcessed = null;

            for (int i = 0; i < list1.size(); i++) {

                String docType = list1.get(i).getDocType();
                switch (docType) {
                    case "153":
                        wghRepack += list1.get(i).getStockWgh();
                        titleRepack = "Repack";
                        break;
                    case "164":
                        wghReprocess += list1.get(i).getStockWgh();
                        titleReprocess = "Reprocess";
                        break;
                    default:
                        wghProcessed += list1.get(i).getStockWgh();
                        titleProcessed = "รับผลิต";
                        break;
                }
            }

            // Page type and unit are taken from the first record of the date.
            listProduce.add(new Shrimp(key,
                    wghRepack,
                    wghReprocess,
                    wghProcessed,
                    titleRepack,
                    titleReprocess,
                    titleProcessed,
                    list1.get(0).getPage(),
                    list1.get(0).getUnitWgh()));
        }

        return listProduce;
    }

    /**
     * Sums shrimp stock weight per document date, keeping "IN" and "EX" apart; records with any
     * other warehouse type are skipped. For example, IN weights 4 and 6 with one EX weight of 3 on
     * the same date give wghIN 10 and wghEX 3.
     */
    private List<Shrimp> setStockShrimp(ArrayList<Shrimp> list) {
        Map<Date, List<Shrimp>> stockShrimp = new TreeMap<>();

        for (int i = 0; i < list.size(); i++) {
            if (!stockShrimp.containsKey(list.get(i).getDocumentDate())) {
                List<Shrimp> newList = new ArrayList<>();
                newList.add(list.get(i));
                stockShrimp.put(list.get(i).getDocumentDate(), newList);

            } else {
                stockShrimp.get(list.get(i).getDocumentDate()).add(list.get(i));
            }
        }

        List<Shrimp> listStock = new ArrayList<>();
        Iterator<Date> iter = stockShrimp.keySet().iterator();

        while (iter.hasNext()) {

            Date key = iter.next();

            List<Shrimp> list1 = stockShrimp.get(key);

            double wghIN = 0;
            double wghEX = 0;

            for (int i = 0; i < list1.size(); i++) {

                String type = list1.get(i).getWarehouseType();
                switch (type) {
                    case "IN":
                        wghIN += list1.get(i).getStockWgh();
                        break;
                    case "EX":
                        wghEX += list1.get(i).getStockWgh();
                        break;
                }
            }

            // Quantity 0 and an empty string fill fields this summary does not use; the first
            // record's product name is carried along and becomes the last argument of the MyDay
            // built from it in setJson.
            listStock.add(new Shrimp(key,
                    0,
                    "",
                    wghEX,
                    wghIN,
                    list1.get(0).getProductName()));
        }

        return listStock;
    }

    /**
     * Builds listMyDay from listDefault and myDayMenus. A row survives only when its org code,
     * program code and page type match the plant code, program code and page type of an enabled
     * menu. Because the TreeMap orders page types alphabetically, sections come out as TODAY,
     * TOMORROW, YESTERDAY, and each section is sorted by the menu's seq.
     */
    private void setPermission() {
        //MARK MY DAY ALL MENUS THAT ENABLED
        List<MyDayMenu> menuList = myDayMenus.stream().filter(x -> x.getStatus().equals("ON")
                && !x.getProgramCode().equals(ProgramCode.Receive.toString())
                && !x.getProgramCode().equals(ProgramCode.ReceiveTh.toString())
                && !x.getProgramCode().equals(ProgramCode.Slaughter.toString())
                && !x.getProgramCode().equals(ProgramCode.SlaughterTh.toString())).collect(Collectors.toList());

        // Receive takes precedence over ReceiveTh: when any Receive menu is ON, ReceiveTh menus
        // are ignored even if they are ON too, so at most one of the two duplicated rows from
        // setJson can match.
        List<MyDayMenu> todayReceive = myDayMenus.stream().filter(x -> x.getProgramCode().equals(ProgramCode.Receive.toString())
                && x.getStatus().equals("ON")).collect(Collectors.toList());

        // fall back to the Th variant when the regular menu is not enabled
        if (todayReceive.size() == 0) {
            todayReceive = myDayMenus.stream().filter(x -> x.getProgramCode().equals(ProgramCode.ReceiveTh.toString())
                    && x.getStatus().equals("ON")).collect(Collectors.toList());
        }

        menuList.addAll(todayReceive);

        // Slaughter and SlaughterTh follow the same precedence as Receive and ReceiveTh.
        List<MyDayMenu> todaySlaughter = myDayMenus.stream().filter(x -> x.getProgramCode().equals(ProgramCode.Slaughter.toString())
                && x.getStatus().equals("ON")).collect(Collectors.toList());

        if (todaySlaughter.size() == 0) {
            todaySlaughter = myDayMenus.stream().filter(x -> x.getProgramCode().equals(ProgramCode.SlaughterTh.toString())
                    && x.getStatus().equals("ON")).collect(Collectors.toList());
        }

        menuList.addAll(todaySlaughter);

        // Keys are plain concatenations with no separator; the filter below builds the same shape
        // from org.getOrgCode(), so both sides must use matching codes.
        List<String> menuPlantProgramList = menuList.stream().map(x -> x.getPlantCode() +
                x.getProgramCode() + x.getPageType()).collect(Collectors.toList());

        List<MyDay> listAllow = listDefault.stream().filter(x -> menuPlantProgramList.contains(org.getOrgCode() +
                x.getProgramCode() + x.getPageType())).collect(Collectors.toList());

        for (int i = 0; i < listAllow.size(); i++) {
            MyDay allowDay = listAllow.get(i);
            // Sequence and description come from the first enabled menu with the same program code
            // and page type, whatever its plant; the MyDay objects are shared with listDefault, so
            // these values stay set there as well.
            List<MyDayMenu> menus = menuList.stream().filter(x -> x.getProgramCode().equals(allowDay.getProgramCode()) &&
                    x.getPageType().equals(allowDay.getPageType())).collect(Collectors.toList());

            if (menus.size() > 0) {
                MyDayMenu s = menus.get(0);
                allowDay.setSeq(s.getSeq());
                allowDay.setDescName(s.getDescName());
            }
        }

        // Groups by page type; plain string order puts TODAY before TOMORROW before YESTERDAY.
        Map<String, List<MyDay>> allow = new TreeMap<>();

        for (int i = 0; i < listAllow.size(); i++) {
            if (!allow.containsKey(listAllow.get(i).getPageType())) {
                List<MyDay> newList = new ArrayList<>();
                newList.add(listAllow.get(i));
                allow.put(listAllow.get(i).getPageType(), newList);

            } else {
                allow.get(listAllow.get(i).getPageType()).add(listAllow.get(i));
            }
        }

        // Cleared only after filtering, so the rebuilt list fully replaces the earlier one.
        listMyDay.clear();

        Iterator<String> iter = allow.keySet().iterator();
        while (iter.hasNext()) {
            String pageType = iter.next();
            List<MyDay> listMyDayToday = allow.get(pageType);

            //SORT LIST
            listMyDayToday.sort(Comparator.comparing(MyDay::getSeq));

            listMyDay.addAll(listMyDayToday);
        }
    }

    /**
     * Rebuilds the whole card list from listMyDay on each call, removing old views first so
     * repeated calls do not stack cards.
     */
    private void setData() {
        // A reply can land while the page is out of the pager's reach; onViewCreated draws the rows
        // when it comes back.
        if (getView() == null) {
            return;
        }
        LinearLayout layoutView = (LinearLayout) getView().findViewById(R.id.program_view);
        layoutView.removeAllViews();

        if (listMyDay.size() > 0) {
            getView().findViewById(R.id.empty).setVisibility(View.GONE);
            View row = null;

            String title = "";
            for (int i = 0; i < listMyDay.size(); i++) {

                final MyDay myDay = listMyDay.get(i);

                // A header is inserted whenever the page type changes, which gives one header per
                // type only because setPermission grouped listMyDay by page type.
                if (!title.equals(myDay.getPageType())) {
                    row = setRowTitle(myDay);
                    layoutView.addView(row);
                    title = myDay.getPageType();
                }

                List<Menu> menuList = menus.stream().filter(x -> x.getMenuCode().equals(myDay.getProgramCode())).collect(Collectors.toList());
                // Expects at least one Menu whose menu code equals the row's program code; get(0)
                // throws IndexOutOfBoundsException when there is none.
                final Menu programReceive = menuList.get(0);

                // The plain and Th variants share one card layout; the variant only decides which
                // activity saveLogUser opens.
                if (myDay.getProgramCode().equals(ProgramCode.Receive.toString()) ||
                        myDay.getProgramCode().equals(ProgramCode.ReceiveTh.toString())) {

                    row = setRowSwine(myDay);
                    row.findViewById(R.id.swine_cell).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveLogUser(programReceive, myDay);
                        }
                    });
                    layoutView.addView(row);
                } else if (myDay.getProgramCode().equals(ProgramCode.Slaughter.toString()) ||
                        myDay.getProgramCode().equals(ProgramCode.SlaughterTh.toString())) {

                    row = setRowSlaughter(myDay);
                    row.findViewById(R.id.slaughter_cell).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveLogUser(programReceive, myDay);
                        }
                    });
                    layoutView.addView(row);
                } else if (myDay.getProgramCode().equals(ProgramCode.Cutting.toString())) {
                    row = setRowCutting(myDay);
                    row.findViewById(R.id.cutting_cell).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveLogUser(programReceive, myDay);
                        }
                    });
                    layoutView.addView(row);
                } else if (myDay.getProgramCode().equals(ProgramCode.StockBalanceInEx.toString())) {
                    row = setRowStock(myDay);

                    // Stock cards skip the usage log and open the stock screen directly, passing a
                    // list holding only this organisation, the program, the user and the row's day
                    // as yyyyMMdd.
                    row.findViewById(R.id.stock_cell).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), FDEDMM14001Activity.class);

                            String date = sdf.format(myDay.getDocumentDate());
                            ArrayList<Org> list = new ArrayList<>();
                            list.add(org);

                            intent.putParcelableArrayListExtra("orgList", list);
                            intent.putExtra("program", programReceive);
                            intent.putExtra("user", userId);
                            intent.putExtra("date", date);
                            startActivity(intent);
                        }
                    });
                    layoutView.addView(row);
                } else if (myDay.getProgramCode().equals(ProgramCode.Sale.toString())) {

                    row = setRowSale(myDay);

                    row.findViewById(R.id.sale_cell).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveLogUser(programReceive, myDay);
                        }
                    });
                    layoutView.addView(row);
                } else if (myDay.getProgramCode().equals(ProgramCode.Freeze.toString())) {
                    row = setRowFreeze(myDay);

                    row.findViewById(R.id.freeze_cell).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveLogUser(programReceive, myDay);
                        }
                    });
                    layoutView.addView(row);
                } else if (myDay.getProgramCode().equals(ProgramCode.Poultry.toString())) {
                    row = setRowPoultry(myDay);

                    row.findViewById(R.id.poultry_cell).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveLogUser(programReceive, myDay);
                        }
                    });
                    layoutView.addView(row);
                } else if (myDay.getProgramCode().equals(ProgramCode.Yield.toString())) {
                    row = setRowYield(myDay);

                    row.findViewById(R.id.yield_cell).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveLogUser(programReceive, myDay);
                        }
                    });
                    layoutView.addView(row);
                } else if (myDay.getProgramCode().equals(ProgramCode.Shrimp.toString())) {
                    row = setRowShrimp(myDay);

                    row.findViewById(R.id.shrimp_cell).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveLogUser(programReceive, myDay);
                        }
                    });
                    layoutView.addView(row);
                } else if (myDay.getProgramCode().equals(ProgramCode.StockBalanceShrimp.toString())) {

                    row = setRowStockBalanceShrimp(myDay);

                    row.findViewById(R.id.stockshrimp_cell).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveLogUser(programReceive, myDay);
                        }
                    });
                    layoutView.addView(row);
                } else if (myDay.getProgramCode().equals(ProgramCode.SaleShrimp.toString())) {
                    // Shrimp sales reuse the sale card layout, including its sale_cell id.
                    row = setRowSale(myDay);

                    row.findViewById(R.id.sale_cell).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveLogUser(programReceive, myDay);
                        }
                    });
                    layoutView.addView(row);
                } else if (myDay.getProgramCode().equals(ProgramCode.Produce.toString())) {
                    row = setRowProduce(myDay);

                    row.findViewById(R.id.produce_cell).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveLogUser(programReceive, myDay);
                        }
                    });
                    layoutView.addView(row);
                }
            }
        } else {
            // With no permitted rows the empty indicator is shown instead of cards.
            getView().findViewById(R.id.empty).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts a usage record wrapped as {"userLog": {...}} to the program's service URL plus
     * "/SaveOMSLogUser", then opens the program's detail screen only when the response's
     * SaveOMSLogUserResult is true. Navigation therefore depends on the log call succeeding; a
     * false result only dismisses the dialog, and a failed request shows the generic alert.
     */
    public void saveLogUser(Menu program, MyDay myDay) {

        progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        String url = program.getAuthenService();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // Write, read and connect timeouts are all 120 seconds for this POST.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();

        JSONObject jSon = null;
        try {
            String deviceModel = "";
            String osVersion = "";
            String appVersion = "";

            String plantCode = org.getOrgCode();
            String moduleCode = program.getModuleCode();
            String programCode = program.getMenuCode();
            Setting setting = new Setting();
            appVersion = setting.getAppVersion(getContext());
            deviceModel = setting.getDeviceModel();
            osVersion = setting.getOsVersion();

            JSONObject userLog = new JSONObject();
            // Each value goes through String.valueOf, so a null becomes the text "null" rather
            // than being left out of the JSON.
            userLog.put("UserId", String.valueOf(this.userId));
            userLog.put("ModuleCode", String.valueOf(moduleCode));
            userLog.put("PlantCode", String.valueOf(plantCode));
            userLog.put("ProgramCode", String.valueOf(programCode));
            userLog.put("AppVersion", String.valueOf(appVersion));
            userLog.put("DeviceModel", String.valueOf(deviceModel));
            userLog.put("OsVersion", String.valueOf(osVersion));

            jSon = new JSONObject();
            jSon.put("userLog", userLog);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, jSon.toString());

        final Request request = new Request.Builder()
                .url(url + "/SaveOMSLogUser")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(activity, activity.getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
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
                            JSONObject jObj = new JSONObject(responseData);
                            Boolean passed = jObj.getBoolean("SaveOMSLogUserResult");

                            // The dialog is dismissed before navigating, whatever the result.
                            progress.dismiss();
                            if (passed) {

                                // Each program opens its own activity with the org, the program
                                // and the card's day as both startDate and endDate, so one
                                // yyyyMMdd string is passed twice; sale screens also receive type
                                // "D". From Poultry onward the branches test the program's menu
                                // code instead of the row's program code, and the two agree
                                // because setData chose the program by that same code.
                                if (myDay.getProgramCode().equals(ProgramCode.Receive.toString())) {
                                    Intent intent = new Intent(getActivity(), FDEDMM01001Activity.class);
                                    intent.putExtra("org", org);
                                    intent.putExtra("startDate", sdf.format(myDay.getDocumentDate()));
                                    intent.putExtra("endDate", sdf.format(myDay.getDocumentDate()));
                                    intent.putExtra("program", program);
                                    startActivity(intent);
                                } else if (myDay.getProgramCode().equals(ProgramCode.ReceiveTh.toString())) {
                                    Intent intent = new Intent(getActivity(), FDEDMM23001Activity.class);
                                    intent.putExtra("org", org);
                                    intent.putExtra("startDate", sdf.format(myDay.getDocumentDate()));
                                    intent.putExtra("endDate", sdf.format(myDay.getDocumentDate()));
                                    intent.putExtra("program", program);
                                    startActivity(intent);
                                } else if (myDay.getProgramCode().equals(ProgramCode.Slaughter.toString())) {
                                    Intent intent = new Intent(getActivity(), FDEDMM02001Activity.class);
                                    intent.putExtra("org", org);
                                    intent.putExtra("startDate", sdf.format(myDay.getDocumentDate()));
                                    intent.putExtra("endDate", sdf.format(myDay.getDocumentDate()));
                                    intent.putExtra("program", program);
                                    startActivity(intent);
                                } else if (myDay.getProgramCode().equals(ProgramCode.SlaughterTh.toString())) {
                                    Intent intent = new Intent(getActivity(), FDEDMM24001Activity.class);
                                    intent.putExtra("org", org);
                                    intent.putExtra("startDate", sdf.format(myDay.getDocumentDate()));
                                    intent.putExtra("endDate", sdf.format(myDay.getDocumentDate()));
                                    intent.putExtra("program", program);
                                    startActivity(intent);
                                } else if (myDay.getProgramCode().equals(ProgramCode.Cutting.toString())) {
                                    Intent intent = new Intent(getActivity(), FDEDMM04001Activity.class);
                                    intent.putExtra("org", org);
                                    intent.putExtra("startDate", sdf.format(myDay.getDocumentDate()));
                                    intent.putExtra("endDate", sdf.format(myDay.getDocumentDate()));
                                    intent.putExtra("program", program);
                                    startActivity(intent);
                                } else if (myDay.getProgramCode().equals(ProgramCode.Sale.toString())) {
                                    Intent intent = new Intent(getActivity(), FDEDMM05001Activity.class);
                                    intent.putExtra("org", org);
                                    intent.putExtra("startDate", sdf.format(myDay.getDocumentDate()));
                                    intent.putExtra("endDate", sdf.format(myDay.getDocumentDate()));
                                    intent.putExtra("program", program);
                                    intent.putExtra("type", "D");
                                    startActivity(intent);
                                } else if (myDay.getProgramCode().equals(ProgramCode.Freeze.toString())) {
                                    Intent intent = new Intent(getActivity(), FDEDMM12001Activity.class);
                                    intent.putExtra("org", org);
                                    intent.putExtra("startDate", sdf.format(myDay.getDocumentDate()));
                                    intent.putExtra("endDate", sdf.format(myDay.getDocumentDate()));
                                    intent.putExtra("program", program);
                                    startActivity(intent);
                                } else if (program.getMenuCode().equals(ProgramCode.Poultry.toString())) {
                                    Intent intent = new Intent(getActivity(), FDEDMM06001Activity.class);
                                    intent.putExtra("org", org);
                                    intent.putExtra("startDate", sdf.format(myDay.getDocumentDate()));
                                    intent.putExtra("endDate", sdf.format(myDay.getDocumentDate()));
                                    intent.putExtra("program", program);
                                    startActivity(intent);
                                } else if (program.getMenuCode().equals(ProgramCode.Yield.toString())) {
                                    Intent intent = new Intent(getActivity(), FDEDMM11001Activity.class);
                                    intent.putExtra("org", org);
                                    intent.putExtra("startDate", sdf.format(myDay.getDocumentDate()));
                                    intent.putExtra("endDate", sdf.format(myDay.getDocumentDate()));
                                    intent.putExtra("program", program);
                                    startActivity(intent);
                                } else if (program.getMenuCode().equals(ProgramCode.Shrimp.toString())) {
                                    Intent intent = new Intent(getActivity(), FDEDMM26001Activity.class);
                                    intent.putExtra("org", org);
                                    intent.putExtra("startDate", sdf.format(myDay.getDocumentDate()));
                                    intent.putExtra("endDate", sdf.format(myDay.getDocumentDate()));
                                    intent.putExtra("program", program);
                                    intent.putExtra("type", "D");
                                    startActivity(intent);
                                } else if (program.getMenuCode().equals(ProgramCode.StockBalanceShrimp.toString())) {
                                    // The shrimp stock screen receives only the org and the
                                    // program, with no date range.
                                    Intent intent = new Intent(getActivity(), FDEDMM28001Activity.class);
                                    intent.putExtra("org", org);
                                    intent.putExtra("program", program);
                                    startActivity(intent);
                                } else if (program.getMenuCode().equals(ProgramCode.SaleShrimp.toString())) {
                                    Intent intent = new Intent(getActivity(), FDEDMM29001Activity.class);
                                    intent.putExtra("org", org);
                                    intent.putExtra("startDate", sdf.format(myDay.getDocumentDate()));
                                    intent.putExtra("endDate", sdf.format(myDay.getDocumentDate()));
                                    intent.putExtra("program", program);
                                    intent.putExtra("type", "D");
                                    startActivity(intent);
                                } else if (program.getMenuCode().equals(ProgramCode.Produce.toString())) {
                                    Intent intent = new Intent(getActivity(), FDEDMM27001Activity.class);
                                    intent.putExtra("org", org);
                                    intent.putExtra("startDate", sdf.format(myDay.getDocumentDate()));
                                    intent.putExtra("endDate", sdf.format(myDay.getDocumentDate()));
                                    intent.putExtra("program", program);
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing result key dismisses the dialog and
                            // shows the generic error.
                            progress.dismiss();
                            Helper.alert(getActivity(), getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the section header for a page type. TODAY headers show the row's date followed by the
     * current clock time; every other page type, TOMORROW included, gets the yesterday label and
     * the date alone. The edit button opens Profile03Activity with the organisation list, org,
     * LDAP data and user, passing type TODAY for today and YESTERDAY for anything else.
     */
    private View setRowTitle(final MyDay myDay) {

        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View row = mInflater.inflate(R.layout.myday02_title, null);

        final SimpleDateFormat formatter = Helper.getDateFormat(myLocale.getLanguage());
        final SimpleDateFormat formatterTime = Helper.getTimeSecFormat();
        final Date date = new Date();

        MyDayHolder holder = new MyDayHolder();

        holder.txt01 = (TextView) row.findViewById(R.id.txt01);
        holder.txt02 = (TextView) row.findViewById(R.id.txt02);
        holder.btnEdit = (Button) row.findViewById(R.id.btnEdit);
        // The icon font is loaded from assets each time a header is built.
        Typeface iconFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/PSL096_ORI.TTF");
        holder.btnEdit.setTypeface(iconFont);

        if (myDay.getPageType().equals("TODAY")) {
            holder.txt01.setText(getString(R.string.my_day) + ":");
            holder.txt02.setText(formatter.format(myDay.getDocumentDate()) + " " + formatterTime.format(date));
        } else {
            holder.txt01.setText(getString(R.string.my_yesterday) + ":");
            holder.txt02.setText(formatter.format(myDay.getDocumentDate()));
        }

        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Profile03Activity.class);
                intent.putParcelableArrayListExtra("orgList", orgList);
                intent.putExtra("org", org);
                if (myDay.getPageType().equals("TODAY")) {
                    intent.putExtra("title", getString(R.string.my_day));
                    intent.putExtra("type", "TODAY");
                } else {
                    intent.putExtra("title", getString(R.string.my_yesterday));
                    intent.putExtra("type", "YESTERDAY");
                }
                intent.putExtra("ldap", ldap);
                intent.putExtra("user", userId);
                startActivity(intent);
            }
        });

        return row;
    }

    /**
     * Shows planned quantity, received quantity and average weight per head; the average is weight
     * over quantity, so 1000 over 10 head gives 100, and it stays 0 when nothing was received.
     */
    private View setRowSwine(MyDay myday) {

        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View row = mInflater.inflate(R.layout.myday02_swinecell, null);

        MyDayHolder holder = new MyDayHolder();

        holder.txtProgramTitle = (TextView) row.findViewById(R.id.programTitle);
        holder.txt01 = (TextView) row.findViewById(R.id.txt01);
        holder.txt02 = (TextView) row.findViewById(R.id.txt02);
        holder.txt03 = (TextView) row.findViewById(R.id.txt03);

        double recvWgh = 0;
        if (myday.getSwineQty() > 0) {
            recvWgh = myday.getSwineWgh() / myday.getSwineQty();
        }

        holder.txtProgramTitle.setText(myday.getDescName());
        Helper.setFontThai(getContext(), holder.txtProgramTitle, myday.getDescName(), R.dimen.text_2);

        holder.txt01.setText(Helper.formatNumber(myday.getPlanQty(), myLocale));
        holder.txt02.setText(Helper.formatNumber(myday.getSwineQty(), myLocale));
        holder.txt03.setText(Helper.formatNumber(recvWgh, myLocale));

        return row;
    }

    /**
     * Shows the yield percentage computed in setJson, then live weight, carcass weight and part
     * quantity, each prefixed with its label.
     */
    private View setRowSlaughter(MyDay myday) {

        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View row = mInflater.inflate(R.layout.myday02_slaughtercell, null);

        MyDayHolder holder = new MyDayHolder();

        holder.txtProgramTitle = (TextView) row.findViewById(R.id.programTitle);
        holder.txt01 = (TextView) row.findViewById(R.id.txt01);
        holder.txt02 = (TextView) row.findViewById(R.id.txt02);
        holder.txt03 = (TextView) row.findViewById(R.id.txt03);
        holder.txt04 = (TextView) row.findViewById(R.id.txt04);

        holder.txtProgramTitle.setText(myday.getDescName());
        Helper.setFontThai(getContext(), holder.txtProgramTitle, myday.getDescName(), R.dimen.text_2);

        holder.txt01.setText(Helper.formatNumber(myday.getYield(), myLocale) + "%");
        holder.txt02.setText(getString(R.string.livepigs2) + ": " + Helper.formatNumber(myday.getSwineWgh(), myLocale));
        holder.txt03.setText(getString(R.string.carcass2) + ": " + Helper.formatNumber(myday.getStockWgh(), myLocale));
        holder.txt04.setText(getString(R.string.quantity_part) + ": " + Helper.formatNumber(myday.getStockQty(), myLocale));

        return row;
    }

    /**
     * Shows cutting yield as a percentage with issued and received weights; the yield was already
     * computed in setJson.
     */
    private View setRowCutting(MyDay myday) {

        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View row = mInflater.inflate(R.layout.myday02_cuttingcell, null);

        MyDayHolder holder = new MyDayHolder();

        holder.txtProgramTitle = (TextView) row.findViewById(R.id.programTitle);
        holder.txt01 = (TextView) row.findViewById(R.id.txt01);
        holder.txt02 = (TextView) row.findViewById(R.id.txt02);
        holder.txt03 = (TextView) row.findViewById(R.id.txt03);

        holder.txtProgramTitle.setText(myday.getDescName());
        Helper.setFontThai(getContext(), holder.txtProgramTitle, myday.getDescName(), R.dimen.text_2);

        holder.txt01.setText(Helper.formatNumber(myday.getYield(), myLocale) + "%");
        holder.txt02.setText(getString(R.string.issued) + ": " + Helper.formatNumber(myday.getIssStockWgh(), myLocale));
        holder.txt03.setText(getString(R.string.receive) + ": " + Helper.formatNumber(myday.getRecStockWgh(), myLocale));

        return row;
    }

    /**
     * Shows chill weight and a frozen total that adds getWghFrozen and getWghFreezing of the
     * per-day summary built by setBalances, whose sums were already divided by 1000; the title
     * appends the tons label.
     */
    private View setRowStock(MyDay myday) {

        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View row = mInflater.inflate(R.layout.myday02_stockcell, null);

        MyDayHolder holder = new MyDayHolder();

        holder.txtProgramTitle = (TextView) row.findViewById(R.id.programTitle);
        holder.txt01 = (TextView) row.findViewById(R.id.txt01);
        holder.txt02 = (TextView) row.findViewById(R.id.txt02);

        StockBalanceInEx stock = myday.getStockDetail();

        double frzTotal = stock.getWghFrozen() + stock.getWghFreezing();

        holder.txtProgramTitle.setText(myday.getDescName() + " (" + getString(R.string.tons) + ")");
        Helper.setFontThai(getContext(), holder.txtProgramTitle, myday.getDescName(), R.dimen.text_2);

        holder.txt01.setText(Helper.formatNumber(stock.getWghChill(), myLocale));
        holder.txt02.setText(Helper.formatNumber(frzTotal, myLocale));

        return row;
    }

    /**
     * Serves both Sale and SaleShrimp rows. The top lines show the month totals; the lower lines
     * show the first sale of document type "220" and the first of "320" from the month's list, or
     * 0 when the month has none. Those per-type figures are joined with plain string
     * concatenation, not Helper.formatNumber, so they follow Java's default number text.
     */
    private View setRowSale(MyDay myday) {

        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View row = mInflater.inflate(R.layout.myday02_salecell, null);

        MyDayHolder holder = new MyDayHolder();

        holder.txtProgramTitle = (TextView) row.findViewById(R.id.programTitle);
        holder.txt01 = (TextView) row.findViewById(R.id.txt01);
        holder.txt02 = (TextView) row.findViewById(R.id.txt02);
        holder.txt03 = (TextView) row.findViewById(R.id.txt03);
        holder.txt04 = (TextView) row.findViewById(R.id.txt04);
        holder.txt05 = (TextView) row.findViewById(R.id.txt05);
        holder.txt06 = (TextView) row.findViewById(R.id.txt06);
        holder.txt07 = (TextView) row.findViewById(R.id.txt07);
        holder.txt08 = (TextView) row.findViewById(R.id.txt08);

        holder.txtProgramTitle.setText(myday.getDescName());
        Helper.setFontThai(getContext(), holder.txtProgramTitle, myday.getDescName(), R.dimen.text_2);

        holder.txt01.setText(Helper.formatNumber(myday.getSaleWgh(), myLocale));
        holder.txt02.setText(myday.getUnitWgh());
        holder.txt03.setText(myday.getSaleCurrency());
        holder.txt04.setText(Helper.formatNumber(myday.getNetAmount(), myLocale) + " " + myday.getUnitAmount());

        List<Sale> sales = myday.getSales();

        List<Sale> sale220 = sales.stream().filter(x -> x.getSalDocType().equals("220")).collect(Collectors.toList());

        List<Sale> sale320 = sales.stream().filter(x -> x.getSalDocType().equals("320")).collect(Collectors.toList());

        if (sale220.size() > 0) {
            Sale sale2 = sale220.get(0);
            holder.txt05.setText(getString(R.string.docType220) + ": " +
                    sale2.getSaleWgh() + " " + sale2.getUnitWgh());
            holder.txt06.setText(getString(R.string.docType220) + ": " + sale2.getNetAmount() + " "
                    + sale2.getUnitAmount());
        } else {
            holder.txt05.setText(getString(R.string.docType220) + ": " + 0);
            holder.txt06.setText(getString(R.string.docType220) + ": " + 0);
        }

        if (sale320.size() > 0) {
            Sale sale3 = sale320.get(0);
            holder.txt07.setText(getString(R.string.docType320) + ": " +
                    sale3.getSaleWgh() + " " + sale3.getUnitWgh());
            holder.txt08.setText(getString(R.string.docType320) + ": " + sale3.getNetAmount() + " "
                    + sale3.getUnitAmount());
        } else {
            holder.txt07.setText(getString(R.string.docType320) + ": " + 0);
            holder.txt08.setText(getString(R.string.docType320) + ": " + 0);
        }

        return row;
    }

    /**
     * Draws a doughnut of up to three weights from the per-date Shrimp summary. A label row is
     * hidden when its name is null, and a slice is added only for a positive value, so a summary
     * with two zero weights draws a single full slice.
     */
    private View setRowProduce(MyDay myday) {

        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View row = mInflater.inflate(R.layout.myday02_productcell, null);

        Shrimp shrimp = myday.getStockDetails();

        double total = shrimp.getStockWgh();
        double master = shrimp.getMasterQty();
        double inner = shrimp.getInnerQty();
        String productGroup = shrimp.getProductGroup();
        String groupName = shrimp.getGroupName();
        String typeName = shrimp.getTypeName();
        String unit = shrimp.getUnitWgh();

        MyDayHolder holder = new MyDayHolder();

        holder.txtProgramTitle = (TextView) row.findViewById(R.id.programTitle);
        holder.row1 = (LinearLayout) row.findViewById(R.id.row01);
        holder.row2 = (LinearLayout) row.findViewById(R.id.row02);
        holder.row3 = (LinearLayout) row.findViewById(R.id.row03);

        holder.txt01 = (TextView) row.findViewById(R.id.txt01);
        holder.txt02 = (TextView) row.findViewById(R.id.txt02);
        holder.txt03 = (TextView) row.findViewById(R.id.txt03);

        holder.txt04 = (TextView) row.findViewById(R.id.title01);
        holder.txt05 = (TextView) row.findViewById(R.id.title02);
        holder.txt06 = (TextView) row.findViewById(R.id.title03);
        holder.mChart = (PieChart) row.findViewById(R.id.chart1);

        if (productGroup == null) {
            holder.row3.setVisibility(View.GONE);
        }

        if (groupName == null) {
            holder.row2.setVisibility(View.GONE);
        }

        if (typeName == null) {
            holder.row1.setVisibility(View.GONE);
        }

        holder.txtProgramTitle.setText(myday.getDescName());
        Helper.setFontThai(getContext(), holder.txtProgramTitle, myday.getDescName(), R.dimen.text_2);

        holder.txt01.setText(Helper.formatNumber(inner, myLocale) + "\t" + unit);
        holder.txt02.setText(Helper.formatNumber(master, myLocale) + "\t" + unit);
        holder.txt03.setText(Helper.formatNumber(total, myLocale) + "\t" + unit);

        holder.txt04.setText(typeName);
        holder.txt05.setText(groupName);
        holder.txt06.setText(productGroup);

        // Percent mode makes the chart draw each slice as its share of the sum, so weights 2, 1
        // and 1 show as 50, 25 and 25.
        holder.mChart.setUsePercentValues(true);
        holder.mChart.getDescription().setEnabled(false);

        holder.mChart.setDrawHoleEnabled(true);
        holder.mChart.setDrawSlicesUnderHole(false);
        holder.mChart.setHoleRadius(65f);
        holder.mChart.setTransparentCircleRadius(51f);

        holder.mChart.setDrawCenterText(true);
        holder.mChart.setRotationEnabled(false);
        holder.mChart.setHighlightPerTapEnabled(true);

        ArrayList<Integer> colors = new ArrayList<Integer>();

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        ArrayList<PieEntry> pieChartEntry = new ArrayList<>();

        // The centre text is the plain sum of the three weights with the unit on a second line, so
        // 2, 1 and 1 show 4.
        double produceWgh = total + master + inner;

        productGroup = shrimp.getProductGroup();
        groupName = shrimp.getGroupName();
        typeName = shrimp.getTypeName();

        if (total > 0)
            pieChartEntry.add(new PieEntry((float) total, productGroup));
        if (master > 0)
            pieChartEntry.add(new PieEntry((float) master, groupName));
        if (inner > 0)
            pieChartEntry.add(new PieEntry((float) inner, typeName));

        PieDataSet pieChart = new PieDataSet(pieChartEntry, "");
        pieChart.setSliceSpace(2f);
        pieChart.setSelectionShift(4f);
        pieChart.setColors(colors);
        pieChart.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieChart.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        holder.mChart.setCenterText(Helper.formatNumber(produceWgh, myLocale) + "\n" + unit);
        holder.mChart.setCenterTextSize(15f);
        holder.mChart.setCenterTextTypeface(font);
        holder.mChart.setExtraOffsets(20, 3, 17, 3);

        PieData pieData = new PieData(pieChart);
        pieData.setDrawValues(true);
        pieData.setValueTextSize(14f);
        pieData.setValueTypeface(font);
        // Rounds each percentage to a whole number and appends a tab and a percent sign.
        pieData.setValueFormatter(new IValueFormatter() {

            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                NumberFormat formatter = NumberFormat.getNumberInstance();
                formatter.setMaximumFractionDigits(0);
                return formatter.format(value) + "\t%";
            }
        });

        holder.mChart.setEntryLabelColor(Color.BLACK);
        holder.mChart.setEntryLabelTypeface(font);
        holder.mChart.setData(pieData);
        holder.mChart.invalidate();
        // Legend and entry labels are hidden, leaving only the values and the centre text.
        Legend legend = holder.mChart.getLegend();
        legend.setEnabled(false);
        holder.mChart.setDrawEntryLabels(false);

        return row;
    }

    /**
     * Doughnut of freezer utilisation against capacity, with quantity, weight and capacity listed
     * beside it.
     */
    private View setRowFreeze(MyDay myday) {

        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View row = mInflater.inflate(R.layout.myday02_freezecell, null);

        MyDayHolder holder = new MyDayHolder();

        holder.txtProgramTitle = (TextView) row.findViewById(R.id.programTitle);
        holder.txt01 = (TextView) row.findViewById(R.id.txt01);
        holder.txt02 = (TextView) row.findViewById(R.id.txt02);
        holder.txt03 = (TextView) row.findViewById(R.id.txt03);
        holder.mChart = (PieChart) row.findViewById(R.id.chart1);

        Freeze freeze = myday.getFreeze();

        holder.txtProgramTitle.setText(myday.getDescName());
        Helper.setFontThai(getContext(), holder.txtProgramTitle, myday.getDescName(), R.dimen.text_2);

        holder.txt01.setText(getString(R.string.quantity_title) + ": " + Helper.formatNumber(freeze.getStockQty(), myLocale));

        holder.txt02.setText(getString(R.string.weight_title) + ": " + Helper.formatNumber(freeze.getStockWgh(), myLocale));

        holder.txt03.setText(getString(R.string.capacity_freeze) + ": " + Helper.formatNumber(freeze.getFreezeCapacity(), myLocale));

        holder.mChart.setUsePercentValues(false);
        holder.mChart.getDescription().setEnabled(false);

        holder.mChart.setDrawHoleEnabled(true);
        holder.mChart.setDrawSlicesUnderHole(false);
        holder.mChart.setHoleRadius(54f);
        holder.mChart.setTransparentCircleRadius(51f);

        holder.mChart.setDrawCenterText(true);
        holder.mChart.setRotationEnabled(false);
        holder.mChart.setHighlightPerTapEnabled(true);

        ArrayList<PieEntry> pieChartEntry = new ArrayList<>();

        // Utilisation is stock over capacity times 100: "W" uses weight and "Q" uses quantity,
        // cast to double so 3 of 4 gives 75 rather than integer division's 0. With zero capacity
        // or any other key it stays 0.
        double puSubstro = 0;
        if (freeze.getFreezeCapacity() > 0) {
            String keyCondition = freeze.getKeyCondition();

            switch (keyCondition) {
                case "W":
                    puSubstro = (freeze.getStockWgh() / freeze.getFreezeCapacity()) * 100;
                    break;
                case "Q":
                    puSubstro = ((double) freeze.getStockQty() / freeze.getFreezeCapacity()) * 100;
                    break;
            }
        }

        // The free part is the rest of 100, floored at 0, so 750 of 1000 gives slices of 75 and
        // 25, while 120 percent gives 120 and 0.
        double unUse = (puSubstro < 100) ? 100 - puSubstro : 0;
        pieChartEntry.add(new PieEntry((float) puSubstro, ""));
        pieChartEntry.add(new PieEntry((float) unUse, ""));

        PieDataSet pieChart = new PieDataSet(pieChartEntry, "");
        // At or above 100 percent the red palette replaces the green one.
        if (puSubstro >= 100) {
            pieChart.setColors(colors2);
        } else {
            pieChart.setColors(colors1);
        }

        pieChart.setSliceSpace(2f);
        pieChart.setSelectionShift(4f);
        // The centre shows the utilisation percentage itself, since slice values are not drawn.
        holder.mChart.setCenterText(Helper.formatNumber2(puSubstro, myLocale) + "%");
        holder.mChart.setCenterTextSize(17f);
        holder.mChart.setCenterTextTypeface(font);

        PieData pieData = new PieData(pieChart);
        pieData.setDrawValues(false);
        pieData.setValueTypeface(font);

        holder.mChart.setEntryLabelTypeface(font);
        holder.mChart.setData(pieData);
        holder.mChart.invalidate();
        Legend legend = holder.mChart.getLegend();
        legend.setEnabled(false);
        holder.mChart.setDrawEntryLabels(false);

        return row;
    }

    /**
     * Shows planned and received quantities, average weight per head and the fail count; the
     * average is received weight over received quantity, 0 when nothing was received.
     */
    private View setRowPoultry(MyDay myday) {

        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View row = mInflater.inflate(R.layout.myday02_poultrycell, null);

        MyDayHolder holder = new MyDayHolder();

        holder.txtProgramTitle = (TextView) row.findViewById(R.id.programTitle);
        holder.txt01 = (TextView) row.findViewById(R.id.txt01);
        holder.txt02 = (TextView) row.findViewById(R.id.txt02);
        holder.txt03 = (TextView) row.findViewById(R.id.txt03);
        holder.txt04 = (TextView) row.findViewById(R.id.txt04);

        holder.txtProgramTitle.setText(myday.getDescName());
        Helper.setFontThai(getContext(), holder.txtProgramTitle, myday.getDescName(), R.dimen.text_2);

        holder.txt01.setText(Helper.formatNumber(myday.getPlanQty(), myLocale));
        holder.txt02.setText(Helper.formatNumber(myday.getReceiveQty(), myLocale));

        double recvWgh = (myday.getReceiveQty() > 0) ? myday.getReceiveWgh() / myday.getReceiveQty() : 0;
        holder.txt03.setText(Helper.formatNumber(recvWgh, myLocale));

        holder.txt04.setText(Helper.formatNumber(myday.getFail(), myLocale));

        return row;
    }

    /**
     * Shows the yield supplied by the server for the day, with chick production and goods received
     * weights.
     */
    private View setRowYield(MyDay myday) {

        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View row = mInflater.inflate(R.layout.myday02_yieldcell, null);

        MyDayHolder holder = new MyDayHolder();

        holder.txtProgramTitle = (TextView) row.findViewById(R.id.programTitle);
        holder.txt01 = (TextView) row.findViewById(R.id.txt01);
        holder.txt02 = (TextView) row.findViewById(R.id.txt02);
        holder.txt03 = (TextView) row.findViewById(R.id.txt03);

        holder.txtProgramTitle.setText(myday.getDescName());
        Helper.setFontThai(getContext(), holder.txtProgramTitle, myday.getDescName(), R.dimen.text_2);

        holder.txt01.setText(Helper.formatNumber(myday.getYield(), myLocale) + "%");
        holder.txt02.setText(getString(R.string.chick_production) + ": " + Helper.formatNumber(myday.getReceiveWgh(), myLocale));
        holder.txt03.setText(getString(R.string.goods_receive) + ": " + Helper.formatNumber(myday.getStockWgh(), myLocale));

        return row;
    }

    /**
     * Plan and received weights are divided by 1000 to match the tons label appended to the title,
     * so 2500 becomes 2.5 before formatting.
     */
    private View setRowShrimp(MyDay myday) {

        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View row = mInflater.inflate(R.layout.myday02_shrimpcell, null);

        MyDayHolder holder = new MyDayHolder();

        holder.txtProgramTitle = (TextView) row.findViewById(R.id.programTitle);
        holder.txt01 = (TextView) row.findViewById(R.id.txt01);
        holder.txt02 = (TextView) row.findViewById(R.id.txt02);

        holder.txtProgramTitle.setText(myday.getDescName() + " (" + getString(R.string.tons) + ")");
        Helper.setFontThai(getContext(), holder.txtProgramTitle, myday.getDescName() + " (" + getString(R.string.tons) + ")", R.dimen.text_2);

        holder.txt01.setText(Helper.formatNumber(myday.getPlanWgh() / 1000, myLocale));

        holder.txt02.setText(Helper.formatNumber(myday.getReceiveWgh() / 1000, myLocale));

        return row;
    }

    /**
     * Shows the per-date IN and EX totals from setStockShrimp, unboxing the stored values with
     * doubleValue.
     */
    private View setRowStockBalanceShrimp(MyDay myday) {

        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View row = mInflater.inflate(R.layout.myday02_stockshrimpcell, null);

        MyDayHolder holder = new MyDayHolder();

        holder.txtProgramTitle = (TextView) row.findViewById(R.id.programTitle);
        holder.txt01 = (TextView) row.findViewById(R.id.txt01);
        holder.txt02 = (TextView) row.findViewById(R.id.txt02);

        holder.txtProgramTitle.setText(myday.getDescName() + " (" + getString(R.string.tons) + ")");
        Helper.setFontThai(getContext(), holder.txtProgramTitle, myday.getDescName() + " (" + getString(R.string.tons) + ")", R.dimen.text_2);

        Shrimp shrimp = myday.getStockDetails();
        holder.txt01.setText(Helper.formatNumber(shrimp.getWghIN().doubleValue(), myLocale));
        holder.txt02.setText(Helper.formatNumber(shrimp.getWghEX().doubleValue(), myLocale));

        return row;
    }

    /**
     * Plain holder for the views of one inflated card; each setRow method creates a fresh one and
     * nothing keeps it after the method returns.
     */
    static class MyDayHolder {

        Button btnEdit;

        TextView txtProgramTitle;
        TextView txt01;
        TextView txt02;
        TextView txt03;
        TextView txt04;

        TextView txt05;
        TextView txt06;
        TextView txt07;
        TextView txt08;

        PieChart mChart;
        LinearLayout row1;
        LinearLayout row2;
        LinearLayout row3;
    }

    /**
     * Called through Updateable. It fetches only while nothing is displayed, so selecting the tab
     * again after a load does not refetch; since listMyDay holds the filtered rows, a load that
     * left no permitted rows is retried on the next call.
     */
    @Override
    public void update() {
        if (listMyDay.size() == 0) {
            loadData();
        }
    }
}
