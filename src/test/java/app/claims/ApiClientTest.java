/*
 * Drives ApiClient's Retrofit service against an InsurerServer that is started before each test
 * and closed after it, with the auth token kept in the demopref shared preferences. A request
 * sends the stored token in the TokenAuthorization header. When the token is refused, the client
 * calls GenerateAccessToken, saves the new token in place of the old one and repeats the request
 * with it. With no active network, the call throws NoInternetException before anything is sent.
 * Pending JSON records are uploaded in the background and deleted once the server holds them.
 */
package app.claims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import app.peltatro.XmlParser;

import com.minolia.ottobuddy.util.ApiList;
import com.minolia.ottobuddy.util.ClaimApplication;

import exceptions.NoInternetException;
import insurer.InsurerServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private InsurerServer server;
    private Context context;

    @Before
    public void startServer() throws IOException {
        server = InsurerServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws IOException {
        server.close();
    }

    /**
     * The same preferences file the client takes its token from; edits use commit, so values are
     * on disk before the client is built.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences("demopref", Context.MODE_PRIVATE);
    }

    @Test
    public void requestCarriesTheStoredTokenAndGetsTheStatusList() throws Exception {
        String token = server.issueToken("SURV001");
        prefs().edit().putString("authToken", token).commit();
        // execute runs the call synchronously on the test thread; the second argument to
        // createMobileApi is false in every call here.
        Response<String> reply = ApiClient.getInstance().createMobileApi(context, false).getStatusTrackerMasterList().execute();
        // takeRequest yields the recorded requests in order, so this one is the status-list
        // request itself.
        assertEquals(token, server.takeRequest().getHeader("TokenAuthorization"));
        XmlParser parser = new XmlParser();
        Document doc = parser.parse(reply.body());
        assertEquals("1", parser.getTagValue(doc.getDocumentElement(), "StatusID"));
        assertEquals("Vehicle Reported", parser.getTagValue(doc.getDocumentElement(), "StatusName"));
    }

    @Test
    public void refusedTokenIsRenewedAndTheRequestRepeated() throws Exception {
        // The user id is stored next to the refused token so that the renewal request can be made
        // for it.
        prefs().edit().putString("userid", "SURV001").putString("authToken", "expired").commit();
        Response<String> reply = ApiClient.getInstance().createMobileApi(context, false).iLValidationsService().execute();
        assertTrue(reply.isSuccessful());
        // Three requests arrive in order: the original with the old token, then the renewal, then
        // the repeat carrying the new token; the successful reply belongs to the repeat.
        assertEquals("expired", server.takeRequest().getHeader("TokenAuthorization"));
        assertTrue(server.takeRequest().getPath().endsWith("/MobileServices/UserLoginServiceNew.svc/GenerateAccessToken"));
        String renewed = prefs().getString("authToken", "");
        // The renewed token has replaced the stored one and is neither empty nor the refused
        // value.
        assertFalse(renewed.isEmpty() || renewed.equals("expired"));
        assertEquals(renewed, server.takeRequest().getHeader("TokenAuthorization"));
    }

    @Test
    public void withoutNetworkNothingIsSent() throws Exception {
        // With the active network info cleared, the client sees no connection.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        try {
            ApiClient.getInstance().createMobileApi(context, false).getStatusTrackerMasterList().execute();
            fail("sent without network");
        } catch (NoInternetException expected) {
            // The server saw zero requests, so the connectivity check runs before the call is
            // sent.
            assertEquals(0, server.requestCount());
        }
    }

    @Test
    public void pendingJsonRecordIsSentAndDeletedOnceSaved() throws Exception {
        prefs().edit().putString("authToken", server.issueToken("SURV001")).commit();
        // Records waiting for upload are .txt files in this directory under the app's external
        // files; each file holds JSON members without their enclosing braces.
        File dir = new File(context.getExternalFilesDir(null), "AZURE");
        dir.mkdirs();
        File record = new File(dir, "MOT01000101.txt");
        try (FileWriter out = new FileWriter(record)) {
            out.write("\"9\":{\"error_msg\":\"SUCCESS\"},\"10\":{\"documentName\":\"MOT01000101_A.csv\"}\n");
        }
        // uploadJsonFiles returns at once. The loop polls up to 100 times at 50 ms, about 5 s, and
        // idles the main looper each time so that posted callbacks run, until the record file is
        // gone.
        ApiClient.uploadJsonFiles(context);
        for (int i = 0; i < 100 && record.exists(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(record.exists());
        // The server receives the file's text wrapped in braces as one JSON object, without the
        // trailing newline.
        assertEquals("{\"9\":{\"error_msg\":\"SUCCESS\"},\"10\":{\"documentName\":\"MOT01000101_A.csv\"}}",
                server.azureRecords().get(0));
    }

    @Test
    public void statesAndCitiesReplyIsReadAsTheAddressFormReadsIt() throws Exception {
        ApiList urls = ClaimApplication.getInstance().getApiList();
        // XmlParser fetches the states-and-cities URL itself and parse builds a DOM; each
        // StateCity element holds an Id and a Name plus nested City elements with their own Name.
        XmlParser states = new XmlParser(urls.getStateAndCities());
        Element first = (Element) states.parse(states.fetch(context, "", 2)).getElementsByTagName("StateCity").item(0);
        assertEquals("27", states.getTagValue(first, "Id"));
        assertEquals("Maharashtra", states.getTagValue(first, "Name"));
        assertEquals("Mumbai", states.getTagValue((Element) first.getElementsByTagName("City").item(0), "Name"));
    }
}
