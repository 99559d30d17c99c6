/*
 * Checks that a screenshot taken while a report activity is open is logged exactly once. A fake
 * MediaStore images provider answers each image query with a file path chosen by the image id. The
 * test fires change notifications for a camera photo and for a screenshot. It then counts the
 * screenshot-log requests the stub server received and checks the user, plant and program code in
 * the single logged entry.
 */
package midedor.oms_swine.menu;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.List;
import java.util.stream.Collectors;

import midedor.oms_swine.ScreenTestBase;
import midedor.oms_swine.activity.FDEDMM01001Activity;
import oms.stub.OmsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** C12: a screenshot taken while a report is shown is logged once. */
public class ScreenshotLogTest extends ScreenTestBase {

    /** MediaStore images: id 1 is a camera photo, any other id a screenshot. */
    public static class Images extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the projection, selection and sort, and returns a one-row cursor holding only
         * the DATA column; for a Uri ending in "2" the row is
         * "/sdcard/Pictures/Screenshots/Screenshot_2.png", while id "1" gives the camera-folder
         * path.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{uri.getLastPathSegment().equals("1") ? "/sdcard/DCIM/Camera/IMG_1.jpg"
                    : "/sdcard/Pictures/Screenshots/Screenshot_" + uri.getLastPathSegment() + ".png"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void c12_aScreenshotOfAReportIsLoggedOnce() throws Exception {
        signedInAs("u1");
        // Registers the fake under "media", the MediaStore authority, so image queries the
        // activity makes through its content resolver reach Images.
        Robolectric.buildContentProvider(Images.class).create("media");
        Intent i = new Intent(app(), FDEDMM01001Activity.class).putExtra("org", org("org1"))
                .putExtra("program", program("FDEDMM0100", "G")).putExtra("startDate", "20190101").putExtra("endDate", "20190131");
        FDEDMM01001Activity report = Robolectric.buildActivity(FDEDMM01001Activity.class, i).setup().get();

        // Id 1 resolves to the camera path and id 2 to the screenshot path, so of these two
        // changes only the second is expected to produce a log.
        report.getContentResolver().notifyChange(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), null);
        report.getContentResolver().notifyChange(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2"), null);
        // Runs the queued main-looper work so that content observers receive both notifications.
        ShadowLooper.idleMainLooper();
        waitFor(() -> server.requests().stream().anyMatch(r -> r.path().equals("/authen/SaveOMSLogScreenShot")));
        // The extra wait gives a second, duplicate log request time to arrive before the requests
        // are counted, so the count of 1 below means something.
        Thread.sleep(300);

        List<OmsServer.Req> logs = server.requests().stream()
                .filter(r -> r.path().equals("/authen/SaveOMSLogScreenShot")).collect(Collectors.toList());
        assertEquals(1, logs.size());
        JSONObject log = new JSONObject(logs.get(0).body()).getJSONObject("userLog");
        assertEquals("u1", log.getString("UserId"));
        assertEquals("org1", log.getString("PlantCode"));
        // The expected code is the menu code "FDEDMM0100" with "_1" appended.
        assertEquals("FDEDMM0100_1", log.getString("ProgramCode"));
    }
}
