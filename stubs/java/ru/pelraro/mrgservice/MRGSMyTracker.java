// Stand-in for the maker's SDK wrapper of its own tracker: a no-op, nothing is tracked or sent.
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

class MRGSMyTracker extends MRGSExtSDK {

    @Override
    String getSdkName() {
        return "MyTracker";
    }

    void init(Context context) {
    }

    void onStart(Activity activity) {
    }

    void onStop(Activity activity) {
    }

    void onReceive(Context context, Intent intent) {
    }
}
