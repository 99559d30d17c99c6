/*
 * Shows one day's stock-weight yield report for the chick receipt taken from the host activity,
 * using the request variant whose last path segment is "F". onCreate reads the locale from the
 * host FDEDMM11002Activity. onViewCreated fills the chick quantity and weight header and starts
 * loadData1. loadData1 fetches the rows on an OkHttp background thread and hands the parsing and
 * view updates to the UI thread. Rows marked "MAIN" fill the group 10 and 20 header lines, and all
 * other rows feed the list, the totals and the drill-down into FDEDMM11003Activity.
 */
package midedor.oms_swine.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.FDEDMM11002Activity;
import midedor.oms_swine.activity.FDEDMM11003Activity;
import midedor.oms_swine.adapter.FDEDMM11002Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Yield;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

public class FDEDMM110021Fragment extends Fragment {
    /**
     * Created anew by each loadData1 call and dismissed from the callbacks, so it must stay a
     * field rather than a local that the anonymous classes capture.
     */
    private ProgressDialog progress;
    private Locale myLocale;
    private Typeface font;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast ties this fragment to FDEDMM11002Activity; attaching it to any other activity
        // throws ClassCastException here. myLocale is later used for number formatting and for
        // choosing the group name language.
        myLocale = ((FDEDMM11002Activity) getActivity()).getMyLocale();
        font = Typeface.createFromAsset(getContext().getAssets(), "fonts/PSL244pro.otf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_fdedmm11002, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() already returns the view passed in, because onCreateView has completed by this
        // point.
        TextView chickQtyTitle = (TextView) getView().findViewById(R.id.chickQtyTitle);
        TextView chickWghTitle = (TextView) getView().findViewById(R.id.chickWghTitle);

        // This is the host activity's yield object, and only its chick receipt quantity and weight
        // are shown. The totals below are computed from the fetched rows instead.
        Yield objYield = ((FDEDMM11002Activity) getActivity()).getObjYield();

        chickQtyTitle.setText(getString(R.string.quantity_chick) + ": " + Helper.formatNumber(objYield.getChickReceiptQuantity(), myLocale));
        chickWghTitle.setText(getString(R.string.weight_chick) + ": " + Helper.formatNumber(objYield.getChickReceiptWeight(), myLocale));

        // The fetch runs every time the view is recreated, for example after returning from the
        // back stack. Each run shows a new progress dialog.
        loadData1();
    }

    public void loadData1() {
        Org org = ((FDEDMM11002Activity) getActivity()).getOrg();
        Menu program = ((FDEDMM11002Activity) getActivity()).getProgram();
        String docDate = ((FDEDMM11002Activity) getActivity()).getDocDate();
        // The dialog is shown before the request is queued. It is dismissed on network failure,
        // when the view is gone, after rendering, or on a JSON error.
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // A new client is built per call, with a 120 s connect timeout and a 100 s read timeout.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).readTimeout(100, TimeUnit.SECONDS).build();
        // The URL has the form serviceUrl + "/FDEDMM1100Yield02/" + orgCode + "/" + docDate +
        // "/F". The final "F" is the only difference from the request in FDEDMM110022Fragment,
        // which sends "B".
        Request request = new Request.Builder().url(org.getServiceUrl() + "/FDEDMM1100Yield02/" + org.getOrgCode() + "/" + docDate + "/F").build();
        // enqueue returns at once, and both callbacks run on an OkHttp worker thread. Any view
        // work must therefore go through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();

                // getActivity() is null once the fragment has been detached while the request was
                // in flight. In that case the error alert is skipped.
                Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(getActivity(), getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null result from Helper.body ends the handling here, without posting anything
                // to the UI thread.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view can be destroyed while the response is pending. The dialog is
                        // still dismissed, but nothing is rendered.
                        if (getView() == null) {
                            progress.dismiss();
                            return;
                        }
                        try {
                            // The body must be an object holding the array
                            // "FDEDMM1100Yield02Result". A missing key, or a missing or mistyped
                            // field in any row, throws a JSONException that the catch below
                            // handles.
                            JSONObject json = new JSONObject(responseData);
                            JSONArray arrData = json.getJSONArray("FDEDMM1100Yield02Result");
                            ListView lv11002 = (ListView) getView().findViewById(R.id.lv11002);

                            if (arrData.length() > 0) {
                                ArrayList<Yield> yields = new ArrayList<>();
                                ArrayList<Yield> mainYields = new ArrayList<>();
                                // This sums StockWgh over every row, including the "MAIN" rows
                                // that do not appear in the list.
                                double objStockWgh = 0.0;
                                for (int i = 0; i < arrData.length(); i++) {
                                    JSONObject objJson = arrData.getJSONObject(i);
                                    Date stkDocDate = Helper.formatDate(objJson.getString("StkDocDate"));
                                    double stockWgh = objJson.getDouble("StockWgh");
                                    int chickReceiptQty = objJson.getInt("ChickReceiptQuantity");
                                    double chickReceiptWgh = objJson.getDouble("ChickReceiptWeight");
                                    int chickProductionQty = objJson.getInt("ChickProductionQuantity");
                                    double chickProductionWgh = objJson.getDouble("ChickProductionWeight");
                                    double yield = objJson.getDouble("Yield");
                                    String groupYield = objJson.getString("GroupYield");
                                    String groupYieldNameEng = objJson.getString("GroupYieldNameEng");
                                    String groupYieldNameLoc = objJson.getString("GroupYieldNameLoc");
                                    String reportName = objJson.getString("ReportName");

                                    // An English locale selects GroupYieldNameEng, and any other
                                    // language selects GroupYieldNameLoc. Both names are still
                                    // stored in the Yield.
                                    boolean isLocEng = myLocale.getLanguage().equals("en");
                                    String groupYieldName = isLocEng ? groupYieldNameEng : groupYieldNameLoc;

                                    objStockWgh += stockWgh;

                                    Yield objYield = new Yield(stkDocDate, stockWgh, chickReceiptQty, chickReceiptWgh, yield,
                                            groupYield, groupYieldNameEng, groupYieldNameLoc, groupYieldName, chickProductionQty,
                                            chickProductionWgh, reportName);

                                    // ReportName "MAIN" marks header rows. Every other value goes
                                    // to the list, so list positions match indices in yields.
                                    if (reportName.equals("MAIN")) mainYields.add(objYield);
                                    else yields.add(objYield);
                                }

                                // Only the first "MAIN" row with GroupYield "10" and the first
                                // with "20" are used. If either is absent, its header TextViews
                                // keep their layout text.
                                List<Yield> group10 = mainYields.stream().filter(x -> x.getGroupYield().equals("10")).collect(Collectors.<Yield>toList());
                                List<Yield> group20 = mainYields.stream().filter(x -> x.getGroupYield().equals("20")).collect(Collectors.<Yield>toList());

                                if (group10.size() > 0) {
                                    TextView yieldMainTitle = (TextView) getView().findViewById(R.id.yieldMainTitle);
                                    TextView yieldMainTitle2 = (TextView) getView().findViewById(R.id.yieldMain2Title);

                                    Yield objYield = group10.get(0);
                                    String groupYieldName = getString(R.string.goods_receive) + " " + objYield.getGroupYieldName() + ": ";

                                    yieldMainTitle.setText(groupYieldName + Helper.formatNumber(objYield.getStockWgh(), myLocale));
                                    yieldMainTitle2.setText(Helper.formatNumber(objYield.getYield(), myLocale) + "%");
                                }

                                if (group20.size() > 0) {
                                    TextView yieldByTitle = (TextView) getView().findViewById(R.id.yieldByTitle);
                                    TextView yieldByTitle2 = (TextView) getView().findViewById(R.id.yieldBy2Title);

                                    Yield objYield = group20.get(0);
                                    String groupYieldName = getString(R.string.goods_receive) + " " + objYield.getGroupYieldName() + ":  ";

                                    yieldByTitle.setText(groupYieldName + Helper.formatNumber(objYield.getStockWgh(), myLocale));
                                    yieldByTitle2.setText(Helper.formatNumber(objYield.getYield(), myLocale) + "%");
                                }

                                TextView remarkTitle = (TextView) getView().findViewById(R.id.remarkTitle);
                                remarkTitle.setText("** " + getString(R.string.yield_stock));

                                // Summary
                                TextView totalWeightText = (TextView) getView().findViewById(R.id.totalWeightText);
                                TextView totalYieldText = (TextView) getView().findViewById(R.id.totalYieldText);

                                // The adapter receives only the non-"MAIN" rows. The click
                                // listener relies on this to map a clicked position straight to
                                // yields.get(position).
                                FDEDMM11002Adapter adapter = new FDEDMM11002Adapter(getActivity(), R.layout.lv11002_cell, yields, myLocale);
                                lv11002.setAdapter(adapter);

                                // Example: detail rows whose StockWgh sums to 1500, with 2000 as
                                // the first detail row's ChickReceiptWeight, give 1500 / 2000 *
                                // 100 = 75. If there are no detail rows the result is 0. A zero
                                // weight gives Infinity or NaN through double division, not an
                                // exception.
                                double totalYield = yields.size() > 0 ? objStockWgh / yields.get(0).getChickReceiptWeight() * 100 : 0.0;

                                totalWeightText.setText(Helper.formatNumber(objStockWgh, myLocale));
                                totalYieldText.setText(Helper.formatNumber(totalYield, myLocale));

                                lv11002.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The row date is turned back into yyyyMMdd text (for
                                        // example 20240105) for the next screen's docDate extra.
                                        // This uses the default locale, not myLocale.
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                                        Yield objYield = yields.get(position);
                                        Date stkDocDate = objYield.getStkDocDate();

                                        Intent intent = new Intent(getActivity(), FDEDMM11003Activity.class);
                                        intent.putExtra("org", org);
                                        intent.putExtra("program", program);
                                        intent.putExtra("docDate", dateFormat.format(stkDocDate));
                                        intent.putExtra("yield", objYield);
                                        // This fragment passes index 0, while FDEDMM110022Fragment
                                        // passes 1 for the same target activity.
                                        intent.putExtra("index", 0);

                                        startActivity(intent);
                                    }
                                });
                            } else {
                                // The empty view appears because no adapter is set, so the list
                                // has no items. The header and total fields keep their layout
                                // text.
                                lv11002.setEmptyView(getView().findViewById(R.id.empty));
                            }

                            progress.dismiss();
                        } catch (JSONException je) {
                            progress.dismiss();
                            je.printStackTrace();

                            // This already runs on the UI thread, so the alert is shown directly
                            // without runOnUiThread.
                            Helper.alert(getActivity(), getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }
}
