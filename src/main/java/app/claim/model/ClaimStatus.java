package app.claim.model;

import java.io.Serializable;

/** One step of a claim's status tracker: its id, name and the date it was reached. */
public class ClaimStatus implements Serializable {
    /**
     * The id reads 0 until set; statusCode is held apart from it as text.
     */
    private int id;
    private String name;
    private String statusUpdatedOn;
    private String statusCode;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    /**
     * toString hands back this field unchanged, so renaming or reformatting it changes what
     * spinners show.
     */
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getStatusUpdatedOn() { return statusUpdatedOn; }
    public void setStatusUpdatedOn(String statusUpdatedOn) { this.statusUpdatedOn = statusUpdatedOn; }
    public String getStatusCode() { return statusCode; }
    public void setStatusCode(String statusCode) { this.statusCode = statusCode; }

    /** The name, as spinners show it. */
    @Override
    public String toString() { return name; }
}
