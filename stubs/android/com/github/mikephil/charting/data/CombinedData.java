// A stand-in for the MPAndroidChart library, written from the project's callers.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/** Bar data and line data drawn in one chart; its data sets are the bar sets then the line sets. */
public class CombinedData extends ChartData<IDataSet<? extends Entry>> {
    private BarData mBarData;
    private LineData mLineData;

    public CombinedData() { super(); }

    public void setData(BarData data) { mBarData = data; collect(); }
    public void setData(LineData data) { mLineData = data; collect(); }
    public BarData getBarData() { return mBarData; }

    private void collect() {
        mDataSets.clear();
        if (mBarData != null) mDataSets.addAll(mBarData.getDataSets());
        if (mLineData != null) mDataSets.addAll(mLineData.getDataSets());
    }
}
