package model;

/** Customer address and contact details of a claim (UCD/policy table row). */
public class ClaimForm {
    public String claimNo;
    public String policyId;
    public String policyType;
    public String userId;
    public String address1;
    public String address2;
    public String address3;
    public String landmark;
    public String state;
    public String city;
    public String pin;
    public String contactNo1;
    public String contactNo2;
    public String mobileNo;
    public String customerSatisfactionIndex;
    /**
     * Starts as an empty string rather than null, unlike every other field here, which stays null
     * until set.
     */
    public String isToBeUploaded = "";
}
