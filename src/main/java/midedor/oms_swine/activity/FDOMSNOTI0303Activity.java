/*
 * Lists the GPS points handed over by FDOMSNOTI0302Activity, one row per point. The "isSpeeed"
 * extra decides whether rows show speed or temperature. No network is used: onCreate reads the
 * extras and fills the header, then setAdapter builds the rows in the order received, which the
 * sender sorted by time.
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

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDOMSNOTI0303Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.ChickCause;
import midedor.oms_swine.model.DeliveryStatus;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Noti03;
import midedor.oms_swine.model.Org;

import java.util.ArrayList;
import java.util.Locale;

public class FDOMSNOTI0303Activity extends AppCompatActivity {
    private Org org;
    private Menu program;
    private String strDate;
    private String logisticUrl;
    private Locale myLocale;
    private String refOrg;
    private Toolbar mToolbar;
    private ProgressDialog progress;
    private ChickCause objChickCause;
    private ArrayList<DeliveryStatus> deliveries;
    /**
     * Defaults to false (temperature); the extra read in onCreate replaces it.
     */
    private boolean isSpeeed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdomsnoti0303);
        myLocale = getResources().getConfiguration().locale;

        Bundle extras = getIntent().getExtras();
        org = extras.getParcelable("org");
        program = extras.getParcelable("program");
        strDate = extras.getString("startDate");
        logisticUrl = extras.getString("logisticUrl");
        refOrg = extras.getString("refOrg");
        objChickCause = extras.getParcelable("objChickCause");
        // The list is used without a null check, so a missing "deliveries" extra makes setAdapter
        // throw on size().
        deliveries = extras.getParcelableArrayList("deliveries");
        isSpeeed = extras.getBoolean("isSpeeed");

        TextView factoryTitle = findViewById(R.id.factoryTitle);
        TextView dateTitle = findViewById(R.id.dateTitle);
        TextView txt01Title = findViewById(R.id.txt01Title);
        TextView txt01 = findViewById(R.id.txt01);
        TextView txt02 = findViewById(R.id.txt02);

        factoryTitle.setText(org.getOrgName());
        dateTitle.setText(Helper.getDateString(myLocale.getLanguage(), strDate));
        txt01.setText(getString(R.string.car_license) + " : " + objChickCause.getCarLicense());
        txt02.setText(objChickCause.getHouseName());
        // The header label follows the same flag that chooses the value shown in each row.
        if (isSpeeed) {
            txt01Title.setText(getString(R.string.fdomsnoti003_10));
        } else {
            txt01Title.setText(getString(R.string.fdomsnoti003_11));
        }

        setToolbar();
        setAdapter();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    /**
     * Reapplies the captured locale as default and to the application resources after a
     * configuration change.
     */
    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    /**
     * Each row is labelled with the point's stored time string and valued with the formatted speed
     * or temperature plus its unit string; a speed of 45 becomes the formatted 45 followed by the
     * unit.
     */
    public void setAdapter() {
        ArrayList<Noti03> dataList = new ArrayList<>();
        ListView lv = findViewById(R.id.lv_no_ti_0301);
        if (deliveries.size() > 0) {
            for (int i = 0; i < deliveries.size(); i++) {
                // The try wraps each point, so one failing point is logged and skipped while the
                // other rows are still built.
                try {
                    DeliveryStatus objDelivery = deliveries.get(i);
                    if (isSpeeed) {
                        Noti03 objNoti = new Noti03(objDelivery.getGpsLastDateStr(), Helper.formatNumber(objDelivery.getSpeed(), myLocale) + " " + getString(R.string.fdomsnoti003_07), "");
                        dataList.add(objNoti);
                    } else {
                        Noti03 objNoti = new Noti03(objDelivery.getGpsLastDateStr(), Helper.formatNumber(objDelivery.getTemp(), myLocale) + " " + getString(R.string.fdomsnoti003_08), "");
                        dataList.add(objNoti);
                    }
                }  catch (Exception e) {
                    e.printStackTrace();
                }
            }
            FDOMSNOTI0303Adapter adapter = new FDOMSNOTI0303Adapter(FDOMSNOTI0303Activity.this, R.layout.lvnoti03_03_cell, dataList, myLocale);
            lv.setAdapter(adapter);
        } else {
            // An empty list sets the empty view and no adapter is attached.
            lv.setEmptyView(findViewById(R.id.empty));
        }
    }

    private void setToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTitle = mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai(this, mTitle, program.getMenuName());
    }

    // Logs screenshots taken while this screen is shown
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
            // Only paths that Helper judges to be screenshots are logged, tagged with the menu
            // code plus "_1".
            if (Helper.isScreenshotPath(path)) {
                Helper.setLogScreenShot(FDOMSNOTI0303Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_1");
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Observed only between onStart and onStop, including child URIs of the external image
        // collection.
        getContentResolver().registerContentObserver(contentUri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }
}
