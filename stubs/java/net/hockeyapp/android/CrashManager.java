// Stand-in for HockeySDK's CrashManager: no crash server is contacted; register does nothing, so
// no crash reports are collected or uploaded.
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {

    /**
     * In HockeySDK, register installs its own uncaught-exception handler and sends, or offers to
     * send, crash reports saved earlier; this stub does neither.
     */
    public static void register(Context context, String appIdentifier, CrashManagerListener listener) {
    }
}
