// Stand-in for the maker's SDK wrapper of Chartboost: a no-op, nothing is shown, tracked or sent.
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Context;

class MRGSChartboost extends MRGSExtSDK {

    @Override
    String getSdkName() {
        return "Chartboost";
    }

    void init(Context context) {
    }

    void onStart(Activity activity) {
    }

    void onStop(Activity activity) {
    }

    void trackInAppPurchaseEvent(MRGSPurchaseItem item, String data, String signature) {
    }
}
