// Stand-in for HockeySDK's Tracking: counts nothing and sends nothing.
package net.hockeyapp.android;

import android.app.Activity;

public class Tracking {

    /**
     * HockeySDK records the start time here, and stopUsage adds the elapsed time to a stored usage
     * total; this stub stores nothing.
     */
    public static void startUsage(Activity activity) {
    }

    public static void stopUsage(Activity activity) {
    }
}
