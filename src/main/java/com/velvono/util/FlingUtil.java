package com.velvono.util;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.ViewConfiguration;

/**
 * The distance a fling of a given velocity travels, and the velocity that travels a given
 * distance, by the deceleration model of Android's scrollers (spline of friction and screen
 * density), so a fling can be cut to the space that is left.
 */
public class FlingUtil {

    private static final float INFLEXION = 0.35f;
    /**
     * Same constants as the platform's OverScroller; the rate is about 2.358.
     */
    private static final double DECELERATION_RATE = Math.log(0.78) / Math.log(0.9);

    private static double physicalCoeff(Context context) {
        // ppi is density × 160, e.g. 480 at density 3; 39.37 turns gravity's metres into inches.
        float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        return SensorManager.GRAVITY_EARTH * 39.37f * ppi * 0.84f * ViewConfiguration.getScrollFriction();
    }

    /** Distance in pixels (never negative) that a fling of the velocity (px/s) travels. */
    public static double getDistanceByVelocity(Context context, int velocity) {
        if (velocity == 0) {
            return 0;
        }
        double coeff = physicalCoeff(context);
        double l = Math.log(INFLEXION * Math.abs(velocity) / coeff);
        // distance = coeff × (0.35·|v| / coeff)^1.736, the exponent being rate / (rate − 1).
        return coeff * Math.exp(DECELERATION_RATE / (DECELERATION_RATE - 1.0) * l);
    }

    /** Velocity (px/s, never negative) of a fling that travels the distance in pixels. */
    public static int getVelocityByDistance(Context context, double distance) {
        if (distance <= 0) {
            return 0;
        }
        double coeff = physicalCoeff(context);
        // Inverse of getDistanceByVelocity, with exponent (rate − 1) / rate ≈ 0.576; the result is
        // truncated to int.
        double l = Math.log(distance / coeff) * (DECELERATION_RATE - 1.0) / DECELERATION_RATE;
        return Math.abs((int) (Math.exp(l) * coeff / INFLEXION));
    }
}
