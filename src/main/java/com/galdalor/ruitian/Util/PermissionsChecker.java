/*
 * Checks runtime permissions against the application context and, for location, asks the user to
 * grant them through the caller's context. The constructor keeps both contexts: every check uses
 * the application context, while the request dialog needs the original one to be an Activity.
 * lacksPermissions stops at the first denied permission, while lacksPermissionsList collects every
 * denied one in argument order.
 */
package com.galdalor.ruitian.Util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/*
 * 权限监测的类
 */
public class PermissionsChecker {
    private final Context mContext;
    // 调用方传入的原始上下文，用于请求权限
    private final Context mOriginContext;

    public PermissionsChecker(Context context) {
        mContext = context.getApplicationContext();
        // Kept separately because requestPermissions needs an Activity, which the application
        // context is not.
        mOriginContext = context;
    }

    // 判断权限集合
    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    // 判断权限集合
    public List lacksPermissionsList(String... permissions) {
        // Empty when nothing is denied or no permissions are passed, never null.
        List<String> lackPermissionList=new ArrayList<>();
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                lackPermissionList.add(permission);
            }
        }
        return lackPermissionList;
    }

    // 判断是否缺少权限
    public boolean lacksPermission(String permission) {
        // A permission counts as lacking only when the check returns PERMISSION_DENIED.
        return ContextCompat.checkSelfPermission(mContext, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

    //检查位置权限
    public boolean checkLocationPermisson(){
        //检查权限
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED||
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Reached when coarse location is not granted on M or later, or when fine location or
            // phone state is not granted on any version, because && binds tighter than ||.
            Toast.makeText(mContext, "没有权限,请手动开启定位权限", Toast.LENGTH_SHORT).show();
            // If the caller passed a non-Activity context, only the toast is shown and nothing is
            // requested.
            if (mOriginContext instanceof Activity) {
                // The Activity's onRequestPermissionsResult receives request code 1100, and this
                // method returns false without waiting for the user's answer.
                ActivityCompat.requestPermissions((Activity) mOriginContext, new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE,}, 1100);
            }
            return false;

        } else {
            return true;
        }
    }
}
