/*
 * Turns incoming cloud messages into a notification. onHandleIntent runs on the IntentService
 * worker thread. It accepts only data messages that have extras, and uses the "message" extra as
 * the notification text. getPendingIntent picks the tap target from the "entity_id" and
 * "entity_alias" extras. completeWakefulIntent is reached after the check whether or not a
 * notification was shown.
 */
package ru.pelraro.games.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import ru.pelraro.games.R;
import ru.pelraro.games.activity.ArticleActivity;
import ru.pelraro.games.activity.ExtendedArticleActivity_;
import ru.pelraro.games.activity.MainActivity;
import ru.pelraro.games.activity.SplashActivity_;

public class GCMIntentService extends IntentService {

    private static final String FIELD_WEAK = "android.support.content.wakelockid";
    private static final String FIELD_FROM = "from";
    private static final String FIELD_MSG = "message";
    private static final String FIELD_COLL_KEY = "collapse_key";

    /**
     * One fixed id, so each new notify call replaces the notification already shown instead of
     * adding another.
     */
    public static final int NOTIFICATION_ID = 1;

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("GCMIntentService", "onHandleIntent " + intent.getAction());
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Both conditions must hold; send-error and deleted-message types from
        // GoogleCloudMessaging fall through without a notification.
        if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            String message = extras.getString(FIELD_MSG);
            // A data message without a "message" extra shows nothing.
            if (message != null) {
                PendingIntent contentIntent = getPendingIntent(this, extras);
                sendNotification(message, contentIntent);
            }
        }
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String notificationText, PendingIntent pIntent) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder =
                new NotificationCompat
                        .Builder(this)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText))
                        .setSound(sound)
                        .setContentText(notificationText)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentIntent(pIntent);

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }


    private PendingIntent getPendingIntent(Context context, Bundle extras) {
        PendingIntent pendingIntent;

        String id = extras.getString("entity_id");
        // 0 stands for no article. A missing or empty id keeps 0; for example, entity_id "42"
        // gives 42, and with a non-empty alias that leads to the article branch.
        int articleId = 0;
        if(id != null && id.length() > 0) {
            articleId = Integer.parseInt(id);
        }

        String type = extras.getString("entity_alias");

        // A push that names an article opens it above the main screen, any other opens the splash screen
        if(articleId > 0 && type != null && type.length() > 0) {
            Intent resultIntent = new Intent(context, ExtendedArticleActivity_.class);
            resultIntent.putExtra(ArticleActivity.EXTRA_ARTICLE_ID, articleId);
            resultIntent.putExtra(ArticleActivity.EXTRA_ARTICLE_TYPE, type);

            Intent parentIntent = new Intent(context, MainActivity.class);
            parentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Puts MainActivity beneath the article, so pressing back from the article lands on
            // the main screen rather than leaving the app.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(parentIntent);
            stackBuilder.addNextIntent(resultIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
            // extras with those of the newest push.
            pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent resultIntent = new Intent(context, SplashActivity_.class);
            // The splash screen is opened with the tab extra set to READ_LATER_ITEM.
            resultIntent.putExtra(MainActivity.SELECTED_TAB_EXTRA, MainActivity.READ_LATER_ITEM);
            pendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }
}
