// A stand-in for the MPAndroidChart library, written from the project's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A view that keeps its data and settings and, when drawn, writes the value and label texts
 * through the formatters it was given. Animations finish at once.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T mData;
    protected final XAxis mXAxis = new XAxis();
    protected final Legend mLegend = new Legend();
    protected final Description mDescription = new Description();
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float mExtraLeft, mExtraTop, mExtraRight, mExtraBottom;
    protected Highlight[] mHighlights;
    private boolean mTouchEnabled = true, mHighlightPerTap = true;
    private float mDragDecelerationFrictionCoef = 0.9f;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) { mData = data; invalidate(); }
    public T getData() { return mData; }
    public void clear() { mData = null; invalidate(); }
    public void notifyDataSetChanged() { invalidate(); }

    public XAxis getXAxis() { return mXAxis; }
    public Legend getLegend() { return mLegend; }
    public Description getDescription() { return mDescription; }

    /**
     * Duration and easing are ignored; the library animates over the given time.
     */
    public void animateX(int durationMillis) { invalidate(); }
    public void animateY(int durationMillis) { invalidate(); }
    public void animateY(int durationMillis, Easing.EasingOption easing) { invalidate(); }

    /** null clears the highlight. */
    public void highlightValue(Highlight h) { highlightValues(h == null ? null : new Highlight[] { h }); }
    /**
     * Highlights are kept but never drawn by this stub, unlike the library.
     */
    public void highlightValues(Highlight[] highs) { mHighlights = highs; invalidate(); }

    /**
     * Stored only; this stub reacts to no touch, unlike the library.
     */
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
    public void setHighlightPerTapEnabled(boolean enabled) { mHighlightPerTap = enabled; }
    /**
     * Stored as given; the library keeps the coefficient at 0 or above and below 1.
     */
    public void setDragDecelerationFrictionCoef(float coef) { mDragDecelerationFrictionCoef = coef; }
    public void setExtraLeftOffset(float dp) { mExtraLeft = dp; }
    public void setExtraTopOffset(float dp) { mExtraTop = dp; }
    public void setExtraRightOffset(float dp) { mExtraRight = dp; }
    public void setExtraBottomOffset(float dp) { mExtraBottom = dp; }
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeft = left; mExtraTop = top; mExtraRight = right; mExtraBottom = bottom;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Writes one text with a plain paint; sizeDp is in dp. Empty texts are skipped. */
    protected void drawText(Canvas canvas, String text, float x, float y, int color, float sizeDp, Typeface tf, Paint.Align align) {
        if (text == null || text.isEmpty()) return;
        mPaint.setColor(color);
        mPaint.setTextSize(dp(sizeDp));
        mPaint.setTypeface(tf);
        mPaint.setTextAlign(align);
        canvas.drawText(text, x, y, mPaint);
    }
}
