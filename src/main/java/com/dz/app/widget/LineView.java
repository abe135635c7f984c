/*
 * Horizontal form row for entering a numeric range: a title, two decimal number inputs joined by a
 * short dash line, and a tip text. Each input sits in its own FrameLayout with a unit label
 * overlaid at its right edge. Most setters apply the same change to both inputs, so the pair stays
 * matched. Values are read back as doubles, with NaN for an empty box, and setValue writes them
 * back while skipping NaN.
 */
package com.dz.app.widget;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.dz.app.R;
import com.dz.common.BUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.UIUtils;

public class LineView extends LinearLayout {
    private TextView mTitleView;
    private TextView mTipView;
    private EditText mFirstInputView;
    private EditText mSecondInputView;
    private TextView mFirstUnitView;
    private TextView mSecondUnitView;
    /**
     * Wrappers around each input and its unit label, kept so that setInputViewSize can resize them
     * along with the inputs.
     */
    private FrameLayout mFirstLayout;
    private FrameLayout mSecondLayout;

    public LineView(Context context) {
        super(context);
        initView(context);
    }

    public LineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Reuses the existing FrameLayout params when present, so other settings such as margins are
     * kept. The cast relies on the input holding FrameLayout params, which createEditText sets.
     */
    private void setInputViewSize(EditText editText, int width, int height) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) editText.getLayoutParams();
        if (null == layoutParams) {
            layoutParams = new FrameLayout.LayoutParams(width, height);
        } else {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        editText.setLayoutParams(layoutParams);
    }

    /**
     * Height of the title and tip views: 30dp converted to pixels.
     */
    private int getLineHeight() {
        return BUtils.dp2px(30);
    }

    private EditText createEditText(Context context, int width, int height) {
        EditText editText = new EditText(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        editText.setLayoutParams(layoutParams);
        // Accepts digits with an optional decimal point; setInputType can replace this for both
        // inputs.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setTextSize(13);
        editText.setTextColor(BUtils.getColorByAttr(context,R.attr.market_hk_warrant_condition_more_edit));
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setBackgroundResource(R.drawable.bg_shape_edit_r2);
        editText.setPadding(UIUtils.dp2px(context, 3), 0, UIUtils.dp2px(context, 3), 0);
        // setTextCursorDrawable taking a resource id exists only from API 29, so older devices
        // keep the default cursor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            editText.setTextCursorDrawable(R.drawable.text_black_cursor);
        }
        return editText;
    }

    private TextView createTextView(Context context, int width, int height) {
        TextView textView = new TextView(context);
        // Here LayoutParams resolves to LinearLayout.LayoutParams, which lets initView cast the
        // dash view's params back to that type.
        textView.setLayoutParams(new LayoutParams(width, height));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(13);
        textView.setTextColor(BUtils.getColorByAttr(context,R.attr.market_hk_warrant_condition_more_title));
        return textView;
    }

    private TextView createUnitTextView(Context context) {
        TextView textView = new TextView(context);
        //单位靠右垂直居中
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Placed at the end of the FrameLayout and vertically centered, the label overlays the
        // right side of the input, 5dp in from its edge.
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        params.rightMargin = UIUtils.dp2px(context, 5);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(13);
        textView.setLines(1);
        textView.setTextColor(BUtils.getColorByAttr(context,R.attr.market_hk_warrant_condition_more_title));
        return textView;
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Adds 10dp of vertical padding around a row whose tallest children are the 35dp input
        // boxes.
        setPadding(0, BUtils.dp2px(10), 0, BUtils.dp2px(10));

        FrameLayout firstFrameLayout = new FrameLayout(context);
        FrameLayout secondFrameLayout = new FrameLayout(context);
        // Each wrapper matches the 80dp by 35dp size given to its input.
        firstFrameLayout.setLayoutParams(new LayoutParams(BUtils.dp2px(80), BUtils.dp2px(35)));
        secondFrameLayout.setLayoutParams(new LayoutParams(BUtils.dp2px(80), BUtils.dp2px(35)));
        mTitleView = createTextView(context, BUtils.dp2px(70), getLineHeight());
        mFirstInputView = createEditText(context, BUtils.dp2px(80), BUtils.dp2px(35));
        mSecondInputView = createEditText(context, BUtils.dp2px(80), BUtils.dp2px(35));
        mTipView = createTextView(context, ViewGroup.LayoutParams.MATCH_PARENT, getLineHeight());
        mTipView.setText("");
        // Dash between the two inputs: a 10dp by 1dp empty text view whose colored background
        // draws the line, with 6dp of margin on each side.
        TextView lineView = createTextView(context, UIUtils.dp2px(context, 10), UIUtils.dp2px(context, 1));
        lineView.setText("");
        lineView.setGravity(Gravity.CENTER);
        LayoutParams params = (LayoutParams) lineView.getLayoutParams();
        params.leftMargin = UIUtils.dp2px(context, 6);
        params.rightMargin = UIUtils.dp2px(context, 6);
        params.gravity = Gravity.CENTER_VERTICAL;
        lineView.setLayoutParams(params);
        lineView.setBackgroundColor(UIUtils.getColorByAttr(context,R.attr.market_hk_warrant_condition_more_edit_divide));
        mFirstUnitView = createUnitTextView(context);
        mSecondUnitView = createUnitTextView(context);

        // Unit labels are added after the inputs so that they draw on top of them.
        firstFrameLayout.addView(mFirstInputView);
        firstFrameLayout.addView(mFirstUnitView);
        secondFrameLayout.addView(mSecondInputView);
        secondFrameLayout.addView(mSecondUnitView);
        mFirstLayout = firstFrameLayout;
        mSecondLayout = secondFrameLayout;
        // Children run left to right in this order: title, first input, dash, second input, tip.
        addView(mTitleView);
        addView(firstFrameLayout);
        addView(lineView);
        addView(secondFrameLayout);
        addView(mTipView);
    }

    public double getFirstValue() {
        String inputString = mFirstInputView.getText().toString();
        if (!TextUtils.isEmpty(inputString)) {
            return NumberUtils.toDouble(inputString);
        }
        return Double.NaN;
    }

    public String getFirstInputString() {
        return mFirstInputView.getText().toString();
    }

    /**
     * Follows the same rule as getFirstValue, applied to the second input.
     */
    public double getSecondValue() {
        String inputString = mSecondInputView.getText().toString();
        if (!TextUtils.isEmpty(inputString)) {
            return NumberUtils.toDouble(inputString);
        }
        return Double.NaN;
    }

    public String getSecondInputString() {
        return mSecondInputView.getText().toString();
    }

    /**
     * GONE removes the tip from layout, so the row shrinks instead of keeping blank space.
     */
    public void noTip() {
        mTipView.setVisibility(GONE);
    }

    public void noTitle() {
        mTitleView.setVisibility(GONE);
    }

    /**
     * Clears both inputs, so both value getters return NaN until new text is entered.
     */
    public void reset() {
        mFirstInputView.setText("");
        mSecondInputView.setText("");
    }

    public void setHintText(String first, String second) {
        mFirstInputView.setText(first);
        mSecondInputView.setText(second);
    }

    public void setInputType(int inputType) {
        mFirstInputView.setInputType(inputType);
        mSecondInputView.setInputType(inputType);
    }

    public void setInputViewBackground(int color) {
        mFirstInputView.setBackgroundColor(color);
        mSecondInputView.setBackgroundColor(color);
    }

    public void setInputViewBackgroundResId(@DrawableRes int resId) {
        mFirstInputView.setBackgroundResource(resId);
        mSecondInputView.setBackgroundResource(resId);
    }

    public void setInputViewHintTextColor(int hintColor) {
        mFirstInputView.setHintTextColor(hintColor);
        mSecondInputView.setHintTextColor(hintColor);
    }

    public void setInputViewPadding(int left, int top, int right, int bottom) {
        mFirstInputView.setPadding(left, top, right, bottom);
        mSecondInputView.setPadding(left, top, right, bottom);
    }

    /**
     * Resizes both inputs and both wrappers, so the overlaid units stay at the inputs' right
     * edges.
     */
    public void setInputViewSize(int width, int height) {
        setInputViewSize(mFirstInputView, width, height);
        setInputViewSize(mSecondInputView, width, height);
        UIUtils.setViewWidthHeightWithoutPost(mFirstLayout, width, height);
        UIUtils.setViewWidthHeightWithoutPost(mSecondLayout, width, height);
    }

    public void setInputViewTextColor(@ColorInt int textColor) {
        mFirstInputView.setTextColor(textColor);
        mSecondInputView.setTextColor(textColor);
    }

    /**
     * The value is taken in sp, which is the unit TextView.setTextSize uses when none is given.
     */
    public void setInputViewTextSize(int textSize) {
        mFirstInputView.setTextSize(textSize);
        mSecondInputView.setTextSize(textSize);
    }

    public void setInputViewUnit(String firstUnit, String secondUnit) {
        mFirstUnitView.setText(firstUnit);
        mSecondUnitView.setText(secondUnit);
    }

    /**
     * Each unit label gets its own color, unlike the other setters, which share one value.
     */
    public void setInputViewUnitColor(@ColorInt int firstUnitColor, @ColorInt int secondUnitColor) {
        mFirstUnitView.setTextColor(firstUnitColor);
        mSecondUnitView.setTextColor(secondUnitColor);
    }

    /**
     * Resolves the string resource and delegates; size is in sp, as in the string version.
     */
    public void setTipTextAndColor(@StringRes int tipId, @ColorInt int color, int size) {
        setTipTextAndColor(getContext().getString(tipId), color, size);
    }

    public void setTitle(@StringRes int titleId) {
        mTitleView.setText(titleId);
    }

    /**
     * NaN leaves that input's current text unchanged; other values are written with
     * String.valueOf, so 2 shows as 2.0.
     */
    public void setValue(double first, double second) {
        if (!Double.isNaN(first)) {
            mFirstInputView.setText(String.valueOf(first));
        }
        if (!Double.isNaN(second)) {
            mSecondInputView.setText(String.valueOf(second));
        }
    }

    public void setTipTextAndColor(String tip, @ColorInt int color, int size) {
        if (null != mTipView) {
            mTipView.setText(tip);
            mTipView.setTextColor(color);
            mTipView.setTextSize(size);
        }
    }
}
