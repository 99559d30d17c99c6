/*
 * Shows the daily plans of one chosen week as a list and opens a day's detail screen on tap.
 * onCreate reads the organisation, program, week start and chosen plan from the intent, fills the
 * headers and toolbar, then calls loadData. loadData queues one HTTP GET and parses the JSON reply
 * on the UI thread into Plan rows for FDEDMM10002Adapter. A row with a non-zero quantity or weight
 * starts FDEDMM10003Activity with the same extras plus its date. pendingCall links onDestroy to
 * the callbacks: cancelling it makes both callbacks stop before they touch the dialog or views.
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
import midedor.oms_swine.adapter.FDEDMM10002Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Plan;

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

public class FDEDMM10002Activity extends AppCompatActivity {

    private Locale myLocale;
    private ProgressDialog progress;
    /**
     * Holds the queued request so onDestroy can cancel it; the callbacks test isCanceled on this
     * call before doing UI work.
     */
    private Call pendingCall;
    private ListView list;
    private Org org;
    private Menu program;
    private String startWeekDate;

    /**
     * Rebuilt on each reply with at least one row; it stays null if every reply so far was empty.
     */
    ArrayList<Plan> plen;

    /**
     * Registered in onStart and removed in onStop, so screenshots are logged only while the screen
     * is visible. When the changed image's file path counts as a screenshot path, the log is
     * tagged with the menu code plus "_2".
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

            if (Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(getApplicationContext(), uri))) {
                Helper.setLogScreenShot(FDEDMM10002Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_2");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm10002);

        //get lang
        myLocale = getResources().getConfiguration().locale;

        //get param
        Bundle bundle = getIntent().getExtras();
        // getExtras returns null when the intent has no extras, which fails here; org, program,
        // startWeekDate and objPlan are all dereferenced later without null checks.
        org = bundle.getParcelable("org");
        program = bundle.getParcelable("program");
        startWeekDate = bundle.getString("startWeekDate");
        Plan objPlan = bundle.getParcelable("objPlan");

        //set data
        TextView factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        TextView weekTitle = (TextView) findViewById(R.id.weekTitle);
        factoryTitle.setText(org.getOrgName());
        // A plan week of 12 shows as the week string, then ": 12".
        weekTitle.setText(getString(R.string.week) + ": " + objPlan.getPlanWeek());

        setToolbar();
        // The same week number becomes the last path segment of the request URL.
        loadData(objPlan.getPlanWeek());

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

    @Override
    protected void onDestroy() {
        // Stops a request still running when the activity is destroyed, so its callbacks return
        // early.
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        super.onDestroy();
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
     * Shows a spinner dialog, then queues a GET with a 120 s connect timeout and a 100 s read
     * timeout. The path is serviceUrl/FDEDMM100002/orgCode/startWeekDate/subPath/planWeek, so week
     * 12 ends the URL with "/12".
     */
    public void loadData(final int planWeek) {

        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS).build();
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM100002/" + org.getOrgCode() + "/" + startWeekDate + "/" + program.getSubPath() + "/" + planWeek)
                .build();
        pendingCall = client.newCall(request);
        pendingCall.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call comes from onDestroy, so no dialog or alert is shown for it.
                if (call.isCanceled()) return;
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Helper.alert(FDEDMM10002Activity.this, getString(R.string.error1));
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
                        // Checked again on the UI thread, because onDestroy can cancel the call
                        // after this runnable was posted.
                        if (call.isCanceled()) return;

                        try {
                            // Extract data from json and store into ArrayList as class objects
                            JSONObject json = new JSONObject(responseData);
                            // A missing or non-array key throws JSONException and leads to the
                            // error alert below.
                            JSONArray arr = json.getJSONArray("FDEDMM100002Result");
                            // Linking with listview
                            list = findViewById(R.id.lv10002);
                            // With an empty array, no adapter is set, so the list shows the empty
                            // view set below.
                            if (arr.length() > 0) {
                                plen = new ArrayList<Plan>();
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject objPlan = arr.getJSONObject(i);
                                    int chickQty = objPlan.getInt("ChickQty");
                                    int chickWeight = objPlan.getInt("ChickWeight");
                                    Date planDate = Helper.formatDate(objPlan.getString("PlanDate"));
                                    int capacity = objPlan.getInt("Capacity");

                                    // Each row takes the requested planWeek, not a week from the
                                    // JSON.
                                    Plan plan = new Plan(chickQty, chickWeight, planWeek, planDate, capacity);
                                    plen.add(plan);
                                }//* end for

                                // Bind data to adapter
                                FDEDMM10002Adapter adapter = new FDEDMM10002Adapter(FDEDMM10002Activity.this, R.layout.lv10002_cell, plen, myLocale);
                                list.setAdapter(adapter);

                                // Formats each row's date as an eight-digit year, month and day
                                // string for the next screen.
                                final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                        Plan objPlan = (Plan) list.getAdapter().getItem(position);
                                        // Only rows where both quantity and weight are 0 are
                                        // blocked; a row with quantity 0 and a non-zero weight
                                        // still opens the detail screen.
                                        if (objPlan.getChickQty() == 0 && objPlan.getChickWeight() == 0) {
                                            Helper.alert(FDEDMM10002Activity.this, getString(R.string.error2));
                                        } else {
                                            Intent intent = new Intent(FDEDMM10002Activity.this, FDEDMM10003Activity.class);
                                            intent.putExtra("org", org);
                                            intent.putExtra("program", program);
                                            intent.putExtra("startWeekDate", startWeekDate);
                                            intent.putExtra("objPlan", objPlan);
                                            // FDEDMM10003Activity puts this string into its
                                            // request URL and shows it as the date header.
                                            intent.putExtra("planDate", sdf.format(objPlan.getPlanDate()));
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }//*end if

                            // Set after every parsed reply, including empty ones, so an empty list
                            // shows the empty view.
                            View emptyView = findViewById(R.id.empty);
                            list.setEmptyView(emptyView);
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM10002Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Hides the default action bar title and shows the menu name in the toolbar's own TextView
     * instead.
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
