/*
 * Shows the lock-level breakdown for the room and zone picked on the summary screen. onCreate
 * reads the org, menu and selected WarehouseUtil from the intent and requests the matching records
 * over HTTP. On the UI thread it turns the JSON array into WarehouseUtil rows sorted by lock
 * number and shows them with the summary screen's adapter. Tapping a row opens FDEDMM49003Activity
 * with that row plus the same org and menu, and while the screen is started screenshots are logged
 * under the menu code with a _2 suffix.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM49001Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.WarehouseUtil;

import java.io.IOException;
import java.text.ParseException;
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

public class FDEDMM49002Activity extends AppCompatActivity {

    protected Typeface font;
    private Locale myLocale;
    private Org org;
    private Menu program;
    private ProgressDialog progress;
    /**
     * Record chosen on the previous screen; its room and zone select which rows loadData requests.
     */
    private WarehouseUtil warehouseUtil;

    /**
     * Active only between onStart and onStop, so screenshots are logged only while this screen is
     * started.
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

            // The changed URI is resolved to a file path so the path check can decide whether it
            // is a screenshot.
            String uriReal = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            boolean isScreenshot = Helper.isScreenshotPath(uriReal);

            if(isScreenshot)
            {
                Helper.setLogScreenShot(FDEDMM49002Activity.this,program.getAuthenService(),org.getOrgCode(),program.getMenuCode()+"_2");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm49002);

        font = Typeface.createFromAsset(getAssets(), "fonts/PSL244pro.otf");

        this.myLocale = getResources().getConfiguration().locale;

        // The extras org, program and objWarehouse must all be present; loadData reads
        // warehouseUtil to build its URL, so a missing one fails there.
        Bundle param = getIntent().getExtras();
        org = param.getParcelable("org");
        program = param.getParcelable("program");
        warehouseUtil = param.getParcelable("objWarehouse");

        TextView text_facname = (TextView) findViewById(R.id.factoryTitle);
        text_facname.setText(org.getOrgName());
        Helper.setFontThai(FDEDMM49002Activity.this, text_facname, org.getOrgName(), R.dimen.text_5);

        setToolbar();
        // The request starts after the layout and toolbar are in place because setAdapter looks up
        // the list view by id.
        loadData(org.getOrgCode());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(uri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the locale from onCreate so formatting does not follow a changed system
        // language.
        settingLocale();
    }

    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    private void setToolbar() {
        Toolbar mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mTopToolbar);
        // The default title is hidden so the custom title view can show the menu name in the Thai
        // font.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = (TextView) mTopToolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(program.getMenuName());
        Helper.setFontThai(FDEDMM49002Activity.this, toolbarTitle, program.getMenuName());
    }

    public void loadData(String orgCode) {

        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // A new client is built for each request, with 120 s connect and 100 s read timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS).build();

        // Room and zone are added as two more path segments after the org code, e.g.
        // base/FDEDMM490002AquaWHUtilize/ORG1/R01/Z1.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM490002AquaWHUtilize/" + orgCode + "/" + warehouseUtil.getRoom() + "/" + warehouseUtil.getZone())
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM49002Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // A null result from Helper.body ends the callback without parsing.
                final String jsonMain = Helper.body(call, response, this);
                if (jsonMain == null) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jobj = new JSONObject(jsonMain);
                            // The array must sit under FDEDMM490002AquaWHUtilizeResult; a missing
                            // key or malformed element throws JSONException, and the catch shows
                            // the generic error.
                            JSONArray jarray = jobj.getJSONArray("FDEDMM490002AquaWHUtilizeResult");
                            setAdapter(jarray);
                            progress.dismiss();
                        } catch (JSONException | ParseException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM49002Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds one record per element and lists them; unlike the summary screen it computes no
     * totals or chart, and an empty array only attaches the empty view.
     */
    public void setAdapter(JSONArray jsonArr) throws JSONException, ParseException {

        final ListView lv = (ListView) findViewById(R.id.lv49002);

        if (jsonArr.length() > 0) {
            ArrayList<WarehouseUtil> warehouseUtils = new ArrayList<>();
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject joResult = jsonArr.getJSONObject(i);

                // Every element needs LockNo, PalletCapacity, Room, StockQty and Zone; getString
                // or getInt throws JSONException when one is missing or of the wrong type.
                String LockNo = joResult.getString("LockNo");
                int PalletCapacity = joResult.getInt("PalletCapacity");
                String Room = joResult.getString("Room");
                int StockQty = joResult.getInt("StockQty");
                String Zone = joResult.getString("Zone");

                // LockNo fills the first string field; the third string is left empty.
                warehouseUtils.add(new WarehouseUtil(LockNo, PalletCapacity, "", Room, StockQty, Zone));
            }

            // A lexicographic sort on LockNo, so L10 comes before L2 and uppercase sorts before
            // lowercase; the click listener indexes this same sorted list.
            Collections.sort(warehouseUtils, new Comparator<WarehouseUtil>() {
                @Override
                public int compare(WarehouseUtil lhs, WarehouseUtil rhs) {
                    return lhs.getLockNo().compareTo(rhs.getLockNo());
                }
            });

            // Reuses the summary screen's adapter and row layout, passing 2 as the last argument
            // where the summary screen passes 1.
            lv.setAdapter(new FDEDMM49001Adapter(this, R.layout.lv49001_cell, warehouseUtils, myLocale, 2));
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    WarehouseUtil wh = warehouseUtils.get(position);

                    // The chosen lock record is sent as objWarehouse together with org and
                    // program, the same keys this screen reads in onCreate.
                    Intent intent = new Intent(FDEDMM49002Activity.this, FDEDMM49003Activity.class);
                    intent.putExtra("org", org);
                    intent.putExtra("program", program);
                    intent.putExtra("objWarehouse", wh);
                    startActivity(intent);
                }
            });
        } else {
            lv.setEmptyView(findViewById(R.id.empty));
        }
    }

}
