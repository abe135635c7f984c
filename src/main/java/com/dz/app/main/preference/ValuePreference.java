/*
 * Holds default selections and a device token, loaded from and saved to a private
 * SharedPreferences file in the same way as the state flags. The three ints fall back to their
 * current field values when absent, while the token falls back to a newly generated random UUID.
 * Setters change only memory; write stores every field with apply.
 */
package com.dz.app.main.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dz.app.R;

import java.util.UUID;

/**
 * Class <b>ValuePreference</b>：存储默认值的偏好设置类
 */
public final class ValuePreference extends AbstractPreference
{
    /**
     * These initial values act as first-run defaults because read passes them as the fallbacks.
     */
    private int defaultCheckedCycleId = R.id.chart_day_k;
    private int defaultCheckedPosition = 2;
    private int defaultUSCheckedPosition = -10;
    private String defaultToken = "";

    ValuePreference(Context context, String name)
    { super(context, name); }

    @Override
    public void read(Context context)
    {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(getName(), Context.MODE_PRIVATE);
        this.defaultCheckedCycleId = sp.getInt("defaultCheckedCycleId", this.defaultCheckedCycleId);
        this.defaultCheckedPosition = sp.getInt("defaultCheckedPosition", this.defaultCheckedPosition);
        this.defaultUSCheckedPosition = sp.getInt("defaultUSCheckedPosition", this.defaultUSCheckedPosition);
        // If no token is stored, each read produces a different UUID until write saves one, so
        // write must follow read to keep the token stable.
        this.defaultToken = sp.getString("defaultToken", UUID.randomUUID().toString());
    }

    /**
     * Ignores null or empty tokens, keeping the current value.
     */
    public void setDefaultDeviceToken(String token)
    {
        if(!TextUtils.isEmpty(token))
        {
            this.defaultToken = token;
        }
    }

    @Override
    public void write(Context context)
    {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("defaultCheckedCycleId", this.defaultCheckedCycleId);
        editor.putInt("defaultCheckedPosition", this.defaultCheckedPosition);
        editor.putInt("defaultUSCheckedPosition", this.defaultUSCheckedPosition);
        editor.putString("defaultToken", this.defaultToken);
        editor.apply();
    }

    /** 默认勾选的图表周期Id */
    public int getDefaultCheckedCycleId()
    { return defaultCheckedCycleId; }

    /** 默认勾选的自选Tab页位置 */
    public int getDefaultCheckedPosition()
    { return defaultCheckedPosition; }

    /**
     * Returns the token as last read or set; before read it is the initial field value.
     */
    public String getDefaultDeviceToken()
    { return defaultToken; }

    public int getDefaultUSCheckedPosition()
    { return defaultUSCheckedPosition; }

    public void setDefaultCheckedCycleId(int cycleId)
    { this.defaultCheckedCycleId = cycleId; }

    public void setDefaultCheckedPosition(int position)
    { this.defaultCheckedPosition = position; }

    public void setDefaultUSCheckedPosition(int position)
    { this.defaultUSCheckedPosition = position; }

}
