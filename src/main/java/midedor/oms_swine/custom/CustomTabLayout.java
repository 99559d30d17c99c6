/*
 * A tab layout that loads a font from the app's assets. When it is linked to a view pager, it
 * rebuilds its tabs from the pager's page titles so that it can set that font on each title. Every
 * constructor records the current locale and loads the font. The font is applied only when the
 * locale's language is in the list from Helper.getLanguages().
 */
package midedor.oms_swine.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.Locale;

public class CustomTabLayout extends TabLayout {

    private Typeface mTypeface;
    private Locale myLocale;
    private float scale;

    public CustomTabLayout(Context context) {
        super(context);
        // The locale is read once, at construction, so a later language change does not affect
        // which tabs get the font.
        myLocale = getResources().getConfiguration().locale;
        scale = getContext().getResources().getDisplayMetrics().density;
        init();
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        myLocale = getResources().getConfiguration().locale;
        scale = getContext().getResources().getDisplayMetrics().density;
        init();
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        myLocale = getResources().getConfiguration().locale;
        scale = getContext().getResources().getDisplayMetrics().density;
        init();
    }

    private void init() {

        mTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/PSL244pro.otf");
    }

    @Override
    public void setupWithViewPager(final ViewPager viewPager) {

        super.setupWithViewPager(viewPager);

        // If no font was loaded, the tabs made by the superclass are kept as they are.
        if (mTypeface != null) {

            // The tabs the superclass built are dropped, so that each one can be recreated and its
            // title view reached by index.
            this.removeAllTabs();

            // The first child holds one view per tab, in tab order, so index j matches the tab
            // just added.
            ViewGroup vg = (ViewGroup) getChildAt(0);

            PagerAdapter pagerAdapter = viewPager.getAdapter();

            // The pager must already have an adapter, because its count and titles drive the
            // rebuild.
            for (int j = 0, count = pagerAdapter.getCount(); j < count; j++) {
                TabLayout.Tab tab = this.newTab();
                tab.setText(pagerAdapter.getPageTitle(j));

                this.addTab(tab);

                ViewGroup tabViewGroup = (ViewGroup) vg.getChildAt(j);
                // the tab title is the second child of the tab view
                AppCompatTextView textView = (AppCompatTextView) tabViewGroup.getChildAt(1);
                if(Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage())){
                    textView.setTypeface(mTypeface, Typeface.NORMAL);
                }
            }
        }
    }
}
