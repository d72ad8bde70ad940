/*
 * Robolectric tests of the change-password screen reached after a forgotten password. setUp
 * registers the device, enters the security code, asks for a mailed password, logs in with it and
 * opens the screen that login starts. Each test fills the form through Host.changePassword, which
 * taps submit and returns the text of the next message dialog, so the assertions compare the
 * messages shown.
 */
package com.CL.campussecurity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BluelightStandIn;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    private BluelightStandIn server;
    private String temporary;
    private ChangePassword change;

    /** A forgotten password: the login with the mailed one must change it. */
    @Before
    public void setUp() {
        server = Host.server();
        Host.device("device-42");
        LoginActivity login = Host.enterSecurityCode(Host.CODE);
        Host.forgotPassword(login, Host.EMAIL);
        temporary = server.mail(Host.EMAIL);
        // Host.next asserts that the login started ChangePassword, so setUp fails if a login with
        // the mailed password goes anywhere else.
        change = Host.next(Host.logIn(login, Host.EMAIL, temporary), ChangePassword.class);
    }

    @Test
    public void theNewPasswordReplacesTheOld() {
        // On this path, the back arrow is hidden.
        assertEquals(View.GONE, change.findViewById(R.id.ivBackLogin).getVisibility());
        assertEquals("Your password has been changed. Please log in again.",
                submit(temporary, "Fresh#2025", "Fresh#2025"));

        LoginActivity login = Host.next(change, LoginActivity.class);
        Host.typeLogin(login, Host.EMAIL, temporary);
        // After the change, the mailed temporary password no longer logs in.
        assertEquals("Invalid email or password.", Host.nextDialog());
        Host.logIn(login, Host.EMAIL, "Fresh#2025");
        Host.next(login, HomeActivity.class);
    }

    @Test
    public void theFieldsAreCheckedInOrder() {
        // Each case fills the earlier fields correctly so that one rule fails: empty old, new and
        // confirm fields, then length and letter classes, then a symbol, then the match, then a
        // new password equal to the old one.
        assertEquals(change.getString(R.string.empty_pass), submit("", "", ""));
        assertEquals(change.getString(R.string.empty_new_pass), submit(temporary, "", ""));
        assertEquals(change.getString(R.string.empty_pass_confirm), submit(temporary, "x", ""));
        // "Short#1" has 7 characters, one under the 8 that validate needs.
        assertEquals(change.getString(R.string.enter_valid_password), submit(temporary, "Short#1", "Fresh#2025"));
        // The confirm field is checked by the same rule, and "fresh#2025" lacks an uppercase
        // letter.
        assertEquals(change.getString(R.string.enter_valid_password), submit(temporary, "Fresh#2025", "fresh#2025"));
        // "Fresh2025" passes validate, with 9 characters, an upper, a lower and a digit, but has
        // no symbol.
        assertEquals(change.getString(R.string.enter_valid_symbols), submit(temporary, "Fresh2025", "Fresh2025"));
        assertEquals(change.getString(R.string.password_is_not_match), submit(temporary, "Fresh#2025", "Fresh#2026"));
        assertEquals(change.getString(R.string.password_not_same), submit("Fresh#2025", "Fresh#2025", "Fresh#2025"));
    }

    @Test
    public void aWrongOldPasswordShowsTheServersMessage() {
        assertEquals("The old password is not correct.", submit("Patrol#2024", "Fresh#2025", "Fresh#2025"));
    }

    @Test
    public void anOrganisationTheServerNoLongerKnowsLeadsToTheSecurityCode() {
        // Storing a client id the server does not know makes the change request fail with this
        // message, and the screen then moves to SecurityCode.
        change.getSharedPreferences("spf", Context.MODE_PRIVATE).edit().putString("iClientId", "99").commit();
        assertEquals("This organisation is no longer registered. Enter its security code again.",
                submit(temporary, "Fresh#2025", "Fresh#2025"));
        Host.next(change, SecurityCode.class);
    }

    private String submit(String old, String fresh, String confirm) {
        return Host.changePassword(change, old, fresh, confirm);
    }
}
