/*
 * These dialogs are built and shown from one title, content and buttons form. Both
 * buildNormalDialog overloads end in the NormalDialog constructor, and showNormalDialog builds one
 * and shows it at once. The lunch tip and bind-phone helpers are ready-made dialogs on top of
 * those. NormalDialog holds its constructor arguments in fields and only applies them to the views
 * in onCreate, and its two subclasses change nothing but the layout they inflate.
 */
package com.evlaria.xqrider.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evlaria.xqrider.R;
import com.evlaria.xqrider.activity.BindMobileActivity;
import com.evlaria.xqrider.view.BaseFullScreenDialog;

/**
 * The app's title/content/buttons dialogs and the static helpers that build them.
 */
public class DialogUtil {

    /**
     * The listener gets the dialog, not the tapped view, so it can dismiss or keep the dialog open
     * as it chooses.
     */
    public interface NormalDialogConfirmButtonListener {
        void onClick(Dialog dialog);
    }

    /**
     * This runs only when a cancel text was given, because a null cancel text hides the button and
     * attaches no click handler.
     */
    public interface NormalDialogCancelButtonListener {
        void onClick(Dialog dialog);
    }

    /**
     * This is attached only when topRightText is not null.
     */
    public interface TopRightClickListener {
        void onClick(Dialog dialog);
    }

    /**
     * This overload passes null for the top-right text and listener, so the top-right view is
     * hidden.
     */
    public static NormalDialog buildNormalDialog(Activity activity, String title, String content, String confirmText,
                                                 String cancelText, NormalDialogConfirmButtonListener confirmListener,
                                                 NormalDialogCancelButtonListener cancelListener) {
        return buildNormalDialog(activity, title, content, confirmText, cancelText, confirmListener, cancelListener,
                null, null);
    }

    /**
     * This always makes a plain NormalDialog; the BtnFill and VerticalBtn variants have to be
     * constructed directly.
     */
    public static NormalDialog buildNormalDialog(Activity activity, String title, String content, String confirmText,
                                                 String cancelText, NormalDialogConfirmButtonListener confirmListener,
                                                 NormalDialogCancelButtonListener cancelListener, String topRightText,
                                                 TopRightClickListener topRightClickListener) {
        return new NormalDialog(activity, title, content, confirmText, cancelText, confirmListener, cancelListener,
                topRightText, topRightClickListener);
    }

    /**
     * The built dialog is not returned, so a caller cannot change fields such as
     * mDismissOnWildClick or restyle its views.
     */
    public static void showNormalDialog(Activity activity, String title, String content, String confirmText,
                                        String cancelText, NormalDialogConfirmButtonListener confirmListener,
                                        NormalDialogCancelButtonListener cancelListener) {
        buildNormalDialog(activity, title, content, confirmText, cancelText, confirmListener, cancelListener).show();
    }

    /**
     * "不再提醒" stores SP_KEY_SEEN_LUNCH_PURCHASE_PROCESS, which LunchOrderActivity reads before
     * showing this tip.
     */
    public static void showLunchProcessTipDialog(Activity activity) {
        // The cancel text is null, so only the confirm button shows, and the top-right text serves
        // as the opt-out.
        buildNormalDialog(activity, "购买流程",
                "1. 选择套餐，微信支付下单\n2. 购买后请于当日内到店，过期作废\n3. 到店出示取餐码，商家核销后取餐",
                "知道了", null,
                new NormalDialogConfirmButtonListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                }, null, "不再提醒", new TopRightClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        // This is the only place the flag is written, and it is only ever set to
                        // true; this method never reads it, so the caller must check it before
                        // showing the tip.
                        SharedPreferenceHelper.putBoolean(SharedPreferenceHelper.SP_KEY_SEEN_LUNCH_PURCHASE_PROCESS, true);
                        dialog.dismiss();
                    }
                }).show();
    }

    public static void showVideoNeedBindPhoneDialog(Activity activity) {
        // Both buttons dismiss the dialog, and only confirm goes on to open another screen.
        showNormalDialog(activity, "提示", "观看视频需要先绑定手机号，请绑定手机号。", "去绑定", "取消",
                new NormalDialogConfirmButtonListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        // This opens the bind screen from the captured activity parameter before
                        // the dialog is dismissed.
                        SystemUtil.jumpTo(activity, BindMobileActivity.class);
                        dialog.dismiss();
                    }
                }, new NormalDialogCancelButtonListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Title, content, confirm and cancel buttons, and an optional top-right text. A null title,
     * cancel text or top-right text hides that view. The buttons only call their listeners; the
     * listeners dismiss. The views exist after the first show().
     */
    public static class NormalDialog extends BaseFullScreenDialog {
        /**
         * These views are public so callers can restyle them, but they stay null until onCreate
         * has run.
         */
        public TextView mTitleView;
        public TextView mContentView;
        public TextView mConfirmBtn;
        private TextView mCancelBtn;
        private TextView mTopRightView;
        /**
         * dismissOnWildClick returns this value to BaseFullScreenDialog; it is true unless a
         * caller changes it.
         */
        public boolean mDismissOnWildClick = true;

        /**
         * These hold the constructor arguments until onCreate puts them on the views, and they are
         * never changed after construction.
         */
        private String mTitle;
        private String mContent;
        private String mConfirmText;
        private String mCancelText;
        private String mTopRightText;
        private NormalDialogConfirmButtonListener mConfirmListener;
        private NormalDialogCancelButtonListener mCancelListener;
        private TopRightClickListener mTopRightClickListener;

        /**
         * The constructor only stores its arguments, and all view work waits for onCreate.
         */
        public NormalDialog(Context context, String title, String content, String confirmText, String cancelText,
                            NormalDialogConfirmButtonListener confirmListener,
                            NormalDialogCancelButtonListener cancelListener, String topRightText,
                            TopRightClickListener topRightClickListener) {
            super(context);
            mTitle = title;
            mContent = content;
            mConfirmText = confirmText;
            mCancelText = cancelText;
            mConfirmListener = confirmListener;
            mCancelListener = cancelListener;
            mTopRightText = topRightText;
            mTopRightClickListener = topRightClickListener;
        }

        @Override
        protected int contentLayout() {
            return R.layout.dialog_normal;
        }

        @Override
        protected boolean dismissOnWildClick() {
            return mDismissOnWildClick;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Every layout used by this class or a subclass must contain title, content,
            // confirm_btn, cancel_btn and top_right.
            mTitleView = findViewById(R.id.title);
            mContentView = findViewById(R.id.content);
            mConfirmBtn = findViewById(R.id.confirm_btn);
            mCancelBtn = findViewById(R.id.cancel_btn);
            mTopRightView = findViewById(R.id.top_right);

            // Only null hides the title; an empty string keeps the view visible with no text.
            if (mTitle == null) {
                mTitleView.setVisibility(View.GONE);
            } else {
                mTitleView.setText(mTitle);
            }
            // Content and confirm text are set without a null check, so the confirm button is
            // always visible.
            mContentView.setText(mContent);

            mConfirmBtn.setText(mConfirmText);
            // Confirm is always given a handler, whatever confirmText is.
            mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mConfirmListener.onClick(NormalDialog.this);
                }
            });

            // Whether the button shows depends only on the text, not on whether a cancelListener
            // was passed.
            if (mCancelText == null) {
                mCancelBtn.setVisibility(View.GONE);
            } else {
                mCancelBtn.setText(mCancelText);
                mCancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCancelListener.onClick(NormalDialog.this);
                    }
                });
            }

            // The same rule as for cancel: the text alone decides whether the view is shown and
            // given a handler.
            if (mTopRightText == null) {
                mTopRightView.setVisibility(View.GONE);
            } else {
                mTopRightView.setText(mTopRightText);
                mTopRightView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTopRightClickListener.onClick(NormalDialog.this);
                    }
                });
            }
        }
    }

    /**
     * NormalDialog with filled buttons side by side.
     */
    public static class NormalDialogBtnFill extends NormalDialog {
        /**
         * All arguments pass through unchanged; only contentLayout differs.
         */
        public NormalDialogBtnFill(Context context, String title, String content, String confirmText,
                                   String cancelText, NormalDialogConfirmButtonListener confirmListener,
                                   NormalDialogCancelButtonListener cancelListener, String topRightText,
                                   TopRightClickListener topRightClickListener) {
            super(context, title, content, confirmText, cancelText, confirmListener, cancelListener, topRightText,
                    topRightClickListener);
        }

        @Override
        protected int contentLayout() {
            // This layout must define the five ids that the inherited onCreate looks up.
            return R.layout.dialog_normal_btn_fill;
        }
    }

    /**
     * NormalDialog with the confirm button stacked above the cancel button.
     */
    public static class NormalDialogVerticalBtn extends NormalDialog {
        /**
         * All arguments pass through unchanged; only contentLayout differs.
         */
        public NormalDialogVerticalBtn(Context context, String title, String content, String confirmText,
                                       String cancelText, NormalDialogConfirmButtonListener confirmListener,
                                       NormalDialogCancelButtonListener cancelListener, String topRightText,
                                       TopRightClickListener topRightClickListener) {
            super(context, title, content, confirmText, cancelText, confirmListener, cancelListener, topRightText,
                    topRightClickListener);
        }

        @Override
        protected int contentLayout() {
            // This layout must also define the five ids that the inherited onCreate looks up.
            return R.layout.dialog_normal_vertical_btn;
        }
    }
}
