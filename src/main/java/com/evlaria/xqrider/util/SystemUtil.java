/*
 * Collects static device and platform helpers: pixel conversion from display metrics, launching
 * settings, the dialer, a map app or another activity, clipboard and soft keyboard control, and
 * WeChat SDK calls for login, payment and sharing. Most helpers reach the application object
 * through XqApplication, so it must exist before they run. Each WeChat helper creates and
 * registers its own API handle and returns once the request is handed off; results never come back
 * through these methods. Only wxShareRedPacket does its work off the calling thread.
 */
package com.evlaria.xqrider.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.evlaria.xqrider.Constant;
import com.evlaria.xqrider.XqApplication;
import com.evlaria.xqrider.api.resp.PayResp;
import com.evlaria.xqrider.api.resp.RedPacketNoticeResp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SystemUtil {


    public static int dip2px(float dpValue) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 7dp at
        // density 1.5 is 10.5, plus 0.5 gives 11.
        final float scale = XqApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(float spValue) {
        // scaledDensity includes the user's font size setting, so the same value can give more
        // pixels than dip2px would.
        final float scale = XqApplication.getInstance().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    public static void goSetting(Activity activity) {
        Intent goSettingIntent = new Intent(Settings.ACTION_SETTINGS);
        activity.startActivity(goSettingIntent);

    }

    public static void callPhone(Activity activity, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        activity.startActivity(intent);
    }

    public static void goToMap(Activity activity, String latitude, String longitude) {
        // Apps are tried in a fixed order and only the first installed one is opened; the
        // coordinates go into each URI as given, with no checking or encoding.
        if (isAvilible(XqApplication.getInstance(), "com.autonavi.minimap")) {
            Intent intent = new Intent();
            intent.setData(Uri.parse("androidamap://route/plan?sourceApplication=com.evlaria.xqrider&dlat="
                    + latitude + "&dlon=" + longitude + "&dev=0"));

            activity.startActivity(intent);

        } else if (isAvilible(XqApplication.getInstance(), "com.baidu.BaiduMap")) {
            Intent intent = new Intent();
            intent.setData(Uri.parse("baidumap://map/direction?src=com.evlaria.xqrider&coord_type=gcj02&destination="
                    + latitude + "," + longitude));
            activity.startActivity(intent);

        } else if (isAvilible(XqApplication.getInstance(), "com.tencent.map")) {
            String uri = "qqmap://map/routeplan?type=drive&tocoord=" + latitude + "," + longitude +
                    "&policy=2&referer=QQMAP_KEY_PLACEHOLDER";
            Intent intent = new Intent();
            intent.setData(Uri.parse(uri));
            activity.startActivity(intent);
        } else {
            ToastUtil.showRawToast("未安装支持的地图应用");
        }
    }

    /**
     * Builds the full list of installed package names and then looks for an exact match, so the
     * cost grows with the number of apps.
     */
    public static boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        return packageNames.contains(packageName);
    }


    /**
     * Maps a user info JSON's unionid, nickname, openid, sex, headimgurl, province and city into a
     * memo JSON under new key names.
     */
    public static String getMemoString(String jsonStr) {
        JSONObject json = JSONObject.parseObject(jsonStr);

        JSONObject memoJson = new JSONObject();


        // getIntValue gives 0 for a missing sex, which lands in the empty-text case like any value
        // other than 1 or 2.
        int gender = json.getIntValue("sex");

        String genderText;
        if (gender == 1) {
            genderText = "男";
        } else if (gender == 2) {
            genderText = "女";
        } else {
            genderText = "";
        }

        // A missing source field puts null here, and fastjson's default toJSONString leaves null
        // entries out of the result.
        memoJson.put("unionId", json.getString("unionid"));
        memoJson.put("screen_name", json.getString("nickname"));
        memoJson.put("openid", json.getString("openid"));
        memoJson.put("gender", genderText);
        memoJson.put("profile_image_url", json.getString("headimgurl"));
        memoJson.put("province", json.getString("province"));
        memoJson.put("city", json.getString("city"));


        return memoJson.toJSONString();
    }

    public static void wxLogin() {
        // The false argument turns off the SDK's signature check for this handle.
        IWXAPI api = WXAPIFactory.createWXAPI(XqApplication.getInstance(), Constant.WX.APP_ID, false);
        api.registerApp(Constant.WX.APP_ID);

        boolean isInstalled = api.isWXAppInstalled();
        if (!isInstalled) {
            ToastUtil.showRawToast("您的设备未安装微信客户端");
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // The authorization result arrives later through the SDK's response callback, not from
        // this method.
        api.sendReq(req);
    }

    public static void wxPay(PayResp payResp) {
        IWXAPI api = WXAPIFactory.createWXAPI(XqApplication.getInstance(), Constant.WX.APP_ID);
        api.registerApp(Constant.WX.APP_ID);

        PayReq request = new PayReq();

        // The fields are copied from the server's prepay reply; packageValue is fixed and
        // timeStamp is turned into a string as the SDK expects.
        request.appId = Constant.WX.APP_ID;
        request.partnerId = payResp.mch_id;
        request.prepayId = payResp.prepay_id;
        request.packageValue = "Sign=WXPay";
        request.nonceStr = payResp.nonce_str;
        request.timeStamp = payResp.timeStamp + "";
        request.sign = payResp.paySign;

        api.sendReq(request);
    }

    public static void wxShareRedPacket(RedPacketNoticeResp resp) {

        // Runs on a new thread because it downloads the share image over the network, which
        // Android forbids on the main thread.
        new Thread() {
            @Override
            public void run() {
                IWXAPI api = WXAPIFactory.createWXAPI(XqApplication.getInstance(), Constant.WX.APP_ID);
                api.registerApp(Constant.WX.APP_ID);

                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                miniProgramObj.webpageUrl = "http://www.rider.example/";
                miniProgramObj.userName = Constant.WX.MINI_PROGRAM_USER_NAME;
                // The path is MINI_PROGRAM_PATH filled with the packet id and the token, in that
                // order.
                miniProgramObj.path = String.format(Constant.WX.MINI_PROGRAM_PATH, resp.packet_id, resp.token);

                WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                msg.title = "享取骑士";
                msg.description = resp.share_des;

                // If the download throws IOException or is no image, the message is still sent, just
                // without a thumbnail. The stream is closed either way.
                try (InputStream in = new URL(resp.share_img).openStream()) {
                    Bitmap src = BitmapFactory.decodeStream(in);
                    if (src == null) {
                        throw new IOException("not an image: " + resp.share_img);
                    }
                    // The thumbnail is scaled to a fixed 200 by 160 pixels; bmpToByteArray
                    // recycles it, and the source is recycled next.
                    Bitmap bmp = Bitmap.createScaledBitmap(src, 200, 160, true);
                    msg.thumbData = bmpToByteArray(bmp, true);
                    src.recycle();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "";
    /* 0表示好友
       1表示朋友圈
       2表示收藏
    */
                req.scene = 0;
                req.message = msg;

                // The result only says whether the request reached the client, not whether the
                // user shared.
                boolean sent = api.sendReq(req);
                Log.d("xxx", "run: " + sent);
            }
        }.start();


    }

    /**
     * Compresses to PNG, where the quality value has no effect; the bitmap is recycled only after
     * compress has written its bytes.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public static void copyToClipBoard(String content) {
        ClipboardManager cm = (ClipboardManager) XqApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);

        // Replaces whatever is on the clipboard with plain text under the label xq_rider.
        ClipData clipData = ClipData.newPlainText("xq_rider", content);
        cm.setPrimaryClip(clipData);
    }

    public static void hideSoftInput(Activity activity, boolean clearFocus) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is closed through the focused view's window token, so with no focused view
        // nothing happens.
        View current = activity.getCurrentFocus();
        if (imm != null && current != null) {
            imm.hideSoftInputFromWindow(current.getWindowToken(), 0);
            if (clearFocus) {
                current.clearFocus();
            }
        }
    }

    /**
     * Asks the keyboard to show only for the currently focused view; with no focus it does
     * nothing.
     */
    public static void showSoftInput(Activity activity) {
        View current = activity.getCurrentFocus();
        if (current != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(current, 0);
            }
        }
    }


    public static void jumpTo(Activity activity, Class targetActivityClass) {
        Intent i = new Intent(activity, targetActivityClass);
        activity.startActivity(i);
    }


}
