/*
 * Shows lot-level stock aging detail for the single stock balance row chosen on the previous
 * screen. onCreate reads the org, program and selected row from the intent extras, fills the
 * header titles (including a readable aging range), then calls loadData. loadData sends one
 * asynchronous OkHttp GET built from the row's keys, and on the UI thread turns each returned lot
 * into a StockBalance and binds the list to FDEDMM03005Adapter. While the activity is started, a
 * media observer logs screenshots through Helper. The locale captured at creation is reapplied on
 * configuration changes.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM03005Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.StockBalance;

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

public class FDEDMM03005Activity extends AppCompatActivity implements SearchView.OnQueryTextListener{

    private ProgressDialog progress;

    private Typeface font;

    /**
     * Filled with one entry per returned lot inside the response callback, then handed to the
     * adapter as its backing list.
     */
    ArrayList<StockBalance> stockBalances = new ArrayList<>();

    private Org org;
    private Menu program;
    /**
     * Captured once in onCreate. settingLocale reapplies it, and it is passed to the adapter.
     */
    private Locale myLocale;

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the observer
     * callbacks run on the main thread.
     */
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
            // Only media changes whose resolved file path Helper classifies as a screenshot are
            // logged, tagged with the menu code plus the "_5" screen suffix.
            if (Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(getApplicationContext(), uri))) {
                Helper.setLogScreenShot(FDEDMM03005Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_5");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm03005);

        myLocale = getResources().getConfiguration().locale;

        // Receive selected item from previous activity
        Bundle data = getIntent().getExtras();
        // onCreate requires the launching intent to carry "org", "stockBalance" and "program"
        // parcelables; the views below dereference all three.
        org = data.getParcelable("org");
        StockBalance stockBalance = data.getParcelable("stockBalance");

        program = data.getParcelable("program");

        setToolbar();

        TextView factoryTitle = findViewById(R.id.factoryTitle);
        TextView productTitle = findViewById(R.id.productTitle);
        TextView locationTitle = findViewById(R.id.locationTitle);
        TextView ageTitle = findViewById(R.id.ageTitle);

        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName());
        locationTitle.setText(stockBalance.getLocationName());
        Helper.setFontThai(this, locationTitle, stockBalance.getLocationName());

        String startAging = stockBalance.getStartAging();
        String endAging = stockBalance.getEndAging();
        String aging;
        // The start bound is checked first. Start "0" with end "30" gives "<= 30", start "181"
        // with end "99999" gives ">= 181", and start "31" with end "90" gives "31 - 90".
        if (startAging.equals("0"))
            aging = "<= " + endAging;
        else if (endAging.equals("99999")) {
            aging = ">= " + startAging;
        } else
            aging = startAging + " - " + endAging;

        String condition = stockBalance.getAgingCondition();
        // "D" appends the day unit and "M" the month unit. Any other condition, including an empty
        // one, falls through to the year unit.
        if (condition.equals("D")) {
            aging = aging + " " + getString(R.string.day);
        } else if (condition.equals("M")) {
            aging = aging + " " + getString(R.string.month);
        } else {
            aging = aging + " " + getString(R.string.year);
        }

        ageTitle.setText(getString(R.string.aging) + " " + aging);
        productTitle.setText(stockBalance.getProductName());
        Helper.setFontThai(this, productTitle, stockBalance.getProductName());

        // The selected row's location, aging bounds and product code are the keys that narrow the
        // server query down to lot rows.
        loadData(org.getServiceUrl(), org.getOrgCode(), stockBalance.getLocationCode(), stockBalance.getStdAging(), stockBalance.getStartAging(), stockBalance.getEndAging(), stockBalance.getProductCode());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so screenshots are only logged while this
        // screen is visible.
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
        // Reapplies the locale captured at creation, so a configuration change such as rotation
        // keeps the resources in the language the screen started with.
        settingLocale();
    }

    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    public void loadData(String serviceUrl, String orgCode, String locationCode, int stdAging, String startAging, String endAging, String productCode) {

        // A new dialog is created for each call and kept in the field so the asynchronous
        // callbacks can dismiss it.
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        // Each argument becomes one path segment, for example
        // serviceUrl/FDEDMM0300StockAging05/org/loc/stdAging/31/90/product.
        Request request = new Request.Builder()
                .url(serviceUrl + "/FDEDMM0300StockAging05/" + orgCode + "/" + locationCode + "/" + stdAging + "/" + startAging + "/" + endAging + "/" + productCode).build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                // The callback runs off the main thread, so the alert is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM03005Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                // When Helper.body yields null, the callback ends here without parsing or touching
                // the list.
                if (responseData == null) {
                    return;
                }
                // JSON parsing and all view updates happen on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            JSONObject json = new JSONObject(responseData);
                            // A missing result key or a missing field in any row throws
                            // JSONException. The catch block then closes the spinner and shows the
                            // error alert.
                            JSONArray result = json.getJSONArray("FDEDMM0300StockAging05Result");

                            final ListView lv = findViewById(R.id.lv03005);
                            if (result.length() > 0) {

                                for (int i = 0; i < result.length(); i++) {

                                    JSONObject jsonObject = result.getJSONObject(i);

                                    String lotNo = jsonObject.getString("LotNo");
                                    int stockQty = jsonObject.getInt("StockQty");
                                    double stockWgh = jsonObject.getDouble("StockWgh");
                                    String prdAge= jsonObject.getString("Aging");
                                    String condition = jsonObject.getString("AgingCondition");
                                    StockBalance stockBalance = new StockBalance(lotNo, stockQty, stockWgh, prdAge, condition);
                                    stockBalances.add(stockBalance);
                                }

                                TextView agingTitle = findViewById(R.id.agingTitle);
                                // The column header shows the aging condition of the first row
                                // only.
                                String condition = result.getJSONObject(0).getString("AgingCondition");

                                agingTitle.setText(getString(R.string.aging) + " (" + condition + ")");

                                FDEDMM03005Adapter adapter = new FDEDMM03005Adapter (FDEDMM03005Activity.this, R.layout.lv03005_cell, stockBalances, myLocale);
                                lv.setAdapter(adapter);

                            }

                            // Set empty view if no record
                            lv.setEmptyView(findViewById(R.id.empty));

                            // Dismissed once the list is bound, whether or not any rows came back.
                            progress.dismiss();

                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM03005Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }


    private void setToolbar() {
        //Toolbar
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView mTitle = mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai(this, mTitle, program.getMenuName());

    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Both query callbacks return false, so no search filtering is done here.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }
}
