/*
 * Shows two yield tabs for one organisation and date range. onCreate reads the organisation,
 * program and start and end dates from the intent and shows the range as localized dates. It then
 * builds a non-swipeable pager with two fragments and links a fixed TabLayout to it. The public
 * getters return the values read in onCreate, so they are null before onCreate runs. A content
 * observer logs screenshots while the activity is started, tagged with the menu code plus "_1".
 */
package midedor.oms_swine.activity;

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
import midedor.oms_swine.fragments.FDEDMM110011Fragment;
import midedor.oms_swine.fragments.FDEDMM110012Fragment;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;

import java.util.Locale;

public class FDEDMM11001Activity extends AppCompatActivity {
    /**
     * strDate is read from the "startDate" extra and endDate from the "endDate" extra; both are
     * passed to Helper.getDateString for the header.
     */
    private String strDate, endDate;
    private Org org;
    private Menu program;
    private Locale myLocale;

    /**
     * Registered in onStart and removed in onStop. A changed image whose file path counts as a
     * screenshot path is logged with the menu code plus "_1".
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

            if (Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(getApplicationContext(), uri))) {
                Helper.setLogScreenShot(FDEDMM11001Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_1");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm11001);

        //get lang
        myLocale = getResources().getConfiguration().locale;

        //get param
        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        strDate = bundle.getString("startDate");
        endDate = bundle.getString("endDate");
        program = bundle.getParcelable("program");

        TextView factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        factoryTitle.setText(org.getOrgName());

        TextView dateTitleTV = (TextView) findViewById(R.id.dateTitle);
        // Both dates are formatted for the current language and joined as "start - end".
        String displayDate = Helper.getDateString(myLocale.getLanguage(), strDate) + " - " + Helper.getDateString(myLocale.getLanguage(), endDate);
        dateTitleTV.setText(displayDate);

        setToolbar();
        CustomViewPager vpFDEDMM11001 = (CustomViewPager) findViewById(R.id.viewpager);
        // Swiping is off, so pages change only when a tab is tapped.
        vpFDEDMM11001.setPagingEnabled(false); //disable swipe page
        // The adapter is set before setupWithViewPager, so the TabLayout has pages to build its
        // tabs from.
        setupViewPager(vpFDEDMM11001);
        TabLayout FDEDMM11001Tabs = (TabLayout) findViewById(R.id.tabs);
        // Fixed mode with fill gravity gives the two tabs equal shares of the width.
        FDEDMM11001Tabs.setTabMode(TabLayout.MODE_FIXED);
        FDEDMM11001Tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        FDEDMM11001Tabs.setupWithViewPager(vpFDEDMM11001);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri uriExternal = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(uriExternal, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * Applies the locale read in onCreate to the application resources again after each
     * configuration change this activity receives.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    public void settingLocale() {
        Configuration config = new Configuration();
        config.setLocale(myLocale);

        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(program.getMenuName());
        Helper.setFontThai(this, toolbar_title, program.getMenuName());
    }

    /**
     * The order of addFragment calls sets the page order: final yield at index 0, basic yield at
     * index 1.
     */
    private void setupViewPager(CustomViewPager vpFDEDMM11001) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FDEDMM110011Fragment(), getString(R.string.final_yield));
        adapter.addFragment(new FDEDMM110012Fragment(), getString(R.string.basic_yield));
        vpFDEDMM11001.setAdapter(adapter);

    }

    /**
     * Returns the organisation read from the intent; it is null before onCreate.
     */
    public Org getOrg() {
        return org;
    }

    public Menu getProgram() {
        return program;
    }

    public Locale getMyLocale() {
        return myLocale;
    }

    public String getStrDate() {
        return strDate;
    }

    public String getEndDate() {
        return endDate;
    }

}
