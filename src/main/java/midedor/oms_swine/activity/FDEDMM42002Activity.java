/*
 * Shows expense details for one crop date or month, reached from FDEDMM42001Activity with that
 * date as a yyyyMMdd startDate. onCreate reads the extras, sets the header and toolbar, and
 * loadData fetches JSON with OkHttp in the background, passing the parsed array to setAdapter on
 * the UI thread. setAdapter turns the flat items into one entry per farm/house key, each holding
 * per-chick-code totals. While the activity is started, screenshots of external images are logged
 * through Helper with this screen's own suffix.
 */
package midedor.oms_swine.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM42002Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.ShrimpCost;

import java.io.IOException;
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

public class FDEDMM42002Activity extends AppCompatActivity {

    private Toolbar mToolbar;
    private Locale myLocale;
    /**
     * Created in loadData and dismissed by the network callbacks, on either the worker or the UI
     * thread.
     */
    private ProgressDialog progress;
    private Org org;
    private Menu program;
    /**
     * Period type from the previous screen: it chooses the header format and is sent as the last
     * URL segment.
     */
    private String type;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm42002);

        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        myLocale = conf.locale;

        // Requires org, program, startDate and type in the extras; a missing org or type makes the
        // calls below throw NullPointerException.
        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        program = bundle.getParcelable("program");
        String startDate = bundle.getString("startDate");
        type = bundle.getString("type");

        TextView factoryTitle = findViewById(R.id.factoryTitle);
        factoryTitle.setText(org.getOrgName());

        TextView dateTitle = findViewById(R.id.dateTitle);
        // A single date is shown, as a month when type is "M" and as a day otherwise.
        if (type.equals("M")) {
            String start = Helper.getMonthString(myLocale.getLanguage(), startDate);
            dateTitle.setText(getString(R.string.track_04) + " : " + start);
        } else {
            String start = Helper.getDateString(myLocale.getLanguage(), startDate);
            dateTitle.setText(getString(R.string.track_04) + " : " + start);
        }

        setToolbar();

        loadData(org.getOrgCode(), startDate);
    }

    /**
     * Active only between onStart and onStop, when it is registered on the external images URI.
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
            // Screenshot logs from this screen carry the menu code plus "_2", which sets them
            // apart from the summary screen's "_1".
            if (Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(getApplicationContext(), uri))) {
                Helper.setLogScreenShot(FDEDMM42002Activity.this, program.getAuthenService(),
                        org.getOrgCode(), program.getMenuCode() + "_2");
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
     * Forces the application resources back to the locale captured in onCreate after any
     * configuration change.
     */
    public void settingLocale() {
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    @SuppressLint("ResourceType")
    public void loadData(String code, String startDate) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        // Path layout is serviceUrl/FDEDMM420002AquaExpense/{orgCode}/{startDate}/{type}, with no
        // end date, unlike the summary request.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM420002AquaExpense/" + code +
                        "/" + startDate +
                        "/" + type)
                .build();

        // Callbacks arrive on an OkHttp worker thread, so JSON handling and list setup are posted
        // to the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM42002Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null body makes the callback return at once, without touching the dialog or
                // the list.
                final String myResponse = Helper.body(call, response, this);
                if (myResponse == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject jsonObject;
                            jsonObject = new JSONObject(myResponse);
                            JSONArray jsonArray = jsonObject.getJSONArray("FDEDMM420002AquaExpenseResult");
                            // setAdapter runs before the dialog is dismissed, so the spinner
                            // covers the grouping work.
                            setAdapter(jsonArray);
                            progress.dismiss();

                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM42002Activity.this, getString(R.string.error1));
                        }

                    }
                });
            }
        });
    }

    /**
     * Produces one entry per farm/house key holding per-chick-code totals; both levels are sorted
     * by key. If the array is empty, only the empty view is attached.
     */
    public void setAdapter(JSONArray jsonArray) throws JSONException {
        ListView lv42002 = findViewById(R.id.lv42002);
        if (jsonArray.length() > 0) {
            List<ShrimpCost> shrimps = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject aItem = jsonArray.getJSONObject(i);
                String chickCode = aItem.getString("ChickCode");
                Date date = Helper.formatDate(aItem.getString("CrpDate"));
                double weight = aItem.getDouble("FarmWgh");
                double amount = aItem.getDouble("ExpenseAmount");
                double std = aItem.getDouble("STDExpense");
                String farmCode = aItem.getString("FarmCode");
                String houseCode = aItem.getString("HouseCode");
                String chickName, farmName;
                // "en" selects the English chick and farm names; any other language uses both
                // local names.
                if (myLocale.getLanguage().equals("en")) {
                    chickName = aItem.getString("ChickEngName");
                    farmName = aItem.getString("FarmEngName");
                } else {
                    chickName = aItem.getString("ChickLocName");
                    farmName = aItem.getString("FarmLocName");
                }
                ShrimpCost shrimpCost = new ShrimpCost(chickCode, date, chickName, amount, weight, std, farmCode, farmName, houseCode);
                shrimps.add(shrimpCost);
            }

            // Group by farm/house, then sum amounts and weights per chick code within each group
            Map<String, List<ShrimpCost>> pin = shrimps.stream()
                    .collect(Collectors.groupingBy(ShrimpCost::getFarmHouse));

            final ArrayList<ShrimpCost> finalShrimpCost = new ArrayList<>();
            Set<String> set = pin.keySet();
            // Each key groups all items sharing a farm/house value, whatever their chick code.
            for (String dt : set) {
                List<ShrimpCost> costs = pin.get(dt);
                // Inside one farm/house, items are split again by chick code so that repeated
                // codes are merged.
                Map<String, List<ShrimpCost>> map = costs.stream()
                        .collect(Collectors.groupingBy(ShrimpCost::getChickCode));

                List<ShrimpCost> chidCode = new ArrayList<>();
                Set<String> keyMap = map.keySet();

                for (String str : keyMap) {
                    List<ShrimpCost> lists = map.get(str);
                    // Example: two items with chick code C, amounts 3 and 4 and weights 100 and
                    // 50, become one item with amount 7 and weight 150.
                    double sum = lists.stream().mapToDouble(t -> t.getExpenseAmount()).sum();
                    double wgh = lists.stream().mapToDouble(t -> t.getFarmWgh()).sum();
                    // The first item of each chick group is changed in place to hold the totals;
                    // its date, name and STDExpense stay as they were and stand for the whole
                    // group.
                    ShrimpCost s = lists.get(0);
                    s.setExpenseAmount(sum);
                    s.setFarmWgh(wgh);
                    chidCode.add(s);
                }

                // Within a farm/house, chick entries are listed in ascending chick-code string
                // order.
                Collections.sort(chidCode, new Comparator<ShrimpCost>() {
                    @Override
                    public int compare(ShrimpCost o1, ShrimpCost o2) {
                        return o1.getChickCode().compareTo(o2.getChickCode());
                    }
                });

                // Farm code, farm name and house code for the entry come from the group's first
                // item.
                ShrimpCost shrimp = costs.get(0);
                // Sum of the per-chick totals, which equals the sum of all FarmWgh values in the
                // group; for example, 150 + 80 gives 230.
                double groupWgh = chidCode.stream().mapToDouble(t -> t.getFarmWgh()).sum();
                ShrimpCost shrimpCost = new ShrimpCost(groupWgh, chidCode, shrimp.getFarmCode(), shrimp.getFarmName(), shrimp.getHouseCode());
                finalShrimpCost.add(shrimpCost);
            }

            // Entries are ordered by their farm/house key using plain string comparison,
            // ascending.
            Collections.sort(finalShrimpCost, new Comparator<ShrimpCost>() {
                @Override
                public int compare(ShrimpCost o1, ShrimpCost o2) {
                    return o1.getFarmHouse().compareTo(o2.getFarmHouse());
                }
            });

            // The adapter gets the sorted list; this screen sets no item click handler.
            FDEDMM42002Adapter fdedmm42002Adapter = new FDEDMM42002Adapter(this, R.layout.lv42003_cell, finalShrimpCost, myLocale);
            lv42002.setAdapter(fdedmm42002Adapter);

        } else {
            // The empty view is attached only when the response array has no elements.
            View empty = findViewById(R.id.empty);
            lv42002.setEmptyView(empty);
        }
    }

    /**
     * Hides the default action bar title and puts the program's menu name in the custom toolbar
     * title, with Helper setting its font.
     */
    private void setToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = mToolbar.findViewById(R.id.toolbar_title);
        title.setText(program.getMenuName());
        Helper.setFontThai(FDEDMM42002Activity.this, title, program.getMenuName());
    }
}
