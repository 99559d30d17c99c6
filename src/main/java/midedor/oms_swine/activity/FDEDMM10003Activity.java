/*
 * Shows the per-farm rows of one plan date inside a week, with their total quantity and weight.
 * onCreate reads the organisation, program, week start, plan and the yyyyMMdd planDate from the
 * intent, fills the week and localized date headers, then calls loadData. loadData queues a GET
 * whose path ends with the week and date, parses each JSON row into a Plan, and binds the rows to
 * FDEDMM10003Adapter. Text for each row is picked from the English or the local fields by the
 * current language. A content observer logs screenshots only between onStart and onStop, tagged
 * with the menu code plus "_3".
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM10003Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Plan;

import java.io.IOException;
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

public class FDEDMM10003Activity extends AppCompatActivity {

    private Locale myLocale;
    private ProgressDialog progress;
    private ListView list;
    private Org org;
    private Menu program;
    private String startWeekDate;

    /**
     * Rebuilt on each reply with at least one row; it stays null when a reply has none.
     */
    ArrayList<Plan> plen;

    //*screenshot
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

            if (Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(getApplicationContext(), uri))) {
                Helper.setLogScreenShot(FDEDMM10003Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_3");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm10003);

        //get lang
        myLocale = getResources().getConfiguration().locale;

        //get param
        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        program = bundle.getParcelable("program");
        startWeekDate = bundle.getString("startWeekDate");
        Plan objPlan = bundle.getParcelable("objPlan");
        // The yyyyMMdd string from the previous screen; it goes unchanged into both the date
        // header and the request path.
        String planDate = bundle.getString("planDate");

        //set data
        TextView factoryTitle = findViewById(R.id.factoryTitle);
        TextView weekTitle = findViewById(R.id.weekTitle);
        TextView dateTitle = findViewById(R.id.dateTitle);

        factoryTitle.setText(org.getOrgName());
        weekTitle.setText(getString(R.string.week) + ": " + objPlan.getPlanWeek());
        // The language code lets Helper give a date string for the current language.
        String dateStr = Helper.getDateString(myLocale.getLanguage(), planDate);
        dateTitle.setText(getString(R.string.date) + ": " + dateStr);
        setToolbar();
        // Runs after the headers and toolbar are set; the week and date are the last two URL path
        // segments.
        loadData(objPlan.getPlanWeek(), planDate);

    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri uriExternal = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(uriExternal, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * Applies the locale read in onCreate to the application resources again after each
     * configuration change this activity receives.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        settingLocale();
    }

    public void settingLocale() {
        Configuration config = new Configuration();
        config.setLocale(myLocale);

        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    /**
     * Shows a spinner, then queues a GET to
     * serviceUrl/FDEDMM100003/orgCode/startWeekDate/subPath/planWeek/planDate. For week 12, the
     * path ends with "/12/" followed by the eight-digit date.
     */
    public void loadData(final int planWeek, final String planDate) {

        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS).build();
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM100003/" + org.getOrgCode() + "/" + startWeekDate + "/" + program.getSubPath() + "/" + planWeek + "/" + planDate)
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Helper.alert(FDEDMM10003Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Handling goes on only when Helper.body returns a string; a null return ends the
                // callback here.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    public void run() {

                        try {
                            // Extract data from json and store into ArrayList as class objects
                            JSONObject json = new JSONObject(responseData);
                            // A missing or non-array key throws JSONException, which dismisses the
                            // dialog and shows the general error.
                            JSONArray arr = json.getJSONArray("FDEDMM100003Result");
                            // Linking with listview
                            list = findViewById(R.id.lv10003);
                            // Totals are written only for a reply with rows; an empty reply leaves
                            // the total views as they were and shows the empty view.
                            if (arr.length() > 0) {
                                plen = new ArrayList<Plan>();
                                // Plain int sums, which wrap around on overflow.
                                int totalQty = 0;
                                int totalWeight = 0;
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject objPlan = arr.getJSONObject(i);
                                    int chickAge = objPlan.getInt("ChickAge");
                                    int chickQty = objPlan.getInt("ChickQty");
                                    int chickWeight = objPlan.getInt("ChickWeight");
                                    Date planDate = Helper.formatDate(objPlan.getString("PlanDate"));
                                    // Inside this loop the locals planWeek and planDate hide
                                    // loadData's parameters, so each Plan gets the week and date
                                    // from its own JSON row.
                                    int planWeek = objPlan.getInt("PlanWeek");
                                    double avgWeight = objPlan.getDouble("AvgWgh");
                                    String cfDescEng = objPlan.getString("CfDescEng");
                                    String cfDescLoc = objPlan.getString("CfDescLoc");
                                    String farmEngName = objPlan.getString("FarmEngName");
                                    String farmLocName = objPlan.getString("FarmLocName");
                                    // For example, rows with quantities 100 and 250 give totalQty
                                    // 350; weights add up the same way.
                                    totalQty += chickQty;
                                    totalWeight += chickWeight;

                                    String cfDesc = "";
                                    String farmName = "";
                                    // Only the language code "en" picks the English fields; every
                                    // other language uses the local description and farm name.
                                    if (myLocale.getLanguage().equals("en")) {
                                        cfDesc = cfDescEng;
                                        farmName = farmEngName;
                                    } else {
                                        cfDesc = cfDescLoc;
                                        farmName = farmLocName;
                                    }
                                    // Both language variants are stored with the chosen one, so
                                    // the row keeps all three values.
                                    Plan plan = new Plan(chickAge, chickQty, chickWeight, planWeek, planDate, avgWeight, cfDescEng, cfDescLoc, cfDesc, farmEngName, farmLocName, farmName);
                                    plen.add(plan);
                                }//* end for

                                // Bind data to adapter
                                FDEDMM10003Adapter adapter = new FDEDMM10003Adapter(FDEDMM10003Activity.this, R.layout.lv10003_cell, plen, myLocale);
                                list.setAdapter(adapter);

                                TextView totalQtyTV = findViewById(R.id.totalQuantityText);
                                TextView totalWeightTV = findViewById(R.id.totalWeightText);

                                // Totals are formatted with the current locale's number rules.
                                totalQtyTV.setText(Helper.formatNumber(totalQty, myLocale));
                                totalWeightTV.setText(Helper.formatNumber(totalWeight, myLocale));
                            }//*end if

                            // Set after every parsed reply, so an empty reply shows the empty
                            // view.
                            View emptyView = findViewById(R.id.empty);
                            list.setEmptyView(emptyView);

                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM10003Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(program.getMenuName());
        Helper.setFontThai(this, toolbar_title, program.getMenuName());
    }
}
