/*
 * Shows one type of storage-order list as a paged RecyclerView, and lets the user open an order's
 * detail or retry opening its box. onCreate reads the list type from the arguments. onCreateView
 * builds the adapter and an InOrderListModel on the same mData list, hands both to a ListLoader
 * with load-state and refresh helpers, and starts the first load. The model asks for one page
 * filtered by the list type and passes the total count to the host activity. Each row's retry
 * button calls reopen, which starts QuickStoreActivity when the server reports success.
 */
package com.evlaria.xqrider.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evlaria.xqrider.Constant;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.activity.QuickStoreActivity;
import com.evlaria.xqrider.activity.StorationHistoryActivity;
import com.evlaria.xqrider.activity.StorationOrderDetailActivity;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.RetrofitCallbackImp;
import com.evlaria.xqrider.api.XqApiCallback;
import com.evlaria.xqrider.api.resp.ApiRespWrapper;
import com.evlaria.xqrider.api.resp.InOrderListResp;
import com.evlaria.xqrider.api.resp.ReopenResp;
import com.evlaria.xqrider.loader.ListLoader;
import com.evlaria.xqrider.loader.helper.intf.ILoadStateHelper;
import com.evlaria.xqrider.loader.impl.BaseListViewHelper;
import com.evlaria.xqrider.loader.impl.BaseLoadStateHelper;
import com.evlaria.xqrider.loader.impl.BaseRefreshHelper;
import com.evlaria.xqrider.loader.listener.OnModelLoadListener;
import com.evlaria.xqrider.loader.model.impl.BaseListModel;
import com.evlaria.xqrider.util.StringUtil;
import com.evlaria.xqrider.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class StorationHistoryFragment extends Fragment {

    /**
     * Argument key for the list type, which onCreate reads with a default of 0.
     */
    public static final String BUNDLE_KEY_ORDER_LIST_TYPE = "BUNDLE_KEY_ORDER_LIST_TYPE";

    private View mContentView;

    private RecyclerView mRecyclerView;
    public StorationHistoryAdapter mAdapter;

    /**
     * The adapter and the model are both built on this one list instance.
     */
    private List<InOrderListResp.ListItem> mData = new ArrayList<>();

    /**
     * Sent as the "type" request parameter and passed to updateTabTitleCount, so each fragment
     * instance reports the count for its own tab.
     */
    public int mOrderListType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is called without a null check, so a fragment created without an
        // arguments Bundle fails here; a Bundle lacking the key gives type 0.
        mOrderListType = getArguments().getInt(BUNDLE_KEY_ORDER_LIST_TYPE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_storation_history, container, false);
        mRecyclerView = mContentView.findViewById(R.id.rv);

        // The adapter must exist before the click listener and the list view helper can reference
        // it.
        mAdapter = new StorationHistoryAdapter(mData);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The row is read from the adapter's current data at the clicked position, and its
                // id is passed to the detail screen.
                InOrderListResp.ListItem item = mAdapter.getData().get(position);
                StorationOrderDetailActivity.go(getActivity(), item.id);
            }
        });

        InOrderListModel model = new InOrderListModel(mData);

        ILoadStateHelper helper = new BaseLoadStateHelper.Builder(mRecyclerView, true).create();

        ListLoader<InOrderListResp.ListItem> loader = new ListLoader<>(getActivity(), model);
        loader.setListViewHelper(new BaseListViewHelper(mRecyclerView, mAdapter));
        loader.setLoadStateHelper(helper);
        // The refresh helper wraps the refresh layout that the load-state helper exposes, so the
        // load-state helper has to be created first.
        loader.setRefreshViewHelper(new BaseRefreshHelper(helper.getRefreshLayout()));
        // All three helpers are attached before this first load, so that load already reports its
        // progress through them.
        loader.load();

        return mContentView;
    }

    /**
     * An inner, non-static class, so it can read mOrderListType and getActivity() of the enclosing
     * fragment.
     */
    class InOrderListModel extends BaseListModel<InOrderListResp.ListItem> {

        public InOrderListModel(List<InOrderListResp.ListItem> list) {
            super(list);
        }

        @Override
        public void load(final OnModelLoadListener<List<InOrderListResp.ListItem>> listener) {

            // page and pageSize come from BaseListModel; for example, page 2 with pageSize 20 and
            // type 1 sends page=2, limit=20, type=1, all as strings.
            Map<String, String> param = new HashMap<>(3);
            param.put("page", page + "");
            param.put("limit", pageSize + "");
            param.put("type", mOrderListType + "");

            // onStart is signalled before the request is queued, so the load-state helper can show
            // progress while the call is pending.
            listener.onStart();
            ApiHelper.getInstance().getService().inOrderList(param)
                    .enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<InOrderListResp>>() {
                        @Override
                        public void onResponse(Call<ApiRespWrapper<InOrderListResp>> call, Response<ApiRespWrapper<InOrderListResp>> response) {
                            // The rows are handed over first and then the host's tab count is
                            // updated, unless the fragment has left its host; the cast means this
                            // fragment may only sit in StorationHistoryActivity.
                            listener.onSuccess(response.body().result.list);
                            if (getActivity() != null) {
                                ((StorationHistoryActivity) getActivity()).updateTabTitleCount(mOrderListType, response.body().result.count);
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiRespWrapper<InOrderListResp>> call, Throwable e) {
                            // Transport failures go to the listener, and the tab count is left
                            // unchanged.
                            listener.onError(e);
                        }
                    }));

        }

        @Override
        public void cancel() {

        }
    }

    class StorationHistoryAdapter extends BaseQuickAdapter<InOrderListResp.ListItem, BaseViewHolder> {

        public StorationHistoryAdapter(List<InOrderListResp.ListItem> data) {
            super(R.layout.item_storation_history, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final InOrderListResp.ListItem item) {
            // Each row shows the cabinet description, the device name, the store time, the status
            // name and the fee.
            helper.setText(R.id.box_number, item.cab_des);
            helper.setText(R.id.device, item.device.name);
            helper.setText(R.id.time, "存餐时间 " + item.in_date);
            helper.setText(R.id.status, item.status_name);
            // real_pay is in fen and is shown in yuan through StringUtil.getFen2YuanDisplay.
            helper.setText(R.id.cost, "存餐费 ¥" + StringUtil.getFen2YuanDisplay(item.real_pay));
            // Orders waiting for pickup get the orange status colour and dark fee text; every
            // other status greys out both fields.
            if (item.status == Constant.OrderStatus.WAIT_FETCH) {
                helper.setTextColor(R.id.status, getResources().getColor(R.color.color_f38032));
                helper.setTextColor(R.id.cost, getResources().getColor(R.color.color_333333));
            } else {
                helper.setTextColor(R.id.status, getResources().getColor(R.color.color_999999));
                helper.setTextColor(R.id.cost, getResources().getColor(R.color.color_999999));
            }

            Button retryOpenButton = helper.getView(R.id.try_reopen);
            // A new listener is set on every bind, so a recycled row view always retries the item
            // it currently shows.
            retryOpenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reopen(item);
                }
            });


        }
    }

    /**
     * Asks the server to reopen the box for this order by its id and, on a success code, moves to
     * QuickStoreActivity with the order id and item.did.
     */
    private void reopen(final InOrderListResp.ListItem item) {
        Map<String, String> map = new HashMap<>(1);
        map.put("id", item.id);
        ApiHelper.getInstance().getService().reopen(map)
                .enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<ReopenResp>>() {
                    @Override
                    public void onResponse(Call<ApiRespWrapper<ReopenResp>> call, Response<ApiRespWrapper<ReopenResp>> response) {
                        if (response.body().code == Constant.ApiCode.SUCCESS) {
                            // A fragment left before the answer has no activity to start it from.
                            if (getActivity() != null) {
                                QuickStoreActivity.go(getActivity(), item.id, item.did);
                            }
                        } else {
                            // A non-success code shows the server's own message instead of moving
                            // on.
                            ToastUtil.showRawToast(response.body().msg);
                        }

                    }

                    @Override
                    public void onFailure(Call<ApiRespWrapper<ReopenResp>> call, Throwable e) {
                        // Fixed toast shown when the request itself fails, for example on a
                        // network error.
                        ToastUtil.showRawToast("重试开箱失败");
                    }
                }));
    }

}
