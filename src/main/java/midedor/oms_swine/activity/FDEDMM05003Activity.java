/*
 * Shows one sales breakdown screen: the selected sale is split either by channel or by product
 * group, fetched from a web service for one organisation and document date. onCreate reads the
 * org, the parent sale, the menu program, the period type and an index from the intent extras,
 * fills the header titles, then calls loadChannel when index is 0 or loadProductGroup otherwise.
 * Each loader shows a spinner, sends an asynchronous HTTP GET, parses the JSON rows into Sale
 * objects on the UI thread, binds them to a list with weight and amount totals, and opens
 * FDEDMM05004Activity for a tapped row. A content observer, registered only between onStart and
 * onStop, reports screenshots.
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
import midedor.oms_swine.adapter.FDEDMM05021Adapter;
import midedor.oms_swine.adapter.FDEDMM05022Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Sale;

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

/**
 * Screen state is set once in onCreate from the intent and then read by both loaders, their
 * callbacks and the row click handler.
 */
public class FDEDMM05003Activity extends AppCompatActivity {

    /**
     * Supplies the org code, display name and base service URL that every request starts from.
     */
    private Org org;
    private Menu program;
    /**
     * The parent row chosen on the previous screen. Its doc type, product group or channel code
     * become request path segments, and its net amount and unit can replace the computed total.
     */
    private Sale objSale;
    /**
     * Period type. It is sent as the last URL segment and decides the date header format, with "M"
     * giving the month form and anything else the day form.
     */
    private String type;
    /**
     * Rebuilt on each non-empty response and read by the click listener by list position, so rows
     * and adapter always come from the same list.
     */
    private ArrayList<Sale> sales;
    private ListView list;
    private TextView totalAmount, totalWgh, amountTitle, channelTitle;
    private ProgressDialog progress;
    /**
     * The locale in effect when the screen was created. It picks English or local names and is
     * reapplied by settingLocale.
     */
    private Locale myLocale;

    // Logs screenshots taken while this screen is shown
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
            // The changed media URI is resolved to a file path so the screenshot check can test
            // the path instead of the URI.
            String filePath = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            if (Helper.isScreenshotPath(filePath)) {
                // The "_3" suffix on the menu code tags the log entry with this level of the
                // drill-down.
                Helper.setLogScreenShot(FDEDMM05003Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_3");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm05003);

        Configuration config = getResources().getConfiguration();
        // Captured once, so later system locale changes do not alter which names or number formats
        // this screen uses.
        myLocale = config.locale;

        // The extras must contain org, sale, program and type. A missing index reads as 0 and
        // selects the channel breakdown.
        Bundle b = getIntent().getExtras();
        org = b.getParcelable("org");
        objSale = b.getParcelable("sale");
        program = b.getParcelable("program");
        type = b.getString("type");
        int index = b.getInt("index");
        TextView factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        TextView docTypeTitle = (TextView) findViewById(R.id.docTypeTitle);
        TextView productTitle = (TextView) findViewById(R.id.productGroupTitle);
        TextView dateTitle = (TextView) findViewById(R.id.dateTitle);
        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName());
        String docDate = objSale.getSalDocDateStr();
        // For monthly type the same document date string is shown as a month, otherwise as a full
        // date.
        if (type.equals("M")) {
            dateTitle.setText(Helper.getMonthString(myLocale.getLanguage() ,docDate));
        } else {
            dateTitle.setText(Helper.getDateString(myLocale.getLanguage(), docDate));
        }
        setToolbar();

        list = (ListView) findViewById(R.id.lv05003);

        totalWgh = (TextView) findViewById(R.id.totalWeightText);
        totalAmount = (TextView) findViewById(R.id.totalAmountText);
        amountTitle = (TextView) findViewById(R.id.amountTitle);
        channelTitle = (TextView) findViewById(R.id.channelTitle);
        TextView weightTitle = (TextView) findViewById(R.id.weightTitle);
        weightTitle.setText(getString(R.string.weight_ton));

        docTypeTitle.setText(objSale.getDocTypeName());
        Helper.setFontThai(this, docTypeTitle, objSale.getDocTypeName());
        // Index 0 means the parent sale is a product group, so its channels are loaded. Any other
        // value means it is a channel, so its product groups are loaded. The header names the
        // parent in each case.
        if (index == 0) {
            productTitle.setText(" > " + objSale.getProductGroupName());
            Helper.setFontThai(this, productTitle, objSale.getProductGroupName());
            this.loadChannel(org.getOrgCode(), docDate);
        } else {
            productTitle.setText(" > " + objSale.getChannelName());
            Helper.setFontThai(this, productTitle, objSale.getChannelName());
            this.loadProductGroup(org.getOrgCode(), docDate);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri screenshotUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // With descendants enabled, inserts under individual image URIs also reach onChange, where
        // the screenshot path check runs.
        this.getContentResolver().registerContentObserver(screenshotUri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering here pairs with onStart, so screenshots are only logged while the screen
        // is visible.
        this.getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration arg0){
        super.onConfigurationChanged(arg0);
        // Any configuration change, such as rotation or a system language switch, reapplies the
        // locale captured at creation.
        settingLocale();
    }

    /**
     * Sets the JVM default locale and pushes a configuration holding only myLocale into the
     * application resources, so later getString calls keep using the original language.
     */
    public void settingLocale(){

        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config,null);
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the menu name goes into the toolbar's own title
        // view, where the Thai font helper can style it.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(program.getMenuName());
        Helper.setFontThai(this, toolbarTitle, program.getMenuName());
    }

    /**
     * Fetches the channel rows for the parent product group. Results are handled on the UI thread,
     * and the progress dialog stays up until a callback dismisses it.
     */
    public void loadChannel(String orgCode, String date) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // A new client is built for each call, with long timeouts of 120 s to connect and 100 s to
        // read.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        // The path carries org code, date, parent doc type, parent product group and period type,
        // in the order the service endpoint expects.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM050003ChannelByPG1/" + orgCode + "/" + date + "/" + objSale.getSalDocType() + "/" + objSale.getProductGroup() + "/" + type)
                .build();

        // enqueue returns at once. Both callbacks run on an OkHttp worker thread, so every view
        // change is posted through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The alert is posted to the UI thread because dialogs cannot be shown
                        // from the worker thread.
                        Helper.alert(FDEDMM05003Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // When Helper.body yields null, this callback does nothing more.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.dismiss();

                            JSONObject json = new JSONObject(responseData);
                            // The result array sits under a key named after the endpoint. If the
                            // key is missing, a JSONException is thrown and handled by the catch
                            // below.
                            JSONArray jsonArray = json.getJSONArray("FDEDMM050003ChannelByPG1Result");
                            // With zero rows, the adapter, totals and click listener are not
                            // touched. The empty view attached after this block then shows,
                            // because the list has no items.
                            if (jsonArray.length() > 0) {
                                sales = new ArrayList<Sale>();
                                // The key formatter gives an eight-digit year, month and day
                                // string for each row's document date.
                                SimpleDateFormat key = new SimpleDateFormat("yyyyMMdd");

                                // Running totals across all rows. Weight is always shown as this
                                // sum, while amount is used only when units differ.
                                double wgh = 0, amount = 0;

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject o = jsonArray.getJSONObject(i);
                                    Date salDocDate = Helper.formatDate(o.getString("SalDocDate"));
                                    String dateMonth = o.getString("DateMonth");
                                    double netAmount = o.getDouble("NetAmount");
                                    String channelCode = o.getString("ChannelCode");
                                    String channelNameEng = o.getString("ChannelNameEng");
                                    String channelNameLoc = o.getString("ChannelNameLoc");
                                    String productGroupCode = o.getString("ProductGroup1");
                                    String productGroupNameEng = o.getString("ProductGroup1NameEng");
                                    String productGroupNameLoc = o.getString("ProductGroup1NameLoc");
                                    double saleWgh = o.getDouble("SaleWgh");
                                    String unitAmount = o.getString("UnitAmount");
                                    // Formatting needs a non-null Date. Whether Helper.formatDate
                                    // can return null is not shown here.
                                    String salDocDateKey = key.format(salDocDate);
                                    String docTypeCode = o.getString("SalDocType");
                                    String docTypeNameEng = o.getString("DocTypeNameEng");
                                    String docTypeNameLoc = o.getString("DocTypeNameLoc");

                                    // Only the local channel name is swapped for the "not
                                    // available" string resource. English users still see the
                                    // service's English name for an "NA" row.
                                    if (channelCode.equals("NA")) {
                                        channelNameLoc = getString(R.string.na);
                                    }
                                    if (productGroupCode.equals("NA")) {
                                        productGroupNameLoc = getString(R.string.na);
                                    }
                                    String channelName;
                                    String productGroupName;
                                    String docTypeName;
                                    // Only the language code "en" selects the English names. Every
                                    // other language, including the one the Thai font helper
                                    // targets, uses the local names.
                                    if (myLocale.getLanguage().equals("en")) {
                                        channelName = channelNameEng;
                                        productGroupName = productGroupNameEng;
                                        docTypeName = docTypeNameEng;
                                    } else {
                                        channelName = channelNameLoc;
                                        productGroupName = productGroupNameLoc;
                                        docTypeName = docTypeNameLoc;
                                    }
                                    wgh = wgh + saleWgh;
                                    amount = amount + netAmount;

                                    Sale sale = new Sale(netAmount, salDocDate, channelCode, channelNameEng, channelNameLoc, channelName, productGroupCode, productGroupNameEng, productGroupNameLoc, productGroupName, dateMonth, 0.0, saleWgh, unitAmount, salDocDateKey, docTypeCode, docTypeNameEng, docTypeNameLoc, docTypeName);
                                    sales.add(sale);
                                }

                                channelTitle.setText(getString(R.string.channel));
                                FDEDMM05022Adapter adapter = new FDEDMM05022Adapter(FDEDMM05003Activity.this, R.layout.lv05002_cell, sales, myLocale);
                                list.setAdapter(adapter);
                                totalWgh.setText(Helper.formatNumber(wgh, myLocale));
                                // Only the first row's unit is compared. If it equals the parent's
                                // unit, the parent's own net amount is shown instead of the row
                                // sum. For example, rows of 300 and 450 with a different unit show
                                // 750 followed by that row unit.
                                if (objSale.getUnitAmount().equals(sales.get(0).getUnitAmount())) {
                                    totalAmount.setText(Helper.formatNumber(objSale.getNetAmount(), myLocale) + objSale.getUnitAmount());
                                } else {
                                    totalAmount.setText(Helper.formatNumber(amount, myLocale) + sales.get(0).getUnitAmount());
                                }
                                // The amount column header takes its unit from the first row,
                                // matching the unit used in the total.
                                amountTitle.setText(getString(R.string.amount) + "(" + sales.get(0).getUnitAmount() + ")");

                                // The listener is attached only after rows exist, so it can index
                                // into sales by position.
                                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                                        Intent intent = new Intent(FDEDMM05003Activity.this, FDEDMM05004Activity.class);
                                        intent.putExtra("org", org);
                                        intent.putExtra("sale", sales.get(position));
                                        intent.putExtra("program", program);
                                        intent.putExtra("type", type);
                                        // Index 0 tells the next screen the tapped row is a
                                        // channel under a product group. Org, program and type are
                                        // passed through unchanged.
                                        intent.putExtra("index", 0);
                                        startActivity(intent);
                                    }
                                });
                            }

                            // Attaching the empty view after both branches means an empty result
                            // shows the empty text instead of a blank list.
                            View emptyText = (View) findViewById(R.id.empty);
                            list.setEmptyView(emptyText);
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM05003Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Mirror of loadChannel with the axes swapped. It lists product groups under the parent
     * channel and uses a different endpoint, result key, adapter and column title.
     */
    public void loadProductGroup(String orgCode, String date) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        // The fourth segment is the parent's channel code instead of its product group. All other
        // segments match the channel request.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM050003PG1ByChannel/" + orgCode + "/" + date + "/" + objSale.getSalDocType() + "/" + objSale.getChannelCode() + "/" + type)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM05003Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A null body ends the callback without touching the screen.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.dismiss();

                            JSONObject json = new JSONObject(responseData);
                            // The result key must match this endpoint's name. A missing key goes
                            // to the JSONException handler.
                            JSONArray jsonArray = json.getJSONArray("FDEDMM050003PG1ByChannelResult");
                            if (jsonArray.length() > 0) {
                                sales = new ArrayList<Sale>();
                                SimpleDateFormat key = new SimpleDateFormat("yyyyMMdd");

                                double wgh = 0, amount = 0;

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject o = jsonArray.getJSONObject(i);
                                    Date salDocDate = Helper.formatDate(o.getString("SalDocDate"));
                                    String dateMonth = o.getString("DateMonth");
                                    double netAmount = o.getDouble("NetAmount");
                                    String channelCode = o.getString("ChannelCode");
                                    String channelNameEng = o.getString("ChannelNameEng");
                                    String channelNameLoc = o.getString("ChannelNameLoc");
                                    String productGroupCode = o.getString("ProductGroup1");
                                    String productGroupNameEng = o.getString("ProductGroup1NameEng");
                                    String productGroupNameLoc = o.getString("ProductGroup1NameLoc");
                                    double saleWgh = o.getDouble("SaleWgh");
                                    String unitAmount = o.getString("UnitAmount");
                                    String salDocDateKey = key.format(salDocDate);
                                    String docTypeCode = o.getString("SalDocType");
                                    String docTypeNameEng = o.getString("DocTypeNameEng");
                                    String docTypeNameLoc = o.getString("DocTypeNameLoc");

                                    // Both "NA" checks run for every row, so a row can show the
                                    // resource string in either name column.
                                    if (channelCode.equals("NA")) {
                                        channelNameLoc = getString(R.string.na);
                                    }
                                    if (productGroupCode.equals("NA")) {
                                        productGroupNameLoc = getString(R.string.na);
                                    }
                                    String channelName;
                                    String productGroupName;
                                    String docTypeName;
                                    if (myLocale.getLanguage().equals("en")) {
                                        channelName = channelNameEng;
                                        productGroupName = productGroupNameEng;
                                        docTypeName = docTypeNameEng;
                                    } else {
                                        channelName = channelNameLoc;
                                        productGroupName = productGroupNameLoc;
                                        docTypeName = docTypeNameLoc;
                                    }
                                    wgh = wgh + saleWgh;
                                    amount = amount + netAmount;

                                    Sale sale = new Sale(netAmount, salDocDate, channelCode, channelNameEng, channelNameLoc, channelName, productGroupCode, productGroupNameEng, productGroupNameLoc, productGroupName, dateMonth, 0.0, saleWgh, unitAmount, salDocDateKey, docTypeCode, docTypeNameEng, docTypeNameLoc, docTypeName);
                                    sales.add(sale);
                                }

                                // The same header view is reused. Here it is titled product group
                                // because each row is one product group.
                                channelTitle.setText(getString(R.string.product_group));
                                // A different adapter class is used on the same cell layout, so
                                // the two breakdowns can render their rows differently.
                                FDEDMM05021Adapter adapter = new FDEDMM05021Adapter(FDEDMM05003Activity.this, R.layout.lv05002_cell, sales, myLocale);
                                list.setAdapter(adapter);
                                totalWgh.setText(Helper.formatNumber(wgh, myLocale));
                                // The same unit rule as the channel list applies. A matching unit
                                // keeps the parent's net amount, so the header total stays equal
                                // to the figure tapped on the previous screen.
                                if (objSale.getUnitAmount().equals(sales.get(0).getUnitAmount())) {
                                    totalAmount.setText(Helper.formatNumber(objSale.getNetAmount(), myLocale) + objSale.getUnitAmount());
                                } else {
                                    totalAmount.setText(Helper.formatNumber(amount, myLocale) + sales.get(0).getUnitAmount());
                                }
                                amountTitle.setText(getString(R.string.amount) + "(" + sales.get(0).getUnitAmount() + ")");

                                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                                        Intent intent = new Intent(FDEDMM05003Activity.this, FDEDMM05004Activity.class);
                                        intent.putExtra("org", org);
                                        intent.putExtra("sale", sales.get(position));
                                        intent.putExtra("program", program);
                                        intent.putExtra("type", type);
                                        // Index 1 tells the next screen the tapped row is a
                                        // product group under a channel, the reverse of the
                                        // channel list.
                                        intent.putExtra("index", 1);
                                        startActivity(intent);
                                    }
                                });
                            }

                            // This runs for empty and non-empty results alike. The list only shows
                            // it when the adapter is missing or has no items.
                            View emptyText = (View) findViewById(R.id.empty);
                            list.setEmptyView(emptyText);
                        } catch (JSONException e) {
                            // The dialog is dismissed before alerting, so a parse failure does not
                            // leave the spinner covering the screen.
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM05003Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }
}
