/*
 * Drives the profile tab end to end. It fills the shared holders with plants and My Day settings,
 * opens the plant-order and menu-setting screens from the profile list through parceled Intents,
 * and reorders and switches rows the way the touch helper and switches would. It then checks the
 * JSON each save posts under /authen and how the My Day tab redraws from the result. The helpers
 * need a RecyclerView they can lay out, and a screen that finishes once it has saved.
 */
package midedor.oms_swine.tabs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.stream.Collectors;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.MenuTabBarActivity;
import midedor.oms_swine.activity.Profile02Activity;
import midedor.oms_swine.activity.Profile03Activity;
import midedor.oms_swine.adapter.Profile03Adapter;
import midedor.oms_swine.dataHolder.OrgHolder;
import midedor.oms_swine.helper.ItemTouchHelperAdapter;
import midedor.oms_swine.model.Org;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProfileTest extends TabsTestBase {

    /**
     * SLAUGHTER is a third program code next to the two shared with MyDayTest; c10 starts it
     * switched off, so switching it on shows in the saved Status.
     */
    static final String RECEIVE = MyDayTest.RECEIVE, CUTTING = MyDayTest.CUTTING, SLAUGHTER = "FDEDMM0200";

    /** Saves the screen and returns what it posted to the service. */
    String save(Activity screen, String service) throws InterruptedException {
        screen.findViewById(R.id.btnSave).performClick();
        // The screen finishes only after saving, so the request list is read after that.
        waitFor(screen::isFinishing);
        // The first matching request is used; if the screen posted none, get() throws
        // NoSuchElementException and the test fails here.
        return server.requests().stream().filter(r -> r.path().equals("/authen/" + service)).findFirst().get().body();
    }

    /** Drags a row from one place to another: the touch helper moves it one row at a time. */
    static void drag(RecyclerView rv, int from, int to) {
        // Steps one place per call toward the target: from 2 to 0 calls onItemMove(2, 1) then
        // onItemMove(1, 0). Equal from and to make no call.
        for (int i = from; i != to; i += Integer.signum(to - from))
            ((ItemTouchHelperAdapter) rv.getAdapter()).onItemMove(i, i + Integer.signum(to - from));
    }

    static void switchRow(RecyclerView rv, int position) {
        // Without a measure and layout pass no view holders are bound, and
        // findViewHolderForAdapterPosition returns null; the tall fixed size gives the rows of
        // these short lists room to be laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        ((Profile03Adapter.ItemViewHolder) rv.findViewHolderForAdapterPosition(position)).aSwitch.performClick();
    }

    static String card(ViewGroup cards, int i) {
        // The first visible text of the card, compared against program names such as Receive.
        return texts(cards.getChildAt(i)).get(0);
    }

    @Test
    public void c9ReorderedPlantsAreSavedAndLeadTheMyDayTabs() throws Exception {
        // Three plants of one group, p1 to p3 in seq order; row 0 of the profile list opens the
        // plant-order screen.
        MenuTabBarActivity a = startTabs("OMS_SWINE", list(plant("p1", 1, "s1", "G1"), plant("p2", 2, "s2", "G1"),
                plant("p3", 3, "s3", "G1")), list(), list(program(RECEIVE, "PIG")), list());
        tab(a, R.id.action_profile);
        // The Intent goes through a parcel, so the order screen works on copies of the plants, as
        // after a real start.
        Intent next = parceled(tap(a, a.findViewById(R.id.lv_profile01), 0));
        assertEquals(Profile02Activity.class.getName(), next.getComponent().getClassName());
        Profile02Activity plants = Robolectric.buildActivity(Profile02Activity.class, next).setup().get();
        // Moving row 2 to 0 turns p1 p2 p3 into p3 p1 p2; the posted Seq values are renumbered
        // from 1 in that order.
        drag(plants.findViewById(R.id.view), 2, 0);

        assertEquals("{\"listUserOrgFirstPage\":[{\"ApplicationCode\":\"OMS_SWINE\",\"PlantCode\":\"p3\",\"UserId\":\"u1\",\"Seq\":\"1\"},"
                        + "{\"ApplicationCode\":\"OMS_SWINE\",\"PlantCode\":\"p1\",\"UserId\":\"u1\",\"Seq\":\"2\"},"
                        + "{\"ApplicationCode\":\"OMS_SWINE\",\"PlantCode\":\"p2\",\"UserId\":\"u1\",\"Seq\":\"3\"}]}",
                save(plants, "SaveUserOrgFirstPage"));
        // After the save the shared holder keeps the new order, and a fresh tap on the profile
        // list passes that order in its orgList extra.
        assertEquals("p3 p1 p2", OrgHolder.getInstance().getOrgs().stream().map(Org::getOrgCode).collect(Collectors.joining(" ")));
        Intent again = parceled(tap(a, a.findViewById(R.id.lv_profile01), 0));
        assertEquals("p3 p1 p2", again.<Org>getParcelableArrayListExtra("orgList").stream().map(Org::getOrgCode).collect(Collectors.joining(" ")));
        tab(a, R.id.action_myday);
        ViewPager vp = a.findViewById(R.id.viewpager);
        // Plant titles in the pager start at position 1, so p3 now leads and p2, last, sits at
        // position 3.
        assertEquals("p3 plant", vp.getAdapter().getPageTitle(1));
        assertEquals("p2 plant", vp.getAdapter().getPageTitle(3));
    }

    @Test
    public void c10MyDayCardsFollowTheSavedMenuSettingsForAllPlantsAndForOneDay() throws Exception {
        // RECEIVE appears twice here (Seq 1 ON and Seq 4 OFF), yet the screen shows three rows,
        // one per program.
        server.reply("/authen/GetAllOMSFirstPage/OMS_SWINE/u1", MyDayTest.rows("GetAllOMSFirstPage",
                "{\"ProgramCode\":\"" + RECEIVE + "\",\"DescEng\":\"Receive\",\"DescLoc\":\"r\",\"Seq\":1,\"Status\":\"ON\"}",
                "{\"ProgramCode\":\"" + CUTTING + "\",\"DescEng\":\"Cutting\",\"DescLoc\":\"c\",\"Seq\":2,\"Status\":\"ON\"}",
                "{\"ProgramCode\":\"" + SLAUGHTER + "\",\"DescEng\":\"Slaughter\",\"DescLoc\":\"s\",\"Seq\":3,\"Status\":\"OFF\"}",
                "{\"ProgramCode\":\"" + RECEIVE + "\",\"DescEng\":\"Receive\",\"DescLoc\":\"r\",\"Seq\":4,\"Status\":\"OFF\"}"));
        // The plant's report service under s1 answers with one row for each of the three programs.
        server.reply("/s1/GetMyDaySwine/p1", MyDayTest.rows("GetMyDaySwine", MyDayTest.receive("p1", 31, 1, 1, 1),
                MyDayTest.row(CUTTING, "p1", 31, "\"IssStockQty\":1,\"IssStockWgh\":600,\"RecStockQty\":1,\"RecStockWgh\":450"),
                MyDayTest.row(SLAUGHTER, "p1", 31, "\"ChillQty\":1,\"ChillWgh\":1,\"SwineQty\":1,\"SwineWgh\":1,\"StockQty\":1,\"StockWgh\":1")));
        // p1 starts with receive and cutting on and slaughter off for TODAY.
        MenuTabBarActivity a = startTabs("OMS_SWINE", list(plant("p1", 1, "s1", "G1")),
                list(myDay("p1", RECEIVE, "TODAY", "ON", 1), myDay("p1", CUTTING, "TODAY", "ON", 2), myDay("p1", SLAUGHTER, "TODAY", "OFF", 3)),
                list(program(RECEIVE, "PIG"), program(CUTTING, "PIG"), program(SLAUGHTER, "PIG")), list());

        // All plants: the list comes once per program; slaughter is switched on and moved up
        // (the touch helper moves a dragged row one place at a time), cutting switched off.
        tab(a, R.id.action_profile);
        Profile03Activity all = Robolectric.buildActivity(Profile03Activity.class,
                parceled(tap(a, a.findViewById(R.id.lv_profile01), 1))).setup().get();
        RecyclerView rv = all.findViewById(R.id.view);
        // The adapter is set only once the menu list has arrived from the server, so the row count
        // is read after that.
        waitFor(() -> rv.getAdapter() != null);
        assertEquals(3, rv.getAdapter().getItemCount());
        // Trace: receive, cutting, slaughter(off). Switching row 2 turns slaughter on, and the
        // drag gives slaughter, receive, cutting. Switching row 2 again turns cutting off, which
        // matches the Status and Seq order in the posted body.
        switchRow(rv, 2);
        drag(rv, 2, 0);
        switchRow(rv, 2);
        assertEquals("{\"ListOrgCode\":[\"p1\"],\"listUserFirstPage\":["
                        + "{\"ProgramCode\":\"" + SLAUGHTER + "\",\"UserId\":\"u1\",\"Status\":\"ON\",\"Seq\":\"1\"},"
                        + "{\"ProgramCode\":\"" + RECEIVE + "\",\"UserId\":\"u1\",\"Status\":\"ON\",\"Seq\":\"2\"},"
                        + "{\"ProgramCode\":\"" + CUTTING + "\",\"UserId\":\"u1\",\"Status\":\"OFF\",\"Seq\":\"3\"}]}",
                save(all, "SaveAllUserFirstPage"));
        tab(a, R.id.action_myday);
        // The title card is child 0 and each switched-on program adds one card after it, so with
        // cutting off there are three children.
        ViewGroup cards = page(a, 0, R.id.program_view);
        assertEquals(3, cards.getChildCount());
        assertEquals("Slaughter Receive", card(cards, 1) + " " + card(cards, 2));

        // One plant and day, from the title's edit button: receive moved up, slaughter off.
        cards.getChildAt(0).findViewById(R.id.btnEdit).performClick();
        // The edit button on the title card starts the single-plant screen with the TODAY type,
        // and its saved rows carry PlantCode and PageType.
        Intent next = parceled(shadowOf(a).getNextStartedActivity());
        assertEquals("TODAY", next.getStringExtra("type"));
        Profile03Activity day = Robolectric.buildActivity(Profile03Activity.class, next).setup().get();
        RecyclerView rv2 = day.findViewById(R.id.view);
        // The day screen opens in the order the all-plants save left: slaughter, receive,
        // cutting(off). Dragging 1 to 0 puts receive first, and switching row 1 turns slaughter
        // off.
        drag(rv2, 1, 0);
        switchRow(rv2, 1);
        assertEquals("{\"listUserFirstPage\":["
                        + "{\"PlantCode\":\"p1\",\"ProgramCode\":\"" + RECEIVE + "\",\"UserId\":\"u1\",\"PageType\":\"TODAY\",\"Status\":\"ON\",\"Seq\":\"1\"},"
                        + "{\"PlantCode\":\"p1\",\"ProgramCode\":\"" + SLAUGHTER + "\",\"UserId\":\"u1\",\"PageType\":\"TODAY\",\"Status\":\"OFF\",\"Seq\":\"2\"},"
                        + "{\"PlantCode\":\"p1\",\"ProgramCode\":\"" + CUTTING + "\",\"UserId\":\"u1\",\"PageType\":\"TODAY\",\"Status\":\"OFF\",\"Seq\":\"3\"}]}",
                save(day, "SaveUserFirstPage"));
        // Pausing and resuming rebuilds the same card view from the saved settings; only the title
        // and receive remain.
        tabs.pause().resume();
        assertEquals(2, cards.getChildCount());
        assertEquals("Receive", card(cards, 1));
    }
}
