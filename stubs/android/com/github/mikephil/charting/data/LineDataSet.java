// A stand-in for the MPAndroidChart library, written from the project's callers.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** A line's entries plus its line, circle and fill settings (kept, not drawn). */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    private int mCircleColor, mFillColor, mFillAlpha = 85;
    private float mCircleRadius = 4f, mLineWidth = 1f;
    private boolean mDrawCircleHole = true;

    public LineDataSet(List<Entry> values, String label) { super(values, label); }

    public void setCircleColor(int color) { mCircleColor = color; }
    public void setCircleRadius(float radius) { mCircleRadius = radius; }
    public void setDrawCircleHole(boolean enabled) { mDrawCircleHole = enabled; }
    public void setFillColor(int color) { mFillColor = color; }
    public void setFillAlpha(int alpha) { mFillAlpha = alpha; }
    public void setLineWidth(float width) { mLineWidth = width; }
}
