/*
 * Shows the child items of one parent menu in a grid and sends each tap to the matching report
 * screen, sometimes after one or more HTTP calls. onCreate reads the user, menu list, parent menu,
 * LDAP details, app code and controlled organisations from the launching Intent and takes the
 * organisation list from OrgHolder. setMenus then keeps the parent's children. If those include
 * the user-log program, the grid shows a per-country summary built by loadService and
 * getCountryList; otherwise each tap goes through a switch on ProgramCode. Requests run on OkHttp
 * worker threads and switch back with runOnUiThread before touching views, and every loader reuses
 * the single progress field for its spinner.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import midedor.oms_swine.adapter.CountryAdapter;
import midedor.oms_swine.adapter.MenuAdapter;
import midedor.oms_swine.custom.DispatchGroup;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.dataHolder.OrgHolder;
import midedor.oms_swine.model.Accounting;
import midedor.oms_swine.model.BuGroup;
import midedor.oms_swine.model.Ldap;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.ProgramCode;
import midedor.oms_swine.model.Setting;
import midedor.oms_swine.model.UserLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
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
 * Keeps no saved state of its own: everything is rebuilt from the Intent extras whenever onCreate
 * runs, so a recreated instance repeats the same filtering and, in user-log mode, the same network
 * calls.
 */
public class SubMenuActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    /**
     * Menus from the Intent whose two-character sub-module prefix equals the parent's. Grid
     * positions index this list directly, so its contents and order must match the list given to
     * whichever adapter is attached.
     */
    private ArrayList<Menu> subMenus = new ArrayList<>();
    /**
     * Organisations shared through the OrgHolder singleton rather than passed in the Intent.
     * Several branches check whether it holds exactly one entry, and skip the organisation chooser
     * when it does.
     */
    private ArrayList<Org> orgList = new ArrayList<>();
    /**
     * Login id forwarded to child screens and sent in the usage log. onCreate replaces the empty
     * default with the "user" extra.
     */
    private String userId = "";
    /**
     * Parent menu. Its name becomes the toolbar title, and its sub-module code is the key that
     * setMenus compares each item's prefix against.
     */
    private Menu root;
    private ArrayList<UserLog> userLogs = new ArrayList<>();
    /**
     * Supplies the authentication service base URL and the LDAP server that getUserBuGroup and
     * getOrganizationBu put into their request paths. It is also forwarded to the business-unit
     * screens.
     */
    private Ldap ldap;
    /**
     * Application code used in the user-log and business-unit URL paths and passed on to several
     * child screens.
     */
    private String appCode;
    private List<String> services = new ArrayList<>();
    /**
     * Spinner shared by every loader. Each loader overwrites this field with a new dialog, so a
     * callback dismisses whichever dialog was created most recently.
     */
    private ProgressDialog progress;
    /**
     * Locale captured once at creation. It decides between English and local descriptions in every
     * parsed response, and settingLocale reapplies it after configuration changes.
     */
    private Locale myLocale;
    /**
     * Organisations passed in under "orgControl". The Equipment branch counts this list instead of
     * orgList, and the multi-organisation branches forward it to StockBalanceActivity.
     */
    private ArrayList<Org> orgControlList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_menu);
        //config
        myLocale = getResources().getConfiguration().locale;
        // getExtras is used without a null check, so the launching Intent must carry these extras;
        // getString and getParcelable return null for keys that are absent.
        Bundle bundle = getIntent().getExtras();
        userId = bundle.getString("user");
        ArrayList<Menu> menus = bundle.getParcelableArrayList("menus");
        root = bundle.getParcelable("root");
        orgList = OrgHolder.getInstance().getOrgs();
        ldap = bundle.getParcelable("ldap");
        appCode = bundle.getString("appCode");
        orgControlList = bundle.getParcelableArrayList("orgControl");

        // setToolbar reads root and setMenus reads root, orgList and the other fields, so both
        // calls must come after the extras are read.
        setToolbar();
        setMenus(menus);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the locale captured at creation after every configuration change delivered to
        // this activity, so resource strings keep the language that was active at launch.
        settingLocale();
    }

    public void settingLocale() {
        // Only the locale is set on this fresh Configuration before it is pushed into the
        // application context's resources. Views already created keep the text they were given.
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    private void setToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);
        // The built-in title is hidden because the custom toolbar_title TextView shows the parent
        // menu's name instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // title
        TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);

        toolbarTitle.setText(root.getMenuName());
        // Helper.setFontThai receives the same text that was just set on the view; how it changes
        // the view is defined in Helper.
        Helper.setFontThai(this, toolbarTitle, root.getMenuName());
    }

    /**
     * Posts one usage record for the chosen organisation and program to the program's own
     * authentication service. Only when the server answers SaveOMSLogUserResult true does it open
     * the report screen for that program. It is called directly by the single-organisation
     * branches and by getApiToken once the token is stored. Programs missing from the inner switch
     * are logged but open nothing.
     */
    public void saveLogUser(final Org org, final Menu program, final String userId) {

        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // The base URL comes from the Menu itself, so different programs can log to different
        // services; the path /SaveOMSLogUser is appended below.
        String authenService = program.getAuthenService();
        //Setup Client
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // A new client is built for each call, with 120-second connect, write and read timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        JSONObject objUser = null;
        try {
            String org_code = org.getOrgCode();
            String moduleCode = program.getModuleCode();
            String programCode = program.getMenuCode();

            Setting setting = new Setting();

            // Every value passes through String.valueOf, so a null getter result is sent as the
            // text null instead of leaving the key out.
            JSONObject userLog = new JSONObject();
            userLog.put("UserId", String.valueOf(userId));
            userLog.put("ModuleCode", String.valueOf(moduleCode));
            userLog.put("PlantCode", String.valueOf(org_code));
            userLog.put("ProgramCode", String.valueOf(programCode));
            userLog.put("AppVersion", String.valueOf(setting.getAppVersion(this)));
            userLog.put("DeviceModel", String.valueOf(setting.getDeviceModel()));
            userLog.put("OsVersion", String.valueOf(setting.getOsVersion()));
            objUser = new JSONObject();
            // The record is nested under the key "userLog", so the posted body has the form
            // {"userLog": {...}}.
            objUser.put("userLog", userLog);
        } catch (JSONException e) {
            e.printStackTrace();
            objUser = null;
        }

        RequestBody JsonObj = RequestBody.create(JSON, objUser.toString());

        // The JSON is sent as a POST body with a UTF-8 JSON media type.
        Request request = new Request.Builder()
                .url(authenService + "/SaveOMSLogUser")
                .post(JsonObj)
                .build();

        // enqueue returns at once. Both callbacks run on an OkHttp worker thread, which is why UI
        // work inside them goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                SubMenuActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure shows the generic error1 message, and the user stays
                        // on this menu.
                        Helper.alert(SubMenuActivity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Helper.body turns the response into text. When it returns null the callback ends
                // here with no further UI work.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }


                // Parsing and navigation run on the main thread because they dismiss the dialog
                // and start activities.
                SubMenuActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            // getBoolean throws JSONException when the key is missing or not a
                            // boolean, which leads to the alert in the catch below.
                            Boolean result = json.getBoolean("SaveOMSLogUserResult");
                            progress.dismiss();
                            // A false result only closes the spinner: no screen opens and no
                            // message is shown.
                            if(result){
                                // ProgramCode.forValue maps the menu code to an enum constant. It
                                // declares IOException, which the second catch handles.
                                ProgramCode code = ProgramCode.forValue(program.getMenuCode());
                                switch (code) {
                                    case StockBalance:
                                        // Each launched screen receives the same two extras, org
                                        // and program. Accounting is the exception because its
                                        // screen needs data that loadAnalytic fetches first.
                                        Intent i = new Intent(SubMenuActivity.this, FDEDMM03001Activity.class);
                                        i.putExtra("org", org);
                                        i.putExtra("program", program);
                                        startActivity(i);
                                        break;
                                    case Expire:
                                        Intent ii = new Intent(SubMenuActivity.this, FDEDMM07001Activity.class);
                                        ii.putExtra("org", org);
                                        ii.putExtra("program", program);
                                        startActivity(ii);
                                        break;
                                    case PoultryPlan:
                                        Intent ia = new Intent(SubMenuActivity.this, FDEDMM08001Activity.class);
                                        ia.putExtra("org", org);
                                        ia.putExtra("program", program);
                                        startActivity(ia);
                                        break;
                                    case Accounting:
                                        // The Accounting screen needs the analytic stock list
                                        // before it opens, so the chain continues in loadAnalytic
                                        // with the same organisation and program.
                                        loadAnalytic(org, program);
                                        break;
                                    case StockBalanceShrimp:
                                        Intent iii = new Intent(SubMenuActivity.this, FDEDMM28001Activity.class);
                                        iii.putExtra("org", org);
                                        iii.putExtra("program", program);
                                        startActivity(iii);
                                        break;
                                    case OrderShrimp:
                                        Intent iiii = new Intent(SubMenuActivity.this, FDEDMM30001Activity.class);
                                        iiii.putExtra("org", org);
                                        iiii.putExtra("program", program);
                                        startActivity(iiii);
                                        break;
                                    case Equipment:
                                        Intent iiiii = new Intent(SubMenuActivity.this, FDEDMM37001Activity.class);
                                        iiiii.putExtra("org", org);
                                        iiiii.putExtra("program", program);
                                        startActivity(iiiii);
                                        break;
                                    case WarehouseUtil:
                                        Intent iiiiii = new Intent(SubMenuActivity.this, FDEDMM49001Activity.class);
                                        iiiiii.putExtra("org", org);
                                        iiiiii.putExtra("program", program);
                                        startActivity(iiiiii);
                                        break;
                                    case ShrimpStockAging:
                                        Intent i7 = new Intent(SubMenuActivity.this, FDEDMM50001Activity.class);
                                        i7.putExtra("org", org);
                                        i7.putExtra("program", program);
                                        startActivity(i7);
                                        break;
                                    default:
                                        break;
                                }
                            }

                        } catch (JSONException e) {
                            // Malformed JSON or a missing result key dismisses the spinner and
                            // shows the generic error.
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(SubMenuActivity.this, getString(R.string.error1));
                        } catch (IOException e) {

                            e.printStackTrace();
                            progress.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * Keeps the items under the parent, then either hands off to the country summary or wires the
     * plain menu grid whose taps branch on ProgramCode. For example, with a root sub-module code
     * of "03", an item coded "0305" is kept and one coded "0401" is dropped.
     */
    private void setMenus(final ArrayList<Menu> menus) {
        Boolean checkUserLog = false;
        for (int i = 0; i < menus.size(); i++) {
            Menu menu = menus.get(i);
            // Only the first two characters are compared, so every deeper code under the parent
            // matches. A code shorter than two characters makes substring throw
            // StringIndexOutOfBoundsException.
            String subModuleCode = menu.getSubModuleCode().substring(0, 2);
            if (subModuleCode.equals(root.getSubModuleCode())) {
                subMenus.add(menu);

                // ProgramCode.UserLog is compared by its toString form against the raw menu code.
                if (menu.getMenuCode().equals(ProgramCode.UserLog.toString())) {
                    checkUserLog = true;
                }
            }
        }

        // When the user-log program is among the children, the whole grid switches to the country
        // summary, and the NOTI filtering below is not applied in that mode.
        if (checkUserLog) {
            loadService();
        } else {
            // Drops items whose sub-path is NOTI or whose code is NotiSwine before the adapter is
            // built. Removing them here keeps grid positions aligned with subMenus indexes in the
            // click handler.
            subMenus.removeIf(menu -> menu.getSubPath().equals("NOTI") || menu.getMenuCode().equals(ProgramCode.NotiSwine.toString()));

            MenuAdapter adapter = new MenuAdapter(this, R.layout.menu_cell, subMenus);
            GridView gridView = findViewById(R.id.lvMenu);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position is an index into the filtered subMenus list, the same list the
                    // adapter was given.
                    final Menu program = subMenus.get(position);
                    String programCode = program.getMenuCode();
                    try {
                        // Each case below either starts a screen at once or begins a network
                        // chain. Cases that share a destination differ only in the program extra,
                        // which the target screen reads.
                        ProgramCode code = ProgramCode.forValue(programCode);

                        switch (code) {
                            // Analytic, Scrap, Degrade and Disease all begin with the
                            // business-unit lookup in getUserBuGroup. That method picks the next
                            // screen from the program code and from how many groups the server
                            // returns.
                            case Analytic:
                                getUserBuGroup(program);
                                break;
                            case Noti03:
                                // Noti03 opens the same PlanActivity as Plan, LivestockTracking
                                // and Estimate, with the organisation list, program and user.
                                Intent ii = new Intent(SubMenuActivity.this, PlanActivity.class);
                                ii.putParcelableArrayListExtra("orgList", orgList);
                                ii.putExtra("program", program);
                                ii.putExtra("user", userId);
                                startActivity(ii);
                                break;
                            case Receive:
                                // Receive, Slaughter, Cutting, ReceiveTh and SlaughterTh all open
                                // SwineActivity with identical extras.
                                Intent i = new Intent(SubMenuActivity.this, SwineActivity.class);
                                i.putParcelableArrayListExtra("orgList", orgList);
                                i.putExtra("program", program);
                                i.putExtra("user", userId);
                                startActivity(i);
                                break;
                            case Slaughter:
                                Intent slaughter = new Intent(SubMenuActivity.this, SwineActivity.class);
                                slaughter.putParcelableArrayListExtra("orgList", orgList);
                                slaughter.putExtra("program", program);
                                slaughter.putExtra("user", userId);
                                startActivity(slaughter);
                                break;
                            case Cutting:
                                Intent iiii = new Intent(SubMenuActivity.this, SwineActivity.class);
                                iiii.putParcelableArrayListExtra("orgList", orgList);
                                iiii.putExtra("program", program);
                                iiii.putExtra("user", userId);
                                startActivity(iiii);
                                break;
                            case Plan:
                                Intent j = new Intent(SubMenuActivity.this, PlanActivity.class);
                                j.putParcelableArrayListExtra("orgList", orgList);
                                j.putExtra("program", program);
                                j.putExtra("user", userId);
                                startActivity(j);
                                break;
                            case StockBalance:
                                // With exactly one organisation the chooser is skipped: the usage
                                // log is posted, and saveLogUser opens the report once the server
                                // confirms. With zero or several organisations,
                                // StockBalanceActivity receives both lists so the user can choose.
                                // Expire, PoultryPlan, Accounting, StockBalanceShrimp,
                                // OrderShrimp, WarehouseUtil and ShrimpStockAging repeat this same
                                // pattern.
                                if (orgList.size() == 1) {
                                    Org org = orgList.get(0);

                                    //Save Log
                                    saveLogUser(org, program, userId);
                                } else {
                                    Intent k = new Intent(SubMenuActivity.this, StockBalanceActivity.class);
                                    k.putParcelableArrayListExtra("orgList", orgList);
                                    k.putExtra("program", program);
                                    k.putExtra("user", userId);
                                    k.putParcelableArrayListExtra("orgControl", orgControlList);
                                    startActivity(k);
                                }
                                break;
                            case Expire:
                                if (orgList.size() == 1) {
                                    Org org = orgList.get(0);

                                    //Save Log
                                    saveLogUser(org, program, userId);
                                } else {
                                    Intent l = new Intent(SubMenuActivity.this, StockBalanceActivity.class);
                                    l.putParcelableArrayListExtra("orgList", orgList);
                                    l.putExtra("program", program);
                                    l.putExtra("user", userId);
                                    l.putParcelableArrayListExtra("orgControl", orgControlList);
                                    startActivity(l);
                                }
                                break;
                            case Sale:
                                // Sale, Transport, PurchaseEfficiency, SaleShrimp, Shrimp and
                                // ShrimpCost all open SaleActivity with the same three extras.
                                Intent iiiii = new Intent(SubMenuActivity.this, SaleActivity.class);
                                iiiii.putParcelableArrayListExtra("orgList", orgList);
                                iiiii.putExtra("program", program);
                                iiiii.putExtra("user", userId);
                                startActivity(iiiii);
                                break;
                            case Transport:
                                Intent m = new Intent(SubMenuActivity.this, SaleActivity.class);
                                m.putParcelableArrayListExtra("orgList", orgList);
                                m.putExtra("program", program);
                                m.putExtra("user", userId);
                                startActivity(m);
                                break;
                            case Poultry:
                                // Poultry, Transfer, Yield, Freeze and Produce all open
                                // PoultryActivity with the same three extras.
                                Intent poultryIntent = new Intent(SubMenuActivity.this, PoultryActivity.class);
                                poultryIntent.putParcelableArrayListExtra("orgList", orgList);
                                poultryIntent.putExtra("program", program);
                                poultryIntent.putExtra("user", userId);
                                startActivity(poultryIntent);
                                break;
                            case Transfer:
                                Intent transfer = new Intent(SubMenuActivity.this, PoultryActivity.class);
                                transfer.putParcelableArrayListExtra("orgList", orgList);
                                transfer.putExtra("program", program);
                                transfer.putExtra("user", userId);
                                startActivity(transfer);
                                break;
                            case Yield:
                                Intent yield = new Intent(SubMenuActivity.this, PoultryActivity.class);
                                yield.putParcelableArrayListExtra("orgList", orgList);
                                yield.putExtra("program", program);
                                yield.putExtra("user", userId);
                                startActivity(yield);
                                break;
                            case PurchaseEfficiency:
                                Intent purchase = new Intent(SubMenuActivity.this, SaleActivity.class);
                                purchase.putParcelableArrayListExtra("orgList", orgList);
                                purchase.putExtra("program", program);
                                purchase.putExtra("user", userId);
                                startActivity(purchase);
                                break;
                            case Freeze:
                                Intent freeze = new Intent(SubMenuActivity.this, PoultryActivity.class);
                                freeze.putParcelableArrayListExtra("orgList", orgList);
                                freeze.putExtra("program", program);
                                freeze.putExtra("user", userId);
                                startActivity(freeze);
                                break;
                            case PoultryPlan:
                                if (orgList.size() == 1) {
                                    Org org = orgList.get(0);

                                    //Save Log
                                    saveLogUser(org, program, userId);
                                } else {
                                    Intent poultry = new Intent(SubMenuActivity.this, StockBalanceActivity.class);
                                    poultry.putParcelableArrayListExtra("orgList", orgList);
                                    poultry.putExtra("program", program);
                                    poultry.putExtra("user", userId);
                                    poultry.putParcelableArrayListExtra("orgControl", orgControlList);
                                    startActivity(poultry);
                                }
                                break;
                            case StockBalanceInEx:
                                // StockBalanceInEx is the only branch that passes a date extra,
                                // and it sets that extra to an empty string.
                                Intent stockBalanceInEx = new Intent(SubMenuActivity.this, FDEDMM14001Activity.class);
                                stockBalanceInEx.putParcelableArrayListExtra("orgList", orgList);
                                stockBalanceInEx.putExtra("program", program);
                                stockBalanceInEx.putExtra("user", userId);
                                stockBalanceInEx.putExtra("date", "");
                                startActivity(stockBalanceInEx);
                                break;
                            case Produce:
                                Intent produce = new Intent(SubMenuActivity.this, PoultryActivity.class);
                                produce.putParcelableArrayListExtra("orgList", orgList);
                                produce.putExtra("program", program);
                                produce.putExtra("user", userId);
                                startActivity(produce);
                                break;
                            case Accounting:
                                // For a single organisation the Accounting chain is three requests
                                // long: saveLogUser posts the log, then calls loadAnalytic, which
                                // finally opens FDEDMM16001Activity.
                                if (orgList.size() == 1) {
                                    Org org = orgList.get(0);

                                    //Save Log
                                    saveLogUser(org, program, userId);
                                } else {
                                    Intent account = new Intent(SubMenuActivity.this, StockBalanceActivity.class);
                                    account.putParcelableArrayListExtra("orgList", orgList);
                                    account.putExtra("program", program);
                                    account.putExtra("user", userId);
                                    account.putParcelableArrayListExtra("orgControl", orgControlList);
                                    startActivity(account);
                                }
                                break;
                            case StockBalanceShrimp:
                                if (orgList.size() == 1) {
                                    Org org = orgList.get(0);

                                    //Save Log
                                    saveLogUser(org, program, userId);
                                } else {
                                    Intent stockBalanceShrimp = new Intent(SubMenuActivity.this, StockBalanceActivity.class);
                                    stockBalanceShrimp.putParcelableArrayListExtra("orgList", orgList);
                                    stockBalanceShrimp.putExtra("program", program);
                                    stockBalanceShrimp.putExtra("user", userId);
                                    stockBalanceShrimp.putParcelableArrayListExtra("orgControl", orgControlList);
                                    startActivity(stockBalanceShrimp);
                                }
                                break;
                            case ReceiveTh:
                                Intent receiveTh = new Intent(SubMenuActivity.this, SwineActivity.class);
                                receiveTh.putParcelableArrayListExtra("orgList", orgList);
                                receiveTh.putExtra("program", program);
                                receiveTh.putExtra("user", userId);
                                startActivity(receiveTh);
                                break;
                            case SlaughterTh:
                                Intent slaughterTh = new Intent(SubMenuActivity.this, SwineActivity.class);
                                slaughterTh.putParcelableArrayListExtra("orgList", orgList);
                                slaughterTh.putExtra("program", program);
                                slaughterTh.putExtra("user", userId);
                                startActivity(slaughterTh);
                                break;
                            case OrderShrimp:
                                if (orgList.size() == 1) {
                                    Org org = orgList.get(0);

                                    //Save Log
                                    saveLogUser(org, program, userId);
                                } else {
                                    Intent orderShrimp = new Intent(SubMenuActivity.this, StockBalanceActivity.class);
                                    orderShrimp.putParcelableArrayListExtra("orgList", orgList);
                                    orderShrimp.putExtra("program", program);
                                    orderShrimp.putExtra("user", userId);
                                    orderShrimp.putParcelableArrayListExtra("orgControl", orgControlList);
                                    startActivity(orderShrimp);
                                }
                                break;
                            case SaleShrimp:
                                Intent saleShrimp = new Intent(SubMenuActivity.this, SaleActivity.class);
                                saleShrimp.putParcelableArrayListExtra("orgList", orgList);
                                saleShrimp.putExtra("program", program);
                                saleShrimp.putExtra("user", userId);
                                startActivity(saleShrimp);
                                break;
                            case Shrimp:
                                Intent shrimp = new Intent(SubMenuActivity.this, SaleActivity.class);
                                shrimp.putParcelableArrayListExtra("orgList", orgList);
                                shrimp.putExtra("program", program);
                                shrimp.putExtra("user", userId);
                                startActivity(shrimp);
                                break;
                            case LivestockTracking:
                                Intent livestockTracking = new Intent(SubMenuActivity.this, PlanActivity.class);
                                livestockTracking.putParcelableArrayListExtra("orgList", orgList);
                                livestockTracking.putExtra("program", program);
                                livestockTracking.putExtra("user", userId);
                                startActivity(livestockTracking);
                                break;
                            case Estimate:
                                Intent estimate = new Intent(SubMenuActivity.this, PlanActivity.class);
                                estimate.putParcelableArrayListExtra("orgList", orgList);
                                estimate.putExtra("program", program);
                                estimate.putExtra("user", userId);
                                startActivity(estimate);
                                break;
                            case ShrimpCost:
                                Intent shrimpCost = new Intent(SubMenuActivity.this, SaleActivity.class);
                                shrimpCost.putParcelableArrayListExtra("orgList", orgList);
                                shrimpCost.putExtra("program", program);
                                shrimpCost.putExtra("user", userId);
                                startActivity(shrimpCost);
                                break;
                            case Scrap:
                                getUserBuGroup(program);
                                break;
                            case Degrade:
                                getUserBuGroup(program);
                                break;
                            case Disease:
                                getUserBuGroup(program);
                                break;
                            case ShrimpCost1:
                                // ShrimpCost1, ShrimpCost2 and ShrimpCost3 open CostActivity,
                                // which tells them apart by the program extra.
                                Intent shrimp1 = new Intent(SubMenuActivity.this, CostActivity.class);
                                shrimp1.putParcelableArrayListExtra("orgList", orgList);
                                shrimp1.putExtra("program", program);
                                shrimp1.putExtra("user", userId);
                                startActivity(shrimp1);
                                break;
                            case ShrimpCost2:
                                Intent shrimp2 = new Intent(SubMenuActivity.this, CostActivity.class);
                                shrimp2.putParcelableArrayListExtra("orgList", orgList);
                                shrimp2.putExtra("program", program);
                                shrimp2.putExtra("user", userId);
                                startActivity(shrimp2);
                                break;
                            case ShrimpCost3:
                                Intent shrimp3 = new Intent(SubMenuActivity.this, CostActivity.class);
                                shrimp3.putParcelableArrayListExtra("orgList", orgList);
                                shrimp3.putExtra("program", program);
                                shrimp3.putExtra("user", userId);
                                startActivity(shrimp3);
                                break;
                            case Equipment:
                                // Equipment counts orgControlList rather than orgList. With
                                // exactly one controlled organisation it first fetches an API
                                // token through getApiToken, which then calls saveLogUser.
                                // Otherwise the chooser screen gets both lists.
                                if (orgControlList.size() == 1) {
                                    Org org = orgControlList.get(0);

                                    //get token for webapi
                                    getApiToken(org, program, userId);
                                } else {
                                    Intent equipment = new Intent(SubMenuActivity.this, StockBalanceActivity.class);
                                    equipment.putParcelableArrayListExtra("orgList", orgList);
                                    equipment.putExtra("program", program);
                                    equipment.putExtra("user", userId);
                                    equipment.putParcelableArrayListExtra("orgControl", orgControlList);
                                    startActivity(equipment);
                                }
                                break;
                            case WarehouseUtil:
                                if (orgList.size() == 1) {
                                    Org org = orgList.get(0);

                                    //Save Log
                                    saveLogUser(org, program, userId);
                                } else {
                                    Intent warehouseUtil = new Intent(SubMenuActivity.this, StockBalanceActivity.class);
                                    warehouseUtil.putParcelableArrayListExtra("orgList", orgList);
                                    warehouseUtil.putExtra("program", program);
                                    warehouseUtil.putExtra("user", userId);
                                    warehouseUtil.putParcelableArrayListExtra("orgControl", orgControlList);
                                    startActivity(warehouseUtil);
                                }
                                break;
                            case ShrimpStockAging:
                                if (orgList.size() == 1) {
                                    Org org = orgList.get(0);

                                    //Save Log
                                    saveLogUser(org, program, userId);
                                } else {
                                    Intent analytic = new Intent(SubMenuActivity.this, StockBalanceActivity.class);
                                    analytic.putParcelableArrayListExtra("orgList", orgList);
                                    analytic.putExtra("program", program);
                                    analytic.putExtra("user", userId);
                                    analytic.putParcelableArrayListExtra("orgControl", orgControlList);
                                    startActivity(analytic);
                                }
                                break;
                            default:
                                // Codes with no case here are ignored, so a tap on them does
                                // nothing.
                                break;
                        }
                    } catch (IOException e) {
                        // An IOException from forValue is only printed, and the tap then has no
                        // visible effect.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * First step of the country summary. It asks the central URL for this app's regional
     * authentication services and LDAP servers, then passes them to getCountryList. On network or
     * parse failure it shows the alert and still calls getCountryList with an empty list.
     */
    private void loadService() {
        Setting setting = new Setting();
        // Example shape: the central base from Setting, then /GetUserLogLdap/ and the app code as
        // the last path segment.
        String url = setting.getUrlCenter() + "/GetUserLogLdap/" + appCode;

        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // These GET clients set 120-second connect and 100-second read timeouts and leave the
        // write timeout at OkHttp's default.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                SubMenuActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(SubMenuActivity.this, getString(R.string.error1));
                        // Continuing with an empty list sends no regional requests but still hands
                        // control to getCountryList, as the success path does.
                        getCountryList(new ArrayList<UserLog>());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                SubMenuActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            // A missing or non-array GetUserLogLdapResult raises JSONException,
                            // which takes the same route as a network failure.
                            JSONArray arr = json.getJSONArray("GetUserLogLdapResult");

                            List<UserLog> userLogs = new ArrayList<UserLog>();
                            if (arr.length() > 0) {
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = arr.getJSONObject(i);
                                    String authenService = obj.getString("AuthenService");
                                    String ldapServer = obj.getString("LdapServer");
                                    String region = obj.getString("Region");

                                    // This three-argument UserLog holds only the LDAP server,
                                    // region and service needed to build the per-region request in
                                    // getCountryList.
                                    UserLog userLog = new UserLog(ldapServer, region, authenService);
                                    userLogs.add(userLog);
                                }
                            }
                            // The spinner stays visible here; the notify block in getCountryList
                            // dismisses it after the regional requests.
                            getCountryList(userLogs);
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(SubMenuActivity.this, getString(R.string.error1));
                            getCountryList(new ArrayList<UserLog>());
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends one GetUserLog01 request to each regional service and collects every returned row in
     * logList. The block given to group.notify then merges those rows by region into one summary
     * per country for CountryAdapter. Each request calls enter before it is sent and leave either
     * in its failure handler or after parsing on the main thread.
     */
    private void getCountryList(List<UserLog> userLogs) {
        final DispatchGroup group = new DispatchGroup();
        // Rows from all services accumulate here. Every add happens inside runOnUiThread, so
        // parallel responses never add to it at the same time.
        final List<UserLog> logList = new ArrayList<UserLog>();
        Setting setting = new Setting();

        for (UserLog l : userLogs) {
            String authenService = l.getService();
            String ldapServer = l.getLdapServer();

            //create group
            group.enter();

            // Example shape: the service base, then /GetUserLog01/, the app code, a slash and the
            // LDAP server.
            String url = authenService + "/GetUserLog01/" + appCode + "/" + ldapServer;
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(100, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder().url(url).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    // A failed request still leaves the group so the group's count can reach its
                    // end without it.
                    group.leave();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String responseData = Helper.body(call, response, this);
                    if (responseData == null) {
                        return;
                    }
                    SubMenuActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject json = new JSONObject(responseData);
                                JSONArray arr = json.getJSONArray("GetUserLog01Result");

                                // Every row is kept, including several rows for the same region;
                                // merging happens later in the notify block.
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = arr.getJSONObject(i);
                                    int plantCount = obj.getInt("PlantCount");
                                    String region = obj.getString("Region");
                                    int userCount = obj.getInt("UserCount");
                                    String authenService = obj.getString("AuthenService");

                                    // unknown regions fall back to Thailand
                                    int icon = R.drawable.ic_thailand;
                                    String regionName = getString(R.string.th);
                                    String desc = "";

                                    // Each listed two-letter code replaces both the flag drawable
                                    // and the display name together, so the icon and the name
                                    // always describe the same country.
                                    switch (region) {
                                        case "BD":
                                            icon = R.drawable.ic_bangladesh;
                                            regionName = getString(R.string.bd);
                                            break;
                                        case "CN":
                                            icon = R.drawable.ic_china;
                                            regionName = getString(R.string.cn);
                                            break;
                                        case "KH":
                                            icon = R.drawable.ic_cambodia;
                                            regionName = getString(R.string.kh);
                                            break;
                                        case "LA":
                                            icon = R.drawable.ic_laos;
                                            regionName = getString(R.string.la);
                                            break;
                                        case "MM":
                                            icon = R.drawable.ic_myanmar;
                                            regionName = getString(R.string.mm);
                                            break;
                                        case "MY":
                                            icon = R.drawable.ic_malasya;
                                            regionName = getString(R.string.my);
                                            break;
                                        case "TH":
                                            icon = R.drawable.ic_thailand;
                                            regionName = getString(R.string.th);
                                            break;
                                        case "VN":
                                            icon = R.drawable.ic_vietnam;
                                            regionName = getString(R.string.vn);
                                            break;
                                        case "IN":
                                            icon = R.drawable.ic_india;
                                            regionName = getString(R.string.in);
                                            break;
                                    }

                                    // Only the language "en" reads DescEng; every other language
                                    // reads DescLoc.
                                    if (myLocale.getLanguage().equals("en")) {
                                        desc = obj.getString("DescEng");
                                    } else {
                                        desc = obj.getString("DescLoc");
                                    }

                                    // This seven-argument UserLog keeps the counts, icon and names
                                    // for one row so that the notify block can sum and group them.
                                    UserLog log = new UserLog(desc, plantCount, region, userCount, icon, regionName, authenService);
                                    logList.add(log);
                                }

                                // leave is called only after every row of this response has been
                                // added, so the merge never sees a half-parsed response.
                                group.leave();
                            } catch (JSONException e) {
                                // On malformed JSON the request still leaves the group; rows added
                                // before the error remain in logList.
                                group.leave();
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }

        // Block given to the group that builds the summary from logList once the regional requests
        // have completed. It also dismisses the spinner started in loadService.
        group.notify(new Runnable() {
            @Override
            public void run() {
                progress.dismiss();
                final ArrayList<UserLog> countries = new ArrayList<>();
                // Buckets rows by region code. A region returned by several services gets a single
                // list holding all their rows.
                Map<String, List<UserLog>> userLogs = new HashMap<>();

                for (UserLog userLog : logList) {
                    if (!userLogs.containsKey(userLog.getRegion())) {
                        List<UserLog> logs = new ArrayList<>();

                        logs.add(userLog);
                        userLogs.put(userLog.getRegion(), logs);
                    } else {
                        userLogs.get(userLog.getRegion()).add(userLog);
                    }
                }

                // The TreeSet sorts region codes alphabetically, so countries appear in the order
                // BD, CN, IN, KH, LA, MM, MY, TH, VN for whichever codes are present, regardless
                // of response order.
                final TreeSet<String> keys = new TreeSet<>(userLogs.keySet());
                for (String key : keys) {
                    final List<UserLog> va = userLogs.get(key);
                    // The first row in each bucket supplies the region, flag and display name.
                    // Every row in a bucket has the same region code, and the flag and name come
                    // from the same switch, so any row would give the same values.
                    final UserLog firstObject = va.get(0);
                    int userCount = 0;
                    int plantCount = 0;

                    ArrayList<UserLog> logs = new ArrayList<>();

                    // Example: TH rows with 5 users and 2 plants and with 3 users and 1 plant
                    // become one TH entry with 8 users and 3 plants that holds both rows.
                    for (UserLog log : va) {
                        userCount += log.getUserCount();
                        plantCount += log.getPlantCount();

                        logs.add(log);
                    }
                    // This six-argument UserLog represents a whole country and carries its
                    // regional rows as a child list.
                    UserLog country = new UserLog(logs, plantCount, firstObject.getRegion(), userCount, firstObject.getIconFlag(), firstObject.getRegionName());
                    countries.add(country);
                }

                // Grand totals across all countries. With no rows both totals are 0, and
                // countries.size() is 0 as well.
                final int countUser = countries.stream().mapToInt(w -> w.getUserCount()).sum();
                final int countPlant = countries.stream().mapToInt(w -> w.getPlantCount()).sum();

                // CountryAdapter receives subMenus rather than the countries, together with the
                // country count and the two totals, so grid positions still index subMenus.
                CountryAdapter adapter = new CountryAdapter(SubMenuActivity.this, R.layout.menu2_cell, subMenus, myLocale, countries.size(), countPlant, countUser);
                GridView gridView = findViewById(R.id.lvMenu);
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Menu menu = subMenus.get(position);
                        // In summary mode only the user-log item responds to taps; every other
                        // item is ignored.
                        if (menu.getMenuCode().equals(ProgramCode.UserLog.toString())) {
                            Intent i = new Intent(SubMenuActivity.this, FDEDMM13001Activity.class);
                            i.putExtra("program", menu);
                            // The merged per-country list goes to FDEDMM13001Activity together
                            // with the program and appCode.
                            i.putParcelableArrayListExtra("userLogs", countries);
                            i.putExtra("appCode", appCode);
                            startActivity(i);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the business-unit groups this user may see for the app and LDAP server, and builds
     * BuGroup entries with descriptions chosen by locale. Scrap, Degrade and Disease always go to
     * FDEDMM17001Activity with every group. Other programs go to FDEDMM15001Activity when several
     * groups come back, or continue to getOrganizationBu with the only one. An empty result just
     * closes the spinner.
     */
    private void getUserBuGroup(final Menu program) {
        // Example shape: the LDAP service base, /GetUserBUGroup/, then userId, appCode and the
        // LDAP server as path segments.
        String url = ldap.getAuthenService() + "/GetUserBUGroup/" + this.userId + "/" + this.appCode + "/" + ldap.getLdapServer();

        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                SubMenuActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(SubMenuActivity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                SubMenuActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            JSONArray arr = json.getJSONArray("GetUserBUGroupResult");

                            progress.dismiss();
                            // An empty array leaves the user on this menu with the spinner closed
                            // and no message.
                            if (arr.length() > 0) {
                                final ArrayList<BuGroup> childs = new ArrayList<>();

                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = arr.getJSONObject(i);

                                    String buGroup = obj.getString("BuGroup");
                                    String descEng = obj.getString("DescEng");
                                    String descLoc = obj.getString("DescLoc");

                                    String desc = "";
                                    if (myLocale.getLanguage().equals("en")) {
                                        desc = descEng;
                                    } else {
                                        desc = descLoc;
                                    }

                                    // Every group gets the same R.mipmap.ic_report15 icon. The
                                    // English and local descriptions are kept alongside the chosen
                                    // one.
                                    final BuGroup group = new BuGroup(buGroup, desc, descEng, descLoc, R.mipmap.ic_report15);
                                    childs.add(group);
                                }

                                // These three codes skip the count check below, so even a single
                                // group goes to the list screen.
                                if (program.getMenuCode().equals(ProgramCode.Scrap.toString()) || program.getMenuCode().equals(ProgramCode.Degrade.toString()) || program.getMenuCode().equals(ProgramCode.Disease.toString())) {
                                    Intent intent = new Intent(SubMenuActivity.this, FDEDMM17001Activity.class);
                                    intent.putExtra("program", program);
                                    intent.putExtra("user", userId);
                                    intent.putParcelableArrayListExtra("buGroups", childs);
                                    intent.putExtra("ldap", ldap);
                                    intent.putExtra("appCode", appCode);
                                    startActivity(intent);
                                } else {
                                    // Two or more groups let the user pick on FDEDMM15001Activity.
                                    // Exactly one group skips that choice, and the chain continues
                                    // with that group.
                                    if (childs.size() > 1) {
                                        Intent intent = new Intent(SubMenuActivity.this, FDEDMM15001Activity.class);
                                        intent.putExtra("program", program);
                                        intent.putExtra("user", userId);
                                        intent.putParcelableArrayListExtra("buGroups", childs);
                                        intent.putExtra("ldap", ldap);
                                        intent.putExtra("appCode", appCode);
                                        startActivity(intent);
                                    } else {
                                        BuGroup group = childs.get(0);

                                        //organization
                                        getOrganizationBu(program, group);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(SubMenuActivity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Second business-unit step for one group. It lists that group's organisations and opens
     * FDEDMM15004Activity directly, with dateEnabled true, when exactly one comes back. Otherwise
     * it opens FDEDMM15002Activity with the whole list and the group. It is reached only from
     * getUserBuGroup, and an empty array closes the spinner and opens nothing.
     */
    private void getOrganizationBu(final Menu program, final BuGroup buGroup) {
        Setting setting = new Setting();
        // Same base and segments as the group request, with GetOrganizationListBU in the path and
        // the group code appended as the final segment.
        String url = ldap.getAuthenService() + "/GetOrganizationListBU/" + this.userId + "/" + this.appCode + "/" + ldap.getLdapServer() + "/" + buGroup.getBuGroup();

        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                SubMenuActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(SubMenuActivity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                SubMenuActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            JSONArray arr = json.getJSONArray("GetOrganizationListBUResult");

                            progress.dismiss();
                            if (arr.length() > 0) {
                                final ArrayList<Org> childs = new ArrayList<>();

                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = arr.getJSONObject(i);

                                    String orgCode = obj.getString("OrgCode");
                                    String orgNameEng = obj.getString("OrgNameEng");
                                    String orgNameLoc = obj.getString("OrgNameLoc");

                                    String shortNameEng = obj.getString("ShortNameEng");
                                    String shortNameLoc = obj.getString("ShortNameLoc");

                                    String urlName = obj.getString("UrlName");
                                    // Seq is read with getInt, so a missing or non-numeric value
                                    // ends parsing through JSONException.
                                    int seq = obj.getInt("Seq");

                                    String orgName = "";
                                    String shortName = "";
                                    // The locale chooses both the full and the short name, while
                                    // the English and local forms are still stored in the Org.
                                    if (myLocale.getLanguage().equals("en")) {
                                        orgName = orgNameEng;
                                        shortName = shortNameEng;
                                    } else {
                                        orgName = orgNameLoc;
                                        shortName = shortNameLoc;
                                    }

                                    // Each Org also carries the group's code and descriptions, so
                                    // the next screen knows which business unit it belongs to.
                                    final Org org = new Org(orgCode, orgNameEng, orgNameLoc, orgName, shortNameEng, shortNameLoc, shortName, urlName, seq, buGroup.getBuGroup(), buGroup.getDescEng(), buGroup.getDescLog(), buGroup.getDescName());

                                    childs.add(org);
                                }

                                // One organisation goes straight to the report. Several go to a
                                // chooser that receives the group as well.
                                if (childs.size() == 1) {
                                    //organization
                                    Intent intent = new Intent(SubMenuActivity.this, FDEDMM15004Activity.class);
                                    intent.putExtra("program", program);
                                    intent.putExtra("user", userId);
                                    // The cast selects the Parcelable overload of putExtra for the
                                    // single organisation.
                                    intent.putExtra("org", (Parcelable) childs.get(0));
                                    intent.putExtra("dateEnabled", true);
                                    startActivity(intent);
                                } else {
                                    //organization
                                    Intent intent = new Intent(SubMenuActivity.this, FDEDMM15002Activity.class);
                                    intent.putExtra("program", program);
                                    intent.putExtra("user", userId);
                                    intent.putExtra("buGroup", buGroup);
                                    intent.putParcelableArrayListExtra("orgsBu", childs);
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(SubMenuActivity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }


    /**
     * Final step of the Accounting program, called from saveLogUser after the log succeeds. It
     * loads one organisation's stock rows from that organisation's own service, picks localized
     * names, sorts the rows by stock weight and opens FDEDMM16001Activity with the list. An empty
     * array opens nothing.
     */
    private void loadAnalytic(final Org org, final Menu program) {
        // Example shape: the organisation's service URL, /FDEDMM1600Analytic01/, then the
        // organisation code.
        String url = org.getServiceUrl() + "/FDEDMM1600Analytic01/" + org.getOrgCode();

        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                SubMenuActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(SubMenuActivity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                SubMenuActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            JSONArray arr = json.getJSONArray("FDEDMM1600Analytic01Result");

                            progress.dismiss();
                            if (arr.length() > 0) {
                                List<Accounting> accountings = new ArrayList<Accounting>();
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = arr.getJSONObject(i);

                                    String plantCode = obj.getString("PlantCode");
                                    String productCode = obj.getString("ProductCode");
                                    String productNameEng = obj.getString("ProductNameEng");
                                    String productNameLoc = obj.getString("ProductNameLoc");
                                    // StockWgh is read as a double and is the only sort key below.
                                    double stockWgh = obj.getDouble("StockWgh");
                                    String productGroup = obj.getString("ProductGroup");
                                    String productGroupNameEng = obj.getString("ProductGroupNameEng");
                                    String productGroupNameLoc = obj.getString("ProductGroupNameLoc");
                                    String productCategory = obj.getString("ProductCategory");


                                    // Category FZ is rewritten as F, so FZ rows and F rows end up
                                    // with the same category value.
                                    if (productCategory.equals("FZ")) {
                                        productCategory = "F";
                                    }

                                    String productName = "";
                                    String productGroupName = "";
                                    // The locale chooses both the product name and the product
                                    // group name in one step.
                                    if (myLocale.getLanguage().equals("en")) {
                                        productName = productNameEng;
                                        productGroupName = productGroupNameEng;
                                    } else {
                                        productName = productNameLoc;
                                        productGroupName = productGroupNameLoc;
                                    }
                                    final Accounting accounting = new Accounting(plantCode, productCode, productNameEng, productNameLoc, productName, stockWgh, productGroup, productGroupNameEng, productGroupNameLoc, productGroupName, productCategory);
                                    accountings.add(accounting);
                                }

                                // heaviest stock first
                                Collections.sort(accountings, new Comparator<Accounting>() {
                                    @Override
                                    public int compare(final Accounting object1, final Accounting object2) {
                                        // The arguments are swapped in Double.compare to give
                                        // descending order; for example, weights 30.0, 120.5 and
                                        // 75.0 come out as 120.5, 75.0, 30.0.
                                        return Double.compare(object2.getStockWgh(), object1.getStockWgh());
                                    }
                                });
                                Intent intent = new Intent(SubMenuActivity.this, FDEDMM16001Activity.class);
                                intent.putExtra("org", org);
                                intent.putExtra("program", program);
                                // The list is declared as List, so it is cast to ArrayList to fit
                                // putParcelableArrayListExtra.
                                intent.putParcelableArrayListExtra("accountings", (ArrayList<? extends Parcelable>) accountings);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(SubMenuActivity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Gets a web API token for the single controlled organisation before the usage log. It reads
     * the stored user, password, authentication mode and LDAP server from the "userId" preferences
     * and posts them as a password-grant form to that organisation's /token endpoint. It then
     * stores the returned token and runs saveLogUser. It shows no spinner of its own, and a
     * failure only raises the alert.
     */
    private void getApiToken(final Org org, final Menu program, final String userId) {
        //Setup Client
        SharedPreferences prefs = getSharedPreferences("userId", MODE_PRIVATE);
        // Missing preference keys default to empty strings, and those empty values are still added
        // to the form.
        String user = prefs.getString("user", "");
        String password = prefs.getString("password", "");
        String authenMode = prefs.getString("authenMode", "");
        String ldapServer = prefs.getString("ldapServer", "");

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();

        // grant_type, username and password are the standard password-grant form fields;
        // authenMode and ldapServer are added alongside them in the same form.
        RequestBody formBody = new FormBody.Builder()
                .add("grant_type", "password")
                .add("username", user)
                .add("password", password)
                .add("authenMode", authenMode)
                .add("ldapServer", ldapServer)
                .build();

        // The token endpoint sits on the organisation's service URL, not on the authentication
        // service used for the log.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/token")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                SubMenuActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(SubMenuActivity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                SubMenuActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            // Both access_token and token_type must be present; if either is
                            // missing, JSONException shows the alert, and no log is posted.
                            String accessToken = json.getString("access_token");
                            String tokenType = json.getString("token_type");

                            //ปักแกน Access Token
                            SharedPreferences prefs = getSharedPreferences("userId", MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            // Stored as the token type, a space, then the token; for example, type
                            // "bearer" and token "abc" are saved as "bearer abc".
                            editor.putString("tokenApi", tokenType + " " + accessToken);
                            // commit writes synchronously, so the stored token is in place before
                            // saveLogUser runs.
                            editor.commit();

                            // The chain continues exactly as for the single-organisation branches:
                            // the log is posted, then the Equipment screen opens on success.
                            saveLogUser(org, program, userId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Helper.alert(SubMenuActivity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }
}
