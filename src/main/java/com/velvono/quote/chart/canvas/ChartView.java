package com.velvono.quote.chart.canvas;

import java.util.List;

/**
 * Host that holds and draws ViewContainer children and sets the shared Y range and snapshot mode.
 */
public interface ChartView {


    /**
     * 添加ViewContainer
     */
    void addChild(BaseViewContainer viewContainer);

    /**
     * 移除ViewContainer
     */
    void removeChild(ViewContainer viewContainer);

    /**
     * 移除所有ViewContainer
     */
    void removeAllChildren();

    List<ViewContainer> getChildren();

    /**
     * 设置页面绘制的最大值
     *
     * @param yMax Y轴最大值
     */
    void setYMax(float yMax);

    /**
     * 设置页面绘制的最小值
     *
     * @param yMin Y轴最小值
     */
    void setYMin(float yMin);

    /**
     * 设置是否需要画截屏的小图形
     *
     * @param smallShoot 是否需要画小图形
     */
    void snapshootSwitch(boolean smallShoot);

    /**
     * 当前是否开启截屏模式
     */
    boolean isSnapshootOpen();

}
