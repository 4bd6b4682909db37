/*
 * Runs one billing purchase flow. On create it takes the pending intent held by
 * MRGSBillingV3._instance and launches it for a result with request code 124723, passing along the
 * "sku" extra from its own launching intent. When the result arrives, it attaches the sku to the
 * result data, hands the result to purchaseComplete and finishes. If there is no pending intent,
 * it logs an error and finishes at once.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

public class MRGSBillingActivity extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only results for request code 124723 that carry data are forwarded; the sku comes from
    	// the intent that started this activity.
    	if ((requestCode == 124723) && (data != null)){
    		Intent I = getIntent();
    		String sku = (String) I.getStringExtra("sku");
    		data.putExtra("sku", sku);
         	MRGSBillingV3._instance.purchaseComplete(requestCode, resultCode, data);
         	finish();
        }
     }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RelativeLayout layout = new RelativeLayout(this);
		setContentView(layout);
		PendingIntent _pendingIntent = (MRGSBillingV3._instance != null)?MRGSBillingV3._instance._pendingIntent:null;
		if (_pendingIntent != null) {
			IntentSender intSender = _pendingIntent.getIntentSender();
			Intent fillIntent = new Intent();
			Intent I = getIntent();
			String sku = (String) I.getStringExtra("sku");
			fillIntent.putExtra("sku", sku);
			try {
				// Flag mask, flag values and extra flags are all zero. Returning here keeps the
				// activity open so it can receive onActivityResult.
				startIntentSenderForResult(intSender, 124723, fillIntent, Integer.valueOf(0).intValue(),
						Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());
				
				return;
			} catch (IntentSender.SendIntentException e) {
				Log.e("MRGS", "BillingActivity exception " + e.getMessage(), e);
				return;
			} catch (Throwable t) {
				Log.e(MRGSLog.LOG_TAG, t.getMessage(), t);
				return;
			}
		} else { 
			MRGSLog.error("Can`t get intentSender");
		}
		// This is reached only when no pending intent was available.
		finish();
	}
}
