/*
 * Shows aging detail for one location picked on the stock balance list, grouped by aging condition
 * and standard aging. onCreate reads org, program and the chosen stockBalance from the intent,
 * sets the org and location titles, then loadData fetches the rows for that org and location. The
 * response is parsed on the UI thread, folded into one summary row per pair of aging condition and
 * standard aging, and bound to the list; tapping a row opens FDEDMM03003Activity with that
 * summary. While the screen is started, a media observer logs screenshots under the menu code with
 * the suffix _2.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM03002Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.StockBalance;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FDEDMM03002Activity extends AppCompatActivity {
    private Org org;
    private Menu program;
    private StockBalance stockBalance;
    private ListView list;
    /**
     * Holds the grouped summary rows bound to the list; it is replaced only when a response has at
     * least one row.
     */
    ArrayList<StockBalance> stockBalances;
    private ProgressDialog progress;
    /**
     * Captured in onCreate; it picks English or local location names and is reapplied by
     * settingLocale.
     */
    private Locale myLocale;

    /**
     * Fires for changes under external images; a file whose path is judged a screenshot path is
     * logged with the org code and the menu code suffixed _2, which tells this screen apart from
     * the list screen's _1.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            String filePath = Helper.getFilePathFromContentResolver(getApplicationContext(),uri);
            if(Helper.isScreenshotPath(filePath)){
                Helper.setLogScreenShot(FDEDMM03002Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode()+"_2");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm03002);
        // change language >>>>>
        myLocale = getResources().getConfiguration().locale;
        // <<<<<

        // retrieve data >>>>>
        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        program = bundle.getParcelable("program");
        // Only its location name and code are used here: the name for the title and the code for
        // the request path.
        stockBalance = bundle.getParcelable("stockBalance");
        // <<<<<

        setToolbar();

        TextView factoryTitle = (TextView)findViewById(R.id.factoryTitle);
        TextView locationTitle = (TextView)findViewById(R.id.locationTitle);

        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName());

        locationTitle.setText(stockBalance.getLocationName());
        Helper.setFontThai(this, locationTitle, stockBalance.getLocationName());

        // Unlike the list screen there is no swipe refresh, so this is the only fetch each time
        // the activity is created.
        loadData();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so logging happens only while this screen is
        // started; true also covers descendant URIs.
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(uri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
        settingLocale();
    }
    /**
     * Reapplies the locale read in onCreate to the application resources so a configuration change
     * keeps the same language.
     */
    public void settingLocale(){
        // change language >>>>>
        Configuration conf = new Configuration();
        conf.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(conf, null);
        // <<<<<
    }

    /**
     * Shows a spinner and requests serviceUrl/FDEDMM0300StockAging02/orgCode/locationCode with a
     * 120 s connect and 100 s read timeout; org 101 and location A1 give
     * .../FDEDMM0300StockAging02/101/A1.
     */
    public void loadData(){
        // progress
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // Access WebServicee......
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(120L, TimeUnit.SECONDS)
                .readTimeout(100L, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM0300StockAging02/" + org.getOrgCode() + "/" + stockBalance.getLocationCode())
                .build();

        // Callbacks arrive off the main thread, so the alert and all list work are posted through
        // runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM03002Activity.this, getString(R.string.error1));
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null body from Helper.body ends the callback here without any parsing.
                final String myResponse = Helper.body(call, response, this);
                if (myResponse == null) {
                    return;
                }
                FDEDMM03002Activity.this.runOnUiThread((new Runnable() {
                    public void run() {
                        try {
                            JSONObject jsonObj = new JSONObject(myResponse);
                            // The array must sit under FDEDMM0300StockAging02Result; a missing key
                            // or any bad field throws JSONException, handled by the catch at the
                            // end.
                            JSONArray jsonArr = jsonObj.getJSONArray("FDEDMM0300StockAging02Result");

                            // Looked up before the row check so the empty-view step below runs on
                            // the same view whether or not rows arrived.
                            list = (ListView) findViewById(R.id.lv03002);
                            if (jsonArr.length() > 0){
                                // stockBalances1 keeps the raw parsed rows, while stockBalances
                                // receives only the grouped summaries that the list shows.
                                ArrayList<StockBalance> stockBalances1 = new ArrayList<StockBalance>();
                                stockBalances = new ArrayList<StockBalance>();
                                for (int i = 0; i < jsonArr.length(); i++){
                                    JSONObject jsonItem = jsonArr.getJSONObject(i);
                                    String locationCode = jsonItem.getString("LocationCode");
                                    String locationNameEng = jsonItem.getString("LocationNameEng");
                                    String locationNameLoc = jsonItem.getString("LocationNameLoc");
                                    int stockQty = jsonItem.getInt("StockQty");
                                    double stockWgh = jsonItem.getDouble("StockWgh");
                                    String stockUnit = jsonItem.getString("StockUnit");
                                    String agingCondition = jsonItem.getString("AgingCondition");
                                    String overStdAging = jsonItem.getString("OverStdAging");
                                    int stdAging = jsonItem.getInt("StdAging");

                                    String locationName;
                                    // Only an English locale gets the English name; any other
                                    // language gets the local name.
                                    if (myLocale.getLanguage().equals("en")){
                                        locationName = locationNameEng;
                                    }
                                    else{
                                        locationName = locationNameLoc;
                                    }


                                    StockBalance obj = new StockBalance(locationCode, locationName, stockQty, stockWgh, agingCondition, overStdAging, stdAging,stockUnit);

                                    stockBalances1.add(obj);
                                }

                                // group by aging condition
                                Map<String, List<StockBalance>> agingGroup = new TreeMap<String, List<StockBalance>>();
                                for (int i = 0; i < stockBalances1.size(); i++){
                                    if (!agingGroup.containsKey(stockBalances1.get(i).getAgingCondition())){
                                        List<StockBalance> list = new ArrayList<StockBalance>();
                                        list.add(stockBalances1.get(i));
                                        agingGroup.put(stockBalances1.get(i).getAgingCondition(),list);
                                    }
                                    else{
                                        agingGroup.get(stockBalances1.get(i).getAgingCondition()).add(stockBalances1.get(i));
                                    }
                                }
                                for (String key : agingGroup.keySet()) {
                                    List<StockBalance> list = agingGroup.get(key);

                                    // group by standard aging
                                    Map<Integer, List<StockBalance>> stdAgingGroup = new TreeMap<Integer, List<StockBalance>>();
                                    for (int i = 0; i < list.size(); i++){
                                        if (!stdAgingGroup.containsKey(list.get(i).getStdAging())){
                                            List<StockBalance> list2 = new ArrayList<StockBalance>();
                                            list2.add(list.get(i));
                                            stdAgingGroup.put(list.get(i).getStdAging(),list2);
                                        }
                                        else{
                                            stdAgingGroup.get(list.get(i).getStdAging()).add(list.get(i));
                                        }
                                    }
                                    for (int key2 : stdAgingGroup.keySet()) {
                                        List<StockBalance> list2 = stdAgingGroup.get(key2);
                                        // Each summary carries two weights: a row flagged Y under
                                        // OverStdAging sets overStdWgh and any other row sets
                                        // normalWgh, each taken from the last such row in the
                                        // group; a Y row of 12.5 and an N row of 30.0 give 12.5
                                        // and 30.0.
                                        double overStdWgh = 0;
                                        double normalWgh = 0;
                                        for (int i=0; i<list2.size(); i++){
                                            StockBalance obj = list2.get(i);
                                            if (obj.getOverStdAging().equals("Y")){
                                                overStdWgh = obj.getStockWgh();
                                            }
                                            else{
                                                normalWgh = obj.getStockWgh();
                                            }
                                        }
                                        // Location, condition, standard aging and unit come from
                                        // the group's first row, which always exists because each
                                        // group list is created holding a row; the total in the
                                        // example above is 12.5 + 30.0 = 42.5.
                                        StockBalance sb = list2.get(0);
                                        StockBalance obj = new StockBalance(sb.getLocationCode(),sb.getLocationName(),overStdWgh + normalWgh,sb.getAgingCondition(),
                                                sb.getStdAging(),overStdWgh,normalWgh,sb.getStockUnit());

                                        stockBalances.add(obj);
                                    }
                                }
                                // The adapter receives the grouped summaries, not the raw rows, so
                                // list positions map to summaries.
                                FDEDMM03002Adapter adapter = new FDEDMM03002Adapter(FDEDMM03002Activity.this, R.layout.lv03002_cell, stockBalances, myLocale);

                                // binding adapter to list
                                list.setAdapter(adapter);

                                // set list item click
                                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(final AdapterView<?> parent,
                                                            final View view, final int position,
                                                            final long id) {
                                        // The tapped summary row, with org and program, is handed
                                        // to FDEDMM03003Activity.
                                        final StockBalance obj = (StockBalance) list.getAdapter().getItem(position);
                                        Intent intent = new Intent(FDEDMM03002Activity.this, FDEDMM03003Activity.class);
                                        intent.putExtra("org", org);
                                        intent.putExtra("stockBalance", obj);
                                        intent.putExtra("program", program);
                                        startActivity(intent);
                                    }
                                });
                            }
                            // Set on every successful parse, so an empty array shows this view;
                            // the dialog closes only after the list is bound.
                            View emptyView = findViewById(R.id.empty);
                            list.setEmptyView(emptyView);

                            progress.dismiss();
                        } catch (JSONException e) {
                            // The dialog is closed before the alert so it does not stay over the
                            // error message.
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM03002Activity.this, getString(R.string.error1));
                        }
                    }
                }));
            }
        });
    }

    /**
     * Hides the action bar's own title and shows the program's menu name in the toolbar's custom
     * title view instead, with font handling from Helper.
     */
    private void setToolbar(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(program.getMenuName());
        Helper.setFontThai(this, toolbarTitle, program.getMenuName());
    }
}
