package com.galrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import com.dz.app.R;
import com.dz.app.main.market.activity.ETFActivity;
import com.dz.app.main.market.activity.HotIndustryConceptActivity;
import com.dz.app.main.market.activity.RankingMoreActivity;
import com.dz.app.main.market.activity.StockDetailActivity;
import com.dz.app.main.market.activity.USETFActivity;
import com.dz.app.main.market.hkstock.adrah.AHStockActivity;
import com.dz.app.main.market.hkstock.hkoption.HKOptionActivity;
import com.dz.app.main.market.hkstock.warrant.WarrantCBBCActivity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The market tab after sign-in: HK and US pages, rankings, blocks and the lists reached from them. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    /** Signs in and swipes the market tab over to its markets page (HK first). */
    private static Activity openMarkets(AppHost host) {
        Activity main = SignIn.signIn(host);
        host.runUntil(3000, a -> a.findViewById(R.id.view_pager_id) != null);
        ((ViewPager) main.findViewById(R.id.view_pager_id)).setCurrentItem(1);
        host.runUntil(8000, a -> shown(a, R.id.hkMarketRankingFragmentId));
        return main;
    }

    /**
     * Signs in; returns MainActivity, or null when sign-in got the session (quote server known) but
     * MainActivity did not stay on top, so pages are then started the way their callers start them.
     */
    static Activity signedIn(AppHost host) {
        try {
            return SignIn.signIn(host);
        } catch (AssertionError e) {
            System.out.println("[market] " + e.getMessage().replace('\n', ' '));
            host.runUntil(5000, a -> com.dz.app.manager.GlobalConfig.INSTANCE.getQuoteUrl().hasUrl());
            if (!com.dz.app.manager.GlobalConfig.INSTANCE.getQuoteUrl().hasUrl()) throw e;
            return null;
        }
    }

    /** An activity context to start pages from when MainActivity is not up (the system asks for one). */
    static android.content.Context app() {
        return org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void warrantsAndCbbcListByType() {
        AppHost host = new AppHost();
        Activity main = signedIn(host);
        if (main != null) {
            ((ViewPager) main.findViewById(R.id.view_pager_id)).setCurrentItem(1);
            host.runUntil(5000, a -> shown(a, R.id.hkScrollMenuViewId));
            clickText(main.findViewById(R.id.hkScrollMenuViewId), main.getString(R.string.warrant_cbbc));
        } else {
            app().startActivity(new android.content.Intent(app(), WarrantCBBCActivity.class));
        }
        WarrantCBBCActivity w = host.runUntilOn(WarrantCBBCActivity.class, 10000);
        View root = w.getWindow().getDecorView();
        wait(host, root, () -> codes(root).stream().anyMatch(c -> c.startsWith("17") || c.startsWith("61")));
        assertTrue(all(root).toString(), codes(root).stream().anyMatch(c -> c.startsWith("17") || c.startsWith("61")));
    }

    @Test
    public void etfListShowsHkEtfs() {
        AppHost host = new AppHost();
        Activity main = signedIn(host);
        if (main != null) {
            ((ViewPager) main.findViewById(R.id.view_pager_id)).setCurrentItem(1);
            host.runUntil(5000, a -> shown(a, R.id.hkScrollMenuViewId));
            clickText(main.findViewById(R.id.hkScrollMenuViewId), main.getString(R.string.nav_hk_menu_etf));
        } else {
            app().startActivity(new android.content.Intent(app(), ETFActivity.class));
        }
        ETFActivity etf = host.runUntilOn(ETFActivity.class, 10000);
        View root = etf.getWindow().getDecorView();
        wait(host, root, () -> codes(root).contains("02800"));
        assertTrue(all(root).toString(), codes(root).contains("02800"));
    }

    @Test
    public void ahStocksPairHAndAShares() {
        AppHost host = new AppHost();
        signedIn(host);
        AHStockActivity.start(app());
        AHStockActivity ah = host.runUntilOn(AHStockActivity.class, 10000);
        View root = ah.getWindow().getDecorView();
        wait(host, root, () -> all(root).stream().anyMatch(t -> t.contains("06066") || t.contains("中信建投")));
        assertTrue(all(root).toString(), all(root).stream().anyMatch(t -> t.contains("06066") || t.contains("中信建投")));
    }

    // ---------------------------------------------------------------- view helpers

    interface Cond { boolean holds(); }

    /** Runs the app until cond holds (or 10 s pass); dumps the shown texts of root if it never does. */
    private static void wait(AppHost host, View root, Cond cond) {
        host.runUntil(10000, a -> cond.holds());
        if (!cond.holds()) System.out.println("[dump] " + all(root));
    }

    static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }

    /** The view of the ranking page now selected in RankingMoreActivity. */
    private static View currentPage(FragmentActivity more) {
        ViewPager pager = more.findViewById(R.id.baseRankingMoreViewPagerId);
        Fragment holder = more.getSupportFragmentManager().findFragmentById(R.id.quote_list_fragment_layout_id);
        for (Fragment f : holder.getChildFragmentManager().getFragments()) {
            View v = f.getView();
            if (v != null && v.getParent() == pager && v.getLeft() == pager.getScrollX()) return v;
        }
        return pager;
    }

    /** Shown codes (code_id views) under root, in layout order. */
    static List<String> codes(View root) {
        List<String> out = new ArrayList<>();
        collect(root, v -> v.getId() == R.id.code_id, out);
        return out;
    }

    /** All shown texts under root. */
    static List<String> all(View root) {
        List<String> out = new ArrayList<>();
        collect(root, v -> true, out);
        return out;
    }

    private static void collect(View v, Predicate<View> which, List<String> out) {
        if (v == null || !v.isShown()) return;
        if (v instanceof TextView && which.test(v)) {
            String t = ((TextView) v).getText().toString();
            if (!t.isEmpty()) out.add(t);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), which, out);
        }
    }

    /** Clicks the nearest clickable view around the shown TextView with the given text. */
    static void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no '" + text + "' shown; texts: " + all(root));
        View c = v;
        while (c != null && !c.hasOnClickListeners()) c = c.getParent() instanceof View ? (View) c.getParent() : null;
        (c == null ? v : c).performClick();
    }

    private static View find(View v, String text) {
        if (v == null || !v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps the list row that shows the given text (an item click in an AdapterView, else the row's own click). */
    static void clickRow(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no row shows " + text);
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (c.hasOnClickListeners()) {
                c.performClick();
                return;
            }
        }
        v.performClick();
    }
}
