/*
 * Shows a cost breakdown by cost description for one product row chosen on the previous screen.
 * onCreate reads the intent extras, fills the header labels and toolbar, then calls loadData,
 * which fetches a JSON array over HTTP off the UI thread and hands it to setAdapter on the UI
 * thread. setAdapter keeps only entries with a nonzero cost amount and computes each one's actual
 * cost per unit of the net weight carried by costTypeZero. It then fills the list and the three
 * total labels. A media-store observer, registered in onStart and removed in onStop, reports
 * screenshots through Helper.setLogScreenShot with the menu code suffixed "_4".
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM52003Adapter;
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

public class FDEDMM52004Activity extends AppCompatActivity {

    private ProgressDialog progress;
    private Locale myLocale;
    /**
     * Row selected on the previous screen; its period, pg, product code and cost type form the
     * request, and its names and RmSize fill the titles.
     */
    private ShrimpCost1 objShrimp;
    private Org org;
    private Menu program;
    private String orgType;
    private Toolbar mToolbar;
    /**
     * Row passed in by the caller whose net weight divides every cost amount when computing Act
     * and the total Act.
     */
    private ShrimpCost1 costTypeZero;


    /**
     * Created at field initialisation, so its Handler is bound to the thread that constructs the
     * activity, and onChange runs there.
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
            // org and program are assigned in onCreate, before onStart registers this observer, so
            // they are set when a change arrives.
            String filePath = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            if (Helper.isScreenshotPath(filePath)) {
                Helper.setLogScreenShot(FDEDMM52004Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode()+"_4");
            }
        }
    };




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm52004);

        // set locale
        Configuration conf = getResources().getConfiguration();
        // Locale captured once at creation; it picks English or local names, formats numbers and
        // is re-applied on configuration changes.
        myLocale = conf.locale;

        // The caller must supply org, objShrimp, program and costTypeZero; if any is absent, the
        // dereferences below fail.
        Bundle bundle = getIntent().getExtras();
        org  = bundle.getParcelable("org");
        String startDate = bundle.getString("startDate");
        objShrimp = bundle.getParcelable("objShrimp");
        program = bundle.getParcelable("program");
        orgType = bundle.getString("orgType");
        costTypeZero = bundle.getParcelable("costTypeZero");

        TextView factoryTitle = findViewById(R.id.factoryTitle);
        factoryTitle.setText(org.getOrgName());

        TextView dateTitle = findViewById(R.id.dateTitle);
        // A day of "01" is appended to the start date before Helper.getMonthString turns it into
        // the month label.
        String startDateStr = Helper.getMonthString(myLocale.getLanguage(), startDate+"01");
        dateTitle.setText(getString(R.string.shimpcost_01)+" : "+startDateStr);

        TextView title01 = findViewById(R.id.title01);
        TextView title02 = findViewById(R.id.title02);
        TextView title03 = findViewById(R.id.title03);
        TextView title04 = findViewById(R.id.title04);
        title01.setText(getString(R.string.shimpcost_04)+" : "+objShrimp.getPgName());
        title02.setText(getString(R.string.shimpcost_06)+" : "+objShrimp.getProductName());
        title03.setText(getString(R.string.shimpcost_07)+" : "+ Helper.formatNumber(objShrimp.getRmSize(), myLocale));
        title04.setText(objShrimp.getCostTypeName());

        setToolbar();

        String period = objShrimp.getPeriod();
        String pg = objShrimp.getPg();
        String productCode = objShrimp.getProductCode();


        loadData(org.getOrgCode(), period, pg, productCode , objShrimp.getCostType(), orgType);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Passing true also reports changes to descendant URIs of the external image collection.
        // Screenshots are only observed while the activity is started.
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
        // Re-applies the locale captured in onCreate to the application resources, so a
        // configuration change does not switch the language the screen uses.
        settingLocale();
    }

    public void settingLocale() {
        Configuration conf = new Configuration();
        conf.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(conf, null);
    }

    // load data
    public void loadData(String orgCode, String period, String pg, String productCode , String costType, String orgType) {
        // A new dialog is created on each call and dismissed in the failure and JSON-parse paths
        // below.
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        // Path segments are joined in this order: org code, period, pg, product code, cost type,
        // org type.
        String url = org.getServiceUrl()+"/FDEDMM5200CostDescription/"+orgCode+"/"+period+"/"+pg+"/"+productCode+"/"+costType+"/"+orgType;
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = client.newCall(request);
        // enqueue runs the callbacks on OkHttp's worker thread, so the alert and the view updates
        // are posted with runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM52004Activity.this,getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Helper.body yields the response text; when it yields null, nothing further
                // happens here.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);

                            // A missing result key throws JSONException, which is caught below and
                            // shown as an error alert.
                            JSONArray  jArray = json.getJSONArray("FDEDMM5200CostDescriptionResult");
                            setAdapter(jArray);

                            progress.dismiss();
                        } catch (final JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM52004Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });

    }

    public void setAdapter( JSONArray jArray)  throws JSONException{

        ListView lv = (ListView) findViewById(R.id.lv52001);

        // An empty array only attaches the empty view; the total labels keep their layout values.
        if(jArray.length()>0){
            String period = objShrimp.getPeriod();

            List<ShrimpCost1> shrimpCostList = new ArrayList<>();
            ShrimpCost1 objSc = new ShrimpCost1();

            for (int i = 0; i < jArray.length(); i++) {

                JSONObject obj = jArray.getJSONObject(i);

                double costAmount = obj.getDouble("CostAmount");
                String costDescription = obj.getString("CostDescription");
                String costDescriptionName = obj.getString("CostDescriptionName");
                String costType = obj.getString("CostType");
                String costTypeName = obj.getString("CostTypeName");
                double netWeight = obj.getDouble("NetWeight");
                String orgCode = obj.getString("OrgCode");
                String pg = obj.getString("PG");
                String pgNameEng = obj.getString("PGNameEng");
                String pgNameLoc = obj.getString("PGNameLoc");
                String productCode = obj.getString("ProductCode");
                String productNameEng = obj.getString("ProductNameEng");
                String productNameLoc = obj.getString("ProductNameLoc");
                // RmSize is read with getInt, so only its integer part is kept before widening to
                // double.
                double rmSize = obj.getInt("RmSize");
                double stdCost = obj.getDouble("StdCost");
                double weight = obj.getDouble("Weight");

                String pgName;
                String productName;
                // Only the "en" language selects the English names; every other language uses the
                // local names.
                if (myLocale.getLanguage().equals("en")) {
                    pgName = pgNameEng;
                    productName = productNameEng;
                } else {
                    pgName = pgNameLoc;
                    productName = productNameLoc;
                }
                // Zero-amount entries are built but not added, so they appear neither in the list
                // nor in the totals.
                if (costAmount == 0) {
                    objSc  = new ShrimpCost1("", "", "" , "", costAmount, costDescription, costDescriptionName,
                            costType, costTypeName, netWeight, orgCode, pg,
                            pgNameEng, pgNameLoc, pgName, period, productCode,
                            productNameEng, productNameLoc, productName, rmSize, stdCost, weight);

                } else {
                    objSc  = new ShrimpCost1("", "", "" , "", costAmount, costDescription, costDescriptionName,
                            costType, costTypeName, netWeight, orgCode, pg,
                            pgNameEng, pgNameLoc, pgName, period, productCode,
                            productNameEng, productNameLoc, productName, rmSize, stdCost, weight);
                    shrimpCostList.add(objSc);
                }
            }

            // Act = CostAmount/NetWeight
            // diff = Act - StdCost
            for (ShrimpCost1 sc : shrimpCostList) {
                // Worked example: CostAmount 500 and a costTypeZero net weight of 100 give Act 5;
                // with StdCost 4.5, Diff is 0.5. A zero net weight leaves Act at 0, so Diff
                // becomes minus StdCost.
                double act = 0;
                if ( costTypeZero.getNetWeight() != 0 ) {
                    act = sc.getCostAmount() / costTypeZero.getNetWeight();
                }
                double diff = act - sc.getStdCost();
                sc.setAct(act);
                sc.setDiff(diff);
            }

            // Totals cover only the kept rows. Because every row shares one divisor, totalAct
            // equals the sum of the per-row Act values; totalDiff is totalAct minus the summed
            // StdCost.
            double totalCostAmount = shrimpCostList.stream().mapToDouble(ShrimpCost1::getCostAmount).sum();
            double totalStdCost = shrimpCostList.stream().mapToDouble(ShrimpCost1::getStdCost).sum();
            double totalAct = 0;
            if ( costTypeZero.getNetWeight() != 0 ) {
                totalAct = totalCostAmount / costTypeZero.getNetWeight();
            }
            double totalDiff = totalAct - totalStdCost;

            TextView totalText1 = (TextView) findViewById(R.id.totalText1);
            TextView totalText2 = (TextView) findViewById(R.id.totalText2);
            TextView totalText3 = (TextView) findViewById(R.id.totalText3);
            totalText1.setText(Helper.formatNumber(totalAct, myLocale));
            totalText2.setText(Helper.formatNumber(totalStdCost, myLocale));
            totalText3.setText(Helper.formatNumber(totalDiff, myLocale));

            lv.setAdapter(new FDEDMM52003Adapter(this, R.layout.lv52003_cell, shrimpCostList, myLocale, 2));

        } else {
            lv.setEmptyView(findViewById(R.id.empty));
        }
    }
    /**
     * Hides the default action bar title and shows the menu name in the toolbar's own title view,
     * with the font set through Helper.setFontThai.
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
