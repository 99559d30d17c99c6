/*
 * Shows per-farm detail rows for one organisation, day and chick type, opened from a tapped row of
 * the date-range list. onCreate reads the organisation, day, menu and selected row from the intent
 * extras, fills the headers and toolbar, then calls loadData once. loadData requests that day's
 * rows for the chick code, then on the UI thread parses them, adds their quantity and weight into
 * sumQty and sumWgh, fills the list and sets a click handler that opens the next screen with the
 * tapped row. A media-store observer logs screenshots while the screen is started.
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
import midedor.oms_swine.adapter.FDEDMM06002Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Poultry;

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

public class FDEDMM06002Activity extends AppCompatActivity {
    private ProgressDialog progress;
    private Org org;
    private Poultry objPoultry;
    private Menu program;
    private Locale myLocale;

    /**
     * Running totals that the parsing loop in loadData adds to; each new activity instance starts
     * them at zero.
     */
    private int sumQty = 0;
    private double sumWgh = 0;

    // Logs a screenshot event when a new screenshot image appears in the media store
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }

        // Only this overload adds behaviour: a new screenshot is logged under the menu code plus
        // "_2", marking it as coming from this detail screen.
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            String filePath = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            if (Helper.isScreenshotPath(filePath)){
                Helper.setLogScreenShot(FDEDMM06002Activity.this,program.getAuthenService(),org.getOrgCode(),program.getMenuCode() + "_2");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm06002);

        myLocale = getResources().getConfiguration().locale;

        // The extras are read without checks; docDate arrives as the yyyyMMdd string built by the
        // list screen, and poultry is the row that was tapped there.
        Bundle extras = getIntent().getExtras();
        org = extras.getParcelable("org");
        String docDate = extras.getString("docDate");
        program = extras.getParcelable("program");
        objPoultry = extras.getParcelable("poultry");

        setToolbar();

        TextView factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        TextView dateTitle = (TextView) findViewById(R.id.dateTitle);
        TextView chickTitle = (TextView) findViewById(R.id.chickTitle);

        factoryTitle.setText(org.getOrgName());
        dateTitle.setText(Helper.getDateString(myLocale.getLanguage(),docDate));
        // The chick type header comes from the parceled row, whose chick name was already picked
        // for the locale on the list screen.
        chickTitle.setText(getString(R.string.chick_type) + " : " + objPoultry.getChickName());

        loadData(org.getOrgCode(),docDate);
    }

    @Override
    protected  void onStart(){
        super.onStart();
        Uri mediaContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(mediaContentUri, true, contentObserver);
    }

    @Override
    protected  void onStop(){
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        this.settingLocale();
    }

    /**
     * Unlike the list screen, this also sets the JVM default locale, so formatting that uses the
     * default, such as the SimpleDateFormat in the click handler, follows the captured locale.
     */
    public void settingLocale(){
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        this.getApplicationContext().getResources().updateConfiguration(config,null);
    }

    public void loadData(String orgCode, final String docDate) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100,TimeUnit.SECONDS)
                .build();
        // The path is the service URL followed by /FDEDMM060002/, the org code, the yyyyMMdd day
        // and the chick code of the selected row.
        Request request = new Request.Builder().url(org.getServiceUrl() + "/FDEDMM060002/" + orgCode + "/" + docDate + "/" + objPoultry.getChickCode()).build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM06002Activity.this,getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // When Helper.body yields null, this callback does nothing further.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A missing FDEDMM060002Result key or a row lacking any required field
                        // throws JSONException, which dismisses the dialog and shows the error
                        // alert.
                        try {
                            JSONObject json = new JSONObject(responseData);
                            JSONArray rs = json.getJSONArray("FDEDMM060002Result");

                            ListView listView = (ListView) findViewById(R.id.lv06002);

                            if (rs.length() > 0) {
                                final ArrayList<Poultry> poultries = new ArrayList<Poultry>();
                                for(int i=0;i<rs.length();i++){
                                    JSONObject row = rs.getJSONObject(i);
                                    // Sick04 and StdSick04 are optional and stay 0.0 when the row
                                    // lacks them; every other key is required.
                                    double sick04 = 0.0;
                                    double stdSick04 = 0.0;

                                    String chickCode = row.getString("ChickCode");
                                    String crpDate = row.getString("CrpDate");
                                    int goodChickQty = row.getInt("GoodChickQty");
                                    double crpFacAmtWeight = row.getDouble("CrpFacAmtWeight");
                                    double avgWghFac = row.getDouble("AvgWghFac");
                                    String chickEngName = row.getString("ChickEngName");
                                    String chickLocName = row.getString("ChickLocName");
                                    String farmCode = row.getString("FarmCode");
                                    String farmEngName = row.getString("FarmEngName");
                                    String farmLocName = row.getString("FarmLocName");
                                    int farmQty = row.getInt("FarmQty");
                                    double farmWgh = row.getDouble("FarmWgh");
                                    double avgWghFarm = row.getDouble("AvgWghFarm");
                                    double sick01 = row.getDouble("Sick01");
                                    if (row.has("Sick04")){
                                        sick04 = row.getDouble("Sick04");
                                    }
                                    double sick05 = row.getDouble("Sick05");
                                    double stdSick01 = row.getDouble("StdSick01");
                                    if (row.has("StdSick04")) {
                                        stdSick04 = row.getDouble("StdSick04");
                                    }
                                    double stdSick05 = row.getDouble("StdSick05");

                                    // Summed over every row; for example, two farms with 300 and
                                    // 200 birds give 500.
                                    sumQty += goodChickQty;
                                    sumWgh += crpFacAmtWeight;

                                    String chickName = myLocale.getLanguage().equals("en") ? chickEngName : chickLocName;
                                    // As with the chick name, any language other than "en" gets
                                    // the local farm name.
                                    String farmName = myLocale.getLanguage().equals("en") ? farmEngName : farmLocName;
                                    // The longer constructor carries the farm fields as well as
                                    // the chick-level ones the list screen filled.
                                    poultries.add(new Poultry(chickCode,Helper.formatDate(crpDate),crpFacAmtWeight,goodChickQty,avgWghFac,chickEngName,chickLocName,chickName,farmCode,farmEngName,farmLocName,farmName,farmQty,farmWgh,avgWghFarm,sick01,sick04,sick05,stdSick01,stdSick04, stdSick05));
                                }

                                listView.setAdapter(new FDEDMM06002Adapter(FDEDMM06002Activity.this, R.layout.lv06002_cell,poultries,myLocale));

                                TextView totalQuantityText = (TextView) findViewById(R.id.totalQuantityText);
                                TextView totalWeightText = (TextView) findViewById(R.id.totalWeightText);

                                totalQuantityText.setText(Helper.formatNumber(sumQty,myLocale));
                                totalWeightText.setText(Helper.formatNumber(sumWgh,myLocale));

                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The tapped row's own date is passed on as yyyyMMdd, the
                                        // same form this screen received.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

                                        Poultry p = poultries.get(position);
                                        Date docDate = p.getCrpDate();

                                        Intent intent = new Intent(FDEDMM06002Activity.this, FDEDMM06003Activity.class);
                                        intent.putExtra("org",org);
                                        intent.putExtra("docDate",sdf.format(docDate));
                                        intent.putExtra("program", program);
                                        intent.putExtra("poultry", p);

                                        startActivity(intent);
                                    }
                                });
                            } else {
                                // With no rows only the empty view is set; the adapter and totals
                                // are not touched.
                                listView.setEmptyView(findViewById(R.id.empty));
                            }

                            // Reached in both branches, so the dialog closes whether or not rows
                            // came back.
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM06002Activity.this,getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Same toolbar setup as the list screen: the menu name goes into a custom title view styled by
     * Helper.setFontThai.
     */
    private void setToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai(this, mTitle, program.getMenuName());
    }
}
