/*
 * Drives the stock aging, expiring stock, monthly transport and weekly plan screens against canned
 * service replies and checks the figures they derive: grouping, merging per product, sums,
 * percentages, colours, and headings that show only where a group changes. Each test registers a
 * reply for an exact service path before opening the screen that requests it, and builds the
 * drill-down screens from the Intent a tapped row produces. The row builders fill every key a
 * screen reads, so a test varies only the values it checks. The last test feeds a reply without a
 * rows array to reach the error path.
 */
package midedor.oms_swine.stock;

import static midedor.oms_swine.stock.StockJobsTest.entry;
import static midedor.oms_swine.stock.StockJobsTest.result;
import static midedor.oms_swine.stock.StockJobsTest.row;
import static midedor.oms_swine.stock.StockJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.utils.ColorTemplate;

import midedor.oms_swine.R;
import midedor.oms_swine.ScreenTestBase;
import midedor.oms_swine.activity.*;
import midedor.oms_swine.model.Plan;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules the stock, transport and plan screens compute, and a reply they refuse. */
public class StockRulesTest extends ScreenTestBase {

    <A extends Activity> A open(Class<A> type, String menuCode, String subPath, Object... extras) {
        // Every screen starts with org "org1" and a program from the menu code and sub path; the
        // sub path reappears in the requested path, as "P1" does in the plan test.
        Intent i = new Intent(app(), type).putExtra("org", org("org1")).putExtra("program", program(menuCode, subPath));
        // Extras come as name/value pairs, so an odd count fails on the last name; a value that is
        // not a String must be Parcelable or the cast throws.
        for (int k = 0; k < extras.length; k += 2) {
            if (extras[k + 1] instanceof String) i.putExtra((String) extras[k], (String) extras[k + 1]);
            else i.putExtra((String) extras[k], (Parcelable) extras[k + 1]);
        }
        // setup() drives the activity through create, start and resume, so its start-up work has
        // run once open returns.
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /**
     * One aging row at location L1 with quantity 1; condition and standard age form the group key,
     * and over is "Y" for weight past its standard age or "N" for normal weight.
     */
    static Object[] aging(String condition, int std, String over, double wgh) {
        return r("LocationCode", "L1", "LocationNameEng", "Cold room", "LocationNameLoc", "CR", "StockQty", 1, "StockWgh", wgh,
                "StockUnit", "KG", "AgingCondition", condition, "OverStdAging", over, "StdAging", std);
    }

    @Test
    public void stockAgingGroupsAndUsage() throws Exception {
        // Usage 120 against capacity 1000 with Available -20; the checks below expect the full
        // colour and an available slice of 0, not -20.
        server.reply("/org1/FDEDMM0300StockAging01/org1", result("FDEDMM0300StockAging01",
                r("LocationCode", "L1", "StockQty", 10, "StockWgh", 1200.0, "LocationNameEng", "Cold room", "LocationNameLoc", "CR",
                        "Usage", 120.0, "Available", -20.0, "StockUnit", "KG", "UnitCapacity", "Q", "Capacity", 1000.0)));
        FDEDMM03001Activity locations = open(FDEDMM03001Activity.class, "FDEDMM0400", "");
        View cell = row(rows(locations, R.id.lv03001), 0);
        assertTrue(shown(cell.findViewById(R.id.quantityText))); // capacity counted in pieces
        Chart<?> usage = cell.findViewById(R.id.chart1);
        assertEquals(ColorTemplate.rgb("#e74c3c"), usage.getData().getDataSetByIndex(0).getColor(0)); // full: red
        assertEquals(0f, entry(cell, R.id.chart1, 1).getY(), 0); // nothing available
        // A zero value formats as an empty label, so the empty slice prints no "0".
        assertEquals("", usage.getData().getDataSetByIndex(0).getValueFormatter().getFormattedValue(0f, null, 0, null));

        // grouped by aging condition, then standard age; over and normal weights of a group side by side
        server.reply("/org1/FDEDMM0300StockAging02/org1/L1", result("FDEDMM0300StockAging02",
                aging("M", 2, "Y", 70), aging("D", 60, "N", 50), aging("D", 30, "N", 200), aging("D", 30, "Y", 100)));
        // Tapping the location row gives the Intent of the aging screen, whose request ends with
        // the tapped code L1.
        ListView lv = rows(Robolectric.buildActivity(FDEDMM03002Activity.class, tap(locations, locations.findViewById(R.id.lv03001), 0))
                .setup().get(), R.id.lv03002);
        // Four rows make three groups: (D,30) with 200 normal and 100 over, (D,60) with 50, (M,2)
        // with 70 over; D sorts before M and 30 before 60.
        assertEquals(3, lv.getCount());
        // 300 is 200 + 100 of the (D,30) group; entry 0 holds the normal weight and entry 1 the
        // over weight.
        assertEquals("300 KG", text(row(lv, 0), R.id.weightSumText));
        assertEquals(200f, entry(row(lv, 0), R.id.chart1, 0).getY(), 0);
        assertEquals(100f, entry(row(lv, 0), R.id.chart1, 1).getY(), 0);
        // Condition D reads as "Day" and M as "Month".
        assertEquals("Std Age 60 Day", text(row(lv, 1), R.id.stdAgeTitle));
        cell = row(lv, 2);
        assertEquals("Std Age 2 Month", text(cell, R.id.stdAgeTitle));
        assertEquals(1, ((Chart<?>) cell.findViewById(R.id.chart1)).getData().getDataSetByIndex(0).getEntryCount()); // over only
    }

    /**
     * One expiring-stock row with condition D and warning age 0; aging against std decides whether
     * the row is past its standard.
     */
    static Object[] stock(String code, int qty, double wgh, int aging, int std) {
        return r("ProductCode", code, "ProductNameEng", "Product " + code, "ProductNameLoc", code, "StockQty", qty, "StockWgh", wgh,
                "Aging", aging, "AgingCondition", "D", "StdAging", std, "WarningAging", 0);
    }

    static Object[] lot(String location, String lotNo) {
        return r("ProductionDate", "2019-01-01T08:00:00", "ProductCode", "A", "ProductNameEng", "Ham", "ProductNameLoc", "H",
                "LocationCode", location, "LocationNameEng", "Room " + location, "LocationNameLoc", location, "StockQty", 1,
                "StockWgh", 1.0, "Aging", 3, "AgingCondition", "M", "WarningAging", 0, "LotNo", lotNo);
    }

    @Test
    public void expiringStockMergesPerProduct() throws Exception {
        // For A, aging 5 against std 4 is past its standard and 12 against 15 is not; for B, 4
        // against 10 is not.
        server.reply("/org1/FDEDMM070001/org1", result("FDEDMM070001",
                stock("B", 1, 5, 4, 10), stock("A", 2, 20, 5, 4), stock("A", 3, 30, 12, 15)));
        FDEDMM07001Activity a = open(FDEDMM07001Activity.class, "FDEDMM0700", "");
        ListView lv = rows(a, R.id.lv07001);
        // Three rows merge into two products.
        assertEquals(2, lv.getCount());
        View first = row(lv, 0); // A: oldest aging 12 first, one of its rows past its standard
        assertEquals("Product A", text(first, R.id.productText));
        // 50 = 20 + 30, the weights of both A rows.
        assertEquals("50", text(first, R.id.weightText));
        assertEquals(View.VISIBLE, first.findViewById(R.id.expireImage).getVisibility());
        assertEquals(View.INVISIBLE, row(lv, 1).findViewById(R.id.expireImage).getVisibility());
        // 6 = 1 + 2 + 3, every quantity over all products.
        assertEquals("6", text(a.getWindow().getDecorView(), R.id.totalQuantityText));

        // a location heading only where the location changes
        server.reply("/org1/FDEDMM070002/org1/A", result("FDEDMM070002", lot("L1", "X1"), lot("L1", "X2"), lot("L2", "X3")));
        // Tapping product A requests the lots path ending in /A.
        lv = rows(Robolectric.buildActivity(FDEDMM07002Activity.class, tap(a, lv, 0)).setup().get(), R.id.lv07002);
        assertTrue(shown(row(lv, 0).findViewById(R.id.locationText)));
        assertFalse(shown(row(lv, 1).findViewById(R.id.locationText)));
        // The heading joins the location code and English name with a dash.
        assertEquals("L2-Room L2", text(row(lv, 2), R.id.locationText));
        // Aging 3 with condition M reads as "3 Month".
        assertEquals("3 Month", text(row(lv, 2), R.id.ageText));
    }

    /**
     * DateMonth is "01" in every row, so the split into two months checked below cannot come from
     * it.
     */
    static Object[] trip(String allowDate, String owner, int round, int fail) {
        return r("AllowDate", allowDate, "CarOwner", owner, "CarEngName", "Car " + owner, "CarLocName", owner, "DateMonth", "01",
                "Round", round, "Fail", fail);
    }

    @Test
    public void monthlyTransportSumsPerMonth() throws Exception {
        // JAN1 is shared with StockJobsTest; feb is a second "/Date(ms+0700)/" value that the
        // screen places in a later month.
        String jan = StockJobsTest.JAN1, feb = "/Date(1548997200000+0700)/";
        server.reply("/org1/FDEDMM090001/org1/20190101/20190228/M", result("FDEDMM090001",
                trip(jan, "C1", 3, 1), trip(jan, "C2", 2, 0), trip(feb, "C1", 1, 0)));
        // Start date, end date and type "M" go as String extras and all appear in the registered
        // path.
        FDEDMM09001Activity a = open(FDEDMM09001Activity.class, "FDEDMM0900", "",
                "startDate", "20190101", "endDate", "20190228", "type", "M");
        assertEquals("Jan 2019 - Feb 2019", text(a.getWindow().getDecorView(), R.id.dateTitle));
        ListView lv = rows(a, R.id.lv09001);
        View cell = row(lv, 0);
        assertEquals("Jan 2019", text(cell, R.id.dateText));
        // 5 = 3 + 2 rounds of cars C1 and C2 in the first month; the fail sum 1 comes from C1
        // alone.
        assertEquals("5", text(cell, R.id.quantitySumText));
        assertEquals("1", text(cell, R.id.failSumText));
        // The month's totals show only on its first row.
        assertFalse(shown(row(lv, 1).findViewById(R.id.quantitySumText)));
        assertEquals("1", text(row(lv, 2), R.id.quantitySumText));
        // Tapping a month passes the type extra on to the next screen.
        assertEquals("M", tap(a, lv, 2).getStringExtra("type"));
    }

    /**
     * One plan week; its quantity against capacity gives the percentage, and week 1 is all zero to
     * reach the zero-capacity case.
     */
    static Object[] week(int week, int qty, int weight, int capacity) {
        return r("ChickQty", qty, "ChickWeight", weight, "PlanWeek", week, "Capacity", capacity,
                "MinPlanDate", "2019-01-07T00:00:00", "MaxPlanDate", "2019-01-13T00:00:00");
    }

    static Object[] farm(String group, int qty, int weight) {
        return r("ChickAge", 30, "ChickQty", qty, "ChickWeight", weight, "PlanDate", StockJobsTest.JAN1, "PlanWeek", 1,
                "AvgWgh", 2.0, "CfDescEng", group, "CfDescLoc", group, "FarmEngName", "Farm", "FarmLocName", "F");
    }

    @Test
    public void planLoadAgainstCapacity() throws Exception {
        // Week 2 is 700 of 1000 (70 %), week 3 is 1200 of 1000 (120 %).
        server.reply("/org1/FDEDMM100001/org1/20190107/P1", result("FDEDMM100001",
                week(1, 0, 0, 0), week(2, 700, 1400, 1000), week(3, 1200, 2400, 1000)));
        FDEDMM10001Activity a = open(FDEDMM10001Activity.class, "FDEDMM1000", "P1", "startWeekDate", "20190107");
        ListView lv = rows(a, R.id.lv10001);
        // Zero capacity prints "0.00%" instead of dividing by zero, while the 120 % row prints
        // without decimals.
        assertEquals("0.00%", text(row(lv, 0), R.id.percentQtyText));
        Chart<?> chart = row(lv, 1).findViewById(R.id.chart1);
        assertEquals(ColorTemplate.rgb("#ffd05b"), chart.getData().getDataSetByIndex(0).getColor(1)); // under 80 %
        TextView over = row(lv, 2).findViewById(R.id.percentQtyText);
        assertEquals("120%", over.getText().toString());
        // The over-capacity row switches its percentage text to white.
        assertEquals(Color.WHITE, over.getCurrentTextColor());

        assertNull(tap(a, lv, 0)); // a week with nothing planned opens nothing
        assertEquals("No plan data.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // farms under a heading per group, with the group's totals
        server.reply("/org1/FDEDMM100003/org1/20190107/P1/1/20190101", result("FDEDMM100003",
                farm("A", 100, 200), farm("A", 50, 100), farm("B", 30, 60)));
        // The group screen is opened directly with a plan date and a Plan extra rather than
        // through a tap; its request ends with /1/20190101.
        lv = rows(open(FDEDMM10003Activity.class, "FDEDMM1000", "P1", "startWeekDate", "20190107", "planDate", "20190101",
                "objPlan", new Plan(150, 300, 1, null, 0)),
                R.id.lv10003);
        // Group A's weights 200 + 100 give 300 on its heading row; row 1, also A, hides the
        // heading; row 2 starts group B with quantity 30.
        assertEquals("300", text(row(lv, 0), R.id.weightSumText));
        assertFalse(shown(row(lv, 1).findViewById(R.id.descText)));
        assertEquals("30", text(row(lv, 2), R.id.quantitySumText));
    }

    @Test
    public void replyWithoutRowsKeyShowsError() throws Exception {
        // The reply is valid JSON but carries only a message and no rows array.
        server.reply("/org1/FDEDMM070001/org1", "{\"Message\":\"Request error\"}");
        FDEDMM07001Activity a = open(FDEDMM07001Activity.class, "FDEDMM0700", "");
        // ProgressDialog is itself an AlertDialog, so the wait passes over the spinner and stops
        // at the first other dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(a.getString(R.string.error1), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A failed reply leaves the list without an adapter.
        assertNull(((ListView) a.findViewById(R.id.lv07001)).getAdapter());
    }
}
