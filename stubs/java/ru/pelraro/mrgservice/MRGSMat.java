// Stand-in for the maker's SDK wrapper of MobileAppTracking: a no-op, nothing is tracked or sent.
package ru.pelraro.mrgservice;

import android.content.Context;
import android.content.Intent;

class MRGSMat extends MRGSExtSDK {

    @Override
    String getSdkName() {
        return "MAT";
    }

    void init(Context context) {
    }

    void onStart() {
    }

    void trackInstall() {
    }

    void trackUpdate() {
    }

    void trackAction(String event) {
    }

    void purchaseInfo(double amount, String currency, String data, String signature) {
    }

    void onReceive(Context context, Intent intent) {
    }
}
