/*
 * Fetches swine receive records for the host activity's organisation and date range, groups them
 * by breeder code and shows one tab per breeder. Each tab is an FDEDMM010044Fragment that receives
 * that breeder's records. loadData shows a spinner and sends an asynchronous GET. The response is
 * parsed on the UI thread only while the fragment's view exists, then sorted by date, grouped, and
 * passed to setupViewPager, after which the TabLayout is bound to the pager. Network and JSON
 * failures close the spinner and show an alert through Helper.
 */
package midedor.oms_swine.fragments;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.FDEDMM01004Activity;
import midedor.oms_swine.custom.CustomViewPager;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.custom.ViewPagerAdapter;
import midedor.oms_swine.model.Swine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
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

public class FDEDMM010043Fragment extends Fragment {

    protected Typeface font2;
    /**
     * A new spinner is created on each loadData call; both callbacks and the UI runnable dismiss
     * it.
     */
    private ProgressDialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must provide subViewpager and subTabs, which are looked up after the data
        // arrives.
        View view = inflater.inflate(R.layout.fragment_fdedmm050021,container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast to FDEDMM01004Activity throws if the fragment is hosted elsewhere.
        loadData(((FDEDMM01004Activity)getActivity()).getOrg().getOrgCode(),
                ((FDEDMM01004Activity)getActivity()).getStartDate(),
                ((FDEDMM01004Activity)getActivity()).getEndDate());
    }

    public void loadData(String  breeder, String startDate, String endDate){
        Locale myLocale = ((FDEDMM01004Activity)getActivity()).getMyLocale();
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        String url = ((FDEDMM01004Activity)getActivity()).getOrg().getServiceUrl();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        // Unlike the chart request, this URL has no sub-path segment; for example breeder "B01",
        // start "s" and end "e" give url + "/FDEDMM010001SwineReceiveG/B01/s/e".
        Request request = new Request.Builder()
                .url(url + "/FDEDMM010001SwineReceiveG/" + breeder+"/" + startDate+"/" + endDate)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                // The alert is posted to the UI thread, and only while the fragment is still
                // attached.
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Helper.alert(activity, activity.getString(R.string.error1));
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                final FragmentActivity activity = getActivity();
                if (activity == null) {
                    progress.dismiss();
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // getView is null after the view is destroyed, and the pager and tab
                        // lookups below need it.
                        if (getView() == null) {
                            progress.dismiss();
                            return;
                        }
                        try{
                            JSONObject json = new JSONObject(responseData);
                            JSONArray jarr = json.getJSONArray("FDEDMM010001SwineReceiveGResult");
                            HashMap<String, ArrayList<Swine>> swineGroupMap2 = new HashMap<>();
                            // An empty result builds no tabs, and the spinner is still dismissed.
                            if(jarr.length()>0) {
                                List<Swine> swineArrayList = new ArrayList<Swine>();
                                for(int i =0;i<jarr.length();i++){
                                    JSONObject jobj = jarr.getJSONObject(i);
                                    String docDate = jobj.getString("DocumentDate");
                                    String breederCode = jobj.getString("BreederCode");
                                    int swineQty = jobj.getInt("SwineQty");
                                    double weight = jobj.getDouble("SwineWgh");
                                    String breederNameEng = jobj.getString("BreederNameEng");
                                    String breederNameLoc = jobj.getString("BreederNameLoc");
                                    String sexFlag = jobj.getString("SexFlag");


                                    Date docdate = Helper.formatDate(docDate);
                                    String breederName;
                                    // Uses English breeder names for "en" and local names for
                                    // every other language.
                                    if (myLocale.getLanguage().equals("en")) {
                                        breederName =  breederNameEng;
                                    } else {
                                        breederName =  breederNameLoc;
                                    }
                                    // This eight-argument constructor also stores the sex flag,
                                    // which the grade chart does not use.
                                    Swine swine = new Swine(docdate,swineQty,weight,breederCode,breederNameEng,breederNameLoc,breederName,sexFlag);
                                    swineArrayList.add(swine);

                                }
                                // Sorting first gives each breeder's list in ascending date order
                                // for its tab.
                                Collections.sort(swineArrayList, new Comparator<Swine>() {
                                    @Override
                                    public int compare(Swine o1, Swine o2) {
                                        return o1.getDocumentDate().compareTo(o2.getDocumentDate());
                                    }
                                });
                                for(int i = 0;i<swineArrayList.size();i++){
                                    Swine swine = swineArrayList.get(i);
                                    // Groups by breeder code. The lists are ArrayList because
                                    // putParcelableArrayList requires that type.
                                    if(!swineGroupMap2.containsKey(swine.getBreederCode())) {
                                        ArrayList<Swine> swineList = new ArrayList<>();
                                        swineList.add(swine);
                                        swineGroupMap2.put(swine.getBreederCode(), swineList);
                                    }else{
                                        swineGroupMap2.get(swine.getBreederCode()).add(swine);
                                    }
                                }
                                CustomViewPager customViewPager = getView().findViewById(R.id.subViewpager);
                                customViewPager.setPagingEnabled(false);
                                setupViewPager(customViewPager,swineGroupMap2);
                                TabLayout tabLayout = getView().findViewById(R.id.subTabs);
                                // Called after the adapter is attached so that the tabs are
                                // created from the adapter's pages.
                                tabLayout.setupWithViewPager(customViewPager);
                            }
                            progress.dismiss();
                        }catch (JSONException ex){
                            progress.dismiss();
                            ex.printStackTrace();
                            // The alert is shown directly, because this runnable already runs on
                            // the UI thread.
                            Helper.alert(activity, activity.getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }
    /**
     * Adds one FDEDMM010044Fragment per breeder key through the child fragment manager, passing
     * that breeder's records under "swines" and using the first record's breeder name as the tab
     * title. Tab order follows HashMap iteration order, not breeder code.
     */
    private void setupViewPager(CustomViewPager viewPager, HashMap<String,ArrayList<Swine>> swineMap) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());

        for(String key : swineMap.keySet()) {
            ArrayList<Swine> swineList = swineMap.get(key);
            FDEDMM010044Fragment tab1 = new FDEDMM010044Fragment();
            Bundle bb = new Bundle();
            bb.putParcelableArrayList("swines", swineList);
            tab1.setArguments(bb);
            adapter.addFragment(tab1, swineList.get(0).getBreederName());
        }
        viewPager.setAdapter(adapter);

    }


}
