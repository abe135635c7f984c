/*
 * Robolectric tests that drive the stock detail page end to end. Each test signs in through
 * SignIn, starts StockDetailActivity with a list of BaseStock entries, and polls the host rule's
 * runUntil until data from the stub quote and trade servers shows in the views. The checks compare
 * texts with the stub Market data, test view geometry (values beside their titles, columns side by
 * side), or read ServerState after a tap changed something on the server side. The private helpers
 * share the start path (open, open2), quote matching (showsQuote, price), tab lookup (selectTab,
 * tab) and the layout checks (pairsOnOneLine, labelled).
 */
package com.galrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import com.dz.app.R;
import com.dz.app.base.BaseStock;
import com.dz.app.main.market.activity.StockDetailActivity;
import com.dz.app.main.market.activity.StockDetailLandscapeActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.Servers;
import stubs.server.quote.Market;

/** Stock detail (issue 9): opened as a list opens it, after login, the replacement servers answering. */
@RunWith(RobolectricTestRunner.class)
public class StockDetailTest {
    /**
     * JUnit builds a new test-class instance for each test method, so every test gets its own
     * AppHost and its own started app.
     */
    @Rule
    public final AppHost host = new AppHost();

    /** Signs in and opens the detail on stock {@code index} of a list of HK stocks, as a list row tap does. */
    private StockDetailActivity open(int index, String... codes) {
        // Every path into the detail page here starts from the activity that the sign-in returns,
        // and StockDetailActivity.start is called on it.
        Activity main = SignIn.signIn(host);
        List<BaseStock> list = new ArrayList<>();
        // Every code gets market id 2002, the id this class uses for HK stocks. The whole list
        // goes to the page so that the title bar arrows can page through it.
        for (String code : codes) list.add(new BaseStock(2002, code));
        // The index selects which list entry the page shows first. For example, open(0, "00700",
        // "00005") opens on 00700.
        StockDetailActivity.start(main, list, index);
        // Waits up to 10000 ms for the detail activity to be on top and returns it. The test's
        // later calls all act on this instance.
        return host.runUntilOn(StockDetailActivity.class, 10000);
    }

    @Test
    public void hkStockShowsNameAndPriceAndPagesThroughItsList() {
        // Opens at index 0 of a three-stock list, so paging can be checked in both directions from
        // the first entry.
        StockDetailActivity detail = open(0, "00700", "00005", "09988");
        showsQuoteOf(detail, "00700");
        // The right arrow moves forward one entry, from index 0 (00700) to index 1 (00005).
        detail.findViewById(R.id.right_icon_layout_id).performClick();
        showsQuoteOf(detail, "00005");
        host.runUntil(600, a -> false); // the title bar ignores a tap within 500 ms of the last one
        detail.findViewById(R.id.left_icon_layout_id).performClick();
        host.runUntil(600, a -> false);
        detail.findViewById(R.id.left_icon_layout_id).performClick();
        showsQuoteOf(detail, "09988");
        // The volume fills in after the quote, so this waits for the 股 suffix before matching the
        // full pattern.
        host.runUntil(5000, a -> String.valueOf(SignIn.text(a, R.id.volume_id)).endsWith("股"));
        // The pattern takes figures and dots, any 万 or 亿 unit signs, then 股. For example, "12.3万股"
        // passes and "--" fails.
        assertTrue("成交量 shows the volume: " + SignIn.text(detail, R.id.volume_id), SignIn.text(detail, R.id.volume_id).matches("[\\d.]+[万亿]*股"));
        // the handicap's "more" part, opened by its arrow: each row shows its three values beside their titles
        ViewGroup more = detail.findViewById(R.id.handicap_content_layout_id);
        host.runUntil(3000, a -> !more.isShown()); // the page first folds it, as last left
        detail.findViewById(R.id.handicap_arrow_layout_id).performClick();
        // "--" is the placeholder an unfilled value shows, so the rows are only checked once real
        // values have arrived.
        host.runUntil(3000, a -> more.isShown() && !"--".equals(SignIn.text(a, R.id.item1_value_id)));
        SignIn.pause(host);
        // Each row of the "more" part holds three title/value pairs, and title i is paired with
        // value i.
        pairsOnOneLine(more, new int[] {R.id.item1_title_id, R.id.item2_title_id, R.id.item3_title_id},
                new int[] {R.id.item1_value_id, R.id.item2_value_id, R.id.item3_value_id});
    }

    /** In each row under rows, each shown value has a size and stands right of its title on the title's line, inside the row. */
    private static void pairsOnOneLine(ViewGroup rows, int[] titleIds, int[] valueIds) {
        // An empty or hidden container fails here, so the loop below can never pass just because
        // it has no rows.
        assertTrue("rows", rows.isShown() && rows.getChildCount() > 0);
        for (int r = 0; r < rows.getChildCount(); r++) {
            View row = rows.getChildAt(r);
            for (int i = 0; i < titleIds.length; i++) {
                // Both arrays are walked with the same index. An id may appear in both arrays, as
                // in the tick rows, where price is the value of time and also the title of volume.
                TextView t = row.findViewById(titleIds[i]), v = row.findViewById(valueIds[i]);
                // Values that are not VISIBLE are skipped, so a row may hide some of its pairs.
                if (v.getVisibility() != View.VISIBLE) continue;
                String pair = t.getText() + " " + v.getText();
                assertTrue(pair + ": value has a size", v.getWidth() > 0 && v.getHeight() > 0);
                // The two vertical ranges must overlap, and the value must start at or right of
                // the title's right edge. For example, a title with top 0 and bottom 40 and a
                // value with top 10 and bottom 50 overlap, because 10 < 40 and 0 < 50.
                assertTrue(pair + ": on one line", v.getTop() < t.getBottom() && t.getTop() < v.getBottom() && v.getLeft() >= t.getRight());
                // getRight and getBottom are in the value's parent's coordinates. They are
                // compared with the row's own width and height.
                assertTrue(pair + ": inside the row", v.getRight() <= row.getWidth() && v.getBottom() <= row.getHeight());
            }
        }
    }

    @Test
    public void addsToAndRemovesFromWatchlist() {
        // A single-stock list is enough here, since the test never pages.
        StockDetailActivity detail = open(0, "00005");
        TextView button = detail.findViewById(R.id.item1_id);
        // The button's two labels come from resources: one to add to the watchlist, one to remove
        // from it.
        String add = detail.getString(R.string.optional), delete = detail.getString(R.string.optional_delete_optional);
        // Waits for both the add label and the enabled state, so the first click does not land
        // while the initial watchlist state is still being loaded.
        host.runUntil(5000, a -> add.contentEquals(button.getText()) && button.isEnabled());
        assertEquals(add, button.getText().toString());
        button.performClick();
        // After the click, the label flips to the remove text once the request completes. The
        // server check follows only after this, so the stub has already taken the change.
        host.runUntil(8000, a -> delete.contentEquals(button.getText()) && button.isEnabled());
        assertEquals(delete, button.getText().toString());
        assertTrue("server holds 00005", ServerState.watchlistHas("00005"));
        button.performClick();
        host.runUntil(8000, a -> add.contentEquals(button.getText()) && button.isEnabled());
        assertEquals(add, button.getText().toString());
        // The second click must reverse the first, both on the button and in the stub server's
        // watchlist.
        assertTrue("server dropped 00005", !ServerState.watchlistHas("00005"));
    }

    @Test
    public void chartSwitchesBetweenTrendAndKLineCycles() {
        StockDetailActivity detail = open(0, "00700");
        // The cycle buttons appear only after the chart loads, so none is clicked before day K is
        // shown.
        host.runUntil(8000, a -> a.findViewById(R.id.chart_day_k) != null && a.findViewById(R.id.chart_day_k).isShown());
        // Cycles through five chart periods and ends on one-day, which leaves the intraday chart
        // showing for the volume-ratio and minute checks below.
        for (int id : new int[] {R.id.chart_five_day, R.id.chart_day_k, R.id.chart_week_k, R.id.chart_month_k, R.id.chart_one_day}) {
            CompoundButton rb = detail.findViewById(id);
            rb.performClick();
            // A fixed 600 ms passes after each click before the checked state is polled.
            host.runUntil(600, a -> false);
            host.runUntil(3000, a -> rb.isChecked());
            assertTrue(rb.getText() + " checked", rb.isChecked());
            View mark = ((ViewGroup) rb.getParent()).getChildAt(1); // the chosen period's mark under it shows, in a colour
            assertTrue(rb.getText() + " marked", mark.isShown() && mark.getWidth() > 0 && mark.getBackground() != null);
        }
        // Reads the colour the theme gives to the chart coordinate attribute. Every chart's grid
        // paint must match it.
        int grid = com.velvono.util.UIUtils.getColorByAttr(detail, R.attr.market_stock_detail_chart_coordinate);
        // Every ChartViewImp found under the chart view is checked, not only the first one.
        for (com.velvono.quote.chart.ChartViewImp c : SignIn.byType(detail.findViewById(R.id.chart_view_id), com.velvono.quote.chart.ChartViewImp.class)) {
            android.graphics.Paint line = org.robolectric.util.ReflectionHelpers.getField(c.getCoordinates(), "latitudeLinePaint");
            // Both colours are compared as hex strings, so a failure shows the two colours in a
            // readable form.
            assertEquals("grid lines take the theme's colour", Integer.toHexString(grid), Integer.toHexString(line.getColor()));
        }
        // the volume ratio under the intraday chart: asked with its indexes as a JSON array, its rates land on the chart's minutes
        Object chart = androidx.fragment.app.FragmentManager.findFragment(detail.findViewById(R.id.chart_view_id));
        // The supplier reads the field again on each call, so it sees the list even if the
        // fragment replaces it after a later answer.
        java.util.function.BooleanSupplier rated = () -> {
            List<com.velvono.quote.entity.ViewVolumeRate> rates = org.robolectric.util.ReflectionHelpers.getField(chart, "mVolumeRateList");
            // A null list, an empty list, or one with only zero rates all count as not rated yet.
            return rates != null && rates.stream().anyMatch(r -> r.getVolumeRate() > 0);
        };
        host.runUntil(5000, a -> rated.getAsBoolean());
        assertTrue("volume rates on the intraday chart", rated.getAsBoolean());
        detail.findViewById(R.id.minutes_id).performClick();
        // The minute cycles open in a popup, which is read as the latest popup window the shadow
        // application knows of, right after the click.
        android.widget.PopupWindow minutes = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("minute cycles shown", minutes != null && minutes.isShowing());
        host.runUntil(300, a -> false); // laid out
        // "1分" standing above "5分" shows that the cycles are laid out as a column and not as a
        // row.
        assertTrue("minute cycles in a column", SignIn.above(SignIn.find(minutes.getContentView(), "1分"), SignIn.find(minutes.getContentView(), "5分")));
        SignIn.find(minutes.getContentView(), "5分").performClick();
        // Picking 5分 must change the minutes button's own label to that cycle.
        host.runUntil(3000, a -> "5分".equals(SignIn.text(a, R.id.minutes_id)));
        assertEquals("5分", SignIn.text(detail, R.id.minutes_id));
        minutes.dismiss();
        assertTrue("indicator row", SignIn.showsText(detail.findViewById(R.id.index_scroll_tab_id), "MACD"));
        for (TextView tab : SignIn.byType(detail.findViewById(R.id.index_scroll_tab_id), TextView.class)) {
            // Tabs with empty text are skipped. Every tab that has text needs padding on both
            // sides.
            if (tab.getText().length() > 0) assertTrue(tab.getText() + " stands apart from its neighbours", tab.getPaddingStart() > 0 && tab.getPaddingEnd() > 0);
        }
        detail.findViewById(R.id.chart_index_setting_id).performClick();
        // The settings button must open the indicator settings page within 5 s.
        host.runUntilOn(com.dz.app.main.index.activity.IndexSettingActivity.class, 5000);
    }

    @Test
    public void chartOpensLandscape() {
        StockDetailActivity detail = open(0, "00700");
        // Waits for the landscape button to be shown before clicking it.
        host.runUntil(8000, a -> a.findViewById(R.id.chart_landscape_id) != null && a.findViewById(R.id.chart_landscape_id).isShown());
        // The qualifier is set before the click, so the new activity is created with a landscape
        // configuration.
        org.robolectric.RuntimeEnvironment.setQualifiers("+land"); // the landscape page opens in a landscape window
        detail.findViewById(R.id.chart_landscape_id).performClick();
        StockDetailLandscapeActivity land = host.runUntilOn(StockDetailLandscapeActivity.class, 5000);
        // The stub market's instrument supplies the names that the landscape page may show.
        Market.Instrument in = Servers.quote().getMarket().get(2002, "00700");
        // The page may show either the name or the English name, so either one ends the wait.
        host.runUntil(5000, a -> a == land && (SignIn.showsText(a.getWindow().getDecorView(), in.name) || SignIn.showsText(a.getWindow().getDecorView(), in.enName)));
        // The wait does not fail by itself, so the condition is checked again, and the error names
        // the stock.
        if (!SignIn.showsText(land.getWindow().getDecorView(), in.name) && !SignIn.showsText(land.getWindow().getDecorView(), in.enName)) {
            throw new AssertionError("landscape chart does not show " + in.name);
        }
        View chart = land.findViewById(R.id.chart_layout_id), handicap = land.findViewById(R.id.fragment_handicap_content_layout_id);
        // The chart must be wider than the handicap, and the handicap must start on screen at or
        // right of the chart's right edge.
        assertTrue("chart beside the handicap column", chart.getWidth() > handicap.getWidth() && handicap.getHeight() > 0
                && locationX(handicap) >= locationX(chart) + chart.getWidth());
        // a sub indicator tapped in the K chart's column adds its sub chart (its tap scrolls the chart's scroll view to it)
        land.findViewById(R.id.chart_day_k).performClick();
        // Three seconds pass so that the day K chart and its indicator column are built.
        host.runUntil(3000, a -> false);
        com.velvono.quote.chart.SimpleQuotationChartView sqc = land.findViewById(R.id.chart_view_id);
        // The sub chart count is taken before the tap, so the check can require exactly one more.
        int subs = sqc.getSubSkillCount();
        // Picks the first TextView tagged with IndexCacheData that is a sub indicator and not yet
        // selected. findFirst().get() throws NoSuchElementException if there is none.
        TextView sub = SignIn.byType(land.findViewById(R.id.item_all_skill_layout_id), TextView.class).stream().filter(t -> t.getTag() instanceof
                com.velvono.quote.index.IndexCacheData && !((com.velvono.quote.index.IndexCacheData) t.getTag()).isMainSkill && !t.isSelected()).findFirst().get();
        sub.performClick();
        host.runUntil(2000, a -> false);
        // The landscape page must still be on top, the tapped entry must be selected, and the
        // chart must hold one more sub chart.
        assertTrue(sub.getText() + " added below the chart", host.top() == land && sub.isSelected() && sqc.getSubSkillCount() == subs + 1);
    }

    private static String textIn(View root, int id) {
        // String.valueOf turns a null text into "null" instead of throwing.
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    private static int locationX(View v) {
        // Index 0 of SignIn.at is the x value used for the on-screen comparisons.
        return SignIn.at(v)[0];
    }

    /** Each value view stands right of a word (a label without figures), on its line. */
    private static void labelled(View root, int... valueIds) {
        // Each value's label is taken as the sibling just before it in the same parent.
        for (int id : valueIds) {
            View v = root.findViewById(id);
            ViewGroup parent = (ViewGroup) v.getParent();
            int i = parent.indexOfChild(v);
            // A value that is its parent's first child has no label. The word then stays "" and
            // fails the pattern.
            View label = i > 0 ? parent.getChildAt(i - 1) : null;
            String word = label instanceof TextView ? ((TextView) label).getText().toString() : "";
            // The pattern needs at least one character, and none may be a digit, dot, plus,
            // percent or minus, so a figure never counts as a label. When the word fails, && stops
            // before label.getRight(), so a null label is never used.
            assertTrue(root.getResources().getResourceEntryName(id) + " has a word beside it: '" + word + "'", word.matches("[^\\d.+%-]+")
                    && label.getRight() <= v.getLeft() && label.getTop() < v.getBottom() && v.getTop() < label.getBottom());
        }
    }

    @Test
    public void unknownCodeShowsPlaceholders() {
        // The code has no instrument in the stub market, so the page must fall back to
        // placeholders.
        StockDetailActivity detail = open(0, "99999");
        host.runUntil(5000, a -> false);
        TextView title = detail.findViewById(R.id.title_id);
        TextView sub = detail.findViewById(R.id.sub_title_id);
        // The title shows the "--" placeholder, while the subtitle still shows the code as it was
        // asked.
        assertEquals("--", title.getText().toString());
        assertEquals("99999", sub.getText().toString());
        // An unknown code must not close the page or replace it.
        assertTrue(detail == host.top());
    }


    @Test
    public void longPressShowsCrossLine() {
        StockDetailActivity detail = open(0, "00700");
        View chart = detail.findViewById(R.id.chart_view_id);
        // The chart needs a size before a touch point can be worked out.
        host.runUntil(8000, a -> chart.isShown() && chart.getHeight() > 0);
        host.runUntil(3000, a -> false);
        // The touch goes to the middle of the width and a quarter of the height. For a 1000×800
        // chart, that is (500, 200).
        float x = chart.getWidth() / 2f, y = chart.getHeight() / 4f;
        long t = android.os.SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent and no UP, so the press is held during the 1200 ms wait that
        // follows, long enough for a long press.
        chart.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        host.runUntil(1200, a -> false);
        // The cross-line detail opens in a popup window, found as the latest popup.
        android.widget.PopupWindow w = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("cross line detail shown", w != null && w.isShowing());
        TextView close = w.getContentView().findViewById(R.id.chart_kline_close_id);
        assertTrue("close price on the cross line", close != null && close.isShown() && close.getText().length() > 0);
        // The popup's content is given 500 ms to lay out before positions are compared.
        host.runUntil(500, a -> false);
        // Each of the eight K-line values must have a word label on its left, on the same line.
        labelled(w.getContentView(), R.id.chart_kline_open_id, R.id.chart_kline_high_id, R.id.chart_kline_low_id, R.id.chart_kline_close_id,
                R.id.chart_kline_change_id, R.id.chart_kline_change_pct_id, R.id.chart_kline_volume_id, R.id.chart_kline_amount_id);
    }

    @Test
    public void tradeSummaryShowsHoldingsOrdersHistoryAndWithdraws() {
        Activity main = SignIn.signIn(host);
        // A trade login is needed on top of the app sign-in, so the trade summary on the detail
        // page has account data.
        SignIn.tradeLogin(host, main);
        // The page is started directly and not through open(), because the trade login must come
        // between sign-in and start.
        StockDetailActivity.start(main, new ArrayList<>(Arrays.asList(new BaseStock(2002, "00700"))), 0);
        StockDetailActivity detail = host.runUntilOn(StockDetailActivity.class, 10000);
        host.runUntil(8000, a -> SignIn.shown(a, R.id.tradeSummaryHoldLayoutId));
        // Tapping the holdings entry opens the summary view pager, which must list the held stock.
        detail.findViewById(R.id.tradeSummaryHoldLayoutId).performClick();
        host.runUntil(8000, a -> SignIn.shown(a, R.id.tradeSummaryViewPagerId));
        assertTrue("hold shown", SignIn.showsText(detail.findViewById(R.id.tradeSummaryViewPagerId), "腾讯控股"));
        detail.findViewById(R.id.tradeSummaryOrderLayoutId).performClick();
        host.runUntil(8000, a -> SignIn.showsText(detail.findViewById(R.id.tradeSummaryOrderFragmentId), "O20240001"));
        assertTrue("open order shown", SignIn.showsText(detail.findViewById(R.id.tradeSummaryOrderFragmentId), "O20240001"));
        // The sell badge's card colour must equal the theme's down colour.
        androidx.cardview.widget.CardView sell = detail.findViewById(R.id.tradeSummaryOrderFragmentId).findViewById(R.id.tradeOrderBSMarkId);
        assertEquals("sell badge colour", com.velvono.util.UIUtils.getColorByAttr(detail, R.attr.down_color), sell.getCardBackgroundColor().getDefaultColor());
        View row = detail.findViewById(R.id.tradeSummaryOrderFragmentId).findViewById(R.id.trade_row3_more_id);
        ((View) row.getParent()).performClick();
        host.runUntil(1000, a -> SignIn.shown(a, R.id.trade_entrust_cancel_id));
        detail.findViewById(R.id.trade_entrust_cancel_id).performClick();
        // Cancelling asks for confirmation in a dialog, and its confirm button is clicked.
        host.runUntilDialog(R.id.confirm, 3000).findViewById(R.id.confirm).performClick();
        // Waits for the stub server's order status to become 5, the value that the assertion
        // message reads as cancelled.
        host.runUntil(5000, a -> ServerState.orderStatus("O20240001") == 5);
        assertEquals("server cancelled the order", 5, ServerState.orderStatus("O20240001"));
        detail.findViewById(R.id.tradeSummaryHistoryLayoutId).performClick();
        // The history tab's list must show the stub's history entry.
        host.runUntil(8000, a -> SignIn.showsText(detail.findViewById(R.id.tradeSummaryHistoryFragmentId), "2023-11-20"));
        assertTrue("history shown", SignIn.showsText(detail.findViewById(R.id.tradeSummaryHistoryFragmentId), "2023-11-20"));
    }

    @Test
    public void hkStockShowsOrderBookTicksBrokerQueueAndDealStats() {
        StockDetailActivity detail = open(0, "00700");
        // A top above 0 means the order book has been laid out below the page's header sections.
        host.runUntil(8000, a -> SignIn.shown(a, R.id.teletextRootLayout) && a.findViewById(R.id.teletextRootLayout).getTop() > 0);
        View order = detail.findViewById(R.id.teletextRootLayout);
        ((View) detail.findViewById(R.id.tabScrollView)).scrollTo(0, order.getTop());
        // " (" comes from the broker count that each level prints after its volume, so its
        // presence shows filled levels. The wait also needs the broker queue to have rows.
        host.runUntil(10000, a -> SignIn.showsText(a.findViewById(R.id.teletext_tab1_buy_layout_id), " (")
                && ((ViewGroup) a.findViewById(R.id.buy_broker_container_id)).getChildCount() > 0);
        assertTrue("bid levels", SignIn.showsText(detail.findViewById(R.id.teletext_tab1_buy_layout_id), " ("));
        SignIn.pause(host); // a level row shows its volume (broker count) beside its price
        pairsOnOneLine(detail.findViewById(R.id.teletext_tab1_buy_layout_id), new int[] {R.id.price_id}, new int[] {R.id.volume_id});
        pairsOnOneLine(detail.findViewById(R.id.teletext_tab1_sell_layout_id), new int[] {R.id.price_id}, new int[] {R.id.volume_id});
        assertTrue("ask levels", SignIn.showsText(detail.findViewById(R.id.teletext_tab1_sell_layout_id), " ("));
        View bids = detail.findViewById(R.id.teletext_tab1_buy_layout_id), asks = detail.findViewById(R.id.teletext_tab1_sell_layout_id);
        // Bids and asks share a top edge, and asks start at or right of the bids' right edge.
        assertTrue("bids and asks side by side", bids.getTop() == asks.getTop() && asks.getLeft() >= bids.getRight() && bids.getWidth() > 0);
        ViewGroup level1 = (ViewGroup) ((ViewGroup) bids).getChildAt(0);
        // The highlight layout inside the first level must be as wide as the level row.
        assertEquals("the first level's highlight spans its row", level1.getWidth(), level1.findViewById(R.id.buy_sell_line_layout_id).getWidth());
        ViewGroup mark = level1.findViewById(R.id.mark_id);
        TextView number = (TextView) mark.getChildAt(0);
        // The level number is "1", and its mark is at least as tall as the number's text size in
        // px.
        assertTrue("level number " + number.getText() + " readable", "1".contentEquals(number.getText()) && mark.getHeight() >= number.getTextSize());
        View section = detail.findViewById(R.id.teletextRootLayout).findViewById(R.id.buy_sell_price_section_id);
        TextView buyTitle = section.findViewById(R.id.buySellSectionLeftTitleId);
        TextView level = section.findViewById(R.id.buySellSectionStateId); // the level picker, a tappable entry, shows a word
        // Falls back to the hint when the picker has no text, so a hint alone is enough to pass.
        CharSequence word = level.getText().length() > 0 ? level.getText() : level.getHint();
        // The entry must have a click listener, and the measured width of its word must fit in the
        // view's width, so the word is not clipped.
        assertTrue("level picker reads '" + word + "'", section.findViewById(R.id.buySellSectionStateLayoutId).hasOnClickListeners() && word != null
                && word.length() > 0 && level.isShown() && level.getPaint().measureText(word.toString()) <= level.getWidth());
        // The buy title must end at or before the picker's left edge, so the picker does not cover
        // it.
        assertTrue(buyTitle.getText() + " not covered", buyTitle.length() > 0 && buyTitle.getRight() <= section.findViewById(R.id.buySellSectionStateLayoutId).getLeft());
        assertTrue("broker queue", ((ViewGroup) detail.findViewById(R.id.buy_broker_container_id)).getChildCount() > 0);
        View queue = detail.findViewById(R.id.buy_broker_container_id);
        // The seat names may arrive after the seats, so this polls seatsNamed before asserting.
        host.runUntil(5000, a -> seatsNamed(queue));
        assertTrue("seats name their brokers: " + SignIn.texts(queue, v -> true), seatsNamed(queue));
        ViewGroup sellQueue = detail.findViewById(R.id.sell_broker_container_id); // the buy and sell queues side by side, under their heading
        host.runUntil(5000, a -> sellQueue.getChildCount() > 0);
        // In on-screen coordinates, the sell queue starts at or right of the buy queue's right
        // edge, at the same y.
        assertTrue("sell queue beside the buy queue", sellQueue.isShown() && sellQueue.getChildCount() > 0
                && SignIn.at(sellQueue)[0] >= SignIn.at(queue)[0] + queue.getWidth() && SignIn.at(sellQueue)[1] == SignIn.at(queue)[1]);
        View heading = detail.findViewById(R.id.buy_sell_broker_section_id);
        assertTrue("heading above the queues", SignIn.above(heading, queue) && "买盘经纪".equals(textIn(heading, R.id.buySellSectionLeftTitleId)));
        // The ticks are shown beside the one-day chart, so that cycle is selected first.
        detail.findViewById(R.id.chart_one_day).performClick();
        host.runUntil(8000, a -> SignIn.shown(a, R.id.stock_detail_tick_list_view_id)
                && ((ViewGroup) a.findViewById(R.id.stock_detail_tick_list_view_id)).getChildCount() > 0);
        assertTrue("ticks", SignIn.shown(detail, R.id.stock_detail_tick_list_view_id)
                && ((ViewGroup) detail.findViewById(R.id.stock_detail_tick_list_view_id)).getChildCount() > 0);
        SignIn.pause(host); // the intraday chart keeps most of the width beside its ticks; a tick's time, price and volume on one line
        View switcher = detail.findViewById(R.id.chart_switcher), ticks = detail.findViewById(R.id.stock_detail_hk_tick_root_layout_id);
        // The chart switcher must be wider than the tick column, and the ticks must sit right of
        // it on screen.
        assertTrue("intraday chart beside the ticks", switcher.getWidth() > ticks.getWidth() && locationX(ticks) >= locationX(switcher) + switcher.getWidth());
        // The arrays pair time with price and price with volume, so each tick row is checked as
        // time, then price, then volume, left to right on one line.
        pairsOnOneLine(detail.findViewById(R.id.stock_detail_tick_list_view_id), new int[] {R.id.time_id, R.id.price_id}, new int[] {R.id.price_id, R.id.volume_id});
        for (View v : SignIn.byId(detail.findViewById(R.id.stock_detail_tick_list_view_id), R.id.volume_id)) { // each volume whole, beside its arrow
            TextView volume = (TextView) v;
            // The volume text must fit in the width left after the compound paddings, which hold
            // the arrow drawable, so the figure is not cut off.
            assertTrue(volume.getText() + " whole", volume.getPaint().measureText(volume.getText().toString())
                    <= volume.getWidth() - volume.getCompoundPaddingLeft() - volume.getCompoundPaddingRight());
        }
        // The stats button swaps the tick list for the deal statistics list.
        detail.findViewById(R.id.stock_detail_stats_id).performClick();
        host.runUntil(8000, a -> SignIn.shown(a, R.id.stock_detail_stats_list_view_id)
                && ((ViewGroup) a.findViewById(R.id.stock_detail_stats_list_view_id)).getChildCount() > 0);
        assertTrue("deal stats", SignIn.shown(detail, R.id.stock_detail_stats_list_view_id)
                && ((ViewGroup) detail.findViewById(R.id.stock_detail_stats_list_view_id)).getChildCount() > 0);
    }

    /** Deal stats asked for again while a long list still fills in: each price shows once, in one row. */
    @Test
    public void dealStatsAskedAgainShowEachPriceOnce() {
        StockDetailActivity detail = open(0, "00700");
        detail.findViewById(R.id.chart_one_day).performClick();
        host.runUntil(8000, a -> SignIn.shown(a, R.id.stock_detail_tick_list_view_id));
        detail.findViewById(R.id.stock_detail_stats_id).performClick();
        androidx.recyclerview.widget.RecyclerView list = detail.findViewById(R.id.stock_detail_stats_list_view_id);
        // Waits until the first stats answer has filled some rows.
        host.runUntil(8000, a -> list.getAdapter().getItemCount() > 0);
        // Switching to ticks and straight back to stats asks for the stats again while the first
        // list may still be filling.
        detail.findViewById(R.id.stock_detail_tick_id).performClick();
        detail.findViewById(R.id.stock_detail_stats_id).performClick();
        host.runUntil(3000, a -> false);
        com.velvono.quote.chart.DealStatisticsAdapter stats = (com.velvono.quote.chart.DealStatisticsAdapter) list.getAdapter();
        java.util.Set<Double> prices = new java.util.HashSet<>();
        // Collects each row's price into a set. The set's size equals the row count only if no
        // price repeats; for example, 60 rows with one price twice give 59 prices.
        for (int i = 0; i < stats.getItemCount(); i++) prices.add(stats.getItem(i).getPrice());
        // Requiring more than 50 rows ensures the check runs on a long list.
        assertTrue(stats.getItemCount() + " rows for " + prices.size() + " prices", stats.getItemCount() > 50 && prices.size() == stats.getItemCount());
    }

    @Test
    public void brokerAnalysisOpensHoldingRatioPage() {
        StockDetailActivity detail = open(0, "00700");
        // Broker analysis sits under the analysis tab of the summary.
        selectTab(detail, R.string.stock_detail_tab_analysis);
        host.runUntil(10000, a -> SignIn.shown(a, R.id.brokerAnalysisRecyclerViewId)
                && ((ViewGroup) a.findViewById(R.id.brokerAnalysisRecyclerViewId)).getChildCount() > 0);
        assertTrue("broker rows", ((ViewGroup) detail.findViewById(R.id.brokerAnalysisRecyclerViewId)).getChildCount() > 0);
        // The tip's date must be the day of the stub's last daily bar.
        List<Market.Bar> bars = Servers.quote().getMarket().get(2002, "00700").dailyBars; // the last trading day's date
        java.time.LocalDate day = bars.get(bars.size() - 1).day;
        // Formatted as month and day only, e.g. a bar day in March on the 5th gives "数据日期：03月05日".
        assertEquals("数据日期：" + day.format(java.time.format.DateTimeFormatter.ofPattern("MM月dd日")), SignIn.text(detail, R.id.brokerAnalysisTip1Id));
        View section = detail.findViewById(R.id.brokerAnalysisSectionId);
        assertTrue("section title", !"--".equals(((TextView) section.findViewById(R.id.section_title_id)).getText().toString()));
        // The section's subtitle must read the holding-ratio string. Tapping it later opens that
        // page.
        assertEquals(detail.getString(R.string.broker_holding_stock_ratio), ((TextView) section.findViewById(R.id.section_subtitle_id)).getText().toString());
        host.runUntil(3000, a -> false); // the bars take their widths in a posted step
        View line = ((ViewGroup) detail.findViewById(R.id.brokerAnalysisRecyclerViewId)).getChildAt(0);
        View buy = line.findViewById(R.id.itemBrokerAnalysisNetBuyId), sell = line.findViewById(R.id.itemBrokerAnalysisNetSellId);
        // Net sell must start at or right of net buy's right edge, with their vertical ranges
        // overlapping.
        assertTrue("net buy and net sell side by side", sell.getLeft() >= buy.getRight() && sell.getTop() < buy.getBottom());
        View bar = buy.findViewById(R.id.brokerBarId);
        assertTrue("bar drawn: " + bar.getWidth() + "x" + bar.getHeight(), bar.isShown() && bar.getWidth() > 0 && bar.getHeight() > 0);
        detail.findViewById(R.id.brokerAnalysisSectionId).findViewById(R.id.section_subtitle_id).performClick();
        // The ratio page must open within 5 s of the subtitle tap.
        Activity ratio = host.runUntilOn(com.dz.app.main.market.activity.BrokerHoldingStockRatioActivity.class, 5000);
        // Waits for any "%" on the page and a non-empty update time.
        host.runUntil(8000, a -> SignIn.showsText(a.getWindow().getDecorView(), "%") && !String.valueOf(SignIn.text(a, R.id.brokerUpdateTimeId)).isEmpty());
        assertTrue("holding ratios shown", SignIn.showsText(ratio.getWindow().getDecorView(), "%"));
        // The update time uses the same last bar day as the tip, written as year/month/day with
        // slashes.
        assertEquals("更新时间：" + day.format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd")), SignIn.text(ratio, R.id.brokerUpdateTimeId));
    }

    /** Whether the broker queue shows seats, each followed by the short name the quote replacement's data gives its broker. */
    private static boolean seatsNamed(View queue) {
        // Maps each seat string in the stub data to its broker's "sname_si" short name. A seat
        // listed twice keeps the last broker's name.
        java.util.Map<String, String> names = new java.util.HashMap<>();
        for (com.google.gson.JsonElement b : Servers.quote().getMarket().data.getAsJsonArray("brokers"))
            for (com.google.gson.JsonElement seat : b.getAsJsonObject().getAsJsonArray("seats")) names.put(seat.getAsString(), b.getAsJsonObject().get("sname_si").getAsString());
        List<String> texts = SignIn.texts(queue, v -> true);
        boolean any = false;
        // Walks neighbouring texts. Any text that is a known seat must be followed by its broker's
        // short name, or the whole check fails. A seat that is the last text has no follower and
        // is not checked.
        for (int i = 0; i + 1 < texts.size(); i++) {
            String name = names.get(texts.get(i));
            if (name != null && !name.equals(texts.get(i + 1))) return false;
            // Records whether at least one seat was seen, so a queue with no known seats returns
            // false. For example, texts ["S1", "N1"] with S1 mapped to N1 return true.
            any |= name != null;
        }
        return any;
    }

    /** A change and its percentage, as the handicap shows them: "+1.23  +0.45%". */
    private static final String CHANGE = "[+-]?\\d+\\.\\d+  [+-]?\\d+\\.\\d+%";

    @Test
    public void stateShowsRelatedBlockThatOpensItsPage() {
        StockDetailActivity detail = open(0, "00700");
        // Waits until the state layout shows the related block's name.
        host.runUntil(10000, a -> SignIn.showsText(a.findViewById(R.id.stock_state_layout_id), "互联网"));
        assertTrue("related block shown", SignIn.showsText(detail.findViewById(R.id.stock_state_layout_id), "互联网"));
        com.velvono.widget.ItemCardView level = detail.findViewById(R.id.stockStateLevelId); // the level badge reads against its colour
        // The contrast ratio between the badge's first text colour and its card colour must be at
        // least 3.
        assertTrue("level badge " + SignIn.texts(level, v -> true), level.isShown() && androidx.core.graphics.ColorUtils.calculateContrast(
                SignIn.byType(level, TextView.class).get(0).getCurrentTextColor(), level.getCardBackgroundColor().getDefaultColor()) >= 3);
        detail.findViewById(R.id.stockStateTitleId).performClick();
        android.widget.PopupWindow blocks = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // If the title tap opened a popup of blocks, the block is picked from it. Otherwise the
        // tap itself must open the block page.
        if (blocks != null && blocks.isShowing()) SignIn.find(blocks.getContentView(), "互联网").performClick();
        // The block opens as another StockDetailActivity, told apart from the first by its
        // subtitle.
        host.runUntil(8000, a -> a != detail && a instanceof StockDetailActivity && "BK3001".equals(SignIn.text(a, R.id.sub_title_id)));
        assertTrue("block page on top", host.top() != detail && "BK3001".equals(SignIn.text(host.top(), R.id.sub_title_id)));
        Activity block = host.top();
        // The block page needs its name as title and a change that matches CHANGE.
        host.runUntil(8000, a -> a == block && "互联网".equals(SignIn.text(a, R.id.title_id)) && String.valueOf(SignIn.text(a, R.id.stock_change_id)).matches(CHANGE));
        assertEquals("互联网", SignIn.text(block, R.id.title_id));
        assertTrue("block change " + SignIn.text(block, R.id.stock_change_id), String.valueOf(SignIn.text(block, R.id.stock_change_id)).matches(CHANGE));
        // the block's constituents: its members, asked for by block id
        host.runUntil(10000, a -> a == block && SignIn.showsText(a.findViewById(R.id.recycle_view_id), "腾讯控股"));
        assertTrue("block constituents", SignIn.showsText(block.findViewById(R.id.recycle_view_id), "腾讯控股"));
    }

    @Test
    public void ahAndAdrPeersShowAndOpen() {
        StockDetailActivity detail = open(0, "06066");
        // The A+H row appears only once the peer data arrives.
        host.runUntil(10000, a -> SignIn.shown(a, R.id.stockAHLayoutId));
        assertTrue("A+H peer shown", SignIn.shown(detail, R.id.stockAHLayoutId));
        View ah = detail.findViewById(R.id.stockAHLayoutId);
        // Each of the row's two text ids must occur exactly once inside it.
        assertTrue("A+H texts inside their row", SignIn.byId(ah, R.id.stockAHLeftId).size() == 1 && SignIn.byId(ah, R.id.stockAHRightId).size() == 1);
        detail.findViewById(R.id.stockAHLayoutId).performClick();
        // Tapping the row opens a new detail page whose subtitle contains the peer code.
        host.runUntil(8000, a -> a != detail && a instanceof StockDetailActivity && SignIn.text(a, R.id.sub_title_id).contains("601066"));
        assertTrue("A share page", host.top() != detail && SignIn.text(host.top(), R.id.sub_title_id).contains("601066"));
    }

    @Test
    public void adrPeerShown() {
        StockDetailActivity detail = open(0, "09988");
        host.runUntil(10000, a -> SignIn.shown(a, R.id.stockADRLayoutId));
        assertTrue("ADR shown", SignIn.showsText(detail.findViewById(R.id.stockADRLayoutId), "BABA") || SignIn.shown(detail, R.id.stockADRLayoutId));
        View adr = detail.findViewById(R.id.stockADRLayoutId);
        // As with A+H, each side's text id must occur exactly once in the ADR row.
        assertTrue("ADR texts inside their row", SignIn.byId(adr, R.id.stockADRLeftId).size() == 1 && SignIn.byId(adr, R.id.stockADRRightId).size() == 1);
    }

    @Test
    public void indexShowsConstituentsAndTheFullList() {
        // open2 starts a one-entry list on any market, here 2005.
        StockDetailActivity detail = open2(2005, "HSI");
        showsQuote(detail, 2005, "HSI");
        // More than one child is required, so the last-row tap below hits a different row than the
        // first.
        host.runUntil(10000, a -> SignIn.shown(a, R.id.recycle_view_id) && ((ViewGroup) a.findViewById(R.id.recycle_view_id)).getChildCount() > 1);
        ViewGroup rows = detail.findViewById(R.id.recycle_view_id);
        assertTrue("constituents", SignIn.showsText(rows, "腾讯控股"));
        SignIn.pause(host);
        // The list's parent is the fragment view. The header is the parent of the name title's
        // layout.
        View frag = (View) rows.getParent(), header = (View) frag.findViewById(R.id.name_layout_id).getParent();
        for (int id : new int[] {R.id.name_id, R.id.price_id, R.id.stock_change_pct_id}) {
            TextView title = frag.findViewById(id);
            View area = (View) title.getParent();
            // Each header title must have text, and its parent area must be clickable and have a
            // height.
            assertTrue("header title " + title.getText(), title.isShown() && title.getText().length() > 0 && area.isClickable() && area.getHeight() > 0);
        }
        // The header's bottom is compared with the list's top, both in the same parent's
        // coordinates.
        assertTrue("header above the list", header.getBottom() <= rows.getTop());
        View row = rows.getChildAt(0);
        View name = row.findViewById(R.id.stock_name_id);
        for (int id : new int[] {R.id.stk_price, R.id.stk_change_pct}) { // the price and the change stand right of the name, on its line
            View v = row.findViewById(id);
            assertTrue("row: " + ((TextView) v).getText() + " beside " + ((TextView) name).getText(), SignIn.rightOf(name, v));
        }
        // Tapping the last row must open SymbolListActivity with the full constituent list.
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        Activity list = host.runUntilOn(com.dz.app.main.market.activity.SymbolListActivity.class, 5000);
        host.runUntil(8000, a -> SignIn.showsText(a.getWindow().getDecorView(), "腾讯控股"));
        assertTrue("full constituent list", SignIn.showsText(list.getWindow().getDecorView(), "腾讯控股"));
    }

    @Test
    public void derivativesOfTheUnderlying() {
        StockDetailActivity detail = open(0, "00700");
        selectTab(detail, R.string.stock_detail_tab_warrant);
        // The warrant tab must list a derivative code from the stub data in the summary container.
        host.runUntil(10000, a -> SignIn.showsText(a.findViewById(R.id.stockSummaryContainerId), "17001"));
        assertTrue("warrants of 00700", SignIn.showsText(detail.findViewById(R.id.stockSummaryContainerId), "17001"));
    }

    @Test
    public void usStockShowsQuoteAndPrePostMarket() {
        StockDetailActivity detail = open2(47000, "AAPL");
        showsQuote(detail, 47000, "AAPL");
        // Waits for the pre/post market line to be shown.
        host.runUntil(8000, a -> SignIn.shown(a, R.id.usPrevPostLineLayoutId));
        assertTrue("pre/post line", SignIn.shown(detail, R.id.usPrevPostLineLayoutId));
        assertTrue("pre/post price", !SignIn.text(detail, R.id.usPrevPostLinePriceId).isEmpty());
        View book = detail.findViewById(R.id.teletextRootLayout); // the first bid and ask under their titles, each figure with its word
        // The US book's first bid is laid out once its price view has a width.
        host.runUntil(5000, a -> book.findViewById(R.id.teletext_bs_us_buy_price_id) != null && book.findViewById(R.id.teletext_bs_us_buy_price_id).getWidth() > 0);
        assertEquals("买盘", textIn(book, R.id.buySellSectionLeftTitleId));
        assertEquals("卖盘", textIn(book, R.id.buySellSectionRightTitleId));
        // The state text must be empty in this book, where only the two titles show.
        assertTrue("no stray state figure", textIn(book, R.id.buySellSectionStateId).isEmpty());
        // Each of the four figures needs a word label on its left.
        labelled(book, R.id.teletext_bs_us_buy_price_id, R.id.teletext_bs_us_buy_vol_id, R.id.teletext_bs_us_sell_price_id, R.id.teletext_bs_us_sell_vol_id);
    }

    @Test
    public void infoAndFinancePagesLoadTheirH5() {
        StockDetailActivity detail = open(0, "00700");
        // Each tab loads a page into a WebView in the summary container, and the URL it loads is
        // what gets checked.
        selectTab(detail, R.string.stock_detail_tab_info);
        assertTrue("info page", webUrl(detail, "/stock-information.html"));
        selectTab(detail, R.string.stock_detail_tab_finance);
        assertTrue("finance page", webUrl(detail, "/stock-financial-home.html"));
    }

    @Test
    public void warrantDetailShowsItsQuote() {
        StockDetailActivity detail = open2(2003, "17001");
        showsQuote(detail, 2003, "17001");
    }

    private boolean webUrl(Activity detail, String path) {
        // A one-element array lets the lambda keep the last URL it read for the return check.
        String[] url = new String[1];
        host.runUntil(8000, a -> (url[0] = lastUrl(a.findViewById(R.id.stockSummaryContainerId))) != null && url[0].contains(path));
        // Also requires "code=00700", so this helper only fits tests opened on that stock.
        return url[0] != null && url[0].contains(path) && url[0].contains("code=00700");
    }

    private static String lastUrl(View v) {
        // Returns the last loaded URL of the first WebView under v that has loaded one, or null
        // when none has.
        return SignIn.byType(v, android.webkit.WebView.class).stream().map(w -> org.robolectric.Shadows.shadowOf(w).getLastLoadedUrl())
                .filter(java.util.Objects::nonNull).findFirst().orElse(null);
    }

    private void selectTab(Activity detail, int nameRes) {
        String name = detail.getString(nameRes);
        // Tabs appear after the summary loads, so this waits up to 10 s for one with the name.
        host.runUntil(10000, a -> tab(a, name) != null);
        com.google.android.material.tabs.TabLayout.Tab t = tab(detail, name);
        assertTrue("tab " + name, t != null);
        t.select();
        // Gives the selected tab 500 ms to swap its content in before the caller checks it.
        host.runUntil(500, a -> false);
    }

    private static com.google.android.material.tabs.TabLayout.Tab tab(Activity a, String name) {
        com.google.android.material.tabs.TabLayout tl = a.findViewById(R.id.stockSummaryTabId);
        // Returns null when the page has no summary tab layout yet, which the wait above treats as
        // not found.
        if (tl == null) return null;
        for (int i = 0; i < tl.getTabCount(); i++) {
            com.google.android.material.tabs.TabLayout.Tab t = tl.getTabAt(i);
            // A tab matches on its own text, or on a view inside its custom view that shows the
            // name.
            if (name.equals(String.valueOf(t.getText())) || SignIn.find(t.getCustomView(), name) != null) return t;
        }
        return null;
    }

    private StockDetailActivity open2(int market, String code) {
        Activity main = SignIn.signIn(host);
        // Same path as open(), but for one stock of any market, always at index 0.
        StockDetailActivity.start(main, new ArrayList<>(Arrays.asList(new BaseStock(market, code))), 0);
        return host.runUntilOn(StockDetailActivity.class, 10000);
    }

    private void showsQuote(StockDetailActivity detail, int market, String code) {
        Market.Instrument in = Servers.quote().getMarket().get(market, code);
        // The title may show the plain, traditional or English name, and any one of the three is
        // accepted.
        List<String> names = Arrays.asList(in.name, in.trName, in.enName);
        TextView title = detail.findViewById(R.id.title_id);
        // The price may show in any view of the window, not only a fixed one.
        Predicate<Activity> shown = a -> names.contains(title.getText().toString()) && SignIn.showsText(a.getWindow().getDecorView(), price(in));
        host.runUntil(10000, shown);
        // The wait does not fail by itself, so the condition is tested once more and a failure
        // names the code, title and price.
        if (!shown.test(detail)) {
            throw new AssertionError(code + ": title '" + title.getText() + "', price " + price(in) + " not shown");
        }
    }

    /** Waits until the title shows the stock's name and some view shows its current price. */
    private void showsQuoteOf(StockDetailActivity detail, String code) {
        // Always uses market 2002, so it fits only the HK codes that the tests open through
        // open().
        showsQuote(detail, 2002, code);
    }

    private static String price(Market.Instrument in) {
        // The format string is built from the instrument's decimals. For example, dec 3 and a
        // price of 312.4 give "%.3f" and "312.400". Locale.US keeps the decimal point a dot.
        return String.format(Locale.US, "%." + in.dec + "f", in.now());
    }

    /** The order book's buy/sell ratio bar takes its 16 dp default height on a high-density screen. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "xhdpi") // at mdpi 16 dp and 16 px are one
    public void orderBookRatioBarIsSixteenDpTall() {
        StockDetailActivity detail = open(0, "00700");
        // Waits until the order book has been laid out below the page's top sections.
        host.runUntil(8000, a -> SignIn.shown(a, R.id.teletextRootLayout) && a.findViewById(R.id.teletextRootLayout).getTop() > 0);
        View order = detail.findViewById(R.id.teletextRootLayout);
        ((View) detail.findViewById(R.id.tabScrollView)).scrollTo(0, order.getTop());
        View bar = order.findViewById(R.id.proportion_id);
        // The bar is measured only after it is shown with a height.
        host.runUntil(8000, a -> bar.isShown() && bar.getHeight() > 0);
        SignIn.pause(host);
        View ratio = bar.findViewById(R.id.center_id);
        float density = detail.getResources().getDisplayMetrics().density;
        // At xhdpi the density is 2, so 16 dp is 32 px. The check needs a density above 1 and a
        // height of at least 16 × density px.
        assertTrue("ratio bar " + ratio.getHeight() + " px at density " + density, density > 1 && ratio.getHeight() >= 16 * density);
    }
}
