/*
 * Shows a fixed two-row settings menu and opens a settings screen for the tapped row.
 * onViewCreated builds the rows and binds them to the list through Profile01Adapter. A tap starts
 * Profile02Activity or Profile03Activity, passing the plant list and the user data taken from the
 * host MenuTabBarActivity.
 */
package midedor.oms_swine.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.MenuTabBarActivity;
import midedor.oms_swine.activity.Profile02Activity;
import midedor.oms_swine.activity.Profile03Activity;
import midedor.oms_swine.adapter.Profile01Adapter;
import midedor.oms_swine.dataHolder.OrgHolder;
import midedor.oms_swine.model.Ldap;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Profile;

import java.util.ArrayList;
import java.util.List;

public class Profile01Fragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile01, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The click handler tests the codes "01" and "02", so a new row needs its own code and
        // branch; row titles come from string resources.
        List<Profile> profiles = new ArrayList<>();
        profiles.add(new Profile("01", getString(R.string.profile_01), getString(R.string.profile_01_detail), R.drawable.factory_setting));
        profiles.add(new Profile("02", getString(R.string.profile_02), getString(R.string.profile_02_detail), R.drawable.menu_setting));

        ListView listView = getView().findViewById(R.id.lv_profile01);
        //Context, Resource ID, Data Objects
        Profile01Adapter adapter = new Profile01Adapter(getActivity(), R.layout.lv_profile01_cell, profiles);
        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(true);
        // These values are read once when the view is created; the plant list is read at each
        // click, so a saved plant order is what the next screen gets.
        Ldap ldap = ((MenuTabBarActivity)getActivity()).getLdap();
        String userId = ((MenuTabBarActivity)getActivity()).getUserId_2();
        String appCode = ((MenuTabBarActivity)getActivity()).getAppCode();
        // The tapped position maps straight into profiles, because the adapter shows that list in
        // order.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Profile profile = profiles.get(position);
                ArrayList<Org> orgList = OrgHolder.getInstance().getOrgs();
                // Only code "01" opens Profile02Activity; any other code, which here is just "02",
                // opens Profile03Activity, which also receives type ALL.
                if(profile.getCode().equals("01")) {
                    final Intent myIntent = new Intent(getActivity(), Profile02Activity.class);
                    // Both screens receive the tapped row's title along with the plant list, LDAP
                    // object, user id and app code, under the same keys.
                    myIntent.putParcelableArrayListExtra("orgList", orgList);
                    myIntent.putExtra("title",profile.getName());
                    myIntent.putExtra("ldap", ldap);
                    myIntent.putExtra("user", userId);
                    myIntent.putExtra("appCode", appCode);
                    startActivity(myIntent);
                }else {
                    final Intent myIntent = new Intent(getActivity(), Profile03Activity.class);
                    myIntent.putParcelableArrayListExtra("orgList", orgList);
                    myIntent.putExtra("title",profile.getName());
                    myIntent.putExtra("ldap", ldap);
                    myIntent.putExtra("user", userId);
                    myIntent.putExtra("type", "ALL");
                    myIntent.putExtra("appCode", appCode);
                    startActivity(myIntent);
                }
            }
        });
    }


}
