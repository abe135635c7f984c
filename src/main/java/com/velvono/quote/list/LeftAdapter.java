/*
 * Adapter for the fixed first column, where each row is a single cell view. The cell is sized by
 * IConvert's first-column width and item height, or by defaults when no IConvert is given.
 * Subclasses supply the cell view and bind it; when their bind returns false, IConvert fills the
 * cell instead.
 */
package com.velvono.quote.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.velvono.quote.Settings;

public abstract class LeftAdapter<K> extends ContentAdapter<K> {

    protected final IConvert<K> mIConvert;

    public LeftAdapter(Context context, IConvert<K> IConvert) {
        super(context);
        mIConvert = IConvert;

        if (mIConvert != null) {
            setItemSize(mIConvert.getFirstColumnWidth(), mIConvert.getItemHeight());
        } else {
            setItemSize(getDefaultItemWidth(), getDefaultItemHeight());
        }
    }

    @Override
    protected final View createConvertView(ViewHold viewHold, K item) {
        int itemWidth = getItemWidth();
        int itemHeight = getItemHeight();
        LeftViewHold leftViewHold = (LeftViewHold) viewHold;
        View itemView = createConvertItemView(LayoutInflater.from(mContext));
        AbsListView.LayoutParams layoutParams;
        // A width or height of zero keeps MATCH_PARENT for that side. The holder is tagged on the
        // cell so getView can recover it when the view is recycled.
        if (itemView != null) {
            layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
            if (itemWidth != 0) {
                layoutParams.width = itemWidth;
            }
            if (itemHeight != 0) {
                layoutParams.height = itemHeight;
            }
            itemView.setLayoutParams(layoutParams);
            leftViewHold.itemView = itemView;
            itemView.setTag(leftViewHold);
        }
        return itemView;
    }

    /**
     * 获取默认item高度，按字体缩放比例缩放
     */
    @Override
    int getDefaultItemHeight() {
        if (mIConvert != null) {
            return mIConvert.getItemHeight();
        }
        // Scales 45 dp by the font scale and truncates: if dp2px gives 135 and the scale is 1.2,
        // the height is 162.
        return (int) (super.getDefaultItemHeight() * Settings.INSTANCE.getFontScale());
    }

    @Override
    protected final ViewHold createViewHold() {
        return new LeftViewHold();
    }

    protected abstract View createConvertItemView(LayoutInflater layoutInflater);

    @Override
    protected final void handleConvertView(ViewHold viewHold, K item) {
        LeftViewHold leftViewHold = (LeftViewHold) viewHold;
        // IConvert is used only when the subclass reports it did not bind; this column passes
        // position 0, an empty title and false.
        if (!handleConvertItemView(leftViewHold, item)) {
            if (mIConvert != null) {
                mIConvert.handleConvertItemView(leftViewHold.itemView, 0, item, "",false);
            }
        }
    }

    protected abstract boolean handleConvertItemView(LeftViewHold leftViewHold, K item);


    public static class LeftViewHold extends ViewHold {

        public View itemView;

    }


}
