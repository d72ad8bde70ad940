package com.CL.campussecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.CL.campussecurity.pushservices.CustomFirebaseMessagingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import standin.BluelightStandIn;

/** The host's part in the tests: the stand-in server, the main looper, the screens. */
final class Host {

    private Host() {
    }

    static BluelightStandIn server() {
        try {
            return BluelightStandIn.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A UDP peer on this machine that answers the first datagram it gets; returns its port. */
    static int udpPeer(String reply) {
        try {
            DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
            socket.setSoTimeout(20000);
            Thread peer = new Thread(() -> {
                try (DatagramSocket open = socket) {
                    DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
                    open.receive(packet);
                    byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                    open.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
                } catch (IOException e) {
                    // nothing came: the test that set it up fails on its own
                }
            });
            peer.setDaemon(true);
            peer.start();
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper until the condition holds; HTTP and UDP answer on other threads. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a message dialog, reads its text and taps its OK. */
    static String nextDialog() {
        waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing() && !(latest instanceof ProgressDialog);
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    static final String CODE = "NG2024";
    static final String EMAIL = "officer@northgate.example";
    static final String PASSWORD = "Patrol#2024";

    /** A new user's first step: the organisation's security code, sent from SecurityCode. */
    static LoginActivity enterSecurityCode(String code) {
        SecurityCode screen = Robolectric.buildActivity(SecurityCode.class).setup().get();
        ((TextView) screen.findViewById(R.id.etCode)).setText(code);
        screen.findViewById(R.id.btSend).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return next(screen, LoginActivity.class);
    }

    static void typeLogin(LoginActivity login, String email, String password) {
        ((TextView) login.findViewById(R.id.edtUsername)).setText(email);
        ((TextView) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.ivLogin).performClick();
    }

    /** Logs in on the login screen and returns it once it has started the next screen. */
    static LoginActivity logIn(LoginActivity login, String email, String password) {
        typeLogin(login, email, password);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    static final String TOKEN = "push-token-1";

    /** The device's part: permissions granted, its ANDROID_ID, and the push token FCM hands the app. */
    static void device(String androidId) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, androidId);
        Robolectric.buildService(CustomFirebaseMessagingService.class).create().get().onNewToken(TOKEN);
    }

    /** The officer's way in on a device with the id "device-42": security code, login, home. */
    static HomeActivity home() {
        return home("device-42");
    }

    static HomeActivity home(String androidId) {
        return homeScreen(androidId).get();
    }

    /** The same way in, keeping the home screen's controller to drive its lifecycle. */
    static ActivityController<HomeActivity> homeScreen(String androidId) {
        device(androidId);
        return start(logIn(enterSecurityCode(CODE), EMAIL, PASSWORD), HomeActivity.class);
    }

    /** A location fix, through Robolectric's LocationManager. */
    static void locationFix(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends an email from the login screen's forgot-password dialog; returns the message shown. */
    static String forgotPassword(LoginActivity login, String email) {
        login.findViewById(R.id.tvForgotPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edtEmail)).setText(email);
        dialog.findViewById(R.id.btnOk).performClick();
        return nextDialog();
    }

    /** Sends the change-password form; returns the message shown. */
    static String changePassword(ChangePassword change, String old, String fresh, String confirm) {
        ((TextView) change.findViewById(R.id.edtOldPassword)).setText(old);
        ((TextView) change.findViewById(R.id.edtNewPass)).setText(fresh);
        ((TextView) change.findViewById(R.id.edtConfirmPass)).setText(confirm);
        change.findViewById(R.id.tvChangePassword).performClick();
        return nextDialog();
    }

    /** Starts the screen that the given one started last, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        return start(from, screen).get();
    }

    static <T extends Activity> ActivityController<T> start(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }
}
