/*
 * Tests sign-up from the login screen. A filled form sends a request, the server mails a six-digit
 * code, and a dialog takes it. A correct code creates the officer, logs in and opens home, and
 * that session can change the password from the profile. The helpers share one flow: fill types
 * the six fields, and submit clicks sign-up and returns the next dialog's text. requestCode waits
 * for the code dialog, and verify enters a code and returns the latest toast. home verifies the
 * mailed code and takes the started HomeActivity.
 */
package com.CL.campussecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BluelightStandIn;

@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {

    /**
     * An email the server does not hold yet; Host.EMAIL is the one already registered.
     */
    private static final String NEW_EMAIL = "sam.lee@northgate.example";

    private BluelightStandIn server;
    private SignupActivity signup;

    @Before
    public void setUp() {
        server = Host.server();
        Host.device("device-42");
        LoginActivity login = Host.enterSecurityCode(Host.CODE);
        login.findViewById(R.id.tvSignup).performClick();
        signup = Host.next(login, SignupActivity.class);
    }

    @Test
    public void aNewOfficerSignsUpWithTheMailedCode() {
        Dialog otp = requestCode();
        // The mailed code is read from the server and must have six characters.
        String code = server.mail(NEW_EMAIL);
        assertEquals(6, code.length());

        // Empty and short codes give toasts and leave the dialog open.
        assertEquals(signup.getString(R.string.empty_opt), verify(otp, ""));
        assertEquals(signup.getString(R.string.opt_length), verify(otp, "123"));
        assertTrue(otp.isShowing());
        // Picks a six-digit code that cannot equal the mailed one: 000000, or 111111 when the mail
        // is 000000.
        verify(otp, code.equals("000000") ? "111111" : "000000");
        assertEquals("Invalid verification code.", Host.nextDialog());
        // A wrong code creates no officer.
        assertEquals(null, server.officer(NEW_EMAIL));
        // The form is sent again, and the new dialog gets the code the server mailed last.
        home(requestCode());
        SharedPreferences spf = signup.getSharedPreferences("spf", Context.MODE_PRIVATE);
        assertTrue(spf.getBoolean("isLogin", false));
        assertEquals("Sam", spf.getString("vFirstName", ""));
        assertEquals(server.officer(NEW_EMAIL).get("iPoliceId").getAsString(), spf.getString("iPoliceId", ""));
    }

    /** The sign-up session holds what ChangePassword sends: the new officer changes the password. */
    @Test
    public void aNewOfficerChangesThePasswordFromTheProfile() {
        HomeActivity home = home(requestCode());
        home.findViewById(R.id.btn_profile).performClick();
        ProfileActivity profile = Host.next(home, ProfileActivity.class);
        profile.findViewById(R.id.tvChangePassword).performClick();
        ChangePassword change = Host.next(profile, ChangePassword.class);
        // Guard#2025 is the password set at sign-up. Success brings this message and
        // LoginActivity, where the new password must log in.
        assertEquals("Your password has been changed. Please log in again.",
                Host.changePassword(change, "Guard#2025", "Fresh#2025", "Fresh#2025"));

        LoginActivity login = Host.next(change, LoginActivity.class);
        Host.next(Host.logIn(login, NEW_EMAIL, "Fresh#2025"), HomeActivity.class);
    }

    @Test
    public void theFormIsCheckedInOrder() {
        // Each call fills one more field, so the messages follow the order of the form's checks.
        // Empty fields are checked top to bottom, then the email format, then the password rule
        // that guard#2025 fails and the symbol rule that Guard2025 fails, and last a confirmation
        // that does not match.
        assertEquals(signup.getString(R.string.empty_email), submit("", "", "", "", "", ""));
        assertEquals(signup.getString(R.string.empty_first_name), submit(NEW_EMAIL, "", "", "", "", ""));
        assertEquals(signup.getString(R.string.empty_last_name), submit(NEW_EMAIL, "Sam", "", "", "", ""));
        assertEquals(signup.getString(R.string.empty_phone_number), submit(NEW_EMAIL, "Sam", "Lee", "", "", ""));
        assertEquals(signup.getString(R.string.empty_pass), submit(NEW_EMAIL, "Sam", "Lee", "5550199", "", ""));
        assertEquals(signup.getString(R.string.empty_pass_confirm), submit(NEW_EMAIL, "Sam", "Lee", "5550199", "x", ""));
        assertEquals(signup.getString(R.string.invalid_email), submit("sam.lee", "Sam", "Lee", "5550199", "x", "x"));
        assertEquals(signup.getString(R.string.enter_valid_password), submit(NEW_EMAIL, "Sam", "Lee", "5550199", "guard#2025", "x"));
        assertEquals(signup.getString(R.string.enter_valid_symbols), submit(NEW_EMAIL, "Sam", "Lee", "5550199", "Guard2025", "x"));
        assertEquals(signup.getString(R.string.match_password), submit(NEW_EMAIL, "Sam", "Lee", "5550199", "Guard#2025", "Guard#2026"));
    }

    @Test
    public void aTakenEmailShowsTheServersMessage() {
        // Every local check passes, so this refusal comes from the server, which already holds
        // Host.EMAIL.
        assertEquals("An account with this email already exists.",
                submit(Host.EMAIL, "Dana", "Reyes", "5550101", "Guard#2025", "Guard#2025"));
    }

    /** Sends the filled form and returns the dialog that asks for the mailed code. */
    private Dialog requestCode() {
        fill(NEW_EMAIL, "Sam", "Lee", "5550199", "Guard#2025", "Guard#2025");
        signup.findViewById(R.id.ivSignUp).performClick();
        // The check for et_otp tells the code dialog apart from a message dialog.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.et_otp) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Enters the mailed code and opens the home screen that sign-up starts. */
    private HomeActivity home(Dialog otp) {
        verify(otp, server.mail(NEW_EMAIL));
        // The screen after verification starts later; peek leaves the intent for Host.next.
        Host.waitFor(() -> shadowOf(signup).peekNextStartedActivity() != null);
        return Host.next(signup, HomeActivity.class);
    }

    private void fill(String email, String first, String last, String phone, String password, String confirm) {
        ((TextView) signup.findViewById(R.id.edtEmail)).setText(email);
        ((TextView) signup.findViewById(R.id.edtFirstName)).setText(first);
        ((TextView) signup.findViewById(R.id.edtLastName)).setText(last);
        ((TextView) signup.findViewById(R.id.edtphone)).setText(phone);
        ((TextView) signup.findViewById(R.id.edtPassword)).setText(password);
        ((TextView) signup.findViewById(R.id.edtConfirmPassword)).setText(confirm);
    }

    private String submit(String email, String first, String last, String phone, String password, String confirm) {
        fill(email, first, last, phone, password, confirm);
        signup.findViewById(R.id.ivSignUp).performClick();
        return Host.nextDialog();
    }

    private String verify(Dialog otp, String code) {
        // Cleared first so an older toast can't be returned for this click.
        ShadowToast.reset();
        ((TextView) otp.findViewById(R.id.et_otp)).setText(code);
        otp.findViewById(R.id.tvVerify).performClick();
        return ShadowToast.getTextOfLatestToast();
    }
}
