/*
 * Drives the J9 sale and J10 shrimp-sale report screens against a stubbed server and checks what
 * they render. Each test first registers the JSON reply for the exact path a screen will request.
 * It then starts the activity with the extras its caller gives, waits for lists or tab fragments
 * to fill, and reads cell text, visibility and chart points. In the drill-down tests the Intent
 * returned by tapping a row starts the next activity, so the next path's reply must be registered
 * before that start. reply builds each row by laying a test's overrides over one full default row,
 * and the error tests expect the error1 alert or the no-data view.
 */
package midedor.oms_swine.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.google.android.material.tabs.TabLayout;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import midedor.oms_swine.R;
import midedor.oms_swine.ScreenTestBase;
import midedor.oms_swine.activity.*;
import midedor.oms_swine.fragments.*;
import midedor.oms_swine.model.Sale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** J9 sale drill-down and J10 shrimp sale, walked as SaleActivity starts them; then their rules. */
public class SaleReportsTest extends ScreenTestBase {

    /**
     * Server-style date strings. JAN2 is the default SalDocDate of every row reply builds, and the
     * daily list shows it as "02 Jan 2019".
     */
    static final String JAN1 = "/Date(1546344000000+0700)/", JAN2 = "/Date(1546430400000+0700)/";

    /** Registers the reply for a path: one row per override list, each on top of a full sale row. */
    void reply(String path, Object[]... rows) throws Exception {
        // With no row arguments the array stays empty, which
        // shrimpRefreshWithoutRowsEmptiesTheList uses to register a reply that has no rows.
        JSONArray array = new JSONArray();
        for (Object[] kv : rows) {
            // A LinkedHashMap keeps the base key order in the JSON. An override puts a new value
            // under an existing key without moving that key.
            Map<String, Object> row = new LinkedHashMap<>();
            // Default values for the sale fields these screens read, as alternating key and value,
            // so a test overrides only what it checks. For example, an override list of NetAmount
            // 300 and SaleWgh 3 gives a Domestic row on JAN2 in unit B, with channel CH1 and group
            // PG1, amount 300 and weight 3.
            Object[] base = {"SalDocDate", JAN2, "DateMonth", "20190102", "NetAmount", 100, "SaleWgh", 1, "UnitAmount", "B",
                    "SalDocType", "DOM", "DocTypeNameEng", "Domestic", "DocTypeNameLoc", "-", "PercentSale", "50",
                    "ChannelCode", "CH1", "ChannelNameEng", "Retail", "ChannelNameLoc", "-", "ProductGroup1", "PG1",
                    "ProductGroup1NameEng", "Pork", "ProductGroup1NameLoc", "-", "CustomerCode", "C1", "CustomerNameEng", "Cust1",
                    "CustomerNameLoc", "-", "ProductGroup3", "P3", "ProductGroup3NameEng", "Loin", "ProductGroup3NameLoc", "-",
                    "SaleQty", 5, "ProductGroup", "PG1", "ProductGroupNameEng", "Pork", "ProductGroupNameLoc", "-",
                    "ProductCode", "X1", "ProductNameEng", "Loin 1kg", "ProductNameLoc", "-", "MasterQty", 2, "InnerQty", 4, "UnitWgh", "Kg"};
            // Base first, then the overrides, so the override's put wins on a shared key. Keys sit
            // at even indexes with their value right after, so an override list of odd length
            // throws ArrayIndexOutOfBoundsException on its last key.
            for (Object[] pairs : new Object[][] {base, kv}) {
                for (int i = 0; i < pairs.length; i += 2) row.put((String) pairs[i], pairs[i + 1]);
            }
            array.put(new JSONObject(row));
        }
        // The wrapper key is the path's third segment plus "Result". "/org1/FDEDMM050001Main/..."
        // splits into "", "org1", "FDEDMM050001Main", ..., giving
        // {"FDEDMM050001MainResult":[...]}, so the path must begin with a slash and name the
        // service second.
        server.reply(path, new JSONObject().put(path.split("/")[2] + "Result", array).toString());
    }





    /**
     * Asks the adapter for the row view at the position with no recycled view, so each call
     * renders the row afresh from the adapter's current data, then reads the text of the child
     * with the given id.
     */
    static String cell(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    <F extends Fragment> View page(FragmentActivity host, Class<F> type) throws Exception {
        // Tab pages may be attached after the activity starts. This waits until a fragment of the
        // type exists and has created its view, then returns the view of the first such fragment.
        waitFor(() -> fragments(host.getSupportFragmentManager()).anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return fragments(host.getSupportFragmentManager()).filter(type::isInstance).findFirst().get().getView();
    }

    /** The manager's fragments and, depth first, those of their child managers (nested tabs). */
    static Stream<Fragment> fragments(FragmentManager manager) {
        // Each fragment comes before its own children. Child managers are read only from added
        // fragments, and the recursion lets page find fragments held inside inner tabs.
        return manager.getFragments().stream().flatMap(f -> Stream.concat(Stream.of(f),
                f.isAdded() ? fragments(f.getChildFragmentManager()) : Stream.empty()));
    }

    ListView list(View page, int id) throws Exception {
        ListView list = page.findViewById(id);
        // Returns only once the adapter is set and holds a row, so it fits screens expected to
        // show data; the no-rows tests check noData instead.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    static IDataSet<?> chartSet(View page, int index) {
        // Reads the data set at the index from the chart whose id is chart, so the chart must
        // already have been given data.
        return ((Chart<?>) page.findViewById(R.id.chart)).getData().getDataSetByIndex(index);
    }

    /**
     * Prints each entry as "x:y" with float formatting, separated by spaces. Points (0,100) and
     * (1,300) give "0.0:100.0 1.0:300.0", and an empty set gives an empty string.
     */
    static String xy(IDataSet<?> set) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            s.append(e.getX()).append(':').append(e.getY()).append(' ');
        }
        // trim drops the space left after the last entry.
        return s.toString().trim();
    }

    /** The extras SaleActivity.saveLogUser gives the first screen. */
    Intent fromSaleActivity(Class<?> first, String menuCode, String start, String end, String type) {
        // Dates are yyyyMMdd strings, and type is "D" for the daily view or "M" for the monthly
        // one, as the tests use them; the program extra is built from the menu code given.
        return new Intent(app(), first).putExtra("org", org("org1")).putExtra("startDate", start).putExtra("endDate", end)
                .putExtra("program", program(menuCode, "")).putExtra("type", type).putExtra("user", "u1");
    }

    @Test
    public void j9SaleDrillDownDaily() throws Exception {
        // Two rows on JAN2 (Domestic 300 with weight 3, Export 200 with weight 2) and one on JAN1
        // left at the defaults (Domestic 100 with weight 1). The totals asserted below are 300 +
        // 200 + 100 = 600 and 3 + 2 + 1 = 6, and the newest date lists first.
        reply("/org1/FDEDMM050001Main/org1/20190101/20190102/D",
                r("NetAmount", 300, "SaleWgh", 3), r("NetAmount", 200, "SaleWgh", 2, "SalDocType", "EXP", "DocTypeNameEng", "Export"),
                r("SalDocDate", JAN1, "DateMonth", "20190101"));
        FDEDMM05001Activity a1 = start(FDEDMM05001Activity.class, fromSaleActivity(FDEDMM05001Activity.class, "FDEDMM0500", "20190101", "20190102", "D"));
        View data = page(a1, FDEDMM050011Fragment.class);
        ListView lv = list(data, R.id.lv05001);
        assertEquals("02 Jan 2019|Domestic|300B", cell(lv, 0, R.id.dateText) + "|" + cell(lv, 0, R.id.docTypeText) + "|" + cell(lv, 0, R.id.amountText));
        assertEquals("600B 6", text(data, R.id.totalAmountText) + " " + text(data, R.id.totalWeightText));
        // a date's header (with the day's sums) shows on its first row only
        assertEquals("500B 100B", cell(lv, 0, R.id.amountSumText) + " " + cell(lv, 2, R.id.amountSumText));
        // The header container is the parent of dateText, and row 1, the Export row on 02 Jan,
        // keeps it GONE.
        assertEquals(View.GONE, ((View) lv.getAdapter().getView(1, null, lv).findViewById(R.id.dateText).getParent()).getVisibility());
        // graph tab: one line of NetAmount per document type, x = index of the date (01/01, 01/02)
        View graph = page(a1, FDEDMM050012Fragment.class);
        // The Domestic line has JAN1 at x 0 (the default 100) and JAN2 at x 1 (300). Export has
        // only JAN2, so its single point sits at x 1 rather than 0. Each label is the document
        // type name with the unit in brackets.
        assertEquals("Domestic (B)|0.0:100.0 1.0:300.0", chartSet(graph, 0).getLabel() + "|" + xy(chartSet(graph, 0)));
        assertEquals("Export (B)|1.0:200.0", chartSet(graph, 1).getLabel() + "|" + xy(chartSet(graph, 1)));
        // The axis formatter turns date index 1 back into the second date's label.
        assertEquals("01/02", ((Chart<?>) graph.findViewById(R.id.chart)).getXAxis().getValueFormatter().getFormattedValue(1f, null));

        // Row 0 is the 02 Jan Domestic row, and its Intent must carry the daily type on to the
        // channel screen.
        Intent toChannel = tap(a1, lv, 0);
        assertEquals("D", toChannel.getStringExtra("type"));
        // Both paths are built from the tapped row's date 20190102 and document type DOM, and both
        // replies are registered before the screen starts.
        reply("/org1/FDEDMM050002Channel/org1/20190102/DOM/D", r("NetAmount", 180), r("ChannelCode", "CH2", "ChannelNameEng", "Wholesale", "NetAmount", 120));
        reply("/org1/FDEDMM050002MainBy/org1/20190102/DOM/D", r("NetAmount", 250), r("ProductGroup1", "PG2", "ProductGroup1NameEng", "Beef", "NetAmount", 50));
        FDEDMM05002Activity a2 = start(FDEDMM05002Activity.class, toChannel);
        // 050211 lists the MainBy reply by product group and 050212 lists the Channel reply by
        // channel. Both use the list lv05002 and put the name in channelText.
        ListView byGroup = list(page(a2, FDEDMM050211Fragment.class), R.id.lv05002);
        assertEquals("Beef", cell(byGroup, 1, R.id.channelText));
        ListView byChannel = list(page(a2, FDEDMM050212Fragment.class), R.id.lv05002);
        assertEquals("Wholesale", cell(byChannel, 1, R.id.channelText));
        View pie = page(a2, FDEDMM050022Fragment.class);
        // Pie entries all sit at x 0. The values are the two channel amounts, 180 and 120, in
        // reply order.
        assertEquals("0.0:180.0 0.0:120.0", xy(chartSet(pie, 0)));

        Intent toPg = tap(a2, byGroup, 0);
        // The index extra records the tab the tapped row came from: 0 for the by-group tab, while
        // J10's channel tab gives 1.
        assertEquals(0, toPg.getIntExtra("index", -1));
        // The path gains PG1, the ProductGroup1 of the tapped group row.
        reply("/org1/FDEDMM050003ChannelByPG1/org1/20190102/DOM/PG1/D", r("NetAmount", 150));
        FDEDMM05003Activity a3 = start(FDEDMM05003Activity.class, toPg);
        ListView lv3 = rows(a3, R.id.lv05003);
        assertEquals("Retail", cell(lv3, 0, R.id.channelText));

        // CH1 comes from the tapped row's default ChannelCode, and each of the two tabs of 05004
        // requests its own path.
        reply("/org1/FDEDMM050004Customer/org1/20190102/DOM/CH1/PG1/D", r("NetAmount", 150));
        reply("/org1/FDEDMM050004ProductGroup3/org1/20190102/DOM/CH1/PG1/D", r("NetAmount", 150));
        FDEDMM05004Activity a4 = start(FDEDMM05004Activity.class, tap(a3, lv3, 0));
        ListView customers = list(page(a4, FDEDMM050041Fragment.class), R.id.lv05003);
        ListView groups3 = list(page(a4, FDEDMM050042Fragment.class), R.id.lv05003);
        // The second tab shows ProductGroup3NameEng, "Loin", in the same customerText view.
        assertEquals("Cust1 Loin", cell(customers, 0, R.id.customerText) + " " + cell(groups3, 0, R.id.customerText));

        // The path adds the tapped customer C1.
        reply("/org1/FDEDMM050005ProductGroup3ByCustomer/org1/20190102/DOM/CH1/PG1/C1/D", r("NetAmount", 150));
        FDEDMM05005Activity a5 = start(FDEDMM05005Activity.class, tap(a4, customers, 0));
        ListView lv5 = rows(a5, R.id.lv05005);
        // 5 is the default SaleQty.
        assertEquals("Loin 5", cell(lv5, 0, R.id.customerText) + " " + cell(lv5, 0, R.id.quantityText));

        // The path adds the tapped row's ProductGroup3, P3.
        reply("/org1/FDEDMM050005ProductByProductGroup3/org1/20190102/DOM/CH1/PG1/C1/P3/D", r("NetAmount", 150));
        FDEDMM05007Activity a7 = start(FDEDMM05007Activity.class, tap(a5, lv5, 0));
        assertEquals("Loin 1kg", cell(rows(a7, R.id.lv05006), 0, R.id.customerText));

        reply("/org1/FDEDMM050005CustomerByProductGroup3/org1/20190102/DOM/CH1/PG1/P3/D", r("NetAmount", 150));
        // The other branch from 05004: a row of its group tab opens 05006 for the customers of P3.
        // a4 still answers taps after 05005 and 05007 were started from it.
        FDEDMM05006Activity a6 = start(FDEDMM05006Activity.class, tap(a4, groups3, 0));
        assertEquals("Cust1", cell(rows(a6, R.id.lv05006), 0, R.id.customerText));
    }

    @Test
    public void j10ShrimpSale() throws Exception {
        // JAN1 with 50, and JAN2 with 300 and MasterQty 3; newest first puts the 300 row at
        // position 0. Totals are 50 + 300 = 350, MasterQty 2 + 3 = 5.00 and the default InnerQty 4
        // + 4 = 8.00.
        reply("/org1/FDEDMM290001AquaSaleMain/org1/20190101/20190102/D",
                r("SalDocDate", JAN1, "DateMonth", "20190101", "NetAmount", 50), r("NetAmount", 300, "MasterQty", 3));
        FDEDMM29001Activity a1 = start(FDEDMM29001Activity.class, fromSaleActivity(FDEDMM29001Activity.class, "FDEDMM2900", "20190101", "20190102", "D"));
        ListView lv = rows(a1, R.id.lv29001);
        assertEquals("Domestic 300B", cell(lv, 0, R.id.typeText) + " " + cell(lv, 0, R.id.mText));
        assertEquals("350B 5.00 8.00", text(a1, R.id.totalAmount) + " " + text(a1, R.id.totalMaster) + " " + text(a1, R.id.totalInner));
        // The empty view is hidden once rows are shown.
        assertEquals(View.GONE, a1.findViewById(R.id.empty).getVisibility());

        // The second channel row keeps the default NetAmount 100, which the pie below shows after
        // the first row's 200.
        reply("/org1/FDEDMM290002AquaSaleChannel/org1/20190102/DOM/D", r("NetAmount", 200), r("ChannelCode", "CH2", "ChannelNameEng", "Export agent"));
        // The second row, left as Pork, has PercentSale "null". The asserted order lists it at
        // position 0 ahead of Prawn, so the reply order is not kept, and the row still renders on
        // this screen.
        reply("/org1/FDEDMM290002AquaSalePG/org1/20190102/DOM/D", r("ProductGroup", "PG2", "ProductGroupNameEng", "Prawn"), r("PercentSale", "null"));
        FDEDMM29002Activity a2 = start(FDEDMM29002Activity.class, tap(a1, lv, 0));
        ListView byGroup = list(page(a2, FDEDMM290211Fragment.class), R.id.lv29002);
        assertEquals("Pork Prawn", cell(byGroup, 0, R.id.channelText) + " " + cell(byGroup, 1, R.id.channelText));
        ListView byChannel = list(page(a2, FDEDMM290212Fragment.class), R.id.lv29002);
        assertEquals("Export agent", cell(byChannel, 1, R.id.channelText));
        assertEquals("0.0:200.0 0.0:100.0", xy(chartSet(page(a2, FDEDMM290022Fragment.class), 0)));

        // The path uses PG1, the group of the tapped Pork row at position 0.
        reply("/org1/FDEDMM290003AquaSaleCustomer/org1/20190102/DOM/PG1/D", r("NetAmount", 70));
        FDEDMM29003Activity a3 = start(FDEDMM29003Activity.class, tap(a2, byGroup, 0));
        // The total equals the single row's 70.
        assertEquals("Cust1 70B", cell(rows(a3, R.id.lv29003), 0, R.id.channelText) + " " + text(a3, R.id.totalAmountText));

        Intent toChannel = tap(a2, byChannel, 0);
        // Rows of the channel tab carry index 1.
        assertEquals(1, toChannel.getIntExtra("index", -1));
        reply("/org1/FDEDMM290004AquaSalePG/org1/20190102/DOM/CH1/D", r("NetAmount", 200));
        FDEDMM29004Activity a4 = start(FDEDMM29004Activity.class, toChannel);
        ListView lv4 = rows(a4, R.id.lv29003);
        assertEquals("Pork", cell(lv4, 0, R.id.channelText));

        reply("/org1/FDEDMM290005AquaSaleCustomer/org1/20190102/DOM/CH1/PG1/D", r("NetAmount", 200));
        FDEDMM29005Activity a5 = start(FDEDMM29005Activity.class, tap(a4, lv4, 0));
        // The title shows the tapped row's channel name after " > ".
        assertEquals(" > Retail", text(a5, R.id.channelGroupTitle));
        assertEquals("Cust1", cell(rows(a5, R.id.lv29005), 0, R.id.channelText));
    }

    @Test
    public void j9MonthlyShowsMonths() throws Exception {
        // Two rows for a January to February monthly query: one on JAN1 and one on a later date
        // that the list shows as Feb 2019.
        reply("/org1/FDEDMM050001Main/org1/20190101/20190228/M", r("SalDocDate", JAN1), r("SalDocDate", "/Date(1549022400000+0700)/"));
        FDEDMM05001Activity a1 = start(FDEDMM05001Activity.class, fromSaleActivity(FDEDMM05001Activity.class, "FDEDMM0500", "20190101", "20190228", "M"));
        // In the monthly view the title spans the first and last month of the range.
        assertEquals("Jan 2019 - Feb 2019", text(a1, R.id.dateTitle));
        ListView lv = list(page(a1, FDEDMM050011Fragment.class), R.id.lv05001);
        // The newest month lists first.
        assertEquals("Feb 2019", cell(lv, 0, R.id.dateText));
        View graph = page(a1, FDEDMM050012Fragment.class);
        // Monthly x labels read year/month, where the daily graph gives labels such as "01/02".
        assertEquals("2019/01", ((Chart<?>) graph.findViewById(R.id.chart)).getXAxis().getValueFormatter().getFormattedValue(0f, null));

        // Tapping a month sends its first day, 20190201, with type M to the channel screen.
        reply("/org1/FDEDMM050002Channel/org1/20190201/DOM/M", r("ChannelNameEng", "Feb retail"));
        FDEDMM05002Activity a2 = start(FDEDMM05002Activity.class, tap(a1, lv, 0));
        assertEquals("Feb 2019", text(a2, R.id.dateTitle));
        assertEquals("Feb retail", cell(list(page(a2, FDEDMM050212Fragment.class), R.id.lv05002), 0, R.id.channelText));
    }

    @Test
    public void customerSortButtonsAndTopTenStars() throws Exception {
        // Eleven customers in server order: C0 to C9 with 100 down to 91, and C10 with 5. The
        // total is therefore 955 + 5 = 960.
        Object[][] customers = new Object[11][];
        for (int i = 0; i < 11; i++) customers[i] = r("CustomerCode", "C" + i, "CustomerNameEng", "Cust" + i, "NetAmount", i == 10 ? 5 : 100 - i);
        reply("/org1/FDEDMM050004Customer/org1/20190102/DOM/CH1/PG1/D", customers);
        // The parent sale supplies CH1, PG1, the date 20190102 and DOM, which build the customer
        // path.
        Sale sale = new Sale(100.0, null, "CH1", "Retail", "-", "Retail", "PG1", "Pork", "-", "Pork", "20190102", 0.0, 1.0, "B", "20190102", "DOM", "Domestic", "-", "Domestic");
        FDEDMM05004Activity a = start(FDEDMM05004Activity.class, new Intent(app(), FDEDMM05004Activity.class).putExtra("org", org("org1"))
                .putExtra("sale", sale).putExtra("program", program("FDEDMM0500", "")).putExtra("type", "D").putExtra("index", 0));
        View page = page(a, FDEDMM050041Fragment.class);
        ListView lv = list(page, R.id.lv05003);
        View asc = page.findViewById(R.id.sortAscButton), desc = page.findViewById(R.id.sortDescButton);
        // the server's order stands first: its first ten get a star
        assertEquals(View.VISIBLE, lv.getAdapter().getView(9, null, lv).findViewById(R.id.starImage).getVisibility());
        // C10 at position 10 is outside the first ten, and its star is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, lv.getAdapter().getView(10, null, lv).findViewById(R.id.starImage).getVisibility());
        // Before any sort, only the descending button shows.
        assertEquals(View.GONE, asc.getVisibility());
        // After the descending button the smallest amount lists first: Cust10 (5) at position 0
        // and Cust0 (100) at position 10. The star stays with the ten largest amounts, which now
        // include position 10.
        desc.performClick();
        assertEquals("Cust10 Cust0", cell(lv, 0, R.id.customerText) + " " + cell(lv, 10, R.id.customerText));
        assertEquals(View.VISIBLE, lv.getAdapter().getView(10, null, lv).findViewById(R.id.starImage).getVisibility());
        // The pressed button hides, leaving the other one to press.
        assertEquals(View.GONE, desc.getVisibility());
        // The ascending button puts Cust0 (100) first and Cust10 with 5B last, and the total stays
        // 960.
        asc.performClick();
        assertEquals("Cust0 5B", cell(lv, 0, R.id.customerText) + " " + cell(lv, 10, R.id.amountText));
        assertEquals("960B", text(page, R.id.totalAmountText));
    }

    @Test
    public void totalsTakeTheParentAmountOnlyInItsUnit() throws Exception {
        // Both channel rows are in USD: the amounts sum to 10 + 5 = 15, and the weights are 2 and
        // 3.
        reply("/org1/FDEDMM050002Channel/org1/20190102/DOM/D", r("NetAmount", 10, "UnitAmount", "USD", "SaleWgh", 2), r("NetAmount", 5, "UnitAmount", "USD", "SaleWgh", 3));
        reply("/org1/FDEDMM050002MainBy/org1/20190102/DOM/D", r("NetAmount", 250));
        // The parent sale carries 300 in unit B.
        Sale sale = new Sale(300.0, null, "20190102", 3.0, "B", "20190102", "DOM", "Domestic", "-", "Domestic");
        FDEDMM05002Activity a = start(FDEDMM05002Activity.class, new Intent(app(), FDEDMM05002Activity.class).putExtra("org", org("org1"))
                .putExtra("sale", sale).putExtra("program", program("FDEDMM0500", "")).putExtra("type", "D"));
        View byGroup = page(a, FDEDMM050211Fragment.class);
        list(byGroup, R.id.lv05002);
        // The group rows are in B like the parent, so the total shows the parent's 300 rather than
        // the reply's 250.
        assertEquals("300B", text(byGroup, R.id.totalAmountText));
        View byChannel = page(a, FDEDMM050212Fragment.class);
        // The channel rows are in USD, not the parent's B, so the total sums them to 15 and the
        // amount heading takes the rows' unit.
        assertEquals("15USD Amount(USD)", text(byChannel, R.id.totalAmountText) + " " + text(byChannel, R.id.amountTitle));
        // the graph tab's second inner tab draws the weights instead of the amounts
        View pie = page(a, FDEDMM050022Fragment.class);
        TabLayout tabs = pie.findViewById(R.id.subTabs);
        // Selecting inner tab 1 redraws the pie from SaleWgh, giving 2 and 3.
        tabs.getTabAt(1).select();
        assertEquals("0.0:2.0 0.0:3.0", xy(chartSet(pie, 0)));
    }

    @Test
    public void noRowsShowNoDataFound() throws Exception {
        // no replies registered: J9's data tab and J10's first screen show "No data found." in place of the list
        FDEDMM05001Activity a1 = start(FDEDMM05001Activity.class, fromSaleActivity(FDEDMM05001Activity.class, "FDEDMM0500", "20190101", "20190102", "D"));
        // The data tab is fetched before the second activity starts, and both views are checked
        // afterwards.
        View data = page(a1, FDEDMM050011Fragment.class);
        FDEDMM29001Activity a2 = start(FDEDMM29001Activity.class, fromSaleActivity(FDEDMM29001Activity.class, "FDEDMM2900", "20190101", "20190102", "D"));
        noData(data);
        noData(a2);
    }

    @Test
    public void percentSaleWithoutANumberShowsTheError() throws Exception {
        // a channel or product group with no share of the day's sales comes back with PercentSale null
        reply("/org1/FDEDMM050002Channel/org1/20190102/DOM/D", r("PercentSale", "null"));
        reply("/org1/FDEDMM050002MainBy/org1/20190102/DOM/D", r("PercentSale", "null"));
        Sale sale = new Sale(300.0, null, "20190102", 3.0, "B", "20190102", "DOM", "Domestic", "-", "Domestic");
        start(FDEDMM05002Activity.class, new Intent(app(), FDEDMM05002Activity.class).putExtra("org", org("org1"))
                .putExtra("sale", sale).putExtra("program", program("FDEDMM0500", "")).putExtra("type", "D"));
        // A null PercentSale in either reply is enough to raise the error1 alert.
        assertEquals(app().getString(R.string.error1), alertMessage());
    }

    @Test
    public void shrimpRefreshWithoutRowsEmptiesTheList() throws Exception {
        String path = "/org1/FDEDMM290001AquaSaleMain/org1/20190101/20190102/D";
        reply(path, r("NetAmount", 50), r("NetAmount", 300));
        FDEDMM29001Activity a = start(FDEDMM29001Activity.class, fromSaleActivity(FDEDMM29001Activity.class, "FDEDMM2900", "20190101", "20190102", "D"));
        ListView lv = rows(a, R.id.lv29001);
        // Registers the same path again with an empty array, replacing the earlier two rows.
        reply(path);
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeContainer);
        // Turns the spinner on as a pull would, then calls refreshData directly.
        swipe.setRefreshing(true);
        a.refreshData("org1", "20190101", "20190102", "D");
        // the earlier rows go, so none is left to tap; the swipe spinner stops
        waitFor(() -> lv.getAdapter().getCount() == 0);
        noData(a);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void badReplyShowsTheError() throws Exception {
        // An HTML body is not JSON, so the first screen shows error1.
        server.reply("/org1/FDEDMM050001Main/org1/20190101/20190102/D", "<html>busy</html>");
        start(FDEDMM05001Activity.class, fromSaleActivity(FDEDMM05001Activity.class, "FDEDMM0500", "20190101", "20190102", "D"));
        assertEquals(app().getString(R.string.error1), alertMessage());
    }
}
