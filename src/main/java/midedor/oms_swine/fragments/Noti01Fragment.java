/*
 * Hosts two notification tabs in a swipeable pager: a current page (Noti02Fragment) and a history
 * page (Noti03Fragment). onCreate reads "time_noti" and "noti_count" from the fragment arguments,
 * so the fragment must be created with an arguments bundle. Only the badge count is passed on, to
 * the current page; the history page gets no arguments.
 */
package midedor.oms_swine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.MenuTabBarActivity;
import midedor.oms_swine.custom.CustomViewPager;
import midedor.oms_swine.custom.ViewPagerAdapter;

public class Noti01Fragment extends Fragment {
    private SwipeRefreshLayout swipeContainer;

    private String appCode = "";
    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    private int badgeCount = 0;
    private long time;

    public Noti01Fragment() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires MenuTabBarActivity as the host.
        appCode = ((MenuTabBarActivity)getActivity()).getAppCode();
        Bundle tempBundle = getArguments();
        // Bundle.getLong returns 0 when the key is absent, and the same holds for getInt below.
        time = tempBundle.getLong("time_noti");
        badgeCount = tempBundle.getInt("noti_count");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_noti01, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CustomViewPager viewPager = (CustomViewPager) getView().findViewById(R.id.viewpager);
        viewPager.setPagingEnabled(true);
        // The pager is set up in onViewCreated because setupViewPager finds the tabs through
        // getView().
        setupViewPager(viewPager);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void setupViewPager(CustomViewPager viewPager)
    {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());

        Noti02Fragment currentNoti = new Noti02Fragment();
        Noti03Fragment historyNoti = new Noti03Fragment();

        Bundle tempBundle = new Bundle();
        // Noti02Fragment reads "noti_count" from its arguments in onCreate, so this key must match
        // that name.
        tempBundle.putInt("noti_count", badgeCount);
        currentNoti.setArguments(tempBundle);

        // The order pages are added fixes the tab order: current notifications first, history
        // second.
        adapter.addFragment(currentNoti, getString(R.string.notification_01));
        adapter.addFragment(historyNoti, getString(R.string.notification_02));
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) getView().findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

}
