/*
 * Shows one day's swine yield rows for an organization, fetched from a web service, in a list the
 * user can filter by typing. onCreate reads org, docDate and program from the intent extras. It
 * turns the program's comma-separated sub path into a grade type and purchase and head flags,
 * which go to the list adapter, then calls loadData. loadData runs an OkHttp request in the
 * background, then parses the JSON on the UI thread into Swine rows, each with percentages taken
 * against received weight. The search view is wired only once at least one row has arrived. While
 * the activity is started, new images in external media storage are checked, and screenshots are
 * logged under the menu code with "_3" appended.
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
import midedor.oms_swine.adapter.FDEDMM02003Adapter;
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

public class FDEDMM02003Activity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Filled by loadData, one Swine per result row, and handed to the adapter as the list it
     * displays.
     */
    List<Swine> swines = new ArrayList<Swine>();

    private ListView list;
    private ProgressDialog progress;
    private Locale myLocale;
    private String docDate;
    private Org org;
    private Menu program;
    private SearchView mSearchView;
    /**
     * First field of the program sub path; "B" gives the breeder column title, any other value
     * gives the carcass grade title.
     */
    private String gradeType;
    /**
     * Set to true only when the third sub path field is exactly "Y"; both flags are passed
     * unchanged to the adapter.
     */
    private Boolean isHead = false;
    private Boolean isPurchase = false;

    /**
     * The Handler is created while the activity is being built, so change callbacks are posted to
     * that thread's looper. The observer is registered in onStart and removed in onStop, so it
     * fires only between those two calls.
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
            // Turns the changed media Uri into a file path; only a path that Helper recognises as
            // a screenshot causes a log entry.
            String filePath = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            if (Helper.isScreenshotPath(filePath)) {
                Helper.setLogScreenShot(FDEDMM02003Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_3");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm01003);
        // The locale at creation time is kept and reused both for display text and by
        // settingLocale.
        myLocale = getResources().getConfiguration().locale;
        Bundle bundle = getIntent().getExtras();
        // org and program are used right away by setToolbar and the title views, so these extras
        // must be present.
        org = bundle.getParcelable("org");
        docDate = bundle.getString("docDate");
        program = bundle.getParcelable("program");
        setToolbar();
        TextView orgTitle = findViewById(R.id.factoryTitle);
        TextView titleDate = findViewById(R.id.dateTitle);
        TextView gradeTitle = findViewById(R.id.gradeTitle);
        TextView lairageTitle = findViewById(R.id.lairageTitle);
        orgTitle.setText(org.getOrgName());
        Helper.setFontThai(FDEDMM02003Activity.this, orgTitle, org.getOrgName());
        titleDate.setText(Helper.getDateString(myLocale.getLanguage(), docDate));
        mSearchView = findViewById(R.id.searcView01003);
        list = findViewById(R.id.lv01003);
        // Finds the SearchView's inner text field by its platform id name so its font size can be
        // set. The size is given in pixels because getDimensionPixelSize has already converted the
        // dimension.
        AutoCompleteTextView searchAutoComplete =
                mSearchView.findViewById(mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        float textSize = getResources().getDimensionPixelSize(R.dimen.text_size5);
        searchAutoComplete.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Example: a sub path of "B,Y,N" gives gradeType "B" with the breeder title, isPurchase
        // true and isHead false. An empty sub path splits into one empty field, so it gets the
        // carcass grade title. Fields that are absent leave their flags false.
        String[] params = program.getSubPath().split(",");
        if (params.length > 0) {
            gradeType = params[0];
            if (gradeType.equals("B")) {
                gradeTitle.setText(getString(R.string.breeder));
            } else {
                gradeTitle.setText(getString(R.string.carcass_grade));
            }
        }
        if (params.length > 1) {
            if (params[1].equals("Y"))
                isPurchase = true;
        }
        if (params.length > 2) {
            if (params[2].equals("Y"))
                isHead = true;
        }
        lairageTitle.setText(getString(R.string.yield));
        loadData(org.getOrgCode(), docDate);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri mediaContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Passing true also reports changes to Uris under the media collection, which is what
        // individual new images arrive as.
        getContentResolver().registerContentObserver(mediaContentUri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        settingLocale();
    }

    public void settingLocale() {
        // Sets both the JVM default locale and the application resources' locale back to the one
        // captured in onCreate.
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    /**
     * Shows an indeterminate spinner, then requests serviceUrl/FDEDMM020003/orgCode/date without
     * blocking. The dialog is dismissed on each path through the callbacks, except when the
     * response body comes back null.
     */
    public void loadData(final String orgCode, final String date) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
        // Long timeouts, 120 s to connect and 100 s to read, because a report can take a while to
        // build.
        OkHttpClient client = new OkHttpClient
                .Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM020003/" + orgCode + "/" + date)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the dialog is closed and the stack trace printed; no empty
                // view is set.
                progress.dismiss();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A null result from Helper.body ends the callback without touching the list.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                // OkHttp calls back on a worker thread, so parsing and every view change are
                // posted to the UI thread.
                FDEDMM02003Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            // Any missing key or wrong type in any row throws JSONException, which
                            // is caught below, so the whole response is dropped and only the empty
                            // view shows.
                            JSONArray resultsRows = json.getJSONArray("FDEDMM020003Result");
                            if (resultsRows.length() > 0) {
                                for (int i = 0; i < resultsRows.length(); i++) {
                                    JSONObject resultObject = resultsRows.getJSONObject(i);
                                    String queue = resultObject.getString("QueueInNo");
                                    resultObject.getString("DocumentDate");
                                    String farmCode = resultObject.getString("FarmCode");
                                    String farmEngname = resultObject.getString("FarmEngName");
                                    String farmLocname = resultObject.getString("FarmLocName");
                                    String lot = resultObject.getString("CarcassGrade");
                                    int chillQty = resultObject.getInt("ChillQty");
                                    double chillWgh = resultObject.getDouble("ChillWgh");
                                    int swineQty = resultObject.getInt("SwineQty");
                                    double receiveWgh = resultObject.getDouble("SwineWgh");
                                    String receiveDate = resultObject.getString("ReceiveDate");

                                    int totalSwineQty = resultObject.getInt("TotalSwineQty");
                                    double totalSwineWgh = resultObject.getDouble("TotalSwineWgh");

                                    int stockQty = resultObject.getInt("StockQty");
                                    double stockWgh = resultObject.getDouble("StockWgh");

                                    String breederNameEng = resultObject.getString("BreederNameEng");
                                    String breederNameLoc = resultObject.getString("BreederNameLoc");

                                    int headQty = resultObject.getInt("HeadQty");
                                    double headWgh = resultObject.getDouble("HeadWgh");
                                    int entrailsQty = resultObject.getInt("EntrailsQty");
                                    double entrailsWgh = resultObject.getDouble("EntrailsWgh");

                                    String farmName = farmEngname;
                                    // For any language other than English, the local farm and
                                    // breeder names are shown. The English and local farm names
                                    // are still passed on separately.
                                    if (!myLocale.getLanguage().equals("en")) {
                                        farmName = farmLocname;
                                        breederNameEng = breederNameLoc;
                                    }

                                    // Every percentage is measured against received weight; for
                                    // example chillWgh 75 and SwineWgh 100 give chillPercent 75.0.
                                    // A received weight of zero or less leaves all four at 0,
                                    // rather than dividing by zero.
                                    double chillPercent = 0, stockPercent = 0, headPercent = 0, entrailsPercent = 0;
                                    if (receiveWgh > 0) {
                                        chillPercent = (chillWgh / receiveWgh) * 100;
                                        stockPercent = (stockWgh / receiveWgh) * 100;
                                        headPercent = (headWgh / receiveWgh) * 100;
                                        entrailsPercent = (entrailsWgh / receiveWgh) * 100;
                                    }

                                    // Helper.formatDate2 can throw ParseException, which is
                                    // handled like a JSON error below.
                                    Swine swine = new Swine(queue, Helper.formatDate2(receiveDate), chillPercent, farmCode, farmEngname, farmLocname, farmName,
                                            swineQty, receiveWgh, chillQty, chillWgh, totalSwineQty, totalSwineWgh, stockQty, stockWgh, stockPercent, lot, breederNameEng, headQty, headWgh, entrailsQty, entrailsWgh, headPercent, entrailsPercent);
                                    swines.add(swine);
                                }

                                FDEDMM02003Adapter adapter = new FDEDMM02003Adapter(FDEDMM02003Activity.this, R.layout.lv02003_cell, swines, myLocale, gradeType,
                                        isPurchase, isHead);
                                list.setAdapter(adapter);
                                // Lets ListView.setFilterText in onQueryTextChange drive the
                                // adapter's filter.
                                list.setTextFilterEnabled(true);

                                // Search is enabled only when rows were returned; with no rows the
                                // query listener is never attached.
                                setupSearchView();
                            }
                            // Set after a successful parse whether or not rows came back, so an
                            // empty result shows the empty view.
                            View emptyView = findViewById(R.id.empty);
                            list.setEmptyView(emptyView);
                            progress.dismiss();
                        } catch (JSONException e) {
                            list.setEmptyView(findViewById(R.id.empty));
                            progress.dismiss();
                        } catch (ParseException e) {
                            list.setEmptyView(findViewById(R.id.empty));
                            progress.dismiss();
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(program.getMenuName());
        Helper.setFontThai(FDEDMM02003Activity.this, toolbarTitle, program.getMenuName());
    }

    private void setupSearchView() {
        // Keeps the field expanded and shows a submit button; filtering itself happens in
        // onQueryTextChange.
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(true);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query removes the filter so all rows show again; any other text filters as
        // typed.
        if (TextUtils.isEmpty(newText)) {
            list.clearTextFilter();
        } else {
            list.setFilterText(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit action to the SearchView's default handling, since
        // filtering already follows each keystroke.
        return false;
    }
}
