/*
 * Supplies the A-share title arrays for a stock handicap page and fills its rows from a
 * ViewQuotation. The common handicap uses the default filling. Each extra row takes fixed field
 * ids through getValue.
 */
package com.dz.app.main.market.fragment.page;

import com.dz.app.R;
import com.dz.app.main.market.widget.CommonHandicap;
import com.dz.app.main.market.widget.HandicapLine;
import com.velvono.quote.entity.ViewQuotation;

public class AStockHandicapFragment extends StockHandicapFragment {

    @Override
    protected String[] getMoreTitles() {
        return getContext().getResources().getStringArray(R.array.stock_a_more_handicap_titles);
    }

    @Override
    protected void updateCommonHandicap(ViewQuotation vq, CommonHandicap ch) {
        defaultUpdatingCommonHandicap(vq, ch);
    }

    @Override
    protected void updateMoreHandicap(ViewQuotation vq, HandicapLine line, int index) {
        final String[] values;
        // Rows 0 to 4 show three values each; rows 5 and 6 show two values and a blank third
        // column.
        switch (index) {
            case 0:
                values = new String[]{
                        getValue(vq, 64),
                        getValue(vq, 15),
                        getValue(vq, 67)
                };
                break;
            case 1:
                values = new String[]{
                        getValue(vq, 63),
                        getValue(vq, 6),
                        getValue(vq, 66)
                };
                break;
            case 2:
                values = new String[]{
                        getValue(vq, 68),
                        getValue(vq, 8),
                        getValue(vq, 65)
                };
                break;
            case 3:
                values = new String[]{
                        getValue(vq, 69),
                        getValue(vq, 11),
                        getValue(vq, 47)
                };
                break;
            case 4:
                values = new String[]{
                        getValue(vq, 70),
                        getValue(vq, 10),
                        getValue(vq, 46)
                };
                break;
            case 5:
                values = new String[]{getValue(vq, 40), getValue(vq, 83), ""};
                break;
            case 6:
                values = new String[]{getValue(vq, 41), getValue(vq, 84), ""};
                break;
            default:
                // Any other row index shows "--" in all three columns instead of failing.
                values = new String[]{"--", "--", "--"};
                break;
        }
        // Three values are set in every case, so each row keeps three columns.
        line.setValues(values);
    }

    @Override
    protected String[] getDefaultTitles() {
        return getContext().getResources().getStringArray(R.array.stock_common_a_handicap_titles);
    }
}
