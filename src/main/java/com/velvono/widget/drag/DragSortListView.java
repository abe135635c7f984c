/*
 * Lets the user reorder a list by dragging a row's handle, then reports the move. A DOWN on a
 * handle is caught in dispatchTouchEvent before any child sees it, and the row is copied into a
 * bitmap. From then on every event of the gesture is consumed and only updates mTouchY.
 * dispatchDraw and mScrollRunnable both read mTouchY, to draw the floating copy and the insertion
 * line and to scroll near the edges. UP, CANCEL and detaching all go through endDrag, which clears
 * the drag state before it calls the DropListener.
 */
package com.velvono.widget.drag;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.velvono.R;

/**
 * ListView whose rows the user reorders by dragging: pressing a row's drag handle (the view named
 * by the layout attribute drag_handle_id) lifts the row; the lifted row follows the finger, a line
 * marks where it will land, the list scrolls while the finger is near its top or bottom edge, and
 * on release the DropListener gets the row's old and new positions. Positions count adapter rows
 * only (header views excluded); the listener reorders the data.
 */
public class DragSortListView extends ListView {

    /**
     * drop is called only on UP, only when from differs from to, and both are data positions in 0
     * to dataCount() - 1.
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener mDropListener;
    /**
     * Stays 0 when the attribute is absent, and handleRowAt then always returns -1, so no drag can
     * start.
     */
    private final int mDragHandleId;
    private final Paint mFloatPaint = new Paint();
    private final Paint mLinePaint = new Paint();

    /**
     * True from startDrag until endDrag, and it decides whether touch events are handled here or
     * passed to super.
     */
    private boolean isDragging;
    /**
     * Keeps mScrollRunnable from being posted a second time while it is already re-posting itself
     * each frame.
     */
    private boolean isScrolling;
    private int mFromPosition = -1;
    private Bitmap mFloatBitmap;
    /**
     * Distance from the row's top to the touch point, so the copy keeps the same spot under the
     * finger.
     */
    private int mFloatOffsetY;
    private int mFloatLeft;
    private float mTouchY;

    /** Scrolls one step a frame while the finger stays in an edge zone and the list can still move that way. */
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends the loop once the drag is over or scrolling is no longer needed; clearing
            // isScrolling lets the next move start it again.
            int step = isDragging ? scrollStep() : 0;
            if (step == 0) {
                isScrolling = false;
                return;
            }
            scrollListBy(step);
            invalidate();
            postOnAnimation(this);
        }
    };

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragSortListView);
        mDragHandleId = a.getResourceId(R.styleable.DragSortListView_drag_handle_id, 0);
        a.recycle();
        mFloatPaint.setAlpha(200);
        mLinePaint.setColor(0xFF3A7BD5);
        // Two density-scaled pixels, at least 2 px.
        mLinePaint.setStrokeWidth(Math.max(2f, getResources().getDisplayMetrics().density * 2));
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    private int dataCount() {
        return getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    /** Pixels to scroll now: negative near the top edge, positive near the bottom, 0 elsewhere or at the end. */
    private int scrollStep() {
        // The edge zones are each a sixth of the height; with height 600, edge is 100, y=40 gives
        // -(60/3) = -20, and y=90 gives -max(4, 3.3) = -4.
        int edge = getHeight() / 6;
        int step = 0;
        if (mTouchY < edge) {
            step = -(int) Math.max(4, (edge - mTouchY) / 3);
        } else if (mTouchY > getHeight() - edge) {
            step = (int) Math.max(4, (mTouchY - getHeight() + edge) / 3);
        }
        // canScrollList returns false at either end of the list, so the step drops to 0 there and
        // the runnable stops.
        return step != 0 && canScrollList(step) ? step : 0;
    }

    /** The data row whose drag handle lies under (x, y), or -1. */
    private int handleRowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        // pointToPosition counts header rows, so they are subtracted to get the data position.
        int data = position - getHeaderViewsCount();
        if (mDragHandleId == 0 || position == INVALID_POSITION || data < 0 || data >= dataCount()) {
            return -1;
        }
        // Child views are indexed from the first visible position, not from the adapter position.
        View handle = getChildAt(position - getFirstVisiblePosition()).findViewById(mDragHandleId);
        if (handle == null || !handle.isShown()) {
            return -1;
        }
        Rect rect = new Rect();
        handle.getDrawingRect(rect);
        // The handle's rect starts in its own coordinates and is moved into the list's coordinates
        // so it can be compared with the touch point.
        offsetDescendantRectToMyCoords(handle, rect);
        return rect.contains((int) x, (int) y) ? data : -1;
    }

    private void startDrag(int from, float y) {
        View row = getChildAt(from + getHeaderViewsCount() - getFirstVisiblePosition());
        mFloatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(mFloatBitmap));
        // With a touch at y=130 on a row whose top is 100, the offset is 30 and the copy is drawn
        // at mTouchY - 30.
        mFloatOffsetY = (int) y - row.getTop();
        mFloatLeft = row.getLeft();
        mFromPosition = from;
        mTouchY = y;
        isDragging = true;
        // Stops an enclosing container from taking over the gesture while a row is dragged.
        getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
    }

    /** Data position the lifted row would land on at the current touch point. */
    private int targetPosition() {
        // Clamping keeps a finger dragged past either edge mapped onto a row at that edge.
        int y = (int) Math.max(0, Math.min(getHeight() - 1, mTouchY));
        int position = pointToPosition(getWidth() / 2, y);
        int data;
        if (position == INVALID_POSITION) {
            // Y falls between rows (on a divider) or below the last row; the loop steps back to
            // the last child whose top is at or above y. With tops 0, 100 and 200 and y=99, this
            // gives index 0.
            int index = getChildCount() - 1;
            while (index > 0 && getChildAt(index).getTop() > y) {
                index--;
            }
            data = getFirstVisiblePosition() + index - getHeaderViewsCount();
        } else {
            data = position - getHeaderViewsCount();
        }
        return Math.max(0, Math.min(dataCount() - 1, data));
    }

    private void endDrag(boolean drop) {
        // The target is taken before the drag state is cleared, because targetPosition reads
        // mTouchY.
        int to = targetPosition();
        int from = mFromPosition;
        // State is reset before the listener runs, so a redraw it triggers no longer paints the
        // floating copy.
        isDragging = false;
        mFromPosition = -1;
        removeCallbacks(mScrollRunnable);
        isScrolling = false;
        if (mFloatBitmap != null) {
            mFloatBitmap.recycle();
            mFloatBitmap = null;
        }
        invalidate();
        // Cancel, detach or a drop on the row's own position end the drag without a callback.
        if (drop && from != to && mDropListener != null) {
            mDropListener.drop(from, to);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isDragging) {
            // Only a DOWN on a visible handle starts a drag; consuming it means the row's children
            // never receive the press.
            int from = ev.getActionMasked() == MotionEvent.ACTION_DOWN ? handleRowAt(ev.getX(), ev.getY()) : -1;
            if (from < 0) {
                return super.dispatchTouchEvent(ev);
            }
            startDrag(from, ev.getY());
            return true;
        }
        // Updated on every event including UP, so the drop target is the release point.
        mTouchY = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                endDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(false);
                break;
            default:
                if (!isScrolling && scrollStep() != 0) {
                    isScrolling = true;
                    postOnAnimation(mScrollRunnable);
                }
                invalidate();
                break;
        }
        // During a drag every event is consumed here and none reach the list or its children.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the line and the copy sit on top of the rows.
        super.dispatchDraw(canvas);
        if (!isDragging || mFloatBitmap == null) {
            return;
        }
        int to = targetPosition();
        // Null when the target row is not on screen, and then no line is drawn.
        View target = getChildAt(to + getHeaderViewsCount() - getFirstVisiblePosition());
        if (target != null && to != mFromPosition) {
            // The line goes below the target when moving down and above it when moving up, where
            // the row will land.
            float lineY = to > mFromPosition ? target.getBottom() : target.getTop();
            canvas.drawLine(0, lineY, getWidth(), lineY, mLinePaint);
        }
        // Only y follows the finger; x stays at the row's original left.
        canvas.drawBitmap(mFloatBitmap, mFloatLeft, mTouchY - mFloatOffsetY, mFloatPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Frees the bitmap and stops the scroll loop without reporting a drop.
        if (isDragging) {
            endDrag(false);
        }
        super.onDetachedFromWindow();
    }
}
