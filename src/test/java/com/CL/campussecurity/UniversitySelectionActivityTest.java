/*
 * Drives the organisation picker under Robolectric against the server object that Host.server()
 * returns. setUp builds UniversitySelectionActivity and keeps its latest dialog, which the tests
 * use as the secret-code prompt. The tests then send a code, pick an organisation from the
 * BetterSpinner popup and press done. They check toasts, dialogs, the started activity, what
 * MySharedPreference stored and the server's device map. Steps whose results arrive later are
 * awaited with Host.waitFor. The choose and tap helpers hold the sequence the tests share.
 */
package com.CL.campussecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.CL.campussecurity.pushservices.MySharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import standin.BluelightStandIn;

@RunWith(RobolectricTestRunner.class)
public class UniversitySelectionActivityTest {

    private BluelightStandIn server;
    private UniversitySelectionActivity picker;
    private Dialog secretCode;

    @Before
    public void setUp() {
        server = Host.server();
        Host.device("device-42");
        picker = Robolectric.buildActivity(UniversitySelectionActivity.class).setup().get();
        // The dialog is read straight after setup, so this relies on the secret-code dialog being
        // the last one shown while the activity is created.
        secretCode = ShadowDialog.getLatestDialog();
    }

    @Test
    public void theRightCodeThenAnOrganisationRegistersTheDevice() {
        assertTrue(secretCode.isShowing());
        // etCode is still empty here, so Send is expected to show a toast rather than close the
        // dialog.
        secretCode.findViewById(R.id.btSend).performClick();
        assertEquals("Please enter unique code.", ShadowToast.getTextOfLatestToast());
        // Position 1 is the second of the two organisations. In the asserts below, item 0 is
        // Northgate and the chosen text is Riverside.
        BetterSpinner spinner = choose(1);
        assertEquals("Security code verified.", ShadowToast.getTextOfLatestToast());
        assertEquals("Northgate University", spinner.getAdapter().getItem(0).toString());
        assertEquals("Riverside College", spinner.getText().toString());
        View done = picker.findViewById(R.id.btn_done);
        assertEquals(View.VISIBLE, done.getVisibility());

        done.performClick();
        // Host.next is called only once an activity start has been recorded, because the start
        // follows a server reply.
        Host.waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null);
        Host.next(picker, HomeActivity.class);
        MySharedPreference pref = new MySharedPreference(picker);
        assertEquals("2", pref.receiveClientId());
        assertEquals("apps.campus-alerts.example", pref.receiveHost());
        assertEquals(5050, pref.receivePort());
        assertEquals("18", pref.receiveServerClientId());
        // Only the digit shape is checked, because the police id comes from the server's issued
        // ids.
        assertTrue(pref.receivePoliceId().matches("\\d+"));
        // The server keys devices by push token, and the value must match the client id stored in
        // preferences.
        assertEquals("2", server.devices().get(Host.TOKEN));
        assertEquals("Riverside College", PreferenceManager.getDefaultSharedPreferences(picker).getString("client_name", ""));
    }

    @Test
    public void aWrongCodeIsSaidSo() {
        ((TextView) secretCode.findViewById(R.id.etCode)).setText("XX0000");
        secretCode.findViewById(R.id.btSend).performClick();
        TextView error = secretCode.findViewById(R.id.tvError);
        Host.waitFor(() -> error.getText().length() > 0);
        assertEquals("Wrong security code", error.getText().toString());
        assertTrue(secretCode.isShowing());
        assertFalse(picker.findViewById(R.id.btn_done).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anOrganisationTheServerNoLongerHasIsSaidSo() {
        choose(1);
        // The chosen organisation is dropped on the server after it was picked, so done sends a
        // client id the server no longer lists. No activity may start.
        server.organisations().remove(1);
        picker.findViewById(R.id.btn_done).performClick();
        assertEquals("This organisation is no longer registered. Enter its security code again.", Host.nextDialog());
        assertNull(shadowOf(picker).peekNextStartedActivity());
    }

    @Test
    public void aListTheAppCannotReadIsSaidSo() {
        BetterSpinner first = picker.findViewById(R.id.spin_university);
        // The first activity's list must have loaded before the server data changes. Otherwise
        // that load could read the altered organisation.
        Host.waitFor(() -> first.getAdapter().getCount() == 2);
        server.organisations().get(1).getAsJsonObject().remove("Port");
        picker = Robolectric.buildActivity(UniversitySelectionActivity.class).setup().get();
        // The secret-code dialog opens first; the message comes after it.
        Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.etCode) == null);
        assertEquals(picker.getString(R.string.http_error_msg), Host.nextDialog());
    }

    /** Sends the right code, then picks the organisation at this position in the list. */
    private BetterSpinner choose(int position) {
        ((TextView) secretCode.findViewById(R.id.etCode)).setText(Host.CODE);
        secretCode.findViewById(R.id.btSend).performClick();
        // The dialog closing is taken as the sign that the code was accepted.
        Host.waitFor(() -> !secretCode.isShowing());
        BetterSpinner spinner = picker.findViewById(R.id.spin_university);
        Host.waitFor(() -> spinner.getAdapter().getCount() == 2);
        tap(spinner);
        assertTrue(spinner.isPopupShowing());
        // Idling runs the posts queued by showing the popup before an item is clicked in it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(position);
        return spinner;
    }

    private static void tap(View view) {
        // A down and an up event 50 ms apart at (5, 5) in the view's coordinates. The popup
        // opening is asserted after this touch, not after a performClick.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
