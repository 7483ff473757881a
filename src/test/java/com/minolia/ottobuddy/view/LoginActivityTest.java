/*
 * Signs a surveyor in through LoginActivity against an InsurerServer started and closed around
 * each test. Empty fields are refused with a toast before any request is sent; a valid sign-in
 * starts MainActivity, stores the encrypted user id, a token and the user type, and registers the
 * device on the server. The main screen built from that intent then shows claim rows offering the
 * part mart for this user.
 */
package com.minolia.ottobuddy.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.minolia.ottobuddy.R;

import app.claim.data.SurveyDatabaseHelper;
import app.claims2.Await;
import com.minolia.ottobuddy.view.partmart.ActivityPartMart;
import in.srain.cube.views.ptr.PtrFrameLayout;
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

    /**
     * Each test gets its own server, which stop closes after the test.
     */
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
        // The server's request count of 0 shows the empty form was refused before any network
        // call.
        assertEquals(login.getString(R.string.empty_login_fields), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requestCount());

        ((EditText) login.findViewById(R.id.etUserId)).setText("SURV001");
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret");
        login.findViewById(R.id.btnLogin).performClick();
        Intent next = null;
        // Polls up to 100 times, 50 ms apart, idling the main looper each time until MainActivity
        // is started; if it never is, next stays null and the next assertion throws.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(login).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = login.getSharedPreferences("demopref", 0);
        // The user id is stored encrypted, so it is read back through CryptoUtils.
        assertEquals("SURV001", CryptoUtils.decryptString(prefs.getString("userid", ""), login));
        assertFalse(prefs.getString("authToken", "").isEmpty());
        assertEquals("SURVEYOR", prefs.getString("IEUserType", ""));
        assertEquals("SURV001", new SurveyDatabaseHelper(login, "login").getLoggedInUserId());
        // The device registration reaches the server asynchronously, so it is awaited before its
        // APPTYPE is checked.
        Await.until(() -> server.devices().size() == 1);
        assertEquals("SURVEYOR", server.devices().values().iterator().next().get("APPTYPE"));

        // SURV001 is on the parts partner network: the claim rows offer the part mart
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ((PtrFrameLayout) main.findViewById(R.id.ptr_layout)).autoRefresh();
        ListView list = main.findViewById(R.id.claims_list);
        Await.until(() -> ((ListView) main.findViewById(R.id.claims_list)).getAdapter().getCount() == 2);
        list = main.findViewById(R.id.claims_list);
        // The row is built straight from the adapter, so it does not depend on the list having
        // laid out its children.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.right_ppn).getVisibility());
        row.findViewById(R.id.right_ppn).performClick();
        assertEquals(ActivityPartMart.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
