/*
 * Shows the user-log entries received from the previous screen as a grid ordered by region
 * descending, and opens a detail screen when one is tapped. If the tapped entry has exactly one
 * service, FDEDMM13002Activity opens for that service; otherwise FDEDMM13004Activity receives the
 * entry's whole service list. The program and app code from the intent are passed on in both
 * cases.
 */
package midedor.oms_swine.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM13001Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.UserLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class FDEDMM13001Activity extends AppCompatActivity {

    private Menu program;

    /**
     * Captured once in onCreate, passed to the grid adapter, and re-applied by settingLocale.
     */
    private Locale myLocale;
    private Toolbar mToolbar;
    private String appCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_menu);

        Configuration configuration = getResources().getConfiguration();
        myLocale = configuration.locale;

        Bundle extras = getIntent().getExtras();
        final ArrayList<UserLog> userLogs = extras.getParcelableArrayList("userLogs");
        program= extras.getParcelable("program");
        appCode = extras.getString("appCode");
        setToolbar();
        setUserLogs(userLogs);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    /**
     * Sets both the JVM default locale and the application resources to the locale captured in
     * onCreate, so code that formats with Locale.getDefault keeps that language after a
     * configuration change.
     */
    @SuppressLint("NewApi")
    public void settingLocale() {
        Locale.setDefault(myLocale);

        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    private void setToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView title = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        title.setText(program.getMenuName());
        Helper.setFontThai(this,title,program.getMenuName());
    }

    /**
     * The click handler indexes sortedRegion by grid position, so the list the adapter shows and
     * the list read on click must stay the same object.
     */
    private void setUserLogs(final ArrayList<UserLog> userLogs){
        // Comparing o2 to o1 sorts regions in descending order, so "B" comes before "A"; the
        // result is a new list and the incoming one is left as it was.
        List<UserLog> sortedRegion = userLogs.stream()
                .sorted((o1, o2) -> o2.getRegion().compareTo(o1.getRegion()))
                .collect(Collectors.toList());
        FDEDMM13001Adapter adapter = new FDEDMM13001Adapter(this, R.layout.lv13001_cell, sortedRegion, myLocale, true);

        GridView gridview = (GridView) findViewById(R.id.lvMenu);
        gridview.setAdapter(adapter);


        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                UserLog log = sortedRegion.get(position);
                // Exactly one service goes straight to the monthly view; zero or several services
                // go to the list screen as the userLogs extra.
                if(log.getServices().size() == 1){
                    Intent intent = new Intent(FDEDMM13001Activity.this, FDEDMM13002Activity.class);
                    intent.putExtra("program",program);
                    // The service must implement Parcelable, or this cast throws
                    // ClassCastException.
                    intent.putExtra("userLog", (Parcelable) log.getServices().get(0));
                    intent.putExtra("appCode", appCode);
                    startActivity(intent);
                }
                else{
                    Intent intent = new Intent(FDEDMM13001Activity.this, FDEDMM13004Activity.class);
                    intent.putExtra("program",program);
                    intent.putExtra("userLogs",log.getServices());
                    intent.putExtra("appCode", appCode);
                    startActivity(intent);
                }
            }
        });

    }
}
