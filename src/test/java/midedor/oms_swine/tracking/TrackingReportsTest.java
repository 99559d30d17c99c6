/*
 * Checks three report screens against canned JSON replies from the test server. The first is a
 * truck list with its per-house catch timeline. The second is a defect list with its trip detail
 * and speed samples. The third sets stock plus production against orders, grouped by product
 * group. Each screen starts with the extras fromPlan builds; helpers wrap fixture rows in each
 * service's result key and turn local clock times into the server's date forms. Tests read back
 * card texts, icons, alert messages and the paths the screens requested.
 */
package midedor.oms_swine.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.TimeZone;

import midedor.oms_swine.R;
import midedor.oms_swine.ScreenTestBase;
import midedor.oms_swine.activity.*;
import midedor.oms_swine.model.ChickCause;
import midedor.oms_swine.model.Livestock;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Livestock truck tracking (J32), live-bird defect notification (J33), production estimate vs order (J36). */
public class TrackingReportsTest extends ScreenTestBase {

    /**
     * Served for every token request the tracking screens post with client_credentials.
     */
    static final String TOKEN = "{\"token_type\":\"Bearer\",\"access_token\":\"A1\",\"expires_in\":3600}";

    @Test
    public void j32_livestockTruckTracking() throws Exception {
        // Two trucks for the day, but the delivery-status reply names only CAR1, so only one card
        // is shown.
        reply("/org1/FDEDMM400001Main/org1/20190115", "FDEDMM400001MainResult",
                truck("CAR1", "H1", "2019-01-15T10:00:00"), truck("CAR2", "H2", "2019-01-15T11:00:00"));
        server.reply("/logistic/token", TOKEN);
        server.reply("/logistic/GetDeliveryStatus/REF1/20190115",
                "{\"DataList\":[{\"licensePlate\":\"CAR1\",\"currentLatitude\":\"13.70\",\"currentLongitude\":\"100.50\"}]}");
        // The destination coordinates go in as extras and are passed on to the detail screen when
        // a card is tapped.
        FDEDMM40001Activity a1 = start(FDEDMM40001Activity.class, fromPlan(FDEDMM40001Activity.class, "FDEDMM4000")
                .putExtra("desLatitude", "13.80").putExtra("desLongitude", "100.60"));
        LinearLayout cards = cards(a1);
        assertEquals(1, cards.getChildCount());                 // CAR2 has no delivery status
        View card = cards.getChildAt(0);
        assertEquals("Car license : CAR1", text(card, R.id.txt01));
        assertEquals("House H1", text(card, R.id.txt04));
        assertEquals("10:00", text(card, R.id.txt05));
        assertTrue(server.requests().stream().anyMatch(r -> r.path().equals("/logistic/token") && r.body().contains("client_credentials")));

        card.performClick();
        Intent next = shadowOf(a1).getNextStartedActivity();
        assertEquals(FDEDMM40002Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("13.80", next.getStringExtra("desLatitude"));
        // The tapped truck travels as a Livestock parcel that keeps its delivery status, including
        // the latitude from the logistic reply.
        assertEquals("13.70", next.<Livestock>getParcelableExtra("objLivestock").getDeliveryStatus().getCurrentLatitude());

        // the ledger service, its token, the truck's houses (earliest catch first), departure time from the ledger
        server.reply("/center/GetApplicationService/org1/LIVESTOCK_BLOCKCHAIN",
                "{\"GetApplicationServiceResult\":[{\"UrlName\":\"" + server.baseUrl() + "/chain\"}]}");
        // The ledger's users call gives token T1; the allowdocuments path then carries allow
        // number A1 and the day in dashed form.
        server.reply("/chain/users", "{\"success\":true,\"token\":\"T1\"}");
        // Rows arrive H2 first, but H1 starts catching at 07:30, before H2's 08:00, so H1 is the
        // first house row.
        reply("/org1/FDEDMM400002Detail/org1/20190115/CAR1/1", "FDEDMM400002DetailResult",
                detail("H2", "08:00", "08:30", "00:00"), detail("H1", "07:30", "08:00", "00:00"));
        // The departure is sent in UTC; the screen has to show it back in local time, 08:45.
        server.reply("/chain/allowdocuments/org1/2019-01-15/A1", "[{\"podInfor\":{\"farmDepartureDateTime\":\"" + utc("08:45") + "\"}}]");
        FDEDMM40002Activity a2 = start(FDEDMM40002Activity.class, next);
        LinearLayout rows = cards(a2);
        assertEquals(4, rows.getChildCount());                   // header, a row per house, footer
        // Plan times step back from the 10:00 factory-in through the standard minutes in detail():
        // minus 30 gives 09:30, minus 60 gives 08:30, minus 10 and 10 gives 08:10, minus 40 gives
        // 07:30 and minus 20 gives 07:10.
        assertEquals("07:10", text(rows.getChildAt(0), R.id.txt06));   // planned farm arrival
        assertEquals("(00:10)", text(rows.getChildAt(0), R.id.txt08)); // arrived 07:20
        assertEquals("Start catching House H1", text(rows.getChildAt(1), R.id.txt01));
        // A late step shows its delay in brackets, while an on-plan step shows 00:00, as
        // trackingRules checks.
        assertEquals("(00:30)", text(rows.getChildAt(2), R.id.txt11)); // H2 started 08:00, plan 07:30
        // The footer pairs the planned departure with the ledger's actual departure.
        assertEquals("08:30", text(rows.getChildAt(3), R.id.txt15));
        assertEquals("08:45", text(rows.getChildAt(3), R.id.txt16));
    }

    @Test
    public void j33_liveBirdDefectNotification() throws Exception {
        // One defect row: 6 defects among 120 received.
        reply("/org1/FDOMSNOTI003Main/org1/20190115", "FDOMSNOTI003MainResult", defect());
        FDOMSNOTI0301Activity a1 = start(FDOMSNOTI0301Activity.class, fromPlan(FDOMSNOTI0301Activity.class, "FDOMSNOTI003"));
        ListView lv = rows(a1, R.id.lv_no_ti_0301);
        // With a row present the empty view stays hidden.
        assertEquals(View.GONE, a1.findViewById(R.id.empty).getVisibility());
        assertEquals("5%", cellText(lv, 0, R.id.txt04));        // 6 of 120 birds
        Intent next = tap(a1, lv, 0);
        assertEquals(FDOMSNOTI0302Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("A1", next.<ChickCause>getParcelableExtra("objChickCause").getAllowNo());

        // The farm-out time 08:30 and factory-in time 10:00 become the bounds of the GPS query
        // path below, written with dotted hours.
        reply("/org1/FDOMSNOTI003/org1/20190115/A1", "FDOMSNOTI003Result", defect().put("CrpCode", "C1")
                .put("CrpDate", d("00:00")).put("CrpFarmOutTime", d("08:30")).put("DateTimeFacIn", "2019-01-15T10:00:00")
                .put("TeamCatchCode", "T1").put("TeamCatchNameEng", "Team A").put("TeamCatchNameLoc", "Team loc"));
        server.reply("/logistic/token", TOKEN);
        // Three samples, newest first: driving at 60 then 40 km/h with 6 and 4 °C, and between
        // them a stopped one at 90 km/h and 20 °C.
        server.reply("/logistic/GetGPSDataOnDateTime/OMS/CAR1/2019-01-15 08.30/2019-01-15 10.00", new JSONObject()
                .put("DataList", new JSONArray(Arrays.asList(gps("09:10", 1, 60, 6), gps("09:05", 0, 90, 20), gps("09:00", 1, 40, 4)))).toString());
        FDOMSNOTI0302Activity a2 = start(FDOMSNOTI0302Activity.class, next);
        lv = rows(a2, R.id.lv_no_ti_0301);
        assertEquals(6, lv.getAdapter().getCount());
        assertEquals("120 head", cellText(lv, 0, R.id.txt02));
        assertEquals("Team A", cellText(lv, 3, R.id.txt02));
        // Worked: (60 + 40) / 2 = 50, where counting the stopped 90 as well would give about 63.
        assertEquals("50 km/h", cellText(lv, 4, R.id.txt02));   // mean of the driving samples only
        // Temperature is also averaged over the driving samples: (6 + 4) / 2 = 5, where all three
        // would give 10.
        assertEquals("5 °C", cellText(lv, 5, R.id.txt02));

        next = tap(a2, lv, 4);
        // Tapping the speed row marks the next screen with the isSpeeed extra.
        assertTrue(next.getBooleanExtra("isSpeeed", false));
        FDOMSNOTI0303Activity a3 = start(FDOMSNOTI0303Activity.class, next);
        lv = rows(a3, R.id.lv_no_ti_0301);
        // Only the two driving samples are listed; the stopped one at 90 km/h is left out.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("40 km/h", cellText(lv, 0, R.id.txt02));   // oldest first
        assertEquals("60 km/h", cellText(lv, 1, R.id.txt02));
    }

    @Test
    public void j36_productionEstimateVsOrder() throws Exception {
        // P1 and P3 share group B and P2 is in group A; B comes first in the reply, so it heads
        // the list.
        reply("/org1/FDEDMM470001/org1/20190115", "FDEDMM470001Result",
                product("B", "P1", 40, 70, 100), product("A", "P2", 10, 0, 50), product("B", "P3", 10, 10, 0));
        FDEDMM47001Activity a = start(FDEDMM47001Activity.class, fromPlan(FDEDMM47001Activity.class, "FDEDMM4700"));
        ListView groups = rows(a, R.id.lv47001);
        assertEquals(2, groups.getAdapter().getCount());        // by group, in the order first seen
        assertEquals("Group B", cellText(groups, 0, R.id.txt01));
        // Group B sums its products: stock 40 + 10 = 50, production 70 + 10 = 80, order 100 + 0 =
        // 100.
        assertEquals("50", cellText(groups, 0, R.id.txt02));
        assertEquals("80", cellText(groups, 0, R.id.txt03));
        assertEquals("100", cellText(groups, 0, R.id.txt04));

        // Tapping a group starts no screen, so no Intent comes back.
        assertNull(tap(a, groups, 0));                           // the group's products show below
        ListView products = rows(a, R.id.lv47002);
        assertEquals(2, products.getAdapter().getCount());
        assertEquals("P3 name", cellText(products, 1, R.id.txt01));
        assertEquals("10", cellText(products, 0, R.id.txt05)); // 40 + 70 - 100
    }

    @Test
    public void estimateArrowsAndShortfall() throws Exception {
        // surplus as a percent of the order: above 5 up red, 0..5 up green, -5..0 down green, -5 or less down red
        reply("/org1/FDEDMM470001/org1/20190115", "FDEDMM470001Result", product("A", "P1", 60, 50, 100),
                product("B", "P2", 50, 53, 100), product("C", "P3", 50, 47, 100), product("D", "P4", 50, 45, 100));
        // Each order is 100, so the difference is the percent. A: 60 + 50 - 100 = 10, up red. B:
        // 3, up green. C: -3, down green. D: 50 + 45 - 100 = -5, down red, so the boundary itself
        // counts as red.
        FDEDMM47001Activity a = start(FDEDMM47001Activity.class, fromPlan(FDEDMM47001Activity.class, "FDEDMM4700"));
        ListView groups = rows(a, R.id.lv47001);
        int[] arrows = {R.drawable.up_red, R.drawable.up_green, R.drawable.down_green, R.drawable.down_red};
        for (int i = 0; i < arrows.length; i++) {
            // Each row view is built fresh through the adapter, so no layout pass is needed; the
            // shadow reports which drawable resource the arrow was created from.
            ImageView arrow = groups.getAdapter().getView(i, null, groups).findViewById(R.id.iconArrow);
            assertEquals("group " + i, arrows[i], shadowOf(arrow.getDrawable()).getCreatedFromResId());
        }
        // Group D's single product shows its -5 difference in red.
        tap(a, groups, 3);
        ListView products = rows(a, R.id.lv47002);
        TextView diff = products.getAdapter().getView(0, null, products).findViewById(R.id.txt05);
        assertEquals("-5", diff.getText().toString());
        assertEquals(a.getColor(R.color.red), diff.getCurrentTextColor());
    }

    @Test
    public void trackingRules() throws Exception {
        // a truck is listed only with a delivery status; green while its planned arrival is ahead
        reply("/org1/FDEDMM400001Main/org1/20190115", "FDEDMM400001MainResult",
                truck("CAR1", "H1", "2099-01-15T10:00:00"), truck("CAR3", "H3", "2019-01-15T10:00:00"));
        server.reply("/logistic/token", TOKEN);
        // CAR3's latitude is the text null, yet it still counts as a delivery status, so both
        // trucks get cards.
        server.reply("/logistic/GetDeliveryStatus/REF1/20190115", "{\"DataList\":[{\"licensePlate\":\"CAR1\",\"currentLatitude\":\"13.70\","
                + "\"currentLongitude\":\"100.50\"},{\"licensePlate\":\"CAR3\",\"currentLatitude\":\"null\"}]}");
        FDEDMM40001Activity a1 = start(FDEDMM40001Activity.class, fromPlan(FDEDMM40001Activity.class, "FDEDMM4000"));
        LinearLayout cards = cards(a1);
        // cards() waits only for the first card, so the second is waited for here.
        waitFor(() -> cards.getChildCount() == 2);
        // CAR1's factory-in lies far ahead, so its truck is green; CAR3's has passed, so its truck
        // is red.
        assertEquals(R.drawable.truck_g, icon(cards.getChildAt(0), R.id.imageTruck));
        assertEquals(R.drawable.truck_r, icon(cards.getChildAt(1), R.id.imageTruck));

        // one house: a single card; plan times worked back from factory-in; a late step in brackets
        cards.getChildAt(0).performClick();
        Intent next = shadowOf(a1).getNextStartedActivity();
        // One house: catching starts at 07:30, ends at 08:20 and the truck leaves the farm at
        // 08:30.
        reply("/org1/FDEDMM400002Detail/org1/20190115/CAR1/1", "FDEDMM400002DetailResult", detail("H1", "07:30", "08:20", "08:30"));
        FDEDMM40002Activity a2 = start(FDEDMM40002Activity.class, next);
        View card = cards(a2).getChildAt(0);
        // CAR1 has coordinates in its delivery status, so the known-position text is shown.
        assertEquals(app().getString(R.string.track_01), text(card, R.id.txt02));   // live position known
        // Plan times as in detail(). The end at 08:20 against the planned 08:10 is 10 minutes
        // late, while the on-plan start and farm-out show 00:00.
        assertEquals("09:30", text(card, R.id.txt05));
        assertEquals("07:10", text(card, R.id.txt06));
        assertEquals("00:00", text(card, R.id.txt11));         // started catching on plan
        assertEquals("08:10", text(card, R.id.txt12));
        assertEquals("(00:10)", text(card, R.id.txt14));       // ended 08:20
        assertEquals("08:30", text(card, R.id.txt15));
        assertEquals("00:00", text(card, R.id.txt17));
    }

    @Test
    public void truckDetailFailuresShowTheError() throws Exception {
        reply("/org1/FDEDMM400001Main/org1/20190115", "FDEDMM400001MainResult", truck("CAR1", "H1", "2019-01-15T10:00:00"));
        server.reply("/logistic/token", TOKEN);
        server.reply("/logistic/GetDeliveryStatus/REF1/20190115",
                "{\"DataList\":[{\"licensePlate\":\"CAR1\",\"currentLatitude\":\"13.70\",\"currentLongitude\":\"100.50\"}]}");
        FDEDMM40001Activity a1 = start(FDEDMM40001Activity.class, fromPlan(FDEDMM40001Activity.class, "FDEDMM4000"));
        cards(a1).getChildAt(0).performClick();
        // The same Intent is reused for both failure cases below.
        Intent next = shadowOf(a1).getNextStartedActivity();

        // a house not yet given a planned factory-in time
        reply("/org1/FDEDMM400002Detail/org1/20190115/CAR1/1", "FDEDMM400002DetailResult",
                detail("H1", "07:30", "08:20", "08:30").put("PlanDateTimeFacIn", JSONObject.NULL));
        start(FDEDMM40002Activity.class, next);
        // With no planned factory-in the screen reports error1.
        assertEquals(app().getString(R.string.error1), alertMessage());

        // the central service cannot be reached
        ShadowAlertDialog.reset();
        // The earlier dialog is cleared first, so the next check reads a new one; stopping the
        // server makes every later request fail.
        server.stop();
        start(FDEDMM40002Activity.class, next);
        assertEquals(app().getString(R.string.error1), alertMessage());
    }

    @Test
    public void dayWithoutTrucksShowsEmpty() throws Exception {
        // the plant's service has no rows for the day (the stand-in's default)
        FDEDMM40001Activity a = start(FDEDMM40001Activity.class, fromPlan(FDEDMM40001Activity.class, "FDEDMM4000"));
        // No reply is set for the day, so the plant's service returns no rows and the screen shows
        // its no-data state.
        noData(a);
        // With no trucks, neither the logistic token call nor the delivery-status call is made.
        assertFalse(server.requests().stream().anyMatch(r -> r.path().startsWith("/logistic")));
    }

    /** A day without rows: the defect notification (J33) and the estimate (J36) say so. */
    @Test
    public void dayWithoutRowsSaysNoData() throws Exception {
        noData(start(FDOMSNOTI0301Activity.class, fromPlan(FDOMSNOTI0301Activity.class, "FDOMSNOTI003")));
        noData(start(FDEDMM47001Activity.class, fromPlan(FDEDMM47001Activity.class, "FDEDMM4700")));
    }


    /** The extras PlanActivity gives (the logistic ones come from GetApplicationService). */
    Intent fromPlan(Class<?> screen, String menu) {
        // Every screen gets org1, a program built from the menu code and the start day; the
        // estimate screen FDEDMM4700 gets nothing more.
        Intent i = new Intent(app(), screen).putExtra("org", org("org1")).putExtra("program", program(menu, ""))
                .putExtra("startDate", "20190115");
        // The tracking and defect screens also get the logistic base URL and REF1, which appears
        // in the GetDeliveryStatus path.
        return menu.equals("FDEDMM4700") ? i : i.putExtra("logisticUrl", server.baseUrl() + "/logistic").putExtra("refOrg", "REF1");
    }

    LinearLayout cards(Activity a) throws InterruptedException {
        // Truck cards and detail rows both go into track_view.
        LinearLayout cards = a.findViewById(R.id.track_view);
        // Waits only for the first child; tests that need more children wait again.
        waitFor(() -> cards.getChildCount() > 0);
        return cards;
    }

    void reply(String path, String key, JSONObject... rows) throws Exception {
        // Rows are wrapped in an object under the service's result key, such as
        // FDEDMM400001MainResult.
        server.reply(path, new JSONObject().put(key, new JSONArray(Arrays.asList(rows))).toString());
    }

    /** Server date of a local time on 2019-01-15. */
    static String d(String time) throws Exception {
        // The milliseconds come from local(), in the JVM's default zone; the +0700 suffix is
        // appended as plain text.
        return "/Date(" + local(time) + "+0700)/";
    }

    static long local(String time) throws Exception {
        // SimpleDateFormat is given no zone here, so the time is parsed in the default one.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2019-01-15 " + time).getTime();
    }

    /** Ledger time (UTC) of a local time on 2019-01-15. */
    static String utc(String time) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // Formatting in UTC turns the local instant into the ledger's Z form; the screen must
        // convert it back to show local clock time.
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(local(time));
    }

    static JSONObject truck(String car, String house, String facIn) throws Exception {
        // Queue and line are both 1, which matches the trailing 1 in the detail service path.
        return new JSONObject().put("AllowDate", d("00:00")).put("AllowNo", "A1").put("OrgCode", "org1").put("CarLicense", car)
                .put("CarQueue", "1").put("FarmCode", "F1").put("FarmEngName", "Farm 1").put("FarmLocName", "Farm loc")
                .put("HouseCode", house).put("HouseEngName", "House " + house).put("HouseLocName", "loc " + house)
                .put("LineNo", "1").put("PlanDateTimeFacIn", facIn).put("QueueTime", "10:00");
    }

    /** A house of CAR1 due at the plant at 10:00; standard minutes give plan times 07:10 arrive, 07:30 start, 08:10 end, 08:30 leave, 09:30. */
    static JSONObject detail(String house, String start, String end, String out) throws Exception {
        // Farm entry is 07:20 for every house, 10 minutes after the planned 07:10 arrival, which
        // gives the (00:10) in the header row.
        return truck("CAR1", house, "2019-01-15T10:00:00").put("CrpFarmEntryTime", d("07:20")).put("CrpFarmStartCatchTime", d(start))
                .put("CrpFarmEndCatchTime", d(end)).put("CrpFarmOutTime", d(out)).put("StdArriveFacTime", 30).put("StdTransportTime", 60)
                .put("StdDocumentTime", 10).put("StdDepartHouse", 10).put("StdCatchTime", 40).put("StdCtartCatch", 20);
    }

    static JSONObject defect() throws Exception {
        // 6 defects among 120 received gives the 5% rate the list shows.
        return new JSONObject().put("AllowDate", d("00:00")).put("AllowNo", "A1").put("OrgCode", "org1").put("CarLicense", "CAR1")
                .put("HouseCode", "H1").put("HouseEngName", "House 1").put("HouseLocName", "loc 1").put("CauseCode", "C1")
                .put("CauseNameEng", "Dead on arrival").put("CauseNameLoc", "cause loc").put("DefectQty", 6).put("ReceiptQty", 120);
    }

    static JSONObject gps(String time, int driving, int speed, int temp) throws Exception {
        // DRIVING_STATUS 1 means driving; any other value is labelled stopped.
        return new JSONObject().put("GPS_LAST_DATE", d(time)).put("DRIVING_STATUS", driving)
                .put("DRIVING_STATUS_DESC", driving == 1 ? "driving" : "stopped").put("SPEED", speed).put("TEMP", temp);
    }

    static JSONObject product(String group, String code, double stock, double production, double order) throws Exception {
        // Weights are doubles, but the screens show them without decimals, as 50 and -5.
        return new JSONObject().put("PG2", group).put("PG2Name", "Group " + group).put("ProductCode", code)
                .put("ProductName", code + " name").put("OrderWgh", order).put("ProductionWgh", production)
                .put("StockWgh", stock).put("StockDocDate", d("00:00"));
    }


    static String cellText(ListView lv, int pos, int id) {
        // getView with no recycled view builds a fresh row, so positions can be read without
        // laying out the list.
        return text(lv.getAdapter().getView(pos, null, lv), id);
    }

    static int icon(View v, int id) {
        // Robolectric's shadow gives the resource id the drawable was loaded from, for comparison
        // with R.drawable ids.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
