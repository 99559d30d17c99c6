// A stand-in for the MPAndroidChart library, written from the project's callers.
package com.github.mikephil.charting.components;

/** Legend settings; this stand-in keeps them but draws no legend. */
public class Legend extends ComponentBase {
    /**
     * Only SQUARE and LINE here, while MPAndroidChart's LegendForm also has NONE, EMPTY, DEFAULT
     * and CIRCLE.
     */
    public enum LegendForm { SQUARE, LINE }
    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }
    /**
     * No CENTER here, unlike MPAndroidChart.
     */
    public enum LegendVerticalAlignment { TOP, BOTTOM }
    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private LegendForm mForm = LegendForm.SQUARE;
    private LegendHorizontalAlignment mHorizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendVerticalAlignment mVerticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;
    private boolean mDrawInside;
    private float mFormSize = 8f, mXEntrySpace = 6f, mYEntrySpace;

    public void setForm(LegendForm form) { mForm = form; }
    public void setHorizontalAlignment(LegendHorizontalAlignment value) { mHorizontalAlignment = value; }
    public void setVerticalAlignment(LegendVerticalAlignment value) { mVerticalAlignment = value; }
    public void setOrientation(LegendOrientation value) { mOrientation = value; }
    public void setDrawInside(boolean value) { mDrawInside = value; }
    public void setFormSize(float size) { mFormSize = size; }
    public void setXEntrySpace(float space) { mXEntrySpace = space; }
    public void setYEntrySpace(float space) { mYEntrySpace = space; }
}
