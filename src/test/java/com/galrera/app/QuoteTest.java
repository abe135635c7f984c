/*
 * Signs in before each test and waits until GlobalConfig holds a non-empty quote URL, then
 * compares what the presenter's callbacks receive with the quote replacement's Market data. Each
 * request goes through await, which hands a fresh Got to the request and runs the host until one
 * of Got's callbacks has fired. Push tests register a QuotePush receiver with a PushHelper, then
 * call the server's step to move a price. dropConnections cuts the sockets, so the next request
 * can only succeed if the engine reconnects.
 */
package com.galrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dz.app.manager.GlobalConfig;
import com.velvono.common.IUpdatable;
import com.velvono.quote.Fields;
import com.velvono.quote.NewQuotationPresenter;
import com.velvono.quote.PushHelper;
import com.velvono.quote.QuotePush;
import com.velvono.quote.entity.ViewKlineData;
import com.velvono.quote.entity.ViewKlineDataSet;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.quote.entity.ViewTrendDataSet;
import dz.app.quote.bean.DZQuotePushSnapshots;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.Servers;
import stubs.server.quote.Market;

/**
 * The quote engine as the screens use it (NewQuotationPresenter, PushHelper) over the connection the
 * app makes after login (gateway list -> QuoteUrlImpl -> WebSocket), the quote replacement answering.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteTest {
    /**
     * Market 2002 with code 00700; the tests look up the same pair in the Market to compare
     * against.
     */
    private static final ViewSimpleStock TENCENT = ViewSimpleStock.Companion.create(2002, "00700");

    @Rule
    public final AppHost host = new AppHost();
    private Market market;

    @Before
    public void signIn() {
        SignIn.signIn(host);
        // Waits up to 10 s for both the URL flag and a non-empty URL; the assertion after it
        // checks only the flag.
        host.runUntil(10000, a -> GlobalConfig.INSTANCE.getQuoteUrl().hasUrl()
                && !GlobalConfig.INSTANCE.getQuoteUrl().getUrl().isEmpty());
        assertTrue("no quote server after login", GlobalConfig.INSTANCE.getQuoteUrl().hasUrl());
        // Read after login, so each test compares against the instruments the running server
        // holds.
        market = Servers.quote().getMarket();
    }

    @Test
    public void snapshotCarriesTheServersQuote() {
        Market.Instrument in = market.get(2002, "00700");
        // The price is read before the request because the server may move it meanwhile; the last
        // check accepts either this earlier price or the current one.
        double before = in.now();
        Got<ViewQuotation> got = await(g -> presenter().requestSymbolDetailNew("snap", List.of(TENCENT), true, g));
        ViewQuotation q = got.only();
        assertEquals("00700", q.getCode());
        assertEquals("腾讯控股", q.getName());
        // Doubles are compared with a 1e-9 tolerance rather than exactly.
        assertEquals(in.prevClose, q.getPrevClose(), 1e-9);
        assertTrue(q.getPrice() == before || q.getPrice() == in.now());
    }

    @Test
    public void rankingIsOrderedByTheFieldInBothDirections() {
        // Market 2002 with an empty code; every ranked row must then belong to market 2002.
        ViewSimpleStock hk = ViewSimpleStock.Companion.create(2002, "", 1);
        String field = Fields.HELPER.getSortFieldBy(2); // price_rise_rate
        // The lambda's parameter type is written out because .list is read straight off await's
        // result, which leaves Java no target type to infer T from. The two calls differ only in
        // the argument before the callback: 1 must give descending rise rates, 0 ascending.
        List<ViewQuotation> down = await((Got<ViewQuotation> g) -> presenter().requestSymbolRankingListNew(
                List.of(hk), Fields.HELPER.getFULL_SNAPSHOTS(), "rank", field, 0, 5, 1, g)).list;
        List<ViewQuotation> up = await((Got<ViewQuotation> g) -> presenter().requestSymbolRankingListNew(
                List.of(hk), Fields.HELPER.getFULL_SNAPSHOTS(), "rank", field, 0, 5, 0, g)).list;
        assertEquals(5, down.size());
        assertEquals(5, up.size());
        for (int i = 1; i < 5; i++) {
            assertTrue(down.get(i - 1).getPriceRiseRate() >= down.get(i).getPriceRiseRate());
            assertTrue(up.get(i - 1).getPriceRiseRate() <= up.get(i).getPriceRiseRate());
        }
        for (ViewQuotation q : down) assertEquals(2002, q.getMarketId());
        // The first rows of the two orders must differ, which shows the direction argument
        // actually changed the result.
        assertFalse(down.get(0).getCode().equals(up.get(0).getCode()));
    }

    @Test
    public void dayKlineIsBuiltFromTheServersBars() {
        List<Market.Bar> past = market.get(2002, "00700").dailyBars;
        Got<ViewKlineDataSet> got = await(g -> presenter().requestNewKlineDataList("kline", TENCENT, 3, 30, 0, 10, null, g));
        List<ViewKlineData> bars = got.only().getKlineDataList();
        assertEquals(30, bars.size());
        // the last bar is today's; the 29 before it are the server's last past days
        for (int i = 0; i < 29; i++) {
            // Result index i maps to past index size-29+i: with 100 past bars, result bar 0 is
            // past bar 71 and result bar 28 is past bar 99.
            assertEquals(past.get(past.size() - 29 + i).close, bars.get(i).getClosePrice(), 1e-9);
        }
    }

    @Test
    public void fiveDayTrendHasFiveDaysEndingToday() {
        Market.Instrument in = market.get(2002, "00700");
        Got<ViewTrendDataSet> got = await(g -> presenter().requestNewTrendDataWithFiveDays("trend", TENCENT, g));
        // Five day sets, with today's at index 4; its date must match the Market's trade day for
        // this instrument, formatted with Market.DAY.
        assertEquals(5, got.list.size());
        ViewTrendDataSet today = got.list.get(4);
        assertEquals(market.tradeDay(in).format(Market.DAY), today.getTrendDataTradeDay());
        assertEquals(in.prevClose, today.getPrevClose(), 1e-9);
        assertFalse(today.getTrendDataList().isEmpty());
    }

    @Test
    public void priceChangeIsPushedToTheSubscriber() {
        // Copy-on-write because the receiver appends to this list while the test thread streams
        // over it in the wait predicates.
        List<DZQuotePushSnapshots> pushed = new CopyOnWriteArrayList<>();
        // Null lists are skipped, so a push without snapshots adds nothing and does not throw.
        QuotePush receiver = (list, code) -> { if (list != null) pushed.addAll(list); };
        PushHelper helper = new PushHelper(GlobalConfig.INSTANCE.getQuoteUrl(), "quote_test");
        helper.onResume();
        helper.clearAndRegister(List.of(TENCENT), receiver);
        host.runUntil(8000, a -> !pushed.isEmpty()); // the subscription's first quote
        assertFalse("no quote after subscribing", pushed.isEmpty());
        // Cleared after the first quote, so the next check can only pass on a push that follows
        // the server's step.
        pushed.clear();
        // step moves the instrument and returns its new price, which must then arrive in a push
        // with exactly the same double value, since == is used.
        double price = Servers.quote().step(2002, "00700");
        host.runUntil(8000, a -> pushed.stream().anyMatch(p -> "00700".equals(p.code) && p.now == price));
        assertTrue("no push of " + price, pushed.stream().anyMatch(p -> "00700".equals(p.code) && p.now == price));
    }

    @Test
    public void unknownCodeReachesTheCallbackAsTheServersError() {
        ViewSimpleStock unknown = ViewSimpleStock.Companion.create(2002, "99999");
        Got<ViewQuotation> got = await(g -> presenter().requestSymbolDetailNew("snap", List.of(unknown), true, g));
        // The server's error code must reach onUpdateError as the same number, rather than turning
        // into an empty list.
        assertEquals(Integer.valueOf(stubs.server.quote.QuoteHandler.ERR_UNKNOWN_SYMBOL), got.error);
    }

    @Test
    public void droppedConnectionReconnectsForTheNextRequest() {
        await((Got<ViewQuotation> g) -> presenter().requestSymbolDetailNew("snap", List.of(TENCENT), true, g)).only();
        // Cuts the sockets only after one request has succeeded, so the second request proves that
        // a new connection was made.
        Servers.quote().dropConnections();
        host.runUntil(4000, a -> false); // the engine reconnects after its 3 s delay
        // A tag different from the first request's is used for the second one.
        Got<ViewQuotation> got = await(g -> presenter().requestSymbolDetailNew("snap2", List.of(TENCENT), true, g));
        assertEquals("00700", got.only().getCode());
    }

    // ------------------------------------------------------------------ helpers

    private NewQuotationPresenter presenter() {
        // A new presenter is built for each request on the URL held at that moment, so no
        // presenter state carries over between requests.
        return new NewQuotationPresenter(GlobalConfig.INSTANCE.getQuoteUrl().getUrl());
    }

    /**
     * Runs the request with a fresh Got, waits up to 8 s for any of its callbacks, and fails with
     * "no callback" otherwise; the caller then reads list, error or empty.
     */
    private <T> Got<T> await(java.util.function.Consumer<Got<T>> request) {
        Got<T> got = new Got<>();
        request.accept(got);
        host.runUntil(8000, a -> got.fired());
        assertTrue("no callback", got.fired());
        return got;
    }

    /** The callback a screen gives the presenter: records what it got. */
    static final class Got<T> implements IUpdatable<T> {
        /**
         * volatile, because the callbacks may write from another thread while the test thread
         * polls fired().
         */
        volatile List<T> list;
        volatile Integer error;
        volatile String msg;
        volatile boolean empty;

        @Override
        public void onUpdateDataList(List<T> l, int more, String m) {
            // Copied, so later changes to the presenter's list cannot alter what the test reads; a
            // null list becomes empty, which still counts as fired.
            list = l == null ? Collections.emptyList() : new ArrayList<>(l);
        }

        @Override
        public void onUpdateEmptyList(String m) {
            msg = m;
            empty = true;
        }

        @Override
        public void onUpdateError(int code, String m) {
            msg = m;
            error = code;
        }

        boolean fired() {
            // Any one of the three callbacks ends await's wait; msg on its own does not.
            return list != null || empty || error != null;
        }

        T only() {
            // The message shows the error code, text and empty flag, so a request that did not
            // deliver a list explains why.
            assertNotNull("error " + error + " " + msg + " / empty " + empty, list);
            assertEquals(1, list.size());
            return list.get(0);
        }
    }
}
