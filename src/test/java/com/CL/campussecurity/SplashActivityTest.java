/*
 * Checks where the splash screen leads. Each test stores the isLogin flag in the "spf" preferences
 * and starts SplashActivity under Robolectric. It then advances main-looper time by two seconds
 * and reads the class of the next started activity.
 */
package com.CL.campussecurity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private String launch(boolean loggedIn) {
        RuntimeEnvironment.getApplication().getSharedPreferences("spf", Context.MODE_PRIVATE)
                .edit().putBoolean("isLogin", loggedIn).commit();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // If the activity has not started another activity by the end of these two seconds,
        // getNextStartedActivity returns null, and the following line throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void leadsToTheSecurityCodeWhenNobodyIsLoggedIn() {
        assertEquals(SecurityCode.class.getName(), launch(false));
    }

    @Test
    public void leadsHomeWhenLoggedIn() {
        assertEquals(HomeActivity.class.getName(), launch(true));
    }
}
