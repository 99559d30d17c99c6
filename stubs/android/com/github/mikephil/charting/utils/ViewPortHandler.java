// A stand-in for the MPAndroidChart library, written from the project's callers.
package com.github.mikephil.charting.utils;

/** The drawing area of a chart, handed to value formatters; this stand-in keeps no state. */
public class ViewPortHandler {
}
