/*
 * Shows one month's cost breakdown for the item passed in as objShrimp. It fetches rows from the
 * FDEDMM5300CostDescription service and lists them with figures for each row and for the whole
 * list. onCreate reads the intent extras into fields, fills the header labels and starts loadData.
 * The OkHttp callback parses the reply on the UI thread and hands the array to setAdapter, which
 * builds ShrimpCost1 rows, computes act and diff, fills the totals and attaches the list adapter.
 * Tapping a row opens FDEDMM53003Activity with that row as its objShrimp.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM52003Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.ShrimpCost1;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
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

public class FDEDMM53002Activity extends AppCompatActivity {
    /**
     * Set from the intent extras in onCreate. The org also supplies the service base URL, org code
     * and name, and these values go unchanged to FDEDMM53003Activity on a row tap.
     */
    private Org org;
    private String strDate;
    private Menu program;

    private Toolbar mToolbar;
    private ProgressDialog progress;
    /**
     * The row chosen on the previous screen: its period and code select the data, and its weight
     * divides every act figure here.
     */
    private ShrimpCost1 objShrimp;
    private Locale myLocale;
    private String orgType;
    //for Screenshot
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }

        // Called with the changed content URI. When Helper judges the resolved path to be a
        // screenshot, it logs the event with the program's authentication service, the org code
        // and the menu code with "_2" appended.
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            Context context = getApplicationContext();
            String path = Helper.getFilePathFromContentResolver(context, uri);
            if (Helper.isScreenshotPath(path)) {
                Helper.setLogScreenShot(FDEDMM53002Activity.this, program.getAuthenService(),
                        org.getOrgCode(), program.getMenuCode() + "_2");

            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm53002);

        Configuration configuration = getResources().getConfiguration();
        // Captured once here; it later picks English or local names, formats the numbers and is
        // re-applied by settingLocale.
        myLocale = configuration.locale;

        // Expects the extras org, startDate, objShrimp, program and orgType, the same set this
        // screen's row click sends onward.
        Bundle b = getIntent().getExtras();
        org = b.getParcelable("org");
        strDate = b.getString("startDate");
        objShrimp = b.getParcelable("objShrimp");
        program = b.getParcelable("program");
        orgType = b.getString("orgType");

        TextView tvFactory = findViewById(R.id.factoryTitle);
        tvFactory.setText(org.getOrgName());

        TextView tvDate = findViewById(R.id.dateTitle);
        // Appends the literal "01" to startDate before Helper.getMonthString turns it into a label
        // in the current language.
        String strIndexDate = Helper.getMonthString(myLocale.getLanguage(), strDate + "01");
        tvDate.setText(getString(R.string.shimpcost_01) + " : " + strIndexDate);

        TextView tvTitle01 = findViewById(R.id.title01);
        tvTitle01.setText(getString(R.string.shimpcost_12) + " : " + objShrimp.getAbName());

        TextView tvTitle02 = findViewById(R.id.title02);
        tvTitle02.setText(getString(R.string.shimpcost_13) + " : ");

        TextView tvTitle03 = findViewById(R.id.title03);
        tvTitle03.setText(getString(R.string.shimpcost_14) + " : ");

        setToolbar();

        // Request keys come from the passed row (its period and code) plus the org code and
        // orgType.
        loadData(org.getOrgCode(), objShrimp.getPeriod(), objShrimp.getAbCode(), orgType);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri screenshotUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Registered in onStart and removed in onStop, so screenshots are only logged while the
        // screen is started. The true flag also reports changes to URIs below the images
        // collection.
        getContentResolver().registerContentObserver(screenshotUri,
                true,
                contentObserver
        );
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Puts back the locale captured in onCreate after the system applies the new
        // configuration.
        settingLocale();
    }

    /**
     * Builds a fresh Configuration holding only the saved locale and pushes it into the
     * application resources. Passing null keeps the current display metrics.
     */
    public void settingLocale() {
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        Context context = getApplicationContext();
        Resources resources = context.getResources();
        resources.updateConfiguration(config, null);

    }

    /**
     * Shows a spinner, then requests the rows asynchronously; the dialog is dismissed when parsing
     * ends or fails, or when the request fails.
     */
    public void loadData(String orgCode, String period, String abCode, String orgType) {
        //Dialog
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        // After the org's base service URL, the segments are joined with "/" in a fixed order: org
        // code, period, code, orgType.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM5300CostDescription/" + orgCode + "/" + period + "/" + abCode + "/" + orgType)
                .build();
        // Callbacks run on an OkHttp worker thread, so alerts and view updates are posted with
        // runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Helper.alert(FDEDMM53002Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Helper.body supplies the response text; when it yields null, this callback stops
                // without touching the views.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            // Rows are read from FDEDMM5300CostDescriptionResult. A missing key or
                            // bad JSON, including any thrown inside setAdapter, lands in the catch
                            // and shows error1.
                            JSONArray array = json.getJSONArray("FDEDMM5300CostDescriptionResult");
                            setAdapter(array);
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM53002Activity.this, getString(R.string.error1));
                        }

                    }
                });
            }
        });
    }

    /**
     * An empty array only sets the empty view and leaves the totals unchanged; otherwise each
     * element becomes a ShrimpCost1.
     */
    public void setAdapter(JSONArray jsonArray) throws JSONException {
        ListView lv = findViewById(R.id.lv52001);
        if (jsonArray.length() > 0) {
            String period = objShrimp.getPeriod();
            List<ShrimpCost1> shrimpCost1List = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                String abCode = object.getString("AbCode");
                String abNameEng = object.getString("AbNameEng");
                String abNameLoc = object.getString("AbNameLoc");
                double costAmount = object.getDouble("CostAmount");
                String costDescription = object.getString("CostDescription");
                String costDescriptionName = object.getString("CostDescriptionName");
                String orgCode = object.getString("OrgCode");
                double stdCost = object.getDouble("StdCost");
                // The reply has no weight, so each row takes the weight of the passed objShrimp
                // and every row shares one divisor.
                double weight = objShrimp.getWeight();
                String abName = myLocale.getLanguage().equals("en") ? abNameEng : abNameLoc;
                // Fields this reply lacks are filled with empty strings and 0.0. Act and diff are
                // set in the next loop.
                ShrimpCost1 s = new ShrimpCost1(abCode, abNameEng, abNameLoc, abName, costAmount,
                        costDescription, costDescriptionName, "", "", 0.0,
                        orgCode, "", "", "", "", period,
                        "", "", "", "",
                        0.0, stdCost, weight);
                shrimpCost1List.add(s);
            }

            // Act is cost per unit of weight and diff is its gap to the standard cost. For
            // example, costAmount 500 and weight 200 give act 2.5, and stdCost 2.0 then gives diff
            // 0.5. A zero weight leaves act at 0, so diff becomes minus stdCost.
            for (ShrimpCost1 s : shrimpCost1List) {
                double act = 0.0;
                if (s.getWeight() != 0.0) {
                    act = s.getCostAmount() / s.getWeight();
                }

                double diff = act - s.getStdCost();

                s.setAct(act);
                s.setDiff(diff);
            }

            // Because all rows share objShrimp's weight, totalAct equals the sum of the row act
            // values: costs 500 and 300 with weight 200 give 800 / 200 = 4.0 = 2.5 + 1.5.
            // totalDiff is totalAct less the summed standard costs.
            double totalCostAmount = shrimpCost1List.stream().mapToDouble(val -> val.getCostAmount()).sum();
            double totalStdCost = shrimpCost1List.stream().mapToDouble(val -> val.getStdCost()).sum();
            double totalAct = 0.0;
            if (objShrimp.getWeight() != 0.0) {
                totalAct = totalCostAmount / objShrimp.getWeight();
            }
            double totalDiff = totalAct - totalStdCost;


            TextView tvt1 = findViewById(R.id.totalText1);
            TextView tvt2 = findViewById(R.id.totalText2);
            TextView tvt3 = findViewById(R.id.totalText3);

            tvt1.setText(Helper.formatNumber(totalAct, myLocale));
            tvt2.setText(Helper.formatNumber(totalStdCost, myLocale));
            tvt3.setText(Helper.formatNumber(totalDiff, myLocale));


            // The next screen uses the same adapter and cell layout; this screen passes 3 as the
            // last argument and the next screen passes 4.
            FDEDMM52003Adapter adapter = new FDEDMM52003Adapter(FDEDMM53002Activity.this, R.layout.lv52003_cell,
                    shrimpCost1List, myLocale, 3);
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked row, not objShrimp, becomes the next screen's objShrimp. Its
                    // cost description code then forms part of that screen's request URL.
                    ShrimpCost1 item = shrimpCost1List.get(position);
                    Intent intent = new Intent(FDEDMM53002Activity.this,
                            FDEDMM53003Activity.class);
                    intent.putExtra("org", org);
                    intent.putExtra("program", program);
                    intent.putExtra("objShrimp", item);
                    intent.putExtra("orgType", orgType);
                    intent.putExtra("startDate", strDate);
                    startActivity(intent);
                }
            });

        } else {
            lv.setEmptyView(findViewById(R.id.empty));
        }
    }


    /**
     * Hides the default title and writes the menu name into the custom toolbar_title view, which
     * Helper.setFontThai then styles.
     */
    private void setToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        final TextView mTitle = mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai(FDEDMM53002Activity.this, mTitle, program.getMenuName());
    }

}
