/*
 * Shows transport totals per carrier for an organisation across a date or month range, and lets
 * the user open one carrier's detail. onCreate reads the org, program, range and type from the
 * launching intent, fills the header and toolbar, then calls loadData. loadData fetches the rows
 * over HTTP off the main thread and hands the parsed JSON array to setAdapter on the UI thread. A
 * swipe gesture repeats the same request through refreshData. setAdapter builds the list and the
 * two totals, and a row tap opens FDEDMM09002Activity for the chosen carrier. While the screen is
 * started, a MediaStore observer logs screenshots against the program's menu code.
 */
package midedor.oms_swine.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM09001Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Transport;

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

public class FDEDMM09001Activity extends AppCompatActivity {

    /**
     * org and program are read from the intent in onCreate and then reused for the request URL,
     * the screenshot log and the extras handed to the next screen.
     */
    private Org org;
    private Menu program;
    /**
     * Report granularity from the intent: "M" switches the header to month strings and any other
     * value to day strings. It is also the last URL segment and is forwarded to the adapter and
     * the next screen.
     */
    private String type;

    private Toolbar mToolbar;
    /**
     * Captured once in onCreate. It picks English or local names, formats the totals, and is
     * re-applied by settingLocale after a configuration change.
     */
    private Locale myLocale;

    private SwipeRefreshLayout swipeContainer;
    /**
     * Created anew by every loadData call; refreshData never touches it.
     */
    private ProgressDialog progress;

    /**
     * Watches external images. It is registered in onStart and removed in onStop, so screenshots
     * are logged only while this screen is visible.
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

            // Resolves the changed content URI to a file path so Helper can decide whether it is a
            // screenshot.
            String filePath = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);

            if (Helper.isScreenshotPath(filePath)) {
                // The "_1" suffix on the menu code tags the log entry with this first screen,
                // while FDEDMM09002Activity uses "_2".
                Helper.setLogScreenShot(FDEDMM09001Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_1");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm09001);
        myLocale = getResources().getConfiguration().locale;

        // Expects the intent to carry org, program, startDate, endDate and type; a missing org or
        // type fails on the first call made on it below.
        Bundle extras = getIntent().getExtras();
        org = extras.getParcelable("org");
        final String strDate = extras.getString("startDate");
        final String endDate = extras.getString("endDate");
        program = extras.getParcelable("program");
        type = extras.getString("type");

        TextView factoryTitle = findViewById(R.id.factoryTitle);
        factoryTitle.setText(org.getOrgName());

        final TextView dateTitle = findViewById(R.id.dateTitle);
        // "M" shows both ends of the range as months, anything else as days, each rendered in the
        // current locale's language.
        if (type.equals("M")) {
            dateTitle.setText(Helper.getMonthString(myLocale.getLanguage(), strDate) + " - " + Helper.getMonthString(myLocale.getLanguage(), endDate));
        } else {
            dateTitle.setText(Helper.getDateString(myLocale.getLanguage(), strDate) + " - " + Helper.getDateString(myLocale.getLanguage(), endDate));
        }

        // toolbar
        setToolbar();

        // The first load runs with a blocking progress dialog; later reloads go through the swipe
        // handler instead.
        loadData(org.getOrgCode(), strDate, endDate);

        // swipe refresh container
        swipeContainer = findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reuses the range captured from the intent, so a refresh always asks for the same
                // period.
                refreshData(org.getOrgCode(), strDate, endDate);
            }
        });
        // The refresh spinner cycles through these four colours.
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    protected void onStart() {
        super.onStart();
        final Uri URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // true also reports changes to descendant URIs, which is how individual new images reach
        // onChange.
        getContentResolver().registerContentObserver(URI, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    /**
     * Pushes the locale captured at creation back onto the application resources, so the language
     * stays what it was when the screen opened even if the device configuration changes.
     */
    public void settingLocale() {
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    public void loadData(String orgCode, String docDate1, String docDate2) {
        // Shown before the request and dismissed on network failure, after a successful parse, or
        // on a parse error.
        progress = new ProgressDialog(FDEDMM09001Activity.this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // The connection may take up to 120 seconds and each read up to 100 seconds before
        // onFailure fires.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        // The path is /FDEDMM090001/{orgCode}/{docDate1}/{docDate2}/{type} under the org's service
        // URL. Values are concatenated as given, so the dates must already be in the form the
        // service expects.
        String uri = org.getServiceUrl() + "/FDEDMM090001/" + orgCode + "/" + docDate1 + "/" + docDate2 + "/" + type;
        final Request request = new Request.Builder()
                .url(uri)
                .build();

        Call call = client.newCall(request);
        // enqueue runs the call on OkHttp worker threads, so any view work below is posted back
        // with runOnUiThread.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Context context = FDEDMM09001Activity.this;
                        Helper.alert(context, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Helper.body turns the response into a string; when it yields null, this callback
                // stops here.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObj = new JSONObject(responseData);
                            // A missing FDEDMM090001Result array throws JSONException and lands in
                            // the catch. So does any missing or mistyped field read in setAdapter.
                            JSONArray jsonArray = jsonObj.getJSONArray("FDEDMM090001Result");
                            setAdapter(jsonArray);
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Context context = FDEDMM09001Activity.this;
                            Helper.alert(context, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Same request as loadData, but without the dialog, since the swipe indicator shows progress.
     * The indicator is stopped after a parse, a parse error or a network failure.
     */
    public void refreshData(String orgCode, String docDate1, String docDate2) {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        String uri = org.getServiceUrl() + "/FDEDMM090001/" + orgCode + "/" + docDate1 + "/" + docDate2 + "/" + type;
        final Request request = new Request.Builder()
                .url(uri)
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                        Context context = FDEDMM09001Activity.this;
                        Helper.alert(context, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObj = new JSONObject(responseData);
                            JSONArray jsonArray = jsonObj.getJSONArray("FDEDMM090001Result");
                            // Each refresh builds a fresh adapter and recomputes the totals from
                            // the new rows, rather than adding to the old list.
                            setAdapter(jsonArray);
                            swipeContainer.setRefreshing(false);
                        } catch (JSONException e) {
                            swipeContainer.setRefreshing(false);
                            e.printStackTrace();
                            Context context = FDEDMM09001Activity.this;
                            Helper.alert(context, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Turns the result array into Transport rows, sums Round and Fail into the two footer totals,
     * and wires row taps. For example, rows with Round 3, Fail 1 and Round 5, Fail 0 show 8 and 1.
     * A missing or mistyped field throws JSONException, which both callers catch.
     */
    public void setAdapter(JSONArray jsonArray) throws JSONException {
        ListView listview = findViewById(R.id.lv09001);
        final ArrayList<Transport> transports;

        // An empty array sets no adapter, totals or click handler; only the empty view is attached
        // below.
        if (jsonArray.length() > 0) {
            transports = new ArrayList<>();
            int totalQuantity = 0;
            int totalLate = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);

                Date allowDate = Helper.formatDate(jsonObj.getString("AllowDate"));
                String carOwner = jsonObj.getString("CarOwner");
                String carEngName = jsonObj.getString("CarEngName");
                String carLocName = jsonObj.getString("CarLocName");
                String dateMonth = jsonObj.getString("DateMonth");
                int round = jsonObj.getInt("Round");
                int fail = jsonObj.getInt("Fail");

                totalQuantity += round;
                totalLate += fail;
                // The display name is CarEngName only for English; any other language, such as
                // "th", takes CarLocName. All three names are still stored in the Transport.
                String carName = carEngName;
                if (!myLocale.getLanguage().equals("en")) {
                    carName = carLocName;
                }
                transports.add(new Transport(allowDate, carOwner, carEngName, carLocName, carName, dateMonth, round, fail));
            }

            final TextView totalQuantityText = findViewById(R.id.totalQuantityText);
            final TextView totalLateText = findViewById(R.id.totalLateText);
            // The adapter gets the same list the click listener reads, so position i in the list
            // view maps straight to transports.get(i).
            FDEDMM09001Adapter adapter = new FDEDMM09001Adapter(FDEDMM09001Activity.this, R.layout.lv09001_cell, transports, myLocale, type);
            listview.setAdapter(adapter);
            totalQuantityText.setText(Helper.formatNumber(totalQuantity, myLocale));
            totalLateText.setText(Helper.formatNumber(totalLate, myLocale));

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @SuppressLint("SimpleDateFormat")
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // docDate is the row's AllowDate as yyyyMMdd. SuppressLint silences the
                    // warning about a formatter built without an explicit locale.
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                    Transport transport = transports.get(i);
                    Date allowDate = transport.getAllowDate();

                    // org, program and type pass through unchanged, and the tapped Transport
                    // supplies the carrier owner that the next screen queries by.
                    Intent intent = new Intent(FDEDMM09001Activity.this, FDEDMM09002Activity.class);
                    intent.putExtra("org", org);
                    intent.putExtra("docDate", df.format(allowDate));
                    intent.putExtra("program", program);
                    intent.putExtra("transport", transport);
                    intent.putExtra("type", type);
                    startActivity(intent);
                }
            });
        }
        // Runs whether or not rows came back, so the empty view appears whenever the list has no
        // adapter or no items.
        listview.setEmptyView(findViewById(R.id.empty));
    }

    /**
     * Hides the default action bar title and writes the menu name into the custom toolbar_title
     * view instead, then passes that view and text to Helper.setFontThai.
     */
    private void setToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView titleTV = mToolbar.findViewById(R.id.toolbar_title);
        titleTV.setText(program.getMenuName());
        Helper.setFontThai(FDEDMM09001Activity.this, titleTV, program.getMenuName());
    }
}
