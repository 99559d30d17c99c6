/*
 * Shows two nested pages, FDEDMM050211Fragment and FDEDMM050212Fragment, in a CustomViewPager with
 * a TabLayout labelled by product group and by channel. setPagingEnabled(false) is called on the
 * pager before its adapter is set. The pages are registered in a ViewPagerAdapter built on the
 * child fragment manager.
 */
package midedor.oms_swine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.CustomViewPager;
import midedor.oms_swine.custom.ViewPagerAdapter;

public class FDEDMM050210Fragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_fdedmm050021, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up from the view that onCreateView just inflated.
        CustomViewPager viewpager = (CustomViewPager)getView().findViewById(R.id.subViewpager);
        viewpager.setPagingEnabled(false);
        setupViewPager(viewpager);
        TabLayout tabs = (TabLayout) getView().findViewById(R.id.subTabs);
        tabs.setupWithViewPager(viewpager);
    }
    private void setupViewPager(CustomViewPager viewpager) {
        // The child fragment manager ties the two pages to this fragment's lifecycle and not to
        // the activity's. Pages are registered in the order they are added.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new FDEDMM050211Fragment(), getString(R.string.by_product_group));
        adapter.addFragment(new FDEDMM050212Fragment(), getString(R.string.by_channel));
        viewpager.setAdapter(adapter);
    }
}
