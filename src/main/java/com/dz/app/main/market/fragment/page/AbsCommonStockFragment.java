/*
 * Base fragment that restores a stock, its list position, a data-source tag and a load-on-create
 * flag from its arguments.
 */
package com.dz.app.main.market.fragment.page;

import android.os.Bundle;

import com.dz.app.base.BaseFragment;
import com.dz.app.base.BaseStock;

public abstract class AbsCommonStockFragment extends BaseFragment {
    protected int mPosition;

    protected BaseStock mStock = new BaseStock();
    /**
     * 标记采集数据来源
     */
    protected String mPageFrom;
    protected boolean needGetDataCreating;

    public void readBundle(Bundle arg) {
        super.readBundle(arg);
        BaseStock stock = null;
        if (arg != null) {
            stock = arg.getParcelable("object");
            mPosition = arg.getInt("arg", 0);
            needGetDataCreating = arg.getBoolean("needGetDataCreating", false);
            mPageFrom = arg.getString("from", null);
        }
        // mStock is never null after this: a missing bundle or parcel leaves an empty BaseStock.
        mStock = stock != null ? stock : new BaseStock();
    }
}
