/*
 * A button that, once startCountDown is called, disables itself and shows the seconds left, then
 * re-enables with its action text when the count reaches zero. The length and the action text come
 * from XML attributes. One RxJava interval subscription at a time drives the ticks, and it is
 * disposed on restart, on completion and on detach.
 */
package com.evlaria.xqrider.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.evlaria.xqrider.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class CountDownButton extends AppCompatButton {
    private Disposable mCountDownDisposable;

    private int mTimeInterval;
    private String mActionStr;

    public CountDownButton(Context context) {
        super(context);
        init(context, null);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable
                    .CountDownButton);
            // styleable index 1: countdown length in seconds, index 0: idle button text
            mTimeInterval = typedArray.getInt(R.styleable.CountDownButton_timeInterval, 0);
            mActionStr = typedArray.getString(R.styleable.CountDownButton_actionText);
            typedArray.recycle();
        }

        showActionTip();
    }

    public void startCountDown() {
        // Disposing any running count first keeps two timers from writing to the text at once.
        if (mCountDownDisposable != null) {
            mCountDownDisposable.dispose();
        }

        // The interval fires once at once and then every second, off the main thread until
        // observeOn moves it there. take(mTimeInterval + 1) gives ticks 0 through mTimeInterval,
        // so with 60 the text runs 60s, 59s and down to 0s before completing. With 0, the default
        // when the attribute is absent, it shows 0s once and resets.
        mCountDownDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS).take(mTimeInterval + 1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        showCountDownTip((int) (mTimeInterval - aLong));
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (mCountDownDisposable != null) {
                            mCountDownDisposable.dispose();
                        }

                        // Restores the enabled state and action text after the 0s tick.
                        showActionTip();
                    }
                })
                .subscribe();
    }

    private void showCountDownTip(int time) {
        setEnabled(false);
        setText(time + "s");
    }

    private void showActionTip() {
        setEnabled(true);
        setText(mActionStr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops the ticks once the view has left its window.
        if (mCountDownDisposable != null) {
            mCountDownDisposable.dispose();
        }
    }
}
