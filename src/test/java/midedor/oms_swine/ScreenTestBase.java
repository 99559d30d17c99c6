package midedor.oms_swine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.function.BooleanSupplier;

import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import oms.stub.OmsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the OMS stand-in for each test and points the app's settings at it. Screens are started
 * the way the screen before them starts them; okhttp answers on its own threads, so tests wait for
 * the main looper to show the result.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    protected OmsServer server;

    @Before
    public void startServer() throws Exception {
        server = new OmsServer(0);
        server.start();
        System.setProperty("oms.urlCenter", server.baseUrl() + "/center");
        System.setProperty("oms.lgUrlToken", server.baseUrl() + "/logistic/token");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** A plant whose report service is the stand-in under "/" + code. */
    protected Org org(String code) {
        return new Org(code, code + " plant", code + " plant loc", code + " plant", code, code, code,
                server.baseUrl() + "/" + code, 1);
    }

    /** A program of the menu, with the sign-in service on the stand-in. */
    protected Menu program(String code, String subPath) {
        return new Menu(code, 0, code + " name", "MOD", "SUB", subPath, server.baseUrl() + "/authen");
    }

    protected void signedInAs(String user) {
        app().getSharedPreferences("userId", Context.MODE_PRIVATE).edit().putString("user", user).commit();
    }

    /** Waits until the list has rows. */
    protected ListView rows(Activity activity, int listId) throws InterruptedException {
        ListView list = activity.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Taps a list row and returns the Intent of the screen it starts. */
    protected Intent tap(Activity activity, ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the alert shown after the progress dialog and returns its message. */
    protected String alertMessage() throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Pulls the list down as a user does and waits until the indicator stops. */
    protected void refreshed(Activity a, Runnable refresh) throws InterruptedException {
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeContainer);
        swipe.setRefreshing(true);
        refresh.run();
        waitFor(() -> !swipe.isRefreshing());
    }

    /** A wait dialog is still showing. */
    protected static boolean spinnerShown() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    /** The error1 alert is showing. */
    protected boolean errorShown() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog)
                && d.isShowing() && app().getString(R.string.error1).equals(shadowOf((AlertDialog) d).getMessage().toString()));
    }

    /** Waits until the screen shows its empty view, which must read "No data found." */
    protected void noData(View root) throws InterruptedException {
        View empty = root.findViewById(R.id.empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(app().getString(R.string.error5), text(root, R.id.empty));
    }

    protected void noData(Activity a) throws InterruptedException {
        noData(a.getWindow().getDecorView());
    }

    /** Starts the screen an Intent names, after checking it is the one expected. */
    protected static <A extends Activity> A start(Class<A> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** One reply row: key, value, key, value... */
    protected static Object[] r(Object... kv) {
        return kv;
    }
}
