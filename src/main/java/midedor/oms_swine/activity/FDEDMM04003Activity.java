/*
 * Detail screen for the one work-center row chosen in FDEDMM04002Activity. It shows the
 * organisation, the date and the work center in the header, and holds two tabbed fragments for
 * issued and received stock. onCreate reads org, docDate, cutting and program from the extras and
 * splits the program sub-path into the same five codes as the list screen. The fragments get no
 * arguments here; public getters expose those values instead. While the activity is started, a
 * content observer logs screenshots through Helper.
 */
package midedor.oms_swine.activity;

import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.CustomViewPager;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.custom.ViewPagerAdapter;
import midedor.oms_swine.fragments.FDEDMM040031Fragment;
import midedor.oms_swine.fragments.FDEDMM040032Fragment;
import midedor.oms_swine.model.Cutting;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;

import java.util.Locale;

public class FDEDMM04003Activity extends AppCompatActivity {
    private Locale myLocale;
    private Org org;
    private Menu program;
    private Cutting cutting;
    /**
     * The five codes default to empty strings when the sub-path has fewer than five entries, and
     * the getters then return "".
     */
    private String docDate, issueDoc = "", returnIssDoc = "", receiveDoc = "", returnRecDoc = "", supplyArea = "";
    /**
     * Active only between onStart and onStop. It logs screenshots with the menu code plus "_3" so
     * they can be told apart from the list screen's "_2".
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
                Helper.setLogScreenShot(FDEDMM04003Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_3");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm04003);

        Locale current = getResources().getConfiguration().locale;
        myLocale = current;

        Bundle extras = getIntent().getExtras();
        org = extras.getParcelable("org");
        // Arrives as a yyyyMMdd string built by FDEDMM04002Activity.
        docDate = extras.getString("docDate");
        cutting = extras.getParcelable("cutting");
        program = extras.getParcelable("program");
        setToolbar();

        TextView factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        TextView dateTitle = (TextView) findViewById(R.id.dateTitle);
        TextView workCenterTitle = (TextView) findViewById(R.id.workCenterTitle);

        factoryTitle.setText(org.getOrgName());
        Helper.setFontThai(this, factoryTitle, org.getOrgName());

        dateTitle.setText(Helper.getDateString(myLocale.getLanguage(), docDate));

        // The description was picked by locale on the list screen and travels inside the Cutting,
        // so it is not chosen again here.
        workCenterTitle.setText(cutting.getWorkCenter() + " - " + cutting.getWorkCenterDesc());
        Helper.setFontThai(this, workCenterTitle, cutting.getWorkCenterDesc());

        String[] subPathArray = program.getSubPath().split(",");
        if (subPathArray.length > 4) {
            issueDoc = subPathArray[0];
            returnIssDoc = subPathArray[1];
            receiveDoc = subPathArray[2];
            returnRecDoc = subPathArray[3];
            supplyArea = subPathArray[4];
        }

        CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        viewPager.setPagingEnabled(false);
        setupViewPager(viewPager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // TabLayout builds its tabs from the adapter already on the pager, so this must run after
        // setupViewPager.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(uri, true, contentObserver);
    }
    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        settingLocale();
    }
    public void settingLocale(){
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }
    private void setToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbar_title = (TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(program.getMenuName());
        Helper.setFontThai(this, toolbar_title, program.getMenuName());
    }
    /**
     * Fixes the page order: the issued fragment comes first and the received fragment second.
     */
    private void setupViewPager(CustomViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FDEDMM040031Fragment(), getString(R.string.issued));
        adapter.addFragment(new FDEDMM040032Fragment(), getString(R.string.receive));
        viewPager.setAdapter(adapter);
    }
    /**
     * These getters return the values set in onCreate, so they hold data only after onCreate has
     * run.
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
    public Cutting getCutting() {
        return cutting;
    }
    public String getDocDate() {
        return docDate;
    }
    public String getIssueDoc() {
        return issueDoc;
    }
    public String getReceiveDoc() {
        return receiveDoc;
    }
    public String getReturnIssDoc() {
        return returnIssDoc;
    }
    public String getReturnRecDoc() {
        return returnRecDoc;
    }
    public String getSupplyArea() {
        return supplyArea;
    }
}
