/*
 * Runs the sign-in screen and the chain of requests that follows a passed login, ending in an
 * application chooser or the main menu screen. On creation it loads the directory list from the
 * central service, fills the directory and language spinners, then checks the published app
 * version; that check leads to a login attempt with whatever credentials are in the fields. A
 * passed login saves settings and walks a fixed sequence of asynchronous calls: applications,
 * organizations, control-room organizations, menus, day configuration, then notifications. Each
 * call starts the next from its handler and fills activity fields that nextPage finally packs into
 * the intent. One progress dialog, created in getAuthen, spans the whole sequence and is dismissed
 * on an error or at the end.
 */
package midedor.oms_swine.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.LangSpinnerAdapter;
import midedor.oms_swine.custom.DispatchGroup;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.dataHolder.MyDayMenuHolder;
import midedor.oms_swine.dataHolder.OrgHolder;
import midedor.oms_swine.helper.LocaleHelper;
import midedor.oms_swine.model.Ldap;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.MenuNoti;
import midedor.oms_swine.model.MyDayMenu;
import midedor.oms_swine.model.OmsApplication;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.ProgramCode;
import midedor.oms_swine.model.Setting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Request code that links the storage request made in requestPermission to the matching branch
     * in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 1;
    /**
     * Directory entries parsed from GetLDAPConfigALL in server order. ldapIndex indexes both this
     * list and the directory spinner, and the two are built in the same loop, so their positions
     * line up.
     */
    private List<Ldap> ldapList;
    private EditText mUserView, mPasswordView;
    private Button mSignInButton;
    /**
     * lang uses 0 English, 1 Thai, 2 Chinese and 3 Vietnamese, matching the spinner order in
     * loadLanguage and the branches in changeLanguage. ldapIndex selects the ldapList entry used
     * for login and is saved under "ldap" after a passed login.
     */
    private int lang = 0, ldapIndex = 0;
    private Spinner mSpinner;
    private TextView mTitle, copy;
    /**
     * Labels for the language spinner. loadLanguage appends four entries without clearing, and
     * getLdap's success path is its only caller.
     */
    private ArrayList<String> mList = new ArrayList<>();
    private ImageView flagImage;
    private ArrayList<OmsApplication> applications = new ArrayList<>();
    private float scale = 0;
    /**
     * Set by changeLanguage. Every response parser in the login chain compares its language with
     * "en" to choose English or local descriptions, so it must be set before any login response is
     * parsed.
     */
    private Locale myLocale;
    /**
     * The three notification codes come from the launch intent extras and are forwarded to the
     * next screen. oldUser is the user name saved by the previous passed login, and it decides
     * whether the messaging token is registered again.
     */
    private String language = "", appCodeFromNoti = "", orgCodeFromNoti = "", programCodeFromNoti = "", oldUser = "";
    /**
     * Created in getAuthen and dismissed by whichever step ends the login chain, whether by
     * success or by error.
     */
    private ProgressDialog progress;
    private Typeface font;
    /**
     * isPermission gates attemptLogin: without the storage permission the login request is never
     * sent. isNoti records whether the launch intent carried extras and is forwarded to
     * AppActivity.
     */
    private boolean isPermission = false, isNoti = false;
    /**
     * menus holds the mobile program entries from GetAllMenu. root holds the ROOT header entries
     * that have at least one child in menus.
     */
    private ArrayList<Menu> menus = new ArrayList<>(), root = new ArrayList<>();
    /**
     * orgList holds the organizations the user may access for the chosen application.
     * orgControlList holds control-room organizations filtered down to those also in orgList and
     * ordered by orgList's Seq.
     */
    private ArrayList<Org> orgList = new ArrayList<>(), orgControlList = new ArrayList<>();
    /**
     * Day configuration entries from GetMyDayConfig. nextPage hands them to MyDayMenuHolder
     * instead of the intent.
     */
    private ArrayList<MyDayMenu> myDayMenus = new ArrayList<>();
    /**
     * Programs that have notifications, built in loadMenuNoti from the Firestore notification
     * documents and each organization's menu.
     */
    private ArrayList<MenuNoti> menuNotis = new ArrayList<>();

    /**
     * Sets up the views from saved settings and records whether the launch came with extras. It
     * then starts the directory load and the permission check, which run independently of each
     * other.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setContentView(R.layout.activity_login);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // notiStatus is written on every launch, true or false, so a value left from an earlier
        // launch never carries over.
        SharedPreferences prefs = getSharedPreferences("notificationCount", MODE_PRIVATE);
        Bundle extras = getIntent().getExtras();
        // Any extras bundle at all marks a notification launch. A missing key just leaves that
        // code null, because Bundle.getString returns null for absent keys.
        if (extras != null) {
            appCodeFromNoti = extras.getString("notiAppCode");
            orgCodeFromNoti = extras.getString("notiOrgCode");
            programCodeFromNoti = extras.getString("notiProgramCode");
            SharedPreferences.Editor editors = prefs.edit();
            editors.putBoolean("notiStatus", true);
            // commit writes synchronously, so the flag is stored before the method goes on.
            editors.commit();
            isNoti = true;
        } else {
            isNoti = false;
            SharedPreferences.Editor editors = prefs.edit();
            editors.putBoolean("notiStatus", false);
            editors.commit();
        }

        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        scale = getResources().getDisplayMetrics().density;

        mTitle = (TextView) tb.findViewById(R.id.toolbar_title);
        copy = (TextView) findViewById(R.id.copyText);
        font = Typeface.createFromAsset(getAssets(), "fonts/PSL244pro.otf");

        mTitle.setTypeface(font);
        copy.setTypeface(font);

        // getDimension returns pixels, and dividing by density turns that back into the dp number,
        // which setTextSize treats as sp. For example, a 20dp dimension on a density 2.0 screen
        // gives 40px / 2 = 20.
        int tT = (int) (getResources().getDimension(R.dimen.text_toolbar) / getResources().getDisplayMetrics().density);
        mTitle.setTextSize(tT);

        mUserView = (EditText) findViewById(R.id.user_name);
        mPasswordView = (EditText) findViewById(R.id.password);

        flagImage = (ImageView) findViewById(R.id.flagImage);

        // Reads the activity's own preferences, which getAuthen writes after a passed login. Both
        // values are empty strings when nothing has been saved yet.
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        String userName = preferences.getString("user", "");
        String password = preferences.getString("password", "");
        // Kept so that getAuthen can tell whether a different user has signed in since the
        // messaging token was last stored.
        oldUser = userName;

        mUserView.setText(userName);
        mPasswordView.setText(password);
        // Places the cursor after the prefilled name instead of at the start.
        mUserView.setSelection(userName.length());

        mSignInButton = (Button) findViewById(R.id.sign_in_button);
        mUserView.setTypeface(font);
        mPasswordView.setTypeface(font);
        // A null transformation method stops the button from upper-casing its label.
        mSignInButton.setTransformationMethod(null);
        mSignInButton.setFocusable(true);

        // A manual click takes the same attemptLogin path as the automatic attempt made after the
        // version check.
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        PackageManager manager = getPackageManager();
        // The version label is best effort: a failed lookup is only logged, and the label is left
        // unchanged.
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            String version = info.versionName; // Version Name

            TextView versionText = (TextView) findViewById(R.id.versionText);
            versionText.setText("Version " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // getLdap returns at once and its request completes later. requestPermission therefore
        // runs while the directory list is still loading, so the permission prompt can appear over
        // that load.
        getLdap();
        requestPermission();
    }

    /**
     * Shows the sign-in button only when storage read permission is already held. Otherwise it
     * asks for the permission and leaves the outcome to onRequestPermissionsResult.
     */
    private void requestPermission() {
        // Check if the storage permission is already available.
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Storage permission has not been granted.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_READ_EXTERNAL_STORAGE);
        } else {
            isPermission = true;
            mSignInButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant sets isPermission and reveals the button. A denial for which the system still
        // offers a rationale asks again at once. Any other denial changes nothing, so isPermission
        // stays false and attemptLogin never sends a request.
        if (requestCode == PERMISSION_REQUEST_READ_EXTERNAL_STORAGE) {
            // Request for storage permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted.
                isPermission = true;
                mSignInButton.setVisibility(View.VISIBLE);
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Permission request was denied; ask again.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_READ_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * Fetches every directory configuration from the central URL and fills the directory spinner.
     * It then sets up the language spinner and the starting language before the version check
     * begins. The window ignores touches from the start of the request until the response is
     * handled or fails, so no directory can be picked and no sign-in made while ldapList is still
     * unset.
     */
    private void getLdap() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Setting setting = new Setting();
        String urlCenter = setting.getUrlCenter();
        // A new client is built for each call, with a 120 second connect timeout and a 100 second
        // read timeout.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(urlCenter + "/GetLDAPConfigALL")
                .build();

        // OkHttp runs enqueue callbacks on a background thread, so all view work is posted back
        // with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        // On a network failure the window is unblocked and error1 is shown. The
                        // spinners stay empty, and no version check or login follows.
                        Helper.alert(LoginActivity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // When Helper.body yields null, the callback returns here without touching the
                // views or the touch flag.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            JSONArray jsonObject = json.getJSONArray("GetLDAPConfigALLResult");
                            ldapList = new ArrayList<>();
                            List<String> ldapList1 = new ArrayList<>();
                            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

                            // This read defaults to 0, so with no saved preference the directory
                            // descriptions come out in English. setDefaultLanguages later reads
                            // the same key with a -1 default to tell "never saved" apart.
                            lang = preferences.getInt("lang", 0);

                            // Both lists are filled in the same iteration, so spinner position i
                            // and ldapList.get(i) always refer to the same entry.
                            for (int i = 0; i < jsonObject.length(); i++) {
                                JSONObject obj = jsonObject.getJSONObject(i);
                                String descLoc;
                                if (lang == 0) {
                                    descLoc = obj.getString("DescEng");
                                } else {
                                    descLoc = obj.getString("DescLoc");
                                }
                                Ldap ldap = new Ldap(obj.getString("DefaultLang"),
                                        descLoc,
                                        obj.getString("LdapServer"),
                                        obj.getString("Region"),
                                        obj.getString("AuthenMode"),
                                        obj.getString("AuthenService"));
                                ldapList.add(ldap);
                                ldapList1.add(descLoc);
                            }
                            // Selection order is the saved index first, then the first entry whose
                            // Region equals the device country, then 0. For example, with nothing
                            // saved, device country "TH" and regions ["VN","TH","CN"], ldapIndex
                            // becomes 1.
                            ldapIndex = preferences.getInt("ldap", -1);
                            if (ldapIndex == -1) { // Select by device country only when nothing is saved
                                String myCountryCode = Locale.getDefault().getCountry();
                                for (int i = 0; i < ldapList.size(); i++) {
                                    if (ldapList.get(i).getRegion().equals(myCountryCode)) {
                                        ldapIndex = i;
                                        break;
                                    }
                                }
                            }
                            if (ldapIndex == -1) { // If no country code matches, default to the first entry
                                ldapIndex = 0;
                            }
                            LangSpinnerAdapter adapter = new LangSpinnerAdapter(
                                    LoginActivity.this, R.layout.spinner_language, ldapList1);
                            Spinner spinner = (Spinner) findViewById(R.id.spinLdap);
                            spinner.setAdapter(adapter);
                            spinner.setSelection(ldapIndex);
                            // Keeps ldapIndex in step with the user's choice. getAuthen reads it
                            // at the moment of login.
                            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    ldapIndex = i;
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                            // loadLanguage must run first, because setDefaultLanguages calls
                            // setSelection on the mSpinner that loadLanguage looks up and fills.
                            loadLanguage();
                            setDefaultLanguages();
                            // The touch block is cleared only after both spinners and the starting
                            // language are in place.
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                            // The version check comes last, after myLocale is set, because its
                            // outcomes lead into attemptLogin and the parsers that read myLocale.
                            getVersion();
                        } catch (JSONException e) {
                            // A malformed or unexpected body clears the touch block and shows the
                            // generic error. The version check and login are not started.
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            e.printStackTrace();
                            Helper.alert(LoginActivity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the language spinner in the fixed order English, Thai, Chinese, Vietnamese, so the
     * selected position serves directly as the lang code. Selecting an entry stores the position
     * and reapplies the locale, the flag and the labels.
     */
    private void loadLanguage() {
        mSpinner = (Spinner) findViewById(R.id.spinLanguage);
        String lang_3 = getString(R.string.chinese_lang);
        String lang_2 = getString(R.string.thai_lang);
        String lang_1 = getString(R.string.eng_lang);
        String lang_4 = getString(R.string.viet_lang);
        mList.add(lang_1);
        mList.add(lang_2);
        mList.add(lang_3);
        mList.add(lang_4);

        LangSpinnerAdapter adapter = new LangSpinnerAdapter(this, R.layout.spinner_language, mList);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                lang = position;
                changeLanguage();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Maps lang to a Locale, a language code that getAuthen saves on login, and a flag image. Any
     * value other than 1, 2 or 3 falls back to English. Only fields and the flag change here;
     * configureViewFromLocalisation then rewrites the visible texts.
     */
    private void changeLanguage() {
        if (lang == 2) { // Chinese
            myLocale = new Locale("zh");
            language = "zh";
            flagImage.setImageResource(R.mipmap.ic_china);
        } else if (lang == 1) { // Thai
            myLocale = new Locale("th");
            language = "th";
            flagImage.setImageResource(R.mipmap.ic_thailand);
        } else if (lang == 3) { // Vietnam
            myLocale = new Locale("vi");
            language = "vi";
            flagImage.setImageResource(R.drawable.ic_vietnam);
        } else { // Eng
            myLocale = new Locale("en");
            language = "en";
            flagImage.setImageResource(R.mipmap.ic_english);
        }

        configureViewFromLocalisation();
    }

    /**
     * Picks the starting language. A saved lang wins; otherwise the selected directory's
     * DefaultLang maps "th" to 1, "zh" to 2, "vi" to 3 and anything else to 0. For example, with
     * no saved value and DefaultLang "vi", lang becomes 3. It reads ldapList.get(ldapIndex), so it
     * must run after getLdap has resolved ldapIndex.
     */
    private void setDefaultLanguages() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        lang = preferences.getInt("lang", -1);
        if (lang == -1) {
            Ldap ldap = ldapList.get(ldapIndex);

            if (ldap.getDefaultLang().equals("th")) { // Thai
                lang = 1;
            } else if (ldap.getDefaultLang().equals("zh")) { // Chinese
                lang = 2;
            } else if (ldap.getDefaultLang().equals("vi")) { //Vietnam
                lang = 3;
            } else { // Eng
                lang = 0;
            }
        }
        // changeLanguage is called directly instead of waiting for the spinner listener, so
        // myLocale is set before getVersion is started.
        mSpinner.setSelection(lang);
        changeLanguage();
    }

    /**
     * Asks the central service for the published version of this app and compares VersionValue
     * with the installed versionName by exact string equality. Any textual difference, even "1.2"
     * against "1.2.0", counts as an update. A match signs in at once with the prefilled fields. A
     * mismatch asks the user: Yes opens DownloadUrl and closes this screen, and No signs in
     * anyway.
     */
    private void getVersion() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Setting setting = new Setting();
        String urlCenter = setting.getUrlCenter();
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(urlCenter + "/GetVersionControl/OMS_SWINE_APK")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After a network failure no login is attempted automatically, and the
                        // sign-in button is the only way on.
                        Helper.alert(LoginActivity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            JSONArray jsonArray = json.getJSONArray("GetVersionControlResult");
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            // With an empty result no dialog and no automatic login follow; the
                            // user has to press sign in.
                            if (jsonArray.length() > 0) {
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                final String downloadUrl = jsonObject.getString("DownloadUrl");
                                final String versionValue = jsonObject.getString("VersionValue");
                                try {
                                    PackageManager manager = getPackageManager();
                                    PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                                    String version = info.versionName; // Version Name
                                    if (!versionValue.equals(version)) { // มีการอัปเดทเกิดขึ้น
                                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                        builder.setTitle(getString(R.string.app_name));
                                        // setCancelable(false) forces a choice, so one of the two
                                        // buttons always decides what happens next.
                                        builder.setMessage("Update app version " + versionValue + "?").setCancelable(
                                                false).setPositiveButton(
                                                "Yes",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                                        i.setData(Uri.parse(downloadUrl));
                                                        startActivity(i);
                                                        // Hands the download link to whatever app handles
                                                        // ACTION_VIEW, then closes the login screen without
                                                        // signing in.
                                                        finish();
                                                    }
                                                });
                                        builder.setNegativeButton("No",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                        // Declining the update still continues into the
                                                        // login chain with the current field values.
                                                        attemptLogin();
                                                    }
                                                });
                                        AlertDialog alert = builder.create();
                                        alert.show();

                                    } else { // ไม่มีการอัปเดท matching now.
                                        // This is the automatic login. attemptLogin shows field
                                        // errors instead of sending anything if the prefilled user
                                        // or password is empty.
                                        attemptLogin();
                                    }
                                } catch (Exception e) {
                                    // A failure in this block, such as the package lookup, shows
                                    // the exception's own message rather than the generic error.
                                    e.printStackTrace();
                                    Helper.alert(LoginActivity.this, e.getMessage());
                                }
                            }
                        } catch (JSONException e) {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            e.printStackTrace();
                            Helper.alert(LoginActivity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Checks both fields before any request. The password is checked first and the user name
     * second, so when both are empty, focus lands on the user name, the last field assigned. With
     * both fields filled, the request is sent only when the storage permission is held; otherwise
     * the method returns quietly.
     */
    private void attemptLogin() {
        // Reset errors.
        mUserView.setError(null);
        mPasswordView.setError(null);
        // Store values at the time of the login attempt.
        String user = mUserView.getText().toString();
        String password = mPasswordView.getText().toString();
        boolean cancel = false;
        View focusView = null;
        // Check for an empty password.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }
        if (TextUtils.isEmpty(user)) {
            mUserView.setError(getString(R.string.error_field_required));
            focusView = mUserView;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            if (isPermission)
                getAuthen(user, password);
        }
    }

    /**
     * Posts the credentials, with the selected directory's AuthenMode and LDAPServer, to that
     * directory's AuthenService at /GetAuthen. It shows a spinner dialog that stays up through the
     * rest of the chain. A true GetAuthenResult saves the session settings, registers the
     * messaging token when needed and moves on to getApplicationCode. A false result shows error3,
     * and a malformed body shows error1.
     */
    private void getAuthen(final String user, final String password) {
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // The directory is captured once here and passed along as objLdap. A spinner change during
        // the chain therefore cannot switch directories partway through.
        final Ldap objLdap = ldapList.get(ldapIndex);
        final String authenService = objLdap.getAuthenService();

        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("UserId", user);
            json.put("Password", password);
            json.put("AuthenMode", objLdap.getAuthenMode());
            json.put("LDAPServer", objLdap.getLdapServer());
        } catch (JSONException e) {
            e.printStackTrace();
            Helper.alert(LoginActivity.this, getString(R.string.error1));
        }

        final RequestBody body = RequestBody.create(JSON, json.toString());

        final Request request = new Request.Builder()
                .url(authenService + "/GetAuthen")
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(LoginActivity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            // getBoolean throws JSONException when the key is missing or not a
                            // boolean, which lands in the error1 branch below.
                            Boolean isPass = json.getBoolean("GetAuthenResult");
                            if (isPass) { // Authen OK
                                // Save last user for display.
                                SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("user", user);
                                editor.putString("password", password);
                                editor.putInt("lang", lang);
                                editor.putInt("ldap", ldapIndex);
                                editor.commit();

                                // The token is registered on every passed login until one write
                                // has succeeded. After that, it is registered only when the user
                                // differs from the one prefilled at startup. For example, with the
                                // flag set and oldUser "a", user "a" makes no call, while user "b"
                                // calls setNotification("b").
                                preferences = getPreferences(Context.MODE_PRIVATE);
                                Boolean tokenMsgSaveFlag = preferences.getBoolean("tokenMsgSaveFlag", false);
                                if (tokenMsgSaveFlag) {
                                    if (!user.equals(oldUser))
                                        setNotification(user);
                                } else {
                                    setNotification(user);
                                }

                                // Save last selected language
                                SharedPreferences pref = getSharedPreferences("selectedLanguage", Activity.MODE_PRIVATE);
                                SharedPreferences.Editor editor1 = pref.edit();
                                editor1.putString("language", language);
                                editor1.commit();

                                // "userId" and "selectedLanguage" are named preference files
                                // separate from the activity's own preferences, so other screens
                                // can open them by name.
                                SharedPreferences pref1 = getSharedPreferences("userId", Activity.MODE_PRIVATE);
                                SharedPreferences.Editor editor2 = pref1.edit();
                                editor2.putString("user", user);
                                editor2.putString("password", password);
                                editor2.putString("authenMode", objLdap.getAuthenMode());
                                editor2.putString("ldapServer", objLdap.getLdapServer());
                                editor2.commit();

                                LocaleHelper.updateBaseContextLocale(LoginActivity.this);
                                // Go to next page.
                                getApplicationCode(user, objLdap);
                            } else {
                                progress.dismiss();
                                Helper.alert(LoginActivity.this, getString(R.string.error3));
                            }
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(LoginActivity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads the applications the user may open on mobile and builds each with a display name in
     * the current language. Known codes get a fixed icon, and unknown codes get a default icon.
     * Exactly one application skips the chooser and continues with getOrg. Zero or several
     * applications end the chain here: the dialog is dismissed and AppActivity opens with the list
     * and the notification codes.
     */
    private void getApplicationCode(final String user, final Ldap objLdap) {
        Setting setting = new Setting();
        String urlCenter = setting.getUrlCenter();
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(urlCenter + "/GetApplicationByUser/" + user + "/" + objLdap.getLdapServer() + "/MOBILE")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(LoginActivity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            JSONArray jsonArray = json.getJSONArray("GetApplicationByUserResult");
                            // Cleared first so that a repeated login does not keep applications
                            // from an earlier attempt.
                            applications.clear();
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    String applicationCode = obj.getString("ApplicationCode");
                                    String descEng = obj.getString("DescEng");
                                    String descLoc = obj.getString("DescLoc");
                                    String descShow = "";
                                    // Only "en" chooses DescEng; Thai, Chinese and Vietnamese all
                                    // use DescLoc.
                                    if (myLocale.getLanguage().equals("en")) {
                                        descShow = descEng;
                                    } else {
                                        descShow = descLoc;
                                    }
                                    int img;
                                    switch (applicationCode) {
                                        case "OMS_POULTRY":
                                            img = R.drawable.ic_report6;
                                            break;
                                        case "OMS_SWINE":
                                            img = R.drawable.ic_report1;
                                            break;
                                        case "OMS_SHRIMP":
                                            img = R.drawable.ic_report26;
                                            break;
                                        case "OMS_VEG":
                                            img = R.drawable.ic_root6;
                                            break;
                                        default:
                                            img = R.mipmap.ic_report0;
                                    }

                                    OmsApplication app = new OmsApplication(applicationCode, descEng, descLoc, descShow, img);
                                    applications.add(app);
                                }
                            }

                            // A count of zero also takes the chooser branch, carrying an empty
                            // list.
                            if (applications.size() == 1) {
                                getOrg(applications.get(0).getApplicationCode(), objLdap, user);
                            } else {
                                progress.dismiss();
                                Intent intent = new Intent(LoginActivity.this, AppActivity.class);
                                intent.putExtra("user", user);
                                intent.putExtra("ldap", objLdap);

                                intent.putParcelableArrayListExtra("apps", applications);
                                intent.putExtra("notiStatus", isNoti);
                                intent.putExtra("notiAppCode", appCodeFromNoti);
                                intent.putExtra("notiOrgCode", orgCodeFromNoti);
                                intent.putExtra("notiProgramCode", programCodeFromNoti);

                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(LoginActivity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads the organizations the user may access in the chosen application from the directory's
     * AuthenService. A non-empty result fills orgList, is given to the OrgHolder singleton, and
     * continues the chain with getOrgControlRoom. An empty result shows error5 and ends the chain
     * with the dialog dismissed.
     */
    private void getOrg(final String appCode, final Ldap objLdap, final String user) {
        final String authenService = objLdap.getAuthenService();

        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(authenService + "/GetOrganizationLDAP/" + user + "/" + appCode + "/" + objLdap.getLdapServer())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        Helper.alert(LoginActivity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            JSONArray jsonArray = json.getJSONArray("GetOrganizationLDAPResult");
                            // Cleared first so that organizations from an earlier login attempt
                            // are not mixed in.
                            orgList.clear();
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    String orgCode = obj.getString("OrgCode");
                                    String orgNameEng = obj.getString("OrgNameEng");
                                    String orgNameLoc = obj.getString("OrgNameLoc");
                                    String shortNameEng = obj.getString("ShortNameEng");
                                    String shortNameLoc = obj.getString("ShortNameLoc");
                                    String urlName = obj.getString("UrlName");
                                    int seq = obj.getInt("Seq");
                                    String buGroup = obj.getString("BUGroup");
                                    String buGroupNameEng = obj.getString("BUGroupNameEng");
                                    String buGroupNameLoc = obj.getString("BUGroupNameLoc");
                                    String orgNameShow = "";
                                    String shortNameShow = "";
                                    String buGroupNameShow = "";

                                    if (myLocale.getLanguage().equals("en")) {
                                        shortNameShow = shortNameEng;
                                        orgNameShow = orgNameEng;
                                        buGroupNameShow = buGroupNameEng;
                                    } else {
                                        shortNameShow = shortNameLoc;
                                        orgNameShow = orgNameLoc;
                                        buGroupNameShow = buGroupNameLoc;
                                    }

                                    Org org = new Org(orgCode, orgNameEng, orgNameLoc, orgNameShow,
                                            shortNameEng, shortNameLoc, shortNameShow, urlName, seq,
                                            buGroup, buGroupNameEng, buGroupNameLoc, buGroupNameShow);
                                    orgList.add(org);
                                }

                                OrgHolder orgHolder = OrgHolder.getInstance();
                                orgHolder.setOrgs(orgList);

                                getOrgControlRoom(appCode, objLdap, user);
                            } else {
                                progress.dismiss();
                                Helper.alert(LoginActivity.this, getString(R.string.error5));
                            }
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(LoginActivity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the control-room organizations for the directory's server and keeps only those whose
     * OrgCode also appears in orgList. Each kept entry takes the Seq of its orgList match. The
     * kept list is sorted ascending by that Seq, and the chain always continues to loadMenu, even
     * when nothing is kept.
     */
    private void getOrgControlRoom(final String appCode, final Ldap objLdap, final String user) {
        final String authenService = objLdap.getAuthenService();

        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(authenService + "/GetOrganizationListByCountry/OMS_CONTROLROOM/" + objLdap.getLdapServer())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        Helper.alert(LoginActivity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            JSONArray jsonArray = json.getJSONArray("GetOrganizationListByCountryResult");
                            orgControlList.clear();
                            if (jsonArray.length() > 0) {
                                // The fallback sequence is position + 1, but every kept entry has
                                // its Seq replaced from orgList. This value therefore never
                                // survives into orgControlList.
                                int defualtSeq = 0;
                                for (int i = 0; i < jsonArray.length(); i++, defualtSeq++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    String orgCode = obj.getString("OrgCode");
                                    String orgNameEng = obj.getString("OrgNameEng");
                                    String orgNameLoc = obj.getString("OrgNameLoc");
                                    String shortNameEng = obj.getString("ShortNameEng");
                                    String shortNameLoc = obj.getString("ShortNameLoc");
                                    String urlName = obj.getString("UrlName");
                                    String orgNameShow = "";
                                    String shortNameShow = "";

                                    if (myLocale.getLanguage().equals("en")) {
                                        shortNameShow = shortNameEng;
                                        orgNameShow = orgNameEng;
                                    } else {
                                        shortNameShow = shortNameLoc;
                                        orgNameShow = orgNameLoc;
                                    }

                                    Org org = new Org(orgCode, orgNameEng, orgNameLoc, orgNameShow,
                                            shortNameEng, shortNameLoc, shortNameShow, urlName, defualtSeq + 1);

                                    Optional<Org> filter = orgList.stream()
                                            .filter(x -> x.getOrgCode().equals(orgCode))
                                            .findFirst();

                                    if (filter.isPresent()) {
                                        org.setSeq(filter.get().getSeq());
                                        orgControlList.add(org);
                                    }
                                }
                            }

                            // For example, control entries A, B and C with orgList holding A at
                            // Seq 5 and C at Seq 2 give C(2), then A(5); B is dropped because
                            // orgList lacks it.
                            Collections.sort(orgControlList, new Comparator<Org>() {
                                @Override
                                public int compare(Org lhs, Org rhs) {
                                    return lhs.getSeq() - rhs.getSeq();
                                }
                            });

                            loadMenu(appCode, objLdap, user);
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(LoginActivity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads every menu entry for the user and application, gives each an icon and a display name,
     * and splits the entries into menus (mobile programs) and root (group headers). ROOT rows are
     * held back and kept only when at least one mobile menu belongs to them, so headers without
     * children never reach the menu screen. The chain then continues with getConfig.
     */
    private void loadMenu(final String appCode, final Ldap objLdap, final String user) {
        final String authenService = objLdap.getAuthenService();

        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(authenService + "/GetAllMenu/" + user + "/" + appCode)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        Helper.alert(LoginActivity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            JSONArray jsonArray = json.getJSONArray("GetAllMenuResult");
                            menus.clear();
                            root.clear();

                            final ArrayList<Menu> rows = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                String programCode = obj.getString("ProgramCode");
                                String moduleCode = obj.getString("ModuleCode");
                                String subModuleCode = obj.getString("SubModuleCode");
                                String subModulePath = obj.getString("SubModulePath");
                                String programExtension = obj.getString("ProgramExtension");
                                int img;

                                ProgramCode programType = ProgramCode.forValue(programCode);

                                // Root icons are chosen by SubModulePath, and unknown paths get
                                // the default report icon. Every other program type takes its icon
                                // from ProgramCode.toImage.
                                if (programType == ProgramCode.Root) { // Root
                                    switch (subModulePath) {
                                        case "PIG":
                                            img = R.drawable.ic_report1;
                                            break;
                                        case "CHICK":
                                            img = R.drawable.ic_root1;
                                            break;
                                        case "WAREHOUSE":
                                            img = R.drawable.ic_root2;
                                            break;
                                        case "SALE":
                                            img = R.drawable.ic_root3;
                                            break;
                                        case "PRODUCTION":
                                            img = R.drawable.ic_root4;
                                            break;
                                        case "USER":
                                            img = R.drawable.ic_report13;
                                            break;
                                        case "EQ":
                                            img = R.drawable.ic_report37;
                                            break;
                                        case "SHRIMP":
                                            img = R.drawable.ic_report26;
                                            break;
                                        case "COST":
                                            img = R.mipmap.ic_report16;
                                            break;
                                        case "ANALYTIC":
                                            img = R.mipmap.ic_root5;
                                            break;
                                        case "QualityManagement":
                                            img = R.drawable.ic_root7;
                                            break;

                                        default:
                                            img = R.mipmap.ic_report0;
                                    }
                                } else if (programType == ProgramCode.Plan) { // Planning
                                    // A planning entry with an empty path gets "8" as its path
                                    // before the Menu is built.
                                    subModulePath = subModulePath.isEmpty() ? "8" : subModulePath;
                                    img = programType.toImage();
                                } else {
                                    img = programType.toImage();
                                }
                                String descShow = "";

                                if (myLocale.getLanguage().equals("en")) {
                                    descShow = obj.getString("DescEng");
                                } else {
                                    descShow = obj.getString("DescLoc");
                                }
                                Menu menu = new Menu(programCode, img, descShow, moduleCode, subModuleCode,
                                        subModulePath, objLdap.getAuthenService());

                                // The header split tests the raw ProgramCode string "ROOT", not
                                // programType.
                                if (programCode.equals("ROOT")) {
                                    rows.add(menu);
                                } else {
                                    // The extension is matched after upper-casing, so "Web,Mobile"
                                    // becomes "WEB,MOBILE" and is kept. Entries without MOBILE are
                                    // dropped and never reach the menu screen.
                                    if (programExtension.toUpperCase().contains("MOBILE")) {
                                        menus.add(menu);
                                    }
                                }
                            }

                            // A header is kept when some menu's SubModuleCode begins with the
                            // header's code. For example, header "PG" is kept when menus holds
                            // "PG01". Only the child's first two characters are compared, so a
                            // header whose code is not exactly two characters never matches.
                            for (Menu obj : rows) {
                                Optional<Menu> filter = menus.stream()
                                        .filter(x -> x.getSubModuleCode().substring(0, 2).equals(obj.getSubModuleCode()))
                                        .findFirst();
                                if (filter.isPresent()) {
                                    root.add(obj);
                                }
                            }

                            getConfig(appCode, objLdap, user);
                        } catch (JSONException | IOException e) {
                            // Any parse problem dismisses the dialog, clears the touch block and
                            // ends the chain with error1.
                            progress.dismiss();
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            e.printStackTrace();
                            Helper.alert(LoginActivity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts the code of each organization in orgList, with the user and application, to
     * /GetMyDayConfig, and turns each returned entry into a MyDayMenu. Under Vietnamese, the local
     * description of a fixed set of program codes is replaced by a bundled string resource. The
     * chain then continues with loadNoti.
     */
    private void getConfig(final String appCode, Ldap ldap, final String user) {
        String authenService = ldap.getAuthenService();

        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        JSONObject json = null;
        try {
            // Codes are sent in orgList's order, which is the server order received in getOrg.
            JSONArray orgCodes = new JSONArray();
            for (int i = 0; i < orgList.size(); i++) {
                orgCodes.put(orgList.get(i).getOrgCode());
            }
            Setting setting = new Setting();
            json = new JSONObject();
            json.put("ListOrgCode", orgCodes);
            json.put("userID", user);
            json.put("applicationCode", appCode);
        } catch (JSONException e) {
            e.printStackTrace();
            Helper.alert(LoginActivity.this, getString(R.string.error1));
        }

        RequestBody body = RequestBody.create(JSON, json.toString());

        Request request = new Request.Builder()
                .url(authenService + "/GetMyDayConfig")
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        Helper.alert(LoginActivity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            JSONArray jsonArray = json.getJSONArray("GetMyDayConfigResult");
                            // Cleared first so that entries from an earlier login attempt are not
                            // kept.
                            myDayMenus.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);

                                String plantCode = obj.getString("PlantCode");
                                String programCode = obj.getString("ProgramCode");
                                String descEng = obj.getString("DescEng");
                                String descLoc = obj.getString("DescLoc");

                                // Define case program name vietnam
                                if (myLocale.getLanguage().equals("vi")) { // Vietnam
                                    // Codes not listed here keep the server's DescLoc, and other
                                    // languages never take this path.
                                    switch (programCode) {
                                        case "FDEDMM0100":
                                            descLoc = getString(R.string.fdedmm0100_name);
                                            break;
                                        case "FDEDMM0200":
                                            descLoc = getString(R.string.fdedmm0200_name);
                                            break;
                                        case "FDEDMM0300":
                                            descLoc = getString(R.string.fdedmm0300_name);
                                            break;
                                        case "FDEDMM0500":
                                            descLoc = getString(R.string.fdedmm0500_name);
                                            break;
                                        case "FDEDMM0600":
                                            descLoc = getString(R.string.fdedmm0600_name);
                                            break;
                                        case "FDEDMM1100":
                                            descLoc = getString(R.string.fdedmm1100_name);
                                            break;
                                        case "FDEDMM1200":
                                            descLoc = getString(R.string.fdedmm1200_name);
                                            break;
                                        case "FDEDMM1400":
                                            descLoc = getString(R.string.fdedmm1400_name);
                                            break;
                                        case "FDEDMM2300":
                                            descLoc = getString(R.string.fdedmm2300_name);
                                            break;
                                        case "FDEDMM2400":
                                            descLoc = getString(R.string.fdedmm2400_name);
                                            break;
                                        case "FDEDMM2600":
                                            descLoc = getString(R.string.fdedmm2600_name);
                                            break;
                                        case "FDEDMM2700":
                                            descLoc = getString(R.string.fdedmm2700_name);
                                            break;
                                        case "FDEDMM2800":
                                            descLoc = getString(R.string.fdedmm2800_name);
                                            break;
                                        case "FDEDMM2900":
                                            descLoc = getString(R.string.fdedmm2900_name);
                                            break;
                                    }
                                }
                                String descShow = "";

                                // Under Vietnamese, descShow therefore carries the resource text
                                // for listed codes and the server text for the rest.
                                if (myLocale.getLanguage().equals("en")) {
                                    descShow = descEng;
                                } else {
                                    descShow = descLoc;
                                }

                                String pageType = obj.getString("PageType");
                                int seq = obj.getInt("Seq");
                                String status = obj.getString("Status");

                                MyDayMenu myDayMenu = new MyDayMenu(plantCode, programCode,
                                        descEng, descLoc, descShow, pageType, status, seq);
                                myDayMenus.add(myDayMenu);
                            }

                            loadNoti(user, ldap, appCode);
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(LoginActivity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Rewrites the title, the input hints and the button label for the current lang. Chinese uses
     * the default typeface at size 15 with Chinese labels. Thai uses the custom font at size 22
     * with Thai labels. Every other value, Vietnamese (3) included, uses the custom font at size
     * 22 with English labels.
     */
    private void configureViewFromLocalisation() {
        mTitle.setText(R.string.app_full_name);
        String user = "";
        String pass = "";
        String button = "";

        if (lang == 2) { // Chinese
            mSignInButton.setTypeface(Typeface.DEFAULT);
            mSignInButton.setTextSize(15);
            user = "用户";
            pass = "密码";
            button = "登陆";
        } else if (lang == 1) { // Thai
            mSignInButton.setTypeface(font);
            mSignInButton.setTextSize(22);
            user = "ผู้ใช้งาน";
            pass = "รหัสผ่าน";
            button = "เข้าสู่ระบบ";
        } else { // Eng
            mSignInButton.setTypeface(font);
            mSignInButton.setTextSize(22);
            user = "User Name";
            pass = "Password";
            button = "Sign In";
        }
        mUserView.setHint(user);
        mPasswordView.setHint(pass);
        mPasswordView.setTypeface(font);
        mSignInButton.setText(button);

        float p = getResources().getDimension(R.dimen.text_toolbar);
        Helper.setFontThai(LoginActivity.this, mTitle,
                getResources().getString(R.string.app_full_name), R.dimen.text_toolbar);
    }

    // Save messaging token for notification
    private void setNotification(final String user) {

        // Fetches the Firebase instance ID token and stores it with the user id in
        // fdOmsTokenUsers, in a document named by the device's ANDROID_ID. A set on that document
        // replaces its contents, so each device keeps one record for the latest user to register.
        // Only a successful write sets tokenMsgSaveFlag; an unsuccessful token task or a failed
        // write leaves it unset, so the next passed login tries again.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful())
                            return;

                        String deviceToken = task.getResult().getToken();
                        FirebaseFirestore db = FirebaseFirestore.getInstance();
                        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                        Map<String, Object> data1 = new HashMap<>();
                        data1.put("tokenId", deviceToken);
                        data1.put("userId", user);
                        db.collection("fdOmsTokenUsers").document(androidId)
                                .set(data1)
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        // getPreferences opens the activity's own file, the same
                                        // one getAuthen reads tokenMsgSaveFlag from.
                                        SharedPreferences pref = getPreferences(Activity.MODE_PRIVATE);
                                        SharedPreferences.Editor editor1 = pref.edit();
                                        editor1.putBoolean("tokenMsgSaveFlag", true);
                                        editor1.commit();
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {

                                    }
                                });
                    }
                });

    }

    /**
     * Queries the Firestore notification collection for documents of this application and collects
     * those that carry an orgCode, with their programList. If any are found, loadMenuNoti checks
     * the per-organization menus. With none found, on query failure, or on a thrown exception, the
     * chain goes straight to nextPage, so notification data is never needed to reach the menu
     * screen.
     */
    private void loadNoti(final String user, final Ldap objLdap, final String appCode) {
        try {
            // Reassigned rather than cleared, so entries from an earlier pass are dropped.
            menuNotis = new ArrayList<>();
            FirebaseFirestore db = FirebaseFirestore.getInstance();

            final List<MenuNoti> row = new ArrayList<>();
            db.collection("notification")
                    .whereEqualTo("appCode", appCode)
                    .get()
                    .addOnSuccessListener(queryDocumentSnapshots -> {
                        List<DocumentSnapshot> docs = queryDocumentSnapshots.getDocuments();

                        for (int i = 0; i < docs.size(); i++) {
                            if (docs.get(i).get("orgCode") != null) {
                                String orgCode = docs.get(i).getString("orgCode");
                                // A document without programList yields null here, which
                                // containsName treats as matching no program.
                                List<String> programList = (List<String>) docs.get(i).get("programList");

                                MenuNoti obj = new MenuNoti(appCode, orgCode, programList);
                                row.add(obj);
                            }
                        }

                        // Documents without an orgCode were skipped above, so an application with
                        // only such documents goes straight to nextPage.
                        if (row.size() > 0) { // Noti
                            loadMenuNoti(row, user, objLdap, appCode);
                        } else {
                            nextPage(user, objLdap, appCode);
                        }
                    })
                    .addOnFailureListener(ex -> nextPage(user, objLdap, appCode));
        } catch (Exception e) {
            e.printStackTrace();
            nextPage(user, objLdap, appCode);
        }
    }

    /**
     * Requests each notified organization's menu in parallel. Each program that appears both in
     * that menu and in the document's programList is recorded as a MenuNoti. Every request is
     * preceded by group.enter and followed by group.leave on network failure and on either parse
     * outcome. nextPage is registered through group.notify.
     */
    private void loadMenuNoti(final List<MenuNoti> row, final String user, final Ldap objLdap, final String appCode) {
        DispatchGroup group = new DispatchGroup();

        for (int i = 0; i < row.size(); i++) {
            group.enter();

            final MenuNoti obj = row.get(i);
            String authenService = objLdap.getAuthenService();

            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(100, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url(authenService + "/GetAllMenuByOrg/" + obj.getOrgCode() + "/" + user + "/" + appCode)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    group.leave();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String responseData = Helper.body(call, response, this);
                    if (responseData == null) {
                        return;
                    }
                    // Parsing runs on the UI thread, so adds to the shared menuNotis from
                    // different organizations' responses do not run at the same time.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject json = new JSONObject(responseData);
                                JSONArray jsonArray = json.getJSONArray("GetAllMenuByOrgResult");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj1 = jsonArray.getJSONObject(i);
                                    String programCode = obj1.getString("ProgramCode");
                                    String descEng = obj1.getString("DescEng");
                                    String descLoc = obj1.getString("DescLoc");

                                    String descShow = "";
                                    if (myLocale.getLanguage().equals("en")) {
                                        descShow = descEng;
                                    } else {
                                        descShow = descLoc;
                                    }
                                    // obj is the notification document for this organization,
                                    // captured as final for this request's iteration of the outer
                                    // loop.
                                    List<String> programList = obj.getProgramList();

                                    // For example, programList ["P1","P3"] with menu codes P1, P2
                                    // and P3 adds MenuNotis for P1 and P3 only.
                                    if (containsName(programList, programCode)) {
                                        MenuNoti noti = new MenuNoti(appCode, obj.getOrgCode(), programCode, descShow);
                                        menuNotis.add(noti);
                                    }
                                }
                                group.leave();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                group.leave();
                            }
                        }
                    });
                }
            });
        }

        group.notify(new Runnable() {
            @Override
            public void run() {
                nextPage(user, objLdap, appCode);
            }
        });
    }

    /**
     * Exact, case-sensitive membership test; a null list counts as no match.
     */
    public boolean containsName(List<String> programList, String programCode) {
        if (programList == null) {
            return false;
        }
        Optional<String> filter = programList.stream()
                .filter(x -> x.equals(programCode))
                .findFirst();
        return filter.isPresent();
    }

    /**
     * Ends the login chain, called from loadNoti or from loadMenuNoti's notify. It dismisses the
     * dialog, publishes myDayMenus through the MyDayMenuHolder singleton, and opens
     * MenuTabBarActivity. The intent carries the menus, headers, control-room organizations,
     * notification menus and the org and program codes from the launch intent.
     */
    private void nextPage(String user, Ldap objLdap, String appCode) {
        progress.dismiss();
        MyDayMenuHolder myDayMenuHolder = MyDayMenuHolder.getInstance();
        myDayMenuHolder.setMyDayMenus(myDayMenus);

        Intent intent = new Intent(LoginActivity.this, MenuTabBarActivity.class);
        intent.putExtra("user", user);
        intent.putParcelableArrayListExtra("menus", menus);
        intent.putParcelableArrayListExtra("root", root);
        intent.putExtra("ldap", objLdap);
        intent.putExtra("appCode", appCode);
        intent.putExtra("notiOrgCode", orgCodeFromNoti);
        intent.putExtra("notiProgramCode", programCodeFromNoti);

        intent.putParcelableArrayListExtra("orgControl", orgControlList);
        intent.putParcelableArrayListExtra("menuNotis", menuNotis);

        startActivity(intent);
    }
}
