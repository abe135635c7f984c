/*
 * Fills the warrant handicap panel on top of AbsHandicapFragment. The common section uses the
 * default updater. The extra rows come from three fixed field numbers per row index, each read
 * through getValue. The titles for both sections come from string-array resources.
 */
package com.dz.app.main.market.fragment.page;

import com.dz.app.R;
import com.dz.app.main.market.widget.CommonHandicap;
import com.dz.app.main.market.widget.HandicapLine;
import com.velvono.quote.entity.ViewQuotation;

public class WarrantHandicapFragment extends AbsHandicapFragment {

  @Override
  protected void updateMoreHandicap(ViewQuotation s, HandicapLine line, int i) {
    // Rows 0 to 4 each map to three field numbers for getValue. Any index beyond those shows three
    // "--" cells instead of failing.
    switch (i) {
      case 0:
        line.setValues(new String[]{getValue(s, 23),
            getValue(s, 20),
            getValue(s, 32)});
        break;
      case 1:
        line.setValues(new String[]{getValue(s, 21),
            getValue(s, 55),
            getValue(s, 26)});
        break;
      case 2:
        line.setValues(new String[]{getValue(s, 22),
            getValue(s, 71),
            getValue(s, 27)});
        break;
      case 3:

        line.setValues(new String[]{getValue(s, 61),
            getValue(s, 24),
            getValue(s, 30)});
        break;
      case 4:
        line.setValues(new String[]{getValue(s, 101),
            getValue(s, 19),
            getValue(s, 72)});
        break;
      default:
        line.setValues(new String[]{"--", "--", "--"});
    }
  }

  @Override
  protected String[] getDefaultTitles() {
    // The warrant title arrays are separate from the other handicap fragments' arrays.
    return getContext().getResources().getStringArray(R.array.warrant_common_handicap_titles);
  }

  @Override
  protected String[] getMoreTitles() {
    return getContext().getResources().getStringArray(R.array.warrant_more_handicap_titles);
  }

  @Override
  protected void updateCommonHandicap(ViewQuotation s, CommonHandicap commonHandicap) {
    defaultUpdatingCommonHandicap(s, commonHandicap);
  }
}
