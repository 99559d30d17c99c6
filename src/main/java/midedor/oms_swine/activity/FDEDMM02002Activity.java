/*
 * Shows per-grade quantity and weight for one organisation and document date, fetched as JSON,
 * with summed totals. onCreate reads org, docDate and program from the intent, takes the grade
 * type from the first subPath field, titles the grade column from it and calls loadData once. The
 * response callback builds Swine items on the UI thread, choosing stock or chill fields by type
 * and the English or local grade name by locale, then binds the list and totals. nextPage forwards
 * the same extras to FDEDMM02003Activity, and a media observer logs screenshots while the screen
 * is started.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM02002Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Swine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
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

public class FDEDMM02002Activity extends AppCompatActivity {
    private Menu program;
    private Org org;

    private Locale myLocale;
    private ProgressDialog progress;
    /**
     * Date string from the intent; shown in the title, used as a request path segment and
     * forwarded unchanged by nextPage.
     */
    private String docDate;
    /**
     * First subPath field; "B" selects the breeder title and the StockQty/StockWgh fields, any
     * other value the carcass grade title and ChillQty/ChillWgh. It is also the last segment of
     * the request path.
     */
    private String type;
    /**
     * Running totals shown under the list; they start at 0 on creation and every parsed row is
     * added to them.
     */
    private int sumQty = 0;
    private double sumWgh = 0;

    /**
     * Created once with the activity; each parsed row is appended to it.
     */
    ArrayList<Swine> swines = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm02002);

        // Font from the app assets; applied only to the button, and only when the current language
        // is one of Helper.getLanguages().
        Typeface fontStyle = Typeface.createFromAsset(getAssets(), "fonts/PSL244pro.otf");

        myLocale = getResources().getConfiguration().locale;
        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        docDate = bundle.getString("docDate");
        program = bundle.getParcelable("program");
        setToolbar();

        TextView factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        TextView dateTitle = (TextView) findViewById(R.id.dateTitle);
        TextView gradeTitle = (TextView) findViewById(R.id.gradeTitle);
        Button btnView = (Button) findViewById(R.id.btnView);

        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName());
        dateTitle.setText(Helper.getDateString(myLocale.getLanguage(), docDate));

        List<String> regionalLAnguage = Arrays.asList(Helper.getLanguages());
        if(regionalLAnguage.contains(myLocale.getLanguage())){
            btnView.setTypeface(fontStyle);
        }

        // For a subPath of "B,N,Y" the type is "B", so the breeder title and stock fields are
        // used.
        String[] arrSubPath = program.getSubPath().split(",");
        if (arrSubPath.length > 0){
            type = arrSubPath[0];
        }

        if (type.equals("B")){
            gradeTitle.setText(getString(R.string.breeder));
        }
        else {
            gradeTitle.setText(getString(R.string.carcass_grade));
        }

        loadData(org.getOrgCode(), docDate);
    }

    /**
     * The same screenshot logging as the list screen, but tagged with the menu code plus "_2".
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

            String imagePath = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);

            Boolean isScreenShot = Helper.isScreenshotPath(imagePath);
            if (isScreenShot) {
                Helper.setLogScreenShot(FDEDMM02002Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_2");

            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        Uri EXTERNAL_CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Registered here and removed in onStop, so logging happens only while the activity is
        // started.
        getContentResolver().registerContentObserver(EXTERNAL_CONTENT_URI, true, contentObserver);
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
     * Reinstalls the locale captured in onCreate so a configuration change keeps this screen's
     * language.
     */
    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    /**
     * Shows a blocking dialog and fetches serviceUrl/FDEDMM020002/factory/date/type
     * asynchronously; a network failure dismisses the dialog and shows the error1 alert on the UI
     * thread.
     */
    public void loadData(String factory, String date) {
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
                .url(org.getServiceUrl() + "/FDEDMM020002/" + factory + "/" + date + "/" + type)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                FDEDMM02002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM02002Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String res = Helper.body(call, response, this);
                if (res == null) {
                    return;
                }
                FDEDMM02002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObj = new JSONObject(res);
                            // An empty array under "FDEDMM020002Result" still dismisses the dialog
                            // but leaves the list and totals unset.
                            JSONArray jsonArray = jsonObj.getJSONArray("FDEDMM020002Result");

                            JSONObject jsonObject;

                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = jsonArray.getJSONObject(i);

                                    String documentDate = jsonObject.getString("DocumentDate");
                                    String gradeNameEng = jsonObject.getString("GradeNameEng");
                                    String gradeNameLoc = jsonObject.getString("GradeNameLoc");
                                    int qty = 0;
                                    double wgh = 0;
                                    if (type.equals("B")) {
                                        qty = jsonObject.getInt("StockQty");
                                        wgh = jsonObject.getDouble("StockWgh");
                                    }
                                    else {
                                        qty = jsonObject.getInt("ChillQty");
                                        wgh = jsonObject.getDouble("ChillWgh");
                                    }
                                    // Any language other than "en" gets the local grade name; for
                                    // example "th" shows GradeNameLoc.
                                    String gradeName = myLocale.getLanguage().equals("en") ? gradeNameEng : gradeNameLoc;

                                    sumQty += qty;
                                    sumWgh += wgh;

                                    // The DocumentDate string is parsed by Helper.formatDate
                                    // before it is stored with the grade code, quantity, weight
                                    // and display name.
                                    Swine swine = new Swine(jsonObject.getString("CarcassGrade"), qty, wgh, Helper.formatDate(documentDate), gradeName);
                                    swines.add(swine);
                                }

                                ListAdapter adapter = new FDEDMM02002Adapter(FDEDMM02002Activity.this, R.layout.lv01002_cell, swines, myLocale);
                                ListView lv = (ListView)findViewById(R.id.lv01002);
                                lv.setAdapter(adapter);

                                TextView totalQuantityText = (TextView) findViewById(R.id.totalQuantityText);
                                TextView totalWeightText = (TextView) findViewById(R.id.totalWeightText);
                                totalQuantityText.setText(Helper.formatNumber(sumQty, myLocale));
                                totalWeightText.setText(Helper.formatNumber(sumWgh, myLocale));
                            }

                            progress.dismiss();
                        } catch (JSONException e) {
                            // A parse error dismisses the dialog; rows added before the error stay
                            // in swines and in the totals.
                            progress.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the next screen for the same organisation, date and program.
     */
    public void nextPage(View view) {
        Intent k = new Intent(this, FDEDMM02003Activity.class);
        k.putExtra("org", org);
        k.putExtra("docDate", docDate);
        k.putExtra("program", program);
        startActivity(k);
    }

    /**
     * Hides the default action-bar title and shows the program's menu name in the toolbar's own
     * text view.
     */
    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // remove default title
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // custom title
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai(this, mTitle, program.getMenuName());
    }
}
