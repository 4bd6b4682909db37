// Stand-in for the maker's SDK MRGSPushNotificationHandler: registers for no push service.
package ru.pelraro.mrgservice;

public class MRGSPushNotificationHandler {

    public interface MRGSPushNotificationDelegate {
    }

    static void runService(String pushNotifications, MRGSPushNotificationDelegate delegate) {
        MRGSLog.v("MRGSPushNotificationHandler: no push service");
    }
}
