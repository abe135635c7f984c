/*
 * Broadcast receiver that turns market-phase intents into calls on a Cleanable listener. It reads
 * the server time and a serialized MarketInfo from the extras and picks the listener method by
 * action, doing nothing further when no listener is set. getActions lists the actions to register
 * for, and setCleanable can swap the listener after construction.
 */
package com.velvono.quote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvono.quote.entity2.MarketInfo;

public class CleanDataBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "清盘广播";
    public static final String ACTION_OTHERS = "dzkj.app.action.OTHERS";
    public static final String ACTION_CLEAR_DATA = "dzkj.app.action.CLEAR_DATA";
    public static final String ACTION_NEED_SYNC_TREND_DATA = "dzkj.app.action.SYNC_TREND_DATA";
    public static final String ACTION_BETWEEN_CALL_AUCTION_AND_OPEN = "dzkj.app.action.BETWEEN_CALL_AUCTION_AND_OPEN";
    public static final String ACTION_IN_CALL_AUCTION = "dzkj.app.action.IN_CALL_AUCTION";
    public static final String ACTION_IN_TRADE_TIME = "dzkj.app.action.IN_TRADE_TIME";
    public static final String KEY_MARKET_INFO = "marketInfo";
    public static final String KEY_SERVER_TIME = "serverTime";

    private CleanContract.Cleanable mListener;

    /**
     * Leaves the listener null, so broadcasts are ignored until setCleanable is called.
     */
    public CleanDataBroadcastReceiver() {
        this(null);
    }

    public CleanDataBroadcastReceiver(CleanContract.Cleanable cleanable) {
        mListener = cleanable;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();

        String serverTime = null;
        MarketInfo market = null;

        // Without extras, both values reach the listener as null, so listeners must accept a null
        // market and time.
        if (bundle != null) {
            serverTime = bundle.getString(KEY_SERVER_TIME);
            market = (MarketInfo) bundle.getSerializable(KEY_MARKET_INFO);
        }


        if (ACTION_IN_CALL_AUCTION.equals(action)) {
            if (mListener != null) {
                mListener.inCallAuctionTime(context, market, serverTime);
            }
        }
        else if (ACTION_BETWEEN_CALL_AUCTION_AND_OPEN.equals(action)) {
            if (mListener != null) {
                mListener.inAfterCallAuctionTime(context, market, serverTime);
            }
        } else if (ACTION_CLEAR_DATA.equals(action)) {
            if (mListener != null) {
                mListener.inCleanTime(context, market, serverTime);
            }
        } else if (ACTION_NEED_SYNC_TREND_DATA.equals(action)
                || ACTION_IN_TRADE_TIME.equals(action)) {
            if (mListener != null) {
                mListener.inTradeTime(context, market, serverTime);
            }
        } else {
            if (mListener != null) {
                mListener.inOtherTime(context, market, serverTime);
            }
        }
    }

    /**
     * A new array is built on each call, so callers may change it freely.
     */
    public final String[] getActions() {
        return new String[]{ACTION_OTHERS, ACTION_CLEAR_DATA, ACTION_NEED_SYNC_TREND_DATA,
                ACTION_BETWEEN_CALL_AUCTION_AND_OPEN, ACTION_IN_CALL_AUCTION, ACTION_IN_TRADE_TIME};
    }

    public void setCleanable(CleanContract.Cleanable cleanable) {
        this.mListener = cleanable;
    }
}
