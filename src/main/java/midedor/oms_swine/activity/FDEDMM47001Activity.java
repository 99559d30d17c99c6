/*
 * Fetches one plant's per-product weights for a delivery date and shows them grouped in two lists.
 * loadData requests the rows, and setAdapter, running on the UI thread, groups them by PG2 into
 * summed Estimate groups for the upper list. Tapping a group fills the lower list with that
 * group's products and puts the group's name in the title. A progress dialog covers the single
 * request; a failed request, a failed body read or a JSON error dismisses it and shows an alert.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM47001Adapter;
import midedor.oms_swine.adapter.FDEDMM47002Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Estimate;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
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

/**
 * Stock, production and order weight for the delivery date, per product group 2. Tapping a group
 * lists its products below.
 */
public class FDEDMM47001Activity extends AppCompatActivity {
    /**
     * Taken in onCreate; passed to both adapters for formatting and reapplied by settingLocale.
     */
    private Locale myLocale;
    private Org org;
    private Menu program;
    /**
     * Delivery date extra, used as the URL's date segment and shown through Helper.getDateString,
     * which expects yyyyMMdd.
     */
    private String strDate;
    private ProgressDialog progress;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm47001);
        myLocale = getResources().getConfiguration().locale;

        // The launching intent must carry org, program and startDate; org and program are
        // dereferenced below without checks.
        Bundle extras = getIntent().getExtras();
        org = extras.getParcelable("org");
        program = extras.getParcelable("program");
        strDate = extras.getString("startDate");

        TextView factoryTitle = findViewById(R.id.factoryTitle);
        TextView dateTitle = findViewById(R.id.dateTitle);
        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName());
        dateTitle.setText(getString(R.string.deliveryDate) + " : " + Helper.getDateString(myLocale.getLanguage(), strDate));

        setToolbar();

        // A single request; both lists stay empty until the reply is parsed.
        loadData(org.getOrgCode(), strDate);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Registered with descendants, so each new image row's own URI reaches onChange.
        getContentResolver().registerContentObserver(contentUri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with onStart, so screenshots are logged only while this screen is visible.
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * Although declared after onStart, the field is initialised when the instance is created,
     * before onCreate, so it exists when onStart registers it; its Handler delivers onChange on
     * the main thread.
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
            // Null when MediaStore has no file path for the URI; isScreenshotPath then returns
            // false.
            String filePath = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            if (Helper.isScreenshotPath(filePath)) {
                // The log is tagged with the plant code and the menu code plus "_1".
                Helper.setLogScreenShot(FDEDMM47001Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_1");
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Restores the locale captured in onCreate after a configuration change this activity
        // handles itself.
        settingLocale();
    }

    /**
     * Sets both the JVM default locale and the application resources to myLocale, so later string
     * lookups use it.
     */
    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    /**
     * Sends GET {serviceUrl}/FDEDMM470001/{orgCode}/{deliveryDate}; the FDEDMM470001Result array
     * goes to setAdapter on the UI thread.
     */
    public void loadData(String orgCode, String deliveryDate) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // A new client is built for each call, allowing 120 s to connect and 100 s per read.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM470001/" + orgCode + "/" + deliveryDate)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Called on an OkHttp thread, so the alert is posted to the UI thread.
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM47001Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // If reading the body fails, Helper.body has already run onFailure (dismiss and
                // alert), so this only returns.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject reader = new JSONObject(responseData);
                            JSONArray dataList = reader.getJSONArray("FDEDMM470001Result");
                            // A JSONException from any row skips both setAdapter's work and the
                            // dismiss here, and lands in the catch, which dismisses instead.
                            setAdapter(dataList);
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM47001Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * One row per product; the rows are gathered into their product group 2, in the order the groups
     * first appear, and each group's weights are the sums of its products.
     */
    public void setAdapter(JSONArray dataList) throws JSONException {
        ListView lv47001 = findViewById(R.id.lv47001);

        if (dataList.length() > 0) {
            // LinkedHashMaps keep groups in first-appearance order; mapProduct holds each group's
            // products and mapGroup holds the group's first row.
            LinkedHashMap<String, ArrayList<Estimate>> mapProduct = new LinkedHashMap<>();
            LinkedHashMap<String, JSONObject> mapGroup = new LinkedHashMap<>();

            for (int i = 0; i < dataList.length(); i++) {
                JSONObject obj = dataList.getJSONObject(i);
                // Rows with equal PG2 text share a group wherever they appear, e.g. rows A1, B1,
                // A2 give group A with A1 and A2, then group B with B1.
                String pg2 = obj.getString("PG2");

                // Each row needs these keys, with numeric weights; a missing or non-numeric value
                // throws JSONException, and nothing is shown.
                Estimate product = new Estimate(obj.getString("ProductCode"), obj.getString("ProductName"),
                        obj.getDouble("OrderWgh"), obj.getDouble("ProductionWgh"), obj.getDouble("StockWgh"));

                if (!mapProduct.containsKey(pg2)) {
                    mapProduct.put(pg2, new ArrayList<Estimate>());
                    // Only a group's first row is kept, so its PG2Name and StockDocDate stand for
                    // the whole group even if later rows differ.
                    mapGroup.put(pg2, obj);
                }
                mapProduct.get(pg2).add(product);
            }

            final ArrayList<Estimate> estimateList = new ArrayList<>();
            for (String pg2 : mapProduct.keySet()) {
                // A group's weights are plain sums of its products, e.g. order weights 10.5 and
                // 4.5 give 15.0.
                double orderWgh = 0, productionWgh = 0, stockWgh = 0;
                for (Estimate product : mapProduct.get(pg2)) {
                    orderWgh += product.getOrderWgh();
                    productionWgh += product.getProductionWgh();
                    stockWgh += product.getStockWgh();
                }
                JSONObject first = mapGroup.get(pg2);
                // StockDocDate is in the /Date(ms+zone)/ form that Helper.formatDate reads.
                Date stockDocDate = Helper.formatDate(first.getString("StockDocDate"));

                Estimate group = new Estimate(pg2, first.getString("PG2Name"), orderWgh, productionWgh, stockDocDate, stockWgh);
                // The group keeps its own product list, which is copied into the lower list's
                // adapter when the group is tapped.
                group.setEstimateList(mapProduct.get(pg2));
                estimateList.add(group);
            }

            FDEDMM47001Adapter adapter = new FDEDMM47001Adapter(this, R.layout.lv47001_cell, estimateList, myLocale);
            lv47001.setAdapter(adapter);

            // Position i indexes estimateList, the same list and order the upper adapter was built
            // from.
            lv47001.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Estimate group = estimateList.get(i);
                    TextView groupTitle = findViewById(R.id.groupTitle);
                    groupTitle.setText(group.getPG2Name());

                    ListView lv47002 = findViewById(R.id.lv47002);
                    // Each tap replaces the lower list with a fresh adapter over a copy of the
                    // group's products.
                    lv47002.setAdapter(new FDEDMM47002Adapter(FDEDMM47001Activity.this, R.layout.lv47002_cell,
                            new ArrayList<Estimate>(group.getEstimateList()), myLocale));
                }
            });
        } else {
            // With no rows the upper list shows the empty view, and the lower list and group title
            // are left untouched.
            lv47001.setEmptyView(findViewById(R.id.empty));
        }
    }

    private void setToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Hides the built-in title so that only toolbar_title shows the menu name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = mToolbar.findViewById(R.id.toolbar_title);
        title.setText(program.getMenuName());
        Helper.setFontThai(this, title, program.getMenuName());
    }
}
