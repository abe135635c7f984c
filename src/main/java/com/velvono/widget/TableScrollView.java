/*
 * Builds a table inside a vertical ScrollView: a fixed first column on the left, and cells on the
 * right that scroll sideways inside a SyncHorizontalScrollView. Arrow frames show whether more
 * columns lie to the left or right. Callers pass data through fillContents (right side as rows) or
 * fillContentsVertical (right side as columns). Both reuse existing child views, add missing ones
 * and hide surplus ones with GONE, then post a delayed resize that gives paired left and right
 * cells the fixed minimum height. Most colour setters only store values that the next fill
 * applies, and the mode field records which layout the right container holds, so switching layouts
 * clears it.
 */
package com.velvono.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.velvono.R;
import com.velvono.quote.list.SyncHorizontalScrollView;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.UIUtils;

import java.util.List;

/**
 * 左侧首列固定、右侧可横向滚动的表格视图
 */
public class TableScrollView extends ScrollView {

    private LinearLayout mLeftContainer, mRightContainer;
    private FrameLayout mArrowLeft, mArrowRight;
    private ImageView mArrowLeftIv, mArrowRightIv;
    private View mRootView, mArrowLayout;
    //背景色等
    @ColorInt
    private int mItemParentBackgroundColor, mItemBackgroundColor, mFirstRowItemBackgroundColor,
            mFirstColItemBackgroundColor, mHighlightBackgroundColor, mFirstItemBackgroundColor;
    //文字色等
    @ColorInt
    private int mItemColor, mFirstRowItemColor, mFirstColItemColor, mHighlightTextColor, mFirstItemColor;
    /**
     * Number of scrollable columns used by the arrow logic: the first row's size after
     * fillContents, or the column count after fillContentsVertical.
     */
    private int mRightCount = 0;
    /**
     * Records what mRightContainer now holds, rows (0) or columns (1), so each fill method can
     * tell when it must discard the other kind before reusing children.
     */
    private int mode = 0; //0 横向，1纵向
    /**
     * When false, onTouchEvent consumes touches without passing them to ScrollView, so vertical
     * scrolling stops.
     */
    private boolean scroll = true;

    /**
     * Every constructor runs this: it inflates the layout into this view, caches its parts, sets
     * default colours, sizes the arrow overlay and wires arrow visibility to horizontal scrolling.
     */
    private void init(Context c) {
        LayoutInflater inflater = LayoutInflater.from(c);
        View v = inflater.inflate(R.layout.dz_item_table_scroll_view, this);
        mLeftContainer = v.findViewById(R.id.left_container_layout_id);
        mRightContainer = v.findViewById(R.id.right_container_layout_id);
        mArrowLayout = v.findViewById(R.id.table_arrow_layout_id);
        mArrowLeft = v.findViewById(R.id.table_left_image_layout_id);
        mArrowRight = v.findViewById(R.id.table_right_image_layout_id);
        mArrowLeftIv = v.findViewById(R.id.table_left_image_id);
        mArrowRightIv = v.findViewById(R.id.table_right_image_id);
        SyncHorizontalScrollView hSv = v.findViewById(R.id.table_left_right_scroll_id);
        mRootView = v;

        mItemParentBackgroundColor = Color.parseColor("#F4F4F4");
        mItemBackgroundColor = Color.WHITE;
        mFirstRowItemBackgroundColor = Color.WHITE;
        mFirstColItemBackgroundColor = Color.WHITE;
        mFirstItemBackgroundColor = Color.WHITE;

        mItemColor = Color.GRAY;
        mFirstRowItemColor = Color.GRAY;
        mFirstColItemColor = Color.GRAY;
        mFirstItemColor = Color.GRAY;

        mHighlightTextColor = Color.BLACK;
        mHighlightBackgroundColor = Color.parseColor("#C4E1FF");

        // Posted to the message queue so it runs after construction, when a measured width may be
        // available to getItemWidth; the overlay spans two item widths (e.g. 720 px for a 1080 px
        // view) and one minimum row height.
        post(() -> {
            FrameLayout.LayoutParams p = ((FrameLayout.LayoutParams) mArrowLayout.getLayoutParams());
            p.width = getItemWidth() * 2;
            p.height = getItemMinHeight();
            mArrowLayout.setLayoutParams(p);
        });

        hSv.setOnScrollChangeListener2((scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Within 10 px of the left edge, only the right arrow can show, and only when there
            // are more than two columns. Otherwise the left arrow shows, and the right one stays
            // until scrollX reaches the width of all columns beyond the first two; e.g. itemWidth
            // 360 with 5 columns hides it from scrollX 1080 on.
            if (scrollX - 10 <= 0) {
                mArrowLeft.setVisibility(INVISIBLE);
                if (mRightCount > 2) {
                    mArrowRight.setVisibility(VISIBLE);
                } else {
                    mArrowRight.setVisibility(INVISIBLE);
                }
            } else {
                mArrowLeft.setVisibility(VISIBLE);
                if (scrollX < getItemWidth() * (mRightCount - 2)) {
                    mArrowRight.setVisibility(VISIBLE);
                } else {
                    mArrowRight.setVisibility(INVISIBLE);
                }
            }
        });
    }

    /**
     * Left cells are one item width wide and wrap their height, which is at least the minimum from
     * createTextView; the 1 dp top margin separates stacked cells.
     */
    private TextView createLeftItem(Context c, ItemData data) {
        TextView tv = createTextView(c, data.getFormatValue(getContext()));
        tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(getItemWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = UIUtils.dp2px(getContext(), 1);
        tv.setLayoutParams(params);
        return tv;
    }

    /**
     * @param data        内容
     * @param orientation 0横向，1纵向
     */
    private TextView createRightItem(Context c, ItemData data, int orientation) {
        // Both orientations give a right cell one item width and the parent's full height, so a
        // cell fills its row; only the margins below differ, with a 1 dp top margin always and a 1
        // dp left margin for row cells.
        TextView tv = createTextView(c, data.getFormatValue(getContext()));
        tv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams params;
        if (orientation == LinearLayout.VERTICAL) { //纵向，一行一排item
            params = new LinearLayout.LayoutParams(
                    getItemWidth(),
                    LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            params = new LinearLayout.LayoutParams(
                    getItemWidth(),
                    LinearLayout.LayoutParams.MATCH_PARENT);
        }
        if (orientation == LinearLayout.HORIZONTAL) {
            //横向时额外加左边距，作为分割细线
            params.topMargin = UIUtils.dp2px(c, 1);
            params.leftMargin = UIUtils.dp2px(c, 1);
        } else {
            params.topMargin = UIUtils.dp2px(c, 1);
        }
        tv.setLayoutParams(params);
        return tv;
    }

    /**
     * 生成固定的右侧布局
     *
     * @param datas 数据
     */
    private LinearLayout createRightItemLayout(Context c, List<ItemData> datas,
                                               int orientation, int parentPosition) {
        // Builds the container for a new right-side row (horizontal) or column (vertical). A row
        // is as wide as all its cells, e.g. 4 items of 360 px give 1440 px, and one minimum height
        // tall; a column is one item wide and fills the parent's height.
        LinearLayout ll = new LinearLayout(c);
        ll.setOrientation(orientation);
        LinearLayout.LayoutParams params =
                orientation == LinearLayout.HORIZONTAL ? new LinearLayout.LayoutParams(
                        getItemWidth() * datas.size(), getItemMinHeight()) :
                        new LinearLayout.LayoutParams(getItemWidth(),
                                LinearLayout.LayoutParams.MATCH_PARENT);
        if (orientation == LinearLayout.HORIZONTAL) {
            params.topMargin = UIUtils.dp2px(getContext(), 1);
        }
        ll.setLayoutParams(params);
        int position = 0;
        for (ItemData data : datas) {
            TextView tv = createRightItem(c, data, orientation);
            // Header colours go to the first cell of each column in vertical mode, or to every
            // cell of the row at parentPosition 0 in horizontal mode; a marked item then overrides
            // either with highlight colours.
            if (orientation == LinearLayout.VERTICAL) {
                if (position == 0) {
                    tv.setBackgroundColor(mFirstRowItemBackgroundColor);
                    tv.setTextColor(mFirstRowItemColor);
                }
            } else {
                if (parentPosition == 0) {
                    tv.setBackgroundColor(mFirstRowItemBackgroundColor);
                    tv.setTextColor(mFirstRowItemColor);
                }
            }
            if (data.isMarked != 0) {
                tv.setBackgroundColor(mHighlightBackgroundColor);
                tv.setTextColor(mHighlightTextColor);
            }
            ll.addView(tv);
            position++;
        }
        return ll;
    }

    /**
     * Shared cell factory: empty text shows "--", and other text is parsed as HTML so the coloured
     * rate markup from ItemData.getFormatValue renders; colours start as the plain item colours
     * and callers override them.
     */
    private TextView createTextView(Context c, String text) {
        TextView tv = new TextView(c);
        tv.setText(TextUtils.isEmpty(text) ? "--" : UIUtils.fromHtml(text));
        tv.setTextSize(13);
        tv.setTextColor(mItemColor);
        tv.setBackgroundColor(mItemBackgroundColor);
        tv.setPadding(UIUtils.dp2px(c, 5), 0, UIUtils.dp2px(c, 5), 0);
        tv.setMinHeight(getItemMinHeight());
        return tv;
    }

    /**
     * A cell is a third of this view's width, e.g. 1080 px gives 360 px; before the first measure
     * pass, the screen width is used instead.
     */
    private int getItemWidth() {
        int width = getMeasuredWidth();
        //尚未测量时宽度为0，改用屏幕宽度
        if (width == 0) {
            width = getContext().getResources().getDisplayMetrics().widthPixels;
        }
        return width / 3;
    }

    public TableScrollView(Context context) {
        super(context);
        init(context);
    }

    public TableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Fixed 50 dp, converted to pixels; it is the minimum height of every cell and the height that
     * resize forces on paired cells.
     */
    private int getItemMinHeight() {
        return UIUtils.dp2px(getContext(), 50f);
    }

    public void setArrowLeftIv(int resID) {
        mArrowLeftIv.setImageResource(resID);
    }

    public void setArrowRightIv(int resID) {
        mArrowRightIv.setImageResource(resID);
    }

    /**
     * 更正因为字符原因而出现高度不正常的情况
     */
    private void resize(int orientation) {
        int count = 0;
        // In horizontal mode, only indices present on both sides are paired, e.g. 6 left cells and
        // 5 rows pair 5. In vertical mode, each left cell is paired with the same index in every
        // column, and shorter columns are skipped. Hidden GONE children are counted too.
        if (orientation == LinearLayout.HORIZONTAL) {
            count = Math.min(mLeftContainer.getChildCount(), mRightContainer.getChildCount());
        } else {
            count = mLeftContainer.getChildCount();
        }
        int divider = UIUtils.dp2px(getContext(), 1);
        View lView, rView;
        for (int i = 0; i < count; i++) {
            lView = mLeftContainer.getChildAt(i);
            //此处需要重新对应高度进行修改
            final int itemHeight = lView.getMeasuredHeight();

            if (orientation == LinearLayout.HORIZONTAL) {
                rView = mRightContainer.getChildAt(i);
                resetItemHeight(rView, lView, itemHeight, divider);
            } else { //如果是纵向的，右侧每一列的第i个view与第i位置的lView一起重设高度
                for (int j = 0; j < mRightContainer.getChildCount(); j++) {
                    LinearLayout each = (LinearLayout) mRightContainer.getChildAt(j);
                    if (i < each.getChildCount()) {
                        resetItemHeight(each.getChildAt(i), lView, itemHeight, 0);
                    }
                }
            }
        }
    }

    /**
     * 将左右两侧对应条目的高度都设为最小条目高度
     */
    private void resetItemHeight(View rView, View lView, int itemHeight, int divider) {
        // Views with no layout params are left alone; each changed view gets getItemMinHeight() as
        // its exact height.
        LinearLayout.LayoutParams lp1;
        LinearLayout.LayoutParams lp2;
        lp1 = (LinearLayout.LayoutParams) rView.getLayoutParams();
        lp2 = (LinearLayout.LayoutParams) lView.getLayoutParams();
        if (lp1 != null) {
            lp1.height = getItemMinHeight();
            rView.setLayoutParams(lp1);
        }
        if (lp2 != null) {
            lp2.height = getItemMinHeight();
            lView.setLayoutParams(lp2);
        }
    }

    /**
     * Reuses existing left cells by index and creates only the missing ones, so repeated fills
     * keep the same views. Index 0 is the top-left corner cell with its own colours; later cells
     * use highlight or first-column colours. A failure, such as a child that is not a TextView, is
     * logged and the remaining cells stay as they were.
     */
    private void updateLeftContainer(List<ItemData> datas) {
        try {
            int leftChildCount = mLeftContainer.getChildCount();
            TextView tv;
            int position = 0;
            for (ItemData data : datas) {
                if (position < leftChildCount) {
                    tv = (TextView) mLeftContainer.getChildAt(position);
                    tv.setVisibility(VISIBLE);
                    tv.setText(UIUtils.fromHtml(data.getFormatValue(getContext())));
                } else {
                    tv = createLeftItem(getContext(), data);
                    mLeftContainer.addView(tv);
                }
                if (position == 0) {//第一排
                    tv.setTextColor(mFirstItemColor);
                    tv.setBackgroundColor(mFirstItemBackgroundColor);
                } else {
                    if (data.isMarked != 0) {
                        tv.setTextColor(mHighlightTextColor);
                        tv.setBackgroundColor(mHighlightBackgroundColor);
                    } else {
                        tv.setTextColor(mFirstColItemColor);
                        tv.setBackgroundColor(mFirstColItemBackgroundColor);
                    }
                }
                position++;
            }
            // Cells beyond the new data length are hidden rather than removed, so a later, longer
            // list can reuse them; e.g. 8 existing cells and 5 items hide indices 5 to 7.
            int childCount = mLeftContainer.getChildCount();
            if (position < childCount) {
                for (int i = position; i < childCount; i++) {
                    mLeftContainer.getChildAt(i).setVisibility(GONE);
                }
            }
        } catch (Exception e) {
            LogUtils.DEBUG.e("设置左侧首列内容异常：" + e.toString());
        }
    }

    private void updateRightContainer(List<List<ItemData>> datas) {
        try {
            // Same reuse scheme as the left side, applied to whole rows: existing rows are
            // refilled, new rows are built and surplus rows are hidden.
            int rightContainerChildCount = mRightContainer.getChildCount();
            int position = 0;
            for (List<ItemData> data : datas) {
                if (position < rightContainerChildCount) {
                    LinearLayout childContainer =
                            (LinearLayout) mRightContainer.getChildAt(position);
                    childContainer.setVisibility(VISIBLE);
                    updateRightRowLayout(childContainer, data, LinearLayout.HORIZONTAL);
                } else {
                    // A new row gets header colours from createRightItemLayout when it is
                    // created. A reused row goes through updateRightRowLayout, which applies
                    // header, item or highlight colours.
                    mRightContainer.addView(createRightItemLayout(getContext(), data,
                            LinearLayout.HORIZONTAL, position));
                }
                position++;

            }
            int childCount = mRightContainer.getChildCount();
            if (position < childCount) {
                for (int i = position; i < childCount; i++) {
                    mRightContainer.getChildAt(i).setVisibility(GONE);
                }
            }
        } catch (Exception e) {
            LogUtils.DEBUG.e("设置右侧列内容异常：" + e.toString());
        }
    }

    /**
     * @param datas 此时，是一个外层布局横向，内层item纵向
     */
    private void updateRightContainerVertical(List<List<ItemData>> datas) {
        try {
            // Column counterpart of updateRightContainer; it also sets the orientation and mode
            // itself, and it prints failures instead of logging them.
            mRightContainer.setOrientation(LinearLayout.HORIZONTAL);
            mode = 1;
            int rightContainerChildCount = mRightContainer.getChildCount();
            int position = 0;
            for (List<ItemData> data : datas) {
                if (position < rightContainerChildCount) {
                    LinearLayout childContainer =
                            (LinearLayout) mRightContainer.getChildAt(position);
                    childContainer.setVisibility(VISIBLE);
                    updateRightRowLayout(childContainer, data, LinearLayout.VERTICAL);
                } else {
                    mRightContainer.addView(createRightItemLayout(getContext(), data,
                            LinearLayout.VERTICAL, position));
                }
                position++;

            }
            int childCount = mRightContainer.getChildCount();
            if (position < childCount) {
                for (int i = position; i < childCount; i++) {
                    mRightContainer.getChildAt(i).setVisibility(GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 改变右侧列LinearLayout每行的值
     *
     * @param data 值列表
     */
    private void updateRightRowLayout(LinearLayout childContainer,
                                      List<ItemData> data, int orientation) {
        // Refills one row or column in place; like createTextView, a reused cell shows "--" when
        // its formatted text is empty.
        int itemParentChildCount = childContainer.getChildCount();
        int position = 0;
        TextView tv;
        for (ItemData item : data) {
            if (position < itemParentChildCount) {
                tv = (TextView) childContainer.getChildAt(position);
                tv.setVisibility(VISIBLE);
                String formatText = item.getFormatValue(getContext());
                tv.setText(TextUtils.isEmpty(formatText) ? "--" : UIUtils.fromHtml(formatText));
            } else {
                tv = createRightItem(getContext(), item, orientation);
                childContainer.addView(tv);
                // Appending a cell to a row widens the row to fit all of its cells, e.g. 5 items
                // at 360 px give 1800 px; columns keep their single item width.
                if (orientation == LinearLayout.HORIZONTAL) {
                    LinearLayout.LayoutParams rowParams =
                            (LinearLayout.LayoutParams) childContainer.getLayoutParams();
                    rowParams.width = getItemWidth() * data.size();
                    childContainer.setLayoutParams(rowParams);
                }
            }
            // Colour precedence is highlight, then header, then plain. In horizontal mode, the
            // header is decided by the row's index in mRightContainer, which matches the data
            // index because rows are reused in order.
            if (item.isMarked != 0) {
                tv.setTextColor(mHighlightTextColor);
                tv.setBackgroundColor(mHighlightBackgroundColor);
            } else if (orientation == LinearLayout.VERTICAL ? position == 0
                    : mRightContainer.indexOfChild(childContainer) == 0) {
                tv.setTextColor(mFirstRowItemColor);
                tv.setBackgroundColor(mFirstRowItemBackgroundColor);
            } else {
                tv.setTextColor(mItemColor);
                tv.setBackgroundColor(mItemBackgroundColor);
            }
            position++;
        }
        itemParentChildCount = childContainer.getChildCount();
        if (position < itemParentChildCount) {
            for (int x = position; x < itemParentChildCount; x++) {
                childContainer.getChildAt(x).setVisibility(GONE);
            }
        }
    }

    /**
     * 第一列是主标题，所以这里要注意！！！！！，首个值为哪个参数的判定方式
     *
     * @param leftSideTexts  左侧值列表
     * @param rightSideDatas 右侧值列表
     */
    public void fillContents(List<ItemData> leftSideTexts, List<List<ItemData>> rightSideDatas) {
        // Nothing changes when either side is null or empty, so the previous contents stay on
        // screen.
        if (leftSideTexts == null || leftSideTexts.size() == 0
                || rightSideDatas == null || rightSideDatas.size() == 0) {
            return;
        }
        // Column containers from a vertical fill cannot be reused as rows, so they are all
        // discarded first.
        if (mode == 1) {
            mRightContainer.removeAllViews();
        }
        if (rightSideDatas.size() > 0) {
            List<ItemData> firstRowItems = rightSideDatas.get(0);
            // The first row decides the column count for the arrows: e.g. 4 items make mRightCount
            // 4 and show the right arrow, and a null first row counts as 0.
            mRightCount = firstRowItems != null ? firstRowItems.size() : 0;
            if (firstRowItems != null && firstRowItems.size() > 2) {
                mArrowRight.setVisibility(VISIBLE);
            } else {
                mArrowRight.setVisibility(INVISIBLE);
            }
        } else {
            mArrowRight.setVisibility(INVISIBLE);
        }
        // The left arrow stays hidden until the scroll listener next reports a position past the
        // left edge.
        mArrowLeft.setVisibility(INVISIBLE);
        mRootView.setBackgroundColor(mItemParentBackgroundColor);
        mRightContainer.setOrientation(LinearLayout.VERTICAL);
        mode = 0;

        updateLeftContainer(leftSideTexts);
        updateRightContainer(rightSideDatas);
        // Delayed so the new cells have been laid out before resize rewrites their heights; each
        // call posts its own task.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                resize(LinearLayout.HORIZONTAL);
            }
        }, 500);

    }

    /**
     * 以左侧为准，右侧整个进行替换
     */
    public void fillContentsVertical(List<ItemData> leftSideTexts,
                                     List<List<ItemData>> rightSideDatas) {
        if (leftSideTexts == null || leftSideTexts.size() == 0
                || rightSideDatas == null || rightSideDatas.size() == 0) {
            return;
        }
        // mode starts at 0, so the first vertical fill also clears the container.
        if (mode == 0) {
            mRightContainer.removeAllViews();
        }
        // Here each inner list is a column, so the outer list size is the column count; e.g. 3
        // columns show the right arrow.
        mRightCount = rightSideDatas.size();
        if (rightSideDatas.size() > 2) {
            mArrowRight.setVisibility(VISIBLE);
        } else {
            mArrowRight.setVisibility(INVISIBLE);
        }
        mArrowLeft.setVisibility(INVISIBLE);
        mRootView.setBackgroundColor(mItemParentBackgroundColor);
        mRightContainer.setOrientation(LinearLayout.HORIZONTAL);
        mode = 1;
        updateLeftContainer(leftSideTexts);
        updateRightContainerVertical(rightSideDatas);
        // Same deferred resize as fillContents, but it runs after 200 ms and pairs each left cell
        // with the same index in every column.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                resize(LinearLayout.VERTICAL);
            }
        }, 200);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With scrolling disabled, the event is consumed and ScrollView never handles it, so the
        // view does not scroll.
        if (scroll) {
            return super.onTouchEvent(ev);
        } else {
            return true;
        }
    }

    /**
     * Only stored: cells take these colours on the next fill, which also applies the parent
     * background to the root view.
     */
    public void setColors(int parentBackgroundColor,
                          int itemBackgroundColor4Horizontal,
                          int itemTextColor4Horizontal) {
        mItemParentBackgroundColor = parentBackgroundColor;
        mItemBackgroundColor = itemBackgroundColor4Horizontal;
        mItemColor = itemTextColor4Horizontal;
    }

    /**
     * Applies on the next fill to left cells after the top-left one that are not highlighted.
     */
    public void setFirstColumnTextColor(int backgroundColor, int textColor) {
        mFirstColItemBackgroundColor = backgroundColor;
        mFirstColItemColor = textColor;
    }

    /**
     * Applies only to the top-left cell, index 0 of the left column, on the next fill.
     */
    public void setFirstItemTextColor(int backgroundColor, int textColor) {
        mFirstItemBackgroundColor = backgroundColor;
        mFirstItemColor = textColor;
    }


    /**
     * Besides storing the header colours for the next fill, it paints both arrow frames now so
     * they match the header row.
     */
    public void setFirstRowBackground(int backgroundColor, int textColor) {
        mFirstRowItemBackgroundColor = backgroundColor;
        mFirstRowItemColor = textColor;
        if (mArrowLeft != null) {
            mArrowLeft.setBackgroundColor(backgroundColor);
        }
        if (mArrowRight != null) {
            mArrowRight.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Used for any cell whose ItemData has a non-zero isMarked, except the top-left cell, which
     * always takes the first-item colours.
     */
    public void setHighlightColor(int backgroundColor, int textColor) {
        mHighlightBackgroundColor = backgroundColor;
        mHighlightTextColor = textColor;
    }


    /**
     * 这里来设计一个内容数据类对象，用以存放图标涨跌等指标
     */
    public final static class ItemData {
        /**
         * The up, down and even colours are handed to UIUtils.getColor in that order; evenColor
         * starts equal to upColor until setColors replaces all three.
         */
        private int upColor = Color.parseColor("#EF5A3C");
        private int downColor = Color.parseColor("#029A01");
        private int evenColor = upColor;
        public final String value;
        final String valueRate;
        /**
         * Non-zero means highlighted; the views compare against 0, not 1.
         */
        final int isMarked;

        /**
         * A rate that is empty or the text "null" is stored as empty, so no percentage is shown
         * for it.
         */
        private ItemData(String value, String rate, int isMarked) {
            this.isMarked = isMarked;
            valueRate = TextUtils.isEmpty(rate) || "null".equals(rate) ? "" : rate;
            this.value = value;
        }

        /**
         * @param value      一般为价格
         * @param rate       一般为涨跌幅
         * @param isHighLine 是否高亮
         */
        public static ItemData create(String value, String rate, int isHighLine) {
            return new ItemData(value, rate, isHighLine);
        }

        public static ItemData create(String value, int isHighLine) {
            return new ItemData(value, "", isHighLine);
        }

        /**
         * Returns the rate formatted to two decimals by NumberUtils with a percent sign appended,
         * or an empty string when no rate was given.
         */
        private String getFormatValueRate() {
            return TextUtils.isEmpty(valueRate) || "null".equals(valueRate) ? "" :
                    (NumberUtils.format(valueRate, 2, true) + "%");
        }


        @Override
        public boolean equals(@Nullable Object obj) {
            // Two items are equal when the other's value is non-empty and matches this value; rate
            // and highlight are ignored, and an item with an empty value equals no ItemData.
            if (obj instanceof ItemData) {
                String value = ((ItemData) obj).value;
                return !TextUtils.isEmpty(value) && value.equals(this.value);
            }
            return super.equals(obj);
        }

        /**
         * Builds the HTML shown by createTextView: the value or "--", two non-breaking spaces,
         * then the rate inside a font tag whose colour UIUtils picks from the numeric rate and the
         * three colours; without a rate the tag is empty.
         */
        String getFormatValue(Context context) {
            return (TextUtils.isEmpty(value) ? "--" : value) + "&nbsp;&nbsp;" +
                    "<font color='" +
                    UIUtils.toStringColor(UIUtils.getColor(context, NumberUtils.toDouble(valueRate),
                            new int[]{upColor, downColor, evenColor})) + "'>" + getFormatValueRate() + "</font>";
        }

        /**
         * Affects only text built after the call; cells already on screen keep their colours until
         * the next fill.
         */
        public void setColors(int up, int down, int same) {
            upColor = up;
            downColor = down;
            evenColor = same;
        }
    }

    public void setScrollEnabled(boolean enabled) {
        this.scroll = enabled;
    }
}
