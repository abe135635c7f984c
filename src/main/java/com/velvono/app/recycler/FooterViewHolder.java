/*
 * Footer row holder that shows load-more status text. The constructor inflates the footer layout
 * and applies the background, text color, optional text size and "no more" string from a
 * FooterColorAdapter. It falls back to that class's defaults when none is given. setLoadState then
 * sets the text for the current state.
 */
package com.velvono.app.recycler;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvono.R;

/**
 * 功能描述：recyclerview 底部loading实现<br>
 */
public class FooterViewHolder extends RecyclerView.ViewHolder {

    public static final int LOADING  = 1;
    public static final int COMPLETE = 2;

    private final TextView footerView;
    private int noMoreTextId = 0;

    public FooterViewHolder(Context context, FooterColorAdapter adapter) {
        super(LayoutInflater.from(context).inflate(R.layout.dz_item_foot_list_no_more, null));
        if (null == adapter) {
            adapter = new FooterColorAdapter();
        }
        footerView = itemView.findViewById(R.id.recycler_footer_id);
        // Colors come from the given adapter's public fields, or from a fresh default instance
        // when the argument is null.
        itemView.findViewById(R.id.recycler_foot_root_layout_id).setBackgroundColor(adapter.mFooterBackground);
        footerView.setTextColor(adapter.mFooterTextColor);
        int size = adapter.mFooterTextSize;
        // A size of -1 keeps the size from the layout. Other values are passed as an int to
        // setTextSize.
        if (size != -1) {
            footerView.setTextSize(size);
        }
        // A text id of 0 means no custom text, so the built-in "no more" string is used.
        if (adapter.mNoMoreTextId != 0) {
            noMoreTextId = adapter.mNoMoreTextId;
        } else {
            noMoreTextId = R.string.loading_no_more;
        }
    }

    public void setLoadState(int state) {
        if (LOADING == state) {
            footerView.setText(R.string.loading_more);
        } else if (COMPLETE == state) {
            footerView.setText(noMoreTextId);
        } else {
            // Any state other than LOADING or COMPLETE, such as 0, shows the "continue" text.
            footerView.setText(R.string.loading_more_continue);
        }
    }

    /**
     * Plain holder of footer styling values, read once when a footer holder is built.
     */
    public static class FooterColorAdapter {
        public int mFooterBackground = Color.WHITE;
        public int mFooterTextColor  = Color.parseColor("#A3A3A3");
        public int mFooterTextSize   = -1;
        public int mNoMoreTextId     = 0;
    }
}
