/*
 * Checks and requests storage, camera and CALL_PHONE runtime permissions for one activity, and
 * turns denials into a dialog that leads the user to the app's settings. Each check method returns
 * true when the permission is held; otherwise it starts a system request with a fixed request code
 * and returns false. The activity must then pass its onRequestPermissionsResult here, where the
 * code and permission are matched and outcomes go to an OnRequestPermissionResultListener. Dialog
 * texts come from a per-request-code map filled in the constructor and changeable with setTips.
 */
package com.dz.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.dz.app.R;
import com.dz.app.widget.dialog.CommonDialog;
import com.velvono.common.TCallback;
import com.velvono.util.UIUtils;

import java.util.HashMap;

public final class PermissionHelper {
    /**
     * Result value reported for the camera when the settings dialog has just been shown, before
     * the user answers it.
     */
    public static final int SHOW_RATIONALE_DIALOG = 1022;
    private static final String STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;
    private static final String CALL_PHONE_PERMISSION = Manifest.permission.CALL_PHONE;

    private static final int REQUEST_EXTERNAL_STORAGE = 100;
    private static final int REQUEST_CAMERA = 101;
    private static final int REQUEST_CALL_PHONE = 102;

    private final Activity mActivity;
    /**
     * Prompt text per request code. A missing or empty entry falls back to a fixed text in
     * onRequestPermissionsResult.
     */
    private final HashMap<Integer, String> mTipMap = new HashMap<>();

    public PermissionHelper(Activity activity) {
        mActivity = activity;
        mTipMap.put(REQUEST_EXTERNAL_STORAGE, UIUtils.getString(activity, R.string.permission_storage_tip));
        mTipMap.put(REQUEST_CAMERA, UIUtils.getString(activity, R.string.permission_camera_tip));
        mTipMap.put(REQUEST_CALL_PHONE, "想要及时收到通知栏信息，需获取手机悬浮窗权限");
    }

    /**
     * Shows the shared dialog for this activity. The positive button opens app details settings
     * without reporting; any other button reports the given result for the permission.
     */
    private void showRationaleDialog(final String prompt, final int requestCode, final int result, final String permission, final OnRequestPermissionResultListener listener) {
        showRationaleDialog(mActivity, prompt, (data, reqCode, resultCode) -> {
            if (reqCode == 0) {
                startSettingActivity(mActivity);
            } else if (listener != null) {
                listener.onResult(requestCode, result, permission);
            }
        });
    }

    public boolean checkCameraPermission() {
        if (!PermissionUtils.hasPermission(mActivity, CAMERA_PERMISSION)) {
            requestCameraPermission();
            return false;
        }
        return true;
    }

    public boolean checkDrawOverlay() {
        // When overlays cannot be drawn, this starts the CALL_PHONE request. The denial branch for
        // that code in onRequestPermissionsResult is where the overlay settings screen is offered.
        if (cantDrawOverlays()) {
            requestCallPhonePermission();
            return false;
        }
        return true;
    }

    public boolean checkStoragePermission() {
        if (!checkStoragePermissionOnly()) {
            requestExternalStoragePermission();
            return false;
        }
        return true;
    }

    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults, OnRequestPermissionResultListener listener) {
        // Entries of permissions pair by index with grantResults, so the listener may be called
        // once per permission. A granted permission is reported as PERMISSION_GRANTED. A denial is
        // handled only when it matches the permission tied to the request code; other denials are
        // not reported.
        int length = permissions.length;
        for (int i = 0; i < length; i++) {
            String permission = permissions[i];
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (STORAGE_PERMISSION.equals(permission) && requestCode == REQUEST_EXTERNAL_STORAGE) {
                    // After a denial, no rationale to show typically means the user chose not to
                    // be asked again, so the settings dialog is the remaining path. Otherwise the
                    // denial is reported directly.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                        String prompt = mTipMap.get(requestCode);
                        if (TextUtils.isEmpty(prompt)) {
                            prompt = UIUtils.getString(mActivity, R.string.permission_storage_tip);
                        }
                        showRationaleDialog(prompt, requestCode, PermissionUtils.PERMISSION_DENIED, permission, listener);
                    } else if (listener != null) {
                        listener.onResult(requestCode, PermissionUtils.PERMISSION_DENIED, permission);
                    }
                } else if (CAMERA_PERMISSION.equals(permission) && requestCode == REQUEST_CAMERA) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                        String prompt = mTipMap.get(requestCode);
                        if (TextUtils.isEmpty(prompt)) {
                            prompt = UIUtils.getString(mActivity, R.string.permission_camera_tip);
                        }
                        // The camera branch reports twice: SHOW_RATIONALE_DIALOG right away, and
                        // PERMISSION_DENIED later if the dialog is closed with a button other than
                        // the positive one.
                        showRationaleDialog(prompt, requestCode, PermissionUtils.PERMISSION_DENIED, permission, listener);
                        if (listener != null) {
                            listener.onResult(requestCode, SHOW_RATIONALE_DIALOG, permission);
                        }
                    } else if (listener != null) {
                        listener.onResult(requestCode, PermissionUtils.PERMISSION_DENIED, permission);
                    }
                } else if (CALL_PHONE_PERMISSION.equals(permission) && requestCode == REQUEST_CALL_PHONE) {
                    // The CALL_PHONE denial shows the dialog every time, without checking for a
                    // rationale.
                    String prompt = mTipMap.get(requestCode);
                    Activity activity = mActivity;
                    if (TextUtils.isEmpty(prompt)) {
                        prompt = "想要及时收到通知栏信息，需获取手机悬浮窗权限";
                    }
                    showRationaleDialog(activity, prompt, (data, reqCode, result) -> {
                        if (reqCode == 0) {
                            // On the positive button, if overlays still cannot be drawn, the
                            // overlay permission screen for this package opens with request code
                            // 10. Otherwise the app details settings open. Neither path reports to
                            // the listener.
                            if (cantDrawOverlays()) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                                activity.startActivityForResult(intent, 10);
                            } else {
                                startSettingActivity(activity);
                            }
                        } else if (listener != null) {
                            listener.onResult(requestCode, PermissionUtils.PERMISSION_DENIED, CALL_PHONE_PERMISSION);
                        }
                    });
                }
            } else if (listener != null) {
                listener.onResult(requestCode, PermissionUtils.PERMISSION_GRANTED, permission);
            }
        }
    }

    /**
     * Builds a CommonDialog with a go button and a cancel button. The positive button calls back
     * with (null, 0, "") or, with no callback, opens app details settings directly. The other
     * button calls back with (null, -1, "cancel"). The dialog is cancelled after either button.
     */
    public static void showRationaleDialog(final Context context, String content, TCallback<Object> callback) {
        new CommonDialog.Builder(context)
                .setTitle(R.string.permission_title)
                .setMessage(content)
                .setRightButton(R.string.permission_go)
                .setLeftButton(R.string.permission_cancel)
                .setListener((dialog, whichButton) -> {
                    if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                        if (callback != null) {
                            callback.nextStep(null, 0, "");
                        } else {
                            startSettingActivity(context);
                        }
                    } else if (callback != null) {
                        callback.nextStep(null, -1, "cancel");
                    }
                    dialog.cancel();
                } ).show();
    }

    private boolean cantDrawOverlays() {
        // True only when the UIUtils API level check holds and Settings.canDrawOverlays reports
        // that this activity may not draw over other apps.
        return UIUtils.isAPILevelUp23() && !Settings.canDrawOverlays(mActivity);
    }

    private void requestCameraPermission() {
        requestPermission(REQUEST_CAMERA, CAMERA_PERMISSION);
    }

    private void requestExternalStoragePermission() {
        requestPermission(REQUEST_EXTERNAL_STORAGE, STORAGE_PERMISSION);
    }

    private void requestPermission(int requestCode, String permission) {
        PermissionUtils.requestPermissions(mActivity, requestCode, permission);
    }

    private static void startSettingActivity(Context context) {
        AppUtil.openAppDetailSettings(context);
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked, and the storage request asks for that single
     * permission as well.
     */
    public boolean checkStoragePermissionOnly() {
        return PermissionUtils.hasPermission(mActivity, STORAGE_PERMISSION);
    }

    public void requestCallPhonePermission() {
        requestPermission(REQUEST_CALL_PHONE, CALL_PHONE_PERMISSION);
    }

    public interface OnRequestPermissionResultListener {
        void onResult(int requestCode, int result, String permission);
    }

    /**
     * Replaces the prompt for a request code. The prompt is read when onRequestPermissionsResult
     * shows a dialog, so set it before the denial arrives.
     */
    public void setTips(int requestCode, String prompt) {
        mTipMap.put(requestCode, prompt);
    }
}
