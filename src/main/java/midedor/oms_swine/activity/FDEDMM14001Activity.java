/*
 * Loads stock balances for the organisations passed in and shows them in a two-tab pager. onCreate
 * reads the "program", "orgList", "date" and "user" extras, shows or hides the document date, and
 * calls loadData when there is at least one organisation. loadData groups the organisations by
 * service URL and posts one request per URL. Each response is parsed on the UI thread into
 * StockBalanceInEx rows appended to listStock. Once the group is notified, the pager is built with
 * two fragments, and the public getters expose the loaded list and extras. Between onStart and
 * onStop, a content observer logs each screenshot against the first organisation.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.CustomViewPager;
import midedor.oms_swine.custom.DispatchGroup;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.custom.ViewPagerAdapter;
import midedor.oms_swine.fragments.FDEDMM140011Fragment;
import midedor.oms_swine.fragments.FDEDMM140012Fragment;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.StockBalanceInEx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FDEDMM14001Activity extends AppCompatActivity {

    private Locale myLocale;
    private Menu program;
    private String userId;
    private ArrayList<Org> orgList = new ArrayList<>();
    /**
     * Replaced with an empty list at the start of each loadData, then filled by the response
     * callbacks.
     */
    private ArrayList<StockBalanceInEx> listStock = new ArrayList<>();
    private ProgressDialog progress;
    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * An empty string means no date: the date row is hidden and the request leaves out stkDocDate.
     */
    private String docDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm14001);

        myLocale = getResources().getConfiguration().locale;

        Bundle bundle = getIntent().getExtras();

        this.program = bundle.getParcelable("program");
        this.orgList = bundle.getParcelableArrayList("orgList");
        this.docDate = bundle.getString("date");
        this.userId = bundle.getString("user");

        TextView txtDocDate = (TextView) findViewById(R.id.documentDateText);

        // docDate must be non-null here, because equals is called on it directly.
        if(this.docDate.equals("")){
            TextView lineText = (TextView) findViewById(R.id.line);
            lineText.setVisibility(View.GONE);
            txtDocDate.setVisibility(View.GONE);
        }
        else {
            txtDocDate.setText(Helper.getDateString(myLocale.getLanguage(), this.docDate));
        }

        this.setToolbar();

        // With an empty list no request is made, no progress dialog appears and the pager is never
        // set up.
        if(this.orgList.size()>0){
            this.loadData();
        }

    }

    //region Statement: Screenshot capture detection
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {

        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }

        // Resolves the changed media URI to a file path, and only for screenshot paths logs an
        // entry with the first organisation's code and the menu code plus "_1"; nothing is logged
        // while orgList is empty.
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            String filePath = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            if(Helper.isScreenshotPath(filePath)) {
                if(orgList.size() > 0) {
                    Helper.setLogScreenShot(FDEDMM14001Activity.this, program.getAuthenService(), orgList.get(0).getOrgCode(), program.getMenuCode() + "_1");
                }
            }
        }
    };

    protected void onStart() {
        super.onStart();
        // Passing true also reports changes to URIs under the external images table, not only the
        // table URI itself.
        Uri imageTable = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(imageTable,true,contentObserver);
    }

    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so screenshots are only seen while the activity
        // is visible.
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    //endregion

    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        this.settingLocale();
    }

    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    private void setToolbar() {
        //region Set up Navigation bar
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView textView = mToolbar.findViewById(R.id.toolbar_title);
        textView.setText(this.program.getMenuName());
        Helper.setFontThai(this, textView,this.program.getMenuName());
        //endregion
    }

    public void loadData() {
        // Shown before any request is sent, and dismissed only in the runnable handed to
        // group.notify.
        this.progress = new ProgressDialog(this);
        this.progress.setMessage("Please wait...");
        this.progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progress.setIndeterminate(true);
        this.progress.show();

        DispatchGroup group = new DispatchGroup();

        // Organisations that share a service URL go into one request; for example P1 and P2 at URL
        // X plus P3 at URL Y give two requests.
        Map<String, List<Org>> groupBy = this.orgList.stream().collect(Collectors.groupingBy(Org::getServiceUrl));

        this.listStock = new ArrayList<>();

        //region OK HTTP
        for(String key: groupBy.keySet()) {

            List<Org> orgs = groupBy.get(key);
            // Entered once per URL before its request is queued; the callbacks call leave on the
            // UI thread.
            group.enter();

            Org org = orgs.get(0);
            String url = org.getServiceUrl() + "/FDEDMM1400StockBalance01";

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            // A new client is built for each URL group, each with 120-second connect, write and
            // read timeouts.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            JSONObject json = null;

            try {

                String plantList = "";
                String addComma = "";

                // Builds a comma-separated list of quoted codes; for example P1 and P2 give
                // 'P1','P2'.
                for(int i = 0;i<orgs.size();i++){
                    plantList += addComma;
                    plantList += "'" + orgs.get(i).getOrgCode() + "'";
                    addComma = ",";
                }

                if(this.docDate.equals("")) {
                    // org.json accepts single-quoted strings, so this text parses into a
                    // ListOrgCode array of the codes.
                    String reqData = "{'ListOrgCode':[" + plantList + "]}";
                    json = new JSONObject(reqData);
                }
                else {
                    // The date is inserted without quotes, so the parser reads it as a bare value,
                    // such as a number, rather than as a string.
                    String reqData = "{'ListOrgCode':[" + plantList + "], 'stkDocDate':" + this.docDate + "}";
                    json = new JSONObject(reqData);
                }


            } catch (JSONException e) {
                e.printStackTrace();
                Helper.alert(FDEDMM14001Activity.this, getString(R.string.error1));
            }

            RequestBody body = RequestBody.create(JSON, json.toString());
            Request request = new Request.Builder().url(url).post(body).build();
            // The call runs asynchronously, and its callbacks arrive off the UI thread, so both
            // paths switch to the UI thread before touching listStock or the group.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    FDEDMM14001Activity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On a network failure the user sees an alert and this URL's group
                            // entry is left, so the other URLs can still complete.
                            Helper.alert(FDEDMM14001Activity.this, getString(R.string.error1));
                            group.leave();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // When Helper.body returns null, this callback stops without parsing.
                    final String responseData = Helper.body(call, response, this);
                    if (responseData == null) {
                        return;
                    }
                    FDEDMM14001Activity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                JSONObject obj = new JSONObject(responseData);
                                JSONArray object = obj.getJSONArray("FDEDMM1400StockBalance01Result");

                                if(object.length()>0) {

                                    // The id counts rows with a non-empty plant code within this
                                    // one response, starting at 1.
                                    // It restarts for each service URL, so ids can repeat across
                                    // groups.
                                    int id = 0;

                                    for(int i =0;i < object.length();i++) {

                                        JSONObject jsonObject = object.getJSONObject(i);
                                        String plantCode = jsonObject.getString("PlantCode");

                                        String plantName = "";

                                        // The plant name is looked up only among this group's
                                        // organisations; a code with no match keeps an empty name.
                                        for(int j =0;j < orgs.size();j++) {

                                            if (plantCode.equals(orgs.get(j).getOrgCode())) {
                                                plantName = orgs.get(j).getOrgName();
                                                break;
                                            }
                                        }

                                        int stockQty = jsonObject.getInt("StockQty");
                                        double stockWgh = jsonObject.getDouble("StockWgh");
                                        String prodCat = jsonObject.getString("ProductCategory");
                                        String prodCatName = jsonObject.getString("ProductCategory_Name");
                                        double stockTarget = jsonObject.getDouble("StockTarget");
                                        // The target from the response is scaled by 1000; for
                                        // example 2.5 becomes 2500.0.
                                        stockTarget = stockTarget * 1000;
                                        String warehouseType = jsonObject.getString("WarehouseType");

                                        if(!plantCode.equals("")){
                                            id += 1;
                                        }

                                        StockBalanceInEx stock = new StockBalanceInEx(plantCode,plantName,stockQty,stockWgh,prodCat,prodCatName,stockTarget, warehouseType, id);

                                        // Rows from every URL group are appended to the same list
                                        // in the order the responses arrive.
                                        listStock.add(stock);
                                    }

                                }

                                // Leaves the group after parsing, including when the result array
                                // is empty; the catch below also leaves after a parse error.
                                group.leave();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                group.leave();
                            }
                        }
                    });
                }
            });
        }
        //endregion

        group.notify(new Runnable() {
            @Override
            public void run() {

                // Runs from group.notify after every URL was entered; it builds the pager and
                // tabs, then dismisses the progress dialog shown at the top of loadData.
                viewPager = (CustomViewPager) findViewById(R.id.viewpager);
                viewPager.setPagingEnabled(true);
                setupViewPager(viewPager);

                tabLayout = (TabLayout) findViewById(R.id.tabs);
                // Fixed mode with fill gravity spreads the two tabs evenly across the full width.
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                tabLayout.setupWithViewPager(viewPager);

                FDEDMM14001Activity.this.progress.dismiss();
            }
        });
    }

    //region Statement: ViewPager
    private void setupViewPager(CustomViewPager viewPager) {
        // Tab order follows the order of addFragment: the warehouse-type fragment first, then the
        // process-type fragment.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FDEDMM140011Fragment(), getString(R.string.warehouse_type));
        adapter.addFragment(new FDEDMM140012Fragment(), getString(R.string.process_type));
        viewPager.setAdapter(adapter);
    }
    //endregion

    //region GETTER

    public Locale getMyLocale() {
        return myLocale;
    }

    /**
     * Returns the activity's own list rather than a copy, so callers see the rows the response
     * callbacks add.
     */
    public ArrayList<StockBalanceInEx> getListStock() {
        return listStock;
    }

    public ArrayList<Org> getOrgList() {
        return orgList;
    }

    /**
     * Returns the value of the "user" extra read in onCreate.
     */
    public String getUserId_2() {
        return userId;
    }

    public Menu getProgram() {
        return program;
    }

    public String getDocDate() { return docDate; }

    //endregion
}
