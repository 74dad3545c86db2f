/*
 * Shows stored-meal order history as two swipeable tabs, each backed by a StorationHistoryFragment
 * that gets its list type through the "BUNDLE_KEY_ORDER_LIST_TYPE" argument. onCreate builds the
 * titles and fragments in matching order, hands them to a FragmentPagerAdapter and binds the
 * SlidingTabLayout to the ViewPager. It then takes the tab title views and stores them in
 * mTypeTitleMap by list type, so updateTabTitleCount can later rewrite a tab's label with a count.
 * Calls made before onCreate has filled the map leave the labels unchanged.
 */
package com.evlaria.xqrider.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.evlaria.xqrider.Constant;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.fragment.StorationHistoryFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StorationHistoryActivity extends BaseActivity {
    private ArrayList<String> mTitles;
    private ArrayList<Fragment> mFragments;
    private ViewPager mViewPager;
    private StorationHistoryFragmentAdapter mAdapter;
    private SlidingTabLayout mTabLayout;

    private TextView mTabTitleWaitFetch;
    private TextView mTabTitleAll;

    /**
     * Filled in onCreate with only the wait-fetch and all tab views. A type absent here, such as
     * the exception type, has no tab to update.
     */
    public Map<Integer, TextView> mTypeTitleMap = new HashMap<>();

    /**
     * Rebuilds the label from getTabTitle plus the count. For example, type ALL with count 5 gives
     * the ALL title followed by "(5)". An unmapped type finds no view and is ignored.
     */
    public void updateTabTitleCount(int type, int count) {
        TextView textView = mTypeTitleMap.get(type);

        if (textView != null) textView.setText(getTabTitle(type) + "(" + count + ")");
    }

    // list type: 0 = all, 1 = waiting for pickup, 2 = exception
    private String getTabTitle(int type) {
        // Unknown types fall through to default and return this empty string.
        String title = "";

        switch (type) {
            case Constant.OrderListType.ALL: {
                title = "全部";
                break;
            }
            case Constant.OrderListType.WAIT_FETCH_TODY: {
                title = "待取餐";
                break;
            }
            case Constant.OrderListType.EXCEPTION_TODY: {
                title = "异常";
                break;
            }
            default:
                break;
        }

        return title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("存餐记录");

        // Title order must match the fragment order below, because the adapter pairs mTitles and
        // mFragments by position.
        mTitles = new ArrayList<>();
        mTitles.add("待取餐");
        mTitles.add("全部");

        mFragments = new ArrayList<>();

        {
            StorationHistoryFragment waitFetchFragment = new StorationHistoryFragment();
            Bundle waitFetchArgs = new Bundle();
            waitFetchArgs.putInt("BUNDLE_KEY_ORDER_LIST_TYPE", Constant.OrderListType.WAIT_FETCH_TODY);
            waitFetchFragment.setArguments(waitFetchArgs);
            mFragments.add(waitFetchFragment);
        }
        {
            StorationHistoryFragment allFragment = new StorationHistoryFragment();
            Bundle allArgs = new Bundle();
            allArgs.putInt("BUNDLE_KEY_ORDER_LIST_TYPE", Constant.OrderListType.ALL);
            allFragment.setArguments(allArgs);
            mFragments.add(allFragment);
        }

        mViewPager = findViewById(R.id.view_pager);
        mAdapter = new StorationHistoryFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mTabLayout = findViewById(R.id.tab_layout);
        mTabLayout.setViewPager(mViewPager);

        // The title views exist only after setViewPager has built the tabs, so these lookups come
        // after it. Index 0 is the wait-fetch tab and 1 the all tab, matching the list order.
        mTabTitleWaitFetch = mTabLayout.getTitleView(0);
        mTabTitleAll = mTabLayout.getTitleView(1);

        mTypeTitleMap.put(Constant.OrderListType.WAIT_FETCH_TODY, mTabTitleWaitFetch);
        mTypeTitleMap.put(Constant.OrderListType.ALL, mTabTitleAll);
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_storation_history;
    }

    /**
     * Serves the fragments built in onCreate by position. getCount follows mFragments, so mTitles
     * needs at least as many entries for getPageTitle.
     */
    private class StorationHistoryFragmentAdapter extends FragmentPagerAdapter {

        public StorationHistoryFragmentAdapter(FragmentManager fm) {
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
