/*
 * Holds the settings of one candlestick chart request, such as candle count, adjustment type, time
 * range and indicator lists, and can copy them from another instance.
 */
package com.velvono.quote.chart;

import com.velvono.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class KParameter {
    // 蜡烛总根数
    public int count;
    // K线图权重（复权方式）
    public int weight;
    // K线图类型
    public int klineType;
    // 副图类型
    public String skill;
    // 主图、副图技术列表
    public List<String> mainSkillList, subSkillList;
    public String mainSkill;
    public int timeType;
    public String beginTime, endTime;
    // 是否第一次请求
    public boolean isFirst;
    // 是否追k
    public boolean isAddingNewKline = false;
    /**
     * -1 means not set; copy leaves both fields untouched.
     */
    public int drawCandleIndex=-1;
    public int screenCount=-1;
    /**
     *  copy源数据
     */
    public void copy(KParameter source) {
        if (source==null){return;}

        count = source.count;
        weight = source.weight;
        klineType = source.klineType;
        skill = source.skill;
        mainSkill = source.mainSkill;
        timeType = source.timeType;
        beginTime = source.beginTime;
        endTime = source.endTime;
        isFirst = source.isFirst;
        isAddingNewKline = source.isAddingNewKline;

        // Lists are copied into new ArrayLists, so later edits to the source's lists do not reach
        // this one. A null source list leaves this object's list as it was.
        try {
            if (source.subSkillList != null) {
                subSkillList = new ArrayList<>(source.subSkillList.size());
                subSkillList.addAll(source.subSkillList);
            }

            if (source.mainSkillList != null) {
                mainSkillList = new ArrayList<>(source.mainSkillList.size());
                mainSkillList.addAll(source.mainSkillList);
            }
        } catch (Exception e) {
            LogUtils.ERROR.e("KParameter","复制主图副图类型操作异常",e);

        }
    }
}
