/*
 * Shows the received product lots for one cutting entry on a given work center and document date.
 * onCreate reads the org, date, cutting and program from the intent extras and fills the header
 * texts. It then takes the receive and return document types from the program's sub path and calls
 * loadData, which sends one asynchronous HTTP GET to the org's service. On the main thread the
 * result array becomes Cutting rows for the list plus quantity and weight totals. A content
 * observer, registered between onStart and onStop, logs screenshots taken while this screen is
 * visible.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM04006Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Cutting;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;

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

public class FDEDMM04006Activity extends AppCompatActivity {

    /**
     * Rows built from the lot response; filled only inside loadData's response handler and never
     * cleared, so each call appends to the rows already held.
     */
    ArrayList<Cutting> cuttings = new ArrayList<>();
    /**
     * Captured once in onCreate from the current configuration and reused for the date text,
     * number formatting, the list adapter and settingLocale.
     */
    private Locale myLocale;
    private Org org;
    private Menu program;
    private ProgressDialog progress;
    /**
     * Both start empty and are replaced only when the program sub path has at least four
     * comma-separated entries; loadData puts them into the request path as they are.
     */
    private String receiveDoc = "";
    private String returnRecDoc = "";
    private String programCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm04005);
        myLocale = getResources().getConfiguration().locale;


        // The extras must carry org, cutting and program, since each is dereferenced below without
        // a null check.
        Bundle extras = getIntent().getExtras();
        org = extras.getParcelable("org");
        String docDate = extras.getString("docDate");
        Cutting cutting = extras.getParcelable("cutting");
        program = extras.getParcelable("program");

        Double totalQty = 0.0;

        // setToolbar reads program.getMenuName, so it has to run after the program extra has been
        // read.
        setToolbar();

        TextView factoryTitle = findViewById(R.id.factoryTitle);
        TextView dateTitle = findViewById(R.id.dateTitle);
        TextView workCenterTitle = findViewById(R.id.workCenterTitle);
        TextView productTitle = findViewById(R.id.productTitle);
        TextView qtyText = findViewById(R.id.lotText);

        qtyText.setText(getString(R.string.lot_no));
        Helper.setFontThai(FDEDMM04006Activity.this, qtyText, getString(R.string.lot_no), R.dimen.text_5);
        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(FDEDMM04006Activity.this, factoryTitle, org.getOrgName());
        dateTitle.setText(Helper.getDateString(myLocale.getLanguage(), docDate));


        workCenterTitle.setText(cutting.getWorkCenter() + " - " + cutting.getWorkCenterDesc());
        Helper.setFontThai(FDEDMM04006Activity.this, workCenterTitle, cutting.getWorkCenter() + " - " + cutting.getWorkCenterDesc(), R.dimen.text_5);
        productTitle.setText(getString(R.string.product) + " : " + cutting.getProductName());
        Helper.setFontThai(FDEDMM04006Activity.this, productTitle, getString(R.string.product) + " : " + cutting.getProductName(), R.dimen.text_5);

        // Third and fourth sub path entries are the receive and return doc types
        String[] sub = program.getSubPath().split(",");

        // For a sub path of "a,b,RC,RT" the split gives four entries, so receiveDoc becomes "RC"
        // and returnRecDoc "RT"; with three or fewer entries both keep their initial values, and
        // entries past the fourth are ignored.
        if (sub.length > 3) {
            receiveDoc = sub[2];
            returnRecDoc = sub[3];
        }

        // Called last because the request URL is built from receiveDoc and returnRecDoc, which are
        // set just above.
        loadData(docDate, cutting.getWorkCenter(), cutting.getProductCode(), cutting.getProductGroup());

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits screenshot logging to the time the
        // screen is visible; passing true also reports changes to URIs under the image collection.
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(uri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the locale captured at creation, so a configuration change does not switch the
        // language used for later resource lookups.
        settingLocale();
    }

    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    public void loadData(String docDate, String workCenter, String productCode, String productGroup) {
        // Shown before the request; it is dismissed on network failure, after a successful parse,
        // or on a parse error.
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
        // A new client per call, with a 120 second connect timeout and a 100 second read timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120L, TimeUnit.SECONDS)
                .readTimeout(100L, TimeUnit.SECONDS)
                .build();

        // Path segments in fixed order: org code, document date, work center, product group,
        // receive doc type, return doc type, product code.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM040004RecProductLot/" + org.getOrgCode() + "/" + docDate + "/" + workCenter + "/" + productGroup + "/" + receiveDoc + "/" + returnRecDoc + "/" + productCode)
                .build();

        // enqueue runs these callbacks on an OkHttp background thread, so all view work is posted
        // through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM04006Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Helper.body turns the response into text; a null result ends handling here with
                // no UI update.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jObject = new JSONObject(responseData);
                            JSONArray jArray = jObject.getJSONArray("FDEDMM040004RecProductLotResult");

                            // Quantities are summed as ints and weights as doubles; for lots with
                            // RecStockQty 10 and 5 and RecStockWgh 100.5 and 50.25 the totals are
                            // 15 and 150.75.
                            int totalQty = 0;
                            double totalWgh = 0;

                            // With an empty array, the list, adapter and totals are left as they
                            // were and only the dialog is dismissed.
                            if (jArray.length() > 0) {
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject job = jArray.getJSONObject(i);
                                    String lotNo = job.getString("LotNo");
                                    // getInt and getDouble throw JSONException when a key is
                                    // missing or not numeric, sending the response to the catch
                                    // block; rows parsed before that point stay in cuttings.
                                    int receiveQty = job.getInt("RecStockQty");
                                    double receiveWgh = job.getDouble("RecStockWgh");

                                    totalQty += receiveQty;
                                    totalWgh += receiveWgh;

                                    Cutting cutting = new Cutting(lotNo, receiveQty, receiveWgh);
                                    cuttings.add(cutting);
                                }

                                TextView totalQtyText = findViewById(R.id.totalQtyText);
                                TextView totalWghText = findViewById(R.id.totalWghText);
                                // The adapter is given the shared cuttings list itself, so it
                                // shows every row accumulated in that field.
                                FDEDMM04006Adapter adapter = new FDEDMM04006Adapter(
                                        FDEDMM04006Activity.this,
                                        R.layout.lv04005_cell,
                                        cuttings,
                                        myLocale,
                                        2
                                );
                                ListView listView = findViewById(R.id.lv04005);
                                listView.setAdapter(adapter);

                                totalQtyText.setText(Helper.formatNumber(totalQty, myLocale));
                                totalWghText.setText(Helper.formatNumber(totalWgh, myLocale));
                            }
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM04006Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    // Logs screenshots taken while this screen is shown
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
            // The file path is resolved from the changed URI and checked by Helper; only
            // screenshot paths are logged, tagged with the menu code plus "_4" under this org's
            // code.
            String filePath = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            final boolean isScreenShot = Helper.isScreenshotPath(filePath);

            if (isScreenShot) {
                Helper.setLogScreenShot(
                        FDEDMM04006Activity.this,
                        program.getAuthenService(),
                        org.getOrgCode(),
                        program.getMenuCode() + "_4"
                );
            }
        }
    };

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the menu name goes into the toolbar's own title
        // view.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(program.getMenuName());
        Helper.setFontThai(FDEDMM04006Activity.this, toolbarTitle, program.getMenuName());
    }
}
