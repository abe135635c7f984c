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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.dz.app.MainActivity;
import com.dz.app.R;
import com.dz.app.main.launcher.WakeUpActivity;
import com.dz.app.main.login.BaseLoginActivity;
import com.dz.app.main.user.activity.DialogActivity;
import com.google.gson.JsonObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.Tokens;
import stubs.server.api.ApiDispatcher;
import stubs.server.api.Sms;

/** Start-up checks and login from the launcher, against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final AppHost host = new AppHost();

    @Before
    public void freshServer() {
        ApiDispatcher.resetState();
    }

    @After
    public void closeApp() {
        SignIn.closeAll(host);
    }

    @Test
    public void rightPasswordReachesMainScreen() {
        assertTrue(SignIn.signIn(host) instanceof MainActivity);
    }

    @Test
    public void badInputAndWrongPasswordShowMessages() {
        Activity login = SignIn.openLoginPage(host);
        SignIn.toPasswordMode(host, login);
        EditText phone = login.findViewById(R.id.login_phone_et_id);
        EditText pwd = login.findViewById(R.id.login_pwd_et_id);
        View submit = login.findViewById(R.id.login_submit_btn_id);

        phone.setText(SignIn.PHONE);
        assertFalse("empty password: login button off", submit.isEnabled());

        pwd.setText("abc");
        SignIn.agreeAndSubmit(host, login);
        assertEquals(login.getString(R.string.login_service_pwd_hint), SignIn.text(login, R.id.login_error_hint_tv_id));

        phone.setText("12345");
        pwd.setText("abc12345");
        SignIn.agreeAndSubmit(host, login);
        assertEquals(login.getString(R.string.please_input_right_phone), SignIn.text(login, R.id.login_phone_error_id));

        phone.setText(SignIn.PHONE);
        pwd.setText("wrong1234");
        SignIn.agreeAndSubmit(host, login);
        host.runUntil(10000, a -> !SignIn.text(login, R.id.login_error_hint_tv_id).isEmpty());
        assertTrue(SignIn.text(login, R.id.login_error_hint_tv_id).matches("账号或密码错误|Wrong account or password"));
        assertTrue(host.top() instanceof BaseLoginActivity);
    }

    @Test
    public void smsCodeLogin() {
        Activity login = SignIn.openLoginPage(host);
        if (!SignIn.shown(login, R.id.login_code_layout_id)) {
            SignIn.pause(host);
            login.findViewById(R.id.login_left_tv_id).performClick();
        }
        ((EditText) login.findViewById(R.id.login_phone_et_id)).setText(SignIn.PHONE);
        String before = Sms.lastCodeFor(SignIn.PHONE);
        SignIn.pause(host);
        login.findViewById(R.id.login_get_code_tv_id).performClick();
        host.runUntil(8000, a -> Sms.lastCodeFor(SignIn.PHONE) != null && !Sms.lastCodeFor(SignIn.PHONE).equals(before));
        String code = Sms.lastCodeFor(SignIn.PHONE);
        assertNotNull("no code sent", code);
        assertNotSame(before, code);

        EditText codeField = login.findViewById(R.id.login_code_et_id);
        codeField.setText(code.equals("000000") ? "111111" : "000000");
        SignIn.agreeAndSubmit(host, login);
        host.runUntil(10000, a -> !SignIn.text(login, R.id.login_error_hint_tv_id).isEmpty());
        assertTrue(SignIn.text(login, R.id.login_error_hint_tv_id).matches("验证码错误|Wrong verification code"));

        codeField.setText(code);
        SignIn.agreeAndSubmit(host, login);
        host.runUntilOn(MainActivity.class, 20000);
    }

    @Test
    public void privacyDisagreeShowsSecondPrompt() {
        host.launch();
        Dialog privacy = host.runUntilDialog(R.id.privacy_cancel, 15000);
        privacy.findViewById(R.id.privacy_cancel).performClick();
        String prompt = RuntimeEnvironment.getApplication().getString(R.string.risk_dialog_require_agree_title);
        host.runUntil(5000, a -> withText(ShadowDialog.getLatestDialog(), prompt) != null);
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotNull("second prompt", withText(second, prompt));
        // agreeing there brings the privacy dialog back
        withText(second, RuntimeEnvironment.getApplication().getString(R.string.risk_dialog_require_agree)).performClick();
        assertNotSame(privacy, host.runUntilDialog(R.id.privacy_confirm, 5000));
    }

    @Test
    public void newerVersionOnServerShowsUpgradeDialog() throws Exception {
        JsonObject v = new JsonObject();
        v.addProperty("versionNumber", "1.1.0");
        v.addProperty("isForceUpgrade", 0);
        v.addProperty("verInfo", "New charts");
        v.addProperty("verInfoTw", "New charts");
        v.addProperty("verFileUrl", "");
        platform().getAsJsonArray("versions").add(v);

        host.launch();
        host.runUntil(20000, a -> shownDialog(R.id.privacy_confirm) != null || shownDialog(R.id.dialog_new_version_id) != null);
        if (shownDialog(R.id.privacy_confirm) != null) {
            shownDialog(R.id.privacy_confirm).findViewById(R.id.privacy_confirm).performClick();
        }
        host.runUntil(20000, a -> shownDialog(R.id.dialog_new_version_id) != null);
        Dialog upgrade = shownDialog(R.id.dialog_new_version_id);
        assertNotNull("upgrade dialog", upgrade);
        assertTrue(((TextView) upgrade.findViewById(R.id.dialog_new_version_id)).getText().toString().endsWith("1.1.0"));
        assertEquals("New charts", ((TextView) upgrade.findViewById(R.id.content)).getText().toString());
        // not forced: "later" goes on to the login page
        upgrade.findViewById(R.id.cancel).performClick();
        host.runUntilOn(BaseLoginActivity.class, 20000);
    }

    /** The replacement server's platform settings (its store is package-private). */
    private static JsonObject platform() throws Exception {
        Class<?> store = Class.forName("stubs.server.api.Store");
        java.lang.reflect.Method get = store.getDeclaredMethod("get");
        get.setAccessible(true);
        java.lang.reflect.Field f = store.getDeclaredField("platform");
        f.setAccessible(true);
        return (JsonObject) f.get(get.invoke(null));
    }

    private static Dialog shownDialog(int viewId) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(viewId) != null) return d;
        }
        return null;
    }

    private static TextView withText(Dialog d, String text) {
        return d == null || !d.isShowing() ? null : withText(d.getWindow().getDecorView(), text);
    }

    private static TextView withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = withText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
