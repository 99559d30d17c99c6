/*
 * Lets the user pick a factory and a daily or monthly date range, then records the visit with a
 * remote log service and, if the service accepts it, opens the report screen chosen by the
 * program's menu code. The intent must carry the org list, the program menu entry and the user id.
 * The spinner keeps posFactory in step with orgList. The tabs reset the shared minDate and maxDate
 * range, and the date picker dialogs both read and replace that range. The log callback then turns
 * the range into yyyyMMdd strings for the next screen, together with a D or M type taken from the
 * selected tab.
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

public class SaleActivity extends AppCompatActivity {

    /**
     * font1 is applied to the submit button and font2 to the two date fields, and only when the
     * locale language is in Helper.getLanguages (or, on the monthly tab, when it is "th").
     */
    private Typeface font1, font2;

    /**
     * Start and end of the selected range. Each is replaced by a new Calendar rather than changed
     * in place, and both keep the current time of day because only date fields are ever set.
     */
    private Calendar minDate, maxDate;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    /**
     * dateFormatter formats daily-tab text and dateFormatter2 formats monthly-tab text, and both
     * are chosen by locale language.
     */
    private SimpleDateFormat dateFormatter, dateFormatter2;
    private TabLayout tabLayout;

    private Spinner sSpinner;
    private EditText fromDateEtxt, toDateEtxt;

    /**
     * Filled in the same order as orgList, so a spinner position is also an index into orgList.
     */
    private ArrayList<String> fList = new ArrayList<>();
    private ArrayList<Org> orgList = new ArrayList<>();
    /**
     * Starts at 0, which matches the spinner's first item, so nextPage works even if the user
     * never touches the spinner.
     */
    private int posFactory = 0;

    private Toolbar mToolbar;
    /**
     * Supplies the toolbar title, the base URL of the log service, the module and menu codes, and
     * the menu code that picks the report screen.
     */
    private Menu program;
    private String userId;

    private Locale myLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale);

        sSpinner = findViewById(R.id.spinFactory);

        font1 = Typeface.createFromAsset(getAssets(), "fonts/PSL244pro.otf");
        font2 = Typeface.createFromAsset(getAssets(), "fonts/PSL242pro.otf");

        Button btnSubmit = findViewById(R.id.btnView);

        // Read once here; settingLocale later forces this same locale back.
        myLocale = getResources().getConfiguration().locale;

        if (Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage())) {
            btnSubmit.setTypeface(font1);
        }

        dateFormatter = Helper.getDateFormat(myLocale.getLanguage());
        dateFormatter2 = Helper.getMonthFormat(myLocale.getLanguage());

        // Missing extras make getExtras return null, and the next line then throws a
        // NullPointerException.
        Bundle bundle = getIntent().getExtras();
        orgList = bundle.getParcelableArrayList("orgList");
        program = bundle.getParcelable("program");
        userId = bundle.getString("user");

        // This order is needed: getOrg uses sSpinner and orgList assigned above, setRDay builds
        // the range and dialogs before any tab event, and setToolbar needs program.
        getOrg();
        setRDay();
        setToolbar();

        tabLayout = findViewById(R.id.tabs);
        // Switching tabs rebuilds the range for the current month and discards any dates already
        // picked. Tab 0 gives the 1st through today, and tab 1 gives the whole month.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        setRDay();
                        break;
                    case 1:
                        setRMonth();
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

        // Built in code only so its adapter can give the TabLayout its daily and monthly tabs. The
        // two fragments are empty, and paging is turned off.
        CustomViewPager viewPager = new CustomViewPager(this, null);
        viewPager.setPagingEnabled(false);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new Fragment(), getString(R.string.daily));
        adapter.addFragment(new Fragment(), getString(R.string.monthly));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

    }

    /**
     * After any configuration change that reaches the activity, the locale captured in onCreate is
     * put back onto the app resources.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    /**
     * Sets both the JVM default locale and the application resources' locale to myLocale, so later
     * formatting and string lookups use it.
     */
    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    /**
     * Daily range from the 1st of the current month to now. For example, on day 17 minDate is day
     * 1 and maxDate is day 17, both at the current time of day.
     */
    private void setRDay() {
        minDate = Calendar.getInstance();
        maxDate = Calendar.getInstance();

        minDate.set(Calendar.DATE, 1);

        fromDateEtxt = findViewById(R.id.editStartDate);
        if (Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage())) {
            fromDateEtxt.setTypeface(font2);
        }
        // TYPE_NULL keeps the keyboard away, so the text changes only through the date picker
        // dialogs.
        fromDateEtxt.setInputType(InputType.TYPE_NULL);
        fromDateEtxt.setText(dateFormatter.format(minDate.getTime()));

        toDateEtxt = findViewById(R.id.editEndDate);
        if (Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage())) {
            toDateEtxt.setTypeface(font2);
        }
        toDateEtxt.setInputType(InputType.TYPE_NULL);
        toDateEtxt.setText(dateFormatter.format(maxDate.getTime()));

        // The dialogs are rebuilt so that their starting dates and min/max bounds follow the new
        // range.
        setDateStart();
        setDateEnd();
    }

    /**
     * Monthly range covering the whole current month. In a 30-day month minDate is day 1 and
     * maxDate is day 30, and both fields show maxDate's month, which is also minDate's month.
     */
    private void setRMonth() {
        minDate = Calendar.getInstance();
        maxDate = Calendar.getInstance();

        minDate.set(Calendar.DATE, 1);
        maxDate.set(Calendar.DATE, Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));

        fromDateEtxt = findViewById(R.id.editStartDate);
        if (myLocale.getLanguage().equals("th")) {
            fromDateEtxt.setTypeface(font2);
        }
        fromDateEtxt.setInputType(InputType.TYPE_NULL);
        fromDateEtxt.setText(dateFormatter2.format(maxDate.getTime()));

        toDateEtxt = findViewById(R.id.editEndDate);
        if (myLocale.getLanguage().equals("th")) {
            toDateEtxt.setTypeface(font2);
        }
        toDateEtxt.setInputType(InputType.TYPE_NULL);
        toDateEtxt.setText(dateFormatter2.format(maxDate.getTime()));

        setDateStart();
        setDateEnd();
    }

    /**
     * The from-dialog opens at minDate. On the daily tab the picked day is kept; on the monthly
     * tab it snaps to day 1 of the picked month. Either way the result becomes the new minDate.
     */
    private void setDateStart() {

        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                if (tabLayout.getSelectedTabPosition() == 0) {
                    newDate.set(year, monthOfYear, dayOfMonth);
                    fromDateEtxt.setText(dateFormatter.format(newDate.getTime()));
                } else {
                    newDate.set(year, monthOfYear, 1);
                    fromDateEtxt.setText(dateFormatter2.format(newDate.getTime()));
                }
                minDate = newDate;
            }

        }, minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DAY_OF_MONTH));

        DatePicker dp = fromDatePickerDialog.getDatePicker();
        // The bound is fixed when the dialog is built, which is why the dialog is rebuilt before
        // each show.
        dp.setMaxDate(maxDate.getTimeInMillis());
    }

    /**
     * The to-dialog opens at maxDate and cannot go below minDate. On the monthly tab the picked
     * date snaps to the last day of its month, so any day of a 28-day month becomes day 28.
     */
    private void setDateEnd() {

        toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                if (tabLayout.getSelectedTabPosition() == 0) {
                    newDate.set(year, monthOfYear, dayOfMonth);
                    toDateEtxt.setText(dateFormatter.format(newDate.getTime()));
                } else {
                    // Setting the picked month first is required: getActualMaximum reads the
                    // calendar's current month, so without this step it would return the length of
                    // today's month.
                    newDate.set(year, monthOfYear, dayOfMonth);
                    newDate.set(year, monthOfYear, newDate.getActualMaximum(Calendar.DAY_OF_MONTH));
                    toDateEtxt.setText(dateFormatter2.format(newDate.getTime()));
                }
                maxDate = newDate;
            }

        }, maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DAY_OF_MONTH));

        DatePicker dp = toDatePickerDialog.getDatePicker();
        dp.setMinDate(minDate.getTimeInMillis());
    }

    /**
     * Rebuilt before showing so the dialog's upper bound reflects an end date picked since the
     * last build.
     */
    public void showDatePickerDialog(View v) {

        setDateStart();
        fromDatePickerDialog.show();
    }

    /**
     * Rebuilt before showing so the dialog's lower bound reflects a start date picked since the
     * last build.
     */
    public void showDatePickerDialog2(View v) {

        setDateEnd();
        toDatePickerDialog.show();
    }

    /**
     * With an empty orgList, get(posFactory) throws IndexOutOfBoundsException before any request
     * is made.
     */
    public void nextPage(View v) {

        saveLogUser(orgList.get(posFactory));
    }

    /*
     * Set Toolbar
     */
    private void setToolbar() {

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(program.getMenuName());

        Helper.setFontThai(this, toolbarTitle, program.getMenuName());
    }

    /**
     * Adds every org name to fList without clearing it first, so each call adds the names again.
     */
    public void getOrg() {

        for (int i = 0; i < orgList.size(); i++) {
            Org model = orgList.get(i);
            fList.add(model.getOrgName());
        }

        MySpinnerAdapter dataAdapter = new MySpinnerAdapter(SaleActivity.this, R.layout.spinner_item, fList);

        sSpinner.setAdapter(dataAdapter);

        sSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                posFactory = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Shared between saveLogUser and its network callbacks, and replaced on each call.
     */
    private ProgressDialog progress;

    /**
     * Shows a blocking spinner, POSTs a user log built from the chosen org and the program to the
     * program's service, and moves to the report screen only when the reply's result flag is true.
     * A false result just closes the spinner.
     */
    public void saveLogUser(final Org org) {

        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        String linkUrl = program.getAuthenService();

        MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

        // A new client is built for each call, with connect, write and read timeouts of 120
        // seconds each.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();

        JSONObject jsonObject1 = null;

        try {
            String factoryCode = org.getOrgCode();
            String moduleCode = program.getModuleCode();
            String programCode = program.getMenuCode();
            Setting setting = new Setting();
            String appVersion = setting.getAppVersion(SaleActivity.this);
            String deviceModel = setting.getDeviceModel();
            String osVersion = setting.getOsVersion();

            // The body is {"userLog":{...}} with seven string fields. String.valueOf turns a null
            // value into the text "null" instead of leaving the field out.
            JSONObject userLog = new JSONObject();
            userLog.put("UserId", String.valueOf(userId));
            userLog.put("ModuleCode", String.valueOf(moduleCode));
            userLog.put("PlantCode", String.valueOf(factoryCode));
            userLog.put("ProgramCode", String.valueOf(programCode));
            userLog.put("AppVersion", String.valueOf(appVersion));
            userLog.put("DeviceModel", String.valueOf(deviceModel));
            userLog.put("OsVersion", String.valueOf(osVersion));

            JSONObject postdata = new JSONObject();
            postdata.put("userLog", userLog);
            jsonObject1 = postdata;
        } catch (JSONException e) {
            e.printStackTrace();
            progress.dismiss();
            Helper.alert(this, getString(R.string.error1));
            return;
        }

        RequestBody body = RequestBody.create(MEDIA_TYPE, jsonObject1.toString());

        Request request = new Request.Builder()
                .url(linkUrl + "/SaveOMSLogUser")
                .post(body)
                .build();

        Call call = client.newCall(request);

        // enqueue returns at once. OkHttp runs the callbacks on a background thread, so alerts and
        // navigation are posted to the UI thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(SaleActivity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // If Helper.body returns null, the callback stops here.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            // getBoolean throws JSONException if the key is missing or is not a
                            // boolean, and the catch below handles that.
                            Boolean msg = json.getBoolean("SaveOMSLogUserResult");
                            progress.dismiss();
                            if (msg) {
                                // Both dates go out as eight-digit yyyyMMdd text. type is "D" for
                                // tab 0, "M" for tab 1, and stays empty if no tab is selected.
                                SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
                                String type = "";

                                switch (tabLayout.getSelectedTabPosition()) {
                                    case 0:
                                        type = "D";
                                        break;
                                    case 1:
                                        type = "M";
                                        break;
                                }

                                // The menu code is compared with the string form of each
                                // ProgramCode constant, and a code that matches none of them
                                // launches nothing. The Sale, Transport and SaleShrimp branches
                                // also pass the user id; the other three do not.
                                if (program.getMenuCode().equals(ProgramCode.Sale.toString())) {
                                    Intent intent = new Intent(SaleActivity.this, FDEDMM05001Activity.class);
                                    intent.putExtra("org", org);
                                    intent.putExtra("startDate", s.format(minDate.getTime()));
                                    intent.putExtra("endDate", s.format(maxDate.getTime()));
                                    intent.putExtra("program", program);
                                    intent.putExtra("type", type);
                                    intent.putExtra("user", userId);
                                    startActivity(intent);
                                } else if (program.getMenuCode().equals(ProgramCode.Transport.toString())) {
                                    Intent intent = new Intent(SaleActivity.this, FDEDMM09001Activity.class);
                                    intent.putExtra("org", org);
                                    intent.putExtra("startDate", s.format(minDate.getTime()));
                                    intent.putExtra("endDate", s.format(maxDate.getTime()));
                                    intent.putExtra("program", program);
                                    intent.putExtra("type", type);
                                    intent.putExtra("user", userId);
                                    startActivity(intent);
                                } else if (program.getMenuCode().equals(ProgramCode.SaleShrimp.toString())) {
                                    Intent intent = new Intent(SaleActivity.this, FDEDMM29001Activity.class);
                                    intent.putExtra("org", org);
                                    intent.putExtra("startDate", s.format(minDate.getTime()));
                                    intent.putExtra("endDate", s.format(maxDate.getTime()));
                                    intent.putExtra("program", program);
                                    intent.putExtra("type", type);
                                    intent.putExtra("user", userId);
                                    startActivity(intent);
                                } else if (program.getMenuCode().equals(ProgramCode.PurchaseEfficiency.toString())) {
                                    Intent intent = new Intent(SaleActivity.this, FDEDMM41001Activity.class);
                                    intent.putExtra("org", org);
                                    intent.putExtra("startDate", s.format(minDate.getTime()));
                                    intent.putExtra("endDate", s.format(maxDate.getTime()));
                                    intent.putExtra("program", program);
                                    intent.putExtra("type", type);
                                    startActivity(intent);
                                } else if (program.getMenuCode().equals(ProgramCode.ShrimpCost.toString())) {
                                    Intent intent = new Intent(SaleActivity.this, FDEDMM42001Activity.class);
                                    intent.putExtra("org", org);
                                    intent.putExtra("startDate", s.format(minDate.getTime()));
                                    intent.putExtra("endDate", s.format(maxDate.getTime()));
                                    intent.putExtra("program", program);
                                    intent.putExtra("type", type);
                                    startActivity(intent);
                                } else if (program.getMenuCode().equals(ProgramCode.Shrimp.toString())) {
                                    Intent intent = new Intent(SaleActivity.this, FDEDMM26001Activity.class);
                                    intent.putExtra("org", org);
                                    intent.putExtra("startDate", s.format(minDate.getTime()));
                                    intent.putExtra("endDate", s.format(maxDate.getTime()));
                                    intent.putExtra("program", program);
                                    intent.putExtra("type", type);
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(SaleActivity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }
}
