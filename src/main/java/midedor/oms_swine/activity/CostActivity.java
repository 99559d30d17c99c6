/*
 * Collects a plant, a month and a tab choice, then logs the user's visit to the program before it
 * opens a cost report screen. onCreate reads the org list, the program menu and the user id from
 * the intent extras, fills the plant spinner, sets the month field to today and builds the two
 * tabs. The spinner listener, the tab listener and the date picker each write one field
 * (posFactory, orgType, calendar), and nextPage reads them all. nextPage posts a user log to the
 * authentication service and, only when the service answers true, starts the activity that matches
 * the program's menu code.
 */
package midedor.oms_swine.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.MySpinnerAdapter;
import midedor.oms_swine.custom.CustomViewPager;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.custom.ViewPagerAdapter;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.ProgramCode;
import midedor.oms_swine.model.Setting;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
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

import org.json.JSONException;
import org.json.JSONObject;

public class CostActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private EditText dateEtxt;
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog datePickerDialog;
    private Typeface font1, font2;
    private ProgressDialog progress;
    /**
     * Holds the chosen date. Only its year and month reach the next screen, formatted as yyyyMM
     * when the log call succeeds.
     */
    private Calendar calendar;
    private Menu program;

    private Spinner sSpinner;
    /**
     * Plant names shown in the spinner, in the same order as orgList, so one spinner position
     * indexes both lists.
     */
    private ArrayList<String> fList = new ArrayList<>();
    private ArrayList<Org> orgList = new ArrayList<>();
    /**
     * Index of the selected plant in orgList. It stays 0 until the spinner reports a selection.
     */
    private int posFactory = 0;

    private Locale myLocale;
    private String userId;

    /**
     * Report type sent to the next screen: "MIS" for the first tab and "GL" for the second. Only
     * the tab listener sets it.
     */
    private String orgType;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cost);
        sSpinner = (Spinner) findViewById(R.id.spinFactory);
        font1 = Typeface.createFromAsset(getAssets(), "fonts/PSL244pro.otf");
        font2 = Typeface.createFromAsset(getAssets(), "fonts/PSL242pro.otf");
        Bundle b = getIntent().getExtras();
        // orgList, program and userId come from the launching screen. program supplies the menu
        // name, the service URL and the codes used throughout this class.
        orgList = b.getParcelableArrayList("orgList");
        program = b.getParcelable("program");
        userId = b.getString("user");

        // The locale is captured once here. settingLocale later forces it back, and its language
        // picks the month format and decides whether the custom fonts are applied.
        myLocale = getResources().getConfiguration().locale;
        dateFormatter = Helper.getMonthFormat(myLocale.getLanguage());
        Button btnView = (Button) findViewById(R.id.btnView);
        List<String> myList = Arrays.asList(Helper.getLanguages());

        // The custom font is applied only when the device language is in Helper's language list.
        // Otherwise the button keeps its default typeface.
        if(myList.contains(myLocale.getLanguage())){
            btnView.setTypeface(font1);
        }

        TextView lblDate = (TextView) findViewById(R.id.lblDate);
        lblDate.setText(getString(R.string.shimpcost_01));

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Tab order matches the fragments added below. Position 0 maps to MIS and position
                // 1 maps to GL; any other position leaves orgType unchanged.
                switch (position) {
                    case 0:
                        orgType="MIS";
                        break;
                    case 1:
                        orgType="GL";
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The pager is built in code with two empty fragments that only supply titles.
        // setupWithViewPager creates one tab per adapter page from those titles.
        CustomViewPager viewPager = new CustomViewPager(this, null);
        viewPager.setPagingEnabled(false);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Fragment(), getString(R.string.shimpcost_02));
        adapter.addFragment(new Fragment(), getString(R.string.shimpcost_03));

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // getOrg needs sSpinner and orgList, which are set above. setRDay creates calendar before
        // any date pick can replace it, and setToolbar reads program.
        getOrg();
        setRDay();
        setDateTimeField();
        setToolbar();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the locale captured at launch so that a configuration change does not switch
        // the app's language.
        settingLocale();
    }

    public void settingLocale() {
        // Sets both the JVM default locale and the application resources' locale to myLocale,
        // using a new Configuration that holds only the locale.
        Locale.setDefault(myLocale);
        Configuration newConfig = new Configuration();
        newConfig.locale=myLocale;
        getApplicationContext().getResources().updateConfiguration(newConfig, null);
    }

    private void setRDay() {
        calendar = Calendar.getInstance();
        dateEtxt = (EditText) findViewById(R.id.editDate);
        List<String> myList = Arrays.asList(Helper.getLanguages());

        if(myList.contains(myLocale.getLanguage())){
            dateEtxt.setTypeface(font2);
        }
        // TYPE_NULL keeps the soft keyboard from opening, so the date changes only through the
        // picker dialog that showDatePickerDialog opens.
        dateEtxt.setInputType(InputType.TYPE_NULL);
        // Shows today's date in the month format that was chosen from the device language in
        // onCreate.
        dateEtxt.setText(dateFormatter.format(calendar.getTime()));
    }

    private void setDateTimeField() {
        // The dialog is created once, with today's date as its initial value.
        Calendar newCalendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Replaces calendar with a fresh instance set to the picked day. monthOfYear is
                // zero-based as in Calendar, so 0 is January and formats as "01" in the yyyyMM
                // string sent later.
                calendar = Calendar.getInstance();
                calendar.set(year, monthOfYear, dayOfMonth);
                dateEtxt.setText(dateFormatter.format(calendar.getTime()));
            }

        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The View parameter is unused. The method only shows the dialog built in setDateTimeField.
     */
    public void showDatePickerDialog(View v) {
        datePickerDialog.show();
    }

    public void nextPage(View v) {
        // Reads the plant at the spinner's last reported position. posFactory indexes orgList
        // because fList was filled in the same order.
        Org org = orgList.get(posFactory);
        saveLogUser(org);
    }

    private void setToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbar_title = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(program.getMenuName());
        Helper.setFontThai(this, toolbar_title, program.getMenuName());
    }

    public void getOrg(){
        // Copies each org's name into fList in orgList order, so spinner position i refers to
        // orgList entry i.
        for(int i=0; i < orgList.size(); i++) {
            Org org = orgList.get(i);
            fList.add(org.getOrgName());
        }

        MySpinnerAdapter adapter = new MySpinnerAdapter(this, R.layout.spinner_item, fList);
        sSpinner.setAdapter(adapter);
        sSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the position is kept here. The Org itself is looked up when nextPage runs.
                posFactory = position;
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    public void saveLogUser(final Org org) {
        // The dialog is shown before the request is sent. It is dismissed in the JSON-building
        // catch, in onFailure and in the response handler.
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        String AuthenService = program.getAuthenService();
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // A new client is built for each call, with 120-second connect, write and read timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();

        JSONObject jsonParam = null;
        try {
            String PlantCode = org.getOrgCode();
            String ModuleCode = program.getModuleCode();
            String ProgramCode = program.getMenuCode();
            Setting sett = new Setting();
            String AppVersion = sett.getAppVersion(this);
            String DeviceModel = sett.getDeviceModel();
            String OsVersion = sett.getOsVersion();

            // Builds the request body {"userLog": {UserId, ModuleCode, PlantCode, ProgramCode,
            // AppVersion, DeviceModel, OsVersion}}. It takes the chosen plant's code, the
            // program's codes, userId, and device details from Setting.
            JSONObject log = new JSONObject();
            log.put("UserId", userId);
            log.put("ModuleCode", ModuleCode);
            log.put("PlantCode", PlantCode);
            log.put("ProgramCode", ProgramCode);
            log.put("AppVersion", AppVersion);
            log.put("DeviceModel", DeviceModel);
            log.put("OsVersion", OsVersion);
            jsonParam = new JSONObject();
            jsonParam.put("userLog", log);

        } catch (JSONException e) {
            e.printStackTrace();
            Helper.alert(CostActivity.this, getString(R.string.error1));
            progress.dismiss();
            return;
        }

        // The body is posted to the program's AuthenService base URL with /SaveOMSLogUser
        // appended.
        RequestBody pbody = RequestBody.create(JSON, jsonParam.toString());
        Request request = new Request.Builder()
                .url(AuthenService + "/SaveOMSLogUser")
                .post(pbody)
                .build();

        // enqueue runs the call off the main thread, so both callbacks switch to the UI thread
        // before they show alerts or start activities.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                CostActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(CostActivity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Helper.body yields the response text or null. On null, the callback returns
                // without doing any further UI work here.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                CostActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            // getBoolean throws JSONException if SaveOMSLogUserResult is missing
                            // or cannot be read as a boolean. The catch below turns that into an
                            // alert.
                            Boolean isLogUser = json.getBoolean("SaveOMSLogUserResult");
                            progress.dismiss();
                            // A false result closes the dialog and stays on this screen with no
                            // message. A menu code that matches none of the three cost programs
                            // also opens nothing.
                            if(isLogUser){
                                if(program.getMenuCode().equals(ProgramCode.ShrimpCost1.toString())){
                                    // Each branch sends the same extras (org, program, startDate,
                                    // orgType); only the target activity differs. yyyyMM keeps the
                                    // four-digit year and the two-digit month, so month index 2
                                    // becomes "03".
                                    SimpleDateFormat sdfm = new SimpleDateFormat("yyyyMM");
                                    String documentDate = sdfm.format(calendar.getTime());
                                    Intent intent = new Intent(CostActivity.this, FDEDMM52001Activity.class);
                                    intent.putExtra("org", org );
                                    intent.putExtra("program", program);
                                    intent.putExtra("startDate", documentDate);
                                    intent.putExtra("orgType", orgType);
                                    startActivity(intent);
                                } else if (program.getMenuCode().equals(ProgramCode.ShrimpCost2.toString())){
                                    SimpleDateFormat sdfm = new SimpleDateFormat("yyyyMM");
                                    String documentDate = sdfm.format(calendar.getTime());
                                    Intent intent = new Intent(CostActivity.this, FDEDMM53001Activity.class);
                                    intent.putExtra("org", org);
                                    intent.putExtra("program", program);
                                    intent.putExtra("startDate", documentDate);
                                    intent.putExtra("orgType", orgType);
                                    startActivity(intent);
                                } else if (program.getMenuCode().equals(ProgramCode.ShrimpCost3.toString())){
                                    SimpleDateFormat sdfm = new SimpleDateFormat("yyyyMM");
                                    String documentDate = sdfm.format(calendar.getTime());
                                    Intent intent = new Intent(CostActivity.this, FDEDMM54001Activity.class);
                                    intent.putExtra("org", org);
                                    intent.putExtra("program", program);
                                    intent.putExtra("startDate", documentDate);
                                    intent.putExtra("orgType", orgType);
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(CostActivity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }
}
