/*
 * Lists slaughter results per document date for one org over a date range, with totals and a
 * drill-down to a detail screen. onCreate reads the org, range and menu from the intent, fills the
 * header and toolbar, and then loadData fetches the rows behind a progress dialog. Pull-to-refresh
 * runs refreshData against the same endpoint. Both hand the parsed array to setAdapter, which
 * builds the rows, sorts them newest first, fills the quantity, weight and yield totals, and opens
 * FDEDMM24002Activity for a tapped row. While the screen is started, a content observer logs
 * screenshots under the menu code with suffix _1.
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
import midedor.oms_swine.adapter.FDEDMM24001Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Swine;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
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

public class FDEDMM24001Activity extends AppCompatActivity {
    private Org org;
    private Menu program;
    private ProgressDialog progress;
    private SwipeRefreshLayout swipeContainer;
    private Locale myLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm24001);
        // Captured once so that settingLocale can restore this locale after a configuration
        // change.
        myLocale = getResources().getConfiguration().locale;
        // The extras are read without null checks, so the caller must pass org, startDate, endDate
        // and program.
        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        final String finalStrDate = bundle.getString("startDate");
        final String finalEndDate = bundle.getString("endDate");
        program = bundle.getParcelable("program");

        TextView factoryTitle = (findViewById(R.id.factoryTitle));
        TextView dateTitle = (findViewById(R.id.dateTitle));

        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai ( this, factoryTitle, org.getOrgName () );
        // The header shows both ends of the range, each formatted for the current language and
        // joined by " - ".
        dateTitle.setText(Helper.getDateString(myLocale.getLanguage(), finalStrDate)+" - "+Helper.getDateString(myLocale.getLanguage(), finalEndDate));

        // setToolbar needs program, which is read above.
        setToolbar();
        loadData(org.getOrgCode(), finalStrDate, finalEndDate);

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The listener captures the range from the intent, so a refresh always asks for
                // the same dates as the first load.
                refreshData(org.getOrgCode(), finalStrDate, finalEndDate);
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri media = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Registered in onStart and removed in onStop, so only screenshots taken while this screen
        // is visible are logged. Passing true also covers descendant image URIs.
        getContentResolver().registerContentObserver(media, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    // Watches external images and logs screenshots taken while this screen is shown
    private ContentObserver contentObserver = new ContentObserver ( new Handler () )
    {
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications ();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange ( selfChange );
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange ( selfChange, uri );
            String filePath = Helper.getFilePathFromContentResolver(getApplicationContext(),uri);
            if(Helper.isScreenshotPath(filePath)){
                // The _1 suffix on the menu code tags screenshots taken on this screen.
                Helper.setLogScreenShot(FDEDMM24001Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode()+"_1");
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged ( newConfig );
        // Reapplies the locale captured in onCreate so that the display language does not change
        // with the configuration.
        settingLocale();
    }

    public void settingLocale() {
        Locale.setDefault ( myLocale );
        Configuration config = new Configuration ();
        config.locale = myLocale;
        getApplicationContext ().getResources ().updateConfiguration ( config, null );
    }

    /**
     * Shows a blocking progress dialog and dismisses it on network failure, on success and on a
     * JSON error. Failures and unparseable responses also show the error1 alert.
     */
    public void loadData(String orgCode, String startDate, String endDate){
        /// progress dialog
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
        /// progress dialog

        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        final Request request = new Request.Builder()
                .url(org.getServiceUrl()+"/FDEDMM020001Slaugther/"+orgCode+"/"+startDate+"/"+endDate)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                progress.dismiss();
                e.printStackTrace();
                // The alert touches views, so it is posted to the UI thread, since OkHttp calls
                // back on a background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM24001Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null body from Helper.body ends the callback here without any UI change.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject obj = new JSONObject(responseData);
                            JSONArray ar = obj.getJSONArray("FDEDMM020001SlaugtherResult");
                            // setAdapter parses each row. A missing or mistyped field there raises
                            // JSONException and lands in the catch below.
                            setAdapter(ar);
                            progress.dismiss();
                        }catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM24001Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Same endpoint and parsing as loadData. The swipe indicator is cleared once the request
     * finishes, whether or not it succeeds.
     */
    public void refreshData(String orgCode, String startDate, String endDate){
        // No progress dialog here; the SwipeRefreshLayout spinner is the only indicator, and both
        // the success and error paths stop it.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        final Request request = new Request.Builder()
                .url(org.getServiceUrl()+"/FDEDMM020001Slaugther/"+orgCode+"/"+startDate+"/"+endDate)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                        Helper.alert(FDEDMM24001Activity.this, getString(R.string.error1));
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
                            JSONObject obj = new JSONObject(responseData);
                            JSONArray ar = obj.getJSONArray("FDEDMM020001SlaugtherResult");
                            // setAdapter builds a new row list and a new adapter, so the refreshed
                            // data replaces what was shown.
                            setAdapter(ar);
                            swipeContainer.setRefreshing(false);
                        }catch (JSONException e) {
                            e.printStackTrace();
                            swipeContainer.setRefreshing(false);
                            Helper.alert(FDEDMM24001Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the rows and the totals from the response array. An empty array skips all of this and
     * only sets the empty view, leaving any adapter already on the list in place. A missing or
     * mistyped field raises JSONException to the caller, which shows the error alert.
     */
    public void setAdapter(JSONArray ar)throws JSONException {
        ListView list = (ListView)findViewById( R.id.lv24001);
        if(ar.length() > 0) {
            final ArrayList<Swine> swines = new ArrayList<Swine>();
            // Running sums over all rows: head count, live weight (total_ov_wgh), and stock, head
            // and entrails weight. Only the weights feed the yield.
            int total_st_qty = 0;
            double total_st_wgh = 0.0;
            double total_hd_wgh = 0.0;
            double total_et_wgh = 0.0;
            double total_ov_wgh = 0.0;
            double total_yield = 0.0;

            for (int i = 0; i < ar.length(); i++) {
                JSONObject ao = ar.getJSONObject(i);

                String DocumentDateText = ao.getString ( "DocumentDate" );
                int SwineQty = ao.getInt("SwineQty");
                double SwineWgh = ao.getDouble("SwineWgh");
                int StockQty = ao.getInt("StockQty");
                double StockWgh = ao.getDouble("StockWgh");
                int HeadQty = ao.getInt("HeadQty");
                double HeadWgh = ao.getDouble("HeadWgh");
                int EntrailsQty = ao.getInt("EntrailsQty");
                double EntrailsWgh = ao.getDouble("EntrailsWgh");

                total_st_qty += SwineQty;
                total_ov_wgh += SwineWgh;
                total_st_wgh += StockWgh;
                total_hd_wgh += HeadWgh;
                total_et_wgh += EntrailsWgh;

                String br_code = ao.getString("BreederCode");
                String br_name_eng = ao.getString("BreederNameEng");
                String br_name_loc = ao.getString("BreederNameLoc");
                String br_name = "";
                // An English locale shows the English breeder name; any other language shows the
                // local name.
                if(myLocale.getLanguage().equals("en")){
                    br_name = br_name_eng;
                }else{
                    br_name = br_name_loc;
                }

                // This is the yield of the current row only, recomputed each pass despite the
                // name. For example, head 10 + entrails 20 + stock 70 over a live weight of 125
                // gives 10000 / 125 = 80.0. A row whose SwineWgh is 0 or less shows 0.
                total_yield = 0.0;
                if(SwineWgh > 0){
                    total_yield = ((HeadWgh + EntrailsWgh + StockWgh)*100)/SwineWgh;
                }

                Swine st = new Swine(Helper.formatDate(DocumentDateText), SwineQty, SwineWgh, total_yield, StockQty, StockWgh, HeadQty, HeadWgh, EntrailsQty, EntrailsWgh, br_code, br_name_eng, br_name_loc, br_name);
                swines.add(st);
            }

            // Sorted by document date, newest first. The click listener reads positions from this
            // sorted list.
            if(swines.size() > 1){
                Collections.sort(swines, new Comparator<Swine>() {
                    public int compare(Swine o1, Swine o2) {
                        return o2.getDocumentDate().compareTo(o1.getDocumentDate());
                    }
                });
            }

            // Total output weight is stock plus head plus entrails, summed over all rows.
            double total_ov_ex_wgh = total_st_wgh+total_hd_wgh+total_et_wgh;

            final TextView quantityText = (TextView) findViewById(R.id.totalQuantityText);
            final TextView weightText = (TextView)  findViewById(R.id.totalWeightText);
            final TextView yieldText = (TextView) findViewById(R.id.totalYieldText);

            final FDEDMM24001Adapter fadapter = new FDEDMM24001Adapter(this,R.layout.lv24001_cell, swines, myLocale);
            list.setAdapter(fadapter);
            // The quantity total counts live head (SwineQty), not StockQty.
            quantityText.setText(Helper.formatNumber(total_st_qty,myLocale));
            weightText.setText(Helper.formatNumber(total_ov_ex_wgh,myLocale));
            // The overall yield weighs rows by live weight rather than averaging row yields. For
            // example, outputs of 80 and 160 over live weights of 100 and 200 give 240 / 300 * 100
            // = 80%. A zero total live weight shows 0.
            yieldText.setText(Helper.formatNumber((total_ov_wgh > 0? (total_ov_ex_wgh/total_ov_wgh)*100: 0),myLocale)+"%");

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped row's date is passed on as yyyyMMdd text, together with the org,
                    // the menu and the row itself as extras.
                    SimpleDateFormat fmt = new SimpleDateFormat ( "yyyyMMdd" );
                    Swine swine = swines.get( position );
                    Date date = swine.getDocumentDate();
                    Intent intent = new Intent(FDEDMM24001Activity.this, midedor.oms_swine.activity.FDEDMM24002Activity.class);
                    intent.putExtra("org", org);
                    intent.putExtra("docDate", fmt.format(date));
                    intent.putExtra("program", program);
                    intent.putExtra("swine", swine );
                    startActivity(intent);
                }
            });
        }
        View emptyList = findViewById( R.id.empty);
        list.setEmptyView(emptyList);
    }

    /**
     * Replaces the default action bar title with the menu name in the toolbar's own title view,
     * styled through Helper.setFontThai.
     */
    private void setToolbar()
    {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai ( this, mTitle, program.getMenuName () );
    }
}
