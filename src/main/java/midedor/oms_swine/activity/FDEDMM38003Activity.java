/*
 * Lists the products of one stock document type at one location for an organisation and date,
 * fetched from a web service. onCreate reads org, program, strDate, stkDocType, locationCode and
 * locationName from the intent, fills the toolbar and three header lines, then calls loadData.
 * loadData sends an asynchronous GET whose JSON result is parsed on the UI thread into Transfer
 * objects with product, lot and aging fields. These are sorted by product code and shown through
 * FDEDMM38003Adapter; rows here have no click action. A content observer active between onStart
 * and onStop logs screenshots through Helper.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.Context;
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
import midedor.oms_swine.adapter.FDEDMM38003Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Transfer;

import java.io.IOException;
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

public class FDEDMM38003Activity extends AppCompatActivity {
    /**
     * Shown when loadData starts and dismissed on the failure path and on both outcomes of the
     * response runnable.
     */
    private ProgressDialog progress;
    /**
     * Taken from the current configuration in onCreate and used for name choice, header date
     * formatting and the adapter; settingLocale reapplies it.
     */
    private Locale myLocale;

    private Org org;
    private Menu program;
    /**
     * Set from the intent extras; strDate, stkDocType and locationCode form the trailing path
     * segments of the request URL.
     */
    private String strDate;
    private String stkDocType;
    private String locationCode;
    /**
     * Looked up only once the response arrives.
     */
    private ListView list;

    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }

        // Resolves the changed image's path and logs a detected screenshot with the menu code plus
        // "_3", which separates this screen from the previous one.
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Context context = getApplicationContext();
            String path = Helper.getFilePathFromContentResolver(context, uri);

            if (Helper.isScreenshotPath(path)) {
                Helper.setLogScreenShot(FDEDMM38003Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_3");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm38003);

        // Must be read before the header date is formatted.
        myLocale = getResources().getConfiguration().locale;
        Bundle bundle     = getIntent().getExtras();
        org               = bundle.getParcelable("org");
        program           = bundle.getParcelable("program");
        strDate           = bundle.getString("strDate");
        stkDocType        = bundle.getString("stkDocType");
        locationCode      = bundle.getString("locationCode");
        // Kept local because it is only shown in the header, never sent to the service.
        String locationName = bundle.getString("locationName");

        // Runs after program has been read, since the title comes from it.
        setToolbar();

        TextView factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        factoryTitle.setText(org.getOrgName());

        TextView dateTitle = (TextView) findViewById(R.id.dateTitle);
        dateTitle.setText(Helper.getDateString(myLocale.getLanguage(), strDate));

        TextView locationTitle = (TextView) findViewById(R.id.locationTitle);
        locationTitle.setText(locationName);

        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri externalContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Observes the image store and its descendant URIs only while the activity is started;
        // onStop removes the registration.
        getContentResolver().registerContentObserver(externalContentUri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Restores the creation-time locale on the application resources after rotation or another
        // configuration change.
        settingLocale();
    }

    public void settingLocale(){
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    public void loadData(){
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // Each load builds its own client, allowing 120 seconds to connect and 100 seconds to
        // read.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        // Values are concatenated unencoded into the path in this order: org code, date, document
        // type, location code.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM380003Product/" + org.getOrgCode() + "/" + strDate + "/" + stkDocType + "/" + locationCode)
                .build();

        Call post = client.newCall(request);
        // Runs asynchronously; the callbacks arrive off the main thread, so the dialog alert and
        // list updates are posted with runOnUiThread.
        post.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM38003Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A null body from Helper.body ends the callback with no UI change.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jObj                 = new JSONObject(responseData);
                            // A missing result key, or any missing field in a row, throws
                            // JSONException and replaces the whole list with the error alert.
                            JSONArray jObjFdedlm30020List   = jObj.getJSONArray("FDEDMM380003ProductResult");

                            list = (ListView) findViewById(R.id.lv38001);

                            // For an empty array no adapter is attached, which lets the empty view
                            // show.
                            if (jObjFdedlm30020List.length() > 0) {
                                java.util.ArrayList<Transfer> transferList = new ArrayList<>();
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                                Transfer transfer;
                                for (int i = 0; i < jObjFdedlm30020List.length(); i++) {
                                    JSONObject jObjFdedlm30020 = jObjFdedlm30020List.getJSONObject(i);
                                    String plantCode = jObjFdedlm30020.getString("PlantCode");
                                    String stkDocType = jObjFdedlm30020.getString("StkDocType");
                                    // The raw weight is scaled down by 1000, so 750 becomes 0.75.
                                    double stockWgh = (double) jObjFdedlm30020.getDouble("StockWgh") / 1000;
                                    Date stkDocDate = Helper.formatDate(jObjFdedlm30020.getString("StkDocDate"));
                                    // Shadows the field with the row's date rewritten as an
                                    // eight-digit year-month-day string.
                                    String strDate = dateFormat.format(stkDocDate);
                                    String locationCode = jObjFdedlm30020.getString("LocationCode");
                                    String locationNameEng = jObjFdedlm30020.getString("LocationNameEng");
                                    String locationNameLoc = jObjFdedlm30020.getString("LocationNameLoc");
                                    double aging = jObjFdedlm30020.getDouble("Aging");
                                    String productCode = jObjFdedlm30020.getString("ProductCode");
                                    String productNameEng = jObjFdedlm30020.getString("ProductNameEng");
                                    String productNameLoc = jObjFdedlm30020.getString("ProductNameLoc");
                                    String lotNo = jObjFdedlm30020.getString("LotNo");

                                    // Both location and product names switch to English only when
                                    // the language is exactly "en".
                                    locationNameLoc = (myLocale.getLanguage().equals("en") ? locationNameEng : locationNameLoc);
                                    productNameLoc = (myLocale.getLanguage().equals("en") ? productNameEng : productNameLoc);
                                    transfer = new Transfer(plantCode, stkDocDate, stkDocType, stockWgh, strDate, locationCode, locationNameLoc, lotNo, productCode, aging, productNameLoc);
                                    transferList.add(transfer);
                                }

                                // Case-sensitive lexicographic order by product code, so "P10"
                                // sorts before "P2". Equal codes keep their response order because
                                // the sort is stable.
                                Collections.sort(transferList, new Comparator<Transfer>() {
                                    @Override
                                    public int compare(Transfer transfer1, Transfer transfer2) {
                                        return transfer1.getProductCode().compareTo(transfer2.getProductCode());
                                    }
                                });

                                FDEDMM38003Adapter adapter = new FDEDMM38003Adapter(FDEDMM38003Activity.this, R.layout.lv38003_cell, transferList, myLocale);
                                list.setAdapter(adapter);
                            }

                            // Set in both the empty and non-empty cases; the list shows it only
                            // when it has no items to display.
                            View empty = findViewById(R.id.empty);
                            list.setEmptyView(empty);

                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            Helper.alert(FDEDMM38003Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Replaces the action bar's default title with the menu name in the toolbar's custom TextView,
     * using Helper's font handling.
     */
    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView titleToolbar = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleToolbar.setText(program.getMenuName());
        Helper.setFontThai(this, titleToolbar, program.getMenuName());
    }
}
