/*
 * Marks each visible entry of the inherited string data list with a small gray dot at its
 * coordinate point. An optional bitmap is drawn centred horizontally above or below the dot, and
 * an optional outlined ring around it. Entries are drawn only if they are non-empty, not the text
 * "null", map to a point other than the origin and parse to a positive number. The window comes
 * from the inherited drawPointIndex and showPointNums, and the shared textPaint is reset for each
 * entry.
 */
package com.velvono.quote.chart.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;

import com.velvono.util.NumberUtils;
import com.velvono.util.UIUtils;

import java.util.List;

public class IconLine extends TextLine {
    /**
     * true places the bitmap's bottom edge at the point, and false places its top edge there.
     */
    private boolean isDrawUp = false; // 默认是下边，true是图标居上
    private boolean needDrawCircle = false; // 是否需要绘制背景
    private int circleColor = Color.RED;
    private Bitmap bitmap;

    public IconLine(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            if (this.isShow) {
                checkParameter();

                pointWidth = getNewCoordinateWidth() / showPointNums;
                List<String> dataList = getDataList();
                int size = dataList.size();
                for (int i = 0; i < showPointNums && i < size; i++) {
                    int index = drawPointIndex + i; // 当前绘制的点的索引
                    if (index < size) {
                        if (!TextUtils.isEmpty(dataList.get(index)) && !TextUtils.equals(dataList.get(index), "null")) {
                            PointF point = getCoordinatePoint(index, i);
                            // 点不在原点且数值大于0时才绘制
                            if (point.x != 0f || point.y != 0) {
                                if (NumberUtils.toDouble(dataList.get(index)) > 0) {
                                    // The paint is reset for each dot because the ring step below
                                    // leaves it in stroke style with a wide stroke.
                                    textPaint.setStrokeWidth(1);
                                    textPaint.setStyle(Paint.Style.FILL);
                                    textPaint.setColor(Color.GRAY);
                                    canvas.drawCircle(point.x, point.y, UIUtils.dp2px(context, 1), textPaint);

                                    if (this.bitmap != null) {
                                        // Half the bitmap width to the left centres it on the
                                        // point.
                                        float left = point.x - this.bitmap.getWidth() / 2f;
                                        float top = point.y + (isDrawUp ? -this.bitmap.getHeight() : 0);
                                        canvas.drawBitmap(this.bitmap, left, top, textPaint);
                                    }

                                    if (needDrawCircle) {
                                        textPaint.setColor(circleColor); // 是否需要绘制圆形背后的背景
                                        textPaint.setStyle(Paint.Style.STROKE); // 设置画笔为空心
                                        // The ring has a 3 dp stroke and a 20 dp radius around the
                                        // point.
                                        textPaint.setStrokeWidth(UIUtils.dp2px(context, 3));
                                        canvas.drawCircle(point.x, point.y, UIUtils.dp2px(context, 20), textPaint);
                                    }

                                }
                            }
                        }
                    }
                }
                this.notifyCoordinateChange(canvas);
            }
        } catch (Exception e) {
            // Any exception skips the rest of the frame after printing the trace.
            e.printStackTrace();
        }
    }

    public void setDrawUp(boolean drawUp) {
        isDrawUp = drawUp;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public void setNeedDrawCircle(boolean needDrawCircle) {
        this.needDrawCircle = needDrawCircle;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
