// Stand-in for the maker's SDK MRGSDevice: device facts from android.os.Build, Locale and the
// runtime; no advertising id (no Play services) and reachability 0, so the SDK sends nothing.
package ru.pelraro.mrgservice;

import android.os.Build;

import java.util.Locale;
import java.util.UUID;

class MRGSDevice {
    private static MRGSDevice sInstance;

    private long mHwMemoryUse;

    static synchronized MRGSDevice instance() {
        if (sInstance == null) {
            sInstance = new MRGSDevice();
        }
        return sInstance;
    }

    /**
     * 0: the stand-in reports no connection, so the transfer manager keeps its buffer.
     */
    int getReachability() {
        return 0;
    }

    boolean isAdvertisingIdSet() {
        return false;
    }

    String getAdvertisingId() {
        return null;
    }

    /**
     * A random id made on first use and kept in the SDK's user defaults.
     */
    synchronized String getOpenUDID() {
        String id = MRGS.getUserDefaults("MRGSOpenUDID", "");
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            MRGS.setUserDefaults("MRGSOpenUDID", id);
        }
        return id;
    }

    String getOpenUDIDOld() {
        return getOpenUDID();
    }

    String getODIN1() {
        return MRGS.md5(getOpenUDID());
    }

    String getName() {
        return Build.MODEL;
    }

    String getPlatform() {
        return "Android";
    }

    String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    String getCountry() {
        return Locale.getDefault().getCountry();
    }

    String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    long getHwMemoryMax() {
        return Runtime.getRuntime().maxMemory();
    }

    long getHwMemoryUse() {
        return mHwMemoryUse;
    }

    void updateHwMemoryUse() {
        Runtime runtime = Runtime.getRuntime();
        mHwMemoryUse = runtime.totalMemory() - runtime.freeMemory();
    }

    boolean getTestDevice() {
        return MRGService.instance()._isTestDevice;
    }
}
