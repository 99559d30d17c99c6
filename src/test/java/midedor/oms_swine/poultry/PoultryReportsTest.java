/*
 * Robolectric tests for the poultry report screens: receive, catching plan, yield, freezing rooms
 * and transfer. Each test registers JSON replies on the stub server under the exact request path a
 * screen calls, then builds the first activity from an Intent. From there it walks down the
 * drill-down chain by tapping rows: each tap yields an Intent, which is sent through a Parcel and
 * used to build the next activity. The row builders at the bottom fill every key the screens read,
 * so a test only overrides the fields whose numbers it checks. The later tests cover empty
 * replies, malformed replies, null times and cut connections, each of which must end in the empty
 * view or the alert with the spinner gone.
 */
package midedor.oms_swine.poultry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;

import midedor.oms_swine.R;
import midedor.oms_swine.ScreenTestBase;
import midedor.oms_swine.activity.*;
import midedor.oms_swine.fragments.*;
import midedor.oms_swine.model.Freeze;
import midedor.oms_swine.model.Poultry;
import midedor.oms_swine.model.Yield;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Poultry reports: receive (J11), catching plan (J13), yield (J16), freezing rooms (J17), transfer (J31). */
public class PoultryReportsTest extends ScreenTestBase {

    /**
     * The two timestamps are exactly 86,400,000 ms (one day) apart and carry a +0700 offset.
     */
    static final String D15 = "/Date(1547553600000+0700)/", D14 = "/Date(1547467200000+0700)/"; // 2019-01-15 / 14, noon UTC

    @Test
    public void j11_poultryReceive() throws Exception {
        // The totals are 100+300+100 = 500 birds and 250+600+200 = 1,050 kg. The Jan 15 rows come
        // first: C1 and C2 weigh 600+200 = 800 kg, and C1's share is 600/800 = 75%. The Jan 14 row
        // is row 2; its Sick01 of 3 is above StdSick01 2, so only that row shows the sad image.
        reply("/org1/FDEDMM060001/org1/20190101/20190131",
                chick("C1", D14, 100, 250).put("Sick01", 3),      // sick above its standard
                chick("C1", D15, 300, 600), chick("C2", D15, 100, 200));
        Intent i = new Intent(app(), FDEDMM06001Activity.class).putExtra("org", org("org1"))
                .putExtra("startDate", "20190101").putExtra("endDate", "20190131")
                .putExtra("program", program("FDEDMM0600", "")).putExtra("user", "u1");
        FDEDMM06001Activity a1 = Robolectric.buildActivity(FDEDMM06001Activity.class, i).setup().get();
        ListView lv = rows(a1, R.id.lv06001);
        assertEquals(View.GONE, a1.findViewById(R.id.empty).getVisibility());
        assertEquals("500", text(a1, R.id.totalQuantityText));
        assertEquals("1,050.00", text(a1, R.id.totalWeightText));
        // newest date first; the date line (with the day's sums) heads each day, weight share of the day
        assertEquals(View.VISIBLE, cell(lv, 0, R.id.rowDate).getVisibility());
        assertEquals("800.00", cellText(lv, 0, R.id.weightSumText));
        assertEquals("75", cellText(lv, 0, R.id.perText));
        assertEquals(View.GONE, cell(lv, 1, R.id.rowDate).getVisibility());
        assertEquals(View.INVISIBLE, cell(lv, 0, R.id.sadImage).getVisibility());
        assertEquals(View.VISIBLE, cell(lv, 2, R.id.sadImage).getVisibility());

        // Row 1 is C2 on Jan 15, so its Intent carries docDate "20190115" and chick C2, which make
        // up the next request path.
        Intent next = next(a1, lv, 1, FDEDMM06002Activity.class);
        assertEquals("20190115", next.getStringExtra("docDate"));
        assertEquals("C2", next.<Poultry>getParcelableExtra("poultry").getChickCode());
        // The farm totals are 60+40 = 100 birds and 120+80 = 200 kg. The second row's farm code F2
        // becomes the last segment of the next path.
        reply("/org1/FDEDMM060002/org1/20190115/C2", chick("C2", D15, 60, 120), chick("C2", D15, 40, 80).put("FarmCode", "F2"));
        FDEDMM06002Activity a2 = Robolectric.buildActivity(FDEDMM06002Activity.class, next).setup().get();
        lv = rows(a2, R.id.lv06002);
        assertEquals("100", text(a2, R.id.totalQuantityText));
        assertEquals("200", text(a2, R.id.totalWeightText));

        next = next(a2, lv, 1, FDEDMM06003Activity.class);
        // Over the farm's houses: 30+10 = 40 birds and 40+40 = 80 kg give an average of 2.
        // Sick01Qty 4 of 40 birds gives 10%, and Sick05Qty 2 of 40 gives 5%.
        reply("/org1/FDEDMM060003/org1/20190115/C2/F2", chick("C2", D15, 30, 40).put("FarmCode", "F2").put("Sick01Qty", 4),
                chick("C2", D15, 10, 40).put("FarmCode", "F2").put("HouseCode", "H2").put("Sick05Qty", 2));
        FDEDMM06003Activity a3 = Robolectric.buildActivity(FDEDMM06003Activity.class, next).setup().get();
        lv = rows(a3, R.id.lv06003);
        assertEquals("2", text(a3, R.id.totalAvgFarmText));      // 80 kg over 40 birds
        assertEquals("10", text(a3, R.id.totalSick01Text));      // 4 sick of 40 birds, in %
        assertEquals("5", text(a3, R.id.totalSick05Text));

        next = next(a3, lv, 1, FDEDMM06004Activity.class);
        assertEquals("H2", next.<Poultry>getParcelableExtra("poultry").getHouseCode());
        // The truck weights 10+12 give the farm total of 22.
        reply("/org1/FDEDMM060004/org1/20190115/C2/F2/H2", chick("C2", D15, 5, 10), chick("C2", D15, 5, 12).put("CarLicense", "XY-9"));
        FDEDMM06004Activity a4 = Robolectric.buildActivity(FDEDMM06004Activity.class, next).setup().get();
        ListView trucks = rows(a4, R.id.lv06004);
        assertEquals("22", text(a4, R.id.totalWghFarmText));
        ((SearchView) a4.findViewById(R.id.searcView06004)).setQuery("xy", false);
        waitFor(() -> trucks.getAdapter().getCount() == 1);
        assertEquals("XY-9", cellText(trucks, 0, R.id.carLicenseText));
    }

    /** The factory weight keeps its decimals, and a row without Sick04 shows none. */
    @Test
    public void receiveDetailsKeepWeightDecimalsAndOwnSick04() throws Exception {
        // A house row for C1, farm F1 and house H1; these codes make up the request paths
        // registered below.
        Poultry house = new Poultry("C1", null, 0, 0, 0, "c", "c", "c", "F1", "f", "f", "f", 0, 0, 0,
                "H1", "h", "h", "h", 0, 0, 0, 0, 0, 0, "M", 40);
        // Both rows carry 100.6 kg. Row 1 has no Sick04 or StdSick04, so it must show "0" for
        // both. The total is 100.6+100.6 = 201.2, shown as "201".
        JSONObject withSick04 = chick("C1", D15, 10, 100).put("CrpFacAmtWeight", 100.6).put("Sick04", 4).put("StdSick04", 5);
        JSONObject without = chick("C1", D15, 10, 100).put("CrpFacAmtWeight", 100.6);
        reply("/org1/FDEDMM060002/org1/20190115/C1", withSick04, without);
        reply("/org1/FDEDMM060003/org1/20190115/C1/F1", withSick04, without);
        reply("/org1/FDEDMM060004/org1/20190115/C1/F1/H1", withSick04, without);
        for (Class<? extends FragmentActivity> c : Arrays.asList(FDEDMM06002Activity.class, FDEDMM06003Activity.class, FDEDMM06004Activity.class)) {
            Intent i = new Intent(app(), c).putExtra("org", org("org1")).putExtra("docDate", "20190115")
                    .putExtra("program", program("FDEDMM0600", "")).putExtra("poultry", house);
            FragmentActivity a = Robolectric.buildActivity(c, i).setup().get();
            // Each screen keeps its rows in its own list view.
            ListView lv = rows(a, c == FDEDMM06002Activity.class ? R.id.lv06002 : c == FDEDMM06003Activity.class ? R.id.lv06003 : R.id.lv06004);
            assertEquals(c.getSimpleName(), "100.60", cellText(lv, 1, R.id.weightText));
            assertEquals(c.getSimpleName(), "0", cellText(lv, 1, R.id.sick04Text));
            assertTrue(c.getSimpleName(), cellText(lv, 1, R.id.stdSick04Text).endsWith(" 0)"));
            // The truck screen is left out of the total-weight check.
            if (c != FDEDMM06004Activity.class) {
                assertEquals(c.getSimpleName(), "201", text(a, R.id.totalWeightText));
            }
        }
    }

    @Test
    public void j13_catchingPlan() throws Exception {
        // The by-weight page sums all plans: 1000+500+300 = 1,800 birds. On Jan 15 the day line
        // sums 1000+500 = 1,500 birds and 2000+1100 = 3,100 kg, about 2.07 kg a bird, shown as
        // "2". Row 0's QueueTime "W" shows the waiting text instead of a time.
        reply("/org1/FDEDMM0800012/org1", plan(D15, "F1", 40, 1000, 2000).put("QueueTime", "W"),
                plan(D15, "F2", 42, 500, 1100), plan(D14, "F3", 38, 300, 600));
        // The by-farm page calls its own service, whose single row is opened later.
        reply("/org1/FDEDMM0800011/org1", plan(D15, "F1", 40, 1000, 2000));
        Intent i = new Intent(app(), FDEDMM08001Activity.class).putExtra("org", org("org1")).putExtra("program", program("FDEDMM0800", ""));
        FDEDMM08001Activity a = Robolectric.buildActivity(FDEDMM08001Activity.class, i).setup().get();
        Fragment byWeight = page(a, FDEDMM080012Fragment.class);
        ListView lv = rows(byWeight, R.id.lv08011);
        assertEquals("1,800", ((TextView) byWeight.getView().findViewById(R.id.totalQuantityText)).getText().toString());
        assertEquals("1,500", cellText(lv, 0, R.id.quantitySumText));   // the day's plans
        assertEquals("2", cellText(lv, 0, R.id.weightSumText));         // 3100 kg over 1500 birds
        assertEquals(View.GONE, cell(lv, 1, R.id.rowDate).getVisibility());
        assertEquals(app().getString(R.string.waiting), cellText(lv, 0, R.id.timeText));
        assertNull("a waiting plan opens nothing", tap(a, lv, 0));

        // The tapped plan's date reaches the Intent as "2019/01/15", and its CForCode CF1 becomes
        // part of the next request path.
        Intent next = next(a, lv, 1, FDEDMM08022Activity.class);
        assertEquals("2019/01/15", next.getStringExtra("docDate"));
        // House codes form the runs A,A then B then A. Each run's summary comes before its rows:
        // summary 0 covers 100+150 = 250 birds with ages 40 and 42 shown as "42", and row 5 is the
        // summary of the last run of 30 birds.
        reply("/org1/FDEDMM0800022/org1/CF1/20190115/F2", house("A", 100, 40, 1.8), house("A", 150, 42, 2.1),
                house("B", 70, 41, 2.0), house("A", 30, 39, 1.7));
        FDEDMM08022Activity a2 = Robolectric.buildActivity(FDEDMM08022Activity.class, next).setup().get();
        assertEquals(View.VISIBLE, a2.findViewById(R.id.weightRow).getVisibility());
        assertEquals("CFor 1", text(a2, R.id.weightTitle));
        lv = rows(a2, R.id.lv08002);
        assertEquals(7, lv.getAdapter().getCount());                   // runs A,A | B | A, each under a summary
        assertEquals("250", cellText(lv, 0, R.id.quantitySumText));
        assertEquals("42", cellText(lv, 0, R.id.ageSumText));
        assertEquals(View.GONE, cell(lv, 1, R.id.rowHouse).getVisibility());
        assertEquals("AB-1", cellText(lv, 1, R.id.carText));
        assertEquals("30", cellText(lv, 5, R.id.quantitySumText));

        Fragment byFarm = page(a, FDEDMM080011Fragment.class);
        next = next(a, rows(byFarm, R.id.lv08011), 0, FDEDMM08021Activity.class);
        // One house on the by-farm screen gives two rows, a summary and the house itself, and the
        // weight row is hidden there.
        reply("/org1/FDEDMM0800021/org1/20190115/F1", house("A", 100, 40, 1.8));
        FDEDMM08021Activity a3 = Robolectric.buildActivity(FDEDMM08021Activity.class, next).setup().get();
        assertEquals(View.GONE, a3.findViewById(R.id.weightRow).getVisibility());
        assertEquals(2, rows(a3, R.id.lv08002).getAdapter().getCount());
    }

    @Test
    public void j16_poultryYield() throws Exception {
        // The sent Yield values (75, 40) are not used for the total. Receipts are 500+700 = 1,200
        // birds, stock is 750+600 = 1,350 kg, and received weight is 1000+1500 = 2,500 kg, so
        // 1350/2500 gives 54.
        reply("/org1/FDEDMM1100Yield01/org1/20190101/20190131/F", yieldRow(D15, 750, 1000).put("Yield", 75),
                yieldRow(D14, 600, 1500).put("ChickReceiptQuantity", 700).put("Yield", 40));
        Intent i = new Intent(app(), FDEDMM11001Activity.class).putExtra("org", org("org1"))
                .putExtra("startDate", "20190101").putExtra("endDate", "20190131").putExtra("program", program("FDEDMM1100", ""));
        FDEDMM11001Activity a = Robolectric.buildActivity(FDEDMM11001Activity.class, i).setup().get();
        Fragment fin = page(a, FDEDMM110011Fragment.class);
        ListView lv = rows(fin, R.id.lv11001);
        assertEquals("1,200", text(fin, R.id.totalQuantityText));
        assertEquals("1,350", text(fin, R.id.totalStockWghText));
        assertEquals("54", text(fin, R.id.totalYieldText));           // from the weights: 1350 of 2500

        Intent next = next(a, lv, 0, FDEDMM11002Activity.class);
        assertEquals("20190115", next.getStringExtra("docDate"));
        assertEquals(0, next.getIntExtra("index", -1));
        // The MAIN row supplies the header's 70% and the received weight of 1,000. The list shows
        // groups 30 and 40, and tapping group 30 puts "30" into the next path.
        reply("/org1/FDEDMM1100Yield02/org1/20190115/F", yieldRow(D15, 700, 1000).put("GroupYield", "10").put("ReportName", "MAIN").put("Yield", 70),
                yieldRow(D15, 300, 1000).put("GroupYield", "30"), yieldRow(D15, 200, 1000).put("GroupYield", "40"));
        FDEDMM11002Activity a2 = Robolectric.buildActivity(FDEDMM11002Activity.class, next).setup().get();
        assertEquals(0, ((TabLayout) a2.findViewById(R.id.tabs)).getSelectedTabPosition());
        Fragment f2 = page(a2, FDEDMM110021Fragment.class);
        lv = rows(f2, R.id.lv11002);
        assertEquals(2, lv.getAdapter().getCount());                   // the MAIN row is the header
        assertEquals("70%", text(f2, R.id.yieldMain2Title));
        assertTrue(text(f2, R.id.chickWghTitle).endsWith(": 1,000"));

        next = next(a2, lv, 0, FDEDMM11003Activity.class);
        // The rows arrive as B, A, B but are listed A first. Each yield is recomputed from the 400
        // kg produced: A is 60/400 = 15% and each B is 100/400 = 25%. B's total is 200 kg, which
        // is 50%, and the page total is 60+100+100 = 260 of 1,000 received.
        reply("/org1/FDEDMM1100Yield03/org1/20190115/30/F", yieldRow(D15, 100, 1000).put("MainGroupYield", "B").put("Yield", 99),
                yieldRow(D15, 60, 1000).put("MainGroupYield", "A"), yieldRow(D15, 100, 1000).put("MainGroupYield", "B"));
        FDEDMM11003Activity a3 = Robolectric.buildActivity(FDEDMM11003Activity.class, next).setup().get();
        assertEquals("Group 30", text(a3, R.id.productGroupTitle));
        Fragment f3 = page(a3, FDEDMM110031Fragment.class);
        lv = rows(f3, R.id.lv11003);
        assertEquals(5, lv.getAdapter().getCount());                   // A, total A, B, B, total B
        assertEquals("15", cellText(lv, 0, R.id.yieldText));          // 60 of the 400 kg produced
        assertEquals("25", cellText(lv, 2, R.id.yieldText));          // recomputed, not the sent 99
        assertEquals(View.VISIBLE, cell(lv, 4, R.id.rowTotal).getVisibility());
        assertEquals("200", cellText(lv, 4, R.id.weightSumText));
        assertEquals("50", cellText(lv, 4, R.id.actSumText));
        assertEquals("26", text(f3, R.id.totalYieldText));            // 260 of 1000 received
    }

    @Test
    public void j17_freezingRooms() throws Exception {
        // The Jan 15 room holds 800 of 1,000 boxes, giving a pie of 80/20. The Jan 14 row with key
        // "W" is measured by weight: 1,200 against a capacity of 1,000 gives 120 with no free
        // share. The "FZ" part of the program's "FZ,X" value appears in the path.
        reply("/org1/FDEDMM120001/org1/20190101/20190131/FZ", freeze(D15, 800, 9000, 1000, "q"), freeze(D14, 50, 1200, 1000, "W"));
        Intent i = new Intent(app(), FDEDMM12001Activity.class).putExtra("org", org("org1"))
                .putExtra("startDate", "20190101").putExtra("endDate", "20190131").putExtra("program", program("FDEDMM1200", "FZ,X"));
        FDEDMM12001Activity a = Robolectric.buildActivity(FDEDMM12001Activity.class, i).setup().get();
        ListView lv = rows(a, R.id.lv12001);
        assertPie(lv, 0, 80, 20);                                       // 800 of 1000 boxes
        assertPie(lv, 1, 120, 0);                                       // by weight, over capacity

        Intent next = next(a, lv, 0, FDEDMM12002Activity.class);
        assertEquals("20190115", next.getStringExtra("docDate"));
        reply("/org1/FDEDMM120002/org1/20190115/FZ", freeze(D15, 800, 9000, 1000, "Q"));
        FDEDMM12002Activity a2 = Robolectric.buildActivity(FDEDMM12002Activity.class, next).setup().get();
        lv = rows(a2, R.id.lv12001);
        assertEquals("Room 1", cellText(lv, 0, R.id.locationText));

        next = next(a2, lv, 0, FDEDMM12003Activity.class);
        reply("/org1/FDEDMM120003/org1/20190115/FZ/L1", freeze(D15, 10, 100.4, 0, "Q"), freeze(D15, 5, 50.4, 0, "Q").put("ProductGroup", "PG2"));
        FDEDMM12003Activity a3 = Robolectric.buildActivity(FDEDMM12003Activity.class, next).setup().get();
        // The duration runs from the close at 08:00 to the open at 20:30, which is 12 hours 30
        // minutes.
        assertTrue(text(a3, R.id.durationTitle).endsWith(" : 12:30"));   // closed 08:00, opened 20:30
        lv = rows(a3, R.id.lv12003);
        assertEquals("15", text(a3, R.id.totalQuantityText));
        // The totals are 10+5 = 15 boxes and 100.4+50.4 = 150.8 kg, shown as "151".
        assertEquals("151", text(a3, R.id.totalWeightText));

        next = next(a3, lv, 0, FDEDMM12004Activity.class);
        assertEquals("PG1", next.<Freeze>getParcelableExtra("freeze").getProductGroup());
        // Lots are listed by product code, so P1's lots LA and LB come before P2's L9. The grand
        // totals are 3+4+6 = 13 boxes and 1+2+3 = 6 boxes used. P1's totals are 40+60 = 100 kg and
        // 2+3 = 5 boxes used.
        reply("/org1/FDEDMM120004/org1/20190115/FZ/L1/PG1", lot("P2", "L9", 3, 30, 1), lot("P1", "LA", 4, 40, 2), lot("P1", "LB", 6, 60, 3));
        FDEDMM12004Activity a4 = Robolectric.buildActivity(FDEDMM12004Activity.class, next).setup().get();
        lv = rows(a4, R.id.lv12004);
        assertEquals("13", text(a4, R.id.totalQuantityText));
        assertEquals("6", text(a4, R.id.totalUsageText));
        assertEquals("LA", cellText(lv, 0, R.id.lotText));              // by product code, lots in order
        assertEquals(View.GONE, cell(lv, 0, R.id.rowTotal).getVisibility());
        assertEquals(View.GONE, cell(lv, 1, R.id.rowLot).getVisibility());
        assertEquals("100", cellText(lv, 1, R.id.totalWeightText));     // product P1
        assertEquals("5", cellText(lv, 1, R.id.totalUsageText));
        assertEquals(View.VISIBLE, cell(lv, 2, R.id.rowTotal).getVisibility());
    }

    @Test
    public void j31_poultryTransfer() throws Exception {
        // There are two days, with Jan 15 first. That day has a defrost transfer of 1,500 kg and a
        // further-processing transfer of 500 kg, which become pie values of 1.5 and 0.5 tons and
        // one line per type.
        reply("/org1/FDEDMM380001Main/org1/20190101/20190131", transfer(D14, "01_TRN_FURTHER", 2500),
                transfer(D15, "02_TRN_DEFROST", 1500), transfer(D15, "01_TRN_FURTHER", 500));
        Intent i = new Intent(app(), FDEDMM38001Activity.class).putExtra("org", org("org1"))
                .putExtra("startDate", "20190101").putExtra("endDate", "20190131").putExtra("program", program("FDEDMM3800", ""));
        FDEDMM38001Activity a = Robolectric.buildActivity(FDEDMM38001Activity.class, i).setup().get();
        ListView lv = rows(a, R.id.lv38001);
        assertEquals(2, lv.getAdapter().getCount());                   // one row a day, newest first
        assertEquals(2, ((ViewGroup) cell(lv, 0, R.id.row01)).getChildCount());   // a line per type
        assertPie(lv, 0, 1.5f, 0.5f);                                   // tons per document type
        assertEquals(app().getString(R.string.stkdoctype_02), pie(lv, 0).getEntryForIndex(0).getLabel());

        Intent next = next(a, lv, 0, FDEDMM38002Activity.class);
        assertEquals("20190115", next.getStringExtra("strDate"));
        // The location rows are ordered by type: the further-processing row comes first, then
        // defrost at L2 (7,000 kg, shown as "7") and at L3. The L3 row repeats the type, so it
        // shows no header.
        reply("/org1/FDEDMM380002Location/org1/20190115", transfer(D15, "02_TRN_DEFROST", 7000).put("LocationCode", "L2"),
                transfer(D15, "01_TRN_FURTHER", 3000), transfer(D15, "02_TRN_DEFROST", 8000).put("LocationCode", "L3"));
        FDEDMM38002Activity a2 = Robolectric.buildActivity(FDEDMM38002Activity.class, next).setup().get();
        ListView lv2 = rows(a2, R.id.lv38001);
        assertEquals(app().getString(R.string.stkdoctype_02), cellText(lv2, 1, R.id.headerText));   // sorted by type
        assertEquals(View.GONE, cell(lv2, 2, R.id.rowHeader).getVisibility());
        assertEquals("7", cellText(lv2, 1, R.id.wghText));

        // Row 1 passes the defrost type as stkDocType, and its location L2 ends the next path.
        next = next(a2, lv2, 1, FDEDMM38003Activity.class);
        assertEquals("02_TRN_DEFROST", next.getStringExtra("stkDocType"));
        // The rows arrive as P2, P1, P1. P1's two rows come first, so row 1 shows no header, and
        // the P2 row 2 shows aging 3.5 as "3.50" and 2,000 kg as "2".
        reply("/org1/FDEDMM380003Product/org1/20190115/02_TRN_DEFROST/L2", transfer(D15, "02_TRN_DEFROST", 2000).put("ProductCode", "P2").put("Aging", 3.5),
                transfer(D15, "02_TRN_DEFROST", 1000), transfer(D15, "02_TRN_DEFROST", 500));
        FDEDMM38003Activity a3 = Robolectric.buildActivity(FDEDMM38003Activity.class, next).setup().get();
        ListView lv3 = rows(a3, R.id.lv38001);
        assertEquals(View.GONE, cell(lv3, 1, R.id.rowHeader).getVisibility());   // P1 twice, then P2
        assertEquals("3.50", cellText(lv3, 2, R.id.txt03));
        assertEquals("2", cellText(lv3, 2, R.id.txt04));
    }

    /** A reply missing a field the screen reads ends in the error alert; an empty one in the empty view. */
    @Test
    public void badReplyAlertsAndEmptyReplyShowsEmptyView() throws Exception {
        // The row has only ChickCode, so reading any other field fails and the error alert
        // appears.
        server.reply("/org1/FDEDMM060001/org1/20190101/20190131", "{\"FDEDMM060001Result\":[{\"ChickCode\":\"C1\"}]}");
        Intent i = new Intent(app(), FDEDMM06001Activity.class).putExtra("org", org("org1"))
                .putExtra("startDate", "20190101").putExtra("endDate", "20190131").putExtra("program", program("FDEDMM0600", ""));
        Robolectric.buildActivity(FDEDMM06001Activity.class, i).setup();
        waitFor(this::errorShown);

        // Clears the record of dialogs already shown, so that errorShown only sees what the next
        // screen does.
        ShadowDialog.reset();
        // setClass keeps the extras already on the Intent; only the program is replaced.
        i.setClass(app(), FDEDMM12001Activity.class).putExtra("program", program("FDEDMM1200", "FZ"));   // no rows registered
        FDEDMM12001Activity a = Robolectric.buildActivity(FDEDMM12001Activity.class, i).setup().get();
        ListView lv = a.findViewById(R.id.lv12001);
        noData(a);
        assertNull(lv.getAdapter());
        assertFalse(errorShown());
    }

    /** A plant with no rows: the first screen of receive (J11), catching plan (J13), yield (J16) and transfer (J31) says so. */
    @Test
    public void plantWithoutRowsSaysNoData() throws Exception {
        Intent i = new Intent(app(), FDEDMM06001Activity.class).putExtra("org", org("org1")).putExtra("startDate", "20190101")
                .putExtra("endDate", "20190131").putExtra("program", program("FDEDMM0600", "")).putExtra("user", "u1");
        noData(Robolectric.buildActivity(FDEDMM06001Activity.class, i).setup().get());
        i.setClass(app(), FDEDMM38001Activity.class).putExtra("program", program("FDEDMM3800", ""));
        noData(Robolectric.buildActivity(FDEDMM38001Activity.class, i).setup().get());
        i.setClass(app(), FDEDMM08001Activity.class).putExtra("program", program("FDEDMM0800", ""));
        noData(page(Robolectric.buildActivity(FDEDMM08001Activity.class, i).setup().get(), FDEDMM080012Fragment.class).getView());
        i.setClass(app(), FDEDMM11001Activity.class).putExtra("program", program("FDEDMM1100", ""));
        noData(page(Robolectric.buildActivity(FDEDMM11001Activity.class, i).setup().get(), FDEDMM110011Fragment.class).getView());
    }

    /** Refreshing to an empty reply drops the old rows and totals; a bad reply still stops the refresh spinner. */
    @Test
    public void receiveRefreshClearsOldRowsAndStopsSpinner() throws Exception {
        String path = "/org1/FDEDMM060001/org1/20190101/20190131";
        reply(path, chick("C1", D15, 100, 250));
        Intent i = new Intent(app(), FDEDMM06001Activity.class).putExtra("org", org("org1")).putExtra("startDate", "20190101")
                .putExtra("endDate", "20190131").putExtra("program", program("FDEDMM0600", "")).putExtra("user", "u1");
        FDEDMM06001Activity a = Robolectric.buildActivity(FDEDMM06001Activity.class, i).setup().get();
        rows(a, R.id.lv06001);
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeContainer);

        // Replaces the reply with an empty result array.
        reply(path);
        // Starting the spinner by hand stands in for a pull-to-refresh, so the assertion below
        // checks that refreshData turned it off.
        swipe.setRefreshing(true);
        a.refreshData("org1", "20190101", "20190131");
        noData(a);
        assertEquals("0", text(a, R.id.totalQuantityText));
        assertFalse(swipe.isRefreshing());

        // A body that is not JSON must still stop the spinner, besides showing the alert.
        server.reply(path, "oops");
        swipe.setRefreshing(true);
        a.refreshData("org1", "20190101", "20190131");
        waitFor(this::errorShown);
        assertFalse(swipe.isRefreshing());
    }

    /** A truck not yet in (no DateTimeFacIn) or a room not yet opened (no OpenRoomDate) ends in the alert, not a spinner left up. */
    @Test
    public void missingTimesAlertInsteadOfSpinning() throws Exception {
        Poultry house = new Poultry("C1", null, 0, 0, 0, "c", "c", "c", "F1", "f", "f", "f", 0, 0, 0,
                "H1", "h", "h", "h", 0, 0, 0, 0, 0, 0, "M", 40);
        // The truck row's arrival time is JSON null.
        reply("/org1/FDEDMM060004/org1/20190115/C1/F1/H1", chick("C1", D15, 10, 100).put("DateTimeFacIn", JSONObject.NULL));
        Intent i = new Intent(app(), FDEDMM06004Activity.class).putExtra("org", org("org1")).putExtra("docDate", "20190115")
                .putExtra("program", program("FDEDMM0600", "")).putExtra("poultry", house);
        Robolectric.buildActivity(FDEDMM06004Activity.class, i).setup();
        waitFor(this::errorShown);
        assertFalse(spinnerShown());

        ShadowDialog.reset();
        // The room's open time is JSON null.
        reply("/org1/FDEDMM120002/org1/20190115/FZ", freeze(D15, 800, 9000, 1000, "Q").put("OpenRoomDate", JSONObject.NULL));
        i = new Intent(app(), FDEDMM12002Activity.class).putExtra("org", org("org1")).putExtra("docDate", "20190115")
                .putExtra("program", program("FDEDMM1200", "FZ"));
        Robolectric.buildActivity(FDEDMM12002Activity.class, i).setup();
        waitFor(this::errorShown);
        assertFalse(spinnerShown());
    }

    /** The connection drops partway through the reply: the screen shows the alert and lets go of its spinner. */
    @Test
    public void replyCutOffAlertsInsteadOfSpinning() throws Exception {
        // The stub breaks the connection partway through this path's reply.
        server.cutOff("/org1/FDEDMM380001Main/org1/20190101/20190131");
        Intent i = new Intent(app(), FDEDMM38001Activity.class).putExtra("org", org("org1")).putExtra("startDate", "20190101")
                .putExtra("endDate", "20190131").putExtra("program", program("FDEDMM3800", ""));
        Robolectric.buildActivity(FDEDMM38001Activity.class, i).setup();
        waitFor(this::errorShown);
        assertFalse(spinnerShown());
    }

    // ---- rows the screens read ----

    static JSONObject row(Object... kv) throws Exception {
        // Reads the arguments as key/value pairs: even positions are keys cast to String and odd
        // positions are their values. A repeated key keeps its last value, and an odd count ends
        // in an ArrayIndexOutOfBoundsException.
        JSONObject o = new JSONObject();
        for (int k = 0; k < kv.length; k += 2) o.put((String) kv[k], kv[k + 1]);
        return o;
    }

    /** One row with every key 06001-06004 read: the factory and the farm figures match. */
    static JSONObject chick(String code, String date, int qty, double wgh) throws Exception {
        // qty fills GoodChickQty, FarmQty and FacQty, and wgh fills CrpFacAmtWeight, FarmWgh and
        // FacWgh. Sick01 and Sick05 stay below their standard of 2, so no sad image shows unless a
        // test raises them.
        return row("ChickCode", code, "CrpDate", date, "GoodChickQty", qty, "CrpFacAmtWeight", wgh, "ChickEngName", "Chick " + code,
                "ChickLocName", "L" + code, "Sick01", 1, "Sick05", 1, "StdSick01", 2, "StdSick05", 2, "AvgWghFac", 2,
                "FarmCode", "F1", "FarmEngName", "Farm", "FarmLocName", "Farm", "FarmQty", qty, "FarmWgh", wgh, "AvgWghFarm", 2,
                "HouseCode", "H1", "HouseEngName", "House", "HouseLocName", "House", "Sick01Qty", 0, "Sick05Qty", 0,
                "ChickSex", "M", "ChickAge", 40, "BadDeadQty", 0, "CarLicense", "AB-1", "FacQty", qty, "FacTime", "08:00",
                "FacWgh", wgh, "PercenDead", 0, "DateTimeFacIn", "2019-01-15T08:30:00");
    }

    static JSONObject plan(String date, String farm, int age, int qty, double wgh) throws Exception {
        // QueueTime "1" is a plan that is not waiting; CForCode CF1 and its name feed the house
        // screen's path and title.
        return row("PlanDate", date, "FarmCode", farm, "FarmEngName", farm, "FarmLocName", farm, "ChickAge", age, "ChickQty", qty,
                "TotalChickWgh", wgh, "QueueTime", "1", "Count", 2, "CForCode", "CF1", "CForNameEng", "CFor 1", "CForNameLoc", "CFor 1");
    }

    static JSONObject house(String house, int qty, int age, double wgh) throws Exception {
        // Each house row is fixed to Jan 15, farm F2 and truck AB-1.
        return row("PlanDate", D15, "FarmCode", "F2", "FarmEngName", "F2", "FarmLocName", "F2", "ChickAge", age, "ChickQty", qty,
                "ChickWeight", wgh, "QueueTime", "08:00", "HouseCode", house, "HouseEngName", house, "HouseLocName", house, "CarLicense", "AB-1");
    }

    /** 1000 kg received and 400 kg produced. */
    static JSONObject yieldRow(String date, double stock, double received) throws Exception {
        // The fixed receipt quantity of 500 can be overridden with put, as the yield test does
        // with 700.
        return row("StkDocDate", date, "StockWgh", stock, "ChickReceiptQuantity", 500, "ChickReceiptWeight", received, "Yield", 0,
                "ChickProductionQuantity", 200, "ChickProductionWeight", 400, "GroupYield", "30", "GroupYieldNameEng", "Group 30",
                "GroupYieldNameLoc", "G30", "ReportName", "DETAIL", "StdYield", 20, "MainGroupYield", "A",
                "MainGroupYieldNameEng", "Main", "MainGroupYieldNameLoc", "Main");
    }

    static JSONObject freeze(String date, int qty, double wgh, int capacity, String key) throws Exception {
        // The room opens at 20:30 after closing at 08:00 the same day. Location L1 and product
        // group PG1 become segments of the deeper request paths.
        return row("StkDocDate", date, "StockQty", qty, "StockWgh", wgh, "FreezeCapacity", capacity, "KeyCondition", key,
                "OpenRoomDate", "2019-01-15T20:30:00", "CloseRoomDate", "2019-01-15T08:00:00", "LocationCode", "L1",
                "LocationNameEng", "Room 1", "LocationNameLoc", "Room 1", "ProductGroup", "PG1",
                "ProductGroupNameEng", "Group 1", "ProductGroupNameLoc", "Group 1");
    }

    static JSONObject lot(String product, String lot, int qty, double wgh, int boxes) throws Exception {
        // Builds on a freeze row with capacity 0 and key "Q", and adds the product, lot and
        // box-usage fields the lot screen reads.
        return freeze(D15, qty, wgh, 0, "Q").put("ProductCode", product).put("LotNo", lot).put("BoxUsage", boxes)
                .put("BrandCode", "B").put("ProductNameEng", product).put("ProductNameLoc", product);
    }

    static JSONObject transfer(String date, String type, double kg) throws Exception {
        // Defaults to location L1, product P1 and an aging of 1; tests override these with put.
        return row("PlantCode", "org1", "StkDocType", type, "StockWgh", kg, "StkDocDate", date, "LocationCode", "L1",
                "LocationNameEng", "Loc", "LocationNameLoc", "Loc", "Aging", 1, "ProductCode", "P1",
                "ProductNameEng", "P", "ProductNameLoc", "P", "LotNo", "L");
    }

    /** Registers the rows under the service's result key (the second path segment + "Result"). */
    void reply(String path, JSONObject... rows) throws Exception {
        // Splitting on "/" leaves an empty element 0 because of the leading slash, so element 2 is
        // the service name; for example, "/org1/FDEDMM060001/org1/…" gives the key
        // "FDEDMM060001Result". Passing no rows registers an empty array.
        server.reply(path, new JSONObject().put(path.split("/")[2] + "Result", new JSONArray(Arrays.asList(rows))).toString());
    }

    // ---- looking at screens ----

    /** Taps a row and returns the Intent it starts, after the trip through a Parcel the system makes. */
    Intent next(FragmentActivity a, ListView lv, int pos, Class<?> expected) {
        // The tap must start the expected activity.
        Intent i = tap(a, lv, pos);
        assertEquals(expected.getName(), i.getComponent().getClassName());
        Parcel p = Parcel.obtain();
        i.writeToParcel(p, 0);
        // Rewinds the parcel after writing it, so the copy is read from the start.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        // Lets the copy's extras unmarshal the app's Parcelables, such as Poultry and Freeze, when
        // a test reads them.
        copy.setExtrasClassLoader(getClass().getClassLoader());
        return copy;
    }

    static <F extends Fragment> F page(FragmentActivity a, Class<F> c) {
        // Returns the first fragment of the given type that the activity's fragment manager holds,
        // and fails the test if there is none.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
        throw new AssertionError("no page " + c.getSimpleName());
    }

    ListView rows(Fragment f, int listId) throws InterruptedException {
        ListView lv = f.getView().findViewById(listId);
        // Waits until at least one row is present, so it cannot be used for screens expected to
        // stay empty; those use noData instead.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return lv;
    }


    static String text(FragmentActivity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
    static String text(Fragment f, int id) { return ((TextView) f.getView().findViewById(id)).getText().toString(); }
    /**
     * Each call builds a new row view, because getView is passed a null view to reuse.
     */
    static View cell(ListView lv, int pos, int id) { return lv.getAdapter().getView(pos, null, lv).findViewById(id); }
    static String cellText(ListView lv, int pos, int id) { return ((TextView) cell(lv, pos, id)).getText().toString(); }
    /**
     * Reads the first data set of the row's pie chart.
     */
    static IPieDataSet pie(ListView lv, int pos) { return ((PieChart) cell(lv, pos, R.id.chart1)).getData().getDataSetByIndex(0); }

    static void assertPie(ListView lv, int pos, float... values) {
        IPieDataSet set = pie(lv, pos);
        assertEquals(values.length, set.getEntryCount());
        // Checks the entry count first, then each slice value in order to within 0.01.
        for (int k = 0; k < values.length; k++) assertEquals(values[k], set.getEntryForIndex(k).getY(), 0.01f);
    }
}
