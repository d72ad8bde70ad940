/*
 * Tests push handling. CustomFirebaseMessagingService must be the app's MESSAGING_EVENT service
 * and must store a new token in MySharedPreference. Each message it gets must become a
 * notification and a broadcast, and the open home screen counts them in its badge. Pushes come
 * from the server's queue through takePushes, or are built by hand. deliver turns each one into a
 * RemoteMessage with title and body data and hands it to a newly created service. Titles join
 * coordinates, an alert id and a count with "=". A count of 0 takes CSIDSiren, where 2 gives
 * CSIDDefault.
 */
package com.CL.campussecurity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import com.CL.campussecurity.pushservices.CustomFirebaseMessagingService;
import com.CL.campussecurity.pushservices.MySharedPreference;
import com.CL.campussecurity.pushservices.NotificationReceivedService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import standin.BluelightStandIn;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private BluelightStandIn server;
    private Application app;

    @Before
    public void setUp() {
        server = Host.server();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theServiceIsRegisteredAndKeepsANewToken() {
        // Resolves the services in this package that handle the Firebase messaging action; the
        // first one must be the app's own.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(CustomFirebaseMessagingService.class.getName(), services.get(0).serviceInfo.name);

        // A new service instance receives the token; it is read back through MySharedPreference on
        // the same application.
        Robolectric.buildService(CustomFirebaseMessagingService.class).create().get().onNewToken("fresh-token");
        assertEquals("fresh-token", new MySharedPreference(app).receiveToken());
    }

    @Test
    public void aStudentsAlertIsNotifiedAndReachesTheOpenHomeScreen() {
        server.raiseAlert("1", "40.7128", "-74.006", "Help near the library");
        HomeActivity home = Host.home();
        TextView badge = home.findViewById(R.id.tv_pending_msg);
        // The home screen's own request for pending alerts has answered before the push comes.
        Host.waitFor(() -> badge.getText().toString().equals("1 Pending Action"));
        // Raising this second alert should queue exactly one push on the server.
        String srid = server.raiseAlert("1", "40.7128", "-74.006", "Someone is following me");

        List<Map<String, String>> pushes = server.takePushes();
        assertEquals(1, pushes.size());
        // The queued push is handed to the service directly.
        deliver(pushes.get(0));

        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("CSIDDefault", notification.getChannelId());
        assertEquals("Someone is following me", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        // The broadcast data is in the title format: this alert's coordinates, its id, and 2, the
        // count the badge then shows.
        assertEquals("40.7128=-74.006=" + srid + "=2", broadcast.getStringExtra("data"));
        Host.waitFor(() -> badge.getText().toString().equals("2 Pending Action"));
    }

    @Test
    public void aPushReachesTheHomeScreenAfterItWasPausedAndResumed() {
        server.raiseAlert("1", "40.7128", "-74.006", "Someone is following me");
        ActivityController<HomeActivity> home = Host.homeScreen("device-42");
        TextView badge = home.get().findViewById(R.id.tv_pending_msg);
        Host.waitFor(() -> badge.getText().toString().equals("1 Pending Action"));

        home.pause();
        server.raiseAlert("1", "40.713", "-74.007", "Help near the library");
        // On resume the badge also counts the alert raised while the screen was paused.
        home.resume();
        Host.waitFor(() -> badge.getText().toString().equals("2 Pending Action"));
        // Drops the push queued for the alert raised while paused, so get(0) below is the third
        // alert's push.
        server.takePushes();
        server.raiseAlert("1", "40.714", "-74.008", "A fight outside the gym");
        deliver(server.takePushes().get(0));
        Host.waitFor(() -> badge.getText().toString().equals("3 Pending Action"));
    }

    @Test
    public void theNotificationOpensTheNewestOfTwoMessages() {
        deliver(Map.of("to", Host.TOKEN, "title", "40.7128=-74.006=7=1", "body", "Someone is following me"));
        deliver(Map.of("to", Host.TOKEN, "title", "40.713=-74.007=8=2", "body", "Help near the library"));
        // The first notification listed opens with the second message's title as notification_id.
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("40.713=-74.007=8=2", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("notification_id"));
    }

    @Test
    public void aCountOfZeroTakesTheSirenChannel() {
        // The last field of the title is 0.
        deliver(Map.of("to", Host.TOKEN, "title", "40.7128=-74.006=7=0", "body", "Test"));
        assertEquals("CSIDSiren", shadowOf(notifications()).getAllNotifications().get(0).getChannelId());
    }

    @Test
    public void notificationReceivedServiceToastsABroadcastSentToIt() {
        // An explicit broadcast to NotificationReceivedService; idling the looper lets its
        // receiver run and show the toast.
        app.sendBroadcast(new Intent(app, NotificationReceivedService.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Intent Detected.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Only title and body are copied into the data, and "to" becomes the message's destination. A
     * fresh service is created for each delivery.
     */
    private void deliver(Map<String, String> push) {
        RemoteMessage message = new RemoteMessage.Builder(push.get("to"))
                .addData("title", push.get("title")).addData("body", push.get("body")).build();
        Robolectric.buildService(CustomFirebaseMessagingService.class).create().get().onMessageReceived(message);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
