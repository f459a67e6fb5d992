/*
 * Runs password recovery for an account registered by phone: the user enters a phone number, asks
 * the server to send a code, enters that code, has the server check it, and on success moves to
 * RetrieveConfirmActivity. The views are bound once in initViews and shared by the click listeners
 * and the two AsyncTasks, so initViews must run before any click can arrive. Each task shows the
 * loading dialog in onPreExecute and posts in doInBackground. In onPostExecute it dismisses the
 * dialog and either shows a server-exception toast, shows the server's message or goes on. Both
 * back routes return to FindPwdMethodActivity.
 */
package com.valtaren.libs.platform.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valtaren.libs.BaseActivity;
import com.valtaren.libs.config.BIConfig;
import com.valtaren.libs.cons.CheckCodeCons;
import com.valtaren.libs.cons.FindPasswordCons;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.JsonUtils;
import com.valtaren.libs.utils.LogUtils;
import com.valtaren.libs.utils.ResUtils;
import com.squareup.okhttp.RequestBody;

/**
 * 描述： 如果是手机注册的就走这里来找回密码
 */

public class FindPwdByPhoneActivity extends BaseActivity{

    /**
     * Set to this activity in onCreate and passed to every resource lookup, helper call and
     * network request on this screen.
     */
    private Context context;
    private Button btnSendVerifyCode;//发送验证码
    private EditText etPhoneNum;
    private EditText etVerifyCode;
    private TextView tvPhoneNumError;
    private TextView tvVerifyCodeError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view id are looked up by resource name at runtime through ResUtils,
        // so a renamed resource fails here rather than at compile time.
        int viewId = ResUtils.getLayout("activity_find_pwd_by_phone",this);
        setContentView(viewId);
        context = this;

        // Must come after setContentView, because findViewById only searches the layout that has
        // already been inflated.
        initViews();
    }

    private void initViews() {
        int btnBackId = ResUtils.getId("ivBack",context);
        findViewById(btnBackId).setOnClickListener(backClick);

        int btnSendVerifyCodeId = ResUtils.getId("btnSendVerifyCode",context);
        btnSendVerifyCode = (Button) findViewById(btnSendVerifyCodeId);
        btnSendVerifyCode.setOnClickListener(sendVerifyClick);

        int etPhoneNumId = ResUtils.getId("etPhoneNum",context);
        etPhoneNum = (EditText) findViewById(etPhoneNumId);

        int etVerifyCodeId = ResUtils.getId("etVerifyCode",context);
        etVerifyCode = (EditText) findViewById(etVerifyCodeId);
        //手机错误提示
        int tvPhoneNumErrorId = ResUtils.getId("tvPhoneNumError",context);
        tvPhoneNumError = (TextView) findViewById(tvPhoneNumErrorId);
        //验证码错误提示
        int tvVerifyCodeErrorId = ResUtils.getId("tvVerifyCodeError",context);
        tvVerifyCodeError = (TextView) findViewById(tvVerifyCodeErrorId);

        //下一步
        int btnNextStepId = ResUtils.getId("btnNextStep",context);
        findViewById(btnNextStepId).setOnClickListener(nextStepClick);

    }

    /**
     * 发送验证码
     */
    private View.OnClickListener sendVerifyClick = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // The check gets the error TextView as well as the number; when the number fails, this
            // handler leaves that view as the check left it and sends nothing.
            String phoneNum = etPhoneNum.getText().toString().trim();
            //判断手机号是否合理
            boolean isNumOk = CommonUtils.checkPhoneNum(phoneNum,tvPhoneNumError);

            if(isNumOk){
                tvPhoneNumError.setVisibility(View.GONE);
                //开始倒计时
                CommonUtils.countDown(context,btnSendVerifyCode);
                //隐藏掉键盘
                CommonUtils.hideSoftKeyboard(context);
                //发送异步请求给服务器
                BIConfig.getBiConfig().getCheckCodeInFindPwd(context);
                // The countdown, keyboard hiding and BI event all happen before the request runs,
                // so a send that later fails still starts the countdown.
                new SendVerifyAsyncTask().execute();
            }

        }
    };

    //发送验证码异步
    class SendVerifyAsyncTask extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            // The number is read from the field again when the task runs, not passed in, so the
            // request uses whatever the field holds at that moment.
            String phoneNum = etPhoneNum.getText().toString().trim();//账号
            FindPasswordCons cons = FindPasswordCons.getCons();
            RequestBody body = cons.getSendCodeRequestBody(context,phoneNum);
            // A null result from post is handled in onPostExecute as a server exception; any other
            // string is parsed there as JSON.
            return NetRequest.getRequest().post(context,URLCons.URL_FORGET_PWD_SEND_CODE,body);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissLoadingDialog();
            // There are three outcomes: null gives the generic server_exception toast, a false rc
            // gives the server's own msg, and otherwise the success toast is shown.
            if(result==null){
                //服务端异常
                String serverExcStr = ResUtils.getString("server_exception",context);
                CommonUtils.showToast(context,serverExcStr);
                return;
            }

            boolean rc = JsonUtils.getRC(result);
            if(!rc){
                String msg = JsonUtils.getMsg(result);
                CommonUtils.showToast(context,msg);
                return;
            }

            //验证码发送成功
            String sendCodeSuccess = ResUtils.getString("send_verify_code_success",context);
            CommonUtils.showToast(context,sendCodeSuccess);
        }
    }

    /**
     * 展开下一步，如果成功就跳到RetrieveConfirmActivity输入新密码页面
     */
    private View.OnClickListener nextStepClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            //手机号
            String phoneNum = etPhoneNum.getText().toString().trim();
            // The code check runs even when the number check fails, so both error hints can be
            // shown from one click.
            boolean isNumOk = CommonUtils.checkPhoneNum(phoneNum,tvPhoneNumError);

            //验证码
            String verifyCode = etVerifyCode.getText().toString().trim();
            //判断
            boolean isCodeOk = CommonUtils.checkIdentifyingCode(verifyCode,tvVerifyCodeError);
            //隐藏已通过校验的错误提示
            if(isNumOk){
                tvPhoneNumError.setVisibility(View.GONE);
            }
            if(isCodeOk){
                tvVerifyCodeError.setVisibility(View.GONE);
            }
            // For example, a valid number with an empty code hides the phone hint, leaves the code
            // hint as the check set it, and returns without any request.
            if(!isNumOk || !isCodeOk){
                return;
            }
            resetErrorTextView();

            //合理就往下
            //隐藏键盘
            CommonUtils.hideSoftKeyboard(context);

            //发起请求,判断验证码是否正确
            BIConfig.getBiConfig().findPasswordNextStep(context);
            // The BI event is logged before the server has checked the code, so it counts attempts
            // and not successes.
            checkVerify();
        }
    };

    /**
     * Posts the phone number and code to the reset-password check endpoint. On a true rc,
     * onPostExecute calls skipToNext, which is the only path to the new-password screen.
     */
    class CheckVerifyAsyncTask extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            // Both values are read again from the fields when the task runs. skipToNext reads them
            // once more, so all three reads depend on the fields staying unchanged while the
            // request is in flight.
            String phoneNum = etPhoneNum.getText().toString().trim();//账号
            String verifyCode = etVerifyCode.getText().toString().trim();

            LogUtils.e(" 找回密码的账号="+phoneNum);

            CheckCodeCons cons = CheckCodeCons.getCons();
            RequestBody body = cons.getCheckCodeRequestBody(context,phoneNum,verifyCode);
            return NetRequest.getRequest().post(context,URLCons.URL_CHECK_CODE_RESET_PWD,body);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            LogUtils.e("检查找回密码的验证码是否正确 ="+result);

            dismissLoadingDialog();
            if(result==null){
                //服务端异常
                String serverExcStr = ResUtils.getString("server_exception",context);
                CommonUtils.showToast(context,serverExcStr);
                return;
            }

            boolean rc = JsonUtils.getRC(result);
            if(!rc){
                String msg = JsonUtils.getMsg(result);
                CommonUtils.showToast(context,msg);
                return;
            }

            //成功就往下走
            skipToNext();
        }
    }

    //检查验证码
    private void checkVerify() {
        new CheckVerifyAsyncTask().execute();
    }

    /**
     * Puts the trimmed number and code into the bundle under the keys "phone_num" and "code",
     * opens RetrieveConfirmActivity with it, and finishes this screen so that going back from the
     * next step does not return here.
     */
    private void skipToNext() {
        Bundle bundle = new Bundle();
        bundle.putString("phone_num",etPhoneNum.getText().toString().trim());
        bundle.putString("code",etVerifyCode.getText().toString().trim());

        CommonUtils.openActivity(context,RetrieveConfirmActivity.class,bundle);
        finish();
    }

    /**
     * Hides both error hints. It is called only after both checks have passed.
     */
    private void resetErrorTextView(){
        tvPhoneNumError.setVisibility(View.GONE);
        tvVerifyCodeError.setVisibility(View.GONE);
    }

    /**
     * 返回
     */
    private View.OnClickListener backClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Returns to the method chooser and logs the cancelRegister event before finishing, so
            // the chooser is started before this screen closes.
            CommonUtils.openActivity(context,FindPwdMethodActivity.class);
			BIConfig.getBiConfig().cancelRegister(context);
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        // Does the same as the on-screen back icon. Here super.onBackPressed does the finishing
        // instead of an explicit finish.
        CommonUtils.openActivity(context,FindPwdMethodActivity.class);
		BIConfig.getBiConfig().cancelRegister(context);
        super.onBackPressed();
    }
}
