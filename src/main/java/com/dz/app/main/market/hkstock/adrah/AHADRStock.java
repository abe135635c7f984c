/*
 * Pairs two quotations with a server-sent premium and ranks rows by a live premium recomputed from
 * current prices. getPremium derives an exchange rate from the server premium and both prices,
 * stores it in exchangeRate, then applies it to later prices; compareTo orders rows by that
 * result.
 */
package com.dz.app.main.market.hkstock.adrah;

import androidx.annotation.NonNull;

import com.dz.app.base.SimpleStock;
import com.velvono.common.KeyMark;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.util.QuoteUtils;

/**
 * AH股的结构体
 */

public class AHADRStock implements Comparable<AHADRStock>, KeyMark {
    public ViewQuotation mFirstStock;
    public ViewQuotation mSecondStock;
    /**
     * Stays NaN until getPremium can derive it; once a nonzero value is stored, getPremium does
     * not recompute it.
     */
    public double exchangeRate = Double.NaN;
    /**
     * Set by the presenter; returned whenever a live premium cannot be computed.
     */
    public double premium = Double.NaN;
    public SimpleStock exchangeStock;

    @Override
    public String getKey() {
        return mFirstStock != null ? mFirstStock.getKey():null;
    }

    //AH股实时升水 (H * 汇率 - A) / A
    public double getPremium(){
        if(mFirstStock != null && mSecondStock != null){
            double a = mFirstStock.getPrice();
            double h = mSecondStock.getPrice();
            //实时价格无效 使用昨收
            if(QuoteUtils.illegal(a)){
                a = mFirstStock.getPrevClose();
            }
            //h股当前实时价格
            if(QuoteUtils.illegal(h)){
                h = mSecondStock.getPrevClose();
            }
            // Deriving the rate from the same prices makes the first live premium equal the server
            // one: premium 0.2, a 10, h 12 gives rate 1.2 × 10 / 12 = 1.0, then (12 × 1.0 − 10) /
            // 10 = 0.2.
            if(exchangeRate == 0 || Double.isNaN(exchangeRate)){
                exchangeRate = getNewExchangeRate(premium,a,h);
            }
            // a != 0 guards the division; a NaN rate (no server premium, or h is zero) falls
            // through to the server value.
            if(!Double.isNaN(a) && !Double.isNaN(h) && a != 0 && !Double.isNaN(exchangeRate)){
                double newPremium = (h * exchangeRate - a) / a;
                if(!Double.isNaN(newPremium)){
                    return newPremium;
                }else{
                    //若当前计算升水为NaN 则使用服务器推送值
                    return premium;
                }
            }else{
                //无法计算实时升水 则使用服务器推送值
                return premium;
            }
        }
        //此时为服务器推送值
        return premium;
    }

    @Override
    public int compareTo(@NonNull AHADRStock o) {
        // A NaN premium makes both comparisons false, so such a row compares equal to any row.
        double source = getPremium();
        double target = o.getPremium();
        if(source > target){
            return 1;
        }else if(source < target){
            return -1;
        }else{
            return 0;
        }
    }

    /**
     * 根据升水计算汇率
     */
    private double getNewExchangeRate(double premium,double aPrice,double hPrice){
        if(Double.isNaN(premium) || Double.isNaN(aPrice) || Double.isNaN(hPrice) || hPrice == 0){
            return Double.NaN;
        }
        return (premium + 1) * aPrice / hPrice;
    }
}
