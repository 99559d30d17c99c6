/*
 * Shows the utilization rows for one warehouse location as a list. onCreate reads the org, program
 * and warehouse location from the intent extras and sets the titles. It then calls loadData, which
 * requests that location's rows over HTTP using its room, zone and lock number. The response is
 * parsed on the UI thread and handed to setAdapter, which fills the list sorted by lock number.
 * While the activity is started, a content observer on the shared image store logs detected
 * screenshots against the org and menu code, and the locale read at creation is reapplied on every
 * configuration change.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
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

public class FDEDMM49003Activity extends AppCompatActivity {
    private Org org;
    private Menu program;
    protected Typeface font;
    /**
     * Locale captured from the resources in onCreate; settingLocale reapplies it and setAdapter
     * passes it to the list adapter.
     */
    private Locale myLocale;
    /**
     * Location read from the objWarehouse extra; its room, zone and lock number form the tail of
     * the request path.
     */
    private WarehouseUtil warehouseUtil;
    /**
     * Created anew by each loadData call and dismissed by the network callbacks, so a second call
     * replaces the reference to the first dialog.
     */
    private ProgressDialog progress;
    /**
     * Watches the external image store; it is registered in onStart and unregistered in onStop, so
     * screenshots are only noticed while the activity is started.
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
            // Resolves the changed URI to a file path and logs only when Helper judges that path a
            // screenshot; the menu code is sent with a "_2" suffix.
            if(Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(getApplicationContext(), uri))){
                Helper.setLogScreenShot(FDEDMM49003Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode()+"_2");
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm49003);
        font = Typeface.createFromAsset(getAssets(), "fonts/PSL244pro.otf");
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        myLocale = configuration.locale;

        // The org, program and objWarehouse extras must all be present, since the later calls
        // dereference them without null checks.
        Bundle extras = getIntent().getExtras();
        org = extras.getParcelable("org");
        program = extras.getParcelable("program");
        warehouseUtil = extras.getParcelable("objWarehouse");

        TextView factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName(),R.dimen.text_5);



        setToolbar();
        // Passes the org code from the extra; the location parts of the request come from
        // warehouseUtil inside loadData.
        loadData(org.getOrgCode());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri externalContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // notifyForDescendants is true, so changes to any item under the image collection, not
        // only the collection URI itself, reach onChange.
        getContentResolver().registerContentObserver(externalContentUri,true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the creation-time locale so that a configuration change does not switch the
        // app's resources to another language.
        settingLocale();
    }

    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden so that only the custom toolbar_title view shows the menu
        // name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(program.getMenuName());

        Helper.setFontThai(this, toolbarTitle, program.getMenuName());
    }

    public void loadData(final String org_code){
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // Connect timeout is two minutes and read timeout 100 seconds; a timeout arrives in
        // onFailure like any other IO error.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .readTimeout(100,TimeUnit.SECONDS)
                .build();

        Request request;
            // The path is the service URL, the endpoint name, then org code, room, zone and lock
            // number joined by "/", e.g. org "A", room "R1", zone "Z", lock "L3" gives
            // ".../FDEDMM490003AquaWHUtilize/A/R1/Z/L3".
            request = new Request.Builder()
                    .url(org.getServiceUrl() +"/FDEDMM490003AquaWHUtilize/"+org_code+"/"+warehouseUtil.getRoom()+"/"+warehouseUtil.getZone()+"/"+warehouseUtil.getLockNo())
                    .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp runs this callback on a background thread, so the alert is posted to the
                // UI thread while the dialog is dismissed directly.
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM49003Activity.this,getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // A null body ends the callback here without touching the list or the dialog.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                // Parsing and setAdapter run on the UI thread because setAdapter touches views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The rows sit in the FDEDMM490003AquaWHUtilizeResult array of the
                            // top-level object; a missing key throws JSONException and leads to
                            // the error alert.
                            JSONArray FDEDMMService = new JSONObject(responseData).getJSONArray("FDEDMM490003AquaWHUtilizeResult");
                            setAdapter(FDEDMMService);
                            progress.dismiss();
                        } catch (JSONException | ParseException e) {
                            progress.dismiss();
                            e.printStackTrace();

                            Helper.alert(FDEDMM49003Activity.this,getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Each row needs all six keys, with LockNo, PalletNo, Room and Zone read as strings and
     * PalletCapacity and StockQty as ints; any miss throws to loadData's catch before the adapter
     * is set.
     */
    public void setAdapter(JSONArray data) throws JSONException, ParseException {
        ListView listView = findViewById(R.id.lv49003);
        if (data.length() > 0) {
            ArrayList<WarehouseUtil> warehouses = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject stock = data.getJSONObject(i);
                String lockNo = stock.getString("LockNo");
                int PalletCapacity = stock.getInt("PalletCapacity");
                String palletNo = stock.getString("PalletNo");
                String room = stock.getString("Room");
                int stockQty = stock.getInt("StockQty");
                String zone = stock.getString("Zone");
                warehouses.add(new WarehouseUtil(lockNo,PalletCapacity,palletNo,room,stockQty,zone));
            }

            // Lock numbers are compared as strings, so "10" sorts before "9".
            Collections.sort(warehouses, new Comparator<WarehouseUtil>() {
                @Override
                public int compare(final WarehouseUtil o1, final WarehouseUtil o2) {
                    return o1.getLockNo().compareTo(o2.getLockNo());
                }
            });

            listView.setAdapter(new FDEDMM49001Adapter(this, R.layout.lv49003_cell, warehouses, myLocale,3));
        } else {
            // With no rows, no adapter is set and the empty view is shown in place of the list.
            listView.setEmptyView(findViewById(R.id.empty));
        }
    }
}
