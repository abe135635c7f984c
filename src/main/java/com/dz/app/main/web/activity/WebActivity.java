/*
 * Hosts an H5 page in a bridge WebView and connects it to native account, trade, share and font
 * features. The static launch helpers put url, title and function code into intent extras, which
 * readBundle reads back; initView then builds the title bar and view models, and initData loads
 * the page (or hands PDF urls to PdfActivity) and starts observing results. Commands from the page
 * arrive in receiveCommand, which keeps the JS callback and the command in fields so later dialog
 * or view-model results can answer the page. Local broadcasts reaching onReceive push user, trade,
 * server and font changes into the page. The back key and both back buttons go through
 * onBackClick, and fullscreen video is shown in a black holder laid over the decor view.
 */
package com.dz.app.main.web.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.dz.app.R;
import com.dz.app.base.BaseActivity;
import com.dz.app.entity.FootprintItem;
import com.dz.app.entity.MessageEx;
import com.dz.app.entity.TelItem;
import com.dz.app.entity.TradeSettingItem;
import com.dz.app.entity.WebFontItem;
import com.dz.app.main.login.BaseContainerActivity;
import com.dz.app.main.service.viewmodel.Result;
import com.dz.app.main.service.viewmodel.ShareViewModel;
import com.dz.app.main.service.viewmodel.TradeVerifyViewModel;
import com.dz.app.main.service.viewmodel.TradeViewModel;
import com.dz.app.main.service.viewmodel.UserViewModel;
import com.dz.app.main.user.BiometricHelper;
import com.dz.app.main.user.IAuthorizeCallback;
import com.dz.app.main.user.activity.LoginActivity;
import com.dz.app.main.web.AndroidBug5497Workaround;
import com.dz.app.main.web.bean.CommandBean;
import com.dz.app.main.web.bean.JsConfigBean;
import com.dz.app.main.web.bean.JsUserInfoBean;
import com.dz.app.main.web.presenter.WebContract;
import com.dz.app.main.web.presenter.WebViewHelper;
import com.dz.app.manager.AppManager;
import com.dz.app.manager.GlobalConfig;
import com.dz.app.manager.LoginEnterWay;
import com.dz.app.manager.TradeManager;
import com.dz.app.widget.dialog.DialogManager;
import com.dz.common.AccountUtil;
import com.dz.common.AppUtil;
import com.dz.common.Constant;
import com.dz.common.DzEvent;
import com.dz.common.DzUtilsKt;
import com.dz.common.DzWigetExtKt;
import com.dz.common.ThemeUtil;
import com.velvono.app.IGetWrapData;
import com.velvono.app.MessageEvent;
import com.velvono.app.WrapData;
import com.velvono.common.TCallback;
import com.velvono.http.HttpContentParams;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.JsonUtil;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 内嵌浏览器
 */
public class WebActivity extends BaseActivity implements WebContract.ViewHandler {
    /**
     * Match-parent layout params shared by onShowCustomView for both steps: the video view inside
     * the fullscreen holder, and the holder inside the decor view.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private static final String TAG = "WebActivity";
    protected View mTitleLayout;
    protected View mTitleLayout2;
    private TextView mTitleView;
    private TextView mRightView;
    private ProgressDialog loadingDialog;
    private String title;
    private WebViewHelper webViewHelper;
    /**
     * Cleared at the first progress report of 100, so showFirstTimeWebActivity runs at most once
     * for each activity instance, even if the page reloads.
     */
    private boolean isFirstShow = true;
    private String url;
    /**
     * Last command that set up a dialog or the right title button; the right button click and the
     * retry branch of showTradePwdError both choose their action from its content.
     */
    private CommandBean mCmdBean;
    private ProgressBar mProgressBar;
    private BridgeWebView bridgeWebView;
    /**
     * Value of the "hash_code" extra, which only the MessageEx launcher sets; it reads as 0 when
     * absent, and 0 means no MessageEvent is posted when a day-line command closes this page.
     */
    private int hashCode;
    /**
     * JS callback of the latest command that expects an answer. Password dialogs, the
     * check-password observer and the settings observer all reply through it, so a newer command
     * replaces any reply still pending.
     */
    private CallBackFunction callBackFunction;
    private ShareViewModel shareViewModel;
    private TradeVerifyViewModel tradeViewModel;
    private androidx.appcompat.app.AlertDialog tradeDialog;
    private AlertDialog tipsDialog;
    // 远程交易视图层
    private TradeViewModel tViewModel;
    private ViewGroup quoteTipsLayout;
    private TextView quoteTipsView;
    private String funCode;
    //是否切断夹层
    private boolean isCloseAllWeb = false;
    //截获返回按钮的处理
    private boolean needTakeOverBackButtonControl = false;
    /**
     * One-time url to open after closing all web pages on back; wrapping it in DzEvent lets
     * onBackClick open it only once, even if back is pressed again.
     */
    private DzEvent<String> mExtraBackEvent;
    /**
     * 是否为交易页面，以此来判断
     */
    private boolean isTradePage = false;
    private BiometricHelper helper;
    private androidx.appcompat.app.AlertDialog unlockDialog;
    private FrameLayout fullscreenContainer;
    private UserViewModel userViewModel;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    // 点击一键刷新后，展示重新加载页面
    private ConstraintLayout clWeb;
    // 立即刷新
    private Button btRefresh;

    /**
     * Set when error code -2 is reported while web errors are shown; while it is true, a progress
     * of 100 leaves the refresh layout visible. The refresh button and any other error code clear
     * it.
     */
    private boolean disconnect = false;

    /**
     * Appends the status bar height as a query parameter, using & when the url already has a query
     * and ? when it does not. For example "a.html" becomes "a.html?statusHeight=24px" and
     * "a.html?x=1" becomes "a.html?x=1&statusHeight=24px", where 24 is Constant.iNotchHeight2
     * passed through UIUtils.px2dp.
     */
    public static String newUrl(Context context, String url) {
        StringBuffer buffer = new StringBuffer(url);
        if (url.contains("?")) {
            buffer.append("&");
        } else {
            buffer.append("?");
        }
        int iStatusBarHeight = UIUtils.px2dp(context, Constant.iNotchHeight2 * 1.0f);
        buffer.append("statusHeight=").append(iStatusBarHeight).append("px");

        return buffer.toString();
    }

    /**
     * Sets the close-all-web flag even when url is empty; only a non-empty url is stored as the
     * follow-up page that onBackClick opens.
     */
    private void addExtraBackEvent(String url) {
        isCloseAllWeb = true;
        if (!TextUtils.isEmpty(url)) {
            this.mExtraBackEvent = new DzEvent<>(url);
        }
    }

    /**
     * Decides whether a back press is consumed, in this order: the page has taken over back,
     * fullscreen video is showing, the WebView has history, or close-all-web is set. It returns
     * false only when none applies, and callers then finish the activity or pass the key to super.
     */
    private boolean onBackClick() {
        if (needTakeOverBackButtonControl) {
            // While the page controls back, it receives backButtonCallback with an empty JSON
            // object and nothing else happens here, so the page has to leave by itself, for
            // example with the closeWebView command.
            webViewHelper.callBackJs2("backButtonCallback", new JSONObject());
            return true;
        }
        // 视频全屏时，点返回退出全屏，不退出页面.
        if (customView != null) {
            // While a fullscreen custom view is showing, back only closes that view and keeps the
            // page and its history.
            webViewHelper.hideCustomView();
            return true;
        }
        if (webViewHelper.canGoBack()) {
            webViewHelper.goBack();
            return true;
        }
        // Reached only after the WebView has no history left. Every web page is closed through
        // AppManager, then the stored follow-up url, if it was not handled yet, is opened in a new
        // WebActivity with an empty title.
        if (isCloseAllWeb) {
            AppManager.INSTANCE.closeAllWeb();
            if (mExtraBackEvent != null && !mExtraBackEvent.getHasBeenHandled()) {
                String url = mExtraBackEvent.getEventIfNotHandled();
                if (!TextUtils.isEmpty(url)) {
                    startActivity(this, url, "");
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Main launcher. When login is required and the user is not logged in, only LoginActivity is
     * opened and the requested page is not opened later by this code. Otherwise cls is started
     * with the extras "notify.url", "notify.title" and "type", which readBundle reads back.
     */
    public static void startActivity(Context context, String funCode, String url, String title, boolean needToLogin, Class<?> cls) {
        if (needToLogin && !AccountUtil.isLogin(context)) {
            LoginActivity.startActivity(context);
        } else {
            Intent intent = new Intent(context, cls);
            Bundle bundle = new Bundle();
            bundle.putString("notify.url", url);
            bundle.putString("notify.title", title);
            bundle.putString("type", funCode);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Same as the launcher above, but the values come from a message, and its origin hash code is
     * added under "hash_code" so the page can post a MessageEvent back to that origin when it
     * closes.
     */
    public static void startActivity(Context context, MessageEx messageEx, boolean needToLogin, Class<?> cls) {
        if (needToLogin && !AccountUtil.isLogin(context)) {
            LoginActivity.startActivity(context);
        } else {
            Intent intent = new Intent(context, cls);
            Bundle bundle = new Bundle();
            bundle.putString("notify.url", messageEx.getUrl());
            bundle.putString("notify.title", messageEx.getTitle());
            bundle.putString("type", messageEx.getFunCode());
            bundle.putInt("hash_code", messageEx.getFromHashCode());
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * 仅打开url地址
     */
    public static void startActivity(Context context, String url) {
        // Opens WebActivity with no login check, an empty function code and an empty title, so the
        // title bar shows whatever onReceivedTitle accepts later.
        startActivity(context, "", url, "", false, WebActivity.class);
    }

    public static void startHelpCenter(Context context) {
        // The help center url is the H5 server url from AccountUtil followed by the fixed page
        // path; the title comes from a string resource.
        startActivity(context, AccountUtil.getH5ServerUrl(context) + "/help-center.html", R.string.help_center_title);
    }

    /**
     * A titleId of -1 gives an empty title. If resolving the resource throws, the page still
     * opens, with news_home_center_title as its title.
     */
    public static void startActivity(Context context, String funCode, String url, int titleId, boolean needToLogin, Class<?> cls) {
        try {
            startActivity(context, funCode, url, titleId == -1 ? "" : UIUtils.getString(context, titleId), needToLogin, cls);
        } catch (Exception e) {
            startActivity(context, funCode, url, UIUtils.getString(context, R.string.news_home_center_title), needToLogin, cls);
        }
    }

    public static void startActivity(Context context, String url, int title) {
        startActivity(context, "", url, title, false, WebActivity.class);
    }

    public static void startActivity(Context context, String url, String title) {
        startActivity(context, "", url, title, false, WebActivity.class);
    }

    @Override
    public void finish() {
        // Hides the soft keyboard first, so a keyboard opened by inputs in the page is not left
        // showing after the activity closes.
        UIUtils.hideSoftKeyboard(this);
        super.finish();
    }

    /**
     * Loads the url field, then registers observers on the trade and user view models; all
     * observers are bound to this activity's lifecycle.
     */
    @Override
    public void initData() {
        LogUtils.DEBUG.e(TAG, "url===>>>" + url);
        // PDF urls are opened in PdfActivity with the same title, and this activity finishes at
        // once; the observers below are still registered before it closes.
        if (PdfActivity.Companion.isPdfUrl(url)) {
            PdfActivity.Companion.start(mActivity, url, title, 0);
            finish();
        } else {
            loadUrl(url);
        }

        // Result of a trade password check. On success a toast is shown and the page gets status
        // "0"; a trade-offline error answers status "-1" and shows the offline dialog; any other
        // failure opens the retry / forget-password dialog and leaves the JS callback unanswered,
        // so a retry can still answer it.
        tradeViewModel.getCheckPwdResult().observe(this, new Observer<Result>() {
            @Override
            public void onChanged(Result result) {
                if (result.isSuccessful()) {
                    toast(result.message);
                    if (callBackFunction != null) {
                        String json = DzUtilsKt.getJsonString("status", "0");
                        callBackFunction.onCallBack(json);
                    }
                } else if (DzUtilsKt.isTradeOffLineError(result.code)) {
                    if (callBackFunction != null) {
                        String json = DzUtilsKt.getJsonString("status", "-1");
                        callBackFunction.onCallBack(json);
                    }
                    DzUtilsKt.showTradeOfflineDialog(WebActivity.this, result.message);
                } else {
                    showTradePwdError(result.message);
                }
            }
        });

        // Answers the getTradeConfig command. The result itself is not inspected: the page gets
        // TradeManager's cached setting as JSON, or a default TradeSettingItem when none is
        // cached.
        tradeViewModel.getSettingResult().observe(this, new Observer<Result>() {
            @Override
            public void onChanged(Result result) {
                if (callBackFunction != null) {
                    TradeSettingItem setting = new TradeSettingItem();
                    TradeSettingItem tradeSetting = TradeManager.INSTANCE.getTradeSetting();
                    if (tradeSetting != null) {
                        setting = tradeSetting;
                    }
                    String json = JsonUtil.beanToJson(setting);
                    callBackFunction.onCallBack(json);
                }
            }
        });

        tViewModel.isLevelTop().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {

            }
        });

        // Shows or hides the quote delay banner. The banner views exist only when
        // initQuoteTipsView created them, so with the feature off, the values posted here change
        // nothing on screen.
        tViewModel.isDelayTipShow().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean bShow) {
                if (quoteTipsLayout != null && quoteTipsView != null) {
                    if (bShow) {
                        quoteTipsLayout.setVisibility(View.VISIBLE);
                        // Focus is requested before the marquee is turned on because a TextView
                        // marquee scrolls only while the view is focused or selected; the text is
                        // refreshed each time the banner is shown.
                        quoteTipsView.requestFocus();
                        DzWigetExtKt.setMarqueeStatus(quoteTipsView, true);
                        quoteTipsView.setText(GlobalConfig.INSTANCE.getLevelObject().getQuoteLevelAndSupplier(mActivity));
                    } else {
                        DzWigetExtKt.setMarqueeStatus(quoteTipsView, false);
                        quoteTipsLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        //处理QuoteUI TOKEN过期
        tViewModel.getCheckTokenResult().observe(this, new Observer<Result>() {
            @Override
            public void onChanged(Result result) {
                // Any non-zero code counts as a failed token check, and WebViewHelper shows its
                // offline hint; a code of 0 is ignored.
                if (result.code != 0 && webViewHelper != null) {
                    webViewHelper.showOfflineHint(result);
                }
            }
        });
        //更新CAN结果
        tViewModel.getSubmitBCanResult().observe(this, new Observer<Result>() {
            @Override
            public void onChanged(Result result) {
                // Whether the B-CAN update succeeded or failed, both the loading dialog shown by
                // the update click and the sign dialog itself are closed.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (tradeDialog != null && tradeDialog.isShowing()) {
                    tradeDialog.dismiss();
                }

            }
        });
        // Only the message center home page asks for the unread count, and only when the url
        // equals the configured address exactly.
        if (url.equals(GlobalConfig.INSTANCE.getH5Object().getUrlBy("/message-center-home.html"))) {
            userViewModel.queryUnreadNum();
        }
    }

    /**
     * Sets up the window, view models, WebViewHelper, title bar and buttons. It also changes url
     * for pages without a native title, so anything that reads url after this call sees the
     * extended address.
     */
    @Override
    protected void initView() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        AndroidBug5497Workaround.assistActivity(this);

        // Each view model is scoped to this activity through ViewModelProvider, so it outlives
        // configuration changes, and the observers in initData share the same instances.
        shareViewModel = new ViewModelProvider(this).get(ShareViewModel.class);
        tradeViewModel = new ViewModelProvider(this).get(TradeVerifyViewModel.class);
        tViewModel = new ViewModelProvider(this).get(TradeViewModel.class);
        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        bridgeWebView = findViewById(R.id.wb);

        // The progress bar is looked up only when the app setting asks for one; otherwise
        // mProgressBar stays null, and onProgressChanged checks for that.
        if (AppManager.INSTANCE.getAppSetting().getHasWebProgressBar()) {
            mProgressBar = findViewById(R.id.web_view_progress_bar_id);
        }
        findViewById(R.id.title_divide_id).setVisibility(View.GONE);
        // This activity is passed as WebContract.ViewHandler, which is how page events reach
        // methods such as receiveCommand, onProgressChanged and onError.
        webViewHelper = new WebViewHelper(this, bridgeWebView, this);
        // Adds this activity to AppManager's shared list of web activities.
        AppManager.INSTANCE.getWebActivityList().add(this);

        setBtnBack();
        mTitleLayout = findViewById(R.id.web_title_layout_id);
        mTitleLayout2 = findViewById(R.id.title_layout_id2);

        mTitleView = findViewById(R.id.tv_center_title);
        mRightView = findViewById(R.id.btn_right);
        mTitleView.setText(title);
        // The click acts on the command stored last. eventMenu calls the JS event named in the
        // command, urlMenu opens the command's url through openPageWithCmdUrlMenu, and nativeMnu
        // only logs. A click before any command is stored does nothing. The message center and
        // asset-page branches below may replace this listener.
        mRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCmdBean != null) {
                    if (TextUtils.equals("eventMenu", mCmdBean.getContent())) {
                        webViewHelper.callBackJs(mCmdBean.getParamsElement("event"), null);
                    } else if (TextUtils.equals("urlMenu", mCmdBean.getContent())) {
                        openPageWithCmdUrlMenu(mCmdBean.getParamsElement("url"));
                    } else if (TextUtils.equals("nativeMnu", mCmdBean.getContent())) {
                        LogUtils.DEBUG.d(TAG, "本地命令需要特殊接入，不能用模板。");
                    }
                }
            }
        });

        // 点击一键刷新后，展示重新加载页面
        clWeb = findViewById(R.id.cl_web);
        btRefresh = findViewById(R.id.bt_web_refresh_now);
        // disconnect is cleared before reloading so that the next progress report of 100 can swap
        // the refresh layout back to the WebView.
        btRefresh.setOnClickListener(v -> {
            disconnect = false;
            bridgeWebView.reload();
        });

        // Pages that AppManager marks as titled show the native title bar. Other pages hide it,
        // may show a floating back button, and get safeAreaTop in dp added to the url so the page
        // can pad its own top; for example a 72 px safe area at density 3 adds safeAreaTop=24.
        if (AppManager.INSTANCE.isWebPageWithTitle(url)) {
            mTitleLayout.setVisibility(View.VISIBLE);
        } else {
            mTitleLayout.setVisibility(View.GONE);
            if (AppManager.INSTANCE.getAppSetting().isWebTitleBackShow()) {
                findViewById(R.id.web_full_screen_back).setVisibility(View.VISIBLE);
            }

            int iSafeAreaTop = DzUtilsKt.getSafeAreaTop(this);
            url = DzUtilsKt.appendParams(url, "safeAreaTop=" + UIUtils.px2dp(this, iSafeAreaTop));
        }

        // On the message center home page the right button becomes a settings icon, and this
        // listener replaces the command listener set above.
        if (url.equals(GlobalConfig.INSTANCE.getH5Object().getUrlBy("/message-center-home.html"))) {
            Drawable end = UIUtils.getDrawableByAttr(this, R.attr.setting_msg_top_icon);
            mRightView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, end, null);
            mRightView.setOnClickListener(v -> BaseContainerActivity.Companion.start(WebActivity.this, "message_setting", new Bundle()));
        }
        checkIsSwitchAccountShow();
        initQuoteTipsView();
    }

    @Override
    public IGetWrapData getWrapDataCallback() {
        return this;
    }

    @Override
    public void onAction(String action) {
        // Only "dismiss_other_dialog" is handled. Both dialog fields are dismissed inside
        // runOnUiThread, so this works even when the action arrives off the main thread.
        if ("dismiss_other_dialog".equals(action)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tipsDialog != null && tipsDialog.isShowing()) {
                        tipsDialog.dismiss();
                    }
                    if (tradeDialog != null && tradeDialog.isShowing()) {
                        tradeDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Handles one command sent from the page and returns true when it was handled; false leaves
     * the command unhandled here. iCommodity 1 selects the trade dialogs and B-CAN commands, and 0
     * selects page, UI and sharing commands. The mCmdBean parameter hides the field of the same
     * name, so the field changes only where it is assigned through this.
     */
    @Override
    public boolean receiveCommand(int iCommodity, CommandBean mCmdBean, CallBackFunction callBackFunction) {
        if (iCommodity == 1) {
            if ("confirmOrderDialog".equals(mCmdBean.getContent())) {
                // The callback and the command are stored before the dialog opens, because the
                // check-password observer answers through callBackFunction and showTradePwdError
                // reads the command's content to reopen the matching dialog.
                this.callBackFunction = callBackFunction;
                this.mCmdBean = mCmdBean;
                showConfirmOrderDialog();
                return true;
            } else if ("confirmSharesDialog".equals(mCmdBean.getContent())) {
                this.callBackFunction = callBackFunction;
                this.mCmdBean = mCmdBean;
                showConfirmSharesDialog();
                return true;
            } else if ("openElectronic".equals(mCmdBean.getContent())) {
                // statementDate is passed as "what" and statementType as "type" to the
                // statement_pdf container page. Without params nothing opens, but the command
                // still counts as handled.
                if (mCmdBean.getParams() != null) {
                    String statementDate = (String) mCmdBean.getParams().get("statementDate");
                    String statementType = (String) mCmdBean.getParams().get("statementType");
                    Bundle bundle = new Bundle();
                    bundle.putString("what", statementDate);
                    bundle.putString("type", statementType);
                    BaseContainerActivity.Companion.start(this, "statement_pdf", bundle);
                }
                return true;
            } else if (TextUtils.equals(mCmdBean.getContent(), "showUpdateBCAN")) {
                // Shows the B-CAN sign dialog with its H5 page. The update button shows a loading
                // dialog and calls updateBCanSign, and the submit-result observer in initData
                // later closes both dialogs; the "not now" button adds nothing of its own.
                tradeDialog = DzWigetExtKt.showBCanSignDialog(this, GlobalConfig.INSTANCE.getH5Object().getUrlBy("/alert-trading-system-cid.html"), new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        //点击立即更新

                        loadingDialog = DzWigetExtKt.showLoadingDialog(WebActivity.this);
                        loadingDialog.show();

                        tViewModel.updateBCanSign();
                        return null;
                    }
                }, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        //点击暂不更新
                        return null;
                    }
                });
                return true;
            }
        } else if (iCommodity == 0) {
            String content = mCmdBean.getContent();
            // returnPage and openLeftMenu turn on close-all-web for back, with an optional
            // follow-up url; with no params the url is empty, so only the flag is set.
            if ("returnPage".equals(content) || "openLeftMenu".equals(content)) {
                String url = mCmdBean.getParams() != null ? (String) mCmdBean.getParams().get("url") : "";
                addExtraBackEvent(url);
                return true;
            } else if (TextUtils.equals(content, "getTradeConfig")) {
                // The callback is stored and the settings request sent; the answer reaches the
                // page later, through the settings observer in initData.
                this.callBackFunction = callBackFunction;

                tradeViewModel.getTradeSetting();

                return true;
            } else if ("showChangeSize".equals(content)) {
                // pageType selects the saved font setting for this kind of page; showSetFontButton
                // applies it and shows the font button.
                HashMap<String, String> params = mCmdBean.getParams();
                String what = DzUtilsKt.getParamsByKey("pageType", params);

                showSetFontButton(what);
                return true;
            } else if ("showReadAll".equals(content)) {
                // Shows or hides the read-all / delete-all button; clearType chooses the icon and
                // the confirmation text.
                HashMap<String, String> params = mCmdBean.getParams();
                String isShow = DzUtilsKt.getParamsByKey("isShow", params);
                String type = DzUtilsKt.getParamsByKey("clearType", params);//msgCenter infoMsg
                boolean isDelete = false;
                if (!TextUtils.isEmpty(type)) {
                    isDelete = !type.equals("msgCenter");
                    isDelete = type.equals("infoMsg");
                } else {
                    isDelete = false;
                }
                // Boolean.parseBoolean gives true only for "true" in any letter case, so an empty,
                // missing or other value hides the button.
                setClearMsgVisible(Boolean.parseBoolean(TextUtils.isEmpty(isShow) ? "false" : isShow), isDelete);
                return true;
            } else if ("showCustomerService".equals(content)) {
                // Shows the customer service button in the title bar; the page gets no reply.
                showCustomerServiceButton();
                return true;
            } else if ("activeTradeState".equals(content)) {
                // Only the first activeTradeState marks this page as a trade page and starts an
                // idle check; later ones change nothing. The flag is never cleared, and onResume,
                // onStop and the idle-lock broadcast act only while it is set.
                if (!isTradePage) {
                    isTradePage = true;
                    if (tViewModel != null) {
                        tViewModel.checkTradeIdleOnResume();
                    }
                }
                return true;
            } else if ("footMark".equals(content)) {
                // Records a footprint. The link defaults to the current url, the date is rewritten
                // from yyyy-MM-dd to yyyy/MM/dd form, and the item is stored only when the id is
                // not 0.
                HashMap<String, String> params = mCmdBean.getParams();
                String id = DzUtilsKt.getParamsByKey("id", params);
                String title = DzUtilsKt.getParamsByKey("title", params);
                DzUtilsKt.getParamsByKey("content", params);
                String imgUrl = DzUtilsKt.getParamsByKey("imgUrl", params);
                String link = DzUtilsKt.getParamsByKey("link", params);
                if (TextUtils.isEmpty(link)) {
                    link = url;
                }
                FootprintItem item = new FootprintItem();
                // Integer.valueOf throws NumberFormatException unless id is a decimal integer, so
                // the page must send a numeric id.
                int itemId = Integer.valueOf(id);
                item.setId(itemId);
                item.setTime(DateTimeUtils.formatDate(DateTimeUtils.getDateTime(), "yyyy-MM-dd", "yyyy/MM/dd"));
                item.setTitle(title);
                item.setImgUrl(imgUrl);
                item.setUrl(link);
                if (itemId != 0) {
                    AppManager.INSTANCE.addFootprint(item);
                }
                return true;
            } else if ("essayShare".equals(content)) {
                // Shares the article. The link defaults to the current url and always gets share=0
                // added; type weixin, friendCircle or weibo picks the matching ShareViewModel
                // method, and any other type shares nothing but still returns true.
                HashMap<String, String> params = mCmdBean.getParams();
                String title = DzUtilsKt.getParamsByKey("title", params);
                String subtitle = DzUtilsKt.getParamsByKey("content", params);
                String logoUrl = DzUtilsKt.getParamsByKey("imgUrl", params);
                String link = DzUtilsKt.getParamsByKey("link", params);
                if (TextUtils.isEmpty(link)) {
                    link = url;
                }
                link = DzUtilsKt.appendParams(link, "share=0");
                String shareType = DzUtilsKt.getParamsByKey("type", params);
                if ("weixin".equals(shareType)) {
                    shareViewModel.shareToWxFriend(this, title, subtitle, logoUrl, link);
                } else if ("friendCircle".equals(shareType)) {
                    shareViewModel.shareToWxTimeLine(this, title, subtitle, logoUrl, link);
                } else if ("weibo".equals(shareType)) {
                    shareViewModel.shareToWeibo(this, title, subtitle, logoUrl, link);
                }
                return true;
            } else if (webViewHelper.handleDayLine(mCmdBean)) {
                if (getHashCode() != 0) {
                    EventBus.getDefault().post(new MessageEvent(11, getHashCode()));
                }
                WebActivity.this.finish();
                return true;
            } else if (TextUtils.equals("backButtonControl", mCmdBean.getContent())) {
                // status "true" makes onBackClick send back presses to the page; any other value,
                // or a missing one, gives back handling to the native code again.
                String status = mCmdBean.getParamsElement("status");
                needTakeOverBackButtonControl = Boolean.parseBoolean(status);
                return true;
            } else if (TextUtils.equals("closeWebView", mCmdBean.getContent())) {
                finish();
                return true;
            } else if (TextUtils.equals("enterPage", mCmdBean.getContent())) {
                // Reads level and tip from the command; tip decides whether the quote delay banner
                // is shown, and an empty tip hides it.
                HashMap<String, String> params = mCmdBean.getParams();
                String level = DzUtilsKt.getParamsByKey("level", params);
                String isTip = DzUtilsKt.getParamsByKey("tip", params);
                LogUtils.DEBUG.e("showQuoteTip", "=enterPage=[level=" + level + ", isTip=" + isTip + "]");

                if (!level.equals("")) {
                    level.equals("1");
                }
                if (!TextUtils.isEmpty(isTip)) {
                    boolean showTip = Boolean.parseBoolean(isTip);
                    // postValue can be called from any thread; the isDelayTipShow observer then
                    // runs on the main thread and shows or hides the banner.
                    tViewModel.isDelayTipShow().postValue(showTip);
                } else {
                    tViewModel.isDelayTipShow().postValue(false);
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Asks for the trade password before a shares action. The check's callback closes the dialog
     * on success or a trade-offline error, and otherwise shows the failure text in the dialog's
     * text view. Cancelling answers the page with status "-1".
     */
    private void showConfirmSharesDialog() {
        tipsDialog = DzWigetExtKt.showTradeVerifyPwdDialog(
                mActivity,
                new Function3<String, TextView, AlertDialog, Unit>() {
                    @Override
                    public Unit invoke(String password, TextView textView, AlertDialog dialog) {
                        tradeViewModel.checkTradePwd(password, true, new Function3<Boolean, Integer, String, Boolean>() {
                            @Override
                            public Boolean invoke(Boolean success, Integer codeStatus, String message) {
                                if (success || DzUtilsKt.isTradeOffLineError(codeStatus)) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                } else {
                                    if (textView != null) {
                                        textView.setText(getString(R.string.third_party_unbind_check_failed));
                                    }
                                }
                                return null;
                            }
                        });
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        return null;
                    }
                },
                new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        if (callBackFunction != null) {
                            String json = DzUtilsKt.getJsonString("status", "-1");
                            callBackFunction.onCallBack(json);
                        }
                        return null;
                    }
                });

    }

    /**
     * Password dialog for confirming an order. Code 0 means the user confirmed: the password check
     * starts and true is returned, while the check's callback closes the dialog on success or
     * offline error and otherwise shows the failure text. Any other code answers the page with
     * status "-1".
     */
    private void showConfirmOrderDialog() {
        tradeDialog = DzUtilsKt.showInputPwd(
                this,
                true,
                getString(R.string.trade_unlock_input_title),
                getString(R.string.trade_unlock_input_hint),
                getString(R.string.password_empty_hint),
                false,
                new Function4<Integer, String, TextView, androidx.appcompat.app.AlertDialog, Boolean>() {
                    @Override
                    public Boolean invoke(Integer integer, String password, TextView textView, androidx.appcompat.app.AlertDialog dialog) {
                        if (integer == 0) {
                            tradeViewModel.checkTradePwd(password, true, new Function3<Boolean, Integer, String, Boolean>() {
                                @Override
                                public Boolean invoke(Boolean success, Integer codeStatus, String message) {
                                    if (success || DzUtilsKt.isTradeOffLineError(codeStatus)) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    } else {
                                        if (textView != null) {
                                            textView.setText(getString(R.string.third_party_unbind_check_failed));
                                        }
                                    }
                                    return null;
                                }
                            });
                            return true;
                        } else {
                            String json = DzUtilsKt.getJsonString("status", "-1");
                            if (callBackFunction != null) {
                                callBackFunction.onCallBack(json);
                            }
                            return null;
                        }
                    }
                });
    }

    /**
     * Builds the customer service button. On each click the mainland number is listed only when
     * its string resource is not empty, and the second number is always listed, before the call
     * dialog opens.
     */
    private void showCustomerServiceButton() {
        TextView textView = findViewById(R.id.btn_more_action);
        Drawable end = UIUtils.getDrawableByAttr(this, R.attr.top_customer_service_icon);
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, end, null);
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(v -> {
            List<TelItem> list = new ArrayList<>();
            String tel1 = getString(R.string.customer_tel1_num);
            TelItem tel1Item = new TelItem(getString(R.string.customer_service_mainland), tel1);
            TelItem tel2Item = new TelItem(getString(R.string.customer_service_hk), getString(R.string.customer_tel2_num));
            if (!TextUtils.isEmpty(tel1)) {
                list.add(tel1Item);
            }
            list.add(tel2Item);
            DzWigetExtKt.showCallCustomerDialog(v, list);
        });
    }

    /**
     * Loads the font setting saved for pageType, using a new item of size 2 when nothing is saved,
     * then passes that size to WebViewHelper and to the page through updateUserConfiguration. With
     * an empty pageType the item stays null and a later size change is saved as the global font
     * size instead.
     */
    private void showSetFontButton(String pageType) {
        WebFontItem item = null;
        if (!TextUtils.isEmpty(pageType) && mActivity != null) {
            String itemJson = DzUtilsKt.getSaveItemJson(mActivity, "", pageType);
            if (TextUtils.isEmpty(itemJson)) {
                item = new WebFontItem(pageType, 2);
            } else {
                item = JsonUtil.jsonToBean(itemJson, WebFontItem.class);
            }
            if (webViewHelper != null) {
                webViewHelper.setPageTag(pageType);
                int textSize = item.getTextSize();
                webViewHelper.setFontSize(textSize);
                JsConfigBean configBean = createConfigJson(textSize);
                webViewHelper.callBackJs("updateUserConfiguration", configBean);
            }
        }
        TextView textView = findViewById(R.id.btn_more_action);
        textView.setVisibility(View.VISIBLE);
        Drawable end = UIUtils.getDrawableByAttr(this, R.attr.setting_set_font_icon);
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, end, null);
        // Copy of item that the click listener can capture; its null check picks the per-page
        // setting or the global one.
        WebFontItem who = item;
        textView.setOnClickListener(v -> {
            if (webViewHelper != null) {
                int fontSize = webViewHelper.getFontSize();
                DialogManager.showSetFontWindow(mActivity, textView, fontSize, new DialogManager.FontSizeChangeListener() {
                    @Override
                    public void onFontSizeChange(int size) {
                        if (who != null) {
                            //个性化字体
                            who.setTextSize(size);
                            DzUtilsKt.saveItem(mActivity, "", pageType, who);
                        } else {
                            //全局字体
                            ThemeUtil.putFontSizeConfig(mActivity, size);
                        }
                        // The new size goes out as a local broadcast. This activity lists the
                        // action in getLocalBroadcastActions, and onReceive applies it only when
                        // the page tag matches, so the page is updated from there rather than
                        // here.
                        Intent intent = new Intent("action.CHANGE_H5_FONT_SIZE");
                        intent.putExtra("page_tag", pageType);
                        intent.putExtra("font_size", size);
                        AppUtil.sendLocalBroadcast(mActivity, intent);
                    }
                });
            }
        });
    }

    /**
     * Gathers the page's display settings: theme, raise color and language from ThemeUtil, the
     * global font scale, and the given page font size.
     */
    private JsConfigBean createConfigJson(int fontSize) {
        JsConfigBean configBean = new JsConfigBean();
        String theme = ThemeUtil.getThemeForHtml(mActivity);
        String positiveColor = ThemeUtil.getRaiseForHtml(mActivity);
        String language = ThemeUtil.getLanguageForParams(mActivity);
        configBean.theme = theme;
        configBean.font_size = fontSize;
        configBean.global_font_scale = ThemeUtil.getGlobalFontInt(mActivity);
        configBean.language = language;
        configBean.raise = positiveColor;
        return configBean;
    }

    /**
     * Sets the read-all button's visibility and icon; isDeleteAll picks the icon and the prompt.
     * The listener is attached even when the button is hidden. In the confirmation dialog a cancel
     * value of -1 sends readAll with isReadAll true to the page.
     */
    private void setClearMsgVisible(boolean isShow, boolean isDeleteAll) {
        TextView textView = findViewById(R.id.btn_more_action);
        if (isShow) {
            textView.setVisibility(View.VISIBLE);
            Drawable end = UIUtils.getDrawableByAttr(this, isDeleteAll ? R.attr.setting_msg_delete_all_icon : R.attr.setting_msg_clear_unread_icon);
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, end, null);
        } else {
            textView.setVisibility(View.GONE);
        }
        textView.setOnClickListener(v -> {
            String hint = getString(isDeleteAll ? R.string.user_clear_all_msg_hint : R.string.user_read_all_msg_hint);
            // The cancel text is passed in the positive slot and the confirm text in the negative
            // slot, which is why a confirmation arrives in nextStep as cancel == -1.
            String positive = getString(R.string.btn_cancel);
            String negative = getString(R.string.btn_confirm);
            DialogManager.showTextConfirmDialog(mActivity, hint, null, positive, negative, true, new TCallback<String>() {
                @Override
                public void nextStep(String s, int cancel, String msg) {
                    if (cancel == -1) {
                        //一键已读
                        if (webViewHelper != null) {
                            HttpContentParams paramsClass = new HttpContentParams();
                            paramsClass.put("isReadAll", true);
                            webViewHelper.callBackJs2("readAll", paramsClass.get());
                        }
                    }
                }
            });
        });
    }

    /**
     * Shown when a password check fails for a reason other than going offline. Retry reopens the
     * dialog that matches the stored command's content; forget password shows the reset hint and
     * answers the page with status "-1".
     */
    private void showTradePwdError(String errorMsg) {
        String retry = getString(R.string.security_verify_retry);
        String forget = getString(R.string.forget_password);

        tipsDialog = DzUtilsKt.showTipsDialog(
                errorMsg,
                this,
                getString(R.string.subscribe_tips),
                retry,
                forget,
                true,
                new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        if (mCmdBean != null && mCmdBean.getContent().equals("confirmOrderDialog")) {
                            showConfirmOrderDialog();
                        } else if (mCmdBean != null && mCmdBean.getContent().equals("confirmSharesDialog")) {
                            showConfirmSharesDialog();
                        }
                        return null;
                    }
                },
                new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        tradeDialog = DzWigetExtKt.showForgetTradePwdHintDialog(WebActivity.this);
                        if (callBackFunction != null) {
                            String json = DzUtilsKt.getJsonString("status", "-1");
                            callBackFunction.onCallBack(json);
                        }
                        return null;
                    }
                });
    }

    private void showFirstTimeWebActivity() {
    }

    /**
     * The url's isRegister parameter, defaulting to "0", decides whether login is needed: "0"
     * needs it, any other value opens the page directly. Either way the opened url has theme and
     * language added. Without a trade login, guests go to the visitor login page and other users
     * to the trade login page.
     */
    private void openPageWithCmdUrlMenu(String url) {
        boolean needLogin = "0".equals(DzUtilsKt.getParamInUrl(url, "isRegister", "0"));
        if (needLogin) {
            if (TradeManager.INSTANCE.isTradeLogin()) {
                String urlTemp = DzUtilsKt.appendThemeLanguage(url);
                WebActivity.startActivity(mActivity, urlTemp, "");
            } else {
                if (AccountUtil.isGuest(this)) {
                    int uri = LoginEnterWay.VISITOR_TO_SERVICE.getType();
                    AppManager.INSTANCE.toUniformLoginPage(mActivity, uri);
                } else {
                    int uri = LoginEnterWay.TRADE.getType();
                    if (!TradeManager.INSTANCE.isTradeLogin()) {
                        AppManager.INSTANCE.toUniformLoginPage(mActivity, uri);
                    }
                }
            }
        } else {
            String urlTemp = DzUtilsKt.appendThemeLanguage(url);
            WebActivity.startActivity(mActivity, urlTemp, "");
        }
    }

    /**
     * 检查是否是切换登录账号按钮
     */
    private void checkIsSwitchAccountShow() {
        // On the asset page the right button becomes a switch-account button that opens the trade
        // login page, replacing the command listener set in initView.
        if (url.equals(GlobalConfig.INSTANCE.getH5Object().getUrlBy("/my-asset.html"))) {
            mRightView.setText(R.string.login_trade_account_switch_top);
            mRightView.setVisibility(View.VISIBLE);
            mRightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppManager.INSTANCE.toUniformLoginPage(mActivity, LoginEnterWay.TRADE.getType());
                }
            });
        }
    }

    /**
     * Every load of the main page, at start, after login and after a reconnect, goes through here
     * to WebViewHelper; it is protected so a subclass can change how loading is done.
     */
    protected void loadUrl(String url) {
        webViewHelper.loadUrl(url);
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
    }

    /**
     * Returning false means this activity intercepts no url, so every navigation loads in the
     * WebView.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results go to WebViewHelper, and also to the biometric helper when a
        // fingerprint check has created one.
        webViewHelper.onActivityResult(requestCode, resultCode, data);
        if (null != helper) {
            helper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the call dialog with the single number the page asked for, then loads the current url
     * again; returning true marks the request as handled.
     */
    @Override
    public boolean onCallPhone(String strPhone) {
        String title = getString(R.string.customer_service_title);
        TelItem item = new TelItem(title, strPhone);
        List<TelItem> list = new ArrayList<>();
        list.add(item);
        DzWigetExtKt.showCallCustomerDialog(webViewHelper.getBridgeWebView(), list);
        webViewHelper.loadUrl(url);
        return true;
    }

    @Override
    protected void onDestroy() {
        // WebViewHelper is torn down before super.onDestroy, and the custom view references are
        // dropped afterwards.
        webViewHelper.onActivityDestroy(this);
        super.onDestroy();

        customViewCallback = null;
        customView = null;
    }

    @Override
    public void onError(int errorCode) {
        // Errors change the screen only when the app setting enables web error pages. Code -2 sets
        // disconnect and, on the UI thread, swaps the WebView for the refresh layout; any other
        // code only clears disconnect.
        if (AppManager.INSTANCE.getAppSetting().isShowWebError()) {
            if (errorCode == -2) {
                disconnect = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bridgeWebView.setVisibility(View.GONE);
                        clWeb.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                disconnect = false;
            }
        }
    }

    @Override
    public void onHideCustomView() {
        // Does nothing when no custom view is showing. Otherwise it restores the status bar and
        // removes the holder, and both fields are cleared before WebChromeClient is told the view
        // is hidden, so a new onShowCustomView can start.
        if (customView == null) {
            return;
        }

        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(fullscreenContainer);

        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when onBackClick handles it; otherwise the default key
        // handling runs, which usually closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && onBackClick())
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLandscapeChanged(boolean isLandscape) {
        // Landscape hides the native title bar, makes the window fullscreen and locks the
        // orientation to landscape; portrait undoes all three and locks to portrait.
        if (isLandscape) {
            mTitleLayout.setVisibility(View.GONE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            mTitleLayout.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // Progress 100 hides the bar, runs the first-show hook once, and shows the WebView again
        // unless a disconnect error is still on screen. Lower values show the bar and set its
        // progress.
        if (progress == 100) {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
            if (isFirstShow) {
                showFirstTimeWebActivity();
                isFirstShow = false;
            }

            if (!disconnect) {
                bridgeWebView.setVisibility(View.VISIBLE);
                clWeb.setVisibility(View.GONE);
            }
        } else {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(progress);
            }
        }
    }

    /**
     * Handles the local broadcasts listed in getLocalBroadcastActions, mostly by pushing new data
     * into the page through WebViewHelper's JS calls.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("login.success".equals(action)) {
            // After a login the page first gets the new user info, then the url is loaded again,
            // and the unlock dialog is closed if it is showing.
            JsUserInfoBean userInfoBean = webViewHelper.getUserInfoJsonBean();
            webViewHelper.callBackJs("updateUserInfo", userInfoBean);

            loadUrl(url);
            LogUtils.DEBUG.i(TAG, "行情登录成功>>");

            if (unlockDialog != null) {
                if (unlockDialog.isShowing()) {
                    unlockDialog.dismiss();
                }
            }
        } else if ("action.CHANGE_USER_CONFIG".equals(action)) {
            //更新用户信息
            JsUserInfoBean userInfoBean = webViewHelper.getUserInfoJsonBean();
            webViewHelper.callBackJs("updateUserInfo", userInfoBean);
        } else if ("action.TRADE_SETTING_CHANGE".equals(action)) {
            // The setting is turned into JSON first, but it is sent only when a setting exists and
            // WebViewHelper is still there.
            TradeSettingItem tradeSetting = TradeManager.INSTANCE.getTradeSetting();
            final String configJson = JsonUtil.beanToJson(tradeSetting);
            if (tradeSetting != null && webViewHelper != null) {
                webViewHelper.callBackJs2("updateTradeConfigCallback", configJson);
            }
        } else if ("broadcast.change.quote.url".equals(action)) {
            // 更新服务行情地址
            if (webViewHelper != null) {
                // The page gets the current server config so it can use the changed quote address.
                webViewHelper.callBackJs("updateServerConfig", webViewHelper.getServerConfigJson());
            }
        } else if ("trade_login.cancel".equals(action)) {
            // When trade login is cancelled, the unlock dialog and the trade offline dialog are
            // closed and this page finishes.
            if (unlockDialog != null) {
                if (unlockDialog.isShowing()) {
                    unlockDialog.dismiss();
                }
            }
            if (webViewHelper != null) {
                webViewHelper.dismissTradeOfflineDialog();
            }
            finish();
        } else if ("action.CHANGE_H5_FONT_SIZE".equals(action)) {
            // A missing size gives -1, which is ignored. Only a page whose tag is the broadcast's
            // non-empty tag applies the size and sends the new configuration to the page.
            int fontSize = intent.getIntExtra("font_size", -1);
            String pageTag = intent.getStringExtra("page_tag");

            if (webViewHelper != null) {
                if (webViewHelper.getPageTag().equals(pageTag) && !TextUtils.isEmpty(pageTag)) {
                    if (fontSize != -1) {
                        webViewHelper.setFontSize(fontSize);

                        JsConfigBean configBean = createConfigJson(fontSize);
                        webViewHelper.callBackJs("updateUserConfiguration", configBean);
                    }
                }
            }
        } else if ("action.NETWORK_RECONNECT".equals(action)) {
            if (webViewHelper != null) {
                // A page that loaded successfully is asked to reload itself through JS; otherwise
                // the whole url is loaded again.
                if (webViewHelper.isPageLoadSuccess()) {
                    webViewHelper.callBackJs("reloadPage", null);
                } else {
                    loadUrl(url);
                }
            }
        } else if ("action.TRADE_IDLE_LOCK".equals(action)) {
            //接受到本地锁屏广播
            if (isTradePage) {
                // The idle lock applies only to a trade page that is on top, and it stops early
                // when the unlock dialog is already showing, so a second broadcast does not open a
                // second dialog.
                if (isOnTop()) {
                    if (unlockDialog != null) {
                        if (unlockDialog.isShowing()) {
                            return;
                        }
                    }
                    checkUnlockShow();
                }
            }
        }
    }

    /**
     * The button text is always set, but the command is kept only for a non-empty title, so
     * clearing the title leaves the old command on the button.
     */
    @Override
    public void onReceivedRightTitle(String title, CommandBean rightTitle) {
        mRightView.setText(title);
        if (!TextUtils.isEmpty(title)) {
            this.mCmdBean = rightTitle;
        }
    }

    /**
     * Rejects an empty title and any title starting with "http" in any letter case, so a url
     * reported as the page title never replaces the native title; "Https page" would be rejected
     * as well.
     */
    private boolean isValidTitle(String title) {
        return !TextUtils.isEmpty(title) && !title.toLowerCase(Locale.getDefault()).startsWith("http");
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (isValidTitle(title)) {
            mTitleView.setText(title);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results are passed on to WebViewHelper.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        webViewHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * On every resume, including the first, trade pages run the idle check, and the page is asked
     * to reload through JS before the WebView is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (isTradePage) {
            if (tViewModel != null) {
                tViewModel.checkTradeIdleOnResume();
            }
        }

        if (webViewHelper != null) {
            webViewHelper.callBackJs2("reloadPage", null);
            webViewHelper.onWebViewResume();
        }
    }

    /**
     * Shows fullscreen video in a new black holder added to the decor view, with scale-and-fade
     * animations of 500 ms each way; the status bar is hidden. If a custom view is already
     * showing, the new one is rejected at once through its own callback.
     */
    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            // Only one custom view is shown at a time: the new request is told its view is hidden
            // right away, and the existing view stays.
            callback.onCustomViewHidden();
            return;
        }

        // Add the custom view to the view hierarchy
        LayoutTransition lt = new LayoutTransition();
        // The appearing and disappearing animators are set on the decor view's LayoutTransition,
        // so they run when the holder is added here and when onHideCustomView removes it.
        lt.setAnimator(LayoutTransition.APPEARING, getAppearingAnimation());
        lt.setDuration(LayoutTransition.APPEARING, 500);

        lt.setAnimator(LayoutTransition.DISAPPEARING, getDisappearingAnimation());

        lt.setDuration(LayoutTransition.DISAPPEARING, 500);

        lt.setStartDelay(LayoutTransition.APPEARING, 0);
        lt.setStartDelay(LayoutTransition.DISAPPEARING, 0);

        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.setLayoutTransition(lt);

        fullscreenContainer = new FullscreenHolder(this);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        // The holder covers the whole decor view, above the title bar and the page, and it
        // consumes every touch.
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);

        // Stash the current state
        customView = view;

        // Change the state of the window
        setStatusBarVisibility(false);

        // Stash the custom view callback
        customViewCallback = callback;
    }

    /**
     * Trade pages hand TradeManager an idle-time check when the activity stops. A loading dialog
     * still showing is closed so it is not left on screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (isTradePage) {
            TradeManager.INSTANCE.checkTimeForIdle(true);
        }

        if (webViewHelper != null) {
            webViewHelper.onWebViewStop();
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Reads the same extra keys the startActivity helpers write. A missing "hash_code" gives 0,
     * and "notify.id" is read from the intent itself, with -1 when absent, before being passed to
     * deleteNotificationChannel.
     */
    @Override
    public void readBundle(Bundle bundle) {
        super.readBundle(bundle);

        if (bundle != null) {
            url = bundle.getString("notify.url");
            title = bundle.getString("notify.title");
            funCode = bundle.getString("type");
            hashCode = bundle.getInt("hash_code");
            int notify_id = getIntent().getIntExtra("notify.id", -1);
            UIUtils.deleteNotificationChannel(this, notify_id);
        }
    }

    /**
     * The title back button and the floating fullscreen back button share one listener, which
     * finishes the activity only when onBackClick leaves the press unhandled.
     */
    @Override
    protected void setBtnBack() {
        View.OnClickListener listener = v -> {
            if (!onBackClick()) {
                WebActivity.this.finish();
            }
        };
        findViewById(R.id.btn_back).setOnClickListener(listener);
        findViewById(R.id.web_full_screen_back).setOnClickListener(listener);
    }

    @Override
    public void setWrapData(WrapData wrapData) {
        super.setWrapData(wrapData);

        // After the base class stores the data, the overload also receives the center title view.
        setWrapData(wrapData, mTitleView);
    }

    /**
     * setFlags changes only the bits in the mask, so a flag of 0 clears FLAG_FULLSCREEN and shows
     * the status bar, while FLAG_FULLSCREEN sets it and hides the bar.
     */
    private void setStatusBarVisibility(boolean visible) {
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * When the saved biometric type is 1, fingerprint is tried first and a failure falls back to
     * the password dialog; success finishes the unlock. Any other type goes straight to the
     * password dialog.
     */
    private void checkUnlockShow() {
        if (AccountUtil.getBiometricType(this, "") == 1) {
            helper = new BiometricHelper(false, WebActivity.this, new IAuthorizeCallback() {
                @Override
                public void onAuthorizeResult(boolean success) {
                    if (!success) {
                        //指纹验证失败
                        showUnlockTradeDialog();
                    } else {
                        TradeManager.INSTANCE.onUnlockDone();
                    }
                }
            });
            helper.openFingerprintAuthorize();
        } else {
            showUnlockTradeDialog();
        }
    }

    /**
     * Idle-lock unlock dialog. The dialog reports an action id: tvOneClickAction starts the
     * app-level fingerprint check, 0 checks the entered password, and -1 cancels the unlock. Only
     * cancel returns true to the dialog.
     */
    private void showUnlockTradeDialog() {
        IAuthorizeCallback callback = new IAuthorizeCallback() {
            @Override
            public void onAuthorizeResult(boolean success) {
                // Passing the fingerprint check from this dialog saves biometric type 1, so the
                // next idle lock in checkUnlockShow tries fingerprint first.
                if (success) {
                    //指纹验证通过
                    AccountUtil.saveBiometricType(WebActivity.this, 1);
                    if (unlockDialog != null) {
                        unlockDialog.dismiss();
                    }
                    TradeManager.INSTANCE.onUnlockDone();
                }
            }
        };
        Function4<Integer, String, TextView, androidx.appcompat.app.AlertDialog, Boolean> callback4 = new Function4<Integer, String, TextView, androidx.appcompat.app.AlertDialog, Boolean>() {
            @Override
            public Boolean invoke(Integer id, String password, TextView textView, androidx.appcompat.app.AlertDialog dialog) {
                if (id == R.id.tvOneClickAction) {
                    //应用层指纹弹框
                    helper = new BiometricHelper(true, WebActivity.this, callback);
                    helper.openFingerprintAuthorize();
                    return false;
                } else if (id == 0) {
                    // A correct password closes the dialog and finishes the unlock. A
                    // trade-offline error shows the offline dialog, stores it in tradeDialog and
                    // closes this one; any other failure shows the server message in the dialog.
                    tradeViewModel.checkTradePwd(password, false, new Function3<Boolean, Integer, String, Boolean>() {
                        @Override
                        public Boolean invoke(Boolean success, Integer statusCode, String message) {
                            if (success) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                TradeManager.INSTANCE.onUnlockDone();
                            } else {
                                if (DzUtilsKt.isTradeOffLineError(statusCode)) {
                                    tradeDialog = DzUtilsKt.showTradeOfflineDialog(WebActivity.this, message);
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                } else {
                                    if (textView != null) {
                                        textView.setText(message);
                                    }
                                }
                            }
                            return null;
                        }
                    });
                    return false;
                } else if (id == -1) {
                    TradeManager.INSTANCE.onCancelUnlock();
                    return true;
                }
                return false;
            }
        };
        // The one-key fingerprint action is offered only when DzUtilsKt reports that the biometric
        // setting is shown.
        boolean isShowOneKey = DzUtilsKt.isBiometricSettingShow(this);
        unlockDialog = DzUtilsKt.showInputPwd(
                this,
                true,
                getString(R.string.trade_idle_lock_title),
                getString(R.string.trade_unlock_input_hint),
                getString(R.string.password_empty_hint),
                isShowOneKey,
                callback4);
    }

    /**
     * Black full-screen container for custom views. onTouchEvent always returns true, so touches
     * that reach it are consumed and never get to the page below.
     */
    static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    /**
     * The animators are built with a null target because LayoutTransition sets each one's target
     * to the child being added; scale X, scale Y and alpha all go from 0 to 1 together.
     */
    private Animator getAppearingAnimation() {
        AnimatorSet appearingAnimatorSet = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(null, "ScaleX", 0f, 1f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(null, "ScaleY", 0f, 1f);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(null, "Alpha", 0f, 1f);
        appearingAnimatorSet.playTogether(animator1, animator2, animator3);
        return appearingAnimatorSet;
    }

    /**
     * The reverse of the appearing set: scale X, scale Y and alpha go from 1 to 0 together as the
     * holder is removed.
     */
    private Animator getDisappearingAnimation() {
        AnimatorSet disappearingAnimatorSet = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(null, "ScaleX", 1f, 0f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(null, "ScaleY", 1f, 0f);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(null, "Alpha", 1f, 0f);
        disappearingAnimatorSet.playTogether(animator1, animator2, animator3);
        return disappearingAnimatorSet;
    }

    public int getHashCode() {
        return hashCode;
    }

    @Override
    @LayoutRes
    public int getLayoutResource() {
        return R.layout.activity_web;
    }

    @Override
    protected String[] getLocalBroadcastActions() {
        return new String[]{
                "login.success",
                "action.TRADE_SETTING_CHANGE",
                "broadcast.change.quote.url",
                "action.CHANGE_H5_FONT_SIZE",
                "action.TRADE_IDLE_LOCK",
                "action.NETWORK_RECONNECT",
                "action.CHANGE_USER_CONFIG",
                "trade_login.cancel"};
    }

    /**
     * Only when the app setting enables delay tips in trade pages is the banner layout inflated
     * into the title extra area. Its close button records that the user closed the tip and hides
     * the banner with setValue, which runs on the main thread.
     */
    private void initQuoteTipsView() {
        if (AppManager.INSTANCE.getAppSetting().isDelayTipEnableInTrade()) {
            quoteTipsLayout = findViewById(R.id.title_extra_id);
            View parent = LayoutInflater.from(mActivity).inflate(R.layout.dz_item_status_banner, quoteTipsLayout);
            quoteTipsView = findViewById(R.id.banner_text_id);
            quoteTipsView.setText(GlobalConfig.INSTANCE.getLevelObject().getQuoteLevelAndSupplier(mActivity));
            View closeBtn = parent.findViewById(R.id.banner_close_id);
            closeBtn.setOnClickListener(v -> {
                AppManager.INSTANCE.setUserCloseQuoteTip(true);
                tViewModel.isDelayTipShow().setValue(false);
            });
        }
    }
}
