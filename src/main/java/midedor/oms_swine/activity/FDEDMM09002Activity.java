/*
 * Lists the trips of one carrier for one day or month, with house and transport length on each
 * row, and lets the user open a single trip. onCreate reads org, program, type, docDate and the
 * Transport chosen on the previous screen, fills the header and toolbar, then calls loadData with
 * that carrier's owner code. loadData fetches rows off the main thread. On the UI thread it parses
 * them, builds the list, sums the totals and wires row taps that open FDEDMM09003Activity. While
 * the screen is started, a MediaStore observer logs screenshots under the program's menu code.
 */
package midedor.oms_swine.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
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

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM09002Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Transport;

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

public class FDEDMM09002Activity extends AppCompatActivity {

    /**
     * As on the first screen, org and program come from the intent and feed the request URL, the
     * screenshot log and the next screen's extras.
     */
    private Org org;
    private Menu program;
    /**
     * "M" shows docDate as a month and anything else as a day. It is also the last URL segment and
     * is forwarded on a row tap.
     */
    private String type;

    private Toolbar mToolbar;
    /**
     * Captured once in onCreate. It chooses English or local names for carrier, house and
     * transport length, formats the totals, and is re-applied by settingLocale.
     */
    private Locale myLocale;

    /**
     * Created by loadData and dismissed on network failure, after the list is built, or on a parse
     * error.
     */
    private ProgressDialog progress;

    /**
     * Registered in onStart and removed in onStop, so screenshots are logged only while this
     * screen is visible.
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

            String filePath = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);

            if (Helper.isScreenshotPath(filePath)) {

                // "_2" marks this as the second screen in the screenshot log, next to "_1" from
                // FDEDMM09001Activity.
                Helper.setLogScreenShot(FDEDMM09002Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_2");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm09002);

        myLocale = getResources().getConfiguration().locale;

        // Needs org, transport, docDate, program and type in the intent; FDEDMM09001Activity sets
        // all five on a row tap.
        Bundle extras = getIntent().getExtras();
        org = extras.getParcelable("org");
        Transport transport = extras.getParcelable("transport");
        final String docDate = extras.getString("docDate");
        program = extras.getParcelable("program");
        type = extras.getString("type");

        TextView factoryTitle = findViewById(R.id.factoryTitle);
        TextView dateTitle = findViewById(R.id.dateTitle);
        TextView mCompanyTitle = findViewById(R.id.companyTitle);

        factoryTitle.setText(org.getOrgName());

        if (type.equals("M")) {
            dateTitle.setText(Helper.getMonthString(myLocale.getLanguage(), docDate));
        } else {
            dateTitle.setText(Helper.getDateString(myLocale.getLanguage(), docDate));
        }

        // The header shows the carrier display name chosen on the previous screen, in that
        // screen's language.
        String companyInfo = getString(R.string.trans_company) + " : " + transport.getCarName();
        mCompanyTitle.setText(companyInfo);

        // toolbar
        setToolbar();

        // The carrier owner from the selected Transport narrows the request to that one carrier.
        loadData(org.getOrgCode(), docDate, transport.getCarOwner());
    }

    @Override
    protected void onStart() {
        super.onStart();
        final Uri URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(URI, true, contentObserver);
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
     * Re-applies the creation-time locale to the application resources after a configuration
     * change, keeping the screen's language fixed.
     */
    public void settingLocale() {
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    public void loadData(String orgCode, String docDate, String carOwner) {
        progress = new ProgressDialog(FDEDMM09002Activity.this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // Same limits as the list screen: 120 seconds to connect and 100 seconds per read.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        // The path is /FDEDMM090002/{orgCode}/{docDate}/{carOwner}/{type} under the org's service
        // URL, with values joined as given.
        String uri = org.getServiceUrl() + "/FDEDMM090002/" + orgCode + "/" + docDate + "/" + carOwner + "/" + type;
        final Request request = new Request.Builder()
                .url(uri)
                .build();

        Call call = client.newCall(request);
        // Callbacks run on OkHttp worker threads, so list and dialog work is posted with
        // runOnUiThread.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Context context = FDEDMM09002Activity.this;
                        Helper.alert(context, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // When Helper.body yields null, the callback ends here without parsing.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject responseObj = new JSONObject(responseData);
                            // A missing result array, or any missing or mistyped field below,
                            // throws JSONException. The catch then dismisses the dialog and shows
                            // an alert.
                            JSONArray jsonArray = responseObj.getJSONArray("FDEDMM090002Result");

                            ListView listview = findViewById(R.id.lv09002);
                            final ArrayList<Transport> transports;

                            // With an empty array, no adapter, totals or click handler are set,
                            // and only the empty view is attached.
                            if (jsonArray.length() > 0) {
                                transports = new ArrayList<>();
                                int totalQuantity = 0;
                                int totalLate = 0;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObj = jsonArray.getJSONObject(i);

                                    Date allowDate = Helper.formatDate(jsonObj.getString("AllowDate"));
                                    String carOwner = jsonObj.getString("CarOwner");
                                    String carEngName = jsonObj.getString("CarEngName");
                                    String carLocName = jsonObj.getString("CarLocName");
                                    String dateMonth = jsonObj.getString("DateMonth");
                                    int round = jsonObj.getInt("Round");
                                    String houseCode = jsonObj.getString("HouseCode");
                                    String houseEngName = jsonObj.getString("HouseEngName");
                                    String houseLocName = jsonObj.getString("HouseLocName");
                                    int fail = jsonObj.getInt("Fail");
                                    String transportLengthCode = jsonObj.getString("TransportLengthCode");
                                    String transportLengthName = "";

                                    String houseName = houseEngName;
                                    String carName = carEngName;
                                    // English reads the Eng names and TransportLengthNameEng. Any
                                    // other language, such as "th", reads the Loc names and
                                    // TransportLengthNameLoc, so only the matching length-name
                                    // field has to be present.
                                    if (myLocale.getLanguage().equals("en")) {
                                        carName = carEngName;
                                        houseName = houseEngName;
                                        transportLengthName = jsonObj.getString("TransportLengthNameEng");

                                    } else {
                                        carName = carLocName;
                                        houseName = houseLocName;
                                        transportLengthName = jsonObj.getString("TransportLengthNameLoc");
                                    }

                                    // The totals sum Round and Fail over all rows; for example,
                                    // Round 2, Fail 0 and Round 4, Fail 2 give 6 and 2.
                                    totalQuantity += round;
                                    totalLate += fail;
                                    transports.add(new Transport(allowDate, carOwner, carEngName, carLocName, carName, dateMonth, round, houseCode, houseEngName, houseLocName, houseName, fail, transportLengthCode, transportLengthName));
                                }

                                final TextView totalQuantityText = findViewById(R.id.totalQuantityText);
                                final TextView totalLateText = findViewById(R.id.totalLateText);
                                // The adapter gets the same list the click handler reads, so
                                // position i maps to transports.get(i).
                                FDEDMM09002Adapter adapter = new FDEDMM09002Adapter(FDEDMM09002Activity.this, R.layout.lv09002_cell, transports, myLocale);
                                listview.setAdapter(adapter);
                                totalQuantityText.setText(Helper.formatNumber(totalQuantity, myLocale));
                                totalLateText.setText(Helper.formatNumber(totalLate, myLocale));

                                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @SuppressLint("SimpleDateFormat")
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                        // docDate for the next screen is the row's AllowDate as
                                        // yyyyMMdd. SuppressLint silences the warning about a
                                        // formatter without an explicit locale.
                                        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                                        Transport transport = transports.get(i);
                                        Date allowDate = transport.getAllowDate();

                                        // Passes org, program and type on unchanged, with the
                                        // tapped row's Transport, which now also carries house and
                                        // transport length data.
                                        Intent intent = new Intent(FDEDMM09002Activity.this, FDEDMM09003Activity.class);
                                        intent.putExtra("org", org);
                                        intent.putExtra("docDate", df.format(allowDate));
                                        intent.putExtra("program", program);
                                        intent.putExtra("transport", transport);
                                        intent.putExtra("type", type);
                                        startActivity(intent);
                                    }
                                });
                            }
                            // Attached on every successful parse, so the empty view shows whenever
                            // the list has no adapter or no items.
                            listview.setEmptyView(findViewById(R.id.empty));

                            // hide progress
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Context context = FDEDMM09002Activity.this;
                            Helper.alert(context, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Replaces the default action bar title with the menu name in the custom toolbar_title view,
     * then hands that view and text to Helper.setFontThai.
     */
    private void setToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView titleTV = mToolbar.findViewById(R.id.toolbar_title);
        titleTV.setText(program.getMenuName());
        Helper.setFontThai(FDEDMM09002Activity.this, titleTV, program.getMenuName());
    }
}
