/*
 * Drives the sign-in flow under Robolectric against the test server's canned replies and a
 * FirebaseFirestore instance. Each screen (tips, sign-in, application grid, tabs) is started from
 * the intent the previous one produced. center registers the LDAP profile, the version check, the
 * account and the application list, and appData registers one application's organisations and
 * menus. login and signIn run the sign-in screen until it shows an error or starts the next
 * activity. Results are read from started intents, shared preferences, singleton holders and
 * Firestore, and the notification config is cleared after each test.
 */
package midedor.oms_swine.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import midedor.oms_swine.R;
import midedor.oms_swine.ScreenTestBase;
import midedor.oms_swine.activity.AppActivity;
import midedor.oms_swine.activity.FirstActivity;
import midedor.oms_swine.activity.LoginActivity;
import midedor.oms_swine.activity.MenuTabBarActivity;
import midedor.oms_swine.dataHolder.MyDayMenuHolder;
import midedor.oms_swine.dataHolder.OrgHolder;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.MenuNoti;
import midedor.oms_swine.model.Org;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Jobs C1-C4 and C13: tips, sign-in, application pick, opening from a notification. */
public class SignInTest extends ScreenTestBase {

    /**
     * Template for one organisation row, with six placeholders. The code fills OrgCode, both short
     * names and the two long names, the long names getting " plant" and " loc" suffixes, and the
     * integer fills Seq. For example org("P01", 1) gives OrgCode P01, OrgNameEng "P01 plant",
     * OrgNameLoc "P01 loc" and Seq 1. The "loc" name is the one c3 expects on a Thai-language
     * screen.
     */
    private static final String ORG = "{\"OrgCode\":\"%s\",\"OrgNameEng\":\"%s plant\",\"OrgNameLoc\":\"%s loc\",\"ShortNameEng\":\"%s\",\"ShortNameLoc\":\"%s\",\"UrlName\":\"u\",\"Seq\":%d,\"BUGroup\":\"SW\",\"BUGroupNameEng\":\"Swine\",\"BUGroupNameLoc\":\"sw\"}";

    private String org(String code, int seq) {
        // The code is passed five times before seq because the order of arguments must match the
        // five %s slots and the one %d in ORG.
        return String.format(ORG, code, code, code, code, code, seq);
    }

    /** The LDAP profile, the version check and the account u1/pw; the apps the user holds. */
    private void center(String version, String... apps) {
        // AuthenService points back at the test server, so the app's later /authen calls reach the
        // replies registered here and in appData. LdapServer L1 is the segment those paths carry.
        server.reply("/center/GetLDAPConfigALL", "{\"GetLDAPConfigALLResult\":[{\"DefaultLang\":\"en\",\"DescEng\":\"Head office\",\"DescLoc\":\"HQ loc\",\"LdapServer\":\"L1\",\"Region\":\"TH\",\"AuthenMode\":\"AD\",\"AuthenService\":\"" + server.baseUrl() + "/authen\"}]}");
        // The server version is compared with the installed one. c2 shows "Version 1.0" on screen,
        // so passing 1.0 avoids the update prompt and 2.0 triggers it.
        server.reply("/center/GetVersionControl/OMS_SWINE_APK", "{\"GetVersionControlResult\":[{\"DownloadUrl\":\"http://127.0.0.1/a.apk\",\"VersionValue\":\"" + version + "\"}]}");
        server.account("u1", "pw");
        // Builds the comma-separated rows, adding a comma only once rows is non-empty. One app
        // gives a single object, and no apps give an empty array.
        StringBuilder rows = new StringBuilder();
        for (String app : apps) {
            rows.append(rows.length() > 0 ? "," : "").append("{\"ApplicationCode\":\"" + app + "\",\"DescEng\":\"" + app + " eng\",\"DescLoc\":\"" + app + " loc\"}");
        }
        // The user u1 and server L1 in this path must match the account and the profile registered
        // above.
        server.reply("/center/GetApplicationByUser/u1/L1/MOBILE", "{\"GetApplicationByUserResult\":[" + rows + "]}");
    }

    /** Orgs P02 (seq 2), P01 (seq 1); control room P02, P01, X9; a mobile menu, a web-only one, two roots. */
    private void appData(String app) {
        // The user's own plants are listed P02 first, with seq 2 and 1. c2 expects the control
        // list ordered P01, P02, which follows seq rather than reply order.
        server.reply("/authen/GetOrganizationLDAP/u1/" + app + "/L1", "{\"GetOrganizationLDAPResult\":[" + org("P02", 2) + "," + org("P01", 1) + "]}");
        // The control-room list includes X9, which the user does not hold. c2 expects only two
        // control orgs, so X9 is left out.
        server.reply("/authen/GetOrganizationListByCountry/OMS_CONTROLROOM/L1", "{\"GetOrganizationListByCountryResult\":[" + org("P02", 0) + "," + org("P01", 0) + "," + org("X9", 0) + "]}");
        // There are two MOBILE roots (01 and 02), one program under 01 flagged "web,mobile" in
        // lower case, and one under 02 flagged WEB only. c2 expects one menu (FDEDMM0100) and one
        // root (01), so the web-only program is dropped, and root 02, left with no mobile program,
        // is not returned either.
        server.reply("/authen/GetAllMenu/u1/" + app, "{\"GetAllMenuResult\":["
                + "{\"ProgramCode\":\"ROOT\",\"ModuleCode\":\"M\",\"SubModuleCode\":\"01\",\"SubModulePath\":\"PIG\",\"ProgramExtension\":\"MOBILE\",\"DescEng\":\"Swine\",\"DescLoc\":\"s\"},"
                + "{\"ProgramCode\":\"ROOT\",\"ModuleCode\":\"M\",\"SubModuleCode\":\"02\",\"SubModulePath\":\"SALE\",\"ProgramExtension\":\"MOBILE\",\"DescEng\":\"Sale\",\"DescLoc\":\"s\"},"
                + "{\"ProgramCode\":\"FDEDMM0100\",\"ModuleCode\":\"M\",\"SubModuleCode\":\"0101\",\"SubModulePath\":\"G\",\"ProgramExtension\":\"web,mobile\",\"DescEng\":\"Receive\",\"DescLoc\":\"r\"},"
                + "{\"ProgramCode\":\"FDEDMM0500\",\"ModuleCode\":\"M\",\"SubModuleCode\":\"0201\",\"SubModulePath\":\"G\",\"ProgramExtension\":\"WEB\",\"DescEng\":\"Sale\",\"DescLoc\":\"s\"}]}");
        // My-day entry for P01, whose program c2 reads back from MyDayMenuHolder.
        server.reply("/authen/GetMyDayConfig", "{\"GetMyDayConfigResult\":[{\"PlantCode\":\"P01\",\"ProgramCode\":\"FDEDMM0100\",\"DescEng\":\"Receive\",\"DescLoc\":\"r\",\"PageType\":\"TODAY\",\"Seq\":1,\"Status\":\"ON\"}]}");
    }

    /**
     * After each test the signinP01 config is overwritten with an empty map, so a notification
     * config written by one test is not read by a later sign-in for P01.
     */
    @After
    public void forgetNotificationConfig() {
        FirebaseFirestore.getInstance().collection("notification").document("signinP01").set(new HashMap<>());
    }

    /** Opens sign-in as the user would (storage permission granted) and waits for the automatic sign-in. */
    private LoginActivity login(Intent intent) throws InterruptedException {
        // Granting storage permission up front skips the permission request, so the screen goes
        // straight to loading profiles and the automatic sign-in.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        EditText user = a.findViewById(R.id.user_name);
        // The automatic sign-in ends one of two ways. With empty fields the user name gets an
        // error. Otherwise an alert appears, such as the update prompt or an error. Waiting for
        // either means loading is finished before the test acts.
        waitFor(() -> user.getError() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
        return a;
    }

    /**
     * Returns the activity the sign-in button leads to. getNextStartedActivity also removes it
     * from the shadow's queue, so a later peek on the same activity sees only newer starts.
     */
    private Intent signIn(LoginActivity a, String user, String password) throws InterruptedException {
        ((EditText) a.findViewById(R.id.user_name)).setText(user);
        ((EditText) a.findViewById(R.id.password)).setText(password);
        a.findViewById(R.id.sign_in_button).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Same wait-and-consume step as signIn, for screens such as AppActivity that start the next
     * activity on their own or after a tap.
     */
    private Intent waitStarted(android.app.Activity a) throws InterruptedException {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    // C1: the six tips with Start on the last one; later launches go straight to sign-in.
    @Test
    public void c1_tipsOnceThenStraightToSignIn() {
        // First launch shows the tips pager and has started no activity yet.
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        ViewPager pager = first.findViewById(R.id.pager);
        assertEquals(6, pager.getAdapter().getCount());
        assertNull(shadowOf(first).getNextStartedActivity());
        // Index 5 is the sixth and last tip. Passing false for smooth scrolling and then idling
        // the looper lets the pager lay out its pages at once.
        pager.setCurrentItem(5, false);
        ShadowLooper.idleMainLooper();
        View last = null;
        // Only pages near the current item are children, and at most one of them may show Start.
        // The assertion fails on a second visible Start button.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(R.id.btnStart).getVisibility() == View.VISIBLE) {
                assertNull("Start only on the last tip", last);
                last = page;
            }
        }
        ImageView tip = last.findViewById(R.id.imgTip);
        // Checks that the page holding Start shows the sixth tip image, not just any page.
        assertEquals(R.drawable.tip6, shadowOf(tip.getDrawable()).getCreatedFromResId());
        last.findViewById(R.id.btnStart).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // A second FirstActivity in the same test sees the tips as already shown and forwards to
        // sign-in on create.
        FirstActivity again = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing()); // Back from sign-in leaves the app, not an empty pager
    }

    // C2: profile list, language, automatic sign-in (empty fields), push token, one app -> the tabs.
    @Test
    public void c2_signInWithOneAppOpensTheTabs() throws Exception {
        // The user has one app, so a successful sign-in goes straight to the tabs rather than to
        // the app grid.
        center("1.0", "OMS_SWINE");
        appData("OMS_SWINE");
        // Notification config read at sign-in for org P01. Only programs listed here become
        // notification menus, and their names come from the GetAllMenuByOrg reply registered next.
        Map<String, Object> noti = new HashMap<>();
        noti.put("appCode", "OMS_SWINE");
        noti.put("orgCode", "P01");
        noti.put("programList", Arrays.asList("FDEDMM3000"));
        FirebaseFirestore.getInstance().collection("notification").document("signinP01").set(noti);
        server.reply("/authen/GetAllMenuByOrg/P01/u1/OMS_SWINE", "{\"GetAllMenuByOrgResult\":[{\"ProgramCode\":\"FDEDMM3000\",\"DescEng\":\"Order shrimp\",\"DescLoc\":\"o\"},{\"ProgramCode\":\"FDEDMM0100\",\"DescEng\":\"Receive\",\"DescLoc\":\"r\"}]}");

        LoginActivity a = login(new Intent(app(), LoginActivity.class));
        Spinner ldap = a.findViewById(R.id.spinLdap);
        // The profile's DescEng fills the spinner because English is the starting language.
        assertEquals("Head office", ldap.getSelectedItem());
        assertEquals("Version 1.0", ((TextView) a.findViewById(R.id.versionText)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.sign_in_button).getVisibility());
        // fresh install: the automatic sign-in finds both fields empty
        EditText user = a.findViewById(R.id.user_name);
        // Both fields report the required-field error, and focus lands on user name, the first
        // empty field.
        assertEquals(a.getString(R.string.error_field_required), user.getError().toString());
        assertEquals(a.getString(R.string.error_field_required), ((EditText) a.findViewById(R.id.password)).getError().toString());
        assertTrue(user.hasFocus());

        Spinner language = a.findViewById(R.id.spinLanguage);
        // There are four languages. Index 2 switches the hint, the button text and the flag. Index
        // 0 restores English before signing in, so later texts compare in English.
        assertEquals(4, language.getCount());
        language.setSelection(2);
        ShadowLooper.idleMainLooper();
        assertEquals("用户", user.getHint().toString());
        assertEquals("登陆", ((Button) a.findViewById(R.id.sign_in_button)).getText().toString());
        assertEquals(R.mipmap.ic_china, shadowOf(((ImageView) a.findViewById(R.id.flagImage)).getDrawable()).getCreatedFromResId());
        language.setSelection(0);
        ShadowLooper.idleMainLooper();

        Intent next = signIn(a, "u1", "pw");
        assertEquals(MenuTabBarActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u1", next.getStringExtra("user"));
        assertEquals("OMS_SWINE", next.getStringExtra("appCode"));
        ArrayList<Menu> menus = next.getParcelableArrayListExtra("menus");
        ArrayList<Menu> root = next.getParcelableArrayListExtra("root");
        // Of the four menu rows, only FDEDMM0100 is a mobile program rather than a root, and only
        // root 01 has it beneath it, giving one entry each.
        assertEquals(1, menus.size());
        assertEquals("FDEDMM0100", menus.get(0).getMenuCode());
        assertEquals(1, root.size());
        assertEquals("01", root.get(0).getSubModuleCode());
        // The expected order P01 then P02 follows the seqs 1 and 2 of the user's plants.
        ArrayList<Org> control = next.getParcelableArrayListExtra("orgControl");
        assertEquals("P01", control.get(0).getOrgCode());
        assertEquals("P02", control.get(1).getOrgCode());
        assertEquals(2, control.size());
        // Only FDEDMM3000 was in the program list. FDEDMM0100 from the by-org menus is not a
        // notification menu, and the name "Order shrimp" comes from that reply's DescEng.
        ArrayList<MenuNoti> notis = next.getParcelableArrayListExtra("menuNotis");
        assertEquals(1, notis.size());
        assertEquals("FDEDMM3000", notis.get(0).getProgramCode());
        assertEquals("Order shrimp", notis.get(0).getProgramName());
        // The singletons filled during sign-in hold both of the user's plants and the P01 my-day
        // entry.
        assertEquals(2, OrgHolder.getInstance().getOrgs().size());
        assertEquals("FDEDMM0100", MyDayMenuHolder.getInstance().getMyDayMenus().get(0).getProgramCode());

        boolean token = false;
        // Scans every token document rather than fetching one by id, and accepts any document that
        // pairs u1 with a non-null token.
        for (DocumentSnapshot d : FirebaseFirestore.getInstance().collection("fdOmsTokenUsers").get().getResult().getDocuments()) {
            token |= "u1".equals(d.getString("userId")) && d.getString("tokenId") != null;
        }
        assertTrue("push token saved", token);
        // A successful sign-in stores the password and LDAP server under the userId preferences.
        // updatePromptAndWrongPassword checks that a refused one stores no user.
        assertEquals("pw", app().getSharedPreferences("userId", Context.MODE_PRIVATE).getString("password", ""));
        assertEquals("L1", app().getSharedPreferences("userId", Context.MODE_PRIVATE).getString("ldapServer", ""));
    }

    // C3 + C13: several apps -> the app grid in the language chosen at sign-in; a tap loads that app.
    @Test
    public void c3_severalAppsPickOneInTheChosenLanguage() throws Exception {
        // Two apps for u1, but data only for OMS_POULTRY, because that is the one tapped.
        center("1.0", "OMS_SWINE", "OMS_POULTRY");
        appData("OMS_POULTRY");
        // Unread count 3 for poultry, expected later as the badge on its grid cell. Swine has no
        // count, so its badge stays hidden.
        app().getSharedPreferences("notificationCount", Context.MODE_PRIVATE).edit().putInt("notiPoultryCount", 3).commit();
        LoginActivity a = login(new Intent(app(), LoginActivity.class));
        ((Spinner) a.findViewById(R.id.spinLanguage)).setSelection(1);
        ShadowLooper.idleMainLooper();
        // Language index 1 is saved as "th" and applied by AppActivity, so the grid shows DescLoc
        // names such as "OMS_SWINE loc".
        Intent next = signIn(a, "u1", "pw");
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("th", app().getSharedPreferences("selectedLanguage", Context.MODE_PRIVATE).getString("language", ""));

        AppActivity apps = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        assertEquals("th", apps.getResources().getConfiguration().locale.getLanguage());
        GridView grid = apps.findViewById(R.id.lvMenu);
        assertEquals(2, grid.getAdapter().getCount());
        View swine = grid.getAdapter().getView(0, null, grid);
        View poultry = grid.getAdapter().getView(1, null, grid);
        assertEquals("OMS_SWINE loc", ((TextView) swine.findViewById(R.id.menuTextView)).getText().toString());
        assertEquals(View.GONE, swine.findViewById(R.id.badgeView).getVisibility());
        assertEquals(View.VISIBLE, poultry.findViewById(R.id.badgeView).getVisibility());
        assertEquals("3", ((TextView) poultry.findViewById(R.id.badgeTextView)).getText().toString());

        // Position 1 is poultry. The click loads that app's plants and menus before starting the
        // tabs.
        grid.performItemClick(poultry, 1, 1);
        Intent tabs = waitStarted(apps);
        assertEquals(MenuTabBarActivity.class.getName(), tabs.getComponent().getClassName());
        assertEquals("OMS_POULTRY", tabs.getStringExtra("appCode"));
        // The second holder entry is P01, and its name is the loc variant, matching the Thai
        // selection.
        assertEquals("P01 loc", OrgHolder.getInstance().getOrgs().get(1).getOrgName());
        // Same single menu as c2, because appData gives poultry the same four menu rows.
        assertEquals(1, tabs.<Menu>getParcelableArrayListExtra("menus").size());
    }

    // C4: opened from a notification -> the notification's app is loaded without a tap, the Notifications tab asked for.
    @Test
    public void c4_openFromNotification() throws Exception {
        center("1.0", "OMS_SWINE", "OMS_POULTRY");
        appData("OMS_POULTRY");
        // Extras of a notification tap: the app, org and program, carried through sign-in.
        Intent start = new Intent(app(), LoginActivity.class).putExtra("notiAppCode", "OMS_POULTRY")
                .putExtra("notiOrgCode", "P01").putExtra("notiProgramCode", "FDEDMM3000");
        Intent next = signIn(login(start), "u1", "pw");
        // With two apps, sign-in leads to AppActivity and forwards the notification's app code.
        assertEquals("OMS_POULTRY", next.getStringExtra("notiAppCode"));

        AppActivity apps = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        // No tap is made. AppActivity loads the notification's app by itself and starts the tabs,
        // passing the org and program on.
        Intent tabs = waitStarted(apps);
        assertEquals(MenuTabBarActivity.class.getName(), tabs.getComponent().getClassName());
        assertEquals("OMS_POULTRY", tabs.getStringExtra("appCode"));
        assertEquals("P01", tabs.getStringExtra("notiOrgCode"));
        assertEquals("FDEDMM3000", tabs.getStringExtra("notiProgramCode"));
        // This path sets the notiStatus flag under the notificationCount preferences to true.
        assertTrue(app().getSharedPreferences("notificationCount", Context.MODE_PRIVATE).getBoolean("notiStatus", false));
    }

    // Sign-in rules: another version asks to update (No signs in); a wrong password gets error3 and goes nowhere.
    @Test
    public void updatePromptAndWrongPassword() throws Exception {
        // Server version 2.0 differs from the installed 1.0, so the update prompt appears before
        // any sign-in.
        center("2.0", "OMS_SWINE");
        LoginActivity a = login(new Intent(app(), LoginActivity.class));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update app version 2.0?", shadowOf(update).getMessage().toString());
        ((EditText) a.findViewById(R.id.user_name)).setText("u1");
        ((EditText) a.findViewById(R.id.password)).setText("bad");
        // The fields are filled before No is pressed, because declining the update goes on into
        // sign-in with whatever the fields hold.
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Waits for a different dialog that is showing and is not a progress dialog. Without the
        // last check, the progress dialog shown during sign-in would match first.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != update && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        assertEquals(a.getString(R.string.error3), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The first GetAuthen request body must carry the user, plus AuthenMode and LDAPServer
        // from the LDAP profile that center registered.
        String body = server.requests().stream().filter(r -> r.path().equals("/authen/GetAuthen")).findFirst().get().body();
        assertTrue(body, body.contains("\"UserId\":\"u1\"") && body.contains("\"AuthenMode\":\"AD\"") && body.contains("\"LDAPServer\":\"L1\""));
        assertNull(shadowOf(a).getNextStartedActivity());
        // A refused password leaves the stored user name empty.
        assertEquals("", app().getSharedPreferences("userId", Context.MODE_PRIVATE).getString("user", ""));
    }

    // One app but no plants for the user: error5, and the wait dialog goes away.
    @Test
    public void oneAppWithoutPlantsShowsError5() throws Exception {
        // Only center is registered, with no appData, so no organisation reply exists for the
        // single app.
        center("1.0", "OMS_SWINE");
        LoginActivity a = login(new Intent(app(), LoginActivity.class));
        ((EditText) a.findViewById(R.id.user_name)).setText("u1");
        ((EditText) a.findViewById(R.id.password)).setText("pw");
        a.findViewById(R.id.sign_in_button).performClick();
        // Waits past the progress dialog until the error alert is the latest one.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        assertEquals(a.getString(R.string.error5), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The wait dialog must be dismissed on this error path too, not left under the alert.
        assertFalse(spinnerShown());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // Storage permission refused once before: it is asked again and granting it shows Sign In;
    // a refusal for good is not asked again and again.
    @Test
    public void storagePermissionAskedAfterEarlierRefusalWithoutLooping() throws Exception {
        center("1.0", "OMS_SWINE");
        String perm = Manifest.permission.READ_EXTERNAL_STORAGE;
        // A rationale of true stands for an earlier refusal, and the screen must still request the
        // permission.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(perm, true);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertTrue("permission asked", asked != null);
        // The grant is delivered by hand with the request's own code, because Robolectric does not
        // answer the request itself.
        a.onRequestPermissionsResult(asked.requestCode, new String[]{perm}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, a.findViewById(R.id.sign_in_button).getVisibility());

        // A rationale of false together with a denial stands for a refusal for good.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(perm, false);
        LoginActivity b = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity.PermissionsRequest first = shadowOf(b).getLastRequestedPermission();
        b.onRequestPermissionsResult(first.requestCode, new String[]{perm}, new int[]{PackageManager.PERMISSION_DENIED});
        // Identity comparison: the last request is the very object seen before, so the denial
        // started no new request.
        assertTrue("not asked again", shadowOf(b).getLastRequestedPermission() == first);
    }

    // Centre unreachable: error1, and the sign-in screen takes touches again.
    @Test
    public void centreUnreachableLeavesScreenUsable() throws Exception {
        // Stopping the server before the screen is built makes the LDAP profile load fail.
        server.stop();
        shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(a.getString(R.string.error1), alertMessage());
        // The bitwise AND must be zero, meaning FLAG_NOT_TOUCHABLE is not left set on the window
        // after the failure.
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    // Unreadable control-room list, at sign-in and at the app pick: error1 and the wait dialog goes away.
    @Test
    public void unreadableControlRoomShowsError1WithoutSpinner() throws Exception {
        center("1.0", "OMS_SWINE");
        appData("OMS_SWINE");
        // The control-room list gets a non-JSON body while every other reply is valid, so the
        // failure comes from reading this list.
        server.reply("/authen/GetOrganizationListByCountry/OMS_CONTROLROOM/L1", "oops");
        LoginActivity a = login(new Intent(app(), LoginActivity.class));
        ((EditText) a.findViewById(R.id.user_name)).setText("u1");
        ((EditText) a.findViewById(R.id.password)).setText("pw");
        a.findViewById(R.id.sign_in_button).performClick();
        assertEquals(a.getString(R.string.error1), alertMessage());
        assertFalse(spinnerShown());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Clears earlier dialogs so that alertMessage and spinnerShown see only what the app pick
        // shows.
        ShadowDialog.reset();
        ArrayList<midedor.oms_swine.model.OmsApplication> apps = new ArrayList<>();
        apps.add(new midedor.oms_swine.model.OmsApplication("OMS_SWINE", "e", "l", "e", 0));
        // Starts the app grid directly with the extras sign-in would pass: the user, an Ldap built
        // from the same fields center registers, and one application.
        Intent pick = new Intent(app(), AppActivity.class).putExtra("user", "u1")
                .putExtra("ldap", new midedor.oms_swine.model.Ldap("en", "Head office", "L1", "TH", "AD", server.baseUrl() + "/authen"))
                .putParcelableArrayListExtra("apps", apps);
        AppActivity p = Robolectric.buildActivity(AppActivity.class, pick).setup().get();
        GridView grid = p.findViewById(R.id.lvMenu);
        // Tapping the single app loads its control-room list, which is still unreadable.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals(p.getString(R.string.error1), alertMessage());
        assertFalse(spinnerShown());
    }

    // A notification config without a program list: sign-in and the app pick still open the tabs.
    @Test
    public void notificationWithoutProgramListStillOpensTheTabs() throws Exception {
        center("1.0", "OMS_SWINE", "OMS_POULTRY");
        appData("OMS_POULTRY");
        // Same config as c2 but for poultry, and with no programList key.
        Map<String, Object> noti = new HashMap<>();
        noti.put("appCode", "OMS_POULTRY");
        noti.put("orgCode", "P01");
        FirebaseFirestore.getInstance().collection("notification").document("signinP01").set(noti);
        server.reply("/authen/GetAllMenuByOrg/P01/u1/OMS_POULTRY", "{\"GetAllMenuByOrgResult\":[{\"ProgramCode\":\"FDEDMM0100\",\"DescEng\":\"Receive\",\"DescLoc\":\"r\"}]}");
        Intent start = new Intent(app(), LoginActivity.class).putExtra("notiAppCode", "OMS_POULTRY")
                .putExtra("notiOrgCode", "P01").putExtra("notiProgramCode", "FDEDMM0100");
        Intent next = signIn(login(start), "u1", "pw");
        AppActivity apps = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        Intent tabs = waitStarted(apps);
        assertEquals(MenuTabBarActivity.class.getName(), tabs.getComponent().getClassName());
        // The extra is an empty list, not a missing one, when the config has no program list.
        assertEquals(0, tabs.<MenuNoti>getParcelableArrayListExtra("menuNotis").size());

        // Registering center again with only poultry makes the next sign-in go straight to the
        // tabs, so both the sign-in path and the app-pick path are covered.
        center("1.0", "OMS_POULTRY");
        Intent direct = signIn(login(new Intent(app(), LoginActivity.class)), "u1", "pw");
        assertEquals(MenuTabBarActivity.class.getName(), direct.getComponent().getClassName());
        assertEquals(0, direct.<MenuNoti>getParcelableArrayListExtra("menuNotis").size());
    }
}
