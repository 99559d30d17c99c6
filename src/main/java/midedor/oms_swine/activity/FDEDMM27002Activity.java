/*
 * Shows an aquaculture production summary with one list row per product group, for the
 * organisation, date range and document type passed in through the launching Intent. onCreate
 * reads those extras, fills the header and toolbar, then calls loadData, which shows a spinner
 * dialog and fetches a JSON array from the organisation's service URL with OkHttp. Pulling the
 * list down calls refreshData, which sends the same request but stops the swipe indicator instead
 * of using the dialog. Both hand the array to setAdapter on the UI thread, which builds the rows
 * and three totals; tapping a row opens FDEDMM27003Activity for that row. Between onStart and
 * onStop, a content observer watches external images and passes screenshot paths to
 * Helper.setLogScreenShot with the menu code suffixed by _2.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.formatter.IValueFormatter;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM27002Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Shrimp;

import java.io.IOException;
import java.text.SimpleDateFormat;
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

public class FDEDMM27002Activity extends AppCompatActivity {

    /**
     * Set from the extras in onCreate; it supplies the service URL for requests, the org code used
     * in the URL and in screenshot logs, and the header name.
     */
    private Org org;
    private ProgressDialog progress;
    protected Typeface mTfRegular, font;
    /**
     * The filter row received from the previous screen; only its doc type is used here, as the
     * last path segment of every request.
     */
    private Shrimp shrimp;
    /**
     * Kept as received, so they go unchanged into the request URL and into each row object built
     * in setAdapter.
     */
    private String strDate, endDate;
    private PieChart mChart;

    /**
     * Captured once in onCreate. It chooses between the Thai and English name fields in
     * setAdapter, formats the numbers, and is pushed back by settingLocale.
     */
    private Locale myLocale;

    float scale;
    private IValueFormatter customFormatter;
    /**
     * Menu entry passed in; it gives the toolbar title and the authentication service and menu
     * code used for screenshot logging.
     */
    private Menu program;

    private ContentObserver contentObserver;

    private SwipeRefreshLayout swipeContainer;

    /**
     * The observer is built here but only receives changes while registered, from onStart to
     * onStop. new Handler() binds to the looper of the constructing thread, which for an activity
     * is the main thread, so onChange runs there.
     */
    public FDEDMM27002Activity() {

        contentObserver = new ContentObserver(new Handler()) {
            @Override
            public boolean deliverSelfNotifications() {
                return super.deliverSelfNotifications();
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
            }

            // Only this two-argument overload acts. It reads program and org at call time, which
            // is sound because registration in onStart always follows onCreate, where both are
            // set.
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);

                // Resolves the changed content URI to a file path; Helper.isScreenshotPath decides
                // whether it counts.
                String filePath = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
                if (Helper.isScreenshotPath(filePath)) {
                    //Screenshot detected!
                    Helper.setLogScreenShot(FDEDMM27002Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_2");
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the activity_fdedmm27001 layout, so lv27001, the three total views, the empty view
        // and the title views looked up in this class must all exist in it.
        setContentView(R.layout.activity_fdedmm27001);

        myLocale = getResources().getConfiguration().locale;

        // getExtras is dereferenced directly, so the Intent must carry org, startDate, endDate,
        // shrimp and program; a missing org, shrimp or program fails at its first use below.
        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        strDate = bundle.getString("startDate");
        endDate = bundle.getString("endDate");
        shrimp = bundle.getParcelable("shrimp");
        program = bundle.getParcelable("program");

        TextView factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        TextView dateTitle = (TextView) findViewById(R.id.dateTitle);
        TextView typeTitle = (TextView) findViewById(R.id.typeTitle);

        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName(), R.dimen.text_5);

        // The reformatted strings are for display only; the raw strDate and endDate stay in use
        // for requests and rows.
        String strDateTemp = Helper.getDateString(myLocale.getLanguage(), strDate);
        String endDateTemp = Helper.getDateString(myLocale.getLanguage(), endDate);
        dateTitle.setText(" : " + strDateTemp + " - " + endDateTemp);
        Helper.setFontThai(this, dateTitle, " : " + strDateTemp + " - " + endDateTemp, R.dimen.text_5);
        typeTitle.setText(getString(R.string.product_group));
        Helper.setFontThai(this, typeTitle, " : " + getString(R.string.product_group), R.dimen.text_5);

        setToolbar();

        mChart = (PieChart) findViewById(R.id.chart);
        mChart.setVisibility(View.GONE);
        // loadData runs before swipeContainer is assigned; that order holds because only
        // refreshData's callbacks touch swipeContainer.
        loadData(org.getOrgCode(), strDate, endDate, shrimp.getDocType());

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);

        // A pull re-fetches with the same org, range and doc type; the indicator is turned off in
        // refreshData's callbacks, not here.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(org.getOrgCode(), strDate, endDate, shrimp.getDocType());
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
        // notifyForDescendants is true, so a change to any item under the external images URI
        // reaches the observer, not only the collection URI itself.
        Uri imagePath = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(imagePath, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the registration in onStart, so no notifications are delivered while the
        // screen is not visible.
        getContentResolver().unregisterContentObserver(contentObserver);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After each configuration change this activity handles, the locale captured at creation
        // is written back.
        settingLocale();
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_fdedmm27001, container, false);
    }


    /**
     * Sets both the JVM default Locale and the application context's resource configuration to
     * myLocale; the null metrics argument leaves the current display metrics in place.
     */
    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }


    /**
     * Initial fetch behind an indeterminate spinner dialog. The URL is the service URL plus
     * /FDEDMM270002AquaProduction/ and the four arguments joined by slashes as given; for example,
     * code A1, range strings S and E and type X give
     * <service>/FDEDMM270002AquaProduction/A1/S/E/X.
     */
    public void loadData(String custCode, String strDate, String endDate, String docType) {

        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // A fresh client is built for each call, with a 120 second connect timeout and a 100
        // second read timeout.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM270002AquaProduction/" + custCode + "/" + strDate + "/" + endDate + "/" + docType)
                .build();

        // enqueue runs the call off the main thread, and both callbacks arrive on an OkHttp worker
        // thread, so view changes are posted with runOnUiThread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                FDEDMM27002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM27002Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Helper.body reads the response into a string; a null result ends this callback
                // at once, with nothing else done here.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                FDEDMM27002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONArray results;
                        try {
                            // The rows sit under the FDEDMM270002AquaProductionResult key of the
                            // top-level object. A missing key, a malformed body or a missing field
                            // read in setAdapter all raise JSONException and end in the same
                            // alert. On success the dialog is dismissed only after the list is
                            // built.
                            results = new JSONObject(responseData).getJSONArray("FDEDMM270002AquaProductionResult");
                            setAdapter(results);
                            progress.dismiss();

                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM27002Activity.this, getString(R.string.error1));

                        }
                    }
                });
            }
        });
    }


    /**
     * Same request as loadData, but without the dialog. Every outcome that reaches the UI thread
     * (network failure, parse error or success) sets the swipe indicator back to not refreshing.
     */
    public void refreshData(String custCode, String strDate, String endDate, String docType) {

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM270002AquaProduction/" + custCode + "/" + strDate + "/" + endDate + "/" + docType)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                FDEDMM27002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                        Helper.alert(FDEDMM27002Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                FDEDMM27002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONArray results;
                        try {
                            results = new JSONObject(responseData).getJSONArray("FDEDMM270002AquaProductionResult");
                            setAdapter(results);
                            swipeContainer.setRefreshing(false);
                        } catch (JSONException e) {
                            swipeContainer.setRefreshing(false);
                            e.printStackTrace();
                            Helper.alert(FDEDMM27002Activity.this, getString(R.string.error1));

                        }
                    }
                });
            }
        });
    }


    /**
     * Builds the rows and the three totals. An empty array clears the adapter and zeroes the
     * totals.
     */
    public void setAdapter(JSONArray results) throws JSONException {

        // Declared final because the click listener reads it by position; rows are added in array
        // order, so list position equals JSON array index.
        final ArrayList<Shrimp> shrimps = new ArrayList<>();
        ListView lv = (ListView) findViewById(R.id.lv27001);
        if (results.length() > 0) {
            double totalMasterQty = 0, totalInnerQty = 0, totalWgh = 0;
            for (int i = 0; i < results.length(); i++) {
                JSONObject json_data = results.getJSONObject(i);

                String docType = json_data.getString("StkDocType");
                String productGroup = json_data.getString("ProductGroup");
                double masterQty = json_data.getDouble("MasterQty");
                double innerQty = json_data.getDouble("InnerQty");
                // StockWgh is divided by 1000 before it is summed, displayed or stored in the row;
                // for example, 2500 becomes 2.5.
                double wgh = json_data.getDouble("StockWgh") / 1000;

                // Totals are plain sums over all rows. For example, two rows with MasterQty 3 and
                // 4 and StockWgh 1500 and 500 give a master total of 7 and a weight total of 2.0.
                totalMasterQty += masterQty;
                totalInnerQty += innerQty;
                totalWgh += wgh;

                String docTypeName = "";
                String productGroupName = "";
                // Only the language code th selects the Loc name fields; any other language reads
                // the Eng fields, and a missing field of the chosen pair throws JSONException.
                if ("th".equals(myLocale.getLanguage())) {
                    docTypeName = json_data.getString("DocTypeNameLoc");
                    productGroupName = json_data.getString("ProductGroupNameLoc");
                } else {
                    docTypeName = json_data.getString("DocTypeNameEng");
                    productGroupName = json_data.getString("ProductGroupNameEng");
                }

                // Each row carries this screen's date range along with its doc type and product
                // group, so the next screen can query the same range for that group.
                shrimps.add(new Shrimp(strDate, endDate, wgh, masterQty, innerQty, productGroup, productGroupName, docTypeName, docType));
            }
            TextView tvTotalMaster = (TextView) findViewById(R.id.totalMaster);
            TextView tvTotalInner = (TextView) findViewById(R.id.totalInner);
            TextView tvTotalWgh = (TextView) findViewById(R.id.totalWgh);
            // Quantities go through formatNumber2 and the weight through formatNumber, both in
            // myLocale.
            tvTotalMaster.setText(Helper.formatNumber2(totalMasterQty, myLocale));
            tvTotalInner.setText(Helper.formatNumber2(totalInnerQty, myLocale));
            tvTotalWgh.setText(Helper.formatNumber(totalWgh, myLocale));

            FDEDMM27002Adapter adapter = new FDEDMM27002Adapter(this, R.layout.lv27001_cell, shrimps, myLocale);
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    // Indexes straight into shrimps; the adapter is built over the same list, so
                    // the tapped row and the row sent match.
                    Shrimp shrimp = shrimps.get(position);
                    // The next screen requires org, startDate, endDate, program and shrimp, all
                    // set here, with the range taken back from the tapped row.
                    Intent intent = new Intent(FDEDMM27002Activity.this, FDEDMM27003Activity.class);
                    intent.putExtra("org", org);
                    intent.putExtra("startDate", shrimp.getStkDocDate());
                    intent.putExtra("endDate", shrimp.getEndDocDate());
                    intent.putExtra("program", program);
                    intent.putExtra("shrimp", shrimp);
                    startActivity(intent);
                }
            });


        } else {
            // An empty result clears any rows from an earlier load and shows formatted zeros in
            // all three totals.
            lv.setAdapter(null);
            ((TextView) findViewById(R.id.totalMaster)).setText(Helper.formatNumber2(0, myLocale));
            ((TextView) findViewById(R.id.totalInner)).setText(Helper.formatNumber2(0, myLocale));
            ((TextView) findViewById(R.id.totalWgh)).setText(Helper.formatNumber(0, myLocale));
        }

        // Applied on both branches, so the R.id.empty view shows whenever the list has no items.
        lv.setEmptyView(findViewById(R.id.empty));
    }


    /**
     * The toolbar stands in for the action bar with its built-in title hidden, and the menu name
     * goes in the custom toolbar_title view. It must run after setContentView and after program is
     * read from the extras.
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
