/*
 * Lets the user pick a factory from a spinner, a start and end date, and a data or graph tab, then
 * opens the report screen for the program it was launched with. onCreate reads the org list,
 * program and user id from the intent, then fills the spinner, the date fields, the toolbar and
 * the tabs. nextPage posts a JSON user log to the program's authentication service. A true result
 * starts the next activity, chosen by program code and selected tab. The chosen org, dates
 * formatted as yyyyMMdd, and the program go along as extras. The min/max Calendars are shared
 * between the date pickers and the launch code.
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

public class SwineActivity extends AppCompatActivity {

    private Spinner sSpinner;
    private EditText fromDateEtxt, toDateEtxt;
    private DatePickerDialog fromDatePickerDialog, toDatePickerDialog;
    private SimpleDateFormat dateFormatter;
    /**
     * minDate and maxDate hold the chosen start and end dates; the pickers update them, and
     * saveLogUser formats them into the next screen's extras.
     */
    private Calendar minDate, maxDate;
    private Locale myLocale;
    private ArrayList<String> fList = new ArrayList<>();
    private ArrayList<Org> orgList = new ArrayList<>();
    /**
     * Index into orgList of the spinner's current choice; it stays 0 until the spinner reports a
     * selection, so the first org is used by default.
     */
    private int posFactory = 0;
    private Typeface font2;
    private Menu program;
    /**
     * Kept as a field so the network callbacks, which run later, can dismiss the same dialog that
     * saveLogUser showed.
     */
    private ProgressDialog progress;
    private TabLayout tabLayout;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swine);

        sSpinner = (Spinner) findViewById(R.id.spinFactory);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/PSL244pro.otf");
        font2 = Typeface.createFromAsset(getAssets(), "fonts/PSL242pro.otf");

        Button btndate = (Button) findViewById(R.id.btnView);
        myLocale = getResources().getConfiguration().locale;
        // The button font is applied only for Thai or English; other languages keep the default
        // typeface.
        if (myLocale.getLanguage().equals("th") || myLocale.getLanguage().equals("en")) {
            btndate.setTypeface(font);
        }

        // Recieve data
        Bundle extras = getIntent().getExtras();
        // All three extras must be present before getOrg, setRDay and setToolbar run, since those
        // read orgList, program and the date formatter.
        orgList = extras.getParcelableArrayList("orgList");
        program = extras.getParcelable("program");
        userId = extras.getString("user");

        // get format date
        dateFormatter = Helper.getDateFormat(myLocale.getLanguage());

        // set value into spinner
        getOrg();

        // set start and end date
        setRDay();

        // set program title to toolbar
        setToolbar();

        // set tab layout
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The pager only backs the two tabs with empty fragments and paging is disabled, so the
        // tabs act as a selector read later through getSelectedTabPosition: 0 means data, 1 means
        // graph.
        CustomViewPager viewPager = new CustomViewPager(this, null);
        viewPager.setPagingEnabled(false);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Fragment(), getString(R.string.show_data));
        adapter.addFragment(new Fragment(), getString(R.string.show_graph));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // hide tabs for cutting and freeze programs
        if (program.getMenuCode().equals(ProgramCode.Cutting.toString()) ||
                program.getMenuCode().equals(ProgramCode.Freeze.toString())){
            tabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the locale captured in onCreate after a configuration change, so the app
        // language does not follow the new system setting.
        settingLocale();
    }

    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    private void setRDay(){

        minDate = Calendar.getInstance();
        maxDate = Calendar.getInstance();
        // Default range runs from the first day of the current month to today; both Calendars keep
        // the current time of day.
        minDate.set(Calendar.DAY_OF_MONTH, 1);

        fromDateEtxt = (EditText) findViewById(R.id.editStartDate);
        if (Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage()))
            fromDateEtxt.setTypeface(font2); // set font
        // TYPE_NULL stops the soft keyboard, so the fields can only be set through the date
        // pickers.
        fromDateEtxt.setInputType(InputType.TYPE_NULL);
        fromDateEtxt.setText(dateFormatter.format(minDate.getTime()));

        toDateEtxt = (EditText) findViewById(R.id.editEndDate);
        if (Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage()))
            toDateEtxt.setTypeface(font2); // set font
        toDateEtxt.setInputType(InputType.TYPE_NULL);
        toDateEtxt.setText(dateFormatter.format(maxDate.getTime()));

        // Builds both dialogs once so each starts with the other date's bound.
        setDateStart();
        setDateEnd();
    }

    // start date picker
    private void setDateStart(){
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // monthOfYear is zero-based, matching Calendar.MONTH, so it is passed straight
                // through; the time of day comes from getInstance.
                newDate.set(year, monthOfYear, dayOfMonth);
                fromDateEtxt.setText(dateFormatter.format(newDate.getTime()));
                minDate = newDate;
            }

        }, minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DAY_OF_MONTH));
        // The bound is taken from maxDate at build time, which is why showDatePickerDialog
        // rebuilds the dialog before each show.
        fromDatePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis()); // start date can't be after the end date
    }

    // end date picker
    private void setDateEnd(){
        toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                toDateEtxt.setText(dateFormatter.format(newDate.getTime()));
                maxDate = newDate;
            }

        }, maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DAY_OF_MONTH));
        toDatePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis()); // end date can't be before the start date
    }

    /**
     * Rebuilding the dialog picks up the latest minDate as the initial date and the latest maxDate
     * as the upper limit.
     */
    public void showDatePickerDialog(View v) {
        setDateStart();
        fromDatePickerDialog.show();
    }

    /**
     * Rebuilds the end picker so its lower limit reflects a start date changed since the last
     * build.
     */
    public void showDatePickerDialog2(View v) {
        setDateEnd();
        toDatePickerDialog.show();
    }

    // view page next
    public void nextPage(View v) {
        // Uses the org at the spinner's last selected position; navigation happens only after the
        // log call succeeds.
        saveLogUser(orgList.get(posFactory));
    }

    // set program title to toolbar
    private void setToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is shown in the custom toolbar_title view, so the action bar's own title is
        // turned off to avoid showing it twice.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(program.getMenuName());
        Helper.setFontThai(this, title, program.getMenuName());
    }

    public void getOrg(){
        // Names are added in orgList order, so a spinner position is also an index into orgList.
        for (int i = 0; i < orgList.size(); i++) {
            Org org = orgList.get(i);
            fList.add(org.getOrgName());
        }

        MySpinnerAdapter spinadapter = new MySpinnerAdapter(this, R.layout.spinner_item, fList);
        sSpinner.setAdapter(spinadapter);
        sSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the position is stored; the Org is looked up when nextPage runs.
                posFactory = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    // save user log to service, then open the selected program
    private void saveLogUser(final Org org) {
        // The dialog stays up until one of the callback paths dismisses it.
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // get config data
        String apiURLLog = program.getAuthenService();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // Each call gets a fresh client with 120-second connect, write and read timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();

        String json = null;
        try {

            // call service (url, org, program, user)
            String factoryCode = org.getOrgCode();
            String moduleCode = program.getModuleCode();
            String programCode = program.getMenuCode();

            Setting appSetting = new Setting();
            String appVerion = appSetting.getAppVersion(this);
            String deviceModel = appSetting.getDeviceModel();
            String androidVersion = appSetting.getOsVersion();

            // Request body has the form {"userLog": {...}} with user, module, plant, program, app
            // version, device model and OS version.
            JSONObject userLog = new JSONObject();
            userLog.put("UserId", userId);
            userLog.put("ModuleCode", moduleCode);
            userLog.put("PlantCode", factoryCode);
            userLog.put("ProgramCode", programCode);
            userLog.put("AppVersion", appVerion);
            userLog.put("DeviceModel", deviceModel);
            userLog.put("OsVersion", androidVersion);
            JSONObject object = new JSONObject();
            object.put("userLog", userLog);
            json = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The log is posted to the service base URL with /SaveOMSLogUser appended.
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(apiURLLog + "/SaveOMSLogUser")
                .post(body)
                .build();

        // enqueue runs the call off the UI thread; both callbacks run on the client's background
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the dialog is dismissed and no screen is opened.
                progress.dismiss();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData;
                try {
                    // The body is read on the background thread before switching to the UI thread.
                    responseData = response.body().string();
                } catch (IOException e) {
                    progress.dismiss();
                    e.printStackTrace();
                    return;
                }
                // Parsing and startActivity are moved to the UI thread, where the view and
                // activity calls belong.
                SwineActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jString = new JSONObject(responseData);
                            // Expects a JSON object whose boolean SaveOMSLogUserResult field gives
                            // the outcome; a false value only closes the dialog.
                            Boolean data = jString.getBoolean("SaveOMSLogUserResult");
                            progress.dismiss();
                            if (data == true) {
                                // Dates are passed as eight digits: four-digit year, then
                                // two-digit month and day.
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

                                // Read at response time, so a tab change while the call is pending
                                // decides the target screen.
                                int position = tabLayout.getSelectedTabPosition();
                                // Receive: tab 0 opens FDEDMM01001Activity, tab 1 opens
                                // FDEDMM01004Activity.
                                if (program.getMenuCode().equals(ProgramCode.Receive.toString())){
                                    switch (position) {
                                        case 0:
                                            Intent intNext = new Intent(SwineActivity.this, FDEDMM01001Activity.class);
                                            intNext.putExtra("org", org);
                                            intNext.putExtra("startDate", formatter.format(minDate.getTime()));
                                            intNext.putExtra("endDate", formatter.format(maxDate.getTime()));
                                            intNext.putExtra("program", program);
                                            startActivity(intNext);
                                            break;
                                        case 1:
                                            Intent intNext4 = new Intent(SwineActivity.this, FDEDMM01004Activity.class);
                                            intNext4.putExtra("org", org);
                                            intNext4.putExtra("startDate", formatter.format(minDate.getTime()));
                                            intNext4.putExtra("endDate", formatter.format(maxDate.getTime()));
                                            intNext4.putExtra("program", program);
                                            startActivity(intNext4);
                                            break;
                                    }
                                }else if (program.getMenuCode().equals(ProgramCode.ReceiveTh.toString())){
                                    switch (position) {
                                        case 0:
                                            Intent intNext = new Intent(SwineActivity.this, FDEDMM23001Activity.class);
                                            intNext.putExtra("org", org);
                                            intNext.putExtra("startDate", formatter.format(minDate.getTime()));
                                            intNext.putExtra("endDate", formatter.format(maxDate.getTime()));
                                            intNext.putExtra("program", program);
                                            startActivity(intNext);
                                            break;
                                        case 1:
                                            Intent intNext4 = new Intent(SwineActivity.this, FDEDMM01004Activity.class);
                                            intNext4.putExtra("org", org);
                                            intNext4.putExtra("startDate", formatter.format(minDate.getTime()));
                                            intNext4.putExtra("endDate", formatter.format(maxDate.getTime()));
                                            intNext4.putExtra("program", program);
                                            startActivity(intNext4);
                                            break;
                                    }
                                } else if(program.getMenuCode().equals(ProgramCode.Slaughter.toString())) {
                                    switch (position) {
                                        case 0:
                                            Intent intNext = new Intent(SwineActivity.this, FDEDMM02001Activity.class);
                                            intNext.putExtra("org", org);
                                            intNext.putExtra("startDate", formatter.format(minDate.getTime()));
                                            intNext.putExtra("endDate", formatter.format(maxDate.getTime()));
                                            intNext.putExtra("program", program);
                                            startActivity(intNext);
                                            break;
                                        case 1:
                                            Intent intNext4 = new Intent(SwineActivity.this, FDEDMM02004Activity.class);
                                            intNext4.putExtra("org", org);
                                            intNext4.putExtra("startDate", formatter.format(minDate.getTime()));
                                            intNext4.putExtra("endDate", formatter.format(maxDate.getTime()));
                                            intNext4.putExtra("program", program);
                                            startActivity(intNext4);
                                            break;
                                    }
                                }else if(program.getMenuCode().equals(ProgramCode.Cutting.toString())){
                                    Intent intNext2 = new Intent(SwineActivity.this, FDEDMM04001Activity.class);
                                    intNext2.putExtra("org", org);
                                    intNext2.putExtra("startDate", formatter.format(minDate.getTime()));
                                    intNext2.putExtra("endDate", formatter.format(maxDate.getTime()));
                                    intNext2.putExtra("program", program);
                                    startActivity(intNext2);
                                }else if(program.getMenuCode().equals(ProgramCode.Freeze.toString())){
                                    Intent intNext3 = new Intent(SwineActivity.this, FDEDMM12001Activity.class);
                                    intNext3.putExtra("org", org);
                                    intNext3.putExtra("startDate", formatter.format(minDate.getTime()));
                                    intNext3.putExtra("endDate", formatter.format(maxDate.getTime()));
                                    intNext3.putExtra("program", program);
                                    startActivity(intNext3);
                                }else if (program.getMenuCode().equals(ProgramCode.SlaughterTh.toString())){
                                    switch (position) {
                                        case 0:
                                            Intent intNext = new Intent(SwineActivity.this, FDEDMM24001Activity.class);
                                            intNext.putExtra("org", org);
                                            intNext.putExtra("startDate", formatter.format(minDate.getTime()));
                                            intNext.putExtra("endDate", formatter.format(maxDate.getTime()));
                                            intNext.putExtra("program", program);
                                            startActivity(intNext);
                                            break;
                                        case 1:
                                            Intent intNext4 = new Intent(SwineActivity.this, FDEDMM02004Activity.class);
                                            intNext4.putExtra("org", org);
                                            intNext4.putExtra("startDate", formatter.format(minDate.getTime()));
                                            intNext4.putExtra("endDate", formatter.format(maxDate.getTime()));
                                            intNext4.putExtra("program", program);
                                            startActivity(intNext4);
                                            break;
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            // A response that is not valid JSON or lacks the result field just
                            // closes the dialog.
                            progress.dismiss();
                        }
                    }
                });
            }
        });
    }
}
