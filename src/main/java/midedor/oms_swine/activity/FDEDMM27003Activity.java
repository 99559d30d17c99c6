/*
 * Shows production records for one product group, using the organisation, date range, doc type and
 * product group handed over by the row tapped on the previous screen. onCreate reads the Intent
 * extras, fills the header with the group name, sets the toolbar, and calls loadData, which shows
 * a spinner dialog and requests the FDEDMM270003AquaProduction endpoint. Pulling to refresh calls
 * refreshData, which repeats the request and stops the swipe indicator instead. Both pass the
 * parsed array to setAdapter on the UI thread, which fills the list and three totals. Between
 * onStart and onStop, a content observer on external images logs screenshots under the menu code
 * suffixed with _3.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM27003Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Shrimp;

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

public class FDEDMM27003Activity extends AppCompatActivity {

    /**
     * Set from the extras; it gives the service URL, the org code for requests and screenshot
     * logs, and the header name.
     */
    private Org org;
    private ProgressDialog progress;
    /**
     * The row tapped on the previous screen. Its doc type and product group form the last two
     * request path segments, and its group name fills the header.
     */
    private Shrimp shrimp;
    /**
     * Raw range strings as received, sent unchanged in every request.
     */
    private String strDate, endDate;
    /**
     * Read once in onCreate; it selects the product name field and formats the totals, and
     * settingLocale writes it back.
     */
    private Locale myLocale;

    private ContentObserver contentObserver;

    private SwipeRefreshLayout swipeContainer;
    /**
     * Gives the toolbar title and the authentication service and menu code used for screenshot
     * logging.
     */
    private Menu program;

    /**
     * The Handler binds to the constructing thread's looper, which is the main thread for an
     * activity; changes are only received between onStart and onStop.
     */
    public FDEDMM27003Activity() {
        contentObserver = new ContentObserver(new Handler()) {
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

                // Runs only while registered, so org and program are already set by onCreate when
                // this reads them.
                String filePath = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
                if (Helper.isScreenshotPath(filePath)) {
                    //Screenshot detected!
                    Helper.setLogScreenShot(FDEDMM27003Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_3");
                }
            }
        };
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This layout must provide lv27003, the three total views, groupTitle, the empty view and
        // the toolbar looked up in this class.
        setContentView(R.layout.activity_fdedmm27003);

        myLocale = getResources().getConfiguration().locale;

        // Extras are read without null checks, so org, startDate, endDate, shrimp and program must
        // all be present.
        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        strDate = bundle.getString("startDate");
        endDate = bundle.getString("endDate");
        shrimp = bundle.getParcelable("shrimp");
        program = bundle.getParcelable("program");

        TextView factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        TextView dateTitle = (TextView) findViewById(R.id.dateTitle);
        TextView groupTitle = (TextView) findViewById(R.id.groupTitle);

        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName(), R.dimen.text_5);

        String strDateTemp = Helper.getDateString(myLocale.getLanguage(), strDate);
        String endDateTemp = Helper.getDateString(myLocale.getLanguage(), endDate);
        dateTitle.setText(" : " + strDateTemp + " - " + endDateTemp);
        Helper.setFontThai(this, dateTitle, " : " + strDateTemp + " - " + endDateTemp, R.dimen.text_5);

        // The group title comes from the passed row, not from the response, so it stays the same
        // across refreshes.
        groupTitle.setText(" : " + shrimp.getGroupName());
        Helper.setFontThai(this, groupTitle, " : " + shrimp.getGroupName(), R.dimen.text_5);

        setToolbar();
        // Called before swipeContainer is assigned, which is sound because only refreshData's
        // callbacks use it.
        loadData(org.getOrgCode(), strDate, endDate, shrimp.getDocType(), shrimp.getProductGroup());

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);

        // A pull repeats the query with the same five values; the indicator is reset in
        // refreshData's callbacks.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(org.getOrgCode(), strDate, endDate, shrimp.getDocType(), shrimp.getProductGroup());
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
        Uri imagePath = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // With notifyForDescendants true, changes to any image item under this URI reach the
        // observer; unregistered in onStop.
        getContentResolver().registerContentObserver(imagePath, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Writes the creation-time locale back after each configuration change this activity
        // handles.
        settingLocale();
    }


    /**
     * Sets the JVM default Locale and the application resources' locale to myLocale; null metrics
     * keep the current display metrics.
     */
    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }


    /**
     * Initial fetch behind a spinner dialog. The URL joins the service URL,
     * /FDEDMM270003AquaProduction/ and five values by slashes as given; for example, A1, S, E, X
     * and G give <service>/FDEDMM270003AquaProduction/A1/S/E/X/G.
     */
    public void loadData(String custCode, String strDate, String endDate, String docType, String productGroup) {

        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // A new client per call, with a 120 second connect timeout and a 100 second read timeout.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM270003AquaProduction/" + custCode + "/" + strDate + "/" + endDate + "/" + docType + "/" + productGroup)
                .build();

        // Callbacks arrive on an OkHttp worker thread, so list and dialog work is posted to the UI
        // thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                FDEDMM27003Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM27003Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // A null body from Helper.body ends the callback with nothing more done here.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                FDEDMM27003Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONArray results;
                        try {
                            // Rows are read from the FDEDMM270003AquaProductionResult key. Any
                            // JSONException, from this lookup or from a missing row field in
                            // setAdapter, dismisses the dialog and shows the alert.
                            results = new JSONObject(responseData).getJSONArray("FDEDMM270003AquaProductionResult");
                            setAdapter(results);
                            progress.dismiss();

                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM27003Activity.this, getString(R.string.error1));

                        }
                    }
                });
            }
        });
    }


    /**
     * Same request as loadData without the dialog; each outcome that reaches the UI thread sets
     * the swipe indicator back to not refreshing.
     */
    public void refreshData(String custCode, String strDate, String endDate, String docType, String productGroup) {

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM270003AquaProduction/" + custCode + "/" + strDate + "/" + endDate + "/" + docType  + "/" + productGroup)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                FDEDMM27003Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                        Helper.alert(FDEDMM27003Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                FDEDMM27003Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONArray results;
                        try {
                            results = new JSONObject(responseData).getJSONArray("FDEDMM270003AquaProductionResult");
                            setAdapter(results);
                            swipeContainer.setRefreshing(false);
                        } catch (JSONException e) {
                            swipeContainer.setRefreshing(false);
                            e.printStackTrace();
                            Helper.alert(FDEDMM27003Activity.this, getString(R.string.error1));

                        }
                    }
                });
            }
        });
    }


    /**
     * An empty array clears the adapter and zeroes the totals.
     */
    public void setAdapter(JSONArray results) throws JSONException {

        ListView lv = (ListView) findViewById(R.id.lv27003);
        if (results.length() > 0) {
            // Row objects are added in array order, so list position matches JSON index.
            final ArrayList<Shrimp> shrimps = new ArrayList<>();
            ArrayList<String> productGroups = new ArrayList<>();


            double totalMasterQty = 0, totalInnerQty = 0, totalWgh = 0;
            for (int i = 0; i < results.length(); i++) {
                JSONObject json_data = results.getJSONObject(i);

                String productionNo = json_data.getString("ProductionNo");
                double masterQty = json_data.getDouble("MasterQty");
                double innerQty = json_data.getDouble("InnerQty");
                // wgh keeps the raw StockWgh value; only wghCalc, divided by 1000, is summed and
                // stored in the row, so 750 becomes 0.75.
                double wgh = json_data.getDouble("StockWgh");
                String productGroup = json_data.getString("ProductGroup");

                double wghCalc = wgh / 1000;

                totalInnerQty += innerQty;
                totalWgh += wghCalc;

                String productName = "";
                // Both branches add masterQty, so the master total is the same for every language;
                // only the name field differs, Loc for th and Eng otherwise.
                if ("th".equals(myLocale.getLanguage())) {
                    totalMasterQty += masterQty;
                    productName = json_data.getString("ProductNameLoc");
                }
                else {
                    totalMasterQty += masterQty;
                    productName = json_data.getString("ProductNameEng");
                }

                // This row form holds no dates or doc type, only the weight, quantities, name,
                // production number and group.
                shrimps.add(new Shrimp(wghCalc, masterQty, innerQty, productName, productionNo, productGroup));
            }
            TextView tvTotalMaster = (TextView) findViewById(R.id.totalMaster);
            TextView tvTotalInner = (TextView) findViewById(R.id.totalInner);
            TextView tvTotalWgh = (TextView) findViewById(R.id.totalWgh);
            // Quantities use formatNumber2 and the weight uses formatNumber, in myLocale; for
            // example, InnerQty 2 and 5 give a total of 7.
            tvTotalMaster.setText(Helper.formatNumber2((double) totalMasterQty, myLocale));
            tvTotalInner.setText(Helper.formatNumber2((double) totalInnerQty, myLocale));
            tvTotalWgh.setText(Helper.formatNumber(totalWgh, myLocale));


            FDEDMM27003Adapter adapter = new FDEDMM27003Adapter(this, R.layout.lv27003_cell, shrimps, myLocale);
            lv.setAdapter(adapter);
            // Removes the divider drawn between rows of this list.
            lv.setDivider(null);

        } else {
            // An empty result drops rows from an earlier load and shows formatted zeros in all
            // three totals.
            lv.setAdapter(null);
            ((TextView) findViewById(R.id.totalMaster)).setText(Helper.formatNumber2(0, myLocale));
            ((TextView) findViewById(R.id.totalInner)).setText(Helper.formatNumber2(0, myLocale));
            ((TextView) findViewById(R.id.totalWgh)).setText(Helper.formatNumber(0, myLocale));
        }

        // Applied on both branches, so R.id.empty shows whenever the list has no items.
        lv.setEmptyView(findViewById(R.id.empty));
    }

    /**
     * Hides the action bar's own title and shows the menu name in the custom toolbar_title view;
     * it needs setContentView and program to be set first.
     */
    private void setToolbar() {
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        // Make sure the toolbar exists in the activity and is not null
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(program.getMenuName());
        Helper.setFontThai(this, toolbar_title, program.getMenuName());
    }

}
