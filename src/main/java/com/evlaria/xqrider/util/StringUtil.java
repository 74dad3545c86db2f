/*
 * Formats text for display: a copy message for stored goods, money and distance numbers cut to two
 * decimals, and a date-time string from epoch millis.
 */
package com.evlaria.xqrider.util;

import android.text.TextUtils;

import com.evlaria.xqrider.R;
import com.evlaria.xqrider.XqApplication;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {


    public static String buildStorationMsg(String goodsName, String storeCode, String storePassword) {

        String pwd;

        // With no password, the password segment is an empty string and drops out of the copied
        // message.
        if (TextUtils.isEmpty(storePassword)) {
            pwd = "";
        } else {
            pwd = XqApplication.getInstance().getString(R.string.history_copy_password_segment, storePassword);
        }

        return XqApplication.getInstance().getString(R.string.history_copy_content, goodsName, storeCode, pwd);
    }

    public static String getFen2YuanDisplay(int fen) {
        // Divides fen by 100 as a double: 1234 gives "12.34", 150 gives "1.5", 100 gives "1".
        return new DecimalFormat("0.##").format(fen / (double) 100);
    }

    public static String yuanDisplay(double yuan) {
        return new DecimalFormat("0.##").format(yuan);

    }

    public static String distanceDisplay(double distance) {
        return new DecimalFormat("0.##").format(distance);
    }


    public static String pickLunchTimeFormat(long millisTime) {
        // Formats in the device's default time zone and locale.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        Date date = new Date(millisTime);
        return fmt.format(date);
    }
}
