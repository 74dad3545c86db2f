/*
 * Shows short toasts from anywhere through the application context, either plain text or a
 * centered custom layout for success messages.
 */
package com.evlaria.xqrider.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evlaria.xqrider.R;
import com.evlaria.xqrider.XqApplication;

public class ToastUtil {

    public static void actionSuccess(String msg) {
        XqApplication application = XqApplication.getInstance();
        // A toast built with new Toast defaults to the short duration, so this one lasts as long
        // as the plain ones.
        Toast toast = new Toast(application);
        LayoutInflater inflater = LayoutInflater.from(application);
        View view = inflater.inflate(R.layout.view_toast_action_success, null);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // The layout must contain a TextView with id msg, or this lookup returns null.
        TextView msgTv = view.findViewById(R.id.msg);
        msgTv.setText(msg);
        toast.setView(view);
        toast.show();
    }

    public static void showRawToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showRawToast(String msg) {
        Toast.makeText(XqApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

}
