/*
 * Drives the real screens in Robolectric one after another, passing each Intent a screen starts to
 * Robolectric.buildActivity for the next, so every screen opens with the extras its predecessor
 * set. It waits either with the inherited waitFor until a condition holds or with settle for a
 * fixed spell. The show and print helpers walk a view tree depth first and print what is visible
 * on it.
 */
package midedor.oms_swine;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.nio.file.Paths;

import midedor.oms_swine.activity.AppActivity;
import midedor.oms_swine.activity.FirstActivity;
import midedor.oms_swine.activity.LoginActivity;
import midedor.oms_swine.activity.MenuTabBarActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (not a test): the OMS stand-in on stubs/oms/data, then the launcher as the host
 * runs it: the tips, Start, sign-in as demo/demo, the application pick. Prints what each screen shows.
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AppStart extends ScreenTestBase {

    @Test
    public void start() throws Exception {
        server.load(Paths.get("stubs/oms/data"));
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        ViewPager pager = first.findViewById(R.id.pager);
        // Turning to each page and idling the looper lets every tip be laid out before the Start
        // button is searched for.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            ShadowLooper.idleMainLooper();
            System.out.println("== FirstActivity: tip " + (i + 1) + " of " + pager.getAdapter().getCount());
        }
        View startButton = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.btnStart);
            if (b.getVisibility() == View.VISIBLE) startButton = b;
        }
        show(first, startButton);
        startButton.performClick();
        // getNextStartedActivity consumes the recorded Intent, which then starts LoginActivity
        // with whatever FirstActivity put in it.
        Intent next = shadowOf(first).getNextStartedActivity();

        // Granted before LoginActivity is built, so a permission check in its setup already finds
        // storage access allowed.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        EditText user = login.findViewById(R.id.user_name);
        // Peeking leaves any started Intent in place; the wait ends once the sign-in screen has
        // either flagged the user field or already moved on.
        waitFor(() -> user.getError() != null || shadowOf(login).peekNextStartedActivity() != null);
        show(login, login.getWindow().getDecorView());
        user.setText("demo");
        ((EditText) login.findViewById(R.id.password)).setText("demo");
        System.out.println("   (types demo / demo, taps " + ((TextView) login.findViewById(R.id.sign_in_button)).getText() + ")");
        login.findViewById(R.id.sign_in_button).performClick();
        next = started(login);

        // AppActivity comes in between only when sign-in sends the user there; otherwise next
        // already names MenuTabBarActivity.
        if (next.getComponent().getClassName().equals(AppActivity.class.getName())) {
            AppActivity apps = Robolectric.buildActivity(AppActivity.class, next).setup().get();
            show(apps, apps.getWindow().getDecorView());
            AdapterView<?> grid = apps.findViewById(R.id.lvMenu);
            System.out.println("   (taps the first application)");
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            next = started(apps);
        }
        MenuTabBarActivity tabs = Robolectric.buildActivity(MenuTabBarActivity.class, next).setup().get();
        settle();
        show(tabs, tabs.getWindow().getDecorView());
        System.out.println("   (taps Menu)");
        ((BottomNavigationView) tabs.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_menu);
        settle();
        show(tabs, tabs.getWindow().getDecorView());
    }

    /** Lets the screen's requests come back and be shown. */
    private void settle() throws InterruptedException {
        // Fifty rounds of 20 ms give replies about one second to arrive; unlike waitFor it checks
        // nothing and never fails.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private Intent started(Activity a) throws InterruptedException {
        // Peek while waiting so nothing is consumed early, then take the Intent so the next call
        // sees only a later start.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private void show(Activity a, View root) {
        System.out.println("== " + a.getClass().getSimpleName());
        print(root);
    }

    private void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Spinner is tested before AdapterView, which it extends; the selected entry is bracketed,
        // so items A and B with B chosen print as "choice: A [B]".
        if (v instanceof Spinner) {
            Spinner s = (Spinner) v;
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < s.getCount(); i++) {
                items.append(i == s.getSelectedItemPosition() ? " [" + s.getItemAtPosition(i) + "]" : " " + s.getItemAtPosition(i));
            }
            System.out.println("   choice:" + items);
        } else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("   row " + (i + 1) + ":");
                print(list.getAdapter().getView(i, null, (ViewGroup) list));
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        } else if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Text wins when present or when there is no hint; an empty field with hint User
            // prints as (User), and an empty view without a hint prints nothing.
            String text = t.getText().length() > 0 || t.getHint() == null ? "" + t.getText() : "(" + t.getHint() + ")";
            if (text.isEmpty()) {
                return;
            }
            // EditText is checked before clickability, so a clickable field still prints as a
            // field; any error is appended after two spaces and an exclamation mark.
            System.out.println("   " + (t instanceof EditText ? "field " : t.isClickable() ? "button " : "") + text
                    + (t.getError() != null ? "  ! " + t.getError() : ""));
        }
    }
}
