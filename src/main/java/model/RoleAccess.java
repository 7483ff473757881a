/*
 * A plain bean for one row, where each field has a getter and a setter and none is validated.
 */
package model;

/** The access flag of one screen (role_access row). */
public class RoleAccess {
    private int id;
    private String viewName;
    /**
     * Stored as an int, 0 until set, with no range enforced here.
     */
    private int accessStatus;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getViewName() { return viewName; }
    public void setViewName(String viewName) { this.viewName = viewName; }
    public int getAccessStatus() { return accessStatus; }
    public void setAccessStatus(int accessStatus) { this.accessStatus = accessStatus; }
}
