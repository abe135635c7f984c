package com.velvono.quote.list.nq;

import android.graphics.Rect;

/**
 * 行情表格适配器
 */
public interface NewConvert<G extends Object> {
    /**
     * 设置标题宽高大小
     * @return
     */
    Rect getTitleSize();

    /**
     * 设置第一列标题宽高大小
     * @return
     */
    Rect getFirstTitleSize();

    /**
     * 设置cell宽高大小
     * @return
     */
    Rect getItemSize();
    /**
     * 设置第一列cell宽高大小
     * @return
     */
    Rect getFirstItemSize();

    /**
     * 设置标题字体大小SP
     * @return
     */
    float getTitleTextSizeSp();

    /**
     * 设置表格格式大小SP
     * @return
     */
    float getItemTextSizeSp();

    /**
     * 设置代码字体大小SP
     * @return
     */
    float getCodeTextSizeSp();

    /**
     * 通过标题获得对应列index
     * @param title
     * @return
     */
    int getIndexByTitle(String title);

    /**
     * 数据适配
     * @param row
     * @param obj
     * @param position
     */
    void handleRowConvertQuoteCell(QuoteRow row, G obj, int position);

    /**
     * 数据适配
     * @param cell
     * @param obj
     * @param title
     * @param dataCell
     * @param indexByTitle
     */
    void handleFirstConvertQuoteCell(ViewCell cell, G obj, String title, DataCell dataCell, int indexByTitle);
    
    /**
     * Here index counts only the non-first columns, so it is the title's list position minus one.
     * The adapter calls this only when its own handler returns false.
     */
    void handleConvertQuoteCell(ViewCell cell, G obj, int index, String title, DataCell dataCell, int indexByTitle);
}
