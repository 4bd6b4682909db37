// Stand-in for the maker's SDK MRGSExtSDK, the base of the external-SDK wrappers: an SDK that gets
// a settings bundle is on, and each bundle entry is handed to setParam as text.
package ru.pelraro.mrgservice;

import android.os.Bundle;

abstract class MRGSExtSDK {
    private boolean mEnable = false;

    /**
     * The key of this SDK's bundle in the SDK settings.
     */
    abstract String getSdkName();

    protected void setParam(final String key, final String value) {
    }

    boolean isEnable() {
        return mEnable;
    }

    void readFromBundle(Bundle bundle) {
        if (bundle != null) {
            mEnable = true;
            for (String key : bundle.keySet()) {
                setParam(key, String.valueOf(bundle.get(key)));
            }
        }
    }
}
