/*
 * A TextView that shows an underline below its text. The line is either painted in onDraw or, when
 * an underline drawable is supplied, attached as the bottom compound drawable instead. init reads
 * the layout attributes for the initial color, visibility, stretch mode, fixed size, corner radius
 * and drawable. The underline flag is mirrored into the view's selected state and, through
 * setUnderlineVisible, also chooses between the normal and checked text colors. Setters store a
 * value and call invalidate, so onDraw reads the new state on the next frame.
 */
package com.velvono.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.velvono.R;
import com.velvono.util.UIUtils;

/**
 * 带下划线的TextView
 */
@SuppressWarnings("unused")
public class UnderlineTextView extends AppCompatTextView {

    //下划线拉伸
    public static final int TEXT = 0;
    /**
     * Stretch modes for the painted line: TEXT spans the measured text width with a 10dp minimum,
     * ALL spans the full view width, and FIXED_SIZE uses fixedWidth by fixedHeight; any other
     * value draws nothing.
     */
    public static final int ALL = 1;
    public static final int FIXED_SIZE = 2;

    private Paint underlinePaint;
    private Shader shader;
    private Drawable textBackground;
    private int stretchMode = TEXT;
    private boolean isUnderlineVisible = true;
    /**
     * Integer.MAX_VALUE marks a color as unset. onDraw then uses the current text color, and
     * setUnderlineVisible skips applying an unset normal or checked color.
     */
    private int underlineColor = Integer.MAX_VALUE;
    private Drawable underlineBackground;
    private int fixedWidth = 0;
    /**
     * The line height in FIXED_SIZE mode and, together with fixedWidth, the drawable bounds; when
     * attributes are present, init replaces it with 0 if the attribute is absent.
     */
    private int fixedHeight = 1;
    /**
     * Corner radius on both axes of the drawn rounded rectangle.
     */
    private float mRadius;
    private int normalColor = Integer.MAX_VALUE;
    private int checkedColor = Integer.MAX_VALUE;

    private float getLineX(float draftWidth) {
        float lineX;
        // Masking drops the relative flag, so START and a plain LEFT gravity both take this
        // branch, while CENTER does not.
        int horizontalGravity = getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
        // Example with width 200, draftWidth 50 and zero padding: LEFT gives x 0, RIGHT gives 200
        // - 0 - 50 = 150, and the centered case gives (200 - 50) / 2 = 75, which ignores padding.
        if (horizontalGravity == Gravity.LEFT) {
            lineX = getPaddingStart();
        } else if (horizontalGravity == Gravity.RIGHT) {
            lineX = getWidth() - getPaddingEnd() - draftWidth;
        } else {
            lineX = (getWidth() - draftWidth) / 2.0f;
        }
        return lineX;
    }


    private void init(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UnderlineTextView);
            underlineColor = ta.getColor(R.styleable.UnderlineTextView_underlineColor, getCurrentTextColor());
            isUnderlineVisible = ta.getBoolean(R.styleable.UnderlineTextView_isUnderlineVisible, true);
            // 0 is TEXT.
            stretchMode = ta.getInt(R.styleable.UnderlineTextView_stretchMode, 0);
            fixedHeight = ta.getDimensionPixelSize(R.styleable.UnderlineTextView_fixedHeight, 0);
            fixedWidth = ta.getDimensionPixelSize(R.styleable.UnderlineTextView_fixedWidth, 0);
            mRadius = ta.getDimensionPixelSize(R.styleable.UnderlineTextView_utvRadius, 0);
            underlineBackground = ta.getDrawable(R.styleable.UnderlineTextView_drawableDown);
            ta.recycle();
        }
        // Starts the selected state equal to the underline flag; setUnderlineVisible keeps the two
        // in step afterwards.
        setSelected(isUnderlineVisible);
        //下划线
        underlinePaint = new Paint();
        underlinePaint.setStyle(Paint.Style.FILL);
        // With FILL style the stroke width only serves as a height measure in onDraw: a 2dp stroke
        // gives a rectangle from height - 1dp to height, so the line is 1dp tall in TEXT and ALL
        // modes.
        underlinePaint.setStrokeWidth(UIUtils.dp2px(context, 2.0f));
        underlinePaint.setColor(getCurrentTextColor());
        underlinePaint.setAntiAlias(true);
        // Bounds use the fixed sizes when both are non-zero; otherwise the drawable's intrinsic
        // size.
        if (underlineBackground != null && fixedHeight != 0 && fixedWidth != 0) {
            underlineBackground.setBounds(0, 0, fixedWidth, fixedHeight);
        } else if (underlineBackground != null) {
            underlineBackground.setBounds(0, 0, underlineBackground.getIntrinsicWidth(), underlineBackground.getIntrinsicHeight());
        }
        if (underlineBackground != null && isUnderlineVisible) {
            // Once a drawable exists, onDraw skips painting its own line, so the two forms of
            // underline are never drawn together.
            setCompoundDrawablesRelative(null, null, null, underlineBackground);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Painting after super.onDraw puts the line on top of the text along the bottom edge.
        if (underlineBackground == null && isUnderlineVisible) {
            // Only a view without a background is made transparent, so a background the caller
            // set is kept.
            if (getBackground() == null) {
                setBackgroundColor(Color.TRANSPARENT);
            }
            if (shader != null) {
                underlinePaint.setShader(shader);
            } else {
                int color = underlineColor == Integer.MAX_VALUE ? getCurrentTextColor() : underlineColor;
                underlinePaint.setColor(color);
            }
            if (stretchMode == ALL) {
                final float width = underlinePaint.getStrokeWidth();
                final float lineX = 0;
                final float lineY = getHeight() - width / 2;
                final float endY = getHeight();
                canvas.drawRoundRect(lineX, lineY, getWidth() + lineX, endY, mRadius, mRadius, underlinePaint);
            } else if (stretchMode == TEXT) {
                final float width = underlinePaint.getStrokeWidth();
                //画线最小宽度
                final float draftWidth = Math.max(UIUtils.dp2px(getContext(), 10.0f), getPaint().measureText(getText().toString()));
                final float lineX = getLineX(draftWidth);
                final float lineY = getHeight() - width / 2;
                final float endY = getHeight();
                canvas.drawRoundRect(lineX, lineY, lineX + draftWidth, endY, mRadius, mRadius, underlinePaint);
            } else if (stretchMode == FIXED_SIZE) {
                final float draftWidth = fixedWidth;
                final float lineX = getLineX(draftWidth);
                // The top is height - fixedHeight, so with fixedHeight 0 the rectangle has no
                // height and nothing visible is drawn.
                final float lineY = getHeight() - fixedHeight;
                final float endY = getHeight();
                canvas.drawRoundRect(lineX, lineY, lineX + draftWidth, endY, mRadius, mRadius, underlinePaint);
            }
        }
        if (textBackground != null) {
            // Setting the background from onDraw triggers another invalidate the first time; setting
            // the same drawable again changes nothing.
            setBackground(textBackground);
        }
    }
    //////////////////////////////////////////////////////////////////////////////
    // |                   有些属性生效后，需要调用invalidate()方法
    //////////////////////////////////////////////////////////////////////////////

    public int getCheckedColor() {
        return checkedColor;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public int getUnderlineColor() {
        return underlineColor;
    }

    public boolean isUnderlineVisible() {
        return isUnderlineVisible;
    }

    public void setFixedWidthHeight(int fixedWidth, int fixedHeight) {
        // Negative sizes are clamped to 0; an attached drawable's bounds change only on the next
        // setUnderlineVisible call.
        this.fixedWidth = Math.max(fixedWidth, 0);
        this.fixedHeight = Math.max(fixedHeight, 0);
        invalidate();
    }

    public void setShader(Shader shader) {
        this.shader = shader;
        // A non-null shader takes precedence over underlineColor in onDraw.
        invalidate();
    }

    public void setStretchMode(int stretchMode) {
        this.stretchMode = stretchMode;
        invalidate();
    }

    public void setTextBackground(Drawable tagBackground) {
        this.textBackground = tagBackground;
        // Applied from onDraw as the view's background.
        invalidate();
    }


    public void setTextColorList(int normalColor, int checkedColor) {
        this.normalColor = normalColor;
        this.checkedColor = checkedColor;
        // Re-runs setUnderlineVisible with the current flag so the matching new color is applied
        // at once.
        setUnderlineVisible(isUnderlineVisible);
    }

    public void setUnderlineBackground(Drawable underlineBackground) {
        this.underlineBackground = underlineBackground;
        // A drawable with empty bounds gets its intrinsic size. It is attached as the compound
        // drawable only on the next setUnderlineVisible call, though onDraw stops painting its own
        // line right away.
        if (underlineBackground != null && underlineBackground.getBounds().isEmpty()) {
            underlineBackground.setBounds(0, 0, underlineBackground.getIntrinsicWidth(), underlineBackground.getIntrinsicHeight());
        }
        invalidate();
    }

    public void setUnderlineColor(int lineColor) {
        this.underlineColor = lineColor;
        invalidate();
    }

    public void setUnderlineVisible(boolean underlineVisible) {
        this.isUnderlineVisible = underlineVisible;
        setSelected(underlineVisible);
        // Hiding passes null, which removes the bottom drawable; the fixed size replaces the
        // bounds only when both dimensions are non-zero.
        Drawable drawableDown = isUnderlineVisible ? underlineBackground : null;
        if (drawableDown != null && fixedHeight != 0 && fixedWidth != 0) {
            drawableDown.setBounds(0, 0, fixedWidth, fixedHeight);
        }
        setCompoundDrawables(null, null, null, drawableDown);
        invalidate();
        // The text color is set after invalidate; an unset color leaves the current text color in
        // place.
        if (this.isUnderlineVisible) {
            if (checkedColor != Integer.MAX_VALUE) {
                setTextColor(checkedColor);
            }
        } else {
            if (normalColor != Integer.MAX_VALUE) {
                setTextColor(normalColor);
            }
        }
    }

    /**
     * 设置渐变色
     */
    public void setShader(final int startColor, final int endColor) {
        // Posted so the gradient is built from the measured size after layout. For example, width
        // 100, height 48, fixedWidth 40 and fixedHeight 4 give left 30, top 44, right 70 and
        // bottom 48; zero fixed sizes make the gradient span the whole view.
        post(() -> {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // 下划线的左侧坐标
            int fixedLeft = fixedWidth == 0 ? 0 : (width - fixedWidth) / 2;
            // 下划线高度的开始坐标
            int fixedTop = fixedHeight == 0 ? 0 : (height - fixedHeight);
            int fixedRight = fixedWidth == 0 ? width : fixedLeft + fixedWidth;
            int fixedBottom = fixedHeight == 0 ? height : fixedTop + fixedHeight;
            setShader(new LinearGradient(fixedLeft, fixedTop, fixedRight, fixedBottom, new int[]{startColor, endColor}, new float[]{0, 1f}, Shader.TileMode.CLAMP));
        });
    }

    /**
     * Each constructor runs init after super so the paint and attributes are ready before the
     * first draw.
     */
    public UnderlineTextView(Context context) {
        super(context);
        init(context, null);
    }

    public UnderlineTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public UnderlineTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

}
