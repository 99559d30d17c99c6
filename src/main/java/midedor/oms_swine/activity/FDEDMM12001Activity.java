/*
 * Lists freeze stock rows for one org over a start and end date, fetched from the org's service
 * URL. onCreate reads the org, program and date range from the intent, takes docType from the
 * program's sub-path, then starts loadData under a modal spinner. Pull-to-refresh calls
 * refreshData, which sends the same request but reports progress with the swipe indicator. Both
 * routes parse the same JSON array and rebuild the list through setAdapter. Tapping a row opens
 * FDEDMM12002Activity with the org, program, chosen row and its date. Screenshots seen while the
 * activity is started are logged with the menu code plus "_1".
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import midedor.oms_swine.adapter.FDEDMM12001Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Freeze;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;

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

public class FDEDMM12001Activity extends AppCompatActivity {

    private Org org;
    private Menu program;
    /**
     * Rebuilt from scratch on every non-empty response. After an empty response it keeps the
     * previous rows, but the list no longer shows them.
     */
    ArrayList<Freeze> freezes;
    private ListView list;
    private SwipeRefreshLayout swipeContainer;
    private ProgressDialog progress;
    private Locale myLocale;
    /**
     * This value is the last path segment of each request. It stays empty unless the program's
     * sub-path yields a first item, and an empty value leaves the URL ending in a slash.
     */
    private String docType = "";

    /**
     * Runs its callbacks on the Handler made during construction, that is, on the activity's
     * creating thread.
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
            // Only paths Helper treats as screenshots are logged. The "_1" suffix marks entries
            // from this list screen.
            if (Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(getApplicationContext(), uri))) {
                Helper.setLogScreenShot(FDEDMM12001Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_1");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm12001);

        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        // The locale is captured here so settingLocale can reapply it, and so dates and the row
        // adapter are formatted in this language.
        myLocale = conf.locale;

        Bundle b = this.getIntent().getExtras();
        org = b.getParcelable("org");
        program = b.getParcelable("program");
        // The two date strings are sent into the URL exactly as received, and only reformatted for
        // the title.
        final String finalStrDate = b.getString("startDate");
        final String finalEndDate = b.getString("endDate");


        setToolbar();

        TextView tvtitle = (TextView) findViewById(R.id.factoryTitle);
        tvtitle.setText(org.getOrgName());
        Helper.setFontThai(this, tvtitle, org.getOrgName());

        TextView tvDate = (TextView) findViewById(R.id.dateTitle);
        tvDate.setText(Helper.getDateString(myLocale.getLanguage(), finalStrDate) + " - " + Helper.getDateString(myLocale.getLanguage(), finalEndDate));

        // The first comma-separated item becomes docType. "A,B" gives "A", and an empty sub-path
        // splits to one empty item, leaving "". A lone "," splits to zero items, so the length
        // check skips the assignment and docType keeps its initial "".
        String[] subPaths = program.getSubPath().split(",");
        if (subPaths.length > 0)
            docType = subPaths[0];

        // docType must be set before this call, because loadData builds the URL from it.
        loadData(org.getOrgCode(), finalStrDate, finalEndDate);

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // The refresh listener reuses the org and the final date strings captured in onCreate, so
        // a refresh always asks for the original range.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(org.getOrgCode(), finalStrDate, finalEndDate);

            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(imagesUri, true, contentObserver);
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


    public void settingLocale() {
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(config, null);
    }


    public void loadData(String orgCode, final String startDate, final String endDate) {
        // A new spinner dialog is created and shown on each call, and the response callbacks
        // dismiss it.
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // A new client is built per call, with a 120-second connect timeout and a 100-second read
        // timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        // The request path is serviceUrl/FDEDMM120001/orgCode/startDate/endDate/docType, with each
        // part inserted as given.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM120001/" + orgCode + "/" + startDate + "/" + endDate + "/" + docType)
                .build();
        Call call = client.newCall(request);
        // enqueue returns at once and invokes the callback on a background thread, so every view
        // change below goes through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM12001Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // If Helper.body returns null, handling stops here with no parsing and no alert.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            // The body must be a JSON object holding the array
                            // "FDEDMM120001Result". A missing key or bad JSON raises JSONException
                            // and shows the error1 alert.
                            JSONArray pers = json.getJSONArray("FDEDMM120001Result");
                            setAdapter(pers);
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM12001Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the same request as loadData without a modal dialog. The swipe indicator is cleared
     * after success, a JSON error or a network failure.
     */
    public void refreshData(String orgCode, final String startDate, final String endDate) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM120001/" + orgCode + "/" + startDate + "/" + endDate + "/" + docType)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Setting refreshing false here stops the pull indicator even though no
                        // data arrived.
                        swipeContainer.setRefreshing(false);
                        Helper.alert(FDEDMM12001Activity.this, getString(R.string.error1));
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
                            JSONObject json = new JSONObject(responseData);
                            JSONArray pers = json.getJSONArray("FDEDMM120001Result");
                            setAdapter(pers);
                            swipeContainer.setRefreshing(false);
                        } catch (JSONException e) {
                            swipeContainer.setRefreshing(false);
                            e.printStackTrace();
                            Helper.alert(FDEDMM12001Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Every field is required: getString, getInt and getDouble throw JSONException when a field is
     * missing or not convertible, so one bad row aborts the whole list and the caller shows the
     * error alert. An empty array clears the list's adapter here.
     */
    private void setAdapter(JSONArray result) throws JSONException {
        // The view is looked up again on every call; the item click listener reads it later to get
        // the adapter.
        list = (ListView) findViewById(R.id.lv12001);
        if (result.length() > 0) {
            freezes = new ArrayList<>();
            for (int i = 0; i < result.length(); i++) {
                JSONObject json = result.getJSONObject(i);
                // Each row must supply a StkDocDate string that Helper.formatDate converts to a
                // Date, plus quantity, weight, capacity and key-condition fields.
                Date StkDocDate = Helper.formatDate(json.getString("StkDocDate"));
                int StockQty = json.getInt("StockQty");
                double StockWgh = json.getDouble("StockWgh");
                int FreezeCapacity = json.getInt("FreezeCapacity");
                String KeyCondition = json.getString("KeyCondition");

                Freeze freeze = new Freeze(StkDocDate, StockQty, StockWgh, FreezeCapacity, KeyCondition);
                freezes.add(freeze);
            }

            // The adapter receives the saved locale so rows are rendered in the screen's language.
            FDEDMM12001Adapter adapter = new FDEDMM12001Adapter(FDEDMM12001Activity.this, R.layout.lv12001_cell, freezes, myLocale);
            list.setAdapter(adapter);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos,
                                        long id) {
                    // The row date is written back as eight digits, year then month then day, for
                    // the next screen's docDate extra.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                    // The row comes from the adapter at the tapped position, the same object added
                    // to freezes at that index.
                    Freeze item = (Freeze) list.getAdapter().getItem(pos);
                    Date stkDocDate = item.getStkDocDate();

                    Intent intent = new Intent(FDEDMM12001Activity.this, FDEDMM12002Activity.class);
                    intent.putExtra("org", org);
                    intent.putExtra("freeze", item);
                    intent.putExtra("program", program);
                    intent.putExtra("docDate", dateFormat.format(stkDocDate));
                    startActivity(intent);

                }
            });
        } else {
            // Clearing the adapter removes rows left over from an earlier non-empty response.
            list.setAdapter(null);
        }

        // The empty view is attached after either branch, so a zero-length array shows R.id.empty
        // in place of the list.
        View emptyView = findViewById(R.id.empty);
        list.setEmptyView(emptyView);
    }

    /**
     * The toolbar hides the default title and shows the program's menu name in its own TextView,
     * with a font applied by Helper.
     */
    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(program.getMenuName());
        Helper.setFontThai(this, toolbar_title, program.getMenuName());
    }


}
