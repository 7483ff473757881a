package com.minolia.ottobuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.minolia.ottobuddy.util.ClaimApplication;
import com.minolia.ottobuddy.view.LoginActivity;
import com.minolia.ottobuddy.view.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.guard.AppRuntime;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void applicationStartsAndLauncherOpensLogin() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ClaimApplication);
        // onCreate ran configureSdk: the splash that ClaimApplication names is what the launcher shows
        assertEquals(0x7f0c003c, AppRuntime.getSplashLayout());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertNotNull(splash.findViewById(R.id.splash_icon));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
