/*
 * Calls its listener when connectivity broadcasts show the device back online after an outage that
 * lasted over five seconds. Each broadcast shifts the current offline state into wasOffline, and
 * each offline broadcast stamps disconnectTime, so only an offline-to-online change can notify.
 */
package ru.pelraro.games.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class InternetConnectionCallbackReceiver extends BroadcastReceiver {
    
    private boolean isOffline;
    private boolean wasOffline;
    private final long TIME_OUT = 5000;
    private long disconnectTime;
    private InternetConnectionListener internetConnectionListener;
    
	public InternetConnectionCallbackReceiver(InternetConnectionListener internetConnectionListener) {
		super();
		this.internetConnectionListener = internetConnectionListener;
	}



	public interface InternetConnectionListener {
        
    	/**
    	 * Оповещение об изменени подключения.
    	 */
        public void onConnectionChanged();

    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
    	wasOffline = isOffline;
    	isOffline = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
    	if(isOffline){
    		disconnectTime = System.currentTimeMillis();
    	}
    	// E.g. last offline broadcast at 10000 ms and online at 16000: 15000 < 16000 notifies,
    	// while online at 14000 gives no call.
    	if(wasOffline && !isOffline && (disconnectTime + TIME_OUT < System.currentTimeMillis())){
    		internetConnectionListener.onConnectionChanged();
    	}
    }

}
