/*
 * Lists the logged actions of one user for a region and date range, newest first, from a
 * GetUserLog03 service call. onCreate reads two UserLog objects: userLog supplies the user-name
 * heading and every part of the request URL, while oldUserLog supplies only the toolbar title.
 * loadUserLog shows a spinner and sends one asynchronous GET. The callback moves to the UI thread,
 * parses each row into a UserLog, sorts by login time and binds the list adapter. On a network
 * failure or a JSON error, a generic error alert is shown instead of the list.
 */
package midedor.oms_swine.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM13003Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.UserLog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FDEDMM13003Activity extends AppCompatActivity {

    /**
     * userLog is the user whose history is fetched; oldUserLog is used only for the toolbar title.
     */
    private UserLog userLog, oldUserLog;
    /**
     * Starts empty with the activity and is filled by the response; onCreate makes the only call
     * to loadUserLog.
     */
    private ArrayList<UserLog> logArrayList = new ArrayList<>();
    private ProgressDialog progress;
    private Locale myLocale;
    /**
     * App code from the intent; it becomes the first segment after the endpoint name in the
     * request URL.
     */
    private String appCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm13003);

        Configuration configuration = getResources().getConfiguration();
        myLocale = configuration.locale;

        Bundle extras = getIntent().getExtras();
        userLog= extras.getParcelable("userLog");
        oldUserLog= extras.getParcelable("oldUserLog");
        appCode = extras.getString("appCode");
        // The heading shows the requested user's name, with the font chosen by Helper for that
        // text.
        TextView title = (TextView) findViewById(R.id.userTitle);
        title.setText(userLog.getUserName());
        Helper.setFontThai(this,title,userLog.getUserName());

        setToolbar();

        loadUserLog();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    @SuppressLint("NewApi")
    public void settingLocale() {
        // Re-applies the locale captured in onCreate to the application resources after a
        // configuration change.
        Configuration config = new Configuration();
        config.setLocale(myLocale);

        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    private void setToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView title = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        title.setText(oldUserLog.getDescName());
        Helper.setFontThai(this,title,oldUserLog.getDescName());
    }

    /**
     * The spinner is shown before the call is queued and is dismissed on failure, on a JSON error,
     * or after the adapter is bound.
     */
    private void loadUserLog(){
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // Path layout: service/GetUserLog03/appCode/region/startDate/endDate/userId, all taken
        // from the requested userLog except appCode.
        final String url = userLog.getService() + "/GetUserLog03/" + appCode + "/" + userLog.getRegion() + "/" +
                userLog.getStartDate() + "/" + userLog.getEndDate() + "/" + userLog.getUserId();

        // Allows 120 s to connect and 100 s between reads before onFailure runs.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                // Runs on an OkHttp worker thread, so the alert is posted to the UI thread.
                progress.dismiss();
                e.printStackTrace();
                FDEDMM13003Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.alert(FDEDMM13003Activity.this, getString(R.string.error1));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Helper.body decides whether the response is usable; a null result ends the
                // callback before any parsing.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                FDEDMM13003Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(responseData);
                            JSONArray data = object.getJSONArray("GetUserLog03Result");

                            String userId, plantCode, plantNameEng, plantNameLoc, plantName, programCode,
                                    programNameEng, programNameLoc, programName, userAction, loginTimeStr, userName, userNameEng,
                                    userNameLoc;

                            Date loginTime;

                            // A date pattern chosen by the locale's language; each LoginTime is
                            // parsed into a Date, which is kept for sorting, and also formatted
                            // with this pattern for display.
                            SimpleDateFormat sdf = Helper.getDateFormat(myLocale.getLanguage());

                            for (int i = 0; i < data.length(); i++) {
                                JSONObject log = data.getJSONObject(i);
                                userId = log.getString("UserId");
                                plantCode = log.getString("PlantCode");
                                loginTime = Helper.formatDate(log.getString("LoginTime"));
                                loginTimeStr = sdf.format(loginTime);
                                userAction = log.getString("UserAction");
                                programCode = log.getString("ProgramCode");

                                // The English fields are read only when the language is "en"; any
                                // other language reads the Loc fields, and a missing key throws
                                // into the error alert.
                                if (myLocale.getLanguage().equals("en")) {
                                    userNameEng = log.getString("UserNameEng");
                                    userName = userNameEng;
                                    plantNameEng = log.getString("PlantNameEng");
                                    plantName = plantNameEng;
                                    programNameEng = log.getString("ProgramNameEng");
                                    programName = programNameEng;
                                } else {
                                    userNameLoc = log.getString("UserNameLoc");
                                    userName = userNameLoc;
                                    plantNameLoc = log.getString("PlantNameLoc");
                                    plantName = plantNameLoc;
                                    programNameLoc = log.getString("ProgramNameLoc");
                                    programName = programNameLoc;
                                }

                                // This local userLog hides the field, which still holds the
                                // requested user; each row becomes a new entry for display.
                                UserLog userLog = new UserLog(plantCode,plantName,programCode,programName,userId,
                                        userName,loginTime,loginTimeStr,userAction);

                                logArrayList.add(userLog);

                            }

                            // Comparing o2 to o1 sorts by login time descending, so 09:00 comes
                            // before 08:00 on the same day.
                            Collections.sort(logArrayList, new Comparator<UserLog>() {
                                public int compare(UserLog o1, UserLog o2) {
                                    return o2.getLoginTime().compareTo(o1.getLoginTime());
                                }
                            });

                            ListView lv = (ListView) findViewById(R.id.lv13003);

                            FDEDMM13003Adapter adapter = new FDEDMM13003Adapter(FDEDMM13003Activity.this, R.layout.lv13003_cell,
                                    logArrayList, myLocale);
                            lv.setAdapter(adapter);

                            // Set after the adapter, so an empty result array shows the empty view
                            // instead of a blank list.
                            View emptyView = findViewById(R.id.empty);
                            lv.setEmptyView(emptyView);

                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(FDEDMM13003Activity.this, getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }
}
