/*
 * Checks the profile screen reached from home. Its fields must show the officer's stored details,
 * and its links must start ChangePassword and HomeActivity. Logout goes through a confirmation
 * AlertDialog: the logout helper checks its message, presses the given button and drains the main
 * looper. Yes must remove Host.TOKEN from the server's devices, clear "spf" and start
 * SecurityCode. No must only close the dialog.
 */
package com.CL.campussecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.BluelightStandIn;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private BluelightStandIn server;
    private ProfileActivity profile;

    @Before
    public void setUp() {
        server = Host.server();
        HomeActivity home = Host.home();
        // Each test starts on the profile screen that home's profile button opens.
        home.findViewById(R.id.btn_profile).performClick();
        profile = Host.next(home, ProfileActivity.class);
    }

    @Test
    public void showsTheOfficerAndLeadsToChangePasswordAndBackHome() {
        assertEquals("Dana", text(R.id.edtFirstName));
        assertEquals("Reyes", text(R.id.edtLastName));
        assertEquals(Host.EMAIL, text(R.id.edtEmail));
        assertEquals("5550101", text(R.id.edtphone));

        profile.findViewById(R.id.tvChangePassword).performClick();
        // getNextStartedActivity pops each intent in turn, so the second check sees only the back
        // button's intent.
        assertEquals(ChangePassword.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        profile.findViewById(R.id.ivBackLogin).performClick();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void yesLogsOutAtTheServerAndStartsOver() {
        // Precondition: the session's token is registered on the server before logout.
        assertTrue(server.devices().containsKey(Host.TOKEN));
        logout(DialogInterface.BUTTON_POSITIVE);

        // Logout waits on the server, so the next screen starts later; peek leaves the intent for
        // Host.next.
        Host.waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        Host.next(profile, SecurityCode.class);
        assertTrue(spf().getAll().isEmpty());
        assertFalse(server.devices().containsKey(Host.TOKEN));
    }

    @Test
    public void noKeepsTheSession() {
        logout(DialogInterface.BUTTON_NEGATIVE);

        // No closes the dialog without starting a screen or clearing isLogin.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(profile).getNextStartedActivity());
        assertTrue(spf().getBoolean("isLogin", false));
    }

    private void logout(int button) {
        profile.findViewById(R.id.ivLogout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(profile.getString(R.string.do_you_want_to_logout),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The main looper is then idled so the click's posted work has run before the caller
        // checks anything.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences spf() {
        return profile.getSharedPreferences("spf", Context.MODE_PRIVATE);
    }

    private String text(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }
}
