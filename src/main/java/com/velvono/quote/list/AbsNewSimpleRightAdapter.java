/*
 * Adapter base class that draws each quote row as a single QuoteRowTableView instead of inflated
 * item views. Rows are built in createConvertView and filled in handleConvertView, and this
 * adapter also serves as the row view's data provider for drawing. flashingRowWhilePushing
 * compares a pushed change with the value cached on the row view and passes the direction to a
 * RefreshQuoteHandler kept per view hash. That handler runs the flash, and the row's copy-push
 * state is cleared afterwards.
 */
package com.velvono.quote.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvono.common.Callback;
import com.velvono.quote.entity.ICopyPushState;
import com.velvono.quote.entity.ViewQuotation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public abstract class AbsNewSimpleRightAdapter<T> extends RightAdapter<T>
        implements QuoteRowTableView.IDataProvider<T> {

    /**
     * Lazily filled map from view hash code to flash handler; it is guarded by synchronizing on
     * the map itself.
     */
    private final SparseArray<RefreshQuoteHandler> mRefreshQuoteHandlerMap = new SparseArray<>();

    /**
     * Returns -1, 0 or 1 for negative, zero or positive, and 2 for NaN. An infinite value makes
     * the BigDecimal constructor throw.
     */
    public final int getModeBy(double d) {
        if (Double.isNaN(d)) {
            return 2;
        }
        BigDecimal bigDecimal = new BigDecimal(d);
        return bigDecimal.compareTo(new BigDecimal("0.0"));
    }

    public final RefreshQuoteHandler getRefreshQuoteHandler(int hash) {
        RefreshQuoteHandler rqh;
        // The lookup and insert happen under one lock, so callers with the same hash always get
        // the same handler instance.
        synchronized (mRefreshQuoteHandlerMap) {
            rqh = mRefreshQuoteHandlerMap.get(hash);
            if (rqh == null) {
                rqh = new RefreshQuoteHandler(mContext, this.itemBackgroundColor);
                rqh.setDrawableResId(getUpResourcesId(), getDownResourceId(), getEvenResourceId());
                mRefreshQuoteHandlerMap.put(hash, rqh);
            }
        }
        return rqh;
    }

    /**
     * 推送数据带动价格变化时，闪烁刷新该行。
     * @param view 需要刷新的view。
     * @param q 推送的数据。
     */
    public void flashingRowWhilePushing(QuoteRowTableView<?> view, ViewQuotation q, Callback cb) {
        double change = 0d;
        // A null quote skips flashing and goes straight to the callback with (0, "").
        if (q != null) {
            change = q.getChange();
            flashingRowWhilePushing(view, change, q, cb);
        } else if (cb != null) {
            cb.nextStep(0, "");
        }
    }

    public void flashingRowWhilePushing(QuoteRowTableView<?> view, double change
            , ICopyPushState tag, Callback cb) {
        // With no callback it returns before the try block, so the tag's copy-push state is not
        // cleared on this path.
        if (cb == null) {
            return;
        } else if (tag == null) {
            cb.nextStep(0, "");
            return;
        }
        try {
            RefreshQuoteHandler rqh = getRefreshQuoteHandler(view.hashCode());
            // A flash starts only for rows marked as copy-pushed, and only when this view's
            // handler is not already showing one.
            if (tag.isCopyPush() && !rqh.isShowing()) {
                int viewId = view.getId();
                Object oldO;
                double delta = 0;
                // The previous change is cached on the view under its own id. The first push has
                // no cache, so delta 0 gives mode 0. A cache of 0.5 and a new change of 0.8 give
                // delta 0.3 and mode 1.
                if ((oldO = view.getTag(viewId)) != null) {
                    //与上次缓存的值比较
                    delta = change - ((Double)oldO).doubleValue();
                }
                //先取消画布颜色。
                view.setCanvasColor(0);
                double mode = delta;
                int mode1 = getModeBy(mode);
                rqh.handleMessage(view, mode1);
                view.setTag(viewId, change);
            } else if (!rqh.isShowing()) {
                view.setDefaultCanvasColor();
                cb.nextStep(0, "");
            }
        } finally {
            // Runs on every path past the null checks, so each push is flashed at most once.
            tag.clearCopyPushState();
        }
    }

    /**
     * The three resource ids default to 0 and are handed to every new RefreshQuoteHandler.
     */
    protected int getEvenResourceId() {
        return 0;
    }


    protected int getUpResourcesId() {
        return 0;
    }

    protected int getDownResourceId() {
        return 0;
    }

    public AbsNewSimpleRightAdapter(Context context, IConvert<T> iConvert) {
        super(context, iConvert);
    }

    protected boolean needFlashRow() {
        return false;
    }

    @Override
    protected final View createConvertView(ViewHold vh, T entity) {
        NewRightViewHold<T> holder = (NewRightViewHold<T>) vh;
        holder.mRowView = createQuoteRowTableView();
        // Row width is column width times the number of right-hand titles, and the text size is
        // truncated to a whole sp value.
        int width = getColItemWidth() * getRightTitleCount();
        int height = getRowHeight();
        holder.mRowView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        holder.mRowView.setTextSize((int) this.mIConvert.getItemTextSizeSp());
        return holder.mRowView;
    }

    @Override
    protected final View createConvertItemView(LayoutInflater inflater) {
        // Rows are built through createConvertView instead, so this path and handleConvertItemView
        // below throw if they are called.
        throw new NullPointerException("本方法未实现，不必手动调用。");
    }

    protected QuoteRowTableView<T> createQuoteRowTableView() {
        QuoteRowTableView<T> view = new QuoteRowTableView<>(mContext, this, this.itemBackgroundColor);
        return view;
    }


    @Override
    protected ViewHold createViewHold() {
        return new NewRightViewHold<>();
    }

    @Override
    protected final boolean handleConvertItemView(View convertView, int position, T entity, String tag) {
        throw new NullPointerException("本方法未实现，不必手动调用。");
    }

    @Override
    protected final void handleConvertView(ViewHold vh, T entity) {
        NewRightViewHold<T> holder = (NewRightViewHold<T>)vh;
        // The row view draws the single entity as a one-row table with this adapter's column
        // count.
        List<T> ls = new ArrayList<>(1);
        ls.add(entity);
        holder.mRowView.setData(ls, this.getRightTitleCount());
    }

    @Override
    public void drawCell(Canvas canvas, int top, int cell, int rowCount, int index,
                         Paint paint, T data) {

    }


    @Override
    public void drawRow(QuoteRowTableView<T> view, Canvas canvas, int top, int rowCount, int index,
                        Paint paint, T data) {
        // Unless a subclass returns true from needFlashRow, each row is first filled with the item
        // background color.
        if (!needFlashRow()) {
            canvas.drawColor(this.itemBackgroundColor);
        }
    }

    @Override
    public int getItemGravity() {
        return mIConvert.getTitleGravity();
    }

    @Override
    public int getColItemWidth() {
        return getItemWidth();
    }

    @Override
    public int getRowHeight() {
        return getItemHeight();
    }

    protected void clearCopyPushStateImpl(T data) {
    }

    @Override
    public void afterDrawingRow(T data) {
        // Hook run after each row is drawn; subclasses clear per-entity push state in
        // clearCopyPushStateImpl.
        clearCopyPushStateImpl(data);
    }

    @Override
    protected final void clearCopyPushState(T entity) {
        super.clearCopyPushState(entity);
    }
    //==== ViewHold ====
    public static class NewRightViewHold<T> extends ViewHold {
        /**
         * Set in createConvertView and read in handleConvertView.
         */
        public QuoteRowTableView<T> mRowView;
    }
}
