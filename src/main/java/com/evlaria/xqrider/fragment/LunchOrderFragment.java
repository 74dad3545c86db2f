/*
 * Shows one category of lunch orders as a paged, tappable list. The fragment reads its order type
 * from its arguments, picks an adapter for that type and hands a ListLoader a model that requests
 * pages from the server with the same type. The adapter and the model share the mData list
 * instance. Tapping a row opens the detail screen for that order's id. The view is built and the
 * loader started only on the first onCreateView, and the cached view is returned after that.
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
import com.evlaria.xqrider.Constant;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.activity.LunchOrderDetailActivity;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.RetrofitCallbackImp;
import com.evlaria.xqrider.api.XqApiCallback;
import com.evlaria.xqrider.api.resp.ApiRespWrapper;
import com.evlaria.xqrider.api.resp.LunchOrder;
import com.evlaria.xqrider.api.resp.LunchOrderListResp;
import com.evlaria.xqrider.loader.ListLoader;
import com.evlaria.xqrider.loader.helper.intf.ILoadStateHelper;
import com.evlaria.xqrider.loader.impl.BaseListViewHelper;
import com.evlaria.xqrider.loader.impl.BaseLoadStateHelper;
import com.evlaria.xqrider.loader.impl.BaseRefreshHelper;
import com.evlaria.xqrider.loader.listener.OnModelLoadListener;
import com.evlaria.xqrider.loader.model.impl.BaseListModel;
import com.evlaria.xqrider.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class LunchOrderFragment extends Fragment {
    /**
     * Cached so that a later onCreateView returns the same view and does not start a second
     * loader.
     */
    private View mContentView;
    /**
     * Set in onCreate, then used to choose the adapter, as the request's type parameter and when
     * opening the detail screen.
     */
    private int mType;
    /**
     * One list instance, passed to both the adapter and the model so that both work on the same
     * orders.
     */
    private List<LunchOrder> mData=new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set before creation, because getArguments() is dereferenced
        // here. If the key is absent, Bundle.getInt gives 0.
        mType = getArguments().getInt("BUNDLE_KEY_LUNCH_ORDER_TYPE");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates and wires everything. Without this guard, each recreation
        // of the view would build a new adapter and reload the list.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_lunch_order_unused, container, false);
            RecyclerView rv = mContentView.findViewById(R.id.rv);
            rv.setLayoutManager(new LinearLayoutManager(getActivity()));
            final BaseQuickAdapter adapter;
            // type 0: unused orders; other types: used / expired orders
            if (mType == Constant.LunchOrderType.UNUSED) {
                adapter = new LunchOrderUnusedAdapter(mData);
            } else {
                adapter = new LunchOrderUsedOverTimeAdapter(mType, mData);
            }
            rv.setAdapter(adapter);

            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The position indexes the adapter's data, which is the shared mData list.
                    LunchOrder item = (LunchOrder) adapter.getData().get(position);
                    LunchOrderDetailActivity.go(getActivity(),item.id,mType);
                }
            });

            // The model receives the same mData that the adapter wraps.
            LunchOrderListModel model = new LunchOrderListModel(mData);
            // Wraps the RecyclerView with load-state handling, and shows the given empty message
            // when no orders come back. It also supplies the refresh layout used below.
            ILoadStateHelper loadStateHelper = new BaseLoadStateHelper.Builder(rv, true).setEmptyMessage("暂无数据").create();
            ListLoader<LunchOrder> loader = new ListLoader<>(getActivity(), model);
            loader.setListViewHelper(new BaseListViewHelper(rv, adapter));
            loader.setLoadStateHelper(loadStateHelper);
            // The refresh helper takes the refresh layout created by the load-state helper, so
            // that helper must be built first.
            loader.setRefreshViewHelper(new BaseRefreshHelper(loadStateHelper.getRefreshLayout()));
            // Starts the first page request once the list view, load-state and refresh helpers are
            // attached.
            loader.load();
        }
        return mContentView;
    }

     /**
      * Inner (non-static) class, so it can read the fragment's mType when building each request.
      */
     class LunchOrderListModel extends BaseListModel<LunchOrder> {

        public LunchOrderListModel(List<LunchOrder> data) {
            super(data);
        }

        @Override
        public void load(final OnModelLoadListener<List<LunchOrder>> listener) {
            // page and pageSize come from BaseListModel and choose which slice of the list the
            // server returns.
            Map<String, String> map = new HashMap<>(3);
            // The map holds only strings, so the page and pageSize ints are turned into text by
            // concatenating them with an empty string.
            map.put("page", "" + page);
            map.put("limit", "" + pageSize);
            // Uses the fragment's type, so the server returns the same category that the chosen
            // adapter renders.
            map.put("type", "" + LunchOrderFragment.this.mType);

            // Called before the asynchronous enqueue, so the listener learns a load has begun
            // before any response arrives.
            listener.onStart();
            ApiHelper.getInstance().getService().lunchOrderList(map).enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<LunchOrderListResp>>() {
                @Override
                public void onResponse(Call<ApiRespWrapper<LunchOrderListResp>> call, Response<ApiRespWrapper<LunchOrderListResp>> response) {
                    // Passes on only the order list inside the wrapped result.
                    listener.onSuccess(response.body().result.list);
                }

                @Override
                public void onFailure(Call<ApiRespWrapper<LunchOrderListResp>> call, Throwable t) {
                    // Network or callback errors go straight to the listener, which decides how
                    // the error state is shown.
                    listener.onError(t);
                }
            }));
        }


        @Override
        public void cancel() {

        }
    }

    /**
     * Row layout for unused orders: product image, name, shop address, every opening time, expiry
     * time, pickup code and price.
     */
    class LunchOrderUnusedAdapter extends BaseQuickAdapter<LunchOrder, BaseViewHolder> {
        public LunchOrderUnusedAdapter(@Nullable List<LunchOrder> data) {
            super(R.layout.item_lunch_order_unused, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, LunchOrder item) {
            ImageView img = helper.getView(R.id.img);
            // Glide is bound to the fragment's lifecycle, and the same default drawable serves as
            // both placeholder and error image.
            Glide.with(LunchOrderFragment.this).load(item.info.goodImg)
                    .apply(new RequestOptions().placeholder(R.drawable.default_img_1).error(R.drawable.default_img_1))
                    .into(img);
            helper.setText(R.id.name, item.info.goodsName);
            helper.setText(R.id.address, item.info.shopAddress);

            LinearLayout openTimeContainer = helper.getView(R.id.open_time_container);
            // Row views are recycled, so old time entries are removed first. Otherwise the times
            // of a previous order would stay in the row and pile up.
            openTimeContainer.removeAllViews();
            // Inflates one text view per opening-time string, so an empty list leaves the
            // container empty.
            for (String time : item.info.openTime) {
                TextView tv = (TextView) LunchOrderFragment.this.getLayoutInflater().inflate(R.layout.layout_lunch_order_list_open_time, openTimeContainer, false);
                tv.setText(time);
                openTimeContainer.addView(tv);
            }
            helper.setText(R.id.exp_time, item.exp_time);
            helper.setText(R.id.fetch_code, item.code);
            // The price is converted to a double and formatted by StringUtil.yuanDisplay.
            helper.setText(R.id.price, StringUtil.yuanDisplay(item.total_price.doubleValue()));
        }
    }

    /**
     * Row layout shared by used and expired orders, and it branches on the type it was given.
     */
    class LunchOrderUsedOverTimeAdapter extends BaseQuickAdapter<LunchOrder, BaseViewHolder> {
        /**
         * This copy of the type, passed in at construction, drives every branch in convert.
         */
        private int mType;

        public LunchOrderUsedOverTimeAdapter(int type, @Nullable List<LunchOrder> data) {
            super(R.layout.item_lunch_order_used_overtime, data);
            mType = type;
        }

        @Override
        protected void convert(BaseViewHolder helper, LunchOrder item) {

            ImageView img = helper.getView(R.id.img);
            Glide.with(LunchOrderFragment.this).load(item.info.goodImg)
                    .apply(new RequestOptions().placeholder(R.drawable.default_img_1).error(R.drawable.default_img_1))
                    .into(img);

            TextView tipTv = helper.getView(R.id.tip);
            // For used orders, the tip shows only when the order has a reward, with the reward
            // amount inserted into a string resource. For expired orders it always shows a fixed
            // text.
            if (mType == Constant.LunchOrderType.USED) {
                if (item.reward == null) {
                    tipTv.setVisibility(View.GONE);
                } else {
                    tipTv.setVisibility(View.VISIBLE);
                    tipTv.setText(LunchOrderFragment.this.getString(R.string.lunch_order_list_reward_tip, StringUtil.yuanDisplay(item.reward.doubleValue())));
                }
            } else if (mType == Constant.LunchOrderType.OVER_TIME) {
                tipTv.setVisibility(View.VISIBLE);
                tipTv.setText("已过期");
            }

            helper.setText(R.id.name, item.info.goodsName);
            helper.setText(R.id.address, item.info.shopAddress);
            TextView timeLabelTv = helper.getView(R.id.time_label);
            LinearLayout timeContainer = helper.getView(R.id.time_container);
            // Cleared for the same recycling reason as the opening-time container. Used orders
            // then get their use time and expired orders their expiry time.
            timeContainer.removeAllViews();
            if (mType == Constant.LunchOrderType.USED) {
                timeLabelTv.setText("用餐时间");
                TextView tv = (TextView) LunchOrderFragment.this.getLayoutInflater().inflate(R.layout.layout_lunch_order_list_open_time, timeContainer, false);
                tv.setText(item.use_time);
                timeContainer.addView(tv);
            } else if (mType == Constant.LunchOrderType.OVER_TIME) {
                timeLabelTv.setText("过期时间");
                TextView tv = (TextView) LunchOrderFragment.this.getLayoutInflater().inflate(R.layout.layout_lunch_order_list_open_time, timeContainer, false);
                tv.setText(item.exp_time);
                timeContainer.addView(tv);
            }

            // Sets one color resource on the code and its label for the unused type and another
            // for the expired type. Other types keep the layout's colors.
            if (mType == Constant.LunchOrderType.UNUSED) {
                helper.setTextColor(R.id.code_label, LunchOrderFragment.this.getResources().getColor(R.color.color_f38032));
                helper.setTextColor(R.id.code, LunchOrderFragment.this.getResources().getColor(R.color.color_f38032));
            } else if (mType == Constant.LunchOrderType.OVER_TIME) {
                helper.setTextColor(R.id.code_label, LunchOrderFragment.this.getResources().getColor(R.color.color_999999));
                helper.setTextColor(R.id.code, LunchOrderFragment.this.getResources().getColor(R.color.color_999999));
            }
            helper.setText(R.id.code, item.code);
            helper.setText(R.id.price, StringUtil.yuanDisplay(item.total_price.doubleValue()));
        }
    }
}
