/*
 * Draws a horizontal bar split into up, even and down segments, optionally flanked by two text
 * labels with arrow icons. Construction reads XML attributes, builds a full-width CustomBgTextView
 * whose background is painted by the nested ProportionBackground, then lays the labels and arrows
 * over it. Every child shares one height from getItemHeight and is centred vertically. Public
 * setters forward values to the shared ProportionBackground and, for most of them, invalidate the
 * centre view so the bar repaints.
 */
package com.dz.app.main.market.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dz.app.R;
import com.dz.app.manager.GlobalConfig;
import com.dz.app.widget.AbsCustomCanvas;
import com.dz.app.widget.CustomBgTextView;
import com.dz.common.BUtils;
import com.velvono.util.UIUtils;

public class ProportionLayout extends RelativeLayout {
    private TextView mLeftView, mRightView;
    private ImageView mLeftArrow, mRightArrow;
    private CustomBgTextView mCenterView;
    private ProportionBackground mProportion;

    /**
     * -1 as an ARGB int is opaque white, used when no plLeftTextColor attribute is given.
     */
    private int leftTextColor = -1;
    private int leftTextSizePx;
    private int leftPaddingStart = 0;
    /**
     * This default only survives when the view is built without attributes; with attributes,
     * getString returns null for a missing plLeftText and that null is what gets shown.
     */
    private String leftText = "50%";

    private int rightTextColor = -1;
    private int rightTextSizePx;
    private int rightPaddingEnd = 0;
    private String rightText = "50%";

    //载体高度
    private int itemHeight = 0;
    private static final int ITEM_HEIGHT_DP = 16;//默认载体高度

    private int leftBackground = Color.parseColor("#5C85EC");
    private int rightBackground = Color.parseColor("#FF8D3A");
    private int centerBackground = Color.parseColor("#666666");

    /**
     * Initial segment weights, passed to ProportionBackground once in init; later changes go
     * through setProportion.
     */
    private int leftValue = 50;
    private int rightValue = 50;
    private int centerValue = 0;
    private int radius = 0;

    /**
     * When true, the label and arrow views are still created and stored but never added to the
     * layout, so setters that touch them change views that are not on screen.
     */
    private boolean noLeftRightView = false;//隐藏左右占比数值

    public ProportionLayout(Context context) {
        super(context);

        init(context, null);
    }

    public ProportionLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ProportionLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = null;
            try {
                typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProportionLayout);
                leftText = typedArray.getString(R.styleable.ProportionLayout_plLeftText);
                leftTextSizePx = typedArray.getDimensionPixelSize(R.styleable.ProportionLayout_plLeftTextSize, 0);
                leftPaddingStart = typedArray.getDimensionPixelSize(R.styleable.ProportionLayout_plLeftPaddingStart, 0);
                leftTextColor = typedArray.getColor(R.styleable.ProportionLayout_plLeftTextColor, leftTextColor);

                rightText = typedArray.getString(R.styleable.ProportionLayout_plRightText);
                rightTextSizePx = typedArray.getDimensionPixelSize(R.styleable.ProportionLayout_plRightTextSize, 0);
                rightPaddingEnd = typedArray.getDimensionPixelSize(R.styleable.ProportionLayout_plRightPaddingEnd, 0);
                rightTextColor = typedArray.getColor(R.styleable.ProportionLayout_plRightTextColor, rightTextColor);

                itemHeight = typedArray.getDimensionPixelSize(R.styleable.ProportionLayout_plItemHeight, 0);

                leftBackground = typedArray.getColor(R.styleable.ProportionLayout_plLeftBackground, leftBackground);
                rightBackground = typedArray.getColor(R.styleable.ProportionLayout_plRightBackground, rightBackground);
                centerBackground = typedArray.getColor(R.styleable.ProportionLayout_plCenterBackground, centerBackground);

                leftValue = typedArray.getInt(R.styleable.ProportionLayout_plLeftValue, leftValue);
                rightValue = typedArray.getInt(R.styleable.ProportionLayout_plRightValue, rightValue);
                centerValue = typedArray.getInt(R.styleable.ProportionLayout_plCenterValue, centerValue);
                // getDimension returns a float pixel size, truncated here to whole pixels.
                radius = (int) typedArray.getDimension(R.styleable.ProportionLayout_plRadius, 0);

                noLeftRightView = typedArray.getBoolean(R.styleable.ProportionLayout_plNoLeftRightValue, false);
            } finally {
                if (typedArray != null) {
                    typedArray.recycle();
                }
            }
        }

        // A text size of 0, whether unset or explicitly 0, falls back to 12sp converted to pixels.
        TextView leftTextView = createTextView(context, leftTextSizePx == 0 ? UIUtils.sp2px(context, 12.0F) : leftTextSizePx, leftTextColor);
        TextView rightTextView = createTextView(context, rightTextSizePx == 0 ? UIUtils.sp2px(context, 12.0F) : rightTextSizePx, rightTextColor);

        ImageView leftArrow = new ImageView(context);
        ImageView rightArrow = new ImageView(context);

        CustomBgTextView centerTextView = new CustomBgTextView(context);

        // Built after the attributes are read so it receives the XML weights. The bar height is
        // fixed here from getItemHeight and is not recalculated later.
        mProportion = new ProportionBackground(leftValue, centerValue, rightValue, getItemHeight());
        mProportion.setRadius(radius);
        mProportion.setColors(leftBackground, centerBackground, rightBackground);

        // The centre view is added first, so the labels and arrows added after it are drawn on top
        // of the bar.
        centerTextView.setId(R.id.center_id);
        centerTextView.setAbsCustomCanvas(mProportion);
        RelativeLayout.LayoutParams centerParams = createLayoutParams();
        centerParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        centerTextView.setLayoutParams(centerParams);

        // The bar view spans the full width and is centred in the parent; its painting is done
        // entirely by mProportion.
        addView(centerTextView);

        if (!noLeftRightView) {
            // These ids are the anchors for the relative rules below: the left arrow sits END_OF
            // left_id and the right text sits START_OF right_arrow_id.
            leftTextView.setId(R.id.left_id);
            rightTextView.setId(R.id.right_id);
            rightArrow.setId(R.id.right_arrow_id);

            leftArrow.setImageResource(R.mipmap.icon_white_arrow_up);
            rightArrow.setImageResource(R.mipmap.icon_white_arrow_down);

            // Only the left padding is replaced; the other three paddings are kept.
            leftTextView.setPadding(leftPaddingStart, leftTextView.getPaddingTop(), leftTextView.getPaddingRight(), leftTextView.getPaddingBottom());
            leftTextView.setText(leftText);
            // Only the right padding is replaced, to inset the right label from its arrow.
            rightTextView.setPadding(rightTextView.getPaddingLeft(), rightTextView.getPaddingTop(), rightPaddingEnd, rightTextView.getPaddingBottom());
            rightTextView.setText(rightText);

            RelativeLayout.LayoutParams leftParams = createLayoutParams();
            // Height stays at the item height from createLayoutParams, so Gravity.CENTER centres
            // the text inside the bar's height.
            leftParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            leftParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
            leftTextView.setLayoutParams(leftParams);

            RelativeLayout.LayoutParams leftArrowParams = createLayoutParams();
            // The arrow keeps wrap-content width from createLayoutParams and now also wraps its
            // height, with CENTER_VERTICAL still applied.
            leftArrowParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            leftArrowParams.leftMargin = BUtils.dp2px(4);
            leftArrowParams.addRule(RelativeLayout.END_OF, R.id.left_id);
            leftArrow.setLayoutParams(leftArrowParams);

            RelativeLayout.LayoutParams rightArrowParams = createLayoutParams();
            rightArrowParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            rightArrowParams.rightMargin = BUtils.dp2px(4);
            // The right side is anchored from the right edge: the arrow is pinned to the parent
            // end and the text is placed before it.
            rightArrowParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            rightArrow.setLayoutParams(rightArrowParams);

            RelativeLayout.LayoutParams rightParams = createLayoutParams();
            rightParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            rightParams.addRule(RelativeLayout.START_OF, R.id.right_arrow_id);
            rightTextView.setLayoutParams(rightParams);

            // Insertion order matters only for drawing order; the id-based rules are resolved at
            // layout time regardless of order.
            addView(leftTextView);
            addView(leftArrow);

            addView(rightArrow);
            addView(rightTextView);
        }

        // Stored even when noLeftRightView is true, so the getters and setters never see null
        // views.
        this.mLeftView = leftTextView;
        this.mCenterView = centerTextView;
        this.mRightView = rightTextView;
        this.mLeftArrow = leftArrow;
        this.mRightArrow = rightArrow;
    }

    /**
     * Every child starts at the shared bar height with CENTER_VERTICAL applied; callers then
     * override width or height as needed.
     */
    private RelativeLayout.LayoutParams createLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                getItemHeight()
        );
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        return params;
    }

    private TextView createTextView(Context context, int textSize, int textColor) {
        TextView textView = new TextView(context);
        // The size is already in pixels, so COMPLEX_UNIT_PX stops a second sp scaling.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setGravity(Gravity.CENTER);
        textView.setLines(1);
        textView.setTextColor(textColor);
        return textView;
    }

    /**
     * Scales the configured or default height by the app font scale, truncating the result. For
     * example, with itemHeight 0 at density 3, dp2px(16) gives 48; with a scale of 1.15 that
     * becomes 55.2, truncated to 55.
     */
    private int getItemHeight() {
        int height = itemHeight == 0 ? BUtils.dp2px(ITEM_HEIGHT_DP) : itemHeight;
        return (int) (height * GlobalConfig.INSTANCE.getFontScale(getContext()));
    }

    public TextView getLeftView() {
        return mLeftView;
    }

    public TextView getRightView() {
        return mRightView;
    }

    /**
     * Only stores the mode; the bar does not repaint until something else invalidates it.
     */
    public void setMode(int mode) {
        mProportion.setMode(mode);
    }

    /**
     * Compared in ProportionBackground.draw; in this mode a radius of 0 becomes half the view
     * height.
     */
    public static final int CIRCLE_MODE = 1;

    /**
     * Passing 0 for a colour makes draw fall back to that segment's theme colour.
     */
    public void setColors(int leftColor, int centerColor, int rightColor) {
        mProportion.setColors(leftColor, centerColor, rightColor);
        mCenterView.invalidate();
    }

    /**
     * Changes only the label text; the bar segments are left as they are.
     */
    public void setLeftRightValue(String leftText, String rightText) {
        mLeftView.setText(leftText);
        mRightView.setText(rightText);
    }

    /**
     * 设置内部左、右控件的显示
     */
    public void setLeftRightViewEnable(boolean enable) {
        // INVISIBLE rather than GONE keeps the space reserved, so the right label stays anchored
        // to its arrow.
        mLeftView.setVisibility(enable ? VISIBLE : INVISIBLE);
        mLeftArrow.setVisibility(enable ? VISIBLE : INVISIBLE);
        mRightView.setVisibility(enable ? VISIBLE : INVISIBLE);
        mRightArrow.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    /**
     * 设置占比值
     *
     * @param up   上半
     * @param even 平
     * @param down 下半
     */
    public void setProportion(int up, int even, int down) {
        // The bar uses the absolute values, but the labels show the raw numbers. For example, up =
        // -5 paints as 5 but the left label reads "-5".
        mProportion.setProportion(up, even, down);
        mCenterView.invalidate();
        mLeftView.setText(String.valueOf(up));
        mRightView.setText(String.valueOf(down));
    }

    /**
     * 设置圆角大小
     */
    public void setRadius(int radius) {
        // Updates the painter without invalidating, so the new radius appears on the next redraw.
        this.radius = radius;
        mProportion.setRadius(radius);
    }

    /**
     * 是否开启圆角
     */
    public void setRoundRect(boolean roundRect) {
        // Writes the nested class's private field directly, which a nested class allows;
        // drawRoundRect reads it on every draw.
        mProportion.isRoundRect = roundRect;
        mCenterView.invalidate();
    }

    /**
     * Removes any compound drawables set on the labels and hides both arrow images.
     */
    public void setTextViewDrawableDisable() {
        mLeftView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        mRightView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        mRightArrow.setVisibility(INVISIBLE);
        mLeftArrow.setVisibility(INVISIBLE);
    }

    /**
     * Paints the three segments into the host view's bounds. The Integer passed to the superclass
     * is not read by draw.
     */
    private static class ProportionBackground extends AbsCustomCanvas<Integer> {
        private final int mItemHeight;
        /**
         * Stored as absolute values, so the segment widths always come from non-negative weights.
         */
        private double mUp, mDown, mEven;
        private int leftColor = 0;
        private int centerColor = 0;
        private int rightColor = 0;

        /**
         * 是否开启圆角
         */
        private boolean isRoundRect = true;

        //模式
        private int mode = 0;

        //设置圆角的半径
        private int radius = 0;

        /**
         * The item height is captured once and caps the painted bar height in draw.
         */
        ProportionBackground(int up, int even, int down, int itemHeight) {
            super(up);
            setProportion(up, even, down);
            this.mItemHeight = itemHeight;
        }

        /**
         * Falls back to square corners when rounding is turned off or either radius is 0.
         */
        private void drawRoundRect(Canvas canvas, RectF rectF, float rx, float ry, Paint paint, int color) {
            paint.setColor(color);
            if (isRoundRect && rx != 0f && ry != 0f) {
                canvas.drawRoundRect(rectF, rx, ry, paint);
            } else {
                canvas.drawRect(rectF, paint);
            }
        }

        void setColors(int leftColor, int centerColor, int rightColor) {
            this.leftColor = leftColor;
            this.centerColor = centerColor;
            this.rightColor = rightColor;
        }

        void setProportion(double up, double even, double down) {
            mUp = Math.abs(up);
            mEven = Math.abs(even);
            mDown = Math.abs(down);
        }

        /**
         * Paints the outer ends of the bar rounded. Inner joins are squared by painting a plain
         * rectangle of width 2*newRadius over the neighbouring rounded corners.
         */
        @Override
        public void draw(Canvas canvas, Paint paint, View view, Integer integer) {
            int width = view.getWidth();
            int height = view.getHeight();
            // The bar is at most mItemHeight tall and is centred vertically. For example, with a
            // view height of 60 and an item height of 48, the bar is 48 tall with offsetY = 6.
            int itemSrcHeight = Math.min(height, mItemHeight);
            int offsetY = (height - itemSrcHeight) / 2;
            paint.setStyle(Paint.Style.FILL);
            Context context = view.getContext();
            int leftColor = getLeftColor(context);
            int rightColor = getRightColor(context);

            int centerColor = getCenterColor(context);
            double totalValue = mUp + mEven + mDown;
            /**
             * 半径是否需要图片高度的值
             */
            int newRadius = mode == CIRCLE_MODE ? (radius == 0 ? (height / 2) : radius) : radius;
            if (totalValue > 0) {
                // These are cumulative right edges, not widths. For example, with width 300 and
                // weights 30/10/60, leftWidth = 90, centerWidth = 120 and rightWidth = 300. A zero
                // weight makes two edges equal.
                int leftWidth = (int) (width * mUp / totalValue);
                int centerWidth = (int) (leftWidth + width * mEven / totalValue);
                int rightWidth = (int) (centerWidth + width * mDown / totalValue);

                // With all three segments present, the outer two are drawn rounded first. The
                // centre is then drawn square and widened by newRadius on each side, so with
                // leftWidth 90, centerWidth 120 and r 10 it covers 80 to 130, hiding the inner
                // rounded corners.
                if (mEven != 0 && mUp != 0 && mDown != 0) {
                    drawRoundRect(canvas, new RectF(0, offsetY, leftWidth, offsetY + itemSrcHeight),
                            newRadius, newRadius, paint, leftColor);

                    drawRoundRect(canvas, new RectF(centerWidth, offsetY, rightWidth, offsetY + itemSrcHeight),
                            newRadius, newRadius, paint, rightColor);

                    paint.setColor(centerColor);
                    canvas.drawRect(new Rect(leftWidth - newRadius, offsetY, centerWidth + newRadius, offsetY + itemSrcHeight), paint);
                } else {
                    // At most two weights are non-zero here. Up comes first, followed by even if
                    // present; otherwise down follows, starting at leftWidth because centerWidth
                    // equals leftWidth when even is 0.
                    if (mUp != 0) {
                        drawRoundRect(canvas, new RectF(0, offsetY, leftWidth, offsetY + itemSrcHeight),
                                newRadius, newRadius, paint, leftColor);

                        if (mEven != 0) {
                            drawRoundRect(canvas, new RectF(leftWidth, offsetY, centerWidth, offsetY + itemSrcHeight),
                                    newRadius, newRadius, paint, centerColor);
                        } else if (mDown != 0) {
                            drawRoundRect(canvas, new RectF(centerWidth, offsetY, rightWidth, offsetY + itemSrcHeight),
                                    newRadius, newRadius, paint, rightColor);
                        }

                        // A square patch in the left colour from leftWidth-r to leftWidth+r covers
                        // the rounded corners on both sides of the join.
                        if (mEven != 0 || mDown != 0) {
                            paint.setColor(leftColor);
                            canvas.drawRect(new Rect(leftWidth - newRadius, offsetY, leftWidth + newRadius, offsetY + itemSrcHeight), paint);
                        }
                    } else if (mEven != 0) {
                        drawRoundRect(canvas, new RectF(leftWidth, offsetY, centerWidth, offsetY + itemSrcHeight),
                                newRadius, newRadius, paint, centerColor);

                        if (mDown != 0) {
                            drawRoundRect(canvas, new RectF(centerWidth, offsetY, rightWidth, offsetY + itemSrcHeight),
                                    newRadius, newRadius, paint, rightColor);

                            // Squares the even/down join in the same way, this time in the centre
                            // colour.
                            paint.setColor(centerColor);
                            canvas.drawRect(new Rect(centerWidth - newRadius, offsetY, centerWidth + newRadius, offsetY + itemSrcHeight), paint);
                        }
                    } else {
                        drawRoundRect(canvas, new RectF(centerWidth, offsetY, rightWidth, offsetY + itemSrcHeight),
                                newRadius, newRadius, paint, rightColor);
                    }
                }
            } else {
                paint.setColor(centerColor);
                drawRoundRect(canvas, new RectF(0, offsetY, width, offsetY + itemSrcHeight),
                        newRadius, newRadius, paint, centerColor);
            }
        }

        /**
         * A colour of 0 means unset, so a fully transparent black cannot be chosen here; in that
         * case the colour BUtils.getColor returns for 1.0 is used.
         */
        private int getLeftColor(Context context) {
            return leftColor == 0 ? BUtils.getColor(context, 1.0) : leftColor;
        }

        /**
         * When no colour has been set, the value of the theme attribute
         * market_hk_proportion_even_text is used.
         */
        private int getCenterColor(Context context) {
            return centerColor == 0 ? BUtils.getColorByAttr(context, R.attr.market_hk_proportion_even_text) : centerColor;
        }

        /**
         * When no colour has been set, the colour BUtils.getColor returns for -1.0 is used.
         */
        private int getRightColor(Context context) {
            return rightColor == 0 ? BUtils.getColor(context, -1.0) : rightColor;
        }

        /**
         * Read on each draw to decide whether a radius of 0 becomes half the view height.
         */
        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setRadius(int radius) {
            this.radius = radius;
        }
    }
}
