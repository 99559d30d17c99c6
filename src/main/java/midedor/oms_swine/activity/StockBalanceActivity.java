/*
 * Shows a spinner of organizations and, when the user confirms, logs the choice to a server and
 * opens the screen for the current program. onCreate reads the org lists, the program and the user
 * id from the intent, and getOrg fills the spinner; the selected position is kept in posFactory.
 * nextPage starts the network chain. For the Equipment program it first fetches an API token with
 * getApiToken, stores it in shared preferences and then calls saveLogUser. Other programs go
 * straight to saveLogUser, which picks the next activity by menu code; Accounting instead calls
 * loadAnalytic to fetch and sort stock rows first.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.MySpinnerAdapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Accounting;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.ProgramCode;
import midedor.oms_swine.model.Setting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All OkHttp callbacks below run on a background thread, so every alert, dialog and startActivity
 * call is posted back with runOnUiThread.
 */
public class StockBalanceActivity extends AppCompatActivity {

    private Spinner sSpinner;
    private Locale myLocale;
    private Menu program;
    /**
     * Spinner labels, filled by getOrg in the same order as the org list it read, so a spinner
     * position is also an index into that list.
     */
    private ArrayList<String> fList = new ArrayList<String>();
    private ArrayList<Org> orgList = new ArrayList<Org>();
    /**
     * Org list used instead of orgList when the program is Equipment, both for the spinner labels
     * and for the token request.
     */
    private ArrayList<Org> orgControlList = new ArrayList<Org>();
    private String userId;
    /**
     * Index of the selected spinner item; it starts at 0, so the first org is used until the
     * listener reports another position.
     */
    private int posFactory=0;

    /**
     * Shared between loadAnalytic and its callbacks so that each exit path can close the dialog it
     * opened.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_balance);

        sSpinner = findViewById(R.id.spinFactory);
        // Captured once here; settingLocale re-applies it, and loadAnalytic uses its language to
        // choose English or local product names.
        myLocale = this.getResources().getConfiguration().locale;
        // The starting intent must carry these extras, since getExtras is used without a null
        // check and program is dereferenced in getOrg and setToolbar.
        final Bundle extras = getIntent().getExtras();
        this.orgList = extras.getParcelableArrayList("orgList");
        this.program = extras.getParcelable("program");
        this.userId = extras.getString("user");
        this.orgControlList = extras.getParcelableArrayList("orgControl");

        final Typeface myfont = Typeface.createFromAsset(getAssets(), "fonts/PSL244pro.otf");
        String findLang = myLocale.getLanguage();
        Button btnView = findViewById(R.id.btnView);
        // The custom font is applied to the button only when the device language is one of those
        // returned by Helper.getLanguages.
        if (Arrays.asList(Helper.getLanguages()).contains(findLang)) {
            btnView.setTypeface(myfont);
        }

        // Both calls read program, so they must run after the extras above are loaded.
        getOrg();
        setToolbar();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the locale captured in onCreate, so a configuration change does not replace
        // it in the app's resources.
        settingLocale();
    }

    public void settingLocale() {
        Configuration conf = new Configuration();
        conf.setLocale(myLocale);
        // Updates the application context's resources, not just this activity's, so other screens
        // that read them see the same locale.
        getApplicationContext().getResources().updateConfiguration(conf, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void nextPage(View view) {
        // Uses the same list that getOrg chose for this menu code, so posFactory indexes the list
        // the spinner was built from.
        if (program.getMenuCode().equals(ProgramCode.Equipment.toString())) {
            //selected org is factory or farm for check MEANS organization type
            getApiToken(orgControlList.get(posFactory));
        }
        else {
            saveLogUser(orgList.get(posFactory));
        }
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is shown in the toolbar's own TextView instead, filled below with the
        // program's menu name.
        getSupportActionBar().setDisplayShowTitleEnabled(false); // disable title
        TextView tvTitleInToolbar = toolbar.findViewById(R.id.toolbar_title);
        tvTitleInToolbar.setText(program.getMenuName());
        Helper.setFontThai(this, tvTitleInToolbar, program.getMenuName());
    }

    public void getOrg() {
        // Same menu-code test as nextPage, so the spinner labels and the list nextPage reads stay
        // aligned.
        if (program.getMenuCode().equals(ProgramCode.Equipment.toString())) {
            for (int i = 0; i < orgControlList.size(); i++){
                Org mOrg = orgControlList.get(i);
                fList.add(mOrg.getOrgName());
            }
        }
        else {
            for (int i = 0; i < orgList.size(); i++){
                Org mOrg = orgList.get(i);
                fList.add(mOrg.getOrgName());
            }
        }

        final MySpinnerAdapter fArrayAdapter = new MySpinnerAdapter(this, R.layout.spinner_item, fList);
        sSpinner.setAdapter(fArrayAdapter);

        sSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Only records the position; no request starts until nextPage is called.
                posFactory = position;
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Posts a usage record for the chosen org and, only when the server answers true, navigates
     * on. The body has the shape {"userLog": {UserId, ModuleCode, PlantCode, ProgramCode,
     * AppVersion, DeviceModel, OsVersion}}.
     */
    public void saveLogUser(final Org org) {
        // The log goes to the program's authentication service, not the org's service URL; the
        // path /SaveOMSLogUser is appended below.
        String servicePath = this.program.getAuthenService();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        // Stays null only when building the JSON throws, and that path returns before the request
        // is built.
        JSONObject dataToSend= null;

        try {
            String plantCode = org.getOrgCode();
            String moduleCode = this.program.getModuleCode();
            String programCode = this.program.getMenuCode();
            Setting setting = new Setting();
            String appVs = setting.getAppVersion(this);
            String device = setting.getDeviceModel();
            String os = setting.getOsVersion();
            JSONObject data = new JSONObject();
            data.put("UserId", userId);
            data.put("ModuleCode", moduleCode);
            data.put("PlantCode", plantCode);
            data.put("ProgramCode", programCode);
            data.put("AppVersion", appVs);
            data.put("DeviceModel", device);
            data.put("OsVersion", os);
            dataToSend = new JSONObject();
            dataToSend.put("userLog", data);
        } catch (JSONException ex) {
            ex.printStackTrace();
            // Any failure while building the body ends the method with an alert, and no request is
            // sent.
            Helper.alert(StockBalanceActivity.this, getString(R.string.error1));
            return;
        }

        RequestBody body = RequestBody.create(JSON, dataToSend.toString());
        Request request = new Request.Builder()
                .url(servicePath + "/SaveOMSLogUser")
                .post(body)
                .build();
        // enqueue returns at once, so nextPage finishes before any of the navigation below
        // happens.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                StockBalanceActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Helper.alert(StockBalanceActivity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null body from Helper.body ends processing here, with no alert or navigation
                // in this method.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                StockBalanceActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject resultData = new JSONObject(responseData);
                            // A missing key throws JSONException and shows the error alert below;
                            // a false value leaves the user on this screen with no message.
                            Boolean result = resultData.getBoolean("SaveOMSLogUserResult");
                            if (result) {
                                // Each branch passes the same org and program extras to the next
                                // screen; a menu code that matches none of the branches does
                                // nothing after a successful log.
                                if (program.getMenuCode().equals(ProgramCode.StockBalance.toString())) {
                                    Intent i = new Intent(StockBalanceActivity.this, midedor.oms_swine.activity.FDEDMM03001Activity.class);
                                    i.putExtra("org", org);
                                    i.putExtra("program", program);
                                    startActivity(i);
                                }
                                else if (program.getMenuCode().equals(ProgramCode.Expire.toString())) {
                                    Intent i = new Intent(StockBalanceActivity.this, midedor.oms_swine.activity.FDEDMM07001Activity.class);
                                    i.putExtra("org", org);
                                    i.putExtra("program", program);
                                    startActivity(i);
                                }
                                else if (program.getMenuCode().equals(ProgramCode.PoultryPlan.toString())) {
                                    Intent i = new Intent(StockBalanceActivity.this, midedor.oms_swine.activity.FDEDMM08001Activity.class);
                                    i.putExtra("org", org);
                                    i.putExtra("program", program);
                                    startActivity(i);
                                }
                                else if (program.getMenuCode().equals(ProgramCode.Accounting.toString())) {
                                    // Accounting fetches its data first, and loadAnalytic opens
                                    // the next screen itself once the rows arrive.
                                    loadAnalytic(org);
                                }
                                else if (program.getMenuCode().equals(ProgramCode.StockBalanceShrimp.toString())) {
                                    Intent i = new Intent(StockBalanceActivity.this, midedor.oms_swine.activity.FDEDMM28001Activity.class);
                                    i.putExtra("org", org);
                                    i.putExtra("program", program);
                                    startActivity(i);
                                }
                                else if (program.getMenuCode().equals(ProgramCode.OrderShrimp.toString())) {
                                    Intent i = new Intent(StockBalanceActivity.this, midedor.oms_swine.activity.FDEDMM30001Activity.class);
                                    i.putExtra("org", org);
                                    i.putExtra("program", program);
                                    startActivity(i);
                                }
                                else if (program.getMenuCode().equals(ProgramCode.Equipment.toString())) {
                                    //must be done authentication process before open FDEDMM37001Activity

                                    Intent i = new Intent(StockBalanceActivity.this, midedor.oms_swine.activity.FDEDMM37001Activity.class);
                                    // Reached for Equipment only after getApiToken has stored the
                                    // token and called saveLogUser.
                                    i.putExtra("org", org);
                                    i.putExtra("program", program);
                                    startActivity(i);
                                }
                                else if(program.getMenuCode().equals(ProgramCode.WarehouseUtil.toString())) {
                                    Intent i = new Intent(StockBalanceActivity.this, midedor.oms_swine.activity.FDEDMM49001Activity.class);
                                    i.putExtra("org", org);
                                    i.putExtra("program", program);
                                    startActivity(i);
                                }
                                else if(program.getMenuCode().equals(ProgramCode.ShrimpStockAging.toString())) {
                                    Intent i = new Intent(StockBalanceActivity.this, midedor.oms_swine.activity.FDEDMM50001Activity.class);
                                    i.putExtra("org", org);
                                    i.putExtra("program", program);
                                    startActivity(i);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Helper.alert(StockBalanceActivity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Issues a GET to the org's own service URL with the plant code as the last path segment; for
     * a base URL B and plant P1 the request goes to B/FDEDMM1600Analytic01/P1. It turns each
     * returned row into an Accounting object and opens the next screen with the list.
     */
    private void loadAnalytic(final Org org_) {
        String serviceurl = org_.getServiceUrl();
        String plant = org_.getOrgCode();
        String url = serviceurl + "/FDEDMM1600Analytic01/" + plant;

        // The dialog is shown before the request is queued; the failure callback, the JSON error
        // handler and the parse path each dismiss it.
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        progress.show();

        // Unlike the other two clients, this one sets no write timeout, since the request is a GET
        // with no body.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                StockBalanceActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Helper.alert(StockBalanceActivity.this, getString(R.string.error1));
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                StockBalanceActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject resultDate = new JSONObject(responseData);
                            JSONArray data = resultDate.getJSONArray("FDEDMM1600Analytic01Result");
                            // Dismissed once the array has been read; if getJSONArray throws
                            // instead, the catch block below dismisses it.
                            progress.dismiss();

                            // An empty result closes the dialog and opens nothing, with no message
                            // to the user.
                            if (data.length() > 0) {
                                ArrayList<Accounting> accountings = new ArrayList<Accounting>();
                                for(int row = 0; row < data.length(); row++) {
                                    JSONObject dataItem = data.getJSONObject(row);
                                    String plantCode = dataItem.getString("PlantCode");
                                    String productCode = dataItem.getString("ProductCode");
                                    String productNameEng = dataItem.getString("ProductNameEng");
                                    String productNameLoc = dataItem.getString("ProductNameLoc");
                                    // getDouble and getString throw JSONException on a missing
                                    // field, which drops the whole list and shows the error alert.
                                    double wgh = dataItem.getDouble("StockWgh");
                                    String productGroup = dataItem.getString("ProductGroup");
                                    String productGroupNameEng = dataItem.getString("ProductGroupNameEng");
                                    String productGroupNameLoc = dataItem.getString("ProductGroupNameLoc");
                                    String category = dataItem.getString("ProductCategory");
                                    // Only the code FZ is rewritten, to F; every other category
                                    // value passes through unchanged.
                                    if (category.equals("FZ"))
                                        category = "F";

                                    String productName = productNameEng;
                                    String productGroupName = productGroupNameEng;
                                    // Any language other than English gets the local names; both
                                    // the English and the local names are still stored in each
                                    // Accounting.
                                    if (!myLocale.getLanguage().equals("en")) {
                                        productName = productNameLoc;
                                        productGroupName = productGroupNameLoc;
                                    }
                                    Accounting acc = new Accounting(plantCode, productCode, productNameEng, productNameLoc, productName, wgh, productGroup, productGroupNameEng, productGroupNameLoc, productGroupName, category);
                                    accountings.add(acc);
                                }
                                // heaviest stock first
                                Collections.sort(accountings, new Comparator<Accounting>() {
                                    public int compare(Accounting a, Accounting b)
                                    {
                                        // Passing b before a reverses the natural order, so
                                        // weights 5.0, 12.5 and 8.0 end up as 12.5, 8.0, 5.0.
                                        return Double.compare(b.getStockWgh(), a.getStockWgh());
                                    }
                                });
                                Intent i = new Intent(StockBalanceActivity.this, midedor.oms_swine.activity.FDEDMM16001Activity.class);
                                i.putExtra("org", org_);
                                i.putExtra("program", program);
                                // Passing the list as a parcelable array extra requires Accounting
                                // to be Parcelable.
                                i.putParcelableArrayListExtra("accountings", accountings);
                                startActivity(i);
                            }
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(StockBalanceActivity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the stored login details as a password grant to the org's /token endpoint and saves
     * the returned token before logging the visit. Each preference key that is missing is sent as
     * an empty string.
     */
    private void getApiToken(final Org org) {
        SharedPreferences pref = getSharedPreferences("userId", MODE_PRIVATE);
        String username = pref.getString("user", "");
        String password = pref.getString("password", "");
        String authenMode = pref.getString("authenMode", "");
        String ldapServer = pref.getString("ldapServer", "");

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();

        // Form-encoded rather than JSON, with grant_type fixed to password and the auth mode and
        // LDAP server passed along as extra fields.
        RequestBody formBody = new FormBody.Builder()
                .add("grant_type", "password")
                .add("username", username)
                .add("password", password)
                .add("authenMode", authenMode)
                .add("ldapServer", ldapServer)
                .build();
        Request request = new Request.Builder()
                .url(org.getServiceUrl()+ "/token")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                StockBalanceActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Helper.alert(StockBalanceActivity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                StockBalanceActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject result = new JSONObject(responseData);
                            // Both fields are required; if either is absent, the catch below
                            // alerts and saveLogUser is not called.
                            String accessToken = result.getString("access_token");
                            String tokenType = result.getString("token_type");

                            SharedPreferences pref = getSharedPreferences("userId", MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            // Stored as the token type, a space, then the token, so a token_type
                            // of bearer with access_token xyz is saved as "bearer xyz".
                            editor.putString("tokenApi", tokenType + " " + accessToken);
                            // commit writes synchronously, so the token is saved before
                            // saveLogUser runs on the next line.
                            editor.commit();

                            // Logging and navigation continue only after a token has been stored;
                            // on any error above the chain stops at the alert.
                            saveLogUser(org);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Helper.alert(StockBalanceActivity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }
}
