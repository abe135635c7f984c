/*
 * Checks the market tab after sign-in: the HK, US and China pages, the rankings and blocks on
 * them, and the list pages their menus and "more" links open, against the stub quote server. Each
 * test signs in through SignIn, swipes the main pager to the markets page with markets(), waits
 * through wait() until server data shows, then asserts both content and layout geometry. The
 * helpers at the bottom collect the shown texts of a view tree (all, codes, percents, warrants),
 * find the current page of a ViewPager, click by text or row, fake touches and render canvas-drawn
 * tables to read their text. Expected codes and values come from the quote stub, read directly
 * through stubs.server.Servers where prices move during the test.
 */
package com.galrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.dz.app.R;
import com.dz.app.main.market.activity.ETFActivity;
import com.dz.app.main.market.activity.HotIndustryConceptActivity;
import com.dz.app.main.market.activity.RankingMoreActivity;
import com.dz.app.main.market.activity.StockDetailActivity;
import com.dz.app.main.market.activity.USETFActivity;
import com.dz.app.main.market.hkstock.adrah.AHStockActivity;
import com.dz.app.main.market.hkstock.hkoption.HKOptionActivity;
import com.dz.app.main.market.hkstock.hkoption.LandscapeOptionActivity;
import com.dz.app.main.market.hkstock.warrant.WarrantCBBCActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The market tab after sign-in: HK and US pages, rankings, blocks and the lists reached from them. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    /**
     * Instance field, so JUnit gives each test its own host and app state.
     */
    @Rule
    public final AppHost host = new AppHost();

    /** Signs in and swipes the market tab over to its markets page (HK first). */
    private Activity openMarkets() {
        // Signing in is needed first because the market tab only exists on the main screen.
        return markets(SignIn.signIn(host));
    }

    private Activity markets(Activity main) {
        // The ViewPager is found through the activity, so the wait checks for it on the top
        // activity before the swipe.
        host.runUntil(3000, a -> a.findViewById(R.id.view_pager_id) != null);
        ((ViewPager) main.findViewById(R.id.view_pager_id)).setCurrentItem(1);
        // The HK ranking block being shown marks the markets page as built.
        host.runUntil(8000, a -> SignIn.shown(a, R.id.hkMarketRankingFragmentId));
        return main;
    }

    /** The HK page's ranking block, its "more" tapped: the full rankings page. */
    private RankingMoreActivity moreRankings() {
        Activity main = openMarkets();
        View ranking = main.findViewById(R.id.hkMarketRankingFragmentId);
        // "More" is tapped only after the block shows codes, since the tap before data loads is
        // not relied on.
        wait(ranking, () -> !codes(ranking).isEmpty());
        clickText(ranking, main.getString(R.string.more));
        return host.runUntilOn(RankingMoreActivity.class, 10000);
    }

    @Test
    public void hkPageShowsIndexCardsRankingsAndBlocks() {
        Activity main = openMarkets();
        View root = main.getWindow().getDecorView();
        View ranking = main.findViewById(R.id.hkMarketRankingFragmentId);
        View industry = main.findViewById(R.id.hkIndustryFragmentId);
        // Waits for the index card's name, six codes from the server's main board on the current
        // ranking page, and no "--" placeholder in the industry block, together, so later
        // assertions read a fully loaded page.
        wait(root, () -> all(root).contains("Hang Seng Index") && mainBoard(codes(page(ranking))) == 6 && !all(industry).contains("--"));
        assertTrue(all(root).toString(), all(root).contains("Hang Seng Index"));
        // The rise count is shown as 涨, a space and a number, e.g. "涨 12".
        assertTrue(all(root).stream().anyMatch(t -> t.matches("涨 \\d+")));
        assertTrue(all(main.findViewById(R.id.hkIPOViewId)).contains(main.getString(R.string.ipo_no_subscription_listing)));
        // each IPO figure has its word (a tappable title) under it
        for (int id : new int[]{R.id.ipoCanBuyTitleId, R.id.ipoBgTradeTitleId, R.id.ipoPublishWinBallotTitleId, R.id.ipoOnMarketTitleId})
            assertTrue(main.getResources().getResourceEntryName(id), !SignIn.text(main, id).isEmpty() && SignIn.shown(main, id));
        // the menu labels have room for their characters (窝轮牛熊, not 窝)
        for (TextView label : SignIn.byType(main.findViewById(R.id.hkScrollMenuViewId), TextView.class))
            assertTrue(label.getText() + " in " + label.getWidth() + "px", label.length() * label.getTextSize() <= label.getWidth());
        // 平 N stands on one line between 涨 and 跌, inside its own box
        TextView even = main.findViewById(R.id.proportion_title_even_id);
        // The padding of the 平 label is set after data arrives, so the test waits for it to be
        // positive.
        wait(root, () -> even.getPaddingLeft() > 0);
        View up = main.findViewById(R.id.proportion_title_up_id), down = main.findViewById(R.id.proportion_title_down_id);
        // The padding must stay inside the cell, the text on one line, starting right of 涨's box
        // and ending left of 跌's, on the same row as 涨.
        assertTrue(even.getText() + " pushed " + even.getPaddingLeft() + "px into a " + even.getWidth() + "px cell", even.getPaddingLeft() < even.getWidth()
                && even.getLineCount() == 1 && even.getLeft() + even.getPaddingLeft() > up.getRight() && even.getRight() <= down.getLeft() && SignIn.sameRow(even, up));
        // the ranking block is headed by its title, its 更多 beside it, and its tabs stand apart
        assertEquals(main.getString(R.string.hot_ranking), ((TextView) ranking.findViewById(R.id.section_title_id)).getText().toString());
        assertTrue(SignIn.sameRow(ranking.findViewById(R.id.section_title_id), ranking.findViewById(R.id.section_subtitle_id)));
        // The gap is in pixels and 8 is in dp: at density 2 the tabs' texts must stand at least 16
        // px apart.
        assertTrue("tab gap", tabGap(ranking.findViewById(R.id.baseRankingScrollTabViewId)) >= 8 * main.getResources().getDisplayMetrics().density);
        // the ranking rows: each stock on one line under the column titles; an index card reads its name first, inside its card
        assertRankingRows(page(ranking));
        // The first index card found in the window is the one checked.
        com.velvono.widget.MarketIndexItem card = SignIn.byType(root, com.velvono.widget.MarketIndexItem.class).get(0);
        View cardName = card.findViewById(R.id.name);
        assertTrue("index name above its price", SignIn.above(cardName, card.findViewById(R.id.mkt_value)));
        // Finding the name through root_layout_id must give the same view, which proves the name
        // sits inside that layout.
        assertTrue("name inside root_layout_id", card.findViewById(R.id.root_layout_id).findViewById(R.id.name) == cardName);
        assertTrue(all(industry).toString(), all(industry).contains("互联网"));
        // the 热门行业 block is headed by its title; each card reads the block's name, then its change
        View blockName = industry.findViewById(R.id.cct_name);
        assertTrue(SignIn.above(industry.findViewById(R.id.section_title_id), blockName) && SignIn.above(blockName, industry.findViewById(R.id.cct_change_pct)));
        // blocks' and their leading stocks' rises are a few percent, not 100 times that
        assertTrue(all(industry).toString(), !percents(industry).isEmpty() && percents(industry).stream().allMatch(p -> Math.abs(p) < 20));
        // which main-board stocks lead depends on how far the quote replay has run; all six must be ones the server holds
        List<String> gainers = codes(page(ranking));
        assertEquals(gainers.toString(), 6, mainBoard(gainers));

        clickText(ranking, "跌幅榜");
        // The switch is seen as done once the page's first code differs from the gainers' first.
        wait(ranking, () -> !codes(page(ranking)).isEmpty() && !codes(page(ranking)).get(0).equals(gainers.get(0)));
        List<String> losers = codes(page(ranking));
        assertNotEquals(gainers.toString(), gainers.get(0), losers.isEmpty() ? null : losers.get(0));

        // pull to refresh: the page asks again, the spinner ends on the answers, the data stays
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = main.findViewById(R.id.newHSHKRootSwipeRefreshLayoutId);
        // The spinner is set running by hand and the fragment owning the layout is called as its
        // refresh listener, as a pull would do.
        swipe.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) androidx.fragment.app.FragmentManager.findFragment(swipe)).onRefresh();
        // The spinner must stop once the answers arrive, and the index and ranking data must still
        // be on screen.
        wait(root, () -> !swipe.isRefreshing());
        assertFalse("spinner still running", swipe.isRefreshing());
        assertTrue(all(root).contains("Hang Seng Index") && !codes(page(ranking)).isEmpty());
    }

    @Test
    public void hkIpoBlockListsTheStocksOpenForSubscription() {
        Activity main = SignIn.signIn(host);
        // The trade login comes first; the bottom menu is then set back to tab 0 before the pager
        // is swiped.
        SignIn.tradeLogin(host, main);
        ((com.velvono.widget.NavigationMenu) main.findViewById(R.id.main_bottom_tabs_id)).click(0);
        markets(main);
        View ipo = main.findViewById(R.id.hkIPOViewId);
        // The test waits for the code, then checks the full "name(code)" text.
        wait(ipo, () -> SignIn.showsText(ipo, "02599"));
        assertTrue(all(ipo).toString(), SignIn.showsText(ipo, "示例科技(02599)"));
    }

    @Test
    public void cnPageShowsConnectListsWhenTheSettingHasIt() throws Exception {
        // hasHSHK is a private field of the live AppSetting singleton, set by reflection because
        // the China Connect lists only show when it is true.
        java.lang.reflect.Field hasHSHK = com.dz.app.manager.AppSetting.class.getDeclaredField("hasHSHK");
        hasHSHK.setAccessible(true);
        Object setting = com.dz.app.manager.AppManager.INSTANCE.getAppSetting();
        hasHSHK.set(setting, true);
        try {
            Activity main = openMarkets();
            ((ViewPager) main.findViewById(R.id.quotation_view_pager_id)).setCurrentItem(2);
            View root = main.getWindow().getDecorView();
            // Net flows show as a signed number with a 万 or 亿 unit, e.g. "+12.3亿".
            wait(root, () -> all(root).stream().anyMatch(t -> t.matches("[+-][\\d.]+[万亿]")));
            assertTrue(all(root).toString(), all(root).contains(main.getString(R.string.sh_hk)));
            assertTrue(all(root).stream().anyMatch(t -> t.matches("[+-][\\d.]+[万亿]")));
            // each Connect row shows the balance of its own quota symbol (in 1e6: 42000 is 420.00亿)
            Object[][] rows = {{R.id.new_hshk_to_hk_layout_id, R.id.hshk_sh_value3_id, 2005, "SHHK04"}, {R.id.new_hshk_to_hk_layout_id, R.id.hshk_sz_value3_id, 2005, "SZHK04"},
                    {R.id.new_hshk_to_hs_layout_id, R.id.hshk_sh_value3_id, 0, "SHHK05"}, {R.id.new_hshk_to_hs_layout_id, R.id.hshk_sz_value3_id, 1000, "SZHK05"}};
            for (Object[] r : rows) {
                TextView v = main.findViewById((int) r[0]).findViewById((int) r[1]);
                wait(root, () -> v.getText().toString().matches("[\\d.]+亿"));
                String shown = v.getText().toString();
                // The server's live value is read at check time, since the quota may change while
                // the test runs.
                double now = stubs.server.Servers.quote().getMarket().get((int) r[2], (String) r[3]).now();
                // The server's value is in units of 1e6, so dividing by 100 gives 亿: 42000 gives
                // 420, and a shown "420.00亿" differs by 0, which passes.
                assertTrue(r[3] + ": " + shown, shown.matches("[\\d.]+亿") && Math.abs(Double.parseDouble(shown.replace("亿", "")) - now / 100) < 1);
            }
            // each figure has its word; a group's total heads its group, above its 沪 row
            View toHk = main.findViewById(R.id.new_hshk_to_hk_layout_id);
            assertTrue(all(toHk).toString(), all(toHk).containsAll(List.of("净流入", "余额", "占比", "合计")));
            // The group's total must start higher on screen than the 沪 title.
            assertTrue(top(toHk.findViewById(R.id.hshk_sum_value_id)) < top(toHk.findViewById(R.id.hshk_sh_title_id)));
            View connect = main.findViewById(R.id.newHSHKListFragmentId);
            wait(connect, () -> all(connect).contains("腾讯控股"));
            assertTrue(all(connect).toString(), all(connect).contains("腾讯控股"));
        } finally {
            // Sets hasHSHK back to false even when an assertion fails, because the singleton
            // outlives this test.
            hasHSHK.set(setting, false);
        }
    }

    @Test
    public void moreRankingsSwitchBetweenGainersAndLosers() {
        RankingMoreActivity more = moreRankings();
        // More than three codes are awaited so the loser check below has a list to compare
        // against.
        wait(more.getWindow().getDecorView(), () -> codes(currentPage(more)).size() > 3);
        List<String> gainers = codes(currentPage(more));
        assertTrue(gainers.toString(), gainers.size() > 3);
        assertTrue("tab gap", tabGap(more.findViewById(R.id.baseRankingMoreScrollTabViewId)) >= 8 * more.getResources().getDisplayMetrics().density);
        // each column title stands beside its sort icon, not under it
        View price = text(currentPage(more), "最新价");
        // The sort icon is looked up in the title's own parent, so it is the icon of that column.
        assertTrue(SignIn.sameRow(price, ((View) price.getParent()).findViewById(R.id.sort_id)));

        clickText(more.findViewById(R.id.baseRankingMoreScrollTabViewId), "跌幅榜");
        wait(more.getWindow().getDecorView(), () -> !codes(currentPage(more)).isEmpty()
                && !codes(currentPage(more)).get(0).equals(gainers.get(0)));
        List<String> losers = codes(currentPage(more));
        assertNotEquals(gainers.get(0), losers.get(0));
        // The first gainer may appear among the losers only in their second half: with 20 losers
        // it must be at index 10 or later.
        assertFalse(losers.contains(gainers.get(0)) && losers.indexOf(gainers.get(0)) < losers.size() / 2);

        // The first loser's row is tapped to open its stock detail.
        clickRow(currentPage(more), losers.get(0));
        host.runUntilOn(StockDetailActivity.class, 10000);
    }

    @Test
    public void moreRankingsLoadTheNextPageAtTheEnd() {
        RankingMoreActivity more = moreRankings();
        View root = more.getWindow().getDecorView();
        wait(root, () -> !rowCodes(currentPage(more)).isEmpty());
        ListView list = SignIn.byType(currentPage(more), ListView.class).get(0);
        List<String> first = rowCodes(list);
        // rowCodes reads the adapter, not the screen, so 40 means the first page of the list holds
        // 40 stocks.
        assertEquals(first.toString(), 40, first.size());

        // the user drags the list up until its end: the next page is asked for and added below
        for (int i = 0; i < 30 && rowCodes(list).size() == 40; i++) dragUp(list);
        wait(root, () -> rowCodes(list).size() > 40);
        List<String> rows = rowCodes(list);
        // Rows from index 40 on are the ones the second request added.
        List<String> second = rows.subList(40, rows.size());
        assertFalse(rows.toString(), second.isEmpty());
        // prices move between the two requests, so a stock may cross the page boundary; the page still brings new ones
        assertTrue(second.toString(), second.stream().anyMatch(c -> !first.contains(c)));
        // codes reads only rows bound on screen, so dragging continues until the last loaded code
        // is actually shown.
        for (int i = 0; i < 30 && !codes(list).contains(rows.get(rows.size() - 1)); i++) dragUp(list);
        assertTrue(codes(list).toString(), codes(list).contains(rows.get(rows.size() - 1)));
    }

    @Test
    public void usPageShowsIndexCardsAndRankings() {
        Activity main = openMarkets();
        ((ViewPager) main.findViewById(R.id.quotation_view_pager_id)).setCurrentItem(1);
        View root = main.getWindow().getDecorView();
        // Either of two US codes is accepted, as the rankings depend on the replayed prices.
        wait(root, () -> codes(root).contains("AAPL") || codes(root).contains("NVDA"));
        List<String> codes = codes(root);
        assertTrue(codes.toString(), codes.contains("AAPL") || codes.contains("NVDA"));
        View cn = main.findViewById(R.id.usCnConceptStockRankingFragmentId);
        wait(root, () -> all(root).contains("标普500ETF") && codes(cn).contains("BABA"));
        assertTrue("US ETF block", all(root).contains("标普500ETF"));
        // The China concept block must hold BABA and nothing else.
        assertEquals(List.of("BABA"), codes(cn));
        View ranking = main.findViewById(R.id.usMarketRankingFragmentId);
        TextView heading = ranking.findViewById(R.id.section_title_id);
        assertEquals(main.getString(R.string.hot_ranking), heading.getText().toString());
        assertTrue("更多 beside the heading", SignIn.sameRow(heading, ranking.findViewById(R.id.section_subtitle_id)));
        // Waits for two names so the row checks below have a first and a second row to compare.
        wait(ranking, () -> SignIn.byId(page(ranking), R.id.stock_name_id).size() > 1);
        assertRankingRows(page(ranking));
        assertTrue("tab gap", tabGap(ranking.findViewById(R.id.baseRankingScrollTabViewId)) >= 8 * main.getResources().getDisplayMetrics().density);
    }

    @Test
    public void hotIndustryPageListsBlocks() {
        Activity main = openMarkets();
        View industry = main.findViewById(R.id.hkIndustryFragmentId);
        // The industry block's "more" is tapped only once it is shown.
        wait(industry, () -> all(industry).contains(main.getString(R.string.more)));
        clickText(industry, main.getString(R.string.more));
        HotIndustryConceptActivity hot = host.runUntilOn(HotIndustryConceptActivity.class, 10000);
        View root = hot.getWindow().getDecorView();
        // A block change reads as a signed number with two or more decimal digits, e.g. "+1.23%".
        wait(root, () -> all(root).stream().anyMatch(t -> t.matches("[+-]\\d+\\.\\d+%")));
        assertTrue(all(root).toString(), all(root).stream().anyMatch(t -> t.matches("[+-]\\d+\\.\\d+%")));
        assertTrue(all(root).toString(), percents(root).stream().allMatch(p -> Math.abs(p) < 20));
    }

    @Test
    public void warrantsAndCbbcListByType() {
        Activity main = openMarkets();
        clickText(main.findViewById(R.id.hkScrollMenuViewId), main.getString(R.string.warrant_cbbc));
        WarrantCBBCActivity w = host.runUntilOn(WarrantCBBCActivity.class, 10000);
        View root = w.getWindow().getDecorView();
        wait(root, () -> !warrants(root).isEmpty());
        assertFalse(all(root).toString(), warrants(root).isEmpty());
        // premium, street ratio and changes are fractions the list shows as percent (not 1444.50%, 4900.00%)
        assertTrue(all(root).toString(), percents(root).size() > 3 && percents(root).stream().allMatch(p -> Math.abs(p) < 100));

        // filter drawer (its first list title opens it; Robolectric draws no slide): a strike price of 390-410 leaves 17001 and 61002
        assertTrue(codes(root).toString(), codes(root).contains("17002") || codes(root).contains("61001"));
        clickText(root, "名称代码");
        // Children 0 and 2 of the strike row are the from and to fields.
        ViewGroup strike = w.findViewById(R.id.warrantParamsStrikeId);
        ((EditText) strike.getChildAt(0)).setText("390");
        ((EditText) strike.getChildAt(2)).setText("410");
        w.findViewById(R.id.warrantParamsSureId).performClick();
        // The wait needs both filtered-out codes gone and a kept one shown before reading the
        // list.
        wait(root, () -> !codes(root).contains("17002") && !codes(root).contains("61001") && (codes(root).contains("17001") || codes(root).contains("61002")));
        List<String> filtered = warrants(root);
        assertTrue(filtered.toString(), !filtered.isEmpty() && filtered.stream().allMatch(c -> c.equals("17001") || c.equals("61002")));

        // the choice grids: after Reset, puts and bears (17002 瑞银, 61002 摩通) of issuer 摩通 leave 61002 alone
        clickText(root, "名称代码");
        View drawer = w.findViewById(R.id.warrantDrawerChildRootLayoutId2);
        // frame always returns true, so putting it in the condition draws one frame on every poll
        // and lets the drawer slide on until its choices show.
        wait(drawer, () -> frame(root) && all(drawer).contains("熊证"));
        assertTrue(all(drawer).toString(), all(drawer).containsAll(List.of("认沽证", "熊证", "摩通", "瑞银", "3个月以内", "10倍以上")));
        // Reset clears the strike range from before, so only the grid choices below filter.
        w.findViewById(R.id.warrantParamsResetId).performClick();
        clickText(w.findViewById(R.id.warrantParamsTypeId), "认沽证");
        clickText(w.findViewById(R.id.warrantParamsTypeId), "熊证");
        clickText(w.findViewById(R.id.warrantParamsPublisherId), "摩通");
        w.findViewById(R.id.warrantParamsSureId).performClick();
        // The wait ends once 61002 shows and both 17001 and 17002 have gone.
        wait(root, () -> codes(root).contains("61002") && !codes(root).contains("17001") && !codes(root).contains("17002"));
        assertEquals(codes(root).toString(), List.of("61002"), warrants(root));

        // a filter with no match (calls of 法兴) says so, and none of the rows shown before it stays outside its notice
        clickText(root, "名称代码");
        wait(drawer, () -> frame(root) && all(drawer).contains("法兴"));
        // Reset and confirm bring back the whole list of four, so the empty result below follows a
        // list with rows on screen.
        w.findViewById(R.id.warrantParamsResetId).performClick();
        w.findViewById(R.id.warrantParamsSureId).performClick();
        wait(root, () -> warrants(root).size() == 4);
        clickText(root, "名称代码");
        wait(drawer, () -> frame(root) && all(drawer).contains("法兴"));
        clickText(w.findViewById(R.id.warrantParamsTypeId), "认购证");
        clickText(w.findViewById(R.id.warrantParamsPublisherId), "法兴");
        w.findViewById(R.id.warrantParamsSureId).performClick();
        // The wait holds once the empty notice exists and every visible quote row lies inside it.
        wait(root, () -> !SignIn.byId(root, R.id.tv_empty_layout_id).isEmpty() && uncovered(root).isEmpty());
        assertTrue(all(root).toString(), SignIn.showsText(root, "今日暂无数据"));
        assertEquals(List.of(), uncovered(root));
        assertSearchBar(w.findViewById(R.id.warrantSearchInputBarId), w.getString(R.string.search_input_hint_warrant));

        w.findViewById(R.id.warrantSearchInputBarId).performClick();
        com.dz.app.main.search.WarrantSearchActivity search = host.runUntilOn(com.dz.app.main.search.WarrantSearchActivity.class, 10000);
        ((EditText) search.findViewById(R.id.et)).setText("00700");
        View results = search.findViewById(R.id.resultSearchRecyclerViewId);
        // Typing 00700 starts the search; the results view must be shown and list the code.
        wait(search.getWindow().getDecorView(), () -> results.isShown() && codes(results).contains("00700"));
        assertTrue(all(search.getWindow().getDecorView()).toString(), codes(results).contains("00700"));
    }

    @Test
    public void etfListShowsHkEtfs() {
        Activity main = openMarkets();
        clickText(main.findViewById(R.id.hkScrollMenuViewId), main.getString(R.string.nav_hk_menu_etf));
        ETFActivity etf = host.runUntilOn(ETFActivity.class, 10000);
        View root = etf.getWindow().getDecorView();
        // The list is awaited before the filter so it filters loaded rows.
        wait(root, () -> codes(root).contains("02800"));
        assertTrue(all(root).toString(), codes(root).contains("02800"));

        // asset scale (in millions) from 20000 to 30000: 02828 and 03033 stay, 02800 (126000) goes
        ViewGroup range = etf.findViewById(R.id.etfParamsAssetScaleId);
        ((EditText) range.getChildAt(0)).setText("20000");
        ((EditText) range.getChildAt(2)).setText("30000");
        etf.findViewById(R.id.etfParamsSureId).performClick();
        wait(root, () -> !codes(root).contains("02800") && codes(root).contains("02828"));
        // Codes are sorted before comparing, as the list's own order is not checked.
        assertEquals(all(root).toString(), List.of("02828", "03033"), codes(root).stream().sorted().collect(Collectors.toList()));
    }

    @Test
    public void usEtfListShowsUsEtfs() {
        // The signed-in activity is only used as the context that starts the US ETF page.
        USETFActivity.Companion.start(SignIn.signIn(host));
        USETFActivity etf = host.runUntilOn(USETFActivity.class, 10000);
        View root = etf.getWindow().getDecorView();
        wait(root, () -> codes(root).contains("SPY") || codes(root).contains("QQQ"));
        assertTrue(all(root).toString(), codes(root).contains("SPY") || codes(root).contains("QQQ"));
    }

    @Test
    public void ahStocksPairHAndAShares() {
        AHStockActivity.start(SignIn.signIn(host));
        AHStockActivity ah = host.runUntilOn(AHStockActivity.class, 10000);
        View root = ah.getWindow().getDecorView();
        wait(root, () -> SignIn.showsText(root, "06066") || SignIn.showsText(root, "中信建投"));
        assertTrue(all(root).toString(), SignIn.showsText(root, "06066") || SignIn.showsText(root, "中信建投"));
        // each row carries its symbol and the asked fields: code, H and A prices and the H/A premium (a fraction) as the server has them
        stubs.server.quote.Market m = stubs.server.Servers.quote().getMarket();
        stubs.server.quote.Market.Instrument h = m.get(2002, "06066"), a = m.get(1, "601066");
        // Premium in percent is H over A converted by cny_to_hkd, minus one: H 10, A 8 and a rate
        // of 1.1 give 10 / 8.8 − 1, about 13.6%.
        double premium = (h.now() / (a.now() * m.data.get("cny_to_hkd").getAsDouble()) - 1) * 100;
        wait(root, () -> codes(root).contains("06066") && !percents(root).isEmpty());
        assertTrue(all(root).toString(), codes(root).contains("06066") && !all(root).contains("null") && !all(root).contains("--"));
        // Any shown percentage within one point of the computed premium passes.
        assertTrue(all(root).toString(), percents(root).stream().anyMatch(p -> Math.abs(p - premium) < 1));
    }

    @Test
    public void hkOptionsShowTheChainOfAnUnderlying() {
        HKOptionActivity.start(SignIn.signIn(host));
        HKOptionActivity opt = host.runUntilOn(HKOptionActivity.class, 10000);
        View root = opt.getWindow().getDecorView();
        // Waits for an expiry date written as 20 and six digits, a nonzero count of 张, and no
        // "0张", so the chain has real volumes.
        wait(root, () -> all(root).stream().anyMatch(t -> t.matches("20\\d{6}")) && all(root).stream().anyMatch(t -> t.matches("[1-9]\\d*张")) && !all(root).contains("0张"));
        assertTrue(all(root).toString(), all(root).stream().anyMatch(t -> t.matches("20\\d{6}")));
        assertTrue(all(root).toString(), all(root).stream().anyMatch(t -> t.matches("[1-9]\\d*张")));
        // The month strip is checked with the same 8 dp gap as the tab strips.
        assertTrue("expiry months run together", tabGap(opt.findViewById(R.id.optionCallPutMonthsId)) >= 8 * opt.getResources().getDisplayMetrics().density);
        // the put side's titles name the 15 columns it draws: 涨跌幅 over a percent, 成交量 and 未平仓 over counts of 张
        List<String> titles = all(opt.findViewById(R.id.right_top_layout_id));
        wait(root, () -> !drawn(opt.findViewById(R.id.right_bottom_table_layout_id)).isEmpty());
        List<String> row = drawn(opt.findViewById(R.id.right_bottom_table_layout_id));
        assertEquals(titles.toString(), 15, titles.size());
        // Each column's text is found by its title's index, so a shift between titles and drawn
        // cells fails here.
        assertTrue(row + " under " + titles, row.get(titles.indexOf("涨跌幅")).endsWith("%") && row.get(titles.indexOf("成交量")).endsWith("张") && row.get(titles.indexOf("未平仓")).endsWith("张"));
        // 认购 and 认沽 name their counts; the search bar shows its hint and mark
        assertTrue("认购 over its count", wordOver(root, "认购", opt.findViewById(R.id.optionCallValueId)));
        assertTrue("认沽 over its count", wordOver(root, "认沽", opt.findViewById(R.id.optionPutValueId)));
        assertSearchBar(opt.findViewById(R.id.optionSearchInputBarId), opt.getString(R.string.search_input_hint_option));

        opt.findViewById(R.id.optionSearchInputBarId).performClick();
        com.dz.app.main.search.OptionSearchActivity search = host.runUntilOn(com.dz.app.main.search.OptionSearchActivity.class, 10000);
        ((EditText) search.findViewById(R.id.et)).setText("00700");
        View results = search.findViewById(R.id.resultSearchRecyclerViewId);
        wait(search.getWindow().getDecorView(), () -> results.isShown() && codes(results).contains("00700"));
        clickRow(results, "00700");
        // Picking the row finishes the search page, carrying the chosen underlying as its result.
        host.runUntil(3000, a -> search.isFinishing());
        // the system hands the chosen underlying back to the option page
        org.robolectric.shadows.ShadowActivity chosen = org.robolectric.Shadows.shadowOf(search);
        // The result is passed to the option page by hand, matched by the search page's own
        // intent, as the framework would after the search closes.
        org.robolectric.Shadows.shadowOf(opt).receiveResult(search.getIntent(), chosen.getResultCode(), chosen.getResultIntent());
        wait(root, () -> all(root).contains("00700"));
        assertTrue(all(root).toString(), all(root).contains("00700"));
    }

    @Test
    public void hkOptionChainTurnsToLandscape() {
        HKOptionActivity.start(SignIn.signIn(host));
        HKOptionActivity opt = host.runUntilOn(HKOptionActivity.class, 10000);
        View months = opt.findViewById(R.id.optionCallPutMonthsId);
        wait(months, () -> all(months).size() > 1 && !strikes(opt).isEmpty());
        // Index 1 is picked so the landscape page must carry over a month other than the first.
        String expiry = all(months).get(1);
        clickText(months, expiry);
        com.google.android.material.tabs.TabLayout callPut = opt.findViewById(R.id.optionScrollTabId);
        callPut.getTabAt(1).view.performClick(); // calls only
        // The landscape icon opens the landscape page after the month and the calls-only side are
        // chosen.
        opt.findViewById(R.id.optionLandscapeIconId).performClick();

        LandscapeOptionActivity land = host.runUntilOn(LandscapeOptionActivity.class, 10000);
        View root = land.getWindow().getDecorView();
        TextView name = land.findViewById(R.id.optionStockNameId);
        wait(root, () -> name.getText().toString().startsWith("HSI") && !strikes(land).isEmpty());
        assertTrue(all(root).toString(), name.getText().toString().startsWith("HSI"));
        // The landscape table must show exactly these four strikes.
        assertEquals(List.of("18000.00", "18200.00", "18400.00", "18600.00"), strikes(land));
        // The landscape page must keep the chosen month and the calls-only tab, and hide its own
        // landscape icon.
        assertEquals(expiry, ((com.velvono.widget.ScrollTabView) land.findViewById(R.id.optionCallPutMonthsId)).getSelectedItem().getName());
        assertEquals(1, ((com.google.android.material.tabs.TabLayout) land.findViewById(R.id.optionScrollTabId)).getSelectedTabPosition());
        assertFalse(land.findViewById(R.id.optionLandscapeIconId).isShown());
        land.findViewById(R.id.optionBackToPortraitId).performClick();
        assertTrue(land.isFinishing());
    }

    // ---------------------------------------------------------------- view helpers

    /** More than one ranking row, each row's name, price and value on one line, below the column titles. */
    private static void assertRankingRows(View page) {
        // Names are found by id in the page; the parent of each is taken as its row.
        List<View> names = SignIn.byId(page, R.id.stock_name_id);
        assertTrue(all(page).toString(), names.size() > 1);
        for (View name : names) {
            View row = (View) name.getParent();
            assertTrue(all(row).toString(), SignIn.sameRow(name, row.findViewById(R.id.stock_price_id)) && SignIn.sameRow(name, row.findViewById(R.id.stock_value_id)));
        }
        // The first row is compared with header_title3_id, and the second row with the first.
        assertTrue("column title above the rows", SignIn.above(page.findViewById(R.id.header_title3_id), names.get(0)));
        assertTrue("second row below the first", SignIn.above(names.get(0), names.get(1)));
    }

    /** A search bar shows its hint and its search mark. */
    private static void assertSearchBar(View bar, String hint) {
        TextView shadow = bar.findViewById(R.id.searchShadowInputId);
        // Both the bar and its hint view must be shown, the hint matching the page's search text.
        assertTrue(bar.isShown() && shadow.isShown());
        assertEquals(hint, String.valueOf(shadow.getHint()));
        assertTrue("search mark", ((android.widget.ImageView) bar.findViewById(R.id.searchMarkId)).getDrawable() != null);
    }

    /** A shown TextView reading word stands just above the figure, over the same column. */
    private static boolean wordOver(View root, String word, View figure) {
        // f holds the figure's screen x and y from SignIn.at.
        int[] f = SignIn.at(figure);
        // Matches a shown TextView with exactly the word, above the figure, with a vertical gap
        // under the figure's height, and overlapping the figure horizontally: a word spanning x
        // 100 to 160 fits a figure spanning 150 to 250.
        return !SignIn.views(root, v -> v instanceof TextView && word.contentEquals(((TextView) v).getText()) && SignIn.above(v, figure)
                && top(figure) - bottom(v) < figure.getHeight() && SignIn.at(v)[0] < f[0] + figure.getWidth() && f[0] < SignIn.at(v)[0] + v.getWidth()).isEmpty();
    }

    private static int top(View v) {
        // The y from SignIn.at, the top on screen used by the position checks.
        return SignIn.at(v)[1];
    }

    private static int bottom(View v) {
        return top(v) + v.getHeight();
    }

    /** Codes of the quote rows on screen (their visible part) that the shown empty notice does not cover. */
    private static List<String> uncovered(View root) {
        // Without a notice the rect n stays empty, and an empty rect contains nothing, so every
        // visible row counts as uncovered.
        List<View> notice = SignIn.byId(root, R.id.tv_empty_layout_id);
        android.graphics.Rect n = new android.graphics.Rect(), r = new android.graphics.Rect();
        if (!notice.isEmpty()) notice.get(0).getGlobalVisibleRect(n);
        // getGlobalVisibleRect is false for a row with nothing on screen, so hidden rows never
        // count.
        return SignIn.byId(root, R.id.code_id).stream().filter(v -> v.getGlobalVisibleRect(r) && !n.contains(r))
                .map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList());
    }

    /** The narrowest space between the texts of neighbouring tabs of a tab strip (px). */
    private static int tabGap(com.velvono.widget.ScrollTabView strip) {
        // With fewer than two tabs the loop does nothing and Integer.MAX_VALUE is returned, so a
        // gap check passes.
        int gap = Integer.MAX_VALUE;
        // Compares where tab i's text ends with where tab i+1's text starts: texts ending at 200
        // and starting at 224 give 24.
        for (int i = 0; i + 1 < strip.getTabCount(); i++) gap = Math.min(gap, textX(strip.getTextViewBy(i + 1), false) - textX(strip.getTextViewBy(i), true));
        return gap;
    }

    /** Where a one-line TextView's text starts (or ends) on screen. */
    private static int textX(TextView t, boolean end) {
        int[] p = new int[2];
        t.getLocationInWindow(p);
        // Adds the window x, the total left padding and the layout's first-line left or right, so
        // the measure is of the text, not the view's box.
        return p[0] + t.getTotalPaddingLeft() + (int) (end ? t.getLayout().getLineRight(0) : t.getLayout().getLineLeft(0));
    }

    /** Runs the app until cond holds (or 10 s pass); dumps the shown texts of root if it never does. */
    private void wait(View root, BooleanSupplier cond) {
        // runUntil is passed a condition ignoring its activity argument, so the supplier can watch
        // any view.
        host.runUntil(10000, a -> cond.getAsBoolean());
        // wait never fails by itself; it only prints the texts so the assertion that follows shows
        // what was there.
        if (!cond.getAsBoolean()) System.out.println("[dump] " + all(root));
    }

    /** The texts a canvas-drawn table paints, in drawing order. */
    private static List<String> drawn(View v) {
        // The bitmap is at least 1×1 because a bitmap cannot have zero width or height, and a view
        // not yet laid out has both at 0.
        android.graphics.Canvas c = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        v.draw(c);
        // The legacy canvas shadow records each drawText, which is how a custom-drawn table's
        // texts are read without views.
        org.robolectric.shadows.ShadowLegacyCanvas shadow = org.robolectric.shadow.api.Shadow.extract(c);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) out.add(shadow.getDrawnTextEvent(i).text);
        return out;
    }

    /** Draws the window once as a frame does, so a sliding view (the drawer) moves on. */
    private static boolean frame(View v) {
        // The result is thrown away; the draw is what moves a sliding view on by one frame.
        v.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)));
        return true;
    }

    /** One slow drag of a finger up the list (the list scrolls down by about 300 px). */
    private void dragUp(ListView list) {
        long t = android.os.SystemClock.uptimeMillis();
        // The drag starts at 80% of the list's height in its middle and moves up 30 px every 100
        // ms for ten steps.
        float x = list.getWidth() / 2f, y = list.getHeight() * 0.8f;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100 * i, android.view.MotionEvent.ACTION_MOVE, x, y - 30 * i, 0));
        // The finger lifts 300 px above where it went down, 1.1 s after the start.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1100, android.view.MotionEvent.ACTION_UP, x, y - 300, 0));
        // The condition never holds, so the list gets 200 ms to react before the next drag or
        // check.
        host.runUntil(200, a -> false);
    }

    /** How many of the codes are main-board stocks the quote server holds. */
    private static long mainBoard(List<String> codes) {
        // The server is asked for each code under market id 2002; codes it does not hold there are
        // not counted.
        return codes.stream().filter(c -> stubs.server.Servers.quote().getMarket().get(2002, c) != null).count();
    }

    /** Strike prices the option chain draws. */
    private static List<String> strikes(Activity a) {
        com.dz.app.main.market.hkstock.hkoption.StrikePriceTableView t = a.findViewById(R.id.strike_price_layout_id);
        List<String> out = new ArrayList<>();
        // An absent or hidden table gives an empty list, which the waits use to mean "not drawn
        // yet".
        for (int i = 0; t != null && t.isShown() && i < t.getCount(); i++) out.add(t.getItem(i));
        return out;
    }

    /** The view of the ranking page now selected in RankingMoreActivity. */
    private static View currentPage(RankingMoreActivity more) {
        // The pager is looked up in the more-rankings activity and its current child returned by
        // page.
        return page(more.findViewById(R.id.baseRankingMoreViewPagerId));
    }

    /** The page of the current item of the first shown ViewPager under root (root itself when it holds none). */
    private static View page(View root) {
        List<ViewPager> pagers = SignIn.byType(root, ViewPager.class);
        // Without a pager the root itself is the page, so callers can pass a block with or without
        // tabs.
        if (pagers.isEmpty()) return root;
        ViewPager pager = pagers.get(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            // Children are matched by their left edge: item 1 of a 1080 px pager with no page
            // margin is the child at left 1080.
            if (v.getLeft() == pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin())) return v;
        }
        // When no child is found at that offset the pager itself is returned.
        return pager;
    }

    /** Codes of the quote rows the first list under root holds (all loaded pages), in order. */
    private static List<String> rowCodes(View root) {
        List<String> out = new ArrayList<>();
        for (ListView l : SignIn.byType(root, ListView.class)) {
            // Every adapter item is read, loaded or not on screen; items other than ViewQuotation,
            // such as footers, are skipped.
            for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
                Object o = l.getAdapter().getItem(i);
                if (o instanceof com.velvono.quote.entity.ViewQuotation) out.add(((com.velvono.quote.entity.ViewQuotation) o).getCode());
            }
            // The break limits the collection to the first ListView found.
            break;
        }
        return out;
    }

    /** The percentages shown under root ("+1.23%" gives 1.23). */
    private static List<Double> percents(View root) {
        List<Double> out = new ArrayList<>();
        // The sign is optional and several percentages per text are taken: "−0.5% / +2%" gives
        // −0.5 and 2.
        for (String t : all(root)) for (java.util.regex.Matcher m = java.util.regex.Pattern.compile("([+-]?\\d+(\\.\\d+)?)%").matcher(t); m.find(); ) out.add(Double.parseDouble(m.group(1)));
        return out;
    }

    private static List<String> all(View root) {
        // Collects the text of every view SignIn.texts reaches under root.
        return SignIn.texts(root, v -> true);
    }

    private static List<String> codes(View root) {
        // Both code_id and stock_code_id count as codes, as the lists use either.
        return SignIn.texts(root, v -> v.getId() == R.id.code_id || v.getId() == R.id.stock_code_id);
    }

    /** Shown warrant (17...) and CBBC (61...) codes. */
    private static List<String> warrants(View root) {
        // Only codes starting 17 or 61 are kept from all shown codes.
        return codes(root).stream().filter(c -> c.startsWith("17") || c.startsWith("61")).collect(Collectors.toList());
    }

    /** The shown TextView with exactly this text (fails when there is none). */
    private static View text(View root, String text) {
        View v = SignIn.find(root, text);
        // The error lists every shown text so a failure tells what the page held.
        if (v == null) throw new AssertionError("no '" + text + "' shown; texts: " + all(root));
        return v;
    }

    /** Clicks the nearest clickable view around the shown TextView with the given text. */
    private static void clickText(View root, String text) {
        // Walks up from the text to the first ancestor with a click listener; if none has one, the
        // text view itself is clicked.
        View v = text(root, text), c = v;
        while (c != null && !c.hasOnClickListeners()) c = c.getParent() instanceof View ? (View) c.getParent() : null;
        (c == null ? v : c).performClick();
    }

    /** Taps the list row that shows the given text (an item click in an AdapterView, else the row's own click). */
    private static void clickRow(View root, String text) {
        View v = text(root, text);
        // Walks up from the text view; an AdapterView parent takes precedence over any click
        // listener met later.
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                // An item click goes through the AdapterView with the row's position and id, as a
                // tap on a list row would.
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (c.hasOnClickListeners()) {
                c.performClick();
                return;
            }
        }
        // With neither an AdapterView nor a listener above it, the text view itself is clicked.
        v.performClick();
    }

    @Test
    public void etfPageRebuiltShowsOneFilteredList() {
        Activity main = openMarkets();
        clickText(main.findViewById(R.id.hkScrollMenuViewId), main.getString(R.string.nav_hk_menu_etf));
        ETFActivity before = host.runUntilOn(ETFActivity.class, 10000);
        wait(before.getWindow().getDecorView(), () -> codes(before.getWindow().getDecorView()).contains("02800"));
        // the phone turns: the page is built anew from its saved state, its list restored
        List<org.robolectric.android.controller.ActivityController<?>> started = org.robolectric.util.ReflectionHelpers.getField(host, "started");
        org.robolectric.android.controller.ActivityController<?> page = started.stream().filter(c -> c.get() == before).findFirst().get();
        // recreate builds a new ETFActivity from the saved state, so page.get() afterwards returns
        // the new instance and the old views are no longer used.
        page.recreate();
        ETFActivity etf = (ETFActivity) page.get();
        View root = etf.getWindow().getDecorView();
        wait(root, () -> codes(root).contains("02800"));

        // asset scale (in millions) from 20000 to 30000: one list, with 02828 and 03033 alone
        ViewGroup range = etf.findViewById(R.id.etfParamsAssetScaleId);
        ((EditText) range.getChildAt(0)).setText("20000");
        ((EditText) range.getChildAt(2)).setText("30000");
        etf.findViewById(R.id.etfParamsSureId).performClick();
        wait(root, () -> !codes(root).contains("02800") && codes(root).contains("02828"));
        // Exactly two sorted codes must show after the filter, which fails if rows from the page
        // before the rebuild also remain.
        assertEquals(all(root).toString(), List.of("02828", "03033"), codes(root).stream().sorted().collect(Collectors.toList()));
    }

    /** With calls only shown, a tap on a strike price opens that option's detail. */
    @Test
    public void hkOptionStrikeTapOpensTheOptionWithOneSideShown() {
        HKOptionActivity.start(SignIn.signIn(host));
        HKOptionActivity opt = host.runUntilOn(HKOptionActivity.class, 10000);
        View months = opt.findViewById(R.id.optionCallPutMonthsId);
        wait(months, () -> all(months).size() > 1 && !strikes(opt).isEmpty());
        com.google.android.material.tabs.TabLayout callPut = opt.findViewById(R.id.optionScrollTabId);
        callPut.getTabAt(1).view.performClick(); // calls only
        com.dz.app.main.market.hkstock.hkoption.StrikePriceTableView strikes = opt.findViewById(R.id.strike_price_layout_id);
        // The calls-only tab hides the left table; the test waits for that before touching a
        // strike.
        wait(strikes, () -> !opt.findViewById(R.id.left_bottom_table_layout_id).isShown() && !strikes(opt).isEmpty());
        assertFalse("the left side hides with calls only", opt.findViewById(R.id.left_bottom_table_layout_id).isShown());
        // The down event sits in the middle of the first strike row, half the row height from the
        // top.
        android.view.MotionEvent down = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN,
                strikes.getWidth() / 2f, strikes.getItemHeight() / 2f, 0);
        strikes.onTouchEvent(down);
        down.recycle();
        // The table takes its row from the down event, so the click that follows opens the first
        // row's option.
        strikes.performClick();
        String strike = strikes(opt).get(0).replaceAll("\\.0+$", ""); // the first row's strike, e.g. 18000
        StockDetailActivity detail = host.runUntilOn(StockDetailActivity.class, 10000);
        TextView title = detail.findViewById(R.id.title_id);
        // The title must contain the strike and 认购 on the detail page, which is the call with that
        // strike.
        host.runUntil(10000, a -> a == detail && title.getText().toString().contains(strike + " 认购"));
        assertTrue("the " + strike + " call's detail: '" + title.getText() + "'", title.getText().toString().contains(strike + " 认购"));
    }
}
