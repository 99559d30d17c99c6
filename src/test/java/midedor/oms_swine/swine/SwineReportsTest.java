/*
 * Runs the swine receive and slaughter report screens against canned JSON replies and checks what
 * they derive: averages, shares, yields, totals, date order, grouping, search, chart series, and
 * how empty, failing or malformed replies end the spinner. serve builds each reply from the ROW
 * template, overridden per row, turns the yyyyMMdd document date into the service's date form and
 * registers it under "/org1" plus the path; this must happen before the screen that requests the
 * path starts. A typical test starts a list screen with criteria, taps a row, checks the Intent
 * with next, starts the detail screen from it and reaches the third screen through button. Chart
 * tests read series back as text with chart once the fragment has data.
 */
package midedor.oms_swine.swine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;

import midedor.oms_swine.R;
import midedor.oms_swine.ScreenTestBase;
import midedor.oms_swine.activity.*;
import midedor.oms_swine.custom.CustomViewPager;
import midedor.oms_swine.custom.ViewPagerAdapter;
import midedor.oms_swine.model.Org;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Swine receive and slaughter reports (J1-J6), started with the extras SwineActivity.nextPage gives. */
public class SwineReportsTest extends ScreenTestBase {

    /** Every key the swine screens read; a row given to serve() overrides some of them. */
    private static final String ROW = "{'SwineQty':0,'SwineWgh':0,'ChillQty':0,'ChillWgh':0,'StockQty':0,'StockWgh':0,"
            + "'HeadQty':0,'HeadWgh':0,'EntrailsQty':0,'EntrailsWgh':0,'TotalSwineQty':0,'TotalSwineWgh':0,"
            + "'BreederCode':'B1','BreederNameEng':'Duroc','BreederNameLoc':'-','SwineGrade':'A','CarcassGrade':'A',"
            + "'GradeNameEng':'Grade A','GradeNameLoc':'-','SexFlag':'M','QueueInNo':'Q1','FarmCode':'F1',"
            + "'FarmEngName':'Farm One','FarmLocName':'-','ArriveDate':'2019-01-05T08:30:00',"
            + "'ReceiveDate':'2019-01-05T08:30:00','StartLairageNo':'1','EndLairageNo':'2','DocumentDate':'20190105'}";

    /** Registers rows for a plant path; a DocumentDate of yyyyMMdd is sent as the service's "/Date(ms+0700)/". */
    private void serve(String path, String... rows) throws Exception {
        // Each row starts from the full template and overrides only the keys it names; a row
        // without DocumentDate keeps 20190105. Quotes are swapped from ' to ", so no value may
        // hold an apostrophe.
        JSONArray arr = new JSONArray();
        for (String r : rows) {
            JSONObject o = new JSONObject(ROW.replace('\'', '"')), x = new JSONObject(r.replace('\'', '"'));
            for (Iterator<String> k = x.keys(); k.hasNext(); ) {
                String key = k.next();
                o.put(key, x.get(key));
            }
            // The hour 12 is appended and parsed with yyyyMMddHH, giving noon of that day in the
            // JVM's default zone.
            long ms = new SimpleDateFormat("yyyyMMddHH").parse(o.getString("DocumentDate") + "12").getTime();
            arr.put(o.put("DocumentDate", "/Date(" + ms + "+0700)/"));
        }
        // The path begins with "/", so split("/")[0] is empty and [1] is the service name:
        // "/FDEDMM010001/org1/..." gives the key "FDEDMM010001Result". No rows registers an empty
        // array.
        server.reply("/org1" + path, new JSONObject().put(path.split("/")[1] + "Result", arr).toString());
    }

    private Intent criteria(Class<?> screen, String menuCode, String subPath) {
        // The range 20190101 to 20190131 is why every list path ends in /20190101/20190131.
        return new Intent(app(), screen).putExtra("org", org("org1")).putExtra("program", program(menuCode, subPath))
                .putExtra("startDate", "20190101").putExtra("endDate", "20190131");
    }


    /** The next screen's Intent carries the org, the program and the row's date. */
    private static Intent next(Intent i, Class<?> screen, String docDate) {
        // The target class, the org, the date and a program are checked before the Intent is used
        // to start the next screen.
        assertEquals(screen.getName(), i.getComponent().getClassName());
        assertEquals("org1", ((Org) i.getParcelableExtra("org")).getOrgCode());
        assertEquals(docDate, i.getStringExtra("docDate"));
        assertNotNull(i.getParcelableExtra("program"));
        return i;
    }

    private static Intent button(Activity a) {
        assertEquals("Queue", text(a, R.id.btnView)); // the only way on reads as a word, not a blank bar
        a.findViewById(R.id.btnView).performClick();
        // getNextStartedActivity returns the Intent the click started, or null if it started
        // nothing.
        return shadowOf(a).getNextStartedActivity();
    }


    private static View row(ListView lv, int pos) {
        // A null convert view makes the adapter inflate a fresh row, so rows read one after
        // another do not share a view.
        return lv.getAdapter().getView(pos, null, lv);
    }


    /** The fragment of a tab of the report's pager. */
    private static Fragment tab(Activity a, int pos) {
        return ((ViewPagerAdapter) ((CustomViewPager) a.findViewById(R.id.viewpager)).getAdapter()).getItem(pos);
    }

    /** "label:y,y;label:y" of the chart a fragment shows, once it has data. */
    private String chart(Fragment f, int chartId) throws Exception {
        // The chart is filled only after its reply arrives, so reading it right after start could
        // find no data.
        waitFor(() -> f.getView() != null && ((Chart<?>) f.getView().findViewById(chartId)).getData() != null);
        ChartData<?> d = ((Chart<?>) f.getView().findViewById(chartId)).getData();
        StringBuilder sb = new StringBuilder();
        for (int s = 0; s < d.getDataSetCount(); s++) {
            IDataSet<?> set = d.getDataSetByIndex(s);
            sb.append(s > 0 ? ";" : "").append(set.getLabel()).append(':');
            for (int e = 0; e < set.getEntryCount(); e++) {
                // "0.##" keeps at most two decimals and drops trailing zeros: 86.06 stays, 80.10
                // prints as 80.1 and 10.0 as 10.
                sb.append(e > 0 ? "," : "").append(new DecimalFormat("0.##").format(set.getEntryForIndex(e).getY()));
            }
        }
        return sb.toString();
    }

    @Test
    public void j1SwineReceive() throws Exception {
        // The 02 row is served first, yet row 0 below is 05: the list runs newest first.
        serve("/FDEDMM010001/org1/20190101/20190131", "{'DocumentDate':'20190102','SwineQty':10,'SwineWgh':1000.5}",
                "{'DocumentDate':'20190105','SwineQty':30,'SwineWgh':3300}");
        FDEDMM01001Activity a = start(FDEDMM01001Activity.class, criteria(FDEDMM01001Activity.class, "FDEDMM0100", "G"));
        ListView lv = rows(a, R.id.lv01001);
        // The average is 3300 / 30 = 110.
        assertEquals("05 Jan 2019 30 3,300.00 110", text(row(lv, 0), R.id.dateText) + " " + text(row(lv, 0), R.id.quantityText)
                + " " + text(row(lv, 0), R.id.weightText) + " " + text(row(lv, 0), R.id.avgText));
        // Totals are 10 + 30 = 40 and 1000.5 + 3300 = 4300.50; the average 4300.5 / 40 = 107.51
        // rounds to 108.
        assertEquals("40 4,300.50 108", text(a, R.id.totalQuantityText) + " " + text(a, R.id.totalWeightText) + " " + text(a, R.id.totalAvgText));
        assertEquals(View.GONE, a.findViewById(R.id.empty).getVisibility());

        // Both rows keep the template date 20190105; the tapped row's date and the sub path G end
        // the requested path.
        serve("/FDEDMM010002/org1/20190105/G", "{'SwineQty':20,'SwineWgh':2200}", "{'SwineGrade':'B','GradeNameEng':'Grade B','SwineQty':10,'SwineWgh':1100}");
        FDEDMM01002Activity b = start(FDEDMM01002Activity.class, next(tap(a, lv, 0), FDEDMM01002Activity.class, "20190105"));
        lv = rows(b, R.id.lv01002);
        assertEquals("Grade B", text(row(lv, 1), R.id.gradeText));
        // The totals cover both grades: 20 + 10 and 2200 + 1100.
        assertEquals("30 3,300.00", text(b, R.id.totalQuantityText) + " " + text(b, R.id.totalWeightText));

        // The lairage shows as start-end, 3-5, and the queue Q1 comes from the template.
        serve("/FDEDMM010003/org1/20190105", "{'SwineQty':20,'SwineWgh':2200,'StartLairageNo':'3','EndLairageNo':'5'}");
        FDEDMM01003Activity c = start(FDEDMM01003Activity.class, next(button(b), FDEDMM01003Activity.class, "20190105"));
        lv = rows(c, R.id.lv01003);
        assertEquals("Queue : Q1 3-5 20", text(row(lv, 0), R.id.queueText) + " " + text(row(lv, 0), R.id.lairageText)
                + " " + text(row(lv, 0), R.id.quantitySumText));
    }

    @Test
    public void j2SwineReceiveCharts() throws Exception {
        // Dates are served out of order, but the chart shows 10 then 30: oldest first, unlike the
        // list.
        serve("/FDEDMM010001/org1/20190101/20190131", "{'DocumentDate':'20190105','SwineQty':30}", "{'DocumentDate':'20190102','SwineQty':10}");
        // This reply stays registered and also feeds the grade tab of the second screen below.
        serve("/FDEDMM010002G/org1/20190101/20190131/G", "{'DocumentDate':'20190102','SwineQty':4}", "{'DocumentDate':'20190105','SwineQty':6}");
        FDEDMM01004Activity a = start(FDEDMM01004Activity.class, criteria(FDEDMM01004Activity.class, "FDEDMM0100", "G"));
        assertEquals("Swine quantity:10,30", chart(tab(a, 0), R.id.chart));
        assertEquals("Quantity-Grade A:4,6", chart(tab(a, 1), R.id.chart));

        // the receive TH graph: its breeder tab holds one bar chart per breeder, a bar per sex and date
        serve("/FDEDMM010001SwineReceiveG/org1/20190101/20190131", "{'DocumentDate':'20190102','SwineQty':5,'SexFlag':'F'}",
                "{'DocumentDate':'20190102','SwineQty':7}", "{'DocumentDate':'20190105','SwineQty':3}");
        // Under menu FDEDMM2300 the same activity shows the grade chart on its first tab and the
        // breeder pager on its second.
        a = start(FDEDMM01004Activity.class, criteria(FDEDMM01004Activity.class, "FDEDMM2300", "G"));
        assertEquals("Quantity-Grade A:4,6", chart(tab(a, 0), R.id.chart));
        Fragment breeders = tab(a, 1);
        waitFor(() -> breeders.getView() != null && ((CustomViewPager) breeders.getView().findViewById(R.id.subViewpager)).getAdapter() != null);
        ViewPagerAdapter sub = (ViewPagerAdapter) ((CustomViewPager) breeders.getView().findViewById(R.id.subViewpager)).getAdapter();
        assertEquals("Duroc", sub.getPageTitle(0));
        // Rows are 02 F 5, 02 M 7 (template sex M) and 05 M 3; the missing female bar on 05 is
        // padded with 0, and Female comes before Male.
        assertEquals("Female:5,0;Male:7,3", chart(sub.getItem(0), R.id.chart));
    }

    @Test
    public void j3SwineReceiveTh() throws Exception {
        // Two breeders: Duroc from the template with 30 swine and 3300, and Landrace B2 with 10
        // and 1210.
        serve("/FDEDMM010001SwineReceive/org1/20190101/20190131", "{'SwineQty':30,'SwineWgh':3300}",
                "{'SwineQty':10,'BreederCode':'B2','BreederNameEng':'Landrace','SwineWgh':1210}");
        FDEDMM23001Activity a = start(FDEDMM23001Activity.class, criteria(FDEDMM23001Activity.class, "FDEDMM2300", "G"));
        ListView lv = rows(a, R.id.lv23001);
        // Duroc's average is 3300 / 30 = 110 and its share 30 / 40 = 75.00%.
        assertEquals("Duroc 110 75.00%", text(row(lv, 0), R.id.breederText) + " " + text(row(lv, 0), R.id.avgText) + " " + text(row(lv, 0), R.id.perText));
        // 3300 + 1210 = 4510, and 4510 / 40 = 112.75 rounds to 113.
        assertEquals("40 4,510.00 113", text(a, R.id.totalQuantityText) + " " + text(a, R.id.totalWeightText) + " " + text(a, R.id.totalAvgText));

        serve("/FDEDMM010002SwineReceive/org1/20190105/B2", "{'SwineQty':6,'SwineWgh':660}", "{'SwineQty':4,'SwineWgh':540,'SexFlag':'F'}");
        // Row 1 is Landrace; its code B2 ends the detail path.
        Intent i = next(tap(a, lv, 1), FDEDMM23002Activity.class, "20190105");
        FDEDMM23002Activity b = start(FDEDMM23002Activity.class, i);
        lv = rows(b, R.id.lv23002);
        // Male is served first but Female is listed first; 540 / 4 = 135, and 4 of 6 + 4 is
        // 40.00%.
        assertEquals("Female 135 40.00%", text(row(lv, 0), R.id.sexText) + " " + text(row(lv, 0), R.id.avgText) + " " + text(row(lv, 0), R.id.perText));

        serve("/FDEDMM010003SwineReceive/org1/20190105/B2", "{'SwineQty':4,'SwineWgh':540,'SexFlag':'F'}");
        FDEDMM23003Activity c = start(FDEDMM23003Activity.class, next(button(b), FDEDMM23003Activity.class, "20190105"));
        lv = rows(c, R.id.lv23003);
        // This reply keeps the template's Duroc name, so "Landrace" comes from what the earlier
        // screens passed along.
        assertEquals("Landrace", text(c, R.id.breederText));
        assertEquals("Female 135", text(row(lv, 0), R.id.sexText) + " " + text(row(lv, 0), R.id.avgText));
    }

    @Test
    public void j4SlaughterYield() throws Exception {
        // The second row keeps the template date 20190105 and so becomes row 0.
        serve("/FDEDMM020001Main/org1/20190101/20190131", "{'DocumentDate':'20190102','SwineWgh':500,'ChillWgh':400}",
                "{'SwineQty':10,'SwineWgh':1000,'ChillQty':10,'ChillWgh':780,'StockQty':2,'StockWgh':150,'HeadWgh':50,'EntrailsWgh':30}");
        FDEDMM02001Activity a = start(FDEDMM02001Activity.class, criteria(FDEDMM02001Activity.class, "FDEDMM0200", "G,Y,Y"));
        ListView lv = rows(a, R.id.lv02001);
        // Every yield divides by the live weight 1000: chill 780 gives 78%, stock 150 gives 15%,
        // head 50 gives 5%, entrails 30 give 3%, and 150 + 50 + 30 = 230 gives 23%.
        assertEquals("78% 15% 5% 3% 23%", text(row(lv, 0), R.id.yieldText) + " " + text(row(lv, 0), R.id.yieldStockText) + " "
                + text(row(lv, 0), R.id.yield4Text) + " " + text(row(lv, 0), R.id.yield5Text) + " " + text(row(lv, 0), R.id.sumYieldText));
        // Live 1000 + 500 = 1,500 and chill 780 + 400 = 1,180; 1180 / 1500 = 78.7 rounds to 79%,
        // stock 150 / 1500 = 10%, head 50 / 1500 = 3.3 rounds to 3%.
        assertEquals("1,500 1,180 79% 10% 3%", text(a, R.id.totalWeight1Text) + " " + text(a, R.id.totalWeight2Text) + " "
                + text(a, R.id.totalYieldText) + " " + text(a, R.id.totalYieldStockText) + " " + text(a, R.id.totalYield4Text));

        serve("/FDEDMM020002/org1/20190105/G", "{'ChillQty':8,'ChillWgh':620}", "{'CarcassGrade':'B','GradeNameEng':'Grade B','ChillQty':2,'ChillWgh':160}");
        FDEDMM02002Activity b = start(FDEDMM02002Activity.class, next(tap(a, lv, 0), FDEDMM02002Activity.class, "20190105"));
        // The slaughter grade screen uses the list id lv01002, the same one as the receive grade
        // screen.
        lv = rows(b, R.id.lv01002);
        assertEquals("Grade B 2", text(row(lv, 1), R.id.gradeText) + " " + text(row(lv, 1), R.id.quantityText));
        // 8 + 2 and 620 + 160; this weight total prints without decimals.
        assertEquals("10 780", text(b, R.id.totalQuantityText) + " " + text(b, R.id.totalWeightText));

        serve("/FDEDMM020003/org1/20190105", "{'SwineQty':10,'SwineWgh':1000,'ChillWgh':780,'TotalSwineQty':10}");
        FDEDMM02003Activity c = start(FDEDMM02003Activity.class, next(button(b), FDEDMM02003Activity.class, "20190105"));
        lv = rows(c, R.id.lv01003);
        // Chill yield is 780 / 1000 = 78%.
        assertEquals("78% 1,000", text(row(lv, 0), R.id.chillYieldText) + " " + text(row(lv, 0), R.id.totalSwineWghText));
    }

    @Test
    public void j5SlaughterCharts() throws Exception {
        // graded weights keep their decimals; the head flag adds head and entrails
        serve("/FDEDMM020001Main/org1/20190101/20190131", "{'SwineWgh':1000,'ChillWgh':780.6,'HeadWgh':50,'EntrailsWgh':30}",
                "{'DocumentDate':'20190102','SwineWgh':500,'ChillWgh':400.5}");
        // grade B has no row on the first date: its padded zero keeps the grade's name
        serve("/FDEDMM020002G/org1/20190101/20190131/G", "{'DocumentDate':'20190102','ChillQty':4}", "{'ChillQty':6}",
                "{'CarcassGrade':'B','GradeNameEng':'Grade B','ChillQty':2}");
        FDEDMM02004Activity a = start(FDEDMM02004Activity.class, criteria(FDEDMM02004Activity.class, "FDEDMM0200", "G,Y,Y"));
        assertEquals("Yield report", ((com.google.android.material.tabs.TabLayout) a.findViewById(R.id.tabs)).getTabAt(0).getText());
        // Date 02 gives 400.5 / 500 = 80.1; date 05 gives (780.6 + 50 + 30) / 1000 = 86.06, with
        // head and entrails added under the "G,Y,Y" flags.
        assertEquals("Yield:80.1,86.06", chart(tab(a, 0), R.id.chart));
        // Grade B has a row only on 05, so its series reads 0 then 2 and keeps the label
        // "Quantity-Grade B".
        assertEquals("Quantity-Grade A:4,6;Quantity-Grade B:0,2", chart(tab(a, 1), R.id.barChart));

        serve("/FDEDMM020002G/org1/20190101/20190131/B", "{'StockWgh':700.25}");
        // Sub path "B,N,N" makes the grade path end in /B, and this tab's chart plots StockWgh
        // with its decimals.
        a = start(FDEDMM02004Activity.class, criteria(FDEDMM02004Activity.class, "FDEDMM2400", "B,N,N"));
        assertEquals("Yield-Grade A:700.25", chart(tab(a, 1), R.id.chart));
    }

    @Test
    public void j6SlaughterTh() throws Exception {
        serve("/FDEDMM020001Slaugther/org1/20190101/20190131", "{'SwineQty':10,'SwineWgh':1000,'StockWgh':700,'HeadWgh':50,'EntrailsWgh':30}",
                "{'DocumentDate':'20190102','SwineQty':5,'SwineWgh':500,'StockWgh':350}");
        FDEDMM24001Activity a = start(FDEDMM24001Activity.class, criteria(FDEDMM24001Activity.class, "FDEDMM2400", "G,Y,Y"));
        ListView lv = rows(a, R.id.lv24001);
        // Row 0 (05) weighs 700 + 50 + 30 = 780, which is 78% of the live 1000.
        assertEquals("Duroc 780 78%", text(row(lv, 0), R.id.breederText) + " " + text(row(lv, 0), R.id.weightText) + " " + text(row(lv, 0), R.id.perText));
        // 10 + 5 = 15; 780 + 350 = 1,130; and 1130 / 1500 = 75.3 rounds to 75%.
        assertEquals("15 1,130 75%", text(a, R.id.totalQuantityText) + " " + text(a, R.id.totalWeightText) + " " + text(a, R.id.totalYieldText));

        serve("/FDEDMM020002Slaugther/org1/20190105/B1", "{'SwineQty':10,'SwineWgh':1000,'ChillWgh':780,'StockQty':9,'StockWgh':700,'HeadWgh':50}");
        FDEDMM24002Activity b = start(FDEDMM24002Activity.class, next(tap(a, lv, 0), FDEDMM24002Activity.class, "20190105"));
        lv = rows(b, R.id.lv24002);
        // Chill 780 / 1000 = 78%, stock 700 / 1000 = 70%, and (700 + 50) / 1000 = 75%, since
        // entrails stay at the template's 0.
        assertEquals("78% 70% 75%", text(row(lv, 0), R.id.yieldText) + " " + text(row(lv, 0), R.id.yieldStockText) + " " + text(row(lv, 0), R.id.sumYieldText));
        // The purchase quantity comes from StockQty 9 with two decimals, and head is 50 / 1000 =
        // 5%.
        assertEquals("9.00 700 70% 5%", text(b, R.id.totalQuantityPurchase) + " " + text(b, R.id.totalWeightPurchase) + " "
                + text(b, R.id.totalYieldPurchase) + " " + text(b, R.id.totalYieldHead));

        Intent i = next(button(b), FDEDMM24003Activity.class, "20190105");
        // The button's Intent also carries the breeder code, which ends the third screen's path.
        assertEquals("B1", i.getStringExtra("breederCode"));
        serve("/FDEDMM020003Slaugther/org1/20190105/B1", "{'SwineQty':10,'SwineWgh':1000,'StockWgh':700}");
        FDEDMM24003Activity c = start(FDEDMM24003Activity.class, i);
        lv = rows(c, R.id.lv24003);
        // Stock yield is 700 / 1000 = 70%.
        assertEquals("70%", text(row(lv, 0), R.id.stockYieldText));
    }

    @Test
    public void receiveGroupingAndSearch() throws Exception {
        // one queue in two grades shows its header once and its total on the last row; search narrows by farm
        serve("/FDEDMM010003/org1/20190105", "{'SwineQty':20,'SwineWgh':2200}", "{'SwineGrade':'B','SwineQty':10,'SwineWgh':900}",
                "{'QueueInNo':'Q2','FarmCode':'F2','FarmEngName':'Hill Farm','SwineQty':5,'SwineWgh':500}");
        // The Intent is built without a target and given one by setClass; the same object is
        // reused, with one more extra, for the second screen.
        Intent i = new Intent().putExtra("org", org("org1")).putExtra("program", program("FDEDMM0100", "G")).putExtra("docDate", "20190105");
        FDEDMM01003Activity a = start(FDEDMM01003Activity.class, i.setClass(app(), FDEDMM01003Activity.class));
        ListView lv = rows(a, R.id.lv01003);
        View second = row(lv, 1);
        // Row 1 is the same queue Q1 as row 0, so its queue header is hidden, and row 0 is not the
        // queue's last row, so its total is hidden.
        assertEquals(View.GONE, second.findViewById(R.id.rowQueue).getVisibility());
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.rowTotal).getVisibility());
        // The queue total 20 + 10 = 30 and 2200 + 900 = 3,100.00 shows on its last row.
        assertEquals("B 30 3,100.00", text(second, R.id.gradeText) + " " + text(second, R.id.quantitySumText) + " " + text(second, R.id.weightSumText));
        ((SearchView) a.findViewById(R.id.searcView01003)).setQuery("hill", false);
        // Lower-case "hill" still finds "Hill Farm"; the count changes only once the filter has
        // run, so the test waits for it.
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("Queue : Q2", text(row(lv, 0), R.id.queueText));
        ((SearchView) a.findViewById(R.id.searcView01003)).setQuery("", false);
        // An empty query brings back all three rows.
        waitFor(() -> lv.getAdapter().getCount() == 3);

        // receive TH detail: sexes sorted, each row's share of the day
        serve("/FDEDMM010002SwineReceive/org1/20190105/B1", "{'SwineQty':3,'SwineWgh':300}", "{'SwineQty':1,'SwineWgh':100,'SexFlag':'F'}");
        i.putExtra("swine", new midedor.oms_swine.model.Swine(null, 0, 0, 0, "B1", "Duroc", "-", "Duroc", 0));
        FDEDMM23002Activity b = start(FDEDMM23002Activity.class, i.setClass(app(), FDEDMM23002Activity.class));
        ListView lv2 = rows(b, R.id.lv23002);
        // Female 1 of 4 is 25.00% and Male 3 of 4 is 75.00%, with Female first.
        assertEquals("Female 25.00% Male 75.00%", text(row(lv2, 0), R.id.sexText) + " " + text(row(lv2, 0), R.id.perText)
                + " " + text(row(lv2, 1), R.id.sexText) + " " + text(row(lv2, 1), R.id.perText));
    }

    @Test
    public void slaughterFlagsAndZeroWeightRows() throws Exception {
        // purchase and head rows hidden by the program's flags
        serve("/FDEDMM020001Main/org1/20190101/20190131", "{'SwineWgh':1000,'ChillWgh':780}");
        // With both flags N, the head row on the screen and the purchase row in each list row are
        // gone.
        FDEDMM02001Activity a = start(FDEDMM02001Activity.class, criteria(FDEDMM02001Activity.class, "FDEDMM0200", "G,N,N"));
        View r = row(rows(a, R.id.lv02001), 0);
        assertEquals(View.GONE, a.findViewById(R.id.rowHead).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.rowPurchase).getVisibility());
        // The row still shows its next arrow.
        assertEquals(View.VISIBLE, r.findViewById(R.id.iconNext1).getVisibility());

        // a row with no live weight shows 0 % yield, not the previous row's
        serve("/FDEDMM020001Slaugther/org1/20190101/20190131", "{'DocumentDate':'20190102','SwineWgh':1000,'StockWgh':800}",
                "{'DocumentDate':'20190101','SwineWgh':0,'StockWgh':0}");
        // Row 0 (02) has 800 of 1000, so 80%; row 1 (01) has zero live weight and shows 0%.
        FDEDMM24001Activity b = start(FDEDMM24001Activity.class, criteria(FDEDMM24001Activity.class, "FDEDMM2400", "G,Y,Y"));
        ListView lv = rows(b, R.id.lv24001);
        assertEquals("80% 0%", text(row(lv, 0), R.id.perText) + " " + text(row(lv, 1), R.id.perText));
        // The total 800 / 1000 = 80%; the zero row adds nothing.
        assertEquals("80%", text(b, R.id.totalYieldText));
    }


    @Test
    public void noRowsShowNoDataFound() throws Exception {
        // no replies registered: the first screen of J1, J3, J4 and J6
        noData(start(FDEDMM01001Activity.class, criteria(FDEDMM01001Activity.class, "FDEDMM0100", "G")));
        noData(start(FDEDMM23001Activity.class, criteria(FDEDMM23001Activity.class, "FDEDMM2300", "G")));
        noData(start(FDEDMM02001Activity.class, criteria(FDEDMM02001Activity.class, "FDEDMM0200", "G,Y,Y")));
        noData(start(FDEDMM24001Activity.class, criteria(FDEDMM24001Activity.class, "FDEDMM2400", "G,Y,Y")));
    }

    @Test
    public void badReplyShowsTheError() throws Exception {
        // An HTML body cannot be parsed as JSON.
        server.reply("/org1/FDEDMM010001/org1/20190101/20190131", "<html>busy</html>");
        start(FDEDMM01001Activity.class, criteria(FDEDMM01001Activity.class, "FDEDMM0100", "G"));
        assertEquals(app().getString(R.string.error1), alertMessage());
    }

    /** The detail screens' Intent: org, program and the row's date, as the screen before sends them. */
    private Intent detail(Class<?> screen, String menuCode, String subPath) {
        // No date range is sent, only the date of the chosen row.
        return new Intent(app(), screen).putExtra("org", org("org1")).putExtra("program", program(menuCode, subPath))
                .putExtra("docDate", "20190105");
    }

    @Test
    public void refreshFailureStopsTheSpinner() throws Exception {
        serve("/FDEDMM010001/org1/20190101/20190131", "{'SwineQty':10,'SwineWgh':1000}");
        FDEDMM01001Activity a = start(FDEDMM01001Activity.class, criteria(FDEDMM01001Activity.class, "FDEDMM0100", "G"));
        rows(a, R.id.lv01001);
        // After the first load has succeeded, stopping the server makes the refresh request fail.
        server.stop();
        refreshed(a, () -> a.refreshData("org1", "20190101", "20190131"));
        assertEquals(app().getString(R.string.error1), alertMessage());
    }

    @Test
    public void refreshBadReplyStopsTheSpinner() throws Exception {
        serve("/FDEDMM020001Slaugther/org1/20190101/20190131", "{'SwineQty':10,'SwineWgh':1000,'StockWgh':700}");
        FDEDMM24001Activity a = start(FDEDMM24001Activity.class, criteria(FDEDMM24001Activity.class, "FDEDMM2400", "G,Y,Y"));
        rows(a, R.id.lv24001);
        // Registering the same path again makes the refresh get the non-JSON body "oops".
        server.reply("/org1/FDEDMM020001Slaugther/org1/20190101/20190131", "oops");
        refreshed(a, () -> a.refreshData("org1", "20190101", "20190131"));
        assertEquals(app().getString(R.string.error1), alertMessage());
    }

    @Test
    public void queueWithoutArriveTimeEndsTheSpinner() throws Exception {
        // a queue not yet arrived has no arrive or receive time
        serve("/FDEDMM010003/org1/20190105", "{'ArriveDate':null}");
        FDEDMM01003Activity a = start(FDEDMM01003Activity.class, detail(FDEDMM01003Activity.class, "FDEDMM0100", "G"));
        // A queue with a null arrive time leaves no row to show, and the spinner must still close.
        noData(a);
        waitFor(() -> !spinnerShown());

        // The same holds for a null receive time on the slaughter detail.
        serve("/FDEDMM020003/org1/20190105", "{'ReceiveDate':null}");
        FDEDMM02003Activity b = start(FDEDMM02003Activity.class, detail(FDEDMM02003Activity.class, "FDEDMM0200", "G,Y,Y"));
        noData(b);
        waitFor(() -> !spinnerShown());
    }

    @Test
    public void slaughterChartsWithGradeOnlySubPath() throws Exception {
        serve("/FDEDMM020001Main/org1/20190101/20190131", "{'SwineWgh':1000,'ChillWgh':780}");
        FDEDMM02004Activity a = start(FDEDMM02004Activity.class, criteria(FDEDMM02004Activity.class, "FDEDMM0200", "G"));
        // The sub path "G" alone, without the two flags, still charts 780 / 1000 = 78.
        assertEquals("Yield:78", chart(tab(a, 0), R.id.chart));
    }

    @Test
    public void zeroLiveWeightShowsZeroYieldAndHeadCountsShow() throws Exception {
        serve("/FDEDMM020001Slaugther/org1/20190101/20190131", "{'SwineWgh':0,'StockWgh':0}");
        FDEDMM24001Activity a = start(FDEDMM24001Activity.class, criteria(FDEDMM24001Activity.class, "FDEDMM2400", "G,Y,Y"));
        ListView lv = rows(a, R.id.lv24001);
        // Zero live weight shows 0% and does not divide by zero.
        assertEquals("0%", text(row(lv, 0), R.id.percentTitle));

        serve("/FDEDMM020002Slaugther/org1/20190105/B1", "{'SwineWgh':0}");
        FDEDMM24002Activity b = start(FDEDMM24002Activity.class, next(tap(a, lv, 0), FDEDMM24002Activity.class, "20190105"));
        // The same zero case holds on the breeder detail screen.
        assertEquals("0%", text(row(rows(b, R.id.lv24002), 0), R.id.sumYieldText));

        serve("/FDEDMM020001Main/org1/20190101/20190131", "{'SwineWgh':0}");
        FDEDMM02001Activity c = start(FDEDMM02001Activity.class, criteria(FDEDMM02001Activity.class, "FDEDMM0200", "G,Y,Y"));
        // And on the main slaughter list.
        assertEquals("0%", text(row(rows(c, R.id.lv02001), 0), R.id.sumYieldText));

        // the slaughter detail shows head and entrails counts and the group's chill yield as a percentage
        serve("/FDEDMM020003/org1/20190105", "{'SwineQty':10,'SwineWgh':1000,'ChillWgh':780,'HeadQty':10,'EntrailsQty':9}");
        FDEDMM02003Activity d = start(FDEDMM02003Activity.class, detail(FDEDMM02003Activity.class, "FDEDMM0200", "G,Y,Y"));
        // With one row, its head and entrails counts equal the totals, and the chill yield is 780
        // / 1000 = 78%.
        View r = row(rows(d, R.id.lv01003), 0);
        assertEquals("10 9 10 9 78%", text(r, R.id.headQtyText) + " " + text(r, R.id.entailsQtyText) + " "
                + text(r, R.id.totalHeadQtyText) + " " + text(r, R.id.totalEntrailsQtyText) + " " + text(r, R.id.totalChillYieldText));
    }

    @Test
    public void breederChartSumsRowsOfOneDate() throws Exception {
        // two farms deliver males of one breeder on the same day: one bar of their sum
        serve("/FDEDMM010002G/org1/20190101/20190131/G");
        // Date 02 has males from farms F1 (7) and F2 (2); date 05 has 3 males and 4 females.
        serve("/FDEDMM010001SwineReceiveG/org1/20190101/20190131", "{'DocumentDate':'20190102','SwineQty':7}",
                "{'DocumentDate':'20190102','SwineQty':2,'FarmCode':'F2'}", "{'DocumentDate':'20190105','SwineQty':3}",
                "{'DocumentDate':'20190105','SwineQty':4,'SexFlag':'F'}");
        FDEDMM01004Activity a = start(FDEDMM01004Activity.class, criteria(FDEDMM01004Activity.class, "FDEDMM2300", "G"));
        Fragment breeders = tab(a, 1);
        waitFor(() -> breeders.getView() != null && ((CustomViewPager) breeders.getView().findViewById(R.id.subViewpager)).getAdapter() != null);
        ViewPagerAdapter sub = (ViewPagerAdapter) ((CustomViewPager) breeders.getView().findViewById(R.id.subViewpager)).getAdapter();
        // The male bar on 02 is 7 + 2 = 9; the female bar on 02 is padded with 0.
        assertEquals("Female:0,4;Male:9,3", chart(sub.getItem(0), R.id.chart));
    }
}
