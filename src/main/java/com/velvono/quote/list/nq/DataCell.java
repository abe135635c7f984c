/*
 * Mutable set of display values for one table cell, filled by the binding hooks and passed to a
 * cell view.
 */
package com.velvono.quote.list.nq;

import android.graphics.Color;
import android.view.Gravity;

/**
 * 数据属性值
 */

public class DataCell {
    public String text;
    public String code;
    public String mark;
    public int textColor;
    /**
     * Code颜色
     */
    public int codeColor;
    public float textSize;
    /**
     * 代码字体大小
     */
    public float codeTextSize;
    public Object extra;
    public int drawableId;
    /**
     * 每一列的文本位置属性值
     */
    public int gravity = Gravity.CENTER;
    /**
     * 文本内容是否为纯HTML 默认为False
     */
    public boolean isHtmlText = false;
    /**
     * 处理对齐数据对象
     */
    public PaddingEx paddingEx = new PaddingEx(-1,-1,-1,-1);

    public AutoFit autoFit = null;
    /**
     * 1.设置涨幅字体颜色时，需要赋值为1【例如-1.58%   原样式是：—1 .5 8%】
     */
    public int symbolFlag = 0;

    public DataCell(String text) {
        // Defaults to no code or market, dark gray text, 16sp and drawable id -1.
        this(text, null, null, Color.DKGRAY, 16.0f, -1);
    }

    public DataCell() {
        // An unfilled cell shows --.
        this("--");
    }

    public DataCell(String text, String code, String marketCode, int textColor, float textSizeSp, int drawableRid) {
        this.text = text;
        this.code = code;
        this.mark = marketCode;
        this.textColor = textColor;
        // Code color and code size start equal to the text color and text size.
        this.codeColor = textColor;
        this.textSize = textSizeSp;
        this.codeTextSize = textSizeSp;
        this.drawableId = drawableRid;
    }

}
