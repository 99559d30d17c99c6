// A stand-in for the MPAndroidChart library, written from the project's callers.
package com.github.mikephil.charting.highlight;

/** A selected value; the callers only pass null to clear the selection. */
public class Highlight {
}
