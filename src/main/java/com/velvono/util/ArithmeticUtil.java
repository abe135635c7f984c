package com.velvono.util;

import java.math.BigDecimal;

/**
 * Double arithmetic for quote values: comparisons within a small tolerance and exact
 * multiplication through BigDecimal.
 */
public class ArithmeticUtil {

    /** Tolerance of the comparisons; quote values carry at most a few decimals. */
    private static final double EPSILON = 1e-9;

    /** True when the value is above zero by more than the tolerance. */
    public static boolean isPositive(double value) {
        return value > EPSILON;
    }

    /**
     * True when a and b differ by at most EPSILON, so 0.1 + 0.2 counts as equal to 0.3.
     */
    public static boolean isEqual(double a, double b) {
        return Math.abs(a - b) <= EPSILON;
    }

    /** a * b without binary rounding noise, e.g. 0.0123 * 100 = 1.23. */
    public static double mul(double a, double b) {
        // BigDecimal.valueOf throws on NaN and infinity, so those keep the plain double product.
        if (Double.isNaN(a) || Double.isNaN(b) || Double.isInfinite(a) || Double.isInfinite(b)) {
            return a * b;
        }
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
    }
}
