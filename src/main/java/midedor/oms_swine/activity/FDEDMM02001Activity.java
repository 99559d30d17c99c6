/*
 * Shows per-day swine processing figures for one organisation and date range, fetched as JSON from
 * the organisation's service, with a totals row of weight-based yield percentages. onCreate reads
 * org, program and the two dates from the intent, hides optional rows by flags in the program's
 * subPath and calls loadData; swiping calls refreshData on the same URL. Both callbacks hop to the
 * UI thread and pass the parsed array to setAdapter, which builds Swine rows, sorts them newest
 * first and fills the totals. Tapping a row opens FDEDMM02002Activity for that day; a media
 * observer logs screenshots while the screen is started.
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
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM02001Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Swine;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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

public class FDEDMM02001Activity extends AppCompatActivity {
    /**
     * Menu entry that launched this screen; its subPath carries comma-separated flags, and its
     * menu code and name feed the screenshot log and the toolbar title.
     */
    private Menu program;
    /**
     * Organisation whose name is shown, whose code is the factory path segment and whose service
     * URL is the request base.
     */
    private Org org;

    /**
     * Locale captured in onCreate; used for date and number formatting, passed to the adapter, and
     * re-applied by settingLocale on every configuration change.
     */
    private Locale myLocale;
    private ProgressDialog progress;
    private SwipeRefreshLayout swipeContainer;
    private TextView mTitle;

    /**
     * Rows shown in the list, in the same sorted order the adapter receives, so a click position
     * indexes straight into it; replaced on each non-empty load.
     */
    ArrayList<Swine> swines;

    /**
     * Set from subPath fields 1 and 2; they decide which header rows are hidden and are passed to
     * the adapter so the cells match.
     */
    private Boolean isPurchase = false, isHead = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm02001);

        myLocale = getResources().getConfiguration().locale;
        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        program = bundle.getParcelable("program");
        setToolbar();

        // The dates go unchanged into the request path; Helper.getDateString only formats them for
        // the title.
        final String startDate = bundle.getString("startDate");
        final String endDate = bundle.getString("endDate");

        TextView factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        TextView dateTitle = (TextView) findViewById(R.id.dateTitle);

        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName());

        dateTitle.setText(Helper.getDateString(myLocale.getLanguage(), startDate) + " - " + Helper.getDateString(myLocale.getLanguage(), endDate));

        // subPath is read by position: field 1 equal to "Y" enables the purchase row, field 2
        // equal to "Y" enables the head and entrails rows. For "A,Y,N" the split gives three
        // fields, so isPurchase becomes true and isHead stays false; with fewer than three fields
        // both stay false and all three rows are hidden.
        String[] arrSubPath = program.getSubPath().split(",");
        if (arrSubPath.length > 2){
            if (arrSubPath[1].equals("Y")){
                isPurchase = true;
            }
            if (arrSubPath[2].equals("Y")){
                isHead = true;
            }
        }

        LinearLayout rowPurchase = (LinearLayout) findViewById(R.id.rowPurchase);
        if (!isPurchase){
            rowPurchase.setVisibility(LinearLayout.GONE);
        }

        LinearLayout rowHead = (LinearLayout) findViewById(R.id.rowHead);
        LinearLayout rowEntrails = (LinearLayout) findViewById(R.id.rowEntrails);
        if (!isHead){
            rowHead.setVisibility(LinearLayout.GONE);
            rowEntrails.setVisibility(LinearLayout.GONE);
        }

        // The first load shows a blocking progress dialog; later pulls go through refreshData,
        // which relies on the swipe indicator instead.
        loadData(org.getOrgCode(), startDate, endDate);

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
            public void onRefresh() {
                // Uses the dates captured in onCreate, so a refresh always reloads the same range.
                refreshData(org.getOrgCode(), startDate, endDate);
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    /**
     * Watches external image changes and, when the changed file's path is judged a screenshot,
     * logs it against this menu code with the suffix "_1", which tells this screen apart from the
     * detail screen's "_2".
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

            String imagePath = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);

            Boolean isScreenShot = Helper.isScreenshotPath(imagePath);
            if (isScreenShot) {
                Helper.setLogScreenShot(FDEDMM02001Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_1");

            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so screenshots are only logged while the activity
        // is started; the true flag also reports changes under descendant URIs.
        Uri EXTERNAL_CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(EXTERNAL_CONTENT_URI, true, contentObserver);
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
     * Reinstalls the locale captured at creation as the default and into the application
     * resources, so a system configuration change does not swap the language this screen uses.
     */
    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    /**
     * Builds a fresh client with a 120 s connect and 100 s read timeout and fetches the rows for
     * the factory code and date range asynchronously; the dialog shown here is dismissed on
     * network failure, after the rows are applied, or when the JSON cannot be parsed.
     */
    public void loadData(String factory, String startDate, String endDate) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM020001Main/" + factory + "/" + startDate + "/" + endDate)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Helper.body yields null when it has no usable body; the callback then returns
                // without touching the UI.
                final String res = Helper.body(call, response, this);
                if (res == null) {
                    return;
                }
                // OkHttp calls back on a background thread, so parsing and view updates are posted
                // to the UI thread.
                FDEDMM02001Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObj = new JSONObject(res);
                            // The rows come under the "FDEDMM020001MainResult" key; a missing key
                            // or malformed text throws JSONException and leaves the current list
                            // as it is.
                            JSONArray jsonArray = jsonObj.getJSONArray("FDEDMM020001MainResult");

                            FDEDMM02001Activity.this.setAdapter(jsonArray);
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * Same request as loadData, but without the dialog. The swipe indicator is cleared once the
     * call finishes, whether or not it succeeds.
     */
    public void refreshData(String factory, String startDate, String endDate) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM020001Main/" + factory + "/" + startDate + "/" + endDate)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // The spinner is reset on the UI thread because OkHttp reports failures on a
                // background thread.
                FDEDMM02001Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String res = Helper.body(call, response, this);
                if (res == null) {
                    return;
                }
                FDEDMM02001Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObj = new JSONObject(res);
                            JSONArray jsonArray = jsonObj.getJSONArray("FDEDMM020001MainResult");

                            FDEDMM02001Activity.this.setAdapter(jsonArray);
                            swipeContainer.setRefreshing(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            swipeContainer.setRefreshing(false);
                        }
                    }
                });

            }
        });
    }

    /**
     * Turns the JSON rows into Swine items, computes each day's yields and the period totals, and
     * binds the list. When the array is empty only the empty view is attached, so the list, totals
     * and click handler keep whatever a previous load set.
     */
    public void setAdapter(JSONArray jsonArray) throws JSONException {
        ListView lv = (ListView)findViewById(R.id.lv02001);

        if (jsonArray.length() > 0) {
            swines = new ArrayList<>();
            Swine swine;
            JSONObject jsonObject;

            String date;
            int pigAmt, pigGainAmt, pigHeadAmt, festeringAmt;
            int sumPigAmt = 0, sumPigGainAmt = 0, sumFesteringAmt = 0;
            double pigWgh, pigGainWgh, pigHeadWgh, festeringWgh;
            double sumPigWgh = 0, sumPigGainWgh = 0, sumPigHeadWgh = 0, sumFesteringWgh = 0, sumEntrailsWgh = 0;
            double chillRate, carcassRate, pigHeadRate, festeringRate;


            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);

                date = jsonObject.getString("DocumentDate");
                pigAmt = jsonObject.getInt("SwineQty");
                pigWgh = jsonObject.getDouble("SwineWgh");
                pigGainAmt = jsonObject.getInt("ChillQty");
                pigGainWgh = jsonObject.getDouble("ChillWgh");
                festeringAmt = jsonObject.getInt("StockQty");
                festeringWgh = jsonObject.getDouble("StockWgh");
                pigHeadAmt = jsonObject.getInt("HeadQty");
                pigHeadWgh = jsonObject.getDouble("HeadWgh");
                int EntrailsQty = jsonObject.getInt("EntrailsQty");
                double EntrailsWgh = jsonObject.getDouble("EntrailsWgh");

                sumPigAmt += pigAmt;
                sumPigWgh += pigWgh;
                sumPigGainAmt += pigGainAmt;
                sumPigGainWgh += pigGainWgh;
                sumFesteringAmt += festeringAmt;
                sumFesteringWgh += festeringWgh;
                sumPigHeadWgh += pigHeadWgh;
                sumEntrailsWgh += EntrailsWgh;

                // Each yield is a component weight over SwineWgh as a percentage: SwineWgh 200 and
                // ChillWgh 150 give chillRate 75. carcassRate uses StockWgh, pigHeadRate HeadWgh
                // and festeringRate EntrailsWgh; a SwineWgh of zero or less sets all four to 0
                // instead of dividing.
                if (pigWgh > 0) {
                    chillRate = pigGainWgh / pigWgh * 100;
                    carcassRate = festeringWgh / pigWgh * 100;
                    pigHeadRate = pigHeadWgh / pigWgh * 100;
                    festeringRate = EntrailsWgh / pigWgh * 100;
                }
                else {
                    chillRate = carcassRate = pigHeadRate = festeringRate = 0;
                }

                swine = new Swine(Helper.formatDate(date), pigAmt, pigWgh, pigGainAmt, pigGainWgh, chillRate, festeringAmt, festeringWgh, carcassRate, pigHeadAmt, pigHeadWgh, EntrailsQty, EntrailsWgh, pigHeadRate, festeringRate);
                swines.add(swine);
            }

            // Sorts by document date descending, newest first; this must happen before the adapter
            // is built because the click handler reads swines by position.
            Collections.sort(swines, new Comparator<Swine>() {
                public int compare(Swine s1, Swine s2) {
                    return s2.getDocumentDate().compareTo(s1.getDocumentDate());
                }
            });

            ListAdapter adapter = new FDEDMM02001Adapter(this, R.layout.lv02001_cell, swines, myLocale, isPurchase, isHead);
            lv.setAdapter(adapter);

            // onclick listview
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int i, long l) {
                    // Passes the tapped row's date as yyyyMMdd, which the detail screen puts into
                    // its request path and title.
                    DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                    Date date = swines.get(i).getDocumentDate();

                    Intent k = new Intent(FDEDMM02001Activity.this, FDEDMM02002Activity.class);
                    k.putExtra("org", org);
                    k.putExtra("docDate", dateFormat.format(date));
                    k.putExtra("program", program);
                    startActivity(k);
                }
            });

            // set sum row
            TextView totalQuantity1Text = (TextView) findViewById(R.id.totalQuantity1Text);
            TextView totalWeight1Text = (TextView) findViewById(R.id.totalWeight1Text);
            totalQuantity1Text.setText(Helper.formatNumber(sumPigAmt, myLocale));
            totalWeight1Text.setText(Helper.formatNumber(sumPigWgh, myLocale));


            TextView totalQuantity2Text = (TextView) findViewById(R.id.totalQuantity2Text);
            TextView totalWeight2Text = (TextView) findViewById(R.id.totalWeight2Text);
            totalQuantity2Text.setText(Helper.formatNumber(sumPigGainAmt, myLocale));
            totalWeight2Text.setText(Helper.formatNumber(sumPigGainWgh, myLocale));

            TextView totalQuantity3Text = (TextView) findViewById(R.id.totalQuantity3Text);
            TextView totalWeight3Text = (TextView) findViewById(R.id.totalWeight3Text);
            totalQuantity3Text.setText(Helper.formatNumber(sumFesteringAmt, myLocale));
            totalWeight3Text.setText(Helper.formatNumber(sumFesteringWgh, myLocale));

            TextView totalQuantity4Text = (TextView) findViewById(R.id.totalQuantity4Text);
            TextView totalWeight4Text = (TextView) findViewById(R.id.totalWeight4Text);
            totalWeight4Text.setText(Helper.formatNumber(sumPigHeadWgh, myLocale));

            TextView totalQuantity5Text = (TextView) findViewById(R.id.totalQuantity5Text);
            TextView totalWeight5Text = (TextView) findViewById(R.id.totalWeight5Text);
            totalWeight5Text.setText(Helper.formatNumber(sumEntrailsWgh, myLocale));

            TextView totalYieldText = (TextView) findViewById(R.id.totalYieldText);
            TextView totalYieldStockText = (TextView) findViewById(R.id.totalYieldStockText);
            TextView totalYield4Text = (TextView) findViewById(R.id.totalYield4Text);
            TextView totalYield5Text = (TextView) findViewById(R.id.totalYield5Text);
            double totalYieldGain, totalYieldCarcass, totalYieldHead, totalYieldFestering;
            // Totals are ratios of summed weights, not averages of daily rates: days of 100 kg
            // with 80 kg chilled and 300 kg with 210 kg chilled give 290/400 = 72.5%, not the 75%
            // mean of 80% and 70%. A zero total weight shows 0%.
            if (sumPigWgh > 0){
                totalYieldGain = sumPigGainWgh / sumPigWgh * 100;
                totalYieldCarcass = sumFesteringWgh / sumPigWgh * 100;
                totalYieldHead = sumPigHeadWgh / sumPigWgh * 100;
                totalYieldFestering = sumEntrailsWgh / sumPigWgh * 100;
            }
            else {
                totalYieldGain = totalYieldCarcass = totalYieldHead = totalYieldFestering = 0;
            }
            totalYieldText.setText(Helper.formatNumber(totalYieldGain, myLocale) + "%");
            totalYieldStockText.setText(Helper.formatNumber(totalYieldCarcass, myLocale) + "%");
            totalYield4Text.setText(Helper.formatNumber(totalYieldHead, myLocale) + "%");
            totalYield5Text.setText(Helper.formatNumber(totalYieldFestering, myLocale) + "%");
        }

        // show empty view when no records are found in listview
        lv.setEmptyView(findViewById(R.id.empty));
    }

    /**
     * Hides the default action-bar title and shows the program's menu name in the toolbar's own
     * text view, with the font chosen by Helper.setFontThai.
     */
    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // remove default title
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // custom title
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai(this, mTitle, program.getMenuName());
    }
}
