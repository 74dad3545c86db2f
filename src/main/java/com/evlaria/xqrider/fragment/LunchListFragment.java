/*
 * Shows one lunch type as a paged, sortable list and is used as a tab page by LunchFragment.
 * onCreate reads the type and coordinates from the arguments. onCreateView builds the
 * RecyclerView, a header holding two sort buttons and a usage tip, and a ListLoader that drives
 * LunchListModel. The adapter and the model are both built on the same mData list. A tap on a sort
 * button selects it, stores the sort, clears the model and loads again. Each request sends page,
 * page size, type, coordinates and sort as string parameters.
 */
package com.evlaria.xqrider.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.activity.LunchDetailActivity;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.RetrofitCallbackImp;
import com.evlaria.xqrider.api.XqApiCallback;
import com.evlaria.xqrider.api.resp.ApiRespWrapper;
import com.evlaria.xqrider.api.resp.LunchGoodsListResp;
import com.evlaria.xqrider.loader.ListLoader;
import com.evlaria.xqrider.loader.helper.intf.ILoadStateHelper;
import com.evlaria.xqrider.loader.impl.BaseListViewHelper;
import com.evlaria.xqrider.loader.impl.BaseLoadStateHelper;
import com.evlaria.xqrider.loader.impl.BaseRefreshHelper;
import com.evlaria.xqrider.loader.listener.OnModelLoadListener;
import com.evlaria.xqrider.loader.model.impl.BaseListModel;
import com.evlaria.xqrider.util.DialogUtil;
import com.evlaria.xqrider.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class LunchListFragment extends Fragment {
    /**
     * 排序依据
     */
    private static class Sort {
        /**
         * Sent as the sort parameter. PRICE is also the starting value, because mSort defaults to
         * 0.
         */
        public static final int PRICE = 0;
        public static final int DISTANCE = 1;
    }

    private RecyclerView mRecyclerView;
    private View mHeaderView;
    private LunchListModel mListModel;
    private ListLoader<LunchGoodsListResp.ListItem> mLoader;
    /**
     * The same list instance is given to both the adapter and the model.
     */
    private List<LunchGoodsListResp.ListItem> mData = new ArrayList<>();
    private LunchListAdapter mAdapter;
    private TextView mPriceSortView;
    private TextView mDistanceSortView;
    private TextView mUsageTipView;

    /**
     * 类型
     */
    private int mType;
    /**
     * Starts at 0, which equals Sort.PRICE, even though neither sort view starts out selected.
     */
    private int mSort;
    private double mLng;
    private double mLat;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments that LunchFragment.refreshView sets. The type defaults to 0 and
        // the coordinates to 0 when a key is absent.
        mType = getArguments().getInt("BUNDLE_KEY_LUNCH_TYPE");
        mLng = getArguments().getDouble("BUNDLE_KEY_LNG", 0);
        mLat = getArguments().getDouble("BUNDLE_KEY_LAT", 0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_lunch_list, container, false);
        mRecyclerView = contentView.findViewById(R.id.rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new LunchListAdapter(mData);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                LunchGoodsListResp.ListItem item = (LunchGoodsListResp.ListItem) adapter.getData().get(position);
                // Passes this tab's coordinates on to the detail screen.
                LunchDetailActivity.go(getActivity(), item.id, mLng, mLat);
            }
        });
        // Inflated against the RecyclerView for layout params but not attached. addHeaderView
        // places it above the items.
        mHeaderView = getLayoutInflater().inflate(R.layout.layout_lunch_goods_list_header, mRecyclerView, false);
        mAdapter.addHeaderView(mHeaderView);
        mPriceSortView = mHeaderView.findViewById(R.id.price_sort);
        mDistanceSortView = mHeaderView.findViewById(R.id.distance_sort);
        mUsageTipView = mHeaderView.findViewById(R.id.usage_tip);
        mPriceSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselects both buttons before selecting one, so only the chosen sort shows as
                // selected.
                clearSort();
                mPriceSortView.setSelected(true);
                mSort = Sort.PRICE;
                // Reloads from scratch under the new sort.
                refreshData();
            }
        });
        mDistanceSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSort();
                mDistanceSortView.setSelected(true);
                mSort = Sort.DISTANCE;
                refreshData();
            }
        });
        mUsageTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showLunchProcessTipDialog(getActivity());
            }
        });

        mListModel = new LunchListModel(mData);
        // The refresh layout owned by this helper is handed to the refresh helper below.
        ILoadStateHelper loadStateHelper = new BaseLoadStateHelper.Builder(mRecyclerView, true)
                .setEmptyMessage("暂无数据")
                .create();
        mLoader = new ListLoader<>(mListModel);
        mLoader.setListViewHelper(new BaseListViewHelper(mRecyclerView, mAdapter));
        mLoader.setLoadStateHelper(loadStateHelper);
        mLoader.setRefreshViewHelper(new BaseRefreshHelper(loadStateHelper.getRefreshLayout()));
        // Loads every time the view is created, using whatever sort is currently stored.
        mLoader.load();
        return contentView;
    }

    class LunchListAdapter extends BaseQuickAdapter<LunchGoodsListResp.ListItem, BaseViewHolder> {

        public LunchListAdapter(List<LunchGoodsListResp.ListItem> data) {
            super(R.layout.item_lunch, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, LunchGoodsListResp.ListItem item) {
            ImageView imgView = helper.getView(R.id.img);
            Glide.with(getActivity())
                    .load(item.img)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.default_img_1)
                            .error(R.drawable.default_img_1))
                    .into(imgView);
            // Values under 0.01, including 0, hide the reward label. For example, 0.005 hides it
            // and 2.5 shows it.
            if (item.reward < 0.01) {
                helper.setVisible(R.id.reward, false);
            } else {
                helper.setVisible(R.id.reward, true);
                helper.setText(R.id.reward, "可获" + StringUtil.yuanDisplay(item.reward) + "元存餐奖励");
            }
            helper.setText(R.id.name, item.name);
            LinearLayout container = helper.getView(R.id.time_container);
            // Item views are recycled, so the previous item's time views must be removed or they
            // would pile up.
            container.removeAllViews();
            // Inflates one TextView per open-time string. An empty list leaves the container
            // empty.
            for (String openTime : item.open_time) {
                TextView textView = (TextView) getLayoutInflater().inflate(R.layout.view_open_time, container, false);
                textView.setText(openTime);
                container.addView(textView);
            }
            helper.setText(R.id.distance, "距离您" + item.dist + "左右");
            helper.setText(R.id.eat_type, item.e_type);
            helper.setText(R.id.price, StringUtil.yuanDisplay(item.price));
            helper.setText(R.id.remain, getString(R.string.remain_lunch_count, item.num));
        }
    }

    /**
     * page and pageSize are inherited from BaseListModel.
     */
    class LunchListModel extends BaseListModel<LunchGoodsListResp.ListItem> {

        public LunchListModel(List<LunchGoodsListResp.ListItem> data) {
            super(data);
        }

        @Override
        public void load(OnModelLoadListener<List<LunchGoodsListResp.ListItem>> listener) {
            // The fields are read when the call is made, so a sort change applies to the next
            // load.
            Map<String, String> params = new HashMap<>(5);
            params.put("page", "" + page);
            params.put("limit", "" + pageSize);
            params.put("type", "" + mType);
            params.put("lng", "" + mLng);
            params.put("lat", "" + mLat);
            params.put("sort", "" + mSort);
            // The listener hears onStart before the request is queued.
            listener.onStart();
            ApiHelper.getInstance()
                    .getService()
                    .lunchGoodslist(params)
                    .enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<LunchGoodsListResp>>() {
                        @Override
                        public void onResponse(Call<ApiRespWrapper<LunchGoodsListResp>> call,
                                               Response<ApiRespWrapper<LunchGoodsListResp>> response) {
                            // result.list goes to the listener as returned; the response code is
                            // not consulted here.
                            LunchGoodsListResp resp = response.body().result;
                            listener.onSuccess(resp.list);
                        }

                        @Override
                        public void onFailure(Call<ApiRespWrapper<LunchGoodsListResp>> call, Throwable t) {
                            // Forwards a request failure to the loader as an error.
                            listener.onError(t);
                        }
                    }));
        }

        /**
         * Does nothing, so a request already in flight still completes and reports to the
         * listener.
         */
        @Override
        public void cancel() {

        }
    }

    private void clearSort() {
        mPriceSortView.setSelected(false);
        mDistanceSortView.setSelected(false);
    }

    /**
     * preRefresh runs first, then the shared list is emptied, so the next load's results replace
     * the old rows instead of being added after them.
     */
    private void refreshData() {
        mListModel.preRefresh();
        mListModel.clear();
        mLoader.load();
    }
}
