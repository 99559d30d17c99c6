/*
 * Builds a per-organisation stock summary from the host activity's stock rows, and on a tap
 * records a usage log with a web service before opening the detail screen. setBalances groups rows
 * by org code, adds up IN and other warehouse weights per product category, flags categories whose
 * running total passes the row's target, divides by 1000 and adds a total row when there is more
 * than one organisation. A tap finds the matching Org and calls saveLogUser. saveLogUser posts a
 * JSON log and opens FDEDMM14002Activity only when the service answers true. The host must be an
 * FDEDMM14001Activity, since it is cast for its locale, stock, orgs, program, user and date.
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

public class FDEDMM140011Fragment extends Fragment {
    private ProgressDialog progress;
    private Locale myLocale;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myLocale = ((FDEDMM14001Activity)getActivity()).getMyLocale();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fdedmm140011, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setBalances();
    }

    /**
     * Called from onViewCreated, so the view exists. With no stock rows, only the empty view is
     * attached and no adapter is set.
     */
    public void setBalances(){
        final ArrayList<StockBalanceInEx> listStock = ((FDEDMM14001Activity) getActivity()).getListStock();
        ListView listView = getView().findViewById(R.id.lv14001);

        if (listStock.size() > 0) {
            // group the stock rows by organisation code
            Map<String, List<StockBalanceInEx>> map = new TreeMap<>();
            // A TreeMap iterates groups in ascending code order: codes "B1" and "A2" give A2
            // first. The later sort is stable, so rows with equal seqPlant keep this order.
            for (int i = 0; i < listStock.size(); i++) {
                if (!map.containsKey(listStock.get(i).getOrgCode())) {
                    List<StockBalanceInEx> list = new ArrayList<>();
                    list.add(listStock.get(i));
                    map.put(listStock.get(i).getOrgCode(), list);
                } else {
                    map.get(listStock.get(i).getOrgCode()).add(listStock.get(i));
                }
            }

            final ArrayList<StockBalanceInEx> balanceInExes = new ArrayList<>();

            // Grand totals across organisations. Out rows have no separate "other" total, so their
            // weights reach only stockOutSumAll.
            double stockInSumAll = 0, stockOutSumAll = 0, stockInSumC = 0, stockOutSumC = 0, stockInSumF = 0, stockOutSumF = 0, stockInSumOther = 0;
            for(String key: map.keySet()){
                List<StockBalanceInEx> stockList = map.get(key);
                double stockInSum = 0, stockOutSum = 0, stockInC = 0, stockOutC = 0, stockInF = 0, stockOutF = 0, stockInOther = 0;
                // Each flag is reset per organisation and stays true once set.
                boolean isOverInC = false, isOverInF = false, isOverInOther = false, isOverOutC = false, isOverOutF = false;
                for (int i = 0; i < stockList.size(); i++) {
                    StockBalanceInEx stock = stockList.get(i);
                    // Any warehouse type other than "IN" is counted on the Out side.
                    if (stock.getWarehouseType().equals("IN")) {
                        // The In and Out sums and each category value add up their matching rows.
                        // For example, two IN rows of C, 300 and 200, give stockInSum and stockInC
                        // 500.
                        stockInSum = stockInSum + stockList.get(i).getStockWgh();

                        switch (stock.getProductCat()) {
                            case "C":
                                stockInC += stock.getStockWgh();
                                // The running category total is compared with the target of the
                                // current row: with a target of 400 and rows of 300 then 200, the
                                // check fails after 300 and passes after 500.
                                if (stockInC > stock.getStockTarget()) {
                                    isOverInC = true;
                                }
                                break;
                            case "F":
                                stockInF += stock.getStockWgh();
                                if (stockInF > stock.getStockTarget()) {
                                    isOverInF = true;
                                }
                                break;
                            default:
                                stockInOther += stock.getStockWgh();
                                if (stockInOther > stock.getStockTarget()) {
                                    isOverInOther = true;
                                }
                                break;
                        }
                    }else{
                        stockOutSum = stockOutSum + stockList.get(i).getStockWgh();

                        // Out rows whose category is neither C nor F hit no case, so they count
                        // only toward stockOutSum.
                        switch (stock.getProductCat()) {
                            case "C":
                                stockOutC += stock.getStockWgh();
                                if (stockOutC > stock.getStockTarget()) {
                                    isOverOutC = true;
                                }
                                break;
                            case "F":
                                stockOutF += stock.getStockWgh();
                                if (stockOutF > stock.getStockTarget()) {
                                    isOverOutF = true;
                                }
                                break;
                        }
                    }
                }

                stockInSumAll = stockInSumAll + stockInSum;
                stockOutSumAll = stockOutSumAll + stockOutSum;
                stockInSumC = stockInSumC + stockInC;
                stockOutSumC = stockOutSumC + stockOutC;
                stockInSumF = stockInSumF + stockInF;
                stockOutSumF = stockOutSumF + stockOutF;
                stockInSumOther = stockInSumOther + stockInOther;

                // The group's first row supplies the org name and seqPlant. Weights are divided by
                // 1000, so 500 becomes 0.5, and the fields this screen does not compute are passed
                // as 0 or false.
                StockBalanceInEx stockBalanceInEx = new StockBalanceInEx(key, stockList.get(0).getOrgName(),
                        stockInSum/1000, stockOutSum/1000, 0, 0, 0, stockInC/1000, stockInF/1000, stockInOther/1000, stockOutC/1000, stockOutF/1000, 0, isOverInC, isOverInF, isOverInOther, isOverOutC, isOverOutF, stockList.get(0).getSeqPlant());
                balanceInExes.add(stockBalanceInEx);
            }

            // The total row is added only for two or more organisations. It has an empty org code,
            // seqPlant 0 and no over flags, so sorting by seqPlant puts it ahead of any org row
            // whose seqPlant is above 0.
            if (balanceInExes.size() > 1){
                StockBalanceInEx stockBalanceInExSum = new StockBalanceInEx("", getContext().getString(R.string.total),
                        stockInSumAll/1000, stockOutSumAll/1000, 0, 0, 0, stockInSumC/1000, stockInSumF/1000, stockInSumOther/1000, stockOutSumC/1000, stockOutSumF/1000, 0, false, false, false, false, false, 0);
                balanceInExes.add(stockBalanceInExSum);

                Collections.sort(balanceInExes, new Comparator<StockBalanceInEx>() {
                    @Override
                    public int compare(StockBalanceInEx o1, StockBalanceInEx o2) {
                        return o1.getSeqPlant() - o2.getSeqPlant();
                    }
                });
            }

            FDEDMM14001Adapter adapter = new FDEDMM14001Adapter(getActivity(), R.layout.lv140011_cell, balanceInExes, myLocale, 0);
            listView.setAdapter(adapter);

            final ArrayList<Org> orgList = ((FDEDMM14001Activity) getActivity()).getOrgList();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes balanceInExes directly. The total row's empty code
                    // matches only an Org whose code is empty, so tapping it normally does
                    // nothing.
                    StockBalanceInEx ex = balanceInExes.get(position);
                    for (int i = 0; i < orgList.size(); i++) {
                        if (ex.getOrgCode().equals(orgList.get(i).getOrgCode())) {
                            Org org = orgList.get(i);

                            saveLogUser(org, ex);

                            // Only the first Org with a matching code is logged and opened.
                            break;
                        }
                    }
                }
            });

        } else {
            listView.setEmptyView(getView().findViewById(R.id.empty));
        }
    }

    /**
     * Shows a dialog, posts a usage log for this program and plant to the authentication service,
     * then opens the warehouse detail screen with org, stock, program and date once the service
     * confirms.
     */
    private void saveLogUser(final Org org, final StockBalanceInEx stock){
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        final Menu program = ((FDEDMM14001Activity) getActivity()).getProgram();
        String userCode = ((FDEDMM14001Activity) getActivity()).getUserId_2();
        final String date = ((FDEDMM14001Activity) getActivity()).getDocDate();
        String url = program.getAuthenService() + "/SaveOMSLogUser";

        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(120, TimeUnit.SECONDS);
        builder.writeTimeout(120, TimeUnit.SECONDS);
        builder.readTimeout(120, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();

        JSONObject json = null;
        try {
            String userId = userCode;
            String plantCode = org.getOrgCode();
            String moduleCode = program.getModuleCode();
            String programCode = program.getMenuCode();
            Setting setting = new Setting();
            String appVersion = setting.getAppVersion(getContext());
            String deviceModel = setting.getDeviceModel();
            String osVersion = setting.getOsVersion();

            // The text uses single-quoted keys, which org.json's lenient parser accepts. Each
            // value goes through JSONObject.quote so that quotes and control characters are
            // escaped.
            String string = "{'UserId':" + JSONObject.quote(userId) + ", " +
                    "'ModuleCode':" + JSONObject.quote(moduleCode) + ", " +
                    "'PlantCode':" + JSONObject.quote(plantCode) + ", " +
                    "'ProgramCode':" + JSONObject.quote(programCode) + ", " +
                    "'AppVersion':" + JSONObject.quote(appVersion) + ", " +
                    "'DeviceModel':" + JSONObject.quote(deviceModel) + ", " +
                    "'OsVersion':" + JSONObject.quote(osVersion) + "}";
            // The fields are wrapped in an outer "userLog" object, giving a body like
            // {"userLog":{"UserId":...}}.
            json = new JSONObject("{'userLog':"+string+"}");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the dialog is dismissed, no screen opens and an error is
                // shown.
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
                    // With no activity left, the handler returns before parsing and leaves the
                    // dialog as it is.
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            // getBoolean also accepts the strings "true" and "false". A missing
                            // key throws JSONException, which dismisses the dialog and shows an
                            // error.
                            Boolean i = json.getBoolean("SaveOMSLogUserResult");

                            progress.dismiss();
                            // A false result only closes the dialog: no screen opens and no
                            // message is shown.
                            if (i) {
                                Intent intent = new Intent(getActivity(), midedor.oms_swine.activity.FDEDMM14002Activity.class);
                                intent.putExtra("org", org);
                                intent.putExtra("stock", stock);
                                intent.putExtra("program", program);
                                intent.putExtra("tab", "warehouse");
                                intent.putExtra("date", date);
                                startActivity(intent);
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
