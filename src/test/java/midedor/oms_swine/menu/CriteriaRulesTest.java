/*
 * Exercises the criteria screens under Robolectric. Each test builds a screen with a user, a
 * program and a single-plant list, answers its date pickers through pick, presses View and reads
 * the Intent of the report it starts. The tests check three rules: the start and end dates bound
 * each other, monthly sale criteria widen to whole months, and the cost screen opens its report
 * only when the usage-log service answers true.
 */
package midedor.oms_swine.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import midedor.oms_swine.R;
import midedor.oms_swine.ScreenTestBase;
import midedor.oms_swine.activity.CostActivity;
import midedor.oms_swine.activity.FDEDMM02001Activity;
import midedor.oms_swine.activity.FDEDMM05001Activity;
import midedor.oms_swine.activity.FDEDMM52001Activity;
import midedor.oms_swine.activity.SaleActivity;
import midedor.oms_swine.activity.SwineActivity;
import midedor.oms_swine.custom.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Rules of the criteria screens: date order, monthly snapping, the usage log's answer. */
public class CriteriaRulesTest extends ScreenTestBase {

    <T extends Activity> T criteria(Class<T> screen, String code) {
        // setup runs the full create, start and resume lifecycle, so the screen's views and
        // listeners exist when this returns.
        Intent i = new Intent(app(), screen).putExtra("user", "u1").putExtra("program", program(code, "G"))
                .putParcelableArrayListExtra("orgList", new ArrayList<>(Arrays.asList(org("org1"))));
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /** Taps a date field and answers its picker with the given day (month 0-based). */
    static DatePickerDialog pick(Activity a, int field, int year, int month, int day) {
        a.findViewById(field).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // month is 0-based as in Calendar, so 2 is the third month.
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the picker's listener posted to the main thread before the test reads the
        // fields.
        ShadowLooper.idleMainLooper();
        return d;
    }

    Intent view(Activity a) throws InterruptedException {
        a.findViewById(R.id.btnView).performClick();
        // The report starts only after the screen's usage-log request returns, so the test polls
        // for it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void dateRangeIsKeptInOrder() throws Exception {
        SwineActivity a = criteria(SwineActivity.class, "FDEDMM0200");
        SimpleDateFormat ymd = new SimpleDateFormat("yyyyMMdd");
        pick(a, R.id.editStartDate, 2020, 2, 10);
        // each picker is bounded by the other date
        DatePickerDialog end = pick(a, R.id.editEndDate, 2020, 2, 20);
        // The end picker cannot go before the chosen start day.
        assertEquals("20200310", ymd.format(end.getDatePicker().getMinDate()));
        // The start picker is opened again only to read its upper bound, which is the chosen end
        // day, then dismissed without a choice.
        a.findViewById(R.id.editStartDate).performClick();
        DatePickerDialog start = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals("20200320", ymd.format(start.getDatePicker().getMaxDate()));
        start.dismiss();

        Intent report = view(a);
        assertEquals(FDEDMM02001Activity.class.getName(), report.getComponent().getClassName());
        assertEquals("20200310", report.getStringExtra("startDate"));
        assertEquals("20200320", report.getStringExtra("endDate"));
    }

    @Test
    public void monthlySaleSnapsToWholeMonths() throws Exception {
        SaleActivity a = criteria(SaleActivity.class, "FDEDMM0500");
        TabLayout tabs = a.findViewById(R.id.tabs);
        // Tab index 1 switches the sale criteria to whole months, and both fields reset to the
        // current month in the English month format.
        tabs.getTabAt(1).select();
        Calendar now = Calendar.getInstance();
        String month = Helper.getMonthFormat("en").format(now.getTime());
        assertEquals(month, ((TextView) a.findViewById(R.id.editStartDate)).getText().toString());
        assertEquals(month, ((TextView) a.findViewById(R.id.editEndDate)).getText().toString());

        // A start picked mid-month and an end picked earlier in the same month still give the
        // first and last day of that month; the end is 29 because that year is a leap year.
        pick(a, R.id.editStartDate, 2024, 1, 15);
        pick(a, R.id.editEndDate, 2024, 1, 10);
        Intent report = view(a);
        assertEquals(FDEDMM05001Activity.class.getName(), report.getComponent().getClassName());
        assertEquals("20240201", report.getStringExtra("startDate"));
        assertEquals("20240229", report.getStringExtra("endDate"));
        // type M marks the monthly mode for the report.
        assertEquals("M", report.getStringExtra("type"));
    }

    @Test
    public void usageLogFalseOpensNothingAndTrueOpensTheCostMonth() throws Exception {
        // A false answer from the usage log must block the report.
        server.reply("/authen/SaveOMSLogUser", "{\"SaveOMSLogUserResult\":false}");
        CostActivity a = criteria(CostActivity.class, "FDEDMM5200");
        a.findViewById(R.id.btnView).performClick();
        waitFor(() -> server.requests().size() == 1);
        // The short sleep and looper idle let the reply's handling finish before the check that
        // nothing started.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(a).getNextStartedActivity());

        server.reply("/authen/SaveOMSLogUser", "{\"SaveOMSLogUserResult\":true}");
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        pick(a, R.id.editDate, 2019, 0, 15);
        Intent report = view(a);
        assertEquals(FDEDMM52001Activity.class.getName(), report.getComponent().getClassName());
        assertEquals("201901", report.getStringExtra("startDate"));
        assertEquals("GL", report.getStringExtra("orgType"));
    }
}
