/*
 * Checks whether the app holds nine runtime permissions, grouped into six checks, and if any are
 * missing shows a bottom sheet that asks the user for them through EasyPermissions. Callers start
 * at haveAll, which reports true straight to the listener when everything is held, and otherwise
 * shows the sheet. Inside the sheet, the submit button calls requestPerm. The system result is
 * forwarded to EasyPermissions, which either runs requestPerm again through its annotation on a
 * full grant or calls onPermissionsDenied. refreshState runs on every resume and after a grant,
 * updating the status icons and reporting to the listener, which is the only state the methods
 * share.
 */
package com.galdalor.ruitian.permiss;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.galdalor.ruitian.R;
import com.galdalor.ruitian.Util.UiTool;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 权限管理
 * <p>
 * INTERNET  允许程序打开网络套接字
 * ACCESS_NETWORK_STATE  允许程序访问有关GSM网络信息
 * ACCESS_WIFI_STATE 允许程序访问Wi-Fi网络状态信息
 * READ/WRITE_EXTERNAL_STORAGE 允许读取SD卡(写入 外部存储)
 * CAMERA 允许访问摄像头进行拍照
 * RECORD_AUDIO  个人理解为允许拍摄视频或录音
 * ACCESS_COARSE/FINE_LOCATION 允许通过WiFi或移动基站的方式获取用户错略的经纬度信息/允许通过GPS芯片接收卫星的定位信息
 */
public class PermissiomFragment extends BottomSheetDialogFragment implements EasyPermissions.PermissionCallbacks {
    private static final int RC = 0x100;
    /**
     * Optional callback that may stay null, so every use checks it first; it is only set through
     * the setter.
     */
    private PermissionLister permissionLister;

    /**
     * The framework needs a no-argument constructor to recreate the fragment, and a recreated
     * instance starts with a null listener.
     */
    public PermissiomFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_permissiom, container, false);
        // The only path from the sheet's UI to the permission request.
        view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPerm();
            }
        });
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Replaces the default bottom sheet dialog with the subclass below so that its window
        // height can be set.
        TransStatusBottomSheetDialog bottomSheetDialog = new TransStatusBottomSheetDialog(getContext());
        return bottomSheetDialog;
    }

    /**
     * Does nothing while there is no view, such as before onCreateView. When all six groups are
     * held it reports true and leaves the icons as they are. Otherwise it shows the icon of each
     * group that is already granted, hides the rest, and reports false, so the listener can be
     * called again on every resume.
     */
    private void refreshState(View fragmentView) {
        if (fragmentView != null) {
            Context context = PermissiomFragment.this.getContext();
            boolean haveNetworkPerm = PermissiomFragment.haveNetworkPerm(context);
            boolean haveReadPerm = PermissiomFragment.haveReadPerm(context);
            boolean haveWritePerm = PermissiomFragment.haveWritePerm(context);
            boolean haveRecordAudioPerm = PermissiomFragment.haveRecordAudioPerm(context);
            boolean haveTakePhotoPerm = PermissiomFragment.haveTakePhotoPerm(context);
            boolean haveLocationPer = PermissiomFragment.haveLocationPerm(context);
            if (haveNetworkPerm && haveReadPerm && haveWritePerm && haveRecordAudioPerm && haveTakePhotoPerm && haveLocationPer) {
                if (permissionLister != null) {
                    permissionLister.onPermisionLister(true);
                }
            } else {
                fragmentView.findViewById(R.id.im_state_permission_netwok).setVisibility(haveNetworkPerm ? View.VISIBLE : View.GONE);
                fragmentView.findViewById(R.id.im_state_permission_read).setVisibility(haveReadPerm ? View.VISIBLE : View.GONE);
                fragmentView.findViewById(R.id.im_state_permission_write).setVisibility(haveWritePerm ? View.VISIBLE : View.GONE);
                fragmentView.findViewById(R.id.im_state_permission_record).setVisibility(haveRecordAudioPerm ? View.VISIBLE : View.GONE);
                fragmentView.findViewById(R.id.im_state_permission_creame).setVisibility(haveTakePhotoPerm ? View.VISIBLE : View.GONE);
                fragmentView.findViewById(R.id.im_state_permission_location).setVisibility(haveLocationPer ? View.VISIBLE : View.GONE);
                if (permissionLister != null) {
                    permissionLister.onPermisionLister(false);
                }
            }
        }
    }

    /**
     * Each of these helpers is true only when every permission in its array is held: network needs
     * all three, and location needs both coarse and fine.
     */
    private static boolean haveNetworkPerm(@NonNull Context context) {
        String[] perms = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,};
        return EasyPermissions.hasPermissions(context, perms);
    }

    private static boolean haveReadPerm(@NonNull Context context) {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
        return EasyPermissions.hasPermissions(context, perms);
    }

    private static boolean haveWritePerm(@NonNull Context context) {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        return EasyPermissions.hasPermissions(context, perms);
    }

    private static boolean haveRecordAudioPerm(@NonNull Context context) {
        String[] perms = {Manifest.permission.RECORD_AUDIO};
        return EasyPermissions.hasPermissions(context, perms);
    }

    private static boolean haveTakePhotoPerm(@NonNull Context context) {
        String[] perms = {Manifest.permission.CAMERA};
        return EasyPermissions.hasPermissions(context, perms);
    }

    private static boolean haveLocationPerm(@NonNull Context context) {
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        return EasyPermissions.hasPermissions(context, perms);
    }

    /**
     * Receives true once all six groups are held, and false while any of them is missing.
     */
    public interface PermissionLister {
        void onPermisionLister(boolean isOK);
    }

    /**
     * Private, so haveAll is the only entry point that shows the sheet; the class name serves as
     * the fragment tag.
     */
    private static void show(FragmentManager fragmentManager, PermissionLister permissionLister) {
        PermissiomFragment permissiomFragment = new PermissiomFragment();
        if (permissionLister != null)
            permissiomFragment.setPermissionLister(permissionLister);
        permissiomFragment.show(fragmentManager, PermissiomFragment.class.getName());
    }

    /**
     * The && chain stops at the first missing group. For example, if the camera is denied,
     * location is never checked and the sheet is shown. The listener's answer then comes later
     * from refreshState, not from this call.
     */
    public static void haveAll(@NonNull Context context, FragmentManager fragmentManager, PermissionLister permissionLister) {
        boolean isOK = PermissiomFragment.haveNetworkPerm(context) && PermissiomFragment.haveReadPerm(context) &&
                PermissiomFragment.haveWritePerm(context) && PermissiomFragment.haveRecordAudioPerm(context)
                && PermissiomFragment.haveTakePhotoPerm(context) && PermissiomFragment.haveLocationPerm(context);
        if (!isOK)
            PermissiomFragment.show(fragmentManager, permissionLister);
        else if (permissionLister != null)
            permissionLister.onPermisionLister(true);
    }

    /**
     * If all nine are granted, it shows a toast and refreshes. Otherwise the library shows a
     * rationale with the title string and then the system prompt. Once every permission in request
     * RC is granted, the library runs this method again through the annotation, and this time it
     * takes the first branch.
     */
    @AfterPermissionGranted(RC)
    private void requestPerm() {
        String[] perms = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(getContext(), perms)) {
            // Have permission, do the thing!
            Toast.makeText(getContext(), R.string.label_permission_ok, Toast.LENGTH_SHORT).show();
            refreshState(PermissiomFragment.this.getView());
        } else {
            // Ask for all the permissions
            EasyPermissions.requestPermissions(this, getString(R.string.title_assist_permissions), RC, perms);
        }
    }

    /**
     * Left empty because a full grant is handled when the annotated requestPerm runs again.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the system prompt or the settings screen
        // updates the icons and notifies the listener.
        refreshState(PermissiomFragment.this.getView());
    }

    /**
     * Runs when any permission in the request is denied. Returning from the settings screen
     * resumes the fragment, and onResume then refreshes the state.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // This will display a dialog directing them to enable the permission in app settings.
        new AppSettingsDialog.Builder(this).build().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This forwarding is what drives EasyPermissions. Without it, neither the callbacks nor
        // the annotated requestPerm would ever run.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public PermissionLister getPermissionLister() {
        return permissionLister;
    }

    public void setPermissionLister(PermissionLister permissionLister) {
        this.permissionLister = permissionLister;
    }

    /**
     * A bottom sheet whose window height is the screen height minus the status bar height,
     * measured from the owner activity.
     */
    public static class TransStatusBottomSheetDialog extends BottomSheetDialog {

        public TransStatusBottomSheetDialog(@NonNull Context context) {
            super(context);
        }

        public TransStatusBottomSheetDialog(@NonNull Context context, @StyleRes int theme) {
            super(context, theme);
        }

        protected TransStatusBottomSheetDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Window window = getWindow();
            if (window != null) {
                // For example, a 1920 px screen with a 72 px status bar gives a window height of
                // 1848.
                int statusBarHeight = UiTool.getScreenHeight(getOwnerActivity()) - UiTool.getStatusBarHeight(getOwnerActivity());
                // A result that is not positive falls back to -1, which setLayout treats as
                // MATCH_PARENT, just like the width argument.
                if (statusBarHeight <= 0)
                    statusBarHeight = -1;
                window.setLayout(-1, statusBarHeight);
            }
        }
    }
}
