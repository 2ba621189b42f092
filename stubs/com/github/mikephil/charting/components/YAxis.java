/*
 * Stand-in for MPAndroidChart 2.1 (com.github.PhilJay:MPAndroidChart, not served by a registry here)
 * YAxis: a value axis (left or right), its range and its labels.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency mAxisDependency;
    private boolean mStartAtZero = true;
    private float mCustomAxisMax = Float.NaN;
    private float mCustomAxisMin = Float.NaN;
    private int mLabelCount = 6;
    private YAxisValueFormatter mValueFormatter;

    public YAxis(AxisDependency position) {
        mAxisDependency = position;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setStartAtZero(boolean enabled) {
        mStartAtZero = enabled;
    }

    public void setAxisMaxValue(float max) {
        mCustomAxisMax = max;
    }

    public void setAxisMinValue(float min) {
        mCustomAxisMin = min;
    }

    /**
     * The axis range {min, max} for data from dataMin to dataMax: the set bounds where given, else the
     * data range widened by 10% (and to zero when it starts at zero).
     */
    public float[] getRange(float dataMin, float dataMax) {
        float min = dataMin;
        float max = dataMax;
        if (mStartAtZero) {
            min = Math.min(0f, min);
            max = Math.max(0f, max);
        }
        float space = (max - min) == 0f ? 1f : (max - min) * 0.1f;
        if (!(mStartAtZero && min == 0f)) {
            min -= space;
        }
        if (!(mStartAtZero && max == 0f)) {
            max += space;
        }
        return new float[]{Float.isNaN(mCustomAxisMin) ? min : mCustomAxisMin, Float.isNaN(mCustomAxisMax) ? max : mCustomAxisMax};
    }

    /**
     * Clamped to 2..25 as in the library; force is not used, the labels are always spaced evenly
     * from the axis minimum to its maximum.
     */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public YAxisValueFormatter getValueFormatter() {
        return mValueFormatter;
    }
}
