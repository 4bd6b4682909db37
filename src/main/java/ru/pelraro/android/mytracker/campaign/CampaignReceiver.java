/*
 * Receives a broadcast whose extras carry a "referrer" string and passes that string on by
 * starting CampaignService with a new intent. Nothing happens when the intent, its extras or the
 * referrer is null.
 */
package ru.pelraro.android.mytracker.campaign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.pelraro.android.mytracker.Tracer;

public class CampaignReceiver extends BroadcastReceiver {

    /**
     * Builds an explicit intent for CampaignService and stores the referrer under the same
     * "referrer" key it was read from; subclasses can override it to start a different target.
     */
    protected Intent getServiceIntent(String referrer, Context context) {
        Intent intent = new Intent(context, CampaignService.class);
        intent.putExtra("referrer", referrer);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String referrer = extras.getString("referrer");
                Tracer.d("CampaignReceiver got referrer: " + referrer);
                if (referrer != null) {
                    // Any Throwable from building or starting the service is only logged, so it
                    // never escapes onReceive.
                    try {
                        Intent serviceIntent = getServiceIntent(referrer, context);
                        context.startService(serviceIntent);
                    } catch (Throwable tr) {
                        Tracer.d(tr.toString());
                    }
                }
            }
        }
    }
}
