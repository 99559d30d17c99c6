/*
 * Shows a list of product cost amounts for one organisation and period, fetched from a web service
 * and filtered by typed text. onCreate reads the org, period, menu and org type from the launching
 * intent, fills the header and toolbar, then calls loadData. loadData sends an asynchronous HTTP
 * request, and the response is parsed on the UI thread and passed to setAdapter. setAdapter builds
 * the rows and only then wires up the search view, whose text changes filter the list. A media
 * observer registered between onStart and onStop logs screenshots under the menu code, and the
 * in-flight call is kept in pendingCall so onDestroy can cancel it.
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
import midedor.oms_swine.adapter.FDEDMM52001Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.ShrimpCost1;

import java.io.IOException;
import java.util.ArrayList;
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

public class FDEDMM54001Activity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    private Locale myLocale;
    private Toolbar mToolbar;
    private Org org;
    private Menu program;
    private String strDate;
    private String orgType;
    private SearchView mSearchView;
    private ListView list;
    private ProgressDialog progress;
    /**
     * Set by loadData and cancelled in onDestroy; both callbacks check isCanceled, so a cancelled
     * request neither dismisses the dialog nor shows an alert.
     */
    private Call pendingCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm54001);
        // Locale captured once here; settingLocale re-applies it, and setAdapter uses its language
        // to choose English or local names.
        myLocale = getResources().getConfiguration().locale;

        // org and program are dereferenced below, in the toolbar and in the screenshot observer,
        // and strDate builds both the title and the request path.
        Bundle bundle = getIntent().getExtras();
        org = (Org) bundle.getParcelable("org");
        strDate = bundle.getString("startDate");
        program = bundle.getParcelable("program");
        orgType = bundle.getString("orgType");

        TextView factoryTitle = findViewById(R.id.factoryTitle);
        factoryTitle.setText(org.getOrgName());

        TextView dateTitle = findViewById(R.id.dateTitle);
        // Appends "01" to strDate for the month title only; the unmodified strDate goes into the
        // request path.
        String re = Helper.getMonthString(myLocale.getLanguage(),strDate+"01");
        dateTitle.setText(getString(R.string.shimpcost_01) + " : " +re);

        mSearchView = findViewById(R.id.searcView54001);
        // Looks up the framework's internal search text field by resource name so its text size
        // can match text_size5; this depends on the platform exposing search_src_text.
        int searchPlateId = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        AutoCompleteTextView searchPlate = mSearchView.findViewById(searchPlateId);
        searchPlate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size5));

        list = findViewById(R.id.lv52001);

        setToolbar();

        //--- Load Data Into List View
        loadData(org.getOrgCode(), strDate, orgType);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(contentUri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    protected void onDestroy() {
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        super.onDestroy();
    }

    /**
     * The Handler binds to the thread that constructs the activity, so onChange runs on the main
     * thread.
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

        // Resolves the changed media URI to a file path and, when Helper judges it a screenshot,
        // logs it against the org code and the menu code with "_1" appended, so menu code M is
        // logged as M_1.
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            String filePath = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            if (Helper.isScreenshotPath(filePath)) {
                String idx = "_1";
                Helper.setLogScreenShot(FDEDMM54001Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode()+idx);
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    /**
     * Re-applies the locale captured in onCreate to the application resources after any
     * configuration change, so they keep the locale the screen started with.
     */
    public void settingLocale() {
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    /**
     * Shows a spinner, then requests the three values as path segments in this order; service URL
     * S with X, D and T requests S/FDEDMM5400Product/X/D/T.
     */
    public void loadData(String orgCode, String startDate, String orgType) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // A new client is built for each load, with a 120 s connect timeout and a 100 s read
        // timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        final Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM5400Product/" + orgCode + "/" + startDate + "/" + orgType)
                .build();

        pendingCall = client.newCall(request);
        pendingCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Cancelling in onDestroy delivers an IOException here; returning early avoids
                // working with a finished activity.
                if (call.isCanceled()) return;
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM54001Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Helper.body reads the response; a null result ends the callback here without
                // parsing.
                final String myResponse = Helper.body(call, response, this);
                if (myResponse == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread because onDestroy may cancel the call
                        // after the body was read but before this runnable runs.
                        if (call.isCanceled()) return;
                        // A missing FDEDMM5400ProductResult array, or any missing field inside
                        // setAdapter, throws JSONException, which dismisses the spinner and shows
                        // the generic error.
                        try {
                            JSONObject reader = new JSONObject(myResponse);
                            JSONArray dataList = reader.getJSONArray("FDEDMM5400ProductResult");
                            setAdapter(dataList);
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                                Helper.alert(FDEDMM54001Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Maps each JSON object to a ShrimpCost1 row, filling only the cost amount, org, product group
     * and product fields; the other text fields are empty and the other numbers 0.00. Every row
     * takes strDate as its date. With an empty array only the empty view is set, and the search
     * view is never wired up.
     */
    public void setAdapter(JSONArray dataList) throws JSONException {
        if (dataList.length() > 0) {
            String recDate = strDate;
            ArrayList<ShrimpCost1> objectList = new ArrayList<>();

            for (int i = 0; i < dataList.length(); i++) {
                JSONObject obj = dataList.getJSONObject(i);

                double costAmount = obj.getDouble("CostAmount");
                String orgCode = obj.getString("OrgCode");
                String PG = obj.getString("PG");
                String PGNameEng = obj.getString("PGNameEng");
                String PGNameLoc = obj.getString("PGNameLoc");
                String productCode = obj.getString("ProductCode");
                String productNameEng = obj.getString("ProductNameEng");
                String productNameLoc = obj.getString("ProductNameLoc");


                // The language code "en" selects the English names; any other language selects the
                // local ones.
                String PGName = myLocale.getLanguage().equals("en") ? PGNameEng : PGNameLoc;
                String productName = myLocale.getLanguage().equals("en") ? productNameEng : productNameLoc;

                ShrimpCost1 objItem = new ShrimpCost1("", "", "", "", costAmount, "", "", "", "", 0.00,
                        orgCode, PG, PGNameEng, PGNameLoc, PGName, recDate, productCode, productNameEng, productNameLoc, productName,
                        0.00, 0.00, 0.00);
                objectList.add(objItem);
            }

            // The trailing 4 is passed unchanged to the FDEDMM52001Adapter constructor.
            FDEDMM52001Adapter adapter = new FDEDMM52001Adapter(this, R.layout.lv52001_cell, objectList, myLocale, 4);
            list.setAdapter(adapter);
            // ListView passes filter text to the adapter's Filter; onQueryTextChange supplies that
            // text.
            list.setTextFilterEnabled(true);
            setupSearchView();
        } else {
            View emptyView = findViewById(R.id.empty);
            list.setEmptyView(emptyView);
        }
    }

    /**
     * Hides the default action bar title and shows the menu name in the toolbar's own TextView,
     * with Helper.setFontThai applied.
     */
    private void setToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = mToolbar.findViewById(R.id.toolbar_title);
        title.setText(program.getMenuName());
        Helper.setFontThai(this, title, program.getMenuName());
    }

    private void setupSearchView() {
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(true);
    }

    /**
     * Filters on every keystroke; an empty query clears the filter and shows all rows again.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (TextUtils.isEmpty(newText)) {
            list.clearTextFilter();
        } else {
            list.setFilterText(newText);
        }
        return true;
    }

    /**
     * Returns false so a submit keeps the SearchView's default handling; filtering has already
     * happened in onQueryTextChange.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }
}
