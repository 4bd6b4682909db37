// Stand-in for HockeySDK's UpdateManagerListener: the type of UpdateManager's listener argument.
package net.hockeyapp.android;

/**
 * Declares none of HockeySDK's callbacks, such as onUpdateAvailable.
 */
public abstract class UpdateManagerListener {
}
