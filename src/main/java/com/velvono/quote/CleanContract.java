/*
 * Pairs the callback that is told which market phase is current, together with the market and
 * server time, with the hook that installs that callback; CleanDataBroadcastReceiver routes
 * broadcast actions to these methods.
 */
package com.velvono.quote;

import android.content.Context;

import com.velvono.quote.entity2.MarketInfo;

public interface CleanContract {
    public interface Cleanable{
        public void inAfterCallAuctionTime(Context context, MarketInfo marketInfo, String serverTime);
        public void inCallAuctionTime(Context context, MarketInfo marketInfo, String serverTime);
        public void inCleanTime(Context context, MarketInfo marketInfo, String serverTime);
        public void inTradeTime(Context context, MarketInfo marketInfo, String serverTime);
        public void inOtherTime(Context context, MarketInfo marketInfo, String serverTime);
    }
    public interface CleanableCallback{
        public void setCleanable(Cleanable cleanable);
    }
}
