/*
 * Shows a list of sales records for one org over a date range, with column totals, and lets each
 * row open FDEDMM29002Activity. onCreate reads org, program, dates and type from the intent and
 * fills the header. It then calls loadData, which fetches JSON on an OkHttp background thread and
 * posts setAdapter to the UI thread. Pull-to-refresh repeats the same request through refreshData,
 * and both requests share the progress field, so loadData must run before any refresh. A
 * ContentObserver registered between onStart and onStop logs screenshots of this screen, and
 * settingLocale keeps the resources on the locale captured at startup.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM29001Adapter;
import midedor.oms_swine.custom.CustomViewPager;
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

public class FDEDMM29001Activity extends AppCompatActivity {
    /**
     * Captured once in onCreate; it chooses Thai or English names and unit labels, number formats
     * and date headers, and settingLocale reapplies it.
     */
    private Locale myLocale;
    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Rebuilt on every setAdapter call; the row click handler indexes into it, so it matches the
     * adapter that was set last.
     */
    private ArrayList<SaleShrimp> sales;
    /**
     * Created only in loadData and shared with refreshData's callbacks, which dismiss it on
     * success, failure and parse error.
     */
    private ProgressDialog progress;
    private SwipeRefreshLayout swipeContainer;
    private Org org;
    private Menu program;
    /**
     * Period kind from the intent; "M" switches the header to month strings, and the value is
     * forwarded to the request URL and to the next screen.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm29001);

        // Read before any view is filled, because the header and title text depend on its
        // language.
        myLocale = getResources().getConfiguration().locale;

        // The launching intent must carry org, program, startDate, endDate and type; org, program
        // and type are dereferenced below without null checks.
        Bundle bundle = getIntent().getExtras();
        this.org = bundle.getParcelable("org");
        String startDate = bundle.getString("startDate");
        String endDate = bundle.getString("endDate");
        this.program = bundle.getParcelable("program");
        this.type = bundle.getString("type");

        final TextView factoryTitle = findViewById(R.id.factoryTitle);
        TextView dateTitle = findViewById(R.id.dateTitle);

        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this,factoryTitle,this.org.getOrgName());

        // With type "M" both dates go through getMonthString; any other value formats them with
        // getDateString.
        if (type.equals("M")) {
            dateTitle.setText(Helper.getMonthString(myLocale.getLanguage(),startDate)+" - "+Helper.getMonthString(myLocale.getLanguage(),endDate));
        } else {
            dateTitle.setText(Helper.getDateString(myLocale.getLanguage(),startDate) + " - " + Helper.getDateString(myLocale.getLanguage(),endDate));
        }

        setToolbar();

        // Called before the refresh listener is attached, so the progress dialog already exists by
        // the time refreshData can dismiss it.
        loadData(org.getOrgCode(), startDate, endDate, type);

        swipeContainer = findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reuses the dates and type captured in onCreate, so a refresh always asks for the
                // same period.
                refreshData(org.getOrgCode(), startDate, endDate, type);
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * Receives changes under the external images store while the activity is started; only a uri
     * whose resolved file path Helper treats as a screenshot adds a log entry, tagged with the
     * menu code plus "_1".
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
                Helper.setLogScreenShot(FDEDMM29001Activity.this,program.getAuthenService(),org.getOrgCode(),program.getMenuCode()+"_1");
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Passing true for descendants also reports changes to individual image uris below this
        // root.
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(contentUri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with onStart so the observer is removed when the activity stops and is not
        // registered twice.
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    /**
     * Reapplies the startup locale as the JVM default and to the application resources, so a
     * configuration change such as rotation does not switch the language shown.
     */
    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config,null);
    }

    /**
     * Sends the same request as loadData, but also clears the swipe spinner. The last
     * URL segment comes from the type field rather than the type argument.
     */
    public void refreshData(String orgCode, final String startDate, final String endDate, final String type) {
        // A fresh client is built per call; connecting may take up to 120 seconds and reading up
        // to 100 seconds before onFailure runs.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100,TimeUnit.SECONDS).build();
        Request request = new Request.Builder()
                .url(this.org.getServiceUrl() + "/FDEDMM290001AquaSaleMain/" + orgCode + "/" + startDate + "/" + endDate + "/" + this.type)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on OkHttp's thread; only the spinner reset and the alert are posted to the
                // UI thread.
                progress.dismiss();
                e.printStackTrace();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                        Helper.alert(FDEDMM29001Activity.this,getString(R.string.error1));
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // When Helper.body yields null, the callback stops here and nothing further is
                // updated.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                // Parsing and view updates are posted to the UI thread because setAdapter changes
                // views.
                FDEDMM29001Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The response must be an object whose
                            // "FDEDMM290001AquaSaleMainResult" key holds an array; otherwise the
                            // JSONException branch shows the error alert.
                            JSONArray jsonArray = new JSONObject(responseData).getJSONArray("FDEDMM290001AquaSaleMainResult");

                            setAdapter(jsonArray);

                            progress.dismiss();
                            // The swipe spinner is cleared on every path.
                            swipeContainer.setRefreshing(false);
                        } catch(JSONException e) {
                            progress.dismiss();
                            swipeContainer.setRefreshing(false);
                            e.printStackTrace();
                            Helper.alert(FDEDMM29001Activity.this,getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows an indeterminate spinner and requests the sales for orgCode, both dates and the type
     * argument. It hands the result array to setAdapter, and a network failure or malformed body
     * ends in an error alert.
     */
    public void loadData(final String orgCode, final String startDate, final String endDate, String type) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        // Reassigns progress, so each call replaces the dialog that the callbacks dismiss.
        progress.show();

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100,TimeUnit.SECONDS).build();
        Request request = new Request.Builder()
                .url(this.org.getServiceUrl() + "/FDEDMM290001AquaSaleMain/" + orgCode + "/" + startDate + "/" + endDate + "/" + type)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM29001Activity.this,getString(R.string.error1));
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                FDEDMM29001Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray jsonArray = new JSONObject(responseData).getJSONArray("FDEDMM290001AquaSaleMainResult");

                            setAdapter(jsonArray);

                            progress.dismiss();
                        } catch(JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM29001Activity.this,getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Rebuilds sales from the array, sums the four totals, binds the adapter and header texts, and
     * wires row clicks. It throws JSONException if a row lacks a required key or holds a
     * non-numeric value where a number is read.
     */
    public void setAdapter(JSONArray jsonArray) throws JSONException {
        final ListView listView = findViewById(R.id.lv29001);
        sales = new ArrayList<>();

        // On an empty result, the list is emptied and the empty view is set. The totals and
        // titles stay untouched.
        if (jsonArray.length()>0) {
            // Only the four totals start at zero; the other values are overwritten for each row.
            double netAmount, saleWgh, masterQty, innerQty, totalWgh = 0, totalMaster = 0, totalInner = 0, totalAmount = 0;
            String docTypeNameEng, docTypeNameLoc, docTypeName, unitAmount, unitWgh = null, dateMonth, salDocDate, salDocType, unit = null;
            Date s;

            // Turns each parsed Date into an eight-digit yyyyMMdd string, which is stored on the
            // row beside the Date.
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

            for (int i=0;i<jsonArray.length();i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                s = Helper.formatDate(jsonObject.getString("SalDocDate"));
                dateMonth = jsonObject.getString("DateMonth");
                netAmount = jsonObject.getDouble("NetAmount");
                saleWgh = jsonObject.getDouble("SaleWgh");
                unitAmount = jsonObject.getString("UnitAmount");
                salDocDate = df.format(s);
                salDocType = jsonObject.getString("SalDocType");
                docTypeNameEng = jsonObject.getString("DocTypeNameEng");
                docTypeNameLoc = jsonObject.getString("DocTypeNameLoc");
                masterQty = jsonObject.getDouble("MasterQty");
                innerQty = jsonObject.getDouble("InnerQty");
                unitWgh = jsonObject.getString("UnitWgh");

                // Example: two rows with SaleWgh 1.5 and 2.5 give totalWgh 4.0; MasterQty,
                // InnerQty and NetAmount build up their running sums the same way.
                totalWgh += saleWgh;
                totalMaster += masterQty;
                totalInner += innerQty;
                totalAmount += netAmount;

                // Resolves the weight unit label. Example: UnitWgh "Kg" sets unit to "Kg" and
                // unitWgh to the "null" marker; another value, say "Ton", leaves unitWgh as "Ton"
                // and sets unit to "null".
                if (unitWgh.equals("Kg")) {
                    unit = unitWgh;
                    unitWgh = "null";
                } else {
                    unit = "null";
                }

                // In the Thai locale the "null" marker becomes the first Thai label and "Kg" the
                // second; other languages keep "Kg" or fall back to the raw UnitWgh, so "Ton"
                // stays "Ton".
                if (myLocale.getLanguage().equals("th")) {
                    if (unit.equals("null")) {
                        unit = "ตัน";
                    } else {
                        unit = "กก.";
                    }
                    docTypeName = docTypeNameLoc;
                } else {
                    if (unit.equals("null")) {
                        unit = unitWgh;
                    }
                    docTypeName = docTypeNameEng;
                }

                // The resolved unit is not passed to the row here; it only feeds the weight column
                // header below.
                SaleShrimp saleShrimp = new SaleShrimp(netAmount, s, dateMonth, saleWgh, unitAmount, salDocDate, salDocType, docTypeNameEng, docTypeNameLoc, docTypeName, masterQty, innerQty);
                sales.add(saleShrimp);

            }

            TextView totalWghView = findViewById(R.id.totalWgh);
            TextView totalAmountView = findViewById(R.id.totalAmount);
            TextView totalMasterView = findViewById(R.id.totalMaster);
            TextView totalInnerView = findViewById(R.id.totalInner);
            TextView wghTitle = findViewById(R.id.wghTitle);
            TextView amountTitle = findViewById(R.id.amountTitle);

            listView.setAdapter(new FDEDMM29001Adapter(this,R.layout.lv29001_cell,sales,myLocale));

            // unit still holds the label from the last row processed, so the header shows that
            // row's weight unit.
            wghTitle.setText(getString(R.string.weight)+"\n"+"("+unit+")");
            // Both the amount header and the total-amount suffix take the unit text of the first
            // row.
            amountTitle.setText(getString(R.string.amount)+"\n"+"("+sales.get(0).getUnit()+")");

            // Quantity totals use formatNumber2, while weight and amount use formatNumber, each
            // with the startup locale.
            totalMasterView.setText(Helper.formatNumber2(totalMaster,myLocale));
            totalInnerView.setText(Helper.formatNumber2(totalInner,myLocale));
            totalWghView.setText(Helper.formatNumber(totalWgh,myLocale));
            totalAmountView.setText(Helper.formatNumber(totalAmount,myLocale)+sales.get(0).getUnit());

            // The click index maps straight into sales, which keeps rows in array order, the same
            // list the adapter was built from.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

                    SaleShrimp saleShrimp = sales.get(i);

                    Intent intent = new Intent(FDEDMM29001Activity.this,FDEDMM29002Activity.class);
                    intent.putExtra("org",org);
                    intent.putExtra("program",program);
                    intent.putExtra("sale",saleShrimp);
                    // type is the field read in onCreate, so the detail screen requests the same
                    // period kind.
                    intent.putExtra("type",type);
                    startActivity(intent);
                }
            });
        } else {
            // An empty adapter removes rows from any earlier load before the empty view takes
            // over.
            listView.setAdapter(new FDEDMM29001Adapter(this,R.layout.lv29001_cell,sales,myLocale));
            listView.setEmptyView(findViewById(R.id.empty));
        }
    }

    /**
     * Replaces the default action bar title with the program's menu name in a custom TextView and
     * applies the Thai font helper to it.
     */
    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(this.program.getMenuName());
        Helper.setFontThai(this,toolbarTitle,this.program.getMenuName());
    }

    /**
     * Each getter returns a value read from the intent extras in onCreate.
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
}
