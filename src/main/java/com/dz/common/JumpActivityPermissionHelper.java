/*
 * Asks for the Android 8.0 permission to install unknown apps and reports the outcome through one
 * PermissionHelper.OnRequestPermissionResultListener. When installs are not yet allowed,
 * requestInstallPermission shows a rationale dialog. Accepting it opens this package's system
 * settings screen with startActivityForResult, so the host activity must forward its
 * onActivityResult here for the outcome to reach the listener. Below 8.0 the request is reported
 * as granted at once. Set the listener before requesting, since every report goes through it.
 */
package com.dz.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.dz.app.R;
import com.velvono.common.TCallback;
import com.velvono.util.CommonUtils;
import com.velvono.util.UIUtils;

public class JumpActivityPermissionHelper {
    private final static String REQUEST_INSTALL_PACKAGES = "android.permission.REQUEST_INSTALL_PACKAGES";
    private final static int REQUEST_INSTALL_PERMISSION = 103;
    /**
     * Set once the settings screen has been launched and never cleared, so callers can tell
     * through isJump2Activity that the app left for settings.
     */
    private boolean isJump2Activity = false;
    private PermissionHelper.OnRequestPermissionResultListener mResultListener;

    private void listener(int requestCode, int result) {
        if (mResultListener != null) {
            mResultListener.onResult(requestCode, result, REQUEST_INSTALL_PACKAGES);
        }
    }

    private void toInstallPermissionSettingIntent(Context context, int requestCode) {
        // Only an Activity can start an activity for a result. With any other context, or below
        // 8.0, nothing is launched and no result is reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context instanceof Activity) {
            Uri packageURI = Uri.parse("package:" + context.getPackageName());
            //注意这个是8.0新API
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
            ((Activity) context).startActivityForResult(intent, requestCode);
            isJump2Activity = true;
        }
    }

    /**
     * 8.0安装应用权限申请
     *
     * @param context context
     */
    @TargetApi(Build.VERSION_CODES.O)
    public boolean canRequestPackageInstalls(Context context) {
        // Below 8.0 or with a null context this reports false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context != null) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return false;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_INSTALL_PERMISSION) {
            // Any result other than RESULT_OK, such as the user backing out of settings, shows a
            // toast and is reported as PERMISSION_DENIED.
            if (resultCode != Activity.RESULT_OK) {
                if (activity != null) {
                    CommonUtils.toast(activity, R.string.permission_install_error_tip);
                }
            }
            listener(requestCode, resultCode == Activity.RESULT_OK ? PermissionUtils.PERMISSION_GRANTED : PermissionUtils.PERMISSION_DENIED);
        }
    }

    public void requestInstallPermission(Context context) {
        requestInstallPermission(context, REQUEST_INSTALL_PERMISSION);
    }

    private void requestInstallPermission(Context context, final int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            listener(requestCode, PermissionUtils.PERMISSION_GRANTED);
            return;
        }
        // When installs are already allowed, no dialog is shown and the listener is not called.
        if (!canRequestPackageInstalls(context)) {
            PermissionHelper.showRationaleDialog(context, UIUtils.getString(context, R.string.permission_install_tip),
                    (data, result, msg) -> {
                        // The dialog passes 0 when its positive button was pressed and -1
                        // otherwise. The cancel path reports -1, the same value as
                        // PermissionUtils.PERMISSION_DENIED.
                        if (result == 0) {
                            toInstallPermissionSettingIntent(context, requestCode);
                        } else {
                            CommonUtils.toast(context, R.string.permission_install_error_tip);
                            listener(requestCode, -1);
                        }
                    });
        }
    }

    public boolean isJump2Activity() {
        return isJump2Activity;
    }

    public void setOnRequestPermissionResultListener(PermissionHelper.OnRequestPermissionResultListener listener) {
        mResultListener = listener;
    }
}
