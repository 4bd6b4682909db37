// Stand-in for the maker's SDK MRGSBillingV3 (Google Play billing): never started, so _instance
// stays null and the billing activity closes at once; a result is not taken as a purchase (unpaid).
package ru.pelraro.mrgservice;

import android.app.PendingIntent;
import android.content.Intent;

class MRGSBillingV3 {
    static MRGSBillingV3 _instance = null;

    PendingIntent _pendingIntent = null;

    void purchaseComplete(int requestCode, int resultCode, Intent data) {
        MRGSLog.v("MRGSBillingV3.purchaseComplete " + resultCode + ": unpaid");
    }
}
