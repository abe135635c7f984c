/*
 * Keeps the activity's content view sized to the visible window area when the soft keyboard or the
 * navigation bar changes it. assistActivity must be called after the content view is set, because
 * the constructor takes the first child of android.R.id.content. A global layout listener then
 * recomputes the visible height on each layout pass. It sets the child's layout height to the
 * visible height plus a top offset, or to the full root height less any navigation bar, and then
 * requests a new layout.
 */
package com.dz.app.main.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dz.app.R;
import com.dz.common.Constant;

/**
 * 在一些特定的手机ROM上，设置WebView的键盘显示模式会出现布局问题
 * 具体表现是页面布局往上移动，导致顶部标题栏不可见，无法点击VIEW
 */
public class AndroidBug5497Workaround {

    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.
    public static int mTabHeight = 250;
    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    private Activity activity;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        this.activity = activity;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        // The static top offset is overwritten on every construction, first from the status_height
        // dimension and then raised to the notch height if that is larger. All instances therefore
        // share the value set by the latest activity.
        mTabHeight = (int) activity.getResources().getDimension(R.dimen.status_height);

        mTabHeight = Math.max(Constant.iNotchHeight, mTabHeight);
        mChildOfContent = content.getChildAt(0);
        // The listener fires only on later layout passes, so frameLayoutParams is always assigned
        // before possiblyResizeChildOfContent first reads it.
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent();
                    }
                });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent
                .getLayoutParams();
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);// 应用可用高度
    }

    /**
     * 在某些Android版本下，键盘隐藏时phoneHeight != 布局的高度+底部虚拟键盘height的高度,
     * 因此比较入侵性的做法是在hide键盘时也refreshHeight
     * 适应全面屏的解决方案，直接修改布局的高度，可先尝试根据布局算法，布局不进行调整，则用未调整的高度减去可是区域高度，可得
     * 差值。正常情况下这个差值是等于虚拟按键的高度
     */
    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // usableHeightPrevious is stored as the visible height plus mTabHeight, so this test only
        // passes when the visible height has changed since the last resize. On the first pass
        // usableHeightPrevious is 0, so the negative left-hand side forces a resize.
        if (usableHeightNow != usableHeightPrevious - mTabHeight) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();// 兼容性写法
            int bottomBarHeight = getBottomBarHeight(activity);
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Example: root height 2000, visible height 1100 gives a difference of 900, which is
            // more than 2000 / 4 = 500, so the keyboard case sets the height to mTabHeight + 1100.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = mTabHeight
                        + usableHeightNow;// 可用高度加上顶部高度

            } else {
                // keyboard probably just became hidden
                // 在某些Android版本下，键盘隐藏时phoneHeight != 布局的高度+底部虚拟键盘height的高度
                //因此比较入侵性的做法是，在hide键盘时也refreshHeight
                int phoneHeight = getPhoneH(activity);
                // getPhoneH is the real screen height minus the status bar. When it exceeds the
                // visible height by exactly the navigation bar height, the bar's space is taken
                // off the root height; otherwise the full root height is used.
                if (phoneHeight - usableHeightNow == bottomBarHeight) {
                    //说明虚拟键盘隐藏了
                    frameLayoutParams.height = usableHeightSansKeyboard - bottomBarHeight;
                } else {
                    frameLayoutParams.height = usableHeightSansKeyboard;
                }
            }

            mChildOfContent.requestLayout();// 请求重新布局
            usableHeightPrevious = usableHeightNow + mTabHeight;
        }
    }

    /**
     * 获取全面屏手机底部虚拟按键的高度
     * @param context
     * @return
     */
    public static int getBottomBarHeight(Context context) {
        //虚拟按键的高度
        int bottomBarHeight = 0;
        //判断是否存在虚拟按键
        if (context.getResources().getIdentifier("config_showNavigationBar", "bool", "android") != 0) {
            // Reached only when the platform defines a config_showNavigationBar resource; the
            // height is read in pixels, and the method returns 0 otherwise.
            int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            bottomBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return bottomBarHeight;
    }

    public static int getPhoneH(Context context) {
        int phoneHeight;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getRealMetrics(metrics);
        phoneHeight = metrics.heightPixels;

        // A missing status_bar_height resource leaves the status bar height at 0, so the full real
        // display height is returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        phoneHeight = phoneHeight - statusBarHeight;
        return phoneHeight;
    }

}
