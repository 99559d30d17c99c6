/*
 * Walks the user-log screens: 13001 is a country grid, 13004 lists a country's services, 13002 is
 * a month pager with a search box, and 13003 shows one user's actions. Countries are built in
 * memory the way the menu passes them in, while the month and user lists come from GetUserLog02
 * and GetUserLog03 replies under the service's "/authen" base. Both reply paths use the current
 * month's range, from the 1st of this month to the 1st of the next, which the tests compute the
 * same way.
 */
package midedor.oms_swine.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.FDEDMM13001Activity;
import midedor.oms_swine.activity.FDEDMM13002Activity;
import midedor.oms_swine.activity.FDEDMM13003Activity;
import midedor.oms_swine.activity.FDEDMM13004Activity;
import midedor.oms_swine.custom.CustomViewPager;
import midedor.oms_swine.model.UserLog;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UserLogTest extends AnalyticsScreenTest {

    /** A country as SubMenuActivity builds it from its GetUserLog01 services. */
    private UserLog country(String region, String... descs) {
        // Each service counts 2 and 5. The country sums them, so TH with two services gets 4 and
        // 10.
        ArrayList<UserLog> services = new ArrayList<>();
        for (String d : descs) {
            services.add(new UserLog(d, 2, region, 5, R.drawable.ic_thailand, region + " name", server.baseUrl() + "/authen"));
        }
        return new UserLog(services, 2 * descs.length, region, 5 * descs.length, R.drawable.ic_thailand, region + " name");
    }

    /** J18: country grid 13001 → services 13004 → months 13002 [130021] (search) → user log 13003. */
    @Test
    public void j18_userLogChain() throws Exception {
        ArrayList<UserLog> countries = new ArrayList<>();
        countries.add(country("LA", "Laos feed"));
        countries.add(country("TH", "Thai swine", "Thai feed"));
        Intent i = new Intent(app(), FDEDMM13001Activity.class).putExtra("program", program("FDEDMM1300", ""))
                .putParcelableArrayListExtra("userLogs", countries).putExtra("appCode", "APP");
        FDEDMM13001Activity a1 = Robolectric.buildActivity(FDEDMM13001Activity.class, i).setup().get();
        GridView grid = a1.findViewById(R.id.lvMenu);
        // TH is added after LA yet shows first.
        assertEquals("TH", ((UserLog) grid.getAdapter().getItem(0)).getRegion());   // regions descending

        click(grid, 0);
        Intent next = started(a1);
        assertEquals(FDEDMM13004Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("APP", next.getStringExtra("appCode"));
        FDEDMM13004Activity a4 = Robolectric.buildActivity(FDEDMM13004Activity.class, next).setup().get();
        // Row 1 is the second TH service, "Thai feed".
        click(a4.findViewById(R.id.lvMenu), 1);
        next = started(a4);
        assertEquals("Thai feed", ((UserLog) next.getParcelableExtra("userLog")).getDescName());

        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        Calendar c = Calendar.getInstance();
        // `start` is the 1st of the current month and `end` the 1st of the next; `Calendar.add`
        // rolls December over into January of the next year.
        c.set(Calendar.DATE, 1);
        String start = f.format(c.getTime());
        c.add(Calendar.MONTH, 1);
        String end = f.format(c.getTime());
        server.reply("/authen/GetUserLog02/APP/TH/" + start + "/" + end, result("GetUserLog02Result",
                "{'UserId':'u1','LastLoginTime':'2024-01-05T08:00:00','LogInCount':3,'UserNameEng':'Ann','UserNameLoc':'Ann L'}",
                "{'UserId':'u2','LastLoginTime':'2024-01-06T09:00:00','LogInCount':12,'UserNameEng':'Bob','UserNameLoc':'Bob L'}"));
        FDEDMM13002Activity a2 = Robolectric.buildActivity(FDEDMM13002Activity.class, next).setup().get();
        CustomViewPager pager = a2.findViewById(R.id.viewpager);
        // The pager opens on page 11, the page whose range matches the reply above.
        assertEquals(11, pager.getCurrentItem());
        waitFor(() -> page(pager, 11) != null && list(pager, 11, R.id.lv13002).getAdapter().getCount() == 2);
        ListView lv = list(pager, 11, R.id.lv13002);
        // Bob, with 12 logins against Ann's 3, is listed first.
        assertEquals("Bob", text(lv.getAdapter().getView(0, null, lv), R.id.userText));
        assertEquals(View.GONE, page(pager, 11).findViewById(R.id.empty).getVisibility());
        // the month before has no reply: "No data found." in place of its list
        waitFor(() -> page(pager, 10) != null && list(pager, 10, R.id.lv13002).getVisibility() == View.GONE);
        assertEquals("No data found.", text(page(pager, 10), R.id.empty));

        ((SearchView) page(pager, 11).findViewById(R.id.searcView13002)).setQuery("an", false);
        // The filter updates the same adapter held by `lv`, so the count is polled on it.
        waitFor(() -> lv.getAdapter().getCount() == 1);
        next = tap(a2, lv, 0);
        assertEquals("u1", ((UserLog) next.getParcelableExtra("userLog")).getUserId());
        assertEquals("APP", next.getStringExtra("appCode"));

        server.reply("/authen/GetUserLog03/APP/TH/" + start + "/" + end + "/u1", result("GetUserLog03Result",
                "{'UserId':'u1','PlantCode':'P1','LoginTime':'/Date(1704067200000+0700)/','UserAction':'View','ProgramCode':'FDEDMM0100','UserNameEng':'Ann','PlantNameEng':'Plant one','ProgramNameEng':'Receive'}",
                "{'UserId':'u1','PlantCode':'P1','LoginTime':'/Date(1704153600000+0700)/','UserAction':'Capture','ProgramCode':'FDEDMM0100_2','UserNameEng':'Ann','PlantNameEng':'Plant one','ProgramNameEng':'Receive'}"));
        FDEDMM13003Activity a3 = Robolectric.buildActivity(FDEDMM13003Activity.class, next).setup().get();
        ListView log = rows(a3, R.id.lv13003);
        assertEquals(2, log.getAdapter().getCount());
        assertEquals("P.2", text(log.getAdapter().getView(0, null, log), R.id.pageText));
        // Every path segment, from appCode and region to the dates and user, arrived through the
        // intents, so none was written out as "null".
        assertTrue(server.requests().stream().noneMatch(r -> r.path().contains("/null/")));
    }

    // A login time that does not parse closes the wait and shows the error.
    @Test
    public void unparsableLoginTimeShowsTheError() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DATE, 1);
        String start = f.format(c.getTime());
        c.add(Calendar.MONTH, 1);
        server.reply("/authen/GetUserLog02/APP/TH/" + start + "/" + f.format(c.getTime()), result("GetUserLog02Result",
                "{'UserId':'u1','LastLoginTime':'5 Jan','LogInCount':3,'UserNameEng':'Ann','UserNameLoc':'Ann L'}"));
        Intent i = new Intent(app(), FDEDMM13002Activity.class).putExtra("program", program("FDEDMM1300", ""))
                .putExtra("userLog", country("TH", "Thai feed").getServices().get(0)).putExtra("appCode", "APP");
        Robolectric.buildActivity(FDEDMM13002Activity.class, i).setup();
        waitFor(this::errorShown);
        // The spinner must be gone once the error shows, so a parse failure does not leave the
        // screen stuck waiting.
        assertFalse(spinnerShown());
    }
}
