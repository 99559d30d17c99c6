/*
 * Hosts a nested two-tab pager inside this fragment, with one page by product group and one by
 * channel. onViewCreated disables paging on the CustomViewPager, fills it through setupViewPager
 * and then binds the TabLayout to it.
 */
package midedor.oms_swine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.CustomViewPager;
import midedor.oms_swine.custom.ViewPagerAdapter;

public class FDEDMM290021Fragment extends Fragment {


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Reuses the fragment_fdedmm050021 layout, which must contain subViewpager and subTabs.
        return inflater.inflate(R.layout.fragment_fdedmm050021, container, false);
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CustomViewPager viewPager = (CustomViewPager) getView().findViewById(R.id.subViewpager);
        viewPager.setPagingEnabled(false);
        setupViewPager(viewPager);
        TabLayout tabLayout = (TabLayout) getView().findViewById(R.id.subTabs);
        // This must follow setupViewPager, because setupWithViewPager builds its tabs from the
        // adapter's pages and titles.
        tabLayout.setupWithViewPager(viewPager);
    }


    private void setupViewPager(CustomViewPager pager) {
        // The pages are held by this fragment's child fragment manager.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());

        // The order of the addFragment calls sets the tab order: product group first, channel
        // second.
        adapter.addFragment(new FDEDMM290211Fragment(), getString(R.string.by_product_group));
        adapter.addFragment(new FDEDMM290212Fragment(), getString(R.string.by_channel));

        pager.setAdapter(adapter);
    }




}
