// A stand-in for the MPAndroidChart library, written from the project's callers.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption { EaseInOutQuad }
}
