/*
 * Callback receiving computed canvas size, height first, then width.
 */
package com.velvono.quote.chart;

public interface ICalculateViewHeight {
    void onCalculated(int canvasHeight, int canvasWidth);
}
