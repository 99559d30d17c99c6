/*
 * Drives the stock analytics screens end to end against the test server: 15001 lists business
 * units, 15002 charts plants, 15003 shows aging buckets, 15004 covers one plant with a date picker
 * and 15005 hosts the channel detail pager. Each test registers replies on `server` before
 * building a screen, because the screens request on start and a request with no reply shows no
 * rows. Rows are single-quoted JSON from `ana` and `org`, wrapped by `result`. Intents read from
 * `started` are fed to the next `Robolectric.buildActivity`, so each step checks the extras that
 * the previous screen passed on.
 */
package midedor.oms_swine.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.FDEDMM15001Activity;
import midedor.oms_swine.activity.FDEDMM15002Activity;
import midedor.oms_swine.activity.FDEDMM15003Activity;
import midedor.oms_swine.activity.FDEDMM15004Activity;
import midedor.oms_swine.activity.FDEDMM15005Activity;
import midedor.oms_swine.custom.CustomViewPager;
import midedor.oms_swine.model.BuGroup;
import midedor.oms_swine.model.Ldap;
import midedor.oms_swine.model.Org;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StockAnalyticsTest extends AnalyticsScreenTest {

    /**
     * Uses the yyyyMMdd form that the screens put in request paths and in the "date" extra, so
     * replies keyed on `today` match the request of a screen opened without a picked date.
     */
    private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());

    /** One row of FDEDMM1500Analytic01/02/03Channel, names made from the codes. */
    private static String ana(String plant, String report, String channel, String wh, String cat, int start, int end,
                              String pg1, String pg2, double wgh, int target) {
        // Strings are single-quoted because `result` swaps every ' for ", so no value passed in
        // may contain an apostrophe. StockQty is always 1 and the location is always L1, which
        // `ext` relies on when it rewrites the location.
        return "{'PlantCode':'" + plant + "','ReportName':'" + report + "','Channel':'" + channel + "','ChannelNameEng':'Ch" + channel
                + "','ChannelNameLoc':'Ch" + channel + "','WarehouseType':'" + wh + "','ProductCategory':'" + cat
                + "','ProductCategory_Name':'" + cat + "','StartAging':" + start + ",'EndAging':" + end + ",'AgingCondition':'D','PG1':'"
                + pg1 + "','PG1NameEng':'" + pg1 + "','PG1NameLoc':'" + pg1 + "','PG2':'" + pg2 + "','PG2NameEng':'" + pg2
                + "','PG2NameLoc':'" + pg2 + "','StockQty':1,'StockWgh':" + wgh + ",'StockTarget':" + target
                + ",'LocationCode':'L1','LocationNameEng':'Loc','LocationNameLoc':'Loc'}";
    }

    private static String org(String code, int seq, String url) {
        // UrlName is the base that the plant's own requests go to, so giving it server.baseUrl() +
        // "/p1" routes that plant's calls to replies registered under "/p1/...".
        return "{'OrgCode':'" + code + "','OrgNameEng':'" + code + " plant','OrgNameLoc':'" + code + "','ShortNameEng':'" + code
                + "','ShortNameLoc':'" + code + "','UrlName':'" + url + "','Seq':" + seq + "}";
    }

    /**
     * The generic `findViewById` casts to `BarChart` on return, so using this on a cell whose
     * chart1 has another type throws `ClassCastException`.
     */
    private static BarChart chart(View cell) {
        return cell.findViewById(R.id.chart1);
    }

    private static float y(BarChart chart, int set, int index) {
        // Reads the y value of entry `index` in data set `set`; both indexes are zero-based, so
        // set 1 is the second series of bars.
        return chart.getData().getDataSetByIndex(set).getEntryForIndex(index).getY();
    }

    /** The 15006 page of channel tab 0: one bar per PG2, grouped over rows of the same PG2. */
    private void assertChannelPage(FDEDMM15005Activity a5) throws InterruptedException {
        // Works for both J20 and J21, because both reach 15005 with the same `channelRows` reply.
        CustomViewPager pager = a5.findViewById(R.id.viewpager);
        // Pager pages are built after the activity is set up, and `page` returns null until then,
        // so reading the view earlier would throw.
        waitFor(() -> page(pager, 0) != null);
        // The first child of program_view on tab 0 holds the chart for the tab's channel.
        BarChart bars = chart(((ViewGroup) page(pager, 0).findViewById(R.id.program_view)).getChildAt(0));
        assertEquals(15f, y(bars, 0, 0), 0.001);   // a1: 10 + 5, lighter first
        assertEquals(10f, y(bars, 1, 0), 0.001);   // a1 with no aging
        // a2 has one row of 30, heavier than a1's 15, so it takes entry 1 after a1.
        assertEquals(30f, y(bars, 0, 1), 0.001);
    }

    private String channelRows(String plant) {
        // All three rows share channel 01, IN and category C and differ only in PG2, aging and
        // weight. The expected bars therefore come only from grouping by PG2: a1 gets 10 + 5, a2
        // gets 30.
        return result("FDEDMM1500Analytic03ChannelResult", ana(plant, "", "01", "IN", "C", 0, 3, "A", "a1", 10, 0),
                ana(plant, "", "01", "IN", "C", 4, 9, "A", "a2", 30, 0), ana(plant, "", "01", "IN", "C", 3, 9, "A", "a1", 5, 0));
    }

    /** J20: BU groups 15001 → plants 15002 → aging 15003 / total channel 15005 [15006] / one plant 15004. */
    @Test
    public void j20_stockAnalyticsByBusinessUnit() throws Exception {
        // The path repeats the intent's extras: the Ldap base "/authen", user u1, appCode APP, the
        // Ldap's "LS" and the tapped group's code BU1. If the screen built the path from other
        // values, this reply would not match.
        server.reply("/authen/GetOrganizationListBU/u1/APP/LS/BU1", result("GetOrganizationListBUResult",
                org("p1", 1, server.baseUrl() + "/p1"), org("p2", 2, server.baseUrl() + "/p2")));
        ArrayList<BuGroup> bus = new ArrayList<>();
        // The list order sets the grid order, so the tap on row 0 below picks BU1, the only group
        // with a reply.
        bus.add(new BuGroup("BU1", "Pork", "Pork", "Pork", R.mipmap.ic_report15));
        bus.add(new BuGroup("BU2", "Feed", "Feed", "Feed", R.mipmap.ic_report15));
        Intent i = new Intent(app(), FDEDMM15001Activity.class).putExtra("program", program("FDEDMM1500", ""))
                .putExtra("user", "u1").putParcelableArrayListExtra("buGroups", bus).putExtra("appCode", "APP")
                .putExtra("ldap", new Ldap("en", "LDAP", "LS", "TH", "M", server.baseUrl() + "/authen"));
        FDEDMM15001Activity a1 = Robolectric.buildActivity(FDEDMM15001Activity.class, i).setup().get();
        click(a1.findViewById(R.id.lvMenu), 0);
        Intent next = started(a1);
        // Both plants from the reply reach 15002, one for each `org` row.
        assertEquals(2, next.getParcelableArrayListExtra("orgsBu").size());

        // 15002 is built here before any Analytic01 reply exists, so its requests find no rows.
        // The same intent is then reused for the screen that gets the rows.
        FDEDMM15002Activity none = Robolectric.buildActivity(FDEDMM15002Activity.class, next).setup().get();
        noData(none);   // no rows yet
        // p1 gives channel 01 two rows (0–3 days 100, 4–9 days 50) and channel 02 one row (30). It
        // also gives three aging rows: IN 0–3 10, EX 0–3 5, IN 4–99999 20.
        server.reply("/p1/FDEDMM1500Analytic01", result("FDEDMM1500Analytic01Result",
                ana("p1", "01_STOCK_CHANNEL", "01", "IN", "C", 0, 3, "", "", 100, 0),
                ana("p1", "01_STOCK_CHANNEL", "01", "IN", "C", 4, 9, "", "", 50, 0),
                ana("p1", "01_STOCK_CHANNEL", "02", "IN", "C", 0, 3, "", "", 30, 0),
                ana("p1", "04_STOCK_AGING", "", "IN", "C", 0, 3, "", "", 10, 0),
                ana("p1", "04_STOCK_AGING", "", "EX", "C", 0, 3, "", "", 5, 0),
                ana("p1", "04_STOCK_AGING", "", "IN", "C", 4, 99999, "", "", 20, 0)));
        server.reply("/p2/FDEDMM1500Analytic01", result("FDEDMM1500Analytic01Result",
                ana("p2", "01_STOCK_CHANNEL", "01", "IN", "C", 0, 3, "", "", 40, 0)));
        FDEDMM15002Activity a2 = Robolectric.buildActivity(FDEDMM15002Activity.class, next).setup().get();
        ViewGroup sections = a2.findViewById(R.id.program_view);
        // Sections appear as replies arrive, so the count is waited for rather than read once.
        waitFor(() -> sections.getChildCount() == 6);   // channel title, total, p1, p2, aging title, chill aging
        assertEquals(View.GONE, a2.findViewById(R.id.empty).getVisibility());
        BarChart total = chart(sections.getChildAt(1));
        // Channel 01 sums to 100 + 50 from p1 plus 40 from p2, which is 190. Its 0–3 day rows give
        // 100 + 40 = 140. Channel 02 has only 30 and sits at index 0.
        assertEquals(30f, y(total, 0, 0), 0.001);    // channel 02 first
        assertEquals(190f, y(total, 0, 1), 0.001);   // channel 01 over both plants
        assertEquals(140f, y(total, 1, 1), 0.001);   // of it with no aging

        sections.getChildAt(5).findViewById(R.id.analytic_cell).performClick();
        // The intent that 15003 needs is only known once the tap has started it, so `started`
        // waits for it and the screen is built from that intent.
        FDEDMM15003Activity a3 = Robolectric.buildActivity(FDEDMM15003Activity.class, started(a2)).setup().get();
        ViewGroup buckets = a3.findViewById(R.id.program_view);
        assertEquals(3, buckets.getChildCount());   // title, >3 days, <1 day
        assertEquals(">3 Day", text(buckets.getChildAt(1), R.id.programTitle));
        // The 4–99999 row of 20 fills the ">3 Day" bucket. The 0–3 rows, IN 10 and EX 5, share
        // child 2, and only EX's 5 can be the value read from data set 1.
        assertEquals(5f, y(chart(buckets.getChildAt(2)), 1, 0), 0.001);   // p1 stock ex, newest bucket

        // Child 2 is p1's plant cell, which opens the single-plant screen stamped with today's
        // date.
        sections.getChildAt(2).findViewById(R.id.analytic_cell).performClick();
        next = started(a2);
        assertEquals(FDEDMM15004Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(today, next.getStringExtra("date"));

        // p2 answers the total channel with no rows: the detail opens with p1's rows
        server.reply("/p1/FDEDMM1500Analytic03Channel", channelRows("p1"));
        sections.getChildAt(1).findViewById(R.id.analytic_cell).performClick();
        next = started(a2);
        // The org rows in the reply carry no business unit fields, so "Pork" must come from the
        // BU1 group tapped in 15001.
        assertEquals("Pork", ((Org) next.getParcelableExtra("org")).getBuGroupName());
        FDEDMM15005Activity a5 = Robolectric.buildActivity(FDEDMM15005Activity.class, next).setup().get();
        assertChannelPage(a5);
    }

    /** Picks a day of January 2024 in the date picker. */
    private static void pickDate(FDEDMM15004Activity a, int day) {
        a.findViewById(R.id.editDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // `DatePickerDialog` months are zero-based, so 0 is January. With day 15 this yields
        // 20240115, the key of the reply below.
        picker.updateDate(2024, 0, day);
        // Confirming with the positive button is what triggers the reload; moving the picker alone
        // sends nothing.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** J21: one plant 15004 (date picker) → channel detail 15005 [15006]. */
    @Test
    public void j21_stockAnalyticsOnePlant() throws Exception {
        // The screen opens on today's date, so this single-row reply fills the first two cards
        // before any date is picked.
        server.reply("/p1/FDEDMM1500Analytic02/p1/" + today, result("FDEDMM1500Analytic02Result",
                ana("p1", "01_STOCK_UTILITY", "", "IN", "C", 0, 3, "", "", 80, 100)));
        server.reply("/p1/FDEDMM1500Analytic02/p1/20240115", result("FDEDMM1500Analytic02Result",
                ana("p1", "01_STOCK_UTILITY", "", "IN", "C", 0, 3, "", "", 80, 100),
                ana("p1", "01_STOCK_UTILITY", "", "EX", "C", 0, 3, "", "", 30, 100),
                ana("p1", "02_STOCK_CHANNEL", "01", "IN", "C", 0, 3, "", "", 60, 0)));
        // The `Org` is built directly with its base URL and business unit fields, skipping 15001
        // and 15002.
        Org p1 = new Org("p1", "p1 plant", "p1", "p1 plant", "p1", "p1", "p1", server.baseUrl() + "/p1", 1, "BU1", "Pork", "Pork", "Pork");
        Intent i = new Intent(app(), FDEDMM15004Activity.class).putExtra("program", program("FDEDMM1500", ""))
                .putExtra("user", "u1").putExtra("org", p1).putExtra("dateEnabled", true);
        FDEDMM15004Activity a4 = Robolectric.buildActivity(FDEDMM15004Activity.class, i).setup().get();
        ViewGroup cards = a4.findViewById(R.id.program_view);
        waitFor(() -> cards.getChildCount() == 2);   // utility title and table

        // Day 16 gives 20240116, which has no reply. The check below shows that a date with no
        // rows clears the cards from the earlier load rather than keeping them.
        pickDate(a4, 16);   // a date with no rows: "No data found." and none of today's cards
        noData(a4);
        assertEquals(0, cards.getChildCount());
        pickDate(a4, 15);
        waitFor(() -> cards.getChildCount() == 3);   // and the channel card
        assertEquals(View.GONE, a4.findViewById(R.id.empty).getVisibility());
        View utility = cards.getChildAt(1);
        // The IN and EX rows weigh 80 and 30, 110 in all, and 80 / 110 = 0.72727 is shown with two
        // decimals.
        assertEquals("72.73%", text(utility, R.id.txt03));   // IN share of 110
        // The target of 100 less the IN weight of 80 gives 20, printed with two decimals.
        assertEquals("20.00", text(utility, R.id.txt08));    // gap to the target of 100

        server.reply("/p1/FDEDMM1500Analytic03Channel", channelRows("p1"));
        cards.getChildAt(2).findViewById(R.id.analytic_cell).performClick();
        Intent next = started(a4);
        // The channel reply is matched on path alone, so this checks the request body to prove
        // that the picked day, not today, was sent on.
        assertTrue(server.requests().stream().anyMatch(r -> r.path().endsWith("Analytic03Channel") && r.body().contains("20240115")));
        FDEDMM15005Activity a5 = Robolectric.buildActivity(FDEDMM15005Activity.class, next).setup().get();
        // The title comes from the `Org` extra passed through 15004, which is named "p1 plant".
        assertEquals("p1 plant", text(a5.findViewById(R.id.toolbar), R.id.toolbar_title));
        assertChannelPage(a5);
    }

    private Intent buOrgs(Class<?> screen) {
        // One group serves as both the whole list and the selected "buGroup", so the same intent
        // can open 15001 or, once "orgsBu" is added, 15002.
        ArrayList<BuGroup> bus = new ArrayList<>(Arrays.asList(new BuGroup("BU1", "Pork", "Pork", "Pork", R.mipmap.ic_report15)));
        return new Intent(app(), screen).putExtra("program", program("FDEDMM1500", "")).putExtra("user", "u1")
                .putParcelableArrayListExtra("buGroups", bus).putExtra("buGroup", bus.get(0)).putExtra("appCode", "APP")
                .putExtra("ldap", new Ldap("en", "LDAP", "LS", "TH", "M", server.baseUrl() + "/authen"));
    }

    /** The first view with the given id under the screen's sections, once there is one. */
    private <V extends View> V find(ViewGroup sections, int id) throws InterruptedException {
        // Sections fill only after replies arrive, so the lookup waits. The result type comes from
        // the caller's variable and is cast unchecked.
        waitFor(() -> sections.findViewById(id) != null);
        return sections.findViewById(id);
    }

    /** J20: a business unit with no plants closes the spinner with the load error. */
    @Test
    public void businessUnitWithoutPlantsShowsTheError() throws Exception {
        FDEDMM15001Activity a = Robolectric.buildActivity(FDEDMM15001Activity.class, buOrgs(FDEDMM15001Activity.class)).setup().get();
        // No reply is registered for GetOrganizationListBU, so the tap has no plants to pass on.
        click(a.findViewById(R.id.lvMenu), 0);   // GetOrganizationListBU unanswered: no plants
        assertEquals(app().getString(R.string.error1), alertMessage());
    }

    /** J20: target chart bars go by plant seq, and each x label names the plant of its bar. */
    @Test
    public void targetChartLabelsNameTheirBars() throws Exception {
        String url = server.baseUrl() + "/p1";
        // The last `Org` argument is its seq: p1 gets 2 and p2 gets 1, against list order, so the
        // chart has to reorder them.
        ArrayList<Org> orgs = new ArrayList<>(Arrays.asList(new Org("p1", "p1 plant", "p1", "p1 plant", "P1", "P1", "P1", url, 2),
                new Org("p2", "p2 plant", "p2", "p2 plant", "P2", "P2", "P2", url, 1)));
        // Both plants share the "/p1" base, so this one reply, holding each plant's row, answers
        // both plants' requests.
        server.reply("/p1/FDEDMM1500Analytic01", result("FDEDMM1500Analytic01Result",
                ana("p1", "03_STOCK_TARGET", "", "IN", "F", 0, 3, "", "", 100, 150),
                ana("p2", "03_STOCK_TARGET", "", "IN", "F", 0, 3, "", "", 40, 50)));
        Intent i = buOrgs(FDEDMM15002Activity.class).putParcelableArrayListExtra("orgsBu", orgs);
        FDEDMM15002Activity a = Robolectric.buildActivity(FDEDMM15002Activity.class, i).setup().get();
        CombinedChart chart = find(a.findViewById(R.id.program_view), R.id.chart1);
        XAxis x = chart.getXAxis();
        // p2's stock of 40 comes first because its seq of 1 is lower. p1's 100 follows at index 1.
        assertEquals(40f, chart.getData().getBarData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0.001);
        assertEquals("P2", x.getValueFormatter().getFormattedValue(0f, x));
        assertEquals("P1", x.getValueFormatter().getFormattedValue(1f, x));
    }

    /** One external stock row: location and product group 1 as given. */
    private static String ext(String loc, String pg1, double wgh) {
        // The replaced text must match `ana`'s location fields exactly; if they differ, `replace`
        // changes nothing and every row stays at L1.
        return ana("p1", "03_STOCK_EX", "", "EX", "C", 0, 3, pg1, "", wgh, 0)
                .replace("'LocationCode':'L1','LocationNameEng':'Loc','LocationNameLoc':'Loc'",
                        "'LocationCode':'" + loc + "','LocationNameEng':'" + loc + "','LocationNameLoc':'" + loc + "'");
    }

    /** J21: external stock puts the heaviest location first and centres each location's group of bars under its label. */
    @Test
    public void externalStockChartOrdersAndGroupsLocations() throws Exception {
        // Group A weighs 5.2 at W1 and 5.7 at W2. The totals point the other way, W1 5.2 + 1 + 3 =
        // 9.2 against W2 5.7 + 2 + 1 = 8.7, so W2 coming first shows the order does not follow the
        // totals.
        server.reply("/p1/FDEDMM1500Analytic02/p1/" + today, result("FDEDMM1500Analytic02Result",
                ext("W1", "A", 5.2), ext("W2", "A", 5.7), ext("W1", "B", 1), ext("W2", "B", 2), ext("W1", "C", 3), ext("W2", "C", 1)));
        Intent i = new Intent(app(), FDEDMM15004Activity.class).putExtra("program", program("FDEDMM1500", "")).putExtra("user", "u1")
                .putExtra("org", org("p1")).putExtra("dateEnabled", true);
        FDEDMM15004Activity a = Robolectric.buildActivity(FDEDMM15004Activity.class, i).setup().get();
        BarChart chart = find(a.findViewById(R.id.program_view), R.id.chart1);
        XAxis x = chart.getXAxis();
        assertEquals("W2", x.getValueFormatter().getFormattedValue(0f, x));   // 5.7 kg beats 5.2 kg
        assertEquals(5.7f, y(chart, 0, 0), 0.001);
        // three product groups: the middle one sits under the centred label of each location
        assertEquals(0.5f, chart.getData().getDataSetByIndex(1).getEntryForIndex(0).getX(), 0.001);
        assertEquals(1.5f, chart.getData().getDataSetByIndex(1).getEntryForIndex(1).getX(), 0.001);
    }
}
