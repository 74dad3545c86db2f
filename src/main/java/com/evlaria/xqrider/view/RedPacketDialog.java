/*
 * Full-screen dialog whose only wired control is the close button. The go-to-storage and send
 * buttons are public so a caller can attach listeners. This works only after the dialog is shown,
 * because onCreate assigns them on the first show.
 */
package com.evlaria.xqrider.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlaria.xqrider.R;

public class RedPacketDialog extends BaseFullScreenDialog {
    public TextView mGoStorationBtn;
    public ImageView mCloseBtn;
    public TextView mSendBtn;

    public RedPacketDialog(Context context) {
        super(context);
    }

    @Override
    protected int contentLayout() {
        return R.layout.dialog_red_packet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGoStorationBtn = findViewById(R.id.go_storation);
        mCloseBtn = findViewById(R.id.close_btn);
        mSendBtn = findViewById(R.id.send_btn);

        // Closing is wired here, so callers need not handle it.
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
