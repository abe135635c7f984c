/*
 * Base list adapter that keeps a row list and a column-title list and builds row views with the
 * holder pattern. getView creates a holder and a view only when no recycled view is given, then
 * always binds the item through handleConvertView. The two-argument create and bind methods are
 * the abstract hooks; the overloads that take a position forward to them and can be overridden.
 * Once a ListView is attached with setListView, visible rows can be rebound in place without a
 * full data-set notification.
 */
package com.velvono.quote.list;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.velvono.common.TCallback;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ContentAdapter<T> extends BaseAdapter {

    private final List<T> list;
    private final List<String> titleList;
    protected Context mContext;
    private ListView listView;
    private int itemWidth, itemHeight;
    private int rightTitleCount;

    protected int itemBackgroundColor = Color.WHITE;

    public ContentAdapter(Context context) {
        this.mContext = context;
        list = new ArrayList<>();
        titleList = new ArrayList<>();
    }


    /**
     * Returns null for a negative or out-of-range position instead of throwing.
     */
    public String findTitleBy(int position) {
        if (titleList != null && titleList.size() > 0 && position >= 0 && titleList.size() > position) {
            return titleList.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    int getDefaultItemHeight() {
        return UIUtils.dp2px(mContext, 45);
    }

    int getDefaultItemWidth() {
        // A quarter of the screen width, rounded to the nearest pixel: 1080 px gives 270, and 1082
        // px gives 270.5 + 0.5 = 271.
        float scale = UIUtils.getDisplayMetrics(mContext).widthPixels * (1 / 4f);
        return (int) (scale + 0.5f);
    }

    public int getFirstVisiblePosition() {
        if (listView != null) {
            return listView.getFirstVisiblePosition();
        }
        return 0;
    }

    @Override
    public T getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public final int getItemHeight() {
        return itemHeight;
    }

    public final int getItemWidth() {
        return itemWidth;
    }

    public List<T> getList() {
        return list;
    }

    public int getRightTitleCount() {
        return rightTitleCount;
    }

    public List<String> getTitleList() {
        return titleList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = list.get(position);
        ViewHold viewHold = null;
        View returnView;
        // With no recycled view, a fresh holder and view are built and the holder is stored as the
        // view's tag so later calls can take it back; if the subclass returns a null view, the
        // holder is still bound below.
        if (convertView == null) {
            viewHold = createViewHold();
            returnView = createConvertView(viewHold, item, position);
            if (returnView != null) {
                returnView.setTag(viewHold);
            }
        } else {
            // Relies on the holder tag set at creation; a tag of any other type makes this cast
            // throw.
            viewHold = (ViewHold) convertView.getTag();
            returnView = convertView;
        }
        // Binding runs for new and recycled views alike, so handleConvertView must set every field
        // it shows.
        handleConvertView(viewHold, item, position);
        return returnView;
    }

    protected View createConvertView(ViewHold viewHold, T item, int position) {
        return createConvertView(viewHold, item);
    }

    protected abstract View createConvertView(ViewHold viewHold, T item);

    protected abstract ViewHold createViewHold();

    protected abstract void handleConvertView(ViewHold viewHold, T item);

    protected void handleConvertView(ViewHold viewHold, T item, int position) {
        handleConvertView(viewHold, item);
    }


    public void notifyPartialDataChanged() {
        if (listView != null) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int lastVisiblePosition = listView.getLastVisiblePosition();
            notifyPartialDataChanged(listView, firstVisiblePosition, lastVisiblePosition);
        }
    }

    public void notifyPartialDataChanged(int firstVisiblePosition, int lastVisiblePosition) {
        notifyPartialDataChanged(listView, firstVisiblePosition, lastVisiblePosition);
    }

    /**
     * Rebinds only rows whose views are on screen: position i maps to child i minus the first
     * visible position, so first visible 10 and i 12 give child 2. Rows with no child view, no
     * holder, no backing item, or for which isCopyPush is false are skipped.
     */
    private void notifyPartialDataChanged(ListView listView, int firstVisiblePosition, int lastVisiblePosition) {
        if (listView == null) {
            return;
        }
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            View convertView = listView.getChildAt(i - listView.getFirstVisiblePosition());
            if (convertView == null) {
                continue;
            }
            ViewHold viewHold = (ViewHold) convertView.getTag();
            if (viewHold == null || i >= list.size()) {
                continue;
            }
            T item = list.get(i);
            if (!isCopyPush(item)) {
                continue;
            }
            handleConvertView(viewHold, item, i);
        }
    }

    protected void clearCopyPushState(T item) {
        // For extend
    }

    /**
     * The default lets every visible row be rebound by notifyPartialDataChanged; subclasses can
     * narrow it.
     */
    protected boolean isCopyPush(T item) {
        return true;
    }

    public final void setItemSize(int itemWidth, int itemHeight) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    public void setItemBackgroundColor(int itemBackgroundColor) {
        this.itemBackgroundColor = itemBackgroundColor;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * A null or empty list is ignored, and the previous titles and count stay; otherwise the
     * titles are copied, so three titles set rightTitleCount to 3.
     */
    public void setTitleList(final List<String> titleList) {
        if (titleList == null || titleList.size() <= 0) {
            return;
        }
        this.titleList.clear();
        this.titleList.addAll(titleList);
        rightTitleCount = titleList.size();
    }

    public void updateList(List<T> list, boolean append) {
        updateList(list, append, null);
    }

    /**
     * Without append the rows are cleared first, so a null or empty list with append false empties
     * the adapter. The callback gets the adapter's own list, code 0 and "success" before
     * notifyDataSetChanged runs.
     */
    public void updateList(List<T> list, boolean append, TCallback<List<T>> callback) {
        if (!append) {
            this.list.clear();
        }
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
        }
        if (callback != null) {
            callback.nextStep(this.list, 0, "success");
        }
        notifyDataSetChanged();
    }

    public static class ViewHold {
    }
}
