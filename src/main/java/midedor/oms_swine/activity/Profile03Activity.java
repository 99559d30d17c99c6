/*
 * Lets the user reorder and toggle first-page menu entries by dragging, then saves the new order
 * to the authentication service from Ldap. onCreate picks a path by the "type" extra: "ALL"
 * fetches the list from the server in loadData, which then calls setData. Any other type filters
 * the MyDayMenuHolder cache and calls setDataByDay. Both setup methods bind the shared myDayMenus
 * list to a Profile03Adapter with drag support and wire the save button, which posts the adapter's
 * order and, on success, writes the result back into MyDayMenuHolder and finishes the activity.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.Profile03Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.dataHolder.MyDayMenuHolder;
import midedor.oms_swine.helper.LocaleHelper;
import midedor.oms_swine.helper.OnStartDragListener;
import midedor.oms_swine.helper.SimpleItemTouchHelperCallback;
import midedor.oms_swine.model.Ldap;
import midedor.oms_swine.model.MyDayMenu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Setting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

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
 * Implements OnStartDragListener so the adapter can start a drag through mItemTouchHelper, which
 * only exists after setData or setDataByDay has run.
 */
public class Profile03Activity extends AppCompatActivity implements OnStartDragListener {

    /**
     * Orgs from the extras; the "ALL" save sends their codes as ListOrgCode and copies the saved
     * order to each of them in the cache.
     */
    private ArrayList<midedor.oms_swine.model.Org> orgList = new ArrayList<>();
    /**
     * Entries shown in the list, filled either from the server response or from the filtered
     * cache, and handed to the adapter.
     */
    private ArrayList<MyDayMenu> myDayMenus = new ArrayList<>();

    /**
     * "ALL", "TODAY", or any other value, which onCreate treats as yesterday.
     */
    private String pageType;

    /**
     * Spinner for the request in flight; each load or save replaces it with a new dialog, and its
     * callbacks dismiss it.
     */
    private ProgressDialog progress;

    /**
     * Null until the list is bound; onStartDrag depends on it being set.
     */
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Locale captured at creation; loadData uses its language to choose between the English and
     * local descriptions.
     */
    private Locale myLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the activity_profile02 layout; the code below needs its toolbar, toolbar_title,
        // view and btnSave ids.
        setContentView(R.layout.activity_profile02);

        myLocale = getResources().getConfiguration().locale;

        // The extras are read without checks; "type" is always dereferenced, and "org" is
        // dereferenced on the TODAY and YESTERDAY paths.
        Bundle bundle = getIntent().getExtras();
        orgList = bundle.getParcelableArrayList("orgList");
        pageType = bundle.getString("type");
        String title = bundle.getString("title");
        Ldap ldap = bundle.getParcelable("ldap");
        String userId = bundle.getString("user");
        String appCode = bundle.getString("appCode");
        Org org = bundle.getParcelable("org");

        setToolbar(title);

        // The "ALL" list comes from the server; the other types come from the cached menus of the
        // one org passed in.
        if (pageType.equals("ALL")) {
            loadData(ldap, userId, appCode);
        }
        else {
            // Rebuilds the list from the cache, keeping only entries whose plant code equals the
            // org's code and whose page type matches.
            ArrayList<MyDayMenu> temps = MyDayMenuHolder.getInstance().getMyDayMenus();
            myDayMenus.clear();

            // Any type other than "TODAY" falls to the "YESTERDAY" filter below.
            if (pageType.equals("TODAY")) {
                List<MyDayMenu> tempMyDayMenuList = temps.stream()
                        .filter(x -> x.getPlantCode().equals(org.getOrgCode()) && x.getPageType().equals("TODAY"))
                        .sorted((x1, x2) -> {
                            // Ascending by seq: comparing seq 3 with seq 1 gives 2, so the entry
                            // with seq 1 is placed first.
                            return x1.getSeq() - x2.getSeq();
                        })
                        .collect(Collectors.toList());

                myDayMenus.addAll(tempMyDayMenuList);
            }
            else {
                List<MyDayMenu> tempMyDayMenuList = temps.stream()
                        .filter(x -> x.getPlantCode().equals(org.getOrgCode()) && x.getPageType().equals("YESTERDAY"))
                        .sorted((x1, x2) -> {
                            // Same ascending seq order as the TODAY branch.
                            return x1.getSeq() - x2.getSeq();
                        })
                        .collect(Collectors.toList());

                myDayMenus.addAll(tempMyDayMenuList);
            }

            // Binds the filtered list; its save posts only these entries, with their plant code
            // and page type.
            setDataByDay(ldap, userId);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-applies the app's locale through LocaleHelper whenever a configuration change reaches
        // this activity.
        LocaleHelper.updateBaseContextLocale(this);
    }

    /**
     * Hides the action bar's own title and shows the given text in the custom toolbar_title view,
     * with the font chosen by Helper.setFontThai.
     */
    private void setToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(title);
        Helper.setFontThai(this, toolbarTitle, title);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the adapter, which receives this activity as its drag listener, when a row's
        // drag should begin.
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Shows a spinner and GETs {authenService}/GetAllOMSFirstPage/{appCode}/{userId}
     * asynchronously. On the UI thread it parses the GetAllOMSFirstPageResult array into
     * myDayMenus, then calls setData to bind the list.
     */
    private void loadData(Ldap ldap, String userId, String appCode) {
        progress = new ProgressDialog(Profile03Activity.this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        String url = ldap.getAuthenService();
        Setting setting = new Setting();

        // The read timeout is 100 seconds, shorter than the 120-second timeouts used by the two
        // save requests.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(url + "/GetAllOMSFirstPage/" + appCode + "/" + userId)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls this on a background thread, so the alert is posted to the UI
                // thread.
                progress.dismiss();

                e.printStackTrace();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(Profile03Activity.this, getString(R.string.error1));
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null result from Helper.body ends the callback here.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                // Parsing and list changes run on the UI thread, because setData touches views and
                // the adapter.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject responseObj = new JSONObject(responseData);
                            JSONArray jsonArray = responseObj.getJSONArray("GetAllOMSFirstPageResult");

                            // Cleared so the list holds only this response's entries.
                            myDayMenus.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jObj = jsonArray.getJSONObject(i);
                                String programCode = jObj.getString("ProgramCode");
                                String descEng = jObj.getString("DescEng");
                                String descLoc = jObj.getString("DescLoc");
                                int seq = jObj.getInt("Seq");
                                String status = jObj.getString("Status");
                                // Language "en" shows DescEng; any other language, for example
                                // "th", shows DescLoc.
                                String descName = myLocale.getLanguage().equals("en") ? descEng: descLoc;

                                // Plant code and page type are both "A" here; the success handler
                                // in setData replaces them with per-org TODAY and YESTERDAY
                                // copies.
                                MyDayMenu myDayMenu = new MyDayMenu("A", programCode, descEng, descLoc, descName, "A", status, seq);

                                // skip program codes that are already in the list
                                Optional<MyDayMenu> opm = myDayMenus.stream().filter(x -> x.getProgramCode().equals(programCode)).findFirst();
                                // The first entry for a program code is kept, so a later
                                // duplicate's seq and status are dropped.
                                if (!opm.isPresent()) {
                                    myDayMenus.add(myDayMenu);
                                }
                            }

                            progress.dismiss();

                            // The spinner is already dismissed, so the list appears once binding
                            // finishes.
                            setData(ldap, userId);
                        } catch (JSONException e) {
                            progress.dismiss();

                            e.printStackTrace();

                            Helper.alert(Profile03Activity.this, getString(R.string.error1));
                        }
                    }
                });

            }
        });
    }

    /**
     * Binds myDayMenus to a drag-enabled adapter. Its save posts the whole order for every org to
     * SaveAllUserFirstPage, then rebuilds the cache from that order.
     */
    private void setData(Ldap ldap, String userId) {
        Profile03Adapter adapter = new Profile03Adapter(Profile03Activity.this, Profile03Activity.this, myDayMenus);
        RecyclerView rv = findViewById(R.id.view);
        rv.setHasFixedSize(true);
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(Profile03Activity.this));

        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(rv);

        Button btnSave = findViewById(R.id.btnSave);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter's list holds the dragged order, so each position becomes the new
                // 1-based seq.
                ArrayList<MyDayMenu> temps = adapter.getMyDayMenus();
                String listUserFirstPage = "";
                String sep = "";
                for (int i = 0; i < temps.size(); i++) {
                    // Each row becomes a single-quoted object, and seq is sent as a string; for
                    // example, the third row gets 'Seq':'3'.
                    listUserFirstPage = listUserFirstPage + sep + "{'ProgramCode':'" + temps.get(i).getProgramCode() + "', 'UserId':'" + userId + "', 'Status':'" + temps.get(i).getStatus() + "', 'Seq':'" + (i + 1) + "'}";
                    // Seq is updated now so that the success handler copies the new order into the
                    // cache.
                    temps.get(i).setSeq(i + 1);
                    sep = ",";
                }

                String orgList = "";
                sep = "";
                // Builds a comma-separated list of quoted org codes, for example 'A1','B2' for two
                // orgs.
                for (int i = 0; i < Profile03Activity.this.orgList.size(); i++) {
                    orgList = orgList + sep + "'" + Profile03Activity.this.orgList.get(i).getOrgCode() + "'";
                    sep = ",";
                }

                progress = new ProgressDialog(Profile03Activity.this);
                progress.setMessage("Please wait...");
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.show();

                String url = ldap.getAuthenService();

                MediaType JSON = MediaType.parse("application/json; charset=utf-8");

                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .build();

                JSONObject jObj = null;
                try {
                    // org.json's lenient parser accepts the single-quoted text, and toString below
                    // writes it out as standard double-quoted JSON.
                    jObj = new JSONObject("{'ListOrgCode':[" + orgList + "], 'listUserFirstPage':[" + listUserFirstPage + "]}");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Helper.alert(Profile03Activity.this, getString(R.string.error1));
                }
                RequestBody body = RequestBody.create(JSON, jObj.toString());

                Request request = new Request.Builder()
                        .url(url + "/SaveAllUserFirstPage")
                        .post(body)
                        .build();

                client.newCall(request).enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Runs on OkHttp's background thread; only the alert is posted to the UI
                        // thread.
                        progress.dismiss();

                        e.printStackTrace();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Helper.alert(Profile03Activity.this, getString(R.string.error1));
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String responseData = Helper.body(call, response, this);
                        if (responseData == null) {
                            return;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject responseObj = new JSONObject(responseData);
                                    // The service answers with a boolean under
                                    // SaveAllUserFirstPageResult.
                                    Boolean success = responseObj.getBoolean("SaveAllUserFirstPageResult");

                                    ArrayList<MyDayMenu> temps2 = new ArrayList<>();

                                    // copy the saved order to every org for both TODAY and YESTERDAY
                                    List<String> orgCodes = Profile03Activity.this.orgList.stream().map(org -> org.getOrgCode()).collect(Collectors.toList());
                                    // For N orgs and M menus this builds 2×N×M entries; for
                                    // example, 2 orgs and 5 menus give 20 entries.
                                    for (int i = 0; i < orgCodes.size(); i++) {
                                        for (int j = 0; j < temps.size(); j++) {
                                            MyDayMenu md2 = new MyDayMenu(orgCodes.get(i), temps.get(j).getProgramCode(), temps.get(j).getDescEng(), temps.get(j).getDescLoc(), temps.get(j).getDescName(), "TODAY", temps.get(j).getStatus(), temps.get(j).getSeq());
                                            temps2.add(md2);

                                            MyDayMenu md3 = new MyDayMenu(orgCodes.get(i), temps.get(j).getProgramCode(), temps.get(j).getDescEng(), temps.get(j).getDescLoc(), temps.get(j).getDescName(), "YESTERDAY", temps.get(j).getStatus(), temps.get(j).getSeq());
                                            temps2.add(md3);
                                        }
                                    }

                                    // The cache is replaced and the screen closed only on success;
                                    // on false the spinner closes and the user stays on the list.
                                    if (success) {
                                        MyDayMenuHolder.getInstance().setMyDayMenus(temps2);
                                        Profile03Activity.this.finish();
                                    }

                                    progress.dismiss();
                                } catch (JSONException e) {
                                    progress.dismiss();

                                    e.printStackTrace();

                                    Helper.alert(Profile03Activity.this, getString(R.string.error1));
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Binds the single org and day list to a drag-enabled adapter. Its save posts the rows to
     * SaveUserFirstPage and, on success, patches the matching cached entries.
     */
    private void setDataByDay(Ldap ldap, String userId) {
        Profile03Adapter adapter = new Profile03Adapter(Profile03Activity.this, this, myDayMenus);
        RecyclerView rv = findViewById(R.id.view);
        rv.setHasFixedSize(true);
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(this));

        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(rv);

        Button btnSave = findViewById(R.id.btnSave);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<MyDayMenu> temps = adapter.getMyDayMenus();
                String listUserFirstPageDay = "";
                String sep = "";
                for (int i = 0; i < temps.size(); i++) {
                    // Plant code and page type come from each item, which the TODAY or YESTERDAY
                    // filter in onCreate selected from the cache.
                    listUserFirstPageDay = listUserFirstPageDay + sep
                            + "{'PlantCode':'" + temps.get(i).getPlantCode()
                            + "', 'ProgramCode':'" + temps.get(i).getProgramCode()
                            + "', 'UserId':'" + userId
                            + "', 'PageType':'" + temps.get(i).getPageType()
                            + "', 'Status':'" + temps.get(i).getStatus()
                            + "', 'Seq':'" + (i + 1) + "'}";
                    sep = ",";
                }

                progress = new ProgressDialog(Profile03Activity.this);
                progress.setMessage("Please wait...");
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.show();

                String url = ldap.getAuthenService();

                MediaType JSON = MediaType.parse("application/json; charset=utf-8");

                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .build();

                JSONObject jObj = null;
                try {
                    // Unlike the "ALL" save, no org list is sent, because each row carries its own
                    // PlantCode.
                    jObj = new JSONObject("{'listUserFirstPage':[" + listUserFirstPageDay + "]}");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Helper.alert(Profile03Activity.this, getString(R.string.error1));
                }
                RequestBody body = RequestBody.create(JSON, jObj.toString());

                Request request = new Request.Builder()
                        .url(url + "/SaveUserFirstPage")
                        .post(body)
                        .build();

                client.newCall(request).enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        progress.dismiss();

                        e.printStackTrace();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Helper.alert(Profile03Activity.this, getString(R.string.error1));
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String responseData = Helper.body(call, response, this);
                        if (responseData == null) {
                            return;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject responseObj = new JSONObject(responseData);
                                    // The service answers with a boolean under
                                    // SaveUserFirstPageResult.
                                    Boolean success = responseObj.getBoolean("SaveUserFirstPageResult");

                                    if (success) {
                                        // This list is edited in place and then set back into the
                                        // holder.
                                        ArrayList<MyDayMenu> tempMenuList = MyDayMenuHolder.getInstance().getMyDayMenus();

                                        // apply the new status and order to the matching cached menus
                                        for (int i=0;i<temps.size();i++) {
                                            MyDayMenu tempMyDayMenu = temps.get(i);
                                            // Seq is taken from the row's new position, matching
                                            // the value already sent in the request.
                                            tempMyDayMenu.setSeq(i + 1);

                                            // Cached entries are matched on plant code, page type
                                            // and program code together.
                                            List<MyDayMenu> tempReduceMyDayMenuList = tempMenuList.stream()
                                                    .filter(x -> x.getPlantCode().equals(tempMyDayMenu.getPlantCode()) && x.getPageType().equals(tempMyDayMenu.getPageType()) && x.getProgramCode().equals(tempMyDayMenu.getProgramCode()))
                                                    .collect(Collectors.toList());

                                            // Every match gets the new status and seq, so
                                            // duplicate cache entries stay in step.
                                            tempReduceMyDayMenuList.forEach(x -> {
                                                x.setStatus(tempMyDayMenu.getStatus());
                                                x.setSeq(tempMyDayMenu.getSeq());
                                            });
                                        }

                                        MyDayMenuHolder.getInstance().setMyDayMenus(tempMenuList);
                                        // Marks the holder as changed alongside the updated menus.
                                        MyDayMenuHolder.getInstance().setChange(true);
                                        Profile03Activity.this.finish();
                                    }

                                    // On false the spinner closes and the list stays open without
                                    // changing the cache.
                                    progress.dismiss();
                                } catch (JSONException e) {
                                    progress.dismiss();

                                    e.printStackTrace();

                                    Helper.alert(Profile03Activity.this, getString(R.string.error1));
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
