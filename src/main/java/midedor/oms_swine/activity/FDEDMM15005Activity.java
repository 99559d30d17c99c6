/*
 * Shows a tabbed stock summary built from the Analytic records passed in the intent extras, with
 * one tab per channel. onCreate reads the extras, sets the toolbar title from the Org, and then
 * calls setupViewPager. setupViewPager groups the records three levels deep, by channel, then
 * product group 1, then product group 2. It sums quantities and weights at the lowest level and
 * gives each channel's grouped list to its own FDEDMM15006Fragment. The locale captured at
 * creation is applied again whenever the configuration changes.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.CustomViewPager;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.custom.ViewPagerAdapter;
import midedor.oms_swine.fragments.FDEDMM15006Fragment;
import midedor.oms_swine.model.Analytic;
import midedor.oms_swine.model.BuGroup;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class FDEDMM15005Activity extends AppCompatActivity {
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private Toolbar mToolbar;
    private Locale myLocale;
    private Menu program;
    private String userId;
    private Org org;
    /**
     * Input records. onCreate replaces this list with the "analytics" extra before setupViewPager
     * reads it.
     */
    private ArrayList<Analytic> analytics = new ArrayList<>();
    private BuGroup buGroup;
    private ProgressDialog progress;
    private float scale = 0.0f;
    private Typeface font1, font2, fontDecimal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm13002);

        // Captured once so that settingLocale can apply the same language again after a
        // configuration change.
        myLocale = getResources().getConfiguration().locale;

        Bundle intent = getIntent().getExtras();
        program = intent.getParcelable("program");
        userId = intent.getString("user");
        org = intent.getParcelable("org");
        analytics = intent.getParcelableArrayList("analytics");

        /****************************************************Set ActionBar**********************************************************/
        setToolbar();

        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        viewPager.setPagingEnabled(true);
        // The adapter has to be filled before setupWithViewPager below, because the tabs and their
        // titles are taken from the adapter's pages.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        settingLocale();
    }

    /**
     * Sets this locale as the JVM default and pushes it into the application resources. Strings
     * loaded afterwards then keep the creation-time language even if the system language changed.
     */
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
        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // The business-unit group name is preferred as the title, and the org name is used only
        // when that group name is empty.
        if (org.getBuGroupName().isEmpty()){
            toolbar_title.setText(org.getOrgName());
            Helper.setFontThai(this, toolbar_title, org.getOrgName());
        }else{
            toolbar_title.setText(org.getBuGroupName());
            Helper.setFontThai(this, toolbar_title, org.getBuGroupName());
        }

    }

    private void setupViewPager(CustomViewPager viewPager) {
        // Groups records by channel code. A HashMap has no fixed order, so the TreeSet below
        // orders the tabs by channel code instead. For example, codes "B" and "A" give tab A
        // first, then tab B.
        HashMap<String, List<Analytic>> channels = new HashMap<>();
        for (Analytic analytic: analytics) {
            if (!channels.containsKey(analytic.getChannelCode())) {
                List<Analytic> listTemp = new ArrayList<>();
                listTemp.add(analytic);
                channels.put(analytic.getChannelCode(), listTemp);
            } else {
                channels.get(analytic.getChannelCode()).add(analytic);
            }
        }
        SortedSet<String> keys = new TreeSet<>(channels.keySet());

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        for (String key: keys) {
            ArrayList<Analytic> channelTemps = new ArrayList<>();
            List<Analytic> listAnalytics = channels.get(key);
            // The first record of the channel provides the tab title through getChannelName. This
            // assumes every record with one channel code carries the same channel name.
            Analytic channelTemp = listAnalytics.get(0);

            // Second level of grouping: within one channel, records are bucketed by product group
            // 1 and visited in sorted key order.
            HashMap<String, List<Analytic>> productGroup1Map = new HashMap<>();
            for(Analytic channel: listAnalytics) {
                if (!productGroup1Map.containsKey(channel.getProductGroup1())) {
                    List<Analytic> listTemp = new ArrayList<>();
                    listTemp.add(channel);
                    productGroup1Map.put(channel.getProductGroup1(), listTemp);
                } else {
                    productGroup1Map.get(channel.getProductGroup1()).add(channel);
                }
            }
            SortedSet<String> productGroup1Keys = new TreeSet<>(productGroup1Map.keySet());
            for (String productGroup1Key: productGroup1Keys) {
                List<Analytic> listAnalytic = productGroup1Map.get(productGroup1Key);

                // Third level of grouping: within one product group 1, records are bucketed by
                // product group 2 and collapsed into one summed Analytic per bucket.
                HashMap<String, List<Analytic>> productGroup2Map = new HashMap<>();
                for (Analytic analytic: listAnalytic) {
                    if (!productGroup2Map.containsKey(analytic.getProductGroup2())) {
                        List<Analytic> listTemp = new ArrayList<>();
                        listTemp.add(analytic);
                        productGroup2Map.put(analytic.getProductGroup2(), listTemp);
                    } else {
                        productGroup2Map.get(analytic.getProductGroup2()).add(analytic);
                    }
                }
                SortedSet<String> productGroup2Keys = new TreeSet<>(productGroup2Map.keySet());
                ArrayList<Analytic> pdGroup2Temps = new ArrayList<>();
                for (String productGroup2Key: productGroup2Keys) {
                    List<Analytic> list = productGroup2Map.get(productGroup2Key);
                    Analytic temp = list.get(0);
                    // Example: three records with quantities 2, 3 and 5, weights 10.0, 20.0 and
                    // 5.0, and startAging 0, 3 and 0 give qty 10, weight 35.0 and no-aging weight
                    // 15.0. Only records with startAging equal to 0 count toward the no-aging
                    // weight.
                    int stockQty = list.stream().mapToInt(e -> e.getStockQty()).sum();
                    double stockWgh = list.stream().mapToDouble(e -> e.getStockWgh()).sum();
                    double stockWghNoAging = list.stream().filter(e -> e.getStartAging() == 0).mapToDouble(e -> e.getStockWgh()).sum();

                    pdGroup2Temps.add(new Analytic(temp.getProductGroup1(),
                                                        temp.getProductGroup1Name(),
                                                        temp.getProductGroup2(),
                                                        temp.getProductGroup2Name(),
                                                        stockQty,
                                                        stockWgh,
                                                        stockWghNoAging));
                }

                // Orders the product-group-2 summaries by total weight, ascending. Totals of 35.0
                // and 12.5 are listed as 12.5 first.
                List<Analytic> sortedPdGroup2Temps = pdGroup2Temps.stream().sorted(Comparator.comparingDouble(Analytic::getStockWgh)).collect(Collectors.toList());
                // Any element would do here, because every summary in this list shares the same
                // product group 1 code and name. The first one just supplies those values to the
                // parent entry.
                Analytic temp = sortedPdGroup2Temps.get(0);
                // Each channel entry is a product-group-1 Analytic that holds its sorted
                // product-group-2 children.
                channelTemps.add(new Analytic(temp.getProductGroup1(), temp.getProductGroup1Name(), sortedPdGroup2Temps));
            }

            FDEDMM15006Fragment fdedmm15006Fragment = new FDEDMM15006Fragment();
            Bundle extra = new Bundle();
            // The fragment receives the channel's product-group-1 entries under the "channels"
            // argument key.
            extra.putParcelableArrayList("channels", channelTemps);
            fdedmm15006Fragment.setArguments(extra);
            adapter.addFragment(fdedmm15006Fragment, channelTemp.getChannelName());
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * Gives other code the locale captured in onCreate rather than the current resource
     * configuration.
     */
    public Locale getMyLocale() {
        return myLocale;
    }
}
