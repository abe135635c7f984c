/*
 * Keeps three boolean flags in memory and mirrors them to a private SharedPreferences file named
 * by the base class. read overwrites each field from storage, using the current field value as the
 * fallback when a key is absent. write puts all three back and saves them with apply. Setters
 * change only memory, so a change persists only after write is called.
 */
package com.dz.app.main.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class <b>StatePreference</b>：存储瞬时状态的偏好设置类
 */
public class StatePreference extends AbstractPreference
{
    private boolean isHandicapExpanded = false; // 盘口是否展开
    /**
     * Loaded and saved with the other flags but has no accessor in this class.
     */
    private boolean isNotifyOnline = true; //是不是提醒上线
    private boolean isProtocolRead = false; // 协议是否已读

    StatePreference(Context context, String name)
    { super(context, name); }

    @Override
    public void read(Context context)
    {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(getName(), Context.MODE_PRIVATE);
        this.isHandicapExpanded = sp.getBoolean("isHandicapExpanded", this.isHandicapExpanded);
        this.isNotifyOnline = sp.getBoolean("isNotifyOnline", this.isNotifyOnline);
        this.isProtocolRead = sp.getBoolean("isProtocolRead", this.isProtocolRead);

    }

    @Override
    public void write(Context context)
    {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isHandicapExpanded", this.isHandicapExpanded);
        editor.putBoolean("isNotifyOnline", this.isNotifyOnline);
        editor.putBoolean("isProtocolRead", this.isProtocolRead);
        // apply returns at once and writes to disk in the background, while the SharedPreferences
        // object shows the new values immediately.
        editor.apply();
    }

    public boolean isHandicapExpanded()
    { return isHandicapExpanded; }

    public boolean isProtocolRead()
    { return isProtocolRead; }

    public void setHandicapExpanded(boolean handicapExpanded)
    { isHandicapExpanded = handicapExpanded; }


    public void setProtocolRead(boolean protocolRead)
    { isProtocolRead = protocolRead; }
}
