/*
 * Base list adapter for quote rows, where each row is a QuoteRow holding one first-column cell
 * plus one other cell for each remaining title. Binding fills a fresh DataCell for every column,
 * first asking the subclass hook and, when that returns false, delegating to the NewConvert, then
 * hands the DataCell to the cell view. The convert also supplies cell sizes and text sizes when it
 * is present.
 */
package com.velvono.quote.list.nq;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.velvono.quote.list.ContentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情列表填充器
 */
public abstract class AbsQuoteAdapter<T extends Object>
        extends ContentAdapter<T> implements QuoteRow.QuoteRowFactory {

    /**
     * Optional source of sizes, text sizes and default binding; it may be null.
     */
    protected NewConvert<T> mIConvert;

    public AbsQuoteAdapter(Context context, NewConvert<T> convert) {
        super(context);
        mIConvert = convert;
        // A convert item size, when given, becomes the adapter's item width and height.
        if (mIConvert != null) {
            Rect itemSize = mIConvert.getItemSize();
            if (itemSize != null) {
                this.setItemSize(itemSize.width(), itemSize.height());
            }
        }
    }

    @Override
    protected final QuoteViewHolder createViewHold() {
        return new QuoteViewHolder();
    }

    @Override
    protected View createConvertView(ViewHold viewHold, T obj, int position) {
        // createViewHold is final and returns a QuoteViewHolder, and this cast relies on that.
        QuoteViewHolder holder = (QuoteViewHolder) viewHold;
        holder.row = new QuoteRow(mContext, this);
        int size = getTitleList().size();
        // Starting at 1 skips the first title, which the first-column cell covers, so five titles
        // give four other cells.
        for (int i = 1; i < size; i++) {
            ViewCell cell = createOtherColumnQuoteCell();
            holder.row.addOtherQuoteCell(cell);
        }
        return holder.row;
    }

    @Override
    protected View createConvertView(ViewHold viewHold, T obj) {
        return null;
    }

    @Override
    public ViewCell createFirstColumn(Context context) {
        Rect size = getCellSize();
        QuoteRowFirstCell viewCell = new QuoteRowFirstCell();
        viewCell.createCellView(context);
        // Both cell kinds are sized from getCellSize, not from getFirstCellSize.
        viewCell.getCellView().setLayoutParams(new ViewGroup.LayoutParams(size.width(), size.height()));
        return viewCell;
    }

    protected ViewCell createOtherColumnQuoteCell() {
        Rect size = getCellSize();
        QuoteRowOtherCell viewCell = new QuoteRowOtherCell();
        viewCell.createCellView(mContext);
        viewCell.getCellView().setLayoutParams(new ViewGroup.LayoutParams(size.width(), size.height()));
        return viewCell;
    }

    protected DataCell createDataCell() {
        return new DataCell();
    }

    protected DataCell createFirstDataCell() {
        return new DataCell();
    }

    @Override
    public Rect getCellSize() {

        if (mIConvert != null && mIConvert.getItemSize() != null) {
            return mIConvert.getItemSize();
        }
        // Without a convert item size, the adapter's own item width and height are used.
        return new Rect(0, 0, getItemWidth(), getItemHeight());
    }

    @Override
    public Rect getFirstCellSize() {
        // When a convert is set, its first item size is returned as is.
        if (mIConvert != null) {
            return mIConvert.getFirstItemSize();
        }
        return new Rect(0, 0, getItemWidth(), getItemHeight());
    }

    @Override
    protected void handleConvertView(ViewHold viewHold, T item) {
        // Rows are bound by the position form below, which ContentAdapter calls.
    }

    @Override
    protected void handleConvertView(ViewHold viewHold, T obj, int position) {
        QuoteViewHolder holder = (QuoteViewHolder) viewHold;
        List<String> titleList = getTitleList();
        int size = titleList.size();
        // Each stage has its own try block, so a failure in the row stage, the first column or one
        // other column skips only that part.
        try {
            if (!handleRowConvertQuoteCell(holder.row, obj, position)) {
                mIConvert.handleRowConvertQuoteCell(holder.row, obj, position);
            }
        } catch (Exception e) {
            //设置行数据属性值失败时忽略
        }
        try {
            String title = titleList.get(0);
            // Without a convert, the title maps to -1.
            int indexByTitle = mIConvert != null ? mIConvert.getIndexByTitle(title) : -1;

            DataCell dataCell = createFirstDataCell();
            ViewCell viewCell = holder.row.getFirstQuoteCell();
            if (!handleFirstConvertQuoteCell(viewCell, obj, title, position, dataCell, indexByTitle)) {
                if (mIConvert != null) {
                    mIConvert.handleFirstConvertQuoteCell(viewCell, obj, title, dataCell, indexByTitle);
                }
            }

            List<DataCell> list = new ArrayList<>(1);
            list.add(dataCell);
            // A new DataCell starts at 16sp, so these fallbacks apply only if a hook set a size to
            // 0; then the convert's title and code sizes are used, or 15 and 12 without a convert.
            if (dataCell.textSize == 0) {
                dataCell.textSize = mIConvert != null ? mIConvert.getTitleTextSizeSp() : 15.0f;
            }
            if (dataCell.codeTextSize == 0) {
                dataCell.codeTextSize = mIConvert != null ? mIConvert.getCodeTextSizeSp() : 12.0f;
            }
            /** 设置第一列数据Cell的属性值 */
            viewCell.handlerCell(list);
        } catch (Exception e) {
            //设置第一列数据属性值失败时忽略
        }
        // Other cell i shows title i + 1: for the titles Name, Price and Change, cell 0 gets Price
        // and cell 1 gets Change.
        for (int i = 0; i < size - 1; i++) {
            try {
                String title = titleList.get(i + 1);
                int indexByTitle = -1;
                if (mIConvert != null) {
                    indexByTitle = mIConvert.getIndexByTitle(title);
                }
                ViewCell viewCell = holder.row.getOtherQuoteCellByIndex(i);
                // A fresh DataCell for each column means nothing carries over between columns or
                // rows, and other columns get no text size fallback.
                DataCell dataCell = createDataCell();

                if (!handleConvertQuoteCell(viewCell, obj, i, title, position, dataCell, indexByTitle)) {
                    if (mIConvert != null) {
                        mIConvert.handleConvertQuoteCell(viewCell, obj, i, title, dataCell, indexByTitle);
                    }
                }

                List<DataCell> list = new ArrayList<>(1);
                list.add(dataCell);
                /** 设置其它列数据Cell的属性值 */
                viewCell.handlerCell(list);
            } catch (Exception e) {
                //设置其它列数据属性值失败时跳过该列
            }
        }
    }

    /**
     * 设置行数据
     *
     * @param row
     * @param obj
     * @param position
     * @return
     */
    protected abstract boolean handleRowConvertQuoteCell(QuoteRow row, T obj, int position);

    /**
     * 数据适配
     * @param viewCell
     * @param obj
     * @param title
     * @param position
     * @param dataCell
     * @param titleIndex
     * @return
     */
    protected abstract boolean handleFirstConvertQuoteCell(ViewCell viewCell, T obj, String title, int position, DataCell dataCell, int titleIndex);

    /**
     * 数据适配
     * @param viewCell
     * @param obj
     * @param index
     * @param title
     * @param position
     * @param dataCell
     * @param titleIndex
     * @return
     */
    protected abstract boolean handleConvertQuoteCell(ViewCell viewCell, T obj, int index, String title, int position, DataCell dataCell, int titleIndex);


    /**
     * ViewHolder
     */
    public static class QuoteViewHolder extends ContentAdapter.ViewHold {
        /**
         * Set when the row view is created and read on each bind.
         */
        public QuoteRow row;
    }
}
