package com.galdalor.ruitian;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.L;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.Util.ZJResponse;

import java.lang.reflect.Type;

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
        loginButton.setEnabled(false);
        showNotDialog("正在登录...");
        ZJRequest zjRequest = new ZJRequest();
        zjRequest.setUserName(name);
        zjRequest.setPassword(password);
        final String json = JsonUtil.toJson(zjRequest);
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                String result = DataUtil.callWebService("Login", json);
                Type type = new TypeToken<ZJResponse<LoginResult>>() {
                }.getType();
                ZJResponse<LoginResult> response = JsonUtil.fromJson(result, type);
                if (response == null) {
                    msg.what = 2;
                    msg.obj = "网络超时，请重试。。。";
                } else if (response.getCode() == 0 && response.getResult() != null) {
                    save(response.getResult(), name, password);
                    msg.what = 1;
                } else {
                    msg.what = 2;
                    msg.obj = response.getDesc();
                }
                mHandler.sendMessage(msg);
            }
        }.start();
    }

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

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissDialog();
            loginButton.setEnabled(true);
            if (msg.what == 1) {
                startActivity(new Intent(LandActivity.this, MainNewActivity.class));
                finish();
            } else {
                showCustomToast(TextUtils.isEmpty((String) msg.obj) ? "登录失败" : (String) msg.obj, false);
            }
        }
    };

    /**
     * The "Login" Result: the colleague's record plus the company's fields.
     */
    private static class LoginResult {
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
