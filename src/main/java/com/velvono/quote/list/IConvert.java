/*
 * Supplies cell sizes, text sizes and title lookup, and fills a cell view; left adapters pass
 * isRightItem false, right adapters pass true.
 */
package com.velvono.quote.list;

import android.view.View;

public interface IConvert<G> {

    int getIndexByTitle(String title);

    int getItemHeight();

    int getItemWidth();

    int getFirstColumnWidth();

    void handleConvertItemView(View itemView, int pos, G rowData, String title,boolean isRightItem);

    float getCodeTextSizeSp();

    float getTitleTextSizeSp();

    float getItemTextSizeSp();

    int getTitleGravity();

}
