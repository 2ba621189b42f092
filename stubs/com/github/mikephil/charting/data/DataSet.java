/*
 * Stand-in for MPAndroidChart 2.1 (com.github.PhilJay:MPAndroidChart, not served by a registry here)
 * DataSet: a labelled list of entries with its colors, value text and the axis it is drawn against.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public abstract class DataSet<T extends Entry> {

    private final List<T> mYVals;
    private final String mLabel;
    private int[] mColors = {Color.rgb(140, 234, 255)};
    private float mValueTextSize = 17f;
    private ValueFormatter mValueFormatter;
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;

    public DataSet(List<T> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
    }

    public List<T> getYVals() {
        return mYVals;
    }

    public String getLabel() {
        return mLabel;
    }

    /** The lowest value the set draws. */
    public float getYMin() {
        float min = Float.NaN;
        for (T entry : mYVals) {
            min = Float.isNaN(min) ? entry.getVal() : Math.min(min, entry.getVal());
        }
        return min;
    }

    /** The highest value the set draws. */
    public float getYMax() {
        float max = Float.NaN;
        for (T entry : mYVals) {
            max = Float.isNaN(max) ? entry.getVal() : Math.max(max, entry.getVal());
        }
        return max;
    }

    public void setColor(int color) {
        mColors = new int[]{color};
    }

    public void setColors(int[] colors) {
        mColors = colors;
    }

    /** The colors repeat when there are fewer than entries (or stack values). */
    public int getColor(int index) {
        return mColors[index % mColors.length];
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return mAxisDependency;
    }
}
