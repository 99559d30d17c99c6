/*
 * Lists the lots issued for one product at one work center on a document date, with total quantity
 * and total weight. onCreate reads the org, menu, cutting row, date and issue code from the intent
 * and fills the header with the work center and product. It then takes the return issue code from
 * the menu's sub path and calls loadData. loadData fetches asynchronously, parses each lot into
 * the shared cuttings list on the UI thread and binds that list to a list view that has no row
 * clicks. While the screen is started, a media observer logs screenshots against the menu code.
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
import midedor.oms_swine.adapter.FDEDMM04005Adapter;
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

import static midedor.oms_swine.custom.Helper.alert;
import static midedor.oms_swine.custom.Helper.body;
import static midedor.oms_swine.custom.Helper.formatNumber;
import static midedor.oms_swine.custom.Helper.getDateString;
import static midedor.oms_swine.custom.Helper.getFilePathFromContentResolver;
import static midedor.oms_swine.custom.Helper.isScreenshotPath;
import static midedor.oms_swine.custom.Helper.setFontThai;
import static midedor.oms_swine.custom.Helper.setLogScreenShot;

public class FDEDMM04005Activity extends AppCompatActivity {

    private Locale myLocale;
    private Org org;
    private Menu program;
    private ProgressDialog progress;
    /**
     * Lot rows appended by loadData. The adapter shows this list directly, and it is never
     * cleared.
     */
    ArrayList<Cutting> cuttings = new ArrayList<>();
    /**
     * The request uses IssCode, taken from the "issDoc" extra. returnIssDoc comes from the second
     * part of the sub path.
     */
    private String IssDoc = "", returnIssDoc = "", IssCode = "";

    /**
     * Registered in onStart and removed in onStop, so only screenshots taken while this screen is
     * started are logged. They are tagged with the same _4 suffix that FDEDMM04004Activity uses.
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
            if (isScreenshotPath(getFilePathFromContentResolver(getApplicationContext(), uri))) {
                setLogScreenShot(FDEDMM04005Activity.this, program.getAuthenService(), org.getOrgCode(),
                        program.getMenuCode() + "_4");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm04005);

        myLocale = getResources().getConfiguration().locale;
        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        String docDate = bundle.getString("docDate");
        Cutting cutting = bundle.getParcelable("cutting");
        program = bundle.getParcelable("program");
        // Read here and passed on to loadData, but no figure uses it, because the lot loop
        // declares its own issStockWgh.
        Double issStockWgh = bundle.getDouble("issStockWgh");
        // Bundle.getString returns null if the extra is missing, and string concatenation would
        // then put the text null into the request path.
        IssCode = bundle.getString("issDoc");

        setToolbar();

        TextView tvFactory = findViewById(R.id.factoryTitle);
        TextView tvDate = findViewById(R.id.dateTitle);
        TextView tvWorkCenter = findViewById(R.id.workCenterTitle);
        TextView tvProduct = findViewById(R.id.productTitle);
        TextView txtLot = findViewById(R.id.lotText);

        // The lot column heading is set in code and passed to setFontThai together with the text_5
        // dimension, as are the work center and product lines below.
        txtLot.setText(getString(R.string.lot_no));
        setFontThai(this, txtLot, getString(R.string.lot_no), R.dimen.text_5);

        tvFactory.setText(org.getOrgName());
        setFontThai(this, tvFactory, org.getOrgName());
        tvDate.setText(getDateString(myLocale.getLanguage(), docDate));
        tvWorkCenter.setText(cutting.getWorkCenter() + " - " + cutting.getWorkCenterDesc());
        setFontThai(this, tvWorkCenter, cutting.getWorkCenter() + " - " + cutting.getWorkCenterDesc(), R.dimen.text_5);

        // The product line puts the reveal label and a colon in front of the product name.
        tvProduct.setText(getString(R.string.reveal) + " : " + cutting.getProductName());
        setFontThai(this, tvProduct, getString(R.string.reveal) + " : " + cutting.getProductName(), R.dimen.text_5);

        // get sub menu code
        String[] subPaths = program.getSubPath().split(",");
        // At least four comma-separated parts are needed; "a,b,c,d" gives IssDoc "a" and
        // returnIssDoc "b" (the issue side, as on 04001-04003). With fewer parts returnIssDoc
        // stays "" and the URL gets an empty segment.
        if (subPaths.length > 3) {
            IssDoc = subPaths[0];
            returnIssDoc = subPaths[1];
        }

        // This request is filtered by product code, not by product group. The call must come after
        // the sub path split because loadData reads returnIssDoc.
        loadData (docDate, cutting.getWorkCenter(), cutting.getProductCode(), issStockWgh);
    }

    @Override
    protected void onStart() {
        super.onStart();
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
     * Pins the default locale and the application resources to the locale captured in onCreate. A
     * device language change while the screen is open therefore does not switch its language.
     */
    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        // this will change the language of the application
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    /**
     * Shows a spinner and issues one GET whose path is org code, date, work center, IssCode,
     * returnIssDoc and product code, in that order. An empty IssCode or returnIssDoc leaves an
     * empty segment. The response arrives off the UI thread and is posted back with runOnUiThread
     * for parsing and binding.
     */
    public void loadData(final String docDate, final String workCenter, final String productCode, final Double issStockWgh) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OkHttpClient client1 = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM040003IssProductLot/" + org.getOrgCode() + "/" + docDate + "/"
                        + workCenter + "/" + IssCode + "/" + returnIssDoc + "/" + productCode)
                .build();

        client1.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A connection failure or timeout shows the generic error on the UI thread, and no
                // rows are added.
                progress.dismiss();
                e.printStackTrace();
                FDEDMM04005Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        alert(FDEDMM04005Activity.this, getString(R.string.error1));
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // When body yields null, this handler neither parses nor binds anything.
                final String responseData = body(call, response, this);
                if (responseData == null) {
                    return;
                }
                FDEDMM04005Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(responseData);
                            JSONArray jsonArray = jsonObject.getJSONArray("FDEDMM040003IssProductLotResult");
                            // An empty lot array leaves the totals and the list untouched and just
                            // closes the dialog.
                            if (jsonArray.length() > 0) {

                                int todayQty = 0;
                                double todayWgh = 0.0;

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject productObj = jsonArray.getJSONObject(i);

                                    String lotNo = productObj.getString("LotNo");
                                    int issStockQty = productObj.getInt("IssStockQty");
                                    // This is the lot's own weight, and it hides the method
                                    // parameter of the same name. The totals are plain sums: lots
                                    // of 40.5 and 59.5 give 100.0. No yield is computed on this
                                    // screen.
                                    double issStockWgh = productObj.getDouble("IssStockWgh");

                                    todayQty += issStockQty;
                                    todayWgh += issStockWgh;

                                    // define JSONArray -> Model -> Array
                                    Cutting cutting = new Cutting(lotNo, issStockQty, issStockWgh);

                                    // Uses the three-value Cutting constructor, which fills only
                                    // the lot number, quantity and weight that the adapter needs.
                                    cuttings.add(cutting);
                                } // end for

                                // Summary
                                TextView tvQuantity = findViewById(R.id.totalQtyText);
                                TextView tvWeight = findViewById(R.id.totalWghText);
                                tvQuantity.setText(formatNumber(todayQty, myLocale));
                                tvWeight.setText(formatNumber(todayWgh, myLocale));

                                // define Adapter
                                final FDEDMM04005Adapter adapter = new FDEDMM04005Adapter(FDEDMM04005Activity.this, R.layout.lv04005_cell, cuttings, myLocale, 2);
                                final ListView lvPlan = findViewById(R.id.lv04005);
                                // No click listener is set, so tapping a lot row opens nothing.
                                lvPlan.setAdapter(adapter);
                            }
                            progress.dismiss();
                        } catch (JSONException e1) {
                            // A malformed response closes the dialog and shows a message. Lots parsed
                            // before the failing one stay in cuttings but are never shown.
                            progress.dismiss();
                            alert(FDEDMM04005Activity.this, getString(R.string.error1));
                        }
                    } // end run
                });
            }
        });
    }

    /**
     * Must run after program is read in onCreate. It hides the built-in title and shows the menu
     * name in the toolbar's own text view, styled through setFontThai.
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
