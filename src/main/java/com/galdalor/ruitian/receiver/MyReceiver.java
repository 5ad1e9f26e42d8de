/*
 * Logs system broadcasts: screen unlock, boot, connectivity changes, and a package being
 * installed, updated or removed. onReceive logs the action and then passes every intent to both
 * isNetworkAvailable and packageInfo. Each of those checks the action itself, so an intent
 * produces log lines only in the branches whose action matches.
 */
package com.galdalor.ruitian.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.galdalor.ruitian.Util.LogUtil;

/**
 * 广播接收器，用来接收系统发出的广播
 */

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.e("0 ", "接受广播");
        String action = intent.getAction();
        if (Intent.ACTION_USER_PRESENT.equals(action)) {
            //解锁
            LogUtil.e("0 ", "解锁");
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            //系统启动
            LogUtil.e("0 ", "系统启动");
        }
        // Both methods are called for every intent whatever its action, because each one filters
        // by action on its own.
        isNetworkAvailable(context, intent);
        packageInfo(intent);
    }

    /**
     * Acts only on CONNECTIVITY_ACTION. It reads the active network at the moment of handling and
     * logs its type name, or logs that no network is available when there is none or it is
     * unavailable.
     */
    public void isNetworkAvailable(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            LogUtil.e("mark", "网络状态已经改变");
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                String name = info.getTypeName();
                LogUtil.e("mark", "当前网络名称：" + name);
            } else {
                LogUtil.e("mark", "没有可用网络");
            }
        }
    }

    /**
     * The intent data for these package broadcasts is a package: URI naming the affected package,
     * and it is logged whole. Any other action falls through without logging.
     */
    public void packageInfo(Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            LogUtil.e(data + "被安装了");
        } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            LogUtil.e(data + "被更新了");
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            LogUtil.e(data + "被卸载了");
        }
    }
}
