/*
 * Drives the app's push, alarm, referrer and connectivity entry points against a PortalServer
 * started fresh for each test. Each test hands an intent to a receiver or service the way the
 * system would, then idles the main looper so queued broadcasts and posted results run. It then
 * reads back what the app produced: notifications from the shadow NotificationManager, started
 * services and activities from the shadow application, and push tokens from the server. push and
 * tap chain together, so a test can send a message, take the notification it posted and follow its
 * content intent to the screens it opens.
 */
package ru.pelraro.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.google.android.apps.iosched.util.DetachableResultReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;
import ru.pelraro.games.activity.ExtendedArticleActivity_;
import ru.pelraro.games.activity.MainActivity;
import ru.pelraro.games.activity.SplashActivity_;
import ru.pelraro.games.command.CommandExecutor;
import ru.pelraro.games.command.PostPushRegisterCommand;
import ru.pelraro.games.gcm.GCMIntentService;
import ru.pelraro.games.receiver.InternetConnectionCallbackReceiver;
import ru.pelraro.games.service.BackgroundService;
import ru.pelraro.games.util.GCMUtil;
import ru.pelraro.mrgservice.MRGSBillingActivity;
import ru.pelraro.mrgservice.MRGSBroadcastReceiver;

/** The receivers and services of the manifest, each handed its intent the way the system does. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Started in setUp and stopped in tearDown, so no test sees server state left by another.
     */
    private PortalServer server;
    private Application app;

    @Before
    public void setUp() {
        server = PortalServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Delivers a GCM message broadcast and runs the service the receiver starts; returns the notification. */
    private Notification push(String... extras) {
        // Extras come as key, value pairs, so an odd count throws ArrayIndexOutOfBoundsException
        // on the last key, and every value is a string.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // The broadcast is only queued here; idling the main looper delivers it to the receiver
        // that takes this action.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Taking the next started service also removes it, so a second push in the same test reads
        // its own service and not the first one.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread, so the notification exists once
        // this returns, or is null if nothing was posted under that id.
        Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
        return notification(GCMIntentService.NOTIFICATION_ID);
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Sends the notification's intent as a tap does and returns the activities it starts. */
    private List<Intent> tap(Notification notification) throws Exception {
        // Sending the PendingIntent records the activities it starts on the shadow application
        // instead of showing them.
        notification.contentIntent.send();
        List<Intent> started = new ArrayList<Intent>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // getNextStartedActivity hands back the latest start first, so inserting at the front
            // puts the first activity started at index 0, the bottom of the back stack.
            started.add(0, i);
        }
        return started;
    }

    @Test
    public void gcmArticlePushOpensArticleOverMainAndOtherPushOpensSplashOnReadLater() throws Exception {
        Notification article = push("message", "New review", "entity_id", "12", "entity_alias", "review");
        assertEquals("New review", shadowOf(article).getContentText());
        List<Intent> stack = tap(article);
        // An article push builds a two-screen stack with the main screen below the article, which
        // carries the string extra "12" as the int 12.
        assertEquals(MainActivity.class.getName(), stack.get(0).getComponent().getClassName());
        assertEquals(ExtendedArticleActivity_.class.getName(), stack.get(1).getComponent().getClassName());
        assertEquals(12, stack.get(1).getIntExtra("extra_article_id", 0));
        assertEquals("review", stack.get(1).getStringExtra("extra_article_type"));

        // An empty entity_id takes the other path: the notification opens the splash screen, which
        // hands on to the main screen.
        Notification readLater = push("message", "Read it later", "entity_id", "");
        assertEquals("Read it later", shadowOf(readLater).getContentText());
        SplashActivity_ splash = Screens.start(tap(readLater).get(0));
        MainActivity main = Screens.next(splash);
        // The action bar title must equal the drawer title at READ_LATER_ITEM; that is how the
        // test tells which section opened.
        assertEquals(main.getResources().getStringArray(R.array.drawer_tiltes)[MainActivity.READ_LATER_ITEM],
                main.getSupportActionBar().getTitle());
    }

    @Test
    public void c2dmRegistrationReachesServerAndMessageNotifies() throws Exception {
        // Addressed to GCMReceiver explicitly and run as an intent service directly, with no
        // broadcast in between.
        Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .setClass(app, GCMReceiver.class).putExtra("registration_id", "reg-1");
        Robolectric.buildIntentService(GCMReceiver.class, registration).create().handleIntent();
        // The registration id must reach the server and also be kept for GCMUtil to return.
        assertEquals(Collections.singleton("reg-1"), server.pushTokens(""));
        assertEquals("reg-1", GCMUtil.getCurrentRegistrationId(app));

        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setClass(app, GCMReceiver.class).putExtra("message", "Hello");
        Robolectric.buildIntentService(GCMReceiver.class, message).create().handleIntent();
        // This path posts under id 1, not under GCMIntentService.NOTIFICATION_ID.
        assertEquals("Hello", shadowOf(notification(1)).getContentText());
        assertEquals(SplashActivity_.class.getName(), tap(notification(1)).get(0).getComponent().getClassName());
    }

    @Test
    public void timeAlarmShowsReminderThatOpensSplash() throws Exception {
        // The reminder text comes from resources, not from the intent, which carries no extras.
        app.sendBroadcast(new Intent(app, TimeAlarm.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.notifiction_text), shadowOf(notification(1)).getContentText());
        assertEquals(SplashActivity_.class.getName(), tap(notification(1)).get(0).getComponent().getClassName());
    }

    @Test
    public void backgroundServiceRunsCommandAndReportsToReceiver() {
        // This first command runs synchronously on the test thread, with no service and no
        // receiver.
        CommandExecutor.executeCommand(app, new PostPushRegisterCommand(true, "reg-2"));
        final List<Integer> codes = new ArrayList<Integer>();
        // Results are posted to the main looper's handler, so codes stays empty until the looper
        // is idled below.
        DetachableResultReceiver receiver = new DetachableResultReceiver(new Handler(Looper.getMainLooper()));
        receiver.setReceiver(new DetachableResultReceiver.Receiver() {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                codes.add(resultCode);
            }
        });
        // request only records a service start; building the service from that intent and calling
        // handleIntent is what runs the command.
        BackgroundService.request(app, receiver, new PostPushRegisterCommand(false, "reg-2"));
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(BackgroundService.class, service).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly a running code and then a finished code, in that order, with nothing else.
        assertEquals(Arrays.asList(BackgroundService.STATUS_RUNNING, BackgroundService.STATUS_FINISHED), codes);
        assertTrue(server.pushTokens("").isEmpty());
    }

    @Test
    public void installReferrerIsStoredAndHandedToCampaignServiceAndBillingActivityFinishes() {
        // The last pair, broken, has no equals sign and is expected to be dropped, leaving two
        // parameters.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=mail&utm_term=games&broken"));
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, String> params = MRGSBroadcastReceiver.retrieveReferralParams();
        assertEquals("mail", params.get("utm_source"));
        assertEquals("games", params.get("utm_term"));
        assertEquals(2, params.size());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("ru.pelraro.android.mytracker.campaign.CampaignService", service.getComponent().getClassName());
        // The campaign service gets the raw referrer unchanged, broken pair included.
        assertEquals("utm_source=mail&utm_term=games&broken", service.getStringExtra("referrer"));

        // setup runs create through resume, and the billing activity must already be finishing by
        // then.
        assertTrue(Robolectric.buildActivity(MRGSBillingActivity.class).setup().get().isFinishing());
    }

    @Test
    public void connectionCallbackReportsOnlyReconnectAfterTimeout() throws Exception {
        final int[] calls = new int[1];
        app.registerReceiver(new InternetConnectionCallbackReceiver(
                new InternetConnectionCallbackReceiver.InternetConnectionListener() {
                    @Override
                    public void onConnectionChanged() {
                        calls[0]++;
                    }
                }), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // connectivity(true) reports no connection and connectivity(false) a restored one; a loss
        // followed at once by a restore gives no callback.
        connectivity(true);
        connectivity(false);
        assertEquals(0, calls[0]);
        connectivity(true);
        // Waiting just over five seconds between the loss and the restore is what makes the
        // restore count here, and it makes the test that much slower.
        Thread.sleep(5100);
        connectivity(false);
        assertEquals(1, calls[0]);
        // A broadcast with no EXTRA_NO_CONNECTIVITY extra must not add a second call.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);
    }

    /**
     * The looper is idled so the registered receiver has run before the caller reads calls.
     */
    private void connectivity(boolean offline) {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, offline));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
