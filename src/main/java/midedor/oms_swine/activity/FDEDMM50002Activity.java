/*
 * Shows a stock-aging list for one organisation, product group and age bucket, all taken from the
 * launching intent. onCreate reads the extras, fills the header and toolbar, then starts loadData,
 * which sends an asynchronous GET. setAdapter parses the JSON reply on the UI thread into Shrimp
 * rows for FDEDMM50002Adapter. The language captured at creation picks the displayed names and is
 * reapplied on configuration changes. While the activity is started, a MediaStore observer logs
 * screenshots against this menu.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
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
import midedor.oms_swine.adapter.FDEDMM50002Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Shrimp;

import java.io.IOException;
import java.text.ParseException;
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

public class FDEDMM50002Activity extends AppCompatActivity {

    /**
     * Org, program and objShrimp are filled from the intent in onCreate and read later by the
     * request URL, the toolbar and the screenshot observer, so they must be set before loadData
     * runs.
     */
    private Org org;
    private Menu program;
    private Shrimp objShrimp;
    private ProgressDialog progress;
    /**
     * Captured once in onCreate; it chooses Thai or English names in setAdapter and is put back by
     * settingLocale after a configuration change.
     */
    private Locale myLocale;

    /**
     * Watches image changes in MediaStore; the no-argument Handler binds to the looper of the
     * thread building the activity, which is the main thread, so callbacks arrive there.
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
            // Only a URI whose resolved file path Helper classifies as a screenshot is logged,
            // tagged with the menu code followed by "_1".
            if(Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(getApplicationContext(), uri))){
                Helper.setLogScreenShot(FDEDMM50002Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() +"_1");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm50002);

        myLocale = getResources().getConfiguration().locale;

        // The extras are not null-checked, so this screen must be started with an intent carrying
        // org, program and objShrimp.
        Bundle bundle = getIntent().getExtras();
        org = (Org) bundle.getParcelable("org");
        program = (Menu) bundle.getParcelable("program");
        objShrimp = (Shrimp) bundle.getParcelable("objShrimp");

        TextView factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        TextView productGroupTitle = (TextView) findViewById(R.id.productGroupTitle);
        TextView ageTitle = (TextView) findViewById(R.id.ageTitle);

        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName(), R.dimen.text_5);
        productGroupTitle.setText(objShrimp.getGroupName());
        ageTitle.setText(objShrimp.getAgingStr());

        setToolbar();
        // The request starts last, so the header and toolbar are already filled while the spinner
        // is showing.
        loadData(org.getOrgCode());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits screenshot logging to the time
        // the activity is visible; notifyForDescendants is true, so URIs below the external images
        // URI also trigger it.
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(uri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the language captured at creation, so a rotation or a system language change
        // does not switch the strings this screen resolves.
        settingLocale();
    }

    public void settingLocale(){
        // Sets both the JVM default locale and the application resources' locale; null display
        // metrics are passed, so only the configuration is updated.
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    private void setToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false); // for removing common label
        TextView title = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        title.setText(program.getMenuName());
        Helper.setFontThai(this, title, program.getMenuName());
    }

    public void loadData(String orgCode){

        // A new indeterminate spinner is created for each load and dismissed in onFailure or in
        // the parsing step of onResponse.
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // Each load builds its own client, allowing 120 s to connect and 100 s between reads.
        OkHttpClient mOApiClient= new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        // The path is the service base, the endpoint, then org code, product group and age bucket;
        // for example base B, org A1, group G and age 3 give B/FDEDMM50002StockAging/A1/G/3.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM50002StockAging/" + orgCode + "/" + objShrimp.getProductGroup() + "/" + objShrimp.getAgin())
                .build();

        // enqueue runs these callbacks on an OkHttp worker thread, so every view change and alert
        // is posted through runOnUiThread.
        mOApiClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM50002Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Helper.body yields the body text or null; on null this callback stops here.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Expects an object whose FDEDMM50002StockAgingResult array holds the
                            // rows; a missing key or field throws, and the catch dismisses the
                            // spinner and shows error1 instead of a list.
                            JSONObject ojbRec = new JSONObject(responseData);
                            JSONArray arr = ojbRec.getJSONArray("FDEDMM50002StockAgingResult");
                            setAdapter(arr);
                            progress.dismiss();
                        } catch (JSONException | ParseException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM50002Activity.this, getString(R.string.error1));
                        }
                    }
                });

            }
        });
    }

    /**
     * Turns each row into a Shrimp with a localized group name and a ready-made age label, then
     * binds the list. With zero rows no adapter is set and the layout's empty view is shown. Every
     * field is read with a throwing getter, so one missing field abandons the whole list.
     */
    public void setAdapter(JSONArray arr) throws JSONException, ParseException {
        ListView listView = (ListView) findViewById(R.id.lv50002);
        Shrimp shrimp;
        if (arr.length() > 0) {
            ArrayList<Shrimp> shrimpArrayList = new ArrayList<Shrimp>();
            for (int i = 0; i < (long)arr.length(); i++) {
                JSONObject symbol = arr.getJSONObject(i);
                Double InnerQty = symbol.getDouble("InnerQty");
                Double MasterQty = symbol.getDouble("MasterQty");
                String PG1NameLoc = symbol.getString("PG1NameLoc");
                String PG1NameEng = symbol.getString("PG1NameEng");
                String PlantCode = symbol.getString("PlantCode");
                Double StockWgh = symbol.getDouble("StockWgh");
                String ProductGroup = symbol.getString("ProductGroup");
                String ProductCode = symbol.getString("ProductCode");
                String ProductNameEng = symbol.getString("ProductNameEng");
                String ProductNameLoc = symbol.getString("ProductNameLoc");
                String Aging = symbol.getString("Aging");
                Integer Aging_Seq = symbol.getInt("Aging_Seq");
                String AgingCondition = symbol.getString("AgingCondition");

                // "-999" marks an open-ended range, shown as "> N"
                String agingText = Aging;
                // For example Aging "12-999" becomes "> 12"; a value without the marker is shown
                // unchanged.
                if (Aging.contains("-999")) {
                    agingText = "> " + Aging.replace("-999", "");
                }

                String strDetail;
                // EXPIRE replaces the age text with the expired string whatever AgingCondition
                // says. Otherwise Y, M or D picks the unit and any other value falls back to
                // months, so Aging "3" with "D" gives "3 " plus the day string.
                if (Aging.equals("EXPIRE")) {
                    strDetail = getString(R.string.shrimpstockage_01);
                } else {
                    switch (AgingCondition) {
                        case "Y":
                            strDetail = agingText + " " + getString(R.string.year);
                            break;
                        case "M":
                            strDetail = agingText + " " + getString(R.string.month);
                            break;
                        case "D":
                            strDetail = agingText + " " + getString(R.string.day);
                            break;
                        default:
                            strDetail = agingText + " " + getString(R.string.month);
                            break;
                    }
                }

                String PG1Name = PG1NameEng;
                // Local names are used only when the captured language is Thai; any other
                // language, Japanese for example, keeps the English names. The local product name
                // overwrites ProductNameEng, and that variable is what the Shrimp receives.
                if("th".equals(myLocale.getLanguage())){
                    PG1Name = PG1NameLoc;
                    ProductNameEng = ProductNameLoc;
                }

                // MasterQty is passed before InnerQty here, the reverse of the order in which they
                // were read.
                shrimp = new Shrimp(MasterQty,InnerQty, ProductGroup, PG1Name, PlantCode,StockWgh,Aging, Aging_Seq,ProductCode, ProductNameEng, AgingCondition, strDetail);
                shrimpArrayList.add(shrimp);
            }

            FDEDMM50002Adapter adapter = new FDEDMM50002Adapter(this, R.layout.lv50002_cell, shrimpArrayList, myLocale);
            listView.setAdapter(adapter);
        } else {
            listView.setEmptyView(findViewById(R.id.empty));
        }
    }
}
