// Stand-in for the maker's SDK MRGSPromoCodes: promo code answers are only logged.
package ru.pelraro.mrgservice;

class MRGSPromoCodes {
    private static MRGSPromoCodes sInstance;

    static synchronized MRGSPromoCodes instance() {
        if (sInstance == null) {
            sInstance = new MRGSPromoCodes();
        }
        return sInstance;
    }

    void requestSuccess(MRGSMap answer) {
        MRGSLog.v("MRGSPromoCodes " + answer);
    }

    void requestFail(String error) {
        MRGSLog.error("MRGSPromoCodes " + error);
    }
}
