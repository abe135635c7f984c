package com.velvono.widget.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows the user reorders by dragging: a long press on a row (or a touch on the
 * row's drag handle, when one is set with setDragHandleId) lifts it; the lifted row follows the
 * finger, a line marks where it will land, the list scrolls when the finger nears its top or
 * bottom edge, and on release the DropListener gets the row's old and new positions. Positions
 * count adapter rows only (header views excluded); the listener reorders the data.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener mDropListener;
    private int mDragHandleId;
    private final int mTouchSlop;
    private final Paint mFloatPaint = new Paint();
    private final Paint mLinePaint = new Paint();

    private boolean isDragging;
    private int mFromPosition = -1;
    private Bitmap mFloatBitmap;
    private int mFloatOffsetY;
    private int mFloatLeft;
    private float mTouchX;
    private float mTouchY;
    private float mDownX;
    private float mDownY;
    private MotionEvent mLastEvent;

    private final Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            int position = pointToPosition((int) mDownX, (int) mDownY);
            if (isDataPosition(position) && startDrag(position)) {
                if (mLastEvent != null) {
                    // let the list and the row drop the touch they were following
                    MotionEvent cancel = MotionEvent.obtain(mLastEvent);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    DragSortListView.super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
            }
        }
    };

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isDragging) {
                return;
            }
            int edge = getHeight() / 6;
            int step = 0;
            if (mTouchY < edge) {
                step = -(int) Math.max(4, (edge - mTouchY) / 3);
            } else if (mTouchY > getHeight() - edge) {
                step = (int) Math.max(4, (mTouchY - getHeight() + edge) / 3);
            }
            if (step != 0) {
                scrollListBy(step);
                invalidate();
            }
            postOnAnimation(this);
        }
    };

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mFloatPaint.setAlpha(200);
        mLinePaint.setColor(0xFF3A7BD5);
        mLinePaint.setStrokeWidth(Math.max(2f, getResources().getDisplayMetrics().density * 2));
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    /** Id of the view in each row that starts a drag at once when touched; 0 means long press. */
    public void setDragHandleId(int dragHandleId) {
        mDragHandleId = dragHandleId;
    }

    private int dataCount() {
        return getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    private boolean isDataPosition(int listPosition) {
        int data = listPosition - getHeaderViewsCount();
        return listPosition != INVALID_POSITION && data >= 0 && data < dataCount();
    }

    private boolean hitsHandle(int listPosition, float x, float y) {
        View row = getChildAt(listPosition - getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(mDragHandleId);
        if (handle == null || handle.getVisibility() != VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        handle.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(handle, rect);
        return rect.contains((int) x, (int) y);
    }

    private boolean startDrag(int listPosition) {
        View row = getChildAt(listPosition - getFirstVisiblePosition());
        if (row == null || row.getWidth() <= 0 || row.getHeight() <= 0) {
            return false;
        }
        mFloatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(mFloatBitmap));
        mFloatOffsetY = (int) mDownY - row.getTop();
        mFloatLeft = row.getLeft();
        mFromPosition = listPosition - getHeaderViewsCount();
        mTouchX = mDownX;
        mTouchY = mDownY;
        isDragging = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
        postOnAnimation(mScrollRunnable);
        invalidate();
        return true;
    }

    /** Data position the lifted row would land on at the current touch point. */
    private int targetPosition() {
        int y = (int) Math.max(0, Math.min(getHeight() - 1, mTouchY));
        int position = pointToPosition(getWidth() / 2, y);
        int data;
        if (position == INVALID_POSITION) {
            View last = getChildAt(getChildCount() - 1);
            data = (last != null && y >= last.getBottom()) ? dataCount() - 1 : 0;
        } else {
            data = position - getHeaderViewsCount();
        }
        return Math.max(0, Math.min(dataCount() - 1, data));
    }

    private void endDrag(boolean drop) {
        int to = targetPosition();
        int from = mFromPosition;
        isDragging = false;
        mFromPosition = -1;
        removeCallbacks(mScrollRunnable);
        if (mFloatBitmap != null) {
            mFloatBitmap.recycle();
            mFloatBitmap = null;
        }
        invalidate();
        if (drop && from >= 0 && from != to && mDropListener != null) {
            mDropListener.drop(from, to);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isDragging) {
            mTouchX = ev.getX();
            mTouchY = ev.getY();
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                    endDrag(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    endDrag(false);
                    break;
                default:
                    invalidate();
                    break;
            }
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                int position = pointToPosition((int) mDownX, (int) mDownY);
                if (mDragHandleId != 0) {
                    if (isDataPosition(position) && hitsHandle(position, mDownX, mDownY) && startDrag(position)) {
                        return true;
                    }
                } else if (isDataPosition(position)) {
                    postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    removeCallbacks(mLongPressRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPressRunnable);
                break;
            default:
                break;
        }
        if (mLastEvent != null) {
            mLastEvent.recycle();
        }
        mLastEvent = MotionEvent.obtain(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!isDragging || mFloatBitmap == null) {
            return;
        }
        int to = targetPosition();
        View target = getChildAt(to + getHeaderViewsCount() - getFirstVisiblePosition());
        if (target != null && to != mFromPosition) {
            float lineY = to > mFromPosition ? target.getBottom() : target.getTop();
            canvas.drawLine(0, lineY, getWidth(), lineY, mLinePaint);
        }
        canvas.drawBitmap(mFloatBitmap, mFloatLeft, mTouchY - mFloatOffsetY, mFloatPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mLongPressRunnable);
        if (isDragging) {
            endDrag(false);
        }
        super.onDetachedFromWindow();
    }
}
