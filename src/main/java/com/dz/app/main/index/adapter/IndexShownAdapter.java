/*
 * Shows, in a RecyclerView, the Index entries an IndexProvider returns for one type, in one of two
 * row modes. Mode 1 shows a checkbox whose state comes from the provider and which toggles when
 * the title or checkbox area is tapped; any other mode shows a more button instead. In both modes
 * taps go to the OnItemSelectedListener with the entry and its position. The entries are copied
 * once at construction, so later changes in the provider do not show until a new adapter is built.
 */
package com.dz.app.main.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dz.app.R;
import com.velvono.common.OnItemSelectedListener;
import com.velvono.quote.index.IndexProvider;
import com.velvono.quote.index.entity.Index;

import java.util.ArrayList;
import java.util.List;

public class IndexShownAdapter extends RecyclerView.Adapter<IndexShownAdapter.IndexViewHolder> {
    private final List<Index> mDataList;
    private final Context mContext;
    private final OnItemSelectedListener<Index> mCallback;
    private final int mMode;// 1：复选框模式；其他：更多按钮模式
    private final IndexProvider mIndexProvider;

    public IndexShownAdapter(Context context, String type, int mode, IndexProvider provider, OnItemSelectedListener<Index> callback) {
        mContext = context;
        mCallback = callback;
        mIndexProvider = provider;

        // A null provider, or a null list from it, leaves the adapter empty rather than failing.
        List<Index> originList;
        if (provider != null) {
            originList = provider.getIndexList(type);
        } else {
            originList = null;
        }

        if (originList != null) {
            mDataList = new ArrayList<>(originList.size());
            mDataList.addAll(originList);
        } else {
            mDataList = new ArrayList<>();
        }
        mMode = mode;
    }

    @Override
    public void onBindViewHolder(@NonNull IndexViewHolder holder, int p) {
        // The listeners below capture the holder's adapter position as it was at bind time.
        final int position = holder.getAdapterPosition();
        final Index index = mDataList.get(position);

        if (mMode == 1) {
            holder.mMoreView.setVisibility(View.GONE);
            holder.mCheckBox.setVisibility(View.VISIBLE);
            // The checkbox is toggled before the callback runs, and the checkbox itself is passed
            // as the view, so the listener can read the new checked state from it.
            View.OnClickListener clickListener = view -> {
                final boolean checked = holder.mCheckBox.isChecked();
                holder.mCheckBox.setChecked(!checked);
                if (mCallback != null) {
                    mCallback.onItemSelected(holder.mCheckBox, index, position);
                }
            };
            holder.mTitleLayout.setOnClickListener(clickListener);
            holder.mCheckBoxLayout.setOnClickListener(clickListener);
            // Each bind resets the checkbox to the provider's state, so a toggle lasts only if the
            // listener updates the provider. With no provider, a recycled checkbox keeps whatever
            // state it had.
            if (mIndexProvider != null) {
                final boolean checked = mIndexProvider.isChecked(index);
                holder.mCheckBox.setChecked(checked);
            }

        } else {
            holder.mMoreView.setVisibility(View.VISIBLE);
            holder.mCheckBox.setVisibility(View.GONE);
            // The title area and the more button both report the whole row view, so the listener
            // cannot tell which of the two was tapped.
            holder.mTitleLayout.setOnClickListener(v -> {
                if (mCallback != null) {
                    mCallback.onItemSelected(holder.itemView, index, position);
                }
            });

            holder.mMoreView.setOnClickListener(v -> {
                if (mCallback != null) {
                    mCallback.onItemSelected(holder.itemView, index, position);
                }
            });
        }
        holder.mTitleView.setText(index.idTW);
        // The subtitle is one of two fixed strings, picked by isMainSkillType.
        holder.mSubtitleView.setText(index.isMainSkillType() ? R.string.index_main_skill2 : R.string.index_sub_skill2);
    }

    @NonNull
    @Override
    public IndexViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_index_add_right_item, parent, false);
        return new IndexViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    static class IndexViewHolder extends RecyclerView.ViewHolder {
        TextView mTitleView;
        TextView mSubtitleView;
        CheckBox mCheckBox;
        View mCheckBoxLayout;
        View mMoreView;
        View mTitleLayout;

        IndexViewHolder(@NonNull View itemView) {
            super(itemView);
            mTitleView = itemView.findViewById(R.id.index_addition_title_id);
            mSubtitleView = itemView.findViewById(R.id.index_addition_subtitle_id);
            mCheckBox = itemView.findViewById(R.id.index_addition_cb_id);
            mCheckBoxLayout = itemView.findViewById(R.id.index_addition_cb_layout_id);
            mMoreView = itemView.findViewById(R.id.index_addition_more_layout_id);
            mTitleLayout = itemView.findViewById(R.id.index_addition_title_layout_id);
        }
    }
}
