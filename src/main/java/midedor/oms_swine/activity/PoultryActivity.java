/*
 * Shows a report filter screen where the user picks one organisation and a start and end date,
 * then logs the choice to a remote service before opening a report screen. onCreate reads the
 * organisation list, the program menu and the user id from the launching intent, fills the spinner
 * and seeds the date range with the first day of the current month through today. The two date
 * pickers share minDate and maxDate, and each picker caps its range by the other date. nextPage
 * posts a user log through OkHttp, and only a true result opens the report activity chosen by the
 * program's menu code, passing the organisation and both dates.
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

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.MySpinnerAdapter;
import midedor.oms_swine.custom.Helper;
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

public class PoultryActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView mTitle;
    private Typeface font1;
    private Typeface font2;

    private Locale myLocale;

    private EditText fromDateEtxt;
    private EditText toDateEtxt;

    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;

    private SimpleDateFormat dateFormatter;

    /**
     * Organisation names in the same order as orgList, so a spinner position indexes both lists.
     */
    private ArrayList<String> fList = new ArrayList<>();
    private ArrayList<Org> orgList = new ArrayList<>();
    /**
     * Spinner position of the chosen organisation; it stays 0 until the listener reports a
     * selection.
     */
    private int posFactory = 0;

    private ProgressDialog progress;
    private String userId;

    private Spinner sSpinner;

    private Menu program;

    /**
     * Current range bounds, read by both pickers and sent as startDate and endDate when a report
     * opens.
     */
    private Calendar minDate;
    private Calendar maxDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poultry);

        // The spinner must be bound before getOrg attaches its adapter.
        sSpinner = (Spinner) findViewById(R.id.spinFactory);

        font1 = Typeface.createFromAsset(getAssets(),"fonts/PSL244pro.otf");
        font2 = Typeface.createFromAsset(getAssets(), "fonts/PSL242pro.otf");

        // The launcher must supply orgList, program and user, because getOrg, setToolbar and
        // saveLogUser read them without checks.
        Bundle b = getIntent().getExtras();
        orgList = b.getParcelableArrayList("orgList");
        program = b.getParcelable("program");
        userId = b.getString("user");

        myLocale = getResources().getConfiguration().locale;

        // The formatter must exist before setRDay writes the initial dates into the fields.
        dateFormatter = Helper.getDateFormat(myLocale.getLanguage());

        getOrg();

        setRDay();

        setToolbar();

        Button btnView = (Button) findViewById(R.id.btnView);

        if (Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage()))
            btnView.setTypeface(font1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    public void settingLocale(){
        Locale.setDefault(myLocale);
        Configuration configuration = new Configuration();
        configuration.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(configuration,null);
    }

    private void setRDay(){
        minDate = Calendar.getInstance();
        maxDate = Calendar.getInstance();
        // Moves the start to day 1 of the current month, so the default range runs from the
        // month's start to now.
        minDate.set(Calendar.DATE, 1);

        fromDateEtxt = (EditText) findViewById(R.id.editStartDate);
        // TYPE_NULL stops the soft keyboard, which leaves the picker dialogs as the way to change
        // the date.
        fromDateEtxt.setInputType(InputType.TYPE_NULL);
        fromDateEtxt.setText(dateFormatter.format(minDate.getTime()));

        toDateEtxt = (EditText) findViewById(R.id.editEndDate);
        toDateEtxt.setInputType(InputType.TYPE_NULL);
        toDateEtxt.setText(dateFormatter.format(maxDate.getTime()));

        if (Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage()))
        {
            fromDateEtxt.setTypeface(font2);
            toDateEtxt.setTypeface(font2);
        }

        // Both dialogs read minDate and maxDate, so they are built only after both calendars
        // exist.
        setDateStart();
        setDateEnd();
    }

    /**
     * Builds the start picker opened on minDate, with maxDate as its upper limit. It is rebuilt on
     * every open so the limit follows the latest end date.
     */
    private void setDateStart(){
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar newDate = Calendar.getInstance();
                // Only year, month and day are set, so the new calendar keeps the current time of
                // day from getInstance.
                newDate.set(year, month, day);
                fromDateEtxt.setText(dateFormatter.format(newDate.getTime()));
                // Replaces minDate, so the next end-picker build uses this day as its lower limit.
                minDate = newDate;
            }
        }, minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DAY_OF_MONTH));

        DatePicker dp = fromDatePickerDialog.getDatePicker();
        // Example: if the end date is the 10th, no start date after the 10th can be chosen.
        dp.setMaxDate(maxDate.getTimeInMillis());
    }

    private void setDateEnd(){
        toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, month, day);
                toDateEtxt.setText(dateFormatter.format(newDate.getTime()));
                maxDate = newDate;
            }
        }, maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DAY_OF_MONTH));

        DatePicker dp = toDatePickerDialog.getDatePicker();
        // Mirrors the start picker: the end date cannot fall before the chosen start date.
        dp.setMinDate(minDate.getTimeInMillis());
    }

    /**
     * Rebuilds before showing so the dialog opens on the current minDate with the current maxDate
     * limit.
     */
    public void showDatePickerDialog(View view) {
        setDateStart();
        fromDatePickerDialog.show();
    }

    public void showDatePickerDialog2(View view) {
        setDateEnd();
        toDatePickerDialog.show();
    }

    /**
     * Assumes orgList has at least one entry, since posFactory defaults to 0.
     */
    public void nextPage(View view){
        Org org = orgList.get(posFactory);

        saveLogUser(org);
    }

    private void setToolbar(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        // Helper.setFontThai picks the title font from the menu name text.
        Helper.setFontThai(this, mTitle, program.getMenuName());
    }

    /**
     * Copies each organisation name into fList and binds it to the spinner through
     * MySpinnerAdapter. It then records the chosen position, which nextPage uses to index orgList.
     */
    public void getOrg(){
        for(int i=0; i<orgList.size(); i++){
            Org org = orgList.get(i);

            fList.add(org.getOrgName());
        }

        MySpinnerAdapter sAdapter = new MySpinnerAdapter(this, R.layout.spinner_item, fList);
        sSpinner.setAdapter(sAdapter);

        sSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {

                posFactory = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    // Escapes a value as a JSON string literal so it cannot alter the request structure
    private static String quote(String value) {
        // String.valueOf turns a null into the text null, so a missing value is sent as the string
        // "null" rather than breaking the JSON.
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * Shows a blocking progress dialog and posts the user, module, plant, program and device
     * details to the program's authentication service. The dialog is dismissed on failure, on a
     * parse error or once the result is read.
     */
    public void saveLogUser(final Org org){
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        String baseUrl = program.getAuthenService();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS).build();

        JSONObject json = null;
        try {
            String orgCode = org.getOrgCode();
            String moduleCode = program.getModuleCode();
            String programCode = program.getMenuCode();

            Setting setting = new Setting();
            String appVersion = setting.getAppVersion(this);
            String deviceModel = setting.getDeviceModel();
            String osVersion = setting.getOsVersion();

            // Every value goes through quote, so quotes or braces inside it stay inside its
            // string; org.json accepts the single-quoted keys.
            String userLog = "{'UserId':" + quote(userId) +", " +
                    "'ModuleCode':" + quote(moduleCode) + ", " +
                    "'PlantCode':" + quote(orgCode) + ", " +
                    "'ProgramCode':" + quote(programCode) + ", " +
                    "'AppVersion':" + quote(appVersion) + ", " +
                    "'DeviceModel':" + quote(deviceModel) + "," +
                    " 'OsVersion':" + quote(osVersion) + "}";

            // Wraps the log record under a userLog key, the shape the SaveOMSLogUser endpoint
            // receives.
            json = new JSONObject("{'userLog':" + userLog + "}");
        } catch (JSONException jsone){
            jsone.printStackTrace();
            Helper.alert(this, getString(R.string.error1));
        }

        RequestBody body = RequestBody.create(JSON, json.toString());

        Request request = new Request.Builder()
                .url(baseUrl + "/SaveOMSLogUser")
                .post(body)
                .build();

        // enqueue runs the call off the main thread, so the alerts and navigation below are posted
        // back with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(PoultryActivity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // When Helper.body yields null, this callback returns at once and leaves the
                // dialog as it is.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject result = new JSONObject(responseData);
                            // getBoolean throws JSONException when the key is missing or not a
                            // boolean, which lands in the catch below with an alert.
                            Boolean ok = result.getBoolean("SaveOMSLogUserResult");
                            progress.dismiss();

                            // A false result only closes the dialog; no message is shown and the
                            // user stays on this screen.
                            if (ok) {

                                // Dates are sent as compact digits; for example, March 5 becomes a
                                // string ending in 0305 after the four-digit year.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                                Intent intent;
                                // The menu code picks the report screen; a code matching none of
                                // the five cases opens nothing.
                                ProgramCode code = ProgramCode.forValue(program.getMenuCode());

                                switch (code) {
                                    case Poultry:
                                        intent = new Intent(PoultryActivity.this, FDEDMM06001Activity.class);
                                        intent.putExtra("org", org);
                                        intent.putExtra("startDate", dateFormat.format(minDate.getTime()));
                                        intent.putExtra("endDate", dateFormat.format(maxDate.getTime()));
                                        intent.putExtra("program", program);
                                        // Only the Poultry report also receives the user id.
                                        intent.putExtra("user", userId);
                                        startActivity(intent);
                                        break;

                                    case Yield:
                                        intent = new Intent(PoultryActivity.this, FDEDMM11001Activity.class);
                                        intent.putExtra("org", org);
                                        intent.putExtra("startDate", dateFormat.format(minDate.getTime()));
                                        intent.putExtra("endDate", dateFormat.format(maxDate.getTime()));
                                        intent.putExtra("program", program);
                                        startActivity(intent);
                                        break;

                                    case Freeze:
                                        intent = new Intent(PoultryActivity.this, FDEDMM12001Activity.class);
                                        intent.putExtra("org", org);
                                        intent.putExtra("startDate", dateFormat.format(minDate.getTime()));
                                        intent.putExtra("endDate", dateFormat.format(maxDate.getTime()));
                                        intent.putExtra("program", program);
                                        startActivity(intent);
                                        break;

                                    case Produce:
                                        intent = new Intent(PoultryActivity.this, FDEDMM27001Activity.class);
                                        intent.putExtra("org", org);
                                        intent.putExtra("startDate", dateFormat.format(minDate.getTime()));
                                        intent.putExtra("endDate", dateFormat.format(maxDate.getTime()));
                                        intent.putExtra("program", program);
                                        startActivity(intent);
                                        break;

                                    case Transfer:
                                        intent = new Intent(PoultryActivity.this, FDEDMM38001Activity.class);
                                        intent.putExtra("org", org);
                                        intent.putExtra("startDate", dateFormat.format(minDate.getTime()));
                                        intent.putExtra("endDate", dateFormat.format(maxDate.getTime()));
                                        intent.putExtra("program", program);
                                        startActivity(intent);
                                        break;
                                }
                            }

                        } catch (JSONException | IOException jsone){
                            progress.dismiss();
                            jsone.printStackTrace();
                            Helper.alert(PoultryActivity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

}
