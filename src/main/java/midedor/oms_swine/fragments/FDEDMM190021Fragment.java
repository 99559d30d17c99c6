/*
 * Shows a list of disease records on one of two tabs and opens a detail screen for the tapped row.
 * onCreate copies every input from the fragment arguments into fields and reads the locale from
 * the host FDEDMM19002Activity, so the fragment must be attached to that activity type with
 * arguments set. onViewCreated picks the list by tab and binds it to FDEDMM19003Adapter. The click
 * listener reads the row back from the same list by position and forwards the shared org, program,
 * user and date range fields as intent extras.
 */
package midedor.oms_swine.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.FDEDMM19002Activity;
import midedor.oms_swine.activity.FDEDMM19003Activity;
import midedor.oms_swine.activity.FDEDMM19004Activity;
import midedor.oms_swine.adapter.FDEDMM19003Adapter;
import midedor.oms_swine.model.Disease;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public class FDEDMM190021Fragment extends Fragment {
    private String userId,strDate,endDate;
    private Locale myLocale;
    private Typeface font;
    /**
     * Tab 1 lists farm records and any other tab lists vet license records; the tab-2 click also
     * looks up farm records in listFarmChick by license.
     */
    private ArrayList<Disease> listFarmChick = new ArrayList<>();
    private ArrayList<Disease> listVetLicense = new ArrayList<>();
    private ProgressDialog progress;
    private Org org;
    private Disease disease;
    private int tab;
    private Menu program;



    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The cast requires the host to be FDEDMM19002Activity; any other host throws
        // ClassCastException here.
        myLocale = ((FDEDMM19002Activity)getActivity()).getMyLocale();
        font = Typeface.createFromAsset(getContext().getAssets(), "fonts/PSL244pro.otf");
        Bundle bundle = this.getArguments();
        tab = bundle.getInt("tab");
        userId = bundle.getString("user");
        org = bundle.getParcelable("org");
        listFarmChick = bundle.getParcelableArrayList("listFarmChick");
        endDate = bundle.getString("endDate");
        strDate = bundle.getString("startDate");
        program = bundle.getParcelable("program");
        listVetLicense = bundle.getParcelableArrayList("listVetLicense");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_fdedmm190021, container, false);
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView lv  = (ListView) getView().findViewById(R.id.lv_190021);

        // Both tabs are gated on the farm list, so with no farm records no adapter or listener is
        // attached, even when the license list has entries.
        if(listFarmChick.size() > 0) {
            if(tab == 1) {
                lv.setAdapter(new FDEDMM19003Adapter(getActivity(), R.layout.lv19003_cell, listFarmChick,myLocale,tab));
            }else {
                lv.setAdapter(new FDEDMM19003Adapter(getActivity(), R.layout.lv19003_cell, listVetLicense,myLocale,tab));
            }

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(tab ==1) {
                        // position indexes the same list handed to the adapter above, so both must
                        // keep the same order.
                        Disease temp = listFarmChick.get(position);
                        Intent it = new Intent(getActivity(), FDEDMM19003Activity.class);
                        it.putExtra("org", org);
                        it.putExtra("disease", temp);
                        it.putExtra("program", program);
                        // The next screen is told it is tab 3 instead of being given this
                        // fragment's tab value.
                        it.putExtra("tab", 3);
                        it.putExtra("user", userId);
                        it.putExtra("startDate",strDate);
                        it.putExtra("endDate",endDate);
                        startActivity(it);
                    }else {
                        Disease temp = listVetLicense.get(position);
                        // all farm records that belong to the selected vet license
                        Map<String, List<Disease>> map = listFarmChick.stream().collect(Collectors.groupingBy(Disease::getVetLicense));
                        // The farm records are grouped by license and the group for the tapped
                        // license is taken; e.g. farm licenses A, A, B with A tapped give the two
                        // A records. With no farm record for that license, map.get returns null
                        // and a null list is sent. A farm record whose getVetLicense is null makes
                        // groupingBy throw NullPointerException.
                        ArrayList<Disease> diseaseArrayList = (ArrayList<Disease>) map.get(temp.getVetLicense());
                        Intent it = new Intent(getActivity(), FDEDMM19004Activity.class);
                        it.putExtra("org", org);
                        it.putExtra("disease", temp);
                        it.putExtra("diseaseArrayList", diseaseArrayList);
                        it.putExtra("program", program);
                        it.putExtra("tab", 4);
                        it.putExtra("user", userId);
                        it.putExtra("startDate",strDate);
                        it.putExtra("endDate",endDate);
                        startActivity(it);
                    }
                }
            });
        }

    }



}
