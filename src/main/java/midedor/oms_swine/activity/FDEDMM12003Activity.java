/*
 * Shows the product groups held in one freezer location for a date, with the room's close and open
 * times, the time between them, and totals of quantity and weight. onCreate reads the org, menu,
 * tapped Freeze and date from the intent, parses the room dates again from the Freeze's stored
 * strings to fill the header, takes docType from the menu sub path and calls loadData. On the UI
 * thread, loadData builds a Freeze for each row returned for that location, sums the totals and
 * fills the list. Tapping a row opens the next screen with that row. While the screen is started,
 * a content observer logs screenshots under the menu code with a "_3" suffix.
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

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM12003Adapter;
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

public class FDEDMM12003Activity extends AppCompatActivity{

    private ListView list;
    /**
     * Built only when the reply has rows; the click handler reads from the adapter instead.
     */
    ArrayList<Freeze> freezes;
    private Org org;
    private Menu program;
    private Freeze objFreeze;
    private Locale myLocale;
    private ProgressDialog progress;
    /**
     * Holds the first comma-separated part of the menu's sub path, appended as a URL segment. It
     * stays empty if the sub path is empty.
     */
    private String docType = "";
    /**
     * A locale-dependent date-time format from Helper, used only for the close and open header
     * lines; the click handler declares its own yyyyMMdd format.
     */
    private SimpleDateFormat sdf ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm12003);

        myLocale = getResources().getConfiguration().locale;
        // Must come after the locale is read, because Helper picks the format by language code.
        sdf = Helper.getDateTimeFormat(myLocale.getLanguage());

        Bundle extras = getIntent().getExtras();

        org = extras.getParcelable("org");
        program = extras.getParcelable("program");
        // The Freeze tapped on the list screen. Its location code, name and room date strings
        // drive the header and the request.
        objFreeze = extras.getParcelable("freeze");
        String docDate = extras.getString("docDate");

        setToolbar();

        TextView factory = findViewById(R.id.factoryTitle);
        TextView date = findViewById(R.id.dateTitle);
        TextView location = findViewById(R.id.locationTitle);
        TextView closeRoom = findViewById(R.id.closeTitle);
        TextView openRoom = findViewById(R.id.openTitle);
        TextView duration = findViewById(R.id.durationTitle);

        factory.setText(org.getOrgName());
        Helper.setFontThai(this, factory, org.getOrgName());
        date.setText(Helper.getDateString(myLocale.getLanguage(), docDate));
        location.setText(objFreeze.getLocationName());
        Helper.setFontThai(this, location, objFreeze.getLocationName());

        // The room dates are rebuilt from their string forms. On a ParseException, whichever dates
        // were not yet replaced keep the values already in objFreeze.
        try {
            objFreeze.setOpenRoomDate(Helper.formatDate2(objFreeze.getOpenRoomDateStr()));
            objFreeze.setCloseRoomDate(Helper.formatDate2(objFreeze.getCloseRoomDateStr()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        closeRoom.setText(getString(R.string.close_room) + " : "
                + sdf.format(objFreeze.getCloseRoomDate()));
        openRoom.setText(getString(R.string.open_room) + " : "
                + sdf.format(objFreeze.getOpenRoomDate()));

        // Milliseconds from closing to opening. Example: closed at 08:00 and opened at 20:00 the
        // same day gives 43,200,000 ms, which Helper.convertMillis turns into display text. An
        // open time earlier than the close time gives a negative value.
        long diff = objFreeze.getOpenRoomDate().getTime() - objFreeze.getCloseRoomDate().getTime();
        String durationText = Helper.convertMillis(diff);
        duration.setText(getString(R.string.duration_freeze) + " : " + durationText);

        // Same rule as the list screen: "A,B" gives docType "A", and an empty sub path gives an
        // empty docType.
        String[] subPath = program.getSubPath().split(",");
        if(subPath.length > 0) {
            docType = subPath[0];
        }

        // The only fetch in this screen. There is no swipe refresh, so the list loads once per
        // creation.
        loadData(org.getOrgCode(), docDate);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Uri SCREENSHOT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Watches external images and their descendant URIs while the screen is started.
        this.getContentResolver().registerContentObserver(SCREENSHOT_URI, true, contentObserver);
    }

    @Override protected void onStop()
    {
        super.onStop();
        // Pairs with onStart, so the observer is registered only between start and stop.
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

        @Override public void onChange(boolean selfChange, Uri uri)
        {
            super.onChange(selfChange, uri);

            String path = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);

            if(Helper.isScreenshotPath(path)){
                // The "_3" suffix keeps this screen's screenshot log entries apart from the list
                // screen's "_2".
                Helper.setLogScreenShot(FDEDMM12003Activity.this,
                        program.getAuthenService(),
                        org.getOrgCode(), program.getMenuCode() + "_3");
            }

        }
    };

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        // Applies the creation-time locale again after any configuration change.
        settingLocale();
    }

    public void settingLocale(){
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        Context context = getApplicationContext();
        Resources resources = context.getResources();
        resources.updateConfiguration(config, null);
    }

    /**
     * Shows an indeterminate dialog, then fetches rows for the tapped location on an OkHttp
     * background thread.
     */
    public void loadData(String orgCode, String docDate){
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        // Appends the tapped Freeze's location code as the final path segment, so the reply covers
        // only that location.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM120003/" + orgCode + "/" + docDate + "/" + docType + "/" + objFreeze.getLocationCode())
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM12003Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A null result from Helper.body ends the callback here, and nothing further runs
                // on the UI thread.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            JSONObject jsonObject = new JSONObject(responseData);
                            // The reply must be an object whose "FDEDMM120003Result" key holds an
                            // array, or JSONException shows the generic error.
                            JSONArray jsonArray = jsonObject.getJSONArray("FDEDMM120003Result");
                            list = findViewById(R.id.lv12003);
                            // With an empty array, no adapter or totals are set. Because loadData
                            // runs once, the list stays empty and the empty view shows.
                            if(jsonArray.length() > 0) {
                                freezes = new ArrayList<>();
                                int sumQty = 0;
                                double sumWgh = 0;
                                // Each row must supply all ten keys read below, or JSONException
                                // stops the whole build and no rows are shown.
                                for(int i = 0; i < jsonArray.length(); i++){
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    String text = object.getString("StkDocDate");
                                    Date stkDocDate = Helper.formatDate(text);
                                    int stockQty = object.getInt("StockQty");
                                    double stockWgh = object.getDouble("StockWgh");
                                    int freezeCapacity = object.getInt("FreezeCapacity");
                                    String locationCode = object.getString("LocationCode");
                                    String locationNameEng = object.getString("LocationNameEng");
                                    String locationNameLoc = object.getString("LocationNameLoc");
                                    String productGroup = object.getString("ProductGroup");
                                    String productGroupNameEng = object.getString("ProductGroupNameEng");
                                    String productGroupNameLoc = object.getString("ProductGroupNameLoc");

                                    // Only the language code "en" selects the English product
                                    // group and location names; any other language gets the local
                                    // names.
                                    String productGroupName = myLocale.getLanguage().equals("en") ? productGroupNameEng : productGroupNameLoc;
                                    String locationName = myLocale.getLanguage().equals("en") ? locationNameEng : locationNameLoc;

                                    // Rows carry no room dates of their own, so each Freeze copies
                                    // the open and close dates and strings of the location tapped
                                    // on the list screen.
                                    Freeze freeze = new Freeze(stkDocDate, stockQty, stockWgh, freezeCapacity, objFreeze.getOpenRoomDate(),
                                            objFreeze.getCloseRoomDate(), locationCode, locationName, productGroup, productGroupName,
                                            objFreeze.getOpenRoomDateStr(), objFreeze.getCloseRoomDateStr());
                                    freezes.add(freeze);
                                    // Running totals: rows with quantities 10 and 5 and weights
                                    // 2.5 and 1.25 end at quantity 15 and weight 3.75. sumQty is
                                    // an int, so a total beyond its range wraps.
                                    sumQty += stockQty;
                                    sumWgh += stockWgh;
                                }

                                FDEDMM12003Adapter adapter = new FDEDMM12003Adapter(FDEDMM12003Activity.this, R.layout.lv12003_cell, freezes, myLocale);
                                list.setAdapter(adapter);
                                TextView totalQty = findViewById(R.id.totalQuantityText);
                                TextView totalWgh = findViewById(R.id.totalWeightText);
                                // Helper.formatNumber formats both totals with the screen locale.
                                totalQty.setText(Helper.formatNumber(sumQty, myLocale));
                                totalWgh.setText(Helper.formatNumber(sumWgh, myLocale));

                                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                        // yyyyMMdd gives eight digits, year then month then day,
                                        // which the next screen receives as its docDate.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                                        Freeze o = (Freeze) list.getAdapter().getItem(i);
                                        Date stkDocDate = o.getStkDocDate();
                                        String date = sdf.format(stkDocDate);
                                        // Forwards org and program unchanged, together with the
                                        // tapped row's Freeze.
                                        Intent intent = new Intent(FDEDMM12003Activity.this, FDEDMM12004Activity.class);
                                        intent.putExtra("org", org);
                                        intent.putExtra("freeze", o);
                                        intent.putExtra("program", program);
                                        intent.putExtra("docDate", date);
                                        startActivity(intent);
                                    }
                                });
                            }
                            // Set whether or not rows arrived. It shows only while the list has no
                            // adapter or no rows.
                            View emptyView = findViewById(R.id.empty);
                            list.setEmptyView(emptyView);
                            // The dialog closes after the list and totals are set; on
                            // JSONException the catch closes it instead.
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM12003Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    private void setToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden, so the custom toolbar_title view shows the menu name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(program.getMenuName());
        Helper.setFontThai(this, title, program.getMenuName());
    }

}
