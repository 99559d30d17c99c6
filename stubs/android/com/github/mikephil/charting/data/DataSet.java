// A stand-in for the MPAndroidChart library, written from the project's callers.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/** The common part of the data sets: entries, colours and value text settings. */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    private static final DecimalFormat DEFAULT_FORMAT = new DecimalFormat("#,##0.#");

    protected List<T> mValues;
    private final String mLabel;
    private List<Integer> mColors = new ArrayList<>();
    private IValueFormatter mValueFormatter;
    private boolean mDrawValues = true, mHighlightEnabled = true;
    private int mValueTextColor = Color.BLACK;
    private float mValueTextSize = 10f;
    private Typeface mValueTypeface;
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;

    public DataSet(List<T> values, String label) {
        mValues = values != null ? values : new ArrayList<>();
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    /**
     * The list is only stored, unlike MPAndroidChart, which also recomputes the set's minimum and
     * maximum values here (and in the constructor).
     */
    public void setValues(List<T> values) { mValues = values; }
    @Override public String getLabel() { return mLabel; }
    @Override public int getEntryCount() { return mValues.size(); }
    @Override public T getEntryForIndex(int index) { return mValues.get(index); }

    public void setColor(int color) { mColors = new ArrayList<>(); mColors.add(color); }
    public void setColors(int... colors) {
        mColors = new ArrayList<>();
        for (int c : colors) mColors.add(c);
    }
    public void setColors(List<Integer> colors) { mColors = colors; }
    @Override public int getColor(int index) { return mColors.get(index % mColors.size()); }

    @Override public IValueFormatter getValueFormatter() {
        return mValueFormatter != null ? mValueFormatter : (value, entry, i, vph) -> DEFAULT_FORMAT.format(value);
    }
    @Override public void setValueFormatter(IValueFormatter f) { mValueFormatter = f; }
    @Override public boolean isDrawValuesEnabled() { return mDrawValues; }
    @Override public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
    @Override public int getValueTextColor() { return mValueTextColor; }
    @Override public void setValueTextColor(int color) { mValueTextColor = color; }
    @Override public float getValueTextSize() { return mValueTextSize; }
    /**
     * The size is kept as given, unlike the library, which converts it from dp to pixels.
     */
    @Override public void setValueTextSize(float size) { mValueTextSize = size; }
    @Override public Typeface getValueTypeface() { return mValueTypeface; }
    @Override public void setValueTypeface(Typeface tf) { mValueTypeface = tf; }
    /**
     * This and the axis dependency are only stored; nothing here reads them, while in the library
     * they steer highlighting and which y axis scales the set.
     */
    public void setHighlightEnabled(boolean enabled) { mHighlightEnabled = enabled; }
    public void setAxisDependency(YAxis.AxisDependency dependency) { mAxisDependency = dependency; }
}
