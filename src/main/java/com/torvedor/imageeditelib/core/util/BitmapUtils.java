/*
 * Picks a power-of-two sample size for bitmap decoding.
 */
package com.torvedor.imageeditelib.core.util;

/**
 * 位图解码用到的计算.
 */
public class BitmapUtils {

    public static final boolean DEBUG = false;

    /**
     * @return 不小于 ratio 的 2 的幂, 作为 inSampleSize
     */
    public static int calculateSampleSize(int ratio) {
        // Doubles from 1 until it reaches ratio: ratio 5 goes 1, 2, 4, 8 and returns 8, while a
        // ratio of 1 or less returns 1.
        int size = 1;
        while (size < ratio) {
            size <<= 1;
        }
        return size;
    }
}
