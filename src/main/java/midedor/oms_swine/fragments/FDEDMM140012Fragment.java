/*
 * Shows a stock balance list grouped by organisation, built from the rows the host
 * FDEDMM14001Activity holds, and opens a detail screen when a row is tapped. setBalances runs once
 * the view exists. It groups the rows by org code, sums their weights per product category and
 * warehouse type, and divides each sum by 1000. When there is more than one org it adds a total
 * row, then hands the result to the list adapter. A tap finds the matching Org and calls
 * saveLogUser, which posts a usage log to the program's service and starts FDEDMM14002Activity
 * only when the service reports success. The fragment must be hosted by FDEDMM14001Activity,
 * because every lookup casts getActivity() to it.
 */
package midedor.oms_swine.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.FDEDMM14001Activity;
import midedor.oms_swine.activity.FDEDMM14002Activity;
import midedor.oms_swine.adapter.FDEDMM14001Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Setting;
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
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FDEDMM140012Fragment extends Fragment {
    /**
     * Locale taken from the host in onCreate and passed to the adapter for number formatting.
     */
    private Locale myLocale;
    /**
     * Spinner shown while the log request runs; it is created anew on every tap and closed from
     * the request callbacks.
     */
    private ProgressDialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate so it is ready before onViewCreated builds the adapter; the cast throws
        // ClassCastException under any other host activity.
        myLocale = ((FDEDMM14001Activity)getActivity()).getMyLocale();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates fragment_fdedmm140011, which must contain the lv14001 list and the empty view
        // that setBalances looks up.
        return inflater.inflate(R.layout.fragment_fdedmm140011, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here rather than in onCreateView because setBalances reads its widgets through
        // getView(), which is only set once onCreateView has returned.
        setBalances();
    }

    /**
     * Builds one summary row per org code from the host's stock rows. getListStock() must return a
     * non-null list; an empty list only attaches the empty view and sets no adapter or click
     * handler.
     */
    public void setBalances() {
        final ArrayList<StockBalanceInEx> listStock = ((FDEDMM14001Activity)getActivity()).getListStock();
        final ListView lv = (ListView) getView().findViewById(R.id.lv14001);

        if (listStock.size() > 0) {
            // The TreeMap keeps the groups in ascending org-code order, so the per-org rows are
            // created in that order before any sort.
            Map<String, List<StockBalanceInEx>> stocks = new TreeMap<>();
            for (int i = 0; i < listStock.size(); i++) {
                // The first row for a code starts a new list and later rows append to it, so each
                // group keeps the input order of its rows.
                if (!stocks.containsKey(listStock.get(i).getOrgCode())) {
                    List<StockBalanceInEx> listStockBalances = new ArrayList<>();
                    listStockBalances.add(listStock.get(i));
                    stocks.put(listStock.get(i).getOrgCode(), listStockBalances);
                } else {
                    ((List<StockBalanceInEx>) stocks.get(listStock.get(i).getOrgCode())).add(listStock.get(i));
                }
            }
            final ArrayList<StockBalanceInEx> balanceInExes = new ArrayList<>();
            double allC = 0.0;
            double allF = 0.0;
            double allOther = 0.0;
            double allCIn = 0.0;
            double allCOut = 0.0;
            double allFIn = 0.0;
            double allFOut = 0.0;
            double allOtherIn = 0.0;
            double allOtherOut = 0.0;

            for (String key : stocks.keySet()) {
                List<StockBalanceInEx> balances = stocks.get(key);
                double bC = 0.0;
                double bF = 0.0;
                double bOther = 0.0;
                double bCIn = 0.0;
                double bCOut = 0.0;
                double bFIn = 0.0;
                double bFOut = 0.0;
                double bOtherIn = 0.0;
                double bOtherOut = 0.0;
                // An over flag is set when the running IN or OUT total for a category passes the
                // target of the row just added, and once set it stays true for the org.
                // Other-category OUT rows have no flag. Example: IN rows of 500 (target 600) and
                // then 300 (target 700) give running totals of 500 and then 800, and 800 > 700
                // sets isQtyCInOver.
                boolean isQtyCInOver = false;
                boolean isQtyFInOver = false;
                boolean isQtyOtherInOver = false;
                boolean isQtyCOutOver = false;
                boolean isQtyFOutOver = false;

                for (int i = 0; i < balances.size(); i++) {
                    // Every category other than C and F falls into the Other sums, and any
                    // warehouse type other than IN counts as OUT.
                    switch (balances.get(i).getProductCat()) {
                        case "C":
                            // The category total adds up every row, and the IN and OUT figures add
                            // up their matching rows. For example, IN rows of 500 and 300 give
                            // bC 800 and bCIn 800.
                            bC += balances.get(i).getStockWgh();

                            if (balances.get(i).getWarehouseType().equals("IN")) {
                                bCIn +=  balances.get(i).getStockWgh();

                                if (bCIn > balances.get(i).getStockTarget()) {
                                    isQtyCInOver = true;
                                }
                            } else {
                                bCOut +=  balances.get(i).getStockWgh();

                                if (bCOut > balances.get(i).getStockTarget()) {
                                    isQtyCOutOver = true;
                                }
                            }
                            break;
                        case "F":
                            bF += balances.get(i).getStockWgh();

                            if (balances.get(i).getWarehouseType().equals("IN")) {
                                bFIn += balances.get(i).getStockWgh();

                                if (bFIn > balances.get(i).getStockTarget()) {
                                    isQtyFInOver = true;
                                }
                            } else {
                                bFOut += balances.get(i).getStockWgh();

                                if (bFOut > balances.get(i).getStockTarget()) {
                                    isQtyFOutOver = true;
                                }
                            }
                            break;
                        default:
                            bOther += balances.get(i).getStockWgh();

                            if (balances.get(i).getWarehouseType().equals("IN")) {
                                bOtherIn += balances.get(i).getStockWgh();

                                if (bOtherIn > balances.get(i).getStockTarget()) {
                                    isQtyOtherInOver = true;
                                }
                            } else {
                                bOtherOut += balances.get(i).getStockWgh();
                            }
                            break;
                    }
                }

                // The grand totals collect the raw sums before division, so the total row is
                // divided by 1000 only once.
                allC += bC;
                allF += bF;
                allOther += bOther;

                allCIn += bCIn;
                allCOut += bCOut;
                allFIn += bFIn;
                allFOut += bFOut;
                allOtherIn += bOtherIn;
                allOtherOut += bOtherOut;

                // Weights are divided by 1000 for display, so 800 becomes 0.8. The org name and
                // seqPlant come from the group's first row, and the two 0.0 arguments are passed
                // as fixed zeros.
                StockBalanceInEx balanceInEx = new StockBalanceInEx(key, balances.get(0).getOrgName(), 0.0, 0.0,
                        bC / 1000,
                        bF / 1000,
                        bOther / 1000,
                        bCIn / 1000,
                        bFIn / 1000,
                        bOtherIn / 1000,
                        bCOut / 1000,
                        bFOut / 1000,
                        bOtherOut / 1000,
                        isQtyCInOver,
                        isQtyFInOver,
                        isQtyOtherInOver,
                        isQtyCOutOver,
                        isQtyFOutOver,
                        balances.get(0).getSeqPlant());
                balanceInExes.add(balanceInEx);
            }

            // A total row is added only when there are at least two orgs, since with one org its
            // row already is the total. The total row has an empty org code, no over flags and
            // seqPlant 0.
            if (balanceInExes.size() > 1) {
                balanceInExes.add(new StockBalanceInEx("",
                        getContext().getString(R.string.total),
                        0.0,
                        0.0,
                        allC / 1000, allF / 1000,
                        allOther / 1000,
                        allCIn / 1000,
                        allFIn / 1000,
                        allOtherIn / 1000,
                        allCOut / 1000,
                        allFOut / 1000,
                        allOtherOut / 1000,
                        false, false, false, false, false, 0));

                // Rows are ordered by seqPlant. Collections.sort is stable, so rows with equal
                // seqPlant keep their org-code order, and the total row with seqPlant 0 goes ahead
                // of any row with a larger seqPlant. A single-org list is left unsorted.
                Collections.sort(balanceInExes, new Comparator<StockBalanceInEx>() {
                    @Override
                    public int compare(StockBalanceInEx o1, StockBalanceInEx o2) {
                        return o1.getSeqPlant() - o2.getSeqPlant();
                    }
                });
            }

            // The same balanceInExes list backs both the adapter and the click handler, so a click
            // position indexes the row that is shown.
            FDEDMM14001Adapter adapter = new FDEDMM14001Adapter(getActivity(),
                    R.layout.lv140012_cell, balanceInExes, myLocale, 1);
            lv.setAdapter(adapter);

            final ArrayList<Org> orgList = ((FDEDMM14001Activity)getActivity()).getOrgList();
            ((FDEDMM14001Activity)getActivity()).getProgram();

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The tapped row is matched to an Org by code and only the first match is
                    // used. A row whose code matches no Org does nothing; this includes the total
                    // row, with its empty code, unless some Org has an empty code.
                    StockBalanceInEx balance = balanceInExes.get(position);

                    for (int i = 0; i < orgList.size(); i++) {
                        if (balance.getOrgCode().equals(orgList.get(i).getOrgCode())) {
                            Org org = orgList.get(i);
                            saveLogUser(org, balance);
                            break;
                        }
                    }
                }
            });
        } else {
            lv.setEmptyView(getView().findViewById(R.id.empty));
        }
    }

    /**
     * Posts a usage-log record for the chosen org and program, then opens the detail screen for
     * that org and row. The request is asynchronous, so this method returns while the spinner is
     * still up, and the callbacks dismiss it.
     */
    private void saveLogUser(final Org org, final StockBalanceInEx balance) {
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        final Menu program = ((FDEDMM14001Activity)getActivity()).getProgram();
        String username = ((FDEDMM14001Activity)getActivity()).getUserId_2();
        final String refDate = ((FDEDMM14001Activity)getActivity()).getDocDate();
        // The base URL comes from the program's menu entry, and the endpoint path is appended when
        // the request is built.
        String url = program.getAuthenService();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // Builds a new client on each tap, with 120-second connect, write and read timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS).build();

        JSONObject json = null;

        try {
            String orgCode = org.getOrgCode();
            String moduleCode = program.getModuleCode();
            String prgmCode = program.getMenuCode();
            Setting setting = new Setting();
            String appVer = setting.getAppVersion(getContext());
            String model = setting.getDeviceModel();
            String os = setting.getOsVersion();
            // Values are added with put so quotes inside them cannot change the JSON structure
            JSONObject userLog = new JSONObject();
            userLog.put("UserId", String.valueOf(username));
            userLog.put("ModuleCode", String.valueOf(moduleCode));
            userLog.put("PlantCode", String.valueOf(orgCode));
            userLog.put("ProgramCode", String.valueOf(prgmCode));
            userLog.put("AppVersion", String.valueOf(appVer));
            userLog.put("DeviceModel", String.valueOf(model));
            userLog.put("OsVersion", String.valueOf(os));
            json = new JSONObject();
            // The record is wrapped under the userLog key, so the body has the form {"userLog":
            // {...}}.
            json.put("userLog", userLog);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder()
                .url(url + "/SaveOMSLogUser")
                .post(body)
                .build();
        // enqueue returns at once and runs the call on OkHttp's own thread, and both callbacks
        // below also run off the main thread.
        client.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On a network failure the dialog closes, nothing opens and an error is
                        // shown.
                        progress.dismiss();
                        e.printStackTrace();
                        // The fragment may have been detached while the request ran; with no
                        // activity there is nothing to show the alert on.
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
                        // Helper.body turns the response into text; when it yields null this
                        // callback stops with no further work.
                        final String responseData = Helper.body(call, response, this);
                        if (responseData == null) {
                            return;
                        }
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        // Parsing, dismissing the dialog and starting the activity are moved to
                        // the main thread, since views may only be touched there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jObject = new JSONObject(responseData);
                                    // The reply must hold a boolean SaveOMSLogUserResult. A
                                    // missing key or malformed JSON goes to the catch block, which
                                    // closes the dialog and shows error1.
                                    Boolean isSuccess = jObject.getBoolean("SaveOMSLogUserResult");
                                    progress.dismiss();

                                    // When the service returns false the dialog closes and nothing
                                    // opens or is shown.
                                    if (isSuccess) {
                                        // The detail screen receives the Org, the tapped row, the
                                        // program, the tab name category and the document date as
                                        // extras.
                                        Intent intent = new Intent(activity, FDEDMM14002Activity.class);
                                        intent.putExtra("org", org);
                                        intent.putExtra("stock", balance);
                                        intent.putExtra("program", program);
                                        intent.putExtra("tab", "category");
                                        intent.putExtra("date", refDate);
                                        activity.startActivity(intent);
                                    }
                                } catch (JSONException e) {
                                    progress.dismiss();
                                    Helper.alert(activity, activity.getString(R.string.error1));
                                }
                            }
                        });
                    }
                });
    }
}
