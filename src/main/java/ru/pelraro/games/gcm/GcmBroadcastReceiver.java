/*
 * Turns each incoming broadcast into a start of GCMIntentService, passing on the same intent with
 * its extras.
 */
package ru.pelraro.games.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages and hands them to GCMIntentService, holding a wake lock until the service
 * has handled the message (GCMIntentService releases it with completeWakefulIntent).
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The component is explicit and in this app's package, so the message is delivered only to
        // GCMIntentService.
        ComponentName service = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
    }
}
