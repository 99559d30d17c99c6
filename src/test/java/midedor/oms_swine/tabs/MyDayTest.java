/*
 * Exercises the My Day tabs of the tab-bar screen against a scripted server: each test queues
 * replies by path, starts the screen with plants, My Day settings and programs, then reads the
 * rendered charts and cards back as text. Small string helpers build the JSON rows, so a test
 * states only plant, document day and quantities. The tests cover the summary page grouped by
 * business group, the per-plant card pages and the report a card opens, the screenshot log, bad
 * and empty replies, and replies that land after a pull or after the page was swiped away.
 */
package midedor.oms_swine.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import java.util.stream.Collectors;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.FDEDMM01001Activity;
import midedor.oms_swine.activity.MenuTabBarActivity;
import midedor.oms_swine.custom.ViewPagerAdapter;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyDayTest extends TabsTestBase {

    /**
     * Program codes used both in reply rows and in menus; the assertions compare them directly
     * with card titles and log bodies.
     */
    static final String RECEIVE = "FDEDMM0100", CUTTING = "FDEDMM0300", STOCK = "FDEDMM1400";

    /**
     * Wraps rows in the reply envelope: for "GetMyDaySwine" and rows a, b it gives
     * {"GetMyDaySwineResult":[a,b]}, and with no rows the array is empty.
     */
    static String rows(String fn, String... rows) {
        return "{\"" + fn + "Result\":[" + String.join(",", rows) + "]}";
    }

    /** A row of the 31st's process run, at 08:30, for the given document day. */
    static String row(String program, String plant, int day, String fields) {
        // The day is written without padding, so it must have two digits (28, 30, 31) to form a
        // valid date; the tests expect the 31st under Today, the 30th under Yesterday and the 28th
        // under neither.
        return "{\"ProgramCode\":\"" + program + "\",\"PlantCode\":\"" + plant + "\",\"ProcessDate\":\"2019-01-31T08:30:00\","
                + "\"DocumentDate\":\"2019-01-" + day + "T00:00:00\"," + fields + "}";
    }

    /**
     * PlanWgh is fixed at 0 and wgh fills SwineWgh, the weight behind the per-head average checked
     * on cards.
     */
    static String receive(String plant, int day, int plan, int qty, double wgh) {
        return row(RECEIVE, plant, day, "\"PlanQty\":" + plan + ",\"SwineQty\":" + qty + ",\"PlanWgh\":0,\"SwineWgh\":" + wgh);
    }

    /**
     * Plants p1 and p2 sit on service s1 in group G1, and p3 sits on s2 in group G2. Only p1 has
     * settings: receive is on for today and yesterday, and stock is off.
     */
    @Test
    public void c5SummaryChartsPerBusinessGroupTodayAndYesterday() throws Exception {
        // p1's stock row comes back in the reply, but the expected children hold no stock chart,
        // matching its stock setting of OFF.
        String stock = row(STOCK, "p1", 31, "\"StockQty\":1,\"StockWgh\":500,\"ProductCategory\":\"C\","
                + "\"ProductCategory_Name\":\"Chill\",\"StockTarget\":1,\"WarehouseType\":\"IN\"");
        server.reply("/s1/GetMyDaySwineSummary", rows("GetMyDaySwineSummary",
                receive("p2", 31, 5, 4, 0), receive("p1", 31, 10, 8, 0), receive("p1", 30, 3, 3, 0), stock));
        server.reply("/s2/GetMyDaySwineSummary", rows("GetMyDaySwineSummary", receive("p3", 31, 7, 7, 0)));
        MenuTabBarActivity a = startTabs("OMS_SWINE",
                list(plant("p1", 1, "s1", "G1"), plant("p2", 2, "s1", "G1"), plant("p3", 3, "s2", "G2")),
                list(myDay("p1", RECEIVE, "TODAY", "ON", 1), myDay("p1", RECEIVE, "YESTERDAY", "ON", 1),
                        myDay("p1", STOCK, "TODAY", "OFF", 2)), list(program(RECEIVE, "PIG")), list());

        // Today: a chart of plan per group, its plants in plant order whatever the reply's order,
        // then per group its plants (in the reply's order) and totals; the stock menu is off.
        // Yesterday: only the 30th's row.
        ViewGroup charts = page(a, 0, R.id.program_view);
        // One request per service, naming the plants on it.
        assertEquals(list("{\"ListOrgCode\":[\"p1\",\"p2\"]}", "{\"ListOrgCode\":[\"p3\"]}"), server.requests().stream()
                .filter(r -> r.path().endsWith("Summary")).sorted((x, y) -> x.path().compareTo(y.path()))
                .map(r -> r.body()).collect(Collectors.toList()));
        // Ten children: the Today header, the chart card, two group charts and two group tables,
        // then the Yesterday header and three more views, of which only the last is checked.
        assertEquals(10, charts.getChildCount());
        assertEquals("Today:", texts(charts.getChildAt(0)).get(0));
        // On the summary page the card title carries the R.string.it suffix, unlike the org cards
        // checked later.
        assertEquals(list("FDEDMM0100 card(" + app().getString(R.string.it) + ")"), texts(charts.getChildAt(1)));
        // G1's plan chart lists p1's 10 before p2's 5 because p1 has plant order 1, though the
        // reply listed p2 first.
        assertEquals(list("G1 group", "10", "5"), texts(charts.getChildAt(2)));
        assertEquals(list("G2 group", "7"), texts(charts.getChildAt(3)));
        // The table keeps the reply's order, p2 then p1, and totals plan 5+10=15 and head 4+8=12.
        assertEquals(list("p2", "5", "4", "p1", "10", "8", "G1 group", "15", "12"), texts(charts.getChildAt(4)));
        assertEquals(list("p3", "7", "7", "G2 group", "7", "7"), texts(charts.getChildAt(5)));
        assertEquals("Yesterday", texts(charts.getChildAt(6)).get(0));
        assertEquals(list("p1", "3", "3", "G1 group", "3", "3"), texts(charts.getChildAt(9)));

        // Only s2's reply changes, head 7 to 9, so "9" can appear only if the pull fetches again.
        server.reply("/s2/GetMyDaySwineSummary", rows("GetMyDaySwineSummary", receive("p3", 31, 7, 9, 0)));
        // The swipe container is found two levels above the chart list.
        SwipeRefreshLayout swipe = ((View) charts.getParent().getParent()).findViewById(R.id.swipeContainer);
        pull(swipe);
        // Waits for the new value and for the spinner to stop, so the assertion reads a finished
        // refresh.
        waitFor(() -> texts(charts).contains("9") && !swipe.isRefreshing());
        assertEquals(list("p3", "7", "9", "G2 group", "7", "9"), texts(charts.getChildAt(5)));
    }

    @Test
    public void c6CardsOfAnOrgOpenTheReportOfTheCardDate() throws Exception {
        // The per-org request path ends with the plant code, unlike the summary request, which
        // sends its plants in the body.
        server.reply("/s1/GetMyDaySwine/p1", rows("GetMyDaySwine",
                receive("p1", 31, 12, 1, 999.9), receive("p1", 30, 5, 4, 400), receive("p1", 28, 9, 9, 9),
                row(CUTTING, "p1", 31, "\"IssStockQty\":1,\"IssStockWgh\":600,\"RecStockQty\":1,\"RecStockWgh\":450")));
        Menu receive = program(RECEIVE, "PIG");
        MenuTabBarActivity a = startTabs("OMS_SWINE", list(plant("p1", 1, "s1", "G1"), plant("p2", 2, "s2", "G1")),
                list(myDay("p1", RECEIVE, "TODAY", "ON", 1), myDay("p1", RECEIVE, "YESTERDAY", "ON", 1),
                        myDay("p1", CUTTING, "TODAY", "OFF", 2)), list(receive, program(CUTTING, "PIG")), list());
        ViewPager vp = a.findViewById(R.id.viewpager);
        // Titles are the summary page, then one page per plant, p2 included although it has no My
        // Day settings.
        assertEquals("Summary, p1 plant, p2 plant", vp.getAdapter().getPageTitle(0) + ", " + vp.getAdapter().getPageTitle(1)
                + ", " + vp.getAdapter().getPageTitle(2));

        // Today and yesterday (the 28th is neither); Cutting is switched off. Average weight a head
        // keeps the fraction: 999.9 kg over 1 head.
        ViewGroup cards = page(a, 1, R.id.program_view);
        // Four children: a header and a card each for today and yesterday; the 28th's row and the
        // switched-off cutting row add none.
        assertEquals(4, cards.getChildCount());
        assertEquals("Today:", texts(cards.getChildAt(0)).get(0));
        // Plan 12, head 1, average 999.9/1 shown rounded and grouped as "1,000".
        assertEquals(list("FDEDMM0100 card", "12", "1", "1,000"), texts(cards.getChildAt(1)));
        assertEquals("Yesterday:", texts(cards.getChildAt(2)).get(0));
        // Average 400 kg over 4 head gives 100.
        assertEquals(list("FDEDMM0100 card", "5", "4", "100"), texts(cards.getChildAt(3)));

        // Clicking yesterday's card must open the report for the 30th alone, as both start and end
        // date, in yyyyMMdd form.
        cards.getChildAt(3).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FDEDMM01001Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("20190130", next.getStringExtra("startDate"));
        assertEquals("20190130", next.getStringExtra("endDate"));
        assertEquals("p1", ((Org) next.getParcelableExtra("org")).getOrgCode());
        assertEquals(RECEIVE, ((Menu) next.getParcelableExtra("program")).getMenuCode());
        // The click is also expected to post a usage log naming the user, plant and program; the
        // joined bodies become the failure message.
        String log = server.requests().stream().filter(r -> r.path().equals("/authen/SaveOMSLogUser"))
                .map(r -> r.body()).collect(Collectors.joining());
        assertTrue(log, log.contains("\"UserId\":\"u1\"") && log.contains("\"PlantCode\":\"p1\"")
                && log.contains("\"ProgramCode\":\"" + RECEIVE + "\""));

        // Starting the report from the captured intent proves the extras are enough for it to
        // request the 30th for p1 from service s1.
        Robolectric.buildActivity(FDEDMM01001Activity.class, next).setup();
        waitFor(() -> server.requests().stream().anyMatch(r -> r.path().equals("/s1/FDEDMM010001/p1/20190130/20190130")));
    }

    /** The screenshot log names the org of the tab shown, also when there is no summary page. */
    @Test
    public void screenshotOfAMyDayTabIsLoggedAgainstItsOrg() throws Exception {
        // With no My Day settings there is no summary page, so pager item 1 is the second plant's
        // tab and the log must name s2, not s1.
        MenuTabBarActivity a = startTabs("OMS_SHRIMP", list(plant("s1", 1, "s1", "G1"), plant("s2", 2, "s2", "G1")),
                list(), list(program(RECEIVE, "PIG")), list());
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Inserts a row that looks like a screenshot in Pictures/Screenshots, so the screen's
        // media observer has a new image to react to.
        ContentValues shot = new ContentValues();
        shot.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Screenshots");
        shot.put(MediaStore.Images.Media.DISPLAY_NAME, "Screenshot_1.png");
        // The system tells observers of the new image.
        a.getContentResolver().notifyChange(a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shot), null);
        waitFor(() -> server.requests().stream().anyMatch(r -> r.path().equals("/authen/SaveOMSLogScreenShot")));
        String log = server.requests().stream().filter(r -> r.path().equals("/authen/SaveOMSLogScreenShot")).findFirst().get().body();
        // The log carries the MYDAY program code rather than a report's code.
        assertTrue(log, log.contains("\"PlantCode\":\"s2\"") && log.contains("\"ProgramCode\":\"MYDAY\""));
    }

    @Test
    public void myDayTabShowsTheErrorOnABadReplyAndTheEmptyViewWithoutRows() throws Exception {
        // An HTML body where JSON is expected, so the p1 page must show error1.
        server.reply("/s1/GetMyDaySwine/p1", "<html>busy</html>");
        MenuTabBarActivity a = startTabs("OMS_SWINE", list(plant("p1", 1, "s1", "G1"), plant("p2", 2, "s2", "G1")),
                list(myDay("p1", RECEIVE, "TODAY", "ON", 1)), list(program(RECEIVE, "PIG")), list());
        ViewPager vp = a.findViewById(R.id.viewpager);
        vp.setCurrentItem(1);
        assertEquals(app().getString(R.string.error1), alertMessage());

        // p2 has no settings and no queued reply, so its page is expected to show the empty view.
        vp.setCurrentItem(2);
        noData(((ViewPagerAdapter) vp.getAdapter()).getItem(2).getView());
    }

    /** A pull that gets a bad reply stops its spinner; a later pull with rows hides "No data found." */
    @Test
    public void myDayPullStopsItsSpinnerOnABadReplyAndRowsHideTheEmptyView() throws Exception {
        // No reply is queued for p1 at first, so its page starts on the empty view.
        MenuTabBarActivity a = startTabs("OMS_SWINE", list(plant("p1", 1, "s1", "G1"), plant("p2", 2, "s2", "G1")),
                list(myDay("p1", RECEIVE, "TODAY", "ON", 1)), list(program(RECEIVE, "PIG")), list());
        ViewPager vp = a.findViewById(R.id.viewpager);
        vp.setCurrentItem(1);
        View view = ((ViewPagerAdapter) vp.getAdapter()).getItem(1).getView();
        noData(view);

        SwipeRefreshLayout swipe = view.findViewById(R.id.swipeContainer);
        server.reply("/s1/GetMyDaySwine/p1", "oops");
        // The spinner is set on by hand so the check below proves that the failing pull turned it
        // off.
        swipe.setRefreshing(true);
        pull(swipe);
        assertEquals(app().getString(R.string.error1), alertMessage());
        assertFalse(swipe.isRefreshing());

        // A reply with one row must bring cards back and hide the empty view.
        server.reply("/s1/GetMyDaySwine/p1", rows("GetMyDaySwine", receive("p1", 31, 12, 1, 999.9)));
        pull(swipe);
        ViewGroup cards = view.findViewById(R.id.program_view);
        waitFor(() -> cards.getChildCount() > 0);
        assertEquals(View.GONE, view.findViewById(R.id.empty).getVisibility());
    }

    /** A reply that lands while the user is pages away keeps its rows for when the page comes back. */
    @Test
    public void myDayReplyAfterItsPageWasSwipedAwayShowsOnReturn() throws Exception {
        // Four plants, so that moving to page 3 puts pages 0 and 1 beyond the pager's default
        // offscreen limit of one while their replies are pending.
        server.reply("/s1/GetMyDaySwineSummary", rows("GetMyDaySwineSummary", receive("p1", 31, 10, 8, 0)));
        server.reply("/s1/GetMyDaySwine/p1", rows("GetMyDaySwine", receive("p1", 31, 12, 1, 999.9)));
        MenuTabBarActivity a = startTabs("OMS_SWINE", list(plant("p1", 1, "s1", "G1"), plant("p2", 2, "s1", "G1"),
                        plant("p3", 3, "s1", "G1"), plant("p4", 4, "s1", "G1")),
                list(myDay("p1", RECEIVE, "TODAY", "ON", 1)), list(program(RECEIVE, "PIG")), list());
        page(a, 0, R.id.program_view);
        page(a, 1, R.id.program_view);
        ViewPager vp = a.findViewById(R.id.viewpager);
        ViewPagerAdapter pages = (ViewPagerAdapter) vp.getAdapter();
        // The new values to look for: summary head 9 and org plan 77.
        server.reply("/s1/GetMyDaySwineSummary", rows("GetMyDaySwineSummary", receive("p1", 31, 10, 9, 0)));
        server.reply("/s1/GetMyDaySwine/p1", rows("GetMyDaySwine", receive("p1", 31, 77, 1, 999.9)));
        SwipeRefreshLayout summary = pages.getItem(0).getView().findViewById(R.id.swipeContainer);
        SwipeRefreshLayout tab = pages.getItem(1).getView().findViewById(R.id.swipeContainer);
        summary.setRefreshing(true);
        tab.setRefreshing(true);
        pull(summary);
        pull(tab);
        // Switches without animation, so the pages leave at once, before the replies are handled.
        vp.setCurrentItem(3, false);
        waitFor(() -> !summary.isRefreshing() && !tab.isRefreshing());

        // Coming back to the pages must show the values from replies that arrived while they were
        // away.
        assertTrue(texts(page(a, 1, R.id.program_view)).contains("77"));
        assertTrue(texts(page(a, 0, R.id.program_view)).contains("9"));
    }
}
