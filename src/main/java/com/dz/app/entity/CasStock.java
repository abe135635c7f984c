/*
 * Adds high, low and balance with its direction to BaseStock; numbers start as NaN until filled,
 * and EMPTY provides a shared blank instance.
 */
package com.dz.app.entity;

import com.dz.app.base.BaseStock;

public class CasStock extends BaseStock {

    public static final CasStock EMPTY = new CasStock();

    public double high;
    public double low;
    public double balance;
    public String balanceDirection;

    public CasStock() {
        super();
        high = Double.NaN;
        low = Double.NaN;
        balance = Double.NaN;
    }
}
