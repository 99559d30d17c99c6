/*
 * Lists the products in one aging band of one location. FDEDMM03003Activity passes org, program
 * and the band's StockBalance, which carries location, start and end aging, aging condition and
 * standard age. onCreate shows the band range and unit in a header, then loadData fetches the
 * band's products over HTTP. The parsed rows fill a list that a SearchView filters as the user
 * types. Tapping a row sends it, with the band bounds and standard age, to FDEDMM03005Activity.
 * While visible, screenshots are logged with the menu code plus "_4".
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
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM03004Adapter;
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

public class FDEDMM03004Activity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    private ProgressDialog progress;
    private Org org;
    private StockBalance stockBalance;
    private Menu program;
    private Locale myLocale;
    private ListView list;
    private SearchView mSearchView;
    /**
     * Rows from the reply, which back the adapter the filter and item clicks work through.
     */
    ArrayList<StockBalance> stockBalances = new ArrayList<>();

    /**
     * Active only between onStart and onStop. It logs changed media whose path passes
     * Helper.isScreenshotPath, using org and program set in onCreate.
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
                Helper.setLogScreenShot(FDEDMM03004Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_4");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm03004);
        // Captured once. The name language and settingLocale both depend on it.
        myLocale = getResources().getConfiguration().locale;

        // All three extras must be present; they are used without null checks.
        Bundle extras = getIntent().getExtras();
        org = extras.getParcelable("org");
        stockBalance = extras.getParcelable("stockBalance");
        program = extras.getParcelable("program");

        setToolbar();

        TextView factoryTitle = findViewById(R.id.factoryTitle);
        TextView locationTitle = findViewById(R.id.locationTitle);
        TextView ageTitle = findViewById(R.id.ageTitle);

        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName());
        locationTitle.setText(stockBalance.getLocationName());
        Helper.setFontThai(this, locationTitle, stockBalance.getLocationName());

        // Builds the band label. Start "0" gives "<= end", end "99999" gives ">= start", and
        // anything else gives "start - end". Examples: "0"/"30" becomes "<= 30" and "31"/"60"
        // becomes "31 - 60". The start check runs first, so "0"/"99999" shows "<= 99999".
        String startAging = stockBalance.getStartAging();
        String endAging = stockBalance.getEndAging();
        String ageDisplay;
        if (startAging.equals("0")) {
            ageDisplay = "<= " + endAging;
        } else if (endAging.equals("99999")) {
            ageDisplay = ">= " + startAging;
        } else {
            ageDisplay = startAging + " - " + endAging;
        }

        // Day for "D", month for "M", year for anything else. A null condition would throw here.
        String agingCondition = stockBalance.getAgingCondition();
        if (agingCondition.equals("D")) {
            ageDisplay += " " + getString(R.string.day);
        } else if (agingCondition.equals("M")) {
            ageDisplay += " " + getString(R.string.month);
        } else {
            ageDisplay += " " + getString(R.string.year);
        }
        String customAgingTitle = getString(R.string.aging) + " " + ageDisplay;
        ageTitle.setText(customAgingTitle);

        // Only looked up here. Its listener is attached in setupSearchView after the reply
        // arrives, because onQueryTextChange reads list, which is assigned only in the response
        // handler.
        mSearchView = findViewById(R.id.searcView03004);

        // The band bounds travel as strings and become path segments as they are.
        loadData(org.getOrgCode(), stockBalance.getLocationCode(), stockBalance.getStartAging(), stockBalance.getEndAging());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri screenshotUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(screenshotUri, true, contentObserver);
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

    /**
     * Besides the application resources, this also sets the JVM default locale. That changes any
     * later default-locale formatting in the process.
     */
    public void settingLocale() {
        Locale locale = myLocale;
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.setLocale(locale);
        getApplicationContext().getResources().updateConfiguration(configuration, null);
    }

    /**
     * Shows a spinner, then issues GET
     * {serviceUrl}/FDEDMM0300StockAging04/{orgCode}/{locationCode}/{stdAging}/{startAging}/{endAging}.
     * stdAging comes from the field. Parsing and view updates are posted to the main thread from
     * the OkHttp callback.
     */
    public void loadData(String orgCode, String locationCode, String startAging, String endAging) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS).build();

        Request request = new Request.Builder().url(org.getServiceUrl() + "/FDEDMM0300StockAging04/" + orgCode + "/" + locationCode + "/" + stockBalance.getStdAging() + "/" + startAging + "/" + endAging).build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM03004Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null from Helper.body ends the callback here with no further UI work in this
                // method.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                FDEDMM03004Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final JSONObject jsonObject = new JSONObject(responseData);
                            // A missing array key or field throws JSONException. The catch then
                            // dismisses the spinner and shows error1.
                            JSONArray resultData = jsonObject.getJSONArray("FDEDMM0300StockAging04Result");

                            list = findViewById(R.id.lv03004);

                            if (resultData.length() > 0) {
                                for (int i = 0; i < resultData.length(); i++) {
                                    JSONObject cell = resultData.getJSONObject(i);
                                    String locationCode = cell.getString("LocationCode");
                                    String locationNameEng = cell.getString("LocationNameEng");
                                    String locationNameLoc = cell.getString("LocationNameLoc");
                                    String productCode = cell.getString("ProductCode");
                                    String productNameEng = cell.getString("ProductNameEng");
                                    String productNameLoc = cell.getString("ProductNameLoc");
                                    int stockQty = cell.getInt("StockQty");
                                    double stockWgh = cell.getDouble("StockWgh");

                                    // "en" picks the English location and product names; any other
                                    // language picks the local ones.
                                    String locationName = "";
                                    String productName = "";
                                    if (myLocale.getLanguage().equals("en")) {
                                        locationName = locationNameEng;
                                        productName = productNameEng;
                                    } else {
                                        locationName = locationNameLoc;
                                        productName = productNameLoc;
                                    }

                                    // The local stockBalance shadows the field. Each product row
                                    // copies the band's condition and bounds from the field, so
                                    // every row carries the band it came from.
                                    StockBalance stockBalance = new StockBalance(locationCode, locationNameEng, locationNameLoc, locationName, productCode, productNameEng, productNameLoc, productName, stockQty, stockWgh);
                                    stockBalance.setAgingCondition(FDEDMM03004Activity.this.stockBalance.getAgingCondition());
                                    stockBalance.setStartAging(FDEDMM03004Activity.this.stockBalance.getStartAging());
                                    stockBalance.setEndAging(FDEDMM03004Activity.this.stockBalance.getEndAging());
                                    stockBalances.add(stockBalance);
                                }

                                FDEDMM03004Adapter lv03004Adapter = new FDEDMM03004Adapter(FDEDMM03004Activity.this, R.layout.lv03004_cell, stockBalances, myLocale);

                                list.setAdapter(lv03004Adapter);

                                list.setTextFilterEnabled(true);

                                // Must run after list is assigned and its adapter set. The search
                                // listener then calls list. With zero rows this is skipped and the
                                // search box has no listener.
                                setupSearchView();

                                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Sets start, end and standard age on the tapped row
                                        // before it goes to FDEDMM03005Activity in the
                                        // "stockBalance" extra, so the next screen gets the full
                                        // band context.
                                        StockBalance stockBalance = (StockBalance) list.getAdapter().getItem(position);
                                        stockBalance.setStartAging(FDEDMM03004Activity.this.stockBalance.getStartAging());
                                        stockBalance.setEndAging(FDEDMM03004Activity.this.stockBalance.getEndAging());
                                        stockBalance.setStdAging(FDEDMM03004Activity.this.stockBalance.getStdAging());
                                        Intent intent = new Intent(FDEDMM03004Activity.this, FDEDMM03005Activity.class);
                                        intent.putExtra("org", org);
                                        intent.putExtra("stockBalance", stockBalance);
                                        intent.putExtra("program", program);
                                        startActivity(intent);
                                    }
                                });
                            }

                            // Shown when the list has no adapter or an empty one, which includes
                            // the zero-row case.
                            View empty = findViewById(R.id.empty);
                            list.setEmptyView(empty);
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM03004Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView header = toolbar.findViewById(R.id.toolbar_title);
        header.setText(program.getMenuName());
        Helper.setFontThai(this, header, program.getMenuName());
    }

    /**
     * Keeps the search field expanded, routes its text to this activity and adds a submit button.
     */
    private void setupSearchView() {
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(true);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (TextUtils.isEmpty(newText)) {
            list.clearTextFilter();
        } else {
            list.setFilterText(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

}
