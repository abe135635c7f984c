package com.galrera.app;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import com.dz.app.MainActivity;
import com.dz.app.R;
import com.dz.app.main.login.BaseLoginActivity;

/** Signs in the way a user does: launcher, privacy prompt, password login, up to the main screen. */
public final class SignIn {
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "abc12345";

    private SignIn() {}

    /** From a cold start to MainActivity with the test account; returns MainActivity. */
    public static Activity signIn(AppHost host) {
        host.launch();
        return signInLaunched(host);
    }

    /** As signIn, once something has started the launcher (privacy prompt up to the main screen). */
    static Activity signInLaunched(AppHost host) {
        Activity login = toLoginPage(host);
        fillAndSubmit(host, login, PHONE, PASSWORD);
        Activity top = host.runUntil(20000, MainActivity.class::isInstance);
        if (!(top instanceof MainActivity)) {
            throw new AssertionError("sign-in did not reach MainActivity; on top: "
                    + (top == null ? "none" : top.getClass().getName())
                    + ", login error: '" + text(login, R.id.login_error_hint_tv_id)
                    + "', phone error: '" + text(login, R.id.login_phone_error_id)
                    + "', toast: '" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "'");
        }
        return top;
    }

    /** Launcher, privacy prompt agreed, up to the login page with its form shown. */
    public static Activity openLoginPage(AppHost host) {
        host.launch();
        return toLoginPage(host);
    }

    static Activity toLoginPage(AppHost host) {
        host.runUntilDialog(R.id.privacy_confirm, 15000).findViewById(R.id.privacy_confirm).performClick();
        Activity login = host.runUntilOn(BaseLoginActivity.class, 20000);
        host.runUntil(10000, a -> shown(a, R.id.login_submit_btn_id));
        if (!shown(login, R.id.login_submit_btn_id)) throw new AssertionError("login form not shown");
        return login;
    }

    /** Switches the form to password login (from code login) if needed. */
    public static void toPasswordMode(AppHost host, Activity login) {
        if (!shown(login, R.id.login_pwd_layout_id)) {
            pause(host);
            login.findViewById(R.id.login_left_tv_id).performClick();
            host.runUntil(3000, a -> shown(a, R.id.login_pwd_layout_id));
        }
    }

    /** Password login with the given phone and password through the form's views. */
    public static void fillAndSubmit(AppHost host, Activity login, String phone, String password) {
        toPasswordMode(host, login);
        ((EditText) login.findViewById(R.id.login_phone_et_id)).setText(phone);
        ((EditText) login.findViewById(R.id.login_pwd_et_id)).setText(password);
        agreeAndSubmit(host, login);
    }

    /** Ticks the protocol box and presses the submit button (after the form's click throttle). */
    public static void agreeAndSubmit(AppHost host, Activity login) {
        CheckBox protocol = login.findViewById(R.id.login_protocol_cb_id);
        if (!protocol.isChecked()) protocol.performClick();
        pause(host);
        login.findViewById(R.id.login_submit_btn_id).performClick();
    }

    /** Lets the form's 500 ms click throttle pass. */
    static void pause(AppHost host) {
        host.runUntil(600, a -> false);
    }

    static String text(Activity a, int id) {
        View v = a.findViewById(id);
        return v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText().toString() : null;
    }

    static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }
}
