/*
 * Two unrelated static helpers, each a pure function of its arguments and, for sizes, the
 * context's display metrics.
 */
package ru.pelraro.games.util;

import android.content.Context;

/**
 * Small text and size helpers for server strings and layout code.
 */
public class TextEditorUtil {

    /**
     * Turns the HTML entity "&amp;amp;" into a plain "&amp;", e.g. "Tom &amp;amp; Jerry" becomes
     * "Tom &amp; Jerry".
     */
    public static String replaceAmpersand(String text) {
        // This is one left-to-right pass, so a doubly escaped "&amp;amp;" becomes "&amp;", not
        // "&". A null text throws NullPointerException.
        return text.replace("&amp;", "&");
    }

    /**
     * Density-independent pixels to pixels for the context's screen.
     */
    public static float convertDpToPx(Context context, float dp) {
        // There is no rounding: at density 1.5, 10 dp gives 15.0 px and 5 dp gives 7.5 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
