/*
 * Base node of a chart drawing tree: it holds coordinate size, padding, value range and a list of
 * child containers, and draws the children in order. The size and padding setters push their
 * values down to every child recursively, while draw only fills in a child's size when the child
 * has none. Gesture, zoom, data and point-count methods are empty hooks here, overridden by
 * subclasses such as TextLine. YMax and YMin form the vertical range that subclasses map values
 * into.
 */
package com.velvono.quote.chart.canvas;

import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ViewContainer implements InjectionListener {

	/**
	 * Set only through setMaxDataValue and setMinDataValue, and kept separate from YMax and YMin,
	 * which calculateData may overwrite.
	 */
	protected float                     maxDataValue       = 0;
	protected float                     minDataValue       = 0;
	protected float                     coordinateHeight   = 0;
	protected float                     coordinateWidth    = 0;
	protected float                     YMax               = 0;
	protected float                     YMin               = 0;
	int                                 paddingStart       = 0;
	int                                 paddingTop;
	int                                 paddingEnd;
	int                                 paddingBottom;
	boolean                             isShow               = true;
	/**
	 * When false, subclass calculateData keeps the externally set YMax and YMin (TextLine returns
	 * early).
	 */
	boolean                             isCalculateDataExtremum = true;
	/**
	 * When null, TextLine computes its range from its own data instead of asking this callback.
	 */
	ZoomAndMoveCalculateInterface
										mZoomAndMoveCalculateInterface =
			null;
	OnCoordinateChangeListener mOnCoordinateChangeListener = null;
	private int dec = 3;
	/**
	 * Copy-on-write, so iterating in draw and in the setters works on a snapshot, and adding or
	 * removing children meanwhile does not throw ConcurrentModificationException.
	 */
	private final CopyOnWriteArrayList<ViewContainer> childrenList = new CopyOnWriteArrayList<>();
	protected InjectionObject injectionObject;

	public void addChildren(ViewContainer container) {
		// The same instance added twice is stored once.
		if (!childrenList.contains(container)) {
			childrenList.add(container);
		}
	}

	protected void checkParameter() {
		// The usable size is the total size minus padding; height 100 with paddingTop 60 and
		// paddingBottom 40 gives 0 and throws.
		if (getRealCoordinateHeight() <= 0) {
			throw new IllegalArgumentException("coordinateHeight can't be zero or smaller than zero");
		} else if (getRealCoordinateWidth() <= 0) {
			throw new IllegalArgumentException("coordinateWidth can't be zero or smaller than zero");
		}
	}

	public void calculateData() {
	}

	public void draw(Canvas canvas) {
		for (ViewContainer viewContainer : childrenList) {
			// A child gets the parent's usable size only if its own usable size is not positive.
			// Example: parent height 300 with padding 20 and 20 sets the child to 260, and a child
			// with the same padding then uses 220.
			if (viewContainer.getRealCoordinateHeight() <= 0 && getRealCoordinateHeight() > 0) {
				viewContainer.setCoordinateHeight(getRealCoordinateHeight());
			}
			if (viewContainer.getRealCoordinateWidth() <= 0 && getRealCoordinateWidth() > 0) {
				viewContainer.setCoordinateWidth(getRealCoordinateWidth());
			}
			viewContainer.draw(canvas);
		}
	}

	/**
	 * Y coordinate of the bottom edge of the padded area.
	 */
	public float getBottom() {
		return coordinateHeight - paddingBottom;
	}

	public List<ViewContainer> getChildrenList() {
		return childrenList;
	}

	public int getDec() {
		return dec;
	}

	public float getEnd() {
		return coordinateWidth - paddingEnd;
	}

	@Override
	public InjectionObject getInjectionObject() {
		return injectionObject;
	}

	float getMaxDataValue() {
		return maxDataValue;
	}

	float getMinDataValue() {
		return minDataValue;
	}

	/**
	 * Computes the same value as getRealCoordinateHeight, but is public.
	 */
	public float getNewCoordinateHeight() {
		return coordinateHeight - paddingTop - paddingBottom;
	}

	public float getNewCoordinateWidth() {
		return coordinateWidth - paddingStart - paddingEnd;
	}

	public int getPaddingBottom() {
		return paddingBottom;
	}

	public int getPaddingEnd() {
		return paddingEnd;
	}

	public int getPaddingStart() {
		return paddingStart;
	}

	public int getPaddingTop() {
		return paddingTop;
	}

	/**
	 * Zero here; TextLine returns its slot width.
	 */
	public float getPxWidth() {
		return 0;
	}

	protected float getRealCoordinateHeight() {
		return coordinateHeight - paddingBottom - paddingTop;
	}

	protected float getRealCoordinateWidth() {
		return coordinateWidth - paddingStart - paddingEnd;
	}

	public float getYMax() {
		return YMax;
	}

	public float getYMin() {
		return YMin;
	}

	public boolean isShow() {
		return isShow;
	}

	public void move(float offSetX, int step) {
	}

	public void move(MotionEvent event) {
	}

	public void removeAll() {
		childrenList.clear();
	}

	public void removeChildren(ViewContainer container) {
		childrenList.remove(container);
	}

	/**
	 * Fixes both the data range and the drawing range, and sets the shown and minimum point counts
	 * to the same number, so a TextLine cannot zoom in below that count. Example: (10, 2, 30)
	 * gives YMax 10, YMin 2, showPointNums 30 and minPointNums 30.
	 */
	public void setAllMaxMinValue(float max, float min, int showNumber) {
		this.setMaxDataValue(max);
		this.setMinDataValue(min);
		this.setYMax(max);
		this.setYMin(min);
		this.setShowPointNumber(showNumber);
		this.setMinPointNumbers(showNumber);
	}

	public void setCalculateDataExtremum(boolean calculateDataExtremum) {
		isCalculateDataExtremum = calculateDataExtremum;
	}
	/**
	 * Unlike draw, this overwrites every child's height regardless of its own value.
	 */
	public void setCoordinateHeight(float coordinateHeight) {
		this.coordinateHeight = coordinateHeight;
		for (ViewContainer viewContainer : getChildrenList()) {
			viewContainer.setCoordinateHeight(coordinateHeight);
		}
	}

	public void setCoordinateWidth(float coordinateWidth) {
		this.coordinateWidth = coordinateWidth;
		for (ViewContainer viewContainer : getChildrenList()) {
			viewContainer.setCoordinateWidth(coordinateWidth);
		}
	}

	public void setDec(int dec) {
		this.dec = dec;
	}

	@Override
	public void setInjectionObject(InjectionObject injectionObject) {
		this.injectionObject = injectionObject;
	}

	public void setMaxDataValue(float maxDataValue) {
		this.maxDataValue = maxDataValue;
	}

	public void setMinDataValue(float minDataValue) {
		this.minDataValue = minDataValue;
	}

	public void setMinPointNumbers(int minPointsNumber) {
	}

	public void setOnCoordinateChangeListener(OnCoordinateChangeListener listener) {
		mOnCoordinateChangeListener = listener;
	}
	/**
	 * All four values are applied to each child, recursively.
	 */
	public void setPadding(int paddingStart, int paddingTop, int paddingEnd, int paddingBottom) {
		this.paddingStart = paddingStart;
		this.paddingTop = paddingTop;
		this.paddingEnd = paddingEnd;
		this.paddingBottom = paddingBottom;
		for (ViewContainer viewContainer : getChildrenList()) {
			viewContainer.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
		}
	}

	public void setPaddingBottom(int paddingBottom) {
		this.paddingBottom = paddingBottom;
		for (ViewContainer viewContainer : getChildrenList()) {
			viewContainer.setPaddingBottom(paddingBottom);
		}
	}

	public void setPaddingEnd(int paddingEnd) {
		this.paddingEnd = paddingEnd;
		for (ViewContainer viewContainer : getChildrenList()) {
			viewContainer.setPaddingEnd(paddingEnd);
		}
	}

	public void setPaddingStart(int paddingStart) {
		this.paddingStart = paddingStart;
		for (ViewContainer viewContainer : getChildrenList()) {
			viewContainer.setPaddingStart(paddingStart);
		}
	}

	public void setPaddingTop(int paddingTop) {
		this.paddingTop = paddingTop;
		for (ViewContainer viewContainer : getChildrenList()) {
			viewContainer.setPaddingTop(paddingTop);
		}
	}

	public void setShow(boolean show) {
		isShow = show;
	}
	public void setShowPointNumber(int showPointNumber) {
	}

	public void setYMax(float YMax) {
		this.YMax = YMax;
	}
	public void setYMin(float YMin) {
		this.YMin = YMin;
	}

	public void setZoomAndMoveCalculateInterface(ZoomAndMoveCalculateInterface zoomAndMoveCalculateInterface) {
		mZoomAndMoveCalculateInterface = zoomAndMoveCalculateInterface;
	}

	public void zoom(MotionEvent event) {
	}

	public void zoomIn(int step) {
	}

	public void zoomOut(int step) {
	}

	public interface OnCoordinateChangeListener {
		void onCoordinateChanged(float newCoordinateWidth, float newCoordinateHeight);
	}


	/**
	 * Given the window start and count, returns {max, min}; TextLine ignores a null result or one
	 * shorter than 2.
	 */
	public interface ZoomAndMoveCalculateInterface {
		float[] onCalculateMaxMin(int drawPointIndex, int showPointNums);
	}

}
