package json;

import org.json.JSONException;
import org.json.JSONObject;

/** One JSON object of a service reply or of a stored upload record: read, add, write back. */
public class JsonFieldReader {
    private final JSONObject object;

    public JsonFieldReader() {
        object = new JSONObject();
    }

    public JsonFieldReader(String json) throws JSONException {
        // Throws JSONException when the text is not a single JSON object, such as an array.
        object = new JSONObject(json);
    }

    public boolean hasKey(String key) {
        return object.has(key);
    }

    public Object get(String key) throws JSONException {
        // Throws JSONException when the key is missing; check hasKey first.
        return object.get(key);
    }

    public String getString(String key) throws JSONException {
        // A number or boolean value comes back as its text.
        return object.getString(key);
    }

    public void putString(String key, String value) throws JSONException {
        // A null value removes the key.
        object.put(key, value);
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
