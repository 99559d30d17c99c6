/*
 * Fetches purchase records for one organisation and date range from a web service, grades each
 * record by its price difference, and shows one summary row per period and grade. onCreate reads
 * the intent extras, fills the header and calls loadData. loadData runs the request off the UI
 * thread and hands the parsed array to setAdapter on the UI thread. setAdapter builds and sorts
 * the summaries, binds them to the list, and opens FDEDMM41002Activity with the tapped summary.
 * While the screen is started, a content observer logs screenshots of it.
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
import midedor.oms_swine.adapter.FDEDMM41001Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.PurchaseEfficiency;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FDEDMM41001Activity extends AppCompatActivity {

    /**
     * Set from the "org" extra in onCreate; supplies the header name, the service base URL and the
     * organisation code used in requests and screenshot logs.
     */
    private Org org;
    private Menu program;
    private ProgressDialog progress;
    /**
     * "M" makes the header show months; in setAdapter "D" groups records by day and any other
     * value groups them by month.
     */
    private String type;
    /**
     * Captured once in onCreate; it picks English or local names in setAdapter and is reapplied by
     * settingLocale.
     */
    private Locale myLocale;
    private Toolbar mToolbar;

    /**
     * Registered in onStart and unregistered in onStop, so it only reacts to image changes while
     * the screen is visible; matches are logged with the menu code plus "_1".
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

            if (Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(getApplicationContext(), uri))) {
                Helper.setLogScreenShot(FDEDMM41001Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_1");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fdedmm41001);

        Configuration conf = getResources().getConfiguration();
        myLocale = conf.locale;

        // The extras must carry org, program, type, startDate and endDate; type must be non-null
        // because equals is called on it below.
        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        String startDate = bundle.getString("startDate");
        String endDate = bundle.getString("endDate");
        program = bundle.getParcelable("program");
        type = bundle.getString("type");

        TextView factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        factoryTitle.setText(org.getOrgName());

        TextView dateTitle = (TextView) findViewById(R.id.dateTitle);
        // The local startDate and endDate are overwritten with display strings here, which is why
        // loadData rereads the raw values from the bundle.
        if(type.equals("M")) {
            startDate = Helper.getMonthString(myLocale.getLanguage(), startDate);
            endDate = Helper.getMonthString(myLocale.getLanguage(), endDate);

            dateTitle.setText(getString(R.string.track_04) + " : " + startDate + " - " + endDate);
        } else {
            startDate = Helper.getDateString(myLocale.getLanguage(), startDate);
            endDate = Helper.getDateString(myLocale.getLanguage(), endDate);

            dateTitle.setText(getString(R.string.track_04) + " : " + startDate + " - " + endDate);
        }

        setToolbar();
        loadData(org.getOrgCode(), bundle.getString("startDate"), bundle.getString("endDate"));
    }

    @Override
    protected void onStart() {
        super.onStart();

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
        settingLocale();
    }

    /**
     * Replaces the application resources' configuration with a fresh one holding only the locale
     * captured in onCreate.
     */
    public void settingLocale(){
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(config,null);
    }

    /**
     * Shows a blocking spinner, then requests
     * serviceUrl/FDEDMM4100AquaPurPrice/orgCode/startDate/endDate asynchronously; OkHttp runs the
     * callbacks on a background thread, so every UI change goes through runOnUiThread.
     */
    public void loadData(final String orgCode, final String startDate, final String endDate) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // A new client is built for each call, with a 120-second connect timeout and a 100-second
        // read timeout.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM4100AquaPurPrice/" + orgCode + "/" + startDate + "/" + endDate)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();

                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM41001Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Helper.body yields the response text or null; on null this callback does nothing
                // further.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONArray jsonArray;

                        try {
                            // The body must be a JSON object with an array under
                            // "FDEDMM4100AquaPurPriceResult"; any JSONException, including one
                            // from a missing field inside setAdapter, lands in the catch, which
                            // dismisses the spinner and alerts.
                            JSONObject jObject = new JSONObject(responseData);
                            jsonArray = jObject.getJSONArray("FDEDMM4100AquaPurPriceResult");

                            // The spinner is dismissed only after the list is built, so it stays
                            // up while the summaries are computed.
                            setAdapter(jsonArray);

                            progress.dismiss();
                        }
                        catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();

                            Helper.alert(FDEDMM41001Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Works in three stages: each JSON element becomes a graded record, records are grouped by
     * period and then by grade into summaries, and the summaries are sorted and bound. An empty
     * array shows the empty view instead.
     */
    public void setAdapter(JSONArray jsonArray) throws JSONException {
        final ListView lv41001 = (ListView) findViewById(R.id.lv41001);
        final JSONArray json = jsonArray;

        if (json.length() > 0) {
            List<PurchaseEfficiency> listPurchaseEfficiency = new ArrayList<>();
            for (int i = 0; i < json.length(); i++) {
                JSONObject objJson = json.getJSONObject(i);

                String chickCode = objJson.getString("ChickCode");
                Date crpDate = Helper.formatDate(objJson.getString("CrpDate"));
                String crpRefDocNo = objJson.getString("CrpRefDocNo");
                double avgWghFac = objJson.getDouble("AvgWghFac");
                double avgWghFarm = objJson.getDouble("AvgWghFarm");
                double diffPrice = objJson.getDouble("DiffPrice");
                // Both weights are divided by 1000 on read, so 2500 becomes 2.5; all later sums
                // use these scaled values.
                double facWgh = objJson.getDouble("FacWgh") / 1000;
                String farmCode = objJson.getString("FarmCode");
                double farmWgh = objJson.getDouble("FarmWgh") / 1000;
                String houseCode = objJson.getString("HouseCode");
                String overPriceComment = objJson.getString("OverPriceComment");
                double plantPrice = objJson.getDouble("PlantPrice");
                double priceZ = objJson.getDouble("PriceZ");
                double purPrice = objJson.getDouble("PurPrice");

                String chickName = "";
                String farmName = "";

                // Only the language "en" reads the English name fields; every other language reads
                // the local ones.
                if(myLocale.getLanguage().equals("en")) {
                    chickName = objJson.getString("ChickEngName");
                    farmName = objJson.getString("FarmEngName");
                } else {
                    chickName = objJson.getString("ChickLocName");
                    farmName = objJson.getString("FarmLocName");
                }

                String grade = "D";

                // A negative diffPrice is A, 0 to 5 inclusive is B, above 5 up to 10 inclusive is C,
                // and everything else is D.
                if(diffPrice < 0) {
                    // For example, 5.0 gives B and 10.0 gives C because both upper bounds are
                    // inclusive; NaN fails every comparison and stays D.
                    grade = "A";
                } else if(diffPrice >= 0 && diffPrice <= 5) {
                    grade = "B";
                } else if(diffPrice > 5 && diffPrice <= 10) {
                    grade = "C";
                } else {
                    grade = "D";
                }

                PurchaseEfficiency purchaseEfficiency = new PurchaseEfficiency(chickCode, crpDate, crpRefDocNo, avgWghFac, avgWghFarm, chickName, diffPrice,
                        facWgh, farmCode, farmName, farmWgh, houseCode, overPriceComment, plantPrice, priceZ, purPrice, grade);
                listPurchaseEfficiency.add(purchaseEfficiency);
            }

            Map<String, List<PurchaseEfficiency>> mapCrpDate;

            // The group key, either a day label or a month label, becomes the summary's period
            // label. groupingBy gives no key order, which is why the summaries are sorted later.
            if(type.equals("D"))
                mapCrpDate = listPurchaseEfficiency.stream().collect(Collectors.groupingBy(PurchaseEfficiency::getCrpDateStr));
            else
                mapCrpDate = listPurchaseEfficiency.stream().collect(Collectors.groupingBy(PurchaseEfficiency::getCrpMonth));

            ArrayList<PurchaseEfficiency> purchaseEfficiencies = new ArrayList<>();

            for(String crpDate : mapCrpDate.keySet()) {
                List<PurchaseEfficiency> purchases = mapCrpDate.get(crpDate);

                //group by farm and house, sum facWgh of the first entry of each
                Map<String, List<PurchaseEfficiency>> mapFacWgh = purchases.stream().collect(Collectors.groupingBy(PurchaseEfficiency::getFarmHouse));

                // Period total across all grades: each farm-house key counts once, using its first
                // record. For example, two X rows with facWgh 3.0 and one Y row with 2.0 give 5.0,
                // not 8.0.
                double totalFacInDay = 0;

                for(String key : mapFacWgh.keySet()) {
                    totalFacInDay += mapFacWgh.get(key).get(0).getFacWgh();
                }

                //group by grade within the date
                Map<String, List<PurchaseEfficiency>> mapPurchaseEfficiency = purchases.stream().collect(Collectors.groupingBy(PurchaseEfficiency::getGrade));

                for(String keys : mapPurchaseEfficiency.keySet()) {
                    List<PurchaseEfficiency> lists = mapPurchaseEfficiency.get(keys);

                    // Within one grade, the farm-house groups give one representative each for the
                    // totals, and the getFarmHouseSize groups become the detail rows.
                    Map<String, List<PurchaseEfficiency>> mapPurchaseEfficiency2 = lists.stream().collect(Collectors.groupingBy(PurchaseEfficiency::getFarmHouse));
                    Map<String, List<PurchaseEfficiency>> mapHouseSize = lists.stream().collect(Collectors.groupingBy(PurchaseEfficiency::getFarmHouseSize));

                    List<PurchaseEfficiency> abcde_purchase = new ArrayList<>();
                    for(String key : mapPurchaseEfficiency2.keySet()) {
                        abcde_purchase.add(mapPurchaseEfficiency2.get(key).get(0));
                    }

                    List<PurchaseEfficiency> sizeHouse = new ArrayList<>();
                    for(String key : mapHouseSize.keySet()) {
                        List<PurchaseEfficiency> purSize = mapHouseSize.get(key);

                        double totalFacInSize = 0;
                        double totalFarmInSize = 0;

                        totalFacInSize = purSize.stream().mapToDouble(e -> e.getFacWgh()).sum();
                        totalFarmInSize = purSize.stream().mapToDouble(e -> e.getFarmWgh()).sum();

                        PurchaseEfficiency objSize = mapHouseSize.get(key).get(0);
                        // The copy keeps every field of the group's first record except the two
                        // weights, which become the group sums; for example, facWgh 1.2 and 0.8
                        // give 2.0.
                        PurchaseEfficiency objPurSize = new PurchaseEfficiency(objSize.getChickCode(), objSize.getCrpDate(), objSize.getCrpRefDocNo(),
                                objSize.getAvgWghFac(), objSize.getAvgWghFarm(), objSize.getChickName(), objSize.getDiffPrice(),
                                totalFacInSize, objSize.getFarmCode(), objSize.getFarmName(), totalFarmInSize, objSize.getHouseCode(), objSize.getOverPriceComment(),
                                objSize.getPlantPrice(), objSize.getPriceZ(), objSize.getPurPrice(), objSize.getGrade());

                        sizeHouse.add(objPurSize);
                    }

                    // Sums, over one representative per farm-house, (Z − Pur)·Fac + (Plant −
                    // Z)·Fac + (Fac − Farm)·Plant. For example, Z=50, Pur=48, Plant=52, Fac=2.0
                    // and Farm=1.9 give 4 + 4 + 5.2 = 13.2.
                    double totalDiffPrice = 0;
                    for(int k = 0; k < abcde_purchase.size(); k++) {
                        PurchaseEfficiency purchase = abcde_purchase.get(k);
                        totalDiffPrice += (((purchase.getPriceZ() - purchase.getPurPrice()) * purchase.getFacWgh())
                                + ((purchase.getPlantPrice() - purchase.getPriceZ()) * purchase.getFacWgh())
                                + ((purchase.getFacWgh() - purchase.getFarmWgh()) * purchase.getPlantPrice()));
                    }

                    // Detail rows are ordered by the natural order of getDocFarm, ascending.
                    Collections.sort(sizeHouse, new Comparator<PurchaseEfficiency>() {
                        @Override
                        public int compare(PurchaseEfficiency p1, PurchaseEfficiency p2) {
                            return p1.getDocFarm().compareTo(p2.getDocFarm());
                        }
                    });

                    double grand_total_docs = 0;

                    // Uses the same one-per-farm-house representatives as the period total, so the
                    // percentage compares like with like: a grade total of 2.0 against a period
                    // total of 5.0 gives 40. A zero period total yields Infinity or NaN in double
                    // arithmetic, not an exception.
                    grand_total_docs = abcde_purchase.stream().mapToDouble(e -> e.getFacWgh()).sum();

                    // The summary is built from the period label, period total, grade, grade
                    // total, percentage, detail rows and the summed price difference.
                    PurchaseEfficiency purchaseEfficiency = new PurchaseEfficiency(crpDate, totalFacInDay, keys, grand_total_docs, (grand_total_docs * 100) / totalFacInDay, sizeHouse, totalDiffPrice);
                    purchaseEfficiencies.add(purchaseEfficiency);
                }
            }

            // Newest day or month first. The labels are "dd/MM/yyyy" or "MM/yyyy" text, which does
            // not sort by date, so different periods are ordered by a record's date; summaries of
            // one period keep their order.
            Collections.sort(purchaseEfficiencies, new Comparator<PurchaseEfficiency>() {
                @Override
                public int compare(PurchaseEfficiency p1, PurchaseEfficiency p2) {
                    if (p1.getCrpDateStr().equals(p2.getCrpDateStr())) return 0;
                    // The first detail row always exists, because each grade group holds at least
                    // one record.
                    return p2.getPurchaseEfficiencyList().get(0).getCrpDate().compareTo(p1.getPurchaseEfficiencyList().get(0).getCrpDate());
                }
            });

            // The click handler below indexes the same purchaseEfficiencies list by position, so
            // the list must stay unchanged after binding.
            FDEDMM41001Adapter adapter = new FDEDMM41001Adapter(this, R.layout.lv41001_cell, purchaseEfficiencies, myLocale);

            lv41001.setAdapter(adapter);

            lv41001.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    PurchaseEfficiency objPurchase = purchaseEfficiencies.get(position);

                    Intent intent = new Intent(FDEDMM41001Activity.this, FDEDMM41002Activity.class);
                    intent.putExtra("org", org);
                    intent.putExtra("program", program);
                    // The whole summary goes to the next screen as a parcelable under
                    // "objPurchase", together with its detail rows.
                    intent.putExtra("objPurchase", objPurchase);

                    startActivity(intent);
                }
            });
        } else {
            // With no records, no adapter is set and only the empty view is attached.
            View empty = findViewById(R.id.empty);
            lv41001.setEmptyView(empty);
        }
    }

    /**
     * Returns a stateful predicate that passes only the first element seen for each key. Each call
     * creates its own map, so one predicate reused across streams remembers earlier keys. A null
     * key makes ConcurrentHashMap throw.
     */
    public static <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
        Map<Object, Boolean> seen = new ConcurrentHashMap<>();
        return t -> seen.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }

    /**
     * Hides the default action bar title and shows the menu name in the custom toolbar TextView,
     * passing it through Helper.setFontThai.
     */
    private void setToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbar_title = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(program.getMenuName());
        Helper.setFontThai(this, toolbar_title, program.getMenuName());
    }
}
