/*
 * Tests the alert list opened from the home screen's pending badge. setUp raises two alerts on the
 * server, keeping the id of the newer one, then opens home and waits for the badge to become
 * visible. The list must show the newest alert first, with the server's creation time. The stop
 * button gets an answer from a peer, which shows in tv_reply. Without a location fix, no stop
 * reaches the server.
 */
package com.CL.campussecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BluelightStandIn;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    private BluelightStandIn server;
    private HomeActivity home;
    /**
     * Id returned by raiseAlert for the second alert; its creation time is the expected second
     * line of row 0.
     */
    private String newest;

    @Before
    public void setUp() {
        server = Host.server();
        server.raiseAlert("1", "40.7128", "-74.006", "Someone is following me");
        newest = server.raiseAlert("1", "40.713", "-74.007", "Help near the library");
        home = Host.home();
        // Waits until home shows the pending badge, so no test clicks it before it is visible.
        Host.waitFor(() -> home.findViewById(R.id.tv_pending_msg).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theBadgeListsTheAlertsAndStopThereGetsTheServersReply() {
        // A fix is given before opening the list so stop is sent;
        // withoutALocationFixTheListSendsNoStop covers the opposite case.
        Host.locationFix(40.71, -74.01);
        home.findViewById(R.id.tv_pending_msg).performClick();
        NotificationActivity alerts = Host.next(home, NotificationActivity.class);

        ListView list = alerts.findViewById(R.id.list_notification);
        // The adapter fills asynchronously; the count of 2 is the two alerts raised in setUp.
        Host.waitFor(() -> list.getAdapter().getCount() == 2);
        // Row 0 holds the alert raised last, so the list runs newest first.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Help near the library", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(server.alert(newest).get("created").getAsString(),
                ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        TextView reply = alerts.findViewById(R.id.tv_reply);
        alerts.findViewById(R.id.btn_stop).performClick();
        Host.waitFor(() -> reply.getText().length() > 0);
        // The reply shown is the response_id the server recorded for this stop.
        assertEquals(server.responses().get(0).get("response_id").getAsString(), reply.getText().toString());
    }

    @Test
    public void aReplyLongerThanTheStopPacketIsShownWhole() {
        // Longer than the stop packet, as the test's name says; the peer answers with exactly this
        // text, and it must appear in full.
        String answer = "3f1c6a52-8d4e-4b7a-9c1e-5a2b7d9e0f34";
        Host.locationFix(40.71, -74.01);
        home.findViewById(R.id.tv_pending_msg).performClick();
        // The intent that home started is given the client_port of a UDP peer from Host that
        // answers with this text. The list is then built from that intent directly, instead of
        // through Host.next.
        Intent open = shadowOf(home).getNextStartedActivity().putExtra("client_port", Host.udpPeer(answer));
        NotificationActivity alerts = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();

        TextView reply = alerts.findViewById(R.id.tv_reply);
        alerts.findViewById(R.id.btn_stop).performClick();
        Host.waitFor(() -> reply.getText().length() > 0);
        assertEquals(answer, reply.getText().toString());
    }

    @Test
    public void withoutALocationFixTheListSendsNoStop() {
        // The badge image opens the list too; with no fix, a location error dialog comes first.
        home.findViewById(R.id.img_pending_msg).performClick();
        assertEquals(home.getString(R.string.LocationPermissionErrorMsg), Host.nextDialog());
        NotificationActivity alerts = Host.next(home, NotificationActivity.class);

        alerts.findViewById(R.id.btn_stop).performClick();
        // Stop stays clickable and the server records no response.
        assertTrue(alerts.findViewById(R.id.btn_stop).isClickable());
        assertTrue(server.responses().isEmpty());
    }
}
