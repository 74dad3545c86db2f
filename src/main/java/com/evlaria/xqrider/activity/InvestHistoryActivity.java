/*
 * Shows a paged list of deposit records: a RecyclerView and a ListLoader share one list with the
 * inner model, which fetches each page from the deposit log endpoint. onCreate wires the adapter,
 * model, loader and its view, load-state and refresh helpers; onStart then resets the model and
 * starts a load, so the list is rebuilt each time the screen becomes visible.
 */
package com.evlaria.xqrider.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlaria.xqrider.R;
import com.evlaria.xqrider.adapter.InvestHistoryAdapter;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.RetrofitCallbackImp;
import com.evlaria.xqrider.api.XqApiCallback;
import com.evlaria.xqrider.api.resp.ApiRespWrapper;
import com.evlaria.xqrider.api.resp.DepositHistoryResp;
import com.evlaria.xqrider.loader.ListLoader;
import com.evlaria.xqrider.loader.helper.intf.ILoadStateHelper;
import com.evlaria.xqrider.loader.impl.BaseListViewHelper;
import com.evlaria.xqrider.loader.impl.BaseLoadStateHelper;
import com.evlaria.xqrider.loader.impl.BaseRefreshHelper;
import com.evlaria.xqrider.loader.listener.OnModelLoadListener;
import com.evlaria.xqrider.loader.model.impl.BaseListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class InvestHistoryActivity extends BaseActivity {

    @Override
    protected int contentLayout() {
        return R.layout.activity_invest_history;
    }

    private RecyclerView mRv;
    /**
     * Backing list handed to both the adapter and the model, so the rows the model gathers are the
     * rows the adapter draws.
     */
    private List<DepositHistoryResp.ListItem> mData = new ArrayList<>();
    private InvestHistoryAdapter mAdapter;
    private ListLoader<DepositHistoryResp.ListItem> mLoader;
    private InvestListModel mModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("充值记录");
        mRv = findViewById(R.id.rv);

        mAdapter = new InvestHistoryAdapter(mData);
        mRv.setLayoutManager(new LinearLayoutManager(this));
        mRv.setAdapter(mAdapter);

        mModel = new InvestListModel(mData);
        // The load-state helper wraps the RecyclerView and also supplies the refresh layout that
        // the refresh helper below is built on, so it has to be created first.
        ILoadStateHelper helper = new BaseLoadStateHelper.Builder(mRv, true).create();
        mLoader = new ListLoader<>(this, mModel);
        mLoader.setListViewHelper(new BaseListViewHelper(mRv, mAdapter));
        mLoader.setLoadStateHelper(helper);

        mLoader.setRefreshViewHelper(new BaseRefreshHelper(helper.getRefreshLayout()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshData();
    }

    /**
     * Calls preRefresh and empties the shared list before loading, so the reload does not append
     * to rows left from an earlier visit.
     */
    private void refreshData() {
        mModel.preRefresh();
        mModel.clear();
        mLoader.load();
    }

    class InvestListModel extends BaseListModel<DepositHistoryResp.ListItem> {

        public InvestListModel(List<DepositHistoryResp.ListItem> listDatas) {
            super(listDatas);
        }

        @Override
        public void load(final OnModelLoadListener<List<DepositHistoryResp.ListItem>> listener) {
            // Sends the inherited page and pageSize counters as strings; for example page 2 with a
            // size of 10 becomes page=2 and limit=10.
            Map<String, String> query = new HashMap<>(2);
            query.put("page", page + "");
            query.put("limit", pageSize + "");
            listener.onStart();
            ApiHelper.getInstance().getService().depositLog(query).
                    enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<DepositHistoryResp>>() {
                        @Override
                        public void onResponse(Call<ApiRespWrapper<DepositHistoryResp>> call, Response<ApiRespWrapper<DepositHistoryResp>> response) {
                            // Hands only the list inside the wrapped result to the listener, while
                            // network failures go to onError.
                            listener.onSuccess(response.body().result.list);
                        }

                        @Override
                        public void onFailure(Call<ApiRespWrapper<DepositHistoryResp>> call, Throwable t) {
                            listener.onError(t);
                        }
                    }));
        }


        @Override
        public void cancel() {

        }
    }
}
