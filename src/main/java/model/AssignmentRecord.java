package model;

/** Investigation reasons assigned to a claim (assigned-reason table row). */
public class AssignmentRecord {
    public String claimNo;
    public String assignedReasonId;
    public String assignedReason;
    public String remark;
    public String displayReason;
    public String assignedFlag;
    /**
     * Starts as an empty string, so an unset flag reads as empty rather than null.
     */
    public String isToBeUploaded = "";
    public String investigateRemark;
    public String investigationFlag;
}
