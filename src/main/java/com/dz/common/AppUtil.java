/*
 * Static helpers that the app's screens call directly: version-string comparison, list footer and
 * pull-to-refresh setup, window and view animations, local broadcasts, launching the browser and
 * dialer, and a device identifier. The identifier is kept in preferences and in two file copies.
 * getUUID is the one multi-step path: it reads preferences, then the cache-dir file, then the
 * files-dir file, and it generates and writes a new value only when none of these carries the
 * package suffix. startBrowserActivity feeds installedList into setBrowserIntent, and the
 * overloads of setMarkLayoutWidthHeight and startAnimationByWidth each pass their arguments to one
 * implementation. The class declares no fields; shared state lives in preferences, files,
 * AppManager and LocalBroadcastManager.
 */
package com.dz.common;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dz.app.R;
import com.dz.app.base.APIConfig;
import com.dz.app.base.SimpleApplication;
import com.dz.app.base.wrap.WebNavigationTitleWrapData;
import com.dz.app.manager.AppManager;
import com.dz.app.manager.GlobalConfig;
import com.velvono.app.WrapData;
import com.velvono.common.Callback;
import com.velvono.common.IRefresh;
import com.velvono.common.TCallback;
import com.velvono.quote.index.IndexCacheUtils;
import com.velvono.quote.index.IndexManager;
import com.velvono.quote.index.entity.Group;
import com.velvono.util.FileUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.PreferencesUtils;
import com.velvono.util.UIUtils;
import com.velvono.widget.RefreshAndLoadView;
import com.zenretor.api.ndk.TechIndexLibHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class AppUtil {
    /**
     * 版本号比较
     * 比较version2是否比version1大
     *
     * @param version1 版本号1
     * @param version2 版本号2
     * @return 如果version2大于version1则返回true, 若小于等于则返回false
     */
    public static boolean bVerGoUp(String version1, String version2) {
        try {
            // Parts are split on literal dots. A non-numeric part such as "2b" makes parseInt
            // throw below, and the catch turns that, or a null argument, into false.
            String[] versionItem1 = version1.split("\\.");
            String[] versionItem2 = version2.split("\\.");
            int length1 = versionItem1.length;
            int length2 = versionItem2.length;

            // When version1 has more parts, only the shared prefix decides: "1.2.0" against "1.2"
            // compares two parts, gets 0 and returns false. Extra trailing parts in version1
            // therefore never make version2 larger.
            if (length1 > length2) { //1的长度比2长。
                return compareVersionParts(versionItem1, versionItem2, length2) == 1;
            } else {
                int compareRet = compareVersionParts(versionItem1, versionItem2, length1);
                switch (compareRet) {
                    case 0://共同部分相同
                        // With an equal shared prefix, version2 is larger only if one of its extra
                        // parts is positive. "1.2" against "1.2.1" finds 1 at index 2 and returns
                        // true, while "1.2" against "1.2.0" falls through to false.
                        for (int i = length1; i < length2; i++) {//只需要判断2后边是否有数字>0，
                            if (Integer.parseInt(versionItem2[i]) > 0) {
                                return true;
                            }
                        }
                        break;
                    case 1:
                        return true;
                    default:
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 比较前length段：2大于1返回1，全部相同返回0，否则返回-1
     */
    private static int compareVersionParts(String[] versionItem1, String[] versionItem2, int length) {
        // Starts at -1, so a zero-length comparison reports "not equal". Each equal pair sets 0,
        // and the first differing pair returns at once, so later parts are never parsed.
        int ret = -1;
        for (int i = 0; i < length; i++) {
            int number1 = Integer.parseInt(versionItem1[i]);
            int number2 = Integer.parseInt(versionItem2[i]);
            if (number2 > number1) {//2大于1
                return 1;
            } else if (number2 == number1) {
                ret = 0;
            } else {//2小于1
                return -1;
            }
        }
        return ret;
    }

    /**
     * 设置列表尾部加载更多的样式。
     */
    public static TextView createFooterView(Context context) {
        TextView retTxt = new TextView(context);
        retTxt.setText(R.string.loading_more);

        // Converts 10dp to pixels and adds 0.5 before the int cast to round to the nearest pixel;
        // for example, density 2.75 gives 27.5 + 0.5, which becomes 28 px.
        int paddingTop10dip = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                , 10f, context.getResources().getDisplayMetrics()) + 0.5);
        retTxt.setPadding(0, paddingTop10dip, 0, paddingTop10dip);
        retTxt.setTextColor(Color.parseColor("#333333"));
        retTxt.setTextSize(14f);
        retTxt.setGravity(Gravity.CENTER);

        return retTxt;
    }


    /**
     * 全屏显示
     */
    public static void fullScreen(Activity activity, boolean isFullScreen) {
        if (isFullScreen) {
            // Passing the flag as both value and mask changes only the fullscreen bit and leaves
            // the other window flags as they are.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static ViewGroup getRefreshView(Context context, RefreshAndLoadView refreshView,
                                           Handler handler, final IRefresh refresh) {
        // A passed-in view is reused and only re-styled; otherwise a new one is created to fill
        // its parent. Either way, the returned view is the one the refresh listener below is bound
        // to.
        if (refreshView == null) {
            refreshView = new RefreshAndLoadView(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            refreshView.setLayoutParams(params);
        }
        refreshView.setIsEnableLoading(true);
        refreshView.setLoading(false);
        refreshView.setColorSchemeColors(BUtils.getColorByAttr(context, R.attr.swipe_refresh_color));
        refreshView.setBackgroundColor(UIUtils.getColor(context, android.R.color.white));

        RefreshAndLoadView finalRefreshView = refreshView;
        // Replaces any earlier refresh listener. The handler post is a 15-second fallback (1000 *
        // 15 ms) that stops the spinner even if the refresh callback never ends it; without a
        // handler, the callback alone must finish refreshing.
        refreshView.setOnRefreshListener(() -> {
            if (refresh != null) {
                refresh.onRefresh(finalRefreshView);
            }
            if (handler != null) {
                handler.postDelayed(finalRefreshView::finishRefreshing, 1000 * 15);
            }
        });

        return refreshView;
    }

    public static ViewGroup getRefreshView(Context context, SwipeRefreshLayout refreshLayout,
                                           Handler handler, final IRefresh refresh) {
        if (refreshLayout == null) {
            refreshLayout = new SwipeRefreshLayout(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            refreshLayout.setLayoutParams(params);
        }
        refreshLayout.setColorSchemeColors(BUtils.getColorByAttr(context, R.attr.swipe_refresh_color));
        // Unlike the RefreshAndLoadView overload, the background comes from a theme attribute
        // rather than fixed white, and no loading-more state is configured.
        refreshLayout.setBackgroundColor(UIUtils.getColorByAttr(context, R.attr.app_background));

        SwipeRefreshLayout finalRefreshLayout = refreshLayout;
        refreshLayout.setOnRefreshListener(() -> {
            if (refresh != null) {
                refresh.onRefresh(finalRefreshLayout);
            }
            if (handler != null) {
                handler.postDelayed(() -> {
                    finalRefreshLayout.setRefreshing(false);
                }, 1000 * 15);
            }
        });

        return refreshLayout;
    }

    /**
     * 获取设备的uuid,机器码
     */
    public static String getUUID(Context context) {
        // The file name combines two APIConfig values, so builds that differ in those values keep
        // separate identifier files in the same directories.
        String fileName = "_system_imp_data" + APIConfig.getUUIDSuffix() + APIConfig.getOrgCode() + ".sys";
        String result = "";
        String uuid = PreferencesUtils.getString(context, "sp_data", "device_uuid", "");
        // The package name with dots replaced by underscores; for example, "com.dz.app" becomes
        // "com_dz_app". A stored identifier counts as valid only if it contains this text, so a
        // value lacking it is discarded and looked up again.
        String suffix = context.getPackageName().replace(".", "_");

        if (!uuid.contains(suffix)) {//uuid不包含包名后缀时需要重新获取
            uuid = "";
        }

        if (TextUtils.isEmpty(uuid)) {
            String filesPath = "";
            String cachePath = "";
            try {
                filesPath = getFilesDirPath(context);
                cachePath = context.getCacheDir().getPath() + File.separator;

                // Lookup order is the cache-dir file first, then the files-dir file. A hit in the
                // files dir is copied back into the cache dir so the next lookup succeeds at the
                // first step.
                uuid = readFileContent(cachePath + fileName, "utf-8");
                if (TextUtils.isEmpty(uuid)) {//缓存路径没有
                    uuid = readFileContent(filesPath + fileName, "utf-8");
                    if (!TextUtils.isEmpty(uuid)) {//sd 路径有文件。写入内部目录
                        writeFile(cachePath + fileName, uuid);
                    }
                }
                // A file value without the package suffix is not accepted; result stays empty, so
                // a fresh identifier is generated below.
                if (uuid.contains(suffix)) {
                    result = uuid;
                }
            } catch (Exception e) {
                // On an Exception the method returns early. It keeps whatever identifier was read
                // so far, generates and writes one to both files only if none was read, and saves
                // the value to preferences without the suffix check used on the normal path.
                LogUtils.DEBUG.e("AppUtil", "\u4ece\u6587\u4ef6\u4e2d\u8bfb\u53d6uuid\u5931\u8d25\u3002", e);
                if (TextUtils.isEmpty(uuid)) {
                    uuid = UUID.randomUUID().toString() + "-" + suffix;

                    writeFile(cachePath + fileName, uuid);
                    writeFile(filesPath + fileName, uuid);

                }
                PreferencesUtils.putString(context, "sp_data", "device_uuid", uuid);

                return uuid;
            } catch (Throwable t) {
                //其他异常：保存uuid后继续抛出
                if (TextUtils.isEmpty(uuid)) {
                    uuid = UUID.randomUUID().toString() + "-" + suffix;

                    writeFile(cachePath + fileName, uuid);
                    writeFile(filesPath + fileName, uuid);

                }
                // For Throwables that are not Exceptions, the same recovery runs and the
                // identifier is saved to preferences before the error is rethrown. A generated
                // identifier is therefore found in preferences on the next call.
                PreferencesUtils.putString(context, "sp_data", "device_uuid", uuid);
                throw t;
            }

            if (TextUtils.isEmpty(result)) {
                // The new identifier is a random UUID, a hyphen and the package suffix. It is
                // written to both directories so either copy can restore it if preferences are
                // cleared.
                result = UUID.randomUUID().toString() + "-" + suffix;

                //写到cache路径下
                writeFile(cachePath + fileName, result);
                //写到sd卡路径下
                writeFile(filesPath + fileName, result);
            }

            PreferencesUtils.putString(context, "sp_data", "device_uuid", result);
        } else {
            // On a preference hit, the files-dir copy is recreated when it is missing or empty,
            // but only through writeUUID2SDCard's permission check.
            result = uuid;
            writeUUID2SDCard(context, getFilesDirPath(context) + fileName, result);
        }
        return result;
    }


    public static String getVersion(Context context) {
        // Returns the manifest versionName, or "" when the package lookup throws.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static List<String> installedList() {
        try {
            // Runs the package-manager shell command for user 0 synchronously and blocks until its
            // output is read. Each line starts with "package:" (8 characters), which substring(8)
            // strips to leave the package name.
            Process pc = Runtime.getRuntime().exec("pm list package --user 0");
            BufferedReader br = new BufferedReader(new InputStreamReader(pc.getInputStream()));
            List<String> tempList = new ArrayList<>();
            String line;
            while ((line = br.readLine()) != null) {
                tempList.add(line.substring(8));
            }
            return tempList;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On an I/O failure callers get an empty list, so their contains checks simply fail.
        return new ArrayList<>(0);
    }

    /*
     * 判断应用当前是否在前台运行
     */
    public static boolean isAppOnForeground(Context context) {
        boolean flag = false;
        try {
            // Returns a list of application processes that are running on the
            // device
            ActivityManager mActivityManager;
            mActivityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = context.getPackageName();

            if (mActivityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager
                        .getRunningAppProcesses();
                if (appProcesses != null) {
                    Iterator<ActivityManager.RunningAppProcessInfo> iterator = appProcesses
                            .iterator();

                    while (iterator.hasNext()) {
                        ActivityManager.RunningAppProcessInfo appProcess = iterator
                                .next();

                        // 100 is the RunningAppProcessInfo foreground importance. Only a process
                        // whose name equals the package name exactly counts, so a separate process
                        // named with a suffix after the package is not matched.
                        if (packageName.equals(appProcess.processName)
                                && 100 == appProcess.importance) {
                            flag = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception leaves flag false, so a failure reads as "not in the foreground".
            LogUtils.DEBUG.e("AppUtil", "\u5224\u65ad\u5e94\u7528\u662f\u5426\u5728\u524d\u53f0\u8fd0\u884c\u65f6\u5f02\u5e38\uff0c\u539f\u56e0\u662f\uff1a", e);
        }

        return flag;
    }

    public static void openAppDetailSettings(Context context) {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application, start the
        // settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    private static String readFileContent(String filePath, String charset) {
        String result = "";
        try {
            // Returns "" both when FileUtils yields null and when reading throws, so callers test
            // only for emptiness.
            StringBuilder sbContent = FileUtils.readFile(filePath, charset);
            if (sbContent != null) {
                result = sbContent.toString();
            }
        } catch (Exception e) {
            //读取失败时返回空字符串
        }
        return result;
    }

    public static void registerLocalBroadcast(Context context, BroadcastReceiver receiver, String... actions) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        // One filter holds every given action, so a single registration covers them all; it is
        // undone through unregisterLocalBroadcast with the same receiver.
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        manager.registerReceiver(receiver, filter);
    }

    public static void sendLocalBroadcast(Context context, String action) {
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static void setBrowserIntent(Context context, Intent intent, List<String> list, String browserPackageName) {
        // Branches are checked in a fixed order, and the first match wins. A named browser matches
        // only its own branch; with an empty name, the first listed package found in the installed
        // list is chosen. A name not listed here leaves the intent without a component, so the
        // system resolves ACTION_VIEW itself.
        if ((TextUtils.isEmpty(browserPackageName) && list.contains("com.android.browser")) ||
                TextUtils.equals(browserPackageName, "com.android.browser")) {
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        } else if ((TextUtils.isEmpty(browserPackageName) && list.contains("com.tencent.mtt")) ||
                TextUtils.equals(browserPackageName, "com.tencent.mtt")) {
            intent.setClassName("com.tencent.mtt", "com.tencent.mtt.SplashActivity");
        } else if ((TextUtils.isEmpty(browserPackageName) && list.contains("com.UCMobile")) ||
                TextUtils.equals(browserPackageName, "com.UCMobile")) {
            intent.setClassName("com.UCMobile", "com.UCMobile.main.UCMobile");
        } else if ((TextUtils.isEmpty(browserPackageName) && list.contains("sogou.mobile.explorer")) ||
                TextUtils.equals(browserPackageName, "sogou.mobile.explorer")) {
            intent.setClassName("sogou.mobile.explorer", "sogou.mobile.explorer.NoDisplayActivity");
        } else if ((TextUtils.isEmpty(browserPackageName) && list.contains("com.android.chrome")) ||
                TextUtils.equals(browserPackageName, "com.android.chrome")) {
            intent.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main");
        } else if ((TextUtils.isEmpty(browserPackageName) && list.contains("org.mozilla.firefox")) ||
                TextUtils.equals(browserPackageName, "org.mozilla.firefox")) {
            intent.setClassName("org.mozilla.firefox", "org.mozilla.firefox.App");
        }
    }

    public static void setMarkLayoutWidthHeight(Context context, View view) {
        // Zero width and height fall back to the mark_width and mark_height dimensions, and the
        // null callback means the view itself is resized.
        setMarkLayoutWidthHeight(context, view, 0, 0, null);
    }

    /**
     * Only WebNavigationTitleWrapData carries a title here. Other wrap data, an empty title or a
     * null TextView leave the text unchanged.
     */
    public static void setWrapData(WrapData wrapData, TextView tvTitle) {
        if (wrapData instanceof WebNavigationTitleWrapData) {
            String title = ((WebNavigationTitleWrapData) wrapData).getTitle();
            if (!TextUtils.isEmpty(title) && tvTitle != null) {
                tvTitle.setText(title);
            }
        }
    }

    /**
     * 根据高度改变的动画
     *
     * @param start    开始高度
     * @param end      结束高度
     * @param duration 时长
     */
    public static ValueAnimator startAnimationByHeight(final View view, int start, int end, long duration) {
        // Each frame writes the animated value into the view's existing layout params and
        // reassigns them so the view is laid out again; the view must already have layout params.
        // The animator is returned so the caller can cancel it.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            int currentValue = (Integer) animation.getAnimatedValue();
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = currentValue;
            view.setLayoutParams(params);
        });
        animator.start();
        return animator;
    }

    public static void startAnimationByRotating(View view, int start, int end, long duration) {
        // The rotation is in degrees about the view's pivot, which defaults to its centre.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "rotation", start, end);//绕中心旋转
        rotation.setDuration(duration);
        rotation.start();
    }

    /**
     * 根据宽度改变的动画
     *
     * @param start    开始宽度
     * @param end      结束宽度
     * @param duration 时长
     */
    public static void startAnimationByWidth(final View view, int start, int end, long duration) {
        startAnimationByWidth(view, start, end, duration, null);
    }

    public static void startAnimationForView(View view, final float begin, final float end, long duration, Animation.AnimationListener listener) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(begin, end);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setAnimationListener(listener);
        // clearAnimation cancels any running view animation first, so only the new fade runs on
        // the view.
        view.clearAnimation();
        view.startAnimation(alphaAnimation);
    }

    public static void startBrowserActivity(Context context, String url) {
        startBrowserActivity(context, url, null);
    }

    public static void startBrowserActivity(Context context, String url, String browserPackageName) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // installedList runs a shell command on every call. The component is pinned only when a
        // browser name is given and that package is installed; otherwise the system picks a
        // handler.
        List<String> list = AppUtil.installedList();
        if (!TextUtils.isEmpty(browserPackageName) && list.contains(browserPackageName)) {
            setBrowserIntent(context, intent, list, browserPackageName);
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // If no activity can be started, the failure is logged and passed to LogUtils.write
            // instead of propagating to the caller.
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.ERROR.e("AppUtil", "\u65e0\u6cd5\u6253\u5f00\u5916\u90e8\u6d4f\u89c8\u5668", e);
            LogUtils.write(context, "\u65e0\u6cd5\u6253\u5f00\u5916\u90e8\u6d4f\u89c8\u5668");
        }
    }

    public static void unregisterLocalBroadcast(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static void writeIndexFile(Activity activity, Group indexGroup, Callback callback) {
        if (indexGroup != null) {
            // The index file version is recorded under the logged-in account, or under null when
            // no one is logged in, before the group is stored.
            IndexCacheUtils.writeIndexFileVersion(activity, AccountUtil.isLogin(activity)
                    ? AccountUtil.getAccount(activity) : null, "1.1");

            // Once IndexManager finishes storing, TechIndexLibHelper reloads before the callback
            // runs, passing on the same code and message. A null group does nothing, and the
            // callback is never called.
            IndexManager.getManager().putGroup(activity, indexGroup, (code, msg) -> {
                TechIndexLibHelper.reload(activity);
                if (callback != null) {
                    callback.nextStep(code, msg);
                }
            });
        }
    }

    private static void writeUUID2SDCard(final Context context, final String fullPathFileName, final String uuid) {
        try {
            // The context is cast to Activity; any other context throws here, and the catch skips
            // the write.
            boolean hasPermissionWrite = PermissionUtils.hasPermission((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean hasPermissionRead = PermissionUtils.hasPermission((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasPermissionWrite && hasPermissionRead) {//有读写权限
                File file = new File(fullPathFileName);
                // Only a missing or empty file is written, so an existing non-empty copy is left
                // as it is, even if it holds a different value.
                if (!file.exists() || file.length() == 0) {//文件不存在，或者长度为0
                    writeFile(fullPathFileName, uuid);
                }
            }
        } catch (Exception ignore) {
        }
    }

    public static void setMarkLayoutWidthHeight(Context context, View view, int width, int height) {
        setMarkLayoutWidthHeight(context, view, width, height, null);
    }

    public static void startAnimationByWidth(final View view, int start, int end, long duration, Animator.AnimatorListener listener) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            int currentValue = (Integer) animation.getAnimatedValue();
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = currentValue;
            view.setLayoutParams(params);
        });
        // A null listener is allowed and is simply not attached.
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    public static void setMarkLayoutWidthHeight(Context context, View view, int width, int height, TCallback<Pair<Integer, Integer>> callback) {
        // Sizes are multiplied by the app font scale and truncated to int. For example, width 41
        // at scale 1.15 gives 47.15, so 47; width 0 falls back to the mark_width dimension.
        float scale = GlobalConfig.INSTANCE.getFontScale(context);

        float realWidth = width > 0 ? width : UIUtils.getDimen(context, R.dimen.mark_width);
        float realHeight = height > 0 ? height : UIUtils.getDimen(context, R.dimen.mark_height);

        // With a callback, the computed pair is handed over with code 0 and an empty message, and
        // the view is not touched; without one, the view is resized directly.
        if (callback != null) {
            Pair<Integer, Integer> data = new Pair<>((int) (realWidth * scale), (int) (realHeight * scale));
            callback.nextStep(data, 0, "");
        } else {
            UIUtils.setViewWidthHeight(view, (int) (realWidth * scale), (int) (realHeight * scale));
        }
    }

    public static boolean checkIfGuest(Context context) {
        // Always returns false, whatever the context.
        return false;
    }

    public static Uri createUri(Context context, File file) {
        return FileUtils.createUri(context, file, ".fileProvider");
    }

    public static void callCustomerServiceTel(Activity activity) {
        String phone = APIConfig.getCustomerServiceTel();
        // 102 is the request code passed on to the permission request when CALL_PHONE is not yet
        // granted.
        call(activity, 102, phone);
    }

    public static void call(Activity activity, int requestCode, String phone) {
        // Without the CALL_PHONE permission, the number is stored in AppManager and the permission
        // is requested with requestCode; no dialer is opened on that path.
        int hasPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            AppManager.INSTANCE.setCallPhone(phone);
            PermissionUtils.requestPermissions(activity, requestCode, Manifest.permission.CALL_PHONE);
        } else {
            // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A number already starting with "tel:" in any letter case is parsed as is; anything
            // else gets the prefix, so "12345" becomes "tel:12345".
            if (!TextUtils.isEmpty(phone) && phone.toLowerCase().startsWith("tel:")) {
                intent.setData(Uri.parse(phone));
            } else {
                intent.setData(Uri.parse("tel:" + phone));
            }
            activity.startActivity(intent);
        }
    }

    public static void sendLocalBroadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static SimpleApplication getApp() {
        // Casts the library's application instance to this app's SimpleApplication type.
        return (SimpleApplication) com.velvono.app.SimpleApplication.getApp();
    }

    public static boolean isLogin(Context context) {
        return AccountUtil.isLogin(context);
    }

    private static String getFilesDirPath(Context context) {
        // Returns the app-private files directory as an absolute path without a trailing
        // separator.
        return context.getFilesDir().getAbsolutePath();
    }

    public static void requestDisallowInterceptTouchEventAllViewParent(View view) {
        UIUtils.requestDisallowInterceptTouchEventAllViewParent(view);
    }

    private static void writeFile(String filePath, String sData) {
        try {
            // Only runtime exceptions are swallowed, so a failed write does not interrupt the
            // caller's flow.
            FileUtils.writeFile(filePath, sData);
        } catch (RuntimeException ignore) {
        }
    }
}
