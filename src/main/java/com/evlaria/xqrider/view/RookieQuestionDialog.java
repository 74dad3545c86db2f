/*
 * Full-screen question dialog that looks up its views but wires none of them. Callers set the
 * title image, the content text and the button listeners through the public fields. They must do
 * so after show, because onCreate, which runs on the first show, assigns the fields. Blank taps
 * still dismiss it through the base class default.
 */
package com.evlaria.xqrider.view;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlaria.xqrider.R;

public class RookieQuestionDialog extends BaseFullScreenDialog {
    public ImageView mTitleView;
    public TextView mContentView;
    public LinearLayout mTwoBtnContainer;
    public TextView mRightBtn;
    public TextView mWrongBtn;
    public TextView mConfirmBtn;

    public RookieQuestionDialog(Context context) {
        super(context);
    }

    @Override
    protected int contentLayout() {
        return R.layout.dialog_rookie_question;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleView = findViewById(R.id.title);
        mContentView = findViewById(R.id.content);
        mTwoBtnContainer = findViewById(R.id.two_btn_container);
        mRightBtn = findViewById(R.id.right_btn);
        mWrongBtn = findViewById(R.id.wrong_btn);
        mConfirmBtn = findViewById(R.id.confirm_btn);
    }
}
