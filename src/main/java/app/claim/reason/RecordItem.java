package app.claim.reason;

/** One investigation reason in the list: its id, code and name. */
public class RecordItem {
    private String id;
    private String code;
    private String name;

    /**
     * All three fields are strings, the id included, so ids compare with equals, not ==.
     */
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
