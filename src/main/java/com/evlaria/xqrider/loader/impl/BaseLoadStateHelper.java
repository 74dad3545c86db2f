/*
 * Wraps an existing content view in an inflated state layout so that one page can switch between
 * its content, a loading panel and an empty or error panel. Construction happens only through
 * Builder. It moves the content view out of its parent into that layout, then puts the layout back
 * at the same child index with the same layout params, optionally inside a new SmartRefreshLayout.
 * Builder.create copies icons and messages onto the helper after the views are built. The show
 * methods read these values each time they run and fall back to built-in text and drawables when a
 * message is empty or an icon id is 0.
 */
package com.evlaria.xqrider.loader.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.loader.helper.intf.ILoadStateHelper;
import com.evlaria.xqrider.loader.helper.listener.OnReloadListener;
import com.evlaria.xqrider.loader.listener.ILoaderBuilder;

public class BaseLoadStateHelper implements ILoadStateHelper {

    private View mContentView;

    /**
     * Panel holding the progress bar and loading text, made visible only by showLoading.
     */
    private View mLoadingContainer;

    /**
     * Panel with icon, message and reload button, made visible by showEmpty and showError.
     */
    private View mLoadStateContainer;

    private ImageView mStateImv;

    private ProgressBar mProgressBar;

    private TextView mStateTv;

    private String mEmptyMessage;

    private String mLoadingMessage;

    /**
     * Icon resource ids stay 0 unless the Builder set them, and 0 selects the default drawable.
     */
    private int mEmptyIconResId;

    private int mErrorIconResId;

    private int mLoadingIconResId;

    private Button mReloadBtn;

    /**
     * Created only when the helper is built with refresh enabled, otherwise it stays null.
     */
    private SmartRefreshLayout mRefreshLayout;

    private TextView mLoadingTv;

    /**
     * The constructor is private, so instances come only from Builder; contentView must already
     * sit in a ViewGroup parent, because that parent is cast and changed here.
     */
    private BaseLoadStateHelper(View contentView, boolean isNeedRefresh) {
        mContentView = contentView;
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        Context context = mContentView.getContext();
        // Inflated without attaching; it is added to parent further down, in the content view's
        // place.
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.page_load_state, parent, false);
        mLoadStateContainer = root.findViewById(R.id.page_load_state_ll);
        mStateTv = root.findViewById(R.id.page_load_state_tv);
        mReloadBtn = root.findViewById(R.id.page_load_state_reload_btn);
        mStateImv = root.findViewById(R.id.page_load_state_imv);
        mProgressBar = root.findViewById(R.id.page_load_state_pb);
        mLoadingContainer = root.findViewById(R.id.page_load_state_loading_ll);
        mLoadingTv = root.findViewById(R.id.page_load_state_loading_tv);

        // Move the content view into the state layout, which takes its place in the parent
        int index = parent.indexOfChild(mContentView);
        // Index and params are read before removal so the replacement lands in the same slot with
        // the same sizing rules.
        ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
        parent.removeView(mContentView);
        // Inside the state layout the content is sized to match its parent, and only visibility
        // decides which child is shown.
        root.addView(mContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With refresh enabled, the state layout becomes the SmartRefreshLayout's content and the
        // refresh layout takes the slot, so pulling works over the empty and error panels too.
        if (isNeedRefresh) {
            mRefreshLayout = new SmartRefreshLayout(context);
            mRefreshLayout.setRefreshContent(root);
            parent.addView(mRefreshLayout, index, lp);
        } else {
            parent.addView(root, index, lp);
        }
    }


    @Override
    public void showContent() {
        mContentView.setVisibility(View.VISIBLE);
        mLoadStateContainer.setVisibility(View.GONE);
        mLoadingContainer.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        mContentView.setVisibility(View.GONE);
        mLoadStateContainer.setVisibility(View.GONE);
        mLoadingContainer.setVisibility(View.VISIBLE);

        // A custom loading drawable replaces the bar's indeterminate drawable, bounded to the
        // bar's current width and height; with id 0 the drawable is left unchanged.
        if (mLoadingIconResId != 0) {
            Context context = mProgressBar.getContext();
            Drawable drawable = ContextCompat.getDrawable(context,
                    mLoadingIconResId);
            if (drawable != null) {
                drawable.setBounds(0, 0, mProgressBar.getWidth(),
                        mProgressBar.getHeight());
                mProgressBar.setIndeterminateDrawable(drawable);
            }
        }
        // A null or empty message falls back to the base_loading string.
        if (!TextUtils.isEmpty(mLoadingMessage)) {
            mLoadingTv.setText(mLoadingMessage);
        } else {
            mLoadingTv.setText(R.string.base_loading);
        }
    }


    @Override
    public void showEmpty() {
        mContentView.setVisibility(View.GONE);
        mLoadStateContainer.setVisibility(View.VISIBLE);
        mLoadingContainer.setVisibility(View.GONE);
        // The empty state hides the reload button; only showError shows it.
        mReloadBtn.setVisibility(View.GONE);
        setStateMessage(mEmptyMessage, R.string.there_is_no_data);
        setStateIcon(mEmptyIconResId, R.drawable.img_blank_gray);
    }

    @Override
    public void showError(boolean hasData, Throwable throwable) {
        // The message is a fixed literal, and the icon is mErrorIconResId or, when that is 0, the
        // same default drawable showEmpty uses.
        mContentView.setVisibility(View.GONE);
        mLoadStateContainer.setVisibility(View.VISIBLE);
        mLoadingContainer.setVisibility(View.GONE);
        mReloadBtn.setVisibility(View.VISIBLE);
        mStateTv.setText("数据加载失败");
        setStateIcon(mErrorIconResId, R.drawable.img_blank_gray);
    }

    /**
     * Each call replaces the button's click listener with one that forwards to the given listener.
     */
    @Override
    public void setReloadListener(final OnReloadListener listener) {
        mReloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onReLoad();
            }
        });
    }

    /**
     * Null when the helper was built without refresh, so callers must check before using it.
     */
    @Override
    public SmartRefreshLayout getRefreshLayout() {
        return mRefreshLayout;
    }

    /**
     * A null or empty message shows the default string resource instead.
     */
    private void setStateMessage(String message, int defaultResId) {
        if (TextUtils.isEmpty(message)) {
            mStateTv.setText(defaultResId);
        } else {
            mStateTv.setText(message);
        }
    }

    /**
     * An icon id of 0 selects the default drawable.
     */
    private void setStateIcon(int iconResId, int defaultResId) {
        if (iconResId == 0) {
            mStateImv.setImageResource(defaultResId);
        } else {
            mStateImv.setImageResource(iconResId);
        }
    }

    /**
     * Collects the content view, the refresh choice and optional messages and icons; unset values
     * stay null or 0, and the show methods treat these as a request for the defaults.
     */
    public static class Builder implements ILoaderBuilder {

        private View mContentView;

        private String mEmptyMessage;

        private String mLoadingMessage;

        private int mEmptyIconResId;

        private int mErrorIconResId;

        private int mLoadingIconResId;
        private boolean mIsNeedRefresh;

        public Builder(View contentView, boolean isNeedRefresh) {
            mContentView = contentView;
            mIsNeedRefresh=isNeedRefresh;
        }

        @Override
        public Builder setEmptyIconResId(int emptyIconResId) {
            mEmptyIconResId = emptyIconResId;
            return this;
        }

        @Override
        public Builder setEmptyMessage(String emptyMessage) {
            mEmptyMessage = emptyMessage;
            return this;
        }

        @Override
        public Builder setErrorIconResId(int errorIconResId) {
            mErrorIconResId = errorIconResId;
            return this;
        }

        public Builder setLoadingIconResId(int loadingIconResId) {
            mLoadingIconResId = loadingIconResId;
            return this;
        }

        @Override
        public Builder setLoadingMessage(String loadingMessage) {
            mLoadingMessage = loadingMessage;
            return this;
        }

        /**
         * Builds the views first and then copies the settings; each call makes a new helper and
         * wraps the content view in another state layout.
         */
        @Override
        public BaseLoadStateHelper create() {
            BaseLoadStateHelper helper = new BaseLoadStateHelper(mContentView,mIsNeedRefresh);
            helper.mEmptyIconResId = mEmptyIconResId;
            helper.mEmptyMessage = mEmptyMessage;
            helper.mErrorIconResId = mErrorIconResId;
            helper.mLoadingIconResId = mLoadingIconResId;
            helper.mLoadingMessage = mLoadingMessage;
            return helper;
        }
    }
}
