/*
 * Builds a three-tab pager of lunch orders, one LunchOrderFragment per order type, each given its
 * type through a bundle argument. The title list and fragment list are filled in matching order,
 * so index n of one pairs with index n of the other. The adapter reads both lists by position, and
 * the sliding tab layout takes its labels from the adapter. Once the pager is set up, a process
 * tip dialog is shown unless a shared-preference flag is set.
 */
package com.evlaria.xqrider.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.evlaria.xqrider.Constant;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.fragment.LunchOrderFragment;
import com.evlaria.xqrider.util.DialogUtil;
import com.evlaria.xqrider.util.SharedPreferenceHelper;

import java.util.ArrayList;

public class LunchOrderActivity extends BaseActivity {

    private ArrayList<String> mTitles;
    private ArrayList<Fragment> mFragments;
    private ViewPager mViewPager;
    private SlidingTabLayout mTabLayout;
    private LunchOrderAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_lunch_order);

        // Titles must stay in the same order as the types array below, because getPageTitle and
        // getItem look up the same position in the two lists.
        mTitles = new ArrayList<>();
        mTitles.add("未使用");
        mTitles.add("已使用");
        mTitles.add("已过期");

        mFragments = new ArrayList<>();
        // 0: not used, 1: used, 2: expired
        int[] types = {Constant.LunchOrderType.UNUSED, Constant.LunchOrderType.USED, Constant.LunchOrderType.OVER_TIME};
        for (int type : types) {
            LunchOrderFragment f = new LunchOrderFragment();
            Bundle args = new Bundle();
            // Each fragment receives its order type under this key; the detail screen reads its
            // type extra under the same key string.
            args.putInt("BUNDLE_KEY_LUNCH_ORDER_TYPE", type);
            f.setArguments(args);
            mFragments.add(f);
        }

        mViewPager = findViewById(R.id.view_pager);
        mAdapter = new LunchOrderAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mTabLayout = findViewById(R.id.tab_layout);
        // The tab layout is bound only after the adapter is set, so it can take the page count and
        // titles from it.
        mTabLayout.setViewPager(mViewPager);

        // The dialog appears on every visit until the flag reads true; nothing in this activity
        // sets the flag.
        if (!SharedPreferenceHelper.getBoolean("SP_KEY_SEEN_LUNCH_PURCHASE_PROCESS")) {
            DialogUtil.showLunchProcessTipDialog(this);
        }
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_lunch_order;
    }

    /**
     * Hands back the prebuilt fragments instead of creating new ones in getItem;
     * FragmentPagerAdapter asks getItem only when it holds no fragment for that position.
     */
    private class LunchOrderAdapter extends FragmentPagerAdapter {

        public LunchOrderAdapter(FragmentManager fm) {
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
