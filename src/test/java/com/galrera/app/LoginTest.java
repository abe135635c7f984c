/*
 * Drives the app's start-up and sign-in flows end to end under Robolectric, one scenario per test,
 * against stub servers that hold accounts, tokens and SMS codes. Each test gets a fresh AppHost
 * from the JUnit rule, uses SignIn helpers to open the login page and fill and submit its forms,
 * then polls with host.runUntil until the expected page, dialog or text appears. Server-side
 * effects are checked through Sms, Tokens and ServerState, so a test can assert that a code was
 * really sent or that a new password is now accepted. The private helpers at the bottom lay out
 * views by hand, read screen positions and find shown dialogs by a view id or a text.
 */
package com.galrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.dz.app.MainActivity;
import com.dz.app.R;
import com.dz.app.main.launcher.WakeUpActivity;
import com.dz.app.main.login.BaseContainerActivity;
import com.dz.app.main.login.BaseLoginActivity;
import com.dz.app.main.user.activity.DialogActivity;
import com.velvono.widget.NavigationMenu;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.Tokens;
import stubs.server.api.Sms;

/** Start-up checks and login from the launcher, against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * JUnit builds a new test instance, and so a new AppHost, for every test method, so no
     * activity or dialog carries over from one test to the next.
     */
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void rightPasswordReachesMainScreen() {
        // SignIn.signIn returns the activity it ends on, so checking its type proves the password
        // login reached the main screen.
        assertTrue(SignIn.signIn(host) instanceof MainActivity);
    }

    @Test
    public void badInputAndWrongPasswordShowMessages() {
        Activity login = SignIn.openLoginPage(host);
        // The page may open in code mode, so it is switched to password mode before the password
        // field is used.
        SignIn.toPasswordMode(host, login);
        EditText phone = login.findViewById(R.id.login_phone_et_id);
        EditText pwd = login.findViewById(R.id.login_pwd_et_id);
        View submit = login.findViewById(R.id.login_submit_btn_id);

        phone.setText(SignIn.PHONE);
        // With a phone number but no password the button must be disabled; its text colour in that
        // state is kept so the enabled colour can be compared with it.
        assertFalse("empty password: login button off", submit.isEnabled());
        int off = ((TextView) submit).getCurrentTextColor();

        // The password is filled, so the button must now be both enabled and drawn in a different
        // colour from the disabled one.
        pwd.setText("abc");
        assertTrue("the login button looks the same off and on", submit.isEnabled() && ((TextView) submit).getCurrentTextColor() != off);
        SignIn.agreeAndSubmit(host, login);
        // There is no runUntil before this check, so the message about the short password is
        // expected straight after the submit.
        assertEquals(login.getString(R.string.login_service_pwd_hint), SignIn.text(login, R.id.login_error_hint_tv_id));

        // A five-digit number is rejected as a phone number, and its error has its own view next
        // to the phone row, not the general hint.
        phone.setText("12345");
        pwd.setText("abc12345");
        SignIn.agreeAndSubmit(host, login);
        assertEquals(login.getString(R.string.please_input_right_phone), SignIn.text(login, R.id.login_phone_error_id));
        assertTrue("the phone error shows", SignIn.shown(login, R.id.login_phone_error_id));
        // The two mode-switch links are checked for a horizontal gap between them and for sitting
        // wholly below the phone row.
        View left = login.findViewById(R.id.login_left_tv_id), right = login.findViewById(R.id.login_right_tv_id);
        assertTrue("the switch links stand apart", right.getLeft() > left.getRight());
        assertTrue("the switch links stand below the phone row", left.getTop() >= login.findViewById(R.id.login_phone_layout_id).getBottom());

        phone.setText(SignIn.PHONE);
        pwd.setText("wrong1234");
        SignIn.agreeAndSubmit(host, login);
        // A wrong password needs a server round trip, so the test waits up to 10 s for the hint to
        // fill in.
        host.runUntil(10000, a -> !SignIn.text(login, R.id.login_error_hint_tv_id).isEmpty());
        // The pattern accepts the message in either language the app may run in.
        assertTrue(SignIn.text(login, R.id.login_error_hint_tv_id).matches("账号或密码错误|Wrong account or password"));
        // A failed login keeps the user on the login page.
        assertTrue(host.top() instanceof BaseLoginActivity);
    }

    @Test
    public void smsCodeLogin() {
        Activity login = SignIn.openLoginPage(host);
        // The page may open in either mode; the left link switches it to SMS code mode, which
        // shows the code row.
        if (!SignIn.shown(login, R.id.login_code_layout_id)) {
            SignIn.pause(host);
            login.findViewById(R.id.login_left_tv_id).performClick();
        }
        ((EditText) login.findViewById(R.id.login_phone_et_id)).setText(SignIn.PHONE);
        // The last code already on record is kept, so the wait below only ends when the stub SMS
        // service records a fresh code for this number.
        String before = Sms.lastCodeFor(SignIn.PHONE);
        SignIn.pause(host);
        login.findViewById(R.id.login_get_code_tv_id).performClick();
        host.runUntil(8000, a -> Sms.lastCodeFor(SignIn.PHONE) != null && !Sms.lastCodeFor(SignIn.PHONE).equals(before));
        String code = Sms.lastCodeFor(SignIn.PHONE);
        assertNotNull("no code sent", code);
        assertNotSame(before, code);

        EditText codeField = login.findViewById(R.id.login_code_et_id);
        // The wrong code is chosen so it can never equal the sent one: a sent 000000 gets 111111,
        // and any other code gets 000000.
        codeField.setText(code.equals("000000") ? "111111" : "000000");
        SignIn.agreeAndSubmit(host, login);
        host.runUntil(10000, a -> !SignIn.text(login, R.id.login_error_hint_tv_id).isEmpty());
        assertTrue(SignIn.text(login, R.id.login_error_hint_tv_id).matches("验证码错误|Wrong verification code"));

        // The real code from the stub SMS service then logs in, and the main screen may take up to
        // 20 s.
        codeField.setText(code);
        SignIn.agreeAndSubmit(host, login);
        host.runUntilOn(MainActivity.class, 20000);
    }

    @Test
    public void expiredTokenAtStartShowsKickOffThenLogin() {
        // The first sign-in stores a login token; closing every activity and revoking the account
        // at the token stub leaves that stored token invalid for the next launch.
        SignIn.signIn(host);
        host.closeAll();
        Tokens.revokeAccount("10001");
        host.launch();
        DialogActivity kicked = host.runUntilOn(DialogActivity.class, 20000);
        assertTrue(SignIn.text(kicked, R.id.dialog_content_id)
                .matches("登录已失效，请重新登录|Your login has expired, please log in again"));
        // 重新登录 is a button on the dialog's own background (the window's is transparent)
        View submit = kicked.findViewById(R.id.btn_submit);
        // The first child of the content frame must carry a background, because the window itself
        // is drawn transparent.
        assertNotNull("the notice has no background of its own", ((android.view.ViewGroup) kicked.findViewById(android.R.id.content)).getChildAt(0).getBackground());
        // The 重新登录 control must be a real Button and stand below the notice's text.
        assertTrue("重新登录 is no button", submit instanceof android.widget.Button && SignIn.above(kicked.findViewById(R.id.dialog_content_id), submit));
        kicked.findViewById(R.id.btn_submit).performClick();
        host.runUntilOn(BaseLoginActivity.class, 10000);
    }

    @Test
    public void visitorLoginByClosingTheLoginPage() {
        Activity login = SignIn.openLoginPage(host);
        // The close icon on the login page enters the app as a guest.
        login.findViewById(R.id.login_close_iv_id).performClick();
        Activity main = host.runUntilOn(MainActivity.class, 20000);
        ((NavigationMenu) main.findViewById(R.id.main_bottom_tabs_id)).click(4);
        host.runUntil(3000, a -> a.findViewById(R.id.user_layout_id).getVisibility() == View.GONE);
        assertEquals("guest view on the user tab", View.VISIBLE, main.findViewById(R.id.group_guest_id).getVisibility());
        assertEquals("user info on the user tab", View.GONE, main.findViewById(R.id.user_layout_id).getVisibility());
        assertTrue("guest header (avatar, 登录/注册, 消息) shown", SignIn.shown(main, R.id.iv_icon)
                && SignIn.shown(main, R.id.user_login_tv_id) && SignIn.shown(main, R.id.iv_user_message));
    }

    @Test
    public void regionCodeChoiceLogsInAHongKongNumber() {
        Activity login = SignIn.openLoginPage(host);
        SignIn.toPasswordMode(host, login);
        login.findViewById(R.id.login_phone_head_id).performClick();
        // The condition never holds, so this only lets the app run half a second for the region
        // popup to open.
        host.runUntil(500, a -> false);
        // The popup is read from the application's shadow as the latest PopupWindow shown, not
        // looked up in the activity's views.
        PopupWindow regions = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("region list not shown", regions);
        RecyclerView list = regions.getContentView().findViewById(R.id.prc_region_rv_id);
        // The side bar's last letter (Z) brings the first region under it to the top: 中国澳门 (Aomen)
        View bar = regions.getContentView().findViewById(R.id.prc_sidebar_id);
        // The side bar is given an exact 40×400 size so a touch at y 399, its last pixel row,
        // lands on its last letter.
        layOut(bar, 40, 400);
        long t = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, 399, 0));
        // Laid out one pixel high, the list binds only its first row, which is the row the side
        // bar scrolled to the top.
        layOut(list, 1080, 1);
        assertEquals("+853", ((TextView) list.getChildAt(0).findViewById(R.id.ir_code_tv_id)).getText().toString());
        // At full height the list binds enough rows to check every code and to find 中国香港.
        layOut(list, 1080, 1920);
        assertTrue(SignIn.texts(list, v -> v.getId() == R.id.ir_code_tv_id).stream().allMatch(c -> c.startsWith("+")));
        View hk = null; // the fetched list's 中国香港 (the last), not the common section's
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("中国香港".contentEquals(((TextView) row.findViewById(R.id.ir_name_tv_id)).getText())) hk = row;
        }
        assertNotNull("中国香港 not in the region list", hk);
        View hkName = hk.findViewById(R.id.ir_name_tv_id), hkCode = hk.findViewById(R.id.ir_code_tv_id);
        // The code must share its parent with the name and start at or to the right of where the
        // name ends.
        assertTrue("a region's code stands beside its name", hkCode.getParent() == hkName.getParent() && hkCode.getLeft() >= hkName.getRight());
        hk.performClick();
        // Picking the row writes its code into the phone row's head.
        assertEquals("+852", SignIn.text(login, R.id.login_phone_head_id));
        host.runUntil(200, a -> false);
        assertTrue("the number stands apart from its region", login.findViewById(R.id.login_phone_et_id).getLeft()
                > login.findViewById(R.id.login_phone_head_id).getRight());
        // A local number without the mainland prefix must log in once +852 is chosen.
        SignIn.fillAndSubmit(host, login, "61230002", "pass8888");
        host.runUntilOn(MainActivity.class, 20000);
    }

    @Test
    public void firstLoginSetsAPassword() {
        // A number other than SignIn.PHONE, so the login below takes the path that ends on the
        // set-password page.
        String phone = "13900000009";
        Activity login = SignIn.openLoginPage(host);
        if (!SignIn.shown(login, R.id.login_code_layout_id)) {
            SignIn.pause(host);
            login.findViewById(R.id.login_left_tv_id).performClick();
        }
        ((EditText) login.findViewById(R.id.login_phone_et_id)).setText(phone);
        SignIn.pause(host);
        login.findViewById(R.id.login_get_code_tv_id).performClick();
        // No earlier code is recorded for this number, so any code on record counts as the one
        // just sent.
        host.runUntil(8000, a -> Sms.lastCodeFor(phone) != null);
        ((EditText) login.findViewById(R.id.login_code_et_id)).setText(Sms.lastCodeFor(phone));
        SignIn.agreeAndSubmit(host, login);
        // runUntil hands back an activity even on a time-out, so the assertion's message names the
        // page that was reached instead.
        Activity set = host.runUntil(15000, a -> a instanceof BaseContainerActivity && SignIn.shown(a, R.id.set_pwd_et_id));
        assertTrue("no set-password page, got " + set, set instanceof BaseContainerActivity);
        submitNewPassword(host, set, "newpass123");
        host.runUntilOn(MainActivity.class, 20000);
        // ServerState.loginCode returning 0 is taken as the server accepting that phone and
        // password.
        assertTrue("server holds the new password", ServerState.loginCode(phone, "newpass123") == 0);
    }

    @Test
    public void forgotPasswordSetsANewOneBySmsCode() {
        Activity login = SignIn.openLoginPage(host);
        SignIn.toPasswordMode(host, login);
        ((EditText) login.findViewById(R.id.login_phone_et_id)).setText(SignIn.PHONE);
        SignIn.pause(host);
        // The right link opens the forgot-password page; the phone is typed again there because
        // that page has its own phone field.
        login.findViewById(R.id.login_right_tv_id).performClick();
        Activity reset = host.runUntil(10000, a -> a instanceof BaseContainerActivity && SignIn.shown(a, R.id.set_pwd_get_code_tv_id));
        assertTrue("no forgot-password page, got " + reset, reset instanceof BaseContainerActivity);
        ((EditText) reset.findViewById(R.id.set_pwd_phone_et_id)).setText(SignIn.PHONE);
        String before = Sms.lastCodeFor(SignIn.PHONE);
        SignIn.pause(host);
        reset.findViewById(R.id.set_pwd_get_code_tv_id).performClick();
        host.runUntil(8000, a -> Sms.lastCodeFor(SignIn.PHONE) != null && !Sms.lastCodeFor(SignIn.PHONE).equals(before));
        ((EditText) reset.findViewById(R.id.set_pwd_code_et_id)).setText(Sms.lastCodeFor(SignIn.PHONE));
        SignIn.pause(host);
        reset.findViewById(R.id.set_pwd_submit_btn_id).performClick();
        // After the code is confirmed the page moves to its second step, which the test detects by
        // the confirm field appearing in the window.
        host.runUntil(8000, a -> !SignIn.byId(reset.getWindow().getDecorView(), R.id.set_pwd_confirm_et_id).isEmpty());
        submitNewPassword(host, reset, "fresh5678");
        // Saving the new password closes the reset page; isDestroyed is also accepted in case it
        // has already gone past finishing.
        host.runUntil(8000, a -> reset.isFinishing());
        assertTrue("reset page still open", reset.isFinishing() || reset.isDestroyed());
        assertTrue("server holds the new password", ServerState.loginCode(SignIn.PHONE, "fresh5678") == 0);
        // The old password must stop working once the new one is set.
        assertFalse(ServerState.loginCode(SignIn.PHONE, SignIn.PASSWORD) == 0);
    }

    /** The set-password form (first login, forgot password): password twice, then submit. */
    private static void submitNewPassword(AppHost host, Activity page, String pwd) {
        // The first set_pwd_et_id view in the page's window is taken as the new-password field.
        java.util.List<View> shown = SignIn.byId(page.getWindow().getDecorView(), R.id.set_pwd_et_id);
        assertFalse("no password field shown", shown.isEmpty());
        View field = shown.get(0), form = field;
        while (form.findViewById(R.id.set_pwd_submit_btn_id) == null) form = (View) form.getParent();
        ((EditText) field).setText(pwd);
        ((EditText) form.findViewById(R.id.set_pwd_confirm_et_id)).setText(pwd);
        // The form is filled before submitting, and SignIn.pause runs first so the click meets a
        // settled page.
        SignIn.pause(host);
        form.findViewById(R.id.set_pwd_submit_btn_id).performClick();
    }

    @Test
    public void privacyDisagreeShowsSecondPrompt() {
        host.launch();
        // On a first launch the privacy dialog comes up before anything else; runUntilDialog waits
        // for a dialog holding the cancel button.
        Dialog privacy = host.runUntilDialog(R.id.privacy_cancel, 15000);
        privacy.findViewById(R.id.privacy_cancel).performClick();
        String prompt = RuntimeEnvironment.getApplication().getString(R.string.risk_dialog_require_agree_title);
        // withText returns null for a missing or hidden dialog, so the wait holds only once the
        // newest shown dialog carries the prompt's text.
        host.runUntil(5000, a -> withText(ShadowDialog.getLatestDialog(), prompt) != null);
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotNull("second prompt", withText(second, prompt));
        // agreeing there brings the privacy dialog back
        withText(second, RuntimeEnvironment.getApplication().getString(R.string.risk_dialog_require_agree)).performClick();
        // The privacy dialog that comes back must be a new Dialog object, not the one cancelled
        // before.
        assertNotSame(privacy, host.runUntilDialog(R.id.privacy_confirm, 5000));
    }

    @Test
    public void newerVersionOnServerShowsUpgradeDialog() {
        // The stub server is made to offer a newer version with "New charts" as its notes.
        ServerState.offerVersion("New charts");
        host.launch();
        // Either the privacy dialog of a first launch or the upgrade dialog may show first;
        // privacy is accepted if it is there, then the upgrade dialog is awaited.
        host.runUntil(20000, a -> shownDialog(R.id.privacy_confirm) != null || shownDialog(R.id.dialog_new_version_id) != null);
        if (shownDialog(R.id.privacy_confirm) != null) {
            shownDialog(R.id.privacy_confirm).findViewById(R.id.privacy_confirm).performClick();
        }
        host.runUntil(20000, a -> shownDialog(R.id.dialog_new_version_id) != null);
        Dialog upgrade = shownDialog(R.id.dialog_new_version_id);
        assertNotNull("upgrade dialog", upgrade);
        // The title text ends with the offered version number.
        assertTrue(((TextView) upgrade.findViewById(R.id.dialog_new_version_id)).getText().toString().endsWith("1.1.0"));
        assertEquals("New charts", ((TextView) upgrade.findViewById(R.id.content)).getText().toString());
        // Compares the on-screen tops of title, notes and confirm button to check their
        // top-to-bottom order.
        assertTrue("title, text, then buttons", y(upgrade.findViewById(R.id.dialog_new_version_id)) < y(upgrade.findViewById(R.id.content))
                && y(upgrade.findViewById(R.id.content)) < y(upgrade.findViewById(R.id.confirm)));
        // not forced: "later" goes on to the login page
        upgrade.findViewById(R.id.cancel).performClick();
        host.runUntilOn(BaseLoginActivity.class, 20000);
    }

    @Test
    public void wakeUpLinkOpensItsPageAfterLogin() {
        // A VIEW intent with the app's own scheme is aimed straight at WakeUpActivity, as the
        // system would deliver a tapped link.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.galrera.app://open?page=exCurrency"))
                .setClassName(RuntimeEnvironment.getApplication(), WakeUpActivity.class.getName());
        host.start(link);
        // WakeUpActivity hands the link on, so the launcher is expected on top within 5 s.
        host.runUntil(5000, a -> a instanceof com.dz.app.main.launcher.LauncherActivity);
        assertTrue("the link starts the launcher, got " + host.top(),
                host.top() instanceof com.dz.app.main.launcher.LauncherActivity);
        // From the launcher SignIn reaches the login page, and the ordinary phone and password log
        // in.
        Activity login = SignIn.toLoginPage(host);
        SignIn.fillAndSubmit(host, login, SignIn.PHONE, SignIn.PASSWORD);
        // the recorded page (currency exchange) needs the trade login: it opens once the main screen is up
        Activity trade = host.runUntil(20000, a -> a instanceof BaseLoginActivity && a != login
                && SignIn.shown(a, R.id.trade_login_account_et_id));
        assertTrue("trade login for the woken page, got " + trade, trade != login && SignIn.shown(trade, R.id.trade_login_account_et_id));
    }

    private static void layOut(View v, int width, int height) {
        // EXACTLY specs force the given width and height, so the view and its children get real
        // positions from layout(0, 0, width, height).
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, width, height);
    }

    private static int y(View v) {
        // SignIn.at gives the view's x and y, and index 1 is the y used to compare vertical order.
        return SignIn.at(v)[1];
    }

    private static Dialog shownDialog(int viewId) {
        // Scans the dialogs Robolectric has recorded as shown; the first still showing with the
        // view id wins, and null means none.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(viewId) != null) return d;
        }
        return null;
    }

    private static View withText(Dialog d, String text) {
        // Returns the view showing the text inside a showing dialog, or null when the dialog is
        // null or no longer showing.
        return d == null || !d.isShowing() ? null : SignIn.find(d.getWindow().getDecorView(), text);
    }

    @Test
    public void passwordLoginOpensOneMainScreen() {
        Activity main = SignIn.signIn(host);
        // The condition never holds, so the app runs 2 s for any second start of the main screen
        // to finish.
        host.runUntil(2000, a -> false);
        main.finish();
        // After finishing the main screen the activity runUntil hands back must not be another
        // MainActivity, which would mean the login opened the main screen twice.
        Activity under = host.runUntil(1000, a -> false);
        assertFalse("a second main screen lies under the first: " + under, under instanceof MainActivity);
    }
}
