/*
 * Checks that an OSS upload of a path the test expects to hold no file ends in onFailure, and that
 * the callback runs on the main looper's thread. The callback writes into one-element arrays,
 * because the anonymous class can only capture effectively final locals, and the test waits until
 * either method has written an outcome.
 */
package com.evlaria.xqrider.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.evlaria.xqrider.AppBase;
import com.evlaria.xqrider.Ui;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.resp.GetOssConfResp;

import org.junit.Test;

import java.io.File;
import java.io.IOException;

public class OssUtilTest extends AppBase {

    @Test
    public void failedUploadReachesOnFailureOnTheMainThread() throws IOException {
        login(RIDER_PHONE);
        // Fetched synchronously with execute(), so the configuration is in hand before uploadFile
        // starts.
        GetOssConfResp conf = ApiHelper.getInstance().getService().getOssConf().execute().body().result;
        String[] outcome = new String[1];
        Thread[] thread = new Thread[1];
        OssUtil.uploadFile(conf, new File(app.getCacheDir(), "missing.png").getPath(),
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        outcome[0] = "success";
                        thread[0] = Thread.currentThread();
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        outcome[0] = "failure";
                        thread[0] = Thread.currentThread();
                    }
                });
        // Both callbacks set outcome, so the wait also ends on success, and the next assertion
        // tells which one ran.
        Ui.waitFor(() -> outcome[0] != null);
        assertEquals("failure", outcome[0]);
        // assertSame on Thread objects: the callback must have run on the very thread that owns
        // the main looper, not on the test's or a worker's.
        assertSame(Looper.getMainLooper().getThread(), thread[0]);
    }
}
