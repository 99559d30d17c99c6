/*
 * Displays, for one customer within a sale drill-down, the product-group-3 breakdown fetched from
 * the org's service, with totals and a tap-through to FDEDMM05007Activity. onCreate reads org,
 * sale, menu, type and index from the Intent, fills the header and column titles, sets the
 * toolbar, then calls loadData. loadData shows a spinner and sends an asynchronous GET. On the UI
 * thread it parses the JSON rows into Sale objects, sums quantity, weight and amount, and binds
 * the list. Item taps forward the same org, menu, type and index with the tapped row. A media
 * observer active between onStart and onStop logs screenshots, and the creation-time locale is
 * reapplied on configuration changes.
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
import midedor.oms_swine.adapter.FDEDMM05005Adapter;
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

public class FDEDMM05005Activity extends AppCompatActivity {
    private Org org;
    private Sale objSale;
    private Menu program;
    private String type;
    private Locale myLocale;
    private ArrayList<Sale> sales;
    private ProgressDialog progress;
    private int index;

    /**
     * Bound through a Handler to the thread that creates the activity; registered in onStart and
     * removed in onStop.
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

        // Resolves the changed URI to a path and, when Helper treats it as a screenshot, logs it
        // with the menu code suffixed _5, distinguishing this screen from the _4 logging of the
        // tabbed screen.
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);


            String path = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);

            if (Helper.isScreenshotPath(path)) {
                //log screenshot access
                Helper.setLogScreenShot(FDEDMM05005Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_5");
            }
        }
    };


    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm05005);
        // Captured before anything else; used for date and number formatting, for the
        // name-language choice in loadData, and by settingLocale.
        myLocale = getResources().getConfiguration().locale;

        // Get the Intent that started this activity and extract the string
        Intent intent = getIntent();
        // These extras must be present; the header below and the request URL in loadData both read
        // them.
        org = intent.getExtras().getParcelable("org");
        objSale = intent.getExtras().getParcelable("sale");
        program = intent.getExtras().getParcelable("program");
        type = intent.getExtras().getString("type");

        TextView factoryText = findViewById(R.id.factoryTitle);
        TextView typeText = findViewById(R.id.docTypeTitle);
        TextView productText = findViewById(R.id.productGroupTitle);
        TextView channelText = findViewById(R.id.channelTitle);
        TextView customerText = findViewById(R.id.customerTitle);
        TextView dateText = findViewById(R.id.dateTitle);

        factoryText.setText(org.getOrgName());
        Helper.setFontThai(this, factoryText, org.getOrgName());


        // Defaults to 0 when missing; decides the header order and is passed on unchanged to the
        // next screen.
        index = intent.getExtras().getInt("index");

        typeText.setText(objSale.getDocTypeName());
        Helper.setFontThai(this, typeText, objSale.getDocTypeName());

        // Index 0 lists the product group before the channel; any other index reverses them.
        if(index == 0){
            //Product Group
            productText.setText(" > " + objSale.getProductGroupName());
            //Channel
            channelText.setText(objSale.getChannelName());

            Helper.setFontThai(this, productText, objSale.getProductGroupName());
            Helper.setFontThai(this, channelText, objSale.getChannelName());
        } else {
            //Channel
            productText.setText(" > " + objSale.getChannelName());
            //Product Group
            channelText.setText(objSale.getProductGroupName());

            Helper.setFontThai(this, productText, objSale.getChannelName());
            Helper.setFontThai(this, channelText, objSale.getProductGroupName());
        }

        //All Index
        customerText.setText(" > " + objSale.getCustomerName());
        Helper.setFontThai(this, customerText, objSale.getCustomerName());

        String dateString = objSale.getSalDocDateStr();


        // M gives month formatting; any other type gives full date formatting.
        if (type.equals("M")) {
            //Format Month
            dateText.setText(Helper.getMonthString(myLocale.getLanguage(), dateString));
        } else {
            //Format Date
            dateText.setText(Helper.getDateString(myLocale.getLanguage(), dateString));
        }



        TextView productTitle = findViewById(R.id.productTitle);
        TextView numberTitle = findViewById(R.id.quantityTitle);
        TextView weightTitle = findViewById(R.id.weightTitle);
        TextView totalText = findViewById(R.id.totalText);

        // Column titles are set in code; the amount title gets its unit only once data arrives.
        productTitle.setText(getString(R.string.product_group));
        numberTitle.setText(getString(R.string.quantity));
        weightTitle.setText(getString(R.string.weight_ton));
        totalText.setText(getString(R.string.total));



        // Toolbar first, then loadData; loadData depends on org, objSale and type already read
        // above.
        setToolbar();
        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri content = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(content, true, contentObserver);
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
     * Resets the default locale and application resources to the creation-time locale, so a
     * configuration change does not switch the language of later resource lookups.
     */
    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration newConf = new Configuration();
        newConf.locale = myLocale;

        // Updating the configuration with the localized values
        getApplicationContext().getResources().updateConfiguration(newConf, null);
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        final TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai(this, mTitle, program.getMenuName());
    }

    /**
     * Builds the request path from the org's service URL followed by org code, sale date string,
     * document type, channel code, product group, customer code and type, each as its own path
     * segment. The request is asynchronous, so this method returns right after enqueuing it.
     */
    public void loadData() {
        // A fresh spinner dialog is made on each call; it is dismissed on network failure, after a
        // parsed result and on a JSON error.
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
        String dateString = objSale.getSalDocDateStr();

        // A new client is built on each call, allowing up to 120 seconds to connect and 100
        // seconds between reads.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM050005ProductGroup3ByCustomer/" + org.getOrgCode() + "/" + dateString + "/" + objSale.getSalDocType() + "/" + objSale.getChannelCode() + "/" + objSale.getProductGroup() + "/" + objSale.getCustomerCode() + "/" + type)
                .build();

        // OkHttp runs these callbacks on a background thread, which is why view updates and alerts
        // are posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM05005Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Helper.body turns the call and response into the body text; a null result ends
                // the callback without touching the views.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject resultObj = new JSONObject(responseData);
                            // The rows sit under this key; a missing key or field, or a wrongly
                            // typed value, throws JSONException and lands in the catch below.
                            JSONArray resultArr = resultObj.getJSONArray("FDEDMM050005ProductGroup3ByCustomerResult");
                            ListView lv05005 = findViewById(R.id.lv05005);
                            // An empty array only sets the empty view; the list adapter, totals
                            // and amount title are left untouched.
                            if (resultArr.length() > 0) {
                                sales = new ArrayList<>();
                                // Writes each parsed date back as yyyyMMdd text in the Sale,
                                // whatever format the server used for SalDocDate.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

                                // Running totals over all rows: with two rows of quantity 3 and 5,
                                // weight 1.5 and 2.25, and amount 100 and 250.5, the footers show
                                // 8, 3.75 and 350.5 before number formatting.
                                double totalAmount = 0;
                                double totalWeight = 0;
                                int totalQuantity = 0;

                                for (int i = 0; i < resultArr.length(); i++) {
                                    JSONObject obj = resultArr.getJSONObject(i);
                                    String customerCode = obj.getString("CustomerCode");
                                    String customerNameEn = obj.getString("CustomerNameEng");
                                    String customerNameLocal = obj.getString("CustomerNameLoc");
                                    Date salDocDate = Helper.formatDate(obj.getString("SalDocDate"));
                                    String dateMonth = obj.getString("DateMonth");
                                    double netAmount = obj.getDouble("NetAmount");
                                    String channelCode = obj.getString("ChannelCode");
                                    String channelNameEn = obj.getString("ChannelNameEng");
                                    String channelNameLocal = obj.getString("ChannelNameLoc");
                                    String productGroup1 = obj.getString("ProductGroup1");
                                    String productGroup1NameEn = obj.getString("ProductGroup1NameEng");
                                    String productGroup1NameLocal = obj.getString("ProductGroup1NameLoc");
                                    String unitAmount = obj.getString("UnitAmount");
                                    double saleWgh = obj.getDouble("SaleWgh");
                                    int saleQty = obj.getInt("SaleQty");
                                    String saleDocDateStr = sdf.format(salDocDate);
                                    String salDocType = obj.getString("SalDocType");
                                    String typeNameEn = obj.getString("DocTypeNameEng");
                                    String typeNameLocal = obj.getString("DocTypeNameLoc");
                                    String productGroup = obj.getString("ProductGroup3");
                                    String productGroupNameEn = obj.getString("ProductGroup3NameEng");
                                    String productGroupNameLocal = obj.getString("ProductGroup3NameLoc");

                                    totalAmount += netAmount;
                                    totalWeight += saleWgh;
                                    totalQuantity += saleQty;

                                    // A code of NA replaces only the local name with the localized
                                    // NA string; the English name stays as sent, so in an English
                                    // locale the server's English text is shown for such rows.
                                    if (channelCode.equals("NA")) {
                                        channelNameLocal = getString(R.string.na);
                                    }

                                    if (customerCode.equals("NA")) {
                                        customerNameLocal = getString(R.string.na);
                                    }

                                    if (productGroup1.equals("NA")) {
                                        productGroup1NameLocal = getString(R.string.na);
                                    }

                                    String productGroup1Name = null;
                                    String channelName = null;
                                    String customerName = null;
                                    String typeName = null;
                                    String productGroupName = null;

                                    // Language en picks every English name; any other language
                                    // picks the local names, including the NA replacements above.
                                    if (myLocale.getLanguage().equals("en")) {
                                        channelName = channelNameEn;
                                        customerName = customerNameEn;
                                        productGroup1Name = productGroup1NameEn;
                                        typeName = typeNameEn;
                                        productGroupName = productGroupNameEn;
                                    } else {
                                        channelName = channelNameLocal;
                                        customerName = customerNameLocal;
                                        productGroup1Name = productGroup1NameLocal;
                                        typeName = typeNameLocal;
                                        productGroupName = productGroupNameLocal;
                                    }

                                    // The constructor is positional, so the argument order must
                                    // match Sale's parameter order exactly; both language variants
                                    // and the chosen display name are kept.
                                    Sale s = new Sale(netAmount,
                                            salDocDate,
                                            channelCode,
                                            channelNameEn,
                                            channelNameLocal,
                                            channelName,
                                            customerCode,
                                            customerNameEn,
                                            customerNameLocal,
                                            customerName,
                                            dateMonth,
                                            productGroup1,
                                            productGroup1NameEn,
                                            productGroup1NameLocal,
                                            productGroup1Name,
                                            saleQty,
                                            saleWgh,
                                            unitAmount,
                                            saleDocDateStr,
                                            salDocType,
                                            typeNameEn,
                                            typeNameLocal,
                                            typeName,
                                            productGroup,
                                            productGroupNameEn,
                                            productGroupNameLocal,
                                            productGroupName);

                                    sales.add(s);

                                }
                                final TextView totalNumberText = findViewById(R.id.totalQuantityText);
                                TextView totalWeightText = findViewById(R.id.totalWeightText);
                                TextView totalAmountText = findViewById(R.id.totalAmountText);

                                TextView amountTitle = findViewById(R.id.amountTitle);

                                // The adapter receives the same list the click handler reads, so
                                // list position i matches sales index i.
                                lv05005.setAdapter(new FDEDMM05005Adapter(FDEDMM05005Activity.this, R.layout.lv05005_cell, sales, myLocale));

                                totalNumberText.setText(Helper.formatNumber(totalQuantity, myLocale));
                                totalWeightText.setText(Helper.formatNumber(totalWeight, myLocale));
                                // The unit comes from the first row and is appended to the total
                                // amount and to the amount column title; the non-empty check above
                                // guarantees that row exists.
                                totalAmountText.setText(Helper.formatNumber(totalAmount, myLocale) + sales.get(0).getUnitAmount());

                                amountTitle.setText(getString(R.string.amount) + "(" + sales.get(0).getUnitAmount() + ")");

                                // Opens FDEDMM05007Activity with the tapped row as the sale and
                                // the unchanged org, menu, type and index, so the next level keeps
                                // this screen's header order and date mode.
                                lv05005.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                        Intent intent = new Intent(FDEDMM05005Activity.this, FDEDMM05007Activity.class);
                                        intent.putExtra("org", org);
                                        intent.putExtra("sale", sales.get(i));
                                        intent.putExtra("program", program);
                                        intent.putExtra("type", type);
                                        intent.putExtra("index", index);
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                lv05005.setEmptyView(findViewById(R.id.empty));
                            }
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM05005Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }
}
