/*
 * Builds a horizontal row of tappable menu items, each with a title, a normal icon and a checked
 * icon, taken from XML attributes or from arrays passed later to createMenuItem. Construction
 * reads styled attributes in initLayout and then builds the row. Each rebuild removes the old
 * children, creates one MenuItemView per index and checks item 0. Taps go through doClicking,
 * which either hands the item to the intercept listener and only flashes it, or updates checked
 * state and notifies the selection listener. isCanCheckedArray records per index whether an item
 * stays checked or only flashes.
 */
package com.velvono.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velvono.R;
import com.velvono.common.OnItemSelectedListener;
import com.velvono.util.UIUtils;

import java.util.Arrays;

public class NavigationMenu extends LinearLayout {

    /**
     * Up to this many items share the row by equal weight; with more, each item gets a fixed width
     * of the screen width minus padding divided by this value.
     */
    private static final int DEFAULT_COLUMES = 5;

    private OnItemSelectedListener<String> mListener;
    private OnMenuInterceptListener mOnMenuInterceptListener;

    private String[] titles;
    private int[] icons;
    private int[] iconsChecked;
    private int iconWidth = LayoutParams.WRAP_CONTENT;
    private int iconHeight = LayoutParams.WRAP_CONTENT;
    private boolean isAttrIcons = false;
    private int textNormalColor;
    private int textSelectedColor;
    private float textSize;
    /**
     * One flag per built item, with the same length as the item count; createMenuItem rebuilds it
     * from isCanChecked, so earlier per-index changes are lost on a rebuild.
     */
    private boolean[] isCanCheckedArray;
    /**
     * Default for every index when the row is built, and the value that setCanChecked(boolean)
     * spreads over all indexes.
     */
    private boolean isCanChecked = true;

    @SuppressWarnings("unused")
    public NavigationMenu(@NonNull Context context) {
        this(context, null, 0);
        initLayout(context, null, 0);
    }

    @SuppressWarnings("unused")
    public NavigationMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        initLayout(context, attrs, 0);
    }

    @SuppressWarnings("unused")
    public NavigationMenu(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context, attrs, defStyleAttr);
    }

    @SuppressWarnings("unused")
    @TargetApi(21)
    public NavigationMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the three arrays and rebuilds at once; isAttrIcons keeps its previous value, unlike
     * the four-argument overload.
     */
    public void createMenuItem(String[] titles, int[] icons, int[] iconsChecked) {
        this.titles = titles;
        this.icons = icons;
        this.iconsChecked = iconsChecked;
        createMenuItem();
    }

    public void createMenuItem(String[] titles, int[] icons, int[] iconsChecked, boolean isAttrIcons) {
        this.isAttrIcons = isAttrIcons;
        this.titles = titles;
        this.icons = icons;
        this.iconsChecked = iconsChecked;
        createMenuItem();
    }

    /**
     * Works on local copies, so null arrays act as empty without overwriting the fields.
     */
    private void createMenuItem() {
        removeAllViews();
        String[] titles = this.titles;
        int[] icons = this.icons;
        int[] iconsChecked = this.iconsChecked;
        if (titles == null) {
            titles = new String[0];
        }
        if (icons == null) {
            icons = new int[0];
        }
        if (iconsChecked == null) {
            iconsChecked = new int[0];
        }

        // Only indexes present in all three arrays become items: 4 titles, 5 icons and 5 checked
        // icons give 4 items, and a null or empty array gives none.
        int tmax = Math.min(titles.length, icons.length);
        int max = Math.min(tmax, iconsChecked.length);

        isCanCheckedArray = new boolean[max];
        Arrays.fill(isCanCheckedArray, isCanChecked);

        boolean isEqualWeight = false;
        if (max <= DEFAULT_COLUMES) {
            isEqualWeight = true;
        }
        LayoutParams params;
        // An empty row skips the default selection; otherwise item 0 is checked after all items
        // are added, following the same rules as setDisplayedItem.
        if (max > 0) {
            if (isEqualWeight) {
                // weightSum equal to the item count plus weight 1 per item splits the width
                // evenly, so 3 items each take a third.
                setWeightSum(max);
            }

            MenuItemView item;
            for (int i = 0; i < max; i++) {
                final int position = i;
                String title = titles[position];
                item = new MenuItemView(getContext());
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                if (isEqualWeight) {
                    params.width = 0;
                    params.weight = 1;
                } else {
                    // For 7 items on a 1080-pixel-wide screen with no padding each item gets 216
                    // pixels, making the row 1512 pixels wide, wider than the screen.
                    int w = getItemWidth();
                    params.width = w;
                }

                item.setImageResource(isAttrIcons, icons[position], iconsChecked[position]);
                item.setTextColor(textNormalColor, textSelectedColor);
                item.setTextSizePixel(textSize);
                item.setText(title);
                item.setImageSize(iconWidth, iconHeight);
                addView(item, params);

                item.setBackgroundColor(Color.TRANSPARENT);
                // title and position are captured per item, so each tap reports the values this
                // item was built with.
                item.setOnClickListener(v -> doClicking((MenuItemView) v, title, position));
            }
            // 设置默认
            setDisplayedItem(0);
        }
    }

    private void doClicking(MenuItemView v, String title, int position) {
        // When the intercept listener returns true, the item shows checked and is cleared 100 ms
        // later, other items keep their state, and the selection listener is not called.
        if (mOnMenuInterceptListener != null && mOnMenuInterceptListener.onMenuIntercepted(v, title, position)) {
            setDisplayedItemImpl(position);
            // Posted through the view, so while it is not attached the action waits until it is.
            postDelayed(() -> setNotDisplayedItemImpl(position), 100);
        } else {
            // A checkable item becomes the only checked item among checkable indexes; a
            // non-checkable item is set checked among non-checkable indexes only, leaving
            // checkable items unchanged.
            if (isCanChecked(position)) {
                setCheckedDisplayedItemImpl(position);
            } else {
                setUncheckedDisplayedItemImpl(position);
            }

            if (mListener != null) {
                mListener.onItemSelected(v, title, position);
            }
            // Non-checkable items are cleared 150 ms later, after the listener has run, so they
            // only flash.
            if (!isCanChecked(position)) {
                postDelayed(() -> setNotDisplayedItemImpl(position), 150);
            }
        }
    }

    private int[] getResourceIds(Resources resources, int resId) {
        return UIUtils.getResourceIds(resources, resId);
    }

    /**
     * Uses the full display width rather than this view's measured width, minus this view's start
     * and end padding; integer division drops any remainder.
     */
    private int getItemWidth() {
        Context context = getContext();
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int pl = getPaddingStart();
        int pr = getPaddingEnd();
        return (metrics.widthPixels - pl - pr) / DEFAULT_COLUMES;
    }

    private void initLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        setOrientation(HORIZONTAL);

        Resources res = context.getResources();
        if (attrs != null) {

            TypedArray ta = null;
            try {
                // Each id defaults to -1 when its attribute is absent, which leaves the matching
                // array empty, so a declaration without texts builds no items until createMenuItem
                // is called.
                ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NavigationMenu, defStyleAttr, 0);
                //noinspection ConstantConditions
                int textId = ta.getResourceId(R.styleable.NavigationMenu_texts, -1);
                //noinspection ConstantConditions
                int iconId = ta.getResourceId(R.styleable.NavigationMenu_icons, -1);
                //noinspection ConstantConditions
                int checkedIcon = ta.getResourceId(R.styleable.NavigationMenu_iconsChecked, -1);
                if (textId != -1) {
                    titles = UIUtils.getStringArray(res, textId);
                } else {
                    titles = new String[0];
                }
                if (iconId != -1) {
                    icons = getResourceIds(res, iconId);
                } else {
                    icons = new int[0];
                }
                if (checkedIcon != -1) {
                    iconsChecked = getResourceIds(res, checkedIcon);
                } else {
                    iconsChecked = new int[0];
                }
                //noinspection ConstantConditions
                textSize = ta.getDimension(R.styleable.NavigationMenu_textSize, UIUtils.sp2px(context, 13));
                //noinspection ConstantConditions
                textNormalColor = ta.getColor(R.styleable.NavigationMenu_textColor, getDefaultTextNormalColor());
                // Missing attributes fall back to the same values as the branch without
                // attributes: 13 sp in pixels, the overridable default colors, and WRAP_CONTENT
                // for the icon sizes.
                textSelectedColor = ta.getColor(R.styleable.NavigationMenu_textColorChecked, getDefaultTextSelectedColor());
                //noinspection ConstantConditions
                iconWidth = (int) ta.getDimension(R.styleable.NavigationMenu_iconWidth, LayoutParams.WRAP_CONTENT);
                iconHeight = (int) ta.getDimension(R.styleable.NavigationMenu_iconHeight, LayoutParams.WRAP_CONTENT);
            } finally {
                // Recycling in finally returns the TypedArray even when reading an attribute
                // throws.
                if (ta != null) {
                    ta.recycle();
                }
            }
        } else {
            textNormalColor = getDefaultTextNormalColor();
            textSelectedColor = getDefaultTextSelectedColor();
            textSize = UIUtils.sp2px(context, 13);
            iconWidth = LayoutParams.WRAP_CONTENT;
            iconHeight = LayoutParams.WRAP_CONTENT;
        }

        createMenuItem();
    }

    /**
     * Protected so subclasses can supply other defaults; it runs during construction, before any
     * subclass fields are initialised.
     */
    protected int getDefaultTextNormalColor() {
        return Color.parseColor("#666666");
    }

    protected int getDefaultTextSelectedColor() {
        return Color.parseColor("#2758D1");
    }

    /**
     * Positions at or beyond the current child count are ignored.
     */
    public void clearRedPoint(int position) {
        if (position >= getChildCount()) {
            return;
        }
        ((MenuItemView) getChildAt(position)).clearRedPoint();
    }

    /**
     * Follows the same path as a user tap, including the intercept and selection listeners, with
     * the title read from the item's current text; out-of-range indexes do nothing.
     */
    public void click(int index) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        View view = getChildAt(index);
        if (view instanceof MenuItemView) {
            MenuItemView item = (MenuItemView) view;
            doClicking(item, item.getText(), index);
        }
    }

    /**
     * Only the flags change; items already checked keep their state until the next tap or
     * setDisplayedItem call.
     */
    public void setCanChecked(boolean canChecked) {
        this.isCanChecked = canChecked;
        if (isCanCheckedArray != null && isCanCheckedArray.length > 0) {
            Arrays.fill(isCanCheckedArray, isCanChecked);
        }
    }

    /**
     * Out-of-range indexes are ignored, and the change lasts only until the next rebuild.
     */
    public void setCanChecked(int index, boolean canChecked) {
        if (index >= 0 && index < isCanCheckedArray.length) {
            isCanCheckedArray[index] = canChecked;
        }
    }

    /**
     * A negative index unchecks every item; otherwise the tap rules apply without listeners or
     * delayed clearing, so a non-checkable item stays checked.
     */
    public void setDisplayedItem(int item) {
        if (item < 0) {
            setAllUncheckedDisplayedItemImpl();
        } else {
            if (isCanChecked(item)) {
                setCheckedDisplayedItemImpl(item);
            } else {
                setUncheckedDisplayedItemImpl(item);
            }
        }
    }

    private boolean isCanChecked(int index) {
        // Indexes outside the array count as checkable, so index 10 in a 4-item row returns true.
        return index < 0 || index >= isCanCheckedArray.length || isCanCheckedArray[index];
    }

    private void setAllUncheckedDisplayedItemImpl() {
        MenuItemView item;
        int count = getChildCount();
        int i;
        for (i = 0; i < count; i++) {
            item = (MenuItemView) getChildAt(i);
            item.setChecked(false);
        }
    }

    private void setCheckedDisplayedItemImpl(int item) {
        int count = getChildCount();
        MenuItemView view;
        for (int i = 0; i < count; i++) {
            view = (MenuItemView) getChildAt(i);
            if (isCanCheckedArray[i]) {
                view.setChecked(item == i);
            }
        }
    }

    /**
     * Checks only the given item and leaves all others as they are; an index outside the children
     * changes nothing.
     */
    private void setDisplayedItemImpl(int item) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (item == i) {
                ((MenuItemView) getChildAt(i)).setChecked(true);
                break;
            }
        }
    }

    private void setNotDisplayedItemImpl(int item) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (i == item) {
                ((MenuItemView) getChildAt(i)).setChecked(false);
                break;
            }
        }
    }

    private void setUncheckedDisplayedItemImpl(int item) {
        int count = getChildCount();
        MenuItemView view;
        for (int i = 0; i < count; i++) {
            view = (MenuItemView) getChildAt(i);
            if (!isCanCheckedArray[i]) {
                view.setChecked(item == i);
            }
        }
    }

    public void setImageSize(int w, int h) {
        // Zero or negative sizes, WRAP_CONTENT included, leave everything unchanged; valid sizes
        // are stored for later rebuilds and applied to current items.
        if (w > 0 && h > 0) {
            this.iconWidth = w;
            this.iconHeight = h;
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                ((MenuItemView) getChildAt(i)).setImageSize(w, h);
            }
        }
    }

    /**
     * Positions at or beyond the current child count are ignored.
     */
    public void showRedPoint(int position) {
        if (position >= getChildCount()) {
            return;
        }
        ((MenuItemView) getChildAt(position)).showRedPoint();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<String> listener) {
        this.mListener = listener;
    }

    public void setOnMenuInterceptListener(OnMenuInterceptListener listener) {
        this.mOnMenuInterceptListener = listener;
    }

    /**
     * Returning true consumes the tap: the item only flashes checked and the selection listener is
     * skipped.
     */
    public interface OnMenuInterceptListener {
        boolean onMenuIntercepted(MenuItemView target, String title, int position);
    }
}
