/*
 * Shows the verified identity of the current user: avatar, real name and a masked ID card number,
 * all read from UserInfoManager. If there is no user info, the activity finishes at once. Glide
 * loads the avatar and shows a default image both while loading and on error.
 */
package com.evlaria.xqrider.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.util.UserInfoManager;

public class VerifiedInfoActivity extends BaseActivity {
    private ImageView mAvatarView;
    private TextView mNameView;
    private TextView mIdCardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_verify);

        mAvatarView = findViewById(R.id.avatar);
        mNameView = findViewById(R.id.name);
        mIdCardView = findViewById(R.id.id_card_number);

        UserInfoManager.UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();

        if (userInfo != null) {
            Glide.with(this)
                    .load(userInfo.userInfoResp.avatar)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.img_avatar_user_default)
                            .error(R.drawable.img_avatar_user_default))
                    .into(mAvatarView);

            mNameView.setText(userInfo.userInfoResp.real_name);
            mIdCardView.setText(suitDisplayIdCard(userInfo.userInfoResp.idcard));
        } else {
            // With no user info there is nothing to show, so the page closes.
            finish();
        }
    }

    // keeps the first and last characters, masks the rest with '*'
    private String suitDisplayIdCard(String idcard) {
        // Example: "12345" becomes "1***5". A one-character string stays as it is, and an empty
        // string gives an empty result.
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < idcard.length(); i ++) {
            char c = idcard.charAt(i);

            if (i == 0 || i == idcard.length() - 1) {
                sb.append(c);
            } else {
                sb.append("*");
            }
        }

        return sb.toString();
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_verified_info;
    }
}
