/*
 * Lets the user reorder their organisations by dragging, then saves that order as their first-page
 * list on the LDAP authentication service. onCreate reads the organisation list, title, LDAP
 * settings, user id and application code from the intent. It wires a Profile02Adapter into a
 * RecyclerView with an ItemTouchHelper so drags move rows. The save button sends one record per
 * organisation, numbered in the adapter's order. On a true result the new order is stored in the
 * OrgHolder singleton and the screen closes.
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
import midedor.oms_swine.adapter.Profile02Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.dataHolder.OrgHolder;
import midedor.oms_swine.helper.OnStartDragListener;
import midedor.oms_swine.helper.SimpleItemTouchHelperCallback;
import midedor.oms_swine.model.Ldap;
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

import org.json.JSONException;
import org.json.JSONObject;

public class Profile02Activity extends AppCompatActivity implements OnStartDragListener {

    private Locale myLocale;
    private ProgressDialog progress;
    private ArrayList<Org> orgList = new ArrayList<>();
    /**
     * Created in onCreate and used by onStartDrag, so drags begin only after onCreate has attached
     * it to the list.
     */
    private ItemTouchHelper mItemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile02);

        myLocale = getResources().getConfiguration().locale;

        Bundle b = getIntent().getExtras();
        // The launcher must supply orgList, ldap, user and appCode; the save handler reads them
        // without checks.
        orgList = b.getParcelableArrayList("orgList");
        String title = b.getString("title");

        final Ldap ldap = b.getParcelable("ldap");
        final String userId = b.getString("user");
        final String appCode = b.getString("appCode");

        setToolbar(title);

        // The activity passes itself as the OnStartDragListener, so the adapter can start drags
        // through onStartDrag.
        final Profile02Adapter adapter = new Profile02Adapter(this, this, orgList);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // SimpleItemTouchHelperCallback reports moves to the adapter, which keeps the order that
        // getOrgs returns.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        Button btnDone = (Button) findViewById(R.id.btnSave);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time, so it reflects every drag done before saving.
                final ArrayList<Org> orgs = adapter.getOrgs();
                Setting setting = new Setting();
                int seq = 0;
                String orgCode, jsonStr= "";
                String com = "";

                // Numbers organisations from 1 in list order; with three rows the records carry
                // Seq '1', '2' and '3' as strings. An empty list yields an empty array.
                for(int i=0; i<orgs.size(); i++){
                    jsonStr += com;
                    orgCode = orgs.get(i).getOrgCode();
                    seq++;
                    jsonStr += "{'ApplicationCode':" + quote(appCode) + ", " +
                            "'PlantCode':" + quote(orgCode) + ", " +
                            "'UserId':" + quote(userId) + ", " +
                            "'Seq':'" + seq + "'}";
                    // The separator is empty before the first record, so commas appear only
                    // between records.
                    com = ",";
                }

                progress = new ProgressDialog(Profile02Activity.this);
                progress.setMessage("Please wait...");
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.show();

                String baseUrl = ldap.getAuthenService();

                MediaType JSON = MediaType.parse("application/json; charset=utf-8");

                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS).build();

                JSONObject json = null;
                try {
                    // The records are wrapped in an array under listUserOrgFirstPage, the shape
                    // the SaveUserOrgFirstPage endpoint receives.
                    json = new JSONObject("{'listUserOrgFirstPage':[" + jsonStr + "]}");
                } catch (JSONException jsone){
                    jsone.printStackTrace();
                    Helper.alert(Profile02Activity.this, getString(R.string.error1));
                }

                RequestBody body = RequestBody.create(JSON, json.toString());

                Request request = new Request.Builder()
                        .url(baseUrl + "/SaveUserOrgFirstPage")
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
                                Helper.alert(Profile02Activity.this, getString(R.string.error1));
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        final String responseData = Helper.body(call, response, this);
                        if (responseData == null) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    JSONObject result = new JSONObject(responseData);
                                    // getBoolean throws JSONException on a missing or non-boolean
                                    // key, which is handled below with an alert.
                                    Boolean ok = result.getBoolean("SaveUserOrgFirstPageResult");

                                    if (ok) {
                                        OrgHolder orgHolder = OrgHolder.getInstance();
                                        // Publishes the saved order to the shared OrgHolder before
                                        // finishing, so other screens can read it.
                                        orgHolder.setOrgs(orgs);

                                        Profile02Activity.this.finish();
                                    }

                                    // A false result just closes the dialog and leaves the user on
                                    // this screen without a message.
                                    progress.dismiss();

                                } catch (JSONException jsone){
                                    progress.dismiss();
                                    jsone.printStackTrace();
                                    Helper.alert(Profile02Activity.this, getString(R.string.error1));
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    // Escapes a value as a JSON string literal so it cannot alter the request structure
    private static String quote(String value) {
        return JSONObject.quote(String.valueOf(value));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    /**
     * Re-applies the locale captured in onCreate after a configuration change, so app resources
     * keep that language.
     */
    public void settingLocale(){
        Configuration configuration = new Configuration();
        configuration.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(configuration,null);
    }

    private void setToolbar(String title){
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(title);
        Helper.setFontThai(this, mTitle, title);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the adapter, for example from a drag handle, to start moving that row by hand.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
