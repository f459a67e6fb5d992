/*
 * Lets the user choose how to recover a password: by phone or through another service. Each choice
 * opens its screen, logs a matching BI event and finishes this one, so the chooser is never left
 * on the back stack. The screens it opens each reopen it on back. Leaving this chooser by the back
 * icon or the back key opens LoginActivity instead.
 */
package com.valtaren.libs.platform.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valtaren.libs.BaseActivity;
import com.valtaren.libs.config.BIConfig;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.ResUtils;

/**
 * 描述： 选择找回密码的方式
 * 手机，邮箱，微博，微信
 */

public class FindPwdMethodActivity extends BaseActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int viewId = ResUtils.getLayout("activity_find_pwd_method",this);

        setContentView(viewId);
        context = this;
        initViews();
    }

    /**
     * This field is declared after onCreate but assigned there before initViews, so it is set
     * before any listener can fire.
     */
    Context context;
    private void initViews() {
        // These lookups pass this rather than context, which is the same activity object here.
        int findByPhoneId = ResUtils.getId("btnFindByPhone",this);
        findViewById(findByPhoneId).setOnClickListener(findByPhoneClick);

        int btnFindByServiceId = ResUtils.getId("btnFindByService",this);
        findViewById(btnFindByServiceId).setOnClickListener(findByServiceClick);

        int ivBackId = ResUtils.getId("ivBack",this);
        findViewById(ivBackId).setOnClickListener(backClick);
    }

    //使用手机找回
    private View.OnClickListener findByPhoneClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The target activity is opened before finish, so the new screen starts before this
            // one closes.
            CommonUtils.openActivity(context,FindPwdByPhoneActivity.class);
            BIConfig.getBiConfig().findPasswordByPhone(context);
            finish();
        }
    };

    //使用邮箱和微博微信找回
    private View.OnClickListener findByServiceClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CommonUtils.openActivity(context,FindPwdByServiceActivity.class);
            BIConfig.getBiConfig().findPasswordByService(context);
            finish();
        }
    };

    //返回
    private View.OnClickListener backClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CommonUtils.openActivity(context,LoginActivity.class);
            finish();
        }
    };


    @Override
    public void onBackPressed() {
        // Opens LoginActivity before this screen closes. This matches the back icon, so both ways
        // out of the chooser lead back to login.
        CommonUtils.openActivity(context,LoginActivity.class);
        finish();
        super.onBackPressed();
    }
}
