// Stand-in for the maker's SDK MRGSSettings: the app ships no SDK settings file, so the options are
// empty and MRGService keeps its defaults (no external SDK enabled).
package ru.pelraro.mrgservice;

import android.content.Context;
import android.os.Bundle;

class MRGSSettings {
    private final Bundle mOptions = new Bundle();

    boolean readSettingFile(Context context) {
        return true;
    }

    Bundle getOptions() {
        return mOptions;
    }
}
