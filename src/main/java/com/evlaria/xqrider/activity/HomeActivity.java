/*
 * Hosts the home screen: three fragments share one container and are switched by hiding all of
 * them and then showing one, driven by the two bottom buttons or by an extra in a new intent.
 * onCreate also asks for any missing runtime permissions and, while the stored agreement flag is
 * false, shows a privacy dialog that cannot be cancelled. Agreement and the lunch tip's opt-out
 * are stored as booleans through SharedPreferenceHelper, so each dialog stops appearing once its
 * flag is true. The policy dialog and its follow-up tip open each other in turn until the user
 * agrees.
 */
package com.evlaria.xqrider.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.evlaria.xqrider.R;
import com.evlaria.xqrider.fragment.LunchFragment;
import com.evlaria.xqrider.fragment.MineFragment;
import com.evlaria.xqrider.fragment.StoreFragment;
import com.evlaria.xqrider.util.DialogUtil;
import com.evlaria.xqrider.util.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity {

    /**
     * These tags name the fragments in the FragmentManager and are also the only values of the
     * BUNDLE_KEY_TARGET_FRAGMENT extra that onNewIntent acts on.
     */
    public static final String FRAGMENT_TAG_STORE = "FRAGMENT_TAG_STORE";
    public static final String FRAGMENT_TAG_LUNCH = "FRAGMENT_TAG_LUNCH";
    public static final String FRAGMENT_TAG_MINE = "FRAGMENT_TAG_MINE";
    public static final String BUNDLE_KEY_TARGET_FRAGMENT = "BUNDLE_KEY_TARGET_FRAGMENT";

    /**
     * Created or recovered in onCreate before any show method runs; resetFragmentBtns hides all
     * three, so none may be null by then.
     */
    private Fragment mStoreFragment;
    private Fragment mLunchFragment;
    private Fragment mMineFragment;

    private TextView mTitleView;

    private View mStoreBtn;
    private ImageView mStoreImage;
    private TextView mStoreLabel;

    private View mMineBtn;
    private ImageView mMineImage;
    private TextView mMineLabel;

    @Override
    protected boolean needTitleBar() {
        return false;
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleView = findViewById(R.id.cur_fragment_title);

        mStoreBtn = findViewById(R.id.store_btn);
        mStoreImage = findViewById(R.id.store_img);
        mStoreLabel = findViewById(R.id.store_label);

        mMineBtn = findViewById(R.id.mine_btn);
        mMineImage = findViewById(R.id.mine_img);
        mMineLabel = findViewById(R.id.mine_label);

        // 重新创建时复用
        mStoreFragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_STORE);
        if (mStoreFragment == null) {
            mStoreFragment = new StoreFragment();
            // commitNow runs the add synchronously, so the fragment is attached before
            // showStoreFragment hides and shows it below; the state-loss variant skips the
            // saved-state check instead of throwing.
            getSupportFragmentManager().beginTransaction().add(R.id.content, mStoreFragment, FRAGMENT_TAG_STORE).commitNowAllowingStateLoss();
        }

        // 重新创建时复用
        mLunchFragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_LUNCH);
        if (mLunchFragment == null) {
            mLunchFragment = new LunchFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content, mLunchFragment, FRAGMENT_TAG_LUNCH).commitNowAllowingStateLoss();
        }

        // 重新创建时复用
        mMineFragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_MINE);
        if (mMineFragment == null) {
            mMineFragment = new MineFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content, mMineFragment, FRAGMENT_TAG_MINE).commitNowAllowingStateLoss();
        }

        mStoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStoreFragment();
            }
        });

        mMineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMineFragment();
            }
        });

        // 默认展示第一个
        showStoreFragment();
        // The permission request and the policy dialog both start in onCreate, after the first
        // fragment is already visible.
        requestPermission();

        if (!SharedPreferenceHelper.getBoolean("SP_KEY_ACCEPT_POLICY")) {
            showPolicyDialog();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An extra that is missing or empty, or that matches none of the three tags, leaves the
        // current fragment and title unchanged.
        String targetTag = intent.getStringExtra(BUNDLE_KEY_TARGET_FRAGMENT);
        if (TextUtils.isEmpty(targetTag)) {
            return;
        }
        if (TextUtils.equals(targetTag, FRAGMENT_TAG_STORE)) {
            showStoreFragment();
            return;
        }
        if (TextUtils.equals(targetTag, FRAGMENT_TAG_LUNCH)) {
            showLunchFragment();
            return;
        }
        if (TextUtils.equals(targetTag, FRAGMENT_TAG_MINE)) {
            showMineFragment();
        }
    }

    /**
     * Ties the request below to the matching branch in onRequestPermissionsResult.
     */
    private static final int REQ_CODE_PERMISSION = 1001;
    private static final String[] mPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA
    };

    /**
     * Checks each permission in array order and returns those not granted; an empty list means
     * everything is already granted and no request is made.
     */
    private List<String> getUnauthedPermission() {
        List<String> unauthed = new ArrayList<>();
        for (String permission : mPermissions) {
            int result = ActivityCompat.checkSelfPermission(this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                unauthed.add(permission);
            }
        }
        return unauthed;
    }

    private void requestPermission() {
        // Android6以下无需动态申请权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        List<String> unauthed = getUnauthedPermission();
        if (unauthed.isEmpty()) {
            return;
        }
        // 弹出权限弹窗
        ActivityCompat.requestPermissions(this, unauthed.toArray(new String[unauthed.size()]), REQ_CODE_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denied entry sets reject. An empty grantResults array, which Android returns
        // when the request is interrupted, shows no tip.
        if (requestCode == REQ_CODE_PERMISSION) {
            boolean reject = false;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    reject = true;
                }
            }
            if (reject) {
                showPermissionTipDialog();
            }
        }
    }

    /**
     * Confirm calls requestPermission again, which asks only for the permissions still missing; a
     * further denial brings this dialog back through onRequestPermissionsResult.
     * setCancelable(false) and the cleared mDismissOnWildClick flag keep it open until the button
     * is pressed.
     */
    private void showPermissionTipDialog() {
        DialogUtil.NormalDialog normalDialog = DialogUtil.buildNormalDialog(this, null, "只有所需的权限被赋予，程序才能正常使用", "知道了",
                null, new DialogUtil.NormalDialogConfirmButtonListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        requestPermission();
                        dialog.dismiss();
                    }
                }, null);
        normalDialog.setCancelable(false);
        normalDialog.mDismissOnWildClick = false;
        normalDialog.show();
    }

    /**
     * Clears the selected state of both buttons and hides all three fragments, so each show method
     * then selects and reveals exactly one. The lunch fragment has no button, so showLunchFragment
     * leaves both unselected.
     */
    private void resetFragmentBtns() {
        mStoreImage.setSelected(false);
        mStoreLabel.setSelected(false);

        mMineImage.setSelected(false);
        mMineLabel.setSelected(false);
        getSupportFragmentManager().beginTransaction().hide(mStoreFragment).commitNowAllowingStateLoss();
        getSupportFragmentManager().beginTransaction().hide(mLunchFragment).commitNowAllowingStateLoss();
        getSupportFragmentManager().beginTransaction().hide(mMineFragment).commitNowAllowingStateLoss();
    }

    private void showStoreFragment() {
        resetFragmentBtns();
        mTitleView.setText(R.string.home_fragment_store_title);
        mStoreImage.setSelected(true);
        mStoreLabel.setSelected(true);
        getSupportFragmentManager().beginTransaction().show(mStoreFragment).commitNowAllowingStateLoss();
    }

    private void showLunchFragment() {
        resetFragmentBtns();
        mTitleView.setText(R.string.home_fragment_lunch_title);
        getSupportFragmentManager().beginTransaction().show(mLunchFragment).commitNowAllowingStateLoss();
        // 未选择"不再提醒"时展示午餐提示
        if (!SharedPreferenceHelper.getBoolean("SP_KEY_SEEN_LUNCH_FRAGMENT")) {
            showLunchFragmentTipDialog();
        }
    }

    /**
     * The 不再提醒 action dismisses and stores SP_KEY_SEEN_LUNCH_FRAGMENT, which showLunchFragment
     * checks; 知道了 only dismisses, so the tip returns on the next switch to lunch.
     */
    private void showLunchFragmentTipDialog() {
        DialogUtil.NormalDialog normalDialog = DialogUtil.buildNormalDialog(this,
                "重要提示", "购买后请于今日内到店消费，过期作废！", "知道了", null,
                new DialogUtil.NormalDialogConfirmButtonListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                }, null, "不再提醒", new DialogUtil.TopRightClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        SharedPreferenceHelper.putBoolean("SP_KEY_SEEN_LUNCH_FRAGMENT", true);
                    }
                });
        // The title and content are overwritten right after show() with HTML-formatted versions of
        // the same text, so what the user sees is the styled text set below.
        normalDialog.show();
        // 设置标题内容颜色
        normalDialog.mTitleView.setText(Html.fromHtml("<big>重要提示</big>"));
        normalDialog.mContentView.setText(Html.fromHtml("购买后请于<font color='#f33432'><big>今日内到店消费</big></font>，过期作废！"));
    }

    private void showMineFragment() {
        resetFragmentBtns();
        mTitleView.setText(R.string.home_fragment_lunch_mine);
        mMineImage.setSelected(true);
        mMineLabel.setSelected(true);
        getSupportFragmentManager().beginTransaction().show(mMineFragment).commitNowAllowingStateLoss();
    }

    /**
     * Agree stores SP_KEY_ACCEPT_POLICY and dismisses; disagree opens shwoPolicyTipDialog and then
     * dismisses. Because the dialog cannot be cancelled, it closes only through one of these two
     * buttons. The empty content passed here is replaced after show() by the span text below.
     */
    public void showPolicyDialog() {
        DialogUtil.NormalDialogBtnFill normalDialog = new DialogUtil.NormalDialogBtnFill(this, "飞达骑士用户隐私政策",
                ""
                , "同意并继续", "不同意",
                new DialogUtil.NormalDialogConfirmButtonListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        SharedPreferenceHelper.putBoolean("SP_KEY_ACCEPT_POLICY", true);
                        dialog.dismiss();
                    }
                }, new DialogUtil.NormalDialogCancelButtonListener() {
            @Override
            public void onClick(Dialog dialog) {
                shwoPolicyTipDialog();
                dialog.dismiss();
            }
        }, null, null);
        normalDialog.setCancelable(false);
        normalDialog.show();
        normalDialog.mTitleView.setText(Html.fromHtml("<b>飞达骑士用户隐私政策</b>"));
        // The clickable ranges below are fixed character offsets into this string, start inclusive
        // and end exclusive; any edit before or inside the two bracketed titles means both ranges
        // must be recounted.
        SpannableString spannableString = new SpannableString("您在使用飞达骑士产品或服务前，请认真阅读并充分理解相关用户条款、平台规则及隐私政策，当您点击同意相关条款，并开始使用产品或服务，即表示您已经理解并同意该条款，该条款将构成对您具有法律约束力的文件。\n" +
                "\n" +
                "用户隐私政策主要包括以下内容：个人信息及设备权限（手机号、姓名、订单信息、位置、设备信息）的收集、使用与调用。\n" +
                "\n" +
                "您可阅读《服务协议》和《隐私政策》了解详情.如果您同意，请点击 \"同意\"开始接受我们的服务");
        // 《服务协议》
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.go(HomeActivity.this, "https://app.rider.example/home/index-dakAgreement");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_f38032));
                ds.setUnderlineText(false);
            }
        }, 161, 167, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // 《隐私政策》
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.go(HomeActivity.this, "https://app.rider.example/home/index-dakAgreement");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_f38032));
                ds.setUnderlineText(false);
            }
        }, 168, 174, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        normalDialog.mContentView.setText(spannableString);
        // Replaces the default highlight that TextView draws behind a tapped link with the
        // color_00000000 resource.
        normalDialog.mContentView.setHighlightColor(ResourcesCompat.getColor(getResources(), R.color.color_00000000, null));
        // LinkMovementMethod routes taps to the ClickableSpans; without it the links are drawn but
        // do nothing.
        normalDialog.mContentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shown after the user declines; its only button reopens showPolicyDialog, so the two dialogs
     * alternate until the user agrees.
     */
    public void shwoPolicyTipDialog() {
        DialogUtil.NormalDialogBtnFill normalDialog = new DialogUtil.NormalDialogBtnFill(this, "提示",
                ""
                , "返回并查看", null,
                new DialogUtil.NormalDialogConfirmButtonListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        showPolicyDialog();
                        dialog.dismiss();
                    }
                }, null, null, null);
        normalDialog.setCancelable(false);
        normalDialog.show();
        // The confirm button gets its own background resource because this dialog is built with no
        // cancel button.
        normalDialog.mConfirmBtn.setBackgroundResource(R.drawable.rect_f38032_radius_4_leftdown_rightdown);
        normalDialog.mTitleView.setText(Html.fromHtml("<b>提示</b>"));
        // Offsets count UTF-16 chars: the fourteen characters 根据相关法律要求，您须在接受 put 《 at index 14, so
        // 14-20 covers the six characters 《服务协议》, and 21-27 skips the 和 at 20 to cover 《隐私政策》.
        SpannableString spannableString = new SpannableString("根据相关法律要求，您须在接受《服务协议》和《隐私政策》的全部内容后方可使用本服务，请您返回仔细阅读。如果您同意并继续使用本服务即代表您同意本服务的服务与隐私条款，我们会尽全力保护您的个人信息安全。");
        // 14-20《服务协议》
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.go(HomeActivity.this, "https://app.rider.example/home/index-dakAgreement");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_f38032));
                ds.setUnderlineText(false);
            }
        }, 14, 20, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // 21-27 《隐私政策》
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.go(HomeActivity.this, "https://app.rider.example/home/index-dakAgreement");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_f38032));
                ds.setUnderlineText(false);
            }
        }, 21, 27, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        normalDialog.mContentView.setText(spannableString);
        normalDialog.mContentView.setHighlightColor(ResourcesCompat.getColor(getResources(), R.color.color_00000000, null));
        normalDialog.mContentView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
