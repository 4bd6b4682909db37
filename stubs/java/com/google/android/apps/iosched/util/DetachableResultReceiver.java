// Stand-in for the iosched sample's DetachableResultReceiver: a ResultReceiver that forwards each
// result to a Receiver that can be set and cleared (results while none is set are dropped).
package com.google.android.apps.iosched.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class DetachableResultReceiver extends ResultReceiver {
    private Receiver mReceiver;

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    public DetachableResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    public void clearReceiver() {
        mReceiver = null;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // A result that arrives while no receiver is set is dropped silently here, while the
        // iosched class logs a warning for it.
        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }
}
