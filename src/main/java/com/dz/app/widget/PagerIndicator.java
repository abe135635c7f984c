/*
 * Row of page indicators in one of three modes. IMAGE_MODE gives each page a small view with a
 * normal or selected drawable background. RECT_CIRCLE_MODE gives each page a CustomBgTextView
 * drawn as a dot, or as a wider pill when selected. RECT_ROUND_MODE uses one long bar whose
 * highlighted segment marks the current page. fill rebuilds all children from the current color
 * and drawable fields, so color setters take effect at the next fill, and the row hides itself
 * when there is only one page.
 */
package com.dz.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dz.app.R;
import com.dz.common.BUtils;
import com.velvono.util.UIUtils;

public class PagerIndicator extends LinearLayout {
    public static final int IMAGE_MODE = 0x00;
    public static final int RECT_CIRCLE_MODE = 0x01;
    public static final int RECT_ROUND_MODE = 0x02;
    //default is circle
    private int normalDrawableId = R.drawable.bg_shape_circle_gray;
    private int selectedDrawableId = R.drawable.bg_shape_circle_white;
    /**
     * defaultColor and selectedColor are the bar and segment colors for RECT_ROUND_MODE;
     * rectCircleColor is the single color for both shapes in RECT_CIRCLE_MODE.
     */
    private int defaultColor;
    private int selectedColor;
    private int rectCircleColor;


    public PagerIndicator(Context context) {
        super(context);
        initView(context);
    }

    public PagerIndicator(Context context, int total, int selectedPosition, int indicatorMode) {
        super(context);
        initView(context, total, selectedPosition, indicatorMode);
    }

    public PagerIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PagerIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Sizes are in pixels. Round mode makes one bar that is 18dp wide per page and 6dp tall, with
     * no margins, so 4 pages give 72dp by 6dp. Circle mode makes the selected item 12dp by 4dp and
     * the others 4dp by 4dp. Image mode makes 6dp squares. Both per-page modes add a margin of
     * half of 4dp on each side.
     */
    private CustomBgTextView createItem(int indicatorMode, int total, boolean isSelected) {
        Context context = getContext();
        int dp6 = UIUtils.dp2px(context, 6);
        int dp4 = UIUtils.dp2px(context, 4);
        int dp2 = dp4 / 2;
        CustomBgTextView textView = new CustomBgTextView(context);
        LayoutParams layoutParams;
        if (indicatorMode == RECT_ROUND_MODE) {
            layoutParams = createLayoutParams(dp6 * 3 * total, dp6, 0, 0, 0, 0);
        } else if (indicatorMode == RECT_CIRCLE_MODE) {
            layoutParams = createLayoutParams(isSelected ? dp6 * 2 : dp4, dp4, dp2, dp2, dp2, dp2);
        } else {
            layoutParams = createLayoutParams(dp6, dp6, dp2, dp2, dp2, dp2);
        }
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    private LinearLayout.LayoutParams createLayoutParams(int width, int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.leftMargin = leftMargin;
        layoutParams.rightMargin = rightMargin;
        layoutParams.topMargin = topMargin;
        layoutParams.bottomMargin = bottomMargin;
        return layoutParams;
    }

    private void initView(Context context) {
        // Defaults to one page in image mode, so a view built this way starts hidden until fill is
        // called with more pages.
        initView(context, 1, 0, IMAGE_MODE);
    }

    private void initView(Context context, int total, int current, int indicatorMode) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Colors must be set before fill, which copies them into the background strategies.
        int defaultColor = BUtils.getColorByAttr(context, R.attr.indicator_rect_circle);
        setRectCircleColor(defaultColor);
        setDefaultColor(defaultColor);
        setSelectedColor(BUtils.getColorByAttr(context, R.attr.blue));
        fill(total, current, indicatorMode);
    }

    public void fill(int total, int current, int indicatorMode) {
        //重新加载，移除所有
        removeAllViews();
        // Out-of-range input is corrected instead of rejected: fill(0, 5, mode) becomes one page
        // with page 0 selected.
        if (total <= 0) {
            total = 1;
        }
        if (current >= total || current < 0) {
            current = 0;
        }
        if (indicatorMode == RECT_ROUND_MODE) {
            final CustomBgTextView textView = createItem(indicatorMode, total, false);
            // A single child carries the whole bar. The selection lives in its strategy, so
            // changing it needs another fill.
            textView.setAbsCustomCanvas(new RectRoundBackground(current, total, defaultColor, selectedColor));
            addView(textView);
        } else {
            for (int i = 0; i < total; i++) {
                boolean isSelected = i == current;
                final CustomBgTextView textView = createItem(indicatorMode, total, isSelected);
                if (indicatorMode == IMAGE_MODE) {
                    textView.setBackgroundResource(isSelected ? selectedDrawableId : normalDrawableId);
                } else if (RECT_CIRCLE_MODE == indicatorMode) {
                    textView.setAbsCustomCanvas(new RectCircleBackground(isSelected, rectCircleColor));
                }
                addView(textView);
            }
        }
        // A single page needs no indicator and is hidden. A later fill with more pages shows it
        // again.
        if (total == 1) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public void setNormalDrawableId(int normalDrawableId) {
        this.normalDrawableId = normalDrawableId;
    }

    public void setRectCircleColor(int rectCircleColor) {
        this.rectCircleColor = rectCircleColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setSelectedDrawableId(int selectedDrawableId) {
        this.selectedDrawableId = selectedDrawableId;
    }


    /**
     * Swaps the drawable background of each child, the way IMAGE_MODE sets them; an index outside
     * 0 to childCount - 1 changes nothing.
     */
    public void setSelectedItem(int selectedItem) {
        final int childCount = getChildCount();
        if (selectedItem < childCount && selectedItem >= 0) {
            for (int i = 0; i < childCount; i++) {
                getChildAt(i).setBackgroundResource(i == selectedItem ? selectedDrawableId : normalDrawableId);
            }
        }
    }

    /**
     * Draws the full bar in defaultColor, then draws the current page's segment over it in
     * selectedColor.
     */
    private static class RectRoundBackground extends AbsCustomCanvas<String> {
        private int defaultColor;
        private int selectedColor;
        private int currentItem;
        private int count;

        RectRoundBackground(int currentItem, int count, int defaultColor, int selectedColor) {
            super("");
            this.selectedColor = selectedColor;
            this.defaultColor = defaultColor;
            // Negative indices clamp to 0 and count is at least 1, so draw never divides by zero.
            this.currentItem = Math.max(currentItem, 0);
            this.count = count <= 0 ? 1 : count;
            setColor(defaultColor);
        }

        @Override
        public void draw(Canvas canvas, Paint paint, View view, String s) {
            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();
            int round = BUtils.dp2px(3);
            // The paint belongs to the host view, so switching it to FILL also changes it for
            // later draws.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(defaultColor);
            canvas.drawRoundRect(new RectF(0, 0, viewWidth, viewHeight), round, round, paint);
            // Segment width is the integer share of the view width: 216px over 4 pages gives 54,
            // so page 2 spans 108 to 162. Any remainder after the last segment stays in
            // defaultColor.
            final int gap = view.getWidth() / count;
            int left = gap * currentItem;
            paint.setColor(selectedColor);
            canvas.drawRoundRect(new RectF(left, 0, gap * (currentItem + 1), viewHeight), round, round, paint);
        }
    }


    /**
     * Draws one per-page item in mColor. The selected item fills its view as a rounded rectangle,
     * and the others are drawn as a centered circle.
     */
    private static class RectCircleBackground extends AbsCustomCanvas<String> {
        private boolean isChecked;

        RectCircleBackground(boolean selected, int rectCircleColor) {
            super("");
            this.isChecked = selected;
            setColor(rectCircleColor);
        }

        @Override
        public void draw(Canvas canvas, Paint paint, View view, String s) {
            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(mColor);
            final int round = BUtils.dp2px(3);
            if (isChecked) {
                canvas.drawRoundRect(new RectF(0, 0, viewWidth, viewHeight), round, round, paint);
            } else {
                // The radius is half the shorter side, so a 4dp by 4dp item becomes a dot 4dp
                // across that touches its edges.
                canvas.drawCircle(viewWidth / 2, viewHeight / 2, Math.min(viewWidth, viewHeight)/ 2, paint);
            }
        }
    }
}
