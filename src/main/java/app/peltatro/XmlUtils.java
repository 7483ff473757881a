package app.peltatro;

import android.util.Xml;

import app.logging.ErrorData;

import java.io.IOException;
import java.io.StringWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/** Reads values out of the services' XML replies and builds the small sign-in requests. */
public final class XmlUtils {

    private XmlUtils() {
    }

    /** Text of the first element with this tag under the given element, or null if none. */
    public static String getText(Element element, String tag) {
        if (element == null) {
            return null;
        }
        NodeList nodes = element.getElementsByTagName(tag);
        if (nodes.getLength() == 0) {
            return null;
        }
        // getElementsByTagName searches all descendants in document order, so the first match may
        // be nested deeper. getTextContent joins the text of all its descendants.
        return nodes.item(0).getTextContent();
    }

    /** The tag's text as a number, or null when it is missing or empty. */
    public static Integer getInteger(Element element, String tag) {
        String text = getText(element, tag);
        // Text that is not a whole number, such as "1.5", throws NumberFormatException rather than
        // giving null.
        return text == null || text.trim().isEmpty() ? null : Integer.valueOf(text.trim());
    }

    /** The tag's text as a decimal number, or null when it is missing or empty. */
    public static Double getDouble(Element element, String tag) {
        String text = getText(element, tag);
        // Unparsable text throws NumberFormatException, while forms like "1e3" are accepted.
        return text == null || text.trim().isEmpty() ? null : Double.valueOf(text.trim());
    }

    /** The status message of a reply (its StatusMessage). */
    public static ErrorData parseStatus(Document doc) {
        ErrorData status = new ErrorData();
        // The message is null when the reply has no StatusMessage.
        status.setMessage(getText(doc.getDocumentElement(), "StatusMessage"));
        return status;
    }

    /** The request that names a user to the sign-in service: {@code <Request><UserId>..}. */
    public static String buildRequestXml(String userId) throws IOException {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        // startDocument is never called, so the output has no XML declaration.
        serializer.startTag(null, "Request");
        serializer.startTag(null, "UserId");
        // A null user id gives an empty UserId element, not a missing one.
        serializer.text(userId == null ? "" : userId);
        serializer.endTag(null, "UserId");
        serializer.endTag(null, "Request");
        // Closes any open tags and flushes into the writer. Without it the returned string can be
        // incomplete.
        serializer.endDocument();
        return writer.toString();
    }
}
