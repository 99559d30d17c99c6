/*
 * Shows a two-tab yield screen for one org and document date, with the tabs titled by the
 * final_yield and basic_yield strings. onCreate reads the org, program, document date, yield and
 * starting tab index from the intent extras, fills the header, builds the pager and selects the
 * requested tab. Public getters hand the values read in onCreate to other code and return null
 * before it runs. Between onStart and onStop it watches the external image store and logs each
 * detected screenshot under the menu code plus "_2".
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
import midedor.oms_swine.fragments.FDEDMM110021Fragment;
import midedor.oms_swine.fragments.FDEDMM110022Fragment;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Yield;

import java.util.Locale;

public class FDEDMM11002Activity extends AppCompatActivity {

    private Org org;
    private Menu program;
    private String docDate;
    private Yield objYield;
    private Locale myLocale;

    /**
     * A Handler built with no arguments uses the constructing thread's Looper, and field
     * initializers run while the activity is constructed, so change callbacks arrive on that
     * thread.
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
            // Every change under the watched image URI lands here, but only paths Helper
            // classifies as screenshots are logged. The "_2" suffix tells this screen's log apart
            // from the sibling screens, which use "_1" and "_3".
            if (Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(getApplicationContext(), uri))) {
                Helper.setLogScreenShot(FDEDMM11002Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_2");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm11002);

        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        // The locale is captured once at creation so settingLocale can put the same language back
        // after later configuration changes.
        myLocale = conf.locale;

        // Extras are required: a null bundle, org or program fails below or in the observer. A
        // missing "index" reads as 0, which selects the first tab.
        Bundle b = this.getIntent().getExtras();
        org = b.getParcelable("org");
        program = b.getParcelable("program");
        docDate = b.getString("docDate");
        objYield = b.getParcelable("yield");
        int _tabPostion = b.getInt("index");

        TextView factoryTitle = (TextView) this.findViewById(R.id.factoryTitle);
        TextView dateTitle = (TextView) this.findViewById(R.id.dateTitle);

        factoryTitle.setText(org.getOrgName());
        dateTitle.setText(Helper.getDateString(myLocale.getLanguage(), docDate));

        setToolbar();

        CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        viewPager.setPagingEnabled(false);
        // The adapter must be attached before setupWithViewPager, because TabLayout builds its
        // tabs from the pager's pages.
        setupViewPager(viewPager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(viewPager);

        // The index must lie within the two tabs, 0 or 1. getTabAt returns null outside that
        // range, and select() would then throw.
        TabLayout.Tab tab = tabLayout.getTabAt(_tabPostion);
        tab.select();

    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Passing true also reports changes to descendant URIs of the images collection. Pairing
        // this with the unregister in onStop limits logging to the time the screen is started.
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
        // Builds a fresh Configuration that holds only the saved locale and applies it to the
        // application resources. The screen keeps its starting language even when the system
        // reports a new one.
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
        // Insertion order fixes the tab indexes: final yield is tab 0 and basic yield is tab 1,
        // which is what the "index" extra refers to.
        adapter.addFragment(new FDEDMM110021Fragment(), getString(R.string.final_yield));
        adapter.addFragment(new FDEDMM110022Fragment(), getString(R.string.basic_yield));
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
