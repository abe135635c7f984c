/*
 * Sets up process-wide services in onCreate and logs every Activity lifecycle callback. AppContext
 * is initialized first, because getApp and the crash handler's log writing read the context from
 * it. Then a main-looper Handler is created, the crash handler is installed and toasts are
 * initialized. Any exception in that setup is printed, and lifecycle registration still happens in
 * the finally block.
 */
package com.velvono.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.velvono.util.LogUtils;
import com.hjq.toast.ToastUtils;

public class SimpleApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static Handler mAppHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        try {

            if (!AppContext.isInitialized()) {
                AppContext.init(this);
            }
            // The Handler is bound to the main looper, so anything posted through getHandler runs
            // on the UI thread. It stays null until onCreate reaches this line.
            mAppHandler = new Handler(Looper.getMainLooper());

            CrashHandler.INSTANCE.init();

            ToastUtils.init(this);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogUtils.DEBUG.i("SimpleApplication", "onTerminate() application terminate.");
    }

    public static SimpleApplication getApp() {
        // The cast holds because AppContext stores getApplicationContext(), which is this
        // Application when init ran from onCreate. It throws if AppContext was never initialized.
        return (SimpleApplication) AppContext.getInstance().getContext();
    }

    public static Handler getHandler() {
        return mAppHandler;
    }

    protected void log(@NonNull Activity activity, final String msg) {
        LogUtils.DEBUG.i("SimpleApplication>>" + activity.getClass().getSimpleName() + "@"
                + activity.hashCode(), msg);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        log(activity, "onCreated()");
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        log(activity, "onDestroy()");
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        log(activity, "onPause()");
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        log(activity, "onResume()");
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        log(activity, "onSaveInstanceState()");
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        log(activity, "onStart()");
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        log(activity, "onStop()");
    }
}
