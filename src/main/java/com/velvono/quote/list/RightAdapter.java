/*
 * Adapter for the scrolling columns: each row is a horizontal LinearLayout with one cell per
 * column title, sized by IConvert's item width and height or by defaults. Binding walks the titles
 * in order and lets the subclass fill each cell, falling back to IConvert with isRightItem true
 * when it declines. A failure in one cell is logged and the remaining cells still bind.
 */
package com.velvono.quote.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.velvono.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class RightAdapter<T> extends ContentAdapter<T> {

    private static final String TAG = "RightAdapter";
    protected IConvert<T> mIConvert;


    public RightAdapter(Context context, IConvert<T> IConvert) {
        super(context);
        mIConvert = IConvert;


        if (mIConvert != null) {
            setItemSize(mIConvert.getItemWidth(), mIConvert.getItemHeight());
        } else {
            setItemSize(getDefaultItemWidth(), getDefaultItemHeight());
        }
    }


    @Override
    protected View createConvertView(ViewHold viewHold, T item) {

        int itemHeight = getItemHeight();
        int itemWidth = getItemWidth();

        View convertView = new LinearLayout(mContext);
        // Height 0 becomes MATCH_PARENT, and the cell check below then copies it too, since
        // MATCH_PARENT is not 0.
        if(itemHeight == 0){
            itemHeight = AbsListView.LayoutParams.MATCH_PARENT;
        }
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
        convertView.setLayoutParams(layoutParams);
        ((LinearLayout) convertView).setOrientation(LinearLayout.HORIZONTAL);
        // The cell count is fixed when the row is created. A recycled row built before a longer
        // title list arrived has fewer cells, and the extra titles fail in handleConvertView and
        // are only logged.
        int columns = getTitleList().size();

        RightViewHold rightViewHold = (RightViewHold) viewHold;

        for (int i = 0; i < columns; i++) {
            View itemView = createConvertItemView(LayoutInflater.from(mContext));
            LinearLayout.LayoutParams itemLayoutParams;
            // A null cell is not added, so later cells shift down one index in itemViews.
            if (itemView != null) {
                itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                if (itemWidth != 0) {
                    itemLayoutParams.width = itemWidth;
                }
                if (itemHeight != 0) {
                    itemLayoutParams.height = itemHeight;
                }
                itemView.setLayoutParams(itemLayoutParams);
                ((LinearLayout) convertView).addView(itemView);

                rightViewHold.itemViews.add(itemView);
            }
        }
        convertView.setTag(viewHold);
        return convertView;
    }

    protected abstract View createConvertItemView(LayoutInflater from);

    public final int getIndexByTitle(String title) {
        // Returns -1 when no IConvert is set.
        return mIConvert != null ? mIConvert.getIndexByTitle(title) : -1;
    }

    @Override
    protected ViewHold createViewHold() {
        return new RightViewHold();
    }

    /**
     * Maps a column position to its title and then to IConvert's index; an out-of-range position
     * passes a null title.
     */
    protected int getIndexByPosition(int position) {
        return getIndexByTitle(findTitleBy(position));
    }

    @Override
    protected void handleConvertView(ViewHold viewHold, T item) {
        RightViewHold rightViewHold = (RightViewHold) viewHold;
        List<String> titleList = getTitleList();
        for (int i = 0, count = titleList.size(); i < count; i++) {
            try {
                View itemView = rightViewHold.itemViews.get(i);
                if (!handleConvertItemView(itemView, i, item, titleList.get(i))) {
                    if (mIConvert != null) {
                        mIConvert.handleConvertItemView(itemView, i, item, titleList.get(i),true);
                    }
                }
            } catch (Exception e) {
                LogUtils.DEBUG.d(TAG, "设值失败。", e);
            }
        }
    }


    protected abstract boolean handleConvertItemView(View itemView, int position, T item, String title);


    static class RightViewHold extends ViewHold {

        List<View> itemViews = new ArrayList<>();
    }


}
