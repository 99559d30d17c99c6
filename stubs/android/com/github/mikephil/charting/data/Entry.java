// A stand-in for the MPAndroidChart library, written from the project's callers.
package com.github.mikephil.charting.data;

/** One point: an x position, a y value and an optional object the caller attaches. */
public class Entry {
    private float x;
    private final float y;
    private final Object data;

    public Entry(float x, float y) { this(x, y, null); }
    public Entry(float x, float y, Object data) { this.x = x; this.y = y; this.data = data; }

    public float getX() { return x; }
    void setX(float x) { this.x = x; }
    public float getY() { return y; }
    public Object getData() { return data; }
}
