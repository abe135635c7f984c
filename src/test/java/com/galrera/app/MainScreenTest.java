/*
 * Signs in through SignIn, then clicks each of the five bottom tabs of the main activity. After
 * each click, exactly one tagged fragment must be visible, and each web tab's first WebView must
 * last have loaded a URL under the local H5 base. The user tab is instead awaited until its name
 * view reads Alice. Back on tab 0, the header must show its two labels and a search icon, and
 * tapping 行情 must move the ViewPager to page 1. A second test revokes the test account's token on
 * the server and waits for DialogActivity to come on top.
 */
package com.galrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.dz.app.R;
import com.dz.app.main.user.activity.DialogActivity;
import com.velvono.widget.NavigationMenu;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.Tokens;

/** The main screen after login: its five tabs, the H5 pages they load from the config, MainService's timers. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The same host and port that ServerState posts to; each web tab's loaded URL must start with
     * this base plus its page path.
     */
    private static final String H5 = "http://127.0.0.1:18080/h5";
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void tabsSwitchAndLoadTheirPagesFromTheConfig() {
        Activity main = SignIn.signIn(host);
        NavigationMenu tabs = main.findViewById(R.id.main_bottom_tabs_id);
        // One child per tag that assertShownAlone checks; tab 0, the optional tab, is the one
        // shown right after sign-in.
        assertEquals(5, tabs.getChildCount());
        assertShownAlone(main, "optional");

        tabs.click(1);
        // The predicate never holds, so the wait always lasts the full second, giving the fragment
        // switch and the page load time before the checks.
        host.runUntil(1000, a -> false);
        assertShownAlone(main, "fund");
        // The loaded URL doubles as the failure message, so a mismatch prints what was actually
        // loaded; loadedUrl returns "" for null, so startsWith cannot throw.
        assertTrue(loadedUrl(main, "fund"), loadedUrl(main, "fund").startsWith(H5 + "/fund"));

        tabs.click(2);
        host.runUntil(1000, a -> false);
        assertShownAlone(main, "trade");
        assertTrue(loadedUrl(main, "trade"), loadedUrl(main, "trade").startsWith(H5 + "/trade.html#/trade/index"));

        tabs.click(3);
        host.runUntil(1000, a -> false);
        assertShownAlone(main, "info");
        assertTrue(loadedUrl(main, "info"), loadedUrl(main, "info").startsWith(H5 + "/information-home.html"));

        tabs.click(4);
        // Unlike the other tabs, this wait ends as soon as the name view reads Alice, with at most
        // 5 s allowed.
        host.runUntil(5000, a -> "Alice".contentEquals(((TextView) a.findViewById(R.id.user_name_tv_id)).getText()));
        assertShownAlone(main, "user");
        assertEquals("Alice", ((TextView) main.findViewById(R.id.user_name_tv_id)).getText().toString());

        tabs.click(0);
        host.runUntil(500, a -> false);
        assertShownAlone(main, "optional");
        // the market tab's header: its two pages by name, 行情 reached by a tap, search with its icon
        android.view.View header = main.findViewById(R.id.market_title_layout_id);
        // An always-true filter collects every text under the header in order, so any extra or
        // reordered label fails the list comparison.
        assertEquals(java.util.Arrays.asList("自选", "行情"), SignIn.texts(header, v -> true));
        assertNotNull("search has no icon", ((android.widget.ImageView) main.findViewById(R.id.market_search_iv_id)).getDrawable());
        SignIn.find(header, "行情").performClick();
        // Ends once the ranking fragment's view is shown, at most 8 s.
        host.runUntil(8000, a -> SignIn.shown(a, R.id.hkMarketRankingFragmentId));
        assertEquals("行情 opens the quote page", 1, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.view_pager_id)).getCurrentItem());
    }

    /** MainService's token check (every 5 s) finds the token the server ended and shows the kick-off dialog. */
    @Test
    public void serviceTimerNoticesAnEndedToken() {
        SignIn.signIn(host);
        // The token is ended only on the server; the app can notice it only through the service's
        // periodic check, so the 15 s wait spans several 5 s rounds.
        Tokens.revokeAccount("10001");
        host.runUntilOn(DialogActivity.class, 15000);
    }

    /**
     * All five tags are checked: the wanted one must be added and visible, and each other one may
     * be absent or hidden but not visible, so two tabs showing at once fails.
     */
    private static void assertShownAlone(Activity main, String tag) {
        for (String t : new String[] {"optional", "fund", "trade", "info", "user"}) {
            Fragment f = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(t);
            if (t.equals(tag)) {
                assertNotNull(t + " tab not added", f);
                assertTrue(t + " tab not shown", f.isVisible());
            } else {
                assertFalse(t + " tab shown together with " + tag, f != null && f.isVisible());
            }
        }
    }

    /**
     * Reads the last URL from the Robolectric shadow of the first WebView under the tab's view;
     * requireView needs the fragment to have a view by now.
     */
    private static String loadedUrl(Activity main, String tag) {
        Fragment f = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(tag);
        java.util.List<WebView> web = SignIn.byType(f.requireView(), WebView.class);
        assertFalse(tag + " tab has no web view", web.isEmpty());
        String url = shadowOf(web.get(0)).getLastLoadedUrl();
        return url == null ? "" : url;
    }
}
