// Stand-in for the tracker library's CampaignService: it takes the install referrer that
// CampaignReceiver hands on and only logs it; there is no tracker server to send it to.
package ru.pelraro.android.mytracker.campaign;

import android.app.IntentService;
import android.content.Intent;

import ru.pelraro.android.mytracker.Tracer;

public class CampaignService extends IntentService {

    public CampaignService() {
        super("CampaignService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Tracer.d("CampaignService referrer: " + intent.getStringExtra("referrer"));
    }
}
