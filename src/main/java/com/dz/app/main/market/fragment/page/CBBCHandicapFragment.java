/*
 * Fills the extra handicap lines for CBBC quotes and reuses the common handicap handling inherited
 * from WarrantHandicapFragment. Each of five line positions maps to three quotation values read
 * through getValue with fixed field ids. Titles come from the cbbc string arrays.
 */
package com.dz.app.main.market.fragment.page;

import com.dz.app.R;
import com.dz.app.main.market.widget.HandicapLine;
import com.velvono.quote.entity.ViewQuotation;

/**
 * <p>更多盘口tab-牛熊证界面实现
 */
public class CBBCHandicapFragment extends WarrantHandicapFragment {
    @Override
    protected void updateMoreHandicap(ViewQuotation viewQuotation, HandicapLine line, int pos) {
        String[] strings;
        // Positions 0 to 3 fill all three cells. Position 4 leaves its third cell blank, and any
        // higher position shows "--" in all three.
        switch (pos) {
            case 0:
                strings = new String[]{getValue(viewQuotation, 23),
                        getValue(viewQuotation, 20),
                        getValue(viewQuotation, 28)};
                break;
            case 1:
                strings = new String[]{getValue(viewQuotation, 21),
                        getValue(viewQuotation, 55),
                        getValue(viewQuotation, 29)};
                break;
            case 2:
                strings = new String[]{getValue(viewQuotation, 22),
                        getValue(viewQuotation, 71),
                        getValue(viewQuotation, 30)};
                break;
            case 3:
                strings = new String[]{getValue(viewQuotation, 61),
                        getValue(viewQuotation, 24),
                        getValue(viewQuotation, 72)};
                break;
            case 4:
                strings = new String[]{getValue(viewQuotation, 101),
                        getValue(viewQuotation, 19),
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
        return getContext().getResources().getStringArray(R.array.cbbc_common_handicap_titles);
    }

    @Override
    protected String[] getMoreTitles() {
        // Titles for the extra lines filled by updateMoreHandicap.
        return getContext().getResources().getStringArray(R.array.cbbc_more_handicap_titles);
    }
}
