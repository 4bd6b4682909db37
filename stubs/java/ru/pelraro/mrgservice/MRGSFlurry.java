// Stand-in for the maker's SDK wrapper of Flurry: a no-op, nothing is tracked or sent.
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

class MRGSFlurry extends MRGSExtSDK {

    @Override
    String getSdkName() {
        return "Flurry";
    }

    void init(Context context) {
    }

    void onStart(Activity activity) {
    }

    void onStop(Activity activity) {
    }

    void addEvent(String event) {
    }

    void addEvent(String event, Map<String, String> params) {
    }

    void addEvent(String event, Map<String, String> params, boolean timed) {
    }

    void stopEvent(String event) {
    }

    void stopEvent(String event, Map<String, String> params) {
    }

    void addPayEvent(String event, Map<String, String> params) {
    }

    void onError(String errorId, String message, Throwable e) {
    }
}
