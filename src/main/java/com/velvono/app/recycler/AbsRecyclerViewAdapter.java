/*
 * Manages a list-backed RecyclerView adapter that can append one footer row for load-more status
 * after the data rows. The adapter keeps its own ArrayList copy of the items. getItemCount and
 * getItemViewType decide whether the footer is present. onCreateViewHolder and onBindViewHolder
 * send the footer to FooterViewHolder and every other row to the subclass's onBindViewHolderImpl
 * and onCreateViewHolderImpl. Each list mutator and each setLoading call ends in
 * notifyDataSetChanged, so every row is rebound.
 */
package com.velvono.app.recycler;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type reserved for the footer row. Subclass view types from getItemViewTypeImpl must not
     * be 99999, because onCreateViewHolder would build a footer holder for that type.
     */
    private static final int                 FOOTER                = 99999; // 底部
    /**
     * Default threshold: the footer appears only once the data holds at least this many items.
     */
    private static final int                 MIN_COUNT             = 10;

    protected            Context             mContext;
    protected            List<T>             mList;
    private              int                 canLoadMoreMinCount   = MIN_COUNT;

    // 加载更多状态标志
    private              int                 footerState           = 0;
    private              OnItemClickListener<T> mOnItemClickListener;
    // 底部组件颜色配置
    private              FooterViewHolder.FooterColorAdapter mColorAdapter;
    private              boolean             isLoadMoreEnable      = true;

    protected AbsRecyclerViewAdapter(Context context, List<T> list) {
        mContext = context;
        // Copies the caller's items into a new list, so adding to or removing from the caller's
        // list later does not change the rows.
        mList = new ArrayList<T>();
        if (null != list && list.size() > 0) {
            mList.addAll(list);
        }
        setLoadMoreEnable(true);
    }

    /**
     * Stores the state and refreshes everything so the footer is rebound with it. The field starts
     * at 0, which FooterViewHolder shows as its "continue" text.
     */
    private void setLoadState(int state) {
        footerState = state;
        notifyDataSetChanged();
    }

    public final void add(T item) {
        if (item != null) {
            mList.add(item);
            notifyDataSetChanged();
        }
    }

    /**
     * The position must be between 0 and the current size, or ArrayList throws
     * IndexOutOfBoundsException.
     */
    public final void addAll(int position, List<T> list) {
        if (list != null && list.size() > 0) {
            mList.addAll(position, list);
            notifyDataSetChanged();
        }
    }

    public final void addFirst(T item) {
        if (item != null) {
            mList.add(0, item);
            notifyDataSetChanged();
        }
    }

    public boolean canLoadMore() {
        // With the default threshold of 10, nine items give false and ten give true.
        return getDataCount() >= canLoadMoreMinCount;
    }

    public final int getCanLoadMoreMinCount() {
        return canLoadMoreMinCount;
    }

    public Context getContext() {
        return mContext;
    }

    public int getDataCount() {
        return mList.size();
    }

    public T getItem(int position) {
        // Positions outside the list, including -1 (RecyclerView's NO_POSITION), yield null
        // instead of throwing.
        if (mList.size() > position && position >= 0) {
            return mList.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        int count = mList.size();
        // Example with the threshold at 10 and load-more enabled: 12 items report 13, and position
        // 12 is the footer. With 9 items the count stays 9.
        if (isLoadMoreEnable && canLoadMore()) {
            count += 1;
        }
        return count;
    }

    protected int getItemViewTypeImpl(int position) {
        return 0;
    }

    @Override
    public final int getItemViewType(int position) {
        // Only the last position can be the footer, and only under the same condition that added
        // it to getItemCount.
        if ((position + 1) == getItemCount() && isLoadMoreEnable && canLoadMore()) {
            return FOOTER;
        } else {
            return getItemViewTypeImpl(position);
        }
    }

    public final List<T> getList() {
        return mList;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == FOOTER) {
            // 底部
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            footerViewHolder.setLoadState(footerState);
        } else {
            // The click listener is replaced on every bind and captures the position current at
            // that bind.
            final int pos = holder.getAdapterPosition();
            holder.itemView.setOnClickListener(v -> {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onItemClick(holder, getItem(pos), pos);
                }
            });
            // Unchecked cast: non-footer holders come from onCreateViewHolderImpl, so they are of
            // type VH.
            onBindViewHolderImpl((VH) holder, pos);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == FOOTER) {
            return new FooterViewHolder(getContext(), mColorAdapter);
        } else {
            final VH holder = onCreateViewHolderImpl(parent, viewType);
            // This position is read before the holder is bound. The listener set here is
            // overwritten in onBindViewHolder.
            final int pos = holder.getAdapterPosition();
            holder.itemView.setOnClickListener(v -> {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onItemClick(holder, getItem(pos), pos);
                }
            });
            return holder;
        }
    }

    protected abstract void onBindViewHolderImpl(@NonNull VH holder, int position);

    protected abstract VH onCreateViewHolderImpl(@NonNull ViewGroup viewGroup, int viewType);

    public final void remove(T item) {
        // List.remove drops only the first element equal to the item.
        if (item != null && mList.contains(item)) {
            mList.remove(item);
            notifyDataSetChanged();
        }
    }

    public final void setCanLoadMoreMinCount(int minCount) {
        // Values of 5 or less fall back to 10. For example, 3 becomes 10 and 6 stays 6.
        this.canLoadMoreMinCount = minCount <= 5 ? MIN_COUNT : minCount;
    }

    /**
     * 设置footer颜色
     */
    public void setColorAdapter(FooterViewHolder.FooterColorAdapter adapter) {
        // A null adapter is ignored. Only footer holders created after this call use the new
        // colors.
        if (null != adapter) {
            mColorAdapter = adapter;
        }
    }


    public void setLoadMoreEnable(boolean enable) {
        isLoadMoreEnable = enable;
    }

    public void setLoadingComplete() {
        setLoadState(FooterViewHolder.COMPLETE);
    }

    public void setLoadingMore() {
        setLoadState(FooterViewHolder.LOADING);
    }

    public void setLoadingNothing() {
        setLoadState(FooterViewHolder.COMPLETE);
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public final void update(List<T> list) {
        update(list, false);
    }

    /**
     * A null list changes nothing. An empty list with isAdd false clears every row. With isAdd
     * true the items are appended after the existing ones.
     */
    public final void update(List<T> list, boolean isAdd) {
        if (list != null) {
            if (!isAdd) {
                mList.clear();
            }
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }
}
