/*
 * Cancels every notification this app has posted, using the system NotificationManager.
 */
package ru.pelraro.games.util;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtil {

	public static void clearAll(Context context){
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}
}
