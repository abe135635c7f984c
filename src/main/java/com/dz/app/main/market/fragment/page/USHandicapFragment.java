/*
 * Fills the US stock handicap panel. The common section uses the base class's default updater.
 * Each extra row is filled by passing three fixed field numbers to getValue, chosen by the row
 * index. The titles for both sections come from string-array resources.
 */
package com.dz.app.main.market.fragment.page;

import com.dz.app.R;
import com.dz.app.main.market.widget.CommonHandicap;
import com.dz.app.main.market.widget.HandicapLine;
import com.velvono.quote.entity.ViewQuotation;

/**
 * 美股盘口
 */
public class USHandicapFragment extends StockHandicapFragment {

  @Override
  protected void updateMoreHandicap(ViewQuotation s, HandicapLine line, int i) {
    // Row index i picks the three field numbers passed to getValue. Rows 0 to 6 are mapped, and
    // row 6 leaves its third cell empty. Any other index shows three "--" cells.
    switch (i) {
      case 0:
        line.setValues(new String[]{getValue(s, 64), getValue(s, 15),
            getValue(s, 67)});
        break;
      case 1:
        line.setValues(new String[]{getValue(s, 63), getValue(s, 6),
            getValue(s, 66)});
        break;
      case 2:
        line.setValues(new String[]{getValue(s, 68), getValue(s, 8),
            getValue(s, 65)});
        break;
      case 3:
        line.setValues(new String[]{getValue(s, 40), getValue(s, 11),
            getValue(s, 47)});
        break;
      case 4:
        line.setValues(new String[]{getValue(s, 41), getValue(s, 10),
            getValue(s, 46)});
        break;
      case 5:
        line.setValues(new String[]{getValue(s, 83),
            getValue(s, 79),
            getValue(s, 71)});
        break;
      case 6:
        line.setValues(new String[]{getValue(s, 84),
            getValue(s, 78), ""});
        break;
      default:
        line.setValues(new String[]{"--", "--", "--"});
    }
  }

  @Override
  protected String[] getDefaultTitles() {
    // The common titles are read from resources on each call.
    return getContext().getResources().getStringArray(R.array.us_common_handicap_titles);
  }

  @Override
  protected String[] getMoreTitles() {
    return getContext().getResources().getStringArray(R.array.us_more_handicap_titles);
  }

  @Override
  protected void updateCommonHandicap(ViewQuotation s, CommonHandicap commonHandicap) {
    // No US-specific handling here; the common section is filled as the base class does it.
    defaultUpdatingCommonHandicap(s, commonHandicap);
  }
}
