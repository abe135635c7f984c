/*
 * Draws the grid and axis labels of a chart's coordinate area. draw() strokes the horizontal
 * latitude lines and vertical longitude lines; drawText() draws the left and right Y labels and
 * the bottom X labels. Label text and colours come from a CoordinateScaleAdapter, which is passed
 * the data list, the visible window's start index and size, and the label index and count. Counts,
 * data and window are plain fields set through setters and read on each pass. Sizes, padding,
 * YMin/YMax and isShow come from ViewContainer. The left and right text paints are recoloured per
 * label, so their colour carries over from one pass into the next.
 */
package com.velvono.quote.chart.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;

import com.velvono.quote.chart.Charts;
import com.velvono.util.NumberUtils;
import com.velvono.util.UIUtils;

import java.util.List;

public final class Coordinates extends ViewContainer{
    /**
     * Converted from sp to px in initPaint for all three text paints, so labels scale with the
     * user's font setting.
     */
    private static final float TEXT_SIZE_SP = 11f;

    private final Context context;

    private Paint leftTextPaint = null;
    private Paint rightTextPaint = null;
    private Paint bottomTextPaint = null;
    private Paint longitudeLinePaint = null;
    private Paint latitudeLinePaint = null;

    /**
     * Number of vertical lines, counting both edges; line spacing divides by this minus one.
     */
    private int longitudeNums = 0;
    /**
     * Number of horizontal lines, counting top and bottom; with 1 only the top line is drawn, and
     * 0 draws nothing.
     */
    private int latitudeNums = 0;

    /**
     * May be null, in which case every label is the empty string.
     */
    private CoordinateScaleAdapter<?> coordinateScaleAdapter = null;

    /**
     * Raw list handed to the adapter unchanged; this class never reads its elements.
     */
    private List dataList = null;
    /**
     * Start of the visible window, passed to the adapter as its position argument.
     */
    private int drawPointIndex = 0;
    private int showPointNums = 0;
    /**
     * Last text colour applied to the left and right paints; reset for every Y label in
     * drawLatitudeText.
     */
    private int leftRightTextColor;
    /**
     * Gap between labels and the area's edges, 2dp converted to px in initPaint.
     */
    private float space = 0f;

    private boolean drawRightestLongitude = true;
    /**
     * When set, Y labels above the middle use the up colour, labels below it use the down colour,
     * and the middle label uses the default colour.
     */
    private boolean needChangeYLeftScaleColor;

    public Coordinates(Context context) {
        this(context, false);
    }

    public Coordinates(Context context, boolean needChangeYLeftScaleColor) {
        this.context = context;
        this.needChangeYLeftScaleColor = needChangeYLeftScaleColor;
        initPaint();
    }

    /**
     * No up/down colouring with this constructor; the adapter supplies the labels from the first
     * pass.
     */
    public Coordinates(Context context, CoordinateScaleAdapter<?> coordinateScaleAdapter) {
        this.context = context;
        this.coordinateScaleAdapter = coordinateScaleAdapter;
        needChangeYLeftScaleColor = false;
        initPaint();
    }

    /**
     * Spreads latitudeNums lines over the height above paddingBottom. Example: height 210,
     * paddingBottom 10, 5 lines gives spacing 50 and lines at y 0, 50, 100, 150 and 199; the
     * bottom one is pulled up 1px so it stays inside the area.
     */
    private void drawLatitude(Canvas canvas) {
        float incrementA = (coordinateHeight - paddingBottom) / (latitudeNums - 1);

        Path path = new Path();

        for (int i = 0; i < latitudeNums; i++) {
            if (i == 0) {
                path.moveTo(paddingStart, 0);
                path.lineTo(coordinateWidth, 0);
                canvas.drawPath(path, latitudeLinePaint);

                // The single Path is reused, so it is reset after each draw; otherwise later draws
                // would restroke every earlier segment.
                path.reset();
            } else if (i == latitudeNums - 1) {
                path.moveTo(paddingStart, coordinateHeight - 1 - paddingBottom);
                path.lineTo(coordinateWidth, coordinateHeight - 1 - paddingBottom);
                canvas.drawPath(path, latitudeLinePaint);

                path.reset();
            } else {
                path.moveTo(paddingStart, (incrementA) * i);
                path.lineTo(coordinateWidth, (incrementA) * i);
                canvas.drawPath(path, latitudeLinePaint);

                path.reset();
            }
        }
    }


    private void drawLatitudeText(Canvas canvas) {
        float height = coordinateHeight;
        // At least three labels are placed (top, middle, bottom) even when fewer grid lines are
        // drawn, so labels can sit between lines.
        int axisNum = Math.max(3, latitudeNums);
        float incrementA = (height - paddingBottom) / (float) (axisNum - 1);

        String yLeftLabel = "";
        String yRightLabel = "";
        // Integer.MAX_VALUE is the "no colour" value, matching the adapter's default
        // getYLeftScaleColor; without an adapter it stays so, and the default colour is used.
        int color = Integer.MAX_VALUE;

        Paint.FontMetrics fontMetricsLeftText = new Paint.FontMetrics();
        Paint.FontMetrics fontMetricsRightText = new Paint.FontMetrics();

        float leftTextH;
        float rightTextW = 0;

        for (int i = 0; i < axisNum; i++) {

            if (coordinateScaleAdapter != null) {
                yLeftLabel = coordinateScaleAdapter.getYLeftScaleString(dataList, drawPointIndex, showPointNums, i, axisNum);
                color = coordinateScaleAdapter.getYLeftScaleColor(dataList, drawPointIndex, showPointNums, i, axisNum);
                yRightLabel = coordinateScaleAdapter.getYRightScaleString(dataList, drawPointIndex, showPointNums, i, axisNum);
            }

            leftTextPaint.getFontMetrics(fontMetricsLeftText);
            // The ascent's magnitude is used as the baseline offset, so the top label's glyphs
            // start right at y 0.
            leftTextH = Math.abs(fontMetricsLeftText.ascent);

            rightTextPaint.getFontMetrics(fontMetricsRightText);
            rightTextW = rightTextPaint.measureText(yRightLabel);

            // Both paints are recoloured on every label, which also undoes any up/down colour the
            // previous label applied.
            if (color != Integer.MAX_VALUE) {
                leftRightTextColor = color;
                leftTextPaint.setColor(leftRightTextColor);
                rightTextPaint.setColor(leftRightTextColor);
            } else {
                leftRightTextColor =
                        Charts.INSTANCE.getColorAdapter().getDefCoordinateColor();
                leftTextPaint.setColor(leftRightTextColor);
                rightTextPaint.setColor(leftRightTextColor);
            }

            if (i == 0) {
                if (needChangeYLeftScaleColor) {
                    leftTextPaint.setColor(Charts.INSTANCE.getColorAdapter().getUpColor());
                    rightTextPaint.setColor(Charts.INSTANCE.getColorAdapter().getUpColor());
                }

                // The left label starts at space; the right label is right-aligned by subtracting
                // its measured width and space from coordinateWidth.
                canvas.drawText(yLeftLabel, space, leftTextH, leftTextPaint);
                canvas.drawText(yRightLabel, coordinateWidth - rightTextW - space, leftTextH, rightTextPaint);
            } else if (i == axisNum - 1) {
                if (needChangeYLeftScaleColor) {
                    leftTextPaint.setColor(Charts.INSTANCE.getColorAdapter().getDownColor());
                    rightTextPaint.setColor(Charts.INSTANCE.getColorAdapter().getDownColor());
                }

                canvas.drawText(yLeftLabel, space, coordinateHeight - space - paddingBottom, leftTextPaint);
                canvas.drawText(yRightLabel, coordinateWidth - rightTextW - space, coordinateHeight - space - paddingBottom, rightTextPaint);
            } else {
                // Example with axisNum 5: middle is 2, so index 1 gets the up colour, 2 the
                // default and 3 the down colour; 0 and 4 are handled by the top and bottom
                // branches.
                int middle = axisNum / 2;
                if (needChangeYLeftScaleColor){
                    int col;
                    Charts.ColorAdapter colorAdapter = Charts.INSTANCE.getColorAdapter();
                    if (i < middle) {
                        col = colorAdapter.getUpColor();
                    } else if (i > middle) {
                        col = colorAdapter.getDownColor();
                    } else {
                        col = colorAdapter.getDefCoordinateColor();
                    }
                    leftTextPaint.setColor(col);
                    rightTextPaint.setColor(col);
                }
                // Adding half the ascent centres the text vertically on its line; e.g. spacing 50,
                // ascent 12, i 2 gives a baseline of 106.
                float textY = (incrementA) * i + leftTextH / 2;

                canvas.drawText(yLeftLabel, space, textY, leftTextPaint);
                canvas.drawText(yRightLabel,
                        coordinateWidth - rightTextW - space, textY, rightTextPaint);
            }

        }

        // Drawn after the indexed labels, with whatever colour the bottom label left in
        // leftTextPaint.
        drawLatitudeTextByValue(canvas);
    }

    /**
     * Places extra left labels at the height of their own value instead of at a fixed index. YMin
     * maps to the bottom of the drawable height and YMax to 0. Example: YMin 10, YMax 20, height
     * 200 and value 15 gives (1 - 0.5) * 200 = 100.
     */
    private void drawLatitudeTextByValue(Canvas canvas) {
        if (coordinateScaleAdapter != null) {
            List<String> yLeftScaleValueList = coordinateScaleAdapter.getYLeftScaleValueList();

            float minMax = this.YMax - this.YMin;

            // Written as !(minMax > 0) so a zero, negative or NaN range is skipped before it is
            // used as a divisor.
            if (yLeftScaleValueList == null || yLeftScaleValueList.size() <= 0 || !(minMax > 0))
                return;

            Paint.FontMetrics fontMetricsLeftText = new Paint.FontMetrics();

            float heightOffset = coordinateHeight - paddingBottom;

            for (String value : yLeftScaleValueList) {
                float coordinateY = (1 - (NumberUtils.toFloat(value) - this.YMin) / minMax) * heightOffset;

                leftTextPaint.getFontMetrics(fontMetricsLeftText);
                float leftTextH = Math.abs(fontMetricsLeftText.ascent);

                // Half the ascent centres the text on the value's line, and the extra 1dp lifts it
                // slightly.
                float textY = coordinateY + leftTextH / 2 - UIUtils.dp2px(context, 1);

                // keep the label inside the drawable area
                if (textY <= leftTextH) {
                    textY = leftTextH;
                } else if (textY >= heightOffset) {
                    textY = heightOffset;
                }

                canvas.drawText(value, space, textY, leftTextPaint);
            }
        }
    }


    /**
     * Example: width 410, paddingStart 10, 5 lines, stroke 2 gives spacing 100. The first line
     * moves right by the stroke width to x 12, and the others move left by it to x 108, 208, 308
     * and 408. Every line stops at the height minus paddingBottom, leaving that strip for the
     * bottom labels.
     */
    private void drawLongitude(Canvas canvas) {
        float incrementB = (coordinateWidth - paddingStart) / (longitudeNums - 1);

        Path path = new Path();

        for (int i = 0; i < longitudeNums; i++) {
            if (i == 0) {
                path.moveTo(longitudeLinePaint.getStrokeWidth() + paddingStart, 0);
                path.lineTo(longitudeLinePaint.getStrokeWidth() + paddingStart, coordinateHeight - paddingBottom);
                canvas.drawPath(path, longitudeLinePaint);

                path.reset();
            } else if (i == longitudeNums - 1) {
                // When disabled, the right edge line is skipped, but the path is still reset.
                if (drawRightestLongitude) {
                    path.moveTo(coordinateWidth - longitudeLinePaint.getStrokeWidth(), 0);
                    path.lineTo(coordinateWidth - longitudeLinePaint.getStrokeWidth(), coordinateHeight - paddingBottom);

                    canvas.drawPath(path, longitudeLinePaint);
                }

                path.reset();
            } else {
                float x = i * incrementB + paddingStart;

                path.moveTo(x - longitudeLinePaint.getStrokeWidth(), 0);
                path.lineTo(x - longitudeLinePaint.getStrokeWidth(), coordinateHeight - paddingBottom);

                canvas.drawPath(path, longitudeLinePaint);
                path.reset();
            }
        }
    }

    /**
     * Takes labels from the adapter's whole-array method when it returns a non-empty array, and
     * then the array's length sets the label count; otherwise each label is requested by index.
     */
    private void drawLongitudeText(Canvas canvas) {
        String[] dateLabel = coordinateScaleAdapter != null ? coordinateScaleAdapter.getXBottomScaleString(dataList) : null;
        String label;
        boolean useBottomDateLabelArray = dateLabel != null && dateLabel.length > 0;
        int loopSize = useBottomDateLabelArray ? dateLabel.length : -1;
        // Without an array, a count of at most 2 gets one extra label, so 2 lines give left,
        // middle and right labels.
        loopSize = loopSize == -1 ? (longitudeNums <= 2 ? longitudeNums + 1 : longitudeNums) : loopSize;

        // Spacing uses getRealCoordinateWidth() rather than coordinateWidth.
        float incrementB = (float) getRealCoordinateWidth() / (float) (loopSize - 1);

        float textH;
        float textW;

        Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

        for (int i = 0; i < loopSize; i++) {
            if (useBottomDateLabelArray) {
                label = dateLabel[i];
            } else {
                if (coordinateScaleAdapter != null) {
                    label = coordinateScaleAdapter.getXBottomScaleString(dataList, drawPointIndex, showPointNums, i, loopSize);
                } else {
                    label = "";
                }
            }

            textW = bottomTextPaint.measureText(label);

            bottomTextPaint.getFontMetrics(fontMetrics);

            textH = Math.abs(fontMetrics.ascent);

            // Centres the text in the bottom padding strip: height 210, paddingBottom 20 and
            // ascent 10 give a baseline at 200 + 4 = 204.
            float y = coordinateHeight - paddingBottom / 2f + textH * 2 / 5;

            // For this adapter each label is centred in its own slot, from incrementB * i to
            // incrementB * (i + 1), and paddingStart is ignored.
            if (coordinateScaleAdapter != null && coordinateScaleAdapter instanceof BigChartFiveDayScaleAdapter) {
                canvas.drawText(label, incrementB * i + (incrementB - textW) / 2f, y,
                        bottomTextPaint);
                continue;
            }

            // The first label is left-aligned after the padding, the last is right-aligned at the
            // edge, and the middle ones are centred on their tick at incrementB * i +
            // paddingStart.
            if (i == 0) {
                canvas.drawText(label, paddingStart + space, y,
                        bottomTextPaint);
            } else if (i == loopSize - 1) {
                canvas.drawText(label, coordinateWidth - textW - space,
                        y, bottomTextPaint);
            } else {
                canvas.drawText(label, incrementB * i + paddingStart - (textW / 2), y,
                        bottomTextPaint);
            }
        }
    }

    /**
     * Colours for the lines and the bottom text are read once here from the shared colour adapter.
     * The left and right text colours are read again for each label in drawLatitudeText.
     */
    private void initPaint() {
        this.longitudeLinePaint = new Paint();
        this.longitudeLinePaint.setStyle(Paint.Style.STROKE);
        this.longitudeLinePaint.setColor(Charts.INSTANCE.getColorAdapter().getCoordinateLineColor());
        this.longitudeLinePaint.setStrokeWidth(2);

        this.latitudeLinePaint = new Paint();
        this.latitudeLinePaint.setStyle(Paint.Style.STROKE);
        this.latitudeLinePaint.setColor(Charts.INSTANCE.getColorAdapter().getCoordinateLineColor());
        this.latitudeLinePaint.setStrokeWidth(2);

        int defColor =
                Charts.INSTANCE.getColorAdapter().getDefCoordinateColor();
        leftRightTextColor = defColor;
        this.leftTextPaint = new Paint();
        this.leftTextPaint.setTextSize(UIUtils.sp2px(context, TEXT_SIZE_SP));
        this.leftTextPaint.setAntiAlias(true);
        this.leftTextPaint.setColor(defColor);

        this.rightTextPaint = new Paint();
        this.rightTextPaint.setTextSize(UIUtils.sp2px(context, TEXT_SIZE_SP));
        this.rightTextPaint.setAntiAlias(true);
        this.rightTextPaint.setColor(defColor);

        this.bottomTextPaint = new Paint();
        this.bottomTextPaint.setTextSize(UIUtils.sp2px(context, TEXT_SIZE_SP));
        this.bottomTextPaint.setAntiAlias(true);
        this.bottomTextPaint.setColor(defColor);

        space = UIUtils.dp2px(context, 2);
    }

    /**
     * Strokes only the grid; labels need a separate drawText call. Any exception is caught and
     * printed, so a failure leaves a partly drawn frame instead of propagating.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        try {
            if (isShow) {
                checkParameter();

                drawLongitude(canvas);
                drawLatitude(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same isShow guard and exception handling as draw, but draws the labels only.
     */
    public void drawText(Canvas canvas) {
        try {
            if (isShow) {
                checkParameter();

                drawLongitudeText(canvas);
                drawLatitudeText(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CoordinateScaleAdapter<?> getCoordinateScaleAdapter() {
        return coordinateScaleAdapter;
    }

    public int getDrawPointIndex() {
        return drawPointIndex;
    }

    public int getLatitudeNums() {
        return latitudeNums;
    }

    public Paint getLeftTextPaint() {
        return leftTextPaint;
    }

    public int getLongitudeNums() {
        return longitudeNums;
    }

    public int getShowPointNums() {
        return showPointNums;
    }

    public void setBottomTextColor(int color) {
        this.bottomTextPaint.setColor(color);
    }

    /**
     * Unlike initPaint, no sp-to-px conversion happens here; Paint.setTextSize takes the value in
     * pixels.
     */
    public void setBottomTextSize(float textSizeSp) {
        this.bottomTextPaint.setTextSize(textSizeSp);
    }

    @Override
    public void setCoordinateHeight(float coordinateHeight) {
        super.setCoordinateHeight(coordinateHeight);
    }

    public void setCoordinateScaleAdapter(CoordinateScaleAdapter<?> coordinateScaleAdapter) {
        this.coordinateScaleAdapter = coordinateScaleAdapter;
    }

    @Override
    public void setCoordinateWidth(float coordinateWidth) {
        super.setCoordinateWidth(coordinateWidth);
    }

    public void setDataList(List<?> dataList) {
        this.dataList = dataList;
    }

    public void setDrawPointIndex(int drawPointIndex) {
        this.drawPointIndex = drawPointIndex;
    }

    public void setDrawRightestLongitude(boolean drawRightestLongitude) {
        this.drawRightestLongitude = drawRightestLongitude;
    }

    public void setLatitudeLineColor(int color) {
        this.latitudeLinePaint.setColor(color);
    }

    public void setLatitudeLineEffect(PathEffect latitudeLineEffect) {
        latitudeLinePaint.setPathEffect(latitudeLineEffect);
    }

    public void setLatitudeNums(int latitudeNums) {
        this.latitudeNums = latitudeNums;
    }

    public void setLongitudeLineColor(int color) {
        longitudeLinePaint.setColor(color);
    }

    public void setLongitudeLineEffect(PathEffect longitudeLineEffect) {
        longitudeLinePaint.setPathEffect(longitudeLineEffect);
    }

    public void setLongitudeNums(int longitudeNums) {
        this.longitudeNums = longitudeNums;
    }


    /**
     * Deliberately ignored; this class keeps no minimum point count.
     */
    @Override
    public void setMinPointNumbers(int minPointNumbers) {
    }

    public void setNeedChangeYLeftScaleColor(boolean needChangeYLeftScaleColor) {
        this.needChangeYLeftScaleColor = needChangeYLeftScaleColor;
    }

    /**
     * Routes the ViewContainer setter into showPointNums, which is passed to the adapter as
     * showNum.
     */
    @Override
    public void setShowPointNumber(int showPointNumber) {
        setShowPointNums(showPointNumber);
    }

    public void setShowPointNums(int showPointNums) {
        this.showPointNums = showPointNums;
    }


    /**
     * Supplies axis text. Position and showNum receive drawPointIndex and showPointNums, index
     * counts from the top for Y labels and from the left for X labels, and maxIndex receives the
     * label count, not the last index.
     */
    public abstract static class CoordinateScaleAdapter<T> {

        public abstract String getYLeftScaleString(List<T> scanDataList, int position, int showNum, int index, int maxIndex);

        /**
         * Returning Integer.MAX_VALUE makes the label use the default coordinate colour.
         */
        protected int getYLeftScaleColor(List<T> scanDataList, int position, int showNum, int index, int maxIndex) {
            return Integer.MAX_VALUE;
        }

        public abstract String getYRightScaleString(List<T> scanDataList, int position, int showNum, int index,
                                                    int maxIndex);

        public abstract String getXBottomScaleString(List<T> scanDataList, int position, int showNum, int index,
                                                     int maxIndex);

        /**
         * A non-empty array replaces the per-index calls and fixes the number of bottom labels;
         * null or empty falls back to them.
         */
        public String[] getXBottomScaleString(List<T> scanDataList) {
            return null;
        }

        /**
         * Values drawn by drawLatitudeTextByValue at their scaled heights; null or empty draws
         * none.
         */
        public List<String> getYLeftScaleValueList() {
            return null;
        }
    }

}
