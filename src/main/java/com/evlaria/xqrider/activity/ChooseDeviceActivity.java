/*
 * Lets the user pick a device from a paged, searchable list. The position sent with each request
 * comes from the BUNDLE_KEY_LNG and BUNDLE_KEY_LAT extras. ListLoader, set up with list,
 * load-state and refresh helpers, drives DeviceListModel, which asks deviceList for one page using
 * the keyword currently in the input. Each text change, and the keyboard search action, calls
 * doSearch, which resets the model and loads again. Responses whose keyword no longer matches the
 * input are dropped. Tapping an item returns it under BUNDLE_KEY_SELECTED_DEVICE with RESULT_OK.
 */
package com.evlaria.xqrider.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.RetrofitCallbackImp;
import com.evlaria.xqrider.api.XqApiCallback;
import com.evlaria.xqrider.api.resp.ApiRespWrapper;
import com.evlaria.xqrider.api.resp.DeviceInfo;
import com.evlaria.xqrider.api.resp.DeviceListResp;
import com.evlaria.xqrider.loader.ListLoader;
import com.evlaria.xqrider.loader.helper.intf.ILoadStateHelper;
import com.evlaria.xqrider.loader.impl.BaseListViewHelper;
import com.evlaria.xqrider.loader.impl.BaseLoadStateHelper;
import com.evlaria.xqrider.loader.impl.BaseRefreshHelper;
import com.evlaria.xqrider.loader.listener.OnModelLoadListener;
import com.evlaria.xqrider.loader.model.impl.BaseListModel;
import com.evlaria.xqrider.util.StringUtil;
import com.evlaria.xqrider.util.SystemUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class ChooseDeviceActivity extends BaseActivity {

    public static final String BUNDLE_KEY_LNG = "BUNDLE_KEY_LNG";
    public static final String BUNDLE_KEY_LAT = "BUNDLE_KEY_LAT";

    /**
     * These default to 0 when the extras are missing. Both are sent as strings with every page
     * request.
     */
    private double mLng;
    private double mLat;

    private LinearLayout mInputLayer;
    private RelativeLayout mTipLayer;
    private TextView mTipTextView;
    private TextView mCancelBtn;
    private ImageView mClearBtn;
    private EditText mInput;


    private RecyclerView mRecyclerView;
    /**
     * The same list is passed to both the adapter and DeviceListModel.
     */
    private List<DeviceInfo> mData = new ArrayList<>();
    private DeviceListAdapter mAdapter;
    private ListLoader<DeviceInfo> mLoader;
    private DeviceListModel mModel;

    private Drawable mSearchIconDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_choose_device);
        mLng = getIntent().getDoubleExtra(BUNDLE_KEY_LNG, 0);
        mLat = getIntent().getDoubleExtra(BUNDLE_KEY_LAT, 0);

        mInputLayer = findViewById(R.id.input_layer);
        mTipLayer = findViewById(R.id.tip_layer);
        mTipTextView = findViewById(R.id.tip_et);
        mCancelBtn = findViewById(R.id.cancel);
        mClearBtn = findViewById(R.id.clear_input);
        mRecyclerView = findViewById(R.id.rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DeviceListAdapter(mData);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                // The clicked item is read from the adapter's data at the tapped position and put
                // in the result intent as a Serializable extra.
                intent.putExtra("BUNDLE_KEY_SELECTED_DEVICE", (Serializable) mAdapter.getData().get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mModel = new DeviceListModel(mData);
        mLoader = new ListLoader<>(this, mModel);
        mLoader.setListViewHelper(new BaseListViewHelper(mRecyclerView, mAdapter));
        // The state helper is built before the refresh helper because the refresh helper wraps the
        // state helper's refresh layout.
        ILoadStateHelper stateHelper = new BaseLoadStateHelper.Builder(mRecyclerView, true).create();
        mLoader.setLoadStateHelper(stateHelper);
        mLoader.setRefreshViewHelper(new BaseRefreshHelper(stateHelper.getRefreshLayout()));

        mTipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the tip layer for the input layer, then focuses the field and opens the
                // keyboard.
                mInputLayer.setVisibility(View.VISIBLE);
                mTipLayer.setVisibility(View.GONE);
                // mInput is assigned further down in onCreate. That works because this handler
                // runs only on a tap, after onCreate has finished.
                mInput.requestFocus();
                SystemUtil.showSoftInput(ChooseDeviceActivity.this);
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInputLayer.setVisibility(View.GONE);
                mTipLayer.setVisibility(View.VISIBLE);
                // Clearing the text triggers afterTextChanged, which hides the clear button and
                // reloads the list with an empty keyword.
                mInput.setText("");
                mInput.clearFocus();
                SystemUtil.hideSoftInput(ChooseDeviceActivity.this, true);
            }
        });
        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This also goes through afterTextChanged, so the list reloads with an empty
                // keyword.
                mInput.setText("");
            }
        });

        // Bounds are set here because setCompoundDrawables draws nothing for a drawable without
        // bounds.
        mSearchIconDrawable = getResources().getDrawable(R.drawable.ic_search);
        mSearchIconDrawable.setBounds(0, 0, mSearchIconDrawable.getIntrinsicWidth(), mSearchIconDrawable.getIntrinsicHeight());
        mInput = findViewById(R.id.input);
        mInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes only the keyboard's search action; any other action returns false and
                // keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    return true;
                }
                return false;
            }
        });
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the field holds text.
                if (TextUtils.isEmpty(s.toString())) {
                    mClearBtn.setVisibility(View.GONE);
                } else {
                    mClearBtn.setVisibility(View.VISIBLE);
                }
                // Every edit starts a new search, so results follow each keystroke. Stale replies
                // are filtered by the keyword check in DeviceListModel.
                doSearch();
            }
        });

        mLoader.load();
    }

    /**
     * Empties the model and calls preReLoad before load, so the next request runs a fresh query
     * with the current text.
     */
    private void doSearch() {
        mModel.clear();
        mModel.preReLoad();
        mLoader.load();
    }

    /**
     * Compound drawables are ordered left, top, right, bottom. Only the left slot is replaced, and
     * the other three are kept.
     */
    private void showSearchIcon() {
        Drawable[] drawables = mInput.getCompoundDrawables();
        mInput.setCompoundDrawables(mSearchIconDrawable, drawables[1], drawables[2], drawables[3]);
    }

    /**
     * Clears only the left drawable and keeps top, right and bottom as they are.
     */
    private void hideSearchIcon() {
        Drawable[] drawables = mInput.getCompoundDrawables();
        mInput.setCompoundDrawables(null, drawables[1], drawables[2], drawables[3]);
    }


    /**
     * Loads one page per call; page, firstPage and pageSize come from BaseListModel.
     */
    class DeviceListModel extends BaseListModel<DeviceInfo> {

        public DeviceListModel(List<DeviceInfo> data) {
            super(data);
        }

        @Override
        public void load(OnModelLoadListener<List<DeviceInfo>> listener) {
            // The keyword is captured when the request is built, so onResponse can compare it with
            // the text as it is when the reply arrives.
            String keyword = mInput.getText().toString();
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("lng", mLng + "");
            paramsMap.put("lat", mLat + "");
            paramsMap.put("page", page + "");
            paramsMap.put("limit", pageSize + "");
            paramsMap.put("keyWord", keyword);
            paramsMap.put("type", "1");
            ApiHelper.getInstance().getService().deviceList(paramsMap)
                    .enqueue(new XqApiCallback<ApiRespWrapper<DeviceListResp>>(new RetrofitCallbackImp<ApiRespWrapper<DeviceListResp>>() {
                        @Override
                        public void onResponse(Call<ApiRespWrapper<DeviceListResp>> call, Response<ApiRespWrapper<DeviceListResp>> response) {
                            // drop results of a search whose keyword has since changed
                            if (keyword.equals(mInput.getText().toString())) {
                                // A first-page reply clears the model's list before the items are
                                // handed to the listener.
                                if (page == firstPage) {
                                    mModel.clear();
                                }
                                listener.onSuccess(response.body().result.list);
                            }
                        }
                    }));
        }

        /**
         * Does nothing, so requests already sent keep running. Outdated ones are filtered by the
         * keyword check in onResponse.
         */
        @Override
        public void cancel() {

        }
    }

    class DeviceListAdapter extends BaseQuickAdapter<DeviceInfo, BaseViewHolder> {

        public DeviceListAdapter(List<DeviceInfo> data) {
            super(R.layout.item_choose_device, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DeviceInfo item) {
            helper.setText(R.id.name, item.name);
            helper.setText(R.id.address, item.address);
            // The distance is formatted by StringUtil.distanceDisplay and placed into the
            // distance_hint string template.
            helper.setText(R.id.distance, String.format(getString(R.string.distance_hint), StringUtil.distanceDisplay(item.distance)));
            ImageView avatarImgView = helper.getView(R.id.avatar);
            Glide.with(ChooseDeviceActivity.this).load(item.avatar).into(avatarImgView);
        }
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_choose_device;
    }
}
