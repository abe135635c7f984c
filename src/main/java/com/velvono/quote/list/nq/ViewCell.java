/*
 * Contract for a list cell: build its view from a Context, return it, and take a list of data
 * cells.
 */
package com.velvono.quote.list.nq;

import android.content.Context;
import android.view.View;

import java.util.List;

public interface ViewCell {
    void createCellView(Context cxt);

    View getCellView();

    void handlerCell(List<? extends DataCell> dataLst);
}
