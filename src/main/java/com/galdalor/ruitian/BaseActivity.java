package com.galdalor.ruitian;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.Util.ClueCustomToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.jpush.im.android.api.event.LoginStateChangeEvent;

/**
 * Base of the app's screens. Sets no layout; offers the login preferences, toasts, the progress
 * dialog, date helpers, the slide-in panel animations and the forced chat logout.
 */
public class BaseActivity extends AppCompatActivity {
    protected SharedPreferences preferences = MyApplication.preferences;
    protected Context context = this;
    /** Slides a right-hand panel in from the right edge. */
    protected Animation mRShowAction;
    /** Slides a right-hand panel out to the right edge. */
    protected Animation mRHiddenAction;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (preferences == null) {
            preferences = getSharedPreferences("yqy_login_set", Context.MODE_PRIVATE);
        }
        mRShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mRShowAction.setDuration(300);
        mRHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mRHiddenAction.setDuration(300);
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        super.onDestroy();
    }

    /**
     * A toast with the success or warning icon.
     */
    public void showCustomToast(String message, boolean isSuccess) {
        ClueCustomToast.showToast(this, isSuccess ? R.mipmap.toast_sucess : R.mipmap.toast_warn, message);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A progress dialog that the user cannot cancel; close it with dismissDialog.
     */
    public void showNotDialog(String message) {
        openProgress(message, false);
    }

    /**
     * A progress dialog that the back key can cancel.
     */
    public void showDialog(String message) {
        openProgress(message, true);
    }

    /**
     * Changes the text of the progress dialog that is showing.
     */
    public void updataDialog(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        }
    }

    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // the window is already gone
            }
        }
        progressDialog = null;
    }

    private void openProgress(String message, boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Hides the soft keyboard.
     */
    public void closeInput() {
        View view = getCurrentFocus();
        if (view == null) {
            view = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public long getSystemTime() {
        return System.currentTimeMillis();
    }

    /**
     * A month or day with two digits: 5 gives "05".
     */
    public String formatDate(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * The current time as "yyyy-MM-dd HH:mm:ss".
     */
    public String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * Shows title in the action bar with a back arrow that closes the screen.
     */
    public void initBackTitle(String title) {
        setTitle(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void setTranslucentStatusColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Whether this screen belongs to the signed-in chat session, so that a forced logout must
     * leave it for the login screen.
     */
    protected boolean isLoginActivity() {
        return false;
    }

    /**
     * The chat service signed the user out (password changed, signed in elsewhere, deleted).
     * Delivered to screens that register themselves with JMessageClient.
     */
    public void onEvent(LoginStateChangeEvent event) {
        if (!isLoginActivity()) {
            return;
        }
        String text;
        switch (event.getReason()) {
            case user_password_change:
                text = "密码被修改，请重新登录";
                break;
            case user_deleted:
                text = "用户登录异常，即将退出";
                break;
            default:
                text = "你的账号在另一台设备登录，即将退出";
                break;
        }
        loginoutToLogin(text);
    }

    /**
     * Tells the user why, then ends the chat login, turns off auto-login and returns to the login
     * screen, closing the app's other screens.
     */
    protected void loginoutToLogin(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(BaseActivity.this)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MyApplication.getInstance().getGotyeAPI().logout();
                                preferences.edit().putBoolean("isAutoLogin", false).commit();
                                Intent intent = new Intent(BaseActivity.this, LandActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .show();
            }
        });
    }
}
