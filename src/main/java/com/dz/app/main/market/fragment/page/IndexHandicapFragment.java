package com.dz.app.main.market.fragment.page;

import com.dz.app.R;
import com.dz.app.main.market.widget.CommonHandicap;
import com.dz.app.main.market.widget.Handicap;
import com.dz.app.main.market.widget.HandicapLine;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewUpDownEven;
import com.velvono.util.UIUtils;

/**
 * Handicap for indexes. The more-line at index 1 is shared between the field values and the
 * up/even/down counts.
 */
public class IndexHandicapFragment extends AbsHandicapFragment {

    @Override
    protected void updateHandicapUpDownNum(ViewUpDownEven info) {
        // Null info, or a missing line 1, leaves the previous counts on screen.
        if (info != null) {
            final Handicap handicap = getMoreHandicapLineBy(1);
            if (null != handicap) {
                // Values go in up, even, down order. Only slots 0 and 2 are recoloured, so the
                // middle value keeps its default colour.
                handicap.setValues(String.valueOf(info.getUp()), String.valueOf(info.getEven()), String.valueOf(info.getDown()));
                handicap.setValueColor(0, UIUtils.getColorByAttr(getContext(), R.attr.up_color));
                handicap.setValueColor(2, UIUtils.getColorByAttr(getContext(), R.attr.down_color));
            }
        }
    }

    @Override
    protected void updateMoreHandicap(ViewQuotation quotation, HandicapLine line, int index) {
        String[] values;
        switch (index) {
            case 0:
                values = new String[]{
                        getValue(quotation, 15),
                        getValue(quotation, 6),
                        getValue(quotation, 8),
                };
                break;
            case 1:
                values = new String[]{
                        getValue(quotation, 13),
                        getValue(quotation, 62),
                        getValue(quotation, 14),
                };
                break;
            default:
                values = new String[]{
                        "--",
                        "--",
                        "--"
                };
                break;
        }
        line.setValues(values);
    }


    @Override
    protected String[] getDefaultTitles() {
        return getContext().getResources().getStringArray(R.array.index_common_handicap_titles);
    }

    @Override
    protected String[] getMoreTitles() {
        return getContext().getResources().getStringArray(R.array.index_more_handicap_titles);
    }

    @Override
    protected void updateCommonHandicap(ViewQuotation quotation, CommonHandicap handicap) {
        defaultUpdatingCommonHandicap(quotation, handicap);
    }
}
