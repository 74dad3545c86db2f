/*
 * Base for dialogs that fill the whole screen on a transparent window. Subclasses supply a layout
 * through contentLayout, and they may turn off dismissal on blank taps by overriding
 * dismissOnWildClick.
 */
package com.evlaria.xqrider.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseFullScreenDialog extends Dialog {
    /**
     * The context must be an Activity because it is cast to set the owner activity; any other
     * context throws ClassCastException.
     */
    public BaseFullScreenDialog(Context context) {
        super(context);
        setOwnerActivity((Activity) context);
    }

    protected abstract int contentLayout();

    /**
     * 点击空白处是否要dismiss
     */
    protected boolean dismissOnWildClick() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call has
        // to stay above it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentLayout());
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        View content = decorView.findViewById(android.R.id.content);
        // Taps on the content frame that no child consumes land here, which is how blank areas
        // close the dialog.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnWildClick()) {
                    dismiss();
                }
            }
        });
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager
                .LayoutParams.MATCH_PARENT);
    }
}
