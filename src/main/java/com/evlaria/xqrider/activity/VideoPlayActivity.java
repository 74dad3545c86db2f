/*
 * Plays the video whose URL is the content field of a TutorialFaqListItem handed over by go, and
 * sends RESULT_OK with that same item back to the calling fragment once the video counts as
 * watched. A video counts as watched when playback reaches its completed state, or when the screen
 * finishes with the position at 80% of the duration or more. The VideoView is paused, resumed and
 * released along with the activity lifecycle. Back presses go to the player before the activity.
 */
package com.evlaria.xqrider.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.ErrorView;
import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videocontroller.component.VodControlView;
import xyz.doikki.videoplayer.player.VideoView;
import com.gyf.immersionbar.ImmersionBar;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.api.resp.TutorialFaqListItem;

public class VideoPlayActivity extends BaseActivity {
    private TutorialFaqListItem mTutorialFaqListItem;
    private VideoView mVideoView;

    /**
     * The item travels as a Serializable extra under the key onCreate reads back, and the request
     * code lets the fragment's onActivityResult tell this result apart from others.
     */
    public static void go(Fragment fragment, TutorialFaqListItem tutorialFaqListItem, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), VideoPlayActivity.class);
        intent.putExtra("BUNDLE_KEY_FAQ_ITEM", tutorialFaqListItem);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTutorialFaqListItem = (TutorialFaqListItem) getIntent().getSerializableExtra("BUNDLE_KEY_FAQ_ITEM");

        ImmersionBar.with(this).reset().init();

        mVideoView = findViewById(R.id.player);
        mVideoView.setUrl(mTutorialFaqListItem.content);
        StandardVideoController controller = new StandardVideoController(this);

        controller.addControlComponent(new CompleteView(this));
        controller.addControlComponent(new ErrorView(this));
        controller.addControlComponent(new VodControlView(this));
        controller.addControlComponent(new GestureView(this));

        controller.setCanChangePosition(true);

        mVideoView.addOnStateChangeListener(new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {
            }

            @Override
            public void onPlayStateChanged(int playState) {
                // Only the completed state sets the result. If neither this nor the 80% check in
                // finish calls setWatchResultOk, the caller receives the default RESULT_CANCELED.
                if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
                    setWatchResultOk();
                }
            }
        });

        mVideoView.setVideoController(controller);
        mVideoView.start();
    }

    /**
     * finish hands the result to the caller, so the progress is checked here, before it.
     */
    @Override
    public void finish() {
        // 播放进度达到 80% 视为已观看
        long duration = mVideoView.getDuration();
        long currentPosition = mVideoView.getCurrentPosition();
        // The cast to double avoids integer division, which would give 0 for any position short of
        // the end. The duration check keeps the result unset while the duration is still unknown.
        // For example, 80000 of 100000 ms gives 0.8 and counts as watched, while 79999 does not.
        if (duration != 0 && (currentPosition / (double) duration) >= 0.8) {
            setWatchResultOk();
        }
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.resume();
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_video_play;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.release();
    }

    /**
     * This can run twice, once on completion and again in finish. setResult overwrites the earlier
     * call, so the caller still receives one RESULT_OK holding the item.
     */
    private void setWatchResultOk() {
        Intent intent = new Intent();
        intent.putExtra("BUNDLE_KEY_FAQ_ITEM", mTutorialFaqListItem);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        // When the player handles back itself and returns true, the activity stays open. Only an
        // unhandled press falls through to the default, which finishes the activity.
        if (!mVideoView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean needTitleBar() {
        return false;
    }
}
