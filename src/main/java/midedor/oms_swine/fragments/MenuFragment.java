/*
 * Shows the host activity's root menu entries in a grid and opens SubMenuActivity for the tapped
 * entry. Entries whose sub-path is "NOTI" are removed first. All data comes from
 * MenuTabBarActivity getters and the OrgHolder singleton, so the fragment only works inside that
 * activity. A tap passes the chosen root entry, the full menu list, the org list, the user id, the
 * ldap object, the app code and the org control list on as intent extras.
 */
package midedor.oms_swine.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.MenuTabBarActivity;
import midedor.oms_swine.activity.SubMenuActivity;
import midedor.oms_swine.adapter.MenuAdapter;
import midedor.oms_swine.dataHolder.OrgHolder;
import midedor.oms_swine.model.Ldap;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;

import java.util.ArrayList;

public class MenuFragment extends Fragment {
    public MenuFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_menu, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setMenus runs here rather than in onCreateView because it looks up the grid through
        // getView(), which is only set once onCreateView has returned.
        setMenus();
    }

    private void setMenus()
    {
        ArrayList<Menu> menus = ((MenuTabBarActivity)getActivity()).getMenus();
        ArrayList<Menu> root = ((MenuTabBarActivity)getActivity()).getRoot();
        ArrayList<Org> orgList = OrgHolder.getInstance().getOrgs();
        String userId  = ((MenuTabBarActivity)getActivity()).getUserId_2();
        Ldap ldap = ((MenuTabBarActivity)getActivity()).getLdap();
        String appCode = ((MenuTabBarActivity)getActivity()).getAppCode();
        // The value is passed on with putParcelableArrayListExtra, so its elements must be
        // Parcelable even though the list type is raw.
        ArrayList orgControlList = ((MenuTabBarActivity)getActivity()).getOrgControlList();

        // Remove Noti menu
        root.removeIf(menu -> menu.getSubPath().equals("NOTI"));
        // The adapter and the click listener share this same filtered root list, so grid position
        // i always refers to root.get(i).
        MenuAdapter menuAdapter = new MenuAdapter(getActivity(), R.layout.menu_cell, root);

        GridView lv = getView().findViewById(R.id.lvMenu);
        lv.setAdapter(menuAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the filtered list. With entries A, NOTI and B, the grid shows
                // A and B, and i = 1 gives B.
                Menu menu = root.get(i);
                Intent intent = new Intent(getActivity(), SubMenuActivity.class);
                intent.putParcelableArrayListExtra("orgList", orgList);
                intent.putParcelableArrayListExtra("menus", menus);
                intent.putExtra("root", menu);
                intent.putExtra("user", userId);
                intent.putExtra("ldap", ldap);
                intent.putExtra("appCode", appCode);
                intent.putParcelableArrayListExtra("orgControl", orgControlList);
                startActivity(intent);
            }
        });
    }
}
