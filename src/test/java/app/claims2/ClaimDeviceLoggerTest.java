/*
 * Checks that ClaimDeviceLogger posts a log of a finished gateway call to the server and then
 * hands that call's own outcome, reply or error, to the ResponseCallback it was built with. The
 * callback puts whatever it gets into a one-slot array, which Await polls. With a network, the log
 * carries the claim number, method name, request and reply as plain XML, and the user id encrypted
 * with CryptoUtils. Without a network, a toast is shown, nothing reaches the server, and the
 * original failure is still passed on.
 */
package app.claims2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import app.callback.ResponseCallback;
import app.util.CryptoUtils;


import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ClaimDeviceLoggerTest extends SignedInServerTest {
    /**
     * Written by the callback and read by the polling lambda; the array gives the anonymous class
     * and the lambda one shared slot.
     */
    private final Object[] handedOn = new Object[1];
    private final ResponseCallback callback = new ResponseCallback() {
        @Override
        public void handleResponse(Response<String> response) {
            handedOn[0] = response;
        }

        @Override
        public void handleError(Throwable error) {
            handedOn[0] = error;
        }
    };

    @Test
    public void callIsLoggedAndItsReplyHandedOn() throws Exception {
        Response<String> reply = Response.success("<Reply>ok</Reply>");
        // A response with a null error describes a call that succeeded; the remaining arguments
        // are passed as they stand.
        new ClaimDeviceLogger(activity, callback).sendLog("MOT01000101", "SURV001", "AND_Test", 1,
                "http://gateway/AND_Test", "<Req>1</Req>", reply, null);
        Await.until(() -> handedOn[0] != null);
        // assertSame: the callback gets the very Response given to sendLog, not the reply to the
        // log request.
        assertSame(reply, handedOn[0]);
        String log = server.logs().get(0);
        assertTrue(log.contains("<CLAIM_NUMBER>MOT01000101</CLAIM_NUMBER>"));
        assertTrue(log.contains("<METHOD>AND_Test</METHOD>"));
        assertTrue(log.contains("<REQUEST><Req>1</Req></REQUEST>"));
        assertTrue(log.contains("<RESPONSE><Reply>ok</Reply></RESPONSE>"));
        // The user id is cut out from between its tags, where 9 is the length of <USER_ID>, and
        // must decrypt back to SURV001 with this activity as context.
        String user = log.substring(log.indexOf("<USER_ID>") + 9, log.indexOf("</USER_ID>"));
        assertEquals("SURV001", CryptoUtils.decryptString(user, activity));
    }

    @Test
    public void withoutNetworkTheFailureIsStillHandedOn() throws Exception {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        IOException failure = new IOException("timeout");
        // Here sendNonCashLessLog gets an empty claim number and a phone number, no response, and
        // the IOException as the call's outcome.
        new ClaimDeviceLogger(activity, callback).sendNonCashLessLog("", "9876543210", "AND_Test", 0,
                "http://gateway/AND_Test", "<Req/>", null, failure);
        Await.until(() -> handedOn[0] != null);
        assertSame(failure, handedOn[0]);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requestCount());
    }
}
