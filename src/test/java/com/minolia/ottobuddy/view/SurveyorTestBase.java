/*
 * Runs each test as a signed-in surveyor. Before each test it starts an InsurerServer, clears the
 * static upload flag and writes the login preferences; after each test it closes the server.
 * Subclasses can call signIn again with another user type, open a claim through openFromList, and
 * use waitFor to run the main looper while the app's server calls complete.
 */
package com.minolia.ottobuddy.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import app.util.CryptoUtils;
import com.minolia.ottobuddy.R;
import com.minolia.ottobuddy.services.UploadServiceUpdate;
import in.srain.cube.views.ptr.PtrFrameLayout;
import insurer.InsurerServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** A surveyor signed in against the insurer stand-in, as LoginActivity leaves the preferences. */
public abstract class SurveyorTestBase {
    /**
     * Started fresh before each test and closed after it, so no server state carries over between
     * tests.
     */
    protected InsurerServer server;
    protected Context context;

    @Before
    public void signIn() throws Exception {
        server = InsurerServer.start();
        context = RuntimeEnvironment.getApplication();
        // each test is a new process: no upload of an earlier one is in progress
        UploadServiceUpdate.isUploading = false;
        // Default identity; a test can call signIn again to overwrite the same keys, for example
        // with user type GARAGE, the only value that turns isTrakingEnabled on.
        signIn("SURV001", "SURVEYOR");
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    protected void signIn(String userId, String userType) {
        // issueToken receives the same encrypted string that is stored under userid, not the plain
        // id.
        String encrypted = CryptoUtils.encryptString(userId, context);
        // commit writes synchronously, so every value is in place before a test builds an activity
        // that reads this file.
        prefs().edit().putString("userid", encrypted).putString("password", CryptoUtils.encryptString("secret", context))
                .putString("basic_userid", userId).putString("basic_password", "secret").putString("IEUserType", userType)
                .putBoolean("isTrakingEnabled", userType.equals("GARAGE")).putString("authToken", server.issueToken(encrypted))
                .commit();
    }

    protected SharedPreferences prefs() {
        return context.getSharedPreferences("demopref", Context.MODE_PRIVATE);
    }

    /** Fetches the assigned claims on the main screen and taps the claim's row. */
    protected ClaimDetailActivity openFromList(String claimNo) throws Exception {
        // Written before MainActivity is built, so its setup already sees the flag.
        prefs().edit().putBoolean("isPerformanceSynced", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((PtrFrameLayout) main.findViewById(R.id.ptr_layout)).autoRefresh();
        ListView list = main.findViewById(R.id.claims_list);
        // The list is looked up again inside the condition, and the wait needs exactly two rows;
        // any other count runs until the timeout fails the test.
        waitFor(() -> ((ListView) main.findViewById(R.id.claims_list)).getAdapter().getCount() == 2);
        list = main.findViewById(R.id.claims_list);
        // Each row is inflated with no recycled view, and its ClNo text is compared with claimNo.
        // The matching row's table_layout is clicked, and the loop carries on through the
        // remaining rows.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (claimNo.equals(((android.widget.TextView) row.findViewById(R.id.ClNo)).getText().toString())) {
                row.findViewById(R.id.table_layout).performClick();
            }
        }
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, because
        // getNextStartedActivity removes it from the queue.
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(claimNo, next[0].getStringExtra("id"));
        // The detail screen is built from that exact intent, so it gets the id extra checked
        // above.
        return Robolectric.buildActivity(ClaimDetailActivity.class, next[0]).setup().get();
    }

    /** Runs the main looper until the condition holds (the app's server calls answer on it). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked once before any sleep, so an already true condition returns at
        // once. Otherwise there are up to 200 rounds of a 25 ms sleep plus a looper idle, about 5
        // seconds, before the assertion fails.
        boolean done = condition.getAsBoolean();
        for (int i = 0; i < 200 && !done; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            done = condition.getAsBoolean();
        }
        assertTrue("timed out", done);
    }
}
