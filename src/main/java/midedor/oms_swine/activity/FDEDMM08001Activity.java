/*
 * Hosts two tab fragments for one organisation. onCreate reads the "org" and "program" extras,
 * fills the factory and toolbar titles, and loads a by-weight fragment followed by a by-farm
 * fragment into a CustomViewPager linked to a fixed, fill-width TabLayout. The activity fetches no
 * data itself; its getters expose the org, menu and locale it captured in onCreate. Screenshots
 * are logged with the menu code plus "_1" while the screen is started.
 */
package midedor.oms_swine.activity;

import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.CustomViewPager;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.custom.ViewPagerAdapter;
import midedor.oms_swine.fragments.FDEDMM080011Fragment;
import midedor.oms_swine.fragments.FDEDMM080012Fragment;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;

import java.util.Locale;

@SuppressWarnings("deprecation")
public class FDEDMM08001Activity extends AppCompatActivity {
    private Locale myLocale;
    private Org org;
    private Menu program;
    /**
     * Acts only in the two-argument onChange, logging when the changed image URI resolves to a
     * screenshot path.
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
            if (Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(FDEDMM08001Activity.this.getApplicationContext(), uri))) {
                Helper.setLogScreenShot(FDEDMM08001Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode()+"_1");
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm08001);

        // Captured once here, exposed through getMyLocale, and reapplied by settingLocale.
        myLocale = getResources().getConfiguration().locale;

        Bundle extras = getIntent().getExtras();
        org = extras.getParcelable("org");
        program = extras.getParcelable("program");

        TextView factoryTitle = findViewById(R.id.factoryTitle);
        factoryTitle.setText(org.getOrgName());

        // Called after program is read, because the toolbar title uses the menu name.
        setToolbar();

        CustomViewPager viewPager = findViewById(R.id.viewpager);
        // Paging is turned off on the pager before its adapter is set.
        viewPager.setPagingEnabled(false);
        setupViewPager(viewPager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // setupWithViewPager builds the tabs from the pager adapter, so the tab order follows the
        // order in which the fragments were added.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri uriExternal = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        this.getContentResolver().registerContentObserver(uriExternal, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.getContentResolver().unregisterContentObserver(contentObserver);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    /**
     * Unlike the other screens, this also sets the process-wide default Locale, which affects
     * default-locale formatting everywhere in the app. It then pushes the stored locale into the
     * application resources.
     */
    public void settingLocale() {
        Locale locale = myLocale;
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getApplicationContext().getResources().updateConfiguration(configuration, null);
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);

        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai(this, mTitle, program.getMenuName());
    }

    private void setupViewPager(CustomViewPager viewPager) {
        // The by-weight fragment is added first at index 0 and the by-farm fragment second at
        // index 1.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FDEDMM080012Fragment(), getString(R.string.by_weight));
        adapter.addFragment(new FDEDMM080011Fragment(), getString(R.string.by_farm));
        viewPager.setAdapter(adapter);
    }

    /**
     * Returns state set in onCreate; it is null if called before onCreate has run.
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
}
