/*
 * Shows, for one organisation and date, a list of stock transfer rows fetched from a web service,
 * and opens a detail screen when a row is tapped. onCreate reads org, program and strDate from the
 * launching intent, fills the toolbar and header, then calls loadData, which runs an asynchronous
 * HTTP GET. The JSON response is parsed on the UI thread into Transfer objects, sorted by document
 * type and bound to the ListView through FDEDMM38002Adapter. A tapped row starts
 * FDEDMM38003Activity with that row's date, type and location. While the screen is visible, a
 * content observer watches the image store and logs screenshots through Helper.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.Context;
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
import midedor.oms_swine.adapter.FDEDMM38002Adapter;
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

public class FDEDMM38002Activity extends AppCompatActivity {
    /**
     * Created and shown at the start of each loadData call, then dismissed in the failure callback
     * and in both the success and JSON-error branches of the response handler.
     */
    private ProgressDialog progress;
    /**
     * Captured once in onCreate and kept for the life of the screen; it chooses English or local
     * names, formats the header date, goes to the adapter and is reapplied by settingLocale.
     */
    private Locale myLocale;

    private Org org;
    private Menu program;
    /**
     * Date string from the intent, shown in the header and sent as the last path segment of the
     * request.
     */
    private String strDate;
    /**
     * Assigned only inside the response runnable, so the item-click listener reads it after it has
     * been set.
     */
    private ListView list;

    /**
     * The Handler is built while the activity is constructed on the main thread, so change
     * notifications are delivered on that thread.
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

        // Resolves the changed image's file path and, when Helper treats it as a screenshot, logs
        // it with the menu code plus "_2", which marks this screen.
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Context context = getApplicationContext();
            String path = Helper.getFilePathFromContentResolver(context, uri);

            if (Helper.isScreenshotPath(path)) {
                Helper.setLogScreenShot(FDEDMM38002Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_2");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm38001);

        // Read before anything that formats text or picks a name, because every later step depends
        // on it.
        myLocale = getResources().getConfiguration().locale;
        // The extras bundle must carry org, program and strDate; no defaults are used if any are
        // missing.
        Bundle bundle     = getIntent().getExtras();
        org               = bundle.getParcelable("org");
        program           = bundle.getParcelable("program");
        strDate           = bundle.getString("strDate");

        // Runs after the extras are read, because the toolbar title comes from program.
        setToolbar();

        TextView factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        factoryTitle.setText(org.getOrgName());

        TextView dateTitle = (TextView) findViewById(R.id.dateTitle);
        dateTitle.setText(Helper.getDateString(myLocale.getLanguage(), strDate));

        // Called last because the request URL needs org and strDate.
        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri externalContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Passing true also reports changes to individual image rows below this URI. Registering
        // here and unregistering in onStop keeps screenshot logging limited to the time the screen
        // is visible.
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
        // Reapplies the locale captured at creation after any configuration change, so later
        // resource lookups keep the original language.
        settingLocale();
    }

    public void settingLocale(){
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        // Updates the application context's resources rather than only this activity's.
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    public void loadData(){
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // A new client is built for each load, with a 120-second connect timeout and a 100-second
        // read timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        // The org code and date are appended as raw path segments after the service base URL.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM380002Location/" + org.getOrgCode() + "/" + strDate)
                .build();

        Call post = client.newCall(request);
        // enqueue returns immediately, and OkHttp calls the callback on a background thread, so
        // every view change below is posted with runOnUiThread.
        post.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM38002Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // When Helper.body yields null, the method returns without touching the list or
                // showing an alert.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Any missing key or malformed value here or in the loop throws
                            // JSONException, which drops the whole list and shows the error alert.
                            JSONObject jObj                 = new JSONObject(responseData);
                            JSONArray jObjFdedlm30020List   = jObj.getJSONArray("FDEDMM380002LocationResult");

                            list = (ListView) findViewById(R.id.lv38001);

                            // With an empty array no adapter is set, so the empty view attached
                            // below is what appears.
                            if (jObjFdedlm30020List.length() > 0) {
                                java.util.ArrayList<Transfer> transferList = new ArrayList<>();
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                                Transfer transfer;
                                for (int i = 0; i < jObjFdedlm30020List.length(); i++) {
                                    JSONObject jObjFdedlm30020 = jObjFdedlm30020List.getJSONObject(i);
                                    String plantCode = jObjFdedlm30020.getString("PlantCode");
                                    String stkDocType = jObjFdedlm30020.getString("StkDocType");
                                    // The raw weight is divided by 1000, so 2500 becomes 2.5.
                                    double stockWgh = (double) jObjFdedlm30020.getDouble("StockWgh") / 1000;
                                    Date stkDocDate = Helper.formatDate(jObjFdedlm30020.getString("StkDocDate"));
                                    // This local shadows the field. It holds the row's own date as
                                    // an eight-digit year-month-day string, which is passed on to
                                    // the next screen.
                                    String strDate = dateFormat.format(stkDocDate);
                                    String locationCode = jObjFdedlm30020.getString("LocationCode");
                                    String locationNameEng = jObjFdedlm30020.getString("LocationNameEng");
                                    String locationNameLoc = jObjFdedlm30020.getString("LocationNameLoc");
                                    // Uses the English name only when the language is exactly
                                    // "en"; every other language gets the local name.
                                    locationNameLoc = (myLocale.getLanguage().equals("en") ? locationNameEng : locationNameLoc);
                                    transfer = new Transfer(plantCode, stkDocDate, stkDocType, stockWgh, strDate, locationCode, locationNameLoc);
                                    transferList.add(transfer);
                                }

                                // Orders rows by document type with case-sensitive String
                                // comparison, so "GR" comes before "gi". Rows with equal types
                                // keep their server order because Collections.sort is stable.
                                Collections.sort(transferList, new Comparator<Transfer>() {
                                    @Override
                                    public int compare(Transfer transfer1, Transfer transfer2) {
                                        return transfer1.getStkDocType().compareTo(transfer2.getStkDocType());
                                    }
                                });

                                FDEDMM38002Adapter adapter = new FDEDMM38002Adapter(FDEDMM38002Activity.this, R.layout.lv38002_cell, transferList, myLocale);
                                list.setAdapter(adapter);
                                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Reads the row from the adapter by position, so the
                                        // sorted order decides which Transfer is opened.
                                        Transfer transfer = (Transfer) list.getAdapter().getItem(position);
                                        Intent intent = new Intent(FDEDMM38002Activity.this,  FDEDMM38003Activity.class);
                                        intent.putExtra("org", org);
                                        intent.putExtra("program", program);
                                        // Sends the tapped row's reformatted date rather than this
                                        // screen's strDate, under the key the next screen reads.
                                        intent.putExtra("strDate", transfer.getStkDocDateStr());
                                        intent.putExtra("stkDocType", transfer.getStkDocType());
                                        intent.putExtra("locationCode", transfer.getLocationCode());
                                        intent.putExtra("locationName", transfer.getLocationName());
                                        startActivity(intent);
                                    }
                                });
                            }

                            // Attached whether or not rows were found, so the list falls back to
                            // it when it has no adapter.
                            View empty = findViewById(R.id.empty);
                            list.setEmptyView(empty);

                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            Helper.alert(FDEDMM38002Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Turns off the default action bar title and shows the menu name in the toolbar's own TextView
     * instead.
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
