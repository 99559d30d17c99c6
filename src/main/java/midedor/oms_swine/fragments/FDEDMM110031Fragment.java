/*
 * Loads one day's yield breakdown for the organisation, document date and group yield held by the
 * host FDEDMM11003Activity, and shows it as a list grouped by main group, with a total row after
 * each group. onCreate reads the locale, and onViewCreated fills the chick quantity and weight
 * headers from the activity's Yield and then calls loadData. loadData shows a spinner and sends an
 * asynchronous GET whose path ends in F. The response callback parses the JSON on the UI thread,
 * computes each row's yield, and fills the adapter and the summary views. The progress field is
 * shared by loadData, both callbacks and onDestroyView, which closes the spinner if the view goes
 * away while a request is pending.
 */
package midedor.oms_swine.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.FDEDMM11003Activity;
import midedor.oms_swine.adapter.FDEDMM11003Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Yield;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by FDEDMM11003Activity, because onCreate, onViewCreated and loadData all cast
 * getActivity() to that class; any other host throws ClassCastException.
 */
public class FDEDMM110031Fragment extends Fragment {
    /**
     * Taken from the host activity in onCreate; it picks between the Eng and Loc names for every
     * row and is passed to every number format call.
     */
    private Locale myLocale;
    private Typeface font;
    /**
     * A new dialog is created on each loadData call; it is kept in a field so that both network
     * callbacks and onDestroyView can dismiss it.
     */
    private ProgressDialog progress;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, so it is ready before onViewCreated and the response callback read it.
        myLocale = ((FDEDMM11003Activity) getActivity()).getMyLocale();
        font =  Typeface.createFromAsset(getContext().getAssets(), "fonts/PSL244pro.otf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fdedmm11003, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getView() returns the layout here because onCreateView has already inflated
        // fragment_fdedmm11003.
        TextView chickQtyTitle = (TextView) getView().findViewById(R.id.chickQtyTitle);
        TextView chickWghTitle = (TextView) getView().findViewById(R.id.chickWghTitle);
        TextView remarkTitle = (TextView) getView().findViewById(R.id.remarkTitle);

        Yield objYield = ((FDEDMM11003Activity) getActivity()).getObjYield();

        // Both headers come from the Yield the activity already holds, so they are filled in
        // before the network call returns.
        chickQtyTitle.setText(getString(R.string.quantity_chick)+": "+ Helper.formatNumber(objYield.getChickReceiptQuantity(), myLocale));
        chickWghTitle.setText(getString(R.string.weight_chick)+": "+Helper.formatNumber(objYield.getChickReceiptWeight(), myLocale));

        remarkTitle.setText("** " + getString(R.string.act_std));

        // Called from onViewCreated, so each time the view is recreated a new request is sent.
        loadData();
    }

    @Override
    public void onDestroyView() {
        // Closes the spinner when the view is torn down while a request is still running, so the
        // dialog is not left on screen after the fragment's view is gone.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        super.onDestroyView();
    }


    public void loadData() {

        // Every request input comes from the host activity; the fragment stores none of them.
        final Org org = ((FDEDMM11003Activity) getActivity()).getOrg();
        ((FDEDMM11003Activity) getActivity()).getProgram();
        final String sDocDate = ((FDEDMM11003Activity) getActivity()).getDocDate();
        final Yield yield = ((FDEDMM11003Activity) getActivity()).getObjYield();

        progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // A new client is built on every call, with a 120 second connect timeout and a 100 second
        // read timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();


        // The path segments are the org code, the document date, the activity's group yield and
        // the fixed letter F, joined by plain string concatenation.
        String sUrl = org.getServiceUrl() + "/FDEDMM1100Yield03/" + org.getOrgCode()+"/"+sDocDate+"/"+yield.getGroupYield()+"/F";
        Request request = new Request.Builder()
                .url(sUrl)
                .build();
        client.newCall(request)
                .enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The spinner is closed first, and only then does the code check whether
                        // the fragment is still attached before it posts the alert.
                        progress.dismiss();
                        e.printStackTrace();
                        Activity activity = getActivity();
                        // getActivity() is null once the fragment is detached; in that case the
                        // error alert is skipped.
                        if (activity == null) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This second check runs on the UI thread, because the view may
                                // have been destroyed between posting the Runnable and running it.
                                if (getView() == null) return;
                                Helper.alert(getActivity(), getString(R.string.error1));
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // Helper.body gets the call, the response and this callback; when it
                        // returns null, this method does nothing further.
                        final String myResponse = Helper.body(call, response, this);
                        if (myResponse == null) {
                            return;
                        }
                        Activity activity = getActivity();
                        if (activity == null) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getView() == null) return;
                                try {
                                    // The rows are the array under FDEDMM1100Yield03Result. A
                                    // missing key, or any missing field read below, throws
                                    // JSONException, and the catch then shows the error alert
                                    // instead of a partial list.
                                    JSONArray jsonArray = new JSONObject(myResponse).getJSONArray("FDEDMM1100Yield03Result");
                                    ListView listView = (ListView) getView().findViewById(R.id.lv11003);
                                    // When the array is empty, the list only gets its empty view,
                                    // and the total and summary text views keep whatever the
                                    // layout gave them.
                                    if(jsonArray.length() > 0){
                                        HashMap<String, List<Yield>> hashmap = new HashMap<>();
                                        // totalStockWgh adds up StockWgh across all rows.
                                        // totalYield is overwritten on each row, so it only ever
                                        // holds the current row's percentage.
                                        double totalStockWgh = 0.0, totalYield = 0.0;
                                        for (int i = 0;i<jsonArray.length();i++){
                                            JSONObject obj = jsonArray.getJSONObject(i);
                                            Date stkDocDate = Helper.formatDate(obj.getString("StkDocDate"));
                                            double stockWgh = obj.getDouble("StockWgh");
                                            int chickReceiptQuantity = obj.getInt("ChickReceiptQuantity");
                                            double chickReceiptWeight = obj.getDouble("ChickReceiptWeight");
                                            double stdYield = obj.getDouble("StdYield");
                                            obj.getDouble("Yield");
                                            String groupYield = obj.getString("GroupYield");
                                            String groupYieldNameEng = obj.getString("GroupYieldNameEng");
                                            String groupYieldNameLoc = obj.getString("GroupYieldNameLoc");
                                            String mainGroupYield = obj.getString("MainGroupYield");
                                            String mainGroupYieldNameEng = obj.getString("MainGroupYieldNameEng");
                                            String mainGroupYieldNameLoc = obj.getString("MainGroupYieldNameLoc");
                                            int chickProductionQuantity = obj.getInt("ChickProductionQuantity");
                                            double chickProductionWeight = obj.getDouble("ChickProductionWeight");

                                            String name, groupYieldName;
                                            // The language code en selects the English names and
                                            // any other language selects the local ones; name
                                            // labels the row, and groupYieldName labels its main
                                            // group.
                                            if(myLocale.getLanguage().equals("en")){
                                                name = groupYieldNameEng;
                                                groupYieldName = mainGroupYieldNameEng;
                                            } else{
                                                name = groupYieldNameLoc;
                                                groupYieldName = mainGroupYieldNameLoc;
                                            }

                                            // Row yield example: StockWgh 30 against
                                            // ChickProductionWeight 200 gives 15. A zero
                                            // production weight gives Infinity or NaN rather than
                                            // an exception, because this is double division.
                                            totalStockWgh = totalStockWgh + stockWgh;
                                            // yield of this item, computed from its weight against the production weight
                                            totalYield = 100*stockWgh/chickProductionWeight;

                                            // This full constructor builds a detail row; the
                                            // percentage computed on the client fills the yield
                                            // slot.
                                            Yield objYield = new Yield(
                                                    stkDocDate,
                                                    stockWgh,
                                                    chickReceiptQuantity,
                                                    chickReceiptWeight,
                                                    totalYield,
                                                    stdYield,
                                                    groupYield,
                                                    groupYieldNameEng,
                                                    groupYieldNameLoc,
                                                    name,
                                                    chickProductionQuantity,
                                                    chickProductionWeight,
                                                    mainGroupYield,
                                                    mainGroupYieldNameEng,
                                                    mainGroupYieldNameLoc,
                                                    groupYieldName
                                                    );
                                            // Rows are bucketed by MainGroupYield code, and each
                                            // bucket keeps the order the server sent.
                                            if(!hashmap.containsKey(mainGroupYield)){
                                                List<Yield> listYield = new ArrayList<>();
                                                listYield.add(objYield);
                                                hashmap.put(mainGroupYield, listYield);
                                            } else{
                                                hashmap.get(mainGroupYield).add(objYield);
                                            }
                                        }

                                        // groups sorted by main group code, each followed by its total row
                                        SortedSet<String> sortedBatchCode = new TreeSet<>(hashmap.keySet());
                                        // TreeSet orders the codes as strings, so a code of 10
                                        // sorts before 9.
                                        ArrayList<Yield> listProd = new ArrayList<>();
                                        for (String key : sortedBatchCode) {

                                            //calculate total
                                            List<Yield> items = hashmap.get(key);
                                            // No bucket is empty, because a key is only added
                                            // together with its first row, so get(0) cannot fail;
                                            // the group's date, production weight and names come
                                            // from that first row.
                                            Yield firstObj = items.get(0);
                                            double totalStockWghItems = items.stream().mapToDouble(item -> item.getStockWgh()).sum();
                                            // Group example: rows of 30 and 20 with production
                                            // weight 200 give a group weight of 50 and a group
                                            // yield of 25.
                                            double totalYieldItems = (totalStockWghItems*100)/firstObj.getChickProductionWeight();

                                            // The short constructor builds the group's total row,
                                            // marked with the literal string total and carrying
                                            // the main group code and name.
                                            Yield objTotal = new Yield(
                                                    firstObj.getStkDocDate(),
                                                    totalStockWghItems,
                                                    totalYieldItems,
                                                    "total",
                                                    firstObj.getMainGroupYield(),
                                                    firstObj.getMainGroupYieldName()
                                            );

                                            listProd.addAll(items);
                                            // Each group's detail rows are followed directly by
                                            // that group's total row.
                                            listProd.add(objTotal);
                                        }
                                        TextView totalWeight = (TextView) getView().findViewById(R.id.totalWeightText);
                                        TextView totalPercentage = (TextView) getView().findViewById(R.id.totalYieldText);
                                        FDEDMM11003Adapter adapter = new FDEDMM11003Adapter(getActivity(), R.layout.lv11003_cell, listProd, myLocale);
                                        listView.setAdapter(adapter);
                                        String stdWeightChickString = getString(R.string.chick_prd) + ": 0";
                                        double totalWeightChick = 0.0;
                                        // listProd always has entries here, since the array was
                                        // not empty, and its first entry is a detail row, so that
                                        // row's receipt and production weights drive the summary.
                                        if(listProd.size() > 0){
                                             // Overall percentage is total stock weight over the
                                             // first row's chick receipt weight; for example, 120
                                             // over 400 gives 30.
                                             totalWeightChick = 100*(totalStockWgh/listProd.get(0).getChickReceiptWeight());
                                             // The production weight is appended as a raw double,
                                             // without Helper.formatNumber.
                                             stdWeightChickString = getString(R.string.chick_prd) + ": " + listProd.get(0).getChickProductionWeight();
                                        }
                                        totalWeight.setText(Helper.formatNumber(totalStockWgh, myLocale));
                                        totalPercentage.setText(Helper.formatNumber(totalWeightChick, myLocale));

                                        TextView stdWeightChick = (TextView) getView().findViewById(R.id.stdWeightChick);
                                        stdWeightChick.setText(stdWeightChickString);
                                    } else{
                                        listView.setEmptyView(getView().findViewById(R.id.empty));
                                    }
                                    // The spinner is dismissed on both the data path and the empty
                                    // path; the catch below dismisses it when parsing fails.
                                    progress.dismiss();

                                } catch (JSONException e) {
                                    progress.dismiss();
                                    e.printStackTrace();
                                    Helper.alert(getActivity(), getString(R.string.error1));
                                }
                            }
                        });
                    }
                });
    }
}
