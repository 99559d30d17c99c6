/*
 * Drives the quality report screens end to end under Robolectric. Their HTTP calls are answered
 * from the inherited test server and their live readings come from Firestore writes. Each test
 * builds a screen from an Intent, waits for its lists or pages to fill, then reads the bound
 * views. Screens that open other screens are chained: the test takes the started Intent, passes it
 * through a Parcel and builds the next activity from the copy. Web page screens are checked
 * through the ScriptLog shadow, whose static list page() clears before each load. The JSON
 * builders at the bottom shape every reply, and reply() derives each reply's result key from its
 * path.
 */
package midedor.oms_swine.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.PieChart;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import midedor.oms_swine.R;
import midedor.oms_swine.ScreenTestBase;
import midedor.oms_swine.activity.*;
import midedor.oms_swine.fragments.*;
import midedor.oms_swine.model.BuGroup;
import midedor.oms_swine.model.Disease;
import midedor.oms_swine.model.Ldap;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Scrap (J23) and degrade (J24) portal pages, live-chick cause grading (J25), shrimp order plan vs
 * actual (J29) and the equipment monitor (J30).
 */
@Config(shadows = QualityReportsTest.ScriptLog.class)
public class QualityReportsTest extends ScreenTestBase {

    /** Keeps every script a page is handed (Robolectric's WebView keeps only the last one). */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        /**
         * Static, so every WebView and every test shares it; only page() clears it, so a count
         * taken outside page() would include scripts from earlier pages.
         */
        static final List<String> scripts = new ArrayList<>();

        /**
         * Appends each script instead of keeping only the last one; the callback is never called,
         * so a page waiting on a script's result gets no answer.
         */
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
        }
    }

    /**
     * J23: the criteria screen's default range runs from the first of the current month to today.
     * The result screen loads the portal page and, on load, hands it four sessionStorage scripts
     * in a fixed order: org list, start date, end date, app code.
     */
    @Test
    public void j23_scrapPortalPage() throws Exception {
        Intent next = criteria("FDEDMM1700", FDEDMM17002Activity.class);
        // The expected dates are rebuilt the way the screen must build them: today for the end,
        // then the same month with day 1 for the start, both as yyyy-MM-dd.
        Calendar c = Calendar.getInstance();
        String end = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        c.set(Calendar.DAY_OF_MONTH, 1);
        String start = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        assertEquals(start, next.getStringExtra("startDate"));
        assertEquals(end, next.getStringExtra("endDate"));
        // Index 1 is the second request the server recorded; its body must carry the first plant's
        // code.
        assertTrue(server.requests().get(1).body().contains("\"PlantCode\":\"P1\""));   // the usage log names the first plant

        List<String> scripts = page(next, FDEDMM17002Activity.class, "https://portal.example/FDEDMM17001.html?mobile=Y");
        assertEquals(4, scripts.size());
        assertTrue(scripts.get(0), scripts.get(0).matches(
                "sessionStorage\\.setItem\\('orgsBu',\"\\[\\{.*P1.*\\},\\{.*P2.*\\}\\]\"\\);"));   // the org list as one JSON string
        assertEquals("sessionStorage.setItem('startDate',\"" + start + "\");", scripts.get(1));
        assertEquals("sessionStorage.setItem('endDate',\"" + end + "\");", scripts.get(2));
        assertEquals("sessionStorage.setItem('appCode',\"APP\");", scripts.get(3));
    }

    /**
     * J24 reuses the criteria chain and pins only the fourth script, which must carry the appCode
     * extra the criteria screen was given.
     */
    @Test
    public void j24_degradePortalPage() throws Exception {
        Intent next = criteria("FDEDMM1800", FDEDMM18001Activity.class);
        List<String> scripts = page(next, FDEDMM18001Activity.class, "https://portal.example/FDEDMM18001.html?mobile=Y");
        assertEquals("sessionStorage.setItem('appCode',\"APP\");", scripts.get(3));
    }

    /**
     * J25 walks the whole chain: the grading summary, the farm and caretaker tabs for one plant
     * and cause, the house list reached both from a farm and from a caretaker, and the help page.
     */
    @Test
    public void j25_liveChickCauseGrading() throws Exception {
        // the criteria screen's pickers choose January 2019
        Intent i19001 = criteria("FDEDMM1900", FDEDMM19001Activity.class, new int[] {2019, 0, 1}, new int[] {2019, 0, 31});
        assertEquals("20190101", i19001.getStringExtra("startDate"));
        assertEquals("20190131", i19001.getStringExtra("endDate"));
        // bands for C1: grade 1 from 5 %, grade 2 from 3 %, grade 4 from 0 %; C2: grade 4 from 0 %
        reply("/P1/GetChickCauseGrade/P1", band("C1", 1, 5), band("C1", 2, 3), band("C1", 4, 0), band("C2", 4, 0));
        // cause() gives each plant 1000 chicks received, so these quantities are per mille: P1 has
        // 10 and 30 defective, P2 has 60 and 0, and P2's C2 row is flagged as not counted.
        reply("/P1/FDEDMM1900LiveChickCause01", cause("P1", "C1", 3, 4, 10, "Y"), cause("P1", "C2", 1, 2, 30, "Y"));
        reply("/P2/FDEDMM1900LiveChickCause01", cause("P2", "C1", 3, 1, 60, "Y"), cause("P2", "C2", 1, 5, 0, "N"));
        FDEDMM19001Activity a1 = Robolectric.buildActivity(FDEDMM19001Activity.class, i19001).setup().get();
        ListView causes = rows(a1, R.id.lv190012);
        assertEquals(View.GONE, a1.findViewById(R.id.empty).getVisibility());
        // The P2 request goes to P2's own base URL, because org() sets UrlName to the server base
        // plus the code. Its body names only that plant and carries the start date as a number.
        assertTrue(server.requests().stream().anyMatch(r -> r.path().equals("/P2/FDEDMM1900LiveChickCause01")
                && r.body().contains("\"ListOrgCode\":[\"P2\"]") && r.body().contains("\"strDocDate\":20190101")));
        // plant cards by seq (P2 then P1) and the total: grade averages weighted over counted causes
        RecyclerView plants = a1.findViewById(R.id.recyclerView);
        assertEquals(3, plants.getAdapter().getItemCount());
        assertGpa(plants, 0, "P2 short", 1.0f);           // C2 not counted
        assertGpa(plants, 1, "P1 short", 3.5f);           // (4x3 + 2x1) / 4
        // The total pools every counted cause of both plants: (4x3 + 2x1 + 1x3) / (3 + 1 + 3) =
        // 17/7, about 2.43.
        assertGpa(plants, 2, "Total", 17f / 7);
        // one row per cause; its last cell is the share of all plants, graded by the bands
        assertEquals("Cause C1", cellText(causes, 0, R.id.diseaseTextView));
        RecyclerView c1 = (RecyclerView) cell(causes, 0, R.id.lv190012RecyclerView);
        // Cells run in plant order, then the total. Card 0 is P2's C1 share: 60 of 1000 = 6.00.
        assertEquals("6.00", text(card(c1, 0), R.id.percentTextView));
        assertEquals("3.50", text(card(c1, 2), R.id.percentTextView));   // 70 of 2000 → grade 2 band
        // C2's total is 30 + 0 of 2000 = 1.50, which C2's grade 4 band from 0 % still grades.
        assertEquals("1.50", text(card((RecyclerView) cell(causes, 1, R.id.lv190012RecyclerView), 2), R.id.percentTextView));

        // Card 1 is P1, because P2 has the lower seq and sorts first.
        card(c1, 1).performClick();                       // P1's C1 cell
        // The drill-down Intent is parcelled, so the Org and Disease extras are read back the way
        // the system would deliver them.
        Intent i19002 = parcelled(shadowOf(a1).getNextStartedActivity(), FDEDMM19002Activity.class);
        assertEquals("P1", i19002.<Org>getParcelableExtra("org").getOrgCode());
        assertEquals("C1", i19002.<Disease>getParcelableExtra("disease").getCauseCode());
        // The path carries plant, both dates as yyyyMMdd, and the cause. farm() sets 100 received
        // per farm, so F1 and F2 together give V1 10 of 200.
        reply("/P1/FDEDMM1900LiveChickCause02/P1/20190101/20190131/C1",
                farm("F1", "V1", 2, 2), farm("F2", "V1", 8, 8), farm("F3", "V2", 1, 1));
        FDEDMM19002Activity a2 = Robolectric.buildActivity(FDEDMM19002Activity.class, i19002).setup().get();
        // Waiting for two fragments makes sure the pager has attached its pages before any tab is
        // read.
        waitFor(() -> a2.getSupportFragmentManager().getFragments().size() == 2);
        assertEquals("Caretaker", ((TabLayout) a2.findViewById(R.id.tabs)).getTabAt(1).getText().toString());
        ListView farms = rows(tab(a2, 1).getView().findViewById(R.id.lv_190021));
        // F2 at 8 % sorts ahead of F1 at 2 % and F3 at 1 %.
        assertEquals("Show farm: Farm F2", cellText(farms, 0, R.id.headerText));   // worst farm first
        ListView vets = rows(tab(a2, 2).getView().findViewById(R.id.lv_190021));
        assertEquals("Caretaker: V1", cellText(vets, 0, R.id.headerText));
        assertEquals("5.00%", cellText(vets, 0, R.id.percentQtyText));              // 10 of 200
        assertEquals("10", cellText(vets, 0, R.id.quantityText));

        // Opening the house list from a farm passes tab 3 and the signed-in user along.
        Intent i19003 = parcelled(tap(a2, farms, 0), FDEDMM19003Activity.class);
        assertEquals(3, i19003.getIntExtra("tab", 0));
        assertEquals("u1", i19003.getStringExtra("user"));
        // Houses of farm F2: H2 at 6 % sorts before H1 at 2 %.
        reply("/P1/FDEDMM1900LiveChickCause03House/P1/20190101/20190131/C1/F2", house("H1", "V1", 2), house("H2", "V1", 6));
        FDEDMM19003Activity a3 = Robolectric.buildActivity(FDEDMM19003Activity.class, i19003).setup().get();
        assertEquals("House: H2", cellText(rows(a3, R.id.lv19003), 0, R.id.headerText));

        // Tapping the caretaker row opens that caretaker's farm list rather than a house list.
        Intent i19004 = parcelled(tap(a2, vets, 0), FDEDMM19004Activity.class);
        FDEDMM19004Activity a4 = Robolectric.buildActivity(FDEDMM19004Activity.class, i19004).setup().get();
        ListView vetFarms = rows(a4, R.id.lv19003);
        assertEquals(2, vetFarms.getCount());                                         // F2, F1 of V1
        i19003 = parcelled(tap(a4, vetFarms, 1), FDEDMM19003Activity.class);
        // Reached through the caretaker's farm list, the house screen gets tab 5 rather than 3,
        // and it then keeps only the houses of that caretaker.
        assertEquals(5, i19003.getIntExtra("tab", 0));
        reply("/P1/FDEDMM1900LiveChickCause03House/P1/20190101/20190131/C1/F1", house("H1", "V1", 2), house("H2", "V9", 6));
        a3 = Robolectric.buildActivity(FDEDMM19003Activity.class, i19003).setup().get();
        ListView houses = rows(a3, R.id.lv19003);
        assertEquals(1, houses.getCount());                                           // only the caretaker's houses
        assertEquals("House: H1", cellText(houses, 0, R.id.headerText));

        a1.findViewById(R.id.textView8).performClick();                              // help
        // The help page gets exactly one script, the app code in single quotes, unlike the
        // double-quoted values of the portal pages.
        List<String> scripts = page(parcelled(shadowOf(a1).getNextStartedActivity(), FDEDMM19005Activity.class),
                FDEDMM19005Activity.class, "https://oms.example/FDEDMM19005.html?mobile=Y");
        assertEquals(Arrays.asList("sessionStorage.setItem('appCode','OMS_POULTRY');"), scripts);
    }

    /**
     * J29: rows are grouped by product group, with the group header shown only on the first row of
     * each group and weights shown with thousands separators and two decimals.
     */
    @Test
    public void j29_shrimpOrderPlanVsActual() throws Exception {
        // The reply lists group B first, so Group A heading row 0 shows that the screen sorts by
        // group.
        reply("/org1/FDEDMM300001/org1", order("B", "Area 3", 5, 4), order("A", "Area 1", 1234.5, 1000), order("A", "Area 2", 10, 12));
        Intent i = new Intent(app(), FDEDMM30001Activity.class).putExtra("org", org("org1")).putExtra("program", program("FDEDMM3000", ""));
        FDEDMM30001Activity a = Robolectric.buildActivity(FDEDMM30001Activity.class, i).setup().get();
        ListView lv = rows(a, R.id.lv30001);
        assertEquals("org1 plant", text(a.getWindow().getDecorView(), R.id.factoryTitle));
        // sorted by product group; the group line heads each group
        assertEquals("Group A", cellText(lv, 0, R.id.productGroupText));
        // 1234.5 is formatted as 1,234.50.
        assertEquals("1,234.50", cellText(lv, 0, R.id.planText));
        assertEquals("1,000.00", cellText(lv, 0, R.id.orderText));
        // Row 1 (A, Area 2) shares row 0's group, so its header is hidden; row 2 starts group B
        // and shows its header again.
        assertEquals(View.GONE, cell(lv, 1, R.id.rowProductGroup).getVisibility());
        assertEquals(View.VISIBLE, cell(lv, 2, R.id.rowProductGroup).getVisibility());
        assertEquals("Area 3", cellText(lv, 2, R.id.routeText));
    }

    /**
     * J30: opening the program from the sub-menu fetches a password-grant token and stores it. The
     * monitor screen then places stations into tabs and colours each row by the warning band its
     * latest Firestore reading falls in.
     */
    @Test
    public void j30_equipmentMonitor() throws Exception {
        signedInAs("u1");
        server.reply("/org1/token", "{\"access_token\":\"T0K\",\"token_type\":\"bearer\"}");
        Menu equipment = program("FDEDMM3700", "");
        Intent menu = new Intent(app(), SubMenuActivity.class).putExtra("user", "u1")
                .putParcelableArrayListExtra("menus", new ArrayList<>(Arrays.asList(equipment)))
                .putExtra("root", new Menu("ROOT", 0, "Quality", "MOD", "SU", "", null))
                .putParcelableArrayListExtra("orgControl", new ArrayList<>(Arrays.asList(org("org1"))));
        SubMenuActivity m = Robolectric.buildActivity(SubMenuActivity.class, menu).setup().get();
        GridView grid = m.findViewById(R.id.lvMenu);
        // Clicking the only grid cell opens the equipment program.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent i = parcelled(started(m), FDEDMM37001Activity.class);
        assertTrue(server.requests().get(0).body().contains("grant_type=password&username=u1"));
        // The stored value is token_type, a space, then access_token.
        assertEquals("bearer T0K", app().getSharedPreferences("userId", 0).getString("tokenApi", null));

        // Here type S lands on the machines page, B on the running-status page and T on the
        // temperature page.
        stations(config("ST01", "S", "P"), config("ST02", "B", "P"), config("ST09", "T", "P"));
        // The screen listens where the plant code replaces {OrgCode}: eq/org1/ST01/TEMP is
        // document TEMP in collection eq/org1/ST01, which is where live() writes.
        server.reply("/org1/api/GetStationData/org1", new JSONArray(Arrays.asList(
                data("ST01", "P", "TEMP", "Temp+\"C\"", "eq/{OrgCode}/ST01/TEMP", new JSONArray(), warnings()),
                data("ST02", "P", "STATUSRUN", "1.0?VALUE=1:0", "eq/{OrgCode}/ST02/RUN", new JSONArray(), new JSONArray()),
                data("ST09", "P", "TEMP", "Freezer", "eq/{OrgCode}/ST09/TEMP",
                        new JSONArray().put(row("ParamName", "Std", "ParamValue", "-18")), warnings()))).toString());
        FDEDMM37001Activity a = Robolectric.buildActivity(FDEDMM37001Activity.class, i).setup().get();
        // Only the first two pages exist until the pager moves, so the temperature page is looked
        // up only after setCurrentItem(2).
        waitFor(() -> a.getSupportFragmentManager().getFragments().size() == 2);
        assertEquals("Machines", ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(0).getText().toString());

        // RawTime 1547553600000 ms is 12:00 UTC on 15 January 2019, and the row shows that day as
        // its date.
        live("eq/org1/ST01", "TEMP", "VALUE", 60, "RawTime", 1547553600000L);        // in the critical band
        live("eq/org1/ST02", "RUN", "VALUE", 1);
        View machine = stationRow(a, FDEDMM370011Fragment.class, 0);
        assertEquals("60C", text(machine, R.id.txt04));
        assertBackground(R.drawable.equip_bg03, machine);                               // red
        assertTrue(text(machine, R.id.txtDate).startsWith("15 Jan 2019"));
        assertBackground(R.drawable.equip_bg02, stationRow(a, FDEDMM370012Fragment.class, 0));   // running: green

        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(2);
        // -20.4 lies inside the -100 to -15 normal band.
        live("eq/org1/ST09", "TEMP", "VALUE", -20.4);
        waitFor(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FDEDMM370013Fragment));
        View temp = stationRow(a, FDEDMM370013Fragment.class, 0);
        // The reading is shown rounded to a whole number (-20.4 becomes -20), and the Std
        // parameter supplies the standard line.
        assertEquals("-20 C", text(temp, R.id.txt02));
        assertTrue(text(temp, R.id.txt03).startsWith("Std. -18"));
        assertBackground(R.drawable.equip_bg02, temp);                                  // normal band: green
    }

    /** Which tab a station lands in, and an alarm read from one of the paths a listed parameter makes. */
    @Test
    public void stationsAreSortedIntoTabsAndParametersExpandPaths() throws Exception {
        // ST06 has a config row but no data row; ST13 is configured as type S but ends up on the
        // temperature page.
        stations(config("ST05", "S", "FDOMSDB0100"), config("ST06", "S", "FDOMSDB0700"), config("ST13", "S", "P"),
                config("ST14", "T", "FDOMSDB0100"));
        // The Line parameter's comma list expands the path into eq/org1/L1/ALARM and
        // eq/org1/L2/ALARM, so one station listens on both.
        server.reply("/org1/api/GetStationData/org1", new JSONArray(Arrays.asList(
                data("ST05", "FDOMSDB0100", "ALARM", "Alarm", "eq/{OrgCode}/{Line}/ALARM",
                        new JSONArray().put(row("ParamName", "Line", "ParamValue", "L1,L2")), new JSONArray()),
                data("ST13", "P", "TEMP", "T13", "eq/{OrgCode}/ST13/TEMP", new JSONArray().put(row("ParamName", "Std", "ParamValue", "4")), new JSONArray()),
                data("ST14", "FDOMSDB0100", "TEMP", "T14", "eq/{OrgCode}/ST14/TEMP", new JSONArray(), new JSONArray()))).toString());
        Intent i = new Intent(app(), FDEDMM37001Activity.class).putExtra("org", org("org1")).putExtra("program", program("FDEDMM3700", ""));
        FDEDMM37001Activity a = Robolectric.buildActivity(FDEDMM37001Activity.class, i).setup().get();
        waitFor(() -> a.getSupportFragmentManager().getFragments().size() == 2);
        ViewGroup machines = page(a, FDEDMM370011Fragment.class).getView().findViewById(R.id.program_view);
        assertEquals(1, machines.getChildCount());                                   // ST05 only: 0700 dropped, ST13 is past ST12
        // No type B station is configured, so the running-status page shows the no-data state.
        noData(page(a, FDEDMM370012Fragment.class).getView());
        // Only the second expanded path gets a reading, and the ST05 row still turns red.
        live("eq/org1/L2", "ALARM", "VALUE", 1);
        assertBackground(R.drawable.equip_bg03, stationRow(a, FDEDMM370011Fragment.class, 0));
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(2);
        waitFor(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FDEDMM370013Fragment));
        ViewGroup temps = page(a, FDEDMM370013Fragment.class).getView().findViewById(R.id.program_view);
        assertEquals(1, temps.getChildCount());                                      // ST13; ST14 (program 0100) left out
        assertEquals("T13", text(temps.getChildAt(0), R.id.txt01));
    }

    /** No rows: live-chick grading (J25) and the order plan (J29) say "No data found." */
    @Test
    public void noRowsSayNoData() throws Exception {
        // No cause replies are set up for the default-range criteria chain, so the grading screen
        // ends with no rows; the order plan screen is likewise given none.
        noData(Robolectric.buildActivity(FDEDMM19001Activity.class, criteria("FDEDMM1900", FDEDMM19001Activity.class)).setup().get());
        Intent i = new Intent(app(), FDEDMM30001Activity.class).putExtra("org", org("org1")).putExtra("program", program("FDEDMM3000", ""));
        noData(Robolectric.buildActivity(FDEDMM30001Activity.class, i).setup().get());
    }

    /** A reply without the screen's key, or an object where a list is expected, shows the error alert. */
    @Test
    public void badRepliesShowTheErrorAlert() throws Exception {
        // "{}" lacks the FDEDMM300001Result key that reply() would otherwise add.
        server.reply("/org1/FDEDMM300001/org1", "{}");
        Intent i = new Intent(app(), FDEDMM30001Activity.class).putExtra("org", org("org1")).putExtra("program", program("FDEDMM3000", ""));
        Robolectric.buildActivity(FDEDMM30001Activity.class, i).setup();
        waitFor(this::errorShown);
        // Forgets the first alert, so the next wait needs a new one from the monitor screen.
        ShadowDialog.reset();
        // The same Intent, with its org and program extras, is pointed at the monitor screen.
        i.setClass(app(), FDEDMM37001Activity.class);                                  // GetStationConfig unanswered: {"apiResult":[]}
        FDEDMM37001Activity a = Robolectric.buildActivity(FDEDMM37001Activity.class, i).setup().get();
        waitFor(this::errorShown);
        // No tab fragment is added when the station config cannot be read.
        assertTrue(a.getSupportFragmentManager().getFragments().isEmpty());
    }

    /** J23: a business unit with no plants closes the spinner on the criteria screen. */
    @Test
    public void criteriaWithoutPlantsClosesTheSpinner() throws Exception {
        signedInAs("u1");   // GetOrganizationListBU unanswered: no plants
        Intent i = new Intent(app(), FDEDMM17001Activity.class).putExtra("program", program("FDEDMM1700", ""))
                .putExtra("user", "u1").putExtra("appCode", "APP")
                .putParcelableArrayListExtra("buGroups", new ArrayList<>(Arrays.asList(new BuGroup("BU1", "Chicken", "Chicken", "Chicken", 0))))
                .putExtra("ldap", new Ldap("en", "LDAP", "LDAP1", "TH", "AD", server.baseUrl() + "/ldap"));
        FDEDMM17001Activity a = Robolectric.buildActivity(FDEDMM17001Activity.class, i).setup().get();
        // Tapping the button starts the plant lookup. The test passes once a progress dialog is
        // the latest dialog and is no longer showing.
        a.findViewById(R.id.btnView).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** J25: a plant that counts no cause and a cause under every band are still graded and shown. */
    @Test
    public void liveChickGradingWithUncountedPlantAndUnbandedCause() throws Exception {
        Intent i = criteria("FDEDMM1900", FDEDMM19001Activity.class);
        // C1 gets bands only from 3 % upward, so a share under 3 % matches none.
        reply("/P1/GetChickCauseGrade/P1", band("C1", 1, 5), band("C1", 2, 3));
        reply("/P1/FDEDMM1900LiveChickCause01", cause("P1", "C1", 3, 4, 10, "Y"));
        // P2's only row is not counted, so P2 has nothing to average and gets no card.
        reply("/P2/FDEDMM1900LiveChickCause01", cause("P2", "C1", 1, 2, 20, "N"));
        FDEDMM19001Activity a = Robolectric.buildActivity(FDEDMM19001Activity.class, i).setup().get();
        ListView causes = rows(a, R.id.lv190012);
        RecyclerView plants = a.findViewById(R.id.recyclerView);
        assertEquals(2, plants.getAdapter().getItemCount());   // P1 and the total: P2 counts no cause
        // P1 counts one cause with weight 3 and grade 4, so 4x3 / 3 = 4.
        assertGpa(plants, 0, "P1 short", 4f);
        assertEquals("Cause C1", cellText(causes, 0, R.id.diseaseTextView));
        // The cause row still has cells for P2, P1 and the total; card 2 is the total, (10 + 20)
        // of 2000.
        assertEquals("", text(card((RecyclerView) cell(causes, 0, R.id.lv190012RecyclerView), 2), R.id.percentTextView));   // 1.5 %: ungraded
    }

    /** J29: a pull-to-refresh with no rows says "No data found.", and one that fails stops the spinner. */
    @Test
    public void orderPlanRefresh() throws Exception {
        reply("/org1/FDEDMM300001/org1", order("A", "Area 1", 10, 12));
        Intent i = new Intent(app(), FDEDMM30001Activity.class).putExtra("org", org("org1")).putExtra("program", program("FDEDMM3000", ""));
        FDEDMM30001Activity a = Robolectric.buildActivity(FDEDMM30001Activity.class, i).setup().get();
        // Waits for the first load to fill the list before refreshing.
        rows(a, R.id.lv30001);
        // With no rows the reply is {"FDEDMM300001Result":[]}.
        reply("/org1/FDEDMM300001/org1");
        refreshed(a, a::loadData);
        noData(a);
        // Stopping the server makes the next refresh fail.
        server.stop();
        refreshed(a, a::loadData);
        waitFor(this::errorShown);
    }

    /**
     * Gives the ST2 and ST21 temperature rows a Std of -18.
     */
    static JSONArray std() throws Exception {
        return new JSONArray().put(row("ParamName", "Std", "ParamValue", "-18"));
    }

    /** J30: rows follow readings after a pause; a fractional reading counts, one in no band colours nothing. */
    @Test
    public void equipmentRowsFollowEveryReading() throws Exception {
        // ST2 and ST21 share a prefix and sit on the same page; the final loop checks that each
        // row keeps the colour of its own reading.
        stations(config("ST01", "S", "P"), config("ST03", "B", "P"), config("ST2", "T", "P"), config("ST21", "T", "P"));
        server.reply("/org1/api/GetStationData/org1", new JSONArray(Arrays.asList(
                data("ST01", "P", "TEMP", "Temp+\"C\"", "eq/{OrgCode}/ST01/TEMP", new JSONArray(), warnings()),
                data("ST03", "P", "STATUSRUN", "1.0?VALUE=1:0", "eq/{OrgCode}/ST03/RUN", new JSONArray(), new JSONArray()),
                data("ST2", "P", "TEMP", "T2", "eq/{OrgCode}/ST2/TEMP", std(), warnings()).put("DataSeq", 11),
                data("ST21", "P", "TEMP", "T21", "eq/{OrgCode}/ST21/TEMP", std(), warnings()))).toString());
        Intent i = new Intent(app(), FDEDMM37001Activity.class).putExtra("org", org("org1")).putExtra("program", program("FDEDMM3700", ""));
        ActivityController<FDEDMM37001Activity> c = Robolectric.buildActivity(FDEDMM37001Activity.class, i).setup();
        FDEDMM37001Activity a = c.get();
        waitFor(() -> a.getSupportFragmentManager().getFragments().size() == 2);

        live("eq/org1/ST01", "TEMP", "VALUE", -20);         // normal
        assertBackground(R.drawable.equip_bg02, stationRow(a, FDEDMM370011Fragment.class, 0));
        // 2 lies between the normal band's -15 and the critical band's 50, so the row falls back
        // to equip_bg01.
        live("eq/org1/ST01", "TEMP", "VALUE", 2);           // in no band
        assertBackground(R.drawable.equip_bg01, stationRow(a, FDEDMM370011Fragment.class, 0));
        live("eq/org1/ST01", "TEMP", "VALUE", 60.5);        // critical
        assertBackground(R.drawable.equip_bg03, stationRow(a, FDEDMM370011Fragment.class, 0));
        live("eq/org1/ST03", "RUN", "VALUE", 1.0);          // running, written as a fraction
        assertBackground(R.drawable.equip_bg02, stationRow(a, FDEDMM370012Fragment.class, 0));
        // After the pause and resume, later readings must still reach the rows, so the listening
        // has to survive the lifecycle.
        c.pause().resume();
        live("eq/org1/ST01", "TEMP", "VALUE", -20);         // normal
        assertBackground(R.drawable.equip_bg02, stationRow(a, FDEDMM370011Fragment.class, 0));
        live("eq/org1/ST03", "RUN", "VALUE", 0);            // stopped
        assertBackground(R.drawable.equip_bg01, stationRow(a, FDEDMM370012Fragment.class, 0));

        // ST2 row 11 and ST21 row 1 each keep their own colour
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(2);
        waitFor(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FDEDMM370013Fragment));
        live("eq/org1/ST2", "TEMP", "VALUE", -20);
        live("eq/org1/ST21", "TEMP", "VALUE", 60);
        ViewGroup temps = page(a, FDEDMM370013Fragment.class).getView().findViewById(R.id.program_view);
        assertEquals(2, temps.getChildCount());
        // Rows are matched by title rather than position, so the check holds whatever order the
        // page lays them in.
        for (int k = 0; k < 2; k++) {
            View row = temps.getChildAt(k);
            assertBackground(text(row, R.id.txt01).equals("T2") ? R.drawable.equip_bg02 : R.drawable.equip_bg03, row);
        }
    }

    // ---- chains ----

    /** 17001 as SubMenuActivity opens it for the menu; picks dates if given, taps the button, returns what it starts. */
    Intent criteria(String menuCode, Class<?> expected, int[]... dates) throws Exception {
        signedInAs("u1");
        // P1 gets seq 2 and P2 seq 1, so screens that sort by seq list P2 first; each plant's
        // UrlName points back at the test server under its own code.
        reply("/ldap/GetOrganizationListBU/u1/APP/LDAP1/BU1", org("P1", 2), org("P2", 1));
        Intent i = new Intent(app(), FDEDMM17001Activity.class).putExtra("program", program(menuCode, ""))
                .putExtra("user", "u1").putExtra("appCode", "APP")
                .putParcelableArrayListExtra("buGroups", new ArrayList<>(Arrays.asList(new BuGroup("BU1", "Chicken", "Chicken", "Chicken", 0))))
                .putExtra("ldap", new Ldap("en", "LDAP", "LDAP1", "TH", "AD", server.baseUrl() + "/ldap"));
        FDEDMM17001Activity a = Robolectric.buildActivity(FDEDMM17001Activity.class, i).setup().get();
        // dates[0] fills the start field and dates[1] the end field; a third date would run past
        // this array.
        int[] fields = {R.id.editStartDate, R.id.editEndDate};
        for (int k = 0; k < dates.length; k++) {
            a.findViewById(fields[k]).performClick();
            DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
            d.updateDate(dates[k][0], dates[k][1], dates[k][2]);
            // Pressing the positive button commits the picked date to the field, as a user tap
            // would.
            d.onClick(d, DialogInterface.BUTTON_POSITIVE);
        }
        a.findViewById(R.id.btnView).performClick();
        // Returns the started Intent after its Parcel trip, failing if it targets another screen
        // than the one expected.
        return parcelled(started(a), expected);
    }

    /** Starts a web page screen, checks the page it loads and returns the scripts it hands the page. */
    List<String> page(Intent i, Class<? extends Activity> c, String url) {
        Activity a = Robolectric.buildActivity(c, i).setup().get();
        WebView web = a.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Cleared after setup, so scripts run during setup are not counted; onLoadResource then
        // triggers the screen's own scripts.
        ScriptLog.scripts.clear();
        shadowOf(web).getWebViewClient().onLoadResource(web, url);
        // Returns a copy, because the static list is cleared on the next call.
        return new ArrayList<>(ScriptLog.scripts);
    }

    /**
     * Waits until a start is recorded, then takes it off the queue, so a later call sees the next
     * one.
     */
    Intent started(Activity a) throws InterruptedException {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** The Intent after the trip through a Parcel the system makes. */
    Intent parcelled(Intent i, Class<?> expected) {
        assertEquals(expected.getName(), i.getComponent().getClassName());
        Parcel p = Parcel.obtain();
        i.writeToParcel(p, 0);
        // Rewinds to the start, since createFromParcel reads from the current position.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        // Lets the app's parcelable extras, such as Org and Disease, be unmarshalled when they are
        // read.
        copy.setExtrasClassLoader(getClass().getClassLoader());
        return copy;
    }

    /**
     * Answers the station config call with a bare JSON array, not wrapped under a result key as
     * reply() does.
     */
    void stations(JSONObject... rows) {
        server.reply("/org1/api/GetStationConfig/org1", new JSONArray(Arrays.asList(rows)).toString());
    }

    /** Writes a document through the app's Firestore and lets its listeners redraw. */
    void live(String collection, String doc, Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // kv is read as key, value pairs; an odd count throws on the last key.
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        FirebaseFirestore.getInstance().collection(collection).document(doc).set(m);
        // Runs the work posted to the main looper, so listener updates reach the views before the
        // caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // ---- rows the screens read ----

    static JSONObject row(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        // Same pair rule as live(); values go in as given, so a nested JSONArray stays an array.
        for (int k = 0; k < kv.length; k += 2) o.put((String) kv[k], kv[k + 1]);
        return o;
    }

    void reply(String path, JSONObject... rows) throws Exception {
        // The key is the third path segment plus "Result": "/P1/GetChickCauseGrade/P1" splits to
        // "", "P1", "GetChickCauseGrade", "P1", giving GetChickCauseGradeResult. A path with fewer
        // than two slashes throws.
        String key = path.split("/")[2] + "Result";
        // With no rows the key maps to an empty array, which the order plan screen shows as no
        // data.
        server.reply(path, new JSONObject().put(key, new JSONArray(Arrays.asList(rows))).toString());
    }

    JSONObject org(String code, int seq) throws Exception {
        // UrlName sends each plant's calls to /<code>/... on the test server, which is why grading
        // replies are keyed by plant path.
        return row("OrgCode", code, "OrgNameEng", code + " plant", "OrgNameLoc", code, "ShortNameEng", code + " short",
                "ShortNameLoc", code, "UrlName", server.baseUrl() + "/" + code, "Seq", seq);
    }

    static JSONObject band(String cause, int grade, double from) throws Exception {
        // Every band belongs to plant P1 and runs from its start percent up to 100.
        return row("CauseCode", cause, "PlantCode", "P1", "Grade", grade, "StrPercent", from, "EndPercent", 100);
    }

    /** A plant's figures for a cause: qty defective of 1000 received. */
    static JSONObject cause(String plant, String cause, double weight, double grade, int qty, String counted) throws Exception {
        // PercentDefect is qty/10.0, the percent of 1000 received, so qty 60 gives 6.0; the band
        // fields are fixed at 0 to 100.
        return row("PlantCode", plant, "CauseCode", cause, "DescEng", "Cause " + cause, "DescLoc", cause, "PercentTarget", 5,
                "WeightedValue", weight, "ChickQty", qty, "ChickRecWgh", 2000, "ChickRecQty", 1000, "PercentDefect", qty / 10.0,
                "Grade", grade, "StrPercent", 0, "EndPercent", 100, "CalFlag", counted);
    }

    /** A farm's figures for cause C1: qty defective of 100 received. */
    static JSONObject farm(String farm, String vet, int qty, double percent) throws Exception {
        // Always plant P1 and cause C1. Received is overridden to 100 and PercentDefect is set
        // directly rather than derived from qty.
        return cause("P1", "C1", 1, 2, qty, "Y").put("ChickRecQty", 100).put("PercentDefect", percent).put("ChickWgh", 1)
                .put("FarmCode", farm).put("VetLicense", vet).put("FarmEngName", "Farm " + farm).put("FarmLocName", farm);
    }

    static JSONObject house(String house, String vet, double percent) throws Exception {
        // Every house sits on farm "F" with qty 1; only the house code, caretaker and percent
        // vary.
        return farm("F", vet, 1, percent).put("House", house).put("ReportName", "HOUSE");
    }

    static JSONObject order(String group, String area, double plan, double actual) throws Exception {
        return row("ProductGroup", group, "ProductGroupNameEng", "Group " + group, "ProductGroupNameLoc", group,
                "RoutingArea", area, "AreaNameEng", area, "AreaNameLoc", area, "PlanWeight", plan, "ActualWeight", actual);
    }

    static JSONObject config(String id, String type, String program) throws Exception {
        // Every station belongs to org1 and has the same image path; only id, type and program
        // vary.
        return row("PlantCode", "org1", "ProgramCode", program, "StationId", id, "StationType", type,
                "DescEng", "Station " + id, "DescLoc", id, "ImagePath", "equip_bg01.png");
    }

    static JSONObject data(String id, String program, String dataId, String desc, String path, JSONArray params, JSONArray warnings)
            throws Exception {
        // DataSeq defaults to 1; FunctionName holds the Firestore path template with {OrgCode} and
        // any parameter placeholders.
        return row("PlantCode", "org1", "ProgramCode", program, "StationId", id, "DescEng", desc,
                "DescLoc", desc, "DataSeq", 1, "DataId", dataId, "FunctionName", path, "Params", params, "Warning", warnings);
    }

    static JSONArray warnings() throws Exception {
        // Two bands: -100 to -15 normal, green, and 50 to 100 critical, red; a reading between
        // them, such as 2, falls in neither.
        return new JSONArray().put(row("StartValue", -100, "EndValue", -15, "Color", "Green", "Status", "NORMAL"))
                .put(row("StartValue", 50, "EndValue", 100, "Color", "Red", "Status", "CRITICAL"));
    }

    // ---- looking at screens ----



    static <F extends Fragment> F page(FragmentActivity a, Class<F> c) {
        // Returns the first attached fragment of the type; a page the pager has not created yet is
        // not found.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
        throw new AssertionError("no page " + c.getSimpleName());
    }

    static Fragment tab(FragmentActivity a, int tab) {
        // Matches on the "tab" argument, not the pager position; a fragment without arguments
        // would throw here.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f.getArguments().getInt("tab") == tab) return f;
        throw new AssertionError("no tab " + tab);
    }

    ListView rows(ListView lv) throws InterruptedException {
        // Polls until the adapter is set and holds a row, so callers read real rows instead of an
        // empty list.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return lv;
    }

    static View stationRow(FragmentActivity a, Class<? extends Fragment> c, int pos) {
        // Rows are children of the program_view container, in the order the page added them.
        return ((ViewGroup) page(a, c).getView().findViewById(R.id.program_view)).getChildAt(pos);
    }

    static void assertBackground(int drawable, View row) {
        // Compares the resource id the background drawable was created from, not its appearance.
        assertEquals(drawable, shadowOf(row.findViewById(R.id.bgView).getBackground()).getCreatedFromResId());
    }

    /** A RecyclerView cell as its adapter makes and binds it. */
    @SuppressWarnings("unchecked")
    static View card(RecyclerView rv, int pos) {
        // Creates and binds a holder straight from the adapter, so cells that are off screen or
        // not yet laid out can still be read.
        RecyclerView.Adapter<RecyclerView.ViewHolder> ad = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(pos));
        ad.bindViewHolder(h, pos);
        return h.itemView;
    }

    static void assertGpa(RecyclerView rv, int pos, String name, float gpa) {
        View v = card(rv, pos);
        assertEquals(name, text(v, R.id.name));
        // The chart's first entry holds the grade average; the 0.001 tolerance absorbs float error
        // in values such as 17/7.
        assertEquals(gpa, ((PieChart) v.findViewById(R.id.chart1)).getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0.001f);
    }

    /**
     * A null convertView makes the adapter build a fresh row on each call.
     */
    static View cell(ListView lv, int pos, int id) { return lv.getAdapter().getView(pos, null, lv).findViewById(id); }
    static String cellText(ListView lv, int pos, int id) { return text(lv.getAdapter().getView(pos, null, lv), id); }
}
