/*
 * Shows the stock balances of one organisation as a list fetched from a web service, and opens a
 * detail screen for a tapped row. onCreate reads the org and program parcelables from the intent,
 * sets the titles, then calls loadData, which shows a blocking spinner dialog. A swipe gesture
 * calls refreshData, which fetches the same URL but shows progress through the swipe spinner
 * instead. Both paths parse the response on the UI thread and pass the result array to setAdapter,
 * which rebuilds the list. While the screen is started, a media observer logs screenshots under
 * the menu code with the suffix _1.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM03001Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.StockBalance;

import java.io.IOException;
import java.util.ArrayList;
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

/**
 * Implements the search listener so typed text filters the list; the list field is only assigned
 * inside setAdapter, so filtering acts on the list view that the last response set up.
 */
public class FDEDMM03001Activity extends AppCompatActivity implements SearchView.OnQueryTextListener{
    private Org org;
    private Menu program;
    private ListView list;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Rebuilt on each non-empty response; an empty response leaves the previous contents in place
     * while the list shows its empty view.
     */
    ArrayList<StockBalance> stockBalances;
    private ProgressDialog progress;
    /**
     * Captured once in onCreate from the current configuration; it decides which location name is
     * shown and is pushed back into the resources on configuration changes.
     */
    private Locale myLocale;

    /**
     * Fires for changes under external images; when the changed file's path is judged a screenshot
     * path, it logs the event against the program's authen service, the org code and the menu code
     * with suffix _1, which tells this screen apart from the detail screen's _2.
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
                Helper.setLogScreenShot(FDEDMM03001Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode()+"_1");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm03001);
        // change language >>>>>
        myLocale = getResources().getConfiguration().locale;
        // <<<<<

        // retrieve data >>>>>
        Bundle bundle = getIntent().getExtras();
        // Both extras are required: every later title, request URL and screenshot log reads org
        // and program.
        org = bundle.getParcelable("org");
        program = bundle.getParcelable("program");
        // <<<<<

        setToolbar();

        TextView factoryTitle = (TextView)findViewById(R.id.factoryTitle);
        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName());

        // The first load runs before the swipe container is wired up; the swipe listener only
        // triggers refreshData for later reloads.
        loadData(org.getOrgCode());

        // Lookup the swipe container view
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);

        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // call network.....
                refreshData(org.getOrgCode());
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so screenshots are logged only while this screen
        // is started; true also reports changes to descendant URIs.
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
     * Pushes the locale captured in onCreate back into the application resources, so a
     * configuration change does not switch the displayed language.
     */
    public void settingLocale(){
        // change language >>>>>
        Configuration conf = new Configuration();
        conf.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(conf, null);
        // <<<<<
    }

    /**
     * Used for the first load: shows an indeterminate spinner, builds a client with a 120 s
     * connect and 100 s read timeout, and requests serviceUrl/FDEDMM0300StockAging01/orgCode, so
     * org code 101 gives .../FDEDMM0300StockAging01/101.
     */
    public void loadData(String orgCode){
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
                .url(org.getServiceUrl() + "/FDEDMM0300StockAging01/" + orgCode)
                .build();

        // OkHttp runs both callbacks off the main thread, so alerts and list updates are posted
        // with runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM03001Activity.this, getString(R.string.error1));
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Helper.body supplies the body text; a null result ends the callback here without
                // any parsing.
                final String myResponse = Helper.body(call, response, this);
                if (myResponse == null) {
                    return;
                }
                FDEDMM03001Activity.this.runOnUiThread((new Runnable() {
                    public void run() {
                        try {
                            // The object must hold an array under FDEDMM0300StockAging01Result; a
                            // missing key or a malformed row throws JSONException, which closes
                            // the dialog and shows the generic error.
                            JSONObject jsonObj = new JSONObject(myResponse);
                            JSONArray jsonArr = jsonObj.getJSONArray("FDEDMM0300StockAging01Result");
                            setAdapter(jsonArr);
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM03001Activity.this, getString(R.string.error1));
                        }
                    }
                }));
            }
        });
    }

    /**
     * Same request and parsing as loadData but without a dialog; it stops the swipe spinner before
     * alerting on failure or a parse error, and after the list is rebuilt on success.
     */
    public void refreshData(String orgCode){
        // Access WebServicee......
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(120L, TimeUnit.SECONDS)
                .readTimeout(100L, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM0300StockAging01/" + orgCode)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                        Helper.alert(FDEDMM03001Activity.this, getString(R.string.error1));
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final String myResponse = Helper.body(call, response, this);
                if (myResponse == null) {
                    return;
                }
                FDEDMM03001Activity.this.runOnUiThread((new Runnable() {
                    public void run() {
                        try {
                            JSONObject jsonObj = new JSONObject(myResponse);
                            JSONArray jsonArr = jsonObj.getJSONArray("FDEDMM0300StockAging01Result");
                            setAdapter(jsonArr);
                            swipeContainer.setRefreshing(false);
                        } catch (JSONException e) {
                            swipeContainer.setRefreshing(false);
                            e.printStackTrace();
                            Helper.alert(FDEDMM03001Activity.this, getString(R.string.error1));
                        }
                    }
                }));
            }
        });
    }

    /**
     * Turns each result row into a StockBalance and binds a new adapter. Clearing the adapter
     * first means an empty array leaves no stale rows, so the empty view set at the end becomes
     * visible.
     */
    private void setAdapter(JSONArray jsonArr) throws JSONException {
        list = (ListView) findViewById(R.id.lv03001);
        // Feeding data to list >>>>>
        list.setAdapter(null);
        if (jsonArr.length() > 0){
            stockBalances = new ArrayList<StockBalance>();
            for (int i = 0; i < jsonArr.length(); i++){
                JSONObject jsonObj = jsonArr.getJSONObject(i);
                String locationCode = jsonObj.getString("LocationCode");
                // getInt and getDouble throw JSONException if a field is missing or not numeric,
                // which aborts the whole rebuild and lands in the caller's catch.
                int stockQty = jsonObj.getInt("StockQty");
                double stockWgh = jsonObj.getDouble("StockWgh");
                String locationNameEng = jsonObj.getString("LocationNameEng");
                String locationNameLoc = jsonObj.getString("LocationNameLoc");
                double usage = jsonObj.getDouble("Usage");
                double available = jsonObj.getDouble("Available");

                String stockUnit = jsonObj.getString("StockUnit");
                String unitCapacity = jsonObj.getString("UnitCapacity");
                // Capacity is scaled down by 1000 before it is stored, so a value of 25000 is kept
                // as 25.0.
                double capacity = jsonObj.getDouble("Capacity") / 1000;

                String locationName;
                // Only an English locale picks the English name; every other language gets the
                // local name.
                if (myLocale.getLanguage().equals("en")){
                    locationName = locationNameEng;
                }
                else{
                    locationName = locationNameLoc;
                }

                StockBalance obj = new StockBalance(locationCode, locationName, stockQty, stockWgh, usage, available, stockUnit, unitCapacity, capacity);

                stockBalances.add(obj);
            }

            FDEDMM03001Adapter adapter = new FDEDMM03001Adapter(FDEDMM03001Activity.this, R.layout.lv03001_cell, stockBalances, myLocale);

            // binding adapter to list
            list.setAdapter(adapter);

            // implements search
            list.setTextFilterEnabled(true);
            // set list item click
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(final AdapterView<?> parent,
                                        final View view, final int position,
                                        final long id) {
                    // The tapped row is passed on together with org and program, the three extras
                    // FDEDMM03002Activity reads in its onCreate.
                    final StockBalance obj = (StockBalance) list.getAdapter().getItem(position);
                    Intent intent = new Intent(FDEDMM03001Activity.this, FDEDMM03002Activity.class);
                    intent.putExtra("org", org);
                    intent.putExtra("stockBalance", obj);
                    intent.putExtra("program", program);
                    startActivity(intent);
                }
            });
        }

        // Set whether or not rows arrived, so an empty result shows this view in place of the
        // list.
        View emptyView = (View) findViewById(R.id.empty);
        list.setEmptyView(emptyView);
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

    /**
     * An empty query clears the list's text filter and any other text becomes the filter;
     * returning true marks the change as handled.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (TextUtils.isEmpty(newText)) {
            list.clearTextFilter();
        } else {
            list.setFilterText(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the search view's default behaviour, since
        // filtering already happens as the text changes.
        return false;
    }

}
