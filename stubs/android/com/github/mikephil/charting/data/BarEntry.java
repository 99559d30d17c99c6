// A stand-in for the MPAndroidChart library, written from the project's callers.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) { super(x, y); }
    /** Icons are not drawn by this stand-in. */
    public BarEntry(float x, float y, Drawable icon) { super(x, y); }
    public BarEntry(float x, float y, Object data) { super(x, y, data); }
}
