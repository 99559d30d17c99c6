/*
 * Loads and shows per-house records for one org, date, chick type and farm, with totals under the
 * list. onCreate reads four intent extras, fills the header and calls loadData, which sends an
 * asynchronous OkHttp GET to the org's service. The callback moves to the UI thread and parses the
 * JSON array into Poultry rows for FDEDMM06003Adapter, summing quantities and weights as it goes.
 * A row tap opens FDEDMM06004Activity with that row's record and date. While the activity is
 * started, a MediaStore observer logs screenshots under the menu code plus "_3".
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
import midedor.oms_swine.adapter.FDEDMM06003Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Poultry;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

/*This activity shows the houses of the selected chick type and farm for an Org and date,
with totals for quantity, weight, farm average weight and sickness.
* */

public class FDEDMM06003Activity extends AppCompatActivity
{
    /**
     * Raw date string from the intent; it is both formatted for the header and placed unchanged in
     * the request path, so onCreate must set it before calling loadData.
     */
    private String docDate;
    /**
     * Captured once in onCreate; it decides English or local names per row, formats every number,
     * and is put back by settingLocale.
     */
    private Locale myLocale;
    /**
     * Created anew by each loadData call and dismissed after the failure, success and JSON-error
     * paths.
     */
    private  ProgressDialog progress;
    ArrayList<Poultry> poultries = new ArrayList<>();
    private Org org;
    private Menu program;
    private Toolbar mToolbar;
    private TextView mTitle;
    /**
     * Record chosen on the previous screen; its chick and farm codes select the data, and its
     * names fill the header.
     */
    private Poultry objPoultry;
    /**
     * Unlike the other totals, which are locals of the response handler, these two are fields, so
     * they add up every row handled by this instance; onCreate calls loadData once, starting them
     * from zero.
     */
    private int sumQty=0;
    private double sumWgh=0;

    /**
     * The Handler is created while the activity is being constructed, so onChange callbacks are
     * delivered on that thread's looper.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler())
    {
        @Override
        public boolean deliverSelfNotifications()
        {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
        }

        // The uri form resolves the changed media item to a file path; only paths Helper accepts
        // as screenshots are logged, tagged with menu code plus "_3" so this screen is told apart
        // from the house-detail screen's "_4".
        @Override
        public void onChange(boolean selfChange, Uri uri)
        {
            super.onChange(selfChange, uri);
            String path = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            if (Helper.isScreenshotPath(path))
            {
                Helper.setLogScreenShot(FDEDMM06003Activity.this, program.getAuthenService(), org.getOrgCode(),program.getMenuCode() + "_3");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm06003);
        myLocale = getResources().getConfiguration().locale;

        // All four extras are required: each is dereferenced either in the header setup below or
        // inside loadData and setToolbar.
        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        docDate = bundle.getString("docDate");
        program = bundle.getParcelable("program");
        objPoultry = bundle.getParcelable("poultry");

        // Must run after program is read, since the toolbar title comes from it.
        setToolbar();
        TextView factoryTitle = (TextView)findViewById(R.id.factoryTitle); // 1.โรงงาน
        TextView dateTitle    = (TextView)findViewById(R.id.dateTitle); // 2.วัน
        TextView chickTitle   = (TextView)findViewById(R.id.chickTitle); // 3.ชนิดไก่
        TextView farmTitle    = (TextView)findViewById(R.id.farmTitle); // 4.ไร่
        factoryTitle.setText(org.getOrgName());
        dateTitle.setText(Helper.getDateString(myLocale.getLanguage(), docDate));
        chickTitle.setText(getString(R.string.chick_type) + " : " + objPoultry.getChickName());
        farmTitle.setText(getString(R.string.farm) + " : " + objPoultry.getFarmName());
        // Only the org code and date are passed; the chick and farm codes are read from objPoultry
        // inside loadData.
        loadData(org.getOrgCode(), docDate);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // notifyForDescendants is true so inserts under any individual image uri reach the
        // observer; onStop unregisters it, so logging happens only while the screen is started.
        Uri CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        this.getContentResolver().registerContentObserver(CONTENT_URI, true, contentObserver);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        this.getContentResolver().unregisterContentObserver(contentObserver);

    }

    /**
     * When a configuration change is delivered to this activity, the locale captured at creation
     * is re-applied instead of the new one.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    /**
     * Sets the JVM default locale and updates the application resources with a fresh Configuration
     * that carries only myLocale.
     */
    public void settingLocale()
    {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config,null);
    }

    public void loadData(String orgCode, String docDate)
    {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
        // A new client per call, allowing 120 seconds to connect and 100 seconds to read.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        // Path shape is serviceUrl/FDEDMM060003/orgCode/docDate/chickCode/farmCode, with the
        // segments joined as they are.
        String url = org.getServiceUrl() + "/FDEDMM060003/" + orgCode + "/" + docDate + "/" + objPoultry.getChickCode() + "/" + objPoultry.getFarmCode();
        Request request = new Request.Builder()
                .url(url)
                .build();
        // enqueue runs these callbacks on an OkHttp worker thread, which is why every view change
        // below is posted through runOnUiThread.
        client.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM06003Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // A null body from Helper.body ends the callback here without touching any view.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null)
                {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {

                            JSONObject jObj = new JSONObject(responseData);
                            // The response must be an object holding the array
                            // "FDEDMM060003Result"; a missing key or other shape throws
                            // JSONException and ends in the error alert.
                            JSONArray jsonArray = jObj.getJSONArray("FDEDMM060003Result");
                            ListView list = (ListView)findViewById(R.id.lv06003);
                            // For an empty array no adapter is set and the totals stay blank; only
                            // the empty view is attached to the list.
                            if(jsonArray.length()>0)
                            {
                                // Final local list, captured by the click listener, so a tapped
                                // position indexes the same rows the adapter received.
                                final ArrayList<Poultry> poultries = new ArrayList<>();
                                int sumFarmQty=0;
                                double sumFarmWgh=0;
                                int sumSick01Qty=0;
                                int sumSick05Qty=0;
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    String engName = "";
                                    String thaName = "";
                                    String sexValue="";
                                    String houseName="";
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    // Sick04 and StdSick04 are optional and default to 0; every
                                    // other key is read with a getter that throws when it is
                                    // absent, so one bad row aborts the whole response.
                                    double Sick04=0;
                                    double StdSick04=0;
                                    String ChickCode = obj.getString("ChickCode");
                                    String CrpDate = obj.getString("CrpDate");
                                    int GoodChickQty = obj.getInt("GoodChickQty");
                                    double CrpFacAmtWeight = obj.getDouble("CrpFacAmtWeight");
                                    double AvgWghFac = obj.getDouble("AvgWghFac");
                                    String ChickEngName = obj.getString("ChickEngName");
                                    String ChickLocName = obj.getString("ChickLocName");
                                    String FarmCode = obj.getString("FarmCode");
                                    String FarmEngName = obj.getString("FarmEngName");
                                    String FarmLocName = obj.getString("FarmLocName");
                                    String HouseCode=obj.getString("HouseCode");
                                    String HouseEngName=obj.getString("HouseEngName");
                                    String HouseLocName=obj.getString("HouseLocName");

                                    double AvgWghFarm=obj.getDouble("AvgWghFarm");
                                    double Sick01=obj.getDouble("Sick01");
                                    if(obj.has("Sick04"))
                                    {
                                        Sick04=obj.getDouble("Sick04");
                                    }

                                    double Sick05=obj.getDouble("Sick05");
                                    double StdSick01=obj.getDouble("StdSick01");
                                    if(obj.has("StdSick04"))
                                    {
                                        StdSick04=obj.getDouble("StdSick04");
                                    }

                                    double StdSick05=obj.getDouble("StdSick05");


                                    int FarmQty=obj.getInt("FarmQty");
                                    double FarmWgh=obj.getDouble("FarmWgh");
                                    int Sick01QTY=obj.getInt("Sick01Qty");
                                    int Sick05QTY=obj.getInt("Sick05Qty");

                                    String ChickSex = obj.getString("ChickSex");
                                    int ChickAge = obj.getInt("ChickAge");


                                    // Example: rows with GoodChickQty 100 and 150 and FarmQty 120
                                    // and 180 leave sumQty at 250 and sumFarmQty at 300.
                                    sumQty += GoodChickQty;
                                    sumWgh += CrpFacAmtWeight;
                                    sumFarmQty += FarmQty;
                                    sumFarmWgh += FarmWgh;
                                    sumSick01Qty += Sick01QTY;
                                    sumSick05Qty += Sick05QTY;


                                    // Only the language code "en" picks English names; any other
                                    // language picks local names. engName receives the chick name,
                                    // thaName the farm name and houseName the house name.
                                    if (myLocale.getLanguage().equals("en")) {
                                        engName = ChickEngName;
                                        thaName = FarmEngName;
                                        houseName=HouseEngName;
                                    }
                                    else {
                                        thaName = FarmLocName;
                                        engName = ChickLocName;
                                        houseName=HouseLocName;
                                    }

                                    // "M" and "F" map to the male and female strings; any other
                                    // code gets the sex_x string.
                                    switch (ChickSex)
                                    {
                                        case "M":
                                            sexValue = getString(R.string.male);
                                            break;
                                        case "F":
                                            sexValue=getString(R.string.female);
                                            break;
                                        default:
                                            sexValue=getString(R.string.sex_x);
                                            break;
                                    }

                                    // Both language variants are kept alongside the chosen names,
                                    // and the sex is stored as its display label.
                                    poultries.add(new Poultry(ChickCode, Helper.formatDate(CrpDate), CrpFacAmtWeight, GoodChickQty,AvgWghFac,ChickEngName,ChickLocName,engName,FarmCode,FarmEngName,FarmLocName,thaName,FarmQty,FarmWgh,AvgWghFarm,HouseCode,HouseEngName,HouseLocName,houseName,Sick01,Sick04,Sick05,StdSick01,StdSick04,StdSick05,sexValue,ChickAge));
                                }
                                FDEDMM06003Adapter adapter = new FDEDMM06003Adapter(FDEDMM06003Activity.this, R.layout.lv06003_cell, poultries,myLocale);
                                list.setAdapter(adapter);
                                double FarmAvg=0;
                                // Weighted by quantity rather than averaging each row's
                                // AvgWghFarm: farm weights 240 and 360 over quantities 120 and 180
                                // give 600 / 300 = 2.0.
                                FarmAvg=sumFarmWgh/sumFarmQty;

                                // The cast makes the division floating point; with integers 3 /
                                // 300 would truncate to 0. Sick01Qty totals of 3 over FarmQty 300
                                // give 1.0 percent.
                                double totalSick1Avg=((double)sumSick01Qty/sumFarmQty)*100;
                                double totalSick5Avg=((double)sumSick05Qty/sumFarmQty)*100;
                                TextView txtSumQty = (TextView)findViewById(R.id.totalQuantityText);
                                TextView txtSumWgh = (TextView)findViewById(R.id.totalWeightText);
                                TextView txtAvgFarm=(TextView)findViewById(R.id.totalAvgFarmText);
                                TextView txtSick1Avg       = (TextView)findViewById(R.id.totalSick01Text);
                                TextView txtSick5Avg       = (TextView)findViewById(R.id.totalSick05Text);

                                // The quantity and weight totals come from GoodChickQty and
                                // CrpFacAmtWeight; farm quantity and weight appear here only
                                // through the average.
                                txtSumQty.setText(Helper.formatNumber(sumQty, myLocale));
                                txtSumWgh.setText(Helper.formatNumber(sumWgh, myLocale));
                                txtAvgFarm.setText(Helper.formatNumber(FarmAvg,myLocale));
                                txtSick1Avg.setText(Helper.formatNumber(totalSick1Avg,myLocale));
                                txtSick5Avg.setText(Helper.formatNumber(totalSick5Avg,myLocale));
                                // The next screen's docDate is the tapped row's own date,
                                // formatted as yyyyMMdd, not this screen's docDate; org, program
                                // and the row itself are passed along with it.
                                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                                        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyyMMdd");
                                        Poultry p=poultries.get(position);
                                        Date dt = p.getCrpDate();
                                        Intent i = new Intent(FDEDMM06003Activity.this, FDEDMM06004Activity.class);
                                        i.putExtra("org", org);
                                        i.putExtra("docDate", dtFormat.format(dt));
                                        i.putExtra("program", program);
                                        i.putExtra("poultry", p);
                                        startActivity(i);
                                    }
                                });
                            }
                            else
                            {
                                View vEmpty = findViewById(R.id.empty);
                                list.setEmptyView(vEmpty);
                            }
                            // Reached in both the filled and empty branches.
                            progress.dismiss();

                        }
                        catch (JSONException e)
                        {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM06003Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }


    /**
     * Hides the default action-bar title and shows the program's menu name in the toolbar's own
     * TextView, passing it to Helper.setFontThai as well.
     */
    private void setToolbar()
    {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai(this, mTitle, program.getMenuName());
    }

}
