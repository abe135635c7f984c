/*
 * Stock quote panel built on AbsHandicapFragment: it loads the stock title arrays from resources
 * and fills the common section with the base class's default filler unchanged. For the expanded
 * section, updateMoreHandicap maps each row position to three field ids read through getValue.
 * initData adds nothing to the base initialization.
 */
package com.dz.app.main.market.fragment.page;

import com.dz.app.main.market.widget.CommonHandicap;
import com.dz.app.main.market.widget.HandicapLine;
import com.velvono.quote.entity.ViewQuotation;

/**
 * 股票盘口
 */
public class StockHandicapFragment extends AbsHandicapFragment {

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    protected String[] getDefaultTitles() {
        return getContext().getResources().getStringArray(com.dz.app.R.array.stock_common_handicap_titles);
    }

    @Override
    protected String[] getMoreTitles() {
        return getContext().getResources().getStringArray(com.dz.app.R.array.stock_more_handicap_titles);
    }

    @Override
    protected void updateCommonHandicap(ViewQuotation tQuotation, CommonHandicap commonHandicap) {
        defaultUpdatingCommonHandicap(tQuotation, commonHandicap);
    }

    @Override
    protected void updateMoreHandicap(ViewQuotation push, HandicapLine h, int position) {
        String[] strings;

        // Rows 0 to 6 show three values each. Row 7 shows one value and two empty cells, and any
        // position beyond 7 shows "--" in every cell, so a row is always filled with three
        // strings.
        switch (position) {
            case 0:
                strings = new String[]{getValue(push, 64), getValue(push, 5), getValue(push, 67)};
                break;
            case 1:
                strings = new String[]{getValue(push, 63), getValue(push, 6), getValue(push, 66)};
                break;
            case 2:
                strings = new String[]{getValue(push, 68), getValue(push, 8), getValue(push, 65)};
                break;
            case 3:
                strings = new String[]{getValue(push, 40), getValue(push, 11), getValue(push, 47)};
                break;
            case 4:
                strings = new String[]{getValue(push, 41), getValue(push, 10), getValue(push, 46)};
                break;
            case 5:
                strings = new String[]{getValue(push, 83), getValue(push, 79), getValue(push, 78)};
                break;
            case 6:
                strings = new String[]{getValue(push, 84), getValue(push, 80), getValue(push, 81)};
                break;
            case 7:
                strings = new String[]{getValue(push, 71), "", ""};
                break;
            default:
                strings = new String[]{"--", "--", "--"};
                break;
        }
        h.setValues(strings);
    }


}
