// A stand-in for the MPAndroidChart library, written from the project's callers.
package com.github.mikephil.charting.components;

/** The chart's description text; the callers only switch it off. */
public class Description extends ComponentBase {
}
