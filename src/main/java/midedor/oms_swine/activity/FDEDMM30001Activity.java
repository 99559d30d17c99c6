/*
 * Lists the plan and actual weights per routing area and product group for one org. The org and
 * the menu entry come in as intent extras. onCreate sets the header and the toolbar, then loadData
 * fetches rows for the org code, builds OrderShrimp items, sorts them by product group code and
 * binds them to an FDEDMM30001Adapter. Pulling to refresh runs loadData again, and every run ends
 * by hiding both the dialog and the refresh spinner. Screenshots taken while the screen is visible
 * are logged with the menu code suffixed "_1".
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM30001Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.OrderShrimp;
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

public class FDEDMM30001Activity extends AppCompatActivity{

    private Org org;
    private Menu program;
    private ProgressDialog progress;
    /**
     * Drives pull-to-refresh. Its spinner is turned off by every completion path of loadData.
     */
    private SwipeRefreshLayout swipeContainer;
    private Locale myLocale;
    /**
     * When this extra is true, onCreate skips reading org and program from the bundle.
     */
    private boolean isNoti = false;
    /**
     * Active only between onStart and onStop. When a changed media item resolves to a screenshot
     * path, it logs the program's authentication service, the org code and the menu code plus
     * "_1".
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
            if(Helper.isScreenshotPath(path)){
                Helper.setLogScreenShot(FDEDMM30001Activity.this,program.getAuthenService(),org.getOrgCode(),program.getMenuCode()+"_1");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm30001);

        myLocale = getResources().getConfiguration().locale;

        //getData
        Bundle bundle = getIntent().getExtras();
        // Bundle.getBoolean returns false when the key is absent, so a launch without the flag
        // reads org and program normally.
        isNoti = bundle.getBoolean("isNoti");
        if(!isNoti){
            org = bundle.getParcelable("org");
            program = bundle.getParcelable("program");
        }

        TextView factoryName = (TextView)findViewById(R.id.factoryTitle);

        factoryName.setText(org.getOrgName());
        Helper.setFontThai(this,factoryName,org.getOrgName());

        setToolbar();

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // The first load runs directly. Later loads come only from the refresh listener registered
        // just below.
        loadData();
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

    }

    private void setToolbar() {
        /************************ Custom ToolBar ************************/
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(program.getMenuName());
        Helper.setFontThai(this,title,program.getMenuName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri contentUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(contentUri,true,contentObserver);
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

    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);

    }


    /**
     * Each call creates a new dialog, stored in progress, and a new client. The request path is
     * just the org code under FDEDMM300001.
     */
    public void loadData(){
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout (100, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(org.getServiceUrl() +"/FDEDMM300001/" + org.getOrgCode())
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Dismisses the dialog and then, on the UI thread, stops the pull-to-refresh
                // spinner before alerting.
                progress.dismiss();
                e.printStackTrace();

                FDEDMM30001Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                        Helper.alert(FDEDMM30001Activity.this,getString(R.string.error1));

                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A null body returns before any UI work, so the dismissal and the refresh reset
                // below are not reached.
                final String myResponse = Helper.body(call, response, this);
                if (myResponse == null) {
                    return;
                }

                FDEDMM30001Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(myResponse);
                            JSONArray jary = jsonObject.getJSONArray("FDEDMM300001Result");

                            // The list is looked up again on each response rather than being kept
                            // in a field.
                            ListView list =  (ListView)findViewById(R.id.lv30001);
                            if(jary.length()>0){

                                ArrayList<OrderShrimp> orderShrimpArrayList = new ArrayList<>();
                                Double actualWgh,planWeight;
                                String areaNameEng,areaNameLoc,areaName,productGroup,productGroupNameEng,productGroupNameLoc,
                                        productGroupName,routingArea;



                                for(int i=0;i<jary.length();i++){

                                    jsonObject = jary.getJSONObject(i);

                                    actualWgh = jsonObject.getDouble("ActualWeight");
                                    areaNameEng = jsonObject.getString("AreaNameEng");
                                    areaNameLoc = jsonObject.getString("AreaNameLoc");
                                    planWeight = jsonObject.getDouble("PlanWeight");
                                    productGroup = jsonObject.getString("ProductGroup");
                                    productGroupNameEng = jsonObject.getString("ProductGroupNameEng");
                                    productGroupNameLoc = jsonObject.getString("ProductGroupNameLoc");
                                    routingArea = jsonObject.getString("RoutingArea");

                                    // Only English picks the English names. Thai and every other
                                    // language use the local names, which is the reverse of the
                                    // test in the sales screen above, where only "th" picks the
                                    // local names.
                                    if(myLocale.getLanguage().equals("en")){
                                        areaName = areaNameEng;
                                        productGroupName = productGroupNameEng;
                                    }else{
                                        areaName = areaNameLoc;
                                        productGroupName = productGroupNameLoc;
                                    }

                                    OrderShrimp orderShrimp = new OrderShrimp(actualWgh,routingArea,areaNameEng,areaNameLoc,areaName,planWeight,productGroup,productGroupNameEng,productGroupNameLoc,productGroupName);
                                    orderShrimpArrayList.add(orderShrimp);
                                }


                                // Orders rows by the product group code with String.compareTo,
                                // which is character by character, so "B10" sorts before "B2".
                                // Collections.sort is stable, so rows in the same group keep the
                                // server's order.
                                Collections.sort(orderShrimpArrayList, new Comparator<OrderShrimp>() {
                                    @Override
                                    public int compare(OrderShrimp s1, OrderShrimp s2) {
                                        return s1.getProductGroup().compareTo(s2.getProductGroup());//sort by Alphabetical Order
                                    }
                                });

                                FDEDMM30001Adapter adapter = new FDEDMM30001Adapter(FDEDMM30001Activity.this, R.layout.lv30001_cell, orderShrimpArrayList, myLocale);
                                list.setAdapter(adapter);
                            }else{
                                // Clearing the adapter removes rows left over from an earlier
                                // refresh, so the empty view shows when the server now returns
                                // nothing.
                                list.setAdapter(null);
                            }
                            list.setEmptyView(findViewById(R.id.empty));
                            progress.dismiss();
                            // The swipe spinner is cleared on every response and failure.
                            swipeContainer.setRefreshing(false);
                        } catch (JSONException e) {
                            // Parse errors end the same way as success, with both spinners
                            // stopped, and then show the generic error.
                            progress.dismiss();
                            swipeContainer.setRefreshing(false);

                            e.printStackTrace();
                            Helper.alert(FDEDMM30001Activity.this,getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }


}
