/*
 * Exercises DataLoader for a single value using a stub model that succeeds at once with a constant
 * string. onCreate wraps the root view in a BaseLoadStateHelper and reuses its refresh layout for
 * BaseRefreshHelper. It then registers toast listeners for success and failure and calls load().
 * TestDataModel has nothing to cancel.
 */
package com.evlaria.xqrider.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evlaria.xqrider.R;
import com.evlaria.xqrider.loader.DataLoader;
import com.evlaria.xqrider.loader.helper.intf.ILoadStateHelper;
import com.evlaria.xqrider.loader.impl.BaseLoadStateHelper;
import com.evlaria.xqrider.loader.impl.BaseRefreshHelper;
import com.evlaria.xqrider.loader.listener.OnLoadFailureListener;
import com.evlaria.xqrider.loader.listener.OnLoadSuccessListener;
import com.evlaria.xqrider.loader.listener.OnModelLoadListener;
import com.evlaria.xqrider.loader.model.impl.BaseModel;

public class TestLoaderActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_loader);

        View rootView = findViewById(R.id.root);

        ILoadStateHelper loadStateHelper = new BaseLoadStateHelper.Builder(rootView, true).create();

        DataLoader<String> dataLoader = new DataLoader<>(this, new TestDataModel());
        // The refresh helper and the load-state helper share the refresh layout taken from
        // loadStateHelper, so both act on one container.
        dataLoader.setRefreshViewHelper(new BaseRefreshHelper(loadStateHelper.getRefreshLayout()));
        dataLoader.setLoadStateHelper(loadStateHelper);
        dataLoader.setOnLoadSuccessListener(new OnLoadSuccessListener<String>() {
            @Override
            public void onSuccess(boolean isRefresh, String data) {
                Toast.makeText(TestLoaderActivity.this, "success", Toast.LENGTH_SHORT).show();
            }
        });
        dataLoader.setOnLoadFailureListener(new OnLoadFailureListener() {
            @Override
            public void onFailure(boolean isRefresh, Throwable e) {
                Toast.makeText(TestLoaderActivity.this, "fail", Toast.LENGTH_SHORT).show();
            }
        });

        // Listeners are registered before load() is called, so the result from TestDataModel
        // reaches them.
        dataLoader.load();
    }

    class TestDataModel extends BaseModel<String> {

        @Override
        public void load(OnModelLoadListener listener) {
            listener.onSuccess("");
        }

        @Override
        public void cancel() {

        }
    }
}
