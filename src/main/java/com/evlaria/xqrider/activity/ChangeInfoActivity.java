/*
 * Shows the user's avatar and nickname, received through go(), and lets the user change either one
 * or log out. Picking an avatar runs a chain of calls: the image picker result reaches
 * onActivityResult, getOssConf fetches upload settings, upLoadImageToOss sends the file, and
 * updateAvatar saves the new URL. Only a confirmed save updates mAvatar and calls refreshView.
 * Name changes are handled by ChangeNameActivity, and its result comes back under
 * REQ_CODE_CHANGE_NAME. mName and mAvatar are the state that both flows read and write, and
 * refreshView always redraws from them.
 */
package com.evlaria.xqrider.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.evlaria.xqrider.Constant;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.api.ApiHelper;
import com.evlaria.xqrider.api.RetrofitCallbackImp;
import com.evlaria.xqrider.api.XqApiCallback;
import com.evlaria.xqrider.api.resp.ApiRespWrapper;
import com.evlaria.xqrider.api.resp.GetOssConfResp;
import com.evlaria.xqrider.api.resp.RespEmptyResult;
import com.evlaria.xqrider.util.GlideEngine;
import com.evlaria.xqrider.util.OssUtil;
import com.evlaria.xqrider.util.ToastUtil;
import com.evlaria.xqrider.util.UserInfoManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class ChangeInfoActivity extends BaseActivity {

    /**
     * Separates the name-change result from the image picker's request code 188 inside
     * onActivityResult.
     */
    private static final int REQ_CODE_CHANGE_NAME = 1001;

    /**
     * Current values on screen. They start from the launch extras, and each changes only after its
     * own flow succeeds.
     */
    private String mName;
    private String mAvatar;

    private View mAvatarRow;
    private View mNameRow;
    private ImageView mAvatarView;
    private TextView mNameView;
    private TextView mLogout;

    /**
     * The extra keys must match the strings read in onCreate, and ChangeNameActivity uses the same
     * key names.
     */
    public static void go(Activity activity, String name, String avatar) {
        Intent intent = new Intent(activity, ChangeInfoActivity.class);
        intent.putExtra("BUNDLE_KEY_USER_NAME", name);
        intent.putExtra("BUNDLE_KEY_USER_AVATAR", avatar);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_change_info);
        mName = getIntent().getStringExtra("BUNDLE_KEY_USER_NAME");
        mAvatar = getIntent().getStringExtra("BUNDLE_KEY_USER_AVATAR");

        mAvatarRow = findViewById(R.id.avatar_row);
        mNameRow = findViewById(R.id.name_row);
        mAvatarView = findViewById(R.id.avatar);
        mNameView = findViewById(R.id.name);
        mLogout = findViewById(R.id.logout);

        mAvatarRow.setOnClickListener(v -> selectPhoto());
        // Passes the current avatar along so the name screen can send it back unchanged next to
        // the new nick.
        mNameRow.setOnClickListener(v -> ChangeNameActivity.go(REQ_CODE_CHANGE_NAME, ChangeInfoActivity.this, mName, mAvatar));
        mLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored user info is cleared before the screen closes.
                UserInfoManager.getInstance().clearUserInfo();
                finish();
            }
        });
        refreshView();
    }

    /**
     * Redraws both views from the fields, so it is called again after every successful change. The
     * placeholder and the error image are both the default avatar, so a null or failing URL still
     * shows an image.
     */
    private void refreshView() {
        Glide.with(this)
                .load(mAvatar)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.img_avatar_user_default)
                        .error(R.drawable.img_avatar_user_default)
                )
                .into(mAvatarView);
        mNameView.setText(mName);
        // The click handler reads mAvatar when the tap happens, so it always opens the latest
        // avatar.
        mAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PicDisplayActivity.go(ChangeInfoActivity.this, mAvatar);
            }
        });
    }


    private void selectPhoto() {
        // single selection, request code 188
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(GlideEngine.createGlideEngine())
                .selectionMode(1)
                .forResult(188);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 188 must equal the code given to forResult in selectPhoto. Only the first selected item
        // is used.
        if (requestCode == 188 && resultCode == Activity.RESULT_OK) {
            List<LocalMedia> localMedia = PictureSelector.obtainMultipleResult(data);
            String imgPath = localMedia.get(0).getPath();
            getOssConf(imgPath);
        }
        // The new name arrives under the same extra key that ChangeNameActivity sets on its
        // result.
        if (requestCode == REQ_CODE_CHANGE_NAME && resultCode == Activity.RESULT_OK) {
            mName = data.getStringExtra("BUNDLE_KEY_USER_NAME");
            refreshView();
        }
    }

    /**
     * First step of the avatar upload. Only a SUCCESS code passes the config and the image path on
     * to the upload. Any other code shows the server message, and nothing is uploaded.
     */
    private void getOssConf(String imgPath) {
        ApiHelper.getInstance().getService().getOssConf()
                .enqueue(new XqApiCallback<ApiRespWrapper<GetOssConfResp>>(new RetrofitCallbackImp<ApiRespWrapper<GetOssConfResp>>() {
                    @Override
                    public void onResponse(Call<ApiRespWrapper<GetOssConfResp>> call, Response<ApiRespWrapper<GetOssConfResp>> response) {
                        if (response.body().code == Constant.ApiCode.SUCCESS) {
                            GetOssConfResp conf = response.body().result;
                            upLoadImageToOss(conf, imgPath);
                        } else {
                            ToastUtil.showRawToast(response.body().msg);
                        }
                    }
                }));
    }

    /**
     * Uploads through OssUtil with the server-supplied config. The public avatar URL is then built
     * from the same config's bucket, region and fileName, so all three must describe the uploaded
     * object.
     */
    private void upLoadImageToOss(GetOssConfResp ossConfResp, String imgPath) {
        OssUtil.uploadFile(ossConfResp, imgPath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                String newAvatar = "https://" + ossConfResp.bucket + "." + ossConfResp.region + ".aliyuncs.com/" + ossConfResp.fileName;
                updateAvatar(newAvatar);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // On failure the old avatar stays, because updateAvatar is never reached.
                ToastUtil.showRawToast("图片上传失败");
            }
        });
    }

    /**
     * Sends the current nickname together with the new avatar. mAvatar is replaced and the view
     * refreshed only when the server answers SUCCESS. On any other code the server message is
     * shown and the old avatar stays.
     */
    private void updateAvatar(String newAvatar) {
        Map<String, String> paramsMap = new HashMap<>(2);
        paramsMap.put("nick", mName);
        paramsMap.put("avatar", newAvatar);
        ApiHelper.getInstance().getService().saveBaseInfo(paramsMap).enqueue(new XqApiCallback<ApiRespWrapper<RespEmptyResult>>(new RetrofitCallbackImp<ApiRespWrapper<RespEmptyResult>>() {
            @Override
            public void onResponse(Call<ApiRespWrapper<RespEmptyResult>> call, Response<ApiRespWrapper<RespEmptyResult>> response) {
                if (response.body().code == Constant.ApiCode.SUCCESS) {
                    mAvatar = newAvatar;
                    refreshView();
                } else {
                    ToastUtil.showRawToast(response.body().msg);
                }
            }
        }));
    }

    /**
     * Layout resource for this screen; it must contain every view id looked up in onCreate.
     */
    @Override
    protected int contentLayout() {
        return R.layout.activity_change_info;
    }
}
