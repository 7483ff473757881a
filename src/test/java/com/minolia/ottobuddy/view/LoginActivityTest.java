package com.minolia.ottobuddy.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.minolia.ottobuddy.R;

import app.claim.data.SurveyDatabaseHelper;
import app.util.CryptoUtils;
import insurer.InsurerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private InsurerServer server;

    @Before
    public void start() throws Exception {
        server = InsurerServer.start();
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    @Test
    public void surveyorSignsInAndReachesTheMainScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.empty_login_fields), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requestCount());

        ((EditText) login.findViewById(R.id.etUserId)).setText("SURV001");
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret");
        login.findViewById(R.id.btnLogin).performClick();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(login).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = login.getSharedPreferences("demopref", 0);
        assertEquals("SURV001", CryptoUtils.decryptString(prefs.getString("userid", ""), login));
        assertFalse(prefs.getString("authToken", "").isEmpty());
        assertEquals("SURVEYOR", prefs.getString("IEUserType", ""));
        assertEquals("SURV001", new SurveyDatabaseHelper(login, "login").getLoggedInUserId());
    }
}
