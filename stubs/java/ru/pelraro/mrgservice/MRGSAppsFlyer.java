// Stand-in for the maker's SDK wrapper of AppsFlyer: a no-op, nothing is tracked or sent.
package ru.pelraro.mrgservice;

import android.content.Context;
import android.content.Intent;

class MRGSAppsFlyer extends MRGSExtSDK {

    @Override
    String getSdkName() {
        return "AppsFlyer";
    }

    void init(Context context) {
    }

    void sendStart(Context context) {
    }

    void sendPurchase(Context context, double amount, String currency) {
    }

    void sendEvent(String eventName, String value) {
    }

    void onReceive(Context context, Intent intent) {
    }
}
