/*
 * Fetches the B variant of the yield rows for one organization and date range, lists them, and
 * shows totals for chick quantity, receipt weight, stock weight and an overall yield percentage.
 * The host must be FDEDMM11001Activity, which supplies the locale in onCreate and the Org, Menu,
 * start date and end date in loadData2. onViewCreated calls loadData2, which shows a spinner,
 * sends an asynchronous OkHttp GET ending in the B segment, and builds Yield objects on the UI
 * thread. Tapping a row opens FDEDMM11002Activity with that row, its date and index 1.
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
import midedor.oms_swine.activity.FDEDMM11001Activity;
import midedor.oms_swine.activity.FDEDMM11002Activity;
import midedor.oms_swine.adapter.FDEDMM11001Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Yield;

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

public class FDEDMM110012Fragment extends Fragment {

    /**
     * Spinner dismissed in onFailure and in both the success and JSON-error paths of the UI-thread
     * handler.
     */
    private ProgressDialog progress;
    /**
     * Locale from the host activity, passed to the adapter and used to format every total.
     */
    private Locale myLocale;
    private Typeface font;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException if this fragment is hosted by any other activity.
        myLocale = ((FDEDMM11001Activity)getActivity()).getMyLocale();
        // Built from a font file in the app assets while the fragment is attached, so getContext()
        // is available.
        font = Typeface.createFromAsset(getContext().getAssets(), "fonts/PSL244pro.otf");

    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the same layout as the F list, so lv11001, the four total text views and empty
        // must all exist in it.
        return inflate.inflate(R.layout.fragment_fdedmm11001, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading starts after the view exists because the response handler needs getView().
        loadData2();
    }

    public void loadData2() {

        final Org org = ((FDEDMM11001Activity) getActivity()).getOrg();
        final Menu program = ((FDEDMM11001Activity) getActivity()).getProgram();

        // Both date strings go into the URL path exactly as the activity returns them.
        final String strDate = ((FDEDMM11001Activity) getActivity()).getStrDate();
        final String endDate = ((FDEDMM11001Activity) getActivity()).getEndDate();

        progress = new ProgressDialog(getActivity()); // Create a ProgressDialog
        progress.setMessage("Please wait...");        // Set the progress dialog message
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);  // Set the progress dialog style (spinner)
        progress.setIndeterminate(true);              // Progress has no known end
        progress.show();                              // Display the progress dialog

        // limit the client timeout
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        // The URL is base/FDEDMM1100Yield01/orgCode/strDate/endDate/B; the trailing B is the only
        // difference from the F request.
        final Request request = new Request.Builder()
                .url(org.getServiceUrl()+"/FDEDMM1100Yield01/"+org.getOrgCode()+"/"+strDate+"/"+endDate+"/B")
                .build();

        // Enqueue the request
        client.newCall(request).enqueue(new Callback() {

            // Runs on an OkHttp background thread after a connection or timeout failure.
            @Override
            public void onFailure(Call call, IOException e) {
                // Dismissed before the attachment check, so the spinner goes away even when no
                // alert can be shown.
                progress.dismiss();
                e.printStackTrace();
                Activity activity = getActivity();
                // A null activity means the fragment is detached, so no alert is posted.
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Helper.alert(getActivity(), getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Helper.body yields the body text or null; on null nothing more happens.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {

                            // The totals start at zero for each response and are built up in the
                            // row loop.
                            double totalStockWgh = 0.0;
                            double totalWeight = 0.0;
                            double totalYield = 0.0;
                            int totalQuantity = 0;

                            // Extract JSON data from the web service return data
                            JSONObject jsonResult = new JSONObject(responseData);
                            // Reads the same result key as the F list; a missing or non-array
                            // value throws JSONException and reaches the catch.
                            JSONArray jsonArray = jsonResult.getJSONArray("FDEDMM1100Yield01Result");
                            ListView lvYield = (ListView) getView().findViewById(R.id.lv11001);

                            // The adapter, totals and click listener are set only when rows exist;
                            // otherwise only the empty view is registered.
                            if (jsonArray.length() > 0) {

                                // Final so the click listener reads the same list the adapter
                                // shows, with position i mapping to row i.
                                final ArrayList<Yield> yields = new ArrayList<>();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Any missing or mistyped field throws JSONException and
                                    // abandons the whole list.
                                    JSONObject jsonData = jsonArray.getJSONObject(i);
                                    Date stkDocDate = Helper.formatDate(jsonData.getString("StkDocDate"));
                                    double stockWgh = jsonData.getDouble("StockWgh");
                                    int chickReceiptQuantity = jsonData.getInt("ChickReceiptQuantity");
                                    double chickReceiptWeight = jsonData.getDouble("ChickReceiptWeight");
                                    // The per-row yield is kept as sent; the overall yield below
                                    // is recomputed from the sums.
                                    double yield = jsonData.getDouble("Yield");

                                    totalStockWgh = totalStockWgh + stockWgh;
                                    totalWeight = totalWeight + chickReceiptWeight;
                                    totalQuantity = totalQuantity + chickReceiptQuantity;

                                    Yield m = new Yield(stkDocDate, stockWgh, chickReceiptQuantity, chickReceiptWeight, yield);
                                    yields.add(m);
                                }

                                TextView tv1=(TextView) getView().findViewById(R.id.totalQuantityText);
                                TextView tv2=(TextView) getView().findViewById(R.id.totalWeightText);
                                TextView tv3=(TextView) getView().findViewById(R.id.totalStockWghText);
                                TextView tv4=(TextView) getView().findViewById(R.id.totalYieldText);

                                FDEDMM11001Adapter adapter;
                                // Uses the lv110012_cell row layout with the same adapter class as
                                // the F list.
                                adapter = new FDEDMM11001Adapter(getActivity(), R.layout.lv110012_cell, yields, myLocale);
                                lvYield.setAdapter(adapter);

                                tv1.setText(Helper.formatNumber(totalQuantity, myLocale));
                                tv2.setText(Helper.formatNumber(totalWeight, myLocale));
                                tv3.setText(Helper.formatNumber(totalStockWgh, myLocale));

                                // Total stock weight over total receipt weight as a percentage,
                                // for example 480 over 600 gives 80.0; when the total weight is 0
                                // the double division yields Infinity or NaN instead of throwing.
                                totalYield = (totalStockWgh/totalWeight) * 100;
                                tv4.setText(Helper.formatNumber(totalYield, myLocale));

                                //Handle what happened when a user click on a list item
                                lvYield.setOnItemClickListener(new ListView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                        // Formats the date as eight digits with no separators,
                                        // using the default locale.
                                        SimpleDateFormat docDateFmt = new SimpleDateFormat("yyyyMMdd");

                                        Yield yield = yields.get(position);
                                        Date stkDocDate = yield.getStkDocDate();
                                        String docDate = docDateFmt.format(stkDocDate);

                                        Intent intent = new Intent(getActivity(), FDEDMM11002Activity.class);
                                        intent.putExtra("org", org);
                                        intent.putExtra("program", program);
                                        intent.putExtra("docDate", docDate);
                                        intent.putExtra("yield", yield);
                                        // Index 1 is passed here, while the F-list fragment passes
                                        // 0 to the same activity.
                                        intent.putExtra("index", 1);
                                        startActivity(intent);
                                    }
                                });

                            } else {
                                //Show message if data is empty
                                lvYield.setEmptyView(getView().findViewById(R.id.empty));
                            }

                            // Reached after either branch, so the spinner closes whether or not
                            // there were rows.
                            progress.dismiss();

                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            // A parse error shows the same generic error1 alert as a network
                            // failure.
                            Helper.alert(getActivity(), getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

}
