/*
 * Lets the user pick an org and a date, logs the choice to the program's authentication service,
 * then opens the next screen that fits the program's menu code. The org list, program and user id
 * come in as intent extras. The spinner writes the chosen index into posFactory, and the date
 * picker writes the chosen date into c1; nextPage reads both. saveLogUser shows a progress dialog
 * and posts the log. On a true result it branches: Plan fetches a start-week date first,
 * LivestockTracking and Noti03 look up an application service first, and Estimate opens its screen
 * at once. Whichever callback ends the chain dismisses the shared dialog.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanActivity extends AppCompatActivity {
    private ProgressDialog progress;
    private Spinner sSpinner;
    private Toolbar mToolbar;
    /**
     * Holds the org names in the same order as orgList, so a spinner position indexes both lists.
     */
    private ArrayList<String> fList = new ArrayList<String>();
    private ArrayList<Org> orgList = new ArrayList<Org>();
    /**
     * Index of the selected spinner item. It starts at 0, which is the spinner's initial item, so
     * the first org is used if the selection never changes.
     */
    private int posFactory = 0;
    private EditText dateEtxt;
    private DatePickerDialog datePickerDialog;
    /**
     * Display format chosen from the device language and used only for the date field. Request
     * dates are always formatted separately as yyyyMMdd.
     */
    private SimpleDateFormat dateFormatter;
    private String userId;
    /**
     * Its menu code decides the date label, which screen follows a successful log, and whether
     * Estimate, Plan or logistics handling runs.
     */
    private Menu program;
    private Locale myLocale;
    /**
     * The currently chosen date. setRDay sets it to now and the picker replaces it. It is read
     * when each request or intent builds its yyyyMMdd startDate.
     */
    private Calendar c1;
    private Typeface font1, font2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan);

        // set spinner
        sSpinner = (Spinner) findViewById(R.id.spinFactory);

        // set font
        font1 = Typeface.createFromAsset(getAssets(), "fonts/PSL244pro.otf");
        font2 = Typeface.createFromAsset(getAssets(), "fonts/PSL242pro.otf");

        // get parcelable data
        Bundle bundle = getIntent().getExtras();
        // These keys must match the extras the launching activity puts. orgList replaces the empty
        // list created at field declaration.
        orgList = bundle.getParcelableArrayList("orgList");
        program = bundle.getParcelable("program");
        userId = bundle.getString("user");

        // set language
        myLocale = getResources().getConfiguration().locale;
        String lang = myLocale.getLanguage();
        // Must be set before setRDay, which formats today's date with it.
        dateFormatter = Helper.getDateFormat(lang);

        // button view
        Button btnView = findViewById(R.id.btnView);
        // The custom font is applied only when the current language is in Helper.getLanguages;
        // otherwise the layout's font stays.
        if (Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage())) {
            btnView.setTypeface(font1);
        }

        // set title date
        TextView dateTxt = findViewById(R.id.lblDate);
        // Estimate labels the field as a delivery date; every other menu code uses the generic
        // date label.
        if (program.getMenuCode().equals(ProgramCode.Estimate.toString())) {
            dateTxt.setText(getString(R.string.deliveryDate));
        } else {
            dateTxt.setText(getString(R.string.date));
        }

        // get org
        getOrg();
        // set date
        setRDay();
        setDateTimeField();

        // set toolbar
        setToolbar();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the locale captured in onCreate, so a configuration change does not switch the
        // app's resources to a different language.
        settingLocale();
    }

    public void settingLocale() {
        // Sets the JVM default locale and pushes a fresh Configuration holding only that locale
        // into the application resources.
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    private void setRDay() {
        // set current date
        c1 = Calendar.getInstance();
        dateEtxt = findViewById(R.id.editDate);
        if (Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage())) {
            dateEtxt.setTypeface(font2);
        }
        // TYPE_NULL keeps the soft keyboard from editing the text, so the shown date changes only
        // through the picker listener.
        dateEtxt.setInputType(InputType.TYPE_NULL);
        dateEtxt.setText(dateFormatter.format(c1.getTime()));
    }

    private void setDateTimeField() {
        // The dialog is built once, so it always opens at the date of activity creation, not at
        // the last picked date in c1.
        Calendar newCalendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // A fresh instance carries the current time of day; only year, month and day are
                // replaced. The picker's month is zero-based, which matches Calendar's.
                c1 = Calendar.getInstance();
                c1.set(year, monthOfYear, dayOfMonth);
                dateEtxt.setText(dateFormatter.format(c1.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The View argument is unused; it only gives the method the signature of a click handler.
     */
    public void showDatePickerDialog(View v) {
        datePickerDialog.show();
    }

    public void nextPage(View view) {
        // Assumes orgList has at least one entry, since posFactory defaults to 0.
        Org org = orgList.get(posFactory);
        saveLogUser(org);
    }

    private void setToolbar() {
        // Declare the toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Hides the action bar's own title so only the custom toolbar_title view shows the menu
        // name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        title.setText(program.getMenuName());
        Helper.setFontThai(this, title, program.getMenuName());
    }

    public void getOrg() {

        // Copies each org name in list order, so spinner position i shows orgList.get(i).
        for (int i = 0; i < orgList.size(); i++) {
            Org org = orgList.get(i);
            fList.add(org.getOrgName());
        }

        MySpinnerAdapter adapter = new MySpinnerAdapter(PlanActivity.this, R.layout.spinner_item, fList);
        sSpinner.setAdapter(adapter);
        sSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Only records the index; the org is looked up from it later in nextPage.
                posFactory = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Shows the progress dialog and sends one POST. The dialog stays up until a later callback in
     * the chain dismisses it, which may be in getStartWeekDate or getLogisticUrl.
     */
    public void saveLogUser(Org org) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
        // Base URL of the authentication service; the endpoint path is appended below.
        String authenService = program.getAuthenService();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObj = null;

        // All three timeouts are 120 seconds, longer than the 100-second read timeout used by the
        // follow-up requests.
        OkHttpClient client = new OkHttpClient.Builder().
                connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();

        try {
            // get value
            String plantCode = org.getOrgCode();
            String moduleCode = program.getModuleCode();
            String programCode = program.getMenuCode();

            Setting setting = new Setting();
            String appVersion = setting.getAppVersion(PlanActivity.this);
            String deviceModel = setting.getDeviceModel();
            String osVersion = setting.getOsVersion();

            // values are escaped by JSONObject rather than concatenated into the JSON text
            JSONObject object = new JSONObject();
            // String.valueOf on a null reference yields the text "null", so a missing value is
            // sent as that string rather than dropped from the object.
            object.put("UserId", String.valueOf(userId));
            object.put("ModuleCode", String.valueOf(moduleCode));
            object.put("PlantCode", String.valueOf(plantCode));
            object.put("ProgramCode", String.valueOf(programCode));
            object.put("AppVersion", String.valueOf(appVersion));
            object.put("DeviceModel", String.valueOf(deviceModel));
            object.put("OsVersion", String.valueOf(osVersion));
            JSONObject object2 = new JSONObject();
            // The body sent is {"userLog":{"UserId":...,"ModuleCode":...,...}}, with the seven
            // fields nested under a single key.
            object2.put("userLog", object);
            jsonObj = object2;
        } catch (JSONException e) {
            e.printStackTrace();
            Helper.alert(PlanActivity.this, getString(R.string.error1));
        }

        RequestBody body = RequestBody.create(JSON, jsonObj.toString());

        Request request = new Request.Builder().url(authenService + "/SaveOMSLogUser").post(body).build();
        // enqueue runs the call on OkHttp's background thread, so any view work or alert is posted
        // back with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure ends the chain here: the dialog is closed and an error alert
                // is shown instead of navigating.
                progress.dismiss();
                e.printStackTrace();
                PlanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // show alert
                        Helper.alert(PlanActivity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // When Helper.body yields null this callback returns without any further handling
                // of its own.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                PlanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject result = new JSONObject(responseData);
                            // The server answers with a boolean under SaveOMSLogUserResult. When
                            // it is false the dialog is dismissed and nothing else happens.
                            Boolean resultObj = result.getBoolean("SaveOMSLogUserResult");

                            progress.dismiss();
                            if (resultObj) {
                                // Menu codes other than Plan, LivestockTracking, Noti03 and
                                // Estimate fall through all branches, so only the dismiss above
                                // takes effect.
                                if (program.getMenuCode().equals(ProgramCode.Plan.toString())) {
                                    getStartWeekDate(org);
                                } else if (program.getMenuCode().equals(ProgramCode.LivestockTracking.toString()) ||
                                        program.getMenuCode().equals(ProgramCode.Noti03.toString())) {
                                    progress.dismiss();
                                    getLogisticUrl(org);
                                }
                                // estimate
                                else if (program.getMenuCode().equals(ProgramCode.Estimate.toString())) {
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                                    // c1 is read when the response arrives, so it reflects the
                                    // latest date picked, even one changed while the request was
                                    // pending.
                                    String startDate = dateFormat.format(c1.getTime());

                                    Intent intent = new Intent(PlanActivity.this, FDEDMM47001Activity.class);
                                    intent.putExtra("org", org);
                                    intent.putExtra("program", program);
                                    intent.putExtra("startDate", startDate);
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(PlanActivity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends a GET to the org's own service, passing the org code and the chosen date as path
     * segments. The returned GetStartWeekDateResult string is then handed to FDEDMM10001Activity
     * as startWeekDate. No write timeout is set because the request has no body.
     */
    public void getStartWeekDate(Org org ) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        // Eight-digit year, month, day form, which is the same format the Estimate branch uses for
        // its startDate.
        String startDate = dateFormat.format(c1.getTime());

        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).readTimeout(100, TimeUnit.SECONDS).build();
        Request request = new Request.Builder().url(org.getServiceUrl() + "/GetStartWeekDate/" + org.getOrgCode() + "/" + startDate).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                PlanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(PlanActivity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                PlanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Dismissing before parsing closes the dialog whether or not the JSON
                            // reads correctly.
                            progress.dismiss();
                            JSONObject result = new JSONObject(responseData);
                            // The value is passed on as-is; its format is whatever the service
                            // returns.
                            String startWeekDate = result.getString("GetStartWeekDateResult");

                            Intent intent = new Intent(PlanActivity.this, FDEDMM10001Activity.class);
                            intent.putExtra("org", org);
                            intent.putExtra("program", program);
                            intent.putExtra("startWeekDate", startWeekDate);
                            startActivity(intent);
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(PlanActivity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks the central service, which Setting supplies along with a logistic code, for the
     * application service bound to this org. It then opens the tracking or notification screen
     * with the first result, the org, the program and the chosen date.
     */
    public void getLogisticUrl(Org org) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        // startDate is taken from c1 before the request is sent, unlike the Estimate branch, which
        // reads c1 in the callback.
        String startDate = dateFormat.format(c1.getTime());

        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).readTimeout(100, TimeUnit.SECONDS).build();

        Setting setting = new Setting();
        String urlCenter = setting.getUrlCenter();
        String logisticCode = setting.getLogisticCode();

        // Path is /GetApplicationService/{orgCode}/{logisticCode}, both inserted as plain text.
        Request request = new Request.Builder().url(urlCenter + "/GetApplicationService/" + org.getOrgCode() + "/" + logisticCode).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                PlanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(PlanActivity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                PlanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.dismiss();
                            JSONObject result = new JSONObject(responseData);
                            JSONArray resultObj = result.getJSONArray("GetApplicationServiceResult");

                            // An empty result array leads to no navigation and no alert; the
                            // dialog has already been dismissed above.
                            if (resultObj.length() > 0) {
                                // Only the first entry is used, even when the service returns
                                // several.
                                JSONObject application = resultObj.getJSONObject(0);

                                String url = application.getString("UrlName");
                                String latitude = application.getString("Latitude");
                                String longitude = application.getString("Longitude");
                                // LiveBirdOrgCode is forwarded to both screens under the extra key
                                // refOrg.
                                String organize = application.getString("LiveBirdOrgCode");

                                // Only LivestockTracking and Noti03 reach this method, so the else
                                // branch handles Noti03. Only the tracking screen receives the
                                // destination latitude and longitude.
                                if (program.getMenuCode().equals(ProgramCode.LivestockTracking.toString())) {
                                    Intent intent = new Intent(PlanActivity.this, FDEDMM40001Activity.class);
                                    intent.putExtra("org", org);
                                    intent.putExtra("program", program);
                                    intent.putExtra("startDate", startDate);
                                    intent.putExtra("logisticUrl", url);
                                    // destination
                                    intent.putExtra("desLatitude", latitude);
                                    intent.putExtra("desLongitude", longitude);
                                    intent.putExtra("refOrg", organize);
                                    startActivity(intent);
                                } else {
                                    // The notification screen gets the same org, program, date,
                                    // URL and refOrg extras but no coordinates.
                                    Intent intent = new Intent(PlanActivity.this, FDOMSNOTI0301Activity.class);
                                    intent.putExtra("org", org);
                                    intent.putExtra("program", program);
                                    intent.putExtra("startDate", startDate);
                                    intent.putExtra("logisticUrl", url);
                                    intent.putExtra("refOrg", organize);
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            // A missing key or malformed JSON ends the chain with the same error
                            // alert used for network failures.
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(PlanActivity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }
}
