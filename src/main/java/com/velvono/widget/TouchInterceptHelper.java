/*
 * Holds a flag telling an outer view whether it may intercept touch events, and lets other code
 * switch it by sending local broadcasts. The constructor registers a receiver for the allow and
 * disallow actions of one target kind: ViewPager, ScrollView or SwipeRefresh. The callback sets
 * needIntercept to true or false when the action matches that kind. The flag starts as true, can
 * also be set directly, and is read through needIntercept(); unregister releases the registration.
 */
package com.velvono.widget;

import android.content.Context;
import android.content.Intent;

import com.velvono.common.BroadcastRegister;

public class TouchInterceptHelper {
    /**
     * Mode values passed to the constructor; each selects which pair of action strings the helper
     * listens for.
     */
    public static final int VIEW_PAGER = 0;
    public static final int SCROLL_VIEW = 1;
    public static final int SWIPE_REFRESH = 2;
    public static final String ALLOW_VIEW_PAGER_INTERCEPT = "Allow ViewPager Intercept";
    public static final String DISALLOW_VIEW_PAGER_INTERCEPT = "Disallow ViewPager Intercept";
    public static final String ALLOW_SCROLL_VIEW_INTERCEPT = "Allow ScrollView Intercept";
    public static final String DISALLOW_SCROLL_VIEW_INTERCEPT = "Disallow ScrollView Intercept";
    public static final String ALLOW_SWIPE_REFRESH_INTERCEPT = "Allow SwipeRefresh Intercept";
    public static final String DISALLOW_SWIPE_REFRESH_INTERCEPT = "Disallow SwipeRefresh Intercept";

    private final BroadcastRegister mRegister;
    //外部view拦截触摸事件
    private volatile boolean needIntercept = true;
    private final int interceptMode;

    TouchInterceptHelper(Context context, int mode) {
        interceptMode = mode;
        //注册广播
        mRegister = BroadcastRegister.registerLocal(context,
                new BroadcastRegister.Callback() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Only actions belonging to this helper's own mode change the flag; any
                        // other action leaves it unchanged.
                        if (interceptMode == VIEW_PAGER) {
                            if (DISALLOW_VIEW_PAGER_INTERCEPT.equals(intent.getAction())) {//禁止拦截滑动
                                needIntercept = false;
                            } else if (ALLOW_VIEW_PAGER_INTERCEPT.equals(intent.getAction())) {//允许拦截滑动
                                needIntercept = true;
                            }
                        } else if (SCROLL_VIEW == interceptMode) {
                            if (DISALLOW_SCROLL_VIEW_INTERCEPT.equals(intent.getAction())) {//禁止拦截滑动
                                needIntercept = false;
                            } else if (ALLOW_SCROLL_VIEW_INTERCEPT.equals(intent.getAction())) {//允许拦截滑动
                                needIntercept = true;
                            }
                        } else if (SWIPE_REFRESH == interceptMode) {
                            if (DISALLOW_SWIPE_REFRESH_INTERCEPT.equals(intent.getAction())) {//禁止拦截滑动
                                needIntercept = false;
                            } else if (ALLOW_SWIPE_REFRESH_INTERCEPT.equals(intent.getAction())) {//允许拦截滑动
                                needIntercept = true;
                            }
                        }
                    }
                },
                getActions(mode));
    }

    /**
     * An unrecognized mode registers the ViewPager action pair, while the callback reacts only for
     * the three known modes.
     */
    private String[] getActions(int mode) {
        if (mode == VIEW_PAGER) {
            return new String[]{ALLOW_VIEW_PAGER_INTERCEPT, DISALLOW_VIEW_PAGER_INTERCEPT};
        } else if (SCROLL_VIEW == mode) {
            return new String[]{ALLOW_SCROLL_VIEW_INTERCEPT, DISALLOW_SCROLL_VIEW_INTERCEPT};
        } else if (SWIPE_REFRESH == mode) {
            return new String[]{ALLOW_SWIPE_REFRESH_INTERCEPT, DISALLOW_SWIPE_REFRESH_INTERCEPT};
        }
        return new String[]{ALLOW_VIEW_PAGER_INTERCEPT, DISALLOW_VIEW_PAGER_INTERCEPT};
    }


    public boolean needIntercept() {
        return needIntercept;
    }

    public void setNeedIntercept(boolean need) {
        needIntercept = need;
    }

    /**
     * Releases the receiver registration created in the constructor through mRegister.
     */
    public void unregister() {
        mRegister.unregisterLocal();
    }
}
