/*
 * Stand-in for MPAndroidChart 2.1 (com.github.PhilJay:MPAndroidChart, not served by a registry here)
 * HorizontalBarChart: one horizontal bar per x index (index 0 at the bottom), its stack values
 * side by side from zero (negative ones to the left) each in its color, with each value's text
 * beyond its end. The left axis' labels run along the top, the right axis' along the bottom.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class HorizontalBarChart extends BarLineChartBase<BarData> {

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected RectF drawChart(Canvas canvas, RectF area) {
        XAxis xAxis = getXAxis();
        YAxis[] axes = {getAxisLeft(), getAxisRight()};
        float[][] ranges = {getRange(axes[0]), getRange(axes[1])};
        List<String> xVals = mData.getXVals();
        float gap = dp(4f);

        // room for the labels around the data
        RectF content = new RectF(area);
        for (int a = 0; a < 2; a++) {
            if (axes[a].isEnabled() && axes[a].isDrawLabelsEnabled()) {
                float height = dp(axes[a].getTextSize()) + gap;
                if (a == 0) {
                    content.top += height;
                } else {
                    content.bottom -= height;
                }
            }
        }
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        if (xLabels) {
            setTextPaint(xAxis.getTextSize(), Paint.Align.RIGHT);
            float widest = 0f;
            for (String xVal : xVals) {
                widest = Math.max(widest, mPaint.measureText(xVal));
            }
            content.left += widest + gap;
        }
        if (content.width() <= 0 || content.height() <= 0) {
            return area;
        }

        drawGridBackground(canvas, content);

        // y axes: grid lines across the bars, labels above (left axis) or below (right axis)
        for (int a = 0; a < 2; a++) {
            if (!axes[a].isEnabled()) {
                continue;
            }
            float[] values = new float[axes[a].getLabelCount()];
            String[] labels = getAxisLabels(axes[a], ranges[a], values);
            for (int i = 0; i < values.length; i++) {
                float x = toX(values[i], ranges[a], content);
                if (axes[a].isDrawGridLinesEnabled()) {
                    drawGridLine(canvas, x, content.top, x, content.bottom);
                }
                if (axes[a].isDrawLabelsEnabled()) {
                    setTextPaint(axes[a].getTextSize(), Paint.Align.CENTER);
                    canvas.drawText(labels[i], x, a == 0 ? content.top - gap : content.bottom + gap + mPaint.getTextSize(), mPaint);
                }
            }
        }

        // x axis: a slot per index, from the bottom up
        float slot = content.height() / xVals.size();
        if (xAxis.isEnabled()) {
            for (int i = 0; i < xVals.size(); i++) {
                float y = content.bottom - (i + 0.5f) * slot;
                if (xAxis.isDrawGridLinesEnabled()) {
                    drawGridLine(canvas, content.left, y, content.right, y);
                }
                if (xLabels) {
                    setTextPaint(xAxis.getTextSize(), Paint.Align.RIGHT);
                    canvas.drawText(xVals.get(i), content.left - gap, y + mPaint.getTextSize() / 3f, mPaint);
                }
            }
        }

        // the bars: the data sets share each slot, side by side
        List<BarDataSet> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            BarDataSet set = sets.get(s);
            float[] range = ranges[set.getAxisDependency() == YAxis.AxisDependency.LEFT ? 0 : 1];
            float barHeight = slot * (1f - set.getBarSpacePercent() / 100f) / sets.size();
            for (BarEntry entry : set.getYVals()) {
                float top = content.bottom - (entry.getXIndex() + 0.5f) * slot - slot * (1f - set.getBarSpacePercent() / 100f) / 2f + s * barHeight;
                float negative = 0f;
                float positive = 0f;
                float[] vals = entry.getVals();
                for (int j = 0; j < vals.length; j++) {
                    float start = vals[j] < 0f ? negative : positive;
                    float end = start + vals[j];
                    if (vals[j] < 0f) {
                        negative = end;
                    } else {
                        positive = end;
                    }
                    float startX = toX(start, range, content);
                    float endX = toX(end, range, content);
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(set.getColor(j));
                    canvas.drawRect(Math.min(startX, endX), top, Math.max(startX, endX), top + barHeight, mPaint);

                    setTextPaint(set.getValueTextSize(), vals[j] < 0f ? Paint.Align.RIGHT : Paint.Align.LEFT);
                    // Each stack value's text is drawn however many entries the data holds, unlike
                    // MPAndroidChart, which leaves out value texts once the entry count reaches
                    // the chart's max visible value count (100 by default).
                    canvas.drawText(formatValue(set, s, entry, vals[j]), vals[j] < 0f ? endX - gap : endX + gap,
                            top + barHeight / 2f + mPaint.getTextSize() / 3f, mPaint);
                }
            }
        }
        return content;
    }

    private static float toX(float value, float[] range, RectF content) {
        return content.left + (value - range[0]) / (range[1] - range[0]) * content.width();
    }
}
