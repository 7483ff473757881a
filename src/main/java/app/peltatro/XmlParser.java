package app.peltatro;

import android.content.Context;
import android.util.Log;

import app.claims.ServerSetting;

import java.io.IOException;
import java.io.StringReader;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Turns a service reply into a DOM document. Built with a service URL, it also POSTs an XML
 * request to that URL (through the server setting) and returns the reply text.
 */
public class XmlParser {
    private static final MediaType XML = MediaType.parse("application/xml");
    /**
     * Stays null with the no-argument constructor. That suits parse and getTagValue, which never
     * read it.
     */
    private String url;

    public XmlParser() {
    }

    public XmlParser(String url) {
        this.url = url;
    }

    /** The parsed document, or null when the text is not XML. */
    public Document parse(String xml) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Any failure is logged and gives null, including text that is not XML or null text
            // (StringReader rejects null).
            return builder.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            Log.e("XmlParser", "parse: " + e.getMessage());
            return null;
        }
    }

    /**
     * POSTs the body to this parser's URL and returns the reply text. The mode tells which of
     * the callers asks (1 PIN check, 2 states and cities, 3 reasons); the request is the same.
     */
    public String fetch(Context context, String body, int mode) throws IOException {
        // A new client is built for every call, with 60-second connect and read timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(ServerSetting.apply(url))
                .post(RequestBody.create(XML, body))
                .build();
        // try-with-resources closes the response on every path. A non-2xx reply becomes an
        // IOException naming the code and the URL.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + url);
            }
            // Reads the whole reply into memory. The body can be read only once.
            return response.body().string();
        }
    }

    /** Text of the first element with this tag under the given element, or null if none. */
    public String getTagValue(Element element, String tag) {
        return XmlUtils.getText(element, tag);
    }
}
