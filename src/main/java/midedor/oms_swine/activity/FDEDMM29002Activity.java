/*
 * Shows the channel breakdown of one sales row, opened from FDEDMM29001Activity with the chosen
 * org, program, sale and period type. onCreate fills the header from the sale and calls loadData.
 * loadData requests the channel rows for that document date and document type, parses them into
 * sales on the UI thread, and only then builds a pager with a data tab and a graph tab. The
 * getters expose the intent values and the parsed list, and sales is filled only after a non-empty
 * response. Screenshot logging and locale pinning follow the same start/stop and
 * configuration-change pattern as the list screen.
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
import midedor.oms_swine.fragments.FDEDMM290021Fragment;
import midedor.oms_swine.fragments.FDEDMM290022Fragment;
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

public class FDEDMM29002Activity extends AppCompatActivity {
    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    private ProgressDialog progress;
    /**
     * Stays null until a response with at least one row arrives; an empty array leaves it
     * unchanged while the pager is still built.
     */
    private ArrayList<SaleShrimp> sales;
    private Org org;
    private Menu program;
    private Locale myLocale;
    /**
     * The sale row passed from the list screen; its date string, document type and type name drive
     * the header and the request.
     */
    private SaleShrimp objSale;
    /**
     * salDocDate is set from the sale's date string in onCreate and is what getSalDocDate returns;
     * type is the period kind from the intent.
     */
    private String salDocDate, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm29002);

        myLocale = getResources().getConfiguration().locale;

        // Requires the org, sale, program and type extras; each is dereferenced below without a
        // null check.
        Bundle bundle = getIntent().getExtras();
        this.org = bundle.getParcelable("org");
        this.objSale = bundle.getParcelable("sale");
        this.program = bundle.getParcelable("program");
        this.type = bundle.getString("type");

        TextView factoryTitle = findViewById(R.id.factoryTitle);
        TextView docTypeTitle = findViewById(R.id.docTypeTitle);
        TextView dateTitle = findViewById(R.id.dateTitle);

        factoryTitle.setText(this.org.getOrgName());
        Helper.setFontThai(this,factoryTitle,this.org.getOrgName());
        docTypeTitle.setText(this.objSale.getDocTypeName());
        Helper.setFontThai(this,docTypeTitle,this.objSale.getDocTypeName());

        salDocDate = this.objSale.getSalDocStr();

        // "M" renders the single date as a month; any other value renders it with getDateString.
        if (type.equals("M")) {
            dateTitle.setText(Helper.getMonthString(myLocale.getLanguage(),salDocDate));
        } else {
            dateTitle.setText(Helper.getDateString(myLocale.getLanguage(),salDocDate));
        }

        setToolbar();

        // The pager and tabs are not set up here; loadData builds them once the response has been
        // parsed.
        loadData(org.getOrgCode(), salDocDate);
    }

    /**
     * Same screenshot check as the list screen, but tagged with the menu code plus "_2" for this
     * detail screen.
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
            if (Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(getApplicationContext(), uri)))
                Helper.setLogScreenShot(FDEDMM29002Activity.this,program.getAuthenService(),org.getOrgCode(),program.getMenuCode()+"_2");
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(contentUri, true, contentObserver);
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
     * Keeps the resources on the locale captured in onCreate after any configuration change.
     */
    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config,null);
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(this.program.getMenuName());
        Helper.setFontThai(this,toolbarTitle,this.program.getMenuName());
    }

    /**
     * Tab titles come from string resources in the order the fragments are added: data first,
     * graph second.
     */
    private void setupViewPager(CustomViewPager mViewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FDEDMM290021Fragment(), this.getString(R.string.show_data));
        adapter.addFragment(new FDEDMM290022Fragment(), this.getString(R.string.show_graph));

        mViewPager.setAdapter(adapter);
    }

    /**
     * Shows a spinner and fetches channel rows for orgCode, the given date, the sale's document
     * type and the period type. It then parses them and builds the pager; a network or JSON
     * failure dismisses the spinner and shows an error alert.
     */
    public void loadData(String orgCode, final String salDocDate) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100,TimeUnit.SECONDS).build();
        // Path order is org code, date, document type, then period type.
        Request request = new Request.Builder()
                .url(this.org.getServiceUrl()+"/FDEDMM290002AquaSaleChannel/"+orgCode+"/"+salDocDate+"/"+this.objSale.getSalDocType()+"/"+this.type)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM29002Activity.this,getString(R.string.error1));
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null body ends the callback with no UI update.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                FDEDMM29002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The result array must sit under "FDEDMM290002AquaSaleChannelResult";
                            // a missing key or a non-array value lands in the JSONException
                            // branch.
                            JSONArray jsonArray = new JSONObject(responseData).getJSONArray("FDEDMM290002AquaSaleChannelResult");

                            if (jsonArray.length()>0) {
                                sales = new ArrayList<>();

                                String salDocDate, salDocType, channelCode, unit, channelNameEng, channelNameLoc, channelName, unitAmount;
                                String docTypeNameEng, docTypeNameLoc, docTypeName, dateMonth = null, unitWgh = null;
                                double netAmount, saleWgh, masterQty, innerQty;
                                Date s;

                                // Inside this loop, salDocDate is a per-row local, separate from
                                // the field set in onCreate.
                                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

                                for (int i=0;i<jsonArray.length();i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    s = Helper.formatDate(jsonObject.getString("SalDocDate"));
                                    dateMonth = jsonObject.getString("DateMonth");
                                    netAmount = jsonObject.getDouble("NetAmount");
                                    channelCode = jsonObject.getString("ChannelCode");
                                    channelNameEng = jsonObject.getString("ChannelNameEng");
                                    channelNameLoc = jsonObject.getString("ChannelNameLoc");
                                    saleWgh = jsonObject.getDouble("SaleWgh");
                                    unitAmount = jsonObject.getString("UnitAmount");
                                    salDocDate = df.format(s);
                                    salDocType = jsonObject.getString("SalDocType");
                                    docTypeNameEng = jsonObject.getString("DocTypeNameEng");
                                    docTypeNameLoc = jsonObject.getString("DocTypeNameLoc");
                                    masterQty = jsonObject.getDouble("MasterQty");
                                    innerQty = jsonObject.getDouble("InnerQty");
                                    unitWgh = jsonObject.getString("UnitWgh");

                                    // Same unit resolution as the list screen. Example: UnitWgh
                                    // "Kg" gives "Kg" in English and the second Thai label in
                                    // Thai, while "Ton" gives "Ton" in English and the first Thai
                                    // label.
                                    if (unitWgh.equals("Kg")) {
                                        unit = unitWgh;
                                        unitWgh = "null";
                                    } else {
                                        unit = "null";
                                    }

                                    if (myLocale.getLanguage().equals("th")) {
                                        if (unit.equals("null")) {
                                            unit = "ตัน";
                                        } else {
                                            unit = "กก.";
                                        }
                                        // Both the channel name and the document type name switch
                                        // on language, so each row carries the display name plus
                                        // both raw names.
                                        channelName = channelNameLoc;
                                        docTypeName = docTypeNameLoc;
                                    } else {
                                        if (unit.equals("null")) {
                                            unit = unitWgh;
                                        }
                                        channelName = channelNameEng;
                                        docTypeName = docTypeNameEng;
                                    }

                                    // Unlike the list screen, each row stores the resolved unit as
                                    // the last argument; four positions get empty strings and one
                                    // gets 0.0.
                                    SaleShrimp saleShrimp = new SaleShrimp(netAmount, s, channelCode, channelNameEng, channelNameLoc, channelName,"","","","",dateMonth,0.0,saleWgh, unitAmount, salDocDate, salDocType, docTypeNameEng, docTypeNameLoc, docTypeName,masterQty,innerQty,unit);
                                    sales.add(saleShrimp);

                                }
                            }

                            // The pager is built inside the success path, after sales is filled,
                            // so the list is ready when the adapter is set.
                            viewPager = findViewById(R.id.viewpager);
                            viewPager.setPagingEnabled(false);
                            setupViewPager(viewPager);

                            tabLayout = findViewById(R.id.tabs);
                            tabLayout.setTabMode(TabLayout.MODE_FIXED);
                            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                            // Links the tabs to the pager, so the fixed, full-width tabs show the
                            // two adapter titles.
                            tabLayout.setupWithViewPager(viewPager);

                            progress.dismiss();
                        } catch(JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM29002Activity.this,getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Each getter returns a field as described at its declaration, including sales and salDocDate.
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

    public SaleShrimp getObjSale() {
        return objSale;
    }

    public String getSalDocDate() {
        return salDocDate;
    }

    public ArrayList<SaleShrimp> getSales() {
        return sales;
    }
}
