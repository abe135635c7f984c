/*
 * Fund quotes use the base class's default common handicap. The extra section has six line
 * positions, each filled with three quotation values read through getValue with fixed field ids.
 * Titles come from the fund string arrays.
 */
package com.dz.app.main.market.fragment.page;

import com.dz.app.R;
import com.dz.app.main.market.widget.CommonHandicap;
import com.dz.app.main.market.widget.HandicapLine;
import com.velvono.quote.entity.ViewQuotation;

/**
 * <p>更多盘口tab-基金界面实现
 */
public class FundHandicapFragment extends AbsHandicapFragment {
    @Override
    protected void updateCommonHandicap(ViewQuotation symbol, CommonHandicap handicap) {
        // Uses the shared default from AbsHandicapFragment, with no fund-specific formatting.
        defaultUpdatingCommonHandicap(symbol, handicap);
    }

    @Override
    protected void updateMoreHandicap(ViewQuotation symbol, HandicapLine line, int pos) {
        String[] strings;
        // Positions 0 to 4 fill all three cells. Position 5 leaves its third cell blank, and any
        // other position shows "--" in every cell.
        switch (pos) {
            case 0:
                strings = new String[]{getValue(symbol, 92),
                        getValue(symbol, 93),
                        getValue(symbol, 6)};
                break;
            case 1:
                strings = new String[]{getValue(symbol, 8),
                        getValue(symbol, 94),
                        getValue(symbol, 10)};
                break;
            case 2:
                strings = new String[]{getValue(symbol, 40),
                        getValue(symbol, 95),
                        getValue(symbol, 33)};
                break;
            case 3:
                strings = new String[]{getValue(symbol, 41),
                        getValue(symbol, 96),
                        getValue(symbol, 11)};
                break;
            case 4:
                strings = new String[]{getValue(symbol, 83),
                        getValue(symbol, 97),
                        getValue(symbol, 98)};
                break;
            case 5:
                strings = new String[]{getValue(symbol, 84),
                        getValue(symbol, 71),
                        ""};
                break;
            default:
                strings = new String[]{"--", "--", "--"};
                break;
        }
        line.setValues(strings);
    }

    @Override
    protected String[] getDefaultTitles() {
        // Titles for the common handicap block.
        return getContext().getResources().getStringArray(R.array.fund_common_handicap_titles);
    }

    @Override
    protected String[] getMoreTitles() {
        // Titles for the six extra lines.
        return getContext().getResources().getStringArray(R.array.fund_more_handicap_titles);
    }
}
