/*
 * Loads the plant's trucks for one date through three chained asynchronous requests, then shows
 * only the trucks the logistic service also reports. loadData fetches the plan rows and builds
 * Livestock objects. getTokenLogistic posts client credentials for a token. loadLogistic fetches
 * delivery statuses with that token and keeps the rows whose car license matches a status, and
 * setData then builds one tappable row per kept truck. Each request runs on an OkHttp thread and
 * hands its parsing to the UI thread; the progress dialog opened in loadData is dismissed on the
 * last success or when a request or parse fails, which shows an alert and stops the chain.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.DeliveryStatus;
import midedor.oms_swine.model.Livestock;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Setting;
import midedor.oms_swine.model.TokenResponse;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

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

/**
 * The day's livestock trucks for the plant, each joined with its delivery status from the
 * logistic service. Tapping a truck opens its tracking map.
 */
public class FDEDMM40001Activity extends AppCompatActivity {
    /**
     * Menu entry from the caller; its name titles the toolbar, and its menu code and authen
     * service tag the screenshot log.
     */
    private Menu program;
    private Org org;
    /**
     * Extras read once in onCreate and passed unchanged to FDEDMM40002Activity; strDate is also
     * the date segment of both the plan URL and the status URL, and refOrg names the org in the
     * status URL.
     */
    private String logisticUrl, destLat, destLng, strDate, refOrg;
    /**
     * Taken once in onCreate; its language picks English or local names in loadData and the date
     * format of the title, and settingLocale reapplies it after configuration changes.
     */
    private Locale myLocale;
    /**
     * Formats only the planned factory-in time on each row, e.g. 08:30; it is used only from
     * setRowTrack, which runs on the UI thread.
     */
    private SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
    /**
     * One dialog shared by the whole request chain; loadData creates it and whichever callback
     * ends the chain dismisses it.
     */
    private ProgressDialog progress;

    /**
     * Registered from onStart to onStop; the Handler created with the activity delivers onChange
     * on the main thread when MediaStore images change.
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
            // Null when the changed row has no file path, which isScreenshotPath treats as not a
            // screenshot.
            String path = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            if (Helper.isScreenshotPath(path)) {
                // The log is tagged with the plant code and the menu code plus "_1" for this
                // screen.
                Helper.setLogScreenShot(FDEDMM40001Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_1");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm40001);
        myLocale = getResources().getConfiguration().locale;

        // The launching intent must carry all of these extras; org and program are dereferenced
        // below without checks.
        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        strDate = bundle.getString("startDate");
        program = bundle.getParcelable("program");
        logisticUrl = bundle.getString("logisticUrl");
        destLat = bundle.getString("desLatitude");
        destLng = bundle.getString("desLongitude");
        refOrg = bundle.getString("refOrg");

        TextView factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        TextView dateTitle = (TextView) findViewById(R.id.dateTitle);

        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName());
        // Helper.getDateString reads strDate as yyyyMMdd and formats it for the language, e.g.
        // 20190131 becomes 31 Jan 2019; text that does not parse is shown unchanged.
        dateTitle.setText(getString(R.string.track_04) + " : " + Helper.getDateString(myLocale.getLanguage(), strDate));

        setToolbar();

        // Starts the request chain; rows appear only after the delivery statuses arrive.
        loadData(org.getOrgCode(), strDate);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Passing true also reports changes to descendant URIs, so each new image row's own URI
        // reaches onChange, not just the collection URI.
        getContentResolver().registerContentObserver(uri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with onStart, so screenshots are logged only while this screen is visible.
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Restores the locale captured in onCreate after a configuration change this activity
        // handles itself.
        settingLocale();
    }

    /**
     * Sets both the JVM default locale and the application resources' locale to myLocale, so later
     * getString calls and default-locale formatting follow it.
     */
    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    private void setToolbar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // Hides the built-in title so that only the custom toolbar_title view shows the menu name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTitle = (TextView) myToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai(FDEDMM40001Activity.this, mTitle, program.getMenuName());
    }

    /**
     * Sends GET {serviceUrl}/FDEDMM400001Main/{orgCode}/{date}. The result array is parsed on the
     * UI thread and, when it is non-empty, passed on to getTokenLogistic. An empty array shows the
     * empty view at once and never calls the logistic service.
     */
    public void loadData(String orgCode, String date) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // A new client is built for each call, allowing up to 120 s to connect and 100 s per read.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM400001Main/" + orgCode + "/" + date)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp thread, so the alert dialog is posted to the UI thread.
                progress.dismiss();
                e.printStackTrace();
                FDEDMM40001Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM40001Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Helper.body reads the whole body on this background thread; if the read fails it
                // has already called this callback's onFailure, so returning is all that remains.
                String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                FDEDMM40001Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Every key read below must be present; a missing one makes getString
                            // throw JSONException, which drops the whole list and shows the error
                            // alert.
                            JSONObject json = new JSONObject(responseData);
                            JSONArray ar = json.getJSONArray("FDEDMM400001MainResult");

                            if (ar.length() > 0) {
                                List<Livestock> list = new ArrayList<>();
                                for (int i = 0; i < ar.length(); i++) {
                                    JSONObject obj = ar.getJSONObject(i);

                                    String farmEngName = obj.getString("FarmEngName");
                                    String farmLocName = obj.getString("FarmLocName");
                                    String houseEngName = obj.getString("HouseEngName");
                                    String houseLocName = obj.getString("HouseLocName");
                                    // PlanDateTimeFacIn is text such as 2019-01-31T08:30:00,
                                    // parsed in the device time zone; a bad value throws
                                    // ParseException, which is caught below.
                                    Date planDateTimeFacIn = Helper.formatDate2(obj.getString("PlanDateTimeFacIn"));

                                    // Only "en" selects the English names.
                                    boolean en = myLocale.getLanguage().equals("en");

                                    // AllowDate comes in the /Date(ms+zone)/ form that
                                    // Helper.formatDate reads, unlike PlanDateTimeFacIn; the names
                                    // chosen by the en flag are passed alongside both raw names.
                                    Livestock o = new Livestock(Helper.formatDate(obj.getString("AllowDate")), obj.getString("AllowNo"),
                                            obj.getString("OrgCode"), obj.getString("CarLicense"), obj.getString("CarQueue"),
                                            obj.getString("FarmCode"), farmEngName, farmLocName, en ? farmEngName : farmLocName,
                                            obj.getString("HouseCode"), houseEngName, houseLocName, en ? houseEngName : houseLocName,
                                            obj.getString("LineNo"), planDateTimeFacIn, obj.getString("QueueTime"), planDateTimeFacIn);
                                    // On plan while the planned factory-in time has not passed.
                                    o.setPlan(new Date().before(planDateTimeFacIn));
                                    list.add(o);
                                }
                                // Rows are handed on without statuses yet; the progress dialog
                                // stays open through the token request.
                                getTokenLogistic(list);
                            } else {
                                progress.dismiss();
                                // No trucks are planned, so the empty view is shown and the chain
                                // stops here.
                                findViewById(R.id.empty).setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException | ParseException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM40001Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Client-credentials token for the logistic service, as FDOMSNOTI0302Activity gets it.
     */
    private void getTokenLogistic(List<Livestock> list) {
        // Setting supplies the token URL and the client credentials.
        Setting setting = new Setting();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        JSONObject jsonObject = new JSONObject();
        try {
            // The credentials are sent as a JSON body rather than as form fields.
            jsonObject.put("grant_type", "client_credentials");
            jsonObject.put("client_id", setting.getLgClientId());
            jsonObject.put("client_secret", setting.getLgClientSecret());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder().url(setting.getLgUrlToken()).post(body).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM40001Activity.this, getString(R.string.error1));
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
                            // A missing field throws JSONException and ends the chain with the
                            // alert; expires_in is read, but the token is used for the one status
                            // request that follows.
                            TokenResponse resp = new TokenResponse(data.getString("token_type"), data.getString("access_token"), data.getInt("expires_in"));
                            loadLogistic(list, resp);
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM40001Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * The logistic org's delivery statuses for the day. A truck is listed when a status has its car
     * license as licence plate.
     */
    public void loadLogistic(List<Livestock> list, TokenResponse token) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        // The token goes in the Authorization header as token_type, a space, then access_token;
        // for example, a token_type of Bearer gives "Bearer " followed by the token.
        Request request = new Request.Builder()
                .url(logisticUrl + "/GetDeliveryStatus/" + refOrg + "/" + strDate)
                .addHeader("Authorization", token.getTokenType() + " " + token.getAccessToken())
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM40001Activity.this, getString(R.string.error1));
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
                            // DataList must be present even when it is empty; an empty array leads
                            // to an empty tracked list and the empty view.
                            JSONArray dataList = new JSONObject(responseData).getJSONArray("DataList");
                            List<Livestock> tracked = new ArrayList<>();
                            for (int i = 0; i < dataList.length(); i++) {
                                // Each status object is turned back into a string and mapped by
                                // Gson into a DeliveryStatus.
                                DeliveryStatus status = parseJSON(dataList.getJSONObject(i).toString());
                                for (Livestock obj : list) {
                                    // Each truck takes the first status whose licence plate
                                    // exactly equals its car license, and the null check stops
                                    // later statuses from replacing it. Trucks with no match are
                                    // left out, and two trucks sharing a license both take the
                                    // same status. Tracked order follows status order: statuses
                                    // for plates B then A list truck B before truck A.
                                    if (obj.getDeliveryStatus() == null && obj.getCarLicense().equals(status.getLicensePlate())) {
                                        obj.setDeliveryStatus(status);
                                        tracked.add(obj);
                                    }
                                }
                            }
                            // Dismissed before the rows are built; setData still shows the empty
                            // view when no truck matched.
                            progress.dismiss();
                            setData(tracked);
                        } catch (JSONException | JsonSyntaxException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM40001Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Gson maps JSON keys to DeliveryStatus field names; malformed text throws
     * JsonSyntaxException, which loadLogistic catches.
     */
    public DeliveryStatus parseJSON(String jsonString) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(jsonString, DeliveryStatus.class);
    }

    private void setData(List<Livestock> data) {
        LinearLayout track_view = findViewById(R.id.track_view);
        // Clears earlier rows so that a repeated call shows only the new list.
        track_view.removeAllViews();
        // The empty view is visible exactly when no truck was tracked.
        findViewById(R.id.empty).setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);

        for (Livestock obj : data) {
            track_view.addView(setRowTrack(obj));
        }
    }

    private View setRowTrack(Livestock obj) {
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so layout_ attributes on the row's root are not applied;
        // addView then gives it track_view's default layout parameters.
        View v = vi.inflate(R.layout.lv40001_cell, null);

        // The holder only gathers the row's views for filling here; it is not stored or reused
        // after this call.
        FDEDMM40001Holder holder = new FDEDMM40001Holder();
        holder.txt01 = (TextView) v.findViewById(R.id.txt01);
        holder.txt02 = (TextView) v.findViewById(R.id.txt02);
        holder.txt03 = (TextView) v.findViewById(R.id.txt03);
        holder.txt04 = (TextView) v.findViewById(R.id.txt04);
        holder.txt05 = (TextView) v.findViewById(R.id.txt05);
        holder.imageTruck = (ImageView) v.findViewById(R.id.imageTruck);

        holder.txt01.setText(getString(R.string.car_license) + " : " + obj.getCarLicense());
        holder.txt02.setText(getString(R.string.queue) + " : " + obj.getCarQueue());
        holder.txt03.setText(obj.getFarmName());
        holder.txt04.setText(obj.getHouseName());
        holder.txt05.setText(sdfTime.format(obj.getPlanDateTimeFacIn()));
        // A green truck means the planned time was still ahead when loadData built the row; red
        // means it had passed. The colour is not refreshed while the screen stays open.
        holder.imageTruck.setImageDrawable(getDrawable(obj.isPlan() ? R.drawable.truck_g : R.drawable.truck_r));

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards every extra this screen received, plus the tapped truck, which now
                // carries its matched delivery status.
                Intent intent = new Intent(FDEDMM40001Activity.this, FDEDMM40002Activity.class);
                intent.putExtra("org", org);
                intent.putExtra("startDate", strDate);
                intent.putExtra("program", program);
                intent.putExtra("logisticUrl", logisticUrl);
                intent.putExtra("desLatitude", destLat);
                intent.putExtra("desLongitude", destLng);
                intent.putExtra("refOrg", refOrg);
                intent.putExtra("objLivestock", obj);
                startActivity(intent);
            }
        });

        return v;
    }

    /**
     * Plain holder for the one truck image and five text views of a row.
     */
    static class FDEDMM40001Holder {
        ImageView imageTruck;
        TextView txt01, txt02, txt03, txt04, txt05;
    }
}
