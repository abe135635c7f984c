/*
 * Callback contract between a chart presenter and its view, covering request results, indicator
 * selection, the data manager, sub-chart layout and scroll animation.
 */
package com.velvono.quote.chart.presenter

interface ViewChart {
    /** 请求成功*/
    fun onSuccess(type: Int, key: String?, vararg list: Any)
    /** 请求失败*/
    fun onFailed(type: Int, key: String?, param: Any?)
    /** 获取当前选择的指标ID*/
    val checkedIndexId: Int

    /** 更新K线主图技术指标颜色*/
    fun updateSkillColorOfMain()

    /** 获取数据管理器*/
    fun getManager(): StockBigChartManager?

    /** 切换技术指标或切K线类型时更新Canvas显示的子图个数及位置关系*/
    fun updateDisplayChild()

    /** 取消历史K线滚动动画*/
    fun cancelCandleLineScroll()
}
