/*
 * Holds a mutable right-margin scale for the chart canvas, starting at 10.
 */
package com.velvono.quote.chart.canvas

class InjectionObject{
    var marginRightScale=10
}
