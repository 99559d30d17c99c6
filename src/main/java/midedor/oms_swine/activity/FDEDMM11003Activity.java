/*
 * Shows the same two-tab layout as the 11002 screen, but for one yield product group. A third
 * header line shows the group name taken from the yield extra. onCreate reads the org, program,
 * document date, yield and starting tab from the intent, builds a non-swiping pager with two
 * fragments and selects the requested tab. Screenshots seen in the external image store while the
 * activity is started are logged with the menu code plus "_3". Getters return the values parsed in
 * onCreate.
 */
package midedor.oms_swine.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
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
import midedor.oms_swine.fragments.FDEDMM110031Fragment;
import midedor.oms_swine.fragments.FDEDMM110032Fragment;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Yield;

import java.util.Locale;

public class FDEDMM11003Activity extends AppCompatActivity {

    private Org org;
    private Menu program;
    private String docDate;
    private Yield objYield;
    private Locale myLocale;

    /**
     * The Handler is created during construction, so onChange runs on the thread that built the
     * activity.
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
            // Only URIs whose resolved file path Helper recognises as a screenshot are logged. The
            // "_3" suffix separates this screen's entries from the "_1" and "_2" screens.
            if (Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(getApplicationContext(), uri))) {
                Helper.setLogScreenShot(FDEDMM11003Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_3");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm11003);

        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        // The locale is saved here so settingLocale can restore it on configuration changes.
        myLocale = conf.locale;

        // The bundle, org, program and yield must all be present. The yield is dereferenced for
        // the group title below, and a missing "index" defaults to tab 0.
        Bundle b = this.getIntent().getExtras();
        org = b.getParcelable("org");
        program = b.getParcelable("program");
        docDate = b.getString("docDate");
        objYield = b.getParcelable("yield");
        int _tabPostion = b.getInt("index");

        TextView factoryTitle = (TextView) this.findViewById(R.id.factoryTitle);
        TextView dateTitle = (TextView) this.findViewById(R.id.dateTitle);
        TextView productGroupTitle = (TextView) this.findViewById(R.id.productGroupTitle);

        factoryTitle.setText(org.getOrgName());
        dateTitle.setText(Helper.getDateString(myLocale.getLanguage(), docDate));
        // This line sets this screen apart from the 11002 layout: the header also names the
        // yield's product group.
        productGroupTitle.setText(objYield.getGroupYieldName());

        setToolbar();

        CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        viewPager.setPagingEnabled(false);
        // setupViewPager runs before setupWithViewPager, because the tabs are generated from the
        // pages the adapter already holds.
        setupViewPager(viewPager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(viewPager);

        // The starting index must be 0 or 1. Any other value makes getTabAt return null, and
        // select() would throw.
        TabLayout.Tab tab = tabLayout.getTabAt(_tabPostion);
        tab.select();

    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // With descendant notification on, changes to any image row under the collection are
        // delivered. Registration stays active only between onStart and onStop.
        getContentResolver().registerContentObserver(imagesUri, true, contentObserver);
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
        // A new Configuration carrying just the saved locale replaces the application's locale, so
        // a system language change does not switch this screen's language.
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

    private void setupViewPager(CustomViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Tab 0 is final yield and tab 1 is basic yield, in the order added.
        adapter.addFragment(new FDEDMM110031Fragment(), getString(R.string.final_yield));
        adapter.addFragment(new FDEDMM110032Fragment(), getString(R.string.basic_yield));
        viewPager.setAdapter(adapter);
    }

    public Org getOrg() {
        return org;
    }

    public Menu getProgram() {
        return program;
    }

    public Locale getMyLocale() {
        return myLocale;
    }

    public String getDocDate() {
        return docDate;
    }

    public Yield getObjYield() {
        return objYield;
    }
}
