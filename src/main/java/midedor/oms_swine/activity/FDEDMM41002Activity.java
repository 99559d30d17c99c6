/*
 * Shows the detail rows of one summary built by FDEDMM41001Activity. onCreate reads the org, the
 * program and the summary from the intent extras. It fills the header with the organisation name,
 * the summary's period label and a caption for its grade, then lists the summary's detail records.
 * While started, it logs screenshots with the menu code plus "_2", like the first screen.
 */
package midedor.oms_swine.activity;

import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM41002Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.PurchaseEfficiency;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM41002Activity extends AppCompatActivity {

    private Org org;
    private Menu program;
    /**
     * Received as the "objPurchase" extra; its grade picks the caption and its detail list feeds
     * the list view.
     */
    private PurchaseEfficiency objPurchaseEfficiency;
    private Locale myLocale;
    private Toolbar mToolbar;

    /**
     * Active only between onStart and onStop; program and org are set in onCreate, which runs
     * before onStart, so they are available here.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            if (Helper.isScreenshotPath(Helper.getFilePathFromContentResolver(getApplicationContext(), uri))) {
                Helper.setLogScreenShot(FDEDMM41002Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_2");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fdedmm41002);

        Configuration conf = getResources().getConfiguration();
        myLocale = conf.locale;

        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        program = bundle.getParcelable("program");
        objPurchaseEfficiency = bundle.getParcelable("objPurchase");

        TextView factoryTitle = (TextView) findViewById(R.id.factoryTitle);
        factoryTitle.setText(org.getOrgName());

        TextView dateTitle = (TextView) findViewById(R.id.dateTitle);
        dateTitle.setText(getString(R.string.track_04) + " : " + objPurchaseEfficiency.getCrpDateStr());

        TextView typeTitle = (TextView) findViewById(R.id.typeTitle);

        String grade = "";
        // FDEDMM41001Activity only produces grades A to D; any other value leaves the caption
        // empty, and a null grade would make the string switch throw.
        switch(objPurchaseEfficiency.getGrade()) {
            case "A":
                grade = getString(R.string.purchase_01);
                break;
            case "B":
                grade = getString(R.string.purchase_02);
                break;
            case "C":
                grade = getString(R.string.purchase_03);
                break;
            case "D":
                grade = getString(R.string.purchase_04);
                break;
        }

        typeTitle.setText(grade);

        setToolbar();
        setAdapter();
    }

    @Override
    protected void onStart() {
        super.onStart();

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(uri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();

        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingLocale();
    }

    /**
     * Resets the application resources to a configuration holding only the locale read in
     * onCreate, after any configuration change.
     */
    public void settingLocale() {
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(config,null);
    }

    public void setAdapter() {
        ListView lv41002 = (ListView) findViewById(R.id.lv41002);
        // The cast requires the summary's list to be an ArrayList at runtime; any other List type
        // throws ClassCastException here.
        ArrayList<PurchaseEfficiency> listPurchase = (ArrayList<PurchaseEfficiency>) objPurchaseEfficiency.getPurchaseEfficiencyList();
        FDEDMM41002Adapter adapter = new FDEDMM41002Adapter(this, R.layout.lv41002_cell, listPurchase, myLocale);
        lv41002.setAdapter(adapter);
    }

    private void setToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbar_title = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(program.getMenuName());
        Helper.setFontThai(this, toolbar_title, program.getMenuName());
    }
}
