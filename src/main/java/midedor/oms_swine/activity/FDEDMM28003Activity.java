/*
 * Shows a stock-aging breakdown for one org and product group. onCreate reads org, program, shrimp
 * and agingList from the intent extras and fills the titles, then loadData fetches the stock rows
 * over HTTP. setAdapter parses those rows into stocks, sums the totals and calls setList, which
 * shows only the rows whose aging matches an agingList entry with status 1. The filter button
 * opens FDEDMM28004Activity; when that screen saves to ShrimpAgingHolder and raises its change
 * flag, onStart takes the new list, clears the flag and rebuilds the list and age title. While the
 * screen is started, a content observer on external images logs screenshots through Helper.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM28003Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.dataHolder.ShrimpAgingHolder;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Shrimp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FDEDMM28003Activity extends AppCompatActivity {

    protected Typeface font1, font2;
    private float scale = 0;
    private Org org;
    private Menu program;
    private Shrimp shrimp;
    /**
     * Aging ranges offered to the user; only entries with status 1 drive the age title and the
     * rows shown. The list is replaced from ShrimpAgingHolder in onStart after the filter screen
     * saves.
     */
    private ArrayList<Shrimp> agingList;
    private Locale myLocale;
    private ProgressDialog progress;
    /**
     * Stays null until the first response is parsed in setAdapter, which is why onStart checks it
     * before calling setList.
     */
    ArrayList<Shrimp> stocks;
    /**
     * The Handler is created while the activity is constructed on the main thread, so onChange
     * runs there. The observer is registered in onStart and unregistered in onStop, so it only
     * fires while the screen is visible.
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
            // Resolves the changed image's file path; only paths Helper treats as screenshots are
            // logged, tagged with the menu code plus the "_3" suffix.
            String filePath = Helper.getFilePathFromContentResolver(FDEDMM28003Activity.this.getApplicationContext(), uri);
            if (Helper.isScreenshotPath(filePath)){
                Helper.setLogScreenShot(FDEDMM28003Activity.this,
                        program.getAuthenService(),
                        org.getOrgCode(),
                        program.getMenuCode() + "_3");
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm28003);
        font1 = Typeface.createFromAsset(getAssets(), "fonts/PSL244pro.otf");
        font2 = Typeface.createFromAsset(getAssets(), "fonts/PSL242pro.otf");
        scale = getResources().getDisplayMetrics().density;
        // The locale captured here decides Thai or English names in setAdapter, formats every
        // number, and is reapplied by settingLocale after configuration changes.
        myLocale = getResources().getConfiguration().locale;

        Bundle extras = getIntent().getExtras();

        // org, program and shrimp must be present in the extras, because they are dereferenced
        // below without null checks.
        org = extras.getParcelable("org");
        program = extras.getParcelable("program");
        shrimp = extras.getParcelable("shrimp");
        agingList = extras.getParcelableArrayList("agingList");

        TextView factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        TextView groupTitle = (TextView) findViewById(R.id.groupTitle);

        factoryTitle.setText(org.getOrgName());
        groupTitle.setText(shrimp.getProductName());

        Helper.setFontThai(FDEDMM28003Activity.this, factoryTitle, org.getOrgName(), R.dimen.text_5);
        setAgeText();
        setToolbar();

        // The request is asynchronous, so the list and totals fill in later from the response
        // callback.
        loadData(org.getOrgCode(),shrimp.getProductGroup());

        Button filterButton = (Button) findViewById(R.id.filterButton);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //set intent to next page
                Intent form = new Intent(FDEDMM28003Activity.this, FDEDMM28004Activity.class);
                // The edited selection does not come back as an activity result; it returns
                // through ShrimpAgingHolder and is read in onStart.
                form.putParcelableArrayListExtra("agingList", agingList);
                FDEDMM28003Activity.this.startActivity(form);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(collection, true, contentObserver);
        // onStart also runs on the first start. The flag is normally false then, so the list
        // passed in the extras is kept.
        boolean isUpdated = ShrimpAgingHolder.getInstance().getChange();
        if (isUpdated) {
            this.agingList = ShrimpAgingHolder.getInstance().getShrimpArrayList();
            ShrimpAgingHolder.getInstance().setChange(false);
            // If the response has not arrived yet, setList is skipped here; setAdapter calls it
            // later and uses the new agingList.
            if (stocks != null) {
                setList();
            }
            setAgeText();
        }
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

    public void settingLocale(){
        // Resets both the JVM default locale and the application resources to the locale captured
        // in onCreate, so a configuration change does not switch the language.
        Locale.setDefault(myLocale);

        Configuration config = new Configuration();

        config.locale = myLocale;

        this.getApplicationContext().getResources().updateConfiguration(config, null);
    }

    public void loadData(String pOrgCode, String pProductGroup){
        // The dialog stays up until the response is parsed, parsing fails, or the request fails.
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .readTimeout(100,TimeUnit.SECONDS).build();
        // The org code and product group are joined into the path unencoded, as
        // serviceUrl/FDEDMM280003AquaStockAging/orgCode/productGroup.
        Request request = new Request.Builder().url(org.getServiceUrl() + "/FDEDMM280003AquaStockAging/" + pOrgCode + "/" + pProductGroup).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                // OkHttp calls back on a background thread, so the alert is posted to the UI
                // thread.
                FDEDMM28003Activity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Helper.alert(FDEDMM28003Activity.this, getString(R.string.error1));
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String myResponse = Helper.body(call, response, this);
                // A null result from Helper.body ends the callback here, with no parsing and no
                // alert.
                if (myResponse == null) {
                    return;
                }
                // Parsing runs on the UI thread because setAdapter writes to views and to the
                // adapter.
                FDEDMM28003Activity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject jsonObj = new JSONObject(myResponse);
                            JSONArray stockList = jsonObj.getJSONArray("FDEDMM280003AquaStockAgingResult");

                            setAdapter(stockList);
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM28003Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    public void setAdapter(JSONArray listShrimp) throws JSONException {
        // stocks is rebuilt on every response. An empty array leaves it empty and leaves the
        // totals and list views as they were.
        stocks = new ArrayList<>();
        if (listShrimp.length() > 0) {
            double totalMaster = 0;
            double totalInner = 0;
            double totalWgh = 0;
            for (int i =0; i < listShrimp.length(); i++) {
                JSONObject jObject = listShrimp.getJSONObject(i);

                String PlantCode = jObject.getString("PlantCode");
                String ProductCode = jObject.getString("ProductCode");
                String ProductNameEng = jObject.getString("ProductNameEng");
                String ProductNameLoc = jObject.getString("ProductNameLoc");
                double StockWgh = jObject.getDouble("StockWgh");
                String productGroup = jObject.getString("ProductGroup");
                String productGroupNameEng = jObject.getString("ProductGroupNameEng");
                String productGroupNameLoc = jObject.getString("ProductGroupNameLoc");
                double masterQty = jObject.getDouble("MasterQty");
                double innerQty = jObject.getDouble("InnerQty");
                String aging = jObject.getString("Aging");
                Integer aging_Seq = jObject.getInt("Aging_Seq");
                String agingCondition = jObject.getString("AgingCondition");

                // For Thai, the local names are stored in the English-name fields, so the Shrimp
                // always carries the display name.
                if ("th".equals(myLocale.getLanguage())) {
                    ProductNameEng = ProductNameLoc;
                    productGroupNameEng = productGroupNameLoc;
                }

                Shrimp shrimps = new Shrimp(
                        masterQty,innerQty,
                        productGroup,productGroupNameEng,PlantCode,
                        StockWgh, aging, aging_Seq, ProductCode, ProductNameEng,agingCondition, ""
                );

                //set list of products context
                stocks.add(shrimps);

                //Sum grand total
                totalMaster += masterQty;
                totalInner += innerQty;
                totalWgh += StockWgh;
            }

            TextView totalMasterView = (TextView) findViewById(R.id.totalMaster);
            TextView totalInnerView = (TextView) findViewById(R.id.totalInner);
            TextView totalWghView = (TextView) findViewById(R.id.totalWgh);

            totalMasterView.setText(Helper.formatNumber2(totalMaster, myLocale));
            totalInnerView.setText(Helper.formatNumber2(totalInner, myLocale));
            // The weight total is divided by 1000 before formatting; for example, a summed
            // StockWgh of 2500 is formatted as 2.5, while the quantity totals are formatted
            // unscaled with formatNumber2.
            totalWghView.setText(Helper.formatNumber(totalWgh/1000.0, myLocale));

            setList();
        }
    }

    private SpannableString generateCenterSpannableText(String text) {
        SpannableString s = new SpannableString(text);
        s.setSpan(new RelativeSizeSpan(1.2f), 0, s.length(), 0);
        return s;
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(program.getMenuName());
        Helper.setFontThai(this, toolbarTitle, program.getMenuName());
    }

    private void setAgeText() {
        // Only entries with status 1 count as selected.
        List<Shrimp> agingListSelected = agingList.stream()
                .filter(shrimp -> shrimp.getStatus()==1)
                .collect(Collectors.toList());

        // With nothing selected, the age title keeps whatever text it already had.
        if (agingListSelected.size() > 0) {
            TextView ageTitle = (TextView) findViewById(R.id.ageTitle);

            String title = getString(R.string.aging);
            String separator = "";

            // Appends each selected aging with commas between them; for selected agings A and B
            // the text becomes the aging label followed by A,B.
            for(Shrimp a : agingListSelected){
                title = title + separator;
                title = title + a.getAgin();

                separator = ",";
            }

            // The unit comes from the first selected entry only: D gives day, M month, Y year, and
            // any other code falls back to month.
            switch(agingListSelected.get(0).getAgingCondition()) {
                case ("D"):
                    title = title + " " + getString(R.string.day);
                    break;
                case ("M"):
                    title = title + " " + getString(R.string.month);
                    break;
                case ("Y"):
                    title = title + " " + getString(R.string.year);
                    break;
                default:
                    title = title + " " + getString(R.string.month);
                    break;
            }

            ageTitle.setText(title);
        }
    }
    private void setList() {
        // Groups the fetched rows by aging value, so each selected range can be looked up
        // directly.
        Map<String, List<Shrimp>> stockInfo = stocks.stream().collect(Collectors.groupingBy(Shrimp::getAgin));

        final ArrayList<Shrimp> stockList = new ArrayList<>();

        List<Shrimp> agingListSelected = agingList.stream()
                .filter(shrimp -> shrimp.getStatus()==1)
                .collect(Collectors.toList());

        // Rows follow the order of agingList rather than the server order. A range listed twice in
        // agingList would add its rows twice.
        for (Shrimp a : agingListSelected) {
            // an aging range without stock has no group
            List<Shrimp> group = stockInfo.get(a.getAgin());
            if (group != null) {
                stockList.addAll(group);
            }
        }

        ListView lv28003 = (ListView) findViewById(R.id.lv28003);
        int resource = R.layout.lv28003_cell;
        // A new adapter is built on each call, replacing the previous rows entirely.
        FDEDMM28003Adapter adapter = new FDEDMM28003Adapter(FDEDMM28003Activity.this, resource, stockList, myLocale);

        lv28003.setAdapter(adapter);
    }
}
