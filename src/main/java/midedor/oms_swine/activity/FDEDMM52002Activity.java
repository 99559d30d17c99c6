/*
 * Shows, for an organisation and the period and pg of the ShrimpCost1 picked on the previous
 * screen, the per-product rows returned by the FDEDMM5200Product service, and opens
 * FDEDMM52003Activity for a tapped row. The org, program, orgType, startDate and objShrimp extras
 * arrive together. onCreate fills the header and toolbar, then calls loadData. loadData runs the
 * HTTP request on OkHttp's background thread and passes the parsed array to setAdapter on the UI
 * thread. While the screen is started, a content observer on external images logs screenshots.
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

public class FDEDMM52002Activity extends AppCompatActivity {

    /**
     * strDate, orgType, org and program come from the incoming extras and are forwarded unchanged
     * when a row is tapped.
     */
    private String strDate;
    private String orgType;
    private Org org;
    /**
     * Captured once in onCreate. It picks English or local names in setAdapter, goes to the list
     * adapter and is reapplied on configuration changes.
     */
    private Locale myLocale;
    /**
     * A new dialog is created on each loadData call. It is dismissed on network failure, on a JSON
     * error, or after the list is set.
     */
    private ProgressDialog progress;
    private Toolbar mToolbar;
    /**
     * The row chosen on the previous screen. Its period and pg build the request, and its period
     * is copied into every row built here.
     */
    private ShrimpCost1 objShrimp;
    private Menu program;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm52002);
        myLocale = getResources().getConfiguration().locale;
        // org, objShrimp and program are dereferenced without null checks, so the starting intent
        // must carry all of these extras.
        Bundle b = getIntent().getExtras();
        org = (Org) b.getParcelable("org");
        strDate = b.getString("startDate");
        objShrimp = (ShrimpCost1) b.getParcelable("objShrimp");
        program = (Menu) b.getParcelable("program");
        orgType = b.getString("orgType");

        TextView factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        factoryTitle.setText(org.getOrgName());
        TextView dateTitle = (TextView) findViewById(R.id.dateTitle);
        // Helper.getMonthString receives strDate with "01" appended, together with the current
        // language code.
        String strDateText = Helper.getMonthString(myLocale.getLanguage(),strDate+"01");
        dateTitle.setText( getString(R.string.shimpcost_01) + " : " + strDateText);

        TextView title01 = (TextView) findViewById(R.id.title01);
        title01.setText(getString(R.string.shimpcost_04) + " : " + objShrimp.getPgName());

        setToolbar();
        // The request starts only after the header and toolbar are set. The list stays blank until
        // the response is handled.
        loadData(org.getOrgCode(),objShrimp.getPeriod(),objShrimp.getPg(),orgType);

    }

    /**
     * The Handler is created during construction on the main thread, so onChange callbacks are
     * delivered there.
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
            // Resolves the changed content URI to a file path. Only paths that
            // Helper.isScreenshotPath accepts are logged, and other image changes are ignored.
            String path = Helper.getFilePathFromContentResolver(getApplicationContext(),uri);
            if(Helper.isScreenshotPath(path))
            {
                // The "_2" suffix on the menu code marks the screenshot as taken on this screen
                // rather than elsewhere in the menu.
                Helper.setLogScreenShot(FDEDMM52002Activity.this,
                        program.getAuthenService(),
                        org.getOrgCode(),
                        program.getMenuCode()
                                + "_2");
            }

            //else some other change.
        }
    };


    @Override
    protected void onStart() {
        super.onStart();
        Uri uri = MediaStore
                .Images
                .Media
                .EXTERNAL_CONTENT_URI;
        // Passing true also reports changes to descendant URIs, so a single new image inside the
        // collection triggers onChange.
        getContentResolver().registerContentObserver(uri,true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This pairs with registration in onStart, so screenshots are counted only while this
        // screen is visible.
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    /**
     * Reapplies the locale captured in onCreate to the application resources, so a configuration
     * change does not switch the app's language.
     */
    public void settingLocale()
    {
        Configuration conf = new Configuration();
        conf.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(conf,null);
    }

    public void loadData(String orgCode,String period,String pg,String strOrgType)
    {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // A fresh client is built per call, with a 120-second connect timeout and a 100-second
        // read timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        // Path segments are joined with "/". For example, org code "A", period "B", pg "C" and
        // orgType "D" give serviceUrl + "/FDEDMM5200Product/A/B/C/D".
        Request request = new Request.Builder()
                .url(org.getServiceUrl()+"/FDEDMM5200Product/"+orgCode+"/"+period+"/"+pg+"/"+strOrgType)
                .build();
        // Callbacks run on an OkHttp worker thread, which is why dialogs and views are touched
        // through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                FDEDMM52002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM52002Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Helper.body is given the call, the response and this callback. When it yields
                // null, nothing more happens here.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                FDEDMM52002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject obj = new JSONObject(responseData);
                            JSONArray data = obj.getJSONArray("FDEDMM5200ProductResult");
                            setAdapter(data);
                            progress.dismiss();
                        }catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM52002Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    public void setAdapter(JSONArray data)throws JSONException
    {
        ListView lv52001 = (ListView) findViewById(R.id.lv52001);
        int len = data.length();
        // With an empty array, no adapter or click listener is set, and only the empty view is
        // attached.
        if(len > 0)
        {
            String period = objShrimp.getPeriod();
            ArrayList<ShrimpCost1> listData = new ArrayList<ShrimpCost1>();
            for(int i=0; i<data.length(); i++){
                JSONObject json = data.getJSONObject(i);
                double costAmount = json.getDouble("CostAmount");
                double netWeight = json.getDouble("NetWeight");
                String orgCode = json.getString("OrgCode");
                String pg = json.getString("PG");
                String pgNameEng = json.getString("PGNameEng");
                String pgNameLoc = json.getString("PGNameLoc");
                String productCode = json.getString("ProductCode");
                String productNameEng = json.getString("ProductNameEng");
                String productNameLoc = json.getString("ProductNameLoc");
                double weight = json.getDouble("Weight");

                // Local names are the default. Only the language code "en" switches both names to
                // English.
                String productName = productNameLoc;
                String pgName = pgNameLoc;

                if(myLocale.getLanguage().equals("en"))
                {
                    productName = productNameEng;
                    pgName  = pgNameEng;
                }

                // Slots that this response has no data for get empty strings, and the two numeric
                // slots before weight get 0.
                ShrimpCost1 item = new ShrimpCost1("","","","",
                        costAmount,"","","","",
                        netWeight,orgCode,pg,pgNameEng,pgNameLoc,pgName,
                        period,productCode,productNameEng,productNameLoc,productName,
                        0,0, weight);
                listData.add(item);
            }
            FDEDMM52001Adapter adapter = new FDEDMM52001Adapter(FDEDMM52002Activity.this, R.layout.lv52001_cell,listData,myLocale,2);
            lv52001.setAdapter(adapter);
            lv52001.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int position,long arg3)
                {
                    ShrimpCost1 obj = listData.get(position);

                    // The same extras are forwarded, but objShrimp is replaced by the tapped row,
                    // so the next screen takes its pg and productCode from it.
                    Intent i = new Intent(FDEDMM52002Activity.this,FDEDMM52003Activity.class);
                    i.putExtra("org",org);
                    i.putExtra("program",program);
                    i.putExtra("objShrimp",obj);
                    i.putExtra("orgType",orgType);
                    i.putExtra("startDate",strDate);
                    startActivity(i);
                }
            });
        }
        else {
            lv52001.setEmptyView(findViewById(R.id.empty));
        }

    }

    /**
     * Hides the default title and shows the menu name in the custom toolbar_title view, passing
     * the same text to Helper.setFontThai.
     */
    private void setToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView mTitle = mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai(this,mTitle,program.getMenuName());

    }

}
