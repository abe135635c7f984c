/*
 * Converts quote library entities into the app's stock objects, name strings and keyed maps. Names
 * are localized by one rule, the TW theme check on the app context. The list conversions return a
 * new list, which is empty when the input is null.
 */
package com.dz.app.main.market.util;

import com.dz.app.base.BaseStock;
import com.dz.app.base.SimpleStock;
import com.dz.common.BUtils;
import com.dz.common.ThemeUtil;
import com.velvono.common.KeyMark;
import com.velvono.quote.Fields;
import com.velvono.quote.Transfers;
import com.velvono.quote.chart.MarketUtils;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.util.ListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class TransferUtils {

    public static List<BaseStock> transfer2BaseStock(List<ViewQuotation> quotations) {
        if (quotations != null) {
            List<BaseStock> stocks = new ArrayList<>(quotations.size());
            for (ViewQuotation quotation : quotations) {
                String name = transferName(quotation.getName(), quotation.getTraditionalName(), quotation.getEnglishName());
                // Uses the previous settlement as lastClose only when MarketUtils treats the
                // market as CN futures and it is also type 9; every other quotation uses the
                // previous close.
                boolean isFutures = MarketUtils.isCNFutures(BUtils.getApp(), quotation.getMarketId())
                        && Stocks.isFutures(quotation.getMarketId());

                BaseStock stock = new BaseStock();
                stock.copyOnly(quotation);
                // Name and lastClose are assigned after copyOnly, so these are the values the
                // stock keeps.
                stock.name = name;
                stock.lastClose = isFutures
                        ? quotation.getPrevSettle()
                        : quotation.getPrevClose();

                stocks.add(stock);
            }
            return stocks;
        } else {
            return new ArrayList<>(0);
        }
    }

    public static List<ViewSimpleStock> transferViewQuotation(List<ViewQuotation> quotations) {
        if (quotations != null) {
            List<ViewSimpleStock> stocks = new ArrayList<>(quotations.size());
            for (ViewQuotation quotation : quotations) {
                stocks.add(new SimpleStock(
                        quotation.getMarketId(),
                        quotation.getCode()
                ));
            }
            return stocks;
        } else {
            return new ArrayList<>(0);
        }
    }

    /**
     * A null stock yields the -- placeholder instead of throwing.
     */
    public static String transferName(BaseStock stock) {
        if (stock == null) {
            return "--";
        } else {
            return transferName(stock.name, stock.twName, stock.enName);
        }
    }

    public static String transferName(String cnName, String twName, String enName) {
        // The TW theme selects the TW language and every other theme selects CN; the English name
        // is still passed through to Transfers.
        boolean isTW = ThemeUtil.isTW(BUtils.getApp());
        return Transfers.INSTANCE.transferName(isTW ? Fields.Language.TW : Fields.Language.CN, cnName, twName, enName);
    }

    public static Map<String, ViewQuotation> newCopyPush2(List<ViewQuotation> quotationList) {
        return Transfers.INSTANCE.newCopyPush(quotationList);
    }

    public static Map<String, ? super KeyMark> transferListToMap(List<? extends KeyMark> list) {
        return ListUtils.toMap(list);
    }
}
