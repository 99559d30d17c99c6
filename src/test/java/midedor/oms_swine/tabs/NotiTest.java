/*
 * Tests the notification tab of the shrimp app: notifications are written to Firestore under
 * notification/org/program/id, a badge count is seeded in shared preferences, and the current and
 * history lists are then read through their adapters. One test checks how many rows each list
 * keeps and their newest-first order, plus the reports a tap opens and the badge clearing. The
 * other checks that pulls made while the screen is paused show their results on resume.
 */
package midedor.oms_swine.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.FDEDMM30001Activity;
import midedor.oms_swine.activity.FDEDMM50001Activity;
import midedor.oms_swine.activity.MenuTabBarActivity;
import midedor.oms_swine.custom.ViewPagerAdapter;
import midedor.oms_swine.model.MenuNoti;
import midedor.oms_swine.model.Org;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class NotiTest extends TabsTestBase {

    /**
     * Notification program codes; per the assertions, order opens FDEDMM30001Activity and aging
     * opens FDEDMM50001Activity.
     */
    static final String ORDER = "FDEDMM3000", AGING = "FDEDMM5000";

    /**
     * Writes one notification document without waiting for the write; rawUnixTimestamp is the
     * value the newest-first checks rely on.
     */
    static void notify(String org, String program, String id, String title, long time) {
        Map<String, Object> doc = new HashMap<>();
        doc.put("title", title);
        doc.put("subTitle", "");
        doc.put("body", "body " + id);
        doc.put("rawUnixTimestamp", time);
        FirebaseFirestore.getInstance().collection("notification").document(org).collection(program).document(id).set(doc);
    }

    /**
     * Waits for the adapter, because each list is filled only after its query completes.
     */
    ListView list(MenuTabBarActivity a, int page) throws InterruptedException {
        ViewPager vp = a.findViewById(R.id.viewpager);
        ListView lv = ((ViewPagerAdapter) vp.getAdapter()).getItem(page).getView().findViewById(R.id.lv_noti01);
        waitFor(() -> lv.getAdapter() != null);
        return lv;
    }

    String title(ListView lv, int position) {
        // Builds a fresh row view (no view to reuse) and reads its title.
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.txt01)).getText().toString();
    }

    @Test
    public void c8CurrentAndHistoryNotificationsOpenTheShrimpReports() throws Exception {
        // Timestamps run from 1001 to 1051, so "order 51" is the newest, and aging at 500 is older
        // than every order.
        for (int i = 1; i <= 51; i++) notify("n1", ORDER, "o" + i, "order " + i, 1000 + i);
        notify("n1", AGING, "a1", "aging", 500);
        SharedPreferences counts = app().getSharedPreferences("notificationCount", Context.MODE_PRIVATE);
        // The badge starts at 2 unseen.
        counts.edit().putInt("notiShimpCount", 2).commit();
        MenuTabBarActivity a = startTabs("OMS_SHRIMP", list(plant("n1", 1, "n1", "G1")), list(),
                list(program(ORDER, "SHRIMP"), program(AGING, "SHRIMP")),
                list(new MenuNoti("OMS_SHRIMP", "n1", ORDER, "Order"), new MenuNoti("OMS_SHRIMP", "n1", AGING, "Aging")));
        TextView badge = a.findViewById(R.id.notificationsbadgeText);
        assertEquals("2", badge.getText().toString());

        tab(a, R.id.action_menu);
        tab(a, R.id.action_noti);
        BottomNavigationView nav = a.findViewById(R.id.bottom_navigation);
        // Only the tab shown keeps its filled icon.
        assertEquals(app().getDrawable(R.drawable.menu).getConstantState(),
                nav.getMenu().findItem(R.id.action_menu).getIcon().getConstantState());

        // Current: as many of the newest per program as the badge counted, newest first.
        ListView current = list(a, 0);
        // The badge count of 2 per program gives orders 51 and 50, plus the only aging
        // notification: 3 rows.
        assertEquals(3, current.getCount());
        assertEquals("order 51, order 50, aging", title(current, 0) + ", " + title(current, 1) + ", " + title(current, 2));
        Intent order = tap(a, current, 0);
        assertEquals(FDEDMM30001Activity.class.getName(), order.getComponent().getClassName());
        assertEquals("n1", ((Org) order.getParcelableExtra("org")).getOrgCode());

        // History: the newest 50 per program.
        ListView history = list(a, 1);
        // History keeps orders 51 down to 2 (order 1 is dropped), plus aging: 51 rows, with order
        // 2 at index 49 and aging at 50.
        assertEquals(51, history.getCount());
        assertEquals("order 51, order 2, aging", title(history, 0) + ", " + title(history, 49) + ", " + title(history, 50));
        assertEquals(FDEDMM50001Activity.class.getName(), tap(a, history, 50).getComponent().getClassName());

        // The count is cleared a second after the tab opens; the badge follows on its next poll.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The default of -1 tells a count cleared to 0 apart from a missing key.
        assertEquals(0, counts.getInt("notiShimpCount", -1));
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    /** Pulling either list queries again; results that come while the screen is paused show on resume. */
    @Test
    public void pulledListsShowNewNotificationsAfterAPause() throws Exception {
        notify("n1", ORDER, "o1", "order 1", 1001);
        app().getSharedPreferences("notificationCount", Context.MODE_PRIVATE).edit().putInt("notiShimpCount", 2).commit();
        MenuTabBarActivity a = startTabs("OMS_SHRIMP", list(plant("n1", 1, "n1", "G1")), list(),
                list(program(ORDER, "SHRIMP")), list(new MenuNoti("OMS_SHRIMP", "n1", ORDER, "Order")));
        tab(a, R.id.action_noti);
        ListView current = list(a, 0), history = list(a, 1);
        assertEquals(1, current.getCount());
        assertEquals(1, history.getCount());

        // "order 2" (1002) is newer and added after both lists loaded, so only a fresh query can
        // show it.
        notify("n1", ORDER, "o2", "order 2", 1002);
        ViewPager vp = a.findViewById(R.id.viewpager);
        SwipeRefreshLayout[] swipes = new SwipeRefreshLayout[2];
        for (int page = 0; page < 2; page++) {
            swipes[page] = ((ViewPagerAdapter) vp.getAdapter()).getItem(page).getView().findViewById(R.id.swipeContainer);
            swipes[page].setRefreshing(true);
        }
        // Pausing before the pulls makes their results arrive while the screen is paused.
        tabs.pause();
        pull(swipes[0]);
        pull(swipes[1]);
        ShadowLooper.idleMainLooper();
        tabs.resume();
        ShadowLooper.idleMainLooper();
        for (ListView lv : new ListView[] {current, history}) {
            waitFor(() -> lv.getCount() == 2);
            assertEquals("order 2", title(lv, 0));
        }
        // Both spinners must be off once the results have been shown after resume.
        assertFalse(swipes[0].isRefreshing());
        assertFalse(swipes[1].isRefreshing());
    }
}
