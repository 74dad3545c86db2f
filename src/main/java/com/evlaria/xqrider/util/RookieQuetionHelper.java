/*
 * Runs a one-question quiz for a tutorial FAQ item. askQuestion asks the server whether a quiz is
 * open for the item, and when the reply succeeds with quiz_status 1 it hands that reply to an
 * AskQuestionProcess. The process shows a chain of dialogs on the given activity, each opened from
 * the previous one's button, and every step reads the same stored reply. The award is requested
 * only when the reply's award_chance is set: either on a correct pick, or when the user confirms
 * the correct-answer dialog after a wrong pick.
 */
package com.evlaria.xqrider.util;

import android.app.Activity;
import android.view.View;

import com.evlaria.xqrider.Constant;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.RetrofitCallbackImp;
import com.evlaria.xqrider.api.XqApiCallback;
import com.evlaria.xqrider.api.resp.ApiRespWrapper;
import com.evlaria.xqrider.api.resp.RespEmptyResult;
import com.evlaria.xqrider.api.resp.TutorialCheckAwardResp;
import com.evlaria.xqrider.api.resp.TutorialFaqListItem;
import com.evlaria.xqrider.view.RookieQuestionDialog;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class RookieQuetionHelper {

    public static void askQuestion(Activity activity, TutorialFaqListItem item) {
        Map<String, String> params = new HashMap<>();
        // The item's numeric id goes out as a string form parameter; the award request later uses
        // the id from the reply instead.
        params.put("id", item.id + "");

        ApiHelper.getInstance().getService().tutorialCheckAward(params).enqueue(new XqApiCallback<>(new
                RetrofitCallbackImp<ApiRespWrapper<TutorialCheckAwardResp>>() {

            @Override
            public void onResponse(Call<ApiRespWrapper<TutorialCheckAwardResp>> call, Response<ApiRespWrapper<TutorialCheckAwardResp>> response) {
                int code = response.body().code;
                // Any code other than success, or a quiz_status other than 1, ends the flow here
                // without showing anything.
                if (code == Constant.ApiCode.SUCCESS) {
                    TutorialCheckAwardResp resp = response.body().result;
                    if (resp.quiz_status == 1) {
                        new AskQuestionProcess(activity, resp).showAskDialog();
                    }
                }
            }
        }));
    }

    /**
     * Holds one check reply for the whole dialog chain, so the question, answer index, bounty and
     * award id all come from the same server response.
     */
    static class AskQuestionProcess {

        public Activity mActivity;
        private TutorialCheckAwardResp mTutorialCheckAwardResp;

        public AskQuestionProcess(Activity activity, TutorialCheckAwardResp resp) {
            this.mActivity = activity;
            this.mTutorialCheckAwardResp = resp;
        }

        public void showAskDialog() {
            // The dialog's view fields are filled only after show(), the same order every dialog
            // in this class follows.
            final RookieQuestionDialog dialog = new RookieQuestionDialog(mActivity);
            dialog.show();

            dialog.mTitleView.setImageResource(R.drawable.rookieqa_title_01);
            dialog.mContentView.setText(mTutorialCheckAwardResp.quiz.title);

            // selector must hold at least two options; mRightBtn always shows option 0 and
            // mWrongBtn option 1, whatever the correct answer is.
            dialog.mRightBtn.setText(mTutorialCheckAwardResp.quiz.selector.get(0));
            dialog.mWrongBtn.setText(mTutorialCheckAwardResp.quiz.selector.get(1));

            dialog.mConfirmBtn.setVisibility(View.GONE);

            dialog.mRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // quiz.answer is the index of the correct option, so with answer 1 this first
                    // button counts as wrong and the second as right.
                    if (mTutorialCheckAwardResp.quiz.answer == 0) {
                        anwserRight();
                    } else {
                        anwserWrong();
                    }
                }
            });

            dialog.mWrongBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (mTutorialCheckAwardResp.quiz.answer == 1) {
                        anwserRight();
                    } else {
                        anwserWrong();
                    }
                }
            });
        }

        /**
         * Shows nothing at all when award_chance is false; otherwise it requests the award and
         * shows the notice at once, without waiting for the request.
         */
        private void anwserRight() {
            if (!mTutorialCheckAwardResp.award_chance) {
                return;
            }

            tutorialAward();

            final RookieQuestionDialog dialog = new RookieQuestionDialog(mActivity);
            dialog.show();

            dialog.mTitleView.setImageResource(R.drawable.rookieqa_title_02);

            // yuanDisplay keeps at most two decimals and drops trailing zeros, so a bounty of 1.50
            // reads as 1.5.
            dialog.mContentView.setText("恭喜您答对了！\n" + StringUtil.yuanDisplay(mTutorialCheckAwardResp
                    .bounty.doubleValue()) + "元奖励金已存入您得钱包");

            // Hiding the two-option row leaves only the confirm button, which just closes the
            // dialog.
            dialog.mTwoBtnContainer.setVisibility(View.GONE);
            dialog.mConfirmBtn.setText("愉快收下");

            dialog.mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }

        /**
         * Shows the answer description; the award, when award_chance allows, is requested only
         * once this dialog is confirmed.
         */
        private void anwserWrong() {
            final RookieQuestionDialog dialog = new RookieQuestionDialog(mActivity);
            dialog.show();

            dialog.mTitleView.setImageResource(R.drawable.rookieqa_title_03);

            String answerDes = mTutorialCheckAwardResp.quiz.answer_des;
            dialog.mContentView.setText("正确答案：" + answerDes);

            dialog.mTwoBtnContainer.setVisibility(View.GONE);
            dialog.mConfirmBtn.setText("知道了");

            dialog.mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // A wrong answer still earns the same bounty, but only after the user has read
                    // the correct answer.
                    if (mTutorialCheckAwardResp.award_chance) {
                        tutorialAward();
                        anwserComplete();
                    }
                }
            });

        }

        /**
         * Same award notice as anwserRight but without the congratulation line; it is reached only
         * from a confirmed wrong answer.
         */
        private void anwserComplete() {
            final RookieQuestionDialog dialog = new RookieQuestionDialog(mActivity);
            dialog.show();

            dialog.mTitleView.setImageResource(R.drawable.rookieqa_title_04);

            dialog.mContentView.setText(StringUtil.yuanDisplay(mTutorialCheckAwardResp
                    .bounty.doubleValue()) + "元奖励金已存入您得钱包");

            dialog.mTwoBtnContainer.setVisibility(View.GONE);
            dialog.mConfirmBtn.setText("愉快收下");

            dialog.mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        /**
         * Requests the award for the quiz id from the check reply; nothing in this class waits on
         * the result, and a refusal or failure shows a toast after the dialogs.
         */
        private void tutorialAward() {
            Map<String, String> params = new HashMap<>();
            params.put("id", mTutorialCheckAwardResp.id + "");
            ApiHelper.getInstance().getService().tutorialAward(params).enqueue(new XqApiCallback<>(new
                    RetrofitCallbackImp<ApiRespWrapper<RespEmptyResult>>() {

                @Override
                public void onResponse(Call<ApiRespWrapper<RespEmptyResult>> call, Response<ApiRespWrapper<RespEmptyResult>> response) {
                    int code = response.body().code;
                    if (code != Constant.ApiCode.SUCCESS) {
                        ToastUtil.showRawToast(response.body().msg);
                    }
                }

                @Override
                public void onFailure(Call<ApiRespWrapper<RespEmptyResult>> call, Throwable t) {
                    ToastUtil.showRawToast("奖励金发放失败");
                }
            }));
        }

    }
}
