/*
 * Lists the individual slaughter records behind one breeder on one document date, with per-record
 * yields and a text search. onCreate reads org, program, docDate and breederCode from the intent,
 * sets the headings and the search field size, then calls loadData. loadData fetches the JSON rows
 * on an OkHttp thread and parses them on the UI thread into the shared swines list. When at least
 * one row arrives, the list gets a FDEDMM24003Adapter with text filtering, and the SearchView is
 * wired to this class, whose query callbacks drive that filter.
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
import midedor.oms_swine.adapter.FDEDMM24003Adapter;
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

public class FDEDMM24003Activity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private ProgressDialog progress;
    private Org org;
    private Menu program;
    private Locale myLocale;
    private String docDate;
    private String breederCode;
    private SearchView mSearchView;
    private ListView list;
    /**
     * Starts empty and only receives rows appended by loadData; this same instance is given to the
     * adapter.
     */
    List<Swine> swines = new ArrayList<Swine>();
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

            if (Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(getApplicationContext(), uri))) {
                // Uses the same screenshot check as the summary screen, logged with the "_3"
                // suffix for this screen.
                Helper.setLogScreenShot(FDEDMM24003Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_3");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fdedmm24003);
        myLocale = this.getResources().getConfiguration().locale;

        // Requires "org", "program", "docDate" and "breederCode" extras; the breeder arrives as a
        // plain string rather than inside a Swine object.
        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        docDate = bundle.getString("docDate");
        program = bundle.getParcelable("program");
        breederCode = bundle.getString("breederCode");

        setToolbar();

        TextView factoryTitle = findViewById(R.id.factoryTitle);
        TextView dateTitle = findViewById(R.id.dateTitle);
        TextView gradeTitle = findViewById(R.id.gradeTitle);
        TextView lairageTitle = findViewById(R.id.lairageTitle);

        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName());

        dateTitle.setText(Helper.getDateString(myLocale.getLanguage(), docDate));

        mSearchView = (SearchView) findViewById(R.id.searcView24003);
        list = (ListView) findViewById(R.id.lv24003);
        // The SearchView's inner text box has no public id, so it is found through the platform
        // identifier "android:id/search_src_text", and its text size is set in pixels from the
        // text_size5 dimension.
        AutoCompleteTextView searchText = (AutoCompleteTextView) mSearchView.findViewById(mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size5));
        // The two column headings are relabelled with the breeder and yield strings for this list.
        gradeTitle.setText(getString(R.string.breeder));
        lairageTitle.setText(getString(R.string.yield));

        // The breeder is not a parameter here; loadData reads the breederCode field when it builds
        // the URL.
        loadData(org.getOrgCode(), docDate);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(uri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();

        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    /**
     * Shows a blocking dialog, requests the rows for the given org and date plus the breederCode
     * field, and builds the list on the UI thread. Each parse outcome, whether success,
     * JSONException or ParseException, dismisses the dialog.
     */
    public void loadData(String orgCode, String documentDate) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        // For example, org "A1" with breeder "B7" gives serviceUrl + "/FDEDMM020003Slaugther/A1/"
        // + documentDate + "/B7".
        final Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM020003Slaugther/" + orgCode + "/" + documentDate + "/" + breederCode)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                FDEDMM24003Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(responseData);
                            JSONArray jsonArray = object.getJSONArray("FDEDMM020003SlaugtherResult");

                            // With an empty array, no adapter or search listener is set and only
                            // the empty view below applies.
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object1 = jsonArray.getJSONObject(i);
                                    String queeusInNo = object1.getString("QueueInNo");
                                    String documentDate = object1.getString("DocumentDate");
                                    String farmCode = object1.getString("FarmCode");
                                    String farmNameEng = object1.getString("FarmEngName");
                                    String farmNameLoc = object1.getString("FarmLocName");
                                    String carcassGrade = object1.getString("CarcassGrade");
                                    int chillQty = object1.getInt("ChillQty");
                                    double chillWgh = object1.getDouble("ChillWgh");
                                    int swineQty = object1.getInt("SwineQty");
                                    double swineWgh = object1.getDouble("SwineWgh");
                                    String receiveDate = object1.getString("ReceiveDate");
                                    int totalSwineQty = object1.getInt("TotalSwineQty");
                                    double totalSwineWgh = object1.getDouble("TotalSwineWgh");
                                    int stockQty = object1.getInt("StockQty");
                                    double stockWgh = object1.getDouble("StockWgh");
                                    double chillYield = 0;
                                    double stockYield = 0;
                                    String breederNameEng = object1.getString("BreederNameEng");
                                    String breederNameLoc = object1.getString("BreederNameLoc");
                                    int headQty = object1.getInt("HeadQty");
                                    double headWgh = object1.getDouble("HeadWgh");
                                    double headYield = 0;
                                    int entrailsQty = object1.getInt("EntrailsQty");
                                    double entrailsWgh = object1.getDouble("EntrailsWgh");
                                    double entrailsYield = 0;

                                    // Names switch to English only for the language code "en";
                                    // both farm names are also stored on the row alongside the
                                    // chosen one.
                                    String breederName = myLocale.getLanguage().equals("en") ? breederNameEng : breederNameLoc;
                                    String farmName = myLocale.getLanguage().equals("en") ? farmNameEng : farmNameLoc;

                                    // Yields are percentages of this record's live weight; for
                                    // example, 160 chill on 200 live gives 80. Zero or negative
                                    // live weight gives 0 for all four.
                                    if (swineWgh > 0) {
                                        chillYield = (chillWgh / swineWgh) * 100;
                                        stockYield = (stockWgh / swineWgh) * 100;
                                        headYield = (headWgh / swineWgh) * 100;
                                        entrailsYield = (entrailsWgh / swineWgh) * 100;
                                    } else {
                                        chillYield = 0;
                                        stockYield = 0;
                                        headYield = 0;
                                        entrailsYield = 0;
                                    }

                                    // The row's date comes from Helper.formatDate2(receiveDate),
                                    // the only call in this block that can throw the
                                    // ParseException caught below.
                                    Swine item = new Swine(queeusInNo, Helper.formatDate2(receiveDate), chillYield, farmCode, farmNameEng, farmNameLoc, farmName, swineQty, swineWgh,
                                            chillQty, chillWgh, totalSwineQty, totalSwineWgh, stockQty, stockWgh, stockYield, carcassGrade, breederName,
                                            headQty, headWgh, entrailsQty, entrailsWgh, headYield, entrailsYield);
                                    swines.add(item);
                                }
                                FDEDMM24003Adapter notesAdapter = new FDEDMM24003Adapter(FDEDMM24003Activity.this, R.layout.lv24003_cell, swines, myLocale);
                                list.setAdapter(notesAdapter);
                                // Enables the ListView's text filter, so setFilterText in
                                // onQueryTextChange reaches the adapter's filter.
                                list.setTextFilterEnabled(true);
                                // The search listener is attached only after rows exist, so the
                                // query callbacks never fire before a non-empty load.
                                setupSearchView();
                            }
                            // Attached on every successful parse, so a reply with no rows shows
                            // the empty view.
                            View emptyView = findViewById(R.id.empty);
                            list.setEmptyView(emptyView);
                            progress.dismiss();
                        } catch (JSONException e) {
                            // A missing key or row field stops parsing before any adapter is set,
                            // leaving the empty view and closing the dialog.
                            list.setEmptyView(findViewById(R.id.empty));
                            progress.dismiss();
                        } catch (ParseException e) {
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
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTitle = myToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai(this, mTitle, program.getMenuName());
    }

    private void setupSearchView() {
        // Keeps the search field expanded, routes query events to the callbacks below and shows a
        // submit button.
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(true);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query removes the filter so all rows return; any other text filters through the
        // adapter. Returning true marks the change as handled.
        if (TextUtils.isEmpty(newText)) {
            list.clearTextFilter();
        } else {
            list.setFilterText(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView's default; filtering already
        // follows each keystroke.
        return false;
    }
}
