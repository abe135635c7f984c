/*
 * Base for label/value grids: subclasses return parallel title and value view arrays, and the
 * final setters write into them by position, stopping at the shorter of the view array and the
 * arguments. density is static, so the first nonzero setDensity call decides value text sizing for
 * every instance.
 */
package com.dz.app.main.market.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.velvono.util.UIUtils;

public abstract class Handicap {
    private static float density;
    private static final int DEFAULT_SIZE = 12;
    private static final int SMALL_SIZE = 10;

    public void setDensity(float _density){
        if(density == 0) {
            density = _density;
        }
    }

    /**
     * Example with six views and ("High", "", "Low"): indexes 0 and 2 show their title with "--",
     * index 1 gets an empty title and a hidden value, and indexes 3 to 5 hide both.
     */
    public final void setTitles(String... titles) {
        if (titles == null) {
            return;
        }

        TextView[] titleViews = getTitleViews();
        TextView[] valueViews = getValueViews();
        int resultIndex = Math.min(titleViews.length, titles.length);
        for (int i = 0; i < resultIndex; i++) {
            if (!TextUtils.isEmpty(titles[i])) {
                titleViews[i].setText(titles[i]);
                titleViews[i].setVisibility(View.VISIBLE);
                valueViews[i].setText("--");
                valueViews[i].setVisibility(View.VISIBLE);
            } else {
                titleViews[i].setText("");
                valueViews[i].setVisibility(View.INVISIBLE);
            }
        }

        for (int i = resultIndex; i < titleViews.length; i++) {
            titleViews[i].setVisibility(View.INVISIBLE);
            valueViews[i].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null value or an index outside the value array is ignored.
     */
    public final void setValue(int index, String value) {
        if (value == null) {
            return;
        }

        TextView[] valueViews = getValueViews();
        if (index >= 0 && index < valueViews.length) {
            valueViews[index].setText(value);
        }
    }

    public final void setValueColor(int index, int color) {
        TextView[] valueViews = getValueViews();
        if (index >= 0 && index < valueViews.length) {
            valueViews[index].setTextColor(color);
        }
    }

    public final void setValueColors(@ColorInt int... colors) {
        if (colors == null) {
            return;
        }

        TextView[] valueViews = getValueViews();
        int resultIndex = Math.min(valueViews.length, colors.length);
        for (int i = 0; i < resultIndex; i++) {
            valueViews[i].setTextColor(colors[i]);
        }
    }

    public final void setValues(String... values) {
        if (values == null) {
            return;
        }

        TextView[] valueViews = getValueViews();
        int resultIndex = Math.min(valueViews.length, values.length);
        for (int i = 0; i < resultIndex; i++) {
            if (values[i] == null) {
                continue;
            }

            // This runs only once density has been set. Example: "1234.5" has 6 chars and gets
            // size 10, while "12.34" gets 12; at density 0 the size is left as is.
            if(density > 0 && density <= 1.5){
                if(values[i].length() >= 6){
                    valueViews[i].setTextSize(SMALL_SIZE);
                }else{
                    valueViews[i].setTextSize(DEFAULT_SIZE);
                }
            }

            // Any value containing both '<' and '>' is parsed as HTML.
            if (values[i].contains("<") && values[i].contains(">")) {
                valueViews[i].setText(UIUtils.fromHtml(values[i]));
            } else {
                valueViews[i].setText(values[i]);
            }
        }
    }

    abstract TextView[] getTitleViews();

    abstract TextView[] getValueViews();
}
