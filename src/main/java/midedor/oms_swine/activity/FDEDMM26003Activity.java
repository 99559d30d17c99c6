/*
 * Shows a list of weight readings for one farm house on one date or month, fetched as JSON from
 * the organisation's web service. onCreate reads the org, program, shrimp record and report
 * parameters from the launching intent, fills the header and calls loadData. A swipe gesture calls
 * refreshData, which sends the same request. Both callbacks move back to the UI thread and pass
 * the result array to setAdapter, which builds Shrimp rows, sorts them, binds them to the ListView
 * and turns on text filtering through the SearchView. While the activity is started, a MediaStore
 * observer logs screenshots taken on this screen.
 */
package midedor.oms_swine.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM26003Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Shrimp;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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

public class FDEDMM26003Activity extends AppCompatActivity implements android.widget.SearchView.OnQueryTextListener{
    /**
     * Supplies the service base URL, org code and org name used in the header and in every
     * request.
     */
    private Org org;
    /**
     * Supplies the toolbar title, plus the authen service and menu code that screenshot logging
     * needs.
     */
    private Menu program;
    private Typeface font;
    private Locale myLocale;
    private SwipeRefreshLayout swipeContainer;

    /**
     * Only its chick, farm and house codes are used, as path segments of the request; the rows
     * built later are new Shrimp objects.
     */
    private Shrimp shrimp;
    private String docDate;
    /**
     * reportType and type are appended as the last two URL segments, and type "M" also switches
     * the date header to a month string.
     */
    private String reportType;
    private String type;

    private ListView list;
    /**
     * Created by loadData and dismissed by its callbacks and by setAdapter, so refreshData relies
     * on loadData having run first in onCreate.
     */
    private ProgressDialog progress;
    private Boolean isPurchase     = false;
    private Boolean isHead         = isPurchase;
    private android.widget.SearchView mSearchView;

    private TextView mTitle;

    /**
     * Watches inserts into the external images collection; the Handler is built during
     * construction on the main thread and binds to its looper, so onChange runs there.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler())
    {
        @SuppressLint("InlinedApi")
        @Override
        public boolean deliverSelfNotifications()
        {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean arg0)
        {
            super.onChange(arg0);
        }

        @SuppressLint("NewApi")
        @Override
        public void onChange(boolean selfChange, Uri uri)
        {
            super.onChange(selfChange, uri);

            // Resolves the changed image URI to a file path and, when Helper treats it as a
            // screenshot path, logs it against this program and org with the menu code suffixed
            // "_3"; other images are ignored.
            String screenShotPath = Helper.getFilePathFromContentResolver(FDEDMM26003Activity.this.getApplicationContext(), uri);
            if(Helper.isScreenshotPath(screenShotPath)){
                Helper.setLogScreenShot(FDEDMM26003Activity.this,
                        program.getAuthenService(),
                        org.getOrgCode(),
                        program.getMenuCode()+"_3");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_fdedmm26003);

        font        = Typeface.createFromAsset(getAssets(),"fonts/PSL244pro.otf");
        // The locale captured once here drives date formatting, the Thai or English name choice in
        // setAdapter, and settingLocale.
        myLocale    = getResources().getConfiguration().locale;

        // org, program, shrimp and type are dereferenced below without null checks, so the
        // launching intent has to supply them.
        Bundle bundle   = getIntent().getExtras();
        org             = bundle.getParcelable("org");
        program         = bundle.getParcelable("program");
        shrimp          = bundle.getParcelable("shrimp");
        docDate         = bundle.getString("docDate");
        reportType      = bundle.getString("reportType");
        type            = bundle.getString("type");

        setToolbar();

        TextView factoryTitle   = (TextView) findViewById(R.id.factoryTitle);
        TextView dateTitle      = (TextView) findViewById(R.id.dateTitle);

        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName(), R.dimen.text_5);

        // For monthly reports docDate is rendered as a month string, otherwise as a full date,
        // both after the track_04 label.
        if(type.equals("M")) {
            String text = Helper.getMonthString(myLocale.getLanguage(), docDate);
            dateTitle.setText(getString(R.string.track_04) + " : " + text);
        }else {
            String text =  Helper.getDateString(myLocale.getLanguage(),docDate);
            dateTitle.setText(getString(R.string.track_04) + " : " + text);
        }

        this.list           = (ListView) findViewById(R.id.lv26003);

        mSearchView         = (SearchView) findViewById(R.id.searcView26003);
        // The SearchView's inner text field has no public id, so its platform id is looked up by
        // name in order to set its text size in pixels.
        int  searchSrcTextId = mSearchView.getContext().getResources().
                getIdentifier("android:id/search_src_text", null, null);

        AutoCompleteTextView mSearchTextView  = (AutoCompleteTextView) mSearchView.findViewById(searchSrcTextId);

        Resources resources = getResources();
        mSearchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.text_size5) );


        // The first load uses the blocking progress dialog, while later pulls go through
        // refreshData with the swipe spinner instead.
        loadData(org.getOrgCode(), docDate, shrimp.getChickCode(), shrimp.getFarmCode(), shrimp.getHouseCode());

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(org.getOrgCode(), docDate, shrimp.getChickCode(), shrimp.getFarmCode(), shrimp.getHouseCode());

            }
        });

        swipeContainer.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits screenshot logging to the time
        // the screen is visible; passing true also delivers changes for child URIs of the images
        // collection.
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
        // Re-applies the locale captured in onCreate, so a configuration change does not switch
        // this screen's resources to another language.
        settingLocale();
    }

    public void settingLocale(){
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;

        // Updates the application context's resources, not only this activity's, and passes null
        // display metrics.
        getApplicationContext().getResources().updateConfiguration(config, null);
    }
    public void loadData(String orgCode, String date, String chickCode, String farmCode, String houseCode){
        // A new modal spinner is created on each call; the shared field holds the reference that
        // the callbacks and setAdapter dismiss.
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(progress.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // A fresh client is built per call, with a 120-second connect timeout and a 100-second
        // read timeout; enqueue runs the call asynchronously, so the callbacks arrive on an OkHttp
        // worker thread.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        // Parameters are joined as path segments in a fixed order,
        // base/FDEDMM260003Aqua/org/date/chick/farm/house/reportType/type, so the service reads
        // them by position.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM260003Aqua/" + orgCode + "/" + date + "/" + chickCode + "/" + farmCode + "/" + houseCode + "/" + reportType + "/" + type)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The dialog is dismissed from the worker thread before the alert is posted to the
                // UI thread.
                progress.dismiss();
                e.printStackTrace();

                FDEDMM26003Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM26003Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Helper.body yields the body text or null; on null this callback stops here and
                // leaves the list and the dialog untouched.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                FDEDMM26003Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final JSONObject json;
                        try {
                            json = new JSONObject(responseData);
                            // The rows sit under the FDEDMM260003AquaResult key; a missing key and
                            // a JSONException rethrown by setAdapter both end in the error alert
                            // below.
                            JSONArray jsonArray = json.getJSONArray("FDEDMM260003AquaResult");
                            setAdapter(jsonArray);
                            progress.dismiss();

                        } catch (JSONException e) {
                            progress.dismiss();
                            Helper.alert(FDEDMM26003Activity.this, getString(R.string.error1));
                        }
                    }
                });

            }
        });
    }
    /**
     * No progress dialog is shown here because the swipe spinner serves as the indicator. It is
     * cleared when the request completes or fails.
     */
    public void refreshData(String orgCode, String date, String chickCode, String farmCode, String houseCode){
        // Uses the same client settings and the same URL as loadData, so a refresh repeats the
        // original query exactly.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM260003Aqua/" + orgCode + "/" + date + "/" + chickCode + "/" + farmCode + "/" + houseCode + "/" + reportType + "/" + type)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                FDEDMM26003Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner has to be stopped here, because on failure nothing else
                        // clears it.
                        swipeContainer.setRefreshing(false);
                        Helper.alert(FDEDMM26003Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                FDEDMM26003Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final JSONObject json;
                        try {
                            json = new JSONObject(responseData);
                            JSONArray jsonArray = json.getJSONArray("FDEDMM260003AquaResult");

                            // setAdapter also calls dismiss on the progress dialog that loadData
                            // created.
                            setAdapter(jsonArray);
                            swipeContainer.setRefreshing(false);

                        } catch (JSONException e) {
                            swipeContainer.setRefreshing(false);
                            Helper.alert(FDEDMM26003Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Converts the service rows to Shrimp items and binds them. A JSONException dismisses the
     * dialog and is rethrown for the caller's alert. A ParseException is only printed, which
     * leaves the list unchanged and leaves the dismissal to the caller after setAdapter returns.
     */
    public void setAdapter(JSONArray array) throws JSONException{
        try{
            if(array.length() > 0){
                JSONObject object;
                ArrayList<Shrimp> arrayList = new ArrayList<>();
                // These are declared outside the loop because the header below reads the values
                // the last row left in them.
                double diffAvgWgh         =   0.0;
                double diffWgh            =   0.0;


                String dateTimeFacIn      =   null;
                double farmWgh            =   0.0;
                double facWgh             =   0.0;
                double avgWghFarm         =   0.0;
                double avgWghFac          =   0.0;
                String carLicense         =   null;
                double crpQtyCount        =   0.0;
                String houseCode          =   null;

                String shrimpName         =   null;
                String farmName           =   null;

                for(int j = 0; j < array.length(); j++){
                    object              =   array.getJSONObject(j);
                    dateTimeFacIn       =   object.getString("DateTimeFacIn");
                    farmWgh             =   object.getDouble("FarmWgh");
                    facWgh              =   object.getDouble("FacWgh");
                    avgWghFarm          =   object.getDouble("AvgWghFarm");
                    avgWghFac           =   object.getDouble("AvgWghFac");
                    carLicense          =   object.getString("CarLicense");
                    crpQtyCount         =   object.getDouble("CrpQtyCount");
                    houseCode           =   object.getString("HouseCode");

                    // Worked example: FarmWgh 100.0 and FacWgh 98.5 give diffWgh -1.5, while
                    // AvgWghFarm 20.0 and AvgWghFac 21.0 give diffAvgWgh -1.0; the two differences
                    // subtract in opposite directions.
                    diffWgh             =   facWgh - farmWgh;
                    diffAvgWgh          =   avgWghFarm - avgWghFac;

                    // Thai uses the local-name fields and every other language uses the English
                    // ones.
                    if("th".equals(myLocale.getLanguage())) {

                        farmName    = object.getString("FarmLocName");
                        shrimpName  = object.getString("ChickLocName");
                    } else {
                        farmName    = object.getString("FarmEngName");
                        shrimpName  = object.getString("ChickEngName");
                    }

                    arrayList.add(new Shrimp(Helper.formatDate2(dateTimeFacIn), farmWgh,facWgh,avgWghFarm,avgWghFac,diffAvgWgh,diffWgh,carLicense,crpQtyCount,houseCode));

                }

                // Collections.sort is stable, so sorting by crpNo first and then by dateTimeFacIn
                // orders rows by dateTimeFacIn and keeps ties in crpNo order; swapping the two
                // sorts would reverse that priority.
                Collections.sort(arrayList, new Comparator<Shrimp>() {
                    public int compare(Shrimp v1, Shrimp v2) {
                        return v1.getCrpNo().compareTo(v2.getCrpNo());
                    }
                });

                Collections.sort(arrayList, new Comparator<Shrimp>() {
                    public int compare(Shrimp v1, Shrimp v2) {
                        return v1.getDateTimeFacIn().compareTo(v2.getDateTimeFacIn());
                    }
                });

                TextView shrimpTitle = (TextView) findViewById(R.id.shrimpTitle);
                TextView farmTitle   = (TextView) findViewById(R.id.farmTitle);
                TextView houseTitle = (TextView) findViewById(R.id.houseTitle);

                FDEDMM26003Adapter adapter      = new FDEDMM26003Adapter(this,R.layout.lv26003_cell, arrayList, myLocale);

                // The header labels show the names and house code from the last row processed;
                // with two rows, for example, the second row's chick name, farm name and house
                // code appear.
                shrimpTitle.setText(": " + shrimpName);
                farmTitle.setText(": " + farmName);
                houseTitle.setText(": " + houseCode);

                Helper.setFontThai(this, shrimpTitle, ": " + shrimpName, R.dimen.text_5);
                Helper.setFontThai(this, farmTitle, ": " + farmName, R.dimen.text_5);
                Helper.setFontThai(this, houseTitle, ": " + houseCode, R.dimen.text_5);

                list.setAdapter(adapter);
                list.setTextFilterEnabled(true);
                // Search is wired only once rows exist, and it filters through the ListView's text
                // filter.
                setupSearchView();

            }else{
                // With an empty array the list is cleared and the empty view is shown, but the
                // header titles keep whatever text they already had.
                list.setAdapter(null);
                View emptyView = (View) findViewById(R.id.empty);
                list.setEmptyView(emptyView);

            }


            list.setDivider(null);
            // progress has to be non-null here, which holds because onCreate calls loadData before
            // any refresh can happen.
            progress.dismiss();
        }catch(JSONException e){
            progress.dismiss();
            throw e;
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // The default title is hidden so that the custom toolbar_title TextView, set through
        // Helper.setFontThai, is the only title shown.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(program.getMenuName());
        Helper.setFontThai(this, title, program.getMenuName());
    }

    private void setupSearchView() {
        // Keeps the field expanded and routes typing to onQueryTextChange; the repeated calls
        // after each load only set the same listener again.
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(true);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query removes the filter so all rows show again; returning true marks the
        // change as handled.
        if (TextUtils.isEmpty(newText)) {
            list.clearTextFilter();
        } else {
            list.setFilterText(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView run its default submit action, since filtering
        // already happens while typing.
        return false;
    }
}
