/*
 * Base for tab-screen tests. It builds plants and My Day settings, fills the shared holders and
 * starts MenuTabBarActivity with a signed-in user and its extras. It also provides helpers that
 * switch tabs, wait for a pager page, copy Intents through a parcel, fire a pull-to-refresh and
 * read every text under a view. startTabs must run before any helper that uses the tabs controller
 * or the My Day pager.
 */
package midedor.oms_swine.tabs;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import midedor.oms_swine.R;
import midedor.oms_swine.ScreenTestBase;
import midedor.oms_swine.activity.MenuTabBarActivity;
import midedor.oms_swine.custom.ViewPagerAdapter;
import midedor.oms_swine.dataHolder.MyDayMenuHolder;
import midedor.oms_swine.dataHolder.OrgHolder;
import midedor.oms_swine.model.Ldap;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.MenuNoti;
import midedor.oms_swine.model.MyDayMenu;
import midedor.oms_swine.model.Org;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Starts the main tabs the way sign-in does: holders filled, then the extras it passes. */
abstract class TabsTestBase extends ScreenTestBase {

    /**
     * Controller of the activity built by the last startTabs call, kept so tests can drive its
     * lifecycle, as with pause then resume.
     */
    protected ActivityController<MenuTabBarActivity> tabs;

    protected Ldap ldap() {
        // The last argument sends the screens' own service calls to the test server under /authen,
        // where the saves are looked for.
        return new Ldap("en", "LDAP", "ldap1", "TH", "AD", server.baseUrl() + "/authen");
    }

    /** A plant of a business-unit group whose report service is the stand-in under "/" + url. */
    protected Org plant(String code, int seq, String url, String bu) {
        // Every name field is derived from the code, so the pager shows "p3 plant" for p3; the
        // group fields follow the same pattern from bu.
        return new Org(code, code + " plant", code + " loc", code + " plant", code, code, code,
                server.baseUrl() + "/" + url, seq, bu, bu + " group", bu + " loc", bu + " group");
    }

    protected MyDayMenu myDay(String plant, String program, String page, String status, int seq) {
        return new MyDayMenu(plant, program, program + " eng", program + " loc", program + " card", page, status, seq);
    }

    protected MenuTabBarActivity startTabs(String appCode, List<Org> orgs, List<MyDayMenu> myDays,
                                           List<Menu> menus, List<MenuNoti> notis) {
        // The holders get their own ArrayList copies, because list() returns fixed-size lists;
        // setChange(false) starts with no pending My Day change.
        OrgHolder.getInstance().setOrgs(new ArrayList<>(orgs));
        MyDayMenuHolder.getInstance().setMyDayMenus(new ArrayList<>(myDays));
        MyDayMenuHolder.getInstance().setChange(false);
        signedInAs("u1");
        // u1 is the user id the tests expect in every saved row.
        Intent i = new Intent(app(), MenuTabBarActivity.class).putExtra("user", "u1")
                .putParcelableArrayListExtra("menus", new ArrayList<>(menus))
                .putParcelableArrayListExtra("root", new ArrayList<Menu>()).putExtra("ldap", ldap())
                .putExtra("appCode", appCode).putExtra("notiOrgCode", "").putExtra("notiProgramCode", "")
                .putParcelableArrayListExtra("orgControl", new ArrayList<Org>())
                .putParcelableArrayListExtra("menuNotis", new ArrayList<>(notis));
        // setup() takes the activity through create, start and resume before it is returned.
        tabs = Robolectric.buildActivity(MenuTabBarActivity.class, i).setup();
        return tabs.get();
    }

    /** The page of the My Day pager, once its content has been drawn. */
    protected ViewGroup page(MenuTabBarActivity a, int position, int contentId) throws InterruptedException {
        ViewPager vp = a.findViewById(R.id.viewpager);
        vp.setCurrentItem(position);
        // The fragment's view must already exist here; the wait covers content that is filled in
        // later, as after a service reply.
        ViewGroup content = ((ViewPagerAdapter) vp.getAdapter()).getItem(position).getView().findViewById(contentId);
        waitFor(() -> content.getChildCount() > 0);
        return content;
    }

    /** Taps a bottom-navigation tab and lets its fragment come up. */
    protected static void tab(MenuTabBarActivity a, int itemId) {
        ((BottomNavigationView) a.findViewById(R.id.bottom_navigation)).setSelectedItemId(itemId);
        // Idling the main looper runs the queued fragment transaction, so the tab's views exist
        // once the call returns.
        ShadowLooper.idleMainLooper();
    }

    /** The Intent as the started screen receives it: through a parcel, so lists are copies. */
    protected static Intent parceled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // Reading must start from the front; without the rewind the copy would be read from the
        // end of the written data.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        // The parcel goes back to the pool once the copy exists.
        p.recycle();
        return copy;
    }

    /** Pulls the list down: the layout's refresh listener runs, as after the gesture. */
    protected static void pull(SwipeRefreshLayout swipe) throws Exception {
        // The listener sits in a private field, so it is read by reflection; with no listener set
        // the call throws NullPointerException.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    /** Every text shown under the view, in layout order. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A hidden TextView is skipped, but a ViewGroup is walked whatever its visibility, so
        // visible texts inside a hidden group are still listed. Children are visited depth first,
        // in index order.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    protected static <T> List<T> list(T... items) {
        // Arrays.asList gives a fixed-size list backed by the array, which is why startTabs copies
        // these lists before handing them on.
        return Arrays.asList(items);
    }
}
