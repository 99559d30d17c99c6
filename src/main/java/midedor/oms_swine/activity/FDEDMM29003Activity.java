/*
 * Shows a per-customer sales list for one organisation, document type, product group and date or
 * month, using the org, sale, program and type extras passed in the launching Intent. onCreate
 * fills the header, then loadSaleCustomer sends one asynchronous GET and, on the UI thread, parses
 * the rows, sums the weight, master, inner and amount columns, and binds the list and the totals.
 * While the activity is started, a MediaStore observer watches for new images and logs a
 * screenshot against the program's menu code. The locale read in onCreate is reapplied on every
 * configuration change.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM29003Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.SaleShrimp;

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

public class FDEDMM29003Activity extends AppCompatActivity {

    /**
     * Captured once in onCreate. It picks the Thai or English names, the unit labels and the
     * number formatting, and settingLocale restores it.
     */
    private Locale myLocale;
    private ProgressDialog progress;
    private Org org;
    /**
     * The sale row the user came from. Its document date, document type and product group become
     * the request's path segments.
     */
    private SaleShrimp objSale;
    private Menu program;
    /**
     * "M" means a monthly figure. Any other value gets day formatting for the header date. It is
     * also sent as the last URL segment.
     */
    private String type;
    private ListView list;
    /**
     * Rebuilt on each successful non-empty response. The totals and the column titles read their
     * units from element 0.
     */
    private ArrayList<SaleShrimp> sales;
    private TextView totalWgh, totalAmount, totalInner, totalMaster,amountTitle,channelTitle,weightTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm29003);

        myLocale = getResources().getConfiguration().locale;

        // All four extras are read without null checks, so the launching Intent must supply org,
        // sale and program, and a type string.
        Bundle extras = getIntent().getExtras();
        org = extras.getParcelable("org");
        objSale = extras.getParcelable("sale");
        program = extras.getParcelable("program");
        type = extras.getString("type");
        int index = extras.getInt("index");

        TextView factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        TextView docTypeTitle = (TextView) findViewById(R.id.docTypeTitle);
        TextView productGroupTitle = (TextView) findViewById(R.id.productGroupTitle);
        TextView dateTitle = (TextView) findViewById(R.id.dateTitle);

        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName());

        // Kept in its raw form because the same string is used both for the header text and as a
        // path segment in the request.
        String date = objSale.getSalDocDateStr();
        if (type.equals("M")) {
            dateTitle.setText(Helper.getMonthString(myLocale.getLanguage(), date));
        } else {
            dateTitle.setText(Helper.getDateString(myLocale.getLanguage(), date));
        }


        setToolbar();
        list = (ListView) findViewById(R.id.lv29003);
        totalWgh = (TextView) findViewById(R.id.totalWeightText);
        totalAmount = (TextView) findViewById(R.id.totalAmountText);
        totalMaster = (TextView) findViewById(R.id.totalMaster);
        totalInner = (TextView) findViewById(R.id.totalInner);

        amountTitle = (TextView) findViewById(R.id.amountTitle);
        channelTitle = (TextView) findViewById(R.id.channelTitle);
        weightTitle = (TextView) findViewById(R.id.weightTitle);

        docTypeTitle.setText(objSale.getDocTypeName());
        Helper.setFontThai(this, docTypeTitle, objSale.getDocTypeName());

        productGroupTitle.setText(" > " + objSale.getProductGroupName());
        Helper.setFontThai(this, productGroupTitle, objSale.getProductGroupName());


        // Runs after setToolbar and the view lookups because the response handler writes into list
        // and the total TextViews.
        loadSaleCustomer(org.getOrgCode(), date);


    }

    /**
     * Shows an indeterminate spinner, then queues the request on OkHttp's background thread. Both
     * the failure path and the JSON-error path dismiss the spinner and show the error1 alert.
     */
    private void loadSaleCustomer(String orgCode, final String date) {

        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();


        // Up to 120 s to connect and 100 s between reads. A new client is built for each call.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS).build();

        // Segment order is service URL, org code, date, document type, product group, then type.
        // For example, a monthly request ends in
        // ".../<orgCode>/<date>/<docType>/<productGroup>/M".
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM290003AquaSaleCustomer/" + orgCode + "/" + date + "/" + objSale.getSalDocType() + "/" + objSale.getProductGroup() + "/" + type)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM29003Activity.this,getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // When Helper.body yields null, this callback returns at once without touching the
                // list, the totals or the dialog.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                // Parsing and every view update run inside runOnUiThread, because onResponse is
                // called on an OkHttp worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            JSONObject json = new JSONObject(responseData);

                            JSONArray jsonArray = json.getJSONArray("FDEDMM290003AquaSaleCustomerResult");

                            // With an empty result array, sales, the adapter and the totals are
                            // left as they were, and only the empty view below is set.
                            if (jsonArray.length() > 0) {

                                sales = new ArrayList<SaleShrimp>();

                                // Normalises each server date to yyyyMMdd. The pattern has no
                                // letters, so SimpleDateFormat needs no locale here.
                                SimpleDateFormat sdfTo = new SimpleDateFormat("yyyyMMdd");

                                double sumAmount = 0;
                                double sumWeight = 0;
                                double sumMaster = 0;
                                double sumInner = 0;



                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonobject = jsonArray.getJSONObject(i);

                                    Date objDate = Helper.formatDate(jsonobject.getString("SalDocDate"));
                                    String DateMonth = jsonobject.getString("DateMonth");
                                    double NetAmount = jsonobject.getDouble("NetAmount");
                                    String ChannelCode = jsonobject.getString("ChannelCode");
                                    String CustomerNameEng = jsonobject.getString("CustomerNameEng");
                                    String CustomerNameLoc = jsonobject.getString("CustomerNameLoc");
                                    String ProductGroup = jsonobject.getString("ProductGroup");
                                    String ProductGroupNameEng = jsonobject.getString("ProductGroupNameEng");
                                    String ProductGroupNameLoc = jsonobject.getString("ProductGroupNameLoc");
                                    double SaleWgh = jsonobject.getDouble("SaleWgh");
                                    String UnitAmount = jsonobject.getString("UnitAmount");
                                    String SalDocDate = sdfTo.format(objDate);
                                    String SalDocType = jsonobject.getString("SalDocType");
                                    String DocTypeNameEng = jsonobject.getString("DocTypeNameEng");
                                    String DocTypeNameLoc = jsonobject.getString("DocTypeNameLoc");
                                    double MasterQty = jsonobject.getDouble("MasterQty");
                                    double InnerQty = jsonobject.getDouble("InnerQty");
                                    String UnitWgh = jsonobject.getString("UnitWgh");
                                    // ChannelName ends up holding this row's display weight unit
                                    // and is passed to SaleShrimp as its last argument.
                                    String ChannelName = "";

                                    // Marks Kg rows by setting ChannelName to "Kg" and non-Kg rows
                                    // by " ". UnitWgh is blanked for Kg rows, so the English
                                    // branch can tell the two apart.
                                    if(UnitWgh.equals("Kg")){
                                        UnitWgh = " ";
                                        ChannelName = "Kg";
                                    }else{

                                        ChannelName = " ";
                                    }




                                    String CustomerName = "";
                                    String DocTypeName = "";
                                    String ProductName = "";
                                    // Thai shows one of two fixed Thai labels. In English, a
                                    // non-Kg row takes the server unit and a Kg row keeps "Kg".
                                    // For example, UnitWgh "Ton" gives ChannelName " ", which then
                                    // becomes "Ton" in English.
                                    if (myLocale.getLanguage().equals("th")) {
                                        ChannelName = (ChannelName.equals(" "))?"ตัน":"กก.";
                                        CustomerName = CustomerNameLoc;
                                        DocTypeName = DocTypeNameLoc;
                                        ProductName = ProductGroupNameLoc;
                                    } else {
                                        ChannelName = (ChannelName.equals(" "))?UnitWgh:ChannelName;
                                        CustomerName = CustomerNameEng;
                                        DocTypeName = DocTypeNameEng;
                                        ProductName = ProductGroupNameEng;
                                    }

                                    // Sums the raw values before any formatting, so the footer
                                    // totals include every row whatever its unit label.
                                    sumWeight += SaleWgh;
                                    sumMaster += MasterQty;
                                    sumInner += InnerQty;
                                    sumAmount += NetAmount;


                                    // The 0.0 fills a numeric slot this screen has no value for.
                                    // The display names chosen above are passed next to both
                                    // language variants.
                                    SaleShrimp obj = new SaleShrimp(NetAmount, objDate, ChannelCode, CustomerNameEng, CustomerNameLoc, CustomerName, ProductGroup, ProductGroupNameEng, ProductGroupNameLoc, ProductName, DateMonth,0.0
                                            , SaleWgh, UnitAmount, SalDocDate, SalDocType, DocTypeNameEng, DocTypeNameLoc, DocTypeName, MasterQty, InnerQty, ChannelName);
                                            sales.add(obj);
                                }

                                channelTitle.setText("");

                                FDEDMM29003Adapter adapter = new FDEDMM29003Adapter(FDEDMM29003Activity.this,R.layout.lv29003_cell ,sales, myLocale);
                                list.setAdapter(adapter);


                                totalWgh.setText(Helper.formatNumber(sumWeight,myLocale));
                                totalMaster.setText(Helper.formatNumber2(sumMaster,myLocale));
                                totalInner.setText(Helper.formatNumber2(sumInner,myLocale));
                                // The amount total is followed by the first row's UnitAmount. This
                                // assumes every row shares one currency unit.
                                totalAmount.setText(Helper.formatNumber(sumAmount,myLocale) + sales.get(0).getUnitAmount());

                                // Column titles take their units from element 0 only. For example,
                                // a first row with UnitAmount "THB" gives the title
                                // "<amount>\n(THB)".
                                amountTitle.setText(getString(R.string.amount) + "\n" + "(" + sales.get(0).getUnitAmount() + ")");
                                weightTitle.setText(getString(R.string.weight) + "\n" + "(" + sales.get(0).getUnitWgh() + ")");


                            }

                            // Set after the optional fill, so the empty view also appears when the
                            // array had no rows.
                            View emty = findViewById(R.id.empty);
                            list.setEmptyView(emty);

                            progress.dismiss();

                        } catch (JSONException e) {
                            // A missing key or a wrong type in any row aborts the whole parse. The
                            // rows and totals from earlier rows are not shown, and the user sees
                            // error1.
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM29003Activity.this,getString(R.string.error1));
                        }
                    }
                });
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Watches external images and their descendants only between onStart and onStop, so
        // screenshots are logged only while this screen is visible.
        getContentResolver().registerContentObserver(imagesUri, true,contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * Built with a Handler on the thread that creates the activity, so onChange runs on the main
     * thread.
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

        // Resolves the changed URI to a file path. Only when Helper.isScreenshotPath accepts it
        // does it log the menu code with "_3" appended, which marks this screen.
        @Override
        public void onChange(boolean selfChange, Uri uri) {

            super.onChange(selfChange, uri);

            String path = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);

            if (Helper.isScreenshotPath(path)) {
                Helper.setLogScreenShot(FDEDMM29003Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_3");
            }
        }
    };


    /**
     * Reapplies the locale captured at creation, so a system change such as rotation does not
     * switch the language of the resources.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        this.settingLocale();
    }

    /**
     * Sets both the JVM default locale and the application resources' configuration to myLocale.
     */
    public void settingLocale() {

        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);

    }

    /**
     * Hides the action bar's own title and shows the program's menu name in the custom
     * toolbar_title view, with Thai font handling from Helper.
     */
    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(program.getMenuName());

        Helper.setFontThai(this, title, program.getMenuName());

    }
}
