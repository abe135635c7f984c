/*
 * Builds a vertical menu entry in code: an icon with a small red dot at its top right, above a
 * centered name label. Text colors and icons for the normal and checked states are stored by the
 * setters, and each setter calls setChecked with the current state so the change shows at once. -1
 * marks a color or icon id as unset, and then setChecked leaves that part of the view as it is.
 */
package com.velvono.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.velvono.R;
import com.velvono.util.UIUtils;

public class MenuItemView extends LinearLayout {

    /**
     * Fixed id so the red dot's RIGHT_OF rule can refer to the icon.
     */
    private static final int ID_ICON = 12345678;
    private ImageView mIconView;
    private TextView mNameView;
    private TextView mRedPointView;
    /**
     * -1 means unset: setChecked then keeps the label's current color or the icon's current image.
     */
    private int normalColor = -1;
    private int selectedColor = -1;
    private int normalIconId = -1;
    private int selectedIconId = -1;
    private Drawable normalIcon = null;
    private Drawable selectedIcon = null;
    /**
     * Last state passed to setChecked, applied again whenever colors or icons change.
     */
    private boolean isChecked = false;
    /**
     * When true, the icon ids are theme attributes and the resolved drawables below are used
     * instead of the ids.
     */
    private boolean isAttrIcons = false;


    public MenuItemView(Context context) {
        super(context);
        initView(context);
    }

    public MenuItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MenuItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.TRANSPARENT);

        // Icon and dot share a RelativeLayout so the dot can be placed against the icon.
        RelativeLayout customLayout = new RelativeLayout(context);
        customLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        ImageView iconView = new ImageView(context);
        iconView.setId(ID_ICON);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iconParams.topMargin = UIUtils.dp2px(context, 5);
        iconView.setLayoutParams(iconParams);

        // A 6dp square with a circle background, hidden until showRedPoint.
        TextView redPointView = new TextView(context);
        int redPointSize = UIUtils.dp2px(context, 6);
        RelativeLayout.LayoutParams redPointParams = new RelativeLayout.LayoutParams(redPointSize, redPointSize);
        redPointParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        redPointParams.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
        redPointParams.rightMargin = UIUtils.dp2px(context, 3);
        redPointView.setBackgroundResource(R.drawable.dz_shape_circle_red);
        redPointView.setLayoutParams(redPointParams);

        customLayout.addView(iconView);
        customLayout.addView(redPointView);

        TextView nameView = new TextView(context);
        nameView.setTextSize(14);
        nameView.setTextColor(Color.parseColor("#333333"));
        // Shows the R.string.none text until setText is called.
        nameView.setText(UIUtils.getString(context, R.string.none));
        nameView.setGravity(Gravity.CENTER);
        nameView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mIconView = iconView;
        mNameView = nameView;
        mRedPointView = redPointView;

        mRedPointView.setVisibility(GONE);

        addView(customLayout);
        addView(nameView);
    }

    public String getText() {
        return mNameView.getText().toString();
    }

    public void setText(String text) {
        mNameView.setText(text);
    }

    /**
     * Takes raw pixels, unlike TextView's default sp.
     */
    public void setTextSizePixel(float size) {
        mNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }


    /**
     * Sizes are in pixels; the cast holds because initView gave the icon RelativeLayout params.
     */
    public void setImageSize(int width, int height) {
        RelativeLayout.LayoutParams layoutParams =  (RelativeLayout.LayoutParams) mIconView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        mIconView.setLayoutParams(layoutParams);
    }

    public void showRedPoint() {
        mRedPointView.setVisibility(VISIBLE);
    }

    public void clearRedPoint() {
        mRedPointView.setVisibility(GONE);
    }




    /**
     * Colors are ARGB values; setTextColorResource is the variant that takes color resource ids.
     */
    public void setTextColor(int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        setChecked(isChecked);
    }

    public void setTextColorResource(@ColorRes int normalColorRes, @ColorRes int selectedColorRes) {
        Resources resources = getContext().getResources();
        this.normalColor = resources.getColor(normalColorRes);
        this.selectedColor = resources.getColor(selectedColorRes);
        setChecked(isChecked);
    }

    /**
     * In attribute mode the drawables are resolved now from the current context and reused by
     * setChecked afterwards.
     */
    public void setImageResource(boolean isAttrIcons, @DrawableRes int normalIconId, @DrawableRes int selectedIconId) {
        this.isAttrIcons = isAttrIcons;
        this.normalIconId = normalIconId;
        this.selectedIconId = selectedIconId;

        if (isAttrIcons) {
            normalIcon = UIUtils.getDrawableByAttr(getContext(), normalIconId);
            selectedIcon = UIUtils.getDrawableByAttr(getContext(), selectedIconId);
        }
        setChecked(isChecked);
    }


    /**
     * In attribute mode the stored drawable is set even if it resolved to null; in id mode a -1 id
     * leaves the current image.
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;

        if (isChecked) {
            if (isAttrIcons) {
                mIconView.setImageDrawable(selectedIcon);
            } else if (selectedIconId != -1) {
                mIconView.setImageResource(selectedIconId);
            }

            if (selectedColor != -1) {
                mNameView.setTextColor(selectedColor);
            }

        } else {

            if (isAttrIcons) {
                mIconView.setImageDrawable(normalIcon);
            } else if (normalIconId != -1) {
                mIconView.setImageResource(normalIconId);
            }

            if (normalColor != -1) {
                mNameView.setTextColor(normalColor);
            }

        }
    }
}
