/*
 * Hosts the main screen with four bottom-navigation tabs (my day, menu, notifications, profile),
 * swapping one fragment at a time into the menu_view container and keeping a count badge on one
 * navigation item. onCreate copies the caller's extras into fields that the public getters expose.
 * It then reads notiStatus from the notificationCount preferences to decide whether to open on the
 * notification tab. While the activity is resumed, a Handler loop re-reads the per-app count from
 * those same preferences every five seconds and updates the badge. Opening the notification tab
 * clears that count and notiStatus after a one-second delay. setTab must run before any badge
 * refresh because it creates badgeText.
 */
package midedor.oms_swine.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.fragments.MenuFragment;
import midedor.oms_swine.fragments.MyDay01Fragment;
import midedor.oms_swine.fragments.Noti01Fragment;
import midedor.oms_swine.fragments.Profile01Fragment;
import midedor.oms_swine.helper.LocaleHelper;
import midedor.oms_swine.model.Ldap;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.MenuNoti;
import midedor.oms_swine.model.Org;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MenuTabBarActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private Locale myLocale;
    private String userId;
    private Ldap ldap;
    private ArrayList<Menu> menus = new ArrayList<>();
    private ArrayList<Menu> root = new ArrayList<>();
    private ArrayList<Org> orgControlList = new ArrayList<>();
    private String appCode;
    /**
     * Set from the notiStatus preference in onCreate; true means the screen starts on the
     * notification tab.
     */
    private boolean isNoti = false;
    private String orgCodeFromNoti = "";
    private String programCodeFromNoti = "";
    /**
     * Inflated into a navigation item in setTab and null until then, so getBadgeCount depends on
     * setTab having run.
     */
    private TextView badgeText;
    /**
     * Last count read for appCode; also handed to Noti01Fragment as noti_count.
     */
    private int badgeCount = 0;
    /**
     * True between onResume and onPause; gates the periodic badge refresh.
     */
    private boolean isResume = false;
    /**
     * Handler for the current badge loop; replaced on each onResume and emptied on onPause.
     */
    private Handler handler;
    private ArrayList<MenuNoti> menuNotis = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_tabbar);
        setToolbar();
        myLocale = getResources().getConfiguration().locale;
        Bundle bd = getIntent().getExtras();
        userId = bd.getString("user");
        menus = bd.getParcelableArrayList("menus");
        root = bd.getParcelableArrayList("root");
        ldap = (Ldap) bd.getParcelable("ldap");
        appCode = bd.getString("appCode");
        orgControlList = bd.getParcelableArrayList("orgControl");
        menuNotis = bd.getParcelableArrayList("menuNotis");

        SharedPreferences sharedPref = getSharedPreferences("notificationCount", Context.MODE_PRIVATE);
        isNoti = sharedPref.getBoolean("notiStatus", false);
        // The org and program codes from the notification are read only when notiStatus is set;
        // otherwise they stay empty strings.
        if(isNoti) {
            orgCodeFromNoti = bd.getString("notiOrgCode");
            programCodeFromNoti = bd.getString("notiProgramCode");
        }
        // Runs last because it reads isNoti and appCode gathered above.
        setTab();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        // Each resume starts a fresh loop whose first refresh comes 5 seconds later; e.g. resuming
        // at t=0 gives refreshes at 5 s, 10 s, 15 s and so on until onPause.
        setIntervalCount();
    }

    @Override protected void onPause() {
        super.onPause();
        isResume = false;
        if (handler != null) {
            // Clearing every callback and message stops the self-reposting runnable; without it
            // the loop would keep posting after the screen leaves the foreground.
            handler.removeCallbacksAndMessages(null);
        }
    }
    private void setIntervalCount(){
        // Refresh the badge count every 5 seconds while the activity is resumed
        handler = new Handler();
        // The runnable re-posts itself after every run until onPause removes it. isResume only
        // decides whether the badge is refreshed on that tick.
        handler.postDelayed(new Runnable() {
            private long time = 0;
            @Override
            public void run() {
                time += 5000;
                if(isResume) {
                    getBadgeCount();
                }
                handler.postDelayed(this, 5000);
            }
        }, 5000);
    }

    /**
     * Replaces whatever fragment is in menu_view; returns false for null so the navigation
     * listener reports the tap as unhandled.
     */
    private boolean loadFragment(Fragment fragment) {
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.menu_view, fragment)
                    .commit();
            return true;
        }
        return false;
    }

    /**
     * Picks the preference key by appCode, e.g. OMS_SWINE reads notiSwineCount, defaulting to 0
     * when the key is absent. An appCode outside the four cases leaves badgeCount at its previous
     * value, and appCode must be non-null for the switch.
     */
    public void getBadgeCount(){
        SharedPreferences sharedPref = getSharedPreferences("notificationCount", Context.MODE_PRIVATE);
        switch (appCode) {
            case "OMS_POULTRY":
                badgeCount = sharedPref.getInt("notiPoultryCount", 0);
                break;
            case "OMS_SHRIMP":
                badgeCount = sharedPref.getInt("notiShimpCount", 0);
                break;
            case "OMS_SWINE":
                badgeCount = sharedPref.getInt("notiSwineCount", 0);
                break;
            case "OMS_VEG":
                badgeCount = sharedPref.getInt("notiVegCount", 0);
                break;
        }
        setBadgeCount(badgeCount);
    }

    public void setBadgeCount(int count){
        // Zero hides the badge and clears its text; any other value, negative included, is shown
        // as is.
        if (count == 0) {
            badgeText.setVisibility(View.INVISIBLE);
            badgeText.setText("");
        } else {
            badgeText.setVisibility(View.VISIBLE);
            badgeText.setText(String.valueOf(count));
        }
    }

    /**
     * The reset runs one second later, so the badgeCount handed to Noti01Fragment right after this
     * call is still the count from before clearing.
     */
    private void setNotiCount(){
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setZero();
            }
        }, 1000);
    }

    /**
     * Clears the same per-app key that getBadgeCount reads, plus notiStatus, so the next onCreate
     * opens on the my day tab.
     */
    private void setZero(){
        SharedPreferences sharedPref = getSharedPreferences("notificationCount", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        switch (appCode) {
            case "OMS_POULTRY":
                editor.putInt("notiPoultryCount", 0);
                break;
            case "OMS_SHRIMP":
                editor.putInt("notiShimpCount", 0);
                break;
            case "OMS_SWINE":
                editor.putInt("notiSwineCount", 0);
                break;
            case "OMS_VEG":
                editor.putInt("notiVegCount", 0);
                break;
        }
        editor.putBoolean("notiStatus", false);
        // commit writes synchronously, so the next five-second poll already reads 0.
        editor.commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.updateBaseContextLocale(this);
    }
    private void setToolbar(){
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false); // hide the default title in Toolbar
        TextView tvTitle = mToolbar.findViewById(R.id.toolbar_title);
        tvTitle.setText(R.string.app_full_name);
        Helper.setFontThai(this, tvTitle, getResources().getString(R.string.app_full_name));
    }

    private void setTab(){
        BottomNavigationView navigation = findViewById(R.id.bottom_navigation);
        android.view.Menu menu  = navigation.getMenu();
        MenuItem itemMyday = menu.findItem(R.id.action_myday);
        MenuItem itemMenu = menu.findItem(R.id.action_menu);
        MenuItem itemNoti = menu.findItem(R.id.action_noti);
        MenuItem itemProfile = menu.findItem(R.id.action_profile);

        // Takes the BottomNavigationView's first child as its menu view and inflates the badge
        // layout into, and attaches it to, the item view at index 2.
        BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) navigation.getChildAt(0);
        View v = bottomNavigationMenuView.getChildAt(2);

        BottomNavigationItemView itemView = (BottomNavigationItemView) v;
        View badge = LayoutInflater.from(this).inflate(R.layout.notification_badge, itemView, true);
        badgeText = badge.findViewById(R.id.notificationsbadgeText);
        // The initial badge value is read right away rather than waiting five seconds for the
        // first poll.
        getBadgeCount();

        Date d = new Date();
        // Day of month as two digits; e.g. the 7th gives 07, so the filled and outline icons are
        // calendar_07f and calendar_07, and getIdentifier returns 0 if no such drawable exists.
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        String currentDate = sdf.format(d);
        int idCalendar = getResources().getIdentifier("calendar_"+currentDate, "drawable",  getPackageName());
        int idCalendarF = getResources().getIdentifier("calendar_"+currentDate+"f", "drawable",  getPackageName());

        // Opening on notifications selects that tab, schedules the count reset and passes the
        // pre-reset count; otherwise my day is selected with the filled calendar icon.
        if (isNoti){
            itemNoti.setChecked(true);
            itemNoti.setIcon(R.drawable.bell_f);
            setNotiCount();
            Fragment fragment = new Noti01Fragment();
            Bundle args = new Bundle();
            args.putInt("noti_count", badgeCount);
            fragment.setArguments(args);
            loadFragment(fragment);
        }
        else {
            itemMyday.setChecked(true);
            itemMyday.setIcon(idCalendarF);
            loadFragment(new MyDay01Fragment());
        }

        // Each branch sets the filled icon on the tapped item and outline icons on the other
        // three, then builds a new fragment, so no fragment instance is reused between taps.
        navigation.setOnNavigationItemSelectedListener(item -> {
            Fragment fragment = null;

            switch (item.getItemId()) {
                case R.id.action_menu:
                    item.setIcon(R.drawable.menu_f);
                    itemMyday.setIcon(idCalendar);
                    itemNoti.setIcon(R.drawable.bell);
                    itemProfile.setIcon(R.drawable.user);
                    fragment = new MenuFragment();
                    break;
                case R.id.action_noti:
                    item.setIcon(R.drawable.bell_f);
                    itemMyday.setIcon(idCalendar);
                    itemMenu.setIcon(R.drawable.menu);
                    itemProfile.setIcon(R.drawable.user);
                    setNotiCount();
                    fragment = new Noti01Fragment();
                    Bundle args = new Bundle();
                    args.putInt("noti_count", badgeCount);
                    // Tapping this tab also hands the menuNotis list to the fragment under
                    // menuNotiList.
                    args.putParcelableArrayList("menuNotiList",menuNotis);
                    fragment.setArguments(args);
                    break;
                case R.id.action_profile:
                    item.setIcon(R.drawable.user_f);
                    itemMyday.setIcon(idCalendar);
                    itemMenu.setIcon(R.drawable.menu);
                    itemNoti.setIcon(R.drawable.bell);
                    fragment = new Profile01Fragment();
                    break;
                case R.id.action_myday:
                    item.setIcon(idCalendarF);
                    itemMenu.setIcon(R.drawable.menu);
                    itemNoti.setIcon(R.drawable.bell);
                    itemProfile.setIcon(R.drawable.user);
                    fragment = new MyDay01Fragment();
                    break;
            }
            // An item id matching no case leaves fragment null, so false is returned and the tap
            // is not shown as selected.
            return loadFragment(fragment);
        });
    }

    /**
     * Accessors over the state gathered in onCreate; the lists are returned directly, so callers
     * share the same list objects as this activity.
     */
    public ArrayList<Menu> getRoot() {
        return root;
    }

    public ArrayList<Menu> getMenus() {
        return menus;
    }

    public Locale getMyLocale() {
        return myLocale;
    }

    public String getUserId_2() {
        return userId;
    }

    public Ldap getLdap() {
        return ldap;
    }

    public String getAppCode() {
        return appCode;
    }

    public boolean isNoti() {
        return isNoti;
    }

    public String getOrgCodeFromNoti() {
        return orgCodeFromNoti;
    }

    public String getProgramCodeFromNoti() {
        return programCodeFromNoti;
    }

    public ArrayList<Org> getOrgControlList() {
        return orgControlList;
    }

    public ArrayList<MenuNoti> getMenuNotis() {
        return menuNotis;
    }
}
