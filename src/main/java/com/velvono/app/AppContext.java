/*
 * Keeps one process-wide holder of the application Context. init must run before getInstance,
 * which throws a RuntimeException until then. release clears both the stored context and the
 * instance, so a later init builds a fresh one.
 */
package com.velvono.app;

import android.content.Context;

/**
 * <p>
 * Application全局上下文管理<br>
 * 使用范围:
 * <ul>
 * <li>通过SimpleApplication初始化</li>
 * </ul>
 */
public class AppContext {
    private static AppContext instance = null;
    private Context mContext;

    private AppContext(Context context) {
        // Only the application context is kept, so passing an Activity does not tie the singleton
        // to that Activity's lifetime.
        mContext = context.getApplicationContext();
    }

    public static AppContext getInstance() {
        if (instance == null) {
            throw new RuntimeException("AppContext还未初始化");
        }
        return instance;
    }


    public static void init(Context context) {
        if (instance == null) {
            synchronized (AppContext.class) {
                if (instance == null) {
                    instance = new AppContext(context);
                }
            }
        }
    }

    public static void release() {
        if (instance != null) {
            instance.mContext = null;
        }
        instance = null;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public Context getContext() {
        return mContext;
    }
}
