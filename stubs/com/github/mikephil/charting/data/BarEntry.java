/*
 * Stand-in for MPAndroidChart 2.1 (com.github.PhilJay:MPAndroidChart, not served by a registry here)
 * BarEntry: a stacked bar at one x index; its value is the sum of the stack.
 */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    private final float[] mVals;

    public BarEntry(float[] vals, int xIndex) {
        super(sum(vals), xIndex);
        mVals = vals;
    }

    public float[] getVals() {
        return mVals;
    }

    /** The sum of the negative values of the stack (0 if none). */
    public float getNegativeSum() {
        float sum = 0f;
        for (float val : mVals) {
            if (val < 0f) {
                sum += val;
            }
        }
        return sum;
    }

    /** The sum of the positive values of the stack (0 if none). */
    public float getPositiveSum() {
        return getVal() - getNegativeSum();
    }

    private static float sum(float[] vals) {
        float sum = 0f;
        for (float val : vals) {
            sum += val;
        }
        return sum;
    }
}
