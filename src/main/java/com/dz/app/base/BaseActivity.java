/*
 * Shared base for app screens, driving one fixed start-up order in onCreate. That order covers the
 * secure flag, enter animation, a pre-super hook, page registration, keep-screen-on, language and
 * theme, layout, the hash-code registry, saved-state handling, EventBus and local broadcast
 * registration, status bar and title styling, then initView and initData. onDestroy undoes those
 * registrations. Pages react to EventBus MessageEvents: type 11 carries a hash code and finishes
 * the matching page, type 5 runs onReceiveFinishEvent, and type 1 applies a theme switch now or
 * defers it through isSwitchThemeNeeded until onResume restarts the page. isPause and isStop feed
 * that visibility check.
 */
package com.dz.app.base;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.dz.app.R;
import com.dz.app.main.login.BaseContainerActivity;
import com.dz.app.main.login.BaseLoginActivity;
import com.dz.app.manager.AppManager;
import com.dz.app.manager.TradeManager;
import com.dz.app.widget.dialog.DialogManager;
import com.dz.common.AppUtil;
import com.dz.common.BUtils;
import com.dz.common.Constant;
import com.dz.common.DzUtilsKt;
import com.dz.common.ThemeUtil;
import com.velvono.app.IGetWrapData;
import com.velvono.app.KeyManager;
import com.velvono.app.MessageEvent;
import com.velvono.app.WrapData;
import com.velvono.common.BroadcastRegister;
import com.velvono.common.IRootView;
import com.velvono.util.CommonUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.PreferencesUtils;
import com.velvono.util.UIUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity implements IRootView, KeyManager, BroadcastRegister.Callback, IGetWrapData {
    /**
     * Set to this in onCreate and onResume and cleared in onDestroy; toast falls back to the
     * application context while it is null.
     */
    protected BaseActivity mActivity;

    /**
     * Passed back into DialogManager.showWaitDialog on every call, so one dialog object can be
     * reused across showings.
     */
    protected ProgressDialog mProgressDialog;

    /**
     * Non-null only when getLocalBroadcastActions returned at least one action; onDestroy
     * unregisters it.
     */
    protected BroadcastRegister mBroadcastRegister;

    /**
     * Filled from getHashCodeHelperWrap in onCreate; entries are keyed by
     * String.valueOf(hashCode()) and removed with the same key in onDestroy.
     */
    protected HashCodeHelper mHashCodeHelperWrap = null;

    /**
     * Top cutout inset in pixels measured for this instance; 0 means nothing measured yet, which
     * keeps isNotchInitNeeded true.
     */
    protected int iNotchHeight = 0;

    /**
     * Set in onStop and onPause and cleared in onResume; isOnTop is true only when both are false.
     */
    protected boolean isStop = false;
    protected boolean isPause = false;

    /**
     * 主题是否被切换过
     */
    private boolean isSwitchThemeNeeded = false;

    /**
     * Uses exact runtime class equality, so subclasses of either class return false.
     * BaseLoginActivity itself always returns true. BaseContainerActivity returns true only when
     * its "to" extra names one of the five listed flows: to="login_flow" gives true, and no extras
     * at all gives false.
     */
    private boolean cannotScreenShots() {
        if (this.getClass() == BaseContainerActivity.class) {
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                return false;
            }
            String cls = bundle.getString("to");
            return "login_flow".equals(cls)
                    || "forget_pwd_flow".equals(cls)
                    || "trade_modify_pwd".equals(cls)
                    || "reset_trade_pwd_flow".equals(cls)
                    || "service_modify_pwd".equals(cls);
        } else if (this.getClass() == BaseLoginActivity.class) {
            return true;
        }

        return false;
    }

    public boolean isOnTop() {
        return !(isStop || isPause);
    }

    /**
     * Called from onResume. A theme event received in the background sets the rebooting flag so
     * the start and finish animations switch to the theme-switch pair, then the page recreates
     * itself. Otherwise the flag is cleared and TradeManager checks for a wake-up page.
     */
    private void handleSwitchThemeOnResume() {
        if (isSwitchThemeNeeded) {
            AppManager.INSTANCE.setAppRebooting(true);
            restartPage();
        } else {
            AppManager.INSTANCE.setAppRebooting(false);
            TradeManager.INSTANCE.checkWakeupPage(this);
        }
    }

    private void initStatusBarImpl() {
        /** 处理异形屏、刘海屏高度 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Runs only until this instance holds a non-zero inset. It first seeds the shared
            // Constant.iNotchHeight from the value persisted by hasNotchInScreen, then measures.
            // Measuring returns false while the decor view has no root insets, for example before
            // the window is attached, and iNotchHeight then stays 0.
            if (this.isNotchInitNeeded()) {
                int lastNotchHeight = PreferencesUtils.getInt(this, "sp_common_config", "last_notch_height", 0);
                if (Constant.iNotchHeight != lastNotchHeight) {
                    Constant.iNotchHeight = lastNotchHeight;
                }
                this.hasNotchInScreen();
            }
        }

        int visibility = 0;
        // Both branches set LAYOUT_FULLSCREEN so content draws under the transparent status bar.
        // LIGHT_STATUS_BAR is left off when the subclass forces white text, or when it does not
        // force black text and ThemeUtil.isStatusDarkFont is true; usingWhiteFontOnStatus
        // therefore wins over usingBlackFontOnStatus.
        if (this.usingWhiteFontOnStatus() || (!this.usingBlackFontOnStatus() && ThemeUtil.isStatusDarkFont(this))) {
            visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            visibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        getWindow().getDecorView().setSystemUiVisibility(visibility);

        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // After the next layout pass root insets exist, so initStatusBar runs again to measure the
        // cutout and resize the spacer. The listener removes itself once called, and that rerun
        // registers a fresh one.
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                BaseActivity.this.initStatusBar();
                getWindow().getDecorView().removeOnLayoutChangeListener(this);
            }
        });
        // Looks up the platform's status bar background view by name. The result can be null, and
        // initTitleBar then colors the window's status bar directly instead.
        int statusBarBackground = getResources().getIdentifier("statusBarBackground", "id", "android");
        View translucentView = getWindow().findViewById(statusBarBackground);

        initTitleBar(translucentView);
    }

    /**
     * 设置标题栏与状态栏的背景
     * */
    private void initTitleBar(View statusLayout){
        View titleLayout = findViewById(getTitleLayoutId());
        View spaceView = findViewById(R.id.space_id);

        // When true, only the title gets the default drawable and the status bar stays
        // transparent. Otherwise APIConfig's gradient direction picks the styling: horizontal
        // applies the left or right drawable, vertical applies the top or bottom drawable plus a
        // flat start or end color on the status bar, and no gradient uses getStatusBarColor for
        // both.
        boolean initTitleBar = needSettingTitleDefaultBackgroundResource();
        if (initTitleBar) {
            if (titleLayout != null) {
                titleLayout.setBackgroundResource(getTitleDefaultBackgroundResource());
            }
        } else {
            if (APIConfig.isGradientAngleFromLeft() || APIConfig.isGradientAngleFromRight()) {//水平渐变
                if (titleLayout != null) {
                    titleLayout.setBackgroundResource((APIConfig.isGradientAngleFromLeft() ? R.drawable.bg_user_from_left : R.drawable.bg_user_from_right));
                }
                if (statusLayout != null) {
                    // Equivalent to the title's choice: from_right only when the gradient comes
                    // from the right, from_left otherwise.
                    statusLayout.setBackgroundResource((APIConfig.isGradientAngleFromRight() ? R.drawable.bg_user_from_right : R.drawable.bg_user_from_left));
                } else if (UIUtils.isAPILevelUp21()) {
                    getWindow().setStatusBarColor(BUtils.getColorByAttr(this, R.attr.app_bg_start));
                }
            } else if (APIConfig.isGradientAngleFromTop() || APIConfig.isGradientAngleFromBottom()) {
                if (titleLayout != null) {
                    titleLayout.setBackgroundResource((APIConfig.isGradientAngleFromTop() ? R.drawable.bg_user_from_top : R.drawable.bg_user_from_bottom));
                }
                // From-top uses the app_bg_start attribute and from-bottom uses app_bg_end for the
                // status bar area.
                int startOrEndColor = BUtils.getColorByAttr(this, (APIConfig.isGradientAngleFromTop() ? R.attr.app_bg_start : R.attr.app_bg_end));
                if (statusLayout != null) {
                    statusLayout.setBackgroundColor(startOrEndColor);
                } else if (UIUtils.isAPILevelUp21()) {
                    getWindow().setStatusBarColor(startOrEndColor);
                }
            } else {
                int appThemeColor = getStatusBarColor();
                if (titleLayout != null) {
                    titleLayout.setBackgroundColor(appThemeColor);
                }
                if (statusLayout != null) {
                    statusLayout.setBackgroundColor(appThemeColor);
                } else if (UIUtils.isAPILevelUp21()) {
                    getWindow().setStatusBarColor(appThemeColor);
                }
            }
        }

        // Below API 21 the spacer is hidden instead of sized.
        if (!UIUtils.isAPILevelUp21() && spaceView != null) {
            spaceView.setVisibility(View.GONE);
        }
        // Spacer height is the larger of the measured inset and the status_height dimen. With an
        // inset of 96 px and a dimen of 72 px it gets 96; with an inset of 40 it gets 72.
        if (iNotchHeight != 0) {
            int actHeight = (int) getResources().getDimension(R.dimen.status_height);
            int spaceHeight = Math.max(iNotchHeight, actHeight);
            UIUtils.setViewHeight(spaceView, spaceHeight);
        }
    }

    /**
     * 注册本地广播
     */
    private void registerLocalBroadcast() {
        // Delivery goes to onReceive, because this activity is passed as the callback.
        String[] actions = getLocalBroadcastActions();
        if (actions != null && actions.length > 0) {
            this.mBroadcastRegister = BroadcastRegister.registerLocal(this, this, actions);
        }
    }

    /**
     * 发送本地广播
     */
    public void sendLocalBroadcast(Intent intent) {
        AppUtil.sendLocalBroadcast(this, intent);
    }

    public void sendLocalBroadcast(String action) {
        AppUtil.sendLocalBroadcast(this, action);
    }

    protected int getTitleDefaultBackgroundResource() {
        return R.drawable.bg_user_from_defalut;
    }

    protected int getStatusBarColor() {
        return BUtils.getColorByAttr(this, R.attr.app_background);
    }

    /**
     * 获取包含TitleLayout的控件资源ID
     */
    protected int getTitleLayoutId() {
        return R.id.title_layout_id;
    }

    /**
     * Extras are copied from bundle with putExtras.
     */
    public static void start(Context context, Bundle bundle, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        // The page leaves AppManager's list before finishing. The exit animation is applied after
        // super.finish() and depends on the rebooting flag at that moment.
        AppManager.INSTANCE.removePage(this);
        super.finish();
        int[] anim = getFinishInOutAnimation();
        if (anim != null && anim.length >= 2) {
            overridePendingTransition(anim[0], anim[1]);
        }
    }

    public void finishActivityByHashCode(int targetHashCode) {
        // Every subscribed BaseActivity receives this type-11 event in onMessageEvent, and only
        // the one whose hashCode() equals targetHashCode finishes.
        EventBus.getDefault().post(new MessageEvent(11,
                targetHashCode));
    }

    public void finishActivityByHashCode(String hashCodeValue) {
        // Takes the String.valueOf(hashCode()) form used as the HashCodeHelper key and converts it
        // with NumberUtils.toInt before posting the same type-11 event.
        EventBus.getDefault().post(new MessageEvent(11,
                NumberUtils.toInt(hashCodeValue)));
    }

    @Override
    public Resources getResources() {
        // On every call the configuration's fontScale is overwritten from the in-app global font
        // size via DzUtilsKt.toFontScale and pushed with updateConfiguration. Resources from this
        // activity therefore follow the stored app setting rather than the system font scale.
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        int globalFontSize = ThemeUtil.getGlobalFontInt(this);
        configuration.fontScale = DzUtilsKt.toFontScale(globalFontSize);
        int switchFont = AppManager.INSTANCE.getSwitchFont();
        // A pending font switch (not -1) that differs from the stored size is logged, and
        // globalFontSize is written back through ThemeUtil.putGlobalFontIntConfig.
        if (switchFont != -1 && switchFont != globalFontSize) {
            LogUtils.DEBUG.e("base_density", "font=" + switchFont + ", globalFontSize=" + globalFontSize);
            configuration.fontScale = DzUtilsKt.toFontScale(globalFontSize);
            ThemeUtil.putGlobalFontIntConfig(this, globalFontSize);
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    /**
     * 获取"开"与"关"页面跳转的动画
     */
    protected int[] getStartInOutAnimation() {
        // During a theme reboot the restarted page fades in with the theme-switch pair; otherwise
        // it slides in from the right while the old page is held by activity_keep_show.
        if (AppManager.INSTANCE.isAppRebooting()) {
            return new int[]{R.anim.theme_switch_show, R.anim.theme_switch_hide};
        }
        return new int[]{R.anim.slide_in_from_right2, R.anim.activity_keep_show};
    }

    /**
     * 获取"开"与"关"页面finish的动画
     */
    protected int[] getFinishInOutAnimation() {
        if (AppManager.INSTANCE.isAppRebooting()) {
            return new int[]{R.anim.theme_switch_hide, R.anim.theme_switch_show};
        }
        // 0 means the page being revealed gets no enter animation, while this page slides out to
        // the right.
        return new int[]{0, R.anim.slide_out_from_right2};
    }

    /**
     * 开启居中提示对话框
     */
    public void showWaitDialog() {
        showWaitDialog(true);
    }

    public void showWaitDialog(boolean bCancel) {
        // Skipped once the activity is finishing, so no dialog is attached to a closing window.
        if (isFinishing()) return;
        mProgressDialog = DialogManager.showWaitDialog(this, mProgressDialog, getWaitDialogMessage());
        // bCancel controls both outside touches and the back key.
        mProgressDialog.setCanceledOnTouchOutside(bCancel);
        mProgressDialog.setCancelable(bCancel);
    }

    protected String getWaitDialogMessage() {
        return getString(R.string.loading_msg);
    }

    /**
     * 关闭居中提示对话框
     */
    public void dismissWaitDialog() {
        DialogManager.dismissDialog(mProgressDialog);
    }

    /**
     * 弹出toast
     */
    public void toast(int strId) {
        toast(getString(strId));
    }

    public void toast(final String str) {
        // Posted to the UI thread so callers may toast from background threads.
        runOnUiThread(new Runnable() {
            public void run() {
                CommonUtils.toast(mActivity == null ? BUtils.getApp() : mActivity, str);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Visibility flags are reset before handleSwitchThemeOnResume, so isOnTop is already true
        // by the time it runs.
        mActivity = this;
        isStop = false;
        isPause = false;

        handleSwitchThemeOnResume();

        fitLanguageConfigOnResume(this);

        // Sent on every resume, including returns from another page of the app.
        sendLocalBroadcast("action.APP_TO_FOREGROUND");
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // FLAG_SECURE is set before super.onCreate and before content, blocking screenshots of the
        // credential flows matched by cannotScreenShots unless APIConfig enables screenshots.
        if (!APIConfig.isScreenShotsEnabled() && cannotScreenShots()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        mActivity = this;
        // Overrides the pending transition before super.onCreate, using the rebooting flag to pick
        // theme or slide animations.
        int[] anim = getStartInOutAnimation();
        if (anim != null && anim.length >= 2) {
            overridePendingTransition(anim[0], anim[1]);
        }
        // Subclass hook that runs before super.onCreate, so no content view exists yet.
        beforeSuperOnCreateMethod();

        super.onCreate(savedInstanceState);

        AppManager.INSTANCE.addPage(this);
        initKeepingScreenOn();

        initLanguageConfig();

        // Runs after language setup but before the theme and setContentView.
        beforeContentView();

        initActivityTheme();

        int resId = getLayoutResource();
        // -1 or 0 fall back to activity_empty so setContentView always receives a real layout.
        if (resId == -1 || resId == 0) {
            resId = R.layout.activity_empty;
        }

        setContentView(resId);

        mHashCodeHelperWrap = getHashCodeHelperWrap();
        if (mHashCodeHelperWrap != null) {
            String key = String.valueOf(hashCode());
            HashCodeHelper helper = mHashCodeHelperWrap;
            helper.add(key, this);
        }

        // The default readSavedInstanceState restarts the app and finishes this page; onCreate
        // still continues through initView and initData afterwards.
        if (savedInstanceState != null) {
            readSavedInstanceState(savedInstanceState);
        }

        // Registration makes onMessageEvent live. readBundle receives the raw extras, which are
        // null when the intent carried none.
        EventBus.getDefault().register(this);
        Bundle bundle = getIntent().getExtras();
        readBundle(bundle);
        registerLocalBroadcast();

        // Status bar and title styling run after setContentView so the title_layout_id and
        // space_id views can be found.
        initStatusBar();

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // A wait dialog still showing is dismissed before super.onDestroy, because a dialog left
        // open on a destroyed activity leaks its window.
        ProgressDialog progressDialog = this.mProgressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            dismissWaitDialog();
        }
        super.onDestroy();
        // The finally block clears mActivity even if an unregister call throws.
        try {
            EventBus.getDefault().unregister(this);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            BroadcastRegister broadcastRegister = this.mBroadcastRegister;
            if (broadcastRegister != null) {
                broadcastRegister.unregisterLocal();
            }
            HashCodeHelper helper = this.mHashCodeHelperWrap;
            if (helper != null) {
                helper.remove(String.valueOf(hashCode()));
            }
        } finally {
            mActivity = null;
        }
    }

    /**
     * 读取上次保存的状态
     */
    protected void readSavedInstanceState(Bundle savedInstanceState) {
        // With any restored state this default marks the app inactive, restarts it through
        // DzUtilsKt.restartApp and finishes the page. A subclass overrides it to restore state
        // instead.
        if (savedInstanceState != null) {
            AppManager.INSTANCE.setActive(false);
            DzUtilsKt.restartApp(this);
            finish();
        }
    }

    protected void initKeepingScreenOn() {
        // onDestroy clears this flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void beforeSuperOnCreateMethod() {
    }

    protected boolean isNotchInitNeeded() {
        return iNotchHeight == 0;
    }

    protected void beforeContentView() {

    }

    @LayoutRes
    protected abstract int getLayoutResource();

    @Override
    public View getRootView() {
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    public boolean hasNotchInScreen() {
        // Root insets exist only once the decor view is attached, so earlier calls return false.
        // When a cutout is reported, its safe top inset (possibly 0) becomes iNotchHeight, and a
        // changed value is copied to Constant and to preferences so later pages start from it.
        WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();
        if (windowInsets != null) {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout != null && displayCutout.getBoundingRects() != null) {
                iNotchHeight = displayCutout.getSafeInsetTop();
                if (Constant.iNotchHeight != iNotchHeight) {//保存起来
                    Constant.iNotchHeight = iNotchHeight;
                    PreferencesUtils.putInt(this, "sp_common_config", "last_notch_height", iNotchHeight);
                }
                return true;
            }
        }
        return false;
    }

    protected boolean usingWhiteFontOnStatus() {
        return false;
    }

    protected boolean usingBlackFontOnStatus() {
        return false;
    }

    protected boolean needSettingTitleDefaultBackgroundResource() {
        return true;
    }

    protected String[] getLocalBroadcastActions() {
        return null;
    }

    public HashCodeHelper getHashCodeHelperWrap() {
        return null;
    }

    protected abstract void initData();

    protected abstract void initView();

    public void initStatusBar() {
        initStatusBarImpl();
    }

    public void readBundle(Bundle bundle) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        if (messageEvent.getType() == 1) {
            receiveSwitchThemeEvent(messageEvent);
        } else {
            if (messageEvent.getType() == 5) {
                onReceiveFinishEvent();
            } else {
                if (messageEvent.getType() == 11) {
                    // Each page compares the event's what value with its own hashCode, so only the
                    // targeted page reacts.
                    if (hashCode() == messageEvent.getWhat()) {
                        finish();
                    }
                }
            }
        }
    }

    /**
     * 接收到了finish页面的事件
     */
    protected void onReceiveFinishEvent() {
        finish();
        // The theme-switch pair replaces the transition finish() just applied.
        overridePendingTransition(R.anim.theme_switch_show, R.anim.theme_switch_hide);
    }

    /**
     * 收到了切换主题的事件
     */
    protected void receiveSwitchThemeEvent(MessageEvent messageEvent) {
        // A visible page sets the rebooting flag and hands the event to onSwitchThemeEvent, which
        // does nothing by default. A hidden page records it for handleSwitchThemeOnResume and
        // calls onSaveSwitchThemeEvent.
        if (isOnTop()) {
            AppManager.INSTANCE.setAppRebooting(true);
            onSwitchThemeEvent(messageEvent);
        } else {
            isSwitchThemeNeeded = true;
            onSaveSwitchThemeEvent(messageEvent);
        }
    }

    protected void onSwitchThemeEvent(MessageEvent messageEvent) {
    }

    protected void onSaveSwitchThemeEvent(MessageEvent messageEvent) {
    }

    protected void restartPage() {
        // Starts a new instance of the same class with getRestartBundle, then finishes this one.
        // While rebooting, both sides use the theme-switch animations.
        Intent intent = new Intent(this, getClass());
        intent.putExtras(getRestartBundle());
        startActivity(intent);
        finish();
    }

    protected Bundle getRestartBundle() {
        Bundle bundle = getIntent().getExtras();
        // Never returns null, so putExtras in restartPage always gets a bundle.
        return bundle == null ? new Bundle() : bundle;
    }

    protected void initLanguageConfig() {
        // Applies the stored language to this activity. If AppManager holds a pending switch
        // language (not -1) that differs, the stored type is set again on both the activity and
        // the application context.
        int languageType = ThemeUtil.getLanguageConfig(this);
        ThemeUtil.setLanguageConfig(this);
        int switchLanguage = AppManager.INSTANCE.getSwitchLanguage();
        if (switchLanguage != -1 && languageType != switchLanguage) {
            ThemeUtil.setLanguageConfig(this, languageType);
            ThemeUtil.setLanguageConfig(getApplicationContext(), languageType);
        }
    }

    protected void fitLanguageConfigOnResume(Context context) {
        ThemeUtil.fitLanguageConfig(context);
    }

    protected void initActivityTheme() {
        // Applies the stored theme to this activity. If AppManager holds a pending switch theme
        // (not -1) that differs, the stored type is set again on both the activity and the
        // application context.
        int themeType = ThemeUtil.getThemeConfig(this);
        ThemeUtil.setThemeType(this, themeType);
        int switchTheme = AppManager.INSTANCE.getSwitchTheme();
        if (switchTheme != -1 && switchTheme != themeType) {
            ThemeUtil.setThemeType(this, themeType);
            ThemeUtil.setThemeType(getApplicationContext(), themeType);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only request code 102 when the first permission is CALL_PHONE. Once granted, the
        // number kept in AppManager is dialed with the same code 102 and then cleared; with no
        // number stored, the customer service line is called.
        if (requestCode == 102 && permissions.length > 0 && grantResults.length > 0) {
            if (Manifest.permission.CALL_PHONE.equals(permissions[0])) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String strCallPhone = AppManager.INSTANCE.getCallPhone();
                    if (TextUtils.isEmpty(strCallPhone)) {
                        AppUtil.callCustomerServiceTel(this);
                    } else {
                        AppUtil.call(this, 102, strCallPhone);
                        AppManager.INSTANCE.setCallPhone("");
                    }
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    @Override
    public WrapData getWrapData(Class<?> cls) {
        return null;
    }

    @Override
    public void setWrapData(WrapData wrapData) {

    }

    protected final void setWrapData(@Nullable WrapData wrapDataIst, @NonNull TextView textView) {
        // Final so subclasses keep the shared AppUtil binding of wrap data to a TextView.
        AppUtil.setWrapData(wrapDataIst, textView);
    }

    public int getStatusHeight() {
        // Adding 0.5f before the int cast rounds the dimen to the nearest pixel: 24.6 becomes 25.
        int statusHeight = (int) (UIUtils.getDimen(this, R.dimen.status_height) + 0.5f);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28+ the cutout is measured again and the larger value wins. A 72 px dimen
            // with a 96 px inset returns 96.
            if (hasNotchInScreen()) {
                statusHeight = iNotchHeight != 0 ? Math.max(iNotchHeight, statusHeight) : statusHeight;
            }
        }
        return statusHeight;
    }

    protected void setCenterTitle(int resId) {
        // Silently does nothing when the layout has no tv_center_title view.
        TextView textView = findViewById(R.id.tv_center_title);
        if (textView != null) {
            textView.setText(resId);
        }
    }

    protected void setCenterTitle(String title) {
        TextView textView = findViewById(R.id.tv_center_title);
        if (textView != null) {
            textView.setText(title);
        }
    }

    protected void setBtnBack() {
        // Wires btn_back to finish(), so its exit animation follows the rebooting flag.
        View btnBack = findViewById(R.id.btn_back);
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    protected void setBtnRight(int resId, View.OnClickListener listener) {
        // Sets text and listener only when the layout contains btn_right.
        TextView btnRight = findViewById(R.id.btn_right);
        if (btnRight != null) {
            btnRight.setText(resId);
            btnRight.setOnClickListener(listener);
        }
    }

}
