/*
 * Holds one open/close minute pair and exposes it through IOCTime; toString renders it as JSON
 * text such as {"open":570,"close":690}.
 */
package com.velvono.quote.entity2;

import org.jetbrains.annotations.NotNull;

public class OCTime implements IOCTime {
    public int open;//开盘时间，绝对时间
    public int close;//收盘时间，绝对时间

    public OCTime() {
    }

    public OCTime(int open, int close) {
        this.open = open;
        this.close = close;
    }

    @Override
    public int getOpen() {
        return open;
    }

    @Override
    public int getClose() {
        return close;
    }

    @NotNull
    @Override
    public String toString() {
        return "{\"open\":" + open + ",\"close\":" + close +"}";
    }
}
