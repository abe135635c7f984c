/*
 * Tracks which indicators a user has selected, on top of a parsed Group. The constructor reads the
 * cached entries for the account, keeps only those whose id resolves in the group's index map, and
 * indexes the group's IndexGroup list by name. onIndexSelected toggles membership and raises a
 * change flag. getAllIndexCacheDataList turns the current selection back into cache records for
 * saving.
 */
package com.velvono.quote.index;

import android.content.Context;
import android.text.TextUtils;

import com.velvono.quote.index.entity.Group;
import com.velvono.quote.index.entity.Index;
import com.velvono.quote.index.entity.IndexGroup;
import com.velvono.quote.index.entity.Param;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 指标记录类。可以使用这个类来操作指标相关信息。
 */
public class IndexHelper {

    /**
     * The current selection, in order. Entries are Index objects taken from mGroup, and contains
     * and remove match them through Index.equals.
     */
    private final List<Index> mAllSkillList;
    private final Group mGroup;
    /**
     * Keyed by IndexGroup.name, so a later group with the same name replaces an earlier one.
     */
    private final HashMap<String, IndexGroup> mIndexMap;
    private final List<IndexGroup> mIndexGroupList;
    /**
     * Becomes true on the first toggle and is never reset in this class.
     */
    private boolean isAllSkillListChanged = false;

    public IndexHelper(Context context, Group group, String accountName) {
        // mGroup must be assigned before getDefaultSkillList runs, because that lookup reads
        // mGroup.mIndexMap.
        this.mGroup = group;
        this.mAllSkillList = getDefaultSkillList(IndexCacheUtils.readAllSkillList(context, accountName));
        final List<IndexGroup> list = group != null ? group.indexGroupList : null;
        if (list != null) {
            // Keeps the group's own list, so later changes to it show through getIndexGroupList.
            mIndexGroupList = list;
            mIndexMap = new HashMap<>(list.size());
            for (IndexGroup indexGroup : list) {
                mIndexMap.put(indexGroup.name, indexGroup);
            }
        } else {
            mIndexMap = new HashMap<>(0);
            mIndexGroupList = new ArrayList<>(0);
        }
    }

    /**
     * Removes the index if present and appends it otherwise; the change flag is set either way.
     */
    private void checkIndex(Index index, List<Index> list) {
        if (list.contains(index)) {
            list.remove(index);
        } else {
            list.add(index);
        }
        isAllSkillListChanged = true;
    }

    /**
     * Cached ids that the current group does not define are dropped, so the selection shrinks when
     * the XML no longer contains them.
     */
    private List<Index> getDefaultSkillList(List<IndexCacheData> indexCacheDatas) {
        List<Index> list = new ArrayList<>(indexCacheDatas.size());
        for (IndexCacheData data : indexCacheDatas) {
            Index index = mGroup.mIndexMap.get(data.id);
            if (null != index) {
                list.add(index);
            }
        }
        return list;
    }

    /**
     * Builds fresh records on each call, with isMainSkill taken from the Index's own type check.
     */
    private List<IndexCacheData> getIndexCacheDataListBy(List<Index> list) {
        List<IndexCacheData> indexCacheDatas = new ArrayList<>(list.size());
        for (Index index : list) {
            IndexCacheData indexCacheData = new IndexCacheData();
            indexCacheData.id = index.id;
            indexCacheData.desc = index.desc;
            indexCacheData.name = index.name;
            indexCacheData.isMainSkill = index.isMainSkillType();
            indexCacheDatas.add(indexCacheData);
        }
        return indexCacheDatas;
    }

    /**
     * 根据给定的指标ID和指标参数名称查询指标参数对象
     */
    public Param findParamBy(String indexId, String pId) {
        // Returns the first parameter whose name equals pId. An empty or null pId, an unknown
        // index or a missing list gives null.
        Index index = findIndexBy(indexId);
        if (index != null) {
            List<Param> list = index.paramList;
            if (list != null) {
                for (Param param : list) {
                    if (!TextUtils.isEmpty(pId) && pId.equals(param.name)) {
                        return param;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 根据指标组名称查询该组下的所有指标对象
     */
    public List<Index> getIndexListBy(String groupId) {
        // Returns the group's live list, or a new empty list when the group or its list is absent.
        IndexGroup indexGroup = getIndexGroup(groupId);
        if (indexGroup != null) {
            List<Index> indexList = indexGroup.indexList;
            if (indexList != null) {
                return indexList;
            }
        }

        return new ArrayList<>(0);
    }

    private Index findIndexBy(String indexId) {
        return mGroup.findIndexBy(indexId);
    }

    private IndexGroup getIndexGroup(String groupId) {
        return mIndexMap.get(groupId);
    }

    public List<IndexCacheData> getAllIndexCacheDataList() {
        return getIndexCacheDataListBy(mAllSkillList);
    }

    public final Group getGroup() {
        return mGroup;
    }

    public final int getIndexCount() {
        return mAllSkillList.size();
    }

    public List<IndexGroup> getIndexGroupList() {
        return this.mIndexGroupList;
    }

    public boolean isAllSkillListChanged() {
        return this.isAllSkillListChanged;
    }

    public boolean isChecked(Index index) {
        return mAllSkillList.contains(index);
    }

    public void onIndexSelected(Index index) {
        checkIndex(index, mAllSkillList);
    }
}
