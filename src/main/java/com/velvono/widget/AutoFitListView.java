/*
 * A ListView that measures the height of its full content. It swaps the incoming height spec for a
 * very large AT_MOST bound before the normal measurement runs.
 */
package com.velvono.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AutoFitListView extends ListView{

  public AutoFitListView(Context context) {
    super(context);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){

    // The parent's height spec is discarded entirely; shifting right by two keeps the value inside
    // the MeasureSpec size bits.
    heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

  }

  public AutoFitListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public AutoFitListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

}
