/*
 * Shows an organisation's stations in three tabs after two chained HTTP calls. onCreate reads the
 * org and program from the intent extras, sets the toolbar and calls loadData. loadData fetches
 * the station configuration and splits it into machine, belt and temperature lists held in fields.
 * Only after that parse finishes does getStationData fetch the readings, attach each reading row
 * to its matching station, and build the view pager, whose fragments receive the three lists as
 * arguments. Both responses are parsed on the main thread through runOnUiThread, and a content
 * observer active between onStart and onStop reports screenshots taken while the screen is
 * visible.
 */
package midedor.oms_swine.activity;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.CustomViewPager;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.custom.ViewPagerAdapter;
import midedor.oms_swine.fragments.FDEDMM370011Fragment;
import midedor.oms_swine.fragments.FDEDMM370012Fragment;
import midedor.oms_swine.fragments.FDEDMM370013Fragment;
import midedor.oms_swine.model.Color;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Param;
import midedor.oms_swine.model.Station;
import midedor.oms_swine.model.Warning;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FDEDMM37001Activity extends AppCompatActivity {
    /**
     * Locale captured once in onCreate; it chooses between English and local descriptions, and
     * settingLocale reapplies it after configuration changes.
     */
    private Locale myLocale;
    private Org org;
    private Menu program;

    /**
     * Station lists, one per tab, replaced wholesale by loadData, given their details by
     * getStationData and handed to the fragments by setupViewPager; they stay empty until the
     * configuration response arrives.
     */
    List<Station> machineList = new ArrayList<Station>();
    List<Station> beltList = new ArrayList<Station>();
    List<Station> tempList = new ArrayList<Station>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm37001);

        myLocale = getResources().getConfiguration().locale;

        // The extras must carry "org" and "program", because the toolbar, both requests and the
        // screenshot logger dereference them without checks.
        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        program = bundle.getParcelable("program");

        setToolbar();

        // Must run after org is set, because the request URL is built from the org's service URL
        // and code.
        loadData();
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Hides the built-in title so the custom toolbar_title view shows the organisation name
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolTitle = toolbar.findViewById(R.id.toolbar_title);
        toolTitle.setText(org.getOrgName());

        Helper.setFontThai(this, toolTitle, org.getOrgName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Watches the external images collection and its descendants, so a new image triggers
        // onChange(boolean, Uri); unregistering in onStop keeps the observer active only while the
        // activity is started.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();

        getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * The Handler binds to the thread that constructs the activity, so change callbacks arrive on
     * the main thread.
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
            // Only changes whose resolved file path counts as a screenshot are reported, tagged
            // with the program's menu code plus "_1".
            if (Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(getApplicationContext(), uri))) {
                Helper.setLogScreenShot(FDEDMM37001Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_1");
            }
        }

    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Restores the locale captured in onCreate, so a rotation or a system language change does
        // not switch this screen's language.
        settingLocale();
    }

    public void settingLocale() {
        // Sets the JVM default locale and the application resources' configuration; the new
        // Configuration carries only the locale, with every other field at its default.
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    /**
     * Builds the tabs in a fixed order of machine, belt and temperature, and each fragment gets
     * its list under its own key; the casts succeed only when each list's runtime type is
     * ArrayList.
     */
    private void setupViewPager(CustomViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        FDEDMM370011Fragment machineFragment = new FDEDMM370011Fragment();
        FDEDMM370012Fragment beltFragment = new FDEDMM370012Fragment();
        FDEDMM370013Fragment tempFragment = new FDEDMM370013Fragment();

        Bundle machineBundle = new Bundle();
        machineBundle.putParcelableArrayList("machineList", (ArrayList<? extends Parcelable>) machineList);
        machineFragment.setArguments(machineBundle);

        Bundle beltBundle = new Bundle();
        beltBundle.putParcelableArrayList("beltList", (ArrayList<? extends Parcelable>) beltList);
        beltFragment.setArguments(beltBundle);

        Bundle tempBundle = new Bundle();
        tempBundle.putParcelableArrayList("tempList", (ArrayList<? extends Parcelable>) tempList);
        tempFragment.setArguments(tempBundle);

        adapter.addFragment(machineFragment, getString(R.string.equip_01));
        adapter.addFragment(beltFragment, getString(R.string.equip_02));
        adapter.addFragment(tempFragment, getString(R.string.equip_03));

        viewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Ties the tab strip to the pager so the tab titles come from the strings passed to
        // addFragment.
        tabLayout.setupWithViewPager(viewPager);
    }

    public void loadData() {
        // The API token is read from the "userId" preferences file; if none is stored, the
        // Authorization header is sent with an empty value.
        SharedPreferences pref = getSharedPreferences("userId", MODE_PRIVATE);
        String tokenApi = pref.getString("tokenApi", "");

        // A new client is built for each request, with long connect and read timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        // Station configuration is requested from the org's service URL plus
        // /api/GetStationConfig/ and the org code.
        Request request = new Request.Builder()
                .addHeader("Authorization", tokenApi)
                .url(org.getServiceUrl() + "/api/GetStationConfig/" + org.getOrgCode())
                .build();

        // enqueue runs the call off the main thread and calls back on an OkHttp worker thread,
        // which is why every UI step below goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM37001Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null body from Helper.body ends the callback with no parsing and no tab setup.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray json = new JSONArray(responseData);

                            // An empty array leaves the lists unchanged and never calls
                            // getStationData, so in that case the pager is never built.
                            if(json.length() > 0) {
                                List<Station> stationTemp = new ArrayList<Station>();

                                for (int i = 0; i < json.length(); i++) {
                                    JSONObject obj = json.getJSONObject(i);

                                    String plantCode = obj.getString("PlantCode");
                                    String programCode = obj.getString("ProgramCode");
                                    String stationId = obj.getString("StationId");
                                    String stationType = obj.getString("StationType");
                                    // This is a lexicographic string comparison. "ST13" and "ST20"
                                    // compare greater than "ST12" and are forced into the
                                    // temperature tab, and so is "ST2". "ST100" compares smaller
                                    // and keeps its server type.
                                    if (stationId.compareTo("ST12") > 0) {
                                        stationType = "T";
                                    }
                                    String descEng = obj.getString("DescEng");
                                    String descLoc = obj.getString("DescLoc");
                                    // Any language other than English gets the local description.
                                    String desc = myLocale.getLanguage().equals("en") ? descEng : descLoc;

                                    String imageTemp = obj.getString("ImagePath");
                                    // split takes a regular expression, so the dot matches any
                                    // character; for "pump.png" the first piece is "pump", which
                                    // is then looked up as a drawable name.
                                    String[] image = imageTemp.split(".png");

                                    int drawableId = 0;
                                    if (image.length > 0) {
                                        // getIdentifier returns 0 when this package has no
                                        // drawable of that name, and the station then carries
                                        // drawable id 0.
                                        drawableId = getResources().getIdentifier(image[0], "drawable", getPackageName());
                                    }

                                    Station station = new Station(plantCode, programCode, stationId, desc, stationType, drawableId
                                            , Color.DEFAULT, null, "", "", "", "", "", "", "");

                                    // Stations with program code FDOMSDB0700 are dropped before
                                    // the tab split.
                                    if (!programCode.equals("FDOMSDB0700"))
                                        stationTemp.add(station);
                                }

                                machineList = new ArrayList<Station>();
                                beltList = new ArrayList<Station>();
                                tempList = new ArrayList<Station>();

                                // Splits by station type. S goes to the machine tab, B to the belt
                                // tab, and T to the temperature tab except program FDOMSDB0100; a
                                // station of any other type appears in no tab.
                                machineList = stationTemp.stream().filter(s -> s.getStationType().equals("S")).collect(Collectors.toList());
                                beltList = stationTemp.stream().filter(s -> s.getStationType().equals("B")).collect(Collectors.toList());
                                tempList = stationTemp.stream().filter(s -> s.getStationType().equals("T") && !s.getProgramCode().equals("FDOMSDB0100")).collect(Collectors.toList());

                                // The detail request is chained here, so it starts only once the
                                // lists it fills exist.
                                getStationData(tokenApi);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            Helper.alert(FDEDMM37001Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches readings for the org's stations, attaches them to the stations already held in the
     * three lists and then builds the tabs, so it relies on loadData having filled those lists
     * first.
     */
    public void getStationData(String token) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .addHeader("Authorization", token)
                .url(org.getServiceUrl() + "/api/GetStationData/" + org.getOrgCode())
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM37001Activity.this, getString(R.string.error1));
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
                            JSONArray json = new JSONArray(responseData);

                            if(json.length() > 0) {
                                List<Station> stationTemp = new ArrayList<Station>();

                                for (int i = 0; i < json.length(); i++) {
                                    JSONObject obj = json.getJSONObject(i);

                                    String plantCode = obj.getString("PlantCode");
                                    String programCode = obj.getString("ProgramCode");
                                    String stationId = obj.getString("StationId");
                                    String descEng = obj.getString("DescEng");
                                    String descLoc = obj.getString("DescLoc");
                                    String desc = myLocale.getLanguage().equals("en") ? descEng : descLoc;
                                    long dataSeq = obj.getLong("DataSeq");
                                    String dataId = obj.getString("DataId");
                                    String functionName = obj.getString("FunctionName");

                                    List<Param> paramTemp = new ArrayList<Param>();
                                    List<Warning> warningTemp = new ArrayList<Warning>();

                                    // Each row must carry both Params and Warning as arrays, even
                                    // empty ones, or getJSONArray throws and the whole response is
                                    // rejected.
                                    JSONArray data = obj.getJSONArray("Params");

                                    if (data.length() > 0) {
                                        for (int j = 0; j < data.length(); j++) {
                                            JSONObject paramObj = data.getJSONObject(j);

                                            // Params become name and value pairs, kept in server
                                            // order.
                                            Param param = new Param(paramObj.getString("ParamName"), paramObj.getString("ParamValue"));
                                            paramTemp.add(param);
                                        }
                                    }

                                    JSONArray warning = obj.getJSONArray("Warning");

                                    if (warning.length() > 0) {
                                        for (int k = 0; k < warning.length(); k++) {
                                            JSONObject warningObj = warning.getJSONObject(k);

                                            // Each warning band holds a start value, an end value,
                                            // a colour and a status, kept in server order.
                                            double startValue = warningObj.getDouble("StartValue");
                                            double endValue = warningObj.getDouble("EndValue");
                                            String color = warningObj.getString("Color");
                                            String status = warningObj.getString("Status");

                                            Warning warningPoint = new Warning(startValue, endValue, color, status);
                                            warningTemp.add(warningPoint);
                                        }
                                    }

                                    // This constructor builds a detail row rather than a tab
                                    // station; detail rows for FDOMSDB0700 are dropped just like
                                    // configuration rows.
                                    Station station = new Station(plantCode, programCode, stationId, desc, dataSeq, dataId, functionName, paramTemp, warningTemp);

                                    if (!programCode.equals("FDOMSDB0700"))
                                        stationTemp.add(station);
                                }

                                // Detail rows are matched to tab stations on both program code and
                                // station id, and a station with no match gets an empty detail
                                // list. setDetails changes the station objects already in the
                                // lists, so the fragments built afterwards see the details.
                                for (int i = 0; i < machineList.size(); i++) {
                                    Station station = machineList.get(i);
                                    List<Station> filter = stationTemp.stream().filter(s -> s.getProgramCode().equals(station.getProgramCode()) && s.getStationId().equals(station.getStationId())).collect(Collectors.toList());
                                    station.setDetails(filter);
                                }

                                for (int i = 0; i < beltList.size(); i++) {
                                    Station station = beltList.get(i);
                                    List<Station> filter = stationTemp.stream().filter(s -> s.getProgramCode().equals(station.getProgramCode()) && s.getStationId().equals(station.getStationId())).collect(Collectors.toList());
                                    station.setDetails(filter);
                                }

                                for (int i = 0; i < tempList.size(); i++) {
                                    Station station = tempList.get(i);
                                    List<Station> filter = stationTemp.stream().filter(s -> s.getProgramCode().equals(station.getProgramCode()) && s.getStationId().equals(station.getStationId())).collect(Collectors.toList());
                                    station.setDetails(filter);
                                }
                            }

                            // Runs even when the detail array is empty, so the tabs still appear,
                            // listing stations without details.
                            CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.viewpager);
                            viewPager.setPagingEnabled(true);
                            setupViewPager(viewPager);
                        } catch (JSONException e) {
                            e.printStackTrace();

                            Helper.alert(FDEDMM37001Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Accessors for the locale, organisation and program set in onCreate.
     */
    public Locale getMyLocale() {
        return myLocale;
    }

    public Org getOrg() {
        return org;
    }

    public Menu getProgram() {
        return program;
    }
}
