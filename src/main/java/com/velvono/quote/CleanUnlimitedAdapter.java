/*
 * Cleanable whose phase hooks fire on every N-th call of a phase rather than a fixed number of
 * times. Each phase keeps a call counter that starts at its default N; the hook runs when N is 1
 * or less or when the counter is a multiple of N, and the counter then increments. Entering a
 * phase resets the counters of the other phases, and inOtherTime resets all four, so the first
 * call after a phase change always fires.
 */
package com.velvono.quote;

import android.content.Context;

import com.velvono.quote.entity2.MarketInfo;

public class CleanUnlimitedAdapter implements CleanContract.Cleanable {
    /**
     * Default period for the no-arg constructor: hooks fire on every second call of a phase.
     */
    private static final int MAX_CLEAN_COUNT = 2;

    public CleanUnlimitedAdapter() {
        this(MAX_CLEAN_COUNT);
    }

    /**
     * Uses one period for all four phases.
     */
    public CleanUnlimitedAdapter(int defCount) {
        this(defCount, defCount, defCount, defCount);
    }

    public CleanUnlimitedAdapter(int cleanTimeDefCount, int callAuctionDefCount,
                                 int afterAuctionDefCount, int tradeDefCount) {
        this.inDefaultCleanTimeCount = cleanTimeDefCount;
        this.inDefaultCallAuctionCount = callAuctionDefCount;
        this.inDefaultAfterCallAuctionCount = afterAuctionDefCount;
        this.inDefaultTradeCount = tradeDefCount;
        inCleanTimeCount = inDefaultCleanTimeCount;
        inCallAuctionCount = inDefaultCallAuctionCount;
        inAfterCallAuctionCount = inDefaultAfterCallAuctionCount;
        inTradeCount = inDefaultTradeCount;
    }


    private int inDefaultCleanTimeCount;
    private int inDefaultCallAuctionCount;
    private int inDefaultAfterCallAuctionCount;
    private int inDefaultTradeCount;
    private int inCleanTimeCount;
    private int inCallAuctionCount;
    private int inAfterCallAuctionCount;
    private int inTradeCount;

    @Override
    public final void inAfterCallAuctionTime(Context context, MarketInfo marketInfo, String serverTime) {
        // The counter starts at its default, so the first call always fires; with default 2 the
        // counter goes 2, 3, 4 and the hook runs on the 1st and 3rd calls. Defaults of 1 or less
        // fire on every call and keep the modulo off a zero divisor.
        if (inDefaultAfterCallAuctionCount <= 1 || inAfterCallAuctionCount % inDefaultAfterCallAuctionCount == 0) {
            inAfterCallAuctionTimeImpl(context, marketInfo, serverTime);
        }
        inAfterCallAuctionCount++;
        // Leaving trading resets the trade counter, so the first trade call after this fires.
        inTradeCount = inDefaultTradeCount;
    }

    protected void inAfterCallAuctionTimeImpl(Context context, MarketInfo marketInfo, String serverTime) {
    }

    @Override
    public final void inCallAuctionTime(Context context, MarketInfo marketInfo, String serverTime) {
        if (inDefaultCallAuctionCount <= 1 || inCallAuctionCount % inDefaultCallAuctionCount == 0) {
            inCallAuctionTimeImpl(context, marketInfo, serverTime);
        }
        inCallAuctionCount++;
        inTradeCount = inDefaultTradeCount;
    }

    protected void inCallAuctionTimeImpl(Context context, MarketInfo marketInfo, String serverTime) {
    }

    @Override
    public final void inCleanTime(Context context, MarketInfo marketInfo, String serverTime) {
        if (inDefaultCleanTimeCount <= 1 || inCleanTimeCount % inDefaultCleanTimeCount == 0) {
            inCleanTimeImpl(context, marketInfo, serverTime);
        }
        inCleanTimeCount++;
        inTradeCount = inDefaultTradeCount;
    }

    protected void inCleanTimeImpl(Context context, MarketInfo marketInfo, String serverTime) {
    }

    @Override
    public final void inTradeTime(Context context, MarketInfo marketInfo, String serverTime) {
        if (inDefaultTradeCount <= 1 || inTradeCount % inDefaultTradeCount == 0) {
            inTradeTimeImpl(context, marketInfo, serverTime);
        }
        inTradeCount++;
        // Trading resets the three non-trade counters for their next occurrence.
        inAfterCallAuctionCount = inDefaultAfterCallAuctionCount;
        inCallAuctionCount = inDefaultCallAuctionCount;
        inCleanTimeCount = inDefaultCleanTimeCount;
    }

    protected void inTradeTimeImpl(Context context, MarketInfo marketInfo, String serverTime) {
    }

    /**
     * Resets all four counters, so the next call of any phase fires; an override that skips super
     * loses this.
     */
    @Override
    public void inOtherTime(Context context, MarketInfo marketInfo, String serverTime) {
        inAfterCallAuctionCount = inDefaultAfterCallAuctionCount;
        inCallAuctionCount = inDefaultCallAuctionCount;
        inCleanTimeCount = inDefaultCleanTimeCount;
        inTradeCount = inDefaultTradeCount;
    }
}
