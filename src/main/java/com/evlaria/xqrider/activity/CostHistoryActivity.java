/*
 * Shows a paged list of cost records. onCreate passes mData to both CostHistoryAdapter and
 * CostListModel, attaches the list-view, load-state and refresh helpers to a ListLoader, and then
 * starts the first load. CostListModel.load sends the page and limit from BaseListModel to
 * costLog. It then reports onStart, followed by either onSuccess with the returned list or onError
 * with the failure.
 */
package com.evlaria.xqrider.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlaria.xqrider.R;
import com.evlaria.xqrider.adapter.CostHistoryAdapter;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.RetrofitCallbackImp;
import com.evlaria.xqrider.api.XqApiCallback;
import com.evlaria.xqrider.api.resp.ApiRespWrapper;
import com.evlaria.xqrider.api.resp.CostLogResp;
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

public class CostHistoryActivity extends BaseActivity {

    private RecyclerView mRv;
    private CostHistoryAdapter mAdapter;
    private List<CostLogResp.ListItem> mData = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("扣费记录");
        mRv = findViewById(R.id.rv);
        mAdapter = new CostHistoryAdapter(mData);
        mRv.setLayoutManager(new LinearLayoutManager(this));
        mRv.setAdapter(mAdapter);
        CostListModel model = new CostListModel(mData);
        // Built before the loader's setters because the refresh helper needs this helper's refresh
        // layout.
        ILoadStateHelper stateHelper = new BaseLoadStateHelper.Builder(mRv, true).create();
        ListLoader<CostLogResp.ListItem> loader = new ListLoader<>(this, model);
        loader.setListViewHelper(new BaseListViewHelper(mRv, mAdapter));
        loader.setLoadStateHelper(stateHelper);
        loader.setRefreshViewHelper(new BaseRefreshHelper(stateHelper.getRefreshLayout()));
        // Called only after all three helpers are attached.
        loader.load();
    }

    class CostListModel extends BaseListModel<CostLogResp.ListItem> {

        public CostListModel(List<CostLogResp.ListItem> data) {
            super(data);
        }

        @Override
        public void load(OnModelLoadListener<List<CostLogResp.ListItem>> listener) {
            // Capacity 2 fits the two entries put below: page and limit.
            Map<String, String> paramsMap = new HashMap<>(2);
            paramsMap.put("page", page + "");
            paramsMap.put("limit", pageSize + "");
            // onStart is reported before the request is enqueued.
            listener.onStart();
            ApiHelper.getInstance().getService().costLog(paramsMap).enqueue(new XqApiCallback<ApiRespWrapper<CostLogResp>>(new RetrofitCallbackImp<ApiRespWrapper<CostLogResp>>() {
                @Override
                public void onResponse(Call<ApiRespWrapper<CostLogResp>> call, Response<ApiRespWrapper<CostLogResp>> response) {
                    CostLogResp result = response.body().result;
                    // The result list is passed to the listener as returned, without checking the
                    // response code.
                    listener.onSuccess(result.list);
                }

                @Override
                public void onFailure(Call<ApiRespWrapper<CostLogResp>> call, Throwable t) {
                    // The call's throwable is passed on to the listener's onError.
                    listener.onError(t);
                }
            }));
        }

        /**
         * Does nothing, so a request already sent still completes and reports to the listener.
         */
        @Override
        public void cancel() {
        }
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_cost_history;
    }
}
