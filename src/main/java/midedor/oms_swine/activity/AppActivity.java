/*
 * Lets a signed-in user pick an application from a grid, then loads what the next screen needs
 * through a chain of network steps before opening MenuTabBarActivity. A grid tap, or a
 * notification launch flagged in shared preferences, calls getOrg. Its success callback calls
 * getOrgControlRoom, then loadMenu, then getConfig, then loadNoti, which ends in nextPage either
 * directly or after loadMenuNoti. Each step reads fields filled by earlier steps: orgList feeds
 * the control-room filter and the config request, and selectedAppCode drives the Firestore query,
 * the per-org menu requests and the extras. One ProgressDialog created in getOrg stays up across
 * the chain until an error path or nextPage dismisses it.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.AppAdapter;
import midedor.oms_swine.custom.DispatchGroup;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.dataHolder.MyDayMenuHolder;
import midedor.oms_swine.dataHolder.OrgHolder;
import midedor.oms_swine.model.Ldap;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.MenuNoti;
import midedor.oms_swine.model.MyDayMenu;
import midedor.oms_swine.model.OmsApplication;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.ProgramCode;
import midedor.oms_swine.model.Setting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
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

/**
 * Screen showing the user's applications as a grid. Tapping an application runs the org, menu,
 * config and notification loading chain for that application code.
 */
public class AppActivity extends AppCompatActivity {
    /**
     * Applications shown in the grid, taken from the "apps" extra in onCreate. Grid positions
     * index straight into this list.
     */
    private ArrayList<OmsApplication> applications = new ArrayList<>();
    private Toolbar mToolbar;
    /**
     * User id from the "user" extra. It becomes a path segment in the GetOrganizationLDAP,
     * GetAllMenu and GetAllMenuByOrg URLs, is sent as userID in the GetMyDayConfig body, and is
     * forwarded to the next screen.
     */
    private String userId = "";
    /**
     * Supplies the base service URL (getAuthenService) for every request in this class and the
     * LDAP server segment used by the two organization lookups.
     */
    private Ldap ldap;
    /**
     * Locale read once in onCreate. Its language picks the English or local text fields in every
     * parser, and settingLocale re-applies it.
     */
    private Locale myLocale;
    /**
     * Created fresh in each getOrg call and shared by the whole chain, so later steps dismiss the
     * dialog that getOrg showed.
     */
    private ProgressDialog progress;
    /**
     * Non-root menu entries whose ProgramExtension mentions MOBILE. Rebuilt by loadMenu and passed
     * on as the "menus" extra.
     */
    private ArrayList<Menu> menus = new ArrayList<>();
    /**
     * Root menu entries that have at least one matching child in menus. Rebuilt by loadMenu and
     * passed on as the "root" extra.
     */
    private ArrayList<Menu> root = new ArrayList<>();
    /**
     * Organizations the user may see for the selected application, in server order.
     * getOrgControlRoom uses this list to filter and re-sequence, and getConfig sends its codes.
     */
    private ArrayList<Org> orgList = new ArrayList<>();
    /**
     * Control-room organizations that also appear in orgList, sorted by the sequence copied from
     * orgList.
     */
    private ArrayList<Org> orgControlList = new ArrayList<>();
    /**
     * My Day configuration rows built by getConfig. nextPage hands them to MyDayMenuHolder rather
     * than putting them in the intent.
     */
    private ArrayList<MyDayMenu> myDayMenus = new ArrayList<>();
    /**
     * True when the launch came from a notification, as read from shared preferences in onCreate.
     * onStop clears it.
     */
    private boolean isNoti = false;
    /**
     * Org and program codes from the notification extras. They stay empty unless onCreate saw the
     * notification flag, and nextPage forwards them as they are.
     */
    private String orgCodeFromNoti = "";
    private String programCodeFromNoti = "";
    /**
     * Application code of the current chain, set on a grid tap or from the notification extras.
     * Later steps read this field instead of their own parameter.
     */
    private String selectedAppCode = "";
    /**
     * Notification menu entries collected by loadMenuNoti. loadNoti replaces it with a new list at
     * the start of each run, so entries from an earlier run are dropped.
     */
    private ArrayList<MenuNoti> menuNotis = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout and toolbar are set up before any view lookup, because setApplications and
        // setToolbar both call findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_menu);
        setToolbar();
        myLocale = getResources().getConfiguration().locale;
        Bundle bundle = getIntent().getExtras();
        // Extras are read without a null check, so this screen must be started with an intent
        // carrying "user", "ldap" and "apps".
        userId = bundle.getString("user");
        ldap = bundle.getParcelable("ldap");
        applications = bundle.getParcelableArrayList("apps");
        // The notification flag is kept in the "notificationCount" preferences under "notiStatus".
        // When it is false the notification extras are not read and the screen waits for a tap.
        SharedPreferences pref = getSharedPreferences("notificationCount", MODE_PRIVATE);
        isNoti = pref.getBoolean("notiStatus", false);
        if (isNoti) {
            selectedAppCode = bundle.getString("notiAppCode");
            orgCodeFromNoti = bundle.getString("notiOrgCode");
            programCodeFromNoti = bundle.getString("notiProgramCode");
            // A notification launch starts the loading chain at once for the notified application,
            // without waiting for a grid tap.
            getOrg(selectedAppCode);
        }
        // Binds the grid here as well as in onStart, so the adapter is built again on every start.
        setApplications();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the locale captured at creation after any configuration change, so resources
        // keep the language this screen started with.
        settingLocale();
    }

    @Override
    protected void onStop() {
        // Clears the notification flag when the screen leaves view. It is cleared only in memory;
        // the stored preference is not touched here.
        isNoti = false;
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilds the adapter on each return to the screen, so the grid reflects the current
        // applications list and locale.
        setApplications();
    }

    /**
     * Sets the JVM default locale and the application resources back to myLocale. Passing null
     * display metrics leaves the current metrics in place.
     */
    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    /**
     * Method for set toolbar
     */
    private void setToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The built-in title is hidden because the toolbar_title TextView inside the toolbar shows
        // the app name instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTitle = mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(R.string.app_full_name);
        Helper.setFontThai(this, mTitle, getResources().getString(R.string.app_full_name));
    }

    private void setApplications() {
        // The adapter gets the same list instance that onItemClick indexes, so list positions and
        // grid positions match.
        AppAdapter mAdapter = new AppAdapter(this, R.layout.app_cell, applications, myLocale);
        GridView mGridView = findViewById(R.id.lvMenu);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the tapped application code in selectedAppCode before the chain starts;
                // loadNoti, loadMenuNoti and nextPage read it later.
                OmsApplication item = applications.get(position);
                selectedAppCode = item.getApplicationCode();
                getOrg(item.getApplicationCode());
            }
        });
    }

    /**
     * First step of the chain: fetches the organizations the user may use for appCode, stores them
     * in orgList and OrgHolder, then hands off to getOrgControlRoom. An empty result shows error5
     * and ends the chain.
     */
    private void getOrg(String appCode) {
        progress = new ProgressDialog(AppActivity.this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        // Marks the dialog window as not touchable while the chain runs.
        progress.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        progress.show();
        Setting mSetting = new Setting();
        String url = ldap.getAuthenService();
        // Each step builds its own client. Here the limits are 120 seconds to connect and 100
        // seconds to read.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url + "/GetOrganizationLDAP/" + userId + "/" + appCode + "/" + ldap.getLdapServer())
                .build();

        client.newCall(request).enqueue(new Callback() {
            // Runs on an OkHttp thread. The dialog is dismissed there, and only the alert is
            // posted to the UI thread.
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Helper.alert(AppActivity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // When Helper.body yields null the callback stops here, and the dialog is not
                // dismissed on this path.
                final String res = Helper.body(call, response, this);
                if (res == null) {
                    return;
                }
                // Parsing moves to the UI thread, so orgList and the dialog are only touched
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject obj = new JSONObject(res);
                            JSONArray arr = obj.getJSONArray("GetOrganizationLDAPResult");
                            // The list is cleared before parsing, so a new tap replaces the
                            // organizations of the previous application instead of adding to them.
                            orgList.clear();
                            if (arr.length() > 0) {
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject object = arr.getJSONObject(i);
                                    String orgCode = object.getString("OrgCode");
                                    String orgNameE = object.getString("OrgNameEng");
                                    String orgNameL = object.getString("OrgNameLoc");
                                    String shortNameE = object.getString("ShortNameEng");
                                    String shortNameL = object.getString("ShortNameLoc");
                                    String url = object.getString("UrlName");
                                    // Seq is read with getInt. A missing or non-numeric value
                                    // throws JSONException, which the catch below turns into
                                    // error1.
                                    int seq = object.getInt("Seq");
                                    String buGroup = object.getString("BUGroup");
                                    String buGroupNameE = object.getString("BUGroupNameEng");
                                    String buGroupNameL = object.getString("BUGroupNameLoc");

                                    String name, shortName, buGroupName;
                                    // Any language other than "en" uses the local names, so "vi"
                                    // and "th" both get the Loc fields.
                                    if (myLocale.getLanguage().equals("en")) {//english
                                        name = orgNameE;
                                        shortName = shortNameE;
                                        buGroupName = buGroupNameE;
                                    } else {
                                        name = orgNameL;
                                        shortName = shortNameL;
                                        buGroupName = buGroupNameL;
                                    }
                                    Org org = new Org(orgCode, orgNameE, orgNameL, name, shortNameE, shortNameL, shortName, url, seq, buGroup, buGroupNameE, buGroupNameL, buGroupName);
                                    orgList.add(org);
                                }
                                OrgHolder orgHolder = OrgHolder.getInstance();
                                // OrgHolder receives the orgList field itself, which the next
                                // parse clears and refills.
                                orgHolder.setOrgs(orgList);
                                // The chain continues only when at least one organization came
                                // back, so later steps can rely on a non-empty orgList.
                                getOrgControlRoom(appCode, ldap);
                            } else {
                                progress.dismiss();
                                Helper.alert(AppActivity.this, getString(R.string.error5));
                            }
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(AppActivity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Second step: loads the control-room organization list for the LDAP server. It keeps only
     * organizations also in orgList, re-sequences them and sorts them, then always calls loadMenu,
     * even if none match.
     */
    private void getOrgControlRoom(String appCode, Ldap ldapK) {
        String url = ldapK.getAuthenService();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url + "/GetOrganizationListByCountry/OMS_CONTROLROOM/" + ldapK.getLdapServer())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Helper.alert(AppActivity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String res = Helper.body(call, response, this);
                if (res == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject obj = new JSONObject(res);
                            // Missing or malformed control-room data shows error1. In that case
                            // loadMenu is never called, and the dialog is dismissed on this
                            // path.
                            JSONArray arr = obj.getJSONArray("GetOrganizationListByCountryResult");
                            // The filtered list is rebuilt from scratch on each run.
                            orgControlList.clear();
                            if (arr.length() > 0) {
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject object = arr.getJSONObject(i);
                                    String orgCode = object.getString("OrgCode");
                                    String orgNameE = object.getString("OrgNameEng");
                                    String orgNameL = object.getString("OrgNameLoc");
                                    String shortNameE = object.getString("ShortNameEng");
                                    String shortNameL = object.getString("ShortNameLoc");
                                    String url = object.getString("UrlName");

                                    String name, shortName;
                                    if (myLocale.getLanguage().equals("en")) {//english
                                        name = orgNameE;
                                        shortName = shortNameE;
                                    } else {
                                        name = orgNameL;
                                        shortName = shortNameL;
                                    }
                                    // i + 1 is only a starting sequence. It is replaced below by
                                    // the seq of the matching entry in orgList, or the org is
                                    // dropped.
                                    Org org = new Org(orgCode, orgNameE, orgNameL, name, shortNameE, shortNameL, shortName, url, i + 1);
                                    // Matches by OrgCode against the user's organizations.
                                    // Example: a control-room list of X, Y, Z and an orgList of Y,
                                    // Z keeps only Y and Z.
                                    Optional<Org> result = orgList.stream().filter(it -> it.getOrgCode().equals(orgCode)).findFirst();
                                    if (result.isPresent()) {
                                        int seq = result.get().getSeq();
                                        org.setSeq(seq);
                                        // Only organizations the user already has reach
                                        // orgControlList, so its order follows the user's
                                        // sequence.
                                        orgControlList.add(org);
                                    }
                                }
                            }
                            // Ascending by seq. Example: seq 3 and seq 1 give 3 - 1 = 2, so the
                            // seq 1 org comes first.
                            Collections.sort(orgControlList, new Comparator<Org>() {
                                @Override
                                public int compare(Org org1, Org org2) {
                                    return org1.getSeq() - org2.getSeq();
                                }
                            });
                            // loadMenu runs after sorting. An empty array still goes through the
                            // sort and on to loadMenu.
                            loadMenu(appCode);
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(AppActivity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Third step: fetches every menu entry for the user and appCode, picks an icon for each,
     * splits ROOT entries from children, and keeps the roots that have children. Then it calls
     * getConfig.
     */
    private void loadMenu(String appCode) {
        String url = ldap.getAuthenService();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url + "/GetAllMenu/" + userId + "/" + appCode)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Helper.alert(AppActivity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String res = Helper.body(call, response, this);
                if (res == null) {
                    return;
                }
                AppActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject obj = new JSONObject(res);
                            JSONArray arr = obj.getJSONArray("GetAllMenuResult");
                            // Both lists are cleared before parsing, so a second run does not keep
                            // entries from the first.
                            menus.clear();
                            root.clear();
                            int menuIcon;
                            String description;
                            // Root entries are held apart until all children are known, because a
                            // root is kept only if some child matches it.
                            ArrayList<Menu> menusForRoot = new ArrayList<>();
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject object = arr.getJSONObject(i);
                                String programCode = object.getString("ProgramCode");
                                String moduleCode = object.getString("ModuleCode");
                                String subModuleCode = object.getString("SubModuleCode");
                                String subModulePath = object.getString("SubModulePath");
                                String ext = object.getString("ProgramExtension");
                                // ProgramCode.forValue maps the server code to the enum that picks
                                // the icon.
                                ProgramCode pCode = ProgramCode.forValue(programCode);
                                if (pCode == ProgramCode.Root) {
                                    // Root icons are chosen by SubModulePath. Any path not listed,
                                    // including an empty one, gets R.mipmap.ic_report0.
                                    switch (subModulePath) {
                                        case "PIG":
                                            menuIcon = R.drawable.ic_report1;
                                            break;
                                        case "CHICK":
                                            menuIcon = R.drawable.ic_root1;
                                            break;
                                        case "WAREHOUSE":
                                            menuIcon = R.drawable.ic_root2;
                                            break;
                                        case "SALE":
                                            menuIcon = R.drawable.ic_root3;
                                            break;
                                        case "PRODUCTION":
                                            menuIcon = R.drawable.ic_root4;
                                            break;
                                        case "USER":
                                            menuIcon = R.drawable.ic_report13;
                                            break;
                                        case "ANALYTIC":
                                            menuIcon = R.mipmap.ic_root5;
                                            break;
                                        case "SHRIMP":
                                            menuIcon = R.drawable.ic_report26;
                                            break;
                                        case "EQ":
                                            menuIcon = R.drawable.ic_report37;
                                            break;
                                        case "COST":
                                            menuIcon = R.mipmap.ic_report16;
                                            break;
                                        case "QualityManagement":
                                            menuIcon = R.drawable.ic_root7;
                                            break;
                                        default:
                                            menuIcon = R.mipmap.ic_report0;
                                            break;
                                    }
                                } else if (pCode == ProgramCode.Plan) {
                                    menuIcon = pCode.toImage();
                                    // Plan entries with an empty SubModulePath are given "8"
                                    // before the Menu is built, so the next screen never gets an
                                    // empty path for them.
                                    if (subModulePath.isEmpty()) {
                                        subModulePath = "8";
                                    }
                                } else {
                                    menuIcon = pCode.toImage();
                                }

                                if (myLocale.getLanguage().equals("en")) {//english
                                    description = object.getString("DescEng");
                                } else {
                                    description = object.getString("DescLoc");
                                }
                                Menu menu = new Menu(programCode, menuIcon, description, moduleCode, subModuleCode, subModulePath, ldap.getAuthenService());
                                // The split tests the raw string "ROOT", while the icon choice
                                // above tests the mapped enum.
                                if (programCode.equals("ROOT")) {
                                    menusForRoot.add(menu);
                                } else {
                                    // Children are kept only if ProgramExtension, uppercased,
                                    // contains MOBILE. Example: "Web,Mobile" becomes "WEB,MOBILE"
                                    // and is kept; "WEB" is dropped.
                                    if (ext.toUpperCase().contains("MOBILE"))
                                        menus.add(menu);
                                }
                            }

                            // Keep only root menus that have at least one child menu
                            for (Menu item : menusForRoot) {
                                // A root matches when a kept child's SubModuleCode starts with the
                                // root's SubModuleCode in its first two characters. Example: child
                                // "PG01" gives "PG", which matches a root with code "PG". Each
                                // child code must be at least two characters long.
                                Optional<Menu> r = AppActivity.this.menus.stream().filter(m -> m.getSubModuleCode().substring(0, 2).equals(item.getSubModuleCode())).findFirst();
                                if (r.isPresent()) {
                                    AppActivity.this.root.add(item);
                                }
                            }

                            // Called only after menus and root are complete, because nextPage
                            // later forwards both lists.
                            AppActivity.this.getConfig(appCode);

                        } catch (JSONException | IOException e) {
                            progress.dismiss();
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            e.printStackTrace();
                            Helper.alert(AppActivity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Fourth step: posts the user's organization codes, userId and appCode to GetMyDayConfig. It
     * builds myDayMenus with text in the right language, then calls loadNoti.
     */
    private void getConfig(String appCode) {
        String url = ldap.getAuthenService();
        final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
        // This client also sets a write timeout because it sends a body. All three limits are 120
        // seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();

        JSONObject postData = null;
        try {
            JSONArray codeList = new JSONArray();
            // Sends every organization code in orgList order. orgList is not empty here, since
            // getOrg continues the chain only when it has at least one entry.
            for (int i = 0; i < orgList.size(); i++) {
                codeList.put(orgList.get(i).getOrgCode());
            }
            Setting mSetting = new Setting();
            postData = new JSONObject();
            postData.put("ListOrgCode", codeList);
            postData.put("userID", userId);
            postData.put("applicationCode", appCode);
        } catch (JSONException e) {
            e.printStackTrace();
            Helper.alert(AppActivity.this, getString(R.string.error1));
        }

        // The body is posted as UTF-8 JSON, e.g.
        // {"ListOrgCode":["O1","O2"],"userID":"u1","applicationCode":"A1"}.
        RequestBody body = RequestBody.create(MEDIA_TYPE, postData.toString());
        Request request = new Request.Builder()
                .url(url + "/GetMyDayConfig")
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {

            // Unlike the earlier steps, this failure path dismisses the dialog without clearing
            // the window touch flag.
            @Override
            public void onFailure(final Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Helper.alert(AppActivity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String res = Helper.body(call, response, this);
                if (res == null) {
                    return;
                }
                AppActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        String description;
                        String plantCode, programCode, pageType, descEng, descLoc, status;
                        int seq;
                        try {
                            JSONObject obj = new JSONObject(res);
                            JSONArray arr = obj.getJSONArray("GetMyDayConfigResult");
                            // Cleared before refilling, so the holder set in nextPage gets only
                            // this run's rows.
                            myDayMenus.clear();
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject object = arr.getJSONObject(i);
                                plantCode = object.getString("PlantCode");
                                programCode = object.getString("ProgramCode");
                                descEng = object.getString("DescEng");
                                descLoc = object.getString("DescLoc");
                                pageType = object.getString("PageType");
                                seq = object.getInt("Seq");
                                status = object.getString("Status");

                                // For Vietnamese, the listed program codes take their local text
                                // from string resources instead of DescLoc. Unlisted codes keep
                                // the server's DescLoc.
                                if (myLocale.getLanguage().equals("vi")) {
                                    switch (programCode) {
                                        case "FDEDMM0100":
                                            descLoc = getString(R.string.fdedmm0100_name);
                                            break;
                                        case "FDEDMM0200":
                                            descLoc = getString(R.string.fdedmm0200_name);
                                            break;
                                        case "FDEDMM0300":
                                            descLoc = getString(R.string.fdedmm0300_name);
                                            break;
                                        case "FDEDMM0500":
                                            descLoc = getString(R.string.fdedmm0500_name);
                                            break;
                                        case "FDEDMM0600":
                                            descLoc = getString(R.string.fdedmm0600_name);
                                            break;
                                        case "FDEDMM1100":
                                            descLoc = getString(R.string.fdedmm1100_name);
                                            break;
                                        case "FDEDMM1200":
                                            descLoc = getString(R.string.fdedmm1200_name);
                                            break;
                                        case "FDEDMM1400":
                                            descLoc = getString(R.string.fdedmm1400_name);
                                            break;
                                        case "FDEDMM2300":
                                            descLoc = getString(R.string.fdedmm2300_name);
                                            break;
                                        case "FDEDMM2400":
                                            descLoc = getString(R.string.fdedmm2400_name);
                                            break;
                                        case "FDEDMM2600":
                                            descLoc = getString(R.string.fdedmm2600_name);
                                            break;
                                        case "FDEDMM2700":
                                            descLoc = getString(R.string.fdedmm2700_name);
                                            break;
                                        case "FDEDMM2800":
                                            descLoc = getString(R.string.fdedmm2800_name);
                                            break;
                                        case "FDEDMM2900":
                                            descLoc = getString(R.string.fdedmm2900_name);
                                            break;
                                    }
                                }


                                // Runs after the Vietnamese override, so a "vi" user sees the
                                // resource text as the description. Languages other than "en" and
                                // "vi" use DescLoc unchanged.
                                if (myLocale.getLanguage().equals("en")) {//english
                                    description = descEng;
                                } else {
                                    description = descLoc;
                                }
                                MyDayMenu myDayMenu = new MyDayMenu(plantCode, programCode, descEng, descLoc, description, pageType, status, seq);
                                AppActivity.this.myDayMenus.add(myDayMenu);
                            }
                            // Moves to the notification lookup only after the whole config array
                            // parsed. A JSONException ends the chain with error1 instead.
                            AppActivity.this.loadNoti();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(AppActivity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Fifth step: queries the Firestore "notification" collection for documents with the selected
     * appCode. It turns each document with an orgCode into a MenuNoti, then calls loadMenuNoti for
     * them or goes straight to nextPage.
     */
    private void loadNoti() {
        List<MenuNoti> menuList;
        try {
            // A new list per run, so notification entries never carry over from an earlier
            // application.
            menuNotis = new ArrayList<>();
            menuList = new ArrayList<>();
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            CollectionReference docRef = db.collection("notification");// Query for Notification
            docRef
                    .whereEqualTo("appCode", selectedAppCode)
                    .get()
                    .addOnSuccessListener(queryDocumentSnapshots -> {
                        List<DocumentSnapshot> docs = queryDocumentSnapshots.getDocuments();
                        for (int i = 0; i < docs.size(); i++) {
                            DocumentSnapshot snap = docs.get(i);
                            // Documents without orgCode are skipped, since the per-org menu
                            // request needs that code.
                            if (snap.get("orgCode") != null) {
                                String orgCode = snap.getString("orgCode");
                                // programList is cast without a type check and may be null.
                                // containsName treats a null list as matching nothing.
                                List<String> programList = (List<String>) snap.get("programList");
                                MenuNoti menuNoti = new MenuNoti(selectedAppCode, orgCode, programList);
                                menuList.add(menuNoti);
                            }
                        }
                        if (menuList.size() > 0) {
                            loadMenuNoti(menuList);
                        } else {
                            // With no usable documents, no per-org requests are made and
                            // navigation goes ahead at once.
                            nextPage();
                        }
                    })
                    .addOnFailureListener(e -> nextPage());
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions thrown while setting up the query are handled the same way as a query
            // failure: the screen still moves on.
            nextPage();
        }
    }

    /**
     * Sixth step: for each notification document, fetches that org's menu entries and keeps those
     * whose program code is in the document's programList. The DispatchGroup is given nextPage to
     * run through notify.
     */
    private void loadMenuNoti(List<MenuNoti> menuList) {
        DispatchGroup group = new DispatchGroup();
        for (int i = 0; i < menuList.size(); i++) {
            // enter is called before each request is sent, and leave on the failure path and after
            // parsing, so each request is counted once.
            group.enter();
            MenuNoti menuNoti = menuList.get(i);

            String url = ldap.getAuthenService();
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(100, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url(url + "/GetAllMenuByOrg/" + menuNoti.getOrgCode() + "/" + userId + "/" + selectedAppCode)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    // A failed request still leaves the group, so one org's error does not stop
                    // the others from being counted.
                    group.leave();
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    final String res = Helper.body(call, response, this);
                    if (res == null) {
                        return;
                    }
                    // Results from several orgs are added to menuNotis on the UI thread, one
                    // response at a time.
                    AppActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject obj = new JSONObject(res);
                                JSONArray arr = obj.getJSONArray("GetAllMenuByOrgResult");
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject object = arr.getJSONObject(i);
                                    String programCode = object.getString("ProgramCode");
                                    String descE = object.getString("DescEng");
                                    String descL = object.getString("DescLoc");
                                    String desc;
                                    if (myLocale.getLanguage().equals("en")) {//english
                                        desc = descE;
                                    } else {
                                        desc = descL;
                                    }

                                    List<String> allowedPrograms = menuNoti.getProgramList();
                                    // Filters the server's menu list by the notification's program
                                    // list. Example: programList ["P1","P2"] and server codes P1
                                    // and P3 add only P1.
                                    if (containsName(allowedPrograms, programCode)) {
                                        MenuNoti item = new MenuNoti(selectedAppCode, menuNoti.getOrgCode(), programCode, desc);
                                        menuNotis.add(item);
                                    }
                                }
                                // leave comes after all entries of this org are added, so the
                                // group's count reflects completed orgs.
                                group.leave();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                group.leave();
                            }
                        }
                    });
                }
            });
        }
        // nextPage is registered only after every request in the loop has entered the group.
        group.notify(new Runnable() {
            @Override
            public void run() {
                nextPage();
            }
        });
    }

    /**
     * Returns true when any element equals name. A null list gives false and an empty list gives
     * false. A null element would throw from equals.
     */
    public boolean containsName(final List<String> list, final String name) {
        return list != null && list.stream().filter(o -> o.equals(name)).findFirst().isPresent();
    }

    /**
     * Last step: dismisses the dialog, publishes myDayMenus through MyDayMenuHolder, and starts
     * MenuTabBarActivity with the collected lists and codes. This activity is not finished, so
     * back navigation returns to the grid.
     */
    private void nextPage() {
        progress.dismiss();
        MyDayMenuHolder menuHolder = MyDayMenuHolder.getInstance();
        // My Day rows go through the singleton holder, not the intent, so the next screen must
        // read them from MyDayMenuHolder.
        menuHolder.setMyDayMenus(myDayMenus);
        Intent intent = new Intent(this, MenuTabBarActivity.class);
        intent.putExtra("user", userId);
        intent.putParcelableArrayListExtra("menus", menus);
        intent.putParcelableArrayListExtra("root", root);
        intent.putExtra("ldap", ldap);
        // selectedAppCode is the code of the last chain that reached this point.
        intent.putExtra("appCode", selectedAppCode);
        // These notification codes are empty strings unless onCreate saw the notification flag.
        intent.putExtra("notiOrgCode", orgCodeFromNoti);
        intent.putExtra("notiProgramCode", programCodeFromNoti);
        intent.putParcelableArrayListExtra("orgControl", orgControlList);
        intent.putParcelableArrayListExtra("menuNotis", menuNotis);
        startActivity(intent);
    }
}
