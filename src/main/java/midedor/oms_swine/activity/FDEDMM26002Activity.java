/*
 * Shows, for one organisation, date and chick code, a list of farm-versus-factory weight rows
 * fetched from a web service, and opens FDEDMM26003Activity for a tapped row. onCreate reads the
 * extras, sets the titles and toolbar, then calls loadData; a swipe calls refreshData. Both send
 * the same GET request, parse the "FDEDMM260002AquaResult" array on the UI thread and pass it to
 * setAdapter, which builds Shrimp rows and the click handler. loadData shows a progress dialog
 * while it waits, while refreshData relies on the swipe spinner. Screenshots are logged the same
 * way as on the tab screen, under the "_2" suffix.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Typeface;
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
import midedor.oms_swine.adapter.FDEDMM26002Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Shrimp;

import java.io.IOException;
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

public class FDEDMM26002Activity extends AppCompatActivity {
    private Org org;
    private Menu program;
    private String docDate;
    private String reportType;
    private String type;
    private Locale myLocale;
    private Typeface font;
    private TextView mTitle;
    private Shrimp shrimp;
    private ProgressDialog progress;
    private SwipeRefreshLayout swipeContainer;
    ArrayList<Shrimp> shrimps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm26002);
        // Captured once; settingLocale restores this value, and setAdapter uses its language to
        // pick Thai or English names.
        myLocale = getResources().getConfiguration().locale;

        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        program = bundle.getParcelable("program");
        // The passed shrimp only supplies the chick code for the request URL, both here and on
        // refresh.
        shrimp = bundle.getParcelable("shrimp");
        docDate = bundle.getString("docDate");
        reportType = bundle.getString("reportType");
        type = bundle.getString("type");

        TextView factoryTitleView = (TextView) findViewById(R.id.factoryTitle);
        TextView dateTitleView = (TextView) findViewById(R.id.dateTitle);

        factoryTitleView.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitleView, org.getOrgName(), R.dimen.text_5);

        // An exact "M" shows docDate as a month, any other type as a full date; docDate itself
        // goes into the URL unchanged.
        if (type.equals("M")) {
            String monthStr = Helper.getMonthString(myLocale.getLanguage(), docDate);
            dateTitleView.setText(getString(R.string.track_04) + " : " + monthStr);
        } else {
            String docDateStr = Helper.getDateString(myLocale.getLanguage(), docDate);
            dateTitleView.setText(getString(R.string.track_04) + " : " + docDateStr);
        }

        setToolbar();
        // loadData reports through the progress dialog and never touches swipeContainer, so it can
        // run before the container is looked up below.
        loadData(org.getOrgCode(), docDate, shrimp.getChickCode());

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reuses the docDate and chick code from the extras, so it always asks
                // for the same data as the first load.
                refreshData(org.getOrgCode(), docDate, shrimp.getChickCode());
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    // Logs screenshots taken while this screen is visible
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
            if (Helper.isScreenshotPath(path)) {
                Helper.setLogScreenShot(FDEDMM26002Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_2");
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        Uri captureUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(captureUri, true, contentObserver);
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

    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    public void loadData(final String orgCode, final String docDate, final String chickCode) {
        // A new dialog is made on each call and replaces the one held in the progress field.
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // A new client is built for each call, with a 120 second connect timeout and a 100 second
        // read timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        // The path segments are joined with no encoding; for example orgCode "X", docDate "D",
        // chickCode "C", reportType "RM" and type "M" give serviceUrl +
        // "/FDEDMM260002Aqua/X/D/C/RM/M".
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM260002Aqua/" + orgCode + "/" + docDate + "/" + chickCode + "/" + reportType + "/" + type)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // onFailure runs on an OkHttp worker thread; the dialog is dismissed right there,
                // while the alert is posted to the UI thread.
                progress.dismiss();
                e.printStackTrace();
                FDEDMM26002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM26002Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A null result from Helper.body ends the callback here, so neither the list nor
                // the dialog is touched.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                // Parsing and setAdapter run on the UI thread because setAdapter changes views.
                FDEDMM26002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            JSONArray dataArray = json.getJSONArray("FDEDMM260002AquaResult");
                            // setAdapter throws JSONException if a row lacks a key; it reads every
                            // row before it changes any view, so the catch below leaves the list
                            // that was shown before.
                            setAdapter(dataArray);
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM26002Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the same request as loadData, but the swipe spinner stands in for the dialog. A
     * network failure here stops the swipe spinner and shows the error alert.
     */
    public void refreshData(final String orgCode, final String docDate, final String chickCode) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM260002Aqua/" + orgCode + "/" + docDate + "/" + chickCode + "/" + reportType + "/" + type)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                FDEDMM26002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                        Helper.alert(FDEDMM26002Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                FDEDMM26002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            JSONArray dataArray = json.getJSONArray("FDEDMM260002AquaResult");
                            setAdapter(dataArray);
                            // On success the spinner stops only after the new rows are set.
                            swipeContainer.setRefreshing(false);
                        } catch (JSONException e) {
                            swipeContainer.setRefreshing(false);
                            e.printStackTrace();
                            Helper.alert(FDEDMM26002Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * An empty array clears the adapter and leaves the shrimp title as it was. The empty view is
     * attached in both cases.
     */
    public void setAdapter(JSONArray dataArray) throws JSONException {
        ListView listView = (ListView) findViewById(R.id.lv26002);
        if (dataArray.length() > 0) {
            String shrimpName = null;
            // This local list, not the shrimps field, is the one the click listener reads, so a
            // tapped position always maps to the rows built in this call.
            ArrayList<Shrimp> shrimps = new ArrayList<>();
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject data = dataArray.getJSONObject(i);
                String documentDate = data.getString("CrpDate");
                double weightFarm = data.getDouble("FarmWgh");
                double weightFac = data.getDouble("FacWgh");
                double weightAvgFarm = data.getDouble("AvgWghFarm");
                double weightAvgFac = data.getDouble("AvgWghFac");
                String houseCode = data.getString("HouseCode");
                String farmCode = data.getString("FarmCode");
                String chickCode = data.getString("ChickCode");
                // The two differences run in opposite directions: farm 100 and factory 98 give
                // weightDiff -2, while average farm 20 and average factory 19 give weightAvgDiff
                // 1.
                double weightDiff = weightFac - weightFarm;
                double weightAvgDiff = weightAvgFarm - weightAvgFac;
                String farmName = null;
                // Only language "th" picks the local names; any other language picks the English
                // ones. shrimpName is overwritten on each row, so the title ends up with the last
                // row's chick name.
                if ("th".equals(myLocale.getLanguage())) {
                    farmName = data.getString("FarmLocName");
                    shrimpName = data.getString("ChickLocName");
                } else {
                    farmName = data.getString("FarmEngName");
                    shrimpName = data.getString("ChickEngName");
                }

                // Helper.formatDate turns the CrpDate string into the Date that the click handler
                // reads back with getDocumentDate.
                shrimps.add(new Shrimp(Helper.formatDate(documentDate), weightFarm,
                        weightFac, weightDiff, farmName, weightAvgFarm, weightAvgFac, weightAvgDiff,
                        houseCode, farmCode, chickCode));
            }
            TextView shrimpTitleView = (TextView) findViewById(R.id.shrimpTitle);
            shrimpTitleView.setText(": " + shrimpName);
            Helper.setFontThai(this, shrimpTitleView, shrimpName, R.dimen.text_5);

            FDEDMM26002Adapter adapter = new FDEDMM26002Adapter(this, R.layout.lv26002_cell, shrimps, myLocale);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped row's Date is written back as yyyyMMdd for the next screen's
                    // docDate; with no locale given, the formatter uses the default locale that
                    // settingLocale sets.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                    Shrimp shrimp = shrimps.get(position);
                    Date date = shrimp.getDocumentDate();
                    Intent intent = new Intent(FDEDMM26002Activity.this, FDEDMM26003Activity.class);
                    intent.putExtra("org", org);
                    intent.putExtra("docDate", formatter.format(date));
                    intent.putExtra("program", program);
                    intent.putExtra("shrimp", shrimp);
                    // The row's house code is passed on as the pond number.
                    intent.putExtra("pondNo", shrimp.getHouseCode());
                    intent.putExtra("reportType", reportType);
                    intent.putExtra("type", type);
                    startActivity(intent);
                }
            });
        } else {
            // A null adapter removes the old rows, so a refresh that returns nothing empties the
            // list.
            listView.setAdapter(null);
        }
        // The empty view is shown whenever the list has no adapter or no rows.
        listView.setEmptyView(findViewById(R.id.empty));
    }

    /**
     * The built-in title is hidden and the menu name goes into the toolbar's own TextView instead.
     */
    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(program.getMenuName());
        Helper.setFontThai(this, toolbarTitle, program.getMenuName());
    }
}
