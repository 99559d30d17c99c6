/*
 * Lists caretaker rows for one disease from data the caller passes in, with no network request.
 * onCreate reads the org, date range, chosen disease, a ready-made Disease list and the tab from
 * the intent. It fills the same header layout that FDEDMM19003Activity uses and binds the list to
 * FDEDMM19003Adapter with the tab fixed at 4. Tapping a row opens FDEDMM19003Activity with that
 * row as the disease and tab 5, so the next screen fetches house data and keeps only rows for that
 * row's vet license.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM19003Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Disease;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM19004Activity extends AppCompatActivity {
    private Locale myLocale;
    private ProgressDialog progress;
    private String userId, strDate, endDate;
    private Menu program;
    private Org org;
    private int tab;
    private Disease disease;
    private ArrayList<Disease> diseases;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the FDEDMM19003 layout, so the same header views, list and empty view ids are
        // found below.
        setContentView(R.layout.activity_fdedmm19003);
        myLocale = getResources().getConfiguration().locale;
        Bundle extras = getIntent().getExtras();
        program = extras.getParcelable("program");
        org = extras.getParcelable("org");
        strDate = extras.getString("startDate");
        endDate = extras.getString("endDate");
        // This list must be present, since size() is called on it without a null check.
        diseases = extras.getParcelableArrayList("diseaseArrayList");
        disease = extras.getParcelable("disease");
        tab = extras.getInt("tab");

        final TextView animalTitle = (TextView)findViewById(R.id.animalTitle);
        final TextView farmTitle = (TextView)findViewById(R.id.farmTitle);

        TextView factoryTitle = (TextView)findViewById(R.id.factoryTitle);
        TextView dateTitle = (TextView)findViewById(R.id.dateTitle);
        TextView diseaseTextView = (TextView)findViewById(R.id.diseaseTextView);
        TextView stdTextView = (TextView)findViewById(R.id.stdTextView);

        factoryTitle.setText(getString(R.string.factory) + " : " + org.getOrgName());
        String strDateLocal = Helper.getDateString(myLocale.getLanguage(), strDate);
        String endDateLocal = Helper.getDateString(myLocale.getLanguage(), endDate);

        dateTitle.setText(getString(R.string.date) + " : " + strDateLocal + " - " + endDateLocal);
        diseaseTextView.setText(getString(R.string.disease) + " : " + disease.getDescName());
        stdTextView.setText(getString(R.string.std) + " <= " + Helper.formatNumber3(disease.getPercentTarget(), myLocale));

        animalTitle.setText(getString(R.string.caretaker) + " : " + disease.getVetLicense());
        farmTitle.setText(getString(R.string.farm) + " : " + disease.getFarmName());

        // The caretaker line is always shown and the farm line hidden, the same as tab 4 in
        // FDEDMM19003Activity.
        animalTitle.setVisibility(View.VISIBLE);
        farmTitle.setVisibility(View.GONE);

        setToolbar();

        ListView listView = (ListView) findViewById(R.id.lv19003);//ListView ที่เอาไว้ใส่ข้อมูลแสดง
        // A non-empty list gets the adapter and a click listener; an empty one only gets the empty
        // view, so no row can be tapped.
        if (diseases.size() > 0) {
            listView.setAdapter(new FDEDMM19003Adapter(FDEDMM19004Activity.this, R.layout.lv19003_cell, diseases, myLocale, 4));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The click position indexes straight into diseases, the same list given to
                    // the adapter, so both must keep the same order.
                    Disease selectedDisease = diseases.get(position);
                    Intent nextPage;
                    nextPage = new Intent(FDEDMM19004Activity.this, FDEDMM19003Activity.class);
                    nextPage.putExtra("org", org);
                    nextPage.putExtra("disease", selectedDisease);
                    nextPage.putExtra("program", program);
                    // Tab 5 makes FDEDMM19003Activity show both header lines and filter its
                    // fetched rows to the vet license of selectedDisease; the raw dates are passed
                    // on unchanged.
                    nextPage.putExtra("tab", 5);
                    nextPage.putExtra("startDate", strDate);
                    nextPage.putExtra("endDate", endDate);
                    startActivity(nextPage);
                }
            });
        } else {
            // Render EMPTY View
            listView.setEmptyView(findViewById(R.id.empty));
        }
    }

    private void setToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(program.getMenuName());
        // Set Font Thai
        Helper.setFontThai(this, title, program.getMenuName());
    }

}
