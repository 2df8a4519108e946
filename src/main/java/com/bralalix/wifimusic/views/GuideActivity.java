/*
 * Runs a six-page welcome guide in a ViewPager with a single "next" button. The adapter builds
 * each page by its position. A fragment lifecycle callback starts a page's animation whenever the
 * pager resumes that page. The button moves one page forward, and on the last page it ends the
 * activity. PAGES bounds the adapter, the button label and the click handler alike.
 */
package com.bralalix.wifimusic.views;

import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bralalix.wifimusic.fragments.BaseFragment;
import com.bralalix.wifimusic.fragments.WelcomeFiveFragment;
import com.bralalix.wifimusic.fragments.WelcomeFourFragment;
import com.bralalix.wifimusic.fragments.WelcomeOneFragment;
import com.bralalix.wifimusic.fragments.WelcomeSixFragment;
import com.bralalix.wifimusic.fragments.WelcomeThreeFragment;
import com.bralalix.wifimusic.fragments.WelcomeTwoFragment;

/**
 * The six welcome pages. Only the shown page is resumed, and each page plays its animation when
 * resumed. "Next" on the last page closes the guide (SettingActivity's help entry returns).
 */
public class GuideActivity extends BaseActivity {

    /**
     * The adapter count, the last-page label test and the click bound all read this, so adding a
     * page means changing it here and adding a case in getItem.
     */
    private static final int PAGES = 6;

    private ViewPager guide_viewpager;
    private Button guide_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);

        // With recursive set to false, only fragments held directly by this activity's manager are
        // seen. Each one is cast to BaseFragment, so every page the adapter returns must extend
        // it.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                        ((BaseFragment) f).startAnimation();
                    }
                }, false);

        guide_viewpager = findViewById(R.id.guide_viewpager);
        guide_next = findViewById(R.id.guide_next);
        // Neighbouring pages stop at STARTED under this behaviour, so swiping back to a page
        // resumes it again and replays its animation.
        guide_viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new WelcomeOneFragment();
                    case 1:
                        return new WelcomeTwoFragment();
                    case 2:
                        return new WelcomeThreeFragment();
                    case 3:
                        return new WelcomeFourFragment();
                    case 4:
                        return new WelcomeFiveFragment();
                    // Only position 5 reaches the default, because the count is 6.
                    default:
                        return new WelcomeSixFragment();
                }
            }

            @Override
            public int getCount() {
                return PAGES;
            }
        });
        guide_viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With PAGES at 6, only position 5 gets the done label, and swiping back from it
                // restores the next label.
                guide_next.setText(position == PAGES - 1 ? R.string.guide_done : R.string.guide_next);
            }
        });
        guide_next.setOnClickListener(v -> {
            // Worked example: on page 4, next is 5, which is less than 6, so the pager moves to
            // the last page. On page 5, next is 6 and the activity finishes.
            int next = guide_viewpager.getCurrentItem() + 1;
            if (next < PAGES) {
                guide_viewpager.setCurrentItem(next);
            } else {
                finish();
            }
        });
    }
}
