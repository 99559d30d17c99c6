/*
 * Shows a per-house breakdown for one disease cause on one farm. onCreate reads the org, date
 * range, selected disease and tab number from the launching intent, fills the header labels and
 * toolbar, then calls loadData. loadData sends one asynchronous GET to the org's service URL and
 * parses the JSON result array into Disease rows on the UI thread. When tab is 5 it narrows the
 * rows to the selected disease's vet license, then sorts them by defect percentage and hands them
 * to FDEDMM19003Adapter. The same tab value that picks the header lines is also passed to the
 * adapter.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM19003Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Disease;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;

import java.io.IOException;
import java.util.ArrayList;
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

public class FDEDMM19003Activity extends AppCompatActivity {
    private Locale myLocale;
    private ProgressDialog progress;
    /**
     * strDate and endDate are sent unchanged as path segments of the request; only localized
     * copies are shown on screen.
     */
    private String userId, serviceUrl, strDate, endDate;
    private Menu program;
    private ArrayList<Disease> diseases;
    private Disease disease;
    private Org org;
    /**
     * Chooses which header lines are visible and whether the fetched rows are filtered; 3, 4 and 5
     * each have their own handling below.
     */
    private int tab;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm19003);
        myLocale = getResources().getConfiguration().locale;
        // The launching intent must carry these extras, and org and disease are dereferenced right
        // after without a null check.
        Bundle extras = getIntent().getExtras();
        program = extras.getParcelable("program");
        org = extras.getParcelable("org");
        strDate = extras.getString("startDate");
        endDate = extras.getString("endDate");
        disease = extras.getParcelable("disease");
        tab = extras.getInt("tab");

        // Read once here; loadData builds the request URL from this value.
        serviceUrl = org.getServiceUrl();

        final TextView animalTitle = (TextView)findViewById(R.id.animalTitle);
        final TextView farmTitle = (TextView)findViewById(R.id.farmTitle);

        TextView factoryTitle = (TextView)findViewById(R.id.factoryTitle);
        TextView dateTitle = (TextView)findViewById(R.id.dateTitle);
        TextView diseaseTextView = (TextView)findViewById(R.id.diseaseTextView);
        TextView stdTextView = (TextView)findViewById(R.id.stdTextView);

        factoryTitle.setText(getString(R.string.factory) + " : " + org.getOrgName());
        // The raw date strings stay untouched for the web request; these localized versions are
        // used only in the date label.
        String strDateLocal = Helper.getDateString(myLocale.getLanguage(), strDate);
        String endDateLocal = Helper.getDateString(myLocale.getLanguage(), endDate);

        dateTitle.setText(getString(R.string.date) + " : " + strDateLocal + " - " + endDateLocal);
        diseaseTextView.setText(getString(R.string.disease) + " : " + disease.getDescName());
        // The target percentage is shown as an upper bound, for example "<= 2.500" if
        // formatNumber3 gives three decimals.
        stdTextView.setText(getString(R.string.std) + " <= " + Helper.formatNumber3(disease.getPercentTarget(), myLocale));

        animalTitle.setText(getString(R.string.caretaker) + " : " + disease.getVetLicense());
        farmTitle.setText(getString(R.string.farm) + " : " + disease.getFarmName());

        // Tab 3 shows only the farm line, tab 4 shows only the caretaker line, and any other value
        // shows both; FDEDMM19004Activity opens this screen with tab 5, so both lines show there.
        if(tab == 3) {
            animalTitle.setVisibility(View.GONE);
            farmTitle.setVisibility(View.VISIBLE);
        }else if(tab == 4) {
            animalTitle.setVisibility(View.VISIBLE);
            farmTitle.setVisibility(View.GONE);
        }else{
            animalTitle.setVisibility(View.VISIBLE);
            farmTitle.setVisibility(View.VISIBLE);
        }

        setToolbar();

        // Runs after the header is filled, so the labels are in place while the list is still
        // loading.
        loadData();
    }
    private void setToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(program.getMenuName());
        // Set Font Thai
        Helper.setFontThai(this, title, program.getMenuName());
    }

    // INIT
    public void loadData(){
        // A new spinner dialog is made on each call; it is dismissed on network failure, after the
        // list is bound, and on a JSON error.
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER); // Progress Dialog Style Spinner
        progress.setIndeterminate(true);
        progress.show();

        // set up the Okhttp Client
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        // get data from WebService
        Request request = new Request.Builder()
                .url(serviceUrl + "/FDEDMM1900LiveChickCause03House/" + org.getOrgCode() + "/" + strDate + "/" + endDate + "/" + disease.getCauseCode() + "/" + disease.getFarmCode())
                .build();

        // OkHttp runs these callbacks off the main thread, so every view change below is posted
        // through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM19003Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // When this yields null, handling stops here and nothing is posted to the UI.
                final String myResponse = Helper.body(call, response, this);
                if (myResponse == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Parsing runs inside the UI runnable so that a JSONException is
                            // caught below, which dismisses the dialog and shows the error1 alert.
                            JSONObject json = new JSONObject(myResponse);
                            JSONArray jsonArray = json.getJSONArray("FDEDMM1900LiveChickCause03HouseResult");
                            ListView listView = (ListView) findViewById(R.id.lv19003);//ListView ที่เอาไว้ใส่ข้อมูลแสดง

                            // An empty result array sets the empty view and no adapter; a
                            // non-empty one builds one Disease per element.
                            if (jsonArray.length() > 0) {
                                ArrayList<Disease> diseaseArrayList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonRes = jsonArray.getJSONObject(i);
                                    String plantCode = jsonRes.getString("PlantCode");
                                    String causeCode = jsonRes.getString("CauseCode");
                                    String engName = jsonRes.getString("DescEng");
                                    String locName = jsonRes.getString("DescLoc");
                                    // getDouble, getInt and getString throw JSONException when a
                                    // key is missing or has the wrong type, so one bad element
                                    // drops the whole list into the catch block.
                                    double percentTarget = jsonRes.getDouble("PercentTarget");
                                    double weightedValue = jsonRes.getDouble("WeightedValue");
                                    int chickQty = jsonRes.getInt("ChickQty");
                                    double avgChickRecWgh = jsonRes.getDouble("ChickRecWgh");
                                    double chickRecWgh = jsonRes.getDouble("ChickRecWgh");
                                    int chickRecQty = jsonRes.getInt("ChickRecQty");
                                    double percentDefect = jsonRes.getDouble("PercentDefect");
                                    double grade = jsonRes.getDouble("Grade");
                                    String reportName = jsonRes.getString("ReportName");
                                    double strPercent = jsonRes.getDouble("StrPercent");
                                    double endPercent = jsonRes.getDouble("EndPercent");
                                    String farmCode = jsonRes.getString("FarmCode");
                                    String farmEngName = jsonRes.getString("FarmEngName");
                                    String farmLocName = jsonRes.getString("FarmLocName");
                                    String house  = jsonRes.getString("House");
                                    String vetLicense  = jsonRes.getString("VetLicense");
                                    String gradeLetter;

                                    // Each bound is inclusive. For example, a grade of 1.0 gives
                                    // F, 2.0 gives D, 2.5 gives C, 4.0 gives B and 4.2 gives A;
                                    // zero or a negative grade also gives F.
                                    if(grade <= 1) {
                                        gradeLetter = "F";
                                    }else if(grade <= 2) {
                                        gradeLetter = "D";
                                    }else if(grade <= 3) {
                                        gradeLetter = "C";
                                    }else if(grade <= 4) {
                                        gradeLetter = "B";
                                    }else{
                                        gradeLetter = "A";
                                    }

                                    String descName;
                                    String farmName;
                                    // Any language other than "en" takes the local fields; a "th"
                                    // locale, for example, uses DescLoc and FarmLocName.
                                    if(!myLocale.getLanguage().equals("en")){
                                        descName = locName;
                                        farmName = farmLocName;
                                    }else{
                                        descName = engName;
                                        farmName = farmEngName;
                                    }

                                    diseaseArrayList.add(new Disease(causeCode, descName, percentTarget, plantCode, weightedValue, chickQty, chickRecQty,avgChickRecWgh,chickRecWgh,
                                            endPercent, grade, percentDefect, reportName, strPercent, gradeLetter, farmCode, farmName, house, vetLicense));
                                }

                                // Render
                                ArrayList<Disease> groupSum;
                                // groupingBy splits the rows by vet license, and only the group
                                // whose key equals the selected disease's license is kept; other
                                // tabs keep every row.
                                if(tab == 5){
                                    Map<String, List<Disease>> groupMap = diseaseArrayList.stream().collect(
                                            Collectors.groupingBy(Disease::getVetLicense)
                                    );
                                    groupSum = (ArrayList<Disease>) groupMap.get(disease.getVetLicense());
                                }else{
                                    groupSum = diseaseArrayList;
                                }

                                // Sort From Max to Min
                                groupSum.sort(Comparator.comparing(Disease::getPercentDefect).reversed());

                                // groupSum was just sorted by PercentDefect from high to low, so
                                // values 1.0, 7.5 and 3.2 appear as 7.5, 3.2, 1.0; the adapter
                                // also receives the current tab.
                                listView.setAdapter(new FDEDMM19003Adapter(FDEDMM19003Activity.this, R.layout.lv19003_cell, groupSum, myLocale, tab));
                            } else {
                                // Render EMPTY View แสดงข้อความ ไม่พบข้อมูล
                                listView.setEmptyView(findViewById(R.id.empty));
                            }
                            // The dialog is closed only after the adapter or empty view is set, so
                            // the spinner covers the whole render.
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM19003Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

}
