// Stand-in for the maker's SDK MRGSLocationService: tracks no location.
package ru.pelraro.mrgservice;

class MRGSLocationService {
    private static MRGSLocationService sInstance;

    static synchronized MRGSLocationService instance() {
        if (sInstance == null) {
            sInstance = new MRGSLocationService();
        }
        return sInstance;
    }

    void onResume() {
    }

    void onPause() {
    }
}
