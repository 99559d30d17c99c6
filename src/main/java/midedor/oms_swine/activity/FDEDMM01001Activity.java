/*
 * Shows the daily swine quantity and weight for one plant over a date range, with totals, and
 * opens a per-day detail screen when a row is tapped. onCreate reads org, program and the start
 * and end dates from the intent, sets the headers and loads the list. A swipe gesture repeats the
 * same GET through refreshData. Both load paths parse FDEDMM010001Result and pass it to
 * setAdapter, which builds the rows and totals. While the activity is started, a media observer
 * logs screenshots through Helper.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM01001Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Swine;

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

public class FDEDMM01001Activity extends AppCompatActivity {

    private ProgressDialog progress;
    private SwipeRefreshLayout swipeContainer;
    private Locale myLocale;
    private Org org;
    private Menu program;

    /**
     * Watches the external images collection while the activity is started. When Helper recognises
     * a new image's path as a screenshot, it is reported to the program's AuthenService with the
     * plant code and the menu code suffixed "_1".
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
            // org and program are both set in onCreate, before onStart registers this observer, so
            // they are already filled when a change arrives.
            String filePath = Helper.getFilePathFromContentResolver(FDEDMM01001Activity.this.getApplicationContext(), uri);
            if (Helper.isScreenshotPath(filePath)) {
                Helper.setLogScreenShot(FDEDMM01001Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_1");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm01001);
        // Captured once. It is used for the date headers and for number formatting in setAdapter,
        // and settingLocale restores it on configuration changes.
        myLocale = getResources().getConfiguration().locale;

        Bundle b = getIntent().getExtras();
        org = b.getParcelable("org");
        // startDate and endDate go unchanged into the request URL. For the header,
        // Helper.getDateString first converts them for the current language.
        final String finalStrDate = b.getString("startDate");
        final String finalEndDate = b.getString("endDate");
        program = b.getParcelable("program");

        TextView factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        TextView dateTitle = (TextView) findViewById(R.id.dateTitle);

        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName());
        String strDate = Helper.getDateString(myLocale.getLanguage(), finalStrDate);
        String endDate = Helper.getDateString(myLocale.getLanguage(), finalEndDate);
        dateTitle.setText(strDate + " - " + endDate);

        setToolbar();
        // The first load runs here with the progress dialog. Swipes on the listener attached below
        // reload through refreshData.
        loadData(org.getOrgCode(), finalStrDate, finalEndDate);

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(org.getOrgCode(), finalStrDate, finalEndDate);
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
        // Registered in onStart and removed in onStop, so screenshots are logged only between
        // those two calls. The true flag also reports changes under descendant URIs.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                true, contentObserver);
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
        // Sets both the JVM default locale and the application resources' locale back to the
        // locale captured in onCreate.
        Locale.setDefault(myLocale);
        Configuration newConfig = new Configuration();
        newConfig.locale=myLocale;
        getApplicationContext().getResources().updateConfiguration(newConfig, null);
    }

    public void loadData(String orgCode, String startDate, String endDate) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        // Sends a GET to the org's service URL with the path
        // /FDEDMM010001/{orgCode}/{startDate}/{endDate}. The values are inserted exactly as
        // received.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM010001/" + orgCode + "/" + startDate + "/" + endDate)
                .build();

        // The callbacks run off the main thread, so parsing and setAdapter are posted to the UI
        // thread because setAdapter touches views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                FDEDMM01001Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM01001Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                FDEDMM01001Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            // getJSONArray throws when the key is missing or is not an array.
                            // Control then goes to the catch, which shows the generic error.
                            JSONArray arr = json.getJSONArray("FDEDMM010001Result");
                            // setAdapter runs before the dialog is dismissed. If it throws on a
                            // malformed row, the catch still dismisses the dialog.
                            setAdapter(arr);
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM01001Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Same request as loadData but without the progress dialog. The swipe indicator is cleared
     * once the call finishes, whether or not it succeeds.
     */
    public void refreshData(String orgCode, String startDate, String endDate) {
        // Uses the same timeouts and URL as loadData, so a refresh requests the same range for the
        // same plant.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM010001/" + orgCode + "/" + startDate + "/" + endDate)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                FDEDMM01001Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                        Helper.alert(FDEDMM01001Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                FDEDMM01001Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            JSONArray arr = json.getJSONArray("FDEDMM010001Result");
                            setAdapter(arr);
                            swipeContainer.setRefreshing(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            swipeContainer.setRefreshing(false);
                            Helper.alert(FDEDMM01001Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the list and the three totals from the result array in one pass. It throws
     * JSONException if a row lacks DocumentDate, SwineQty or SwineWgh, or holds a value of the
     * wrong type.
     */
    public void setAdapter(JSONArray array) throws JSONException {
        final ListView lv = (ListView) findViewById(R.id.lv01001);
        // With an empty array, no adapter or totals are set. Only the empty view below is
        // attached, and it appears when the list has no items.
        if(array.length() > 0) {
            int totalQty = 0;
            double totalWgh = 0.00, totalAvg = 0.00;
            final ArrayList<Swine> swines = new ArrayList<Swine>();
            for (int i=0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                String docuDate = json.getString("DocumentDate");
                int swineQty = json.getInt("SwineQty");
                // Totals are summed from the rows before sorting, so the sort order does not
                // affect them.
                totalQty += swineQty;
                double swineWgh = json.getDouble("SwineWgh");
                totalWgh += swineWgh;
                // Helper.formatDate converts DocumentDate into the Date that getDocumentDate
                // returns for sorting and for the click handler.
                swines.add(new Swine(Helper.formatDate(docuDate), swineQty, swineWgh));
            }
            // Compares u2 to u1, so rows are sorted with the newest date first.
            Collections.sort(swines, new Comparator<Swine>() {
                @Override
                public int compare(Swine u1, Swine u2) {
                    return u2.getDocumentDate().compareTo(u1.getDocumentDate());
                }
            });

            TextView totalQuantityText = (TextView) findViewById(R.id.totalQuantityText);
            TextView totalWeightText = (TextView) findViewById(R.id.totalWeightText);
            TextView totalAvgText = (TextView) findViewById(R.id.totalAvgText);

            lv.setAdapter(new FDEDMM01001Adapter(this, R.layout.lv01001_cell, swines, myLocale));
            // Example: quantities 10, 20 and 30 with weights 1000, 2100 and 2900 give totalQty 60,
            // totalWgh 6000 and an average weight per head of 6000 / 60 = 100.
            totalQuantityText.setText(Helper.formatNumber(totalQty, myLocale));
            totalWeightText.setText(Helper.formatNumber2(totalWgh, myLocale));
            // The average is computed only when the total quantity is positive. At 0 it stays 0.00
            // instead of dividing by zero.
            if (totalQty > 0) {
                totalAvg = totalWgh/totalQty;
            }
            totalAvgText.setText(Helper.formatNumber(totalAvg, myLocale));

            // position indexes the sorted swines list, which is the same list the adapter
            // displays, so the tapped row maps to its Swine.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The detail screen receives the day as yyyyMMdd, along with the same org and
                    // program.
                    SimpleDateFormat sdfm = new SimpleDateFormat("yyyyMMdd");
                    Swine swine = swines.get(position);
                    Date docDate = swine.getDocumentDate();
                    String documentDate = sdfm.format(docDate);

                    Intent intent = new Intent(FDEDMM01001Activity.this, FDEDMM01002Activity.class);
                    intent.putExtra("org", org);
                    intent.putExtra("docDate", documentDate);
                    intent.putExtra("program", program);
                    startActivity(intent);
                }
            });
        }
        // The empty view is attached on every call, including after a non-empty load.
        lv.setEmptyView(findViewById(R.id.empty));
    }

    private void setToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbar_title = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(program.getMenuName());
        Helper.setFontThai(this, toolbar_title, program.getMenuName());
    }
}
