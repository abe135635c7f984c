// Replacement for the com.hjq.toast ("ToastUtils") library, written from the app's calls
// (com/velvono/util/CommonUtils.java, com/velvono/app/SimpleApplication.java): init, show(int),
// show(CharSequence), setGravity, delayedShow. It shows plain android.widget.Toast on the main thread.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public final class ToastUtils {

    private static Application sApplication;
    private static Handler sHandler;
    private static int sGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private static int sXOffset;
    private static int sYOffset;
    private static boolean sGravitySet;

    private ToastUtils() {
    }

    public static void init(Application application) {
        sApplication = application;
        sHandler = new Handler(Looper.getMainLooper());
    }

    public static void setGravity(int gravity, int xOffset, int yOffset) {
        sGravity = gravity;
        sXOffset = xOffset;
        sYOffset = yOffset;
        sGravitySet = true;
    }

    public static void show(int resId) {
        checkInit();
        show(sApplication.getResources().getText(resId));
    }

    public static void show(CharSequence text) {
        delayedShow(text, 0);
    }

    public static void delayedShow(CharSequence text, long delayMillis) {
        checkInit();
        if (text == null || text.length() == 0) {
            return;
        }
        final CharSequence message = text;
        final int gravity = sGravity;
        final int xOffset = sXOffset;
        final int yOffset = sYOffset;
        final boolean gravitySet = sGravitySet;
        Runnable showIt = () -> {
            // Shows a plain system toast with the default look, always short; ToastUtils instead
            // draws its toasts in its own style, a dark rounded background by default.
            Toast toast = Toast.makeText(sApplication, message, Toast.LENGTH_SHORT);
            if (gravitySet) {
                toast.setGravity(gravity, xOffset, yOffset);
            }
            toast.show();
        };
        if (delayMillis <= 0 && Looper.myLooper() == Looper.getMainLooper()) {
            showIt.run();
        } else {
            sHandler.postDelayed(showIt, Math.max(0, delayMillis));
        }
    }

    private static void checkInit() {
        if (sApplication == null) {
            throw new IllegalStateException("ToastUtils has not been initialized: call ToastUtils.init(Application) first");
        }
    }
}
