// Stand-in for HockeySDK's CrashManagerListener: the app's answer whether crashes upload without
// asking (unused by the stand-in CrashManager, which uploads nothing).
package net.hockeyapp.android;

/**
 * HockeySDK's listener has more callbacks than this one.
 */
public abstract class CrashManagerListener {

    public boolean shouldAutoUploadCrashes() {
        return false;
    }
}
