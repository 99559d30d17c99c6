/*
 * Tests the user-log module's cell in a sub-menu grid. The stub server first answers a lookup that
 * lists LDAP services, each with its own base path and server name. It then answers each service's
 * per-region user counts. The test checks that the grid cell shows sums over all services, and
 * that tapping it opens the user-log screen with the rows merged per country. It also checks that
 * an empty or failed lookup still brings up the grid.
 */
package midedor.oms_swine.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import midedor.oms_swine.R;
import midedor.oms_swine.ScreenTestBase;
import midedor.oms_swine.activity.FDEDMM13001Activity;
import midedor.oms_swine.activity.SubMenuActivity;
import midedor.oms_swine.model.Ldap;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.UserLog;

import org.junit.Test;
import org.robolectric.Robolectric;

/** C11: the user-log module's country grid. */
public class UserLogTest extends ScreenTestBase {

    /**
     * Builds one GetUserLog01 row whose description is derived from the region; for example,
     * log01("TH", 3, 10) gives PlantCount 3, Region "TH", UserCount 10 and DescEng "TH service".
     */
    static String log01(String region, int plants, int users) {
        return "{\"PlantCount\":" + plants + ",\"Region\":\"" + region + "\",\"UserCount\":" + users
                + ",\"AuthenService\":\"s\",\"DescEng\":\"" + region + " service\",\"DescLoc\":\"loc\"}";
    }

    @Test
    public void c11_countryGridSumsEachServiceByRegionAndOpensTheUserLog() throws Exception {
        String base = server.baseUrl();
        // Both services point at paths on the same stub server, so the per-service calls land on
        // "/ldapA/GetUserLog01/OMS_SWINE/LA" and "/ldapB/GetUserLog01/OMS_SWINE/LB", which are
        // registered next.
        server.reply("/center/GetUserLogLdap/OMS_SWINE", "{\"GetUserLogLdapResult\":[{\"AuthenService\":\"" + base
                + "/ldapA\",\"LdapServer\":\"LA\",\"Region\":\"TH\"},{\"AuthenService\":\"" + base + "/ldapB\",\"LdapServer\":\"LB\",\"Region\":\"VN\"}]}");
        server.reply("/ldapA/GetUserLog01/OMS_SWINE/LA", "{\"GetUserLog01Result\":[" + log01("TH", 3, 10) + "," + log01("VN", 2, 5) + "]}");
        server.reply("/ldapB/GetUserLog01/OMS_SWINE/LB", "{\"GetUserLog01Result\":[" + log01("TH", 4, 7) + "]}");
        SubMenuActivity sub = userLogMenu();
        GridView grid = sub.findViewById(R.id.lvMenu);
        waitFor(() -> grid.getAdapter() != null);
        // Cell 0 is the user-log menu because userLogMenu lists it first.
        View cell = grid.getAdapter().getView(0, null, grid);
        // Sums over the three rows from both services: the regions are TH and VN, giving 2
        // countries; plants are 3+2+4 = 9; users are 10+5+7 = 22.
        assertEquals("2", ((TextView) cell.findViewById(R.id.countryCountText)).getText().toString());
        assertEquals("9", ((TextView) cell.findViewById(R.id.factCountText)).getText().toString());
        assertEquals("22", ((TextView) cell.findViewById(R.id.userCountText)).getText().toString());

        // Tapping the other menu cell starts no activity here.
        assertNull(MenuFlowTest.tapCell(sub, grid, 1));
        Intent next = MenuFlowTest.tapCell(sub, grid, 0);
        assertEquals(FDEDMM13001Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("OMS_SWINE", next.getStringExtra("appCode"));
        assertEquals("FDEDMM1300", ((Menu) next.getParcelableExtra("program")).getMenuCode());
        // The rows are merged per region in the order TH, VN: TH gets 3+4 = 7 plants, 10+7 = 17
        // users and the two service rows it came from, while VN keeps its single row of 5 users.
        ArrayList<UserLog> countries = next.getParcelableArrayListExtra("userLogs");
        assertEquals(2, countries.size());
        UserLog th = countries.get(0);
        assertEquals("TH", th.getRegion());
        assertEquals("Thailand", th.getRegionName());
        assertEquals(7, th.getPlantCount());
        assertEquals(17, th.getUserCount());
        assertEquals(2, th.getServices().size());
        assertEquals("VN", countries.get(1).getRegion());
        assertEquals(5, countries.get(1).getUserCount());
    }

    // A lookup with no services, or one that fails, still shows the menu (with zero counts).
    @Test
    public void gridShowsWhenTheServiceLookupIsEmptyOrFails() throws Exception {
        // An empty service list still yields an adapter, with every count at "0".
        server.reply("/center/GetUserLogLdap/OMS_SWINE", "{\"GetUserLogLdapResult\":[]}");
        GridView grid = userLogMenu().findViewById(R.id.lvMenu);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals("0", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.userCountText)).getText().toString());

        // The stub drops the connection for the lookup; the grid still gets its adapter, and the
        // error alert is shown as well.
        server.cutOff("/center/GetUserLogLdap/OMS_SWINE");
        GridView failed = userLogMenu().findViewById(R.id.lvMenu);
        waitFor(() -> failed.getAdapter() != null);
        assertTrue(errorShown());
    }

    /**
     * Opens a sub-menu with the user-log menu first and one other menu, under a "ROOT" menu. Every
     * service URL points at the stub server's "/authen" path, and the org-control list is empty.
     */
    private SubMenuActivity userLogMenu() {
        String base = server.baseUrl();
        Menu userLog = new Menu("FDEDMM1300", 0, "User log", "MOD", "1301", "G", base + "/authen");
        Menu other = new Menu("FDEDMM2000", 0, "Swine report", "MOD", "1302", "G", base + "/authen");
        Intent i = new Intent(app(), SubMenuActivity.class).putExtra("user", "u1").putExtra("appCode", "OMS_SWINE")
                .putExtra("ldap", new Ldap("en", "HQ", "LA", "TH", "AD", base + "/authen"))
                .putExtra("root", new Menu("ROOT", 0, "Users", "MOD", "13", "USER", base + "/authen"))
                .putParcelableArrayListExtra("menus", new ArrayList<>(Arrays.asList(userLog, other)))
                .putParcelableArrayListExtra("orgControl", new ArrayList<>());
        return Robolectric.buildActivity(SubMenuActivity.class, i).setup().get();
    }
}
