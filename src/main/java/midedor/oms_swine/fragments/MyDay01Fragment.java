/*
 * Builds a swipeable tab pager of "My Day" pages, one MyDay02Fragment per organisation. A Summary
 * page (MyDay04Fragment) comes first when there is more than one org and the app code is not
 * OMS_SHRIMP. Each org page gets only the MyDayMenu entries whose plant code equals that org's
 * code. Selecting a page stores its index in tabPos and calls update() on it. While the fragment
 * is started, an observer on external images checks whether a new image is a screenshot and logs
 * it against the org of the current tab.
 */
package midedor.oms_swine.fragments;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.MenuTabBarActivity;
import midedor.oms_swine.custom.CustomViewPager;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.custom.ViewPagerAdapter;
import midedor.oms_swine.dataHolder.MyDayMenuHolder;
import midedor.oms_swine.dataHolder.OrgHolder;
import midedor.oms_swine.helper.Updateable;
import midedor.oms_swine.model.Ldap;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.MyDayMenu;
import midedor.oms_swine.model.Org;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class MyDay01Fragment extends Fragment {
    /**
     * Index of the selected pager page, written by the page-change listener and read by the
     * screenshot observer. It starts at 0, which is the Summary page when one exists.
     */
    private int tabPos = 0;
    private ArrayList<Menu> menus;
    private ArrayList<Org> orgList;

    public MyDay01Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded in onCreate so the screenshot observer has both lists before any change
        // notification can arrive.
        this.orgList = OrgHolder.getInstance().getOrgs();
        this.menus = this.menus = ((MenuTabBarActivity)getActivity()).getMenus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Returns the existing view when there is one, so that view is not inflated again.
        return (getView() != null) ? getView() : inflater.inflate(R.layout.fragment_myday01, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CustomViewPager viewPager = (CustomViewPager) getView().findViewById(R.id.viewpager);
        viewPager.setPagingEnabled(true);
        // The pager is built after the view exists because setupViewPager also finds the TabLayout
        // through getView().
        setupViewPager(viewPager);

        ArrayList<Org> orgList = OrgHolder.getInstance().getOrgs();
        String userId = ((MenuTabBarActivity)getActivity()).getUserId_2();
        ArrayList<Menu> menus = ((MenuTabBarActivity)getActivity()).getMenus();
        Ldap ldap = ((MenuTabBarActivity)getActivity()).getLdap();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The last argument, true, also reports changes to descendant URIs, so each new image row
        // under the collection URI reaches onChange.
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        getContext().getContentResolver().registerContentObserver(contentUri, true, contentObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here pairs with the registration in onStart, so screenshots are only
        // logged between onStart and onStop.
        getContext().getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * A Handler built with no arguments uses the current thread's looper, so onChange runs on the
     * thread that creates this fragment.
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

        // With a Summary page (as setupViewPager adds it), page 0 is logged as the summary against
        // the first org and page n against org n-1; without one, page n is org n.
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            String selectPath = Helper.getFilePathFromContentResolver(getContext().getApplicationContext(), uri);
            boolean isScreenShot = Helper.isScreenshotPath(selectPath);
            if (isScreenShot) {
                // This guard keeps menus.get(0) and orgList.get(0) from failing on empty lists.
                if(menus.size() > 0 && orgList.size() > 0)
                {
                    // This condition must match the one in setupViewPager, otherwise tab indexes
                    // and org indexes drift apart. With 3 orgs and another app code, summary = 1:
                    // tabPos 0 logs MYDAY_SUMMARY, and tabPos 2 logs org index 1. With 1 org,
                    // summary = 0 and tabPos 0 logs org 0.
                    int summary = (orgList.size() > 1 && !((MenuTabBarActivity)getActivity()).getAppCode().equals("OMS_SHRIMP")) ? 1 : 0;
                    if(tabPos < summary)
                        Helper.setLogScreenShot(getContext(), menus.get(0).getAuthenService(), orgList.get(0).getOrgCode(), "MYDAY_SUMMARY");
                    else
                        Helper.setLogScreenShot(getContext(), menus.get(0).getAuthenService(), orgList.get(tabPos-summary).getOrgCode(), "MYDAY");
                }
            }
        }
    };

    private void setupViewPager(CustomViewPager viewPager)
    {
        // Pages are added through the child fragment manager, so they belong to this fragment
        // rather than to the activity.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());

        String userId = ((MenuTabBarActivity)getActivity()).getUserId_2();
        ArrayList<Org> orgList = OrgHolder.getInstance().getOrgs();
        ArrayList<MyDayMenu> myDayMenus = MyDayMenuHolder.getInstance().getMyDayMenus();
        ArrayList<Menu> menus = ((MenuTabBarActivity)getActivity()).getMenus();
        Ldap ldap = ((MenuTabBarActivity)getActivity()).getLdap();
        String appCode = ((MenuTabBarActivity)getActivity()).getAppCode();

        // Adds the Summary page as page 0, which shifts every org page up by one index.
        if(orgList.size() > 1 && !appCode.equals("OMS_SHRIMP")) {
            MyDay04Fragment summary = new MyDay04Fragment();
            Bundle x = new Bundle();
            x.putString("userId", userId);
            x.putParcelableArrayList("menus", menus);
            x.putParcelableArrayList("orgList", orgList);
            x.putParcelable("ldap", ldap);
            x.putString("appCode", appCode);
            summary.setArguments(x);

            adapter.addFragment(summary, "Summary");
        }

        for(int i = 0; i < orgList.size(); i++) {
            MyDay02Fragment tab1 = new MyDay02Fragment();
            Org org = orgList.get(i);
            // An org with no matching plant code gets an empty list, and its page is still added.
            List<MyDayMenu> menuList = myDayMenus.stream().filter(x -> x.getPlantCode().equals(org.getOrgCode())).collect(Collectors.toList());
            // The filtered result is copied into an ArrayList because
            // Bundle.putParcelableArrayList only accepts an ArrayList.
            ArrayList<MyDayMenu> myDayMenuList = new ArrayList<>();
            myDayMenuList.addAll(menuList);

            Bundle x = new Bundle();
            x.putString("userId", userId);
            x.putParcelable("org", orgList.get(i));
            x.putParcelableArrayList("myDayMenus", myDayMenuList);
            x.putParcelableArrayList("menus", menus);
            x.putParcelableArrayList("orgList", orgList);
            x.putParcelable("ldap", ldap);
            // "position" is the org index i, not the pager index. The pager index is i + 1 when
            // the Summary page is present.
            x.putInt("position", i);
            x.putString("appCode", appCode);
            tab1.setArguments(x);

            adapter.addFragment(tab1, org.getOrgName());
        }

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                // check if ViewPagerAdapter is instantiated
                if (adapter != null) {
                    // getting current visible fragment
                    tabPos = position;
                    // Every page added above is cast to Updateable here, so each page fragment
                    // must implement that interface or this cast throws.
                    Updateable fragment = (Updateable) adapter.getItem(position);
                    if (fragment != null) {
                        fragment.update();
                    }
                }
            }
        });
        TabLayout tabLayout = (TabLayout) getView().findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per adapter page and takes the tab titles from the
        // adapter.
        tabLayout.setupWithViewPager(viewPager);
    }
}
