/*
 * Base for the HTTP models. It builds request headers that carry a session code and holds one
 * shared handler for the server's forced-offline error code. Subclasses call handleForceOffline in
 * each request's error callback before passing the error on.
 */
package com.dz.app.main.user.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.dz.app.R;
import com.dz.app.main.user.activity.DialogActivity;
import com.dz.common.AccountUtil;
import com.dz.common.AppUtil;
import com.velvono.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractModel {

    /**
     * The only error code for which handleForceOffline shows the offline dialog.
     */
    public static final int OFFLINE_CODE = 3011;

    /**
     * Returns an empty map when sessionCode is null or empty. Otherwise it returns both the JSON
     * Accept header and the sessionCode header, so Accept is never sent without a session.
     */
    protected Map<String, String> createHttpHeader(final String sessionCode) {
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(sessionCode)) {
            map.put("Accept", "application/json; charset=utf-8");
            map.put("sessionCode", sessionCode);
        }
        return map;
    }

    /**
     * Returns at once for guest accounts. For code 3011, while the app is in the foreground and a
     * session code is stored, it opens DialogActivity with msg, or with R.string.offline_msg when
     * msg is empty. Exceptions are caught and printed, so the caller's own error path still runs.
     */
    public final void handleForceOffline(Context context, int code, String msg) {
        try {
            if (AccountUtil.isGuest(context)) {
                LogUtils.DEBUG.logd("当前是游客状态，不处理踢线 [" + code + ", " + msg + "]");
                return;
            }
            if (OFFLINE_CODE == code) {
                if (AppUtil.isAppOnForeground(context)) {
                    if (TextUtils.isEmpty(msg))
                        msg = context.getResources().getString(R.string.offline_msg);
                    if (AppUtil.isAppOnForeground(context) && !TextUtils.isEmpty(AccountUtil.getSessionCode())) {
                        DialogActivity.start(context, msg);
                    }
                }
            }

            if (OFFLINE_CODE == code)
                LogUtils.DEBUG.logd("踢线：" + code + ", " + msg + ", Foreground " +
                        AppUtil.isAppOnForeground(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
