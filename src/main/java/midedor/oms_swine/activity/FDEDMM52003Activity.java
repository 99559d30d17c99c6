/*
 * Shows the cost-type rows for one pg and product of the passed ShrimpCost1, with each cost
 * compared to its standard and summed into three totals. It is entered with the same extras the
 * product list forwards. onCreate reads the extras, fills the header and calls loadData. loadData
 * queries FDEDMM5200CostType and hands the result array to setAdapter on the UI thread. setAdapter
 * treats the zero-cost row as the base whose NetWeight divides every cost, orders the remaining
 * rows with A1 first, computes per-row and total figures, and opens FDEDMM52004Activity for a
 * tapped row. While the screen is started, screenshots of external images are logged under the
 * menu code with "_3".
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
import midedor.oms_swine.adapter.FDEDMM52003Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.ShrimpCost1;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FDEDMM52003Activity extends AppCompatActivity {
    /**
     * These fields come from the extras. org, program, orgType and strDate are passed on unchanged
     * to the next screen.
     */
    private String strDate;
    private String orgType;
    private Org org;
    private Locale myLocale;
    private ProgressDialog progress;
    private Toolbar mToolbar;
    private Menu program;
    /**
     * The product row picked on the previous screen. Its period, pg and productCode build the
     * request, and its period is copied into the built rows.
     */
    private ShrimpCost1 objShrimp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm52003);
        myLocale = getResources().getConfiguration().locale;
        // org, objShrimp and program are used without null checks, so all of these extras must be
        // present.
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
        TextView title02 = (TextView) findViewById(R.id.title02);
        title02.setText(getString(R.string.shimpcost_06) + " : " + objShrimp.getProductName());

        // title04 and title05 show only their labels with an empty value. title03 is filled later,
        // in setAdapter, once rows exist.
        TextView title04 = (TextView) findViewById(R.id.title04);
        title04.setText(getString(R.string.shimpcost_15) + " : " + "" );
        TextView title05 = (TextView) findViewById(R.id.title05);
        title05.setText(getString(R.string.shimpcost_16) + " : " + "");
        TextView title06 = (TextView) findViewById(R.id.title06);
        title06.setText(getString(R.string.shimpcost_17));

        setToolbar();
        // Unlike the product list, this request also carries the product code of the passed row.
        loadData(org.getOrgCode(),objShrimp.getPeriod(),objShrimp.getPg(),objShrimp.getProductCode(),orgType);

    }

    /**
     * Built during construction on the main thread, so its Handler delivers onChange there.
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
            // Only paths that Helper.isScreenshotPath accepts lead to a log entry, and other image
            // changes are ignored.
            String path = Helper.getFilePathFromContentResolver(getApplicationContext(),uri);
            if(Helper.isScreenshotPath(path))
            {
                // The "_3" suffix on the menu code ties the logged screenshot to this screen.
                Helper.setLogScreenShot(FDEDMM52003Activity.this,
                        program.getAuthenService(),
                        org.getOrgCode(),
                        program.getMenuCode()
                                + "_3");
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
        // Passing true also reports changes to individual image URIs under the collection, not
        // just the collection itself.
        getContentResolver().registerContentObserver(uri,true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This mirrors registration in onStart, so the observer is active only while the screen is
        // visible.
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    /**
     * Reapplies the locale captured in onCreate to application resources after any configuration
     * change.
     */
    public void settingLocale()
    {
        Configuration conf = new Configuration();
        conf.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(conf,null);
    }

    public void loadData(String orgCode,String period,String pg,String product,String strOrgType)
    {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // A new client is built per load, with a 120-second connect timeout and a 100-second read
        // timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        // For example, org "A", period "B", pg "C", product "P" and orgType "D" give serviceUrl +
        // "/FDEDMM5200CostType/A/B/C/P/D".
        Request request = new Request.Builder()
                .url(org.getServiceUrl()+"/FDEDMM5200CostType/"+orgCode+"/"+period+"/"+pg+"/"+product+"/"+strOrgType)
                .build();
        // Callbacks arrive on an OkHttp worker thread, so UI work is posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                FDEDMM52003Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM52003Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // When Helper.body returns null for this call and response, the callback stops
                // here.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                FDEDMM52003Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject obj = new JSONObject(responseData);
                            // A JSON error or a missing key shows the same error message as a
                            // network failure.
                            JSONArray data = obj.getJSONArray("FDEDMM5200CostTypeResult");
                            setAdapter(data);
                            progress.dismiss();
                        }catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM52003Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * An empty array shows the empty view. If every row has zero cost, the list comes out empty
     * and the empty view is shown as well.
     */
    public void setAdapter(JSONArray data)throws JSONException
    {
        ListView lv52001 = (ListView) findViewById(R.id.lv52001);
        int len = data.length();
        if(len > 0)
        {
            String period = objShrimp.getPeriod();
            ArrayList<ShrimpCost1> listData = new ArrayList<ShrimpCost1>();
            ArrayList<ShrimpCost1> listData1 = new ArrayList<ShrimpCost1>();
            // This stays a default-constructed object when no row has zero cost. In that case, act
            // and the totals depend on whatever getNetWeight returns for it.
            ShrimpCost1 firstObj =  new ShrimpCost1();
            for(int i=0; i<data.length(); i++){
                JSONObject json = data.getJSONObject(i);
                double costAmount = json.getDouble("CostAmount");
                String costType = json.getString("CostType");
                String costTypeName = json.getString("CostTypeName");
                double netWeight = json.getDouble("NetWeight");
                String orgCode = json.getString("OrgCode");
                String pg = json.getString("PG");
                String pgNameEng = json.getString("PGNameEng");
                String pgNameLoc = json.getString("PGNameLoc");
                String productCode = json.getString("ProductCode");
                String productNameEng = json.getString("ProductNameEng");
                String productNameLoc = json.getString("ProductNameLoc");
                // RmSize is read as an int and widened to double.
                double rmSize = json.getInt("RmSize");
                double stdCost = json.getDouble("StdCost");
                double weight = json.getDouble("Weight");

                String productName = productNameLoc;
                String pgName = pgNameLoc;

                // Only the language code "en" selects the English names. Every other language
                // keeps the local names.
                if(myLocale.getLanguage().equals("en"))
                {
                    productName = productNameEng;
                    pgName  = pgNameEng;
                }

                // Zero-cost rows are kept out of the list and only serve as the base. When there
                // are several, each replaces the previous one, so the last wins.
                if(costAmount == 0){
                    ShrimpCost1 item = new ShrimpCost1("","","","",
                            costAmount,"","",costType,costTypeName,
                            netWeight,orgCode,pg,pgNameEng,pgNameLoc,pgName,
                            period,productCode,productNameEng,productNameLoc,productName,rmSize,stdCost,weight);
                    firstObj = item;
                }
                else{
                    ShrimpCost1 item = new ShrimpCost1("","","","",
                            costAmount,"","",costType,costTypeName,
                            netWeight,orgCode,pg,pgNameEng,pgNameLoc,pgName,
                            period,productCode,productNameEng,productNameLoc,productName,rmSize,stdCost,weight);
                    listData.add(item);

                    // A1 rows go into listData1 as well as listData, so they lead the final list.
                    if(costType.equals("A1")){
                        listData1.add(item);
                    }
                }
            }

            // Effectively-final copies are needed for the lambdas and the click listener.
            ShrimpCost1 finalFirstObj = firstObj;
            ArrayList<ShrimpCost1> finalListData = listData1;
            // Keeps the non-A1 rows in server order and appends them after the A1 rows. For
            // example, nonzero rows B2, A1, C3 become A1, B2, C3.
            ArrayList<ShrimpCost1> costType = (ArrayList<ShrimpCost1>) listData.stream().filter(item -> (!item.getCostType().equals("A1") && item.getCostAmount() != 0)).collect(Collectors.toList());
            costType.forEach(e->{
                finalListData.add(e);
            });

            for (ShrimpCost1 item: finalListData){
                // Each row's cost is divided by the base row's NetWeight. For example, costAmount
                // 500 with NetWeight 200 gives act 2.5, and a stdCost of 2.0 gives diff 0.5. A
                // zero NetWeight gives act 0, so diff equals -stdCost.
                double act,diff = 0 ;

                if(finalFirstObj.getNetWeight() != 0){
                    act = item.getCostAmount() / finalFirstObj.getNetWeight();
                }else{
                    act = 0;
                }

                diff = act - item.getStdCost();

                item.setAct(act);
                item.setDiff(diff);
            }

            TextView title03 = (TextView) findViewById(R.id.title03);
            // RmSize is taken from the first displayed row, which is an A1 row whenever one
            // exists. With no rows, title03 keeps its layout text.
            if(finalListData.size() > 0){
                title03.setText(getString(R.string.shimpcost_07) + " : " + Helper.formatNumber(finalListData.get(0).getRmSize(),myLocale));
            }

            // Both sums cover only the displayed rows, so zero-cost rows are excluded.
            double totalCostAmount = finalListData.stream().mapToDouble(e -> e.getCostAmount()).sum();
            double totalStdCost = finalListData.stream().mapToDouble(e -> e.getStdCost()).sum();

            double total1,total2,total3;

            if(finalFirstObj.getNetWeight() != 0){
                // For example, costs 500 and 300 over NetWeight 200 give total1 = 4.0. If their
                // stdCosts are 2.0 and 1.0, total2 = 3.0 and total3 = 1.0.
                total1 = totalCostAmount / finalFirstObj.getNetWeight();
            }else{
                total1 = 0;
            }

            // total2 is the plain sum of stdCost, without dividing by NetWeight.
            total2 = totalStdCost;

            total3 = total1 - total2;

            TextView totalText1 = (TextView) findViewById(R.id.totalText1);
            TextView totalText2 = (TextView) findViewById(R.id.totalText2);
            TextView totalText3 = (TextView) findViewById(R.id.totalText3);

            totalText1.setText(Helper.formatNumber(total1,myLocale));
            totalText2.setText(Helper.formatNumber(total2,myLocale));
            totalText3.setText(Helper.formatNumber(total3,myLocale));

            FDEDMM52003Adapter adapter = new FDEDMM52003Adapter(FDEDMM52003Activity.this, R.layout.lv52003_cell,finalListData,myLocale,1);
            lv52001.setAdapter(adapter);
            lv52001.setEmptyView(findViewById(R.id.empty));
            lv52001.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int position,long arg3)
                {
                    // Positions index finalListData, which is the same list and order given to the
                    // adapter.
                    ShrimpCost1 obj = finalListData.get(position);

                    Intent i = new Intent(FDEDMM52003Activity.this,FDEDMM52004Activity.class);
                    i.putExtra("org",org);
                    i.putExtra("program",program);
                    i.putExtra("objShrimp",obj);
                    i.putExtra("orgType",orgType);
                    i.putExtra("startDate",strDate);
                    // The next screen also receives the base zero-cost row, or the default object
                    // if none was found.
                    i.putExtra("costTypeZero",finalFirstObj);
                    startActivity(i);
                }
            });
        }
        else {
            lv52001.setEmptyView(findViewById(R.id.empty));
        }

    }

    /**
     * Hides the default title and shows the menu name in toolbar_title, passing the same text to
     * Helper.setFontThai.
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
