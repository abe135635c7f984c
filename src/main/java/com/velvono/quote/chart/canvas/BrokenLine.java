/*
 * Draws one series of string values as a line chart on a Canvas, with an optional gradient fill
 * under the line, and lets the user pan it with a one-finger drag and zoom it with a two-finger
 * pinch. The visible window is the pair drawPointIndex (first data index shown) and showPointNums
 * (how many slots are shown). move and zoom change that pair and then call calculateData, which
 * sets YMax and YMin for the window. draw then maps each visible value through getCoordinatePoint
 * into linePath and backgroundPath and paints them. setDataList and draw take the same lock, so
 * the list is replaced only between draws.
 */
package com.velvono.quote.chart.canvas;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.velvono.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 曲线图
 *
 */
public class BrokenLine extends BaseViewContainer {

    /**
     * Lock shared by draw and setDataList, so a draw never sees the list half-replaced.
     */
    private final Object blObj = new Object();
    /**
     * Pixel width of one slot, recomputed at the start of each drawBrokenLine as coordinate width
     * divided by showPointNums; getPxWidth returns it.
     */
    protected float pointWidth = 0;
    /**
     * Values are parsed with NumberUtils.toFloat; an empty entry or the text "null" is left out of
     * the line when drawing.
     */
    List<String> dataList = new CopyOnWriteArrayList<>();
    // 正在显示的开始x轴坐标点
    int drawPointIndex = 0;
    // 显示的坐标数量
    int showPointNums = 2;
    /**
     * Lower bound that zoomIn clamps showPointNums to.
     */
    private int minPointNums = 2;
    /**
     * Upper bound for zoomOut; whenever showPointNums is not below it, zoomOut sets showPointNums
     * to it, so set it through setDefaultShowPointNumbers before zooming.
     */
    private int defaultShowPointNums = 0;
    // 笔
    Paint linePaint = null;
    /**
     * Fill paint; its gradient shader is attached by setShader once a positive coordinate height
     * is known.
     */
    private Paint backgroundPaint = null;
    // 背景路径
    // 线路径
    private Path backgroundPath = null;
    /**
     * Both paths are reset at the start of every drawBrokenLine and rebuilt from the visible
     * window.
     */
    private Path linePath = null;
    /**
     * -1 means no fixed width: drawBrokenLine then takes the width from
     * getStrokeWidthScale(pointWidth).
     */
    protected float strokeWidth = -1;
    private boolean isFill = true;
    private boolean startZero = false; // 是否从0点开始画线
    private boolean endFullView = false; // 最后一个点是否画满到末端
    private boolean skipZeroPoint = false; // 是否跳过0点
    private boolean enableNegativeMin = false; // 是否支持最小值为负数
    /**
     * Data indices where the line breaks; see the branch in drawBrokenLine that reads this list.
     */
    private List<Integer> breakIndex = new ArrayList<>();  // 跳过点的画线
    /**
     * Previous finger position; it is overwritten on every ACTION_MOVE, so each step measures the
     * change since the last event, not since the finger went down.
     */
    private final PointF moveDownPointF = new PointF();

    /**
     * Gradient colours from the top of the chart down to its bottom.
     */
    private int startColor = Color.WHITE;
    private int centerColor = Color.WHITE;
    private int endColor = Color.TRANSPARENT;

    /**
     * Set from the second finger down until ACTION_UP; move ignores all events while it is true.
     */
    private boolean isZooming = false;
    /**
     * Finger spacing at the last zoom step taken, the reference for the next pinch delta.
     */
    private float distance = 0.0f;
    /**
     * Data index under the pinch centre, captured on ACTION_POINTER_DOWN; zoomIn keeps the window
     * from moving past it.
     */
    private int zoomPointIndex = 0;

    private final String name;

    public BrokenLine() {
        this("broken line");
    }

    public BrokenLine(String name) {
        initPaint();
        initPath();
        this.name = name;
    }

    /**
     * 移动线
     *
     * @param moveX
     * @param step
     */
    private void doMoving(float moveX, int step) {
        // moveX is previous x minus current x, so a finger moving left gives a positive value and
        // shows later data.
        if (moveX > 0) {// 向左移动
            drawPointIndex = drawPointIndex + step;
        } else if (moveX < 0) {// 向右边移动
            if (drawPointIndex > 0) {
                drawPointIndex = drawPointIndex - step;
            }
        }
        // Caps the start index, e.g. 100 values, 20 shown and a right margin of 5 give at most 85;
        // the max with 0 below covers data shorter than the window (10 values, 20 shown gives -10,
        // then 0).
        drawPointIndex = Math.min(dataList.size() - showPointNums + getMarginRightScale(), drawPointIndex);
        drawPointIndex = Math.max(drawPointIndex, 0);
    }

    /**
     * 画线
     */
    private void drawBrokenLine(Canvas canvas) {
        try {
            if (!isShow) return;
            checkParameter();
            //x轴每个点的长度
            pointWidth = getNewCoordinateWidth() / showPointNums;
            backgroundPath.reset();
            linePath.reset();
            PointF pointF = null;
            boolean isFirstPoint = true;
            int size = dataList.size();
            if (strokeWidth != -1)
                linePaint.setStrokeWidth(strokeWidth);
            else
                linePaint.setStrokeWidth(getStrokeWidthScale(pointWidth));

            // A lone value is drawn as a segment 1 px long so that it still shows as a dot.
            if (size == 1) {
                drawDot(canvas);
                return;
            }
            boolean isLastPoint = false;
            int lastPositionIndex = 0;
            int continuousPointNums = 0; // 连续的点
            PointF lastRunPointF = null; // 连续段的最后一个点
            // Each visible slot i maps to data index i + drawPointIndex.
            for (int i = 0; i < showPointNums && i < size; i++) {
                int tmpIndex = i + drawPointIndex;
                // The window runs past the end of the data; in skip-zero mode the open run is
                // closed at the last value before stopping.
                if (tmpIndex >= size) {
                    if (skipZeroPoint) {
                        // 最后一个点需要补
                        tmpIndex = size - 1;
                        pointF = getCoordinatePoint(tmpIndex, tmpIndex - drawPointIndex);
                        drawSkipZeroPointPath(canvas, pointF);
                    }
                    break; // 最后一个点
                }
                String value = dataList.get(tmpIndex);
                if (TextUtils.isEmpty(value) || TextUtils.equals(value, "null")) {
                    continue;
                }
                float f = NumberUtils.toFloat(value);
                pointF = getCoordinatePoint(tmpIndex, i);
                // getCoordinatePoint returns (0,0) for an index outside the list, so that point is
                // dropped.
                if (pointF.x == 0 && pointF.y == 0) continue; // 错误坐标点
                // A point above y = 1 is moved down to one stroke width, so the line is not drawn
                // against the very top edge.
                if (pointF.y < 1) {
                    pointF.y = linePaint.getStrokeWidth();
                }
                // In skip-zero mode each run of non-zero values is its own line with its own fill,
                // and a zero value ends the run.
                if (skipZeroPoint) { // 跳过0坐标点
                    if (f != 0) {
                        if (continuousPointNums == 0) {
                            linePath.moveTo(pointF.x, pointF.y);
                            setBackgroundPath(pointF, 0);
                        } else {
                            linePath.lineTo(pointF.x, pointF.y);
                            setBackgroundPath(pointF, 1);
                        }
                        // 最后一个点
                        if (i == showPointNums - 1 || i == size - 1)
                            drawSkipZeroPointPath(canvas, pointF);
                        continuousPointNums++;
                        lastRunPointF = pointF;
                    } else {
                        // A run of two or more points is drawn before it is discarded; a run of
                        // one point is only discarded by the resets below.
                        if (continuousPointNums >= 2) {
                            // 最后一个点需要补
                            drawSkipZeroPointPath(canvas, lastRunPointF);
                        }
                        linePath.reset();
                        backgroundPath.reset();
                        continuousPointNums = 0;
                    }
                } else {
                    // Without skip-zero, the first valid value opens the line and the fill.
                    if (isFirstPoint) {
                        float x_ = pointF.x;
                        // startZero moves the start half a slot left, from the slot centre to its
                        // left edge.
                        if (startZero)
                            x_ = pointF.x - pointWidth / 2;
                        // With a positive YMin, a zero maps below the chart: YMin 5, YMax 10,
                        // value 0 gives 1 - (-5/5) = 2, i.e. twice the height down; the pen only
                        // moves and isFirstPoint stays true, so the next value opens the line
                        // again.
                        if (YMax > 0 && YMin > 0 && f == 0) { // 值为0时仍等待下一个起点
                            linePath.moveTo(x_, pointF.y);
                            // 背景
                            if (isFill)
                                backgroundPath.moveTo(x_, getRealCoordinateHeight() + paddingTop);
                            continue;
                        }
                        linePath.moveTo(x_, pointF.y);
                        // 前面补齐空
                        if (isFill) {
                            // The fill starts on the baseline below the first point and rises to
                            // it.
                            backgroundPath.moveTo(x_, getRealCoordinateHeight() + paddingTop);
                            backgroundPath.lineTo(x_, pointF.y);
                        }
                        // Called once per draw with the first drawn point, for subclasses to add
                        // marks.
                        onFirstDraw(canvas, linePaint, x_, pointF.y, value);
                        isFirstPoint = false;
                        continue;
                    } else if (i == showPointNums - 1) {
                        // 最后剩余一段空白
                        float x_ = pointF.x;
                        if (endFullView)
                            x_ = pointF.x + pointWidth / 2;
                        linePath.lineTo(x_, pointF.y);
                        isLastPoint = true;
                    } else {
                        // An index in the list is joined to the point before it; if only the
                        // previous index is listed, a new subpath starts, leaving a gap before
                        // this point. The first test wins when both indices are listed.
                        if (breakIndex != null && breakIndex.contains(tmpIndex)) {
                            linePath.lineTo(pointF.x, pointF.y); // 当前点和上一个点相连
                        } else if (breakIndex != null && breakIndex.contains(tmpIndex - 1)) {
                            linePath.moveTo(pointF.x, pointF.y); // 和上一个点不相连
                        } else
                            linePath.lineTo(pointF.x, pointF.y);
                        // The fill follows every point, whatever the breaks.
                        if (isFill) {
                            backgroundPath.lineTo(pointF.x, pointF.y);
                        }
                    }
                }
            }

            // In skip-zero mode every run has already been drawn inside the loop.
            if (!skipZeroPoint) {
                // 背景色
                if (isFill && pointF != null) {
                    // The fill goes to the last point, down to the baseline, and closes back to
                    // where it started.
                    float x = pointF.x;
                    if (endFullView && isLastPoint) { // 如果到最后需要画线到最后
                        x = pointF.x + pointWidth / 2;
                    }
                    backgroundPath.lineTo(x, pointF.y);
                    backgroundPath.lineTo(x, getRealCoordinateHeight() + paddingTop);
                    backgroundPath.close();
                    // 绘制渐变
                    canvas.drawPath(backgroundPath, backgroundPaint);
                }

                // The line is painted after the fill, so it lies on top of it.
                canvas.drawPath(linePath, linePaint);
            }

            // notify postResize
            notifyCoordinateChange(canvas);
        } catch (Exception e) {
            // Any exception is printed and the rest of this frame is skipped.
            e.printStackTrace();
        }
    }

    private void drawDot(Canvas canvas) {
        // Only reached when the list holds one value, so index 0 is that value; linePath was
        // already reset by the caller.
        PointF pointF = getCoordinatePoint(0, 0);
        linePath.moveTo(pointF.x, pointF.y);
        linePath.lineTo(pointF.x + 1, pointF.y);
        canvas.drawPath(linePath, linePaint);
        // 更新坐标点
        notifyCoordinateChange(canvas);
    }

    /**
     * Empty by default; subclasses can override it.
     */
    protected void onFirstDraw(Canvas canvas, Paint paint, float x, float y, String value) {
    }

    /**
     * Closes a skip-zero run: draws the line, closes the fill down to the baseline at pointF,
     * draws the fill, and then clears both paths for the next run.
     */
    private void drawSkipZeroPointPath(Canvas canvas, PointF pointF) {
        canvas.drawPath(linePath, linePaint);
        setBackgroundPath(pointF, 2);
        canvas.drawPath(backgroundPath, backgroundPaint);
        linePath.reset();
        backgroundPath.reset();
    }

    /**
     * notify postResize
     *
     * @param canvas
     */
    void notifyCoordinateChange(Canvas canvas) {
        notifyCoordinateChange(canvas, drawPointIndex, showPointNums);
    }

    /**
     * 获取双指缩放中心点
     *
     * @param event
     * @return
     */
    private int getZoomCenterPointIndex(MotionEvent event) {
        // Turns both finger x values into slot numbers and takes the middle slot, e.g. width 600,
        // 60 shown, fingers at 100 and 400 give slots 10 and 40, centre 25, plus drawPointIndex.
        float minX = Math.min(event.getX(0), event.getX(1));
        float maxX = Math.max(event.getX(0), event.getX(1));
        int minIndex = (int) (minX * showPointNums / getNewCoordinateWidth());
        int centerIndex = ((int) (maxX * showPointNums / getNewCoordinateWidth()) - minIndex) / 2 + minIndex;
        return drawPointIndex + centerIndex;
    }

    /**
     * @Description 初始化：paint
     */
    private void initPaint() {
        // Defaults: anti-aliased black stroke, 1.5 px wide until drawBrokenLine sets the width
        // each draw.
        linePaint = new Paint();
        //抗锯齿
        linePaint.setAntiAlias(true);
        //描边
        linePaint.setStyle(Paint.Style.STROKE);
        //设置画线的宽度
        linePaint.setStrokeWidth(1.5f);
        linePaint.setColor(Color.BLACK);

        //背景色
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * @Description 初始化：path
     */
    private void initPath() {
        backgroundPath = new Path();
        linePath = new Path();
    }

    /**
     * 设置渐变路径
     *
     * @param pointF
     * @param tag    0:第一个,1：中间，2：最后
     */
    private void setBackgroundPath(PointF pointF, int tag) {
        // 背景色的路径
        if (isFill) {
            // tag 0 opens the fill on the baseline under the point, 1 extends it, and 2 drops it
            // to the baseline and closes it.
            switch (tag) {
                case 0:
                    backgroundPath.moveTo(pointF.x, getRealCoordinateHeight() + paddingTop);
                    backgroundPath.lineTo(pointF.x, pointF.y);
                    break;
                case 1:
                    backgroundPath.lineTo(pointF.x, pointF.y);
                    break;
                case 2:
                    backgroundPath.lineTo(pointF.x, pointF.y);
                    backgroundPath.lineTo(pointF.x, getRealCoordinateHeight() + paddingTop);
                    backgroundPath.close();
                    break;
            }
        }
    }

    /**
     * 设置背景渐变
     */
    private void setShader() {
        // The vertical gradient spans 0 to coordinateHeight; with null positions the three colours
        // are spread evenly.
        if (coordinateHeight > 0) {
            Shader mShader = new LinearGradient(0, 0, 0, coordinateHeight,
                    new int[]{startColor, centerColor, endColor}, null, Shader.TileMode.CLAMP);
            backgroundPaint.setShader(mShader);
        }
    }

    /**
     * Straight-line distance between the first two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public float getPxWidth() {
        return pointWidth;
    }

    /**
     * 获取线条颜色
     *
     * @return 线条颜色
     */
    public int getLineColor() {
        return linePaint.getColor();
    }

    @Override
    public void calculateData() {
        // Extremes are computed only when this flag is set; an external calculator, if present,
        // takes precedence.
        if (isCalculateDataExtremum) {
            if (mZoomAndMoveCalculateInterface != null) {
                float[] maxMin = mZoomAndMoveCalculateInterface.onCalculateMaxMin(drawPointIndex, showPointNums);
                // The calculator's result is used only if it holds at least max and min, in that
                // order.
                if (maxMin != null && maxMin.length >= 2) {
                    YMax = maxMin[0];
                    YMin = maxMin[1];
                }
            } else {
                // Scans the window from drawPointIndex up to showPointNums values, stopping at the
                // end of the list, and seeds both extremes from the first value.
                int max = dataList.size();
                int lastDisplayNumber = drawPointIndex + showPointNums;
                // If the window starts past the data, YMax and YMin keep their old values.
                if (max > drawPointIndex) {
                    float min = NumberUtils.toFloat(dataList.get(drawPointIndex));
                    float max_ = NumberUtils.toFloat(dataList.get(drawPointIndex));
                    for (int i = drawPointIndex + 1; i < lastDisplayNumber; i++) {
                        if (i >= max) break;
                        float f = NumberUtils.toFloat(dataList.get(i));
                        if (enableNegativeMin) {
                            min = Math.min(f, min);
                        } else {
                            // Without enableNegativeMin only positive values can lower the
                            // minimum, e.g. [4, 0, 6] gives min 4 and max 6.
                            if (f < min && f > 0) min = f;
                        }
                        // 获取最大值
                        max_ = Math.max(max_, f);
                    }
                    YMax = max_;
                    YMin = min;
                }
            }
        }
        // The listener is told the current range even when nothing was recalculated.
        if (mOnCoordinateChangeListener != null) {
            mOnCoordinateChangeListener.onCoordinateChanged(YMax, YMin);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        synchronized (blObj) {
            drawBrokenLine(canvas);
        }
    }

    /**
     * x is the slot centre: slot 3 at 10 px with no padding gives 35; y inverts the value, e.g.
     * YMin 0, YMax 10, value 7.5 and height 200 give 50, plus paddingTop.
     */
    protected PointF getCoordinatePoint(int index, int displayIndex) {
        PointF pointF = new PointF();
        if (dataList.size() - 1 >= index) {
            String s = dataList.get(index);
            // x转换
            float x_ = displayIndex * pointWidth + pointWidth / 2 + paddingStart;
            // y转换，这里注意计算的是屏幕坐标 (1 - (f - YMin) / (YMax - YMin)) * getHeight()) 参考正常坐标计算方式，然后 转换为屏幕坐标
            float f = NumberUtils.toFloat(s);
            // When YMax equals YMin, as for a flat series, the point sits at mid-height.
            float y_ = (YMax == YMin ? getRealCoordinateHeight() / 2
                    : (1 - (f - YMin) / (YMax - YMin)) * getRealCoordinateHeight()) + paddingTop;
            pointF.set(x_, y_);
        }
        return pointF;
    }

    @Override
    public void move(MotionEvent event) {
        // Dragging is ignored while a pinch is active.
        if (isZooming)
            return;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 按下
            {
                moveDownPointF.x = event.getX();
                moveDownPointF.y = event.getY();
            }
            break;
            case MotionEvent.ACTION_MOVE: // 移动
            {
                float move = moveDownPointF.x - event.getX();
                // One data point per 10 px of finger travel, at least 1 (37 px gives 3); movements
                // under 5 px shift nothing, and the stored position is still updated.
                int step = Math.max((int) Math.abs(move) / 10, 1);
                //滑动一个点距离 5个像素
                if (Math.abs(move) >= 5) {
                    move(move, step);
                    calculateData();
                }
                // 更新手指位置
                moveDownPointF.x = event.getX();
                moveDownPointF.y = event.getY();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void zoom(MotionEvent motionEvent) {
        // Masking the action lets the second finger's ACTION_POINTER_DOWN be recognised.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (motionEvent.getPointerCount() >= 2) {
                    float newDistance = spacing(motionEvent);
                    // Spreading the fingers gives a positive delta and zooms in to fewer points;
                    // distance is only reset when a step is taken, so small changes add up until
                    // they reach 10 px.
                    float move = newDistance - distance;
                    int step = Math.max((int) Math.abs(move) / 10, 1);
                    if (Math.abs(move) >= 10) {
                        distance = spacing(motionEvent);
                        if (move < 0) {
                            zoomOut(step);
                        } else {
                            zoomIn(step);
                        }
                        //更新数据
                        calculateData();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                isZooming = true;
                zoomPointIndex = getZoomCenterPointIndex(motionEvent);
                distance = spacing(motionEvent);
                break;
            // Only ACTION_UP clears the flag, so the pinch state lasts until the last finger
            // lifts.
            case MotionEvent.ACTION_UP:
                isZooming = false;
                break;
        }
    }

    @Override
    public void setCoordinateWidth(float coordinateWidth) {
        super.setCoordinateWidth(coordinateWidth);
    }

    @Override
    public void setCoordinateHeight(float coordinateHeight) {
        // The gradient spans the height, so it is rebuilt whenever the height changes.
        super.setCoordinateHeight(coordinateHeight);
        // 更新渐变
        setShader();
    }

    @Override
    public int getDrawPointIndex() {
        return drawPointIndex;
    }

    @Override
    public void setDrawPointIndex(int drawPointIndex) {
        // The value is stored without clamping.
        this.drawPointIndex = drawPointIndex;
    }

    public int getShowPointNumbers() {
        return showPointNums;
    }

    @Override
    public void setShowPointNumber(int showPointNumber) {
        this.showPointNums = showPointNumber;
    }

    @Override
    public int getDefaultShowPointNumbers() {
        return defaultShowPointNums;
    }

    @Override
    public void zoomIn(int step) {
        // Shrinks the count and moves the start right; if the window would end before the pinch
        // centre it shifts right again, then the count is kept at least minPointNums and a start
        // at or past the centre is pulled back to three before it.
        if (showPointNums > minPointNums) {
            showPointNums = showPointNums - scaleShowNumber(step);
            drawPointIndex += scaleDrawIndex(step);
            // 封顶位置不变
            if (showPointNums + drawPointIndex < zoomPointIndex) {
                drawPointIndex += scaleShowNumber(step);
            }
            showPointNums = Math.max(showPointNums, minPointNums);
            drawPointIndex = drawPointIndex >= zoomPointIndex ? zoomPointIndex - 3 : drawPointIndex;
            drawPointIndex = Math.max(drawPointIndex, 0);
        } else {
            showPointNums = minPointNums;
        }
    }

    @Override
    public void zoomOut(int step) {
        // Grows the count, moves the start left, and caps the start at size minus default minus 1,
        // e.g. 100 values and a default of 60 allow at most 39.
        if (showPointNums < defaultShowPointNums) {
            showPointNums += scaleShowNumber(step);
            drawPointIndex -= scaleDrawIndex(step);
            // 封顶
            showPointNums = Math.min(showPointNums, defaultShowPointNums);
            drawPointIndex = Math.min(drawPointIndex, dataList.size() - defaultShowPointNums - 1);
            drawPointIndex = Math.max(drawPointIndex, 0);
        } else {
            showPointNums = defaultShowPointNums;
        }
    }

    @Override
    public void move(float moveX, int step) {
        doMoving(moveX, step);
    }

    public void setDataList(List<String> dataList) {
        synchronized (blObj) {
            // A null list is ignored and the old data stays; otherwise values are copied into the
            // same list object that getDataList returns.
            if (dataList != null) {
                this.dataList.clear();
                this.dataList.addAll(dataList);
            }
        }
    }

    public List<String> getDataList() {
        return dataList;
    }

    @Override
    public void setMinPointNumbers(int minKLinN) {
        this.minPointNums = minKLinN;
    }

    @Override
    public void setDefaultShowPointNumbers(int defaultShowPointNumbers) {
        // Also resets the current count, so the window shows the default number of points again.
        this.defaultShowPointNums = defaultShowPointNumbers;
        this.showPointNums = defaultShowPointNumbers;
    }

    /**
     * @param start  开始颜色 #FF000000
     * @param center 中间颜色
     * @param end    最后颜色
     * @Description 设置背景色，渐变色 设置之后背景自动变成TRUE
     */
    public void setLineFillColor(int start, int center, int end) {
        // Turns the fill on; the new colours reach the shader only at the next
        // setCoordinateHeight, the only place setShader is called.
        isFill = true;
        startColor = start;
        centerColor = center;
        endColor = end;
    }

    /**
     * 设置线条颜色
     *
     * @param lineColor 线条颜色
     */
    public void setLineColor(int lineColor) {
        linePaint.setColor(lineColor);
    }

    /**
     * 是否填充
     *
     * @return true:填充，默认使用渐变色填充
     */
    public boolean isFill() {
        return isFill;
    }

    /**
     * 设置是否填充渐变色，默认就是填充
     *
     * @param isFill true：填充
     */
    public void setFill(boolean isFill) {
        this.isFill = isFill;
    }

    /**
     * 设置线条粗细
     *
     * @param strokeWidth 线条宽度
     */
    public void setLineStrokeWidth(float strokeWidth) {
        // Passing -1 brings back the width computed from the slot width.
        this.strokeWidth = strokeWidth;
    }

    public void setStartZero(boolean startZero) {
        this.startZero = startZero;
    }

    public void setEndFullView(boolean endFullView) {
        this.endFullView = endFullView;
    }

    public void setSkipZeroPoint(boolean skipZeroPoint) {
        this.skipZeroPoint = skipZeroPoint;
    }

    /**
     * 断开的下标
     *
     * @param breakIndex
     */
    public void setBreakIndex(List<Integer> breakIndex) {
        // null is allowed; drawBrokenLine checks for it before use.
        this.breakIndex = breakIndex;
    }

    public void setEnableNegativeMin(boolean enableNegativeMin) {
        this.enableNegativeMin = enableNegativeMin;
    }
}
