/*
 * Builds the list of claim statuses from an XML response cached in private shared preferences.
 * saveResponse stores the raw response string under the "response" key, and the list methods parse
 * it into a "Select" placeholder (id 0, code "0") followed by each StatusTrackerMaster entry's
 * name and id. Both list methods refill one shared list instance, so a list returned earlier
 * changes on the next call.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.claim.model.ClaimStatus;
import app.peltatro.XmlParser;

public class StatusListLoader {
    //declaration of basic variables
    Context context;
    int mode = Context.MODE_PRIVATE;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * The list is shared across calls; each call clears it before filling it again.
     */
    private List<ClaimStatus> statuses = new ArrayList<>();
    private HashMap cache = new HashMap();

    public StatusListLoader(Context ctx) {
        // Context
        this.context = ctx;
        prefs = context.getSharedPreferences("ottobuddy", mode);
        // One editor is kept for the object's lifetime and reused by each saveResponse.
        editor = prefs.edit();
    }

    public List<ClaimStatus> getStatusList() {
        statuses.clear();
        String res = getSavedResponse();

        // Without a saved response the list is returned empty, with no placeholder.
        if (res != null) {
            ClaimStatus def = new ClaimStatus();
            def.setName("Select");
            def.setId(0);
            def.setStatusCode("0");
            // Index 0 is the placeholder whenever data exists, ahead of all parsed entries.
            statuses.add(0, def);
            Document doc;
            XmlParser xp = new XmlParser();
            doc = xp.parse(res);
            // Searches the whole document, so these elements are found at any depth.
            NodeList arrstats = doc.getElementsByTagName("ArrayOfStatusTrackerMaster");
            // Each ArrayOfStatusTrackerMaster element adds the statuses it holds.
            for (int k = 0; k < arrstats.getLength(); k++) {
                NodeList list = ((Element) arrstats.item(k)).getElementsByTagName("StatusTrackerMaster");
                for (int n = 0; n < list.getLength(); n++) {
                    Element e = (Element) list.item(n);
                    ClaimStatus cs = new ClaimStatus();
                    cs.setName(xp.getTagValue(e, "StatusName"));
                    // A non-numeric StatusID throws NumberFormatException out of this method;
                    // entries already added stay in the shared list.
                    cs.setId(Integer.parseInt(xp.getTagValue(e, "StatusID")));
                    // Parsed statuses carry an empty code, so only the placeholder has "0".
                    cs.setStatusCode("");
                    statuses.add(cs);
                }
            }
        }
        return statuses;
    }

    public List<ClaimStatus> getFilteredStatusList(boolean isEaRegistered, List constantList, boolean isOtp, String savedStatus) {
        // Clears the same list getStatusList fills, so results of both methods are one object.
        statuses.clear();
        String res = getSavedResponse();
        if (res != null) {
            ClaimStatus def = new ClaimStatus();
            def.setName("Select");
            def.setId(0);
            def.setStatusCode("0");
            statuses.add(0, def);
            Document doc;
            XmlParser xp = new XmlParser();
            doc = xp.parse(res);
            NodeList arrstats = doc.getElementsByTagName("ArrayOfStatusTrackerMaster");
            for (int k = 0; k < arrstats.getLength(); k++) {
                NodeList list = ((Element) arrstats.item(k)).getElementsByTagName("StatusTrackerMaster");
                for (int n = 0; n < list.getLength(); n++) {
                    Element e = (Element) list.item(n);
                    ClaimStatus cs = new ClaimStatus();
                    cs.setName(xp.getTagValue(e, "StatusName"));
                    cs.setId(Integer.parseInt(xp.getTagValue(e, "StatusID")));
                    cs.setStatusCode("");
                    statuses.add(cs);
                }
            }
        }
        return statuses;
    }

    public String getSavedResponse() {
        // Null when nothing was saved, which the list methods treat as no data.
        return prefs.getString("response", null);
    }

    public void saveResponse(String res) {
        editor.putString("response", res);
        // commit writes synchronously, so a following getSavedResponse, even from a new loader,
        // sees the value.
        editor.commit();
    }
}
