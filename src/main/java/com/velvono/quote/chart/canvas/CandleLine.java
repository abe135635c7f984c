/*
 * Draws a scrolling, zoomable window of candlestick bars from a data list onto a canvas. Two
 * fields define the window: drawCandleIndex is the first visible item and showCandleNums is how
 * many are visible. The move and zoom handlers change them under the object lock, then
 * calculateData refreshes YMax/YMin for that window. draw then renders bodies and wicks, labels
 * the window's highest and lowest prices, and reports the window through notifyCoordinateChange.
 * Prices map to pixels through YMin/YMax, so the drawing follows whatever range the last
 * calculateData or constructor set.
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

import com.velvono.quote.chart.Charts;
import com.velvono.quote.entity2.NewCandleLineBean;
import com.velvono.util.DelayInterval;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class CandleLine extends BaseViewContainer {

    /**
     * Text size for the high/low price labels, converted from 10sp to pixels once at construction.
     */
    private final int defSpValue;
    /** 数据列表 */
    protected List<? extends CandleLineBean> dataList = new ArrayList<>();
    /** 画笔 */
    private Paint candlePaint = null;
    private Paint textPaint;
    /** 显示的K线根数 */
    private int showCandleNums = 0;
    /** 最小显示数量 */
    private int minCandleNums = 1;
    /** 默认显示的K线根数 */
    private int defaultShowCandleNums = 0;
    /** 绘制K线的下标 */
    private int drawCandleIndex = 0;
    /** 缩放时的中心K线下标 */
    private int zoomCandleIndex = 0;

    /** 涨、跌、平的颜色 */
    private int upColor = Color.parseColor("#ff322e");
    private int downColor = Color.parseColor("#2eff2e");
    private int evenColor = Color.parseColor("#656565");
    /**
     * Finger spacing at the last pinch step; a new zoom step is taken only after the spacing has
     * changed by 10px from this value.
     */
    private float distance = 0;
    /**
     * Set when a second finger goes down and cleared on ACTION_UP; while set, move(MotionEvent)
     * ignores events so panning and pinching never run together.
     */
    private boolean isZooming = false;
    /**
     * Recomputed by every drawCandle call, so getPxWidth and the label positions use the width
     * from the latest frame.
     */
    private float candleWidth = 0;
    /**
     * Both flags are reset at the start of each draw so that each extreme is labelled at most once
     * per frame, even when several candles share that price.
     */
    private boolean alreadyShowMax = false;
    private boolean alreadyShowMin = false;
    /**
     * When true and fill is off, candles with open <= close are drawn as hollow outlines.
     */
    private boolean isRedStroke = true;
    private boolean isCandleLineFill = false;
    /**
     * Gates the scrollEnd callback through beyond(); built with a 1500 interval.
     */
    private final DelayInterval mInterval = new DelayInterval(1500);
    private OnCandleLineScrollListener scrollListener;
    /**
     * Becomes true once scrollEnd fires, which blocks further callbacks until setScrollEnd(false)
     * re-arms it.
     */
    private boolean isScrollEnd;
    private int maxMinColor = Color.parseColor("#666666");
    /**
     * Last touch point used for panning; an x of 0 is read as "no down point recorded yet".
     */
    private final PointF moveDownPointF = new PointF();

    public CandleLine(Context context) {
        defSpValue = UIUtils.sp2px(context, 10f);
        initPaint();
    }

    /**
     * 初始化坐标轴
     */
    public CandleLine(Context context, float YMin, float Ymax) {
        this.YMin = YMin;
        this.YMax = Ymax;
        defSpValue = UIUtils.sp2px(context, 10f);
        setCalculateDataExtremum(true);
        initPaint();
    }

    /**
     * The sign of distance picks the direction: positive advances the window toward later items,
     * negative goes back toward index 0, and zero does nothing. The forward limit allows
     * getMarginRightScale() empty slots on the right. Example: 100 items, 40 shown, margin 5,
     * start 58, nums 3 gives min(61, 65) = 61.
     */
    private void doMoving(float distance, int nums) {
        int dataSize = dataList != null ? dataList.size() : 0;
        if (distance > 0) {
            // 往右边
            int marginRight = dataSize - showCandleNums + getMarginRightScale();
            drawCandleIndex = Math.max(Math.min(drawCandleIndex + nums, marginRight), 0);
        } else if (distance < 0) {
            // 往左边
            drawCandleIndex = Math.max(drawCandleIndex - nums, 0);
        }
    }

    /**
     * 绘制单根K 线数据
     */
    private void drawCandle(CandleLineBean newCandleLineBean, int index, Canvas canvas) {
        // A bar whose four prices are all zero is treated as an empty placeholder and is skipped.
        if (newCandleLineBean.getClosePrice() == 0 && newCandleLineBean.getOpenPrice() == 0 && newCandleLineBean.getHeightPrice() == 0 && newCandleLineBean.getLowPrice() == 0) {
            return;
        }
        float maxPrice = Math.max(newCandleLineBean.getClosePrice(), newCandleLineBean.getOpenPrice());
        float minPrice = Math.min(newCandleLineBean.getClosePrice(), newCandleLineBean.getOpenPrice());
        float pxHigh = calculateY(newCandleLineBean.getHeightPrice());
        float pxLow = calculateY(newCandleLineBean.getLowPrice());
        float pxUpper = calculateY(maxPrice); // 最高值
        float pxBottom = calculateY(minPrice); // 最低值
        // Slot width per candle, e.g. 800px over 40 candles gives 20px.
        this.candleWidth = getNewCoordinateWidth() / showCandleNums;
        // Open below close uses upColor and open above close uses downColor. An equal open and
        // close is decided by close against yesterday's price, and a tie there also falls back to
        // upColor.
        if (newCandleLineBean.getOpenPrice() < newCandleLineBean.getClosePrice()) {
            candlePaint.setColor(upColor);
        } else if (newCandleLineBean.getOpenPrice() > newCandleLineBean.getClosePrice()) {
            candlePaint.setColor(downColor);
        } else { // 平盘通过跟前一天收盘价比较
            if (newCandleLineBean.getClosePrice() > newCandleLineBean.getYesterdayPrice()) {
                candlePaint.setColor(upColor);
            } else if (newCandleLineBean.getClosePrice() < newCandleLineBean.getYesterdayPrice()) {
                candlePaint.setColor(downColor);
            } else {
                candlePaint.setColor(upColor);
            }
        }

        float strokeWidthScale = getStrokeWidthScale(candleWidth);
        candlePaint.setStrokeWidth(strokeWidthScale);

        // With a 20px slot the gap is about 2.86px on each side, so the body spans roughly x+2.86
        // to x+17.14.
        float space = getSpaceWhileDrawing();
        float startX = (index * candleWidth + space + paddingStart);
        float stopX = (index * candleWidth + candleWidth - space + paddingStart);
        // 绘制图形
        if (pxUpper == pxBottom || Math.abs(pxUpper - pxBottom) <= 1) { //上下两边的值相等，绘制一条水平线
            canvas.drawLine(startX, pxUpper, stopX, pxUpper, candlePaint);
        } else {
            Rect rect = new Rect();
            // Adding 0.5 before the int cast rounds the edges to the nearest pixel instead of
            // truncating them.
            rect.set((int) startX, (int) (pxUpper + 0.5f), (int) stopX, (int) (pxBottom + 0.5f));
            if (isCandleLineFill) { //实线填充
                candlePaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(rect, candlePaint);
            } else {
                if (newCandleLineBean.getOpenPrice() <= newCandleLineBean.getClosePrice() && isRedStroke) { //空心图
                    // The style is saved and restored so that a hollow candle does not change the
                    // style set through setFill for the candles after it.
                    Paint.Style style = candlePaint.getStyle();
                    candlePaint.setStyle(Paint.Style.STROKE);
                    canvas.drawRect(rect, candlePaint);
                    candlePaint.setStyle(style);
                } else {
                    canvas.drawRect(rect, candlePaint);
                }
            }
        }
        // 画最大最小值连线
        float x = calculateX(index); // 中间线的x值
        // The wicks run from high to body top and from body bottom to low at the slot centre;
        // subclasses can turn them off through needDrawMaxMinLine.
        if (needDrawMaxMinLine()) {
            canvas.drawLine(x, pxHigh, x, pxUpper, candlePaint);
            canvas.drawLine(x, pxBottom, x, pxLow, candlePaint);
        }
    }

    /**
     * The bar's prices and the window extremes are compared as strings formatted to getDec()
     * decimals, so values that round alike count as a match. Candles in the right half (for 40
     * shown, index 21 and up) get their label on the left, keeping the text inside the chart.
     */
    private void drawHighLowPrice(CandleLineBean newCandleLineBean, int index, Canvas canvas) {
        float x = index * candleWidth + candleWidth / 2 + paddingStart - candlePaint.getStrokeWidth() / 4;
        float highY = getRealCoordinateHeight() * (1 - (newCandleLineBean.getHeightPrice() - YMin) / (YMax - YMin));
        float lowY = getRealCoordinateHeight() * (1 - (newCandleLineBean.getLowPrice() - YMin) / (YMax - YMin));
        boolean isRight = index > showCandleNums / 2;
        String maxPrice = NumberUtils.format(newCandleLineBean.getHeightPrice(), getDec(), true);
        String minPrice = NumberUtils.format(newCandleLineBean.getLowPrice(), getDec(), true);
        String maxValue = NumberUtils.format(getMaxDataValue(), getDec(), true);
        String minValue = NumberUtils.format(getMinDataValue(), getDec(), true);
        if (maxPrice.equals(maxValue) && !alreadyShowMax) {
            drawHighLowPrice(canvas, maxPrice, isRight, x, highY);
            alreadyShowMax = true;
        }
        if (minPrice.equals(minValue) && !alreadyShowMin) {
            drawHighLowPrice(canvas, minPrice, isRight, x, lowY);
            alreadyShowMin = true;
        }
    }

    /**
     * Each finger's x is turned into a slot number, and the middle slot is offset by
     * drawCandleIndex to give a data index. Example: 800px width, 40 shown, fingers at 200 and 600
     * give slots 10 and 30, so the result is drawCandleIndex + 20.
     */
    private int getZoomCenterCandleIndex(MotionEvent event) {
        float x2LeftForZoom = Math.min(event.getX(0), event.getX(1));
        float x2RightForZoom = Math.max(event.getX(0), event.getX(1));
        float px = getNewCoordinateWidth();
        int startIndex = (int) (x2LeftForZoom * showCandleNums / px); // 最左边的索引
        int stopIndex = (int) (x2RightForZoom * showCandleNums / px); // 最右边的索引
        int index = startIndex + (stopIndex - startIndex) / 2; // 中间索引
        return drawCandleIndex + index;
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        candlePaint = new Paint();
        candlePaint.setAntiAlias(true);
        candlePaint.setStrokeWidth(1.5f);
        candlePaint.setColor(Color.BLACK);
        // candlePaint starts in STROKE style; setFill and isCandleLineFill are what produce solid
        // bodies.
        candlePaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(1.5f);
        textPaint.setColor(maxMinColor);
        textPaint.setTextSize(defSpValue);
    }

    /**
     * The 1.5px floor keeps neighbouring bodies apart when candles become narrow.
     */
    protected float getSpaceWhileDrawing() {
        return Math.max(candleWidth / 7, 1.5f);
    }

    @Override
    public void move(MotionEvent event) {
        if (isZooming) {
            // 缩放中，还未释放
            return;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.moveDownPointF.x = event.getX();
                this.moveDownPointF.y = event.getY();
                break;
            // The reference point is reset on every event, so each move is measured from the
            // previous event and not from the down point. Example: moveX 37 pans 3 candles
            // forward, while moves under 5px are dropped.
            case MotionEvent.ACTION_MOVE:
                // 第一次移动的时候不移动
                if (moveDownPointF.x == 0) {
                    moveDownPointF.x = event.getX();
                }

                float moveX = moveDownPointF.x - event.getX();
                int nums = Math.max((int) Math.abs(moveX) / 10, 1);
                if (Math.abs(moveX) >= 5) {
                    move(moveX, nums);
                    calculateData();
                }
                this.moveDownPointF.x = event.getX();
                this.moveDownPointF.y = event.getY();
                break;
        }
    }

    /**
     * 根据用户选择的颜色改变K均线的颜色
     */
    public void setColor(int upColor, int evenColor, int downColor) {
        this.upColor = upColor;
        this.downColor = downColor;
        this.evenColor = evenColor;
    }

    /**
     * 设置虚线
     */
    public void setDashPathEffect(boolean isDash) {
        if (isDash) {
            // Dash pattern of 5px on and 5px off, with no phase offset.
            candlePaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        } else {
            candlePaint.setPathEffect(null);
        }
    }

    public synchronized void setDataList(List<? extends CandleLineBean> dataList) {
        // A null or empty list is ignored, and the previous data stays in place.
        if (dataList == null || dataList.size() <= 0) {
            return;
        }
        this.dataList = dataList;
    }

    @Override
    public void setDefaultShowPointNumbers(int showCandleNums) {
        // Sets both the current count and the default; the default is the ceiling that zoomOut
        // will not exceed.
        this.defaultShowCandleNums = showCandleNums;
        this.showCandleNums = showCandleNums;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Any exception while drawing is logged rather than propagated, so a bad frame only skips
        // the rest of the drawing.
        try {
            if (!isShow) {
                return;
            }
            alreadyShowMax = false;
            alreadyShowMin = false;
            checkParameter();
            // Holding the lock keeps setDataList, move and zoom from changing the list or the
            // window in the middle of a frame.
            synchronized (this) {
                int dataSize = dataList.size();
                for (int i = 0; i < showCandleNums && i < dataSize; i++) {
                    // i is the slot on screen and index is the position in dataList.
                    int index = drawCandleIndex + i;
                    if (index >= dataSize) {
                        // 超出最大的数据下标，不做显示
                        break;
                    }
                    drawCandle(dataList.get(index), i, canvas);
                }
                // Labels go in a second pass so that they are painted over every body and wick.
                for (int i = 0; i < showCandleNums && i < dataSize; i++) {
                    int index = drawCandleIndex + i;
                    if (index >= dataSize) {
                        break;
                    }
                    drawHighLowPrice(dataList.get(index), i, canvas);
                }
                notifyCoordinateChange(canvas, drawCandleIndex, showCandleNums);
            }
        } catch (Exception e) {
            LogUtils.ERROR.e(getClass().getSimpleName(), "K线绘制异常>>" + e.toString(), e);
        }
    }

    /**
     * 添加最大最小值文字显示
     */
    private void drawHighLowPrice(Canvas canvas, String content, boolean isRight, float centerX, float y) {
        float textWidth = textPaint.measureText(content);
        Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
        textPaint.getFontMetrics(fontMetrics);

        // The colour is applied on every call, so a setMaxMinColor made after construction still
        // takes effect.
        textPaint.setColor(maxMinColor);
        float ascent = Math.abs(fontMetrics.ascent);
        if (isRight) {
            float startX = centerX - 30;
            float queX = startX - textWidth;
            canvas.drawLine(startX, y, centerX, y, textPaint);
            // A 30px leader runs from the candle centre, and the text sits at its outer end.
            // Shifting the baseline by half the ascent roughly centres the text on the price line.
            canvas.drawText(content, queX, y + ascent / 2, textPaint);
        } else {
            float startX = centerX + 30;
            canvas.drawLine(startX, y, centerX, y, textPaint);
            canvas.drawText(content, startX, y + ascent / 2, textPaint);
        }
    }


    /**
     * 设置最小的显示点数
     */
    @Override
    public void setMinPointNumbers(int minCandleNums) {
        this.minCandleNums = minCandleNums;
    }

    @Override
    public void setDrawPointIndex(int drawCandleIndex) {
        synchronized (this) {
            this.drawCandleIndex = drawCandleIndex;
        }
    }

    @Override
    public float getPxWidth() {
        return candleWidth;
    }

    @Override
    public int getDefaultShowPointNumbers() {
        return defaultShowCandleNums;
    }

    @Override
    public int getDrawPointIndex() {
        synchronized (this) {
            return drawCandleIndex;
        }
    }

    public int getDrawCandleIndex() {
        synchronized (this) {
            return drawCandleIndex;
        }
    }

    /**
     * 是否画实线图
     */
    public void setFill(boolean boo) {
        if (boo) {
            candlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        } else {
            candlePaint.setStyle(Paint.Style.STROKE);
        }
    }

    public int getZoomCandleIndex() {
        return zoomCandleIndex;
    }

    @Override
    public void zoom(MotionEvent event) {
        // The action is masked so that ACTION_POINTER_DOWN is recognised. Example: spacing growing
        // from 300 to 335 gives move 35, nums 3 and zoomIn(3), while shrinking zooms out. The
        // stored spacing is reset only when a step is taken.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                isZooming = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                isZooming = true;
                zoomCandleIndex = getZoomCenterCandleIndex(event);
                distance = spacing(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float newDist = spacing(event);
                    float move = newDist - distance;
                    if (Math.abs(move) >= 10) {
                        int nums = Math.max((int) Math.abs(move) / 10, 1);
                        distance = spacing(event);
                        if (move < 0) {
                            zoomOut(nums);
                        } else {
                            zoomIn(nums);
                        }
                        calculateData();
                    }
                }
                break;
        }
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public void zoomIn(int nums) {
        synchronized (this) {
            // The count shrinks and the start shifts right. If the window then ends before
            // zoomCandleIndex, it shifts once more so the pinch centre stays in view.
            if (showCandleNums > minCandleNums) {
                showCandleNums -= scaleShowNumber(nums);
                drawCandleIndex += scaleDrawIndex(nums);
                if (drawCandleIndex + showCandleNums < zoomCandleIndex) {
                    // 往右边滑一个K线
                    drawCandleIndex += scaleShowNumber(nums);
                }
                showCandleNums = Math.max(showCandleNums, minCandleNums);
                // A start at or past the pinch centre is pulled back to three before it, and the
                // next line floors it at 0.
                drawCandleIndex = drawCandleIndex >= zoomCandleIndex ? zoomCandleIndex - 3 : drawCandleIndex;
                drawCandleIndex = Math.max(drawCandleIndex, 0);
            } else {
                showCandleNums = minCandleNums;
            }
        }
    }

    @Override
    public void zoomOut(int nums) {
        synchronized (this) {
            // The count grows up to the default while the start moves back. Example: 100 items
            // with a default of 60 cap the start at 39, and it is floored at 0.
            if (showCandleNums < defaultShowCandleNums) {
                showCandleNums += scaleShowNumber(nums);
                drawCandleIndex -= scaleDrawIndex(nums);
                showCandleNums = Math.min(showCandleNums, defaultShowCandleNums);
                drawCandleIndex = Math.min(drawCandleIndex, dataList.size() - defaultShowCandleNums - 1);
                drawCandleIndex = Math.max(drawCandleIndex, 0);
            } else {
                showCandleNums = defaultShowCandleNums;
            }
        }
    }

    public int getShowCandleNums() {
        return showCandleNums;
    }

    /**
     * 根据当前显示区间计算Y轴最大最小值
     */
    @Override
    public void calculateData() {
        // An external calculator takes priority and must return {max, min}; a null or shorter
        // array keeps the previous range. Otherwise the first and last left-axis labels computed
        // for the window become YMax and YMin.
        if (mZoomAndMoveCalculateInterface != null) {
            float[] num = mZoomAndMoveCalculateInterface.onCalculateMaxMin(drawCandleIndex, showCandleNums);
            if (num != null && num.length >= 2) {
                YMax = num[0];
                YMin = num[1];
            }
        } else {
            // 当前坐标系的数据计算逻辑
            int size = dataList.size();
            // A start at or beyond the data size leaves the Y range unchanged.
            if (size <= drawCandleIndex) {
                return;
            }
            List<String> yLeftValues = Charts.INSTANCE.getYLeftValues(dataList, drawCandleIndex, showCandleNums,
                    getCoordinates().getLatitudeNums(), getDec());
            if (yLeftValues != null && yLeftValues.size() > 0) {
                YMax = NumberUtils.toFloat(yLeftValues.get(0));
                YMin = NumberUtils.toFloat(yLeftValues.get(yLeftValues.size() - 1));
            }
        }
    }

    /**
     * 移动K线
     *
     * @param nums: 移动数量
     */
    @Override
    public void move(float distance, int nums) {
        synchronized (this) {
            // 移动到头和设置滑动尽头数量方式
            if (!isScrollEnd && scrollListener != null) {
                // scrollEnd fires only when all of these hold: panning toward older data, a start
                // within 10 of the first item, at least a default window's worth of data, and
                // mInterval allowing it.
                if (distance < 0 && drawCandleIndex <= 10 && dataList.size() >= defaultShowCandleNums) {
                    if (mInterval.beyond()) {
                        scrollListener.scrollEnd();
                        isScrollEnd = true;
                    }
                }
            }
            doMoving(distance, nums);
        }
    }

    public void setOnCandleLineScrollListener(OnCandleLineScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * 计算每个K线X的坐标
     *
     * @param index 当前index
     * @return 坐标值
     */
    private float calculateX(int index) {
        // Slot centre minus a quarter of the stroke width, the same x formula the price labels
        // use.
        return index * candleWidth + candleWidth / 2 + paddingStart - candlePaint.getStrokeWidth() / 4;
    }

    /**
     * 计算每个数据的Y坐标
     *
     * @param value 数据值
     * @return 坐标值
     */
    private float calculateY(float value) {
        // Higher prices sit nearer the top. Example: YMin 10, YMax 20 and height 400 put 15 at y
        // 200 and 20 at y 0.
        return getRealCoordinateHeight() * (1 - (value - YMin) / (YMax - YMin));
    }

    /**
     * 设置上涨的颜色
     */
    public void setUpColor(int upColor) {
        this.upColor = upColor;
    }

    /**
     * 设置平盘的颜色
     */
    public void setEvenColor(int evenColor) {
        this.evenColor = evenColor;
    }

    /**
     * 设置下跌的颜色
     */
    public void setDownColor(int downColor) {
        this.downColor = downColor;
    }

    public void setRedStroke(boolean redStroke) {
        isRedStroke = redStroke;
    }

    public void setCandleLineFill(boolean isCandleLineFill) {
        this.isCandleLineFill = isCandleLineFill;
    }

    /**
     * Passing false re-arms the scrollEnd callback once it has fired.
     */
    public void setScrollEnd(boolean isScrollEnd) {
        this.isScrollEnd = isScrollEnd;
    }

    public void setMaxMinColor(int maxMinColor) {
        this.maxMinColor = maxMinColor;
    }

    public int getDataSize() {
        return dataList.size();
    }

    /**
     * Returns the stored list itself, the same object that draw iterates.
     */
    public synchronized List<? extends CandleLineBean> getDataList() {
        return dataList;
    }

    /**
     * Hook for subclasses; returning false hides the high/low wicks.
     */
    protected boolean needDrawMaxMinLine() {
        return true;
    }


    public static class CandleLineBean extends NewCandleLineBean {
    }

    /**
     * Called from move when panning reaches near the start of the data.
     */
    public interface OnCandleLineScrollListener {
        void scrollEnd();
    }
}
