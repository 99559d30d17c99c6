/*
 * Lists cost amounts by AB code for one organisation and month, and opens FDEDMM53002Activity for
 * the tapped row. onCreate reads the org, start date, program and org type from the intent extras,
 * sets the titles and toolbar, then calls loadData. loadData fetches a JSON array off the UI
 * thread and passes it to setAdapter on the UI thread. setAdapter turns each entry into a
 * ShrimpCost1 with only the AB fields, cost amount, org code, period and weight filled, binds the
 * list and forwards the chosen row with the same context extras. A media-store observer active
 * between onStart and onStop reports screenshots with the menu code suffixed "_1".
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM52001Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.ShrimpCost1;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FDEDMM53001Activity extends AppCompatActivity {

    /**
     * Start date from the extras; it builds the title, becomes the request period and each row's
     * period, and is forwarded to the next screen.
     */
    private String strDate;
    private ProgressDialog progress;
    private Locale myLocale;
    private Org org;
    private Menu program;
    /**
     * Sent as the last URL segment, which loadData names appCode, and forwarded to the next
     * screen.
     */
    private String orgType;
    private Toolbar mToolbar;


    /**
     * Bound to the thread that constructs the activity; onChange reports only paths that
     * Helper.isScreenshotPath accepts.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            String filePath = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            if (Helper.isScreenshotPath(filePath)) {
                Helper.setLogScreenShot(FDEDMM53001Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode()+"_1");
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm53001);

        // set locale
        Configuration conf = getResources().getConfiguration();
        myLocale = conf.locale;

        // org, startDate and program must be present; the lines below dereference them without
        // checks.
        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        strDate = bundle.getString("startDate");
        program = bundle.getParcelable("program");
        orgType = bundle.getString("orgType");

        TextView factoryTitle = findViewById(R.id.factoryTitle);
        factoryTitle.setText(org.getOrgName());

        TextView dateTitle = findViewById(R.id.dateTitle);
        // A day of "01" is appended to the start date before it is turned into the month label.
        String startDateStr = Helper.getMonthString(myLocale.getLanguage(), strDate+"01");
        dateTitle.setText(getString(R.string.shimpcost_01)+" : "+startDateStr);

        setToolbar();

        loadData(org.getOrgCode(), strDate, orgType);
    }


    @Override
    protected void onStart() {
        super.onStart();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Registering in onStart and unregistering in onStop limits screenshot reporting to the
        // time the activity is started.
        getContentResolver().registerContentObserver(uri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Restores the locale captured in onCreate on the application resources after a
        // configuration change.
        settingLocale();
    }
    public void settingLocale() {
        Configuration conf = new Configuration();
        conf.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(conf, null);
    }

    // load data
    public void loadData(String orgCode, String period, String appCode) {
        // The dialog is dismissed in the failure and JSON-parse paths below.
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        // The URL is built from three path segments: org code, period and the org type passed as
        // appCode.
        String url = org.getServiceUrl()+"/FDEDMM5300AB/"+orgCode+"/"+period+"/"+appCode;
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = client.newCall(request);
        // Callbacks run on OkHttp's worker thread, so the alert and the list binding are posted to
        // the UI thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM53001Activity.this,getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Helper.body returns the body text, or null, in which case the callback stops
                // here.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            // A missing result key throws JSONException, handled below with an
                            // error alert.
                            JSONArray jArray = json.getJSONArray("FDEDMM5300ABResult");
                            setAdapter(jArray);

                            progress.dismiss();
                        } catch (final JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM53001Activity.this, getString(R.string.error1));

                        }
                    }
                });
            }
        });

    }

    public void setAdapter( JSONArray jArray)  throws JSONException{
        ListView lv = (ListView) findViewById(R.id.lv52001);

        // With no entries, only the empty view is attached and no click listener is set.
        if(jArray.length()>0){
            String period = strDate;

            ArrayList<ShrimpCost1> shrimpCostList = new ArrayList<>();
            ShrimpCost1 objSc;

            for (int i = 0; i < jArray.length(); i++) {

                JSONObject obj = jArray.getJSONObject(i);

                String abCode = obj.getString("AbCode");
                String abNameEng = obj.getString("AbNameEng");
                String abNameLoc = obj.getString("AbNameLoc");
                double costAmount = obj.getDouble("CostAmount");
                String orgCode = obj.getString("OrgCode");
                double weight = obj.getDouble("Weight");

                String pgName;
                // The field named pgName carries the AB name: English for the "en" language, local
                // for any other.
                if (myLocale.getLanguage().equals("en")) {
                    pgName = abNameEng;
                } else {
                    pgName = abNameLoc;
                }

                // The positional constructor matches the one used for cost-description rows;
                // fields with no data here get empty strings or 0.0.
                objSc = new ShrimpCost1(abCode, abNameEng, abNameLoc , pgName, costAmount, "", "",
                        "", "", 0.0 , orgCode, "",
                        "", "", "", period, "",
                        "", "", "", 0.0, 0.0, weight);

                shrimpCostList.add(objSc);
            }

            FDEDMM52001Adapter adapter = new FDEDMM52001Adapter(this, R.layout.lv52001_cell, shrimpCostList, myLocale, 3);
            lv.setAdapter(adapter);

            // The clicked position indexes shrimpCostList directly, which holds rows in the JSON
            // array's order.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                    ShrimpCost1 objSc =  shrimpCostList.get(position);
                    Intent intent = new Intent(FDEDMM53001Activity.this, FDEDMM53002Activity.class);
                    intent.putExtra("org", org);
                    intent.putExtra("program", program);
                    intent.putExtra("objShrimp", objSc);
                    intent.putExtra("orgType", orgType);
                    // The same month string is forwarded as startDate, so the detail screen
                    // queries the same period.
                    intent.putExtra("startDate", strDate);
                    startActivity(intent);
                }
            });
        } else {
            lv.setEmptyView(findViewById(R.id.empty));
        }
    }

    /**
     * Uses the menu name as the custom toolbar title, hides the default title and applies
     * Helper.setFontThai.
     */
    private void setToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarText = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarText.setText(program.getMenuName());
        Helper.setFontThai(this, toolbarText, program.getMenuName());
    }
}
