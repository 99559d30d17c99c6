/*
 * Lists cost figures per product group for one organisation, month and organisation type, and
 * opens FDEDMM52002Activity for a tapped row. onCreate reads the extras, builds a month header,
 * sets the toolbar and starts loadData. setAdapter parses the asynchronous GET result on the UI
 * thread into ShrimpCost1 rows for FDEDMM52001Adapter. The locale captured at creation picks the
 * names and is reapplied on configuration changes. Screenshots are logged through a MediaStore
 * observer between onStart and onStop.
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

public class FDEDMM52001Activity extends AppCompatActivity {

    private Org org;
    private Menu program;
    private ProgressDialog progress;
    /**
     * strDate and orgType come from the intent; both go into the request URL and are passed
     * unchanged to the detail screen when a row is tapped.
     */
    private String strDate;
    private String orgType;
    private Locale myLocale;
    private Toolbar mToolbar;

    /**
     * Screenshot watch bound to the main looper: an image URI whose path Helper treats as a
     * screenshot is logged with this menu code followed by "_1".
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
            if(Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(getApplicationContext(), uri))){
                Helper.setLogScreenShot(FDEDMM52001Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() +"_1");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm52001);

        myLocale = getResources().getConfiguration().locale;

        // The extras are not null-checked, so callers must supply org, program, startDate and
        // orgType.
        Bundle bundle = getIntent().getExtras();

        org = (Org) bundle.getParcelable("org");
        strDate = bundle.getString("startDate");
        program = (Menu) bundle.getParcelable("program");
        orgType = bundle.getString("orgType");

        TextView factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        TextView dateTitle = (TextView) findViewById(R.id.dateTitle);

        factoryTitle.setText(org.getOrgName());

        // strDate gets "01" appended before Helper.getMonthString formats it in the captured
        // language, and the result follows the shimpcost_01 label.
        String strDateTitle = Helper.getMonthString(myLocale.getLanguage(), strDate + "01");
        dateTitle.setText(getString(R.string.shimpcost_01) + " : " + strDateTitle);
        setToolbar();
        loadData(org.getOrgCode(), strDate, orgType);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Registered only while started, so screenshots are logged just while this screen is
        // visible.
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

        settingLocale();
    }

    public void settingLocale(){
        // Unlike a JVM-wide default change, this only sets the captured locale on the application
        // resources through setLocale, with null display metrics.
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    public void loadData(String orgCode,String startDate, String orgType){

        // A new spinner for each load, dismissed by onFailure or by the parsing step in
        // onResponse.
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OkHttpClient mOApiClient= new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        // The path is the base, the endpoint, then org code, month and org type; for example B,
        // A1, S and T give B/FDEDMM5200PG/A1/S/T.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM5200PG/" + orgCode + "/" + startDate + "/" + orgType)
                .build();

        // The callbacks run on an OkHttp worker thread, so the UI work is posted with
        // runOnUiThread.
        mOApiClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM52001Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // When Helper.body yields null, this callback ends without parsing.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject ojbRec = new JSONObject(responseData);
                            // Rows sit under FDEDMM5200PGResult; a missing key or field raises
                            // JSONException, which dismisses the spinner and shows error1.
                            JSONArray arr = ojbRec.getJSONArray("FDEDMM5200PGResult");
                            setAdapter(arr);
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM52001Activity.this, getString(R.string.error1));
                        }
                    }
                });

            }
        });
    }

    /**
     * Builds one ShrimpCost1 per row and binds the list plus a click handler. With zero rows only
     * the empty view is set, so there is no adapter and no click handling.
     */
    public void setAdapter(JSONArray arr) throws JSONException {
        ListView listView = (ListView) findViewById(R.id.lv52001);
        ShrimpCost1 objShrimpCost;
        if(arr.length()>0) {
            String startDate = strDate;
            final ArrayList<ShrimpCost1> shrimpCost1s = new ArrayList<ShrimpCost1>();
            for(int i = 0; i < arr.length(); i++) {
                JSONObject symbol = arr.getJSONObject(i);
                Double costAmount = symbol.getDouble("CostAmount");
                Double netWeight = symbol.getDouble("NetWeight");
                String orgCode = symbol.getString("OrgCode");
                String pg = symbol.getString("PG");
                String pgNameEng = symbol.getString("PGNameEng");
                String pgNameLoc = symbol.getString("PGNameLoc");
                Double weight = symbol.getDouble("Weight");

                // The local group name is the default and English is used only when the language
                // is "en", so a Japanese device, for example, shows local names.
                String pgName = pgNameLoc;

                if(myLocale.getLanguage().equals("en")) {
                    pgName = pgNameEng;
                }

                // Only cost, net weight, org, group code and names, display name, month and weight
                // are filled; the other text fields are empty strings and the two other numbers
                // are 0.0.
                objShrimpCost = new ShrimpCost1("", "", "", "", costAmount, "", "", "", "", netWeight, orgCode,pg,pgNameEng,pgNameLoc, pgName, startDate,"","","","",0.0,0.0,weight);
                shrimpCost1s.add(objShrimpCost);
            }

            FDEDMM52001Adapter adapter = new FDEDMM52001Adapter(this, R.layout.lv52001_cell,shrimpCost1s, myLocale,1);
            listView.setAdapter(adapter);

            // position is used directly as an index into shrimpCost1s, the list given to the
            // adapter. A tap forwards that row plus this screen's org, program, orgType and month.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    ShrimpCost1 objShrimpCost = shrimpCost1s.get(position);
                    Intent intent = new Intent(FDEDMM52001Activity.this, FDEDMM52002Activity.class);

                    intent.putExtra("org", org);
                    intent.putExtra("program", program);
                    intent.putExtra("objShrimp", objShrimpCost);
                    intent.putExtra("orgType", orgType);
                    intent.putExtra("startDate", strDate);
                    startActivity(intent);

                }
            });
        } else {
            // The empty view is shown only when the reply has no rows.
            listView.setEmptyView(findViewById(R.id.empty));
        }
    }

    private void setToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false); // for removing common label
        TextView title = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        title.setText(program.getMenuName());
        Helper.setFontThai(this, title, program.getMenuName());
    }
}
