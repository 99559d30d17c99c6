/*
 * Shows one truck's livestock pickup against its plan: a map with the factory and truck markers,
 * and a list of rows that compare planned and recorded farm times. onCreate reads the org, date,
 * destination and livestock record from the intent, starts the map and calls getBlockchainService,
 * whose answer decides whether register fetches a token before loadData runs or loadData runs at
 * once. loadData fetches the detail entries, derives planned times backward from the factory-in
 * time and sorts them. It then passes them to getAllowDocByKey, which may replace farm-out times,
 * or straight to setData. setData builds the rows with the four row builders, which share the gap
 * formatting in setTimeDiff, while a content observer active between onStart and onStop logs
 * screenshots.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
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

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.maps.DirectionsApi;
import com.google.maps.GeoApiContext;
import com.google.maps.errors.ApiException;
import com.google.maps.model.DirectionsResult;
import com.google.maps.model.DirectionsRoute;
import com.google.maps.model.TravelMode;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.DispatchGroup;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.DeliveryStatus;
import midedor.oms_swine.model.Livestock;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Setting;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

public class FDEDMM40002Activity extends AppCompatActivity implements OnMapReadyCallback {
    private Menu program;
    private Org org;
    /**
     * strDate feeds the detail URL, the date title and the blockchain date; urlBlockchain and
     * token stay null until getBlockchainService and register fill them, and getAllowDocByKey
     * needs both.
     */
    private String logisticUrl, destLat, destLng, strDate, desLatLng, urlBlockchain, refOrg, token;
    private Livestock objLivestock;
    private DeliveryStatus objDeliveryStatus;
    /**
     * Index 0, used to pick the first route and the first leg of a directions result.
     */
    private static final int overview = 0x00;
    private GoogleMap mMap;

    private MarkerOptions markerStart, markerEnd;
    /**
     * Set once in onCreate, so the time title and every estimated arrival count from this instant,
     * not from the moment a row is drawn.
     */
    private Date now;
    private Locale myLocale;
    /**
     * Pattern with no locale, so the default locale and device time zone apply; the rows and the
     * 00:00 test in getAllowDocByKey all format through this one instance.
     */
    private SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat sdfTime2 = new SimpleDateFormat("HH:mm:ss");
    /**
     * Created only in loadData, so it is null before the first detail request.
     */
    private ProgressDialog progress;
    /**
     * Becomes true only when the application service lookup returns an entry; loadData reads it to
     * choose between getAllowDocByKey and setData.
     */
    private boolean isBlockchain = false;

    /**
     * Built in a field initializer, so the Handler binds to the thread constructing the activity,
     * and change callbacks arrive on that thread's looper.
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
            // The content URI is turned into a file path so Helper can judge from the path whether
            // the new image is a screenshot; the log entry carries the menu code with the suffix
            // _1.
            String path = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            if (Helper.isScreenshotPath(path)) {
                Helper.setLogScreenShot(FDEDMM40002Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_1");
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm40002);

        // Captured once; settingLocale reapplies this value, and loadData uses its language to
        // choose English or local farm and house names.
        myLocale = getResources().getConfiguration().locale;

        // Every extra read below is expected; objLivestock must carry a delivery status, because
        // the row builders and the map both read its current latitude.
        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        strDate = bundle.getString("startDate");
        program = bundle.getParcelable("program");
        logisticUrl = bundle.getString("logisticUrl");
        destLat = bundle.getString("desLatitude");
        destLng = bundle.getString("desLongitude");
        objLivestock = bundle.getParcelable("objLivestock");
        objDeliveryStatus = objLivestock.getDeliveryStatus();
        // Joined as "lat, lng", for example "13.7, 100.5".
        desLatLng = destLat + ", " + destLng;

        TextView factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        TextView dateTitle = (TextView) findViewById(R.id.dateTitle);
        TextView timeTitle = (TextView) findViewById(R.id.timeTitle);

        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName());
        now = new Date();

        // Helper formats the start date for the current language before it goes into the title.
        String strDate2 = Helper.getDateString(myLocale.getLanguage(), strDate);

        dateTitle.setText(getString(R.string.track_04) + " : " + strDate2);
        timeTitle.setText(sdfTime2.format(now));

        setToolbar();

        // The map and the data requests proceed independently; onMapReady needs only the intent
        // values read above.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
        mapFragment.getMapAsync(this);

        // Starts the request chain that ends in setData, so rows appear only after the service
        // lookup and any token request have answered.
        getBlockchainService(org.getOrgCode());

    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Registered with descendants included, so new images under any sub-URI of external images
        // reach onChange while the screen is visible; onStop removes it again.
        getContentResolver().registerContentObserver(uri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can reset the app locale; settingLocale puts back the one
        // captured at creation.
        settingLocale();
    }

    /**
     * Sets both the JVM default locale and the application resources to myLocale, so later
     * getString calls and default-locale formatting use it.
     */
    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    /**
     * Calendar arithmetic carries over day and month boundaries; loadData passes negative minutes
     * to step backward, so 10:00 with -30 gives 09:30.
     */
    public Date addMinuteToJavaUtilDate(Date date, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    /**
     * Turns a millisecond span into a time of day today, so an HH:mm formatter prints it as hours
     * and minutes. Setting MILLISECOND beyond its range relies on the lenient Calendar rolling the
     * excess into seconds, minutes and hours: 5,400,000 ms becomes 01:30. Spans of a day or more
     * wrap, so 25 hours prints as 01:00, and the int cast limits input to about 24.8 days.
     */
    public Date setTimeDiff(long milliseconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, (int) milliseconds);
        return calendar.getTime();
    }

    /**
     * Fetches the detail entries for this org, date, car license and queue and builds Livestock
     * objects with planned times. The spinner stays up until the UI-thread parse ends; on network
     * failure or JSON and date errors it is dismissed and an alert is shown.
     */
    public void loadData() {
        String orgCode = org.getOrgCode();
        String carLicense = objLivestock.getCarLicense();
        String carQueue = objLivestock.getCarQueue();

        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // A new client per call with a 120 s connect limit and a 100 s read limit, as in the other
        // requests here.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        // Path segments are joined unencoded in this order: org code, start date, car license, car
        // queue.
        String url = org.getServiceUrl() + "/FDEDMM400002Detail/" + orgCode + "/" + strDate + "/" + carLicense + "/" + carQueue;

        Request request = new Request.Builder().url(url).build();

        // OkHttp callbacks run off the UI thread, so each view update below goes through
        // runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                FDEDMM40002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM40002Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // When Helper.body returns null, this callback stops here with nothing else done.
                String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                // Parsing and drawing run on the UI thread, because setData touches views and the
                // fields read here are written on that thread too.
                FDEDMM40002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            JSONObject json = new JSONObject(responseData);
                            // A missing result key throws JSONException, which the handler below
                            // turns into an alert.
                            JSONArray ar = json.getJSONArray("FDEDMM400002DetailResult");

                            // With an empty array nothing is drawn and the spinner is only
                            // dismissed; this keeps setData from ever receiving an empty list.
                            if (ar.length() > 0) {

                                List<Livestock> inStockList = new ArrayList<>();
                                for (int i = 0; i < ar.length(); i++) {
                                    JSONObject obj = ar.getJSONObject(i);

                                    // Each date field goes through Helper.formatDate, except
                                    // PlanDateTimeFacIn, which uses formatDate2; a ParseException
                                    // from any of them drops the whole list.
                                    Date allowDate = Helper.formatDate(obj.getString("AllowDate"));
                                    String allowNo = obj.getString("AllowNo");
                                    String orgCode = obj.getString("OrgCode");
                                    String carLicense = obj.getString("CarLicense");
                                    String carQueue = obj.getString("CarQueue");
                                    String farmCode = obj.getString("FarmCode");
                                    String farmEngName = obj.getString("FarmEngName");
                                    String farmLocName = obj.getString("FarmLocName");
                                    String houseCode = obj.getString("HouseCode");
                                    String houseEngName = obj.getString("HouseEngName");
                                    String houseLocName = obj.getString("HouseLocName");
                                    Date crpFarmEndCatchTime = Helper.formatDate(obj.getString("CrpFarmEndCatchTime"));
                                    Date crpFarmEntryTime = Helper.formatDate(obj.getString("CrpFarmEntryTime"));
                                    Date crpFarmOutTime = Helper.formatDate(obj.getString("CrpFarmOutTime"));
                                    Date crpFarmStartCatchTime = Helper.formatDate(obj.getString("CrpFarmStartCatchTime"));
                                    Date planDateTimeFacIn = Helper.formatDate2(obj.getString("PlanDateTimeFacIn"));
                                    String queueTime = obj.getString("QueueTime");
                                    // The Std values are minute counts, subtracted one after
                                    // another below.
                                    int stdArriveFacTime = obj.getInt("StdArriveFacTime");
                                    int stdTransportTime = obj.getInt("StdTransportTime");
                                    int stdDocumentTime = obj.getInt("StdDocumentTime");
                                    int stdDepartHouse = obj.getInt("StdDepartHouse");
                                    int stdCatchTime = obj.getInt("StdCatchTime");
                                    int stdCtartCatch = obj.getInt("StdCtartCatch");

                                    //Plan date calculate
                                    Date planArrivedFarmTime = FDEDMM40002Activity.this.addMinuteToJavaUtilDate(planDateTimeFacIn, -stdArriveFacTime);
                                    // Plan times are walked backward from the factory-in time,
                                    // each step subtracting its standard minutes from the previous
                                    // result. With factory-in 10:00 and 30, 60, 15, 10, 45 and 20
                                    // minutes: arrived 09:30, depart transport 08:30, document
                                    // 08:15, depart house 08:05, catch 07:20, start catch 07:00.
                                    Date planDepartTransportTime = FDEDMM40002Activity.this.addMinuteToJavaUtilDate(planArrivedFarmTime, -stdTransportTime);
                                    Date planDocumentTime = FDEDMM40002Activity.this.addMinuteToJavaUtilDate(planDepartTransportTime, -stdDocumentTime);
                                    Date planDepartHouseTime = FDEDMM40002Activity.this.addMinuteToJavaUtilDate(planDocumentTime, -stdDepartHouse);
                                    Date planCatchTime = FDEDMM40002Activity.this.addMinuteToJavaUtilDate(planDepartHouseTime, -stdCatchTime);
                                    Date planStartCatchTime = FDEDMM40002Activity.this.addMinuteToJavaUtilDate(planCatchTime, -stdCtartCatch);

                                    String farmName;
                                    String houseName;

                                    // Only the language code "en" selects the English names; any
                                    // other code selects the local names.
                                    if (myLocale.getLanguage().equals("en")) {
                                        farmName = farmEngName;
                                        houseName = houseEngName;
                                    } else {
                                        farmName = farmLocName;
                                        houseName = houseLocName;
                                    }

                                    // Both name variants and the display names chosen above are
                                    // stored, with the derived plan times placed after the
                                    // recorded farm times.
                                    Livestock o = new Livestock(allowDate, allowNo, orgCode, carLicense, carQueue, farmCode, farmEngName, farmLocName,
                                            farmName, houseCode, houseEngName, houseLocName, houseName, planDateTimeFacIn, queueTime, crpFarmEndCatchTime,
                                            crpFarmEntryTime, crpFarmOutTime, crpFarmStartCatchTime, planArrivedFarmTime, planDepartTransportTime, planDepartHouseTime,
                                            planCatchTime, planStartCatchTime);

                                    inStockList.add(o);
                                }

                                // Sorted ascending by recorded catch start, so index 0, which the
                                // header and footer use in setData, is the entry with the earliest
                                // catch start.
                                List<Livestock> sorted = inStockList.stream()
                                        .sorted(Comparator.comparing(Livestock::getCrpFarmStartCatchTime))
                                        .collect(Collectors.toList());

                                // The dismissal below happens right after getAllowDocByKey starts
                                // its requests, not when they finish.
                                if(isBlockchain) getAllowDocByKey(sorted);
                                else setData(sorted);
                            }

                            progress.dismiss();

                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM40002Activity.this, getString(R.string.error1));
                        } catch (ParseException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM40002Activity.this, getString(R.string.error1));
                        }
                    }
                });

            }
        });
    }

    /**
     * Clears earlier rows, then lays out either one combined row, or a header, one body row per
     * entry and a footer. Header and footer both describe the first entry, so entries A, B and C
     * give header(A), body A, body B, body C, footer(A). The shown callers only pass lists with at
     * least one entry, which the data.get(0) calls need.
     */
    private void setData(List<Livestock> data) {
        LinearLayout track_view = findViewById(R.id.track_view);
        track_view.removeAllViews();
        if (data.size() == 1) {
            track_view.addView(setRowTrack(data.get(0)));
        } else {
            Livestock o = data.get(0);
            track_view.addView(setRowTrackHeader(o));

            for (int i = 0; i < data.size(); i++) {
                Livestock obj = data.get(i);
                track_view.addView(setRowTrackBody(obj));
            }

            track_view.addView(setRowTrackFooter(o));
        }
    }

    /**
     * Hides the default action bar title and shows the menu name in the toolbar's own TextView,
     * passed through Helper's Thai font handling.
     */
    private void setToolbar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTitle = (TextView) myToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai(FDEDMM40002Activity.this, mTitle, program.getMenuName());

    }

    /**
     * Builds the single-entry row: truck status from the activity's delivery data, then four
     * plan-versus-recorded comparisons for farm arrival, catch start, catch end and farm
     * departure, and the planned factory-in time.
     */
    private View setRowTrack(Livestock obj) {

        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, so the root's layout_ attributes are ignored and the
        // container's default layout parameters apply when setData adds the view.
        View v = vi.inflate(R.layout.lv40002_cell, null);

        // The holder is local and only gathers views for this call; nothing is attached to the
        // view.
        FDEDMM40001Holder holder = new FDEDMM40001Holder();
        holder.planView = (LinearLayout) v.findViewById(R.id.view2);
        holder.txt01 = (TextView) v.findViewById(R.id.txt01);
        holder.txt02 = (TextView) v.findViewById(R.id.txt02);
        holder.txt03 = (TextView) v.findViewById(R.id.txt03);
        holder.txt04 = (TextView) v.findViewById(R.id.txt04);
        holder.txt05 = (TextView) v.findViewById(R.id.txt05);
        holder.txt06 = (TextView) v.findViewById(R.id.txt06);
        holder.txt07 = (TextView) v.findViewById(R.id.txt07);
        holder.txt08 = (TextView) v.findViewById(R.id.txt08);
        holder.txt09 = (TextView) v.findViewById(R.id.txt09);
        holder.txt10 = (TextView) v.findViewById(R.id.txt10);
        holder.txt11 = (TextView) v.findViewById(R.id.txt11);
        holder.txt12 = (TextView) v.findViewById(R.id.txt12);
        holder.txt13 = (TextView) v.findViewById(R.id.txt13);
        holder.txt14 = (TextView) v.findViewById(R.id.txt14);
        holder.txt15 = (TextView) v.findViewById(R.id.txt15);
        holder.txt16 = (TextView) v.findViewById(R.id.txt16);
        holder.txt17 = (TextView) v.findViewById(R.id.txt17);
        holder.txt18 = (TextView) v.findViewById(R.id.txt18);
        // bg05 is the background when no live position is known; the status branch below may
        // replace it.
        holder.planView.setBackgroundResource(R.drawable.tracking_bg05);
        holder.imageTruck = (ImageView) v.findViewById(R.id.imageTruck);

        holder.imageView01 = (ImageView) v.findViewById(R.id.imageView01);
        holder.imageView02 = (ImageView) v.findViewById(R.id.imageView02);
        holder.imageView03 = (ImageView) v.findViewById(R.id.imageView03);
        holder.imageView04 = (ImageView) v.findViewById(R.id.imageView04);

        // The dash placeholders stay when the current latitude is "0", empty or the text "null".
        holder.txt01.setText("-");
        holder.txt02.setText("-");

        if (!objDeliveryStatus.getCurrentLatitude().equals("0") && !objDeliveryStatus.getCurrentLatitude().isEmpty() && !objDeliveryStatus.getCurrentLatitude().equals("null")) {

            // The duration comes from the activity's objLivestock, not from obj, so every row
            // shows the same estimate; minutes are integer-divided, so 150 s shows 2.
            long dur = objLivestock.getDurationSec();
            holder.txt01.setText(dur / 60 + "");
            // Estimated arrival is now plus the duration. Late status needs more than 120 s
            // remaining and an estimate at or after this entry's planned factory-in: now 09:40
            // with 1,800 s gives 10:10, which against a 10:00 plan takes the red branch, while 100
            // s always stays green.
            Date date = addSecondToJavaUtilDate(now, dur);

            if ((dur > (long) 2 * 60) && date.getTime() >= obj.getPlanDateTimeFacIn().getTime()) {

                holder.txt02.setText(getString(R.string.track_02));
                holder.planView.setBackgroundResource(R.drawable.tracking_bg03);

                holder.imageTruck.setImageDrawable(getDrawable(R.drawable.truck_r));

            } else {

                holder.txt02.setText(getString(R.string.track_01));
                holder.planView.setBackgroundResource(R.drawable.tracking_bg02);
                holder.imageTruck.setImageDrawable(getDrawable(R.drawable.truck_g));

            }
        }

        // Each gap is planned minus recorded in milliseconds; a negative value means the recorded
        // time came after the plan.
        long diffPlanTimeAririvedFarm = obj.getPlanTimeAririvedFarm().getTime() - obj.getCrpFarmEntryTime().getTime();
        long diffPlanTimeStartCatch = obj.getPlanTimeStartCatch().getTime() - obj.getCrpFarmStartCatchTime().getTime();
        long diffPlanTimeEndCatch = obj.getPlanTimeEndCatch().getTime() - obj.getCrpFarmEndCatchTime().getTime();
        long diffPlanTimeDepartFarm = obj.getPlanTimeDepartFarm().getTime() - obj.getCrpFarmOutTime().getTime();

        holder.txt03.setText(obj.getCarLicense());
        holder.txt04.setText(obj.getHouseName());
        // txt05 and txt18 both show the planned factory-in time.
        holder.txt05.setText(sdfTime.format(obj.getPlanTimeFacIn()));
        holder.txt06.setText(sdfTime.format(obj.getPlanTimeAririvedFarm()));
        holder.txt07.setText(sdfTime.format(obj.getCrpFarmEntryTime()));

        // A late step shows its gap in parentheses, in the track_2 color, with the red truck; an
        // on-time or early step shows the plain gap with the green truck. Recorded 09:45 against a
        // 09:30 plan gives -900,000 ms, shown as (00:15).
        if (diffPlanTimeAririvedFarm < 0) {
            holder.txt08.setText("(" + sdfTime.format(setTimeDiff(Math.abs(diffPlanTimeAririvedFarm))) + ")");
            holder.txt08.setTextColor(getColor(R.color.track_2));
            holder.imageView01.setImageDrawable(getDrawable(R.drawable.truck_r));
        } else {
            holder.txt08.setText(sdfTime.format(setTimeDiff(diffPlanTimeAririvedFarm)));
            holder.imageView01.setImageDrawable(getDrawable(R.drawable.truck_g));
        }

        holder.txt09.setText(sdfTime.format(obj.getPlanTimeStartCatch()));
        holder.txt10.setText(sdfTime.format(obj.getCrpFarmStartCatchTime()));

        if (diffPlanTimeStartCatch < 0) {
            holder.txt11.setText("(" + sdfTime.format(setTimeDiff(Math.abs(diffPlanTimeStartCatch))) + ")");
            holder.txt11.setTextColor(getColor(R.color.track_2));
            holder.imageView02.setImageDrawable(getDrawable(R.drawable.truck_r));
        } else {
            holder.txt11.setText(sdfTime.format(setTimeDiff(diffPlanTimeStartCatch)));
            holder.imageView02.setImageDrawable(getDrawable(R.drawable.truck_g));
        }

        holder.txt12.setText(sdfTime.format(obj.getPlanTimeEndCatch()));
        holder.txt13.setText(sdfTime.format(obj.getCrpFarmEndCatchTime()));

        if (diffPlanTimeEndCatch < 0) {
            holder.txt14.setText("(" + sdfTime.format(setTimeDiff(Math.abs(diffPlanTimeEndCatch))) + ")");
            holder.txt14.setTextColor(getColor(R.color.track_2));
            holder.imageView03.setImageDrawable(getDrawable(R.drawable.truck_r));
        } else {
            holder.txt14.setText(sdfTime.format(setTimeDiff(diffPlanTimeEndCatch)));
            holder.imageView03.setImageDrawable(getDrawable(R.drawable.truck_g));
        }

        holder.txt15.setText(sdfTime.format(obj.getPlanTimeDepartFarm()));
        holder.txt16.setText(sdfTime.format(obj.getCrpFarmOutTime()));

        if (diffPlanTimeDepartFarm < 0) {
            holder.txt17.setText("(" + sdfTime.format(setTimeDiff(Math.abs(diffPlanTimeDepartFarm))) + ")");
            holder.txt17.setTextColor(getColor(R.color.track_2));
            holder.imageView04.setImageDrawable(getDrawable(R.drawable.truck_r));
        } else {
            holder.txt17.setText(sdfTime.format(setTimeDiff(diffPlanTimeDepartFarm)));
            holder.imageView04.setImageDrawable(getDrawable(R.drawable.truck_g));
        }

        holder.txt18.setText(sdfTime.format(obj.getPlanTimeFacIn()));

        return v;
    }

    /**
     * Top row of a multi-entry list: live status as in setRowTrack plus only the farm-arrival
     * comparison, labelled with the farm name instead of the house name.
     */
    private View setRowTrackHeader(Livestock obj) {

        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = vi.inflate(R.layout.lv400021_cell, null);

        FDEDMM40001Holder holder = new FDEDMM40001Holder();
        holder.planView = (LinearLayout) v.findViewById(R.id.view2);
        holder.txt01 = (TextView) v.findViewById(R.id.txt01);
        holder.txt02 = (TextView) v.findViewById(R.id.txt02);
        holder.txt03 = (TextView) v.findViewById(R.id.txt03);
        holder.txt04 = (TextView) v.findViewById(R.id.txt04);
        holder.txt05 = (TextView) v.findViewById(R.id.txt05);
        holder.txt06 = (TextView) v.findViewById(R.id.txt06);
        holder.txt07 = (TextView) v.findViewById(R.id.txt07);
        holder.txt08 = (TextView) v.findViewById(R.id.txt08);

        holder.planView.setBackgroundResource(R.drawable.tracking_bg05);
        holder.imageView01 = (ImageView) v.findViewById(R.id.imageView01);

        holder.imageTruck = (ImageView) v.findViewById(R.id.imageTruck);

        holder.txt01.setText("-");
        holder.txt02.setText("-");

        // Same latitude test and late rule as in setRowTrack, compared against this entry's
        // planned factory-in.
        if (!objDeliveryStatus.getCurrentLatitude().equals("0") && !objDeliveryStatus.getCurrentLatitude().isEmpty() && !objDeliveryStatus.getCurrentLatitude().equals("null")) {

            long dur = objLivestock.getDurationSec();
            holder.txt01.setText(dur / 60 + "");
            Date date = addSecondToJavaUtilDate(now, dur);

            if ((dur > (long) 2 * 60) && date.getTime() >= obj.getPlanDateTimeFacIn().getTime()) {

                holder.txt02.setText(getString(R.string.track_02));
                holder.planView.setBackgroundResource(R.drawable.tracking_bg03);
                holder.imageTruck.setImageDrawable(getDrawable(R.drawable.truck_r));

            } else {

                holder.txt02.setText(getString(R.string.track_01));
                holder.planView.setBackgroundResource(R.drawable.tracking_bg02);
                holder.imageTruck.setImageDrawable(getDrawable(R.drawable.truck_g));

            }
        }

        long diffPlanTimeAririvedFarm = obj.getPlanTimeAririvedFarm().getTime() - obj.getCrpFarmEntryTime().getTime();

        holder.txt03.setText(obj.getCarLicense());
        holder.txt04.setText(obj.getFarmName());
        holder.txt05.setText(sdfTime.format(obj.getPlanTimeFacIn()));
        holder.txt06.setText(sdfTime.format(obj.getPlanTimeAririvedFarm()));
        holder.txt07.setText(sdfTime.format(obj.getCrpFarmEntryTime()));

        if (diffPlanTimeAririvedFarm < 0) {
            holder.txt08.setText("(" + sdfTime.format(setTimeDiff(Math.abs(diffPlanTimeAririvedFarm))) + ")");
            holder.txt08.setTextColor(getColor(R.color.track_2));
            holder.imageView01.setImageDrawable(getDrawable(R.drawable.truck_r));
        } else {
            holder.txt08.setText(sdfTime.format(setTimeDiff(diffPlanTimeAririvedFarm)));
            holder.imageView01.setImageDrawable(getDrawable(R.drawable.truck_g));
        }

        return v;
    }

    /**
     * One row per entry with the catch-start and catch-end comparisons; its two labels join the
     * track_07 and track_08 strings with the house name.
     */
    private View setRowTrackBody(Livestock obj) {

        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = vi.inflate(R.layout.lv400022_cell, null);

        FDEDMM40001Holder holder = new FDEDMM40001Holder();
        holder.txt01 = (TextView) v.findViewById(R.id.txt01);
        holder.txt02 = (TextView) v.findViewById(R.id.txt02);

        holder.txt09 = (TextView) v.findViewById(R.id.txt09);
        holder.txt10 = (TextView) v.findViewById(R.id.txt10);
        holder.txt11 = (TextView) v.findViewById(R.id.txt11);
        holder.txt12 = (TextView) v.findViewById(R.id.txt12);
        holder.txt13 = (TextView) v.findViewById(R.id.txt13);
        holder.txt14 = (TextView) v.findViewById(R.id.txt14);

        holder.imageView02 = (ImageView) v.findViewById(R.id.imageView02);
        holder.imageView03 = (ImageView) v.findViewById(R.id.imageView03);

        // Same sign rule as in setRowTrack: negative means recorded after plan, shown in
        // parentheses with the red truck.
        long diffPlanTimeStartCatch = obj.getPlanTimeStartCatch().getTime() - obj.getCrpFarmStartCatchTime().getTime();
        long diffPlanTimeEndCatch = obj.getPlanTimeEndCatch().getTime() - obj.getCrpFarmEndCatchTime().getTime();

        holder.txt09.setText(sdfTime.format(obj.getPlanTimeStartCatch()));
        holder.txt10.setText(sdfTime.format(obj.getCrpFarmStartCatchTime()));

        if (diffPlanTimeStartCatch < 0) {
            holder.txt11.setText("(" + sdfTime.format(setTimeDiff(Math.abs(diffPlanTimeStartCatch))) + ")");
            holder.txt11.setTextColor(getColor(R.color.track_2));
            holder.imageView02.setImageDrawable(getDrawable(R.drawable.truck_r));
        } else {
            holder.txt11.setText(sdfTime.format(setTimeDiff(diffPlanTimeStartCatch)));
            holder.imageView02.setImageDrawable(getDrawable(R.drawable.truck_g));
        }

        holder.txt12.setText(sdfTime.format(obj.getPlanTimeEndCatch()));
        holder.txt13.setText(sdfTime.format(obj.getCrpFarmEndCatchTime()));

        if (diffPlanTimeEndCatch < 0) {
            holder.txt14.setText("(" + sdfTime.format(setTimeDiff(Math.abs(diffPlanTimeEndCatch))) + ")");
            holder.txt14.setTextColor(getColor(R.color.track_2));
            holder.imageView03.setImageDrawable(getDrawable(R.drawable.truck_r));
        } else {
            holder.txt14.setText(sdfTime.format(setTimeDiff(diffPlanTimeEndCatch)));
            holder.imageView03.setImageDrawable(getDrawable(R.drawable.truck_g));
        }

        String w = getString(R.string.track_07);
        String w2 = getString(R.string.track_08);

        String farmLoadtName = w + " " + obj.getHouseName();
        String farmArriveName = w2 + " " + obj.getHouseName();

        holder.txt01.setText(farmLoadtName);
        holder.txt02.setText(farmArriveName);

        return v;
    }

    /**
     * Closing row with the farm-departure comparison and planned factory-in of the entry passed
     * in, which setData takes from the first sorted entry. When getAllowDocByKey replaced that
     * entry's farm-out time, the new value is compared here.
     */
    private View setRowTrackFooter(Livestock obj) {

        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = vi.inflate(R.layout.lv400023_cell, null);

        FDEDMM40001Holder holder = new FDEDMM40001Holder();
        holder.txt15 = (TextView) v.findViewById(R.id.txt15);
        holder.txt16 = (TextView) v.findViewById(R.id.txt16);
        holder.txt17 = (TextView) v.findViewById(R.id.txt17);
        holder.txt18 = (TextView) v.findViewById(R.id.txt18);
        holder.imageView04 = (ImageView) v.findViewById(R.id.imageView04);

        long diffPlanTimeDepartFarm = obj.getPlanTimeDepartFarm().getTime() - obj.getCrpFarmOutTime().getTime();

        holder.txt15.setText(sdfTime.format(obj.getPlanTimeDepartFarm()));
        holder.txt16.setText(sdfTime.format(obj.getCrpFarmOutTime()));

        if (diffPlanTimeDepartFarm < 0) {
            holder.txt17.setText("(" + sdfTime.format(setTimeDiff(Math.abs(diffPlanTimeDepartFarm))) + ")");
            holder.txt17.setTextColor(getColor(R.color.track_2));
            holder.imageView04.setImageDrawable(getDrawable(R.drawable.truck_r));
        } else {
            holder.txt17.setText(sdfTime.format(setTimeDiff(diffPlanTimeDepartFarm)));
            holder.imageView04.setImageDrawable(getDrawable(R.drawable.truck_g));
        }

        holder.txt18.setText(sdfTime.format(obj.getPlanTimeFacIn()));

        return v;
    }

    /**
     * Plain view container shared by all four row builders; each fills only the fields whose ids
     * exist in its own layout and leaves the rest null.
     */
    static class FDEDMM40001Holder {
        ImageView imageView01, imageView02, imageView03, imageView04, imageTruck;
        LinearLayout planView;

        TextView txt01, txt02, txt03, txt04, txt05, txt06, txt07, txt08, txt09, txt10, txt11, txt12,
                txt13, txt14, txt15, txt16, txt17, txt18;

    }

    /**
     * Called once the map is available; applies the map settings and adds the
     * factory and truck markers.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored for the marker and camera helpers, which need the map and so must not run before
        // this callback.
        mMap = googleMap;
        setupGoogleMapScreenSettings(googleMap);
    }

    /**
     * Runs a blocking Directions request with await on the calling thread and returns its result;
     * it yields null on API, interrupt or I/O errors and on devices below Android O, so callers
     * must handle null.
     */
    private DirectionsResult getDirectionsDetails(String origin, String destination, TravelMode mode) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return DirectionsApi.newRequest(getGeoContext())
                        .mode(mode)
                        .origin(origin)
                        .destination(destination)
                        .mode(mode)
                        .await();
            }
        } catch (ApiException e) {
            e.printStackTrace();
            return null;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return null;

    }

    /**
     * A new context is built on each call with the key given here.
     */
    private GeoApiContext getGeoContext() {
        GeoApiContext geoApiContext = new GeoApiContext.Builder()
                .apiKey("YOUR_API_KEY")
                .build();
        return geoApiContext;
    }

    /**
     * Sets map flags and gestures, centers on the destination at zoom 10, then adds the factory
     * marker and, when a position is known, the truck marker.
     */
    private void setupGoogleMapScreenSettings(GoogleMap mMap) {
        mMap.setBuildingsEnabled(false);
        mMap.setIndoorEnabled(false);
        mMap.setTrafficEnabled(false);
        MapStyleOptions mapStyleOptions = new MapStyleOptions("[{'featureType':'administrative.land_parcel','elementType':'labels','stylers':[{'visibility':'off'}]},{'featureType':'poi','elementType':'labels.text','stylers':[{'visibility':'off'}]},{'featureType':'poi.business','stylers':[{'visibility':'off'}]},{'featureType':'road','elementType':'labels.icon','stylers':[{'visibility':'off'}]},{'featureType':'road.local','elementType':'labels','stylers':[{'visibility':'off'}]},{'featureType':'transit','stylers':[{'visibility':'off'}]}]");
        MapStyleOptions mapStyleOptions2 = new MapStyleOptions("[{'featureType':'administrative','elementType':'geometry','stylers':[{'visibility':'off'}]},{'featureType':'administrative.land_parcel','elementType':'labels','stylers':[{'visibility':'off'}]},{'featureType':'poi','stylers':[{'visibility':'off'}]},{'featureType':'road','elementType':'labels.icon','stylers':[{'visibility':'off'}]},{'featureType':'road.local','elementType':'labels','stylers':[{'visibility':'off'}]},{'featureType':'transit','stylers':[{'visibility':'off'}]},{'featureType':'landscape','stylers':[{'visibility':'off'}]}]");
        MapStyleOptions mapStyleOptions3 = new MapStyleOptions("[{'featureType':'administrative','elementType':'geometry','stylers':[{'visibility':'off'}]},{'featureType':'administrative.land_parcel','stylers':[{'visibility':'off'}]},{'featureType':'administrative.neighborhood','stylers':[{'visibility':'off'}]},{'featureType':'poi','stylers':[{'visibility':'off'}]},{'featureType':'road','elementType':'labels','stylers':[{'visibility':'off'}]},{'featureType':'road','elementType':'labels.icon','stylers':[{'visibility':'off'}]},{'featureType':'road.arterial','elementType':'labels','stylers':[{'visibility':'off'}]},{'featureType':'road.highway','elementType':'labels','stylers':[{'visibility':'off'}]},{'featureType':'road.local','stylers':[{'visibility':'off'}]},{'featureType':'transit','stylers':[{'visibility':'off'}]},{'featureType':'water','elementType':'labels.text','stylers':[{'visibility':'off'}]}]");
        UiSettings mUiSettings = mMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setCompassEnabled(true);
        mUiSettings.setMyLocationButtonEnabled(true);
        mUiSettings.setScrollGesturesEnabled(true);
        mUiSettings.setZoomGesturesEnabled(true);
        mUiSettings.setTiltGesturesEnabled(true);
        mUiSettings.setRotateGesturesEnabled(true);

        // destLat and destLng must parse as doubles; a non-numeric extra throws
        // NumberFormatException here.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(destLat), Double.parseDouble(destLng)), 10));

        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.maker);

        MarkerOptions customerMaker = new MarkerOptions()
                .position(new LatLng(Double.parseDouble(destLat), Double.parseDouble(destLng)))
                .title(org.getOrgName())
                .icon(icon);

        // The factory marker's info window is opened at once, so the org name shows without a tap.
        mMap.addMarker(customerMaker).showInfoWindow();

        // Red truck by default, green when objLivestock reports isPlan.
        BitmapDescriptor icon2 = BitmapDescriptorFactory.fromResource(R.drawable.truck_r);

        if (objLivestock.isPlan()) {
            icon2 = BitmapDescriptorFactory.fromResource(R.drawable.truck_g);
        }

        // The truck marker is added unless the latitude is empty or the text "null". Both latitude and
        // longitude are parsed, so both must then be numeric.
        if (!objDeliveryStatus.getCurrentLatitude().isEmpty() && !objDeliveryStatus.getCurrentLatitude().equals("null")) {

            // A latitude of "0" is not excluded here, unlike in the row builders, so it places the
            // truck at that coordinate.
            MarkerOptions driverMaker = new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(objDeliveryStatus.getCurrentLatitude()), Double.parseDouble(objDeliveryStatus.getCurrentLongitude())))
                    .title(objLivestock.getCarLicense())
                    .icon(icon2);

            mMap.addMarker(driverMaker);
        }

    }

    /**
     * Places a truck marker at the start of the first route's first leg; results must be non-null
     * with at least one route and leg, which getDirectionsDetails does not promise.
     */
    private void setMaker(DirectionsResult results, Livestock obj) {

        BitmapDescriptor icon2 = BitmapDescriptorFactory.fromResource(R.drawable.truck_r);

        if (obj.isPlan()) {
            icon2 = BitmapDescriptorFactory.fromResource(R.drawable.truck_g);
        }

        MarkerOptions driverMaker = new MarkerOptions()
                .position(new LatLng(results.routes[overview].legs[overview].startLocation.lat, results.routes[overview].legs[overview].startLocation.lng))
                .title(obj.getCarLicense())
                .icon(icon2);

        mMap.addMarker(driverMaker);
    }

    /**
     * Both marker options must be set and the map ready; only the start marker opens its info
     * window.
     */
    private void addMarkersToMap() {
        mMap.addMarker(markerStart).showInfoWindow();
        mMap.addMarker(markerEnd);
    }

    private void positionCamera(DirectionsRoute route, GoogleMap mMap) {
        // Centers at zoom 10 on the first leg's start, the same zoom as the first destination
        // view.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(route.legs[overview].startLocation.lat, route.legs[overview].startLocation.lng), 10));
    }

    private String getEndLocationTitle(DirectionsResult results) {

        // Builds the title from the first leg's human-readable duration and distance, for example
        // "Time :25 mins Distance :18 km".
        return "Time :" + results.routes[overview].legs[overview].duration.humanReadable + " Distance :" + results.routes[overview].legs[overview].distance.humanReadable;
    }

    public DeliveryStatus parseJSON(String jsonString) {
        // Gson maps matching JSON keys onto DeliveryStatus fields and throws on malformed input.
        Gson gson = new GsonBuilder().create();
        DeliveryStatus delivery = gson.fromJson(jsonString, DeliveryStatus.class);
        return delivery;
    }

    public Date addSecondToJavaUtilDate(Date date, long seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The seconds are cast to int before adding, so values beyond the int range wrap; trip
        // durations in seconds fit well within it.
        calendar.add(Calendar.SECOND, (int) seconds);

        return calendar.getTime();
    }

    /**
     * Asks the central service whether this org has a LIVESTOCK_BLOCKCHAIN application. A
     * non-empty answer stores the first entry's UrlName, sets isBlockchain and continues with
     * register; an empty one goes straight to loadData. On a network failure only the alert
     * appears and no data load follows.
     */
    public void getBlockchainService(String orgCode) {
        Setting setting = new Setting();
        // Setting supplies the central base URL; the org code and the fixed service name are path
        // segments.
        String url = setting.getUrlCenter() + "/GetApplicationService/" + orgCode + "/LIVESTOCK_BLOCKCHAIN";

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                FDEDMM40002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM40002Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                FDEDMM40002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            JSONObject json = new JSONObject(responseData);
                            JSONArray ar = json.getJSONArray("GetApplicationServiceResult");
                            if (ar.length() > 0) {
                                // Only the first entry is used when several are returned.
                                JSONObject obj = ar.getJSONObject(0);
                                urlBlockchain = obj.getString("UrlName");
                                isBlockchain = true;

                                register();
                            } else loadData();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Helper.alert(FDEDMM40002Activity.this, getString(R.string.error1));
                        }
                    }
                });

            }
        });
    }

    /**
     * Posts a fixed user and org to the blockchain service's /users endpoint. A true success flag
     * stores the returned token and starts loadData; false leaves the screen without rows and
     * without an alert.
     */
    private void register() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        String url = urlBlockchain + "/users";

        JSONObject postdata = null;
        try {
            // The literal uses single quotes, which the lenient org.json tokenizer accepts.
            postdata = new JSONObject("{'username':'admin_livestock', 'orgName':'Org1'}");
        } catch (JSONException e) {
            e.printStackTrace();
            Helper.alert(FDEDMM40002Activity.this, getString(R.string.error1));
        }

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, postdata.toString());
        Request request = new Request.Builder().url(url).post(body).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // the progress dialog is only created once loadData() has run
                if (progress != null) {
                    progress.dismiss();
                }
                e.printStackTrace();
                FDEDMM40002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM40002Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                FDEDMM40002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            JSONObject json = new JSONObject(responseData);
                            // A missing success key throws JSONException and leads to the alert
                            // below.
                            boolean success = json.getBoolean("success");

                            if (success) {
                                // Kept for the Bearer header in getAllowDocByKey, which runs only
                                // after loadData.
                                token = json.getString("token");
                                loadData();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Helper.alert(FDEDMM40002Activity.this, getString(R.string.error1));
                        }
                    }
                });

            }
        });
    }

    /**
     * For each entry whose farm-out time formats as 00:00, fetches its allow document from the
     * blockchain service. If the first document's podInfor holds a non-empty
     * farmDepartureDateTime, that value is written into the entry. Entries change in place, so the
     * list later passed to setData carries the new times.
     */
    public void getAllowDocByKey(List<Livestock> data) {

        String orgCode = org.getOrgCode();
        // The blockchain path uses getDateString2's form of the start date, not strDate as sent to
        // the detail service.
        String date = Helper.getDateString2(myLocale.getLanguage(), strDate);
        // enter is called before each request is sent; leave is called on network failure, on
        // parse errors and after the entry update, and notify after the loop hands the list to
        // setData.
        DispatchGroup group = new DispatchGroup();

        for (int i = 0; i < data.size(); i++) {

            Livestock obj = data.get(i);

            String getSDF = sdfTime.format(obj.getCrpFarmOutTime());

            // Entries whose time is not 00:00 keep their detail-service value and send no request.
            if (getSDF.equals("00:00")) {

                group.enter();

                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(100, TimeUnit.SECONDS)
                        .build();
                // Date and allow number are path segments; the token from register goes in the
                // Authorization header.
                String url = urlBlockchain + "/allowdocuments/" + orgCode + "/" + date + "/" + obj.getAllowNo();

                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("Authorization", "Bearer " + token)
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        group.leave();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseData = Helper.body(call, response, this);
                        if (responseData == null) {
                            return;
                        }

                        // The entry update runs on the UI thread, the same thread that parses and
                        // draws in loadData and setData.
                        FDEDMM40002Activity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    JSONArray ar = new JSONArray(responseData);
                                    if (ar.length() > 0) {

                                        // Only podInfor of the first document is read; any later
                                        // documents in the array are skipped.
                                        JSONObject obj2 = ar.getJSONObject(0);
                                        JSONObject obj3 = obj2.getJSONObject("podInfor");

                                        String date1 = obj3.getString("farmDepartureDateTime");

                                        // An empty date keeps the existing farm-out time.
                                        if (!date1.isEmpty()) {
                                            obj.setCrpFarmOutTime(Helper.formatDateBlockchain(date1));
                                        }

                                    }

                                    group.leave();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    group.leave();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    group.leave();
                                }
                            }
                        });

                    }
                });
            }

        }

        // Registered after every request has been started; the runnable draws the list with
        // whatever times the callbacks have written into it.
        group.notify(new Runnable() {
            @Override
            public void run() {
                setData(data);
            }
        });

    }
}
