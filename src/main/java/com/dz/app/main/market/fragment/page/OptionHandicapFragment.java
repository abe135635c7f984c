/*
 * Option quote panel built on AbsHandicapFragment: it loads the option title arrays from resources
 * and leaves the common section to the base class's default filler.
 */
package com.dz.app.main.market.fragment.page;

import com.dz.app.main.market.widget.CommonHandicap;
import com.dz.app.main.market.widget.HandicapLine;
import com.velvono.quote.entity.ViewQuotation;

/**
 * 期权盘口
 */
public class OptionHandicapFragment extends AbsHandicapFragment {

    @Override
    protected String[] getDefaultTitles() {
        return getContext().getResources().getStringArray(com.dz.app.R.array.option_common_handicap_titles);
    }

    @Override
    protected String[] getMoreTitles() {
        return getContext().getResources().getStringArray(com.dz.app.R.array.option_more_handicap_titles);
    }

    @Override
    protected void updateCommonHandicap(ViewQuotation push, CommonHandicap commonHandicap) {
        defaultUpdatingCommonHandicap(push, commonHandicap);
    }

    @Override
    protected void updateMoreHandicap(ViewQuotation push, HandicapLine h, int position) {
        String[] strings;

        // Each row position selects a fixed triple of field ids read through getValue. Row 4 has
        // one value followed by two empty cells, and any position past 4 shows "--" in all three
        // cells.
        switch (position) {
            case 0:
                strings = new String[]{getValue(push, 20), getValue(push, 91), getValue(push, 85)};
                break;
            case 1:
                strings = new String[]{getValue(push, 19), getValue(push, 86), getValue(push, 87)};
                break;
            case 2:
                strings = new String[]{getValue(push, 88), getValue(push, 89), getValue(push, 76)};
                break;
            case 3:
                strings = new String[]{getValue(push, 33), getValue(push, 27), getValue(push, 75)};
                break;
            case 4:
                strings = new String[]{getValue(push, 90), "", ""};
                break;
            default:
                strings = new String[]{"--", "--", "--"};
                break;
        }
        h.setValues(strings);
    }
}
