/*
 * Shows the per-customer sale rows behind one sale summary and their combined totals. The org, the
 * selected sale, the menu entry and a period type come in as intent extras. onCreate fills the
 * header, then loadSaleCustomer asks the service for rows matching the sale's document type,
 * channel, product group and date. It turns the JSON into SaleShrimp items, sums weight, amount
 * and master and inner quantities, and binds them to an FDEDMM29003Adapter. Between onStart and
 * onStop a media observer logs screenshots. The locale captured at creation is reapplied on each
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

public class FDEDMM29005Activity extends AppCompatActivity{

    /**
     * The sale chosen on the previous screen. Its date, document type, channel code and product
     * group fill the header and most of the request path.
     */
    private SaleShrimp objSale;
    private Org org;
    private Menu program;
    private ListView list;
    private TextView totalWgh,totalAmount,totalMaster,totalInner,weightTitle,amountTitle;
    /**
     * Period type from the extras. "M" formats the header date as a month, and the value is also
     * the last segment of the request path.
     */
    private String type;
    /**
     * Rebuilt only when the response has at least one row. Its first element supplies the unit
     * text shown beside the totals.
     */
    private ArrayList<SaleShrimp> sales;
    private ProgressDialog progress;
    /**
     * Captured once in onCreate. Its language picks the local or English names for each row, and
     * settingLocale pushes it back into the resources.
     */
    private Locale myLocale;


    /**
     * Registered in onStart and unregistered in onStop, so screenshots are logged only while this
     * screen is visible. The Uri variant resolves the changed item to a file path, and when Helper
     * treats that path as a screenshot it logs the menu code with the suffix "_5". org and program
     * are already set in onCreate before onStart registers the observer.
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
            String path = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            if(Helper.isScreenshotPath(path)){
                Helper.setLogScreenShot(FDEDMM29005Activity.this,program.getAuthenService(),org.getOrgCode(),program.getMenuCode()+"_5");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm29005);

        myLocale = getResources().getConfiguration().locale;

        //getData
        Bundle bundle = getIntent().getExtras();
        // All four extras are read before any view or request uses them, because the header, the
        // toolbar and the URL all depend on them.
        org = bundle.getParcelable("org");
        objSale = bundle.getParcelable("sale");
        program = bundle.getParcelable("program");
        type = bundle.getString("type");
        bundle.getInt("index");

        final TextView factory = (TextView) findViewById(R.id.factoryTitle);
        final TextView docTypeName = (TextView) findViewById(R.id.docTypeTitle);
        final TextView productGroupName = (TextView) findViewById(R.id.productGroupTitle);
        final TextView channelName = (TextView) findViewById(R.id.channelGroupTitle);
        final TextView dateTitle = (TextView) findViewById(R.id.dateTitle);

        factory.setText(org.getOrgName());
        Helper.setFontThai(this,factory,org.getOrgName());

        // The same date string is shown in the header and sent as a path segment of the request.
        String dateStr = objSale.getSalDocDateStr();
        // Any type other than "M" falls through to the full date format.
        if(type.equals("M")){
            dateTitle.setText(Helper.getMonthString(myLocale.getLanguage(),dateStr));
        }else{
            dateTitle.setText(Helper.getDateString(myLocale.getLanguage(),dateStr));
        }




        setToolbar();

        list = (ListView)findViewById(R.id.lv29005);
        totalWgh = (TextView) findViewById(R.id.totalWeightText);
        totalAmount = (TextView) findViewById(R.id.totalAmountText);
        totalMaster = (TextView) findViewById(R.id.totalMaster);
        totalInner = (TextView) findViewById(R.id.totalInner);
        amountTitle = (TextView) findViewById(R.id.amountTitle);
        weightTitle = (TextView) findViewById(R.id.weightTitle);

        docTypeName.setText(objSale.getDocTypeName());
        Helper.setFontThai(this,docTypeName,objSale.getDocTypeName());
        channelName.setText(" > "+objSale.getChannelName());
        Helper.setFontThai(this,channelName,objSale.getChannelName());
        productGroupName.setText(" > "+objSale.getProductGroupName());
        Helper.setFontThai(this,productGroupName,objSale.getProductGroupName());

        // Started last, after every view field is bound, because the response callback writes into
        // list and the total views.
        loadSaleCustomer(org.getOrgCode(),dateStr);


    }

    /**
     * Shows a blocking spinner and sends one GET request with a 120 second connect and 100 second
     * read timeout. The path segments are, in order: org code, date, sale document type, channel
     * code, product group and type. The response is handled asynchronously through the callback
     * below.
     */
    private void loadSaleCustomer(String orgCode, String dateStr){
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout (100, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(org.getServiceUrl() +"/FDEDMM290005AquaSaleCustomer/" + orgCode + "/" + dateStr + "/" + objSale.getSalDocType() + "/" + objSale.getChannelCode() + "/" + objSale.getProductGroup() + "/" + type)
                .build();

        // enqueue runs the callbacks off the main thread, so every view update is posted through
        // runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();

                FDEDMM29005Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM29005Activity.this,getString(R.string.error1));

                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A null body ends the callback early, before any UI work is posted.
                final String myResponse = Helper.body(call, response, this);
                if (myResponse == null) {
                    return;
                }

                FDEDMM29005Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(myResponse);
                            JSONArray jary = jsonObject.getJSONArray("FDEDMM290005AquaSaleCustomerResult");

                            // With an empty array the list, the totals and the titles are left
                            // untouched. Only the empty view is attached below.
                            if(jary.length()>0){
                                sales = new ArrayList<SaleShrimp>();
                                SaleShrimp saleShrimp;
                                double netAmount,wgh,qtyMaster,qtyInner,totalWgh,totalAmount,totalQtyMaster,totalQtyInner;
                                totalWgh = 0;
                                totalAmount = 0;
                                totalQtyInner = 0;
                                totalQtyMaster = 0;
                                Date salDocDate;
                                String dateMonth,channelCode,customerNameEng,customerNameLoc,customerName,productGroup,productGroupNameEng,productGroupNameLoc,
                                        productGroupName,unitAmount,unitWgh,salDocType,docTypeNameEng,docTypeNameLoc,docTypeName,unitKg;


                                // Re-formats each parsed SalDocDate as yyyyMMdd for the string
                                // form stored on the item.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                                String salDocDateStr;

                                for(int i=0;i<jary.length();i++){

                                    jsonObject = jary.getJSONObject(i);

                                    salDocDate = Helper.formatDate(jsonObject.getString("SalDocDate"));
                                    dateMonth = jsonObject.getString("DateMonth");
                                    netAmount = jsonObject.getDouble("NetAmount");
                                    channelCode = jsonObject.getString("ChannelCode");
                                    customerNameEng = jsonObject.getString("CustomerNameEng");
                                    customerNameLoc = jsonObject.getString("CustomerNameLoc");
                                    productGroup = jsonObject.getString("ProductGroup");
                                    productGroupNameEng = jsonObject.getString("ProductGroupNameEng");
                                    productGroupNameLoc = jsonObject.getString("ProductGroupNameLoc");
                                    wgh = jsonObject.getDouble("SaleWgh");
                                    unitAmount = jsonObject.getString("UnitAmount");

                                    salDocDateStr = sdf.format(salDocDate);
                                    salDocType = jsonObject.getString("SalDocType");
                                    docTypeNameEng = jsonObject.getString("DocTypeNameEng");
                                    docTypeNameLoc = jsonObject.getString("DocTypeNameLoc");

                                    qtyMaster = jsonObject.getDouble("MasterQty");
                                    qtyInner = jsonObject.getDouble("InnerQty");
                                    unitWgh = jsonObject.getString("UnitWgh");
                                    // The literal string "null" marks an absent unit. When UnitWgh
                                    // is exactly "Kg", that unit moves into unitKg and unitWgh
                                    // becomes the marker.
                                    unitKg = "null";
                                    if(unitWgh.equals("Kg")){
                                        unitKg = unitWgh;
                                        unitWgh = "null";
                                    }


                                    // Thai uses the local names, and unitKg becomes one of two
                                    // Thai labels depending on whether the row's unit was "Kg".
                                    // Every other language uses the English names, where a "Kg"
                                    // row keeps "Kg" and any other row shows its own UnitWgh text.
                                    if(myLocale.getLanguage().equals("th")){
                                        customerName = customerNameLoc;
                                        productGroupName = productGroupNameLoc;
                                        docTypeName = docTypeNameLoc;
                                        unitKg = unitKg.equals("null")?"ตัน":"กก.";
                                    }else{
                                        customerName = customerNameEng;
                                        productGroupName = productGroupNameEng;
                                        docTypeName = docTypeNameEng;
                                        unitKg = unitKg.equals("null")?unitWgh:unitKg;
                                    }


                                    // Running sums over every row. For example, rows weighing 1.5
                                    // and 2.0 give a total weight of 3.5.
                                    totalWgh = totalWgh+wgh;
                                    totalQtyMaster = totalQtyMaster+qtyMaster;
                                    totalQtyInner = totalQtyInner+qtyInner;
                                    totalAmount = totalAmount+netAmount;

                                    saleShrimp = new SaleShrimp(netAmount,salDocDate,channelCode,customerNameEng,customerNameLoc,
                                                                customerName,productGroup,productGroupNameEng,productGroupNameLoc,productGroupName,dateMonth,0.0,wgh,unitAmount,salDocDateStr, salDocType,
                                                                docTypeNameEng, docTypeNameLoc, docTypeName, qtyMaster, qtyInner, unitKg);

                                    sales.add(saleShrimp);
                                }
                                // This screen reuses the FDEDMM29003 adapter and cell layout for
                                // its rows.
                                FDEDMM29003Adapter adapter = new FDEDMM29003Adapter(FDEDMM29005Activity.this, R.layout.lv29003_cell, sales, myLocale);
                                list.setAdapter(adapter);

                                // The qualified field name is needed because the local doubles
                                // totalWgh and totalAmount shadow the TextView fields inside this
                                // loop.
                                FDEDMM29005Activity.this.totalWgh.setText(Helper.formatNumber(totalWgh,myLocale));
                                FDEDMM29005Activity.this.totalMaster.setText(Helper.formatNumber2(totalQtyMaster,myLocale));
                                FDEDMM29005Activity.this.totalInner.setText(Helper.formatNumber2(totalQtyInner,myLocale));
                                // The first row's amount unit labels both the total amount and the
                                // amount column title.
                                FDEDMM29005Activity.this.totalAmount.setText(Helper.formatNumber(totalAmount,myLocale)+sales.get(0).getUnitAmount());
                                FDEDMM29005Activity.this.amountTitle.setText(getString(R.string.amount)+"\n("+sales.get(0).getUnitAmount()+")");
                                FDEDMM29005Activity.this.weightTitle.setText(getString(R.string.weight)+"\n("+sales.get(0).getUnitWgh()+")");

                            }
                            // The empty view is attached on every successful parse, so it appears
                            // whenever the list has no adapter or no rows.
                            View emptyView = findViewById(R.id.empty);
                            list.setEmptyView(emptyView);
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();

                            e.printStackTrace();
                            Helper.alert(FDEDMM29005Activity.this,getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Passing true also delivers notifications for descendant item URIs, which is how
        // individual new images reach onChange.
        Uri contentUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(contentUri,true,contentObserver);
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

    /**
     * Sets the JVM default locale and the application resources back to the locale captured in
     * onCreate. This keeps the language fixed when the configuration changes.
     */
    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);

    }

    /**
     * Hides the default action bar title and shows the menu name in the custom toolbar title view.
     * It needs program to be set first, which onCreate does before calling it.
     */
    private void setToolbar(){
        /************************ Custom ToolBar ************************/
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(program.getMenuName());
        Helper.setFontThai(this,title,program.getMenuName());
    }
}
