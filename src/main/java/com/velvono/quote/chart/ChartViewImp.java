package com.velvono.quote.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.velvono.quote.chart.canvas.BaseViewContainer;
import com.velvono.quote.chart.canvas.ChartView;
import com.velvono.quote.chart.canvas.Coordinates;
import com.velvono.quote.chart.canvas.CrossLine;
import com.velvono.quote.chart.canvas.ViewContainer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The drawing surface of one chart item (ChartViewItem): it draws the coordinate grid, then the
 * chart elements added as children (candles, curves, histograms), then the grid labels and the
 * cross line, all sized to the view and inset by the margins the item sets.
 */
public class ChartViewImp extends View implements ChartView {

    private final Coordinates mCoordinates;
    private final CrossLine mCrossLine;
    /**
     * Copy-on-write lets draw and the setters iterate over a snapshot while children are added or
     * removed, without ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<ViewContainer> mChildren = new CopyOnWriteArrayList<>();
    private final int bottomPadding;
    private int marginStart;
    private int marginTop;
    private int marginEnd;
    private int marginBottom;
    private boolean snapshootOpen;

    public ChartViewImp(Context context, boolean hasShadowTitle, int bottomPadding) {
        super(context);
        // hasShadowTitle: the item lays its title above this view (top margin), nothing is drawn here
        // room under the grid for the time labels
        this.bottomPadding = bottomPadding;
        // The label room is kept from the start, before setMargin is ever called.
        this.marginBottom = bottomPadding;
        mCoordinates = new Coordinates(context);
        mCrossLine = new CrossLine(context);
        // The grid and the cross line get the starting insets now. Children get them when they are
        // added.
        applyPadding(mCoordinates);
        applyPadding(mCrossLine);
    }

    public Coordinates getCoordinates() {
        return mCoordinates;
    }

    public CrossLine getCrossLine() {
        return mCrossLine;
    }

    public int getChartViewPaddingEnd() {
        return marginEnd;
    }

    /**
     * Insets the grid, the cross line and every child from the view's edges; a bottom of 0 keeps
     * the bottom padding given at construction.
     */
    public void setMargin(int left, int top, int right, int bottom) {
        marginStart = left;
        marginTop = top;
        marginEnd = right;
        // A bottom below bottomPadding is raised to it. For example, bottom 4 with bottomPadding
        // 20 gives 20.
        marginBottom = Math.max(bottom, bottomPadding);
        applyPadding(mCoordinates);
        applyPadding(mCrossLine);
        for (ViewContainer child : mChildren) {
            applyPadding(child);
        }
        // postInvalidate rather than invalidate, so margins may be set from any thread.
        postInvalidate();
    }

    private void applyPadding(ViewContainer container) {
        container.setPadding(marginStart, marginTop, marginEnd, marginBottom);
    }

    private void applySize(ViewContainer container) {
        // Before the first layout the size is 0 and is not passed on. onSizeChanged passes on the
        // real size later.
        if (getWidth() > 0 && getHeight() > 0) {
            container.setCoordinateWidth(getWidth());
            container.setCoordinateHeight(getHeight());
        }
    }

    @Override
    public void addChild(BaseViewContainer viewContainer) {
        // A child already in the list is ignored, so repeated adds neither duplicate it nor reset
        // it.
        if (viewContainer == null || mChildren.contains(viewContainer)) {
            return;
        }
        applyPadding(viewContainer);
        applySize(viewContainer);
        // A child that brings its own coordinates keeps them. The others share this view's grid
        // and so its scale.
        if (viewContainer.getCoordinates() == null) {
            viewContainer.setCoordinate(mCoordinates);
        }
        mChildren.add(viewContainer);
    }

    @Override
    public void removeChild(ViewContainer viewContainer) {
        mChildren.remove(viewContainer);
    }

    @Override
    public void removeAllChildren() {
        mChildren.clear();
    }

    @Override
    public List<ViewContainer> getChildren() {
        // This is the live list, not a copy: changing it changes what is drawn.
        return mChildren;
    }

    /**
     * Grid, cross line and children get the same range so their pixels line up. Nothing is redrawn
     * here, so callers invalidate afterwards.
     */
    @Override
    public void setYMax(float yMax) {
        mCoordinates.setYMax(yMax);
        mCrossLine.setYMax(yMax);
        for (ViewContainer child : mChildren) {
            child.setYMax(yMax);
        }
    }

    @Override
    public void setYMin(float yMin) {
        mCoordinates.setYMin(yMin);
        mCrossLine.setYMin(yMin);
        for (ViewContainer child : mChildren) {
            child.setYMin(yMin);
        }
    }

    /**
     * The data extremes go to the grid and the children only, not to the cross line.
     */
    public void setDataMax(float max) {
        mCoordinates.setMaxDataValue(max);
        for (ViewContainer child : mChildren) {
            child.setMaxDataValue(max);
        }
    }

    public void setDataMin(float min) {
        mCoordinates.setMinDataValue(min);
        for (ViewContainer child : mChildren) {
            child.setMinDataValue(min);
        }
    }

    /** The values the grid labels its latitude lines from. */
    public void setCoordinateDataList(List<?> dataList) {
        mCoordinates.setDataList(dataList);
    }

    /** The adapter the grid takes its scale labels from. */
    public void setCoordinateScaleAdapter(Coordinates.CoordinateScaleAdapter<?> adapter) {
        mCoordinates.setCoordinateScaleAdapter(adapter);
        postInvalidate();
    }

    public void setCoordinateLineColor(int color) {
        mCoordinates.setLatitudeLineColor(color);
        mCoordinates.setLongitudeLineColor(color);
        postInvalidate();
    }

    public void setCoordinateLatitudeNum(int num) {
        mCoordinates.setLatitudeNums(num);
        postInvalidate();
    }

    public void setCoordinateLongitudeNum(int num) {
        mCoordinates.setLongitudeNums(num);
        postInvalidate();
    }

    /** Lets every child recompute what it draws from its data and the current window. */
    public void calculateData() {
        for (ViewContainer child : mChildren) {
            child.calculateData();
        }
    }

    @Override
    public void snapshootSwitch(boolean smallShoot) {
        snapshootOpen = smallShoot;
        postInvalidate();
    }

    @Override
    public boolean isSnapshootOpen() {
        return snapshootOpen;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Children added later get the size in addChild instead.
        applySize(mCoordinates);
        applySize(mCrossLine);
        for (ViewContainer child : mChildren) {
            applySize(child);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // Order matters: grid first, children over it, labels over the curves, and the cross line
        // on top of everything.
        mCoordinates.draw(canvas);
        for (ViewContainer child : mChildren) {
            // A hidden child keeps its data and size but is not drawn.
            if (child.isShow()) {
                child.draw(canvas);
            }
        }
        mCoordinates.drawText(canvas);
        mCrossLine.draw(canvas);
    }
}
