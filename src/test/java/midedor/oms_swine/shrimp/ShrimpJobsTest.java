/*
 * Walks the shrimp job screens against a stubbed server, each walk registering the JSON reply for
 * the exact path a screen will request. Each screen starts with the Intent that a tap on the
 * previous one produced, and the walk checks totals, list rows, header visibility and chart
 * entries with worked numbers. result builds reply bodies and report builds first-screen Intents,
 * while shown, row, entry and fragmentRows read what a screen renders. Later tests cover replies
 * with no rows, replies that are not JSON, and a lost network during a refresh. They also cover
 * the aging filter round trip through 28004, which needs a 28003 whose lifecycle the test can
 * drive.
 */
package midedor.oms_swine.shrimp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;

import midedor.oms_swine.R;
import midedor.oms_swine.ScreenTestBase;
import midedor.oms_swine.activity.*;
import midedor.oms_swine.fragments.*;
import midedor.oms_swine.model.PurchaseEfficiency;
import midedor.oms_swine.model.Shrimp;
import midedor.oms_swine.model.WarehouseUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** One walk per shrimp job (J26, J27, J28, J34, J35, J37, J38), each screen started as the one before starts it. */
public class ShrimpJobsTest extends ScreenTestBase {

    /**
     * Server-style date strings, which the assertions read back as 14/01, 15/01, 31/01 and
     * 01/02/2019.
     */
    static final String JAN14 = "/Date(1547467200000+0700)/", JAN15 = "/Date(1547553600000+0700)/",
            JAN31 = "/Date(1548936000000+0700)/", FEB1 = "/Date(1549022400000+0700)/";

    /** {"<service>Result":[rows]}; each row is key, value, ...; a key "X*" gives XEng and XLoc the same value. */
    static String result(String service, Object[]... rows) throws Exception {
        // Rows are alternating key and value, so an odd-length row throws on its last key. With no
        // rows the array is empty, as the empty-refresh reply in failedRefreshStopsTheSpinner
        // needs.
        JSONArray array = new JSONArray();
        for (Object[] row : rows) {
            JSONObject o = new JSONObject();
            for (int i = 0; i < row.length; i += 2) {
                String k = (String) row[i];
                // A key such as "DocTypeName*" is written twice, as DocTypeNameEng and
                // DocTypeNameLoc with the same value, so a screen reading either language finds
                // the name.
                if (k.endsWith("*")) {
                    o.put(k.replace("*", "Eng"), row[i + 1]).put(k.replace("*", "Loc"), row[i + 1]);
                } else {
                    o.put(k, row[i + 1]);
                }
            }
            array.put(o);
        }
        // The service name plus "Result" wraps the rows, giving for example
        // {"FDEDMM270001AquaProductionResult":[...]}.
        return new JSONObject().put(service + "Result", array).toString();
    }





    static View row(ListView list, int position) {
        // Builds a fresh row view on each call with no recycled view, so it reflects the adapter's
        // current data.
        return list.getAdapter().getView(position, null, list);
    }

    /** Whether the view is visible within its row, parents included. */
    static boolean shown(View row, int id) {
        // Climbs from the view towards the root while the parent is a View. Any ancestor that is
        // not VISIBLE, whether GONE or INVISIBLE, makes the result false. An id not found in the
        // row leaves the loop unrun and returns true.
        for (View v = row.findViewById(id); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    static Entry entry(Activity a, int chartId, int index) {
        // Reads from the first data set of the chart with the given id, so that chart must already
        // hold data.
        return ((Chart<?>) a.findViewById(chartId)).getData().getDataSetByIndex(0).getEntryForIndex(index);
    }

    <F extends Fragment> ListView fragmentRows(FragmentActivity host, int page, int listId) throws Exception {
        // Fragments are taken by their position in the manager's list, so page 0 is the fragment
        // listed first (280012 in the stock walk). The method waits until enough fragments exist
        // and then until the list fills.
        waitFor(() -> host.getSupportFragmentManager().getFragments().size() > page);
        Fragment f = host.getSupportFragmentManager().getFragments().get(page);
        ListView list = f.getView().findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }


    /** A plant or dates with no rows: each job's first screen says so. */
    @Test
    public void noRowsSayNoData() throws Exception {
        // Key and value pairs for report; type D asks for the daily view.
        String[] dates = {"startDate", "20190101", "endDate", "20190131", "type", "D"};
        FDEDMM26001Activity a26 = start(FDEDMM26001Activity.class, report(FDEDMM26001Activity.class, "FDEDMM2600", dates));
        // 26001 shows its list inside a fragment, so the no-data check runs on that fragment's
        // view; the other first screens are checked directly.
        waitFor(() -> !a26.getSupportFragmentManager().getFragments().isEmpty());
        noData(a26.getSupportFragmentManager().getFragments().get(0).getView());
        noData(start(FDEDMM27001Activity.class, report(FDEDMM27001Activity.class, "FDEDMM2700", "startDate", "20190101", "endDate", "20190131")));
        noData(start(FDEDMM28001Activity.class, report(FDEDMM28001Activity.class, "FDEDMM2800")));
        noData(start(FDEDMM41001Activity.class, report(FDEDMM41001Activity.class, "FDEDMM4100", dates)));
        noData(start(FDEDMM42001Activity.class, report(FDEDMM42001Activity.class, "FDEDMM4200", dates)));
        noData(start(FDEDMM49001Activity.class, report(FDEDMM49001Activity.class, "FDEDMM4900")));
        noData(start(FDEDMM50001Activity.class, report(FDEDMM50001Activity.class, "FDEDMM5000")));
    }

    /** The first screen's Intent with the extras its criteria screen gives: org, program and the strings given. */
    Intent report(Class<?> first, String menuCode, String... extras) {
        Intent i = new Intent(app(), first).putExtra("org", org("org1")).putExtra("program", program(menuCode, ""));
        // Extras are key then value, so an odd count throws on the last key.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return i;
    }

    @Test
    public void j26ShrimpReceive() throws Exception {
        // Three rows: JAN14 C1 with farm 30000 and factory 30000 kg, JAN15 C1 with 20000 and
        // 25000, and JAN15 C2 with 10000 and 9000. The totals in tons are farm 60, factory 64 and
        // a difference of 64 − 60 = 4.
        server.reply("/org1/FDEDMM260001Aqua/org1/20190101/20190131/RM/D", result("FDEDMM260001Aqua",
                r("CrpDate", JAN14, "FarmWgh", 30000, "FacWgh", 30000, "ChickCode", "C1", "ChickEngName", "Vannamei", "ChickLocName", "V"),
                r("CrpDate", JAN15, "FarmWgh", 20000, "FacWgh", 25000, "ChickCode", "C1", "ChickEngName", "Vannamei", "ChickLocName", "V"),
                r("CrpDate", JAN15, "FarmWgh", 10000, "FacWgh", 9000, "ChickCode", "C2", "ChickEngName", "Monodon", "ChickLocName", "M")));
        // SaleActivity (Shrimp) starts 26001 with org, dates, program and type
        FDEDMM26001Activity a1 = start(FDEDMM26001Activity.class, report(FDEDMM26001Activity.class, "FDEDMM2600", "startDate", "20190101", "endDate", "20190131", "type", "D"));
        // Page 0 of the tab fragments holds the daily list, and its parent view carries the
        // totals.
        ListView lv = fragmentRows(a1, 0, R.id.lv26001);
        View f = (View) lv.getParent();
        assertEquals("60", text(f, R.id.totalFarmWgh));
        assertEquals("64", text(f, R.id.totalFacWgh));
        assertEquals("4", text(f, R.id.totalDiffWgh));
        assertEquals("15/01/2019", text(row(lv, 0), R.id.dateText)); // newest first
        assertEquals("34", text(row(lv, 0), R.id.sumFacWgh)); // the day's sums head its first row
        // Row 1, the second 15 Jan row, keeps the day's sums hidden.
        assertFalse(shown(row(lv, 1), R.id.sumFacWgh));
        assertEquals("14/01/2019", text(row(lv, 2), R.id.dateText));
        waitFor(() -> server.requests().stream().anyMatch(q -> q.path().endsWith("/FARM/D"))); // the farm tab

        // Row 1 is the JAN15 C2 row, so the next path carries 20190115, C2 and the RM report type
        // of the first path.
        Intent next = tap(a1, lv, 1);
        assertEquals("20190115", next.getStringExtra("docDate"));
        assertEquals("RM", next.getStringExtra("reportType"));
        server.reply("/org1/FDEDMM260002Aqua/org1/20190115/C2/RM/D", result("FDEDMM260002Aqua",
                r("CrpDate", JAN15, "FarmWgh", 10000, "FacWgh", 9000, "AvgWghFarm", 20, "AvgWghFac", 19, "HouseCode", "H1",
                        "FarmCode", "F1", "ChickCode", "C2", "FarmEngName", "Farm 1", "FarmLocName", "F", "ChickEngName", "Monodon", "ChickLocName", "M")));
        FDEDMM26002Activity a2 = start(FDEDMM26002Activity.class, next);
        lv = rows(a2, R.id.lv26002);
        assertEquals(": Monodon", text(a2, R.id.shrimpTitle));
        // The weight difference is factory less farm, 9000 − 10000 = −1,000 kg, and the size
        // difference is AvgWghFarm 20 − AvgWghFac 19 = 1.00.
        assertEquals("-1,000", text(row(lv, 0), R.id.weight3Text));
        assertEquals("1.00", text(row(lv, 0), R.id.size3Text));

        // Three trucks: AB at 09:00 with count 2, XY at 08:30 with count 1, and CD at 09:00 with
        // count 1. Sorting by time in and then by count gives XY, CD, AB.
        server.reply("/org1/FDEDMM260003Aqua/org1/20190115/C2/F1/H1/RM/D", result("FDEDMM260003Aqua",
                truck("2019-01-15T09:00:00", "AB-1234", 2), truck("2019-01-15T08:30:00", "XY-5678", 1), truck("2019-01-15T09:00:00", "CD-1", 1)));
        FDEDMM26003Activity a3 = start(FDEDMM26003Activity.class, tap(a2, lv, 0));
        ListView trucks = rows(a3, R.id.lv26003);
        // by time in, then by count
        assertEquals("XY-5678", text(row(trucks, 0), R.id.carLicenseText));
        assertEquals("CD-1", text(row(trucks, 1), R.id.carLicenseText));
        // The time header shows on CD, the first row of 09:00, and hides on AB, which shares that
        // time.
        assertTrue(shown(row(trucks, 1), R.id.dateText));
        assertFalse(shown(row(trucks, 2), R.id.dateText));
        ((SearchView) a3.findViewById(R.id.searcView26003)).setQuery("ab", false);
        // The lowercase query "ab" still matches "AB-1234", leaving one row.
        waitFor(() -> trucks.getAdapter().getCount() == 1);
        assertEquals("AB-1234", text(row(trucks, 0), R.id.carLicenseText));
    }

    static Object[] truck(String timeIn, String car, int count) {
        // Every truck row has the same weights and farm; only the time in, licence and count vary.
        return r("DateTimeFacIn", timeIn, "FarmWgh", 1000, "FacWgh", 990, "AvgWghFarm", 20, "AvgWghFac", 21, "CarLicense", car,
                "CrpQtyCount", count, "HouseCode", "H1", "FarmEngName", "Farm 1", "FarmLocName", "F", "ChickEngName", "Monodon", "ChickLocName", "M");
    }

    @Test
    public void j27ShrimpProduction() throws Exception {
        // P1 and P2 weigh 2400 kg each. Masters are 10 + 5 = 15.00, and the 4800 kg total shows as
        // 5 tons.
        server.reply("/org1/FDEDMM270001AquaProduction/org1/20190101/20190131", result("FDEDMM270001AquaProduction",
                r("StkDocType", "P1", "MasterQty", 10, "InnerQty", 100, "StockWgh", 2400, "DocTypeName*", "Production"),
                r("StkDocType", "P2", "MasterQty", 5, "InnerQty", 50, "StockWgh", 2400, "DocTypeName*", "Repack")));
        // PoultryActivity (Produce) starts 27001 with org, dates and program
        FDEDMM27001Activity a1 = start(FDEDMM27001Activity.class, report(FDEDMM27001Activity.class, "FDEDMM2700", "startDate", "20190101", "endDate", "20190131"));
        ListView lv = rows(a1, R.id.lv27001);
        // Passes the empty view as the row, so shown checks that view and its parents.
        assertFalse(shown(a1.findViewById(R.id.empty), R.id.empty));
        assertEquals("15.00", text(a1, R.id.totalMaster));
        assertEquals("5", text(a1, R.id.totalWgh)); // 2.4 + 2.4 tons
        PieEntry slice = (PieEntry) entry(a1, R.id.chart, 0);
        assertEquals("Production", slice.getLabel());
        // The slice value is in tons, so 2400 kg gives 2.4.
        assertEquals(2.4f, slice.getY(), 0.001f);

        Intent next = tap(a1, lv, 0);
        // The dates carry through to the next screen, whose path adds the tapped doc type P1.
        assertEquals("20190131", next.getStringExtra("endDate"));
        server.reply("/org1/FDEDMM270002AquaProduction/org1/20190101/20190131/P1", result("FDEDMM270002AquaProduction",
                r("StkDocType", "P1", "ProductGroup", "G1", "MasterQty", 10, "InnerQty", 100, "StockWgh", 2400,
                        "DocTypeName*", "Production", "ProductGroupName*", "Whole shrimp")));
        FDEDMM27002Activity a2 = start(FDEDMM27002Activity.class, next);
        lv = rows(a2, R.id.lv27001);
        assertEquals("Whole shrimp", text(row(lv, 0), R.id.typeText));

        // Two lots of the same product, with masters 6 + 4 = 10.00.
        server.reply("/org1/FDEDMM270003AquaProduction/org1/20190101/20190131/P1/G1", result("FDEDMM270003AquaProduction",
                r("ProductionNo", "L1", "MasterQty", 6, "InnerQty", 60, "StockWgh", 1500, "ProductGroup", "G1", "ProductName*", "HOSO 31/40"),
                r("ProductionNo", "L2", "MasterQty", 4, "InnerQty", 40, "StockWgh", 900, "ProductGroup", "G1", "ProductName*", "HOSO 31/40")));
        FDEDMM27003Activity a3 = start(FDEDMM27003Activity.class, tap(a2, lv, 0));
        lv = rows(a3, R.id.lv27003);
        // The group title shows the tapped group's name after " : ".
        assertEquals(" : Whole shrimp", text(a3, R.id.groupTitle));
        assertEquals("10.00", text(a3, R.id.totalMaster));
        assertEquals("L2", text(row(lv, 1), R.id.typeText));
        assertFalse(shown(row(lv, 1), R.id.productName)); // one product heading
    }

    static Object[] stock(String type, String group, String name, int wgh, int master) {
        // Inner quantity is ten times master here, and AgingCondition D gives titles ending in
        // Day.
        return r("PlantCode", "org1", "StockWgh", wgh, "MasterQty", master, "InnerQty", master * 10, "WarehouseType", type,
                "ProductGroup", group, "AgingCondition", "D", "ProductNameEng", name, "ProductNameLoc", "Loc " + name);
    }

    static Object[] aging(String report, String type, String aging, int seq, String location, int wgh) {
        // ReportName picks which part of 28002 a row feeds, as the assertions show: 01 the in and
        // ex totals, 02 the aging buckets and 03 the weights per location.
        return r("PlantCode", "org1", "StockWgh", wgh, "MasterQty", 10, "InnerQty", 100, "WarehouseType", type, "ReportName", report,
                "AgingCondition", "D", "Aging", aging, "Aging_Seq", seq, "LocationCode", location,
                "LocationNameEng", "Room " + location, "LocationNameLoc", "Loc " + location);
    }

    static Object[] product(String code, String aging, int seq, int wgh) {
        return r("PlantCode", "org1", "ProductCode", code, "ProductName*", code, "StockWgh", wgh, "ProductGroup", "G1",
                "ProductGroupName*", "Whole", "MasterQty", 1, "InnerQty", 10, "Aging", aging, "Aging_Seq", seq, "AgingCondition", "D");
    }

    @Test
    public void j28ShrimpStock() throws Exception {
        // G1 has 3000 kg in and 1000 kg ex, and G2 has 2000 kg in only. The G1 weight row reads
        // 3.00, 1.00 and 4 tons in total, and the G1 quantity row reads masters 10.00 in and 5.00
        // ex.
        server.reply("/org1/FDEDMM280001AquaStock/org1", result("FDEDMM280001AquaStock",
                stock("IN", "G1", "Whole", 3000, 10), stock("EX", "G1", "Whole", 1000, 5), stock("IN", "G2", "Peeled", 2000, 4)));
        // SubMenu / StockBalanceActivity (StockBalanceShrimp) start 28001 with org and program
        FDEDMM28001Activity a1 = start(FDEDMM28001Activity.class, report(FDEDMM28001Activity.class, "FDEDMM2800"));
        ListView weight = fragmentRows(a1, 0, R.id.lv28001); // 280012: in, ex and total tons per group
        assertTrue(a1.getSupportFragmentManager().getFragments().get(0) instanceof FDEDMM280012Fragment);
        assertEquals("3.00", text(row(weight, 0), R.id.masterWghText));
        assertEquals("1.00", text(row(weight, 0), R.id.innerWghText));
        assertEquals("4", text(row(weight, 0), R.id.wghText));
        assertEquals("Whole", text(row(weight, 0), R.id.typeName)); // English names in English
        ListView qty = fragmentRows(a1, 1, R.id.lv28001); // 280011: master/inner/tons for in and ex
        assertEquals("10.00", text(row(qty, 0), R.id.masterWghText));
        assertEquals("5.00", text(row(qty, 0), R.id.masterWghText2));
        assertFalse(shown(row(qty, 1), R.id.wghText2)); // G2 has no ex stock
        // Pie entry 0 is ex stock at 1 ton, and entry 1 is in stock at 3000 + 2000 kg = 5 tons.
        PieEntry ex = (PieEntry) entry(a1, R.id.chart, 0), in = (PieEntry) entry(a1, R.id.chart, 1);
        assertEquals(1f, ex.getY(), 0.001f);
        assertEquals(5f, in.getY(), 0.001f);

        Intent next = tap(a1, weight, 0);
        // The tapped weight row passes its group, G1, in the shrimp parcel.
        assertEquals("G1", next.<Shrimp>getParcelableExtra("shrimp").getProductGroup());
        // Report 01 gives 3 tons in and 1 ton ex. The report 02 buckets arrive out of order, with
        // sequences 2, 1 and 3. Report 03 has L1 twice (2000 + 1000 kg) and L2 as ex stock.
        server.reply("/org1/FDEDMM280002AquaStock/org1/G1", result("FDEDMM280002AquaStock",
                aging("01", "IN", "", 0, "", 3000), aging("01", "EX", "", 0, "", 1000),
                aging("02", "IN", "31-60", 2, "", 1500), aging("02", "IN", "0-30", 1, "", 2500), aging("02", "IN", "61-90", 3, "", 1000),
                aging("03", "IN", "", 0, "L1", 2000), aging("03", "IN", "", 0, "L1", 1000), aging("03", "EX", "", 0, "L2", 1000)));
        FDEDMM28002Activity a2 = start(FDEDMM28002Activity.class, next);
        // Waits until the location chart has data before reading any figure.
        waitFor(() -> ((Chart<?>) a2.findViewById(R.id.chart3)).getData() != null);
        assertEquals("3", text(a2, R.id.stockWghIn));
        assertEquals("1", text(a2, R.id.stockWghEx));
        assertEquals(2.5f, entry(a2, R.id.chart2, 0).getY(), 0.001f); // aging buckets in sequence order
        assertEquals(1.5f, entry(a2, R.id.chart2, 1).getY(), 0.001f);
        assertEquals(3f, entry(a2, R.id.chart3, 0).getY(), 0.001f); // per location
        assertEquals("Room L1", ((PieEntry) entry(a2, R.id.chart3, 0)).getLabel());

        // The view button starts 28003, whose Intent is taken from the shadow's list of started
        // activities.
        a2.findViewById(R.id.btnView).performClick();
        next = shadowOf(a2).getNextStartedActivity();
        server.reply("/org1/FDEDMM280003AquaStockAging/org1/G1", result("FDEDMM280003AquaStockAging",
                product("P1", "0-30", 1, 2500), product("P2", "31-60", 2, 1500), product("P3", "61-90", 3, 1000)));
        // Built through an ActivityController, not start, so the test can run its lifecycle again
        // after 28004 returns.
        ActivityController<FDEDMM28003Activity> c3 = Robolectric.buildActivity(FDEDMM28003Activity.class, next).setup();
        FDEDMM28003Activity a3 = c3.get();
        ListView lv = rows(a3, R.id.lv28003);
        assertEquals(1, lv.getAdapter().getCount()); // only the youngest bucket at first
        assertEquals("Aging0-30 Day", text(a3, R.id.ageTitle));
        // The total counts all three products, 2500 + 1500 + 1000 kg = 5 tons, although only one
        // row is listed.
        assertEquals("5", text(a3, R.id.totalWgh));

        a3.findViewById(R.id.filterButton).performClick();
        // The filter button starts 28004, the list of bucket switches.
        FDEDMM28004Activity a4 = start(FDEDMM28004Activity.class, shadowOf(a3).getNextStartedActivity());
        RecyclerView buckets = a4.findViewById(R.id.view);
        // Binds fresh holders for buckets 1 and 2 and switches both on, so 31-60 and 61-90 join
        // 0-30.
        for (int i = 1; i < 3; i++) {
            RecyclerView.ViewHolder h = buckets.getAdapter().createViewHolder(buckets, 0);
            buckets.getAdapter().bindViewHolder(h, i);
            ((Switch) h.itemView.findViewById(R.id.switch1)).setChecked(true);
        }
        a4.findViewById(R.id.btnSave).performClick();
        // Saving finishes 28004.
        assertTrue(a4.isFinishing());
        // Drives 28003 back to resumed, as on returning from 28004, and the assertions below show
        // it takes up the saved buckets.
        c3.pause().stop().restart().start().resume();
        assertEquals("Aging0-30,31-60,61-90 Day", text(a3, R.id.ageTitle));
        assertEquals(3, lv.getAdapter().getCount());
        // P3, with sequence 3, lists last.
        assertEquals("P3", text(row(lv, 2), R.id.txt01));
    }

    static Object[] purchase(String date, String farm, String house, double diffPrice, int fac, int farmWgh, double pur, double z, double plant) {
        // Per the assertions, DiffPrice sets the grade shown: −1 gives A, 3 gives B, and 8 or 5.5
        // give C.
        return r("ChickCode", "C1", "CrpDate", date, "CrpRefDocNo", "D" + farm, "AvgWghFac", 21, "AvgWghFarm", 20, "DiffPrice", diffPrice,
                "FacWgh", fac, "FarmCode", farm, "FarmWgh", farmWgh, "HouseCode", house, "OverPriceComment", "", "PlantPrice", plant,
                "PriceZ", z, "PurPrice", pur, "ChickEngName", "Vannamei", "ChickLocName", "V", "FarmEngName", "Farm " + farm, "FarmLocName", farm);
    }

    @Test
    public void j34PurchaseEfficiency() throws Exception {
        // On JAN31, F1 has diff −1 with 2500 kg at the factory and F2 has diff 3 with 1000 kg. On
        // FEB1, F1 has diff 8 with 2000 kg.
        server.reply("/org1/FDEDMM4100AquaPurPrice/org1/20190101/20190228", result("FDEDMM4100AquaPurPrice",
                purchase(JAN31, "F1", "H1", -1, 2500, 2400, 60, 62, 65), purchase(JAN31, "F2", "H1", 3, 1000, 1000, 60, 60, 60),
                purchase(FEB1, "F1", "H2", 8, 2000, 2000, 50, 50, 50)));
        // SaleActivity (PurchaseEfficiency) starts 41001 with org, dates, program and type
        FDEDMM41001Activity a1 = start(FDEDMM41001Activity.class, report(FDEDMM41001Activity.class, "FDEDMM4100", "startDate", "20190101", "endDate", "20190228", "type", "D"));
        ListView lv = rows(a1, R.id.lv41001);
        assertEquals("01/02/2019", text(row(lv, 0), R.id.dateText)); // newest day first, across the month end
        assertEquals("Grade C", text(row(lv, 0), R.id.chickText));
        assertEquals("31/01/2019", text(row(lv, 1), R.id.dateText));
        assertEquals("Grade A", text(row(lv, 1), R.id.chickText));
        assertEquals("71", text(row(lv, 1), R.id.perText)); // 2.5 of the day's 3.5 tons
        assertEquals("19", text(row(lv, 1), R.id.amountText)); // 2 x 2.5 + 3 x 2.5 + 0.1 x 65
        assertEquals("Grade B", text(row(lv, 2), R.id.chickText));

        // Row 1, the F1 row on 31 Jan, is grade A, and its parcel carries that grade.
        Intent next = tap(a1, lv, 1);
        assertEquals("A", next.<PurchaseEfficiency>getParcelableExtra("objPurchase").getGrade());
        FDEDMM41002Activity a2 = start(FDEDMM41002Activity.class, next);
        assertEquals("Date : 31/01/2019", text(a2, R.id.dateTitle));
        assertEquals("Grade A", text(a2, R.id.typeTitle));
        // No reply is registered for 41002 and the list is read without waiting, yet row 0 shows
        // F1's figures.
        lv = a2.findViewById(R.id.lv41002);
        assertEquals("Farm F1", text(row(lv, 0), R.id.farmText));
        // The farm's 19 equals the amount on the day's grade A row.
        assertEquals("19", text(row(lv, 0), R.id.sumText));
    }

    static Object[] expense(String date, String chick, int wgh, int amount, int std, String farm) {
        return r("ChickCode", chick, "CrpDate", date, "FarmWgh", wgh, "ExpenseAmount", amount, "STDExpense", std,
                "ChickEngName", "Shrimp " + chick, "ChickLocName", chick, "FarmCode", farm, "HouseCode", "H1",
                "FarmEngName", "Farm " + farm, "FarmLocName", farm);
    }

    @Test
    public void j35ShrimpExpense() throws Exception {
        // JAN14 has C1 at 500 kg costing 10000. JAN15 has C1 at 1000 kg costing 50000 with
        // STDExpense 45, and C2 at 1000 kg costing 20000 with 15. The 15 Jan row comes first.
        server.reply("/org1/FDEDMM420001AquaExpense/org1/20190101/20190131/D", result("FDEDMM420001AquaExpense",
                expense(JAN14, "C1", 500, 10000, 25, "F1"), expense(JAN15, "C1", 1000, 50000, 45, "F1"), expense(JAN15, "C2", 1000, 20000, 15, "F1")));
        // SaleActivity (ShrimpCost) starts 42001 with org, dates, program and type
        FDEDMM42001Activity a1 = start(FDEDMM42001Activity.class, report(FDEDMM42001Activity.class, "FDEDMM4200", "startDate", "20190101", "endDate", "20190131", "type", "D"));
        ListView lv = rows(a1, R.id.lv42001);
        View day = row(lv, 0);
        assertEquals("15 Jan 2019", text(day, R.id.dateText));
        assertEquals("70", text(day, R.id.amount1Text)); // thousands
        assertEquals("70", text(day, R.id.amount2Text)); // per gram of the day's farm weight
        // 60 matches the day's STDExpense values, 45 + 15, and −10 is 60 − 70.
        assertEquals("60", text(day, R.id.amount3Text));
        assertEquals("-10", text(day, R.id.amount4Text));
        // One detail line per chick code of the day, for C1 and C2.
        assertEquals(2, ((ViewGroup) day.findViewById(R.id.detailView)).getChildCount());

        Intent next = tap(a1, lv, 0);
        // The tapped day becomes the detail's startDate.
        assertEquals("20190115", next.getStringExtra("startDate"));
        // C1 arrives as two records, 600 kg for 30000 and 400 kg for 20000, and C2 as 1000 kg for
        // 20000.
        server.reply("/org1/FDEDMM420002AquaExpense/org1/20190115/D", result("FDEDMM420002AquaExpense",
                expense(JAN15, "C1", 600, 30000, 45, "F1"), expense(JAN15, "C2", 1000, 20000, 15, "F1"), expense(JAN15, "C1", 400, 20000, 45, "F1")));
        FDEDMM42002Activity a2 = start(FDEDMM42002Activity.class, next);
        View pond = row(rows(a2, R.id.lv42002), 0);
        assertEquals("Farm F1", text(pond, R.id.farmText));
        ViewGroup lines = pond.findViewById(R.id.detailView);
        assertEquals(3, lines.getChildCount()); // total, then one line per chick code
        assertEquals("Total", text(lines.getChildAt(0), R.id.txt01));
        assertEquals("70", text(lines.getChildAt(0), R.id.txt02));
        assertEquals("50", text(lines.getChildAt(1), R.id.txt02)); // C1's two records summed
        // C1's −5 matches its STDExpense 45 less the summed 50.
        assertEquals("-5", text(lines.getChildAt(1), R.id.txt05));
    }

    @Test
    public void j37PalletUse() throws Exception {
        // Capacities 40 + 60 + 100 = 200 pallets hold 30 + 45 + 25 = 100, so the chart's first
        // entry is 50.
        server.reply("/org1/FDEDMM490001AquaWHUtilize/org1", result("FDEDMM490001AquaWHUtilize",
                r("PalletCapacity", 40, "Room", "R2", "StockQty", 30, "Zone", "Z1"), r("PalletCapacity", 60, "Room", "R1", "StockQty", 45, "Zone", "Z1"),
                r("PalletCapacity", 100, "Room", "R1", "StockQty", 25, "Zone", "Z2")));
        // SubMenu / StockBalanceActivity (WarehouseUtil) start 49001 with org and program
        FDEDMM49001Activity a1 = start(FDEDMM49001Activity.class, report(FDEDMM49001Activity.class, "FDEDMM4900"));
        ListView lv = rows(a1, R.id.lv49001);
        assertEquals("200", text(a1, R.id.txt01Title));
        assertEquals("100", text(a1, R.id.txt03Title));
        assertEquals(50f, entry(a1, R.id.chart, 0).getY(), 0.001f);
        // Rows are ordered by room, so R1 leads although the reply lists R2 first.
        assertEquals("Room R1", text(row(lv, 0), R.id.txt01Title));
        assertEquals("43.75%", text(row(lv, 0), R.id.txt05Title)); // 70 of the room's 160
        // 75.00% is zone Z1's 45 of 60 in room R1.
        assertEquals("75.00%", text(row(lv, 0), R.id.txt05));
        // Row 1, R1's zone Z2, hides the room figures that show once per room.
        assertFalse(shown(row(lv, 1), R.id.txt05Title));

        Intent next = tap(a1, lv, 0);
        assertEquals("Z1", next.<WarehouseUtil>getParcelableExtra("objWarehouse").getZone());
        // The locks arrive as L2 then L1, and row 0 shows L1, so they are sorted by lock.
        server.reply("/org1/FDEDMM490002AquaWHUtilize/org1/R1/Z1", result("FDEDMM490002AquaWHUtilize",
                r("LockNo", "L2", "PalletCapacity", 30, "Room", "R1", "StockQty", 20, "Zone", "Z1"),
                r("LockNo", "L1", "PalletCapacity", 30, "Room", "R1", "StockQty", 25, "Zone", "Z1")));
        FDEDMM49002Activity a2 = start(FDEDMM49002Activity.class, next);
        lv = rows(a2, R.id.lv49002);
        assertEquals("Z1", text(row(lv, 0), R.id.txt01Title));
        assertEquals("L1", text(row(lv, 0), R.id.txt01));

        // The path adds the tapped lock L1.
        server.reply("/org1/FDEDMM490003AquaWHUtilize/org1/R1/Z1/L1", result("FDEDMM490003AquaWHUtilize",
                r("LockNo", "L1", "PalletCapacity", 1, "PalletNo", "PAL-7", "Room", "R1", "StockQty", 1, "Zone", "Z1")));
        FDEDMM49003Activity a3 = start(FDEDMM49003Activity.class, tap(a2, lv, 0));
        lv = rows(a3, R.id.lv49003);
        // The header joins zone and lock with a dash.
        assertEquals("Z1-L1", text(row(lv, 0), R.id.txt01Title));
        assertEquals("PAL-7", text(row(lv, 0), R.id.txt01));
    }

    static Object[] aged(String group, String aging, int seq, int wgh) {
        // AgingCondition M gives bucket titles ending in Month.
        return r("PlantCode", "org1", "StockWgh", wgh, "ProductGroup", group, "PG1Name*", "Group " + group, "MasterQty", 1, "InnerQty", 10,
                "Aging", aging, "Aging_Seq", seq, "AgingCondition", "M", "ProductCode", "P-" + group, "ProductName*", "Product " + group);
    }

    @Test
    public void j38ShrimpStockAging() throws Exception {
        // Bucket 0-3 (sequence 1) holds G1 2500 and G2 1500 kg, 3-999 (sequence 2) holds G1 1000
        // kg, and EXPIRE (sequence 3) holds G1 500 kg. The chart follows the sequence: 4 tons, 1
        // ton, 0.5 tons.
        server.reply("/org1/FDEDMM50001StockAging/org1", result("FDEDMM50001StockAging",
                aged("G1", "EXPIRE", 3, 500), aged("G1", "0-3", 1, 2500), aged("G2", "0-3", 1, 1500), aged("G1", "3-999", 2, 1000)));
        // a notification (Noti02/Noti03) starts 50001 with org and program, as the menu does
        FDEDMM50001Activity a1 = start(FDEDMM50001Activity.class, report(FDEDMM50001Activity.class, "FDEDMM5000"));
        ListView lv = rows(a1, R.id.lv50001);
        assertEquals(4f, entry(a1, R.id.chart, 0).getY(), 0.001f); // tons per bucket, by sequence
        assertEquals(0.5f, entry(a1, R.id.chart, 2).getY(), 0.001f);
        assertEquals("0-3 Month", text(row(lv, 0), R.id.txt01Title));
        // The bucket's 4 tons head its first row only; row 1 is G2 in the same bucket.
        assertEquals("4", text(row(lv, 0), R.id.txt04Title));
        assertFalse(shown(row(lv, 1), R.id.txt04Title));
        // 3-999 is titled "> 3 Month" and EXPIRE is titled "Expired".
        assertEquals("> 3 Month", text(row(lv, 2), R.id.txt01Title));
        assertEquals("Expired", text(row(lv, 3), R.id.txt01Title));

        // Row 3 is G1's expired stock, so the next path ends in G1/EXPIRE.
        Intent next = tap(a1, lv, 3);
        server.reply("/org1/FDEDMM50002StockAging/org1/G1/EXPIRE", result("FDEDMM50002StockAging", aged("G1", "EXPIRE", 3, 500)));
        FDEDMM50002Activity a2 = start(FDEDMM50002Activity.class, next);
        lv = rows(a2, R.id.lv50002);
        assertEquals("Expired", text(a2, R.id.ageTitle));
        assertEquals("Product G1", text(row(lv, 0), R.id.txt01));
    }

    /** Pulls to refresh through the screen's own refreshData and waits until the spinner stops; returns the alert shown meanwhile, or null. */
    String refresh(Activity a, Runnable refreshData) throws Exception {
        // The latest alert is compared before and after the refresh, and the same object means
        // none was shown. A ProgressDialog, a subclass of AlertDialog, does not count as an alert;
        // any other new alert's message is returned.
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        refreshed(a, refreshData);
        Dialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == before || alert instanceof ProgressDialog ? null : shadowOf((android.app.AlertDialog) alert).getMessage().toString();
    }

    /** A refresh that gets a bad reply or no network stops its spinner and says so; one that gets no rows leaves none. */
    @Test
    public void failedRefreshStopsTheSpinner() throws Exception {
        // Paths for six screens, each started with the extras and parcels that its previous screen
        // would give.
        String p262 = "/org1/FDEDMM260002Aqua/org1/20190115/C2/RM/D", p263 = "/org1/FDEDMM260003Aqua/org1/20190115/C2/F1/H1/RM/D",
                p271 = "/org1/FDEDMM270001AquaProduction/org1/20190101/20190131", p272 = "/org1/FDEDMM270002AquaProduction/org1/20190101/20190131/P1",
                p273 = "/org1/FDEDMM270003AquaProduction/org1/20190101/20190131/P1/G1", p282 = "/org1/FDEDMM280002AquaStock/org1/G1";
        server.reply(p262, result("FDEDMM260002Aqua", r("CrpDate", JAN15, "FarmWgh", 10000, "FacWgh", 9000, "AvgWghFarm", 20, "AvgWghFac", 19,
                "HouseCode", "H1", "FarmCode", "F1", "ChickCode", "C2", "FarmEngName", "Farm 1", "FarmLocName", "F", "ChickEngName", "Monodon", "ChickLocName", "M")));
        server.reply(p263, result("FDEDMM260003Aqua", truck("2019-01-15T09:00:00", "AB-1234", 2)));
        server.reply(p271, result("FDEDMM270001AquaProduction", r("StkDocType", "P1", "MasterQty", 10, "InnerQty", 100, "StockWgh", 2400, "DocTypeName*", "Production")));
        server.reply(p272, result("FDEDMM270002AquaProduction", r("StkDocType", "P1", "ProductGroup", "G1", "MasterQty", 10, "InnerQty", 100, "StockWgh", 2400,
                "DocTypeName*", "Production", "ProductGroupName*", "Whole shrimp")));
        server.reply(p273, result("FDEDMM270003AquaProduction", r("ProductionNo", "L1", "MasterQty", 6, "InnerQty", 60, "StockWgh", 1500, "ProductGroup", "G1", "ProductName*", "HOSO 31/40")));
        server.reply(p282, result("FDEDMM280002AquaStock", aging("01", "IN", "", 0, "", 3000), aging("02", "IN", "0-30", 1, "", 3000), aging("03", "IN", "", 0, "L1", 3000)));

        // Parcels the earlier screens would pass: a pond row for 26002 and 26003, doc type P1 in
        // group G1 for 27002 and 27003, and stock group G1 for 28002.
        Shrimp pond = new Shrimp(new Date(), 10000, 9000, -1000, "Farm 1", 20, 19, 1, "H1", "F1", "C2");
        Shrimp docType = new Shrimp("20190101", "20190131", 2.4, 10, 100, "G1", "Whole shrimp", "Production", "P1");
        Shrimp group = new Shrimp(3.0, 10.0, 100.0, 0.0, 0.0, 0.0, "G1", "IN", "EX", "Whole");
        FDEDMM26002Activity a262 = start(FDEDMM26002Activity.class, report(FDEDMM26002Activity.class, "FDEDMM2600", "docDate", "20190115", "reportType", "RM", "type", "D").putExtra("shrimp", pond));
        FDEDMM26003Activity a263 = start(FDEDMM26003Activity.class, report(FDEDMM26003Activity.class, "FDEDMM2600", "docDate", "20190115", "reportType", "RM", "type", "D").putExtra("shrimp", pond));
        FDEDMM27001Activity a271 = start(FDEDMM27001Activity.class, report(FDEDMM27001Activity.class, "FDEDMM2700", "startDate", "20190101", "endDate", "20190131"));
        FDEDMM27002Activity a272 = start(FDEDMM27002Activity.class, report(FDEDMM27002Activity.class, "FDEDMM2700", "startDate", "20190101", "endDate", "20190131").putExtra("shrimp", docType));
        FDEDMM27003Activity a273 = start(FDEDMM27003Activity.class, report(FDEDMM27003Activity.class, "FDEDMM2700", "startDate", "20190101", "endDate", "20190131").putExtra("shrimp", docType));
        FDEDMM28002Activity a282 = start(FDEDMM28002Activity.class, report(FDEDMM28002Activity.class, "FDEDMM2800").putExtra("shrimp", group));
        // Each screen must finish its first load before the refreshes, so the later checks see
        // state replaced rather than never set.
        rows(a262, R.id.lv26002);
        rows(a263, R.id.lv26003);
        rows(a271, R.id.lv27001);
        ListView lv272 = rows(a272, R.id.lv27001);
        rows(a273, R.id.lv27003);
        // 28002 has no list here, so its in-stock figure of 3 tons marks the end of its load.
        waitFor(() -> "3".equals(text(a282, R.id.stockWghIn)));

        // a refresh whose reply has no rows: no stale rows or totals
        server.reply(p272, result("FDEDMM270002AquaProduction"));
        // A refresh that gets no rows raises no alert.
        assertNull(refresh(a272, () -> a272.refreshData("org1", "20190101", "20190131", "P1")));
        // After the empty refresh the list has no adapter at all, and the master total reads 0.00.
        assertNull(lv272.getAdapter());
        assertEquals("0.00", text(a272, R.id.totalMaster));

        String error = app().getString(R.string.error1);
        // Every path now gets a body that is not JSON.
        for (String path : new String[] {p262, p263, p271, p272, p273, p282}) server.reply(path, "oops");
        for (int pass = 0; pass < 2; pass++) { // a reply that is not JSON, then no network
            // Each refresh must end with the error1 alert in both passes.
            assertEquals(error, refresh(a262, () -> a262.refreshData("org1", "20190115", "C2")));
            assertEquals(error, refresh(a263, () -> a263.refreshData("org1", "20190115", "C2", "F1", "H1")));
            assertEquals(error, refresh(a271, () -> a271.refreshData("org1", "20190101", "20190131")));
            assertEquals(error, refresh(a272, () -> a272.refreshData("org1", "20190101", "20190131", "P1")));
            assertEquals(error, refresh(a273, () -> a273.refreshData("org1", "20190101", "20190131", "P1", "G1")));
            assertEquals(error, refresh(a282, () -> a282.refreshData("org1", "G1")));
            // Stopping the server makes the second pass fail on the connection instead of on
            // parsing.
            server.stop();
        }
    }

    /** A failed first load, then a saved aging filter: the screen stays up with the new title. */
    @Test
    public void agingFilterAfterFailedLoad() throws Exception {
        // The first load of 28003 fails on a body that is not JSON.
        server.reply("/org1/FDEDMM280003AquaStockAging/org1/G1", "oops");
        ArrayList<Shrimp> buckets = new ArrayList<>();
        // Two buckets, with status 1 on 0-30 marking it as chosen before the filter opens.
        buckets.add(new Shrimp("org1", 2500, 10, 100, "IN", "", "02", "D", "0-30", 1, ""));
        buckets.add(new Shrimp("org1", 1500, 10, 100, "IN", "", "02", "D", "31-60", 2, ""));
        buckets.get(0).setStatus(1);
        Intent i = report(FDEDMM28003Activity.class, "FDEDMM2800").putExtra("shrimp", new Shrimp(3.0, 10.0, 100.0, 0.0, 0.0, 0.0, "G1", "IN", "EX", "Whole"))
                .putParcelableArrayListExtra("agingList", buckets);
        // Built through a controller so its lifecycle can be run again after 28004.
        ActivityController<FDEDMM28003Activity> c3 = Robolectric.buildActivity(FDEDMM28003Activity.class, i).setup();
        FDEDMM28003Activity a3 = c3.get();
        // The failed load shows error1, but the activity stays and its filter button still works.
        assertEquals(app().getString(R.string.error1), alertMessage());

        a3.findViewById(R.id.filterButton).performClick();
        FDEDMM28004Activity a4 = start(FDEDMM28004Activity.class, shadowOf(a3).getNextStartedActivity());
        RecyclerView list = a4.findViewById(R.id.view);
        // Switches on bucket 1, 31-60, next to the already chosen 0-30.
        RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(h, 1);
        ((Switch) h.itemView.findViewById(R.id.switch1)).setChecked(true);
        a4.findViewById(R.id.btnSave).performClick();
        // Returning to 28003 retitles it with both buckets despite the earlier failed load.
        c3.pause().stop().restart().start().resume();
        assertEquals("Aging0-30,31-60 Day", text(a3, R.id.ageTitle));
    }

    /** A pond's weight counts every chick code; a price difference between 5 and 6 is grade C. */
    @Test
    public void pondWeightAndGradeBetweenBands() throws Exception {
        // The same 42002 reply as in j35: C1 at 600 + 400 kg and C2 at 1000 kg.
        server.reply("/org1/FDEDMM420002AquaExpense/org1/20190115/D", result("FDEDMM420002AquaExpense",
                expense(JAN15, "C1", 600, 30000, 45, "F1"), expense(JAN15, "C2", 1000, 20000, 15, "F1"), expense(JAN15, "C1", 400, 20000, 45, "F1")));
        FDEDMM42002Activity a2 = start(FDEDMM42002Activity.class, report(FDEDMM42002Activity.class, "FDEDMM4200", "startDate", "20190115", "type", "D"));
        assertEquals("2", text(row(rows(a2, R.id.lv42002), 0), R.id.wghText)); // 1 ton of C1 and 1 of C2

        // One purchase with DiffPrice 5.5, which lies between j34's 3 (grade B) and 8 (grade C).
        server.reply("/org1/FDEDMM4100AquaPurPrice/org1/20190101/20190131", result("FDEDMM4100AquaPurPrice",
                purchase(JAN31, "F1", "H1", 5.5, 2500, 2400, 60, 62, 65)));
        FDEDMM41001Activity a1 = start(FDEDMM41001Activity.class, report(FDEDMM41001Activity.class, "FDEDMM4100", "startDate", "20190101", "endDate", "20190131", "type", "D"));
        assertEquals("Grade C", text(row(rows(a1, R.id.lv41001), 0), R.id.chickText));
    }
}
