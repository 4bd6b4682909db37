/*
 * Handles push callbacks from the C2DM base receiver. A new registration id is handed to
 * PostPushRegisterCommand and run through CommandExecutor. Each incoming message becomes a
 * status-bar notification that opens SplashActivity_ when tapped, and errors are only logged.
 * Notifications are posted under GCMIntentService.NOTIFICATION_ID, the same id TimeAlarm uses, so
 * a newer one from either source replaces the one on screen.
 */
package ru.pelraro.games;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.android.c2dm.C2DMBaseReceiver;

import ru.pelraro.games.activity.SplashActivity_;
import ru.pelraro.games.command.CommandExecutor;
import ru.pelraro.games.command.PostPushRegisterCommand;
import ru.pelraro.games.gcm.GCMIntentService;
import ru.pelraro.games.util.SLog;

public class GCMReceiver extends C2DMBaseReceiver
{

	public static final String METHOD_CITY_HOME = "city_home";
	public static final String METHOD_CITY_ACTION = "city_action";
	public static final String METHOD_OPEN_MENU = "open_menu";
	public static final String METHOD_OPEN_EXTERNAL_URL = "open_external_url";
	public static final String METHOD_CUSTOM_LIST = "custom_list";

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public final static String EXTRA_METHOD = "EXTRA_METHOD";
	public final static String EXTRA_DATA = "EXTRA_DATA";
	public static final String EXTRA_PUSH = "EXTRA_PUSH";


	public String type;

	public GCMReceiver()
	{
		super(SENDER_ID);
	}

	@Override
	public void onError(Context context, String errorId)
	{
		SLog.d("GCMReceiver", "onError:" + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent)
	{
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence from = "portal.example";
		Intent startIntent = new Intent(context, SplashActivity_.class);
		NotificationCompat.Builder b = new NotificationCompat.Builder(context);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every message reuse one pending intent
		// instead of creating a new one each time.
		PendingIntent pi = PendingIntent.getActivity(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		b.setContentIntent(pi);
		// Auto-cancel removes the notification once the user taps it.
		b.setAutoCancel(true);
		b.setSmallIcon(R.drawable.ic_launcher);
		b.setContentTitle(from);
		// The body text comes from the message extra; if that key is absent getString returns null
		// and the notification shows no body text.
		String message = intent.getExtras().getString("message");
		b.setContentText(message);
		b.setWhen(System.currentTimeMillis());
		nm.notify(GCMIntentService.NOTIFICATION_ID, b.build());
		SLog.d("DEBUG", "notification sended");
	}


	@Override
	public void onRegistered(Context context, String registrationId)
	{
		SLog.d("DEBUG", "regId:" + registrationId);
		PostPushRegisterCommand command = new PostPushRegisterCommand(true, registrationId);
		CommandExecutor.executeCommand(context, command);
	}


}
