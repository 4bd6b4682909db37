// Stand-in for the tracker library's Tracer: debug lines go to android.util.Log.
package ru.pelraro.android.mytracker;

import android.util.Log;

public class Tracer {

    public static void d(String message) {
        Log.d("MyTracker", message);
    }
}
