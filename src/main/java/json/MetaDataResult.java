package json;

import org.json.JSONException;

/** What writing a claim's photo metadata file gave, as a JSON object. */
public class MetaDataResult extends JsonFieldReader {

    public MetaDataResult() {
    }

    /**
     * Parses json through JsonFieldReader; malformed input surfaces as JSONException.
     */
    public MetaDataResult(String json) throws JSONException {
        super(json);
    }
}
