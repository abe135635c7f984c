/*
 * Extends the kline bean with the previous close, settle and reference prices, the current time
 * and day, and a `range` string naming the trading session. The `is*` helpers test `range` against
 * fixed literals, so at most one of them is true, and none is true when `range` is null or holds
 * any other text.
 */
package dz.app.quote.bean;

import androidx.annotation.NonNull;

public class DZQuoteUSTrend extends DZQuoteKline {
    public double prevClose = Double.NaN;
    public double prevSettle = Double.NaN;
    public double prevReferPrice = Double.NaN;

    public String time;       // 时间
    public String day = null; // 当前日期
    public String range = null; // "all":全部 "prev":盘前 "in":盘中 "post":盘后

    /**
     * Putting the literal first means a null `range` gives false rather than throwing.
     */
    public boolean isAll() {
        return "all".equals(range);
    }

    public boolean isIn() {
        return "in".equals(range);
    }

    public boolean isPost() {
        return "post".equals(range);
    }

    public boolean isPrev() {
        return "prev".equals(range);
    }

    @NonNull
    @Override
    public String toString() {
        // The superclass output comes first and this bean's fields are appended after it; `time`
        // and `day` are not printed.
        return super.toString()
                + "["
                + range + ","
                + prevClose + ","
                + prevSettle + ","
                + prevReferPrice
                + "]";
    }
}
