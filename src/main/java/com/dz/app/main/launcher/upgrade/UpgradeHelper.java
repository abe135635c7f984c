/*
 * Shows a non-cancellable upgrade dialog for a VersionBean and, on confirm, starts a single
 * download window through UpgradeDownloadingHandler. For an APK file the install permission is
 * requested first if the helper reports it cannot install packages, and the download starts only
 * once that permission is granted. The callback receives -1 on cancel and 1 on confirm. The 1 is
 * sent right after the click, even while the permission request is still pending. Under forced
 * upgrade the dialog stays on screen after confirm.
 */
package com.dz.app.main.launcher.upgrade;

import android.content.Context;
import android.text.TextUtils;

import com.dz.app.main.userset.bean.VersionBean;
import com.dz.common.JumpActivityPermissionHelper;
import com.dz.common.PermissionUtils;
import com.velvono.common.Callback;

/**
 * 版本升级帮助者：弹出升级对话框，确认后（必要时先申请安装权限）交给 UpgradeDownloadingHandler 下载安装。
 * 回调 code：-1 取消升级，1 开始升级。
 */
public class UpgradeHelper {

    private final Context mContext;
    private UpgradeDownloadingHandler mDownloadingHandler;

    public UpgradeHelper(Context context) {
        this.mContext = context;
    }

    public void showUpgradeDialog(VersionBean versionBean, boolean isForceUpgrade,
                                  JumpActivityPermissionHelper permissionHelper) {
        showUpgradeDialog(versionBean, isForceUpgrade, permissionHelper, null);
    }

    public void showUpgradeDialog(VersionBean versionBean, boolean isForceUpgrade,
                                  JumpActivityPermissionHelper permissionHelper, Callback callback) {
        // A null bean shows nothing, and the callback is never called.
        if (versionBean == null) {
            return;
        }
        UpdateDialog dialog = new UpdateDialog(mContext, versionBean.getVerInfo(),
                versionBean.getVersionNumber(), isForceUpgrade);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelClickListener(v -> {
            if (callback != null) {
                callback.nextStep(-1, "cancel");
            }
        });
        dialog.setUpdateClickListener(v -> {
            // 强制升级时对话框保持显示
            if (!isForceUpgrade) {
                dialog.dismiss();
            }
            String url = versionBean.getVerFileUrl();
            // The check ignores case and looks only at how the URL ends, so "x.APK" counts. An
            // empty or null URL skips the permission step and downloads directly.
            boolean isApk = !TextUtils.isEmpty(url) && url.toLowerCase().endsWith("apk");
            if (isApk && permissionHelper != null && !permissionHelper.canRequestPackageInstalls(mContext)) {
                permissionHelper.setOnRequestPermissionResultListener((requestCode, result, permission) -> {
                    if (result == PermissionUtils.PERMISSION_GRANTED) {
                        startDownloading(versionBean);
                    }
                });
                permissionHelper.requestInstallPermission(mContext);
            } else {
                startDownloading(versionBean);
            }
            if (callback != null) {
                callback.nextStep(1, "upgrade");
            }
        });
        dialog.show();
    }

    private void startDownloading(VersionBean versionBean) {
        // A confirm while the download window is already showing is ignored. This matters under
        // forced upgrade, where the dialog stays clickable.
        if (mDownloadingHandler != null && mDownloadingHandler.isShowing()) {
            return;
        }
        mDownloadingHandler = new UpgradeDownloadingHandler(mContext, versionBean.getVerFileUrl(),
                versionBean.getVersionNumber());
        mDownloadingHandler.show();
    }
}
