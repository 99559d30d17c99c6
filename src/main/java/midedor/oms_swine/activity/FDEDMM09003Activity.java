/*
 * Shows the transport detail rows for one company and farm on a given month or day, fetched from
 * the org's web service. onCreate reads the org, the selected Transport, the date, the menu and
 * the period type from the intent extras. It fills the header titles, builds the toolbar, then
 * calls loadData, which issues an asynchronous HTTP GET. The response is parsed on the UI thread
 * into Transport rows for a ListView. While the activity is started, a content observer watches
 * the media store and logs screenshots against this screen.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM09003Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Transport;

import java.io.IOException;
import java.text.ParseException;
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

public class FDEDMM09003Activity extends AppCompatActivity {

    /**
     * Captured once in onCreate. It picks the month or date wording, the English or local names
     * for each row, and the locale passed to the adapter.
     */
    private Locale myLocale;
    private Org org;
    private ProgressDialog progress;
    private Menu program;
    private Toolbar mToolbar;
    /**
     * The period type from the extras. It is appended as the last URL segment, and the value "M"
     * selects month formatting for the date title.
     */
    private String type;

    /**
     * The Handler is created while the activity is being built on the main thread, so onChange
     * callbacks are delivered on that thread's looper. The overrides other than onChange(boolean,
     * Uri) only defer to the superclass.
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

            //Helper Screen Shot คืออ่านค่าดูว่า Path Uri ตรงกับ path screen shot ที่เราต้องการไหม
            //ถ้าใช่ก็ทำการ save data log
            //ถ้าไม่ใช่ก็ ไม่ต้องทำอะไร
            String path = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            if (Helper.isScreenshotPath(path)) {
                // The screen id sent with the log is the menu code plus "_3". For a menu code "X",
                // the logged id is "X_3".
                Helper.setLogScreenShot(FDEDMM09003Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_3");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm09003);
        // Read before the titles are set, because both date formatting and name selection depend
        // on its language.
        myLocale = getResources().getConfiguration().locale;

        TextView factoryTitle, dateTitle, companyTitle, farmTitle;

        // The launching screen must supply the "org", "transport", "docDate", "program" and "type"
        // extras. Org and program are kept in fields because the observer, the toolbar and the
        // network callbacks use them later.
        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        Transport obj = bundle.getParcelable("transport");
        String monthDate = bundle.getString("docDate");
        program = bundle.getParcelable("program");
        type = bundle.getString("type");

        companyTitle = (TextView) findViewById(R.id.companyTitle);
        farmTitle = (TextView) findViewById(R.id.farmTitle);
        factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        dateTitle = (TextView) findViewById(R.id.dateTitle);
        factoryTitle.setText(org.getOrgName());
        // Any type other than "M" takes the date path. For example, "D" formats docDate as a full
        // date, not a month.
        if(type.equals("M")){
            dateTitle.setText(Helper.getMonthString(myLocale.getLanguage(), monthDate));
        }else{
            dateTitle.setText(Helper.getDateString(myLocale.getLanguage(), monthDate));
        }
        // The header shows the car and house names already chosen on the previous screen. Only the
        // owner and house code from that Transport are sent to the service.
        companyTitle.setText(getString(R.string.trans_company)+" : "+obj.getCarName());
        farmTitle.setText(getString(R.string.farm)+" : "+obj.getHouseName());

        // setToolbar runs after program is read, because it uses the menu name.
        setToolbar();
        loadData(org.getOrgCode(), monthDate, obj.getCarOwner(), obj.getHouseCode());
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Descendant notifications are enabled, so changes to individual image URIs under the
        // external images collection reach onChange.
        Uri screenshotUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        this.getContentResolver().registerContentObserver(screenshotUri, true, contentObserver);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so screenshots are logged only while the
        // activity is started.
        this.getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    /**
     * Pushes the locale captured at creation back into the application resources, so strings keep
     * that language after a configuration change.
     */
    public void settingLocale() {
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    /**
     * contactId and farmCode are the car owner and house code of the selected transport. A new
     * spinner dialog is shown on every call and stored in progress so the callbacks can dismiss
     * it.
     */
    public void loadData(String orgCode, String monthDate, String contactId, String farmCode) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // Uses a fresh client per call with long timeouts. A slow server can keep the spinner up
        // for up to 120 s to connect plus 100 s per read.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        // The path segments go in the order org code, date, owner, house code, type, for example
        // <serviceUrl>/FDEDMM090003/<org>/<date>/<owner>/<house>/M.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM090003/"+orgCode+"/"+monthDate+"/"+contactId+"/"+farmCode+"/"+type)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM09003Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // When Helper.body yields null, the callback returns without touching the list or
                // the dialog.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                // The parsing and all view updates run on the main thread, because ListView may
                // only be changed there.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            // A missing "FDEDMM090003Result" key throws JSONException and goes to
                            // the error path.
                            JSONArray result = json.getJSONArray("FDEDMM090003Result");
                            ListView lv = (ListView)findViewById(R.id.lv09003);
                            // With zero rows, no adapter is set, and the ListView shows the empty
                            // view attached below.
                            if(result.length() > 0) {
                                ArrayList<Transport> objects = new ArrayList<>();
                                for(int i=0; i<result.length(); i++) {
                                    JSONObject obj2 = result.getJSONObject(i);
                                    // AllowDate is parsed with formatDate and the time stamps with
                                    // formatDate2. A ParseException from any row abandons the
                                    // whole list.
                                    Date allowDate = Helper.formatDate(obj2.getString("AllowDate"));
                                    String carOwner = obj2.getString("CarOwner");
                                    String carEngName = obj2.getString("CarEngName");
                                    String carLocName = obj2.getString("CarLocName");
                                    String dateMonth = obj2.getString("DateMonth");
                                    String houseCode2 = obj2.getString("HouseCode");
                                    String houseEngName = obj2.getString("HouseEngName");
                                    String houseLocName = obj2.getString("HouseLocName");
                                    String licence = obj2.getString("CarLicence");

                                    Date farmIn = Helper.formatDate2(obj2.getString("FarmIn"));
                                    Date startCatch = Helper.formatDate2(obj2.getString("StartCatch"));
                                    Date endCatch = Helper.formatDate2(obj2.getString("EndCatch"));
                                    Date outFarm = Helper.formatDate2(obj2.getString("OutFarm"));
                                    Date facIn = Helper.formatDate2(obj2.getString("FacIn"));
                                    Date startHang = Helper.formatDate2(obj2.getString("StartHang"));
                                    Date endHang = Helper.formatDate2(obj2.getString("EndHang"));
                                    // getInt throws JSONException if Fail is missing or not
                                    // numeric, which also drops every row.
                                    int fail = obj2.getInt("Fail");
                                    Date queueTime = Helper.formatDate2(obj2.getString("QueueTime"));

                                    String carName;
                                    String houseName;

                                    // Only the language "en" picks the English names. Any other
                                    // language, such as "th", picks the local names.
                                    if(myLocale.getLanguage().equals("en")){
                                        carName = carEngName;
                                        houseName = houseEngName;
                                    }else{
                                        carName = carLocName;
                                        houseName = houseLocName;
                                    }

                                    // Both name variants are kept along with the chosen display
                                    // names, so the adapter receives each of them.
                                    objects.add(new Transport(allowDate, carOwner, carEngName, carLocName, carName, dateMonth, houseCode2,
                                            houseEngName, houseLocName, houseName, licence, farmIn, startCatch, endCatch, outFarm, facIn,
                                            startHang, endHang, fail, queueTime));
                                }

                                FDEDMM09003Adapter adapter = new FDEDMM09003Adapter(FDEDMM09003Activity.this,R.layout.lv09003_cell,objects, myLocale);
                                lv.setAdapter(adapter);
                            }

                            // Attached on both the empty and the non-empty path. It is shown only
                            // when the list has no adapter or an empty one.
                            View empty = findViewById(R.id.empty);
                            lv.setEmptyView(empty);
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM09003Activity.this, getString(R.string.error1));
                        } catch(ParseException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM09003Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    private void setToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The title goes into a custom TextView inside the toolbar because the default action bar
        // title is turned off just above.
        TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(program.getMenuName());
        Helper.setFontThai(this, toolbarTitle, program.getMenuName());
    }
}
