/*
 * An Android screen that shows one sales document's figures broken down by sales channel. It reads
 * the org, sale, menu and period type from the launching intent and shows them in the header and
 * toolbar. It then requests the channel rows from the org's service, turns each JSON row into a
 * Sale in the sales list, and only afterwards builds a two-tab pager. Public getters expose the
 * launch values and the loaded list. Between onStart and onStop a content observer watches the
 * shared image store and logs screenshots for this menu.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.CustomViewPager;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.custom.ViewPagerAdapter;
import midedor.oms_swine.fragments.FDEDMM050022Fragment;
import midedor.oms_swine.fragments.FDEDMM050210Fragment;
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

public class FDEDMM05002Activity extends AppCompatActivity {

    private TabLayout tabLayout ;
    private CustomViewPager viewPager;
    private Org org;
    private String type;
    private Menu program;
    private Locale myLocale;
    /**
     * The sale passed in supplies the header's document type name, the period string and the
     * document type segment of the request path.
     */
    private Sale objSale;
    private String salDocDate;
    private ProgressDialog progress;
    /**
     * Stays null until a response with at least one row has been parsed. It is not cleared or
     * refilled when the array is empty.
     */
    private ArrayList<Sale> sales;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fdedmm05002);

        // Captured once at creation. It later picks English or local names for each row and is
        // re-applied after configuration changes.
        myLocale = getResources().getConfiguration().locale;

        // The launching intent must carry the extras org, sale, program and type, because each is
        // dereferenced below without a null check.
        Bundle b = getIntent().getExtras();
        org = b.getParcelable("org");
        objSale = b.getParcelable("sale");
        program = b.getParcelable("program");
        type = b.getString("type");

        TextView factoryTitle = (TextView)findViewById(R.id.factoryTitle);
        TextView docTypeTitle = (TextView) findViewById(R.id.docTypeTitle);
        TextView dateTitle = (TextView)findViewById(R.id.dateTitle);

        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName());

        docTypeTitle.setText(objSale.getDocTypeName());
        Helper.setFontThai(this, docTypeTitle, objSale.getDocTypeName());

        salDocDate = objSale.getSalDocDateStr();

        // The type selects the header format: M shows a month, and any other value shows a full
        // date. The same value is also the last path segment of the request.
        if (type.equals("M")) {
            dateTitle.setText(Helper.getMonthString(myLocale.getLanguage(), salDocDate));
        } else {
            dateTitle.setText(Helper.getDateString(myLocale.getLanguage(), salDocDate));
        }

        setToolbar();
        // The request is only started here. The pager and tabs are built later, inside the
        // response callback.
        loadData(org.getOrgCode(), salDocDate);
    }

    /**
     * The handler is created while the activity is being constructed, so change callbacks are
     * posted to that thread's looper.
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

        // Only the variant that carries a Uri acts. It resolves the Uri to a file path and logs a
        // screenshot when the path matches, tagging it with the menu code plus the suffix _2.
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            String path = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            if (Helper.isScreenshotPath(path)) {
                Helper.setLogScreenShot(FDEDMM05002Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode()+"_2");
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Passing true means changes to any image row under this collection Uri are reported, not
        // just changes to the collection itself.
        Uri screenshotUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(screenshotUri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the registration in onStart, so screenshots taken while the screen is not
        // visible are not logged.
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // After any configuration change the locale captured at creation is pushed back, so a
        // system locale switch does not change this screen's language.
        settingLocale();
    }

    public void settingLocale() {
        // Sets both the process default locale and the application resources' locale. Passing null
        // metrics keeps the current display metrics.
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    private void setToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden so the custom toolbar_title view can show the menu name in
        // the Thai-aware font.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai(this, mTitle, program.getMenuName());
    }

    private void setupViewPager(CustomViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Tab order is fixed: the data tab first and the graph tab second. Their labels come from
        // string resources.
        adapter.addFragment(new FDEDMM050210Fragment(), getString(R.string.show_data));
        adapter.addFragment(new FDEDMM050022Fragment(), getString(R.string.show_graph));
        viewPager.setAdapter(adapter);
    }

    /**
     * Shows a spinner, then enqueues an asynchronous GET. Both callbacks run on an OkHttp worker
     * thread, so every UI change is routed through runOnUiThread.
     */
    public void loadData(String orgCode,  String salDocDate) {

        // show loading progressbar //
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
        // end //

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        // The path is built by plain concatenation of the service URL, a fixed channel endpoint,
        // the org code, the document date, the sale's document type and the period type, with no
        // encoding of the segments.
        Request request = new Request.Builder()
                .url(org.getServiceUrl()+"/FDEDMM050002Channel/"+orgCode+"/"+salDocDate+"/"+objSale.getSalDocType()+"/"+type)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure dismisses the spinner and shows a generic alert. The pager is
                // never built in this case.
                progress.dismiss();
                e.printStackTrace();

                FDEDMM05002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM05002Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // When Helper.body yields null, the callback stops here. No parsing happens and no
                // pager is set up.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                FDEDMM05002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            // The spinner is dismissed before parsing. The catch block below
                            // dismisses it again, covering a throw partway through.
                            progress.dismiss();
                            JSONObject json = new JSONObject(responseData);
                            JSONArray dataJsonArr = json.getJSONArray("FDEDMM050002ChannelResult");

                            // With an empty result array, sales keeps whatever it held before,
                            // which is null on the first load, yet the pager is still built.
                            if(dataJsonArr.length() > 0) {

                                sales = new ArrayList<Sale>();

                                // Re-formats each parsed document date into the compact
                                // yearMonthDay form stored as docSaleDate.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

                                for(int i=0; i<dataJsonArr.length(); i++) {

                                    JSONObject objectReport = dataJsonArr.getJSONObject(i);
                                    Date saleDocDate = Helper.formatDate(objectReport.getString("SalDocDate"));
                                    String dateMonth = objectReport.getString("DateMonth");
                                    double netAmount = objectReport.getDouble("NetAmount");
                                    String channelCode = objectReport.getString("ChannelCode");
                                    String channelNameEng = objectReport.getString("ChannelNameEng");
                                    String channelNameLoc = objectReport.getString("ChannelNameLoc");
                                    // PercentSale is read as text and parsed, so it must hold a
                                    // plain decimal number; a parse failure is caught below with
                                    // the JSON errors.
                                    double percentSale = Double.parseDouble(objectReport.getString("PercentSale"));
                                    double saleWgh = objectReport.getDouble("SaleWgh");
                                    String unitAmount = objectReport.getString("UnitAmount");
                                    String docSaleDate = sdf.format(saleDocDate);
                                    String saleDocType = objectReport.getString("SalDocType");
                                    String docTypeNameEng = objectReport.getString("DocTypeNameEng");
                                    String docTypeNameLoc = objectReport.getString("DocTypeNameLoc");

                                    // Rows with channel code NA get a localized label in place of
                                    // their local name. The English name is kept as received.
                                    if(channelCode.equals("NA")) {
                                        channelNameLoc = getString(R.string.na);
                                    }

                                    String channelName = "";
                                    String docTypeName = "";

                                    // Only the language code en selects English names. Any other
                                    // language, including Thai, selects the local names.
                                    if(myLocale.getLanguage().equals("en")) {
                                        channelName = channelNameEng;
                                        docTypeName = docTypeNameEng;
                                    } else {
                                        channelName = channelNameLoc;
                                        docTypeName = docTypeNameLoc;
                                    }

                                    // The four empty strings fill constructor slots this screen
                                    // has no data for. The arguments are positional, so their
                                    // order must match the Sale constructor exactly.
                                    Sale sale = new Sale(netAmount, saleDocDate, channelCode, channelNameEng, channelNameLoc, channelName,
                                            "", "", "", "", dateMonth,
                                            percentSale, saleWgh, unitAmount, docSaleDate, saleDocType,
                                            docTypeNameEng, docTypeNameLoc, docTypeName);

                                    sales.add(sale);

                                }
                            }

                            // add viewpager to layout //
                            viewPager = (CustomViewPager) findViewById(R.id.viewpager);
                            viewPager.setPagingEnabled(false);
                            setupViewPager(viewPager);

                            tabLayout = (TabLayout) findViewById(R.id.tabs);
                            tabLayout.setTabMode(TabLayout.MODE_FIXED);
                            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                            // Tab titles are taken from the adapter's page titles, which
                            // setupViewPager has just set.
                            tabLayout.setupWithViewPager(viewPager);
                            // end //

                        } catch (JSONException | NumberFormatException e) {
                            progress.dismiss();
                            e.printStackTrace();

                            Helper.alert(FDEDMM05002Activity.this, getString(R.string.error1));

                        }
                    }
                });
            }
        });
    }

    /**
     * These getters return the fields set in onCreate, unchanged for the activity's lifetime.
     */
    public Org getOrg() {
        return org;
    }

    public String getType() {
        return type;
    }

    public Menu getProgram() {
        return program;
    }

    public Locale getMyLocale() {
        return myLocale;
    }

    public Sale getObjSale() {
        return objSale;
    }

    public String getSalDocDate() {
        return salDocDate;
    }

    /**
     * Returns the live list, not a copy. It is null before a non-empty response has been handled.
     */
    public ArrayList<Sale> getSales() { return sales; }
}
