// A stand-in for the MPAndroidChart library, written from the project's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/**
 * A chart with an x axis and two y axes. Drawing maps the data range (or the range set on the
 * axes) onto the view and writes entry values, x labels and y labels there.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    private static final int MAX_LABELS = 200;

    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private boolean mDoubleTapToZoom = true, mDragEnabled = true, mDrawGridBackground, mHighlightPerDrag = true, mPinchZoom, mScaleEnabled = true;
    private int mMaxVisibleCount = 100;
    private float mLeft, mTop, mRight, mBottom, mXMin, mXMax, mYMin, mYMax;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { mDoubleTapToZoom = enabled; }
    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }
    public void setHighlightPerDragEnabled(boolean enabled) { mHighlightPerDrag = enabled; }
    public void setPinchZoom(boolean enabled) { mPinchZoom = enabled; }
    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }
    /** Values are written only while the chart holds no more entries than this. */
    public void setMaxVisibleValueCount(int count) { mMaxVisibleCount = count; }

    /** True when x runs down the view and y across it. */
    protected boolean isHorizontal() { return false; }

    /**
     * An empty range puts every point in the middle of the view; the library instead widens such a
     * range by one unit each way.
     */
    private static float frac(float v, float min, float max) {
        return max > min ? (v - min) / (max - min) : 0.5f;
    }

    /** View coordinates of a data point. */
    protected float[] toPixels(float x, float y) {
        float fx = frac(x, mXMin, mXMax), fy = frac(y, mYMin, mYMax);
        return isHorizontal()
                ? new float[] { mLeft + fy * (mRight - mLeft), mTop + fx * (mBottom - mTop) }
                : new float[] { mLeft + fx * (mRight - mLeft), mBottom - fy * (mBottom - mTop) };
    }

    /**
     * Only value and label texts are drawn here; the library also draws the bars or lines, the
     * grid, the axis lines and the highlights.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) return;
        // Starting y at zero keeps zero in the range even when all the data is positive, and both
        // y axes use the left axis's range; in the library, each axis is fitted to the sets that
        // depend on it.
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = 0f, yMax = 0f;
        int count = 0;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++, count++) {
                Entry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX()); xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY()); yMax = Math.max(yMax, e.getY());
            }
        }
        if (count == 0) { xMin = 0f; xMax = 0f; }
        mXMin = mXAxis.getAxisMinimum(xMin); mXMax = mXAxis.getAxisMaximum(xMax);
        mYMin = mAxisLeft.getAxisMinimum(yMin); mYMax = mAxisLeft.getAxisMaximum(yMax);
        mLeft = dp(mExtraLeft + 32f); mTop = dp(mExtraTop + 16f);
        mRight = getWidth() - dp(mExtraRight + 32f); mBottom = getHeight() - dp(mExtraBottom + 20f);

        if (count <= mMaxVisibleCount) drawValues(canvas);
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) drawXLabels(canvas);
        drawYLabels(canvas, mAxisLeft);
        drawYLabels(canvas, mAxisRight);
    }

    private void drawValues(Canvas canvas) {
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(s);
            if (!set.isDrawValuesEnabled()) continue;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                String text = set.getValueFormatter().getFormattedValue(e.getY(), e, s, mViewPortHandler);
                float[] p = toPixels(e.getX(), e.getY());
                if (isHorizontal()) {
                    drawText(canvas, text, p[0] + dp(4f), p[1], set.getValueTextColor(), set.getValueTextSize(), set.getValueTypeface(), Paint.Align.LEFT);
                } else {
                    drawText(canvas, text, p[0], p[1] - dp(4f), set.getValueTextColor(), set.getValueTextSize(), set.getValueTypeface(), Paint.Align.CENTER);
                }
            }
        }
    }

    /**
     * A forced label count spreads that many labels over the range; otherwise a label sits on
     * every granularity step (1 by default), or in the middle of each step when labels are centred;
     * the formatter is then still handed the step's start (0, 1, ...), as the library does.
     */
    private void drawXLabels(Canvas canvas) {
        // Unforced labels here ignore the label count and use granularity even when it is off; the
        // library derives an interval from the label count and applies granularity only when it is
        // enabled.
        float step = mXAxis.getGranularity() > 0f ? mXAxis.getGranularity() : 1f;
        float first = (float) Math.ceil(mXMin / step) * step, shift = 0f;
        int n = (int) Math.floor((mXMax - first) / step) + 1;
        if (mXAxis.isForceLabelsEnabled() && mXAxis.getLabelCount() > 1) {
            n = mXAxis.getLabelCount();
            first = mXMin;
            step = (mXMax - mXMin) / (n - 1);
        } else if (mXAxis.isCenterAxisLabelsEnabled()) {
            first = mXMin;
            shift = step / 2f;
            n = (int) Math.floor((mXMax - mXMin) / step);
        }
        for (int k = 0; k < Math.min(n, MAX_LABELS); k++) {
            float v = first + k * step;
            String text = mXAxis.getValueFormatter().getFormattedValue(v, mXAxis);
            float[] p = toPixels(v + shift, mYMin);
            if (isHorizontal()) {
                drawText(canvas, text, mLeft - dp(4f), p[1], mXAxis.getTextColor(), mXAxis.getTextSize(), mXAxis.getTypeface(), Paint.Align.RIGHT);
            } else {
                drawText(canvas, text, p[0], mBottom + dp(mXAxis.getTextSize() + 2f), mXAxis.getTextColor(), mXAxis.getTextSize(), mXAxis.getTypeface(), Paint.Align.CENTER);
            }
        }
    }

    /** Evenly spaced labels over the y range, spaced at least one granularity step apart. */
    private void drawYLabels(Canvas canvas, YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return;
        int n = Math.max(axis.getLabelCount(), 2);
        // The step is not rounded and labels start at the minimum; the library rounds the interval
        // to a neat number and places labels on its multiples.
        float step = (mYMax - mYMin) / (n - 1);
        if (axis.isGranularityEnabled()) step = Math.max(step, axis.getGranularity());
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        for (int k = 0; k < MAX_LABELS && (k == 0 || (step > 0f && mYMin + k * step <= mYMax)); k++) {
            float v = mYMin + k * step;
            String text = axis.getValueFormatter().getFormattedValue(v, axis);
            float[] p = toPixels(mXMin, v);
            if (isHorizontal()) {
                drawText(canvas, text, p[0], left ? mTop - dp(4f) : mBottom + dp(axis.getTextSize() + 2f), axis.getTextColor(), axis.getTextSize(), axis.getTypeface(), Paint.Align.CENTER);
            } else {
                drawText(canvas, text, left ? mLeft - dp(4f) : mRight + dp(4f), p[1], axis.getTextColor(), axis.getTextSize(), axis.getTypeface(), left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            }
        }
    }
}
