/*
 * Shows the business-unit groups passed in by the launcher as a grid; tapping one fetches that
 * group's organizations, with the user, app code and LDAP server in the URL. A non-empty result is
 * passed to saveLogUser, which posts a usage log entry. On a true result it opens
 * FDEDMM15004Activity for a single organization or FDEDMM15002Activity to choose among several.
 * The progress dialog is created in getOrganizationBu and dismissed at the end of either request
 * or on an error, so the two calls run strictly in sequence for each tap.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM15001Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.BuGroup;
import midedor.oms_swine.model.Ldap;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Setting;

import java.io.IOException;
import java.util.ArrayList;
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

public class FDEDMM15001Activity extends AppCompatActivity {

    private Toolbar mToolbar;
    private Menu program;
    private Ldap ldap;
    /**
     * userId goes into both the organization URL and the log body; appCode is used only in the
     * URL.
     */
    private String userId,appCode;
    /**
     * The initial empty list is replaced by the extras list in onCreate; grid positions index
     * straight into it.
     */
    private ArrayList<BuGroup> buGroups = new ArrayList<>();
    private Locale myLocale;
    /**
     * Replaced on every tap and closed by whichever request finishes the chain.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_menu);

        myLocale = getResources().getConfiguration().locale;

        Bundle b = getIntent().getExtras();
        program = b.getParcelable("program");
        userId = b.getString("user");
        buGroups = b.getParcelableArrayList("buGroups");
        ldap = b.getParcelable("ldap");
        appCode = b.getString("appCode");

        setToolbar();
        setMenus();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    /**
     * Reapplies the captured locale to the application resources after a configuration change;
     * unlike a call to Locale.setDefault, it leaves the JVM default untouched.
     */
    public void settingLocale() {
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    private void setToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView mToolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(program.getMenuName());
        Helper.setFontThai(this, mToolbarTitle, program.getMenuName());
    }

    /**
     * orgsBu must be non-empty, since the first organization's code is sent as the plant code;
     * getOrganizationBu calls this only after checking the array length.
     */
    public void saveLogUser(final ArrayList<Org> orgsBu, final BuGroup buGroup) {

        String url  = program.getAuthenService()+"/SaveOMSLogUser";

        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();

        JSONObject queryJson = null;
        try {
            String plantCode = orgsBu.get(0).getOrgCode();
            String moduleCode = program.getModuleCode();
            String programCode = program.getMenuCode();

            Setting setting = new Setting();
            String app_version = setting.getAppVersion(FDEDMM15001Activity.this);
            String device_model = setting.getDeviceModel();
            String os_version = setting.getOsVersion();

            JSONObject postData = new JSONObject();
            // String.valueOf turns a null value into the text "null" rather than omitting the
            // field.
            postData.put("UserId", String.valueOf(userId));
            postData.put("ModuleCode", String.valueOf(moduleCode));
            postData.put("PlantCode", String.valueOf(plantCode));
            postData.put("ProgramCode", String.valueOf(programCode));
            postData.put("AppVersion", String.valueOf(app_version));
            postData.put("DeviceModel", String.valueOf(device_model));
            postData.put("OsVersion", String.valueOf(os_version));
            queryJson = new JSONObject();
            // The server expects the fields wrapped in a single "userLog" object.
            queryJson.put("userLog", postData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        okhttp3.RequestBody requestBody = RequestBody.create(JSON, queryJson.toString());

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // Navigation happens only after the server confirms the log entry; a false result just
        // closes the dialog and stays on this screen.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FDEDMM15001Activity.this.progress.dismiss();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                FDEDMM15001Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            // A missing or non-boolean result throws, and the catch below
                            // dismisses the dialog without an alert.
                            Boolean results = json.getBoolean("SaveOMSLogUserResult");
                            FDEDMM15001Activity.this.progress.dismiss();
                            if (results) {

                                // A single organization opens directly; several go through a selection screen
                                if (orgsBu.size() == 1) {
                                    Intent intent = new Intent(FDEDMM15001Activity.this, FDEDMM15004Activity.class);
                                    intent.putExtra("program", program);
                                    intent.putExtra("user", userId);
                                    intent.putExtra("org", (Parcelable) orgsBu.get(0));
                                    // Only the direct single-organization path sets dateEnabled.
                                    intent.putExtra("dateEnabled", true);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(FDEDMM15001Activity.this, FDEDMM15002Activity.class);
                                    intent.putExtra("program", program);
                                    intent.putExtra("user", userId);
                                    intent.putExtra("buGroup", buGroup);
                                    // The selection screen receives the whole organization list
                                    // and the tapped group.
                                    intent.putParcelableArrayListExtra("orgsBu", orgsBu);
                                    startActivity(intent);

                                }
                            }
                        } catch (JSONException e) {
                            FDEDMM15001Activity.this.progress.dismiss();
                        }
                    }
                });
            }
        });
    }

    private void setMenus() {
        FDEDMM15001Adapter adapter = new FDEDMM15001Adapter(this, R.layout.menu_cell, buGroups);
        GridView listView = (GridView) findViewById(R.id.lvMenu);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped grid position maps directly to the buGroups index, because the
                // adapter was built from the same list.
                BuGroup buGroup = buGroups.get(position);
                getOrganizationBu(buGroup);
            }
        });
    }

    private void getOrganizationBu(final BuGroup buGroup) {

        Setting setting = new Setting();
        // For example: <authen service>/GetOrganizationListBU/<user>/<app code>/<LDAP
        // server>/<group>; all parts are appended as they are.
        String serviceUrl = ldap.getAuthenService() + "/GetOrganizationListBU/" + userId + "/" + appCode + "/" + ldap.getLdapServer() + "/" + buGroup.getBuGroup();

        // A new dialog is created per tap and overwrites the field; saveLogUser dismisses this
        // same dialog later.
        progress = new ProgressDialog(FDEDMM15001Activity.this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(serviceUrl)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failure ends the chain: dismiss, then show the alert on the UI thread.
                FDEDMM15001Activity.this.progress.dismiss();
                e.printStackTrace();
                FDEDMM15001Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM15001Activity.this, getString(R.string.error1));

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                FDEDMM15001Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            JSONArray arrays = json.getJSONArray("GetOrganizationListBUResult");
                            // An empty organization list is treated as an error and alerted, so
                            // saveLogUser never sees an empty list.
                            if (arrays.length() > 0) {
                                ArrayList<Org> orgs = new ArrayList<>();
                                for (int i = 0; i < arrays.length(); i++) {
                                    JSONObject local = arrays.getJSONObject(i);
                                    String orgCode = local.getString("OrgCode");
                                    String nameEng = local.getString("OrgNameEng");
                                    String nameLoc = local.getString("OrgNameLoc");
                                    String shortNameEng = local.getString("ShortNameEng");
                                    String shortNameLoc = local.getString("ShortNameLoc");
                                    String urlName = local.getString("UrlName");
                                    int seq = local.getInt("Seq");

                                    // Language "en" picks the English full and short names,
                                    // otherwise the local ones; Org keeps both languages alongside
                                    // the chosen pair.
                                    String orgName = myLocale.getLanguage().equals("en") ? nameEng : nameLoc;
                                    String shortName = myLocale.getLanguage().equals("en") ? shortNameEng : shortNameLoc;

                                    Org getOrg = new Org(orgCode, nameEng, nameLoc, orgName, shortNameEng, shortNameLoc, shortName, urlName, seq);
                                    orgs.add(getOrg);
                                }
                                // The dialog stays showing here; saveLogUser's callback closes it.
                                saveLogUser(orgs,buGroup);

                            } else {
                                FDEDMM15001Activity.this.progress.dismiss();
                                Helper.alert(FDEDMM15001Activity.this, getString(R.string.error1));
                            }
                        } catch (JSONException e) {
                            FDEDMM15001Activity.this.progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM15001Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }
}
