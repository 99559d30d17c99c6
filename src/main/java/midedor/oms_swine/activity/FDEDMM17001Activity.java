/*
 * Lets the user choose a business-unit group and a start/end date, then opens a report screen
 * chosen by the program's menu code. onCreate fills the group spinner, sets the default dates and
 * the toolbar. The "view" button then runs nextPage, which calls getOrganizationBu.
 * getOrganizationBu fetches the organisations of the chosen group and hands them to saveLogUser.
 * saveLogUser posts a usage log and, on a true result, starts the Scrap, Degrade or Disease screen
 * with the orgs, the group and the dates. The spinner position, the two Calendar fields and the
 * progress dialog are shared across these steps. The dialog is shown by the first request and
 * dismissed by the second request's callbacks.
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
import midedor.oms_swine.model.BuGroup;
import midedor.oms_swine.model.Ldap;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FDEDMM17001Activity extends AppCompatActivity {
    private TextView mTitle;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private SimpleDateFormat dateFormatter;
    private Spinner sSpinner;
    private Toolbar mToolbar;
    private Locale myLocale;
    private String userId, appCode;
    private Menu program;
    private Ldap ldap;
    /**
     * Display names kept in the same order as buGroups, so a spinner position can be used directly
     * as an index into buGroups.
     */
    private ArrayList<String> fList = new ArrayList<>();
    /**
     * Chosen start and end dates. Both picker listeners overwrite them, each picker limits the
     * other through them, and saveLogUser formats them into the next screen's extras.
     */
    private Calendar minDate, maxDate;
    private ArrayList<BuGroup> buGroups = new ArrayList<>();
    /**
     * Index into buGroups. It starts at 0, so the first group is used if the spinner never reports
     * a selection.
     */
    private int posBusiness = 0;
    /**
     * Created and shown in getOrganizationBu. It stays on screen through the log request and is
     * dismissed by whichever callback finishes the sequence.
     */
    private ProgressDialog progress;
    private EditText fromDateEtxt, toDateEtxt;
    private Typeface font1, font2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm17001);

        sSpinner = (Spinner) findViewById(R.id.spinBusiness);
        // The fonts are applied only when the device language is in Helper.getLanguages().
        font1 = Typeface.createFromAsset(getAssets(),  "fonts/PSL244pro.otf");
        font2 = Typeface.createFromAsset(getAssets(),  "fonts/PSL242pro.otf");

        Bundle extra = getIntent().getExtras();
        buGroups = extra.getParcelableArrayList("buGroups");
        program = extra.getParcelable("program");
        userId = extra.getString("user");
        ldap = extra.getParcelable("ldap");
        appCode = extra.getString("appCode");

        myLocale = getResources().getConfiguration().locale;
        // The language-specific format is used only for the on-screen fields. The extras sent to
        // the next screen use fixed patterns.
        dateFormatter = Helper.getDateFormat(myLocale.getLanguage());

        // sSpinner and dateFormatter are assigned above because getBusiness and setRDay use them.
        getBusiness();
        setRDay();

        /*******************************************ActionBar****************************************************************************/
        setToolbar();

        Button btnView = (Button) findViewById(R.id.btnView);

        List<String> langExists = Arrays.asList(Helper.getLanguages());
        if (langExists.contains(myLocale.getLanguage())) {
            btnView.setTypeface(font1);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        settingLocale();
    }

    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    private void setRDay() {
        /***************************************Set Default Date*************************************************************************/
        minDate = Calendar.getInstance();
        maxDate = Calendar.getInstance();
        minDate.set(Calendar.DAY_OF_MONTH, 1);
        fromDateEtxt = (EditText) findViewById(R.id.editStartDate);
        // TYPE_NULL stops the soft keyboard, so these fields change only through the date picker
        // dialogs.
        fromDateEtxt.setInputType(InputType.TYPE_NULL);
        fromDateEtxt.setText(dateFormatter.format(minDate.getTime()));
        toDateEtxt = (EditText) findViewById(R.id.editEndDate);
        toDateEtxt.setInputType(InputType.TYPE_NULL);
        toDateEtxt.setText(dateFormatter.format(maxDate.getTime()));

        List<String> langExists = Arrays.asList(Helper.getLanguages());
        if (langExists.contains(myLocale.getLanguage())) {
            fromDateEtxt.setTypeface(font2);
            toDateEtxt.setTypeface(font2);
        }

        // Builds both dialogs with their initial bounds. The show methods rebuild them every time
        // anyway.
        setDateStart();
        setDateEnd();
    }

    private void setDateStart() {
        // Calendar.set(year, month, day) keeps the current time of day, so the stored date carries
        // the moment the user picked it.
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                fromDateEtxt.setText(dateFormatter.format(newDate.getTime()));
                minDate = newDate;
            }

        }, minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DATE));
        // Limits the start date to no later than the current end date, which keeps start on or
        // before end.
        fromDatePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
    }

    private void setDateEnd() {
        toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                toDateEtxt.setText(dateFormatter.format(newDate.getTime()));
                maxDate = newDate;
            }

        }, maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DATE));
        // Limits the end date to no earlier than the current start date.
        toDatePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
    }

    /**
     * Takes a View, the signature Android uses for layout click handlers. It rebuilds the dialog
     * first, so the dialog opens on the latest minDate and picks up any maxDate the end picker set
     * since.
     */
    public void showDatePickerDialog(View view) {
        setDateStart();
        fromDatePickerDialog.show();
    }

    /**
     * Same pattern as above for the end date. The dialog is rebuilt so it opens on maxDate and is
     * bounded by the latest minDate.
     */
    public void showDatePickerDialog2(View view) {
        setDateEnd();
        toDatePickerDialog.show();
    }

    /*********************************NextPage***************************************************************************************/
    public void nextPage(View view) {
        // Uses the group at the last selected spinner position. With an empty buGroups list, this
        // get throws IndexOutOfBoundsException.
        getOrganizationBu(buGroups.get(posBusiness));
    }

    private void setToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai(this, mTitle, program.getMenuName());
    }

    /**************************** Fill BusinessUnit Group Name spinner *********************************************************************************************************************************************/
    public void getBusiness() {
        // Copies descName from each group in index order, which keeps spinner positions aligned
        // with buGroups.
        for (int i = 0; i < buGroups.size(); i++) {
            BuGroup objPlant = buGroups.get(i);
            fList.add(objPlant.getDescName());
        }

        MySpinnerAdapter dataAdapter = new MySpinnerAdapter(this, R.layout.spinner_item, fList);
        sSpinner.setAdapter(dataAdapter);
        sSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                // Only records the position. No request is sent until nextPage runs, and
                // onNothingSelected leaves the previous value in place.
                posBusiness = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /*******************************CallAPI get List Organization UnitControl (BU)*******************************************************************************/
    private void getOrganizationBu(BuGroup objBu) {
        // A GET URL built from path segments in a fixed order: user id, app code, LDAP server and
        // BU group code. The segments are joined with "/" and not escaped.
        String URL = ldap.getAuthenService() + "/GetOrganizationListBU/" + userId + "/" + appCode + "/" + ldap.getLdapServer() + "/" + objBu.getBuGroup();
        // Shown before the asynchronous call. It is dismissed by this method's error or
        // empty-result paths, or later by saveLogUser.
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // A new client is built for each call, with a 120 s connect timeout and a 100 s read
        // timeout.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS).build();
        Request request = new Request.Builder()
                .url(URL)
                .build();

        // enqueue runs the request off the main thread, and OkHttp calls back on a background
        // thread. That is why the alerts and all response handling are posted with runOnUiThread.
        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM17001Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // When Helper.body returns null, this callback stops here and does not navigate or
                // call saveLogUser.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject subJson = new JSONObject(responseData);
                            JSONArray Jsonarray = subJson.getJSONArray("GetOrganizationListBUResult");

                            // An empty result array only dismisses the dialog. No message is shown
                            // and no screen is opened.
                            if (Jsonarray.length() > 0) {
                                ArrayList<Org> orgs = new ArrayList<Org>();
                                for (int i = 0; i < Jsonarray.length(); i++) {
                                    JSONObject objects = Jsonarray.getJSONObject(i);
                                    String orgCode = objects.getString("OrgCode");
                                    String orgNameEng = objects.getString("OrgNameEng");
                                    String orgNameLoc = objects.getString("OrgNameLoc");
                                    String shorNameEng = objects.getString("ShortNameEng");
                                    String shorNameLoc = objects.getString("ShortNameLoc");
                                    String urlName = objects.getString("UrlName");
                                    int seq = objects.getInt("Seq");
                                    String orgName;
                                    String shortName;

                                    // Display names follow the device language. "en" selects the
                                    // English names and any other language selects the local
                                    // names. For example, "th" gives OrgNameLoc and ShortNameLoc.
                                    if (myLocale.getLanguage().equals("en")) {
                                        orgName = orgNameEng;
                                        shortName = shorNameEng;
                                    } else {
                                        orgName = orgNameLoc;
                                        shortName = shorNameLoc;
                                    }

                                    Org objOrg = new Org(orgCode, orgNameEng, orgNameLoc, orgName, shorNameEng, shorNameLoc, shortName, urlName, seq);
                                    // Every org is tagged with the chosen group's description. The
                                    // stock screen shows this as its toolbar title when it is not
                                    // empty.
                                    objOrg.setBuGroupName(objBu.getDescName());
                                    orgs.add(objOrg);
                                }
                                // Called only after every element has parsed, so saveLogUser
                                // always receives at least one org.
                                saveLogUser(orgs, objBu);
                            } else {
                                progress.dismiss();
                            }
                        } catch (JSONException e) {
                            // One missing or mistyped key stops the whole list, and no orgs are
                            // passed on.
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM17001Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /*********************************************Save Log User**********************************************************************************/
    public void saveLogUser(ArrayList<Org> orgs, BuGroup objBu) {
        // The log goes to the program's authentication service, not to the LDAP service used for
        // the organisation list.
        String authenService = program.getAuthenService();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS).build();

        JSONObject json = null;
        try {
            // Only the first org's code is logged, under the "PlantCode" key. The caller's length
            // check guarantees this index exists.
            String OrgCode = orgs.get(0).getOrgCode();
            String ModuleCode = program.getModuleCode();
            String ProgramCode = program.getMenuCode();
            Setting setting = new Setting();
            String AppVersion = setting.getAppVersion(FDEDMM17001Activity.this);
            String DeviceModel = setting.getDeviceModel();
            String OsVersion = setting.getOsVersion();

            JSONObject userLog = new JSONObject();
            // String.valueOf turns a null value into the text "null", so each field is always
            // present in the log body.
            userLog.put("UserId", String.valueOf(userId));
            userLog.put("ModuleCode", String.valueOf(ModuleCode));
            userLog.put("PlantCode", String.valueOf(OrgCode));
            userLog.put("ProgramCode", String.valueOf(ProgramCode));
            userLog.put("AppVersion", String.valueOf(AppVersion));
            userLog.put("DeviceModel", String.valueOf(DeviceModel));
            userLog.put("OsVersion", String.valueOf(OsVersion));
            json = new JSONObject();
            json.put("userLog", userLog);
        } catch (JSONException e) {
            e.printStackTrace();
            Helper.alert(FDEDMM17001Activity.this, getString(R.string.error1));
        }

        // The body is {"userLog": {...}} with the seven fields above, sent as UTF-8 JSON.
        RequestBody body = RequestBody.create(JSON, json.toString());
        Request request = new Request.Builder().url(authenService + "/" + "SaveOMSLogUser").post(body).build();
        // Same threading as the earlier request: the callbacks run off the main thread and post UI
        // work with runOnUiThread.
        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM17001Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // When Helper.body returns null, the callback returns here and no screen is
                // opened.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject subJson = new JSONObject(responseData);
                            // The dialog is dismissed before the result is checked. A false result
                            // therefore leaves the user on this screen with no message.
                            Boolean result = subJson.getBoolean("SaveOMSLogUserResult");
                            progress.dismiss();

                            if (result) {
                                // Scrap and Degrade receive dates as yyyy-MM-dd. Disease receives
                                // them as yyyyMMdd, set by its own formatter below.
                                final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                // Maps the menu code to a ProgramCode constant. Any constant other
                                // than these three starts no activity.
                                switch (ProgramCode.forValue(program.getMenuCode())) {
                                    case Scrap:

                                        Intent intent = new Intent(FDEDMM17001Activity.this, FDEDMM17002Activity.class);
                                        intent.putParcelableArrayListExtra("orgsBu", orgs);
                                        intent.putExtra("buGroup", objBu);
                                        intent.putExtra("startDate", dateFormat.format(minDate.getTime()));
                                        intent.putExtra("endDate", dateFormat.format(maxDate.getTime()));
                                        intent.putExtra("program", program);
                                        intent.putExtra("user", userId);
                                        intent.putExtra("appCode", appCode);
                                        startActivity(intent);
                                        break;
                                    case Degrade:
                                        Intent intent1 = new Intent(FDEDMM17001Activity.this, FDEDMM18001Activity.class);
                                        intent1.putParcelableArrayListExtra("orgsBu", orgs);
                                        intent1.putExtra("buGroup", objBu);
                                        intent1.putExtra("startDate", dateFormat.format(minDate.getTime()));
                                        intent1.putExtra("endDate", dateFormat.format(maxDate.getTime()));
                                        intent1.putExtra("program", program);
                                        intent1.putExtra("user", userId);
                                        intent1.putExtra("appCode", appCode);
                                        startActivity(intent1);
                                        break;
                                    // Unlike the other two targets, the Disease screen is not
                                    // given the appCode extra.
                                    case Disease:
                                        final SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyyMMdd");
                                        Intent intent2 = new Intent(FDEDMM17001Activity.this, FDEDMM19001Activity.class);
                                        intent2.putParcelableArrayListExtra("orgsBu", orgs);
                                        intent2.putExtra("buGroup", objBu);
                                        intent2.putExtra("startDate", dateFormat2.format(minDate.getTime()));
                                        intent2.putExtra("endDate", dateFormat2.format(maxDate.getTime()));
                                        intent2.putExtra("program", program);
                                        intent2.putExtra("user", userId);
                                        startActivity(intent2);
                                        break;
                                }
                            }
                        } catch (JSONException | IOException e) {
                            // Any failure while reading the result dismisses the dialog and shows
                            // the generic error alert.
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM17001Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }
}
