/*
 * Turns indicator output into chart-ready data: getMainIndex builds a ComputeIndexRequestWrapper
 * from the candles and lets it compute a JSON string. getIndexResult parses that string into a
 * KlineIndexBean, and getIndexCell converts each of its lines into an IndexCellBean of numeric
 * arrays. The resulting IndexResult keeps those cells in lines and the first value series of each
 * cell in results, in the same order. The class also holds the shared constants for K-line types,
 * indicator names, default chart indicators, the sentinel INVALID_VALUE and the axis padding rate,
 * and it maps chart K-line codes to indicator K-line codes.
 */
package com.velvono.quote.index;

import android.text.TextUtils;

import com.velvono.quote.chart.canvas.CandleLine;
import com.velvono.quote.entity.ViewFinance;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class IndexMathTool {

    public static final int KLTMinute = 1; //1分钟线
    public static final int KLT5Minute = 2; //5分钟线
    public static final int KLT60Minute = 3; //60分钟线
    public static final int KLT3Minute = 4; //3分钟线
    public static final int KLT15Minute = 5; //15分钟线
    public static final int KLT30Minute = 6; //30分钟线
    public static final int KLTDay = 7; //日线
    public static final int KLTWeek = 8; //周线
    public static final int KLTMoreMinutes = 10; //多分钟资金模型
    public static final int KLTMonth = 9; //月线

    /**
     * 无效值，大于等于这个值的指标数据按此值处理
     */
    public static final double INVALID_VALUE = 1.40737488355327E14;

    /**
     * Fraction of the value range that IndexResult adds above and below the merged max and min; a
     * range of 100 to 110 gets 0.0005 * 10 = 0.005 of padding on each side.
     */
    public static final float COORDINATION_ADDITION_RATE = 0.0005f;

    public static final String SKILL_MA = "MA"; //均线
    public static final String SKILL_METHOD = "战法";
    public static final String SKILL_TREND = "TREND"; //趋势
    public static final String SKILL_VOL = "VOL";
    public static final String SKILL_KDJ = "KDJ";
    public static final String SKILL_MACD = "MACD";
    public static final String SKILL_RSI = "RSI";

    public static final String SKILL_BOX = "箱体";
    public static final String SKILL_RISK_WARN = "风警线";
    public static final String SKILL_JANX = "济安线";
    public static final String SKILL_OTHERS = "OTHERS";

    /**
     * Each table has two rows: IndexPermissionUtils reads row 1 when its delayed flag is set and
     * row 0 otherwise, so both rows must exist even while they hold the same entries.
     */
    public static final String[][] DEFAULT_MAIN_SKILLS2 = {
            {SKILL_MA},
            {SKILL_MA},
    };
    public static final String[][] DEFAULT_SUB_SKILLS2 = {
            {SKILL_MACD, SKILL_VOL},
            {SKILL_MACD, SKILL_VOL},
    };

    public static final String SKILL_PSY = "PSY";
    public static final String SKILL_CR = "CR";
    public static final String SKILL_VOL_R = "SG_LB";
    public static final String SKILL_ICHI = "ICHI";
    public static final String SKILL_BRAR = "BRAR";
    public static final String SKILL_VR = "VR";
    public static final String SKILL_ASI = "ASI";
    public static final String SKILL_KD = "KD";
    public static final String SKILL_PBX = "PBX";
    public static final String SKILL_DMA = "DMA";
    public static final String SKILL_EMA = "EMA";
    public static final String SKILL_SAR = "SAR";
    public static final String SKILL_SMA = "SMA";
    public static final String SKILL_BOLL = "BOLL";
    public static final String SKILL_MIKE = "MIKE";

    /**
     * Collapses every value at or above INVALID_VALUE to exactly INVALID_VALUE, so any oversized
     * value compares equal to the same sentinel that the max/min seeds in IndexResult use.
     */
    private static double checkValue(double value) {
        return (value >= INVALID_VALUE) ? INVALID_VALUE : value;
    }

    /**
     * Copies one parsed line into an IndexCellBean. The string fields pass through unchanged, and
     * the four value strings of each point become parallel double arrays with one slot per point.
     * A line with null or empty Data yields a fresh IndexCellBean with none of these arrays filled
     * in.
     */
    private static IndexCellBean getIndexCell(KlineIndexBean.IndexLines lines) {
        List<KlineIndexBean.IndexLineData> Lines = lines.Data;
        if (Lines == null || Lines.size() == 0) return new IndexCellBean();
        int size = Lines.size();
        IndexCellBean indexCell = new IndexCellBean();
        double[] values1 = new double[size];
        double[] values2 = new double[size];
        double[] values3 = new double[size];
        double[] values4 = new double[size];
        String[] valueTexts = new String[size];

        String LName = lines.LName;
        String LType = lines.LType;
        String LTypeEx = lines.LTypeEx;
        String DStyle = lines.DStyle;
        String LColor = lines.LColor;
        String LThick = lines.LThick;
        String EData = lines.EData;
        String ValueNum = lines.ValueNum;

        // 循环此indexLine的每一个坐标的值
        double value1 = 0d, value2 = 0d, value3 = 0d, value4 = 0d;
        String valueText = "";
        // The value locals are declared outside this loop, so when parsing a point throws, the
        // previous point's values (or 0 and an empty text for the first point) are stored again in
        // that slot.
        for (int k = 0; k < size; k++) {
            KlineIndexBean.IndexLineData indexLineData = Lines.get(k);
            try {
                value1 = checkValue(NumberUtils.toDouble(indexLineData.Value1));
                // Value2 to Value4 are optional: an empty or null string stores 0 without calling
                // NumberUtils.
                value2 = (!TextUtils.isEmpty(indexLineData.Value2)) ? checkValue(NumberUtils.toDouble(indexLineData.Value2)) : 0d;
                value3 = (!TextUtils.isEmpty(indexLineData.Value3)) ? checkValue(NumberUtils.toDouble(indexLineData.Value3)) : 0d;
                value4 = (!TextUtils.isEmpty(indexLineData.Value4)) ? checkValue(NumberUtils.toDouble(indexLineData.Value4)) : 0d;
                // Missing text is stored as an empty string, so valueTexts gets no null entries
                // from this loop.
                valueText = (!TextUtils.isEmpty(indexLineData.ValueText)) ? indexLineData.ValueText : "";
            } catch (Exception e) {
                e.printStackTrace();
            }
            values1[k] = value1;
            values2[k] = value2;
            values3[k] = value3;
            values4[k] = value4;
            valueTexts[k] = valueText;
        }

        indexCell.values1 = values1;
        indexCell.values2 = values2;
        indexCell.values3 = values3;
        indexCell.values4 = values4;
        indexCell.valueTexts = valueTexts;
        indexCell.LName = LName;
        indexCell.LType = LType;
        indexCell.LTypeEx = LTypeEx;
        indexCell.DStyle = DStyle;
        indexCell.LColor = LColor;
        indexCell.LThick = LThick;
        indexCell.EData = EData;
        indexCell.ValueNum = ValueNum;

        return indexCell;
    }

    /**
     * 使用json字符串转化KlineIndexBean对象
     */
    public static IndexResult getIndexResult(String json_str, boolean traditionalChinese) {
        // Null or empty input returns an IndexResult whose lines and results are left null, so
        // callers need to check those before use.
        if (json_str == null || "".equals(json_str)) return new IndexResult();
        KlineIndexBean klineIconBean = new KlineIndexBean();
        klineIconBean.fromJsonString(json_str, traditionalChinese);
        // If parsing failed before IndexName was read, this stays null; getMainIndex checks for
        // that case.
        String skillType = klineIconBean.IndexName;
        ArrayList<KlineIndexBean.IndexLines> Lines = klineIconBean.Lines;
        int size = Lines.size();
        double[][] values = new double[size][];
        IndexResult result = new IndexResult();
        result.setSkillType(skillType);
        result.lines = new ArrayList<>(size);

        for (int i = 0; i < size; i++) {
            IndexCellBean indexCell = getIndexCell(Lines.get(i));
            result.lines.add(indexCell);
            // results[i] is the same array object as the values1 of lines.get(i), not a copy.
            values[i] = indexCell.values1;
        }

        result.results = values;
        return result;
    }

    /**
     * 计算主图指标
     */
    public static IndexTransfer getMainIndex(List<CandleLine.CandleLineBean> klines,
                                             String skillOfMainChart,
                                             int klt,
                                             ViewFinance vFinance,
                                             boolean traditionalChinese) {
        //计算技术指标并获取返回值
        try {
            // Runs the indicator computation for the candles and the chosen main-chart indicator,
            // then parses its JSON output; an exception from either step falls to the catch below.
            IndexResult mainIndexResult = getIndexResult(new ComputeIndexRequestWrapper(klines, skillOfMainChart, klt).computeTechIndex(vFinance), traditionalChinese);
            // An empty skill type means the JSON gave no usable IndexName, so the requested name
            // is put back and the range is set to the sentinel pair.
            if (TextUtils.isEmpty(mainIndexResult.getSkillType())) {
                mainIndexResult.setSkillType(skillOfMainChart);
                mainIndexResult.setMaxMin(-INVALID_VALUE, INVALID_VALUE);
            }
            IndexTransfer transfer = new IndexTransfer();
            transfer.timeMills = new ArrayList<>(0);
            transfer.indexResult = mainIndexResult;
            return transfer;
        } catch (Exception e) {
            LogUtils.DEBUG.e("IndexMathTool", "计算【" + skillOfMainChart + "】指标失败", e);
        }
        // Reached only after a logged exception; callers receive null rather than a partial
        // transfer.
        return null;
    }

    /**
     * 将图表的K线类型编号转换为指标计算使用的K线类型，未知类型返回0
     */
    public static int getIndexKlineType(int klt) {
        // Chart codes and indicator codes differ: for example, chart code 10 returns KLTDay (7),
        // chart code 2 returns KLT5Minute (2), and codes 7 and 8 both return KLTMoreMinutes.
        int KLT;
        if (klt == 10) {
            KLT = KLTDay;
        } else if (klt == 11) {
            KLT = KLTWeek;
        } else if (klt == 20) {
            KLT = KLTMonth;
        } else if (klt == 1) {
            KLT = KLTMinute;
        } else if (klt == 4) {
            KLT = KLT3Minute;
        } else if (klt == 2) {
            KLT = KLT5Minute;
        } else if (klt == 5) {
            KLT = KLT15Minute;
        } else if (klt == 6) {
            KLT = KLT30Minute;
        } else if (klt == 3) {
            KLT = KLT60Minute;
        } else if (klt == 8 || klt == 7) {
            KLT = KLTMoreMinutes;
        } else {
            KLT = 0;
        }
        return KLT;
    }

}
