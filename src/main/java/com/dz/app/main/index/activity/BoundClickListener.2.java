package com.dz.app.main.index.activity;

import android.view.View;

/**
 * Click listener that carries a row holder and four ints fixed at creation. Each click forwards
 * them, with the clicked view, to IndexAddOrModifyActivity.handleLeftTitleClick.
 */
public final class BoundClickListener implements View.OnClickListener{
    public final IndexAddOrModifyActivity activity;
    public final IndexAddOrModifyActivity.LeftViewHolder holder;
    public final  int firstValue;
    public final  int secondValue;
    public final  int thirdValue;
    public final  int fourthValue;

    public BoundClickListener(IndexAddOrModifyActivity activity, IndexAddOrModifyActivity.LeftViewHolder holder, int firstValue, int secondValue, int thirdValue, int fourthValue) {
        this.activity = activity;
        this.holder = holder;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
    }

    @Override
    public final void onClick(View v) {
        IndexAddOrModifyActivity.handleLeftTitleClick(activity,holder,firstValue,secondValue,thirdValue,fourthValue,v);
    }
}
