/*
 * Shows one organisation's stock issued and received for a document date, one row per work center,
 * with totals, using data fetched from a web service. onCreate reads org, docDate and program from
 * the intent extras and splits the program's comma-separated sub-path into five codes. It then
 * calls loadData, which runs an OkHttp request off the UI thread and fills the list and total
 * fields on the UI thread. Tapping a row opens FDEDMM04003Activity with the same org and program
 * and the chosen row. While the activity is started, a content observer on external images logs
 * screenshots through Helper.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM04002Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Cutting;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;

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

public class FDEDMM04002Activity extends AppCompatActivity {
    /**
     * Captured once in onCreate. It chooses English or local work-center names, formats numbers,
     * and is re-applied by settingLocale when the configuration changes.
     */
    private Locale myLocale;
    private Org org;
    private Menu program;
    private ProgressDialog progress;
    /**
     * Rows parsed from the response, sorted newest date first. The adapter and the click handler
     * share this list, so a list-view position indexes it directly. A successful load appends to
     * it rather than replacing it.
     */
    ArrayList<Cutting> cuttings = new ArrayList<>();
    /**
     * The five sub-path codes, added as URL path segments in loadData; they keep their empty
     * defaults unless the sub-path has at least five entries.
     */
    private String issueDoc = "", returnIssDoc = "", receiveDoc = "", returnRecDoc = "", supplyArea = "";

    /**
     * Registered in onStart and removed in onStop, so screenshots are only logged between those
     * calls. The Handler is built on the activity's construction thread, so onChange is delivered
     * there.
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

            // Only paths that Helper classifies as screenshots are logged; the menu code with "_2"
            // appended marks this screen as the source.
            String filePath = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            if (Helper.isScreenshotPath(filePath)) {
                Helper.setLogScreenShot(FDEDMM04002Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_2");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the FDEDMM04001 layout, which supplies lv04001, the empty view and the total text
        // fields used below.
        setContentView(R.layout.activity_fdedmm04001);

        Locale current = getResources().getConfiguration().locale;
        myLocale = current;

        Bundle extras = getIntent().getExtras();
        // org and program are dereferenced later without checks, so both must be in the extras.
        org = extras.getParcelable("org");
        String docDate = extras.getString("docDate");
        program = extras.getParcelable("program");
        setToolbar();

        TextView factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        TextView dateTitle = (TextView) findViewById(R.id.dateTitle);

        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName());

        dateTitle.setText(Helper.getDateString(myLocale.getLanguage(), docDate));

        String[] subPathArray = program.getSubPath().split(",");
        // Requires at least five entries. "A,B,C,D,E" fills all five fields, "A,B,C" leaves every
        // field empty rather than partly filled, and entries after the fifth are ignored.
        if (subPathArray.length > 4) {
            issueDoc = subPathArray[0];
            returnIssDoc = subPathArray[1];
            receiveDoc = subPathArray[2];
            returnRecDoc = subPathArray[3];
            supplyArea = subPathArray[4];
        }
        // Runs after the split so the request URL contains the codes.
        loadData(org.getOrgCode(), docDate);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(uri, true, contentObserver);
    }
    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        settingLocale();
    }
    public void settingLocale(){
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }
    /**
     * Shows a spinner, then requests serviceUrl/FDEDMM040002CT/orgCode/docDate followed by the
     * five codes. The request runs asynchronously, and parsing plus all view updates happen on the
     * UI thread.
     */
    public void loadData(String orgCode, String docDate) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // A new client is built on every call, with a 120 s connect timeout and a 100 s read
        // timeout.
        final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).readTimeout(100, TimeUnit.SECONDS).build();
        Request request = new Request.Builder()
                .url(org.getServiceUrl()+"/FDEDMM040002CT/"+orgCode+"/"+docDate+"/"+issueDoc+"/"+returnIssDoc+"/"+receiveDoc+"/"+returnRecDoc+"/"+supplyArea)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Runs on an OkHttp worker thread. It dismisses the spinner and posts a message to
                // the UI thread; the list stays empty.
                progress.dismiss();
                e.printStackTrace();
                FDEDMM04002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM04002Activity.this, getString(R.string.error1));
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Helper.body produces the body text; when it yields null this callback returns
                // without touching the list or totals.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                // Views may only be touched on the UI thread, so the parsing and filling are
                // posted there.
                FDEDMM04002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            JSONArray posts = json.getJSONArray("FDEDMM040002CTResult");
                            ListView listView = (ListView) findViewById(R.id.lv04001);

                            // The adapter and totals are set only when at least one row came back.
                            // With zero rows the total fields keep their layout values and the
                            // empty view is shown.
                            if (posts.length() > 0) {
                                int totalQuantity1 = 0, totalQuantity2 = 0;
                                double totalWeight1 = 0, totalWeight2 = 0;
                                double totalYield = 0;
                                for (int i = 0; i < posts.length(); i++) {
                                    JSONObject post = posts.getJSONObject(i);
                                    String stkDocDate = post.getString("StkDocDate");
                                    int issStockQty = post.getInt("IssStockQty");
                                    double issStockWgh = post.getDouble("IssStockWgh");
                                    int recStockQty = post.getInt("RecStockQty");
                                    double recStockWgh = post.getDouble("RecStockWgh");
                                    String workCenter = post.getString("WorkCenter");
                                    String workCenterDescEng = post.getString("WorkCenterDescEng");
                                    String workCenterDescLoc = post.getString("WorkCenterDescLoc");

                                    totalQuantity1 = totalQuantity1 + issStockQty;
                                    totalWeight1 = totalWeight1 + issStockWgh;
                                    totalQuantity2 = totalQuantity2 + recStockQty;
                                    totalWeight2 = totalWeight2 + recStockWgh;

                                    // Per-row yield is received weight as a percentage of issued
                                    // weight: issued 200.0 and received 150.0 give 75.0. A row
                                    // with no issued weight keeps 0, which avoids dividing by
                                    // zero.
                                    double yield = 0;
                                    if (issStockWgh > 0) {
                                        yield = recStockWgh / issStockWgh * 100;
                                    }
                                    // Only the language code "en" picks the English description;
                                    // every other language uses the local one.
                                    String workCenterDesc = (myLocale.getLanguage().equals("en") ? workCenterDescEng : workCenterDescLoc);
                                    Cutting cutting = new Cutting(Helper.formatDate(stkDocDate), issStockQty, issStockWgh, recStockQty, recStockWgh, workCenter, workCenterDescEng, workCenterDescLoc, workCenterDesc, yield);
                                    cuttings.add(cutting);
                                }
                                // Sorts by date descending. This must run before the adapter is
                                // built so that click positions match the list order.
                                Collections.sort(cuttings, new Comparator<Cutting>() {
                                    @Override
                                    public int compare(Cutting item1, Cutting item2) {
                                        return item2.getStkDocDate().compareTo(item1.getStkDocDate());
                                    }
                                });
                                listView.setAdapter(new FDEDMM04002Adapter(FDEDMM04002Activity.this, R.layout.lv04002_cell, cuttings, myLocale));
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                                        // The position refers to the sorted list, because the
                                        // adapter was built from this same list.
                                        Cutting cutting =  cuttings.get(position);

                                        // Formats the date as yyyyMMdd, the form the next screen
                                        // passes to Helper.getDateString as docDate.
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                                        Date date = cutting.getStkDocDate();

                                        Intent i = new Intent(FDEDMM04002Activity.this, FDEDMM04003Activity.class);
                                        i.putExtra("org", org);
                                        i.putExtra("docDate", dateFormat.format(date));
                                        i.putExtra("cutting", cutting);
                                        i.putExtra("program", program);
                                        startActivity(i);
                                    }
                                });

                                ((TextView)findViewById(R.id.totalQuantity1Text)).setText(Helper.formatNumber(totalQuantity1, myLocale));
                                ((TextView)findViewById(R.id.totalWeight1Text)).setText(Helper.formatNumber(totalWeight1, myLocale));
                                ((TextView)findViewById(R.id.totalQuantity2Text)).setText(Helper.formatNumber(totalQuantity2, myLocale));
                                ((TextView)findViewById(R.id.totalWeight2Text)).setText(Helper.formatNumber(totalWeight2, myLocale));

                                // The overall yield uses summed weights, not the mean of the row
                                // yields. Rows 100→90 and 300→150 give 240/400 = 60%, whereas
                                // averaging 90% and 50% would give 70%.
                                if (totalWeight1 > 0) {
                                    totalYield = totalWeight2 / totalWeight1 * 100;
                                }
                                ((TextView)findViewById(R.id.totalYieldText)).setText(Helper.formatNumber(totalYield, myLocale) + "%");
                            }
                            // Set after every successful parse, so an empty result array shows
                            // R.id.empty in place of the list.
                            listView.setEmptyView(findViewById(R.id.empty));
                            progress.dismiss();
                        } catch (JSONException e) {
                            // A body that is not JSON, or a missing key, lands here and shows the
                            // generic error.
                            progress.dismiss();
                            Helper.alert(FDEDMM04002Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    private void setToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbar_title = (TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(program.getMenuName());
        Helper.setFontThai(this, toolbar_title, program.getMenuName());
    }
}
