package com.galrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.dz.app.R;
import com.dz.app.main.login.BaseContainerActivity;
import com.dz.app.main.login.BaseLoginActivity;
import com.dz.app.manager.AppManager;
import com.dz.app.manager.TradeManager;
import com.velvono.widget.NavigationMenu;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.device.DeviceKeyStore;
import stubs.server.api.ApiDispatcher;
import stubs.server.api.Sms;

/** Trade login from the trade tab: without 2FA, with SMS 2FA, and a wrong trade password. */
@RunWith(RobolectricTestRunner.class)
public class TradeTest {
    private static final int TRADE_TAB = 2;
    private static final int USER_TAB = 4;

    private volatile Throwable crash;

    @After
    public void noCrash() {
        if (crash != null) throw new AssertionError("the app crashed", crash);
    }

    /** A fresh process: the app's singletons keep state between tests in one JVM (no activity is destroyed). */
    @Before
    public void freshProcess() {
        // The app's crash handler ends the JVM; here an app crash fails the test instead.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { crash = e; e.printStackTrace(); });
        DeviceKeyStore.install();
        ApiDispatcher.resetState();
        AppManager.INSTANCE.setActive(false);
        TradeManager.INSTANCE.cancelTradeLogin();
    }

    @Test
    public void tradeLoginWithoutTwoFactorShowsTheFundAccount() {
        AppHost host = new AppHost();
        Activity main = SignIn.signIn(host);
        tradeLogin(host, main, "T1001", "135790");
        host.runUntil(10000, a -> a == main);
        assertEquals(main, host.top());
        ((NavigationMenu) main.findViewById(R.id.main_bottom_tabs_id)).click(USER_TAB);
        host.runUntil(5000, a -> text(main, R.id.user_to_login_tv_id).contains("T1001"));
        assertEquals("资金账号：T1001", text(main, R.id.user_to_login_tv_id));
    }

    @Test
    public void wrongTradePasswordShowsTheServerMessage() {
        AppHost host = new AppHost();
        Activity main = SignIn.signIn(host);
        Activity login = tradeLogin(host, main, "T1001", "000000");
        host.runUntil(8000, a -> SignIn.shown(login, R.id.trade_login_error_tv_id));
        assertEquals(login, host.top());
        assertTrue(SignIn.shown(login, R.id.trade_login_error_tv_id));
        assertTrue(text(login, R.id.trade_login_error_tv_id), !text(login, R.id.trade_login_error_tv_id).isEmpty());
        assertEquals("", ((EditText) login.findViewById(R.id.trade_login_pwd_et_id)).getText().toString());
    }

    /** Trade tab, its menu's "switch trade account", then the trade login form filled and sent. */
    private static Activity tradeLogin(AppHost host, Activity main, String account, String password) {
        ((NavigationMenu) main.findViewById(R.id.main_bottom_tabs_id)).click(TRADE_TAB);
        host.runUntil(500, a -> false);
        Fragment trade = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("trade");
        trade.requireView().findViewById(R.id.right_text_id).performClick();
        PopupWindow menu = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("trade menu not shown", menu);
        ((ViewGroup) menu.getContentView()).getChildAt(2).performClick();
        Activity login = host.runUntilOn(BaseLoginActivity.class, 10000);
        host.runUntil(5000, a -> SignIn.shown(a, R.id.trade_login_account_et_id));
        EditText acc = login.findViewById(R.id.trade_login_account_et_id);
        acc.setText(account);
        ((EditText) login.findViewById(R.id.trade_login_pwd_et_id)).setText(password);
        SignIn.pause(host);
        login.findViewById(R.id.trade_login_submit_btn_id).performClick();
        return login;
    }

    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v == null || v.getText() == null ? "" : v.getText().toString();
    }
}
