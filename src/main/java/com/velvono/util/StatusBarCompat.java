/*
 * Adjusts an activity's status bar: its color, whether content draws beneath it, fullscreen
 * hiding, and whether its icons are dark or light. statusBarMode tries light or dark mode in a
 * fixed order. It first tries a reflective call in MIUISetStatusBarLightMode, then a reflective
 * flag in flymeSetStatusBarLightMode, and finally the standard SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
 * The returned code 1, 2 or 3 tells which path took effect. The color is set through compat only
 * after a path succeeds, and INVALID_VAL means leave the color unchanged.
 */
package com.velvono.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class StatusBarCompat {

    private final static String TAG = "StatusBarCompat";
    private final static int COLOR_DEFAULT = Color.parseColor("#20000000");

    /**
     * Sentinel for no color: compat skips setStatusBarColor for it, and compatDarkMode skips its
     * fallback.
     */
    public final static int INVALID_VAL = 0x7fffffff;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void transparencyBar(Activity activity) {
        // Translucent status is cleared and bar-background drawing is enabled so that
        // setStatusBarColor takes effect. The layout flags let content extend under the bar, which
        // is then made transparent.
        Window localWindow = activity.getWindow();
        localWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        localWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        localWindow.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        localWindow.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void compat(Activity activity) {
        compat(activity, INVALID_VAL);
    }

    public static void fullScreenByHidingStatus(Activity activity, boolean fullscreen) {
        if (fullscreen) {
            // FLAG_FULLSCREEN is toggled by editing the current attributes and writing them back,
            // which keeps the other flags. FLAG_LAYOUT_NO_LIMITS is added or cleared alongside it.
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(attrs);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(attrs);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Returns the path code from statusBarMode, or Color.TRANSPARENT (0) if anything throws;
     * colorOn is applied as a color value.
     */
    public static int compatLightMode(Activity activity, int colorOn) {
        int result = Color.TRANSPARENT;
        try {
            result = statusBarMode(activity, colorOn, true);
        } catch (Exception ignored) {
        }
        return result;
    }

    public static void compatDarkMode(Activity activity, int colorOn) {
        int result = Color.TRANSPARENT;
        try {
            result = statusBarMode(activity, colorOn, false);
            // A TRANSPARENT result means statusBarMode threw, since it otherwise returns 1 to 3.
            // The fallback then treats colorOn as a color resource id and resolves it before
            // setting it.
            if (result == Color.TRANSPARENT && colorOn != INVALID_VAL) {
                compat(activity, getColor(activity, colorOn));
            }
        } catch (Exception ignored) {
        }
    }

    public static void compat(Activity activity, int colorOn) {
        if (colorOn != INVALID_VAL) {
            activity.getWindow().setStatusBarColor(colorOn);
        }
    }

    private static int getColor(Activity activity, int res) {
        return activity.getResources().getColor(res);
    }

    private static int statusBarMode(Activity activity, int colorOn, boolean lightMode) {
        int result = Color.TRANSPARENT;
        try {
            result = statusBarMode(activity, lightMode);
            // The color is set only after a mode path succeeded; any exception leaves result
            // TRANSPARENT and is swallowed.
            if (result != Color.TRANSPARENT) {
                compat(activity, colorOn);
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    private static int statusBarMode(final Activity activity, boolean lightMode) {
        int result;
        // Each vendor attempt returns false on any reflection failure, so the chain falls through
        // to the standard flag.
        if (MIUISetStatusBarLightMode(activity, lightMode)) {
            result = 1;
        } else if (flymeSetStatusBarLightMode(activity.getWindow(), lightMode)) {
            result = 2;
        } else {
            View decorView = activity.getWindow().getDecorView();
            int visibility = decorView.getSystemUiVisibility();
            // Only the light-status-bar bit changes; other visibility bits are preserved.
            // lightMode true sets the bit, which asks for dark icons.
            decorView.setSystemUiVisibility(lightMode
                    ? visibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : visibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            result = 3;
        }
        return result;
    }

    private static boolean MIUISetStatusBarLightMode(Activity activity, boolean lightMode) {
        boolean compat = false;
        Window window = activity.getWindow();
        if (window != null) {
            Class clazz = activity.getWindow().getClass();
            try {
                int darkModeFlag;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                // setExtraFlags takes a value and a mask: passing the flag as both sets it, and
                // passing 0 with the flag clears it.
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (lightMode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                compat = true;

                // The platform bit is updated as well, so the vendor flag and the standard flag
                // agree.
                View decorView = activity.getWindow().getDecorView();
                int visibility = decorView.getSystemUiVisibility();
                decorView.setSystemUiVisibility(lightMode
                        ? visibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        : visibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } catch (Exception e) {
                Log.e(TAG, "设置小米状态栏样式失败:" + e.toString());
            }
        }
        return compat;
    }

    private static boolean flymeSetStatusBarLightMode(Window window, boolean lightMode) {
        boolean compat = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // The bit constant and the per-window flags field are both reached by reflection.
                // The edited LayoutParams must be set back on the window to take effect.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField(
                        "MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (lightMode) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                compat = true;
            } catch (Exception e) {
                Log.e(TAG, "设置魅族状态栏样式失败:" + e.toString());
            }
        }
        return compat;
    }

    private static int getStatusBarHeight(Context context) {
        int result = 0;
        // Reads the platform's own status_bar_height dimension; a missing resource leaves the
        // result at 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private static int calculateStatusColor(@ColorInt int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        // Darkens each channel by alpha/255 and forces full opacity. Alpha 51 gives a factor of
        // 0.8, so a channel of 128 becomes (int)(102.4 + 0.5) = 102. An alpha of 0 returns the
        // color unchanged, including its own alpha.
        float a = 1 - alpha / 255f;
        int red = color >> 16 & 0xff;
        int green = color >> 8 & 0xff;
        int blue = color & 0xff;
        red = (int) (red * a + 0.5);
        green = (int) (green * a + 0.5);
        blue = (int) (blue * a + 0.5);
        return 0xff << 24 | (red << 16) | (green << 8) | blue;
    }
}
