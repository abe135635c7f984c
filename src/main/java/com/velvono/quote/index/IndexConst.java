/*
 * Shared keys for signalling between components: broadcast action strings, plus ThreadLocal slots
 * for change flags, cross-line visibility and the user's Group. Interface fields are implicitly
 * public static final. Each ThreadLocal holds a separate value per thread, and that value is null
 * until it is set on that thread.
 */
package com.velvono.quote.index;

import com.velvono.quote.index.entity.Group;

public interface IndexConst {

    /**
     * 移除指标事件
     **/
    static final String BROADCAST_REMOVE_SKILL = "chart.view.remove_skill";
    /**
     * 修改权重通知
     **/
    static final String BROADCAST_CHANGE_WEIGHT = "chart.view.change_weight";
    /**
     * 修改指标通知
     **/
    static final String BROADCAST_CHANGE_SKILL = "chart.view.change_skill";


    /**
     * 改变了所有选中的技术指标
     **/
    ThreadLocal<Boolean> ALL_SKILL_CHANGED = new ThreadLocal<>();
    /**
     * 修改技术指标参数的广播
     **/
    static final String CHANGE_INDEX_PARAM = "broadcast.action.CHANGE_INDEX_PARAM";
    ThreadLocal<Boolean> INDEX_PARAM_CHANGED = new ThreadLocal<>();
    /**
     * 跨线是否可见
     **/
    ThreadLocal<Boolean> CROSS_LINE_SHOWN = new ThreadLocal<>();
    /**
     * 从行情界面的长按指标对话框中修改指标参数的广播
     */
    final static String CHANGE_INDEX_PARAM_FROM_KLINE = "broadcast.action.CHANGE_INDEX_PARAM_FROM_KLINE";

    /**
     * 需要将全局变量改写到xml文件中
     */
    static final String WRITE_INDEX_FILE = "broadcast.action.WRITE_INDEX_FILE";

    /**
     * Only the thread that set it sees the Group; any other thread reads null.
     */
    ThreadLocal<Group> USER_GROUP = new ThreadLocal<>();
}
