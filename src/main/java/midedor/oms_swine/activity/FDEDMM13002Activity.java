/*
 * Shows twelve monthly tabs ending with the current month. Each tab is an FDEDMM130021Fragment
 * given that month's first day and the first day of the next month as yyyyMMdd strings. onCreate
 * reads the program, a single service UserLog and the app code, titles the toolbar with the log's
 * description, builds the pager, and then selects the last tab. Public getters return the values
 * read from the intent.
 */
package midedor.oms_swine.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.CustomViewPager;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.custom.ViewPagerAdapter;
import midedor.oms_swine.fragments.FDEDMM130021Fragment;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.UserLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FDEDMM13002Activity extends AppCompatActivity {

    private CustomViewPager viewPager;
    private TabLayout tabLayout;

    private Menu program;
    private UserLog userLog;
    private Locale myLocale;
    private String appCode;
    private SimpleDateFormat dateServiceFormat;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm13002);

        Configuration configuration = getResources().getConfiguration();
        myLocale = configuration.locale;

        Bundle extras = getIntent().getExtras();
        program= extras.getParcelable("program");
        userLog = extras.getParcelable("userLog");
        // Pattern for the date arguments passed to each fragment; it must be set before
        // setupViewPager runs.
        dateServiceFormat = new SimpleDateFormat("yyyyMMdd");
        appCode = extras.getString("appCode");

        setToolbar();

        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        viewPager.setPagingEnabled(true);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Index 11 is the last of the twelve tabs added by setupViewPager, the current month, so
        // this selection depends on that count.
        tabLayout.getTabAt(11).select();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    @SuppressLint("NewApi")
    public void settingLocale() {
        Locale.setDefault(myLocale);

        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    private void setToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView title = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        title.setText(userLog.getDescName());
        Helper.setFontThai(this,title,userLog.getDescName());
    }

    private void setupViewPager(CustomViewPager viewPager) {


        // cal starts on the first of the month twelve months back and cal2 one month after it.
        // Each loop pass first moves both forward a month, so with current month M, tab 0 spans
        // day 1 of M-11 to day 1 of M-10 and tab 11 spans day 1 of M to day 1 of M+1. Fixing the
        // day at 1 keeps month steps from being clamped, as they would be when starting from the
        // 31st.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH,-12);
        cal.set(Calendar.DATE,1);
        String startDate, endDate, month;

        Calendar cal2 = Calendar.getInstance();
        cal2.add(Calendar.MONTH,-11);
        cal2.set(Calendar.DATE,1);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        FDEDMM130021Fragment fragment;
        Bundle bundle ;
        SimpleDateFormat monthFormat  = Helper.getMonthYearFormat(myLocale);

        for(int i = 0; i < 12; i++){
            cal.add(Calendar.MONTH,1);
            cal2.add(Calendar.MONTH,1);

            startDate = dateServiceFormat.format(cal.getTime());
            endDate = dateServiceFormat.format(cal2.getTime());


            // The tab title is the month and year in the format Helper gives for the captured
            // locale.
            month = monthFormat.format(cal.getTime());
            fragment = new FDEDMM130021Fragment();
            bundle = new Bundle();
            bundle.putString("startDate", startDate);
            bundle.putString("endDate", endDate);
            bundle.putBoolean("FIRST",true);
            fragment.setArguments(bundle);

            adapter.addFragment(fragment, month);
        }

        viewPager.setAdapter(adapter);
    }

    public Menu getProgram() {
        return program;
    }

    public Locale getMyLocale() {
        return myLocale;
    }

    public UserLog getUserLog() {
        return userLog;
    }

    public String getAppCode() {
        return appCode;
    }
}
