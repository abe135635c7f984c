/*
 * Draws a small dot with one fixed text string at each positive value in a sliding window over a
 * list of string-encoded numbers, placed vertically between YMin and YMax. The window starts at
 * drawPointIndex and spans showPointNums equal-width slots. The move and zoom touch handlers shift
 * or resize the window and then call calculateData, which recomputes the vertical range over the
 * window or takes it from a ZoomAndMoveCalculateInterface. draw needs the coordinate size set
 * first: checkParameter throws otherwise, and draw catches and prints the error.
 */
package com.velvono.quote.chart.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.velvono.util.NumberUtils;
import com.velvono.util.UIUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TextLine extends BaseViewContainer {
	protected final Context context;
	Paint    textPaint;
	/**
	 * Index in dataList of the first visible point; the move and zoom code clamp it to zero or
	 * more.
	 */
	protected int   drawPointIndex  = 0;
	/**
	 * Number of slots across the usable width; draw and getZoomCenterPointIndex both divide by or
	 * scale with it.
	 */
	protected int   showPointNums   = 2;
	private   int   minPointNums    = 2;
	/**
	 * Upper limit that zoomOut restores; it stays 0 until setDefaultShowPointNumbers is called.
	 */
	private   int   defaultShowPointNums = 0;
	/**
	 * Finger spacing at the last applied zoom step, used as the baseline for the next step.
	 */
	protected float distance         = 0;
	/**
	 * Set on a second pointer down and cleared only on ACTION_UP; while set, move(MotionEvent)
	 * ignores events.
	 */
	private   boolean isZooming         = false;
	/**
	 * Data index under the midpoint of the two fingers, captured when the pinch starts; zoomIn
	 * keeps the window start before it.
	 */
	private   int     zoomPointIndex    = 0;
	/**
	 * -1 means the stroke width is derived from the slot width on each draw.
	 */
	protected float strokeWidth         = -1;
	float   pointWidth                  = 0;
	/**
	 * The same text is drawn at every point.
	 */
	private String  textValue           = "";

	/**
	 * Empty strings and the literal "null" mark gaps; every other entry must parse as a float.
	 */
	private List<String> dataList = new CopyOnWriteArrayList<>();

	/**
	 * moving point
	 */
	private PointF moveDownPointF = new PointF();

	public TextLine(Context context) {
		this.context = context.getApplicationContext();
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setStrokeWidth(1.5f);
		// 12sp converted to pixels for this device.
		textPaint.setTextSize(UIUtils.sp2px(this.context,12));
		textPaint.setColor(Color.DKGRAY);
	}

	/**
	 * Execute mobile operation
	 * @param step
	 * How many steps
	 */
	private void doMoving(float offsetX, int step) {
		// offsetX is the previous finger x minus the current x, so dragging left gives a positive
		// value and moves the window toward later points.
		if (offsetX > 0) {
			drawPointIndex += step;
		} else if (offsetX < 0) {
			if (drawPointIndex > 0) {
				drawPointIndex -= step;
			}
		}
		// The start may run past the last full window by getMarginRightScale() slots; for example,
		// 100 points with 20 shown allow a start of up to 80 plus that margin.
		int maxCount = dataList.size() - showPointNums + getMarginRightScale();
		drawPointIndex = Math.min(drawPointIndex, maxCount);
		drawPointIndex = Math.max(drawPointIndex, 0);
	}
	/**
	 * Index of the point midway between the two touch points
	 */
	private int getZoomCenterPointIndex(MotionEvent event) {
		// The touches are sorted by x so that the left finger gives the start slot.
		float x0 = Math.min(event.getX(0), event.getX(1));
		float x1 = Math.max(event.getX(0), event.getX(1));

		// Converts pixels to slots: width 1000, 50 slots, fingers at x 200 and 600 give slots 10
		// and 30, so the center is 10 + (30 - 10) / 2 = 20, and the result is drawPointIndex + 20.
		int   startEventIndex = (int) (x0 * showPointNums / getNewCoordinateWidth());
		int   centerIndex     = startEventIndex
				+ ((int) (x1 * showPointNums / getNewCoordinateWidth()) - startEventIndex) / 2;
		return drawPointIndex + centerIndex;
	}

	/**
	 *  Gets the distance between two points of the touch screen
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Calculate the maximum and minimum values of drawn coordinatePoint points
	 */
	@Override
	public void calculateData() {
		// When disabled, YMax and YMin keep whatever was set externally, for example through
		// setAllMaxMinValue.
		if (!isCalculateDataExtremum) {
			return;
		}
		if (mZoomAndMoveCalculateInterface != null) {
			// If there is an interface Use the calculation to return directly
			float[] maxMin = mZoomAndMoveCalculateInterface.onCalculateMaxMin(drawPointIndex, showPointNums);
			// A null or short result leaves the previous range in place.
			if (null == maxMin || maxMin.length < 2) {
				return;
			}

			YMax = maxMin[0];
			YMin = maxMin[1];


		} else {

            int start = drawPointIndex;
            int end = Math.min(drawPointIndex + showPointNums, dataList.size());
            // Leading gaps are skipped so the first real value seeds both max and min; if the
            // whole window is gaps, the range is left unchanged.
            while (start < end && isGap(dataList.get(start))) {
                start++;
            }
            if (start < end) {
                // Example: values "5", "0", "3", "8" give max 8 and min 3, because the 0 is not
                // taken as a minimum.
                float max = Float.parseFloat(dataList.get(start));
                float min = Float.parseFloat(dataList.get(start));
                for (int i = start + 1; i < (drawPointIndex + showPointNums);
                     i++) {
                    if (i >= dataList.size()) {
                        break;
                    }
                    if (isGap(dataList.get(i))) {
                        continue;
                    }
                    float num = Float.parseFloat(dataList.get(i));
                    // The minimum ignores zero and negative values so that empty readings do not
                    // pull the scale down, but the first filled point is taken as is, even when it
                    // is not positive.
                    if (num < min && num > 0) {
                        min = num;
                    }

                    max = Math.max(max, num);
                }
                YMax = max;
                YMin = min;
            }

		}
	}

	private static boolean isGap(String value) {
		return TextUtils.isEmpty(value) || TextUtils.equals(value, "null");
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		try {
			if (isShow) {
				checkParameter();
				// Slot width; for example, 1000 px over 50 points gives 20 px per slot.
				pointWidth = getNewCoordinateWidth() / showPointNums;
				int countPoint = dataList.size();

				// An explicit setLineStrokeWidth value wins over the width derived from the slot
				// width.
				if (strokeWidth != -1) {
					textPaint.setStrokeWidth(strokeWidth);
				} else {
					textPaint.setStrokeWidth(getStrokeWidthScale(pointWidth));
				}
				for (int i = 0; (i < showPointNums && i < countPoint); i++) {
					int num = drawPointIndex + i;
					if (num >= countPoint || TextUtils.isEmpty(dataList.get(num)) || TextUtils.equals(dataList.get(num),"null")) {
						continue;
					}
					PointF startPoint = getCoordinatePoint(num, i);

					// (0,0) is what getCoordinatePoint returns for an index past the list end, so
					// it is treated as no point.
					if (startPoint.x != 0 || startPoint.y != 0) {
						// Zero and negative values are not drawn, although non-zero negatives can
						// still set the range in calculateData.
						if (NumberUtils.toDouble(dataList.get(num)) > 0){
							// The dot radius is 1dp.
							int circleStrokeWidth = UIUtils.dp2px(context,1);
							canvas.drawCircle(startPoint.x,startPoint.y,circleStrokeWidth,textPaint);
							float height = UIUtils.getPaintHeight(textPaint);
							// The baseline is lowered by a quarter of the text height so the
							// glyphs sit roughly centred on the point.
							canvas.drawText(textValue,startPoint.x,
									startPoint.y + (height / 4),textPaint);
						}
					}
				}
				// The visible window is reported only after all points are drawn.
				notifyCoordinateChange(canvas);
			}
		} catch (Exception ignored) {
            // An exception from checkParameter or from an unparsable value is printed, and the
            // rest of this frame's drawing is skipped.
            ignored.printStackTrace();
        }
	}

	PointF getCoordinatePoint(int num, int index) {
		PointF startPoint = new PointF();
		if ((dataList.size() - 1) >= num) {
			String data  = dataList.get(num);
			// The x coordinate is the slot center; for example, index 3 with 20 px slots and
			// paddingStart 10 gives 3*20 + 10 + 10 = 80.
			float x = index * pointWidth + pointWidth / 2 + paddingStart;

			// Example: with YMax 10, YMin 0, height 200 and v 7.5, y is (1 - 0.75) * 200 = 50;
			// values above YMax give a negative y, which is not clamped. Float.parseFloat throws
			// on gap entries, so callers skip those first.
			float v = Float.parseFloat(data);

			// Higher values sit nearer the top; if YMax equals YMin the point sits at mid-height,
			// and results below the bottom are clamped to the coordinate height.
			float y1 = YMax == YMin ? getRealCoordinateHeight() / 2
					: (1 - (v - YMin) / (YMax - YMin)) * getRealCoordinateHeight();
			startPoint.set(x, y1 >= getRealCoordinateHeight() ? getRealCoordinateHeight() : y1);
		}
		return startPoint;
	}

	@Override
	public void move(MotionEvent event) {
		if (isZooming) {
			return;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				moveDownPointF.x = event.getX();
				moveDownPointF.y = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// The step is one point per 10 px, with a minimum of 1; a 37 px drag to the left
				// moves the window 3 points forward.
				float space = moveDownPointF.x - event.getX();
				int   step  = (int) Math.abs(space) / 10;
				step = Math.max(step, 1);
				// Moves under 5 px are dropped, but the reference point is still updated below, so
				// they do not add up.
				if (Math.abs(space) >= 5) {
					move(space, step);
					calculateData();
				}
				moveDownPointF.x = event.getX();
				moveDownPointF.y = event.getY();
				break;
			default:
				break;
		}

	}
	public void setDataList(List<String> dataList) {
		// A null list is ignored; otherwise the contents are copied in, and the window is not
		// reset or clamped.
		if (null != dataList) {
			this.dataList.clear();
			this.dataList.addAll(dataList);
		}
	}
	@Override
	public void setDefaultShowPointNumbers(int defaultShowPointNum) {
		this.defaultShowPointNums = defaultShowPointNum;
		this.showPointNums = defaultShowPointNum;
	}
	@Override
	public void zoom(MotionEvent event) {
		// The mask strips the pointer index so that ACTION_POINTER_DOWN matches for any finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// Pressing
			case MotionEvent.ACTION_DOWN:
				break;
			// Multi-touch
			case MotionEvent.ACTION_POINTER_DOWN:
				isZooming = true;
				//mark the first point
				zoomPointIndex = getZoomCenterPointIndex(event);

				// Record the start distance
				distance = spacing(event);
				break;
			// sliding
			case MotionEvent.ACTION_MOVE:
				// Moves with a single finger do nothing during a zoom.
				if (event.getPointerCount() < 2) {
					break;
				}
				// Calculate the moving distance, start from 2 fingers
				float space = spacing(event) - distance;
				int   step  = (int) Math.abs(space) / 10;
				step = Math.max(step, 1);
				// Changes under 10 px leave distance unchanged, so small changes add up until they
				// reach the threshold; spreading the fingers zooms in (fewer points) and pinching
				// zooms out.
				if (Math.abs(space) >= 10) {
					distance = spacing(event);

				} else {
					break;
				}
				if (space < 0) {
					zoomOut(step);
				} else {
					zoomIn(step);
				}
				calculateData();
				break;
			case MotionEvent.ACTION_UP:
				// ACTION_POINTER_UP does not end the zoom, so moving stays blocked until the last
				// finger lifts.
				isZooming = false;
				break;
			default:
				break;
		}
	}
	@Override
	public void zoomIn(int step) {
		// Shrinks the window, shifts its start, and pushes the start further if the window's end
		// falls before the zoom center. It then keeps the count at least minPointNums and the
		// start at least 3 before the zoom center when it would reach it, and never below 0.
		if (showPointNums > minPointNums) {
			showPointNums -= scaleShowNumber(step);
			drawPointIndex += scaleDrawIndex(step);
			// Give a margin
			if (showPointNums + drawPointIndex < zoomPointIndex) {
				drawPointIndex += scaleShowNumber(step);
			}
			showPointNums = Math.max(showPointNums, minPointNums);
			drawPointIndex =
					drawPointIndex >= zoomPointIndex ? zoomPointIndex - 3 : drawPointIndex;
			drawPointIndex = Math.max(drawPointIndex, 0);
		} else {
			showPointNums = minPointNums;
		}
	}


	@Override
	public void zoomOut(int step) {
		// Grows the window back up to defaultShowPointNums while moving the start back.
		if (showPointNums < defaultShowPointNums) {
			showPointNums += scaleShowNumber(step);
			drawPointIndex -= scaleDrawIndex(step);
			showPointNums = Math.min(showPointNums, defaultShowPointNums);
			// move
			drawPointIndex = Math.min(drawPointIndex, dataList.size() - defaultShowPointNums - 1);
			drawPointIndex = Math.max(drawPointIndex, 0);
		} else {
			showPointNums = defaultShowPointNums;
		}
	}

	@Override
	public void move(float offSetX, int step) {
		doMoving(offSetX, step);
	}

	public List<String> getDataList() {
		return dataList;
	}

	@Override
	public int getDefaultShowPointNumbers() {
		return defaultShowPointNums;
	}

	@Override
	public int getDrawPointIndex() {
		return drawPointIndex;
	}

	@Override
	public float getPxWidth() {
		return pointWidth;
	}

	public int getShowPointNumbers() {
		return showPointNums;
	}

	void notifyCoordinateChange(Canvas canvas) {
		notifyCoordinateChange(canvas, drawPointIndex, showPointNums);
	}

	@Override
	public void setCoordinateHeight(float coordinateHeight) {
		super.setCoordinateHeight(coordinateHeight);
	}

	@Override
	public void setCoordinateWidth(float coordinateWidth) {
		super.setCoordinateWidth(coordinateWidth);
	}

	/**
	 * No clamping is done; the next move or zoom brings the value back into range.
	 */
	@Override
	public void setDrawPointIndex(int drawPointIndex) {
		this.drawPointIndex = drawPointIndex;
	}

	/**
	 * One paint draws both the dot and the text, so this color applies to both.
	 */
	public void setLineColor(int color) {
		this.textPaint.setColor(color);
	}

	public void setLineStrokeWidth(float width) {
		this.strokeWidth = width;
	}

	@Override
	public void setMinPointNumbers(int num) {
		// This is the lower bound that zoomIn will not go below.
		this.minPointNums = num;
	}

	@Override
	public void setShowPointNumber(int num) {
		// The value is not clamped to the minimum or default count.
		this.showPointNums = num;
	}

	public void setTextValue(String text){
		this.textValue = text;
	}
}
