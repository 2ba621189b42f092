/*
 * Stand-in for MPAndroidChart 2.1 (com.github.PhilJay:MPAndroidChart, not served by a registry here)
 * BarLineChartBase: a ViewGroup (child views given in the layout lie over the chart) that draws its
 * data plainly: no touch, zoom or animation. It holds the axes, the legend, the description and the
 * data; LineChart and HorizontalBarChart draw the data.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public abstract class BarLineChartBase<T extends ChartData<?>> extends FrameLayout {

    private final DecimalFormat mDefaultFormat = new DecimalFormat("###,###,##0.0");
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private String mDescription = "Description";
    private boolean mDrawGridBackground = true;
    private boolean mDrawBorders = false;

    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected T mData;

    public BarLineChartBase(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public void setDescription(String desc) {
        mDescription = desc;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    /** The stand-in handles no touch. */
    public void setTouchEnabled(boolean enabled) {
    }

    /** The stand-in does not zoom. */
    public void setPinchZoom(boolean enabled) {
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    /** Removes the data: nothing is drawn until new data is set. */
    public void clear() {
        mData = null;
        invalidate();
    }

    /** The stand-in does not animate: it draws the data at once. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getXVals().isEmpty()) {
            return;
        }
        float margin = dp(8f);
        RectF area = new RectF(getPaddingLeft() + margin, getPaddingTop() + margin,
                getWidth() - getPaddingRight() - margin, getHeight() - getPaddingBottom() - margin);
        if (area.width() <= 0 || area.height() <= 0) {
            return;
        }
        RectF content = drawChart(canvas, area);
        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(1f));
            mPaint.setColor(Color.BLACK);
            canvas.drawRect(content, mPaint);
        }
        if (mDescription != null && !mDescription.isEmpty()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextSize(dp(9f));
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, area.right, area.bottom, mPaint);
        }
    }

    /**
     * Draws the axes and the data in the area; returns the part the data takes.
     */
    protected abstract RectF drawChart(Canvas canvas, RectF area);

    protected void drawGridBackground(Canvas canvas, RectF content) {
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, mPaint);
        }
    }

    protected void drawGridLine(Canvas canvas, float startX, float startY, float stopX, float stopY) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1f));
        mPaint.setColor(Color.rgb(200, 200, 200));
        canvas.drawLine(startX, startY, stopX, stopY, mPaint);
    }

    /**
     * The range {min, max} of an axis for the data drawn against it (or all the data when none is).
     */
    protected float[] getRange(YAxis axis) {
        float min = mData.getYMin(axis.getAxisDependency());
        float max = mData.getYMax(axis.getAxisDependency());
        if (Float.isNaN(min)) {
            YAxis.AxisDependency other = axis.getAxisDependency() == YAxis.AxisDependency.LEFT ? YAxis.AxisDependency.RIGHT : YAxis.AxisDependency.LEFT;
            min = mData.getYMin(other);
            max = mData.getYMax(other);
        }
        return axis.getRange(min, max);
    }

    /** The axis labels, evenly spaced from the range's min to its max. */
    protected String[] getAxisLabels(YAxis axis, float[] range, float[] values) {
        String[] labels = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = range[0] + i * (range[1] - range[0]) / (values.length - 1);
            labels[i] = axis.getValueFormatter() != null ? axis.getValueFormatter().getFormattedValue(values[i], axis) : mDefaultFormat.format(values[i]);
        }
        return labels;
    }

    protected String formatValue(DataSet<?> set, int dataSetIndex, Entry entry, float value) {
        return set.getValueFormatter() != null ? set.getValueFormatter().getFormattedValue(value, entry, dataSetIndex, mViewPortHandler) : mDefaultFormat.format(value);
    }

    /** Sets the paint for text of the given size (dp). */
    protected void setTextPaint(float sizeDp, Paint.Align align) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(dp(sizeDp));
        mPaint.setTextAlign(align);
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
