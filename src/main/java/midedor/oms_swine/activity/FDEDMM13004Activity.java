/*
 * Shows a grid of the user logs passed in by the caller and opens FDEDMM13002Activity for the one
 * tapped. onCreate reads the "userLogs", "program" and "appCode" extras, sets the toolbar title
 * from the first log's region name, then fills the grid from a copy of the logs sorted by region
 * in descending order. A tap forwards the program, the chosen log and the app code unchanged. The
 * locale captured at creation is applied again on each configuration change.
 */
package midedor.oms_swine.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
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

public class FDEDMM13004Activity extends AppCompatActivity {

    private Toolbar mToolbar;
    /**
     * Received from the caller and only passed on to FDEDMM13002Activity on each tap, together
     * with appCode.
     */
    private Menu program;
    private Locale myLocale;
    private ArrayList<UserLog> userLogs;
    private String appCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_menu);

        // Captured once here so that settingLocale can restore this same locale after later
        // configuration changes.
        myLocale = getResources().getConfiguration().locale;

        Bundle bundle = getIntent().getExtras();
        // The list must be present and non-empty, because setToolbar reads its first entry.
        this.userLogs = bundle.getParcelableArrayList("userLogs");
        this.program = bundle.getParcelable("program");
        this.appCode = bundle.getString("appCode");
        this.setToolbar();
        this.setUserLogs();
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    /**
     * Sets both the JVM default locale and the application resources back to the locale captured
     * in onCreate, so text keeps the language the screen started with.
     */
    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    private void setToolbar() {

        //region Set up Navigation bar
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView textView = mToolbar.findViewById(R.id.toolbar_title);
        // Reads the list in the order the caller sent it, before any sorting, so the title comes
        // from the caller's first log and not from the first grid cell.
        textView.setText(this.userLogs.get(0).getRegionName());
        Helper.setFontThai(this, textView,this.userLogs.get(0).getRegionName());
        //endregion
    }

    private void setUserLogs() {

        // The comparator is reversed (u2 against u1), so regions sort descending; for example "A",
        // "C", "B" become "C", "B", "A". This local list hides the field, and the click listener
        // below reads this sorted list so that grid positions match its rows.
        List<UserLog> userLogs = this.userLogs.stream()
                .sorted((u1, u2) -> u2.getRegion().compareTo(u1.getRegion()))
                .collect(Collectors.toList());

        FDEDMM13001Adapter adapter = new FDEDMM13001Adapter(this, R.layout.lv13001_cell, userLogs, myLocale, false);
        GridView gridView = (GridView) findViewById(R.id.lvMenu);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // The position indexes the sorted list that was given to the adapter, not the
                // field.
                UserLog userLog = userLogs.get(position);
                Intent intent = new Intent(FDEDMM13004Activity.this, FDEDMM13002Activity.class);
                intent.putExtra("program", program);
                intent.putExtra("userLog", userLog);
                intent.putExtra("appCode", appCode);
                startActivity(intent);
            }
        });
    }
}
