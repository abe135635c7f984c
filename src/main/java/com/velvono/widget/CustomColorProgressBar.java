/*
 * An indeterminate ProgressBar tinted with the app's btn_blue colour. Both constructors set the
 * same filter on the indeterminate drawable.
 */
package com.velvono.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.velvono.R;

public class CustomColorProgressBar extends ProgressBar {
    public CustomColorProgressBar(Context context) {
        super(context);
        // SRC_ATOP keeps the drawable's shape and transparency and replaces only its colour.
        getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.btn_blue),
                PorterDuff.Mode.SRC_ATOP);
    }

    public CustomColorProgressBar(Context context,
                                  AttributeSet attrs) {
        super(context, attrs);
        getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.btn_blue),
                PorterDuff.Mode.SRC_ATOP);
    }
}
