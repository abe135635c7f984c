/*
 * Shows one scrolling cell of a quote row as a single TextView, filled from the first DataCell of
 * a list. createCellView sets up blank text that is centred, dark grey and 14sp, and each
 * handlerCell call restyles it from the data.
 */
package com.velvono.quote.list.nq;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.velvono.util.UIUtils;

import java.util.List;

public class QuoteRowOtherCell implements ViewCell {

    private TextView mTitleView;

    @Override
    public void createCellView(Context context) {

        mTitleView = new TextView(context);

        mTitleView.setText("");

        mTitleView.setTextSize(14);

        mTitleView.setTextColor(Color.DKGRAY);

        mTitleView.setGravity(Gravity.CENTER);


    }

    @Override
    public void handlerCell(List<? extends DataCell> data) {

        // The list must hold at least one element; unlike the first cell, there is no branch for
        // an empty list.
        DataCell dataCell = data.get(0);

        String title = dataCell.text;

        boolean isEmpty = TextUtils.isEmpty(title);

        if(! isEmpty) {

            // The text is parsed as HTML only when isHtmlText is set. Null or empty text shows
            // "--".
            mTitleView.setText(dataCell.isHtmlText ? Html.fromHtml(title) : title);

        } else {
            mTitleView.setText("--");
        }

        mTitleView.setTextColor(dataCell.textColor);

        mTitleView.setTextSize(dataCell.textSize);

        mTitleView.setGravity(dataCell.gravity);

        // Reset to multi-line on every bind, so a view that was auto-fitted before does not stay
        // single-line when the new data has no autoFit.
        mTitleView.setSingleLine(false);

        PaddingEx padding = dataCell.paddingEx;

        if(padding != null) {

            TextView titleView = mTitleView;

            int start;

            int top;

            int end;

            int bottom;


            // A side given as -1 keeps that side's current padding.
            start = padding.getStart() == -1 ? titleView.getPaddingStart() : padding.getStart();

            top = padding.getTop() == -1 ? titleView.getPaddingTop() : padding.getTop();

            end = padding.getEnd() == -1 ? titleView.getPaddingEnd() : padding.getEnd();

            bottom = padding.getBottom() == -1 ? titleView.getPaddingBottom() : padding.getBottom();

            titleView.setPadding(start, top, end, bottom);

        }

        AutoFit autoFit = dataCell.autoFit;

        if(autoFit != null && autoFit.getAuto()) {
            AutoFit fit = dataCell.autoFit;

            TextView view = mTitleView;

            view.setSingleLine(true);

            view.setEllipsize(TextUtils.TruncateAt.END);

            // Fitting needs the view's width. Before the first measure the width is 0, so the fit
            // is posted to run after layout.
            if(view.getMeasuredWidth() > 0) {
                UIUtils.autoFitTextSizeWithoutPost(view, fit.getMaxTextSize(), fit.getMinTextSize(), fit.getTextLength());
            } else {
                view.post(() -> UIUtils.autoFitTextSizeWithoutPost(view, fit.getMaxTextSize(), fit.getMinTextSize(), fit.getTextLength()));
            }
        }

    }

    @Override
    public View getCellView() {
        return mTitleView;
    }

}
