/*
 * Signs the user in through the "Login" web service and, on success, writes the reply into the
 * shared login preferences before opening the main screen. onCreate fills the name and the
 * auto-login box from those preferences. login checks both fields, disables the button and shows a
 * dialog the user cannot cancel, then sends the request. The service callback undoes both of those
 * first, then either saves and moves on or shows the reason as a toast.
 */
package com.galdalor.ruitian;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.L;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;
import com.galdalor.ruitian.Util.webServiceHelp;


/**
 * Sign-in screen. With auto-login and a stored password it signs straight in, unless started with
 * "Index" true (back from the main screen's failure dialog).
 */
public class LandActivity extends BaseActivity {
    private EditText nameText, passwordText;
    private CheckBox autoLogin;
    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_land);
        nameText = (EditText) findViewById(R.id.land_username);
        passwordText = (EditText) findViewById(R.id.land_password);
        autoLogin = (CheckBox) findViewById(R.id.land_auto_login);
        loginButton = (Button) findViewById(R.id.land_login);

        nameText.setText(MyApplication.preferences.getString("username", ""));
        // The box defaults to checked, but the sign-in check below defaults to false, so a first
        // start shows it ticked without signing in.
        autoLogin.setChecked(MyApplication.preferences.getBoolean("isAutoLogin", true));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        String password = MyApplication.preferences.getString("password", "");
        if (MyApplication.preferences.getBoolean("isAutoLogin", false) && !TextUtils.isEmpty(password)
                && !getIntent().getBooleanExtra("Index", false)) {
            passwordText.setText(password);
            login();
        }
    }

    private void login() {
        // The name is trimmed and the password is not, so spaces count as part of a password.
        final String name = nameText.getText().toString().trim();
        final String password = passwordText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showCustomToast("请输入用户名", false);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showCustomToast("请输入密码", false);
            return;
        }
        closeInput();
        // Blocks a second request while one is running; the callback enables the button again on
        // every outcome.
        loginButton.setEnabled(false);
        showNotDialog("正在登录...");
        ZJRequest zjRequest = new ZJRequest();
        zjRequest.setUserName(name);
        zjRequest.setPassword(password);
        final String json = JsonUtil.toJson(zjRequest);
        webServiceHelp<LoginResult> webService = new webServiceHelp<LoginResult>("Login",
                new TypeToken<ZJResponse<LoginResult>>() {
                }.getType());
        webService.setOnServiceCallBack(new webServiceHelp.OnServiceCallBack<LoginResult>() {
            @Override
            public void onServiceCallBack(boolean haveCallBack, ZJResponse<LoginResult> response) {
                dismissDialog();
                loginButton.setEnabled(true);
                // With no reply, the response is not read at all; only a timeout is reported.
                if (!haveCallBack) {
                    showCustomToast("网络超时，请重试。。。", false);
                } else if (response.getCode() == 0 && response.getResult() != null) {
                    save(response.getResult(), name, password);
                    startActivity(new Intent(LandActivity.this, MainNewActivity.class));
                    // Closing this screen keeps the back key in the main screen from returning to
                    // sign-in.
                    finish();
                } else {
                    String desc = response.getDesc();
                    showCustomToast(TextUtils.isEmpty(desc) ? "登录失败" : desc, false);
                }
            }
        });
        webService.start(json);
    }

    /**
     * "comp_id" and "galdalor_uid" are the keys MyApplication reads for the company and manager
     * ids. An empty Save_type is stored as "0" and a null DepartmentList as "". Only "1" in
     * HaveUpdata counts as true. isAutoLogin takes the checkbox, which the next onCreate reads.
     */
    private void save(LoginResult r, String name, String password) {
        L.e("登录成功:" + r.RealName);
        MyApplication.preferences.edit()
                .putInt("comp_id", r.Company_ID)
                .putInt("galdalor_uid", r.ID)
                .putInt("DepartmentID", r.Department_ID)
                .putString("Save_type", TextUtils.isEmpty(r.Save_type) ? "0" : r.Save_type)
                .putString("DepartmentList", r.DepartmentList == null ? "" : r.DepartmentList)
                .putString("xmpp_my_RealName", r.RealName)
                .putString("RealName", r.RealName)
                .putString("username", name)
                .putString("password", password)
                .putString("xmpp_login_name", r.OFUserName)
                .putString("xmpp_login_password", r.OFPassword)
                .putString("huishang_webdomain", r.WebDomain)
                .putBoolean("huishang_have_updata", "1".equals(r.HaveUpdata))
                .putString("huishang_cheknew_url", r.ChekNewUrl)
                .putBoolean("isAutoLogin", autoLogin.isChecked())
                .commit();
    }

    /**
     * The "Login" Result: the colleague's record plus the company's fields.
     */
    private static class LoginResult {
        /**
         * Filled by field name from the reply's JSON through the Gson type built at the request,
         * so renaming a field leaves it unset.
         */
        int ID;
        int Company_ID;
        int Department_ID;
        String RealName;
        String Save_type;
        String DepartmentList;
        String OFUserName;
        String OFPassword;
        String WebDomain;
        String HaveUpdata;
        String ChekNewUrl;
    }
}
