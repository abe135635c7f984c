/*
 * Rate-limits actions: beyond() returns true, and restarts the wait, only when interval ms (500 by
 * default) have passed since its last true result.
 */
package com.velvono.util;

public class DelayInterval {
    private final long interval;
    private long firstTime;

    public DelayInterval() {
        this(500);
    }

    public DelayInterval(long interval) {
        this.interval = interval;
        this.firstTime = 0L;
    }

    public boolean beyond() {
        long now = System.currentTimeMillis();
        if (now - firstTime >= interval) {
            firstTime = now;
            return true;
        }

        return false;
    }
}
