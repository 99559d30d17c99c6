/*
 * Shows a per-day cutting summary of issued versus received stock for one org over a date range,
 * with yield percentages and totals. onCreate reads the extras and splits the program's sub-path
 * into five document and area codes. It then loads once through loadData, behind a progress
 * dialog, and lets a swipe gesture reload through refreshData. Both methods send the same GET and
 * hand the result array to setAdapter. setAdapter builds Cutting rows, sorts them newest first,
 * binds the list, fills the totals, and opens FDEDMM04002Activity for a tapped day. A screenshot
 * observer and the locale reapplication follow the same pattern as the other activities.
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
import midedor.oms_swine.adapter.FDEDMM04001Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Cutting;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;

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

public class FDEDMM04001Activity extends AppCompatActivity {

    private ProgressDialog progress;
    private SwipeRefreshLayout swipeContainer;

    private Org org;
    private Menu program;
    private Locale myLocale;
    /**
     * Replaced by setAdapter whenever a non-empty result arrives. The click listener indexes it by
     * list position, so it must stay in the same sorted order the adapter shows.
     */
    ArrayList<Cutting> cuttings;

    /**
     * These default to empty strings. When the sub-path has fewer than five parts, the URL ends
     * with five bare slashes after the end date.
     */
    private String issueDoc = "", returnIssDoc = "", receiveDoc = "", returnRecDoc = "", supplyArea = "";

    private ContentObserver contentObserver =  new ContentObserver(new Handler()) {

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
            if (Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(getApplicationContext(), uri))) {
                // The "_1" suffix tags screenshots taken on this screen.
                Helper.setLogScreenShot(FDEDMM04001Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_1");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm04001);

        myLocale = getResources().getConfiguration().locale;

        // Receive selected item from previous activity
        Bundle data = getIntent().getExtras();
        org = data.getParcelable("org");
        // Declared final so the refresh listener can reuse the same range. The strings are passed
        // unchanged to Helper.getDateString and into the URL.
        final String finalStrDate = data.getString("startDate");
        final String finalEndDate = data.getString("endDate");
        program = data.getParcelable("program");

        setToolbar();

        TextView factoryTitle = findViewById(R.id.factoryTitle);
        TextView dateTitle = findViewById(R.id.dateTitle);

        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName());

        dateTitle.setText(Helper.getDateString(myLocale.getLanguage(), finalStrDate) + " - " + Helper.getDateString(myLocale.getLanguage(), finalEndDate));

        String subPath = program.getSubPath();
        // The sub-path is a comma list that is only used with at least five parts. For example,
        // "A,B,C,D,E" sets issueDoc to A through supplyArea to E. Parts beyond the fifth are
        // ignored, and fewer than five leave all codes empty.
        String subPaths[] = subPath.split(",");
        if(subPaths.length > 4) {
            issueDoc = subPaths[0];
            returnIssDoc = subPaths[1];
            receiveDoc = subPaths[2];
            returnRecDoc = subPaths[3];
            supplyArea = subPaths[4];
        }

        // Must run after the sub-path parsing above, because the URL reads those fields.
        loadData(org.getOrgCode(), finalStrDate, finalEndDate);

        swipeContainer = findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe refresh repeats the initial query with the dates received in the extras.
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
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(contentUri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        settingLocale();
    }

    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        // Setting the public locale field here applies myLocale to the application resources, as
        // setLocale does elsewhere.
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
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
        // Example:
        // serviceUrl/FDEDMM040001Main/org/start/end/issueDoc/returnIssDoc/receiveDoc/returnRecDoc/supplyArea.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM040001Main/" + orgCode + "/" + startDate + "/" + endDate + "/" + issueDoc + "/" + returnIssDoc + "/" + receiveDoc + "/" + returnRecDoc + "/" + supplyArea).build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the spinner is closed and the error alert is shown.
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM04001Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // When Helper.body yields null, the callback returns without parsing or dismissing
                // anything here.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            JSONObject json = new JSONObject(responseData);
                            JSONArray result = json.getJSONArray("FDEDMM040001MainResult");
                            // setAdapter throws JSONException for a missing field, which the catch
                            // below handles by closing the spinner and showing the error alert.
                            setAdapter(result);

                            // Dismissed only after setAdapter finishes without throwing.
                            progress.dismiss();

                        } catch (JSONException e) {
                            progress.dismiss();
                            Helper.alert(FDEDMM04001Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the same request as loadData without a dialog; the swipe indicator stops when the
     * request completes or fails.
     */
    public void refreshData(String orgCode, String startDate, String endDate) {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        // The URL is identical to the one in loadData, so a refresh always replaces the list with
        // the same query's latest data.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM040001Main/" + orgCode + "/" + startDate + "/" + endDate + "/" + issueDoc + "/" + returnIssDoc + "/" + receiveDoc + "/" + returnRecDoc + "/" + supplyArea).build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The swipe indicator is stopped on the UI thread before the alert
                        // appears.
                        swipeContainer.setRefreshing(false);
                        Helper.alert(FDEDMM04001Activity.this, getString(R.string.error1));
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
                            JSONArray result = json.getJSONArray("FDEDMM040001MainResult");
                            // The new result replaces the list and totals. An empty result leaves
                            // the previous rows and totals on screen, because setAdapter only sets
                            // the empty view.
                            setAdapter(result);

                            swipeContainer.setRefreshing(false);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            swipeContainer.setRefreshing(false);
                            Helper.alert(FDEDMM04001Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Must run on the UI thread because it touches views. Any row missing one of the five fields
     * aborts the method with JSONException before the adapter is replaced.
     */
    public void setAdapter(JSONArray result) throws JSONException {
        final ListView lv = findViewById(R.id.lv04001);

        if (result.length() > 0) {

            cuttings = new ArrayList<>();

            // The totals cover every returned row and feed the footer text views and the overall
            // yield.
            int totalIssQty = 0, totalRecQty = 0;
            double totalIssWgh = 0, totalRecWgh = 0;

            for (int i = 0; i < result.length(); i++) {

                JSONObject jsonObject = result.getJSONObject(i);

                String stkDocDate = jsonObject.getString("StkDocDate");
                int issStockQty = jsonObject.getInt("IssStockQty");
                double issStockWgh = jsonObject.getDouble("IssStockWgh");
                int recStockQty = jsonObject.getInt("RecStockQty");
                double recStockWgh = jsonObject.getDouble("RecStockWgh");

                totalIssWgh += issStockWgh;
                totalIssQty += issStockQty;
                totalRecWgh += recStockWgh;
                totalRecQty += recStockQty;

                double yield;
                // Yield is received weight as a percentage of issued weight. Issuing 200.0 and
                // receiving 150.0 gives 75.0. A zero or negative issue weight gives 0 instead of
                // dividing by zero.
                if(issStockWgh > 0)
                    yield = (recStockWgh / issStockWgh) * 100;
                else
                    yield = 0;

                // Helper.formatDate turns the date string into the Date that the sort and the
                // click intent read back through getStkDocDate.
                Cutting cutting = new Cutting(Helper.formatDate(stkDocDate), issStockQty, issStockWgh, recStockQty, recStockWgh, yield);
                cuttings.add(cutting);
            }

            // Comparing the second date to the first gives a descending order, so the most recent
            // day is listed first.
            Collections.sort(cuttings, new Comparator<Cutting>() {
                @Override
                public int compare(Cutting o1, Cutting o2) {
                    Date currDate1 = o1.getStkDocDate();
                    Date currDate2 = o2.getStkDocDate();
                    return currDate2.compareTo(currDate1);
                }
            });

            FDEDMM04001Adapter adapter = new FDEDMM04001Adapter(FDEDMM04001Activity.this, R.layout.lv04001_cell, cuttings, myLocale);
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                    // position indexes the sorted cuttings list, which is the same list the
                    // adapter displays.
                    Date docDate = cuttings.get(position).getStkDocDate();
                    Intent intent;
                    intent = new Intent(FDEDMM04001Activity.this, FDEDMM04002Activity.class);
                    intent.putExtra("org", org);
                    // The next screen receives the day as an eight-digit year, month and day
                    // string with no separators.
                    intent.putExtra("docDate", simpleDateFormat.format(docDate));
                    intent.putExtra("program", program);
                    startActivity(intent);
                }
            });

            TextView totalQuantity1 = findViewById(R.id.totalQuantity1Text);
            totalQuantity1.setText(Helper.formatNumber(totalIssQty, myLocale));

            TextView totalWeight1 = findViewById(R.id.totalWeight1Text);
            totalWeight1.setText(Helper.formatNumber(totalIssWgh, myLocale));

            TextView totalQuantity2 = findViewById(R.id.totalQuantity2Text);
            totalQuantity2.setText(Helper.formatNumber(totalRecQty, myLocale));

            TextView totalWeight2 = findViewById(R.id.totalWeight2Text);
            totalWeight2.setText(Helper.formatNumber(totalRecWgh, myLocale));

            double totalYield;
            // Total yield comes from the summed weights, not from averaging the daily yields. Days
            // of 100→80 and 300→150 give 230/400 = 57.5%, while the average of the daily yields
            // would be 65%.
            if(totalIssWgh > 0)
                totalYield = (totalRecWgh/totalIssWgh)*100;
            else
                totalYield = 0;

            TextView yieldValue = findViewById(R.id.totalYieldText);
            yieldValue.setText(Helper.formatNumber(totalYield, myLocale) + "%");
        }

        // Set empty view if no record
        lv.setEmptyView(findViewById(R.id.empty));
    }

    /**
     * Replaces the default action-bar title with the program's menu name in the custom toolbar
     * title view.
     */
    private void setToolbar() {
        //Toolbar
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView mTitle = mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai(this, mTitle, program.getMenuName());
    }
}
