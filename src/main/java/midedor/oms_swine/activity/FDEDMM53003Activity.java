/*
 * Shows the rows behind one cost description of the chosen item, fetched from the FDEDMM5300PG
 * service. The request is keyed by the org code and by the period, code and cost description of
 * the passed objShrimp, plus orgType. onCreate reads the same extras FDEDMM53002Activity sends,
 * adds the cost description name as a fourth heading and calls loadData. The reply is parsed on
 * the UI thread, and setAdapter builds rows with PG names, computes act and diff, fills the totals
 * and binds the list. Tapping a row here opens nothing further.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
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

public class FDEDMM53003Activity extends AppCompatActivity {
    /**
     * Filled from the intent extras sent by FDEDMM53002Activity's row click.
     */
    private Org org;
    private String strDate;
    private Menu program;

    private Toolbar mToolbar;
    private ProgressDialog progress;
    /**
     * The row tapped on the previous screen. Its cost description code narrows the request, and
     * its weight divides every cost here.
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

        // Resolves the changed URI to a path. When Helper judges it a screenshot, it logs the
        // event with the menu code plus "_3", so this screen's logs differ from the "_2" of the
        // previous one.
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            Context context = getApplicationContext();
            String path = Helper.getFilePathFromContentResolver(context, uri);
            if (Helper.isScreenshotPath(path)) {
                Helper.setLogScreenShot(FDEDMM53003Activity.this, program.getAuthenService(),
                        org.getOrgCode(), program.getMenuCode() + "_3");

            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm53003);

        Configuration configuration = getResources().getConfiguration();
        // Captured once here; it later chooses English or local names and number formatting, and
        // settingLocale re-applies it.
        myLocale = configuration.locale;

        // The extras org, startDate, objShrimp, program and orgType must all be present, because
        // each is dereferenced or used below.
        Bundle b = getIntent().getExtras();
        org = b.getParcelable("org");
        strDate = b.getString("startDate");
        objShrimp = b.getParcelable("objShrimp");
        program = b.getParcelable("program");
        orgType = b.getString("orgType");

        TextView tvFactory = findViewById(R.id.factoryTitle);
        tvFactory.setText(org.getOrgName());

        TextView tvDate = findViewById(R.id.dateTitle);
        // Appends the literal "01" to startDate before Helper.getMonthString formats the month
        // label.
        String strIndexDate = Helper.getMonthString(myLocale.getLanguage(), strDate + "01");
        tvDate.setText(getString(R.string.shimpcost_01) + " : " + strIndexDate);

        TextView tvTitle01 = findViewById(R.id.title01);
        tvTitle01.setText(getString(R.string.shimpcost_12) + " : " + objShrimp.getAbName());

        TextView tvTitle02 = findViewById(R.id.title02);
        tvTitle02.setText(getString(R.string.shimpcost_13) + " : ");

        TextView tvTitle03 = findViewById(R.id.title03);
        tvTitle03.setText(getString(R.string.shimpcost_14) + " : ");

        TextView tvTitle04 = findViewById(R.id.title04);
        // Shows the cost description name that the previous screen's row carried.
        tvTitle04.setText(objShrimp.getCostDescriptionName());

        setToolbar();

        // Unlike the previous screen, the request also includes the row's cost description code.
        loadData(org.getOrgCode(), objShrimp.getPeriod(), objShrimp.getAbCode(), objShrimp.getCostDescription(), orgType);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri screenshotUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The observer is only active between onStart and onStop. The true flag also reports
        // changes to URIs below the images collection.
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
        // Restores the locale captured in onCreate after the system applies the new configuration.
        settingLocale();
    }

    /**
     * Pushes a Configuration that holds only the saved locale into the application resources; null
     * keeps the current display metrics.
     */
    public void settingLocale() {
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        Context context = getApplicationContext();
        Resources resources = context.getResources();
        resources.updateConfiguration(config, null);

    }

    /**
     * Shows a spinner, starts the asynchronous request and returns at once; the callbacks finish
     * the work.
     */
    public void loadData(String orgCode, String period, String abCode, String costDescription, String orgType) {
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
        // After the base URL, the segments go in a fixed order: org code, period, code, cost
        // description, orgType.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM5300PG/" + orgCode + "/" + period + "/" + abCode + "/" + costDescription + "/" + orgType)
                .build();
        // Callbacks arrive on an OkHttp worker thread, so UI work is posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Helper.alert(FDEDMM53003Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // On a null body the callback ends here without touching the views.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            // A missing FDEDMM5300PGResult key, bad JSON or a missing field inside
                            // setAdapter is caught below and shows error1.
                            JSONArray array = json.getJSONArray("FDEDMM5300PGResult");
                            setAdapter(array);
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM53003Activity.this, getString(R.string.error1));
                        }

                    }
                });
            }
        });
    }

    /**
     * An empty array only sets the empty view; the totals keep their layout text.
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
                String pg = object.getString("PG");
                String pgNameEng = object.getString("PGNameEng");
                String pgNameLoc = object.getString("PGNameLoc");
                double stdCost = object.getDouble("StdCost");
                // The reply carries no weight, so every row shares the passed objShrimp's weight.
                double weight = objShrimp.getWeight();
                // The month slot gets the passed period, the same value the previous screen stored
                // there.
                String month = period;
                String abName = myLocale.getLanguage().equals("en") ? abNameEng : abNameLoc;
                // Like the code name, the PG name is English only when the language is exactly
                // "en".
                String pgName = myLocale.getLanguage().equals("en") ? pgNameEng : pgNameLoc;
                ShrimpCost1 s = new ShrimpCost1(abCode, abNameEng, abNameLoc, abName, costAmount,
                        costDescription, costDescriptionName, "", "", 0.0,
                        orgCode, pg, pgNameEng, pgNameLoc, pgName, month,
                        "", "", "", "",
                        0.0, stdCost, weight);
                shrimpCost1List.add(s);
            }

            // For example, costAmount 90 and weight 30 give act 3.0, and stdCost 3.5 then gives
            // diff -0.5. A zero weight keeps act at 0, so diff becomes minus stdCost.
            for (ShrimpCost1 s : shrimpCost1List) {
                double act = 0.0;
                if (s.getWeight() != 0.0) {
                    act = s.getCostAmount() / s.getWeight();
                }

                double diff = act - s.getStdCost();

                s.setAct(act);
                s.setDiff(diff);
            }

            // With the shared weight, totalAct equals the sum of the row act values: costs 90 and
            // 60 over weight 30 give 150 / 30 = 5.0 = 3.0 + 2.0. totalDiff subtracts the summed
            // stdCost.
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


            // Passes 4 as the adapter's last argument where the previous screen passes 3. No click
            // listener is set, so rows here lead nowhere.
            FDEDMM52003Adapter adapter = new FDEDMM52003Adapter(FDEDMM53003Activity.this,
                    R.layout.lv52003_cell, shrimpCost1List, myLocale, 4);
            lv.setAdapter(adapter);

        } else {
            lv.setEmptyView(findViewById(R.id.empty));
        }
    }

    /**
     * Hides the default title and puts the menu name into toolbar_title, which Helper.setFontThai
     * then styles.
     */
    private void setToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        final TextView mTitle = mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai(FDEDMM53003Activity.this, mTitle, program.getMenuName());
    }
}
