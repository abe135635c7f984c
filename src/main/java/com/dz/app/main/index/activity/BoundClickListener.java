/*
 * Click listener for one left-column group title. It keeps the activity, that title's holder and
 * the four colours resolved when the column was built. On each click it passes them all to the
 * activity's static handler, which recolours every title and swaps the right-hand fragment.
 */
package com.dz.app.main.index.activity;

import android.view.View;

class BoundClickListener implements View.OnClickListener {
    private final IndexAddOrModifyActivity activity;
    private final IndexAddOrModifyActivity.LeftViewHolder holder;
    private final int checkedTextColor;
    private final int normalTextColor;
    private final int checkedBgColor;
    private final int normalBgColor;

    /**
     * The colours are passed in rather than re-resolved, so every title in one column shares the
     * same theme values.
     */
    BoundClickListener(IndexAddOrModifyActivity activity, IndexAddOrModifyActivity.LeftViewHolder holder, int checkedTextColor, int normalTextColor, int checkedBgColor, int normalBgColor) {
        this.activity = activity;
        this.holder = holder;
        this.checkedTextColor = checkedTextColor;
        this.normalTextColor = normalTextColor;
        this.checkedBgColor = checkedBgColor;
        this.normalBgColor = normalBgColor;
    }

    @Override
    public void onClick(View view) {
        IndexAddOrModifyActivity.handleLeftTitleClick(activity, holder, checkedTextColor, normalTextColor, checkedBgColor, normalBgColor, view);
    }
}
