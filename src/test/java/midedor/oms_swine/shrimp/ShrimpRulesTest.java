/*
 * Robolectric tests that start shrimp report activities against canned server replies and read
 * back the rows each one builds. They check the monthly title and row labels, the per-grade
 * summary in the purchase-efficiency screen, the size detail opened by tapping a grade, and the
 * empty-list and error-alert paths. Each case registers its reply on server before building the
 * activity, so the reply is there when the screen loads. Row builders and the January dates come
 * from ShrimpJobsTest.
 */
package midedor.oms_swine.shrimp;

import static midedor.oms_swine.shrimp.ShrimpJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;

import midedor.oms_swine.R;
import midedor.oms_swine.ScreenTestBase;
import midedor.oms_swine.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules the shrimp screens compute by month and grade, and replies they refuse. */
public class ShrimpRulesTest extends ScreenTestBase {

    /**
     * Returns a new array holding the row's key/value pairs followed by the extra ones, leaving
     * row unchanged; a 2-element row plus ("AvgWghFarm", 25) gives 4 elements.
     */
    static Object[] with(Object[] row, Object... more) {
        Object[] all = Arrays.copyOf(row, row.length + more.length);
        System.arraycopy(more, 0, all, row.length, more.length);
        return all;
    }

    /**
     * Launch intent for a January 2019 report with type "M"; menuCode becomes the program's code
     * and first picks the activity to start.
     */
    Intent monthly(Class<?> first, String menuCode) {
        return new Intent(app(), first).putExtra("org", org("org1")).putExtra("program", program(menuCode, ""))
                .putExtra("startDate", "20190101").putExtra("endDate", "20190131").putExtra("type", "M");
    }

    @Test
    public void monthlyGroupingAndGrades() throws Exception {
        // receive: rows and title by month
        server.reply("/org1/FDEDMM260001Aqua/org1/20190101/20190131/RM/M", result("FDEDMM260001Aqua",
                r("CrpDate", JAN15, "FarmWgh", 1000, "FacWgh", 1000, "ChickCode", "C1", "ChickEngName", "Vannamei", "ChickLocName", "V")));
        FDEDMM26001Activity receive = Robolectric.buildActivity(FDEDMM26001Activity.class, monthly(FDEDMM26001Activity.class, "FDEDMM2600")).setup().get();
        assertEquals("Date : Jan 2019 - Jan 2019", text(receive, R.id.dateTitle));
        ListView lv = rows(receive, R.id.lv26001);
        // The JAN15 record falls under the month label "01/2019".
        assertEquals("01/2019", text(row(lv, 0), R.id.dateText));

        // purchase efficiency: grade bands (below 0 A, 0-5 B, 6-10 C, above D), one summary per grade in the
        // month; a farm house's weight counts once in the month's total, each size is its own detail line
        server.reply("/org1/FDEDMM4100AquaPurPrice/org1/20190101/20190131", result("FDEDMM4100AquaPurPrice",
                purchase(JAN14, "F1", "H1", 0, 1000, 1000, 50, 50, 50),
                with(purchase(JAN15, "F1", "H1", 0, 1000, 1000, 50, 50, 50), "AvgWghFarm", 25),
                purchase(JAN15, "F2", "H1", 5, 1000, 1000, 50, 50, 50), purchase(JAN15, "F3", "H1", 6, 1000, 1000, 50, 50, 50),
                purchase(JAN31, "F4", "H1", 10, 1000, 1000, 50, 50, 50), purchase(JAN31, "F5", "H1", 11, 1000, 1000, 50, 50, 50)));
        FDEDMM41001Activity grades = Robolectric.buildActivity(FDEDMM41001Activity.class, monthly(FDEDMM41001Activity.class, "FDEDMM4100")).setup().get();
        lv = rows(grades, R.id.lv41001);
        // Only B, C and D appear because no value is below 0: 0 and 5 fall in B, 6 and 10 in C, 11
        // in D.
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("01/2019", text(row(lv, 0), R.id.dateText));
        // Five farm houses in the month: F1's two records count once, plus F2 to F5.
        assertEquals("5", text(row(lv, 0), R.id.sumFacWgh));
        // Counts per grade are farm houses, so B is F1 and F2; the percent is the count over 5,
        // e.g. 2 of 5 gives 40.
        String[][] expected = {{"Grade B", "2", "40"}, {"Grade C", "2", "40"}, {"Grade D", "1", "20"}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], text(row(lv, i), R.id.chickText));
            assertEquals(expected[i][1], text(row(lv, i), R.id.facWghText));
            assertEquals(expected[i][2], text(row(lv, i), R.id.perText));
        }
        // Tapping the Grade B row yields the intent that opens its size detail.
        FDEDMM41002Activity sizes = Robolectric.buildActivity(FDEDMM41002Activity.class, tap(grades, lv, 0)).setup().get();
        lv = sizes.findViewById(R.id.lv41002);
        assertEquals(3, lv.getAdapter().getCount()); // F1 at 20 and 25 g, F2
        // The second line is F1's record carrying AvgWghFarm 25, shown with two decimals.
        assertEquals("25.00", text(row(lv, 1), R.id.sizeText));
        assertEquals("Farm F2", text(row(lv, 2), R.id.farmText));
    }

    @Test
    public void emptyAndBadReplies() throws Exception {
        // no pallets: the empty view, no rows
        FDEDMM49001Activity pallets = Robolectric.buildActivity(FDEDMM49001Activity.class, new Intent(app(), FDEDMM49001Activity.class)
                .putExtra("org", org("org1")).putExtra("program", program("FDEDMM4900", ""))).setup().get();
        ListView lv = pallets.findViewById(R.id.lv49001);
        // The empty view being set shows the load has finished; no rows means no adapter is
        // attached.
        waitFor(() -> lv.getEmptyView() != null);
        assertNull(lv.getAdapter());

        // a reply without the result key: the error alert
        server.reply("/org1/FDEDMM50001StockAging/org1", "{}");
        FDEDMM50001Activity aging = Robolectric.buildActivity(FDEDMM50001Activity.class, new Intent(app(), FDEDMM50001Activity.class)
                .putExtra("org", org("org1")).putExtra("program", program("FDEDMM5000", ""))).setup().get();
        // ProgressDialog is a subclass of AlertDialog, so the wait skips it and holds out for the
        // real alert.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(aging.getString(R.string.error1), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the failed reply the list still has no adapter.
        assertNull(((ListView) aging.findViewById(R.id.lv50001)).getAdapter());
    }
}
