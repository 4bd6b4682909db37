// Stand-in for the maker's SDK MRGSBilling: no store is connected, so no purchase is ever
// confirmed (everything stays unpaid); server answers are only logged.
package ru.pelraro.mrgservice;

class MRGSBilling {
    private static MRGSBilling sInstance;

    static synchronized boolean isInstantiated() {
        return sInstance != null;
    }

    static synchronized MRGSBilling instance() {
        if (sInstance == null) {
            sInstance = new MRGSBilling();
        }
        return sInstance;
    }

    void onResume() {
    }

    /**
     * The stand-in delivers no purchase.
     */
    void requestSuccess(String response, String sq, MRGSMap params) {
        MRGSLog.v("MRGSBilling.requestSuccess " + sq + ": no purchase delivered");
    }

    void requestFail(String error, String sq, MRGSMap params) {
        MRGSLog.error("MRGSBilling.requestFail " + sq + ": " + error);
    }
}
