/*
 * Shows a quote row's first column: a title, a code and an optional mark badge, inflated from one
 * layout and filled from the first DataCell of a list. createCellView must run before handlerCell
 * or getCellView, because it creates every view they use.
 */
package com.velvono.quote.list.nq;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velvono.R;
import com.velvono.quote.Fields;
import com.velvono.widget.ItemCardView;

import java.util.List;

public class QuoteRowFirstCell implements ViewCell {

    private View mView;

    private View mLeftRootView;

    private ItemCardView mMarkView;

    private TextView mTitleView;

    private TextView mCodeView;


    @SuppressLint("InflateParams")
    @Override
    public void createCellView(Context context) {

        // Inflated without a parent; QuoteRow sets the layout params when it adds the view.
        mView = LayoutInflater.from(context).inflate(R.layout.dz_item_stock_quote_left_content, null);

        mLeftRootView = mView.findViewById(R.id.left_root_layout_id);

        mMarkView = (ItemCardView) mView.findViewById(R.id.mark_layout_id);

        mTitleView = (TextView) mView.findViewById(R.id.title_id);

        mCodeView = (TextView) mView.findViewById(R.id.code_id);

    }

    @Override
    public void handlerCell(List<? extends DataCell> data) {

        TextView titleView = mTitleView;

        TextView codeView = mCodeView;

        ItemCardView markView = mMarkView;


        // Only the first element is used. An empty list shows "--" for title and code, with the
        // title at 16sp, and leaves the mark, colours and padding as an earlier call set them.
        if(data.size() > 0) {
            DataCell dataCell = data.get(0);

            float textSize = dataCell.textSize;

            String title = dataCell.text;

            String code = dataCell.code;

            titleView.setTextSize(textSize);

            titleView.setText(title);

            titleView.setTextColor(dataCell.textColor);

            codeView.setText(code);

            codeView.setTextColor(dataCell.codeColor);

            codeView.setTextSize(dataCell.codeTextSize);


            // The badge is shown only for a non-empty mark, coloured by the value Fields.HELPER
            // returns for that mark. Otherwise GONE removes it from the layout.
            if(! TextUtils.isEmpty(dataCell.mark)) {

                markView.setText(dataCell.mark);

                markView.setCardBackgroundColor(Fields.HELPER.getMarkColorResId(dataCell.mark));

                markView.setVisibility(View.VISIBLE);

            } else {
                markView.setVisibility(View.GONE);
            }

            PaddingEx padding = dataCell.paddingEx;

            View rootView = mLeftRootView;

            // A side given as -1 keeps the root's current padding. For example, start -1 and top 8
            // keep the existing start padding and set the top to 8.
            if(padding != null) {


                int start;

                int top;

                int end;

                int bottom;


                start = padding.getStart() == -1 ? rootView.getPaddingStart() : padding.getStart();

                top = padding.getTop() == -1 ? rootView.getPaddingTop() : padding.getTop();

                end = padding.getEnd() == -1 ? rootView.getPaddingEnd() : padding.getEnd();

                bottom = padding.getBottom() == -1 ? rootView.getPaddingBottom() : padding.getBottom();

                rootView.setPadding(start, top, end, bottom);

            }

        } else {
            titleView.setTextSize(16);
            titleView.setText("--");

            codeView.setText("--");
        }
    }

    @Override
    public View getCellView() {
        return mView;
    }

    public TextView getTitleView() {
        return mTitleView;
    }
}
