/*
 * Lists tutorial steps in a two-column grid, fetched when the view is first built. Tapping an item
 * marks it read through XqHelper. It then shows the item's image, or for a video item requires a
 * logged-in user with a bound phone before starting playback for a result. When playback returns
 * RESULT_OK with the item, it is handed to RookieQuetionHelper.askQuestion. Items are numbered
 * from 1 in fetch order, and each cell shows that number as its step label.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.evlaria.xqrider.api.resp.TutorialFaqListItem;
import com.evlaria.xqrider.api.resp.TutorialResp;
import com.evlaria.xqrider.util.DialogUtil;
import com.evlaria.xqrider.util.RookieQuetionHelper;
import com.evlaria.xqrider.util.SystemUtil;
import com.evlaria.xqrider.util.UserInfoManager;
import com.evlaria.xqrider.util.XqHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class NewbieFragment extends Fragment{

    /**
     * Request code that ties onActivityResult back to the VideoPlayActivity started from an item
     * tap.
     */
    private static final int REQ_CODE_VIDEO_PLAY = 1001;

    private View mContentView;
    private NewbieCourseAdapter mAdapter;
    private RecyclerView mRv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across onCreateView calls, so inflation, adapter setup and the
        // fetch happen only the first time; later calls return the same view.
        if (null == mContentView) {
            mContentView = inflater.inflate(R.layout.fragment_newbie, container, false);
            mRv = mContentView.findViewById(R.id.rv);
            mAdapter = new NewbieCourseAdapter();
            mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                    // position indexes the adapter's current data, which fetchData replaces on
                    // success.
                    TutorialFaqListItem tutorialFaqListItem = mAdapter.getData().get(position);

                    XqHelper.readFaq(tutorialFaqListItem.id);

                    if (tutorialFaqListItem.is_video) {

                        UserInfoManager.UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
                        // Login is judged here by a null user info rather than by isLogined.
                        if (userInfo == null) {
                            SystemUtil.jumpTo(getActivity(), LoginActivity.class);
                        } else {
                            //未绑定手机
                            if (TextUtils.isEmpty(userInfo.userInfoResp.phone)) {
                                // A logged-in user with no phone gets the bind-phone dialog
                                // instead of the video.
                                DialogUtil.showVideoNeedBindPhoneDialog(getActivity());
                            } else {
                                // Started from the fragment so the result is delivered to this
                                // fragment's onActivityResult.
                                VideoPlayActivity.go(NewbieFragment.this, tutorialFaqListItem, REQ_CODE_VIDEO_PLAY);
                            }
                        }

                    } else {
                        PicDisplayActivity.go(getActivity(), tutorialFaqListItem.img);
                    }

                }
            });
            mRv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            mRv.setAdapter(mAdapter);

            fetchData();
        }
        return mContentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_VIDEO_PLAY) {
            if (resultCode == Activity.RESULT_OK) {
                // The item is read back from the BUNDLE_KEY_FAQ_ITEM extra that playback returns.
                TutorialFaqListItem tutorialFaqListItem = (TutorialFaqListItem) data.getSerializableExtra("BUNDLE_KEY_FAQ_ITEM");
                RookieQuetionHelper.askQuestion(getActivity(), tutorialFaqListItem);
            }
        }
    }

    /**
     * Loads the tutorial list. On a success code each item's tutorialIndex is set to its position
     * plus one, so a three-item list gets 1, 2 and 3, and the list then replaces the adapter data.
     * A null list skips numbering and is passed to setNewData as is.
     */
    private void fetchData() {
        ApiHelper
                .getInstance()
                .getService()
                .tutorial()
                .enqueue(new XqApiCallback<>(new RetrofitCallbackImp<ApiRespWrapper<TutorialResp>>() {
                    @Override
                    public void onResponse(Call<ApiRespWrapper<TutorialResp>> call, Response<ApiRespWrapper<TutorialResp>> response) {
                        if (response.body().code == Constant.ApiCode.SUCCESS) {
                            List<TutorialFaqListItem> list = response.body().result.list;

                            if (list != null) {
                                for (int i=0; i<list.size(); i++) {
                                    TutorialFaqListItem tutorialFaqListItem = list.get(i);
                                    tutorialFaqListItem.tutorialIndex = i+1;
                                }
                            }

                            mAdapter.setNewData(list);
                        }
                    }
                }));
    }


    /**
     * Binds each cell's image, with a default picture while loading and on error. It labels the
     * cell with 步骤 followed by tutorialIndex, so the first item reads 步骤1.
     */
    public class NewbieCourseAdapter extends BaseQuickAdapter<TutorialFaqListItem, BaseViewHolder> {

        public NewbieCourseAdapter() {
            super(R.layout.item_newbie_course);
        }

        @Override
        protected void convert(BaseViewHolder helper, TutorialFaqListItem item) {
            ImageView img = helper.getView(R.id.img);
            Glide.with(NewbieFragment.this)
                    .load(item.img)
                    .apply(new RequestOptions().placeholder(R.drawable.default_img_1).error(R.drawable.default_img_1))
                    .into(img);

            helper.setText(R.id.description, "步骤" + item.tutorialIndex);

        }
    }
}
