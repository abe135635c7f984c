/*
 * Lists chart kinds, each carrying a point count and, for indicator kinds, a label string. Day
 * kinds have fixed counts; for example, FIVE_DAY is 1200 = 5 × 240 of ONE_DAY. Small and big
 * K-line and indicator kinds copy SMALL's 90 or BIG's 120. Both fields have public setters, so
 * changes affect the single shared constant everywhere.
 */
package com.velvono.quote.chart;

public enum ChartType {
    SMALL(90), BIG(120), MIN_NUMBER(30),
    ONE_DAY(240), FIVE_DAY(1200),
    HK_ONE_DAY(330), HK_FIVE_DAY(1650),
    US_ONE_DAY(390), US_FIVE_DAY(1950),
    US_PREV_ONE_DAY(330), US_IN_ONE_DAY(390), US_POST_ONE_DAY(240), US_ALL_ONE_DAY(960),
    /**
     * These counts are copied from SMALL when the enum is initialised, so a later setPointNum on
     * SMALL does not change them.
     */
    K_DAY_SMALL(SMALL.getPointNum()), K_MONTH_SMALL(SMALL.getPointNum()), K_WEEK_SMALL(SMALL.getPointNum()), K_MINUTES_SMALL(SMALL.getPointNum()),

    KDJ_SMALL("KDJ", SMALL.getPointNum()), VOL_SMALL("VOL", SMALL.getPointNum()), RSI_SMALL("RSI", SMALL.getPointNum()), MACD_SMALL("MACD", SMALL.getPointNum()),
    TREND_SMALL("TREND", SMALL.getPointNum()), METHOD_SMALL("战法", SMALL.getPointNum()), OTHERS_SMALL(SMALL.getPointNum()),

    K_DAY_BIG(BIG.getPointNum()), K_MONTH_BIG(BIG.getPointNum()), K_WEEK_BIG(BIG.getPointNum()), K_MINUTES_BIG(BIG.getPointNum()),

    KDJ("KDJ", BIG.getPointNum()), VOL("VOL", BIG.getPointNum()), RSI("RSI", BIG.getPointNum()), MACD("MACD", BIG.getPointNum()),
    TREND("TREND", BIG.getPointNum()), METHOD("战法", BIG.getPointNum()), OTHERS(BIG.getPointNum());

    ChartType(String skill, int pointNum) {
        this.skill = skill;
        this.pointNum = pointNum;
    }

    /**
     * With this constructor skill stays null.
     */
    ChartType(int pointNum) {
        this.pointNum = pointNum;
    }

    private int pointNum;
    private String skill;

    public int getPointNum() {
        return pointNum;
    }

    public void setPointNum(int pointNum) {
        this.pointNum = pointNum;
    }

    public String getSkill() {
        return skill;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

}
