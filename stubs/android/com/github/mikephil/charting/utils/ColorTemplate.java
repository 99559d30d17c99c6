// A stand-in for the MPAndroidChart library, written from the project's callers.
package com.github.mikephil.charting.utils;

/** Ready-made colour palettes and a hex colour parser. */
public class ColorTemplate {
    public static final int[] VORDIPLOM_COLORS = { rgb("#c0ff8c"), rgb("#fff78c"), rgb("#ffd08c"), rgb("#8ceaff"), rgb("#ff8c9d") };
    public static final int[] JOYFUL_COLORS = { rgb("#d9508a"), rgb("#fe9507"), rgb("#fef7a0"), rgb("#6aa786"), rgb("#35c2d1") };
    public static final int[] COLORFUL_COLORS = { rgb("#c12552"), rgb("#ff6600"), rgb("#f5c700"), rgb("#6a961f"), rgb("#b36435") };
    public static final int[] PASTEL_COLORS = { rgb("#405980"), rgb("#6d8fb3"), rgb("#b3a4d9"), rgb("#d9b8a4"), rgb("#f2e6bf") };
    public static final int[] LIBERTY_COLORS = { rgb("#cfe8e7"), rgb("#94d4d4"), rgb("#88b4bb"), rgb("#76aeaf"), rgb("#2a6d82") };

    /** "#rrggbb" to an opaque colour int. */
    public static int rgb(String hex) {
        return 0xFF000000 | Integer.parseInt(hex.replace("#", ""), 16);
    }

    public static int getHoloBlue() {
        return rgb("#33b5e5");
    }
}
