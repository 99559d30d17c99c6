/*
 * Shows a per-product stock aging summary for one organisation. onCreate reads the org and menu
 * passed in the intent, sets up the toolbar and title, and then calls loadData, which fetches
 * stock rows from the org's service URL on an OkHttp worker thread. The response is parsed on the
 * UI thread: grand totals of quantity and weight are shown, rows are merged into one Expire per
 * product code, and the merged list is sorted oldest aging first and bound to the list view.
 * Tapping a row opens FDEDMM07002Activity with the same org and menu plus the chosen Expire. While
 * the screen is started, a MediaStore observer logs screenshots tagged with the menu code plus
 * "_1".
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM07001Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Expire;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;

import java.io.IOException;
import java.util.ArrayList;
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

@SuppressWarnings("deprecation")
public class FDEDMM07001Activity extends AppCompatActivity {
    /**
     * Captured once in onCreate; it chooses English or local names during parsing and is reapplied
     * by settingLocale on configuration changes.
     */
    private Locale myLocale;
    private Org org;
    private Menu program;
    /**
     * Merged list with one entry per product, built in loadData; it backs the adapter, and the
     * tapped entry is passed on as the "expire" extra.
     */
    ArrayList<Expire> expires;
    private ListView list;
    /**
     * A new dialog is created by each loadData call and dismissed on parse success, parse failure
     * or network failure.
     */
    private ProgressDialog progress;
    /**
     * Watches the external images collection, but only the two-argument onChange does any work: it
     * resolves the changed URI to a file path and logs it when Helper reports a screenshot path.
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
            if (Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(FDEDMM07001Activity.this.getApplicationContext(), uri))) {
                // The "_1" suffix tags this list screen; the detail screen logs with "_2" for the
                // same menu code.
                Helper.setLogScreenShot(FDEDMM07001Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_1");
            }
        }
    };

    /**
     * The intent must carry "org" and "program" parcelables. Both are read before setToolbar and
     * loadData, because the toolbar title uses the menu name and the request URL uses the org's
     * service URL.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm07001);
        myLocale = getResources().getConfiguration().locale;

        Bundle extras = getIntent().getExtras();
        org = extras.getParcelable("org");
        program = extras.getParcelable("program");

        setToolbar();

        TextView factoryTitle = findViewById(R.id.factoryTitle);
        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName());

        // This is the only fetch; nothing in this class reloads the data later.
        loadData(org.getOrgCode());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri uriExternal = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Registered in onStart and removed in onStop, so screenshots are logged only while the
        // screen is started; passing true also reports changes to descendant URIs.
        this.getContentResolver().registerContentObserver(uriExternal, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.getContentResolver().unregisterContentObserver(contentObserver);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the locale captured at creation, so a system configuration change does not
        // switch the language of the application resources.
        settingLocale();
    }

    public void settingLocale() {
        Configuration configuration = new Configuration();
        // A fresh Configuration carrying only the stored locale is pushed into the
        // application-level resources, with null display metrics.
        configuration.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(configuration, null);
    }

    public void loadData(String orgCode) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        // Shown before the request so the user waits until one of the two callbacks dismisses it.
        progress.show();

        // A connection attempt may take up to 120 seconds and a read up to 100 seconds before
        // onFailure is called.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS).build();

        // The org code is appended as the last path segment after "/FDEDMM070001/".
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM070001/" + orgCode)
                .build();

        // enqueue returns at once and both callbacks run on an OkHttp worker thread, which is why
        // every view update goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Helper.body turns the response into a string; a null result ends the callback
                // here with no UI work.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                FDEDMM07001Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            // Rows are read from "FDEDMM070001Result". A missing key or a field of
                            // the wrong type throws JSONException, which is caught below and shown
                            // as an alert.
                            JSONArray array = json.getJSONArray("FDEDMM070001Result");
                            list = findViewById(R.id.lv07001);

                            // An empty array skips adapter setup, so the list shows only the empty
                            // view set further down.
                            if (array.length() > 0) {
                                ArrayList<Expire> temps = new ArrayList<Expire>();
                                JSONObject object = null;

                                // Grand totals are summed over every raw row before merging, so
                                // they equal the sum of the merged entries shown.
                                double wgh = 0.0D;
                                int qty = 0;
                                for (int i = 0; i < array.length(); i++) {
                                    object = array.getJSONObject(i);

                                    String professionCode = object.getString("ProductCode");
                                    String professionNameEng = object.getString("ProductNameEng");
                                    String professionNameLoc = object.getString("ProductNameLoc");
                                    int stockQty = object.getInt("StockQty");
                                    double stockWgh = object.getDouble("StockWgh");
                                    int aging = object.getInt("Aging");
                                    String agingCondition = object.getString("AgingCondition");
                                    int stdAging = object.getInt("StdAging");
                                    int warningAging = object.getInt("WarningAging");

                                    qty += stockQty;
                                    wgh += stockWgh;

                                    // A language code of "en" selects the English name; any other
                                    // locale gets the local name.
                                    String professionName = (myLocale.getLanguage().equals("en") ? professionNameEng : professionNameLoc);
                                    temps.add(new Expire(professionCode, professionNameEng, professionNameLoc, professionName, stockQty, stockWgh, aging, agingCondition, stdAging, warningAging));
                                }

                                TextView totalQuantityText = findViewById(R.id.totalQuantityText);
                                TextView totalWeightText = findViewById(R.id.totalWeightText);
                                totalQuantityText.setText(Helper.formatNumber(qty, myLocale));
                                totalWeightText.setText(Helper.formatNumber(wgh, myLocale));

                                // Sorting by product code puts all rows of one product next to
                                // each other, which the single-pass merge below relies on; without
                                // it, one product could produce several entries.
                                Collections.sort(temps, new Comparator<Expire>() {
                                    @Override
                                    public int compare(Expire lhs, Expire rhs) {
                                        return lhs.getProductCode().compareTo(rhs.getProductCode());
                                    }
                                });

                                // Sorted by product code, so rows of one product are adjacent and get summed into one entry
                                String tempCode = "";
                                // Holds the merged entry for the current product. It is rebuilt
                                // after each row, so it always reflects every row of that product
                                // seen so far.
                                Expire tempParentWarning = null;
                                double tempWgh = 0.0D;
                                int tempQty = 0;
                                int tempAging = 0;
                                boolean tempAgingCondition = false;
                                expires = new ArrayList<Expire>();
                                for (int i = 0; i < temps.size(); i++) {
                                    Expire temp = temps.get(i);

                                    // A change of code closes the previous group by appending its
                                    // merged entry, except at i == 0 where no group exists yet;
                                    // the running sums are then reset.
                                    if (!tempCode.equals(temp.getProductCode())) {
                                        if (i > 0) {
                                            expires.add(tempParentWarning);
                                        }

                                        tempWgh = 0.0D;
                                        tempQty = 0;
                                        tempAging = 0;
                                        tempAgingCondition = false;
                                    }

                                    // Example: rows A(qty 2, aging 5), A(qty 3, aging 9), B(qty 1,
                                    // aging 4). After the second A row the entry holds qty 5 and
                                    // aging 9; the switch to B appends it, and B starts again at
                                    // qty 1.
                                    tempQty += temp.getStockQty();
                                    tempWgh += temp.getStockWgh();

                                    // Keeps the largest aging in the group. A value of 0 marks a
                                    // fresh group, so the first row's aging is taken as it is.
                                    if (tempAging == 0) {
                                        tempAging = temp.getAging();
                                    } else if (temp.getAging() > tempAging) {
                                        tempAging = temp.getAging();
                                    }

                                    // The merged flag becomes true once any row of the product has
                                    // reached its StdAging, and it stays true for the rest of the
                                    // group.
                                    if (temp.getAging() >= temp.getStdAging())
                                        tempAgingCondition = true;

                                    // Rebuilt from the running totals after every row, so whatever
                                    // is appended at a code change or after the loop holds the
                                    // group's final values.
                                    tempParentWarning = new Expire(temp.getProductCode(), temp.getProductNameEng(), temp.getProductNameLoc(), temp.getProductName(), tempQty, tempWgh, tempAging, tempAgingCondition);
                                    tempCode = temp.getProductCode();
                                }

                                // Appends the last group, which no code change closes; this branch
                                // runs only when there is at least one row, so the entry is set.
                                expires.add(tempParentWarning);

                                // Sorts by aging in descending order so the oldest stock is listed
                                // first; with the example above, A (aging 9) comes before B (aging
                                // 4).
                                Collections.sort(expires, new Comparator<Expire>() {
                                    @Override
                                    public int compare(Expire lhs, Expire rhs) {
                                        return rhs.getAging() - lhs.getAging();
                                    }
                                });

                                FDEDMM07001Adapter adapter = new FDEDMM07001Adapter(FDEDMM07001Activity.this, R.layout.lv07001_cell, expires, myLocale);
                                list.setAdapter(adapter);
                                // Opens the detail screen with the same org and program plus the
                                // merged Expire; that screen uses its product code for the request
                                // and its product name for the title.
                                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Expire selected = (Expire) list.getAdapter().getItem(position);
                                        Intent intent = new Intent(FDEDMM07001Activity.this, FDEDMM07002Activity.class);
                                        intent.putExtra("org", org);
                                        intent.putExtra("expire", selected);
                                        intent.putExtra("program", program);
                                        FDEDMM07001Activity.this.startActivity(intent);
                                    }
                                });
                            }

                            // Set on every successful parse, so an empty result shows the empty
                            // view instead of a blank list.
                            View listEmpty = findViewById(R.id.empty);
                            list.setEmptyView(listEmpty);
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM07001Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Network or timeout failure: the dialog is dismissed and a generic error alert is
                // posted to the UI thread.
                progress.dismiss();
                e.printStackTrace();
                FDEDMM07001Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM07001Activity.this, getString(R.string.error1));
                    }
                });
            }
        });
    }

    /**
     * Replaces the action bar with the layout's toolbar, hides its default title and shows the
     * menu name in the custom title view through Helper.setFontThai; program must already be set.
     */
    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);

        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai(this, mTitle, program.getMenuName());
    }
}
