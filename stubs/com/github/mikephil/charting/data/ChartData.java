/*
 * Stand-in for MPAndroidChart 2.1 (com.github.PhilJay:MPAndroidChart, not served by a registry here)
 * ChartData: the x labels and the data sets of a chart.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {

    private final List<String> mXVals;
    private final List<T> mDataSets;

    public ChartData(List<String> xVals, List<T> dataSets) {
        mXVals = xVals;
        mDataSets = dataSets;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    /** The lowest value drawn against the axis (NaN if no set uses it). */
    public float getYMin(YAxis.AxisDependency axis) {
        float min = Float.NaN;
        for (T set : mDataSets) {
            if (set.getAxisDependency() == axis && !Float.isNaN(set.getYMin())) {
                min = Float.isNaN(min) ? set.getYMin() : Math.min(min, set.getYMin());
            }
        }
        return min;
    }

    /** The highest value drawn against the axis (NaN if no set uses it). */
    public float getYMax(YAxis.AxisDependency axis) {
        float max = Float.NaN;
        for (T set : mDataSets) {
            if (set.getAxisDependency() == axis && !Float.isNaN(set.getYMax())) {
                max = Float.isNaN(max) ? set.getYMax() : Math.max(max, set.getYMax());
            }
        }
        return max;
    }
}
