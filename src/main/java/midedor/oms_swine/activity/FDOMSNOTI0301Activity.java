/*
 * Shows the records returned for one organisation and date, each with an allow number and date, a
 * car licence, a house, a cause, and defect and receipt quantities, and opens a detail screen for
 * the tapped row. onCreate reads org, program, date, logisticUrl and refOrg from the intent, fills
 * the header and toolbar, then calls loadData. loadData fetches JSON asynchronously and hands the
 * array to setAdapter on the UI thread. logisticUrl and refOrg are only forwarded to
 * FDOMSNOTI0302Activity together with the selected ChickCause. A media observer active between
 * onStart and onStop logs screenshots under the menu code.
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
import midedor.oms_swine.adapter.FDOMSNOTI0301Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.ChickCause;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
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

public class FDOMSNOTI0301Activity extends AppCompatActivity {
    private Locale myLocale;
    private Org org;
    private Menu program;
    private String strDate;
    private String logisticUrl;
    private String refOrg;
    private ProgressDialog progress;

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdomsnoti0301);
        myLocale = getResources().getConfiguration().locale;

        // The launching intent must supply org and program, which are dereferenced here, in the
        // toolbar and in the screenshot observer.
        Bundle extras = getIntent().getExtras();
        org = extras.getParcelable("org");
        program = extras.getParcelable("program");
        strDate = extras.getString("startDate");
        logisticUrl = extras.getString("logisticUrl");
        refOrg = extras.getString("refOrg");

        TextView factoryTitle = findViewById(R.id.factoryTitle);
        TextView dateTitle = findViewById(R.id.dateTitle);
        factoryTitle.setText(org.getOrgName());
        // strDate is formatted for display according to the current language; the raw value is
        // what goes into the request path.
        dateTitle.setText(Helper.getDateString(myLocale.getLanguage(),strDate));

        setToolbar();

        loadData(org.getOrgCode(), strDate);
    }


    @Override
    protected void onStart() {
        super.onStart();
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(contentUri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * The Handler binds to the constructing thread, so change notifications are delivered on the
     * main thread.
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

        // Each media change is resolved to a file path; screenshot paths are logged with the org
        // code and the menu code plus "_1".
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            String filePath = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            if (Helper.isScreenshotPath(filePath)) {
                String idx = "_1";
                Helper.setLogScreenShot(FDOMSNOTI0301Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode()+idx);
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }


    /**
     * Sets both the JVM default locale and the application resources' locale back to the one
     * captured in onCreate, so default-locale formatting follows it after a configuration change
     * as well.
     */
    public void settingLocale() {
        Locale locale = myLocale;
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    /**
     * Shows a spinner and requests the service URL plus /FDOMSNOTI003Main/, orgCode, / and
     * startDate; org code X and date D give .../FDOMSNOTI003Main/X/D.
     */
    public void loadData(String orgCode, String startDate) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        final Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDOMSNOTI003Main/" + orgCode + "/" + startDate)
                .build();

        // The callbacks arrive on an OkHttp worker thread, and parsing and list building are
        // posted to the UI thread with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDOMSNOTI0301Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null body from Helper.body ends the callback here, before any parsing.
                final String myResponse = Helper.body(call, response, this);
                if (myResponse == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A missing FDOMSNOTI003MainResult array, a missing or non-numeric field,
                        // or an AllowDate that Helper.formatDate cannot parse all dismiss the
                        // spinner and show the same generic error alert.
                        try {
                            JSONObject reader = new JSONObject(myResponse);
                            JSONArray dataList = reader.getJSONArray("FDOMSNOTI003MainResult");
                            setAdapter(dataList);
                            progress.dismiss();
                        } catch (JSONException | ParseException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDOMSNOTI0301Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds one ChickCause per JSON object and binds them to lv_no_ti_0301; an empty array
     * instead shows the empty view and attaches no click handler.
     */
    public void setAdapter(JSONArray dataList) throws JSONException, ParseException {
        ListView listView = findViewById(R.id.lv_no_ti_0301);

        if (dataList.length() > 0) {
            ArrayList<ChickCause> objectList = new ArrayList<>();

            for (int i = 0; i < dataList.length(); i++) {
                JSONObject obj = dataList.getJSONObject(i);

                // Helper.formatDate turns the AllowDate text into a Date and may throw
                // ParseException, which aborts the whole list rather than skipping the row.
                Date allowDate = Helper.formatDate(obj.getString("AllowDate"));
                String allowNo = obj.getString("AllowNo");
                String orgCode = obj.getString("OrgCode");
                String carLicense = obj.getString("CarLicense");
                String houseCode = obj.getString("HouseCode");
                String houseEngName  = obj.getString("HouseEngName");
                String houseLocName  = obj.getString("HouseLocName");
                String czCode = obj.getString("CauseCode");
                String czEngName = obj.getString("CauseNameEng");
                String czLocName = obj.getString("CauseNameLoc");
                int qtyFail = obj.getInt("DefectQty");
                int qtyRec = obj.getInt("ReceiptQty");

                // houseEngName and czLocName are reused to hold the name for the current language:
                // English when the language code is "en", local otherwise. With any non-"en"
                // language, the local house and cause names are kept.
                houseEngName = myLocale.getLanguage().equals("en") ? houseEngName : houseLocName;
                czLocName = myLocale.getLanguage().equals("en") ? czEngName : czLocName;

                // Only the chosen-language house and cause names reach the model; the other
                // variants are dropped here.
                ChickCause objItem = new ChickCause(allowDate, allowNo, orgCode, carLicense, houseCode, houseEngName, czCode, czLocName, qtyFail, qtyRec);
                objectList.add(objItem);
            }

            FDOMSNOTI0301Adapter adapter = new FDOMSNOTI0301Adapter(this, R.layout.lvnoti03_01_cell, objectList, myLocale);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The clicked position indexes objectList directly, which matches because the
                    // list has no headers and no filtering.
                    ChickCause objItem = objectList.get(i);
                    // Forwards every extra this screen received, plus the selected row under the
                    // key objChickCause.
                    Intent intent = new Intent(FDOMSNOTI0301Activity.this, FDOMSNOTI0302Activity.class);
                    intent.putExtra("org", org);
                    intent.putExtra("program", program);
                    intent.putExtra("startDate", strDate);
                    intent.putExtra("logisticUrl", logisticUrl);
                    intent.putExtra("refOrg",refOrg);
                    intent.putExtra("objChickCause", objItem);
                    startActivity(intent);
                }
            });
        } else {
            View emptyView = findViewById(R.id.empty);
            listView.setEmptyView(emptyView);
        }
    }

    /**
     * Hides the default action bar title and shows the menu name in the toolbar's own TextView,
     * with Helper.setFontThai applied.
     */
    private void setToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = mToolbar.findViewById(R.id.toolbar_title);
        title.setText(program.getMenuName());
        Helper.setFontThai(this, title, program.getMenuName());
    }

}
