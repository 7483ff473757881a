package com.minolia.ottobuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.minolia.ottobuddy.util.ClaimApplication;
import com.minolia.ottobuddy.view.LoginActivity;
import com.minolia.ottobuddy.view.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.guard.AppRuntime;
import app.location.StateCityList;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void applicationStartsAndLauncherOpensLogin() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ClaimApplication);
        // onCreate ran configureSdk: the splash that ClaimApplication names is what the launcher shows
        assertEquals(0x7f0c003c, AppRuntime.getSplashLayout());
        // the splash's requests go to the stand-ins started before the app (TestClaimApplication)
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertNotNull(splash.findViewById(R.id.splash_icon));
        Intent next = null;
        // This polls up to 50 times, sleeping 100 ms and advancing the main looper by 2 seconds on
        // each pass, because the splash's replies come from other threads.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            next = shadowOf(splash).getNextStartedActivity();
        }
        // The splash finishes itself once it opens login.
        assertTrue(splash.isFinishing());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // the states and cities the splash stored are what the claim screens read back
        assertFalse(new StateCityList(RuntimeEnvironment.getApplication()).getStates().isEmpty());
    }
}
