// A stand-in for the MPAndroidChart library, written from the project's callers.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.List;

/** Slices plus their spacing and value-line settings (kept, not drawn). */
public class PieDataSet extends DataSet<PieEntry> implements IPieDataSet {
    public enum ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }

    private float mSliceSpace, mSelectionShift = 12f, mLinePart1Offset = 75f, mLinePart1Length = 0.3f, mLinePart2Length = 0.4f;
    private ValuePosition mXValuePosition = ValuePosition.INSIDE_SLICE, mYValuePosition = ValuePosition.INSIDE_SLICE;

    public PieDataSet(List<PieEntry> values, String label) { super(values, label); }

    /**
     * Stored as given, unlike the library, which clamps the space to 0–20 dp and converts it to
     * pixels.
     */
    public void setSliceSpace(float space) { mSliceSpace = space; }
    public void setSelectionShift(float shift) { mSelectionShift = shift; }
    public void setValueLinePart1OffsetPercentage(float percent) { mLinePart1Offset = percent; }
    public void setValueLinePart1Length(float length) { mLinePart1Length = length; }
    public void setValueLinePart2Length(float length) { mLinePart2Length = length; }
    public void setXValuePosition(ValuePosition position) { mXValuePosition = position; }
    public void setYValuePosition(ValuePosition position) { mYValuePosition = position; }
}
