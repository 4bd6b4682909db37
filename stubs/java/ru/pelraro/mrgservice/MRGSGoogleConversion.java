// Stand-in for the maker's SDK wrapper of Google conversion tracking: a no-op, nothing is sent.
package ru.pelraro.mrgservice;

import android.content.Context;
import android.content.Intent;

class MRGSGoogleConversion extends MRGSExtSDK {

    @Override
    String getSdkName() {
        return "GoogleConversion";
    }

    void trackFirstRun() {
    }

    void trackEffectiveRegistration() {
    }

    void trackPurchase() {
    }

    void enableAutomatedUsageReporting() {
    }

    void onReceive(Context context, Intent intent) {
    }
}
