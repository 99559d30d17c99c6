/*
 * Displays grade summaries per plant and per cause for the orgs and date range passed in the
 * launching intent. onCreate reads the extras and, when orgs are present, calls loadDataGrade,
 * which fetches grade bands for the first org's code and, after parsing them on the UI thread,
 * calls loadData. loadData posts one request per distinct service URL, pairs each with enter and
 * leave on a DispatchGroup, and gives the result-building block to its notify. That block computes
 * weighted grade averages per plant plus an overall row for the horizontal RecyclerView, and
 * builds per-cause rows graded against the fetched bands for the ListView.
 */
package midedor.oms_swine.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM190012Adapter;
import midedor.oms_swine.adapter.FDEDMM19001Adapter;
import midedor.oms_swine.custom.DispatchGroup;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.BuGroup;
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
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The intent extras are read once in onCreate; the list fields are then filled by the two network
 * stages and read by the adapters built at the end of loadData.
 */
public class FDEDMM19001Activity extends AppCompatActivity {

    //  Init Data
    private ArrayList<Org> orgsBu = new ArrayList<>();
    /**
     * This field, the date fields and orgsBu are set only from the intent extras and are exposed
     * unchanged through the getters at the bottom.
     */
    private BuGroup buGroup;
    private Menu program;
    private String userId;
    private String strDate;
    private String endDate;
    /**
     * Taken from the first org and used only for the grade request; loadData uses each org's own
     * service URL instead.
     */
    private String serviceUrl;
    private Locale myLocale;

    /**
     * Rebuilt in loadData: one weighted-average row per plant, sorted by plant seq, followed by a
     * single total row, then handed to the RecyclerView adapter.
     */
    private ArrayList<Disease> gpaList = new ArrayList<>();
    /**
     * Rebuilt in the notify block with one row per cause code, each carrying its per-plant cells
     * and a total cell, for the ListView adapter.
     */
    private ArrayList<Disease> diseases = new ArrayList<>();
    /**
     * Grade bands from GetChickCauseGrade. They are appended to and never cleared, and are grouped
     * by cause code when the cause rows are graded.
     */
    private List<Disease> listGrade = new ArrayList<>();
    private ArrayList<Disease> listFarmChick = new ArrayList<>();
    private ArrayList<Disease> listVetLicense = new ArrayList<>();

    private Dialog myDialog;
    private WebView webView;

    /**
     * Created and shown in loadData and dismissed at the end of the notify block; it is never
     * shown if the grade request fails.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm19001);

        // The language of this locale picks English or local cause descriptions and formats the
        // dates in the header.
        myLocale = getResources().getConfiguration().locale;

        //  Bundle ที่ส่งมาจากหน้าก่อน
        Bundle bundle = this.getIntent().getExtras();

        program = bundle.getParcelable("program");
        userId = bundle.getString("user");
        buGroup = bundle.getParcelable("buGroup");
        strDate = bundle.getString("startDate");
        endDate = bundle.getString("endDate");
        orgsBu = bundle.getParcelableArrayList("orgsBu");

        final TextView factoryTitle = findViewById(R.id.factoryTitle);
        String txt = getString(R.string.bu_group) + " : " + buGroup.getDescName();
        factoryTitle.setText(txt);

        final TextView dateTitle = findViewById(R.id.dateTitle);
        String sDate = Helper.getDateString(myLocale.getLanguage(), strDate);
        String eDate = Helper.getDateString(myLocale.getLanguage(), endDate);
        String strTxt = getString(R.string.date) + " : " + sDate + " - " + eDate;
        dateTitle.setText(strTxt);

        //  For call service
        serviceUrl = orgsBu.get(0).getServiceUrl();

        setToolbar();

        //  ใข้ อ.จ.ด. เดียวกันให้ส่ง request เดียว ถ้าอ.จ.ด. ต่างกัน ให้ยิงคนละ request
        if (orgsBu.size() > 0) {

            // The grade request runs first and loadData is called only from its success path, so
            // the bands are loaded before any cause row is graded.
            loadDataGrade();
        }

        final TextView textView8 = findViewById(R.id.textView8);
        textView8.setText( getString(R.string.read_help) );

    }   //  OnCreate

    /**
     * The View parameter is not read; it only starts FDEDMM19005Activity, with no extras.
     */
    public void ShowPopup(View v) {

        Intent i = new Intent(this, FDEDMM19005Activity.class);
        startActivity(i);

    }

    //  Set custom toolbar
    private void setToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The title comes from the custom TextView in the toolbar layout, so the default
        // action-bar title is hidden to avoid showing it twice.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        final TextView titleTxt = toolbar.findViewById(R.id.toolbar_title);
        titleTxt.setText(program.getMenuName());

        Helper.setFontThai(this, titleTxt, program.getMenuName());

    }   //  setToolbar

    //  Grade
    private void loadDataGrade() {

        // Uses a 120-second connect timeout and a 100-second read timeout, which is shorter than
        // the read timeout used for the data requests in loadData.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        final Request request = new Request.Builder()
                .url(  serviceUrl + "/GetChickCauseGrade/" + orgsBu.get(0).getOrgCode() )
                .build();

        // The callbacks run off the UI thread, so every alert and every list or view change below
        // goes through runOnUiThread.
        client.newCall( request ).enqueue( new Callback() {
            //  Handle request error
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a network failure only the alert is shown; loadData is not called, so
                        // no progress dialog appears and both lists stay empty.
                        Helper.alert(FDEDMM19001Activity.this, getString(R.string.error1));
                    }
                });
            }   //  onFailure

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                // The body is read on the OkHttp thread, since string() blocks, and only the
                // resulting text is passed to the UI thread for parsing.
                final String responseData = Objects.requireNonNull(response.body()).string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            JSONObject jsonObject = new JSONObject(responseData);

                            JSONArray jsonArray = jsonObject.getJSONArray("GetChickCauseGradeResult");
                            if(jsonArray.length() > 0) {

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    jsonObject = jsonArray.getJSONObject(i);

                                    String causeCode = jsonObject.getString("CauseCode");
                                    double endPercent = jsonObject.getDouble("EndPercent");
                                    // The value is discarded, but a row without PlantCode still
                                    // throws JSONException and stops the parse.
                                    jsonObject.getString("PlantCode");
                                    double grade = jsonObject.getDouble("Grade");
                                    double strPercent = jsonObject.getDouble("StrPercent");

                                    String gradeName;

                                    // Maps the numeric grade to a letter by upper bounds, so 1
                                    // gives F, 3.5 gives B and 4.2 gives A. The same ladder is
                                    // repeated for the row grades, plant GPAs and the total.
                                    if (grade <= 1)
                                        gradeName = "F";
                                    else if (grade <= 2)
                                        gradeName = "D";
                                    else if (grade <= 3)
                                        gradeName = "C";
                                    else if (grade <= 4)
                                        gradeName = "B";
                                    else
                                        gradeName = "A";

                                    Disease disease = new Disease(causeCode, endPercent, grade, strPercent, gradeName);

                                    listGrade.add(disease);
                                }

                            }
                            // Called even when the result array is empty, so the data request
                            // still runs without grade bands and every cause then keeps grade N.
                            loadData();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Helper.alert(FDEDMM19001Activity.this, getString(R.string.error1));
                        }

                    }
                });
            }

        });

    }   //  loadDataGrade

    //  Data
    private void loadData() {

        // The dialog is shown before the data requests are sent. It is dismissed only at the end
        // of the notify block, whether or not rows arrived.
        progress=new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        //  Grouping by serviceUrl
        final DispatchGroup group = new DispatchGroup();
        // Orgs that share a service URL end up in one list, so each distinct URL gets exactly one
        // POST carrying all of its org codes.
        Map<String, List<Org>> groups = orgsBu.stream().collect(Collectors.groupingBy(Org::getServiceUrl));

        // Local and final so that every callback can append to it. All appends happen inside
        // runOnUiThread, so callbacks from different requests never add to it at the same time.
        final ArrayList<Disease> listChick = new ArrayList<>();
        gpaList = new ArrayList<>();

        for (String k : groups.keySet()) {

            final List<Org> orgs = groups.get(k);

            // Entered once per URL group. Each group leaves exactly once on the failure path,
            // after a parse, or on a JSON error.
            group.enter();

            Org o = orgs.get(0);

            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            JSONObject jsonObject = null;
            String stmo3 = "";
            String stmo = "";

            try {

                for (int i = 0; i < orgs.size(); i++) {
                    // Builds a comma-separated list of quoted codes. For orgs A1 and B2 this gives
                    // 'A1','B2'; stmo3 is empty on the first pass, so there is no leading comma.
                    stmo = stmo + stmo3 + "'" + orgs.get(i).getOrgCode() + "'";
                    stmo3 = ",";
                }

                // The codes are single-quoted, which org.json's lenient parser accepts inside the
                // array.
                jsonObject = new JSONObject("{'ListOrgCode':["+ stmo +"], 'strDocDate':" + strDate + ",'endDocDate':" + endDate + "}");

            } catch (JSONException e) {
                e.printStackTrace();
                Helper.alert(FDEDMM19001Activity.this, getString(R.string.error1));
            }

            RequestBody body = RequestBody.create(JSON, jsonObject.toString());

            //  withParam
            final Request request = new Request.Builder()
                    .url(o.getServiceUrl() + "/FDEDMM1900LiveChickCause01")
                    .post(body)
                    .build();

            client.newCall(request).enqueue( new Callback() {
                //  Handle request error
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {

                    e.printStackTrace();
                    // A failed request adds no rows, but leaving the group still lets notify run
                    // with whatever the other groups returned.
                    group.leave();

                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                    final String responseData = Objects.requireNonNull(response.body()).string();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                JSONObject jsonObject = new JSONObject(responseData);

                                JSONArray jsonArray = jsonObject.getJSONArray("FDEDMM1900LiveChickCause01Result");
                                if(jsonArray.length() > 0) {

                                    //  คงค่า seq เดิมไว้เมื่อไม่พบ org
                                    int plantSeq = 0;

                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        jsonObject = jsonArray.getJSONObject(i);

                                        String plantCode = jsonObject.getString("PlantCode");

                                        // Looks up the plant in the whole orgsBu list, not just
                                        // this URL group, to get its display names and sort seq.
                                        List<Org> orgs = orgsBu.stream()
                                                .filter(org -> org.getOrgCode().equals(plantCode) )
                                                .collect(Collectors.toList());

                                        String plantName = "";
                                        String plantShortName = "";

                                        if (orgs.size() > 0) {

                                            Org organization = orgs.get(0);

                                            plantName = organization.getOrgName();
                                            plantShortName = organization.getShortName();
                                            plantSeq = organization.getSeq();
                                        }

                                        String causeCode = jsonObject.getString("CauseCode");
                                        String descEng = jsonObject.getString("DescEng");
                                        String descLoc = jsonObject.getString("DescLoc");
                                        double percentTarget = jsonObject.getDouble("PercentTarget");
                                        double weightedValue = jsonObject.getDouble("WeightedValue");
                                        int chickQty = jsonObject.getInt("ChickQty");
                                        double chickRecWgh = jsonObject.getDouble("ChickRecWgh");
                                        double chickRecWghBefore = jsonObject.getDouble("ChickRecWgh");
                                        int chickRecQty = jsonObject.getInt("ChickRecQty");
                                        double percentDefect = jsonObject.getDouble("PercentDefect");
                                        double grade = jsonObject.getDouble("Grade");
                                        double strPercent = jsonObject.getDouble("StrPercent");
                                        double endPercent = jsonObject.getDouble("EndPercent");
                                        String calFlag = jsonObject.getString("CalFlag");

                                        String gradeName;

                                        if (grade <= 1)
                                            gradeName = "F";
                                        else if (grade <= 2)
                                            gradeName = "D";
                                        else if (grade <= 3)
                                            gradeName = "C";
                                        else if (grade <= 4)
                                            gradeName = "B";
                                        else
                                            gradeName = "A";

                                        // Only an exact, case-sensitive "Y" marks a row as counted
                                        // in the plant and total averages.
                                        boolean isCalFlag = calFlag.equals("Y");

                                        // Any language other than "en" gets the local description.
                                        final String desc = myLocale.getLanguage().equals("en") ? descEng : descLoc;

                                        Disease disease = new Disease(causeCode, descEng, descLoc, desc,
                                                percentTarget, plantCode, weightedValue, chickQty, chickRecQty,
                                                chickRecWghBefore, chickRecWgh, endPercent, grade, percentDefect, strPercent,
                                                plantName, plantShortName, plantSeq, gradeName, isCalFlag);

                                        listChick.add(disease);
                                    }

                                }

                                // Leaves only after every row has been added, so the notify block
                                // sees this group's complete rows.
                                group.leave();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                group.leave();
                            }

                        }

                    });
                }

            });

        }

        group.notify(new Runnable() {
            @Override
            public void run() {

                // With no rows from any group, only the empty view is set; gpaList stays empty and
                // no RecyclerView adapter is attached.
                if (listChick.size() > 0) {

                    //  find GPA
                    Map<String, List<Disease>> groups = listChick.stream().collect(Collectors.groupingBy(Disease::getPlantCode));

                    double valSum = 0;
                    double wSum = 0;

                    for (String key : groups.keySet()) {
                        List<Disease> values = groups.get( key );

                        //  หาผลรวม เฉพาะโรคที่ cal Flag
                        List<Disease> diseases0 = values.stream()
                                .filter(Disease::isCalculateFlag)
                                .collect( Collectors.toList() );

                        // A plant with no flagged rows gets no GPA row and adds nothing to the
                        // overall sums.
                        if (diseases0.isEmpty())
                            continue;

                        double wValue = diseases0.stream().mapToDouble(Disease::getWeightedValue).sum();
                        double withoutIgnoring = diseases0.stream().mapToDouble(disease -> disease.getGrade() * disease.getWeightedValue()).sum();

                        // This is a weighted mean of the flagged rows' grades. For grades 4 and 2
                        // with weights 2 and 1, it is (8 + 2) / 3 ≈ 3.33, which gives B.
                        double gpa = withoutIgnoring / wValue;

                        // Raw sums are carried forward instead of plant GPAs, so the overall
                        // figure weights every flagged row, not every plant, equally.
                        wSum = wSum + wValue;
                        valSum = valSum + withoutIgnoring;

                        String gradeName;

                        if (gpa <= 1)
                            gradeName = "F";
                        else if (gpa <= 2)
                            gradeName = "D";
                        else if (gpa <= 3)
                            gradeName = "C";
                        else if (gpa <= 4)
                            gradeName = "B";
                        else
                            gradeName = "A";

                        Disease disease = new Disease(key, gpa, diseases0.get(0).getPlantName(), diseases0.get(0).getPlantShortName(),
                                diseases0.get(0).getPlantSeq(), gradeName);
                        gpaList.add(disease);

                    }

                    //  All Factory
                    double allGpa = valSum / wSum;
                    String allGradeName;

                    if (allGpa <= 1)
                        allGradeName = "F";
                    else if (allGpa <= 2)
                        allGradeName = "D";
                    else if (allGpa <= 3)
                        allGradeName = "C";
                    else if (allGpa <= 4)
                        allGradeName = "B";
                    else
                        allGradeName = "A";

                    // Sorting happens before the total is appended, and the total gets seq size+1,
                    // so it stays the last item.
                    gpaList.sort(Comparator.comparing(Disease::getPlantSeq));

                    Disease allFactory = new Disease(orgsBu.get(0).getOrgName(), allGpa, getString(R.string.total), getString(R.string.total),
                            gpaList.size()+1, allGradeName);
                    gpaList.add(allFactory);

                    // Runs only after gpaList is complete, because the adapter chooses its item
                    // width from the final size.
                    initRecyclerView();

                    //  ของ Layer N ในกรณีที่เลือกหลาย อ.จ.ด. ต้อง Group by CauseCode
                    Map<String, List<Disease>> diseaseGroup = listChick.stream().collect(Collectors.groupingBy(Disease::getCauseCode));

                    //  get CauseCode
                    List<String> ids = listChick.stream()
                            .sorted((o1, o2) -> o1.getCauseCode().compareTo(o2.getCauseCode()))
                            .map(midedor.oms_swine.model.Disease::getCauseCode)
                            .distinct()
                            .collect(Collectors.toList());

                    //  get orgs ที่อยู่ใน BuGroup
                    List<String> ids2 = listChick.stream()
                            .sorted((o1, o2) -> o1.getPlantSeq() - o2.getPlantSeq())
                            .map(midedor.oms_swine.model.Disease::getPlantCode)
                            .distinct()
                            .collect(Collectors.toList());

                    //  grade
                    Map<String, List<Disease>> gradeMap = listGrade.stream().collect(Collectors.groupingBy(Disease::getCauseCode));

                    diseases = new ArrayList<>();

                    for (String causeCode : ids) {

                        List<Disease> values = diseaseGroup.get(causeCode);
                        String descName = values.get(0).getDescName();
                        double percentTarget = values.get(0).getPercentTarget();

                        ArrayList<Disease> listVetLicenses = new ArrayList<>();
                        List<Disease> orgs2;

                        //  find gpa
                        double gpa = 0;

                        //  หา Sum ByCauseCode ต่อ 1 DesnCode ทั้ง อ.จ.ด.
                        double percentDefect;

                        double totalChick = 0;
                        double receiveChick = 0;

                        for (int i = 0; i < values.size(); i++) {
                            totalChick += values.get(i).getChickQty();
                            receiveChick += values.get(i).getChickRecQty();
                        }

                        // This is total chick quantity over received quantity, as a percent,
                        // round-tripped through Helper.formatNumber3 and parsed back. For example,
                        // 30 over 1000 gives 3.0.
                        percentDefect = Double.parseDouble(Helper.formatNumber3(totalChick / receiveChick * 100, myLocale));

                        //  หา Grade
                        String gradeName = "N";
                        // Bands come only from the first org's grade request, so a cause code
                        // missing there keeps grade N and gpa 0.
                        List<Disease> gradeValues = gradeMap.get(causeCode);

                        if (gradeValues != null) {
                            gradeValues = gradeMap.get(causeCode);
                            // Sorts the band list inside gradeMap in place, ascending by grade, so
                            // the first match below is the lowest grade whose start percent is
                            // reached.
                            Collections.sort(gradeValues, new Comparator<Disease>() {
                                public int compare(Disease o1, Disease o2) {
                                    return Double.compare(o1.getGrade(), o2.getGrade());
                                }
                            });

                            // With bands F from 5, D from 3, C from 2, B from 1 and A from 0, a
                            // defect of 2.5 fails F and D and matches C. If no band matches, the
                            // grade stays N.
                            Disease gradeData = gradeValues.stream()
                                    .filter(disease -> percentDefect >= disease.getStrPercent())
                                    .findFirst()
                                    .orElse(null);

                            if (gradeData != null) {
                                gradeName = gradeData.getGradeName();
                                gpa = gradeData.getGrade();
                            }
                        }

                        boolean getLayerN = false;

                        //  loop ทุก layer ของ parameter
                        for (String s: ids2) {

                            //  หา org ในกลุ่ม
                            orgs2 = values.stream()
                                    .filter(o -> o.getPlantCode().equals( s) )
                                    .collect(Collectors.toList());

                            if (orgs2.size() > 0) {

                                listVetLicenses.add( orgs2.get(0) );
                                // This reads the first row of the cause, not the matched plant's
                                // row. Because at least one plant always matches, the flag ends up
                                // equal to that first row's calc flag.
                                getLayerN = values.get(0).isCalculateFlag();

                            } else {

                                //  not in layer
                                Org org = orgsBu.stream()
                                        .filter(org1 -> org1.getOrgCode().equals(s))
                                        .findFirst()
                                        .get();

                                Disease disease = new Disease(org.getOrgCode(), 0, 0, org.getOrgName(), org.getShortName(),
                                        org.getSeq(), "N");

                                listVetLicenses.add( disease );
                            }

                        }

                        // The total cell goes last and takes the cause-wide defect percent and
                        // band grade, labelled with the total string.
                        Disease disease = new Disease(values.get(0).getPlantCode(), gpa, percentDefect,
                                values.get(0).getPlantName(), getString(R.string.total), values.get(0).getPlantSeq(), gradeName);
                        listVetLicenses.add(disease);

                        Disease disease2 = new Disease(causeCode, descName, percentTarget, listVetLicenses, getLayerN);
                        diseases.add( disease2 );

                    }

                    ListView listView = findViewById(R.id.lv190012);

                    if(diseases.size() > 0) {

                        FDEDMM190012Adapter adapter = new FDEDMM190012Adapter(FDEDMM19001Activity.this, R.layout.lv190012_cell, diseases, myLocale);
                        listView.setAdapter(adapter);

                    } else {

                        // Empty view when there are no cause rows; the adapter is attached only
                        // when there is at least one.
                        View view = findViewById(R.id.empty);
                        listView.setEmptyView(view);

                    }

                } else {
                    ((ListView) findViewById(R.id.lv190012)).setEmptyView(findViewById(R.id.empty));
                }   //  end: listChick.size() > 0

                // Reached on both branches, so the spinner closes whether or not any rows arrived.
                progress.dismiss();

            }
        });

    }   //  loadData

    private void initRecyclerView() {

        int width;

        // หา width screen
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Converts the screen width from pixels to dp. For example, 1080 pixels at density 3 gives
        // 360 dp.
        float pixels = displayMetrics.widthPixels;
        float dp = pixels / displayMetrics.density;
        int deviceWidth = Math.round(dp);

        LinearLayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);

        RecyclerView myView = findViewById(R.id.recyclerView);
        myView.setLayoutManager(layoutManager);

        // Five or fewer items share the screen width, so in the example each is 360 / 5 = 72. With
        // more items each gets a fixed 80, and the list then scrolls.
        if (gpaList.size() <= 5)
            width = deviceWidth / 5;
        else
            width = 80;

        FDEDMM19001Adapter adapter = new FDEDMM19001Adapter(this, gpaList, myLocale, width);
        myView.setAdapter(adapter);

    }

    /**
     * This getter and the ones below return the stored references directly; getOrgsBu hands out
     * the same list that the loaders read.
     */
    public Menu getProgram() {
        return program;
    }

    public String getUserId_2() {
        return userId;
    }

    public BuGroup getBuGroup() {
        return buGroup;
    }

    public String getStrDate() {
        return strDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public ArrayList<Org> getOrgsBu() {
        return orgsBu;
    }

}
