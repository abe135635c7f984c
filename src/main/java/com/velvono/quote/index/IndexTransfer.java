/*
 * Bundles an IndexResult with a time list and update flags; create builds a one-line result around
 * a single cell.
 */
package com.velvono.quote.index;

import com.velvono.common.TCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 指标封装类
 */
public class IndexTransfer {
    public boolean isRemove = false;                         // 是否执行批量删除操作
    public List<Long> timeMills;                             // 实时数据时间集合
    public IndexResult indexResult;                          // 指标内容
    public boolean isOnlyUpdateSkill;
    public String skillOfMain;

    public IndexTransfer() {
        // Defaults skillOfMain to null and isOnlyUpdateSkill to false; timeMills and indexResult
        // start null.
        this(null, false);
    }

    /**
     * The callback runs before results[0] is taken from cellBean.values1, so if the callback fills
     * or replaces values1, the result sees the new array. results starts as a 1x1 array only to
     * have that row overwritten.
     */
    public static IndexTransfer create(String skillType, int dec, int addr, int lineAddr, double max, TCallback<IndexCellBean> callback) {
        IndexTransfer transfer = new IndexTransfer();
        transfer.indexResult = new IndexResult();
        transfer.indexResult.results = new double[1][1];
        transfer.indexResult.lines = new ArrayList<>(1);
        transfer.indexResult.setSkillType(skillType);
        IndexCellBean cellBean = IndexCellBean.create("", addr, dec, lineAddr, max);
        cellBean.skill = skillType;
        if (callback != null) {
            callback.nextStep(cellBean, 0, "");
        }
        transfer.indexResult.lines.add(cellBean);
        transfer.indexResult.results[0] = cellBean.values1;
        return transfer;
    }

    public IndexTransfer(String skillOfMain, boolean isOnlyUpdateSkill) {
        this.skillOfMain = skillOfMain;
        this.isOnlyUpdateSkill = isOnlyUpdateSkill;
    }
}
