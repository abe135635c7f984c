/*
 * Draws the BrokenLine data as filled dots instead of connected lines, one per visible slot, using
 * the inherited window of showPointNums points starting at drawPointIndex. Empty, "null" and zero
 * values are skipped.
 */
package com.velvono.quote.chart.canvas;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;

import com.velvono.util.NumberUtils;

public class PointLine extends BrokenLine {

    public PointLine() {
        // FILL makes each drawCircle a solid dot.
        linePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            if (isShow) {
                checkParameter();

                pointWidth = getNewCoordinateWidth() / (float) showPointNums;
                int len = dataList.size();
                //控制线的粗细宽度
                if (strokeWidth != -1){
                    linePaint.setStrokeWidth(strokeWidth);
                }else{
                    linePaint.setStrokeWidth(getStrokeWidthScale(pointWidth));
                }
                for (int i = 0; i < showPointNums && i < len; i++) {
                    int index = i + drawPointIndex;
                    if (index < len) {
                        String yData = dataList.get(index);

                        // Empty entries and the literal text "null" mark missing values and are
                        // skipped.
                        if (TextUtils.isEmpty(yData) || TextUtils.equals(dataList.get(index), "null")) {
                            continue;
                        }

                        float y = NumberUtils.toFloat(yData);
                        PointF point = getCoordinatePoint(index, i);
                        // 无效坐标点或值为0的点不画
                        if((point.x==0&&point.y == 0) || y == 0){
                            continue;
                        }
                        canvas.drawCircle(point.x,point.y,getRadius(),linePaint);
                    }
                }
                notifyCoordinateChange(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private float getRadius(){
        // The radius is a third of the slot width, so the dot diameter is two thirds of it; a 12px
        // slot gives a 4px radius and leaves a 4px gap between neighbouring dots.
        return pointWidth/3;
    }
}
