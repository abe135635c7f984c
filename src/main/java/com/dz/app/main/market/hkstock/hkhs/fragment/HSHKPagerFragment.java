/*
 * Wrapper page for one tab. It reads its type, sort settings and stock from its arguments, swaps
 * that stock for a list-specific one, and adds a NewHSHKStockQuoteFragment as a child with the
 * repacked arguments. Show and hide events are forwarded to that child, and show calls are retried
 * until the wrapper has finished initializing.
 */
package com.dz.app.main.market.hkstock.hkhs.fragment;

import android.os.Bundle;
import android.view.View;

import com.dz.app.R;
import com.dz.app.base.BaseFragment;
import com.dz.app.base.BaseStock;
import com.dz.app.base.SimpleStock;
import com.dz.app.base.SymbolMark;
import com.dz.app.entity.Field;
import com.velvono.quote.StockType;
import com.velvono.quote.entity.ViewSimpleStock;

public class HSHKPagerFragment extends BaseFragment {

    private NewHSHKStockQuoteFragment mFragment;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_market_hshk_pager;
    }

    @Override
    public void initLayout(View view) {

        SymbolMark symbolMark = new BaseStock(-1, "");
        SimpleStock simpleStock = SimpleStock.EMPTY;

        // Without arguments the page keeps type -1 and the defaults sortType 2 and desc 1, and its
        // child is told it is not shown.
        int type = -1;

        int sortType = 2;
        int desc = 1;

        Bundle arguments = getArguments();

        if (arguments != null) {

            type = arguments.getInt("type");
            // A type other than -1 marks the launch page, which starts out shown.
            setFragmentShown(type != -1);

            sortType = arguments.getInt("arg1");
            desc = arguments.getInt("arg2");

            SimpleStock stock = arguments.getParcelable("object");
            if (stock != null) {
                symbolMark.marketId = stock.marketId;
                symbolMark.code = stock.code;

                simpleStock = stock;
            }
        }

        // Maps the stock by its code to the matching list stock; unknown codes give a SimpleStock
        // with market -1.
        SimpleStock stock = new SimpleStock(getSimpleStockForList(simpleStock));

        mFragment = new NewHSHKStockQuoteFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("arg1", sortType);
        bundle.putInt("arg2", desc);
        bundle.putParcelable("object1", stock);
        // The child gets the sort settings both as plain ints and packed in a Field under the key
        // object.
        bundle.putParcelable("object", new Field(sortType, desc));
        bundle.putBoolean("fragmentShow", type != -1);

        mFragment.setArguments(bundle);

        // commitAllowingStateLoss lets the child be added even after the host's state has been
        // saved.
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.stock_quote_root_layout_id, mFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Four fixed codes map to fixed list stocks; null or any other code yields new SimpleStock(-1,
     * "", 1).
     */
    private ViewSimpleStock getSimpleStockForList(SimpleStock simpleStock) {
        if (simpleStock != null) {
            if ("SHHK04".equals(simpleStock.code)) {
                return StockType.HK_GGT_H_FOR_LIST;
            } else if ("SZHK04".equals(simpleStock.code)) {
                return StockType.HK_GGT_S_FOR_LIST;
            } else if ("SHHK05".equals(simpleStock.code)) {
                return StockType.HK_HGT_FOR_LIST;
            } else if ("SZHK05".equals(simpleStock.code)) {
                return StockType.HK_SGT_FOR_LIST;
            }
        }
        return new SimpleStock(-1, "", 1);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onFragmentHidden(boolean initiativeCall) {
        super.onFragmentHidden(initiativeCall);
        // isAdded keeps a child that is not yet attached from being hidden.
        if (mFragment != null && mFragment.isAdded()) {
            mFragment.onFragmentHidden();
        }
    }

    @Override
    public void onFragmentShown(boolean initiativeCall) {
        super.onFragmentShown(initiativeCall);
        // When not called directly, it re-posts itself after 500 ms with isInitDone() as the flag,
        // so it retries every 500 ms until init is done and then forwards the show to the child.
        if (initiativeCall) {
            if (mFragment != null) {
                mFragment.onFragmentShown();
            }
        } else {
            post(() -> onFragmentShown(isInitDone()), 500);
        }
    }
}
