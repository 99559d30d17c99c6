/*
 * Lists stock transfer totals for an organisation over a date range, one row per document day, and
 * opens FDEDMM38002Activity for the chosen day. onCreate reads the org, program, start date and
 * end date from the intent, fills the header texts and calls loadData. loadData shows a spinner,
 * requests the records for the range, groups them by their yyyyMMdd day, sorts the groups newest
 * first and binds them to the list view. A screenshot observer registered between onStart and
 * onStop reports screenshots taken while the screen is visible.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import midedor.oms_swine.adapter.FDEDMM38001Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Transfer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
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

public class FDEDMM38001Activity extends AppCompatActivity {
    private Locale myLocale;
    private Org org;
    private Menu program;
    /**
     * Start and end dates exactly as received from the intent; they are shown in the header and
     * inserted as path segments in the request URL.
     */
    private String strDate;
    private String endDate;
    private ListView list;
    /**
     * Spinner shown for the duration of the request and dismissed when parsing ends or fails.
     */
    private ProgressDialog progress;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm38001);

        myLocale = getResources().getConfiguration().locale;

        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        program = bundle.getParcelable("program");
        strDate = bundle.getString("startDate");
        endDate = bundle.getString("endDate");

        setToolbar();

        TextView factoryTitle = findViewById(R.id.factoryTitle);
        factoryTitle.setText(org.getOrgName());

        TextView dateTitle = findViewById(R.id.dateTitle);
        // Both dates are formatted for the current language and joined with " - ".
        dateTitle.setText(Helper.getDateString(myLocale.getLanguage(), strDate) + " - " +
                Helper.getDateString(myLocale.getLanguage(), endDate));

        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();

        getContentResolver().unregisterContentObserver(contentObserver);
    }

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
            // Only paths judged to be screenshots are reported, tagged with the menu code plus
            // "_1".
            if (Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(getApplicationContext(), uri))) {
                Helper.setLogScreenShot(FDEDMM38001Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_1");
            }
        }

    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    /**
     * Reapplies the locale captured in onCreate after a configuration change; it updates only the
     * application resources and leaves Locale's default untouched.
     */
    public void settingLocale() {
        Configuration config = new Configuration();
        config.setLocale(myLocale);

        Resources res = getApplicationContext().getResources();
        res.updateConfiguration(config, null);
    }

    public void loadData() {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        // The URL is the service URL, then /FDEDMM380001Main/, the org code, the start date and
        // the end date, separated by slashes.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM380001Main/" + org.getOrgCode() + "/" + strDate + "/" + endDate)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM38001Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            // Records sit under the FDEDMM380001MainResult key; a missing key or a
                            // malformed body goes to the catch, which shows the generic error.
                            JSONArray result = json.getJSONArray("FDEDMM380001MainResult");

                            // Looked up before the length check, so the empty view can be attached
                            // even when no records arrive.
                            list = findViewById(R.id.lv38001);

                            if (result.length() > 0) {
                                List<Transfer> transferTemp = new ArrayList<Transfer>();
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject obj = result.getJSONObject(i);

                                    String plantCode = obj.getString("PlantCode");
                                    String stkDocType = obj.getString("StkDocType");
                                    // StockWgh is divided by 1000, so 2500 becomes 2.5.
                                    double stockWgh = obj.getDouble("StockWgh") / 1000;
                                    Date stkDocDate = Helper.formatDate(obj.getString("StkDocDate"));
                                    // The day string is the grouping key and, later, the date
                                    // handed to the detail screen.
                                    String stkDocDateStr = formatter.format(stkDocDate);

                                    Transfer transfer = new Transfer(plantCode, stkDocDate, stkDocType, stockWgh, stkDocDateStr);
                                    transferTemp.add(transfer);
                                }

                                // groupingBy gives the keys no particular order, hence the
                                // explicit sort below.
                                Map<String, List<Transfer>> dataMap = transferTemp.stream().collect(Collectors.groupingBy(Transfer::getStkDocDateStr));
                                ArrayList<Transfer> transfers = new ArrayList<Transfer>();

                                for (String stkDocDateStr : dataMap.keySet()) {
                                    List<Transfer> tempList = dataMap.get(stkDocDateStr);
                                    // The first record of each day stands for the group and holds
                                    // the full list of that day's records, itself included.
                                    Transfer tempTransfer = tempList.get(0);
                                    tempTransfer.setTransferList(tempList);

                                    transfers.add(tempTransfer);
                                }

                                Collections.sort(transfers, new Comparator<Transfer>() {
                                    public int compare(Transfer t1, Transfer t2) {
                                        // Comparing t2 to t1 sorts in descending order, so the
                                        // latest date comes first.
                                        return t2.getStkDocDate().compareTo(t1.getStkDocDate());
                                    }
                                });

                                FDEDMM38001Adapter adapter = new FDEDMM38001Adapter(FDEDMM38001Activity.this, R.layout.lv38001_cell, transfers, myLocale);

                                list.setAdapter(adapter);

                                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Only the selected group's day string is passed on, under
                                        // the key "strDate", together with the org and program.
                                        Transfer selectedItem = (Transfer) list.getAdapter().getItem(position);
                                        Intent intent = new Intent(FDEDMM38001Activity.this, FDEDMM38002Activity.class);
                                        intent.putExtra("org", org);
                                        intent.putExtra("program", program);
                                        intent.putExtra("strDate", selectedItem.getStkDocDateStr());
                                        startActivity(intent);
                                    }
                                });
                           }

                            // Set whether or not records arrived, so an empty result shows the
                            // R.id.empty view instead of a blank list.
                            View empty = findViewById(R.id.empty);
                            list.setEmptyView(empty);

                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            Helper.alert(FDEDMM38001Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolTitle = toolbar.findViewById(R.id.toolbar_title);
        // The toolbar shows the menu name, while the factoryTitle header shows the organisation
        // name.
        toolTitle.setText(program.getMenuName());

        Helper.setFontThai(this, toolTitle, program.getMenuName());
    }

}
