package com.galrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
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
import java.util.List;
import java.util.function.Predicate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The market tab after sign-in: HK and US pages, rankings, blocks and the lists reached from them. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    @Rule
    public final AppHost host = new AppHost();

    /** Signs in and swipes the market tab over to its markets page (HK first). */
    private static Activity openMarkets(AppHost host) {
        return markets(host, SignIn.signIn(host));
    }

    private static Activity markets(AppHost host, Activity main) {
        host.runUntil(3000, a -> a.findViewById(R.id.view_pager_id) != null);
        ((ViewPager) main.findViewById(R.id.view_pager_id)).setCurrentItem(1);
        host.runUntil(8000, a -> shown(a, R.id.hkMarketRankingFragmentId));
        return main;
    }

    @Test
    public void hkPageShowsIndexCardsRankingsAndBlocks() {
        Activity main = openMarkets(host);
        View root = main.getWindow().getDecorView();
        View ranking = main.findViewById(R.id.hkMarketRankingFragmentId);
        wait(host, root, () -> all(root).contains("Hang Seng Index") && !codes(page(ranking)).isEmpty()
                && !all(main.findViewById(R.id.hkIndustryFragmentId)).contains("--"));
        assertTrue(all(root).toString(), all(root).contains("Hang Seng Index"));
        assertTrue(all(root).stream().anyMatch(t -> t.matches("涨 \\d+")));
        assertTrue(all(main.findViewById(R.id.hkIPOViewId)).contains(main.getString(R.string.ipo_no_subscription_listing)));
        assertTrue(all(main.findViewById(R.id.hkIndustryFragmentId)).toString(), all(main.findViewById(R.id.hkIndustryFragmentId)).contains("互联网"));
        List<String> gainers = codes(page(ranking));
        assertTrue(gainers.toString(), gainers.contains("00700") || gainers.contains("09988") || gainers.contains("00005"));

        clickText(ranking, "跌幅榜");
        wait(host, ranking, () -> !codes(page(ranking)).isEmpty() && !codes(page(ranking)).get(0).equals(gainers.get(0)));
        List<String> losers = codes(page(ranking));
        assertNotEquals(gainers.toString(), gainers.get(0), losers.isEmpty() ? null : losers.get(0));

        // pull to refresh: the page asks again, the spinner ends on the answers, the data stays
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = main.findViewById(R.id.newHSHKRootSwipeRefreshLayoutId);
        swipe.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) androidx.fragment.app.FragmentManager.findFragment(swipe)).onRefresh();
        wait(host, root, () -> !swipe.isRefreshing());
        assertFalse("spinner still running", swipe.isRefreshing());
        assertTrue(all(root).contains("Hang Seng Index") && !codes(page(ranking)).isEmpty());
    }

    @Test
    public void hkIpoBlockListsTheStocksOpenForSubscription() {
        Activity main = SignIn.signIn(host);
        ((com.velvono.widget.NavigationMenu) main.findViewById(R.id.main_bottom_tabs_id)).click(2);
        host.runUntil(500, a -> false);
        androidx.fragment.app.Fragment trade = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("trade");
        trade.requireView().findViewById(R.id.right_text_id).performClick();
        android.widget.PopupWindow menu = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView()).getChildAt(2).performClick();
        Activity login = host.runUntilOn(com.dz.app.main.login.BaseLoginActivity.class, 10000);
        host.runUntil(5000, a -> SignIn.shown(a, R.id.trade_login_account_et_id));
        ((android.widget.EditText) login.findViewById(R.id.trade_login_account_et_id)).setText("T1001");
        ((android.widget.EditText) login.findViewById(R.id.trade_login_pwd_et_id)).setText("135790");
        SignIn.pause(host);
        login.findViewById(R.id.trade_login_submit_btn_id).performClick();
        host.runUntil(10000, a -> a == main);
        ((com.velvono.widget.NavigationMenu) main.findViewById(R.id.main_bottom_tabs_id)).click(0);
        markets(host, main);
        View ipo = main.findViewById(R.id.hkIPOViewId);
        wait(host, ipo, () -> all(ipo).stream().anyMatch(t -> t.contains("02599")));
        assertTrue(all(ipo).toString(), all(ipo).stream().anyMatch(t -> t.contains("示例科技(02599)")));
    }

    @Test
    public void cnPageShowsConnectListsWhenTheSettingHasIt() throws Exception {
        java.lang.reflect.Field hasHSHK = com.dz.app.manager.AppSetting.class.getDeclaredField("hasHSHK");
        hasHSHK.setAccessible(true);
        Object setting = com.dz.app.manager.AppManager.INSTANCE.getAppSetting();
        hasHSHK.set(setting, true);
        try {
            Activity main = openMarkets(host);
            ((ViewPager) main.findViewById(R.id.quotation_view_pager_id)).setCurrentItem(2);
            View root = main.getWindow().getDecorView();
            wait(host, root, () -> all(root).stream().anyMatch(t -> t.matches("[+-][\\d.]+亿")));
            assertTrue(all(root).toString(), all(root).contains(main.getString(R.string.sh_hk)));
            assertTrue(all(root).stream().anyMatch(t -> t.matches("[+-][\\d.]+亿")));
            View connect = main.findViewById(R.id.newHSHKListFragmentId);
            wait(host, connect, () -> all(connect).contains("腾讯控股"));
            assertTrue(all(connect).toString(), all(connect).contains("腾讯控股"));
        } finally {
            hasHSHK.set(setting, false);
        }
    }

    /** Signs in; returns MainActivity. */
    static Activity signedIn(AppHost host) {
        return SignIn.signIn(host);
    }

    /** A bare activity context to start pages from by their own start methods. */
    static android.content.Context app() {
        return org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void moreRankingsSwitchBetweenGainersAndLosers() {
        Activity main = openMarkets(host);
        View ranking = main.findViewById(R.id.hkMarketRankingFragmentId);
        wait(host, ranking, () -> !codes(ranking).isEmpty());
        clickText(ranking, main.getString(R.string.more));
        RankingMoreActivity more = host.runUntilOn(RankingMoreActivity.class, 10000);

        wait(host, more.getWindow().getDecorView(), () -> codes(currentPage(more)).size() > 3);
        List<String> gainers = codes(currentPage(more));
        assertTrue(gainers.toString(), gainers.size() > 3);

        clickText(more.findViewById(R.id.baseRankingMoreScrollTabViewId), "跌幅榜");
        wait(host, more.getWindow().getDecorView(), () -> !codes(currentPage(more)).isEmpty()
                && !codes(currentPage(more)).get(0).equals(gainers.get(0)));
        List<String> losers = codes(currentPage(more));
        assertNotEquals(gainers.get(0), losers.get(0));
        assertFalse(losers.contains(gainers.get(0)) && losers.indexOf(gainers.get(0)) < losers.size() / 2);

        clickRow(currentPage(more), losers.get(0));
        host.runUntilOn(StockDetailActivity.class, 10000);
    }

    @Test
    public void usPageShowsIndexCardsAndRankings() {
        Activity main = openMarkets(host);
        ((ViewPager) main.findViewById(R.id.quotation_view_pager_id)).setCurrentItem(1);
        View root = main.getWindow().getDecorView();
        wait(host, root, () -> codes(root).contains("AAPL") || codes(root).contains("NVDA"));
        List<String> codes = codes(root);
        assertTrue(codes.toString(), codes.contains("AAPL") || codes.contains("NVDA"));
        View cn = main.findViewById(R.id.usCnConceptStockRankingFragmentId);
        wait(host, root, () -> all(root).contains("标普500ETF") && codes(cn).contains("BABA"));
        assertTrue("US ETF block", all(root).contains("标普500ETF"));
        assertEquals(List.of("BABA"), codes(cn));
    }

    @Test
    public void hotIndustryPageListsBlocks() {
        Activity main = openMarkets(host);
        View industry = main.findViewById(R.id.hkIndustryFragmentId);
        wait(host, industry, () -> all(industry).contains(main.getString(R.string.more)));
        clickText(industry, main.getString(R.string.more));
        HotIndustryConceptActivity hot = host.runUntilOn(HotIndustryConceptActivity.class, 10000);
        View root = hot.getWindow().getDecorView();
        wait(host, root, () -> all(root).stream().anyMatch(t -> t.matches("[+-]\\d+\\.\\d+%")));
        assertTrue(all(root).toString(), all(root).stream().anyMatch(t -> t.matches("[+-]\\d+\\.\\d+%")));
    }

    @Test
    public void warrantsAndCbbcListByType() {
        Activity main = openMarkets(host);
        clickText(main.findViewById(R.id.hkScrollMenuViewId), main.getString(R.string.warrant_cbbc));
        WarrantCBBCActivity w = host.runUntilOn(WarrantCBBCActivity.class, 10000);
        View root = w.getWindow().getDecorView();
        wait(host, root, () -> codes(root).stream().anyMatch(c -> c.startsWith("17") || c.startsWith("61")));
        assertTrue(all(root).toString(), codes(root).stream().anyMatch(c -> c.startsWith("17") || c.startsWith("61")));

        // filter drawer (its first list title opens it; Robolectric draws no slide): a strike price of 390-410 leaves 17001 and 61002
        assertTrue(codes(root).toString(), codes(root).contains("17002") || codes(root).contains("61001"));
        clickText(root, "名称代码");
        ViewGroup strike = w.findViewById(R.id.warrantParamsStrikeId);
        ((android.widget.EditText) strike.getChildAt(0)).setText("390");
        ((android.widget.EditText) strike.getChildAt(2)).setText("410");
        w.findViewById(R.id.warrantParamsSureId).performClick();
        wait(host, root, () -> !codes(root).contains("17002") && !codes(root).contains("61001") && (codes(root).contains("17001") || codes(root).contains("61002")));
        List<String> filtered = codes(root).stream().filter(c -> c.startsWith("17") || c.startsWith("61")).collect(java.util.stream.Collectors.toList());
        assertTrue(filtered.toString(), !filtered.isEmpty() && filtered.stream().allMatch(c -> c.equals("17001") || c.equals("61002")));

        w.findViewById(R.id.warrantSearchInputBarId).performClick();
        com.dz.app.main.search.WarrantSearchActivity search = host.runUntilOn(com.dz.app.main.search.WarrantSearchActivity.class, 10000);
        ((android.widget.EditText) search.findViewById(R.id.et)).setText("00700");
        View results = search.findViewById(R.id.resultSearchRecyclerViewId);
        wait(host, search.getWindow().getDecorView(), () -> results.isShown() && codes(results).contains("00700"));
        assertTrue(all(search.getWindow().getDecorView()).toString(), codes(results).contains("00700"));
    }

    @Test
    public void etfListShowsHkEtfs() {
        Activity main = openMarkets(host);
        clickText(main.findViewById(R.id.hkScrollMenuViewId), main.getString(R.string.nav_hk_menu_etf));
        ETFActivity etf = host.runUntilOn(ETFActivity.class, 10000);
        View root = etf.getWindow().getDecorView();
        wait(host, root, () -> codes(root).contains("02800"));
        assertTrue(all(root).toString(), codes(root).contains("02800"));

        // asset scale (in millions) from 20000 to 30000: 02828 and 03033 stay, 02800 (126000) goes
        ViewGroup range = etf.findViewById(R.id.etfParamsAssetScaleId);
        ((android.widget.EditText) range.getChildAt(0)).setText("20000");
        ((android.widget.EditText) range.getChildAt(2)).setText("30000");
        etf.findViewById(R.id.etfParamsSureId).performClick();
        wait(host, root, () -> !codes(root).contains("02800") && codes(root).contains("02828"));
        assertEquals(all(root).toString(), List.of("02828", "03033"), codes(root).stream().sorted().collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void usEtfListShowsUsEtfs() {
        USETFActivity.Companion.start(signedIn(host));
        USETFActivity etf = host.runUntilOn(USETFActivity.class, 10000);
        View root = etf.getWindow().getDecorView();
        wait(host, root, () -> codes(root).contains("SPY") || codes(root).contains("QQQ"));
        assertTrue(all(root).toString(), codes(root).contains("SPY") || codes(root).contains("QQQ"));
    }

    @Test
    public void ahStocksPairHAndAShares() {
        AHStockActivity.start(signedIn(host));
        AHStockActivity ah = host.runUntilOn(AHStockActivity.class, 10000);
        View root = ah.getWindow().getDecorView();
        wait(host, root, () -> all(root).stream().anyMatch(t -> t.contains("06066") || t.contains("中信建投")));
        assertTrue(all(root).toString(), all(root).stream().anyMatch(t -> t.contains("06066") || t.contains("中信建投")));
    }

    @Test
    public void hkOptionsShowTheChainOfAnUnderlying() {
        HKOptionActivity.start(signedIn(host));
        HKOptionActivity opt = host.runUntilOn(HKOptionActivity.class, 10000);
        View root = opt.getWindow().getDecorView();
        wait(host, root, () -> all(root).stream().anyMatch(t -> t.matches("20\\d{6}")) && !all(root).contains("0张"));
        assertTrue(all(root).toString(), all(root).stream().anyMatch(t -> t.matches("20\\d{6}")));
        assertTrue(all(root).toString(), all(root).stream().anyMatch(t -> t.matches("[1-9]\\d*张")));

        opt.findViewById(R.id.optionSearchInputBarId).performClick();
        com.dz.app.main.search.OptionSearchActivity search = host.runUntilOn(com.dz.app.main.search.OptionSearchActivity.class, 10000);
        ((android.widget.EditText) search.findViewById(R.id.et)).setText("00700");
        View results = search.findViewById(R.id.resultSearchRecyclerViewId);
        wait(host, search.getWindow().getDecorView(), () -> results.isShown() && codes(results).contains("00700"));
        clickRow(results, "00700");
        host.runUntil(3000, a -> search.isFinishing());
        // the system hands the chosen underlying back to the option page
        org.robolectric.shadows.ShadowActivity chosen = org.robolectric.Shadows.shadowOf(search);
        org.robolectric.Shadows.shadowOf(opt).receiveResult(search.getIntent(), chosen.getResultCode(), chosen.getResultIntent());
        wait(host, root, () -> all(root).contains("00700"));
        assertTrue(all(root).toString(), all(root).contains("00700"));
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
        return page(more.findViewById(R.id.baseRankingMoreViewPagerId));
    }

    /** The page of the current item of the first ViewPager under root (root itself when it holds none). */
    static View page(View root) {
        ViewPager pager = pager(root);
        if (pager == null) return root;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            if (v.getLeft() == pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin())) return v;
        }
        return pager;
    }

    private static ViewPager pager(View v) {
        if (v instanceof ViewPager) return (ViewPager) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ViewPager p = pager(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    /** Shown codes (code_id views) under root, in layout order. */
    static List<String> codes(View root) {
        List<String> out = new ArrayList<>();
        collect(root, v -> v.getId() == R.id.code_id || v.getId() == R.id.stock_code_id, out);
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
