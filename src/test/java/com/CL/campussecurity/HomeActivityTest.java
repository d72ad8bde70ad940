/*
 * Robolectric tests of the home screen against the server from Host.server. Each test raises
 * alerts there, logs in through Host to open HomeActivity, and drives location fixes and taps on
 * stop and route. HTTP and UDP replies arrive on other threads, so the tests go through
 * Host.waitFor and Host.nextDialog, which run the main looper until the expected view state or
 * dialog appears. The assertions then read back what the server recorded for the alert and in its
 * responses.
 */
package com.CL.campussecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.CL.campussecurity.pushservices.MySharedPreference;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BluelightStandIn;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private BluelightStandIn server;
    private HomeActivity home;

    @Before
    public void setUp() {
        server = Host.server();
    }

    @Test
    public void opensWithTheOrganisationAndItsPendingAlerts() {
        // Two alerts for client "1" make the badge read "2 Pending Action".
        server.raiseAlert("1", "40.7128", "-74.006", "Someone is following me");
        server.raiseAlert("1", "40.713", "-74.007", "Help near the library");
        home = Host.home();
        // Waiting for the badge to appear places the assertions after the reply that carries the
        // pending alerts.
        Host.waitFor(() -> badge().getVisibility() == View.VISIBLE);

        assertEquals("Northgate University", text(R.id.tvName));
        assertEquals("Version 2.1", text(R.id.tvVersion));
        assertEquals("2 Pending Action", badge().getText().toString());
        assertTrue(home.findViewById(R.id.img_stop).isClickable());
        // The alert list loaded too: its progress is gone and no error was shown.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void stopSendsThePositionOverUdpAndClosesTheAlert() {
        String srid = openWithAnAlertAndAFix();

        home.findViewById(R.id.img_stop).performClick();
        assertEquals("The alert is closed.", Host.nextDialog());

        JsonObject response = server.responses().get(0);
        // The recorded response pairs the fix from openWithAnAlertAndAFix, 40.71 and -74.01, with
        // the server client id and the device id set by Host.home; joining them with "|" lets one
        // assertion check all four.
        assertEquals("40.71|-74.01|17|device-42", response.get("latitude").getAsString() + "|"
                + response.get("longitude").getAsString() + "|" + response.get("ServerClientID").getAsString()
                + "|" + response.get("deviceId").getAsString());
        JsonObject alert = server.alert(srid);
        assertEquals("1", alert.get("stopCommand").getAsString());
        // The response_id stored on the alert must equal the one in the response record, which
        // links the two.
        assertEquals(response.get("response_id"), alert.get("response_id"));
        // Closing the only pending alert hides the badge.
        Host.waitFor(() -> badge().getVisibility() == View.GONE);
    }

    @Test
    public void theServersReplyIsKeptWholeWhenLongerThanTheStopPacket() {
        String reply = "3f1c6a52-8d4e-4b7a-9c1e-5a2b7d9e0f34";
        // Points the organisation's Port at a Host.udpPeer before login, and that peer answers the
        // first datagram with this 36-character reply.
        server.organisations().get(0).getAsJsonObject().addProperty("Port", String.valueOf(Host.udpPeer(reply)));
        String srid = openWithAnAlertAndAFix();

        home.findViewById(R.id.img_stop).performClick();
        assertEquals("The alert is closed.", Host.nextDialog());
        // The whole reply, all 36 characters, is stored as the alert's response_id.
        assertEquals(reply, server.alert(srid).get("response_id").getAsString());
    }

    @Test
    public void aStopPacketThatWasNotSentIsReportedAsATimeoutOnly() {
        String srid = openWithAnAlertAndAFix();

        // Posting what 1 straight to the handler plays the UDP thread's report, and "no_send"
        // shows the timeout dialog.
        home.udpClientHandler.sendMessage(Message.obtain(home.udpClientHandler, 1, "no_send"));
        assertEquals("Time out no data send to server", Host.nextDialog());
        // "no_responce" leads the server to record serverresponse "Timeout" with an empty
        // response_id, hence the expected "Timeout|".
        home.udpClientHandler.sendMessage(Message.obtain(home.udpClientHandler, 1, "no_responce"));
        Host.waitFor(() -> server.alert(srid).has("serverresponse"));
        JsonObject alert = server.alert(srid);
        assertEquals("Timeout|", alert.get("serverresponse").getAsString() + "|" + alert.get("response_id").getAsString());
    }

    @Test
    public void stopNeedsALocationFixAndADeviceId() {
        server.raiseAlert("1", "40.7128", "-74.006", "Someone is following me");
        home = Host.home();
        home.findViewById(R.id.img_stop).performClick();
        // Before any fix, stop only shows the getting_location toast.
        assertEquals(home.getString(R.string.getting_location), ShadowToast.getTextOfLatestToast());

        // An empty ANDROID_ID leads to the "No Device Id Found" dialog, and the server records no
        // response.
        home = Host.home("");
        Host.locationFix(40.71, -74.01);
        home.findViewById(R.id.img_stop).performClick();
        assertEquals("No Device Id Found", Host.nextDialog());
        assertTrue(server.responses().isEmpty());
    }

    @Test
    public void routeRepliesToTheStudentAndOpensTheMapThere() {
        String srid = openWithAnAlertAndAFix();

        home.findViewById(R.id.img_route).performClick();
        assertEquals("The student has been told that you are on your way.", Host.nextDialog());
        // The map intent's destination is the alert's coordinates, not the officer's fix, and the
        // alert's replySend becomes "1".
        Intent map = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString(), map.getDataString().endsWith("destination=40.7128,-74.006"));
        assertEquals("1", server.alert(srid).get("replySend").getAsString());
    }

    @Test
    public void aReplyToAnAlertTheServerDoesNotKnowDisablesTheRoute() throws Exception {
        openWithAnAlertAndAFix();
        // Resetting the server after the home screen has loaded leaves the screen holding an alert
        // the server does not know.
        server.reset();

        home.findViewById(R.id.img_route).performClick();
        assertEquals("No such alert.", Host.nextDialog());
        // The failed reply also makes the route button unclickable.
        assertFalse(home.findViewById(R.id.img_route).isClickable());
    }

    @Test
    public void anOrganisationTheServerNoLongerKnowsLeadsToTheSecurityCode() {
        // Storing an unknown client id before the screen starts makes its first request fail with
        // this message, and the screen then moves on to SecurityCode.
        new MySharedPreference(org.robolectric.RuntimeEnvironment.getApplication()).saveClientId("99");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("This organisation is no longer registered. Enter its security code again.", Host.nextDialog());
        Host.next(home, SecurityCode.class);
    }

    @Test
    public void testNewUiShowsTheHomeLayout() {
        // TestNewUI is checked only for having the stop and route views.
        TestNewUI screen = Robolectric.buildActivity(TestNewUI.class).setup().get();
        assertTrue(screen.findViewById(R.id.img_stop) != null && screen.findViewById(R.id.img_route) != null);
    }

    /** A student's alert, then the home screen as it opens after a login, then a location fix. */
    private String openWithAnAlertAndAFix() {
        // The alert sits at 40.7128,-74.006 and the officer's fix at 40.71,-74.01, so the
        // assertions can tell which coordinates were used.
        String srid = server.raiseAlert("1", "40.7128", "-74.006", "Someone is following me");
        home = Host.home();
        Host.waitFor(() -> badge().getVisibility() == View.VISIBLE);
        Host.locationFix(40.71, -74.01);
        return srid;
    }

    /**
     * The pending-alerts badge.
     */
    private TextView badge() {
        return home.findViewById(R.id.tv_pending_msg);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
