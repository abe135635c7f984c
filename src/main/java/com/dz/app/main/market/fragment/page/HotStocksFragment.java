/*
 * After the parent lays out the index stock list, sets sortType to 1 and tags the change-percent
 * title with 0, replacing the parent's initial sort state.
 */
package com.dz.app.main.market.fragment.page;

import android.view.View;

public class HotStocksFragment extends IndexStocksFragment {
    @Override
    public void initLayout(View rootView) {
        super.initLayout(rootView);
        sortType = 1;
        mChangePctTitleView.setTag(Integer.valueOf(0));
    }

}
