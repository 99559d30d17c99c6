/*
 * Shows a yield report for an organization over a date range, as tabs of fragments in a pager that
 * cannot be swiped. onCreate reads org, startDate, endDate and program from the extras and shows
 * the range in the header. It then strips slashes from both dates, decodes the program sub path
 * into grade type and flags, and builds the tabs. The first tab is always the yield report; the
 * second is the breeder tab when the grade type is "B", else the carcass grade tab. Public getters
 * expose this state to code that holds the activity, and screenshots are logged under the menu
 * code with "_4" while the activity is started.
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
import midedor.oms_swine.fragments.FDEDMM020041Fragment;
import midedor.oms_swine.fragments.FDEDMM020042Fragment;
import midedor.oms_swine.fragments.FDEDMM020043Fragment;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;

import java.util.Locale;

public class FDEDMM02004Activity extends AppCompatActivity {

    private Locale myLocale;
    private Org org;
    private Menu program;
    private String startDate;
    private String endDate;
    private String gradeType;
    private Boolean isHead = false;
    private Boolean isPurchase = false;

    /**
     * Works the same way as the screenshot observer in FDEDMM02003Activity, logging with the "_4"
     * suffix.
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
            String filePath = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            if (Helper.isScreenshotPath(filePath)) {
                Helper.setLogScreenShot(FDEDMM02004Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_4");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm01004);
        myLocale = getResources().getConfiguration().locale;
        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        startDate = bundle.getString("startDate");
        endDate = bundle.getString("endDate");
        program = bundle.getParcelable("program");
        setToolbar();
        TextView orgTitle = (TextView) findViewById(R.id.factoryTitle);
        orgTitle.setText(org.getOrgName());
        Helper.setFontThai(FDEDMM02004Activity.this, orgTitle, org.getOrgName());
        TextView titleDate = (TextView) findViewById(R.id.dateTitle);
        // Both dates are formatted for display before the slashes are removed below; reversing the
        // order would pass slash-free strings to getDateString.
        titleDate.setText(Helper.getDateString(myLocale.getLanguage(), startDate) + " - " +
                Helper.getDateString(myLocale.getLanguage(), endDate));
        // From here on, getStartDate and getEndDate return the dates with every "/" removed.
        startDate = startDate.toString().replace("/", "");
        endDate = endDate.toString().replace("/", "");
        String[] params = program.getSubPath().split(",");
        // Any field is read only when all three are present. Otherwise gradeType stays null and
        // both flags stay false, which gives the carcass grade tab.
        if (params.length > 2) {
            gradeType = params[0];
            if (params[1].equals("Y"))
                isPurchase = true;
            if (params[2].equals("Y"))
                isHead = true;
        }

        CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        // With paging off, pages change only through the tabs.
        viewPager.setPagingEnabled(false);
        setupViewPager(viewPager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri mediaContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(mediaContentUri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        settingLocale();
    }

    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(program.getMenuName());
        Helper.setFontThai(FDEDMM02004Activity.this, toolbarTitle, program.getMenuName());
    }

    /**
     * Adds exactly two pages in order; "B".equals is used so that a null gradeType simply picks
     * the carcass grade fragment.
     */
    private void setupViewPager(CustomViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FDEDMM020041Fragment(), getString(R.string.yield_report));
        if ("B".equals(gradeType)) {
            adapter.addFragment(new FDEDMM020043Fragment(), getString(R.string.swine_breeder));
        } else {
            adapter.addFragment(new FDEDMM020042Fragment(), getString(R.string.carcass_grade));
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * Returns the organization from the extras.
     */
    public Org getOrg() {
        return org;
    }

    /**
     * Returns the start date without slashes, as stripped in onCreate.
     */
    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public Locale getMyLocale() {
        return myLocale;
    }

    public Menu getProgram() {
        return program;
    }

    /**
     * Null unless the sub path had at least three fields.
     */
    public String getGradeType() {
        return gradeType;
    }

    /**
     * True only when the third sub path field was "Y".
     */
    public Boolean getHead() {
        return isHead;
    }
}
