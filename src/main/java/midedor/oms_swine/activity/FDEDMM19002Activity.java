/*
 * Shows a report for one organisation, date range and disease cause, fed by two chained HTTP
 * calls. onCreate reads the launch extras and fills the header, then loadDataGrade fetches grade
 * bands and, only after they are parsed, calls loadData, which fetches per-farm rows and rolls
 * them up into per-vet-license totals graded against those bands. The two calls share the progress
 * dialog and the list fields, so the order matters: loadData reads listGrade, which loadDataGrade
 * has already filtered and sorted. setupViewPager then hands both lists to two tabs. Between
 * onStart and onStop a content observer watches external images and logs screenshots.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import midedor.oms_swine.fragments.FDEDMM190021Fragment;
import midedor.oms_swine.model.Disease;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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

public class FDEDMM19002Activity extends AppCompatActivity {
    /**
     * Shown by loadDataGrade and dismissed only by loadData or by an error path, so it stays up
     * across both requests.
     */
    private ProgressDialog progress;
    private Locale myLocale;
    private Org org;
    private String userId;
    private String strDate;
    private String endDate;
    private Menu program;
    private Disease disease;
    /**
     * One entry per row of the farm response, sorted by percent defect, highest first, and rebuilt
     * on every loadData call.
     */
    private ArrayList<Disease> listFarmChick = new ArrayList<>();
    /**
     * One summary entry per distinct vet license, built from listFarmChick in loadData.
     */
    private ArrayList<Disease> listVetLicense = new ArrayList<>();
    private String serviceUrl;
    /**
     * Grade bands for this screen's cause only, sorted by ascending grade once loadDataGrade
     * finishes; loadData relies on that order.
     */
    private List<Disease> listGrade = new ArrayList<>();

    /**
     * The extras bundle and the "org", "disease" and "program" entries must be present; every
     * later step dereferences them without checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm19002);

        Resources res = getResources();
        // Captured once here and used for number and date formatting, for choosing English or
        // local names, and by settingLocale.
        myLocale = res.getConfiguration().locale;

        Bundle extras = getIntent().getExtras();
        program = extras.getParcelable("program");
        userId = extras.getString("user");
        disease = extras.getParcelable("disease");
        strDate = extras.getString("startDate");
        endDate = extras.getString("endDate");
        org = extras.getParcelable("org");
        serviceUrl = org.getServiceUrl();

        TextView factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        factoryTitle.setText(getString(R.string.factory) + ": " + org.getOrgName());

        TextView dateTitle = (TextView) findViewById(R.id.dateTitle);
        // Both dates are kept raw for the request URLs and for the fragments; only these display
        // copies are formatted.
        String strDate2 = Helper.getDateString(myLocale.getLanguage(), strDate);
        String endDate2 = Helper.getDateString(myLocale.getLanguage(), endDate);
        dateTitle.setText(getString(R.string.date2) + strDate2 + " - " + endDate2);

        TextView descTitle = (TextView) findViewById(R.id.descTitle);
        descTitle.setText(getString(R.string.disease) + ": " + disease.getDescName());

        TextView stdTitle = (TextView) findViewById(R.id.stdTitle);
        // The header shows the selected disease's target as an upper bound, formatted with the
        // captured locale.
        stdTitle.setText(getString(R.string.std) + " <= " + Helper.formatNumber3(disease.getPercentTarget(), myLocale));

        setToolbar();

        // Starts the request chain; loadData is called only from the grade callback, never from
        // here.
        loadDataGrade();
    }

    /**
     * Requests farm rows for the org, date range and selected cause code, in that order of path
     * segments. It parses them on the UI thread, grades the per-license totals and then builds the
     * tabs.
     */
    private void loadData() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(serviceUrl + "/FDEDMM1900LiveChickCause02" + "/"
                        + org.getOrgCode() + "/"
                        + strDate + "/"
                        + endDate + "/"
                        + disease.getCauseCode())
                .build();

        // OkHttp runs these callbacks on a background thread, so the alert is posted back to the
        // UI thread with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM19002Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // cannot edit ui thread
                final String responseData = Helper.body(call, response, this);
                // When Helper.body yields null, nothing more is done for this response.
                if (responseData == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            JSONArray jarray = json.getJSONArray("FDEDMM1900LiveChickCause02Result");

                            // Fresh lists replace the old ones so a repeated load does not add
                            // duplicate rows.
                            listFarmChick = new ArrayList<>();
                            listVetLicense = new ArrayList<>();

                            if (jarray.length() > 0) {
                                String causeCode;
                                String descEng2;
                                String descLoc2;
                                // These are declared outside the loop, so after it ends they hold
                                // the last row's values, and every vet-license total below reuses
                                // them.
                                String descEng = "";
                                String descLoc = "";
                                String descName = "";
                                double weightedValue = 0;
                                String plantCode = "";
                                int chickQty;
                                int chickRecQty;
                                double chickWgh;
                                double chickRecWgh;
                                double endPercent;
                                double grade;
                                double percentDefect;
                                double strPercent;
                                double percentTarget;
                                String gradeName;
                                String farmCode;
                                String farmName;
                                String vetLicense;

                                for (int i = 0; i < jarray.length(); i++) {
                                    JSONObject object = jarray.getJSONObject(i);
                                    plantCode = object.getString("PlantCode");
                                    causeCode = object.getString("CauseCode");
                                    descEng2 = object.getString("DescEng");
                                    descLoc2 = object.getString("DescLoc");
                                    weightedValue = object.getDouble("WeightedValue");
                                    chickQty = object.getInt("ChickQty");
                                    chickRecQty = object.getInt("ChickRecQty");
                                    chickWgh = object.getDouble("ChickWgh");
                                    chickRecWgh = object.getDouble("ChickRecWgh");
                                    endPercent = object.getDouble("EndPercent");
                                    grade = object.getDouble("Grade");
                                    strPercent = object.getDouble("StrPercent");
                                    percentTarget = object.getDouble("PercentTarget");
                                    percentDefect = object.getDouble("PercentDefect");
                                    farmCode = object.getString("FarmCode");
                                    vetLicense = object.getString("VetLicense");
                                    descEng = descEng2;
                                    descLoc = descLoc2;
                                    // Only the language code "en" picks the English description
                                    // and farm name; any other language picks the local ones.
                                    if (myLocale.getLanguage().equals("en")) {
                                        descName = descEng2;
                                        farmName = object.getString("FarmEngName");
                                    } else {
                                        descName = descLoc2;
                                        farmName = object.getString("FarmLocName");
                                    }

                                    // Upper bounds are inclusive. For example, grade 2.5 fails the
                                    // 1.0 and 2.0 checks and passes 3.0, giving "C"; anything
                                    // above 4.0 gives "A".
                                    if (grade <= 1.0) {
                                        gradeName = "F";
                                    } else if (grade <= 2.0) {
                                        gradeName = "D";
                                    } else if (grade <= 3.0) {
                                        gradeName = "C";
                                    } else if (grade <= 4.0) {
                                        gradeName = "B";
                                    } else {
                                        gradeName = "A";
                                    }

                                    Disease dis = new Disease(causeCode, descEng, descLoc, descName,
                                            percentTarget, plantCode, weightedValue, chickQty, chickRecQty, chickRecWgh,
                                            chickWgh, endPercent, grade, percentDefect, strPercent, gradeName,
                                            farmCode, farmName, vetLicense);
                                    listFarmChick.add(dis);
                                }

                                // Sorting before grouping matters: groupingBy keeps encounter
                                // order inside each group, so the first item of each license's
                                // list is its highest-defect farm.
                                listFarmChick.sort(Comparator.comparing(Disease::getPercentDefect).reversed());

                                // Totals per vet license
                                Map<String, List<Disease>> listVetGroup = listFarmChick.stream().collect(Collectors.groupingBy(Disease::getVetLicense));

                                // The map from groupingBy has no defined key order, which is why
                                // listVetLicense is sorted again once the loop ends.
                                for (String key : listVetGroup.keySet()) {
                                    List<Disease> listVet = listVetGroup.get(key);
                                    // Per-license fields that are not summed (target, end and
                                    // start percent, farm code and name) are copied from this
                                    // first row, which is the farm with the highest defect.
                                    Disease dis1 = listVet.get(0);

                                    // Counts and weights are summed over every farm row that
                                    // shares the license.
                                    int chickQtyTot = listVet.stream().mapToInt(d -> d.getChickQty()).sum();
                                    int chickRecQtyTot = listVet.stream().mapToInt(d -> d.getChickRecQty()).sum();
                                    double chickWghTot = listVet.stream().mapToDouble(d -> d.getChickWgh()).sum();
                                    double chickRecWghTot = listVet.stream().mapToDouble(d -> d.getChickRecWgh()).sum();

                                    // Defect percent is the summed count over the summed record
                                    // count times 100. For example, totals of 3 and 200 give 1.5,
                                    // which is rounded through the locale formatter and parsed
                                    // back.
                                    String temp2 = Helper.formatNumber3(chickQtyTot * 100.0 / chickRecQtyTot, myLocale);
                                    double percentDefect2 = Double.parseDouble(temp2);

                                    if (listGrade.size() > 0) {
                                        // listGrade is sorted by ascending grade, so this picks
                                        // the lowest-graded band whose start percent the total
                                        // reaches. For example, with bands grade 1 from 5 and
                                        // grade 2 from 3, a defect of 4 skips grade 1 and matches
                                        // grade 2.
                                        Disease grade2 = listGrade.stream().filter(g -> percentDefect2 >= g.getStrPercent()).findFirst().orElse(null);
                                        if (grade2 != null) {
                                            Disease dis2 = new Disease(disease.getCauseCode(), descEng, descLoc, descName, dis1.getPercentTarget(), plantCode, weightedValue,
                                                    chickQtyTot, chickRecQtyTot, chickRecWghTot, chickWghTot, dis1.getEndPercent(), grade2.getGrade(), percentDefect2,
                                                    dis1.getStrPercent(), grade2.getGradeName(), dis1.getFarmCode(), dis1.getFarmName(), key);
                                            listVetLicense.add(dis2);
                                        } else {
                                            Disease dis2 = new Disease(disease.getCauseCode(), descEng, descLoc, descName, dis1.getPercentTarget(), plantCode, weightedValue,
                                                    chickQtyTot, chickRecQtyTot, chickRecWghTot, chickWghTot, dis1.getEndPercent(), 0, 0,
                                                    dis1.getStrPercent(), "N", dis1.getFarmCode(), dis1.getFarmName(), key);
                                            listVetLicense.add(dis2);
                                        }
                                    } else {
                                        Disease dis2 = new Disease(disease.getCauseCode(), descEng, descLoc, descName, dis1.getPercentTarget(), plantCode, weightedValue,
                                                chickQtyTot, chickRecQtyTot, chickRecWghTot, chickWghTot, dis1.getEndPercent(), 0, percentDefect2,
                                                dis1.getStrPercent(), "N", dis1.getFarmCode(), dis1.getFarmName(), key);
                                        listVetLicense.add(dis2);
                                    }

                                }

                                // Puts the license totals in the same order as the farm rows,
                                // highest defect first.
                                listVetLicense.sort(Comparator.comparing(Disease::getPercentDefect).reversed());
                            }

                            progress.dismiss();

                            // Reached even when the response array is empty, so the tabs are still
                            // built, with empty lists.
                            setupViewPager();

                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM19002Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the progress dialog and fetches every grade band for the org. It keeps the bands for
     * the selected cause, sorts them and then starts loadData.
     */
    private void loadDataGrade() {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(serviceUrl + "/GetChickCauseGrade" + "/"
                        + org.getOrgCode())
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM19002Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // cannot edit ui thread
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            JSONArray jarray = json.getJSONArray("GetChickCauseGradeResult");

                            // Grade names use the same inclusive upper bounds as the farm rows in
                            // loadData.
                            if (jarray.length() > 0) {
                                for (int i = 0; i < jarray.length(); i++) {
                                    JSONObject object = jarray.getJSONObject(i);
                                    String causeCode = object.getString("CauseCode");
                                    double endPercent = object.getDouble("EndPercent");
                                    double grade = object.getDouble("Grade");
                                    String plantCode = object.getString("PlantCode");
                                    double strPercent = object.getDouble("StrPercent");
                                    String gradeName;
                                    if (grade <= 1.0) {
                                        gradeName = "F";
                                    } else if (grade <= 2.0) {
                                        gradeName = "D";
                                    } else if (grade <= 3.0) {
                                        gradeName = "C";
                                    } else if (grade <= 4.0) {
                                        gradeName = "B";
                                    } else {
                                        gradeName = "A";
                                    }

                                    Disease con = new Disease(causeCode, endPercent, grade, strPercent, gradeName);
                                    // Items are appended to the existing list; the filter below
                                    // then narrows it to the selected cause code.
                                    listGrade.add(con);
                                }

                                listGrade = listGrade.stream().filter(e -> e.getCauseCode().equals(disease.getCauseCode())).collect(Collectors.toList());

                            }

                            // Runs even when the array is empty. The ascending grade order is what
                            // the band lookup in loadData depends on.
                            Collections.sort(listGrade, new Comparator<Disease>() {
                                @Override
                                public int compare(Disease o1, Disease o2) {
                                    return Double.compare(o1.getGrade(), o2.getGrade());
                                }
                            });

                            // Chained here so that grading in loadData always sees the filtered,
                            // sorted bands.
                            loadData();

                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM19002Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Only the two-argument onChange acts. When the changed image path is judged to be a
     * screenshot, it logs one with the program's service, the disease's plant code and the menu
     * code plus "_2".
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
                Helper.setLogScreenShot(FDEDMM19002Activity.this, program.getAuthenService(), disease.getPlantCode(),
                        program.getMenuCode() + "_2");
            }

        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Watches the external images collection and its descendants while the activity is
        // started; onStop removes the observer, so nothing is logged while it is stopped.
        getContentResolver().registerContentObserver(contentUri, true, this.contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(this.contentObserver);
    }

    /**
     * Whenever the configuration changes, the locale captured in onCreate is applied again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    /**
     * Writes the captured locale into the application context's resources with a new
     * Configuration.
     */
    public void settingLocale() {
        Configuration appConfig = new Configuration();
        appConfig.setLocale(myLocale);
        this.getApplicationContext().getResources().updateConfiguration(appConfig, null);
    }

    /**
     * The default action-bar title is hidden and the menu name goes into the toolbar's own title
     * view, with Helper setting its font.
     */
    private void setToolbar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView titleTextView = (TextView) myToolbar.findViewById(R.id.toolbar_title);
        titleTextView.setText(program.getMenuName());
        Helper.setFontThai(this, titleTextView, program.getMenuName());
    }

    /**
     * Builds two instances of the same fragment that get identical lists, dates, org, program and
     * user and differ only in "tab", 1 or 2. Paging is turned off on the view pager.
     */
    private void setupViewPager() {
        CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        viewPager.setPagingEnabled(false);

        FDEDMM190021Fragment nearFragment1 = new FDEDMM190021Fragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tab", 1);
        // Both lists are rebuilt on each loadData call, so the bundles carry whatever that call
        // produced.
        bundle.putParcelableArrayList("listFarmChick", listFarmChick);
        bundle.putParcelableArrayList("listVetLicense", listVetLicense);
        bundle.putString("startDate", strDate);
        bundle.putString("endDate", endDate);
        bundle.putParcelable("org", org);
        bundle.putParcelable("program", program);
        bundle.putString("user", userId);
        nearFragment1.setArguments(bundle);

        FDEDMM190021Fragment nearFragment2 = new FDEDMM190021Fragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("tab", 2);
        bundle2.putParcelableArrayList("listFarmChick", listFarmChick);
        bundle2.putParcelableArrayList("listVetLicense", listVetLicense);
        bundle2.putString("startDate", strDate);
        bundle2.putString("endDate", endDate);
        bundle2.putParcelable("org", org);
        bundle2.putParcelable("program", program);
        bundle2.putString("user", userId);
        nearFragment2.setArguments(bundle2);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Adapter order sets tab order: the farm view is tab 1 and the caretaker view is tab 2,
        // matching the "tab" values.
        adapter.addFragment(nearFragment1, getString(R.string.show_farm));
        adapter.addFragment(nearFragment2, getString(R.string.caretaker));

        viewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The tab labels come from the titles given to the adapter above.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Returns the locale captured in onCreate, not the device's current one.
     */
    public Locale getMyLocale() {
        return myLocale;
    }
}
