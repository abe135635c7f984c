/*
 * Drives a row of UnderlineTextView tabs as one selectable group. A constructor stores the tabs as
 * an array, init picks the text and underline colors and installs a click listener on each tab,
 * and a click then runs setCurrentItem before notifying the item-selected listener. In single
 * mode, selection is shown by the underline flag, which UnderlineTextView mirrors into the view's
 * selected state. In multi-check mode, a click only toggles the selected state of that one tab.
 * Color setters repaint every tab at once, while text size and style setters take effect on the
 * next selection change.
 */
package com.velvono.widget;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.velvono.common.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 带下划线的tab帮助类
 * 带下划线的文本元素
 *
 */

@SuppressWarnings("unused")
public class UnderlineHelper {

    /**
     * Null when the group was built from a null or empty list or a null array; the methods here
     * check for null before touching tabs, so such a helper does nothing.
     */
    private UnderlineTextView[] mTabs;

    /**
     * Colors and sizes are shared by all tabs; sizes start at -1, and set() leaves a tab's text
     * size alone for any size at or below zero.
     */
    private int textColorSelected = 0;
    private int textColorNormal = 0;
    private int selectedTextSizeDp = -1;
    private int normalTextSizeDp = -1;
    /**
     * Typeface style constants such as Typeface.BOLD, applied by set() and by the multi-check
     * toggle.
     */
    private int selectedTextStyle = Typeface.NORMAL;
    private int normalTextStyle = Typeface.NORMAL;

    /**
     * Read on every selection change and by getSelectedItems, so changing it later alters how
     * later clicks behave without resetting any tab's state.
     */
    private boolean isSupportedMultiCheck = false;

    private Drawable underlineDrawableResId;
    /**
     * Invoked from a tab's click handler only after the selection has been updated.
     */
    private OnItemSelectedListener<Integer> onItemSelectedListener;

    private int underlineColor = 0;


    /**
     * 当前显示title
     *
     * @return 第一个显示下划线的项目的文字，没有时返回null
     */
    private String getCurrentTitleImpl() {
        // Walks the tabs in order and returns the first one with the underline shown. Tabs start
        // with it shown unless their layout turns it off, so before any selection this is the
        // first tab's text. Multi-check clicks never change the flag.
        if (mTabs != null) {
            for (UnderlineTextView tabText : mTabs) {
                if (tabText.isUnderlineVisible()) {
                    return tabText.getText().toString();
                }
            }
        }
        return null;
    }


    /**
     * 初始化
     *
     * @param isUseTagColor 有些tag在Layout中已经设定了选中颜色，是否需要在这里使用
     */
    private void init(UnderlineTextView[] tabs, boolean isUseTagColor) {
        mTabs = tabs;
        // With isUseTagColor, the colors come from the first tab only; its normal and checked
        // colors stay Integer.MAX_VALUE unless setTextColorList was called on it.
        if (mTabs != null && mTabs.length > 0 && mTabs[0] != null) {
            mTabs[0].getContext();
            if (isUseTagColor) {
                textColorNormal = mTabs[0].getNormalColor();
                textColorSelected = mTabs[0].getCheckedColor();
                underlineColor = mTabs[0].getUnderlineColor();
            } else {
                // Fixed fallback colors, used when the tabs' own colors are not wanted.
                textColorSelected = Color.BLACK;
                textColorNormal = Color.parseColor("#666666");
                underlineColor = Color.parseColor("#2758D1");
            }
        } else {
            // Without tabs, the underline color simply follows the selected text color.
            textColorSelected = Color.parseColor("#044FFF");
            textColorNormal = Color.parseColor("#666666");
            underlineColor = textColorSelected;
        }
        setOnClickListener();
    }

    /**
     * Re-applies the current colors to every tab, choosing each tab's text color by its underline
     * flag; sizes and styles are not touched.
     */
    private void invalidate() {
        if (mTabs != null) {
            for (UnderlineTextView tabText : mTabs) {
                tabText.setUnderlineColor(underlineColor);
                tabText.setTextColor(tabText.isUnderlineVisible() ? textColorSelected : textColorNormal);
            }
        }
    }

    /**
     * Applies the full selected or unselected look to one tab. setUnderlineVisible runs first
     * because it may set the tab's own checked or normal color, and the text color set afterwards
     * overrides that.
     */
    private void set(UnderlineTextView tab, boolean isUnderlineVisible, int textSizeSelected, int textSizeNormal) {
        tab.setUnderlineVisible(isUnderlineVisible);
        tab.setUnderlineColor(underlineColor);
        tab.setTypeface(Typeface.create(Typeface.DEFAULT, isUnderlineVisible ? selectedTextStyle : normalTextStyle));
        tab.setTextColor(isUnderlineVisible ? textColorSelected : textColorNormal);
        if (isUnderlineVisible) {
            // One-argument TextView.setTextSize uses scaled-pixel units; a size of zero or less
            // keeps the current size.
            if (textSizeSelected > 0) {
                tab.setTextSize(textSizeSelected);
            }
        } else {
            if (textSizeNormal > 0) {
                tab.setTextSize(textSizeNormal);
            }
        }
    }

    private void setCurrentItemImpl(int position, int textSizeSelected, int textSizeNormal) {
        // Positions outside 0..length-1 are ignored, so setCurrentItem(-1) changes nothing rather
        // than clearing the selection.
        if (mTabs == null || position < 0 || position >= mTabs.length) return;
        // In single mode every tab is rewritten: with 3 tabs and position 1, tab 1 gets the
        // selected look and tabs 0 and 2 the unselected one.
        for (int i = 0; i < mTabs.length; i++) {
            boolean needUnderLineVisible = position == i;
            UnderlineTextView tab = mTabs[i];
            if (isSupportedMultiCheck) {
                boolean isSelected = tab.isSelected();
                // In multi-check mode only the tab at position changes, its current selected state
                // decides the direction of the toggle, and the loop stops there, leaving every
                // other tab as it was.
                if (needUnderLineVisible) {
                    // 多选时切换该项的选中状态
                    tab.setTextColor(isSelected ? textColorNormal : textColorSelected);
                    tab.setTextSize(isSelected ? textSizeNormal : textSizeSelected);
                    tab.setTypeface(Typeface.create(Typeface.DEFAULT, isSelected ? normalTextStyle : selectedTextStyle));
                    // Multi-check tracks state through View.setSelected, not the underline flag;
                    // getSelectedItems reads the selected state in this mode.
                    tab.setSelected(!isSelected);
                    break;
                }
            } else {
                set(tab, needUnderLineVisible, textSizeSelected, textSizeNormal);
            }
        }
    }

    /**
     * Each lambda captures its own final copy of the index, so a click on tab 2 selects position 2
     * and passes 2 as both position arguments to the listener.
     */
    private void setOnClickListener() {
        if (mTabs != null) {
            for (int i = 0; i < mTabs.length; i++) {
                final UnderlineTextView tab = mTabs[i];
                final int position = i;
                tab.setOnClickListener(v -> {
                    setCurrentItem(position);
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(tab, position, position);
                    }
                });
            }
        }
    }

    /**
     * Titles are matched to tabs by index. With 3 tabs and 2 titles, min is 2 and max is 3: tabs 0
     * and 1 get text and become visible and tab 2 is hidden. With 2 tabs and 3 titles, the extra
     * title is dropped by the i >= tabCnt check.
     */
    private void setTitlesImpl(String[] titles) {
        if (titles == null || mTabs == null) return;
        int tabCnt = mTabs.length;
        int titleCnt = titles.length;
        int max = Math.max(titleCnt, tabCnt);
        int min = Math.min(titleCnt, tabCnt);
        for (int i = 0; i < min; i++) {
            mTabs[i].setText(titles[i]);
            mTabs[i].setVisibility(View.VISIBLE);
        }
        // An empty array leaves every tab as it was rather than hiding them all.
        if (titleCnt > 0) {
            for (int i = min; i < max; i++) {
                if (i >= tabCnt) continue;
                mTabs[i].setVisibility(View.GONE);
            }// for end
        }
    }


    //////////////////////////////////////////////////////////////////////////////
    // |                   构造函数: 需要注意的是多选的情况需要再调
    // |                   setSupportedMultiCheck(isSupportedMultiCheck);方法
    // |                   isUseTagColor: 有些tag在Layout中已经设定了选中颜色，是否需要在这里使用
    ///////////////////////////////////////////////////////////////////////////////


    /**
     * 构造函数: 需要注意的是多选的情况需要再调
     * <p>
     * {@link #setSupportedMultiCheck(boolean) }方法
     */
    public UnderlineHelper(List<UnderlineTextView> tabs) {
        // Delegates with tag colors off and multi-check off.
        this(tabs, false, false);
    }

    /**
     * 构造函数
     *
     * @param isUseTagColor           有些tag在Layout中已经设定了选中颜色，是否需要在这里使用
     * @param isSupportedMultiCheck   是否支持多项选择
     */
    public UnderlineHelper(List<UnderlineTextView> tabs, boolean isUseTagColor, boolean isSupportedMultiCheck) {
        this.isSupportedMultiCheck = isSupportedMultiCheck;
        // An empty list goes to init as null, so it gets the no-tabs color defaults.
        if (tabs != null && tabs.size() > 0) {
            init(tabs.toArray(new UnderlineTextView[tabs.size()]), isUseTagColor);
        } else {
            init(null, isUseTagColor);
        }
    }

    /**
     * 构造函数: 需要注意的是多选的情况需要再调
     * <p>
     * {@link #setSupportedMultiCheck(boolean) }方法
     */
    public UnderlineHelper(UnderlineTextView[] tabTextViews) {
        // The caller's array is stored by reference, so later writes to it are seen by the helper.
        isSupportedMultiCheck = false;
        init(tabTextViews, false);
    }


    //////////////////////////////////////////////////////////////////////////////
    // |                           外部可以调用的方法
    //////////////////////////////////////////////////////////////////////////////

    public final String getCurrentTitle() {
        return getCurrentTitleImpl();
    }


    /**
     * 获取每一个项目
     */
    public UnderlineTextView get(int pos) {
        if (mTabs == null || pos < 0 || pos >= mTabs.length)
            return null;
        return mTabs[pos];
    }

    /**
     * @return 选中的item, "无论何种条件下，返回的时候都是第一个符合条件的"
     */
    public <T> T getSelectedItem(Class<T> ignore) {
        // Uses the view's selected state in both modes and returns the first selected tab's tag;
        // the class argument is not consulted and the cast is unchecked.
        if (mTabs == null) return null;
        for (UnderlineTextView underlineTextView : mTabs) {
            Object tag = underlineTextView.getTag();
            if (underlineTextView.isSelected()) {
                return tag == null ? null : (T) tag;
            }
        }
        return null;
    }

    /**
     * @return 选中的item,多选的时候，返回多个选中的item
     */
    public <T> List<T> getSelectedItems(Class<T> clazz) {
        // Capacity is the tab count in multi-check mode and 1 otherwise, since single mode returns
        // at most one item.
        int capacity = isSupportedMultiCheck ? (mTabs != null ? mTabs.length : 0) : 1;
        ArrayList<T> list = new ArrayList<>(capacity);
        if (mTabs == null) return list;
        for (UnderlineTextView tab : mTabs) {
            Object tag = tab.getTag();
            // Selection is read from the selected state in multi-check mode and from the underline
            // flag otherwise. A tag counts only if its class equals clazz exactly, so subclass
            // instances and null tags are skipped. Single mode returns at the first match.
            if (isSupportedMultiCheck ? tab.isSelected() : tab.isUnderlineVisible()) {
                if (tag != null && clazz == tag.getClass()) {
                    list.add((T) tag);
                    if (!isSupportedMultiCheck) return list;
                }
            }
        }
        return list;
    }

    /**
     * @return 选中的item所在的位置
     */
    public int getSelectedPosition() {
        // Starts at -1 so the pre-increment yields 0 for the first tab. When nothing is selected
        // -1 is returned.
        int pos = -1;
        if (mTabs == null) return pos;
        for (UnderlineTextView tab : mTabs) {
            ++pos;
            // Reads the view's selected state, which in single mode mirrors the underline flag.
            if (tab.isSelected()) {
                return pos;
            }
        }
        return -1;
    }

    /**
     * 设置当前选中的Item
     *
     * @param pos 位置
     */
    public void setCurrentItem(int pos) {
        // Uses the sizes stored by setTextSizeDp; until that is called both are -1 and single mode
        // keeps the current sizes.
        setCurrentItem(pos, selectedTextSizeDp, normalTextSizeDp);
    }

    /**
     * 设置某一个是默认颜色
     *
     * @param pos 位置
     */
    public void setCurrentItemDefault(int pos) {
        // Gives one tab the unselected look without touching the others; an out-of-range position
        // makes get return null and nothing happens.
        UnderlineTextView tabText = get(pos);
        if (tabText != null) {
            set(tabText, false, selectedTextSizeDp, normalTextSizeDp);
        }
    }


    /**
     * 设置渐变色
     */
    public void setShader(int startColor, int endColor) {
        // Each tab builds its own gradient from the two colors once it has been laid out.
        if (mTabs != null) {
            for (UnderlineTextView tabText : mTabs) {
                tabText.setShader(startColor, endColor);
            }
        }
    }

    /**
     * 设置文字颜色
     *
     * @param selected 选中的颜色
     * @param normal   默认的颜色
     */
    public void setTextColor(int selected, int normal) {
        textColorSelected = selected;
        textColorNormal = normal;
        invalidate();
    }

    /**
     * 设置-文字颜色-默认颜色
     *
     * @param normalColor 默认颜色
     */
    public void setTextColorNormal(int normalColor) {
        textColorNormal = normalColor;
        invalidate();
    }

    /**
     * 设置-文字颜色-选中颜色
     *
     * @param selectedColor 选中的颜色
     */
    public void setTextColorSelected(int selectedColor) {
        textColorSelected = selectedColor;
        invalidate();
    }

    /**
     * 设置文字大小
     *
     * @param normal   默认文字大小
     * @param selected 选中文字大小
     */
    public void setTextSizeDp(int normal, int selected) {
        // Only stored; tabs already drawn keep their size until the next setCurrentItem call.
        normalTextSizeDp = normal;
        selectedTextSizeDp = selected;
    }

    /**
     * 设置文字样式
     * <p>
     * {@link Typeface#BOLD}
     * {@link Typeface#BOLD_ITALIC}
     * {@link Typeface#ITALIC}
     * {@link Typeface#NORMAL}
     *
     * @param normal   默认文字样式
     * @param selected 选中文字样式
     */
    public void setTextStyle(int normal, int selected) {
        // Only stored, like the sizes; applied on the next selection change.
        normalTextStyle = normal;
        selectedTextStyle = selected;
    }

    /**
     * 设置项目选项卡
     *
     * @param tabs 项目
     */
    public void setTitles(String[] tabs) {
        setTitlesImpl(tabs);
    }

    /**
     * 项目数量
     *
     * @return 项目个数
     */
    public int size() {
        return mTabs != null ? mTabs.length : 0;
    }


    /**
     * 更新样式
     *
     * @param textColorSelected 选择颜色
     * @param textColorNormal   正常颜色
     * @param underlineColor    下划线颜色
     */
    public void setTextColor(int textColorSelected, int textColorNormal, int underlineColor) {
        // Also replaces the underline color, which invalidate pushes to every tab along with the
        // text colors.
        this.textColorSelected = textColorSelected;
        this.textColorNormal = textColorNormal;
        this.underlineColor = underlineColor;
        invalidate();
    }


    /**
     * 设置当前选中的Item
     *
     * @param pos             位置
     * @param textSizeSlected 选中文字的大小
     * @param textSizeNormal  其他文字的大小
     */
    public void setCurrentItem(int pos, int textSizeSlected, int textSizeNormal) {
        setCurrentItemImpl(pos, textSizeSlected, textSizeNormal);
    }


    /**
     * 设置item 选中时监听器
     */
    public void setOnItemSelectedListener(OnItemSelectedListener<Integer> onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * 是否需要支持多选
     */
    public void setSupportedMultiCheck(boolean supportedMultiCheck) {
        // Existing tabs are not restyled; only later selection changes and getSelectedItems follow
        // the new mode.
        isSupportedMultiCheck = supportedMultiCheck;
    }

}
