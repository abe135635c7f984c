/*
 * Requests quote snapshots for four fixed fund-flow symbols and turns each quote into an
 * HSHKBaseStock with a type code and a net-flow value derived from the quote price. A public
 * request method either picks one symbol by type or takes a caller's list. The private request
 * helper runs a new NewQuotationPresenter through ThreadUtils.requestSync, and its callback hands
 * the quotes to the caller's adapter. That adapter converts the quotes with create and reports
 * them to the IFundFlowListener given at construction: one stock for a single-symbol request, the
 * whole converted list for a list request.
 */
package com.dz.app.main.market.hkstock.hkhs.presenter;

import com.dz.app.base.SimpleStock;
import com.dz.app.main.market.hkstock.hkhs.entity.HSHKBaseStock;
import com.dz.app.manager.GlobalConfig;
import com.velvono.common.BasePresenter;
import com.velvono.common.UpdatableAdapter;
import com.velvono.quote.Fields;
import com.velvono.quote.NewQuotationPresenter;
import com.velvono.quote.StockType;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class HSHKFundFlowPresenter implements BasePresenter {
    /**
     * These type codes serve both as request selectors and as HSHKBaseStock.type. create derives
     * the type from the symbol code, and single-symbol requests then overwrite it with the
     * requested value.
     */
    public static final int TYPE_HK_SH = 0;
    public static final int TYPE_HK_SZ = 1;
    public static final int TYPE_HS_SH = 2;
    public static final int TYPE_HS_SZ = 3;

    private final IFundFlowListener mListener;

    public static double southFundAmount() {
        return 42000;
    }

    public static double northFundAmount() {
        return 52000;
    }

    /**
     * Subtracts the amount from the fixed 42000 base; for example, a price of 1500 gives 40500.
     * create passes the quote price here for the SHHK04 and SZHK04 codes only.
     */
    private static double calculateNetFundFlow(double buyAmount) {
        return southFundAmount() - buyAmount;
    }

    /**
     * Works like calculateNetFundFlow but uses the 52000 base; for example, a price of 1500 gives
     * 50500.
     */
    private static double calculateHSNetFundFlow(double hkDealAmount) {
        return northFundAmount() - hkDealAmount;
    }

    public HSHKFundFlowPresenter(IFundFlowListener listener) {
        mListener = listener;
    }

    private HSHKBaseStock create(ViewQuotation stock) {
        HSHKBaseStock out = new HSHKBaseStock();
        out.copyOnly(stock);

        // restLimit and price both take the same quote price.
        out.restLimit = stock.getPrice();

        out.riseRate = stock.getRiseRate();
        out.price = stock.getPrice();
        out.time = stock.getTime();

        // Only the exact codes SHHK04 and SZHK04 use the 42000 base. Every other code, including
        // unknown ones, uses the 52000 base and becomes TYPE_HS_SZ unless the code is SHHK05.
        if ("SHHK04".equals(out.code) || "SZHK04".equals(out.code)) {
            out.netFundFlow = calculateNetFundFlow(out.price);
            out.type = "SHHK04".equals(out.code) ? TYPE_HK_SH : TYPE_HK_SZ;
        } else {
            out.netFundFlow = calculateHSNetFundFlow(out.price);
            out.type = "SHHK05".equals(out.code) ? TYPE_HS_SH : TYPE_HS_SZ;
        }
        return out;
    }

    public void requestSymbolQuotation(boolean isNorth) {
        // true maps to TYPE_HK_SH and false to TYPE_HK_SZ; the two HS types can be requested only
        // through the int overload.
        requestSymbolQuotation(isNorth ? TYPE_HK_SH : TYPE_HK_SZ);
    }

    public void requestSymbolQuotation(int type) {
        final ViewSimpleStock stock;
        switch (type) {
            // Any unrecognised type value falls through to the TYPE_HK_SH symbol.
            default:
            case TYPE_HK_SH:
                stock = StockType.HK_HKSH_STOCK;
                break;
            case TYPE_HK_SZ:
                stock = StockType.HK_HKSZ_STOCK;
                break;
            case TYPE_HS_SH:
                stock = StockType.HS_SHHK_STOCK;
                break;
            case TYPE_HS_SZ:
                stock = StockType.HS_SZHK_STOCK;
                break;
        }
        List<SimpleStock> stocks = new ArrayList<>(1);
        stocks.add(new SimpleStock(stock));

        request(stocks, new UpdatableAdapter<ViewQuotation>() {
            @Override
            public void onUpdateDataList(List<ViewQuotation> list, int count, String start) {
                // Only the first entry is read; an empty list is ignored.
                if (list.isEmpty()) {
                    return;
                }
                ViewQuotation stock = list.get(0);
                HSHKBaseStock out = create(stock);
                // Replaces the type that create derived from the code, so listeners see the
                // requested type even if the returned code maps differently.
                out.type = type;
                if (null != mListener) {
                    // Both overloads fire for every update, and the boolean form is true only for
                    // TYPE_HK_SH.
                    mListener.onUpdateFundFlow(out, type == TYPE_HK_SH);
                    mListener.onUpdateFundFlow(out, type);
                }
            }
        });
    }

    public void requestSymbolQuotation(List<SimpleStock> stocks) {
        request(stocks, new UpdatableAdapter<ViewQuotation>() {
            @Override
            public void onUpdateDataList(List<ViewQuotation> list, int count, String start) {
                // An empty response still reaches the listener, as an empty list.
                List<HSHKBaseStock> outList = new ArrayList<>(list.size());
                for (ViewQuotation stock : list) {
                    outList.add(create(stock));
                }

                if (null != mListener) {
                    mListener.onUpdateFundFlowList(outList);
                }
            }
        });
    }

    private void request(List<SimpleStock> stocks, UpdatableAdapter<ViewQuotation> adapter) {
        ThreadUtils.requestSync(() -> {
            // A new presenter is built for every call, and the string form of its hashCode serves
            // as the request key.
            NewQuotationPresenter mNQP = new NewQuotationPresenter(GlobalConfig.INSTANCE.getQuoteUrl().getUrl());
            // Only onUpdateDataList is forwarded to the caller's adapter.
            mNQP.requestSymbolDetailNew("" + mNQP.hashCode(), stocks, Fields.HELPER.getBASE_SNAPSHOTS(), new UpdatableAdapter<ViewQuotation>() {
                @Override
                public void onUpdateDataList(List<ViewQuotation> list, int count, String start) {
                    adapter.onUpdateDataList(list, count, start);
                }
            });
        });
    }
}
