/*
 * Forwards to android.util.Log with the same tag, passing each message through String.valueOf.
 */
package ru.pelraro.games.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log used by the app's own classes.
 */
public class SLog {

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so logging a null value does
        // not fail.
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
