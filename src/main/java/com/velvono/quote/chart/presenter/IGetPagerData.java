/*
 * Contract supplying the current ViewQuotation symbol and its ViewFinance data.
 */
package com.velvono.quote.chart.presenter;

import com.velvono.quote.entity.ViewFinance;
import com.velvono.quote.entity.ViewQuotation;

public interface IGetPagerData {
    ViewQuotation getSymbol();

    ViewFinance getFinance();
}
