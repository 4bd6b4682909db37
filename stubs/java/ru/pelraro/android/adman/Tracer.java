// Stand-in for the ad library's Tracer: only the debug-log switch the app sets; the stand-in
// logs nothing.
package ru.pelraro.android.adman;

public class Tracer {
    public static boolean enabled = true;
}
