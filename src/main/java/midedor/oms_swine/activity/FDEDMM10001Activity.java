/*
 * Lists weekly plan rows for an org starting from a given week, loaded from the org's web service,
 * and opens a detail screen for a chosen week. onCreate reads the org, the menu and the start week
 * from the intent, then sets the header and toolbar and calls loadData. The asynchronous GET
 * response is parsed on the UI thread into Plan objects, which feed an adapter and a click
 * listener. Rows whose quantity and weight are both zero raise an alert instead of navigating. A
 * media-store observer registered between onStart and onStop logs screenshots for this screen.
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
import midedor.oms_swine.adapter.FDEDMM10001Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Plan;

import java.io.IOException;
import java.text.ParseException;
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

public class FDEDMM10001Activity extends AppCompatActivity {

    private Locale myLocale;
    private ProgressDialog progress;
    private TextView factoryName;
    private Org org;
    private Menu program;
    /**
     * Taken from the intent. It is used both in the request URL and as an extra forwarded to the
     * detail screen.
     */
    private String startWeekDate;
    private ListView list;
    /**
     * Holds the parsed rows. It is replaced on each successful non-empty load.
     */
    ArrayList<Plan> plen;

    /**
     * Built on the main thread, so its Handler delivers onChange there. Only the Uri variant adds
     * behaviour.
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

            //Helper Screen Shot คืออ่านค่าดูว่า Path Uri ตรงกับ path screen shot ที่เราต้องการไหม
            //ถ้าใช่ก็ทำการ save data log
            //ถ้าไม่ใช่ก็ ไม่ต้องทำอะไร
            String path = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            if (Helper.isScreenshotPath(path)) {
                // This screen logs with the suffix "_1", so a menu code "X" is logged as "X_1".
                Helper.setLogScreenShot(FDEDMM10001Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_1");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm10001);
        // Captured before loading, because the adapter receives it to format the rows.
        myLocale = getResources().getConfiguration().locale;

        Bundle intent = getIntent().getExtras();
        org = intent.getParcelable("org");
        program = intent.getParcelable("program");
        // The launching screen must supply the "org", "program" and "startWeekDate" extras.
        // program is also needed for the URL sub path and the toolbar.
        startWeekDate = intent.getString("startWeekDate");

        factoryName = (TextView)findViewById(R.id.factoryTitle);
        factoryName.setText(org.getOrgName());

        // The toolbar is set up first, because loadData only fills the list when the response
        // arrives later.
        setToolbar();
        loadData();
    }

    @Override
    protected void onStart(){
        super.onStart();
        Uri screenshotUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // notifyForDescendants is true, so inserts of single images under the collection are
        // reported too.
        this.getContentResolver().registerContentObserver(screenshotUri, true, contentObserver);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistered in onStop to match onStart, so no screenshot logging happens while the
        // screen is hidden.
        this.getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    /**
     * Forces the application resources back to the locale read in onCreate.
     */
    public void settingLocale() {
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    /**
     * Shows a blocking spinner and then fetches asynchronously. The spinner is dismissed in the
     * failure callback and in each UI-thread outcome of a non-null response.
     */
    public void loadData() {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        // The path is org code, start week and then the menu's sub path, for example
        // <serviceUrl>/FDEDMM100001/<org>/<week>/<subPath>.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM100001/"+ org.getOrgCode() +"/"+startWeekDate+"/"+program.getSubPath())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM10001Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null body ends the callback with no UI update.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                // The views are touched only inside this runnable on the main thread, never on
                // OkHttp's callback thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            JSONArray result = json.getJSONArray("FDEDMM100001Result");
                            // Kept in a field because the click listener reads the adapter back
                            // through it.
                            list = (ListView)findViewById(R.id.lv10001);
                            if(result.length() > 0){
                                plen = new ArrayList<Plan>();
                                for(int i=0; i<result.length(); i++) {
                                    JSONObject obj2 = result.getJSONObject(i);
                                    // Each numeric field must be present and an integer. Otherwise
                                    // a JSONException discards the whole result.
                                    int chickQty = obj2.getInt("ChickQty");
                                    int chickWeight = obj2.getInt("ChickWeight");
                                    int planWeek = obj2.getInt("PlanWeek");
                                    int capacity = obj2.getInt("Capacity");
                                    // Both plan dates pass through formatDate2. A ParseException
                                    // on any row shows error1 and leaves the list without an
                                    // adapter.
                                    Date minPlanDate = Helper.formatDate2(obj2.getString("MinPlanDate"));
                                    Date maxPlanDate = Helper.formatDate2(obj2.getString("MaxPlanDate"));

                                    // Rows are added in response order, and the adapter shows them
                                    // in that order.
                                    Plan pln = new Plan(chickQty, chickWeight, planWeek, capacity, minPlanDate, maxPlanDate);
                                    plen.add(pln);
                                }

                                FDEDMM10001Adapter adapter = new FDEDMM10001Adapter(FDEDMM10001Activity.this, R.layout.lv10001_cell, plen, myLocale);
                                list.setAdapter(adapter);

                                // The listener is attached only when rows exist. An empty result
                                // leaves the list unclickable, with just the empty view.
                                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View v, int position,
                                                            long id) {
                                        // The item is read from the adapter at the tapped
                                        // position, which matches plen because the adapter was
                                        // built from it.
                                        Plan objPln = (Plan) list.getAdapter().getItem(position);
                                        // Both values must be zero for the alert. For example, qty
                                        // 0 with weight 500 still opens the detail screen.
                                        if (objPln.getChickQty() == 0 && objPln.getChickWeight() == 0) {
                                            // show error
                                            Helper.alert(FDEDMM10001Activity.this, getString(R.string.error2));
                                        }else{
                                            // The detail screen receives the same org, program and
                                            // start week along with the tapped Plan, so it can
                                            // build its own request.
                                            Intent intentApp = new Intent(FDEDMM10001Activity.this, FDEDMM10002Activity.class);
                                            intentApp.putExtra("org", org);
                                            intentApp.putExtra("program", program);
                                            intentApp.putExtra("startWeekDate", startWeekDate);
                                            intentApp.putExtra("objPlan", objPln);
                                            startActivity(intentApp);
                                        }
                                    }
                                });
                            }

                            // Set on every successful parse, and shown when there is no adapter or
                            // an empty one.
                            View empty = findViewById(R.id.empty);
                            list.setEmptyView(empty);
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            Helper.alert(FDEDMM10001Activity.this, getString(R.string.error1));
                        } catch (ParseException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM10001Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * The default title is hidden, and the menu name goes into the toolbar's own title view, with
     * Helper applying its font.
     */
    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(program.getMenuName());
        Helper.setFontThai(this, toolbarTitle, program.getMenuName());
    }
}
