/*
 * Draws a MACD histogram as one vertical line per value, inside a window of showHistogramNums bars
 * that starts at data index drawHistogramIndex. Positive values rise from the vertical midline and
 * negative values fall below it. One-finger drags go through move() and pinches through zoom();
 * both shift or resize that window and then call calculateData(), which sets YMax for the visible
 * bars and notifies the coordinate listener. draw() reads the same window, sets pointWidth, and
 * colours each line by its sign. A pinch sets isZooming, which blocks panning until zoom()
 * receives ACTION_UP.
 */
package com.velvono.quote.chart.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 直方图 macd专用
 */
public class MacdHistogram extends BaseViewContainer {

  /**
   * Created in initPaint; setFill switches its style, and draw() sets its colour for each bar and
   * its stroke width, which becomes the bar thickness.
   */
  private Paint fillPaint = null;
  private boolean isFill = true;

  private List<MacdBean> dataList = new CopyOnWriteArrayList<>();

  /**
   * First data index shown in the leftmost slot; doMoving, zoomIn and zoomOut each clamp it to 0
   * or above.
   */
  private int drawHistogramIndex = 0;//正在绘制的数据下标
  /**
   * Bars in the window; draw() divides the coordinate width by it to get pointWidth.
   */
  private int showHistogramNums = 2;//正在绘制的数据的个数
  /**
   * Lower bound that zoomIn keeps showHistogramNums at or above.
   */
  private int minHistogramNums = 1;
  /**
   * Upper bound that zoomOut keeps showHistogramNums at or below; setDefaultShowPointNumbers sets
   * it together with showHistogramNums.
   */
  private int defaultShowHistogramNums = 2;//默认显示柱的数量

  private int upColor = Color.parseColor("#ff322e"); //涨的颜色
  private int downColor = Color.parseColor("#2eff2e"); //跌的颜色
  private int evenColor = Color.parseColor("#656565");////无涨跌

  private float space = 0;//柱间距
  /**
   * Finger spacing at the last applied zoom step; zoom() resets it after each step, so the next
   * step is measured from there.
   */
  private float distance = 0;//两个手指的距离
  /**
   * Data index under the pinch centre, recorded at ACTION_POINTER_DOWN; zoomIn keeps the window
   * start before it.
   */
  private int zoomHistogramIndex = 0;//开始缩放的数据下标

  private boolean isZooming = false;//是否正在缩放

  /**
   * Horizontal pixels per bar slot, recomputed in draw() and getRightBottomPoint and returned by
   * getPxWidth.
   */
  private float pointWidth = 0;//一个点的宽度

  private int defStrokeWidth = 1; //画笔宽度

  /**
   * Last touch position; it is overwritten after every ACTION_MOVE, so each drag step measures
   * only the movement since the previous event.
   */
  private PointF moveDownHistogramF = new PointF();


  public MacdHistogram(Context context) {
    // The 1dp width is converted to pixels before initPaint reads defStrokeWidth, so this order
    // matters.
    defStrokeWidth = UIUtils.dp2px(context, 1);
    initPaint();
  }

  /**
   * 缩放按中
   * 计算绘制起始为主
   */
  private void calculateDrawHistogramIndex(MotionEvent event, int condition) {

    // The current pinch centre is compared with the one recorded at pointer-down, and the window
    // start moves by one bar toward it.
    int histogramIndex = getZoomCenterHistogramIndex(event);
    //结果小于0代表是左边的点向右边移动
    if (condition == 1) {
      int result = histogramIndex - zoomHistogramIndex;
      if (result < 0) {
        drawHistogramIndex++;
      }
    }
    //结果大于0代表是右边的点向左边移动
    else if (condition == -1) {
      int result = histogramIndex - zoomHistogramIndex;
      if (result > 0) {
        drawHistogramIndex--;
      }
    }

    //最大值对比后，就算小于0了也没关系，因为会在后面对比一次
    drawHistogramIndex = drawHistogramIndex >= dataList.size() ? dataList.size() - 1 : drawHistogramIndex;
    // With an empty list the previous line gives -1, and this line raises it back to 0.
    drawHistogramIndex = drawHistogramIndex < 0 ? 0 : drawHistogramIndex;
  }

  /**
   * x is the previous touch x minus the current touch x, so a leftward drag gives x > 0 and
   * advances the start. A negative x moves back only when the start is above 0. The upper bound
   * lets the window run past the last bar by getMarginRightScale(): for example, 100 values, 40
   * shown and a margin of 5 give a maximum start of 65. The final max(…, 0) covers data shorter
   * than the window.
   */
  private void doMoving(float x, int moveMultiple) {
    if (x > 0) {
      drawHistogramIndex = drawHistogramIndex + moveMultiple;
    } else if (x < 0) {
      if (drawHistogramIndex > 0) {
        drawHistogramIndex = drawHistogramIndex - moveMultiple;
      }
    }
    //这里如果是dataList.size()-1的话，下边的数据就不会显示
    int maxIndex = dataList.size() - showHistogramNums + getMarginRightScale();
    drawHistogramIndex = Math.min(drawHistogramIndex, maxIndex);
    drawHistogramIndex = Math.max(drawHistogramIndex, 0);
  }

  /**
   * Returns the upper end of the bar in slot currentIndex. x is the slot centre, currentIndex *
   * pointWidth + paddingStart + pointWidth / 2. It reads pointWidth without recomputing it, so
   * draw() must set it first. For a positive macd, y = (1 - macd / YMax) * h / 2: macd == YMax
   * gives 0 (the top) and macd == YMax / 2 gives h / 4. Zero or negative values stay at the
   * midline h / 2.
   */
  private PointF getLeftTopPoint(int currentIndex, MacdBean DataBean) {
    PointF lineTopPointF = new PointF();
    space = pointWidth / 7;
    if (dataList.size() - 1 >= currentIndex) {
      float x = currentIndex * pointWidth + paddingStart + pointWidth / 2;

      float y = (coordinateHeight / 2);
      if (DataBean.getMacd() > 0) {
        y = (1 - DataBean.getMacd() / YMax) * coordinateHeight / 2;
      }

      lineTopPointF.set(x, y);
    } else {
      lineTopPointF.set(0, 0);
    }
    return lineTopPointF;
  }

  /**
   * Returns the lower end of the bar and recomputes pointWidth from the current width. A negative
   * macd extends below the midline by the same formula: macd == -YMax gives y = h. A zero or
   * positive macd returns the midline, so the two points always span from the midline outward.
   */
  private PointF getRightBottomPoint(int currentIndex, MacdBean DataBean) {
    PointF lineBottomPointF = new PointF();

    pointWidth = getNewCoordinateWidth() / (float) showHistogramNums;
    space = pointWidth / 7;
    float x = currentIndex * pointWidth + paddingStart + pointWidth / 2;
    final float defY = (coordinateHeight / 2);
    float y = defY;
    if (DataBean.getMacd() < 0) {
      y = (1 - DataBean.getMacd() / YMax) * coordinateHeight / 2;
    } else if (DataBean.getMacd() == 0) {
      y = defY;
    }

    lineBottomPointF.set(x, y);

    return lineBottomPointF;
  }

  /**
   * Converts both finger x positions to slot numbers, takes the middle slot and adds the window
   * start. For example, a width of 400 with 40 bars and fingers at 100 and 300 give slots 10 and
   * 30, middle 10, so the result is drawHistogramIndex + 20. The event needs at least two
   * pointers.
   */
  private int getZoomCenterHistogramIndex(MotionEvent event) {
    float x1 = Math.min(event.getX(0), event.getX(1));
    float x2 = Math.max(event.getX(0), event.getX(1));

    int min = (int) (x1 * showHistogramNums / getNewCoordinateWidth());
    int max = (int) (x2 * showHistogramNums / getNewCoordinateWidth());

    int middle = (max - min) / 2;

    int histogramIndex = middle + min;
    histogramIndex += drawHistogramIndex;
    return histogramIndex;
  }

  private void initPaint() {
    fillPaint = new Paint();
    fillPaint.setAntiAlias(true);// 设置画笔的锯齿效果
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setStrokeWidth(defStrokeWidth);
  }

  /**
   * Euclidean distance between the first two pointers.
   */
  private float spacing(MotionEvent event) {
    float x = event.getX(0) - event.getX(1);
    float y = event.getY(0) - event.getY(1);
    return (float) Math.sqrt(x * x + y * y);
  }

  /**
   * The range is recomputed only when isCalculateDataExtremum is set. The supplied interface takes
   * priority, and its first array element becomes YMax; if it returns null or an empty array, the
   * previous YMax stays. YMin is always 0 here. The listener is notified even when nothing was
   * recomputed.
   */
  @Override public void calculateData() {
    if (isCalculateDataExtremum) {
      if (mZoomAndMoveCalculateInterface != null) {
        float[] floats = mZoomAndMoveCalculateInterface.onCalculateMaxMin(drawHistogramIndex, showHistogramNums);
        if (null != floats && floats.length >= 1) {
          YMax = floats[0];
        }
        YMin = 0;
      } else {
        int len = dataList.size();
        if (len > drawHistogramIndex) {
          float min = dataList.get(drawHistogramIndex).getMacd();
          // Using absolute values lets the largest positive or negative bar in the window set a
          // single scale for both halves.
          float max = Math.abs(dataList.get(drawHistogramIndex).getMacd());
          for (int i = drawHistogramIndex + 1; i < drawHistogramIndex + showHistogramNums && i < dataList.size(); i++) {
            float macd = dataList.get(i).getMacd();
            if (macd < min && macd > 0) {
              min = macd; //取最小 0 当最小值，因为在0之下的一个，所以这里要大于0
            }
            // The negated comparison also replaces max when the two values are equal.
            if (!(max > Math.abs(macd))) {
              max = Math.abs(macd);//取最大
            }
          }
          YMax = max;
          YMin = 0;
        }
      }
    }
    if (mOnCoordinateChangeListener != null) {
      mOnCoordinateChangeListener.onCoordinateChanged(YMax, YMin);
    }
  }

  /**
   * Any exception during drawing is logged and swallowed, so a bad value skips the rest of the
   * frame instead of crashing the view.
   */
  @Override public void draw(Canvas canvas) {
    super.draw(canvas);
    try {
      if (isShow) {
        checkParameter();

        // pointWidth must be set here because getLeftTopPoint does not compute it.
        pointWidth = getNewCoordinateWidth() / (float) showHistogramNums;
        fillPaint.setStrokeWidth(getStrokeWidthScale(pointWidth));//控制线的粗细宽度
        int len = dataList.size();
        // i is the slot on screen and index is the data position; the inner check stops at the end
        // of the data when the window extends past it.
        for (int i = 0; i < showHistogramNums && i < len; i++) {
          int index = i + drawHistogramIndex;

          if (index < len) {
            MacdBean histogramBean = dataList.get(index);
            PointF lineTopPointF = getLeftTopPoint(i, histogramBean);

            PointF lineBottomPointF = getRightBottomPoint(i, histogramBean);

            if (histogramBean.getMacd() > 0) {
              fillPaint.setColor(upColor);
            } else if (histogramBean.getMacd() < 0) {
              fillPaint.setColor(downColor);
            } else {
              fillPaint.setColor(evenColor);
            }
            // Both points share the same x, so the bar is a vertical line whose thickness comes
            // from the stroke width set above.
            canvas.drawLine(lineTopPointF.x, lineTopPointF.y, lineBottomPointF.x, lineBottomPointF.y, fillPaint);
          }
        }
        notifyCoordinateChange(canvas);
      }
    } catch (Exception e) {
      LogUtils.DEBUG.d("MACD", "macd异常", e);
    }
  }

  /**
   * Ignored while a pinch is active. Each 10px of horizontal drag moves one bar, with a minimum of
   * one: a 37px drag moves 3 bars. Moves under 5px are ignored, and because the reference point is
   * reset anyway, these small moves never add up.
   */
  @Override public void move(MotionEvent event) {
    if (isZooming) {
      return;
    }
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        moveDownHistogramF.x = event.getX();
        moveDownHistogramF.y = event.getY();
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        break;
      case MotionEvent.ACTION_MOVE:
        float x = moveDownHistogramF.x - event.getX();
        int moveMultiple = (int) Math.abs(x) / 10;
        moveMultiple = Math.max(1, moveMultiple);
        if (Math.abs(x) >= 5) {
          move(x, moveMultiple);
          calculateData();
        }
        moveDownHistogramF.x = event.getX();
        moveDownHistogramF.y = event.getY();
        break;
      case MotionEvent.ACTION_POINTER_UP: //当手指抬起的时候
        break;
    }
  }

  public void setColor(int upColor, int evenColor, int downColor) {
    this.upColor = upColor;
    this.downColor = downColor;
    this.evenColor = evenColor;
  }

  /**
   * A null list leaves the current data unchanged; otherwise the contents are copied into the
   * internal list.
   */
  public void setDataList(List<MacdBean> dataList) {
    if (dataList != null) {
      this.dataList.clear();
      this.dataList.addAll(dataList);
    }
  }

  @Override public void setDefaultShowPointNumbers(int showHistogramNums) {
    this.defaultShowHistogramNums = showHistogramNums;
    this.showHistogramNums = showHistogramNums;
  }

  /**
   * FILL or STROKE changes only the paint style; the bars are still drawn as lines.
   */
  public void setFill(boolean isFill) {
    this.isFill = isFill;
    if (isFill) {
      fillPaint.setStyle(Paint.Style.FILL);
    } else {
      fillPaint.setStyle(Paint.Style.STROKE);
    }
  }

  /**
   * Each 10px change in finger spacing counts as one zoom step. Fingers moving apart call zoomIn
   * (fewer bars) and fingers moving together call zoomOut (more bars); for example, a 35px spread
   * calls zoomIn(3). isZooming is cleared only on ACTION_UP, so lifting one finger does not resume
   * panning.
   */
  @Override public void zoom(MotionEvent event) {
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_UP:
        isZooming = false;
        break;
      case MotionEvent.ACTION_POINTER_UP:
        break;
      case MotionEvent.ACTION_DOWN:
        break;
      case MotionEvent.ACTION_POINTER_DOWN: //双指
        isZooming = true;
        zoomHistogramIndex = getZoomCenterHistogramIndex(event);
        distance = spacing(event);
        break;
      case MotionEvent.ACTION_MOVE:

        if (event.getPointerCount() >= 2) {

          float newDistance = spacing(event);

          float move = newDistance - distance;

          if (Math.abs(move) >= 10) {

            int zoom = (int) Math.abs(move) / 10;

            zoom = Math.max(zoom, 1);

            distance = spacing(event);

            if (move < 0) {
              zoomOut(zoom);
            }
            else {
              zoomIn(zoom);
            }

            calculateData();
          }
        }
        break;
    }
  }

  //缩数据 放大
  @Override public void zoomIn(int zoomFactor) {
    // Shrinks the window by scaleShowNumber and moves its start forward by scaleDrawIndex. If the
    // window would then end before the pinch centre, the start moves forward again. Afterwards the
    // count is clamped to at least minHistogramNums, a start that reached the pinch centre is set
    // to zoomHistogramIndex - 3, and the start is raised to at least 0.
    if (showHistogramNums > minHistogramNums) {
      showHistogramNums = showHistogramNums - scaleShowNumber(zoomFactor);
      drawHistogramIndex += scaleDrawIndex(zoomFactor);
      if (drawHistogramIndex + showHistogramNums < zoomHistogramIndex) {
        drawHistogramIndex += scaleShowNumber(zoomFactor);
      }

      showHistogramNums = showHistogramNums < minHistogramNums ? minHistogramNums : showHistogramNums;
      drawHistogramIndex = drawHistogramIndex >= zoomHistogramIndex ? zoomHistogramIndex - 3 : drawHistogramIndex;
      drawHistogramIndex = drawHistogramIndex < 0 ? 0 : drawHistogramIndex;
    } else {
      showHistogramNums = minHistogramNums;
    }
  }

  //扩数据 缩小
  @Override public void zoomOut(int zoomOutFactor) {
    // Grows the window by scaleShowNumber and moves its start back by scaleDrawIndex. The count is
    // capped at defaultShowHistogramNums and the start at size - default - 1, then the start is
    // raised to at least 0.
    if (showHistogramNums < defaultShowHistogramNums) {
      showHistogramNums = showHistogramNums + scaleShowNumber(zoomOutFactor);
      drawHistogramIndex = drawHistogramIndex - scaleDrawIndex(zoomOutFactor);
      showHistogramNums = showHistogramNums > defaultShowHistogramNums ? defaultShowHistogramNums : showHistogramNums;
      drawHistogramIndex = drawHistogramIndex >= dataList.size() - defaultShowHistogramNums - 1 ? dataList.size()
        - defaultShowHistogramNums - 1 : drawHistogramIndex;
      drawHistogramIndex = drawHistogramIndex < 0 ? 0 : drawHistogramIndex;
    } else {
      showHistogramNums = defaultShowHistogramNums;
    }
  }

  /**
   * Also called by move(MotionEvent) for drag steps.
   */
  @Override public void move(float x, int moveMultiple) {
    doMoving(x, moveMultiple);
  }

  private void notifyCoordinateChange(Canvas canvas) {
    notifyCoordinateChange(canvas, drawHistogramIndex, showHistogramNums);
  }

  public List<MacdBean> getDataList() {
    return dataList;
  }

  @Override public int getDefaultShowPointNumbers() {
    return defaultShowHistogramNums;
  }

  @Override public int getDrawPointIndex() {
    return drawHistogramIndex;
  }

  @Override public float getPxWidth() {
    return pointWidth;
  }

  public int getShowHistogramNums() {
    return showHistogramNums;
  }

  public boolean isFill() {
    return isFill;
  }

  @Override public void setCoordinateHeight(float coordinateHeight) {
    super.setCoordinateHeight(coordinateHeight);
  }

  @Override public void setCoordinateWidth(float coordinateWidth) {
    super.setCoordinateWidth(coordinateWidth);
  }

  public void setDownColor(int downColor) {
    this.downColor = downColor;
  }

  /**
   * Stored without clamping; the next move or zoom step brings it back into range.
   */
  @Override public void setDrawPointIndex(int startIndex) {
    this.drawHistogramIndex = startIndex;
  }

  public void setEvenColor(int evenColor) {
    this.evenColor = evenColor;
  }

  @Override public void setMinPointNumbers(int minPointNumbers) {
    this.minHistogramNums = minPointNumbers;
  }

  /**
   * Not clamped to minHistogramNums or defaultShowHistogramNums.
   */
  @Override public void setShowPointNumber(int showPointNumber) {
    this.showHistogramNums = showPointNumber;
  }

  public void setUpColor(int upColor) {
    this.upColor = upColor;
  }

  /**
   * MacdBean
   */
  public static class MacdBean {
    /**
     * Its sign selects the bar colour and whether the bar rises or falls from the midline.
     */
    private float macd;

    private boolean isTrendMACD = false; //是否趋势MACD

    public MacdBean(float macd) {
      this.macd = macd;
    }

    public float getMacd() {
      return macd;
    }

    public boolean isTrendMACD() {
      return isTrendMACD;
    }

    public void setMacd(float macd) {
      this.macd = macd;
    }

    public void setTrendMACD(boolean trendMACD) {
      isTrendMACD = trendMACD;
    }
  }
}
