/*
 * Fetches one organization's poultry plan rows from a web service, lists them with a total chick
 * quantity, and opens a detail screen when a row is tapped. The host activity must be
 * FDEDMM08001Activity: onCreate takes its locale, and loadData2 takes its Org and Menu by casting
 * getActivity(). onViewCreated starts loadData2, which shows a spinner, sends an asynchronous
 * OkHttp GET and, on the UI thread, parses the JSON array into PoultryPlan objects kept in
 * poultryPlans. The same poultryPlans list backs both the adapter and the click listener, so a
 * tapped position maps directly to its plan.
 */
package midedor.oms_swine.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.FDEDMM08001Activity;
import midedor.oms_swine.activity.FDEDMM08022Activity;
import midedor.oms_swine.adapter.FDEDMM08012Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.PoultryPlan;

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

public class FDEDMM080012Fragment extends Fragment {

    /**
     * Spinner shown while the request runs; it is dismissed in onFailure and in both the success
     * and JSON-error paths of the UI-thread handler.
     */
    private ProgressDialog progress;
    /**
     * Taken from the host activity; its language chooses English or local farm and customer names,
     * and it is passed on for number formatting.
     */
    private Locale myLocale;
    /**
     * Rebuilt as a new list on each non-empty response and read by position in the item click
     * listener.
     */
    private ArrayList<PoultryPlan> poultryPlans;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if this fragment is hosted by any other activity.
        myLocale = ((FDEDMM08001Activity) getActivity()).getMyLocale();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain lv08011, totalQuantityText and empty, which the
        // response handler looks up through getView().
        return inflater.inflate(R.layout.fragment_fdedmm080011, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after the view exists because the response handler needs getView()
        // to find the list and total views.
        loadData2();
    }

    public void loadData2() {

        // Declared final so the click listener can put them into the detail Intent when a row is
        // tapped.
        final Org org = ((FDEDMM08001Activity) getActivity()).getOrg();
        final Menu program = ((FDEDMM08001Activity) getActivity()).getProgram();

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

        // The URL is the organization's service base, then the fixed FDEDMM0800012 segment, then
        // the org code.
        final Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM0800012/" + org.getOrgCode())
                .build();

        // enqueue returns at once; the callbacks run on an OkHttp background thread, so every view
        // change below is posted to the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Dismissed before the attachment check, so the spinner goes away even when no
                // alert can be shown.
                progress.dismiss();
                e.printStackTrace();
                final FragmentActivity activity = getActivity();
                // A null activity means the fragment is no longer attached, so there is no context
                // for the alert and the callback ends.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Helper.alert(activity, activity.getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Helper.body yields the body text or null; on null this callback does nothing
                // more.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                final FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Extract JSON data from the web service return data
                            JSONObject jsonResult = new JSONObject(responseData);
                            // getJSONArray throws JSONException when the key is missing or is not
                            // an array, which reaches the catch below and shows the error alert.
                            JSONArray jsonArray = jsonResult.getJSONArray("FDEDMM0800012Result");
                            ListView lv011 = (ListView) getView().findViewById(R.id.lv08011);

                            // With an empty array no adapter is set and the total text is left as
                            // inflated; only the empty view registered after this block applies.
                            if (jsonArray.length() > 0) {

                                int totalQuantity = 0;
                                poultryPlans = new ArrayList<>();

                                // Each getString, getInt or getDouble throws JSONException on a
                                // missing or mistyped field, which abandons the whole list instead
                                // of skipping that row.
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonData = jsonArray.getJSONObject(i);

                                    Date planDate = Helper.formatDate(jsonData.getString("PlanDate"));
                                    String farmCode = jsonData.getString("FarmCode");
                                    String farmEngName = jsonData.getString("FarmEngName");
                                    String farmLocName = jsonData.getString("FarmLocName");
                                    int chickAge = jsonData.getInt("ChickAge");
                                    int chickQty = jsonData.getInt("ChickQty");
                                    double totalChickWgh = jsonData.getDouble("TotalChickWgh");
                                    String queueTime = jsonData.getString("QueueTime");
                                    int count = jsonData.getInt("Count");
                                    String cForCode = jsonData.getString("CForCode");
                                    String cForNameEng = jsonData.getString("CForNameEng");
                                    String cForNameLoc = jsonData.getString("CForNameLoc");

                                    // The average stays 0.0 when the quantity is zero, so no
                                    // division by zero occurs; for example 300.0 total weight over
                                    // 150 chicks gives 2.0.
                                    double avgChickWgh = 0.0;
                                    if (chickQty > 0) {
                                        avgChickWgh = totalChickWgh / chickQty;
                                    }

                                    String farmName;
                                    String cForName;

                                    // Only the exact language code "en" selects English names; any
                                    // other language uses the local names, while both forms are
                                    // still stored in the PoultryPlan.
                                    if (myLocale.getLanguage().equals("en")) {
                                        farmName = farmEngName;
                                        cForName = cForNameEng;
                                    } else {
                                        farmName = farmLocName;
                                        cForName = cForNameLoc;
                                    }

                                    // Sums ChickQty over all rows, for example rows of 150 and 200
                                    // give 350, which is shown in totalQuantityText after the
                                    // loop.
                                    totalQuantity += chickQty;

                                    PoultryPlan poultryPlan = new PoultryPlan(chickAge, chickQty, totalChickWgh, planDate, farmCode, farmEngName, farmLocName, farmName, queueTime, count, cForCode, cForNameEng, cForNameLoc, cForName, avgChickWgh);
                                    poultryPlans.add(poultryPlan);

                                }

                                TextView totalQuantityText=(TextView)getView().findViewById(R.id.totalQuantityText);
                                totalQuantityText.setText(Helper.formatNumber(totalQuantity, myLocale));

                                FDEDMM08012Adapter adapter;
                                // The adapter and the click listener share poultryPlans, so list
                                // position i is plan i.
                                adapter = new FDEDMM08012Adapter(getActivity(), R.layout.lv080012_cell, poultryPlans, myLocale);
                                lv011.setAdapter(adapter);

                                //Handle what happened when a user click on a list item
                                lv011.setOnItemClickListener(new ListView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                        // Formats the plan date as a four-digit year, two-digit
                                        // month and two-digit day separated by slashes, using the
                                        // default locale.
                                        SimpleDateFormat docDateFmt = new SimpleDateFormat("yyyy/MM/dd");

                                        PoultryPlan poultryPlan = poultryPlans.get(position);
                                        String docDate = docDateFmt.format(poultryPlan.getPlanDate());

                                        String queueTime = poultryPlan.getQueueTime();
                                        // Rows whose QueueTime is exactly "W" do not open the
                                        // detail screen, so a tap on them does nothing.
                                        if (!queueTime.equals("W")) {
                                            Intent intent = new Intent(getActivity(), FDEDMM08022Activity.class);
                                            // putExtra with these objects requires Org, Menu and
                                            // PoultryPlan to be Serializable or Parcelable.
                                            intent.putExtra("org", org);
                                            intent.putExtra("program", program);
                                            intent.putExtra("docDate", docDate);
                                            intent.putExtra("poultryPlan", poultryPlan);
                                            startActivity(intent);
                                        }
                                    }
                                });

                            }

                            //Show message if data is empty
                            lv011.setEmptyView(getView().findViewById(R.id.empty));
                            // Reached for both empty and non-empty results; the list shows the
                            // empty view only while it has no adapter or an empty one.
                            progress.dismiss();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progress.dismiss();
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
