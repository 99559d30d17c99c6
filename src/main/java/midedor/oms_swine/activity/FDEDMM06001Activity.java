/*
 * Shows a list of daily production rows for one organisation over a date range, fetched from the
 * organisation's service URL. onCreate reads the organisation, the date range and the menu from
 * the intent extras, fills the headers and toolbar, then calls loadData, which blocks the screen
 * with a progress dialog. A swipe gesture calls refreshData, which sends the same request with
 * only the swipe spinner showing. Both hand the parsed result array to setAdapter on the UI
 * thread, which builds the list newest first, shows the quantity and weight totals and opens the
 * detail screen for a tapped row. While the screen is started, a media-store observer logs
 * screenshots.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM06001Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Poultry;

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

public class FDEDMM06001Activity extends AppCompatActivity {
    /**
     * Recreated on each loadData call and dismissed only by that call's callbacks.
     */
    private ProgressDialog progress;
    private SwipeRefreshLayout swipeContainer;
    private Org org;
    private Menu program;
    private String userId;
    private Toolbar mToolbar;
    /**
     * Captured once in onCreate; it picks English or local names, formats the dates and numbers,
     * and is pushed back onto the resources by settingLocale after configuration changes.
     */
    private Locale myLocale;

    // Logs a screenshot event when a new screenshot image appears in the media store
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }

        // Only this two-argument overload adds behaviour: it resolves the changed URI to a file
        // path and logs a screenshot with the menu code plus "_1", so this list screen is told
        // apart from the detail screen, which logs "_2".
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            String filePath = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            if (Helper.isScreenshotPath(filePath)){
                Helper.setLogScreenShot(FDEDMM06001Activity.this,program.getAuthenService(),org.getOrgCode(),program.getMenuCode() + "_1");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm06001);

        myLocale = getResources().getConfiguration().locale;

        // The extras are read without checks, so the caller must supply org, program, startDate
        // and endDate; the two date strings go unchanged into the request path and into the date
        // header.
        Bundle extras = getIntent().getExtras();
        org = extras.getParcelable("org");
        final String finalStrDate = extras.getString("startDate");
        final String finalEndDate = extras.getString("endDate");
        program = extras.getParcelable("program");
        userId = extras.getString("user");

        TextView factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        factoryTitle.setText(org.getOrgName());

        TextView dateTitle = (TextView) findViewById(R.id.dateTitle);
        dateTitle.setText(Helper.getDateString(myLocale.getLanguage(),finalStrDate) + " - " + Helper.getDateString(myLocale.getLanguage(),finalEndDate));

        setToolbar();

        // The first load starts before the swipe listener exists; the range is held in final
        // locals, so every swipe refresh repeats exactly this query.
        loadData(org.getOrgCode(),finalStrDate,finalEndDate);

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(org.getOrgCode(),finalStrDate,finalEndDate);
            }
        });

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    protected  void onStart(){
        super.onStart();
        Uri mediaContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Passing true also delivers changes for URIs below the images collection, which is how
        // individual new image entries reach onChange.
        getContentResolver().registerContentObserver(mediaContentUri, true, contentObserver);
    }

    @Override
    protected  void onStop(){
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        this.settingLocale();
    }

    public void settingLocale(){
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        this.getApplicationContext().getResources().updateConfiguration(config,null);
    }

    public void loadData(String orgCode,final String startDate,final  String endDate) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // A new client is built for every call, allowing 120 seconds to connect and 100 seconds
        // per read.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100,TimeUnit.SECONDS)
                .build();
        // For org code A1 and dates S and E the request path is the service URL followed by
        // /FDEDMM060001/A1/S/E.
        Request request = new Request.Builder().url(org.getServiceUrl() + "/FDEDMM060001/" + orgCode + "/" + startDate + "/" + endDate).build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM06001Activity.this,getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // When Helper.body yields null, this callback does nothing further.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                // Parsing happens inside the UI runnable because setAdapter touches views; a
                // missing FDEDMM060001Result key or a bad row throws JSONException, which
                // dismisses the dialog and shows the error alert instead.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            JSONArray rs = json.getJSONArray("FDEDMM060001Result");
                            setAdapter(rs);

                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM06001Activity.this,getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the same request as loadData but without the dialog. The swipe spinner shows progress
     * instead and is cleared when the request completes, whether or not it succeeds.
     */
    public void refreshData(String orgCode,final String startDate,final  String endDate) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100,TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(org.getServiceUrl() + "/FDEDMM060001/" + orgCode + "/" + startDate + "/" + endDate).build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The swipe spinner is cleared on the UI thread before the alert, so a
                        // failed refresh does not leave it spinning.
                        swipeContainer.setRefreshing(false);
                        Helper.alert(FDEDMM06001Activity.this,getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            JSONArray rs = json.getJSONArray("FDEDMM060001Result");
                            setAdapter(rs);

                            swipeContainer.setRefreshing(false);
                        } catch (JSONException e) {
                            swipeContainer.setRefreshing(false);
                            e.printStackTrace();
                            Helper.alert(FDEDMM06001Activity.this,getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Every row must carry all eleven keys read below, or getString, getInt or getDouble throws
     * JSONException; because all view changes come after the loop, a bad row leaves the screen as
     * it was.
     */
    public void setAdapter(JSONArray rs) throws JSONException {
        ListView listView = (ListView) findViewById(R.id.lv06001);

        // With an empty array the list is cleared, the empty view is set and the totals are zeroed.
        if (rs.length() > 0) {

            // Final so the click listener can look rows up by position; the adapter gets this same
            // list after sorting, so positions match.
            final ArrayList<Poultry> poultries = new ArrayList<Poultry>();
            int totalQty = 0;
            double totalWeight = 0;

            for(int i=0;i<rs.length();i++){
                JSONObject row = rs.getJSONObject(i);

                String chickCode = row.getString("ChickCode");
                String crpDate = row.getString("CrpDate");
                int goodChickQty = row.getInt("GoodChickQty");
                double crpFacAmtWeight = row.getDouble("CrpFacAmtWeight");
                String chickEngName = row.getString("ChickEngName");
                String chickLocName = row.getString("ChickLocName");
                double sick01 = row.getDouble("Sick01");
                double sick05 = row.getDouble("Sick05");
                double stdSick01 = row.getDouble("StdSick01");
                double stdSick05 = row.getDouble("StdSick05");
                double avgWghFac = row.getDouble("AvgWghFac");

                // The totals cover every row and do not depend on the sort; for example,
                // quantities 100 and 250 give 350, and weights 10.5 and 2.25 give 12.75.
                totalQty += goodChickQty;
                totalWeight += crpFacAmtWeight;

                // Any language other than "en" gets the local name.
                String chickName = myLocale.getLanguage().equals("en") ? chickEngName : chickLocName;
                poultries.add(new Poultry(chickCode,Helper.formatDate(crpDate),crpFacAmtWeight,goodChickQty,chickEngName,chickLocName, chickName, sick01, sick05,stdSick01,stdSick05,avgWghFac));
            }

            // Comparing obj2 to obj1 orders by crop date descending, so the latest day heads the
            // list; rows on the same day keep their server order because Collections.sort is
            // stable.
            Collections.sort(poultries, new Comparator<Poultry>(){
                public int compare(Poultry obj1, Poultry obj2) {
                    return obj2.getCrpDate().compareTo(obj1.getCrpDate());
                }
            });

            TextView totalQuantityText = (TextView) findViewById(R.id.totalQuantityText);
            TextView totalWeightText = (TextView) findViewById(R.id.totalWeightText);

            listView.setAdapter(new FDEDMM06001Adapter(FDEDMM06001Activity.this, R.layout.lv06001_cell,poultries,myLocale));

            totalQuantityText.setText(Helper.formatNumber(totalQty,myLocale));
            totalWeightText.setText(Helper.formatNumber2(totalWeight,myLocale));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row's date is sent on as a yyyyMMdd string, which the detail screen puts
                    // into its request path and formats for its header.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

                    Poultry p = poultries.get(position);
                    Date docDate = p.getCrpDate();

                    Intent intent = new Intent(FDEDMM06001Activity.this, FDEDMM06002Activity.class);
                    intent.putExtra("org",org);
                    intent.putExtra("docDate",sdf.format(docDate));
                    intent.putExtra("program", program);
                    // The whole row travels as a parcelable; the detail screen takes its chick
                    // code for the request and its chick name for the title.
                    intent.putExtra("poultry", p);

                    startActivity(intent);
                }
            });
        } else {
            // Removing the adapter drops rows left by an earlier load, for example when a swipe
            // refresh comes back empty.
            listView.setAdapter(null);
            ((TextView) findViewById(R.id.totalQuantityText)).setText(Helper.formatNumber(0,myLocale));
            ((TextView) findViewById(R.id.totalWeightText)).setText(Helper.formatNumber2(0,myLocale));
            listView.setEmptyView(findViewById(R.id.empty));
        }
    }

    /**
     * The title is shown in a custom TextView inside the toolbar rather than as the action bar
     * title, so Helper.setFontThai can style it.
     */
    private void setToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai(this, mTitle, program.getMenuName());
    }
}
