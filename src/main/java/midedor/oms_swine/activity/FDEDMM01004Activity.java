/*
 * Hosts a two-tab report for one organisation over a date range. onCreate reads the org, start and
 * end dates and the program from the intent, shows the range in the header, builds the toolbar,
 * and fills a CustomViewPager whose pair of fragments depends on the program's menu code. The
 * fragments are created without arguments. The activity exposes its extras through public getters
 * instead. A media observer logs screenshots under the menu code plus "_4".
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
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.CustomViewPager;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.custom.ViewPagerAdapter;
import midedor.oms_swine.fragments.FDEDMM010041Fragment;
import midedor.oms_swine.fragments.FDEDMM010042Fragment;
import midedor.oms_swine.fragments.FDEDMM010043Fragment;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.ProgramCode;

import java.util.Locale;

public class FDEDMM01004Activity extends AppCompatActivity {

    /**
     * The pager whose adapter holds the two tab fragments.
     */
    private CustomViewPager viewPager;
    private Menu program;
    private Org org;
    private String startDate;
    private String endDate;
    private Locale myLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm01004);
        myLocale = getResources().getConfiguration().locale;

        // The intent must carry "org", "startDate", "endDate" and "program"; each is used without
        // a null check.
        Bundle arg = getIntent().getExtras();
        org = arg.getParcelable("org");

        startDate = arg.getString("startDate");
        endDate = arg.getString("endDate");

        TextView tvFactory = (TextView)findViewById(R.id.factoryTitle);
        TextView tvDate = (TextView)findViewById(R.id.dateTitle);
        tvFactory.setText(org.getOrgName());
        Helper.setFontThai(this,tvFactory,org.getOrgName());
        // The header joins the two formatted dates with " - ", for example "1 Jan - 7 Jan", each
        // formatted for the device language.
        tvDate.setText(Helper.getDateString(myLocale.getLanguage(), startDate) + " - " + Helper.getDateString(myLocale.getLanguage(),endDate));

        // program is read before setToolbar and setupViewPager, because both depend on it.
        program = arg.getParcelable("program");

        setToolbar();

        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        viewPager.setPagingEnabled(false);
        setupViewPager(viewPager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager builds the tabs from the adapter set in setupViewPager, so the pager
        // must be filled before this call.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onStart(){
        super.onStart();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        getContentResolver().registerContentObserver(uri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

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
                // The "_4" suffix tags this screen in the screenshot log, so a menu code "M01" is
                // logged as "M01_4".
                Helper.setLogScreenShot(FDEDMM01004Activity.this,program.getAuthenService(),org.getOrgCode(), program.getMenuCode() + "_4");
            }

        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    /**
     * Re-applies the creation-time locale to the application resources after a configuration
     * change.
     */
    public void settingLocale(){
        Locale.setDefault(myLocale);
        Configuration conf = new Configuration();
        conf.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(conf, null);
    }

    private void setToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mTitle;
        setSupportActionBar(mToolbar);

        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false); //hide the default ActionBar title

        mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai(this,mTitle,program.getMenuName());
    }

    //===================================================
    //----------- Set View Page --------------------
    //===================================================
    private void setupViewPager(CustomViewPager vPages) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // For the Receive menu code, the tabs are FDEDMM010041Fragment and FDEDMM010042Fragment,
        // and the second title follows subPath ("B" gives breeder, anything else gives grade). Any
        // other code uses FDEDMM010042Fragment and FDEDMM010043Fragment with fixed titles.
        if(program.getMenuCode().equals(ProgramCode.Receive.toString())){
            Fragment fReceive =  new FDEDMM010041Fragment();
            adapter.addFragment(fReceive,getString(R.string.swine_receive));

            String tbTitle;
            if(program.getSubPath().equals("B")){
                tbTitle = getString(R.string.swine_breeder);
            }else{
                tbTitle = getString(R.string.swine_grade);
            }

            Fragment fBreeder =  new FDEDMM010042Fragment();
            adapter.addFragment(fBreeder,tbTitle);

        }else{
            Fragment fReceive =  new FDEDMM010042Fragment();
            adapter.addFragment(fReceive,getString(R.string.swine_receive));

            Fragment fBreeder =  new FDEDMM010043Fragment();
            adapter.addFragment(fBreeder,getString(R.string.swine_breeder));
        }

        // Fragment order here is tab order, because the adapter keeps the order in which
        // addFragment was called.
        vPages.setAdapter(adapter);
    }

    //===================================================
    //-------------- Getters ----------------------
    //===================================================
    public Org getOrg() {
        // These getters return the values read in onCreate; they are set only there, so their
        // results are meaningful only after onCreate has run.
        return org;
    }

    public Menu getProgram() {
        return program;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() { return endDate; }

    public Locale getMyLocale() { return myLocale; }

}
