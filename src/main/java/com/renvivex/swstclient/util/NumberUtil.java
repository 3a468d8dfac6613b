/*
 * Compares floating-point values with a fixed absolute tolerance of 1e-4.
 */
package com.renvivex.swstclient.util;

public class NumberUtil {

    private static final double EPSILON = 1e-4;

    private NumberUtil() {
    }

    /**
     * 0.1 and 0.10005 are equal here; NaN or two infinities never are.
     */
    public static boolean isEqual(double a, double b) {
        return Math.abs(a - b) < EPSILON;
    }

    public static boolean isEqual(float a, float b) {
        return Math.abs(a - b) < EPSILON;
    }
}
