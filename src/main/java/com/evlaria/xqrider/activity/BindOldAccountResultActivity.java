/*
 * Confirmation screen shown after binding an old account. Its button opens HomeActivity and
 * finishes this screen, so back does not return to it.
 */
package com.evlaria.xqrider.activity;

import android.os.Bundle;
import android.view.View;

import com.evlaria.xqrider.R;
import com.evlaria.xqrider.util.SystemUtil;

public class BindOldAccountResultActivity extends BaseActivity {
    private View mConfirmBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("绑定成功");

        mConfirmBtn = findViewById(R.id.confirm_btn);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtil.jumpTo(BindOldAccountResultActivity.this, HomeActivity.class);
                finish();
            }
        });
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_bind_old_account_result;
    }
}
