/*
 * Registration screen that opens on the phone fragment and swaps it with the user-name fragment in
 * flContenter, either from a tab tap or from changeState called by the phone fragment. Both
 * fragments are created once in initViews and reused on every swap. Back and system back both
 * reopen LoginActivity and report cancelRegister to BIConfig.
 */
package com.valtaren.libs.platform.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtaren.analytics.MobclickAgent;
import com.valtaren.libs.BaseActivity;
import com.valtaren.libs.config.BIConfig;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.platform.ui.fragment.PhoneRegisterFragment;
import com.valtaren.libs.platform.ui.fragment.UserNameRegisterFragment;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.ResUtils;

/**
 * Hosts the phone and user-name registration fragments in flContenter. The active tab's text is
 * green and the other is gray. It implements ChangeFragmentListener so the phone fragment can ask
 * to switch to the user-name fragment.
 */
public class RegisterActivity extends BaseActivity implements PhoneRegisterFragment.ChangeFragmentListener {

    private TextView btnPhoneNumRegister, btnUserNameRegister;
    private UserNameRegisterFragment userNameRegisterFragment;
    private PhoneRegisterFragment phoneNumRegisterFragment;
    Context context;
    User user = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before the layout lookup because ResUtils resolves every resource name
        // through it.
        context = RegisterActivity.this;
        int viewId = ResUtils.getLayout("activity_register", context);
        setContentView(viewId);
        initViews();

    }

    View.OnClickListener phoneNumRegisterClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // ResUtils returns color resource ids by name, and getResources().getColor turns them
            // into the actual color values.
            int txtGreenColorId = ResUtils.getColor("txtGreenColor", context);
            int txtGrayColorId = ResUtils.getColor("txtGrayColor", context);
            btnPhoneNumRegister.setTextColor(getResources().getColor(
                    txtGreenColorId));
            btnUserNameRegister.setTextColor(getResources().getColor(
                    txtGrayColorId));
            int fragmentLayoutId = ResUtils.getId("flContenter", context);
            // commitAllowingStateLoss does not throw if the activity state was already saved, but
            // such a swap can be lost when the activity is restored.
            getSupportFragmentManager().beginTransaction()
                    .replace(fragmentLayoutId, phoneNumRegisterFragment)
                    .commitAllowingStateLoss();
        }
    };

    View.OnClickListener usernameRegisterClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            changeToUserRegisterFragment();
        }
    };

    private void initViews() {
        int btnBackId = ResUtils.getId("btnBack", context);
        btnBack = (ImageView) findViewById(btnBackId);
        btnBack.setOnClickListener(backClick);

        int btnPhoneNumRegisterId = ResUtils.getId("btnPhoneNumRegister",
                context);
        btnPhoneNumRegister = (TextView) findViewById(btnPhoneNumRegisterId);
        btnPhoneNumRegister.setOnClickListener(phoneNumRegisterClick);

        int btnUsernameRegisterId = ResUtils.getId("btnUsernameRegister",
                context);
        btnUserNameRegister = (TextView) findViewById(btnUsernameRegisterId);
        btnUserNameRegister.setOnClickListener(usernameRegisterClick);

        // Each fragment is created only once here, and every replace reuses the same instance.
        userNameRegisterFragment = new UserNameRegisterFragment();

        phoneNumRegisterFragment = new PhoneRegisterFragment();
        int fragmentLayoutId = ResUtils.getId("flContenter", context);
        // The phone fragment is shown first. Tab colors are not set here, so until a tab is tapped
        // they are whatever the layout defines.
        getSupportFragmentManager().beginTransaction()
                .replace(fragmentLayoutId, phoneNumRegisterFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void changeState() {
        changeToUserRegisterFragment();
    }

    public void changeToUserRegisterFragment() {
        int txtGreenColorId = ResUtils.getColor("txtGreenColor", context);
        int txtGrayColorId = ResUtils.getColor("txtGrayColor", context);
        btnUserNameRegister.setTextColor(getResources().getColor(
                txtGreenColorId));
        btnPhoneNumRegister
                .setTextColor(getResources().getColor(txtGrayColorId));

        int fragmentLayoutId = ResUtils.getId("flContenter", context);
        getSupportFragmentManager().beginTransaction()
                .replace(fragmentLayoutId, userNameRegisterFragment)
                .commitAllowingStateLoss();
    }

    View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonUtils.hideSoftKeyboard(context);
            // LoginActivity is started before finish, so leaving registration always lands on the
            // login screen.
            CommonUtils.openActivity(context, LoginActivity.class);
            BIConfig.getBiConfig().cancelRegister(context);
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        CommonUtils.hideSoftKeyboard(context);
        CommonUtils.openActivity(context, LoginActivity.class);
        BIConfig.getBiConfig().cancelRegister(context);
        // super.onBackPressed finishes this activity after the login screen has been started.
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session pairing with MobclickAgent.onPause below.
        MobclickAgent.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

}
