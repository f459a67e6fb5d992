/*
 * Shows a fixed screen for accounts registered by email, WeChat or Weibo, with no input or
 * requests of its own. Its only behaviour is going back: the back icon and the system back key
 * both open FindPwdMethodActivity, log the cancelInService event and close this screen.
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
 * 描述： 如果是邮箱或者微信，微博注册的就走这里来找回密码
 */

public class FindPwdByServiceActivity extends BaseActivity{

    /**
     * Set to this activity in onCreate before initViews binds the listener that uses it.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        int layoutId = ResUtils.getLayout("activity_find_pwd_by_service",context);
        setContentView(layoutId);
        initViews();
    }

    private void initViews() {
        int backId = ResUtils.getId("ivBack",context);
        // The back icon is the only view wired up; everything else in the layout is static.
        findViewById(backId).setOnClickListener(backClick);

    }

    private View.OnClickListener backClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CommonUtils.openActivity(context,FindPwdMethodActivity.class);
			BIConfig.getBiConfig().cancelInService(context);
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        CommonUtils.openActivity(context,FindPwdMethodActivity.class);
		BIConfig.getBiConfig().cancelInService(context);
        super.onBackPressed();
    }
}
