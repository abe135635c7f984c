/*
 * Base for named preference holders: keeps the application context and a file name, and leaves
 * loading and saving of fields to subclasses through read and write.
 */
package com.dz.app.main.preference;

import android.content.Context;
import android.text.TextUtils;

/**
 * Class <b>Preference</b>：偏好设置封装对象
 */
public abstract class AbstractPreference
{
    private final Context context;
    private final String name;

    protected AbstractPreference(Context context, String name)
    {
        this.name = name;
        this.context = context.getApplicationContext();
    }

    /** 获取应用级Context对象 */
    public final Context getAppContext()
    { return context; }

    /**
     * Falls back to the fixed file name when the given name is null or empty.
     */
    public final String getName()
    { return TextUtils.isEmpty(name) ? "sp_data" : name; }

    /** 将偏好设置数据读入 */
    public abstract void read(Context context);

    /** 将偏好设置数据写出 */
    public abstract void write(Context context);
}
