/*
 * Shows swine-receiving records for one organization over a date range, taken from the Intent
 * extras passed in by the calling screen. onCreate fills the header, then loadData fetches a JSON
 * array from the organization's service URL behind a progress dialog. A swipe-to-refresh gesture
 * calls refreshData for the same URL without the dialog. Both hand the parsed array to setAdapter
 * on the UI thread, which builds Swine rows, sorts them newest first, fills the list and the
 * quantity, weight and average totals, and makes a row click open FDEDMM23002Activity for that
 * row. While the screen is started, a ContentObserver watches external images and logs detected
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
import midedor.oms_swine.adapter.FDEDMM23001Adapter;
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

public class FDEDMM23001Activity extends AppCompatActivity {
    /**
     * Organization passed in the "org" extra; it supplies the header name, the service base URL,
     * and the code used in request paths and screenshot logs.
     */
    private Org org;
    /**
     * Menu passed in the "program" extra; its name titles the toolbar, and its authen service and
     * menu code go into screenshot logs. Both org and program are forwarded unchanged to the
     * detail screen.
     */
    private Menu program;
    /**
     * Dialog created anew by each loadData call and dismissed by its callbacks; refreshData does
     * not use it.
     */
    private ProgressDialog progress;
    private SwipeRefreshLayout swipeContainer;


    /**
     * Locale captured from the resources in onCreate; it picks English or local breeder names,
     * formats numbers and dates, and is reapplied by settingLocale after configuration changes.
     */
    private Locale myLocale;

    /**
     * Created during construction on the main thread, so the no-argument Handler binds to the main
     * looper and onChange runs there. Only the two-argument onChange does work; the other
     * overrides just defer to the superclass.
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
            // Resolves the changed media URI to a file path and logs only when Helper judges that
            // path to be a screenshot; the "_1" suffix on the menu code separates this screen's
            // log entries from the "_2" entries of FDEDMM23002Activity.
            if(Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(
                    FDEDMM23001Activity.this.getApplicationContext(),uri))) {
                Helper.setLogScreenShot(FDEDMM23001Activity.this,
                        FDEDMM23001Activity.this.program.getAuthenService(),
                        FDEDMM23001Activity.this.org.getOrgCode(),
                        FDEDMM23001Activity.this.program.getMenuCode()+"_1");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm23001);

        myLocale = getResources().getConfiguration().locale;

        // The bundle must carry org, program, startDate and endDate; the two date strings are used
        // both for the header text and, unchanged, as path segments of the request URL.
        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        final String finalStrDate = bundle.getString("startDate");
        final String finalEndDate = bundle.getString("endDate");
        program = bundle.getParcelable("program");

        TextView factory = (TextView)findViewById(R.id.factoryTitle);
        TextView date = (TextView)findViewById(R.id.dateTitle);

        factory.setText(org.getOrgName());
        Helper.setFontThai(this,factory,org.getOrgName());

        // The header shows the range as two locale-formatted dates joined by " - ".
        date.setText(Helper.getDateString(myLocale.getLanguage(),finalStrDate)+" - "+
                Helper.getDateString(myLocale.getLanguage(),finalEndDate));

        setToolbar();

        // The first fetch runs with the blocking progress dialog; later fetches come only from the
        // swipe gesture below, which reuses the org code and dates captured here.
        loadData(org.getOrgCode(),finalStrDate,finalEndDate);

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(org.getOrgCode(),finalStrDate,finalEndDate);
            }
        });
        //Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registering in onStart and unregistering in onStop limits screenshot detection to the
        // time the screen is visible; notifyForDescendants is true, so changes to individual image
        // URIs under the external collection are reported too.
        Uri MEDIA_SCREENSHOT_EXTERNAL = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        getContentResolver().registerContentObserver(MEDIA_SCREENSHOT_EXTERNAL,true,contentObserver);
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
     * Reapplies the locale captured in onCreate to the default locale and the application
     * resources, so a system configuration change does not switch the language this screen formats
     * with.
     */
    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    /**
     * Fetches the rows for the factory code and date range asynchronously; the URL is the org's
     * service URL followed by /FDEDMM010001SwineReceive/factoryCode/startDate/endDate. A network
     * failure and a JSON error both dismiss the dialog and show the error1 alert.
     */
    public void loadData(String factoryCode,String startDate,String endDate){
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // Built per call, with a 120 second connect timeout and a 100 second read timeout.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120,TimeUnit.SECONDS)
                .readTimeout(100,TimeUnit.SECONDS).build();

        final Request request = new Request.Builder()
                .url(org.getServiceUrl()+"/FDEDMM010001SwineReceive/"+factoryCode+"/"+startDate+"/"+endDate)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                FDEDMM23001Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM23001Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // When Helper.body yields null, the callback returns here without parsing or
                // touching the UI.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                // OkHttp delivers this callback off the main thread, so parsing and setAdapter,
                // which touch views, are posted to the UI thread.
                FDEDMM23001Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject jResponse = new JSONObject(responseData);
                            // The rows sit under the FDEDMM010001SwineReceiveResult key; a missing
                            // key or a non-array value throws JSONException and ends in the alert.
                            JSONArray jArray = jResponse.getJSONArray("FDEDMM010001SwineReceiveResult");

                            setAdapter(jArray);

                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM23001Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Same request and parsing as loadData, but driven by the swipe gesture. It shows no dialog,
     * and on a network failure it only stops the refresh indicator without an alert, while a JSON
     * error still alerts.
     */
    public void refreshData(String factoryCode,String startDate,String endDate){
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120,TimeUnit.SECONDS)
                .readTimeout(100,TimeUnit.SECONDS).build();

        final Request request = new Request.Builder()
                .url(org.getServiceUrl()+"/FDEDMM010001SwineReceive/"+factoryCode+"/"+startDate+"/"+endDate)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                FDEDMM23001Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                FDEDMM23001Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject jResponse = new JSONObject(responseData);
                            JSONArray jArray = jResponse.getJSONArray("FDEDMM010001SwineReceiveResult");

                            setAdapter(jArray);

                            swipeContainer.setRefreshing(false);
                        } catch (JSONException e) {
                            swipeContainer.setRefreshing(false);
                            e.printStackTrace();
                            Helper.alert(FDEDMM23001Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * With a non-empty array, builds a new list and adapter on every call, so a refresh that
     * returns rows replaces the earlier ones rather than adding to them. A row missing one of the
     * read keys, or with a non-numeric quantity or weight, throws JSONException to the caller,
     * which shows the alert.
     */
    public void setAdapter(JSONArray jArray) throws JSONException {
        ListView listView = (ListView)findViewById(R.id.lv23001);
        if(jArray.length() > 0){
            ArrayList<Swine> swines = new ArrayList<Swine>();
            Swine swine;
            JSONObject json_data;
            double totalWeight = 0;
            int totalQuantity = 0;
            double averageWeight = 0;
            // Each object becomes one Swine, while quantity and weight are summed for the footer
            // totals.
            for(int i=0;i < jArray.length();i++){
                json_data = jArray.getJSONObject(i);
                String documentDate = json_data.getString("DocumentDate");
                int quantity = json_data.getInt("SwineQty");
                totalQuantity += quantity;
                double weight = json_data.getDouble("SwineWgh");
                String breederCode = json_data.getString("BreederCode");
                String breederNameEng = json_data.getString("BreederNameEng");
                String breederNameLoc = json_data.getString("BreederNameLoc");
                String breederName = breederNameEng;

                // Only the language "en" selects the English breeder name; every other language
                // uses the local name.
                if(myLocale.getLanguage().equals("en")){
                    breederName = breederNameEng;
                }else{
                    breederName = breederNameLoc;
                }
                totalWeight += weight;
                // Per-row average weight per head, e.g. 1200.0 weight over 10 head gives 120.0.
                averageWeight = weight/quantity;

                swine = new Swine(Helper.formatDate(documentDate),quantity,weight,0.0,breederCode,breederNameEng,breederNameLoc,breederName,averageWeight);

                swines.add(swine);
            }
            // Comparing object2 to object1 reverses the natural Date order, so the latest document
            // date comes first.
            Collections.sort(swines, new Comparator<Swine>() {
                @Override
                public int compare(final Swine object1, final Swine object2) {
                    return object2.getDocumentDate().compareTo(object1.getDocumentDate());
                }
            });

            TextView totalQuantityText = (TextView)findViewById(R.id.totalQuantityText);
            TextView totalWeightText = (TextView)findViewById(R.id.totalWeightText);
            TextView totalAvgText = (TextView)findViewById(R.id.totalAvgText);

            listView.setAdapter(new FDEDMM23001Adapter(this,R.layout.lv23001_cell,swines,myLocale));
            totalQuantityText.setText(Helper.formatNumber(totalQuantity,myLocale));
            totalWeightText.setText(Helper.formatNumber2(totalWeight,myLocale));
            // The footer average is total weight over total quantity, not a mean of the row
            // averages. Rows (10 head, 1200.0) and (5 head, 650.0) give 1850.0 / 15 ≈ 123.33, and
            // a zero total quantity yields 0.0 instead of dividing.
            totalAvgText.setText(Helper.formatNumber((totalQuantity>0) ? totalWeight/totalQuantity : 0.0,myLocale));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The click position indexes the same sorted list the adapter was built from.
                    // The row's date is passed on as an eight-digit yyyyMMdd string, which the
                    // detail screen uses for its header date and request path segment.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

                    Swine swine = swines.get(position);

                    Date docDate = swine.getDocumentDate();

                    String docDateStr = sdf.format(docDate);
                    Intent intent = new Intent(FDEDMM23001Activity.this, FDEDMM23002Activity.class);
                    intent.putExtra("org",org);
                    intent.putExtra("docDate",docDateStr);
                    intent.putExtra("program",program);
                    intent.putExtra("swine",swine);
                    startActivity(intent);
                }
            });
        }

        // Set whether or not rows arrived; the ListView shows R.id.empty when its adapter is
        // absent or has no items.
        listView.setEmptyView(findViewById(R.id.empty));
    }

    /**
     * Hides the action bar's own title and puts the menu name into the custom toolbar_title view,
     * styled by Helper.setFontThai; it must run after setContentView and after program is read.
     */
    private void setToolbar(){
        Toolbar mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai(this,mTitle,program.getMenuName());
    }
}
