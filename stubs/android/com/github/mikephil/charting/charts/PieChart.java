// A stand-in for the MPAndroidChart library, written from the project's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

/**
 * A pie of the first data set. Drawing writes each slice's value (its percentage of the total
 * when percent values are on) and label in the middle of the slice, and the centre text.
 */
public class PieChart extends Chart<PieData> {
    private CharSequence mCenterText;
    private float mCenterTextSize = 12f, mEntryLabelTextSize = 10f, mHoleRadius = 50f, mTransparentCircleRadius = 55f;
    private float mMaxAngle = 360f, mRotationAngle = 270f;
    private Typeface mCenterTextTypeface, mEntryLabelTypeface;
    private boolean mDrawCenterText = true, mDrawEntryLabels = true, mDrawHole = true, mDrawSlicesUnderHole, mRotationEnabled = true, mUsePercentValues;
    private int mEntryLabelColor = Color.WHITE, mHoleColor = Color.WHITE, mTransparentCircleColor = Color.WHITE, mTransparentCircleAlpha = 100;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterText(CharSequence text) { mCenterText = text; }
    public void setCenterTextSize(float sizeDp) { mCenterTextSize = sizeDp; }
    public void setCenterTextTypeface(Typeface tf) { mCenterTextTypeface = tf; }
    public void setDrawCenterText(boolean enabled) { mDrawCenterText = enabled; }
    public void setDrawEntryLabels(boolean enabled) { mDrawEntryLabels = enabled; }
    public void setEntryLabelColor(int color) { mEntryLabelColor = color; }
    public void setEntryLabelTextSize(float sizeDp) { mEntryLabelTextSize = sizeDp; }
    public void setEntryLabelTypeface(Typeface tf) { mEntryLabelTypeface = tf; }
    public void setDrawHoleEnabled(boolean enabled) { mDrawHole = enabled; }
    public void setDrawSlicesUnderHole(boolean enabled) { mDrawSlicesUnderHole = enabled; }
    /** Percent of the radius. */
    public void setHoleRadius(float percent) { mHoleRadius = percent; }
    /**
     * Hole colour, the transparent circle settings and the rotation switch are only stored and
     * change nothing drawn here.
     */
    public void setHoleColor(int color) { mHoleColor = color; }
    public void setTransparentCircleRadius(float percent) { mTransparentCircleRadius = percent; }
    public void setTransparentCircleColor(int color) { mTransparentCircleColor = color; }
    public void setTransparentCircleAlpha(int alpha) { mTransparentCircleAlpha = alpha; }
    /**
     * Stored as given; the library keeps the maximum angle between 90 and 360 degrees.
     */
    public void setMaxAngle(float degrees) { mMaxAngle = degrees; }
    /**
     * Used as given here; the library wraps the angle into the range 0 to 360.
     */
    public void setRotationAngle(float degrees) { mRotationAngle = degrees; }
    public void setRotationEnabled(boolean enabled) { mRotationEnabled = enabled; }
    public void setUsePercentValues(boolean enabled) { mUsePercentValues = enabled; }

    /**
     * Only texts are drawn; the slices, the hole and the transparent circle, which the library
     * paints, are not.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getDataSetCount() == 0) return;
        IPieDataSet set = mData.getDataSetByIndex(0);
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) total += Math.abs(set.getEntryForIndex(i).getY());
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(getWidth() - dp(mExtraLeft + mExtraRight), getHeight() - dp(mExtraTop + mExtraBottom)) / 2f;
        // texts sit halfway between the hole's edge and the rim
        float textRadius = radius * (1f + (mDrawHole ? mHoleRadius / 100f : 0f)) / 2f;
        float angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float share = total > 0f ? Math.abs(e.getY()) / total : 0f;
            double middle = Math.toRadians(angle + share * mMaxAngle / 2f);
            angle += share * mMaxAngle;
            float x = cx + (float) (textRadius * Math.cos(middle)), y = cy + (float) (textRadius * Math.sin(middle));
            if (set.isDrawValuesEnabled()) {
                float value = mUsePercentValues ? share * 100f : e.getY();
                String text = set.getValueFormatter().getFormattedValue(value, e, 0, mViewPortHandler);
                drawText(canvas, text, x, y, set.getValueTextColor(), set.getValueTextSize(), set.getValueTypeface(), Paint.Align.CENTER);
            }
            if (mDrawEntryLabels) {
                drawText(canvas, e.getLabel(), x, y + dp(mEntryLabelTextSize + 2f), mEntryLabelColor, mEntryLabelTextSize, mEntryLabelTypeface, Paint.Align.CENTER);
            }
        }
        if (mDrawCenterText && mCenterText != null) {
            drawText(canvas, mCenterText.toString(), cx, cy, Color.BLACK, mCenterTextSize, mCenterTextTypeface, Paint.Align.CENTER);
        }
    }
}
