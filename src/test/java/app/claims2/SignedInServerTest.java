/*
 * Base class for the service tests. Before each test it starts an InsurerServer and a resumed
 * Robolectric activity, and stores a token issued for SURV001 under authToken; after each test it
 * closes the server. Subclasses use both protected fields directly.
 */
package app.claims2;

import android.app.Activity;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import insurer.InsurerServer;

/** The insurer stand-in running, and an activity whose "demopref" holds a token it issued. */
public abstract class SignedInServerTest {
    protected InsurerServer server;
    protected Activity activity;

    @Before
    public void startSignedIn() throws Exception {
        server = InsurerServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getSharedPreferences("demopref", Context.MODE_PRIVATE).edit()
                .putString("authToken", server.issueToken("SURV001")).commit();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }
}
