package com.minolia.ottobuddy.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import app.util.CryptoUtils;
import insurer.InsurerServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** A surveyor signed in against the insurer stand-in, as LoginActivity leaves the preferences. */
public abstract class SurveyorTestBase {
    protected InsurerServer server;
    protected Context context;

    @Before
    public void signIn() throws Exception {
        server = InsurerServer.start();
        context = RuntimeEnvironment.getApplication();
        signIn("SURV001", "SURVEYOR");
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    protected void signIn(String userId, String userType) {
        String encrypted = CryptoUtils.encryptString(userId, context);
        prefs().edit().putString("userid", encrypted).putString("password", CryptoUtils.encryptString("secret", context))
                .putString("basic_userid", userId).putString("basic_password", "secret").putString("IEUserType", userType)
                .putBoolean("isTrakingEnabled", userType.equals("GARAGE")).putString("authToken", server.issueToken(encrypted))
                .commit();
    }

    protected SharedPreferences prefs() {
        return context.getSharedPreferences("demopref", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (the app's server calls answer on it). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean done = condition.getAsBoolean();
        for (int i = 0; i < 200 && !done; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            done = condition.getAsBoolean();
        }
        assertTrue("timed out", done);
    }
}
