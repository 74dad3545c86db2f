/*
 * Exercises ListLoader against a RecyclerView using a stub model. One list, mData, is shared by
 * the adapter and TestListModel, so whatever the model puts into it is what the adapter shows. A
 * BaseLoadStateHelper wraps the RecyclerView with an empty message, and its refresh layout feeds
 * BaseRefreshHelper. Toast listeners for success and failure are registered before load() starts.
 * The stub model always reports an error with a null throwable.
 */
package com.evlaria.xqrider.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.loader.ListLoader;
import com.evlaria.xqrider.loader.helper.intf.ILoadStateHelper;
import com.evlaria.xqrider.loader.impl.BaseListViewHelper;
import com.evlaria.xqrider.loader.impl.BaseLoadStateHelper;
import com.evlaria.xqrider.loader.impl.BaseRefreshHelper;
import com.evlaria.xqrider.loader.listener.OnLoadFailureListener;
import com.evlaria.xqrider.loader.listener.OnLoadSuccessListener;
import com.evlaria.xqrider.loader.listener.OnModelLoadListener;
import com.evlaria.xqrider.loader.model.impl.BaseListModel;

import java.util.ArrayList;
import java.util.List;

public class TestListLoaderActivity extends AppCompatActivity {
    /**
     * The same instance is handed to both the adapter and the model. Replacing it, rather than
     * changing its contents, would disconnect the two.
     */
    List<String> mData = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_list_loader);

        RecyclerView rv = findViewById(R.id.rv);
        TestListLoaderAdapter adapter = new TestListLoaderAdapter(mData);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);

        TestListModel model = new TestListModel(mData);

        // The refresh layout from this helper is reused for BaseRefreshHelper below, so both
        // helpers act on the same wrapped view.
        ILoadStateHelper loadStateHelper = new BaseLoadStateHelper
                .Builder(rv, true)
                .setEmptyMessage("暂无数据")
                .create();

        ListLoader<String> listLoader = new ListLoader<>(this, model);
        listLoader.setListViewHelper(new BaseListViewHelper(rv, adapter));
        listLoader.setLoadStateHelper(loadStateHelper);
        listLoader.setRefreshViewHelper(new BaseRefreshHelper(loadStateHelper.getRefreshLayout()));

        listLoader.setOnLoadSuccessListener(new OnLoadSuccessListener<List<String>>() {
            @Override
            public void onSuccess(boolean isRefresh, List<String> data) {
                Toast.makeText(TestListLoaderActivity.this, "list success", Toast.LENGTH_SHORT).show();
            }
        });

        listLoader.setOnLoadFailureListener(new OnLoadFailureListener() {
            @Override
            public void onFailure(boolean isRefresh, Throwable e) {
                Toast.makeText(TestListLoaderActivity.this, "list fail", Toast.LENGTH_SHORT).show();
            }
        });
        // Both listeners are set before load() so they receive its outcome.
        listLoader.load();
    }

    class TestListLoaderAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public TestListLoaderAdapter(List<String> data) {
            super(R.layout.item_faq, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            Log.d(TAG, "convert: " + item);
            helper.setText(R.id.description, item);
        }
    }

    class TestListModel extends BaseListModel<String> {

        public TestListModel(List<String> data) {
            super(data);

            // pageSize is inherited from BaseListModel and set to 10 here.
            pageSize = 10;
        }

        @Override
        public void load(OnModelLoadListener<List<String>> listener) {

            // Calls onError with a null throwable and never touches the data, so the list stays
            // empty.
            listener.onError(null);
        }

        @Override
        public void cancel() {

        }
    }
}
