// Stand-in for the maker's SDK wrapper of Google Analytics: a no-op, nothing is tracked or sent.
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

class MRGSGoogleAnalytics extends MRGSExtSDK {

    @Override
    String getSdkName() {
        return "GoogleAnalytics";
    }

    void init(Context context) {
    }

    void startSession(Activity activity) {
    }

    void onStart(Activity activity) {
    }

    void onStop(Activity activity) {
    }

    void purchaseInfo(String transactionId, double amount, String currency, String type, String sku, String title) {
    }

    void sendException(Context context, String threadName, Throwable e) {
    }

    void event(String category, String action, String label, Long value) {
    }

    void screen(String screenName) {
    }

    void socEvent(String network, String action, String target) {
    }

    void timings(String category, long interval, String name, String label) {
    }

    void onReceive(Context context, Intent intent) {
    }
}
