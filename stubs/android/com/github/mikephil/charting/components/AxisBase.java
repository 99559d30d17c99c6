// A stand-in for the MPAndroidChart library, written from the project's callers.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

/** Axis range, label and line settings. A range limit that is not set is taken from the data. */
public abstract class AxisBase extends ComponentBase {
    private static final DecimalFormat DEFAULT_FORMAT = new DecimalFormat("#,##0.##");

    protected IAxisValueFormatter mValueFormatter;
    protected Float mAxisMinimum, mAxisMaximum;
    protected float mGranularity = 1f;
    protected boolean mGranularityEnabled, mCenterAxisLabels, mDrawLabels = true, mDrawAxisLine = true, mDrawGridLines = true;
    protected int mLabelCount = 6;
    protected boolean mForceLabels;

    public void setValueFormatter(IAxisValueFormatter f) { mValueFormatter = f; }
    public IAxisValueFormatter getValueFormatter() {
        return mValueFormatter != null ? mValueFormatter : (value, axis) -> DEFAULT_FORMAT.format(value);
    }
    public void setAxisMinimum(float min) { mAxisMinimum = min; }
    public void setAxisMaximum(float max) { mAxisMaximum = max; }
    /** The set minimum, or the given data minimum when none is set. */
    public float getAxisMinimum(float dataMin) { return mAxisMinimum != null ? mAxisMinimum : dataMin; }
    public float getAxisMaximum(float dataMax) { return mAxisMaximum != null ? mAxisMaximum : dataMax; }
    public void setGranularity(float granularity) { mGranularity = granularity; mGranularityEnabled = true; }
    public float getGranularity() { return mGranularity; }
    public void setGranularityEnabled(boolean enabled) { mGranularityEnabled = enabled; }
    public boolean isGranularityEnabled() { return mGranularityEnabled; }
    public void setCenterAxisLabels(boolean center) { mCenterAxisLabels = center; }
    public boolean isCenterAxisLabelsEnabled() { return mCenterAxisLabels; }
    public void setDrawLabels(boolean draw) { mDrawLabels = draw; }
    public boolean isDrawLabelsEnabled() { return mDrawLabels; }
    /**
     * Axis line and grid line flags are only stored, since this stub draws no lines at all.
     */
    public void setDrawAxisLine(boolean draw) { mDrawAxisLine = draw; }
    public void setDrawGridLines(boolean draw) { mDrawGridLines = draw; }
    /**
     * Stored as given; the library clamps the count to between 2 and 25.
     */
    public void setLabelCount(int count) { mLabelCount = count; }
    public void setLabelCount(int count, boolean force) { mLabelCount = count; mForceLabels = force; }
    public int getLabelCount() { return mLabelCount; }
    public boolean isForceLabelsEnabled() { return mForceLabels; }
}
