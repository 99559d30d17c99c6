/*
 * Shows sales for an org over a date or month range in two tabs, one for data and one for a graph.
 * onCreate reads the org, start and end date, program and type from the intent, fills the header
 * and toolbar, then calls loadData, which fetches the sales summary asynchronously. On the main
 * thread the response is parsed into Sale objects stored in sales1 and sales2, and only then are
 * the view pager and tabs built, so both fragments are created after the lists exist. The public
 * getters expose the org, type, program, locale and both lists; the lists stay null until a
 * response has been parsed. A content observer, registered between onStart and onStop, logs
 * screenshots.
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
import midedor.oms_swine.fragments.FDEDMM050011Fragment;
import midedor.oms_swine.fragments.FDEDMM050012Fragment;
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

public class FDEDMM05001Activity extends AppCompatActivity {

    private Locale myLocale;
    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    private Org org;
    private Menu program;
    private ProgressDialog progress;
    /**
     * Range type from the extras; "M" shows the range as months and any other value as dates, and
     * it is also sent as the last URL segment.
     */
    private String type;

    /**
     * Both lists hold the same Sale instances in the same order, so a change made to a Sale
     * through one list is seen through the other; only the list objects are separate.
     */
    private ArrayList<Sale> sales1;
    private ArrayList<Sale> sales2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm05001);
        myLocale = getResources().getConfiguration().locale;

        // The extras must carry org, program and type, since each is dereferenced below without a
        // null check.
        Bundle extras = getIntent().getExtras();

        org = extras.getParcelable("org");
        String startDate = extras.getString("startDate");
        String endDate = extras.getString("endDate");
        program = extras.getParcelable("program");
        type = extras.getString("type");

        TextView factoryTitle = findViewById(R.id.factoryTitle);
        TextView dateTitle = findViewById(R.id.dateTitle);

        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(FDEDMM05001Activity.this, factoryTitle, org.getOrgName());

        // Both ends of the range use the same formatter, chosen by type, and are joined with " -
        // ".
        if (type.equals("M")) {
            dateTitle.setText(Helper.getMonthString(myLocale.getLanguage(), startDate) + " - " + Helper.getMonthString(myLocale.getLanguage(), endDate));
        } else {
            dateTitle.setText(Helper.getDateString(myLocale.getLanguage(), startDate) + " - " + Helper.getDateString(myLocale.getLanguage(), endDate));
        }

        setToolbar();

        // Runs after the header and toolbar are set; the response handler touches only the pager,
        // tabs and lists.
        loadData(org.getOrgCode(), startDate, endDate, type);

    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Registered while the screen is visible and removed in onStop, so screenshots are logged
        // only for this screen's visible period.
        getContentResolver().registerContentObserver(uri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Restores the locale captured in onCreate, so a configuration change does not switch the
        // language used for resources.
        settingLocale();
    }

    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(program.getMenuName());
        Helper.setFontThai(FDEDMM05001Activity.this, toolbarTitle, program.getMenuName());
    }

    private void setupViewPager(CustomViewPager viewPager) {
        // Page order is fixed, the data fragment first and the graph fragment second, each titled
        // from a string resource.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FDEDMM050011Fragment(), getString(R.string.show_data));
        adapter.addFragment(new FDEDMM050012Fragment(), getString(R.string.show_graph));
        viewPager.setAdapter(adapter);
    }

    public void loadData(String orgCode, String startDate, String endDate, String type) {
        // Shown before the request and dismissed either on network failure or at the start of the
        // main-thread handler.
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
        // A new client per call, with a 120 second connect timeout and a 100 second read timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120L, TimeUnit.SECONDS)
                .readTimeout(100L, TimeUnit.SECONDS)
                .build();

        // Path segments in fixed order: org code, start date, end date, type.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM050001Main/" + orgCode + "/" + startDate + "/" + endDate + "/" + type)
                .build();

        // Callbacks arrive on an OkHttp background thread; parsing and all view changes are posted
        // to the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM05001Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null body text ends handling here, and no pager or tabs are built.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The dialog is closed before parsing starts, so it is closed on
                            // success and on a parse error alike.
                            progress.dismiss();

                            JSONObject jObject = new JSONObject(responseData);
                            JSONArray jArray = jObject.getJSONArray("FDEDMM050001MainResult");

                            // Fresh lists on each response, so earlier results are replaced rather
                            // than appended to.
                            sales1 = new ArrayList<>();
                            sales2 = new ArrayList<>();

                            if (jArray.length() > 0) {
                                // Reformats each parsed SalDocDate as a compact string of
                                // four-digit year, two-digit month and two-digit day with no
                                // separators, stored on the Sale next to the Date itself.
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject job = jArray.getJSONObject(i);

                                    Date salDocDate = Helper.formatDate(job.getString("SalDocDate"));
                                    String dateMonth = job.getString("DateMonth");
                                    Double netAmount = job.getDouble("NetAmount");
                                    Double saleWgh = job.getDouble("SaleWgh");
                                    String unitAmount = job.getString("UnitAmount");
                                    String formatDocDate = formatter.format(salDocDate);
                                    String saleDocType = job.getString("SalDocType");
                                    String docTypeNameEng = job.getString("DocTypeNameEng");
                                    String docTypeNameLoc = job.getString("DocTypeNameLoc");

                                    // Picks the English name when the locale language is "en" and
                                    // the local name for any other language; both names are still
                                    // stored on the Sale.
                                    String docTypeName = myLocale.getLanguage().equals("en") ? docTypeNameEng : docTypeNameLoc;

                                    Sale sale = new Sale(
                                            netAmount,
                                            salDocDate,
                                            dateMonth,
                                            saleWgh,
                                            unitAmount,
                                            formatDocDate,
                                            saleDocType,
                                            docTypeNameEng,
                                            docTypeNameLoc,
                                            docTypeName
                                    );
                                    // The same object is added to both lists.
                                    sales1.add(sale);
                                    sales2.add(sale);
                                }
                            }

                            // Built even when the array is empty, so the tabs appear over empty
                            // lists.
                            viewPager = findViewById(R.id.viewpager);
                            viewPager.setPagingEnabled(false);
                            // The adapter is attached before setupWithViewPager so the TabLayout
                            // finds both pages when it builds its tabs.
                            setupViewPager(viewPager);
                            tabLayout = findViewById(R.id.tabs);
                            tabLayout.setTabMode(TabLayout.MODE_FIXED);
                            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                            tabLayout.setupWithViewPager(viewPager);
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM05001Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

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
            // The path is resolved from the changed URI and checked by Helper; only screenshot
            // paths are logged, tagged with the menu code plus "_1" under this org's code.
            String filePath = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            final boolean isScreenShot = Helper.isScreenshotPath(filePath);

            if (isScreenShot) {
                Helper.setLogScreenShot(
                        FDEDMM05001Activity.this,
                        program.getAuthenService(),
                        org.getOrgCode(),
                        program.getMenuCode() + "_1"
                );
            }
        }
    };

    public Org getOrg() {
        return org;
    }

    /**
     * Returns the range type read from the intent, the same value used for the header and the
     * request.
     */
    public String getType() {
        return type;
    }

    public Menu getProgram() {
        return program;
    }

    public Locale getMyLocale() {
        return myLocale;
    }

    /**
     * Returns the list itself rather than a copy, so callers see the objects shared with sales2;
     * null before the first parse.
     */
    public ArrayList<Sale> getSales1() {
        return sales1;
    }

    /**
     * Returns the second list of the same Sale objects; null before the first parse.
     */
    public ArrayList<Sale> getSales2() {
        return sales2;
    }
}
