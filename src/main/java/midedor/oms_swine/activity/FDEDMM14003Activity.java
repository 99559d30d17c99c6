/*
 * Shows a stock balance breakdown for one organization, warehouse type and product category, all
 * taken from the launching intent's extras. onCreate fills the header labels, then loadDataRM
 * fetches the "/1" series, and only after that response parses does loadDataFG fetch the "/3"
 * series. The two requests therefore run one after the other and share the pendingCall field and
 * the progress dialog. setData appends parsed rows to listRM or listFG and, on the second pass,
 * builds a two-tab pager. A media content observer logs screenshots taken while the screen is
 * started.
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
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.custom.ViewPagerAdapter;
import midedor.oms_swine.fragments.FDEDMM14003Fragment;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.StockBalanceInEx;

import java.io.IOException;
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

public class FDEDMM14003Activity extends AppCompatActivity {

    /**
     * Supplies the warehouse type and product category used both for the header text and for the
     * request URLs.
     */
    private StockBalanceInEx objStock;
    /**
     * tab decides which header line comes first. An empty docDate hides the date label and leaves
     * the date segment off both URLs; docDate must not be null, since equals is called on it.
     */
    private String tab, docDate;
    /**
     * One dialog spans both requests: it is shown in loadDataRM and dismissed only after the FG
     * result is parsed or on any error.
     */
    private ProgressDialog progress;
    /**
     * Holds whichever request is in flight; loadDataFG overwrites it, so onDestroy always cancels
     * the latest call.
     */
    private Call pendingCall;
    private Locale myLocale;
    private TabLayout tabLayout;
    /**
     * Filled only by setData and never cleared, so each load appends to whatever is already there.
     */
    private ArrayList<StockBalanceInEx> listRM = new ArrayList<>(), listFG = new ArrayList<>();
    private Org org;
    private Menu program;
    private CustomViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm14003);

        // The locale is captured at creation. It drives date formatting and the choice of English
        // or local group names, and settingLocale restores it.
        myLocale = getResources().getConfiguration().locale;

        Bundle b = getIntent().getExtras();
        program = b.getParcelable("program");
        org = b.getParcelable("org");
        objStock = b.getParcelable("stock");
        tab = b.getString("tab");
        docDate = b.getString("date");

        TextView factoryTitle = (TextView)findViewById(R.id.factoryTitle);
        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this,factoryTitle,org.getOrgName());

        TextView documentDateText = (TextView)findViewById(R.id.documentDateText);
        // An empty date string means no document date was chosen, so the label is removed from
        // layout instead of showing an empty value.
        if(docDate.equals("")) {
            documentDateText.setVisibility(View.GONE);
        } else {
            documentDateText.setText(Helper.getDateString(myLocale.getLanguage(),docDate));
        }

        String warehouse = "";
        String wType = objStock.getWarehouseType();
        // Any warehouse type other than "IN" is labeled as ex.
        if(wType.equals("IN")) {
            warehouse = getString(R.string.stock_in);
        } else {
            warehouse = getString(R.string.stock_ex);
        }

        String process = "";
        String pType = objStock.getProductCat();
        // "C" maps to chill and "F" to frozen; every other category, including an empty one, falls
        // to freezing.
        switch (pType) {
            case "C":
                process = getString(R.string.chill);
                break;
            case "F":
                process = getString(R.string.frozen);
                break;
            default:
                process = getString(R.string.freezing);
                break;
        }

        TextView warehouseTitle = (TextView)findViewById(R.id.warehouseTitle);
        TextView processTypeTitle = (TextView) findViewById(R.id.processTypeTitle);

        // With tab "warehouse" the warehouse type is on the first line; any other value swaps the
        // two lines, showing process type first.
        if(tab.equals("warehouse")) {
            warehouseTitle.setText(getString(R.string.warehouse_type) + " : " + warehouse);
            processTypeTitle.setText(getString(R.string.process_type) + " : " + process);
        } else {
            warehouseTitle.setText(getString(R.string.process_type) + " : " + process);
            processTypeTitle.setText(getString(R.string.warehouse_type) + " : " + warehouse);
        }

        setToolbar();
        // Starts the RM-then-FG request chain; the tabs appear only when the chain completes.
        loadDataRM();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Registered in onStart and removed in onStop, so screenshots are logged only while the
        // screen is visible. Passing true also delivers notifications for individual image URIs
        // under the collection.
        Uri contenturi = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(contenturi, true, contentObserver);
    }
    @Override
    protected void onStop(){
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    protected void onDestroy() {
        // Cancelling makes both callbacks see isCanceled and return, so no dialog or view of a
        // destroyed activity is touched.
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        super.onDestroy();
    }

    // Logs a screenshot taken while this screen is shown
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
        public void onChange(boolean selfChange, Uri uri)  {
            super.onChange(selfChange, uri);

            String filePath = Helper.getFilePathFromContentResolver(FDEDMM14003Activity.this.getApplicationContext(), uri);
            boolean scrsht = Helper.isScreenshotPath(filePath);
            if(scrsht){
                Helper.setLogScreenShot(FDEDMM14003Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode()+"_3");

            }

        }

    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the captured locale after a configuration change so the screen keeps the
        // language it started with.
        settingLocale();
    };
    public void settingLocale() {
        // Sets both the JVM default and the application resources, so Locale-dependent formatting
        // and string lookup agree.
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    private void setToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView mToolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(program.getMenuName());
        Helper.setFontThai(this, mToolbarTitle, program.getMenuName());
    }

    private void loadDataRM() {
        // The dialog is created and shown here only; loadDataFG reuses it without showing it
        // again.
        progress = new ProgressDialog(FDEDMM14003Activity.this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // For example, org code A, type IN and category C give
        // <base>/FDEDMM1400StockBalance03/A/IN/C/1, plus /<date> when a date is set; "/1" rows go
        // to listRM, and loadDataFG asks for "/3".
        String serviceUrl = org.getServiceUrl() + "/FDEDMM1400StockBalance03/" + org.getOrgCode() + "/" + objStock.getWarehouseType() + "/" + objStock.getProductCat() + "/1";
        if(!docDate.equals("")) {
            serviceUrl += "/" + docDate;
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(serviceUrl)
                .build();

        pendingCall = client.newCall(request);
        pendingCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call also fails; returning early keeps the destroyed activity's
                // dialog and alerts untouched.
                if (call.isCanceled()) return;
                progress.dismiss();
                e.printStackTrace();
                FDEDMM14003Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM14003Activity.this,getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null body ends the callback with no further UI work here.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                FDEDMM14003Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread, because cancellation can happen between
                        // the network callback and this Runnable.
                        if (call.isCanceled()) return;
                        try {
                            JSONObject json = new JSONObject(responseData);
                            JSONArray arrays = json.getJSONArray("FDEDMM1400StockBalance03Result");
                            setData(arrays,true);
                            // FG is requested only after RM rows parsed, so the dialog stays up
                            // across both; a JSON error stops the chain before FG.
                            loadDataFG();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM14003Activity.this,getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    private void loadDataFG() {
        // Same request as for RM except for the trailing "/3"; its rows fill listFG and trigger
        // the tab setup.
        String serviceUrl = org.getServiceUrl() + "/FDEDMM1400StockBalance03/" + org.getOrgCode() + "/" + objStock.getWarehouseType() + "/" + objStock.getProductCat()   + "/3";
        if(!docDate.equals("")) {
            serviceUrl += "/" + docDate;
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(serviceUrl)
                .build();

        pendingCall = client.newCall(request);
        pendingCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) return;
                progress.dismiss();
                e.printStackTrace();
                FDEDMM14003Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM14003Activity.this,getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                FDEDMM14003Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (call.isCanceled()) return;
                        try {
                            JSONObject json = new JSONObject(responseData);
                            JSONArray arrays = json.getJSONArray("FDEDMM1400StockBalance03Result");
                            setData(arrays,false);
                            // The only success path that dismisses the dialog, after the tabs have
                            // been built.
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM14003Activity.this,getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Each element must carry every key read below; a missing key throws JSONException to the
     * caller's catch, and rows already appended stay in the list.
     */
    private void setData(JSONArray arrays,boolean rmStatus) throws JSONException {

        for (int i = 0; i < arrays.length(); i++) {
            JSONObject local = arrays.getJSONObject(i);
            int qty = local.getInt("StockQty");
            double wgh = local.getDouble("StockWgh");
            String processType = local.getString("ProcessType");
            String productCat = local.getString("ProductCategory");
            String warehouseType = local.getString("WarehouseType");
            String productGroup = local.getString("ProductGroup");
            String productGroupEng = local.getString("ProductGroupNameEng");
            String productGroupLoc = local.getString("ProductGroupNameLoc");

            // Language "en" picks ProductGroupNameEng; any other language, e.g. "th", picks
            // ProductGroupNameLoc.
            String groupName = myLocale.getLanguage().equals("en") ? productGroupEng : productGroupLoc;

            StockBalanceInEx getLocal = new StockBalanceInEx(qty, wgh, productCat, warehouseType, processType, productGroup,groupName);

            if(rmStatus) {
                listRM.add(getLocal);
            } else {
                listFG.add(getLocal);
            }

        }

        // The tabs are built once the FG list, loaded after RM, has arrived
        if(!rmStatus) {
            viewPager = (CustomViewPager) findViewById(R.id.viewpager);
            viewPager.setPagingEnabled(false);
            setupViewPager(viewPager);

            tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setupWithViewPager(viewPager);
        }

    }

    private void setupViewPager(CustomViewPager viewPager) {
        // Both tabs use the same fragment class and differ only by the "tab" argument, RM or FG.
        FDEDMM14003Fragment RMFragment = new FDEDMM14003Fragment();
        Bundle b1 = new Bundle();
        b1.putString("tab", "RM");
        RMFragment.setArguments(b1);

        FDEDMM14003Fragment FGFragment = new FDEDMM14003Fragment();
        Bundle b2 = new Bundle();
        b2.putString("tab", "FG");
        FGFragment.setArguments(b2);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Adding RM before FG makes RM the first tab.
        adapter.addFragment(RMFragment, getString(R.string.rm));
        adapter.addFragment(FGFragment, getString(R.string.fg));

        viewPager.setAdapter(adapter);
    }

    /**
     * These accessors return the activity's own locale and lists as they are, not copies.
     */
    public Locale getMyLocale() {
        return myLocale;
    }

    public ArrayList<StockBalanceInEx> getListRM() {
        return listRM;
    }

    public ArrayList<StockBalanceInEx> getListFG() {
        return listFG;
    }
}
