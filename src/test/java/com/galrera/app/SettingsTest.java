/*
 * Drives the settings and account-security screens end to end under Robolectric, checking both
 * what the pages show and what the replacement servers end up holding. Each test signs in through
 * SignIn and walks the settings pages with small helpers. Each helper clicks a row, then lets
 * AppHost run the looper until the next page is on top. The test then acts on a control and polls
 * ServerState until the server's copy matches. Because runUntil returns quietly when its time runs
 * out, most waits are followed by an assertion of the same condition, so a timeout fails the test
 * rather than passing it.
 */
package com.galrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.dz.app.R;
import com.dz.app.main.login.BaseContainerActivity;
import com.dz.app.main.user.activity.AboutUsActivity;
import com.dz.app.main.user.activity.UserInfoActivity;
import com.dz.app.main.userset.activity.SetActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.api.Sms;

/** SetActivity and the account security pages: mobile change, binding status, devices, history, font, colours, messages, auto login, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final AppHost host = new AppHost();

    /**
     * Goes from the security page to the device list and on through the mobile-change flow. It
     * ends by reading the new number back from the server's profile of the test account.
     */
    @Test
    public void devicesListLinksToMobileChangeWithSmsCodes() throws ReflectiveOperationException {
        Activity main = SignIn.signIn(host);
        // Done before the security page opens, because the page shows the binding status it reads
        // when it loads.
        bindWeChatOnServer();
        Activity security = openSecurity(main);
        // WeChat is bound: 第三方账号绑定 doesn't read 未绑定 once the page has its binding list
        TextView bindStatus = security.findViewById(R.id.ss_third_bind_status_tv_id);
        String unbound = security.getString(R.string.third_party_status_unbind);
        // The predicate is the failing case. runUntil returns at once if the unbound text ever
        // shows; otherwise it runs the full 3 seconds, so a list arriving late that still read
        // unbound would be caught by the assertion below.
        host.runUntil(3000, a -> unbound.contentEquals(bindStatus.getText()));
        assertFalse(unbound.contentEquals(bindStatus.getText()));
        // each row shows its word, and each value (880001, 已开启 ...) sits in its row
        host.runUntil(5000, a -> "880001".equals(SignIn.text(security, R.id.service_acc_tv_id)));
        assertTrue(SignIn.showsText((View) security.findViewById(R.id.service_acc_tv_id).getParent(), security.getString(R.string.csci_num)));
        // The int overload of assertRow resolves the word through the page's own resources, so the
        // check follows the app's current locale.
        assertRow(security, R.id.set_mobile_layout_id, R.string.security_mobile_page_title, R.id.ss_mobile_tv_id);
        assertRow(security, R.id.set_third_party_layout_id, R.string.third_party_page_title, R.id.ss_third_bind_status_tv_id);
        assertRow(security, R.id.set_login_layout_id, R.string.security_setting_login, R.id.ss_login_status_tv_id);
        assertRow(security, R.id.set_verify_layout_id, R.string.security_setting_verify, R.id.ss_verify_status_tv_id);
        // Rows given no value ids are only checked for being shown with a height and holding their
        // word.
        assertRow(security, R.id.set_device_layout_id, R.string.security_setting_device);
        assertRow(security, R.id.set_history_layout_id, R.string.security_setting_history);
        assertRow(security, R.id.set_service_pwd_layout_id, R.string.security_login_pwd);
        assertRow(security, R.id.set_trade_pwd_layout_id, R.string.trade_pwd_page_title);
        assertRow(security, R.id.set_unregister_account_layout_id, R.string.unregister_account);
        security.findViewById(R.id.set_device_layout_id).performClick();
        // a != security keeps the predicate from matching the page just left while the device list
        // is still starting.
        Activity devices = host.runUntil(5000, a -> a != security && SignIn.text(a, R.id.item_dm_right_tv_id) != null);
        assertEquals(devices.getString(R.string.devices_manager_local), SignIn.text(devices, R.id.item_dm_right_tv_id));
        // The first row is the device the test runs on, named from Build.BRAND and Build.MODEL,
        // followed by the devices the server has on record in the order it sends them.
        assertEquals(java.util.List.of(Build.BRAND + " " + Build.MODEL, "HUAWEI P40", "Xiaomi 13", "Apple iPhone 8"),
                SignIn.texts(devices.getWindow().getDecorView(), v -> v.getId() == R.id.item_dm_name_tv_id));
        // 本机 stands on its device's row: beside the device's name, above the row's end
        View local = devices.findViewById(R.id.item_dm_right_tv_id), name = devices.findViewById(R.id.item_dm_name_tv_id), brand = devices.findViewById(R.id.item_dm_brand_tv_id);
        // SignIn.at gives positions; index 0 is compared with widths and index 1 with heights. The
        // tag must start past the name's right edge and begin above the bottom of the brand line.
        assertTrue("本机 stands apart from its device", SignIn.at(local)[0] > SignIn.at(name)[0] + name.getWidth()
                && SignIn.at(local)[1] < SignIn.at(brand)[1] + brand.getHeight());

        // The hint must be a Spanned holding at least one ClickableSpan. The first span's onClick
        // is called directly, as a tap on that stretch of text would.
        TextView hint = devices.findViewById(R.id.dm_hint_tv_top_id);
        ((Spanned) hint.getText()).getSpans(0, hint.length(), ClickableSpan.class)[0].onClick(hint);
        Activity flow = host.runUntil(5000, a -> a != devices && a.findViewById(R.id.sm_submit_btn_id) != null);
        SignIn.pause(host);
        flow.findViewById(R.id.sm_submit_btn_id).performClick();
        // A predicate that is never true makes runUntil a fixed wait: here half a second for the
        // next step of the flow to show.
        host.runUntil(500, a -> false);
        flow.findViewById(R.id.verify_get_code_tv_id).performClick();
        // Sms.lastCodeFor returns the code the SMS replacement recorded for that number, so the
        // test types exactly what a user would have received.
        host.runUntil(5000, a -> Sms.lastCodeFor(SignIn.PHONE) != null);
        ((EditText) flow.findViewById(R.id.verify_code_et_id)).setText(Sms.lastCodeFor(SignIn.PHONE));
        SignIn.pause(host);
        flow.findViewById(R.id.verify_submit_btn_id).performClick();
        ViewPager pager = flow.findViewById(R.id.base_view_pager);
        // Index 2 is the pager's third page, reached only after the code is accepted.
        host.runUntil(5000, a -> pager.getCurrentItem() == 2);
        assertEquals(2, pager.getCurrentItem());

        // Differs from SignIn.PHONE, so both the code lookup and the final profile check are tied
        // to this number alone.
        String newPhone = "13800000009";
        ((EditText) flow.findViewById(R.id.set_pwd_phone_et_id)).setText(newPhone);
        flow.findViewById(R.id.set_pwd_get_code_tv_id).performClick();
        host.runUntil(5000, a -> Sms.lastCodeFor(newPhone) != null);
        ((EditText) flow.findViewById(R.id.set_pwd_code_et_id)).setText(Sms.lastCodeFor(newPhone));
        SignIn.pause(host);
        flow.findViewById(R.id.set_pwd_submit_btn_id).performClick();
        // The flow finishing marks the end of the change; the profile is then read from the server
        // directly.
        host.runUntil(5000, a -> flow.isFinishing());
        assertEquals(newPhone, ServerState.customer().get("mobile").getAsString());
    }

    /**
     * Checks the third-party binding page against a fresh Store, where the first platform still
     * shows the to-bind status. It also checks the login history list, including its second page.
     */
    @Test
    public void bindingStatusAndLoginHistoryShowTheServersRecords() {
        Activity security = openSecurity(SignIn.signIn(host));
        security.findViewById(R.id.set_third_party_layout_id).performClick();
        Activity bind = host.runUntil(5000, a -> a != security && "微信".equals(SignIn.text(a, R.id.tpb_wechat_tv_id)));
        assertEquals("微信", SignIn.text(bind, R.id.tpb_wechat_tv_id));
        assertEquals(bind.getString(R.string.third_party_to_bind), SignIn.text(bind, R.id.tpb_wechat_status_tv_id));
        // each platform's status stands on its name's line, right of it
        host.runUntil(2000, a -> onLineRightOf(bind, R.id.tpb_facebook_tv_id, R.id.tpb_facebook_status_tv_id));
        assertTrue(onLineRightOf(bind, R.id.tpb_wechat_tv_id, R.id.tpb_wechat_status_tv_id));
        assertTrue(onLineRightOf(bind, R.id.tpb_facebook_tv_id, R.id.tpb_facebook_status_tv_id));
        bind.finish();
        // top() skips finishing activities, so once the binding page is finished the security page
        // is on top again.
        host.runUntil(2000, a -> a == security);

        security.findViewById(R.id.set_history_layout_id).performClick();
        // Waits for a page other than security whose first record shows its local tag.
        Activity history = host.runUntil(5000, a -> a != security && SignIn.text(a, R.id.item_lh_right_tv_id) != null);
        assertFalse(SignIn.text(history, R.id.item_lh_right_tv_id).isEmpty());
        // this login (the newest) names this device and its system, and only it is tagged 本机
        assertEquals(Build.BRAND + " " + Build.MODEL, SignIn.text(history, R.id.item_lh_name_tv_id));
        assertEquals("Android " + Build.VERSION.RELEASE, SignIn.text(history, R.id.item_lh_brand_tv_id));
        // Lets layout finish so the header and the record name have positions to compare.
        host.runUntil(2000, a -> dayAbove(history));
        assertTrue("day header above its first record", dayAbove(history));
        // texts gathers every tag view under the decor view, so a list holding exactly one local
        // tag proves no other record carries it.
        assertEquals(java.util.List.of(history.getString(R.string.devices_manager_local)),
                SignIn.texts(history.getWindow().getDecorView(), v -> v.getId() == R.id.item_lh_tag_tv_id));
        // 24 logins: scrolled to the end of the first 20, the next page loads and its rows show
        RecyclerView rows = history.findViewById(R.id.lh_rv_id);
        // The list holds the first 20 records; scrolling toward position 20 reaches its end and
        // makes the page ask for more. The wait is for the item count to go past 21.
        rows.smoothScrollToPosition(20);
        host.runUntil(5000, a -> rows.getAdapter().getItemCount() > 21);
        // Jumps to the last item, then waits half a second so its row is bound and laid out before
        // its text is searched.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        host.runUntil(500, a -> false);
        assertTrue(SignIn.showsText(rows, "Apple iPhone 8"));
    }

    /**
     * Drags the font slider to its far end and expects the server to store "4" under APP/font and
     * the new font scale on the activity on top.
     */
    @Test
    public void fontSizeTakesEffectAndIsSaved() {
        Activity general = openSettingsPage(SignIn.signIn(host), R.id.set_general_layout_id, R.id.gs_font_size);
        SeekBar bar = general.findViewById(R.id.gs_font_size);
        // the slider sits under its word; 浅色 and 深色 share a row of their own, apart from the languages
        assertTrue(SignIn.showsText((View) bar.getParent(), general.getString(R.string.dialog_font_size)));
        assertSame(general.findViewById(R.id.gs_light_cb_id).getParent(), general.findViewById(R.id.gs_deep_cb_id).getParent());
        assertNotSame(general.findViewById(R.id.gs_deep_cb_id).getParent(), general.findViewById(R.id.gs_cn_lan_cb_id).getParent());
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the bar's last pixel move the thumb to its maximum. Both events share the
        // down time t, which marks them as one gesture.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth() - 1, 5, 0));
        host.runUntil(5000, a -> "4".equals(ServerState.setting("APP", "font")));
        assertEquals("4", ServerState.setting("APP", "font"));
        // Read from host.top() rather than the general page, because the activity on top when the
        // wait ends may not be the one first opened.
        assertEquals(1.1429f, host.top().getResources().getConfiguration().fontScale, 0.001f);
    }

    /**
     * Chooses the dark theme, closes the pages back to the main screen, and checks that settings
     * and profile opened afterwards take the dark theme's colours.
     */
    @Test
    public void darkThemeDarkensTheSettingsPagesAndProfile() {
        Activity main = SignIn.signIn(host);
        Activity lightSet = openSettings(main);
        lightSet.findViewById(R.id.set_general_layout_id).performClick();
        Activity general = host.runUntil(5000, a -> a.findViewById(R.id.gs_deep_cb_id) != null);
        // Gives the general page a second to load its values before the theme box is clicked.
        host.runUntil(1000, a -> false);
        general.findViewById(R.id.gs_deep_cb_id).performClick();
        // Choosing dark brings up a new general page (a != general). That page, then the first
        // settings page, are finished to get back to main.
        Activity dark = host.runUntil(8000, a -> a != general && a.findViewById(R.id.gs_deep_cb_id) != null);
        dark.finish();
        lightSet.finish();
        host.runUntil(2000, a -> a == main);
        // 设置 opened again shows the dark theme: its page, title and row words take the theme's colours
        main.findViewById(R.id.layout_setting).performClick();
        // a != lightSet keeps the finished light-theme settings page from matching.
        Activity set = host.runUntil(5000, a -> a != lightSet && a instanceof SetActivity);
        int text = themeColor(set, android.R.attr.textColorPrimary);
        // The expected colour is resolved from AppTheme_Black wrapped around the page, so the test
        // follows the theme's own values rather than fixed colours.
        assertEquals(themeColor(new android.view.ContextThemeWrapper(set, R.style.AppTheme_Black), android.R.attr.textColorPrimary), text);
        assertEquals(set.getString(R.string.set_center_title), SignIn.text(set, R.id.tv_center_title));
        assertEquals(text, ((TextView) set.findViewById(R.id.tv_center_title)).getCurrentTextColor());
        assertEquals(text, ((TextView) SignIn.find(set.findViewById(R.id.set_general_layout_id), set.getString(R.string.set_general))).getCurrentTextColor());
        // The content frame's first child must have a plain ColorDrawable background, or the cast
        // throws.
        assertEquals(themeColor(set, R.attr.app_background), ((android.graphics.drawable.ColorDrawable) ((ViewGroup) set.findViewById(android.R.id.content)).getChildAt(0).getBackground()).getColor());

        // 个人信息: title, and each value in its row beside its word
        set.findViewById(R.id.set_profile_layout_id).performClick();
        UserInfoActivity info = host.runUntilOn(UserInfoActivity.class, 5000);
        // Waits for the nickname the server holds for the test account, so the profile values have
        // arrived before the rows are checked.
        host.runUntil(5000, a -> "Alice".equals(SignIn.text(info, R.id.tv_nickname)));
        assertEquals(info.getString(R.string.user_info_center_title), SignIn.text(info, R.id.tv_center_title));
        assertTrue(SignIn.shown(info, R.id.btn_back));
        assertRow(info, R.id.layout_head, "头像", R.id.iv_head_icon);
        assertRow(info, R.id.layout_nickname, "昵称", R.id.tv_nickname);
        assertRow(info, R.id.layout_password, info.getString(R.string.security_login_pwd));
        assertTrue(SignIn.showsText((View) info.findViewById(R.id.tv_account).getParent(), info.getString(R.string.csci_num)));
        assertTrue(SignIn.showsText((View) info.findViewById(R.id.tv_phone).getParent(), info.getString(R.string.login_sms_send_mobile)));
        assertEquals(text, ((TextView) info.findViewById(R.id.tv_nickname)).getCurrentTextColor());
    }

    /**
     * Picks green-up colours on the quote settings page and checks that the server stores "green"
     * under QUOTATION/upDownColor.
     */
    @Test
    public void greenUpColoursAreSaved() {
        Activity quote = openSettingsPage(SignIn.signIn(host), R.id.set_quote_layout_id, R.id.qs_gr_cb_id);
        quote.findViewById(R.id.qs_gr_cb_id).performClick();
        host.runUntil(5000, a -> "green".equals(ServerState.setting("QUOTATION", "upDownColor")));
        assertEquals("green", ServerState.setting("QUOTATION", "upDownColor"));
        // Read from host.top(), the page on top when the wait ends.
        assertTrue(((CheckBox) host.top().findViewById(R.id.qs_gr_cb_id)).isChecked());
    }

    /**
     * Reaches the message settings through the message icon on the last bottom tab and the
     * right-hand button of the page it opens, not through SetActivity.
     */
    @Test
    public void messageSettingFromTheMessageCentreIsSaved() {
        Activity main = SignIn.signIn(host);
        ViewGroup tabs = main.findViewById(R.id.main_bottom_tabs_id);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        host.runUntil(3000, a -> SignIn.shown(a, R.id.iv_user_message));
        main.findViewById(R.id.iv_user_message).performClick();
        Activity web = host.runUntil(5000, a -> a != main && a.findViewById(R.id.btn_right) != null);
        web.findViewById(R.id.btn_right).performClick();
        Activity msg = host.runUntil(5000, a -> a instanceof BaseContainerActivity && a.findViewById(R.id.set_msg_optional_push_id) != null);
        // One more second so the page has shown the server's values before its rows and box are
        // checked.
        host.runUntil(1000, a -> false);
        // 已开启 beside its word in the row that opens the system settings; 振动 and 声音 inside their row
        assertRow(msg, R.id.set_msg_notify_layout_id, R.string.setting_message_notify_title, R.id.set_msg_receive_status_id);
        assertRow(msg, R.id.set_msg_notify_way_layout_id, "通知方式", R.id.set_msg_notify_vibrate_id, R.id.set_msg_notify_voice_id);
        CheckBox push = msg.findViewById(R.id.set_msg_optional_push_id);
        // The optional push box starts checked for a fresh account, so the click below turns it
        // off.
        assertTrue(push.isChecked());
        push.performClick();
        host.runUntil(5000, a -> "false".equals(ServerState.setting("MESSAGE_NOTIFY", "optionalPush")));
        assertEquals("false", ServerState.setting("MESSAGE_NOTIFY", "optionalPush"));
    }

    @Test
    public void autoLoginTurnsOffAndNeedsTheRightPasswordToTurnOn() {
        Activity security = openSecurity(SignIn.signIn(host));
        security.findViewById(R.id.set_login_layout_id).performClick();
        Activity auto = host.runUntil(5000, a -> a != security && a.findViewById(R.id.auto_login_switch_id) != null);
        CheckBox sw = auto.findViewById(R.id.auto_login_switch_id);
        // The switch takes the server's value once loaded; waiting for it to be checked makes the
        // click below a real change to off.
        host.runUntil(3000, a -> sw.isChecked());
        sw.performClick();
        host.runUntil(5000, a -> "false".equals(ServerState.setting("AUTO_LOGIN", "autoLogin")));
        assertEquals("false", ServerState.setting("AUTO_LOGIN", "autoLogin"));

        sw.performClick();
        // Turning it back on opens a dialog, found by its password field.
        Dialog dialog = host.runUntilDialog(R.id.etPwdInput, 3000);
        ((EditText) dialog.findViewById(R.id.etPwdInput)).setText("wrong999");
        dialog.findViewById(R.id.confirm).performClick();
        TextView error = dialog.findViewById(R.id.tvInputErrorHint);
        // A wrong password leaves the dialog open with an error text, and the server's value stays
        // "false".
        host.runUntil(5000, a -> error.getText().length() > 0);
        assertEquals(auto.getString(R.string.hint_auto_login_pwd_error), error.getText().toString());
        assertEquals("false", ServerState.setting("AUTO_LOGIN", "autoLogin"));

        ((EditText) dialog.findViewById(R.id.etPwdInput)).setText(SignIn.PASSWORD);
        dialog.findViewById(R.id.confirm).performClick();
        host.runUntil(5000, a -> "true".equals(ServerState.setting("AUTO_LOGIN", "autoLogin")));
        assertEquals("true", ServerState.setting("AUTO_LOGIN", "autoLogin"));
        // Only the right password saves "true" and closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aboutUsOffersTheNewerVersion() {
        Activity main = SignIn.signIn(host);
        // Added before the settings open, so the about page finds 1.1.0 in the server's version
        // list when it checks.
        ServerState.offerVersion("新功能");
        Activity set = openSettings(main);
        // 设置 has its title and back button, and each row shows its word
        assertEquals(set.getString(R.string.set_center_title), SignIn.text(set, R.id.tv_center_title));
        assertTrue(SignIn.shown(set, R.id.btn_back));
        assertRow(set, R.id.set_security_layout_id, R.string.set_account_security);
        assertRow(set, R.id.set_profile_layout_id, R.string.user_info_center_title);
        assertRow(set, R.id.set_quote_layout_id, R.string.set_quote);
        assertRow(set, R.id.set_trade_layout_id, R.string.set_trade);
        assertRow(set, R.id.set_general_layout_id, R.string.set_general);
        assertRow(set, R.id.set_about_layout_id, R.string.about_us);
        assertRow(set, R.id.set_exit_layout_id, "退出登录");
        set.findViewById(R.id.set_about_layout_id).performClick();
        AboutUsActivity about = host.runUntilOn(AboutUsActivity.class, 5000);
        TextView info = about.findViewById(R.id.content_info_id);
        String upgrade = about.getString(R.string.about_us_click_upgrade);
        host.runUntil(5000, a -> info.getText().toString().contains(upgrade));
        // The app's own version comes first, followed by the upgrade prompt.
        assertEquals("V1.0.9 " + upgrade, info.getText().toString());
        // each agreement's tappable row holds its name
        for (int[] row : new int[][] {{R.id.about_us_service_id, R.id.about_service_protocol_id}, {R.id.about_us_privacy_policy_id, R.id.about_privacy_protocol_id}}) {
            TextView name = about.findViewById(row[0]).findViewById(row[1]);
            assertTrue(name != null && name.isShown() && name.length() > 0);
        }
        info.performClick();
        Dialog dialog = host.runUntilDialog(R.id.dialog_new_version_id, 5000);
        // Clicking the version text opens a dialog whose text names the offered version.
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_new_version_id)).getText().toString().contains("1.1.0"));
    }

    // --- helpers ---

    /** The first login record's day header is shown and ends above the record's device name. */
    private static boolean dayAbove(Activity a) {
        // SignIn.above compares the first header and the first record name on the page, so this
        // reads true only for the top record.
        return SignIn.above(a.findViewById(R.id.item_lh_title_tv_id), a.findViewById(R.id.item_lh_name_tv_id));
    }

    /** Both views have a height, their lines overlap, and the second starts right of the first. */
    private static boolean onLineRightOf(Activity a, int left, int right) {
        // findViewById returns the first match, so for list rows these are the first row's views.
        android.view.View l = a.findViewById(left), r = a.findViewById(right);
        return l.getHeight() > 0 && r.getHeight() > 0 && SignIn.rightOf(l, r);
    }

    /** The row is shown with a height, shows its word, and holds the given value views. */
    private void assertRow(Activity page, int rowId, String word, int... valueIds) {
        // Waits up to 2 seconds for the row to be measured before asserting. Value views only need
        // to be inside the row; being shown is not checked for them.
        View row = page.findViewById(rowId);
        host.runUntil(2000, a -> row.getHeight() > 0);
        assertTrue(word + " row not shown", row.isShown() && row.getHeight() > 0);
        assertTrue(word + " row has no word", SignIn.showsText(row, word));
        for (int id : valueIds) assertNotNull(word + " row lacks its value", row.findViewById(id));
    }

    private void assertRow(Activity page, int rowId, int wordId, int... valueIds) {
        // Resolves the word through the page's resources and hands on to the String form.
        assertRow(page, rowId, page.getString(wordId), valueIds);
    }

    private static int themeColor(android.content.Context c, int attr) {
        TypedValue v = new TypedValue();
        // resolveRefs true follows references through to their final value. data is then the ARGB
        // colour when that value is a colour.
        c.getTheme().resolveAttribute(attr, v, true);
        return v.data;
    }

    /** Binds WeChat to the test account in the API replacement's Store (its bind call needs a WeChat sign-in it can't verify). */
    private static void bindWeChatOnServer() throws ReflectiveOperationException {
        // Store is reached through its private static get() and its accounts field.
        Class<?> store = Class.forName("stubs.server.api.Store");
        java.lang.reflect.Method get = store.getDeclaredMethod("get");
        java.lang.reflect.Field accounts = store.getDeclaredField("accounts");
        get.setAccessible(true);
        accounts.setAccessible(true);
        com.google.gson.JsonObject all = (com.google.gson.JsonObject) accounts.get(get.invoke(null));
        // Sets WX to true in the first customer's thirdParty object.
        all.getAsJsonArray("customers").get(0).getAsJsonObject().getAsJsonObject("thirdParty").addProperty("WX", true);
    }

    private Activity openSettings(Activity main) {
        ViewGroup tabs = main.findViewById(R.id.main_bottom_tabs_id);
        // The last bottom tab holds the settings entry. The entry is waited for before it is
        // clicked, and the settings page is recognised by its security row.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        host.runUntil(3000, a -> SignIn.shown(a, R.id.layout_setting));
        main.findViewById(R.id.layout_setting).performClick();
        return host.runUntil(5000, a -> a.findViewById(R.id.set_security_layout_id) != null);
    }

    /** Opens a settings row's page and lets it settle (the page reads its values from the server). */
    private Activity openSettingsPage(Activity main, int rowId, int viewId) {
        // openSettings already waits for the settings page; the row's page is then recognised by
        // the given view id.
        openSettings(main).findViewById(rowId).performClick();
        Activity page = host.runUntil(5000, a -> a.findViewById(viewId) != null);
        // A fixed second so the page has read its values from the server before the test uses
        // them.
        host.runUntil(1000, a -> false);
        return page;
    }

    private Activity openSecurity(Activity main) {
        openSettings(main).findViewById(R.id.set_security_layout_id).performClick();
        // The security page is recognised by being a BaseContainerActivity holding the device row.
        return host.runUntil(5000, a -> a instanceof BaseContainerActivity && a.findViewById(R.id.set_device_layout_id) != null);
    }

    /**
     * Turns price flicker on, turns it off through the API as another device of the account would,
     * and checks that the reopened page shows the server's value.
     */
    @Test
    public void priceFlickerTurnedOffElsewhereStaysOffWhenThePageReopens() {
        Activity main = SignIn.signIn(host);
        Activity quote = openSettingsPage(main, R.id.set_quote_layout_id, R.id.qs_flicker_cb_id);
        quote.findViewById(R.id.qs_flicker_cb_id).performClick();
        host.runUntil(5000, a -> "true".equals(ServerState.setting("QUOTATION", "priceTwinkle")));
        assertEquals("true", ServerState.setting("QUOTATION", "priceTwinkle"));
        quote.finish();

        // another device of the account turns price flicker off
        com.google.gson.JsonObject item = new com.google.gson.JsonObject();
        // The item sent carries both QUOTATION keys: upDownColor and priceTwinkle.
        item.addProperty("upDownColor", "red");
        item.addProperty("priceTwinkle", false);
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("code", "QUOTATION");
        body.add("item", item);
        ServerState.asUser("uc/customer/setting/update", body);

        // quote was finished, so the settings page becomes the top activity again.
        Activity set = host.runUntil(3000, a -> a != quote && a.findViewById(R.id.set_quote_layout_id) != null);
        set.findViewById(R.id.set_quote_layout_id).performClick();
        Activity again = host.runUntil(5000, a -> a != quote && a.findViewById(R.id.qs_flicker_cb_id) != null);
        // Must be a new instance, so the box state comes from a fresh load, not the page that set
        // it.
        assertNotSame(quote, again);
        // Three seconds for the new page to read the setting from the server before its box is
        // checked.
        host.runUntil(3000, a -> false);
        assertEquals("false", ServerState.setting("QUOTATION", "priceTwinkle"));
        assertFalse(((CheckBox) again.findViewById(R.id.qs_flicker_cb_id)).isChecked());
    }

    /** Dark theme chosen, then a new start whose settings list from the server holds no general setting: the app stays dark. */
    @Test
    public void darkThemeStaysWhenTheServersSettingsHoldNoGeneralSetting() throws Exception {
        // Picks dark, waits for the rebuilt general page and for "dark" on the server, then drops
        // every account's APP setting from the Store.
        Activity general = openSettingsPage(SignIn.signIn(host), R.id.set_general_layout_id, R.id.gs_deep_cb_id);
        general.findViewById(R.id.gs_deep_cb_id).performClick();
        host.runUntil(8000, a -> a != general && a.findViewById(R.id.gs_deep_cb_id) != null);
        host.runUntil(5000, a -> "dark".equals(ServerState.setting("APP", "theme")));
        // the server's settings list of the account now carries no general (APP) setting
        for (Object s : ((java.util.Map<?, ?>) ServerState.store("customerSettings")).values()) ((com.google.gson.JsonObject) s).remove("APP");

        // endProcess closes every activity and cancels the app's pending HTTP requests. AppManager
        // is marked inactive again, and launch starts the launcher activity as a cold start does.
        host.endProcess();
        com.dz.app.manager.AppManager.INSTANCE.setActive(false);
        host.launch();
        Activity main = host.runUntilOn(com.dz.app.MainActivity.class, 20000); // signed in: straight to the main screen
        // The main screen's text colour must match AppTheme_Black, even though the server sent no
        // theme.
        assertEquals(themeColor(new android.view.ContextThemeWrapper(main, R.style.AppTheme_Black), android.R.attr.textColorPrimary),
                themeColor(main, android.R.attr.textColorPrimary));
    }
}
