/*
 * Shows the top-level menu entries passed in by the caller as a grid and opens SubMenuActivity for
 * the one tapped. onCreate expects the launching intent to carry user, menus, root, ldap and
 * appCode extras. setMenus then drops notification entries from root and binds the rest to the
 * grid. The tap handler forwards the full menus list and the chosen root entry, along with the
 * same user, ldap and appCode values, so the sub-menu screen gets the same context.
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
import midedor.oms_swine.adapter.MenuAdapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Ldap;
import midedor.oms_swine.model.Menu;

import java.util.ArrayList;
import java.util.Locale;

public class MenuActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    /**
     * Locale captured at creation; settingLocale reapplies it after every configuration change.
     */
    private Locale myLocale;
    private String userId = "";
    private ArrayList<Menu> menus = new ArrayList<>();
    private ArrayList<Menu> root = new ArrayList<>();
    private Ldap ldap;
    private String appCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_menu);
        setToolbar();
        myLocale = getResources().getConfiguration().locale;
        Bundle bd = getIntent().getExtras();
        userId = bd.getString("user");
        menus = bd.getParcelableArrayList("menus");
        root = bd.getParcelableArrayList("root");
        ldap = (Ldap) bd.getParcelable("ldap");
        appCode = bd.getString("appCode");
        setMenus();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    /**
     * Sets myLocale both as the process default locale and on the application resources, so
     * strings resolved afterwards keep using the locale this screen started with.
     */
    public void settingLocale(){
        // set locale
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    private void setToolbar(){
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false); // hide the default title in Toolbar
        TextView tvTitle = mToolbar.findViewById(R.id.toolbar_title);
        tvTitle.setText(R.string.app_full_name);
        Helper.setFontThai(this, tvTitle, getResources().getString(R.string.app_full_name));
    }

    private void setMenus(){
        // Entries whose subPath is NOTI are removed before binding; every root entry must have a
        // non-null subPath for this equals call to work.
        root.removeIf(menu -> menu.getSubPath().equals("NOTI"));
        MenuAdapter adapter = new MenuAdapter(this, R.layout.menu_cell, root);
        GridView gv = findViewById(R.id.lvMenu);
        gv.setAdapter(adapter);

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered root list, which is the same list the adapter
                // shows, so the removal above keeps taps and cells aligned.
                Menu menu = root.get(position);
                Intent intent = new Intent(MenuActivity.this, SubMenuActivity.class);
                intent.putParcelableArrayListExtra("menus", menus);
                intent.putExtra("root", menu);
                intent.putExtra("user", userId);
                intent.putExtra("ldap", ldap);
                intent.putExtra("appCode", appCode);
                startActivity(intent);
            }
        });
    }
}
