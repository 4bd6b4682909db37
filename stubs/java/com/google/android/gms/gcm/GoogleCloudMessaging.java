// Stand-in for Play services' GoogleCloudMessaging: only the message type of a received push
// intent ("message_type" extra, a plain message when absent); it registers with no server.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging sInstance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        return sInstance;
    }

    public String getMessageType(Intent intent) {
        // Any intent action is accepted here, while Play services returns null for an intent that
        // is not from GCM.
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
