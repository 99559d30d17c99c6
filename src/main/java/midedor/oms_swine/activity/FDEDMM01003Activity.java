/*
 * Lists individual swine arrivals for one organisation and date, with a text search over the list.
 * onCreate reads the org, date and program extras, fills the header, styles the search field and
 * calls loadData. loadData fetches the rows asynchronously, builds Swine objects with farm and
 * breeder names in the screen's language, binds FDEDMM01003Adapter with the grade type, and only
 * then attaches the search listener. Typing in the search view drives the ListView text filter
 * through onQueryTextChange. A media observer logs screenshots under the menu code plus "_3".
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.database.ContentObserver;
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

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM01003Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Swine;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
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

public class FDEDMM01003Activity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    private Toolbar mToolbar;
    private TextView mTitle;
    private Org org;
    private String docDate;
    private Menu program;
    private Locale myLocale;
    /**
     * Holds the program subPath. It picks the heading text and is passed to the adapter; it is not
     * part of the request URL.
     */
    private String gradeType;
    /**
     * Filled only in loadData and shared with the adapter, which the search filter works through.
     */
    List<Swine> swines =  new ArrayList<>();
    private SearchView mSearchView;
    private ProgressDialog progress;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm01003);

        myLocale = getResources().getConfiguration().locale;

        // The intent must supply "org", "docDate" and "program"; they are used below with no null
        // checks.
        Bundle arg = getIntent().getExtras();
        org = arg.getParcelable("org");
        docDate = arg.getString("docDate");
        program = arg.getParcelable("program");

        setToolbar();

        TextView tvFactory = (TextView)findViewById(R.id.factoryTitle);
        TextView tvDate = (TextView)findViewById(R.id.dateTitle);
        TextView tvGrade = (TextView)findViewById(R.id.gradeTitle);
        tvFactory.setText(org.getOrgName());
        Helper.setFontThai(this,tvFactory,org.getOrgName());
        tvDate.setText(Helper.getDateString(myLocale.getLanguage(), docDate));

        //get screen search
        mSearchView = (SearchView) findViewById(R.id.searcView01003);
        list = (ListView) findViewById(R.id.lv01003);

        // The search view's inner text field is found by the framework id name "search_src_text"
        // through getIdentifier, so its text size can be set in pixels from the text_size5
        // dimension.
        final AutoCompleteTextView searchEditText = (AutoCompleteTextView) mSearchView.findViewById(mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size5));

        gradeType = program.getSubPath();
        if(gradeType.equals("B")) {
            tvGrade.setText(getString(R.string.breeder));
        } else {
            tvGrade.setText(getString(R.string.swine_grade));
        }

        // Called once per onCreate; the search listener is attached only after this load succeeds
        // with rows.
        loadData(org.getOrgCode(),docDate);
     }

    @Override
    protected void onStart(){
        super.onStart();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // Registered in onStart and removed in onStop, so screenshots are noticed only while the
        // screen is visible.
        getContentResolver().registerContentObserver(uri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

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
            String path = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);

            if(Helper.isScreenshotPath(path)){
                // The "_3" suffix tags this screen, so a menu code "M01" is logged as "M01_3".
                Helper.setLogScreenShot(FDEDMM01003Activity.this,program.getAuthenService(),org.getOrgCode(), program.getMenuCode() + "_3");
            }

        }
    };

    //--------------------------Change Language ----------------------//
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    /**
     * Restores the locale captured at creation as the default and in the application resources, so
     * a configuration change does not switch the display language.
     */
    public void settingLocale(){
        Locale.setDefault(myLocale);
        Configuration conf = new Configuration();
        conf.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(conf, null);
    }

    public void loadData(final String orgCode, final String date) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS) //-- connection open period
                .readTimeout(100, TimeUnit.SECONDS)    //-- waiting data period
                .build();

        // The URL has no subPath, so the same rows come back whatever gradeType is; gradeType only
        // changes how the adapter shows them.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM010003/" + orgCode + "/" + date)
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the spinner is dismissed and the error is logged. No alert
                // is shown and the list gets no empty view.
                progress.dismiss();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null body from Helper ends the callback without touching the UI.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                FDEDMM01003Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int docQty;
                            double docWgh;

                            JSONObject json = new JSONObject(responseData);
                            // Missing keys or fields throw JSONException, which the catch below
                            // handles by logging, showing the empty view and dismissing the
                            // spinner.
                            JSONArray jArr = json.getJSONArray("FDEDMM010003Result");
                            // With zero rows, no adapter is set and setupSearchView is skipped, so
                            // the search view gets no query listener.
                            if (jArr.length() > 0) {

                                Swine item;

                                for (int i = 0; i < jArr.length(); i++) {
                                    JSONObject anwserObj = jArr.getJSONObject(i);

                                    String queueInNo = anwserObj.getString("QueueInNo");
                                    String arriveDate = anwserObj.getString("ArriveDate");
                                    String farmCode = anwserObj.getString("FarmCode");
                                    String farmEngName = anwserObj.getString("FarmEngName");
                                    String farmLocName = anwserObj.getString("FarmLocName");
                                    String swineGrade = anwserObj.getString("SwineGrade");
                                    String startLairageNo = anwserObj.getString("StartLairageNo");
                                    String endLairageNo = anwserObj.getString("EndLairageNo");
                                    docQty = anwserObj.getInt("SwineQty");
                                    docWgh = anwserObj.getDouble("SwineWgh");
                                    String breederNameEng = anwserObj.getString("BreederNameEng");
                                    String breederNameLoc = anwserObj.getString("BreederNameLoc");

                                    String farmName;
                                    String gradeName;

                                    // Only "en" selects the English farm and breeder names; any
                                    // other language selects the local ones. The breeder name is
                                    // what is passed as gradeName.
                                    if(myLocale.getLanguage().equals("en")){
                                        farmName =  farmEngName;
                                        gradeName = breederNameEng;
                                    }else{
                                        farmName =  farmLocName;
                                        gradeName = breederNameLoc;
                                    }

                                    // ArriveDate is reformatted with Helper.formatDate2;
                                    // ParseException is a checked exception, so the ParseException
                                    // catch below must come from a call in this block.
                                    item = new Swine(docQty, docWgh, Helper.formatDate2(arriveDate),queueInNo,farmCode
                                            ,farmEngName,farmLocName,farmName,swineGrade,startLairageNo,endLairageNo,gradeName);

                                    swines.add(item);
                                }

                                FDEDMM01003Adapter adapter = new FDEDMM01003Adapter(FDEDMM01003Activity.this, R.layout.lv01003_cell, swines, myLocale,gradeType);
                                list.setAdapter(adapter);
                                // ListView.setFilterText only filters when the adapter implements
                                // Filterable, so search depends on FDEDMM01003Adapter supplying a
                                // Filter.
                                list.setTextFilterEnabled(true);

                                // The listener is attached only after the adapter exists, so query
                                // changes always have a list to filter.
                                setupSearchView();
                            }

                            // Reached after any successful parse, so an empty result shows the
                            // empty view.
                            View emptyView = findViewById(R.id.empty);
                            list.setEmptyView(emptyView);

                            progress.dismiss();
                        }catch (JSONException e) {
                            e.printStackTrace();
                            list.setEmptyView(findViewById(R.id.empty));
                            progress.dismiss();
                        } catch (ParseException e) {
                            // A ParseException is logged, the empty view is set and the spinner is dismissed.
                            e.printStackTrace();
                            list.setEmptyView(findViewById(R.id.empty));
                            progress.dismiss();
                        }
                    }
                });
            }
        });
    }

    private void setToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false); //hide the default ActionBar title

        mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai(this,mTitle,program.getMenuName());
    }

    private void setupSearchView() {
        // Keeping the view expanded shows the search field without a tap, and the activity
        // receives the query callbacks.
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(true);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query clears the filter so every loaded row shows again; any other text is
        // passed to the list's filter on each keystroke.
        if (TextUtils.isEmpty(newText)) {
            list.clearTextFilter();
        } else {
            list.setFilterText(newText.toString());
        }
        // Returning true marks the change as handled, so SearchView does not apply its own
        // suggestion handling.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView default, because filtering already
        // happened in onQueryTextChange.
        return false;
    }

}
