/*
 * Stand-in for MPAndroidChart 2.1 (com.github.PhilJay:MPAndroidChart, not served by a registry here)
 * BarDataSet: one bar per entry, stacked when the entry holds several values (negative values to one
 * side of zero, positive ones to the other), each stack value in its own color.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    private float mBarSpacePercent = 15f;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    /** The part of each bar's slot left empty, in percent. */
    public void setBarSpacePercent(float percent) {
        mBarSpacePercent = percent;
    }

    public float getBarSpacePercent() {
        return mBarSpacePercent;
    }

    @Override
    public float getYMin() {
        float min = Float.NaN;
        for (BarEntry entry : getYVals()) {
            min = Float.isNaN(min) ? entry.getNegativeSum() : Math.min(min, entry.getNegativeSum());
        }
        return min;
    }

    @Override
    public float getYMax() {
        float max = Float.NaN;
        for (BarEntry entry : getYVals()) {
            max = Float.isNaN(max) ? entry.getPositiveSum() : Math.max(max, entry.getPositiveSum());
        }
        return max;
    }
}
