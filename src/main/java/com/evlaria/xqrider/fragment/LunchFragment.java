/*
 * Builds the lunch screen: a banner above a tab strip, with one LunchListFragment page per lunch
 * type. Nothing is fetched until an EventLunchFragmentDeviceLocationInfo arrives on the EventBus,
 * which the fragment joins in onCreate and leaves in onDestroy. The event's coordinates and device
 * id are stored and sent with the request. A successful response supplies the banner items and the
 * type list, and refreshView rebuilds the banner images and every child page from them.
 * mBannerData and mTypes are shared by the response handler, the banner click listener and the
 * pager adapter, which index them in the same order as the images and pages.
 */
package com.evlaria.xqrider.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.evlaria.xqrider.Constant;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.activity.InvestActivity;
import com.evlaria.xqrider.activity.TutorialActivity;
import com.evlaria.xqrider.activity.WebViewActivity;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.RetrofitCallbackImp;
import com.evlaria.xqrider.api.XqApiCallback;
import com.evlaria.xqrider.api.resp.ApiRespWrapper;
import com.evlaria.xqrider.api.resp.BannerResp;
import com.evlaria.xqrider.api.resp.LunchGoodsListResp;
import com.evlaria.xqrider.bean.EventLunchFragmentDeviceLocationInfo;
import com.evlaria.xqrider.util.BannerImageLoaderFragmentLunch;
import com.evlaria.xqrider.util.SystemUtil;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class LunchFragment extends Fragment {

    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;
    private LunchAdapter mAdapter;
    /**
     * Child pages in tab order, replaced wholesale on each refresh.
     */
    private ArrayList<Fragment> mFragments;
    private Banner mBanner;
    private View mContentView;

    /**
     * Types from the last successful response. Index i gives the title of page i in mFragments.
     */
    private List<LunchGoodsListResp.TypeListItem> mTypes;
    /**
     * Banner items from the last response, in the same order as the images built by getBannerUrl,
     * so a click position maps to its item.
     */
    private List<BannerResp.ListItem> mBannerData;
    /**
     * Location and device id from the latest event. They stay 0.0, 0.0 and null until the first
     * event arrives.
     */
    private double mLat;
    private double mLng;
    private String mDeviceId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_lunch, container, false);
        mViewPager = mContentView.findViewById(R.id.view_pager);
        mTabLayout = mContentView.findViewById(R.id.tab_layout);
        mBanner = mContentView.findViewById(R.id.banner);
        mBanner.setImageLoader(new BannerImageLoaderFragmentLunch());
        // Before the first response mBannerData is null, so the banner starts with an empty list.
        // The real images arrive through update in refreshView.
        mBanner.setImages(getBannerUrl());
        // 5000 ms between slides.
        mBanner.setDelayTime(5000);
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Valid because the banner images were built from this same list in the same
                // order.
                BannerResp.ListItem item = mBannerData.get(position);
                if (item.type == Constant.Banner.Type.H5) {
                    WebViewActivity.go(getActivity(), item.href);
                } else if (item.type == Constant.Banner.Type.INNER_PAGE) {
                    // hrefs are compared verbatim. An INNER_PAGE item with any other href, or an
                    // item of any other type, does nothing.
                    if (TextUtils.equals(" xiangqupay", item.href)) {
                        InvestActivity.go(getActivity());
                    } else if (TextUtils.equals(" xiangquvideo", item.href)) {
                        SystemUtil.jumpTo(getActivity(), TutorialActivity.class);
                    }
                }
            }
        });
        mBanner.start();
        return mContentView;
    }

    /**
     * 监听设备定位信息事件，拉取午餐数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventLunchFragmentDeviceLocationInfo deviceLocationInfo) {
        // ThreadMode.MAIN delivers this on the main thread, which refreshView needs because it
        // touches views. Every event starts a new request, so a later location rebuilds all tabs.
        mLng = deviceLocationInfo.lng;
        mLat = deviceLocationInfo.lat;
        mDeviceId = deviceLocationInfo.deviceId;
        refreshData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy so the bus drops its reference to this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void refreshData() {
        Map<String, String> params = new HashMap<>(2);
        // Values are sent as text. For example, lat 31.2 becomes "31.2", and a null device id
        // becomes the text "null" because "" + null yields it.
        params.put("lng", "" + mLng);
        params.put("lat", "" + mLat);
        params.put("did", "" + mDeviceId);
        ApiHelper.getInstance()
                .getService()
                .lunchGoodslist(params)
                .enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<LunchGoodsListResp>>() {
                    @Override
                    public void onResponse(Call<ApiRespWrapper<LunchGoodsListResp>> call,
                                           Response<ApiRespWrapper<LunchGoodsListResp>> response) {
                        // Only a SUCCESS code replaces the banner and tabs. Other codes keep the
                        // previous content.
                        if (response.body().code == Constant.ApiCode.SUCCESS) {
                            LunchGoodsListResp resp = response.body().result;
                            mBannerData = resp.banner;
                            mTypes = resp.type;
                            refreshView();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiRespWrapper<LunchGoodsListResp>> call, Throwable t) {
                        // Defers to the base callback with no extra handling here.
                        super.onFailure(call, t);
                    }
                }));
    }

    private void refreshView() {
        mBanner.update(getBannerUrl());
        // New child instances each time. Their arguments capture the coordinates as they are now,
        // so children only see a later location through another rebuild.
        mFragments = new ArrayList<>();
        for (LunchGoodsListResp.TypeListItem item : mTypes) {
            LunchListFragment fragment = new LunchListFragment();
            Bundle arg = new Bundle();
            arg.putInt("BUNDLE_KEY_LUNCH_TYPE", item.value);
            arg.putDouble("BUNDLE_KEY_LNG", mLng);
            arg.putDouble("BUNDLE_KEY_LAT", mLat);
            fragment.setArguments(arg);
            mFragments.add(fragment);
        }
        mAdapter = new LunchAdapter(getFragmentManager());
        // The limit equals the page count, so every tab stays created; 3 types gives a limit of 3.
        // ViewPager raises values below 1 to 1.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mViewPager.setAdapter(mAdapter);
        mTabLayout.setViewPager(mViewPager);
        // Marks the first tab as selected after the new adapter is attached.
        mTabLayout.onPageSelected(0);
    }

    /**
     * Reads mFragments and mTypes, which refreshView fills in matching order.
     */
    class LunchAdapter extends FragmentStatePagerAdapter {

        public LunchAdapter(@NonNull FragmentManager fm) {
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

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return mTypes.get(position).label;
        }
    }

    /**
     * 获取Banner图片地址，用于在Banner加载时填充
     */
    private List<String> getBannerUrl() {
        // Returns a new list on each call: empty while there is no banner data, otherwise each
        // item's img in order.
        List<String> bannerUrl = new ArrayList<>();
        if (mBannerData == null) {
            return bannerUrl;
        }
        for (BannerResp.ListItem item : mBannerData) {
            bannerUrl.add(item.img);
        }
        return bannerUrl;
    }
}
