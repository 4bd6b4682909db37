// Stand-in for the maker's SDK MRGSPushNotificationGrouping: it groups no notifications, so there
// is nothing to clear.
package ru.pelraro.mrgservice;

import android.content.Context;

class MRGSPushNotificationGrouping {
    private static MRGSPushNotificationGrouping sInstance;

    static synchronized MRGSPushNotificationGrouping instance(Context context) {
        if (sInstance == null) {
            sInstance = new MRGSPushNotificationGrouping();
        }
        return sInstance;
    }

    void clearAll(Context context) {
    }
}
