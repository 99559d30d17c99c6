/*
 * Shows the product groups received for one work center and document date, with total quantity,
 * weight and yield. loadData takes the org, date, cutting and receive document numbers from the
 * hosting FDEDMM04003Activity. It fetches the matching service path with OkHttp behind a spinner
 * and parses the reply on the UI thread. Each JSON row becomes a Cutting with a yield measured
 * against the issued weight of the activity's cutting, and FDEDMM04004Adapter binds the rows.
 * Tapping a row opens FDEDMM04004Activity for that group, with the shared context values.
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
import midedor.oms_swine.activity.FDEDMM04003Activity;
import midedor.oms_swine.activity.FDEDMM04004Activity;
import midedor.oms_swine.adapter.FDEDMM04004Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Cutting;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FDEDMM040032Fragment extends Fragment {

    /**
     * Created in loadData and dismissed by whichever callback ends the request: failure, detach,
     * missing view, success or JSON error.
     */
    private ProgressDialog progress;
    private Typeface font;
    /**
     * Taken from the host activity in onCreate; its language picks English or local group and work
     * center names.
     */
    private Locale myLocale;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast ties this fragment to FDEDMM04003Activity as its host; any other activity
        // throws ClassCastException here.
        FDEDMM04003Activity activity = (FDEDMM04003Activity) getActivity();
        myLocale = activity.getMyLocale();

        font = Typeface.createFromAsset(getContext().getAssets(), "fonts/PSL244pro.otf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fdedmm040032, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading waits for the view because the UI-thread handler finds the list and total views
        // through getView().
        loadData();
    }

    public void loadData() {

        FDEDMM04003Activity activity = (FDEDMM04003Activity) getActivity();
        final Org org = activity.getOrg();
        final Menu program = activity.getProgram();
        String docDate = activity.getDocDate();
        final Cutting cutting = activity.getCutting();
        String receiveDoc = activity.getReceiveDoc();
        String returnRecDoc = activity.getReturnRecDoc();

        progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // A new client for each load, with a 120 second connect timeout and a 100 second read
        // timeout before onFailure runs.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        // Path segments follow a fixed order: org code, document date, work center, receive
        // document, return receive document.
        Request request = new Request.Builder()
                .url(org.getServiceUrl()+"/FDEDMM040003RecProductGroup/"+org.getOrgCode()+"/"+
                        docDate+"/"+cutting.getWorkCenter()+"/"+receiveDoc+"/"+returnRecDoc)
                .build();
        // Callbacks arrive on an OkHttp background thread, so the alert and all view updates are
        // posted to the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                progress.dismiss();
                e.printStackTrace();
                // With the fragment detached there is no activity to post the alert to, so the
                // callback stops.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(getActivity(), getString(R.string.error1));
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // If Helper.body yields null, the callback ends here and the views are left as
                // they are.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                final Activity activity = getActivity();
                if (activity == null) {
                    progress.dismiss();
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view may be gone by the time this runnable runs, and the lookups
                        // below need it.
                        if (getView() == null) {
                            progress.dismiss();
                            return;
                        }
                        try {
                            JSONObject dataObj = new JSONObject(responseData);
                            // A missing result key or a field of the wrong type throws
                            // JSONException, which is handled by the catch at the bottom.
                            JSONArray jArray = dataObj.getJSONArray("FDEDMM040003RecProductGroupResult");
                            final ArrayList<Cutting> cuttings = new ArrayList<>();
                            // Get view
                            ListView listView = (ListView) getView().findViewById(R.id.lv04003);

                            // With no rows, the adapter and totals stay unset, and only the empty
                            // view set below becomes visible.
                            if(jArray.length() > 0){
                                int totalQty = 0;
                                double totalWgh = 0;

                                for (int i = 0; i < jArray.length(); i++){
                                    JSONObject jObj = jArray.getJSONObject(i);

                                    String  stkDocDate              = jObj.getString("StkDocDate");
                                    int     recStockQty             = jObj.getInt("RecStockQty");
                                    double  recStockWgh             = jObj.getDouble("RecStockWgh");
                                    String  productGroup            = jObj.getString("ProductGroup");
                                    String  productGroupNameEng     = jObj.getString("ProductGroupNameEng");
                                    String  productGroupNameLoc     = jObj.getString("ProductGroupNameLoc");
                                    String  workCenter              = jObj.getString("WorkCenter");
                                    String  workCenterDescEng       = jObj.getString("WorkCenterDescEng");
                                    String  workCenterDescLoc       = jObj.getString("WorkCenterDescLoc");

                                    // Totals add up every row. For example, received quantities 4
                                    // and 6 with weights 20.5 and 30 give 10 and 50.5.
                                    totalQty += recStockQty;
                                    totalWgh += recStockWgh;
                                    // Yield is the row's received weight as a percentage of the
                                    // activity cutting's issued weight. For example, 45 received
                                    // against 90 issued gives 50.0. An issued weight of zero or
                                    // less leaves the yield at 0 instead of dividing by it.
                                    double yield = 0;
                                    if (cutting.getIssStockWgh()>0) yield = (recStockWgh/cutting.getIssStockWgh())*100;
                                    // For the "NA" group, the local work center text is replaced
                                    // with the R.string.na text before the display choice. This
                                    // changes only the non-English display and the stored local
                                    // description.
                                    if(productGroup.equals("NA")) workCenterDescLoc = getString(R.string.na);

                                    String productGroupNameDisplay = "";
                                    String workCenterDescDisplay = "";

                                    // Only the language "en" selects the English names; any other
                                    // language selects the local ones.
                                    if (myLocale.getLanguage().equals("en")) {
                                        productGroupNameDisplay = productGroupNameEng;
                                        workCenterDescDisplay = workCenterDescEng;
                                    } else {
                                        productGroupNameDisplay = productGroupNameLoc;
                                        workCenterDescDisplay = workCenterDescLoc;
                                    }

                                    // This Cutting constructor takes quantity and weight before
                                    // the date and ends with the yield, unlike the one used for
                                    // the issue list.
                                    cuttings.add(new Cutting(recStockQty, recStockWgh, Helper.formatDate(stkDocDate),
                                            productGroup, productGroupNameEng, productGroupNameLoc, productGroupNameDisplay,
                                            workCenter, workCenterDescEng, workCenterDescLoc, workCenterDescDisplay, yield));
                                }

                                // The trailing 1 is passed to FDEDMM04004Adapter as it stands.
                                FDEDMM04004Adapter adapter = new FDEDMM04004Adapter(getActivity(),
                                        R.layout.lv040032_cell, cuttings, myLocale,1);
                                listView.setAdapter( adapter);
                                // Onclick List Item
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // position indexes the same list the adapter shows, so it
                                        // selects the tapped group.
                                        Cutting selectedCutting = cuttings.get(position);

                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                                        Date _stkDocDate= selectedCutting.getStkDocDate();

                                        Intent intent = new Intent(getActivity(), FDEDMM04004Activity.class);

                                        intent.putExtra("org", org);
                                        intent.putExtra("docDate", dateFormat.format(_stkDocDate));
                                        intent.putExtra("cutting", selectedCutting);
                                        intent.putExtra("program", program);
                                        // Every row passes the same issued weight from the
                                        // activity's cutting; unlike the issue list, no issue
                                        // document is sent.
                                        intent.putExtra("issStockWgh", cutting.getIssStockWgh());
                                        startActivity(intent);
                                    }
                                });

                                // Show totals
                                TextView totalQtyText = (TextView) getView().findViewById(R.id.totalQuantityText);
                                TextView totalWghText = (TextView) getView().findViewById(R.id.totalWeightText);
                                TextView totalYieldText = (TextView) getView().findViewById(R.id.totalYieldText);

                                totalQtyText.setText(Helper.formatNumber(totalQty, myLocale));
                                totalWghText.setText(Helper.formatNumber(totalWgh, myLocale));
                                // The total yield shows cutting.getYield() from the activity, not
                                // a value built from the row yields computed above.
                                totalYieldText.setText(Helper.formatNumber(cutting.getYield(), myLocale)+"%");
                            }
                            // This line runs whether or not rows exist; ListView only shows the
                            // empty view while its adapter is absent or empty.
                            listView.setEmptyView(getView().findViewById(R.id.empty));
                            progress.dismiss();

                        } catch (JSONException e) {
                            // A parse failure leaves the list without an adapter, closes the
                            // spinner and shows the generic error alert.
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
