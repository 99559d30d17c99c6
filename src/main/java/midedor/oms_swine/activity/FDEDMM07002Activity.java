/*
 * Lists the individual stock rows for one product of one organisation, opened from
 * FDEDMM07001Activity with the "org", "program" and "expire" extras. onCreate shows the org and
 * product names, then loadData requests rows for the org and product codes. On the UI thread each
 * JSON row becomes an Expire carrying production date, location, quantity, weight, aging and lot
 * number. Rows are not merged or sorted; they are shown in response order through
 * FDEDMM07002Adapter. While the screen is started, a MediaStore observer logs screenshots tagged
 * with the menu code plus "_2".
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM07002Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Expire;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;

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

@SuppressWarnings("deprecation")
public class FDEDMM07002Activity extends AppCompatActivity {
    private Locale myLocale;
    private Org org;
    private Menu program;
    /**
     * Holds one Expire per returned row; it is created only when the response contains rows.
     */
    ArrayList<Expire> expires;
    private ListView list;
    private ProgressDialog progress;
    /**
     * Same screenshot watcher as the list screen. It acts only in the two-argument onChange, when
     * the changed URI resolves to a screenshot path.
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
            if (Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(FDEDMM07002Activity.this.getApplicationContext(), uri))) {
                // The "_2" suffix separates this detail screen from the list screen, which logs
                // "_1" for the same menu code.
                Helper.setLogScreenShot(FDEDMM07002Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_2");
            }
        }
    };

    /**
     * All three extras are required. The chosen Expire supplies the product name for the title and
     * the product code for the request.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm07002);
        myLocale = getResources().getConfiguration().locale;

        Bundle extras = getIntent().getExtras();
        org = extras.getParcelable("org");
        program = extras.getParcelable("program");
        Expire expire = extras.getParcelable("expire");

        setToolbar();

        TextView factoryTitle = findViewById(R.id.factoryTitle);
        TextView productTitle = findViewById(R.id.productTitle);
        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName());
        productTitle.setText(expire.getProductName());
        Helper.setFontThai(this, productTitle, expire.getProductName());

        // Runs after the titles are set; this is the only fetch, and nothing in this class reloads
        // it.
        loadData(org.getOrgCode(), expire.getProductCode());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri uriExternal = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Registered in onStart and removed in onStop, so logging happens only while the screen is
        // started.
        this.getContentResolver().registerContentObserver(uriExternal, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.getContentResolver().unregisterContentObserver(contentObserver);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    /**
     * Pushes the locale captured in onCreate back into the application resources after a
     * configuration change.
     */
    public void settingLocale() {
        Configuration configuration = new Configuration();
        configuration.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(configuration, null);
    }

    public void loadData(String orgCode, String productCode) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // Connecting may take up to 120 seconds and reading up to 100 seconds before onFailure
        // runs.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS).build();

        // The org code and the product code form the last two path segments.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM070002/" + orgCode + "/" + productCode)
                .build();

        // The callbacks run on an OkHttp worker thread, so parsing and view work are posted to the
        // UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null body from Helper.body ends the callback with no UI work here.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                FDEDMM07002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            // Rows are read from "FDEDMM070002Result"; a missing key or a field of
                            // the wrong type throws JSONException, which is handled below.
                            JSONArray array = json.getJSONArray("FDEDMM070002Result");
                            list = findViewById(R.id.lv07002);

                            // An empty array leaves the list without an adapter, so only the empty
                            // view appears.
                            if (array.length() > 0) {
                                expires = new ArrayList<Expire>();
                                JSONObject object = null;

                                for (int i = 0; i < array.length(); i++) {
                                    object = array.getJSONObject(i);

                                    // Helper.formatDate2 may throw ParseException; a single
                                    // unparseable date stops the list from being filled and shows
                                    // the error alert.
                                    Date productionDate = Helper.formatDate2(object.getString("ProductionDate"));
                                    String professionCode = object.getString("ProductCode");
                                    String professionNameEng = object.getString("ProductNameEng");
                                    String professionNameLoc = object.getString("ProductNameLoc");
                                    String locationCode = object.getString("LocationCode");
                                    String locationNameEng = object.getString("LocationNameEng");
                                    String locationNameLoc = object.getString("LocationNameLoc");
                                    int stockQty = object.getInt("StockQty");
                                    double stockWgh = object.getDouble("StockWgh");
                                    int aging = object.getInt("Aging");
                                    String agingCondition = object.getString("AgingCondition");
                                    int warningAging = object.getInt("WarningAging");
                                    String lotNo = object.getString("LotNo");

                                    // A language code of "en" selects the English names for both
                                    // product and location; other locales get the local names.
                                    String professionName = (myLocale.getLanguage().equals("en")) ? professionNameEng : professionNameLoc;
                                    String locationName = (myLocale.getLanguage().equals("en")) ? locationNameEng : locationNameLoc;
                                    // Uses the row-level constructor, keeping lot, location and
                                    // production date for each entry.
                                    Expire expire = new Expire(productionDate, professionCode, professionNameEng, professionNameLoc, professionName, locationCode, locationNameEng, locationNameLoc, locationName, stockQty, stockWgh, aging, agingCondition, warningAging, lotNo);
                                    expires.add(expire);
                                }

                                FDEDMM07002Adapter adapter = new FDEDMM07002Adapter(FDEDMM07002Activity.this, R.layout.lv07002_cell, expires, myLocale);
                                list.setAdapter(adapter);
                            }

                            // Set after a successful parse, whether or not an adapter was
                            // attached.
                            View listEmpty = findViewById(R.id.empty);
                            list.setEmptyView(listEmpty);
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM07002Activity.this, getString(R.string.error1));
                        } catch (ParseException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM07002Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Network or timeout failure: the dialog is dismissed and the alert is posted to
                // the UI thread.
                progress.dismiss();
                e.printStackTrace();
                FDEDMM07002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM07002Activity.this, getString(R.string.error1));
                    }
                });
            }
        });
    }

    /**
     * Shows the menu name in the custom toolbar title and hides the default title; program must
     * already be set.
     */
    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);

        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai(this, mTitle, program.getMenuName());
    }
}
