/*
 * Shows the products received at one work center and product group on a document date, with a
 * yield for each row and a total yield. onCreate reads the org, menu, cutting row, date and issued
 * weight from the intent and fills the header. It then takes the receive document codes from the
 * menu's sub path and calls loadData, which must come after those codes are set because they go
 * into the URL. loadData fetches the rows asynchronously, parses them on the UI thread into the
 * shared cuttings list and binds that list to the list view; tapping a row opens
 * FDEDMM04006Activity. While the screen is started, a media observer logs screenshots against the
 * menu code.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM04004Adapter;
import midedor.oms_swine.model.Cutting;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;

import java.io.IOException;
import java.text.SimpleDateFormat;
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

import static midedor.oms_swine.custom.Helper.alert;
import static midedor.oms_swine.custom.Helper.body;
import static midedor.oms_swine.custom.Helper.formatDate;
import static midedor.oms_swine.custom.Helper.formatNumber;
import static midedor.oms_swine.custom.Helper.getDateString;
import static midedor.oms_swine.custom.Helper.getFilePathFromContentResolver;
import static midedor.oms_swine.custom.Helper.isScreenshotPath;
import static midedor.oms_swine.custom.Helper.setFontThai;
import static midedor.oms_swine.custom.Helper.setLogScreenShot;

public class FDEDMM04004Activity extends AppCompatActivity {

    /**
     * Locale captured once in onCreate. It chooses between English and local names in the parsed
     * rows, and settingLocale re-applies it on every configuration change.
     */
    private Locale myLocale;
    private Org org;
    private Menu program;
    private ProgressDialog progress;
    /**
     * Rows parsed from the response. They are only ever appended, never cleared. The adapter and
     * the click handler both index into this same list, so position n in the view is element n
     * here.
     */
    ArrayList<Cutting> cuttings = new ArrayList<>();
    /**
     * Receive and return document codes, taken from the third and fourth sub path parts. If the
     * sub path has fewer than four parts, both stay empty and the request URL carries two empty
     * segments at its end.
     */
    private String receiveDoc = "", returnRecDoc = "";

    /**
     * Watches the external images store. It is registered in onStart and removed in onStop, so
     * only screenshots taken while this screen is started are logged. The Handler is created on
     * the main thread while the activity is constructed, so callbacks arrive there.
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
            // Only a change whose resolved file path counts as a screenshot is logged, tagged with
            // the menu code plus the suffix _4. Other image changes are ignored.
            if (isScreenshotPath(getFilePathFromContentResolver(getApplicationContext(), uri))) {
                setLogScreenShot(FDEDMM04004Activity.this, program.getAuthenService(), org.getOrgCode(),
                        program.getMenuCode() + "_4");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm04004);

        myLocale = getResources().getConfiguration().locale;
        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        String docDate = bundle.getString("docDate");
        Cutting cutting = bundle.getParcelable("cutting");
        program = bundle.getParcelable("program");
        // Bundle.getDouble returns 0.0 when the extra is absent. Both yield formulas need an
        // issued weight above zero, so every yield then comes out as 0.
        Double issStockWgh = bundle.getDouble("issStockWgh");

        setToolbar();

        TextView tvFactory = findViewById(R.id.factoryTitle);
        TextView tvDate = findViewById(R.id.dateTitle);
        TextView tvWorkCenter = findViewById(R.id.workCenterTitle);
        TextView tvProductGroup = findViewById(R.id.productGroupTitle);

        tvFactory.setText(org.getOrgName());
        setFontThai(this, tvFactory, org.getOrgName());
        tvDate.setText(getDateString(myLocale.getLanguage(), docDate));
        tvWorkCenter.setText(cutting.getWorkCenter() + " - " + cutting.getWorkCenterDesc());
        tvProductGroup.setText(cutting.getProductGroupName());
        setFontThai(this, tvProductGroup, cutting.getProductGroupName());

        // get sub menu code
        String[] subPaths = program.getSubPath().split(",");
        // Needs at least four comma-separated parts: with "a,b,c,d", receiveDoc is "c" and
        // returnRecDoc is "d". This must run before loadData, which reads both fields when
        // building the URL.
        if (subPaths.length > 3) {
            receiveDoc = subPaths[2];
            returnRecDoc = subPaths[3];
        }

        loadData (docDate, cutting.getWorkCenter(), cutting.getProductGroup(), issStockWgh);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Passing true also matches descendant URIs of the images collection, so changes to
        // individual image entries reach the observer.
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(uri, true, contentObserver);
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
     * Forces the default locale and the application resources back to myLocale. A device language
     * change while this screen is open therefore does not switch its text.
     */
    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        // this will change the language of the application
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    /**
     * Shows an indeterminate spinner, then issues one GET whose path is org code, date, work
     * center, product group, receiveDoc and returnRecDoc, in that order. The callback runs off the
     * UI thread, so all parsing and view work is posted back with runOnUiThread. Each call appends
     * to cuttings, so a second call would list every row twice.
     */
    public void loadData(final String docDate, final String workCenter, final String productGroup, final Double issStockWgh) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // A new client is built for each call, with a 120 second connect timeout and a 100 second
        // read timeout. A timeout ends up in onFailure.
        OkHttpClient client1 = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM040004RecProduct/" + org.getOrgCode() + "/" + docDate + "/"
                        + workCenter + "/" + productGroup + "/" + receiveDoc + "/" + returnRecDoc)
                .build();

        client1.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                FDEDMM04004Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        alert(FDEDMM04004Activity.this, getString(R.string.error1));
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // body turns the response into a string. When it yields null, this handler does no
                // parsing, list binding or summary update.
                final String responseData = body(call, response, this);
                if (responseData == null) {
                    return;
                }
                FDEDMM04004Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Holds the yield of the row parsed last. After the loop it is used
                            // only as the fallback for the total when issStockWgh is not positive,
                            // and in that case it is 0.
                            double todayYieldPart = 0.0;
                            JSONObject jsonObject = new JSONObject(responseData);
                            JSONArray jsonArray = jsonObject.getJSONArray("FDEDMM040004RecProductResult");
                            // An empty result array skips the list and the summary entirely,
                            // leaving those labels as laid out, and only closes the dialog.
                            if (jsonArray.length() > 0) {
                                int todayQty = 0;
                                double todayWgh = 0.0;

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject productObj = jsonArray.getJSONObject(i);

                                    String stkDocDate = productObj.getString("StkDocDate");
                                    int recStockQty = productObj.getInt("RecStockQty");
                                    double recStockWgh = productObj.getDouble("RecStockWgh");
                                    String productCode = productObj.getString("ProductCode");
                                    String productNameEng = productObj.getString("ProductNameEng");
                                    String productNameLoc = productObj.getString("ProductNameLoc");
                                    String workCenter = productObj.getString("WorkCenter");
                                    String workCenterDescEng = productObj.getString("WorkCenterDescEng");
                                    String workCenterDescLoc = productObj.getString("WorkCenterDescLoc");
                                    String productGroup = productObj.getString("ProductGroup");
                                    String productGroupNameEng = productObj.getString("ProductGroupNameEng");
                                    String productGroupNameLoc = productObj.getString("ProductGroupNameLoc");

                                    todayQty += recStockQty;
                                    todayWgh += recStockWgh;
                                    todayYieldPart = 0;
                                    // A row's yield is its received weight as a percentage of the
                                    // issued weight: with 500 issued and 125 received it is 25.0.
                                    // With no positive issued weight, the row yield stays 0.
                                    if (issStockWgh > 0) {
                                        double yield = (recStockWgh / issStockWgh) * 100;
                                        todayYieldPart = yield;
                                    }

                                    // The product code NA gets a localized label, but only the
                                    // local-language name is replaced. English users still see
                                    // ProductNameEng for that row.
                                    if (productCode.equals("NA")) {
                                        productNameLoc = getString(R.string.na);
                                    }

                                    String productGroupName = "";
                                    String productName = "";
                                    String workCenterDesc = "";
                                    // Only the language code "en" selects the English texts; every
                                    // other language gets the local ones. Both variants are still
                                    // stored in the row.
                                    if (myLocale.getLanguage().equals("en")) {
                                        productGroupName = productGroupNameEng;
                                        productName = productNameEng;
                                        workCenterDesc = workCenterDescEng;
                                    } else {
                                        productGroupName = productGroupNameLoc;
                                        productName = productNameLoc;
                                        workCenterDesc = workCenterDescLoc;
                                    }

                                    // define JSONArray -> Model -> Array
                                    Cutting cutting = new Cutting(formatDate(stkDocDate), recStockQty, recStockWgh,
                                            productGroup, productGroupNameEng, productGroupNameLoc, productGroupName,
                                            productCode, productNameEng, productNameLoc, productName,
                                            workCenter, workCenterDescEng, workCenterDescLoc, workCenterDesc, todayYieldPart);

                                    cuttings.add(cutting);
                                } // end for

                                // define Adapter
                                final FDEDMM04004Adapter adapter = new FDEDMM04004Adapter(FDEDMM04004Activity.this, R.layout.lv04004_cell, cuttings, myLocale, 2);
                                final ListView lvPlan = findViewById(R.id.lv04004);
                                lvPlan.setAdapter(adapter);

                                lvPlan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The next screen gets the row's own stock date, formatted
                                        // as yyyyMMdd, rather than this screen's docDate. It also
                                        // gets the tapped row and receiveDoc; returnRecDoc is not
                                        // passed on.
                                        SimpleDateFormat srcFormat = new SimpleDateFormat("yyyyMMdd");
                                        Cutting pig = cuttings.get(position);
                                        Date stkDocDate = pig.getStkDocDate();

                                        Intent intent = new Intent(FDEDMM04004Activity.this, FDEDMM04006Activity.class);
                                        intent.putExtra("org", org);
                                        intent.putExtra("docDate", srcFormat.format(stkDocDate));
                                        intent.putExtra("program", program);
                                        intent.putExtra("cutting", pig);
                                        intent.putExtra("receiveDoc", receiveDoc);
                                        startActivity(intent);
                                    }
                                });

                                // Summary
                                TextView tvQuantity = findViewById(R.id.totalQuantityText);
                                TextView tvWeight = findViewById(R.id.totalWeightText);
                                TextView tvYield = findViewById(R.id.totalYieldText);
                                tvQuantity.setText(formatNumber(todayQty, myLocale));
                                tvWeight.setText(formatNumber(todayWgh, myLocale));

                                // The total yield is recomputed from the summed weight rather than
                                // by adding row yields: rows of 125 and 75 against 500 issued give
                                // 200 / 500 * 100 = 40%. When issStockWgh is not positive, the
                                // fallback is the last row's yield, which is then 0.
                                double yield = todayYieldPart;
                                if (issStockWgh > 0) {
                                    yield = (todayWgh / issStockWgh) * 100;
                                }
                                tvYield.setText(formatNumber(yield, myLocale) + "%");


                            }
                            // Reached after a successful parse whether or not there were rows. The
                            // failure paths close the dialog themselves.
                            progress.dismiss();
                        } catch (JSONException e1) {
                            // A malformed response closes the dialog and shows a message. Rows
                            // parsed before the failing one stay in cuttings but are not shown.
                            progress.dismiss();
                            alert(FDEDMM04004Activity.this, getString(R.string.error1));
                        }
                    } // end run
                });
            }
        });
    }

    /**
     * Needs program to be set, so onCreate calls it only after reading the extras. The built-in
     * title is hidden, and the menu name goes into the toolbar's own text view, styled through
     * setFontThai.
     */
    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView tvTitle = toolbar.findViewById(R.id.toolbar_title);
        tvTitle.setText(program.getMenuName());
        setFontThai(this, tvTitle, program.getMenuName());
    }

}
