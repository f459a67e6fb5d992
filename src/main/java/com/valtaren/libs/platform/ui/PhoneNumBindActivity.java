/*
 * Shown after a login whose response calls for binding a phone number, this screen builds a User
 * from the login response JSON in the intent extras and shows or hides the password row according
 * to the "need_bind" extra. The send-code and bind buttons check their fields, then post to the
 * server on new threads. Each thread reports back to myHandler through a Message code, and the
 * handler runs on the UI thread to show toasts and reset the bind button. Back, system back, "do
 * it later" and a successful bind all hand an RKUser built from the login response to
 * Config.loginCallback.onSuccess, then close every activity on the stack.
 */
package com.valtaren.libs.platform.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtaren.analytics.MobclickAgent;
import com.valtaren.libs.BaseActivity;
import com.valtaren.libs.config.BIConfig;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.cons.BindCons;
import com.valtaren.libs.database.DBManager;
import com.valtaren.libs.encrypt_decrypt.RSA;
import com.valtaren.libs.entity.RKUser;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.platform.ActivityStackManager;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.JsonUtils;
import com.valtaren.libs.utils.LogUtils;
import com.valtaren.libs.utils.ResUtils;
import com.squareup.okhttp.RequestBody;

public class PhoneNumBindActivity extends BaseActivity {

    private LinearLayout llPwdLayout;
    private EditText etBindPwd, etPhoneNum, etVerifyCode;
    private TextView tvBindPwdError, tvPhoneNumError, tvVerifyCodeError,
            tvUserName;

    private Button btnSendVerifyCode, btnBindImmediately, btnDoItLater;

    private Context context;
    /**
     * Stays null unless the intent has extras. It is filled from the login response and, after a
     * successful bind, updated and saved to the database.
     */
    private User user = null;
    private RKUser rkUser = null;
    /**
     * Raw login response JSON from the intent, turned into the RKUser on every exit path. The
     * local response in each runnable shadows it, so this field keeps the login response.
     */
    private String response;
    /**
     * Read from the "need_bind" extra. When false, the password row is hidden, the password is not
     * checked, and the stored login password is sent instead.
     */
    private boolean needBindPwd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by resource name at runtime through ResUtils, not
        // through generated constants.
        int layoutId = ResUtils.getLayout("activity_phone_num_bind", this);
        setContentView(layoutId);
        // Shared by the listeners, the runnables and the handler below.
        context = PhoneNumBindActivity.this;
        initViews();
        // initViews must run first because initData writes to tvUserName and llPwdLayout.
        initData();
    }

    private void initViews() {
        int llPwdLayoutId = ResUtils.getId("llPwdLayout", context);
        llPwdLayout = (LinearLayout) findViewById(llPwdLayoutId);
        int etBindPwdId = ResUtils.getId("etBindPwd", context);
        etBindPwd = (EditText) findViewById(etBindPwdId);
        int etPhoneNumId = ResUtils.getId("etPhoneNum", context);
        etPhoneNum = (EditText) findViewById(etPhoneNumId);
        int etVerifyCodeId = ResUtils.getId("etVerifyCode", context);
        etVerifyCode = (EditText) findViewById(etVerifyCodeId);

        int tvBindPwdErrorId = ResUtils.getId("tvBindPwdError", context);
        tvBindPwdError = (TextView) findViewById(tvBindPwdErrorId);
        int tvPhoneNumErrorId = ResUtils.getId("tvPhoneNumError", context);
        tvPhoneNumError = (TextView) findViewById(tvPhoneNumErrorId);
        int tvVerifyCodeErrorId = ResUtils.getId("tvVerifyCodeError", context);
        tvVerifyCodeError = (TextView) findViewById(tvVerifyCodeErrorId);
        int tvUserNameId = ResUtils.getId("tvUserName", context);
        tvUserName = (TextView) findViewById(tvUserNameId);

        int btnBackId = ResUtils.getId("btnBack", context);
        // btnBack is not declared in this class, so it is a field inherited from BaseActivity.
        btnBack = (ImageView) findViewById(btnBackId);
        btnBack.setOnClickListener(backClick);

        int btnSendVerifyCodeId = ResUtils
                .getId("btnSendVerifyCode", context);
        btnSendVerifyCode = (Button) findViewById(btnSendVerifyCodeId);
        btnSendVerifyCode.setOnClickListener(sendVerifyCodeClick);

        int btnBindImmediatelyId = ResUtils.getId("btnBindImmediately",
                context);
        btnBindImmediately = (Button) findViewById(btnBindImmediatelyId);
        btnBindImmediately.setOnClickListener(bindImmediatelyClick);

        int btnDoItLaterId = ResUtils.getId("btnDoItLater", context);
        btnDoItLater = (Button) findViewById(btnDoItLaterId);
        btnDoItLater.setOnClickListener(doItLaterClick);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            user = new User();
            response = intent.getExtras().getString("response");
            JsonUtils.Content content = JsonUtils.getContent(response);
            // The parsed content is copied into user first. The user name and password are then
            // set on their own, and the password is RSA-decoded with the public key so user holds
            // the value bindRunnable sends when no new password is asked for.
            user.setUserContent(user, content);
            user.setUserName(content.userName);
            user.setPassword(RSA.decodeByPublic(content.password));
            tvUserName.setText(user.getUserName());
            needBindPwd = intent.getExtras().getBoolean("need_bind");
            if (!needBindPwd) {
                llPwdLayout.setVisibility(View.GONE);
            }
        }
    }

    View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancelBindBI();
            // Today's date is stored in shared preferences under "bind_cancle_time" whenever
            // binding is skipped through this button or "do it later".
            CommonUtils.putSPString(context, "bind_cancle_time",
                    CommonUtils.getToday());
            CommonUtils.hideSoftKeyboard(context);
            // Skipping the bind still finishes the login as a success, and finishAllActivity then
            // closes the whole activity stack.
            rkUser = user.setRKUser(response);
            Config.loginCallback.onSuccess(rkUser);
            ActivityStackManager.getAppManager().finishAllActivity();
        }
    };

    /**
     * Reports the skipped bind to BIConfig. It is called from the back button and system back, but
     * not from "do it later".
     */
    private void cancelBindBI() {
        BIConfig.getBiConfig().cancelBindPhone(context);
    }

    @Override
    public void onBackPressed() {
        cancelBindBI();
        CommonUtils.hideSoftKeyboard(this);
        rkUser = user.setRKUser(response);
        Config.loginCallback.onSuccess(rkUser);
        // super.onBackPressed finishes this activity before the stack-wide finish.
        super.onBackPressed();
        ActivityStackManager.getAppManager().finishAllActivity();
    }

    View.OnClickListener doItLaterClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CommonUtils.putSPString(context, "bind_cancle_time",
                    CommonUtils.getToday());
            CommonUtils.hideSoftKeyboard(context);
            rkUser = user.setRKUser(response);
            Config.loginCallback.onSuccess(rkUser);
            ActivityStackManager.getAppManager().finishAllActivity();
        }
    };

    View.OnClickListener sendVerifyCodeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isNumOk = CommonUtils.checkPhoneNum(etPhoneNum.getText()
                    .toString().trim(), tvPhoneNumError);
            if (isNumOk) {
                tvPhoneNumError.setVisibility(View.GONE);
                // The countdown on the send button starts as soon as the number passes the check,
                // before and whatever the outcome of the request.
                CommonUtils.countDown(context, btnSendVerifyCode);
                CommonUtils.hideSoftKeyboard(context);
                sendIdentifyingCode();
            }
        }
    };

    View.OnClickListener bindImmediatelyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both checks, and the password check below, always run with no early exit, so every
            // field's error view is updated on the same tap. A passing check hides its own view.
            boolean isNumOk = CommonUtils.checkPhoneNum(etPhoneNum.getText()
                    .toString().trim(), tvPhoneNumError);
            boolean isCodeOk = CommonUtils.checkIdentifyingCode(etVerifyCode
                    .getText().toString().trim(), tvVerifyCodeError);
            if (isNumOk) {
                tvPhoneNumError.setVisibility(View.GONE);
            }
            if (isCodeOk) {
                tvVerifyCodeError.setVisibility(View.GONE);
            }
            // Defaults to true so that the final test passes when no password is asked for.
            boolean isPwdOk = true;
            if (needBindPwd) {
                isPwdOk = CommonUtils.checkPassword(etBindPwd.getText()
                        .toString().trim(), tvBindPwdError);
                if (isPwdOk) {
                    tvBindPwdError.setVisibility(View.GONE);
                }
            }
            if (isNumOk && isCodeOk && isPwdOk) {
                // Hides only the phone and code errors; the password error is hidden above when it
                // passes.
                resetErrorTextView();
                CommonUtils.hideSoftKeyboard(context);
                bindImmediately();
            }
        }
    };

    // 重置错误提示文本显示
    private void resetErrorTextView() {
        tvPhoneNumError.setVisibility(View.GONE);
        tvVerifyCodeError.setVisibility(View.GONE);
    }

    /**
     * Codes for the Messages the worker threads post to myHandler. A null server response is sent
     * as the literal code 9.
     */
    protected final int MSG_SEND_CODE_SUCCESS = 1;
    protected final int MSG_SEND_CODE_FAIL = 2;
    protected final int MSG_BIND_SUCCESS = 3;
    protected final int MSG_BIND_FAIL = 4;

    @SuppressLint("HandlerLeak")
    Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_SEND_CODE_SUCCESS:
                    String sendCodeSuccess = ResUtils.getString(
                            "send_verify_code_success", context);
                    CommonUtils.showToast(context, sendCodeSuccess);
                    break;
                case MSG_SEND_CODE_FAIL:
                    // msg.obj holds the server message from JsonUtils.getMsg, and the string
                    // concatenation turns it into text for the toast.
                    CommonUtils.showToast(context, msg.obj + "");
                    break;
                case MSG_BIND_FAIL:
                    btnBindImmediately.setClickable(true);
                    dismissLoadingDialog();
                    String bindFailed = ResUtils.getString("bind_failed", context);
                    // The localized "bind_failed" text is followed directly by the server message.
                    CommonUtils.showToast(context, bindFailed + msg.obj);
                    break;
                case MSG_BIND_SUCCESS:
                    btnBindImmediately.setClickable(true);
                    dismissLoadingDialog();
                    bindPhoneNumBI();
                    String bindSuccess = ResUtils.getString("bind_success", context);
                    CommonUtils.showToast(context, bindSuccess);
                    // Same completion as the skip paths, but it runs after bindRunnable has saved
                    // the updated user.
                    rkUser = user.setRKUser(response);
                    Config.loginCallback.onSuccess(rkUser);
                    ActivityStackManager.getAppManager().finishAllActivity();
                    break;
                // 9: no response from the server
                case 9:
                    btnBindImmediately.setClickable(true);
                    dismissLoadingDialog();
                    String serverException = ResUtils.getString("server_exception", context);
                    CommonUtils.showToast(context, serverException);
                    break;
            }
        }
    };

    // 立即绑定
    private void bindImmediately() {
        // Blocks a second concurrent bind request. MSG_BIND_SUCCESS, MSG_BIND_FAIL and code 9
        // re-enable the button and dismiss the dialog.
        btnBindImmediately.setClickable(false);
        showLoadingDialog();
        new Thread(bindRunnable).start();
    }

    Runnable bindRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on a worker thread. uid and token come from the user built in initData.
            String uid = user.getUid();
            String token = user.getToken();
            String phoneNum = etPhoneNum.getText().toString().trim();
            String code = etVerifyCode.getText().toString().trim();
            String password;
            // The typed password is sent when one is required, otherwise the stored login
            // password. BindCons RSA-encrypts it with the public key.
            if (needBindPwd) {
                password = etBindPwd.getText().toString()
                        .trim();
            } else {
                password = user.getPassword();
            }
            RequestBody body = BindCons.getCons().getBindPhoneRequestBody(
                    context, phoneNum, uid, code, token, password);
            String response = NetRequest.getRequest().post(context,
                    URLCons.URL_BIND_PHONENUM, body);
            Message msg = new Message();
            if (response != null) {
                // A true result from getRC means the bind succeeded. The user is then updated and
                // saved before the success message is posted.
                if (JsonUtils.getRC(response)) {
                    // When a password was required, the phone number becomes the user name and the
                    // typed password replaces the stored one.
                    if (needBindPwd) {
                        user.setUserName(phoneNum);
                    }
                    if (needBindPwd)
                        user.setPassword(etBindPwd.getText().toString().trim());
                    else
                        user.setPassword(user.getPassword());
                    user.setToken(token);
                    user.setUid(uid);
                    user.setMobile(phoneNum);
                    user.setType(2);
                    user.setPhone(1);
                    // Saved on the worker thread before MSG_BIND_SUCCESS is posted, so the record
                    // exists by the time the handler runs the login callback.
                    DBManager.getManager(context)
                            .saveUser(user, context);
                    msg.what = MSG_BIND_SUCCESS;
                } else {
                    msg.what = MSG_BIND_FAIL;
                    msg.obj = JsonUtils.getMsg(response);
                }
                myHandler.sendMessage(msg);
            } else {
                myHandler.sendEmptyMessage(9);
            }
        }
    };

    // 发送验证码
    private void sendIdentifyingCode() {
        // Unlike the bind, no loading dialog or button lock is used here, apart from the countdown
        // started in the click handler.
        new Thread(sendIdentifyingCodeRunnable).start();
    }

    Runnable sendIdentifyingCodeRunnable = new Runnable() {
        @Override
        public void run() {
            String phoneNum = etPhoneNum.getText().toString().trim();
            RequestBody body = BindCons.getCons().getSendCodeRequestBody(
                    context, user.getUid(), user.getToken(), phoneNum);
            String response = NetRequest.getRequest().post(context,
                    URLCons.URL_BIND_PHONE_SEND_CODE, body);

            Message msg = new Message();
            if (response != null) {
                if (JsonUtils.getRC(response)) {
                    msg.what = MSG_SEND_CODE_SUCCESS;
                } else {
                    msg.what = MSG_SEND_CODE_FAIL;
                    msg.obj = JsonUtils.getMsg(response);
                }
                // On failure, msg.obj carries the server message for the toast.
                myHandler.sendMessage(msg);
            } else {
                myHandler.sendEmptyMessage(9);
            }
        }
    };

    private void bindPhoneNumBI() {
        BIConfig.getBiConfig().bindPhone(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent.onResume here and onPause below bracket the time this screen is in the
        // foreground for analytics.
        MobclickAgent.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.i("onPause");
        MobclickAgent.onPause(context);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.i("onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i("onDestroy");
    }
}
