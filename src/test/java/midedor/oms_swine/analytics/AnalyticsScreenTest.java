package midedor.oms_swine.analytics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import midedor.oms_swine.ScreenTestBase;

import org.robolectric.shadows.ShadowLooper;

/** What the J18–J22 tests share: reply bodies, tab pages, grid taps and screens started after a reply. */
abstract class AnalyticsScreenTest extends ScreenTestBase {

    /** {"name":[row, ...]}; rows are written with ' for ". */
    static String result(String name, String... rows) {
        return ("{'" + name + "':[" + String.join(",", rows) + "]}").replace('\'', '"');
    }


    /** The root view of tab page i, or null until the pager has built it. */
    static View page(ViewPager pager, int i) {
        return pager.getAdapter() == null ? null : ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    static ListView list(ViewPager pager, int i, int listId) {
        return page(pager, i).findViewById(listId);
    }

    /** Taps a grid cell or list row without waiting for what it starts. */
    static void click(AdapterView<?> view, int position) {
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** The next screen the activity starts, waiting for the reply that starts it. */
    Intent started(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
