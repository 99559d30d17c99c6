/*
 * Shows the individual records of one house chosen on FDEDMM06003Activity, fetched for the org,
 * date, chick, farm and house, with farm totals and a search box that filters the list. onCreate
 * reads four intent extras, fills a header that adds house, sex and age, then calls loadData. Its
 * OkHttp callback parses the JSON on the UI thread into Poultry objects for FDEDMM06004Adapter.
 * The search view is wired only after rows arrive, and its text drives the ListView's text filter.
 * While started, a MediaStore observer logs screenshots under the menu code plus "_4".
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM06004Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Poultry;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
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

/*This activity is opened from FDEDMM06003Activity
 and lists the records of the selected house for the Org Code and date*/

public class FDEDMM06004Activity extends AppCompatActivity implements SearchView.OnQueryTextListener
{
    /**
     * Comes from the previous screen as the tapped row's date in yyyyMMdd form; it is shown in the
     * header and placed in the request path.
     */
    private String docDate;
    private Locale myLocale;
    private  ProgressDialog progress;
    /**
     * Appended to by the response handler; this instance calls loadData once, from onCreate.
     */
    ArrayList<Poultry> poultries = new ArrayList<>();
    private Org org;
    private Menu program;
    private SearchView mSearchView;
    /**
     * Kept as fields because the response handler, setupSearchView and onQueryTextChange all use
     * the list, search view and adapter after onCreate returns.
     */
    private ListView list;
    private FDEDMM06004Adapter adapter;
    private List<Poultry> orig;
    /**
     * Row tapped on the previous screen; besides the chick and farm codes it carries the house
     * code, the already localized sex label and the age.
     */
    private Poultry objPoultry;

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

        // Same screenshot check as the farm screen, but tagged with menu code plus "_4" so the log
        // tells the two screens apart.
        @Override
        public void onChange(boolean selfChange, Uri uri)
        {
            super.onChange(selfChange, uri);
            String path = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            if (Helper.isScreenshotPath(path))
            {
                Helper.setLogScreenShot(FDEDMM06004Activity.this, program.getAuthenService(), org.getOrgCode(),
                        program.getMenuCode() + "_4");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm06004);
        myLocale = getResources().getConfiguration().locale;

        // All four extras are required; each is dereferenced below, in setToolbar or in loadData.
        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        docDate = bundle.getString("docDate");
        program = bundle.getParcelable("program");
        objPoultry=bundle.getParcelable("poultry");
        setToolbar();

        TextView factoryTitle = (TextView)findViewById(R.id.factoryTitle); //1.หัวข้อ โรงงาน
        TextView dateTitle    = (TextView)findViewById(R.id.dateTitle); // TextDateTitle
        TextView chickTitle   = (TextView)findViewById(R.id.chickTitle); // ชนิดไก่
        TextView farmTitle    = (TextView)findViewById(R.id.farmTitle); // ไร่
        TextView houseTitle   = (TextView)findViewById(R.id.houseTitle); //โรง
        TextView sexText      = (TextView)findViewById(R.id.sexText);  // เพศ
        TextView ageText      = (TextView)findViewById(R.id.ageText); // อายุ
        factoryTitle.setText(org.getOrgName());
        dateTitle.setText(Helper.getDateString(myLocale.getLanguage(), docDate));
        chickTitle.setText(getString(R.string.chick_type) + " : " + objPoultry.getChickName());
        farmTitle.setText(getString(R.string.farm) + " : " + objPoultry.getFarmName());
        houseTitle.setText(getString(R.string.house) + " : " + objPoultry.getHouseName());
        sexText.setText(objPoultry.getSex());
        // Age is shown in days, for example "<age label> 35 <day label>".
        ageText.setText(getString(R.string.age) + " " + objPoultry.getAge()+" " +getString(R.string.day));
        // Looked up before loadData, since the asynchronous handler and setupSearchView depend on
        // these fields being set.
        list = (ListView)findViewById(R.id.lv06004);
        mSearchView = (SearchView)findViewById(R.id.searcView06004);

        loadData(org.getOrgCode(), docDate);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Watches every image under external media while started; onStop unregisters it.
        Uri CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        this.getContentResolver().registerContentObserver(CONTENT_URI, true, contentObserver);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        this.getContentResolver().unregisterContentObserver(contentObserver);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }


    /**
     * Unlike the farm screen, only the application resources are updated here; the JVM default
     * locale is left as it is.
     */
    public void settingLocale()
    {
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(config,null);
    }

    /*loadData method for parse the service data*/
    public void loadData(String orgCode, String docDate)
    {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        // Same shape as the farm request with the house code appended:
        // serviceUrl/FDEDMM060004/orgCode/docDate/chickCode/farmCode/houseCode.
        String url = org.getServiceUrl() + "/FDEDMM060004/" + orgCode + "/" + docDate + "/" + objPoultry.getChickCode() + "/" + objPoultry.getFarmCode() + "/" + objPoultry.getHouseCode();
        Request request = new Request.Builder()
                .url(url)
                .build();
        // Callbacks arrive on an OkHttp worker thread; view work is posted with runOnUiThread.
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
                        Helper.alert(FDEDMM06004Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // A null body from Helper.body ends the callback without touching the views.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            JSONObject jObj = new JSONObject(responseData);
                            // A missing "FDEDMM060004Result" array throws JSONException, which is
                            // handled by the first catch.
                            JSONArray jsonArray = jObj.getJSONArray("FDEDMM060004Result");

                            // With no rows, the list gets no adapter, the totals stay blank and
                            // the search box is never wired.
                            if(jsonArray.length()>0)
                            {

                                // Overwritten on every row; only the value parsed for each row
                                // goes into that row's Poultry.
                                Date dtFacIn = null;
                                int sumFarmQty=0;
                                double sumFarmWgh=0;
                                int sumSick01Qty=0;
                                int sumSick05Qty=0;


                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    // Only Sick04 and StdSick04 may be absent and then stay 0; any
                                    // other missing key throws and abandons the whole response.
                                    double Sick04=0;
                                    double StdSick04=0;
                                    int BadDeadQty=obj.getInt("BadDeadQty");
                                    double CrpFacAmtWeight=obj.getDouble("CrpFacAmtWeight");
                                    int GoodChickQty=obj.getInt("GoodChickQty");
                                    double AvgWghFarm=obj.getDouble("AvgWghFarm");
                                    String CarLicense=obj.getString("CarLicense");
                                    int FacQty=obj.getInt("FacQty");
                                    String FacTime=obj.getString("FacTime");
                                    double FacWgh=obj.getDouble("FacWgh");
                                    int FarmQty=obj.getInt("FarmQty");
                                    double FarmWgh=obj.getDouble("FarmWgh");
                                    double PercenDead=obj.getDouble("PercenDead");
                                    // Helper.formatDate2 can throw ParseException, caught below
                                    // with the same alert as a JSON error.
                                    dtFacIn=Helper.formatDate2(obj.getString("DateTimeFacIn"));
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


                                    int Sick01QTY=obj.getInt("Sick01Qty");
                                    int Sick05QTY=obj.getInt("Sick05Qty");


                                    double AvgWghFac = obj.getDouble("AvgWghFac");
                                    // Example: FarmQty 200 and 300 with FarmWgh 380 and 600 give
                                    // sums of 500 and 980.
                                    sumFarmQty+=FarmQty;
                                    sumFarmWgh+=FarmWgh;
                                    sumSick01Qty+=Sick01QTY;
                                    sumSick05Qty+=Sick05QTY;

                                    Poultry p=new Poultry(CrpFacAmtWeight,GoodChickQty,CarLicense,BadDeadQty,FacTime,FarmQty,FarmWgh,AvgWghFarm,FacQty,FacWgh,PercenDead
                                    ,Sick01,Sick04,Sick05,dtFacIn,StdSick01,StdSick04,StdSick05,AvgWghFac);

                                    poultries.add(p);
                                }
                                // The adapter receives the shared poultries field and the locale
                                // used for number formatting.
                                adapter = new FDEDMM06004Adapter(FDEDMM06004Activity.this, R.layout.lv06004_cell, poultries,myLocale);
                                list.setAdapter(adapter);

                                // Text filtering on a ListView only takes effect when its adapter
                                // implements Filterable; setFilterText in onQueryTextChange relies
                                // on this.
                                list.setTextFilterEnabled(true);

                                // Wired only here, so typed queries do nothing until a non-empty
                                // response has set an adapter.
                                setupSearchView();


                                double FarmAvg=0;
                                // Quantity-weighted: 980 / 500 = 1.96 for the sums above.
                                FarmAvg=sumFarmWgh/sumFarmQty;

                                // Cast to double so the percentage is not lost to integer
                                // division: 10 sick over 500 gives 2.0.
                                double totalSick1Avg=((double)sumSick01Qty/sumFarmQty)*100;
                                double totalSick5Avg=((double)sumSick05Qty/sumFarmQty)*100;
                                TextView txtSumQtyFarm = (TextView)findViewById(R.id.totalQtyFarmText);
                                TextView txtSumWghFarm = (TextView)findViewById(R.id.totalWghFarmText);
                                TextView txtAvgFarm    = (TextView)findViewById(R.id.totalAvgFarmText);
                                TextView txtSick1Avg   = (TextView)findViewById(R.id.totalSick01Text);
                                TextView txtSick5Avg   = (TextView)findViewById(R.id.totalSick05Text);

                                // Unlike the farm screen, this one shows the farm quantity and
                                // weight sums themselves.
                                txtSumQtyFarm.setText(Helper.formatNumber(sumFarmQty, myLocale));
                                txtSumWghFarm.setText(Helper.formatNumber(sumFarmWgh, myLocale));
                                txtAvgFarm.setText(Helper.formatNumber(FarmAvg,myLocale));
                                txtSick1Avg.setText(Helper.formatNumber(totalSick1Avg,myLocale));
                                txtSick5Avg.setText(Helper.formatNumber(totalSick5Avg,myLocale));

                            }
                            // Attached whether or not rows arrived; the ListView shows it only
                            // while the adapter is missing or empty.
                            View vEmpty = findViewById(R.id.empty);
                            list.setEmptyView(vEmpty);

                            progress.dismiss();

                        }
                        catch (JSONException e)
                        {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM06004Activity.this, getString(R.string.error1));
                        }
                        catch (ParseException e)
                        {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM06004Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }
    /*setToolbar method for setting Toolbar*/
    private void setToolbar()
    {
        // Hides the default title and writes the program's menu name into the toolbar's own
        // TextView.
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai(this, mTitle, program.getMenuName());
    }
    /*setupSearchView method to configure the search view that filters the list view*/
    private void setupSearchView() {
        // Keeps the search field expanded, routes query events to this activity and shows a submit
        // button.
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(true);
    }
    //Filters the list with the typed text, or clears the filter when it is empty
    @Override
    public boolean onQueryTextChange(String newText) {
        if (TextUtils.isEmpty(newText)) {
            list.clearTextFilter();
        } else {
            list.setFilterText(newText);
        }
        // Returning true tells SearchView the text change has been handled here.
        return true;
    }
    //Submitting is left to the default handling
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }



}
