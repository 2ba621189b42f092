/*
 * Stand-in for MPAndroidChart 2.1 (com.github.PhilJay:MPAndroidChart, not served by a registry here)
 * LineChart: each data set as a line through its values (x index left to right), with circles,
 * value texts and an optional fill; the y axes' labels at the sides and the x labels above or below.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected RectF drawChart(Canvas canvas, RectF area) {
        XAxis xAxis = getXAxis();
        YAxis[] axes = {getAxisLeft(), getAxisRight()};
        float[][] ranges = {getRange(axes[0]), getRange(axes[1])};
        String[][] labels = new String[2][];
        float[][] labelValues = new float[2][];
        float gap = dp(4f);

        // room for the labels around the data
        RectF content = new RectF(area);
        for (int a = 0; a < 2; a++) {
            if (!axes[a].isEnabled() || !axes[a].isDrawLabelsEnabled()) {
                continue;
            }
            labelValues[a] = new float[axes[a].getLabelCount()];
            labels[a] = getAxisLabels(axes[a], ranges[a], labelValues[a]);
            setTextPaint(axes[a].getTextSize(), Paint.Align.LEFT);
            float width = 0f;
            for (String label : labels[a]) {
                width = Math.max(width, mPaint.measureText(label));
            }
            if (a == 0) {
                content.left += width + gap;
            } else {
                content.right -= width + gap;
            }
        }
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        if (xLabels) {
            float height = dp(xAxis.getTextSize()) + gap;
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                content.bottom -= height;
            } else {
                content.top += height;
            }
        }
        float valueTextSize = 0f;
        for (LineDataSet set : mData.getDataSets()) {
            valueTextSize = Math.max(valueTextSize, set.getValueTextSize());
        }
        content.top += dp(valueTextSize) + gap;
        if (content.width() <= 0 || content.height() <= 0) {
            return area;
        }

        drawGridBackground(canvas, content);

        // y axes: labels beside the data, grid lines across it
        for (int a = 0; a < 2; a++) {
            if (!axes[a].isEnabled()) {
                continue;
            }
            float[] values = labelValues[a] != null ? labelValues[a] : new float[axes[a].getLabelCount()];
            if (labels[a] == null) {
                getAxisLabels(axes[a], ranges[a], values);
            }
            for (int i = 0; i < values.length; i++) {
                float y = toY(values[i], ranges[a], content);
                if (axes[a].isDrawGridLinesEnabled()) {
                    drawGridLine(canvas, content.left, y, content.right, y);
                }
                if (labels[a] != null) {
                    setTextPaint(axes[a].getTextSize(), a == 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
                    canvas.drawText(labels[a][i], a == 0 ? content.left - gap : content.right + gap, y + mPaint.getTextSize() / 3f, mPaint);
                }
            }
        }

        // x axis: a label (and grid line) at each index, skipping labels that would overlap
        List<String> xVals = mData.getXVals();
        if (xAxis.isEnabled()) {
            setTextPaint(xAxis.getTextSize(), Paint.Align.CENTER);
            float widest = 0f;
            for (String xVal : xVals) {
                widest = Math.max(widest, mPaint.measureText(xVal));
            }
            int step = Math.max(1, (int) Math.ceil((widest + gap) * xVals.size() / content.width()));
            for (int i = 0; i < xVals.size(); i += step) {
                float x = toX(i, xVals.size(), content);
                if (xAxis.isDrawGridLinesEnabled()) {
                    drawGridLine(canvas, x, content.top, x, content.bottom);
                }
                if (xLabels) {
                    setTextPaint(xAxis.getTextSize(), Paint.Align.CENTER);
                    float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? content.bottom + gap + mPaint.getTextSize() : content.top - gap;
                    canvas.drawText(xVals.get(i), x, y, mPaint);
                }
            }
        }

        // the data sets
        for (int s = 0; s < mData.getDataSets().size(); s++) {
            LineDataSet set = mData.getDataSets().get(s);
            List<Entry> entries = set.getYVals();
            if (entries.isEmpty()) {
                continue;
            }
            float[] range = ranges[set.getAxisDependency() == YAxis.AxisDependency.LEFT ? 0 : 1];
            Path line = new Path();
            for (int i = 0; i < entries.size(); i++) {
                float x = toX(entries.get(i).getXIndex(), xVals.size(), content);
                float y = toY(entries.get(i).getVal(), range, content);
                if (i == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(toX(entries.get(entries.size() - 1).getXIndex(), xVals.size(), content), content.bottom);
                fill.lineTo(toX(entries.get(0).getXIndex(), xVals.size(), content), content.bottom);
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            mPaint.setColor(set.getColor(0));
            canvas.drawPath(line, mPaint);
            for (Entry entry : entries) {
                float x = toX(entry.getXIndex(), xVals.size(), content);
                float y = toY(entry.getVal(), range, content);
                if (set.isDrawCirclesEnabled()) {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, dp(set.getCircleSize()) / 2f, mPaint);
                }
                setTextPaint(set.getValueTextSize(), Paint.Align.CENTER);
                // Each entry's value text is drawn however many entries the data holds, unlike
                // MPAndroidChart, which leaves out value texts once the entry count reaches the
                // chart's max visible value count (100 by default).
                canvas.drawText(formatValue(set, s, entry, entry.getVal()), x, y - dp(set.getCircleSize()) / 2f - gap, mPaint);
            }
        }
        return content;
    }

    private static float toX(int xIndex, int xCount, RectF content) {
        return xCount > 1 ? content.left + xIndex * content.width() / (xCount - 1) : content.centerX();
    }

    private static float toY(float value, float[] range, RectF content) {
        return content.bottom - (value - range[0]) / (range[1] - range[0]) * content.height();
    }
}
