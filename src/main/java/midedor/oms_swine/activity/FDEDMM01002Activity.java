/*
 * Shows a per-grade swine summary for one organisation and document date. onCreate reads the org,
 * date and menu program from the launching intent, fills the header and calls loadData. loadData
 * sends an asynchronous GET and, back on the UI thread, turns each JSON row into a Swine, binds
 * the list and writes the quantity and weight totals. While the activity is started, an observer
 * on external image media records a screenshot event through Helper. nextPage forwards the same
 * three extras to FDEDMM01003Activity.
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
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM01002Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Swine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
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

public class FDEDMM01002Activity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView mTitle;
    private Org org;
    private String docDate;
    private ProgressDialog progress;
    private Locale myLocale;
    /**
     * Rows built from the response in loadData and handed to the list adapter; loadData only
     * appends to it.
     */
    ArrayList<Swine> swines = new ArrayList<>();
    /**
     * Running totals that loadData adds to for each row, then shows in the footer; they start at
     * zero and loadData does not reset them.
     */
    private int sumQty = 0;
    private double sumWgh = 0;
    private Menu program;
    private Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm01002);
        // The font is loaded for every screen but applied to the button only when the device
        // language is in Helper.getLanguages().
        font = Typeface.createFromAsset(getAssets(),"fonts/PSL244pro.otf");

        // The locale is captured once here and used later for the date text, for choosing English
        // or local grade names, for number formatting, and by settingLocale.
        myLocale = getResources().getConfiguration().locale;

        // The launching intent must carry "org", "docDate" and "program", because the code below
        // reads them with no null checks.
        Bundle arg = getIntent().getExtras();
        org = arg.getParcelable("org");
        docDate = arg.getString("docDate");
        program = arg.getParcelable("program");

        // setToolbar reads program, so it must run after program has been read from the extras.
        setToolbar();

        TextView tvFactory = (TextView)findViewById(R.id.factoryTitle);
        TextView tvDate = (TextView)findViewById(R.id.dateTitle);
        TextView tvGrade = (TextView)findViewById(R.id.gradeTitle);
        final Button btnView = findViewById(R.id.btnView);

        tvFactory.setText(org.getOrgName());
        Helper.setFontThai(this,tvFactory,org.getOrgName());
        tvDate.setText(Helper.getDateString(myLocale.getLanguage(), docDate));
        if(Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage())) {
            btnView.setTypeface(font);
        }

        // A subPath of "B" selects the breeder heading and any other value selects the grade
        // heading; loadData also uses the same subPath as the last URL segment.
        if(program.getSubPath().equals("B")) {
            tvGrade.setText(getString(R.string.breeder));
        } else {
            tvGrade.setText(getString(R.string.swine_grade));
        }

        loadData(org.getOrgCode(), docDate.toString());
    }

    @Override
    protected void onStart(){
        super.onStart();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // Passing true for notifyForDescendants also delivers changes on child URIs of the images
        // collection. Unregistering in onStop keeps the observer active only between onStart and
        // onStop.
        getContentResolver().registerContentObserver(uri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * The Handler is created while the activity is constructed, so onChange callbacks are posted
     * to that thread's looper.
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
            String path = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);

            // Only paths that Helper judges to be screenshots are logged. The suffix "_2" tags
            // this screen, so a menu code "M01" is logged as "M01_2".
            if(Helper.isScreenshotPath(path)){
                Helper.setLogScreenShot(FDEDMM01002Activity.this,program.getAuthenService(),org.getOrgCode(), program.getMenuCode() + "_2");
            }

        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Re-applies the locale captured in onCreate after a configuration change, so resources
        // keep the language the screen started with.
        settingLocale();
    }

    public void settingLocale(){
        Locale.setDefault(myLocale);
        Configuration conf = new Configuration();
        conf.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(conf, null);
    }

    public void loadData(final String orgCode, final String date) {
        // The spinner is dismissed in onFailure and in both outcomes of the UI-thread parse below.
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // Connecting may take up to 120 seconds and each read may wait up to 100 seconds before
        // onFailure fires.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS) //-- connection open period
                .readTimeout(100, TimeUnit.SECONDS)    //-- waiting data period
                .build();

        // For example, org code P01 with subPath B requests serviceUrl + "/FDEDMM010002/P01/" +
        // date + "/B".
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM010002/" + orgCode + "/" + date + "/" + program.getSubPath())
                .build();

        Call call = client.newCall(request);
        // enqueue runs these callbacks on an OkHttp background thread, which is why list and
        // dialog updates are posted with runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Helper.alert(FDEDMM01002Activity.this,getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // When Helper.body returns null the callback ends here, and no parsing or alert
                // follows.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                FDEDMM01002Activity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            // A missing "FDEDMM010002Result" key, or a row without one of the
                            // fields read below, throws JSONException. The catch block then
                            // dismisses the spinner and shows error1.
                            JSONArray jArr = json.getJSONArray("FDEDMM010002Result");

                            ListView lv01002 = (ListView) findViewById(R.id.lv01002);
                            // Only a non-empty array creates the adapter and the totals; an empty
                            // array falls through to the empty-view setup.
                            if (jArr.length() > 0) {
                                Swine item;
                                String docDate, gradeName;
                                int docQty;
                                double docWgh;

                                for (int i = 0; i < jArr.length(); i++) {
                                    JSONObject anwserObj = jArr.getJSONObject(i);

                                    docDate = anwserObj.getString("DocumentDate");
                                    String swineGrade = anwserObj.getString("SwineGrade");
                                    String gradeNameEng = anwserObj.getString("GradeNameEng");
                                    String gradeNameLoc = anwserObj.getString("GradeNameLoc");
                                    docQty = anwserObj.getInt("SwineQty");
                                    // Totals grow row by row; for example, quantities 10 and 15
                                    // give sumQty 25, and weights 1200.5 and 800 give sumWgh
                                    // 2000.5.
                                    sumQty += docQty;
                                    docWgh = anwserObj.getDouble("SwineWgh");
                                    sumWgh += docWgh;

                                    // Only the language code "en" picks the English name; every
                                    // other language gets the local name. Both names are still
                                    // stored in the Swine.
                                    if (myLocale.getLanguage().equals("en")) {
                                        gradeName = gradeNameEng;
                                    } else {
                                        gradeName = gradeNameLoc;
                                    }

                                    // The raw DocumentDate is reformatted by Helper.formatDate
                                    // before it is stored.
                                    item = new Swine(Helper.formatDate(docDate), docQty, docWgh, swineGrade, gradeNameEng, gradeNameLoc,gradeName);
                                    swines.add(item);
                                }

                                FDEDMM01002Adapter adapter = new FDEDMM01002Adapter(FDEDMM01002Activity.this, R.layout.lv01002_cell, swines, myLocale);
                                lv01002.setAdapter(adapter);

                                TextView quantity = (TextView)findViewById(R.id.totalQuantityText);
                                quantity.setText(Helper.formatNumber(sumQty,myLocale));
                                TextView weight = (TextView)findViewById(R.id.totalWeightText);
                                weight.setText(Helper.formatNumber2(sumWgh, myLocale));
                            }

                            // The empty view is set on every successful parse. The ListView shows
                            // it when it has no adapter or the adapter has no rows.
                            lv01002.setEmptyView(findViewById(R.id.empty));
                            progress.dismiss();
                        }catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM01002Activity.this,getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Takes a View so it fits a click-handler signature. It passes the same org, date and program
     * unchanged to the detail screen.
     */
    public void nextPage(View view) {
        Intent nextPG = new Intent(this,FDEDMM01003Activity.class);
        nextPG.putExtra("org",org);
        nextPG.putExtra("docDate",docDate);
        nextPG.putExtra("program",program);
        startActivity(nextPG);
    }

    private void setToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false); //hide the default ActionBar title

        // The toolbar's own TextView shows the menu name in place of the hidden default title, so
        // Helper can set its font.
        mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai(this,mTitle,program.getMenuName());
    }

}
