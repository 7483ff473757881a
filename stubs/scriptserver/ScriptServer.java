package scriptserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands for script.google.com: the Apps Script web apps the app calls at
 * macros/s/{deploymentId}/exec. A deployed script takes the Google Meet link it is given (query
 * parameter meetLink) and sends it on; an id with no deployment gets Google's 404 page. Requests
 * for script.google.com reach it through ServerSetting at the insurer stand-in's address, which
 * hands them here (InsurerServer.script()).
 */
public final class ScriptServer {
    private final Map<String, List<String>> sent = new ConcurrentHashMap<>();

    /** Deploys a script under this id: its exec URL answers from now on. */
    public void deploy(String deploymentId) {
        sent.putIfAbsent(deploymentId, Collections.synchronizedList(new ArrayList<>()));
    }

    /** The meet links that the script deployed under this id has sent, in order. */
    public List<String> sent(String deploymentId) {
        return new ArrayList<>(sent.getOrDefault(deploymentId, Collections.emptyList()));
    }

    /** Serves one request for script.google.com. */
    public MockResponse handle(RecordedRequest request) throws JSONException {
        HttpUrl url = request.getRequestUrl();
        List<String> path = url.pathSegments();
        List<String> links = path.size() == 4 && path.get(0).equals("macros") && path.get(1).equals("s")
                && path.get(3).equals("exec") ? sent.get(path.get(2)) : null;
        if (links == null) {
            return new MockResponse().setResponseCode(404).setHeader("Content-Type", "text/html")
                    .setBody("<html><body>Sorry, unable to open the file at this time.</body></html>");
        }
        String link = url.queryParameter("meetLink");
        JSONObject reply = new JSONObject();
        if (link == null || !link.startsWith("https://meet.google.com/")) {
            reply.put("status", "error").put("message", "No Google Meet link given");
        } else {
            links.add(link);
            reply.put("status", "sent").put("meetLink", link);
        }
        // This stub returns the JSON directly with status 200, whereas a real Apps Script web app
        // first redirects text output to script.googleusercontent.com.
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(reply.toString());
    }
}
