/*
 * Shows expense totals for one org over a date range, one row per crop date. onCreate reads org,
 * program, the start and end dates and type from the intent extras, fills the header and toolbar,
 * then calls loadData. loadData fetches JSON in the background with OkHttp and hands the parsed
 * array to setAdapter on the UI thread. setAdapter groups items by crop date, sums their amounts
 * and lists the rows newest first. Tapping a row opens FDEDMM42002Activity for that date with the
 * same org, program and type, and screenshots taken while this screen is started are logged
 * through Helper.
 */
package midedor.oms_swine.activity;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM42001Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.ShrimpCost;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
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

public class FDEDMM42001Activity extends AppCompatActivity {

    private Toolbar mToolbar;
    /**
     * Locale read once in onCreate; it chooses the English or local names, drives the date formats
     * and is re-applied by settingLocale.
     */
    private Locale myLocale;
    /**
     * Shared between loadData and its network callbacks, which dismiss it from whichever thread
     * they run on.
     */
    private ProgressDialog progress;
    private Org org;
    private Menu program;
    /**
     * Period type from the extras: "M" selects month headers, "D" selects day formatting in the
     * list, and the value is sent both in the request URL and to the next screen.
     */
    private String type;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm42001);

        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        myLocale = conf.locale;

        // The extras must hold org, program and type; if org or type is absent, the dereferences
        // below throw NullPointerException.
        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        String startdate = bundle.getString("startDate");
        String enddate = bundle.getString("endDate");
        program = bundle.getParcelable("program");
        type = bundle.getString("type");

        TextView factoryTitle = findViewById(R.id.factoryTitle);
        factoryTitle.setText(org.getOrgName());

        TextView dateTitle = findViewById(R.id.dateTitle);
        // Only "M" gives month-style header strings; any other value is shown as day dates.
        if (type.equals("M")) {
            String start = Helper.getMonthString(myLocale.getLanguage(), startdate);
            String end = Helper.getMonthString(myLocale.getLanguage(), enddate);
            dateTitle.setText(getString(R.string.track_04) + " : " + start + " - " + end);
        } else {
            String start = Helper.getDateString(myLocale.getLanguage(), startdate);
            String end = Helper.getDateString(myLocale.getLanguage(), enddate);
            dateTitle.setText(getString(R.string.track_04) + " : " + start + " - " + end);
        }

        setToolbar();

        loadData(org.getOrgCode(), startdate, enddate);
    }

    /**
     * Registered in onStart and unregistered in onStop, so screenshots are noticed only while the
     * activity is started.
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
            // The content URI is resolved to a file path; only paths Helper recognises as
            // screenshots are logged, tagged with the menu code plus "_1" for this screen.
            if (Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(getApplicationContext(), uri))) {
                Helper.setLogScreenShot(FDEDMM42001Activity.this, program.getAuthenService(),
                        org.getOrgCode(), program.getMenuCode() + "_1");
            }
        }
    };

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

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    /**
     * Rewrites the application resources to the locale captured in onCreate, so a configuration
     * change keeps the language this screen started with.
     */
    public void settingLocale() {
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    @SuppressLint("ResourceType")
    public void loadData(String code, String startDate, String endDate) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // A new client is built for each load, with a 120 s connect timeout and a 100 s read
        // timeout.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        // Path layout is
        // serviceUrl/FDEDMM420001AquaExpense/{orgCode}/{startDate}/{endDate}/{type}, with the
        // dates passed exactly as they arrived in the extras.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM420001AquaExpense/" + code +
                        "/" + startDate +
                        "/" + endDate +
                        "/" + type)
                .build();

        // enqueue runs the callbacks on an OkHttp worker thread, which is why the alert and all
        // list work go through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM42001Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // When Helper.body yields null, the callback returns here, with no parsing, no
                // alert and no dismissal of the dialog in this code.
                final String myResponse = Helper.body(call, response, this);
                if (myResponse == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject jsonObject;
                            jsonObject = new JSONObject(myResponse);
                            // A missing result key or non-array value throws JSONException, which
                            // the catch below turns into an error alert.
                            JSONArray jsonArray = jsonObject.getJSONArray("FDEDMM420001AquaExpenseResult");
                            // The dialog stays up until the list has been built, because
                            // setAdapter runs before dismiss.
                            setAdapter(jsonArray);
                            progress.dismiss();

                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM42001Activity.this, getString(R.string.error1));
                        }

                    }
                });
            }
        });
    }

    /**
     * Builds one row per crop date. Example: items on date A with amounts 10 and 5 and one on date
     * B with amount 7 give two rows, A = 15 and B = 7, with A listed first when it is the later
     * date. An empty array only attaches the empty view.
     */
    public void setAdapter(JSONArray jsonArray) throws JSONException {
        ListView lv42001 = findViewById(R.id.lv42001);

        if (jsonArray.length() > 0) {
            final List<ShrimpCost> finalShrimpCost = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject aItem = jsonArray.getJSONObject(i);
                String chickCode = aItem.getString("ChickCode");
                Date date = Helper.formatDate(aItem.getString("CrpDate"));
                double weight = aItem.getDouble("FarmWgh");
                double amount = aItem.getDouble("ExpenseAmount");
                double std = aItem.getDouble("STDExpense");
                // The language code "en" picks the English chick name; every other language uses
                // the local name.
                String chickName = myLocale.getLanguage().equals("en") ? aItem.getString("ChickEngName") : aItem.getString("ChickLocName");
                ShrimpCost shrimpCost = new ShrimpCost(chickCode, date, chickName, amount, weight, std);
                finalShrimpCost.add(shrimpCost);
            }

            // One row per crop date, with the expense amounts summed
            Map<Date, List<ShrimpCost>> pin = finalShrimpCost.stream()
                    .collect(Collectors.groupingBy(ShrimpCost::getCrpDate));

            final ArrayList<ShrimpCost> shrimpCosts = new ArrayList<>();
            // Map keys come back in no defined order, so the rows are sorted afterwards.
            Set<Date> set = pin.keySet();
            for (Date dt : set) {
                List<ShrimpCost> costs = pin.get(dt);
                double sum = costs.stream().mapToDouble(t -> t.getExpenseAmount()).sum();
                // Farm weight is taken from the first item in the date group, not summed like the
                // amounts; the whole group is kept inside the row.
                ShrimpCost shrimpCost = new ShrimpCost(dt, sum, costs.get(0).getFarmWgh(), costs);
                shrimpCosts.add(shrimpCost);
            }

            Collections.sort(shrimpCosts, new Comparator<ShrimpCost>() {
                @Override
                public int compare(ShrimpCost o1, ShrimpCost o2) {
                    // Comparing o2 to o1 orders the crop dates newest first.
                    return o2.getCrpDate().compareTo(o1.getCrpDate());
                }
            });

            SimpleDateFormat df;
            // Exactly "D" uses the day format; every other type uses the month format.
            if (type.equals("D")) {
                df = Helper.getDateFormat(myLocale.getLanguage());
            } else {
                df = Helper.getMonthFormat(myLocale.getLanguage());
            }

            FDEDMM42001Adapter s42001Adapter = new FDEDMM42001Adapter(this, R.layout.lv42001_cell, shrimpCosts, myLocale, df);
            lv42001.setAdapter(s42001Adapter);
            lv42001.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position i indexes shrimpCosts, the same list given to the adapter.
                    ShrimpCost shrimpCost = shrimpCosts.get(i);
                    // The crop date is sent as a yyyyMMdd string, which the next screen passes on
                    // unchanged in its own request URL.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                    String date = dateFormat.format(shrimpCost.getCrpDate());
                    Intent i42001 = new Intent(FDEDMM42001Activity.this, FDEDMM42002Activity.class);
                    i42001.putExtra("org", org);
                    i42001.putExtra("program", program);
                    i42001.putExtra("startDate", date);
                    i42001.putExtra("type", type);
                    startActivity(i42001);
                }
            });

        } else {
            // The empty view is attached only when the array has no elements.
            View empty = findViewById(R.id.empty);
            lv42001.setEmptyView(empty);
        }
    }

    /**
     * Hides the default action bar title and shows the program's menu name in the custom toolbar
     * TextView, with Helper applying its font.
     */
    private void setToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = mToolbar.findViewById(R.id.toolbar_title);
        title.setText(program.getMenuName());
        Helper.setFontThai(FDEDMM42001Activity.this, title, program.getMenuName());
    }
}
