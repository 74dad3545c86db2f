package com.evlaria.xqrider.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.evlaria.xqrider.XqApplication;
import com.evlaria.xqrider.api.resp.GetOssConfResp;

/**
 * Uploads a file to Aliyun OSS with the STS credentials that getOssConf returns.
 */
public class OssUtil {

    /**
     * Puts the file under conf.bucket with conf.fileName as the key, the name ChangeInfoActivity
     * builds the avatar URL from. The endpoint is the system property "xqrider.oss.endpoint",
     * by default https://&lt;region&gt;.aliyuncs.com. The callback runs on the main thread.
     */
    public static void uploadFile(GetOssConfResp conf, String imgPath,
                                  final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        String endpoint = System.getProperty("xqrider.oss.endpoint", "https://" + conf.region + ".aliyuncs.com");
        OSSClient client = new OSSClient(XqApplication.getInstance(), endpoint,
                new OSSStsTokenCredentialProvider(conf.accessKeyId, conf.accessKeySecret, conf.securityToken));
        // From Android 10 the picker gives a content:// URI instead of a file path.
        PutObjectRequest request = imgPath.startsWith("content://")
                ? new PutObjectRequest(conf.bucket, conf.fileName, Uri.parse(imgPath))
                : new PutObjectRequest(conf.bucket, conf.fileName, imgPath);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        client.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(final PutObjectRequest request, final PutObjectResult result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(request, result);
                    }
                });
            }

            @Override
            public void onFailure(final PutObjectRequest request, final ClientException clientException,
                                  final ServiceException serviceException) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(request, clientException, serviceException);
                    }
                });
            }
        });
    }
}
