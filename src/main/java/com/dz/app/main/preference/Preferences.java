/*
 * A lazily created singleton that owns one state store and one value store, built and loaded
 * together by init. Callers must call init, directly or through get(Context), before either
 * getter, or checkInit throws IllegalStateException. Each init call builds fresh holders and
 * reloads them from storage, so any unsaved changes held by the previous holders are replaced.
 */
package com.dz.app.main.preference;

import android.content.Context;

import java.util.Objects;

/**
 * Class <b>Preferences</b>：偏好设置管理类
 */
public final class Preferences
{
    private StatePreference mStatePreference;
    private ValuePreference mValuePreference;
    private boolean isInit = false;

    private void checkInit()
    {
        if(!this.isInit)
        {
            String errorMessage = "Preferences类未被初始化，请在使用前先调用" + "init(context)" + " 方法！";
            throw new IllegalStateException(errorMessage);
        }
    }

    private Preferences()
    { }

    public static Preferences get()
    { return Instance.INSTANCE; }

    public StatePreference getStatePreference()
    {
        checkInit();
        return mStatePreference;
    }

    public ValuePreference getValuePreference()
    {
        checkInit();
        return mValuePreference;
    }

    public void init(Context context)
    {
        Objects.requireNonNull(context,"context is null.");
        // The finally block marks the instance initialized whether or not creating and reading the
        // holders completes.
        try
        {
            this.mStatePreference = new StatePreference(context, "state_preference");
            this.mValuePreference = new ValuePreference(context, "value_preference");
            this.mStatePreference.read(context.getApplicationContext());
            this.mValuePreference.read(context.getApplicationContext());
        }
        finally
        { this.isInit = true; }
    }

    public static Preferences get(Context context)
    {
        Preferences inst = Instance.INSTANCE;
        inst.init(context);

        return inst;
    }

    /**
     * Holder class: the JVM creates INSTANCE on first access through get, without explicit
     * locking.
     */
    private static class Instance
    {
        static final Preferences INSTANCE = new Preferences();
    }
}
