// A stand-in for the MPAndroidChart library, written from the project's callers.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private float mLabelRotationAngle;

    public void setPosition(XAxisPosition position) { mPosition = position; }
    public void setLabelRotationAngle(float angle) { mLabelRotationAngle = angle; }
}
