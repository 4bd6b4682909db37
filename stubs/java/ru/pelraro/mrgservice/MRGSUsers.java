// Stand-in for the maker's SDK MRGSUsers: no SDK user is ever signed in.
package ru.pelraro.mrgservice;

class MRGSUsers {
    private static MRGSUsers sInstance;

    static synchronized MRGSUsers instance() {
        if (sInstance == null) {
            sInstance = new MRGSUsers();
        }
        return sInstance;
    }

    MRGSMap getCurrentUser() {
        return null;
    }

    String getCurrentUserId() {
        return null;
    }

    void onResume() {
    }

    void onPause() {
    }
}
