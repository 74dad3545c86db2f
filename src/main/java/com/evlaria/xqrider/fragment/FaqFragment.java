/*
 * Shows a list of FAQ entries fetched once from the server and routes taps to a picture viewer or
 * a video player. onCreateView builds the view and starts the request only on its first call,
 * caching the view in mContentView so later calls return it without a second request. Each tap
 * first records the entry as read. Video entries then require a logged-in user with a bound phone
 * number before the player is launched for a result. When the player comes back with RESULT_OK,
 * onActivityResult takes the entry from the result intent and hands it on to ask the user a
 * question. The inner adapter binds each entry's image and title into the item layout.
 */
package com.evlaria.xqrider.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evlaria.xqrider.Constant;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.activity.LoginActivity;
import com.evlaria.xqrider.activity.PicDisplayActivity;
import com.evlaria.xqrider.activity.VideoPlayActivity;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.RetrofitCallbackImp;
import com.evlaria.xqrider.api.XqApiCallback;
import com.evlaria.xqrider.api.resp.ApiRespWrapper;
import com.evlaria.xqrider.api.resp.FaqResp;
import com.evlaria.xqrider.api.resp.TutorialFaqListItem;
import com.evlaria.xqrider.util.DialogUtil;
import com.evlaria.xqrider.util.RookieQuetionHelper;
import com.evlaria.xqrider.util.SystemUtil;
import com.evlaria.xqrider.util.UserInfoManager;
import com.evlaria.xqrider.util.XqHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class FaqFragment extends Fragment {

    /**
     * Inflated once and handed back on every later onCreateView call.
     */
    private View mContentView;
    private FaqAdapter mAdapter;

    /**
     * Links the player launch to the matching branch in onActivityResult.
     */
    private static final int REQ_CODE_VIDEO_PLAY = 1001;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates, builds the adapter and fetches, so returning to this
        // fragment does not rebuild the list or request it again.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_faq, container, false);
            RecyclerView recyclerView = mContentView.findViewById(R.id.rv);
            mAdapter = new FaqAdapter();
            mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The tapped position indexes the adapter data directly, since this adapter
                    // adds no header views.
                    TutorialFaqListItem faqListItem = mAdapter.getData().get(position);
                    // Marked as read before any branch, so a tap that ends on the login screen or
                    // the bind-phone dialog still counts.
                    XqHelper.readFaq(faqListItem.id);
                    if (faqListItem.is_video) {
                        UserInfoManager.UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
                        // A null user opens login. A null or empty phone opens the bind-phone
                        // dialog. Only a user with a phone reaches the player.
                        if (userInfo == null) {
                            SystemUtil.jumpTo(getActivity(), LoginActivity.class);
                        } else if (TextUtils.isEmpty(userInfo.userInfoResp.phone)) {
                            DialogUtil.showVideoNeedBindPhoneDialog(getActivity());
                        } else {
                            // Started with a request code so the player's result is delivered to
                            // this fragment's onActivityResult.
                            VideoPlayActivity.go(FaqFragment.this, faqListItem, REQ_CODE_VIDEO_PLAY);
                        }
                    } else {
                        PicDisplayActivity.go(FaqFragment.this.getActivity(), faqListItem.img);
                    }
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(mAdapter);
            // Runs after the adapter exists, because the response writes straight into mAdapter.
            fetchData();
        }
        return mContentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Expects the player to return an intent holding the entry under BUNDLE_KEY_FAQ_ITEM
        // whenever it sets RESULT_OK, since data is read without a null check.
        if (requestCode == REQ_CODE_VIDEO_PLAY && resultCode == Activity.RESULT_OK) {
            // 视频播放返回之后，提问
            TutorialFaqListItem faqListItem = (TutorialFaqListItem) data.getSerializableExtra("BUNDLE_KEY_FAQ_ITEM");
            RookieQuetionHelper.askQuestion(getActivity(), faqListItem);
        }
    }

    /**
     * Requests the FAQ list asynchronously. Only a SUCCESS code changes the list; other codes
     * leave it as it was, because only onResponse is overridden here.
     */
    private void fetchData() {
        ApiHelper.getInstance()
                .getService()
                .faq()
                .enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<FaqResp>>() {
                    @Override
                    public void onResponse(Call<ApiRespWrapper<FaqResp>> call, Response<ApiRespWrapper<FaqResp>> response) {
                        if (response.body().code == Constant.ApiCode.SUCCESS) {
                            FaqResp faqResp = response.body().result;
                            List<TutorialFaqListItem> list = faqResp.list;
                            // Replaces the adapter's whole data set rather than appending.
                            mAdapter.setNewData(list);
                        }
                    }
                }));
    }

    public class FaqAdapter extends BaseQuickAdapter<TutorialFaqListItem, BaseViewHolder> {

        public FaqAdapter() {
            super(R.layout.item_faq);
        }

        @Override
        protected void convert(BaseViewHolder helper, TutorialFaqListItem item) {
            ImageView imgView = helper.getView(R.id.img);
            // Bound to the fragment, so Glide ties the load to its lifecycle. The same drawable
            // shows while loading and when the load fails.
            Glide.with(FaqFragment.this)
                    .load(item.img)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.default_img_1)
                            .error(R.drawable.default_img_1))
                    .into(imgView);
            helper.setText(R.id.description, item.title);
        }
    }
}
