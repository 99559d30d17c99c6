/*
 * Shows a six-page swipeable tip carousel on the first launch only, and on every later launch
 * forwards straight to LoginActivity. onCreate reads a launchedBefore flag from preferences tied
 * to this activity. When the flag is unset, it wires FirstAdapter into the ViewPager, hooks the
 * circle indicator to the pager, and stores the flag with the current versionName so the carousel
 * is not shown again. FirstAdapter builds one FirstFragment per page from its drawable array.
 */
package midedor.oms_swine.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.viewpagerindicator.CirclePageIndicator;

import midedor.oms_swine.R;
import midedor.oms_swine.fragments.FirstFragment;

public class FirstActivity extends AppCompatActivity {

    private FirebaseAnalytics mFirebaseAnalytics;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        boolean launchedBefore = pref.getBoolean("launchedBefore", false);
        String versionOfLastRun = pref.getString("versionOfLastRun", "");
        PackageManager manager = this.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            // Returning users skip the carousel; finish removes this activity from the back stack,
            // so Back from the login screen does not come back here.
            if(launchedBefore){
                Intent intent = new Intent(FirstActivity.this, LoginActivity.class);
                this.startActivity(intent);
                finish();
            }else{
                // Get the view pager
                FirstAdapter adapter = new FirstAdapter(getSupportFragmentManager());
                ViewPager vp = findViewById(R.id.pager);
                vp.setAdapter(adapter);
                // Attach the page indicator to the view pager
                CirclePageIndicator indicatsa = findViewById(R.id.indicator);
                indicatsa.setViewPager(vp);
                indicatsa.setSnap(true);
                indicatsa.setFillColor(getColor(R.color.colorPrimary));
                indicatsa.setPageColor(getColor(R.color.white));

                // The flag is written as soon as the carousel is shown, not after the last page,
                // so a user who leaves mid-way still skips it next time; commit writes
                // synchronously.
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("launchedBefore", true);
                edit.putString("versionOfLastRun", version);
                edit.commit();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private class FirstAdapter extends FragmentPagerAdapter {

        /**
         * Drawable ids for the pages, indexed by pager position 0 to 5.
         */
        private final int[] tips = new int[] {
                R.drawable.tip1,
                R.drawable.tip2,
                R.drawable.tip3,
                R.drawable.tip4,
                R.drawable.tip5,
                R.drawable.tip6
        };
        public FirstAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Create fragment and give it the tip image and page index
            FirstFragment fragment = new FirstFragment();
            Bundle args = new Bundle();
            // Page n gets tips[n], e.g. position 2 gets tip3, plus its own index under the key
            // page.
            args.putInt("image",tips[position]);
            args.putInt("page",position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Must equal tips.length; a larger count would make getItem index past the end of the
            // array.
            return 6;
        }
    }
}
