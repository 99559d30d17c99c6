/*
 * Shows slaughter results for one organisation, document date and breeder, with one row per
 * returned record, summary totals and weight yields. onCreate reads the org, program, swine and
 * date from the launching intent, sets up the toolbar and headings, decodes two flags from the
 * program's sub-path and starts loadData. A swipe gesture calls refreshData with the same org,
 * date and breeder. Both loaders fetch the same JSON endpoint on an OkHttp background thread and
 * hand the result array to setAdapter on the UI thread, which builds the Swine rows, the totals
 * and the list adapter. nextPage opens FDEDMM24003Activity for the same breeder, and a media
 * observer logs screenshots only between onStart and onStop.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM24002Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Swine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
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

public class FDEDMM24002Activity extends AppCompatActivity {

    private ProgressDialog progress;
    private Org org;
    private Menu program;
    private Swine swine;
    private Typeface font;
    private Locale myLocale;
    private TextView mTitle;
    private String docDate;
    /**
     * Set from the program's sub-path in onCreate and passed to FDEDMM24002Adapter; both stay
     * false unless that path has at least three comma-separated fields.
     */
    private Boolean isHead = false, isPurchase = false;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Replaced with a new list on every non-empty setAdapter call, then sorted and handed to the
     * list adapter.
     */
    ArrayList<Swine> swines;
    /**
     * The Handler is created on the main thread when the activity is constructed, so change
     * callbacks arrive on the UI thread; the observer receives nothing until onStart registers it.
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

            // Only the (boolean, Uri) overload acts. When Helper.isScreenshotPath accepts the file
            // path resolved for the changed image, the event is logged with the program's service,
            // the org code and the menu code plus the "_1" suffix this screen uses.
            if (Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(getApplicationContext(), uri))) {
                Helper.setLogScreenShot(FDEDMM24002Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_1");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fdedmm24002);
        // Loaded once here and applied only to btnView below.
        font = Typeface.createFromAsset(getAssets(), "fonts/PSL244pro.otf");
        myLocale = this.getResources().getConfiguration().locale;

        // Requires the intent to carry extras holding "org", "program" and "swine"; those fields
        // are dereferenced below without checks.
        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        program = bundle.getParcelable("program");
        swine = bundle.getParcelable("swine");
        docDate = bundle.getString("docDate");

        setToolbar();

        final String startDate = bundle.getString("startDate");
        final String endDate = bundle.getString("endDate");

        TextView factoryTitle = findViewById(R.id.factoryTitle);
        TextView dateTitle = findViewById(R.id.dateTitle);
        Button btnView = findViewById(R.id.btnView);

        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName());

        // The heading is formatted for the current UI language from the same raw docDate string
        // that is sent to the server.
        dateTitle.setText(Helper.getDateString(myLocale.getLanguage(), docDate));

        // The custom font is applied to the button only when the device language is one of those
        // Helper.getLanguages returns.
        if (Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage())) {
            btnView.setTypeface(font);
        }

        // The sub-path is a comma list whose second and third fields act as "Y" flags. For
        // "x,Y,N", isPurchase becomes true and isHead stays false. A list with two or fewer fields
        // leaves both false, and the first field is not read.
        String subPath = program.getSubPath();
        String[] array = subPath.split(",");
        if (array.length > 2) {
            if (array[1].equals("Y"))
                isPurchase = true;

            if (array[2].equals("Y"))
                isHead = true;
        }

        // The first load shows a blocking dialog; later loads come only from the swipe listener
        // below.
        loadData(org.getOrgCode(), docDate, swine.getBreederCode());

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // Copied into finals so the anonymous listener can capture them; every refresh requests
        // the same org, date and breeder as the first load.
        final String finalDate = docDate;
        final String breederCode = swine.getBreederCode();
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(org.getOrgCode(), finalDate, breederCode);
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Registered with notifyForDescendants true, so changes under any sub-URI of the external
        // images table reach the observer. It is paired with the unregister in onStop, so
        // screenshots are logged only while this screen is started.
        getContentResolver().registerContentObserver(uri, true, contentObserver );
    }

    @Override
    protected void onStop() {
        super.onStop();

        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the locale captured in onCreate, so a configuration change such as a rotation
        // keeps the resources in the language the screen opened with.
        settingLocale();
    }

    public void settingLocale() {
        // Sets both the JVM default locale and the application resources' locale; the null metrics
        // argument leaves the display metrics unchanged.
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    /**
     * The dialog is shown before the request and dismissed in the failure callback or after
     * parsing. setAdapter is posted to the UI thread because it touches views.
     */
    public void loadData(String orgCode, String documentDate, String breederCode) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // Each call creates its own client with a 120 s connect and 100 s read timeout;
        // refreshData uses the same settings.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        // The path segments are joined as they are. For example, org "A1" and breeder "B7" give
        // serviceUrl + "/FDEDMM020002Slaugther/A1/" + documentDate + "/B7".
        final Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM020002Slaugther/" + orgCode + "/" + documentDate + "/" + breederCode)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Closes the dialog and prints the error; the list keeps whatever it showed
                // before.
                progress.dismiss();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Helper.body decides whether the reply is usable; on null this callback returns
                // without further work.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                // OkHttp delivers callbacks off the main thread, so parsing and view updates are
                // posted to the UI thread.
                FDEDMM24002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(responseData);
                            // The rows sit under the "FDEDMM020002SlaugtherResult" key. A missing
                            // key, malformed JSON or a row lacking a field lands in the catch,
                            // which only closes the dialog.
                            JSONArray array = object.getJSONArray("FDEDMM020002SlaugtherResult");
                            setAdapter(array);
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
     * Same request as loadData, but without a dialog. The swipe spinner is stopped when the
     * request succeeds or fails.
     */
    public void refreshData(String orgCode, String documentDate, String breederCode) {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        final Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM020002Slaugther/" + orgCode + "/" + documentDate + "/" + breederCode)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Posted to the UI thread because the swipe indicator is a view; without this the
                // spinner would keep turning after a failed refresh.
                FDEDMM24002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                FDEDMM24002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(responseData);
                            JSONArray array = object.getJSONArray("FDEDMM020002SlaugtherResult");
                            setAdapter(array);
                            // The indicator stops only after the list is rebuilt; a parse error
                            // also stops it through the catch.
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
     * Turns the result array into sorted Swine rows, summary totals and a new adapter. An empty
     * array changes neither the totals nor the adapter. In every case the empty view is attached,
     * so a list with no rows shows it.
     */
    public void setAdapter(JSONArray jsonArray) throws JSONException {
        ListView list = (ListView) findViewById(R.id.lv24002);

        if (jsonArray.length() > 0) {
            swines = new ArrayList<Swine>();
            String documentDate = "";
            // The per-row values are overwritten on each pass, while the sum* variables accumulate
            // over all rows.
            int swineQty = 0;
            double swineWgh = 0;
            int chillQty = 0;
            double chillWgh = 0;
            int stockQty = 0;
            double stockWgh = 0;
            int headQty = 0;
            double headWgh = 0;
            int entrailsQty = 0;
            double entrailsWgh = 0;
            double chillYield = 0;
            double headYield = 0;
            double entrailsYield = 0;
            double stockYield = 0;
            String breederNameEng = "";
            String breederNameLoc = "";
            String breederName = "";
            int sumSwineQty = 0;
            double sumSwineWgh = 0;
            int sumSStockQty = 0;
            double sumSStockWgh = 0;
            double sumHeadWgh = 0;
            double sumEntrailsWgh = 0;
            double totalYieldStock = 0;
            double sumHeadYield = 0;
            double sumEntrailsYield = 0;

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                documentDate = object.getString("DocumentDate");
                swineQty = object.getInt("SwineQty");
                swineWgh = object.getDouble("SwineWgh");
                chillQty = object.getInt("ChillQty");
                chillWgh = object.getDouble("ChillWgh");
                stockQty = object.getInt("StockQty");
                stockWgh = object.getDouble("StockWgh");
                headQty = object.getInt("HeadQty");
                headWgh = object.getDouble("HeadWgh");
                entrailsQty = object.getInt("EntrailsQty");
                entrailsWgh = object.getDouble("EntrailsWgh");

                // Only live, stock, head and entrails figures are summed; the chill weight feeds
                // the per-row chill yield alone.
                sumSwineQty += swineQty;
                sumSwineWgh += swineWgh;
                sumSStockQty += stockQty;
                sumSStockWgh += stockWgh;
                sumHeadWgh += headWgh;
                sumEntrailsWgh += entrailsWgh;

                // Each yield is that part's weight as a percentage of the row's live weight; for
                // example, 150 stock on 200 live gives 75. A row with zero or negative live weight
                // gets 0 for all four yields instead of dividing by zero.
                if (swineWgh > 0) {
                    entrailsYield = (entrailsWgh / swineWgh) * 100;
                    headYield = (headWgh / swineWgh) * 100;
                    stockYield = (stockWgh / swineWgh) * 100;
                    chillYield = (chillWgh / swineWgh) * 100;
                } else {
                    entrailsYield = 0;
                    headYield = 0;
                    stockYield = 0;
                    chillYield = 0;
                }

                breederNameEng = object.getString("BreederNameEng");
                breederNameLoc = object.getString("BreederNameLoc");
                // The English name is chosen only when the language code is exactly "en"; every
                // other locale gets the local name.
                breederName = myLocale.getLanguage().equals("en") ? breederNameEng : breederNameLoc;

                Swine hm = new Swine(Helper.formatDate(documentDate), swineQty, swineWgh, chillQty, chillWgh, chillYield, stockQty, stockWgh, stockYield, headQty, headWgh, entrailsQty, entrailsWgh, headYield, entrailsYield, breederName);
                swines.add(hm);
            }

            // Compares o2 against o1, which reverses the natural order of getDocumentDate so the
            // largest value is listed first.
            Collections.sort(swines, new Comparator<Swine>() {
                @Override
                public int compare(Swine o1, Swine o2) {
                    return o2.getDocumentDate().compareTo(o1.getDocumentDate());
                }
            });

            // Yield
            if (sumSwineWgh > 0) {
                // The totals divide summed weights instead of averaging row yields, so heavier
                // rows weigh more. For example, rows of 100/80 and 300/210 live/stock give 290/400
                // = 72.5%, not the 75% mean of 80% and 70%.
                totalYieldStock = (sumSStockWgh / sumSwineWgh) * 100;
                sumEntrailsYield = (sumEntrailsWgh / sumSwineWgh) * 100;
                sumHeadYield = (sumHeadWgh / sumSwineWgh) * 100;
            } else {
                totalYieldStock = 0;
                sumEntrailsYield = 0;
                sumHeadYield = 0;
            }

            TextView totalQuantityText = findViewById(R.id.totalQuantityText);
            TextView totalWeightText = findViewById(R.id.totalWeightText);
            TextView totalYieldText = findViewById(R.id.totalYieldText);
            TextView totalQuantityPurchase = findViewById(R.id.totalQuantityPurchase);
            TextView totalWeightPurchase = findViewById(R.id.totalWeightPurchase);
            TextView totalYieldPurchaseText = findViewById(R.id.totalYieldPurchase);
            TextView totalQuantityHead = findViewById(R.id.totalQuantityHead);
            TextView totalWeightHead = findViewById(R.id.totalWeightHead);
            TextView totalYieldHeadText = findViewById(R.id.totalYieldHead);
            TextView totalQuantityEntrails = findViewById(R.id.totalQuantityEntrails);
            TextView totalWeightEntrails = findViewById(R.id.totalWeightEntrails);
            TextView totalYieldEntrailsText = findViewById(R.id.totalYieldEntrails);

            totalWeightText.setText(Helper.formatNumber(sumSwineWgh, myLocale));
            totalQuantityText.setText(Helper.formatNumber(sumSwineQty, myLocale));
            // The stock quantity goes through formatNumber2 while the other figures use
            // formatNumber; the three yields get a trailing percent sign.
            totalQuantityPurchase.setText(Helper.formatNumber2(sumSStockQty, myLocale));
            totalWeightPurchase.setText(Helper.formatNumber(sumSStockWgh, myLocale));
            totalWeightHead.setText(Helper.formatNumber(sumHeadWgh, myLocale));
            totalWeightEntrails.setText(Helper.formatNumber(sumEntrailsWgh, myLocale));
            totalYieldPurchaseText.setText(Helper.formatNumber(totalYieldStock, myLocale) + '%');
            totalYieldHeadText.setText(Helper.formatNumber(sumHeadYield, myLocale) + '%');
            totalYieldEntrailsText.setText(Helper.formatNumber(sumEntrailsYield, myLocale) + '%');

            // The two flags decoded from the program's sub-path are passed through to the adapter.
            FDEDMM24002Adapter notesAdapter = new FDEDMM24002Adapter(this, R.layout.lv24002_cell, swines, myLocale, isPurchase, isHead);
            list.setAdapter(notesAdapter);
        }
        list.setEmptyView(findViewById(R.id.empty));
    }

    /**
     * Passes on the org, program, docDate and swine, plus the breeder code as a separate string
     * extra, which is the key FDEDMM24003Activity reads to build its request.
     */
    public void nextPage(View view) {
        Intent i = new Intent(this, FDEDMM24003Activity.class);
        i.putExtra("org", org);
        i.putExtra("docDate", docDate);
        i.putExtra("program", program);
        i.putExtra("swine", swine);
        i.putExtra("breederCode", swine.getBreederCode());
        startActivity(i);
    }

    /**
     * Hides the default action-bar title and writes the program's menu name into the toolbar's own
     * title view instead.
     */
    private void setToolbar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = myToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai(this, mTitle, program.getMenuName());
    }
}
