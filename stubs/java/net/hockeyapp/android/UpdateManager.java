// Stand-in for HockeySDK's UpdateManager: no update server is contacted, so no update is found.
package net.hockeyapp.android;

import android.content.Context;

public class UpdateManager {

    /**
     * HockeySDK checks its update server here and tells the listener about a newer build; this
     * stub never calls the listener.
     */
    public static void registerForBackground(Context context, String appIdentifier, UpdateManagerListener listener) {
    }
}
