/*
 * Holds one time-stamped point of a price and percentage-change series.
 */
package com.dz.app.main.market.hkstock.hkhs.presenter;

public final class FundFlowData {
    public String time;
    public double price;
    public double changePct;
}
