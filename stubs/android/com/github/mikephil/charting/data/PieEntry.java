// A stand-in for the MPAndroidChart library, written from the project's callers.
package com.github.mikephil.charting.data;

/** A slice: its value and the label drawn on it. */
public class PieEntry extends Entry {
    private final String label;

    public PieEntry(float value, String label) { this(value, label, null); }
    public PieEntry(float value, String label, Object data) { super(0f, value, data); this.label = label; }

    public String getLabel() { return label; }
}
