/*
 * Drives the shrimp cost drill-down screens under Robolectric against a stub server. Each test
 * registers canned JSON replies for the exact request paths, then starts the first screen with the
 * extras the criteria screen would pass. Tapping a row carries the Intent down to the next level.
 * result builds those replies from one full default row that each case overrides, while cells and
 * totals read rendered row and footer text as pipe-joined strings. The expected figures are a cost
 * divided by a weight from the level above, or from a zero-cost cost-type row, followed by the
 * standard cost and the difference.
 */
package midedor.oms_swine.cost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;


import midedor.oms_swine.R;
import midedor.oms_swine.ScreenTestBase;
import midedor.oms_swine.activity.*;
import midedor.oms_swine.model.ShrimpCost1;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shrimp cost by product group (J39), by cost centre (J40) and by product (J41), started as CostActivity starts them. */
public class CostReportsTest extends ScreenTestBase {

    /** {"<service>Result":[rows]}; every row has all the keys these screens read, given pairs override them. */
    static String result(String service, Object[]... rows) throws Exception {
        JSONArray array = new JSONArray();
        for (Object[] kv : rows) {
            // Defaults give every row one product group, product, cost centre, cost type and
            // description, with zero weights and costs, so a case names only the fields it tests.
            // The codes in later request paths (P1, X1, A1, AB1, D1) come from these defaults.
            JSONObject o = new JSONObject("{OrgCode:'org1',PG:'P1',PGNameEng:'Shrimp',PGNameLoc:'S',ProductCode:'X1',"
                    + "ProductNameEng:'Vannamei',ProductNameLoc:'V',AbCode:'AB1',AbNameEng:'Pond farm',AbNameLoc:'PF',CostType:'A1',"
                    + "CostTypeName:'Raw material',CostDescription:'D1',CostDescriptionName:'Feed',NetWeight:0,Weight:0,StdCost:0,RmSize:60}");
            // Pairs are read as key, value, key, value. An odd count throws
            // ArrayIndexOutOfBoundsException, and a repeated key keeps the last value.
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
            array.put(o);
        }
        // The array sits under the service name plus Result, which is the key each screen reads;
        // the empty-reply test relies on a mismatched key.
        return new JSONObject().put(service + "Result", array).toString();
    }


    /** The extras CostActivity.saveLogUser hands on. */
    Intent fromCriteria(Class<?> type, String menuCode, String orgType) {
        // Sets the component to the given screen and passes the month as year plus month only, the
        // form the cost screens put in their request paths.
        return new Intent(app(), type).putExtra("org", org("org1")).putExtra("program", program(menuCode, ""))
                .putExtra("startDate", "201901").putExtra("orgType", orgType);
    }



    /**
     * Builds the row fresh through the adapter with no recycled view, then joins the text of
     * whichever of the four cell ids the layout has. A two-column row gives name|value and a
     * four-column one gives name|actual|standard|difference.
     */
    static String cells(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.txt01, R.id.txt02, R.id.txt03, R.id.txt04}) {
            if (row.findViewById(id) != null) s.append(s.length() > 0 ? "|" : "").append(text(row, id));
        }
        return s.toString();
    }

    /**
     * Footer totals come in the same order as a row's numeric cells: actual, standard, difference.
     */
    static String totals(Activity a) {
        return text(a.getWindow().getDecorView(), R.id.totalText1) + "|" + text(a.getWindow().getDecorView(), R.id.totalText2)
                + "|" + text(a.getWindow().getDecorView(), R.id.totalText3);
    }

    @Test
    public void j39CostByProductGroup() throws Exception {
        // Paths hold plant, service, plant again, month, any tapped codes, then the org type. The
        // first row gives 1500 / 300 net weight = 5, and the second row's default net weight of 0
        // shows 0.
        server.reply("/org1/FDEDMM5200PG/org1/201901/MIS", result("FDEDMM5200PG",
                r("CostAmount", 1500, "NetWeight", 300, "Weight", 500), r("PG", "P2", "PGNameEng", "Crab", "CostAmount", 90)));
        // The product screen shows 800 / 200 = 4 per kg.
        server.reply("/org1/FDEDMM5200Product/org1/201901/P1/MIS", result("FDEDMM5200Product", r("CostAmount", 800, "NetWeight", 200)));
        // The CostType 00 row carries no cost, only the net weight 100 that the later levels
        // divide by. The A1 row gives 700 / 100 = 7 against a standard of 6.
        server.reply("/org1/FDEDMM5200CostType/org1/201901/P1/X1/MIS", result("FDEDMM5200CostType",
                r("CostAmount", 0, "CostType", "00", "NetWeight", 100), r("CostAmount", 700, "StdCost", 6)));
        // Each description cost is divided by the same 100: 300 gives 3 against 2 (difference 1),
        // and 400 gives 4 against 5 (difference -1).
        server.reply("/org1/FDEDMM5200CostDescription/org1/201901/P1/X1/A1/MIS", result("FDEDMM5200CostDescription",
                r("CostAmount", 300, "StdCost", 2), r("CostAmount", 400, "StdCost", 5, "CostDescriptionName", "Seed")));

        FDEDMM52001Activity a1 = start(FDEDMM52001Activity.class, fromCriteria(FDEDMM52001Activity.class, "FDEDMM5200", "MIS"));
        ListView lv = rows(a1, R.id.lv52001);
        // Rows arrived, so the empty view stays hidden.
        assertEquals(View.GONE, a1.findViewById(R.id.empty).getVisibility());
        assertEquals("Month : Jan 2019", text(a1.getWindow().getDecorView(), R.id.dateTitle));
        assertEquals("Shrimp|5", cells(lv, 0)); // cost per kg of net weight
        assertEquals("Crab|0", cells(lv, 1)); // no net weight: no division

        // tap returns the Intent the row starts; the org type and month must be carried down every
        // level.
        Intent next = tap(a1, lv, 0);
        assertEquals("MIS", next.getStringExtra("orgType"));
        assertEquals("201901", next.getStringExtra("startDate"));
        FDEDMM52002Activity a2 = start(FDEDMM52002Activity.class, next);
        lv = rows(a2, R.id.lv52001);
        assertEquals("Product group : Shrimp", text(a2.getWindow().getDecorView(), R.id.title01));
        assertEquals("Vannamei|4", cells(lv, 0));

        FDEDMM52003Activity a3 = start(FDEDMM52003Activity.class, tap(a2, lv, 0));
        lv = rows(a3, R.id.lv52001);
        assertEquals("Raw material|7|6|1", cells(lv, 0)); // 700 / 100, the zero-cost row's net weight

        next = tap(a3, lv, 0);
        // The zero-cost row travels as a parcelable, so the description screen can divide by its
        // net weight without a new request.
        assertEquals(100, next.<ShrimpCost1>getParcelableExtra("costTypeZero").getNetWeight(), 0);
        FDEDMM52004Activity a4 = start(FDEDMM52004Activity.class, next);
        lv = rows(a4, R.id.lv52001);
        assertEquals("Raw material", text(a4.getWindow().getDecorView(), R.id.title04));
        assertEquals("Feed|3|2|1", cells(lv, 0));
        assertEquals("Seed|4|5|-1", cells(lv, 1));
        // Totals are 3 + 4 = 7 actual, 2 + 5 = 7 standard, and a difference of 0.
        assertEquals("7|7|0", totals(a4));
    }

    @Test
    public void j40CostByCostCentre() throws Exception {
        // 900 / 450 weight gives 2 per kg.
        server.reply("/org1/FDEDMM5300AB/org1/201901/GL", result("FDEDMM5300AB", r("CostAmount", 900, "Weight", 450)));
        // Both descriptions divide by the cost centre's 450: 900 gives 2 against 1 and 450 gives 1
        // against 2, so the totals are 3, 3 and 0.
        server.reply("/org1/FDEDMM5300CostDescription/org1/201901/AB1/GL", result("FDEDMM5300CostDescription",
                r("CostAmount", 900, "StdCost", 1), r("CostAmount", 450, "StdCost", 2, "CostDescription", "D2", "CostDescriptionName", "Power")));
        // The path adds the tapped cost centre and description codes; 450 / 450 gives 1 against a
        // standard of 1.
        server.reply("/org1/FDEDMM5300PG/org1/201901/AB1/D1/GL", result("FDEDMM5300PG", r("CostAmount", 450, "StdCost", 1)));

        FDEDMM53001Activity a1 = start(FDEDMM53001Activity.class, fromCriteria(FDEDMM53001Activity.class, "FDEDMM5300", "GL"));
        ListView lv = rows(a1, R.id.lv52001);
        assertEquals("Pond farm|2", cells(lv, 0)); // cost per kg of weight

        FDEDMM53002Activity a2 = start(FDEDMM53002Activity.class, tap(a1, lv, 0));
        lv = rows(a2, R.id.lv52001);
        assertEquals("Cost centre : Pond farm", text(a2.getWindow().getDecorView(), R.id.title01));
        assertEquals("Feed|2|1|1", cells(lv, 0)); // per kg of the cost centre's weight
        assertEquals("3|3|0", totals(a2));

        FDEDMM53003Activity a3 = start(FDEDMM53003Activity.class, tap(a2, lv, 0));
        lv = rows(a3, R.id.lv52001);
        assertEquals("Feed", text(a3.getWindow().getDecorView(), R.id.title04));
        assertEquals("Shrimp|1|1|0", cells(lv, 0));
        assertEquals("1|1|0", totals(a3));
    }

    @Test
    public void j41CostByProductWithSearch() throws Exception {
        // 12345 checks the grouping separator in the English display.
        server.reply("/org1/FDEDMM5400Product/org1/201901/MIS", result("FDEDMM5400Product",
                r("CostAmount", 12345), r("ProductCode", "Y2", "ProductNameEng", "Tiger prawn", "CostAmount", 500)));
        FDEDMM54001Activity a = start(FDEDMM54001Activity.class, fromCriteria(FDEDMM54001Activity.class, "FDEDMM5400", "MIS"));
        ListView lv = rows(a, R.id.lv52001);
        assertEquals("Vannamei|12,345", cells(lv, 0));

        SearchView search = a.findViewById(R.id.searcView54001);
        search.setQuery("TIGER", false); // by name, any case
        // The list is polled rather than asserted at once, because the filter may update it after
        // setQuery returns.
        waitFor(() -> lv.getCount() == 1);
        assertEquals("Tiger prawn|500", cells(lv, 0));
        search.setQuery("x1", false); // by product code
        waitFor(() -> lv.getCount() == 1 && cells(lv, 0).startsWith("Vannamei"));
        search.setQuery("", false); // cleared: every product again
        waitFor(() -> lv.getCount() == 2);
    }

    @Test
    public void costTypesListRawMaterialFirstWithoutTheWeightRow() throws Exception {
        // The reply lists Labour first and the 00 row in the middle. The screen lists the A1 raw
        // material row first and drops the 00 row, whose net weight 100 is the divisor: 500 / 100
        // = 5 and 200 / 100 = 2.
        server.reply("/org1/FDEDMM5200CostType/org1/201901/P1/X1/GL", result("FDEDMM5200CostType",
                r("CostType", "B2", "CostTypeName", "Labour", "CostAmount", 200, "StdCost", 1),
                r("CostType", "00", "CostAmount", 0, "NetWeight", 100, "RmSize", 70),
                r("CostAmount", 500, "StdCost", 4)));
        // This is the product row the product screen would hand on, built directly so this screen
        // starts without the earlier levels.
        ShrimpCost1 product = new ShrimpCost1("", "", "", "", 800, "", "", "", "", 200, "org1", "P1", "Shrimp", "S", "Shrimp",
                "201901", "X1", "Vannamei", "V", "Vannamei", 0, 0, 0);
        FDEDMM52003Activity a = start(FDEDMM52003Activity.class, fromCriteria(FDEDMM52003Activity.class, "FDEDMM5200", "GL")
                .setClassName(app(), FDEDMM52003Activity.class.getName()).putExtra("objShrimp", product));
        ListView lv = rows(a, R.id.lv52001);
        // Three rows are in the reply and two are listed.
        assertEquals(2, lv.getCount());
        assertEquals("Raw material|5|4|1", cells(lv, 0));
        assertEquals("Labour|2|1|1", cells(lv, 1));
        // Totals are 5 + 2 = 7 actual, 4 + 1 = 5 standard, and a difference of 2.
        assertEquals("7|5|2", totals(a));
        assertEquals("RM size : 60", text(a.getWindow().getDecorView(), R.id.title03)); // from the first listed row
    }


    @Test
    public void emptyReplyShowsTheEmptyViewAndABadOneTheError() throws Exception {
        // No reply is registered for these paths, and each screen must show its empty state.
        noData(start(FDEDMM52001Activity.class, fromCriteria(FDEDMM52001Activity.class, "FDEDMM5200", "MIS")));
        noData(start(FDEDMM54001Activity.class, fromCriteria(FDEDMM54001Activity.class, "FDEDMM5400", "MIS")));
        noData(start(FDEDMM53001Activity.class, fromCriteria(FDEDMM53001Activity.class, "FDEDMM5300", "MIS")));

        // The body is valid JSON but sits under another service's result key, which the screen
        // reports as an error rather than as empty.
        server.reply("/org1/FDEDMM5300AB/org1/201901/GL", "{\"FDEDMM5200PGResult\":[]}");
        start(FDEDMM53001Activity.class, fromCriteria(FDEDMM53001Activity.class, "FDEDMM5300", "GL"));
        // ProgressDialog is itself an AlertDialog, so the test waits until a different dialog is
        // the latest one before reading its message.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(app().getString(R.string.error1), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void cutOffReplyShowsTheError() throws Exception {
        // the plant's service drops the connection partway through its reply
        server.cutOff("/org1/FDEDMM5300AB/org1/201901/GL");
        start(FDEDMM53001Activity.class, fromCriteria(FDEDMM53001Activity.class, "FDEDMM5300", "GL"));
        assertEquals(app().getString(R.string.error1), alertMessage());
    }
}
