/*
 * Fetches a weight report for an organisation and date range from a web service and shows it as a
 * list with summed totals. onViewCreated calls loadData, which reads the org and dates from the
 * host FDEDMM26001Activity, shows a spinner and enqueues an OkHttp GET whose callbacks run on a
 * background thread. The response is posted to the UI thread, parsed as JSON and passed to
 * setAdapter. setAdapter builds Shrimp rows, sorts them, writes the three totals and wires a click
 * that opens FDEDMM26002Activity for the tapped row.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.FDEDMM26001Activity;
import midedor.oms_swine.activity.FDEDMM26002Activity;
import midedor.oms_swine.adapter.FDEDMM26001Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Shrimp;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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

public class FDEDMM260011Fragment extends Fragment {


    /**
     * reportType comes from the fragment arguments and type from the host activity; both end the
     * request URL and are forwarded to the detail screen.
     */
    private String reportType;
    private String type;
    private ProgressDialog progress;
    private Locale myLocale;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        myLocale = ((FDEDMM26001Activity)getActivity()).getMyLocale();
        type = ((FDEDMM26001Activity)getActivity()).getType();
        reportType =  getArguments().getString("reportType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_fdedmm260011, container, false);
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }




    public void loadData(){

        Org org = ((FDEDMM26001Activity)getActivity()).getOrg();
        String startDate = ((FDEDMM26001Activity)getActivity()).getStartDate();
        String endDate = ((FDEDMM26001Activity)getActivity()).getEndDate();

        // The spinner is indeterminate because the request reports no progress, and it stays up
        // until one of the callbacks dismisses it.
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        //create OkHttpClient
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100,TimeUnit.SECONDS)
                .build();

        //setup request
        Request request = new Request.Builder()
                .url(org.getServiceUrl()+"/FDEDMM260001Aqua/"+org.getOrgCode()+"/"+startDate+"/"+endDate+"/"+reportType+"/"+type)
                .build();


        // enqueue runs the call asynchronously and both callbacks arrive off the main thread,
        // which is why all view work is posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failure covers connection errors and the 120 s connect or 100 s read timeout set
                // on the client; the alert is shown only if the fragment is still attached.
                progress.dismiss();
                e.printStackTrace();
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(getActivity(),getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Helper.body turns the response into a string; a null result ends the callback
                // here with no further work.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                final Activity activity = getActivity();
                // The fragment may have been detached while the request ran, and then there is
                // nothing to update except closing the spinner.
                if (activity == null) {
                    progress.dismiss();
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A posted runnable can run after the view is destroyed, and setAdapter
                        // needs getView, so this guard must stay before it.
                        if (getView() == null) {
                            progress.dismiss();
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(responseData);
                            // The rows are read from the FDEDMM260001AquaResult array; a missing
                            // key or a malformed body lands in the catch and shows the generic
                            // error.
                            JSONArray array = jsonObject.getJSONArray("FDEDMM260001AquaResult");
                            setAdapter(array);
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(getActivity(),getString(R.string.error1));
                        }
                    }
                });


            }
        });


    }

    /**
     * Builds the list from the JSON rows, or shows the empty view when there are none. It must run
     * on the UI thread with the view present, as the callback above ensures. A missing field in
     * any row throws JSONException to the caller.
     */
    public void setAdapter(JSONArray array) throws JSONException {

        ListView lv  = (ListView) getView().findViewById(R.id.lv26001);

        if(array.length() > 0) {

            ArrayList<Shrimp> shrimps = new ArrayList<>();
            double totalWeight = 0.0;
            double totalNumber = 0.0;

            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);

                String docDate = json.getString("CrpDate");
                // Both weights are divided by 1000; e.g. FarmWgh 2500 and FacWgh 2400 give weight
                // 2.5 and number 2.4, so rPrice, number minus weight, is -0.1.
                double weight = json.getDouble("FarmWgh")/1000;
                double number = json.getDouble("FacWgh")/1000;
                String shrimpCode = json.getString("ChickCode");
                double rPrice = number - weight;
                // These running sums over all rows feed the summary line, and the difference shown
                // there matches the per-row rPrice.
                totalWeight += weight;
                totalNumber += number;
                String shrimpName;
                // check language
                if(myLocale.getLanguage() == "th"){
                    shrimpName = json.getString("ChickLocName");
                }else {
                    shrimpName = json.getString("ChickEngName");
                }


                shrimps.add(new Shrimp(
                   Helper.formatDate(docDate),
                   weight,
                   number,
                   rPrice,
                   shrimpName,
                   shrimpCode
                ));
            }


            // sort date DESC
            Collections.sort(shrimps, new Comparator<Shrimp>() {
                @Override
                public int compare(Shrimp o1, Shrimp o2) {
                    // o2 is compared to o1, so the later document date comes first; the sort
                    // happens before the adapter and the click listener read the list, so their
                    // positions agree.
                    return o2.getDocumentDate().compareTo(o1.getDocumentDate());
                }
            });

            TextView totalNumberView = (TextView) getView().findViewById(R.id.totalFarmWgh);
            TextView totalWeightView = (TextView) getView().findViewById(R.id.totalFacWgh);
            TextView priceView = (TextView) getView().findViewById(R.id.totalDiffWgh);

            //get Title
            TextView numberTitle = (TextView) getView().findViewById(R.id.quantityTitle);
            TextView weightTitle = (TextView) getView().findViewById(R.id.weightTitle);
            TextView priceTitle = (TextView) getView().findViewById(R.id.difTitle);



            // set adapter
            lv.setAdapter(new FDEDMM26001Adapter(getActivity(), R.layout.lv26001_cell, shrimps,myLocale,type));


            // set totals for summary
            totalNumberView.setText(Helper.formatNumber(totalWeight, myLocale));
            totalWeightView.setText(Helper.formatNumber(totalNumber,myLocale));
            priceView.setText(Helper.formatNumber(totalNumber - totalWeight, myLocale));

            // set title
            numberTitle.setText(getText(R.string.wgh_frontFarm));
            weightTitle.setText(getText(R.string.wgh_frontOrg));
            priceTitle.setText(getText(R.string.diff));


            Org org = ((FDEDMM26001Activity)getActivity()).getOrg();
            Menu program = ((FDEDMM26001Activity)getActivity()).getProgram();

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The date goes to the detail screen as a yyyyMMdd string.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                    // shrimps is the sorted list given to the adapter, so position maps to the row
                    // shown.
                    Shrimp shrimp = shrimps.get(position);
                    Date date =  shrimp.getDocumentDate();
                    Intent it = new Intent(getActivity(), FDEDMM26002Activity.class);
                    //pass information
                    it.putExtra("org",org);
                    it.putExtra("docDate",formatter.format(date));
                    it.putExtra("program",program);
                    it.putExtra("shrimp",shrimp);
                    it.putExtra("reportType",reportType);
                    it.putExtra("type",type);


                    startActivity(it);
                }
            });



        }else {
            // With no rows the adapter is left unset and the empty view takes the list's place.
            lv.setEmptyView(getView().findViewById(R.id.empty));
        }


    }


}
