/*
 * Base Cleanable that runs each phase's hook only a limited number of times per stretch of that
 * phase. Each phase has a remaining count that starts at its default, and a call runs the matching
 * protected hook while the count is positive and then decrements it. Entering any non-trade phase
 * refills the trade count, entering the trade phase refills the other three, and inOtherTime
 * refills all four, so hooks fire again after the phase changes. Subclasses override the Impl
 * hooks, while the public entry points are final.
 */
package com.velvono.quote;

import android.content.Context;

import com.velvono.quote.entity2.MarketInfo;

public class CleanLimitAdapter implements CleanContract.Cleanable {
    /**
     * Default per-phase limit for the no-arg constructor: each hook fires once per stretch of its
     * phase.
     */
    private static final int MAX_CLEAN_COUNT = 1;

    protected CleanLimitAdapter() {
        this(MAX_CLEAN_COUNT);
    }

    private CleanLimitAdapter(int defCount) {
        this(defCount, defCount, defCount, defCount);
    }

    /**
     * A default of zero or less disables that phase's hook, since its count never becomes
     * positive.
     */
    protected CleanLimitAdapter(int cleanTimeDefCount, int callAuctionDefCount,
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
        // With defaults of 1, the first call runs the hook and leaves 0, repeat calls do nothing,
        // and the count returns to 1 only after inTradeTime or inOtherTime.
        if (inAfterCallAuctionCount > 0) {
            inAfterCallAuctionTimeImpl(context, marketInfo, serverTime);
            inAfterCallAuctionCount -= 1;
        }
        // Any non-trade phase refills the trade count, so the trade hook fires again when trading
        // resumes.
        inTradeCount = inDefaultTradeCount;
    }

    protected void inAfterCallAuctionTimeImpl(Context context, MarketInfo marketInfo, String serverTime) {
    }

    @Override
    public final void inCallAuctionTime(Context context, MarketInfo marketInfo, String serverTime) {
        if (inCallAuctionCount > 0) {
            inCallAuctionTimeImpl(context, marketInfo, serverTime);
            inCallAuctionCount -= 1;
        }
        inTradeCount = inDefaultTradeCount;
    }

    protected void inCallAuctionTimeImpl(Context context, MarketInfo marketInfo, String serverTime) {
    }

    @Override
    public final void inCleanTime(Context context, MarketInfo marketInfo, String serverTime) {
        if (inCleanTimeCount > 0) {
            inCleanTimeImpl(context, marketInfo, serverTime);
            inCleanTimeCount -= 1;
        }
        inTradeCount = inDefaultTradeCount;
    }

    protected void inCleanTimeImpl(Context context, MarketInfo marketInfo, String serverTime) {
    }

    @Override
    public final void inTradeTime(Context context, MarketInfo marketInfo, String serverTime) {
        if (inTradeCount > 0) {
            inTradeTimeImpl(context, marketInfo, serverTime);
            inTradeCount -= 1;
        }
        // Trading refills the three non-trade counts for their next occurrence.
        inAfterCallAuctionCount = inDefaultAfterCallAuctionCount;
        inCallAuctionCount = inDefaultCallAuctionCount;
        inCleanTimeCount = inDefaultCleanTimeCount;
    }

    protected void inTradeTimeImpl(Context context, MarketInfo marketInfo, String serverTime) {
    }

    /**
     * Not final: an override that skips super leaves the counts unrefilled.
     */
    @Override
    public void inOtherTime(Context context, MarketInfo marketInfo, String serverTime) {
        inAfterCallAuctionCount = inDefaultAfterCallAuctionCount;
        inCallAuctionCount = inDefaultCallAuctionCount;
        inCleanTimeCount = inDefaultCleanTimeCount;
        inTradeCount = inDefaultTradeCount;
    }
}
