/*
 * Shows the stock rows for one freeze-room location and product group on a document date, fetched
 * from the org's service and listed by product code with totals for quantity, weight and usage.
 * onCreate reads the org, program, freeze and document date from the intent and fills the header.
 * It then takes docType from the program's sub path and calls loadData, which must run last
 * because the request URL uses docType and the freeze's location and product group. The OkHttp
 * callback runs off the main thread and passes the response to the UI thread, which builds the
 * adapter and totals. Between onStart and onStop, a MediaStore observer logs screenshots taken of
 * this screen.
 */
package midedor.oms_swine.activity;

import android.annotation.SuppressLint;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM12004Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Freeze;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;

import java.io.IOException;
import java.text.ParseException;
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

public class FDEDMM12004Activity extends AppCompatActivity {

    /**
     * Menu from the intent; it supplies the toolbar title, the sub path that docType comes from,
     * and the authen service and menu code used when logging screenshots.
     */
    private Menu program;
    private Org org;
    /**
     * Rebuilt on each response that has rows; it holds one Freeze per result row, sorted by
     * product code, and backs the list adapter.
     */
    ArrayList<Freeze> freezes;
    private SimpleDateFormat sdf;
    private ProgressDialog progress;
    private ListView list;
    /**
     * Locale captured once in onCreate; it chooses English or local names in parsed rows, formats
     * the date and totals, and is re-applied by settingLocale after configuration changes.
     */
    private Locale myLocale;
    /**
     * Freeze passed in from the previous screen; its location name and product group name fill the
     * header, and its location code and product group form the last two URL segments.
     */
    private Freeze objFreeze;
    /**
     * Empty until onCreate sets it from the sub path; it becomes a URL segment, so it must be set
     * before loadData runs.
     */
    private String docType = "";


    /**
     * The Handler is created while the activity is constructed, so change callbacks are delivered
     * on that thread's looper.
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
            // Each change under the images collection is resolved to a file path; only paths
            // Helper treats as screenshots are logged, tagged with the menu code plus "_4", so
            // menu code X is logged as X_4.
            super.onChange(selfChange, uri);
            String path = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            if (Helper.isScreenshotPath(path)) {
                Helper.setLogScreenShot(FDEDMM12004Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_4");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm12004);

        Configuration configuration = getResources().getConfiguration();
        myLocale = configuration.locale;
        sdf = Helper.getDateTimeFormat(myLocale.getLanguage());

        Bundle extras = getIntent().getExtras();
        org = extras.getParcelable("org");
        program= extras.getParcelable("program");
        objFreeze= extras.getParcelable("freeze");
        // docDate is used unchanged both for the header date text and as a URL segment in
        // loadData.
        String docDate = extras.getString("docDate");

        setToolbar();

        TextView factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        TextView dateTitle = (TextView) findViewById(R.id.dateTitle);
        TextView locationTitle = (TextView) findViewById(R.id.locationTitle);
        TextView productGroupTitle = (TextView) findViewById(R.id.productGroupTitle);
        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this,factoryTitle,org.getOrgName());
        dateTitle.setText(Helper.getDateString(myLocale.getLanguage(), docDate));
        locationTitle.setText(objFreeze.getLocationName());
        Helper.setFontThai(this,locationTitle,objFreeze.getLocationName());
        // Open and close room dates arrive as strings and are parsed into Date fields on
        // objFreeze; a ParseException is only logged, and the screen still loads.
        try {
            objFreeze.setOpenRoomDate(Helper.formatDate2(objFreeze.getOpenRoomDateStr()));
            objFreeze.setCloseRoomDate(Helper.formatDate2(objFreeze.getCloseRoomDateStr()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        productGroupTitle.setText(" : " + objFreeze.getProductGroupName());
        Helper.setFontThai(this,productGroupTitle,objFreeze.getProductGroupName());

        // docType is the first comma-separated token, so "A,B" gives "A"; the length check covers
        // input such as ",", for which split returns an empty array.
        String[] subPaths = program.getSubPath().split(",");
        if(subPaths.length > 0){
            docType = subPaths[0];
        }

        // Called last because the URL needs docType and the freeze read above.
        loadData(org.getOrgCode(), docDate);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Descendants are included so changes to individual image URIs under the collection also
        // reach onChange; onStop removes the observer again.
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
        // Re-applies the locale captured in onCreate to the application resources after any
        // configuration change.
        settingLocale();
    }

    @SuppressLint("NewApi")
    public void settingLocale() {
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    /**
     * Shows a spinner and issues one asynchronous GET; the spinner is dismissed on network
     * failure, on a JSON error, or after the list is built.
     */
    public void loadData(String orgCode, String docDate) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // Allows 120 s to connect and 100 s between reads; until one of these expires and
        // onFailure runs, the spinner stays up.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        // Path layout: serviceUrl/FDEDMM120004/orgCode/docDate/docType/locationCode/productGroup.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM120004/" + orgCode + "/" + docDate+ "/" + docType + "/"+objFreeze.getLocationCode()+"/"+objFreeze.getProductGroup())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                FDEDMM12004Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM12004Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Helper.body decides whether the response is usable; a null result ends the
                // callback before any parsing.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                // Parsing and all view work run on the UI thread, because the list, adapter and
                // text views may only be touched there.
                FDEDMM12004Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(responseData);
                            JSONArray datas = object.getJSONArray("FDEDMM120004Result");
                            list = (ListView) findViewById(R.id.lv12004);

                            // With zero rows, no adapter is set and the totals keep their layout
                            // text; the empty view set below is shown instead.
                            if (datas.length() > 0) {
                                freezes = new ArrayList<>();

                                JSONObject data;
                                int totalQuantity = 0, totalUsage = 0, stockQty, productGroupUsage;
                                double totalWeight = 0.0, stockWgh;
                                String locationCode,locationNameEng,locationNameLoc,productGroup,productGroupNameEng,
                                        productGroupNameLoc,brandCode,lotNo,productCode,productNameEng,productNameLoc,productName;
                                int freezeCapacity;
                                Date openRoomDate;

                                // Each row becomes one Freeze; a missing key makes getInt,
                                // getDouble or getString throw JSONException, which ends the whole
                                // load in the error alert.
                                for (int i = 0; i < datas.length(); i++) {
                                    data = datas.getJSONObject(i);
                                    // The row's StkDocDate becomes the Freeze's open-room date.
                                    openRoomDate = Helper.formatDate(data.getString("StkDocDate"));
                                    stockQty = data.getInt("StockQty");
                                    stockWgh = data.getDouble("StockWgh");
                                    freezeCapacity = data.getInt("FreezeCapacity");
                                    locationCode = data.getString("LocationCode");
                                    locationNameEng = data.getString("LocationNameEng");
                                    locationNameLoc = data.getString("LocationNameLoc");
                                    productGroup = data.getString("ProductGroup");
                                    productGroupNameEng = data.getString("ProductGroupNameEng");
                                    productGroupNameLoc = data.getString("ProductGroupNameLoc");
                                    brandCode= data.getString("BrandCode");
                                    lotNo= data.getString("LotNo");
                                    productCode= data.getString("ProductCode");
                                    productGroupUsage= data.getInt("BoxUsage");

                                    // For any language other than English, the local names are
                                    // stored in the English variables, so Freeze receives
                                    // current-locale names in those slots.
                                    if (myLocale.getLanguage().equals("en")) {
                                        productNameEng = data.getString("ProductNameEng");
                                        productName = productNameEng;
                                    } else {
                                        productNameLoc = data.getString("ProductNameLoc");
                                        productName = productNameLoc;
                                        locationNameEng = locationNameLoc;
                                        productGroupNameEng = productGroupNameLoc;
                                    }

                                    Freeze freeze = new Freeze(openRoomDate,stockQty,stockWgh,freezeCapacity,
                                            locationCode,locationNameEng,productGroup,productGroupNameEng,brandCode,
                                            lotNo,productCode,productName,productGroupUsage);
                                    freezes.add(freeze);
                                    // Totals add up every row: rows with StockQty 3 and 5 and
                                    // StockWgh 1.5 and 2.0 give 8 and 3.5.
                                    totalQuantity = totalQuantity + stockQty;
                                    totalWeight = totalWeight + stockWgh;
                                    totalUsage = totalUsage + productGroupUsage;
                                }

                                // String.compareTo orders product codes lexicographically, so "10"
                                // sorts before "9"; the order has no effect on the totals.
                                Collections.sort(freezes, new Comparator<Freeze>() {
                                    public int compare(Freeze o1, Freeze o2) {
                                        return o1.getProductCode().compareTo(o2.getProductCode());
                                    }
                                });

                                FDEDMM12004Adapter adapter = new FDEDMM12004Adapter(FDEDMM12004Activity.this, R.layout.lv12004_cell, freezes, myLocale);
                                list.setAdapter(adapter);

                                TextView totalQuantityText = (TextView) findViewById(R.id.totalQuantityText);
                                TextView totalWeightText = (TextView) findViewById(R.id.totalWeightText);
                                TextView totalUsageText = (TextView) findViewById(R.id.totalUsageText);


                                totalQuantityText.setText(Helper.formatNumber(totalQuantity, myLocale));
                                totalWeightText.setText(Helper.formatNumber(totalWeight, myLocale));
                                totalUsageText.setText(Helper.formatNumber(totalUsage, myLocale));

                            }

                            // Set after every parsed response, so an empty result array shows the
                            // empty view.
                            View emptyView = findViewById(R.id.empty);
                            list.setEmptyView(emptyView);

                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM12004Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * The title comes from the program's menu name, with the font chosen by Helper.setFontThai for
     * that text.
     */
    private void setToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView title = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        title.setText(program.getMenuName());
        Helper.setFontThai(this,title,program.getMenuName());
    }
}
