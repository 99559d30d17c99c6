/*
 * Follows the stock in/ex screens through three levels: 14001 is a tab pager of plant totals and
 * category totals, 14002 splits one plant by warehouse and category, and 14003 lists product
 * groups. Replies are registered on `server` before each screen is built, since each screen
 * requests on start. The intent started by a tap on one level is passed to the next level's
 * `Robolectric.buildActivity`. Weights arrive in kilograms and are shown in tons on the first two
 * levels.
 */
package midedor.oms_swine.analytics;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.github.mikephil.charting.charts.PieChart;

import java.util.ArrayList;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.FDEDMM14001Activity;
import midedor.oms_swine.activity.FDEDMM14002Activity;
import midedor.oms_swine.activity.FDEDMM14003Activity;
import midedor.oms_swine.custom.CustomViewPager;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.StockBalanceInEx;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StockInExTest extends AnalyticsScreenTest {

    private static String bal01(String plant, String cat, String wh, double wgh) {
        // StockTarget is fixed at 1.5 tons, so any plant row weighing over 1500 kg is above
        // target.
        return "{'PlantCode':'" + plant + "','StockQty':1,'StockWgh':" + wgh + ",'ProductCategory':'" + cat
                + "','ProductCategory_Name':'" + cat + "','StockTarget':1.5,'WarehouseType':'" + wh + "'}";
    }

    /** J19: plants 14001 [140011, 140012] → warehouse/category 14002 → product groups 14003 [RM, FG]. */
    @Test
    public void j19_stockInExChain() throws Exception {
        server.reply("/p1/FDEDMM1400StockBalance01", result("FDEDMM1400StockBalance01Result",
                bal01("p1", "C", "IN", 2000), bal01("p1", "F", "IN", 3000), bal01("p1", "C", "EX", 1000)));
        // p2 has one IN chill row of 4000, which adds to the total and category rows but not to
        // p1's row.
        server.reply("/p2/FDEDMM1400StockBalance01", result("FDEDMM1400StockBalance01Result", bal01("p2", "C", "IN", 4000)));
        ArrayList<Org> orgs = new ArrayList<>();
        orgs.add(org("p1"));
        orgs.add(org("p2"));
        Intent i = new Intent(app(), FDEDMM14001Activity.class).putParcelableArrayListExtra("orgList", orgs)
                .putExtra("program", program("FDEDMM1400", "")).putExtra("user", "u1").putExtra("date", "");
        FDEDMM14001Activity a1 = Robolectric.buildActivity(FDEDMM14001Activity.class, i).setup().get();
        CustomViewPager pager = a1.findViewById(R.id.viewpager);
        // Both tabs are built before either list is read, since the second tab holds the
        // per-category list.
        waitFor(() -> pager.getAdapter() != null && page(pager, 0) != null && page(pager, 1) != null);
        ListView lv = list(pager, 0, R.id.lv14001);
        assertEquals(3, lv.getAdapter().getCount());   // total first, then the plants
        View total = lv.getAdapter().getView(0, null, lv);
        // The IN rows of both plants are 2000 + 3000 + 4000 = 9000 kg, shown as 9 tons.
        assertEquals("Stock in : 9 tons", text(total, R.id.stockInText));
        View p1 = lv.getAdapter().getView(1, null, lv);
        // p1's only EX row is 1000 kg, shown as 1 ton.
        assertEquals("Stock ex : 1 tons", text(p1, R.id.stockExText));
        assertEquals(View.VISIBLE, p1.findViewById(R.id.chillInImage).getVisibility());   // 2 t over the 1.5 t target
        ListView byCat = list(pager, 1, R.id.lv14001);
        assertEquals("7", text(byCat.getAdapter().getView(0, null, byCat), R.id.chillText));   // C: 2 + 1 + 4 t

        click(lv, 1);   // logs the visit (SaveOMSLogUser) first
        Intent next = started(a1);
        // The tap sends the screen to its warehouse tab and carries the tapped plant.
        assertEquals("warehouse", next.getStringExtra("tab"));
        assertEquals("p1", ((Org) next.getParcelableExtra("org")).getOrgCode());

        FDEDMM14002Activity none = Robolectric.buildActivity(FDEDMM14002Activity.class, next).setup().get();
        noData(none);   // no rows yet
        // The path ends with the plant code after the plant's own base. Rows carry ProcessType 1
        // and 4, which 14002 splits into RM and FG.
        server.reply("/p1/FDEDMM1400StockBalance02/p1", result("FDEDMM1400StockBalance02Result",
                "{'PlantCode':'p1','StockWgh':2000,'ProcessType':'1','ProductCategory':'C','StockTarget':5,'WarehouseType':'IN'}",
                "{'PlantCode':'p1','StockWgh':1000,'ProcessType':'4','ProductCategory':'C','StockTarget':5,'WarehouseType':'IN'}",
                "{'PlantCode':'p1','StockWgh':4000,'ProcessType':'1','ProductCategory':'F','StockTarget':5,'WarehouseType':'EX'}"));
        FDEDMM14002Activity a2 = Robolectric.buildActivity(FDEDMM14002Activity.class, next).setup().get();
        ListView lv2 = rows(a2, R.id.lv14002);
        assertEquals(View.GONE, a2.findViewById(R.id.empty).getVisibility());
        View row = lv2.getAdapter().getView(0, null, lv2);
        assertEquals("Stock in", text(row, R.id.warehouseTitle));
        assertEquals("3", text(row, R.id.freezingText));   // RM 2 + FG 1 t
        PieChart pie = a2.findViewById(R.id.chart);
        // Entry 1 of the pie is the EX share: the single EX row of 4000 kg, shown as 4.
        assertEquals(4f, pie.getData().getDataSetByIndex(0).getEntryForIndex(1).getY(), 0.001);   // stock ex
        assertEquals(View.VISIBLE, a2.findViewById(R.id.warehouseView).getVisibility());

        next = tap(a2, lv2, 0);
        assertEquals("C", ((StockBalanceInEx) next.getParcelableExtra("stock")).getProductCat());
        // The path adds warehouse IN, category C and process type 1, all taken from the tapped
        // row's stock.
        server.reply("/p1/FDEDMM1400StockBalance03/p1/IN/C/1", result("FDEDMM1400StockBalance03Result",
                "{'StockQty':4,'StockWgh':2000,'ProcessType':'1','ProductCategory':'C','WarehouseType':'IN','ProductGroup':'G1','ProductGroupNameEng':'Loin','ProductGroupNameLoc':'Loin L'}",
                "{'StockQty':6,'StockWgh':500,'ProcessType':'1','ProductCategory':'C','WarehouseType':'IN','ProductGroup':'G2','ProductGroupNameEng':'Belly','ProductGroupNameLoc':'Belly L'}"));
        FDEDMM14003Activity a3 = Robolectric.buildActivity(FDEDMM14003Activity.class, next).setup().get();
        CustomViewPager tabs = a3.findViewById(R.id.viewpager);
        waitFor(() -> tabs.getAdapter() != null && page(tabs, 0) != null);
        // Quantities 4 + 6 give 10.
        assertEquals("10", text(page(tabs, 0), R.id.totalQuantityText));
        // Weights 2000 + 500 give 2500, shown in kilograms with a thousands separator rather than
        // in tons.
        assertEquals("2,500", text(page(tabs, 0), R.id.totalWeightText));
    }

    /** 14001 opened for plant p1 as the menu opens it; its tab pager. */
    private CustomViewPager plantTabs() {
        ArrayList<Org> orgs = new ArrayList<>();
        orgs.add(org("p1"));
        Intent i = new Intent(app(), FDEDMM14001Activity.class).putParcelableArrayListExtra("orgList", orgs)
                .putExtra("program", program("FDEDMM1400", "")).putExtra("user", "u1").putExtra("date", "");
        // The date is passed as an empty string, so the request path carries no date.
        return Robolectric.buildActivity(FDEDMM14001Activity.class, i).setup().get().findViewById(R.id.viewpager);
    }

    /** A plant with no rows: both tabs of 14001 show "No data found." in place of the list. */
    @Test
    public void noRowsShowNoDataFound() throws Exception {
        // No reply is registered for p1, so the request returns no rows.
        CustomViewPager pager = plantTabs();
        waitFor(() -> pager.getAdapter() != null && page(pager, 0) != null && page(pager, 1) != null);
        noData(page(pager, 0));
        noData(page(pager, 1));
    }

    /** Stock in and ex of a category add up all its rows, on both tabs. */
    @Test
    public void inAndExFiguresAddUpEveryRowOfACategory() throws Exception {
        // Each category has two IN rows (2000 + 3000) and two EX rows (1000 + 1000), so a row
        // count of 5 and 2 tons proves the rows are summed and not overwritten.
        server.reply("/p1/FDEDMM1400StockBalance01", result("FDEDMM1400StockBalance01Result",
                bal01("p1", "C", "IN", 2000), bal01("p1", "C", "IN", 3000), bal01("p1", "C", "EX", 1000), bal01("p1", "C", "EX", 1000)));
        CustomViewPager pager = plantTabs();
        waitFor(() -> pager.getAdapter() != null && page(pager, 0) != null && page(pager, 1) != null);
        // The labels are read from resources, so the expected text follows the test's locale.
        String chill = app().getString(R.string.chill), tons = app().getString(R.string.tons);
        ListView byWarehouse = list(pager, 0, R.id.lv14001);
        View p1 = byWarehouse.getAdapter().getView(0, null, byWarehouse);
        assertEquals(chill + " : 5 " + tons, text(p1, R.id.chillInText));
        assertEquals(chill + " : 2 " + tons, text(p1, R.id.chillExText));
        ListView byCat = list(pager, 1, R.id.lv14001);
        View c = byCat.getAdapter().getView(0, null, byCat);
        assertEquals("5 " + tons, text(c, R.id.chillInText));
        assertEquals("2 " + tons, text(c, R.id.chillExText));
    }

    /** A failed request shows the error and still builds both tabs, which show "No data found." */
    @Test
    public void aFailedRequestShowsTheErrorAndTheEmptyTabs() throws Exception {
        // The server is stopped before the screen is built, so its first request fails instead of
        // returning no rows.
        server.stop();
        CustomViewPager pager = plantTabs();
        assertEquals(app().getString(R.string.error1), alertMessage());
        waitFor(() -> pager.getAdapter() != null && page(pager, 0) != null && page(pager, 1) != null);
        noData(page(pager, 0));
        noData(page(pager, 1));
    }
}
