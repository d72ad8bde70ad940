/*
 * Drives LoginActivity through Host against the server object that Host.server() returns. Each
 * test starts on a login screen reached by entering Host.CODE, with device id "device-42" set
 * before that. A login that succeeds is checked by the screen it starts and by what it writes to
 * the "spf" SharedPreferences. A refusal is checked by the text of the next dialog. The server's
 * records are read back to see what the app sent, and forgot-password is driven through its
 * dialog, with the temporary password taken from the server's mail.
 */
package com.CL.campussecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.BluelightStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Set in setUp; officer(email) and mail(email) read back this server's records for the
     * assertions.
     */
    private BluelightStandIn server;
    private LoginActivity login;

    @Before
    public void setUp() {
        server = Host.server();
        // Set before the security code is entered; theDeviceIdReachesTheServer expects this exact
        // value in the officer's vAppUniqueId after login.
        Host.device("device-42");
        login = Host.enterSecurityCode(Host.CODE);
    }

    @Test
    public void theRightPasswordStoresTheProfileAndOpensHome() {
        Host.logIn(login, Host.EMAIL, Host.PASSWORD);

        // HomeActivity must be the screen that login starts; the profile is then read from the
        // same "spf" file the app writes.
        Host.next(login, HomeActivity.class);
        SharedPreferences spf = login.getSharedPreferences("spf", Context.MODE_PRIVATE);
        assertTrue(spf.getBoolean("isLogin", false));
        assertEquals("Dana", spf.getString("vFirstName", ""));
        assertEquals(Host.EMAIL, spf.getString("vEmail", ""));
        // Compared with the server's own record instead of a literal, so the test holds whatever
        // id the server gave this officer.
        assertEquals(server.officer(Host.EMAIL).get("iPoliceId").getAsString(), spf.getString("iPoliceId", ""));
        assertEquals("Northgate University", spf.getString("ClientName", ""));
    }

    @Test
    public void theDeviceIdReachesTheServer() {
        Host.logIn(login, Host.EMAIL, Host.PASSWORD);
        assertEquals("device-42", server.officer(Host.EMAIL).get("vAppUniqueId").getAsString());
    }

    @Test
    public void theFormIsCheckedInOrder() {
        // Each call fills both fields and returns the next dialog's text. The order shows that
        // both-empty is caught before an empty email, which is caught before an empty password.
        // The format check comes last, so "officer@" with a password fails as invalid.
        assertEquals(login.getString(R.string.empty_user_pass), submit("", ""));
        assertEquals(login.getString(R.string.empty_email), submit("", "x"));
        assertEquals(login.getString(R.string.empty_pass), submit(Host.EMAIL, ""));
        assertEquals(login.getString(R.string.invalid_email), submit("officer@", "x"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        assertEquals("Invalid email or password.", submit(Host.EMAIL, "Wrong#2024"));
        // A refused login must start no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aRefusalWithAnErrorCodeShowsItsMessage() {
        // With no organisation stored, none is sent, and the server answers 400.
        login.getSharedPreferences("spf", Context.MODE_PRIVATE).edit().remove("client_id").commit();
        // commit() has written the removal synchronously, so it is in place before the request;
        // the expected text is the server's reply.
        assertEquals("Missing iClientId.", submit(Host.EMAIL, Host.PASSWORD));
    }

    @Test
    public void rememberMeFillsTheEmailNextTime() {
        ((TextView) login.findViewById(R.id.cbRemberMe)).performClick();
        // Remember-me was ticked just before, so this login should keep the email for the next
        // screen.
        Host.logIn(login, Host.EMAIL, Host.PASSWORD);
        // Pops the HomeActivity intent so it does not stay queued on this activity's shadow.
        shadowOf(login).getNextStartedActivity();

        // A second pass through the security code screen builds a new LoginActivity; its email
        // field is expected to be prefilled.
        LoginActivity again = Host.enterSecurityCode(Host.CODE);
        assertEquals(Host.EMAIL, ((TextView) again.findViewById(R.id.edtUsername)).getText().toString());
    }

    @Test
    public void aForgottenPasswordIsReplacedAndMustBeChangedAtTheNextLogin() {
        assertEquals("A temporary password has been sent to your email.", Host.forgotPassword(login, Host.EMAIL));

        // The temporary password is read from the server's mail for this email.
        Host.logIn(login, Host.EMAIL, server.mail(Host.EMAIL));
        // peek leaves the intent queued, so Host.next can still take it and require
        // ChangePassword.
        Intent next = shadowOf(login).peekNextStartedActivity();
        assertTrue(next.getBooleanExtra("isFromLogin", false));
        Host.next(login, ChangePassword.class);
    }

    @Test
    public void anUnknownEmailGetsTheServersError() {
        assertEquals("No account was found with this email.", Host.forgotPassword(login, "nobody@northgate.example"));
    }

    @Test
    public void theForgotPasswordFormMarksABadEmail() {
        // The forgot-password form lives in a dialog, so its views are reached through
        // ShadowDialog rather than the activity.
        login.findViewById(R.id.tvForgotPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.edtEmail);

        // Errors show inline on the email field, not as a dialog. The error text follows the
        // input: empty first, then a bad format, and the dialog stays open.
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals(login.getString(R.string.empty_email), email.getError().toString());
        email.setText("officer.example");
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals(login.getString(R.string.invalid_email), email.getError().toString());
        assertTrue(dialog.isShowing());
    }

    /**
     * Returns the next dialog's text, which serves both the local form checks and the server's
     * replies.
     */
    private String submit(String email, String password) {
        Host.typeLogin(login, email, password);
        return Host.nextDialog();
    }
}
