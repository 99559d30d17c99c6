/*
 * Loads the poultry plan rows for an organisation from a web service and lists them, with a total
 * chick count, inside the host FDEDMM08001Activity. loadData1 shows a progress dialog and fetches
 * JSON on an OkHttp worker thread. Back on the UI thread it builds one PoultryPlan per row into
 * plen1 and binds FDEDMM08011Adapter. Tapping a row opens FDEDMM08021Activity with that plan and
 * its date, unless the row's queue time is W.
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
import midedor.oms_swine.activity.FDEDMM08021Activity;
import midedor.oms_swine.adapter.FDEDMM08011Adapter;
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

public class FDEDMM080011Fragment extends Fragment {

    private ProgressDialog progress;
    private Locale myLocale;
    /**
     * Rebuilt by each response that has rows, and read by the click listener at the tapped list
     * position.
     */
    private ArrayList<PoultryPlan> plen1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires FDEDMM08001Activity as the host; any other host throws
        // ClassCastException here.
        myLocale = ((FDEDMM08001Activity) this.getActivity()).getMyLocale();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fdedmm080011, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData1();
    }

    public void loadData1() {
        final Org org = ((FDEDMM08001Activity) getActivity()).getOrg();
        final Menu program = ((FDEDMM08001Activity) getActivity()).getProgram();

        // Shown before the request starts and dismissed by whichever callback completes it.
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // Allows up to 120 seconds to connect and 100 seconds per read before onFailure is called.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM0800011/" + org.getOrgCode())
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                progress.dismiss();
                e.printStackTrace();
                // The activity is captured once and used directly for the alert, so the Runnable
                // does not call getActivity again.
                final FragmentActivity activity = getActivity();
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
                // Helper.body turns the response into a string, and a null result ends the
                // callback with nothing more done here.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                final FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A missing array key or a malformed body throws JSONException, which
                            // the catch below handles.
                            JSONArray jsonArray = new JSONObject(responseData).getJSONArray("FDEDMM0800011Result");
                            ListView lv08011 =(ListView) getView().findViewById(R.id.lv08011);
                            if (jsonArray.length() > 0) {
                                plen1 = new ArrayList<PoultryPlan>();
                                // An int sum of each row's ChickQty.
                                int totalQuantity = 0;
                                for (int i = 0 ; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    Date planDate = Helper.formatDate(obj.getString("PlanDate"));
                                    String farmCode = obj.getString("FarmCode");
                                    String farmEngName = obj.getString("FarmEngName");
                                    String farmLocName = obj.getString("FarmLocName");
                                    int chickAge = obj.getInt("ChickAge");
                                    int chickQty = obj.getInt("ChickQty");
                                    double totalChickWgh = obj.getDouble("TotalChickWgh");
                                    String queueTime = obj.getString("QueueTime");
                                    int count = obj.getInt("Count");
                                    // Average chick weight is total weight divided by quantity,
                                    // left at 0 when the quantity is 0 to avoid dividing by zero;
                                    // 1500.0 over 600 chicks gives 2.5.
                                    double avrgWght = 0;
                                    if (chickQty > 0) {
                                        avrgWght = totalChickWgh / chickQty;
                                    }
                                    totalQuantity += chickQty;
                                    // Only the locale language is compared: English picks the
                                    // English farm name, and any other language picks the local
                                    // name.
                                    String farmName = "";
                                    //Eng
                                    if (myLocale.getLanguage().equals("en")) {
                                        farmName = farmEngName;
                                    }
                                    //NonEng
                                    else{
                                        farmName = farmLocName;
                                    }
                                    PoultryPlan pl = new PoultryPlan(chickAge, chickQty, totalChickWgh, planDate, farmCode, farmEngName, farmLocName, farmName, queueTime, count, avrgWght);
                                    plen1.add(pl);
                                }
                                TextView totalQuantityText = (TextView)getView().findViewById(R.id.totalQuantityText);
                                totalQuantityText.setText(Helper.formatNumber(totalQuantity, myLocale));

                                // The adapter is built on plen1 itself, so list positions and
                                // plen1 indexes match in the click listener.
                                FDEDMM08011Adapter adapter = new FDEDMM08011Adapter(getActivity(), R.layout.lv080011_cell, plen1, myLocale);
                                lv08011.setAdapter(adapter);

                                lv08011.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The plan date goes to the detail screen year first, with
                                        // slashes between the parts.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                                        PoultryPlan poultryPlan = plen1.get(position);
                                        String docDate = sdf.format(poultryPlan.getPlanDate());
                                        // Rows whose queue time is exactly W open nothing, while
                                        // any other value, even an empty one, starts the detail
                                        // screen.
                                        if(!poultryPlan.getQueueTime().equals("W")) {
                                            Intent intent = new Intent(getActivity(), FDEDMM08021Activity.class);
                                            intent.putExtra("org", org);
                                            intent.putExtra("program", program);
                                            intent.putExtra("poultryPlan", poultryPlan);
                                            intent.putExtra("docDate", docDate);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }
                            // Runs whether or not rows arrived. The ListView shows the empty view
                            // only while it has no adapter or an empty one, so a filled list keeps
                            // it hidden.
                            lv08011.setEmptyView(getView().findViewById(R.id.empty));
                            progress.dismiss();
                        }
                        catch (JSONException e) {
                            // A JSON error closes the dialog and shows the same generic error as a
                            // failed request.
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
