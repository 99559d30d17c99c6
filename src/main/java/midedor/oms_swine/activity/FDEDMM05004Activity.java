/*
 * Presents one sale drill-down level: a header built from the org, sale, menu, type and index
 * passed in the launching Intent, and a two-page pager whose tabs are by customer and by product,
 * each backed by its own fragment. onCreate reads the extras, fills the header and sets up the
 * toolbar, then attaches the pager to the tab strip. The locale found at creation is reapplied on
 * every configuration change. While the screen is started, a media observer logs detected
 * screenshots. Public getters expose the values taken from the Intent.
 */
package midedor.oms_swine.activity;

import android.content.Intent;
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
import midedor.oms_swine.fragments.FDEDMM050041Fragment;
import midedor.oms_swine.fragments.FDEDMM050042Fragment;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Sale;

import java.util.Locale;

public class FDEDMM05004Activity extends AppCompatActivity {
    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    private Org org;
    private Sale objSale;
    private Menu program;
    private String type;
    private Locale myLocale;
    private int index;
    private Toolbar mToolbar;
    private TextView mTitle;

    /**
     * Created with a Handler bound to the thread that builds the activity, so onChange is
     * delivered on that thread. It is registered only between onStart and onStop, so media changes
     * while the screen is stopped are not seen.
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

        // Only this two-argument form adds work: it resolves the changed media URI to a file path
        // and, when Helper judges it a screenshot, logs it against the authentication service, the
        // org code and the menu code with suffix _4, so a menu code of M01 is logged as M01_4.
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);


            String path = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);

            if (Helper.isScreenshotPath(path)) {
                //log screenshot access
                Helper.setLogScreenShot(FDEDMM05004Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_4");
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm05004);
        // Captured once here; settingLocale restores this value later, and the date header is
        // formatted with its language.
        myLocale = getResources().getConfiguration().locale;

        // Get the Intent that started this activity and extract the string
        Intent intent = getIntent();
        // The launching Intent must carry these extras; getInt leaves index at 0 when the key is
        // absent, which selects the product-group-first header order below.
        org = intent.getExtras().getParcelable("org");
        objSale = intent.getExtras().getParcelable("sale");
        program = intent.getExtras().getParcelable("program");
        type = intent.getExtras().getString("type");
        index = intent.getExtras().getInt("index");

        TextView factoryText = findViewById(R.id.factoryTitle);
        TextView dateText = findViewById(R.id.dateTitle);
        TextView typeText = findViewById(R.id.docTypeTitle);
        TextView productText = findViewById(R.id.productGroupTitle);
        TextView channelText = findViewById(R.id.channelTitle);

        factoryText.setText(org.getOrgName());
        Helper.setFontThai(this, factoryText, org.getOrgName());

        String dateString = objSale.getSalDocDateStr();


        // Type M formats the sale date as a month; any other type falls through to full date
        // formatting. type must be non-null here.
        if (type.equals("M")) {
            //Format Month
            dateText.setText(Helper.getMonthString(myLocale.getLanguage(), dateString));
        } else {
            //Format Date
            dateText.setText(Helper.getDateString(myLocale.getLanguage(), dateString));
        }

        typeText.setText(objSale.getDocTypeName());
        Helper.setFontThai(this, typeText, objSale.getDocTypeName());

        // Index 0 puts the product group on the arrow line and the channel on the second line; any
        // other index swaps them, showing the channel first.
        if(index == 0){
            //Product Group
            productText.setText(" > " + objSale.getProductGroupName());
            //Channel
            channelText.setText(objSale.getChannelName());

            Helper.setFontThai(this, productText, objSale.getProductGroupName());
            Helper.setFontThai(this, channelText, objSale.getChannelName());
        } else {
            //Channel
            productText.setText(" > " + objSale.getChannelName());
            //Product Group
            channelText.setText(objSale.getProductGroupName());

            Helper.setFontThai(this, productText, objSale.getChannelName());
            Helper.setFontThai(this, channelText, objSale.getProductGroupName());
        }

        setToolbar();

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.viewpager);
        viewPager.setPagingEnabled(false);
        // The adapter is attached here, before the tab strip is linked; setupWithViewPager below
        // builds its tabs from this pager's adapter.
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Descendant notifications are on, so changes to individual image items under the external
        // images URI also reach the observer.
        Uri content = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(content, true, contentObserver);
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

    /**
     * Resets both the JVM default locale and the application resources to the locale captured in
     * onCreate, so a configuration change does not switch the language used by later resource
     * lookups.
     */
    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration newConf = new Configuration();
        newConf.locale = myLocale;

        // Updating the configuration with the localized values
        getApplicationContext().getResources().updateConfiguration(newConf, null);
    }

    private void setToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // The built-in title is hidden so the menu name shows only in the toolbar's own title
        // view.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mTitle = mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai(this, mTitle, program.getMenuName());
    }

    private void setupViewPager(CustomViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Pages are added in order, so the customer fragment is page 0 and the product fragment
        // page 1.
        adapter.addFragment(new FDEDMM050041Fragment(), getString(R.string.by_customer));
        adapter.addFragment(new FDEDMM050042Fragment(), getString(R.string.by_product));
        viewPager.setAdapter(adapter);
    }

    public Org getOrg() {
        return org;
    }

    public String getType() {
        return type;
    }

    public Menu getProgram() {
        return program;
    }

    public Locale getMyLocale() {
        return myLocale;
    }

    public Sale getObjSale() {
        return objSale;
    }

    public int getIndex() {
        return index;
    }
}
