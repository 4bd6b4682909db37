// Stand-in for the C2DM client library's C2DMBaseReceiver: an IntentService that dispatches the
// C2DM intents it is handed (a registration answer to onRegistered or onError, a message to
// onMessage). It asks no server for a registration; a registration id it is handed is kept in the
// client's preferences ("com.google.android.c2dm", "dm_registration") before onRegistered.
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class C2DMBaseReceiver extends IntentService {
    private static final String REGISTRATION_ACTION = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";

    public C2DMBaseReceiver(String senderId) {
        super(senderId);
    }

    protected abstract void onMessage(Context context, Intent intent);

    public abstract void onError(Context context, String errorId);

    public void onRegistered(Context context, String registrationId) {
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (REGISTRATION_ACTION.equals(intent.getAction())) {
            String error = intent.getStringExtra("error");
            // Every error goes straight to onError here, while the C2DM library class also
            // schedules a retry with backoff when the error is SERVICE_NOT_AVAILABLE.
            if (error != null) {
                onError(context, error);
            } else {
                String registrationId = intent.getStringExtra("registration_id");
                if (registrationId != null) {
                    getSharedPreferences("com.google.android.c2dm", MODE_PRIVATE).edit()
                            .putString("dm_registration", registrationId).commit();
                    onRegistered(context, registrationId);
                }
            }
        } else if (RECEIVE_ACTION.equals(intent.getAction())) {
            onMessage(context, intent);
        }
    }
}
