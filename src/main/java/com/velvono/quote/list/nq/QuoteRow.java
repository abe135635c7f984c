/*
 * Builds one quote-list row: a fixed first cell on the left, then a QuoteRowOtherCellLayout that
 * holds the remaining cells and scrolls them sideways. Cell sizes come from a QuoteRowFactory when
 * one is given; otherwise cells are a quarter of the screen wide and 55dp high. Each cell view
 * keeps its ViewCell in its tag, which is how the row and the inner layout find the cells again.
 * The row registers itself as the inner layout's scroll listener and passes every callback on to
 * its own listener. Its scroll methods only delegate to that layout.
 */
package com.velvono.quote.list.nq;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.velvono.util.UIUtils;

public class QuoteRow extends LinearLayout implements QuoteRowOtherCellLayout.OnScrollStopListener {

    private View mFirstCell;

    private QuoteRowOtherCellLayout mOtherCell;

    /**
     * Width given to each cell added by addOtherQuoteCell. It matches the inner layout's own cell
     * rect width, which that layout multiplies by its child count to find its scroll range.
     */
    private int itemWidth;

    private final QuoteRowFactory mFactory;

    private QuoteRowOtherCellLayout.OnScrollStopListener mOnScrollStopListener;

    /**
     * Picks the first cell and the sizes, then adds the first cell at index 0 and the scrolling
     * layout after it, both at the first cell's height. With a factory, a null first column falls
     * back to QuoteRowFirstCell, and a null cell size falls back to the layout's 90dp by 55dp
     * default.
     */
    private void addRow(Context context) {

        ViewCell view;

        Rect rect = null;

        Rect firstRect = null;

        if(mFactory != null) {

            view = mFactory.createFirstColumn(context);

            rect = mFactory.getCellSize();

            firstRect = mFactory.getFirstCellSize();

            if(view == null) {
                // The fallback cell's view is only set by its own createCellView, so it is
                // called here before the cell is used.
                QuoteRowFirstCell firstCell = new QuoteRowFirstCell();
                firstCell.createCellView(context);
                view = firstCell;
            }

        } else {

            QuoteRowFirstCell firstCell = new QuoteRowFirstCell();
            firstCell.createCellView(context);
            view = firstCell;

            rect = getDefaultSize();

            firstRect = getDefaultSize();
        }

        View startView = view.getCellView();

        QuoteRowOtherCellLayout rowOtherCellLayout = new QuoteRowOtherCellLayout(context, rect);

        rowOtherCellLayout.createCellView(context);

        rowOtherCellLayout.setOnScrollStopListener(this);

        // A null rect was already replaced by the default inside the layout, so reading it back
        // keeps itemWidth equal to the width the layout uses for its scroll range.
        if(rect == null) {
            rect = rowOtherCellLayout.getRect();
        }

        int firstWidth = firstRect.width();

        int firstHeight = firstRect.height();

        itemWidth = rect.width();

        if(startView != null) {

            startView.setLayoutParams(new LayoutParams(firstWidth, firstHeight));

            mFirstCell = startView;

            // The tag holds the ViewCell rather than the view, so getFirstQuoteCell can cast it
            // back.
            startView.setTag(view);

            addView(startView, 0);
        }

        mOtherCell = rowOtherCellLayout;

        rowOtherCellLayout.setTag(rowOtherCellLayout);

       // -1 is MATCH_PARENT, so the scrolling part takes whatever width the first cell leaves.
       addView(rowOtherCellLayout, new LayoutParams(-1, firstHeight));

    }

    /**
     * Used when there is no factory: a 1080px-wide screen gives cells 270px wide.
     */
    private Rect getDefaultSize() {

        int screenWidth = UIUtils.getScreenRect(getContext()).width();
        int width = screenWidth / 4;

        int height = UIUtils.dp2px(getContext(), 55);

        return new Rect(0, 0, width, height);

    }

    private void init(Context context) {


        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(0x00000000);

        // Clears any existing children so the row is built from an empty layout.
        this.removeAllViews();

        addRow(context);
    }

    public QuoteRow(Context context, QuoteRowFactory factory) {
        super(context);

        mFactory = factory;

        init(context);
    }

    /**
     * Built from XML, so there is no factory and both cell kinds use the default size.
     */
    public QuoteRow(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        mFactory = null;

        init(context);
    }

    public QuoteRow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mFactory = null;

        init(context);
    }

    /**
     * Appends a scrolling cell itemWidth wide and as tall as the row. Nothing happens if the cell
     * or its view is null, or if no scrolling layout exists.
     */
    public void addOtherQuoteCell(ViewCell view) {

        if(view == null || view.getCellView() == null) return;

        if(mOtherCell != null) {
            View startView = view.getCellView();

            startView.setTag(view);
            mOtherCell.addView(startView, new ViewGroup.LayoutParams(itemWidth, -1));
        }
    }

    /**
     * Direction is always reported as rightward. The end flag is true when the scroller's current
     * position is at either edge.
     */
    public void doCallScrollLeftRightChangedListener() {

        if(mOnScrollStopListener != null && mOtherCell != null) {

            mOnScrollStopListener.onScrollLeftRightChanged(mOtherCell, true, isScrollLeftEnd() || isScrollRightEnd());

        }
    }

    public void doCallScrollStopListener() {

        if(mOnScrollStopListener != null && mOtherCell != null) {

            mOnScrollStopListener.onScrollStop(mOtherCell, getFinalScrollX(), getFinalScrollY());

        }
    }

    /**
     * This is the view's present scroll offset, while getFinalScrollX is the scroller's target
     * clamped into the scroll range. Each getter returns 0 when there is no scrolling layout.
     */
    public int getChildScrollX() {

        return mOtherCell != null ? mOtherCell.getScrollX() : 0;
    }

    public int getChildScrollY() {

        return mOtherCell != null ? mOtherCell.getScrollY() : 0;
    }

    public int getFinalScrollX() {

        return mOtherCell != null ? mOtherCell.getNewScrollX() : 0;
    }

    public int getFinalScrollY() {

        return mOtherCell != null ? mOtherCell.getNewScrollY() : 0;
    }

    /**
     * Returns null, after printing the stack trace, when there is no first cell view or its tag is
     * not a ViewCell.
     */
    public ViewCell getFirstQuoteCell() {

        try {
            return (ViewCell) mFirstCell.getTag();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * The index counts the scrolling layout's children in the order they were added. An
     * out-of-range index, or a tag that is not a ViewCell, gives null.
     */
    public ViewCell getOtherQuoteCellByIndex(int index) {

        try {

            LinearLayout layout = mOtherCell;

            int childCount = layout.getChildCount();

            if(index >= 0 && index < childCount) {
                View view = layout.getChildAt(index);

                return (ViewCell) view.getTag();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }

    public QuoteRowFactory getQuoteRowFactory() {
        return mFactory;
    }

    public boolean isScrollLeftEnd() {
        return mOtherCell != null && mOtherCell.isScrollLeftEnd();
    }

    public boolean isScrollRightEnd() {
        return mOtherCell != null && mOtherCell.isScrollRightEnd();
    }

    /**
     * The four callbacks below only pass the inner layout's events on to the listener set on this
     * row; with none set, the events are dropped. Subclasses that override them should call super
     * to keep passing events on.
     */
    @CallSuper
    @Override
    public void onScrollChanged(QuoteRowOtherCellLayout view, int scrollX, int scrollY) {

        QuoteRowOtherCellLayout.OnScrollStopListener listener = mOnScrollStopListener;

        if(listener != null) {
            listener.onScrollChanged(view, scrollX, scrollY);
        }

    }

    @Override
    public void onScrollFinalFinished(QuoteRowOtherCellLayout view, int scrollX, int scrollY) {

        QuoteRowOtherCellLayout.OnScrollStopListener listener = mOnScrollStopListener;

        if(listener != null) {
            listener.onScrollFinalFinished(view, scrollX, scrollY);
        }

    }

    @Override
    public void onScrollLeftRightChanged(QuoteRowOtherCellLayout view, boolean isScrollingRight, boolean isScrollLeftRightEnd) {

        QuoteRowOtherCellLayout.OnScrollStopListener listener = mOnScrollStopListener;

        if(listener != null) {
            listener.onScrollLeftRightChanged(view, isScrollingRight, isScrollLeftRightEnd);
        }

    }

    @CallSuper
    @Override
    public void onScrollStop(QuoteRowOtherCellLayout view, int scrollX, int scrollY) {

        QuoteRowOtherCellLayout.OnScrollStopListener listener = mOnScrollStopListener;

        if(listener != null) {
            listener.onScrollStop(view, scrollX, scrollY);
        }

    }

    /**
     * Jumps without animation and leaves the inner scroller's position unchanged.
     */
    public final void scrollToX(int x) {

        QuoteRowOtherCellLayout layout = mOtherCell;

        if(layout != null) {
            layout.scrollToX(x);
        }

    }

    public void setOnScrollStopListener(QuoteRowOtherCellLayout.OnScrollStopListener mOnScrollStopListener) {

        this.mOnScrollStopListener = mOnScrollStopListener;
    }

    /**
     * @param lastScrollDistance  distance > 0 ,scroll to right
     */
    public final void startScroll(int lastScrollDistance, int duration, boolean isActionUp) {

        QuoteRowOtherCellLayout layout = mOtherCell;

        if(layout != null) {
            layout.startScroll(lastScrollDistance, duration, isActionUp);
        }

    }

    /**
     * Supplies the first cell and the sizes. getFirstCellSize must not return null, because its
     * width and height are read without a check; a null getCellSize falls back to the default.
     */
    public interface QuoteRowFactory {

        ViewCell createFirstColumn(Context context);

        Rect getCellSize();

        Rect getFirstCellSize();
    }
}
