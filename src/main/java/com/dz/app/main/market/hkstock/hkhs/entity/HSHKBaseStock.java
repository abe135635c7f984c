/*
 * Stock entry that adds rise rate, net inflow, remaining quota and a type that defaults to -1.
 */
package com.dz.app.main.market.hkstock.hkhs.entity;

import com.dz.app.base.BaseStock;

public class HSHKBaseStock extends BaseStock {
    public double riseRate;//涨幅
    public double netFundFlow;//净流入
    public double restLimit;//剩余额度
    public int type = -1;
}
