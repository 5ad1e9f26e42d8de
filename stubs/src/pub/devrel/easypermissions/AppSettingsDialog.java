// Stand-in for EasyPermissions (pub.devrel.easypermissions) over the platform's permission calls.
package pub.devrel.easypermissions;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

/** A dialog that sends the user to this app's system settings screen to grant refused permissions. */
public class AppSettingsDialog {
    private static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

    private final Fragment host;

    private AppSettingsDialog(Fragment host) {
        this.host = host;
    }

    public void show() {
        // The title and message are fixed here; the library's Builder also lets the caller set its
        // own title and rationale.
        new AlertDialog.Builder(host.getContext())
                .setTitle("需要权限")
                .setMessage("缺少所需的权限，应用可能无法正常工作。请在应用设置中打开权限。")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", host.getContext().getPackageName(), null));
                        host.startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {
        private final Fragment host;

        public Builder(Fragment host) {
            this.host = host;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(host);
        }
    }
}
