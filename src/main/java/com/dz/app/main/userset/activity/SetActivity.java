/*
 * Settings hub that routes taps on seven rows to the security, profile, quote, trade, general,
 * about and logout flows, checking account or trade login first where needed. It observes
 * LoginViewModel for a TOKEN login result, stores the token and broadcasts "login.success". This
 * screen also listens for that broadcast to show or hide the logout row. Logout confirms in a
 * dialog, tears down the session and goes to the unified login page. An update hint can show an
 * upgrade dialog whose permission helper receives activity results.
 */
package com.dz.app.main.userset.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.dz.app.R;
import com.dz.app.base.BaseActivity;
import com.dz.app.entity.LoginResItem;
import com.dz.app.main.launcher.upgrade.UpgradeHelper;
import com.dz.app.main.login.BaseContainerActivity;
import com.dz.app.main.market.util.CleanTimer;
import com.dz.app.main.service.remote.UniformUserService;
import com.dz.app.main.service.viewmodel.LoginViewModel;
import com.dz.app.main.user.activity.AboutUsActivity;
import com.dz.app.main.user.activity.UserInfoActivity;
import com.dz.app.main.userset.bean.VersionBean;
import com.dz.app.main.userset.presenter.SetContract;
import com.dz.app.main.web.activity.WebActivity;
import com.dz.app.manager.AppManager;
import com.dz.app.manager.GlobalConfig;
import com.dz.app.manager.LoginEnterWay;
import com.dz.app.manager.TradeManager;
import com.dz.app.widget.dialog.DialogManager;
import com.dz.common.AccountUtil;
import com.dz.common.AppUtil;
import com.dz.common.DzUtilsKt;
import com.dz.common.JumpActivityPermissionHelper;
import com.velvono.app.MessageEvent;
import com.velvono.util.CommonUtils;
import com.velvono.util.UIUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置模块入口类
 */
public class SetActivity extends BaseActivity implements SetContract.View, View.OnClickListener {

    public static final String TAG = "SetActivity";
    /**
     * Created lazily on the first update prompt and kept so onActivityResult can forward results
     * to it.
     */
    private JumpActivityPermissionHelper mPermissionHelper;
    SetContract.Presenter presenter;

    private LoginViewModel loginViewModel;

    @Override
    public void setPresenter(SetContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_set;
    }

    @Override
    protected String[] getLocalBroadcastActions() {
        // Two of these actions just close the screen; "login.success" refreshes the logout row.
        return new String[]{
                "login.success",
                "action.BIND_NEW_MOBILE",
                "action.FINISH_ACTIVITIES_AFTER_UNREGISTER",
        };
    }

    @Override
    public void initData() {
        // loginViewModel is assigned in initView, so this observer relies on initView having run
        // first.
        loginViewModel.getLoginResult().observe(this,r->{
            LoginResItem loginResItem=r.getEventIfNotHandled();
            // Only non-null results of type "TOKEN" are acted on, and the saved token comes from
            // UniformUserService, not from the result object.
            if(loginResItem!=null&& "TOKEN".equals(loginResItem.getType())){
                AccountUtil.saveUniformToken(this, UniformUserService.Companion.getToken());
                EventBus.getDefault().post(new MessageEvent(2,100));
                // This also reaches this activity's own onReceive, which shows the logout row once
                // the account is not a guest.
                AppUtil.sendLocalBroadcast(this, "login.success");
            }
        });
    }

    private void exit() {
        DialogManager.showTextConfirmDialog(this, UIUtils.getString(this, R.string.exit_message), null,
                UIUtils.getString(this, R.string.btn_cancel), UIUtils.getString(this, R.string.btn_confirm), true, (value, which, extra) -> {
                    // Only the positive button logs out; cancelling does nothing.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        logout();
                    }
                });
    }

    private void logout() {
        try {
            CleanTimer.staticRelease();
            DzUtilsKt.onServiceKickOffline(this, true);
            AppManager appManager = AppManager.INSTANCE;
            // When visitor mode is enabled, a guest login is started before leaving for the login
            // page.
            if (appManager.isVisitorEnable()) {
                loginViewModel.guestLogin();
            }
            appManager.toUniformLoginPage(this, LoginEnterWay.LOGOUT.getType());
        } finally {
            finish();
        }

    }


    @Override
    protected void initView() {
        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        setCenterTitle(R.string.set_center_title);
        setBtnBack();
        // Guests have nothing to log out of, so the row is hidden; onReceive shows it again after
        // a real login.
        if (AccountUtil.isGuest(this)) {
            findViewById(R.id.set_exit_layout_id).setVisibility(View.GONE);
        }
        setClickListener();
    }

    private void setClickListener() {
        findViewById(R.id.set_security_layout_id).setOnClickListener(this);
        findViewById(R.id.set_profile_layout_id).setOnClickListener(this);
        findViewById(R.id.set_quote_layout_id).setOnClickListener(this);
        findViewById(R.id.set_trade_layout_id).setOnClickListener(this);
        findViewById(R.id.set_general_layout_id).setOnClickListener(this);
        findViewById(R.id.set_about_layout_id).setOnClickListener(this);
        findViewById(R.id.set_exit_layout_id).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; an id not listed here is ignored.
        int i = v.getId();
        if (i == R.id.set_security_layout_id) {
            // Logged-out users go to the login page with the visitor-to-service entry type instead
            // of reaching the target screen.
            if (!AccountUtil.isLogin(this)) {
                AppManager.INSTANCE.toUniformLoginPage(this, LoginEnterWay.VISITOR_TO_SERVICE.getType());
            }else{
                BaseContainerActivity.Companion.start(mActivity, "account_security_setting",new Bundle());
            }

        } else if (i == R.id.set_profile_layout_id) {

            if (AccountUtil.isLogin(this)) {
                UserInfoActivity.startActivity(this);
            } else {
                AppManager.INSTANCE.toUniformLoginPage(this, LoginEnterWay.VISITOR_TO_SERVICE.getType());
            }

        } else if (i == R.id.set_quote_layout_id) {
            BaseContainerActivity.Companion.start(mActivity, "quotation_setting",new Bundle());
        }
        else if (i == R.id.set_trade_layout_id) {
            // Without a trade login, the entry type depends on account login: TRADE for a
            // logged-in account, VISITOR_TO_TRADE otherwise. With a trade login, the trade
            // settings page opens in a web view.
            if (!TradeManager.INSTANCE.isTradeLogin()) {
                if(AccountUtil.isLogin(this)){
                    AppManager.INSTANCE.toUniformLoginPage(this, LoginEnterWay.TRADE.getType());
                }else{
                    AppManager.INSTANCE.toUniformLoginPage(this, LoginEnterWay.VISITOR_TO_TRADE.getType());
                }

            } else{
                WebActivity.startActivity(this, GlobalConfig.INSTANCE.getH5Object().getUrlBy("/trade-setting.html")
                        , getString(R.string.set_trade));
            }

        } else if (i == R.id.set_general_layout_id) {
            BaseContainerActivity.Companion.start(mActivity, "general_setting",new Bundle());

        } else if (i == R.id.set_about_layout_id) {
            AboutUsActivity.start(mActivity);
        } else if (i == R.id.set_exit_layout_id) {
            exit();

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("login.success".equals(action)) {
            if (!AccountUtil.isGuest(this)) {
                findViewById(R.id.set_exit_layout_id).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.set_exit_layout_id).setVisibility(View.GONE);
            }
        } else if ("action.BIND_NEW_MOBILE".equals(action)) {
            finish();
        } else if ("action.FINISH_ACTIVITIES_AFTER_UNREGISTER".equals(action)) {
            finish();
        }
    }

    @Override
    public void showMessage(String message) {
        CommonUtils.showToast(this, message);
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SetActivity.class);
        context.startActivity(intent);
    }

    /**
     * 提示更新结果
     */
    @Override
    public void hintUpdate(VersionBean versionBean, boolean isForce,
                           boolean isHint) {
        // When isHint is false there is no newer version, so only a toast is shown.
        if (isHint) {
            if (mPermissionHelper == null) {
                mPermissionHelper = new JumpActivityPermissionHelper();
            }
            // A new UpgradeHelper is built for each prompt, but the permission helper is shared
            // across prompts.
            UpgradeHelper helper = new UpgradeHelper(this);
            helper.showUpgradeDialog(versionBean, isForce, mPermissionHelper);

        } else {
            CommonUtils.toast(this, R.string.update_already_newest);
        }

    }

    @Override
    public void showNewestVersion(String newestVersion, boolean isForceUpgrade) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only once an update prompt has created the helper.
        if (mPermissionHelper != null) {
            mPermissionHelper.onActivityResult(this, requestCode, resultCode, data);
        }
    }
}
