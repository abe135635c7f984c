/*
 * Backs a list of IndexCacheData entries, each row showing a translated name that reports taps to
 * an OnItemSelectedListener, plus a delete button. The adapter keeps its own copy of the entries,
 * and getDataList exposes that same copy. delete removes an entry from it, saves the remaining
 * list for the current account through IndexCacheUtils and sets IndexConst.ALL_SKILL_CHANGED. The
 * delete button is blocked while one entry is left, so it cannot remove the last one.
 */
package com.dz.app.main.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dz.app.R;
import com.dz.app.widget.dialog.DialogManager;
import com.dz.common.AccountUtil;
import com.dz.common.ThemeUtil;
import com.velvono.common.OnItemSelectedListener;
import com.velvono.quote.index.IndexCacheData;
import com.velvono.quote.index.IndexCacheUtils;
import com.velvono.quote.index.IndexConst;
import com.velvono.util.CommonUtils;
import com.velvono.util.LanguageTransfer;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class IndexSettingAdapter extends BaseAdapter {

    /**
     * Private copy of the caller's list, so later changes to the caller's list do not show here; a
     * null input becomes an empty list.
     */
    private final List<IndexCacheData> mDataList;
    private final Context mContext;
    private OnItemSelectedListener<IndexCacheData> mOnItemSelectedListener;

    public IndexSettingAdapter(Context context, List<IndexCacheData> dataList) {
        mContext = context;
        if (dataList == null) {
            mDataList = new ArrayList<>(0);
        } else {
            mDataList = new ArrayList<>(dataList.size());
            mDataList.addAll(dataList);
        }
    }

    /**
     * Asks for confirmation before removing up. The tip text is delete_index_tips, then the
     * entry's id formatted by one of two LanguageTransfer formatters chosen by ThemeUtil.isTW,
     * then a question mark.
     */
    private void delete(final IndexCacheData up) {
        String taName;
        if (ThemeUtil.isTW(mContext)) {
            taName = LanguageTransfer.TRANSFER_TOTW.formatValue(up.id);
        } else {
            taName = LanguageTransfer.TRANSFER_TOCN.formatValue(up.id);
        }
        String tips = UIUtils.getString(mContext, R.string.delete_index_tips) + taName + "?";
        DialogManager.showTextConfirmDialog(mContext, tips, "",
                mContext.getString(R.string.btn_cancel),
                mContext.getString(R.string.btn_confirm), true,
                (dialog, position, value) -> {
                    // -1: confirm button
                    if (position == -1) {
                        // The entry is removed before the list is written and pruned, so both the
                        // saved list and the cleanup of unused indexes already leave it out.
                        final List<IndexCacheData> list = getDataList();
                        list.remove(up);
                        notifyDataSetChanged();
                        String account = AccountUtil.getNewAccount(mContext);
                        IndexCacheUtils.writeAllSkillList(mContext, list, account);

                        // 移除没有用到的指数
                        IndexCacheUtils.removeIndexUnchecked(mContext, list, account);
                        IndexConst.ALL_SKILL_CHANGED.set(true);
                    }
                });
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            // Inflated with a null parent, so layout params on the item layout's root are not
            // applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.activity_index_setting_item, null);
            holder = new ViewHolder();
            holder.mTitleView = view.findViewById(R.id.title_id);
            holder.mDeleteView = view.findViewById(R.id.index_setting_delete_id);
            holder.itemView = view;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // 2. 设置数据
        final IndexCacheData up = mDataList.get(position);
        holder.mTitleView.setText(ThemeUtil.getLanguageTransfer(mContext).formatValue(
                up.name));
        holder.mDeleteView.setOnClickListener(v -> {
            if (getDataList().size() == 1) { // 保持最少一个技术指数
                CommonUtils.toast(mContext, mContext.getString(R.string.index_keep_at_least_one));
                return;
            }
            delete(up);
        });
        holder.mTitleView.setOnClickListener(v -> {
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected(v, up, position);
            }
        });
        return view;
    }

    /**
     * A null list is ignored and the current entries stay. Otherwise the contents are replaced in
     * place, so a list obtained earlier from getDataList is still the live one.
     */
    public void updateDataList(List<IndexCacheData> dataList) {
        if (dataList != null) {
            mDataList.clear();
            mDataList.addAll(dataList);
            notifyDataSetChanged();
        }
    }

    @Override
    public IndexCacheData getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so after a delete every later entry's id shifts down by
        // one.
        return position;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    /**
     * Returns the live internal list, not a copy; changes made through it reach the view only
     * after notifyDataSetChanged.
     */
    public final List<IndexCacheData> getDataList() {
        return mDataList;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<IndexCacheData> callback) {
        mOnItemSelectedListener = callback;
    }

    static class ViewHolder {
        TextView mTitleView;
        View mDeleteView;
        View itemView;
    }

}
