// Stand-in for the maker's SDK MRGSApplication: keeps the app id and secret, reads the version
// from the package, and marks the first run in the SDK's user defaults; sessions are not counted.
package ru.pelraro.mrgservice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

class MRGSApplication {
    private static MRGSApplication sInstance;

    private String mAppId;
    private String mAppSecret;

    static synchronized MRGSApplication instance() {
        if (sInstance == null) {
            sInstance = new MRGSApplication();
        }
        return sInstance;
    }

    void setAppId(String appId) {
        mAppId = appId;
    }

    String getAppId() {
        return mAppId;
    }

    void setAppSecret(String secret) {
        mAppSecret = secret;
    }

    String getAppSecret() {
        return mAppSecret;
    }

    /**
     * True on the first run only.
     */
    synchronized boolean registerApplication() {
        boolean firstRun = !MRGS.getUserDefaults("MRGSRegistered", false);
        if (firstRun) {
            MRGS.setUserDefaults("MRGSRegistered", true);
        }
        return firstRun;
    }

    boolean isEffectiveRegistration() {
        return false;
    }

    void startSession() {
    }

    void endSession() {
    }

    void dateChange() {
    }

    String getApplicationVersion() {
        PackageInfo info = packageInfo();
        return info != null ? info.versionName : "";
    }

    String getApplicationBuild() {
        PackageInfo info = packageInfo();
        return info != null ? String.valueOf(info.versionCode) : "";
    }

    private PackageInfo packageInfo() {
        Context context = MRGService.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
