/*
 * Fetches sales for one document type and channel, grouped by product group, from a web service,
 * and lists them with summed totals; tapping a row opens FDEDMM29005Activity. onCreate reads the
 * org, sale, program and type extras, fills the header titles, then calls loadChannel. Its OkHttp
 * callback runs off the main thread and posts parsing and view updates to the UI thread. A
 * ContentObserver, registered from onStart to onStop, reports screenshots through Helper while the
 * screen is visible. myLocale is captured once in onCreate; it picks Thai or English names and
 * units, and it is reapplied on configuration changes.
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
import midedor.oms_swine.adapter.FDEDMM29004Adapter;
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

public class FDEDMM29004Activity extends AppCompatActivity {

    /**
     * The row chosen on the previous screen; it supplies the date, document type, channel code and
     * channel name for the request and the headings.
     */
    private SaleShrimp objSale;
    /**
     * Built only when the response array is non-empty; the click listener indexes it by list
     * position, so it must keep the adapter's order.
     */
    private ArrayList<SaleShrimp> sales;
    private ProgressDialog progress;
    private ListView list;
    private TextView weightTitle, amountTitle, channelTitle;
    private TextView totalWgh, totalAmount, totalMaster, totalInner;
    private Org org;
    private Menu program;
    /**
     * Value "M" selects a month heading; it is also sent as the last URL segment and passed on to
     * the next screen.
     */
    private String type;

    /**
     * Captured from the configuration at creation and never refreshed; it drives language choice,
     * unit labels and number formatting.
     */
    private Locale myLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout is shared with the 29003 screen, so the view ids below (lv29003 and others)
        // come from that layout.
        setContentView(R.layout.activity_fdedmm29003);

        myLocale = getResources().getConfiguration().locale;

        // The caller must supply org, sale, program and type; each is dereferenced below without a
        // null check.
        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        objSale = bundle.getParcelable("sale");
        program = bundle.getParcelable("program");
        type = bundle.getString("type");
        bundle.getInt("index");

        TextView factoryTitle = findViewById(R.id.factoryTitle);
        TextView docTypeTitle = findViewById(R.id.docTypeTitle);
        TextView productGroupTitle = findViewById(R.id.productGroupTitle);
        TextView dateTitle = findViewById(R.id.dateTitle);

        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName());
        // The same raw date string feeds the heading and the URL path in loadChannel, so it is
        // kept unformatted here.
        String date = objSale.getSalDocDateStr();
        // Any type other than "M" shows a full date; type must be non-null because equals is
        // called on it.
        if(type.equals("M")) {
            dateTitle.setText(Helper.getMonthString(myLocale.getLanguage(), date));
        } else {
            dateTitle.setText(Helper.getDateString(myLocale.getLanguage(), date));
        }
        // setToolbar reads program, so it must run after the extras are read.
        setToolbar();
        list = findViewById(R.id.lv29003);

        totalWgh = findViewById(R.id.totalWeightText);
        totalAmount = findViewById(R.id.totalAmountText);
        totalMaster = findViewById(R.id.totalMaster);
        totalInner = findViewById(R.id.totalInner);

        amountTitle = findViewById(R.id.amountTitle);
        channelTitle = findViewById(R.id.channelTitle);
        weightTitle = findViewById(R.id.weightTitle);

        docTypeTitle.setText(objSale.getDocTypeName());
        Helper.setFontThai(this, docTypeTitle, objSale.getDocTypeName());
        productGroupTitle.setText(" > " + objSale.getChannelName());
        Helper.setFontThai(this, productGroupTitle, objSale.getChannelName());

        // The request starts only after every view field is assigned, because the response handler
        // writes to them.
        loadChannel(org.getOrgCode(), date);
    }

    /**
     * Shows a blocking spinner, then issues an asynchronous GET; the spinner is dismissed on
     * network failure, on a JSON error, or after the list is filled.
     */
    private void loadChannel(String factory, final String date) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // A new client is built per call, with a 120 s connect timeout and a 100 s read timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        // The path is the service base, the endpoint, then factory, date, doc type, channel code
        // and type, concatenated without encoding.
        Request request = new Request.Builder()
                .url(org.getServiceUrl()+"/FDEDMM290004AquaSalePG/"+factory+"/"+date+"/"+objSale.getSalDocType()+"/"+objSale.getChannelCode()+"/"+type)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // This runs on an OkHttp worker thread, so the alert is posted through
                // runOnUiThread.
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM29004Activity.this, getString(R.string.error1));
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // When Helper.body yields null, the callback stops here with no parsing or view
                // update.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                // Parsing and every view update run on the UI thread, since views may only be
                // touched there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            JSONArray array = json.getJSONArray("FDEDMM290004AquaSalePGResult");
                            // For an empty array, the totals, titles and click listener stay
                            // unchanged, and only the empty view is attached below.
                            if(array.length()>0) {
                                sales = new ArrayList<SaleShrimp>();
                                // These locals shadow fields of the same names, which is why the
                                // fields are reached through FDEDMM29004Activity.this below.
                                double totalWght = 0, totalMaster = 0, totalInner = 0, totalAmount = 0;
                                // Used to store a compact yyyyMMdd text form of each row's date in
                                // the SaleShrimp.
                                SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject item = array.getJSONObject(i);

                                    Date saledocdate = Helper.formatDate(item.getString("SalDocDate"));
                                    String dateMonth = item.getString("DateMonth");
                                    double netAmount = item.getDouble("NetAmount");
                                    String channelCode = item.getString("ChannelCode");
                                    String productGroup = item.getString("ProductGroup");
                                    String productGroupNameEng = item.getString("ProductGroupNameEng");
                                    String productGroupNameLoc = item.getString("ProductGroupNameLoc");
                                    double weightQty = item.getDouble("SaleWgh");
                                    String unitAmount = item.getString("UnitAmount");
                                    String saledocdateText = s.format(saledocdate);
                                    String docType = item.getString("SalDocType");
                                    String docTypeNameEng = item.getString("DocTypeNameEng");
                                    String docTypeNameLoc = item.getString("DocTypeNameLoc");
                                    String docTypeName;
                                    String productGroupName;
                                    double masterQty = item.getDouble("MasterQty");
                                    double innerQty = item.getDouble("InnerQty");
                                    String unitWgh = item.getString("UnitWgh");
                                    // "null" serves as a text sentinel. A "Kg" row moves "Kg" into
                                    // unitWghText. For example, in English a "Ton" row keeps the
                                    // sentinel and then shows "Ton". In Thai, Kg rows show "กก."
                                    // and every other unit shows "ตัน".
                                    String unitWghText = "null";
                                    if(unitWgh.equals("Kg")){
                                        unitWghText = unitWgh;
                                        unitWgh = "null";
                                    }

                                    // Only language "th" uses the local names; any other language
                                    // gets the English names.
                                    if(myLocale.getLanguage().equals("th")){
                                        unitWghText = unitWghText.equals("null") ? "ตัน" : "กก.";
                                        docTypeName = docTypeNameLoc;
                                        productGroupName = productGroupNameLoc;
                                    }else{
                                        unitWghText = unitWghText.equals("null") ? unitWgh:unitWghText;
                                        docTypeName = docTypeNameEng;
                                        productGroupName = productGroupNameEng;
                                    }

                                    // Raw doubles are summed over every row and formatted only
                                    // once after the loop.
                                    totalWght += weightQty;
                                    totalMaster += masterQty;
                                    totalInner += innerQty;
                                    totalAmount += netAmount;

                                    // Each row carries the incoming sale's channel name rather
                                    // than one from the response.
                                    SaleShrimp sale = new SaleShrimp(netAmount, saledocdate, objSale.getChannelName(), productGroup, productGroupNameEng,
                                            productGroupNameLoc, productGroupName, dateMonth, 0, weightQty, unitAmount, saledocdateText, docType, docTypeNameEng,
                                            docTypeNameLoc, docTypeName,masterQty, innerQty, unitWghText, channelCode);
                                    sales.add(sale);
                                }

                                channelTitle.setText(getString(R.string.product_group));

                                FDEDMM29004Adapter adapter = new FDEDMM29004Adapter(FDEDMM29004Activity.this, R.layout.lv29002_cell, sales, myLocale);
                                list.setAdapter(adapter);

                                // Weight and amount use formatNumber, while the master and inner
                                // counts use formatNumber2.
                                totalWgh.setText(Helper.formatNumber(totalWght, myLocale));
                                FDEDMM29004Activity.this.totalMaster.setText(Helper.formatNumber2(totalMaster, myLocale));
                                FDEDMM29004Activity.this.totalInner.setText(Helper.formatNumber2(totalInner, myLocale));
                                // The unit labels come from the first row; the non-empty check
                                // above guarantees that it exists.
                                FDEDMM29004Activity.this.totalAmount.setText(Helper.formatNumber(totalAmount, myLocale) + sales.get(0).getUnitAmount());
                                FDEDMM29004Activity.this.amountTitle.setText(getString(R.string.amount) + "\n(" + sales.get(0).getUnitAmount() + ")");
                                FDEDMM29004Activity.this.weightTitle.setText(getString(R.string.weight) + "\n(" + sales.get(0).getUnitWgh() + ")");

                                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                        SimpleDateFormat form = new SimpleDateFormat("yyyy/MM/dd");

                                        Intent nextScreen = new Intent(FDEDMM29004Activity.this, FDEDMM29005Activity.class);
                                        nextScreen.putExtra("org", org);
                                        // The tapped row becomes the next screen's sale, and the
                                        // index is always passed as 0.
                                        nextScreen.putExtra("sale", sales.get(i));
                                        nextScreen.putExtra("program", program);
                                        nextScreen.putExtra("type", type);
                                        nextScreen.putExtra("index", 0);
                                        startActivity(nextScreen);
                                    }

                                });
                            }
                            // The empty view is attached on every successful parse, so a list with
                            // no rows shows it.
                            View emptyView = findViewById(R.id.empty);
                            list.setEmptyView(emptyView);
                            progress.dismiss();

                        }catch(JSONException e){
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM29004Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * The Handler is created during activity construction on the main thread, so onChange
     * callbacks are delivered there.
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

            // The uri is resolved to a file path, and a screenshot path is logged under the menu
            // code with "_4" appended.
            String filePath = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            boolean isScreenShot = Helper.isScreenshotPath(filePath);
            if(isScreenShot){
                Helper.setLogScreenShot(FDEDMM29004Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode()+"_4");
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Passing true also watches descendant URIs of the external image store.
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        FDEDMM29004Activity.this.getContentResolver().registerContentObserver(contentUri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering here pairs with onStart, so screenshots are only reported while the
        // activity is visible.
        FDEDMM29004Activity.this.getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Reapplies the locale captured at creation, so a system locale change does not switch
        // this screen's language.
        settingLocale();
    }

    public void settingLocale() {
        // Changes the JVM default locale and the application resources, which affects the whole
        // process and not only this activity.
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    private void setToolbar(){
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // The built-in title is hidden so that the custom toolbar_title TextView shows the menu
        // name instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView title = myToolbar.findViewById(R.id.toolbar_title);
        title.setText(program.getMenuName());
        Helper.setFontThai(this, title, program.getMenuName());
    }
}
