/*
 * Shows the detail for one delivery cause picked on the previous screen. The header comes from
 * intent extras, and a chain of three asynchronous requests fills a single list. loadData fetches
 * the cause records from the org service. setAdapter builds four summary rows from the first
 * record and calls getTokenLogistic, which posts a client-credentials token request. loadLogistic
 * uses that token to fetch GPS points between the farm-out time and the factory-in time.
 * setAdapter2 then appends mean speed and temperature rows and binds the adapter. The shared
 * dataList and progress dialog carry state through the chain, so the steps must run in this order.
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

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDOMSNOTI0302Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.ChickCause;
import midedor.oms_swine.model.DeliveryStatus;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Noti03;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Setting;
import midedor.oms_swine.model.TokenResponse;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FDOMSNOTI0302Activity extends AppCompatActivity {
    private Org org;
    private Menu program;
    private String strDate;
    private String logisticUrl;
    private Locale myLocale;
    private String refOrg;
    private Toolbar mToolbar;
    private ProgressDialog progress;
    /**
     * Rows shown in the list. setAdapter replaces this list and setAdapter2 appends to it, so the
     * speed and temperature rows land at indices 4 and 5 only after the four summary rows exist.
     */
    private ArrayList<Noti03> dataList = new ArrayList<>();
    /**
     * Cause chosen on the previous screen. Its car license and house name head the screen, its
     * allow number keys the first request, and its cause name, defect quantity and percent fill
     * the second row.
     */
    private ChickCause objChickCause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdomsnoti0302);
        // The locale is captured once at creation. settingLocale reapplies it, and setAdapter
        // compares its language with "en" to choose English or local names.
        myLocale = getResources().getConfiguration().locale;

        // Extras and the parcelables read from them are used without null checks, so the caller
        // must supply "org", "program" and "objChickCause", or the lines below throw.
        Bundle extras = getIntent().getExtras();
        org = extras.getParcelable("org");
        program = extras.getParcelable("program");
        strDate = extras.getString("startDate");
        logisticUrl = extras.getString("logisticUrl");
        refOrg = extras.getString("refOrg");
        objChickCause = extras.getParcelable("objChickCause");

        TextView factoryTitle = findViewById(R.id.factoryTitle);
        TextView dateTitle = findViewById(R.id.dateTitle);
        TextView txt01 = findViewById(R.id.txt01);
        TextView txt02 = findViewById(R.id.txt02);

        factoryTitle.setText(org.getOrgName());
        dateTitle.setText(Helper.getDateString(myLocale.getLanguage(), strDate));

        txt01.setText(getString(R.string.car_license) + " : " + objChickCause.getCarLicense());
        txt02.setText(objChickCause.getHouseName());

        setToolbar();
        // Starts the request chain; the list stays empty until setAdapter2 binds the adapter.
        loadData(org.getOrgCode(), strDate, objChickCause.getAllowNo());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    /**
     * Sets the captured locale as the JVM default and pushes it into the application resources, so
     * a configuration change keeps this screen's language.
     */
    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    public void loadData(String orgCode, String date, String allowNo) {
        // A new dialog is made on each call. Whichever step ends the chain dismisses it: a
        // failure, an empty result, a parse error or the final bind.
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
        // Segments are joined raw. For example, orgCode "F01" and allowNo "123" give serviceUrl +
        // "/FDOMSNOTI003/F01/" + date + "/123".
        String url = org.getServiceUrl() + "/FDOMSNOTI003/" + orgCode + "/" + date + "/" + allowNo;

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .build();

        // OkHttp runs these callbacks on a background thread, which is why alerts and view work
        // are posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDOMSNOTI0302Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // On a null body the callback returns and no later step of the chain runs.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject data = new JSONObject(responseData);
                            // The reply must be an object whose "FDOMSNOTI003Result" key holds an
                            // array; otherwise JSONException reaches the catch below and the
                            // generic error is shown.
                            JSONArray dataList = data.getJSONArray("FDOMSNOTI003Result");
                            setAdapter(dataList);
                        } catch (JSONException | ParseException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDOMSNOTI0302Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }

        });

    }

    /**
     * Turns every record into a ChickCause, but only the first record feeds the rows. Any missing
     * key or unparsable date throws out of the loop, so the caller shows an error and no rows are
     * added.
     */
    public void setAdapter(JSONArray data) throws JSONException, ParseException {
        ListView lv = findViewById(R.id.lv_no_ti_0301);
        // Reset so a repeated call starts from an empty list instead of adding to old rows.
        dataList = new ArrayList<>();
        if (data.length() > 0) {
            ArrayList<ChickCause> causeList = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);
                Date AllowDate = Helper.formatDate(obj.getString("AllowDate"));
                String AllowNo = obj.getString("AllowNo");
                String CrpCode = obj.getString("CrpCode");
                Date CrpDate = Helper.formatDate(obj.getString("CrpDate"));
                Date CrpFarmOutTime = Helper.formatDate(obj.getString("CrpFarmOutTime"));
                String OrgCode = obj.getString("OrgCode");
                String CarLicense = obj.getString("CarLicense");
                String CauseCode = obj.getString("CauseCode");
                String CauseNameEng = obj.getString("CauseNameEng");
                String CauseNameLoc = obj.getString("CauseNameLoc");
                Date DateTimeFacIn = Helper.formatDate2(obj.getString("DateTimeFacIn"));
                int DefectQty = obj.getInt("DefectQty");
                String HouseCode = obj.getString("HouseCode");
                String HouseEngName = obj.getString("HouseEngName");
                String HouseLocName = obj.getString("HouseLocName");
                int ReceiptQty = obj.getInt("ReceiptQty");
                String TeamCatchCode = obj.getString("TeamCatchCode");
                String TeamCatchNameEng = obj.getString("TeamCatchNameEng");
                String TeamCatchNameLoc = obj.getString("TeamCatchNameLoc");

                // For any language other than "en", the local names overwrite the English
                // variables, so ChickCause always receives the name to display.
                if (!myLocale.getLanguage().equals("en")) {
                    HouseEngName = HouseLocName;
                    TeamCatchNameEng = TeamCatchNameLoc;
                    CauseNameEng = CauseNameLoc;
                }
                ChickCause cause = new ChickCause(AllowDate, AllowNo, OrgCode, CarLicense, HouseCode, HouseEngName, CrpFarmOutTime, CrpCode, CrpDate, CauseCode, CauseNameEng, DefectQty, ReceiptQty, TeamCatchCode, TeamCatchNameEng, DateTimeFacIn);

                causeList.add(cause);
            }
            // The loop adds one cause per array element, so in this branch the list is never
            // empty.
            if (causeList.size() > 0) {
                // Receipt quantity, the third row's cause and the team come only from the first
                // server record.
                ChickCause objParent = causeList.get(0);
                // Row order is fixed: indices 0–3 are these four rows, and the click listener in
                // setAdapter2 relies on it. The second row uses the cause passed in, and the third
                // uses the first server record.
                Noti03 objNoti1 = new Noti03(getString(R.string.fdomsnoti003_02), Helper.formatNumber(objParent.getReceiptQty(), myLocale) + " " + getString(R.string.it), "");
                Noti03 objNoti2 = new Noti03(objChickCause.getCauseName(), Helper.formatNumber(objChickCause.getDefectQty(), myLocale) + " " + getString(R.string.it), Helper.formatNumber(objChickCause.getPercentActual(), myLocale) + "%");
                Noti03 objNoti3 = new Noti03(objParent.getCauseName(), Helper.formatNumber(objParent.getDefectQty(), myLocale) + " " + getString(R.string.it), Helper.formatNumber(objParent.getPercentActual(), myLocale) + "%");
                Noti03 objNoti4 = new Noti03(getString(R.string.fdomsnoti003_06), objParent.getTeamCatchName(), "");
                dataList.add(objNoti1);
                dataList.add(objNoti2);
                dataList.add(objNoti3);
                dataList.add(objNoti4);
                // The dialog stays visible; the token request continues the chain.
                getTokenLogistic(objParent);
            }
        } else {
            progress.dismiss();
            // An empty array ends the chain here: no token or GPS request is made and the empty
            // view is shown.
            lv.setEmptyView(findViewById(R.id.empty));
        }
    }

    /**
     * Gets an access token for the logistics service and passes it, together with the first
     * record, to loadLogistic.
     */
    private void getTokenLogistic(ChickCause objParent) {
        Setting setting = new Setting();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        JSONObject jsonObject = null;
        try {
            // org.json's parser accepts single-quoted strings, so this text becomes an object with
            // the fields grant_type, client_id and client_secret.
            jsonObject = new JSONObject("{'grant_type':'client_credentials', 'client_id':'" + setting.getLgClientId() + "', 'client_secret':'" + setting.getLgClientSecret() + "'}");
        } catch (JSONException e) {
            e.printStackTrace();
            Helper.alert(this, getString(R.string.error1));
        }
        String postData = jsonObject.toString();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // The JSON is posted as the body to the URL given by Setting.
        RequestBody body = RequestBody.create(JSON, postData);
        Request request = new Request.Builder()
                .url(setting.getLgUrlToken())
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDOMSNOTI0302Activity.this, getString(R.string.error1));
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
                            JSONObject data = new JSONObject(responseData);
                            String tokenType = data.getString("token_type");
                            String accessToken = data.getString("access_token");
                            // The token is used once, straight away in loadLogistic; expires_in is
                            // stored in TokenResponse but nothing here checks it.
                            int expiresIn = data.getInt("expires_in");

                            TokenResponse resp = new TokenResponse(tokenType, accessToken, expiresIn);
                            loadLogistic(objParent, resp);
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDOMSNOTI0302Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the truck's GPS points between its farm-out time and its factory-in time.
     */
    public void loadLogistic(ChickCause obj, TokenResponse response) {
        // The pattern has no explicit locale, so it uses the default set by settingLocale. A time
        // of 14:05 comes out as "14.05" after the date and a space.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH.mm");
        String startDateTime = sf.format(obj.getCrpFarmOutTime());
        String endDateTime = sf.format(obj.getDateTimeFacIn());
        // The path is logisticUrl + "/GetGPSDataOnDateTime/OMS/" + license + "/" + start + "/" +
        // end, with the values inserted unencoded.
        String url = logisticUrl + "/GetGPSDataOnDateTime/" + "OMS" + "/" + obj.getCarLicense() + "/" + startDateTime + "/" + endDateTime;

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", response.getTokenType() + " " + response.getAccessToken())
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDOMSNOTI0302Activity.this, getString(R.string.error1));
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
                            JSONObject data = new JSONObject(responseData);
                            // GPS points are expected under the "DataList" key.
                            JSONArray dataList = data.getJSONArray("DataList");
                            setAdapter2(dataList);
                            // This is the normal end of the chain: the dialog closes once the list
                            // is bound.
                            progress.dismiss();
                        } catch (JSONException | ParseException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDOMSNOTI0302Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }

        });

    }

    /**
     * Appends the speed and temperature rows and binds the adapter. It also keeps the driving
     * points for the next screen.
     */
    public void setAdapter2(JSONArray data) throws JSONException, ParseException {
        ListView lv = findViewById(R.id.lv_no_ti_0301);
        // dataList has rows only after setAdapter built its four; otherwise only the empty view is
        // set.
        if (dataList.size() > 0) {
            List<DeliveryStatus> tmpList = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);
                Date gpsLastDate = Helper.formatDate(obj.getString("GPS_LAST_DATE"));
                // The localized time string is stored next to the Date so the next screen can use
                // it as a row label.
                SimpleDateFormat sf = Helper.getDateTimeFormatSec(myLocale.getLanguage());
                String gpsLastDateStr = sf.format(gpsLastDate);
                int drivingStatus = obj.getInt("DRIVING_STATUS");
                String drivingStatusDesc = obj.getString("DRIVING_STATUS_DESC");
                int speed = obj.getInt("SPEED");
                int temp = obj.getInt("TEMP");

                DeliveryStatus objDelivery = new DeliveryStatus(gpsLastDate, gpsLastDateStr, drivingStatus, drivingStatusDesc, speed, temp);
                tmpList.add(objDelivery);
            }
            // Keeps only points whose DRIVING_STATUS is 1 and sorts them by GPS time, oldest
            // first. This list is the one handed to the next screen.
            List<DeliveryStatus> resultList = tmpList.stream().filter(o -> o.getDrivingStatus() == 1).collect(Collectors.toList());
            resultList = resultList.stream().sorted(Comparator.comparing(DeliveryStatus::getGpsLastDate)).collect(Collectors.toList());
            int total = resultList.size();
            // With no driving points, rows 4 and 5 are not added, so the listener's i > 3 branch
            // cannot be reached.
            if (total > 0) {
                int sumSpeed = resultList.stream().mapToInt(o -> o.getSpeed()).sum();
                int sumTemp = resultList.stream().mapToInt(o -> o.getTemp()).sum();
                // This is the mean over the kept points: speeds 40, 50 and 60 give 150 / 3 = 50.0.
                // Casting to double avoids integer division, which would turn 100 / 3 into 33.
                double maxSpeed = (double)sumSpeed / (double)total;
                double maxTemp = (double)sumTemp / (double)total;
                Noti03 objNoti5 = new Noti03(getString(R.string.fdomsnoti003_04), Helper.formatNumber(maxSpeed, myLocale) + " " + getString(R.string.fdomsnoti003_07), "");
                Noti03 objNoti6 = new Noti03(getString(R.string.fdomsnoti003_05), Helper.formatNumber(maxTemp, myLocale) + " " + getString(R.string.fdomsnoti003_08), "");
                dataList.add(objNoti5);
                dataList.add(objNoti6);
            }
            // The adapter is created only here, after both the cause rows and the GPS rows are in
            // dataList.
            FDOMSNOTI0302Adapter adapter = new FDOMSNOTI0302Adapter(FDOMSNOTI0302Activity.this, R.layout.lvnoti03_02_cell, dataList, myLocale);
            lv.setAdapter(adapter);
            // An effectively final copy that the anonymous listener can capture.
            List<DeliveryStatus> finalResultList = resultList;
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Rows after the first four are the speed (4) and temperature (5) summaries
                    if (i > 3) {
                        boolean isSpeed = true;
                        // Index 4 is the speed row and index 5 the temperature row. The boolean
                        // travels under the key "isSpeeed", which the next screen reads with the
                        // same spelling.
                        if (i == 4) {
                            isSpeed = true;
                        } else {
                            isSpeed = false;
                        }
                        // Copied into an ArrayList because putParcelableArrayListExtra requires
                        // that type.
                        ArrayList<DeliveryStatus> deliveries = new ArrayList<>(finalResultList);
                        Intent intent = new Intent(FDOMSNOTI0302Activity.this, FDOMSNOTI0303Activity.class);
                        intent.putExtra("org", org);
                        intent.putExtra("program", program);
                        intent.putExtra("startDate", strDate);
                        intent.putExtra("logisticUrl", logisticUrl);
                        intent.putExtra("refOrg", refOrg);
                        intent.putParcelableArrayListExtra("deliveries", deliveries);
                        intent.putExtra("objChickCause", objChickCause);
                        intent.putExtra("isSpeeed", isSpeed);
                        startActivity(intent);
                    }
                }
            });
        } else {
            lv.setEmptyView(findViewById(R.id.empty));
        }
    }

    private void setToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Hides the default title so only the custom TextView title shows.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTitle = mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai(this, mTitle, program.getMenuName());
    }

    // Logs screenshots taken while this screen is shown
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
            // Resolves the changed media URI to a path. Only paths that Helper judges to be
            // screenshots are logged, tagged with the menu code plus "_1".
            String path = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            if (Helper.isScreenshotPath(path)) {
                Helper.setLogScreenShot(FDOMSNOTI0302Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_1");
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Registered in onStart and removed in onStop, so only screenshots taken while the screen
        // is visible are logged. Passing true also reports changes to child URIs of the image
        // collection.
        getContentResolver().registerContentObserver(contentUri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }
}
