/*
 * Shows the product-level rows beneath one sale, customer and sub product group passed in the
 * launching intent, with a header that restates those filters and a footer of summed totals.
 * onCreate copies the extras into fields, fills the header and toolbar from them and calls
 * loadData, which issues an asynchronous OkHttp GET and, back on the UI thread, builds Sale rows
 * for FDEDMM05007Adapter. It reuses the layout, list view and row layout named for the 05006
 * screen. The fields org, program, objSale, type and myLocale feed the header, the URL, the row
 * parsing and screenshot logging; the screenshot observer runs only between onStart and onStop and
 * tags logs with "_7".
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.Context;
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
import midedor.oms_swine.adapter.FDEDMM05007Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Sale;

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

public class FDEDMM05007Activity extends AppCompatActivity {
    /**
     * Spinner shown while the request is outstanding; the UI-thread parsing dismisses it on
     * success, empty result or JSON error.
     */
    private ProgressDialog progress;
    /**
     * Period flag from the extras; "M" shows a month in the header, and the value is the final
     * path segment of the request.
     */
    private String type;
    /**
     * Locale captured in onCreate; it chooses English or local names per row, formats the totals
     * and is reapplied by settingLocale.
     */
    private Locale myLocale;
    /**
     * Org from the extras; gives the header name, the service base URL, the org code segment and
     * the code used in screenshot logs.
     */
    private Org org;
    /**
     * Menu from the extras; gives the toolbar title and the service and menu code passed when
     * logging a screenshot.
     */
    private Menu program;
    /**
     * Sale carrying the filters chosen on earlier screens, including the sub product group that
     * only this screen adds to the request.
     */
    private Sale objSale;

    /**
     * Content Observer
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        // Watches the external image store between onStart and onStop; its callbacks run through a
        // Handler bound to the thread that builds the activity.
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
            // When Helper judges the changed item a screenshot, it is logged with this screen's
            // menu code plus "_7", which tells it apart from the "_6" screen.
            super.onChange(selfChange, uri);

            Context context = getApplicationContext();
            String filePath = Helper.getFilePathFromContentResolver(context, uri);
            if (Helper.isScreenshotPath(filePath)) {
                // do stuff when user has taken a screenshot
                Helper.setLogScreenShot(FDEDMM05007Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_7");
            }
        }


    };
    /**
     * End Content Observer
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The 05006 layout is reused, so the view ids looked up below and in loadData all come
        // from that layout.
        setContentView(R.layout.activity_fdedmm05006);

        Locale locale = getResources().getConfiguration().locale;
        myLocale = locale;

        // All four extras are read unchecked; code below dereferences org, objSale, program and
        // type, so each must be present.
        Bundle extras = getIntent().getExtras();
        this.org = extras.getParcelable("org");
        this.objSale = extras.getParcelable("sale");
        this.program = extras.getParcelable("program");
        this.type = extras.getString("type");

        TextView factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        TextView dateTitle = (TextView) findViewById(R.id.dateTitle);
        TextView docTypeTitle = (TextView) findViewById(R.id.docTypeTitle);
        TextView productGroupTitle = (TextView) findViewById(R.id.productGroupTitle);
        TextView channelTitle = (TextView) findViewById(R.id.channelTitle);
        TextView customerTitle = (TextView) findViewById(R.id.customerTitle);
        // The sub product group row is shown here with the sale's sub group name, where the 05006
        // screen hides that row.
        TextView subProductGroupTitle = (TextView) findViewById(R.id.subProductGroupTitle);

        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(FDEDMM05007Activity.this, factoryTitle, org.getOrgName());

        // "index" 0 puts the product group after " > " and the channel on the next line; any other
        // value swaps the two.
        int productGroupType = extras.getInt("index");
        docTypeTitle.setText(objSale.getDocTypeName());
        Helper.setFontThai(FDEDMM05007Activity.this, docTypeTitle, objSale.getDocTypeName());

        if (productGroupType == 0) {
            productGroupTitle.setText(" > " + objSale.getProductGroupName());
            channelTitle.setText(objSale.getChannelName());

            Helper.setFontThai(FDEDMM05007Activity.this, productGroupTitle, objSale.getProductGroupName());
            Helper.setFontThai(FDEDMM05007Activity.this, channelTitle, objSale.getChannelName());
        } else {
            productGroupTitle.setText(" > " + objSale.getChannelName());
            channelTitle.setText(objSale.getProductGroupName());

            Helper.setFontThai(FDEDMM05007Activity.this, productGroupTitle, objSale.getChannelName());
            Helper.setFontThai(FDEDMM05007Activity.this, channelTitle, objSale.getProductGroupName());
        }

        customerTitle.setText(" > " + objSale.getCustomerName());
        Helper.setFontThai(FDEDMM05007Activity.this, customerTitle, objSale.getCustomerName());

        subProductGroupTitle.setText(objSale.getSubProductGroupName());
        Helper.setFontThai(FDEDMM05007Activity.this, subProductGroupTitle, objSale.getSubProductGroupName());

        // "M" renders the date string as a month, any other type as a full date, in the captured
        // locale's language.
        String date = objSale.getSalDocDateStr();
        if (type.equals("M")) {
            dateTitle.setText(Helper.getMonthString(locale.getLanguage(), date));
        } else {
            dateTitle.setText(Helper.getDateString(locale.getLanguage(), date));
        }

        TextView productTitle = (TextView) findViewById(R.id.productTitle);
        TextView quantityTitle = (TextView) findViewById(R.id.quantityTitle);
        TextView weightTitle = (TextView) findViewById(R.id.weightTitle);
        TextView totalText = (TextView) findViewById(R.id.totalText);

        // The first column is headed as product here, and weight is headed in kilograms rather
        // than the tons label of the 05006 screen.
        productTitle.setText(getString(R.string.product));
        quantityTitle.setText(getString(R.string.quantity));
        weightTitle.setText(getString(R.string.weight_kg));
        totalText.setText(getString(R.string.total));

        // The toolbar title is set before loadData shows its dialog.
        setToolbar();
        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();

        Uri ImageMedia = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(ImageMedia, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // un-register the ContentObserver
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    /**
     * Applies the captured locale to the application resources after a configuration change;
     * unlike the 05006 screen it leaves the JVM default locale as it is.
     */
    public void settingLocale() {
        Locale locale = myLocale;
        Configuration config = new Configuration();
        config.setLocale(locale);
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The built-in title is hidden so only the custom toolbar TextView shows the menu name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView mytitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mytitle.setText(program.getMenuName());

        Helper.setFontThai(FDEDMM05007Activity.this, mytitle, program.getMenuName());
    }

    /**
     * Returns as soon as the request is queued; the list and totals are filled later from the
     * callback on the UI thread.
     */
    public void loadData() {
        progress = new ProgressDialog(FDEDMM05007Activity.this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        String date = objSale.getSalDocDateStr();

        /*Calling Service*/
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        // Path segments in order: org code, date, document type, channel code, product group,
        // customer code, sub product group, then the period flag.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM050005ProductByProductGroup3/" + org.getOrgCode() + "/"
                        + date + "/"
                        + objSale.getSalDocType() + "/"
                        + objSale.getChannelCode() + "/"
                        + objSale.getProductGroup() + "/"
                        + objSale.getCustomerCode() + "/"
                        + objSale.getSubProductGroup() + "/"
                        + this.type)
                .build();

        /*Response*/
        client.newCall(request).enqueue(new Callback() {
            // Runs on OkHttp's worker thread after a connection failure or a timeout of 120
            // seconds to connect or 100 to read; only the alert is posted to the UI thread.
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();

                FDEDMM05007Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM05007Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null body from Helper.body ends the callback before any UI work.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                FDEDMM05007Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonResult = new JSONObject(responseData);
                            // A missing or non-array result key throws JSONException and is
                            // reported with the same alert as a network failure.
                            JSONArray itemArray = jsonResult.getJSONArray("FDEDMM050005ProductByProductGroup3Result");

                            // The list id carries the 05006 name because the layout is shared.
                            ListView lv05006 = findViewById(R.id.lv05006);

                            // With no rows the empty view is attached and the footer totals stay
                            // as laid out; otherwise rows and totals are built.
                            if (itemArray.length() > 0) {
                                ArrayList<Sale> data = new ArrayList<Sale>();
                                double totalAmount = 0;
                                double weight = 0;
                                int quantity = 0;

                                for (int i = 0; i < itemArray.length(); i++) {

                                    JSONObject obj = itemArray.getJSONObject(i);

                                    String customerCode = obj.getString("CustomerCode");
                                    String customerNameEng = obj.getString("CustomerNameEng");
                                    String customerNameLoc = obj.getString("CustomerNameLoc");
                                    String SalDocDate = obj.getString("SalDocDate");
                                    String DateMonth = obj.getString("DateMonth");
                                    double netAmount = obj.getDouble("NetAmount");
                                    String ChannelCode = obj.getString("ChannelCode");
                                    String ChannelNameEng = obj.getString("ChannelNameEng");
                                    String ChannelNameLoc = obj.getString("ChannelNameLoc");
                                    // Rows here use the keys ProductGroup, ProductGroupNameEng and
                                    // ProductGroupNameLoc, while the 05006 response uses
                                    // ProductGroup1 and its names; they fill the same local
                                    // variables.
                                    String ProductGroup1 = obj.getString("ProductGroup");
                                    String ProductGroup1NameEng = obj.getString("ProductGroupNameEng");
                                    String ProductGroup1NameLoc = obj.getString("ProductGroupNameLoc");
                                    String ProductCode = obj.getString("ProductCode");
                                    String ProductNameEng = obj.getString("ProductNameEng");
                                    String ProductNameLoc = obj.getString("ProductNameLoc");

                                    String UnitAmount = obj.getString("UnitAmount");
                                    double saleWgh = obj.getDouble("SaleWgh");
                                    int saleQty = obj.getInt("SaleQty");

                                    /*Sum*/
                                    totalAmount += netAmount;
                                    weight += saleWgh;
                                    quantity += saleQty;

                                    // Each "NA" code swaps only its local-language name for the na
                                    // string; English names pass through unchanged.
                                    if (ChannelCode.equals("NA")) {
                                        ChannelNameLoc = getString(R.string.na);
                                    }

                                    if (customerCode.equals("NA")) {
                                        customerNameLoc = getString(R.string.na);
                                    }

                                    if (ProductGroup1.equals("NA")) {
                                        ProductGroup1NameLoc = getString(R.string.na);
                                    }

                                    if (ProductCode.equals("NA")) {
                                        ProductNameLoc = getString(R.string.na);
                                    }

                                    String thaiChannel = "";
                                    String thaiCustomer = "";
                                    String thaiProductGroup = "";
                                    String thaiProduct = "";
                                    // Language "en" picks each English name, any other language
                                    // the local one, so an "NA" product shows the na string only
                                    // for non-English locales.
                                    if (myLocale.getLanguage().equals("en")) {
                                        thaiChannel = ChannelNameEng;
                                        thaiCustomer = customerNameEng;
                                        thaiProductGroup = ProductGroup1NameEng;
                                        thaiProduct = ProductNameEng;
                                    } else {
                                        thaiChannel = ChannelNameLoc;
                                        thaiCustomer = customerNameLoc;
                                        thaiProductGroup = ProductGroup1NameLoc;
                                        thaiProduct = ProductNameLoc;
                                    }

                                    // This constructor takes the product code and its three names
                                    // in place of the document type and product group 3 fields
                                    // that the 05006 screen passes.
                                    data.add(new Sale(netAmount
                                            , Helper.formatDate(SalDocDate)
                                            , ChannelCode
                                            , ChannelNameEng
                                            , ChannelNameLoc
                                            , thaiChannel
                                            , customerCode
                                            , customerNameEng
                                            , customerNameLoc
                                            , thaiCustomer
                                            , DateMonth
                                            , ProductGroup1
                                            , ProductGroup1NameEng
                                            , ProductGroup1NameLoc
                                            , thaiProductGroup
                                            , saleQty
                                            , saleWgh
                                            , UnitAmount
                                            , ProductCode
                                            , ProductNameEng
                                            , ProductNameLoc
                                            , thaiProduct
                                    ));
                                }

                            /*Display total*/
                                TextView tvTotalQuantity = (TextView) findViewById(R.id.totalQuantityText);
                                TextView totalWeight = (TextView) findViewById(R.id.totalWeightText);
                                TextView totalAmountText = (TextView) findViewById(R.id.totalAmountText);
                                TextView amountTitle = (TextView) findViewById(R.id.amountTitle);

                                lv05006.setAdapter(new FDEDMM05007Adapter(FDEDMM05007Activity.this
                                        , R.layout.lv05006_cell, data, myLocale));

                                tvTotalQuantity.setText(Helper.formatNumber(quantity, myLocale));
                                totalWeight.setText(Helper.formatNumber(weight, myLocale));
                                // The currency unit comes from the first row and is appended to
                                // the summed amount and the column heading; index 0 is read only
                                // inside the non-empty branch.
                                totalAmountText.setText(Helper.formatNumber(totalAmount, myLocale) + data.get(0).getUnitAmount());
                                amountTitle.setText(getString(R.string.amount) + "(" + data.get(0).getUnitAmount() + ")");
                            } else {
                                lv05006.setEmptyView(findViewById(R.id.empty));
                            }

                            // Dismissed on the UI thread whichever branch ran, unless a JSON error
                            // sends control to the catch, which dismisses it too.
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM05007Activity.this, getString(R.string.error1));
                        }
                    }

                });
            }
        });
    }
}
