/*
 * A GridView that sizes itself to all of its rows. It replaces the height spec from its parent
 * with AT_MOST and a very large size, so the grid takes the height of its full content instead of
 * scrolling.
 */
package com.velvono.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class AutoFitGridView extends GridView {

    public AutoFitGridView(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    public AutoFitGridView(Context context) {
        super(context);
    }

    public AutoFitGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The right shift by two keeps the size within the bits a MeasureSpec reserves for size,
        // so it cannot spill into the mode bits.
        int customMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, customMeasureSpec);
  }

}
