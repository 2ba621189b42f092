/*
 * Stand-in for MPAndroidChart 2.1 (com.github.PhilJay:MPAndroidChart, not served by a registry here)
 * ValueFormatter: the text drawn for a data value.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface ValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
