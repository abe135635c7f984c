/*
 * Base for chart containers that hold a Coordinates object and a right scale margin. Subclasses
 * supply the first drawn point index and the visible point count; notifyCoordinateChange copies
 * both into the coordinates, and setInjectionObject takes the margin from the injection object.
 */
package com.velvono.quote.chart.canvas;

import android.graphics.Canvas;

public abstract class BaseViewContainer extends ViewContainer {
    /**
     * This default right margin applies until an injection object supplies its own.
     */
    public final static int MARGIN_RIGHT_SCALE = 10;
    public final static int MIN_MOVE_DISTANCE = 5;
    public final static int      MIN_FINGER_DISTANCE = 10;
    protected              int   marginRightScale    = MARGIN_RIGHT_SCALE;
    protected              Coordinates  coordinates        = null;

    public BaseViewContainer() {
    }

    /**
     * Does nothing until setCoordinate has supplied a Coordinates.
     */
    protected void notifyCoordinateChange(Canvas canvas, int drawPointIndex, int showPointNums) {
        if (coordinates != null) {
            coordinates.setDrawPointIndex(drawPointIndex);
            coordinates.setShowPointNums(showPointNums);
        }
    }

    @Override
    public void setInjectionObject(InjectionObject injectionObject) {
        super.setInjectionObject(injectionObject);
        // A null injection object keeps the current margin.
        if (injectionObject != null) {
            // 解决右边预留间隔
            setMarginRightScale(injectionObject.getMarginRightScale());
        }
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public abstract int getDefaultShowPointNumbers();

    public abstract int getDrawPointIndex();

    public int getMarginRightScale() {
        return marginRightScale;
    }

    /**
     * Triples the count: 40 visible points become 120.
     */
    protected int scaleShowNumber(int showPointNumber) {
        return showPointNumber * 3;
    }

    /**
     * Triples the index: a start of 15 becomes 45.
     */
    protected int scaleDrawIndex(int drawIndex) {
        return drawIndex * 3;
    }

    /**
     * Divides by ten with a floor of 2: 15 gives 2.0 and 30 gives 3.0.
     */
    public float getStrokeWidthScale(float needScale) {
        float factor = needScale / 10F;
        return factor <= 2.0F ? 2.0F : factor;
    }

    public void setCoordinate(Coordinates coordinate) {
        this.coordinates = coordinate;
    }

    public abstract void setDefaultShowPointNumbers(int percent);

    //设置当前绘制的起点
    public abstract void setDrawPointIndex(int drawPointIndex);

    public void setMarginRightScale(int marginRightScale) {
        this.marginRightScale = marginRightScale;
    }
}
