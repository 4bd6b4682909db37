/*
 * Broadcast receiver that posts the same fixed notification each time it fires. The title is the
 * constant string GCMReceiver also uses, the body is the notifiction_text string resource, and a
 * tap opens SplashActivity_ and dismisses it. It posts under GCMIntentService.NOTIFICATION_ID, so
 * it replaces a push notification already shown, and a later push replaces it.
 */
package ru.pelraro.games;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import ru.pelraro.games.activity.SplashActivity_;
import ru.pelraro.games.gcm.GCMIntentService;
import ru.pelraro.games.util.SLog;

public class TimeAlarm extends BroadcastReceiver
{

	/**
	 * Set anew on every onReceive; nothing reads it between broadcasts.
	 */
	NotificationManager nm;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence from = "portal.example";
		Intent startIntent = new Intent(context, SplashActivity_.class);
		NotificationCompat.Builder b = new NotificationCompat.Builder(context);
		PendingIntent pi = PendingIntent.getActivity(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		b.setContentIntent(pi);
		b.setAutoCancel(true);
		b.setSmallIcon(R.drawable.ic_launcher);
		b.setContentTitle(from);
		b.setContentText(context.getString(R.string.notifiction_text));
		b.setWhen(System.currentTimeMillis());
		nm.notify(GCMIntentService.NOTIFICATION_ID, b.build());
		SLog.d("DEBUG", "notification sended");
	}

}
