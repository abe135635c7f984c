/*
 * Static wrappers over ContextCompat and ActivityCompat for checking and requesting runtime
 * permissions, plus shared request codes, result values and permission names. The result of every
 * request arrives in the activity's onRequestPermissionsResult under the request code passed in.
 */
package com.dz.common;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限辅助类
 */
public class PermissionUtils {
    /**
     * 请求目标的 REQUEST_CODE
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 100;
    public static final int REQUEST_CAMERA = 101;
    public static final int REQUEST_CALL_PHONE = 102;
    public static final int REQUEST_CALL_PHONE_OTHER = 103;

    /**
     * 权限检测结果返回值
     */
    public static final int PERMISSION_GRANTED = 0;
    /**
     * Same values as PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED, so listener results
     * compare directly with system results.
     */
    public static final int PERMISSION_DENIED = -1;

    /**
     * 权限 CODE
     */
    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String CAMERA = "android.permission.CAMERA";
    public static final String CALL_PHONE_PERMISSION = "android.permission.CALL_PHONE";
    public static final String CHANGE_NETWORK_STATE = "android.permission.CHANGE_NETWORK_STATE";

    private static String[] getPermissionsStorage() {
        // Holds the read and write storage permission names, in that order, so both go in a single
        // request.
        List<String> perms = new ArrayList<>(2);
        perms.add(READ_EXTERNAL_STORAGE);
        perms.add(WRITE_EXTERNAL_STORAGE);

        return perms.toArray(new String[perms.size()]);
    }

    /**
     * 验证是否拥有访问存储空间的权限
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Only the write permission is checked, but both read and write are requested when it is
        // missing. Nothing happens when it is already held.
        if (ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(activity, REQUEST_EXTERNAL_STORAGE, getPermissionsStorage());
        }
    }

    /**
     * 验证是否拥有访问相机的权限
     */
    public static boolean hasCameraPermission(Activity activity) {
        return hasPermission(activity, CAMERA);
    }

    public static boolean hasPermission(Activity activity, String perm) {
        // checkSelfPermission returns 0 for granted or -1 for denied, so any value other than -1
        // counts as held.
        return ContextCompat.checkSelfPermission(activity, perm) != PERMISSION_DENIED;
    }

    /**
     * 验证是否拥有写入存储空间的权限
     */
    public static boolean hasWriteStoragePermission(Activity activity) {
        return hasPermission(activity, WRITE_EXTERNAL_STORAGE);
    }

    public static void requestCameraPermission(Activity activity, int requestCode) {
        requestPermissions(activity, requestCode, CAMERA);
    }

    public static void requestPermissions(Activity activity, int requestCode, String... perms){
        // The request runs asynchronously. No outcome is returned here; it is delivered to the
        // activity's callback together with requestCode.
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }

    public static void requestWriteStoragePermission(Activity activity, int requestCode) {
        requestPermissions(activity, requestCode, WRITE_EXTERNAL_STORAGE);
    }

}
