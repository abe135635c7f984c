package com.galrera.app;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.dz.app.MainActivity;
import com.dz.app.R;
import com.dz.app.main.login.BaseLoginActivity;
import com.velvono.widget.NavigationMenu;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** Signs in the way a user does: launcher, privacy prompt, password login, up to the main screen. */
public final class SignIn {
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "abc12345";
    public static final String TRADE_ACCOUNT = "T1001";
    public static final String TRADE_PASSWORD = "135790";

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
        // Waits up to 20 s for MainActivity. The top it returns may be another page or null, so it
        // is checked here, and a failure reports the form's error texts and the latest toast.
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
        // The privacy prompt comes first. The login page is awaited only after its confirm button
        // is clicked.
        host.runUntilDialog(R.id.privacy_confirm, 15000).findViewById(R.id.privacy_confirm).performClick();
        Activity login = host.runUntilOn(BaseLoginActivity.class, 20000);
        // The wait can end without the form showing, so the check below fails here instead of at a
        // later findViewById.
        host.runUntil(10000, a -> shown(a, R.id.login_submit_btn_id));
        if (!shown(login, R.id.login_submit_btn_id)) throw new AssertionError("login form not shown");
        return login;
    }

    /** Switches the form to password login (from code login) if needed. */
    public static void toPasswordMode(AppHost host, Activity login) {
        if (!shown(login, R.id.login_pwd_layout_id)) {
            // Without the pause, a click within 500 ms of the last one would be ignored.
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
        // performClick toggles the box, so it is clicked only when unticked. Clicking a ticked box
        // would untick it.
        if (!protocol.isChecked()) protocol.performClick();
        pause(host);
        login.findViewById(R.id.login_submit_btn_id).performClick();
    }

    /** Trade login with T1001 (no 2FA) from the trade tab's menu, back on the main screen. */
    public static void tradeLogin(AppHost host, Activity main) {
        tradeLogin(host, main, TRADE_ACCOUNT, TRADE_PASSWORD);
        // Compared by identity: the same MainActivity instance must come back on top, not a new
        // one.
        if (host.runUntil(10000, a -> a == main) != main) throw new AssertionError("trade login did not return to the main screen");
    }

    /** Trade tab, its menu's "switch trade account", the trade login form filled and sent; returns the trade login page. */
    public static Activity tradeLogin(AppHost host, Activity main, String account, String password) {
        // Entry 2 is "switch trade account", as the menu's comment orders them.
        tradeMenu(host, main, 2);
        Activity login = host.runUntilOn(BaseLoginActivity.class, 10000);
        host.runUntil(5000, a -> shown(a, R.id.trade_login_account_et_id));
        submitTradeLogin(host, login, account, password);
        return login;
    }

    public static void submitTradeLogin(AppHost host, Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.trade_login_account_et_id)).setText(account);
        ((EditText) login.findViewById(R.id.trade_login_pwd_et_id)).setText(password);
        pause(host);
        login.findViewById(R.id.trade_login_submit_btn_id).performClick();
    }

    /** The trade tab's menu (0 settings, 1 trade password, 2 switch trade account): picks an entry. */
    public static void tradeMenu(AppHost host, Activity main, int entry) {
        ((NavigationMenu) main.findViewById(R.id.main_bottom_tabs_id)).click(2);
        // Gives the trade tab 500 ms to add its "trade" fragment. The lookup below fails if that
        // fragment has no view yet.
        host.runUntil(500, a -> false);
        ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("trade").requireView().findViewById(R.id.right_text_id).performClick();
        // Taken as the popup the tap above opened. It is null only when no popup has been shown.
        PopupWindow menu = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (menu == null) throw new AssertionError("trade menu not shown");
        ((ViewGroup) menu.getContentView()).getChildAt(entry).performClick();
    }

    /** Lets the form's 500 ms click throttle pass. */
    static void pause(AppHost host) {
        // 600 ms leaves 100 ms beyond the 500 ms throttle.
        host.runUntil(600, a -> false);
    }

    static String text(Activity a, int id) {
        View v = a.findViewById(id);
        // Null for a missing view or one that is not a TextView.
        return v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText().toString() : null;
    }

    /** Where a view stands in its window: {x, y}. */
    static int[] at(View v) {
        int[] p = new int[2];
        v.getLocationInWindow(p);
        return p;
    }

    /** The upper view is shown with a height and ends above the lower one. */
    static boolean above(View upper, View lower) {
        // Uses window coordinates, so the two views need not share a parent. Example: upper at y
        // 100 with height 40 ends at 140, which is above a lower view starting at 140.
        return upper.isShown() && upper.getHeight() > 0 && at(upper)[1] + upper.getHeight() <= at(lower)[1];
    }

    /** Two views stand on one row: their heights overlap in the window. */
    static boolean sameRow(View a, View b) {
        // The overlap is strict. A spanning 0–50 and b starting at 50 only touch, so they are not
        // on one row.
        return at(a)[1] < at(b)[1] + b.getHeight() && at(b)[1] < at(a)[1] + a.getHeight();
    }

    /** The right view starts at or past the left one's end, on its row. */
    static boolean rightOf(View left, View right) {
        return at(right)[0] >= at(left)[0] + left.getWidth() && sameRow(left, right);
    }

    static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }

    /** The shown views under root (itself included) that match, in layout order. */
    static List<View> views(View root, Predicate<View> which) {
        List<View> out = new ArrayList<>();
        walk(root, which, out);
        return out;
    }

    private static void walk(View v, Predicate<View> which, List<View> out) {
        // A hidden view ends the walk of its subtree, so nothing under it is matched.
        if (v == null || !v.isShown()) return;
        if (which.test(v)) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), which, out);
    }

    /** The first shown TextView under root whose text is exactly this, or null. */
    static View find(View root, String text) {
        // contentEquals compares characters, so styled text matches its plain string.
        List<View> found = views(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        return found.isEmpty() ? null : found.get(0);
    }

    static List<View> byId(View root, int id) {
        return views(root, v -> v.getId() == id);
    }

    /**
     * Every element passed type::isInstance, so the list holds only T.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> List<T> byType(View root, Class<T> type) {
        return (List<T>) (List<?>) views(root, type::isInstance);
    }

    /**
     * Drags the list's data row {@code from} by its handle view onto data row {@code to}: touch events (down on
     * the handle, moves, up) go through the activity's window, the looper running between them.
     */
    static void drag(AppHost host, Activity a, int listId, int from, int handleId, int to) {
        ListView list = a.findViewById(listId);
        // Offset from a data row to a child index is the header count minus the first visible
        // position. Example: one header and no scrolling make data row 2 child 3. Rows outside the
        // visible children have no child.
        int first = list.getHeaderViewsCount() - list.getFirstVisiblePosition();
        View handle = list.getChildAt(first + from).findViewById(handleId), target = list.getChildAt(first + to);
        if (handle == null) throw new AssertionError("no drag handle");
        int[] h = new int[2], t = new int[2];
        handle.getLocationInWindow(h);
        target.getLocationInWindow(t);
        // The drag keeps the handle's centre x and moves from the handle's centre height to the
        // target row's centre height.
        float x = h[0] + handle.getWidth() / 2f, y0 = h[1] + handle.getHeight() / 2f, y1 = t[1] + target.getHeight() / 2f;
        // All events of the gesture share one down time.
        long down = SystemClock.uptimeMillis();
        touch(a, down, MotionEvent.ACTION_DOWN, x, y0);
        // Four moves, each a quarter of the way. Example: y0 100 and y1 300 give 150, 200, 250 and
        // 300, with 40 ms of looper time after each.
        for (int i = 1; i <= 4; i++) {
            touch(a, down, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 4);
            host.runUntil(40, b -> false);
        }
        touch(a, down, MotionEvent.ACTION_UP, x, y1);
        host.runUntil(100, b -> false);
    }

    private static void touch(Activity a, long down, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        a.dispatchTouchEvent(e);
        // The event is recycled after dispatch and must not be kept.
        e.recycle();
    }

    /** Shown non-empty texts of the TextViews under root that match, in layout order. */
    static List<String> texts(View root, Predicate<View> which) {
        // Empty texts are dropped after the filter, so the list can be shorter than the matched
        // views.
        return byType(root, TextView.class).stream().filter(which).map(t -> t.getText().toString())
                .filter(t -> !t.isEmpty()).collect(Collectors.toList());
    }

    /** Whether a shown TextView under root contains the text. */
    static boolean showsText(View root, String text) {
        // Substring match, unlike find's exact one.
        return !views(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)).isEmpty();
    }
}
