/*
 * Builds the home screen for storing orders in a locker device: it finds the current device, shows
 * its small and big compartments with free counts and prices, and lets the user pick a compartment
 * and a count and open it. Each time the screen is shown, refreshData starts a chain of requests.
 * It reads the user, then the balance, then the order history, and it gets the device either from
 * a recent manual choice or from a location lookup followed by a nearest-device request, then the
 * device detail and the banner. Each response stores its result in a field and calls refreshView,
 * which redraws everything from those fields. Any response order gives the same final screen.
 * refreshView also sets the selection state (mSelectedBoxType, mSelectedOrderCount) that openBox
 * later sends to the server. Password encryption settings live in UserInfoManager's user object
 * and are edited in place through the checkbox, the modify button and InputPasswordDialog.
 */
package com.evlaria.xqrider.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evlaria.xqrider.Constant;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.activity.BaseActivity;
import com.evlaria.xqrider.activity.BindMobileActivity;
import com.evlaria.xqrider.activity.ChooseDeviceActivity;
import com.evlaria.xqrider.activity.InvestActivity;
import com.evlaria.xqrider.activity.LoginActivity;
import com.evlaria.xqrider.activity.QuickStoreActivity;
import com.evlaria.xqrider.activity.TutorialActivity;
import com.evlaria.xqrider.activity.WebViewActivity;
import com.evlaria.xqrider.adapter.LunchHistoryStationAdapter;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.RetrofitCallbackImp;
import com.evlaria.xqrider.api.XqApiCallback;
import com.evlaria.xqrider.api.resp.ApiRespWrapper;
import com.evlaria.xqrider.api.resp.BannerResp;
import com.evlaria.xqrider.api.resp.CheckDistanceResp;
import com.evlaria.xqrider.api.resp.CheckMoneyResp;
import com.evlaria.xqrider.api.resp.CheckTutorialResp;
import com.evlaria.xqrider.api.resp.CreateInOrderResp;
import com.evlaria.xqrider.api.resp.DeviceDetail;
import com.evlaria.xqrider.api.resp.DeviceInfo;
import com.evlaria.xqrider.api.resp.GetEleUrlResp;
import com.evlaria.xqrider.api.resp.HomeOrderListResp;
import com.evlaria.xqrider.api.resp.NearDeviceResp;
import com.evlaria.xqrider.api.resp.UserInfoResp;
import com.evlaria.xqrider.bean.EventLunchFragmentDeviceLocationInfo;
import com.evlaria.xqrider.bean.EventUserInfoUpdate;
import com.evlaria.xqrider.util.BannerImageLoaderFragmentStoration;
import com.evlaria.xqrider.util.DialogUtil;
import com.evlaria.xqrider.util.LocationManager;
import com.evlaria.xqrider.util.SharedPreferenceHelper;
import com.evlaria.xqrider.util.StringUtil;
import com.evlaria.xqrider.util.SystemUtil;
import com.evlaria.xqrider.util.ToastUtil;
import com.evlaria.xqrider.util.UserInfoManager;
import com.evlaria.xqrider.util.ViewUtil;
import com.evlaria.xqrider.view.BaseFullScreenDialog;
import com.evlaria.xqrider.view.FnIdentifyDialog;
import com.evlaria.xqrider.view.LoadingDialog;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class StoreFragment extends Fragment {
    /**
     * Request code for ChooseDeviceActivity, matched in onActivityResult.
     */
    private static final int REQ_CODE_CHOOSE_DEVICE = 1001;
    /**
     * 60 * 1000 = 60000 ms: a device picked by hand is reused only for one minute, after which
     * refreshData goes back to locating the nearest device.
     */
    private static final int SELECTED_DEVICE_VALID_INTEVAL = 60 * 1000;

    /**
     * Static and public, so other code can read the device this screen last settled on; it is set
     * both from a hand-picked device and from the nearest-device lookup.
     */
    public static DeviceInfo sCurDevice;

    private View mContentView;
    private View mCurStationContainer;
    private LinearLayout mStorationHistoryContainer;
    private RecyclerView mRecyclerView;
    private LunchHistoryStationAdapter mAdapter;
    private Banner mBanner;

    // 设备信息
    private ImageView mDeviceAvater;
    private TextView mDeviceAddress;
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
    private View mRefreshLocationBtn;
    private View mBindUnbindContainer;
    private View mBindHeaderContainer;
    private View mUnbindHeaderContainer;
    private View mPasswordRow;
    private View mPasswordLabel;
    private CheckBox mEncryptCheckBox;
    private EditText mPasswordInput;
    private TextView mModifyPassWordBtn;
    private View mBalanceContainer;
    private TextView mBalanceTextView;
    private View mFnBtn;
    private View mOpenBoxBtn;
    private View mBoxOperationArea;
    /**
     * Starts at 0, which equals ModifyPasswordBtnState.MODIFY, so the first tap on the modify
     * button makes the input editable.
     */
    private int mModifyPasswordBtnState;
    private ImageView mTutorialTip;
    private LinearLayout mTutorialContainer;
    private ImageView mServerPhoneView;

    // 当前选择的设备信息
    private DeviceInfo mSelectedDevice;
    /**
     * Wall-clock time of the manual pick, compared against SELECTED_DEVICE_VALID_INTEVAL in
     * valideSelectedDevice.
     */
    private long mSelectedDeviceTime;
    /**
     * Null until the first device detail response arrives; refreshView hides the compartment area
     * while it is null, and openBox, fetchBanner, fetchEleUrl and checkDistance read its did
     * without checking.
     */
    private DeviceDetail.Info mDeviceDetail;
    /**
     * INVALID until selectBox runs; the open button refuses to act while it stays INVALID.
     */
    private int mSelectedBoxType = Constant.BoxSize.INVALID;
    /**
     * The chosen count, from 1 up to the number of count options; openBox sends it as "base".
     */
    private int mSelectedOrderCount = 0;
    /**
     * Indexed by count, so slot 0 stays empty and slots 1 to 4 hold the option views; a wrapper
     * with more than four TextView children would overflow these arrays in onCreateView.
     */
    private View[] mSmallOrderSelectViews = new View[5];
    private View[] mBigOrderSelectViews = new View[5];
    /**
     * Kept in the same order as the banner images built by getBannerUrl, so a click position
     * indexes straight into this list.
     */
    private List<BannerResp.ListItem> mBannerData;

    // 首页历史列表
    private List<HomeOrderListResp.DeviceListItem> mOrderList;

    // 当前位置
    private double mLat;
    /**
     * Both coordinates stay 0.0 until the first location success, and that is what gets sent to
     * the chooser or the server before then.
     */
    private double mLnt;
    private LoadingDialog mLocationLoadingDialog;
    private TextView mRiderNumView;

    /**
     * Example: picked at t, a check at t + 30 s returns true; at t + 60 s the elapsed time equals
     * the interval and the >= test makes it false, as does a null device.
     */
    private boolean valideSelectedDevice() {
        long curTime = System.currentTimeMillis();
        if (mSelectedDevice == null || curTime - mSelectedDeviceTime >= SELECTED_DEVICE_VALID_INTEVAL) {
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the chooser counts; the pick is timestamped so that
        // refreshData, run from onResume right after this, uses it instead of relocating.
        if (requestCode == REQ_CODE_CHOOSE_DEVICE && resultCode == Activity.RESULT_OK) {
            mSelectedDevice = (DeviceInfo) data.getSerializableExtra("BUNDLE_KEY_SELECTED_DEVICE");
            mSelectedDeviceTime = System.currentTimeMillis();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up once here; every field below stays bound to this inflated layout for
        // the rest of the view's life.
        mContentView = inflater.inflate(R.layout.fragment_store, container, false);

        mRiderNumView = mContentView.findViewById(R.id.rider_num);
        mCurStationContainer = mContentView.findViewById(R.id.cur_station_wrapper);
        mStorationHistoryContainer = mContentView.findViewById(R.id.storation_history_container);
        mRecyclerView = mContentView.findViewById(R.id.lunch_store_history);
        mDeviceAvater = mContentView.findViewById(R.id.cur_station_avater);
        mDeviceAddress = mContentView.findViewById(R.id.cur_station_address);
        mSmallBox = mContentView.findViewById(R.id.small_box);
        mBigBox = mContentView.findViewById(R.id.big_box);
        mSmallBoxOrderWrapper = mContentView.findViewById(R.id.sbox_order_wrapper);
        mBigBoxOrderWrapper = mContentView.findViewById(R.id.bbox_order_wrapper);
        mSmallBoxRemain = mContentView.findViewById(R.id.small_box_remain);
        mSmallBoxPriceEnable = mContentView.findViewById(R.id.small_box_price_enable);
        mSmallBoxPriceDisable = mContentView.findViewById(R.id.small_box_price_disable);
        // The disabled price view shows the original cost when a discount exists, so it is drawn
        // struck through; the same holds for the big box price below.
        mSmallBoxPriceDisable.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mBigBoxRemain = mContentView.findViewById(R.id.big_box_remain);
        mBigBoxPriceEnable = mContentView.findViewById(R.id.big_box_price_enable);
        mBigBoxPriceDisable = mContentView.findViewById(R.id.big_box_price_disable);
        mBigBoxPriceDisable.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mBindUnbindContainer = mContentView.findViewById(R.id.bind_unbind_container);
        mBindHeaderContainer = mContentView.findViewById(R.id.binded_container);
        mUnbindHeaderContainer = mContentView.findViewById(R.id.unbinded_container);
        mEncryptCheckBox = mContentView.findViewById(R.id.encrypt_btn);
        mPasswordRow = mContentView.findViewById(R.id.password_row);
        mPasswordLabel = mContentView.findViewById(R.id.my_password_label);
        mPasswordInput = mContentView.findViewById(R.id.password_input);
        mModifyPassWordBtn = mContentView.findViewById(R.id.modify_password_btn);
        mBalanceContainer = mContentView.findViewById(R.id.balance_container);
        mBalanceTextView = mContentView.findViewById(R.id.balance_tv);
        mFnBtn = mContentView.findViewById(R.id.btn_fn);
        mOpenBoxBtn = mContentView.findViewById(R.id.open_box_btn);
        mRefreshLocationBtn = mContentView.findViewById(R.id.refresh_location_btn);
        mBoxOperationArea = mContentView.findViewById(R.id.box_operation_area);
        mTutorialTip = mContentView.findViewById(R.id.tutorial_img);
        mTutorialContainer = mContentView.findViewById(R.id.tutorial_tip_container);
        mServerPhoneView = mContentView.findViewById(R.id.server_phone);

        // Passes the current coordinates to the chooser so it can list nearby devices; the result
        // comes back through onActivityResult.
        mCurStationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChooseDeviceActivity.class);
                intent.putExtra("BUNDLE_KEY_LNG", mLnt);
                intent.putExtra("BUNDLE_KEY_LAT", mLat);
                startActivityForResult(intent, REQ_CODE_CHOOSE_DEVICE);
            }
        });

        // An explicit refresh shows the loading dialog, unlike the silent lookup started from
        // refreshData.
        mRefreshLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLocation(true);
            }
        });


        // The adapter receives the host activity cast to BaseActivity, so this fragment must be
        // hosted by a BaseActivity subclass.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new LunchHistoryStationAdapter((BaseActivity) getActivity());
        mRecyclerView.setAdapter(mAdapter);

        // Checking with no stored password opens InputPasswordDialog. If that dialog is closed
        // without confirming, the box is unchecked again. Unchecking hides the password row and
        // turns encryption off for a stored user, keeping the password for the next check.
        mEncryptCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPasswordRow.setVisibility(View.VISIBLE);
                    String pwd = UserInfoManager.getInstance().getUserInfo().encryptPassword;
                    if (TextUtils.isEmpty(pwd)) {
                        new InputPasswordDialog(getActivity()).show();
                    } else {
                        mPasswordInput.setText(pwd);
                    }
                } else {
                    mPasswordRow.setVisibility(View.GONE);
                    UserInfoManager.UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
                    if (userInfo != null && userInfo.enableEncrypt) {
                        userInfo.enableEncrypt = false;
                        UserInfoManager.getInstance().updateUserInfo(userInfo);
                    }
                }
            }
        });

        // Two-state toggle: in MODIFY a tap unlocks the input and turns the button into a confirm
        // button; in CONFIRM a tap saves a non-empty password and locks the input again.
        mModifyPassWordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mModifyPasswordBtnState == ModifyPasswordBtnState.MODIFY) {
                    mModifyPasswordBtnState = ModifyPasswordBtnState.CONFIRM;
                    mPasswordInput.setEnabled(true);
                    mPasswordLabel.setVisibility(View.GONE);
                    mModifyPassWordBtn.setText("确认");
                    mModifyPassWordBtn.setBackgroundResource(R.drawable.orange_btn_bg);
                    mModifyPassWordBtn.setTextColor(getResources().getColor(R.color.color_ffffff));
                } else if (mModifyPasswordBtnState == ModifyPasswordBtnState.CONFIRM) {
                    // An empty entry leaves the state at CONFIRM with the input still editable, so
                    // the user can type again.
                    String password = mPasswordInput.getText().toString();
                    if (TextUtils.isEmpty(password)) {
                        ToastUtil.showRawToast(getActivity(), getString(R.string.password_empty_hint));
                        return;
                    }
                    mModifyPasswordBtnState = ModifyPasswordBtnState.MODIFY;
                    mPasswordLabel.setVisibility(View.VISIBLE);
                    mPasswordInput.setEnabled(false);
                    mModifyPassWordBtn.setText("修改");
                    mModifyPassWordBtn.setBackgroundResource(R.drawable.white_btn_bg);
                    mModifyPassWordBtn.setTextColor(getResources().getColor(R.color.color_f38032));

                    // Saving here both turns encryption on and replaces the stored password, then
                    // persists the user through updateUserInfo.
                    UserInfoManager.UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
                    userInfo.enableEncrypt = true;
                    userInfo.encryptPassword = password;
                    UserInfoManager.getInstance().updateUserInfo(userInfo);
                }
            }
        });

        mBanner = mContentView.findViewById(R.id.banner);
        // The banner starts with an empty image list, or with the list from an earlier view of
        // this fragment, and refreshView replaces it whenever banner data changes.
        mBanner.setImageLoader(new BannerImageLoaderFragmentStoration());
        mBanner.setImages(getBannerUrl());
        // Pages advance every 5000 ms.
        mBanner.setDelayTime(5000);
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // H5 items open href in the web view; inner-page items open a screen only when
                // href matches one of the two exact strings below, and any other type or href does
                // nothing.
                BannerResp.ListItem item = mBannerData.get(position);
                if (item.type == Constant.Banner.Type.H5) {
                    WebViewActivity.go(getActivity(), item.href);
                } else if (item.type == Constant.Banner.Type.INNER_PAGE) {
                    if (TextUtils.equals(" xiangqupay", item.href)) {
                        InvestActivity.go(getActivity());
                    } else if (TextUtils.equals(" xiangquvideo", item.href)) {
                        SystemUtil.jumpTo(getActivity(), TutorialActivity.class);
                    }
                }
            }
        });
        mBanner.start();

        // Tapping the box that is already selected is ignored so the chosen count is kept; tapping
        // the other box selects it with count 1.
        mSmallBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedBoxType == Constant.BoxSize.SMALL)
                    return;
                selectBox(Constant.BoxSize.SMALL, 1);
            }
        });

        // 份数从 1 开始，只计 TextView 子项
        int smallOrderCount = 0;
        // Only TextView children count as options, so spacers or other views in the wrapper are
        // skipped and numbering stays 1, 2, 3 in layout order.
        for (int i = 0; i < mSmallBoxOrderWrapper.getChildCount(); ++i) {
            View child = mSmallBoxOrderWrapper.getChildAt(i);
            if (child instanceof TextView) {
                smallOrderCount++;
                // Each option listener is created with its 1-based count, so tapping the third
                // TextView selects this box with count 3.
                mSmallOrderSelectViews[smallOrderCount] = child;
                child.setOnClickListener(new BoxSelectListener(Constant.BoxSize.SMALL, smallOrderCount));
            }
        }

        mBigBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedBoxType == Constant.BoxSize.BIG)
                    return;
                selectBox(Constant.BoxSize.BIG, 1);
            }
        });

        // Same numbering as the small box: counts start at 1 and only TextView children are taken.
        int bigOrderCount = 0;
        for (int i = 0; i < mBigBoxOrderWrapper.getChildCount(); ++i) {
            View child = mBigBoxOrderWrapper.getChildAt(i);
            if (child instanceof TextView) {
                bigOrderCount++;
                mBigOrderSelectViews[bigOrderCount] = child;
                child.setOnClickListener(new BoxSelectListener(Constant.BoxSize.BIG, bigOrderCount));
            }
        }

        // Requires login and a bound phone before asking the server for the external page URL.
        mFnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkLogin())
                    return;
                if (!checkBindPhone())
                    return;
                fetchEleUrl();
            }
        });

        // Gate order is login, then bound phone, then a chosen box; only after all three pass does
        // openBox send the order request.
        mOpenBoxBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkLogin()) {
                    return;
                }
                if (!checkBindPhone())
                    return;
                if (mSelectedBoxType == Constant.BoxSize.INVALID) {
                    ToastUtil.showRawToast(getActivity(), "未选择箱型");
                    return;
                }
                openBox();
            }
        });

        // Records the current time before opening the tutorial; updateTutorialTip later sends this
        // time to the server to pick the icon.
        mTutorialContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferenceHelper.putLong("SP_KEY_TUTORIAL_TIME", System.currentTimeMillis());
                SystemUtil.jumpTo(getActivity(), TutorialActivity.class);
            }
        });

        // The number comes from shared preferences under SP_KEY_SERVICE_PHONE and is passed on as
        // stored.
        mServerPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = SharedPreferenceHelper.getString("SP_KEY_SERVICE_PHONE");
                SystemUtil.callPhone(getActivity(), phone);
            }
        });

        // refreshView first paints from fields that may still hold data from an earlier view of
        // this fragment, then refreshData starts the requests that repaint it.
        refreshView();
        refreshData();

        return mContentView;
    }

    /**
     * Sends a logged-out user to the login screen and returns false so the caller stops.
     */
    private boolean checkLogin() {
        if (!UserInfoManager.getInstance().isLogined()) {
            SystemUtil.jumpTo(getActivity(), LoginActivity.class);
            return false;
        }
        return true;
    }

    /**
     * Blocks only when user info exists and its phone is empty; with no user info it returns true
     * and lets the caller go on.
     */
    private boolean checkBindPhone() {
        if (UserInfoManager.getInstance().getUserInfo() != null &&
                TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().userInfoResp.phone)) {
            DialogUtil.showNormalDialog(getActivity(),  " 温馨提示", "当前账户未绑定手机号，无法使用此功能，请绑定手机号。", "去绑定手机号", null,
                    new DialogUtil.NormalDialogConfirmButtonListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            SystemUtil.jumpTo(getActivity(), BindMobileActivity.class);
                            dialog.dismiss();
                        }
                    }, null);
            return false;
        }
        return true;
    }

    /**
     * Sends the current coordinates and device id to the server, which decides whether the user is
     * too far from the device.
     */
    private void checkDistance() {
        Map<String, String> params = new HashMap<>();
        params.put("lat", "" + mLat);
        params.put("lng", "" + mLnt);
        params.put("did", mDeviceDetail.did);
        ApiHelper.getInstance().getService().checkDistance(params)
                .enqueue(new XqApiCallback<ApiRespWrapper<CheckDistanceResp>>(
                        new RetrofitCallbackImp<ApiRespWrapper<CheckDistanceResp>>() {
                            @Override
                            public void onResponse(Call<ApiRespWrapper<CheckDistanceResp>> call, Response<ApiRespWrapper<CheckDistanceResp>> response) {
                                // Only a toofar value of exactly 1 counts as too far; any other
                                // value opens the box at once.
                                if (response.body().code == Constant.ApiCode.SUCCESS) {
                                    CheckDistanceResp checkDistanceResp = response.body().result;
                                    if (checkDistanceResp.toofar == 1) {
                                        // 距离过远
                                        showTooFarDialog(checkDistanceResp);

                                    } else {
                                        // 距离正常
                                        openBox();
                                    }
                                } else {
                                    ToastUtil.showRawToast(getActivity(), response.body().msg);
                                }
                            }
                        }));
    }

    /**
     * Confirming opens the box anyway; the other button refreshes the location with the loading
     * dialog instead.
     */
    private void showTooFarDialog(CheckDistanceResp checkDistanceResp) {
        DialogUtil.showNormalDialog(getActivity(), "提示", checkDistanceResp.msg, "确认打开",
                "刷新位置", new DialogUtil.NormalDialogConfirmButtonListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        openBox();
                    }
                }, new DialogUtil.NormalDialogCancelButtonListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        refreshLocation(true);
                    }
                });
    }

    /**
     * Builds the order request from the current selection: one compartment of the chosen size plus
     * the chosen count, and a password when encryption is on.
     */
    private void openBox() {
        Map<String, String> params = new HashMap<>();
        params.put("did", mDeviceDetail.did);
        // Example: BIG with count 3 sends s_num 0, l_num 1, base 3; SMALL with count 1 sends s_num
        // 1, l_num 0, base 1.
        if (mSelectedBoxType == Constant.BoxSize.SMALL) {
            params.put("s_num", "1");
            params.put("l_num", "0");
        } else if (mSelectedBoxType == Constant.BoxSize.BIG) {
            params.put("s_num", "0");
            params.put("l_num", "1");
        }
        params.put("base", "" + mSelectedOrderCount);

        // The password goes out only when encryption is enabled and a non-empty password is
        // stored; otherwise the passwd key is absent.
        UserInfoManager.UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        if (userInfo.enableEncrypt && !TextUtils.isEmpty(userInfo.encryptPassword)) {
            params.put("passwd", "" + userInfo.encryptPassword);
        }

        // On success the new order id and the device id are handed to QuickStoreActivity; a server
        // error only shows its message.
        ApiHelper.getInstance().getService().createInOrder(params)
                .enqueue(new XqApiCallback<ApiRespWrapper<CreateInOrderResp>>(
                        new RetrofitCallbackImp<ApiRespWrapper<CreateInOrderResp>>() {
                            @Override
                            public void onResponse(Call<ApiRespWrapper<CreateInOrderResp>> call, Response<ApiRespWrapper<CreateInOrderResp>> response) {
                                if (response.body().code == Constant.ApiCode.SUCCESS) {
                                    QuickStoreActivity.go(getActivity(), response.body().result.id, mDeviceDetail.did);
                                } else {
                                    ToastUtil.showRawToast(getActivity(), response.body().msg);
                                }
                            }
                        }));
    }

    /**
     * Runs on view creation and on every return to the screen; the user-info, order-list and
     * device branches run in parallel, and each response repaints the screen on its own.
     */
    private void refreshData() {
        fetchUserInfo();
        fetchOrderList();
        // A hand-picked device younger than one minute skips location entirely and goes straight
        // to its detail; otherwise a silent location lookup leads to the nearest device.
        if (!valideSelectedDevice()) {
            refreshLocation(false);
        } else {
            // Publishes the choice in sCurDevice and tells listeners which device and coordinates
            // are in use.
            sCurDevice = mSelectedDevice;
            fetchDeviceDetail(mSelectedDevice.did);
            sendLunchFragmentDeviceLocationEvent(mSelectedDevice.did);
        }
    }

    /**
     * A stored time of 0 shows the "_r" icon without a request; any other time is sent to the
     * server, whose flag picks between the two icons.
     */
    private void updateTutorialTip() {
        long tutorialTime = SharedPreferenceHelper.getLong("SP_KEY_TUTORIAL_TIME");
        if (tutorialTime == 0) {
            mTutorialTip.setImageResource(R.drawable.home_ic_tutorial_r);
        } else {
            Map<String, String> param = new HashMap<>(1);
            param.put("time", "" + tutorialTime);
            // A failed or non-success response leaves the icon unchanged.
            ApiHelper.getInstance().getService().checkTutorial(param)
                    .enqueue(new XqApiCallback<ApiRespWrapper<CheckTutorialResp>>(
                            new RetrofitCallbackImp<ApiRespWrapper<CheckTutorialResp>>() {
                                @Override
                                public void onResponse(Call<ApiRespWrapper<CheckTutorialResp>> call, Response<ApiRespWrapper<CheckTutorialResp>> response) {
                                    if (response.body().code == Constant.ApiCode.SUCCESS) {
                                        if (response.body().result.flag) {
                                            mTutorialTip.setImageResource(R.drawable.home_ic_tutorial_r);
                                        } else {
                                            mTutorialTip.setImageResource(R.drawable.home_ic_tutorial);
                                        }
                                    }
                                }
                            }));
        }
    }

    /**
     * Dismisses any earlier loading dialog first so repeated refreshes do not stack dialogs; a new
     * one is created only when showDialog is true.
     */
    private void refreshLocation(boolean showDialog) {
        if (mLocationLoadingDialog != null) {
            mLocationLoadingDialog.dismiss();
        }
        if (showDialog) {
            mLocationLoadingDialog = new LoadingDialog(getActivity(), "正在定位...");
            mLocationLoadingDialog.show();
        }

        // Success stores the coordinates and moves on to the nearest-device request; failure shows
        // a toast; some provider and status updates open the location settings prompt.
        LocationManager.getInstance().fetchLocation(new LocationManager.FetchLocationListener() {
            @Override
            public void onSuccess(double latitude, double lontitude) {
                if (mLocationLoadingDialog != null) {
                    mLocationLoadingDialog.dismiss();
                }

                // Stored before fetchNearDevice so that later requests such as checkDistance,
                // fetchEleUrl and the device event reuse these coordinates.
                mLat = latitude;
                mLnt = lontitude;

                fetchNearDevice(mLat, mLnt);
            }

            @Override
            public void onFail(int errorCode, String failMessage) {
                ToastUtil.showRawToast("地址信息获取失败");
                if (mLocationLoadingDialog != null) {
                    mLocationLoadingDialog.dismiss();
                }
            }

            @Override
            public void onStatusUpdate(String provider, int Status, String message) {
                // Only these exact provider names and status values trigger the settings dialog;
                // every other update is ignored.
                if (("cell".equals(provider) && 2 == Status)
                        || ("wifi".equals(provider) && (2 == Status || 5 == Status))
                        || ("GPS".equals(provider) && 0 == Status)) {
                    showLocationSettingDialog();
                }
            }
        });
    }

    /**
     * Posts the device id with the current coordinates on the default EventBus so that subscribers
     * elsewhere follow the same device.
     */
    private void sendLunchFragmentDeviceLocationEvent(String deviceId) {
        EventLunchFragmentDeviceLocationInfo info = new EventLunchFragmentDeviceLocationInfo();
        info.lng = mLnt;
        info.lat = mLat;
        info.deviceId = deviceId;
        EventBus.getDefault().post(info);
    }

    /**
     * The single button opens the system settings and closes the dialog.
     */
    private void showLocationSettingDialog() {
        DialogUtil.showNormalDialog(getActivity(), "提示", "检测到您的定位服务异常，请检测相关设置。", "知道了", null,
                new DialogUtil.NormalDialogConfirmButtonListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        SystemUtil.goSetting(getActivity());
                        dialog.dismiss();
                    }
                }, null);
    }

    /**
     * Clears every highlight first, then marks the box and its count option, so at most one box
     * and one count appear selected; baseNum must be a filled slot, 1 to 4.
     */
    private void selectBox(int boxType, int baseNum) {
        clearBoxSelected();
        mSelectedBoxType = boxType;
        mSelectedOrderCount = baseNum;
        if (boxType == Constant.BoxSize.SMALL) {
            mSmallBox.setSelected(true);
            mSmallOrderSelectViews[baseNum].setSelected(true);
        } else if (boxType == Constant.BoxSize.BIG) {
            mBigBox.setSelected(true);
            mBigOrderSelectViews[baseNum].setSelected(true);
        }
    }

    /**
     * Resets only the view highlights; mSelectedBoxType and mSelectedOrderCount keep their values.
     */
    private void clearBoxSelected() {
        mSmallBox.setSelected(false);
        mBigBox.setSelected(false);
        // dispatchSetSelected(false) clears the selected state of every child in the wrapper in
        // one call.
        mSmallBoxOrderWrapper.dispatchSetSelected(false);
        mBigBoxOrderWrapper.dispatchSetSelected(false);
    }

    /**
     * Redraws the whole screen from the current fields and user state; it is called after each
     * network response, so it must give the same result whatever order the responses arrive in.
     */
    public void refreshView() {
        // 绑定/未绑定登陆容器
        if (UserInfoManager.getInstance().isLogined()) {
            mBindUnbindContainer.setVisibility(View.VISIBLE);
            // A logged-in user without a phone sees the unbound header, which leads to the login
            // screen.
            if (TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().userInfoResp.phone)) {
                // 未绑定
                mBindHeaderContainer.setVisibility(View.GONE);
                mUnbindHeaderContainer.setVisibility(View.VISIBLE);
                mUnbindHeaderContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SystemUtil.jumpTo(getActivity(), LoginActivity.class);
                    }
                });
            } else {
                // 绑定
                mBindHeaderContainer.setVisibility(View.VISIBLE);
                mUnbindHeaderContainer.setVisibility(View.GONE);

                UserInfoManager.UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
                if (userInfo != null) {
                    // setChecked fires the checkbox listener only when the state really changes,
                    // so turning it on from here with no stored password would open
                    // InputPasswordDialog.
                    mEncryptCheckBox.setChecked(userInfo.enableEncrypt);
                    mRiderNumView.setText(userInfo.userInfoResp.dak_code);

                    if (userInfo.enableEncrypt) {
                        mPasswordRow.setVisibility(View.VISIBLE);
                        mPasswordInput.setText(userInfo.encryptPassword);
                    }
                }
            }
        } else {
            // 未登录
            mBindUnbindContainer.setVisibility(View.GONE);
        }

        // Avatar and name come from the loaded device detail; before the first detail arrives, the
        // previous values stay.
        if (mDeviceDetail != null) {
            Glide.with(this).load(mDeviceDetail.avatar).into(mDeviceAvater);
            mDeviceAddress.setText(mDeviceDetail.name);
            mDeviceAddress.requestLayout();
        }

        // Pushes the current banner image list every time, so banner data that arrives later shows
        // up on the next redraw.
        mBanner.update(getBannerUrl());

        // 格口信息
        if (mDeviceDetail != null) {
            // Highlights are cleared here and set again by the default selection at the end of
            // this block, because compartment availability may have changed.
            mBoxOperationArea.setVisibility(View.VISIBLE);
            clearBoxSelected();
            // 小格口
            DeviceDetail.Info.Box smallBox = getTargetBox(mDeviceDetail, Constant.BoxSize.SMALL);
            // A box is usable only if the device reports it and it has at least one empty
            // compartment; its count options follow the same enabled state.
            boolean enable = smallBox != null && smallBox.empty > 0;
            mSmallBox.setEnabled(enable);
            ViewUtil.makeAllChildViewEnable(mSmallBoxOrderWrapper, enable);
            if (smallBox != null) {
                mSmallBoxRemain.setText(String.format(getString(R.string.box_remain), smallBox.empty));
                String priceEnable, priceDisable = "";
                // Without a discount, the enabled price shows the cost and the struck-through one
                // is blank; with a discount, the discount is shown and the cost is struck through.
                // Amounts go through getFen2YuanDisplay.
                if (smallBox.discount == Constant.DISCOUNT_VALUE_NOT_SET) {
                    priceEnable = String.format(getString(R.string.box_unit_price), StringUtil.getFen2YuanDisplay(smallBox.cost));
                } else {
                    priceEnable = String.format(getString(R.string.box_unit_price), StringUtil.getFen2YuanDisplay(smallBox.discount));
                    priceDisable = String.format(getString(R.string.box_unit_price), StringUtil.getFen2YuanDisplay(smallBox.cost));
                }
                mSmallBoxPriceEnable.setText(priceEnable);
                mSmallBoxPriceDisable.setText(priceDisable);
            }

            // 大格口
            DeviceDetail.Info.Box bigBox = getTargetBox(mDeviceDetail, Constant.BoxSize.BIG);
            // Same rule for the big box: it is enabled only when reported with empty > 0.
            enable = bigBox != null && bigBox.empty > 0;
            mBigBox.setEnabled(enable);
            ViewUtil.makeAllChildViewEnable(mBigBoxOrderWrapper, enable);
            if (bigBox != null) {
                mBigBoxRemain.setText(String.format(getString(R.string.box_remain), bigBox.empty));
                String priceEnable, priceDisable = "";
                if (bigBox.discount == Constant.DISCOUNT_VALUE_NOT_SET) {
                    priceEnable = String.format(getString(R.string.box_unit_price), StringUtil.getFen2YuanDisplay(bigBox.cost));
                } else {
                    priceEnable = String.format(getString(R.string.box_unit_price), StringUtil.getFen2YuanDisplay(bigBox.discount));
                    priceDisable = String.format(getString(R.string.box_unit_price), StringUtil.getFen2YuanDisplay(bigBox.cost));
                }
                mBigBoxPriceEnable.setText(priceEnable);
                mBigBoxPriceDisable.setText(priceDisable);
            }

            // 默认选择: a box the user chose keeps its count while it is still usable.
            if (mSelectedBoxType == Constant.BoxSize.SMALL && mSmallBox.isEnabled() || mSelectedBoxType == Constant.BoxSize.BIG && mBigBox.isEnabled()) {
                // Example: the user chose BIG with count 3 and the big box still has free
                // compartments, so BIG 3 is kept; if the big box drops to 0 free, SMALL with count
                // 1 is chosen when the small box is usable.
                selectBox(mSelectedBoxType, mSelectedOrderCount);
            } else if (mSmallBox.isEnabled()) {
                selectBox(Constant.BoxSize.SMALL, 1);
            } else if (mBigBox.isEnabled()) {
                selectBox(Constant.BoxSize.BIG, 1);
            }
        } else {
            mBoxOperationArea.setVisibility(View.GONE);
        }

        // The button for the external page shows only when the device reports is_ele equal to 1.
        if (mDeviceDetail != null && mDeviceDetail.is_ele == 1) {
            mFnBtn.setVisibility(View.VISIBLE);
        } else {
            mFnBtn.setVisibility(View.GONE);
        }

        // Both run on every redraw, so the tutorial icon request goes out again each time a
        // response arrives.
        updateTutorialTip();
        refreshBalanceView();

        // 首页下单历史
        if (UserInfoManager.getInstance().isLogined()) {
            // History is shown only to logged-in users; the adapter gets mOrderList, which may
            // still be null before fetchOrderList answers.
            mStorationHistoryContainer.setVisibility(View.VISIBLE);
            mAdapter.setNewData(mOrderList);
        } else {
            mStorationHistoryContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shown only when logged in and money info has been loaded by checkMoney; otherwise the whole
     * balance area is hidden.
     */
    private void refreshBalanceView() {
        // 余额信息
        if (UserInfoManager.getInstance().isLogined() && UserInfoManager.getInstance().getUserInfo().moneyResp != null) {
            mBalanceContainer.setVisibility(View.VISIBLE);
            // A debt_lock of 1 replaces the balance with the arrears message; either way, tapping
            // the text opens the top-up screen.
            if (UserInfoManager.getInstance().getUserInfo().userInfoResp.debt_lock == 1) {
                mBalanceTextView.setText(Html.fromHtml("<font color='#f38032'>您已欠费，无法开箱</font> <font color='#999999'>去充值</font>"));
            } else {
                String balance = "可用余额 <font color='#f38032'>" + StringUtil.getFen2YuanDisplay(UserInfoManager.getInstance().getUserInfo().moneyResp.total) + "元</font> <font color='#f33432'>去充值 >> </font>";
                mBalanceTextView.setText(Html.fromHtml(balance));
            }

            // The listener is attached again on each redraw, replacing the previous one.
            mBalanceTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InvestActivity.go(getActivity());
                }
            });
        } else {
            mBalanceContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first box whose size matches, or null when info, its box list, or a matching
     * entry is missing.
     */
    private DeviceDetail.Info.Box getTargetBox(DeviceDetail.Info info, int size) {
        if (info == null || info.box == null) {
            return null;
        }
        for (DeviceDetail.Info.Box box : info.box) {
            if (box.size == size)
                return box;
        }
        return null;
    }

    /**
     * Returning to the screen reruns the full refresh chain.
     */
    @Override
    public void onResume() {
        super.onResume();
        onVisible();
    }

    /**
     * EventBus delivers this on the main thread, so refreshView can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventUserInfoUpdate event) {
        refreshView();
    }

    /**
     * Registration lives from onCreate to onDestroy, wider than the view's life.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
    }

    /**
     * Mirrors the registration in onCreate so the bus stops holding this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * When the fragment is shown again by a hide/show switch, where onResume may not run, the same
     * refresh is started.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            onVisible();
        }
    }

    /**
     * Shared entry for onResume and onHiddenChanged.
     */
    private void onVisible() {
        refreshData();
    }

    /**
     * Values for mModifyPasswordBtnState; MODIFY is also the default int value of that field.
     */
    private static class ModifyPasswordBtnState {
        public static final int MODIFY = 0;
        public static final int CONFIRM = 1;
    }

    /**
     * Stores the box size and the 1-based count of one option view, so a tap selects that box and
     * count together.
     */
    public class BoxSelectListener implements View.OnClickListener {
        public int mBoxType;
        public int mOrderCount;

        public BoxSelectListener(int boxType, int orderCount) {
            mBoxType = boxType;
            mOrderCount = orderCount;
        }

        @Override
        public void onClick(View v) {
            selectBox(mBoxType, mOrderCount);
        }
    }

    /**
     * Repeats the login and phone checks, then refuses users with debt_lock 1 before asking the
     * server for a URL.
     */
    private void fetchEleUrl() {
        if (!UserInfoManager.getInstance().isLogined()) {
            SystemUtil.jumpTo(getActivity(), LoginActivity.class);
            return;
        }
        if (UserInfoManager.getInstance().getUserInfo() != null &&
                TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().userInfoResp.phone)) {
            DialogUtil.showNormalDialog(getActivity(),  "提示", "您还未绑定手机号", "去绑定", null,
                    new DialogUtil.NormalDialogConfirmButtonListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            SystemUtil.jumpTo(getActivity(), BindMobileActivity.class);
                            dialog.dismiss();
                        }
                    }, null);
            return;
        }
        UserInfoManager.UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        // A debt_lock of 1 shows a top-up prompt instead of sending the request.
        if (userInfo != null && userInfo.userInfoResp.debt_lock == 1) {
            DialogUtil.showNormalDialog(getActivity(), "提示", "您的余额不足，无法使用外卖柜，请及时充值", "去充值", null,
                    new DialogUtil.NormalDialogConfirmButtonListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            InvestActivity.go(getActivity());
                            dialog.dismiss();
                        }
                    }, null);
            return;
        }

        // Sends the device id, the last coordinates and a fixed "from" value.
        Map<String, String> params = new HashMap<>(2);
        params.put("did", mDeviceDetail.did);
        params.put("lat", "" + mLat);
        params.put("lng", "" + mLnt);
        params.put("from", "xqapp");

        ApiHelper.getInstance().getService().getEleUrl(params)
                .enqueue(new XqApiCallback<ApiRespWrapper<GetEleUrlResp>>(
                        new RetrofitCallbackImp<ApiRespWrapper<GetEleUrlResp>>() {
                            @Override
                            public void onResponse(Call<ApiRespWrapper<GetEleUrlResp>> call, Response<ApiRespWrapper<GetEleUrlResp>> response) {
                                ApiRespWrapper<GetEleUrlResp> wrapper = response.body();
                                // On success, a non-empty URL opens in the web view; server code
                                // 1001 opens the identity dialog flow, a server value that has
                                // nothing to do with REQ_CODE_CHOOSE_DEVICE; any other code shows
                                // the server message.
                                if (wrapper.code == Constant.ApiCode.SUCCESS) {
                                    GetEleUrlResp getEleUrlResp = wrapper.result;
                                    if (!TextUtils.isEmpty(getEleUrlResp.url)) {
                                        WebViewActivity.go(getActivity(), getEleUrlResp.url);
                                    }
                                } else if (wrapper.code == 1001) {
                                    // 未匹配到蜂鸟身份
                                    new DialogUtil.NormalDialogVerticalBtn(getActivity(), "提示", "未匹配到蜂鸟身份，无法专享饿了么通道",
                                            "返回", "去验证手机号",
                                            new DialogUtil.NormalDialogConfirmButtonListener() {
                                                @Override
                                                public void onClick(Dialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            }, new DialogUtil.NormalDialogCancelButtonListener() {
                                        @Override
                                        public void onClick(Dialog dialog) {
                                            new FnIdentifyDialog(getActivity()).show();
                                            dialog.dismiss();
                                        }
                                    }, null, null).show();
                                } else {
                                    // Any other failure code only shows the server message.
                                    ToastUtil.showRawToast(wrapper.msg);
                                }
                            }
                        }));
    }

    /**
     * The server picks the device nearest to these coordinates.
     */
    private void fetchNearDevice(double lat, double lng) {
        Map<String, String> params = new HashMap<>(2);
        params.put("lat", "" + lat);
        params.put("lng", "" + lng);
        ApiHelper.getInstance().getService().nearDevice(params)
                .enqueue(new XqApiCallback<ApiRespWrapper<NearDeviceResp>>(
                        new RetrofitCallbackImp<ApiRespWrapper<NearDeviceResp>>() {
                            @Override
                            public void onResponse(Call<ApiRespWrapper<NearDeviceResp>> call, Response<ApiRespWrapper<NearDeviceResp>> response) {
                                ApiRespWrapper<NearDeviceResp> wrapper = response.body();
                                if (wrapper.code == Constant.ApiCode.SUCCESS) {
                                    // The nearest device becomes sCurDevice, then its detail is
                                    // fetched and the device event is posted, the same steps
                                    // refreshData takes for a hand-picked device.
                                    sCurDevice = wrapper.result.info;
                                    fetchDeviceDetail(wrapper.result.info.did);
                                    sendLunchFragmentDeviceLocationEvent(wrapper.result.info.did);
                                } else {
                                    ToastUtil.showRawToast(wrapper.msg);
                                }
                            }
                        }));
    }

    /**
     * On success, the detail is stored before refreshView and fetchBanner run, because both read
     * mDeviceDetail.
     */
    private void fetchDeviceDetail(String did) {
        Map<String, String> params = new HashMap<>(1);
        params.put("did", did);
        ApiHelper.getInstance().getService().deviceDetail(params)
                .enqueue(new XqApiCallback<ApiRespWrapper<DeviceDetail>>(
                        new RetrofitCallbackImp<ApiRespWrapper<DeviceDetail>>() {
                            @Override
                            public void onResponse(Call<ApiRespWrapper<DeviceDetail>> call, Response<ApiRespWrapper<DeviceDetail>> response) {
                                if (response.body().code == Constant.ApiCode.SUCCESS) {
                                    mDeviceDetail = response.body().result.info;
                                    refreshView();
                                    // fetchBanner must come after mDeviceDetail is set, since it
                                    // sends that device's did.
                                    fetchBanner();
                                }
                            }
                        }));
    }

    /**
     * Asks for the banners of the current device with src "0"; success replaces mBannerData and
     * redraws.
     */
    private void fetchBanner() {
        Map<String, String> params = new HashMap<>(2);
        params.put("did", mDeviceDetail.did);
        params.put("src", "0");
        ApiHelper.getInstance().getService().banner(params)
                .enqueue(new XqApiCallback<ApiRespWrapper<BannerResp>>(
                        new RetrofitCallbackImp<ApiRespWrapper<BannerResp>>() {
                            @Override
                            public void onResponse(Call<ApiRespWrapper<BannerResp>> call, Response<ApiRespWrapper<BannerResp>> response) {
                                if (response.body().code == Constant.ApiCode.SUCCESS) {
                                    // Replacing the list also changes what a banner click resolves
                                    // to, since clicks index this list.
                                    mBannerData = response.body().result.list;
                                    refreshView();
                                }
                            }
                        }));
    }

    /**
     * Skipped when logged out; on success the user info is saved and the balance request follows.
     */
    private void fetchUserInfo() {
        if (!UserInfoManager.getInstance().isLogined()) {
            return;
        }
        ApiHelper.getInstance().getService().userInfo()
                .enqueue(new XqApiCallback<ApiRespWrapper<UserInfoResp>>(
                        new RetrofitCallbackImp<ApiRespWrapper<UserInfoResp>>() {
                            @Override
                            public void onResponse(Call<ApiRespWrapper<UserInfoResp>> call, Response<ApiRespWrapper<UserInfoResp>> response) {
                                if (response.body().code == Constant.ApiCode.SUCCESS) {
                                    UserInfoResp resp = response.body().result;
                                    // The screen is not redrawn here; the redraw comes from
                                    // checkMoney's response or from an EventUserInfoUpdate event.
                                    UserInfoManager.getInstance().updateUserInfo(resp);
                                    checkMoney();
                                }
                            }
                        }));
    }

    /**
     * On success, stores the money info used by refreshBalanceView, then redraws.
     */
    private void checkMoney() {
        if (!UserInfoManager.getInstance().isLogined()) {
            return;
        }
        ApiHelper.getInstance().getService().checkMoney()
                .enqueue(new XqApiCallback<ApiRespWrapper<CheckMoneyResp>>(
                        new RetrofitCallbackImp<ApiRespWrapper<CheckMoneyResp>>() {
                            @Override
                            public void onResponse(Call<ApiRespWrapper<CheckMoneyResp>> call, Response<ApiRespWrapper<CheckMoneyResp>> response) {
                                if (response.body().code == Constant.ApiCode.SUCCESS) {
                                    UserInfoManager.getInstance().updateMoneyInfo(response.body().result);
                                    refreshView();
                                }
                            }
                        }));
    }

    /**
     * Skipped when logged out, so mOrderList keeps its last value; on success, refreshView hands
     * the list to the adapter.
     */
    private void fetchOrderList() {
        if (!UserInfoManager.getInstance().isLogined()) {
            return;
        }
        ApiHelper.getInstance().getService().homeOrderList()
                .enqueue(new XqApiCallback<ApiRespWrapper<HomeOrderListResp>>(
                        new RetrofitCallbackImp<ApiRespWrapper<HomeOrderListResp>>() {
                            @Override
                            public void onResponse(Call<ApiRespWrapper<HomeOrderListResp>> call, Response<ApiRespWrapper<HomeOrderListResp>> response) {
                                if (response.body().code == Constant.ApiCode.SUCCESS) {
                                    mOrderList = response.body().result.list;
                                    refreshView();
                                }
                            }
                        }));
    }

    /**
     * Maps banner items to their image URLs in the same order; it returns an empty list before any
     * banner data has loaded.
     */
    private List<String> getBannerUrl() {
        List<String> ret = new ArrayList<>();
        if (mBannerData == null) {
            return ret;
        }
        for (BannerResp.ListItem listItem : mBannerData) {
            ret.add(listItem.img);
        }
        return ret;
    }

    /**
     * Full-screen prompt for the first password, opened when encryption is checked with no stored
     * password; it either saves the password or unchecks the box.
     */
    class InputPasswordDialog extends BaseFullScreenDialog {

        private View mConfirmBtn;
        private View mCancelBtn;
        private EditText mInput;
        /**
         * Tells the dismiss listener whether the dialog closed through a valid confirm or some
         * other way.
         */
        private boolean mConfirmed;

        public InputPasswordDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            mInput = findViewById(R.id.password_input);
            mConfirmBtn = findViewById(R.id.confirm_btn);
            mCancelBtn = findViewById(R.id.cancel_btn);
            // Reset on create so a newly shown dialog starts out unconfirmed.
            mConfirmed = false;

            mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String password = mInput.getText().toString();
                    if (TextUtils.isEmpty(password)) {
                        ToastUtil.showRawToast(getActivity(), getString(R.string.password_empty_hint));
                        return;
                    }
                    // mConfirmed is set before dismiss() because dismissing fires the listener
                    // below; in the other order the listener would undo the password just saved.
                    firstSetPassword(password);
                    mConfirmed = true;
                    dismiss();
                }
            });

            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // Every close except a valid confirm, including cancel, back or an outside tap,
            // unchecks encryption.
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!mConfirmed) {
                        firstSetPasswordCancel();
                    }
                }
            });
        }

        /**
         * Supplies the layout that BaseFullScreenDialog shows, which holds the input and the two
         * buttons looked up in onCreate.
         */
        @Override
        protected int contentLayout() {
            return R.layout.dialog_input_password;
        }
    }
    /**
     * Turns encryption on, stores the password on the user object, saves it through
     * updateUserInfo, and copies it into the visible password field.
     */
    private void firstSetPassword(String password) {
        UserInfoManager.UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        userInfo.enableEncrypt = true;
        userInfo.encryptPassword = password;
        UserInfoManager.getInstance().updateUserInfo(userInfo);

        mPasswordInput.setText(password);
    }

    /**
     * Unchecking fires the checkbox listener's off branch, which hides the password row.
     */
    private void firstSetPasswordCancel() {
        mEncryptCheckBox.setChecked(false);
    }
}
