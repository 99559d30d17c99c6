/*
 * Shows the freezer locations for one organisation and document date as a list fetched from the
 * organisation's service, and opens a detail screen for a tapped row. onCreate reads the org,
 * program menu and date from the launching intent, fills the header, takes docType from the menu's
 * sub path and calls loadData. A swipe gesture runs refreshData against the same URL. Both loaders
 * parse the reply on the UI thread and pass the result array to setAdapter, which rebuilds the
 * Freeze list and sets up the row tap. While the screen is started, a content observer watches
 * device images and logs screenshots under the menu code with a "_2" suffix.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM12002Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Freeze;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;

import java.io.IOException;
import java.text.ParseException;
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

public class FDEDMM12002Activity extends AppCompatActivity  {

    /**
     * setAdapter looks this up again on every load, so it stays null until the first reply has
     * been parsed.
     */
    private ListView list;
    /**
     * A new list is built on each non-empty reply; the item click reads rows from the adapter, not
     * from this field.
     */
    ArrayList<Freeze> freezes;
    private Org org;
    private Menu program;
    private Freeze objFreeze;
    /**
     * Captured once in onCreate. It selects English or local location names, and settingLocale
     * applies it again after configuration changes.
     */
    private Locale myLocale;
    /**
     * loadData creates a new dialog on each call. It is dismissed when the request fails, or when
     * its reply has been parsed or rejected.
     */
    private ProgressDialog progress;
    /**
     * Holds the first comma-separated part of the menu's sub path. Both loaders append it as the
     * last URL segment.
     */
    private String docType = "";
    private SwipeRefreshLayout swipeContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm12001);
        // Read before any loading, so the header, the date text and the name choice all use the
        // locale in force at creation.
        myLocale = getResources().getConfiguration().locale;

        Bundle extras = getIntent().getExtras();

        // The launching intent must carry extras holding "org", "program" and "docDate"; the
        // extras bundle is used without a null check.
        org = extras.getParcelable("org");
        program = extras.getParcelable("program");
        objFreeze = extras.getParcelable("freeze");
        // Passed unchanged to the header formatter and into every request URL, so a refresh always
        // asks for the same date as the first load.
        String docDate = extras.getString("docDate");

        // Must run after program is read, because the toolbar title comes from the menu name.
        setToolbar();

        TextView factory = findViewById(R.id.factoryTitle);
        factory.setText(org.getOrgName());
        Helper.setFontThai(this, factory, org.getOrgName());
        TextView date = findViewById(R.id.dateTitle);
        date.setText(Helper.getDateString(myLocale.getLanguage(), docDate));

        // Example: a sub path "A,B" gives docType "A". An empty sub path splits into one empty
        // element, so docType stays empty and the URL ends in a slash.
        String[] subPath = program.getSubPath().split(",");
        if(subPath.length > 0) {
            docType = subPath[0];
        }

        // Starts the first fetch with the blocking dialog. The swipe listener below reuses the
        // same org code and date.
        loadData(org.getOrgCode(), docDate);

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // Pull-to-refresh goes through refreshData, which relies on the swipe spinner instead of a
        // dialog.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(org.getOrgCode(), docDate);
            }
        });

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Passing true also watches descendant URIs, so a new image entry under external media
        // triggers onChange.
        Uri SCREENSHOT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        this.getContentResolver().registerContentObserver(SCREENSHOT_URI, true, contentObserver);
    }

    @Override protected void onStop()
    {
        super.onStop();
        // Pairs with the registration in onStart, so each start adds the observer once and each
        // stop removes it.
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    // Logs screenshots taken while this screen is visible
    private ContentObserver contentObserver = new ContentObserver(new Handler())
    {
        @Override public boolean deliverSelfNotifications()
        {
            return super.deliverSelfNotifications();
        }

        @Override public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
        }

        // This Uri overload does the work. It resolves the changed entry to a file path and logs
        // only when Helper judges that path a screenshot.
        @Override public void onChange(boolean selfChange, Uri uri)
        {
            super.onChange(selfChange, uri);

            String path = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);

            if(Helper.isScreenshotPath(path)){
                // Logged under the menu code plus "_2"; the detail screen uses "_3", which keeps
                // the two screens apart in the log.
                Helper.setLogScreenShot(FDEDMM12002Activity.this,
                        program.getAuthenService(),
                        org.getOrgCode(), program.getMenuCode() + "_2");
            }

        }
    };

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        // Applies the creation-time locale again after any configuration change, so later string
        // lookups keep that language.
        settingLocale();
    }

    /**
     * Builds a Configuration that carries only myLocale and pushes it into the application
     * context's resources.
     */
    public void settingLocale(){
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        Context context = getApplicationContext();
        Resources resources = context.getResources();
        resources.updateConfiguration(config, null);
    }

    /**
     * Shows an indeterminate spinner dialog, then fetches asynchronously. The failure callback or
     * the parse step dismisses the dialog.
     */
    public void loadData(String orgCode, String docDate){
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // Each call builds a new client with a 120-second connect timeout and a 100-second read
        // timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        // The URL has the shape serviceUrl/FDEDMM120002/orgCode/docDate/docType, with segments
        // joined by slashes in that order.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM120002/" + orgCode + "/" + docDate + "/" + docType)
                .build();

        // enqueue runs the callbacks on an OkHttp background thread, which is why alerts and view
        // changes go through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();

                // The alert has to run on the UI thread. The dialog has already been dismissed
                // above.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM12002Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A null result from Helper.body ends the callback here, and nothing is scheduled
                // on the UI thread.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                // The parse runs on the UI thread because setAdapter changes views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            JSONObject jsonObject = new JSONObject(responseData);
                            // The reply must be an object whose "FDEDMM120002Result" key holds an
                            // array; anything else raises JSONException and shows the generic
                            // error.
                            JSONArray jsonArray = jsonObject.getJSONArray("FDEDMM120002Result");
                            setAdapter(jsonArray);
                            // Dismissed only after setAdapter succeeds. If setAdapter throws, the
                            // matching catch dismisses the dialog instead.
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM12002Activity.this, getString(R.string.error1));
                        } catch (ParseException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM12002Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * This sends the same request as loadData but shows no dialog. Every outcome stops the swipe
     * spinner.
     */
    public void refreshData(String orgCode, String docDate){
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM120002/" + orgCode + "/" + docDate + "/" + docType)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner stops before the alert, so the list can be pulled again.
                        swipeContainer.setRefreshing(false);
                        Helper.alert(FDEDMM12002Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            JSONObject jsonObject = new JSONObject(responseData);
                            JSONArray jsonArray = jsonObject.getJSONArray("FDEDMM120002Result");
                            setAdapter(jsonArray);
                            swipeContainer.setRefreshing(false); // Now we call setRefreshing(false) to signal refresh has finished
                        } catch (JSONException e) {
                            swipeContainer.setRefreshing(false);
                            e.printStackTrace();
                            Helper.alert(FDEDMM12002Activity.this, getString(R.string.error1));
                        } catch (ParseException e) {
                            swipeContainer.setRefreshing(false);
                            e.printStackTrace();
                            Helper.alert(FDEDMM12002Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the list from the reply. A missing key or bad value in any row aborts the whole
     * build with an exception. An empty array clears the current adapter so the empty view shows.
     */
    private void setAdapter(JSONArray jsonArray) throws JSONException, ParseException {
        // Looked up on every call; repeated refreshes replace the adapter on this view.
        list = findViewById(R.id.lv12001);
        if(jsonArray.length() > 0) {
            freezes = new ArrayList<>();
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject object = jsonArray.getJSONObject(i);
                String text = object.getString("StkDocDate");
                // StkDocDate is parsed with Helper.formatDate and the room dates with
                // Helper.formatDate2. A failure raises ParseException out of setAdapter.
                Date stkDocDate = Helper.formatDate(text);
                int stockQty = object.getInt("StockQty");
                double stockWgh = object.getDouble("StockWgh");
                int freezeCapacity = object.getInt("FreezeCapacity");
                String openRoomDateStr = object.getString("OpenRoomDate");
                // The raw room date strings are stored in Freeze next to the parsed dates, because
                // the detail screen parses them again from these strings.
                String closeRoomDateStr = object.getString("CloseRoomDate");
                Date openRoomDate = Helper.formatDate2(openRoomDateStr);
                Date closeRoomDate = Helper.formatDate2(closeRoomDateStr);
                String locationCode = object.getString("LocationCode");
                String locationNameEng = object.getString("LocationNameEng");
                String locationNameLoc = object.getString("LocationNameLoc");
                String keyCondition = object.getString("KeyCondition");

                // Only the language code "en" selects the English name; any other language gets
                // the local name.
                String locationName = myLocale.getLanguage().equals("en") ? locationNameEng : locationNameLoc;

                Freeze freeze = new Freeze(stkDocDate, stockQty, stockWgh, freezeCapacity, openRoomDate,
                        closeRoomDate, locationCode, locationName, openRoomDateStr, closeRoomDateStr, keyCondition);
                freezes.add(freeze);
            }

            // The adapter receives the same locale that was used for the name choice.
            FDEDMM12002Adapter adapter = new FDEDMM12002Adapter(this, R.layout.lv12002_cell, freezes, myLocale);
            list.setAdapter(adapter);
            // The listener is set again on each rebuild. It reads the tapped row from the current
            // adapter, so it matches the list on screen.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // yyyyMMdd gives eight digits, year then month then day. The detail screen
                    // uses this string as its docDate and as a URL segment.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    Freeze o = (Freeze) list.getAdapter().getItem(i);
                    Date stkDocDate = o.getStkDocDate();
                    String date = sdf.format(stkDocDate);
                    // Forwards org and program unchanged, plus the tapped Freeze, whose location
                    // code and room date strings the detail screen reads.
                    Intent intent = new Intent(FDEDMM12002Activity.this, FDEDMM12003Activity.class);
                    intent.putExtra("org", org);
                    intent.putExtra("freeze", o);
                    intent.putExtra("program", program);
                    intent.putExtra("docDate", date);
                    startActivity(intent);
                }
            });
        } else {
            list.setAdapter(null);
        }
        // Set on both branches. The empty view appears only while the adapter is null or has no
        // rows.
        View emptyView = findViewById(R.id.empty);
        list.setEmptyView(emptyView);
    }

    private void setToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden, so the custom toolbar_title view shows the menu name
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(program.getMenuName());
        Helper.setFontThai(this, title, program.getMenuName());
    }

}
