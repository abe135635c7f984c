/*
 * Robolectric tests that sign in, open the main screen's last tab and drive the user pages through
 * their views, checking both what they show and what the server stub records. Each test starts
 * from SignIn.signIn (or a manual login) and waits with the AppHost rule's runUntil helpers, which
 * return the matching activity or dialog once a condition holds. ServerState and Sms are read
 * directly to confirm that a tap reached the server. The private helpers open the user tab, walk
 * to the unregister page, fake the resume of a covered activity, and create a first password
 * through the server's own calls.
 */
package com.galrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.dz.app.R;
import com.dz.app.main.login.BaseContainerActivity;
import com.dz.app.main.login.BaseLoginActivity;
import com.dz.app.main.login.UnregisterAccountActivity;
import com.dz.app.main.login.UnregisterCheckPasswordActivity;
import com.dz.app.main.user.activity.UserInfoActivity;
import com.dz.app.main.web.activity.WebActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.JsonObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubs.server.api.Sms;

/** The user tab after login: profile, menu pages, banner, footprints, unread hint, password, theme/language, logout, unregister. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
    /**
     * Base URL of the local web pages; the web-page tests below require loaded URLs to start with
     * it, followed by "/".
     */
    private static final String H5 = "http://127.0.0.1:18080/h5";
    /**
     * A fresh host for each test, so no state carries over between tests.
     */
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void nicknameChangeIsSavedAndEmptyOneRefused() {
        Activity main = SignIn.signIn(host);
        View user = openUserTab(main);
        // The name comes back from the server after the tab opens, so the test waits for it before
        // asserting.
        host.runUntil(5000, a -> "Alice".contentEquals(((TextView) user.findViewById(R.id.user_name_tv_id)).getText()));
        assertEquals("Alice", ((TextView) user.findViewById(R.id.user_name_tv_id)).getText().toString());

        user.findViewById(R.id.user_layout_id).performClick();
        UserInfoActivity info = host.runUntilOn(UserInfoActivity.class, 5000);
        TextView nickname = info.findViewById(R.id.tv_nickname);
        host.runUntil(5000, a -> "Alice".contentEquals(nickname.getText()));

        // An empty nickname is refused with a toast and the dialog stays.
        info.findViewById(R.id.layout_nickname).performClick();
        Dialog dialog = host.runUntilDialog(R.id.etNickNameInput, 3000);
        ((EditText) dialog.findViewById(R.id.etNickNameInput)).setText("  ");
        dialog.findViewById(R.id.confirm).performClick();
        // The condition is never true, so this only lets 300 ms of queued work run for the toast
        // to be posted.
        host.runUntil(300, a -> false);
        assertEquals(info.getString(R.string.user_info_nickname_input_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.etNickNameInput)).setText("Alicia");
        dialog.findViewById(R.id.confirm).performClick();
        host.runUntil(5000, a -> "Alicia".contentEquals(nickname.getText()));
        assertEquals("Alicia", nickname.getText().toString());
        // Checks the change reached the stored customer and is not only shown locally.
        assertEquals("Alicia", ServerState.customer().get("nickname").getAsString());
    }

    @Test
    public void loginPasswordChangeRefusesWrongCodeAndTakesRightOne() {
        Activity main = SignIn.signIn(host);
        openUserTab(main).findViewById(R.id.user_layout_id).performClick();
        UserInfoActivity info = host.runUntilOn(UserInfoActivity.class, 5000);
        info.findViewById(R.id.layout_password).performClick();
        BaseContainerActivity page = host.runUntilOn(BaseContainerActivity.class, 5000);
        EditText phone = page.findViewById(R.id.set_pwd_phone_et_id);
        // The form is prefilled with the signed-in phone, which arrives asynchronously.
        host.runUntil(5000, a -> SignIn.PHONE.contentEquals(phone.getText()));
        assertEquals(SignIn.PHONE, phone.getText().toString());

        page.findViewById(R.id.set_pwd_get_code_tv_id).performClick();
        // Waits until the Sms stub has recorded a code for this phone, meaning the send request
        // reached the server.
        host.runUntil(5000, a -> Sms.lastCodeFor(SignIn.PHONE) != null);
        String code = Sms.lastCodeFor(SignIn.PHONE);
        ((EditText) page.findViewById(R.id.set_pwd_et_id)).setText("abcd1234");
        ((EditText) page.findViewById(R.id.set_pwd_confirm_et_id)).setText("abcd1234");
        // Picks a six-digit code that cannot match: if the real code is "000000" this gives
        // "111111", otherwise "000000".
        String wrong = code.equals("000000") ? "111111" : "000000";
        ((EditText) page.findViewById(R.id.set_pwd_code_et_id)).setText(wrong);
        SignIn.pause(host);
        page.findViewById(R.id.set_pwd_submit_btn_id).performClick();
        TextView error = page.findViewById(R.id.set_sms_code_error_id);
        host.runUntil(5000, a -> error.getText().length() > 0);
        assertEquals("验证码错误", error.getText().toString());
        // After the refused submit, the old password still logs in with code 0, so nothing changed
        // on the server.
        assertEquals(0, ServerState.loginCode(SignIn.PHONE, SignIn.PASSWORD));

        ((EditText) page.findViewById(R.id.set_pwd_code_et_id)).setText(code);
        // Lets 1.1 s pass before the second submit.
        host.runUntil(1100, a -> false);
        page.findViewById(R.id.set_pwd_submit_btn_id).performClick();
        host.runUntilDialog(R.id.confirm, 5000).findViewById(R.id.confirm).performClick();
        host.runUntilOn(BaseLoginActivity.class, 5000);
        // Once the change is confirmed, the old password gets a non-zero code and the new one gets
        // 0.
        assertEquals(100004, ServerState.loginCode(SignIn.PHONE, SignIn.PASSWORD));
        assertEquals(0, ServerState.loginCode(SignIn.PHONE, "abcd1234"));
    }

    @Test
    public void logoutFromSettingsReturnsToLogin() {
        Activity main = SignIn.signIn(host);
        openUserTab(main).findViewById(R.id.layout_setting).performClick();
        // The settings screen is found by the view it holds, and runUntil hands back the activity
        // that satisfies the condition.
        Activity set = host.runUntil(5000, a -> a.findViewById(R.id.set_exit_layout_id) != null);
        set.findViewById(R.id.set_exit_layout_id).performClick();
        host.runUntilDialog(R.id.confirm, 3000).findViewById(R.id.confirm).performClick();
        host.runUntilOn(BaseLoginActivity.class, 5000);
        // Logout must also finish the settings screen, not only open the login page on top of it.
        assertTrue(set.isFinishing());
    }

    @Test
    public void themeAndLanguageSwitchesAreSavedToServer() {
        Activity main = SignIn.signIn(host);
        openUserTab(main).findViewById(R.id.layout_setting).performClick();
        Activity set = host.runUntil(5000, a -> a.findViewById(R.id.set_general_layout_id) != null);
        set.findViewById(R.id.set_general_layout_id).performClick();
        Activity general = host.runUntil(5000, a -> a.findViewById(R.id.gs_deep_cb_id) != null);
        // Gives the general-settings screen a second to settle before the checkbox is tapped.
        host.runUntil(1000, a -> false);
        general.findViewById(R.id.gs_deep_cb_id).performClick();
        host.runUntil(5000, a -> ServerState.setting("APP", "theme").equals("dark"));
        assertEquals("dark", ServerState.setting("APP", "theme"));
        assertTrue(((CheckBox) general.findViewById(R.id.gs_deep_cb_id)).isChecked());

        // Finds the top activity again instead of reusing general, waiting until the language box
        // is actually visible, so a screen that was rebuilt after the theme change is picked up.
        general = host.runUntil(5000, a -> a.findViewById(R.id.gs_tw_lan_cb_id) != null && a.findViewById(R.id.gs_tw_lan_cb_id).isShown());
        general.findViewById(R.id.gs_tw_lan_cb_id).performClick();
        host.runUntil(5000, a -> ServerState.setting("APP", "language").equals("traditional"));
        assertEquals("traditional", ServerState.setting("APP", "language"));
    }

    @Test
    public void unregisterRefusedWithTradeAccount() {
        Activity main = SignIn.signIn(host);
        startUnregister(main);
        // With the default signed-in account, applying produces a refusal dialog and no password
        // step.
        Dialog refused = host.runUntilDialog(R.id.confirm, 5000);
        assertEquals("该账号已绑定证券账户，无法注销",
                ((TextView) refused.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void unregisterWithPasswordThenLoginRefused() {
        // A second account that starts without a password, unlike the default SignIn account.
        String carol = "13800000003";
        giveFirstPassword(carol, "carol1234");
        Activity login = SignIn.openLoginPage(host);
        SignIn.fillAndSubmit(host, login, carol, "carol1234");
        // A longer wait than elsewhere, because this is a full manual login.
        Activity main = host.runUntilOn(com.dz.app.MainActivity.class, 20000);
        startUnregister(main);
        UnregisterCheckPasswordActivity check = host.runUntilOn(UnregisterCheckPasswordActivity.class, 5000);
        assertEquals("请输入您的登录密码以确认注销", SignIn.text(check, R.id.check_pwd_title_tip_id));
        assertEquals("请输入登录密码", String.valueOf(((EditText) check.findViewById(R.id.check_pwd_input_id)).getHint()));

        ((EditText) check.findViewById(R.id.check_pwd_input_id)).setText("wrong99");
        check.findViewById(R.id.check_pwd_confirm_id).performClick();
        // A wrong password only raises a toast and keeps the check page open.
        host.runUntil(5000, a -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        ((EditText) check.findViewById(R.id.check_pwd_input_id)).setText("carol1234");
        check.findViewById(R.id.check_pwd_confirm_id).performClick();
        host.runUntilDialog(R.id.confirm, 5000).findViewById(R.id.confirm).performClick();
        host.runUntilOn(BaseLoginActivity.class, 5000);
        // After unregistering, the same credentials get a non-zero code instead of 0.
        assertEquals(100003, ServerState.loginCode(carol, "carol1234"));
    }

    @Test
    public void menuEntryOpensItsPageWithThemeAndLanguage() {
        Activity main = SignIn.signIn(host);
        openUserTab(main).findViewById(R.id.user_transfer_in_tv_id).performClick();
        WebActivity web = host.runUntilOn(WebActivity.class, 5000);
        BridgeWebView view = WebPageTest.bridgeOf(web);
        host.runUntil(3000, a -> shadowOf(view).getLastLoadedUrl() != null);
        String url = shadowOf(view).getLastLoadedUrl();
        // The transfer-in entry must open the risk-assessment route of the web pages, with the URL
        // printed if the check fails.
        assertTrue(url, url.startsWith(H5 + "/") && url.contains("/#/RiskAssessmentUI"));
        // Every menu page carries the current theme and language as query parameters.
        assertTrue(url, url.contains("theme=") && url.contains("language="));
    }

    @Test
    public void bannerShowsTheServersImageAndOpensItsPage() {
        Activity main = SignIn.signIn(host);
        openUserTab(main);
        ViewGroup banner = main.findViewById(R.id.user_banner);
        // Waits both for the banner item and for its image to load, because the image arrives
        // after the item is added.
        host.runUntil(5000, a -> banner.getChildCount() > 0 && ((ImageView) banner.getChildAt(0)).getDrawable() != null);
        assertTrue(main.findViewById(R.id.user_banner_root).isShown());
        // The server's banner list gives exactly one item here.
        assertEquals(1, banner.getChildCount());
        assertNotNull(((ImageView) banner.getChildAt(0)).getDrawable());
        banner.getChildAt(0).performClick();
        WebActivity web = host.runUntilOn(WebActivity.class, 5000);
        host.runUntil(3000, a -> shadowOf(WebPageTest.bridgeOf(web)).getLastLoadedUrl() != null);
        // A banner tap opens a web page under the activity path.
        assertTrue(shadowOf(WebPageTest.bridgeOf(web)).getLastLoadedUrl().startsWith(H5 + "/activity"));
    }

    @Test
    public void footprintFromAPageIsCountedListedAndCleared() throws Exception {
        Activity main = SignIn.signIn(host);
        BridgeWebView view = WebPageTest.openPage(host, main, H5 + "/news/5");
        // A web page posts a footMark message for news id 5; the empty imgUrl shows that an entry
        // without a picture still counts.
        WebPageTest.pageCalls(host, view, "{\"command\":\"msg\",\"content\":\"footMark\",\"params\":{\"id\":\"5\",\"title\":\"港股早报\",\"imgUrl\":\"\"}}", "");
        // Finishing the web page does not resume main here, so backTo does it; the footprint count
        // refreshes on that resume.
        host.top().finish();
        backTo(main);
        View user = openUserTab(main);
        TextView count = user.findViewById(R.id.user_footprint_num2_id);
        // Read without waiting, so the count must already be updated by the time backTo returns.
        assertEquals("1", count.getText().toString());
        // the entry shows once the user's info has come back (UserFragment.hideAccountAndChangeLayout)
        host.runUntil(3000, a -> SignIn.showsText(user.findViewById(R.id.user_footprint_layout2), main.getString(R.string.user_footprint)));
        assertTrue("footprint entry names itself", SignIn.showsText(user.findViewById(R.id.user_footprint_layout2), main.getString(R.string.user_footprint)));

        user.findViewById(R.id.user_footprint_layout2).performClick();
        BaseContainerActivity page = host.runUntilOn(BaseContainerActivity.class, 5000);
        host.runUntil(3000, a -> SignIn.text(page, R.id.fpi_title_tv_id) != null);
        assertEquals("港股早报", SignIn.text(page, R.id.fpi_title_tv_id));
        // The date header row may lay out after the title, so the test waits for the positions to
        // settle.
        host.runUntil(2000, a -> dateAbove(page));
        assertTrue("day above its first footprint", dateAbove(page));
        // The right-hand title text switches to edit mode, which shows the clear action.
        page.findViewById(R.id.right_text_id).performClick();
        page.findViewById(R.id.fp_clear_tv_id).performClick();
        host.runUntilDialog(R.id.confirm, 3000).findViewById(R.id.confirm).performClick();
        // An empty list shows the status view.
        host.runUntil(3000, a -> SignIn.shown(page, R.id.fp_status_tv_id));
        assertTrue(SignIn.shown(page, R.id.fp_status_tv_id));
        page.finish();
        backTo(main);
        // The count drops back to zero only after the list is cleared and main is resumed again.
        host.runUntil(3000, a -> "0".contentEquals(count.getText()));
        assertEquals("0", count.getText().toString());
    }

    @Test
    public void unreadMessagesShowTheHintOnTheUserTab() {
        Activity main = SignIn.signIn(host);
        View user = openUserTab(main);
        host.runUntil(5000, a -> user.findViewById(R.id.tv_message_hint).isShown());
        assertTrue(user.findViewById(R.id.tv_message_hint).isShown());
        // The hint is a dot with empty text, not a number.
        assertEquals("a plain dot, no count", "", ((TextView) user.findViewById(R.id.tv_message_hint)).getText().toString());
    }

    // --- helpers ---

    /** Taps the last tab of the main screen (the user tab) and returns the user page's view. */
    private View openUserTab(Activity main) {
        // The user tab is taken to be the last child of the bottom tab bar; reordering the tabs
        // would break every test here.
        ViewGroup tabs = main.findViewById(R.id.main_bottom_tabs_id);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        // Waits on whichever activity is on top until the user layout is both present and visible.
        host.runUntil(3000, a -> a.findViewById(R.id.user_layout_id) != null && a.findViewById(R.id.user_layout_id).isShown());
        View user = main.findViewById(R.id.user_layout_id);
        assertTrue("user tab not shown", user != null && user.isShown());
        // Returns the whole window's decor view, not the user layout, so callers can find any view
        // on the main screen through it.
        return main.getWindow().getDecorView();
    }

    /** The first footprint's day is shown and ends above its title. */
    private static boolean dateAbove(Activity page) {
        // Both views come from the first footprint row; SignIn.above compares where they are
        // placed.
        return SignIn.above(page.findViewById(R.id.fpi_date_tv_id), page.findViewById(R.id.fpi_title_tv_id));
    }

    /** What the system does when the page above finishes: the activity below pauses (it was covered) and resumes. */
    private void backTo(Activity a) throws Exception {
        // Activity.performResume(boolean, String) is not public, so it is reached by reflection
        // and opened with setAccessible.
        java.lang.reflect.Method resume = Activity.class.getDeclaredMethod("performResume", boolean.class, String.class);
        resume.setAccessible(true);
        android.app.Instrumentation inst = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // Pause, then resume, on the main thread in the order the system uses for a covered
        // activity that becomes visible again.
        inst.runOnMainSync(() -> {
            inst.callActivityOnPause(a);
            try {
                resume.invoke(a, false, "back");
            } catch (ReflectiveOperationException e) {
                // Wraps the checked reflection failure so it can escape the Runnable.
                throw new IllegalStateException(e);
            }
        });
        // Returns only once the resumed activity is the one on top.
        host.runUntil(3000, t -> t == a);
    }

    /** Settings -> account security -> unregister, agreement ticked, applied. */
    private void startUnregister(Activity main) {
        // The user tab is opened again here, so callers only need main.
        openUserTab(main).findViewById(R.id.layout_setting).performClick();
        Activity set = host.runUntil(5000, a -> a.findViewById(R.id.set_security_layout_id) != null);
        set.findViewById(R.id.set_security_layout_id).performClick();
        Activity security = host.runUntilOn(BaseContainerActivity.class, 5000);
        host.runUntil(3000, a -> a.findViewById(R.id.set_unregister_account_layout_id) != null);
        security.findViewById(R.id.set_unregister_account_layout_id).performClick();
        UnregisterAccountActivity unregister = host.runUntilOn(UnregisterAccountActivity.class, 5000);
        // The apply button must start disabled until the agreement box is ticked.
        assertFalse("apply button on before the agreement is ticked", unregister.findViewById(R.id.unregister_btn_id).isEnabled());
        assertEquals(unregister.getString(R.string.unregister_content1), ((TextView) unregister.findViewById(R.id.unregister_content1_id)
                .findViewById(R.id.unregister_mark_content_id)).getText().toString());
        TextView apply = unregister.findViewById(R.id.unregister_btn_id);
        // The text color is saved before ticking, to prove the enabled look differs.
        int off = apply.getCurrentTextColor();
        ((CheckBox) unregister.findViewById(R.id.unregister_cb_id)).setChecked(true);
        assertTrue("申请注销 looks the same off and on", apply.getCurrentTextColor() != off && apply.getBackground() != null);
        // The tap is made only after the tick; the caller then waits for a refusal dialog or the
        // password page.
        unregister.findViewById(R.id.unregister_btn_id).performClick();
    }

    /** First-login password for an account that has none, through the server's own steps. */
    private static void giveFirstPassword(String mobile, String pwd) {
        // Asks the server for a login SMS code, which the Sms stub records for this phone.
        JsonObject send = new JsonObject();
        send.addProperty("type", "LOGIN");
        send.addProperty("mobile", mobile);
        send.addProperty("areaCode", "86");
        // A code of 0 in the reply means the server accepted the step.
        assertEquals(0, ServerState.post("uc/sms/send", send, null).get("code").getAsInt());
        JsonObject byCode = new JsonObject();
        byCode.addProperty("mobile", mobile);
        byCode.addProperty("areaCode", "86");
        // Reads the code the stub just recorded, so the send above must come first.
        byCode.addProperty("code", Sms.lastCodeFor(mobile));
        // Logging in by SMS code returns a result whose code field is the token the password step
        // needs.
        JsonObject step = ServerState.post("uc/login/byMobileCode", byCode, null).getAsJsonObject("result");
        JsonObject set = new JsonObject();
        set.addProperty("code", step.get("code").getAsString());
        set.addProperty("password", pwd);
        // setPwd takes that token with the new password and must also answer 0.
        assertEquals(0, ServerState.post("uc/login/setPwd", set, null).get("code").getAsInt());
    }

    @Test
    public void avatarPickedFromGalleryIsUploadedWithoutCropApp() throws Exception {
        Activity main = SignIn.signIn(host);
        openUserTab(main).findViewById(R.id.user_layout_id).performClick();
        UserInfoActivity info = host.runUntilOn(UserInfoActivity.class, 5000);
        info.findViewById(R.id.layout_head).performClick();
        // The avatar row opens a chooser list; the first row is the one that starts a gallery
        // pick.
        Dialog choose = host.runUntilDialog(R.id.dialog_recycler_view_id, 3000);
        androidx.recyclerview.widget.RecyclerView rows = choose.findViewById(R.id.dialog_recycler_view_id);
        host.runUntil(3000, a -> rows.getChildCount() > 0);
        rows.getChildAt(0).performClick();
        // Robolectric does not launch the picker; it records the started intent so the test can
        // answer it.
        android.content.Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(android.content.Intent.ACTION_PICK, pick.getAction());

        // the gallery hands back a picture; no app on the device can crop it
        java.io.File picture = new java.io.File(info.getCacheDir(), "picked.png");
        // Writes a real 200x200 PNG into the cache, so the app can decode and upload a real file.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the file URI as the gallery's answer to that same request.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(picture)));
        // Success means the stored avatar now points to an uploaded avatar file, with no crop step
        // in between.
        host.runUntil(5000, a -> ServerState.customer().get("avatar").getAsString().contains("/files/avatar-"));
        assertTrue(ServerState.customer().get("avatar").getAsString(),
                ServerState.customer().get("avatar").getAsString().contains("/files/avatar-"));
    }
}
