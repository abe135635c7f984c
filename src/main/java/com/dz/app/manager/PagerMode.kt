/*
 * Two view modes used to switch between the chart and the tabs.
 */
package com.dz.app.manager

/**
 * 图表以及tab的切换
 */
enum class PagerMode {
    CHART, TAB
}
