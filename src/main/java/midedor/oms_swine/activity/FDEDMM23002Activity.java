/*
 * Shows the detail rows for one document date and breeder chosen on FDEDMM23001Activity, reading
 * org, docDate, program and swine from the Intent extras. onCreate fills the header and toolbar,
 * then loadData requests the rows for the org code, the date and the chosen row's breeder code
 * behind a progress dialog. On the UI thread it turns them into Swine objects sorted by sex flag
 * for the list. nextPage forwards the same four extras to FDEDMM23003Activity. As on the previous
 * screen, a ContentObserver active between onStart and onStop logs detected screenshots, here
 * tagged with the "_2" suffix.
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
import midedor.oms_swine.adapter.FDEDMM23002Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Swine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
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

public class FDEDMM23002Activity extends AppCompatActivity {
    private Org org;
    /**
     * A yyyyMMdd string received from the previous screen; it is used for the header and the
     * request path, and nextPage forwards it.
     */
    private String docDate;
    private Menu program;
    private ProgressDialog progress;
    /**
     * Row selected on the previous screen; only its breeder code is read here, and nextPage
     * forwards it unchanged.
     */
    private Swine swine;
    private Toolbar mToolbar;
    private TextView mTitle;
    /**
     * Typeface loaded from the PSL244pro asset in onCreate and applied only to the view button.
     */
    private Typeface font;
    /**
     * Instance list that loadData appends parsed rows to and hands to the adapter.
     */
    ArrayList<Swine> swines = new ArrayList<Swine>();

    private Locale myLocale;

    /**
     * Same screenshot watcher as the list screen; the main-thread Handler makes onChange run on
     * the UI thread.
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
            // Logs only when the changed image path counts as a screenshot, with "_2" appended to
            // the menu code to mark this screen.
            if(Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(
                    FDEDMM23002Activity.this.getApplicationContext(),uri))) {
                Helper.setLogScreenShot(FDEDMM23002Activity.this,
                        FDEDMM23002Activity.this.program.getAuthenService(),
                        FDEDMM23002Activity.this.org.getOrgCode(),
                        FDEDMM23002Activity.this.program.getMenuCode()+"_2");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm23002);
        font = Typeface.createFromAsset(getAssets(), "fonts/PSL244pro.otf");

        myLocale = getResources().getConfiguration().locale;

        // The bundle must hold org, docDate, program and swine, as put there by the row click in
        // FDEDMM23001Activity.
        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        docDate = bundle.getString("docDate");
        program = bundle.getParcelable("program");
        swine = bundle.getParcelable("swine");

        setToolbar();

        TextView factory = (TextView)findViewById(R.id.factoryTitle);
        TextView date = (TextView)findViewById(R.id.dateTitle);

        Button btnView = (Button)findViewById(R.id.btnView);

        factory.setText(org.getOrgName());
        Helper.setFontThai(this,factory,org.getOrgName());

        date.setText(Helper.getDateString(myLocale.getLanguage(),docDate));

        // The asset font goes on the button only when the current language is one that
        // Helper.getLanguages lists; other languages keep the button's default typeface.
        if (Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage())) {
            btnView.setTypeface(font);
        }

        // The breeder code of the selected row narrows the request to that breeder on that date.
        loadData(org.getOrgCode(),docDate.toString(),swine.getBreederCode());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered while the screen is visible and unregistered in onStop, with descendant image
        // URIs included.
        Uri MEDIA_SCREENSHOT_EXTERNAL = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        getContentResolver().registerContentObserver(MEDIA_SCREENSHOT_EXTERNAL,true,contentObserver);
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
     * Reapplies the locale captured in onCreate, so a configuration change does not alter this
     * screen's language.
     */
    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    /**
     * Fetches rows from the org's service URL at
     * /FDEDMM010002SwineReceive/factoryCode/docDate/breederCode; a network failure and a JSON
     * error both dismiss the dialog and show the error1 alert.
     */
    public void loadData(String factoryCode, String docDate, String breederCode){
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120,TimeUnit.SECONDS)
                .readTimeout(100,TimeUnit.SECONDS).build();

        final Request request = new Request.Builder()
                .url(org.getServiceUrl()+"/FDEDMM010002SwineReceive/"+factoryCode+"/"+docDate+"/"+breederCode)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                FDEDMM23002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM23002Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null from Helper.body ends the callback without any UI work.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                // The callback arrives off the main thread, so parsing and list updates are posted
                // to the UI thread.
                FDEDMM23002Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject jResponse = new JSONObject(responseData);
                            JSONArray jArray = jResponse.getJSONArray("FDEDMM010002SwineReceiveResult");

                            Swine swine;
                            JSONObject json_data;

                            ListView listView = (ListView)findViewById(R.id.lv23002);
                            if(jArray.length() > 0){
                                for(int i=0;i < jArray.length();i++){
                                    json_data = jArray.getJSONObject(i);

                                    String documentDate = json_data.getString("DocumentDate");
                                    int quantity = json_data.getInt("SwineQty");
                                    double weight = json_data.getDouble("SwineWgh");
                                    String breederCode = json_data.getString("BreederCode");
                                    String breederNameEng = json_data.getString("BreederNameEng");
                                    String breederNameLoc = json_data.getString("BreederNameLoc");
                                    String sex = json_data.getString("SexFlag");
                                    String breederName = breederNameEng;

                                    // Only "en" picks the English breeder name; any other language
                                    // uses the local one.
                                    if(myLocale.getLanguage().equals("en")){
                                        breederName = breederNameEng;
                                    }else{
                                        breederName = breederNameLoc;
                                    }

                                    // Per-row average per head, e.g. 650.0 weight over 5 head
                                    // gives 130.0.
                                    double averageWeight = weight/quantity;

                                    swine = new Swine(Helper.formatDate(documentDate),quantity,weight,0.0,breederCode,breederNameEng,breederNameLoc,breederName,averageWeight,sex);

                                    swines.add(swine);
                                }

                                // String comparison of SexFlag puts rows with equal flags next to
                                // each other, in ascending flag order.
                                Collections.sort(swines, new Comparator<Swine>() {
                                    @Override
                                    public int compare(Swine swine1, Swine swine2) {
                                        return swine1.getSex().compareTo(swine2.getSex());
                                    }
                                });

                                listView.setAdapter(new FDEDMM23002Adapter(FDEDMM23002Activity.this,R.layout.lv23002_cell,swines,myLocale));
                            }

                            // Set regardless of row count, so R.id.empty shows when the list has
                            // no adapter or no items.
                            listView.setEmptyView(findViewById(R.id.empty));
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM23002Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Its single View parameter fits the signature Android uses for layout onClick handlers. It
     * opens FDEDMM23003Activity with the same org, docDate, program and swine this screen
     * received.
     */
    public void nextPage(View view){
        Intent intent = new Intent(this, FDEDMM23003Activity.class);
        intent.putExtra("org",org);
        intent.putExtra("docDate",docDate);
        intent.putExtra("program",program);
        intent.putExtra("swine",swine);
        startActivity(intent);
    }

    /**
     * Stores the toolbar and its title view in fields, hides the action bar's own title and shows
     * the menu name styled by Helper.setFontThai; it runs before loadData, so program must already
     * be read.
     */
    private void setToolbar(){
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai(this,mTitle,program.getMenuName());
    }
}
