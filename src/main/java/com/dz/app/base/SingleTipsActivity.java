/*
 * Launches a tips screen through the inherited TipsActivity start helper, naming
 * SingleTipsActivity as the activity class for the given type, push info and bean.
 */
package com.dz.app.base;

import android.content.Context;

import com.dz.app.main.service.alipush.GetuiPushInfo;

import java.io.Serializable;

public class SingleTipsActivity extends TipsActivity {

    public static void start(Context context, int type, GetuiPushInfo pushInfo, Serializable bean) {
        start(context, type, pushInfo, bean, SingleTipsActivity.class);
    }
}
