/*
 * Shows one farm's poultry plans for a document date, grouped by house, with a summary row heading
 * each house. onCreate reads the org, program, plan and date from the launching intent's extras,
 * fills the header and toolbar, then calls loadData. loadData fetches the plans asynchronously
 * with OkHttp and builds the list on the UI thread. While the activity is started, a content
 * observer on external images logs screenshots under the program's menu code with the suffix "_2".
 * The locale captured at creation is reapplied on every configuration change and decides whether
 * English or local farm and house names are shown.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM08002Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.PoultryPlan;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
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

public class FDEDMM08021Activity extends AppCompatActivity {
    private Menu program;
    private Org org;
    /**
     * Language captured once in onCreate; settingLocale reapplies it, and the row parser compares
     * its language with "en" to pick name variants.
     */
    private Locale myLocale;
    /**
     * Spinner created and shown by loadData; the callbacks dismiss it once the list is built or an
     * error alert is raised.
     */
    private ProgressDialog progress;
    private Toolbar mToolbar;

    /**
     * Plan handed in by the caller; only its farm name (for the header) and farm code (for the
     * request URL) are read here.
     */
    private PoultryPlan objPlan = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm08002);

        Configuration config = getResources().getConfiguration();
        // System Language
        myLocale = config.locale;

        // All four extras must be present: org, program and poultryPlan are dereferenced below,
        // and docDate is both displayed and sent to the server.
        Bundle extras = getIntent().getExtras();
        org = extras.getParcelable("org");
        program = extras.getParcelable("program");
        objPlan = extras.getParcelable("poultryPlan");

        String docDate = extras.getString("docDate");

        TextView factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        TextView dateTitle = (TextView) findViewById(R.id.dateTitle);
        TextView farmTitle = (TextView) findViewById(R.id.farmTitle);

        // The layout is shared with a weight variant; this screen keeps the weight row hidden.
        LinearLayout weightRow = (LinearLayout) findViewById(R.id.weightRow);
        weightRow.setVisibility(View.GONE);

        factoryTitle.setText(org.getOrgName());
        dateTitle.setText(docDate);
        farmTitle.setText(this.getString(R.string.farm) + ": " + objPlan.getFarmName());

        setToolbar();

        // Slashes are stripped so the displayed date travels as a single URL path segment instead
        // of splitting into several.
        loadData(docDate.toString().replace("/", ""));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // register
        Uri uriExternal = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Descendants are included, so a change to any item under external images reports here;
        // pairing this with onStop limits screenshot logging to the time the activity is visible.
        getContentResolver().registerContentObserver(uriExternal, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // unregister
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * Built during field initialisation on the main thread, so new Handler() binds to the main
     * looper and onChange runs there.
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

            // Resolves the changed URI to a file path; only a path that Helper.isScreenshotPath
            // accepts leads to a log entry tagged with the menu code plus "_2".
            String path = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            boolean isScreenshot = Helper.isScreenshotPath(path);
            if (isScreenshot) {
                Helper.setLogScreenShot(FDEDMM08021Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_2");
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplying the locale captured in onCreate keeps the application's resources in that
        // language after rotation or a system language change.
        settingLocale();
    }

    public void settingLocale() {
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    /**
     * Returns at once after queuing the request; the spinner stays up until one of the callbacks
     * ends it. The argument is the slash-free date built in onCreate.
     */
    public void loadData(String docDate) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // A new client per load, with a 120-second connect timeout and a 100-second read timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS) // connect timeout
                .readTimeout(100, TimeUnit.SECONDS) // socket timeout
                .build();

        // The path is serviceUrl/FDEDMM0800021/orgCode/date/farmCode.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM0800021/" + org.getOrgCode() + "/" + docDate + "/" + objPlan.getFarmCode())
                .build();
        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                progress.dismiss();
                e.printStackTrace();
                FDEDMM08021Activity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Helper.alert(FDEDMM08021Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // A null from Helper.body ends handling here, leaving the list untouched.
                final String myResponse = Helper.body(call, response, this);
                if (myResponse == null) {
                    return;
                }
                // Parsing and list building are posted to the UI thread because they create the
                // adapter and touch views.
                FDEDMM08021Activity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Any missing key, in the wrapper or in any row, throws JSONException;
                            // the whole list is then abandoned and an error alert is shown.
                            JSONArray arrJsonObj = new JSONObject(myResponse).getJSONArray("FDEDMM0800021Result");
                            ListView lv = (ListView) findViewById(R.id.lv08002);

                            // An empty array sets no adapter, so only the empty view registered
                            // below is shown.
                            if (arrJsonObj.length() > 0) {
                                ArrayList<PoultryPlan> rows = new ArrayList<>();
                                List<List<PoultryPlan>> objPlans = new ArrayList<List<PoultryPlan>>();
                                List<PoultryPlan> o = new ArrayList<PoultryPlan>();

                                // group consecutive plans by house code
                                String curHouseCode = "";
                                // curHouseCode starts empty, and the stIndex > 0 guard stops the
                                // first row from closing an empty group. Only consecutive rows are
                                // grouped: house codes A, A, B, A give groups [A, A], [B], [A].
                                for (int stIndex = 0; stIndex < arrJsonObj.length(); stIndex++) {
                                    JSONObject jsonObj = arrJsonObj.getJSONObject(stIndex);

                                    Date planDate = Helper.formatDate(jsonObj.getString("PlanDate"));
                                    String farmCode = jsonObj.getString("FarmCode");
                                    String farmEngName = jsonObj.getString("FarmEngName");
                                    String farmLocName = jsonObj.getString("FarmLocName");
                                    int chickAge = jsonObj.getInt("ChickAge");
                                    int chickQty = jsonObj.getInt("ChickQty");
                                    double chickWeight = jsonObj.getDouble("ChickWeight");

                                    String queueTime = jsonObj.getString("QueueTime");

                                    String houseCode = jsonObj.getString("HouseCode");
                                    String houseEngName = jsonObj.getString("HouseEngName");
                                    String houseLocName = jsonObj.getString("HouseLocName");
                                    String carLicense = jsonObj.getString("CarLicense");

                                    // English names when the captured language is "en", local
                                    // names otherwise; both variants are still stored in the plan
                                    // for the adapter.
                                    String farmName = farmEngName;
                                    String houseName = houseEngName;
                                    if (!myLocale.getLanguage().equals("en")) {
                                        farmName = farmLocName;
                                        houseName = houseLocName;
                                    }

                                    PoultryPlan objR = new PoultryPlan(
                                            chickAge, chickQty, chickWeight,
                                            planDate,
                                            farmCode, farmEngName, farmLocName, farmName,
                                            queueTime, houseCode, houseEngName, houseLocName, houseName, carLicense);

                                    if (stIndex > 0) {
                                        if (!curHouseCode.equals(houseCode)) {
                                            objPlans.add(o);
                                            o = new ArrayList<PoultryPlan>();
                                        }
                                    }

                                    o.add(objR);
                                    curHouseCode = houseCode;
                                }
                                // Closes the last open group, which the loop itself never adds.
                                objPlans.add(o);

                                // each house gets a summary row (total qty, max age and weight) before its plans
                                for (int i = 0; i < objPlans.size(); i++) {
                                    for (int j = 0; j < objPlans.get(i).size(); j++) {
                                        PoultryPlan r = objPlans.get(i).get(j);
                                        // The summary is a new PoultryPlan taking the house fields
                                        // of the group's first plan, with age, qty and weight
                                        // overwritten below. It is added just before that first
                                        // plan, so each group reads summary, plan, plan, and so
                                        // on.
                                        if (j == 0) {
                                            r = new PoultryPlan(
                                                    objPlans.get(i).get(j).getChickAge(),
                                                    objPlans.get(i).get(j).getChickQty(),
                                                    objPlans.get(i).get(j).getChickWeight(),
                                                    objPlans.get(i).get(j).getHouseCode(), objPlans.get(i).get(j).getHouseEngName(), objPlans.get(i).get(j).getHouseLocName(),
                                                    objPlans.get(i).get(j).getHouseName());

                                            // Totals start at zero, so a group whose ages or
                                            // weights are all zero or negative reports zero.
                                            // Example: qty 100 and 50, age 30 and 32, weight 1.8
                                            // and 2.1 give a summary of qty 150, age 32 and weight
                                            // 2.1.
                                            double chickWeight = 0.0;
                                            int chickQty = 0;
                                            int chickAge = 0;
                                            for (PoultryPlan p : objPlans.get(i)) {
                                                chickQty += p.getChickQty();
                                                if (p.getChickAge() > chickAge)
                                                    chickAge = p.getChickAge();
                                                if (p.getChickWeight() > chickWeight)
                                                    chickWeight = p.getChickWeight();
                                            }
                                            r.setChickAge(chickAge);
                                            r.setChickQty(chickQty);
                                            r.setChickWeight(chickWeight);
                                            rows.add(r);
                                        }
                                        // Every parsed plan is added after any summary, so the
                                        // plans keep the server's order.
                                        rows.add(objPlans.get(i).get(j));
                                    }
                                }

                                lv.setAdapter(new FDEDMM08002Adapter(FDEDMM08021Activity.this, R.layout.lv08002_cell, rows, myLocale));
                            }
                            // Set on every successful parse, whether or not rows were found.
                            lv.setEmptyView(findViewById(R.id.empty));
                            progress.dismiss();
                        }
                        catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM08021Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Hides the action bar's default title and shows the program's menu name in the toolbar's own
     * title view, styled through Helper.setFontThai.
     */
    private void setToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // getting the actionbar
        ActionBar actionBar = getSupportActionBar();
        // setting action bar properties
        actionBar.setDisplayShowTitleEnabled(false);

        TextView mTitleTextView = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mTitleTextView.setText(program.getMenuName());
        Helper.setFontThai(FDEDMM08021Activity.this, mTitleTextView, program.getMenuName());
    }
}
