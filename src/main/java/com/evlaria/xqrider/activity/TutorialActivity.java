/*
 * Shows the tutorial as two tabs, a NewbieFragment and a FaqFragment, served by a
 * FragmentPagerAdapter. Instead of calling setTitle, onCreate sets its own title view and a back
 * button that finishes the activity. It then builds the titles and fragments in matching order and
 * binds the SlidingTabLayout to the ViewPager.
 */
package com.evlaria.xqrider.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.fragment.FaqFragment;
import com.evlaria.xqrider.fragment.NewbieFragment;

import java.util.ArrayList;

public class TutorialActivity extends BaseActivity {
    private ArrayList<String> mTitles;
    private ArrayList<Fragment> mFragments;
    private ViewPager mViewPager;
    private UseCourseAdapter mAdapter;
    private SlidingTabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((TextView) findViewById(R.id.title)).setText(R.string.use_course_title);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Positions here pair with mFragments below: index 0 is the NewbieFragment tab and 1 the
        // FaqFragment tab.
        mTitles = new ArrayList<>();
        mTitles.add("新手教程");
        mTitles.add("常见问题");

        mFragments = new ArrayList<>();
        mFragments.add(new NewbieFragment());
        mFragments.add(new FaqFragment());

        mViewPager = findViewById(R.id.view_pager);

        mAdapter = new UseCourseAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mTabLayout = findViewById(R.id.tab_layout);
        // The adapter is set first because the tab layout builds its tabs from the ViewPager's
        // adapter.
        mTabLayout.setViewPager(mViewPager);
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_use_course;
    }

    /**
     * Returns the fragments created once in onCreate, by position. getCount follows mFragments, so
     * mTitles needs the same length.
     */
    private class UseCourseAdapter extends FragmentPagerAdapter {

        public UseCourseAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }
    }
}
