/*
 * A small loading dialog that shows one message without dimming the screen. The message is fixed
 * in the constructor and put into its view in onCreate.
 */
package com.evlaria.xqrider.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;

import com.evlaria.xqrider.R;

public class LoadingDialog extends Dialog {
    private String mMsg;
    private TextView mMsgView;

    private void setLoadingMsg(String msg) {
        mMsg = msg;
    }

    public LoadingDialog(Context context) {
        this(context, null);
    }

    public LoadingDialog(Context context, String msg) {
        super(context);

        // A null or empty msg falls back to the default string resource.
        if (TextUtils.isEmpty(msg)) {
            mMsg = context.getResources().getString(R.string.loading_dialog_default_msg);
        } else {
            mMsg = msg;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        // A ColorDrawable with no color makes the window background transparent, so only the
        // layout itself shows.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        // Clearing the dim flag and setting dimAmount to 0 both keep the screen behind at full
        // brightness.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.0f;
        getWindow().setAttributes(params);

        mMsgView = findViewById(R.id.msg);
        mMsgView.setText(mMsg);
    }
}
