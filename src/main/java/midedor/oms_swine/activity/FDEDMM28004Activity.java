/*
 * Lets the user change the aging-range selection that the stock-aging screen passes in through the
 * agingList extra, listing it in a RecyclerView through FDEDMM28004Adapter. Pressing Save stores
 * the list in ShrimpAgingHolder, raises its change flag and closes the screen, and
 * FDEDMM28003Activity picks the list up in its onStart. Leaving by any other way stores nothing.
 */
package midedor.oms_swine.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM28004Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.dataHolder.ShrimpAgingHolder;
import midedor.oms_swine.helper.LocaleHelper;
import midedor.oms_swine.model.Shrimp;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM28004Activity extends AppCompatActivity {
    private Locale myLocale;
    private ArrayList<Shrimp> agingList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile02);
        myLocale = getResources().getConfiguration().locale;
        Bundle extras = getIntent().getExtras();
        // setData hands this same reference to the adapter and later stores it on Save, so the
        // stored list is whatever the adapter holds at that point.
        agingList = extras.getParcelableArrayList("agingList");

        setToolbar(getString(R.string.aging));

        setData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app locale after a configuration change, so the labels keep their
        // language.
        LocaleHelper.updateBaseContextLocale(FDEDMM28004Activity.this);
    }

    private void setToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(title);
        Helper.setFontThai(this, toolbarTitle, title);

    }

    private void setData() {
        FDEDMM28004Adapter adapter = new FDEDMM28004Adapter(this, agingList);
        RecyclerView myView = (RecyclerView) findViewById(R.id.view);
        myView.setHasFixedSize(true);
        myView.setAdapter(adapter);
        myView.setLayoutManager(new LinearLayoutManager(this));
        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //save to data holder
                ShrimpAgingHolder.getInstance().setShrimpArrayList(agingList);
                ShrimpAgingHolder.getInstance().setChange(true);

                finish();
            }
        });
    }
}
