/*
 * Tests SecurityCode, the first screen. A known code must store the organisation in both the "spf"
 * preferences and MySharedPreference, then open LoginActivity. Unknown or empty codes show a
 * dialog and start nothing. aKnownCodeStoresTheOrganisationAndOpensLogin enters its code through
 * Host, yet reads the preferences through screen, because both use the same application's
 * preferences.
 */
package com.CL.campussecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.CL.campussecurity.pushservices.MySharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityCodeTest {

    private SecurityCode screen;

    @Before
    public void setUp() {
        Host.server();
        screen = Robolectric.buildActivity(SecurityCode.class).setup().get();
    }

    @Test
    public void aKnownCodeStoresTheOrganisationAndOpensLogin() {
        // RC7788 is a different organisation from Host.CODE, so the values below differ from the
        // other tests': id 2, its name and port 5050.
        Host.enterSecurityCode("RC7788");

        SharedPreferences spf = screen.getSharedPreferences("spf", Context.MODE_PRIVATE);
        // The organisation id is kept under both client_id and iClientId.
        assertEquals("2", spf.getString("client_id", ""));
        assertEquals("2", spf.getString("iClientId", ""));
        assertEquals("Riverside College", spf.getString("client_name", ""));
        assertEquals(5050, spf.getInt("client_port", 0));
        MySharedPreference pref = new MySharedPreference(screen);
        assertEquals("2", pref.receiveClientId());
        assertEquals("apps.campus-alerts.example", pref.receiveHost());
        assertEquals(5050, pref.receivePort());
        // receiveServerClientId holds 18, which is stored apart from the organisation id 2.
        assertEquals("18", pref.receiveServerClientId());
    }

    @Test
    public void theKeyboardsDoneSendsTheCodeToo() {
        TextView code = screen.findViewById(R.id.etCode);
        code.setText(Host.CODE);
        // Done on the keyboard submits like btSend; Host.CODE yields client id 1, where RC7788
        // yields 2.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Host.next(screen, LoginActivity.class);
        assertEquals("1", new MySharedPreference(screen).receiveClientId());
    }

    @Test
    public void anUnknownCodeShowsTheServersMessage() {
        ((TextView) screen.findViewById(R.id.etCode)).setText("XX0000");
        screen.findViewById(R.id.btSend).performClick();
        assertEquals("Invalid security code.", Host.nextDialog());
        // A refused code starts no screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void anEmptyCodeIsRefused() {
        screen.findViewById(R.id.btSend).performClick();
        assertEquals("Please enter security code.", Host.nextDialog());
    }
}
