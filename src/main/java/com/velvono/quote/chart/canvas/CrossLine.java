/*
 * Draws a crosshair over a chart: a horizontal line at the touch height with a box showing the
 * value for that height, a vertical line snapped to a data slot with a time box below the plot,
 * and a dot where they meet. Touch events through move() store the position in pointF, show or
 * hide the crosshair and notify the listener. draw() turns that position into a window-relative
 * slot using the visible count showPointNums and the window start drawPointIndex. Pinch events
 * through zoom() change those two values and then call calculateData().
 */
package com.velvono.quote.chart.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.velvono.util.DateTimeUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.UIUtils;

import java.util.List;

/**
 * The constructor starts it hidden; it becomes visible on ACTION_DOWN in move() and hides again on
 * ACTION_UP or ACTION_CANCEL.
 */
public class CrossLine extends BaseViewContainer {

    private Paint      linePaint       = null;
    private Paint      pointPaint      = null;
    private Paint      latitudePaint   = null;
    private int        maxPointNums    = 0;
    /**
     * Absolute data index of the first visible slot; a window-relative slot plus this value gives
     * the position in timeList.
     */
    private int        drawPointIndex  = 0;
    /**
     * Number of visible slots; the plot width divided by this is pointWidth, e.g. 600 px over 60
     * slots gives 10 px per slot.
     */
    private int        showPointNums   = 2;

    private int        minPointNums    = 2;
    /**
     * Upper bound for zoomOut; setDefaultShowPointNumbers also resets showPointNums to it.
     */
    private int        defaultShowPointNums = 0;
    private boolean    isZooming       = false;
    /**
     * Finger spacing at the last applied zoom step; the next step is measured from it.
     */
    private float      distance        = 0;
    /**
     * Absolute data index under the middle of the two fingers when the pinch began; zoomIn keeps
     * the window start below it.
     */
    private int        zoomPointIndex  = 0;

    private int        lineColor       = Color.BLACK;
    private int        pointColor      = Color.BLACK;
    //边框颜色
    private int        borderColor     = Color.parseColor("#333333");
    //边框背景颜色
    private int        borderBgColor   = Color.parseColor("#AACCCCCC");
    //边框文字颜色
    private int        borderTextColor = Color.parseColor("#333333");
    /**
     * Last touch position in view pixels; calculateIndex snaps x to the last data slot, and y
     * stays raw and is clamped only when drawn.
     */
    private PointF     pointF          = new PointF();
    private List<Long> timeList;
    private int        dataSize        = 0;
    /**
     * Extra horizontal offset added to every x that getX and drawCircle return.
     */
    private float      pxWidth         = 0;
    private int        radius          = 10;
    private boolean    isShowPoint     = true;
    private boolean    isShowLatitude  = true;
    private boolean    isShowLongitude = true;
    private boolean    isDashLineSupported = true;

    private final int defSpValue;  //默认像素值
    /**
     * 10 dp in pixels, the height of the time box below the plot.
     */
    private final int defDpValue10;
    /**
     * Width of one slot in pixels, set by draw() and by ACTION_DOWN; calculateIndex divides by
     * whichever value was set last.
     */
    private float      pointWidth         = 0;
    /**
     * Widest value box so far; it only grows, so the box keeps its width while the value's digits
     * change. setDataList does not reset it.
     */
    private int        maxLatitudePriceWidth = 0;
    /**
     * Widest time box so far; setDataList resets it to 0.
     */
    private int        maxLatitudeTimeWidth = 0;
    private String     pattern            = "MM-dd HH:mm";

    private String                mCrossLineName           = "CrossLine";
    private OnCrossLineMoveListener mOnCrossLineMoveListener = null;
    private final DashPathEffect    mDashPathEffect          = new DashPathEffect(
        new float[] { 4, 4 }, 0);

    public CrossLine(Context context) {
        super();

        defSpValue = UIUtils.sp2px(context, 10);
        defDpValue10 = UIUtils.dp2px(context, 10);
        this.isShow = false;
        init();
    }

    /**
     * linePaint draws both crosshair lines, latitudePaint both label boxes and their text,
     * pointPaint the dot. Line and point setters update their paints at once, while border colors
     * are applied to latitudePaint on every draw.
     */
    private void init() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        linePaint.setColor(lineColor);

        latitudePaint = new Paint();
        latitudePaint.setAntiAlias(true);
        latitudePaint.setStyle(Paint.Style.STROKE);
        latitudePaint.setColor(borderColor);

        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setColor(pointColor);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        try {
            if (this.isShow) {
                // Throws when maxPointNums is negative or both coordinates of pointF are negative;
                // the outer catch prints the trace and nothing is drawn this frame.
                checkParameter();
                // Slot width, e.g. 600 px / 60 slots = 10 px, kept in pointWidth for getX,
                // drawCircle and later touch moves.
                float btickWidth = getNewCoordinateWidth() / showPointNums;
                pointWidth = btickWidth;

                // Slot under the touch, e.g. x 255 with paddingStart 15 gives (255 - 15) / 10 =
                // 24; newIndex then keeps it within the window and the data.
                int i = (int) ((pointF.x - paddingStart) / btickWidth);
                int index = newIndex(i);

                try {
                    // Only the two lines are dashed; the finally block clears the effect and still
                    // draws the dot if a line or label throws.
                    linePaint.setPathEffect(isDashLineSupported?mDashPathEffect:null);

                    if (isShowLatitude) {
                        drawLatitude(canvas, index);
                    }

                    if (isShowLongitude) {
                        drawLongitude(canvas, index);
                    }
                } finally {
                    linePaint.setPathEffect(null);

                    if (isShowPoint) {
                        drawCircle(canvas, index);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void checkParameter() {
        super.checkParameter();
        if (maxPointNums < 0) {
            throw new IllegalArgumentException("maxPointNum must be larger than 0");
        }
        if (pointF.x < 0 && pointF.y < 0) {
            throw new IllegalArgumentException("pointF.x pointF.y,must bigger than -1");
        }
    }

    /**
     * Clamps the touched index to the last data point and the visible point count.
     */
    private int newIndex(int index) {
        // The result is relative to drawPointIndex: with dataSize 100, drawPointIndex 50 and index
        // 60 the first branch gives 49, the last point. With dataSize 0 it is -1 - drawPointIndex,
        // which getX and drawLatitudeTime handle as no data.
        int i = 0;
        if (drawPointIndex + index >= dataSize - 1) {
            i = dataSize - 1 - drawPointIndex;
        } else {
            // Within the data, the index is capped at the last visible slot.
            if (index >= showPointNums) {
                i = showPointNums - 1;
            } else {
                i = index;
            }
        }
        return i;
    }

    private void drawCircle(Canvas canvas, int index) {
        // Dot x is snapped the same way as getX; y stays at the touch height but is kept inside
        // the plot.
        float x = pointF.x, y = pointF.y;

        if (dataSize > 0 && index <= dataSize - 1) {
            try {
                x = index * pointWidth + paddingStart;
            } catch (NumberFormatException e) {
                x = pointF.x;
            }
        } else if (dataSize > 0) {
            try {
                x = (dataSize - 1) * pointWidth + paddingStart;
            } catch (NumberFormatException e) {
                x = pointF.x;
            }
        }

        if (y <= 0) {
            y = 0;
        } else if (y >= getRealCoordinateHeight()) {
            y = getRealCoordinateHeight();
        }
        // pxWidth is added here because x was computed without it, matching what getX returns.
        canvas.drawCircle(x+pxWidth, y, radius, pointPaint);
    }

    private float drawLongitude(Canvas canvas, int index) {
        float x = getX(index);
        // The vertical line spans the full plot height at the snapped slot; the time box goes just
        // below it.
        canvas.drawLine(x, 0, x, getRealCoordinateHeight(), linePaint);

        drawLatitudeTime(canvas, index, x);
        return x;
    }

    /**
     * 横向的十字 画"价格" 的框框
     *
     * @param canvas
     * @param index
     */
    private void drawLatitude(Canvas canvas, int index) {
        // Clamped so the line and box stay inside the plot when the finger leaves it vertically.
        float y = pointF.y;
        if (y <= 0) {
            y = 0;
        } else if (y >= getRealCoordinateHeight()) {
            y = getRealCoordinateHeight();
        }
        float x = getX(index);
        // When the snapped x lies in the left quarter the value box goes to the right edge,
        // otherwise to the left edge.
        boolean left = x <= coordinateWidth / 4.0F;
        Rect rect = drawLatitudePrice(canvas, y, left);
        // The line stops a box width from that edge so it is not drawn through the box; rect only
        // carries the box size.
        if (left) {
            canvas.drawLine(paddingStart, y, coordinateWidth - rect.width(), y, linePaint);
        } else {
            canvas.drawLine(paddingStart + rect.width(), y, coordinateWidth, y, linePaint);
        }
    }

    /**
     * 画"价格" 的框框
     *
     * @param canvas
     * @param y
     * @return 边框大小
     */
    private Rect drawLatitudePrice(Canvas canvas, float y, boolean isRight) {
        // The value comes from the raw pointF.y, while the box is placed at the clamped y passed
        // in.
        float value = getValueByY();
        String ls = NumberUtils.format(value, getDec(), true);
        latitudePaint.setTextSize(defSpValue);
        Rect paintRect = UIUtils.getPaintRect(latitudePaint, ls);
        // Padding is 25% of the text width and 50% of its height, e.g. text 80 by 20 gives a 100
        // by 30 box spanning y - 15 to y + 15.
        int width = (int) (paintRect.width() * 0.25);
        int height = (int) (paintRect.height() * 0.5);
        int realWidth = paintRect.width() + width;
        int realHeight = paintRect.height() + height;
        float top = y - realHeight / 2, bottom = y + realHeight / 2;

        realWidth = realWidth > maxLatitudePriceWidth ? (maxLatitudePriceWidth = realWidth)
                                                      : maxLatitudePriceWidth;
        // Near the top or bottom the box slides to keep its full height inside the plot; the
        // bottom check runs second, so it wins if the box is taller than the plot.
        if (top <=0) {
            top = 0;
            bottom=0 + realHeight;
        }
        if (bottom >= getRealCoordinateHeight() ) {
            bottom = getRealCoordinateHeight() ;
            top = getRealCoordinateHeight() - realHeight;
        }
        int lineWidth = (int) getNewCoordinateWidth();
        float rightWidth = lineWidth;
        // isRight puts the box flush with the right end of getNewCoordinateWidth(); otherwise it
        // starts at paddingStart and its right edge is realWidth.
        if (isRight) {
            lineWidth = (int) (lineWidth - realWidth);
            rightWidth = lineWidth + realWidth;
        } else {
            lineWidth = paddingStart;
            rightWidth = realWidth;
        }

        // latitudePaint is shared by both boxes, so style and color are set again before each
        // fill, border and text pass.
        latitudePaint.setStyle(Paint.Style.FILL);
        latitudePaint.setColor(borderBgColor);
        canvas.drawRect(lineWidth, top, rightWidth, bottom, latitudePaint);

        latitudePaint.setColor(borderColor);
        latitudePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(lineWidth, top, rightWidth, bottom, latitudePaint);

        latitudePaint.setTextSize(defSpValue);
        latitudePaint.setColor(borderTextColor);
        latitudePaint.setStyle(Paint.Style.FILL);
        // Text starts half the horizontal padding in, with its baseline half the vertical padding
        // above the box bottom.
        canvas.drawText(ls, lineWidth + width / 2, bottom - height / 2, latitudePaint);
        return new Rect(0, 0, realWidth, realHeight);
    }

    /**
     * 画"时间" 的框框
     *
     * @param canvas
     * @param x
     */
    private void drawLatitudeTime(Canvas canvas, int index, float x) {
        // Nothing is drawn without a time list or with a negative index. The bound check is on the
        // window-relative index, while the lookup adds drawPointIndex to reach the absolute entry.
        if (timeList == null || timeList.size() <= index || index < 0) {
            return;
        }
        long timeTmp = timeList.get(index + drawPointIndex).longValue();
        String ls = DateTimeUtils.convertToDate(timeTmp, pattern);
        latitudePaint.setTextSize(defSpValue);
        Rect paintRect = UIUtils.getPaintRect(latitudePaint, ls);
        // Horizontal padding is 15% of the text width; the box reaches from the plot's bottom edge
        // down 10 dp.
        int width = (int) (paintRect.width() * 0.15);
        int height = (int) (paintRect.height() * 0.5);

        int realWidth = paintRect.width() + width;
        float top = getRealCoordinateHeight(), bottom = getRealCoordinateHeight() + defDpValue10;
        realWidth = realWidth > maxLatitudeTimeWidth ? (maxLatitudeTimeWidth = realWidth)
                                                     : maxLatitudeTimeWidth;
        // Centered on the vertical line, e.g. x 580 with width 100 spans 530 to 630.
        float leftWidth = x - realWidth / 2, rightWidth = x + realWidth / 2;
        // the right edge check uses the unclamped right side
        boolean overRight = rightWidth >= getNewCoordinateWidth();
        if (leftWidth <= paddingStart) {
            leftWidth = paddingStart;
            rightWidth = realWidth;
        }
        // Right-edge pinning runs after the left clamp and overrides it: on a 600 px plot the
        // example above becomes 500 to 600.
        if (overRight) {
            leftWidth = getNewCoordinateWidth() - realWidth;
            rightWidth = getNewCoordinateWidth();
        }

        latitudePaint.setStyle(Paint.Style.FILL);
        latitudePaint.setColor(borderBgColor);
        canvas.drawRect(leftWidth, top, rightWidth, bottom, latitudePaint);

        latitudePaint.setColor(borderColor);
        latitudePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(leftWidth, top, rightWidth, bottom, latitudePaint);

        latitudePaint.setTextSize(defSpValue);
        latitudePaint.setColor(borderTextColor);
        latitudePaint.setStyle(Paint.Style.FILL);
        canvas.drawText(ls, leftWidth + width / 2, bottom - height / 2, latitudePaint);
    }

    private float getX(int index) {
        // Snapped x is index * pointWidth + paddingStart + pxWidth, e.g. slot 24 at 10 px with
        // paddingStart 15 and pxWidth 5 gives 260. A slot past the data maps to the last point,
        // and with no data the result is paddingStart + pxWidth.
        float x = pointF.x;
        if (dataSize > 0 && index <= dataSize - 1) {
            x = index * pointWidth + paddingStart;
        } else if (dataSize > 0) {
            x = (dataSize - 1) * pointWidth + paddingStart;
        } else if (dataSize == 0 || index == -1) {
            x = paddingStart;
        }
        return x + pxWidth;
    }

    /**
     * 获取截止Y坐标的值的大小
     */
    private float getValueByY() {
        // The top of the plot maps to YMax and the bottom to YMin: with YMin 10, YMax 20, height
        // 200 and y 50, percent is 0.25 and the value 17.5.
        float percent =  pointF.y / getRealCoordinateHeight();
        float priceSpan = YMax - YMin;
        float value = YMin + priceSpan * (1 - percent);
        // Touches above or below the plot would fall outside the range, so the value is clamped to
        // it.
        value = value >= YMax ? YMax : value;
        value = value <= YMin ? YMin : value;
        return value;
    }

    private float spacing(MotionEvent event) {
        // Reads pointers 0 and 1, so it is only called while two fingers are down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private int getZoomCenterPointIndex(MotionEvent event) {
        float leftX = Math.min(event.getX(0), event.getX(1));
        float rightX = Math.max(event.getX(0), event.getX(1));
        // Finger x is scaled to a slot without subtracting paddingStart: with 600 px, 60 slots and
        // fingers at 100 and 400 the slots are 10 and 40, the center 25, then drawPointIndex is
        // added to make it absolute.
        int left = (int) ((leftX * showPointNums / getNewCoordinateWidth()));
        int right = (int) ((rightX * showPointNums / getNewCoordinateWidth()));
        int centerIndex = (right - left) / 2 + left;
        return centerIndex + drawPointIndex;
    }

    /**
     * 画布移动时，计算点的 index
     *
     * @param event
     * @return
     */
    private int calculateIndex(MotionEvent event) {
        // get touch position
        pointF.x = event.getX();
        // Touches left of the plot count as its first slot.
        pointF.x = pointF.x < paddingStart ? paddingStart : pointF.x;
        
        // get touch point index
        int i = (int) ((pointF.x - paddingStart) / pointWidth);
        // Past the last data point both the index and pointF.x snap to that point, so the
        // crosshair stops there. The comparison ignores drawPointIndex; newIndex applies the
        // window afterwards.
        if (dataSize > 0 && i >= dataSize - 1) {
            // 点到边框的地方时，强制转移到最后一个点的日期
            pointF.x = paddingStart + pointWidth * (dataSize - 1);
            i = dataSize - 1;
        }

        // Stored unclamped; drawing and getValueByY clamp it.
        pointF.y = event.getY();
        return i;
    }

    @Override
    public void move(MotionEvent event) {
        // The action is compared unmasked, so a second finger's pointer-down and pointer-up events
        // match no case here.
        int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // Refreshed before calculateIndex divides by it, since showPointNums may have changed
            // since the last draw.
            pointWidth = getNewCoordinateWidth() / showPointNums;
            int i = calculateIndex(event);
            int index = newIndex(i);
            setShow(true);
            if (mOnCrossLineMoveListener!=null) {
                // The listener gets the window-relative slot and the window start; their sum is
                // the absolute data index, as used for timeList.
                mOnCrossLineMoveListener.onCrossLineMove(index,drawPointIndex);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // Reuses the pointWidth left by the last ACTION_DOWN or draw.
            i = calculateIndex(event);
            index = newIndex(i);
            if (mOnCrossLineMoveListener!=null) {
                mOnCrossLineMoveListener.onCrossLineMove(index,drawPointIndex);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            setShow(false);
            if (mOnCrossLineMoveListener!=null) {
                mOnCrossLineMoveListener.onCrossLineDismiss();

            }
            break;
        }
    }

    @Override
    public void zoom(MotionEvent event) {
        // Masked, unlike move(), so the second finger's ACTION_POINTER_DOWN is recognized.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_UP:
            isZooming = false;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            isZooming = true;
            // Records the pinch center's absolute slot and the starting spacing that ACTION_MOVE
            // compares against.
            zoomPointIndex = getZoomCenterPointIndex(event);
            distance = spacing(event);
            break;
        case MotionEvent.ACTION_MOVE:
            if (event.getPointerCount() >= 2) {
                float newDist = spacing(event);
                float dis = newDist - distance;
                // Changes under 10 px are ignored; each full 10 px is one zoom unit, e.g. spacing
                // 200 to 237 gives 3 units of zoomIn.
                if (Math.abs(dis) >= 10) {
                    int space = (int) Math.abs(dis);
                    int result = space / 10;
                    result = result < 1 ? 1 : result;
                    // The baseline moves only when a step is applied, so slow pinches accumulate
                    // until they reach 10 px.
                    distance = spacing(event);
                    if (dis < 0) {// 缩小
                        zoomOut(result);
                    } else {// 放大
                        zoomIn(result);
                    }
                    calculateData();
                }
            }
            break;
        }
    }

    @Override
    public void zoomOut(int scale) {
        // Widens the window toward defaultShowPointNums and moves its start left, by amounts from
        // scaleShowNumber and scaleDrawIndex.
        if (showPointNums < defaultShowPointNums) {
            showPointNums += scaleShowNumber(scale);
            drawPointIndex -= scaleDrawIndex(scale);
            showPointNums = showPointNums > defaultShowPointNums ? defaultShowPointNums
                    : showPointNums;
            // The start is capped so the window fits the data, e.g. dataSize 100 with a default of
            // 60 caps it at 39, then floored at 0 for short data.
            drawPointIndex = (drawPointIndex >= dataSize - defaultShowPointNums - 1) ?
                dataSize - defaultShowPointNums - 1 : drawPointIndex;
            drawPointIndex = drawPointIndex < 0 ? 0 : drawPointIndex;
        } else {
            // At or past the default the count snaps back to it and the start stays.
            showPointNums = defaultShowPointNums;
        }
    }

    @Override
    public void zoomIn(int scale) {
        if (showPointNums > minPointNums) {
            showPointNums -= scaleShowNumber(scale);
            drawPointIndex += scaleDrawIndex(scale);
            // If narrowing left the pinch center past the window's end, the start moves right by
            // another scaleShowNumber step.
            if (showPointNums + drawPointIndex < zoomPointIndex) {// 右移
                drawPointIndex += scaleShowNumber(scale);
            }
            
            showPointNums = showPointNums < minPointNums ? minPointNums : showPointNums;
            // The start may not reach the pinch center: it is then set 3 slots before it, e.g.
            // center 55 and start 56 give 52, and never below 0.
            drawPointIndex = drawPointIndex >= zoomPointIndex ? zoomPointIndex - 3 : drawPointIndex;
            drawPointIndex = drawPointIndex < 0 ? 0 : drawPointIndex;
        } else {
            showPointNums = minPointNums;
        }
    }

    @Override
    public int getDefaultShowPointNumbers() {
        return defaultShowPointNums;
    }

    @Override
    public int getDrawPointIndex() {
        return drawPointIndex;
    }

    public int getLineColor() {
        return lineColor;
    }

    public int getMaxPointNums() {
        return maxPointNums;
    }

    public OnCrossLineMoveListener getOnCrossLineMoveListener() {
        return mOnCrossLineMoveListener;
    }

    public int getPointColor() {
        return pointColor;
    }

    @Override
    public float getPxWidth() {
        return pxWidth;
    }

    public int getRadius() {
        return radius;
    }

    public int getShowPointNums() {
        return showPointNums;
    }

    public boolean isShowLatitude() {
        return isShowLatitude;
    }

    public boolean isShowLongitude() {
        return isShowLongitude;
    }

    public boolean isShowPoint() {
        return isShowPoint;
    }

    public void setBorderBgColor(int borderBgColor) {
        this.borderBgColor = borderBgColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setBorderTextColor(int borderTextColor) {
        this.borderTextColor = borderTextColor;
    }

    public void setCrossLineName(String name) {
        this.mCrossLineName = name;
    }

    public void setDashLineSupported(boolean isDashLineSupported) {
        this.isDashLineSupported = isDashLineSupported;
    }

    public void setDataList(List<String> list) {
        // Only the list's size is kept; the time box width is reset so it sizes to the new data.
        this.dataSize = list == null ? 0 : list.size();
        maxLatitudeTimeWidth = 0;
    }

    @Override
    public void setDefaultShowPointNumbers(int dval) {
        this.defaultShowPointNums = dval;
        // Sets both the zoom-out limit and the current visible count.
        this.showPointNums = dval;
    }

    @Override
    public void setDrawPointIndex(int drawPointIndex) {
        this.drawPointIndex = drawPointIndex;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        linePaint.setColor(lineColor);
    }

    public void setMaxPointNums(int maxPointNums) {
        this.maxPointNums = maxPointNums;
    }

    @Override
    public void setMinPointNumbers(int minPointNums) {
        this.minPointNums = minPointNums;
    }

    public void setOnCrossLineMoveListener(OnCrossLineMoveListener onCrossLineMoveListener) {
        this.mOnCrossLineMoveListener = onCrossLineMoveListener;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setPointColor(int pointColor) {
        this.pointColor = pointColor;
        pointPaint.setColor(pointColor);
    }

    public void setPointF(float x, float y) {
        // Sets the position directly, without the snapping that calculateIndex applies.
        this.pointF.set(x, y);
    }

    public void setPxWidth(float pxWidth) {
        this.pxWidth = pxWidth;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setShowLatitude(boolean isShowLatitude) {
        this.isShowLatitude = isShowLatitude;
    }

    public void setShowLongitude(boolean isShowLongitude) {
        this.isShowLongitude = isShowLongitude;
    }

    public void setShowPoint(boolean isShowPoint) {
        this.isShowPoint = isShowPoint;
    }

    @Override
    public void setShowPointNumber(int showPointNumber) {
        this.showPointNums = showPointNumber;
    }

    public void setTimeList(List<Long> timeList) {
        this.timeList = timeList;
    }

    /**
     * Called from move(): index is the slot within the window and drawIndex the window start.
     */
    public interface OnCrossLineMoveListener {
        void onCrossLineDismiss();

        void onCrossLineMove(int index, int drawIndex);
    }
}
