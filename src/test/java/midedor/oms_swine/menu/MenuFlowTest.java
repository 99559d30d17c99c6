/*
 * Walks the menu under Robolectric, from the bottom-navigation root grid through a module's
 * program grid to the criteria or report screen each program opens. The tests check which entries
 * are hidden, which screen each program code starts, and the extras it carries. Plants come from
 * the OrgHolder singleton, which each test fills first, while companies arrive as the orgControl
 * extra. Some programs skip criteria: with a single plant or BU group they post a usage log, and
 * equipment first fetches a token, before starting their report. Those taps are awaited with
 * nextStarted instead of tapCell.
 */
package midedor.oms_swine.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Spinner;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import midedor.oms_swine.R;
import midedor.oms_swine.ScreenTestBase;
import midedor.oms_swine.activity.CostActivity;
import midedor.oms_swine.activity.FDEDMM01001Activity;
import midedor.oms_swine.activity.FDEDMM03001Activity;
import midedor.oms_swine.activity.FDEDMM14001Activity;
import midedor.oms_swine.activity.FDEDMM15004Activity;
import midedor.oms_swine.activity.FDEDMM17001Activity;
import midedor.oms_swine.activity.FDEDMM37001Activity;
import midedor.oms_swine.activity.PlanActivity;
import midedor.oms_swine.activity.PoultryActivity;
import midedor.oms_swine.activity.SaleActivity;
import midedor.oms_swine.activity.StockBalanceActivity;
import midedor.oms_swine.activity.MenuTabBarActivity;
import midedor.oms_swine.activity.SubMenuActivity;
import midedor.oms_swine.activity.SwineActivity;
import midedor.oms_swine.dataHolder.MyDayMenuHolder;
import midedor.oms_swine.dataHolder.OrgHolder;
import midedor.oms_swine.model.BuGroup;
import midedor.oms_swine.model.Ldap;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import oms.stub.OmsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** C7: the menu from the root grid to a report. */
public class MenuFlowTest extends ScreenTestBase {

    /**
     * The module code is always MOD and the name is the code plus " name". Entries with subPath
     * NOTI are hidden from the grids, and authen is the base URL the usage log is posted under.
     */
    static Menu menu(String code, String subModule, String subPath, String authen) {
        return new Menu(code, 0, code + " name", "MOD", subModule, subPath, authen);
    }

    Ldap ldap() {
        // The last argument points the user services at the stub server's /authen path, where
        // GetUserBUGroup and GetOrganizationListBU are answered.
        return new Ldap("en", "Head office", "LDAP1", "TH", "AD", server.baseUrl() + "/authen");
    }

    static void click(AdapterView<?> grid, int pos) {
        // performItemClick needs the cell's view, so one is built from the adapter; the position
        // and the id are both the index.
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        // Lets any work the click posted to the main thread run.
        ShadowLooper.idleMainLooper();
    }

    /** Taps a grid cell and returns the Intent of the screen it starts at once, if any. */
    static Intent tapCell(Activity a, AdapterView<?> grid, int pos) {
        click(grid, pos);
        // getNextStartedActivity consumes the Intent, so the result is null when the tap started
        // nothing or starts it later.
        return shadowOf(a).getNextStartedActivity();
    }

    Intent nextStarted(Activity a) throws InterruptedException {
        // This is for screens started after a network reply; the peek leaves the Intent in place
        // for the get.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void c7_rootGridToProgramGridToSwineCriteriaToReport() throws Exception {
        String authen = server.baseUrl() + "/authen";
        signedInAs("u1");
        // The plant spinner lists these two plants, and the second is chosen below.
        OrgHolder.getInstance().setOrgs(new ArrayList<>(Arrays.asList(org("org1"), org("org2"))));
        MyDayMenuHolder.getInstance().setMyDayMenus(new ArrayList<>());
        ArrayList<Menu> root = new ArrayList<>(Arrays.asList(menu("ROOT", "01", "PIG", authen),
                menu("ROOT", "09", "NOTI", authen)));
        ArrayList<Menu> menus = new ArrayList<>(Arrays.asList(menu("FDEDMM0100", "0101", "G", authen),
                menu("FDEDMM3500", "0102", "G", authen), menu("FDEDMM0500", "0501", "G", authen)));
        Intent start = new Intent(app(), MenuTabBarActivity.class).putExtra("user", "u1")
                .putParcelableArrayListExtra("menus", menus).putParcelableArrayListExtra("root", root)
                .putExtra("ldap", ldap()).putExtra("appCode", "OMS_SWINE")
                .putParcelableArrayListExtra("orgControl", new ArrayList<Org>())
                .putParcelableArrayListExtra("menuNotis", new ArrayList<>());
        MenuTabBarActivity tabs = Robolectric.buildActivity(MenuTabBarActivity.class, start).setup().get();
        ((BottomNavigationView) tabs.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_menu);
        ShadowLooper.idleMainLooper();

        GridView rootGrid = tabs.findViewById(R.id.lvMenu);
        assertEquals(1, rootGrid.getAdapter().getCount()); // the NOTI root is gone
        // The root cell opens the program grid at once, handing on the chosen root menu.
        Intent toSub = tapCell(tabs, rootGrid, 0);
        assertEquals(SubMenuActivity.class.getName(), toSub.getComponent().getClassName());
        assertEquals("PIG", ((Menu) toSub.getParcelableExtra("root")).getSubPath());

        SubMenuActivity sub = Robolectric.buildActivity(SubMenuActivity.class, toSub).setup().get();
        GridView programs = sub.findViewById(R.id.lvMenu);
        assertEquals(1, programs.getAdapter().getCount()); // NotiSwine is gone, Sale is another module
        Intent toSwine = tapCell(sub, programs, 0);
        assertEquals(SwineActivity.class.getName(), toSwine.getComponent().getClassName());

        SwineActivity swine = Robolectric.buildActivity(SwineActivity.class, toSwine).setup().get();
        Spinner orgs = swine.findViewById(R.id.spinFactory);
        assertEquals("org1 plant", orgs.getAdapter().getItem(0));
        // The second plant must reach both the log and the report.
        orgs.setSelection(1);
        ShadowLooper.idleMainLooper();
        swine.findViewById(R.id.btnView).performClick();
        Intent report = nextStarted(swine);

        // The usage log is posted as JSON with the record under userLog; program, plant and module
        // come from the tapped program and the chosen plant.
        OmsServer.Req log = server.requests().stream().filter(r -> r.path().equals("/authen/SaveOMSLogUser")).findFirst().get();
        JSONObject body = new JSONObject(log.body()).getJSONObject("userLog");
        assertEquals("u1", body.getString("UserId"));
        assertEquals("MOD", body.getString("ModuleCode"));
        assertEquals("org2", body.getString("PlantCode"));
        assertEquals("FDEDMM0100", body.getString("ProgramCode"));
        // Device details vary with the run, so only their presence is checked.
        assertTrue(body.has("AppVersion") && body.has("DeviceModel") && body.has("OsVersion"));

        SimpleDateFormat ymd = new SimpleDateFormat("yyyyMMdd");
        // The default range runs from the first of the current month to today.
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        assertEquals(FDEDMM01001Activity.class.getName(), report.getComponent().getClassName());
        assertEquals("org2", ((Org) report.getParcelableExtra("org")).getOrgCode());
        assertEquals("FDEDMM0100", ((Menu) report.getParcelableExtra("program")).getMenuCode());
        assertEquals(ymd.format(first.getTime()), report.getStringExtra("startDate"));
        assertEquals(ymd.format(Calendar.getInstance().getTime()), report.getStringExtra("endDate"));
    }

    /**
     * Builds a program grid under the PIG root with module 01, the given programs and company
     * list, without the bottom-navigation step.
     */
    SubMenuActivity programGrid(ArrayList<Org> orgControl, Menu... programs) {
        Intent i = new Intent(app(), SubMenuActivity.class).putExtra("user", "u1").putExtra("ldap", ldap())
                .putExtra("appCode", "OMS_SWINE").putExtra("root", menu("ROOT", "01", "PIG", server.baseUrl() + "/authen"))
                .putParcelableArrayListExtra("menus", new ArrayList<>(Arrays.asList(programs)))
                .putParcelableArrayListExtra("orgControl", orgControl);
        return Robolectric.buildActivity(SubMenuActivity.class, i).setup().get();
    }

    /** C7 mapping: each program of the grid opens its criteria screen; NOTI items are not shown. */
    @SuppressWarnings("unchecked")
    @Test
    public void c7_programGridOpensEachProgramsCriteriaScreen() throws Exception {
        OrgHolder.getInstance().setOrgs(new ArrayList<>(Arrays.asList(org("org1"), org("org2"))));
        // Each program code is paired with the screen its tap must start, and null means the tap
        // starts nothing at once. Stock and equipment share one criteria screen.
        Object[][] table = {{"FDEDMM2300", SwineActivity.class}, {"FDEDMM0500", SaleActivity.class},
                {"FDEDMM0600", PoultryActivity.class}, {"FDEDMM1000", PlanActivity.class}, {"FDEDMM5200", CostActivity.class},
                {"FDEDMM0400", StockBalanceActivity.class}, {"FDEDMM3700", StockBalanceActivity.class},
                {"FDEDMM1400", FDEDMM14001Activity.class}, {"FDEDMM2000", null}};
        ArrayList<Menu> programs = new ArrayList<>();
        // FDEDMM3500 and a NOTI item must not appear, so the grid count equals the table length
        // and each position matches its table row.
        programs.add(menu("FDEDMM3500", "0100", "G", ""));
        programs.add(menu("FDEDMM9001", "0101", "NOTI", ""));
        for (Object[] row : table) {
            programs.add(menu((String) row[0], "0102", "G", ""));
        }
        SubMenuActivity sub = programGrid(new ArrayList<>(Arrays.asList(org("c1"), org("c2"))), programs.toArray(new Menu[0]));
        GridView grid = sub.findViewById(R.id.lvMenu);
        assertEquals(table.length, grid.getAdapter().getCount());
        Set<Object> built = new HashSet<>();
        for (int i = 0; i < table.length; i++) {
            Intent next = tapCell(sub, grid, i);
            if (table[i][1] == null) {
                assertNull(next);
                continue;
            }
            assertEquals((String) table[i][0], ((Class<?>) table[i][1]).getName(), next.getComponent().getClassName());
            assertEquals(table[i][0], ((Menu) next.getParcelableExtra("program")).getMenuCode());
            assertEquals("u1", next.getStringExtra("user"));
            // orgList carries two entries for every program here.
            assertEquals(2, next.getParcelableArrayListExtra("orgList").size());
            // built.add is false for a class already seen, so each criteria screen is built only
            // once, and FDEDMM14001 is never built.
            if (table[i][1] != FDEDMM14001Activity.class && built.add(table[i][1])) { // each criteria screen starts
                Activity criteria = Robolectric.buildActivity((Class<? extends Activity>) table[i][1], next).setup().get();
                // Every criteria screen built fills its plant spinner with both entries.
                assertEquals(2, ((Spinner) criteria.findViewById(R.id.spinFactory)).getAdapter().getCount());
            }
        }
    }

    /** C7: with one org a stock program logs and opens its report; Equipment first gets the /token. */
    @Test
    public void c7_oneOrgStockProgramAndEquipmentGoStraightToTheirReport() throws Exception {
        signedInAs("u1");
        // These stored sign-in details are what the token request is built from.
        app().getSharedPreferences("userId", 0).edit().putString("password", "pw").putString("authenMode", "AD")
                .putString("ldapServer", "LDAP1").commit();
        OrgHolder.getInstance().setOrgs(new ArrayList<>(Arrays.asList(org("org1"))));
        // Equipment's company c1 has its own token path on the stub server.
        server.reply("/c1/token", "{\"access_token\":\"abc\",\"token_type\":\"bearer\"}");
        Menu stock = menu("FDEDMM0400", "0102", "G", server.baseUrl() + "/authen");
        Menu equipment = menu("FDEDMM3700", "0103", "G", server.baseUrl() + "/authen");
        SubMenuActivity sub = programGrid(new ArrayList<>(Arrays.asList(org("c1"))), stock, equipment);
        GridView grid = sub.findViewById(R.id.lvMenu);

        // With one plant, the stock program logs usage and opens its report directly with that
        // plant.
        click(grid, 0);
        Intent report = nextStarted(sub);
        assertEquals(FDEDMM03001Activity.class.getName(), report.getComponent().getClassName());
        assertEquals("org1", ((Org) report.getParcelableExtra("org")).getOrgCode());

        click(grid, 1);
        report = nextStarted(sub);
        assertEquals(FDEDMM37001Activity.class.getName(), report.getComponent().getClassName());
        // Equipment uses the company from orgControl rather than a plant.
        assertEquals("c1", ((Org) report.getParcelableExtra("org")).getOrgCode());
        OmsServer.Req token = server.requests().stream().filter(r -> r.path().equals("/c1/token")).findFirst().get();
        // The token request is a form-encoded password grant built from the stored user, password,
        // mode and server.
        assertEquals("grant_type=password&username=u1&password=pw&authenMode=AD&ldapServer=LDAP1", token.body());
        // The token is saved as the token type, a space, then the access token.
        assertEquals("bearer abc", app().getSharedPreferences("userId", 0).getString("tokenApi", null));
        // Each tap posts one usage log.
        assertEquals(2, server.requests().stream().filter(r -> r.path().equals("/authen/SaveOMSLogUser")).count());
    }

    /** C7: Analytic resolves the user's one BU group and its one org; Scrap/Degrade/Disease list the groups. */
    @Test
    public void c7_analyticAndScrapResolveBuGroupsAndOrgs() throws Exception {
        OrgHolder.getInstance().setOrgs(new ArrayList<>(Arrays.asList(org("org1"), org("org2"))));
        // The user has one BU group, and that group has one plant.
        server.reply("/authen/GetUserBUGroup/u1/OMS_SWINE/LDAP1",
                "{\"GetUserBUGroupResult\":[{\"BuGroup\":\"BU1\",\"DescEng\":\"Pork\",\"DescLoc\":\"Pork loc\"}]}");
        server.reply("/authen/GetOrganizationListBU/u1/OMS_SWINE/LDAP1/BU1", "{\"GetOrganizationListBUResult\":[{\"OrgCode\":\"p1\","
                + "\"OrgNameEng\":\"P1\",\"OrgNameLoc\":\"P1 loc\",\"ShortNameEng\":\"P\",\"ShortNameLoc\":\"P\",\"UrlName\":\"u\",\"Seq\":1}]}");
        // No companies are given here; these programs look up BU groups instead.
        SubMenuActivity sub = programGrid(new ArrayList<>(), menu("FDEDMM1500", "0115", "G", ""), menu("FDEDMM1700", "0117", "G", ""));
        GridView grid = sub.findViewById(R.id.lvMenu);

        click(grid, 0);
        Intent analytic = nextStarted(sub);
        // Analytic goes straight to its report with the single plant, tagged with its BU group and
        // with dates enabled.
        assertEquals(FDEDMM15004Activity.class.getName(), analytic.getComponent().getClassName());
        Org p1 = analytic.getParcelableExtra("org");
        assertEquals("p1", p1.getOrgCode());
        assertEquals("BU1", p1.getBuGroup());
        assertTrue(analytic.getBooleanExtra("dateEnabled", false));

        click(grid, 1);
        Intent scrap = nextStarted(sub);
        assertEquals(FDEDMM17001Activity.class.getName(), scrap.getComponent().getClassName());
        // Scrap hands on the whole group list instead of choosing one group.
        ArrayList<BuGroup> groups = scrap.getParcelableArrayListExtra("buGroups");
        assertEquals("BU1", groups.get(0).getBuGroup());
    }

    /** C7: an unreadable log reply does not open the report and says so. */
    @Test
    public void c7_unreadableLogReplyShowsError1() throws Exception {
        signedInAs("u1");
        OrgHolder.getInstance().setOrgs(new ArrayList<>(Arrays.asList(org("org1"))));
        // A body that is not JSON must show error1 and start nothing.
        server.reply("/authen/SaveOMSLogUser", "oops");
        SubMenuActivity sub = programGrid(new ArrayList<>(Arrays.asList(org("c1"))), menu("FDEDMM0400", "0102", "G", server.baseUrl() + "/authen"));
        click(sub.findViewById(R.id.lvMenu), 0);
        assertEquals(sub.getString(R.string.error1), alertMessage());
        assertNull(shadowOf(sub).getNextStartedActivity());
    }
}
