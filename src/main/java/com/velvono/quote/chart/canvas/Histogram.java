/*
 * Draws a sliding window of vertical bars from a list of beans, each bar spanning from a bean's
 * turnover value down to its downTurnover value, or down to zero in turnover mode. The window is
 * the pair drawHistogramIndex (first bean) and showHistogramNums (bar count). The pinch and drag
 * handlers change these two fields and then call calculateData, which recomputes YMax and YMin for
 * the window. draw reads YMax and YMin to map values onto the coordinate height, so the range must
 * be recalculated after the window changes and before the next draw.
 */
package com.velvono.quote.chart.canvas;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.velvono.util.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 描述：画柱状图
 *
 */
@SuppressWarnings("ALL")
public class Histogram extends BaseViewContainer {

    /**
     * setDataList refills this same instance and getDataList returns it, so callers holding the
     * list see later replacements.
     */
    private final List<HistogramBean> dataList = new CopyOnWriteArrayList<>();
    private Paint fillPaint = null; // 画笔
    /**
     * true draws bars filled and false draws them as outlines; this applies only when not in
     * turnover mode.
     */
    private boolean isFill = true; // 是否空心(true:实心，false:空心）
    /**
     * When true, every bar whose isUp is zero or more is drawn as an outline, overriding whatever
     * style was chosen for it.
     */
    private boolean isRedStroke = true; // 是否实心状态下空心为红
    /**
     * Turnover mode anchors bars at zero, colors them by the sign of isUp unless the bean has its
     * own color, and forces YMin to 0.
     */
    private boolean isTurnover = false; // 是否画成交量

    private int drawHistogramIndex = 0; //绘制柱状图开始下标
    private int showHistogramNums = 2; // 显示柱状图个数
    private int minHistogramNums = 1; // 最小柱状图个数
    private int defaultShowHistogramNums = 2; // 默认显示的柱状图的个数，收缩到低需要
    /**
     * The gap on each side of a bar is pointWidth divided by this value, e.g. width 70 and
     * multiple 7 give 10 px per side and a 50 px bar.
     */
    private int spaceMultiple = 7; // 蜡烛空隙距离的倍数

    private int upColor = Color.parseColor("#ff322e");
    private int downColor = Color.parseColor("#2eff2e");
    private int evenColor = Color.parseColor("#656565");

    private float space = 0; // 蜡烛空隙距离
    private float distance = 0; // 两点距离（伸缩可使用）
    /**
     * -1 is a sentinel that makes draw ask getStrokeWidthScale for a width based on the current
     * bar width.
     */
    private float strokeWidth = -1; //边线的宽度，如果-1表示根据具体情况来进行设置

    /**
     * Absolute data index under the pinch midpoint, captured when the second finger goes down;
     * zoomIn keeps the window start before it.
     */
    private int zoomHistogramIndex = 0; //缩放中心点, 在采用双指放大缩小的时候
    /**
     * Recomputed in draw and getRightBottomPoint; getPxWidth reports the value from the last draw.
     */
    private float pointWidth = 0;

    /**
     * Set on the second finger down and cleared only on ACTION_UP, so dragging stays blocked until
     * the last finger lifts.
     */
    private boolean isZooming = false; // 正在缩放
    private boolean skipZeroPoint = false; // 绘制的点是否忽略0点

    /**
     * Last touch position, overwritten on every move event, so each drag offset is measured from
     * the previous event.
     */
    private final PointF moveDownHistogramF = new PointF(); // 记录移动的点信息

    public Histogram() {
        super();
        initPaint();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Any exception inside this block ends the frame silently; bars already drawn stay on the
        // canvas.
        try {
            if (this.isShow) {
                checkParameter();

                this.pointWidth = getNewCoordinateWidth() / showHistogramNums;//每个蜡烛柱的宽
                float strokeWidth = this.strokeWidth;

                if (strokeWidth == -1) {
                    strokeWidth = this.getStrokeWidthScale(pointWidth);
                }
                fillPaint.setStrokeWidth(strokeWidth);

                // The loop stops at the visible count or at the end of the list, whichever comes
                // first. The bean index is offset by the current scroll start.
                for (int i = 0; i < showHistogramNums && drawHistogramIndex + i < dataList.size(); i++) {
                    HistogramBean bean = dataList.get(drawHistogramIndex + i);

                    // With skipZeroPoint on, beans whose two values are both zero draw nothing,
                    // but their slot still takes up space.
                    if (!skipZeroPoint || bean.downTurnover != 0 || bean.turnover != 0) {
                        PointF leftPointF = getLeftTopPoint(i, bean);
                        PointF rightPointF = getRightBottomPoint(i, bean);

                        // A flat bean (isUp 0) counts as up here, so the isRedStroke step also
                        // outlines it.
                        boolean isUp = bean.isUp >= 0;

                        if (this.isTurnover) {
                            if (bean.isColorSetup()) {
                                fillPaint.setColor(bean.getColor());
                                fillPaint.setStyle(isUp ? Paint.Style.STROKE : Paint.Style.FILL);
                            } else if (bean.isUp > 0) {
                                fillPaint.setColor(upColor);
                            } else if (bean.isUp < 0) {
                                fillPaint.setColor(downColor);
                            } else {
                                fillPaint.setColor(evenColor);
                            }

                            // Whichever branch picked the color, turnover bars end up FILL here; a
                            // hollow up bar in this mode comes only from the isRedStroke step
                            // below.
                            fillPaint.setStyle(Paint.Style.FILL);
                        } else {
                            fillPaint.setColor(bean.getColor());
                            fillPaint.setStyle(isFill ? Paint.Style.FILL : Paint.Style.STROKE);
                        }

                        // 上涨的柱子画成空心，画完后恢复原来的样式
                        Paint.Style currentStyle = fillPaint.getStyle();
                        if (this.isRedStroke && isUp) {
                            fillPaint.setStyle(Paint.Style.STROKE);
                        }

                        // 高度不足1像素时至少画出1像素
                        float len = leftPointF.y - rightPointF.y;
                        float e = 0;
                        if (Math.abs(len) < 1 && len != 0) {
                            e = len > 0 ? 1 : -1;
                        }
                        canvas.drawRect(leftPointF.x, leftPointF.y + e, rightPointF.x,
                                rightPointF.y, fillPaint);

                        // Restores the style chosen before the forced outline, so the shared paint
                        // does not keep STROKE from one up bar.
                        fillPaint.setStyle(currentStyle);
                    }
                }

                this.notifyCoordinateChange(canvas);
            }
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public int getDefaultShowPointNumbers() {
        return defaultShowHistogramNums;
    }

    @Override
    public int getDrawPointIndex() {
        return this.drawHistogramIndex;
    }

    @Override
    public float getPxWidth() {
        return this.pointWidth;
    }

    @Override
    public void setDefaultShowPointNumbers(int number) {
        // Setting the default also resets the visible count, which undoes any zoom.
        this.defaultShowHistogramNums = number;
        this.showHistogramNums = this.defaultShowHistogramNums;
    }

    @Override
    public void zoom(MotionEvent event) {
        // The mask strips the pointer index bits, so a second finger's ACTION_POINTER_DOWN is
        // recognised.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                isZooming = true;

                zoomHistogramIndex = getZoomCenterHistogramIndex(event);
                distance = spacing(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    // Each 10 px change in finger spacing is one step; e.g. spreading by 35 px
                    // gives factor 3 and zoomIn(3). The baseline distance resets only once the
                    // threshold is passed, so smaller changes add up.
                    float scale = spacing(event) - distance;
                    if (Math.abs(scale) >= 10f) {
                        int factor = Math.max((int) Math.abs(scale) / 10, 1);
                        distance = spacing(event);
                        if (scale < 0f) {
                            zoomOut(factor);
                        } else {
                            zoomIn(factor);
                        }

                        calculateData();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                isZooming = false;
                break;
        }
    }

    @Override
    public void zoomOut(int factor) {
        // Grows the count and moves the start back, capping the count at the default and the start
        // between 0 and size - default - 1; e.g. 100 beans with default 60 keep the start at 39 or
        // below.
        if (showHistogramNums < defaultShowHistogramNums) {
            showHistogramNums += scaleShowNumber(factor);

            drawHistogramIndex -= scaleDrawIndex(factor);

            showHistogramNums = Math.min(showHistogramNums, defaultShowHistogramNums);
            drawHistogramIndex = Math.min(drawHistogramIndex, dataList.size() - defaultShowHistogramNums - 1);
            this.drawHistogramIndex = Math.max(0, drawHistogramIndex);
        } else {
            // At or above the default, the count snaps back to the default.
            showHistogramNums = defaultShowHistogramNums;
        }
    }

    @Override
    public void zoomIn(int factor) {
        // Shrinks the count and advances the start. If the window then ends before the zoom
        // centre, the start moves again. If the start reaches the centre it is set to centre - 3;
        // e.g. centre 50 and start 52 give 47. The result is then clamped to 0.
        if (showHistogramNums > minHistogramNums) {
            showHistogramNums -= scaleShowNumber(factor);

            drawHistogramIndex += scaleDrawIndex(factor);

            if (drawHistogramIndex + showHistogramNums < zoomHistogramIndex) {
                drawHistogramIndex += scaleShowNumber(factor);
            }

            showHistogramNums = Math.max(showHistogramNums, minHistogramNums);
            drawHistogramIndex = drawHistogramIndex >= zoomHistogramIndex ? zoomHistogramIndex - 3 : drawHistogramIndex;
            drawHistogramIndex = Math.max(0, drawHistogramIndex);
        } else {
            showHistogramNums = minHistogramNums;
        }
    }

    @Override
    public void move(MotionEvent event) {
        if (isZooming) {
            return; // 缩放不触发移动
        }

        // The action is not masked here, so multi-pointer actions match none of these cases.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_DOWN:
                moveDownHistogramF.x = event.getX();
                moveDownHistogramF.y = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left, which advances the window to later beans.
                float offset = moveDownHistogramF.x - event.getX(); // 移动的偏移量
                // One bean per 10 px of offset, at least one; e.g. a 27 px offset moves 2 beans.
                int index = Math.max(1, (int) Math.abs(offset) / 10); // 根据移动的距离得到需要移动的数量

                // Offsets under 5 px are ignored, yet the stored position still updates below.
                if (Math.abs(offset) >= 5) {
                    move(offset, index);
                    calculateData();
                }

                moveDownHistogramF.x = event.getX();
                moveDownHistogramF.y = event.getY();
                break;
        }
    }

    @Override
    public void move(float offest, int factor) {
        doMoving(offest, factor);
    }

    private void doMoving(float offest, int factor) {
        if (offest > 0) {
            //向右移动
            drawHistogramIndex += factor;
        } else if (offest < 0) {
            // Moving back stops once the start is 0; the clamp below also catches overshoot from a
            // large factor.
            if (drawHistogramIndex > 0) {
                drawHistogramIndex -= factor;
            }
        }
        // The margin lets the window scroll past the last bean; e.g. 100 beans, 30 shown and a
        // margin of 5 give a maximum start of 75.
        int maxEndIndex = dataList.size() - showHistogramNums + getMarginRightScale();
        drawHistogramIndex = Math.min(drawHistogramIndex, maxEndIndex);
        drawHistogramIndex = Math.max(0, drawHistogramIndex);
    }

    /**
     * 设置颜色
     *
     * @param upColor   针对于成交量，红色
     * @param evenColor 针对与成交量，平盘的颜色
     * @param downColor 针对于成交量，绿色
     */
    public void setColor(int upColor, int evenColor, int downColor) {
        // These colors are used only in turnover mode, and only for beans without their own color.
        this.upColor = upColor;
        this.downColor = downColor;
        this.evenColor = evenColor;
    }

    @Override
    public void setShowPointNumber(int number) {
        this.showHistogramNums = number;
    }

    /**
     * 设置柱状图的虚线
     *
     * @param dash true:设置虚线, false:实线
     */
    public void setDashPathEffect(boolean dash) {
        if (dash) {
            // Dashes and gaps of 5 px each, starting with no phase offset.
            fillPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        } else {
            fillPaint.setPathEffect(null);
        }
    }

    /**
     * 设置数据
     *
     * @param list 数据集
     */
    public void setDataList(List<HistogramBean> list) {
        // A null list is ignored and the old data kept. The window and YMax/YMin are not touched;
        // calculateData recomputes the range.
        if (list != null) {
            dataList.clear();
            dataList.addAll(list);
        }
    }

    /**
     * 设置线宽
     * @param strokeWidth 线宽，-1表示根据柱宽自动计算
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    private void initPaint() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void calculateData() {
        int startIndex;
        int endIndex;

        // An installed calculator takes precedence. Its array is read as [max, min], and a null or
        // short array leaves the previous range in place.
        if (mZoomAndMoveCalculateInterface != null) {
            float[] maxMinArray = mZoomAndMoveCalculateInterface.onCalculateMaxMin(drawHistogramIndex, showHistogramNums);
            if(maxMinArray != null && maxMinArray.length >= 2) {
                YMax = maxMinArray[0];
                YMin = isTurnover ? 0 : maxMinArray[1];
                if(mOnCoordinateChangeListener != null) {
                    mOnCoordinateChangeListener.onCoordinateChanged(YMax, YMin);
                }
            }
        } else {
            startIndex = drawHistogramIndex; //取起始点的息
            int len = dataList.size();
            endIndex = startIndex + showHistogramNums;
            // An empty window leaves the range unchanged. The maximum comes from turnover only,
            // and the minimum from the lower of each bean's two values; e.g. beans (5, 2) and (8,
            // 3) give max 8 and min 2.
            if (len > startIndex) {
                float max = dataList.get(startIndex).turnover;
                float min = Math.min(dataList.get(startIndex).turnover, dataList.get(startIndex).downTurnover);

                for (int i = startIndex + 1; i < endIndex && i < len; i++) {
                    HistogramBean bean = dataList.get(i);
                    float minVal = Math.min(bean.turnover, bean.downTurnover);
                    min = Math.min(minVal, min);

                    float maxVal = bean.turnover;
                    max = Math.max(max, maxVal);
                }

                YMax = max;
                YMin = isTurnover ? 0 : min;
                if(mOnCoordinateChangeListener != null) {
                    mOnCoordinateChangeListener.onCoordinateChanged(YMax, YMin);
                }
            }
        }
    }

    private void notifyCoordinateChange(Canvas canvas) {
        notifyCoordinateChange(canvas, drawHistogramIndex, showHistogramNums);
    }

    /**
     * 获取数据源
     *
     * @return 返回数据源
     */
    public List<HistogramBean> getDataList() {
        return dataList;
    }

    /**
     * 获取左边点
     *
     * @param i   当前处理的第几个点
     * @param bean 当前处理的点
     * @return 返回画的位置
     */
    private PointF getLeftTopPoint(int i, HistogramBean bean) {
        PointF pointF = new PointF();
        try {
            // Side gap, recomputed for the current bar width.
            space = pointWidth / spaceMultiple;

            // The check compares the window slot i, not the absolute bean index, against the list
            // size.
            if (dataList.size() - 1 >= i) {
                float x = i * pointWidth + space + paddingStart;
                // Linear map with YMax at y 0 and YMin at full height; e.g. range 0 to 100, value
                // 25 and height 200 give y 150.
                float y = (1 - (bean.turnover - YMin) / (YMax - YMin)) * getRealCoordinateHeight();

                pointF.set(x, y); // 点的位置
            } else {
                pointF.set(0, 0);
            }
        } catch (Exception e) {
            pointF.set(0, 0);
            LogUtils.DEBUG.i("Histogram", "getLeftTopPoint() ", e);
        }
        return pointF;
    }

    /**
     * 获取右边点
     *
     * @param i   当前处理的第几个点
     * @param bean 当前处理的点
     * @return 返回画的位置
     */
    private PointF getRightBottomPoint(int i, HistogramBean bean) {
        PointF pointF = new PointF();
        try {
            // Recomputes the bar width itself rather than relying on draw having set it.
            pointWidth = getNewCoordinateWidth() / showHistogramNums; // 每个柱状图的宽
            space = pointWidth / spaceMultiple;
            // Right edge of slot i, inset by the gap; e.g. width 70 and gap 10 give x 10 to 60 for
            // slot 0, before paddingStart.
            float x = (i + 1) * pointWidth - space + paddingStart;
            // Turnover bars always reach down to value 0.
            float downTimeOver = this.isTurnover ? 0 : bean.downTurnover;
            float y = (1 - (downTimeOver - YMin) / (YMax - YMin)) * getRealCoordinateHeight();

            pointF.set(x, y); // 点的位置
        } catch (Exception e) {
            pointF.set(0, 0);
            LogUtils.DEBUG.i("Histogram", "getRightBottomPoint() ", e);
        }
        return pointF;
    }

    /**
     * 获取缩放中心点（即缩放开始的点）
     *
     * @param event 事件属性
     * @return 返回下标
     */
    private int getZoomCenterHistogramIndex(MotionEvent event) {
        float point0 = Math.min(event.getX(0), event.getX(1));
        float point1 = Math.max(event.getX(0), event.getX(1));

        // Converts each finger x into a slot number. For example, a width of 600 with 30 slots
        // puts fingers at 100 and 400 in slots 5 and 20. Their midpoint slot is 12, and
        // drawHistogramIndex is then added to it.
        int start = (int) (point0 * showHistogramNums / getNewCoordinateWidth());
        int end = (int) (point1 * showHistogramNums / getNewCoordinateWidth());

        int center = (end - start) / 2 + start;

        return drawHistogramIndex + center;
    }

    /**
     * 是否空心
     *
     * @return true:实心，false:空心
     */
    public boolean isFill() {
        return isFill;
    }

    /**
     * 设置空心和实心
     *
     * @param fill true:实心，false:空心
     */
    public void setFill(boolean fill) {
        isFill = fill;
    }

    /**
     * 双指之间的距离
     *
     * @param event 事件属性
     * @return 返回距离
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Euclidean distance between the first two pointers.
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 获取显示的柱状图的个数
     *
     * @return 返回柱状图的个数
     */
    public int getShowHistogramNums() {
        return showHistogramNums;
    }

    @Override
    public void setDrawPointIndex(int index) {
        // No clamping is done here; the next doMoving or zoom call brings the index back into
        // range.
        this.drawHistogramIndex = index;
    }

    @Override
    public void setMinPointNumbers(int number) {
        this.minHistogramNums = number;
    }

    @Override
    public void setCoordinateWidth(float width) {
        super.setCoordinateWidth(width);
    }

    @Override
    public void setCoordinateHeight(float height) {
        super.setCoordinateHeight(height);
    }

    /**
     * 设置实心状态下空心是否为红
     *
     * @param redStroke ture：为红色，false:不是红色
     */
    public void setRedStroke(boolean redStroke) {
        this.isRedStroke = redStroke;
    }

    /**
     * 是否为成交量图片
     *
     * @param isTurnover true:成交量图片,false:非成交量图片
     */
    public void setTurnover(boolean isTurnover) {
        this.isTurnover = isTurnover;
    }

    /**
     * 设置空隙距离的的倍数，即将每个点的宽度的几分之一作为空隙的大小
     *
     * @param multiple 小于等于0时使用默认值7
     */
    public void setSpaceMultiple(int multiple) {
        // Values of zero or less fall back to 7, which keeps the gap division well defined.
        spaceMultiple = multiple <= 0 ? 7 : multiple;
    }

    /**
     * 是否忽略0点
     *
     * @param skip true, 忽略0点，false:不忽略
     */
    public void setSkipZeroPoint(boolean skip) {
        this.skipZeroPoint = skip;
    }

    /**
     * 历史数据的bean
     */
    public static class HistogramBean {
        /**
         * Reference values for isUp; draw only tests the sign, so any positive or negative value
         * behaves the same.
         */
        public static final double RED = 1.0D;
        public static final double GREEN = -1.0D;
        public static final double EVEN = 0;

        private final double isUp; // 涨跌标识，>=0 视为上涨
        private final float turnover; // 成交量（或者是开盘）
        private final float downTurnover; // 柱子底部的值（非成交量图时使用）
        private int color; //设置的私有的颜色
        /**
         * The two-argument constructor leaves this false, so turnover mode colors such beans by
         * the sign of isUp.
         */
        private boolean isColorSetup = false;

        public HistogramBean(double isUp, float turnover) {
            this.isUp = isUp;
            this.turnover = turnover;
            // Beans built here start their bar at value 0.
            this.downTurnover  = 0;
        }

        public HistogramBean(double isUp, int color, float turnover, float downTurnover) {
            this.isUp = isUp;
            this.turnover = turnover;
            this.downTurnover = downTurnover;

            setColor(color);
        }

        public void setColor(int color) {
            this.color = color;
            // Marks the color as explicit, so turnover mode uses it instead of the up, down and
            // flat colors.
            isColorSetup = true;
        }

        public int getColor() {
            return color;
        }

        public float getTurnover() {
            return turnover;
        }

        public boolean isColorSetup() {
            return isColorSetup;
        }
    }
}
