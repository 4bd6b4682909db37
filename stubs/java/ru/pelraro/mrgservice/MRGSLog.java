// Stand-in for the maker's SDK MRGSLog: writes to android.util.Log under one tag; verbose and
// debug lines only while the SDK's debug option is on.
package ru.pelraro.mrgservice;

import android.util.Log;

class MRGSLog {
    static final String LOG_TAG = "MRGService";

    static void v(String message) {
        if (MRGService._debug) {
            Log.v(LOG_TAG, message);
        }
    }

    static void d(String message) {
        if (MRGService._debug) {
            Log.d(LOG_TAG, message);
        }
    }

    /**
     * Logs the name of the calling method.
     */
    static void function() {
        if (MRGService._debug) {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            if (trace.length > 2) {
                Log.v(LOG_TAG, trace[2].getClassName() + "." + trace[2].getMethodName());
            }
        }
    }

    static void error(String message) {
        Log.e(LOG_TAG, message);
    }

    static void error(String message, Throwable tr) {
        Log.e(LOG_TAG, message, tr);
    }

    static void error(Throwable tr) {
        Log.e(LOG_TAG, String.valueOf(tr.getMessage()), tr);
    }
}
