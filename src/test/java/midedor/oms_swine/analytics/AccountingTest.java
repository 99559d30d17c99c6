/*
 * Checks the product list 16001 and the product detail 16002 against replies registered on the
 * stub server, building each screen from the Intent a real caller would send. Reply rows are JSON
 * objects written with single quotes by the item, sale and stock helpers, with numbers chosen so
 * the asserted totals can be traced by hand. The chain test follows a tap on 16001 into 16002; the
 * others cover sorting, filtering, search, and empty and failed loads.
 */
package midedor.oms_swine.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.List;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.FDEDMM16001Activity;
import midedor.oms_swine.activity.FDEDMM16002Activity;
import midedor.oms_swine.model.Accounting;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountingTest extends AnalyticsScreenTest {

    /**
     * Every product sits in plant p1 and uses one name for both languages; the weight goes in
     * through Java's double text, so 300 becomes 300.0.
     */
    private static String item(String code, String name, double wgh, String group, String cat) {
        return "{'PlantCode':'p1','ProductCode':'" + code + "','ProductNameEng':'" + name + "','ProductNameLoc':'" + name
                + "','StockWgh':" + wgh + ",'ProductGroup':'" + group + "','ProductGroupNameEng':'" + group
                + "','ProductGroupNameLoc':'" + group + "','ProductCategory':'" + cat + "'}";
    }

    /** 16001 as SubMenuActivity starts it, on four products. */
    private FDEDMM16001Activity products() {
        // The path is org p1's base, the service name and the plant code. Weights 5.2, 5.7, 300
        // and 0.4 over categories C, FZ, C and F and groups G1, G1, G2 and G3 give each filter
        // test a distinct answer.
        server.reply("/p1/FDEDMM1600Analytic01/p1", result("FDEDMM1600Analytic01Result",
                item("X1", "Loin chill", 5.2, "G1", "C"), item("X2", "Loin frozen", 5.7, "G1", "FZ"),
                item("X3", "Belly", 300, "G2", "C"), item("X4", "Bone", 0.4, "G3", "F")));
        Intent i = new Intent(app(), FDEDMM16001Activity.class).putExtra("org", org("p1"))
                .putExtra("program", program("FDEDMM1600", "")).putParcelableArrayListExtra("accountings", new ArrayList<Accounting>());
        return Robolectric.buildActivity(FDEDMM16001Activity.class, i).setup().get();
    }

    private static List<String> codes(ListView lv) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            codes.add(((Accounting) lv.getAdapter().getItem(i)).getProductCode());
        }
        return codes;
    }

    /** Opens the filter panel, taps the given category and group cells and saves. */
    private static void filter(FDEDMM16001Activity a, int[] categories, int[] groups) {
        a.findViewById(R.id.filterButton).performClick();
        for (int c : categories) click(a.findViewById(R.id.lvCategory), c);
        for (int g : groups) click(a.findViewById(R.id.lvfilter), g);
        a.findViewById(R.id.btnSave).performClick();
    }

    /**
     * Prices follow the month: month 7 has MaxUnitPrice 57 and MinUnitPrice 33, and CostAmount is
     * net minus profit, so month 3 with net 300 and profit -20 has cost 320.
     */
    private static String sale(int month, double net, double profit) {
        return "{'ReportName':'SALE','DateMonth':'2023" + String.format("%02d", month) + "','NetAmount':" + net
                + ",'MaxUnitPrice':" + (50 + month) + ",'MinUnitPrice':" + (40 - month) + ",'CostAmount':" + (net - profit)
                + ",'ProfitAmount':" + profit + ",'UnitAmount':'K','SaleCurrency':'THB'}";
    }

    /**
     * Always product X1; start and end are the aging bucket's day bounds and wh is IN or EX.
     */
    private static String stock(String wh, int start, int end, double wgh) {
        return "{'PlantCode':'p1','ProductCode':'X1','ProductNameEng':'Loin chill','ProductNameLoc':'Loin chill','StockWgh':" + wgh
                + ",'AgingCondition':'D','StartAging':" + start + ",'EndAging':" + end + ",'WarehouseType':'" + wh + "'}";
    }

    /** J22: products 16001 (category and group filter) → stock value and price estimate 16002. */
    @Test
    public void j22_accountingChain() throws Exception {
        FDEDMM16001Activity a1 = products();
        ListView lv = rows(a1, R.id.lv16001);
        assertEquals(View.GONE, a1.findViewById(R.id.empty).getVisibility());
        filter(a1, new int[] {0}, new int[] {0});   // chill, group G1
        assertEquals(List.of("X1"), codes(lv));
        Intent next = tap(a1, lv, 0);
        assertEquals("X1", ((Accounting) next.getParcelableExtra("accounting")).getProductCode());

        List<String> saleRows = new ArrayList<>();
        // Seven months, 202301 to 202307, so the chart must drop one to keep six.
        for (int m = 1; m <= 7; m++) saleRows.add(sale(m, m * 100, m == 3 ? -20 : 30));
        saleRows.add("{'ReportName':'PRICE','StartDate':'2024-01-01T00:00:00','EndDate':'2024-01-31T00:00:00','UnitPrice':50}");
        saleRows.add("{'ReportName':'PRICE_Z','StartDate':'2023-12-01T00:00:00','EndDate':'2023-12-31T00:00:00','UnitPrice':48}");
        saleRows.add("{'ReportName':'COST','CostMonth':'202401','CostPrice':40}");
        server.reply("/p1/FDEDMM1600Analytic02Sale/p1/X1", result("FDEDMM1600Analytic02SaleResult", saleRows.toArray(new String[0])));
        server.reply("/p1/FDEDMM1600Analytic02Stock/p1/X1", result("FDEDMM1600Analytic02StockResult",
                stock("IN", 0, 30, 100), stock("EX", 0, 30, 50), stock("IN", 31, 99999, 20)));
        FDEDMM16002Activity a2 = Robolectric.buildActivity(FDEDMM16002Activity.class, next).setup().get();
        ViewGroup rowsView = a2.findViewById(R.id.program_view);
        waitFor(() -> rowsView.getChildCount() == 3);   // sales chart, stock, estimate at the PRICE price
        View saleCell = rowsView.getChildAt(0);
        LineChart chart = saleCell.findViewById(R.id.chart1);
        assertEquals(6, chart.getData().getDataSetByIndex(0).getEntryCount());   // newest six months
        // X value 0 is the oldest of the six shown, 202302, since 202301 falls out.
        assertEquals("Feb 23", chart.getXAxis().getValueFormatter().getFormattedValue(0f, chart.getXAxis()));
        assertEquals("Min price 33 THB/kg", text(saleCell, R.id.minPriceText));   // lowest of the six months
        View stockCell = rowsView.getChildAt(1);
        assertEquals("20", text(stockCell, R.id.txt01));   // oldest bucket, IN and EX
        assertEquals("200", text(rowsView.getChildAt(2), R.id.txt04));   // 20 kg × (50 - 40)

        click(stockCell.findViewById(R.id.lvAging), 1);      // add the 0–30 day bucket
        // 170 = 20 + 100 IN + 50 EX once the 0–30 bucket joins the old one.
        assertEquals("170", text(stockCell, R.id.txt01));
        click(stockCell.findViewById(R.id.lvWarehouse), 1);  // drop stock ex
        // 120 = 170 - 50, the EX kilograms of the 0–30 bucket.
        assertEquals("120", text(stockCell, R.id.txt01));

        // A user price of 60 adds a fourth estimate row priced on the current 120 kg selection.
        a2.findViewById(R.id.btnAdd).performClick();
        ((EditText) a2.findViewById(R.id.editText)).setText("60");
        a2.findViewById(R.id.btnSubmit).performClick();
        assertEquals(4, rowsView.getChildCount());
        assertEquals("2,400", text(rowsView.getChildAt(3), R.id.txt04));   // 120 kg × (60 - 40)

        // Tapping the price row of the stock cell opens the detail panel with a single row in
        // lv16002.
        stockCell.findViewById(R.id.rowPrice).performClick();
        assertEquals(View.VISIBLE, a2.findViewById(R.id.viewDetail).getVisibility());
        assertEquals(1, ((ListView) a2.findViewById(R.id.lv16002)).getAdapter().getCount());
    }

    /** 16001 rules: heaviest first (also under 1 kg apart), FZ counted as frozen, search, clear. */
    @Test
    public void accountingSortFilterAndSearch() throws Exception {
        FDEDMM16001Activity a = products();
        ListView lv = rows(a, R.id.lv16001);
        // Weights 300, 5.7, 5.2 and 0.4; X2 outranks X1 though they differ by only 0.5 kg.
        assertEquals(List.of("X3", "X2", "X1", "X4"), codes(lv));

        filter(a, new int[] {1}, new int[0]);   // frozen
        // X2 (FZ) and X4 (F) are both frozen; X1 and X3 are chill.
        assertEquals(List.of("X2", "X4"), codes(lv));
        filter(a, new int[0], new int[] {0, 2});   // and groups G1, G3 as well
        // X1 is in G1 yet stays out, so the frozen choice saved before is still applied alongside
        // the groups.
        assertEquals(List.of("X2", "X4"), codes(lv));
        a.findViewById(R.id.filterButton).performClick();
        a.findViewById(R.id.btnClear).performClick();
        a.findViewById(R.id.btnSave).performClick();
        assertEquals(4, lv.getAdapter().getCount());

        ((SearchView) a.findViewById(R.id.searcView16001)).setQuery("LOIN", false);
        // LOIN matches the names of X1 and X2 whatever the case; x4 below matches a code in lower
        // case, and waitFor lets the filtering settle on the looper.
        waitFor(() -> lv.getAdapter().getCount() == 2);
        ((SearchView) a.findViewById(R.id.searcView16001)).setQuery("x4", false);
        waitFor(() -> lv.getAdapter().getCount() == 1);
    }

    /** A plant with no products: "No data found." in place of the list. */
    @Test
    public void noRowsShowNoDataFound() throws Exception {
        // No reply is registered for the p2 path; the screen has to end on its empty view rather
        // than a list.
        Intent i = new Intent(app(), FDEDMM16001Activity.class).putExtra("org", org("p2"))
                .putExtra("program", program("FDEDMM1600", "")).putParcelableArrayListExtra("accountings", new ArrayList<Accounting>());
        FDEDMM16001Activity a = Robolectric.buildActivity(FDEDMM16001Activity.class, i).setup().get();
        noData(a);
    }

    /** A reply that is not JSON shows the load error and no list. */
    @Test
    public void badReplyShowsTheError() throws Exception {
        // A plain-text body is registered in place of a JSON result.
        server.reply("/p1/FDEDMM1600Analytic01/p1", "Service Unavailable");
        Intent i = new Intent(app(), FDEDMM16001Activity.class).putExtra("org", org("p1")).putExtra("program", program("FDEDMM1600", ""));
        FDEDMM16001Activity a = Robolectric.buildActivity(FDEDMM16001Activity.class, i).setup().get();
        assertEquals(app().getString(R.string.error1), alertMessage());
        assertNull(((ListView) a.findViewById(R.id.lv16001)).getAdapter());
    }

    /** On a first visit a failed load still frees the screen: 16001 offers the tutorial's Start, 16002 drops the overlay. */
    @Test
    public void failedLoadFreesTheTutorialOverlay() throws Exception {
        // With the server stopped, every request of both screens fails to connect.
        server.stop();
        Intent i = new Intent(app(), FDEDMM16001Activity.class).putExtra("org", org("p1")).putExtra("program", program("FDEDMM1600", ""));
        FDEDMM16001Activity a1 = Robolectric.buildActivity(FDEDMM16001Activity.class, i).setup().get();
        assertEquals(app().getString(R.string.error1), alertMessage());
        assertEquals(View.VISIBLE, a1.findViewById(R.id.btnStart).getVisibility());

        // Built directly with the X1 values the item helper would send, so 16002 opens without
        // 16001.
        Accounting x1 = new Accounting("p1", "X1", "Loin chill", "Loin chill", "Loin chill", 5.2, "G1", "G1", "G1", "G1", "C");
        i = new Intent(app(), FDEDMM16002Activity.class).putExtra("org", org("p1")).putExtra("accounting", x1)
                .putExtra("program", program("FDEDMM1600", ""));
        FDEDMM16002Activity a2 = Robolectric.buildActivity(FDEDMM16002Activity.class, i).setup().get();
        waitFor(() -> a2.findViewById(R.id.tutorialView).getVisibility() == View.GONE);
    }
}
