/*
 * Walks five report chains through their activities, starting each screen from the intent that a
 * row tap on the previous screen produces, against canned replies keyed by URL path. result builds
 * those replies from key/value rows, and row builds one adapter cell that is not attached to a
 * window. shown checks visibility up a view's parent chain, entry reads chart data, and
 * fragmentRows waits for a fragment's list to fill. The last four tests cover missing or empty
 * replies, refreshes after the server stops, null time fields and a cut-off reply, expecting a
 * no-data view or error1 and the spinner gone.
 */
package midedor.oms_swine.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;


import midedor.oms_swine.R;
import midedor.oms_swine.ScreenTestBase;
import midedor.oms_swine.activity.*;
import midedor.oms_swine.fragments.FDEDMM040031Fragment;
import midedor.oms_swine.fragments.FDEDMM040032Fragment;
import midedor.oms_swine.model.StockBalance;
import midedor.oms_swine.model.Transport;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** One walk per job through its chain of screens (J7, J8, J12, J14, J15). */
public class StockJobsTest extends ScreenTestBase {

    /**
     * Two service-style /Date(...)/ strings, each named after its day. JAN2 is the later one, so
     * it is the first row on the yield screen.
     */
    static final String JAN1 = "/Date(1546318800000+0700)/", JAN2 = "/Date(1546405200000+0700)/";

    /** {"<service>Result":[rows]}, each row given as key, value, key, value... */
    static String result(String service, Object[]... rows) throws Exception {
        // Rows are read in pairs, a key at each even index and its value next, so every row needs
        // an even length. For example, result("X", new Object[]{"A", 1}) gives
        // {"XResult":[{"A":1}]}, and no rows give {"XResult":[]}, the empty reply the refresh test
        // uses. A JSONObject.NULL value is written as JSON null.
        JSONArray array = new JSONArray();
        for (Object[] row : rows) {
            JSONObject o = new JSONObject();
            for (int i = 0; i < row.length; i += 2) o.put((String) row[i], row[i + 1]);
            array.put(o);
        }
        return new JSONObject().put(service + "Result", array).toString();
    }




    static View row(ListView list, int position) {
        // Builds a fresh cell with no convert view, so nothing is recycled and the cell reflects
        // the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    /** Visible within its row (the row itself is not attached to a window). */
    static boolean shown(View v) {
        // Walks from the view up through each View parent. The top of a detached cell has no View
        // parent, so the loop stops there and returns true only if nothing on the way was hidden.
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    static Entry entry(View root, int chartId, int index) {
        // Reads from the first data set only. On the stock pie chart, index 0 is Usage and index 1
        // is Available.
        return ((Chart<?>) root.findViewById(chartId)).getData().getDataSetByIndex(0).getEntryForIndex(index);
    }

    <F extends Fragment> ListView fragmentRows(FragmentActivity host, Class<F> type, int listId) throws Exception {
        // Two waits are needed. The fragment may not be attached yet when the activity is
        // returned, and its rows arrive only with the reply, so an earlier check could see no
        // fragment, a null adapter or zero rows.
        waitFor(() -> host.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        View view = host.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
        ListView list = view.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void j7CuttingYield() throws Exception {
        // Program sub-codes that reach the paths as segments. The later paths use I1 and I2 for
        // issues and R1 and R2 for receipts.
        String sub = "I1,I2,R1,R2,SA";
        // Two days: JAN1 with 100 kg issued and 80 kg received, and JAN2 with 50 kg and 45 kg.
        server.reply("/org1/FDEDMM040001Main/org1/20190101/20190131/I1/I2/R1/R2/SA", result("FDEDMM040001Main",
                r("StkDocDate", JAN1, "IssStockQty", 10, "IssStockWgh", 100.0, "RecStockQty", 8, "RecStockWgh", 80.0),
                r("StkDocDate", JAN2, "IssStockQty", 5, "IssStockWgh", 50.0, "RecStockQty", 5, "RecStockWgh", 45.0)));
        // The drill-down path carries 20190102, the date of the tapped first row, which is JAN2.
        server.reply("/org1/FDEDMM040002CT/org1/20190102/I1/I2/R1/R2/SA", result("FDEDMM040002CT",
                r("StkDocDate", JAN2, "IssStockQty", 5, "IssStockWgh", 50.0, "RecStockQty", 5, "RecStockWgh", 45.0,
                        "WorkCenter", "WC1", "WorkCenterDescEng", "Belt 1", "WorkCenterDescLoc", "B1")));
        server.reply("/org1/FDEDMM040003IssProduct/org1/20190102/WC1/I1/I2", result("FDEDMM040003IssProduct",
                r("StkDocDate", JAN2, "IssStockQty", 5, "IssStockWgh", 50.0, "ProductCode", "P1", "ProductNameEng", "Carcass",
                        "ProductNameLoc", "C", "WorkCenter", "WC1", "WorkCenterDescEng", "Belt 1", "WorkCenterDescLoc", "B1")));
        server.reply("/org1/FDEDMM040003RecProductGroup/org1/20190102/WC1/R1/R2", result("FDEDMM040003RecProductGroup",
                r("StkDocDate", JAN2, "RecStockQty", 5, "RecStockWgh", 36.0, "ProductGroup", "G1", "ProductGroupNameEng", "Loin",
                        "ProductGroupNameLoc", "L", "WorkCenter", "WC1", "WorkCenterDescEng", "Belt 1", "WorkCenterDescLoc", "B1")));
        server.reply("/org1/FDEDMM040003IssProductLot/org1/20190102/WC1/I1/I2/P1", result("FDEDMM040003IssProductLot",
                r("LotNo", "LOT-I", "IssStockQty", 5, "IssStockWgh", 50.0)));
        server.reply("/org1/FDEDMM040004RecProduct/org1/20190102/WC1/G1/R1/R2", result("FDEDMM040004RecProduct",
                r("StkDocDate", JAN2, "RecStockQty", 5, "RecStockWgh", 36.0, "ProductCode", "P2", "ProductNameEng", "Loin A",
                        "ProductNameLoc", "LA", "WorkCenter", "WC1", "WorkCenterDescEng", "Belt 1", "WorkCenterDescLoc", "B1",
                        "ProductGroup", "G1", "ProductGroupNameEng", "Loin", "ProductGroupNameLoc", "L")));
        server.reply("/org1/FDEDMM040004RecProductLot/org1/20190102/WC1/G1/R1/R2/P2", result("FDEDMM040004RecProductLot",
                r("LotNo", "LOT-R", "RecStockQty", 5, "RecStockWgh", 36.0)));

        Intent i = new Intent(app(), FDEDMM04001Activity.class).putExtra("org", org("org1")).putExtra("program", program("FDEDMM0300", sub))
                .putExtra("startDate", "20190101").putExtra("endDate", "20190131");
        FDEDMM04001Activity a1 = start(FDEDMM04001Activity.class, i);
        ListView lv = rows(a1, R.id.lv04001);
        assertEquals("90%", text(row(lv, 0), R.id.yieldText)); // newest date first
        // 10 + 5 issued pieces over both days make 15.
        assertEquals("15", text(a1.getWindow().getDecorView(), R.id.totalQuantity1Text));
        assertEquals("83%", text(a1.getWindow().getDecorView(), R.id.totalYieldText)); // 125 / 150

        FDEDMM04002Activity a2 = start(FDEDMM04002Activity.class, tap(a1, lv, 0));
        lv = rows(a2, R.id.lv04001);
        assertEquals("WC1 - Belt 1", text(row(lv, 0), R.id.beltText));

        FDEDMM04003Activity a3 = start(FDEDMM04003Activity.class, tap(a2, lv, 0));
        // Issued and received rows live in two fragments of one activity, each with a list of the
        // same id, so they are told apart by fragment type.
        ListView issued = fragmentRows(a3, FDEDMM040031Fragment.class, R.id.lv04003);
        ListView received = fragmentRows(a3, FDEDMM040032Fragment.class, R.id.lv04003);
        assertEquals("Carcass", text(row(issued, 0), R.id.productText));
        assertEquals("72%", text(row(received, 0), R.id.yieldText)); // 36 of the 50 issued
        // The issued list has a row, so the empty view beside it is hidden.
        assertEquals(View.GONE, ((View) issued.getParent()).findViewById(R.id.empty).getVisibility());

        Intent toLots = tap(a3, issued, 0);
        // Tapping an issued product passes the first issue code, I1, as issDoc.
        assertEquals("I1", toLots.getStringExtra("issDoc"));
        FDEDMM04005Activity a5 = start(FDEDMM04005Activity.class, toLots);
        assertEquals("LOT-I", text(row(rows(a5, R.id.lv04005), 0), R.id.lotNoText));

        Intent toProducts = tap(a3, received, 0);
        // The 50 kg issued is carried into the product screen, where 36 / 50 gives the 72% total.
        assertEquals(50.0, toProducts.getDoubleExtra("issStockWgh", 0), 0);
        FDEDMM04004Activity a4 = start(FDEDMM04004Activity.class, toProducts);
        lv = rows(a4, R.id.lv04004);
        assertEquals("72%", text(a4.getWindow().getDecorView(), R.id.totalYieldText));
        FDEDMM04006Activity a6 = start(FDEDMM04006Activity.class, tap(a4, lv, 0));
        // Lot LOT-R weighs 36 kg.
        assertEquals("36", text(row(rows(a6, R.id.lv04005), 0), R.id.weightText));
    }

    @Test
    public void j8StockAgingByLocation() throws Exception {
        // One location measured by weight (UnitCapacity W), with capacity 4000, usage 62.5 and
        // available 37.5.
        server.reply("/org1/FDEDMM0300StockAging01/org1", result("FDEDMM0300StockAging01",
                r("LocationCode", "L1", "StockQty", 10, "StockWgh", 1200.0, "LocationNameEng", "Cold room", "LocationNameLoc", "CR",
                        "Usage", 62.5, "Available", 37.5, "StockUnit", "KG", "UnitCapacity", "W", "Capacity", 4000.0)));
        // Two rows for L1 with the same StdAging 30: one over the standard with 300 kg, one not
        // with 900 kg.
        server.reply("/org1/FDEDMM0300StockAging02/org1/L1", result("FDEDMM0300StockAging02",
                r("LocationCode", "L1", "LocationNameEng", "Cold room", "LocationNameLoc", "CR", "StockQty", 4, "StockWgh", 300.0,
                        "StockUnit", "KG", "AgingCondition", "D", "OverStdAging", "Y", "StdAging", 30),
                r("LocationCode", "L1", "LocationNameEng", "Cold room", "LocationNameLoc", "CR", "StockQty", 6, "StockWgh", 900.0,
                        "StockUnit", "KG", "AgingCondition", "D", "OverStdAging", "N", "StdAging", 30)));
        // The path carries StdAging 30 from the tapped merged row. There are two bands, 0 to 30
        // and 31 to 99999.
        server.reply("/org1/FDEDMM0300StockAging03/org1/L1/30", result("FDEDMM0300StockAging03",
                r("LocationCode", "L1", "LocationNameEng", "Cold room", "LocationNameLoc", "CR", "StartAging", "0", "EndAging", "30",
                        "StockQty", 6, "StockWgh", 900.0, "AgingCondition", "D"),
                r("LocationCode", "L1", "LocationNameEng", "Cold room", "LocationNameLoc", "CR", "StartAging", "31", "EndAging", "99999",
                        "StockQty", 4, "StockWgh", 300.0, "AgingCondition", "D")));
        // The path carries the standard age followed by the tapped band's bounds, 31 and 99999.
        server.reply("/org1/FDEDMM0300StockAging04/org1/L1/30/31/99999", result("FDEDMM0300StockAging04",
                r("LocationCode", "L1", "LocationNameEng", "Cold room", "LocationNameLoc", "CR", "ProductCode", "P1",
                        "ProductNameEng", "Ham", "ProductNameLoc", "H", "StockQty", 1, "StockWgh", 100.0),
                r("LocationCode", "L1", "LocationNameEng", "Cold room", "LocationNameLoc", "CR", "ProductCode", "P2",
                        "ProductNameEng", "Belly", "ProductNameLoc", "B", "StockQty", 3, "StockWgh", 200.0)));
        server.reply("/org1/FDEDMM0300StockAging05/org1/L1/30/31/99999/P2", result("FDEDMM0300StockAging05",
                r("LotNo", "LOT9", "StockQty", 3, "StockWgh", 200.0, "Aging", "45", "AgingCondition", "D")));

        Intent i = new Intent(app(), FDEDMM03001Activity.class).putExtra("org", org("org1")).putExtra("program", program("FDEDMM0400", ""));
        FDEDMM03001Activity a1 = start(FDEDMM03001Activity.class, i);
        ListView lv = rows(a1, R.id.lv03001);
        View cell = row(lv, 0);
        // Capacity 4000 is expected as "4.00 tons".
        assertEquals("4.00 tons", text(cell, R.id.capacityText));
        assertFalse(shown(cell.findViewById(R.id.quantityText))); // capacity by weight
        assertEquals(62.5f, entry(cell, R.id.chart1, 0).getY(), 0);
        assertEquals("Available", ((PieEntry) entry(cell, R.id.chart1, 1)).getLabel());

        FDEDMM03002Activity a2 = start(FDEDMM03002Activity.class, tap(a1, lv, 0));
        lv = rows(a2, R.id.lv03002);
        assertEquals(1, lv.getCount()); // over and normal rows of one standard age merge
        // 300 + 900 kg from the merged rows, shown with a thousands separator.
        assertEquals("1,200 KG", text(row(lv, 0), R.id.weightSumText));

        FDEDMM03003Activity a3 = start(FDEDMM03003Activity.class, tap(a2, lv, 0));
        View root = a3.getWindow().getDecorView();
        assertEquals(900f, entry(root, R.id.chart, 0).getY(), 0); // below standard age
        assertEquals(300f, entry(root, R.id.chart, 1).getY(), 0); // over it
        lv = rows(a3, R.id.lv03003);
        // The second band, 31 to 99999, is expected as ">= 31", and the same wording reaches the
        // next screen's title.
        assertEquals(">= 31", text(row(lv, 1), R.id.agingText));

        FDEDMM03004Activity a4 = start(FDEDMM03004Activity.class, tap(a3, lv, 1));
        assertEquals("Aging >= 31 Day", text(a4.getWindow().getDecorView(), R.id.ageTitle));
        ListView products = rows(a4, R.id.lv03004);
        ((SearchView) a4.findViewById(R.id.searcView03004)).setQuery("bel", false);
        // The filter does not apply at once, so the test waits until only one of Ham and Belly
        // remains. The query "bel" in lower case still matches Belly.
        waitFor(() -> products.getAdapter().getCount() == 1);
        assertEquals("Belly", text(row(products, 0), R.id.productText));

        FDEDMM03005Activity a5 = start(FDEDMM03005Activity.class, tap(a4, products, 0));
        // The lot's Aging value, 45, is shown as given.
        assertEquals("45", text(row(rows(a5, R.id.lv03005), 0), R.id.agingText));
    }

    @Test
    public void j12ExpiringStock() throws Exception {
        // Aging 12 against StdAging 10 and WarningAging 8.
        server.reply("/org1/FDEDMM070001/org1", result("FDEDMM070001",
                r("ProductCode", "P1", "ProductNameEng", "Ham", "ProductNameLoc", "H", "StockQty", 2, "StockWgh", 20.0,
                        "Aging", 12, "AgingCondition", "D", "StdAging", 10, "WarningAging", 8)));
        server.reply("/org1/FDEDMM070002/org1/P1", result("FDEDMM070002",
                r("ProductionDate", "2019-01-01T08:00:00", "ProductCode", "P1", "ProductNameEng", "Ham", "ProductNameLoc", "H",
                        "LocationCode", "L1", "LocationNameEng", "Cold room", "LocationNameLoc", "CR", "StockQty", 2, "StockWgh", 20.0,
                        "Aging", 12, "AgingCondition", "D", "WarningAging", 8, "LotNo", "LOT1")));

        Intent i = new Intent(app(), FDEDMM07001Activity.class).putExtra("org", org("org1")).putExtra("program", program("FDEDMM0700", ""));
        FDEDMM07001Activity a1 = start(FDEDMM07001Activity.class, i);
        ListView lv = rows(a1, R.id.lv07001);
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.expireImage).getVisibility()); // 12 >= standard 10
        // Total of the single row's 20 kg.
        assertEquals("20", text(a1.getWindow().getDecorView(), R.id.totalWeightText));

        FDEDMM07002Activity a2 = start(FDEDMM07002Activity.class, tap(a1, lv, 0));
        View cell = row(rows(a2, R.id.lv07002), 0);
        // Location code and English name are joined by a dash. The age is the Aging value followed
        // by "Day".
        assertEquals("L1-Cold room", text(cell, R.id.locationText));
        assertEquals("12 Day", text(cell, R.id.ageText));
    }

    @Test
    public void j14Transport() throws Exception {
        // Kept as a plain array and passed straight to result, where it becomes the single row of
        // the first screen's reply.
        Object[] trip = {"AllowDate", JAN1, "CarOwner", "C1", "CarEngName", "Fast trucks", "CarLocName", "FT", "DateMonth", "01",
                "Round", 3, "Fail", 1};
        // The path carries the date range and ends in the type D given as an extra.
        server.reply("/org1/FDEDMM090001/org1/20190101/20190131/D", result("FDEDMM090001", trip));
        server.reply("/org1/FDEDMM090002/org1/20190101/C1/D", result("FDEDMM090002", r("AllowDate", JAN1, "CarOwner", "C1",
                "CarEngName", "Fast trucks", "CarLocName", "FT", "DateMonth", "01", "Round", 3, "HouseCode", "H1", "HouseEngName",
                "Farm one", "HouseLocName", "F1", "Fail", 1, "TransportLengthCode", "S", "TransportLengthNameEng", "Short")));
        // Prefix completed with the rest of the hour, so t + "4:30:00" is the queue time 04:30 on
        // that day.
        String t = "2019-01-01T0";
        server.reply("/org1/FDEDMM090003/org1/20190101/C1/H1/D", result("FDEDMM090003", r("AllowDate", JAN1, "CarOwner", "C1",
                "CarEngName", "Fast trucks", "CarLocName", "FT", "DateMonth", "01", "HouseCode", "H1", "HouseEngName", "Farm one",
                "HouseLocName", "F1", "CarLicence", "70-1234", "FarmIn", t + "1:00:00", "StartCatch", t + "1:10:00", "EndCatch",
                t + "2:00:00", "OutFarm", t + "2:10:00", "FacIn", t + "4:00:00", "StartHang", t + "5:00:00", "EndHang", t + "6:00:00",
                "Fail", 1, "QueueTime", t + "4:30:00")));

        Intent i = new Intent(app(), FDEDMM09001Activity.class).putExtra("org", org("org1")).putExtra("program", program("FDEDMM0900", ""))
                .putExtra("startDate", "20190101").putExtra("endDate", "20190131").putExtra("type", "D").putExtra("user", "u1");
        FDEDMM09001Activity a1 = start(FDEDMM09001Activity.class, i);
        ListView lv = rows(a1, R.id.lv09001);
        assertEquals("Fast trucks", text(row(lv, 0), R.id.truckText));
        // The trip's Fail value of 1 is expected as the late total.
        assertEquals("1", text(a1.getWindow().getDecorView(), R.id.totalLateText));

        FDEDMM09002Activity a2 = start(FDEDMM09002Activity.class, tap(a1, lv, 0));
        lv = rows(a2, R.id.lv09002);
        assertEquals("Short", text(row(lv, 0), R.id.lengthText));

        FDEDMM09003Activity a3 = start(FDEDMM09003Activity.class, tap(a2, lv, 0));
        View cell = row(rows(a3, R.id.lv09003), 0);
        assertEquals("70-1234", text(cell, R.id.carLicenseText));
        assertEquals("01 Jan 2019 04:30", text(cell, R.id.time5Text)); // queue time
    }

    @Test
    public void j15WeeklyPlan() throws Exception {
        // Week plan: 900 chicks against a capacity of 1000.
        server.reply("/org1/FDEDMM100001/org1/20190107/P1", result("FDEDMM100001", r("ChickQty", 900, "ChickWeight", 1800,
                "PlanWeek", 2, "Capacity", 1000, "MinPlanDate", "2019-01-07T00:00:00", "MaxPlanDate", "2019-01-13T00:00:00")));
        // Day plan: 500 chicks against a capacity of 400.
        server.reply("/org1/FDEDMM100002/org1/20190107/P1/2", result("FDEDMM100002", r("ChickQty", 500, "ChickWeight", 1000,
                "PlanDate", "/Date(1546923600000+0700)/", "Capacity", 400)));
        // Farm detail for week 2 and day 20190108, the planDate that the second screen passes on.
        server.reply("/org1/FDEDMM100003/org1/20190107/P1/2/20190108", result("FDEDMM100003", r("ChickAge", 35, "ChickQty", 500,
                "ChickWeight", 1000, "PlanDate", "/Date(1546923600000+0700)/", "PlanWeek", 2, "AvgWgh", 2.0,
                "CfDescEng", "Farm A group", "CfDescLoc", "A", "FarmEngName", "Farm A", "FarmLocName", "FA")));

        // started with the extras PlanActivity puts after its GetStartWeekDate call
        Intent i = new Intent(app(), FDEDMM10001Activity.class).putExtra("org", org("org1")).putExtra("program", program("FDEDMM1000", "P1"))
                .putExtra("startWeekDate", "20190107");
        FDEDMM10001Activity a1 = start(FDEDMM10001Activity.class, i);
        ListView lv = rows(a1, R.id.lv10001);
        View cell = row(lv, 0);
        // 900 / 1000 = 90%, and the chart's entry at index 1 holds the 900 chick quantity.
        assertEquals("90%", text(cell, R.id.percentQtyText));
        assertEquals(900f, entry(cell, R.id.chart1, 1).getY(), 0);

        FDEDMM10002Activity a2 = start(FDEDMM10002Activity.class, tap(a1, lv, 0));
        lv = rows(a2, R.id.lv10002);
        // 500 / 400 = 125%, above capacity.
        assertEquals("125%", text(row(lv, 0), R.id.percentQtyText));

        Intent next = tap(a2, lv, 0);
        // The tapped row's PlanDate is passed on as a yyyyMMdd string.
        assertEquals("20190108", next.getStringExtra("planDate"));
        FDEDMM10003Activity a3 = start(FDEDMM10003Activity.class, next);
        assertEquals("Farm A", text(row(rows(a3, R.id.lv10003), 0), R.id.farmText));
        // 1000 kg of chick weight, shown with a thousands separator.
        assertEquals("1,000", text(a3.getWindow().getDecorView(), R.id.totalWeightText));
    }


    @Test
    public void noRowsShowNoDataFound() throws Exception {
        // no replies registered: the first screen of J7, J8, J12, J14 and J15, with its caller's extras
        Intent i = new Intent().putExtra("org", org("org1")).putExtra("startDate", "20190101").putExtra("endDate", "20190131");
        noData(start(FDEDMM04001Activity.class, new Intent(i).setClass(app(), FDEDMM04001Activity.class)
                .putExtra("program", program("FDEDMM0300", "I1,I2,R1,R2,SA"))));
        noData(start(FDEDMM09001Activity.class, new Intent(i).setClass(app(), FDEDMM09001Activity.class)
                .putExtra("program", program("FDEDMM0900", "")).putExtra("type", "D").putExtra("user", "u1")));
        // The three screens that take no date range get a base holding only org.
        i = new Intent().putExtra("org", org("org1"));
        noData(start(FDEDMM03001Activity.class, new Intent(i).setClass(app(), FDEDMM03001Activity.class)
                .putExtra("program", program("FDEDMM0400", ""))));
        noData(start(FDEDMM07001Activity.class, new Intent(i).setClass(app(), FDEDMM07001Activity.class)
                .putExtra("program", program("FDEDMM0700", ""))));
        noData(start(FDEDMM10001Activity.class, new Intent(i).setClass(app(), FDEDMM10001Activity.class)
                .putExtra("program", program("FDEDMM1000", "P1")).putExtra("startWeekDate", "20190107")));
    }

    @Test
    public void refreshShowsEmptyReplyAndStopsOnFailure() throws Exception {
        // The two paths refreshed later. The yield screen gets no reply registered at all.
        String stock = "/org1/FDEDMM0300StockAging01/org1", trips = "/org1/FDEDMM090001/org1/20190101/20190131/D";
        server.reply(stock, result("FDEDMM0300StockAging01",
                r("LocationCode", "L1", "StockQty", 10, "StockWgh", 1200.0, "LocationNameEng", "Cold room", "LocationNameLoc", "CR",
                        "Usage", 62.5, "Available", 37.5, "StockUnit", "KG", "UnitCapacity", "W", "Capacity", 4000.0)));
        server.reply(trips, result("FDEDMM090001", r("AllowDate", JAN1, "CarOwner", "C1", "CarEngName", "Fast trucks",
                "CarLocName", "FT", "DateMonth", "01", "Round", 3, "Fail", 1)));
        FDEDMM03001Activity stockScreen = start(FDEDMM03001Activity.class, new Intent(app(), FDEDMM03001Activity.class)
                .putExtra("org", org("org1")).putExtra("program", program("FDEDMM0400", "")));
        // Waits for the first load to fill the rows, so the refresh below starts from a filled
        // list.
        rows(stockScreen, R.id.lv03001);
        Intent i = new Intent().putExtra("org", org("org1")).putExtra("startDate", "20190101").putExtra("endDate", "20190131");
        FDEDMM04001Activity yieldScreen = start(FDEDMM04001Activity.class, new Intent(i).setClass(app(), FDEDMM04001Activity.class)
                .putExtra("program", program("FDEDMM0300", "I1,I2,R1,R2,SA")));
        FDEDMM09001Activity tripScreen = start(FDEDMM09001Activity.class, new Intent(i).setClass(app(), FDEDMM09001Activity.class)
                .putExtra("program", program("FDEDMM0900", "")).putExtra("type", "D").putExtra("user", "u1"));
        rows(tripScreen, R.id.lv09001);

        // the stock is gone: the rows go too
        server.reply(stock, result("FDEDMM0300StockAging01"));
        // refreshData with only the org reloads the stock screen. The empty reply must clear the
        // rows and show the no-data view.
        refreshed(stockScreen, () -> stockScreen.refreshData("org1"));
        noData(stockScreen);

        // no network: each screen stops its indicator and says so
        server.stop();
        // With the server stopped, each of the three refreshes fails.
        refreshed(stockScreen, () -> stockScreen.refreshData("org1"));
        refreshed(yieldScreen, () -> yieldScreen.refreshData("org1", "20190101", "20190131"));
        refreshed(tripScreen, () -> tripScreen.refreshData("org1", "20190101", "20190131"));
        // Counts error alerts while leaving out progress dialogs: one per screen, three in all.
        assertEquals(3, ShadowAlertDialog.getShownDialogs().stream().filter(d -> !(d instanceof ProgressDialog)).count());
    }

    @Test
    public void unreadableTimeClosesSpinner() throws Exception {
        // a truck not yet queued, a week with no plan dates
        String t = "2019-01-01T0";
        // A trip whose QueueTime is JSON null.
        server.reply("/org1/FDEDMM090003/org1/20190101/C1/H1/D", result("FDEDMM090003", r("AllowDate", JAN1, "CarOwner", "C1",
                "CarEngName", "Fast trucks", "CarLocName", "FT", "DateMonth", "01", "HouseCode", "H1", "HouseEngName", "Farm one",
                "HouseLocName", "F1", "CarLicence", "70-1234", "FarmIn", t + "1:00:00", "StartCatch", t + "1:10:00", "EndCatch",
                t + "2:00:00", "OutFarm", t + "2:10:00", "FacIn", t + "4:00:00", "StartHang", t + "5:00:00", "EndHang", t + "6:00:00",
                "Fail", 0, "QueueTime", JSONObject.NULL)));
        // A week with zero chicks and null MinPlanDate and MaxPlanDate.
        server.reply("/org1/FDEDMM100001/org1/20190107/P1", result("FDEDMM100001", r("ChickQty", 0, "ChickWeight", 0,
                "PlanWeek", 2, "Capacity", 1000, "MinPlanDate", JSONObject.NULL, "MaxPlanDate", JSONObject.NULL)));

        // Starts the third trip screen directly with a Transport for C1 and H1, the codes its
        // reply path carries.
        Intent i = new Intent(app(), FDEDMM09003Activity.class).putExtra("org", org("org1")).putExtra("program", program("FDEDMM0900", ""))
                .putExtra("docDate", "20190101").putExtra("type", "D")
                .putExtra("transport", new Transport(null, "C1", "Fast trucks", "FT", "Fast trucks", "01", 3, "H1", "Farm one", "F1",
                        "Farm one", 0, "S", "Short"));
        start(FDEDMM09003Activity.class, i);
        assertEquals(app().getString(R.string.error1), alertMessage());
        // The alert is checked first. The spinner is then awaited instead of asserted, so the test
        // does not depend on both happening in the same step.
        waitFor(() -> !spinnerShown());

        // Clears the first alert so the next alertMessage reads the plan screen's alert.
        ShadowAlertDialog.reset();
        start(FDEDMM10001Activity.class, new Intent(app(), FDEDMM10001Activity.class).putExtra("org", org("org1"))
                .putExtra("program", program("FDEDMM1000", "P1")).putExtra("startWeekDate", "20190107"));
        assertEquals(app().getString(R.string.error1), alertMessage());
        waitFor(() -> !spinnerShown());
    }

    @Test
    public void replyCutOffClosesSpinner() throws Exception {
        // The reply for this location's aging path is cut off.
        server.cutOff("/org1/FDEDMM0300StockAging02/org1/L1");
        // Starts the second stock screen with a StockBalance for location L1, the extra that a tap
        // on the first screen would supply.
        start(FDEDMM03002Activity.class, new Intent(app(), FDEDMM03002Activity.class).putExtra("org", org("org1"))
                .putExtra("program", program("FDEDMM0400", ""))
                .putExtra("stockBalance", new StockBalance("L1", "Cold room", 10, 1200.0, 62.5, 37.5, "KG", "W", 4.0)));
        assertEquals(app().getString(R.string.error1), alertMessage());
        waitFor(() -> !spinnerShown());
    }
}
