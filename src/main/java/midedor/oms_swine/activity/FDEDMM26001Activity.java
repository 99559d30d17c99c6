/*
 * Shows one organisation's report for a start and end date as two tabs, each holding its own
 * FDEDMM260011Fragment. onCreate reads the org, program, dates and type from the intent extras,
 * fills the factory, date and toolbar titles, then builds the pager. The two fragments differ only
 * in the "reportType" argument they get, "RM" or "FARM". The screenshot observer is registered in
 * onStart and removed in onStop. The public getters hand the extras read in onCreate to any code
 * that holds this activity.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.CustomViewPager;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.custom.ViewPagerAdapter;
import midedor.oms_swine.fragments.FDEDMM260011Fragment;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;

import java.util.Locale;

public class FDEDMM26001Activity extends AppCompatActivity {
    private Org org;
    private String type;
    private Menu program;
    private String startDate;
    private String endDate;
    private Locale myLocale;
    private ProgressDialog progress;
    private CustomViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fdedmm26001);
        // The locale is read once here; settingLocale puts back this same value after every
        // configuration change, so a later system language switch does not change it on this
        // screen.
        myLocale = getResources().getConfiguration().locale;

        Bundle bundle = getIntent().getExtras();
        // The extras must carry org, program and type: each is dereferenced below with no null
        // check, so a missing one makes onCreate throw.
        org = bundle.getParcelable("org");
        startDate = bundle.getString("startDate");
        endDate = bundle.getString("endDate");
        program = bundle.getParcelable("program");
        type = bundle.getString("type");

        TextView factoryTitleView = (TextView) findViewById(R.id.factoryTitle);
        TextView dateTitleView = (TextView) findViewById(R.id.dateTitle);

        factoryTitleView.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitleView, org.getOrgName());

        // Only an exact "M" formats both dates as months; any other value, including null-safe
        // strings like "D", formats them as full dates.
        if (type.equals("M")) {
            String startMonth = Helper.getMonthString(myLocale.getLanguage(), startDate);
            String endMonth = Helper.getMonthString(myLocale.getLanguage(), endDate);
            dateTitleView.setText(getString(R.string.track_04) + " : " + startMonth + " - " + endMonth);
        } else {
            String startDateNew = Helper.getDateString(myLocale.getLanguage(), startDate);
            String endDateNew = Helper.getDateString(myLocale.getLanguage(), endDate);
            dateTitleView.setText(getString(R.string.track_04) + " : " + startDateNew + " - " + endDateNew);
        }

        setToolbar();

        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        viewPager.setPagingEnabled(false);
        setupViewPager(viewPager);
    }

    private void setupViewPager(CustomViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Both tabs use the same fragment class and are told apart only by reportType; the tab
        // order follows the addFragment order, so "RM" is the first tab and "FARM" the second.
        FDEDMM260011Fragment dedmm26001Fragment = new FDEDMM260011Fragment();
        FDEDMM260011Fragment dedmm26001Fragment2 = new FDEDMM260011Fragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("reportType", "RM");
        dedmm26001Fragment.setArguments(bundle1);
        Bundle bundle2 = new Bundle();
        bundle2.putString("reportType", "FARM");
        dedmm26001Fragment2.setArguments(bundle2);
        adapter.addFragment(dedmm26001Fragment, getString(R.string.rawmat_type));
        adapter.addFragment(dedmm26001Fragment2, getString(R.string.farm_type));
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // setupWithViewPager builds the tabs from the adapter's page titles, so it has to run
        // after setAdapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    // Logs screenshots taken while this screen is visible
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
            if (Helper.isScreenshotPath(path)) {
                // The "_1" suffix tags this screen in the screenshot log, apart from the list
                // screen, which uses "_2".
                Helper.setLogScreenShot(FDEDMM26001Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_1");
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        Uri captureUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The observer is added with notifyForDescendants true, so a change to any single image
        // under the external images URI also reaches it; onStop removes it, so it only reports
        // while the screen is started.
        getContentResolver().registerContentObserver(captureUri, true, contentObserver);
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
        // Both the JVM default locale and the application resources go back to myLocale; the
        // display metrics argument is null.
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(program.getMenuName());
        Helper.setFontThai(this, toolbarTitle, program.getMenuName());
    }

    /**
     * These getters return the values from onCreate unchanged and are null until onCreate has run.
     */
    public Locale getMyLocale() {
        return myLocale;
    }

    public Org getOrg() {
        return org;
    }

    public Menu getProgram() {
        return program;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getType() {
        return type;
    }
}
