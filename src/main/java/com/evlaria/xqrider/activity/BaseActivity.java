/*
 * Base screen for the app's activities. onCreate sets a light status bar, inflates a shared frame
 * with a title bar, loading page and error page, and puts the subclass layout from contentLayout
 * into the content container. Subclasses switch between the three areas with gotoLoading,
 * gotoSuccess and gotoError, and override onErrorRetry to handle the reload button. showLoading
 * and hideLoading drive a separate modal dialog. Subclasses must call super.onCreate before
 * findViewById or setTitle, because the frame is built there.
 */
package com.evlaria.xqrider.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.view.LoadingDialog;

public abstract class BaseActivity extends AppCompatActivity {
    private View mTitleBar;
    private View mBackBtn;
    private TextView mTitleView;
    private ViewGroup mContentContainer;
    private View mLoadingPage;
    private View mErrorPage;
    private View mReloadBtn;
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets immersion settings, keeps content out from under the system bars, paints the
        // status bar white and uses dark status icons so they stay visible on it.
        ImmersionBar.with(this).reset().fitsSystemWindows(true).statusBarColor(R.color.color_ffffff).statusBarDarkFont(true).init();
        setContentView(R.layout.activity_base);

        mTitleBar = findViewById(R.id.title_bar);
        mBackBtn = findViewById(R.id.back_btn);
        mTitleView = findViewById(R.id.title);
        mContentContainer = findViewById(R.id.content_container);
        mLoadingPage = findViewById(R.id.loading_page);
        mErrorPage = findViewById(R.id.error_page);
        mReloadBtn = findViewById(R.id.reload_btn);

        // Subclasses opt out through needTitleBar. When they do, the back button gets no listener.
        if (needTitleBar()) {
            mTitleBar.setVisibility(View.VISIBLE);
            mBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else {
            mTitleBar.setVisibility(View.GONE);
        }
        mReloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onErrorRetry();
            }
        });

        int layout = contentLayout();
        // Inflated with the container as parent but without attaching. This way the subclass root
        // gets layout params of the container's type, and addView attaches it once.
        View contentView = getLayoutInflater().inflate(layout, mContentContainer, false);
        mContentContainer.addView(contentView);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes to the frame's own title view rather than the framework title, so it only works
        // after onCreate has found mTitleView.
        mTitleView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        mTitleView.setText(titleId);
    }

    /**
     * The dialog is created on the first call and reused after that. show is posted to the UI
     * thread, so this method can be called from a network callback.
     */
    public void showLoading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingDialog.show();
            }
        });
    }

    /**
     * Does nothing before the first showLoading. Otherwise the dialog is hidden on the UI thread
     * and kept for reuse.
     */
    public void hideLoading() {
        if (mLoadingDialog != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingDialog.hide();
                }
            });
        }
    }

    /**
     * hideLoading only hides the dialog, so it is dismissed with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Layout resource for the subclass content. It is inflated once, inside onCreate.
     */
    protected abstract int contentLayout();

    protected boolean needTitleBar() {
        return true;
    }

    /**
     * Empty by default, so the reload button does nothing unless a subclass overrides this.
     */
    protected void onErrorRetry() {
    }

    /**
     * Each of the three goto methods makes exactly one of content, loading page and error page
     * visible and hides the other two.
     */
    protected void gotoSuccess() {
        mContentContainer.setVisibility(View.VISIBLE);
        mLoadingPage.setVisibility(View.GONE);
        mErrorPage.setVisibility(View.GONE);
    }

    protected void gotoLoading() {
        mContentContainer.setVisibility(View.GONE);
        mLoadingPage.setVisibility(View.VISIBLE);
        mErrorPage.setVisibility(View.GONE);
    }

    protected void gotoError() {
        mContentContainer.setVisibility(View.GONE);
        mLoadingPage.setVisibility(View.GONE);
        mErrorPage.setVisibility(View.VISIBLE);
    }
}
