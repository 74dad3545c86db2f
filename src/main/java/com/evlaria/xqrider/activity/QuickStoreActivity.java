/*
 * Shows a courier's quick-store screen for one in-order, and lets the courier chain further
 * deposits into the same cabinet device. Loading the order by id stores `mOrderDetail`, fires the
 * request that marks it complete, and shows its cabinet number with a prompt to phone the
 * customer. "Continue store" fetches the device by `mDid` and opens `ChooseBoxDialog`, where the
 * courier picks a box size and an order count. Creating an order there replaces `mOrderId` and
 * reloads the detail, which completes the new order in turn. The activity and the inner dialog
 * share `mOrderId`, `mDeviceDetail` and the two selection-view arrays, so the device must be
 * fetched before the dialog is shown.
 */
package com.evlaria.xqrider.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlaria.xqrider.Constant;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.RetrofitCallbackImp;
import com.evlaria.xqrider.api.XqApiCallback;
import com.evlaria.xqrider.api.resp.ApiRespWrapper;
import com.evlaria.xqrider.api.resp.CompleteOrderResp;
import com.evlaria.xqrider.api.resp.CreateInOrderResp;
import com.evlaria.xqrider.api.resp.DeviceDetail;
import com.evlaria.xqrider.api.resp.InOrderDetailResp;
import com.evlaria.xqrider.api.resp.OrderDetail;
import com.evlaria.xqrider.api.resp.ReopenResp;
import com.evlaria.xqrider.util.SharedPreferenceHelper;
import com.evlaria.xqrider.util.StringUtil;
import com.evlaria.xqrider.util.SystemUtil;
import com.evlaria.xqrider.util.ToastUtil;
import com.evlaria.xqrider.util.UserInfoManager;
import com.evlaria.xqrider.util.ViewUtil;
import com.evlaria.xqrider.view.BaseFullScreenDialog;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 快速存放 页面
 */
public class QuickStoreActivity extends BaseActivity {

    /**
     * Extra keys read back in `onCreate`; `go` must use the same keys or the ids arrive as null.
     */
    private static final String BUNDLE_KEY_ORDER_ID = "BUNDLE_KEY_ORDER_ID";
    private static final String BUNDLE_KEY_DEVICE_ID = "BUNDLE_KEY_DEVICE_ID";

    private View mContinueStoreBtn;
    private View mCompleteBtn;
    private View mCopyBtn;
    private View mReopenBtn;
    private View mServerPhone;

    private TextView mNotifyCustomerTipView;
    private TextView mCabView;

    /**
     * Written only by `fetchDeviceDetail` just before the dialog is created; the dialog's
     * `onCreate` and `openBox` read it from here.
     */
    private DeviceDetail.Info mDeviceDetail;
    /**
     * Starts as the launch extra and is overwritten with the id of each order created from the
     * dialog, so reopen, copy and complete always act on the most recent order.
     */
    private String mOrderId;
    private String mDid;
    /**
     * Stays null until the first successful detail load; the copy button reads its address, cab
     * and passwd fields.
     */
    private OrderDetail mOrderDetail;

    /**
     * Indexed by order count: the dialog fills these from index 1 upward, so `selectBox(type, n)`
     * can highlight `mSmallOrderSelectViews[n]` directly; slot 0 is never filled.
     */
    private View[] mSmallOrderSelectViews = new View[5];
    private View[] mBigOrderSelectViews = new View[5];


    /**
     * Launches the screen with the order to show and the device it was stored in; both are needed,
     * one for loading the order and one for "continue store".
     */
    public static void go(Activity activity, String orderId, String did) {
        Intent intent = new Intent(activity, QuickStoreActivity.class);
        intent.putExtra(BUNDLE_KEY_ORDER_ID, orderId);
        intent.putExtra(BUNDLE_KEY_DEVICE_ID, did);
        activity.startActivity(intent);
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_quick_store;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.quick_store_title);

        mOrderId = getIntent().getStringExtra(BUNDLE_KEY_ORDER_ID);
        mDid = getIntent().getStringExtra(BUNDLE_KEY_DEVICE_ID);

        mContinueStoreBtn = findViewById(R.id.continue_store);
        mCompleteBtn = findViewById(R.id.complete);
        mCopyBtn = findViewById(R.id.copy);
        mReopenBtn = findViewById(R.id.reopen);
        mNotifyCustomerTipView = findViewById(R.id.notify_customer_tip);
        mCabView = findViewById(R.id.cab);

        mServerPhone = findViewById(R.id.server_phone);

        mServerPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The service number is read from shared preferences at click time, so a value
                // saved after the screen opened is still used.
                String servicePhone = SharedPreferenceHelper.getString("SP_KEY_SERVICE_PHONE");
                SystemUtil.callPhone(QuickStoreActivity.this, servicePhone);
            }
        });

        // Each press refetches the device so the dialog shows current remaining-box counts rather
        // than those from an earlier press.
        mContinueStoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                fetchDeviceDetail(mDid);
            }
        });

        // Only closes the screen; the order itself was already marked complete when its detail
        // loaded.
        mCompleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuickStoreActivity.this.finish();
            }
        });

        mCopyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the message from the loaded order's address, cabinet number and password,
                // then puts it on the clipboard.
                SystemUtil.copyToClipBoard(StringUtil.buildStorationMsg(mOrderDetail.address, mOrderDetail.cab, mOrderDetail.passwd));
                ToastUtil.actionSuccess("已复制存餐信息");
            }
        });

        mReopenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reopen();
            }
        });

        // The first load drives the loading/success/error states of the base activity;
        // `onErrorRetry` repeats it.
        fetchOrderDetail();
    }

    /**
     * Asks the server to open the current order's box again; a loading indicator covers the
     * request and is hidden on both response and failure, while only a response produces a toast.
     */
    private void reopen() {
        Map<String, String> param = new HashMap<>(1);
        param.put("id", mOrderId);
        showLoading();
        ApiHelper.getInstance().getService().reopen(param).enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<ReopenResp>>() {
            @Override
            public void onResponse(Call<ApiRespWrapper<ReopenResp>> call, Response<ApiRespWrapper<ReopenResp>> response) {
                hideLoading();
                // A delivered response can still be a refusal; the server's own message is shown
                // in that case.
                if (response.body().code == Constant.ApiCode.SUCCESS) {
                    ToastUtil.actionSuccess("开箱成功");
                } else {
                    ToastUtil.showRawToast(response.body().msg);
                }
            }

            @Override
            public void onFailure(Call<ApiRespWrapper<ReopenResp>> call, Throwable t) {
                hideLoading();
            }
        }));
    }


    /**
     * Marks the current order complete. A refusal shows the server's message and a failure a fixed
     * toast. It runs after every successful detail load.
     */
    private void complete() {

        Map<String, String> param = new HashMap<>(1);
        param.put("id", mOrderId);

        ApiHelper.getInstance().getService().completeOrder(param).enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<CompleteOrderResp>>() {
            @Override
            public void onResponse(Call<ApiRespWrapper<CompleteOrderResp>> call, Response<ApiRespWrapper<CompleteOrderResp>> response) {
                int code = response.body().code;
                if (code != Constant.ApiCode.SUCCESS) {
                    ToastUtil.showRawToast(response.body().msg);
                }
            }

            @Override
            public void onFailure(Call<ApiRespWrapper<CompleteOrderResp>> call, Throwable t) {
                ToastUtil.showRawToast("完成订单失败");
            }
        }));

    }


    /**
     * Puts the cabinet number in the big label and embeds it in an HTML tip, so that with cab "12"
     * the tip's "12" is rendered in orange by `Html.fromHtml`.
     */
    private void refreshView() {
        mCabView.setText(mOrderDetail.cab);
        String tip = "立即电话告知用户，外卖存放在<font color='#F38032'>" + mOrderDetail.cab + "</font>号箱";
        mNotifyCustomerTipView.setText(Html.fromHtml(tip));
    }

    /**
     * Retry from the error state repeats the whole detail load, including the completion request
     * on success.
     */
    @Override
    protected void onErrorRetry() {
        fetchOrderDetail();
    }

    /**
     * On a success code, stores the device info and opens the box-choice dialog; any other code
     * leaves the screen unchanged, and this callback overrides only `onResponse`.
     */
    private void fetchDeviceDetail(String did) {

        Map<String, String> param = new HashMap<>(1);
        param.put("did", did);

        ApiHelper.getInstance().getService().deviceDetail(param).enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<DeviceDetail>>() {
            @Override
            public void onResponse(Call<ApiRespWrapper<DeviceDetail>> call, Response<ApiRespWrapper<DeviceDetail>> response) {
                if (response.body().code == Constant.ApiCode.SUCCESS) {
                    mDeviceDetail = response.body().result.info;
                    new ChooseBoxDialog(QuickStoreActivity.this).show();
                }
            }
        }));

    }

    /**
     * Switches to the loading state, then either stores the detail, completes the order and shows
     * it, or switches to the error state on a refusal or network failure.
     */
    private void fetchOrderDetail() {

        Map<String, String> param = new HashMap<>();
        param.put("id", mOrderId);
        gotoLoading();
        ApiHelper.getInstance().getService().inOrderDetail(param).enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<InOrderDetailResp>>() {
            @Override
            public void onResponse(Call<ApiRespWrapper<InOrderDetailResp>> call, Response<ApiRespWrapper<InOrderDetailResp>> response) {
                if (response.body().code == Constant.ApiCode.SUCCESS) {
                    mOrderDetail = response.body().result.info;
                    // Fired without waiting: the view shows the order whether or not completion
                    // later succeeds, and a completion refusal only surfaces as a toast.
                    complete(); //完成子订单
                    QuickStoreActivity.this.gotoSuccess();
                    refreshView();
                } else {
                    QuickStoreActivity.this.gotoError();
                }
            }

            @Override
            public void onFailure(Call<ApiRespWrapper<InOrderDetailResp>> call, Throwable t) {
                QuickStoreActivity.this.gotoError();
            }
        }));

    }

    /**
     * Full-screen picker for box size and order count on the fetched device; it reads availability
     * and prices from the outer `mDeviceDetail`, and on "open" creates a new in-order and hands
     * its id back to the activity.
     */
    private class ChooseBoxDialog extends BaseFullScreenDialog {

        private RelativeLayout mSmallBox;
        private RelativeLayout mBigBox;
        private LinearLayout mSmallBoxOrderWrapper;
        private LinearLayout mBigBoxOrderWrapper;


        private TextView mSmallBoxRemain;
        private TextView mSmallBoxPriceEnable;
        private TextView mSmallBoxPriceDisable;
        private TextView mBigBoxRemain;
        private TextView mBigBoxPriceEnable;
        private TextView mBigBoxPriceDisable;
        private Button mOpenBtn;
        //0 选中小柜
        //1 选中大柜
        private int mSelectedBoxType = Constant.BoxSize.INVALID;
        /**
         * Sent to the server as "base" when opening; set together with the box type by
         * `selectBox`.
         */
        private int mSelectedOrderCount = 0;


        public ChooseBoxDialog(Context context) {
            super(context);
        }

        @Override
        protected int contentLayout() {
            return R.layout.dialog_choose_box;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mSmallBox = findViewById(R.id.small_box);
            mBigBox = findViewById(R.id.big_box);
            mSmallBoxOrderWrapper = findViewById(R.id.sbox_order_wrapper);
            mBigBoxOrderWrapper = findViewById(R.id.bbox_order_wrapper);
            mSmallBoxRemain = findViewById(R.id.small_box_remain);
            mSmallBoxPriceEnable = findViewById(R.id.small_box_price_enable);
            mSmallBoxPriceDisable = findViewById(R.id.small_box_price_disable);
            // The struck-through field holds the original cost when a discount is shown next to
            // it.
            mSmallBoxPriceDisable.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //添加中划线

            mBigBoxRemain = findViewById(R.id.big_box_remain);
            mBigBoxPriceEnable = findViewById(R.id.big_box_price_enable);
            mBigBoxPriceDisable = findViewById(R.id.big_box_price_disable);
            mBigBoxPriceDisable.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //添加中划线

            mOpenBtn = findViewById(R.id.open_box_btn);

            mOpenBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Without a chosen size no request is made; this happens when neither size had
                    // a free box at open time.
                    if (mSelectedBoxType == Constant.BoxSize.INVALID) {
                        ToastUtil.showRawToast(QuickStoreActivity.this, "未选择箱型");
                        return;
                    }

                    openBox();
                }
            });

            // Tapping the box area selects it with count 1, but only when switching sizes, so
            // tapping the already-chosen size keeps its current count.
            mSmallBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mSelectedBoxType != Constant.BoxSize.SMALL) {
                        selectBox(Constant.BoxSize.SMALL, 1);
                    }
                }
            });

            // Only `TextView` children are numbered, so other children in the wrapper do not shift
            // the counts: a wrapper holding a divider and two `TextView`s gives them counts 1 and
            // 2.
            int count = 0;
            for (int i = 0; i < mSmallBoxOrderWrapper.getChildCount(); i++) {
                View child = mSmallBoxOrderWrapper.getChildAt(i);
                if (child instanceof TextView) {
                    count++;
                    mSmallOrderSelectViews[count] = child;
                    child.setOnClickListener(new BoxSelectListener(Constant.BoxSize.SMALL, count));
                }
            }

            mBigBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mSelectedBoxType != Constant.BoxSize.BIG) {
                        selectBox(Constant.BoxSize.BIG, 1);
                    }
                }
            });

            count = 0;
            for (int i = 0; i < mBigBoxOrderWrapper.getChildCount(); i++) {
                View child = mBigBoxOrderWrapper.getChildAt(i);
                if (child instanceof TextView) {
                    count++;
                    mBigOrderSelectViews[count] = child;
                    child.setOnClickListener(new BoxSelectListener(Constant.BoxSize.BIG, count));
                }
            }

            // A size is selectable only if the device reports it and it has at least one empty
            // box; otherwise the box area and every count option under it are disabled.
            DeviceDetail.Info.Box smallBox = getTargetBox(mDeviceDetail, Constant.BoxSize.SMALL);
            boolean smallBoxAvaiable = smallBox != null && smallBox.empty > 0;
            mSmallBox.setEnabled(smallBoxAvaiable);
            ViewUtil.makeAllChildViewEnable(mSmallBoxOrderWrapper, smallBoxAvaiable);

            // Remaining count and prices are filled whenever the size is reported, even with zero
            // empty boxes, so a full size still shows its price.
            if (smallBox != null) {
                String price = "";
                String disablePrice = "";
                mSmallBoxRemain.setText(String.format(getString(R.string.box_remain), smallBox.empty));
                // With no discount, the cost is the only price and the struck-through text is
                // blank; with a discount, e.g. discount 300 and cost 500, the discount becomes the
                // shown price and the cost is struck out.
                if (smallBox.discount == Constant.DISCOUNT_VALUE_NOT_SET) {
                    price = String.format(getString(R.string.box_unit_price), StringUtil.getFen2YuanDisplay(smallBox.cost));
                } else {
                    price = String.format(getString(R.string.box_unit_price), StringUtil.getFen2YuanDisplay(smallBox.discount));
                    disablePrice = String.format(getString(R.string.box_unit_price), StringUtil.getFen2YuanDisplay(smallBox.cost));
                }
                mSmallBoxPriceEnable.setText(price);
                mSmallBoxPriceDisable.setText(disablePrice);
            }

            // Same availability and pricing rules as the small size, applied to the big one.
            DeviceDetail.Info.Box bigBox = getTargetBox(mDeviceDetail, Constant.BoxSize.BIG);
            boolean bigBoxAvaiable = bigBox != null && bigBox.empty > 0;
            mBigBox.setEnabled(bigBoxAvaiable);
            ViewUtil.makeAllChildViewEnable(mBigBoxOrderWrapper, bigBoxAvaiable);

            if (bigBox != null) {
                String price = "";
                String disablePrice = "";
                mBigBoxRemain.setText(String.format(getString(R.string.box_remain), bigBox.empty));
                if (bigBox.discount == Constant.DISCOUNT_VALUE_NOT_SET) {
                    price = String.format(getString(R.string.box_unit_price), StringUtil.getFen2YuanDisplay(bigBox.cost));
                } else {
                    price = String.format(getString(R.string.box_unit_price), StringUtil.getFen2YuanDisplay(bigBox.discount));
                    disablePrice = String.format(getString(R.string.box_unit_price), StringUtil.getFen2YuanDisplay(bigBox.cost));
                }
                mBigBoxPriceEnable.setText(price);
                mBigBoxPriceDisable.setText(disablePrice);

            }

            // Preselects count 1 of the small size when it is free, otherwise of the big size;
            // when neither is free the type stays invalid and the open button refuses.
            if (smallBoxAvaiable) {
                selectBox(Constant.BoxSize.SMALL, 1);
            } else if (bigBoxAvaiable) {
                selectBox(Constant.BoxSize.BIG, 1);
            }
        }

        /**
         * Returns the first box entry whose size matches, or null when the device info, its box
         * list, or a matching entry is missing.
         */
        private DeviceDetail.Info.Box getTargetBox(DeviceDetail.Info info, int size) {

            if (info == null || info.box == null) {
                return null;
            }
            for (DeviceDetail.Info.Box box : info.box) {
                if (box.size == size) {
                    return box;
                }
            }
            return null;
        }

        /**
         * `dispatchSetSelected` clears the count options inside each wrapper as well, so no
         * highlight from an earlier choice remains.
         */
        private void clearBoxSelected() {
            mSmallBox.setSelected(false);
            mBigBox.setSelected(false);
            mSmallBoxOrderWrapper.dispatchSetSelected(false);
            mBigBoxOrderWrapper.dispatchSetSelected(false);
        }

        /**
         * Captures a fixed size and count per count option when the dialog is created, so a click
         * replays exactly that pair through `selectBox`.
         */
        public class BoxSelectListener implements View.OnClickListener {

            public int mBoxType;
            public int mOrderCount;

            public BoxSelectListener(int boxType, int orderCount) {
                mBoxType = boxType;
                mOrderCount = orderCount;
            }

            @Override
            public void onClick(View view) {
                selectBox(mBoxType, mOrderCount);
            }

        }

        /**
         * Clearing first keeps exactly one size and one count highlighted; the count indexes the
         * selection arrays, so it must match a filled slot.
         */
        private void selectBox(int boxType, int count) {
            clearBoxSelected();
            mSelectedBoxType = boxType;
            mSelectedOrderCount = count;

            if (boxType == Constant.BoxSize.SMALL) {
                mSmallBox.setSelected(true);
                mSmallOrderSelectViews[count].setSelected(true);
            } else if (boxType == Constant.BoxSize.BIG) {
                mBigBox.setSelected(true);
                mBigOrderSelectViews[count].setSelected(true);
            }
        }

        private void openBox() {

            // The dialog closes before the request is sent, so a refusal is reported by a toast on
            // the activity rather than in the dialog.
            dismiss();
            Map<String, String> param = new HashMap<>();
            param.put("did", mDeviceDetail.did);
            // Exactly one box of the chosen size is requested: small gives `s_num=1` and
            // `l_num=0`, big the reverse.
            if (mSelectedBoxType == Constant.BoxSize.SMALL) {
                param.put("s_num", "1");
                param.put("l_num", "0");
            } else if (mSelectedBoxType == Constant.BoxSize.BIG) {
                param.put("s_num", "0");
                param.put("l_num", "1");
            }

            param.put("base", "" + mSelectedOrderCount);


            UserInfoManager.UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
            // The password is sent only when the user has encryption enabled and a non-empty
            // encrypted password; otherwise the field is left out.
            if (userInfo.enableEncrypt && !TextUtils.isEmpty(userInfo.encryptPassword)) {
                param.put("passwd", "" + userInfo.encryptPassword);
            }

            ApiHelper.getInstance().getService().createInOrder(param).enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<CreateInOrderResp>>() {
                @Override
                public void onResponse(Call<ApiRespWrapper<CreateInOrderResp>> call, Response<ApiRespWrapper<CreateInOrderResp>> response) {
                    if (response.body().code == Constant.ApiCode.SUCCESS) {
                        // The new id replaces the shown order, and reloading its detail also marks
                        // it complete and refreshes the cabinet tip.
                        mOrderId = response.body().result.id;
                        fetchOrderDetail();
                    } else {
                        ToastUtil.showRawToast(QuickStoreActivity.this, response.body().msg);
                    }
                }
            }));


        }

    }


}
