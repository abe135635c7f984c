/*
 * Exercises trade login from the main screen's trade tab against the replacement servers. It
 * covers success without a second factor, a refused password, SMS second factor, changing the
 * trade password and the idle lock. Each test signs in through SignIn, drives the trade pages,
 * waits on host.runUntil for the next screen or dialog, and checks what it shows and what the
 * server accepted. Account T1001 uses 135790 and T1002 uses 246800, and T1002's SMS code is read
 * back through Sms.lastCodeFor. The idle-lock test ages TradeManager's static lastVisitTradeTime
 * by reflection.
 */
package com.galrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;
import com.dz.app.R;
import com.dz.app.main.login.BaseContainerActivity;
import com.dz.app.main.login.BaseLoginActivity;
import com.dz.app.manager.TradeManager;
import com.velvono.widget.NavigationMenu;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubs.server.api.Sms;

/** Trade login from the trade tab: without 2FA, with SMS 2FA, and a wrong trade password. */
@RunWith(RobolectricTestRunner.class)
public class TradeTest {
    /**
     * Indices into the main screen's NavigationMenu, passed to click(); USER_TAB is the page whose
     * label names the logged-in fund account.
     */
    private static final int TRADE_TAB = 2;
    private static final int USER_TAB = 4;

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void tradeLoginWithoutTwoFactorShowsTheFundAccount() {
        Activity main = SignIn.signIn(host);
        SignIn.tradeLogin(host, main, "T1001", "135790");
        // A successful login returns to the main screen, so the wait ends once it is on top again.
        host.runUntil(10000, a -> a == main);
        assertEquals(main, host.top());
        ((NavigationMenu) main.findViewById(R.id.main_bottom_tabs_id)).click(USER_TAB);
        // The label may update after the tab switch, so the wait is for the account number before
        // the full text is compared.
        host.runUntil(5000, a -> text(main, R.id.user_to_login_tv_id).contains("T1001"));
        assertEquals("资金账号：T1001", text(main, R.id.user_to_login_tv_id));
    }

    @Test
    public void wrongTradePasswordShowsTheServerMessage() {
        Activity main = SignIn.signIn(host);
        Activity login = SignIn.tradeLogin(host, main, "T1001", "000000");
        // The error line appears after the server replies; the page staying on top and the cleared
        // password field show the login was refused.
        host.runUntil(8000, a -> SignIn.shown(login, R.id.trade_login_error_tv_id));
        assertEquals(login, host.top());
        assertTrue(SignIn.shown(login, R.id.trade_login_error_tv_id));
        assertTrue(text(login, R.id.trade_login_error_tv_id), !text(login, R.id.trade_login_error_tv_id).isEmpty());
        assertEquals("", ((EditText) login.findViewById(R.id.trade_login_pwd_et_id)).getText().toString());
    }

    @Test
    public void tradeLoginWithSmsTwoFactor() {
        Activity main = SignIn.signIn(host);
        SignIn.tradeLogin(host, main, "T1002", "246800");
        Activity fa = host.runUntil(10000, a -> a instanceof BaseContainerActivity && SignIn.shown(a, R.id.verify_get_code_tv_id));
        assertTrue("no 2FA page", fa instanceof BaseContainerActivity);
        // The code is sent as the 2FA page opens, so it can arrive after the page shows; this
        // polls until the stub holds one for this number.
        host.runUntil(5000, a -> Sms.lastCodeFor("61230002") != null); // sent as the page opens
        String code = Sms.lastCodeFor("61230002");
        assertNotNull("no 2FA code sent", code);
        // the page stands once on screen (the pager's next step lies beside it) and names the masked number
        java.util.List<String> onScreen = SignIn.texts(fa.getWindow().getDecorView(), v -> v.getGlobalVisibleRect(new android.graphics.Rect()));
        assertEquals(onScreen.toString(), 1, java.util.Collections.frequency(onScreen, "身份验证"));
        assertTrue(onScreen.toString(), onScreen.contains("验证码已发送至手机 612*0002"));
        int title = y(fa, R.id.verify_title_tv_id), field = y(fa, R.id.verify_code_et_id), submit = y(fa, R.id.verify_submit_btn_id);
        assertTrue("title, then the code field, then 确定", title < field && field < submit);
        // A shared parent means the countdown and the code field sit in one row layout.
        assertTrue("the countdown stands on the field's row", fa.findViewById(R.id.verify_get_code_tv_id).getParent() == fa.findViewById(R.id.verify_code_et_id).getParent());
        ((EditText) fa.findViewById(R.id.verify_code_et_id)).setText(code);
        SignIn.pause(host);
        fa.findViewById(R.id.verify_submit_btn_id).performClick();
        host.runUntil(10000, a -> fa.isFinishing());
        // The activity may already be destroyed by now, so either state counts as closed.
        assertTrue("2FA page still open", fa.isFinishing() || fa.isDestroyed());
    }

    @Test
    public void tradePasswordChangeThenLoginWithTheNewOne() {
        Activity main = SignIn.signIn(host);
        SignIn.tradeLogin(host, main);
        // Opens trade menu entry 1, which the wait below expects to be the page with the
        // old-password field.
        SignIn.tradeMenu(host, main, 1);
        Activity page = host.runUntil(10000, a -> a instanceof BaseContainerActivity && SignIn.shown(a, R.id.set_pwd_old_et_id));
        assertTrue("no trade password page, got " + page, page instanceof BaseContainerActivity);
        ((EditText) page.findViewById(R.id.set_pwd_old_et_id)).setText("135790");
        ((EditText) page.findViewById(R.id.set_pwd_et_id)).setText("112233");
        ((EditText) page.findViewById(R.id.set_pwd_confirm_et_id)).setText("112233");
        SignIn.pause(host);
        page.findViewById(R.id.set_pwd_submit_btn_id).performClick();
        // After a successful change the app returns to the trade login page, so the new password
        // is proven only by a fresh login.
        Activity login = host.runUntil(10000, a -> a instanceof BaseLoginActivity && SignIn.shown(a, R.id.trade_login_account_et_id));
        assertEquals(page.getString(R.string.pwd_modify_submit_success), ShadowToast.getTextOfLatestToast());
        assertTrue("no trade login after the change, got " + login, login instanceof BaseLoginActivity);
        SignIn.submitTradeLogin(host, login, "T1001", "112233");
        host.runUntil(10000, a -> a == main);
        assertEquals(main, host.top());
    }

    /** Back on the trade tab after the lock time: the unlock dialog; a wrong password stays, the right one unlocks. */
    @Test
    public void idleTradeLocksAndUnlocksByPassword() throws Exception {
        Activity main = SignIn.signIn(host);
        SignIn.tradeLogin(host, main);
        NavigationMenu tabs = main.findViewById(R.id.main_bottom_tabs_id);
        tabs.click(0);
        // The predicate is never true, so this just lets 500 ms of looper time pass with the trade
        // tab left.
        host.runUntil(500, a -> false);
        // the server's lock time (15 minutes) passes: the last visit of the trade page moves back
        java.lang.reflect.Field last = TradeManager.class.getDeclaredField("lastVisitTradeTime");
        last.setAccessible(true);
        // The field is static, hence the null target. Moving it back 16 minutes (960000 ms) puts
        // the last visit past the 15-minute lock time, so returning to the tab must bring up the
        // lock dialog.
        last.setLong(null, last.getLong(null) - 16 * 60_000L);
        tabs.click(TRADE_TAB);
        Dialog lock = host.runUntilDialog(R.id.etPwdInput, 8000);
        // the clear and show-password icons stand at the field's end, on its line; the fingerprint action only when offered
        android.view.View field = lock.findViewById(R.id.etPwdInput);
        for (int icon : new int[] {R.id.ivPwdInputClear, R.id.ivPwdInputShow}) {
            int[] at = SignIn.at(lock.findViewById(icon));
            // Each icon's x must be at or right of the field's right edge (its left plus its
            // width), and its y above the field's bottom, so it sits on the field's line.
            assertTrue("icon not at the field's end", at[0] >= SignIn.at(field)[0] + field.getWidth() && at[1] < SignIn.at(field)[1] + field.getHeight());
        }
        assertTrue("one-click action shown though not offered", !lock.findViewById(R.id.tvOneClickAction).isShown());
        ((EditText) lock.findViewById(R.id.etPwdInput)).setText("000000");
        lock.findViewById(R.id.confirm).performClick();
        // A wrong password fills the error hint while the dialog stays open; only the right one
        // dismisses it.
        host.runUntil(5000, a -> !text(lock, R.id.tvInputErrorHint).isEmpty());
        assertTrue("wrong password closed the lock", lock.isShowing());
        assertTrue(!text(lock, R.id.tvInputErrorHint).isEmpty());
        ((EditText) lock.findViewById(R.id.etPwdInput)).setText("135790");
        lock.findViewById(R.id.confirm).performClick();
        host.runUntil(5000, a -> !lock.isShowing());
        assertTrue("still locked", !lock.isShowing());
    }

    /**
     * Screen y of a view from SignIn.at, used to check vertical order.
     */
    private static int y(Activity a, int id) {
        return SignIn.at(a.findViewById(id))[1];
    }

    /**
     * Returns an empty string for a missing view or null text, so that contains or isEmpty checks
     * fail with a message instead of a NullPointerException. Dialog and Activity each need their
     * own overload.
     */
    private static String text(Dialog d, int id) {
        TextView v = d.findViewById(id);
        return v == null || v.getText() == null ? "" : v.getText().toString();
    }

    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v == null || v.getText() == null ? "" : v.getText().toString();
    }
}
